/*
 * Builds a modal Swing dialog that collects the options for the standard DM check. These are two
 * optional setting-file paths, toggles grouped into class-code, annotation, element and year
 * sections, a year range and an OK-list CSV path. The constructor lays out the components and
 * their defaults in jbInit, then calls updateIni(true, file), so stored settings override those
 * defaults. updateEnabled greys out dependent controls whenever their parent checkbox is cleared,
 * and it runs after every read and on every checkbox click. After the modal dialog closes, isOK
 * tells whether OK was accepted, and the getters read straight from the live components, so they
 * return whatever was on screen at close.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.ElemSelectTable;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 標準チェック の ダイアログ
 */
class DMStandardCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the section name given to DialogInit for every read and write,
	 * and as the title of validation warnings and file choosers.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Supplies the parent frame for the file choosers and the report that receives messages when
	 * an explicit settings file or the allow-99 CSV is read.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk, after validation and the settings save have run. Cancel
	 * and initialize clear it. Closing the window any other way leaves it as it was, so initialize
	 * must run before each showing.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "設定ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldDmCodeType1 = new JTextField();
	private final JButton jButtonDmCodeType1 = new JButton("選択...");
	private final JPanel jPanelDmCodeType1 = new JPanel();
	/**
	 * The label marks both setting-file paths as optional; an empty field is returned as an empty
	 * string by the getters.
	 */
	private final JLabel jLabelDmCodeType1 = new JLabel("取得分類基準表(DMCodeType1.csv) (空白可) ");
	private final JTextField jTextFieldIndexFile = new JTextField();
	private final JButton jButtonIndexFile = new JButton("選択...");
	private final JPanel jPanelIndexFile = new JPanel();
	private final JLabel jLabelIndexFile = new JLabel("インデックスファイル(.dmi) (空白可) ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "分類コード", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * This is the parent of the E5-as-E6 checkbox and the allow-99 row. Clearing it disables those
	 * controls through updateEnabled. It is selected by default in jbInit.
	 */
	private final JCheckBox jCheckBoxCodeType = new JCheckBox("取得分類基準表にない分類コード・図形区分・レコードタイプ");
	private final JCheckBox jCheckBoxAllowE5ToE6 = new JCheckBox("点(E5)を方向(E6)とみなす");
	/**
	 * Holds the path of the CSV read by getAllow99. Leaving it empty makes getAllow99 return 0
	 * without reading anything.
	 */
	private final JTextField jTextFieldAllow99 = new JTextField();
	private final JButton jButtonAllow99 = new JButton("選択...");
	private final JPanel jPanelAllow99 = new JPanel();
	private final JLabel jLabelAllow99 = new JLabel("図形区分99を許す分類コード(CSV) (空白可) ");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "注記", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * This is the parent of the contour and road exclusion checkboxes, which are only enabled
	 * while it is selected.
	 */
	private final JCheckBox jCheckBoxAnnotationAngleYoko = new JCheckBox("横書きの角度が範囲外の注記");
	private final JCheckBox jCheckBoxAnnotationAngleContour = new JCheckBox("等高線の注記は対象外");
	private final JCheckBox jCheckBoxAnnotationAngleRoute = new JCheckBox("道路の注記は対象外");
	private final JCheckBox jCheckBoxAnnotationAngleTate = new JCheckBox("縦書きの角度が範囲外の注記");
	private final JCheckBox jCheckBoxAnnotationFullHalf = new JCheckBox("注記の全角・半角");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "要素", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxMust3D = new JCheckBox("3次元でなければならない要素");
	private final JCheckBox jCheckBoxE1Opened = new JCheckBox("閉じていない面(E1)");
	private final JCheckBox jCheckBoxE1Clockwise = new JCheckBox("面(E1)の点列の方向");
	private final JCheckBox jCheckBoxE2Clockwise = new JCheckBox("閉じた線(E2)の点列の方向");
	private final JPanel jPanelSection4 = new JPanel();
	private final TitledBorder titledBorder4 = new TitledBorder(null, "年月", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxDateInteger = new JCheckBox("年月が数字でない");
	/**
	 * This is the parent of both year fields and their labels. checkValid also validates the year
	 * fields only while this box is selected.
	 */
	private final JCheckBox jCheckBoxDateMinMax = new JCheckBox("年が範囲外");
	private final JTextField jTextFieldYearMin = new JTextField();
	private final JPanel jPanelYearMin = new JPanel();
	private final JLabel jLabelYearMin = new JLabel("最小 ");
	/**
	 * Wraps the minimum-year field so it can sit in the EAST slot of its row at the width given by
	 * setColumns.
	 */
	private final JPanel jPanelYearMinValue = new JPanel();
	private final JTextField jTextFieldYearMax = new JTextField();
	private final JPanel jPanelYearMax = new JPanel();
	private final JLabel jLabelYearMax = new JLabel("最大 ");
	private final JPanel jPanelSection5 = new JPanel();
	private final TitledBorder titledBorder5 = new TitledBorder(null, "OKリスト", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Holds the OK-list CSV path chosen through SwingUtil.selectCheckedListCsvOpen. It is returned
	 * unparsed by getOkListCsv.
	 */
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	DMStandardCheckDialog(String menuName, File file, AppMediator appMediator) {
		// The order matters. jbInit must create the layout and the default values first, updateIni
		// then overwrites them with stored settings, and pack sizes the window only after the
		// loaded values are in place. An exception from jbInit is only printed, and construction
		// continues.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal makes setVisible(true) block the caller until one of the buttons calls
		// dispose.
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
				DialogHelp.processHelp("DMStandardCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One shared listener is attached to every checkbox, including those that gate nothing, so
		// any click brings the enabled states back in line with the selections.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxCodeType.addActionListener(listenerEnabled);
		jCheckBoxAllowE5ToE6.addActionListener(listenerEnabled);
		jCheckBoxAnnotationAngleYoko.addActionListener(listenerEnabled);
		jCheckBoxAnnotationAngleContour.addActionListener(listenerEnabled);
		jCheckBoxAnnotationAngleRoute.addActionListener(listenerEnabled);
		jCheckBoxAnnotationAngleTate.addActionListener(listenerEnabled);
		jCheckBoxAnnotationFullHalf.addActionListener(listenerEnabled);
		jCheckBoxMust3D.addActionListener(listenerEnabled);
		jCheckBoxE1Opened.addActionListener(listenerEnabled);
		jCheckBoxE1Clockwise.addActionListener(listenerEnabled);
		jCheckBoxE2Clockwise.addActionListener(listenerEnabled);
		jCheckBoxDateInteger.addActionListener(listenerEnabled);
		jCheckBoxDateMinMax.addActionListener(listenerEnabled);
		jPanelDmCodeType1.setLayout(new BorderLayout(0, 0));
		jPanelDmCodeType1.add(jLabelDmCodeType1, BorderLayout.WEST);
		jPanelDmCodeType1.add(jTextFieldDmCodeType1, BorderLayout.CENTER);
		jPanelDmCodeType1.add(jButtonDmCodeType1, BorderLayout.EAST);
		jButtonDmCodeType1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the picked path straight into the text field, so the field is
				// the only place the path is kept.
				DialogOpen.selectOpenCsv(true, jTextFieldDmCodeType1, 0, appMediator.getLandFrame());
			}
		});
		jPanelIndexFile.setLayout(new BorderLayout(0, 0));
		jPanelIndexFile.add(jLabelIndexFile, BorderLayout.WEST);
		jPanelIndexFile.add(jTextFieldIndexFile, BorderLayout.CENTER);
		jPanelIndexFile.add(jButtonIndexFile, BorderLayout.EAST);
		jButtonIndexFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldIndexFile, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelDmCodeType1);
		jPanelSection0.add(jPanelIndexFile);
		// Defaults set here apply only when the settings source has no stored value for the
		// component, because updateIni runs after jbInit.
		jCheckBoxCodeType.setSelected(true);
		jPanelAllow99.setLayout(new BorderLayout(0, 0));
		jPanelAllow99.add(jLabelAllow99, BorderLayout.WEST);
		jPanelAllow99.add(jTextFieldAllow99, BorderLayout.CENTER);
		jPanelAllow99.add(jButtonAllow99, BorderLayout.EAST);
		jButtonAllow99.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldAllow99, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxCodeType);
		jPanelSection1.add(jCheckBoxAllowE5ToE6);
		jPanelSection1.add(jPanelAllow99);
		// Horizontal, vertical and full/half-width annotation checks start on. The contour and
		// road exclusions start off.
		jCheckBoxAnnotationAngleYoko.setSelected(true);
		jCheckBoxAnnotationAngleTate.setSelected(true);
		jCheckBoxAnnotationFullHalf.setSelected(true);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jCheckBoxAnnotationAngleYoko);
		jPanelSection2.add(jCheckBoxAnnotationAngleContour);
		jPanelSection2.add(jCheckBoxAnnotationAngleRoute);
		jPanelSection2.add(jCheckBoxAnnotationAngleTate);
		jPanelSection2.add(jCheckBoxAnnotationFullHalf);
		// The 3D, open-face and face-direction checks start on. The closed-line direction check
		// starts off.
		jCheckBoxMust3D.setSelected(true);
		jCheckBoxE1Opened.setSelected(true);
		jCheckBoxE1Clockwise.setSelected(true);
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection3.add(jCheckBoxMust3D);
		jPanelSection3.add(jCheckBoxE1Opened);
		jPanelSection3.add(jCheckBoxE1Clockwise);
		jPanelSection3.add(jCheckBoxE2Clockwise);
		jCheckBoxDateInteger.setSelected(true);
		jPanelYearMin.setLayout(new BorderLayout(0, 0));
		// The range checkbox, the minimum label and the minimum field share one row, and the
		// maximum row sits below it, so section 4 is a 3-row grid.
		jPanelYearMin.add(jCheckBoxDateMinMax, BorderLayout.WEST);
		jPanelYearMin.add(jLabelYearMin, BorderLayout.CENTER);
		jPanelYearMinValue.setLayout(new BorderLayout(0, 0));
		jPanelYearMinValue.add(jTextFieldYearMin, BorderLayout.CENTER);
		jPanelYearMin.add(jPanelYearMinValue, BorderLayout.EAST);
		// setColumns(8) fixes the preferred width of the minimum field. The maximum field is in
		// CENTER and stretches to the row width instead.
		jTextFieldYearMin.setColumns(8);
		// Defaults to a range of 1980 to 2100 when no stored settings exist.
		jTextFieldYearMin.setText("1980");
		jTextFieldYearMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelYearMax.setLayout(new BorderLayout(0, 0));
		jPanelYearMax.add(jLabelYearMax, BorderLayout.WEST);
		jPanelYearMax.add(jTextFieldYearMax, BorderLayout.CENTER);
		jTextFieldYearMax.setText("2100");
		jTextFieldYearMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection4.setBorder(titledBorder4);
		jPanelSection4.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection4.add(jCheckBoxDateInteger);
		jPanelSection4.add(jPanelYearMin);
		jPanelSection4.add(jPanelYearMax);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection5.setBorder(titledBorder5);
		jPanelSection5.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection5.add(jPanelOkListCsv);
		// Two equal-width columns: the left holds sections 0, 1 and 3, and the right holds
		// sections 2, 4 and 5.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// The maximum height is capped at the preferred height so BoxLayout does not stretch the
		// section vertically. This must run after the section's children are added, since the
		// preferred size depends on them.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection3);
		// The glue at the bottom absorbs spare height when one column is taller than the other,
		// keeping the sections packed at the top.
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection2);
		jPanelSection4.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection4.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection4);
		jPanelSection5.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection5.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection5);
		jPanelColumn1.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made on each call. When reading, it first loads either the default
		// settings (null file) or the given path. Each following line then copies one component
		// under a fixed key, and the direction is set by isRead. The keys must stay unchanged to
		// keep reading earlier files, and any new control needs its own line here.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same call serves both directions: on read the component is set from the stored
		// value, and on write the stored value is taken from the component.
		dialogInit.updateIni(jTextFieldDmCodeType1, "jTextFieldDmCodeType1", isRead);
		dialogInit.updateIni(jTextFieldIndexFile, "jTextFieldIndexFile", isRead);
		dialogInit.updateIni(jCheckBoxCodeType, "jCheckBoxCodeType", isRead);
		dialogInit.updateIni(jCheckBoxAllowE5ToE6, "jCheckBoxAllowE5ToE6", isRead);
		dialogInit.updateIni(jTextFieldAllow99, "jTextFieldAllow99", isRead);
		dialogInit.updateIni(jCheckBoxAnnotationAngleYoko, "jCheckBoxAnnotationAngleYoko", isRead);
		dialogInit.updateIni(jCheckBoxAnnotationAngleContour, "jCheckBoxAnnotationAngleContour", isRead);
		dialogInit.updateIni(jCheckBoxAnnotationAngleRoute, "jCheckBoxAnnotationAngleRoute", isRead);
		dialogInit.updateIni(jCheckBoxAnnotationAngleTate, "jCheckBoxAnnotationAngleTate", isRead);
		dialogInit.updateIni(jCheckBoxAnnotationFullHalf, "jCheckBoxAnnotationFullHalf", isRead);
		dialogInit.updateIni(jCheckBoxMust3D, "jCheckBoxMust3D", isRead);
		dialogInit.updateIni(jCheckBoxE1Opened, "jCheckBoxE1Opened", isRead);
		dialogInit.updateIni(jCheckBoxE1Clockwise, "jCheckBoxE1Clockwise", isRead);
		dialogInit.updateIni(jCheckBoxE2Clockwise, "jCheckBoxE2Clockwise", isRead);
		dialogInit.updateIni(jCheckBoxDateInteger, "jCheckBoxDateInteger", isRead);
		dialogInit.updateIni(jCheckBoxDateMinMax, "jCheckBoxDateMinMax", isRead);
		dialogInit.updateIni(jTextFieldYearMin, "jTextFieldYearMin", isRead);
		dialogInit.updateIni(jTextFieldYearMax, "jTextFieldYearMax", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		// Enabled states are recomputed after reading because values written into the components
		// during loading are not user clicks, so listenerEnabled does not run for them.
		if (isRead) {
			updateEnabled();
		} else {
			// A null file writes to the default settings; this is the OK path. An explicit file
			// writes to that path and reports through the land report; this is the save-settings
			// button.
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
		// Only enablement changes; selections are kept. For example, with the class-code box
		// cleared and E5-as-E6 still ticked, isAllowE5ToE6 still returns true.
		jCheckBoxAllowE5ToE6.setEnabled(jCheckBoxCodeType.isSelected());
		jTextFieldAllow99.setEnabled(jCheckBoxCodeType.isSelected());
		jButtonAllow99.setEnabled(jCheckBoxCodeType.isSelected());
		jCheckBoxAnnotationAngleContour.setEnabled(jCheckBoxAnnotationAngleYoko.isSelected());
		jCheckBoxAnnotationAngleRoute.setEnabled(jCheckBoxAnnotationAngleYoko.isSelected());
		// The year fields and their labels follow the range checkbox together, so the whole
		// minimum/maximum block greys out as one.
		jTextFieldYearMin.setEnabled(jCheckBoxDateMinMax.isSelected());
		jLabelYearMin.setEnabled(jCheckBoxDateMinMax.isSelected());
		jTextFieldYearMax.setEnabled(jCheckBoxDateMinMax.isSelected());
		jLabelYearMax.setEnabled(jCheckBoxDateMinMax.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Resets only the result flag and the enabled states. The component values, and so the
		// last choices, carry over to the next showing.
		isOK = false;
		updateEnabled();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 取得分類基準表(DMCodeType1.csv) (空白可)
	 * @return String
	 */
	String getDmCodeType1() {
		// Returns the raw field text, possibly empty, with no check that the file exists.
		return jTextFieldDmCodeType1.getText();
	}

	/**
	 * インデックスファイル(.dmi) (空白可)
	 * @return String
	 */
	String getIndexFile() {
		return jTextFieldIndexFile.getText();
	}

	/**
	 * 取得分類基準表にない分類コード・図形区分・レコードタイプ の場合true
	 * @return boolean
	 */
	boolean isCodeType() {
		return jCheckBoxCodeType.isSelected();
	}

	/**
	 * 点(E5)を方向(E6)とみなす の場合true
	 * @return boolean
	 */
	boolean isAllowE5ToE6() {
		return jCheckBoxAllowE5ToE6.isSelected();
	}

	/**
	 * 横書きの角度が範囲外の注記 の場合true
	 * @return boolean
	 */
	boolean isAnnotationAngleYoko() {
		return jCheckBoxAnnotationAngleYoko.isSelected();
	}

	/**
	 * 等高線の注記は対象外 の場合true
	 * @return boolean
	 */
	boolean isAnnotationAngleContour() {
		return jCheckBoxAnnotationAngleContour.isSelected();
	}

	/**
	 * 道路の注記は対象外 の場合true
	 * @return boolean
	 */
	boolean isAnnotationAngleRoute() {
		return jCheckBoxAnnotationAngleRoute.isSelected();
	}

	/**
	 * 縦書きの角度が範囲外の注記 の場合true
	 * @return boolean
	 */
	boolean isAnnotationAngleTate() {
		return jCheckBoxAnnotationAngleTate.isSelected();
	}

	/**
	 * 注記の全角・半角 の場合true
	 * @return boolean
	 */
	boolean isAnnotationFullHalf() {
		return jCheckBoxAnnotationFullHalf.isSelected();
	}

	/**
	 * 3次元でなければならない要素 の場合true
	 * @return boolean
	 */
	boolean isMust3D() {
		return jCheckBoxMust3D.isSelected();
	}

	/**
	 * 閉じていない面(E1) の場合true
	 * @return boolean
	 */
	boolean isE1Opened() {
		return jCheckBoxE1Opened.isSelected();
	}

	/**
	 * 面(E1)の点列の方向 の場合true
	 * @return boolean
	 */
	boolean isE1Clockwise() {
		return jCheckBoxE1Clockwise.isSelected();
	}

	/**
	 * 閉じた線(E2)の点列の方向 の場合true
	 * @return boolean
	 */
	boolean isE2Clockwise() {
		return jCheckBoxE2Clockwise.isSelected();
	}

	/**
	 * 年月が数字でない の場合true
	 * @return boolean
	 */
	boolean isDateInteger() {
		return jCheckBoxDateInteger.isSelected();
	}

	/**
	 * 年が範囲外 の場合true
	 * @return boolean
	 */
	boolean isDateMinMax() {
		return jCheckBoxDateMinMax.isSelected();
	}

	/**
	 * 年が範囲外 最小
	 * @return int
	 */
	int getYearMin() {
		// Parsed through StringUtil.parseInt. checkValid validates the text only while the range
		// checkbox is selected, so the value is reliable only in that case.
		return StringUtil.parseInt(jTextFieldYearMin.getText());
	}

	/**
	 * 最大
	 * @return int
	 */
	int getYearMax() {
		return StringUtil.parseInt(jTextFieldYearMax.getText());
	}

	/**
	 * OKリストCSV (チェック済みとする項目のCSVファイル、空の場合なし)
	 * @return String
	 */
	String getOkListCsv() {
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Validation runs only when the year range is enabled. The minimum is checked before the
		// maximum, and the first failure stops the chain, so the dialog stays open with a single
		// warning.
		if (jCheckBoxDateMinMax.isSelected() && !SwingUtil.checkPositiveInt(menuName, "年が範囲外 最小", jTextFieldYearMin, false)) {
			return false;
		}
		if (jCheckBoxDateMinMax.isSelected() && !SwingUtil.checkPositiveInt(menuName, "最大", jTextFieldYearMax, false)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize is only meaningful after pack, so call this after the dialog is sized.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Integer division centres the dialog on the parent. For example, a parent at (100,50)
		// sized 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position to the screen. With a 1920-wide screen and a 400-wide dialog, x is
		// limited to 0..1520. If the dialog is wider than the screen, the upper bound goes
		// negative and max forces x to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input returns here with the dialog still open and isOK unchanged. Valid input is
		// saved to the default settings first, so the next construction starts from these values,
		// and only then is isOK set and the dialog closed.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing to the settings. The edits remain in the components of this dialog
		// object.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result from the chooser ends here without writing. A chosen file receives the
		// current values but leaves the default settings untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file overwrites the components and, through updateIni, recomputes the enabled
		// states immediately.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 図形区分99を許す分類コード (CSVファイルで選択された分類コード、添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return 選択された分類コードの数 (ファイルの指定がない場合0)
	 */
	int getAllow99(boolean[] selected) {
		// With an empty path the method returns 0 and leaves selected untouched. Otherwise
		// ElemSelectTable.readCsv marks the listed codes in the caller's array, which is indexed
		// by class code, and returns its count.
		String fileName = jTextFieldAllow99.getText();
		if (fileName == null || fileName.length() == 0) {
			return 0;
		}
		return ElemSelectTable.readCsv(new File(fileName), selected, appMediator.getLandReport());
	}
}
