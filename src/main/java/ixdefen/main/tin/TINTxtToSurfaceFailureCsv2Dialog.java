/*
 * Builds a modal dialog that collects the inputs for a TIN text-to-CSV job. The inputs are a TIN
 * folder, a CSV path that may be a file or a folder, a plane coordinate system number, and three
 * optional output paths. The constructor lays out the components and then restores saved values
 * through DialogInit, keyed by the menu name. The caller shows the dialog and, after it closes,
 * checks isOK() and reads the getters. OK succeeds only once checkValid passes, and it writes the
 * current values back before disposing. Settings can also be saved to or loaded from a user-chosen
 * ini file while the dialog is open.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
 * TIN(.txt)から表層崩壊予測用のCSV参照 のダイアログ
 */
class TINTxtToSurfaceFailureCsv2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the argument to every DialogInit, and as the title passed to
	 * the validation checks and the settings-file pickers.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this true, and only after validation passes; Cancel sets it false,
	 * and closing the window from its title bar leaves it as it was.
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
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	/**
	 * Makes the two radio buttons mutually exclusive; jbInit selects Folder by default, and the
	 * CSV chooser reads this choice to decide between picking a file or a folder.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	/**
	 * Its items come from SwingUtil; getCoordSystemNumber turns the selected position into a
	 * number starting at 1.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JButton jButtonSaveCsv0 = new JButton("選択...");
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveShp0 = new JTextField();
	private final JButton jButtonSaveShp0 = new JButton("選択...");
	private final JPanel jPanelSaveShp0 = new JPanel();
	private final JTextField jTextFieldSaveKmz0 = new JTextField();
	private final JButton jButtonSaveKmz0 = new JButton("選択...");
	private final JPanel jPanelSaveKmz0 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtToSurfaceFailureCsv2Dialog(String menuName, AppMediator appMediator) {
		// The order matters: jbInit must create the components and set their defaults before
		// updateIni reads stored values into them, and pack runs last so the window size fits the
		// final content.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Any exception from building the layout is only printed, and construction still goes on
		// to updateIni and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until OK or Cancel
		// disposes it or the window is closed.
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
				DialogHelp.processHelp("TINTxtToSurfaceFailureCsv2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two rows, holding the input section and the output section.
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is always false here, so the File/Folder choice has no effect
				// on this picker; the chosen path is written into the text field.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("表層崩壊予測用のCSV "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state is read at click time, so switching File/Folder after a path has
				// been chosen leaves the text already in the field unchanged.
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows, in this order: TIN folder, File/Folder choice, CSV path, coordinate system.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveCsv0.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv0.add(new JLabel("標高を付けたCSV "), BorderLayout.WEST);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		jButtonSaveCsv0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp0.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp0.add(new JLabel("ポイントのシェープ "), BorderLayout.WEST);
		jPanelSaveShp0.add(jTextFieldSaveShp0, BorderLayout.CENTER);
		jPanelSaveShp0.add(jButtonSaveShp0, BorderLayout.EAST);
		jButtonSaveShp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmz0.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmz0.add(new JLabel("ポイントのKMZ "), BorderLayout.WEST);
		jPanelSaveKmz0.add(jTextFieldSaveKmz0, BorderLayout.CENTER);
		jPanelSaveKmz0.add(jButtonSaveKmz0, BorderLayout.EAST);
		jButtonSaveKmz0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKmz0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力フォルダ(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// checkValid never looks at these three output paths, so any of them may be left blank.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelSaveCsv0);
		jPanelSection1.add(jPanelSaveShp0);
		jPanelSection1.add(jPanelSaveKmz0);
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
		// A fresh DialogInit is made on every call. When reading, the stored values are loaded
		// first and then copied into the components; when writing, the components are copied in
		// first and saved afterwards. The load and the save must therefore stay on either side of
		// the field list.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the field's name as a string, so renaming a key stops the value stored under
		// the old key from being found. Each of the two radio buttons has its own key.
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		// The combo box uses the four-argument overload, with null as its third argument.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
		dialogInit.updateIni(jTextFieldSaveShp0, "jTextFieldSaveShp0", isRead);
		dialogInit.updateIni(jTextFieldSaveKmz0, "jTextFieldSaveKmz0", isRead);
		// A null file means the default store; otherwise the chosen file is used by its absolute
		// path, together with the land report.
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
		// Call this before each showing: dispose does not reset the flag, and a window closed from
		// its title bar keeps the previous result.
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
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 表層崩壊予測用のCSV
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// For example, index 0 gives 1 and index 2 gives 3; if nothing is selected,
		// getSelectedIndex returns -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 標高を付けたCSV
	 * @return String
	 */
	String getSaveCsv0() {
		return jTextFieldSaveCsv0.getText();
	}

	/**
	 * ポイントのシェープ
	 * @return String
	 */
	String getSaveShp0() {
		return jTextFieldSaveShp0.getText();
	}

	/**
	 * ポイントのKMZ
	 * @return String
	 */
	String getSaveKmz0() {
		return jTextFieldSaveKmz0.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the TIN path and the CSV path are required. The first failed check returns at once,
		// so at most one warning is shown.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "表層崩壊予測用のCSV", jTextFieldOpenCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// This relies on the size set by pack in the constructor.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (100, 100) sized 800x600 and a dialog sized 400x300 move the point
		// by (200, 150) to (300, 250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the point so the dialog's far edge stays on screen and its near edge is never
		// negative. On a 1920-wide screen, a 400-wide dialog keeps x between 0 and 1520; a dialog
		// wider than the screen gets 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and isOK is not changed.
		if (!checkValid()) {
			return;
		}
		// Settings are saved before the flag is set and the window disposed, so the values handed
		// to the caller are also the ones stored for the next time.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel neither validates nor writes to the default store, so edits made during this
		// showing are not kept there.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// If no file is returned, nothing is written. Saving here never closes the dialog or
		// changes isOK.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the field values from the chosen file and leaves the dialog open; if no
		// file is returned, nothing changes.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
