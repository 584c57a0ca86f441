/*
 * Gathers the choices for a LandXML point export: an input folder, a plane rectangular coordinate
 * system, one or more output formats and an output folder. The constructor builds the modal layout
 * in jbInit and then loads the last stored settings through updateIni, so the controls open with
 * their previous values. OK runs checkValid, writes the settings back to the default store, sets
 * isOK and disposes; Cancel only clears isOK. The caller reads the result through the getters once
 * the modal dialog returns. The 設定を保存 and 設定を開く buttons send the same settings to, or load them
 * from, a file the user picks.
 */
package ixdefen.main.xml;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * LandXML(CgPoint)からCSV の ダイアログ
 */
class LandXmlCgPointToCsv0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title, as the name given to every DialogInit for stored settings, and as the
	 * first argument of every SwingUtil.checkString call.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the file choosers, the report target when settings go to or
	 * come from a chosen file, and the warning dialog in checkValid.
	 */
	private AppMediator appMediator;

	/**
	 * Result of the last showing. Only processButtonOk sets it true, after validation passes and
	 * the settings are saved; Cancel and initialize clear it. Closing the window any other way
	 * leaves it as it was, so callers reset it with initialize before each showing.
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
	private final JTextField jTextFieldOpenXml = new JTextField(30);
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JPanel jPanelOpenXml = new JPanel();
	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber; getCoordSystemNumber turns the
	 * selected position into a 1-based number.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Any mix of the four format boxes may be chosen, but checkValid rejects the case where none
	 * is checked.
	 */
	private final JCheckBox jCheckBoxSaveFormatCsvXyz = new JCheckBox("CSV(X,Y,Z)");
	private final JCheckBox jCheckBoxSaveFormatShp = new JCheckBox("シェープファイル");
	private final JCheckBox jCheckBoxSaveFormatSim = new JCheckBox("SIMA");
	private final JCheckBox jCheckBoxSaveFormatKml = new JCheckBox("KML");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveEtc = new JTextField(30);
	private final JButton jButtonSaveEtc = new JButton("選択...");
	private final JPanel jPanelSaveEtc = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LandXmlCgPointToCsv0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the layout is only printed. Construction goes on, so stored
		// settings are still applied and the window still packs, possibly with components missing.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Stored values are applied only after jbInit has created the controls, because updateIni
		// writes straight into them; the null file selects DialogInit's no-argument read.
		updateIni(true, null);
		// Packing comes last so the window is sized after every component has been added.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until processButtonOk or
		// processButtonCancel disposes it, and the getters are read after that.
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
				// The help key is a fixed string equal to the class name; renaming the class does
				// not change which help entry opens.
				DialogHelp.processHelp("LandXmlCgPointToCsv0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The sections stack top to bottom in the order they are added below: input, output
		// format, output folder.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenXml.setLayout(new BorderLayout(0, 0));
		jPanelOpenXml.add(new JLabel("LandXMLの入力フォルダ "), BorderLayout.WEST);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jButtonOpenXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is fixed at false here, while the other dialogs pass the
				// state of their file-or-folder radio button in this position.
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});
		// This runs inside jbInit, so the combo already holds its items when the constructor's
		// updateIni applies the stored selection.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: the folder row above the coordinate-system row.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenXml);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "出力の形式", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jCheckBoxSaveFormatCsvXyz);
		jPanelSection1.add(jCheckBoxSaveFormatShp);
		jPanelSection1.add(jCheckBoxSaveFormatSim);
		jPanelSection1.add(jCheckBoxSaveFormatKml);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveEtc.setLayout(new BorderLayout(0, 0));
		jPanelSaveEtc.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelSaveEtc.add(jTextFieldSaveEtc, BorderLayout.CENTER);
		jPanelSaveEtc.add(jButtonSaveEtc, BorderLayout.EAST);
		jButtonSaveEtc.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// As with the input chooser, the first argument is fixed at false rather than
				// taken from a radio button.
				DialogSave.selectSaveAny(false, jTextFieldSaveEtc, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveEtc);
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
		// A new DialogInit is made on every call, so reading and writing each use their own
		// instance. On read, the file is loaded before the controls are updated from it; on write,
		// every control is recorded before the file is saved.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key repeats the field name, and the same call serves both directions. A new control
		// therefore needs only one line here to be both stored and restored.
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxSaveFormatCsvXyz, "jCheckBoxSaveFormatCsvXyz", isRead);
		dialogInit.updateIni(jCheckBoxSaveFormatShp, "jCheckBoxSaveFormatShp", isRead);
		dialogInit.updateIni(jCheckBoxSaveFormatSim, "jCheckBoxSaveFormatSim", isRead);
		dialogInit.updateIni(jCheckBoxSaveFormatKml, "jCheckBoxSaveFormatKml", isRead);
		dialogInit.updateIni(jTextFieldSaveEtc, "jTextFieldSaveEtc", isRead);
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
	 * LandXMLの入力フォルダ
	 * @return String
	 */
	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Position 0 maps to system 1 and position 1 to system 2; with no selection
		// getSelectedIndex gives -1, so this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * CSV(X,Y,Z) の場合true
	 * @return boolean
	 */
	boolean isSaveFormatCsvXyz() {
		return jCheckBoxSaveFormatCsvXyz.isSelected();
	}

	/**
	 * シェープファイル の場合true
	 * @return boolean
	 */
	boolean isSaveFormatShp() {
		return jCheckBoxSaveFormatShp.isSelected();
	}

	/**
	 * SIMA の場合true
	 * @return boolean
	 */
	boolean isSaveFormatSim() {
		return jCheckBoxSaveFormatSim.isSelected();
	}

	/**
	 * KML の場合true
	 * @return boolean
	 */
	boolean isSaveFormatKml() {
		return jCheckBoxSaveFormatKml.isSelected();
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getSaveEtc() {
		return jTextFieldSaveEtc.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure, so each OK press reports at most
		// one problem.
		if (!SwingUtil.checkString(menuName, "LandXMLの入力フォルダ", jTextFieldOpenXml)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveEtc)) {
			return false;
		}
		// Rejects only the case where all four boxes are unchecked; any single checked box passes.
		if (!jCheckBoxSaveFormatCsvXyz.isSelected() && !jCheckBoxSaveFormatShp.isSelected()
				&& !jCheckBoxSaveFormatSim.isSelected() && !jCheckBoxSaveFormatKml.isSelected()) {
			appMediator.showWarningDialog("出力の形式が指定されていません");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres on the parent. Example: parent at (100, 50) sized 800x600 and dialog 400x300
		// gives an offset of (200, 150), so the point becomes (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen. On a 1920-wide screen a 400-wide dialog keeps x between 0 and
		// 1520; if the dialog is wider than the screen, the upper bound goes negative and max pins
		// x to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and isOK is unchanged, so the user can correct the
		// fields and press OK again.
		if (!checkValid()) {
			return;
		}
		// Only a valid OK writes the default store, so Cancel leaves the stored values untouched.
		// The flag is set before dispose so it is ready when the modal call returns.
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
		// When getFileSave gives null, nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the control values in place; the default store changes only if OK is
		// pressed afterwards.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
