/*
 * Rebuilds a TIN read from a text file of triangles: it drops degenerate and tiny triangles,
 * collects a consistent set of edges, triangulates those edges again, and keeps only the new
 * triangles that fall inside the outline of the original surface. processDialog must run first,
 * since process01 and the later steps read the dialog it creates. From process00, control passes
 * through process01 (folder or single file), process02 (reading), process03 (outline polygons) and
 * process04, which chains process10 to process50 and writes the result. The outline built in
 * process03 is set aside and applied only at the end by process50. The progress fields and
 * landReport are shared with the base action.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.Segment3pUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class TINTxtRepairGap2Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "TIN(.txt)を再構成";
	/**
	 * Created once on the first processDialog call and reused afterwards.
	 */
	private TINTxtRepairGap2Dialog tinTxtRepairGap2Dialog;

	/**
	 * Used both to round the input coordinates in process10 and to configure the TIN creator in
	 * process40, so the two agree.
	 */
	private static final int NUMBER_OF_DECIMAL_PLACES_3 = 3;
	
	//線分上に頂点が存在するかを判定する許容距離
	private static final double VALUE_OF_DECIMAL_PLACE_0005 = 0.0005;
	//２次元の平面における四捨五入して、面積２の小さい面は無視する
	private static final double SMALL_AREA_2D = 0.1 * 0.1;
	

	/**
	 * コンストラクタ
	 * @param mediator アプレットメディエータ
	 */
	public TINTxtRepairGap2Action(boolean hasLicense, AppMediator mediator) {
		// hasLicense is stored here, but processDialog may still switch it on later when AppOpt
		// reports a license.
		super(MENU_NAME, mediator);
		this.hasLicense = hasLicense;
	}

	/**
	 * ダイアログを表示させる
	 * @return ＯＫで終わった場合、true
	 */
	@Override
	public boolean processDialog()
	{
		// A valid global license overrides a false constructor flag; the flag is only ever set to
		// true here, never back to false.
		if (AppOpt.isLicenseOK())
			hasLicense = true;
		if (!hasLicense) {
			// Without a license the user must confirm, because saveTinTxt later receives
			// hasLicense; declining cancels the action.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存しません"))
				return false;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later calls just re-initialize it, so
		// it keeps its size and position.
		if (tinTxtRepairGap2Dialog == null) {
			tinTxtRepairGap2Dialog = new TINTxtRepairGap2Dialog(MENU_NAME, appMediator);
			tinTxtRepairGap2Dialog.initialize();
			tinTxtRepairGap2Dialog.pack();
			tinTxtRepairGap2Dialog.setLocationToCenter(landFrame);
		} else
			tinTxtRepairGap2Dialog.initialize();
		//ダイアログを表示する
		tinTxtRepairGap2Dialog.setVisible(true);
		// Only the OK result lets the action continue to process00.
		if (!tinTxtRepairGap2Dialog.isOK())
			return false;
		return true;
	}

	/*
	 * ラッパー
	 */
	@Override
	public boolean process00(CheckInfo polylineCheckInfo, CheckInfo polygonCheckInfo, Rect3d rect3dChecked) {
		// Always returns true, even when a file fails or processing is cancelled; problems are
		// reported through landReport instead.
		process01(polylineCheckInfo, polygonCheckInfo, rect3dChecked);
		return true;
	}
			
	/**
	 * 処理の実行
	 */
	private void process01(CheckInfo polylineCheckInfo, CheckInfo polygonCheckInfo, Rect3d rect3dChecked)
	{
		
		// A false result means folder mode, in which every .txt file in the folder is rebuilt in
		// turn.
		if (!tinTxtRepairGap2Dialog.isFileOrFolderFile()) {
			//フォルダから再構成する場合
			File[] listFile = TXTFileUtil.listupTxtFiles(new File(tinTxtRepairGap2Dialog.getOpenTinTxt()), landReport);
			if (listFile == null)
				return;
			//出力フォルダがnullなら、出力しない
			String saveTinTxt = tinTxtRepairGap2Dialog.getSaveTinTxt();
			File outFolderFile = null;
			// An empty or null output path leaves outFolderFile null, so each rebuilt TIN reaches
			// saveTinTxt with a null file.
			if (saveTinTxt != null && saveTinTxt.length() > 0)
				outFolderFile = new File(saveTinTxt);

			// These fields feed the progress display of the base action; for the second of five
			// files, measureString0 reads like "2 / 5 name.txt".
			measureCountAll = listFile.length;
			for (int ii = 0; ii < listFile.length; ii++) {
				landReport.report(Reportable.SEPARATOR, null);
				measureCountCurrent = ii;
				measureString0 = (ii + 1) + " / " + listFile.length + " " + listFile[ii].getName();

				//点群txtのファイルの場合
				if (StringUtil.isSameExtension(listFile[ii].getName(), "txt")) {
					// The output file keeps the input file name inside the output folder.
					File outFile = (outFolderFile != null) ? new File(outFolderFile, listFile[ii].getName()) : null;
					StringUtil.getBodyName(listFile[ii].getName());
					process02(listFile[ii], outFile, polylineCheckInfo, polygonCheckInfo, rect3dChecked);
				}
				// measureCanceled is checked after each file, so the loop stops before starting
				// the next one.
				if (measureCanceled)
					break;
				appMediator.showReportLastRow();
			}
		} else {
			//対話型の画面のフォームから再構成する場合
			File openLandFile = new File(tinTxtRepairGap2Dialog.getOpenTinTxt());
			// In single-file mode a missing input is reported in a warning dialog rather than in
			// landReport.
			if (!openLandFile.exists()) {
				appMediator.showWarningDialog(openLandFile.getAbsolutePath() + "がありません");
				return;
			}
			String saveTinTxt = tinTxtRepairGap2Dialog.getSaveTinTxt();
			File outFile = (saveTinTxt != null && saveTinTxt.length() > 0) ? new File(saveTinTxt) : null;
			process02(openLandFile, outFile, polylineCheckInfo, polygonCheckInfo, rect3dChecked);
		}
		//キャンセルでの終了を記述する
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}
	}
	

	/**
	 * 処理の実行
	 * @param openLandFile
	 * @param outFile
	 * @param polylineCheckInfo
	 * @param polygonCheckInfo
	 * @param rect3dChecked
	 */
	private void process02(File openLandFile, File outFile, CheckInfo polylineCheckInfo, CheckInfo polygonCheckInfo, Rect3d rect3dChecked)
	{
		//当然に、大きなファイルも読み込む
		TriPoint[] triPointArray = TINTxtReader.createTriPointArray(openLandFile, appMediator.getLandFrame(), null, landReport, true);
		// A null array from the reader ends this file with no further message here; the reader
		// receives landReport for its own messages.
		if (triPointArray == null)
			return;
		Chk.wrt("TINTxtRepairGap2Action::process02 original " + Fmt.insertComma(triPointArray.length));
		// rect3dChecked is expanded and never reset here, so it accumulates the bounds of every
		// file read.
		rect3dChecked.expand(triPointArray);
		Chk.wrt("TINTxtRepairGap2Action::process02　rect3dChecked x " + rect3dChecked.minX + " , " + rect3dChecked.maxX);
		Chk.wrt("TINTxtRepairGap2Action::process02　rect3dChecked y " + rect3dChecked.minY + " , " + rect3dChecked.maxY);
		Chk.wrt("TINTxtRepairGap2Action::process02　rect3dChecked z " + rect3dChecked.minZ + " , " + rect3dChecked.maxZ);
		//次の処理に進む。
		process03(openLandFile, triPointArray, outFile, polylineCheckInfo, polygonCheckInfo);
	}

	/**
	 * 処理の実行
	 * @param openLandFile
	 * @param outFile
	 */
	private void process03(File openLandFile, TriPoint[] triPointTinOriginalArray, File outFile, CheckInfo polylineCheckInfo, CheckInfo polygonCheckInfo)
	{
		//面積がマイナスかゼロを除く
		TriPoint[] triPointTIN = TriPointUtil.removeZeroAndNegativeArea(triPointTinOriginalArray);
		// If every triangle is removed, nothing is reported or written for this file.
		if (triPointTIN == null || triPointTIN.length == 0)
			return;
		int areaZero = triPointTinOriginalArray.length - triPointTIN.length;
		if (areaZero > 0)
			landReport.report(Reportable.REPORT, "上空から見て、面積がマイナスかゼロの三角ポリゴンの数 = " + Fmt.insertComma(areaZero));
		//外周多角形・内周多角形の取り出し
		PolygonOutside[] polygonOutside0 = TriPointTileUtil.createPolygonOutsie(TriPointTileUtil.createTriPointTile(triPointTIN));
		//外周多角形・内周多角形の取り出しができない場合＝（つまり重なっている場合）
		if (polygonOutside0 == null) {
			Chk.wrt("TINTxtRepairGap2Action::process03 polygonOutside0 is null");
			//重なっている面を除いた複製から、外周多角形・内周多角形を取り出す
			TriPoint[] triPointNoOverlap = TriPointUtil.removeOverlapTriangle(TriPointUtil.cloneTriPoint(triPointTIN), 3, this, polylineCheckInfo, landReport);
			PolygonOutside[] polygonOutside3 = TriPointTileUtil.createPolygonOutsie(TriPointTileUtil.createTriPointTile(triPointNoOverlap));
Chk.wrt("TINTxtRepairGap2Action::process03 polygonOutside3 = " + polygonOutside3);
			
			// When the retry succeeds, its outlines replace the failed ones, and three attention
			// lines ask the user to check this output carefully.
			if (polygonOutside3!= null) {
				//但し書きの場合、ＯＫ。以後に進む
				polygonOutside0 = polygonOutside3;
				landReport.report(Reportable.ATTENTION, openLandFile.getAbsolutePath() + " 三角形全体から、外周・内周が作成で、通常の処理ができません");
				landReport.report(Reportable.ATTENTION, openLandFile.getAbsolutePath() + " 三角形全体から、外周・内周が作成で、先に、三角ポリゴン同志の重なりを除去します");
				landReport.report(Reportable.ATTENTION, openLandFile.getAbsolutePath() + " 三角形全体から、外周・内周が作成で、このファイルについては、出力ファイルをしっかり確認して下さい");
			}
			
			//外周多角形・内周多角形の取り出しができない
			if (polygonOutside0 == null) {
				landReport.report(Reportable.WARNING, openLandFile.getAbsolutePath() + " 三角形全体から、外周・内周が作成できません");
				landReport.report(Reportable.WARNING, openLandFile.getAbsolutePath() + " 処理を中断します★★★★★★★★★★★★★★★");
				landReport.report(Reportable.WARNING, "");
				appMediator.showReportLastRow();
				return;
			}
		}
		
		//フィルター１　面積２Ｄが小さい外周多角形を除く
		double areaMin = tinTxtRepairGap2Dialog.getPolygonAreaMin();
		ArrayList<PolygonOutside> listPolygonOutsie0 = new ArrayList<PolygonOutside>(polygonOutside0.length);
		for (int ii = 0; ii < polygonOutside0.length; ii++) {
			//面積で判定
			Polyline3d polyline3d = polygonOutside0[ii].createPolyline3d();
			if (polyline3d.getArea2D() < areaMin)
				continue;
			//面積をクリアした外側の多角形を、自身と交差している位置で分割する
			Polyline3d[] polyline3ds0 = Polyline3dUtil.divideAtSelfIntersection0(polyline3d, polylineCheckInfo);
			for (int jj = 0; jj < polyline3ds0.length; jj++) {
				//面積で判定
				if (polyline3ds0[jj].getArea2D() < areaMin)
					continue;
				PolygonOutside polygonOutside1 = new PolygonOutside(polyline3ds0[jj]);
				//内周、共通：以下の折れ線一部は、１つの内周を分断して小さなものが作成される場合がある
				int insideSize = polygonOutside0[ii].getInsideSize();
				for (int kk = 0; kk < insideSize; kk++) {
					Polyline3d polyline1 = polygonOutside0[ii].createInsidePolyline3d(kk);
					// Inner ring areas are compared as absolute values here, so a negative sign
					// alone does not drop a ring before it is split.
					if (Math.abs(polyline1.getArea2D()) < areaMin)
						continue;
					Polyline3d[] insidePolyline3dArray = Polyline3dUtil.divideAtSelfIntersection0(polyline1, polylineCheckInfo);
					for (int mm = 0; mm < insidePolyline3dArray.length; mm++) {
						if (insidePolyline3dArray[mm].getArea2D() < areaMin)
							continue;
						//内周のポリラインの一点
						Point3d apex = insidePolyline3dArray[mm].getFirstPoint();
						//外周の内側にある内周だけを加える
						if (polygonOutside1.isInsideAngle(apex.x, apex.y, false)) {
							//内周を加える
							polygonOutside1.addInside(insidePolyline3dArray[mm].size(), insidePolyline3dArray[mm].getX(), insidePolyline3dArray[mm].getY(), insidePolyline3dArray[mm].getZ());
						}
					}
				}
				listPolygonOutsie0.add(polygonOutside1);
			}
		}
		PolygonOutside[] polygonOutside1 = PolygonOutsideUtil.systemArraycopy(listPolygonOutsie0);
		// A null result is treated as no outline surviving the area filter, and the file is
		// skipped with a warning.
		if (polygonOutside1 == null) {
			landReport.report(Reportable.WARNING, openLandFile.getAbsolutePath() + "ダイアログで指定された面積=" + areaMin + "より大きな三角ポリゴンの集合はありません");
			return;
		}
		// The surviving outlines are recorded in polylineCheckInfo; polygonCheckInfo receives the
		// final outlines in process04.
		PolygonOutsideUtil.processToCheckInfo(polygonOutside1, openLandFile.getName() + " 面積が" + areaMin + "以上の輪郭", polylineCheckInfo);
		//次
		process04(openLandFile, triPointTIN, polygonOutside1, outFile, polylineCheckInfo, polygonCheckInfo);
	}

	/**
	 * 処理の実行
	 * @param openLandFile
	 * @param outFile
	 */
	private void process04(File openLandFile, TriPoint[] triPointTIN, PolygonOutside[] polygonOutside1, File outFile, CheckInfo polylineCheckInfo, CheckInfo polygonCheckInfo) {

		//座標値を四捨五入し、面積が小さい三角ポリゴンの数を報告する
		TriPoint[] triPoint0 = process10(triPointTIN);
		if (triPoint0 == null)
			return;

		//平面化で同じ線分が二重に作成される場合が有る（例えば、２つの三角ポリゴンが共通の線分を持っている）
		Segment3p[] segment3p0 = process20(triPoint0);
		if (segment3p0 == null)
			return;
Chk.wrt("TINTxtRepairGap2Action::process02 segment3p0.length = " + segment3p0.length);
	
		// process30 returns null when no edge survives, which ends this file without writing.
		Segment3p[] segment3p1 = process30(segment3p0);
		if (segment3p1 == null)
			return;
		Chk.wrt("TINTxtRepairGap2Action::process02 segment3p1.length = " + segment3p1.length);
		// Edges are sorted from short to long in 2D, so process40 adds the shorter edges to the
		// TIN creator first.
		segment3p1 = Segment3pUtil.sortFromShort2D(segment3p1);
		
		appMediator.showReportLastRow();

		//TINの作成
		TriPointTile triPointTile0 = process40(segment3p1);
		if (triPointTile0 == null)
			return;
		//外周多角形の内部に存在しないTINの三角ポリゴンを対象外にする
		TriPoint[] triPoint1 = process50(triPointTile0.getTriPointArray(), polygonOutside1);
		if (triPoint1 == null)
			return;

		//最終的な３角ポリゴンの輪郭
		PolygonOutside[] polygonOutside2 = TriPointTileUtil.createPolygonOutsie(TriPointTileUtil.createTriPointTile(triPoint1));
		PolygonOutsideUtil.processToCheckInfo(polygonOutside2, openLandFile.getName() + " 最終的なTINの三角ポリゴンの輪郭", polygonCheckInfo);

		//次
		TINTxtWriterUtil.saveTinTxt(triPoint1, outFile, hasLicense, landReport);
	}
	
	/*
	 * 座標値の四捨五入
	 */
	private TriPoint[] process10(TriPoint[] triPointArrayOriginal)
	{
		//まず、座標値を四捨五入する
		TriPointUtil.roundXyz(triPointArrayOriginal, NUMBER_OF_DECIMAL_PLACES_3);
		//２次元の平面における四捨五入して、面積２の小さい面は無視する
		TriPoint[] triPointArrayCare = TriPointUtil.removeSmallArea2D(triPointArrayOriginal, SMALL_AREA_2D);
		Chk.wrt("TINTxtRepairGap2Action::process10 triPoint0.length " + Fmt.insertComma(triPointArrayOriginal.length));
		Chk.wrt("TINTxtRepairGap2Action::process10 triPoint1.length " + Fmt.insertComma(triPointArrayCare.length));
		
		// removeTriPoint counts the triangles dropped by the area filter; zero is reported as good
		// news, and any other count as a warning.
		int removeTriPoint = triPointArrayOriginal.length - triPointArrayCare.length;
		String value = "上空から見て、面積が小さい三角ポリゴンを除いの数 = " + Fmt.insertComma(removeTriPoint);
		if (removeTriPoint == 0)
			landReport.report(Reportable.GOODNEWS, value);
		else 
			landReport.report(Reportable.WARNING, value);
		landReport.report(Reportable.REPORT, "上空から見て、面積が小さい三角ポリゴンを除いた後の数 =" + Fmt.insertComma(triPointArrayCare.length));
		return triPointArrayCare;
	}

	/**
	 * 三角ポリゴンの辺のうち、他の辺と交差しないものを重複なしで集める
	 * @param triPointCare 三角ポリゴン
	 * @return 集めた辺
	 */
	private Segment3p[]  process20(TriPoint[] triPointCare)
	{
		//三角ポリゴンの辺の交差チェック
		//check用の作成
		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPointCare);
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, triPointCare.length);
		for (int ii = 0; ii < triPointCare.length; ii++) {
			Point3d apexA = triPointCare[ii].apex0;
			Point3d apexB = triPointCare[ii].apex1;
			Point3d apexC = triPointCare[ii].apex2;
			checkSegmentTile.addSegment(apexA.x, apexA.y, apexA.z, apexB.x, apexB.y, apexB.z, triPointCare[ii]);
			checkSegmentTile.addSegment(apexB.x, apexB.y, apexB.z, apexC.x, apexC.y, apexC.z, triPointCare[ii]);
			checkSegmentTile.addSegment(apexC.x, apexC.y, apexC.z, apexA.x, apexA.y, apexA.z, triPointCare[ii]);
		}

		//テスト用のバウンダリ
		Rect2d rect2dTest =  new Rect2d();
		rect2dTest.expand(triPointCare);
		//テスト用
		CheckSegmentTile test = new CheckSegmentTile(rect2dTest, triPointCare.length);
		Rect2d rect2dPoint = new Rect2d();
		rect2dPoint.expand(triPointCare);
		PointChecker pointChecker = new PointChecker(rect2dPoint, triPointCare.length);

		int count = 0;
		for (int ii = 0; ii < triPointCare.length; ii++) {
			Point3d apexA = triPointCare[ii].apex0;
			Point3d apexB = triPointCare[ii].apex1;
			Point3d apexC = triPointCare[ii].apex2;
			// An edge that crosses any input edge is discarded and counted; edges with no crossing
			// go to process21 to be checked against the edges accepted so far.
			Point3d gpxAB = checkSegmentTile.hasIntersection(apexA.x, apexA.y, apexB.x, apexB.y);
			Point3d gpxBC = checkSegmentTile.hasIntersection(apexB.x, apexB.y, apexC.x, apexC.y);
			Point3d gpxCA = checkSegmentTile.hasIntersection(apexC.x, apexC.y, apexA.x, apexA.y);
			if (gpxAB == null) {
				process21(apexA.x, apexA.y, apexA.z, apexB.x, apexB.y, apexB.z, triPointCare[ii], pointChecker, test);
			} else
				count++;
			
			if (gpxBC == null) {
				process21(apexB.x, apexB.y, apexB.z, apexC.x, apexC.y, apexC.z, triPointCare[ii], pointChecker, test);
			} else
				count++;
			
			if (gpxCA == null) {
				process21(apexC.x, apexC.y, apexC.z, apexA.x, apexA.y, apexA.z, triPointCare[ii], pointChecker, test);
			} else
				count++;
			
		}
		Chk.wrt("TINTxtRepairGap2Action::process20 count=" + count);
		// The returned array holds only the edges accepted in test, each stored once.
		Segment3p[] segment3p = test.referAllSegment3p();
		String value = "三角ポリゴンの辺と辺の交差の数 = " + Fmt.insertComma(count);
		if (count == 0)
			landReport.report(Reportable.GOODNEWS, value);
		else
			landReport.report(Reportable.WARNING, value);
		landReport.report(Reportable.REPORT, "三角ポリゴンの辺(重複なし）の総数 = " + Fmt.insertComma(segment3p.length));
		return segment3p;
	}

	/**
	 * 辺を登録する。同一の辺、交差する辺、同じ平面位置で高さが異なる端点を持つ辺は登録しない
	 */
	private void process21(double xa, double ya, double za, double xb, double yb, double zb, 
			TriPoint triPoint, PointChecker pointChecker, CheckSegmentTile test) {
		
		//同一の線分が存在する場合は、リターンする
		if (test.hasSameSegment(xa, ya, xb, yb, false))
			return;
		//既に交差する辺が存在する場合は、リターン
		Point3d gpx = test.hasIntersection(xa, ya, xb, yb);
		if (gpx != null) {
			Chk.wrt("TINTxtRepairGap2Action::process21 intersection　intersection　intersection");
			return;
		}
		//同一のポイントがエラーを発生しているかのチェック
		Object owner = null;
		// Endpoints are looked up by x and y only, and a match whose height differs by more than
		// 1e-5 rejects the whole edge. For example, if (0,0) is stored at z 1.000, an edge
		// starting at (0,0,1.500) differs by 0.5 and is not registered.
		Point3s init = pointChecker.searchPoint(xa, ya, owner, false);
		Point3s term = pointChecker.searchPoint(xb, yb, owner, false);
		//Zを考慮させよう
		if (init != null && Math.abs(init.z - za) > 1e-5) {
			Chk.wrt("TINTxtRepairGap2Action::process21 diff z init " + init.z + " " + za);
			return;
		}
		if (term != null && Math.abs(term.z - zb) > 1e-5) {
			Chk.wrt("TINTxtRepairGap2Action::process21 diff z term " + term.z + " " + zb);
			return;
		}
		Object owner2 = null;
		// New endpoints are stored only after both height checks pass, so a rejected edge leaves
		// pointChecker unchanged.
		if (init == null) {
			pointChecker.addPoint(xa, ya, za, owner2, false);
		}
		if (term == null) {
			pointChecker.addPoint(xb, yb, zb, owner2, false);
		}

		// The source triangle is passed along as the owner of the stored segment.
		test.addSegment(xa, ya, za, xb, yb, zb, triPoint);
	}

	/**
	 * 他の三角ポリゴンの頂点を通る辺を除く
	 * @param src 辺
	 * @return 残った辺
	 */
	private Segment3p[] process30(Segment3p[] src) {
		//辺の端点を重複なしで登録する
		Rect2d rect2d = new Rect2d();
		rect2d.expand(src);
		PointChecker pointChecker = new PointChecker(rect2d, src.length);
		// An endpoint within 1e-5 of a point already stored is not added again, so each shared
		// vertex is stored once.
		for (int ii = 0; ii < src.length; ii++) {
			Point3d apex0 = src[ii].getInit();
			Point3d apex1 = src[ii].getTerm();
			if (!pointChecker.isInCircle(apex0.x, apex0.y, 1e-5))
				pointChecker.addPoint(apex0, apex0);
			if (!pointChecker.isInCircle(apex1.x, apex1.y, 1e-5))
				pointChecker.addPoint(apex1, apex1);
		}
		ArrayList<Segment3p> segment3pList = new ArrayList<Segment3p>(src.length);
		int count = 0;
		for (int ii = 0; ii < src.length; ii++) {
			Point3d apex0 = src[ii].getInit();
			Point3d apex1 = src[ii].getTerm();
			// Lists the stored points within 0.0005 of the edge; the edge is kept only when
			// exactly two are found, its own two endpoints. For example, for an edge from (0,0) to
			// (2,0), a stored vertex at (1,0.0003) makes three points, so the edge is dropped and
			// counted.
			Point3s[] point3sArray = pointChecker.listOnSegment(apex0.x, apex0.y, apex1.x, apex1.y, VALUE_OF_DECIMAL_PLACE_0005);
			// Edges with zero or one nearby point are only logged: they are dropped but not
			// included in count.
			if (point3sArray == null || point3sArray.length == 0)
				Chk.wrt("TINTxtRepairGap2Action::process30 null point3s for ii=" + ii);
			//何点存在するかを見てみる	
			else if (point3sArray.length == 1)
				Chk.wrt("TINTxtRepairGap2Action::process30 one for ii=" + ii);
			else if (point3sArray.length == 2)
				segment3pList.add(src[ii]);
			else
				count++;
		}
		String value = "他の三角ポリゴンの頂点を通るので、削除した辺の数 = " + Fmt.insertComma(count);
		if (count == 0)
			landReport.report(Reportable.REPORT, value);
		else
			landReport.report(Reportable.WARNING, value);
		
		// An empty result returns null, which process04 takes as the end of processing for this
		// file.
		if (segment3pList.size() == 0)
			return null;
		Object[] objects = segment3pList.toArray();
		Segment3p[] ret = new Segment3p[objects.length];
		System.arraycopy(objects, 0, ret, 0, objects.length);
		return ret;
	}
	
	/**
	 * 辺からTINを作成する
	 * @param segment3p1 辺
	 * @return 作成したTIN、失敗した場合はnull
	 */
	private TriPointTile process40(Segment3p[] segment3p1)
	{
		Rect2d rect2d = new Rect2d();
		rect2d.expand(segment3p1);
				
Chk.wrt("TINTxtRepairGap2Action::process3　rect2d0 x " + rect2d.minX + " , " + rect2d.maxX);
Chk.wrt("TINTxtRepairGap2Action::process3　rect2d0 y " + rect2d.minY + " , " + rect2d.maxY);
		
		// TINCreateInfo is built with 16 and option 1 as shown; its decimal places match the
		// rounding done in process10.
		TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
		tinCreateInfo.setNumberOfDecimalPlaces(NUMBER_OF_DECIMAL_PLACES_3);	//四捨五入した座標値なので、桁数はない筈
		tinCreateInfo.setOption(1, true);
		TINCreator tinCreator = new TINCreator(rect2d, segment3p1.length, tinCreateInfo);
		for (int ii = 0; ii < segment3p1.length; ii++) {
			Point3d aa = segment3p1[ii].getInit();
			Point3d bb = segment3p1[ii].getTerm();
			tinCreator.addSegment(aa.x, aa.y, aa.z, bb.x, bb.y, bb.z, aa);
		}
		landReport.report(Reportable.REPORT, "三角ポリゴンの再構成のため、参照する元の辺の数 = " + Fmt.insertComma(segment3p1.length));
		// setUp runs after all segments have been added and before createTIN; the Monitor is
		// spawned before createTIN so that its progress can be shown on the frame.
		tinCreator.setUp();
		//進捗状況
		LandFrame landFrame = appMediator.getLandFrame();
		Monitor monitor = new Monitor(tinCreator, menuName);
		monitor.spawn(landFrame);
		
		Rect2d rect2d0 = new Rect2d();
		rect2d0.expand(segment3p1);
		TriPointTile ezTriPoint = new TriPointTile(rect2d0, segment3p1.length);
		//TINCreator
		if (!tinCreator.createTIN(ezTriPoint)) {
			if (tinCreator.isCanceled()) {
				landReport.report(Reportable.WARNING, "TIN作成がキャンセルされました");
			}
			else
				landReport.report(Reportable.WARNING, "TIN作成に失敗しました");
			appMediator.setTinResult(null, null, null, null);
			return null;
		}
		//メモリ節約
		tinCreator.delete();
		
		//登録の終了
		ezTriPoint.endAdd();

		int size = ezTriPoint.size();
		landReport.report(Reportable.REPORT, "再作成したTINの三角ポリゴン数 = " + Fmt.insertComma(size));
		return ezTriPoint;
	}

	
	/*
	 * 外周多角形の内部に存在しないTINの三角ポリゴンを対象外にする
	 */
	private TriPoint[] process50(TriPoint[] triPoints, PolygonOutside[] polygonOutsideArray)
	{
		// The outline polygons are turned into a triangle tile so that containment can be tested
		// with isInTriangle.
		TriPointTile triPointTile_polygonOutsideArray = PolygonOutsideUtil.createTriPointTile(polygonOutsideArray);

		//外周多角形の内部に存在しないTINの三角ポリゴンを対象外にする
		Point3d middle = new Point3d();
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(triPoints.length);
		for (int ii = 0; ii < triPoints.length; ii++) {
			// Only the centre of each new triangle is tested, so a triangle whose centre lies
			// inside an outline is kept even if part of it lies outside.
			triPoints[ii].getCenter(middle);
			if (triPointTile_polygonOutsideArray.isInTriangle(middle.x, middle.y)) {
				list.add(triPoints[ii]);
			}
		}
		
		TriPoint[] array = TriPointUtil.systemArraycopy(list);
		// A null copy ends this file before the deleted count is reported.
		if (array == null)
			return null;

		int delete = triPoints.length - array.length;
		String value = "元のTINと重ならず、削除した三角ポリゴンの数 = " + Fmt.insertComma(delete);
		if (delete == 0)
			landReport.report(Reportable.REPORT, value);
		else
			landReport.report(Reportable.WARNING, value);
		return array;
	}
	

	//面積が小さいものから大きなものへの順番
	private class DataSet implements Comparable  {
		
		TriPoint triPoint;
		double area2D;
		
		DataSet(TriPoint triPoint) {
			this.triPoint = triPoint;
			area2D = triPoint.getArea2D();
		}
		
		@Override
		public int compareTo(Object obj) {
			DataSet other = (DataSet)obj;
			if (area2D < other.area2D)
				return -1;
			else if (area2D > other.area2D)
				return 1;
			else
				return 0;
		}
	}

}
