/*
 * Checks that highway lane data agrees with covering-area (tunnel) polygons in the open
 * shapefiles, and reports each mismatch through a CheckInfo. processDialog shows an options
 * dialog, which is created once and reused; process00 then pairs every covering-polygon file with
 * the lane link file whose name is derived from its route name. process02 builds one outline per
 * polygon and stores it in that record's temporary slot. It then runs the selected checks (link
 * tunnel flag against coverage, lane points inside covers, tunnel link end distances, and point
 * flag against link flag), which read those outlines, and clears the slots afterwards.
 */
package jp.co.welratro.application.highway;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * このクラスには、個別の「HSのデータインテグリティチェック」の処理が入っています。
 */
public class HWCheckShpCoveringAreaLink0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "覆い物とリンクの分割位置検査";
	/** 共通項目  必須、数値 */
	private static final String FIELD_NAME_OBJECTID = "OBJECTID";
	/** リンク用トンネルフラグ  ポリライン、必須、数値、1:トンネル */
	private static final String FIELD_NAME_TUNNEL_F = "TUNNEL_F";
	private static final int FIELD_VALUE_TUNNEL_FLAG_1 = 1;	// トンネル
	/** ノード用覆い物フラグ  ポイント、必須、数値、1:覆い物 */
	private static final String FIELD_NAME_COVER_F = "COVER_F";
	private static final int FIELD_VALUE_COVER_FLAG_1 = 1;	// 覆い物
	/**
	 * Kept across runs, and its option flags and distances are read by every check, so
	 * processDialog must have created it before process00 is called.
	 */
	private HWCheckShpCoveringAreaLink0Dialog hwCheckShpCoveringAreaLink0Dialog;
	/**
	 * コンストラクタです。
	 * @param enabled メニューの初期状態（true=有効、false=無効）
	 * @param appMediator アプリのメディエータ
	 */
	public HWCheckShpCoveringAreaLink0Action(
		boolean enabled,
		AppMediator appMediator
	) {
		super(MENU_NAME, enabled, appMediator);
		// While hasLicense stays true, the confirmation prompt in processDialog is skipped.
		hasLicense = true;
	}
	/**
	 * ユーザからの入力フィールドを処理します。
	 * （※継承元クラスのメソッドをオーバーライド）
	 * @return true=正常に処理された、false=処理がキャンセルされた
	 */
	@Override
	public boolean processDialog() {
		if (!hasLicense) {
			if (!hasLicense) {
				if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部機能しません")) {
					return false;
				}
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// チェック実行
		if (hwCheckShpCoveringAreaLink0Dialog == null) {
			hwCheckShpCoveringAreaLink0Dialog = new HWCheckShpCoveringAreaLink0Dialog(MENU_NAME, appMediator);
			// ユーザに入力を行わせる
			hwCheckShpCoveringAreaLink0Dialog.initialize();
			hwCheckShpCoveringAreaLink0Dialog.pack(); // コンテントからのサイズ要求に従う
			hwCheckShpCoveringAreaLink0Dialog.setLocationToCenter(landFrame);
		}
		else {
			hwCheckShpCoveringAreaLink0Dialog.initialize();
		}
		hwCheckShpCoveringAreaLink0Dialog.setVisible(true);
		// ボタンが「実行」なら...
		if (!hwCheckShpCoveringAreaLink0Dialog.isOK()) {
			return false;
		}
		return true;
	}
	/**
	 * このメソッドは、チェックの設定に必要なコマンド処理を行います。
	 * （※継承元クラスのメソッドをオーバーライド）
	 */
	@Override
	public boolean process00(
		CheckInfo checkInfo0,
		CheckInfo checkInfo,
		Rect3d measureRectangle
	) {
		// Always reports success; the problems found are delivered only as entries added to
		// checkInfo.
		process01(checkInfo0, checkInfo);
		return true;
	}
	private void process01(
		CheckInfo checkInfo0,
		CheckInfo checkInfo
	) {
		// シェープファイル
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		// Without any open shapefiles a warning is shown and no check runs.
		if (shpDataArray == null) {
			appMediator.showWarningDialog("シェープファイルが開かれていません");
			return;
		}
		// ダイアログ画面でチェックしたか
		if (hwCheckShpCoveringAreaLink0Dialog.isCheckLaneLinkTunnel()) {
			double tunnelBasicAbove = hwCheckShpCoveringAreaLink0Dialog.getDistanceLaneLinkTunnel();
			// The threshold is scaled by 1000 for display in millimetres, so a dialog value of 0.5
			// is reported as 閾値 500.0mm.
			landReport.report(Reportable.REPORT, "閾値　"+tunnelBasicAbove*1000.+"mm");
		}
		for (int ii=0; ii < shpDataArray.length; ii++) {
			// 覆い物ポリゴン
			String fileName = shpDataArray[ii].getFileName();
			// Each file that getCsvDataTypeShp classifies as a covering-polygon file is compared
			// with every open file. A match needs the extension-free name to equal the route name
			// plus "_lane_link", ignoring case, so one polygon file can be checked against several
			// lane link files.
			int dataType = HWDefine.getCsvDataTypeShp(fileName);
			if (dataType == 9) {	// 覆い物ポリゴンのファイルか
				String laneLinkName = HWDefine.getRouteName(fileName)+"_lane_link";
				for (int jj=0; jj < shpDataArray.length; jj++) {
					// 車線リンクのファイルか
					String fileName2 = shpDataArray[jj].getFileName();
					fileName2 = StringUtil.getBodyName(fileName2);
					if (fileName2.compareToIgnoreCase(laneLinkName) == 0) {	// 車線リンクのシェープファイルか
						process02(shpDataArray[ii], shpDataArray[jj], checkInfo);
					}
				}
			}
		}
	}
	/**
	 * 覆い物ポリゴンを準備し、ダイアログで選択された各チェックを実行します。
	 */
	private void process02(
		SHPData ptr,
		SHPData shpDataLine,
		CheckInfo checkInfo
	) {
		Chk.wrt("HWCheckShpCoveringAreaLink0Action::process02 called");
		// ポリゴン
		SHPRecord[] shpPolygon = ptr.getRecordArrayAlive();
		if (shpPolygon == null) {
			return;
		}
		// Every live polygon must give exactly one outline. On a null result or a count other than
		// one, the error is logged and the method returns before any check runs.
		for (int ii=0; ii < shpPolygon.length; ii++) {
			PolygonOutside[] polygonOutside = shpPolygon[ii].createPolygonOutside();
			if (polygonOutside == null) {
				ErrorLog.println("HWCheckShpCoveringAreaLink0Action::process02 null polygonOutside ii="+ii);
				return;
			}
			if (polygonOutside.length != 1) {
				ErrorLog.println("HWCheckShpCoveringAreaLink0Action::process02 polygonOutside.length="+polygonOutside.length);
				return;
			}
			// The outline is parked in the record's temporary slot so that the later checks can
			// cast getTemporary back to PolygonOutside without building it again. The loop at the
			// end of this method clears these slots.
			shpPolygon[ii].setTemporary(polygonOutside[0]);
		}
		if (hwCheckShpCoveringAreaLink0Dialog.isCheckLaneLinkFlag()) {
			// measureString0 is set before each check so that the label in effect describes the
			// check that is running.
			measureString0 = "車線リンクの「トンネルフラグ」と覆い物をチェック";
			process10(ptr, shpDataLine, checkInfo);
		}
		if (hwCheckShpCoveringAreaLink0Dialog.isCheckLanePointCoveringArea()) {
			measureString0 = "覆い物の中にある車線ポイントをチェック";
			process20(ptr, shpDataLine, checkInfo);
		}
		if (hwCheckShpCoveringAreaLink0Dialog.isCheckLaneLinkTunnel()) {
			measureString0 = "トンネルフラグ=1の車線リンクをチェック";
			process30(ptr, shpDataLine, checkInfo);
		}
		if (hwCheckShpCoveringAreaLink0Dialog.isCheckLaneLinkLanePoint()) {
			measureString0 = "「トンネルフラグ」と「覆い物フラグ」の一致をチェック";
			process40(ptr, shpDataLine, checkInfo);
		}
		for (int ii=0; ii < shpPolygon.length; ii++) {
			shpPolygon[ii].setTemporary(null);
		}
	}
	/**
	 * 車線リンクの「トンネルフラグ」と覆い物をチェック
	 */
	private void process10(
		SHPData ptr,
		SHPData shpDataLine,
		CheckInfo checkInfo
	) {
		SHPRecord[] shpPolygonCover = ptr.getRecordArrayAlive();	// ユーザーが選択した覆い物のポリゴン
		if (shpPolygonCover == null) {
			return;
		}
		SHPPolyline[] shpPolyline = shpDataLine.getPolylineArray();	// ユーザーが選択した車線リンクのライン
		if (shpPolyline == null) {
			return;
		}
		// Entry numbering restarts at zero for this check. Each problem found in process11
		// increments it before adding the entry.
		consecutiveChecked = 0;
		// 車線リンクを順ぐりに
		for (int ii=0; ii < shpPolyline.length; ii++) {
			SHPPolyline shpPolyline2 = shpPolyline[ii];
			Rect2d rect2d = shpPolyline2.getRectangle();
			// 車線リンクはどこか覆い物の中にあるか、中ならばその覆い物へのインデックス
			int coverInedx = -1;
			// 覆い物を順ぐりに
			for (int jj=0; jj < shpPolygonCover.length; jj++) {
				// The bounding-box overlap test is only a cheap filter. The exact clipping against
				// the outline happens only for covers whose box meets the link's rectangle.
				if (shpPolygonCover[jj].getBoundingBox().isIntersect(rect2d)) {
					// シェープポリゴンのバウンダリボックスが車線リンクの矩形と重なるなら
					PolygonOutside polygonOutside = (PolygonOutside)shpPolygonCover[jj].getTemporary();
					// 車線リンクのうち覆いの内側にある部分を抽出　//// もともとエリア全体が覆いの内側にある場合に問題がある可能性あり
					Polyline3d[] polyline3d = polygonOutside.getInsidePolyline(shpPolyline2.getCount(), shpPolyline2.getX(), shpPolyline2.getY(), shpPolyline2.getZ());
					if (polyline3d == null || polyline3d.length == 0) {
						// 車線リンクは覆いの外にある
					}
					else {
						// 車線リンクの全長を調べる
						double length = shpPolyline2.getLength2D();
						double lengthSum = 0.0;
						for (int kk=0; kk < polyline3d.length; kk++) {
							lengthSum += polyline3d[kk].getLength2D();
						}
						// A link counts as covered when the clipped pieces add up to at least half
						// its 2D length. For a 10 m link, 5.0 m inside qualifies and 4.9 m does
						// not. The loop does not break, so when several covers qualify, the last
						// one in array order is kept.
						if (lengthSum >= length / 2.0) {	// リンク全長の半分以上が覆いの中にあるか
							Chk.wrt("HWCheckShpCoveringAreaLink0Action::process10　inside ii="+ii+" jj="+jj+" polyline3d.length="+polyline3d.length);
							// 車線リンクは覆い物の下にある
							coverInedx = jj;	// 車線リンクが内側にある覆い物へのインデックス
						}
						else {
							Chk.wrt("HWCheckShpCoveringAreaLink0Action::process10 outside ii="+ii+" jj="+jj+" polyline3d.length="+polyline3d.length);
						}
					}
				}
			}
			// The link is passed on with its covering polygon, or with null when no cover holds
			// half of it.
			process11(shpPolyline2, (coverInedx >= 0 ? shpPolygonCover[coverInedx] : null), checkInfo);
		}
	}
	/**
	 * 車線リンクの「トンネルフラグ」をチェック
	 */
	private void process11(
		SHPPolyline shpPolyline,
		SHPRecord polygonInside,
		CheckInfo checkInfo
	) {
		// リンクのトンネルフラグ
		int flag = shpPolyline.getAttributeInt(FIELD_NAME_TUNNEL_F);
		String message = shpPolyline.getFileName()+" "+FIELD_NAME_OBJECTID+"="+shpPolyline.getAttributeString(FIELD_NAME_OBJECTID)+" トンネルフラグ="+flag;
		// TUNNEL_F is compared with the value 1. A flag of 1 is accepted only under a cover, and
		// any other value only outside every cover. The two mismatches get different messages.
		if (flag == FIELD_VALUE_COVER_FLAG_1) {	// リンクがトンネルフラグ
			if (polygonInside != null) {	// 覆いの下にあるリンク
				return;	// 問題なし
			}
			message += " トンネルフラグが0になるべきです";
		}
		else {	// リンクが空中道フラグ
			if (polygonInside == null) {	// 覆いの下にないリンク
				return;	// 問題なし
			}
			message += " トンネルフラグが1になるべきです";
		}
		// Entries carry the whole link geometry, and its middle point serves as the location.
		Polyline3d polyline3d = shpPolyline.createPolyline3d();
		Point3d point3d = shpPolyline.getMiddlePoint();
		++consecutiveChecked;
		checkInfo.addInfo(consecutiveChecked, message, shpPolyline, point3d, polyline3d);
	}
	/**
	 * 覆い物の中にある車線ポイントをチェック
	 */
	private void process20(
		SHPData ptr,
		SHPData shpDataLine,
		CheckInfo checkInfo
	) {
		SHPRecord[] shpPolygonCover = ptr.getRecordArrayAlive();	// ユーザーが選択した覆い物のポリゴン
		if (shpPolygonCover == null) {
			return;
		}
		SHPData shpNode = HWCheckShpUtil.getShpDataNode(shpDataLine, appMediator);	// 車線ポイント
		if (shpNode == null) {
			landReport.report(Reportable.WARNING, shpDataLine.getFileName()+"に対応するノードのファイルが開かれていません");
			return;
		}
		SHPPoint[] shpPoint = shpNode.getPointArray();	// 車線ポイント
		if (shpPoint == null) {
			return;
		}
		double nodeDistanceResolution10 = hwCheckShpCoveringAreaLink0Dialog.getDistanceLanePointCoveringArea();
		// measureCountAll and measureCountCurrent are the inherited progress counters, advanced
		// once per lane point.
		measureCountAll = shpPoint.length;
		// 車線ポイントを順ぐりに
		for (int ii=0; ii < shpPoint.length; ii++) {
			measureCountCurrent = ii;
			// Only points whose COVER_F equals 1 are tested. This check does not reset
			// consecutiveChecked, so its numbers continue from the value the previous check left.
			int cover_f = shpPoint[ii].getAttributeInt(FIELD_NAME_COVER_F);
			if (cover_f == FIELD_VALUE_COVER_FLAG_1) {	// 車線ポイントのCOVER_Fフラグが1なら
				double x = shpPoint[ii].getCoordX();
				double y = shpPoint[ii].getCoordY();
				double z = shpPoint[ii].getCoordZ();
				boolean isMatch = false;
				// 覆い物を順ぐりに
				for (int jj=0; jj < shpPolygonCover.length; jj++) {
					// 当たり判定の四角
					PolygonOutside polygonOutside = (PolygonOutside)shpPolygonCover[jj].getTemporary();	// 覆い物ポリゴン
					// The outline's boundary is cloned, so the widening below changes the clone
					// and not the object that getBoundary returns. Each side is pushed out by the
					// tolerance, so a minX of 100 with a tolerance of 0.5 becomes 99.5.
					Rect2d rect2d = (Rect2d)polygonOutside.getBoundary().clone();
					rect2d.minX = rect2d.minX - nodeDistanceResolution10;
					rect2d.minY = rect2d.minY - nodeDistanceResolution10;
					rect2d.maxX = rect2d.maxX + nodeDistanceResolution10;
					rect2d.maxY = rect2d.maxY + nodeDistanceResolution10;
					// A point passes if it lies inside the outline, or if the nearest point on the
					// outline is within the tolerance in the horizontal plane. The first cover
					// that passes ends the search.
					if (rect2d.isInsideOn(x, y)) {
						if (polygonOutside.isInsideAngle(x, y, true)) {
							isMatch = true;
							break;
						}
						// もし覆い物の縁が、ポイントから、この距離以内にあったら
						Point3d point3d = polygonOutside.getNearistPoint(x, y);	// 一番近い点
						double dx = point3d.x - x;
						double dy = point3d.y - y;
						double dxy = Math.sqrt(dx*dx + dy*dy);
						if (dxy <= nodeDistanceResolution10) {
							isMatch = true;	// 問題なし
							break;
						}
					}
				}
				if (isMatch) {
					// 車線ポイントは覆い物のどこかの中か近くにある
				}
				else {
					Chk.wrt("HWCheckShpCoveringAreaLink0Action::process20 not match ii="+ii);
					String message = shpNode.getFileName()+" "+FIELD_NAME_OBJECTID+"="+shpPoint[ii].getAttributeString(FIELD_NAME_OBJECTID)+" 覆い物フラグ="+cover_f+"が覆い物のポリゴンの内側か近くにありません";
					Point3d point3d = shpPoint[ii].createPoint3d();
					++consecutiveChecked;
					checkInfo.addInfo(consecutiveChecked, message, shpPoint[ii], point3d);
				}
			}
			else {
				// 車線ポイントのCOVER_Fフラグが1以外ならば
			}
		}
	}
	/**
	 * トンネルフラグ=1の車線リンクをチェック
	 */
	private void process30(
		SHPData ptr,
		SHPData shpDataLine,
		CheckInfo checkInfo
	) {
		SHPRecord[] shpPolygonCover = ptr.getRecordArrayAlive();	// ユーザーが選択した覆い物のポリゴン
		if (shpPolygonCover == null) {
			return;
		}
		double tunnelBasicAbove = hwCheckShpCoveringAreaLink0Dialog.getDistanceLaneLinkTunnel();
		SHPPolyline[] shpPolyline = shpDataLine.getPolylineArray();	// ユーザーが選択した車線リンクのライン
		if (shpPolyline == null) {
			return;
		}
		ArrayList<DataSet> errInf4List = new ArrayList<DataSet>(1000);
		consecutiveChecked = 0;
		// 車線リンクを順ぐりに
		for (int ii=0; ii < shpPolyline.length; ii++) {
			SHPPolyline shpPolyline2 = shpPolyline[ii];
			int lc_flag = shpPolyline2.getAttributeInt(FIELD_NAME_TUNNEL_F);
			// Only links whose TUNNEL_F equals 1 are tested; all other links are skipped.
			if (lc_flag == FIELD_VALUE_COVER_FLAG_1) {	// トンネルフラグが1のリンクのみチェック
				Chk.wrt("HWCheckShpCoveringAreaLink0Action::process30　tunnel flag is 1 for ii="+ii);
				int nn = shpPolyline2.getCount();
				double[] x = shpPolyline2.getX();
				double[] y = shpPolyline2.getY();
				double[] z = shpPolyline2.getZ();
				// The test point is the vertex at index nn/2, not the geometric midpoint. With 5
				// vertices it is index 2, and with 4 vertices it is also index 2, the third
				// vertex.
				int mid = nn / 2;
				// 車線リンクはどこか覆い物の中にあるか、中ならばその覆い物へのポインタ
				SHPRecord polygon = null;
				// 大雑把にテスト
				for (int jj=0; jj < shpPolygonCover.length; jj++) {
					// 大雑把にテスト
					PolygonOutside polygonOutside = (PolygonOutside)shpPolygonCover[jj].getTemporary();	// 覆い物ポリゴン
					// The first cover whose outline contains that vertex is chosen, and the search
					// stops there.
					if (polygonOutside.isInsideAngle(x[mid], y[mid], true)) {
						polygon = shpPolygonCover[jj];	// 覆い物ポリゴン
						break;
					}
				}
				// A link with no containing cover is reported at once, numbered with
				// consecutiveChecked.
				if (polygon == null) {	// ユーザー選択の覆いの中にリンクはない
					Chk.wrt("HWCheckShpCoveringAreaLink0Action::process30　no coverrage for ii="+ii);
					// エラー
					String message = shpDataLine.getFileName()+" "+FIELD_NAME_OBJECTID+"="+shpPolyline2.getAttributeString(FIELD_NAME_OBJECTID)+" トンネルフラグ=1の車線リックの中点が、トンネルのポリゴン内にありません";
					Polyline3d polyline3d = shpPolyline2.createPolyline3d();
					Point3d point3d = new Point3d(x[mid], y[mid], z[mid]);
					++consecutiveChecked;
					checkInfo.addInfo(consecutiveChecked, message, shpPolyline2, point3d, polyline3d);
				}
				else {	// 線分は覆い物の下をくぐる
					Chk.wrt("HWCheckShpCoveringAreaLink0Action::process30 match　ii="+ii);
					PolygonOutside polygonOutside = (PolygonOutside)polygon.getTemporary();
					Point3d[] point = new Point3d[2];
					point[0] = shpPolyline2.getFirstPoint();
					point[1] = shpPolyline2.getLastPoint();
					// Both the start and end points are measured against the nearest point on the
					// chosen outline. An end at or beyond the tunnelBasicAbove distance is queued
					// with a two-point line from the end to that nearest point, so one link can
					// produce two entries.
					for (int kk=0; kk < point.length; kk++) {
						Point3d pp = polygonOutside.getNearistPoint(point[kk].x, point[kk].y);	// 一番近い点
						double dx = pp.x - point[kk].x;
						double dy = pp.y - point[kk].y;
						double dd = Math.sqrt(dx*dx + dy*dy);
						Chk.wrt("HWCheckShpCoveringAreaLink0Action::process30 ii="+ii+" jj="+kk+" dd="+dd);
						if (dd >= tunnelBasicAbove) {	// 距離が少し離れている場合
							String message = shpDataLine.getFileName()+" "+FIELD_NAME_OBJECTID+"="+shpPolyline2.getAttributeString(FIELD_NAME_OBJECTID)+" トンネルフラグ=1の車線リックの"+(kk==0 ? "始点" : "終点")+" 覆い物との水平距離="+Fmt.fmt(dd, 5)+"m";
							Polyline3d polyline3d = new Polyline3d(2);
							polyline3d.add(point[kk].x, point[kk].y, point[kk].z);
							polyline3d.add(pp.x,        pp.y,        pp.z);
							Point3d point3d = new Point3d(point[kk].x, point[kk].y, point[kk].z);	// 車線リンクの端点
							DataSet dats = new DataSet(message,	shpPolyline2, point3d, polyline3d, dd);
							errInf4List.add(dats);
						}
					}
				}
			}
		}
		// Queued end-distance entries are sorted by DataSet's ordering, largest distance first,
		// and numbered from 1 in that order. This numbering is separate from the
		// consecutiveChecked numbers used for uncovered links.
		if (!errInf4List.isEmpty()) {
			// ArrayListからObjectの配列へ変換
			Object[] objArray = errInf4List.toArray();	// 画面に表示するエラー情報の配列
			// Objectの配列からDataSet型の配列に変換
			DataSet[] errInf4 = new DataSet[objArray.length];
			System.arraycopy(objArray, 0, errInf4, 0, objArray.length);
			// 距離の大きい順に並べる
			Arrays.sort(errInf4);
			for (int ii=0; ii < errInf4.length; ii++) {
				checkInfo.addInfo(ii+1, errInf4[ii].string, errInf4[ii].shpPolyline, errInf4[ii].point3d,
								errInf4[ii].polyline3d);
			}
		}
	}
	/**
	 * 「トンネルフラグ」と「覆い物フラグ」の一致をチェック
	 */
	private void process40(
		SHPData ptr,
		SHPData shpDataLine,
		CheckInfo checkInfo
	) {
		SHPRecord[] shpPolygonCover = ptr.getRecordArrayAlive();	// ユーザーが選択した覆い物のポリゴン
		if (shpPolygonCover == null) {
			return;
		}
		SHPData shpNode = HWCheckShpUtil.getShpDataNode(shpDataLine, appMediator);	// 車線ポイント
		if (shpNode == null) {
			landReport.report(Reportable.WARNING, shpDataLine.getFileName()+"に対応するノードのファイルが開かれていません");
			return;
		}
		SHPPolyline[] shpPolyline = shpDataLine.getPolylineArray();	// ユーザーが選択した車線リンクのライン
		consecutiveChecked = 0;
		// Progress advances once per link. getNodeForLink supplies the lane points belonging to
		// each link, and links for which it returns nothing are skipped.
		measureCountAll = shpPolyline.length;
		// 車線リンクを順ぐりに
		for (int ii=0; ii < shpPolyline.length; ii++) {
			measureCountCurrent = ii;
			SHPPolyline shpPolyline2 = shpPolyline[ii];
			int lc_flag = shpPolyline2.getAttributeInt(FIELD_NAME_TUNNEL_F);
			SHPPoint[] point = HWCheckShpUtil.getNodeForLink(shpPolyline2, shpNode, landReport);
			if (point == null || point.length == 0) {
				continue;
			}
			for (int jj=0; jj < point.length; jj++) {
				int pt_flag = point[jj].getAttributeInt(FIELD_NAME_COVER_F);
				// Each lane point's COVER_F must equal its link's TUNNEL_F.
				if (pt_flag == lc_flag) {
					continue;	// 問題なし
				}
				// The first and last points returned for the link are exempt from the flag match
				// only when the dialog's isSkipInitTerm option is on. Interior points are always
				// checked.
				if (jj == 0 || jj == point.length-1) {	// 端点上の車線ポイントは除外する、以下のオプションが設定されているときに限る
					if (hwCheckShpCoveringAreaLink0Dialog.isSkipInitTerm()) {
						continue;	// 問題なし
					}
				}
				String message = shpNode.getFileName()+" "+FIELD_NAME_OBJECTID+"="+point[jj].getAttributeString(FIELD_NAME_OBJECTID)+" 覆い物フラグ="+pt_flag+"がリンクのトンネルフラグ="+lc_flag+"と異なります";
				Point3d point3d = point[jj].createPoint3d();
				++consecutiveChecked;
				checkInfo.addInfo(consecutiveChecked, message, point, point3d);
			}
		}
	}
	/**
	 * Holds one pending end-distance problem so that process30 can sort the entries before adding
	 * them to CheckInfo.
	 */
	private class DataSet implements Comparable {
		String string;
		SHPPolyline shpPolyline;
		Point3d point3d;
		Polyline3d polyline3d;
		double length;
		DataSet(String text, SHPPolyline poly, Point3d vec0, Polyline3d poly3, double dist) {
			string = text;
			shpPolyline = poly;
			point3d = vec0;
			polyline3d = poly3;
			length = dist;
		}
		/**
		 * Orders entries by descending length, so an entry at 2.0 m sorts before one at 0.3 m.
		 * Equal lengths compare as 0, which leaves their order to the sort.
		 */
		@Override
		public int compareTo(Object obj) {
			DataSet dat2 = (DataSet)obj;
			if (length > dat2.length) {
				return -1;
			}
			if (length < dat2.length) {
				return 1;
			}
			return 0;
		}
	}
}
