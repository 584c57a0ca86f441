/*
 * Collects settings for a 3D elevation consistency check: which 3D elements take part (all, all
 * except road bridges 2203, or chosen classification codes), which element pairings are checked,
 * whether to report, two elevation tolerances and an OK-list CSV path. The constructor builds the
 * widgets and restores saved values through updateIni. Callers then call initialize, show the
 * modal dialog, test isOK, and read the getters or getOptions. getOptions copies the check flags,
 * the element mode and both tolerances into a VertCheckInfo. OK validates and saves to the
 * settings file; the save and open buttons use a user-chosen file instead.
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

import ixdefen.check.VertCheckInfo;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 3Dチェック の ダイアログ
 */
class DM3DCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Window title; also passed to DialogInit, the warning dialogs and the file choosers.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Element count per classification code; passed in the second count position of
	 * ElemSelectDialog.initialize whenever the list is rebuilt.
	 */
	private int[] codeCountArray;
	private boolean isExtendDm;
	private JFrame jFrame;
	/**
	 * Passed to DialogInit when reading or saving a user-chosen settings file.
	 */
	private Reportable reportable;
	/**
	 * Set only by initialize; it is false until then, so the bridge option starts out disabled.
	 */
	private boolean isBridge;

	/**
	 * True only after a validated OK; initialize and Cancel clear it.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "要素", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Null until updateIni reads settings or the select button is pressed; null counts as no codes
	 * selected.
	 */
	private ElemSelectDialog elemSelectDialogObject;
	private final JButton jButtonSelectObject = new JButton("選択...");
	private final JPanel jPanelCodesObject = new JPanel();
	private final ButtonGroup buttonGroupCodesObject = new ButtonGroup();
	private final JRadioButton jRadioButtonObjectAll = new JRadioButton("すべての３次元要素");
	private final JRadioButton jRadioButtonObjectBridge = new JRadioButton("道路橋(2203)以外の３次元要素");
	private final JRadioButton jRadioButtonObjectSelect = new JRadioButton("分類コードで指定");
	private final JCheckBox jCheckBoxIgnoreHiddenContour = new JCheckBox("等高線の陰線(間断区分=1)は対象外");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxPointPoint = new JCheckBox("点要素(E5)と点要素(E5)");
	private final JCheckBox jCheckBoxTermTerm = new JCheckBox("線要素(E2)の端点と端点");
	private final JCheckBox jCheckBoxPointSegment = new JCheckBox("点要素(E5)と面・線要素");
	private final JCheckBox jCheckBoxSegmentSegment = new JCheckBox("面・線要素の線分と線分");
	private final JCheckBox jCheckBoxHasNode = new JCheckBox("交差部にノードがある所だけ");
	private final JCheckBox jCheckBoxVertical = new JCheckBox("垂直な面がある");
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出力する");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "許容値", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldTolerancePoint = new JTextField();
	private final JPanel jPanelTolerancePoint = new JPanel();
	private final JLabel jLabelTolerancePoint = new JLabel("標高差の許容値 点と点・線分 ");
	private final JTextField jTextFieldToleranceSegment = new JTextField();
	private final JPanel jPanelToleranceSegment = new JPanel();
	private final JLabel jLabelToleranceSegment = new JLabel("標高差の許容値 線分と線分 ");
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param codeCountArray 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param jFrame 親フレーム
	 * @param reportable レポート出力先
	 */
	DM3DCheckDialog(String menuName, int[] codeCountArray, boolean isExtendDm, File file, JFrame jFrame, Reportable reportable) {
		// The title is set first, so the ElemSelectDialog created in updateIni receives it through
		// getTitle().
		setTitle(menuName);
		this.menuName = menuName;
		this.codeCountArray = codeCountArray;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		this.reportable = reportable;
		// A failure while building the layout is only printed, and construction continues.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Needs the widgets from jbInit and builds the element list for the first time; pack then
		// sizes the finished content.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) blocks until the dialog is disposed or closed.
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
				DialogHelp.processHelp("DM3DCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Shared listener that re-derives enabled states after any option click, because the
		// select button and the node checkbox depend on other widgets.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonObjectAll.addActionListener(listenerEnabled);
		jRadioButtonObjectBridge.addActionListener(listenerEnabled);
		jRadioButtonObjectSelect.addActionListener(listenerEnabled);
		jCheckBoxIgnoreHiddenContour.addActionListener(listenerEnabled);
		jCheckBoxPointPoint.addActionListener(listenerEnabled);
		jCheckBoxTermTerm.addActionListener(listenerEnabled);
		jCheckBoxPointSegment.addActionListener(listenerEnabled);
		jCheckBoxSegmentSegment.addActionListener(listenerEnabled);
		jCheckBoxHasNode.addActionListener(listenerEnabled);
		jCheckBoxVertical.addActionListener(listenerEnabled);
		jCheckBoxReport.addActionListener(listenerEnabled);
		jPanelCodesObject.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesObject.add(jRadioButtonObjectAll);
		jRadioButtonObjectAll.setSelected(true);
		buttonGroupCodesObject.add(jRadioButtonObjectBridge);
		buttonGroupCodesObject.add(jRadioButtonObjectSelect);
		jPanelCodesObject.add(jRadioButtonObjectAll);
		// Empty filler panels keep the right column blank on the first two rows, so the select
		// button sits beside 分類コードで指定.
		jPanelCodesObject.add(new JPanel());
		jPanelCodesObject.add(jRadioButtonObjectBridge);
		jPanelCodesObject.add(new JPanel());
		jPanelCodesObject.add(jRadioButtonObjectSelect);
		jPanelCodesObject.add(jButtonSelectObject);
		jButtonSelectObject.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectObject();
			}
		});
		// Initial choices, which updateIni may replace with saved ones right after construction.
		jCheckBoxIgnoreHiddenContour.setSelected(true);
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelCodesObject);
		jPanelSection0.add(jCheckBoxIgnoreHiddenContour);
		jCheckBoxPointPoint.setSelected(true);
		jCheckBoxTermTerm.setSelected(true);
		jCheckBoxPointSegment.setSelected(true);
		jCheckBoxSegmentSegment.setSelected(true);
		jCheckBoxVertical.setSelected(true);
		jPanelSection1.setBorder(titledBorder1);
		// Seven rows, one per checkbox, in the order they are added below.
		jPanelSection1.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection1.add(jCheckBoxPointPoint);
		jPanelSection1.add(jCheckBoxTermTerm);
		jPanelSection1.add(jCheckBoxPointSegment);
		jPanelSection1.add(jCheckBoxSegmentSegment);
		jPanelSection1.add(jCheckBoxHasNode);
		jPanelSection1.add(jCheckBoxVertical);
		jPanelSection1.add(jCheckBoxReport);
		jPanelTolerancePoint.setLayout(new BorderLayout(0, 0));
		jPanelTolerancePoint.add(jLabelTolerancePoint, BorderLayout.WEST);
		jPanelTolerancePoint.add(jTextFieldTolerancePoint, BorderLayout.CENTER);
		jPanelTolerancePoint.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldTolerancePoint.setText("0.1");
		jTextFieldTolerancePoint.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelToleranceSegment.setLayout(new BorderLayout(0, 0));
		jPanelToleranceSegment.add(jLabelToleranceSegment, BorderLayout.WEST);
		jPanelToleranceSegment.add(jTextFieldToleranceSegment, BorderLayout.CENTER);
		jPanelToleranceSegment.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldToleranceSegment.setText("0.1");
		jTextFieldToleranceSegment.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		// The chosen path is only written into the text field; getOkListCsv returns the field as
		// it stands, and an empty field means no list.
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection2.setBorder(titledBorder2);
		// Three rows: point tolerance, segment tolerance and the CSV row.
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelTolerancePoint);
		jPanelSection2.add(jPanelToleranceSegment);
		jPanelSection2.add(jPanelOkListCsv);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Each section's height is capped at its preferred height so BoxLayout does not stretch
		// it; the trailing glue takes the extra space.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is created on each call; a null file means the application's own
		// settings file.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), reportable);
			}
		}
		// The keys name the values in the settings file, so renaming one stops earlier saved
		// values from loading, and every widget must be listed here to be both read and written.
		dialogInit.updateIni(jRadioButtonObjectAll, "jRadioButtonObjectAll", isRead);
		dialogInit.updateIni(jRadioButtonObjectBridge, "jRadioButtonObjectBridge", isRead);
		dialogInit.updateIni(jRadioButtonObjectSelect, "jRadioButtonObjectSelect", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreHiddenContour, "jCheckBoxIgnoreHiddenContour", isRead);
		dialogInit.updateIni(jCheckBoxPointPoint, "jCheckBoxPointPoint", isRead);
		dialogInit.updateIni(jCheckBoxTermTerm, "jCheckBoxTermTerm", isRead);
		dialogInit.updateIni(jCheckBoxPointSegment, "jCheckBoxPointSegment", isRead);
		dialogInit.updateIni(jCheckBoxSegmentSegment, "jCheckBoxSegmentSegment", isRead);
		dialogInit.updateIni(jCheckBoxHasNode, "jCheckBoxHasNode", isRead);
		dialogInit.updateIni(jCheckBoxVertical, "jCheckBoxVertical", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		dialogInit.updateIni(jTextFieldTolerancePoint, "jTextFieldTolerancePoint", isRead);
		dialogInit.updateIni(jTextFieldToleranceSegment, "jTextFieldToleranceSegment", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		if (isRead) {
			// The index is the classification code; 10000 slots hold codes 0 to 9999.
			boolean[] selectedObject = new boolean[10000];
			dialogInit.updateIni(selectedObject, "DMObject", true);
			// Reading always builds a new list, so loading a file discards codes picked earlier in
			// this session.
			elemSelectDialogObject = new ElemSelectDialog(2, getTitle());
			elemSelectDialogObject.initialize(null, codeCountArray, selectedObject, isExtendDm);
			elemSelectDialogObject.pack();
			// Restored selections fire no ActionEvents, so the enabled states are recomputed here.
			updateEnabled();
		} else {
			boolean[] selectedObject = new boolean[10000];
			// The DMObject key is written only when at least one code is selected.
			if (getSelectedCode(selectedObject) > 0) {
				dialogInit.updateIni(selectedObject, "DMObject", false);
			}
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), reportable);
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
		// The select button works only in 分類コードで指定 mode, the bridge option only when initialize
		// reported bridges, and the node-only filter only while segment-to-segment checking is on.
		jButtonSelectObject.setEnabled(jRadioButtonObjectSelect.isSelected());
		jRadioButtonObjectBridge.setEnabled(isBridge);
		jCheckBoxHasNode.setEnabled(jCheckBoxSegmentSegment.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param isBridge 道路橋(2203)の３次元要素がある場合true
	 * @param codeCountArray 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 */
	void initialize(boolean isBridge, int[] codeCountArray, boolean isExtendDm) {
		isOK = false;
		this.isBridge = isBridge;
		this.codeCountArray = codeCountArray;
		this.isExtendDm = isExtendDm;
		// With no bridges the bridge button is disabled, so a restored or earlier bridge choice
		// would be stuck on it; the selection falls back to all 3D elements.
		if (!isBridge && jRadioButtonObjectBridge.isSelected()) {
			jRadioButtonObjectAll.setSelected(true);
		}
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
	 * 要素 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCode(boolean[] selected) {
		// Returns 0 and leaves the array untouched when no list has been built.
		if (elemSelectDialogObject == null) {
			return 0;
		}
		return elemSelectDialogObject.getSelectedCode(selected);
	}

	/**
	 * 等高線の陰線(間断区分=1)は対象外 の場合true
	 * @return boolean
	 */
	boolean isIgnoreHiddenContour() {
		return jCheckBoxIgnoreHiddenContour.isSelected();
	}

	/**
	 * 結果をレポートに出力する の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * 標高差の許容値 点と点・線分
	 * @return double
	 */
	double getTolerancePoint() {
		// Parsed from the field on each call, not cached.
		return StringUtil.parseDouble(jTextFieldTolerancePoint.getText());
	}

	/**
	 * 標高差の許容値 線分と線分
	 * @return double
	 */
	double getToleranceSegment() {
		return StringUtil.parseDouble(jTextFieldToleranceSegment.getText());
	}

	/**
	 * OKリストCSV (チェック済みとする項目のCSVファイル、空の場合なし)
	 * @return String
	 */
	String getOkListCsv() {
		// Returned exactly as typed; checkValid does not examine this field.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// A code-selection mode with no list, or with zero selected codes, is refused with a
		// warning and the dialog stays open.
		if (jRadioButtonObjectSelect.isSelected() && (elemSelectDialogObject == null || elemSelectDialogObject.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "要素の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Both tolerances go through SwingUtil.checkDouble; checking stops at the first failure,
		// and false keeps the dialog open.
		if (!SwingUtil.checkDouble(menuName, "標高差の許容値 点と点・線分", jTextFieldTolerancePoint)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高差の許容値 線分と線分", jTextFieldToleranceSegment)) {
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectObject() {
		// The current codes are copied out first, so they carry over when the list is rebuilt with
		// the counts from the latest initialize.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogObject != null) {
			elemSelectDialogObject.getSelectedCode(selected);
		} else {
			elemSelectDialogObject = new ElemSelectDialog(2, getTitle());
		}
		elemSelectDialogObject.initialize(null, codeCountArray, selected, isExtendDm);
		elemSelectDialogObject.pack();

		// Centered on the jFrame given to the constructor.
		elemSelectDialogObject.setLocationToCenter(jFrame);
		elemSelectDialogObject.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers over parent, then clamps to the screen. Example: a parent at (0, 0) sized
		// 1000x800 and a dialog sized 500x400 give (250, 200); on a 1280x1024 screen x is limited
		// to 0..780 and y to 0..624, so (250, 200) stands. A parent at x = 1000 would give 1250,
		// which is clamped to 780.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Math.min comes before Math.max: if the dialog is wider than the screen the bound goes
		// negative, and max pins x at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with nothing saved.
		if (!checkValid()) {
			return;
		}
		// Saves to the application settings file before closing, so the next dialog restores these
		// choices.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved; the widget values stay as edited if the same object is shown again.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A cancelled chooser returns null, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces all widget values and the element list; a cancelled chooser changes
		// nothing.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * チェックの指定と許容値
	 * @param info 設定するチェック情報
	 */
	void getOptions(VertCheckInfo info) {
		info.setOption(VertCheckInfo.CHECK_POINT_POINT, jCheckBoxPointPoint.isSelected());
		info.setOption(VertCheckInfo.CHECK_TERM_TERM, jCheckBoxTermTerm.isSelected());
		info.setOption(VertCheckInfo.CHECK_POINT_SEGMENT, jCheckBoxPointSegment.isSelected());
		info.setOption(VertCheckInfo.CHECK_SEGMENT_SEGMENT, jCheckBoxSegmentSegment.isSelected());
		// A ticked node filter counts only while it is enabled, which is while segment-to-segment
		// checking is on; otherwise false is sent.
		info.setOption(VertCheckInfo.CHECK_HAS_NODE, jCheckBoxHasNode.isEnabled() && jCheckBoxHasNode.isSelected());
		info.setOption(VertCheckInfo.CHECK_POSSIBLE_VERTICAL, jCheckBoxVertical.isSelected());
		info.setOption(VertCheckInfo.OUTPUT_REPORT, jCheckBoxReport.isSelected());
		// The three element modes share one button group, so at most one of these flags is true.
		info.setOption(VertCheckInfo.OBJECT_ALL, jRadioButtonObjectAll.isSelected());
		info.setOption(VertCheckInfo.OBJECT_BRIDGE, jRadioButtonObjectBridge.isSelected());
		info.setOption(VertCheckInfo.OBJECT_SELECT, jRadioButtonObjectSelect.isSelected());
		// Both tolerances are parsed from their fields at the moment of this call.
		info.setTorelancePoint(getTolerancePoint());
		info.setTorelanceSegment(getToleranceSegment());
	}
}
