/*
 * Builds a modal Swing dialog that gathers the settings for splitting the triangles of a TIN text
 * file: the input path (a file or a folder), a minimum three-dimensional triangle area, an
 * optional range file with its plane rectangular coordinate system, how to judge whether a
 * triangle is inside the range, a 2-, 3- or 4-way split, and the output path. The constructor lays
 * out the components in jbInit, fills the coordinate-system combo box, then restores every
 * component through updateIni. updateIni is the one route between the components and a DialogInit
 * settings store: the same key strings are used to read into and to write from the components.
 * [OK] validates, writes the default settings file, sets isOK and disposes the dialog; the caller
 * then reads the chosen values through the package-private getters.
 */
package ixdefen.main.tin;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * Package-private dialog whose fields are the live state; the getters read the components
 * directly, so values reflect whatever is on screen when they are called.
 */
class TINTxtDivideInto0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	// メインフレームからのアクセス用
	private String menuName;
	/**
	 * Passed together with menuName to every DialogInit that updateIni creates, so both select
	 * where the settings are stored.
	 */
	private String classNameAction;
	// OKボタンで閉じた場合はtrue
	private boolean isOK;
	// アプリ共通情報
	private AppMediator appMediator;
	// 編集部品
	private final JTextField jTextFieldOpenTinTxt = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelSaveTinTxt = new JPanel();
	private final JTextField jTextFieldSaveTinTxt = new JTextField();
	private final JButton jButtonSaveTinTxt = new JButton();
	private final JPanel jPanelDvidideInto = new JPanel();
	private final JRadioButton jRadioButtonDivideInto4 = new JRadioButton("４分割");
	private final JPanel jPanelHowToJudgeInside = new JPanel();
	private final JRadioButton jRadioButtonHowToJudegeInsideCenter = new JRadioButton("三角形の重心");
	private final ButtonGroup buttonGroupSaveExtension = new ButtonGroup();
	private final JRadioButton jRadioButtonDivideInto3 = new JRadioButton("３分割");
	private final ButtonGroup buttonGroupDivideInto = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelOpenFile = new JPanel();
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/**
	 * Left empty here and filled by SwingUtil.initializeComboBoxCoordSystemNumber in the
	 * constructor; getCoordSystemNumber turns its selected index into a system number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JRadioButton jRadioButtonDivideInto2 = new JRadioButton("２分割");
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("");
	private final JPanel jPanelAreaTarget = new JPanel();
	private final JTextField jTextFieldAreaTarget = new JTextField();
	private final JLabel jLabelAreaTarget = new JLabel("平方メートル以上");

	/**
	 * The order matters: jbInit must place the components before the combo box is filled, and both
	 * must finish before updateIni(true, ...) restores values into them; a null _iniFile means the
	 * default settings file.
	 */
	TINTxtDivideInto0Dialog(String _menuName, String _classNameAction, File _iniFile, AppMediator _appMediator) {
		super();
		jTextFieldAreaTarget.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldAreaTarget.setText("1.0");
		jTextFieldAreaTarget.setColumns(10);

		// 画面表題（主メニュー名 --- 処理詳細（副メニュー名））
		this.setTitle(_menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		// メインフレームからのアクセス用
		this.menuName = _menuName;
		this.classNameAction = _classNameAction;

		// アプリ共通情報
		this.appMediator = _appMediator;

		// An exception from jbInit is printed and swallowed, so the dialog is still built,
		// possibly with an incomplete layout.
		try {
			// コンポーネントの初期化
			jbInit();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// コンボボックスの初期化
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// 初回テキストフィールドの内容復元
		this.updateIni(true, _iniFile);
	}

	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks the caller until processOk or processCancel calls
		// dispose.
		this.setModal(true);

		// [OK]ボタンのイベント処理
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TINTxtDivideInto0Dialog.this.processOk();
			}
		});

		// [キャンセル]ボタンのイベント処理
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TINTxtDivideInto0Dialog.this.processCancel();
			}
		});
		
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TINTxtDivideInto0Dialog.this.processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TINTxtDivideInto0Dialog.this.processInitOpen();
			}
		});
		
		// 一番外側パネルのレイアウト
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));
		
		{
		// 「ファイルを指定 または フォルダを指定」枠
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// jPanelCenter's grid has 11 rows, one for each child added below, three of them blank
		// labels used as spacers; adding or removing a section needs that row count changed too.
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		
		// 「ファイルを指定」ボタン
		buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
		// Default only; a value restored by updateIni replaces it.
		this.jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
		
		// 「フォルダを指定」ボタン
		buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);
		}
		
		{
		// TINtxtファイルOpen
		JPanel panelOpenTin = new JPanel();
		panelOpenTin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panelOpenTin);
		panelOpenTin.setLayout(new BorderLayout());

		jTextFieldOpenTinTxt.setHorizontalAlignment(SwingConstants.LEFT);
		panelOpenTin.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);

		// 「TINファイル」選択ボタンのイベント処理
		JButton jButton = new JButton();
		// The chooser mode is taken from the file/folder radio button at click time, so switching
		// the radio button afterwards does not change a path already chosen.
		jButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// File or Folder
				DialogOpen.selectOpenAny(//
						TINTxtDivideInto0Dialog.this.jRadioButtonFileOrFolderFile.isSelected(), //
						jTextFieldOpenTinTxt, TINTxtDivideInto0Dialog.this.appMediator.getLandFrame());
			}
		});
		jButton.setText("選択...");
		panelOpenTin.add(jButton, BorderLayout.EAST);
		}

		// 対象の三角形の三次元面積（平方メートル）グループ
		jPanelAreaTarget.setBorder(new TitledBorder(null, "対象の三角形の三次元面積（平方メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelAreaTarget);
		// Four columns but only two children, so the field and its unit label fill the left half
		// of the row.
		jPanelAreaTarget.setLayout(new GridLayout(0, 4, 0, 0));
		jPanelAreaTarget.add(jTextFieldAreaTarget);
		jPanelAreaTarget.add(jLabelAreaTarget);
		jPanelCenter.add(jLabelSpace0);

		{
		// 範囲指定DXF、シェープファイル、kml・kmz
		jPanelOpenFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定DXF、シェープファイル、kml・kmz（指定がなければ空白）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenFile);
		jPanelOpenFile.setLayout(new BorderLayout());

		jTextFieldOpenFile.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);

		// 「範囲ファイル」選択ボタンのイベント処理
		jButtonOpenFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Unlike the input TIN picker, this one always passes true, so it selects a single
				// file whatever the file/folder radio button says.
				DialogOpen.selectOpenAny(true, jTextFieldOpenFile, TINTxtDivideInto0Dialog.this.appMediator.getLandFrame());
			}
		});
		jButtonOpenFile.setText("選択...");
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		
		// 範囲ファイル指定の有無
		jCheckBoxOpenFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// 有効化無効化
				updateEnabled();
			}
		});
		jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
		}
		
		{
		// 座標系決定
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));

		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		}

		{
		//範囲内の判定方法
		jPanelHowToJudgeInside.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲内の判定方法", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelHowToJudgeInside);
		jPanelHowToJudgeInside.setLayout(new GridLayout(0, 1, 0, 0));
		
		// 対象範囲判定・・・三角形の重心のみ
		buttonGroupSaveExtension.add(this.jRadioButtonHowToJudegeInsideCenter);
		this.jRadioButtonHowToJudegeInsideCenter.setSelected(true);
		jPanelHowToJudgeInside.add(this.jRadioButtonHowToJudegeInsideCenter);
		}

		jPanelCenter.add(jLabelSpace1);
		
		{
		// Tin分割方式・・・2,3,4分割
		jPanelDvidideInto.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TINの三角形の分割方法", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDvidideInto);
		jPanelDvidideInto.setLayout(new GridLayout(0, 3, 0, 0));
		
		// ２分割
		buttonGroupDivideInto.add(this.jRadioButtonDivideInto2);
		jPanelDvidideInto.add(this.jRadioButtonDivideInto2);
		

		// ３分割
		buttonGroupDivideInto.add(this.jRadioButtonDivideInto3);
		jPanelDvidideInto.add(this.jRadioButtonDivideInto3);
		
		// ４分割
		buttonGroupDivideInto.add(this.jRadioButtonDivideInto4);
		// Four-way division is the default until updateIni restores a saved choice.
		this.jRadioButtonDivideInto4.setSelected(true);
		jPanelDvidideInto.add(this.jRadioButtonDivideInto4);
		}

		jPanelCenter.add(jLabelSpace2);
		
		{
		// TINtxtファイルSave
		jPanelSaveTinTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTinTxt);
		jPanelSaveTinTxt.setLayout(new BorderLayout());

		jTextFieldSaveTinTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);

		// 「TINファイル」選択ボタンのイベント処理
		jButtonSaveTinTxt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Like the input picker, the save dialog follows the file/folder radio button, so
				// in folder mode an output folder is chosen.
				DialogSave.selectSaveAny(//
						TINTxtDivideInto0Dialog.this.jRadioButtonFileOrFolderFile.isSelected(), //
						jTextFieldSaveTinTxt, TINTxtDivideInto0Dialog.this.appMediator.getLandFrame());
			}
		});
		jButtonSaveTinTxt.setText("選択...");
		jPanelSaveTinTxt.add(jButtonSaveTinTxt, BorderLayout.EAST);
		}

		// OK・キャンセル・設定内容保存・設定内容読み込みボタン
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		this.getContentPane().add(jPanelCenter);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// [ヘルプ]ボタンのイベント処理
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The help topic is keyed by this literal class name, so renaming the class does
				// not change it.
				DialogHelp.processHelp("TINTxtDivideInto0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 設定ファイルからコンポーネントを復元、またはコンポーネントを設定ファイルに保存する
	 * 
	 * @param _read
	 *            trueは読み込み、falseは書き出し
	 * @param _file
	 *            指定ファイル（nullの場合はデフォルトファイル）
	 */
	void updateIni(boolean _read, File _file) {
		// メインメニュー名・サブメニュー名の処理詳細を追加
		DialogInit dialogInit = new DialogInit(this.menuName, this.classNameAction);
		// When reading, the file is loaded into dialogInit before any component is updated; when
		// writing, every component is first copied into dialogInit and only then saved at the end
		// of the method.
		if (_read) {
			// 読み込み
			if (_file == null) {
				// ファイル選択なしの場合はデフォルトファイル
				dialogInit.readFile();
			} else {
				// ファイル選択指定の場合はそのファイル
				dialogInit.readFile(_file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}

		// File or Folder
		dialogInit.updateIni(this.jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", _read);
		dialogInit.updateIni(this.jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", _read);

		// TINtxtファイル
		dialogInit.updateIni(this.jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", _read);

		// 範囲指定のDXF、シェープ、kml・kmz
		dialogInit.updateIni(this.jCheckBoxOpenFile, "jCheckBoxOpenFile", _read);
		dialogInit.updateIni(this.jTextFieldOpenFile, "jTextFieldOpenFile", _read);

		// 平面直角座標系
		dialogInit.updateIni(this.jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, _read);

		// 範囲内の判定方法
		dialogInit.updateIni(this.jRadioButtonHowToJudegeInsideCenter, "jRadioButtonHowToJudegeInsideCenter", _read);

		// 対象の三角形の三次元面積（平方メートル）
		dialogInit.updateIni(this.jTextFieldAreaTarget, "jTextFieldAreaTarget", _read);

		// TINの三角形の分割方法
		dialogInit.updateIni(this.jRadioButtonDivideInto2, "jRadioButtonDivideInto2", _read);
		dialogInit.updateIni(this.jRadioButtonDivideInto3, "jRadioButtonDivideInto3", _read);
		dialogInit.updateIni(this.jRadioButtonDivideInto4, "jRadioButtonDivideInto4", _read);

		// TINファイル
		dialogInit.updateIni(this.jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", _read);

		// Writing and reading are exclusive branches: a save never touches the enabled state, and
		// a read always ends by syncing it with the restored checkbox.
		if (!_read) {
			if (_file == null) {
				// デフォルトファイル
				dialogInit.saveFile();
			} else {
				// ファイル選択指定の場合はそのファイル
				dialogInit.saveFile(_file.getAbsolutePath(), this.appMediator.getLandReport());
			}

		} else {
			// 有効化無効化
			updateEnabled();
		}
	}

	/**
	 * [範囲指定]の入力パネルの有効化無効化を更新する
	 */
	private void updateEnabled() {
		// 「範囲指定」の入力フィールドを使う
		boolean enabled = jCheckBoxOpenFile.isSelected();
		// The coordinate-system combo box is tied to the range checkbox, because a coordinate
		// system only matters when a range file is used.
		jTextFieldOpenFile.setEnabled(enabled);
		jComboBoxCoordSystemNumber.setEnabled(enabled);
	}

	// 初回画面呼出時の初期化
	void initialize() {
		// ダイアログ復帰値初期化（キャンセル扱い）
		this.isOK = false;
	}

	// OKボタンが選択されたかどうか
	boolean isOK() {
		return this.isOK;
	}

	// ファイルを指定するかフォルダを指定するか
	boolean isFileOrFolderFile() {
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}

	// [入力・TIN(.txt)ファイル]（絶対パス）を返す
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	// [範囲指定DXF、シェープファイル、kml・kmz]
	String getOpenFile() {
		// Returns null when the range checkbox is off, even if the field still holds a path; when
		// it is on, the text is returned as is, which may be empty.
		if (!jCheckBoxOpenFile.isSelected()) {
			// 指定がない場合
			return null;
		} else {
			return jTextFieldOpenFile.getText();
		}
	}

	// 平面直角座標系番号
	int getCoordSystemNumber() {
		// Index 0 maps to system 1, index 1 to system 2, and so on; with nothing selected,
		// getSelectedIndex gives -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	// 対象の三角形の面積
	double getAreaTarget() {
		// Empty or non-numeric text yields 0.0 instead of an exception; for example "1.0" (the
		// initial text) gives 1.0, while "" or "abc" gives 0.0.
		String text = jTextFieldAreaTarget.getText();
		if (text == null || text.length() == 0) {
			// 未入力の場合
			return 0.0;
		}
		
		if (!StringUtil.isNumber(text)) {
			// 数字以外
			return 0.0;
		}
		
		return StringUtil.parseDouble(text);
	}

	// ２分割
	boolean isDivideInto2() {
		return this.jRadioButtonDivideInto2.isSelected();
	}

	// ３分割
	boolean isDivideInto3() {
		return this.jRadioButtonDivideInto3.isSelected();
	}

	// ４分割
	boolean isDivideInto4() {
		return this.jRadioButtonDivideInto4.isSelected();
	}

	// [保存・Tinのtxtファイル]
	String getSaveTinTxt() {
		return jTextFieldSaveTinTxt.getText();
	}

	/**
	 * 入力パラメータが正しいかチェックする
	 * 
	 * @return 正しければtrue
	 */
	private boolean checkValid() {
		// Only the input TIN path is checked here; the area, range file and output path are not
		// validated before the settings are saved.
		if (!SwingUtil.checkString(this.menuName, "TIN(.txt)ファイル(入力フォルダ)", jTextFieldOpenTinTxt)) {
			// [入力・TIN(.txt)ファイル]のチェック
			return false;
		}
		
		return true;
	}

	/**
	 * 本ダイアログを指定フレームの中央に移動する
	 * 
	 * @param _parent
	 *            指定フレーム
	 */
	void setLocationToCenter(JFrame _parent) {
		// Centres the dialog on _parent and then keeps it on screen; for example, a frame at (100,
		// 50) sized 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300, 200), and the x
		// and y are then clamped to between 0 and the screen size minus the dialog size.
		Dimension dialogSize = this.getSize();
		Dimension landFrameSize = _parent.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point frameLocation = _parent.getLocation();
		frameLocation.translate((landFrameSize.width - dialogSize.width) / 2,
			(landFrameSize.height - dialogSize.height) / 2);
		frameLocation.x = Math.max(0, Math.min(frameLocation.x, screenSize.width - this.getSize().width));
		frameLocation.y = Math.max(0, Math.min(frameLocation.y, screenSize.height - this.getSize().height));
		this.setLocation(frameLocation.x, frameLocation.y);
	}

	/**
	 * [OK]ボタンの処理
	 */
	private void processOk() {

		// On failure the dialog stays open and isOK is left unchanged; only a valid input is
		// written to the default settings file before isOK becomes true and the dialog is
		// disposed.
		if (!this.checkValid()) {
			return;
		}

		// コンポーネントを設定ファイルに保存
		this.updateIni(false, null);

		// ダイアログ復帰値設定
		this.isOK = true;

		// ダイアログ終了
		dispose();
	}

	/**
	 * [キャンセル]ボタンの処理
	 */
	private void processCancel() {
		// ダイアログ復帰値設定
		this.isOK = false;

		// ダイアログ終了
		dispose();
	}

	// [設定保存]
	private void processInitSave() {
		// Writes the current values to a file the user picks, without validating them and without
		// closing the dialog; nothing is written when no file is returned.
		File file = DialogInit.getFileSave(this.menuName, this);
		if (file != null) {
			this.updateIni(false, file);
		}
	}

	// [設定読み込み]
	private void processInitOpen() {
		// Restores from a user-picked file; because updateIni reads through the same keys, it also
		// resyncs the enabled state of the range fields.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			this.updateIni(true, file);
		}
	}
}
