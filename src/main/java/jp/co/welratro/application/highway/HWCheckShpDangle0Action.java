/*
 * Finds dangles in every polyline shapefile on display: each open path of the network built from
 * the lines contributes its two end points, and each end point is reported as a dangle unless it
 * falls on a selected terminal node. processDialog must run first, because process01, process02
 * and createPointChecker read the check-last-node switch, field name and value from the dialog it
 * keeps. When that switch is on, createPointChecker finds the point shapefile paired with the link
 * file by name and indexes the points whose integer attribute equals the chosen value. process03
 * then skips end points found among those points. Findings go to the CheckInfo with a running
 * number, and a total for each file goes to the report.
 */
package jp.co.welratro.application.highway;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPNetworkUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * リンクとノードのダングルチェック
 */
public class HWCheckShpDangle0Action extends WelraTroAction {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/** 対応メニュー */
	private static final String MENU_NAME = "リンクとノードのダングル検査";
	/** ダイアログ */
	private HWCheckShpDangle0Dialog hwCheckShpDangle0Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense true: ライセンス認証されている
	 * @param appMediator アプリケーションの情報
	 */
	public HWCheckShpDangle0Action(final boolean hasLicense, final AppMediator appMediator) {
		// The flag is overwritten after the superclass constructor has run, so the value passed in
		// does not decide whether this action works.
		super(MENU_NAME, hasLicense, appMediator);

		// ライセンスの有無に関わらず常に有効とする
		this.hasLicense = true;
	}

	/**
	 * ダイアログを処理する旨を返す
	 * @return true: ダイアログを処理する, false: ダイアログを処理しない
	 */
	public boolean processDialog() {
		if (!hasLicense) {
			if (!hasLicense) {
				boolean rc = this.appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部機能しません");
				if (!rc) {
					return false;
				}
			}
		}

		LandFrame landFrame = this.appMediator.getLandFrame();
		// ダイアログを設定する
		if (this.hwCheckShpDangle0Dialog == null) {
			this.hwCheckShpDangle0Dialog = new HWCheckShpDangle0Dialog(MENU_NAME, this.appMediator);
			this.hwCheckShpDangle0Dialog.initialize();
			this.hwCheckShpDangle0Dialog.pack();
			this.hwCheckShpDangle0Dialog.setLocationToCenter(landFrame);
		} else {
			this.hwCheckShpDangle0Dialog.initialize();
		}
		this.hwCheckShpDangle0Dialog.setVisible(true);

		// Returning false when the user does not confirm stops the check before process00 runs.
		if (!this.hwCheckShpDangle0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * アクションを処理する
	 * @param check1 処理対象のチェック情報
	 * @param check2 チェック情報
	 * @param rect3d 表示範囲
	 */
	public boolean process00(final CheckInfo check1, final CheckInfo check2, final Rect3d rect3d) {
		// Only the first CheckInfo is used; check2 and rect3d are ignored and the result is always
		// true.
		this.process01(check1);
		return true;
	}

	/**
	 * 処理1
	 * @param info チェック情報
	 */
	private void process01(final CheckInfo info) {
		// The switch is logged here and read again by createPointChecker for each polyline file.
		boolean chekcLastNode = hwCheckShpDangle0Dialog.isChekcLastNode();

		landReport.report(Reportable.REPORT, "対応する*_point.shpの終端ノードとの一致 = " + chekcLastNode);

		if (chekcLastNode) {
			String lastNodeFieldName = hwCheckShpDangle0Dialog.getLastNodeFieldName();
			int lastNodeFieldValue = hwCheckShpDangle0Dialog.getLastNodeFieldValue();
			landReport.report(Reportable.REPORT, "　フィールド名 = " + lastNodeFieldName);
			landReport.report(Reportable.REPORT, " 値 = " + lastNodeFieldValue);
		}

		// Only polyline files are checked, but the whole array is passed on so createPointChecker
		// can search it for the paired point file.
		SHPData[] shpDataArray = this.appMediator.getShpDataArray();
		if (shpDataArray == null) {
			landReport.report(Reportable.WARNING, "シェープファイルが表示されていません");
			return;
		}
		for (int i = 0; i < shpDataArray.length; i++) {
			if (shpDataArray[i].isPolyline()) {
				this.process02(shpDataArray, shpDataArray[i], info);
			}
		}
	}

	/**
	 * 処理2
	 * @param shpDataArray シェープファイルのデータ配列
	 * @param shpData ポリラインのシェープファイルのデータ
	 * @param info チェック情報
	 */
	private void process02(final SHPData[] shpDataArray, final SHPData shpData, final CheckInfo info) {

		// Each polyline file gets its own network, so end points are checked only within one file.
		NetWork netWork = SHPNetworkUtil.createNetWork(shpData, false, null);
		if (netWork == null) {
			landReport.report(Reportable.WARNING, shpData.getFileName() + "のポリラインからネットワークが作成できません");
			return;
		}

		NetPath[] netPathArray = netWork.getNetPath();

		Chk.wrt("HWCheckShpDangle0Action::process02 name=[" + shpData.getFileName() + "] netPath=" + netPathArray.length);

		PointChecker pointChecker = this.createPointChecker(shpDataArray, shpData);

		// The counter is reset for each file; it numbers the entries added in process03 and gives
		// the total reported below.
		this.consecutiveChecked = 0;

		for (int i = 0; i < netPathArray.length; i++) {

			// Closed paths have no free ends and are skipped. Each open path adds its first and
			// last vertex, so three open paths give six end points, and if four of them sit on
			// terminal nodes the file reports 2 dangles.
			if (!netPathArray[i].isClosed()) {
				Polyline3d polyline3d = netPathArray[i].createPolyline3d();
				int size = polyline3d.size();
				double[] xArray = polyline3d.getX();
				double[] yArray = polyline3d.getY();
				double[] zArray = polyline3d.getZ();

				this.process03(shpData, pointChecker, xArray[0], yArray[0], zArray[0], info);
				this.process03(shpData, pointChecker, xArray[size - 1], yArray[size - 1], zArray[size - 1], info);
			}
		}
		if (this.consecutiveChecked == 0) {
			landReport.report(Reportable.GOODNEWS, shpData.getFileName() + "　ダングルなし");
		} else {
			landReport.report(Reportable.WARNING, shpData.getFileName() + "　ダングルの数 = " + this.consecutiveChecked);
		}
	}

	/**
	 * 処理3
	 * @param shpData ポリラインのシェープファイルのデータ
	 * @param pointChecker ポイントチェック情報
	 * @param cx X座標
	 * @param cy Y座標
	 * @param cz Z座標
	 * @param info チェック情報
	 */
	private void process03(final SHPData shpData, final PointChecker pointChecker, final double cx, final double cy, final double cz, final CheckInfo info) {
		// 終端ノードのポイントと一致する端点はダングルとしない
		if (pointChecker != null && pointChecker.searchPoint(cx, cy, cz) != null) {
			// A null checker means no terminal filter, so every end point counts as a dangle.
			return;
		}

		Point3d point3d = new Point3d(cx, cy, cz);
		this.consecutiveChecked++;
		info.addInfo(this.consecutiveChecked, "ダングル " + shpData.getFileName() + " " + Fmt.getCoord(cx, cy, cz, false), point3d, point3d);
	}

	/**
	 * ポイントチェックを作成する
	 * @param shpDataArray シェープファイル群
	 * @param linkSHPData リンクのシェープデータ
	 * @return PointChecker ポイントチェック
	 */
	private PointChecker createPointChecker(final SHPData[] shpDataArray, final SHPData linkSHPData) {
		// Any warning below returns null, which makes process03 count all end points rather than
		// stop the check.
		if (!hwCheckShpDangle0Dialog.isChekcLastNode()) {
			return null;
		}
		String lastNodeFieldName = hwCheckShpDangle0Dialog.getLastNodeFieldName();
		if (lastNodeFieldName == null || lastNodeFieldName.length() == 0) {
			landReport.report(Reportable.WARNING, "ポリラインに対応するポイントのシェープファイルのフィールド名が指定されていません");
			return null;
		}
		int lastNodeFieldValue = hwCheckShpDangle0Dialog.getLastNodeFieldValue();

		String fileName1 = linkSHPData.getFileName();
		int ind1 = fileName1.indexOf("_link");
		// The pair is found by name: a link file "road_link.shp" maps to "road_point.shp", and
		// replaceAll changes every "_link" in the name.
		if (ind1 < 0) {
			landReport.report(Reportable.WARNING, linkSHPData.getFileName() + "のファイル名に「_link」がありません");
			return null;
		}
		String fileName2 = fileName1.replaceAll("_link", "_point");

		Chk.wrt("HWCheckShpDangle0Action::createPointChecker fileName1=[" + fileName1 + "]");
		Chk.wrt("HWCheckShpDangle0Action::createPointChecker fileName2=[" + fileName2 + "]");

		SHPData pointSHPData = null;
		for (int i = 0; i < shpDataArray.length; i++) {
			String fileName = shpDataArray[i].getFileName();
			// The first loaded file whose name contains the derived name is taken, so a longer
			// path such as "data/road_point.shp" also matches.
			if (fileName.indexOf(fileName2) >= 0) {
				pointSHPData = shpDataArray[i];
				break;
			}
		}
		if (pointSHPData == null) {
			landReport.report(Reportable.WARNING, "「" + fileName1 + "」に対応する「" + fileName2 + "」がありません");
			return null;
		} else if (!pointSHPData.isPoint()) {
			landReport.report(Reportable.WARNING, "「" + fileName1 + "」に対応する「" + fileName2 + "」はポイントのシェープではありません");
			return null;
		}

		if (!pointSHPData.hasFieldName(lastNodeFieldName)) {
			landReport.report(Reportable.WARNING, "「" + fileName1 + "」に対応する「" + fileName2 + "」にはフィールド「" + lastNodeFieldName + "」がありません");
			return null;
		}
		SHPPoint[] shpPointArray = pointSHPData.getPointArray();
		if (shpPointArray == null) {
			landReport.report(Reportable.WARNING, "「" + fileName1 + "」に対応する「" + fileName2 + "」にはポイントがありません");
			return null;
		}

		Rect3d rect3d = pointSHPData.getBoundingBox();
		// The index covers only the x-y extent of the point file and is sized for all its points,
		// though only matching points are added.
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		PointChecker pointChecker = new PointChecker(rect2d, shpPointArray.length);

		int num = 0;
		for (int i = 0; i < shpPointArray.length; i++) {
			// Only points whose integer attribute equals the chosen value are indexed; with value
			// 1, points holding 0 or 2 are left out and do not shield end points.
			if (shpPointArray[i].getAttributeInt(lastNodeFieldName) == lastNodeFieldValue) {
				pointChecker.addPoint(shpPointArray[i].getCoordX(), shpPointArray[i].getCoordY(), shpPointArray[i].getCoordZ(), shpPointArray[i], true);
				num++;
			}
		}

		// When no point matches, null is returned as well, so the check falls back to counting
		// every end point.
		if (num == 0) {
			landReport.report(Reportable.WARNING, "「" + fileName1 + "」に対応する「" + fileName2 + "」にはフィールド「" + lastNodeFieldName + "」に値=" + lastNodeFieldValue
										+ "がありません");
			return null;
		}
		landReport.report(Reportable.REPORT, "「" + fileName1 + "」に対応する「" + fileName2 + "」にはフィールド「" + lastNodeFieldName + "」に値=" + lastNodeFieldValue
										+ "のポイント数=" + num);

		return pointChecker;
	}
}
