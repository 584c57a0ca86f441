/*
 * Checks DM data for consistency between area elements and annotation elements. processDialog or
 * initializeDialog must run first, because they create the dialog that is kept and reused and that
 * process00 reads all of its options from. process00 hands off to runCheck, which turns the chosen
 * class codes into flag tables and then runs up to two passes. One pass finds areas that have no
 * annotation, more than one annotation, or a mismatched attribute. The other finds annotations
 * that lie inside no area or inside more than one. Both passes number their findings through the
 * inherited consecutiveChecked counter and write to the same CheckInfo.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PolygonChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class DMPolygonAnnotationCheckAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	// メニューの表示名
	private static final String MENU_NAME = "面-注記チェック";//JA 面-注記チェック
	/**
	 * Created on the first call to processDialog or initializeDialog and reused afterwards, so
	 * dialog state and position carry over between runs.
	 */
	private DMPolygonAnnotationCheckDialog dmPolygonAnnotationCheckDialog;

	public DMPolygonAnnotationCheckAction(AppMediator mediator) {
		super(MENU_NAME, mediator);
	}

	// ダイアログを表示して検査条件を受け取る
	public boolean processDialog() {
		// データ取得
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありませ", "DMPolygonAnnotationCheckDialog",
					appMediator.getLandFrame());
			return false;
		}

		// 分類コード存在数カウント表
		int[] polygonCodeCount = new int[10000];
		// The count tables are indexed directly by class code, so codes must fall within 0..9999.
		int[] annotationCodeCount = new int[10000];
		DMDataUtil.getClassCodeCountPolygon(dmDataArray, polygonCodeCount);
		DMDataUtil.getClassCodeCountAnnotation(dmDataArray, annotationCodeCount);

		boolean isExtendDm = appMediator.isExtendDm();
		LandFrame frame = appMediator.getLandFrame();
		// The first call builds, sizes and centres the dialog; later calls only refresh it with
		// the current code counts.
		if (dmPolygonAnnotationCheckDialog == null) {

			// 対話ダイアログ生成＋初期化
			dmPolygonAnnotationCheckDialog = new DMPolygonAnnotationCheckDialog(
					polygonCodeCount, annotationCodeCount, isExtendDm, null, frame, MENU_NAME,
					appMediator);
			dmPolygonAnnotationCheckDialog.initialize(polygonCodeCount, annotationCodeCount,
					isExtendDm);
			dmPolygonAnnotationCheckDialog.pack();
			dmPolygonAnnotationCheckDialog.setLocationToCenter(frame);
		} else {
			// ダイアログ初期化
			dmPolygonAnnotationCheckDialog.initialize(polygonCodeCount, annotationCodeCount,
					isExtendDm);
		}

		dmPolygonAnnotationCheckDialog.setVisible(true);
		// A cancelled dialog returns false so the caller does not go on to run the check.
		if (!dmPolygonAnnotationCheckDialog.isOK()) {
			return false;
		}

		return true;
	}

	// ダイアログを表示せずに初期化する
	void initializeDialog(File file, Reportable reportable) {
		// Prepares the dialog from a file without showing it, which allows a later process00 to
		// run without user interaction.
		super.measureInitialize();

		// データ取得
		DMData[] data = appMediator.getDmDataArray();
		if (data == null) {
			appMediator.showWarningDialog(MENU_NAME, "DMデータがありません");//JA DMデータがありません
			return;
		}

		// 分類コード存在数カウント表
		int[] polygonCodeCount = new int[10000];
		int[] annotationCodeCount = new int[10000];
		DMDataUtil.getClassCodeCountPolygon(data, polygonCodeCount);
		DMDataUtil.getClassCodeCountAnnotation(data, annotationCodeCount);

		boolean isExtendDm = appMediator.isExtendDm();
		LandFrame frame = appMediator.getLandFrame();
		if (dmPolygonAnnotationCheckDialog == null) {

			// 対話ダイアログ生成＋初期化
			dmPolygonAnnotationCheckDialog = new DMPolygonAnnotationCheckDialog(
					polygonCodeCount, annotationCodeCount, isExtendDm, file, frame, MENU_NAME,
					appMediator);
			dmPolygonAnnotationCheckDialog.initialize(polygonCodeCount, annotationCodeCount,
					isExtendDm);
			dmPolygonAnnotationCheckDialog.pack();
			dmPolygonAnnotationCheckDialog.setLocationToCenter(frame);
		} else {
			// ダイアログ初期化
			dmPolygonAnnotationCheckDialog.initialize(polygonCodeCount, annotationCodeCount,
					isExtendDm);
			// A reused dialog does not get the file through its constructor, so it is passed here
			// to reload the settings.
			dmPolygonAnnotationCheckDialog.updateIni(true, file);
		}

	}

	// 検査の実行
	public boolean process00(CheckInfo info, CheckInfo infoOK, CheckInfo infoExtra, Rect3d rect,
			GeoStateEdit stateEdit) {
		// Returns true whatever is found; problems are reported only through info.
		runCheck(info, infoOK, infoExtra);
		return true;
	}

	private void runCheck(CheckInfo info, CheckInfo okList, CheckInfo infoExtra) {
		// データ取得
		DMData[] data = appMediator.getDmDataArray();

		// **面
		boolean[] target = new boolean[10000];
		// When this option is set, only class code 9544 is flagged and the code list in the dialog
		// is ignored.
		if (dmPolygonAnnotationCheckDialog.isTarget9544()) {
			target[9544] = true;
		} else {
			// A non-positive result means no code was chosen. The run then stops before either
			// pass, and no OK status is added.
			if(dmPolygonAnnotationCheckDialog.getTargetCode(target) <= 0 ){
				appMediator.showWarningDialog(MENU_NAME, "対象の面の分類コードが選択されていません");//JA 分類コードが選択されていません
				return;
			}
		}
		// **注記
		boolean[] refer = new boolean[10000];
		if (dmPolygonAnnotationCheckDialog.isRefer9528()) {
			refer[9528] = true;
		} else {
			if(dmPolygonAnnotationCheckDialog.getReferCode(refer) <= 0 ){
				appMediator.showWarningDialog(MENU_NAME, "対象注記の分類コードが選択されていません");//JA 分類コードが選択されていません
				return;
			}
		}

		// The two passes are independent: either, both or neither may run, and both add to the
		// same info.
		if (dmPolygonAnnotationCheckDialog.isCheckPolgyonHasAnnotation()) {
			// 面に注記がない
			checkPolygonHasAnnotation(data, target, refer, info);
		}
		if (dmPolygonAnnotationCheckDialog.isCheckAnnotationInsidePolygon()) {
			// 注記に対する面なし
			checkAnnotationInsidePolygon(data, target, refer, info);
		}

		// チェック結果OK
		CheckedReadAction.appendStatusOK(info, dmPolygonAnnotationCheckDialog.getOkListCsv(), okList, appMediator);
	}

	// ////////////////////////////////////////////////////////////////////
	// 面に注記がない
	// ////////////////////////////////////////////////////////////////////
	private void checkPolygonHasAnnotation(DMData[] data, boolean[] target, boolean[] refer,
			CheckInfo info) {

		// 共通設定
		consecutiveChecked = 0;

		// 注記の点要素ハッシュテーブル作成
		PointChecker pointChecker = DMDataUtil.createPointCheckerAnnotation(data, refer, true);
		// A null checker means there are no annotations with a selected code, so this pass reports
		// nothing, not even areas without annotations.
		if (pointChecker == null) {
			// 注記要素がない
			return;
		}

		// データ別面検査
		for (int i = 0; i < data.length; i++) {
			checkPolygonHasAnnotationInData(data[i], target, pointChecker, info);
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// 面に注記なしの検査
	// ////////////////////////////////////////////////////////////////////
	private void checkPolygonHasAnnotationInData(DMData data, boolean[] target,
			PointChecker pointChecker, CheckInfo info) {
		// 面配列取得
		DMPolyline[] polygon = data.getDmPolylineArray();
		// 面の配列がない
		if (polygon == null) {
			return;
		}

		// 対象データの共通設定
		consecutiveChecked = 0;

		// 全ての面に対して
		for (int i = 0; i < polygon.length; i++) {
			// The class-code filter comes before the record-type test, so a class code of 10000 or
			// higher would overflow the target table before the type is checked.
			if (!target[polygon[i].getClassCode()]) {
				continue;
			}
			// 面以外スキップ
			if (polygon[i].getRecordType() != 1) {
				continue;
			}

			checkPolylineAnnotations(polygon[i], pointChecker, info);
		}
	}

	// 1つの面を注記で検査する
	private void checkPolylineAnnotations(DMPolyline polygon, PointChecker pointChecker,
			CheckInfo info) {

		// The bounding box is a cheap prefilter; each candidate from it then gets an exact
		// point-in-polygon test.
		Rect2d rect2d = new Rect2d();
		polygon.getRectangle(rect2d);

		// 指定範囲内の注記をリスト取得
		ArrayList<DMAnnotation> arrayListAnnotation = new ArrayList<DMAnnotation>(10);
		ArrayList<Point3s> arrayList = new ArrayList<Point3s>(10);
		// The loop below uses the returned count to decide how many list entries to read.
		int count = pointChecker.listInRectangle(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY,
				arrayList);

		if (!arrayList.isEmpty()) {
			// 指定範囲内の注記それぞれに対して
			for (int i = 0; i < count; i++) {
				// 注記ポイント取得
				Point3s point3s = arrayList.get(i);
				DMAnnotation annotation = (DMAnnotation) point3s.getSource();
				// 注記が面内にある
				if (Geom2d.isInsideAngle(annotation.getCoordX(), annotation.getCoordY(), polygon
						.getCount(), polygon.getX(), polygon.getY(), false, true)) {
					arrayListAnnotation.add(annotation);
				}
			}
		}

		Chk.wrt("DMPolygonAnnotationCheckAction::process12 arrayListAnnotation.size = "
				+ arrayListAnnotation.size());

		// 指定面内に注記が１つもない
		if (arrayListAnnotation.isEmpty()) {
			// エラーリスト追加
			Point3d point3d = new Point3d();
			Polyline3d polyline3d = polygon.createPolyline3d();
			polygon.getFirst(point3d);


			// The post-increment passes the old count to AppOpt.hide, while addInfo gets the new
			// one, so the first finding is numbered 1.
			boolean isHide = AppOpt.hide(consecutiveChecked++);

			info.addInfo(consecutiveChecked, polygon.getFileName()
					+ " 面(E1)の内側に注記(E7)がありません " + DMInfo.getMessage(polygon) + " "
					+ Fmt.getCoord(point3d, isHide), polygon, point3d, polyline3d);

		}
		// 指定面内に注記が１つある→面の属性を検査
		else if (arrayListAnnotation.size() == 1) {
			if (dmPolygonAnnotationCheckDialog.isCheckPolygonAttribute()) {
				DMAnnotation annotation = arrayListAnnotation.get(0);
				checkPolygonAttribute(polygon, annotation, info);
			}
		}
		// 指定面内に注記が複数ある → エラーリスト追加
		else {
			boolean isHide = AppOpt.hide(consecutiveChecked++);

			Point3d point3d = new Point3d();
			Polyline3d polyline3d = polygon.createPolyline3d();
			polygon.getFirst(point3d);

			info.addInfo(consecutiveChecked, polygon.getFileName()
					+ " 複数の注記(E7)が面(E1)の中にあります " + DMInfo.getMessage(polygon) + " "
					+ Fmt.getCoord(point3d, isHide), polygon, point3d, polyline3d);

			for (int i = 0; i < arrayListAnnotation.size(); i++) {
				DMAnnotation annotation = arrayListAnnotation.get(i);
				Point3d refPoint = annotation.getReferPoint();
				info.addInfo(consecutiveChecked, annotation.getFileName()
						+ " 複数の注記(E7)が面(E1)の中にあります " + DMInfo.getMessage(annotation) + " "
						+ Fmt.getCoord(refPoint, isHide), annotation, refPoint);
			}
		}
	}

	// 面の属性を検査
	private void checkPolygonAttribute(DMPolyline polygon, DMAnnotation annotation,
			CheckInfo info) {
		// 面の属性データの書式を取得
		String polygonAttribute = polygon.getAttributeDataFormat();
		// Only the area's attribute has trailing spaces removed. For example, "Park  " becomes
		// "Park" and matches the annotation "park", but an annotation "Park " would still differ.
		polygonAttribute = StringUtil.removeLastSpace(polygonAttribute);
		Chk.wrt("DMPolygonAnnotationCheckAction::process13 string1=[" + polygonAttribute + "]");

		// 面の側に属性なし
		if (polygonAttribute == null || polygonAttribute.length() == 0) {

			Point3d point3d = new Point3d();
			Polyline3d polyline3d = polygon.createPolyline3d();
			polygon.getFirst(point3d);


			boolean isHide = AppOpt.hide(consecutiveChecked++);

			info.addInfo(consecutiveChecked, polygon.getFileName()
					+ " 面(E1)の「属性データの書式」が空白です  " + DMInfo.getMessage(polygon) + " "
					+ Fmt.getCoord(point3d, isHide), polygon, point3d, polyline3d);
			// Each failed case returns, so at most one attribute problem is reported per area.
			return;
		}

		// 注記の側に注記なし
		String annotationMessage = annotation.getAnnotation();
		Chk.wrt("DMPolygonAnnotationCheckAction::process13 annotation=[" + annotationMessage + "]");

		if (annotationMessage == null || annotationMessage.length() == 0) {

			Point3d refPoint = annotation.getReferPoint();

			boolean isHide = AppOpt.hide(consecutiveChecked++);

			info.addInfo(consecutiveChecked, annotation.getFileName()
					+ " 注記(E7)の「注記データ」が空白です  " + DMInfo.getMessage(annotation) + " "
					+ Fmt.getCoord(refPoint, isHide), annotation, refPoint);
			return;
		}

		// The comparison ignores case, so letter case alone never produces a mismatch.
		if (polygonAttribute.compareToIgnoreCase(annotationMessage) != 0) {// メッセージが違う

			Chk.wrt("DMPolygonAnnotationCheckAction::process13 diff string1=["
					+ polygonAttribute + "] annotation=[" + annotationMessage + "]");

			String tag = " 面(E1)の「属性データの書式」=「" + polygonAttribute + "」と注記(E7)の「注記データ」=「"
					+ annotationMessage + "」が異なる ";

			boolean isHide = AppOpt.hide(consecutiveChecked++);

			Point3d point3d = new Point3d();
			Polyline3d polyline3d = polygon.createPolyline3d();
			polygon.getFirst(point3d);

			// The same number and tag are used for the area entry and the annotation entry, so the
			// pair is listed as one finding.
			info.addInfo(consecutiveChecked, polygon.getFileName() + tag + DMInfo.getMessage(polygon)
					+ " " + Fmt.getCoord(point3d, isHide), polygon, point3d, polyline3d);

			Point3d refPoint = annotation.getReferPoint();
			info.addInfo(consecutiveChecked, annotation.getFileName() + tag
					+ DMInfo.getMessage(annotation) + " " + Fmt.getCoord(refPoint, isHide),
					annotation, refPoint);
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// 注記に対する面なしの検査
	// ////////////////////////////////////////////////////////////////////
	private void checkAnnotationInsidePolygon(DMData[] data, boolean[] target, boolean[] refer,
			CheckInfo info) {
		// 共通設定
		consecutiveChecked = 0;

		// 面チェック準備
		PolygonChecker polygonChecker = DMDataUtil.createPolygonCheckerE1(data, target);
		// A null checker means there are no areas with a selected code. This pass then returns
		// without reporting anything, even though no annotation could have an enclosing area.
		if (polygonChecker == null) {
			// 面要素がない
			return;
		}

		// データ別 面-注記検査
		for (int i = 0; i < data.length; i++) {
			// consecutiveChecked is reset once before this loop, so numbering runs on across all
			// data sets in this pass.
			checkAnnotationsOfData(data[i], polygonChecker, refer, info);
		}
	}

	// データごとに検査
	private void checkAnnotationsOfData(DMData data, PolygonChecker polygonChecker,
			boolean[] refer, CheckInfo info) {
		// 注記配列取得
		DMAnnotation[] annotation = data.getDmAnnotationArray();
		// 注記の配列がない
		if (annotation == null) {
			return;
		}

		// 全ての注記に対して
		for (int i = 0; i < annotation.length; i++) {
			// The refer table is indexed directly by the annotation's class code, so the same
			// 0..9999 range applies.
			if (!refer[annotation[i].getClassCode()]) {
				continue;
			}
			// 注記を内側に含む面を検査
			checkAnnotationInside(annotation[i], polygonChecker, info);
		}
	}

	// 注記を内側に含む面を検査
	private void checkAnnotationInside(DMAnnotation annotation, PolygonChecker polygonChecker,
			CheckInfo info) {
		// The annotation's coordinate is looked up against all areas that were indexed for the
		// selected codes.
		PolygonOutside[] polygonOutside = polygonChecker.getPolygonByPoint(annotation.getCoordX(),
				annotation.getCoordY(), true);

		// 注記を含む面なし→エラー追加
		if (polygonOutside == null || polygonOutside.length == 0) {
			// 該当なし
			Point3d refPoint = annotation.getReferPoint();

			boolean isHide = AppOpt.hide(consecutiveChecked++);

			info.addInfo(consecutiveChecked, annotation.getFileName()
					+ " この注記(E7)が内側にある面(E1)がありません " + DMInfo.getMessage(annotation) + " "
					+ Fmt.getCoord(refPoint, isHide), annotation, refPoint);

		}
		// 注記を含む面が複数→エラー追加
		else if (polygonOutside.length >= 2) {
			// 複数あり
			String tag = " この注記(E1)が内側にある面(E1)が複数=" + polygonOutside.length + "あります ";

			boolean isHide = AppOpt.hide(consecutiveChecked++);

			Point3d refPoint = annotation.getReferPoint();
			info.addInfo(consecutiveChecked, annotation.getFileName() + tag
					+ DMInfo.getMessage(annotation) + " " + Fmt.getCoord(refPoint, isHide),
					annotation, refPoint);

			for (int i = 0; i < polygonOutside.length; i++) {
				// The temporary object on each hit is cast to DMPolyline, so the checker's areas
				// must have been built from DM polylines.
				DMPolyline polygon = (DMPolyline) polygonOutside[i].getTemporary();
				Point3d point3d = new Point3d();
				Polyline3d polyline3d = polygon.createPolyline3d();
				polygon.getFirst(point3d);
				info.addInfo(consecutiveChecked, polygon.getFileName() + tag
						+ DMInfo.getMessage(polygon) + " " + Fmt.getCoord(point3d, isHide),
						polygon, point3d, polyline3d);
			}

		}
	}
}
