/*
 * Collects settings for checking a new 小班 shapefile against an old 小班 shapefile and a 地籍
 * shapefile. These are one selection in each of three lists, a check-only or check-and-update
 * mode, two flags, three maximum numbers, rounding choices for two kinds of area, and eight CSV
 * paths. The constructor builds the layout and built-in defaults in jbInit, then loads stored
 * values. initialize later fills all three lists with the same open file names and reads the
 * stored settings again. OK runs checkValid, saves everything with updateIni(false, null), sets
 * isOK and disposes; Cancel only clears isOK. After the modal dialog closes, the caller reads isOK
 * and the getters, and the list indices are positions in the fileNames array given to initialize.
 */
package ixdefen.main.forest;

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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 新小班図検査(熊本県) の ダイアログ
 */
class ForestCheckShouhan43Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Window title, caption of every warning from checkValid, and first key of every DialogInit.
	 */
	private String menuName;
	/**
	 * Second DialogInit key, fixed in the constructor; both keys must stay the same for stored
	 * settings to be reached.
	 */
	private String classNameAction;
	/**
	 * Gives the parent frame for the CSV choosers and the extra argument used when a chosen
	 * settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * True only after processButtonOk has passed checkValid and saved; Cancel and initialize clear
	 * it.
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
	private final JPanel jPanelSection1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	/**
	 * Keeps 検査のみ and 検査して更新する mutually exclusive; only the update choice has a getter, so
	 * isProcessUpdate returning false means check only.
	 */
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessCheck = new JRadioButton("検査のみ");
	private final JRadioButton jRadioButtonProcessUpdate = new JRadioButton("検査して更新する");
	private final JCheckBox jCheckBoxShouhanYear2013 = new JCheckBox("2013年以降の新小班");
	private final JCheckBox jCheckBoxCoOwnerIncrement = new JCheckBox("共有者数を加算する");
	/**
	 * The maximum 林班 number is kept as text. jbInit gives it a default, checkPositiveInt must
	 * accept it before OK succeeds, and getMaxRinpan parses it.
	 */
	private final JTextField jTextFieldMaxRinpan = new JTextField();
	private final JPanel jPanelMaxRinpan = new JPanel();
	private final JTextField jTextFieldMaxShouhan = new JTextField();
	private final JPanel jPanelMaxShouhan = new JPanel();
	private final JTextField jTextFieldMaxEdaban = new JTextField();
	private final JPanel jPanelMaxEdaban = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	/**
	 * Groups the three rounding modes for polygon area so exactly one is selected once jbInit
	 * selects the default.
	 */
	private final ButtonGroup buttonGroupRoundPolygon = new ButtonGroup();
	private final JPanel jPanelRoundPolygon = new JPanel();
	private final JRadioButton jRadioButtonRoundPolygonBoth = new JRadioButton("ポリゴン面 四捨五入");
	private final JRadioButton jRadioButtonRoundPolygonDown = new JRadioButton("切り捨て");
	private final JRadioButton jRadioButtonRoundPolygonUp = new JRadioButton("切り上げ");
	/**
	 * The same three-way choice for the 混交 area, independent of the polygon group.
	 */
	private final ButtonGroup buttonGroupRoundMix = new ButtonGroup();
	private final JPanel jPanelRoundMix = new JPanel();
	private final JRadioButton jRadioButtonRoundMixBoth = new JRadioButton("混交の面積 四捨五入");
	private final JRadioButton jRadioButtonRoundMixDown = new JRadioButton("切り捨て");
	private final JRadioButton jRadioButtonRoundMixUp = new JRadioButton("切り上げ");
	private final JPanel jPanelSection5 = new JPanel();
	private final JTextField jTextFieldCodePref = new JTextField();
	private final JButton jButtonCodePref = new JButton("選択...");
	private final JPanel jPanelCodePref = new JPanel();
	private final JTextField jTextFieldCodeCity = new JTextField();
	private final JButton jButtonCodeCity = new JButton("選択...");
	private final JPanel jPanelCodeCity = new JPanel();
	private final JTextField jTextFieldCodeBig = new JTextField();
	private final JButton jButtonCodeBig = new JButton("選択...");
	private final JPanel jPanelCodeBig = new JPanel();
	private final JTextField jTextFieldCodeSmall = new JTextField();
	private final JButton jButtonCodeSmall = new JButton("選択...");
	private final JPanel jPanelCodeSmall = new JPanel();
	private final JTextField jTextFieldKanjiKana = new JTextField();
	private final JButton jButtonKanjiKana = new JButton("選択...");
	private final JPanel jPanelKanjiKana = new JPanel();
	private final JTextField jTextFieldCodeOwner = new JTextField();
	private final JButton jButtonCodeOwner = new JButton("選択...");
	private final JPanel jPanelCodeOwner = new JPanel();
	/**
	 * This path is picked through SwingUtil.selectCheckedListCsvOpen, and checkValid does not
	 * require it.
	 */
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("選択...");
	private final JPanel jPanelOkListCsv = new JPanel();
	/**
	 * The report path is picked with a save chooser because it is an output; checkValid does not
	 * require it.
	 */
	private final JTextField jTextFieldReportCsv = new JTextField();
	private final JButton jButtonReportCsv = new JButton("選択...");
	private final JPanel jPanelReportCsv = new JPanel();
	/**
	 * Three single-selection lists that hold the same names after initialize; each yields one
	 * index through its getter.
	 */
	private final JList<String> jListShouhanNew = new JList<String>();
	private final JScrollPane jScrollPaneShouhanNew = new JScrollPane(jListShouhanNew);
	private final JList<String> jListShouhanOld = new JList<String>();
	private final JScrollPane jScrollPaneShouhanOld = new JScrollPane(jListShouhanOld);
	private final JList<String> jListChiseki = new JList<String>();
	private final JScrollPane jScrollPaneChiseki = new JScrollPane(jListChiseki);

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestCheckShouhan43Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = "ForestCheckShouhan43Action";
		this.appMediator = appMediator;
		try {
			// A failure while building is only printed; the settings read and pack still run.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The defaults from jbInit are already in place here, and the three lists are still empty,
		// so only the other components can change.
		updateIni(true, null);
		// Packing after the read lets loaded paths count toward the preferred width of the text
		// fields, which have no column count.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		setModal(true);
		// Single selection means getSelectedIndex is the only chosen row, or -1 when none is
		// selected; this applies to all three lists.
		jListShouhanNew.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListShouhanNew.setVisibleRowCount(4);
		jListShouhanOld.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListShouhanOld.setVisibleRowCount(4);
		jListChiseki.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListChiseki.setVisibleRowCount(4);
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
				DialogHelp.processHelp("ForestCheckShouhan43Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Sections are stacked top to bottom in the order they are added: 新小班, 旧小班, 地籍, 処理, area
		// rounding, then コード.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSection0.setBorder(new TitledBorder(null, "新小班のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jScrollPaneShouhanNew);
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "旧小班のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jScrollPaneShouhanOld);
		jPanelCenter.add(jPanelSection1);
		jPanelSection2.setBorder(new TitledBorder(null, "地籍のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jScrollPaneChiseki);
		jPanelCenter.add(jPanelSection2);
		// GridLayout(1, 0) lays the two radio buttons side by side in one row, with the column
		// count taken from the number of components.
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessCheck);
		jPanelProcess.add(jRadioButtonProcessCheck);
		// Check only is the default mode before any stored value is read.
		jRadioButtonProcessCheck.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessUpdate);
		jPanelProcess.add(jRadioButtonProcessUpdate);
		jPanelMaxRinpan.setLayout(new BorderLayout(0, 0));
		jPanelMaxRinpan.add(new JLabel("林班の最大値 "), BorderLayout.WEST);
		jPanelMaxRinpan.add(jTextFieldMaxRinpan, BorderLayout.CENTER);
		// Defaults for the three maxima (999 here, 99 for 小班 and 枝番); they are set before the
		// constructor's updateIni(true, null) runs.
		jTextFieldMaxRinpan.setText("999");
		jPanelMaxShouhan.setLayout(new BorderLayout(0, 0));
		jPanelMaxShouhan.add(new JLabel("小班の最大値 "), BorderLayout.WEST);
		jPanelMaxShouhan.add(jTextFieldMaxShouhan, BorderLayout.CENTER);
		jTextFieldMaxShouhan.setText("99");
		jPanelMaxEdaban.setLayout(new BorderLayout(0, 0));
		jPanelMaxEdaban.add(new JLabel("枝番の最大値 "), BorderLayout.WEST);
		jPanelMaxEdaban.add(jTextFieldMaxEdaban, BorderLayout.CENTER);
		jTextFieldMaxEdaban.setText("99");
		jPanelSection3.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows match the six components added below; a seventh would force a second column,
		// since columns = (7 + 6 - 1) / 6 = 2.
		jPanelSection3.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection3.add(jPanelProcess);
		jPanelSection3.add(jCheckBoxShouhanYear2013);
		jPanelSection3.add(jCheckBoxCoOwnerIncrement);
		jPanelSection3.add(jPanelMaxRinpan);
		jPanelSection3.add(jPanelMaxShouhan);
		jPanelSection3.add(jPanelMaxEdaban);
		jPanelCenter.add(jPanelSection3);
		jPanelRoundPolygon.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupRoundPolygon.add(jRadioButtonRoundPolygonBoth);
		jPanelRoundPolygon.add(jRadioButtonRoundPolygonBoth);
		// 四捨五入 is the default for polygon area; the group then keeps exactly one of the three
		// selected.
		jRadioButtonRoundPolygonBoth.setSelected(true);
		buttonGroupRoundPolygon.add(jRadioButtonRoundPolygonDown);
		jPanelRoundPolygon.add(jRadioButtonRoundPolygonDown);
		buttonGroupRoundPolygon.add(jRadioButtonRoundPolygonUp);
		jPanelRoundPolygon.add(jRadioButtonRoundPolygonUp);
		jPanelRoundMix.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupRoundMix.add(jRadioButtonRoundMixBoth);
		jPanelRoundMix.add(jRadioButtonRoundMixBoth);
		// 四捨五入 is also the default for the 混交 area.
		jRadioButtonRoundMixBoth.setSelected(true);
		buttonGroupRoundMix.add(jRadioButtonRoundMixDown);
		jPanelRoundMix.add(jRadioButtonRoundMixDown);
		buttonGroupRoundMix.add(jRadioButtonRoundMixUp);
		jPanelRoundMix.add(jRadioButtonRoundMixUp);
		jPanelSection4.setBorder(new TitledBorder(null, "面積(ha)の小数第3位", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: polygon rounding above, 混交 rounding below.
		jPanelSection4.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection4.add(jPanelRoundPolygon);
		jPanelSection4.add(jPanelRoundMix);
		jPanelCenter.add(jPanelSection4);
		jPanelCodePref.setLayout(new BorderLayout(0, 0));
		jPanelCodePref.add(new JLabel("都道府県コード(CSV) "), BorderLayout.WEST);
		jPanelCodePref.add(jTextFieldCodePref, BorderLayout.CENTER);
		jPanelCodePref.add(jButtonCodePref, BorderLayout.EAST);
		jButtonCodePref.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The parent frame is fetched from appMediator each time the button is clicked.
				DialogOpen.selectOpenCsv(true, jTextFieldCodePref, 0, appMediator.getLandFrame());
			}
		});
		jPanelCodeCity.setLayout(new BorderLayout(0, 0));
		jPanelCodeCity.add(new JLabel("市町村コード(CSV) "), BorderLayout.WEST);
		jPanelCodeCity.add(jTextFieldCodeCity, BorderLayout.CENTER);
		jPanelCodeCity.add(jButtonCodeCity, BorderLayout.EAST);
		jButtonCodeCity.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCodeCity, 0, appMediator.getLandFrame());
			}
		});
		jPanelCodeBig.setLayout(new BorderLayout(0, 0));
		jPanelCodeBig.add(new JLabel("大字コード(CSV) "), BorderLayout.WEST);
		jPanelCodeBig.add(jTextFieldCodeBig, BorderLayout.CENTER);
		jPanelCodeBig.add(jButtonCodeBig, BorderLayout.EAST);
		jButtonCodeBig.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCodeBig, 0, appMediator.getLandFrame());
			}
		});
		jPanelCodeSmall.setLayout(new BorderLayout(0, 0));
		jPanelCodeSmall.add(new JLabel("字コード(CSV) "), BorderLayout.WEST);
		jPanelCodeSmall.add(jTextFieldCodeSmall, BorderLayout.CENTER);
		jPanelCodeSmall.add(jButtonCodeSmall, BorderLayout.EAST);
		jButtonCodeSmall.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCodeSmall, 0, appMediator.getLandFrame());
			}
		});
		jPanelKanjiKana.setLayout(new BorderLayout(0, 0));
		jPanelKanjiKana.add(new JLabel("漢字カナ対応(CSV) "), BorderLayout.WEST);
		jPanelKanjiKana.add(jTextFieldKanjiKana, BorderLayout.CENTER);
		jPanelKanjiKana.add(jButtonKanjiKana, BorderLayout.EAST);
		jButtonKanjiKana.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldKanjiKana, 0, appMediator.getLandFrame());
			}
		});
		jPanelCodeOwner.setLayout(new BorderLayout(0, 0));
		jPanelCodeOwner.add(new JLabel("所有者コード(CSV) "), BorderLayout.WEST);
		jPanelCodeOwner.add(jTextFieldCodeOwner, BorderLayout.CENTER);
		jPanelCodeOwner.add(jButtonCodeOwner, BorderLayout.EAST);
		jButtonCodeOwner.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCodeOwner, 0, appMediator.getLandFrame());
			}
		});
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリスト(CSV) "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the other choosers, this call receives only the text field and no parent
				// frame.
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelReportCsv.setLayout(new BorderLayout(0, 0));
		jPanelReportCsv.add(new JLabel("検査結果CSV "), BorderLayout.WEST);
		jPanelReportCsv.add(jTextFieldReportCsv, BorderLayout.CENTER);
		jPanelReportCsv.add(jButtonReportCsv, BorderLayout.EAST);
		jButtonReportCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A save chooser is used because the report is written, not read.
				DialogSave.selectSaveCsv(true, jTextFieldReportCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection5.setBorder(new TitledBorder(null, "コード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows for the eight panels below; adding a ninth without raising the count makes
		// GridLayout use (9 + 8 - 1) / 8 = 2 columns.
		jPanelSection5.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection5.add(jPanelCodePref);
		jPanelSection5.add(jPanelCodeCity);
		jPanelSection5.add(jPanelCodeBig);
		jPanelSection5.add(jPanelCodeSmall);
		jPanelSection5.add(jPanelKanjiKana);
		jPanelSection5.add(jPanelCodeOwner);
		jPanelSection5.add(jPanelOkListCsv);
		jPanelSection5.add(jPanelReportCsv);
		jPanelCenter.add(jPanelSection5);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made per call. On a read, the source is loaded before the
		// per-component calls; on a write, every component is passed before the single save, so
		// the three steps must keep this order.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Every radio button has its own key rather than one key per group, so each member of both
		// groups stays in this list to keep the stored state of the group complete.
		dialogInit.updateIni(jRadioButtonProcessCheck, "jRadioButtonProcessCheck", isRead);
		dialogInit.updateIni(jRadioButtonProcessUpdate, "jRadioButtonProcessUpdate", isRead);
		dialogInit.updateIni(jCheckBoxShouhanYear2013, "jCheckBoxShouhanYear2013", isRead);
		dialogInit.updateIni(jCheckBoxCoOwnerIncrement, "jCheckBoxCoOwnerIncrement", isRead);
		// The maxima are stored as the raw text; parsing happens only in the getters.
		dialogInit.updateIni(jTextFieldMaxRinpan, "jTextFieldMaxRinpan", isRead);
		dialogInit.updateIni(jTextFieldMaxShouhan, "jTextFieldMaxShouhan", isRead);
		dialogInit.updateIni(jTextFieldMaxEdaban, "jTextFieldMaxEdaban", isRead);
		dialogInit.updateIni(jRadioButtonRoundPolygonBoth, "jRadioButtonRoundPolygonBoth", isRead);
		dialogInit.updateIni(jRadioButtonRoundPolygonDown, "jRadioButtonRoundPolygonDown", isRead);
		dialogInit.updateIni(jRadioButtonRoundPolygonUp, "jRadioButtonRoundPolygonUp", isRead);
		dialogInit.updateIni(jRadioButtonRoundMixBoth, "jRadioButtonRoundMixBoth", isRead);
		dialogInit.updateIni(jRadioButtonRoundMixDown, "jRadioButtonRoundMixDown", isRead);
		dialogInit.updateIni(jRadioButtonRoundMixUp, "jRadioButtonRoundMixUp", isRead);
		// Each key is the component's name; a renamed key leaves values saved under the old key
		// unmatched.
		dialogInit.updateIni(jTextFieldCodePref, "jTextFieldCodePref", isRead);
		dialogInit.updateIni(jTextFieldCodeCity, "jTextFieldCodeCity", isRead);
		dialogInit.updateIni(jTextFieldCodeBig, "jTextFieldCodeBig", isRead);
		dialogInit.updateIni(jTextFieldCodeSmall, "jTextFieldCodeSmall", isRead);
		dialogInit.updateIni(jTextFieldKanjiKana, "jTextFieldKanjiKana", isRead);
		dialogInit.updateIni(jTextFieldCodeOwner, "jTextFieldCodeOwner", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		dialogInit.updateIni(jTextFieldReportCsv, "jTextFieldReportCsv", isRead);
		// The lists come last. On the constructor's read they hold no names, so their selection
		// can only be affected by the read in initialize.
		dialogInit.updateIniListNameAny(jListShouhanNew, "jListShouhanNew", false, isRead);
		dialogInit.updateIniListNameAny(jListShouhanOld, "jListShouhanOld", false, isRead);
		dialogInit.updateIniListNameAny(jListChiseki, "jListChiseki", false, isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				// A chosen file is written by absolute path; null writes the default settings for
				// this menuName and classNameAction.
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param fileNames 開いているシェープファイル名
	 */
	void initialize(String[] fileNames) {
		// The same array goes into all three lists, so an index means the same file in each.
		// Replacing the data drops earlier selections.
		jListShouhanNew.setListData(fileNames);
		jListShouhanOld.setListData(fileNames);
		jListChiseki.setListData(fileNames);
		// 一覧ができてから、前回選んだファイルを名前で選び直す
		updateIni(true, null);
		// Cleared after the read, so a previous OK never carries over to the next showing.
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
	 * 検査して更新する の場合true
	 * @return boolean
	 */
	boolean isProcessUpdate() {
		// Because the group allows exactly one selection, false here means 検査のみ is selected.
		return jRadioButtonProcessUpdate.isSelected();
	}

	/**
	 * 2013年以降の新小班 の場合true
	 * @return boolean
	 */
	boolean isShouhanYear2013() {
		// Read straight from the check box; its state is stored and restored under its own key in
		// updateIni.
		return jCheckBoxShouhanYear2013.isSelected();
	}

	/**
	 * 共有者数を加算する の場合true
	 * @return boolean
	 */
	boolean isCoOwnerIncrement() {
		return jCheckBoxCoOwnerIncrement.isSelected();
	}

	/**
	 * 林班の最大値
	 * @return int
	 */
	int getMaxRinpan() {
		// Parses the raw text. After a successful OK, checkPositiveInt has accepted this text, so
		// callers should read it only when isOK is true.
		return StringUtil.parseInt(jTextFieldMaxRinpan.getText());
	}

	/**
	 * 小班の最大値
	 * @return int
	 */
	int getMaxShouhan() {
		// Same parsing as getMaxRinpan; the text was accepted by checkPositiveInt under the false
		// option.
		return StringUtil.parseInt(jTextFieldMaxShouhan.getText());
	}

	/**
	 * 枝番の最大値
	 * @return int
	 */
	int getMaxEdaban() {
		// Same parsing; this text was accepted by checkPositiveInt under the true option, unlike
		// the other two maxima.
		return StringUtil.parseInt(jTextFieldMaxEdaban.getText());
	}

	/**
	 * ポリゴン面 四捨五入 の場合true
	 * @return boolean
	 */
	boolean isRoundPolygonBoth() {
		// Three modes but only two getters: 切り上げ is selected exactly when isRoundPolygonBoth and
		// isRoundPolygonDown are both false.
		return jRadioButtonRoundPolygonBoth.isSelected();
	}

	/**
	 * 切り捨て の場合true
	 * @return boolean
	 */
	boolean isRoundPolygonDown() {
		return jRadioButtonRoundPolygonDown.isSelected();
	}

	/**
	 * 混交の面積 四捨五入 の場合true
	 * @return boolean
	 */
	boolean isRoundMixBoth() {
		// As with polygon area, 切り上げ for the 混交 area is the case where isRoundMixBoth and
		// isRoundMixDown are both false.
		return jRadioButtonRoundMixBoth.isSelected();
	}

	/**
	 * 切り捨て の場合true
	 * @return boolean
	 */
	boolean isRoundMixDown() {
		return jRadioButtonRoundMixDown.isSelected();
	}

	/**
	 * 都道府県コード(CSV)
	 * @return String
	 */
	String getCodePref() {
		return jTextFieldCodePref.getText();
	}

	/**
	 * 市町村コード(CSV)
	 * @return String
	 */
	String getCodeCity() {
		return jTextFieldCodeCity.getText();
	}

	/**
	 * 大字コード(CSV)
	 * @return String
	 */
	String getCodeBig() {
		return jTextFieldCodeBig.getText();
	}

	/**
	 * 字コード(CSV)
	 * @return String
	 */
	String getCodeSmall() {
		return jTextFieldCodeSmall.getText();
	}

	/**
	 * 漢字カナ対応(CSV)
	 * @return String
	 */
	String getKanjiKana() {
		return jTextFieldKanjiKana.getText();
	}

	/**
	 * 所有者コード(CSV)
	 * @return String
	 */
	String getCodeOwner() {
		return jTextFieldCodeOwner.getText();
	}

	/**
	 * OKリスト(CSV)
	 * @return String
	 */
	String getOkListCsv() {
		// May be empty after OK, since checkValid does not check this field.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 検査結果CSV
	 * @return String
	 */
	String getReportCsv() {
		// May be empty after OK for the same reason; checkValid does not check it.
		return jTextFieldReportCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Numbers are checked first, then the six required CSV paths, then the three lists. The
		// first failure returns with its warning, so each OK press reports only one problem.
		if (!SwingUtil.checkPositiveInt(menuName, "林班の最大値", jTextFieldMaxRinpan, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "小班の最大値", jTextFieldMaxShouhan, false)) {
			return false;
		}
		// The last argument is true only for 枝番, while 林班 and 小班 pass false, so 枝番 is checked by
		// checkPositiveInt under a different option.
		if (!SwingUtil.checkPositiveInt(menuName, "枝番の最大値", jTextFieldMaxEdaban, true)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "都道府県コード(CSV)", jTextFieldCodePref)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "市町村コード(CSV)", jTextFieldCodeCity)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "大字コード(CSV)", jTextFieldCodeBig)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "字コード(CSV)", jTextFieldCodeSmall)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "漢字カナ対応(CSV)", jTextFieldKanjiKana)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "所有者コード(CSV)", jTextFieldCodeOwner)) {
			return false;
		}
		// getSelectedIndex is -1 when no row is selected. Nothing here requires the three
		// selections to differ, so one file may be chosen in more than one list.
		if (jListShouhanNew.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "新小班のシェープを選択してください", this);
			return false;
		}
		if (jListShouhanOld.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "旧小班のシェープを選択してください", this);
			return false;
		}
		if (jListChiseki.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "地籍のシェープを選択してください", this);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize is the packed size, so pack must have run first; the constructor ensures this.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (200, 100) sized 1000x800 and a dialog of 600x900 translate by
		// (200, -50) to (400, 50).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The clamps keep the dialog on screen; when it is taller than the screen the upper bound
		// is negative, and max(0, ...) puts y at 0 so the title bar stays visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check the dialog stays open, nothing is saved and isOK is unchanged.
		if (!checkValid()) {
			return;
		}
		// Saves every component, including the three list selections, as defaults before closing.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written, so the defaults keep their last saved values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means nothing was chosen and nothing is written; a chosen file receives the
		// values instead of the defaults.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a file changes the components without touching the defaults until the next
		// OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 新小班のシェープ (選択した番号)
	 * @return int
	 */
	int getIndexShouhanNew() {
		// A position in the fileNames array from the last initialize; it is -1 only when no row is
		// selected, which checkValid rules out before OK.
		return jListShouhanNew.getSelectedIndex();
	}

	/**
	 * 旧小班のシェープ (選択した番号)
	 * @return int
	 */
	int getIndexShouhanOld() {
		// Same rule as getIndexShouhanNew; it may equal that index, because the lists are not
		// required to differ.
		return jListShouhanOld.getSelectedIndex();
	}

	/**
	 * 地籍のシェープ (選択した番号)
	 * @return int
	 */
	int getIndexChiseki() {
		// Same rule; after OK it is a valid position in the shared fileNames array.
		return jListChiseki.getSelectedIndex();
	}
}
