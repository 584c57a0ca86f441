/*
 * Builds and runs a modal settings dialog that checks polygons against their representative points
 * in up to two independent combinations of boundary lines and points. Each combination can be
 * turned off. It can use all classification codes or a set picked in an ElemSelectDialog built
 * from per-code element counts, and it has options for points, annotations and sheet lines. Shared
 * boxes choose the checks, centroid generation, review TINs and an OK-list file. The constructor
 * lays out the widgets, then updateIni loads saved values and builds the four code pickers. OK
 * validates the input, saves it and sets the flag the caller reads after setVisible returns.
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/**
 * ポリゴンと代表点(ラベル)の検査 の ダイアログ
 */
class DMRelLabelDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the title, the settings key, the report heading and the caption of validation
	 * warnings.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Per-code element counts. They are passed to the ElemSelectDialogs whenever those are built
	 * or rebuilt, replaced by initialize and returned as-is by the getters.
	 */
	private int[] countPolyline2D;
	private int[] countPolyline3D;
	private int[] countPoint2D;
	private int[] countPoint3D;
	private boolean extendDm;
	private JFrame jFrame;
	private Reportable reportable;

	/**
	 * Set true only after OK passes validation and saving; Cancel and initialize clear it.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "組み合わせ1", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxUseSet1 = new JCheckBox("組み合わせ1を検査する");
	/**
	 * Code picker for combination 1's boundary lines. It is created when settings are read or on
	 * the first select click. While it is null, the getters report zero codes and checkValid
	 * treats it as an empty selection.
	 */
	private ElemSelectDialog elemSelectDialogPolyline1;
	private final JButton jButtonSelectPolyline1 = new JButton("選択...");
	private final JPanel jPanelCodesPolyline1 = new JPanel();
	private final ButtonGroup buttonGroupCodesPolyline1 = new ButtonGroup();
	private final JRadioButton jRadioButtonPolylineAll1 = new JRadioButton("すべての境界線");
	private final JRadioButton jRadioButtonPolylineSelect1 = new JRadioButton("境界線を分類コードで指定");
	/**
	 * Code picker for combination 1's points; it follows the same null rules as the boundary-line
	 * picker.
	 */
	private ElemSelectDialog elemSelectDialogPoint1;
	private final JButton jButtonSelectPoint1 = new JButton("選択...");
	private final JPanel jPanelCodesPoint1 = new JPanel();
	private final ButtonGroup buttonGroupCodesPoint1 = new ButtonGroup();
	private final JRadioButton jRadioButtonPointAll1 = new JRadioButton("すべての代表点");
	private final JRadioButton jRadioButtonPointSelect1 = new JRadioButton("代表点を分類コードで指定");
	private final JCheckBox jCheckBoxPoint1 = new JCheckBox("点(E5)を代表点とする");
	private final JCheckBox jCheckBoxAnnotataion1 = new JCheckBox("注記(E7)を代表点とする");
	private final JCheckBox jCheckBoxUseSheet1 = new JCheckBox("図郭線上で切れている線を図郭線で補う");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "組み合わせ2", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxUseSet2 = new JCheckBox("組み合わせ2を検査する");
	/**
	 * Pickers for combination 2, handled the same way as those for combination 1.
	 */
	private ElemSelectDialog elemSelectDialogPolyline2;
	private final JButton jButtonSelectPolyline2 = new JButton("選択...");
	private final JPanel jPanelCodesPolyline2 = new JPanel();
	private final ButtonGroup buttonGroupCodesPolyline2 = new ButtonGroup();
	private final JRadioButton jRadioButtonPolylineAll2 = new JRadioButton("すべての境界線");
	private final JRadioButton jRadioButtonPolylineSelect2 = new JRadioButton("境界線を分類コードで指定");
	private ElemSelectDialog elemSelectDialogPoint2;
	private final JButton jButtonSelectPoint2 = new JButton("選択...");
	private final JPanel jPanelCodesPoint2 = new JPanel();
	private final ButtonGroup buttonGroupCodesPoint2 = new ButtonGroup();
	private final JRadioButton jRadioButtonPointAll2 = new JRadioButton("すべての代表点");
	private final JRadioButton jRadioButtonPointSelect2 = new JRadioButton("代表点を分類コードで指定");
	private final JCheckBox jCheckBoxPoint2 = new JCheckBox("点(E5)を代表点とする");
	private final JCheckBox jCheckBoxAnnotataion2 = new JCheckBox("注記(E7)を代表点とする");
	private final JCheckBox jCheckBoxUseSheet2 = new JCheckBox("図郭線上で切れている線を図郭線で補う");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "検査", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * The six check boxes in this group choose which checks to run; all start checked, and none
	 * depends on a combination's use box.
	 */
	private final JCheckBox jCheckBoxCheckLabelZero = new JCheckBox("代表点のないポリゴン");
	private final JCheckBox jCheckBoxCheckLabelMulti = new JCheckBox("代表点が複数あるポリゴン");
	private final JCheckBox jCheckBoxCheckPolygonZero = new JCheckBox("ポリゴンの外の代表点");
	private final JCheckBox jCheckBoxCheckPolygonMulti = new JCheckBox("重なったポリゴンの中の代表点");
	private final JCheckBox jCheckBoxCheckTerminal = new JCheckBox("境界線の端点");
	private final JCheckBox jCheckBoxCheckBranch = new JCheckBox("境界線の分岐");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "代表点の発生 (組み合わせ1)", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Generation and TIN options are never disabled by updateEnabled, whichever combinations are
	 * on.
	 */
	private final JCheckBox jCheckBoxCentroidOutside = new JCheckBox("代表点のないポリゴンにセントロイド(9991)を発生する");
	private final JCheckBox jCheckBoxCentroidInside = new JCheckBox("代表点のないポリゴンの内部に点(9992)を発生する");
	private final JPanel jPanelSection4 = new JPanel();
	private final TitledBorder titledBorder4 = new TitledBorder(null, "確認用のTIN (組み合わせ1)", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxTinLabel = new JCheckBox("代表点のあるポリゴン");
	private final JCheckBox jCheckBoxTinNoLabel = new JCheckBox("代表点のないポリゴン");
	private final JPanel jPanelSection5 = new JPanel();
	private final TitledBorder titledBorder5 = new TitledBorder(null, "OKリスト", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param countPolyline2D 分類コードごとの2次元の境界線の数
	 * @param countPolyline3D 分類コードごとの3次元の境界線の数
	 * @param countPoint2D 分類コードごとの2次元の代表点(点・注記)の数
	 * @param countPoint3D 分類コードごとの3次元の代表点(点・注記)の数
	 * @param extendDm 拡張DMの場合true
	 * @param jFrame 親フレーム
	 * @param reportable レポート出力先
	 * @param appMediator AppMediator
	 */
	DMRelLabelDialog(String menuName, int[] countPolyline2D, int[] countPolyline3D, int[] countPoint2D, int[] countPoint3D, boolean extendDm, JFrame jFrame, Reportable reportable, AppMediator appMediator) {
		// The menu name becomes the title and also keys the saved settings read below.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// The counts must be stored before updateIni below, because the read path passes them to
		// the four ElemSelectDialogs it builds.
		this.countPolyline2D = countPolyline2D;
		this.countPolyline3D = countPolyline3D;
		this.countPoint2D = countPoint2D;
		this.countPoint3D = countPoint3D;
		this.extendDm = extendDm;
		this.jFrame = jFrame;
		this.reportable = reportable;
		// An exception from jbInit is only printed, and construction continues with settings
		// loading and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Saved settings override the jbInit defaults and rebuild the code pickers. pack follows
		// so the window size fits the result.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, the caller stays blocked in setVisible until OK or Cancel
		// disposes it.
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
				DialogHelp.processHelp("DMRelLabelDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Every option widget shares this listener, so any click recomputes which combination
		// controls are enabled.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxUseSet1.addActionListener(listenerEnabled);
		jRadioButtonPolylineAll1.addActionListener(listenerEnabled);
		jRadioButtonPolylineSelect1.addActionListener(listenerEnabled);
		jRadioButtonPointAll1.addActionListener(listenerEnabled);
		jRadioButtonPointSelect1.addActionListener(listenerEnabled);
		jCheckBoxPoint1.addActionListener(listenerEnabled);
		jCheckBoxAnnotataion1.addActionListener(listenerEnabled);
		jCheckBoxUseSheet1.addActionListener(listenerEnabled);
		jCheckBoxUseSet2.addActionListener(listenerEnabled);
		jRadioButtonPolylineAll2.addActionListener(listenerEnabled);
		jRadioButtonPolylineSelect2.addActionListener(listenerEnabled);
		jRadioButtonPointAll2.addActionListener(listenerEnabled);
		jRadioButtonPointSelect2.addActionListener(listenerEnabled);
		jCheckBoxPoint2.addActionListener(listenerEnabled);
		jCheckBoxAnnotataion2.addActionListener(listenerEnabled);
		jCheckBoxUseSheet2.addActionListener(listenerEnabled);
		jCheckBoxCheckLabelZero.addActionListener(listenerEnabled);
		jCheckBoxCheckLabelMulti.addActionListener(listenerEnabled);
		jCheckBoxCheckPolygonZero.addActionListener(listenerEnabled);
		jCheckBoxCheckPolygonMulti.addActionListener(listenerEnabled);
		jCheckBoxCheckTerminal.addActionListener(listenerEnabled);
		jCheckBoxCheckBranch.addActionListener(listenerEnabled);
		jCheckBoxCentroidOutside.addActionListener(listenerEnabled);
		jCheckBoxCentroidInside.addActionListener(listenerEnabled);
		jCheckBoxTinLabel.addActionListener(listenerEnabled);
		jCheckBoxTinNoLabel.addActionListener(listenerEnabled);
		// Combination 1 starts on. Combination 2's box is never selected here, so it starts off
		// unless saved settings turn it on.
		jCheckBoxUseSet1.setSelected(true);
		// Two-column grid. The first row holds the All radio and an empty filler panel, and the
		// second row holds the Select radio and its button, so the button sits beside the option
		// it serves.
		jPanelCodesPolyline1.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesPolyline1.add(jRadioButtonPolylineAll1);
		jRadioButtonPolylineAll1.setSelected(true);
		buttonGroupCodesPolyline1.add(jRadioButtonPolylineSelect1);
		jPanelCodesPolyline1.add(jRadioButtonPolylineAll1);
		jPanelCodesPolyline1.add(new JPanel());
		jPanelCodesPolyline1.add(jRadioButtonPolylineSelect1);
		jPanelCodesPolyline1.add(jButtonSelectPolyline1);
		jButtonSelectPolyline1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectPolyline1();
			}
		});
		jPanelCodesPoint1.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesPoint1.add(jRadioButtonPointAll1);
		jRadioButtonPointAll1.setSelected(true);
		buttonGroupCodesPoint1.add(jRadioButtonPointSelect1);
		jPanelCodesPoint1.add(jRadioButtonPointAll1);
		jPanelCodesPoint1.add(new JPanel());
		jPanelCodesPoint1.add(jRadioButtonPointSelect1);
		jPanelCodesPoint1.add(jButtonSelectPoint1);
		jButtonSelectPoint1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectPoint1();
			}
		});
		// Points, annotations and sheet-line filling all default to on for combination 1.
		jCheckBoxPoint1.setSelected(true);
		jCheckBoxAnnotataion1.setSelected(true);
		jCheckBoxUseSheet1.setSelected(true);
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jCheckBoxUseSet1);
		jPanelSection0.add(jPanelCodesPolyline1);
		jPanelSection0.add(jPanelCodesPoint1);
		jPanelSection0.add(jCheckBoxPoint1);
		jPanelSection0.add(jCheckBoxAnnotataion1);
		jPanelSection0.add(jCheckBoxUseSheet1);
		jPanelCodesPolyline2.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesPolyline2.add(jRadioButtonPolylineAll2);
		jRadioButtonPolylineAll2.setSelected(true);
		buttonGroupCodesPolyline2.add(jRadioButtonPolylineSelect2);
		jPanelCodesPolyline2.add(jRadioButtonPolylineAll2);
		jPanelCodesPolyline2.add(new JPanel());
		jPanelCodesPolyline2.add(jRadioButtonPolylineSelect2);
		jPanelCodesPolyline2.add(jButtonSelectPolyline2);
		jButtonSelectPolyline2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectPolyline2();
			}
		});
		jPanelCodesPoint2.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesPoint2.add(jRadioButtonPointAll2);
		jRadioButtonPointAll2.setSelected(true);
		buttonGroupCodesPoint2.add(jRadioButtonPointSelect2);
		jPanelCodesPoint2.add(jRadioButtonPointAll2);
		jPanelCodesPoint2.add(new JPanel());
		jPanelCodesPoint2.add(jRadioButtonPointSelect2);
		jPanelCodesPoint2.add(jButtonSelectPoint2);
		jButtonSelectPoint2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectPoint2();
			}
		});
		// Combination 2 has the same defaults as combination 1.
		jCheckBoxPoint2.setSelected(true);
		jCheckBoxAnnotataion2.setSelected(true);
		jCheckBoxUseSheet2.setSelected(true);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jCheckBoxUseSet2);
		jPanelSection1.add(jPanelCodesPolyline2);
		jPanelSection1.add(jPanelCodesPoint2);
		jPanelSection1.add(jCheckBoxPoint2);
		jPanelSection1.add(jCheckBoxAnnotataion2);
		jPanelSection1.add(jCheckBoxUseSheet2);
		// All six checks default to on.
		jCheckBoxCheckLabelZero.setSelected(true);
		jCheckBoxCheckLabelMulti.setSelected(true);
		jCheckBoxCheckPolygonZero.setSelected(true);
		jCheckBoxCheckPolygonMulti.setSelected(true);
		jCheckBoxCheckTerminal.setSelected(true);
		jCheckBoxCheckBranch.setSelected(true);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection2.add(jCheckBoxCheckLabelZero);
		jPanelSection2.add(jCheckBoxCheckLabelMulti);
		jPanelSection2.add(jCheckBoxCheckPolygonZero);
		jPanelSection2.add(jCheckBoxCheckPolygonMulti);
		jPanelSection2.add(jCheckBoxCheckTerminal);
		jPanelSection2.add(jCheckBoxCheckBranch);
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jCheckBoxCentroidOutside);
		jPanelSection3.add(jCheckBoxCentroidInside);
		// Only the TIN for polygons without a point starts checked.
		jCheckBoxTinNoLabel.setSelected(true);
		jPanelSection4.setBorder(titledBorder4);
		jPanelSection4.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection4.add(jCheckBoxTinLabel);
		jPanelSection4.add(jCheckBoxTinNoLabel);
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
		// Two equal columns: combination 1, the checks and the OK list go on the left, and
		// combination 2, centroid generation and TINs go on the right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping heights stops BoxLayout from stretching the sections; the glue below each column
		// absorbs the spare space.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelSection5.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection5.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection5);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection1);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection3);
		jPanelSection4.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection4.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection4);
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
		// Each widget is read or written under a key equal to its field name. A renamed key loses
		// the saved value on the next read. A null file uses the default settings store.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxUseSet1, "jCheckBoxUseSet1", isRead);
		dialogInit.updateIni(jRadioButtonPolylineAll1, "jRadioButtonPolylineAll1", isRead);
		dialogInit.updateIni(jRadioButtonPolylineSelect1, "jRadioButtonPolylineSelect1", isRead);
		dialogInit.updateIni(jRadioButtonPointAll1, "jRadioButtonPointAll1", isRead);
		dialogInit.updateIni(jRadioButtonPointSelect1, "jRadioButtonPointSelect1", isRead);
		dialogInit.updateIni(jCheckBoxPoint1, "jCheckBoxPoint1", isRead);
		dialogInit.updateIni(jCheckBoxAnnotataion1, "jCheckBoxAnnotataion1", isRead);
		dialogInit.updateIni(jCheckBoxUseSheet1, "jCheckBoxUseSheet1", isRead);
		dialogInit.updateIni(jCheckBoxUseSet2, "jCheckBoxUseSet2", isRead);
		dialogInit.updateIni(jRadioButtonPolylineAll2, "jRadioButtonPolylineAll2", isRead);
		dialogInit.updateIni(jRadioButtonPolylineSelect2, "jRadioButtonPolylineSelect2", isRead);
		dialogInit.updateIni(jRadioButtonPointAll2, "jRadioButtonPointAll2", isRead);
		dialogInit.updateIni(jRadioButtonPointSelect2, "jRadioButtonPointSelect2", isRead);
		dialogInit.updateIni(jCheckBoxPoint2, "jCheckBoxPoint2", isRead);
		dialogInit.updateIni(jCheckBoxAnnotataion2, "jCheckBoxAnnotataion2", isRead);
		dialogInit.updateIni(jCheckBoxUseSheet2, "jCheckBoxUseSheet2", isRead);
		dialogInit.updateIni(jCheckBoxCheckLabelZero, "jCheckBoxCheckLabelZero", isRead);
		dialogInit.updateIni(jCheckBoxCheckLabelMulti, "jCheckBoxCheckLabelMulti", isRead);
		dialogInit.updateIni(jCheckBoxCheckPolygonZero, "jCheckBoxCheckPolygonZero", isRead);
		dialogInit.updateIni(jCheckBoxCheckPolygonMulti, "jCheckBoxCheckPolygonMulti", isRead);
		dialogInit.updateIni(jCheckBoxCheckTerminal, "jCheckBoxCheckTerminal", isRead);
		dialogInit.updateIni(jCheckBoxCheckBranch, "jCheckBoxCheckBranch", isRead);
		dialogInit.updateIni(jCheckBoxCentroidOutside, "jCheckBoxCentroidOutside", isRead);
		dialogInit.updateIni(jCheckBoxCentroidInside, "jCheckBoxCentroidInside", isRead);
		dialogInit.updateIni(jCheckBoxTinLabel, "jCheckBoxTinLabel", isRead);
		dialogInit.updateIni(jCheckBoxTinNoLabel, "jCheckBoxTinNoLabel", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		// On a read, each saved code selection is loaded into a fresh array of 10000 flags indexed
		// by classification code (0 to 9999). A new picker is then built from that array and the
		// current counts. Any earlier pickers, and picks not yet saved in them, are dropped.
		if (isRead) {
			boolean[] selectedPolyline1 = new boolean[10000];
			dialogInit.updateIni(selectedPolyline1, "DMPolyline1", true);
			elemSelectDialogPolyline1 = new ElemSelectDialog(3, getTitle());
			elemSelectDialogPolyline1.initialize(countPolyline2D, countPolyline3D, selectedPolyline1, extendDm);
			elemSelectDialogPolyline1.pack();
			boolean[] selectedPoint1 = new boolean[10000];
			dialogInit.updateIni(selectedPoint1, "DMPoint1", true);
			elemSelectDialogPoint1 = new ElemSelectDialog(3, getTitle());
			elemSelectDialogPoint1.initialize(countPoint2D, countPoint3D, selectedPoint1, extendDm);
			elemSelectDialogPoint1.pack();
			boolean[] selectedPolyline2 = new boolean[10000];
			dialogInit.updateIni(selectedPolyline2, "DMPolyline2", true);
			elemSelectDialogPolyline2 = new ElemSelectDialog(3, getTitle());
			elemSelectDialogPolyline2.initialize(countPolyline2D, countPolyline3D, selectedPolyline2, extendDm);
			elemSelectDialogPolyline2.pack();
			boolean[] selectedPoint2 = new boolean[10000];
			dialogInit.updateIni(selectedPoint2, "DMPoint2", true);
			elemSelectDialogPoint2 = new ElemSelectDialog(3, getTitle());
			elemSelectDialogPoint2.initialize(countPoint2D, countPoint3D, selectedPoint2, extendDm);
			elemSelectDialogPoint2.pack();
			// Recomputes enabled states after the read, because the radio buttons and use boxes
			// may have changed without clicks.
			updateEnabled();
		} else {
			// Each selection is written only when it holds at least one code. A picker that is
			// null or has nothing picked writes no key for that combination.
			boolean[] selectedPolyline1 = new boolean[10000];
			if (getSelectedCodePolyline1(selectedPolyline1) > 0) {
				dialogInit.updateIni(selectedPolyline1, "DMPolyline1", false);
			}
			boolean[] selectedPoint1 = new boolean[10000];
			if (getSelectedCodePoint1(selectedPoint1) > 0) {
				dialogInit.updateIni(selectedPoint1, "DMPoint1", false);
			}
			boolean[] selectedPolyline2 = new boolean[10000];
			if (getSelectedCodePolyline2(selectedPolyline2) > 0) {
				dialogInit.updateIni(selectedPolyline2, "DMPolyline2", false);
			}
			boolean[] selectedPoint2 = new boolean[10000];
			if (getSelectedCodePoint2(selectedPoint2) > 0) {
				dialogInit.updateIni(selectedPoint2, "DMPoint2", false);
			}
			// The file is written only after all widget values and code selections have been
			// copied in.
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
		// Each combination's controls follow its use box, and its select buttons also require the
		// Select radio. For example, with set 1 on and All chosen, set 1's radios and options are
		// enabled but its select button is disabled. The check, generation, TIN and OK-list
		// widgets are never touched here.
		jButtonSelectPolyline1.setEnabled(jRadioButtonPolylineSelect1.isSelected() && jCheckBoxUseSet1.isSelected());
		jRadioButtonPolylineAll1.setEnabled(jCheckBoxUseSet1.isSelected());
		jRadioButtonPolylineSelect1.setEnabled(jCheckBoxUseSet1.isSelected());
		jButtonSelectPoint1.setEnabled(jRadioButtonPointSelect1.isSelected() && jCheckBoxUseSet1.isSelected());
		jRadioButtonPointAll1.setEnabled(jCheckBoxUseSet1.isSelected());
		jRadioButtonPointSelect1.setEnabled(jCheckBoxUseSet1.isSelected());
		jCheckBoxPoint1.setEnabled(jCheckBoxUseSet1.isSelected());
		jCheckBoxAnnotataion1.setEnabled(jCheckBoxUseSet1.isSelected());
		jCheckBoxUseSheet1.setEnabled(jCheckBoxUseSet1.isSelected());
		jButtonSelectPolyline2.setEnabled(jRadioButtonPolylineSelect2.isSelected() && jCheckBoxUseSet2.isSelected());
		jRadioButtonPolylineAll2.setEnabled(jCheckBoxUseSet2.isSelected());
		jRadioButtonPolylineSelect2.setEnabled(jCheckBoxUseSet2.isSelected());
		jButtonSelectPoint2.setEnabled(jRadioButtonPointSelect2.isSelected() && jCheckBoxUseSet2.isSelected());
		jRadioButtonPointAll2.setEnabled(jCheckBoxUseSet2.isSelected());
		jRadioButtonPointSelect2.setEnabled(jCheckBoxUseSet2.isSelected());
		jCheckBoxPoint2.setEnabled(jCheckBoxUseSet2.isSelected());
		jCheckBoxAnnotataion2.setEnabled(jCheckBoxUseSet2.isSelected());
		jCheckBoxUseSheet2.setEnabled(jCheckBoxUseSet2.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param countPolyline2D 分類コードごとの2次元の境界線の数
	 * @param countPolyline3D 分類コードごとの3次元の境界線の数
	 * @param countPoint2D 分類コードごとの2次元の代表点(点・注記)の数
	 * @param countPoint3D 分類コードごとの3次元の代表点(点・注記)の数
	 * @param extendDm 拡張DMの場合true
	 */
	void initialize(int[] countPolyline2D, int[] countPolyline3D, int[] countPoint2D, int[] countPoint3D, boolean extendDm) {
		// Takes fresh counts for a new run and clears the OK flag. Existing pickers keep their old
		// lists until a select click rebuilds them with these counts. Widget values and picks are
		// not reread.
		isOK = false;
		this.countPolyline2D = countPolyline2D;
		this.countPolyline3D = countPolyline3D;
		this.countPoint2D = countPoint2D;
		this.countPoint3D = countPoint3D;
		this.extendDm = extendDm;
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
	 * 組み合わせ1 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCodePolyline1(boolean[] selected) {
		// With no picker yet, returns 0 and leaves selected untouched. Otherwise the picker marks
		// selected by code and returns how many codes are picked.
		if (elemSelectDialogPolyline1 == null) {
			return 0;
		}
		return elemSelectDialogPolyline1.getSelectedCode(selected);
	}

	/**
	 * 組み合わせ1 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCodePoint1(boolean[] selected) {
		// Same null rule as the boundary-line getter, applied to combination 1's point picker.
		if (elemSelectDialogPoint1 == null) {
			return 0;
		}
		return elemSelectDialogPoint1.getSelectedCode(selected);
	}

	/**
	 * 組み合わせ2 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCodePolyline2(boolean[] selected) {
		// Same pattern for combination 2's boundary lines; the save path in updateIni relies on
		// the zero result to skip writing.
		if (elemSelectDialogPolyline2 == null) {
			return 0;
		}
		return elemSelectDialogPolyline2.getSelectedCode(selected);
	}

	/**
	 * 組み合わせ2 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCodePoint2(boolean[] selected) {
		// Same pattern for combination 2's points.
		if (elemSelectDialogPoint2 == null) {
			return 0;
		}
		return elemSelectDialogPoint2.getSelectedCode(selected);
	}

	/**
	 * 代表点のないポリゴン の場合true
	 * @return boolean
	 */
	boolean isCheckLabelZero() {
		// Reads the box directly. Like the other five check getters, its value is saved and
		// restored under the field's name.
		return jCheckBoxCheckLabelZero.isSelected();
	}

	/**
	 * 代表点が複数あるポリゴン の場合true
	 * @return boolean
	 */
	boolean isCheckLabelMulti() {
		return jCheckBoxCheckLabelMulti.isSelected();
	}

	/**
	 * ポリゴンの外の代表点 の場合true
	 * @return boolean
	 */
	boolean isCheckPolygonZero() {
		return jCheckBoxCheckPolygonZero.isSelected();
	}

	/**
	 * 重なったポリゴンの中の代表点 の場合true
	 * @return boolean
	 */
	boolean isCheckPolygonMulti() {
		return jCheckBoxCheckPolygonMulti.isSelected();
	}

	/**
	 * 境界線の端点 の場合true
	 * @return boolean
	 */
	boolean isCheckTerminal() {
		return jCheckBoxCheckTerminal.isSelected();
	}

	/**
	 * 境界線の分岐 の場合true
	 * @return boolean
	 */
	boolean isCheckBranch() {
		return jCheckBoxCheckBranch.isSelected();
	}

	/**
	 * 代表点のないポリゴンにセントロイド(9991)を発生する の場合true
	 * @return boolean
	 */
	boolean isCentroidOutside() {
		// Reads only the check box; unlike the other dialog, this one has no code field for the
		// generated point.
		return jCheckBoxCentroidOutside.isSelected();
	}

	/**
	 * 代表点のないポリゴンの内部に点(9992)を発生する の場合true
	 * @return boolean
	 */
	boolean isCentroidInside() {
		return jCheckBoxCentroidInside.isSelected();
	}

	/**
	 * 代表点のあるポリゴン の場合true
	 * @return boolean
	 */
	boolean isTinLabel() {
		return jCheckBoxTinLabel.isSelected();
	}

	/**
	 * 代表点のないポリゴン の場合true
	 * @return boolean
	 */
	boolean isTinNoLabel() {
		return jCheckBoxTinNoLabel.isSelected();
	}

	/**
	 * OKリストCSV (チェック済みとする項目のCSVファイル、空の場合なし)
	 * @return String
	 */
	String getOkListCsv() {
		// Returns the raw text; an empty string means no OK list.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 設定をレポートに出力する
	 * @param reportable レポート出力先
	 */
	void report(Reportable reportable) {
		// Writes the settings in section order, using each border title as a heading. Only the All
		// or Select choice is reported; the picked codes themselves are not listed.
		reportable.report(Reportable.REPORT, "[" + menuName + "]");
		reportable.report(Reportable.REPORT, titledBorder0.getTitle());
		SwingUtil.report(jCheckBoxUseSet1, reportable);
		SwingUtil.report(jRadioButtonPolylineAll1, reportable);
		SwingUtil.report(jRadioButtonPolylineSelect1, reportable);
		SwingUtil.report(jRadioButtonPointAll1, reportable);
		SwingUtil.report(jRadioButtonPointSelect1, reportable);
		SwingUtil.report(jCheckBoxPoint1, reportable);
		SwingUtil.report(jCheckBoxAnnotataion1, reportable);
		SwingUtil.report(jCheckBoxUseSheet1, reportable);
		reportable.report(Reportable.REPORT, titledBorder1.getTitle());
		SwingUtil.report(jCheckBoxUseSet2, reportable);
		SwingUtil.report(jRadioButtonPolylineAll2, reportable);
		SwingUtil.report(jRadioButtonPolylineSelect2, reportable);
		SwingUtil.report(jRadioButtonPointAll2, reportable);
		SwingUtil.report(jRadioButtonPointSelect2, reportable);
		SwingUtil.report(jCheckBoxPoint2, reportable);
		SwingUtil.report(jCheckBoxAnnotataion2, reportable);
		SwingUtil.report(jCheckBoxUseSheet2, reportable);
		reportable.report(Reportable.REPORT, titledBorder2.getTitle());
		SwingUtil.report(jCheckBoxCheckLabelZero, reportable);
		SwingUtil.report(jCheckBoxCheckLabelMulti, reportable);
		SwingUtil.report(jCheckBoxCheckPolygonZero, reportable);
		SwingUtil.report(jCheckBoxCheckPolygonMulti, reportable);
		SwingUtil.report(jCheckBoxCheckTerminal, reportable);
		SwingUtil.report(jCheckBoxCheckBranch, reportable);
		reportable.report(Reportable.REPORT, titledBorder3.getTitle());
		SwingUtil.report(jCheckBoxCentroidOutside, reportable);
		SwingUtil.report(jCheckBoxCentroidInside, reportable);
		reportable.report(Reportable.REPORT, titledBorder4.getTitle());
		SwingUtil.report(jCheckBoxTinLabel, reportable);
		SwingUtil.report(jCheckBoxTinNoLabel, reportable);
		reportable.report(Reportable.REPORT, titledBorder5.getTitle());
		reportable.report(Reportable.REPORT, " OKリストCSV = " + jTextFieldOkListCsv.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The four picker checks run first, stop at the first failure and apply only to a
		// combination whose use box is on with Select chosen. A missing picker counts as nothing
		// picked, so choosing Select without ever opening the picker is rejected.
		if (jCheckBoxUseSet1.isSelected() && jRadioButtonPolylineSelect1.isSelected() && (elemSelectDialogPolyline1 == null || elemSelectDialogPolyline1.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "組み合わせ1の境界線の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jCheckBoxUseSet1.isSelected() && jRadioButtonPointSelect1.isSelected() && (elemSelectDialogPoint1 == null || elemSelectDialogPoint1.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "組み合わせ1の代表点の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jCheckBoxUseSet2.isSelected() && jRadioButtonPolylineSelect2.isSelected() && (elemSelectDialogPolyline2 == null || elemSelectDialogPolyline2.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "組み合わせ2の境界線の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jCheckBoxUseSet2.isSelected() && jRadioButtonPointSelect2.isSelected() && (elemSelectDialogPoint2 == null || elemSelectDialogPoint2.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "組み合わせ2の代表点の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Last, at least one combination must be on. This warning goes through appMediator rather
		// than JOptionPane, and it is reached only when all the picker checks have passed.
		if (!isUseSet(1) && !isUseSet(2)) {
			appMediator.showWarningDialog("組み合わせが選択されていません");
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectPolyline1() {
		// Copies the current picks into a fresh array, then re-initialises the same picker with
		// the current counts. This shows counts changed by initialize while keeping the picks. On
		// the first click, the picker is created and starts with nothing selected.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogPolyline1 != null) {
			elemSelectDialogPolyline1.getSelectedCode(selected);
		} else {
			elemSelectDialogPolyline1 = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogPolyline1.initialize(countPolyline2D, countPolyline3D, selected, extendDm);
		elemSelectDialogPolyline1.pack();

		// The picker is centred on the land frame rather than on this dialog.
		elemSelectDialogPolyline1.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogPolyline1.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectPoint1() {
		// Same rebuild-and-keep-picks steps, applied to combination 1's points with the point
		// counts.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogPoint1 != null) {
			elemSelectDialogPoint1.getSelectedCode(selected);
		} else {
			elemSelectDialogPoint1 = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogPoint1.initialize(countPoint2D, countPoint3D, selected, extendDm);
		elemSelectDialogPoint1.pack();

		elemSelectDialogPoint1.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogPoint1.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectPolyline2() {
		// Same steps for combination 2's boundary lines, using the boundary-line counts.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogPolyline2 != null) {
			elemSelectDialogPolyline2.getSelectedCode(selected);
		} else {
			elemSelectDialogPolyline2 = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogPolyline2.initialize(countPolyline2D, countPolyline3D, selected, extendDm);
		elemSelectDialogPolyline2.pack();

		elemSelectDialogPolyline2.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogPolyline2.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectPoint2() {
		// Same steps for combination 2's points.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogPoint2 != null) {
			elemSelectDialogPoint2.getSelectedCode(selected);
		} else {
			elemSelectDialogPoint2 = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogPoint2.initialize(countPoint2D, countPoint3D, selected, extendDm);
		elemSelectDialogPoint2.pack();

		elemSelectDialogPoint2.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogPoint2.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog on the parent, then clamps it to the screen. For example, a parent at
		// (0,0) sized 1000x800 and a dialog of 600x700 give (200,50), which is kept on a 1366x768
		// screen because 768-700=68 is at least 50. A dialog taller than the screen gets y pinned
		// to 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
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
		// Validation comes first, so a rejected input neither saves settings nor closes the
		// dialog. The flag is set before dispose, so the caller sees it.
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
		// Cancel writes nothing to settings; picks and widget values stay for the next showing.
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
		// Loading a file rebuilds all four pickers from its saved selections and recomputes
		// enabled states.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 組み合わせを検査する場合true
	 * @param setNumber 組み合わせの番号 (1 または 2)
	 * @return boolean
	 */
	boolean isUseSet(int setNumber) {
		// Any number other than 1 means combination 2; for example, 0 or 3 report set 2's box.
		if (setNumber == 1) {
			return jCheckBoxUseSet1.isSelected();
		}
		return jCheckBoxUseSet2.isSelected();
	}
	/**
	 * すべての境界線が対象の場合true
	 * @param setNumber 組み合わせの番号 (1 または 2)
	 * @return boolean
	 */
	boolean isPolylineAll(int setNumber) {
		// Follows the same 1-or-else-2 rule. When false, the Select radio is on, because the two
		// radios share a group.
		if (setNumber == 1) {
			return jRadioButtonPolylineAll1.isSelected();
		}
		return jRadioButtonPolylineAll2.isSelected();
	}
	/**
	 * 境界線の選択された分類コード (添字が分類コード)
	 * @param setNumber 組み合わせの番号 (1 または 2)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return 選択された分類コードの数
	 */
	int getSelectedCodePolyline(int setNumber, boolean[] selected) {
		// Delegates to the combination's own getter, so a missing picker yields 0 with selected
		// left unchanged.
		if (setNumber == 1) {
			return getSelectedCodePolyline1(selected);
		}
		return getSelectedCodePolyline2(selected);
	}
	/**
	 * すべての代表点が対象の場合true
	 * @param setNumber 組み合わせの番号 (1 または 2)
	 * @return boolean
	 */
	boolean isPointAll(int setNumber) {
		// Uses the same 1-or-else-2 rule for the point radios.
		if (setNumber == 1) {
			return jRadioButtonPointAll1.isSelected();
		}
		return jRadioButtonPointAll2.isSelected();
	}
	/**
	 * 代表点の選択された分類コード (添字が分類コード)
	 * @param setNumber 組み合わせの番号 (1 または 2)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return 選択された分類コードの数
	 */
	int getSelectedCodePoint(int setNumber, boolean[] selected) {
		// Delegates the same way as the boundary-line version.
		if (setNumber == 1) {
			return getSelectedCodePoint1(selected);
		}
		return getSelectedCodePoint2(selected);
	}
	/**
	 * 点(E5)を代表点とする場合true
	 * @param setNumber 組み合わせの番号 (1 または 2)
	 * @return boolean
	 */
	boolean isPoint(int setNumber) {
		// Uses the 1-or-else-2 rule for the point check box.
		if (setNumber == 1) {
			return jCheckBoxPoint1.isSelected();
		}
		return jCheckBoxPoint2.isSelected();
	}
	/**
	 * 注記(E7)を代表点とする場合true
	 * @param setNumber 組み合わせの番号 (1 または 2)
	 * @return boolean
	 */
	boolean isAnnotataion(int setNumber) {
		// Uses the 1-or-else-2 rule for the annotation check box.
		if (setNumber == 1) {
			return jCheckBoxAnnotataion1.isSelected();
		}
		return jCheckBoxAnnotataion2.isSelected();
	}
	/**
	 * 図郭線で補う場合true
	 * @param setNumber 組み合わせの番号 (1 または 2)
	 * @return boolean
	 */
	boolean isUseSheet(int setNumber) {
		// Uses the 1-or-else-2 rule for the sheet-line check box.
		if (setNumber == 1) {
			return jCheckBoxUseSheet1.isSelected();
		}
		return jCheckBoxUseSheet2.isSelected();
	}
	/**
	 * 確認用のTINを作成しない場合true
	 * @return boolean
	 */
	boolean isTinNone() {
		// True only when both TIN boxes are unchecked.
		return !isTinLabel() && !isTinNoLabel();
	}
	/**
	 * 分類コードごとの2次元の境界線の数
	 * @return 要素数の配列
	 */
	int[] getCountPolyline2D() {
		// Returns the array reference stored by the constructor or the last initialize call; the
		// same holds for the other three count getters.
		return countPolyline2D;
	}
	/**
	 * 分類コードごとの3次元の境界線の数
	 * @return 要素数の配列
	 */
	int[] getCountPolyline3D() {
		return countPolyline3D;
	}
	/**
	 * 分類コードごとの2次元の代表点の数
	 * @return 要素数の配列
	 */
	int[] getCountPoint2D() {
		return countPoint2D;
	}
	/**
	 * 分類コードごとの3次元の代表点の数
	 * @return 要素数の配列
	 */
	int[] getCountPoint3D() {
		return countPoint3D;
	}
}
