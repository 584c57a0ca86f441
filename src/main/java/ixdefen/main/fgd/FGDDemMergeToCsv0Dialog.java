/*
 * Collects the settings for merging point files with the digital elevation model XML ZIP data. The
 * input is a file, or a folder filtered by extension, read with a header row count and X, Y and Z
 * column indices. The model side takes its folder, mesh size and plane rectangular coordinate
 * system, a margin in metres added around the points' range, and a distance in metres within which
 * model points are left out. The CSV and DXF output paths are optional. jbInit builds the three
 * titled sections, then the constructor loads the last stored values through updateIni. As a modal
 * dialog it is shown after initialize; OK validates the inputs, stores them and sets isOK, while
 * Cancel only clears isOK, and the caller then reads the getters.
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
 * 数値標高モデルをCSVにマージ の ダイアログ
 */
class FGDDemMergeToCsv0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the warning title in checkValid, and passed to DialogInit and
	 * to the settings file choosers.
	 */
	private String menuName;
	/**
	 * Supplies the land frame that parents every chooser, and the land report passed when a chosen
	 * settings file is read or saved.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag read by the caller after the modal dialog closes; only processButtonOk sets it
	 * to true, and only after checkValid passes.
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
	/**
	 * Extension used to pick files when the input is a folder; its items are fixed in jbInit and
	 * getExtensioon returns the selected one as text.
	 */
	private final JComboBox<String> jComboBoxExtensioon = new JComboBox<String>();
	private final JPanel jPanelExtensioon = new JPanel();
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexX = new JComboBox<String>();
	private final JPanel jPanelColumnIndexX = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexY = new JComboBox<String>();
	private final JPanel jPanelColumnIndexY = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexZ = new JComboBox<String>();
	private final JPanel jPanelColumnIndexZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenXmlZip = new JTextField(30);
	private final JButton jButtonOpenXmlZip = new JButton("選択...");
	private final JPanel jPanelOpenXmlZip = new JPanel();
	private final ButtonGroup buttonGroupMeshType = new ButtonGroup();
	private final JPanel jPanelMeshType = new JPanel();
	private final JRadioButton jRadioButtonMeshType001 = new JRadioButton("1mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshType005 = new JRadioButton("5mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshType010 = new JRadioButton("10mメッシュ(標高)");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/**
	 * Margin text, parsed by getOffset; checkValid requires it to be a valid double before OK is
	 * accepted.
	 */
	private final JTextField jTextFieldOffset = new JTextField(10);
	private final JPanel jPanelOffset = new JPanel();
	/**
	 * Exclusion distance text, parsed by getDistance and checked the same way as the margin.
	 */
	private final JTextField jTextFieldDistance = new JTextField(10);
	private final JPanel jPanelDistance = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDDemMergeToCsv0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A layout failure is only printed, so construction continues and the dialog may be shown
		// with some components missing.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that the components and their combo box items exist when stored
		// values are applied; pack follows so the size fits the loaded contents, including any
		// restored paths.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, showing the dialog blocks the caller until OK or Cancel disposes it, which
		// is why isOK can be read right after.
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
				DialogHelp.processHelp("FGDDemMergeToCsv0Dialog");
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
		// File is the default choice; a stored selection loaded by updateIni in the constructor
		// replaces it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("CSVファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state decides whether a single file or a folder is chosen; unlike the
				// XML ZIP row, which always asks for a folder.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		// Only these four extensions are offered; updateIni restores one of them as the selection.
		jComboBoxExtensioon.addItem("csv");
		jComboBoxExtensioon.addItem("txt");
		jComboBoxExtensioon.addItem("dat");
		jComboBoxExtensioon.addItem("xyz");
		jPanelExtensioon.setLayout(new BorderLayout(0, 0));
		jPanelExtensioon.add(new JLabel("フォルダ指定時の拡張子 "), BorderLayout.WEST);
		jPanelExtensioon.add(jComboBoxExtensioon, BorderLayout.CENTER);
		// getHeaderRow returns the selected index as is, so the item order set by this call
		// decides how many header rows each entry stands for.
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("ヘッダ(見出し)の行数 "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexX);
		// Defaults the X column to index 1 and, below, Z to index 2; Y keeps whatever selection
		// initializeComboBoxForColumn leaves, and all three may be replaced by stored values.
		jComboBoxColumnIndexX.setSelectedIndex(1);
		jPanelColumnIndexX.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexX.add(new JLabel("X列 (数学X、測量Y、東西) "), BorderLayout.WEST);
		jPanelColumnIndexX.add(jComboBoxColumnIndexX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexY);
		jPanelColumnIndexY.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexY.add(new JLabel("Y列 (数学Y、測量X、南北) "), BorderLayout.WEST);
		jPanelColumnIndexY.add(jComboBoxColumnIndexY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexZ);
		jComboBoxColumnIndexZ.setSelectedIndex(2);
		jPanelColumnIndexZ.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelColumnIndexZ.add(jComboBoxColumnIndexZ, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "点のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows, one for each panel added below; adding or removing a row requires changing
		// this count to keep the grid matched.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelExtensioon);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelSection0.add(jPanelColumnIndexX);
		jPanelSection0.add(jPanelColumnIndexY);
		jPanelSection0.add(jPanelColumnIndexZ);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenXmlZip.setLayout(new BorderLayout(0, 0));
		jPanelOpenXmlZip.add(new JLabel("基盤地図情報の数値標高モデル(XML ZIP)のフォルダ "), BorderLayout.WEST);
		jPanelOpenXmlZip.add(jTextFieldOpenXmlZip, BorderLayout.CENTER);
		jPanelOpenXmlZip.add(jButtonOpenXmlZip, BorderLayout.EAST);
		jButtonOpenXmlZip.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenXmlZip, appMediator.getLandFrame());
			}
		});
		jPanelMeshType.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMeshType.add(new JLabel("メッシュ"));
		buttonGroupMeshType.add(jRadioButtonMeshType001);
		jPanelMeshType.add(jRadioButtonMeshType001);
		jRadioButtonMeshType001.setSelected(true);
		buttonGroupMeshType.add(jRadioButtonMeshType005);
		jPanelMeshType.add(jRadioButtonMeshType005);
		buttonGroupMeshType.add(jRadioButtonMeshType010);
		jPanelMeshType.add(jRadioButtonMeshType010);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelOffset.setLayout(new BorderLayout(0, 0));
		jPanelOffset.add(new JLabel("点の範囲の外側に広げる幅(m) "), BorderLayout.WEST);
		jPanelOffset.add(jTextFieldOffset, BorderLayout.CENTER);
		// Defaults of 10.0 m for the margin and 5.0 m for the exclusion distance apply only until
		// updateIni loads stored text over them.
		jTextFieldOffset.setText("10.0");
		jPanelDistance.setLayout(new BorderLayout(0, 0));
		jPanelDistance.add(new JLabel("この距離以内に点がある数値標高モデルの点は除く(m) "), BorderLayout.WEST);
		jPanelDistance.add(jTextFieldDistance, BorderLayout.CENTER);
		jTextFieldDistance.setText("5.0");
		jPanelSection1.setBorder(new TitledBorder(null, "数値標高モデル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows: folder, mesh, coordinate system, margin and distance.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelOpenXmlZip);
		jPanelSection1.add(jPanelMeshType);
		jPanelSection1.add(jPanelCoordSystemNumber);
		jPanelSection1.add(jPanelOffset);
		jPanelSection1.add(jPanelDistance);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("マージしたCSV(フォルダ指定時はフォルダ) "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both output choosers follow the input radio, so the outputs are chosen as a file
				// when the input is a file and as a folder when it is a folder.
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXF(フォルダ指定時はフォルダ) "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		// The border tells the user that an empty output path is not written; checkValid does not
		// require either output path.
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jPanelSaveDxf);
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
		// A new DialogInit is made on every call, so a read and a later write never share an
		// instance.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read, values are loaded before the component calls below copy them into the
		// components; a null file uses the default settings, otherwise the chosen file's absolute
		// path is read along with the land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys equal the field names, including the spelling jComboBoxExtensioon, so renaming one
		// leaves values stored under the old key unread.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jComboBoxExtensioon, "jComboBoxExtensioon", null, isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexX, "jComboBoxColumnIndexX", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexY, "jComboBoxColumnIndexY", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexZ, "jComboBoxColumnIndexZ", null, isRead);
		dialogInit.updateIni(jTextFieldOpenXmlZip, "jTextFieldOpenXmlZip", isRead);
		dialogInit.updateIni(jRadioButtonMeshType001, "jRadioButtonMeshType001", isRead);
		dialogInit.updateIni(jRadioButtonMeshType005, "jRadioButtonMeshType005", isRead);
		dialogInit.updateIni(jRadioButtonMeshType010, "jRadioButtonMeshType010", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// The margin and distance are stored as raw text, so a value loaded from a settings file
		// is only checked as a number when OK is pressed.
		dialogInit.updateIni(jTextFieldOffset, "jTextFieldOffset", isRead);
		dialogInit.updateIni(jTextFieldDistance, "jTextFieldDistance", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		// On write the values were collected above, and only then is the store saved, to the
		// default file when file is null or to the chosen path otherwise.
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
		// Call this before showing the dialog again so that an earlier OK does not carry over; the
		// field values themselves are not reset.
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
		// There is no getter for the folder button; with the group holding one selection, false
		// means folder.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * CSVファイル(フォルダ)
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * フォルダ指定時の拡張子
	 * @return String
	 */
	String getExtensioon() {
		// Returns the selected item cast to String; when nothing is selected, getSelectedItem
		// gives null.
		return (String) jComboBoxExtensioon.getSelectedItem();
	}

	/**
	 * ヘッダ(見出し)の行数
	 * @return int
	 */
	int getHeaderRow() {
		// The selected index is returned without conversion, for example index 1 gives 1; with no
		// selection the result is -1.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * X列 (数学X、測量Y、東西)
	 * @return int
	 */
	int getColumnIndexX() {
		// A zero-based column index, for example 1 for the second column, and -1 when nothing is
		// selected; the Y and Z getters below work the same way.
		return jComboBoxColumnIndexX.getSelectedIndex();
	}

	/**
	 * Y列 (数学Y、測量X、南北)
	 * @return int
	 */
	int getColumnIndexY() {
		return jComboBoxColumnIndexY.getSelectedIndex();
	}

	/**
	 * Z列 (標高)
	 * @return int
	 */
	int getColumnIndexZ() {
		return jComboBoxColumnIndexZ.getSelectedIndex();
	}

	/**
	 * 基盤地図情報の数値標高モデル(XML ZIP)のフォルダ
	 * @return String
	 */
	String getOpenXmlZip() {
		return jTextFieldOpenXmlZip.getText();
	}

	/**
	 * 1mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshType001() {
		return jRadioButtonMeshType001.isSelected();
	}

	/**
	 * 5mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshType005() {
		// No getter exists for the 10 m button; when isMeshType001 and isMeshType005 both return
		// false, the 10 m mesh is selected.
		return jRadioButtonMeshType005.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Turns the zero-based index into a number starting at 1: index 0 gives 1 and index 8
		// gives 9. With nothing selected, getSelectedIndex returns -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 点の範囲の外側に広げる幅(m)
	 * @return double
	 */
	double getOffset() {
		// Parses the current text on every call; after OK has passed checkValid the text has been
		// checked as a double, but it is not checked if the caller reads it without OK.
		return StringUtil.parseDouble(jTextFieldOffset.getText());
	}

	/**
	 * この距離以内に点がある数値標高モデルの点は除く(m)
	 * @return double
	 */
	double getDistance() {
		// Parses the current text in the same way as getOffset, with the same condition that only
		// an accepted OK guarantees checked text.
		return StringUtil.parseDouble(jTextFieldDistance.getText());
	}

	/**
	 * マージしたCSV(フォルダ指定時はフォルダ)
	 * @return String
	 */
	String getSaveCsv() {
		// An empty result means no merged CSV is wanted, as the output section's border states;
		// the same holds for getSaveDxf.
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * DXF(フォルダ指定時はフォルダ)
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
		// Checks run in order and stop at the first failure, so each OK press shows at most one
		// warning and the dialog stays open.
		if (!SwingUtil.checkString(menuName, "CSVファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "基盤地図情報の数値標高モデル(XML ZIP)のフォルダ", jTextFieldOpenXmlZip)) {
			return false;
		}
		// The two numeric fields are checked after the paths, so with an empty path no number
		// warning appears until the path is filled in.
		if (!SwingUtil.checkDouble(menuName, "点の範囲の外側に広げる幅(m)", jTextFieldOffset)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "この距離以内に点がある数値標高モデルの点は除く(m)", jTextFieldDistance)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Works from the current size, so it must be called after pack, which the constructor
		// already does.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// getLocation returns a new Point, so moving it leaves the parent in place. For example, a
		// parent at (0, 0) of size 1000x800 and a 500x600 dialog give (250, 100).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on the screen: on a 1366-wide screen a 500-wide dialog gets x of at
		// most 866; if the dialog is wider than the screen, the bound is negative and max pins x
		// to 0. The y line works the same way.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with nothing stored and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Stores the accepted values to the default settings before closing, so the next dialog
		// built for this menu reloads them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel stores nothing, so the default settings keep their earlier values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing is written when no file is returned; saving to a chosen file leaves isOK and the
		// dialog unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file replaces the current field values without validating them or
		// closing the dialog.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
