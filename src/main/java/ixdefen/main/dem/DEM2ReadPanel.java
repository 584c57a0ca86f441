/*
 * Accessory panel attached to a JFileChooser for opening point files as DEM. It collects the
 * separator, the header row count, whether coordinates are plane rectangular X/Y or
 * latitude/longitude, the column of each value, and how Z is treated. jbInit builds the controls,
 * then the constructor restores settings through updateIni, which also calls updateEnabled so only
 * the fields of the chosen coordinate mode and latitude/longitude format can be edited. A caller
 * calls initialize before showing the panel and checkValid after the user confirms. It then calls
 * the getters, which turn combo box indexes into 1-based counts or 0-based column indexes.
 */
package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

/**
 * DEM(XYファイル)を開くダイアログのアクセサリパネル<br>
 * 区切り文字、ヘッダの行数、座標(平面直角座標系か緯度経度か)と各列の位置、Z値の扱いを指定する
 */
class DEM2ReadPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** 列数の選択肢の最大 */
	private static final int COLUMN_NUMBER_MAX = 20;

	private String title;
	/**
	 * Given to DialogInit together with title whenever settings are read or written.
	 */
	private String classNameAction;
	/**
	 * The chooser this panel is attached to. updateIni hands it to DialogInit with the same read
	 * or write direction as the controls.
	 */
	private JFileChooser jFileChooser;
	private AppMediator appMediator;

	private final JPanel jPanelMain = new JPanel();

	// ファイル
	private final ButtonGroup buttonGroupSeparator = new ButtonGroup();
	private final JRadioButton jRadioButtonSeparatorComma = new JRadioButton("カンマ");
	private final JRadioButton jRadioButtonSeparatorSpace = new JRadioButton("スペース");
	private final JComboBox<String> jComboBoxHederRow = new JComboBox<String>();

	// 座標
	private final ButtonGroup buttonGroupCoord = new ButtonGroup();
	private final JRadioButton jRadioButtonCoordXY = new JRadioButton("平面直角座標系");
	private final JRadioButton jRadioButtonCoordBL = new JRadioButton("緯度経度");

	// 平面直角座標系の列
	private final JComboBox<String> jComboBoxColumnNumberXY = new JComboBox<String>();
	private final JComboBox<String> jComboBoxColumnIndexXYX = new JComboBox<String>();
	private final JComboBox<String> jComboBoxColumnIndexXYY = new JComboBox<String>();
	/**
	 * Unchecking this excludes the Z column from checkValid and disables its combo box.
	 */
	private final JCheckBox jCheckBoxCoordXYZ = new JCheckBox("標高値あり");
	private final JComboBox<String> jComboBoxColumnIndexXYZ = new JComboBox<String>();

	// 緯度経度の列
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JComboBox<String> jComboBoxColumnNumberBL = new JComboBox<String>();
	private final ButtonGroup buttonGroupBLType = new ButtonGroup();
	/**
	 * Type0 is degrees-minutes-seconds and uses the B0/L0 combo boxes; type1 is decimal degrees
	 * and uses B1/L1, so each format keeps its own column choice.
	 */
	private final JRadioButton jRadioButtonBLType0 = new JRadioButton("度分秒 (ddmmss.s dddmmss.s)");
	private final JRadioButton jRadioButtonBLType1 = new JRadioButton("度 (10進数)");
	private final JComboBox<String> jComboBoxColumnIndexBLB0 = new JComboBox<String>();
	private final JComboBox<String> jComboBoxColumnIndexBLL0 = new JComboBox<String>();
	private final JComboBox<String> jComboBoxColumnIndexBLB1 = new JComboBox<String>();
	private final JComboBox<String> jComboBoxColumnIndexBLL1 = new JComboBox<String>();
	private final JCheckBox jCheckBoxCoordBLZ = new JCheckBox("標高値あり");
	private final JComboBox<String> jComboBoxColumnIndexBLZ = new JComboBox<String>();

	// オプション
	private final JCheckBox jCheckBoxDepth = new JCheckBox("Z値を深度として読み込む(符号を反転する)");
	private final JCheckBox jCheckBoxIgnore999 = new JCheckBox("Z値が-999以下の点は読み込まない");
	private final JCheckBox jCheckBoxShowBox = new JCheckBox("読み込み後に3次元の枠を表示する");

	/**
	 * コンストラクタ
	 * @param title メニュー名
	 * @param classNameAction 親となるActionクラス名
	 * @param file 設定ファイル（nullなら既定の設定ファイル）
	 * @param jFileChooser このパネルを付けるファイル選択ダイアログ
	 * @param appMediator AppMediator
	 */
	DEM2ReadPanel(String title, String classNameAction, File file, JFileChooser jFileChooser,
			AppMediator appMediator) {
		super();
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Restores the default or given settings over the values set in jbInit. It must follow
		// jbInit so the combo boxes already have items to select.
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		add(jPanelMain);
		jPanelMain.setLayout(new BorderLayout(0, 0));
		JPanel jPanelCenter = new JPanel();
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);

		// One listener is shared by every control whose state changes which fields are enabled.
		// The column combo boxes don't get it because their values affect no enabled state.
		ActionListener enabledListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};

		// ファイル
		JPanel jPanelFile = new JPanel(new GridLayout(2, 1, 0, 0));
		jPanelFile.setBorder(new TitledBorder(null, "ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JPanel jPanelSeparator = new JPanel(new GridLayout(1, 0, 0, 0));
		jPanelSeparator.add(new JLabel("区切り文字 "));
		buttonGroupSeparator.add(jRadioButtonSeparatorComma);
		buttonGroupSeparator.add(jRadioButtonSeparatorSpace);
		// Defaults for a fresh panel; the constructor's updateIni call may replace them with
		// stored values.
		jRadioButtonSeparatorComma.setSelected(true);
		jPanelSeparator.add(jRadioButtonSeparatorComma);
		jPanelSeparator.add(jRadioButtonSeparatorSpace);
		jPanelFile.add(jPanelSeparator);
		SwingUtil.initializeComboBoxForHeader(jComboBoxHederRow);
		jPanelFile.add(createRow("ヘッダ(見出し)の行数 ", jComboBoxHederRow));
		jPanelCenter.add(jPanelFile);

		// 座標
		JPanel jPanelCoord = new JPanel(new GridLayout(1, 2, 0, 0));
		jPanelCoord.setBorder(new TitledBorder(null, "座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupCoord.add(jRadioButtonCoordXY);
		buttonGroupCoord.add(jRadioButtonCoordBL);
		jRadioButtonCoordXY.setSelected(true);
		jRadioButtonCoordXY.addActionListener(enabledListener);
		jRadioButtonCoordBL.addActionListener(enabledListener);
		jPanelCoord.add(jRadioButtonCoordXY);
		jPanelCoord.add(jRadioButtonCoordBL);
		jPanelCenter.add(jPanelCoord);

		// 平面直角座標系の列
		initializeComboBoxColumnNumber(jComboBoxColumnNumberXY);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexXYX);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexXYY);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexXYZ);
		// Default columns are Y second and Z third, which fits the default column count of 3 set
		// by initializeComboBoxColumnNumber.
		jComboBoxColumnIndexXYY.setSelectedIndex(1);
		jComboBoxColumnIndexXYZ.setSelectedIndex(2);
		jCheckBoxCoordXYZ.setSelected(true);
		jCheckBoxCoordXYZ.addActionListener(enabledListener);
		JPanel jPanelXY = new JPanel(new GridLayout(4, 1, 0, 0));
		jPanelXY.setBorder(new TitledBorder(null, "平面直角座標系の列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelXY.add(createRow("列の数 ", jComboBoxColumnNumberXY));
		jPanelXY.add(createRow("X(南北)の列 ", jComboBoxColumnIndexXYX));
		jPanelXY.add(createRow("Y(東西)の列 ", jComboBoxColumnIndexXYY));
		JPanel jPanelXYZ = new JPanel(new GridLayout(1, 2, 0, 0));
		jPanelXYZ.add(jCheckBoxCoordXYZ);
		jPanelXYZ.add(jComboBoxColumnIndexXYZ);
		jPanelXY.add(jPanelXYZ);
		jPanelCenter.add(jPanelXY);

		// 緯度経度の列
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		initializeComboBoxColumnNumber(jComboBoxColumnNumberBL);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexBLB0);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexBLL0);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexBLB1);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexBLL1);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexBLZ);
		// In both formats, longitude defaults to the second column and Z to the third, while
		// latitude keeps whatever initializeComboBoxForColumn selected.
		jComboBoxColumnIndexBLL0.setSelectedIndex(1);
		jComboBoxColumnIndexBLL1.setSelectedIndex(1);
		jComboBoxColumnIndexBLZ.setSelectedIndex(2);
		buttonGroupBLType.add(jRadioButtonBLType0);
		buttonGroupBLType.add(jRadioButtonBLType1);
		jRadioButtonBLType1.setSelected(true);
		jRadioButtonBLType0.addActionListener(enabledListener);
		jRadioButtonBLType1.addActionListener(enabledListener);
		jCheckBoxCoordBLZ.setSelected(true);
		jCheckBoxCoordBLZ.addActionListener(enabledListener);
		// Seven rows: the coordinate system, the column count, the DMS radio and its two columns,
		// the decimal radio and its two columns, then the Z row.
		JPanel jPanelBL = new JPanel(new GridLayout(7, 1, 0, 0));
		jPanelBL.setBorder(new TitledBorder(null, "緯度経度の列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelBL.add(createRow("変換する平面直角座標系 ", jComboBoxCoordNumber));
		jPanelBL.add(createRow("列の数 ", jComboBoxColumnNumberBL));
		jPanelBL.add(jRadioButtonBLType0);
		jPanelBL.add(createRow2("緯度の列 ", jComboBoxColumnIndexBLB0, " 経度の列 ", jComboBoxColumnIndexBLL0));
		jPanelBL.add(jRadioButtonBLType1);
		jPanelBL.add(createRow2("緯度の列 ", jComboBoxColumnIndexBLB1, " 経度の列 ", jComboBoxColumnIndexBLL1));
		JPanel jPanelBLZ = new JPanel(new GridLayout(1, 2, 0, 0));
		jPanelBLZ.add(jCheckBoxCoordBLZ);
		jPanelBLZ.add(jComboBoxColumnIndexBLZ);
		jPanelBL.add(jPanelBLZ);
		jPanelCenter.add(jPanelBL);

		// オプション
		JPanel jPanelOption = new JPanel(new GridLayout(3, 1, 0, 0));
		jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOption.add(jCheckBoxDepth);
		jPanelOption.add(jCheckBoxIgnore999);
		// Only the 3D frame option is on by default; depth and -999 filtering start off.
		jCheckBoxShowBox.setSelected(true);
		jPanelOption.add(jCheckBoxShowBox);
		jPanelCenter.add(jPanelOption);

		JPanel jPanelSouth = new JPanel();
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jPanelSouth.add(jButtonInitSave);
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonInitOpen);
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DEM2ReadPanel");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/** ラベルとコンボボックスの行 */
	private static JPanel createRow(String caption, JComboBox<String> jComboBox) {
		JPanel jPanel = new JPanel(new BorderLayout(0, 0));
		jPanel.add(new JLabel(caption), BorderLayout.WEST);
		jPanel.add(jComboBox, BorderLayout.CENTER);
		return jPanel;
	}

	/** ラベルとコンボボックス2組の行 */
	private static JPanel createRow2(String caption0, JComboBox<String> jComboBox0, String caption1,
			JComboBox<String> jComboBox1) {
		// Two label/combo pairs share one row in equal halves of a 1x2 grid.
		JPanel jPanel = new JPanel(new GridLayout(1, 2, 0, 0));
		jPanel.add(createRow(caption0, jComboBox0));
		jPanel.add(createRow(caption1, jComboBox1));
		return jPanel;
	}

	/** 列の数の選択 (選択番号 + 1 が列の数) */
	private static void initializeComboBoxColumnNumber(JComboBox<String> jComboBox) {
		for (int i = 1; i <= COLUMN_NUMBER_MAX; i++) {
			jComboBox.addItem(Integer.toString(i));
		}
		// Index 2 is the item "3", so three columns is the default count.
		jComboBox.setSelectedIndex(2);
	}

	/**
	 * 設定ファイルの読み込み・書き込み
	 * @param open trueなら読み込み、falseなら書き込み
	 * @param file 設定ファイル。nullなら既定の設定ファイル
	 */
	void updateIni(boolean open, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (open) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The chooser is handled in the same pass and with the same open flag as the controls
		// below.
		dialogInit.updateIniForOpen(jFileChooser, open);
		// Each radio button of a group is stored under its own key rather than the group being
		// stored as one value.
		dialogInit.updateIni(jRadioButtonSeparatorComma, "jRadioButtonSeparatorComma", open);
		dialogInit.updateIni(jRadioButtonSeparatorSpace, "jRadioButtonSeparatorSpace", open);
		dialogInit.updateIni(jComboBoxHederRow, "jComboBoxHederRow", null, open);
		dialogInit.updateIni(jRadioButtonCoordXY, "jRadioButtonCoordXY", open);
		dialogInit.updateIni(jRadioButtonCoordBL, "jRadioButtonCoordBL", open);
		dialogInit.updateIni(jComboBoxColumnNumberXY, "jComboBoxColumnNumberXY", null, open);
		dialogInit.updateIni(jComboBoxColumnIndexXYX, "jComboBoxColumnIndexXYX", null, open);
		dialogInit.updateIni(jComboBoxColumnIndexXYY, "jComboBoxColumnIndexXYY", null, open);
		dialogInit.updateIni(jCheckBoxCoordXYZ, "jCheckBoxCoordXYZ", open);
		dialogInit.updateIni(jComboBoxColumnIndexXYZ, "jComboBoxColumnIndexXYZ", null, open);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, open);
		dialogInit.updateIni(jComboBoxColumnNumberBL, "jComboBoxColumnNumberBL", null, open);
		dialogInit.updateIni(jRadioButtonBLType0, "jRadioButtonBLType0", open);
		dialogInit.updateIni(jRadioButtonBLType1, "jRadioButtonBLType1", open);
		dialogInit.updateIni(jComboBoxColumnIndexBLB0, "jComboBoxColumnIndexBLB0", null, open);
		dialogInit.updateIni(jComboBoxColumnIndexBLL0, "jComboBoxColumnIndexBLL0", null, open);
		dialogInit.updateIni(jComboBoxColumnIndexBLB1, "jComboBoxColumnIndexBLB1", null, open);
		dialogInit.updateIni(jComboBoxColumnIndexBLL1, "jComboBoxColumnIndexBLL1", null, open);
		dialogInit.updateIni(jCheckBoxCoordBLZ, "jCheckBoxCoordBLZ", open);
		dialogInit.updateIni(jComboBoxColumnIndexBLZ, "jComboBoxColumnIndexBLZ", null, open);
		dialogInit.updateIni(jCheckBoxDepth, "jCheckBoxDepth", open);
		dialogInit.updateIni(jCheckBoxIgnore999, "jCheckBoxIgnore999", open);
		dialogInit.updateIni(jCheckBoxShowBox, "jCheckBoxShowBox", open);
		if (!open) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After a read, the enabled states are recomputed so they match the restored
			// selections, not the ones in place before the read.
			updateEnabled();
		}
	}

	/**
	 * 表示前の初期化
	 */
	void initialize() {
		// Only refreshes the enabled states; no values are changed.
		updateEnabled();
	}

	/**
	 * 座標の種類、標高値の有無、緯度経度の形式に合わせて入力欄の可否を設定する
	 */
	void updateEnabled() {
		// Example: latitude/longitude in decimal degrees with elevation off enables the coordinate
		// system, the column count, both format radios, B1, L1 and the Z checkbox, and disables
		// all XY fields, B0, L0 and the Z combo box.
		boolean isXY = jRadioButtonCoordXY.isSelected();
		jComboBoxColumnNumberXY.setEnabled(isXY);
		jComboBoxColumnIndexXYX.setEnabled(isXY);
		jComboBoxColumnIndexXYY.setEnabled(isXY);
		jCheckBoxCoordXYZ.setEnabled(isXY);
		// The Z column combo box needs both the XY mode and its checkbox, so unchecking Z greys it
		// out even in XY mode.
		jComboBoxColumnIndexXYZ.setEnabled(isXY && jCheckBoxCoordXYZ.isSelected());

		boolean isBL = !isXY;
		boolean isType0 = jRadioButtonBLType0.isSelected();
		jComboBoxCoordNumber.setEnabled(isBL);
		jComboBoxColumnNumberBL.setEnabled(isBL);
		jRadioButtonBLType0.setEnabled(isBL);
		jRadioButtonBLType1.setEnabled(isBL);
		jComboBoxColumnIndexBLB0.setEnabled(isBL && isType0);
		jComboBoxColumnIndexBLL0.setEnabled(isBL && isType0);
		jComboBoxColumnIndexBLB1.setEnabled(isBL && !isType0);
		jComboBoxColumnIndexBLL1.setEnabled(isBL && !isType0);
		jCheckBoxCoordBLZ.setEnabled(isBL);
		jComboBoxColumnIndexBLZ.setEnabled(isBL && jCheckBoxCoordBLZ.isSelected());
	}

	/**
	 * 列の指定の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)<br>
	 * 各列は列の数より小さく、互いに異なること
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 * @return boolean trueの場合エラーありません
	 */
	boolean checkValid(String menuName, AppMediator appMediator) {
		int columnNumber;
		String[] names;
		int[] indexes;
		// Only the column set of the active mode and format is checked; the inactive combo boxes
		// may hold any values.
		if (isCoordXY()) {
			columnNumber = getColumnNumberXY();
			names = new String[] {"X", "Y", "標高値"};
			// A Z index of -1 marks "no elevation column" so the loop below skips it.
			indexes = new int[] {getColumnIndexXYX(), getColumnIndexXYY(), isCoordXYZ() ? getColumnIndexXYZ() : -1};
		} else {
			columnNumber = getColumnNumberBL();
			names = new String[] {"緯度", "経度", "標高値"};
			indexes = isBLType0()
				? new int[] {getColumnIndexBLB0(), getColumnIndexBLL0(), isCoordBLZ() ? getColumnIndexBLZ() : -1}
				: new int[] {getColumnIndexBLB1(), getColumnIndexBLL1(), isCoordBLZ() ? getColumnIndexBLZ() : -1};
		}
		for (int i = 0; i < indexes.length; i++) {
			// Skips the Z slot when elevation is off, and also any combo box with no selection,
			// whose index is -1.
			if (indexes[i] < 0) {
				continue;
			}
			// Indexes are 0-based and the count is 1-based. For example, with 3 columns and Y at
			// index 3, the message reports column 4 exceeding the count of 3.
			if (indexes[i] >= columnNumber) {
				appMediator.showWarningDialog(menuName,
					names[i] + "の列(" + (indexes[i] + 1) + "列目)が列の数(" + columnNumber + ")を超えています");
				return false;
			}
			// Compares each index only with earlier entries, so each pair is checked once. For
			// example, X=1 and Y=1 reports X and Y as the same column (column 2). The first error
			// found ends the check.
			for (int j = 0; j < i; j++) {
				if (indexes[i] == indexes[j]) {
					appMediator.showWarningDialog(menuName,
						names[j] + "と" + names[i] + "が同じ列(" + (indexes[i] + 1) + "列目)です");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 区切り文字がカンマの場合true (falseはスペース)
	 * @return boolean
	 */
	boolean isSeparatorComma() {
		return jRadioButtonSeparatorComma.isSelected();
	}

	/**
	 * ヘッダ(見出し)の行数
	 * @return int
	 */
	int getHederRow() {
		// The selected index itself is the row count, so the first item means no header rows.
		return jComboBoxHederRow.getSelectedIndex();
	}

	/**
	 * 座標が平面直角座標系の場合true (falseは緯度経度)
	 * @return boolean
	 */
	boolean isCoordXY() {
		return jRadioButtonCoordXY.isSelected();
	}

	/**
	 * 平面直角座標系のファイルの列の数
	 * @return int
	 */
	int getColumnNumberXY() {
		// Index i means i + 1 columns, e.g. index 2 returns 3.
		return jComboBoxColumnNumberXY.getSelectedIndex() + 1;
	}

	/**
	 * X(南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexXYX() {
		return jComboBoxColumnIndexXYX.getSelectedIndex();
	}

	/**
	 * Y(東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexXYY() {
		return jComboBoxColumnIndexXYY.getSelectedIndex();
	}

	/**
	 * 平面直角座標系のファイルに標高値がある場合true
	 * @return boolean
	 */
	boolean isCoordXYZ() {
		return jCheckBoxCoordXYZ.isSelected();
	}

	/**
	 * 平面直角座標系のファイルの標高値の列 (0から)
	 * @return int
	 */
	int getColumnIndexXYZ() {
		return jComboBoxColumnIndexXYZ.getSelectedIndex();
	}

	/**
	 * 緯度経度を変換する平面直角座標系の番号 (1から19)
	 * @return int
	 */
	int getCoordNumber() {
		// The index plus one, so the first item is system 1 and no selection gives 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 緯度経度のファイルの列の数
	 * @return int
	 */
	int getColumnNumberBL() {
		// Uses the same index + 1 mapping as getColumnNumberXY.
		return jComboBoxColumnNumberBL.getSelectedIndex() + 1;
	}

	/**
	 * 緯度経度が度分秒の場合true (falseは10進数の度)
	 * @return boolean
	 */
	boolean isBLType0() {
		return jRadioButtonBLType0.isSelected();
	}

	/**
	 * 度分秒の緯度の列 (0から)
	 * @return int
	 */
	int getColumnIndexBLB0() {
		return jComboBoxColumnIndexBLB0.getSelectedIndex();
	}

	/**
	 * 度分秒の経度の列 (0から)
	 * @return int
	 */
	int getColumnIndexBLL0() {
		return jComboBoxColumnIndexBLL0.getSelectedIndex();
	}

	/**
	 * 10進数の度の緯度の列 (0から)
	 * @return int
	 */
	int getColumnIndexBLB1() {
		return jComboBoxColumnIndexBLB1.getSelectedIndex();
	}

	/**
	 * 10進数の度の経度の列 (0から)
	 * @return int
	 */
	int getColumnIndexBLL1() {
		return jComboBoxColumnIndexBLL1.getSelectedIndex();
	}

	/**
	 * 緯度経度のファイルに標高値がある場合true
	 * @return boolean
	 */
	boolean isCoordBLZ() {
		return jCheckBoxCoordBLZ.isSelected();
	}

	/**
	 * 緯度経度のファイルの標高値の列 (0から)
	 * @return int
	 */
	int getColumnIndexBLZ() {
		// Shared by both latitude/longitude formats, unlike the B and L columns.
		return jComboBoxColumnIndexBLZ.getSelectedIndex();
	}

	/**
	 * Z値を深度として読み込む(符号を反転する)場合true
	 * @return boolean
	 */
	boolean isDepth() {
		return jCheckBoxDepth.isSelected();
	}

	/**
	 * Z値が-999以下の点を読み込まない場合true
	 * @return boolean
	 */
	boolean isIgnore999() {
		return jCheckBoxIgnore999.isSelected();
	}

	/**
	 * 読み込み後に3次元の枠を表示する場合true
	 * @return boolean
	 */
	boolean isShowBox() {
		return jCheckBoxShowBox.isSelected();
	}

	private void processInitSave() {
		File file = DialogInit.getFileSave(title, this);
		// Skipped when no file is returned, so nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		// Skipped when no file is returned; otherwise loading also reapplies the enabled states
		// through updateIni.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
