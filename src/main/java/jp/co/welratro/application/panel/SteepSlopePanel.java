/*
 * A Swing panel that takes two 3D line segments for a steep slope, an upper line and a lower line,
 * computes a slope height and a buffer distance from TIN altitudes, and appends the results to
 * shapefiles. Each point is typed in or copied from the mediator's current reference point. The
 * calculate button checks the input, looks up altitudes, and reports the height differences and
 * angles. It then picks a buffer from the larger height difference and builds a polygon widened by
 * 10 m, kept in polyline3d_private. The record button writes one polyline record holding both
 * segments and one polygon record holding that kept polygon, both into one undoable edit, while
 * the field texts are saved to and loaded from an ini file through DialogInit.
 */
package jp.co.welratro.application.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Segment3d;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedPanel;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

// 急傾斜地の場合

public class SteepSlopePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	// constant
	private static final double BUFFER_LENGTH_10M = 10.0;
	/**
	 * Name of the text attribute; processSearchShpData also uses it to pick a target, so a
	 * shapefile lacking this field is never written to by this panel.
	 */
	public static final String FIELD_NAME_STEEP_SLOPE_NAME = "急傾斜地名"; // 急傾斜地名

	/**
	 * Numeric attribute that receives the height result text, reformatted with 3 decimals, when
	 * the target shapefile has this field.
	 */
	private static final String FIELD_NAME_HEIGHT = "高さ"; // 高さ「M」

	/**
	 * Numeric attribute that receives the buffer result text, under the same rule as the height
	 * field.
	 */
	private static final String FIELD_NAME_BUFFER = "バッファ"; // バッファ「M」

	// 設定
	private String tabName; // タブの名称
	/**
	 * Every TIN lookup, dialog, report panel and shapefile list is reached through this mediator;
	 * the panel holds no direct reference to them.
	 */
	private AppMediator appMediator; // メインフレームの窓口

	// ワーク
	private Polyline3d polyline3d_private; // 処理済みの10mバッファを広げたポリゴン
	/**
	 * Running number of entries added to the check info by processProcess0 and processProcess1;
	 * reset to 0 at each calculation and tested before the check info is published.
	 */
	private int consecutiveChecked; // 現在の確認結果の通し番号
	/**
	 * Number of complete lines that processReferPoint1 added, from 0 to 2; at zero nothing is sent
	 * as confirm info.
	 */
	private int consecutiveConfirm; // 現在の確認情報の通し番号

	// 画面変数
	private JTextField jTextFieldCoordUpper0y;
	/**
	 * Twelve coordinate fields, for the upper and lower line, start (0) and end (1), in x, y and
	 * z; a line is used only when all six of its fields are non-empty.
	 */
	private JTextField jTextFieldCoordUpper0x;
	private JTextField jTextFieldCoordUpper0z;
	private JTextField jTextFieldCoordUpper1y;
	private JTextField jTextFieldCoordUpper1x;
	private JTextField jTextFieldCoordUpper1z;
	private JTextField jTextFieldCoordLower0y;
	private JTextField jTextFieldCoordLower0x;
	private JTextField jTextFieldCoordLower0z;
	private JTextField jTextFieldCoordLower1y;
	private JTextField jTextFieldCoordLower1x;
	private JTextField jTextFieldCoordLower1z;
	private JTextField jTextFieldStepSlopeName;
	/**
	 * Result fields filled by processProcess0 and read back as text by processRecortToShp1, so any
	 * hand edit made here is what gets recorded.
	 */
	private JTextField jTextFieldResultHeight;
	private JTextField jTextFieldResultBuffer;
	/**
	 * Shows the file-creation notes from the last record action.
	 */
	private JLabel jLabelMessage;

	/**
	 * コンストラクタ
	 * @param tabName       タブの名称
	 * @param appMediator   メインフレームの窓口
	 */
	public SteepSlopePanel(String tabName, AppMediator appMediator) {

		// 設定
		this.tabName        = tabName;
		this.appMediator    = appMediator;

		// ワーク
		polyline3d_private = null;
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		//
		// 画面変数
		//

		JPanel jContentPane = new JPanel();
		// The whole layout sits in one inner BorderLayout pane: coordinate entry at NORTH, the
		// calculate, result, name, record and message rows at CENTER, and the ini and help buttons
		// at SOUTH.
		add(jContentPane);
		jContentPane.setLayout(new BorderLayout(0, 0));

		JPanel panelCenter = new JPanel();
		jContentPane.add(panelCenter, BorderLayout.NORTH);
		// Two rows, the upper-line panels and then the lower-line panels, each holding a start row
		// and an end row.
		panelCenter.setLayout(new GridLayout(2, 1, 0, 0));

		JPanel panel2 = new JPanel();
		panelCenter.add(panel2);
		panel2.setLayout(new GridLayout(2, 1, 0, 0));

		JPanel panel3 = new JPanel();
		panel3.setBorder(new TitledBorder(null, "上側の線の始点（測量X、測量Y、標高）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel2.add(panel3);
		// Four columns per row: the field named ...y goes in first, then ...x, then ...z, then the
		// reference button.
		panel3.setLayout(new GridLayout(0, 4, 0, 0));

		jTextFieldCoordUpper0y = new JTextField();
		jTextFieldCoordUpper0y.setHorizontalAlignment(SwingConstants.RIGHT);
		panel3.add(jTextFieldCoordUpper0y);
		jTextFieldCoordUpper0y.setColumns(10);

		jTextFieldCoordUpper0x = new JTextField();
		jTextFieldCoordUpper0x.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCoordUpper0x.setColumns(10);
		panel3.add(jTextFieldCoordUpper0x);

		JButton jButtonReferPoint0 = new JButton("←参照点");
		jButtonReferPoint0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The index from 0 to 3 selects which of the four points gets the reference point,
				// in the order upper start, upper end, lower start, lower end.
				processReferPoint0(0);
			}
		});

		jTextFieldCoordUpper0z = new JTextField();
		jTextFieldCoordUpper0z.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCoordUpper0z.setColumns(10);
		panel3.add(jTextFieldCoordUpper0z);
		// The button is added after the z field, so it takes the fourth column even though it was
		// created earlier.
		panel3.add(jButtonReferPoint0);

		JPanel panel4 = new JPanel();
		panel4.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "上側の線の終点（測量X、測量Y、標高）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel2.add(panel4);
		panel4.setLayout(new GridLayout(0, 4, 0, 0));

		jTextFieldCoordUpper1y = new JTextField();
		jTextFieldCoordUpper1y.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCoordUpper1y.setColumns(10);
		panel4.add(jTextFieldCoordUpper1y);

		jTextFieldCoordUpper1x = new JTextField();
		jTextFieldCoordUpper1x.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCoordUpper1x.setColumns(10);
		panel4.add(jTextFieldCoordUpper1x);

		jTextFieldCoordUpper1z = new JTextField();
		jTextFieldCoordUpper1z.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCoordUpper1z.setColumns(10);
		panel4.add(jTextFieldCoordUpper1z);

		JButton jButtonReferPoint1 = new JButton("←参照点");
		jButtonReferPoint1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processReferPoint0(1);
			}
		});
		panel4.add(jButtonReferPoint1);

		JPanel panel5 = new JPanel();
		panelCenter.add(panel5);
		panel5.setLayout(new GridLayout(2, 1, 0, 0));

		JPanel panel6 = new JPanel();
		panel6.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "下側の線の始点（測量X、測量Y、標高）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel5.add(panel6);
		panel6.setLayout(new GridLayout(0, 4, 0, 0));

		jTextFieldCoordLower0y = new JTextField();
		jTextFieldCoordLower0y.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCoordLower0y.setColumns(10);
		panel6.add(jTextFieldCoordLower0y);

		jTextFieldCoordLower0x = new JTextField();
		jTextFieldCoordLower0x.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCoordLower0x.setColumns(10);
		panel6.add(jTextFieldCoordLower0x);

		jTextFieldCoordLower0z = new JTextField();
		jTextFieldCoordLower0z.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCoordLower0z.setColumns(10);
		panel6.add(jTextFieldCoordLower0z);

		JButton jButtonReferPoint2 = new JButton("←参照点");
		jButtonReferPoint2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processReferPoint0(2);
			}
		});
		panel6.add(jButtonReferPoint2);

		JPanel panel7 = new JPanel();
		panel7.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "下側の線の終点（測量X、測量Y、標高）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel5.add(panel7);
		panel7.setLayout(new GridLayout(0, 4, 0, 0));

		jTextFieldCoordLower1y = new JTextField();
		jTextFieldCoordLower1y.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCoordLower1y.setColumns(10);
		panel7.add(jTextFieldCoordLower1y);

		jTextFieldCoordLower1x = new JTextField();
		jTextFieldCoordLower1x.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCoordLower1x.setColumns(10);
		panel7.add(jTextFieldCoordLower1x);

		jTextFieldCoordLower1z = new JTextField();
		jTextFieldCoordLower1z.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCoordLower1z.setColumns(10);
		panel7.add(jTextFieldCoordLower1z);

		JButton jButtonReferPoint3 = new JButton("←参照点");
		jButtonReferPoint3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processReferPoint0(3);
			}
		});
		panel7.add(jButtonReferPoint3);

		JPanel panelSouth = new JPanel();
		jContentPane.add(panelSouth, BorderLayout.CENTER);
		// Five stacked rows: calculate and clear, the two results, the name, record, and the
		// message label.
		panelSouth.setLayout(new GridLayout(5, 1, 0, 0));

		JPanel panel9 = new JPanel();
		panel9.setBorder(new TitledBorder(null, "上記の設定で計算", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelSouth.add(panel9);

		JButton jButtonProcess0 = new JButton("計算");
		jButtonProcess0.setToolTipText("上記座標から急傾斜地を計算・表示します");
		jButtonProcess0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processProcess0();
			}
		});
		panel9.setLayout(new BorderLayout(0, 0));
		panel9.add(jButtonProcess0, BorderLayout.WEST);

		JButton jButtonClearCoordinate = new JButton("クリア");
		jButtonClearCoordinate.setToolTipText("座標の項目を全て空白にします");
		jButtonClearCoordinate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processClearCoordinate();
			}
		});
		panel9.add(jButtonClearCoordinate, BorderLayout.EAST);

		JPanel panel10 = new JPanel();
		panel10.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "急傾斜地の高さ、バッファ境界の長さ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSouth.add(panel10);
		panel10.setLayout(new GridLayout(0, 4, 0, 0));

		jTextFieldResultHeight = new JTextField();
		jTextFieldResultHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldResultHeight.setColumns(10);
		panel10.add(jTextFieldResultHeight);

		jTextFieldResultBuffer = new JTextField();
		jTextFieldResultBuffer.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldResultBuffer.setColumns(10);
		panel10.add(jTextFieldResultBuffer);

		JPanel panel11 = new JPanel();
		panel11.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "急傾斜地名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSouth.add(panel11);
		panel11.setLayout(new GridLayout(1, 0, 0, 0));

		jTextFieldStepSlopeName = new JTextField();
		jTextFieldStepSlopeName.setHorizontalAlignment(SwingConstants.LEFT);
		panel11.add(jTextFieldStepSlopeName);
		jTextFieldStepSlopeName.setColumns(10);

		JPanel panel12 = new JPanel();
		panel12.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイルへ追加する", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSouth.add(panel12);

		JButton jButtonRecortToShp = new JButton("記録");
		jButtonRecortToShp.setToolTipText("急傾斜地の情報をシェープに追加します");
		jButtonRecortToShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processRecortToShp0();
			}
		});
		panel12.setLayout(new BorderLayout(0, 0));
		panel12.add(jButtonRecortToShp, BorderLayout.WEST);

		JPanel panel13 = new JPanel();
		panel13.setBorder(new TitledBorder(null, "メッセージ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelSouth.add(panel13);
		panel13.setLayout(new GridLayout(0, 1, 0, 0));

		jLabelMessage = new JLabel("");
		panel13.add(jLabelMessage);

		JPanel panelProcessIni = new JPanel();
		jContentPane.add(panelProcessIni, BorderLayout.SOUTH);

		JButton jButtonSaveIni = new JButton("設定を保存");
		jButtonSaveIni.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		panelProcessIni.add(jButtonSaveIni);

		JButton jButtonOpenIni = new JButton("設定を開く");
		jButtonOpenIni.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		panelProcessIni.add(jButtonOpenIni);

		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The string passed is the key that DialogHelp uses to select this panel's help.
				DialogHelp.processHelp("SteepSlopePanel");
			}
		});
		panelProcessIni.add(jButtonHelp);

	}

	/**
	 * 自身の初期化
	 */
	public void initialize(){

		// The constructor never reads the ini file, so saved field values appear only after this
		// call loads the default file.
		updateIni(true, null);

	}

	//-----------------------------------------------------------------
	// 各種イベント操作
	//-----------------------------------------------------------------

	/**
	 * 参照点ボタンクリック
	 * @param indexUpperLower 0=上側の線の始点  1=上側の線の終点  2=下側の線の始点  3=下側の線の終点
	 */
	private void processReferPoint0(int indexUpperLower) {

		// 座標リストタブの現在の参照点
		int indexTab = appMediator.getPanelIndex(-1);
		// With no reference point, the method returns before touching any field, so no check or
		// confirm info is added.
		Point3d point3d = appMediator.getReferencePoint(indexTab);
		if (point3d == null) {
			return;
		}

		// フィールド追加、座標確認パネルへ表示
		String coordXStr = Fmt.fmt(point3d.x, 3);
		String coordYStr = Fmt.fmt(point3d.y, 3);
		String coordZStr = Fmt.fmt(point3d.z, 3);
		String pointName = null;
		// An index outside 0 to 3 matches no case, so no field changes and pointName stays null,
		// yet the check entry below is still added.
		switch (indexUpperLower) {
		case 0:
			jTextFieldCoordUpper0x.setText(coordXStr);
			jTextFieldCoordUpper0y.setText(coordYStr);
			jTextFieldCoordUpper0z.setText(coordZStr);
			pointName = "上側の線の始点";
			break;
		case 1:
			jTextFieldCoordUpper1x.setText(coordXStr);
			jTextFieldCoordUpper1y.setText(coordYStr);
			jTextFieldCoordUpper1z.setText(coordZStr);
			pointName = "上側の線の終点";
			break;
		case 2:
			jTextFieldCoordLower0x.setText(coordXStr);
			jTextFieldCoordLower0y.setText(coordYStr);
			jTextFieldCoordLower0z.setText(coordZStr);
			pointName = "下側の線の始点";
			break;
		case 3:
			jTextFieldCoordLower1x.setText(coordXStr);
			jTextFieldCoordLower1y.setText(coordYStr);
			jTextFieldCoordLower1z.setText(coordZStr);
			pointName = "下側の線の終点";
			break;
		}
		CheckInfo checkInfo = new CheckInfo(1);
		Object point2d = null;
		// The point is cloned so the check entry holds its own Point3d, not the object returned by
		// the mediator.
		point3d = (Point3d)point3d.clone();
		checkInfo.addInfo(pointName + " " + Fmt.getCoord(point3d, false), point2d, point3d);
		CheckedPanel checkedPanel = appMediator.getCheckedPanel1();
		// The check list changes only when the mediator has a check panel, but the confirm info is
		// refreshed either way.
		if (checkedPanel != null) {
			checkedPanel.appendCheckList(checkInfo);
			appMediator.popCoordListPanelChecked1();
		}

		// 座標確認情報の更新
		processReferPoint1();

		return;
	}

	/**
	 * 座標確認情報の更新
	 */
	private void processReferPoint1() {

		// 確認情報の作成
		CheckInfo checkInfo = new CheckInfo(10);
		// Numbering restarts for every refresh, so the confirm info describes only the current
		// field contents.
		consecutiveConfirm = 0;

		String coordX;
		String coordY;
		String coordZ;

		coordX = jTextFieldCoordUpper0x.getText();
		coordY = jTextFieldCoordUpper0y.getText();
		coordZ = jTextFieldCoordUpper0z.getText();
		String coordX1;
		String coordY1;
		String coordZ1;
		coordX1 = jTextFieldCoordUpper1x.getText();
		coordY1 = jTextFieldCoordUpper1y.getText();
		coordZ1 = jTextFieldCoordUpper1z.getText();
		// A line is shown only when all six of its fields are filled; a half-filled line is
		// skipped without a message. Example: upper start (100, 200, 50) and upper end (110, 200,
		// 52) give a two-point polyline labelled at (105, 200, 51).
		if (coordX != null && coordX.length() > 0 &&
			coordY != null && coordY.length() > 0 &&
			coordZ != null && coordZ.length() > 0 &&
			coordX1 != null && coordX1.length() > 0 &&
			coordY1 != null && coordY1.length() > 0 &&
			coordZ1 != null && coordZ1.length() > 0) {
			double minCoordX = StringUtil.parseDouble(coordX);
			double minCoordY = StringUtil.parseDouble(coordY);
			double minCoordZ = StringUtil.parseDouble(coordZ);
			double maxCoordX = StringUtil.parseDouble(coordX1);
			double maxCoordY = StringUtil.parseDouble(coordY1);
			double maxCoordZ = StringUtil.parseDouble(coordZ1);
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(minCoordX, minCoordY, minCoordZ);
			polyline3d.add(maxCoordX, maxCoordY, maxCoordZ);
			// The label point is the plain 3D average of the two ends.
			Point3d point3d = new Point3d((minCoordX + maxCoordX) / 2.0, (minCoordY + maxCoordY) / 2.0, (minCoordZ + maxCoordZ) / 2.0);
			consecutiveConfirm++;
			checkInfo.addInfo(consecutiveConfirm, "上側の線", polyline3d, point3d, polyline3d);
		}

		coordX = jTextFieldCoordLower0x.getText();
		coordY = jTextFieldCoordLower0y.getText();
		coordZ = jTextFieldCoordLower0z.getText();
		coordX1 = jTextFieldCoordLower1x.getText();
		coordY1 = jTextFieldCoordLower1y.getText();
		coordZ1 = jTextFieldCoordLower1z.getText();
		// The lower line follows the same all-six-fields rule and gets the next number, 1 or 2
		// depending on whether the upper line was complete.
		if (coordX != null && coordX.length() > 0 &&
			coordY != null && coordY.length() > 0 &&
			coordZ != null && coordZ.length() > 0 &&
			coordX1 != null && coordX1.length() > 0 &&
			coordY1 != null && coordY1.length() > 0 &&
			coordZ1 != null && coordZ1.length() > 0) {
			double minCoordX = StringUtil.parseDouble(coordX);
			double minCoordY = StringUtil.parseDouble(coordY);
			double minCoordZ = StringUtil.parseDouble(coordZ);
			double maxCoordX = StringUtil.parseDouble(coordX1);
			double maxCoordY = StringUtil.parseDouble(coordY1);
			double maxCoordZ = StringUtil.parseDouble(coordZ1);
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(minCoordX, minCoordY, minCoordZ);
			polyline3d.add(maxCoordX, maxCoordY, maxCoordZ);
			Point3d point3d = new Point3d((minCoordX + maxCoordX) / 2.0, (minCoordY + maxCoordY) / 2.0, (minCoordZ + maxCoordZ) / 2.0);
			consecutiveConfirm++;
			checkInfo.addInfo(consecutiveConfirm, "下側の線", polyline3d, point3d, polyline3d);
		}

		// When both lines are incomplete, nothing is sent to the mediator.
		if (consecutiveConfirm > 0) {
			appMediator.setCheckInfoConfirm(checkInfo);
		}
		return;
	}

	/**
	 * Segment3dを作成
	 * @return    Segment3dの配列    [0]=上側の線, [1]=下側の線
	 */
	private Segment3d[] createSegment3d() {

		// 線オブジェクトの作成
		Segment3d segment3d[] = new Segment3d[2];
		String coordX;
		String coordY;
		String coordZ;

		// 上側の線
		coordX = jTextFieldCoordUpper0x.getText();
		coordY = jTextFieldCoordUpper0y.getText();
		coordZ = jTextFieldCoordUpper0z.getText();
		String coordX1;
		String coordY1;
		String coordZ1;
		coordX1 = jTextFieldCoordUpper1x.getText();
		coordY1 = jTextFieldCoordUpper1y.getText();
		coordZ1 = jTextFieldCoordUpper1z.getText();
		// Any empty field in either line returns null at once, so a non-null result always holds
		// both segments, upper at index 0 and lower at index 1.
		if (coordX != null && coordX.length() > 0 &&
			coordY != null && coordY.length() > 0 &&
			coordZ != null && coordZ.length() > 0 &&
			coordX1 != null && coordX1.length() > 0 &&
			coordY1 != null && coordY1.length() > 0 &&
			coordZ1 != null && coordZ1.length() > 0) {
			double minCoordX = StringUtil.parseDouble(coordX);
			double minCoordY = StringUtil.parseDouble(coordY);
			double minCoordZ = StringUtil.parseDouble(coordZ);
			double maxCoordX = StringUtil.parseDouble(coordX1);
			double maxCoordY = StringUtil.parseDouble(coordY1);
			double maxCoordZ = StringUtil.parseDouble(coordZ1);
			// The start fields become the init point and the end fields the term point;
			// processProcess0 reads them back as initX..initZ and termX..termZ.
			segment3d[0] = new Segment3d(minCoordX, minCoordY, minCoordZ, maxCoordX, maxCoordY, maxCoordZ);
		}
		else {
			return null;
		}

		// 下側の線
		coordX = jTextFieldCoordLower0x.getText();
		coordY = jTextFieldCoordLower0y.getText();
		coordZ = jTextFieldCoordLower0z.getText();
		coordX1 = jTextFieldCoordLower1x.getText();
		coordY1 = jTextFieldCoordLower1y.getText();
		coordZ1 = jTextFieldCoordLower1z.getText();
		if (coordX != null && coordX.length() > 0 &&
			coordY != null && coordY.length() > 0 &&
			coordZ != null && coordZ.length() > 0 &&
			coordX1 != null && coordX1.length() > 0 &&
			coordY1 != null && coordY1.length() > 0 &&
			coordZ1 != null && coordZ1.length() > 0) {
			double minCoordX = StringUtil.parseDouble(coordX);
			double minCoordY = StringUtil.parseDouble(coordY);
			double minCoordZ = StringUtil.parseDouble(coordZ);
			double maxCoordX = StringUtil.parseDouble(coordX1);
			double maxCoordY = StringUtil.parseDouble(coordY1);
			double maxCoordZ = StringUtil.parseDouble(coordZ1);
			segment3d[1] = new Segment3d(minCoordX, minCoordY, minCoordZ, maxCoordX, maxCoordY, maxCoordZ);
		}
		else {
			return null;
		}

		return segment3d;
	}

	/**
	 * 計算ボタンクリック
	 */
	private void processProcess0() {

		// ワーク
		polyline3d_private = null;

		// TINの有無を確認
		LandReport landReport = appMediator.getLandReport();
		// polyline3d_private is cleared just above, so any early return below (no TIN, missing
		// lines, height under 5 m) leaves no polygon for the record button to write.
		TriPointTile[] triPointTileArray = appMediator.getTriPointTileEach();
		if (triPointTileArray == null || triPointTileArray.length == 0) {
			appMediator.showWarningDialog(tabName, "TINがありません");
			return;
		}

		// 上側と下側の線オブジェクトの作成
		Segment3d segment3d[] = createSegment3d();
		// The input is checked before updateIni saves, so incomplete input never overwrites the
		// default ini file.
		if (segment3d == null) {
			appMediator.showWarningDialog(tabName, "上側と下側の両方の線分の座標をセットして下さい");
			return;
		}

		// 設定保存
		updateIni(false, null);

		// 確認情報、リセット
		CheckInfo checkInfo = new CheckInfo(10);
		// Entries are numbered in the order they are added: 1 and 2 for the lines, 3 and 4 for the
		// height differences, 5 and 6 for the extension lines, and 7 for the 10 m polygon; a run
		// that stops under 5 m ends at 4.
		consecutiveChecked = 0;
		// 上側の線
		if (checkInfo != null) {
			Polyline3d polyline3d = segment3d[0].createPolyline3d();
			Point3d point3d = polyline3d.getMiddlePoint2D();
			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked, "上側の線", polyline3d, point3d, polyline3d);
			// 下側の線
			Polyline3d polyline3d1 = segment3d[1].createPolyline3d();
			Point3d point3d1 = polyline3d1.getMiddlePoint2D();
			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked, "下側の線", polyline3d1, point3d1, polyline3d1);
		}

		//
		// 各点のZ値をTINから取得
		//

		Point3d point3d[] = new Point3d[4];
		int pointIdx = 0;
		for (int i = 0; i < 2; i++) {
			point3d[pointIdx] = new Point3d(segment3d[i].initX, segment3d[i].initY, segment3d[i].initZ);
			// On success, the altitude the call leaves in the point replaces the typed z. On
			// failure, a warning is reported and the typed z is put back, so the run goes on with
			// the input value.
			if (!appMediator.getAltitudeFormTin(point3d[pointIdx], true)) {
				landReport.report(Reportable.WARNING, "上側の線分の始点について、TINからのZ値が取得できません");
				point3d[pointIdx].z = segment3d[i].initZ; // 入力されたZ値を設定
			}
			pointIdx++;
			point3d[pointIdx] = new Point3d(segment3d[i].termX, segment3d[i].termY, segment3d[i].termZ);
			if (!appMediator.getAltitudeFormTin(point3d[pointIdx], true)) {
				landReport.report(Reportable.WARNING, "上側の線分の始点について、TINからのZ値が取得できません");
				point3d[pointIdx].z = segment3d[i].termZ; // 入力されたZ値を設定
			}
			pointIdx++;
		}

		// 標高差と傾斜角度と最大引き伸ばし距離を取得・計算
		double diffHeight1 = point3d[0].z - point3d[2].z;
		// diffHeight1 pairs the start ends and diffHeight2 the end ends, each as upper minus
		// lower, so a value is negative where the upper point lies lower.
		double diffHeight2 = point3d[1].z - point3d[3].z;
		Chk.wrt("SteepSlopePanel::processProcess diffInit = " + diffHeight1);
		Chk.wrt("SteepSlopePanel::processProcess diffTerm = " + diffHeight2);
		// The larger difference drives the buffer choice; for example, 12.3 and 8.0 give 12.3.
		double maxHeight = (diffHeight1 > diffHeight2 ? diffHeight1 : diffHeight2);
		jTextFieldResultHeight.setText(Fmt.fmt(maxHeight, 3));
		// 確認情報の更新
		if (checkInfo != null) {
			// 標高差（始点側）
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(point3d[0]);
			polyline3d.add(point3d[2]);
			Point3d point3d1 = polyline3d.getMiddlePoint2D();
			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked, "始点側の標高差 = " + Fmt.fmt(diffHeight1, 3) + "m", polyline3d, point3d1, polyline3d);
			// 標高差（終点側）
			Polyline3d polyline3d1 = new Polyline3d(2);
			polyline3d1.add(point3d[1]);
			polyline3d1.add(point3d[3]);
			Point3d point3d2 = polyline3d1.getMiddlePoint2D();
			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked, "終点側の標高差 = " + Fmt.fmt(diffHeight2, 3) + "m", polyline3d1, point3d2, polyline3d1);
		}
		landReport.report(Reportable.REPORT, "始点側の標高差 = " + Fmt.fmt(diffHeight1, 3) + "m");
		landReport.report(Reportable.REPORT, "終点側の標高差 = " + Fmt.fmt(diffHeight2, 3) + "m");
		// 傾斜角度
		double dx = point3d[0].x - point3d[2].x;
		double dy = point3d[0].y - point3d[2].y;
		double dz = point3d[0].z - point3d[2].z;
		// This is the angle of the upper point seen from the lower one: atan2 of the height over
		// the horizontal distance, in degrees. Example: dz 12 over a horizontal 16 gives 36.870
		// degrees, and a negative dz gives a negative angle.
		double degree = Math.toDegrees(Math.atan2(dz, Math.sqrt(dx * dx + dy * dy)));
		landReport.report(Reportable.REPORT, "始点側の傾斜角 = " + Fmt.fmt(degree, 3) + "度");
		dx = point3d[1].x - point3d[3].x;
		dy = point3d[1].y - point3d[3].y;
		dz = point3d[1].z - point3d[3].z;
		degree = Math.toDegrees(Math.atan2(dz, Math.sqrt(dx * dx + dy * dy)));
		landReport.report(Reportable.REPORT, "終点側の傾斜角 = " + Fmt.fmt(degree, 3) + "度");

		// 最大引き伸ばし距離
		// バッファの大きさ（標高差の最大値から決定）
		double bufferMax;
		// Step table on the larger height difference: 20 m or more gives 50 m, 15 m gives 40 m, 10
		// m gives 30 m, 5 m gives 20 m. Example: 12.3 m falls in the 10 m step, so the buffer is
		// 30 m.
		if (maxHeight >= 20.0) {
			bufferMax = 50.0;
		}
		else if (maxHeight >= 15.0) {
			bufferMax = 40.0;
		}
		else if (maxHeight >= 10.0) {
			bufferMax = 30.0;
		}
		else if (maxHeight >= 5.0) {
			bufferMax = 20.0;
		}
		else {
			// Under 5 m, no buffer, extension or polygon is built. The buffer field is emptied,
			// and only the line and height entries are published before returning.
			landReport.report(Reportable.ATTENTION, "標高差の最大値 = " + Fmt.fmt(maxHeight, 3) + "m" + "　は5m未満です");
			jTextFieldResultBuffer.setText("");
			if (consecutiveChecked > 0) {
				appMediator.setCheckInfoChecked1(checkInfo, tabName);
				appMediator.showReportLastRow();
				appMediator.popReportPanel();
			}
			return;
		}
		landReport.report(Reportable.REPORT, "バッファの最大値 = " + Fmt.fmt(bufferMax, 1) + "m");
		jTextFieldResultBuffer.setText(Fmt.fmt(bufferMax, 3));

		//
		// バッファの大きさ（最大引き伸ばし距離）だけ延長した点を、X、Y座標で求める
		//

		Point2d appendPoint[] = new Point2d[2];
		// The extended point comes back through Geom2d's static intersectionX and intersectionY,
		// so each result is copied into a Point2d right after its call. The start side runs from
		// the upper start through the lower start, and the end side from the upper end through the
		// lower end.
		boolean rets = Geom2d.getExtendPoint(point3d[0].x, point3d[0].y, point3d[2].x, point3d[2].y, bufferMax);
		if (rets) {
			appendPoint[0] = new Point2d(Geom2d.intersectionX, Geom2d.intersectionY);
		}
		rets = Geom2d.getExtendPoint(point3d[1].x, point3d[1].y, point3d[3].x, point3d[3].y, bufferMax);
		if (rets) {
			appendPoint[1] = new Point2d(Geom2d.intersectionX, Geom2d.intersectionY);
		}


		// 確認情報の更新
		if (checkInfo != null) {
			// 始点側の延長線
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(point3d[2]);
			// This line is drawn from the lower point to the extended point at the lower point's
			// height, so the check line shows only the horizontal extension.
			polyline3d.add(appendPoint[0].x, appendPoint[0].y, point3d[2].z);
			Point3d point3d2 = polyline3d.getMiddlePoint2D();
			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked, "始点側の延長線　最大距離 = " + Fmt.fmt(bufferMax, 3) + "m", polyline3d, point3d2, polyline3d);
			// 終点側の延長線
			Polyline3d polyline3d1 = new Polyline3d(2);
			polyline3d1.add(point3d[3]);
			polyline3d1.add(appendPoint[1].x, appendPoint[1].y, point3d[3].z);
			Point3d point3d1 = polyline3d1.getMiddlePoint2D();
			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked, "終点側の延長線　最大距離 = " + Fmt.fmt(bufferMax, 3) + "m", polyline3d1, point3d1, polyline3d1);
		}

		// 10mバッファのポリゴンを作成
		processProcess1(point3d, appendPoint, bufferMax, checkInfo);

		// Publishes the check info under this tab's name, then moves the report view to its last
		// row and brings the report panel forward.
		if (consecutiveChecked > 0) {
			appMediator.setCheckInfoChecked1(checkInfo, tabName);
			appMediator.showReportLastRow();
			appMediator.popReportPanel();
		}
		return;
	}

	/**
	 * 10mバッファで広げたポリゴンを作成
	 * @param point3d       3D点配列
	 * @param appendPoint2d 延長点配列
	 * @param bufferMax     最大バッファ長さ
	 * @param checkInfo     確認情報
	 */
	private void processProcess1(Point3d point3d[], Point2d appendPoint2d[], double bufferMax, CheckInfo checkInfo) {

		//
		// 10mバッファを作成
		//

		double x[] = new double[5];
		double y[] = new double[5];
		// The closed ring has five vertices: [0] the start-side point at bufferMax minus 10 m, [1]
		// the end-side point at the same distance, [2] the upper end, [3] the upper start, and [4]
		// a copy of [0]. Example: a 30 m buffer places [0] and [1] 20 m along the extensions, and
		// the 10 m widening below is added on top.
		int rowSum = 0;
		// 延長線上で、最大バッファから10mを差し引いた点
		Geom2d.getExtendPoint(point3d[0].x, point3d[0].y, point3d[2].x, point3d[2].y, bufferMax - BUFFER_LENGTH_10M);
		// The result is read straight from Geom2d's static fields after each call, before the next
		// call is made.
		x[rowSum] = Geom2d.intersectionX;
		y[rowSum] = Geom2d.intersectionY;
		rowSum++;
		Geom2d.getExtendPoint(point3d[1].x, point3d[1].y, point3d[3].x, point3d[3].y, bufferMax - BUFFER_LENGTH_10M);
		x[rowSum] = Geom2d.intersectionX;
		y[rowSum] = Geom2d.intersectionY;
		rowSum++;
		x[rowSum] = point3d[1].x;
		y[rowSum] = point3d[1].y;
		rowSum++;
		x[rowSum] = point3d[0].x;
		y[rowSum] = point3d[0].y;
		rowSum++;
		// The last vertex repeats the first so the ring passes back to its start.
		x[rowSum] = x[0]; // 始点で閉じる
		y[rowSum] = y[0];

		// ポリライン平行化
		double xBuf[] = new double[10];
		double yBuf[] = new double[10];
		// Offsets the 5-point ring by BUFFER_LENGTH_10M into xBuf and yBuf, which have room for 10
		// points. paraN is the count written, and it sizes z and both polylines built from these
		// arrays.
		int paraN = Geom2d.getParallelPolylineSimple(5, x, y, false, BUFFER_LENGTH_10M, xBuf, yBuf);
		Chk.wrt("SteepSlopePanel::processProcess1 paraN=" + paraN);
		double z[] = new double[paraN];
		for (int i = 0; i < paraN; i++) {
			// Each point starts with z at -999.0, and only a successful TIN lookup copies an
			// altitude into z[i].
			Point3d epsonPoint = new Point3d(xBuf[i], yBuf[i], -999.0); // TINからZ値を取得
			if (appMediator.getAltitudeFormTin(epsonPoint, true)) {
				z[i] = epsonPoint.z;
			}
		}

		// 確認情報ポリライン3D情報の追加
		if (checkInfo != null) {
			// Two Polyline3d objects are built from the same arrays: this one for the check entry,
			// and a second one kept in polyline3d_private, which processRecortToShp1 clones before
			// writing.
			Polyline3d polyline3d = new Polyline3d(paraN, xBuf, yBuf, z);
			Point3d point3d2 = polyline3d.getFirstPoint();
			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked, "10mバッファで広げたポリゴン", polyline3d, point3d2, polyline3d);
		}

		// 記録用のポリゴンを保持
		polyline3d_private = new Polyline3d(paraN, xBuf, yBuf, z);

		return;
	}

	/**
	 * 座標をクリアボタンクリック
	 */
	private void processClearCoordinate() {

		// A false answer leaves every field untouched. Only the twelve coordinate fields are
		// cleared, not the results or the name.
		boolean rets = appMediator.showConfirmDialog(tabName, "座標の項目を全て空白にします");
		if (rets == false) {
			return;
		}
		jTextFieldCoordUpper0x.setText("");
		jTextFieldCoordUpper0y.setText("");
		jTextFieldCoordUpper0z.setText("");
		jTextFieldCoordUpper1x.setText("");
		jTextFieldCoordUpper1y.setText("");
		jTextFieldCoordUpper1z.setText("");
		jTextFieldCoordLower0x.setText("");
		jTextFieldCoordLower0y.setText("");
		jTextFieldCoordLower0z.setText("");
		jTextFieldCoordLower1x.setText("");
		jTextFieldCoordLower1y.setText("");
		jTextFieldCoordLower1z.setText("");
		return;
	}

	/**
	 * IniFileの内容をGUI部品に設定・GUI部品の内容をIniFileへ保存
	 * @param isLoad        true:内容を読込  false:内容を保存
	 * @param file          読込・保存ファイル（nullの場合は既定のファイル）
	 */
	private void updateIni(boolean isLoad, File file){

		//
		// 設定ファイル操作の準備
		//

		DialogInit dlgIni = new DialogInit(tabName);

		// Loading reads the file before the fields are filled, and saving fills the store from the
		// fields before writing, so the read and save calls must stay on these sides of the
		// per-field calls.
		if (isLoad) {
			if (file == null) {
				dlgIni.readFile(); // 既定ファイルから読込
			}
			else {
				dlgIni.readFile(file.getAbsolutePath(), appMediator.getLandReport()); // 読込ファイル選択時処理
			}
		}

		// The key strings name the entries in the ini file; a key must stay the same for settings
		// saved under it to match.
		dlgIni.updateIni(jTextFieldCoordUpper0x,   "jTextFieldCoordUpper0x",   isLoad);
		dlgIni.updateIni(jTextFieldCoordUpper0y,   "jTextFieldCoordUpper0y",   isLoad);
		dlgIni.updateIni(jTextFieldCoordUpper0z,   "jTextFieldCoordUpper0z",   isLoad);
		dlgIni.updateIni(jTextFieldCoordUpper1x,   "jTextFieldCoordUpper1x",   isLoad);
		dlgIni.updateIni(jTextFieldCoordUpper1y,   "jTextFieldCoordUpper1y",   isLoad);
		dlgIni.updateIni(jTextFieldCoordUpper1z,   "jTextFieldCoordUpper1z",   isLoad);
		dlgIni.updateIni(jTextFieldCoordLower0x,   "jTextFieldCoordLower0x",   isLoad);
		dlgIni.updateIni(jTextFieldCoordLower0y,   "jTextFieldCoordLower0y",   isLoad);
		dlgIni.updateIni(jTextFieldCoordLower0z,   "jTextFieldCoordLower0z",   isLoad);
		dlgIni.updateIni(jTextFieldCoordLower1x,   "jTextFieldCoordLower1x",   isLoad);
		dlgIni.updateIni(jTextFieldCoordLower1y,   "jTextFieldCoordLower1y",   isLoad);
		dlgIni.updateIni(jTextFieldCoordLower1z,   "jTextFieldCoordLower1z",   isLoad);
		// Only the result and name text is stored, not polyline3d_private, so after loading
		// settings a polygon can be recorded only after calculating again.
		dlgIni.updateIni(jTextFieldResultHeight,   "jTextFieldResultHeight",   isLoad);
		dlgIni.updateIni(jTextFieldResultBuffer,   "jTextFieldResultBuffer",   isLoad);
		dlgIni.updateIni(jTextFieldStepSlopeName,   "jTextFieldStepSlopeName",   isLoad);

		if (isLoad == false) {
			if (file == null) {
				dlgIni.saveFile(); // 既定ファイルへ保存
			}
			else {
				dlgIni.saveFile(file.getAbsolutePath(), appMediator.getLandReport()); // ファイル保存時処理
			}

		}
		else {
			updateEnabled();
		}
		return;
	}

	/**
	 * コンポーネントの活性化を更新
	 */
	private void updateEnabled(){
		return;
	}

	//
	// シェープへ追加
	//

	/**
	 * 記録ボタンクリック
	 */
	private void processRecortToShp0() {

		// 設定の保存
		updateIni(false, null);

		//
		// 実行
		//

		Vector3d offsetVector = appMediator.getOffsetVector();

		// 設定を採取
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);

		// 操作の作成および保存
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, tabName);

		// ポリライン
		String message = "";
		// The polyline record is written first, then the polygon record, both into the same
		// GeoStateEdit that goes to the undo manager as one edit. Each call returns a creation
		// note or an empty string.
		String msg1 = processRecortToShp1(true, offsetVector, geoStateEdit);
		if (msg1 != null && msg1.length() > 0) {
			message += " " + msg1;
		}

		// ポリゴン
		msg1 = processRecortToShp1(false, offsetVector, geoStateEdit);
		if (msg1 != null && msg1.length() > 0) {
			message += " " + msg1;
		}
		// The label shows only creation notes, each a space followed by the new file name and 作成,
		// and it is empty when both targets already existed or were skipped.
		jLabelMessage.setText(message);

		// 操作の終了
		geoStateEdit.end();

		// undoマネージャへ保存
		appMediator.addUndoableEdit(geoStateEdit, false);
		// Drawing is refreshed through updateDraw and draw2D only after the edit has been ended
		// and handed to the undo manager.
		appMediator.updateDraw();
		appMediator.draw2D();
		appMediator.showReportLastRow();

		return;
	}

	/**
	 * シェープファイルに記録
	 * @param isPolyline    true=ポリライン  false=ポリゴン
	 * @param offsetVector    座標オフセット
	 * @param geoStateEdit    undo用に元の属性の保存領域
	 * @return    処理結果（メッセージ）
	 */
	private String processRecortToShp1(boolean isPolyline, Vector3d offsetVector, GeoStateEdit geoStateEdit) {

		//
		// 共通
		//

		LandReport landReport = appMediator.getLandReport();
		// On each skip below, a warning goes to the report and the empty message is returned, so
		// the caller adds nothing to the label for that target.
		String message = "";

		// ポリゴンの場合で座標が無い場合は何もしない
		if (isPolyline == false) {
			// polyline3d_private is null until a calculation reaches the polygon step, for example
			// after a run that stopped under 5 m.
			if (polyline3d_private == null) {
				landReport.report(Reportable.WARNING, "シェープファイルに記録するポリゴンがありません");
				return(message);
			}
		}
		// ポリラインの場合で座標が無い場合は何もしない
		else if (createSegment3d() == null) {
			landReport.report(Reportable.WARNING, "上側と下側の両方の線分の座標をセットして下さい");
			return(message);
		}

		//
		// 書き込み先のシェープファイルを特定
		//

		// 該当するシェープファイルを検索、または新規作成
		Object bitmap = null;
		SHPScene shpScene;
		// The flag is negated because processSearchShpData takes an is-polygon flag: a polyline
		// write searches for polyline targets.
		SHPData shpData = processSearchShpData(!isPolyline);
		// With no matching shapefile, a new one is made in the folder from LastFolder, named
		// polyline.shp or polygon.shp and holding the three attribute fields.
		if (shpData == null) {

			// フィールド追加
			String fieldNameArray[] = new String[3];
			// These are parallel arrays with one slot per field. Slots left unset stay 0, so the
			// name field has no decimals and both option arrays are all zero.
			char fieldTypeArray[] = new char[3]; // C:文字列 N:数値
			int fieldLength[] = new int[3];
			int fieldDecimal[] = new int[3];
			int fieldOption1[] = new int[3];
			int fieldOption2[] = new int[3];
			int index = 0;
			fieldNameArray[index] = FIELD_NAME_STEEP_SLOPE_NAME; // 当該急傾斜地名
			fieldTypeArray[index] = 'C'; // 文字列
			// The name field is a 10-wide string, the same width as the two numeric fields with 3
			// decimals.
			fieldLength[index] = 10;
			index++;
			fieldNameArray[index] = FIELD_NAME_HEIGHT; // 高さ「M」
			fieldTypeArray[index] = 'N'; // 数値
			fieldLength[index] = 10;
			fieldDecimal[index] = 3; // 小数点以下桁数
			index++;
			fieldNameArray[index] = FIELD_NAME_BUFFER; // バッファ「M」
			fieldTypeArray[index] = 'N'; // 数値
			fieldLength[index] = 10;
			fieldDecimal[index] = 3; // 小数点以下桁数

			// 新規作成
			LastFolder lastFolder = new LastFolder(230);
			File folderFile = lastFolder.getFolderFile();
			File file = null;
			if (isPolyline == false) {
				file = new File(folderFile, "polygon.shp");
			}
			else {
				file = new File(folderFile, "polyline.shp");
			}
			// The first argument is a type code that differs between polyline and polygon. The new
			// data is made editable and loaded into a scene through SHPReadAction, whose scene
			// takes the elements added below.
			shpData = new SHPData(isPolyline ? 13 : 15, file.getName(), file.getAbsolutePath(), fieldNameArray, fieldTypeArray, fieldLength, fieldDecimal, fieldOption1, fieldOption2, landReport);
			shpData.setEditable();
			Color pointColor = Color.CYAN;
			shpScene = SHPReadAction.process5(shpData, 0, shpData.getFileName(), tabName, 0f, pointColor, true, null, null, appMediator, false).getShpScene();
			landReport.report(Reportable.REPORT, shpData.getFileName() + " 新規作成");
			message += shpData.getFileName() + "作成";
		}
		else {
			// An existing target reuses its own scene, which is why the scene updates below check
			// it for null.
			shpScene = shpData.getShpScene();
		}

		//
		// シェープファイルに記録
		//

		SHPRecord shpRecord = shpData.createNewRecord();

		// 急傾斜地名
		String attribute = jTextFieldStepSlopeName.getText();
		// The name is written only when non-empty and present as a field; an existing target
		// always has it, because processSearchShpData requires it.
		if (attribute != null && attribute.length() > 0 && shpData.hasFieldName(FIELD_NAME_STEEP_SLOPE_NAME)) {
			shpRecord.setAttributeString(FIELD_NAME_STEEP_SLOPE_NAME, attribute);
		}

		// 高さ「M」
		attribute = jTextFieldResultHeight.getText();
		if (attribute != null && attribute.length() > 0) {
			// Non-numeric text is skipped rather than stopping the record; numeric text is parsed
			// and reformatted with 3 as the digit argument.
			if (StringUtil.isNumber(attribute)) {
				String heightStr = Fmt.fmt(StringUtil.parseDouble(attribute), 3);
				if (shpData.hasFieldName(FIELD_NAME_HEIGHT)) {
					shpRecord.setAttributeString(FIELD_NAME_HEIGHT, heightStr);
				}
			}
		}

		// バッファ「M」
		attribute = jTextFieldResultBuffer.getText();
		if (attribute != null && attribute.length() > 0) {
			if (StringUtil.isNumber(attribute)) {
				String bufferStr = Fmt.fmt(StringUtil.parseDouble(attribute), 3);
				if (shpData.hasFieldName(FIELD_NAME_BUFFER)) {
					shpRecord.setAttributeString(FIELD_NAME_BUFFER, bufferStr);
				}
			}
		}

		// ポリライン
		if (isPolyline) {

			// 上側と下側の線オブジェクトの作成
			Segment3d segment3d[] = createSegment3d();
			// createSegment3d was already checked non-null above and the fields have not changed
			// since, so both segments exist; each becomes its own element of the one record.
			for (int i = 0; i < segment3d.length; i++) {

				// 座標に変更
				Polyline3d polyline3d = segment3d[i].createPolyline3d();

				// 追加
				SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, shpRecord);
				shpRecord.addElement(shpPolyline);

				// 操作の保存
				shpPolyline.setDeleted(true);
				// The edit's pre-state is captured while the element is flagged deleted, and the
				// flag is then cleared on the live element.
				shpPolyline.storeState(geoStateEdit.getPreState());
				shpPolyline.setDeleted(false);

				// シーングラフに追加
				if (shpScene != null) {
					// Elements go into the scene shifted by the mediator's offset vector, the same
					// one passed to GeoStateInfo.
					SHPLoader.addPolyline(shpPolyline, shpScene, offsetVector);
				}
			}
		}
		// 4角ポリゴン
		else {
			
			// 計算済みのポリゴンを複製
			Polyline3d polyline3d = (Polyline3d)polyline3d_private.clone();

			// 面積が正の場合は向きを反転
			if (polyline3d.getArea2D() > 0) {
				// Reversing when getArea2D is positive leaves the recorded ring with a
				// non-positive signed area, whatever direction the widened polygon came out in.
				polyline3d.reverse();
			}

			// 追加
			SHPPolyline shpPolygon = new SHPPolyline(polyline3d, true, false, shpRecord);
			shpRecord.addElement(shpPolygon);

			// 操作の保存
			shpPolygon.setDeleted(true);
			shpPolygon.storeState(geoStateEdit.getPreState());
			shpPolygon.setDeleted(false);

			// シーングラフに追加
			if (shpScene != null) {
				SHPLoader.addPolyline(shpPolygon, shpScene, offsetVector);
			}
		}

		// レコード追加
		shpData.addRecord(shpRecord);

		// タブ名＋レポートパネルへメッセージ出力
		appMediator.reportReport(tabName + " : " + shpData.getFileName() + " 1個のレコードを追加しました");

		return (message);
	}

	/**
	 * 急傾斜地名のフィールドを持つシェープデータを検索
	 * @param isPolygon    true=ポリゴン  false=ポリライン
	 * @return 該当するシェープデータ（無い場合はnull）
	 */
	private SHPData processSearchShpData(boolean isPolygon) {

		SHPData shpDataArray[] = appMediator.getShpDataArray();
		// A null array finds nothing, which makes the caller create a new shapefile.
		if (shpDataArray == null) {
			return(null);
		}

		// The first match wins, in the mediator's array order; a target needs both the name field
		// and the requested geometry.
		for (int i = 0; i < shpDataArray.length; i++) {

			//
			// 補足情報項目を検索
			//

			// 急傾斜地名
			if (shpDataArray[i].hasFieldName(FIELD_NAME_STEEP_SLOPE_NAME) == false) {
				continue;
			}

			// ポリゴン
			if (isPolygon) {
				if (shpDataArray[i].isPolygon() == false) {
					continue;
				}
			}
			// ポリライン
			else {
				if (shpDataArray[i].isPolyline() == false) {
					continue;
				}
			}

			return shpDataArray[i];
		}

		return(null);
	}

	//
	// 設定保存
	//

	/**
	 * 設定保存ボタンクリック
	 */
	private void processInitSave(){

		// A null file leaves the settings alone; otherwise the field texts are written to the
		// chosen file instead of the default one.
		File file = DialogInit.getFileSave(tabName, this);
		if (file != null) {
			updateIni(false, file);
		}
		return;
	}

	/**
	 * 設定を開くボタンクリック
	 */
	private void processInitOpen(){

		// A null file does nothing; otherwise the chosen file is read into the fields, replacing
		// their current text.
		File file = DialogInit.getFileOpen(tabName, this);
		if (file != null) {
			updateIni(true, file);
		}
		return;
	}

}
