/*
 * Shows a modal dialog that gathers the options for turning KML input into KMZ output: the input
 * file or folder, whether paths name files or folders, the compression method, a per-item output
 * path, and a combined single-file output path. Each output is switched on or off by its own
 * checkbox. The constructor builds the layout in jbInit, then loads saved settings through
 * updateIni(true, ...), which also syncs which fields are enabled. OK validates the input, saves
 * the settings to the per-dialog ini, sets isOK and disposes. The caller runs initialize before
 * showing the dialog, then reads isOK and the getters after it closes.
 */
package ixdefen.main.kml;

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
 * メニュー処理「．．．(KMLファイル => KMZファイル)」の
 * 関連メニューを指定するダイアログ。
 */
class KMLToKmz0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	// ***コンストラクタの引数***
	// メニュー名。「バッチ処理(複数メニュー指定)」対応。
	private String menuName;
	// アクションクラス名。「バッチ処理(複数メニュー指定)」対応。
	private String classNameAction;
	// アプリ全体で共通使用するメディエータ。
	private AppMediator appMediator;

	// 処理するKMLファイル、フォルダ。
	private final JTextField jTextFieldOpenKml = new JTextField();
	// 出力するKMZファイル
	private final JTextField jTextFieldSaveKmz0 = new JTextField();

	// ･･･ボタン操作･･･
	// 「OK」「キャンセル」ボタンなどのパネル
	private final JPanel jPanelSouth = new JPanel();
	// 「OK」ボタン
	private final JButton jButtonOk = new JButton();
	// 「キャンセル」ボタン
	private final JButton jButtonCancel = new JButton();
	// 「KMLファイル入力｣「KMZファイル出力0｣「KMZファイル出力1｣
	// 「方法」その他諸々のパネル。
	private final JPanel jPanelCenter = new JPanel();
	/**
	 * Layout of the content pane: the button row sits SOUTH and the eight-row option grid sits
	 * CENTER.
	 */
	private final BorderLayout borderLayout1 = new BorderLayout();

	// １．　｢KMLファイル入力｣
	// [選択..]
	private final JButton jButtonOpenKml = new JButton();
	// ｢KMLファイル入力｣
	private final JPanel jPanelOpenKml = new JPanel();
	private final BorderLayout bl_jPanelOpenKml = new BorderLayout();

	// 設定フォルダの[保存]
	private final JButton jButtonInitSave = new JButton();
	// 設定フォルダの[開く]
	private final JButton jButtonInitOpen = new JButton();
	// [ヘルプ]
	private final JButton jButtonHelp = new JButton("ヘルプ");

	// ２．　スペース
	private final JLabel jLabelSpace0 = new JLabel("");

	// ３．　｢KMZファイル出力｣
	// [選択..]
	private final JButton jButtonSaveKmz0 = new JButton();
	// ｢ファイル指定あるいはフォルダ指定｣
	private final JPanel jPanelFileOrFolder = new JPanel();
	// ラジオ「ファイルを指定｣
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton(
			"ファイルを指定");
	// ラジオ「フォルダを指定｣
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton(
			"フォルダを指定");
	// ラジオ二つのグループ。片方のみ選択される
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	// ４．　スペース
	private final JLabel jLabelSpace2 = new JLabel("");

	// ５．　「KMZファイル出力｣
	// 実行
	private final JCheckBox jCheckBoxSaveKmz0 = new JCheckBox("");

	// ６．　「KMZファイル（出力ファイル）全てを１ファイルに｣
	private final JPanel jPanelSaveKmz1 = new JPanel();
	/**
	 * Path of the combined output; its select button always opens the chooser in file mode,
	 * whatever the file-or-folder radios say.
	 */
	private final JTextField jTextFieldSaveKmz1 = new JTextField();
	/**
	 * Starts unselected because jbInit never selects it; only a loaded ini value can turn it on at
	 * start.
	 */
	private final JCheckBox jCheckBoxSaveKmz1 = new JCheckBox("");
	// [選択..]
	private final JButton jButtonSaveKmz1 = new JButton();

	// ７． ｢方法｣
	private final JPanel jPanelMethod = new JPanel();
	// ラジオ「ZIPファイルとして圧縮する｣
	private final JRadioButton jRadioButtonMethodCodeToZip = new JRadioButton(
			"ZIPファイルとして圧縮する");
	// ラジオ「ライブラリを使う｣
	private final JRadioButton jRadioButtonMethodMarshal = new JRadioButton(
			"ライブラリを使う");

	// ８．　スペース
	private final JLabel jLabelSpace1 = new JLabel("");
	// ラジオ二つのグループ。片方のみ選択される
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();

	// **実行結果の保持**
	// 実行ボタンが選択されたか
	private boolean isOK;

	/**
	 * If initFile is null, settings come from the per-dialog ini; otherwise they come from that
	 * file. An exception in jbInit is only printed, so construction goes on and the settings are
	 * still loaded.
	 */
	KMLToKmz0Dialog(String menuName, String classNameAction, File initFile,
			AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// jbInit must run before updateIni so that its defaults (folder radio, ZIP method, first
		// output checkbox) are set first and then overwritten by any saved values, not the other
		// way round.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 設定フォルダから読み込む
		updateIni(true, initFile);
	}

	// ＧＵＩの作成・配置をまとめて行う。
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// 「×」で閉じるようにする
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// 開いてる間親を操作不可に。
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		// １．　｢KMLファイル入力｣（入力フィールド）
		// 左寄せ
		jTextFieldOpenKml.setHorizontalAlignment(JTextField.LEFT);
		// １．　｢KMLファイル入力｣[選択..]
		jButtonOpenKml.setText("選択...");
		// The file-or-folder radio is read at click time, so changing the radio changes how the
		// next selection behaves.
		jButtonOpenKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ｢ファイルを指定｣が選ばれた:true,
				// ｢フォルダを指定｣が選ばれた:false
				DialogOpen.selectOpenKml(jRadioButtonFileOrFolderFile
						.isSelected(), jTextFieldOpenKml, appMediator
						.getLandFrame());
			}
		});

		// Eight rows for the eight children added below. They appear top to bottom in the order of
		// the add calls, not in the order of the numbered field comments: file-or-folder, KML
		// input, space, method, space, KMZ output, space, combined output.
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
		// ｢ファイル指定あるいはフォルダ指定｣の項目
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
						0)));
		jPanelCenter.add(jPanelFileOrFolder);
		// With rows set to 0 the row count follows the child count: two radios give one row of two
		// columns. The method panel uses the same layout.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default; the ButtonGroup clears the file radio whenever this one is
		// selected.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		// １．　｢KMLファイル入力｣（項目パネル）
		jPanelOpenKml.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "KMLファイル（入力）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
						0)));
		jPanelOpenKml.setLayout(bl_jPanelOpenKml);
		// 入力フィールド
		jPanelOpenKml.add(jTextFieldOpenKml, BorderLayout.CENTER);
		// ボタン
		jPanelOpenKml.add(jButtonOpenKml, BorderLayout.EAST);
		// ｢KMLファイル入力｣の項目
		jPanelCenter.add(jPanelOpenKml);

		// ２．　スペース
		jPanelCenter.add(jLabelSpace0);

		// ７．　｢方法｣
		jPanelMethod.setBorder(new TitledBorder(null, "方法",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMethod);
		jPanelMethod.setLayout(new GridLayout(0, 2, 0, 0));
		// ラジオ二つのグループ。片方のみ選択される
		buttonGroupMethod.add(jRadioButtonMethodCodeToZip);
		// デフォルトで選択状態
		jRadioButtonMethodCodeToZip.setSelected(true);
		// zip パッケージのクラスを使ってzipファイル作成
		jPanelMethod.add(jRadioButtonMethodCodeToZip);
		// Both method radios share one group, so isMethodCodeToZip and isMethodMarshal never both
		// return true.
		buttonGroupMethod.add(jRadioButtonMethodMarshal);
		// パッケージのクラス・ライブラリを使う
		jPanelMethod.add(jRadioButtonMethodMarshal);

		// ８．　スペース
		jPanelCenter.add(jLabelSpace1);
		// ３．　｢KMZファイル出力｣（項目パネル）
		JPanel jPanelSaveKmz0 = new JPanel();
		jPanelSaveKmz0.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "KMZファイル（出力）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
						0)));
		jPanelCenter.add(jPanelSaveKmz0);
		jPanelSaveKmz0.setLayout(new BorderLayout());
		// 左寄せ
		jTextFieldSaveKmz0.setHorizontalAlignment(JTextField.LEFT);
		// 入力フィールド
		jPanelSaveKmz0.add(jTextFieldSaveKmz0, BorderLayout.CENTER);
		// ３．　｢KMZファイル出力｣[選択..]
		jButtonSaveKmz0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ｢ファイルを指定｣が選ばれた:true,
				// ｢フォルダを指定｣が選ばれた:false
				DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile
						.isSelected(), jTextFieldSaveKmz0, appMediator
						.getLandFrame());
			}
		});
		jButtonSaveKmz0.setText("選択...");
		jPanelSaveKmz0.add(jButtonSaveKmz0, BorderLayout.EAST);
		// ｢KMZファイル出力｣チェックボックス
		jCheckBoxSaveKmz0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// デフォルトで選択状態
		jCheckBoxSaveKmz0.setSelected(true);
		jPanelSaveKmz0.add(jCheckBoxSaveKmz0, BorderLayout.WEST);

		// 「OK」「キャンセル」ボタンなど
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// OK, Cancel, save settings, open settings and Help sit in one row below the grid.
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		// [ヘルプ]
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ヘルプ内の参照名は
				// このJavaファイル名と同じ名前
				DialogHelp.processHelp("KMLToKmz0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// ４．　スペース
		jPanelCenter.add(jLabelSpace2);

		// ６．　「KMZファイル（出力ファイル）全てを1ファイルに｣
		jPanelSaveKmz1.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "KMZファイル（出力ファイル）全てを1ファイルに",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
						0)));
		jPanelCenter.add(jPanelSaveKmz1);
		jPanelSaveKmz1.setLayout(new BorderLayout());
		// 左寄せ
		jTextFieldSaveKmz1.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveKmz1.add(jTextFieldSaveKmz1, BorderLayout.CENTER);
		// ６．　「KMZファイル出力｣チェックボックス
		jCheckBoxSaveKmz1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveKmz1.add(jCheckBoxSaveKmz1, BorderLayout.WEST);
		// Always passes true (file mode), because all outputs go into one named file.
		jButtonSaveKmz1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ｢ファイルを指定｣が選ばれた。
				DialogSave.selectSaveKml(true,
						jTextFieldSaveKmz1, appMediator.getLandFrame());
			}
		});
		jButtonSaveKmz1.setText("選択...");
		jPanelSaveKmz1.add(jButtonSaveKmz1, BorderLayout.EAST);
	}

	/**
	 * 自分の設定フォルダに初期値を保存できる。<br>
	 * initFileがnullなら ../***.iniファイル（ダイアログクラス単位）を読み込む。 :<br>
	 * initFileが nullでないなら、そのファイルから読み込む。（[設定を開く]の場合）
	 */
	void updateIni(boolean isRead, File initFile) {
		// Settings are keyed by menu name and action class name, so each menu entry has its own
		// ini.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (initFile == null) {
				// 設定フォルダから読み込む
				dialogInit.readFile();
			} else {
				// ファイル（設定＞設定を開く）から読み込む
				dialogInit.readFile(initFile.getAbsolutePath(), appMediator
						.getLandReport());
			}
		}
		// ｢ファイル指定あるいはフォルダ指定｣ラジオ二つの選択状態
		dialogInit.updateIni(jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder", isRead);
		// ｢KMLファイル入力｣
		dialogInit.updateIni(jTextFieldOpenKml, "jTextFieldOpenKml", isRead);
		// ｢７． 方法｣
		dialogInit.updateIni(jRadioButtonMethodCodeToZip,
				"jRadioButtonMethodCodeToZip", isRead);
		dialogInit.updateIni(jRadioButtonMethodMarshal,
				"jRadioButtonMethodMarshal", isRead);
		// ｢KMZファイル出力｣チェックボックス
		dialogInit.updateIni(jCheckBoxSaveKmz0, "jCheckBoxSaveKmz0", isRead);
		// ｢KMZファイル出力｣
		dialogInit
				.updateIni(jTextFieldSaveKmz0, "jTextFieldSaveKmz0", isRead);
		// ｢KMZファイル（出力ファイル）全てを1ファイルに｣チェックボックス
		dialogInit.updateIni(jCheckBoxSaveKmz1, "jCheckBoxSaveKmz1", isRead);
		// ｢KMZファイル（出力ファイル）全てを1ファイルに｣
		dialogInit
				.updateIni(jTextFieldSaveKmz1, "jTextFieldSaveKmz1", isRead);
		// Saving comes only after every component has been pushed into dialogInit above, so the
		// file holds the current state.
		if (!isRead) {
			// 設定フォルダに保存
			if (initFile == null) {
				// ダイアログクラス単位.ini
				dialogInit.saveFile();
			} else {
				// [設定を保存] （指定フォルダ）
				dialogInit.saveFile(initFile.getAbsolutePath(), appMediator
						.getLandReport());
			}
		} else {
			// Loaded checkbox states do not fire listeners, so the enabled state of fields and
			// buttons is refreshed here by hand.
			updateEnabled();
		}
	}

	/**
	 * An unchecked output disables its field and select button but keeps the text. The getters
	 * then return null for that output, and the text is still saved to the ini.
	 */
	private void updateEnabled() {
		// ３．　｢KMZファイル出力｣
		boolean isKmz0 = jCheckBoxSaveKmz0.isSelected();
		jTextFieldSaveKmz0.setEnabled(isKmz0);
		jButtonSaveKmz0.setEnabled(isKmz0);
		// ６．　「KMZファイル（出力ファイル）全てを1ファイルに｣
		boolean isKmz1 = jCheckBoxSaveKmz1.isSelected();
		jTextFieldSaveKmz1.setEnabled(isKmz1);
		jButtonSaveKmz1.setEnabled(isKmz1);
	}

	/**
	 * Call this before showing the dialog again: closing with the window's close box never touches
	 * isOK, so a stale true from an earlier OK would otherwise survive.
	 */
	void initialize() {
		// チェックボックスの選択に合わせて有効・無効を切り替える
		updateEnabled();
		// [ｷｬﾝｾﾙ][閉じる 同じ処理]するようにしておく
		isOK = false;
	}

	/**
	 * 「OK」ボタンが押されても有効な入力とは限らない。<br>
	 * オプションの入力に矛盾がないか確認する。
	 * 
	 * @return true：実行できる。false：矛盾あり。
	 */
	private boolean checkValid() {
		// 「KMLファイル入力」について、必須
		if (!SwingUtil.checkString(menuName, "KMZファイル入力フォルダ",
				jTextFieldOpenKml))
			return false;
		// Only the KML input field is required. Output paths are not checked, so a checked output
		// may return an empty string.
		return true;
	}

	//
	// 以下のメソッドは、すべて「OK｣が選ばれての作用。
	//
	/**
	 * 「OK」が選ばれたか。（「キャンセル」「閉じる」を選んだなら false）
	 * 
	 * @return true：「OK」が選ばれた。false：「キャンセル」「閉じる」を選んだ。
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * ｢ファイルを指定｣が選ばれたか、あるいは ｢フォルダを指定｣が選ばれたか。
	 * 
	 * @return true：ファイルを指定。 false：フォルダを指定。
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * ｢KMLファイル入力｣の値を求める
	 * 
	 * @return 値
	 */
	String getOpenKml() {
		return jTextFieldOpenKml.getText();
	}

	/**
	 * 圧縮方法のZIPパッケージ使用を選択したか
	 * 
	 * @return true：選択したなら。false：それ以外
	 */
	boolean isMethodCodeToZip() {
		return jRadioButtonMethodCodeToZip.isSelected();
	}

	/**
	 * 圧縮方法のライブラリ使用を選択したか。
	 * 
	 * @return true：選択したなら。false：それ以外
	 */
	boolean isMethodMarshal() {
		return jRadioButtonMethodMarshal.isSelected();
	}

	/**
	 * ｢KMZファイル出力｣の値を求める
	 * 
	 * @return 値（チェックボックスが未選択なら null）
	 */
	String getSaveKmz0() {
		// Returns null when the checkbox is off, and the field text (possibly empty) when it is
		// on. Callers must test for null before using the path.
		if (jCheckBoxSaveKmz0.isSelected())
			return jTextFieldSaveKmz0.getText();
		else
			return null;
	}

	/**
	 * ｢KMZファイル（出力ファイル）全てを1ファイルに｣フィールド値を求める。
	 * 
	 * @return 値（チェックボックスが未選択なら null）
	 */
	String getSaveKmz1() {
		// Same rule as getSaveKmz0, with its own checkbox and field.
		if (jCheckBoxSaveKmz1.isSelected())
			return jTextFieldSaveKmz1.getText();
		else
			return null;
	}

	/**
	 * ダイアログの位置を中心に
	 * 
	 * @param frame
	 *            親フレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// Example: parent at (100,50) sized 800x600 and dialog sized 400x300 gives an offset of
		// (200,150), so the dialog goes to (300,200). On a 1024x768 screen the clamp leaves x =
		// min(300, 624) = 300 and y = min(200, 468) = 200.
		Dimension childSize = this.getSize();
		Dimension parentSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point location = frame.getLocation();
		// 親の中心になるように(x, y)を計算
		location.translate((parentSize.width - childSize.width) / 2,
				(parentSize.height - childSize.height) / 2);
		// 子供画面全体が画面に表示されない場合の対処
		location.x = Math
				.max(0, Math.min(location.x, screenSize.width
						- this.getSize().width));
		// If the dialog is taller than the screen, the upper bound turns negative and max(0, ...)
		// pins it to the top edge. The x axis above works the same way.
		location.y = Math.max(0, Math.min(location.y, screenSize.height
				- this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	/**
	 * ボタン「OK」が押された。
	 */
	private void processButtonOk() {
		// 入力の確認
		if (!checkValid())
			return;
		// 自分の設定フォルダに保存。../｢. . .｣.ini
		updateIni(false, null);

		// ｢OK｣ボタンが押されたのに関して、ｲﾍﾞﾝﾄ処理では親から判断
		isOK = true;
		// Because the dialog is modal, disposing it returns control to the code that showed it,
		// which then reads isOK.
		dispose();
	}

	/**
	 * ボタン「キャンセル」が押された。
	 */
	private void processButtonCancel() {
		// 「キャンセル」「閉じる」は同じ処理。
		isOK = false;
		dispose();
	}

	/**
	 * ボタン「設定を保存」が押された。
	 */
	private void processButtonInitSave() {
		// A null result ends the method without saving.
		File saveFile = DialogInit.getFileSave(menuName, this);
		if (saveFile != null) {
			updateIni(false, saveFile);
		}
	}

	/**
	 * ボタン「設定を開く」が押された。
	 */
	private void processButtonInitOpen() {
		// Loading from the chosen file also reapplies the enabled states through updateIni. A null
		// result leaves the dialog as it was.
		File openFile = DialogInit.getFileOpen(menuName, this);
		if (openFile != null) {
			updateIni(true, openFile);
		}
	}
}
