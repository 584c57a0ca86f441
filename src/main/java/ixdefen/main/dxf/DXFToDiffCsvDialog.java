/*
 * Modal Swing dialog that gathers the inputs for comparing cross sections read from DXF files and
 * writing two CSV files. It asks for a folder of cross-section DXF files, the layer names for the
 * base and compared sections, the station text and the TP line used for widths. It also asks for a
 * highest and lowest elevation for the slope line, and for the two output paths. The constructor
 * builds the controls in jbInit and then always loads the default settings over the built-in
 * defaults. After the modal dialog closes the caller checks isOK and reads the getters, which
 * return raw text except for the two elevations, parsed into doubles. OK validates every required
 * field plus the elevation order before saving and setting isOK.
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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DXFから浸食・堆積CSV の ダイアログ
 */
class DXFToDiffCsvDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Window title, the only key given to DialogInit, and the title of every warning from
	 * checkValid.
	 */
	private String menuName;
	/**
	 * Source of the land frame that parents the file choosers, of the land report used with chosen
	 * settings files, and of warning dialogs.
	 */
	private AppMediator appMediator;

	/**
	 * Stays false unless OK passed validation since the last initialize or Cancel.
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
	private final JTextField jTextFieldLayerBas = new JTextField();
	private final JPanel jPanelLayerBas = new JPanel();
	private final JTextField jTextFieldLayerRef = new JTextField();
	private final JPanel jPanelLayerRef = new JPanel();
	private final JTextField jTextFieldLayerSta = new JTextField();
	private final JPanel jPanelLayerSta = new JPanel();
	private final JTextField jTextFieldLayerTp0 = new JTextField();
	private final JPanel jPanelLayerTp0 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldElevationMax = new JTextField();
	private final JPanel jPanelElevationMax = new JPanel();
	private final JTextField jTextFieldElevationMin = new JTextField();
	private final JPanel jPanelElevationMin = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JButton jButtonSaveCsv0 = new JButton("選択...");
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveCsv1 = new JTextField();
	private final JButton jButtonSaveCsv1 = new JButton("選択...");
	private final JPanel jPanelSaveCsv1 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFToDiffCsvDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the controls is only printed, and construction carries on with
		// whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Unlike the constructors that take a file, this always reads the default settings, after
		// jbInit so stored values replace the defaults set there.
		updateIni(true, null);
		// Packing after loading sizes the window for the loaded text and gives setLocationToCenter
		// a real size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until a button disposes it or the window
		// is closed.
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
				DialogHelp.processHelp("DXFToDiffCsvDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("横断のDXFファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		// The chooser writes its selection into the text field; the first argument is false here,
		// matching the label's request for a folder.
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelLayerBas.setLayout(new BorderLayout(0, 0));
		jPanelLayerBas.add(new JLabel("基準の横断のレイヤ名 "), BorderLayout.WEST);
		jPanelLayerBas.add(jTextFieldLayerBas, BorderLayout.CENTER);
		// Default layer names for the four inputs; all of them are replaced by stored values once
		// the constructor reads settings.
		jTextFieldLayerBas.setText("基準");
		jPanelLayerRef.setLayout(new BorderLayout(0, 0));
		jPanelLayerRef.add(new JLabel("比較する横断のレイヤ名 "), BorderLayout.WEST);
		jPanelLayerRef.add(jTextFieldLayerRef, BorderLayout.CENTER);
		jTextFieldLayerRef.setText("参照");
		jPanelLayerSta.setLayout(new BorderLayout(0, 0));
		jPanelLayerSta.add(new JLabel("測点のテキストのレイヤ名 "), BorderLayout.WEST);
		jPanelLayerSta.add(jTextFieldLayerSta, BorderLayout.CENTER);
		jTextFieldLayerSta.setText("測点");
		jPanelLayerTp0.setLayout(new BorderLayout(0, 0));
		jPanelLayerTp0.add(new JLabel("TP（幅を計る水平線）のレイヤ名 "), BorderLayout.WEST);
		jPanelLayerTp0.add(jTextFieldLayerTp0, BorderLayout.CENTER);
		jTextFieldLayerTp0.setText("TP");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five equal-height rows, filled by the five panels added below in this order.
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelLayerBas);
		jPanelSection0.add(jPanelLayerRef);
		jPanelSection0.add(jPanelLayerSta);
		jPanelSection0.add(jPanelLayerTp0);
		jPanelCenter.add(jPanelSection0);
		jPanelElevationMax.setLayout(new BorderLayout(0, 0));
		jPanelElevationMax.add(new JLabel("最高標高(m) "), BorderLayout.WEST);
		jPanelElevationMax.add(jTextFieldElevationMax, BorderLayout.CENTER);
		// Default slope-line range of 0.0 to 100.0, which already meets the minimum-below-maximum
		// rule in checkValid.
		jTextFieldElevationMax.setText("100.0");
		jPanelElevationMin.setLayout(new BorderLayout(0, 0));
		jPanelElevationMin.add(new JLabel("最低標高(m) "), BorderLayout.WEST);
		jPanelElevationMin.add(jTextFieldElevationMin, BorderLayout.CENTER);
		jTextFieldElevationMin.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "勾配の線の標高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelElevationMax);
		jPanelSection1.add(jPanelElevationMin);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv0.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv0.add(new JLabel("浸食・堆積の面積のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		// Both output buttons pass true, unlike the input folder button, and put the chosen path
		// into their own field.
		jButtonSaveCsv0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv1.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv1.add(new JLabel("幅のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
		jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);
		jButtonSaveCsv1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv1, 0, appMediator.getLandFrame());
			}
		});
		// Input, elevation and output sections are stacked top to bottom by the vertical BoxLayout
		// of jPanelCenter.
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv0);
		jPanelSection2.add(jPanelSaveCsv1);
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
		// A new DialogInit per call; when reading, the file is loaded before the controls are
		// filled, and when writing, the controls are collected before the file is saved.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// One list serves both directions, pairing each field with a key string; adding a field
		// means one line here, and a changed key no longer matches values saved under the old
		// name.
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldLayerBas, "jTextFieldLayerBas", isRead);
		dialogInit.updateIni(jTextFieldLayerRef, "jTextFieldLayerRef", isRead);
		dialogInit.updateIni(jTextFieldLayerSta, "jTextFieldLayerSta", isRead);
		dialogInit.updateIni(jTextFieldLayerTp0, "jTextFieldLayerTp0", isRead);
		dialogInit.updateIni(jTextFieldElevationMax, "jTextFieldElevationMax", isRead);
		dialogInit.updateIni(jTextFieldElevationMin, "jTextFieldElevationMin", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", isRead);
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
		// Call before each showing, since closing with the window's frame button leaves isOK as it
		// was.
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
	 * 横断のDXFファイルのフォルダ
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 基準の横断のレイヤ名
	 * @return String
	 */
	String getLayerBas() {
		return jTextFieldLayerBas.getText();
	}

	/**
	 * 比較する横断のレイヤ名
	 * @return String
	 */
	String getLayerRef() {
		return jTextFieldLayerRef.getText();
	}

	/**
	 * 測点のテキストのレイヤ名
	 * @return String
	 */
	String getLayerSta() {
		return jTextFieldLayerSta.getText();
	}

	/**
	 * TP（幅を計る水平線）のレイヤ名
	 * @return String
	 */
	String getLayerTp0() {
		return jTextFieldLayerTp0.getText();
	}

	/**
	 * 最高標高(m)
	 * @return double
	 */
	double getElevationMax() {
		// Parsed again on every call, so it reflects the text at that moment; checkValid confirms
		// the text is a number before OK.
		return StringUtil.parseDouble(jTextFieldElevationMax.getText());
	}

	/**
	 * 最低標高(m)
	 * @return double
	 */
	double getElevationMin() {
		return StringUtil.parseDouble(jTextFieldElevationMin.getText());
	}

	/**
	 * 浸食・堆積の面積のCSVファイル
	 * @return String
	 */
	String getSaveCsv0() {
		return jTextFieldSaveCsv0.getText();
	}

	/**
	 * 幅のCSVファイル
	 * @return String
	 */
	String getSaveCsv1() {
		return jTextFieldSaveCsv1.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in field order and stop at the first failure, which shows a single warning
		// and keeps the dialog open.
		if (!SwingUtil.checkString(menuName, "横断のDXFファイルのフォルダ(入力)", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "基準の横断のレイヤ名", jTextFieldLayerBas)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "比較する横断のレイヤ名", jTextFieldLayerRef)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "最高標高(m)", jTextFieldElevationMax)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "最低標高(m)", jTextFieldElevationMin)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "浸食・堆積の面積のCSVファイル(出力)", jTextFieldSaveCsv0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "幅のCSVファイル(出力)", jTextFieldSaveCsv1)) {
			return false;
		}
		// Runs only after both elevations passed checkDouble, so both parse; equal values count as
		// invalid, for example minimum 100.0 with maximum 100.0.
		if (getElevationMin() >= getElevationMax()) {
			appMediator.showWarningDialog(menuName, "最低標高は最高標高より小さくしてください");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Needs a packed size; for example, with the parent at (0, 0) sized 1000x800 and the
		// dialog 600x400, the dialog lands at (200, 200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen; when the dialog is larger than the screen, the negative
		// upper bound loses to max and the coordinate becomes 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input returns early, leaving the dialog open and isOK untouched.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings before setting isOK, so the next construction starts from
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
		// A null file means the chooser was cancelled; only a chosen file is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading overwrites every listed field; a cancelled chooser leaves them unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
