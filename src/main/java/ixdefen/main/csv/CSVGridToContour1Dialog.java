/*
 * Modal Swing dialog that gathers the settings for making contours from grid point files, split by
 * map sheet. Besides the input, column, grid spacing and contour interval settings, it adds a
 * file-or-folder input switch, a plane rectangular coordinate system, a map information level and
 * a KMZ contour output. jbInit builds the controls and their defaults; the constructor then
 * applies stored settings through updateIni and packs. While the dialog is shown the caller is
 * blocked: OK runs checkValid, saves the settings and sets isOK before disposing. The caller then
 * reads isOK and the getters, where getMapLevel and getCoordSystemNumber turn selections into
 * numbers.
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
 * グリッドから等高線作成(図郭別) の ダイアログ
 */
class CSVGridToContour1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to DialogInit, and as the first argument of the
	 * SwingUtil validation checks.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after checkValid passes; cleared by processButtonCancel and
	 * initialize.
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
	 * Decides whether jTextFieldOpenCsv holds a single file or a folder; the choice is read both
	 * when the chooser opens and through isFileOrFolderFile.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton(".dat");
	private final JCheckBox jCheckBoxHasHeader = new JCheckBox("1行目はヘッダ(見出し)行");
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZ = new JComboBox<String>();
	private final JPanel jPanelCoordXYZ = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField(10);
	private final JPanel jPanelGridSize = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500(4分割)");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000");
	private final JRadioButton jRadioButtonMapLevel10000 = new JRadioButton("10000");
	private final ButtonGroup buttonGroupStep = new ButtonGroup();
	private final JPanel jPanelStep = new JPanel();
	private final JRadioButton jRadioButtonStep00100 = new JRadioButton("0.1");
	private final JRadioButton jRadioButtonStep00200 = new JRadioButton("0.2");
	private final JRadioButton jRadioButtonStep00500 = new JRadioButton("0.5");
	private final JRadioButton jRadioButtonStep01000 = new JRadioButton("1");
	private final JRadioButton jRadioButtonStep02000 = new JRadioButton("2");
	private final JRadioButton jRadioButtonStep05000 = new JRadioButton("5");
	private final JRadioButton jRadioButtonStep10000 = new JRadioButton("10");
	private final JCheckBox jCheckBoxShp2D = new JCheckBox("シェープファイルを2次元で保存");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveDxfContour = new JTextField(30);
	private final JButton jButtonSaveDxfContour = new JButton("選択...");
	private final JPanel jPanelSaveDxfContour = new JPanel();
	private final JTextField jTextFieldSaveShpContour = new JTextField(30);
	private final JButton jButtonSaveShpContour = new JButton("選択...");
	private final JPanel jPanelSaveShpContour = new JPanel();
	private final JTextField jTextFieldSaveKmzContour = new JTextField(30);
	private final JButton jButtonSaveKmzContour = new JButton("選択...");
	private final JPanel jPanelSaveKmzContour = new JPanel();
	private final JTextField jTextFieldSaveDxfConfirm = new JTextField(30);
	private final JButton jButtonSaveDxfConfirm = new JButton("選択...");
	private final JPanel jPanelSaveDxfConfirm = new JPanel();
	private final JTextField jTextFieldSaveShpConfirm = new JTextField(30);
	private final JButton jButtonSaveShpConfirm = new JButton("選択...");
	private final JPanel jPanelSaveShpConfirm = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVGridToContour1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure in jbInit is only printed, so construction still continues to updateIni and
		// pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so whatever the read-mode updateIni applies replaces the defaults set
		// there (File input, .csv, level 2500, step 1, grid size "1.0"); pack comes last so the
		// size fits the final contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal: setVisible(true) blocks the caller until dispose, so the caller can read isOK and
		// the getters straight after showing the dialog.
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
				// The help key is a literal string and does not follow a class rename.
				DialogHelp.processHelp("CSVGridToContour1Dialog");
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
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file radio button is read at click time, so switching between File and
				// Folder before clicking changes the first argument given to the chooser;
				// CSVGridToContour0Dialog always passes false.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("入力ファイルの拡張子"));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		// Unlike CSVGridToContour0Dialog there is no .sim button, so the extension group holds
		// three buttons.
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatDat);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		// The Y column defaults to index 1 and the Z column (below) to index 2, while the X combo
		// keeps whatever selection initializeComboBoxForColumn leaves.
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYZ.setSelectedIndex(2);
		jPanelCoordXYZ.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelCoordXYZ.add(jComboBoxCoordXYZ, BorderLayout.CENTER);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("グリッドの間隔(メートル) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jTextFieldGridSize.setText("1.0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力 グリッドの点のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows for the eight components added next; a ninth without raising this would give
		// (9 + 8 - 1) / 8 = 2 columns.
		jPanelSection0.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jCheckBoxHasHeader);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelSection0.add(jPanelGridSize);
		jPanelCenter.add(jPanelSection0);
		// The combo is filled by initializeComboBoxCoordSystemNumber, and getCoordSystemNumber
		// turns its zero-based index into a system number by adding 1.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル"));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		// The default is the plain 2500 button, not the 4-way split variant, even though
		// getMapLevel returns 2500 for both.
		jRadioButtonMapLevel02500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel10000);
		jPanelMapLevel.add(jRadioButtonMapLevel10000);
		jPanelStep.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelStep.add(new JLabel("等高線の間隔(メートル)"));
		buttonGroupStep.add(jRadioButtonStep00100);
		jPanelStep.add(jRadioButtonStep00100);
		buttonGroupStep.add(jRadioButtonStep00200);
		jPanelStep.add(jRadioButtonStep00200);
		buttonGroupStep.add(jRadioButtonStep00500);
		jPanelStep.add(jRadioButtonStep00500);
		buttonGroupStep.add(jRadioButtonStep01000);
		jPanelStep.add(jRadioButtonStep01000);
		jRadioButtonStep01000.setSelected(true);
		buttonGroupStep.add(jRadioButtonStep02000);
		jPanelStep.add(jRadioButtonStep02000);
		buttonGroupStep.add(jRadioButtonStep05000);
		jPanelStep.add(jRadioButtonStep05000);
		buttonGroupStep.add(jRadioButtonStep10000);
		jPanelStep.add(jRadioButtonStep10000);
		jPanelSection1.setBorder(new TitledBorder(null, "図郭・等高線", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: coordinate system, map level, step and the 2D flag, in that order.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelCoordSystemNumber);
		jPanelSection1.add(jPanelMapLevel);
		jPanelSection1.add(jPanelStep);
		jPanelSection1.add(jCheckBoxShp2D);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveDxfContour.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfContour.add(new JLabel("等高線のDXF "), BorderLayout.WEST);
		jPanelSaveDxfContour.add(jTextFieldSaveDxfContour, BorderLayout.CENTER);
		jPanelSaveDxfContour.add(jButtonSaveDxfContour, BorderLayout.EAST);
		jButtonSaveDxfContour.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Every DXF and shapefile chooser here passes false as the first argument, where
				// CSVGridToContour0Dialog passes true.
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxfContour, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpContour.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpContour.add(new JLabel("等高線のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpContour.add(jTextFieldSaveShpContour, BorderLayout.CENTER);
		jPanelSaveShpContour.add(jButtonSaveShpContour, BorderLayout.EAST);
		jButtonSaveShpContour.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpContour, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmzContour.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmzContour.add(new JLabel("等高線のKMZ "), BorderLayout.WEST);
		jPanelSaveKmzContour.add(jTextFieldSaveKmzContour, BorderLayout.CENTER);
		jPanelSaveKmzContour.add(jButtonSaveKmzContour, BorderLayout.EAST);
		jButtonSaveKmzContour.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The KMZ chooser is selectSaveKml and, unlike the DXF and shapefile choosers,
				// takes no numeric argument.
				DialogSave.selectSaveKml(false, jTextFieldSaveKmzContour, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfConfirm.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfConfirm.add(new JLabel("点検用のグリッドのDXF "), BorderLayout.WEST);
		jPanelSaveDxfConfirm.add(jTextFieldSaveDxfConfirm, BorderLayout.CENTER);
		jPanelSaveDxfConfirm.add(jButtonSaveDxfConfirm, BorderLayout.EAST);
		jButtonSaveDxfConfirm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxfConfirm, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpConfirm.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpConfirm.add(new JLabel("点検用のグリッドのシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpConfirm.add(jTextFieldSaveShpConfirm, BorderLayout.CENTER);
		jPanelSaveShpConfirm.add(jButtonSaveShpConfirm, BorderLayout.EAST);
		jButtonSaveShpConfirm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpConfirm, 0, appMediator.getLandFrame());
			}
		});
		// The title names these as output folders and says blank items are skipped; checkValid
		// checks none of the five fields, so all may be empty.
		jPanelSection2.setBorder(new TitledBorder(null, "出力フォルダ (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows for the five output panels, one more than CSVGridToContour0Dialog because of
		// the KMZ row.
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDxfContour);
		jPanelSection2.add(jPanelSaveShpContour);
		jPanelSection2.add(jPanelSaveKmzContour);
		jPanelSection2.add(jPanelSaveDxfConfirm);
		jPanelSection2.add(jPanelSaveShpConfirm);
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
		// A new DialogInit is made on every call, so nothing read or written stays in this object
		// between calls.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file uses the no-argument readFile, which is the path the constructor takes;
			// a chosen file is read by absolute path with the land report passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys equal the field names and are shared by reading and saving, so a key must be
		// identical in both directions; both File and Folder buttons are passed, as are all
		// buttons of each other group.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jCheckBoxHasHeader, "jCheckBoxHasHeader", isRead);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		// The coordinate system combo goes through the same overload with a null extra argument as
		// the column combos.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel10000, "jRadioButtonMapLevel10000", isRead);
		dialogInit.updateIni(jRadioButtonStep00100, "jRadioButtonStep00100", isRead);
		dialogInit.updateIni(jRadioButtonStep00200, "jRadioButtonStep00200", isRead);
		dialogInit.updateIni(jRadioButtonStep00500, "jRadioButtonStep00500", isRead);
		dialogInit.updateIni(jRadioButtonStep01000, "jRadioButtonStep01000", isRead);
		dialogInit.updateIni(jRadioButtonStep02000, "jRadioButtonStep02000", isRead);
		dialogInit.updateIni(jRadioButtonStep05000, "jRadioButtonStep05000", isRead);
		dialogInit.updateIni(jRadioButtonStep10000, "jRadioButtonStep10000", isRead);
		dialogInit.updateIni(jCheckBoxShp2D, "jCheckBoxShp2D", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfContour, "jTextFieldSaveDxfContour", isRead);
		dialogInit.updateIni(jTextFieldSaveShpContour, "jTextFieldSaveShpContour", isRead);
		dialogInit.updateIni(jTextFieldSaveKmzContour, "jTextFieldSaveKmzContour", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfConfirm, "jTextFieldSaveDxfConfirm", isRead);
		dialogInit.updateIni(jTextFieldSaveShpConfirm, "jTextFieldSaveShpConfirm", isRead);
		// Saving comes only after every control has been passed in write mode; moving this block
		// above the calls would save before any control value had been handed over.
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
		// Only the flag is reset; field contents are left as they are, so a reused dialog shows
		// its last values.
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
		// Only the File button is read; false means Folder is selected or nothing in the group is.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * ファイル(フォルダ)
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
	int getColumnIndexMathX() {
		// Mathematical X is the east-west axis, labelled survey Y, so this returns the Y combo's
		// index: with its default of 1 the result is 1; -1 means nothing is selected.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathY() {
		// Mirror of getColumnIndexMathX: survey X (north-south) is mathematical Y, so the X
		// combo's index is returned here.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * Z(標高)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathZ() {
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * グリッドの間隔(メートル)
	 * @return double
	 */
	double getGridSize() {
		// No checking happens here; the text has passed checkPositiveDouble only if the dialog
		// closed through OK.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Index 0 maps to system 1, so the ninth entry (index 8) gives 9; with no selection, -1 +
		// 1 gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 2500(4分割) の場合true
	 * @return boolean
	 */
	boolean isMapLevel2500Four() {
		// Needed alongside getMapLevel, which returns 2500 for both the plain and the 4-way 2500
		// buttons; only this method tells the two apart.
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		// Checks the buttons in ascending order; 10000 is returned whenever none of the five
		// earlier buttons is selected, including when nothing is selected.
		if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		}
		if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		if (jRadioButtonMapLevel02500Four.isSelected()) {
			return 2500;
		}
		if (jRadioButtonMapLevel05000.isSelected()) {
			return 5000;
		}
		return 10000;
	}

	/**
	 * 0.1 の場合true
	 * @return boolean
	 */
	boolean isStep00100() {
		return jRadioButtonStep00100.isSelected();
	}

	/**
	 * 0.2 の場合true
	 * @return boolean
	 */
	boolean isStep00200() {
		return jRadioButtonStep00200.isSelected();
	}

	/**
	 * 0.5 の場合true
	 * @return boolean
	 */
	boolean isStep00500() {
		return jRadioButtonStep00500.isSelected();
	}

	/**
	 * 1 の場合true
	 * @return boolean
	 */
	boolean isStep01000() {
		return jRadioButtonStep01000.isSelected();
	}

	/**
	 * 2 の場合true
	 * @return boolean
	 */
	boolean isStep02000() {
		return jRadioButtonStep02000.isSelected();
	}

	/**
	 * 5 の場合true
	 * @return boolean
	 */
	boolean isStep05000() {
		return jRadioButtonStep05000.isSelected();
	}

	/**
	 * 10 の場合true
	 * @return boolean
	 */
	boolean isStep10000() {
		return jRadioButtonStep10000.isSelected();
	}

	/**
	 * 等高線の間隔(メートル)
	 * @return double
	 */
	double getStepDouble() {
		// Tests the buttons from the smallest step upward; 10.0 is returned whenever none of the
		// first six is selected, which covers both the 10 button and no selection at all.
		if (jRadioButtonStep00100.isSelected()) {
			return 0.1;
		}
		if (jRadioButtonStep00200.isSelected()) {
			return 0.2;
		}
		if (jRadioButtonStep00500.isSelected()) {
			return 0.5;
		}
		if (jRadioButtonStep01000.isSelected()) {
			return 1.0;
		}
		if (jRadioButtonStep02000.isSelected()) {
			return 2.0;
		}
		if (jRadioButtonStep05000.isSelected()) {
			return 5.0;
		}
		return 10.0;
	}

	/**
	 * シェープファイルを2次元で保存 の場合true
	 * @return boolean
	 */
	boolean isShp2D() {
		return jCheckBoxShp2D.isSelected();
	}

	/**
	 * 等高線のDXF
	 * @return String
	 */
	String getSaveDxfContour() {
		return jTextFieldSaveDxfContour.getText();
	}

	/**
	 * 等高線のシェープファイル
	 * @return String
	 */
	String getSaveShpContour() {
		return jTextFieldSaveShpContour.getText();
	}

	/**
	 * 等高線のKMZ
	 * @return String
	 */
	String getSaveKmzContour() {
		return jTextFieldSaveKmzContour.getText();
	}

	/**
	 * 点検用のグリッドのDXF
	 * @return String
	 */
	String getSaveDxfConfirm() {
		return jTextFieldSaveDxfConfirm.getText();
	}

	/**
	 * 点検用のグリッドのシェープファイル
	 * @return String
	 */
	String getSaveShpConfirm() {
		return jTextFieldSaveShpConfirm.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Stops at the first failure, so one click raises at most one warning; the path is checked
		// before the grid spacing, and only for content, whether File or Folder is selected.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "グリッドの間隔(メートル)", jTextFieldGridSize)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (0, 0) sized 1000x800 and a 600x500 dialog give (200, 150), which
		// already lies inside a 1920x1080 screen and so is left as is.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// getLocation returns a new Point, so the translate below moves only this copy and not the
		// parent.
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen: min keeps the right or bottom edge on screen, then max raises a
		// negative result to 0, which happens when the dialog is larger than the screen.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open, with isOK unchanged and nothing saved.
		if (!checkValid()) {
			return;
		}
		// Settings are written to the default store only on a valid OK; Cancel never saves.
		updateIni(false, null);
		// isOK is set before dispose, so it is already true when the modal setVisible returns to
		// the caller.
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
		// A null file means no file was chosen, and nothing is written.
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
			// Passes every control in read mode from the chosen file; no save happens here, so the
			// default store changes only on a later valid OK.
			updateIni(true, file);
		}
	}
}
