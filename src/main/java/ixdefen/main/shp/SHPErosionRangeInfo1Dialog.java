/*
 * Gathers the inputs for an erosion-depth step over erosion-range polygons in a modal dialog. It
 * asks for the polygon shapefile or folder, its output, the LOD files before and after erosion, a
 * field name for the depth, and a listing option. Construction builds the controls in jbInit, then
 * loads stored settings through updateIni and packs. The caller shows the dialog, which blocks
 * until OK or Cancel disposes it, and then reads isOK and the getters; initialize resets isOK
 * before reuse. OK validates four required fields, stores the values as new defaults, and only
 * then sets isOK. The settings buttons read or write a chosen file through the same control-to-key
 * mapping.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 浸食範囲ポリゴンの情報(浸食深) の ダイアログ
 */
class SHPErosionRangeInfo1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Always null in this class; it is passed unchanged to each DialogInit made in updateIni.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set true only by a validated OK and false by Cancel or initialize. Closing by the window
	 * frame leaves it as it was.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	/**
	 * Keeps exactly one of File or Folder selected, so isFileOrFolderFile needs to check only the
	 * File button.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenLod0 = new JTextField();
	private final JButton jButtonOpenLod0 = new JButton("選択...");
	private final JPanel jPanelOpenLod0 = new JPanel();
	private final JTextField jTextFieldOpenLod1 = new JTextField();
	private final JButton jButtonOpenLod1 = new JButton("選択...");
	private final JPanel jPanelOpenLod1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldFieldNameErosionArea = new JTextField();
	private final JPanel jPanelFieldNameErosionArea = new JPanel();
	private final JCheckBox jCheckBoxListupCheckInfo = new JCheckBox("サンプリングした点をリストアップする");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPErosionRangeInfo1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		// An exception from jbInit is printed and swallowed; settings are still loaded and the
		// dialog still packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit, because updateIni reads and writes the controls it creates. Stored
		// values replace the defaults from jbInit, including the field name and File mode.
		updateIni(true, null);
		// Packed after loading, so text fields with no column count are sized to the loaded text.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible blocks until OK or Cancel calls dispose.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The class name is passed as this dialog's help key.
				DialogHelp.processHelp("SHPErosionRangeInfo1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three equal-height rows for the polygon, LOD and output sections added below.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		// A single row with columns added as needed, giving the two radio buttons equal width side
		// by side.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// Default mode until a stored setting overrides it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("浸食範囲ポリゴンのシェープファイル（ファイルまたはフォルダ） "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the radio button when clicked, so the chooser mode follows the current
				// File/Folder choice.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("出力のシェープファイル（ファイルまたはフォルダ） "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output shares the input's File/Folder mode, which is why it sits in the same
				// section as the input.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "浸食範囲ポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: the mode buttons, the input path and the output path.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelSaveShp);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenLod0.setLayout(new BorderLayout(0, 0));
		jPanelOpenLod0.add(new JLabel("浸食前のLOD(.lod)ファイル "), BorderLayout.WEST);
		jPanelOpenLod0.add(jTextFieldOpenLod0, BorderLayout.CENTER);
		jPanelOpenLod0.add(jButtonOpenLod0, BorderLayout.EAST);
		jButtonOpenLod0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both LOD choosers use identical arguments and differ only in the field they
				// fill, so the before/after roles come only from which field is used.
				DialogOpen.selectOpenLod(true, 0, jTextFieldOpenLod0, appMediator.getLandFrame());
			}
		});
		jPanelOpenLod1.setLayout(new BorderLayout(0, 0));
		jPanelOpenLod1.add(new JLabel("浸食後のLOD(.lod)ファイル "), BorderLayout.WEST);
		jPanelOpenLod1.add(jTextFieldOpenLod1, BorderLayout.CENTER);
		jPanelOpenLod1.add(jButtonOpenLod1, BorderLayout.EAST);
		jButtonOpenLod1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLod(true, 0, jTextFieldOpenLod1, appMediator.getLandFrame());
			}
		});
		// The title states depth as before minus after. This dialog only collects the two paths,
		// so getOpenLod0 must stay the before file and getOpenLod1 the after file.
		jPanelSection1.setBorder(new TitledBorder(null, "LOD（浸食深 = 浸食前 - 浸食後）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelOpenLod0);
		jPanelSection1.add(jPanelOpenLod1);
		jPanelCenter.add(jPanelSection1);
		jPanelFieldNameErosionArea.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameErosionArea.add(new JLabel("浸食深のフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameErosionArea.add(jTextFieldFieldNameErosionArea, BorderLayout.CENTER);
		// Set before updateIni runs in the constructor, so a stored name replaces this default.
		jTextFieldFieldNameErosionArea.setText("浸食深");
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: the field-name row and the listing checkbox.
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelFieldNameErosionArea);
		jPanelSection2.add(jCheckBoxListupCheckInfo);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Built fresh on each call from menuName and classNameAction; no state carries over
		// between calls.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Loads the source first, so the updateIni calls below copy loaded values into the
		// controls. A null file loads the default settings, otherwise the chosen file.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The key strings link each control to its stored value and must stay unchanged for saved
		// settings to load back. Each radio button is kept under its own key.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldOpenLod0, "jTextFieldOpenLod0", isRead);
		dialogInit.updateIni(jTextFieldOpenLod1, "jTextFieldOpenLod1", isRead);
		dialogInit.updateIni(jTextFieldFieldNameErosionArea, "jTextFieldFieldNameErosionArea", isRead);
		dialogInit.updateIni(jCheckBoxListupCheckInfo, "jCheckBoxListupCheckInfo", isRead);
		// Saving comes last, after every control value has been copied into dialogInit above.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Needed before each showing, since isOK otherwise keeps the last OK result.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 浸食範囲ポリゴンのシェープファイル（ファイルまたはフォルダ）
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 出力のシェープファイル（ファイルまたはフォルダ）
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 浸食前のLOD(.lod)ファイル
	 * @return String
	 */
	String getOpenLod0() {
		return jTextFieldOpenLod0.getText();
	}

	/**
	 * 浸食後のLOD(.lod)ファイル
	 * @return String
	 */
	String getOpenLod1() {
		return jTextFieldOpenLod1.getText();
	}

	/**
	 * 浸食深のフィールド名
	 * @return String
	 */
	String getFieldNameErosionArea() {
		return jTextFieldFieldNameErosionArea.getText();
	}

	/**
	 * サンプリングした点をリストアップする の場合true
	 * @return boolean
	 */
	boolean isListupCheckInfo() {
		return jCheckBoxListupCheckInfo.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The four checks run in order, and the first failure returns at once, so the user sees
		// one warning per OK press.
		if (!SwingUtil.checkString(menuName, "浸食範囲ポリゴンのシェープファイル（ファイルまたはフォルダ）", jTextFieldOpenShp)) {
			return false;
		}
		// Both LOD files are required, because the depth needs a before and an after surface.
		if (!SwingUtil.checkString(menuName, "浸食前のLOD(.lod)ファイル", jTextFieldOpenLod0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "浸食後のLOD(.lod)ファイル", jTextFieldOpenLod1)) {
			return false;
		}
		// The field name must be non-empty; the default set in jbInit passes unless the user
		// clears it.
		if (!SwingUtil.checkString(menuName, "浸食深のフィールド名", jTextFieldFieldNameErosionArea)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the size set by pack in the constructor; before packing, the size would not reflect
		// the contents.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres on the parent. Example: a parent at (0, 0) sized 1000x700 and a dialog sized
		// 500x400 give (250, 150).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen, with the top-left corner winning when the dialog is larger
		// than the screen. Example: a 768-high screen, a 400-high dialog and y = 500 give min(500,
		// 368) = 368.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Checks before storing, so rejected input never becomes the saved defaults or sets isOK.
		if (!checkValid()) {
			return;
		}
		// Stores the accepted values to the default settings, so the next dialog starts from them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the user cancelled the chooser, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loads the chosen file into the controls only; the default settings change only when
			// OK is pressed.
			updateIni(true, file);
		}
	}
}
