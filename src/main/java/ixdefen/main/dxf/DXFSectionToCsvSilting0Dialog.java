/*
 * Collects, in a modal Swing dialog, the inputs for computing silt volume from cross-section DXF
 * files: an input folder, sediment-line, ground and optional structure layer names, a depth pitch,
 * an output CSV, an optional check-DXF folder and an overlay interval. The constructor builds the
 * components with defaults and then loads saved values over them through updateIni. The caller
 * calls initialize, shows the dialog, and then reads isOK and the getters. OK validates the
 * fields, writes them to the default settings and closes. The settings buttons run the same
 * updateIni path against a chosen file.
 */
package ixdefen.main.dxf;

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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 横断図から堆砂量を計算 の ダイアログ
 */
class DXFSectionToCsvSilting0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Read by the caller after the modal dialog closes. Only processButtonOk sets it true, after
	 * validation and saving succeed. initialize and processButtonCancel clear it.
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
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldJudanLayerNamePlan = new JTextField();
	private final JPanel jPanelJudanLayerNamePlan = new JPanel();
	private final JTextField jTextFieldLayerNameGround = new JTextField();
	private final JPanel jPanelLayerNameGround = new JPanel();
	private final JTextField jTextFieldLayerNameStructure = new JTextField();
	private final JPanel jPanelLayerNameStructure = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldDepthPitch = new JTextField();
	private final JPanel jPanelDepthPitch = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsvMisc = new JTextField();
	private final JButton jButtonSaveCsvMisc = new JButton("選択...");
	private final JPanel jPanelSaveCsvMisc = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldConfirmPitch = new JTextField();
	private final JPanel jPanelConfirmPitch = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFSectionToCsvSilting0Dialog(String menuName, AppMediator appMediator) {
		// menuName also keys the DialogInit settings and is passed to every SwingUtil check, so it
		// doubles as this dialog's identity.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that values read from the settings are written over the defaults
		// set there; swapping the two would let the defaults replace saved values.
		updateIni(true, null);
		// pack fixes the size that setLocationToCenter later reads with getSize, so centring is
		// only right after construction.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until dispose is called,
		// so the caller can read isOK straight afterwards.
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
				DialogHelp.processHelp("DXFSectionToCsvSilting0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("横断図のDXFファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelJudanLayerNamePlan.setLayout(new BorderLayout(0, 0));
		jPanelJudanLayerNamePlan.add(new JLabel("堆砂線のレイヤ名 "), BorderLayout.WEST);
		jPanelJudanLayerNamePlan.add(jTextFieldJudanLayerNamePlan, BorderLayout.CENTER);
		jTextFieldJudanLayerNamePlan.setText("堆砂線");
		jPanelLayerNameGround.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameGround.add(new JLabel("地形のレイヤ名 "), BorderLayout.WEST);
		jPanelLayerNameGround.add(jTextFieldLayerNameGround, BorderLayout.CENTER);
		jTextFieldLayerNameGround.setText("地盤線");
		jPanelLayerNameStructure.setLayout(new BorderLayout(0, 0));
		// An empty structure layer name is allowed, because checkValid never checks this field.
		jPanelLayerNameStructure.add(new JLabel("構造物のレイヤ名（空の場合は使わない） "), BorderLayout.WEST);
		jPanelLayerNameStructure.add(jTextFieldLayerNameStructure, BorderLayout.CENTER);
		jTextFieldLayerNameStructure.setText("");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count must match the panels added. With four rows and one column, a fifth panel
		// would make GridLayout open a second column.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelJudanLayerNamePlan);
		jPanelSection0.add(jPanelLayerNameGround);
		jPanelSection0.add(jPanelLayerNameStructure);
		jPanelCenter.add(jPanelSection0);
		jPanelDepthPitch.setLayout(new BorderLayout(0, 0));
		jPanelDepthPitch.add(new JLabel("深さ方向の計算ピッチ(m) "), BorderLayout.WEST);
		jPanelDepthPitch.add(jTextFieldDepthPitch, BorderLayout.CENTER);
		// Default depth step of 0.5 m; checkValid requires a positive number here.
		jTextFieldDepthPitch.setText("0.5");
		jPanelSection1.setBorder(new TitledBorder(null, "計算", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelDepthPitch);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsvMisc.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvMisc.add(new JLabel("堆砂量のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsvMisc.add(jTextFieldSaveCsvMisc, BorderLayout.CENTER);
		jPanelSaveCsvMisc.add(jButtonSaveCsvMisc, BorderLayout.EAST);
		jButtonSaveCsvMisc.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvMisc, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		// Optional: checkValid does not check this folder, so an empty field passes.
		jPanelSaveDxf.add(new JLabel("確認用DXFファイルのフォルダ（空の場合は出力しない） "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelConfirmPitch.setLayout(new BorderLayout(0, 0));
		jPanelConfirmPitch.add(new JLabel("確認用の断面を重ねる間隔(m) "), BorderLayout.WEST);
		jPanelConfirmPitch.add(jTextFieldConfirmPitch, BorderLayout.CENTER);
		// Default overlay interval of 10.0 m. It is only checked to be a number, so zero or
		// negative values pass checkValid.
		jTextFieldConfirmPitch.setText("10.0");
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsvMisc);
		jPanelSection2.add(jPanelSaveDxf);
		jPanelSection2.add(jPanelConfirmPitch);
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
		// A new DialogInit is made on every call, so the text fields are the only state kept
		// between a read and a later write.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings; a chosen file is read by its absolute path,
			// and only this variant is given the LandReport.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// One list serves both reading and writing. Each key is a literal, so changing one means
		// values saved under the old key are no longer picked up.
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldJudanLayerNamePlan, "jTextFieldJudanLayerNamePlan", isRead);
		dialogInit.updateIni(jTextFieldLayerNameGround, "jTextFieldLayerNameGround", isRead);
		dialogInit.updateIni(jTextFieldLayerNameStructure, "jTextFieldLayerNameStructure", isRead);
		dialogInit.updateIni(jTextFieldDepthPitch, "jTextFieldDepthPitch", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvMisc, "jTextFieldSaveCsvMisc", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldConfirmPitch, "jTextFieldConfirmPitch", isRead);
		// Saving comes after the field loop, which is what hands the current texts to dialogInit.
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
		// Call this before each showing. Closing through the window frame does not touch isOK, so
		// a true left from an earlier OK would be seen again.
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
	 * 横断図のDXFファイルのフォルダ
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 堆砂線のレイヤ名
	 * @return String
	 */
	String getJudanLayerNamePlan() {
		return jTextFieldJudanLayerNamePlan.getText();
	}

	/**
	 * 地形のレイヤ名
	 * @return String
	 */
	String getLayerNameGround() {
		return jTextFieldLayerNameGround.getText();
	}

	/**
	 * 構造物のレイヤ名（空の場合は使わない）
	 * @return String
	 */
	String getLayerNameStructure() {
		return jTextFieldLayerNameStructure.getText();
	}

	/**
	 * 深さ方向の計算ピッチ(m)
	 * @return double
	 */
	double getDepthPitch() {
		// Parses on every call without checking, so it relies on checkValid having accepted a
		// positive number when OK was pressed.
		return StringUtil.parseDouble(jTextFieldDepthPitch.getText());
	}

	/**
	 * 堆砂量のCSVファイル
	 * @return String
	 */
	String getSaveCsvMisc() {
		return jTextFieldSaveCsvMisc.getText();
	}

	/**
	 * 確認用DXFファイルのフォルダ（空の場合は出力しない）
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
		// Checks run in screen order and stop at the first failure, so at most one warning appears
		// per OK press. The structure layer and the check-DXF folder are left unchecked because
		// both may be empty.
		if (!SwingUtil.checkString(menuName, "横断図のDXFファイルのフォルダ(入力)", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "堆砂線のレイヤ名", jTextFieldJudanLayerNamePlan)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "地形のレイヤ名", jTextFieldLayerNameGround)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "深さ方向の計算ピッチ(m)", jTextFieldDepthPitch)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "堆砂量のCSVファイル(出力)", jTextFieldSaveCsvMisc)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "確認用の断面を重ねる間隔(m)", jTextFieldConfirmPitch)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres on the parent, then clamps the position into the screen. For example, a 400x300
		// dialog over an 800x600 parent at (100, 50) moves by (200, 150) to (300, 200). With the
		// parent at (1700, 0) on a 1920x1080 screen, x would be 1900 and is cut to 1920 - 400 =
		// 1520. A dialog larger than the screen gives a negative min, which the max pins to 0.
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
		if (!checkValid()) {
			return;
		}
		// Settings are written only after validation, so rejected input never replaces the saved
		// values.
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
		// A null return skips the save; otherwise only the chosen file is written, not the default
		// settings.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the field texts. The default settings change only if OK is pressed
		// later.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 確認用の断面を重ねる間隔（数値でない場合は報告する）
	 * @param landReport 報告先
	 * @return double
	 */
	double getConfirmPitch(LandReport landReport) {
		// Unlike getDepthPitch, this passes the LandReport to the parser so that a non-numeric
		// text is reported there.
		return StringUtil.parseDouble(jTextFieldConfirmPitch.getText(), landReport);
	}
}
