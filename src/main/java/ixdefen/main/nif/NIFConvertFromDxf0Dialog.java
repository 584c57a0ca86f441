/*
 * Shows a modal dialog that collects the settings for converting DXF input into NIF2 output: file
 * or folder input mode, the DXF path, an optional CSV conversion definition, a scale, two zero-Z
 * flags and the output path. The constructor builds the components in jbInit and then loads saved
 * values through updateIni(true, ...), which also refreshes which components are enabled. A caller
 * is expected to call initialize before showing the dialog, then read isOK and the getters once
 * the modal call returns. OK validates the input, saves the settings to the default settings file,
 * sets isOK and disposes the dialog, while Cancel only clears isOK. The save and open buttons send
 * a file the user picks through the same updateIni path, which stores each control under a key
 * equal to its field name.
 */
package ixdefen.main.nif;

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
import ixdefen.util.StringUtil;

/**
 * DXFをNIF2に変換するための設定ダイアログ
  */
class NIFConvertFromDxf0Dialog extends JDialog {
	
	private static final long serialVersionUID = 1L;

	/** メニュー名称 */
	private String menuName;
	
	/** Actionを現すクラス名称 */
	private String classNameAction;
	
	/** OKが選択されたかを現すフラグ */
	private boolean isOK;
	
	/** DXFファイル(入力)名称フィールド */
	private final JTextField jTextFieldOpenDxf = new JTextField();
	
	/** NIFファイル(出力)名称フィールド */
	private final JTextField jTextFieldSaveNif = new JTextField();
	
	/** 中央パネル(GridLayout) */
	private final JPanel jPanelCenter = new JPanel();
	
	/** 南パネル */
	private final JPanel jPanelSouth = new JPanel();
	
	/** OKボタン */
	private final JButton jButtonOK = new JButton();
	
	/** キャンセルボタン */
	private final JButton jButtonCancel = new JButton();
	
	/** DXF(入力)パネル(BorderLayout) */
	private final JPanel jPanelOpenDxf = new JPanel();
	
	/** DXF(入力)選択ボタン */
	private final JButton jButtonOpenDxf = new JButton();
	
	/** レイアウト(BorderLayout) */
	private final BorderLayout bl_jPanelOpenDxf = new BorderLayout();
	
	/** レイアウト(BorderLayout) */
	private final BorderLayout bl_jPanelSaveNif = new BorderLayout();
	
	/** NIF(出力)選択ボタン */
	private final JButton jButtonSaveNif = new JButton();
	
	/** NIF(出力)パネル(BorderLayout) */
	private final JPanel jPanelSaveNif = new JPanel();
	
	/** ファイル(単一)ORフォルダ(複数)入力のボタングループ */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	
	/** 設定保存ボタン */
	private final JButton jButtonInitSave = new JButton();
	
	/** 設定開くボタン */
	private final JButton jButtonInitOpen = new JButton();
	
	/** ファイル(単一)ORフォルダ(複数)入力パネル(GridLayout) */
	private final JPanel jPanelFileOrFolder = new JPanel();
	
	/** ファイル(単一)ORフォルダ(複数)入力のファイルを指定ラジオボタン */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	
	/** ファイル(単一)ORフォルダ(複数)入力のフォルダを指定ラジオボタン */
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	
	/** ヘルプボタン */
	private final JButton jButtonHelp = new JButton();
	
	/** CSV選択(BorderLayout) */
	private final JPanel jPanelOpenCsv = new JPanel();
	
	/** CSV(変換定義)テキスト */
	private final JTextField jTextFieldOpenCsv = new JTextField();
	
	/** CSV(変換定義)ボタン */
	private final JButton jButtonOpenCsv = new JButton();
	
	/** CSV(変換定義)チェックボックス */
	private final JCheckBox jCheckBoxOpenCsv = new JCheckBox("");
	
	/** スペースラベル */
	private final JLabel jLabelSpace0 = new JLabel("");
	
	/** スペースラベル */
	private final JLabel jLabelSpace1 = new JLabel("");
	
	/** スペースラベル */
	private final JLabel jLabelSpace2 = new JLabel("");
	
	/** スケール設定パネル */
	private final JPanel jPanelScale = new JPanel();
	
	/** スケール設定フィールド */
	private final JTextField jTextFieldScale = new JTextField();
	
	/** ゼロラインパネル(GridLayout) */
	private final JPanel jPanelZeroLine = new JPanel();
	
	/** ゼロライン２次元化チェックボックス */
	private final JCheckBox jCheckBoxZeroLine = new JCheckBox();
	
	/** ゼロポイントパネル(GridLayout) */
	private final JPanel jPanelZeroPoint = new JPanel();
	
	/** ゼロポイント２次元化チェックボックス */
	private final JCheckBox jCheckBoxZeroPoint = new JCheckBox();
	
	/** アプリケーションメディエータ */
	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 * @param menuName
	 * @param classNameAction
	 * @param initFile
	 * @param appMediator アプリケーションメディエータ
	 */
	NIFConvertFromDxf0Dialog(String menuName, String classNameAction, File initFile, AppMediator appMediator) {
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// Any exception from jbInit is printed and swallowed, so construction still finishes and
		// updateIni still runs even if the layout was only partly built.
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Must run after jbInit because it writes into the components built there; the defaults
		// set in jbInit (file mode, scale 2500, all checkboxes on) are overwritten by any stored
		// values, and a null initFile reads the default settings file.
		updateIni(true, initFile);
	}

	/**
	 * 各種コンポーネントの設定
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		// jButtonOK
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		
		// jButtonCancel
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, setVisible blocks the caller until dispose, which is why the caller can
		// read isOK right after showing the dialog.
		setModal(true);
		
		// jButtonInitSave
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		
		// jButtonInitOpen
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		// jTextFieldOpenDxf
		jTextFieldOpenDxf.setHorizontalAlignment(JTextField.LEFT);
		
		// jPanelOpenDxf
		jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenDxf.setLayout(bl_jPanelOpenDxf);
		
		// jButtonOpenDxf
		jButtonOpenDxf.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The radio state is read at click time, so the chooser is told file mode or
				// folder mode as the user has it set when pressing the button, and its result
				// lands in the DXF text field.
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		
		// jPanelCenter
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
		
		// jPanelFileOrFolder
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// The center grid has ten rows, and exactly ten children are added in this order: mode,
		// DXF, spacer, CSV, spacer, scale, zero line, zero point, spacer, NIF, so each takes one
		// equal-height row.
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0,2,0,0));

		// jRadioButtonFileOrFolderFile
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// Both radio buttons call updateEnabled, which looks only at the CSV checkbox, so
		// switching mode changes no enabled state.
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// The ButtonGroup keeps exactly one of the two radios selected, and file mode is the
		// default until updateIni loads a stored choice.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);

		// jRadioButtonFileOrFolderFolder
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		// jButtonOpenDxf
		jButtonOpenDxf.setText("選択...");
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenDxf);
		
		// jLabelSpace0
		jPanelCenter.add(jLabelSpace0);
		
		// jPanelOpenCsv
		jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "変換設定のCSV（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenCsv);
		jPanelOpenCsv.setLayout(new BorderLayout());
		
		// jTextFieldOpenCsv
		jTextFieldOpenCsv.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		
		// jButtonOpenCsv
		jButtonOpenCsv.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Unlike the DXF and NIF choosers, this call always passes true and ignores the
				// file/folder radio.
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenCsv.setText("選択...");
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		
		// jCheckBoxOpenCsv
		jCheckBoxOpenCsv.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenCsv.add(jCheckBoxOpenCsv, BorderLayout.WEST);
		// Selected by default, but the CSV field and button are not enabled or disabled here; that
		// happens later in updateEnabled, called from updateIni and initialize.
		jCheckBoxOpenCsv.setSelected(true);
		
		// jLabelSpace1
		jPanelCenter.add(jLabelSpace1);
		
		// jPanelScale
		jPanelScale.setBorder(new TitledBorder(null, "スケール", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelScale);
		// With five columns and only the scale field added, GridLayout gives the field one row and
		// a fifth of the panel width.
		jPanelScale.setLayout(new GridLayout(0, 5, 0, 0));
		
		// jTextFieldScale
		jTextFieldScale.setText("2500");
		// The default scale text is 2500; getScale parses this text each time it is called.
		jTextFieldScale.setHorizontalAlignment(JTextField.RIGHT);
		jPanelScale.add(jTextFieldScale);
		
		// jPanelZeroLine
		jPanelZeroLine.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelZeroLine);
		jPanelZeroLine.setLayout(new GridLayout(1, 0, 0, 0));
		
		// jCheckBoxZeroLine
		jCheckBoxZeroLine.setText("Z値が0.0のラインは２次元の線分に変換する");
		jCheckBoxZeroLine.setSelected(true);
		jPanelZeroLine.add(jCheckBoxZeroLine);
		
		// jPanelZeroPoint
		jPanelZeroPoint.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelZeroPoint);
		jPanelZeroPoint.setLayout(new GridLayout(1, 0, 0, 0));
		
		// jCheckBoxZeroPoint
		jCheckBoxZeroPoint.setText("Z値が0.0のポイントエンティティは２次元のシンボルに変換する");
		jCheckBoxZeroPoint.setSelected(true);
		jPanelZeroPoint.add(jCheckBoxZeroPoint);
		
		// jLabelSpace2
		jPanelCenter.add(jLabelSpace2);
		
		// jTextFieldSaveNif
		jTextFieldSaveNif.setHorizontalAlignment(JTextField.LEFT);
		
		// jButtonSaveNif
		jButtonSaveNif.setText("選択...");
		jButtonSaveNif.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The output chooser gets the same file-mode flag as the DXF chooser, so the input
				// and output selections follow one mode.
				DialogSave.selectSaveNif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveNif, appMediator.getLandFrame());
			}
		});
		
		// jPanelSaveNif
		jPanelSaveNif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "NIF2(.dat)ファイル(出力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveNif.setLayout(bl_jPanelSaveNif);
		jPanelSaveNif.add(jTextFieldSaveNif, BorderLayout.CENTER);
		jPanelSaveNif.add(jButtonSaveNif, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveNif);
		
		// addToContentPane
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		// jButtonHelp
		jButtonHelp.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by this fixed string, so renaming the class does not change
				// which help is shown.
				DialogHelp.processHelp("NIFConvertFromDxf0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 設定ファイルINIを開く(true)あるいは設定ファイルINIを保存する(false)
	 * @param isInit 設定ファイルINIを開く場合はtrue、設定ファイルINIを保存する場合はfalse
	 * @param initFile 設定ファイルINI<br>
	 * nullの場合は、既定の設定ファイルを使用する
	 */
	void updateIni(boolean isInit, File initFile) {
		// A new DialogInit is built on each call from the menu name and action class name, so each
		// menu keeps its own stored settings.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if(isInit) {	// 設定を開く
			if(initFile == null) {	// 設定初期化保存先ファイル指定なし
				// Reading comes before the per-component calls so they have stored values to copy
				// into the components.
				dialogInit.readFile();
			} else {	// 設定初期化保存先ファイル指定あり
				dialogInit.readFile(initFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// With isInit true each call copies the stored value into the component, and with false it
		// copies the component into the store; the key strings match the field names, so renaming
		// a key breaks settings files saved under the old one.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile",isInit);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder",isInit);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isInit);
		dialogInit.updateIni(jCheckBoxOpenCsv, "jCheckBoxOpenCsv", isInit);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isInit);
		dialogInit.updateIni(jTextFieldScale, "jTextFieldScale", isInit);
		dialogInit.updateIni(jCheckBoxZeroLine, "jCheckBoxZeroLine", isInit);
		dialogInit.updateIni(jCheckBoxZeroPoint, "jCheckBoxZeroPoint", isInit);
		dialogInit.updateIni(jTextFieldSaveNif, "jTextFieldSaveNif", isInit);
		// Saving comes after every component has been copied into the store, so the file holds the
		// full current state.
		if(!isInit) {	// 設定を保存
			if(initFile == null) {	// 設定初期化保存先ファイル指定なし
				dialogInit.saveFile();
			} else {	// 設定初期化保存先ファイル指定あり
				dialogInit.saveFile(initFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {	// 設定を開く
			// After loading, the CSV field and button must follow the restored checkbox, which
			// setting the value alone does not do.
			updateEnabled();
		}
	}

	/**
	 * 各種コンポーネントを有効・無効にする
	 */
	private void updateEnabled() {
		// When the CSV checkbox is off, the path field and its button are disabled but keep their
		// text, and checkValid skips the CSV check.
		boolean selected = jCheckBoxOpenCsv.isSelected();
		jTextFieldOpenCsv.setEnabled(selected);
		jButtonOpenCsv.setEnabled(selected);
	}
	
	/**
	 * ダイアログの初期化<br>
	 * <br>
	 * コンポーネントの有効・無効を更新し、isOKフラグを初期化する。<br>
	 * 使用タイミングとしてはダイアログを表示するタイミングである。
	 * 
	 */
	void initialize() {
		// Resetting isOK here means that closing the window with its title-bar button, which does
		// not reach processButtonCancel, reads as cancel.
		updateEnabled();
		isOK = false;
	}
	
	/**
	 * キャンセルが選択されたかを返す
	 * @return キャンセルが選択された場合はfalse
	 */
	boolean isOK() {
		// True only after OK passed checkValid; false after Cancel, a window close, or initialize.
		return isOK;
	}
	
	/**
	 * ファイル(単一)を指定するかを現すフラグを返す<br>
	 * フォルダ(複数)を指定する場合はfalse
	 * @return ファイル(単一)を指定する場合はtrue
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
	/**
	 * DXF(入力)ファイル名を返す
	 * @return DXF(入力)ファイル名
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}
	
	/**
	 * CSV(変換定義)の選択フラグを返す
	 * @return CSV(変換定義)の選択時はtrue
	 */
	boolean isOpenCsv() {
		return jCheckBoxOpenCsv.isSelected();
	}
	
	/**
	 * CSV(変換定義)名を返す
	 * @return CSV(変換定義)名
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}
	
	/**
	 * スケール値を返す
	 * @return スケール値
	 */
	int getScale() {
		return StringUtil.parseInt(jTextFieldScale.getText());
	}
	
	/**
	 * Z値が0.0のラインを２次元の線分に変換するかを現すフラグを返す
	 * @return Z値が0.0のラインを２次元の線分に変換する場合はtrue
	 */
	boolean isZeroLine() {
		return jCheckBoxZeroLine.isSelected();
	}
	
	/**
	 * Z値が0.0のポイントエンティティを２次元のシンボルに変換するかを現すフラグを返す
	 * @return Z値が0.0のポイントエンティティを２次元のシンボルに変換する場合はtrue
	 */
	boolean isZeroPoint() {
		return jCheckBoxZeroPoint.isSelected();
	}
	
	/**
	 * NIF(出力)ファイル名を返す
	 * @return NIF(出力)ファイル名
	 */
	String getSaveNif() {
		return jTextFieldSaveNif.getText();
	}
	
	/**
	 * 実行可能な入力状態かチェックする
	 * @return 有効の場合はtrue、無効の場合はfalse
	 */
	private boolean checkValid() {
		// The checks run in order DXF, CSV (only when its checkbox is on), then NIF, and the first
		// field checkString rejects stops the check with false.
		if (!SwingUtil.checkString(menuName, "DXFファイル(入力)", jTextFieldOpenDxf)) { return false; }
		if(jCheckBoxOpenCsv.isSelected()) {
			if (!SwingUtil.checkString(menuName, "入力CSV", jTextFieldOpenCsv)) { return false; }
		}
		if (!SwingUtil.checkString(menuName, "NIF2(.dat)ファイル(出力)", jTextFieldSaveNif)) { return false; }
		return true;
	}
	
	/**
	 * ダイアログの表示位置をフレームの中央とする
	 * @param frame フレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// Uses the dialog's current size, so call it after the dialog is sized; at 0x0 the
		// dialog's top-left corner would sit at the frame's center.
		Dimension size = getSize();
		Dimension sizeFrame = frame.getSize();
		Dimension screen = getToolkit().getScreenSize();
		Point location = frame.getLocation();	// フレームのロケーション,原点は左上
		// Example: a frame at (100, 50) sized 800x600 and a dialog sized 400x300 shift by (200,
		// 150) to (300, 200).
		location.translate((sizeFrame.width - size.width) / 2, (sizeFrame.height - size.height) / 2);
		// Clamps so the dialog stays on screen: x is held between 0 and screen width minus dialog
		// width, and a dialog wider than the screen gets x = 0 because max is applied last.
		location.x = Math.max(0, Math.min(location.x, screen.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y, screen.height - getSize().height));
		setLocation(location.x, location.y);
	}

	/**
	 * 「OK」が選択された場合のイベント処理<br>
	 * <br>
	 * ・入力チェック<br>
	 * ・設定を保存<br>
	 * ・isOKをtrueに設定<br>
	 * ・ダイアログを破棄する
	 */
	private void processButtonOK() {
		// An invalid input returns early and leaves the dialog open so the user can correct it.
		if (!checkValid()) { return; }
		// Every successful OK writes the current values to the default settings file, which the
		// constructor reads back next time when no file is given.
		updateIni(false, null);
		// Set before dispose so that, once the modal call returns, the caller already sees true.
		isOK = true;
		dispose();
	}
	
	/**
	 * 「キャンセル」が選択された場合のイベント処理<br>
	 * <br>
	 * ・isOKをfalseに設定<br>
	 * ・ダイアログを破棄する
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so edits made in this session are not written to the default
		// settings file.
		isOK = false;
		dispose();
	}
	
	/**
	 * 「設定を保存」が選択された場合のイベント処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the user backed out of the chooser, and nothing is written.
		if(file != null) {	// 保存が選択された場合
			updateIni(false, file);
		}
	}
	
	/**
	 * 「設定を開く」が選択された場合のイベント処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if(file != null) {	// 開くが選択された場合
			// Loading from a chosen file updates the components and their enabled state, and the
			// default settings file is only rewritten if the user later presses OK.
			updateIni(true, file);
		}
	}
}
