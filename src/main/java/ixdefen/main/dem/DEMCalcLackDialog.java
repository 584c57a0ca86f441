/*
 * Shows a modal Swing dialog that gathers the settings for a missing-data rate table: an input
 * text-file folder, a map information level, work-area and water polygon shapefiles, a water test
 * method, a mesh size, a point-count threshold, an output CSV path and a show-points option. The
 * constructor builds the widgets in jbInit and then fills them from the default settings file
 * through updateIni(true, null). The OK button runs checkValid, writes every widget back to that
 * file, sets isOK and disposes. The caller reads isOK and the getters after the dialog closes. The
 * save and open buttons send a user-chosen settings file through the same updateIni.
 */
package ixdefen.main.dem;

import java.awt.BorderLayout;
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
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 数値地形モデル(GISデータ)欠測率計算ダイアログ
 */
class DEMCalcLackDialog extends JDialog {

	/**
	 * シリアルバージョンＩＤ
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the land frame that owns the file choosers and the report passed when a user-chosen
	 * settings file is read or written.
	 */
	private AppMediator appMediator; // アプリケーションメディエータ

	/**
	 * Set to true only in processOk after validation passes. Cancel and initialize set it to
	 * false. Closing the window leaves it as it was, so call initialize before each showing.
	 */
	private boolean isOK; // OKボタンが押されたかどうかのフラグ

	// ダイアログ内のウィジットの宣言群
	private final JTextField jTextFieldFolderOriginalTxt = new JTextField();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JTextField jTextFieldMeshSize = new JTextField();
	private final JTextField jTextFieldPointCount = new JTextField();
	private final JTextField jTextFieldShpRegion = new JTextField();
	private final JTextField jTextFieldShpWater = new JTextField();

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelFolderOriginalTxt = new JPanel();
	private final JButton jButtonFolderOriginalTxt = new JButton();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JPanel jPanelMeshSize = new JPanel();
	private final JLabel jLabelPreMeshSize = new JLabel();
	private final JLabel jLabelPostMeshSize = new JLabel();
	private final JButton jButtonSaveCsv = new JButton();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final BorderLayout borderLayout5 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelShpRegion = new JPanel();
	private final JButton jButtonShpRegion = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final JPanel jPanelShpWater = new JPanel();
	private final JButton jButtonShpWater = new JButton();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JPanel jPanelPointCount = new JPanel();
	private final JLabel jLabelPrePointCount = new JLabel();
	private final JLabel jLabelPostPointCount = new JLabel();
	private final JCheckBox jCheckBoxShowCheck = new JCheckBox();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * The four map-level buttons share buttonGroupMapLevel, so exactly one stays selected;
	 * getMapLevel turns the choice into a number.
	 */
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton(
			"500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton(
			"1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton(
			"2500");
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton(
			"2500を4分割");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelMethodWater = new JPanel();
	/**
	 * The two water-method buttons share buttonGroupMethodWater, so the point test and the square
	 * test cannot both be selected.
	 */
	private final JRadioButton jRedioButtonMethodWaterPoint = new JRadioButton(
			"メッシュの中心が水部ポリゴン内");
	private final JRadioButton jRedioButtonMethodWaterSquare = new JRadioButton(
			"メッシュの正方形が水部ポリゴンと重なる");
	private final ButtonGroup buttonGroupMethodWater = new ButtonGroup();

	/**
	 * コンストラクタ
	 * @param title ダイアログタイトル
	 * @param mediator アプリケーションメディエータ
	 */
	DEMCalcLackDialog(String title, AppMediator mediator) {
		// タイトル設定
		super();
		// The title must be set before updateIni runs, because DialogInit and every validation
		// message take getTitle() as their key or caption.
		setTitle(title);

		// アプリケーションメディエータ保持
		appMediator = mediator;

		// A failure in jbInit is only printed; construction still goes on to load the settings
		// into whatever widgets were built.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// iniからの設定取り出し
		updateIni(true, null);

	}

	/**
	 * コンポーネントの初期化
	 */
	private void jbInit() throws Exception {

		/*
		 * ボタン
		 */
		// ボタン：フォルダ選択ダイアログ：オリジナルデータフォルダ（入力）
		jButtonFolderOriginalTxt.setText("選択...");
		jButtonFolderOriginalTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolderOriginalTxt,
						0,
						appMediator.getLandFrame());
			}
		});

		// ボタン：OK
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});

		// ボタン：キャンセル
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});


		// Because the dialog is modal, setVisible blocks the caller until processOk or
		// processCancel calls dispose, and the getters are read after that.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);

		// パネル：オリジナルデータフォルダ（入力）
		jPanelFolderOriginalTxt.setBorder(new TitledBorder(null,
				"オリジナルデータフォルダ（国土基本図名_org.txt）（入力）", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFolderOriginalTxt.setLayout(borderLayout2);
		jTextFieldFolderOriginalTxt.setHorizontalAlignment(SwingConstants.LEFT);


		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveCsv.setText("選択...");
		jButtonSaveCsv.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv,
						0,
						appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv.setBorder(new TitledBorder(null,
				"欠測率表CSV（出力）",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsv.setLayout(borderLayout5);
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


		// SHP：作業範囲ポリゴン
		jTextFieldShpRegion.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelShpRegion.setBorder(new TitledBorder(null,
				"作業範囲ポリゴンシェープファイル（入力）", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelShpRegion.setLayout(borderLayout6);
		jButtonShpRegion.setText("選択...");
		jButtonShpRegion.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldShpRegion,
						0,
						appMediator.getLandFrame());
			}
		});

		// SHP：水部ポリゴン
		jTextFieldShpWater.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelShpWater.setBorder(new TitledBorder(null, "水部ポリゴンシェープファイル（入力）",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelShpWater.setLayout(borderLayout7);
		jButtonShpWater.setText("選択...");
		jButtonShpWater.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldShpWater,
						0,
						appMediator.getLandFrame());
			}
		});

		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelShpWater.add(jTextFieldShpWater, BorderLayout.CENTER);
		jPanelShpWater.add(jButtonShpWater, BorderLayout.EAST);
		jPanelShpRegion.add(jTextFieldShpRegion, BorderLayout.CENTER);
		jPanelShpRegion.add(jButtonShpRegion, BorderLayout.EAST);

		// 中央パネル
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelFolderOriginalTxt.add(jTextFieldFolderOriginalTxt,
				BorderLayout.CENTER);
		jPanelFolderOriginalTxt.add(jButtonFolderOriginalTxt, BorderLayout.EAST);

		jPanelCenter.add(jPanelFolderOriginalTxt);
		final JPanel panelLevel = new JPanel();
		panelLevel.setBorder(new TitledBorder(null,
				"オリジナルデータファイル名の地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelCenter.add(panelLevel);
		panelLevel.setLayout(new GridLayout(0, 4, 0, 0));

		// The order of adding sets the on-screen order: 500, 1000, 2500 split into four, then
		// 2500.
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		panelLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		panelLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		panelLevel.add(jRadioButtonMapLevel02500Four);

		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		// This default holds only until updateIni loads a stored selection in the constructor.
		jRadioButtonMapLevel02500.setSelected(true);
		panelLevel.add(jRadioButtonMapLevel02500);

		jPanelCenter.add(jPanelShpRegion);
		jPanelCenter.add(jPanelShpWater);

		jPanelMethodWater.setBorder(new TitledBorder(null, "水部の判定方法",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMethodWater);
		jPanelMethodWater.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupMethodWater.add(jRedioButtonMethodWaterPoint);
		jRedioButtonMethodWaterPoint.setSelected(true);
		jPanelMethodWater.add(jRedioButtonMethodWaterPoint);

		buttonGroupMethodWater.add(jRedioButtonMethodWaterSquare);
		jPanelMethodWater.add(jRedioButtonMethodWaterSquare);

		jPanelCenter.add(jLabelSpace0);

		// パネルに「メッシュサイズ」設定する
		jPanelCenter.add(jPanelMeshSize);
		jPanelMeshSize.setBorder(new TitledBorder(null,
				"メッシュサイズ（メートル）", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jLabelPreMeshSize.setText("メッシュサイズ");
		jTextFieldMeshSize.setText("5.0");
		jTextFieldMeshSize.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelPostMeshSize.setText("m");
		// Five columns hold three components, so the label, field and unit fill the left three
		// cells and the text field stays narrow.
		jPanelMeshSize.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelMeshSize.add(jLabelPreMeshSize);
		jPanelMeshSize.add(jTextFieldMeshSize);
		jPanelMeshSize.add(jLabelPostMeshSize);

		// パネルに「メッシュ内の点数」設定する
		jTextFieldPointCount.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldPointCount.setText("1");

		jPanelCenter.add(jPanelPointCount);
		jPanelPointCount.setBorder(new TitledBorder(null,
				"メッシュ内の点数", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jLabelPrePointCount.setText("メッシュ内の点数");
		// The field is validated as a positive int in checkValid and read as an int by
		// getPointCount.
		jLabelPostPointCount.setText("点未満");
		jPanelPointCount.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelPointCount.add(jLabelPrePointCount);
		jPanelPointCount.add(jTextFieldPointCount);
		jPanelPointCount.add(jLabelPostPointCount);

		jPanelCenter.add(jPanelSaveCsv);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// help
		jButtonHelp.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The help page is chosen by this fixed key string, not by the window title.
				DialogHelp.processHelp("DEMCalcLackDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		{
			// The option panel is added as the tenth grid row, after jPanelCenter is already in
			// the content pane.
			final JPanel jPanelOptionCheck = new JPanel();
			jPanelOptionCheck.setBorder(new TitledBorder(null,
					"オプション", TitledBorder.LEADING,
					TitledBorder.TOP, null, null));
			jPanelCenter.add(jPanelOptionCheck);
			jPanelOptionCheck.setLayout(new GridLayout(1, 0, 0, 0));

			jPanelOptionCheck.add(jCheckBoxShowCheck);
			jCheckBoxShowCheck.setText("OK点とNG点を表示する（デフォルトはOFF）");
		}
	}

	/**
	 * 表示更新
	 */
	private void updateIni(boolean isToDialog, File ini) {

		// Settings are stored per dialog title, so a dialog with another title reads and writes a
		// separate set.
		DialogInit init = new DialogInit(getTitle());

		// When loading, the file is read before the values are pushed into the widgets; when
		// saving, the file is written only after all widgets are copied out.
		if (isToDialog) {
			if (ini == null) {
				// INIからの読みこみ
				init.readFile();

			} else {
				// 指定されたINIの読みこみ
				init.readFile(ini.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// ファイル
		init.updateIni(jTextFieldFolderOriginalTxt, "OpenTxt", isToDialog);

		// 地図情報レベル
		init.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500",
				isToDialog);
		init.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000",
				isToDialog);
		init.updateIni(jRadioButtonMapLevel02500Four,
				"jRadioButtonMapLevel02500Four", isToDialog);
		init.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500",
				isToDialog);
		// SHP
		init.updateIni(jTextFieldShpRegion, "ShpRegion", isToDialog);
		init.updateIni(jTextFieldShpWater, "ShpWater", isToDialog);
		// 水部の判定方法
		init.updateIni(jRedioButtonMethodWaterPoint,
				"jRedioButtonMethodWaterPoint", isToDialog);
		init.updateIni(jRedioButtonMethodWaterSquare,
				"jRedioButtonMethodWaterSquare", isToDialog);
		// メッシュサイズ
		init.updateIni(jTextFieldMeshSize, "MeshSize", isToDialog);

		// PointCount
		init.updateIni(jTextFieldPointCount, "PointCount", isToDialog);
		// CSV
		init.updateIni(jTextFieldSaveCsv, "SaveCsv", isToDialog);

		// Check Box
		init.updateIni(jCheckBoxShowCheck, isToDialog);

		if (!isToDialog) {
			if (ini == null) {
				// INIへの書き出し
				init.saveFile();

			} else {
				// INIへの書き出し
				init.saveFile(ini.getAbsolutePath(), appMediator.getLandReport());

			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * Resets the result flag so that a leftover true from an earlier OK is not read after a later
	 * close by the window button.
	 */
	void initialize() {
		// デフォルトOKはfalse
		isOK = false;
	}

	/**
	 * 設定値のチェック
	 * @return true 設定値は有効 false 設定が無効
	 */
	private boolean checkValid() {

		/*
		 * フォルダ
		 */
		// オリジナルデータの場所は必須
		if (!SwingUtil.checkString(getTitle(),"オリジナルデータ", jTextFieldFolderOriginalTxt)) {
			// The checks run in order and the first failure returns false. The folder, region
			// shapefile, mesh size, point count and CSV path are checked. The water shapefile is
			// not checked, so it may be empty.
			return false;
		}
		
		// SHPファイルのポリゴン
		if (!SwingUtil.checkString(getTitle(), "作業範囲", jTextFieldShpRegion)) {
			return false;
		}

		// メッシュサイズ
		if (!SwingUtil.checkPositiveDouble(getTitle(), "メッシュサイズ", jTextFieldMeshSize)) {
			// The mesh size must parse as a positive double, so a value such as 0 or -5.0 fails
			// before getMeshSize is ever used.
			return false;
		}

		// メッシュの点数
		if (!SwingUtil.checkPositiveInt(getTitle(), jLabelPrePointCount, jTextFieldPointCount, false)) {
			return false;
		}

		// ファイル
		if (!SwingUtil.checkString(getTitle(), "欠測率表のCSV", jTextFieldSaveCsv)) {
			return false;
		}
		// OK
		return true;
	}

	boolean isOK() {
		return isOK;
	}
	
	/**
	 * オリジナルデータのフォルダを取得します。
	 * @return オリジナルデータのフォルダ
	 */
	String getFolderTxt() {
		return jTextFieldFolderOriginalTxt.getText();
	}

	/**
	 * 地図情報レベルを取得します。
	 * @return 地図情報レベル
	 */
	int getMapLevel() {
		// Both 2500 buttons return 2500; isMapLevel02500Four tells the split variant apart. If no
		// button is selected, the fallback logs the case and still returns 2500.
		if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		}
		
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		}
		
		if (jRadioButtonMapLevel02500Four.isSelected()) {
			return 2500;
		}
		
		if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		
		ErrorLog.println("DEMCalcLackDialog::getMapLevel unknown");
		return 2500;
	}
	
	/**
	 * 2500を4分割かどうかを取得します。
	 * @return 2500を4分割の時true それ以外false
	 */
	boolean isMapLevel02500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}
	
	/**
	 * 作業範囲SHPのパスを取得します。
	 * @return 作業範囲SHPのパス
	 */
	String getShpRegion() {
		return jTextFieldShpRegion.getText();
	}
	
	/**
	 * 水部SHPのパスを取得します。
	 * @return 水部SHPのパス
	 */
	String getShpWater() {
		return jTextFieldShpWater.getText();
	}

	/**
	 * メッシュサイズを取得します。
	 * @return メッシュサイズ
	 */
	double getMeshSize() {
		// Parsing relies on checkValid having accepted the text, so read this only when isOK is
		// true.
		return StringUtil.parseDouble(jTextFieldMeshSize.getText());
	}
	
	/**
	 * 地図のメッシュの格子内の点数を取得します。
	 * @return 地図のメッシュの格子内の点数
	 */
	 int getPointCount() {
		// Same rule as getMeshSize: only reliable after checkValid passed, which is when isOK
		// becomes true.
		return StringUtil.parseInt(jTextFieldPointCount.getText());
	}
	 
	 /**
	  * ポリゴン内に中心があるかどうかを取得します。
	  * @return ポリゴン内に中心があるかどうか
	  */
	 boolean isMethodWaterPoint() {
		 return jRedioButtonMethodWaterPoint.isSelected();
	 }
	 
	 /**
	  * 正方形がポリゴンと重なることを取得します。
	  * @return 正方形がポリゴンと重なることかどうか
	  */
	 boolean isMethodWaterSquare() {
		 return jRedioButtonMethodWaterSquare.isSelected();
	 }

	/**
	 * 欠測率のCSVのパスを取得します。
	 * @return 欠測率のCSV
	 */
	 String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * OK点とNG点を表示するかを取得します。
	 * @return true 表示する false それ以外
	 */
	boolean isShowCheck() {
		return jCheckBoxShowCheck.isSelected();
	}
	
	/**
	 * ダイアログを中心に配置します。
	 * @param f 配置の基準になるフレーム
	 */
	void setLocationToCenter(JFrame f) {

		// サイズの取得
		Dimension dialogSize = this.getSize();
		// Reads the current dialog size, so the dialog should already be sized (for example
		// packed) before this is called.
		Dimension frameSize = f.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();

		// Starts from the frame's top-left corner and shifts by half the size difference. Example:
		// frame at (100, 50) sized 800x600 and a 400x300 dialog give (100+200, 50+150) = (300,
		// 200).
		Point loc = f.getLocation(); // フレームの位置

		// ダイアログサイズとフレームのサイズから
		// ダイアログ位置を求める
		loc.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);

		// ダイアログが画面サイズ未満にする
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width
				- this.getSize().width));
		// Clamping keeps the dialog on screen. On a 1024-wide screen a 400-wide dialog at x = 900
		// moves to min(900, 624) = 624. A negative x, or a dialog wider than the screen, ends at
		// 0.
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height
				- this.getSize().height));

		// 親フレームからの相対位置に配置
		setLocation(loc.x, loc.y);
	}

	/**
	 * OKボタンが押されたとき
	 */
	private void processOk() {

		// On invalid input the dialog stays open and isOK is left unchanged, so the user can
		// correct the fields.
		if (!checkValid()) {
			// 無効な場合は処理なし
			return;
		}

		// OKボタンが押された
		updateIni(false, null);
		// The widgets are saved to the default settings file before the flag is set, so the next
		// dialog with this title starts with the same values.
		isOK = true;
		// dispose releases the modal wait in the caller, which can then read isOK and the getters.
		dispose();

	}

	/**
	 * Cancelボタンが押されたとき
	 */
	private void processCancel() {
		// キャンセルボタンが押された
		isOK = false;
		// Nothing is saved on cancel, so edits made in this session are lost.
		dispose();
	}

	/**
	 * 保存ボタンが押されたとき
	 */
	private void processInitSave() {
		// A null result skips the save. Otherwise the widgets go to the chosen file, and the
		// default settings file is left untouched.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}

	}

	/**
	 * 開くボタンが押されたとき
	 */
	private void processInitOpen() {

		File file = DialogInit.getFileOpen(getTitle(), this);
		// Loads the chosen file into the widgets. The default settings file changes only on a
		// later OK.
		if (file != null) {
			updateIni(true, file);
		}
	}


}
