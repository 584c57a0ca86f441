/*
 * Shows a modal options dialog for sheet checks: elements outside the sheet, point direction and
 * joins with adjacent sheets, lines lying on the sheet line, adjacent-sheet number reporting and
 * changes, and output sorting, reporting and an OK-list CSV. Two independent code selections, one
 * for the targets and one for lines on the sheet line, are each held in an ElemSelectDialog and
 * saved under separate keys. The constructor builds the components in jbInit and then loads the
 * saved settings through updateIni(true, …). The caller must then call initialize with the file
 * count, because updateEnabled disables every adjacency option while numFile is below 2. After the
 * modal show returns, the caller reads isOK and the getters; OK validates, saves the settings to
 * the default file and disposes the dialog.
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

/**
 * 図郭チェック の ダイアログ
 */
class DMSheetCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title base, as the settings name for DialogInit, and as the title of
	 * the warning messages.
	 */
	private String menuName;
	/**
	 * Passed with menuName to each DialogInit built in updateIni.
	 */
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Element counts per code, used to build both code lists; initialize replaces them before the
	 * next rebuild.
	 */
	private int[] count2D;
	private int[] count3D;
	private boolean isExtendDm;
	private JFrame jFrame;
	/**
	 * Stays 0 until initialize; any value below 2 keeps the adjacent-sheet options disabled.
	 */
	private int numFile;

	/**
	 * Set to true only after OK passes checkValid; initialize and Cancel reset it.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Holds the "target" code selection, saved under DMTarget0; it stays null until first built.
	 */
	private ElemSelectDialog elemSelectDialogTarget0;
	private final JButton jButtonSelectTarget0 = new JButton("選択...");
	private final JPanel jPanelCodesTarget0 = new JPanel();
	private final ButtonGroup buttonGroupCodesTarget0 = new ButtonGroup();
	private final JRadioButton jRadioButtonTargetAll0 = new JRadioButton("すべての面・線");
	private final JRadioButton jRadioButtonTargetSelect0 = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "図郭", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxOutSheet = new JCheckBox("図郭外の要素");
	private final JCheckBox jCheckBoxNextDirection = new JCheckBox("図郭線での点列の方向");
	private final JCheckBox jCheckBoxConnection3 = new JCheckBox("隣接図郭との接合(三次元)");
	private final JCheckBox jCheckBoxConnection2 = new JCheckBox("隣接図郭との接合(二次元)");
	private final JCheckBox jCheckBoxOnlyCoord = new JCheckBox("座標のみで一致を判定する");
	private final JCheckBox jCheckBoxAllowHidden = new JCheckBox("間断区分の違いを許容する");
	private final JCheckBox jCheckBoxAllowProjection = new JCheckBox("図形区分11と12を一致とみなす");
	private final JCheckBox jCheckBoxIgnoreConnect = new JCheckBox("ネットワークの端点のみ報告する");
	private final JCheckBox jCheckBoxIgnoreFigure99 = new JCheckBox("図形区分99は対象外");
	private final JCheckBox jCheckBoxTrimDirection = new JCheckBox("方向要素を図郭で切る");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "図郭線上", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxOnSheet = new JCheckBox("図郭線上に載っている線");
	/**
	 * Holds the code selection for lines on the sheet line, saved under DMTarget1 and consulted
	 * only while jCheckBoxOnSheet is on.
	 */
	private ElemSelectDialog elemSelectDialogTarget1;
	private final JButton jButtonSelectTarget1 = new JButton("選択...");
	private final JPanel jPanelCodesTarget1 = new JPanel();
	private final ButtonGroup buttonGroupCodesTarget1 = new ButtonGroup();
	private final JRadioButton jRadioButtonTargetAll1 = new JRadioButton("すべての面・線");
	private final JRadioButton jRadioButtonTargetSelect1 = new JRadioButton("分類コードで指定");
	private final JCheckBox jCheckBoxInsertPointOnSheet = new JCheckBox("図郭線上に点のみ挿入する");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "隣接図郭", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxReportSheetNumber = new JCheckBox("隣接図郭の図郭識別番号");
	private final JCheckBox jCheckBoxReportSheetName = new JCheckBox("隣接図郭名称");
	private final JCheckBox jCheckBoxReportFileName = new JCheckBox("ファイル名");
	private final JCheckBox jCheckBoxReportElementCount = new JCheckBox("要素総数");
	private final JCheckBox jCheckBoxCheckNextNumber = new JCheckBox("隣接図郭の識別番号のチェック");
	private final JCheckBox jCheckBoxChangeNextNumber = new JCheckBox("識別番号を変更する");
	private final JCheckBox jCheckBoxClearNextSheetNumber = new JCheckBox("隣接図郭の識別番号をクリアする");
	private final JPanel jPanelSection4 = new JPanel();
	private final TitledBorder titledBorder4 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxSort = new JCheckBox("結果をソートする");
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出力する");
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 * @param jFrame 親フレーム
	 * @param appMediator AppMediator
	 */
	DMSheetCheckDialog(String menuName, String classNameAction, File file, int[] count2D, int[] count3D, boolean isExtendDm, JFrame jFrame, AppMediator appMediator) {
		// The ElemSelectDialogs take this full title through getTitle(), so it must be set before
		// updateIni runs.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		// A failure in jbInit is printed and swallowed, so construction goes on to load the
		// settings anyway.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This runs after jbInit so saved values replace the defaults; it also runs updateEnabled
		// while numFile is still 0, leaving the adjacency options disabled until initialize.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible blocks the caller until dispose, after which isOK and the
		// getters hold the result.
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
				DialogHelp.processHelp("DMSheetCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Enabling depends on other controls: the Select buttons, the on-sheet radio pair and the
		// change-number box follow the state of the target radios, the on-sheet box and the
		// check-number box, so every control re-runs updateEnabled.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonTargetAll0.addActionListener(listenerEnabled);
		jRadioButtonTargetSelect0.addActionListener(listenerEnabled);
		jCheckBoxOutSheet.addActionListener(listenerEnabled);
		jCheckBoxNextDirection.addActionListener(listenerEnabled);
		jCheckBoxConnection3.addActionListener(listenerEnabled);
		jCheckBoxConnection2.addActionListener(listenerEnabled);
		jCheckBoxOnlyCoord.addActionListener(listenerEnabled);
		jCheckBoxAllowHidden.addActionListener(listenerEnabled);
		jCheckBoxAllowProjection.addActionListener(listenerEnabled);
		jCheckBoxIgnoreConnect.addActionListener(listenerEnabled);
		jCheckBoxIgnoreFigure99.addActionListener(listenerEnabled);
		jCheckBoxTrimDirection.addActionListener(listenerEnabled);
		jCheckBoxOnSheet.addActionListener(listenerEnabled);
		jRadioButtonTargetAll1.addActionListener(listenerEnabled);
		jRadioButtonTargetSelect1.addActionListener(listenerEnabled);
		jCheckBoxInsertPointOnSheet.addActionListener(listenerEnabled);
		jCheckBoxReportSheetNumber.addActionListener(listenerEnabled);
		jCheckBoxReportSheetName.addActionListener(listenerEnabled);
		jCheckBoxReportFileName.addActionListener(listenerEnabled);
		jCheckBoxReportElementCount.addActionListener(listenerEnabled);
		jCheckBoxCheckNextNumber.addActionListener(listenerEnabled);
		jCheckBoxChangeNextNumber.addActionListener(listenerEnabled);
		jCheckBoxClearNextSheetNumber.addActionListener(listenerEnabled);
		jCheckBoxSort.addActionListener(listenerEnabled);
		jCheckBoxReport.addActionListener(listenerEnabled);
		// Two columns; the empty panel fills the cell right of "all" so the Select button lines up
		// beside "select".
		jPanelCodesTarget0.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesTarget0.add(jRadioButtonTargetAll0);
		jRadioButtonTargetAll0.setSelected(true);
		buttonGroupCodesTarget0.add(jRadioButtonTargetSelect0);
		jPanelCodesTarget0.add(jRadioButtonTargetAll0);
		jPanelCodesTarget0.add(new JPanel());
		jPanelCodesTarget0.add(jRadioButtonTargetSelect0);
		jPanelCodesTarget0.add(jButtonSelectTarget0);
		jButtonSelectTarget0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectTarget0();
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelCodesTarget0);
		// By default, outside-sheet, point direction, 2-D join and skip-figure-99 are checked, and
		// saved settings replace these.
		jCheckBoxOutSheet.setSelected(true);
		jCheckBoxNextDirection.setSelected(true);
		jCheckBoxConnection2.setSelected(true);
		jCheckBoxIgnoreFigure99.setSelected(true);
		jPanelSection1.setBorder(titledBorder1);
		// The ten rows match the ten check boxes added below; adding a box means raising the row
		// count.
		jPanelSection1.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelSection1.add(jCheckBoxOutSheet);
		jPanelSection1.add(jCheckBoxNextDirection);
		jPanelSection1.add(jCheckBoxConnection3);
		jPanelSection1.add(jCheckBoxConnection2);
		jPanelSection1.add(jCheckBoxOnlyCoord);
		jPanelSection1.add(jCheckBoxAllowHidden);
		jPanelSection1.add(jCheckBoxAllowProjection);
		jPanelSection1.add(jCheckBoxIgnoreConnect);
		jPanelSection1.add(jCheckBoxIgnoreFigure99);
		jPanelSection1.add(jCheckBoxTrimDirection);
		// With the on-sheet box checked by default, its radio pair starts enabled.
		jCheckBoxOnSheet.setSelected(true);
		jPanelCodesTarget1.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesTarget1.add(jRadioButtonTargetAll1);
		jRadioButtonTargetAll1.setSelected(true);
		buttonGroupCodesTarget1.add(jRadioButtonTargetSelect1);
		jPanelCodesTarget1.add(jRadioButtonTargetAll1);
		jPanelCodesTarget1.add(new JPanel());
		jPanelCodesTarget1.add(jRadioButtonTargetSelect1);
		jPanelCodesTarget1.add(jButtonSelectTarget1);
		jButtonSelectTarget1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectTarget1();
			}
		});
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxOnSheet);
		jPanelSection2.add(jPanelCodesTarget1);
		jPanelSection2.add(jCheckBoxInsertPointOnSheet);
		jPanelSection3.setBorder(titledBorder3);
		// The seven rows match the seven adjacent-sheet check boxes.
		jPanelSection3.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection3.add(jCheckBoxReportSheetNumber);
		jPanelSection3.add(jCheckBoxReportSheetName);
		jPanelSection3.add(jCheckBoxReportFileName);
		jPanelSection3.add(jCheckBoxReportElementCount);
		jPanelSection3.add(jCheckBoxCheckNextNumber);
		jPanelSection3.add(jCheckBoxChangeNextNumber);
		jPanelSection3.add(jCheckBoxClearNextSheetNumber);
		jCheckBoxSort.setSelected(true);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		// The text field is handed to SwingUtil.selectCheckedListCsvOpen; the field's text is what
		// updateIni saves and getOkListCsv returns.
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection4.setBorder(titledBorder4);
		jPanelSection4.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection4.add(jCheckBoxSort);
		jPanelSection4.add(jCheckBoxReport);
		jPanelSection4.add(jPanelOkListCsv);
		// The sections are arranged in two columns: target and sheet on the left, and on-sheet,
		// adjacent sheet and output on the right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping the maximum height at the preferred height keeps BoxLayout from stretching the
		// sections, and the glue takes the leftover height.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection2);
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
		// A fresh DialogInit is used on every call. Reading loads the default file or the given
		// file and pushes the values into the controls, then rebuilds both code selections.
		// Writing pulls the values from the controls, adds the code selections and saves. A key
		// name renamed on one side only loses that value.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A chosen file is read by absolute path, with the report object from appMediator
				// passed along.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each line copies one control to or from the key of the same name, depending on isRead.
		dialogInit.updateIni(jRadioButtonTargetAll0, "jRadioButtonTargetAll0", isRead);
		dialogInit.updateIni(jRadioButtonTargetSelect0, "jRadioButtonTargetSelect0", isRead);
		dialogInit.updateIni(jCheckBoxOutSheet, "jCheckBoxOutSheet", isRead);
		dialogInit.updateIni(jCheckBoxNextDirection, "jCheckBoxNextDirection", isRead);
		dialogInit.updateIni(jCheckBoxConnection3, "jCheckBoxConnection3", isRead);
		dialogInit.updateIni(jCheckBoxConnection2, "jCheckBoxConnection2", isRead);
		dialogInit.updateIni(jCheckBoxOnlyCoord, "jCheckBoxOnlyCoord", isRead);
		dialogInit.updateIni(jCheckBoxAllowHidden, "jCheckBoxAllowHidden", isRead);
		dialogInit.updateIni(jCheckBoxAllowProjection, "jCheckBoxAllowProjection", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreConnect, "jCheckBoxIgnoreConnect", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreFigure99, "jCheckBoxIgnoreFigure99", isRead);
		dialogInit.updateIni(jCheckBoxTrimDirection, "jCheckBoxTrimDirection", isRead);
		dialogInit.updateIni(jCheckBoxOnSheet, "jCheckBoxOnSheet", isRead);
		dialogInit.updateIni(jRadioButtonTargetAll1, "jRadioButtonTargetAll1", isRead);
		dialogInit.updateIni(jRadioButtonTargetSelect1, "jRadioButtonTargetSelect1", isRead);
		dialogInit.updateIni(jCheckBoxInsertPointOnSheet, "jCheckBoxInsertPointOnSheet", isRead);
		dialogInit.updateIni(jCheckBoxReportSheetNumber, "jCheckBoxReportSheetNumber", isRead);
		dialogInit.updateIni(jCheckBoxReportSheetName, "jCheckBoxReportSheetName", isRead);
		dialogInit.updateIni(jCheckBoxReportFileName, "jCheckBoxReportFileName", isRead);
		dialogInit.updateIni(jCheckBoxReportElementCount, "jCheckBoxReportElementCount", isRead);
		dialogInit.updateIni(jCheckBoxCheckNextNumber, "jCheckBoxCheckNextNumber", isRead);
		dialogInit.updateIni(jCheckBoxChangeNextNumber, "jCheckBoxChangeNextNumber", isRead);
		dialogInit.updateIni(jCheckBoxClearNextSheetNumber, "jCheckBoxClearNextSheetNumber", isRead);
		dialogInit.updateIni(jCheckBoxSort, "jCheckBoxSort", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		if (isRead) {
			// Each selection is read into its own array indexed by code, from 0 to 9999. New
			// ElemSelectDialogs replace the old ones, so opening a file discards any picks made in
			// this session.
			boolean[] selectedTarget0 = new boolean[10000];
			dialogInit.updateIni(selectedTarget0, "DMTarget0", true);
			elemSelectDialogTarget0 = new ElemSelectDialog(3, getTitle());
			elemSelectDialogTarget0.initialize(count2D, count3D, selectedTarget0, isExtendDm);
			elemSelectDialogTarget0.pack();
			boolean[] selectedTarget1 = new boolean[10000];
			dialogInit.updateIni(selectedTarget1, "DMTarget1", true);
			elemSelectDialogTarget1 = new ElemSelectDialog(3, getTitle());
			elemSelectDialogTarget1.initialize(count2D, count3D, selectedTarget1, isExtendDm);
			elemSelectDialogTarget1.pack();
			// This runs after both lists exist so the Select buttons match the loaded radio
			// buttons.
			updateEnabled();
		} else {
			boolean[] selectedTarget0 = new boolean[10000];
			// A selection is written only when it has at least one code; an empty one leaves its
			// key out of this save.
			if (getSelectedCode0(selectedTarget0) > 0) {
				dialogInit.updateIni(selectedTarget0, "DMTarget0", false);
			}
			boolean[] selectedTarget1 = new boolean[10000];
			if (getSelectedCode1(selectedTarget1) > 0) {
				dialogInit.updateIni(selectedTarget1, "DMTarget1", false);
			}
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
		// The first Select button follows only its radio button. For example, with numFile=1 every
		// adjacency box below is disabled, but a disabled box keeps its checked state and its
		// getter still returns it.
		jButtonSelectTarget0.setEnabled(jRadioButtonTargetSelect0.isSelected());
		// The outside-sheet, figure-99, trim-direction, report and clear-number boxes are not
		// switched here, so they stay enabled whatever numFile is.
		jCheckBoxNextDirection.setEnabled(numFile >= 2);
		jCheckBoxConnection3.setEnabled(numFile >= 2);
		jCheckBoxConnection2.setEnabled(numFile >= 2);
		jCheckBoxOnlyCoord.setEnabled(numFile >= 2);
		jCheckBoxAllowHidden.setEnabled(numFile >= 2);
		jCheckBoxAllowProjection.setEnabled(numFile >= 2);
		jCheckBoxIgnoreConnect.setEnabled(numFile >= 2);
		// The on-sheet code choice is live only while the on-sheet box is checked, and its Select
		// button also needs "select" to be chosen.
		jButtonSelectTarget1.setEnabled(jRadioButtonTargetSelect1.isSelected() && jCheckBoxOnSheet.isSelected());
		jRadioButtonTargetAll1.setEnabled(jCheckBoxOnSheet.isSelected());
		jRadioButtonTargetSelect1.setEnabled(jCheckBoxOnSheet.isSelected());
		jCheckBoxCheckNextNumber.setEnabled(numFile >= 2);
		// Changing numbers needs both two or more files and the number check turned on.
		jCheckBoxChangeNextNumber.setEnabled(numFile >= 2 && jCheckBoxCheckNextNumber.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param numFile DMファイルの数 (2以上で隣接図郭のチェックが選べる)
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 */
	void initialize(int numFile, int[] count2D, int[] count3D, boolean isExtendDm) {
		// numFile must be stored before updateEnabled so the adjacency options reflect the new
		// count. The code lists are rebuilt with the new counts only when a Select button is
		// pressed.
		isOK = false;
		this.numFile = numFile;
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
	 * すべての面・線 の場合true
	 * @return boolean
	 */
	boolean isTargetAll0() {
		return jRadioButtonTargetAll0.isSelected();
	}

	/**
	 * 対象 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCode0(boolean[] selected) {
		// Before the list exists, this returns 0 and leaves the array untouched.
		if (elemSelectDialogTarget0 == null) {
			return 0;
		}
		return elemSelectDialogTarget0.getSelectedCode(selected);
	}

	/**
	 * 図郭外の要素 の場合true
	 * @return boolean
	 */
	boolean isOutSheet() {
		return jCheckBoxOutSheet.isSelected();
	}

	/**
	 * 図郭線での点列の方向 の場合true
	 * @return boolean
	 */
	boolean isNextDirection() {
		return jCheckBoxNextDirection.isSelected();
	}

	/**
	 * 隣接図郭との接合(三次元) の場合true
	 * @return boolean
	 */
	boolean isConnection3() {
		return jCheckBoxConnection3.isSelected();
	}

	/**
	 * 隣接図郭との接合(二次元) の場合true
	 * @return boolean
	 */
	boolean isConnection2() {
		return jCheckBoxConnection2.isSelected();
	}

	/**
	 * 座標のみで一致を判定する の場合true
	 * @return boolean
	 */
	boolean isOnlyCoord() {
		return jCheckBoxOnlyCoord.isSelected();
	}

	/**
	 * 間断区分の違いを許容する の場合true
	 * @return boolean
	 */
	boolean isAllowHidden() {
		return jCheckBoxAllowHidden.isSelected();
	}

	/**
	 * 図形区分11と12を一致とみなす の場合true
	 * @return boolean
	 */
	boolean isAllowProjection() {
		return jCheckBoxAllowProjection.isSelected();
	}

	/**
	 * ネットワークの端点のみ報告する の場合true
	 * @return boolean
	 */
	boolean isIgnoreConnect() {
		return jCheckBoxIgnoreConnect.isSelected();
	}

	/**
	 * 図形区分99は対象外 の場合true
	 * @return boolean
	 */
	boolean isIgnoreFigure99() {
		return jCheckBoxIgnoreFigure99.isSelected();
	}

	/**
	 * 方向要素を図郭で切る の場合true
	 * @return boolean
	 */
	boolean isTrimDirection() {
		return jCheckBoxTrimDirection.isSelected();
	}

	/**
	 * 図郭線上に載っている線 の場合true
	 * @return boolean
	 */
	boolean isOnSheet() {
		return jCheckBoxOnSheet.isSelected();
	}

	/**
	 * すべての面・線 の場合true
	 * @return boolean
	 */
	boolean isTargetAll1() {
		return jRadioButtonTargetAll1.isSelected();
	}

	/**
	 * 図郭線上 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCode1(boolean[] selected) {
		// Before the list exists, this returns 0 and leaves the array untouched.
		if (elemSelectDialogTarget1 == null) {
			return 0;
		}
		return elemSelectDialogTarget1.getSelectedCode(selected);
	}

	/**
	 * 図郭線上に点のみ挿入する の場合true
	 * @return boolean
	 */
	boolean isInsertPointOnSheet() {
		return jCheckBoxInsertPointOnSheet.isSelected();
	}

	/**
	 * 隣接図郭の図郭識別番号 の場合true
	 * @return boolean
	 */
	boolean isReportSheetNumber() {
		return jCheckBoxReportSheetNumber.isSelected();
	}

	/**
	 * 隣接図郭名称 の場合true
	 * @return boolean
	 */
	boolean isReportSheetName() {
		return jCheckBoxReportSheetName.isSelected();
	}

	/**
	 * ファイル名 の場合true
	 * @return boolean
	 */
	boolean isReportFileName() {
		return jCheckBoxReportFileName.isSelected();
	}

	/**
	 * 要素総数 の場合true
	 * @return boolean
	 */
	boolean isReportElementCount() {
		return jCheckBoxReportElementCount.isSelected();
	}

	/**
	 * 隣接図郭の識別番号のチェック の場合true
	 * @return boolean
	 */
	boolean isCheckNextNumber() {
		return jCheckBoxCheckNextNumber.isSelected();
	}

	/**
	 * 識別番号を変更する の場合true
	 * @return boolean
	 */
	boolean isChangeNextNumber() {
		return jCheckBoxChangeNextNumber.isSelected();
	}

	/**
	 * 隣接図郭の識別番号をクリアする の場合true
	 * @return boolean
	 */
	boolean isClearNextSheetNumber() {
		return jCheckBoxClearNextSheetNumber.isSelected();
	}

	/**
	 * 結果をソートする の場合true
	 * @return boolean
	 */
	boolean isSort() {
		return jCheckBoxSort.isSelected();
	}

	/**
	 * 結果をレポートに出力する の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * OKリストCSV (チェック済みとする項目のCSVファイル、空の場合なし)
	 * @return String
	 */
	String getOkListCsv() {
		// Returns the raw field text without trimming, and checkValid does not inspect it.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks stop at the first failure. The target selection is checked first, and the
		// on-sheet selection is checked only while the on-sheet box is checked.
		if (jRadioButtonTargetSelect0.isSelected() && (elemSelectDialogTarget0 == null || elemSelectDialogTarget0.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "対象の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jCheckBoxOnSheet.isSelected() && jRadioButtonTargetSelect1.isSelected() && (elemSelectDialogTarget1 == null || elemSelectDialogTarget1.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "図郭線上の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectTarget0() {
		// The current target picks are copied into a fresh array, and the list is rebuilt with the
		// latest counts so the counts refresh while the picks carry over; the first time, the list
		// starts empty.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogTarget0 != null) {
			elemSelectDialogTarget0.getSelectedCode(selected);
		} else {
			elemSelectDialogTarget0 = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogTarget0.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogTarget0.pack();

		// The code list is centred on the frame from appMediator, not on this dialog.
		elemSelectDialogTarget0.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogTarget0.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectTarget1() {
		// The same steps as processSelectTarget0, applied to the on-sheet selection, so the two
		// selections never share an array or a dialog.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogTarget1 != null) {
			elemSelectDialogTarget1.getSelectedCode(selected);
		} else {
			elemSelectDialogTarget1 = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogTarget1.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogTarget1.pack();

		elemSelectDialogTarget1.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogTarget1.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The point is the parent's origin shifted by half the size difference, then clamped to
		// the screen. For example, a parent at (100,50) sized 800×600 with a 400×300 dialog gives
		// (300,200). A result past the right edge of a 1920-wide screen is pulled back to 1520,
		// and a dialog larger than the screen is pinned at 0.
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
		// An invalid input keeps the dialog open. Valid settings go to the default file before
		// isOK is set, so the next construction starts from them.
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
		// Cancel saves nothing, so the default settings file keeps its earlier values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Only a non-null file is written; the default settings file and isOK are left alone.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces every control value and both code selections, and the dialog stays
		// open.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
