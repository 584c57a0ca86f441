/*
 * Collects the settings for building a TIN from DEM point data: a point file or folder with its
 * format and column layout, an optional DXF region with an offset, a maximum triangle edge length
 * and an output path. The constructor builds the controls and then loads the last saved settings
 * over the built-in defaults, so a reopened dialog shows what was last confirmed. The caller shows
 * the modal dialog, then reads isOK and the getters. OK validates, saves the settings and closes,
 * while Cancel only closes. Settings can also be written to or loaded from a chosen file at any
 * time without closing.
 */
package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import ixdefen.util.StringUtil;

/**
 * DEMから縦横断用TIN作成 の ダイアログ
 */
class DEMToSectionTin0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only the OK and Cancel handlers and initialize change this. It stays true after a confirmed
	 * run until initialize clears it, so a caller reusing this instance should call initialize
	 * before showing it again.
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
	private final JTextField jTextFieldFolderOpenPoint = new JTextField(30);
	private final JButton jButtonFolderOpenPoint = new JButton("選択...");
	private final JPanel jPanelFolderOpenPoint = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatSim = new JRadioButton("SIM");
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton("CSV");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("TXT");
	private final JRadioButton jRadioButtonFormatXyz = new JRadioButton("XYZ");
	private final JCheckBox jCheckBoxHasHeader = new JCheckBox("1行目は見出し (SIM以外)");
	private final JComboBox<String> jComboBoxColumnIndexXYX = new JComboBox<String>();
	private final JPanel jPanelColumnIndexXYX = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexXYY = new JComboBox<String>();
	private final JPanel jPanelColumnIndexXYY = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexXYZ = new JComboBox<String>();
	private final JPanel jPanelColumnIndexXYZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxRegionDxf = new JCheckBox("ライン・ポリラインのDXFで区域を指定する");
	private final JTextField jTextFieldOpenDxf = new JTextField(30);
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldOffsetFromPolyline = new JTextField(10);
	private final JPanel jPanelOffsetFromPolyline = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldEdgeMaxLength = new JTextField(10);
	private final JPanel jPanelEdgeMaxLength = new JPanel();
	private final JTextField jTextFieldSaveTinTxt = new JTextField(30);
	private final JButton jButtonSaveTinTxt = new JButton("選択...");
	private final JPanel jPanelSaveTinTxt = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMToSectionTin0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the controls is only printed, so construction goes on and the
		// saved settings are still read into whatever controls exist.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit, because the defaults set there (SIM format, columns 0/1/2, offset
		// 20.0, edge length 10.0) are fallbacks that stored values then overwrite. pack runs last
		// so the size fits the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, the caller's show call blocks until OK or Cancel disposes the dialog, so
		// isOK can be read right after it returns.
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
				DialogHelp.processHelp("DEMToSectionTin0Dialog");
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
		// Both input-mode buttons share one group so that selecting one clears the other; File
		// starts selected.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFolderOpenPoint.setLayout(new BorderLayout(0, 0));
		jPanelFolderOpenPoint.add(new JLabel("点ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelFolderOpenPoint.add(jTextFieldFolderOpenPoint, BorderLayout.CENTER);
		jPanelFolderOpenPoint.add(jButtonFolderOpenPoint, BorderLayout.EAST);
		jButtonFolderOpenPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-or-folder mode is read when the button is clicked, so switching the
				// radio button changes what the next chooser picks.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldFolderOpenPoint, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("点ファイルの形式"));
		// The format buttons share one group and SIM starts selected; the header checkbox label
		// marks it as not applying to SIM.
		buttonGroupFormat.add(jRadioButtonFormatSim);
		jPanelFormat.add(jRadioButtonFormatSim);
		jRadioButtonFormatSim.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatXyz);
		jPanelFormat.add(jRadioButtonFormatXyz);
		// The three column boxes are filled by the same helper and default to indexes 0, 1 and 2,
		// so a plain X,Y,Z layout needs no change.
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexXYX);
		jPanelColumnIndexXYX.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelColumnIndexXYX.add(jComboBoxColumnIndexXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexXYY);
		jComboBoxColumnIndexXYY.setSelectedIndex(1);
		jPanelColumnIndexXYY.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelColumnIndexXYY.add(jComboBoxColumnIndexXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexXYZ);
		jComboBoxColumnIndexXYZ.setSelectedIndex(2);
		jPanelColumnIndexXYZ.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelColumnIndexXYZ.add(jComboBoxColumnIndexXYZ, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows, one per control added below. With an eighth component GridLayout would
		// compute a second column, so the row count must grow with any added row.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelFolderOpenPoint);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jCheckBoxHasHeader);
		jPanelSection0.add(jPanelColumnIndexXYX);
		jPanelSection0.add(jPanelColumnIndexXYY);
		jPanelSection0.add(jPanelColumnIndexXYZ);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("区域のDXF "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fills the DXF path field, which is what checkValid tests and getOpenDxf returns,
				// so a typed path works the same way.
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelOffsetFromPolyline.setLayout(new BorderLayout(0, 0));
		jPanelOffsetFromPolyline.add(new JLabel("ライン・ポリラインからのオフセット(m) "), BorderLayout.WEST);
		jPanelOffsetFromPolyline.add(jTextFieldOffsetFromPolyline, BorderLayout.CENTER);
		// The default offset of 20.0 m stays only until saved settings replace it in the
		// constructor.
		jTextFieldOffsetFromPolyline.setText("20.0");
		jPanelSection1.setBorder(new TitledBorder(null, "区域", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxRegionDxf);
		jPanelSection1.add(jPanelOpenDxf);
		jPanelSection1.add(jPanelOffsetFromPolyline);
		jPanelCenter.add(jPanelSection1);
		jPanelEdgeMaxLength.setLayout(new BorderLayout(0, 0));
		jPanelEdgeMaxLength.add(new JLabel("三角形の辺の最大長(m) "), BorderLayout.WEST);
		jPanelEdgeMaxLength.add(jTextFieldEdgeMaxLength, BorderLayout.CENTER);
		// The default maximum edge length of 10.0 m, likewise replaced by any saved value.
		jTextFieldEdgeMaxLength.setText("10.0");
		jPanelSaveTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinTxt.add(new JLabel("TIN(.txt)ファイル "), BorderLayout.WEST);
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);
		jPanelSaveTinTxt.add(jButtonSaveTinTxt, BorderLayout.EAST);
		jButtonSaveTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldSaveTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelEdgeMaxLength);
		jPanelSection2.add(jPanelSaveTinTxt);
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
		// A fresh DialogInit is built from menuName on every call, whether reading or writing.
		DialogInit dialogInit = new DialogInit(menuName);
		// Loading happens before the per-control calls so that they can copy the loaded values
		// into the controls. With no file the default store is read; otherwise the chosen file is
		// read together with the app's land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same list of control/name pairs serves both directions, so reading and writing
		// always cover the same controls. The name strings must stay as they are to match settings
		// already saved, and each radio button of a group is stored on its own.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldFolderOpenPoint, "jTextFieldFolderOpenPoint", isRead);
		dialogInit.updateIni(jRadioButtonFormatSim, "jRadioButtonFormatSim", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatXyz, "jRadioButtonFormatXyz", isRead);
		dialogInit.updateIni(jCheckBoxHasHeader, "jCheckBoxHasHeader", isRead);
		// Combo boxes take one more argument, passed as null for all three.
		dialogInit.updateIni(jComboBoxColumnIndexXYX, "jComboBoxColumnIndexXYX", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexXYY, "jComboBoxColumnIndexXYY", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexXYZ, "jComboBoxColumnIndexXYZ", null, isRead);
		dialogInit.updateIni(jCheckBoxRegionDxf, "jCheckBoxRegionDxf", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldOffsetFromPolyline, "jTextFieldOffsetFromPolyline", isRead);
		dialogInit.updateIni(jTextFieldEdgeMaxLength, "jTextFieldEdgeMaxLength", isRead);
		dialogInit.updateIni(jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", isRead);
		// Writing comes only after every control has been copied in, so the saved data covers all
		// fields.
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
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 点ファイル(フォルダ)
	 * @return String
	 */
	String getFolderOpenPoint() {
		return jTextFieldFolderOpenPoint.getText();
	}

	/**
	 * SIM の場合true
	 * @return boolean
	 */
	boolean isFormatSim() {
		return jRadioButtonFormatSim.isSelected();
	}

	/**
	 * CSV の場合true
	 * @return boolean
	 */
	boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * TXT の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * XYZ の場合true
	 * @return boolean
	 */
	boolean isFormatXyz() {
		return jRadioButtonFormatXyz.isSelected();
	}

	/**
	 * 1行目は見出し (SIM以外) の場合true
	 * @return boolean
	 */
	boolean hasHeader() {
		return jCheckBoxHasHeader.isSelected();
	}

	/**
	 * X列 (測量X、南北)
	 * @return int
	 */
	int getColumnIndexXYX() {
		// Returns the zero-based position in the list built by initializeComboBoxForColumn,
		// unchanged, or -1 if nothing is selected.
		return jComboBoxColumnIndexXYX.getSelectedIndex();
	}

	/**
	 * Y列 (測量Y、東西)
	 * @return int
	 */
	int getColumnIndexXYY() {
		return jComboBoxColumnIndexXYY.getSelectedIndex();
	}

	/**
	 * Z列 (標高)
	 * @return int
	 */
	int getColumnIndexXYZ() {
		return jComboBoxColumnIndexXYZ.getSelectedIndex();
	}

	/**
	 * ライン・ポリラインのDXFで区域を指定する の場合true
	 * @return boolean
	 */
	boolean isRegionDxf() {
		return jCheckBoxRegionDxf.isSelected();
	}

	/**
	 * 区域のDXF
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * ライン・ポリラインからのオフセット(m)
	 * @return double
	 */
	double getOffsetFromPolyline() {
		// Parsing is left to StringUtil. After a confirmed OK, this text has already passed
		// checkPositiveDouble.
		return StringUtil.parseDouble(jTextFieldOffsetFromPolyline.getText());
	}

	/**
	 * 三角形の辺の最大長(m)
	 * @return double
	 */
	double getEdgeMaxLength() {
		return StringUtil.parseDouble(jTextFieldEdgeMaxLength.getText());
	}

	/**
	 * TIN(.txt)ファイル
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
		// Checks run in this order and stop at the first failure, so the user sees one warning at
		// a time.
		if (!SwingUtil.checkString(menuName, "点ファイル(フォルダ)", jTextFieldFolderOpenPoint)) {
			return false;
		}
		// The offset is checked even when the DXF region is off, so an invalid offset blocks OK in
		// either case.
		if (!SwingUtil.checkPositiveDouble(menuName, "ライン・ポリラインからのオフセット(m)", jTextFieldOffsetFromPolyline)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "三角形の辺の最大長(m)", jTextFieldEdgeMaxLength)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIN(.txt)ファイル", jTextFieldSaveTinTxt)) {
			return false;
		}
		// The DXF path is required only when the region checkbox is selected; otherwise an empty
		// path is accepted.
		if (jCheckBoxRegionDxf.isSelected() && !SwingUtil.checkString(menuName, "区域のDXF", jTextFieldOpenDxf)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers on the parent, then clamps to the screen. For example, a parent at (100, 50)
		// sized 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300, 200), which a
		// 1920x1080 screen leaves as it is. A dialog wider than the screen makes the upper bound
		// negative, and the max pins x to 0. Call it after pack so getSize is the real size.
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
		// On invalid input the warning has already been shown; the dialog stays open and nothing
		// is saved.
		if (!checkValid()) {
			return;
		}
		// Only confirmed settings reach the default store, which the constructor reads the next
		// time the dialog is built.
		updateIni(false, null);
		// Set before dispose so the value is in place when the caller's blocking show call
		// returns.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Edits stay in this instance's controls but are not written to the store.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was dismissed. Saving here neither validates nor closes
		// the dialog.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file overwrites the controls without validation; the default store changes
		// only on a later OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
