/*
 * Builds the options panel shown beside the open dialog for SLM data: a coordinate-system choice,
 * checkboxes for the features to read, and an optional far-feature distance in kilometres. The
 * constructor lays out the controls, then loads the saved state through DialogInit, keyed by the
 * title and the class name. The caller reads the choices with the getters and calls
 * updateIni(false) to save them. getReadItem packs the checkboxes into SLMReader flag bits.
 */
package ixdefen.file.slm;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 数値地図25000(空間データ基盤)を開くときにファイル選択ダイアログに付けるパネル。
 * 座標系、読み込む項目、遠景の除去を指定する
 */
public class SLMReadPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** 設定ファイルの見出し */
	private String title;

	/** 座標系(0:基準緯度からの相対座標、1～19:平面直角座標系) */
	private final JComboBox jComboBoxCoordNumber = new JComboBox();
	/** 読み込む項目 */
	private final JCheckBox jCheckBoxCoastline = new JCheckBox("海岸線", true);
	private final JCheckBox jCheckBoxRiverLake = new JCheckBox("河川・湖", true);
	private final JCheckBox jCheckBoxRoadCenter = new JCheckBox("道路中心線", true);
	private final JCheckBox jCheckBoxMeshPoint = new JCheckBox("メッシュ点", true);
	/** 遠景を除く */
	private final JCheckBox jCheckBoxRemoveFar = new JCheckBox("中心から遠い要素を除く");
	private final JLabel jLabelDistance = new JLabel("距離(km)");
	private final JTextField jTextFieldDistance = new JTextField("10.0");

	/**
	 * @param title 設定ファイルの見出し(メニュー名)
	 */
	public SLMReadPanel(String title) {
		// title must be set before updateIni, which uses it to locate the settings.
		this.title = title;
		// A layout failure is only printed, and the saved settings are still loaded afterwards.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true);
	}

	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new BorderLayout());

		JPanel jPanelCoord = new JPanel(new BorderLayout());
		jPanelCoord.setBorder(BorderFactory.createTitledBorder("座標系"));
		// Added first so that index 0 means relative coordinates; the systems SwingUtil adds next
		// take the indices from 1, which getCoordNumber returns unchanged.
		jComboBoxCoordNumber.addItem("基準緯度からの相対座標");
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoord.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		this.add(jPanelCoord, BorderLayout.NORTH);

		JPanel jPanelItem = new JPanel(new GridLayout(0, 1));
		jPanelItem.setBorder(BorderFactory.createTitledBorder("読み込む項目"));
		jPanelItem.add(jCheckBoxCoastline);
		jPanelItem.add(jCheckBoxRiverLake);
		jPanelItem.add(jCheckBoxRoadCenter);
		jPanelItem.add(jCheckBoxMeshPoint);
		this.add(jPanelItem, BorderLayout.CENTER);

		JPanel jPanelFar = new JPanel(new GridLayout(0, 1));
		jPanelFar.setBorder(BorderFactory.createTitledBorder("遠景"));
		jPanelFar.add(jCheckBoxRemoveFar);
		JPanel jPanelDistance = new JPanel(new BorderLayout());
		jPanelDistance.add(jLabelDistance, BorderLayout.WEST);
		jPanelDistance.add(jTextFieldDistance, BorderLayout.CENTER);
		jPanelFar.add(jPanelDistance);
		jCheckBoxRemoveFar.addActionListener(e -> updateEnabled());
		this.add(jPanelFar, BorderLayout.SOUTH);
	}

	private void updateEnabled() {
		jLabelDistance.setEnabled(jCheckBoxRemoveFar.isSelected());
		jTextFieldDistance.setEnabled(jCheckBoxRemoveFar.isSelected());
	}

	/**
	 * 設定を読む(true)か保存する(false)
	 */
	public void updateIni(boolean isRead) {
		// When reading, the file is loaded before values go into the controls; when saving, the
		// control values are copied first and the file is written last, so the order of the two if
		// blocks matters.
		DialogInit dialogInit = new DialogInit(title, getClass().getName());
		if (isRead) {
			dialogInit.readFile();
		}
		// The key strings must stay unchanged, or previously saved settings no longer load.
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxCoastline, "jCheckBoxCoastline", isRead);
		dialogInit.updateIni(jCheckBoxRiverLake, "jCheckBoxRiverLake", isRead);
		dialogInit.updateIni(jCheckBoxRoadCenter, "jCheckBoxRoadCenter", isRead);
		dialogInit.updateIni(jCheckBoxMeshPoint, "jCheckBoxMeshPoint", isRead);
		dialogInit.updateIni(jCheckBoxRemoveFar, "jCheckBoxRemoveFar", isRead);
		dialogInit.updateIni(jTextFieldDistance, "jTextFieldDistance", isRead);
		if (isRead) {
			// Brings the distance label and field in line with the loaded checkbox, just as a
			// click does through the action listener.
			updateEnabled();
		} else {
			dialogInit.saveFile();
		}
	}

	/**
	 * 座標系の番号。0は基準緯度からの相対座標
	 */
	public int getCoordNumber() {
		// With no selection, getSelectedIndex returns -1, which is clamped to 0, the relative
		// system.
		return Math.max(jComboBoxCoordNumber.getSelectedIndex(), 0);
	}

	/**
	 * 読み込む項目(SLMReader.READ_*の和)
	 */
	public int getReadItem() {
		// If all boxes are unchecked, the result is 0.
		int item = 0;
		if (jCheckBoxCoastline.isSelected()) {
			item |= SLMReader.READ_COASTLINE;
		}
		if (jCheckBoxRiverLake.isSelected()) {
			item |= SLMReader.READ_RIVER_LAKE;
		}
		if (jCheckBoxRoadCenter.isSelected()) {
			item |= SLMReader.READ_ROAD_CENTER;
		}
		if (jCheckBoxMeshPoint.isSelected()) {
			item |= SLMReader.READ_MESH_POINT;
		}
		return item;
	}

	public boolean isRemoveFar() {
		return jCheckBoxRemoveFar.isSelected();
	}

	/**
	 * 遠景の距離[km]。数値でなければ0
	 */
	public double getDistance() {
		String s = jTextFieldDistance.getText();
		// Blank or non-numeric text gives 0, and SLMData.processAfterRead treats a distance of 0
		// or less as no removal.
		if (StringUtil.isNumber(s) == false) {
			return 0.0;
		}
		return StringUtil.parseDouble(s);
	}
}
