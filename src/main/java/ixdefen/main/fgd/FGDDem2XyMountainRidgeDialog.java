/*
 * Modal Swing dialog that collects the settings for finding ridge lines from elevation-model XML.
 * These are the input folder, one of three mesh sizes, a coordinate system number, a point
 * sampling pitch and a minimum grid count for a line. It also collects optional shapefile, DXF and
 * KML outputs, with a 2D/3D choice and a DXF color number. The constructor builds the controls in
 * jbInit, then loads stored values through updateIni(true, null). OK validates the folder and the
 * grid count, writes the settings back, sets isOK and disposes. Cancel and the settings-file
 * buttons follow the same path as their counterparts in FGDDem2XyInfo2Dialog. Callers read isOK()
 * and the getters after the modal dialog closes.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
 * 数値標高モデルから尾根線 の ダイアログ
 */
class FGDDem2XyMountainRidgeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, as the DialogInit constructor argument, as the argument to
	 * getFileSave/getFileOpen, and as the first argument of the SwingUtil validation checks.
	 */
	private String menuName;
	/**
	 * Provides the frame that parents the file choosers, and the report used when settings are
	 * read from or written to a chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only after checkValid passes and the settings are saved; cancel and initialize()
	 * clear it. Closing by the window frame leaves it unchanged.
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
	private final JTextField jTextFieldOpenXml = new JTextField(30);
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JPanel jPanelOpenXml = new JPanel();
	private final ButtonGroup buttonGroupMeshSize = new ButtonGroup();
	private final JPanel jPanelMeshSize = new JPanel();
	/**
	 * Three exclusive mesh choices, each with its own getter. Exactly one getter is true while the
	 * group holds a selection.
	 */
	private final JRadioButton jRadioButtonMeshSize01 = new JRadioButton("1mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshSize05 = new JRadioButton("5mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshSize10 = new JRadioButton("10mメッシュ(標高)");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final ButtonGroup buttonGroupSampling = new ButtonGroup();
	private final JPanel jPanelSampling = new JPanel();
	/**
	 * Ten exclusive sampling choices. getSamplingPitch maps the k-th button to k, so the label
	 * 1/(k*k) describes the fraction of points kept.
	 */
	private final JRadioButton jRadioButtonSampling001 = new JRadioButton("1/1");
	private final JRadioButton jRadioButtonSampling002 = new JRadioButton("1/4");
	private final JRadioButton jRadioButtonSampling003 = new JRadioButton("1/9");
	private final JRadioButton jRadioButtonSampling004 = new JRadioButton("1/16");
	private final JRadioButton jRadioButtonSampling005 = new JRadioButton("1/25");
	private final JRadioButton jRadioButtonSampling006 = new JRadioButton("1/36");
	private final JRadioButton jRadioButtonSampling007 = new JRadioButton("1/49");
	private final JRadioButton jRadioButtonSampling008 = new JRadioButton("1/64");
	private final JRadioButton jRadioButtonSampling009 = new JRadioButton("1/81");
	private final JRadioButton jRadioButtonSampling010 = new JRadioButton("1/100");
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Holds the minimum grid count as text. It starts at 100 and is checked by checkPositiveInt
	 * only when OK is pressed.
	 */
	private final JTextField jTextFieldGridCountMin = new JTextField(10);
	private final JPanel jPanelGridCountMin = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField(30);
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final ButtonGroup buttonGroupShp = new ButtonGroup();
	private final JPanel jPanelShp = new JPanel();
	private final JRadioButton jRadioButtonShp2D = new JRadioButton("2次元");
	private final JRadioButton jRadioButtonShp3D = new JRadioButton("3次元");
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final ButtonGroup buttonGroupDxfColor = new ButtonGroup();
	private final JPanel jPanelDxfColor = new JPanel();
	/**
	 * Each label begins with the number that getDxfColorNumber returns for that button.
	 */
	private final JRadioButton jRadioButtonDxfColor001 = new JRadioButton("1 赤");
	private final JRadioButton jRadioButtonDxfColor002 = new JRadioButton("2 黄色");
	private final JRadioButton jRadioButtonDxfColor003 = new JRadioButton("3 緑");
	private final JRadioButton jRadioButtonDxfColor004 = new JRadioButton("4 水色");
	private final JRadioButton jRadioButtonDxfColor005 = new JRadioButton("5 青");
	private final JRadioButton jRadioButtonDxfColor006 = new JRadioButton("6 紫");
	private final JRadioButton jRadioButtonDxfColor007 = new JRadioButton("7 白/黒");
	private final JTextField jTextFieldSaveKml = new JTextField(30);
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDDem2XyMountainRidgeDialog(String menuName, AppMediator appMediator) {
		// Both fields are set before jbInit and updateIni, because updateIni reads menuName at
		// once and the listeners read appMediator when clicked.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Build errors are only printed, and construction goes on with whatever controls were
		// added.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so any loaded values replace the defaults selected there, including
		// the 100 in the grid count field. pack follows so getSize is valid for
		// setLocationToCenter.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, the caller's setVisible(true) returns only after the dialog is hidden or
		// disposed.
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
				// The class name is the help key; it has to change together with the class name.
				DialogHelp.processHelp("FGDDem2XyMountainRidgeDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);

		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenXml.setLayout(new BorderLayout(0, 0));
		jPanelOpenXml.add(new JLabel("基盤地図情報の数値標高モデル(XML)のフォルダ "), BorderLayout.WEST);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jButtonOpenXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});
		// Zero columns: the label plus three radio buttons give one row of four cells.
		jPanelMeshSize.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMeshSize.add(new JLabel("入力ファイルのメッシュ"));
		buttonGroupMeshSize.add(jRadioButtonMeshSize01);
		jPanelMeshSize.add(jRadioButtonMeshSize01);
		jRadioButtonMeshSize01.setSelected(true);
		buttonGroupMeshSize.add(jRadioButtonMeshSize05);
		jPanelMeshSize.add(jRadioButtonMeshSize05);
		buttonGroupMeshSize.add(jRadioButtonMeshSize10);
		jPanelMeshSize.add(jRadioButtonMeshSize10);
		// The item order set here decides getCoordSystemNumber, which returns the index plus one.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		// Two rows with derived columns. The label and ten buttons make 11 cells, so there are
		// ceil(11/2) = 6 columns: the first row holds the label and 1/1 through 1/25, and the
		// second holds 1/36 through 1/100 with one empty cell.
		jPanelSampling.setLayout(new GridLayout(2, 0, 0, 0));
		jPanelSampling.add(new JLabel("ポイントのサンプリング"));
		buttonGroupSampling.add(jRadioButtonSampling001);
		jPanelSampling.add(jRadioButtonSampling001);
		jRadioButtonSampling001.setSelected(true);
		buttonGroupSampling.add(jRadioButtonSampling002);
		jPanelSampling.add(jRadioButtonSampling002);
		buttonGroupSampling.add(jRadioButtonSampling003);
		jPanelSampling.add(jRadioButtonSampling003);
		buttonGroupSampling.add(jRadioButtonSampling004);
		jPanelSampling.add(jRadioButtonSampling004);
		buttonGroupSampling.add(jRadioButtonSampling005);
		jPanelSampling.add(jRadioButtonSampling005);
		buttonGroupSampling.add(jRadioButtonSampling006);
		jPanelSampling.add(jRadioButtonSampling006);
		buttonGroupSampling.add(jRadioButtonSampling007);
		jPanelSampling.add(jRadioButtonSampling007);
		buttonGroupSampling.add(jRadioButtonSampling008);
		jPanelSampling.add(jRadioButtonSampling008);
		buttonGroupSampling.add(jRadioButtonSampling009);
		jPanelSampling.add(jRadioButtonSampling009);
		buttonGroupSampling.add(jRadioButtonSampling010);
		jPanelSampling.add(jRadioButtonSampling010);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows for the four input panels. Without raising this count, adding a panel would
		// create a second column instead of a row.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenXml);
		jPanelSection0.add(jPanelMeshSize);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelSection0.add(jPanelSampling);
		jPanelCenter.add(jPanelSection0);
		jPanelGridCountMin.setLayout(new BorderLayout(0, 0));
		jPanelGridCountMin.add(new JLabel("尾根線のグリッドの最小数 "), BorderLayout.WEST);
		jPanelGridCountMin.add(jTextFieldGridCountMin, BorderLayout.CENTER);
		// This default stays unless updateIni loads a stored value over it.
		jTextFieldGridCountMin.setText("100");
		jPanelSection1.setBorder(new TitledBorder(null, "尾根線", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// A single row, holding only the grid count panel.
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelGridCountMin);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("尾根線のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelShp.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelShp.add(new JLabel("シェープファイルのタイプ"));
		buttonGroupShp.add(jRadioButtonShp2D);
		jPanelShp.add(jRadioButtonShp2D);
		jRadioButtonShp2D.setSelected(true);
		buttonGroupShp.add(jRadioButtonShp3D);
		jPanelShp.add(jRadioButtonShp3D);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("尾根線のDXF "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		// Zero columns: the label plus seven color buttons give eight cells in one row.
		jPanelDxfColor.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelDxfColor.add(new JLabel("DXFのポリラインの色"));
		buttonGroupDxfColor.add(jRadioButtonDxfColor001);
		jPanelDxfColor.add(jRadioButtonDxfColor001);
		jRadioButtonDxfColor001.setSelected(true);
		buttonGroupDxfColor.add(jRadioButtonDxfColor002);
		jPanelDxfColor.add(jRadioButtonDxfColor002);
		buttonGroupDxfColor.add(jRadioButtonDxfColor003);
		jPanelDxfColor.add(jRadioButtonDxfColor003);
		buttonGroupDxfColor.add(jRadioButtonDxfColor004);
		jPanelDxfColor.add(jRadioButtonDxfColor004);
		buttonGroupDxfColor.add(jRadioButtonDxfColor005);
		jPanelDxfColor.add(jRadioButtonDxfColor005);
		buttonGroupDxfColor.add(jRadioButtonDxfColor006);
		jPanelDxfColor.add(jRadioButtonDxfColor006);
		buttonGroupDxfColor.add(jRadioButtonDxfColor007);
		jPanelDxfColor.add(jRadioButtonDxfColor007);
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("尾根線のKML "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows for the five output panels. No output path is validated, so any of them may be
		// left empty.
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShp);
		jPanelSection2.add(jPanelShp);
		jPanelSection2.add(jPanelSaveDxf);
		jPanelSection2.add(jPanelDxfColor);
		jPanelSection2.add(jPanelSaveKml);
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
		// A new DialogInit is made per call. A null file selects the no-argument
		// readFile/saveFile, and a non-null file passes its absolute path and the land report.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// One call list serves both load and save, chosen by isRead. The keys are literal strings
		// that must stay the same across versions of the settings for a value to be read back.
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		dialogInit.updateIni(jRadioButtonMeshSize01, "jRadioButtonMeshSize01", isRead);
		dialogInit.updateIni(jRadioButtonMeshSize05, "jRadioButtonMeshSize05", isRead);
		dialogInit.updateIni(jRadioButtonMeshSize10, "jRadioButtonMeshSize10", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// All ten sampling buttons are stored one by one, under their own keys, not as one group
		// value.
		dialogInit.updateIni(jRadioButtonSampling001, "jRadioButtonSampling001", isRead);
		dialogInit.updateIni(jRadioButtonSampling002, "jRadioButtonSampling002", isRead);
		dialogInit.updateIni(jRadioButtonSampling003, "jRadioButtonSampling003", isRead);
		dialogInit.updateIni(jRadioButtonSampling004, "jRadioButtonSampling004", isRead);
		dialogInit.updateIni(jRadioButtonSampling005, "jRadioButtonSampling005", isRead);
		dialogInit.updateIni(jRadioButtonSampling006, "jRadioButtonSampling006", isRead);
		dialogInit.updateIni(jRadioButtonSampling007, "jRadioButtonSampling007", isRead);
		dialogInit.updateIni(jRadioButtonSampling008, "jRadioButtonSampling008", isRead);
		dialogInit.updateIni(jRadioButtonSampling009, "jRadioButtonSampling009", isRead);
		dialogInit.updateIni(jRadioButtonSampling010, "jRadioButtonSampling010", isRead);
		// Stored as raw text, so a loaded value is not checked until OK runs checkPositiveInt.
		dialogInit.updateIni(jTextFieldGridCountMin, "jTextFieldGridCountMin", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jRadioButtonShp2D, "jRadioButtonShp2D", isRead);
		dialogInit.updateIni(jRadioButtonShp3D, "jRadioButtonShp3D", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jRadioButtonDxfColor001, "jRadioButtonDxfColor001", isRead);
		dialogInit.updateIni(jRadioButtonDxfColor002, "jRadioButtonDxfColor002", isRead);
		dialogInit.updateIni(jRadioButtonDxfColor003, "jRadioButtonDxfColor003", isRead);
		dialogInit.updateIni(jRadioButtonDxfColor004, "jRadioButtonDxfColor004", isRead);
		dialogInit.updateIni(jRadioButtonDxfColor005, "jRadioButtonDxfColor005", isRead);
		dialogInit.updateIni(jRadioButtonDxfColor006, "jRadioButtonDxfColor006", isRead);
		dialogInit.updateIni(jRadioButtonDxfColor007, "jRadioButtonDxfColor007", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		// Written only after every control has been exchanged, so the saved state is complete.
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
		// Resets only the result flag, not the controls or stored settings.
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
	 * 基盤地図情報の数値標高モデル(XML)のフォルダ
	 * @return String
	 */
	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * 1mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshSize01() {
		return jRadioButtonMeshSize01.isSelected();
	}

	/**
	 * 5mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshSize05() {
		return jRadioButtonMeshSize05.isSelected();
	}

	/**
	 * 10mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshSize10() {
		return jRadioButtonMeshSize10.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The index 0 maps to 1. With no selection, getSelectedIndex returns -1 and the result is
		// 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * サンプリングの間隔 (1/n×n の n、1は全点)
	 * @return int
	 */
	int getSamplingPitch() {
		// The buttons are tested in order and the first selected one wins. The result n is the
		// square root of the label's denominator: 1/9 gives 3 and 1/100 gives 10.
		if (jRadioButtonSampling001.isSelected()) {
			return 1;
		}
		if (jRadioButtonSampling002.isSelected()) {
			return 2;
		}
		if (jRadioButtonSampling003.isSelected()) {
			return 3;
		}
		if (jRadioButtonSampling004.isSelected()) {
			return 4;
		}
		if (jRadioButtonSampling005.isSelected()) {
			return 5;
		}
		if (jRadioButtonSampling006.isSelected()) {
			return 6;
		}
		if (jRadioButtonSampling007.isSelected()) {
			return 7;
		}
		if (jRadioButtonSampling008.isSelected()) {
			return 8;
		}
		if (jRadioButtonSampling009.isSelected()) {
			return 9;
		}
		// Fallback: any state where none of the first nine buttons is selected yields 10, not only
		// the case where 1/100 is selected.
		return 10;
	}

	/**
	 * 尾根線のグリッドの最小数
	 * @return int
	 */
	int getGridCountMin() {
		// OK succeeds only after checkPositiveInt accepts this field. So a caller reading this
		// once isOK() is true gets text that passed that check, though edits made after that point
		// are not rechecked.
		return StringUtil.parseInt(jTextFieldGridCountMin.getText());
	}

	/**
	 * 尾根線のシェープファイル
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 2次元 の場合true
	 * @return boolean
	 */
	boolean isShp2D() {
		return jRadioButtonShp2D.isSelected();
	}

	/**
	 * 尾根線のDXF
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * DXFの色番号
	 * @return int
	 */
	int getDxfColorNumber() {
		// Tested in order; the first selected button gives its label's number, 1 through 6.
		if (jRadioButtonDxfColor001.isSelected()) {
			return 1;
		}
		if (jRadioButtonDxfColor002.isSelected()) {
			return 2;
		}
		if (jRadioButtonDxfColor003.isSelected()) {
			return 3;
		}
		if (jRadioButtonDxfColor004.isSelected()) {
			return 4;
		}
		if (jRadioButtonDxfColor005.isSelected()) {
			return 5;
		}
		if (jRadioButtonDxfColor006.isSelected()) {
			return 6;
		}
		// Fallback: any state where buttons 1 to 6 are all unselected yields 7, whether or not
		// button 7 itself is selected.
		return 7;
	}

	/**
	 * 尾根線のKML
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The folder must pass checkString first. On failure, the later check is skipped and OK
		// leaves the dialog open.
		if (!SwingUtil.checkString(menuName, "基盤地図情報の数値標高モデル(XML)のフォルダ", jTextFieldOpenXml)) {
			return false;
		}
		// Rejects grid count text that checkPositiveInt refuses, before anything is saved.
		if (!SwingUtil.checkPositiveInt(menuName, "尾根線のグリッドの最小数", jTextFieldGridCountMin, false)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (0, 0) sized 600x400 and a dialog of 800x500 translate by (-100,
		// -50). The max then pins both x and y to 0, so the dialog stays on screen even though it
		// is larger than its parent.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// getLocation returns a new Point, so translating it leaves the parent frame in place.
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
		// If validation fails, nothing is saved and isOK keeps its value.
		if (!checkValid()) {
			return;
		}
		// Writes with a null file, the target the constructor reads, so the next dialog built
		// starts from these values.
		updateIni(false, null);
		// Set before dispose, so it is ready when the modal call returns.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// No settings are written, so edits survive only in this instance.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result writes nothing. A chosen file receives the current control state without
		// affecting isOK.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A null result loads nothing. Values loaded from a chosen file reach the null-file target
		// only when OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
