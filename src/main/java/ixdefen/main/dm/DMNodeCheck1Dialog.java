/*
 * Collects the settings for a node check between a "base" and a "target" set of faces and lines in
 * a modal Swing dialog, keeps them in a settings file, and hands them back through plain getters.
 * The constructor builds the controls in jbInit, then loads stored values with updateIni(true,
 * file), so stored values override the built-in defaults, and then packs. Each side uses either
 * all elements or the codes picked in its own ElemSelectDialog, which is rebuilt from lineCount
 * and extendDm. OK runs checkValid, writes the settings to the default file and sets isOK before
 * disposing. The caller then reads isOK and the getters, and calls initialize before showing the
 * dialog again.
 */
package ixdefen.main.dm;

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
 * ノードチェック(組み合わせ) の ダイアログ
 */
class DMNodeCheck1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * The menu name is the dialog title and the title of every warning, and it is passed to
	 * DialogInit together with classNameAction.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Element counts per classification code. They are passed unchanged to every ElemSelectDialog
	 * built here and are replaced by initialize, so code lists built later reflect the newest
	 * counts.
	 */
	private int[] lineCount;
	private boolean extendDm;

	/**
	 * Set only by processButtonOk after validation and the settings save. Cancel and initialize
	 * clear it, so a true left from an earlier run never carries over.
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
	 * Stays null until settings are read or the select button is pressed; getBaseCode and
	 * checkValid treat null as nothing selected.
	 */
	private ElemSelectDialog elemSelectDialogBase;
	private final JButton jButtonSelectBase = new JButton("選択...");
	private final JPanel jPanelCodesBase = new JPanel();
	private final ButtonGroup buttonGroupCodesBase = new ButtonGroup();
	private final JRadioButton jRadioButtonBaseAll = new JRadioButton("すべての面・線");
	private final JRadioButton jRadioButtonBaseSelect = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection1 = new JPanel();
	private ElemSelectDialog elemSelectDialogTarget;
	private final JButton jButtonSelectTarget = new JButton("選択...");
	private final JPanel jPanelCodesTarget = new JPanel();
	private final ButtonGroup buttonGroupCodesTarget = new ButtonGroup();
	private final JRadioButton jRadioButtonTargetAll = new JRadioButton("すべての面・線");
	private final JRadioButton jRadioButtonTargetSelect = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxIgnore2D = new JCheckBox("2次元の要素は対象外");
	private final JCheckBox jCheckBoxIgnoreUndef = new JCheckBox("標高未定の要素は対象外");
	private final JCheckBox jCheckBoxIgnoreFigure99 = new JCheckBox("図形区分99は対象外");
	private final JCheckBox jCheckBoxIgnoreHiddenContour = new JCheckBox("等高線の陰線(間断区分=1)は対象外");
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxNearNode = new JCheckBox("基準の点の近傍にある対象の点");
	private final JCheckBox jCheckBoxMoveNode = new JCheckBox("ノードを移動する");
	private final JCheckBox jCheckBoxInSegment = new JCheckBox("対象の線分上にある基準の点");
	private final JCheckBox jCheckBoxInsertNode = new JCheckBox("線分に点を挿入する");
	private final JCheckBox jCheckBoxSegmentIntersection = new JCheckBox("基準と対象の線分の交点");
	private final JCheckBox jCheckBoxInsertCross = new JCheckBox("交点に点を挿入する");
	private final JPanel jPanelSection4 = new JPanel();
	private final JTextField jTextFieldNearDistance = new JTextField();
	private final JPanel jPanelNearDistance = new JPanel();
	private final JTextField jTextFieldToleranceZ = new JTextField();
	private final JPanel jPanelToleranceZ = new JPanel();
	private final JPanel jPanelSection5 = new JPanel();
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出力する");
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param lineCount 分類コードごとの面・線の数
	 * @param extendDm 拡張DMの場合true
	 * @param appMediator AppMediator
	 */
	DMNodeCheck1Dialog(String menuName, String classNameAction, File file, int[] lineCount, boolean extendDm, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		this.lineCount = lineCount;
		this.extendDm = extendDm;
		// A failure while building the controls is only printed and construction continues, so the
		// dialog can appear with parts missing.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the loaded values overwrite the defaults set there. With a null
		// file the default settings file is used, and this call also creates both code-selection
		// dialogs and applies updateEnabled.
		updateIni(true, file);
		// Packing after loading sizes the dialog for the loaded text values.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, the caller's setVisible(true) blocks until OK or Cancel
		// disposes it, after which the getters can be read.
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
				DialogHelp.processHelp("DMNodeCheck1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One listener is shared by the four radio buttons, so the select buttons follow the "by
		// code" choice on every click.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelCodesBase.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesBase.add(jRadioButtonBaseAll);
		jRadioButtonBaseAll.setSelected(true);
		buttonGroupCodesBase.add(jRadioButtonBaseSelect);
		jRadioButtonBaseAll.addActionListener(listenerEnabled);
		jRadioButtonBaseSelect.addActionListener(listenerEnabled);
		jPanelCodesBase.add(jRadioButtonBaseAll);
		// An empty filler cell keeps the two-column grid aligned, so the select button sits beside
		// the "by code" radio button.
		jPanelCodesBase.add(new JPanel());
		jPanelCodesBase.add(jRadioButtonBaseSelect);
		jPanelCodesBase.add(jButtonSelectBase);
		jButtonSelectBase.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectBase();
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "基準", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelCodesBase);
		jPanelCenter.add(jPanelSection0);
		jPanelCodesTarget.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesTarget.add(jRadioButtonTargetAll);
		jRadioButtonTargetAll.setSelected(true);
		buttonGroupCodesTarget.add(jRadioButtonTargetSelect);
		jRadioButtonTargetAll.addActionListener(listenerEnabled);
		jRadioButtonTargetSelect.addActionListener(listenerEnabled);
		jPanelCodesTarget.add(jRadioButtonTargetAll);
		jPanelCodesTarget.add(new JPanel());
		jPanelCodesTarget.add(jRadioButtonTargetSelect);
		jPanelCodesTarget.add(jButtonSelectTarget);
		jButtonSelectTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectTarget();
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelCodesTarget);
		jPanelCenter.add(jPanelSection1);
		// These are default choices; updateIni in the constructor may replace them with stored
		// values.
		jCheckBoxIgnoreUndef.setSelected(true);
		jCheckBoxIgnoreFigure99.setSelected(true);
		jCheckBoxIgnoreHiddenContour.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jCheckBoxIgnore2D);
		jPanelSection2.add(jCheckBoxIgnoreUndef);
		jPanelSection2.add(jCheckBoxIgnoreFigure99);
		jPanelSection2.add(jCheckBoxIgnoreHiddenContour);
		jPanelCenter.add(jPanelSection2);
		jCheckBoxNearNode.setSelected(true);
		jCheckBoxInSegment.setSelected(true);
		jCheckBoxSegmentIntersection.setSelected(true);
		jPanelSection3.setBorder(new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection3.add(jCheckBoxNearNode);
		jPanelSection3.add(jCheckBoxMoveNode);
		jPanelSection3.add(jCheckBoxInSegment);
		jPanelSection3.add(jCheckBoxInsertNode);
		jPanelSection3.add(jCheckBoxSegmentIntersection);
		jPanelSection3.add(jCheckBoxInsertCross);
		jPanelCenter.add(jPanelSection3);
		jPanelNearDistance.setLayout(new BorderLayout(0, 0));
		jPanelNearDistance.add(new JLabel("近傍距離 "), BorderLayout.WEST);
		jPanelNearDistance.add(jTextFieldNearDistance, BorderLayout.CENTER);
		jPanelNearDistance.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldNearDistance.setHorizontalAlignment(SwingConstants.RIGHT);
		// Default near distance, replaced by the stored value when one is loaded.
		jTextFieldNearDistance.setText("0.05");
		jPanelToleranceZ.setLayout(new BorderLayout(0, 0));
		jPanelToleranceZ.add(new JLabel("標高差の許容値 "), BorderLayout.WEST);
		jPanelToleranceZ.add(jTextFieldToleranceZ, BorderLayout.CENTER);
		jPanelToleranceZ.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldToleranceZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldToleranceZ.setText("0.1");
		jPanelSection4.setBorder(new TitledBorder(null, "許容値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection4.add(jPanelNearDistance);
		jPanelSection4.add(jPanelToleranceZ);
		jPanelCenter.add(jPanelSection4);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection5.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection5.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection5.add(jCheckBoxReport);
		jPanelSection5.add(jPanelOkListCsv);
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
		// A new DialogInit is made on every call. In read mode it loads either the default
		// settings or the chosen file, reporting through the land report, before any control is
		// touched.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is paired with its key, and the same list serves both reading and writing,
		// so a new control needs one added line here to be remembered.
		dialogInit.updateIni(jRadioButtonBaseAll, "jRadioButtonBaseAll", isRead);
		dialogInit.updateIni(jRadioButtonBaseSelect, "jRadioButtonBaseSelect", isRead);
		dialogInit.updateIni(jRadioButtonTargetAll, "jRadioButtonTargetAll", isRead);
		dialogInit.updateIni(jRadioButtonTargetSelect, "jRadioButtonTargetSelect", isRead);
		dialogInit.updateIni(jCheckBoxIgnore2D, "jCheckBoxIgnore2D", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreUndef, "jCheckBoxIgnoreUndef", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreFigure99, "jCheckBoxIgnoreFigure99", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreHiddenContour, "jCheckBoxIgnoreHiddenContour", isRead);
		dialogInit.updateIni(jCheckBoxNearNode, "jCheckBoxNearNode", isRead);
		dialogInit.updateIni(jCheckBoxMoveNode, "jCheckBoxMoveNode", isRead);
		dialogInit.updateIni(jCheckBoxInSegment, "jCheckBoxInSegment", isRead);
		dialogInit.updateIni(jCheckBoxInsertNode, "jCheckBoxInsertNode", isRead);
		dialogInit.updateIni(jCheckBoxSegmentIntersection, "jCheckBoxSegmentIntersection", isRead);
		dialogInit.updateIni(jCheckBoxInsertCross, "jCheckBoxInsertCross", isRead);
		dialogInit.updateIni(jTextFieldNearDistance, "jTextFieldNearDistance", isRead);
		dialogInit.updateIni(jTextFieldToleranceZ, "jTextFieldToleranceZ", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		if (isRead) {
			// The array is indexed by classification code, so codes 0 through 9999 fit. The stored
			// selection is loaded into it and used to build a new selection dialog, which replaces
			// any earlier dialog together with its picks.
			boolean[] selectedBase = new boolean[10000];
			dialogInit.updateIni(selectedBase, "DMBase", true);
			elemSelectDialogBase = new ElemSelectDialog(0, getTitle());
			elemSelectDialogBase.initialize(lineCount, null, selectedBase, extendDm);
			elemSelectDialogBase.pack();
			boolean[] selectedTarget = new boolean[10000];
			dialogInit.updateIni(selectedTarget, "DMTarget", true);
			elemSelectDialogTarget = new ElemSelectDialog(0, getTitle());
			elemSelectDialogTarget.initialize(lineCount, null, selectedTarget, extendDm);
			elemSelectDialogTarget.pack();
			// Enabled states are applied again here because the radio buttons may have changed
			// while loading.
			updateEnabled();
		} else {
			boolean[] selectedBase = new boolean[10000];
			// The code list is written only when at least one code is selected. When none is
			// selected, or no selection dialog exists yet, the key is skipped.
			if (getBaseCode(selectedBase) > 0) {
				dialogInit.updateIni(selectedBase, "DMBase", false);
			}
			boolean[] selectedTarget = new boolean[10000];
			if (getTargetCode(selectedTarget) > 0) {
				dialogInit.updateIni(selectedTarget, "DMTarget", false);
			}
			// With a null file (the OK button) the settings go to the default file; otherwise they
			// go to the file chosen with the save button.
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
		// The select buttons can be used only while their side is set to "by code". The code picks
		// are kept even while the buttons are disabled.
		jButtonSelectBase.setEnabled(jRadioButtonBaseSelect.isSelected());
		jButtonSelectTarget.setEnabled(jRadioButtonTargetSelect.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param lineCount 分類コードごとの面・線の数
	 * @param extendDm 拡張DMの場合true
	 */
	void initialize(int[] lineCount, boolean extendDm) {
		// The owner calls this before each reuse. It clears the OK flag and takes the current
		// counts but keeps every control value and both selection dialogs, so the next select
		// click rebuilds the list with the new counts and the old picks.
		isOK = false;
		this.lineCount = lineCount;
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
	 * すべての面・線 の場合true
	 * @return boolean
	 */
	boolean isBaseAll() {
		return jRadioButtonBaseAll.isSelected();
	}

	/**
	 * 基準 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getBaseCode(boolean[] selected) {
		// Before any selection dialog exists, nothing is written into selected and 0 is returned.
		// Otherwise the result of getSelectedCode is passed through, and updateIni treats a value
		// above 0 as "something selected".
		if (elemSelectDialogBase == null) {
			return 0;
		}
		return elemSelectDialogBase.getSelectedCode(selected);
	}

	/**
	 * すべての面・線 の場合true
	 * @return boolean
	 */
	boolean isTargetAll() {
		return jRadioButtonTargetAll.isSelected();
	}

	/**
	 * 対象 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getTargetCode(boolean[] selected) {
		// Same rule as getBaseCode, for the target side.
		if (elemSelectDialogTarget == null) {
			return 0;
		}
		return elemSelectDialogTarget.getSelectedCode(selected);
	}

	/**
	 * 2次元の要素は対象外 の場合true
	 * @return boolean
	 */
	boolean isIgnore2D() {
		return jCheckBoxIgnore2D.isSelected();
	}

	/**
	 * 標高未定の要素は対象外 の場合true
	 * @return boolean
	 */
	boolean isIgnoreUndef() {
		return jCheckBoxIgnoreUndef.isSelected();
	}

	/**
	 * 図形区分99は対象外 の場合true
	 * @return boolean
	 */
	boolean isIgnoreFigure99() {
		return jCheckBoxIgnoreFigure99.isSelected();
	}

	/**
	 * 等高線の陰線(間断区分=1)は対象外 の場合true
	 * @return boolean
	 */
	boolean isIgnoreHiddenContour() {
		return jCheckBoxIgnoreHiddenContour.isSelected();
	}

	/**
	 * 基準の点の近傍にある対象の点 の場合true
	 * @return boolean
	 */
	boolean isNearNode() {
		return jCheckBoxNearNode.isSelected();
	}

	/**
	 * ノードを移動する の場合true
	 * @return boolean
	 */
	boolean isMoveNode() {
		return jCheckBoxMoveNode.isSelected();
	}

	/**
	 * 対象の線分上にある基準の点 の場合true
	 * @return boolean
	 */
	boolean isInSegment() {
		return jCheckBoxInSegment.isSelected();
	}

	/**
	 * 線分に点を挿入する の場合true
	 * @return boolean
	 */
	boolean isInsertNode() {
		return jCheckBoxInsertNode.isSelected();
	}

	/**
	 * 基準と対象の線分の交点 の場合true
	 * @return boolean
	 */
	boolean isSegmentIntersection() {
		return jCheckBoxSegmentIntersection.isSelected();
	}

	/**
	 * 交点に点を挿入する の場合true
	 * @return boolean
	 */
	boolean isInsertCross() {
		return jCheckBoxInsertCross.isSelected();
	}

	/**
	 * 近傍距離
	 * @return double
	 */
	double getNearDistance() {
		// This text is validated by checkValid only when OK is pressed, and it is parsed again on
		// every call.
		return StringUtil.parseDouble(jTextFieldNearDistance.getText());
	}

	/**
	 * 標高差の許容値
	 * @return double
	 */
	double getToleranceZ() {
		return StringUtil.parseDouble(jTextFieldToleranceZ.getText());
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
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure, each with its own warning. An
		// empty or missing code selection fails only when "by code" is chosen; for example, "all"
		// on the base side passes with nothing picked.
		if (jRadioButtonBaseSelect.isSelected() && (elemSelectDialogBase == null || elemSelectDialogBase.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "基準の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jRadioButtonTargetSelect.isSelected() && (elemSelectDialogTarget == null || elemSelectDialogTarget.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "対象の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Each SwingUtil check gets the menu name and the field label and returns false on
		// failure. The near distance and the height tolerance go through different checks.
		if (!SwingUtil.checkPositiveDouble(menuName, "近傍距離", jTextFieldNearDistance)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高差の許容値", jTextFieldToleranceZ)) {
			return false;
		}
		// At least one of the three check kinds must be on. The move and insert options do not
		// count, so turning on only "move node" is refused.
		if (!jCheckBoxNearNode.isSelected() && !jCheckBoxInSegment.isSelected() && !jCheckBoxSegmentIntersection.isSelected()) {
			JOptionPane.showMessageDialog(this, "チェックする項目が選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 基準の分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectBase() {
		// The current picks are copied out first so that rebuilding the list with the latest
		// lineCount keeps them. On first use an empty array is passed.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogBase != null) {
			elemSelectDialogBase.getSelectedCode(selected);
		} else {
			elemSelectDialogBase = new ElemSelectDialog(0, getTitle());
		}
		elemSelectDialogBase.initialize(lineCount, null, selected, extendDm);
		elemSelectDialogBase.pack();
		// The dialog is centred on the main frame. Its picks stay in elemSelectDialogBase and are
		// read later by getBaseCode, checkValid and updateIni.
		elemSelectDialogBase.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogBase.setVisible(true);
	}

	/**
	 * 対象の分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectTarget() {
		// Same flow as processSelectBase, for the target side.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogTarget != null) {
			elemSelectDialogTarget.getSelectedCode(selected);
		} else {
			elemSelectDialogTarget = new ElemSelectDialog(0, getTitle());
		}
		elemSelectDialogTarget.initialize(lineCount, null, selected, extendDm);
		elemSelectDialogTarget.pack();
		elemSelectDialogTarget.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogTarget.setVisible(true);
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
		// For a parent at (100, 50) sized 800×600 and a 400×300 dialog, the point moves by (200,
		// 150) to (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The clamp keeps the dialog on screen. On a 1920×1080 screen the x limit is 1520, so an x
		// of 300 stays. A dialog wider than a parent at x 0 gets a negative x and is pushed back
		// to 0. A dialog larger than the screen ends up at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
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
		// Settings are saved to the default file only after validation passes, so rejected input
		// is never remembered, and the save happens before isOK is set and the dialog closes.
		updateIni(false, null);
		isOK = true;
		// dispose closes the dialog and ends the caller's modal wait. The controls keep their
		// values, so the getters still answer.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel leaves the stored settings untouched.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, and nothing is written. Saving here skips
		// validation, so incomplete settings can be stored.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces every control value and rebuilds both code-selection dialogs from the
		// file.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
