package ixdefen.main.gc6;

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
 * TIN(.txt)からGC6作成 の ダイアログ
 */
class GC6ConvertFromTinTxt0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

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
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final ButtonGroup buttonGroupSource = new ButtonGroup();
	private final JPanel jPanelSource = new JPanel();
	private final JRadioButton jRadioButtonSourceTerrestrialLaserScanner = new JRadioButton("地上レーザスキャナ");
	private final JRadioButton jRadioButtonSourceMobilMappingSystem = new JRadioButton("モービルマッピングシステム");
	private final JRadioButton jRadioButtonSoourceDrone = new JRadioButton("ドローン(写真)");
	private final JRadioButton jRadioButtonSoourceMisc = new JRadioButton("その他");
	private final JRadioButton jRadioButtonSoourceOrtho = new JRadioButton("オルソ画像");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveGc6 = new JTextField();
	private final JButton jButtonSaveGc6 = new JButton("選択...");
	private final JPanel jPanelSaveGc6 = new JPanel();
	private final JTextField jTextFieldSaveTinTxt = new JTextField();
	private final JButton jButtonSaveTinTxt = new JButton("選択...");
	private final JPanel jPanelSaveTinTxt = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	GC6ConvertFromTinTxt0Dialog(String menuName, AppMediator appMediator) {
		// Sets the title and keeps menuName, which also names the settings section and heads the
		// warnings from the checks.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reads the saved settings after jbInit has set the defaults, so stored values replace
		// them. pack runs last so the sizes match the restored text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so a caller that shows the dialog waits until OK or Cancel calls dispose, then
		// reads isOK and the getters.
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
				DialogHelp.processHelp("GC6ConvertFromTinTxt0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row with any number of columns. The label is added last at index 0 so it comes
		// before the two radio buttons.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt)のファイルまたはフォルダ "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state is read at click time. If "ファイル" is selected the chooser picks a
				// file, otherwise a folder, and the result goes into jTextFieldOpenTxt.
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("オルソ画像(TIF) "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the TIN input, the TIF chooser is always given true, whatever the
				// file/folder radio shows.
				DialogOpen.selectOpenTif(true, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		// Two columns with rows added as needed. The label is inserted at index 0, so the six
		// cells form three rows: label and laser scanner, mobile mapping and drone, other and
		// ortho.
		jPanelSource.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSource.add(jRadioButtonSourceTerrestrialLaserScanner);
		jPanelSource.add(jRadioButtonSourceTerrestrialLaserScanner);
		jRadioButtonSourceTerrestrialLaserScanner.setSelected(true);
		buttonGroupSource.add(jRadioButtonSourceMobilMappingSystem);
		jPanelSource.add(jRadioButtonSourceMobilMappingSystem);
		buttonGroupSource.add(jRadioButtonSoourceDrone);
		jPanelSource.add(jRadioButtonSoourceDrone);
		buttonGroupSource.add(jRadioButtonSoourceMisc);
		jPanelSource.add(jRadioButtonSoourceMisc);
		buttonGroupSource.add(jRadioButtonSoourceOrtho);
		jPanelSource.add(jRadioButtonSoourceOrtho);
		jPanelSource.add(new JLabel("計測機器 "), 0);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Default selection when no setting is stored. getCoordSystemNumber adds one, so index 8
		// is reported as 9.
		jComboBoxCoordSystemNumber.setSelectedIndex(8);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows, one for each panel added below, in the order shown.
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelOpenTif);
		jPanelSection0.add(jPanelSource);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveGc6.setLayout(new BorderLayout(0, 0));
		jPanelSaveGc6.add(new JLabel("GC6(.gc6) "), BorderLayout.WEST);
		jPanelSaveGc6.add(jTextFieldSaveGc6, BorderLayout.CENTER);
		jPanelSaveGc6.add(jButtonSaveGc6, BorderLayout.EAST);
		jButtonSaveGc6.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveGc6(true, jTextFieldSaveGc6, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinTxt.add(new JLabel("粗いTIN(.txt)(空白は保存しない) "), BorderLayout.WEST);
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);
		jPanelSaveTinTxt.add(jButtonSaveTinTxt, BorderLayout.EAST);
		jButtonSaveTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldSaveTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows, for the GC6 output and the coarse TIN output.
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSaveGc6);
		jPanelSection1.add(jPanelSaveTinTxt);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Each call makes a fresh DialogInit keyed by menuName, so each dialog title keeps its own
		// settings. With file null the default settings file is used, otherwise the chosen file,
		// with errors going to the land report.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the file is loaded before the per-component calls so they have values to
		// copy into the components.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each component is paired with a fixed key, and isRead chooses the direction. A renamed
		// key no longer matches values saved under the old one.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jRadioButtonSourceTerrestrialLaserScanner, "jRadioButtonSourceTerrestrialLaserScanner", isRead);
		dialogInit.updateIni(jRadioButtonSourceMobilMappingSystem, "jRadioButtonSourceMobilMappingSystem", isRead);
		dialogInit.updateIni(jRadioButtonSoourceDrone, "jRadioButtonSoourceDrone", isRead);
		dialogInit.updateIni(jRadioButtonSoourceMisc, "jRadioButtonSoourceMisc", isRead);
		dialogInit.updateIni(jRadioButtonSoourceOrtho, "jRadioButtonSoourceOrtho", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveGc6, "jTextFieldSaveGc6", isRead);
		dialogInit.updateIni(jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", isRead);
		// When writing, the file is saved only after every component has put its value in, so the
		// file holds the full current state.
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
		// Clears a result left from an earlier showing, so a dialog closed without OK or Cancel
		// does not report OK.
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
		// Also passed to DialogOpen.selectOpenTxt, so this result matches the kind of path the
		// chooser gave.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * TIN(.txt)のファイルまたはフォルダ
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * オルソ画像(TIF)
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 地上レーザスキャナ の場合true
	 * @return boolean
	 */
	boolean isSourceTerrestrialLaserScanner() {
		return jRadioButtonSourceTerrestrialLaserScanner.isSelected();
	}

	/**
	 * モービルマッピングシステム の場合true
	 * @return boolean
	 */
	boolean isSourceMobilMappingSystem() {
		return jRadioButtonSourceMobilMappingSystem.isSelected();
	}

	/**
	 * ドローン(写真) の場合true
	 * @return boolean
	 */
	boolean isSoourceDrone() {
		return jRadioButtonSoourceDrone.isSelected();
	}

	/**
	 * その他 の場合true
	 * @return boolean
	 */
	boolean isSoourceMisc() {
		return jRadioButtonSoourceMisc.isSelected();
	}

	/**
	 * オルソ画像 の場合true
	 * @return boolean
	 */
	boolean isSoourceOrtho() {
		return jRadioButtonSoourceOrtho.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The combo index starts at 0 and the number starts at 1, so index 0 gives 1 and the
		// default index 8 gives 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * GC6(.gc6)
	 * @return String
	 */
	String getSaveGc6() {
		return jTextFieldSaveGc6.getText();
	}

	/**
	 * 粗いTIN(.txt)(空白は保存しない)
	 * @return String
	 */
	String getSaveTinTxt() {
		return jTextFieldSaveTinTxt.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the TIN source and the GC6 output are required. The TIF path and the coarse TIN
		// output may be left empty, and an empty coarse TIN field means that file is not written.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)のファイルまたはフォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "GC6(.gc6)", jTextFieldSaveGc6)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog on the parent and then clamps it to the screen. With the parent at
		// (100,100) and 800x600, and the dialog 400x300, the point moves by (200,150) to
		// (300,250). On a 1920x1080 screen it stays there because 300 ≤ 1520 and 250 ≤ 780.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Left and top are clamped to zero last, so a dialog larger than the screen sticks to the
		// top-left corner. A parent at x=-500 gives -300, which becomes 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open, and nothing is saved or flagged.
		if (!checkValid()) {
			return;
		}
		// Settings are saved only after the checks pass, so a rejected entry is never stored as
		// the next default. isOK is set before dispose so it is ready when the modal wait ends.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Closes without saving, so the settings on disk keep their last OK'd or saved values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means no file was chosen. Passing null on would write to the default
		// settings file instead, so nothing is done.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Same null guard as saving. Otherwise the components take the values from the chosen
		// file, replacing what was entered.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
