/*
 * Modal dialog that gathers the inputs for extracting first-order valleys from contours. These are
 * the input DXF folder, the contour layer names, the width and depth used to judge a valley, and
 * output folders for DXF and shapefiles. The constructor builds three titled sections in jbInit
 * and then loads the stored settings from the default file through DialogInit. OK checks that the
 * input folder and layer names pass SwingUtil.checkString and that width and depth are positive
 * numbers. It then saves the settings, sets isOK and closes the dialog; the two output folders are
 * not checked. Callers read the getters after setVisible returns.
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
 * 等高線から1次谷を抽出 の ダイアログ
 */
class DXFContourToValley0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set only by processButtonOk after every check passes; cleared by initialize and by Cancel.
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
	private final JTextField jTextFieldLayerContour = new JTextField();
	private final JPanel jPanelLayerContour = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldParameterWidth = new JTextField();
	private final JPanel jPanelParameterWidth = new JPanel();
	private final JTextField jTextFieldParameterDepth = new JTextField();
	private final JPanel jPanelParameterDepth = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFContourToValley0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the components is printed and ignored. The default settings are
		// still read and the dialog is packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Always reads the default settings file, because this constructor takes no file argument.
		// The defaults set in jbInit are already in place, so stored values can replace them.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, the caller's setVisible(true) returns only after OK or
		// Cancel disposes it.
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
				DialogHelp.processHelp("DXFContourToValley0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("等高線のDXFファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The picker writes its selection into jTextFieldOpenDxf, and getOpenDxf reads it
				// back from there.
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelLayerContour.setLayout(new BorderLayout(0, 0));
		jPanelLayerContour.add(new JLabel("等高線のレイヤ名（複数の場合は半角カンマで区切る） "), BorderLayout.WEST);
		jPanelLayerContour.add(jTextFieldLayerContour, BorderLayout.CENTER);
		// Default layer list; getLayerContour splits this text at commas, and a stored setting can
		// replace it.
		jTextFieldLayerContour.setText("7101,7102");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Each titled section is a 2-row, 1-column grid, so its two rows share the height equally.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelLayerContour);
		jPanelCenter.add(jPanelSection0);
		jPanelParameterWidth.setLayout(new BorderLayout(0, 0));
		jPanelParameterWidth.add(new JLabel("間口(m) "), BorderLayout.WEST);
		jPanelParameterWidth.add(jTextFieldParameterWidth, BorderLayout.CENTER);
		jTextFieldParameterWidth.setText("1.0");
		jPanelParameterDepth.setLayout(new BorderLayout(0, 0));
		jPanelParameterDepth.add(new JLabel("奥行(m) "), BorderLayout.WEST);
		jPanelParameterDepth.add(jTextFieldParameterDepth, BorderLayout.CENTER);
		jTextFieldParameterDepth.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "1次谷の判定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelParameterWidth);
		jPanelSection1.add(jPanelParameterDepth);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("1次谷のDXFファイルのフォルダ "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output pickers fill their own text fields, which getSaveDxf and getSaveShp
				// later return.
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("1次谷のシェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力（空の場合は出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDxf);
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
		// DialogInit is built from the menu name alone, unlike the approximation dialog, which
		// also passes an action class name.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read, the file is loaded before the controls are filled. On write, the controls are
		// copied first and the file is saved last, so this order must stay.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// All six text fields, including both output folders, are stored under these key strings,
		// which must stay unchanged for saved settings to match.
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldLayerContour, "jTextFieldLayerContour", isRead);
		dialogInit.updateIni(jTextFieldParameterWidth, "jTextFieldParameterWidth", isRead);
		dialogInit.updateIni(jTextFieldParameterDepth, "jTextFieldParameterDepth", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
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
	 * 等高線のDXFファイルのフォルダ
	 * @return String
	 */
	String getOpenDxf() {
		// Returns the raw text, without trimming it or checking that the folder exists.
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 間口(m)
	 * @return double
	 */
	double getParameterWidth() {
		// Parsed only when called; checkValid has ensured a positive value once OK was accepted.
		return StringUtil.parseDouble(jTextFieldParameterWidth.getText());
	}

	/**
	 * 奥行(m)
	 * @return double
	 */
	double getParameterDepth() {
		return StringUtil.parseDouble(jTextFieldParameterDepth.getText());
	}

	/**
	 * 1次谷のDXFファイルのフォルダ
	 * @return String
	 */
	String getSaveDxf() {
		// May be empty, since checkValid does not look at the output fields.
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 1次谷のシェープファイルのフォルダ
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
		// The checks run in order and stop at the first failure, so at most one warning appears
		// per OK press.
		if (!SwingUtil.checkString(menuName, "等高線のDXFファイルのフォルダ(入力)", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "等高線のレイヤ名（複数の場合は半角カンマで区切る）", jTextFieldLayerContour)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "間口(m)", jTextFieldParameterWidth)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "奥行(m)", jTextFieldParameterDepth)) {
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
		// Centres the dialog on the parent. For example, a parent at (0,0) sized 1000x700 and a
		// dialog sized 600x400 give a shift of (200,150).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamped so the dialog stays on screen: x never goes below 0 or past the screen width
		// minus the dialog width.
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
		// Settings reach the default file only after all checks pass, so rejected input is never
		// stored.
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
		// Writing to a chosen file leaves the dialog open and isOK unchanged.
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
			// Loaded values replace the fields at once and are checked only when OK is pressed.
			updateIni(true, file);
		}
	}

	/**
	 * 等高線のレイヤ名（複数の場合は半角カンマで区切る）
	 * @return String[]
	 */
	String[] getLayerContour() {
		String text = jTextFieldLayerContour.getText();
		// Empty or null text gives null rather than an empty array, so callers must handle null.
		if (text == null || text.length() == 0) {
			return null;
		}
		return StringUtil.parseCommaToString(text);
	}
}
