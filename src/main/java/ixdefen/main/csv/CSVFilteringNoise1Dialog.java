/*
 * Collects the settings for finding needle-shaped spikes in point CSV data and exposes them
 * through package-private getters. Besides the input file or folder, extension, header rows and
 * columns, it gathers several needle settings. These are a point spacing class, which Z to keep
 * for a shared XY, the needle direction, a slope angle in degrees, a judgement mode, and an option
 * to list the needle pyramids for confirmation. It also takes three optional output paths. The
 * constructor builds the components, loads saved values through updateIni and packs. OK validates,
 * stores all values in the default settings store, sets isOK and disposes; the settings buttons
 * exchange values with a user-chosen file.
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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * CSVのノイズを除去(針) の ダイアログ
 */
class CSVFilteringNoise1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	/**
	 * Provides the land frame used as the parent of every file chooser, and the land report handed
	 * over when settings go to or come from a user-chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * processButtonOk is the only place that sets this true, and it does so only after checkValid
	 * succeeds. Cancel and initialize clear it. A title-bar close touches neither, so a reused
	 * instance needs initialize before each showing to avoid reporting an earlier OK.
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
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JPanel jPanelExtension = new JPanel();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonExtensionDat = new JRadioButton(".dat");
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZ = new JComboBox<String>();
	private final JPanel jPanelCoordXYZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupPointInterval = new ButtonGroup();
	private final JPanel jPanelPointInterval = new JPanel();
	private final JRadioButton jRadioButtonPointInterval00010 = new JRadioButton("1cm前後（地上レーザスキャナ、MMS）");
	private final JRadioButton jRadioButtonPointInterval00100 = new JRadioButton("10cm前後（ドローンの画像）");
	private final JRadioButton jRadioButtonPointInterval01000 = new JRadioButton("1m前後か、それ以上");
	private final ButtonGroup buttonGroupHold = new ButtonGroup();
	private final JPanel jPanelHold = new JPanel();
	private final JRadioButton jRadioButtonHoldLower = new JRadioButton("低い方");
	private final JRadioButton jRadioButtonHoldUpper = new JRadioButton("高い方");
	private final ButtonGroup buttonGroupUpwardDownward = new ButtonGroup();
	private final JPanel jPanelUpwardDownward = new JPanel();
	private final JRadioButton jRadioButtonUpwardDownwardUpward = new JRadioButton("上向き");
	private final JRadioButton jRadioButtonUpwardDownwardDownward = new JRadioButton("下向き");
	private final JTextField jTextFieldAngleDegree = new JTextField(10);
	private final JPanel jPanelAngleDegree = new JPanel();
	private final ButtonGroup buttonGroupJudge = new ButtonGroup();
	private final JPanel jPanelJudge = new JPanel();
	private final JRadioButton jRadioButtonJudgeAll = new JRadioButton("全点");
	private final JRadioButton jRadioButtonJudgeMinusOne = new JRadioButton("全点-1");
	private final JRadioButton jRadioButtonJudgeMinusTwo = new JRadioButton("全点-2");
	/**
	 * A JCheckBox starts unchecked, and checkValid does not look at this option.
	 */
	private final JCheckBox jCheckBoxOptionShowConfirm = new JCheckBox("確認リストへ針の多角錐を表示");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsvNormal = new JTextField(30);
	private final JButton jButtonSaveCsvNormal = new JButton("選択...");
	private final JPanel jPanelSaveCsvNormal = new JPanel();
	private final JTextField jTextFieldSaveCsvNeedle = new JTextField(30);
	private final JButton jButtonSaveCsvNeedle = new JButton("選択...");
	private final JPanel jPanelSaveCsvNeedle = new JPanel();
	private final JTextField jTextFieldSaveShpPyramid = new JTextField(30);
	private final JButton jButtonSaveShpPyramid = new JButton("選択...");
	private final JPanel jPanelSaveShpPyramid = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	CSVFilteringNoise1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception while building components is printed and swallowed. updateIni and pack then
		// run on whatever was attached before the failure.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Comes after jbInit so that the components and their default selections exist before
		// values are exchanged with the settings store. A null file means the default store.
		updateIni(true, file);
		// Gives the dialog its real size, which setLocationToCenter reads through getSize.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the calling thread until the dialog is disposed or
		// hidden. Only then are isOK and the getters meaningful to the caller.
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
				DialogHelp.processHelp("CSVFilteringNoise1Dialog");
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
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is preselected; the ButtonGroup makes selecting one mode deselect the other.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("点のファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mode is read at click time, so the chooser follows the radio button as it
				// currently stands.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jPanelExtension.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelExtension.add(new JLabel("フォルダ指定時の拡張子"));
		buttonGroupExtension.add(jRadioButtonExtensionCsv);
		jPanelExtension.add(jRadioButtonExtensionCsv);
		jRadioButtonExtensionCsv.setSelected(true);
		buttonGroupExtension.add(jRadioButtonExtensionTxt);
		jPanelExtension.add(jRadioButtonExtensionTxt);
		buttonGroupExtension.add(jRadioButtonExtensionDat);
		jPanelExtension.add(jRadioButtonExtensionDat);
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("ヘッダ(見出し)の行数 "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		// Y and Z are preset to indexes 1 and 2; X keeps the selection left by
		// initializeComboBoxForColumn. Values read in updateIni may then override all three.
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
		// Seven rows for the seven panels added below. An eighth panel without a higher row count
		// makes GridLayout compute two columns and rearrange the section.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelExtension);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelCenter.add(jPanelSection0);
		jPanelPointInterval.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelPointInterval.add(new JLabel("ポイントのおおよその間隔"));
		buttonGroupPointInterval.add(jRadioButtonPointInterval00010);
		jPanelPointInterval.add(jRadioButtonPointInterval00010);
		// The 1 cm option is the default spacing class.
		jRadioButtonPointInterval00010.setSelected(true);
		buttonGroupPointInterval.add(jRadioButtonPointInterval00100);
		jPanelPointInterval.add(jRadioButtonPointInterval00100);
		buttonGroupPointInterval.add(jRadioButtonPointInterval01000);
		jPanelPointInterval.add(jRadioButtonPointInterval01000);
		jPanelHold.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelHold.add(new JLabel("同一XY座標でのZ値の採り方"));
		buttonGroupHold.add(jRadioButtonHoldLower);
		jPanelHold.add(jRadioButtonHoldLower);
		// Keeping the lower Z is the default when points share XY coordinates.
		jRadioButtonHoldLower.setSelected(true);
		buttonGroupHold.add(jRadioButtonHoldUpper);
		jPanelHold.add(jRadioButtonHoldUpper);
		jPanelUpwardDownward.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelUpwardDownward.add(new JLabel("針の向き"));
		buttonGroupUpwardDownward.add(jRadioButtonUpwardDownwardUpward);
		jPanelUpwardDownward.add(jRadioButtonUpwardDownwardUpward);
		// Upward is the default needle direction.
		jRadioButtonUpwardDownwardUpward.setSelected(true);
		buttonGroupUpwardDownward.add(jRadioButtonUpwardDownwardDownward);
		jPanelUpwardDownward.add(jRadioButtonUpwardDownwardDownward);
		jPanelAngleDegree.setLayout(new BorderLayout(0, 0));
		jPanelAngleDegree.add(new JLabel("傾斜角(度) "), BorderLayout.WEST);
		jPanelAngleDegree.add(jTextFieldAngleDegree, BorderLayout.CENTER);
		// Defaults to 60.0. checkValid requires a positive number but applies no upper bound, so
		// values above 90 pass.
		jTextFieldAngleDegree.setText("60.0");
		jPanelJudge.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelJudge.add(new JLabel("針の判定"));
		buttonGroupJudge.add(jRadioButtonJudgeAll);
		jPanelJudge.add(jRadioButtonJudgeAll);
		// All points is the default judgement mode.
		jRadioButtonJudgeAll.setSelected(true);
		buttonGroupJudge.add(jRadioButtonJudgeMinusOne);
		jPanelJudge.add(jRadioButtonJudgeMinusOne);
		buttonGroupJudge.add(jRadioButtonJudgeMinusTwo);
		jPanelJudge.add(jRadioButtonJudgeMinusTwo);
		jPanelSection1.setBorder(new TitledBorder(null, "針の判定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows, one for each of the six rows added below; the same GridLayout rule applies if
		// a row is added.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelPointInterval);
		jPanelSection1.add(jPanelHold);
		jPanelSection1.add(jPanelUpwardDownward);
		jPanelSection1.add(jPanelAngleDegree);
		jPanelSection1.add(jPanelJudge);
		jPanelSection1.add(jCheckBoxOptionShowConfirm);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsvNormal.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvNormal.add(new JLabel("針を除いたCSV(フォルダ) "), BorderLayout.WEST);
		jPanelSaveCsvNormal.add(jTextFieldSaveCsvNormal, BorderLayout.CENTER);
		jPanelSaveCsvNormal.add(jButtonSaveCsvNormal, BorderLayout.EAST);
		jButtonSaveCsvNormal.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each output chooser is given the file/folder mode at click time, so outputs are
				// picked as files or folders to match the input.
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsvNormal, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvNeedle.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvNeedle.add(new JLabel("針のCSV(フォルダ) "), BorderLayout.WEST);
		jPanelSaveCsvNeedle.add(jTextFieldSaveCsvNeedle, BorderLayout.CENTER);
		jPanelSaveCsvNeedle.add(jButtonSaveCsvNeedle, BorderLayout.EAST);
		jButtonSaveCsvNeedle.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsvNeedle, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPyramid.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPyramid.add(new JLabel("針の多角錐のシェープファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveShpPyramid.add(jTextFieldSaveShpPyramid, BorderLayout.CENTER);
		jPanelSaveShpPyramid.add(jButtonSaveShpPyramid, BorderLayout.EAST);
		jButtonSaveShpPyramid.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPyramid, 0, appMediator.getLandFrame());
			}
		});
		// Per the title, a blank path skips that output. checkValid checks none of these three, so
		// all of them may be empty.
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsvNormal);
		jPanelSection2.add(jPanelSaveCsvNeedle);
		jPanelSection2.add(jPanelSaveShpPyramid);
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
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Reading loads the source before the per-component calls so they have values to pull. A
		// null file uses the default settings store; otherwise the chosen path is read with the
		// land report passed along.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same list serves both reading and writing, one call per component, with every button
		// of each radio group listed. The key strings tie components to their saved entries, so
		// renaming a key leaves values saved under the old name unmatched.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);
		dialogInit.updateIni(jRadioButtonPointInterval00010, "jRadioButtonPointInterval00010", isRead);
		dialogInit.updateIni(jRadioButtonPointInterval00100, "jRadioButtonPointInterval00100", isRead);
		dialogInit.updateIni(jRadioButtonPointInterval01000, "jRadioButtonPointInterval01000", isRead);
		dialogInit.updateIni(jRadioButtonHoldLower, "jRadioButtonHoldLower", isRead);
		dialogInit.updateIni(jRadioButtonHoldUpper, "jRadioButtonHoldUpper", isRead);
		dialogInit.updateIni(jRadioButtonUpwardDownwardUpward, "jRadioButtonUpwardDownwardUpward", isRead);
		dialogInit.updateIni(jRadioButtonUpwardDownwardDownward, "jRadioButtonUpwardDownwardDownward", isRead);
		dialogInit.updateIni(jTextFieldAngleDegree, "jTextFieldAngleDegree", isRead);
		dialogInit.updateIni(jRadioButtonJudgeAll, "jRadioButtonJudgeAll", isRead);
		dialogInit.updateIni(jRadioButtonJudgeMinusOne, "jRadioButtonJudgeMinusOne", isRead);
		dialogInit.updateIni(jRadioButtonJudgeMinusTwo, "jRadioButtonJudgeMinusTwo", isRead);
		dialogInit.updateIni(jCheckBoxOptionShowConfirm, "jCheckBoxOptionShowConfirm", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvNormal, "jTextFieldSaveCsvNormal", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvNeedle, "jTextFieldSaveCsvNeedle", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPyramid, "jTextFieldSaveShpPyramid", isRead);
		// Saving happens only after all components have been pushed into the store above; saving
		// earlier would write a partial set.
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
		// Resets only isOK; component values are left as they are.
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
	 * 点のファイル(フォルダ)
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * .csv の場合true
	 * @return boolean
	 */
	boolean isExtensionCsv() {
		return jRadioButtonExtensionCsv.isSelected();
	}

	/**
	 * .txt の場合true
	 * @return boolean
	 */
	boolean isExtensionTxt() {
		return jRadioButtonExtensionTxt.isSelected();
	}

	/**
	 * .dat の場合true
	 * @return boolean
	 */
	boolean isExtensionDat() {
		return jRadioButtonExtensionDat.isSelected();
	}

	/**
	 * ヘッダ(見出し)の行数
	 * @return int
	 */
	int getHeaderRow() {
		// The selected index is the header row count, so combo position n must mean n rows.
		// getSelectedIndex returns -1 when nothing is selected.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * 数学X(測量Y、東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexX() {
		// Math X is survey Y, so this reads the survey-Y (east-west) combo; getColumnIndexY is
		// crossed the same way. For example, with the survey-Y combo at its default index 1, this
		// returns 1.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexY() {
		// Math Y is survey X, so this reads the survey-X (north-south) combo.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * Z(標高)の列 (0から)
	 * @return int
	 */
	int getColumnIndexZ() {
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * 1cm前後（地上レーザスキャナ、MMS） の場合true
	 * @return boolean
	 */
	boolean isPointInterval00010() {
		return jRadioButtonPointInterval00010.isSelected();
	}

	/**
	 * 10cm前後（ドローンの画像） の場合true
	 * @return boolean
	 */
	boolean isPointInterval00100() {
		// There is no getter for the third spacing option (1 m or more). It is the case where both
		// isPointInterval00010 and isPointInterval00100 return false, since the ButtonGroup allows
		// only one selection.
		return jRadioButtonPointInterval00100.isSelected();
	}

	/**
	 * 低い方 の場合true
	 * @return boolean
	 */
	boolean isHoldLower() {
		// Only the lower option has a getter, so false here stands for keeping the higher Z.
		return jRadioButtonHoldLower.isSelected();
	}

	/**
	 * 上向き の場合true
	 * @return boolean
	 */
	boolean isUpwardDownwardUpward() {
		// Likewise, only upward has a getter; false stands for downward.
		return jRadioButtonUpwardDownwardUpward.isSelected();
	}

	/**
	 * 傾斜角(度)
	 * @return double
	 */
	double getAngleDegree() {
		// Parses the text at call time. checkValid has required a positive number before OK can
		// set isOK.
		return StringUtil.parseDouble(jTextFieldAngleDegree.getText());
	}

	/**
	 * 全点 の場合true
	 * @return boolean
	 */
	boolean isJudgeAll() {
		// Unlike the spacing, hold and direction groups, all three judgement options have their
		// own getter.
		return jRadioButtonJudgeAll.isSelected();
	}

	/**
	 * 全点-1 の場合true
	 * @return boolean
	 */
	boolean isJudgeMinusOne() {
		return jRadioButtonJudgeMinusOne.isSelected();
	}

	/**
	 * 全点-2 の場合true
	 * @return boolean
	 */
	boolean isJudgeMinusTwo() {
		return jRadioButtonJudgeMinusTwo.isSelected();
	}

	/**
	 * 確認リストへ針の多角錐を表示 の場合true
	 * @return boolean
	 */
	boolean isOptionShowConfirm() {
		return jCheckBoxOptionShowConfirm.isSelected();
	}

	/**
	 * 針を除いたCSV(フォルダ)
	 * @return String
	 */
	String getSaveCsvNormal() {
		return jTextFieldSaveCsvNormal.getText();
	}

	/**
	 * 針のCSV(フォルダ)
	 * @return String
	 */
	String getSaveCsvNeedle() {
		return jTextFieldSaveCsvNeedle.getText();
	}

	/**
	 * 針の多角錐のシェープファイル(フォルダ)
	 * @return String
	 */
	String getSaveShpPyramid() {
		return jTextFieldSaveShpPyramid.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Stops at the first failing check: the input path, then the angle. The other needle
		// settings are radio buttons or a checkbox, and the outputs may be blank, so nothing else
		// is checked.
		if (!SwingUtil.checkString(menuName, "点のファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "傾斜角(度)", jTextFieldAngleDegree)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Worked example of the clamp: a parent at (0, 0) sized 600x400 with a dialog of 700x500
		// gives an offset of (-50, -50). max then lifts both coordinates back to 0, so the
		// dialog's top-left stays on screen.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// min keeps the right and bottom edges inside the screen, and max keeps the left and top
		// at zero or above. When the dialog is larger than the screen, max wins.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check the dialog stays open with isOK unchanged, so the user can fix the
		// field and retry.
		if (!checkValid()) {
			return;
		}
		// Stores the confirmed values in the default settings store so that a later dialog built
		// with a null file starts from them.
		updateIni(false, null);
		// Set before dispose, so the flag is already true when a modal setVisible returns.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written to the settings store; edits remain only in the components.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file writes nothing. Otherwise all values go to the chosen file, and isOK is not
		// touched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Applies a chosen settings file to the components without repacking, so the dialog keeps
		// its current size.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
