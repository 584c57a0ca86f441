/*
 * Builds a modal Swing form for turning point files in an input folder into LandXML files in an
 * output folder. It collects the input extension, the header flag, the X, Y and Z columns, the
 * schema version, date, time and surface name. Construction lays out the controls in jbInit, lets
 * stored settings replace the defaults through updateIni, then packs. OK validates the required
 * text fields, saves the current values as stored settings, sets isOK and disposes. The caller
 * then reads each choice through the package-private getters, and isOK is the only state the
 * handlers share with it.
 */
package ixdefen.main.csv;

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

import ixdefen.file.xml.LandXmlWriter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * CSVからLandXML(CgPoint) の ダイアログ
 */
class CSVCsvToLandXmlCgPoint0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to DialogInit and its pickers, and as the title
	 * of each validation warning.
	 */
	private String menuName;
	/**
	 * Gives the land frame used as parent of both folder choosers. It also gives the land report
	 * used when settings are saved to or loaded from a chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only after a validated OK. Cancel and initialize clear it, and any other way of
	 * closing leaves it as it was.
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
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton(".dat");
	private final JRadioButton jRadioButtonFormatSim = new JRadioButton(".sim");
	private final JCheckBox jCheckBoxHasHeader = new JCheckBox("1行目はヘッダ(見出し)行");
	/**
	 * Survey X (north-south) column box, which is read by getColumnIndexY.
	 */
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	/**
	 * Survey Y (east-west) column box, which is read by getColumnIndexX.
	 */
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZ = new JComboBox<String>();
	private final JPanel jPanelCoordXYZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupSchemaVersion = new ButtonGroup();
	private final JPanel jPanelSchemaVersion = new JPanel();
	private final JRadioButton jRadioButtonSchemaVersion11 = new JRadioButton("1.1");
	private final JRadioButton jRadioButtonSchemaVersion12 = new JRadioButton("1.2");
	private final JTextField jTextFieldStringDate = new JTextField(10);
	private final JPanel jPanelStringDate = new JPanel();
	private final JTextField jTextFieldStringTime = new JTextField(10);
	private final JPanel jPanelStringTime = new JPanel();
	private final JTextField jTextFieldSurfaceName = new JTextField(10);
	private final JPanel jPanelSurfaceName = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveXml = new JTextField(30);
	private final JButton jButtonSaveXml = new JButton("選択...");
	private final JPanel jPanelSaveXml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVCsvToLandXmlCgPoint0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// A layout failure is only printed. Construction continues and stored settings are
			// still applied.
			exc.printStackTrace();
		}
		// Must follow jbInit, because the defaults set there are overwritten by any stored values.
		// Those defaults include surface name "0", Y column 1 and Z column 2. pack then gives the
		// dialog the size that setLocationToCenter relies on.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				// The help key is this class's simple name.
				DialogHelp.processHelp("CSVCsvToLandXmlCgPoint0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("入力フォルダ "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always passes false, the value the CSV-to-CSV dialog passes when its folder
				// radio is chosen. This chooser therefore always selects a folder, matching the
				// input-folder label.
				DialogOpen.selectOpenAny(false, jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		// One row of equal cells holds the label and the four extension radios.
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("入力ファイルの拡張子"));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatDat);
		// .sim joins the same exclusive group, so at most one isFormat getter reports true at a
		// time.
		buttonGroupFormat.add(jRadioButtonFormatSim);
		jPanelFormat.add(jRadioButtonFormatSim);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		// Y starts at the second column and Z at the third. The column boxes must hold at least
		// three entries for the Z default.
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYZ.setSelectedIndex(2);
		jPanelCoordXYZ.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelCoordXYZ.add(jComboBoxCoordXYZ, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The six rows match the six sub-panels added below.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jCheckBoxHasHeader);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelCenter.add(jPanelSection0);
		jPanelSchemaVersion.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelSchemaVersion.add(new JLabel("LandXMLのバージョン"));
		buttonGroupSchemaVersion.add(jRadioButtonSchemaVersion11);
		jPanelSchemaVersion.add(jRadioButtonSchemaVersion11);
		// Schema 1.1 is the default until stored settings say otherwise.
		jRadioButtonSchemaVersion11.setSelected(true);
		buttonGroupSchemaVersion.add(jRadioButtonSchemaVersion12);
		jPanelSchemaVersion.add(jRadioButtonSchemaVersion12);
		jPanelStringDate.setLayout(new BorderLayout(0, 0));
		jPanelStringDate.add(new JLabel("日付 (空欄の場合 今日) "), BorderLayout.WEST);
		jPanelStringDate.add(jTextFieldStringDate, BorderLayout.CENTER);
		// Date and time start blank, which their labels treat as today and now. checkValid does
		// not require them.
		jTextFieldStringDate.setText("");
		jPanelStringTime.setLayout(new BorderLayout(0, 0));
		jPanelStringTime.add(new JLabel("時刻 (空欄の場合 現在) "), BorderLayout.WEST);
		jPanelStringTime.add(jTextFieldStringTime, BorderLayout.CENTER);
		jTextFieldStringTime.setText("");
		jPanelSurfaceName.setLayout(new BorderLayout(0, 0));
		jPanelSurfaceName.add(new JLabel("サーフェスの名前 "), BorderLayout.WEST);
		jPanelSurfaceName.add(jTextFieldSurfaceName, BorderLayout.CENTER);
		// The surface name starts as "0" and is the only LandXML-section field that checkValid
		// requires.
		jTextFieldSurfaceName.setText("0");
		jPanelSection1.setBorder(new TitledBorder(null, "LandXML", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The four rows match the version, date, time and surface-name panels.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelSchemaVersion);
		jPanelSection1.add(jPanelStringDate);
		jPanelSection1.add(jPanelStringTime);
		jPanelSection1.add(jPanelSurfaceName);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveXml.setLayout(new BorderLayout(0, 0));
		jPanelSaveXml.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelSaveXml.add(jTextFieldSaveXml, BorderLayout.CENTER);
		jPanelSaveXml.add(jButtonSaveXml, BorderLayout.EAST);
		jButtonSaveXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Also passes false, so the output is picked as a folder just as the input is.
				DialogSave.selectSaveXml(false, jTextFieldSaveXml, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveXml);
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
		// Follows the same order as the other dialog. Stored values are loaded before the controls
		// are bound, and the file is saved only after every control has been written.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys must match between read and write, or saved values stop being restored. Both
		// version radios and all four format radios are stored so the chosen one comes back.
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jRadioButtonFormatSim, "jRadioButtonFormatSim", isRead);
		dialogInit.updateIni(jCheckBoxHasHeader, "jCheckBoxHasHeader", isRead);
		// The third argument is null for all three column boxes.
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);
		dialogInit.updateIni(jRadioButtonSchemaVersion11, "jRadioButtonSchemaVersion11", isRead);
		dialogInit.updateIni(jRadioButtonSchemaVersion12, "jRadioButtonSchemaVersion12", isRead);
		dialogInit.updateIni(jTextFieldStringDate, "jTextFieldStringDate", isRead);
		dialogInit.updateIni(jTextFieldStringTime, "jTextFieldStringTime", isRead);
		dialogInit.updateIni(jTextFieldSurfaceName, "jTextFieldSurfaceName", isRead);
		dialogInit.updateIni(jTextFieldSaveXml, "jTextFieldSaveXml", isRead);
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
		// Resets the flag so a past OK is not mistaken for a new one when the dialog is reopened.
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
	 * 入力フォルダ
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * .csv の場合true
	 * @return boolean
	 */
	boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * .txt の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * .dat の場合true
	 * @return boolean
	 */
	boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	 * .sim の場合true
	 * @return boolean
	 */
	boolean isFormatSim() {
		return jRadioButtonFormatSim.isSelected();
	}

	/**
	 * 1行目はヘッダ(見出し)行 の場合true
	 * @return boolean
	 */
	boolean hasHeader() {
		return jCheckBoxHasHeader.isSelected();
	}

	/**
	 * 数学X(測量Y、東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexX() {
		// Returns the survey-Y box because survey Y (east-west) is the mathematical X axis. With
		// no stored value this gives 1.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexY() {
		// Returns the survey-X box because survey X (north-south) is the mathematical Y axis.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * Z(標高)の列 (0から)
	 * @return int
	 */
	int getColumnIndexZ() {
		// Z is not swapped. With no stored value this returns 2, the third column.
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * LandXMLのスキーマのバージョン (LandXmlWriter.SCHEMA_VERSION_1_1 など)
	 * @return int
	 */
	int getSchemaVersion() {
		// Any state other than 1.1 being selected maps to the 1.2 constant, including a state with
		// neither radio on.
		if (jRadioButtonSchemaVersion11.isSelected()) {
			return LandXmlWriter.SCHEMA_VERSION_1_1;
		}
		return LandXmlWriter.SCHEMA_VERSION_1_2;
	}

	/**
	 * 日付 (空欄の場合 今日)
	 * @return String
	 */
	String getStringDate() {
		// Returned exactly as typed, including when blank. A blank value is not replaced here.
		return jTextFieldStringDate.getText();
	}

	/**
	 * 時刻 (空欄の場合 現在)
	 * @return String
	 */
	String getStringTime() {
		return jTextFieldStringTime.getText();
	}

	/**
	 * サーフェスの名前
	 * @return String
	 */
	String getSurfaceName() {
		return jTextFieldSurfaceName.getText();
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getSaveXml() {
		return jTextFieldSaveXml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the input folder, surface name and output folder are required. Checks stop at the
		// first failure, so one warning appears per press.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "サーフェスの名前", jTextFieldSurfaceName)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveXml)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Needs the size set by pack in the constructor. Before pack, the size is zero and the
		// dialog would be placed at the parent's centre point rather than centred.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// For example, a parent at (0, 0) sized 1024x768 and a dialog of 500x400 give (262, 184).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen. A parent at (-300, 0) gives x = -300 + 262 = -38, which becomes 0.
		// The upper limit of screen width minus dialog width keeps the right edge visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid field keeps the dialog open with isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Saving here makes the accepted values the defaults for the next construction of this
		// dialog.
		updateIni(false, null);
		isOK = true;
		// Disposing releases the modal wait so the caller can read isOK and the getters.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel leaves stored settings as they were.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes only when the user picked a file. A null return means the picker was cancelled.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Applies the chosen file to the controls immediately. It becomes the default storage only
		// if OK is pressed afterwards.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
