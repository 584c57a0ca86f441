/*
 * Shows a modal Swing form that collects a SIMA cross-section folder, a lowest and highest water
 * level with a step, a CSV output folder and an optional shapefile output folder, and hands them
 * to the caller through package-private getters. The constructor builds the layout in jbInit and
 * then loads the stored values through updateIni, so saved settings replace the defaults set
 * during layout. OK runs checkValid, writes the current values back through updateIni and sets
 * isOK before disposing; Cancel only clears isOK. Because the dialog is modal, isOK and the
 * getters are read after it closes, and initialize clears isOK before the dialog is reused.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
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
 * SIMAの横断から水位別断面積CSV の ダイアログ
 */
class CSVFromSimCross0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, so closing the window with its frame button leaves
	 * the previous value; initialize resets it so a reused instance does not report an earlier OK.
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
	private final JTextField jTextFieldOpenSim = new JTextField(30);
	private final JButton jButtonOpenSim = new JButton("選択...");
	private final JPanel jPanelOpenSim = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldElevationMin = new JTextField(10);
	private final JPanel jPanelElevationMin = new JPanel();
	private final JTextField jTextFieldElevationMax = new JTextField(10);
	private final JPanel jPanelElevationMax = new JPanel();
	private final JTextField jTextFieldElevationPitch = new JTextField(10);
	private final JPanel jPanelElevationPitch = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField(30);
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVFromSimCross0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building components is only printed, so construction goes on and the
		// dialog may appear with some parts missing.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so stored values overwrite the layout defaults such as 0.0, 10.0 and
		// 0.5; pack follows so the window is sized for the finished component tree.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until dispose runs in processButtonOk or
		// processButtonCancel.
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
				DialogHelp.processHelp("CSVFromSimCross0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenSim.setLayout(new BorderLayout(0, 0));
		jPanelOpenSim.add(new JLabel("SIMA(横断)のフォルダ "), BorderLayout.WEST);
		jPanelOpenSim.add(jTextFieldOpenSim, BorderLayout.CENTER);
		jPanelOpenSim.add(jButtonOpenSim, BorderLayout.EAST);
		jButtonOpenSim.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenSim(false, jTextFieldOpenSim, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenSim);
		jPanelCenter.add(jPanelSection0);
		jPanelElevationMin.setLayout(new BorderLayout(0, 0));
		jPanelElevationMin.add(new JLabel("最低の水位 "), BorderLayout.WEST);
		jPanelElevationMin.add(jTextFieldElevationMin, BorderLayout.CENTER);
		// Defaults describe levels from 0.0 to 10.0 in steps of 0.5, which is 21 levels if the
		// range is walked inclusively.
		jTextFieldElevationMin.setText("0.0");
		jPanelElevationMax.setLayout(new BorderLayout(0, 0));
		jPanelElevationMax.add(new JLabel("最高の水位 "), BorderLayout.WEST);
		jPanelElevationMax.add(jTextFieldElevationMax, BorderLayout.CENTER);
		jTextFieldElevationMax.setText("10.0");
		jPanelElevationPitch.setLayout(new BorderLayout(0, 0));
		jPanelElevationPitch.add(new JLabel("水位の間隔 "), BorderLayout.WEST);
		jPanelElevationPitch.add(jTextFieldElevationPitch, BorderLayout.CENTER);
		jTextFieldElevationPitch.setText("0.5");
		jPanelSection1.setBorder(new TitledBorder(null, "水位 (メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelElevationMin);
		jPanelSection1.add(jPanelElevationMax);
		jPanelSection1.add(jPanelElevationPitch);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSVの出力フォルダ "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープファイルの出力フォルダ (空欄の場合 出力しない) "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jPanelSaveShp);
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
		// Works in both directions with one list of keys: on read the source is loaded first and
		// then pushed into the fields, and on write the fields are collected first and then saved.
		// Each key string must stay the same between the read and write paths and across saved
		// files, or a stored value is no longer found. A null file uses the default store; a
		// chosen file goes through its absolute path together with the app's land report.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenSim, "jTextFieldOpenSim", isRead);
		dialogInit.updateIni(jTextFieldElevationMin, "jTextFieldElevationMin", isRead);
		dialogInit.updateIni(jTextFieldElevationMax, "jTextFieldElevationMax", isRead);
		dialogInit.updateIni(jTextFieldElevationPitch, "jTextFieldElevationPitch", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		// Saving happens only after every field has been copied into dialogInit, so the file gets
		// the complete current state.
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
	 * SIMA(横断)のフォルダ
	 * @return String
	 */
	String getOpenSim() {
		return jTextFieldOpenSim.getText();
	}

	/**
	 * 最低の水位
	 * @return double
	 */
	double getElevationMin() {
		// The text is parsed on each call and is only checked on the OK path, so values read after
		// Cancel may not be numeric.
		return StringUtil.parseDouble(jTextFieldElevationMin.getText());
	}

	/**
	 * 最高の水位
	 * @return double
	 */
	double getElevationMax() {
		return StringUtil.parseDouble(jTextFieldElevationMax.getText());
	}

	/**
	 * 水位の間隔
	 * @return double
	 */
	double getElevationPitch() {
		return StringUtil.parseDouble(jTextFieldElevationPitch.getText());
	}

	/**
	 * CSVの出力フォルダ
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * シェープファイルの出力フォルダ (空欄の場合 出力しない)
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run top to bottom and stop at the first failure, so the user sees one problem at
		// a time. The shapefile folder is not checked because a blank value means no shapefile
		// output.
		if (!SwingUtil.checkString(menuName, "SIMA(横断)のフォルダ", jTextFieldOpenSim)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "最低の水位", jTextFieldElevationMin)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "最高の水位", jTextFieldElevationMax)) {
			return false;
		}
		// The step uses the positive-number check, unlike the two levels, which only need to be
		// numbers.
		if (!SwingUtil.checkPositiveDouble(menuName, "水位の間隔", jTextFieldElevationPitch)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "CSVの出力フォルダ", jTextFieldSaveCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog over the parent and then clamps it inside the screen. Example: parent
		// at (100, 50), size 800x600, dialog 400x300 gives (100+200, 50+150) = (300, 200). If the
		// dialog is wider than the screen, the upper bound goes negative and Math.max pins x to 0.
		// It relies on getSize, so it needs the pack done in the constructor first.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input returns early, so the dialog stays open and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Saved before dispose, so the next dialog built for this menu starts from the values just
		// accepted.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not call updateIni, so edits made in this session are not stored.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result from the chooser skips writing.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file replaces the values now in the fields but does not close the dialog or
		// set isOK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
