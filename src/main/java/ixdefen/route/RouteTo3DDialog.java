/*
 * Collects the settings for giving heights to road or river edge lines: which lines to process,
 * which elements to take heights from or whether to use an existing TIN, and options for grouping
 * and display. Two class-code selectors take part, one for the target lines and one for the height
 * sources. Codes read from the settings are parked in targetCodeRead and referCodeRead until
 * initialize supplies the element counts; initializeCode then hands them to the selectors. The
 * caller must call initialize before showing the modal dialog, which also passes the parent frame
 * and whether a TIN exists. After the dialog closes, the caller reads isOK and getOptions.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;

/**
 * 道路・河川の縁線の３次元化の設定ダイアログ
 */
public class RouteTo3DDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Length of every per-class-code flag array that this class exchanges with the selectors and
	 * the settings.
	 */
	private static final int CLASS_CODE_COUNT = 10000;

	private String menuName;
	private AppMediator appMediator;
	/**
	 * Parent used to centre the selectors; it is assigned only in initialize, not in the
	 * constructor.
	 */
	private JFrame frame;
	/**
	 * Set only by a validated OK; cleared by Cancel and by initialize.
	 */
	private boolean isOK;
	private int[] countArray1;
	private int[] countArray2;
	private boolean isExtendDm;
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
	/**
	 * Per-code counts of 3D elements, given only to the refer selector; null until initialize.
	 */
	private int[] countArray3D;
	/**
	 * Selector for the height-source codes, recreated on each settings read just like
	 * elemSelectDialog.
	 */
	private ElemSelectDialog elemSelectDialogRefer;
	/** 設定から読んだ分類コード (要素数が渡されるまで) */
	private boolean[] targetCodeRead;
	/**
	 * Counterpart of targetCodeRead for the height-source codes; the two are always set and
	 * cleared together.
	 */
	private boolean[] referCodeRead;
	private final JRadioButton jRadioButtonReferContour = new JRadioButton("等高線");
	private final JRadioButton jRadioButtonReferContour8173 = new JRadioButton("等高線と注記(8173)");
	private final JRadioButton jRadioButtonReferSelect = new JRadioButton("分類コードで指定");
	private final ButtonGroup buttonGroupRefer = new ButtonGroup();
	private final JButton jButtonSelectRefer = new JButton("分類コードの選択...");
	private final JCheckBox jCheckBoxUseTin = new JCheckBox("既存のTINから標高を取る");
	private final JCheckBox jCheckBoxAllInOne = new JCheckBox("間断区分によらず線をまとめる");
	private final JCheckBox jCheckBoxSkip3D = new JCheckBox("３次元の線は処理しない");
	private final JCheckBox jCheckBoxShowTin = new JCheckBox("道路・河川のTINを表示する");
	private final JCheckBox jCheckBoxShowCenter = new JCheckBox("中心線を表示する");
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * @param menuName メニュー名(タイトルと設定のキー)
	 */
	public RouteTo3DDialog(String menuName, AppMediator appMediator) {
		// No owner is given here; the frame used for centring arrives through initialize.
		setTitle(menuName);
		setModal(true);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// countArray2 is still null at this point, so the read parks the codes instead of
		// initialising the selectors.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		JPanel jPanelTarget = new JPanel(new GridLayout(0, 2));
		jPanelTarget.setBorder(new TitledBorder(null, "参照要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupMethod.add(jRadioButtonRoad);
		buttonGroupMethod.add(jRadioButtonRiver);
		jRadioButtonRoad.setSelected(true);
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
		jPanelTarget.add(new JLabel(""));
		jPanelTarget.add(jRadioButtonSelect);
		jPanelTarget.add(jButtonSelectCode);
		jRadioButtonRoad.addActionListener(e -> updateEnabled());
		jRadioButtonRiver.addActionListener(e -> updateEnabled());
		jButtonSelectCode.addActionListener(e -> {
			elemSelectDialog.setLocationToCenter(frame);
			elemSelectDialog.setVisible(true);
		});

		JPanel jPanelRefer = new JPanel(new GridLayout(0, 2));
		jPanelRefer.setBorder(new TitledBorder(null, "標高を取る要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JRadioButton[] refers = {jRadioButtonReferContour, jRadioButtonReferContour8173, jRadioButtonReferSelect};
		for (JRadioButton button : refers) {
			buttonGroupRefer.add(button);
			button.addActionListener(e -> updateEnabled());
		}
		// This is only the default; the settings read at the end of the constructor may override
		// it.
		jRadioButtonReferContour8173.setSelected(true);
		jPanelRefer.add(jRadioButtonReferContour);
		jPanelRefer.add(jRadioButtonReferContour8173);
		jPanelRefer.add(jRadioButtonReferSelect);
		jPanelRefer.add(jButtonSelectRefer);
		// The TIN checkbox sits in the refer panel because, when it is usable and checked,
		// updateEnabled disables the refer choices.
		jPanelRefer.add(jCheckBoxUseTin);
		jButtonSelectRefer.addActionListener(e -> {
			elemSelectDialogRefer.setLocationToCenter(frame);
			elemSelectDialogRefer.setVisible(true);
		});
		jCheckBoxUseTin.addActionListener(e -> updateEnabled());

		JPanel jPanelProcess = new JPanel(new GridLayout(0, 1));
		jPanelProcess.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelProcess.add(jPanelRefer);
		jPanelProcess.add(jCheckBoxAllInOne);
		jPanelProcess.add(jCheckBoxSkip3D);
		jPanelProcess.add(jCheckBoxShowTin);
		jPanelProcess.add(jCheckBoxShowCenter);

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
		jButtonHelp.addActionListener((ActionEvent e) -> DialogHelp.processHelp("RouteTo3DDialog"));
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	private void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName, "RouteTo3DDialog");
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
		dialogInit.updateIni(jRadioButtonReferContour, "jRadioButtonReferContour", isRead);
		dialogInit.updateIni(jRadioButtonReferContour8173, "jRadioButtonReferContour8173", isRead);
		dialogInit.updateIni(jRadioButtonReferSelect, "jRadioButtonReferSelect", isRead);
		dialogInit.updateIni(jCheckBoxUseTin, "jCheckBoxUseTin", isRead);
		dialogInit.updateIni(jCheckBoxAllInOne, "jCheckBoxAllInOne", isRead);
		dialogInit.updateIni(jCheckBoxSkip3D, "jCheckBoxSkip3D", isRead);
		dialogInit.updateIni(jCheckBoxShowTin, "jCheckBoxShowTin", isRead);
		dialogInit.updateIni(jCheckBoxShowCenter, "jCheckBoxShowCenter", isRead);
		// On read these arrays receive the stored codes; on write they are filled from the two
		// selectors.
		boolean[] targetCode = new boolean[CLASS_CODE_COUNT];
		boolean[] referCode = new boolean[CLASS_CODE_COUNT];
		if (!isRead) {
			// Each code list is written only when it has at least one pick, under its own key.
			if (getTargetCode(targetCode) > 0) dialogInit.updateIni(targetCode, "DM", false);
			if (getReferCode(referCode) > 0) dialogInit.updateIni(referCode, "DMRefer", false);
			if (file == null) dialogInit.saveFile();
			else dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		} else {
			dialogInit.updateIni(targetCode, "DM", true);
			dialogInit.updateIni(referCode, "DMRefer", true);
			elemSelectDialog = new ElemSelectDialog(2, getTitle());
			// Both selectors are recreated on each read, so their picks come only from the
			// settings just read.
			elemSelectDialogRefer = new ElemSelectDialog(2, getTitle());
			// 要素数はinitializeで渡されるので、それまで読んだ分類コードを取っておく
			targetCodeRead = targetCode;
			referCodeRead = referCode;
			// countArray2 is null only before the first initialize. When a file is opened later
			// the counts are already known, so the codes go straight to the new selectors.
			if (countArray2 != null) initializeCode();
			updateEnabled();
		}
	}

	/**
	 * Applies the same mode rules to the target buttons as the pair-point dialog, and additionally
	 * switches the height-source controls on or off depending on the TIN option.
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
		// Height sources stay active unless the TIN option is both usable and checked. Without a
		// TIN the checkbox is disabled, so a checked state saved earlier does not block them.
		boolean referElement = !jCheckBoxUseTin.isEnabled() || !jCheckBoxUseTin.isSelected();
		jRadioButtonReferContour.setEnabled(referElement);
		jRadioButtonReferContour8173.setEnabled(referElement);
		jRadioButtonReferSelect.setEnabled(referElement);
		jButtonSelectRefer.setEnabled(referElement && jRadioButtonReferSelect.isSelected());
	}

	/**
	 * 初期化
	 * @param hasTinData 既存のTINがあるか
	 * @param countArray1 分類コード毎の線の数(2次元)
	 * @param countArray2 分類コード毎の線の数(3次元)
	 * @param countArray3D 分類コード毎の３次元要素の数
	 */
	public void initialize(boolean hasTinData, int[] countArray1, int[] countArray2, int[] countArray3D,
			boolean isExtendDm, JFrame frame) {
		isOK = false;
		this.frame = frame;
		this.countArray1 = countArray1;
		this.countArray2 = countArray2;
		this.countArray3D = countArray3D;
		this.isExtendDm = isExtendDm;
		// A null here means the parked codes were already handed over, so the current picks are
		// taken from the selectors and the rebuilt selectors keep them.
		if (targetCodeRead == null) {
			targetCodeRead = new boolean[CLASS_CODE_COUNT];
			getTargetCode(targetCodeRead);
			referCodeRead = new boolean[CLASS_CODE_COUNT];
			getReferCode(referCodeRead);
		}
		initializeCode();
		// Must come before updateEnabled, which reads the checkbox's enabled state.
		jCheckBoxUseTin.setEnabled(hasTinData);
		updateEnabled();
	}

	/**
	 * 分類コードの選択の画面に要素数と選択した分類コードを渡す
	 */
	private void initializeCode() {
		// The target selector gets both the 2D and 3D line counts; the refer selector gets no 2D
		// counts and only the 3D element counts.
		elemSelectDialog.initialize(countArray1, countArray2, targetCodeRead, isExtendDm);
		elemSelectDialog.pack();
		elemSelectDialogRefer.initialize(null, countArray3D, referCodeRead, isExtendDm);
		elemSelectDialogRefer.pack();
		// Clearing marks the parked codes as used, so the next initialize takes a fresh snapshot
		// instead of reapplying old picks.
		targetCodeRead = null;
		referCodeRead = null;
	}

	public boolean isOK() {
		return isOK;
	}

	/**
	 * 参照要素の指定(RouteInfo の METHOD_*, ROAD_*, RIVER_*)
	 */
	public void getOptions(RouteInfo info) {
		boolean road = jRadioButtonRoad.isSelected();
		info.setOption(RouteInfo.METHOD_ROAD, road);
		info.setOption(RouteInfo.METHOD_RIVER, !road);
		info.setOption(RouteInfo.ROAD_ONLY, road && jRadioButtonRoadOnly.isSelected());
		info.setOption(RouteInfo.ROAD_BRIDGE, road && jRadioButtonRoadBridge.isSelected());
		info.setOption(RouteInfo.ROAD_SELECT, road && jRadioButtonSelect.isSelected());
		info.setOption(RouteInfo.RIVER_ONLY, !road && jRadioButtonRiverOnly.isSelected());
		info.setOption(RouteInfo.RIVER_SELECT, !road && jRadioButtonSelect.isSelected());
		// The refer flags are reported even while the TIN option has disabled their buttons;
		// USE_ALREADY_TIN tells which source is in effect.
		info.setOption(RouteInfo.REFER_POINT, jRadioButtonReferContour.isSelected());
		info.setOption(RouteInfo.REFER_8173, jRadioButtonReferContour8173.isSelected());
		info.setOption(RouteInfo.REFER_SELECT, jRadioButtonReferSelect.isSelected());
		info.setOption(RouteInfo.USE_KANDAN, jCheckBoxAllInOne.isSelected());
		info.setOption(RouteInfo.ONLY_2D, jCheckBoxSkip3D.isSelected());
		// Also requires the checkbox to be enabled, so a checked state loaded from settings is
		// ignored when initialize reported no TIN.
		info.setOption(RouteInfo.USE_ALREADY_TIN, jCheckBoxUseTin.isEnabled() && jCheckBoxUseTin.isSelected());
		info.setOption(RouteInfo.SHOW_TIN, jCheckBoxShowTin.isSelected());
		info.setOption(RouteInfo.SHOW_CENTER, jCheckBoxShowCenter.isSelected());
	}

	/**
	 * 分類コードで指定した参照要素
	 * @return 選んだ分類コードの数
	 */
	public int getTargetCode(boolean[] targetCode) {
		return (elemSelectDialog == null) ? 0 : elemSelectDialog.getSelectedCode(targetCode);
	}

	/**
	 * 分類コードで指定した標高を取る要素
	 * @return 選んだ分類コードの数
	 */
	public int getReferCode(boolean[] referCode) {
		// Before the first settings read there is no refer selector, so the array is left
		// untouched and 0 is returned.
		return (elemSelectDialogRefer == null) ? 0 : elemSelectDialogRefer.getSelectedCode(referCode);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 */
	public void setLocationToCenter(JFrame parent) {
		// Same clamping as the pair-point dialog: with a 500x400 dialog on a 1920x1080 screen, x
		// stays within 0..1420 and y within 0..680.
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
		if (jRadioButtonSelect.isSelected() && elemSelectDialog.getSelectedCount() == 0) {
			JOptionPane.showMessageDialog(this, "参照要素の分類コードが選択されていません", getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Checked only while the refer buttons are enabled, so using an existing TIN skips the
		// empty-selection warning for height sources.
		if (jRadioButtonReferSelect.isEnabled() && jRadioButtonReferSelect.isSelected()
			&& elemSelectDialogRefer.getSelectedCount() == 0) {
			JOptionPane.showMessageDialog(this, "標高を取る要素の分類コードが選択されていません", getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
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
		// Writes the current state and both code lists to the chosen file; when no file is
		// returned nothing changes.
		if (file != null) updateIni(false, file);
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Reading from a file recreates both selectors; because the counts are known by then, they
		// are filled immediately.
		if (file != null) updateIni(true, file);
	}
}
