/*
 * Collects the options for checking the attributes of shape files produced by NTI conversion. The
 * options are: whether to check the currently open files or files in folders, two pairs of input
 * and output folders, a CSV mapping map symbols to shapes, and check boxes grouped under columns,
 * symbol codes, attributes and connection flags. jbInit builds five titled sections in a vertical
 * box and sets defaults with most boxes on, and the constructor then overwrites these from stored
 * settings. Being modal, the dialog returns control to its caller only after OK or Cancel disposes
 * it; the caller then reads isOK and the getters. OK always requires the CSV path, requires the
 * first input folder only in folder mode, and stores the current state as the next defaults.
 */
package ixdefen.main.nti;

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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * NTI変換SHPの属性チェック の ダイアログ
 */
class NTICheck0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the argument to each DialogInit, and as the caption for
	 * validation warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, after validation and saving. Cancel and initialize
	 * clear it, and a frame close leaves it unchanged.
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
	 * Holds the two target radio buttons, so choosing one deselects the other.
	 */
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetFileOpen = new JRadioButton("開いているファイル");
	private final JRadioButton jRadioButtonTargetFileFolder = new JRadioButton("フォルダのファイル");
	private final JTextField jTextFieldInputFolderShp1 = new JTextField();
	private final JButton jButtonInputFolderShp1 = new JButton("選択...");
	private final JPanel jPanelInputFolderShp1 = new JPanel();
	private final JTextField jTextFieldOutputFolderShp1 = new JTextField();
	private final JButton jButtonOutputFolderShp1 = new JButton("選択...");
	private final JPanel jPanelOutputFolderShp1 = new JPanel();
	private final JTextField jTextFieldInputFolderShp2 = new JTextField();
	private final JButton jButtonInputFolderShp2 = new JButton("選択...");
	private final JPanel jPanelInputFolderShp2 = new JPanel();
	private final JTextField jTextFieldOutputFolderShp2 = new JTextField();
	private final JButton jButtonOutputFolderShp2 = new JButton("選択...");
	private final JPanel jPanelOutputFolderShp2 = new JPanel();
	private final JTextField jTextFieldInputCsv = new JTextField();
	private final JButton jButtonInputCsv = new JButton("選択...");
	private final JPanel jPanelInputCsv = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * This check option is separate from the two options below that set values in the same column,
	 * and any combination of the three may be on.
	 */
	private final JCheckBox jCheckBoxColumn01Check = new JCheckBox("1列 区分(点はPT、線・面はLA・NA)");
	private final JCheckBox jCheckBoxColumn01SetPT = new JCheckBox("点の区分をPTにする");
	private final JCheckBox jCheckBoxColumn01SetLANA = new JCheckBox("線・面の区分をLA・NAにする");
	private final JCheckBox jCheckBoxColumn03Date = new JCheckBox("3列 日付");
	private final JCheckBox jCheckBoxColumn11PreciseLevel = new JCheckBox("11列 精度");
	private final JCheckBox jCheckBoxColumn12DrawOrder = new JCheckBox("12列 描画順");
	private final JCheckBox jCheckBoxColumn13GraphicCode = new JCheckBox("13列 図式コード(注記を含む)");
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Each code box is read by its own getter and paired with its own settings key. Adding a code
	 * means adding the field, its layout row, its updateIni line and its getter together.
	 */
	private final JCheckBox jCheckBoxCode102xBoundary = new JCheckBox("102x 境界");
	private final JCheckBox jCheckBoxCode1501Boundary = new JCheckBox("1501 境界");
	private final JCheckBox jCheckBoxCode1601Virtual = new JCheckBox("1601 仮想線");
	private final JCheckBox jCheckBoxCode210xElevPoint = new JCheckBox("210x 標高点");
	private final JCheckBox jCheckBoxCode2201ElevPoint = new JCheckBox("2201 標高点");
	private final JCheckBox jCheckBoxCode4401RoadNumber = new JCheckBox("4401 道路番号");
	private final JCheckBox jCheckBoxCode810xBaseElev = new JCheckBox("810x 基準点の標高");
	private final JCheckBox jCheckBoxCode820xContour = new JCheckBox("820x 等高線");
	private final JCheckBox jCheckBoxCode910xDepthPoint = new JCheckBox("910x 水深点");
	private final JCheckBox jCheckBoxCode920xDepthPoly = new JCheckBox("920x 等深線");
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxAttribute8103 = new JCheckBox("8103 基準点の属性01");
	private final JCheckBox jCheckBoxAttribute820x = new JCheckBox("820x 等高線の属性01");
	private final JPanel jPanelSection4 = new JPanel();
	/**
	 * Two of these boxes are the opposite states of the same polyline flag; they are independent
	 * boxes, so both can be on at once.
	 */
	private final JCheckBox jCheckBoxConnectFlagPolygonOne = new JCheckBox("面の接続フラグが1");
	private final JCheckBox jCheckBoxConnectFlagPolylineOne = new JCheckBox("線の接続フラグが1(接続先がない)");
	private final JCheckBox jCheckBoxConnectFlagPolylineZero = new JCheckBox("線の接続フラグが0(接続先がある)");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	NTICheck0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, so the constructor still loads settings and
		// packs the window.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so stored check states and the target choice replace the defaults set
		// there.
		updateIni(true, null);
		// Packing after loading makes the size follow the filled-in components.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only after the window is disposed.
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
				DialogHelp.processHelp("NTICheck0Dialog");
			}
		});
		// The order of these adds sets the left-to-right order of the bottom buttons.
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row with zero columns, so the label and both radio buttons sit side by side.
		jPanelTarget.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetFileOpen);
		jPanelTarget.add(jRadioButtonTargetFileOpen);
		// Checking the open files is the default before stored settings load.
		jRadioButtonTargetFileOpen.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTargetFileFolder);
		jPanelTarget.add(jRadioButtonTargetFileFolder);
		// Inserted at index 0, so the label leads the row even though it is added last.
		jPanelTarget.add(new JLabel("対象 "), 0);
		jPanelInputFolderShp1.setLayout(new BorderLayout(0, 0));
		jPanelInputFolderShp1.add(new JLabel("SHP入力フォルダ1 "), BorderLayout.WEST);
		jPanelInputFolderShp1.add(jTextFieldInputFolderShp1, BorderLayout.CENTER);
		jPanelInputFolderShp1.add(jButtonInputFolderShp1, BorderLayout.EAST);
		// Both input folder choosers use DialogOpen and both output choosers use DialogSave. Each
		// writes its result straight into its text field, parented to the application frame.
		jButtonInputFolderShp1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldInputFolderShp1, 0, appMediator.getLandFrame());
			}
		});
		jPanelOutputFolderShp1.setLayout(new BorderLayout(0, 0));
		jPanelOutputFolderShp1.add(new JLabel("SHP出力フォルダ1 "), BorderLayout.WEST);
		jPanelOutputFolderShp1.add(jTextFieldOutputFolderShp1, BorderLayout.CENTER);
		jPanelOutputFolderShp1.add(jButtonOutputFolderShp1, BorderLayout.EAST);
		jButtonOutputFolderShp1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldOutputFolderShp1, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputFolderShp2.setLayout(new BorderLayout(0, 0));
		jPanelInputFolderShp2.add(new JLabel("SHP入力フォルダ2 "), BorderLayout.WEST);
		jPanelInputFolderShp2.add(jTextFieldInputFolderShp2, BorderLayout.CENTER);
		jPanelInputFolderShp2.add(jButtonInputFolderShp2, BorderLayout.EAST);
		jButtonInputFolderShp2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldInputFolderShp2, 0, appMediator.getLandFrame());
			}
		});
		jPanelOutputFolderShp2.setLayout(new BorderLayout(0, 0));
		jPanelOutputFolderShp2.add(new JLabel("SHP出力フォルダ2 "), BorderLayout.WEST);
		jPanelOutputFolderShp2.add(jTextFieldOutputFolderShp2, BorderLayout.CENTER);
		jPanelOutputFolderShp2.add(jButtonOutputFolderShp2, BorderLayout.EAST);
		jButtonOutputFolderShp2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldOutputFolderShp2, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputCsv.setLayout(new BorderLayout(0, 0));
		jPanelInputCsv.add(new JLabel("図式とシェープの対応表(CSV) "), BorderLayout.WEST);
		jPanelInputCsv.add(jTextFieldInputCsv, BorderLayout.CENTER);
		jPanelInputCsv.add(jButtonInputCsv, BorderLayout.EAST);
		// The CSV chooser follows the same pattern. This path is the one field that checkValid
		// always requires.
		jButtonInputCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldInputCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six equal grid rows: the target row, four folder rows and the CSV row. The count must
		// change whenever a row is added or removed.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelTarget);
		jPanelSection0.add(jPanelInputFolderShp1);
		jPanelSection0.add(jPanelOutputFolderShp1);
		jPanelSection0.add(jPanelInputFolderShp2);
		jPanelSection0.add(jPanelOutputFolderShp2);
		jPanelSection0.add(jPanelInputCsv);
		jPanelCenter.add(jPanelSection0);
		// Of the seven column options, the five checks start on, while the two options that set
		// values start off.
		jCheckBoxColumn01Check.setSelected(true);
		jCheckBoxColumn03Date.setSelected(true);
		jCheckBoxColumn11PreciseLevel.setSelected(true);
		jCheckBoxColumn12DrawOrder.setSelected(true);
		jCheckBoxColumn13GraphicCode.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows for the seven column check boxes added below.
		jPanelSection1.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection1.add(jCheckBoxColumn01Check);
		jPanelSection1.add(jCheckBoxColumn01SetPT);
		jPanelSection1.add(jCheckBoxColumn01SetLANA);
		jPanelSection1.add(jCheckBoxColumn03Date);
		jPanelSection1.add(jCheckBoxColumn11PreciseLevel);
		jPanelSection1.add(jCheckBoxColumn12DrawOrder);
		jPanelSection1.add(jCheckBoxColumn13GraphicCode);
		jPanelCenter.add(jPanelSection1);
		// All ten symbol code checks start on.
		jCheckBoxCode102xBoundary.setSelected(true);
		jCheckBoxCode1501Boundary.setSelected(true);
		jCheckBoxCode1601Virtual.setSelected(true);
		jCheckBoxCode210xElevPoint.setSelected(true);
		jCheckBoxCode2201ElevPoint.setSelected(true);
		jCheckBoxCode4401RoadNumber.setSelected(true);
		jCheckBoxCode810xBaseElev.setSelected(true);
		jCheckBoxCode820xContour.setSelected(true);
		jCheckBoxCode910xDepthPoint.setSelected(true);
		jCheckBoxCode920xDepthPoly.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "図式コード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Ten rows, one per code check box. This count must match the adds below.
		jPanelSection2.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelSection2.add(jCheckBoxCode102xBoundary);
		jPanelSection2.add(jCheckBoxCode1501Boundary);
		jPanelSection2.add(jCheckBoxCode1601Virtual);
		jPanelSection2.add(jCheckBoxCode210xElevPoint);
		jPanelSection2.add(jCheckBoxCode2201ElevPoint);
		jPanelSection2.add(jCheckBoxCode4401RoadNumber);
		jPanelSection2.add(jCheckBoxCode810xBaseElev);
		jPanelSection2.add(jCheckBoxCode820xContour);
		jPanelSection2.add(jCheckBoxCode910xDepthPoint);
		jPanelSection2.add(jCheckBoxCode920xDepthPoly);
		jPanelCenter.add(jPanelSection2);
		// Both attribute checks start on.
		jCheckBoxAttribute8103.setSelected(true);
		jCheckBoxAttribute820x.setSelected(true);
		jPanelSection3.setBorder(new TitledBorder(null, "属性", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows for the two attribute boxes.
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jCheckBoxAttribute8103);
		jPanelSection3.add(jCheckBoxAttribute820x);
		jPanelCenter.add(jPanelSection3);
		// All three connection flag checks start on.
		jCheckBoxConnectFlagPolygonOne.setSelected(true);
		jCheckBoxConnectFlagPolylineOne.setSelected(true);
		jCheckBoxConnectFlagPolylineZero.setSelected(true);
		jPanelSection4.setBorder(new TitledBorder(null, "接続フラグ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows for the three connection flag boxes.
		jPanelSection4.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection4.add(jCheckBoxConnectFlagPolygonOne);
		jPanelSection4.add(jCheckBoxConnectFlagPolylineOne);
		jPanelSection4.add(jCheckBoxConnectFlagPolylineZero);
		jPanelCenter.add(jPanelSection4);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made on every call. A read loads the file before filling the
		// controls, and a write copies every control in before saving, so the stages must keep
		// this order.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both target radio buttons are passed under their own keys, so the pair takes part in
		// every read and write.
		dialogInit.updateIni(jRadioButtonTargetFileOpen, "jRadioButtonTargetFileOpen", isRead);
		dialogInit.updateIni(jRadioButtonTargetFileFolder, "jRadioButtonTargetFileFolder", isRead);
		// Every folder path is stored whether or not folder mode is selected, so paths kept from
		// an earlier folder run survive a switch to open-file mode.
		dialogInit.updateIni(jTextFieldInputFolderShp1, "jTextFieldInputFolderShp1", isRead);
		dialogInit.updateIni(jTextFieldOutputFolderShp1, "jTextFieldOutputFolderShp1", isRead);
		dialogInit.updateIni(jTextFieldInputFolderShp2, "jTextFieldInputFolderShp2", isRead);
		dialogInit.updateIni(jTextFieldOutputFolderShp2, "jTextFieldOutputFolderShp2", isRead);
		dialogInit.updateIni(jTextFieldInputCsv, "jTextFieldInputCsv", isRead);
		// Each key string is used in both directions; a control's read and write stay paired only
		// while its key is unchanged.
		dialogInit.updateIni(jCheckBoxColumn01Check, "jCheckBoxColumn01Check", isRead);
		dialogInit.updateIni(jCheckBoxColumn01SetPT, "jCheckBoxColumn01SetPT", isRead);
		dialogInit.updateIni(jCheckBoxColumn01SetLANA, "jCheckBoxColumn01SetLANA", isRead);
		dialogInit.updateIni(jCheckBoxColumn03Date, "jCheckBoxColumn03Date", isRead);
		dialogInit.updateIni(jCheckBoxColumn11PreciseLevel, "jCheckBoxColumn11PreciseLevel", isRead);
		dialogInit.updateIni(jCheckBoxColumn12DrawOrder, "jCheckBoxColumn12DrawOrder", isRead);
		dialogInit.updateIni(jCheckBoxColumn13GraphicCode, "jCheckBoxColumn13GraphicCode", isRead);
		// The ten code boxes follow in the same order as their layout rows.
		dialogInit.updateIni(jCheckBoxCode102xBoundary, "jCheckBoxCode102xBoundary", isRead);
		dialogInit.updateIni(jCheckBoxCode1501Boundary, "jCheckBoxCode1501Boundary", isRead);
		dialogInit.updateIni(jCheckBoxCode1601Virtual, "jCheckBoxCode1601Virtual", isRead);
		dialogInit.updateIni(jCheckBoxCode210xElevPoint, "jCheckBoxCode210xElevPoint", isRead);
		dialogInit.updateIni(jCheckBoxCode2201ElevPoint, "jCheckBoxCode2201ElevPoint", isRead);
		dialogInit.updateIni(jCheckBoxCode4401RoadNumber, "jCheckBoxCode4401RoadNumber", isRead);
		dialogInit.updateIni(jCheckBoxCode810xBaseElev, "jCheckBoxCode810xBaseElev", isRead);
		dialogInit.updateIni(jCheckBoxCode820xContour, "jCheckBoxCode820xContour", isRead);
		dialogInit.updateIni(jCheckBoxCode910xDepthPoint, "jCheckBoxCode910xDepthPoint", isRead);
		dialogInit.updateIni(jCheckBoxCode920xDepthPoly, "jCheckBoxCode920xDepthPoly", isRead);
		dialogInit.updateIni(jCheckBoxAttribute8103, "jCheckBoxAttribute8103", isRead);
		dialogInit.updateIni(jCheckBoxAttribute820x, "jCheckBoxAttribute820x", isRead);
		// The three connection flag boxes come last, matching the last section of the layout.
		dialogInit.updateIni(jCheckBoxConnectFlagPolygonOne, "jCheckBoxConnectFlagPolygonOne", isRead);
		dialogInit.updateIni(jCheckBoxConnectFlagPolylineOne, "jCheckBoxConnectFlagPolylineOne", isRead);
		dialogInit.updateIni(jCheckBoxConnectFlagPolylineZero, "jCheckBoxConnectFlagPolylineZero", isRead);
		// Saving happens only after all thirty controls have been copied in.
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
		// Clears the flag before a reused dialog is shown again, since a frame close never touches
		// it.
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
	 * 開いているファイル の場合true
	 * @return boolean
	 */
	boolean isTargetFileOpen() {
		// False means folder mode: the two radios share a group and one starts selected, so this
		// single getter is enough to tell the modes apart.
		return jRadioButtonTargetFileOpen.isSelected();
	}

	/**
	 * SHP入力フォルダ1
	 * @return String
	 */
	String getInputFolderShp1() {
		// Returned in either mode. It has been checked only when folder mode was selected and OK
		// was pressed.
		return jTextFieldInputFolderShp1.getText();
	}

	/**
	 * SHP出力フォルダ1
	 * @return String
	 */
	String getOutputFolderShp1() {
		// Never checked by checkValid, so it may be empty even after OK.
		return jTextFieldOutputFolderShp1.getText();
	}

	/**
	 * SHP入力フォルダ2
	 * @return String
	 */
	String getInputFolderShp2() {
		// Never checked by checkValid, even in folder mode, so it may be empty.
		return jTextFieldInputFolderShp2.getText();
	}

	/**
	 * SHP出力フォルダ2
	 * @return String
	 */
	String getOutputFolderShp2() {
		// Never checked by checkValid, so it may be empty.
		return jTextFieldOutputFolderShp2.getText();
	}

	/**
	 * 図式とシェープの対応表(CSV)
	 * @return String
	 */
	String getInputCsv() {
		// Always checked when OK is pressed, in either target mode.
		return jTextFieldInputCsv.getText();
	}

	/**
	 * 1列 区分(点はPT、線・面はLA・NA) の場合true
	 * @return boolean
	 */
	boolean isColumn01Check() {
		// Reads the live check state. Swing components keep their state after dispose, so these
		// getters can be read once the modal call returns.
		return jCheckBoxColumn01Check.isSelected();
	}

	/**
	 * 点の区分をPTにする の場合true
	 * @return boolean
	 */
	boolean isColumn01SetPT() {
		// Off by default, unlike the column checks, and independent of isColumn01Check.
		return jCheckBoxColumn01SetPT.isSelected();
	}

	/**
	 * 線・面の区分をLA・NAにする の場合true
	 * @return boolean
	 */
	boolean isColumn01SetLANA() {
		// Off by default and independent of the point option above, so both value-setting options
		// may be on together.
		return jCheckBoxColumn01SetLANA.isSelected();
	}

	/**
	 * 3列 日付 の場合true
	 * @return boolean
	 */
	boolean isColumn03Date() {
		// On by default.
		return jCheckBoxColumn03Date.isSelected();
	}

	/**
	 * 11列 精度 の場合true
	 * @return boolean
	 */
	boolean isColumn11PreciseLevel() {
		return jCheckBoxColumn11PreciseLevel.isSelected();
	}

	/**
	 * 12列 描画順 の場合true
	 * @return boolean
	 */
	boolean isColumn12DrawOrder() {
		return jCheckBoxColumn12DrawOrder.isSelected();
	}

	/**
	 * 13列 図式コード(注記を含む) の場合true
	 * @return boolean
	 */
	boolean isColumn13GraphicCode() {
		return jCheckBoxColumn13GraphicCode.isSelected();
	}

	/**
	 * 102x 境界 の場合true
	 * @return boolean
	 */
	boolean isCode102xBoundary() {
		// The symbol code getters each mirror one box and all default to true.
		return jCheckBoxCode102xBoundary.isSelected();
	}

	/**
	 * 1501 境界 の場合true
	 * @return boolean
	 */
	boolean isCode1501Boundary() {
		return jCheckBoxCode1501Boundary.isSelected();
	}

	/**
	 * 1601 仮想線 の場合true
	 * @return boolean
	 */
	boolean isCode1601Virtual() {
		return jCheckBoxCode1601Virtual.isSelected();
	}

	/**
	 * 210x 標高点 の場合true
	 * @return boolean
	 */
	boolean isCode210xElevPoint() {
		// Reads one of two separate elevation point boxes. The 210x box and the 2201 box below are
		// toggled independently.
		return jCheckBoxCode210xElevPoint.isSelected();
	}

	/**
	 * 2201 標高点 の場合true
	 * @return boolean
	 */
	boolean isCode2201ElevPoint() {
		return jCheckBoxCode2201ElevPoint.isSelected();
	}

	/**
	 * 4401 道路番号 の場合true
	 * @return boolean
	 */
	boolean isCode4401RoadNumber() {
		return jCheckBoxCode4401RoadNumber.isSelected();
	}

	/**
	 * 810x 基準点の標高 の場合true
	 * @return boolean
	 */
	boolean isCode810xBaseElev() {
		// On by default, like every code box.
		return jCheckBoxCode810xBaseElev.isSelected();
	}

	/**
	 * 820x 等高線 の場合true
	 * @return boolean
	 */
	boolean isCode820xContour() {
		return jCheckBoxCode820xContour.isSelected();
	}

	/**
	 * 910x 水深点 の場合true
	 * @return boolean
	 */
	boolean isCode910xDepthPoint() {
		return jCheckBoxCode910xDepthPoint.isSelected();
	}

	/**
	 * 920x 等深線 の場合true
	 * @return boolean
	 */
	boolean isCode920xDepthPoly() {
		// Last of the ten code getters, matching the last row of that section.
		return jCheckBoxCode920xDepthPoly.isSelected();
	}

	/**
	 * 8103 基準点の属性01 の場合true
	 * @return boolean
	 */
	boolean isAttribute8103() {
		// The two attribute getters default to true.
		return jCheckBoxAttribute8103.isSelected();
	}

	/**
	 * 820x 等高線の属性01 の場合true
	 * @return boolean
	 */
	boolean isAttribute820x() {
		return jCheckBoxAttribute820x.isSelected();
	}

	/**
	 * 面の接続フラグが1 の場合true
	 * @return boolean
	 */
	boolean isConnectFlagPolygonOne() {
		// The three connection flag getters default to true.
		return jCheckBoxConnectFlagPolygonOne.isSelected();
	}

	/**
	 * 線の接続フラグが1(接続先がない) の場合true
	 * @return boolean
	 */
	boolean isConnectFlagPolylineOne() {
		return jCheckBoxConnectFlagPolylineOne.isSelected();
	}

	/**
	 * 線の接続フラグが0(接続先がある) の場合true
	 * @return boolean
	 */
	boolean isConnectFlagPolylineZero() {
		// Independent of isConnectFlagPolylineOne, so a caller may receive true from both.
		return jCheckBoxConnectFlagPolylineZero.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The CSV is checked first and in both modes. A failure here returns before the folder is
		// looked at.
		if (!SwingUtil.checkString(menuName, "図式とシェープの対応表(CSV)", jTextFieldInputCsv)) {
			return false;
		}
		// The && short-circuit skips the folder check in open-file mode, so an empty folder 1 is
		// accepted there. The output folders and folder 2 are never checked.
		if (jRadioButtonTargetFileFolder.isSelected() && !SwingUtil.checkString(menuName, "SHP入力フォルダ1", jTextFieldInputFolderShp1)) {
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
		// Offsets a copy of the parent's corner by half the size difference. Example: a parent at
		// (200, 100) sized 1200x800 with a 600x900 dialog gives (500, 50).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		// Clamps onto the screen. On a 1080-high screen, the 900-high dialog above has y capped at
		// 180. A dialog taller than the screen makes the bound negative, so y becomes 0.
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
		// Settings are saved before the flag is set and the window disposed. When validation
		// fails, none of this happens.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// No settings are written, so this showing's changes do not become the next defaults.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file skips writing. Passing it on would save to the default settings instead.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// A null file is skipped, because updateIni would otherwise reload the default settings in
		// its place.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
