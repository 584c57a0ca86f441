/*
 * Builds a modal settings dialog for the projection-part checks. It holds seven check boxes, each
 * with its own element-code selection dialog, plus a figure-kind choice, four options and an
 * OK-list CSV path. The constructor lays out the components in jbInit and then loads stored
 * settings through updateIni, which also creates the seven ElemSelectDialog instances from count2D
 * and count3D. While the dialog is shown, the check boxes and radio buttons drive updateEnabled,
 * and each 選択... button rebuilds its code list with the current counts while keeping the previous
 * selection. OK runs checkValid, saves the settings to the default settings file, sets isOK and
 * disposes the dialog; the caller then reads the choices through the is/get accessors. Before the
 * dialog is reused, initialize clears isOK and supplies fresh counts.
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
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 射影部チェック の ダイアログ
 */
class DMProjectionCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the dialog title, handed to DialogInit and to the file choosers, and used as the
	 * title of every warning message.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Element counts per classification code, indexed by code. They are handed to every
	 * ElemSelectDialog when it is built or rebuilt. initialize replaces them, and the new values
	 * take effect only at the next rebuild.
	 */
	private int[] count2D;
	private int[] count3D;
	/**
	 * Passed with the counts to ElemSelectDialog.initialize each time a code list is built.
	 */
	private boolean isExtendDm;
	private JFrame jFrame;

	/**
	 * Result read by isOK(). It is set true only in processButtonOk, after validation passes and
	 * the settings are saved, and it is cleared by Cancel and by initialize.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxCheckConnect = new JCheckBox("上端・下端が接続していない");
	/**
	 * Holds the codes chosen for the connect check. It stays null until updateIni reads settings
	 * or the select button is first pressed, and getCheckConnectCode and checkValid treat null as
	 * no selection. The other six checks repeat this pattern, each with its own dialog, button and
	 * code panel.
	 */
	private ElemSelectDialog elemSelectDialogCheckConnectCode;
	private final JButton jButtonSelectCheckConnectCode = new JButton("選択...");
	private final JPanel jPanelCodesCheckConnectCode = new JPanel();
	private final JCheckBox jCheckBoxCheckClosed = new JCheckBox("上端・下端が閉じていない");
	private ElemSelectDialog elemSelectDialogCheckClosedCode;
	private final JButton jButtonSelectCheckClosedCode = new JButton("選択...");
	private final JPanel jPanelCodesCheckClosedCode = new JPanel();
	private final JCheckBox jCheckBoxCheckRotation = new JCheckBox("上端・下端の方向");
	private ElemSelectDialog elemSelectDialogCheckRotationCode;
	private final JButton jButtonSelectCheckRotationCode = new JButton("選択...");
	private final JPanel jPanelCodesCheckRotationCode = new JPanel();
	private final JCheckBox jCheckBoxCheckOverlapTriple = new JCheckBox("3本以上の線が重なっている");
	private ElemSelectDialog elemSelectDialogCheckOverlapTripleCode;
	private final JButton jButtonSelectCheckOverlapTripleCode = new JButton("選択...");
	private final JPanel jPanelCodesCheckOverlapTripleCode = new JPanel();
	private final JCheckBox jCheckBoxCheckSameTerminal = new JCheckBox("上端・下端の端点が一致しない");
	private ElemSelectDialog elemSelectDialogCheckSameTerminalCode;
	private final JButton jButtonSelectCheckSameTerminalCode = new JButton("選択...");
	private final JPanel jPanelCodesCheckSameTerminalCode = new JPanel();
	private final JCheckBox jCheckBoxCheckLowerTouchUpper = new JCheckBox("下端が上端に接していない");
	private ElemSelectDialog elemSelectDialogCheckLowerTouchUpperCode;
	private final JButton jButtonSelectCheckLowerTouchUpperCode = new JButton("選択...");
	private final JPanel jPanelCodesCheckLowerTouchUpperCode = new JPanel();
	private final JCheckBox jCheckBoxCheckUpperAlone = new JCheckBox("下端のない上端");
	private ElemSelectDialog elemSelectDialogCheckUpperAloneCode;
	private final JButton jButtonSelectCheckUpperAloneCode = new JButton("選択...");
	private final JPanel jPanelCodesCheckUpperAloneCode = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "図形区分", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final ButtonGroup buttonGroupFigureKind = new ButtonGroup();
	private final JPanel jPanelFigureKind0 = new JPanel();
	/**
	 * Selected by default. The two text fields below are enabled only while the 指定する button is
	 * chosen instead.
	 */
	private final JRadioButton jRadioButtonFigureKindIsNormal = new JRadioButton("上端=11 下端=12");
	private final JRadioButton jRadioButtonFigureKindSpecify = new JRadioButton("指定する");
	/**
	 * Starts as 11 in jbInit and is read through getFigureKindUp. It is validated by
	 * SwingUtil.checkPositiveInt only while 指定する is selected.
	 */
	private final JTextField jTextFieldFigureKindUp = new JTextField();
	private final JPanel jPanelFigureKindUp = new JPanel();
	private final JLabel jLabelFigureKindUp = new JLabel("上端の図形区分 ");
	private final JTextField jTextFieldFigureKindDown = new JTextField();
	private final JPanel jPanelFigureKindDown = new JPanel();
	private final JLabel jLabelFigureKindDown = new JLabel("下端の図形区分 ");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxSkipBoundary = new JCheckBox("図郭線(9999)上は対象外");
	private final JCheckBox jCheckBoxShowTin = new JCheckBox("確認用のTINを表示する");
	private final JCheckBox jCheckBoxListupUnknown = new JCheckBox("方向が判断できない射影部をリストアップする");
	private final JCheckBox jCheckBoxReverseDirection = new JCheckBox("逆向きの点列を反転する");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "OKリスト", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Path of the OK-list CSV. It is filled by the chooser behind 指定... or typed directly, and
	 * getOkListCsv returns it unchanged.
	 */
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param jFrame 親フレーム
	 * @param appMediator AppMediator
	 */
	DMProjectionCheckDialog(String menuName, int[] count2D, int[] count3D, boolean isExtendDm, File file, JFrame jFrame, AppMediator appMediator) {
		// setTitle runs first because updateIni titles each ElemSelectDialog with getTitle(). The
		// fields are stored before jbInit and updateIni because updateIni builds the code dialogs
		// from count2D, count3D and isExtendDm.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		// If building the components fails, the exception is printed and construction goes on, so
		// updateIni still runs on whatever components were set up.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loads settings after the components exist. With a null file the default settings file is
		// read; otherwise the given ini file is read. pack comes last so the size is computed with
		// the loaded text and states in place.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks its caller until OK or Cancel
		// disposes it. After that, isOK and the accessors hold the result.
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
				DialogHelp.processHelp("DMProjectionCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// A single shared listener serves all these controls. Any click on these check boxes or
		// radio buttons reruns updateEnabled, which recomputes every enabled state at once, so no
		// listener needs to know which control changed.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxCheckConnect.addActionListener(listenerEnabled);
		jCheckBoxCheckClosed.addActionListener(listenerEnabled);
		jCheckBoxCheckRotation.addActionListener(listenerEnabled);
		jCheckBoxCheckOverlapTriple.addActionListener(listenerEnabled);
		jCheckBoxCheckSameTerminal.addActionListener(listenerEnabled);
		jCheckBoxCheckLowerTouchUpper.addActionListener(listenerEnabled);
		jCheckBoxCheckUpperAlone.addActionListener(listenerEnabled);
		jRadioButtonFigureKindIsNormal.addActionListener(listenerEnabled);
		jRadioButtonFigureKindSpecify.addActionListener(listenerEnabled);
		jCheckBoxSkipBoundary.addActionListener(listenerEnabled);
		jCheckBoxShowTin.addActionListener(listenerEnabled);
		jCheckBoxListupUnknown.addActionListener(listenerEnabled);
		jCheckBoxReverseDirection.addActionListener(listenerEnabled);
		// Each check starts selected, and its code row pairs a label with the button that opens
		// that check's ElemSelectDialog. These are the states before updateIni applies stored
		// settings.
		jCheckBoxCheckConnect.setSelected(true);
		jPanelCodesCheckConnectCode.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesCheckConnectCode.add(new JLabel("　分類コード"));
		jPanelCodesCheckConnectCode.add(jButtonSelectCheckConnectCode);
		jButtonSelectCheckConnectCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectCheckConnectCode();
			}
		});
		jCheckBoxCheckClosed.setSelected(true);
		jPanelCodesCheckClosedCode.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesCheckClosedCode.add(new JLabel("　分類コード"));
		jPanelCodesCheckClosedCode.add(jButtonSelectCheckClosedCode);
		jButtonSelectCheckClosedCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectCheckClosedCode();
			}
		});
		jCheckBoxCheckRotation.setSelected(true);
		jPanelCodesCheckRotationCode.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesCheckRotationCode.add(new JLabel("　分類コード"));
		jPanelCodesCheckRotationCode.add(jButtonSelectCheckRotationCode);
		jButtonSelectCheckRotationCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectCheckRotationCode();
			}
		});
		jCheckBoxCheckOverlapTriple.setSelected(true);
		jPanelCodesCheckOverlapTripleCode.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesCheckOverlapTripleCode.add(new JLabel("　分類コード"));
		jPanelCodesCheckOverlapTripleCode.add(jButtonSelectCheckOverlapTripleCode);
		jButtonSelectCheckOverlapTripleCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectCheckOverlapTripleCode();
			}
		});
		jCheckBoxCheckSameTerminal.setSelected(true);
		jPanelCodesCheckSameTerminalCode.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesCheckSameTerminalCode.add(new JLabel("　分類コード"));
		jPanelCodesCheckSameTerminalCode.add(jButtonSelectCheckSameTerminalCode);
		jButtonSelectCheckSameTerminalCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectCheckSameTerminalCode();
			}
		});
		jCheckBoxCheckLowerTouchUpper.setSelected(true);
		jPanelCodesCheckLowerTouchUpperCode.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesCheckLowerTouchUpperCode.add(new JLabel("　分類コード"));
		jPanelCodesCheckLowerTouchUpperCode.add(jButtonSelectCheckLowerTouchUpperCode);
		jButtonSelectCheckLowerTouchUpperCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectCheckLowerTouchUpperCode();
			}
		});
		jCheckBoxCheckUpperAlone.setSelected(true);
		jPanelCodesCheckUpperAloneCode.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesCheckUpperAloneCode.add(new JLabel("　分類コード"));
		jPanelCodesCheckUpperAloneCode.add(jButtonSelectCheckUpperAloneCode);
		jButtonSelectCheckUpperAloneCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectCheckUpperAloneCode();
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		// Fourteen rows: each of the seven checks uses one row for its check box and one for its
		// code row, in the order they are added below. Adding a check means raising this count by
		// two.
		jPanelSection0.setLayout(new GridLayout(14, 1, 0, 0));
		jPanelSection0.add(jCheckBoxCheckConnect);
		jPanelSection0.add(jPanelCodesCheckConnectCode);
		jPanelSection0.add(jCheckBoxCheckClosed);
		jPanelSection0.add(jPanelCodesCheckClosedCode);
		jPanelSection0.add(jCheckBoxCheckRotation);
		jPanelSection0.add(jPanelCodesCheckRotationCode);
		jPanelSection0.add(jCheckBoxCheckOverlapTriple);
		jPanelSection0.add(jPanelCodesCheckOverlapTripleCode);
		jPanelSection0.add(jCheckBoxCheckSameTerminal);
		jPanelSection0.add(jPanelCodesCheckSameTerminalCode);
		jPanelSection0.add(jCheckBoxCheckLowerTouchUpper);
		jPanelSection0.add(jPanelCodesCheckLowerTouchUpperCode);
		jPanelSection0.add(jCheckBoxCheckUpperAlone);
		jPanelSection0.add(jPanelCodesCheckUpperAloneCode);
		jPanelFigureKind0.setLayout(new GridLayout(1, 0, 0, 0));
		// Both radio buttons join one ButtonGroup. With the plain form preselected, exactly one
		// figure-kind mode is always chosen.
		buttonGroupFigureKind.add(jRadioButtonFigureKindIsNormal);
		jPanelFigureKind0.add(jRadioButtonFigureKindIsNormal);
		jRadioButtonFigureKindIsNormal.setSelected(true);
		buttonGroupFigureKind.add(jRadioButtonFigureKindSpecify);
		jPanelFigureKind0.add(jRadioButtonFigureKindSpecify);
		jPanelFigureKindUp.setLayout(new BorderLayout(0, 0));
		jPanelFigureKindUp.add(jLabelFigureKindUp, BorderLayout.WEST);
		jPanelFigureKindUp.add(jTextFieldFigureKindUp, BorderLayout.CENTER);
		// The default text matches the fixed values named on the first radio button, so switching
		// to 指定する starts from those values.
		jTextFieldFigureKindUp.setText("11");
		jTextFieldFigureKindUp.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelFigureKindDown.setLayout(new BorderLayout(0, 0));
		jPanelFigureKindDown.add(jLabelFigureKindDown, BorderLayout.WEST);
		jPanelFigureKindDown.add(jTextFieldFigureKindDown, BorderLayout.CENTER);
		jTextFieldFigureKindDown.setText("12");
		jTextFieldFigureKindDown.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelFigureKind0);
		jPanelSection1.add(jPanelFigureKindUp);
		jPanelSection1.add(jPanelFigureKindDown);
		jCheckBoxSkipBoundary.setSelected(true);
		jPanelSection2.setBorder(titledBorder2);
		// Four rows, one per option check box added below.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jCheckBoxSkipBoundary);
		jPanelSection2.add(jCheckBoxShowTin);
		jPanelSection2.add(jCheckBoxListupUnknown);
		jPanelSection2.add(jCheckBoxReverseDirection);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The text field itself is handed to SwingUtil.selectCheckedListCsvOpen, so the
				// chosen path is kept only in that field.
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jPanelOkListCsv);
		// Two equal columns: the checks go on the left, and figure kind, options and the OK list
		// are stacked on the right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping each section's maximum height at its preferred height stops BoxLayout from
		// stretching it vertically, and the glue added afterwards takes the spare height instead.
		// The cap is read after each section's children are added; read earlier, the preferred
		// height would not include them.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection3);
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
		// One method handles both directions. Each DialogInit.updateIni call pairs a component
		// with a key, and isRead decides whether the stored value goes into the component or the
		// component's value goes into dialogInit. So reading loads the file before the
		// per-component calls, and writing saves only after them.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The keys are the component names. The same strings are used on the read path and the
		// write path, so renaming a key on one path alone would stop stored settings from
		// matching.
		dialogInit.updateIni(jCheckBoxCheckConnect, "jCheckBoxCheckConnect", isRead);
		dialogInit.updateIni(jCheckBoxCheckClosed, "jCheckBoxCheckClosed", isRead);
		dialogInit.updateIni(jCheckBoxCheckRotation, "jCheckBoxCheckRotation", isRead);
		dialogInit.updateIni(jCheckBoxCheckOverlapTriple, "jCheckBoxCheckOverlapTriple", isRead);
		dialogInit.updateIni(jCheckBoxCheckSameTerminal, "jCheckBoxCheckSameTerminal", isRead);
		dialogInit.updateIni(jCheckBoxCheckLowerTouchUpper, "jCheckBoxCheckLowerTouchUpper", isRead);
		dialogInit.updateIni(jCheckBoxCheckUpperAlone, "jCheckBoxCheckUpperAlone", isRead);
		dialogInit.updateIni(jRadioButtonFigureKindIsNormal, "jRadioButtonFigureKindIsNormal", isRead);
		dialogInit.updateIni(jRadioButtonFigureKindSpecify, "jRadioButtonFigureKindSpecify", isRead);
		dialogInit.updateIni(jTextFieldFigureKindUp, "jTextFieldFigureKindUp", isRead);
		dialogInit.updateIni(jTextFieldFigureKindDown, "jTextFieldFigureKindDown", isRead);
		dialogInit.updateIni(jCheckBoxSkipBoundary, "jCheckBoxSkipBoundary", isRead);
		dialogInit.updateIni(jCheckBoxShowTin, "jCheckBoxShowTin", isRead);
		dialogInit.updateIni(jCheckBoxListupUnknown, "jCheckBoxListupUnknown", isRead);
		dialogInit.updateIni(jCheckBoxReverseDirection, "jCheckBoxReverseDirection", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		if (isRead) {
			// Each code selection is a 10000-element boolean array indexed by classification code.
			// On reading, the array is filled from its key, and a fresh ElemSelectDialog is built
			// and packed from it. This replaces any earlier dialog, so settings opened from a file
			// also replace the current code choices.
			boolean[] selectedCheckConnectCode = new boolean[10000];
			dialogInit.updateIni(selectedCheckConnectCode, "DMCheckConnectCode", true);
			elemSelectDialogCheckConnectCode = new ElemSelectDialog(3, getTitle());
			elemSelectDialogCheckConnectCode.initialize(count2D, count3D, selectedCheckConnectCode, isExtendDm);
			elemSelectDialogCheckConnectCode.pack();
			boolean[] selectedCheckClosedCode = new boolean[10000];
			dialogInit.updateIni(selectedCheckClosedCode, "DMCheckClosedCode", true);
			elemSelectDialogCheckClosedCode = new ElemSelectDialog(3, getTitle());
			elemSelectDialogCheckClosedCode.initialize(count2D, count3D, selectedCheckClosedCode, isExtendDm);
			elemSelectDialogCheckClosedCode.pack();
			boolean[] selectedCheckRotationCode = new boolean[10000];
			dialogInit.updateIni(selectedCheckRotationCode, "DMCheckRotationCode", true);
			elemSelectDialogCheckRotationCode = new ElemSelectDialog(3, getTitle());
			elemSelectDialogCheckRotationCode.initialize(count2D, count3D, selectedCheckRotationCode, isExtendDm);
			elemSelectDialogCheckRotationCode.pack();
			boolean[] selectedCheckOverlapTripleCode = new boolean[10000];
			dialogInit.updateIni(selectedCheckOverlapTripleCode, "DMCheckOverlapTripleCode", true);
			elemSelectDialogCheckOverlapTripleCode = new ElemSelectDialog(3, getTitle());
			elemSelectDialogCheckOverlapTripleCode.initialize(count2D, count3D, selectedCheckOverlapTripleCode, isExtendDm);
			elemSelectDialogCheckOverlapTripleCode.pack();
			boolean[] selectedCheckSameTerminalCode = new boolean[10000];
			dialogInit.updateIni(selectedCheckSameTerminalCode, "DMCheckSameTerminalCode", true);
			elemSelectDialogCheckSameTerminalCode = new ElemSelectDialog(3, getTitle());
			elemSelectDialogCheckSameTerminalCode.initialize(count2D, count3D, selectedCheckSameTerminalCode, isExtendDm);
			elemSelectDialogCheckSameTerminalCode.pack();
			boolean[] selectedCheckLowerTouchUpperCode = new boolean[10000];
			dialogInit.updateIni(selectedCheckLowerTouchUpperCode, "DMCheckLowerTouchUpperCode", true);
			elemSelectDialogCheckLowerTouchUpperCode = new ElemSelectDialog(3, getTitle());
			elemSelectDialogCheckLowerTouchUpperCode.initialize(count2D, count3D, selectedCheckLowerTouchUpperCode, isExtendDm);
			elemSelectDialogCheckLowerTouchUpperCode.pack();
			boolean[] selectedCheckUpperAloneCode = new boolean[10000];
			dialogInit.updateIni(selectedCheckUpperAloneCode, "DMCheckUpperAloneCode", true);
			elemSelectDialogCheckUpperAloneCode = new ElemSelectDialog(3, getTitle());
			elemSelectDialogCheckUpperAloneCode.initialize(count2D, count3D, selectedCheckUpperAloneCode, isExtendDm);
			elemSelectDialogCheckUpperAloneCode.pack();
			// The listeners that call updateEnabled respond to user actions, so it is called
			// explicitly here. That brings the select buttons, figure-kind fields and rotation
			// options in line with the loaded values.
			updateEnabled();
		} else {
			// On writing, each array is filled from its dialog through the matching getter. It is
			// handed to dialogInit only when the getter returns more than 0. If no code dialog has
			// been built, every getter returns 0 and no code key is written.
			boolean[] selectedCheckConnectCode = new boolean[10000];
			if (getCheckConnectCode(selectedCheckConnectCode) > 0) {
				dialogInit.updateIni(selectedCheckConnectCode, "DMCheckConnectCode", false);
			}
			boolean[] selectedCheckClosedCode = new boolean[10000];
			if (getCheckClosedCode(selectedCheckClosedCode) > 0) {
				dialogInit.updateIni(selectedCheckClosedCode, "DMCheckClosedCode", false);
			}
			boolean[] selectedCheckRotationCode = new boolean[10000];
			if (getCheckRotationCode(selectedCheckRotationCode) > 0) {
				dialogInit.updateIni(selectedCheckRotationCode, "DMCheckRotationCode", false);
			}
			boolean[] selectedCheckOverlapTripleCode = new boolean[10000];
			if (getCheckOverlapTripleCode(selectedCheckOverlapTripleCode) > 0) {
				dialogInit.updateIni(selectedCheckOverlapTripleCode, "DMCheckOverlapTripleCode", false);
			}
			boolean[] selectedCheckSameTerminalCode = new boolean[10000];
			if (getCheckSameTerminalCode(selectedCheckSameTerminalCode) > 0) {
				dialogInit.updateIni(selectedCheckSameTerminalCode, "DMCheckSameTerminalCode", false);
			}
			boolean[] selectedCheckLowerTouchUpperCode = new boolean[10000];
			if (getCheckLowerTouchUpper(selectedCheckLowerTouchUpperCode) > 0) {
				dialogInit.updateIni(selectedCheckLowerTouchUpperCode, "DMCheckLowerTouchUpperCode", false);
			}
			boolean[] selectedCheckUpperAloneCode = new boolean[10000];
			if (getCheckUpperAlone(selectedCheckUpperAloneCode) > 0) {
				dialogInit.updateIni(selectedCheckUpperAloneCode, "DMCheckUpperAloneCode", false);
			}
			// OK passes a null file, so the default settings file is written; 設定を保存 passes the
			// chosen file instead.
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
		// Each select button follows its own check box, and the figure-kind labels and fields
		// follow the 指定する radio. The list-unknown and reverse-direction options are enabled only
		// while the rotation check is selected.
		jButtonSelectCheckConnectCode.setEnabled(jCheckBoxCheckConnect.isSelected());
		jButtonSelectCheckClosedCode.setEnabled(jCheckBoxCheckClosed.isSelected());
		jButtonSelectCheckRotationCode.setEnabled(jCheckBoxCheckRotation.isSelected());
		jButtonSelectCheckOverlapTripleCode.setEnabled(jCheckBoxCheckOverlapTriple.isSelected());
		jButtonSelectCheckSameTerminalCode.setEnabled(jCheckBoxCheckSameTerminal.isSelected());
		jButtonSelectCheckLowerTouchUpperCode.setEnabled(jCheckBoxCheckLowerTouchUpper.isSelected());
		jButtonSelectCheckUpperAloneCode.setEnabled(jCheckBoxCheckUpperAlone.isSelected());
		jTextFieldFigureKindUp.setEnabled(jRadioButtonFigureKindSpecify.isSelected());
		jLabelFigureKindUp.setEnabled(jRadioButtonFigureKindSpecify.isSelected());
		jTextFieldFigureKindDown.setEnabled(jRadioButtonFigureKindSpecify.isSelected());
		jLabelFigureKindDown.setEnabled(jRadioButtonFigureKindSpecify.isSelected());
		jCheckBoxListupUnknown.setEnabled(jCheckBoxCheckRotation.isSelected());
		jCheckBoxReverseDirection.setEnabled(jCheckBoxCheckRotation.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 */
	void initialize(int[] count2D, int[] count3D, boolean isExtendDm) {
		// Prepares the dialog for another showing: it clears the previous result and stores new
		// counts. The existing ElemSelectDialog instances are not rebuilt here. The new counts
		// take effect when a select button rebuilds its list, which keeps the earlier selection.
		isOK = false;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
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
	 * 上端・下端が接続していない の場合true
	 * @return boolean
	 */
	boolean isCheckConnect() {
		return jCheckBoxCheckConnect.isSelected();
	}

	/**
	 * チェック の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getCheckConnectCode(boolean[] selected) {
		// Null means neither updateIni nor the select button has built the dialog yet; 0 is
		// returned and selected is left unchanged. Otherwise the dialog marks the chosen codes in
		// selected. Every caller in this class passes a 10000-element array.
		if (elemSelectDialogCheckConnectCode == null) {
			return 0;
		}
		return elemSelectDialogCheckConnectCode.getSelectedCode(selected);
	}

	/**
	 * 上端・下端が閉じていない の場合true
	 * @return boolean
	 */
	boolean isCheckClosed() {
		return jCheckBoxCheckClosed.isSelected();
	}

	/**
	 * チェック の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getCheckClosedCode(boolean[] selected) {
		// Same contract as getCheckConnectCode, for the closed check; returns 0 and leaves
		// selected unchanged when no dialog exists.
		if (elemSelectDialogCheckClosedCode == null) {
			return 0;
		}
		return elemSelectDialogCheckClosedCode.getSelectedCode(selected);
	}

	/**
	 * 上端・下端の方向 の場合true
	 * @return boolean
	 */
	boolean isCheckRotation() {
		return jCheckBoxCheckRotation.isSelected();
	}

	/**
	 * チェック の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getCheckRotationCode(boolean[] selected) {
		// Same contract as getCheckConnectCode, for the rotation check.
		if (elemSelectDialogCheckRotationCode == null) {
			return 0;
		}
		return elemSelectDialogCheckRotationCode.getSelectedCode(selected);
	}

	/**
	 * 3本以上の線が重なっている の場合true
	 * @return boolean
	 */
	boolean isCheckOverlapTriple() {
		return jCheckBoxCheckOverlapTriple.isSelected();
	}

	/**
	 * チェック の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getCheckOverlapTripleCode(boolean[] selected) {
		// Same contract as getCheckConnectCode, for the triple-overlap check.
		if (elemSelectDialogCheckOverlapTripleCode == null) {
			return 0;
		}
		return elemSelectDialogCheckOverlapTripleCode.getSelectedCode(selected);
	}

	/**
	 * 上端・下端の端点が一致しない の場合true
	 * @return boolean
	 */
	boolean isCheckSameTerminal() {
		return jCheckBoxCheckSameTerminal.isSelected();
	}

	/**
	 * チェック の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getCheckSameTerminalCode(boolean[] selected) {
		// Same contract as getCheckConnectCode, for the same-terminal check.
		if (elemSelectDialogCheckSameTerminalCode == null) {
			return 0;
		}
		return elemSelectDialogCheckSameTerminalCode.getSelectedCode(selected);
	}

	/**
	 * 下端が上端に接していない の場合true
	 * @return boolean
	 */
	boolean isCheckLowerTouchUpper() {
		return jCheckBoxCheckLowerTouchUpper.isSelected();
	}

	/**
	 * チェック の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getCheckLowerTouchUpper(boolean[] selected) {
		// Same contract as getCheckConnectCode, for the lower-touches-upper check. Unlike its
		// siblings, this getter's name has no Code suffix.
		if (elemSelectDialogCheckLowerTouchUpperCode == null) {
			return 0;
		}
		return elemSelectDialogCheckLowerTouchUpperCode.getSelectedCode(selected);
	}

	/**
	 * 下端のない上端 の場合true
	 * @return boolean
	 */
	boolean isCheckUpperAlone() {
		return jCheckBoxCheckUpperAlone.isSelected();
	}

	/**
	 * チェック の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getCheckUpperAlone(boolean[] selected) {
		// Same contract as getCheckConnectCode, for the upper-alone check.
		if (elemSelectDialogCheckUpperAloneCode == null) {
			return 0;
		}
		return elemSelectDialogCheckUpperAloneCode.getSelectedCode(selected);
	}

	/**
	 * 上端=11 下端=12 の場合true
	 * @return boolean
	 */
	boolean isFigureKindIsNormal() {
		// When this is true, the values of the two figure-kind fields were not validated by
		// checkValid.
		return jRadioButtonFigureKindIsNormal.isSelected();
	}

	/**
	 * 上端の図形区分
	 * @return int
	 */
	int getFigureKindUp() {
		// Parses the field text with StringUtil.parseInt. The text is checked by checkValid only
		// while 指定する is selected, so in the plain mode the field may hold unchecked text.
		return StringUtil.parseInt(jTextFieldFigureKindUp.getText());
	}

	/**
	 * 下端の図形区分
	 * @return int
	 */
	int getFigureKindDown() {
		// Parsed the same way as getFigureKindUp and under the same validation rule.
		return StringUtil.parseInt(jTextFieldFigureKindDown.getText());
	}

	/**
	 * 図郭線(9999)上は対象外 の場合true
	 * @return boolean
	 */
	boolean isSkipBoundary() {
		return jCheckBoxSkipBoundary.isSelected();
	}

	/**
	 * 確認用のTINを表示する の場合true
	 * @return boolean
	 */
	boolean isShowTin() {
		return jCheckBoxShowTin.isSelected();
	}

	/**
	 * 方向が判断できない射影部をリストアップする の場合true
	 * @return boolean
	 */
	boolean isListupUnknown() {
		return jCheckBoxListupUnknown.isSelected();
	}

	/**
	 * 逆向きの点列を反転する の場合true
	 * @return boolean
	 */
	boolean isReverseDirection() {
		return jCheckBoxReverseDirection.isSelected();
	}

	/**
	 * OKリストCSV (チェック済みとする項目のCSVファイル、空の場合なし)
	 * @return String
	 */
	String getOkListCsv() {
		// Returns the raw field text; neither this method nor checkValid looks at the path.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in dialog order and stop at the first problem, so each OK press shows at
		// most one warning. A selected check needs a built code dialog with a selected count above
		// 0. For example, a selected connect check whose dialog is null, or whose count is 0,
		// triggers the warning below and keeps the dialog open.
		if (jCheckBoxCheckConnect.isSelected() && jCheckBoxCheckConnect.isSelected() && (elemSelectDialogCheckConnectCode == null || elemSelectDialogCheckConnectCode.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "「上端・下端が接続していない」の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jCheckBoxCheckClosed.isSelected() && jCheckBoxCheckClosed.isSelected() && (elemSelectDialogCheckClosedCode == null || elemSelectDialogCheckClosedCode.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "「上端・下端が閉じていない」の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jCheckBoxCheckRotation.isSelected() && jCheckBoxCheckRotation.isSelected() && (elemSelectDialogCheckRotationCode == null || elemSelectDialogCheckRotationCode.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "「上端・下端の方向」の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jCheckBoxCheckOverlapTriple.isSelected() && jCheckBoxCheckOverlapTriple.isSelected() && (elemSelectDialogCheckOverlapTripleCode == null || elemSelectDialogCheckOverlapTripleCode.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "「3本以上の線が重なっている」の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jCheckBoxCheckSameTerminal.isSelected() && jCheckBoxCheckSameTerminal.isSelected() && (elemSelectDialogCheckSameTerminalCode == null || elemSelectDialogCheckSameTerminalCode.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "「上端・下端の端点が一致しない」の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jCheckBoxCheckLowerTouchUpper.isSelected() && jCheckBoxCheckLowerTouchUpper.isSelected() && (elemSelectDialogCheckLowerTouchUpperCode == null || elemSelectDialogCheckLowerTouchUpperCode.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "「下端が上端に接していない」の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jCheckBoxCheckUpperAlone.isSelected() && jCheckBoxCheckUpperAlone.isSelected() && (elemSelectDialogCheckUpperAloneCode == null || elemSelectDialogCheckUpperAloneCode.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "「下端のない上端」の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The figure-kind fields are validated only in the 指定する mode, by
		// SwingUtil.checkPositiveInt with the menu name and field label. The up field is checked
		// before the down field.
		if (jRadioButtonFigureKindSpecify.isSelected() && !SwingUtil.checkPositiveInt(menuName, "上端の図形区分", jTextFieldFigureKindUp, true)) {
			return false;
		}
		if (jRadioButtonFigureKindSpecify.isSelected() && !SwingUtil.checkPositiveInt(menuName, "下端の図形区分", jTextFieldFigureKindDown, true)) {
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectCheckConnectCode() {
		// Copies the current selection out of the existing dialog, then re-initializes that same
		// dialog with the current counts and the copied selection. Chosen codes therefore survive
		// even after initialize has supplied new counts. A missing dialog is created and starts
		// with no codes selected.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogCheckConnectCode != null) {
			elemSelectDialogCheckConnectCode.getSelectedCode(selected);
		} else {
			elemSelectDialogCheckConnectCode = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogCheckConnectCode.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogCheckConnectCode.pack();

		// The code dialog is positioned relative to appMediator's land frame, not relative to this
		// dialog.
		elemSelectDialogCheckConnectCode.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogCheckConnectCode.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectCheckClosedCode() {
		// Same steps as processSelectCheckConnectCode, for the closed check.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogCheckClosedCode != null) {
			elemSelectDialogCheckClosedCode.getSelectedCode(selected);
		} else {
			elemSelectDialogCheckClosedCode = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogCheckClosedCode.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogCheckClosedCode.pack();

		elemSelectDialogCheckClosedCode.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogCheckClosedCode.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectCheckRotationCode() {
		// Same steps as processSelectCheckConnectCode, for the rotation check.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogCheckRotationCode != null) {
			elemSelectDialogCheckRotationCode.getSelectedCode(selected);
		} else {
			elemSelectDialogCheckRotationCode = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogCheckRotationCode.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogCheckRotationCode.pack();

		elemSelectDialogCheckRotationCode.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogCheckRotationCode.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectCheckOverlapTripleCode() {
		// Same steps as processSelectCheckConnectCode, for the triple-overlap check.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogCheckOverlapTripleCode != null) {
			elemSelectDialogCheckOverlapTripleCode.getSelectedCode(selected);
		} else {
			elemSelectDialogCheckOverlapTripleCode = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogCheckOverlapTripleCode.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogCheckOverlapTripleCode.pack();

		elemSelectDialogCheckOverlapTripleCode.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogCheckOverlapTripleCode.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectCheckSameTerminalCode() {
		// Same steps as processSelectCheckConnectCode, for the same-terminal check.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogCheckSameTerminalCode != null) {
			elemSelectDialogCheckSameTerminalCode.getSelectedCode(selected);
		} else {
			elemSelectDialogCheckSameTerminalCode = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogCheckSameTerminalCode.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogCheckSameTerminalCode.pack();

		elemSelectDialogCheckSameTerminalCode.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogCheckSameTerminalCode.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectCheckLowerTouchUpperCode() {
		// Same steps as processSelectCheckConnectCode, for the lower-touches-upper check.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogCheckLowerTouchUpperCode != null) {
			elemSelectDialogCheckLowerTouchUpperCode.getSelectedCode(selected);
		} else {
			elemSelectDialogCheckLowerTouchUpperCode = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogCheckLowerTouchUpperCode.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogCheckLowerTouchUpperCode.pack();

		elemSelectDialogCheckLowerTouchUpperCode.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogCheckLowerTouchUpperCode.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectCheckUpperAloneCode() {
		// Same steps as processSelectCheckConnectCode, for the upper-alone check.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogCheckUpperAloneCode != null) {
			elemSelectDialogCheckUpperAloneCode.getSelectedCode(selected);
		} else {
			elemSelectDialogCheckUpperAloneCode = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogCheckUpperAloneCode.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogCheckUpperAloneCode.pack();

		elemSelectDialogCheckUpperAloneCode.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogCheckUpperAloneCode.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog on the parent, then clamps it to the screen. Example: a parent at
		// (100, 50) sized 800x600, a dialog of 400x300 and a screen of 1920x1080 give a shift of
		// (200, 150) to (300, 200). That lies within the x range 0..1520 and the y range 0..780,
		// so it stays. A parent at x=1700 would give x=1900, which is clamped to 1520.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Math.max with 0 is applied after Math.min, so a dialog larger than the screen is pinned
		// to the left or top edge instead of being placed at a negative position.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input returns early, leaving the dialog open and isOK unchanged. The settings
		// are saved to the default file before isOK is set, so the next construction with a null
		// file starts from these values.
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
		// Cancel writes nothing to any settings file, only clears the result and closes the
		// dialog.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled. Otherwise the current state is written only
		// to that file, and the default settings file is not written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Opening a file replaces every stored component value and rebuilds all seven code
		// dialogs, discarding codes chosen since the last read.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
