/*
 * Collects the settings for a job that takes elevation-derived values from TIN (.txt) data and
 * adds them as fields to polyline shapefiles: input shapefile (file or folder), TIN folder, the
 * five optional field names, the point-order choice and the output shapefile. The constructor lays
 * out the controls in jbInit and then overlays the saved ini values. The dialog is modal, so the
 * caller calls initialize, shows it, and after it closes reads isOK and the getters. processOk
 * checks that the three paths are filled and different, writes the current values back to the
 * default ini, and only then sets isOK to true.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * TIN(.txt)から取得した標高などのフィールドを、ポリライン（シェープファイル）に追加するための<br>
 * フィールド名（カラム名）を設定するダイアログ<br>
 */
class SHPAddField17Dialog extends JDialog {
	/**
	 * Fixed serialization version, needed because JDialog is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the owner frame for the file choosers, the report object used when reading or
	 * writing a chosen ini file, and the warning dialog used by validation.
	 */
	private AppMediator appMediator = null;
	/** OKボタンを押したとき＝true、キャンセルボタンを押したとき＝false */
	private boolean isOK = false;
	/** 入力シェープファイル */
	private final JTextField jTextFieldOpenShp = new JTextField();
	/** 入力TIN(.txt)ファイル */
	private final JTextField jTextFieldOpenTxt = new JTextField();
	/**
	 * Bottom row holding OK, Cancel, save/open settings and Help, in that left-to-right order.
	 */
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	/**
	 * Holds the twelve stacked rows of inputs; its GridLayout gives every row the same height.
	 */
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelOpenShp = new JPanel();
	private final BorderLayout bl_jPanelOpenShp = new BorderLayout();
	private final JButton jButtonOpenShp = new JButton();
	private final JButton jButtonOpenTxt = new JButton();
	private final BorderLayout bl_jPanelOpenTxt = new BorderLayout();
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JPanel jPanelSaveShp = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	/**
	 * Empty label that only fills one row of jPanelCenter as a spacer before the TIN row.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/** フィールド名（カラム名）空白部分 */
	private final JLabel jLabelSpace1 = new JLabel("");
	/** 最高標高 */
	private final JTextField jTextFieldFieldNameElevMax = new JTextField();
	/** ファイルあるいはフォルダを指定 */
	private final JPanel jPanelFileOrFolder = new JPanel();
	/** ファイルを指定 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	/** フォルダを指定 */
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/** ファイルあるいはフォルダを選択するラジオボタングループ */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/** 最高標高のチェックボックス、テキストフィールド */
	private final JPanel jPanelFieldNameElevMax = new JPanel();
	/** 最低標高のチェックボックス、テキストフィールド */
	private final JPanel jPanelFieldNameElevMin = new JPanel();
	/** 最低標高フィールド名 */
	private final JTextField jTextFieldFieldNameElevMin = new JTextField();
	/** 最低標高フィールドを追加する */
	private final JCheckBox jCheckBoxFieldNameElevMin = new JCheckBox("追加する");
	/** 最高標高フィールドを追加する */
	private final JCheckBox jCheckBoxFieldNameElevMax = new JCheckBox("追加する");
	/** 高低差のチェックボックス、テキストフィールド */
	private final JPanel jPanelFieldNameElevDiff = new JPanel();
	/** 高低差フィールドを追加する */
	private final JCheckBox jCheckBoxFieldNameElevDiff = new JCheckBox("追加する");
	/** 高低差フィールド名 */
	private final JTextField jTextFieldFieldNameElevDiff = new JTextField();
	/** 平均傾斜角のチェックボックス、テキストフィールド */
	private final JPanel jPanelFieldNameTiltAngleAverage = new JPanel();
	/** 平均傾斜角フィールドを追加する */
	private final JCheckBox jCheckBoxFieldNameTiltAngleAverage = new JCheckBox("追加する");
	/** 平均傾斜角フィールド名 */
	private final JTextField jTextFieldFieldNameTiltAngleAverage = new JTextField();

	/** 平均傾斜角200のチェックボックス、テキストフィールド */
	private final JPanel jPanelFieldNameTiltAngle200 = new JPanel();
	/** 平均傾斜角200フィールドを追加する */
	private final JCheckBox jCheckBoxFieldNameTiltAngle200 = new JCheckBox("追加する");
	/** 平均傾斜角200フィールド名 */
	private final JTextField jTextFieldFieldNameTiltAngle200 = new JTextField();

	/**
	 * Holds the two mutually exclusive point-order radio buttons.
	 */
	private final JPanel jPanelSequenceOfPoints = new JPanel();
	/** 変更しない */
	private final JRadioButton jRadioButtonSequenceOfPointKeep = new JRadioButton("変更なし");
	/** 低い方から高い方へ */
	private final JRadioButton jRadioButtonSequenceOfPointLowHigh = new JRadioButton("低い方から高い方へ");
	/** ポリラインの点列の順序を選択するラジオボタングループ */
	private final ButtonGroup buttonGroupSequenceOfPoints = new ButtonGroup();

	// ---------------------------------------------------------------------------------------------
	/**
	 * コンストラクター<br>
	 * 
	 * @param title ダイアログのタイトル
	 * @param appMediator 本アプリケーション
	 */
	SHPAddField17Dialog(String title, AppMediator appMediator) {
		// The dialog has no owner window; setLocationToCenter positions it relative to a frame
		// later.
		super();
		setTitle(title);
		// Stored before jbInit because the chooser listeners built there call
		// appMediator.getLandFrame when clicked.
		this.appMediator = appMediator;

		// If building the controls throws, the stack trace is printed and construction still goes
		// on to load the ini, so a partly built dialog can still be shown.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// iniファイルの内容をダイアログに適用
		updateIni(true, null);
	}

	// ---------------------------------------------------------------------------------------------
	/** ダイアログの初期化処理 */
	private void jbInit() throws Exception {
		/**	GridLayout(int rows, int cols, int hgap, int vgap)： 
			コンポーネントを格子に配置するレイアウトマネージャ。
				rows	：行数
				cols	：列数
				hgap	：水平方向の間隔
				vgap	：垂直方向の間隔
		 */

		this.getContentPane().setLayout(borderLayout1);

		// OKボタン
		jButtonOk.setText("OK");
		// OK does not close the dialog directly; processOk may refuse and keep it open when
		// validation fails.
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});

		// キャンセルボタン
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});

		// Closing with the window's close box disposes the dialog without touching isOK, so it
		// stays false after initialize, the same result as Cancel.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Modal, so the caller's setVisible(true) blocks until processOk or processCancel disposes
		// the dialog, and the getters are read afterwards.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		// 「シェープファイル（入力ファイルまたはフォルダ）」ボーダー
		jTextFieldOpenShp.setHorizontalAlignment(JTextField.LEFT);
		// The border title doubles as the field label that processCheckValid passes to
		// SwingUtil.checkString when this path is empty.
		jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（入力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenShp.setLayout(bl_jPanelOpenShp);

		// 「シェープファイル（入力ファイルまたはフォルダ）」選択ボタン
		jButtonOpenShp.setText("選択...");
		// The file-or-folder radio state is read at click time, so the chooser follows whatever
		// mode is selected when the button is pressed, not when the dialog opened.
		jButtonOpenShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// shape拡張子を選択するダイアログを表示し、フィールドにセットする
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});

		// 中央のレイアウト	
		jPanelCenter.setLayout(new GridLayout(12, 1, 0, 0));

		// 「ファイル指定あるいはフォルダ指定」ボーダー
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Rows appear in the order they are added to jPanelCenter; this panel is row 1, followed
		// by input shapefile, spacer, TIN folder, spacer, the five field rows, point order and
		// output, twelve rows in all to match the GridLayout(12, 1).
		jPanelCenter.add(jPanelFileOrFolder);

		// 「ファイルあるいはフォルダを指定」レイアウト、ボタングループ
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// Both radio buttons share one ButtonGroup, so selecting File here makes Folder the
		// unselected one; the ini load may later switch it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);

		// 「ファイルあるいはフォルダを指定」レイアウト、ボタングループ
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		// Row 2; the text field takes all remaining width in CENTER while the button keeps its
		// preferred width in EAST.
		jPanelCenter.add(jPanelOpenShp);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		
		// 下部パネル
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// Bottom panel goes to SOUTH and jPanelCenter to CENTER of the content pane's
		// BorderLayout, so extra height goes to the input rows.
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// 「ヘルプ」ボタン
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The class name string is the key given to DialogHelp, so it must stay in step
				// with the help entry if the class is renamed.
				DialogHelp.processHelp("SHPAddField17Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

		// 中央パネル
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// 空白
		jPanelCenter.add(jLabelSpace0);

		// 「TIN(.txt)（入力フォルダ）」フィールド
		jTextFieldOpenTxt.setHorizontalAlignment(JTextField.LEFT);

		// 「TIN(.txt)（入力フォルダ）」選択ボタン
		jButtonOpenTxt.addActionListener(new ActionListener() {
			// Unlike the shapefile choosers, the TIN chooser always passes false, so it does not
			// follow the file-or-folder radio and the TIN input is always taken as a folder, as
			// the border title says.
			public void actionPerformed(ActionEvent e) {
				// txt拡張子を選択するダイアログを表示し、フィールドにセットする
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 1, appMediator.getLandFrame());
			}
		});
		jButtonOpenTxt.setText("選択...");

		// 「TIN(.txt)（入力フォルダ）」ボーダー	
		jPanelOpenTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		// Row 4, after the spacer label added just above it.
		jPanelCenter.add(jPanelOpenTxt);

		// 空白
		jPanelCenter.add(jLabelSpace1);

		// 「追加するフィールド名（TINから取得した標高の最高値）」ボーダー
		jPanelFieldNameElevMax.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "追加するフィールド名（TINから取得した標高の最高値）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Each field row uses a 5-column grid holding only a checkbox and a text field, so each
		// takes one fifth of the row width and the rest stays empty.
		jPanelCenter.add(jPanelFieldNameElevMax);

		// レイアウト
		jPanelFieldNameElevMax.setLayout(new GridLayout(0, 5, 0, 0));

		// 最高標高チェック
		jCheckBoxFieldNameElevMax.setSelected(true);
		// Toggling the checkbox only enables or disables the matching name field; the getters
		// still return the text even when it is unchecked, so callers must check
		// isFieldNameElevMax first.
		jCheckBoxFieldNameElevMax.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 最高標高はチェックにより有効か無効にするので、チェックの状態に応じて再描画
				updateEnabled();
			}
		});
		jPanelFieldNameElevMax.add(jCheckBoxFieldNameElevMax);

		// 最高標高フィールド名
		jPanelFieldNameElevMax.add(jTextFieldFieldNameElevMax);
		// Default shown on first use; a value saved in the ini replaces it when the constructor
		// calls updateIni(true, null) after jbInit.
		jTextFieldFieldNameElevMax.setText("ELEV_MAX");
		jTextFieldFieldNameElevMax.setHorizontalAlignment(JTextField.LEFT);

		// 「追加するフィールド名（TINから取得した標高の最低値）」ボーダー
		jPanelFieldNameElevMin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "追加するフィールド名（TINから取得した標高の最低値）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldNameElevMin);
		jPanelFieldNameElevMin.setLayout(new GridLayout(0, 5, 0, 0));

		// 最低標高チェック
		jCheckBoxFieldNameElevMin.setSelected(true);
		jCheckBoxFieldNameElevMin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 最低標高はチェックにより有効か無効にするので、チェックの状態に応じて再描画
				updateEnabled();
			}
		});

		// 最低標高フィールド名
		jPanelFieldNameElevMin.add(jCheckBoxFieldNameElevMin);
		jTextFieldFieldNameElevMin.setText("ELEV_MIN");
		jTextFieldFieldNameElevMin.setHorizontalAlignment(JTextField.LEFT);
		jPanelFieldNameElevMin.add(jTextFieldFieldNameElevMin);

		// 「追加するフィールド名（TINから取得した標高の最高値と最低値の差）」ボーダー
		jPanelFieldNameElevDiff.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "追加するフィールド名（TINから取得した標高の最高値と最低値の差）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldNameElevDiff);

		// 高低差レイアウト
		jPanelFieldNameElevDiff.setLayout(new GridLayout(0, 5, 0, 0));

		// 高低差チェック
		jCheckBoxFieldNameElevDiff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 高低差はチェックにより有効か無効にするので、チェックの状態に応じて再描画
				updateEnabled();
			}
		});

		// setSelected does not fire the ActionListener, so enabling of the text field is synced
		// later by updateEnabled at the end of the ini load.
		jCheckBoxFieldNameElevDiff.setSelected(true);
		jPanelFieldNameElevDiff.add(jCheckBoxFieldNameElevDiff);

		// 高低差フィールド名
		jTextFieldFieldNameElevDiff.setText("ELEV_DIFF");
		jTextFieldFieldNameElevDiff.setHorizontalAlignment(JTextField.LEFT);
		jPanelFieldNameElevDiff.add(jTextFieldFieldNameElevDiff);

		// 	「追加するフィールド名（平均傾斜角）」ボーダー	
		jPanelFieldNameTiltAngleAverage.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "追加するフィールド名（平均傾斜角：ポリラインの2Dの長さと、最高値と最低値の差から計算）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldNameTiltAngleAverage);
		jPanelFieldNameTiltAngleAverage.setLayout(new GridLayout(0, 5, 0, 0));

		// 平均傾斜角チェック
		jCheckBoxFieldNameTiltAngleAverage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 平均傾斜角はチェックにより有効か無効にするので、チェックの状態に応じて再描画
				updateEnabled();
			}
		});
		jCheckBoxFieldNameTiltAngleAverage.setSelected(true);
		jPanelFieldNameTiltAngleAverage.add(jCheckBoxFieldNameTiltAngleAverage);

		// 平均傾斜角フィールド名
		jTextFieldFieldNameTiltAngleAverage.setText("ANGLE_AVE");
		jTextFieldFieldNameTiltAngleAverage.setHorizontalAlignment(JTextField.LEFT);
		jPanelFieldNameTiltAngleAverage.add(jTextFieldFieldNameTiltAngleAverage);

		// 「追加するフィールド名（平均傾斜角：ポリラインの端点(低い方)から200ｍの標高差から計算）」ボーダー
		jPanelFieldNameTiltAngle200.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "追加するフィールド名（平均傾斜角：追加するフィールド名（平均傾斜角：ポリラインの端点(低い方)から200ｍの標高差から計算）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Row 10; the border text is shown exactly as given, including its repeated prefix.
		jPanelCenter.add(jPanelFieldNameTiltAngle200);

		jPanelFieldNameTiltAngle200.setLayout(new GridLayout(0, 5, 0, 0));

		// 平均傾斜角200チェック
		jCheckBoxFieldNameTiltAngle200.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 平均傾斜角200はチェックにより有効か無効にするので、チェックの状態に応じて再描画
				updateEnabled();
			}
		});
		jCheckBoxFieldNameTiltAngle200.setSelected(true);
		jPanelFieldNameTiltAngle200.add(jCheckBoxFieldNameTiltAngle200);

		// 平均傾斜角200フィールド名
		jTextFieldFieldNameTiltAngle200.setText("ANGLE_200");
		jTextFieldFieldNameTiltAngle200.setHorizontalAlignment(JTextField.LEFT);
		jPanelFieldNameTiltAngle200.add(jTextFieldFieldNameTiltAngle200);

		// 「ポリラインの点列の順序」ボーダー
		jPanelSequenceOfPoints.setBorder(new TitledBorder(
			UIManager.getBorder("TitledBorder.border"),
			"ポリラインの点列の順序", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSequenceOfPoints);

		// Same 5-column grid as the field rows, with the two radio buttons in the first two cells.
		jPanelSequenceOfPoints.setLayout(new GridLayout(0, 5, 0, 0));
		// Keep and LowHigh share one ButtonGroup, and Keep is selected by default, so exactly one
		// of isSequenceOfPointKeep and isSequenceOfPointLowHigh is true unless loaded ini values
		// say otherwise.
		buttonGroupSequenceOfPoints.add(jRadioButtonSequenceOfPointKeep);

		// デフォルトで変更なし
		jRadioButtonSequenceOfPointKeep.setSelected(true);
		jPanelSequenceOfPoints.add(jRadioButtonSequenceOfPointKeep);

		buttonGroupSequenceOfPoints.add(jRadioButtonSequenceOfPointLowHigh);
		jPanelSequenceOfPoints.add(jRadioButtonSequenceOfPointLowHigh);

		// 「シェープファイル（出力ファイルまたはフォルダ）」ボーダー
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（出力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Row 12, the last row of the grid.
		jPanelCenter.add(jPanelSaveShp);

		jPanelSaveShp.setLayout(new BorderLayout());

		// 「シェープファイル（出力ファイルまたはフォルダ）」フィールド
		jTextFieldSaveShp.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);

		// 「シェープファイル（出力ファイルまたはフォルダ）」選択ボタン
		JButton jButtonSaveShp = new JButton();
		// The save chooser also reads the file-or-folder radio, so input and output are both files
		// or both folders under the same setting.
		jButtonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// shape拡張子を選択するダイアログを表示し、フィールドにセットする
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(),	jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
	}

	// ---------------------------------------------------------------------------------------------
	/**
	 * iniファイルを開くあるいは保存<br>
	 *
	 * @param load
	 * 		true：iniファイルを開き、ダイアログのフィールドに表示する<br>
	 * 		false：ダイアログのフィールドに表示されている値をiniファイルに保存する<br>
	 * @param iniFile 指定された場合は、そのiniファイルに対してロードあるいは保存する<br> 
	 */
	private void updateIni(boolean load, File iniFile) {

		// A fresh DialogInit is built from the dialog title on every call; the title is also what
		// processInitSave and processInitOpen pass when asking for a file.
		DialogInit dialogInit = new DialogInit(this.getTitle());

		// 読み込み時のみiniファイルを読む
		if (load) {
			// With no file given the default ini is read; an explicit file is read by absolute
			// path and the land report is passed along with it.
			if (iniFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(iniFile.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}

		// Each control is passed with a key string that equals its field name; with load true the
		// ini values go into the controls, with load false the controls' values go into
		// dialogInit, so the key strings tie saved settings to controls and must stay unchanged
		// for old settings to load.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile,					"jRadioButtonFileOrFolderFile",					load);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder,					"jRadioButtonFileOrFolderFolder",				load);
		dialogInit.updateIni(jTextFieldOpenShp,							"jTextFieldOpenShp",								load);	
		dialogInit.updateIni(jTextFieldOpenTxt,							"jTextFieldOpenTxt",								load);	
		dialogInit.updateIni(jCheckBoxFieldNameElevMax,						"jCheckBoxFieldNameElevMax",						load);
		dialogInit.updateIni(jTextFieldFieldNameElevMax,					"jTextFieldFieldNameElevMax",						load);
		dialogInit.updateIni(jCheckBoxFieldNameElevMin,						"jCheckBoxFieldNameElevMin",						load);
		dialogInit.updateIni(jTextFieldFieldNameElevMin,					"jTextFieldFieldNameElevMin",						load);
		dialogInit.updateIni(jCheckBoxFieldNameElevDiff,					"jCheckBoxFieldNameElevDiff",						load);
		dialogInit.updateIni(jTextFieldFieldNameElevDiff,					"jTextFieldFieldNameElevDiff",					load);
		dialogInit.updateIni(jCheckBoxFieldNameTiltAngleAverage,				"jCheckBoxFieldNameTiltAngleAverage",				load);
		dialogInit.updateIni(jTextFieldFieldNameTiltAngleAverage,				"jTextFieldFieldNameTiltAngleAverage",			load);
		dialogInit.updateIni(jCheckBoxFieldNameTiltAngle200,					"jCheckBoxFieldNameTiltAngle200",					load);
		dialogInit.updateIni(jTextFieldFieldNameTiltAngle200,					"jTextFieldFieldNameTiltAngle200",				load);
		dialogInit.updateIni(jRadioButtonSequenceOfPointKeep,					"jRadioButtonSequenceOfPointKeep",		 		load);
		dialogInit.updateIni(jRadioButtonSequenceOfPointLowHigh,				"jRadioButtonSequenceOfPointLowHigh",	 			load);
		dialogInit.updateIni(jTextFieldSaveShp,							"jTextFieldSaveShp",								load);

		// Saving writes only after every control has been copied into dialogInit; loading read the
		// file before the copy, which is why the read and write sit on opposite sides of the
		// updateIni calls.
		if (load == false) {
			if (iniFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(iniFile.getAbsolutePath(), this.appMediator.getLandReport());
			}
		} else {
			// 読み込み時には再描画
			updateEnabled();
		}
	}

	// ---------------------------------------------------------------------------------------------
	/**
	 * 再描画
	 * 
	 * チェックボックスの状態に応じて、TextFieldのsetEnabled()を実行し、有効・無効を切り替えるためのメソッド
	 */
	private void updateEnabled() {
		// Each name field's enabled state mirrors its checkbox; called after loading because
		// loaded checkbox states do not fire the listeners.
		this.jTextFieldFieldNameElevMax.setEnabled(				this.jCheckBoxFieldNameElevMax.isSelected());
		this.jTextFieldFieldNameElevMin.setEnabled(				this.jCheckBoxFieldNameElevMin.isSelected());
		this.jTextFieldFieldNameElevDiff.setEnabled(			this.jCheckBoxFieldNameElevDiff.isSelected());
		this.jTextFieldFieldNameTiltAngleAverage.setEnabled(	this.jCheckBoxFieldNameTiltAngleAverage.isSelected());
		this.jTextFieldFieldNameTiltAngle200.setEnabled(		this.jCheckBoxFieldNameTiltAngle200.isSelected());
	}

	// ---------------------------------------------------------------------------------------------
	/**
	 * 初期化<br>
	 * 
	 * ダイアログのどのボタンをクリックして閉じたのかをの情報を管理するフィールド<br>
	 * OKボタンをクリックしたとき＝true、既定値＝false<br>
	 * フレームにより生成されたあと、ダイアログを表示する前に、フィールドを初期化するために必要なメソッド
	 */
	void initialize() {
		// Resets the result so a dialog shown again after an earlier OK does not report OK when
		// closed by the window's close box.
		this.isOK = false;
	}

	// ---------------------------------------------------------------------------------------------
	/** フィールドの内容を確認し、入力されていないものがあればメッセージを表示し、処理を進めない */
	private boolean processCheckValid() {
		// The casts hold because jbInit gives each of these three panels a TitledBorder; their
		// titles are the labels shown in any message.
		TitledBorder titledBorderOpenShp = (TitledBorder) this.jPanelOpenShp.getBorder();
		TitledBorder titledBorderOpenTxt = (TitledBorder) this.jPanelOpenTxt.getBorder();
		TitledBorder titledBorderSaveShp = (TitledBorder) this.jPanelSaveShp.getBorder();

		// Checks run in order input shapefile, TIN folder, output shapefile and stop at the first
		// failure, so at most one problem is reported per OK press.
		if (SwingUtil.checkString(this.getTitle(), titledBorderOpenShp.getTitle(), jTextFieldOpenShp) == false) {
			return false;
		} else if (SwingUtil.checkString(this.getTitle(), titledBorderOpenTxt.getTitle(), jTextFieldOpenTxt) == false) {
			return false;
		} else if (SwingUtil.checkString(this.getTitle(), titledBorderSaveShp.getTitle(), jTextFieldSaveShp) == false) {
			return false;
		} else if (jTextFieldOpenShp.getText().compareToIgnoreCase(jTextFieldSaveShp.getText()) == 0) {
			// シェープファイルの入力出力が同じ
			appMediator.showWarningDialog(this.getTitle(), "入力ファイルと出力ファイルが同じです");
			// Paths equal ignoring case are rejected, for example "D:\data\a.shp" and
			// "d:\DATA\A.SHP"; the field-name text fields are not checked here.
			return false;
		}
		// Reached only when all three paths pass checkString and input and output differ.
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	/**
	 * OKボタンを押したとき＝true<br>
	 * キャンセルボタンを押したとき＝false<br>
	 * 
	 * @return ユーザーが OKボタンを押したとき＝true<br>
	 *			ユーザーが キャンセルボタンを押したとき＝false<br>
	 *
	 */
	boolean isOK() {
		// Read by the caller after the modal dialog returns; true only after processOk passed
		// validation and saved the ini.
		return this.isOK;
	}
	
	// ---------------------------------------------------------------------------------------------
	/**
	 * ファイルあるいはフォルダ指定<br>
	 * 
	 * @return ファイル指定が選択された場合は true<br>
	 *			フォルダ指定が選択された場合は false<br>
	 *
	 */
	boolean isFileOrFolderFile() {
		// True for file mode; the radio group guarantees that false means folder mode.
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
	// ---------------------------------------------------------------------------------------------
	/**
	 * 入力シェープファイル（フォルダ）を返す<br>
	 * 
	 * @return 入力シェープファイル（フォルダ）
	 *
	 */
	String getOpenShp() {
		// Returned as typed, without trimming or checking that the path exists.
		return jTextFieldOpenShp.getText();
	}
	
	/**
	 * TIN(.txt)ファイル（フォルダ）を返す
	 * 
	 * @return TIN(.txt)ファイル（フォルダ）
	 *
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 最高標高フィールドを追加するとき = true<br>
	 * 
	 * @return 最高標高フィールドを追加するとき = true<br>
	 *
	 */
	boolean isFieldNameElevMax() {
		// Reports the checkbox state only; the name from getFieldNameElevMax is returned whether
		// or not this is true.
		return jCheckBoxFieldNameElevMax.isSelected();
	}
	
	/**
	 * 最高標高フィールド名<br>
	 * 
	 * @return 最高標高フィールド名<br>
	 *
	 */
	String getFieldNameElevMax() {
		return jTextFieldFieldNameElevMax.getText();
	}

	/**
	 * 最低標高フィールドを追加するとき = true<br>
	 * 
	 * @return 最低標高フィールドを追加するとき = true<br>
	 *
	 */
	boolean isFieldNameElevMin() {
		return jCheckBoxFieldNameElevMin.isSelected();
	}

	/**
	 * 最低標高フィールド名<br>
	 * 
	 * @return 最低標高フィールド名<br>
	 *
	 */
	String getFieldNameElevMin() {
		return jTextFieldFieldNameElevMin.getText();
	}

	/**
	 * 高低差フィールドを追加するとき = true<br>
	 * 
	 * @return 高低差フィールドを追加するとき = true<br>
	 *
	 */
	boolean isFieldNameElevDiff() {
		return jCheckBoxFieldNameElevDiff.isSelected();
	}

	/**
	 * 高低差フィールド名<br>
	 * 
	 * @return 高低差フィールド名<br>
	 *
	 */
	String getFieldNameElevDiff() {
		return jTextFieldFieldNameElevDiff.getText();
	}

	/**
	 * 平均傾斜角フィールドを追加するとき = true<br>
	 * 
	 * @return 平均傾斜角フィールドを追加するとき = true<br>
	 *
	 */
	boolean isFieldNameTiltAngleAverage() {
		return jCheckBoxFieldNameTiltAngleAverage.isSelected();
	}

	/**
	 * 平均傾斜角フィールド名<br>
	 * 
	 * @return 平均傾斜角フィールド名<br>
	 *
	 */
	String getFieldNameTiltAngleAverage() {
		return jTextFieldFieldNameTiltAngleAverage.getText();
	}
	
	/**
	 * 平均傾斜角200フィールドを追加するとき = true<br>
	 * 
	 * @return 平均傾斜角200フィールドを追加するとき = true<br>
	 *
	 */
	boolean isFieldNameTiltAngle200() {
		return jCheckBoxFieldNameTiltAngle200.isSelected();
	}
	
	/**
	 * 平均傾斜角200フィールド名<br>
	 * 
	 * @return 平均傾斜角200フィールド名<br>
	 *
	 */
	String getFieldNameTiltAngle200() {
		return jTextFieldFieldNameTiltAngle200.getText();
	}
	
	/**
	 * ポリラインの点列の順序 = 変更なし<br>
	 * 
	 * @return ポリラインの点列の順序 = 変更なし<br>
	 *
	 */
	boolean isSequenceOfPointKeep() {
		// Because both buttons are in one group, this is normally the opposite of
		// isSequenceOfPointLowHigh.
		return jRadioButtonSequenceOfPointKeep.isSelected();
	}
	
	/**
	 * ポリラインの点列の順序 = 低い方から高い方へ<br>
	 * 
	 * @return ポリラインの点列の順序 = 低い方から高い方へ<br>
	 *
	 */
	boolean isSequenceOfPointLowHigh() {
		// True when the user chose to order polyline points from low to high.
		return jRadioButtonSequenceOfPointLowHigh.isSelected();
	}
	
	// ---------------------------------------------------------------------------------------------
	/**
	 * 出力シェープファイル（フォルダ）を返す<br>
	 * 
	 * @return 出力シェープファイル（フォルダ）
	 *
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}
	
	// ---------------------------------------------------------------------------------------------
	/**
	 * このウインドウをアプリケーションの中央に表示させます。<br>
	 * 
	 * @param owner このウインドウをアプリケーションの中央に表示させる際にウインドウ位置の基準になるフレーム
	 *
	 */
	void setLocationToCenter(JFrame owner) {
		// The dialog should already have its size set, since an unsized dialog is centred as a
		// zero-size point.
		Dimension size1 = this.getSize();
		Dimension size2 = owner.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		// Component.getLocation returns a new Point, so translating it below does not move the
		// owner frame.
		Point locationCentered = owner.getLocation();

		// 元のウィンドウと自ウィンドウがおおよそ中央になるようにロケーションを移動する
		locationCentered.translate((size2.width - size1.width) / 2, (size2.height - size1.height) / 2);

		// 画面からはみ出ないように位置の調整
		locationCentered.x = Math.max(0, Math.min(locationCentered.x, screenSize.width - this.getSize().width));
		// Clamping keeps the dialog on screen; for example, with the owner at (100, 50) sized
		// 800x600 and the dialog 400x300, the translate gives (300, 200), which on a 1920x1080
		// screen stays (300, 200), while an owner at x = -500 would push x below zero and it is
		// clamped to 0.
		locationCentered.y = Math.max(0, Math.min(locationCentered.y, screenSize.height - this.getSize().height));

		// 位置設定
		this.setLocation(locationCentered.x, locationCentered.y);
	}

	// ---------------------------------------------------------------------------------------------
	/** [OK]ボタンのイベントハンドラ */
	private void processOk() {
		
		// フィールドの内容を確認し、入力されていないものがあればメッセージを表示し、処理を進めない
		if (this.processCheckValid() == false) {
			// An invalid form leaves the dialog open and isOK false so the user can correct it.
			return;
		}

		// いろいろ設定し、用意していたiniファイルに保存
		this.updateIni(false, null);

		// Set before dispose so the caller, released from the modal block by dispose, already sees
		// true.
		this.isOK = true;
		// Dispose ends the modal wait; the controls keep their values, so the getters still work
		// afterwards.
		this.dispose();				
	}

	/** [キャンセル]ボタンのイベントハンドラ */
	private void processCancel() {
		// Cancel does not save the ini, so edits made in this session are dropped from the default
		// settings.
		this.isOK = false;
		this.dispose();				
	}

	/** [設定を保存]ボタンのイベントハンドラ */
	private void processInitSave() {
		// A null result means no file was chosen, and nothing is written.
		File iniFile = DialogInit.getFileSave(this.getTitle(), this);
		if (iniFile != null) {
			// iniファイルを保存
			this.updateIni(false, iniFile);
		}
	}

	/** [設定を開く]ボタンのイベントハンドラ */
	private void processInitOpen() {
		// Loading a chosen file overwrites the current controls and resyncs the enabled states,
		// but it does not change the default ini until OK is pressed.
		File iniFile = DialogInit.getFileOpen(this.getTitle(), this);
		if (iniFile != null) {
			// iniファイルを開く
			this.updateIni(true, iniFile);
		}
	}
}
