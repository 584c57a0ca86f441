/*
 * Builds and runs a modal Swing dialog that collects the options for a node check over lines and
 * polygons. The options are which classification codes to target, which elements to exclude, which
 * checks to run and which edits to allow, the near distance and elevation tolerance, and the
 * report and OK-list output. The constructor builds the widgets in jbInit. It then loads saved
 * settings through updateIni(true, ...), which also rebuilds the classification-code picker from
 * the summed per-code line and polygon counts. initialize resets isOK and swaps in new counts
 * before the dialog is shown again, and the caller then reads isOK and the getters. OK validates,
 * saves the settings to the default settings file and disposes; Cancel only disposes.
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
 * ノードチェック の ダイアログ
 */
class DMNodeCheck0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Per-classification-code counts indexed by code; sumCount adds polygonCount to it element by
	 * element, so polygonCount must be at least as long as this array.
	 */
	private int[] polylineCount;
	private int[] polygonCount;
	private boolean extendDm;
	private JFrame jFrame;

	/**
	 * Set to true only by the OK button after validation passes; Cancel and initialize clear it.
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
	 * Classification-code picker; it stays null until updateIni reads settings or the select
	 * button is pressed, and getSelectedCode and checkValid treat null as no codes selected.
	 */
	private ElemSelectDialog elemSelectDialogTarget;
	private final JButton jButtonSelectTarget = new JButton("選択...");
	private final JPanel jPanelCodesTarget = new JPanel();
	private final ButtonGroup buttonGroupCodesTarget = new ButtonGroup();
	private final JRadioButton jRadioButtonTargetAll = new JRadioButton("すべての面・線");
	private final JRadioButton jRadioButtonTargetSelect = new JRadioButton("分類コードで指定");
	private final JCheckBox jCheckBoxIgnore2D = new JCheckBox("2次元の要素は対象外");
	private final JCheckBox jCheckBoxIgnoreUndef = new JCheckBox("標高未定の要素は対象外");
	private final JCheckBox jCheckBoxIgnoreFigure99 = new JCheckBox("図形区分99は対象外");
	private final JCheckBox jCheckBoxIgnoreHiddenContour = new JCheckBox("等高線の陰線(間断区分=1)は対象外");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxNearNode = new JCheckBox("近傍のノード");
	private final JCheckBox jCheckBoxMoveNode = new JCheckBox("ノードを移動する");
	private final JCheckBox jCheckBoxInSegment = new JCheckBox("線分上のノード");
	private final JCheckBox jCheckBoxInsertNode = new JCheckBox("線分に点を挿入する");
	private final JCheckBox jCheckBoxSegmentIntersection = new JCheckBox("線分の交点");
	private final JCheckBox jCheckBoxInsertCross = new JCheckBox("交点に点を挿入する");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "許容値", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldNearDistance = new JTextField();
	private final JPanel jPanelNearDistance = new JPanel();
	private final JLabel jLabelNearDistance = new JLabel("近傍距離 ");
	private final JTextField jTextFieldToleranceZ = new JTextField();
	private final JPanel jPanelToleranceZ = new JPanel();
	private final JLabel jLabelToleranceZ = new JLabel("標高差の許容値 ");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出力する");
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param polylineCount 分類コードごとの線の数
	 * @param polygonCount 分類コードごとの面の数
	 * @param extendDm 拡張DMの場合true
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param jFrame 親フレーム
	 * @param appMediator AppMediator
	 */
	DMNodeCheck0Dialog(String menuName, int[] polylineCount, int[] polygonCount, boolean extendDm, File file, JFrame jFrame, AppMediator appMediator) {
		// The fields are assigned before updateIni runs because updateIni uses menuName,
		// appMediator, extendDm and both count arrays to build the code picker.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.polylineCount = polylineCount;
		this.polygonCount = polygonCount;
		this.extendDm = extendDm;
		this.jFrame = jFrame;
		// A failure while building the components is only printed, so the constructor still reads
		// the settings and packs whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading the settings after jbInit lets saved values overwrite the widget defaults set
		// there; a null file reads the default settings file.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// The dialog is modal, so setVisible(true) blocks the caller until the dialog is closed,
		// and isOK can be read right after.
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
				DialogHelp.processHelp("DMNodeCheck0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One shared listener recomputes the enabled states after any radio or check box change;
		// updateEnabled reads only the by-code radio and three of the check boxes.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonTargetAll.addActionListener(listenerEnabled);
		jRadioButtonTargetSelect.addActionListener(listenerEnabled);
		jCheckBoxIgnore2D.addActionListener(listenerEnabled);
		jCheckBoxIgnoreUndef.addActionListener(listenerEnabled);
		jCheckBoxIgnoreFigure99.addActionListener(listenerEnabled);
		jCheckBoxIgnoreHiddenContour.addActionListener(listenerEnabled);
		jCheckBoxNearNode.addActionListener(listenerEnabled);
		jCheckBoxMoveNode.addActionListener(listenerEnabled);
		jCheckBoxInSegment.addActionListener(listenerEnabled);
		jCheckBoxInsertNode.addActionListener(listenerEnabled);
		jCheckBoxSegmentIntersection.addActionListener(listenerEnabled);
		jCheckBoxInsertCross.addActionListener(listenerEnabled);
		jCheckBoxReport.addActionListener(listenerEnabled);
		// In this two-column grid the all-targets radio sits beside an empty filler panel, so the
		// by-code radio and its select button line up in the second row.
		jPanelCodesTarget.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesTarget.add(jRadioButtonTargetAll);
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
		// These defaults apply before any saved settings are read: elements with undefined
		// elevation, figure class 99 and hidden contour lines are excluded, and 2D elements are
		// included.
		jCheckBoxIgnoreUndef.setSelected(true);
		jCheckBoxIgnoreFigure99.setSelected(true);
		jCheckBoxIgnoreHiddenContour.setSelected(true);
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelCodesTarget);
		jPanelSection0.add(jCheckBoxIgnore2D);
		jPanelSection0.add(jCheckBoxIgnoreUndef);
		jPanelSection0.add(jCheckBoxIgnoreFigure99);
		jPanelSection0.add(jCheckBoxIgnoreHiddenContour);
		// All three checks start on, and their matching edit options start off.
		jCheckBoxNearNode.setSelected(true);
		jCheckBoxInSegment.setSelected(true);
		jCheckBoxSegmentIntersection.setSelected(true);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jCheckBoxNearNode);
		jPanelSection1.add(jCheckBoxMoveNode);
		jPanelSection1.add(jCheckBoxInSegment);
		jPanelSection1.add(jCheckBoxInsertNode);
		jPanelSection1.add(jCheckBoxSegmentIntersection);
		jPanelSection1.add(jCheckBoxInsertCross);
		jPanelNearDistance.setLayout(new BorderLayout(0, 0));
		jPanelNearDistance.add(jLabelNearDistance, BorderLayout.WEST);
		jPanelNearDistance.add(jTextFieldNearDistance, BorderLayout.CENTER);
		jPanelNearDistance.add(new JLabel(" m"), BorderLayout.EAST);
		// Default tolerances are in metres and are read back through StringUtil.parseDouble by
		// getNearDistance and getToleranceZ.
		jTextFieldNearDistance.setText("0.05");
		jTextFieldNearDistance.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelToleranceZ.setLayout(new BorderLayout(0, 0));
		jPanelToleranceZ.add(jLabelToleranceZ, BorderLayout.WEST);
		jPanelToleranceZ.add(jTextFieldToleranceZ, BorderLayout.CENTER);
		jPanelToleranceZ.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldToleranceZ.setText("0.1");
		jTextFieldToleranceZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelNearDistance);
		jPanelSection2.add(jPanelToleranceZ);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		// The chosen CSV path is written into the text field, and getOkListCsv later returns it.
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jCheckBoxReport);
		jPanelSection3.add(jPanelOkListCsv);
		// Two equal columns: targets and output on the left, checks and tolerances on the right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Each section's maximum height is pinned to its preferred height, taken after the section
		// is filled, so BoxLayout does not stretch it and the trailing vertical glue takes the
		// spare height instead.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection3);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection2);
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
		// A new DialogInit is made on every call. Each widget below is paired with a key equal to
		// its field name, and isRead decides whether values flow from the settings into the
		// widgets or back out.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// The file is read before any widget is paired, so the pairings below receive the
			// loaded values; when a file is given, the land report is passed along with its path.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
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
			// Reading always replaces the picker with a new ElemSelectDialog, seeded from the
			// stored DMTarget codes (indexes 0 to 9999) and the current summed counts, so earlier
			// picks are discarded. updateEnabled then matches the enabled states to the loaded
			// check boxes.
			boolean[] selectedTarget = new boolean[10000];
			dialogInit.updateIni(selectedTarget, "DMTarget", true);
			elemSelectDialogTarget = new ElemSelectDialog(0, getTitle());
			elemSelectDialogTarget.initialize(sumCount(polylineCount, polygonCount), null, selectedTarget, extendDm);
			elemSelectDialogTarget.pack();
			updateEnabled();
		} else {
			// DMTarget is written only when getSelectedCode reports at least one code, and the
			// file is saved only after every key has been updated.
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
		// Each edit option is available only while its check is on: moving needs near-node,
		// inserting needs on-segment and crossing insertion needs intersection. The select button
		// needs the by-code radio. Disabling a box leaves its selection as it was.
		jButtonSelectTarget.setEnabled(jRadioButtonTargetSelect.isSelected());
		jCheckBoxMoveNode.setEnabled(jCheckBoxNearNode.isSelected());
		jCheckBoxInsertNode.setEnabled(jCheckBoxInSegment.isSelected());
		jCheckBoxInsertCross.setEnabled(jCheckBoxSegmentIntersection.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param polylineCount 分類コードごとの線の数
	 * @param polygonCount 分類コードごとの面の数
	 * @param extendDm 拡張DMの場合true
	 */
	void initialize(int[] polylineCount, int[] polygonCount, boolean extendDm) {
		// The new counts take effect the next time the picker is rebuilt, by the select button or
		// by a settings read, not in a picker that already exists.
		isOK = false;
		this.polylineCount = polylineCount;
		this.polygonCount = polygonCount;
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
	boolean isTargetAll() {
		return jRadioButtonTargetAll.isSelected();
	}

	/**
	 * 対象 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCode(boolean[] selected) {
		// With no picker yet, this returns 0 and leaves the array untouched; otherwise the picker
		// sets selected[code] to true for each chosen code and its count is returned.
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
	 * 近傍のノード の場合true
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
	 * 線分上のノード の場合true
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
	 * 線分の交点 の場合true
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
		// checkValid requires this text to be a positive number before OK can succeed, so after OK
		// the parse sees validated text.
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
		// The path is returned as typed; an empty string means no OK list.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order: by-code targeting needs at least one selected code, then the
		// near distance must be a positive number, then the elevation tolerance must be a number.
		// The first failure returns false, so OK leaves the dialog open.
		if (jRadioButtonTargetSelect.isSelected() && (elemSelectDialogTarget == null || elemSelectDialogTarget.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "近傍距離", jTextFieldNearDistance)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高差の許容値", jTextFieldToleranceZ)) {
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectTarget() {
		// The current picks are copied out before initialize rebuilds the list from the latest
		// counts, so selections survive a changed data set; the first press creates a picker with
		// nothing selected.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogTarget != null) {
			elemSelectDialogTarget.getSelectedCode(selected);
		} else {
			elemSelectDialogTarget = new ElemSelectDialog(0, getTitle());
		}
		elemSelectDialogTarget.initialize(sumCount(polylineCount, polygonCount), null, selected, extendDm);
		elemSelectDialogTarget.pack();

		elemSelectDialogTarget.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogTarget.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (100,50) of size 800x600 and a dialog of 400x300 give (300,200).
		// The position is then clamped to keep the dialog on screen: on a 1024x768 screen an x of
		// 700 becomes 624, and a negative x becomes 0.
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
		// Settings go to the default settings file only after validation passes, and isOK is set
		// before dispose, so the caller blocked in setVisible reads true.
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
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file skips saving.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Opening settings reloads every widget and rebuilds the code picker through updateIni.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 2つの要素数の和 (分類コードの選択一覧用)
	 */
	private static int[] sumCount(int[] count0, int[] count1) {
		// Example: {2,0,1} plus {1,3,0} gives {3,3,1}. The result length follows count0, so count1
		// must be at least that long.
		int[] sum = new int[count0.length];
		for (int i = 0; i < sum.length; i++) {
			sum[i] = count0[i] + count1[i];
		}
		return sum;
	}
}
