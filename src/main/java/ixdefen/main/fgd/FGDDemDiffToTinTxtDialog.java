/*
 * Collects the settings for checking TIN (.txt) elevations against the digital elevation model XML
 * ZIP files: the TIN file or folder, the DEM folder, the mesh size, the plane rectangular
 * coordinate system and an optional DXF path for the elevation differences. The constructor builds
 * the layout in jbInit and then loads the last stored values through updateIni, so the previous
 * inputs reappear. The dialog is modal. A caller resets isOK with initialize, shows the dialog,
 * and after it closes reads isOK and the getters. OK validates the two required paths, stores
 * every field to the default settings, sets isOK and disposes; Cancel only clears isOK and
 * disposes.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
 * TIN(.txt)の標高チェック の ダイアログ
 */
class FGDDemDiffToTinTxtDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the warning title in checkValid, and passed to DialogInit and
	 * to the settings file choosers.
	 */
	private String menuName;
	/**
	 * Supplies the land frame that parents the file and folder choosers, and the land report
	 * passed when a chosen settings file is read or saved.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag the caller reads after the modal dialog closes; only processButtonOk sets it to
	 * true, and only after validation passes.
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
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldOpenTinTxt = new JTextField(30);
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenXmlZip = new JTextField(30);
	private final JButton jButtonOpenXmlZip = new JButton("選択...");
	private final JPanel jPanelOpenXmlZip = new JPanel();
	private final ButtonGroup buttonGroupMeshType = new ButtonGroup();
	private final JPanel jPanelMeshType = new JPanel();
	private final JRadioButton jRadioButtonMeshType001 = new JRadioButton("1mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshType005 = new JRadioButton("5mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshType010 = new JRadioButton("10mメッシュ(標高)");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDDemDiffToTinTxtDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A layout failure is only printed, so construction continues and the dialog may be shown
		// with some components missing.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that the components, including the combo box items added by
		// SwingUtil, exist when stored values are applied; pack comes last so the size fits the
		// loaded contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until processButtonOk or
		// processButtonCancel disposes it, so isOK can be read right afterwards.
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
				DialogHelp.processHelp("FGDDemDiffToTinTxtDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File is only the default; a stored selection that updateIni loads in the constructor
		// replaces it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt.add(new JLabel("TIN(.txt)ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jButtonOpenTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current radio choice is passed on, so the chooser picks either a single file
				// or a folder to match it.
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows, one for the file/folder choice and one for the path; the row count must change
		// if rows are added.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTinTxt);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenXmlZip.setLayout(new BorderLayout(0, 0));
		jPanelOpenXmlZip.add(new JLabel("基盤地図情報の数値標高モデル(XML ZIP)のフォルダ "), BorderLayout.WEST);
		jPanelOpenXmlZip.add(jTextFieldOpenXmlZip, BorderLayout.CENTER);
		jPanelOpenXmlZip.add(jButtonOpenXmlZip, BorderLayout.EAST);
		jButtonOpenXmlZip.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenXmlZip, appMediator.getLandFrame());
			}
		});
		jPanelMeshType.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMeshType.add(new JLabel("メッシュ"));
		buttonGroupMeshType.add(jRadioButtonMeshType001);
		jPanelMeshType.add(jRadioButtonMeshType001);
		jRadioButtonMeshType001.setSelected(true);
		buttonGroupMeshType.add(jRadioButtonMeshType005);
		jPanelMeshType.add(jRadioButtonMeshType005);
		buttonGroupMeshType.add(jRadioButtonMeshType010);
		jPanelMeshType.add(jRadioButtonMeshType010);
		// getCoordSystemNumber turns the selected index into a system number, so the item order
		// filled in here decides which number each entry stands for.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "数値標高モデル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelOpenXmlZip);
		jPanelSection1.add(jPanelMeshType);
		jPanelSection1.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("標高差のDXF(フォルダ指定時はフォルダ) "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		// The border marks this section as optional, and checkValid does not test the DXF path.
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (省略可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDxf);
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
		// A new DialogInit is made on every call, so a read and a later write never share an
		// instance.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read, the values are loaded before the component calls below so those calls can copy
		// them into the components; with no file the no-argument readFile is used, otherwise the
		// chosen file's absolute path is read along with the land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key equals its field name, so renaming a key leaves values stored under the old key
		// unread. Both buttons of each radio group are stored, so whichever was selected can be
		// restored.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenXmlZip, "jTextFieldOpenXmlZip", isRead);
		dialogInit.updateIni(jRadioButtonMeshType001, "jRadioButtonMeshType001", isRead);
		dialogInit.updateIni(jRadioButtonMeshType005, "jRadioButtonMeshType005", isRead);
		dialogInit.updateIni(jRadioButtonMeshType010, "jRadioButtonMeshType010", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		// On write, the component calls above have already collected the values; only then is the
		// store saved, to the default file when file is null or to the chosen path otherwise.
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
		// Call this before showing the dialog again so that an earlier OK does not carry over; the
		// field values are left as they are.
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
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		// There is no getter for the folder button; with the group holding one selection, false
		// here means folder.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * TIN(.txt)ファイル(フォルダ)
	 * @return String
	 */
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * 基盤地図情報の数値標高モデル(XML ZIP)のフォルダ
	 * @return String
	 */
	String getOpenXmlZip() {
		return jTextFieldOpenXmlZip.getText();
	}

	/**
	 * 1mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshType001() {
		return jRadioButtonMeshType001.isSelected();
	}

	/**
	 * 5mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshType005() {
		// No getter exists for the 10 m button; when isMeshType001 and isMeshType005 both return
		// false, the 10 m mesh is the one selected.
		return jRadioButtonMeshType005.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Turns the zero-based index into a number starting at 1: index 0 gives 1 and index 8
		// gives 9. With nothing selected, getSelectedIndex returns -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 標高差のDXF(フォルダ指定時はフォルダ)
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, so each OK press shows at most one warning and the
		// dialog stays open.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)ファイル(フォルダ)", jTextFieldOpenTinTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "基盤地図情報の数値標高モデル(XML ZIP)のフォルダ", jTextFieldOpenXmlZip)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Works from the current size, so it must be called after pack, which the constructor
		// already does.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// getLocation returns a new Point, so moving it leaves the parent in place. For example, a
		// parent at (100, 50) of size 800x600 and a 400x300 dialog give (100 + 200, 50 + 150) =
		// (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on the screen: on a 1920-wide screen a 400-wide dialog gets x of at
		// most 1520; if the dialog is wider than the screen, the upper bound is negative and max
		// pins x to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with nothing stored and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Stores the accepted values to the default settings before closing, so the next dialog
		// built for this menu reloads them in its constructor.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel stores nothing, so the default settings keep their earlier values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing is written when no file is returned; saving to a chosen file leaves both isOK
		// and the dialog unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file replaces the current field values without validating them or
		// closing the dialog.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
