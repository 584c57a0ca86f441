/*
 * Collects the settings for building LandXML contour output from DXF: a single file or a whole
 * folder as input, the contour layer names, which features to write, the schema version, an
 * optional date and time, and the output path. One file-or-folder radio choice drives both the DXF
 * input chooser and the LandXML output chooser. Built in jbInit with defaults, the controls are
 * then overwritten by stored settings through updateIni(true, null) in the constructor. OK
 * validates, saves the settings back and sets isOK before disposing, and the caller reads every
 * value through the getters after the modal dialog returns.
 */
package ixdefen.main.xml;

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
import ixdefen.util.StringUtil;

/**
 * DXFからLandXML(Contour) の ダイアログ
 */
class LandXmlContourFromDxf0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Acts as the title, the DialogInit name that groups the stored settings, and the first
	 * argument of each SwingUtil.checkString call.
	 */
	private String menuName;
	/**
	 * Provides the parent frame for the choosers and the report target for reading or writing a
	 * chosen settings file; the class holds it for the dialog's whole life.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after a successful check and save; Cancel and initialize
	 * clear it. Closing the window by other means leaves the old value, which is why callers call
	 * initialize before showing the dialog again.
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
	/**
	 * Keeps the two radio buttons exclusive. Its selection decides whether both the DXF input
	 * chooser and the LandXML output chooser work on a single file or on a folder.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldOpenDxf = new JTextField(30);
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	/**
	 * Holds comma-separated layer names; getLayerNameContour passes its text to
	 * StringUtil.parseCommaToString, and checkValid requires it to be filled.
	 */
	private final JTextField jTextFieldLayerNameContour = new JTextField(10);
	private final JPanel jPanelLayerNameContour = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * checkValid requires none of these three boxes; jbInit starts with only the contour box
	 * selected.
	 */
	private final JCheckBox jCheckBoxOutputContour = new JCheckBox("等高線");
	private final JCheckBox jCheckBoxOutputVertex = new JCheckBox("等高線の頂点");
	private final JCheckBox jCheckBoxOutputTin = new JCheckBox("等高線から作成したTIN");
	/**
	 * getSchemaVersion tests only the 1.1 button, so any other state yields the 1.2 constant.
	 */
	private final ButtonGroup buttonGroupSchemaVersion = new ButtonGroup();
	private final JPanel jPanelSchemaVersion = new JPanel();
	private final JRadioButton jRadioButtonSchemaVersion11 = new JRadioButton("1.1");
	private final JRadioButton jRadioButtonSchemaVersion12 = new JRadioButton("1.2");
	/**
	 * Free text returned unchanged by getStringDate; checkValid does not require it, and neither
	 * does it require the time field below.
	 */
	private final JTextField jTextFieldStringDate = new JTextField(10);
	private final JPanel jPanelStringDate = new JPanel();
	private final JTextField jTextFieldStringTime = new JTextField(10);
	private final JPanel jPanelStringTime = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveXml = new JTextField(30);
	private final JButton jButtonSaveXml = new JButton("選択...");
	private final JPanel jPanelSaveXml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LandXmlContourFromDxf0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is printed and swallowed. The stored settings are still applied
		// and the window is still packed afterwards.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after the defaults set in jbInit, so stored values, where present, replace them.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, the dialog blocks the caller's setVisible(true) until OK or Cancel disposes
		// it.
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
				DialogHelp.processHelp("LandXmlContourFromDxf0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// GridLayout(1, 0) keeps the label and both radios in a single row, with as many columns
		// as there are components.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File is the starting choice; the stored radio states applied later by updateIni may
		// change it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("DXFファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state is read at click time, so switching between file and folder
				// affects the next chooser opened without rebuilding anything.
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelLayerNameContour.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameContour.add(new JLabel("等高線のレイヤ名 (カンマ区切り) "), BorderLayout.WEST);
		jPanelLayerNameContour.add(jTextFieldLayerNameContour, BorderLayout.CENTER);
		jTextFieldLayerNameContour.setText("");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelLayerNameContour);
		jPanelCenter.add(jPanelSection0);
		// Default feature choice before stored settings are applied.
		jCheckBoxOutputContour.setSelected(true);
		jPanelSchemaVersion.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelSchemaVersion.add(new JLabel("LandXMLのバージョン"));
		buttonGroupSchemaVersion.add(jRadioButtonSchemaVersion11);
		jPanelSchemaVersion.add(jRadioButtonSchemaVersion11);
		// Version 1.1 is the default until updateIni restores a stored choice.
		jRadioButtonSchemaVersion11.setSelected(true);
		buttonGroupSchemaVersion.add(jRadioButtonSchemaVersion12);
		jPanelSchemaVersion.add(jRadioButtonSchemaVersion12);
		jPanelStringDate.setLayout(new BorderLayout(0, 0));
		jPanelStringDate.add(new JLabel("日付 (空欄の場合 今日) "), BorderLayout.WEST);
		jPanelStringDate.add(jTextFieldStringDate, BorderLayout.CENTER);
		jTextFieldStringDate.setText("");
		jPanelStringTime.setLayout(new BorderLayout(0, 0));
		jPanelStringTime.add(new JLabel("時刻 (空欄の場合 現在) "), BorderLayout.WEST);
		jPanelStringTime.add(jTextFieldStringTime, BorderLayout.CENTER);
		jTextFieldStringTime.setText("");
		jPanelSection1.setBorder(new TitledBorder(null, "LandXMLに出力する地物", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows: the three feature boxes, then the version row, then date and time.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jCheckBoxOutputContour);
		jPanelSection1.add(jCheckBoxOutputVertex);
		jPanelSection1.add(jCheckBoxOutputTin);
		jPanelSection1.add(jPanelSchemaVersion);
		jPanelSection1.add(jPanelStringDate);
		jPanelSection1.add(jPanelStringTime);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveXml.setLayout(new BorderLayout(0, 0));
		jPanelSaveXml.add(new JLabel("LandXMLファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveXml.add(jTextFieldSaveXml, BorderLayout.CENTER);
		jPanelSaveXml.add(jButtonSaveXml, BorderLayout.EAST);
		jButtonSaveXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the same file-or-folder choice as the input, so a folder of DXF files pairs
				// with an output folder and a single file with a single file.
				DialogSave.selectSaveXml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveXml, appMediator.getLandFrame());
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
		// Each call builds its own DialogInit. On read, the file is loaded before the controls
		// take its values; on write, every control is recorded before saveFile runs.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each radio button of both groups has its own key, and every key repeats its field name.
		// The same line covers storing and restoring, so a new control needs just one entry here.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldLayerNameContour, "jTextFieldLayerNameContour", isRead);
		dialogInit.updateIni(jCheckBoxOutputContour, "jCheckBoxOutputContour", isRead);
		dialogInit.updateIni(jCheckBoxOutputVertex, "jCheckBoxOutputVertex", isRead);
		dialogInit.updateIni(jCheckBoxOutputTin, "jCheckBoxOutputTin", isRead);
		dialogInit.updateIni(jRadioButtonSchemaVersion11, "jRadioButtonSchemaVersion11", isRead);
		dialogInit.updateIni(jRadioButtonSchemaVersion12, "jRadioButtonSchemaVersion12", isRead);
		dialogInit.updateIni(jTextFieldStringDate, "jTextFieldStringDate", isRead);
		dialogInit.updateIni(jTextFieldStringTime, "jTextFieldStringTime", isRead);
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
	 * DXFファイル(フォルダ)
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 等高線 の場合true
	 * @return boolean
	 */
	boolean isOutputContour() {
		return jCheckBoxOutputContour.isSelected();
	}

	/**
	 * 等高線の頂点 の場合true
	 * @return boolean
	 */
	boolean isOutputVertex() {
		return jCheckBoxOutputVertex.isSelected();
	}

	/**
	 * 等高線から作成したTIN の場合true
	 * @return boolean
	 */
	boolean isOutputTin() {
		return jCheckBoxOutputTin.isSelected();
	}

	/**
	 * LandXMLのスキーマのバージョン (LandXmlWriter.SCHEMA_VERSION_1_1 など)
	 * @return int
	 */
	int getSchemaVersion() {
		// Example: 1.1 selected returns SCHEMA_VERSION_1_1; 1.2 selected, or neither selected,
		// returns SCHEMA_VERSION_1_2.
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
	 * LandXMLファイル(フォルダ)
	 * @return String
	 */
	String getSaveXml() {
		return jTextFieldSaveXml.getText();
	}

	/**
	 * 等高線のレイヤ名
	 * @return String[]
	 */
	String[] getLayerNameContour() {
		// The split is done by StringUtil.parseCommaToString on the raw text. OK never closes the
		// dialog with this field blank, because checkValid requires it.
		return StringUtil.parseCommaToString(jTextFieldLayerNameContour.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Three required fields, checked in order; the first failure stops the check, so one press
		// shows at most one warning.
		if (!SwingUtil.checkString(menuName, "DXFファイル(フォルダ)", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "等高線のレイヤ名 (カンマ区切り)", jTextFieldLayerNameContour)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LandXMLファイル(フォルダ)", jTextFieldSaveXml)) {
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
		// Centres on the parent. Example: parent at (0, 0) sized 1000x800 and dialog 500x400 gives
		// the point (250, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen: x ends between 0 and screen width minus dialog width. When
		// the dialog is wider than the screen, the upper bound is negative and the result is 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check returns early, leaving the dialog open and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Settings are stored only on a valid OK, and the flag is set before dispose releases the
		// modal caller.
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
		// A null result from getFileSave means nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Values loaded from the chosen file replace the control values; the default store is
		// rewritten only if OK follows.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
