/*
 * Modal Swing form that collects the inputs for extracting dike polylines: a TIN .lod file, left-
 * and right-bank distance-marker CSV files, a dike DXF file, four DXF layer names, a percentage
 * tolerance and an output folder. The constructor builds the widgets in jbInit, then loads the
 * last saved settings through updateIni and sizes the window. OK runs checkValid over every field,
 * writes the values back to the default settings file and sets isOK. The settings buttons read or
 * write a file the user picks. isOK is only ever set true by OK, so a caller clears it with
 * initialize before each showing and reads it, along with the getters, after the modal dialog
 * closes.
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
 * 堤防の道路の凹部のポリライン の ダイアログ
 */
class DXFGetDikePolylineDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the key passed to each new DialogInit, and as the title
	 * argument of every validation warning.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for every file chooser and the report passed when a user-chosen
	 * settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * True only after OK passed validation and saved the settings; Cancel and initialize clear it,
	 * and closing the window any other way leaves it as it was.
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
	private final JTextField jTextFieldOpenLod = new JTextField();
	private final JButton jButtonOpenLod = new JButton("選択...");
	private final JPanel jPanelOpenLod = new JPanel();
	private final JTextField jTextFieldOpenCsvL = new JTextField();
	private final JButton jButtonOpenCsvL = new JButton("選択...");
	private final JPanel jPanelOpenCsvL = new JPanel();
	private final JTextField jTextFieldOpenCsvR = new JTextField();
	private final JButton jButtonOpenCsvR = new JButton("選択...");
	private final JPanel jPanelOpenCsvR = new JPanel();
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldLayerNameLeft0 = new JTextField();
	private final JPanel jPanelLayerNameLeft0 = new JPanel();
	private final JTextField jTextFieldLayerNameLeft1 = new JTextField();
	private final JPanel jPanelLayerNameLeft1 = new JPanel();
	private final JTextField jTextFieldLayerNameRight0 = new JTextField();
	private final JPanel jPanelLayerNameRight0 = new JPanel();
	private final JTextField jTextFieldLayerNameRight1 = new JTextField();
	private final JPanel jPanelLayerNameRight1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldTerminalLengthPercent = new JTextField();
	private final JPanel jPanelTerminalLengthPercent = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFGetDikePolylineDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// If building the components throws, the trace is printed and construction still goes
			// on to load settings and pack, so a partly built dialog can appear.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so values from the default settings file can replace the defaults
		// jbInit put into the fields, such as the 80 percent tolerance; pack follows so the window
		// is sized to the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until OK or Cancel disposes it, after
		// which isOK and the getters are read.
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
				DialogHelp.processHelp("DXFGetDikePolylineDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenLod.setLayout(new BorderLayout(0, 0));
		jPanelOpenLod.add(new JLabel("TIN(.lod)ファイル "), BorderLayout.WEST);
		jPanelOpenLod.add(jTextFieldOpenLod, BorderLayout.CENTER);
		jPanelOpenLod.add(jButtonOpenLod, BorderLayout.EAST);
		jButtonOpenLod.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The true first argument asks for a single file; the output chooser below passes
				// false to pick a folder instead.
				DialogOpen.selectOpenLod(true, 0, jTextFieldOpenLod, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsvL.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvL.add(new JLabel("左岸の距離標のCSVファイル "), BorderLayout.WEST);
		jPanelOpenCsvL.add(jTextFieldOpenCsvL, BorderLayout.CENTER);
		jPanelOpenCsvL.add(jButtonOpenCsvL, BorderLayout.EAST);
		jButtonOpenCsvL.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The left- and right-bank choosers differ only in the text field they fill.
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsvL, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsvR.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvR.add(new JLabel("右岸の距離標のCSVファイル "), BorderLayout.WEST);
		jPanelOpenCsvR.add(jTextFieldOpenCsvR, BorderLayout.CENTER);
		jPanelOpenCsvR.add(jButtonOpenCsvR, BorderLayout.EAST);
		jButtonOpenCsvR.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsvR, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("堤防のDXFファイル "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows for the four input panels added next; adding a fifth panel without changing
		// the row count makes GridLayout add a column.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenLod);
		jPanelSection0.add(jPanelOpenCsvL);
		jPanelSection0.add(jPanelOpenCsvR);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelSection0);
		jPanelLayerNameLeft0.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameLeft0.add(new JLabel("左岸のポリラインのレイヤ名 "), BorderLayout.WEST);
		jPanelLayerNameLeft0.add(jTextFieldLayerNameLeft0, BorderLayout.CENTER);
		// Default layer names, which a saved settings file can override when the constructor calls
		// updateIni.
		jTextFieldLayerNameLeft0.setText("左岸");
		jPanelLayerNameLeft1.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameLeft1.add(new JLabel("左岸のラインのレイヤ名 "), BorderLayout.WEST);
		jPanelLayerNameLeft1.add(jTextFieldLayerNameLeft1, BorderLayout.CENTER);
		jTextFieldLayerNameLeft1.setText("左岸線");
		jPanelLayerNameRight0.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameRight0.add(new JLabel("右岸のポリラインのレイヤ名 "), BorderLayout.WEST);
		jPanelLayerNameRight0.add(jTextFieldLayerNameRight0, BorderLayout.CENTER);
		jTextFieldLayerNameRight0.setText("右岸");
		jPanelLayerNameRight1.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameRight1.add(new JLabel("右岸のラインのレイヤ名 "), BorderLayout.WEST);
		jPanelLayerNameRight1.add(jTextFieldLayerNameRight1, BorderLayout.CENTER);
		jTextFieldLayerNameRight1.setText("右岸線");
		jPanelSection1.setBorder(new TitledBorder(null, "DXFのレイヤ名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelLayerNameLeft0);
		jPanelSection1.add(jPanelLayerNameLeft1);
		jPanelSection1.add(jPanelLayerNameRight0);
		jPanelSection1.add(jPanelLayerNameRight1);
		jPanelCenter.add(jPanelSection1);
		jPanelTerminalLengthPercent.setLayout(new BorderLayout(0, 0));
		jPanelTerminalLengthPercent.add(new JLabel("堤防の天端の中心のポリライン上での距離の許容値（パーセント） "), BorderLayout.WEST);
		jPanelTerminalLengthPercent.add(jTextFieldTerminalLengthPercent, BorderLayout.CENTER);
		// Default tolerance of 80 percent; checkValid requires a positive number here before OK
		// succeeds.
		jTextFieldTerminalLengthPercent.setText("80");
		jPanelSection2.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelTerminalLengthPercent);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// false selects a folder rather than a file, matching the output-folder label, so
				// getSaveDxf returns a folder path.
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jPanelSaveDxf);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is made on every call, keyed by menuName; when reading, the file is
		// loaded first so the per-field calls that follow can copy stored values into the widgets.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// null means the default settings file, used by the constructor and by OK; a non-null
			// file comes from the settings open or save buttons.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// This one method handles both directions, so each key string is shared by read and write;
		// renaming a key makes earlier saved values unreachable, and a new field needs one line
		// here.
		dialogInit.updateIni(jTextFieldOpenLod, "jTextFieldOpenLod", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvL, "jTextFieldOpenCsvL", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvR, "jTextFieldOpenCsvR", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldLayerNameLeft0, "jTextFieldLayerNameLeft0", isRead);
		dialogInit.updateIni(jTextFieldLayerNameLeft1, "jTextFieldLayerNameLeft1", isRead);
		dialogInit.updateIni(jTextFieldLayerNameRight0, "jTextFieldLayerNameRight0", isRead);
		dialogInit.updateIni(jTextFieldLayerNameRight1, "jTextFieldLayerNameRight1", isRead);
		dialogInit.updateIni(jTextFieldTerminalLengthPercent, "jTextFieldTerminalLengthPercent", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		// The save happens only after every field has been handed to dialogInit; moving it above
		// the per-field calls would write the file before the current values are collected.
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
		// Only the flag is reset; the fields keep their text from the previous use of this
		// instance.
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
	 * TIN(.lod)ファイル
	 * @return String
	 */
	String getOpenLod() {
		return jTextFieldOpenLod.getText();
	}

	/**
	 * 左岸の距離標のCSVファイル
	 * @return String
	 */
	String getOpenCsvL() {
		return jTextFieldOpenCsvL.getText();
	}

	/**
	 * 右岸の距離標のCSVファイル
	 * @return String
	 */
	String getOpenCsvR() {
		return jTextFieldOpenCsvR.getText();
	}

	/**
	 * 堤防のDXFファイル
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 左岸のポリラインのレイヤ名
	 * @return String
	 */
	String getLayerNameLeft0() {
		return jTextFieldLayerNameLeft0.getText();
	}

	/**
	 * 左岸のラインのレイヤ名
	 * @return String
	 */
	String getLayerNameLeft1() {
		return jTextFieldLayerNameLeft1.getText();
	}

	/**
	 * 右岸のポリラインのレイヤ名
	 * @return String
	 */
	String getLayerNameRight0() {
		return jTextFieldLayerNameRight0.getText();
	}

	/**
	 * 右岸のラインのレイヤ名
	 * @return String
	 */
	String getLayerNameRight1() {
		return jTextFieldLayerNameRight1.getText();
	}

	/**
	 * 堤防の天端の中心のポリライン上での距離の許容値（パーセント）
	 * @return double
	 */
	double getTerminalLengthPercent() {
		// Parses the text on every call; the text is only checked as a positive number when OK is
		// pressed, so before a validated OK the result may not be meaningful.
		return StringUtil.parseDouble(jTextFieldTerminalLengthPercent.getText());
	}

	/**
	 * 出力フォルダ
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
		// Checks run top to bottom and stop at the first failure, so one OK press shows at most
		// one warning, for the first bad field; every field on this form is required, including
		// the output folder.
		if (!SwingUtil.checkString(menuName, "TIN(.lod)ファイル(入力)", jTextFieldOpenLod)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "左岸の距離標のCSVファイル(入力)", jTextFieldOpenCsvL)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "右岸の距離標のCSVファイル(入力)", jTextFieldOpenCsvR)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "堤防のDXFファイル(入力)", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "左岸のポリラインのレイヤ名", jTextFieldLayerNameLeft0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "左岸のラインのレイヤ名", jTextFieldLayerNameLeft1)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "右岸のポリラインのレイヤ名", jTextFieldLayerNameRight0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "右岸のラインのレイヤ名", jTextFieldLayerNameRight1)) {
			return false;
		}
		// Unlike the string checks around it, this one also requires the text to be a positive
		// number.
		if (!SwingUtil.checkPositiveDouble(menuName, "堤防の天端の中心のポリライン上での距離の許容値（パーセント）", jTextFieldTerminalLengthPercent)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveDxf)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers on the parent by shifting the parent's top-left by half the size difference,
		// then clamps to the screen. Example: parent at (100, 50) sized 800x600 and dialog 400x300
		// give (100+200, 50+150) = (300, 200), which a 1920x1080 screen leaves unchanged.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// getLocation returns a new Point, so translating it does not move the parent.
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The inner min keeps the right and bottom edges on screen, and the outer max wins when
		// the dialog is larger than the screen. Example: a 2000-wide dialog on a 1920 screen gives
		// min -80, then max pins it at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// The default settings file is written before the flag is set and the dialog disposed, so
		// the next dialog constructed starts with these values; Cancel never writes it.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written, though the widgets keep their edited text if the same instance is
		// shown again.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result leaves everything unchanged; otherwise the current field values are
		// written to the chosen file without validation.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values overwrite the fields directly and are not validated until OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
