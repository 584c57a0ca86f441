/*
 * Builds the settings dialog for creating a TIN from SIMA data: which kinds of 3D data to use, the
 * creation options, and whether to list points and segments that are not on the TIN. jbInit lays
 * out the dialog, and then the saved settings are read into every check box. The caller then calls
 * initialize with which data kinds exist, shows the dialog, and afterwards reads isOK, getOptions
 * and the isRoute, isVertical, isCross and isListupOn queries. A data check box counts only when
 * it is both enabled and ticked, so a kind without data is ignored even if it was saved as ticked.
 */
package ixdefen.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.SimpleReport;

/**
 * SIMA のデータから TIN を作るときの設定ダイアログ
 */
public class TINCreateSimaDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private String menuName;
	/**
	 * Set only by OK. initialize and Cancel reset it to false.
	 */
	private boolean isOK;

	private final JCheckBox jCheckBoxField = new JCheckBox("画地(３次元)");
	private final JCheckBox jCheckBoxPoint = new JCheckBox("単独点(３次元)");
	private final JCheckBox jCheckBoxRoute = new JCheckBox("路線");
	private final JCheckBox jCheckBoxVertical = new JCheckBox("縦断");
	private final JCheckBox jCheckBoxCross = new JCheckBox("横断");
	private final JCheckBox jCheckBoxSegment = new JCheckBox("線分を三角形の辺にする");
	private final JCheckBox jCheckBoxFlat = new JCheckBox("水平な三角形を少なくする");
	private final JCheckBox jCheckBoxListupOn = new JCheckBox("TINに乗らない点と線分を一覧にする");
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * @param frame 親のフレーム
	 * @param title ダイアログのタイトル
	 * @param modal モーダルなら true
	 * @param menuName メニュー名(設定のキー)
	 */
	public TINCreateSimaDialog(JFrame frame, String title, boolean modal, String menuName) {
		super(frame, title, modal);
		this.menuName = menuName;
		// Layout errors are only printed, so the saved settings are still loaded afterwards.
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		JPanel jPanelData = new JPanel(new GridLayout(0, 1));
		jPanelData.setBorder(new TitledBorder(null, "参照する３次元データ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelData.add(jCheckBoxField);
		jPanelData.add(jCheckBoxPoint);
		jPanelData.add(jCheckBoxRoute);
		jPanelData.add(jCheckBoxVertical);
		jPanelData.add(jCheckBoxCross);
		JPanel jPanelOption = new JPanel(new GridLayout(0, 1));
		jPanelOption.setBorder(new TitledBorder(null, "作成方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Segment starts checked and decides whether Flat can be used.
		jCheckBoxSegment.setSelected(true);
		jPanelOption.add(jCheckBoxSegment);
		jPanelOption.add(jCheckBoxFlat);
		jPanelOption.add(jCheckBoxListupOn);
		jCheckBoxSegment.addActionListener(e -> updateEnabled());
		// A one-column grid gives the data panel and the option panel equal heights.
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1));
		jPanelCenter.add(jPanelData);
		jPanelCenter.add(jPanelOption);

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
		jButtonHelp.addActionListener((ActionEvent e) -> DialogHelp.processHelp("TINCreateSimaDialog"));
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	private void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName, "TINCreateSimaDialog");
		if (isRead) {
			if (file == null) dialogInit.readFile();
			else dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
		}
		// Each call reads the stored state into the control when isRead is true, and stores the
		// control's state otherwise.
		dialogInit.updateIni(jCheckBoxField, "jCheckBoxField", isRead);
		dialogInit.updateIni(jCheckBoxPoint, "jCheckBoxPoint", isRead);
		dialogInit.updateIni(jCheckBoxRoute, "jCheckBoxRoute", isRead);
		dialogInit.updateIni(jCheckBoxVertical, "jCheckBoxVertical", isRead);
		dialogInit.updateIni(jCheckBoxCross, "jCheckBoxCross", isRead);
		dialogInit.updateIni(jCheckBoxSegment, "jCheckBoxSegment", isRead);
		dialogInit.updateIni(jCheckBoxFlat, "jCheckBoxFlat", isRead);
		dialogInit.updateIni(jCheckBoxListupOn, "jCheckBoxListupOn", isRead);
		if (!isRead) {
			if (file == null) dialogInit.saveFile();
			else dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
		} else {
			// Reapplies the dependency of Flat on Segment after loading.
			updateEnabled();
		}
	}

	private void updateEnabled() {
		jCheckBoxFlat.setEnabled(jCheckBoxSegment.isSelected());
	}

	/**
	 * 初期化。データの無い種類は選べなくする
	 */
	public void initialize(boolean fieldExist, boolean pointExist, boolean routeExist, boolean verticalExist,
			boolean crossExist) {
		isOK = false;
		// Disabling keeps the tick, but isOn then reports false, so a kind without data is never
		// used.
		jCheckBoxField.setEnabled(fieldExist);
		jCheckBoxPoint.setEnabled(pointExist);
		jCheckBoxRoute.setEnabled(routeExist);
		jCheckBoxVertical.setEnabled(verticalExist);
		jCheckBoxCross.setEnabled(crossExist);
		// Flat's enabled state depends only on Segment, not on which data kinds exist.
		updateEnabled();
	}

	public boolean isOK() {
		return isOK;
	}

	/**
	 * A disabled box counts as off whatever its tick. For example, Point ticked from saved
	 * settings but disabled because no single points exist gives false.
	 */
	private static boolean isOn(JCheckBox checkBox) {
		return checkBox.isEnabled() && checkBox.isSelected();
	}

	/**
	 * TINの作成オプション(1:線分を辺に 2:水平を減らす 64:単独点 128:画地)
	 */
	public void getOptions(TINCreateInfo info) {
		// Segment is read directly because it is never disabled. Flat, Point and Field go through
		// isOn.
		info.setOption(TINCreateInfo.OPT_SEGMENT_TO_SIDE, jCheckBoxSegment.isSelected());
		info.setOption(TINCreateInfo.OPT_FLAT_RIDGE, isOn(jCheckBoxFlat));
		info.setOption(TINCreateInfo.OPT_SIMA_POINT, isOn(jCheckBoxPoint));
		info.setOption(TINCreateInfo.OPT_SIMA_FIELD, isOn(jCheckBoxField));
	}

	public boolean isRoute() {
		return isOn(jCheckBoxRoute);
	}

	public boolean isVertical() {
		return isOn(jCheckBoxVertical);
	}

	public boolean isCross() {
		return isOn(jCheckBoxCross);
	}

	/**
	 * Read directly because this box is never disabled.
	 */
	public boolean isListupOn() {
		return jCheckBoxListupOn.isSelected();
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 */
	public void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point point = parent.getLocation();
		// Same centering as in the NIF dialog: half the size difference from the parent's corner,
		// then clamped onto the screen. The left and top edges win when the dialog is larger than
		// the screen.
		point.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		point.x = Math.max(0, Math.min(point.x, dimScreen.width - dimMy.width));
		point.y = Math.max(0, Math.min(point.y, dimScreen.height - dimMy.height));
		setLocation(point.x, point.y);
	}

	private void processButtonOk() {
		// Unlike the NIF dialog there is no check here, so OK always saves the settings to the
		// default file and closes.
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
		// Writes to the chosen file rather than the default one, and the dialog stays open.
		if (file != null) updateIni(false, file);
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading from the chosen file also reapplies updateEnabled for Flat.
		if (file != null) updateIni(true, file);
	}
}
