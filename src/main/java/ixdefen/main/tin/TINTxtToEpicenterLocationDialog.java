/*
 * Modal dialog that gathers settings for epicenters over terrain. The inputs are a TIN text
 * folder, an epicenter CSV (header on the first line, then latitude, longitude, depth in km and
 * magnitude from the third column), a plane rectangular coordinate system, three sphere radii in
 * metres for magnitude levels 0 to 2, and optional OBJ and DXF output paths. The constructor lays
 * out the controls in jbInit, loads the last saved settings through updateIni and packs. OK checks
 * the CSV path and radii, saves all eight controls as settings, sets isOK and disposes; Cancel
 * only clears isOK. Callers read typed values through the getters after the dialog closes.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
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
import ixdefen.util.StringUtil;

/**
 * 震源位置 のダイアログ
 */
class TINTxtToEpicenterLocationDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag read after the dialog closes; only processButtonOk sets it true, and only after
	 * checkValid passes.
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
	private final JTextField jTextFieldOpenTinTxt = new JTextField();
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldRadius0 = new JTextField();
	private final JPanel jPanelRadius0 = new JPanel();
	private final JTextField jTextFieldRadius1 = new JTextField();
	private final JPanel jPanelRadius1 = new JPanel();
	private final JTextField jTextFieldRadius2 = new JTextField();
	private final JPanel jPanelRadius2 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTinObj = new JTextField();
	private final JButton jButtonSaveTinObj = new JButton("選択...");
	private final JPanel jPanelSaveTinObj = new JPanel();
	private final JTextField jTextFieldSaveTinDxf = new JTextField();
	private final JButton jButtonSaveTinDxf = new JButton("選択...");
	private final JPanel jPanelSaveTinDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtToEpicenterLocationDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// An exception from jbInit is only printed; construction still loads settings and
			// packs.
			exc.printStackTrace();
		}
		// Runs after jbInit, so the radius defaults set there are in place first and a stored read
		// can then replace them; pack follows so the window fits the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until a button handler disposes the dialog.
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
				DialogHelp.processHelp("TINTxtToEpicenterLocationDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows: inputs, sphere radii, outputs.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt.add(new JLabel("地形のTIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jButtonOpenTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("震源のCSVファイル(1行目は見出し、3列目から緯度,経度,深さkm,規模) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		// SwingUtil fills the combo box; getCoordSystemNumber depends on its item order, since it
		// turns the selected index into a number by adding one.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTinTxt);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelRadius0.setLayout(new BorderLayout(0, 0));
		jPanelRadius0.add(new JLabel("規模0 "), BorderLayout.WEST);
		jPanelRadius0.add(jTextFieldRadius0, BorderLayout.CENTER);
		// Default radius for magnitude level 0, in metres per the section title; levels 1 and 2
		// default to 200.0 and 400.0, doubling at each step.
		jTextFieldRadius0.setText("100.0");
		jPanelRadius1.setLayout(new BorderLayout(0, 0));
		jPanelRadius1.add(new JLabel("規模1 "), BorderLayout.WEST);
		jPanelRadius1.add(jTextFieldRadius1, BorderLayout.CENTER);
		jTextFieldRadius1.setText("200.0");
		jPanelRadius2.setLayout(new BorderLayout(0, 0));
		jPanelRadius2.add(new JLabel("規模2 "), BorderLayout.WEST);
		jPanelRadius2.add(jTextFieldRadius2, BorderLayout.CENTER);
		jTextFieldRadius2.setText("400.0");
		jPanelSection1.setBorder(new TitledBorder(null, "震源の球の半径(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelRadius0);
		jPanelSection1.add(jPanelRadius1);
		jPanelSection1.add(jPanelRadius2);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTinObj.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinObj.add(new JLabel("OBJファイル "), BorderLayout.WEST);
		jPanelSaveTinObj.add(jTextFieldSaveTinObj, BorderLayout.CENTER);
		jPanelSaveTinObj.add(jButtonSaveTinObj, BorderLayout.EAST);
		jButtonSaveTinObj.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveObj(true, jTextFieldSaveTinObj, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinDxf.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelSaveTinDxf.add(jTextFieldSaveTinDxf, BorderLayout.CENTER);
		jPanelSaveTinDxf.add(jButtonSaveTinDxf, BorderLayout.EAST);
		jButtonSaveTinDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveTinDxf, 0, appMediator.getLandFrame());
			}
		});
		// The title says a blank output is not written, which fits checkValid leaving both output
		// paths unchecked.
		jPanelSection2.setBorder(new TitledBorder(null, "出力(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTinObj);
		jPanelSection2.add(jPanelSaveTinDxf);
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
		// A new DialogInit is built from the menu name on every call; nothing is kept between
		// calls.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read, loading must come before the control updates so they copy loaded values. A null
		// file uses the settings file; otherwise the chosen file's absolute path is used with the
		// land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each string is the key for that control's value in both directions, so read and write
		// must use the same key or the saved value is lost.
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		// The combo box goes through a separate overload that takes an extra argument, passed as
		// null here, but it uses the same key scheme as the text fields.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldRadius0, "jTextFieldRadius0", isRead);
		dialogInit.updateIni(jTextFieldRadius1, "jTextFieldRadius1", isRead);
		dialogInit.updateIni(jTextFieldRadius2, "jTextFieldRadius2", isRead);
		dialogInit.updateIni(jTextFieldSaveTinObj, "jTextFieldSaveTinObj", isRead);
		dialogInit.updateIni(jTextFieldSaveTinDxf, "jTextFieldSaveTinDxf", isRead);
		// On write, saving follows the control updates so the file holds the current values.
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
		// Clears a previous OK so a reused dialog does not report an old result.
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
	 * 地形のTIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * 震源のCSVファイル(1行目は見出し、3列目から緯度,経度,深さkm,規模)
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
		// Converts a zero-based index to a system number: index 0 gives 1 and index 8 gives 9;
		// with no selection, getSelectedIndex returns -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 規模0
	 * @return double
	 */
	double getRadius0() {
		// Only reliable after OK, when checkPositiveDouble has accepted this field; after Cancel
		// it parses whatever text was left.
		return StringUtil.parseDouble(jTextFieldRadius0.getText());
	}

	/**
	 * 規模1
	 * @return double
	 */
	double getRadius1() {
		return StringUtil.parseDouble(jTextFieldRadius1.getText());
	}

	/**
	 * 規模2
	 * @return double
	 */
	double getRadius2() {
		return StringUtil.parseDouble(jTextFieldRadius2.getText());
	}

	/**
	 * OBJファイル
	 * @return String
	 */
	String getSaveTinObj() {
		return jTextFieldSaveTinObj.getText();
	}

	/**
	 * DXFファイル
	 * @return String
	 */
	String getSaveTinDxf() {
		return jTextFieldSaveTinDxf.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the CSV path and the three radii are checked; the TIN folder and both output paths
		// are accepted as entered. The first failing check stops the rest, and SwingUtil shows the
		// warning.
		if (!SwingUtil.checkString(menuName, "震源のCSVファイル", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "規模0", jTextFieldRadius0)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "規模1", jTextFieldRadius1)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "規模2", jTextFieldRadius2)) {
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
		// Centres on the parent: with the parent at (0, 0) and 1000x700 and the dialog 600x500,
		// the point moves by (200, 100).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen: x is capped at screen width minus dialog width and floored
		// at 0, which wins when the dialog is wider than the screen.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input returns without disposing, so the user can correct the fields.
		if (!checkValid()) {
			return;
		}
		// Settings are saved before isOK is set and dispose runs, so the next construction reads
		// these values.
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
		// With a null result nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Reading replaces all eight controls, including the radius defaults, with the file's
		// values; isOK is not changed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
