/*
 * Builds the modal settings dialog for the point-list check and exposes each choice through a
 * getter that reads the live state of its control. The constructor first lays out the controls
 * with their defaults. It then overwrites them from the default settings file or a given file, and
 * builds the class-code selector from the stored selection. initialize clears isOK and swaps in
 * new element counts, so one instance can be shown again. After OK or Cancel disposes the dialog,
 * isOK and the getters report the result. Only OK saves to the default settings file, and it does
 * so before closing.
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
 * 点列チェック の ダイアログ
 */
class DMNearCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Element counts per class code from the two count arrays passed in. They are kept so the
	 * class-code selector can be rebuilt with the latest counts whenever it is opened or settings
	 * are read again.
	 */
	private int[] count2D;
	private int[] count3D;
	/**
	 * Passed to the selector on every rebuild, together with the two count arrays.
	 */
	private boolean isExtendDm;

	/**
	 * Becomes true only in processButtonOk, after validation passes and settings are saved. Cancel
	 * sets it false and initialize resets it, so a reused instance never reports an earlier OK.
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
	 * Built by the settings read in the constructor, so it is normally present after construction.
	 * Every later settings read replaces it with a new instance, which drops any selection not yet
	 * saved. getSelectedCode and checkValid still guard against null.
	 */
	private ElemSelectDialog elemSelectDialogTarget;
	private final JButton jButtonSelectTarget = new JButton("選択...");
	private final JPanel jPanelCodesTarget = new JPanel();
	private final ButtonGroup buttonGroupCodesTarget = new ButtonGroup();
	private final JRadioButton jRadioButtonTargetAll = new JRadioButton("すべての面・線");
	private final JRadioButton jRadioButtonTargetSelect = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "長さ・面積", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxZeroArea = new JCheckBox("面積が0の面");
	private final JCheckBox jCheckBoxZeroLength = new JCheckBox("長さが0の線");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "同一点", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxAllSameCheck = new JCheckBox("すべての点が同じ座標");
	private final JCheckBox jCheckBoxAllSameRemove = new JCheckBox("要素を削除する");
	private final JCheckBox jCheckBoxSameVertex3Check = new JCheckBox("連続する同一XYZの点");
	private final JCheckBox jCheckBoxSameVertex3Remove = new JCheckBox("点を削除する");
	private final JCheckBox jCheckBoxSameVertex2Check = new JCheckBox("連続する同一XYの点");
	private final JCheckBox jCheckBoxSameVertex2Remove = new JCheckBox("点を削除する");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "近接・交差", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxNearVertexCheck = new JCheckBox("近接する点");
	private final JCheckBox jCheckBoxNearIgnore99 = new JCheckBox("図形区分99は対象外");
	private final JCheckBox jCheckBoxSelfIntersection = new JCheckBox("自己交差");
	private final JCheckBox jCheckBoxSelfIgnore99 = new JCheckBox("図形区分99は対象外");
	private final JCheckBox jCheckBoxSelfIgnoreTerm = new JCheckBox("端点での交差は対象外");
	private final JPanel jPanelSection4 = new JPanel();
	private final TitledBorder titledBorder4 = new TitledBorder(null, "標高値", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxIrregularZ = new JCheckBox("標高値が不規則");
	private final JCheckBox jCheckBoxZeroElevation = new JCheckBox("標高値が0");
	private final JPanel jPanelSection5 = new JPanel();
	private final TitledBorder titledBorder5 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxSort = new JCheckBox("結果をソートする");
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出力する");
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 * @param appMediator AppMediator
	 */
	DMNearCheckDialog(String menuName, File file, int[] count2D, int[] count3D, boolean isExtendDm, AppMediator appMediator) {
		// The inputs are stored before jbInit and updateIni because the settings read builds the
		// selector from count2D, count3D and isExtendDm. Reading first would hand the selector
		// null count arrays.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		// A layout failure is only printed, so construction continues and settings are still
		// loaded into whatever controls exist.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so stored values replace the defaults set there. pack comes last so
		// the window size fits the final state of the controls.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until OK or Cancel disposes the dialog, and
		// isOK can be read right after.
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
				DialogHelp.processHelp("DMNearCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One shared listener, so toggling any option re-derives which dependent controls are
		// enabled. It is attached even to boxes nothing depends on, such as Sort, Report and the
		// Remove boxes, where it is harmless.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonTargetAll.addActionListener(listenerEnabled);
		jRadioButtonTargetSelect.addActionListener(listenerEnabled);
		jCheckBoxZeroArea.addActionListener(listenerEnabled);
		jCheckBoxZeroLength.addActionListener(listenerEnabled);
		jCheckBoxAllSameCheck.addActionListener(listenerEnabled);
		jCheckBoxAllSameRemove.addActionListener(listenerEnabled);
		jCheckBoxSameVertex3Check.addActionListener(listenerEnabled);
		jCheckBoxSameVertex3Remove.addActionListener(listenerEnabled);
		jCheckBoxSameVertex2Check.addActionListener(listenerEnabled);
		jCheckBoxSameVertex2Remove.addActionListener(listenerEnabled);
		jCheckBoxNearVertexCheck.addActionListener(listenerEnabled);
		jCheckBoxNearIgnore99.addActionListener(listenerEnabled);
		jCheckBoxSelfIntersection.addActionListener(listenerEnabled);
		jCheckBoxSelfIgnore99.addActionListener(listenerEnabled);
		jCheckBoxSelfIgnoreTerm.addActionListener(listenerEnabled);
		jCheckBoxIrregularZ.addActionListener(listenerEnabled);
		jCheckBoxZeroElevation.addActionListener(listenerEnabled);
		jCheckBoxSort.addActionListener(listenerEnabled);
		jCheckBoxReport.addActionListener(listenerEnabled);
		// Zero rows lets GridLayout derive the row count from the components. Four components in
		// two columns give two rows, and the empty panel fills the first row so the select button
		// sits beside the by-code radio.
		jPanelCodesTarget.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesTarget.add(jRadioButtonTargetAll);
		// Defaults set in jbInit are only starting values; updateIni may overwrite them from the
		// settings file right after.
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
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelCodesTarget);
		jCheckBoxZeroArea.setSelected(true);
		jCheckBoxZeroLength.setSelected(true);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxZeroArea);
		jPanelSection1.add(jCheckBoxZeroLength);
		jCheckBoxAllSameCheck.setSelected(true);
		jCheckBoxSameVertex3Check.setSelected(true);
		jCheckBoxSameVertex2Check.setSelected(true);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection2.add(jCheckBoxAllSameCheck);
		jPanelSection2.add(jCheckBoxAllSameRemove);
		jPanelSection2.add(jCheckBoxSameVertex3Check);
		jPanelSection2.add(jCheckBoxSameVertex3Remove);
		jPanelSection2.add(jCheckBoxSameVertex2Check);
		jPanelSection2.add(jCheckBoxSameVertex2Remove);
		jCheckBoxNearVertexCheck.setSelected(true);
		jCheckBoxSelfIntersection.setSelected(true);
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection3.add(jCheckBoxNearVertexCheck);
		jPanelSection3.add(jCheckBoxNearIgnore99);
		jPanelSection3.add(jCheckBoxSelfIntersection);
		jPanelSection3.add(jCheckBoxSelfIgnore99);
		jPanelSection3.add(jCheckBoxSelfIgnoreTerm);
		jCheckBoxIrregularZ.setSelected(true);
		jCheckBoxZeroElevation.setSelected(true);
		jPanelSection4.setBorder(titledBorder4);
		jPanelSection4.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection4.add(jCheckBoxIrregularZ);
		jPanelSection4.add(jCheckBoxZeroElevation);
		jCheckBoxSort.setSelected(true);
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
		jPanelSection5.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection5.add(jCheckBoxSort);
		jPanelSection5.add(jCheckBoxReport);
		jPanelSection5.add(jPanelOkListCsv);
		// Two equal columns. The left holds the target, length/area and same-point sections; the
		// right holds proximity, elevation and output.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// BoxLayout stretches children up to their maximum size. Capping each section at its
		// preferred height keeps the sections compact, and the vertical glue takes the spare space
		// when one column is taller than the other.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection3);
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
		// A new DialogInit is made on every call. The constructor's read with a null file and OK's
		// save with a null file both target the default settings file.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is bound to a key equal to its field name, with the same isRead flag. A
		// file written here is therefore read back by the same sequence of keys, and renaming a
		// key means a file saved under the old key no longer matches.
		dialogInit.updateIni(jRadioButtonTargetAll, "jRadioButtonTargetAll", isRead);
		dialogInit.updateIni(jRadioButtonTargetSelect, "jRadioButtonTargetSelect", isRead);
		dialogInit.updateIni(jCheckBoxZeroArea, "jCheckBoxZeroArea", isRead);
		dialogInit.updateIni(jCheckBoxZeroLength, "jCheckBoxZeroLength", isRead);
		dialogInit.updateIni(jCheckBoxAllSameCheck, "jCheckBoxAllSameCheck", isRead);
		dialogInit.updateIni(jCheckBoxAllSameRemove, "jCheckBoxAllSameRemove", isRead);
		dialogInit.updateIni(jCheckBoxSameVertex3Check, "jCheckBoxSameVertex3Check", isRead);
		dialogInit.updateIni(jCheckBoxSameVertex3Remove, "jCheckBoxSameVertex3Remove", isRead);
		dialogInit.updateIni(jCheckBoxSameVertex2Check, "jCheckBoxSameVertex2Check", isRead);
		dialogInit.updateIni(jCheckBoxSameVertex2Remove, "jCheckBoxSameVertex2Remove", isRead);
		dialogInit.updateIni(jCheckBoxNearVertexCheck, "jCheckBoxNearVertexCheck", isRead);
		dialogInit.updateIni(jCheckBoxNearIgnore99, "jCheckBoxNearIgnore99", isRead);
		dialogInit.updateIni(jCheckBoxSelfIntersection, "jCheckBoxSelfIntersection", isRead);
		dialogInit.updateIni(jCheckBoxSelfIgnore99, "jCheckBoxSelfIgnore99", isRead);
		dialogInit.updateIni(jCheckBoxSelfIgnoreTerm, "jCheckBoxSelfIgnoreTerm", isRead);
		dialogInit.updateIni(jCheckBoxIrregularZ, "jCheckBoxIrregularZ", isRead);
		dialogInit.updateIni(jCheckBoxZeroElevation, "jCheckBoxZeroElevation", isRead);
		dialogInit.updateIni(jCheckBoxSort, "jCheckBoxSort", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		if (isRead) {
			// The stored selection is read into a blank 10000-entry array. A new selector is then
			// built from it with the current counts, replacing the previous selector and whatever
			// was selected in it.
			boolean[] selectedTarget = new boolean[10000];
			dialogInit.updateIni(selectedTarget, "DMTarget", true);
			elemSelectDialogTarget = new ElemSelectDialog(3, getTitle());
			elemSelectDialogTarget.initialize(count2D, count3D, selectedTarget, isExtendDm);
			elemSelectDialogTarget.pack();
			// Called directly so the enabled states follow the loaded values, whether or not
			// loading fired the action listeners.
			updateEnabled();
		} else {
			// DMTarget is written only when at least one code is selected. With no selector, or an
			// empty selection, the key is not written at all.
			boolean[] selectedTarget = new boolean[10000];
			if (getSelectedCode(selectedTarget) > 0) {
				dialogInit.updateIni(selectedTarget, "DMTarget", false);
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
		// Each dependent control is enabled only while its parent option is on. Disabling does not
		// clear a selection, so a Remove box checked earlier still reports true from its getter
		// after its parent is unchecked.
		jButtonSelectTarget.setEnabled(jRadioButtonTargetSelect.isSelected());
		jCheckBoxAllSameRemove.setEnabled(jCheckBoxAllSameCheck.isSelected());
		jCheckBoxSameVertex3Remove.setEnabled(jCheckBoxSameVertex3Check.isSelected());
		jCheckBoxSameVertex2Remove.setEnabled(jCheckBoxSameVertex2Check.isSelected());
		jCheckBoxNearIgnore99.setEnabled(jCheckBoxNearVertexCheck.isSelected());
		jCheckBoxSelfIgnore99.setEnabled(jCheckBoxSelfIntersection.isSelected());
		jCheckBoxSelfIgnoreTerm.setEnabled(jCheckBoxSelfIntersection.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 */
	void initialize(int[] count2D, int[] count3D, boolean isExtendDm) {
		// Resets the result flag and stores the new counts for the next rebuild. The existing
		// selector is not rebuilt here; it picks up the new counts only when the select button is
		// pressed or settings are read.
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
	int getSelectedCode(boolean[] selected) {
		// Returns 0 and leaves the array untouched when no selector exists. Otherwise the selector
		// fills the array, and updateIni tests its return value against 0 before writing DMTarget.
		if (elemSelectDialogTarget == null) {
			return 0;
		}
		return elemSelectDialogTarget.getSelectedCode(selected);
	}

	/**
	 * 面積が0の面 の場合true
	 * @return boolean
	 */
	boolean isZeroArea() {
		return jCheckBoxZeroArea.isSelected();
	}

	/**
	 * 長さが0の線 の場合true
	 * @return boolean
	 */
	boolean isZeroLength() {
		return jCheckBoxZeroLength.isSelected();
	}

	/**
	 * すべての点が同じ座標 の場合true
	 * @return boolean
	 */
	boolean isAllSameCheck() {
		return jCheckBoxAllSameCheck.isSelected();
	}

	/**
	 * 要素を削除する の場合true
	 * @return boolean
	 */
	boolean isAllSameRemove() {
		return jCheckBoxAllSameRemove.isSelected();
	}

	/**
	 * 連続する同一XYZの点 の場合true
	 * @return boolean
	 */
	boolean isSameVertex3Check() {
		return jCheckBoxSameVertex3Check.isSelected();
	}

	/**
	 * 点を削除する の場合true
	 * @return boolean
	 */
	boolean isSameVertex3Remove() {
		return jCheckBoxSameVertex3Remove.isSelected();
	}

	/**
	 * 連続する同一XYの点 の場合true
	 * @return boolean
	 */
	boolean isSameVertex2Check() {
		return jCheckBoxSameVertex2Check.isSelected();
	}

	/**
	 * 点を削除する の場合true
	 * @return boolean
	 */
	boolean isSameVertex2Remove() {
		return jCheckBoxSameVertex2Remove.isSelected();
	}

	/**
	 * 近接する点 の場合true
	 * @return boolean
	 */
	boolean isNearVertexCheck() {
		return jCheckBoxNearVertexCheck.isSelected();
	}

	/**
	 * 図形区分99は対象外 の場合true
	 * @return boolean
	 */
	boolean isNearIgnore99() {
		return jCheckBoxNearIgnore99.isSelected();
	}

	/**
	 * 自己交差 の場合true
	 * @return boolean
	 */
	boolean isSelfIntersection() {
		return jCheckBoxSelfIntersection.isSelected();
	}

	/**
	 * 図形区分99は対象外 の場合true
	 * @return boolean
	 */
	boolean isSelfIgnore99() {
		return jCheckBoxSelfIgnore99.isSelected();
	}

	/**
	 * 端点での交差は対象外 の場合true
	 * @return boolean
	 */
	boolean isSelfIgnoreTerm() {
		return jCheckBoxSelfIgnoreTerm.isSelected();
	}

	/**
	 * 標高値が不規則 の場合true
	 * @return boolean
	 */
	boolean isIrregularZ() {
		return jCheckBoxIrregularZ.isSelected();
	}

	/**
	 * 標高値が0 の場合true
	 * @return boolean
	 */
	boolean isZeroElevation() {
		return jCheckBoxZeroElevation.isSelected();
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
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Choosing by class code with no selector, or with nothing selected, shows a warning and
		// returns false. processButtonOk then stops before saving or disposing, so the dialog
		// stays open for correction.
		if (jRadioButtonTargetSelect.isSelected() && (elemSelectDialogTarget == null || elemSelectDialogTarget.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectTarget() {
		// The current selection is copied out before reinitializing, so the rebuilt list uses the
		// counts last given to initialize but keeps the codes already chosen. A code whose count
		// has since dropped to zero is still passed in as selected.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogTarget != null) {
			elemSelectDialogTarget.getSelectedCode(selected);
		} else {
			elemSelectDialogTarget = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogTarget.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogTarget.pack();

		// Centred on the main frame, not on this dialog.
		elemSelectDialogTarget.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogTarget.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the current size, so it must run after pack; at 0x0 the top-left corner would land
		// on the parent's centre. Example: parent at (100, 50) sized 800x600, dialog 400x300,
		// screen 1920x1080. The offset (200, 150) gives (300, 200), which is within the limits
		// (1520, 780), so nothing changes. max(0, ...) is applied last, so a parent at x = -500
		// yields x = 0, and a dialog wider than the screen is pinned to the left edge.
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
		// Validation runs first so nothing is saved for rejected input. Saving happens before
		// dispose, and isOK is set only on this path.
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
		// Nothing is saved, but the controls keep their edited state within this instance because
		// dispose does not reset them.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, so nothing is written. Saving here neither
		// closes the dialog nor sets isOK.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Reading a file also rebuilds the selector from that file's DMTarget entry, discarding
		// the selection currently held.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
