/*
 * Collects the settings for pairing points on the edge lines of roads or rivers: which lines to
 * use, which of four operations to run, and a pair tolerance in metres. The constructor builds the
 * controls and then loads the saved settings. That load also creates the class-code selector, fed
 * with the per-code line counts, and initialize refreshes those counts before each later showing.
 * updateEnabled keeps the road/river choice and the target buttons consistent, and enables the
 * tolerance only where it is used. After the modal dialog closes, the caller reads isOK and then
 * the getters; OK validates, saves the settings to the default file and only then sets isOK.
 */
package ixdefen.route;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
import ixdefen.util.StringUtil;

/**
 * 道路・河川の縁線の対の点(確認・標高・挿入・DXF保存)の設定ダイアログ
 */
public class RoutePairPointDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Length of every per-class-code flag array that this class exchanges with the selector and
	 * the settings.
	 */
	private static final int CLASS_CODE_COUNT = 10000;

	private String menuName;
	private AppMediator appMediator;
	private JFrame frame;
	/**
	 * Set only by a validated OK and cleared by Cancel and by initialize, so a reused dialog
	 * starts as not confirmed.
	 */
	private boolean isOK;
	private int[] countArray1;
	private int[] countArray2;
	private boolean isExtendDm;
	/**
	 * Replaced on every settings read, so it holds the codes last read plus any picks made since.
	 * It is null only before the first read, a case that getTargetCode guards.
	 */
	private ElemSelectDialog elemSelectDialog;

	private final JRadioButton jRadioButtonRoad = new JRadioButton("道路");
	private final JRadioButton jRadioButtonRiver = new JRadioButton("河川");
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();
	private final JRadioButton jRadioButtonRoadOnly = new JRadioButton("真幅道路(2101)");
	private final JRadioButton jRadioButtonRoadBridge = new JRadioButton("真幅道路(2101)と道路橋(2203)");
	private final JRadioButton jRadioButtonRiverOnly = new JRadioButton("河川(5101)");
	private final JRadioButton jRadioButtonSelect = new JRadioButton("分類コードで指定");
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JButton jButtonSelectCode = new JButton("分類コードの選択...");
	private final JRadioButton jRadioButtonProcessShow = new JRadioButton("対の点を確認する");
	private final JRadioButton jRadioButtonProcessElevation = new JRadioButton("対の点の標高を合わせる");
	private final JRadioButton jRadioButtonProcessInsert = new JRadioButton("対の点を挿入する");
	private final JRadioButton jRadioButtonProcessSaveDxf = new JRadioButton("中心線をDXFに保存する");
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JLabel jLabelTolerance = new JLabel("対の点の許容値(m)");
	private final JTextField jTextFieldTolerance = new JTextField("0.5");
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * @param menuName メニュー名(タイトルと設定のキー)
	 * @param countArray1 分類コード毎の線の数(2次元)
	 * @param countArray2 分類コード毎の線の数(3次元)
	 * @param isExtendDm 拡張DMか
	 */
	public RoutePairPointDialog(String menuName, int[] countArray1, int[] countArray2, boolean isExtendDm,
			AppMediator appMediator, JFrame frame) {
		super(frame, menuName, true);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.frame = frame;
		this.countArray1 = countArray1;
		this.countArray2 = countArray2;
		this.isExtendDm = isExtendDm;
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs after jbInit so that the controls exist; this read also creates elemSelectDialog,
		// which the select-code button dereferences.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		JPanel jPanelTarget = new JPanel(new GridLayout(0, 2));
		jPanelTarget.setBorder(new TitledBorder(null, "参照要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupMethod.add(jRadioButtonRoad);
		buttonGroupMethod.add(jRadioButtonRiver);
		// These are defaults only; the settings read at the end of the constructor overrides them.
		jRadioButtonRoad.setSelected(true);
		// The select option shares the target group but is valid in both road and river mode;
		// every change re-runs updateEnabled.
		JRadioButton[] targets = {jRadioButtonRoadOnly, jRadioButtonRoadBridge, jRadioButtonRiverOnly, jRadioButtonSelect};
		for (JRadioButton button : targets) {
			buttonGroupTarget.add(button);
			button.addActionListener(e -> updateEnabled());
		}
		jRadioButtonRoadBridge.setSelected(true);
		jPanelTarget.add(jRadioButtonRoad);
		jPanelTarget.add(jRadioButtonRiver);
		jPanelTarget.add(jRadioButtonRoadOnly);
		jPanelTarget.add(jRadioButtonRoadBridge);
		jPanelTarget.add(jRadioButtonRiverOnly);
		// The empty cell keeps the two-column grid aligned, so the select radio button sits next
		// to its selector button.
		jPanelTarget.add(new JLabel(""));
		jPanelTarget.add(jRadioButtonSelect);
		jPanelTarget.add(jButtonSelectCode);
		jRadioButtonRoad.addActionListener(e -> updateEnabled());
		jRadioButtonRiver.addActionListener(e -> updateEnabled());
		jButtonSelectCode.addActionListener(e -> {
			elemSelectDialog.setLocationToCenter(frame);
			elemSelectDialog.setVisible(true);
		});

		JPanel jPanelProcess = new JPanel(new GridLayout(0, 1));
		jPanelProcess.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JRadioButton[] processes = {jRadioButtonProcessShow, jRadioButtonProcessElevation, jRadioButtonProcessInsert,
			jRadioButtonProcessSaveDxf};
		for (JRadioButton button : processes) {
			buttonGroupProcess.add(button);
			jPanelProcess.add(button);
			button.addActionListener(e -> updateEnabled());
		}
		jRadioButtonProcessShow.setSelected(true);
		JPanel jPanelTolerance = new JPanel(new GridLayout(0, 2));
		jPanelTolerance.add(jLabelTolerance);
		jPanelTolerance.add(jTextFieldTolerance);
		jPanelProcess.add(jPanelTolerance);

		JPanel jPanelCenter = new JPanel(new BorderLayout());
		jPanelCenter.add(jPanelTarget, BorderLayout.NORTH);
		jPanelCenter.add(jPanelProcess, BorderLayout.CENTER);

		JPanel jPanelSouth = new JPanel();
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jButtonOK.addActionListener(e -> processButtonOk());
		jButtonCancel.addActionListener(e -> processButtonCancel());
		jButtonInitSave.addActionListener(e -> processButtonInitSave());
		jButtonInitOpen.addActionListener(e -> processButtonInitOpen());
		jButtonHelp.addActionListener((ActionEvent e) -> DialogHelp.processHelp("RoutePairPointDialog"));
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	private void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName, "RoutePairPointDialog");
		if (isRead) {
			if (file == null) dialogInit.readFile();
			else dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		dialogInit.updateIni(jRadioButtonRoad, "jRadioButtonRoad", isRead);
		dialogInit.updateIni(jRadioButtonRiver, "jRadioButtonRiver", isRead);
		dialogInit.updateIni(jRadioButtonRoadOnly, "jRadioButtonRoadOnly", isRead);
		dialogInit.updateIni(jRadioButtonRoadBridge, "jRadioButtonRoadBridge", isRead);
		dialogInit.updateIni(jRadioButtonRiverOnly, "jRadioButtonRiverOnly", isRead);
		dialogInit.updateIni(jRadioButtonSelect, "jRadioButtonSelect", isRead);
		dialogInit.updateIni(jRadioButtonProcessShow, "jRadioButtonProcessShow", isRead);
		dialogInit.updateIni(jRadioButtonProcessElevation, "jRadioButtonProcessElevation", isRead);
		dialogInit.updateIni(jRadioButtonProcessInsert, "jRadioButtonProcessInsert", isRead);
		dialogInit.updateIni(jRadioButtonProcessSaveDxf, "jRadioButtonProcessSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldTolerance, "jTextFieldTolerance", isRead);
		// On read this array receives the stored codes; on write it is filled from the selector.
		boolean[] targetCode = new boolean[CLASS_CODE_COUNT];
		if (!isRead) {
			// Codes are written only when at least one is picked; with none, this call writes no
			// DM entry.
			if (getTargetCode(targetCode) > 0) dialogInit.updateIni(targetCode, "DM", false);
			if (file == null) dialogInit.saveFile();
			else dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		} else {
			dialogInit.updateIni(targetCode, "DM", true);
			// A fresh selector replaces any previous one, so after a file is opened the picks come
			// only from that file, combined with the counts held in countArray1 and countArray2.
			elemSelectDialog = new ElemSelectDialog(2, getTitle());
			elemSelectDialog.initialize(countArray1, countArray2, targetCode, isExtendDm);
			elemSelectDialog.pack();
			// Needed because stored radio states can break the enable rules, e.g. river mode saved
			// together with road-bridge selected.
			updateEnabled();
		}
	}

	/**
	 * Forces the target choice to fit the mode: in road mode a river-only pick becomes
	 * road-and-bridge, and in river mode a road pick becomes river-only. The select option is left
	 * as it is in both modes. The tolerance field is enabled only for elevation matching or
	 * insertion.
	 */
	private void updateEnabled() {
		boolean road = jRadioButtonRoad.isSelected();
		jRadioButtonRoadOnly.setEnabled(road);
		jRadioButtonRoadBridge.setEnabled(road);
		jRadioButtonRiverOnly.setEnabled(!road);
		if (road && jRadioButtonRiverOnly.isSelected()) jRadioButtonRoadBridge.setSelected(true);
		if (!road && (jRadioButtonRoadOnly.isSelected() || jRadioButtonRoadBridge.isSelected())) {
			jRadioButtonRiverOnly.setSelected(true);
		}
		jButtonSelectCode.setEnabled(jRadioButtonSelect.isSelected());
		boolean tolerance = jRadioButtonProcessElevation.isSelected() || jRadioButtonProcessInsert.isSelected();
		jLabelTolerance.setEnabled(tolerance);
		jTextFieldTolerance.setEnabled(tolerance);
	}

	/**
	 * 初期化
	 */
	public void initialize(int[] countArray1, int[] countArray2, boolean isExtendDm) {
		// Meant for reuse with new counts; the current picks are taken from the selector first and
		// passed back, so they survive the count update.
		isOK = false;
		this.countArray1 = countArray1;
		this.countArray2 = countArray2;
		this.isExtendDm = isExtendDm;
		boolean[] targetCode = new boolean[CLASS_CODE_COUNT];
		getTargetCode(targetCode);
		elemSelectDialog.initialize(countArray1, countArray2, targetCode, isExtendDm);
		updateEnabled();
	}

	public boolean isOK() {
		return isOK;
	}

	/**
	 * 参照要素の指定(RouteInfo の METHOD_*, ROAD_*, RIVER_*)
	 */
	public void getOptions(RouteInfo info) {
		// Exactly one METHOD flag is true, and each sub-flag also needs its mode. For example,
		// river mode with select chosen gives RIVER_SELECT true and ROAD_SELECT false.
		boolean road = jRadioButtonRoad.isSelected();
		info.setOption(RouteInfo.METHOD_ROAD, road);
		info.setOption(RouteInfo.METHOD_RIVER, !road);
		info.setOption(RouteInfo.ROAD_ONLY, road && jRadioButtonRoadOnly.isSelected());
		info.setOption(RouteInfo.ROAD_BRIDGE, road && jRadioButtonRoadBridge.isSelected());
		info.setOption(RouteInfo.ROAD_SELECT, road && jRadioButtonSelect.isSelected());
		info.setOption(RouteInfo.RIVER_ONLY, !road && jRadioButtonRiverOnly.isSelected());
		info.setOption(RouteInfo.RIVER_SELECT, !road && jRadioButtonSelect.isSelected());
	}

	/**
	 * 分類コードで指定した参照要素
	 * @return 選んだ分類コードの数
	 */
	public int getTargetCode(boolean[] targetCode) {
		// Before the first settings read there is no selector, so the array is left untouched and
		// 0 is returned.
		return (elemSelectDialog == null) ? 0 : elemSelectDialog.getSelectedCode(targetCode);
	}

	/**
	 * 対の点の許容値(m)
	 */
	public double getTolerance() {
		// Parses the text as typed; checkValid checks the value as a positive number only while
		// elevation or insertion is chosen.
		return StringUtil.parseDouble(jTextFieldTolerance.getText());
	}

	public boolean isProcessShow() {
		return jRadioButtonProcessShow.isSelected();
	}

	public boolean isProcessElevation() {
		return jRadioButtonProcessElevation.isSelected();
	}

	public boolean isProcessInsert() {
		return jRadioButtonProcessInsert.isSelected();
	}

	public boolean isProcessSaveDxf() {
		return jRadioButtonProcessSaveDxf.isSelected();
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 */
	public void setLocationToCenter(JFrame parent) {
		// Centres on the parent, then clamps to the screen. Parent at (1500, 0) sized 800x600,
		// dialog 400x300, screen 1920x1080: the point becomes (1700, 150), and x is clamped to
		// 1920-400 = 1520. A dialog larger than the screen makes the upper bound negative, and max
		// then pins it to 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point point = parent.getLocation();
		point.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		point.x = Math.max(0, Math.min(point.x, dimScreen.width - dimMy.width));
		point.y = Math.max(0, Math.min(point.y, dimScreen.height - dimMy.height));
		setLocation(point.x, point.y);
	}

	private boolean checkValid() {
		// An empty code selection is rejected only when select is chosen. The tolerance is checked
		// only while enabled, so show and DXF never look at its text.
		if (jRadioButtonSelect.isSelected() && elemSelectDialog.getSelectedCount() == 0) {
			JOptionPane.showMessageDialog(this, "参照要素の分類コードが選択されていません", getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jTextFieldTolerance.isEnabled()) {
			return SwingUtil.checkPositiveDouble(menuName, jLabelTolerance.getText(), jTextFieldTolerance);
		}
		return true;
	}

	private void processButtonOk() {
		if (!checkValid()) return;
		// Saving comes after validation, so rejected input never reaches the default settings
		// file; Cancel saves nothing.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// Writes the current state, including picked codes, to the chosen file; when no file is
		// returned nothing changes.
		if (file != null) updateIni(false, file);
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Reading from a file also rebuilds the selector and reapplies the enable rules.
		if (file != null) updateIni(true, file);
	}
}
