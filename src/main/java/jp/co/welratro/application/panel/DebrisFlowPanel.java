/*
 * Computes and displays a debris flow fan: a circular sector centred on the apex, whose radius is
 * the horizontal distance from the apex to the lower end point, widened left and right of the flow
 * direction by the open angle. processProcess0 parses both points, replaces their elevations with
 * TIN heights where the mediator supplies them, builds the sector with createFan, and reports the
 * horizontal distance, height difference and mean slope. It then adds the apex, flow line and
 * sector to the checked list and redraws. Coordinates are entered as surveying X/Y and held
 * internally in math axes, with X and Y swapped. updateIni stores the fields per tabName, and a
 * successful calculation saves them as the defaults.
 */
package jp.co.welratro.application.panel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedPanel;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 土石流のパネル
 * 扇頂部と流下方向の下端の点から、扇頂部を中心に流下方向の左右へ開き角だけ広げた扇形の範囲を求めて表示する
 */
public class DebrisFlowPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** 扇形の円弧の点の角度の間隔(度) */
	private static final double ARC_STEP_DEGREE = 5.0;
	/** 土石流の範囲とする勾配の下限(度) */
	private static final double SLOPE_MIN_DEGREE = 2.0;

	/** タブの名称 */
	private final String tabName;
	/** メインフレームの窓口 */
	private final AppMediator appMediator;

	/** 扇頂部と下端の座標 (各3個: 測量X、測量Y、標高) */
	private final JTextField[] jTextFieldApex = createFields();
	/**
	 * Index 0 is surveying X, index 1 is surveying Y and index 2 is elevation, the same layout as
	 * jTextFieldApex.
	 */
	private final JTextField[] jTextFieldEnd = createFields();
	/**
	 * Accepted only when it is greater than 0 and at most 180 degrees.
	 */
	private final JTextField jTextFieldOpenAngle = new JTextField("30.0", 10);
	/**
	 * Starts as a single space rather than empty text so the message row keeps its height before
	 * the first calculation.
	 */
	private final JLabel jLabelMessage = new JLabel(" ");

	/**
	 * コンストラクタ
	 * @param tabName タブの名称
	 * @param appMediator メインフレームの窓口
	 */
	public DebrisFlowPanel(String tabName, AppMediator appMediator) {
		this.tabName = tabName;
		this.appMediator = appMediator;

		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(createPointPanel("扇頂部（測量X、測量Y、標高）", jTextFieldApex));
		jPanelCenter.add(createPointPanel("流下方向の下端（測量X、測量Y、標高）", jTextFieldEnd));
		JPanel jPanelAngle = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelAngle.setBorder(new TitledBorder(null, "範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelAngle.add(new JLabel("流下方向から左右の開き角(度)"));
		jTextFieldOpenAngle.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelAngle.add(jTextFieldOpenAngle);
		jPanelCenter.add(jPanelAngle);

		JPanel jPanelProcess = new JPanel(new BorderLayout(0, 0));
		jPanelProcess.setBorder(new TitledBorder(null, "上記の設定で計算", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JButton jButtonProcess = new JButton("計算");
		jButtonProcess.setToolTipText("上記座標から土石流の範囲を計算・表示します");
		// The calculate button runs processProcess0; saving of settings happens inside it, and
		// only on success.
		jButtonProcess.addActionListener(e -> processProcess0());
		JButton jButtonClear = new JButton("クリア");
		jButtonClear.setToolTipText("座標の項目を全て空白にします");
		// Only the six coordinate fields are blanked; the open angle is kept.
		jButtonClear.addActionListener(e -> {
			for (int i = 0; i < 3; i++) {
				jTextFieldApex[i].setText("");
				jTextFieldEnd[i].setText("");
			}
		});
		jPanelProcess.add(jButtonProcess, BorderLayout.WEST);
		jPanelProcess.add(jButtonClear, BorderLayout.EAST);
		jPanelCenter.add(jPanelProcess);

		JPanel jPanelMessage = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelMessage.setBorder(new TitledBorder(null, "メッセージ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelMessage.add(jLabelMessage);
		jPanelCenter.add(jPanelMessage);

		JPanel jPanelSouth = new JPanel();
		JButton jButtonSaveIni = new JButton("設定を保存");
		jButtonSaveIni.addActionListener(e -> {
			File file = DialogInit.getFileSave(tabName, this);
			if (file != null) {
				updateIni(false, file);
			}
		});
		JButton jButtonOpenIni = new JButton("設定を開く");
		jButtonOpenIni.addActionListener(e -> {
			File file = DialogInit.getFileOpen(tabName, this);
			if (file != null) {
				updateIni(true, file);
			}
		});
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(e -> DialogHelp.processHelp("DebrisFlowPanel"));
		jPanelSouth.add(jButtonSaveIni);
		jPanelSouth.add(jButtonOpenIni);
		jPanelSouth.add(jButtonHelp);

		setLayout(new BorderLayout(0, 0));
		// NORTH keeps the input rows at their preferred height instead of stretching them to fill
		// the panel.
		add(jPanelCenter, BorderLayout.NORTH);
		add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 自身の初期化 (既定の設定ファイルから読み込む)
	 */
	public void initialize() {
		// Loads the values stored in the default settings file for tabName into all seven fields.
		updateIni(true, null);
	}

	/**
	 * 座標の3個の入力欄
	 * @return 入力欄の配列
	 */
	private static JTextField[] createFields() {
		JTextField[] jTextFields = new JTextField[3];
		for (int i = 0; i < 3; i++) {
			jTextFields[i] = new JTextField(10);
			jTextFields[i].setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return jTextFields;
	}

	/**
	 * 点の座標の入力パネル (測量X、測量Y、標高、参照点ボタン)
	 * @param title タイトル
	 * @param jTextFields 測量X、測量Y、標高の入力欄
	 * @return パネル
	 */
	private JPanel createPointPanel(String title, JTextField[] jTextFields) {
		JPanel jPanel = new JPanel(new GridLayout(0, 4, 0, 0));
		jPanel.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		for (JTextField jTextField : jTextFields) {
			jPanel.add(jTextField);
		}
		JButton jButtonReferPoint = new JButton("←参照点");
		jButtonReferPoint.addActionListener(e -> {
			// A null reference point leaves the fields unchanged. The swap below is the reverse of
			// the one in getPoint, so a point copied in and read back keeps its position.
			Point3d point3d = appMediator.getReferencePoint(appMediator.getPanelIndex(-1));
			if (point3d != null) {
				// 測量Xは数学Y、測量Yは数学X
				jTextFields[0].setText(Fmt.fmt(point3d.y, 3));
				jTextFields[1].setText(Fmt.fmt(point3d.x, 3));
				jTextFields[2].setText(Fmt.fmt(point3d.z, 3));
			}
		});
		jPanel.add(jButtonReferPoint);
		return jPanel;
	}

	/**
	 * 入力欄の点 (数学座標)
	 * @param jTextFields 測量X、測量Y、標高の入力欄
	 * @return 点、数値でない欄がある場合null
	 */
	private static Point3d getPoint(JTextField[] jTextFields) {
		// Any single non-numeric field, including a blank one, makes the whole point null, so a
		// half-filled point is treated like a missing one.
		for (JTextField jTextField : jTextFields) {
			if (!StringUtil.isNumber(jTextField.getText())) {
				return null;
			}
		}
		// Math x is taken from surveying Y (index 1) and math y from surveying X (index 0).
		return new Point3d(StringUtil.parseDouble(jTextFields[1].getText()), StringUtil.parseDouble(jTextFields[0].getText()),
				StringUtil.parseDouble(jTextFields[2].getText()));
	}

	/**
	 * 計算ボタンの処理
	 */
	private void processProcess0() {
		Point3d apex = getPoint(jTextFieldApex);
		Point3d end = getPoint(jTextFieldEnd);
		if (apex == null || end == null) {
			appMediator.showWarningDialog(tabName, "扇頂部と下端の両方の座標をセットして下さい");
			return;
		}
		if (!StringUtil.isNumber(jTextFieldOpenAngle.getText())) {
			appMediator.showWarningDialog(tabName, "開き角を数値で指定して下さい");
			return;
		}
		double openAngle = StringUtil.parseDouble(jTextFieldOpenAngle.getText());
		// The negated form also rejects NaN. 180 is allowed, which makes the fan a full circle.
		if (!(openAngle > 0.0 && openAngle <= 180.0)) {
			appMediator.showWarningDialog(tabName, "開き角は0度より大きく180度以下として下さい");
			return;
		}
		// TINがある場合は標高をTINから取る
		LandReport landReport = appMediator.getLandReport();
		for (Point3d point3d : new Point3d[] {apex, end}) {
			double z = point3d.z;
			// The typed elevation is saved first and put back whenever the call returns false, so
			// a point with no TIN height keeps the value the user entered.
			if (!appMediator.getAltitudeFormTin(point3d, true)) {
				point3d.z = z;
			}
		}
		Polyline3d fan = createFan(apex, end, openAngle);
		// Both points passed getPoint, so a null fan means the apex and end share the same
		// horizontal position; elevation plays no part.
		if (fan == null) {
			appMediator.showWarningDialog(tabName, "扇頂部と下端が同じ位置です");
			return;
		}
		// Saved only after all inputs are valid and the fan exists, so rejected input never
		// becomes the new default.
		updateIni(false, null);

		double length = Math.hypot(end.x - apex.x, end.y - apex.y);
		double height = apex.z - end.z;
		// The slope is computed from the heights after the TIN step. Example: apex z 120, end z
		// 100 and length 200 give atan2(20, 200), about 5.71 degrees. An end higher than the apex
		// gives a negative slope.
		double slope = Math.toDegrees(Math.atan2(height, length));
		String message = "水平距離 = " + Fmt.fmt(length, 3) + "m 標高差 = " + Fmt.fmt(height, 3) + "m 平均勾配 = " + Fmt.fmt(slope, 3) + "度";
		landReport.report(Reportable.REPORT, tabName + " " + message);
		if (slope < SLOPE_MIN_DEGREE) {
			landReport.report(Reportable.WARNING, tabName + " 平均勾配が" + SLOPE_MIN_DEGREE + "度未満です");
		}
		jLabelMessage.setText(message);

		// Three entries, numbered 1 to 3 below: the apex, the flow line, and the fan.
		CheckInfo checkInfo = new CheckInfo(3);
		Polyline3d flow = new Polyline3d(2);
		flow.add(apex);
		flow.add(end);
		// Clones are passed so that these entries hold their own Point3d objects rather than apex
		// itself.
		checkInfo.addInfo(1, "扇頂部", (Point3d)apex.clone(), (Point3d)apex.clone());
		checkInfo.addInfo(2, "流下方向 " + message, flow, flow.getMiddlePoint2D(), flow);
		checkInfo.addInfo(3, "土石流の範囲 開き角 = " + Fmt.fmt(openAngle, 3) + "度", fan, (Point3d)apex.clone(), fan);
		CheckedPanel checkedPanel = appMediator.getCheckedPanel1();
		// With no checked panel the list is not updated, but updateDraw still runs.
		if (checkedPanel != null) {
			checkedPanel.appendCheckList(checkInfo);
			appMediator.popCoordListPanelChecked1();
		}
		appMediator.updateDraw();
	}

	/**
	 * 扇頂部を中心に、下端までの水平距離を半径とし、流下方向の左右へ開き角だけ広げた扇形の閉じた線
	 * 円弧の点の標高は下端の標高
	 * @param apex 扇頂部
	 * @param end 流下方向の下端
	 * @param openAngleDegree 流下方向から左右の開き角(度)
	 * @return 扇頂部から始まり扇頂部で終わる閉じた線、扇頂部と下端が同じ位置の場合null
	 */
	static Polyline3d createFan(Point3d apex, Point3d end, double openAngleDegree) {
		// The radius is horizontal only; elevation is ignored. The negated test below also catches
		// NaN.
		double radius = Math.hypot(end.x - apex.x, end.y - apex.y);
		if (!(radius > 0.0)) {
			return null;
		}
		// The math-axis angle of the flow direction from apex to end, in radians, measured from
		// the x axis towards the y axis.
		double direction = Math.atan2(end.y - apex.y, end.x - apex.x);
		// openAngleDegree must be greater than 0 to keep count at least 1, because count is the
		// divisor below; processProcess0 enforces this. Example: 7 degrees gives ceil(2.8) = 3
		// steps of about 4.67 degrees each.
		int count = (int)Math.ceil(2.0 * openAngleDegree / ARC_STEP_DEGREE);
		// The capacity is count + 3: the apex, count + 1 arc points, and the closing apex.
		Polyline3d fan = new Polyline3d(count + 3);
		fan.add(apex.x, apex.y, apex.z);
		for (int i = 0; i <= count; i++) {
			// i = 0 gives direction minus the open angle and i = count gives direction plus it, so
			// both edges of the sector fall exactly on the open angle whatever the step rounding.
			double angle = direction + Math.toRadians(-openAngleDegree + 2.0 * openAngleDegree * i / count);
			// Arc points take the end elevation, while the apex points keep the apex elevation.
			fan.add(apex.x + radius * Math.cos(angle), apex.y + radius * Math.sin(angle), end.z);
		}
		// Repeating the apex closes the outline. At 180 degrees the first and last arc points also
		// coincide.
		fan.add(apex.x, apex.y, apex.z);
		return fan;
	}

	/**
	 * 設定ファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file 設定ファイル (null の場合 既定のファイル)
	 */
	private void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(tabName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys are jTextFieldApex0 to jTextFieldApex2 and jTextFieldEnd0 to jTextFieldEnd2, using
		// the same index layout as the field arrays.
		for (int i = 0; i < 3; i++) {
			dialogInit.updateIni(jTextFieldApex[i], "jTextFieldApex" + i, isRead);
			dialogInit.updateIni(jTextFieldEnd[i], "jTextFieldEnd" + i, isRead);
		}
		dialogInit.updateIni(jTextFieldOpenAngle, "jTextFieldOpenAngle", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}
}
