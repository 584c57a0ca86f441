/*
 * Checks the WIDTH attribute of lane point shapefiles against the compartment link shapefiles
 * whose names share the same prefix. It lists each point whose nearest compartment line lies
 * closer than half the width minus a threshold, and each point with no compartment line within
 * half the width plus that threshold. processDialog shows a reusable dialog that supplies the
 * threshold, the altitude difference and which of two checks to run; process00 then pairs files by
 * name in process01. process10 uses the nearest line of any kind, while process20 reads a lane
 * link to compartment link relation CSV and keeps only the lines related to each point's lane
 * link. Both count findings in the inherited consecutiveChecked field, which is reset for each
 * file pair and used as the serial number of each CheckInfo entry.
 */
package jp.co.welratro.application.highway;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 車線ポイント 幅員属性0検査
 */
public class HWCheckShpLanePointWidth0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Menu label, also passed to the superclass, used as the dialog title and shown as the caption
	 * of the license confirmation.
	 */
	private static final String MENU_NAME = "幅員属性検査"; //$NON-NLS-1$

	private static final String FIELD_NAME_OBJECTID = "OBJECTID"; //$NON-NLS-1$

	private static final String FIELD_NAME_WIDTH = "WIDTH"; //$NON-NLS-1$

	/**
	 * Attribute of a lane point holding the lane link ID that process21 looks up in the relation
	 * CSV.
	 */
	private static final String FIELD_NAME_LANE_LINK_ID = "LANE_LK_ID"; //$NON-NLS-1$

	/**
	 * Vertex count of the circle drawn around a point that has no compartment line within its
	 * buffer radius.
	 */
	private static final int NUMBER_OF_POINT = 37;

	/**
	 * Created on the first processDialog call and kept, so process11 and process21 read the
	 * threshold and altitude difference last entered in it.
	 */
	private HWCheckShpLanePointWidth0Dialog hwCheckShpLanePointWidth0Dialog;

	public HWCheckShpLanePointWidth0Action(boolean isEditAction,
			AppMediator appMediator) {
		super(MENU_NAME, isEditAction, appMediator);
		// Set to true here, so the license confirmation in processDialog is skipped while this
		// stays true.
		this.hasLicense = true;
	}

	@Override
	public boolean processDialog() {
		// Declining the confirmation cancels the action before the dialog is shown.
		if ((this.hasLicense == false) && (this.hasLicense == false)) {
			if (this.appMediator.showConfirmDialog(
					MENU_NAME,"ライセンスが設定されていないので、一部機能しません" //$NON-NLS-1$
							) == false) {
				return false;
			}
		}
		LandFrame landFrame = this.appMediator.getLandFrame();
		// The dialog is built, packed and centered once; later calls only re-initialize it,
		// keeping its position.
		if (this.hwCheckShpLanePointWidth0Dialog == null) {
			this.hwCheckShpLanePointWidth0Dialog = new HWCheckShpLanePointWidth0Dialog(
					MENU_NAME, appMediator);
			this.hwCheckShpLanePointWidth0Dialog.initialize();
			this.hwCheckShpLanePointWidth0Dialog.pack();
			this.hwCheckShpLanePointWidth0Dialog.setLocationToCenter(landFrame);
		} else {
			this.hwCheckShpLanePointWidth0Dialog.initialize();
		}
		this.hwCheckShpLanePointWidth0Dialog.setVisible(true);

		// Returning false when the dialog was not confirmed with OK stops the check from running.
		if (this.hwCheckShpLanePointWidth0Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * 開いている車線ポイントのSHPデータについて幅員属性を検査する
	 */
	@Override
	public boolean process00(CheckInfo checkInfoTotal, CheckInfo checkInfo,
			Rect3d boundaryRect) {
		// Findings from both checks are recorded in checkInfoTotal, and the method reports success
		// even when nothing could be checked.
		this.process01(checkInfoTotal, checkInfo);
		return true;
	}

	/**
	 * 車線ポイントのSHPデータと同じ路線の区画線リンクのSHPデータを組にして検査する
	 * @param checkInfoTotal
	 * @param checkInfo
	 */
	private void process01(CheckInfo checkInfoTotal, CheckInfo checkInfo) {
		// 入力
		double lengthOfCircle = this.hwCheckShpLanePointWidth0Dialog
				.getThresholdDistanceMeter();
		// The threshold and altitude difference are only logged here; process11 and process21 read
		// them from the dialog again for each point.
		this.landReport.report(Reportable.REPORT,
				"閾値 = " + lengthOfCircle + " メートル");

		double heightDiff = this.hwCheckShpLanePointWidth0Dialog.getAltitudeDifference();
		this.landReport.report(Reportable.REPORT, "標高差 = "
				+ heightDiff + " メートル");

		// Without any open shapefiles a warning is shown and nothing is checked.
		SHPData[] shpDataArray = this.appMediator.getShpDataArray();
		if (shpDataArray == null) {
			this.appMediator.showWarningDialog("シェープファイルが開かれていません"); //$NON-NLS-1$
			return;
		}
		// このSHPデータの種類を調べる->車線ポイント
		// 同じ路線の区画線リンクのSHPデータを見つける

		for (int i = 0; i < shpDataArray.length; i++) {
			String filename1 = shpDataArray[i].getFileName();
			int split04 = filename1.indexOf("lane_point");
			// indexOf gives -1 when the name lacks the marker and 0 when the name starts with it,
			// so only names with a non-empty prefix before it are treated as lane point data.
			if (split04 <= 0) {
				// 車線ポイントではないのでチェックしない
				continue;
			}
			// For example, a name "R1_lane_point" yields the prefix "R1_" and the search string
			// "R1_compartment_link".
			String filename2 = filename1.substring(0, split04)
					+ "compartment_link";
			// 同じ路線名の区画線リンクのSHPデータを見つける
			for (int j = 0; j < shpDataArray.length; j++) {
				String filename3 = shpDataArray[j].getFileName();
				int index = filename3.indexOf(filename2);
				// Only names that begin with the search string match, so one lane point file can
				// be paired with several compartment link files, each checked in turn.
				if (index != 0) {
					// 全く違う文字列
					continue;
				}

				Chk.wrt("HWCheckShpLanePointWidth0Action::process01"
						+ " ii=" + i
						+ " jj=" + j);

				// 車線ポイントの全てのポイントについて、任意の幅内に区画線リンクがあるか検査

				if (this.hwCheckShpLanePointWidth0Dialog.isCheckLanePointLink()) {
					// Both checks may run for the same pair; each resets the counter and logs its
					// own count.
					this.process10(shpDataArray[i], shpDataArray[j], checkInfoTotal);
				}

				// 車線ポイント-区画線リンクの関連も使用して
				// 全ての 車線ポイントの位置 と 区画線リンクの位置を
				// 車線ポイントの幅員の範囲内に無ければエラー
				if (this.hwCheckShpLanePointWidth0Dialog.isCheckLanePointRelLink()) {
					this.process20(shpDataArray[i], shpDataArray[j], checkInfoTotal);
				}

			}
		}
	}

	/**
	 * 車線ポイントの幅員の範囲と区画線リンクの位置を検査する
	 *
	 * @param shpData1   車線ポイント
	 * @param shpData2   区画線リンク
	 * @param checkInfo 検査情報
	 */
	private void process10(SHPData shpData1,SHPData shpData2, CheckInfo checkInfo) {
		this.landReport.report(Reportable.SEPARATOR,"");
		this.landReport.report(Reportable.REPORT,"車線ポイント\u3000\uff1a\u3000" + shpData1.getFileName()); //$NON-NLS-1$
		this.landReport.report(Reportable.REPORT,"区画線\u3000\u3000\u3000\u3000\uff1a\u3000" + shpData2.getFileName()); //$NON-NLS-1$

		// A missing WIDTH field, a failed search structure or absent points each end this pair
		// with a warning and no findings.
		boolean fieldExist = false;
		fieldExist = shpData1.hasFieldName(FIELD_NAME_WIDTH);
		if (fieldExist == false) {
			this.landReport.report(Reportable.WARNING,
					shpData1.getFileName()
							+ "にフィールド「WIDTH」がありません"); //$NON-NLS-1$
			return;
		}

		CheckSegmentTile segmentTile = SHPDataUtil.createCheckSegmentTile(
				shpData2, this.landReport);
		if (segmentTile == null) {
			this.landReport.report(Reportable.WARNING,
					shpData2.getFileName()
							+ "の線の検索構造がつくれません"); //$NON-NLS-1$
			return;
		}

		SHPPoint[] shpPoints = shpData1.getPointArray();
		if (shpPoints == null) {
			this.landReport.report(Reportable.WARNING,
					shpData1.getFileName() + "にポイントがありません"); //$NON-NLS-1$
			return;
		}
		// consecutiveChecked restarts at zero for every pair and is raised by process11 for each
		// finding, so the count logged afterwards covers this pair only.
		this.consecutiveChecked = 0;
		for (int j = 0; j < shpPoints.length; j++) {
			this.process11(shpPoints[j], segmentTile, checkInfo);
		}
		this.landReport.report(Reportable.REPORT, "リストアップ数 = " + Fmt.insertComma(this.consecutiveChecked));

	}

	/**
	 * 車線ポイントと区画線リンクの繋がり情報CSVを使用しない場合
	 *
	 * 車線ポイントの幅員属性値を取得し、2で除算し閾値を加算してバッファ半径を求める
	 *
	 * 求めたバッファ半径の円を作成し、検索円とする
	 *
	 * 検索円内に区画線リンクが無い場合は、バッファ半径の全円を出力
	 *
	 * 車線ポイントに最も近い位置にある区画線リンク上の位置を抽出し、
	 * 車線ポイントを始点とし、区画線リンク上の位置を終点とするポリラインを抽出する。
	 *
	 * 距離<幅員の1/2-閾値 かつ 標高差が入力値未満 のポイントを出力する
	 * それ以外のポイントは出力しない
	 *
	 * @param shpPoint1
	 *            車線ポイント
	 * @param segmentTile
	 *            区画線リンクの検索構造
	 */
	private void process11(SHPPoint shpPoint1, CheckSegmentTile segmentTile,
			CheckInfo checkInfo) {

		// 検査用に WIDTH属性値を取得
		// 全ての車線ポイントについて検査
		String valueWidthStr = shpPoint1.getAttributeString(FIELD_NAME_WIDTH);
		// Points with an empty or missing WIDTH value are skipped without a finding.
		if ((valueWidthStr == null) || (valueWidthStr.length() == 0)) {
			return;
		}

		// バッファ半径=幅員属性値/2+閾値

		double lengthOfBufferRadius;

		// 距離=幅員属性値/2
		double radius0 = shpPoint1.getAttributeDouble(FIELD_NAME_WIDTH);
		// Example: WIDTH 3.5 with a threshold of 0.5 gives radius0 1.75 and a buffer radius of
		// 2.25.
		radius0 = radius0 / 2;

		// 入力
		double lengthOfCircle = this.hwCheckShpLanePointWidth0Dialog
				.getThresholdDistanceMeter();
		lengthOfBufferRadius = radius0 + lengthOfCircle;

		// 空間インデックスから半径距離内にある最も近い位置を取得
		Point3d nearestPoint = new Point3d();
		// Searches by the point's X and Y within the buffer radius; nearestPoint supplies the
		// closest position on the returned segment used below.
		Segment3p segmentNull = segmentTile.pickNearestByCircle(
				shpPoint1.getCoordX(), shpPoint1.getCoordY(),
				lengthOfBufferRadius, nearestPoint);
		if (segmentNull == null) {
			// そのようなセグメントが無い場合は
			Point3d point3d = shpPoint1.createPoint3d();
			// The whole buffer circle is recorded as the finding's shape, so the empty search area
			// can be shown.
			Polyline3d polyline3d = Polyline3dUtil.createCircle(point3d.x,
					point3d.y, point3d.z, lengthOfBufferRadius,
					HWCheckShpLanePointWidth0Action.NUMBER_OF_POINT);

			// 属性情報 円があるファイル名
			String message = shpPoint1.getFileName();

			// 属性情報 車線ポイントのオブジェクトID
			message = message + " " //$NON-NLS-1$
					+ HWCheckShpLanePointWidth0Action.FIELD_NAME_OBJECTID
					+ "=" + shpPoint1.getAttributeString("OBJECTID"); //$NON-NLS-1$ //$NON-NLS-2$

			// 属性情報 WIDTH値
			message = message + " " //$NON-NLS-1$
					+ HWCheckShpLanePointWidth0Action.FIELD_NAME_WIDTH + "(幅員)=" //$NON-NLS-1$
					+ shpPoint1.getAttributeString(FIELD_NAME_WIDTH);

			// 属性情報 幅員における半径
			// 幅員値/2
			message = message + " 幅員の1/2="
					+ Fmt.fmt(radius0, 3)
					;

			// 属性情報 バッファ半径
			message = message + " 半径="
					+ Fmt.fmt(lengthOfBufferRadius, 3)
					+ "m以内に区画線がありません"
					;

			// 検査結果の追加
			this.consecutiveChecked++;
			checkInfo.addInfo(this.consecutiveChecked, message, shpPoint1, point3d,
					polyline3d);
			return;
		}
		// ここまで来れば、対象のセグメントが存在する
		// 対象のセグメントとの距離を計算。
		// 取点
		double x = nearestPoint.x;
		// Only the horizontal distance is compared with the width; the Z difference is tested
		// separately against the altitude difference.
		double y = nearestPoint.y;
		double z = nearestPoint.z;

		// 高さの差を計算
		double diff_x = x - shpPoint1.getCoordX();
		double diff_y = y - shpPoint1.getCoordY();
		double diff_z = z - shpPoint1.getCoordZ();
		double distance0 = Math.sqrt(diff_x * diff_x + diff_y * diff_y);

		// 標高差(入力)
		double heightDiff = this.hwCheckShpLanePointWidth0Dialog.getAltitudeDifference();

		if ((distance0 < (radius0 - lengthOfCircle)) && (Math.abs(diff_z) < heightDiff)) {
			// 幅員エラーである
		} else {
			// エラーではない
			return;
		}

		// 幅員エラーを表すポイント
		// 表示用の位置は車線ポイント位置としておく。
		Point3d point3d = shpPoint1.createPoint3d();

		// 表示用のポリライン
		Polyline3d polyline1 = new Polyline3d(2);
		// Two-vertex line from the lane point to the nearest position on the compartment line,
		// drawn with the finding.
		polyline1
				.add(shpPoint1.getCoordX(), shpPoint1.getCoordY(),
						shpPoint1.getCoordZ());
		polyline1.add(nearestPoint.x, nearestPoint.y, nearestPoint.z);

		// 属性情報 ファイル名
		String message = shpPoint1.getFileName();

		// 属性情報 車線ポイントのオブジェクトID
		message = message + " " //$NON-NLS-1$
				+ HWCheckShpLanePointWidth0Action.FIELD_NAME_OBJECTID + "=" //$NON-NLS-1$
				+ shpPoint1.getAttributeString("OBJECTID"); //$NON-NLS-1$

		// 属性情報 WIDTH値
		message = message + " "
				+ HWCheckShpLanePointWidth0Action.FIELD_NAME_WIDTH + "(幅員)="

				+ shpPoint1.getAttributeString(FIELD_NAME_WIDTH);

		// 属性情報 幅員における半径
		// 幅員値/2
		message = message + " 幅員の1/2="
				+ Fmt.fmt(radius0, 3);

		// 属性情報 区画線までの距離
		message = message + " 区画線までの距離="
				+ Fmt.fmt(distance0, 3)
				+ "m"
				;
		// 属性情報 差=幅員の1/2-距離
		double diff = radius0 - distance0;
		// The difference is measured from half the width, not from half the width minus the
		// threshold, so for a reported point it always exceeds the threshold; the 1.0 example
		// gives 0.75.
		message = message + " 差="
				+ Fmt.fmt(diff, 3) + "m"
				;

		// 検査結果の追加
		this.consecutiveChecked++;
		checkInfo.addInfo(this.consecutiveChecked, message, shpPoint1, point3d,
				polyline1);
	}

	/**
	 * Same per-pair setup as process10, plus the route name taken from the lane point file name
	 * and the relation CSV; any of these failing ends the pair with a warning.
	 */
	private void process20(SHPData shpData1, SHPData shpData2, CheckInfo checkInfo) {
		this.landReport.report(Reportable.SEPARATOR, "");
		this.landReport.report(Reportable.REPORT,
				"車線ポイント\u3000\uff1a\u3000" + shpData1.getFileName()); //$NON-NLS-1$
		this.landReport.report(Reportable.REPORT,
				"区画線\u3000\u3000\u3000\u3000\uff1a\u3000" + shpData2.getFileName()); //$NON-NLS-1$

		boolean fieldExist = false;
		fieldExist = shpData1.hasFieldName(FIELD_NAME_WIDTH);
		if (fieldExist == false) {
			this.landReport.report(Reportable.WARNING,
					shpData1.getFileName() + "にフィールド「WIDTH」がありません"); //$NON-NLS-1$
			return;
		}

		CheckSegmentTile segmentTile = SHPDataUtil.createCheckSegmentTile(shpData2, this.landReport);
		if (segmentTile == null) {
			this.landReport.report(Reportable.WARNING,
					shpData2.getFileName() + "の線の検索構造がつくれません"); //$NON-NLS-1$
			return;
		}

		String rootName = HWDefine.getRouteName(shpData1.getFileName());

		if (rootName == null) {
			this.landReport.report(Reportable.WARNING,
					shpData1.getFileName() + "から路線名が取得できません");
			return;
		}

		// 車線リンク-区画線リンク関連CSVを読み込む
		String fullName = shpData1.getFullName();
		File shpFile = new File(fullName);
		File parentDir = shpFile.getParentFile();
		// The CSV is looked up under the route name in the directory that contains the lane point
		// shapefile.
		HWRelLaneLinkCompartmentLinkCsv relLaneLinkCompartmentLinkCsv = HWRelLaneLinkCompartmentLinkCsv
				.readCsvFile0(parentDir, rootName,this.landReport);
		if (relLaneLinkCompartmentLinkCsv == null) {
			this.landReport.report(Reportable.WARNING, "車線リンク-区画線リンク関連がリードできません");
			return;
		}

		SHPPoint[] shpPoints = shpData1.getPointArray();
		if (shpPoints == null) {
			this.landReport
					.report(Reportable.WARNING, shpData1.getFileName()
							+ "にポイントがありません"); //$NON-NLS-1$
			return;
		}

		this.consecutiveChecked = 0;
		// These inherited fields hold the file name, the point total and, updated before each
		// process21 call, the current point index.
		this.measureString0 = shpData1.getFileName();
		this.measureCountAll = shpPoints.length;
		for (int j = 0; j < shpPoints.length; j++) {
			this.measureCountCurrent = j;
			this.process21(shpPoints[j], relLaneLinkCompartmentLinkCsv, segmentTile, checkInfo);
		}
		this.landReport.report(Reportable.REPORT,
				"リストアップ数 = "
						+ Fmt.insertComma(this.consecutiveChecked));
	}

	/**
	 * 車線ポイントの幅員属性値を取得し、2で除算し閾値を加算してバッファ半径を求める
	 *
	 * 求めたバッファ半径の円を作成し、検索円とする
	 *
	 * 検索円を含む区画線リンクを取得する（取得出来ない場合もありうる）
	 *
	 * 車線リンクと関連した区画線リンクに対して最短距離であるものを取得
	 *
	 * 車線ポイントに最も近い位置にある区画線リンク上の位置を抽出し、
	 * 車線ポイントを始点とし、区画線リンク上の位置を終点とするポリラインを抽出する。
	 *
	 * 距離<幅員の1/2-閾値 のポイントを出力する
	 * それ以外のポイントは出力しない
	 *
	 * @param shpPoint1
	 *            車線ポイント
	 * @param segmentTile
	 *            区画線リンクの検索構造
	 */
	private void process21(SHPPoint shpPoint1,
			HWRelLaneLinkCompartmentLinkCsv relLaneLinkCompartmentLinkCsv, CheckSegmentTile segmentTile,
			CheckInfo checkInfo) {

		// 検査用に WIDTH属性値を取得

		String valueWidthStr = shpPoint1.getAttributeString(FIELD_NAME_WIDTH);

		// Same skip as in process11: points without a WIDTH value give no finding.
		if ((valueWidthStr == null) || (valueWidthStr.length() == 0)) {
			return;
		}

		// バッファ半径=幅員属性値/2+閾値
		double lengthOfBufferRadius;

		// 距離=幅員属性値/2
		double radius0 = shpPoint1.getAttributeDouble(FIELD_NAME_WIDTH);
		radius0 = radius0 / 2;

		// 入力
		double lengthOfCircle = this.hwCheckShpLanePointWidth0Dialog.getThresholdDistanceMeter();
		lengthOfBufferRadius = radius0 + lengthOfCircle;

		// 空間インデックスから半径距離内に含まれるセグメントを取得
		ArrayList<Segment3p> segmentList1 = new ArrayList<Segment3p>(100);

		// Collects every compartment segment reaching into the buffer circle; a count of zero or
		// less is handled like the no-line case of process11.
		if (segmentTile.pickSegmentByCircle(shpPoint1.getCoordX(),
				shpPoint1.getCoordY(), lengthOfBufferRadius, segmentList1) <= 0) {
			// 区画線リンクがバッファ範囲内に存在しない
			Chk.wrt("HWCheckShpLanePointWidth0Action::process21"
					+ " null segment3p" + " widthHalf="
					+ radius0 + " distance=" + lengthOfCircle);
			// 区画線リンクが存在しない場合は
			// そのようなセグメントが無い場合は
			Point3d point3d = shpPoint1.createPoint3d();
			Polyline3d polyline3d = Polyline3dUtil.createCircle(point3d.x,
					point3d.y, point3d.z, lengthOfBufferRadius,
					HWCheckShpLanePointWidth0Action.NUMBER_OF_POINT);

			// 属性情報 円があるファイル名
			String message = shpPoint1.getFileName();

			// 属性情報 車線ポイントのオブジェクトID
			message = message + " " //$NON-NLS-1$
					+ HWCheckShpLanePointWidth0Action.FIELD_NAME_OBJECTID
					+ "=" + shpPoint1.getAttributeString("OBJECTID");

			// 属性情報 WIDTH値
			message = message + " " //$NON-NLS-1$
					+ HWCheckShpLanePointWidth0Action.FIELD_NAME_WIDTH
					+ "(幅員)="

					+ shpPoint1.getAttributeString(FIELD_NAME_WIDTH);

			// 属性情報 幅員における半径
			// 幅員値/2
			message = message + " "
					+ "幅員の1/2="
					+ Fmt.fmt(radius0, 3)
					;

			// 属性情報 バッファ半径
			message = message + " 半径="
					+ Fmt.fmt(lengthOfBufferRadius, 3) + "m以内に区画線がありません"
					;

			// 検査結果の追加
			this.consecutiveChecked++;
			checkInfo.addInfo(this.consecutiveChecked, message, shpPoint1,
					point3d, polyline3d);
			return;
		}

		// リストをセグメントの配列に変換
		Object[] segment3pObjectArray = segmentList1.toArray();
		Segment3p[] segment3ps = new Segment3p[segment3pObjectArray.length];
		System.arraycopy(segment3pObjectArray, 0, segment3ps, 0,
				segment3pObjectArray.length);

		// 車線リンク-区画線リンク関連CSVを使用して、関連する区画線リンクのセグメントだけを残す。
		// 車線ポイントの車線リンクIDを取得

		int laneLinkID = shpPoint1
				.getAttributeInt(HWCheckShpLanePointWidth0Action.FIELD_NAME_LANE_LINK_ID);

		// 車線ポイントと車線リンクの関連は存在する前提
		HWRelLaneLinkCompartmentLinkRow[] hwRelLaneLinkCompartmentLinkRow = relLaneLinkCompartmentLinkCsv
				.getRowFromLaneLinkID(laneLinkID);
		// Lane links with no relation rows, and points whose segments in the buffer all belong to
		// unrelated compartment links, end without a finding and are only traced through Chk.
		if (hwRelLaneLinkCompartmentLinkRow == null) {
			Chk.wrt("HWCheckShpLanePointWidth0Action::process21"
					+ " null hwRelLaneLinkCompartmentLinkRow for laneLinkID=" + laneLinkID);
			// 区画線リンクが出力されていない場合があるのでやめる。
			return;
		}

		// 車線ポイントの幅員は車線リンクの幅員なので、車線ポイントに最も近くて車線リンクに接続する区画線リンクを求める
		int count1 = 0;
		for (int j = 0; j < segment3ps.length; j++) {
			// Each segment's source is cast to SHPPolyline, so the tile must be built from
			// polyline data; its OBJECTID is the compartment link ID compared with the rows.
			SHPPolyline shpPolyline = (SHPPolyline) segment3ps[j].getSource();
			int compartLinkID = shpPolyline.getAttributeInt("OBJECTID");
			boolean found = false;
			for (int k = 0; k < hwRelLaneLinkCompartmentLinkRow.length; k++) {
				if (hwRelLaneLinkCompartmentLinkRow[k].getCompartLinkID() == compartLinkID) {
					found = true;
				}
			}
			if (found) {
				count1++;
			} else {
				segment3ps[j] = null;
			}
		}

		if (count1 == 0) {
			Chk.wrt("HWCheckShpLanePointWidth0Action::process21"
					+ " zero count1");
			return;
		}

		// distance holds a squared horizontal distance; the MAX_VALUE starting values let the
		// first acceptable segment win, and x1, y1 and z1 are read only once index is set.
		int index = -1;
		// 初期距離(2乗)
		double distance = Double.MAX_VALUE;

		// 取点
		double x1 = Double.MAX_VALUE;
		double y1 = Double.MAX_VALUE;
		double z1 = Double.MAX_VALUE;

		// 高さ関連
		double heightDiff = this.hwCheckShpLanePointWidth0Dialog.getAltitudeDifference();
		// 最短位置のセグメントを見つける
		for (int j = 0; j < segment3ps.length; j++) {
			if (segment3ps[j] == null) {
				continue;
			}

			// getNearestPoint leaves its result in the static Geom3d.intersectionX, intersectionY
			// and intersectionZ fields, which are read right after the call before another Geom3d
			// call can overwrite them; segments for which it returns false are skipped.
			boolean foot = Geom3d.getNearestPoint(
					shpPoint1.getCoordX(), // 点C
					shpPoint1.getCoordY(), // 点C
					shpPoint1.getCoordZ(), // 点C
					segment3ps[j].getInit().x, // 点A
					segment3ps[j].getInit().y, // 点A
					segment3ps[j].getInit().z, // 点A
					segment3ps[j].getTerm().x, // 点B
					segment3ps[j].getTerm().y, // 点B
					segment3ps[j].getTerm().z // 点B
					);

			// 垂線の足は直線の範囲内では存在する。
			if (foot == false) {
				continue;
			}

			// 取点の座標を書く変数
			double x2 = Geom3d.intersectionX;
			double y2 = Geom3d.intersectionY;
			double z2 = Geom3d.intersectionZ;

			// 高さの差を計算
			double diff_x = x2 - shpPoint1.getCoordX();
			double diff_y = y2 - shpPoint1.getCoordY();
			double diff_z = z2 - shpPoint1.getCoordZ();

			// 標高差が入力値以上離れていれば同じ場所には無いという前提
			// 今回は車線ポイントの連続性は考えず単体のポイントで検査
			double distance2 = diff_x * diff_x + diff_y * diff_y;
			// Comparing squared values avoids a square root per segment; segments whose foot
			// differs in height by the altitude difference or more are ignored, so a related line
			// on another level cannot be chosen.
			if ((distance2 < distance) &&//
					(Math.abs(diff_z) < heightDiff))// 標高差(入力)
			{
				index = j;
				distance = distance2;
				x1 = x2;
				y1 = y2;
				z1 = z2;
			}
		}
		// If every related segment was skipped or too far off in height, the point ends with no
		// finding.
		if (index < 0) {
			Chk.wrt("HWCheckShpLanePointWidth0Action::process21"
					+ " index=" + index);
			return;
		}

		// レポーティング

		double distance0 = radius0 - lengthOfCircle;
		double distance1 = Math.sqrt(distance);
		// Unlike process11, the altitude test was already applied while choosing the segment, so
		// only the distance is compared here; with WIDTH 3.5 and threshold 0.5, a nearest related
		// line at 1.0 gives a finding with a difference of 0.75.
		if (distance1 < distance0) {
			// 幅員エラーを表すポイント
			// 表示用の位置は車線ポイント位置としておく。
			Point3d point3d = shpPoint1.createPoint3d();

			// 表示用のポリライン
			Polyline3d polyline1 = new Polyline3d(2);
			// The finding line ends at the perpendicular foot on the chosen related segment.
			polyline1.add(shpPoint1.getCoordX(), shpPoint1.getCoordY(),
					shpPoint1.getCoordZ());
			// 距離が最小のセグメントの取点とする。
			polyline1.add(x1, y1, z1);

			// 属性情報 円があるファイル名
			String message = shpPoint1.getFileName();

			// 属性情報 車線ポイントのオブジェクトID
			message = message + " " //$NON-NLS-1$
					+ HWCheckShpLanePointWidth0Action.FIELD_NAME_OBJECTID
					+ "=" + shpPoint1.getAttributeString("OBJECTID");

			// 属性情報 WIDTH値
			message = message + " " //$NON-NLS-1$
					+ HWCheckShpLanePointWidth0Action.FIELD_NAME_WIDTH
					+ "(幅員)="

					+ shpPoint1.getAttributeString(FIELD_NAME_WIDTH);

			// 属性情報 幅員における半径
			// 幅員値/2
			message = message + " 幅員の1/2="
					+ Fmt.fmt(radius0, 3)
					;

			// 属性情報 区画線までの距離
			message = message + " 区画線までの距離="
					+ Fmt.fmt(distance1, 3) + "m"
					;

			// 属性情報 差=幅員の1/2-距離
			double diff = radius0 - distance1;
			message = message + " 差="
					+ Fmt.fmt(diff, 3) + "m"
					;

			// 検査結果の追加
			this.consecutiveChecked++;
			checkInfo.addInfo(this.consecutiveChecked, message, shpPoint1,
					point3d, polyline1);
		}
	}
}
