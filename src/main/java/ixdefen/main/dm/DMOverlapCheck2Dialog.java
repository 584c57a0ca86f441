/*
 * Modal dialog that collects the settings for the combination line overlap check. It defines two
 * groups, target and reference, and each group is either all polygons and lines or a set of
 * classification codes, with its own checkboxes to drop hidden lines and figure kinds 00, 11, 12
 * and 99. Shared comparison options and output options sit alongside. The constructor builds the
 * widgets, then reads saved settings through updateIni(true, …), which also rebuilds both
 * ElemSelectDialog code pickers from the per-code counts. A caller refreshes the counts with
 * initialize, shows the dialog, then reads isOK and the getters; OK validates, saves and disposes,
 * and Cancel only clears the flag.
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
 * 線の重複チェック(組み合わせ) の ダイアログ
 */
class DMOverlapCheck2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the settings name given to DialogInit, and as the title of
	 * warnings and file choosers.
	 */
	private String menuName;
	/**
	 * Passed together with menuName to every DialogInit created in updateIni.
	 */
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Element count per classification code, indexed by code. It is handed with count3D to both
	 * code pickers so they can list the codes, and initialize replaces it.
	 */
	private int[] count2D;
	private int[] count3D;
	/**
	 * Passed through unchanged to both pickers' initialize calls.
	 */
	private boolean isExtendDm;
	private JFrame jFrame;

	/**
	 * Set to true only after OK passes checkValid and the settings are saved. initialize and
	 * Cancel clear it, so a true value from an earlier showing is never read as this showing's
	 * answer.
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
	 * Code picker for the target group. It stays null until updateIni reads settings or the select
	 * button is first pressed; until then getTargetCode returns 0.
	 */
	private ElemSelectDialog elemSelectDialogTarget;
	private final JButton jButtonSelectTarget = new JButton("選択...");
	private final JPanel jPanelCodesTarget = new JPanel();
	private final ButtonGroup buttonGroupCodesTarget = new ButtonGroup();
	private final JRadioButton jRadioButtonTargetAll = new JRadioButton("すべての面・線");
	private final JRadioButton jRadioButtonTargetSelect = new JRadioButton("分類コードで指定");
	private final JCheckBox jCheckBoxHiddenTarget = new JCheckBox("陰線(間断区分≠0)は対象外");
	private final JCheckBox jCheckBox00Target = new JCheckBox("図形区分 00(非区分)は対象外");
	private final JCheckBox jCheckBox11Target = new JCheckBox("図形区分 11(射影部の上端)は対象外");
	private final JCheckBox jCheckBox12Target = new JCheckBox("図形区分 12(射影部の下端)は対象外");
	private final JCheckBox jCheckBox99Target = new JCheckBox("図形区分 99(表現補助データ)は対象外");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "参照", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Code picker for the reference group, with the same null rule as the target picker;
	 * getReferCode returns 0 while it is null.
	 */
	private ElemSelectDialog elemSelectDialogRefer;
	private final JButton jButtonSelectRefer = new JButton("選択...");
	private final JPanel jPanelCodesRefer = new JPanel();
	private final ButtonGroup buttonGroupCodesRefer = new ButtonGroup();
	private final JRadioButton jRadioButtonReferAll = new JRadioButton("すべての面・線");
	private final JRadioButton jRadioButtonReferSelect = new JRadioButton("分類コードで指定");
	private final JCheckBox jCheckBoxHiddenRefer = new JCheckBox("陰線(間断区分≠0)は対象外");
	private final JCheckBox jCheckBox00Refer = new JCheckBox("図形区分 00(非区分)は対象外");
	private final JCheckBox jCheckBox11Refer = new JCheckBox("図形区分 11(射影部の上端)は対象外");
	private final JCheckBox jCheckBox12Refer = new JCheckBox("図形区分 12(射影部の下端)は対象外");
	private final JCheckBox jCheckBox99Refer = new JCheckBox("図形区分 99(表現補助データ)は対象外");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "その他", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxCheckXYZ = new JCheckBox("XYZで比較する(チェックなしはXY)");
	private final JCheckBox jCheckBoxSkip1112 = new JCheckBox("図形区分11と12の重複は対象外");
	private final JCheckBox jCheckBoxSkip1212 = new JCheckBox("図形区分12と12の重複は対象外");
	private final JCheckBox jCheckBoxSkip1200 = new JCheckBox("図形区分12と00の重複は対象外");
	private final JCheckBox jCheckBoxSkipVertical = new JCheckBox("鉛直な線分は対象外");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出力する");
	/**
	 * Path of the OK list CSV; an empty text means no list.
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
	DMOverlapCheck2Dialog(String menuName, int[] count2D, int[] count3D, boolean isExtendDm, File file, JFrame jFrame, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		// An exception from jbInit is only printed, so construction carries on and settings are
		// still read into whatever widgets were set up.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit because every widget is written here. It is also where both code
		// pickers are first created, so the code getters see saved selections from this point on.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, a caller's setVisible(true) blocks until OK or Cancel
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
				DialogHelp.processHelp("DMOverlapCheck2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One shared listener re-runs updateEnabled on every option change. updateEnabled reads
		// only the two "by code" radio buttons, so a checkbox click recomputes the same state.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonTargetAll.addActionListener(listenerEnabled);
		jRadioButtonTargetSelect.addActionListener(listenerEnabled);
		jCheckBoxHiddenTarget.addActionListener(listenerEnabled);
		jCheckBox00Target.addActionListener(listenerEnabled);
		jCheckBox11Target.addActionListener(listenerEnabled);
		jCheckBox12Target.addActionListener(listenerEnabled);
		jCheckBox99Target.addActionListener(listenerEnabled);
		jRadioButtonReferAll.addActionListener(listenerEnabled);
		jRadioButtonReferSelect.addActionListener(listenerEnabled);
		jCheckBoxHiddenRefer.addActionListener(listenerEnabled);
		jCheckBox00Refer.addActionListener(listenerEnabled);
		jCheckBox11Refer.addActionListener(listenerEnabled);
		jCheckBox12Refer.addActionListener(listenerEnabled);
		jCheckBox99Refer.addActionListener(listenerEnabled);
		jCheckBoxCheckXYZ.addActionListener(listenerEnabled);
		jCheckBoxSkip1112.addActionListener(listenerEnabled);
		jCheckBoxSkip1212.addActionListener(listenerEnabled);
		jCheckBoxSkip1200.addActionListener(listenerEnabled);
		jCheckBoxSkipVertical.addActionListener(listenerEnabled);
		jCheckBoxReport.addActionListener(listenerEnabled);
		// Two columns. Row one holds the "all" radio and an empty filler panel, and row two holds
		// the "by code" radio and its select button, so the button sits beside the option it
		// serves.
		jPanelCodesTarget.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesTarget.add(jRadioButtonTargetAll);
		// "All" is the default. Both radios share one ButtonGroup, so selecting one clears the
		// other.
		jRadioButtonTargetAll.setSelected(true);
		buttonGroupCodesTarget.add(jRadioButtonTargetSelect);
		jPanelCodesTarget.add(jRadioButtonTargetAll);
		jPanelCodesTarget.add(new JPanel());
		jPanelCodesTarget.add(jRadioButtonTargetSelect);
		jPanelCodesTarget.add(jButtonSelectTarget);
		jButtonSelectTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectTarget();
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		// Six fixed rows: the code choice panel plus five exclusion checkboxes. With the row count
		// fixed, a seventh component would make GridLayout add a second column.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelCodesTarget);
		jPanelSection0.add(jCheckBoxHiddenTarget);
		jPanelSection0.add(jCheckBox00Target);
		jPanelSection0.add(jCheckBox11Target);
		jPanelSection0.add(jCheckBox12Target);
		jPanelSection0.add(jCheckBox99Target);
		jPanelCodesRefer.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesRefer.add(jRadioButtonReferAll);
		jRadioButtonReferAll.setSelected(true);
		buttonGroupCodesRefer.add(jRadioButtonReferSelect);
		jPanelCodesRefer.add(jRadioButtonReferAll);
		jPanelCodesRefer.add(new JPanel());
		jPanelCodesRefer.add(jRadioButtonReferSelect);
		jPanelCodesRefer.add(jButtonSelectRefer);
		jButtonSelectRefer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectRefer();
			}
		});
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelCodesRefer);
		jPanelSection1.add(jCheckBoxHiddenRefer);
		jPanelSection1.add(jCheckBox00Refer);
		jPanelSection1.add(jCheckBox11Refer);
		jPanelSection1.add(jCheckBox12Refer);
		jPanelSection1.add(jCheckBox99Refer);
		// These defaults hold only until settings are read: the 11/12 overlap and vertical
		// segments start excluded, and updateIni(true, …) may overwrite both.
		jCheckBoxSkip1112.setSelected(true);
		jCheckBoxSkipVertical.setSelected(true);
		jPanelSection2.setBorder(titledBorder2);
		// Five fixed rows, one per comparison option, under the same GridLayout rule as the
		// sections above.
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jCheckBoxCheckXYZ);
		jPanelSection2.add(jCheckBoxSkip1112);
		jPanelSection2.add(jCheckBoxSkip1212);
		jPanelSection2.add(jCheckBoxSkip1200);
		jPanelSection2.add(jCheckBoxSkipVertical);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jCheckBoxReport);
		jPanelSection3.add(jPanelOkListCsv);
		// The center is split into two equal columns: target and comparison options on the left,
		// reference and output on the right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping each section's height at its preferred height stops BoxLayout from stretching
		// it. The vertical glue added after the sections takes the spare height instead, so the
		// sections stay packed at the top.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection1);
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
		// A new DialogInit is created on every call. When reading, the file is loaded first and
		// each updateIni call copies a stored value into its widget. When writing, each call
		// copies the widget into DialogInit and the file is saved at the end.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file means the default settings file. Otherwise the chosen absolute path is
			// used, with appMediator's land report passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The string keys are the identifiers stored in the settings file. Changing a key means
		// values saved under the old key are no longer restored into that widget.
		dialogInit.updateIni(jRadioButtonTargetAll, "jRadioButtonTargetAll", isRead);
		dialogInit.updateIni(jRadioButtonTargetSelect, "jRadioButtonTargetSelect", isRead);
		dialogInit.updateIni(jCheckBoxHiddenTarget, "jCheckBoxHiddenTarget", isRead);
		dialogInit.updateIni(jCheckBox00Target, "jCheckBox00Target", isRead);
		dialogInit.updateIni(jCheckBox11Target, "jCheckBox11Target", isRead);
		dialogInit.updateIni(jCheckBox12Target, "jCheckBox12Target", isRead);
		dialogInit.updateIni(jCheckBox99Target, "jCheckBox99Target", isRead);
		dialogInit.updateIni(jRadioButtonReferAll, "jRadioButtonReferAll", isRead);
		dialogInit.updateIni(jRadioButtonReferSelect, "jRadioButtonReferSelect", isRead);
		dialogInit.updateIni(jCheckBoxHiddenRefer, "jCheckBoxHiddenRefer", isRead);
		dialogInit.updateIni(jCheckBox00Refer, "jCheckBox00Refer", isRead);
		dialogInit.updateIni(jCheckBox11Refer, "jCheckBox11Refer", isRead);
		dialogInit.updateIni(jCheckBox12Refer, "jCheckBox12Refer", isRead);
		dialogInit.updateIni(jCheckBox99Refer, "jCheckBox99Refer", isRead);
		dialogInit.updateIni(jCheckBoxCheckXYZ, "jCheckBoxCheckXYZ", isRead);
		dialogInit.updateIni(jCheckBoxSkip1112, "jCheckBoxSkip1112", isRead);
		dialogInit.updateIni(jCheckBoxSkip1212, "jCheckBoxSkip1212", isRead);
		dialogInit.updateIni(jCheckBoxSkip1200, "jCheckBoxSkip1200", isRead);
		dialogInit.updateIni(jCheckBoxSkipVertical, "jCheckBoxSkipVertical", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		if (isRead) {
			// Code selections are stored as flag arrays indexed by classification code, 0 to 9999,
			// under DMTarget and DMRefer. Both pickers are recreated on every read, so loading a
			// file replaces the previous selection instead of merging with it.
			boolean[] selectedTarget = new boolean[10000];
			dialogInit.updateIni(selectedTarget, "DMTarget", true);
			elemSelectDialogTarget = new ElemSelectDialog(3, getTitle());
			elemSelectDialogTarget.initialize(count2D, count3D, selectedTarget, isExtendDm);
			elemSelectDialogTarget.pack();
			boolean[] selectedRefer = new boolean[10000];
			dialogInit.updateIni(selectedRefer, "DMRefer", true);
			elemSelectDialogRefer = new ElemSelectDialog(3, getTitle());
			elemSelectDialogRefer.initialize(count2D, count3D, selectedRefer, isExtendDm);
			elemSelectDialogRefer.pack();
			// Restored radio states may differ from the defaults, so the select buttons' enabled
			// state is recomputed.
			updateEnabled();
		} else {
			boolean[] selectedTarget = new boolean[10000];
			// DMTarget is written only when getTargetCode reports more than 0. An empty selection,
			// or a picker that does not exist yet, writes no DMTarget entry in this call.
			if (getTargetCode(selectedTarget) > 0) {
				dialogInit.updateIni(selectedTarget, "DMTarget", false);
			}
			boolean[] selectedRefer = new boolean[10000];
			// The same rule as for the target: DMRefer is written only when the reference picker
			// reports a selection above 0.
			if (getReferCode(selectedRefer) > 0) {
				dialogInit.updateIni(selectedRefer, "DMRefer", false);
			}
			// A null file saves to the default settings file, which OK always uses. "Save
			// settings" passes a file the user chose.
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
		// Each select button is usable only while "by code" is chosen for its own group.
		jButtonSelectTarget.setEnabled(jRadioButtonTargetSelect.isSelected());
		jButtonSelectRefer.setEnabled(jRadioButtonReferSelect.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 */
	void initialize(int[] count2D, int[] count3D, boolean isExtendDm) {
		// Called before each showing. It clears isOK and swaps in fresh counts; the existing
		// pickers keep their old lists until a select button rebuilds them with these counts.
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
		// With no picker the array is left untouched and 0 is returned. Otherwise the picker fills
		// the array, and its return value is what updateIni tests against 0.
		if (elemSelectDialogTarget == null) {
			return 0;
		}
		return elemSelectDialogTarget.getSelectedCode(selected);
	}

	/**
	 * 陰線(間断区分≠0)は対象外 の場合true
	 * @return boolean
	 */
	boolean isHiddenTarget() {
		return jCheckBoxHiddenTarget.isSelected();
	}

	/**
	 * 図形区分 00 は対象外 の場合true
	 * @return boolean
	 */
	boolean is00Target() {
		return jCheckBox00Target.isSelected();
	}

	/**
	 * 図形区分 11 は対象外 の場合true
	 * @return boolean
	 */
	boolean is11Target() {
		return jCheckBox11Target.isSelected();
	}

	/**
	 * 図形区分 12 は対象外 の場合true
	 * @return boolean
	 */
	boolean is12Target() {
		return jCheckBox12Target.isSelected();
	}

	/**
	 * 図形区分 99 は対象外 の場合true
	 * @return boolean
	 */
	boolean is99Target() {
		return jCheckBox99Target.isSelected();
	}

	/**
	 * すべての面・線 の場合true
	 * @return boolean
	 */
	boolean isReferAll() {
		return jRadioButtonReferAll.isSelected();
	}

	/**
	 * 参照 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getReferCode(boolean[] selected) {
		// Same contract as getTargetCode, but for the reference picker and the DMRefer selection.
		if (elemSelectDialogRefer == null) {
			return 0;
		}
		return elemSelectDialogRefer.getSelectedCode(selected);
	}

	/**
	 * 陰線(間断区分≠0)は対象外 の場合true
	 * @return boolean
	 */
	boolean isHiddenRefer() {
		return jCheckBoxHiddenRefer.isSelected();
	}

	/**
	 * 図形区分 00 は対象外 の場合true
	 * @return boolean
	 */
	boolean is00Refer() {
		return jCheckBox00Refer.isSelected();
	}

	/**
	 * 図形区分 11 は対象外 の場合true
	 * @return boolean
	 */
	boolean is11Refer() {
		return jCheckBox11Refer.isSelected();
	}

	/**
	 * 図形区分 12 は対象外 の場合true
	 * @return boolean
	 */
	boolean is12Refer() {
		return jCheckBox12Refer.isSelected();
	}

	/**
	 * 図形区分 99 は対象外 の場合true
	 * @return boolean
	 */
	boolean is99Refer() {
		return jCheckBox99Refer.isSelected();
	}

	/**
	 * XYZで比較する(チェックなしはXY) の場合true
	 * @return boolean
	 */
	boolean isCheckXYZ() {
		return jCheckBoxCheckXYZ.isSelected();
	}

	/**
	 * 図形区分11と12の重複は対象外 の場合true
	 * @return boolean
	 */
	boolean isSkip1112() {
		return jCheckBoxSkip1112.isSelected();
	}

	/**
	 * 図形区分12と12の重複は対象外 の場合true
	 * @return boolean
	 */
	boolean isSkip1212() {
		return jCheckBoxSkip1212.isSelected();
	}

	/**
	 * 図形区分12と00の重複は対象外 の場合true
	 * @return boolean
	 */
	boolean isSkip1200() {
		return jCheckBoxSkip1200.isSelected();
	}

	/**
	 * 鉛直な線分は対象外 の場合true
	 * @return boolean
	 */
	boolean isSkipVertical() {
		return jCheckBoxSkipVertical.isSelected();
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
		// Choosing "by code" with no picker, or with zero selected codes, is rejected with a
		// warning, so the check never starts with an empty code set. Choosing "all" skips this
		// test.
		if (jRadioButtonTargetSelect.isSelected() && (elemSelectDialogTarget == null || elemSelectDialogTarget.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "対象の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The reference group gets the same test and is checked only after the target group
		// passes, so at most one warning appears per OK press.
		if (jRadioButtonReferSelect.isSelected() && (elemSelectDialogRefer == null || elemSelectDialogRefer.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "参照の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectTarget() {
		// The current selection is copied out first, then the same picker is reinitialized with
		// the latest counts and that selection, so the choices survive a count refresh. A newly
		// created picker starts from an all-false array, meaning nothing is selected.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogTarget != null) {
			elemSelectDialogTarget.getSelectedCode(selected);
		} else {
			elemSelectDialogTarget = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogTarget.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogTarget.pack();

		// The picker is centered over the application's land frame rather than over this dialog.
		elemSelectDialogTarget.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogTarget.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectRefer() {
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogRefer != null) {
			elemSelectDialogRefer.getSelectedCode(selected);
		} else {
			elemSelectDialogRefer = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogRefer.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogRefer.pack();

		elemSelectDialogRefer.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogRefer.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (100,50) sized 800x600 and dialog sized 400x300 give a shift of
		// ((800-400)/2, (600-300)/2) = (200,150), so the dialog goes to (300,200). Each coordinate
		// is then clamped to the range 0 to screen size minus dialog size. Because max(0, …) is
		// applied last, a dialog wider than the screen ends at x = 0.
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
		// On invalid input the dialog stays open and isOK is left unchanged.
		if (!checkValid()) {
			return;
		}
		// Settings are saved to the default file before the flag is set. The next construction or
		// default read therefore restores this run's choices.
		updateIni(false, null);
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
		// When no file is returned, nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading overwrites every widget state and recreates both pickers, so any unsaved choices
		// in the open dialog are lost.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
