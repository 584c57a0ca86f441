/*
 * Computes reservoir storage volume per water level from a TIN read from one text file or from
 * every text file in a folder. The loaded tiles are merged and contoured. For the highest level,
 * and then for each lower level one contour pitch apart plus any special levels, the code builds
 * the polygons that enclose the user's inside point, triangulates them and records their areas.
 * processDialog must succeed first, because every later step reads its settings from the dialog
 * field. process00 then runs the stages in process01 in order: load, contour, top polygon,
 * per-level polygons, save. Contour creation calls back into addPolyline, which fills the shared
 * arrayListPolyline3d only while process20 runs.
 */
package ixdefen.main.tin;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.contour.ContourCreator;
import ixdefen.contour.ContourCreatorUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
	入力されたTIN.txtからポリゴンを作成し、そのポリゴンに含まれるTINから
	標高ごとの貯水量を算出する
*/

public class TINTxtToWaterVolume0Action extends WelraTroAction implements PolylineProcessable{
	private static final long serialVersionUID = 1L;
	/**
	 * Used both as the menu caption and as the title of the dialog and its confirmation prompt.
	 */
	private static final String MENU_NAME = "TIN(.txt)から貯水量";


	/**
	 * Name of the single numeric attribute field written to the shapefile; each record stores its
	 * water level there.
	 */
	private static final String FIELD_NAME_ALTI = "標高値";//標高値


	//CSV等に出力する小数点以下の桁数
	private final static int DECIMAL_PLACE_CSV = 3;

	/**
	 * Receives contours through addPolyline. It is allocated in process20 just before
	 * createContour and set back to null at the end of that method, so it exists only during
	 * contour creation.
	 */
	private ArrayList arrayListPolyline3d;

	/**
	 * Created lazily on the first processDialog call and reused afterwards. Every process step
	 * reads its inputs from it, so it must be non-null before process00 runs.
	 */
	private TINTxtToWaterVolume0Dialog tinTxtToWaterVolume0Dialog;

	public TINTxtToWaterVolume0Action(boolean isSub, AppMediator appMediator){
		super(MENU_NAME, isSub, appMediator);
	}

	/**
	 * Returns true only when the user closes the dialog with OK; a declined license prompt or a
	 * cancelled dialog returns false.
	 */
	public boolean processDialog(){
		// 特定のオプションではライセンスを要求しない
		if(OptOpt.option_tgt_co_jp_20170501()){
			hasLicense = true;
		}
		// Without a license the run can still continue, but each writer later receives isLimited =
		// true.
		if(!hasLicense){
			// ライセンスがない場合は続行するかを確認する
			if(!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません")){
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call packs the dialog and centres it on the main frame. Later calls just
		// reinitialise its fields, so the dialog keeps any position the user moved it to.
		if(tinTxtToWaterVolume0Dialog == null){
			tinTxtToWaterVolume0Dialog = new TINTxtToWaterVolume0Dialog(MENU_NAME, appMediator);
			//初期設定のダイアログ
			tinTxtToWaterVolume0Dialog.initialize();
			tinTxtToWaterVolume0Dialog.pack();
			tinTxtToWaterVolume0Dialog.setLocationToCenter(landFrame);
		}else{
			tinTxtToWaterVolume0Dialog.initialize();
		}
		tinTxtToWaterVolume0Dialog.setVisible(true);
		if(!tinTxtToWaterVolume0Dialog.isOK()){
			return false;
		}
		return true;
	}

	/**
	 * Always returns true. Failures inside the pipeline are only reported through landReport or
	 * ErrorLog, never to the caller.
	 */
	public boolean process00(CheckInfo contourInfo, CheckInfo waterInfo, Rect3d landRect3d){
		process01(contourInfo, waterInfo, landRect3d);
		return true;
	}

	/**
		TINを作成し、水位ごとの面積を算出する
	*/
	private void process01(CheckInfo contourInfo, CheckInfo waterInfo, Rect3d landRect3d){
		//指定されたフォルダまたはファイルからTIN をマージして取得
		TriPointTile triPointTile0 = process10(contourInfo, landRect3d);
		// Every stage returns null on failure. The cancel flag is tested after each stage, so a
		// cancel request takes effect before the next stage starts, not in the middle of one.
		if(triPointTile0 == null){
			return;
		}
		Chk.wrt("TINTxtToWaterVolume0Action::process01 pass process10");
		if(measureCanceled){
			return;
		}

		//TINから等高線を作成
		Polyline3d[] polyline3d0 = process20(triPointTile0);
		if(polyline3d0 == null){
			return;
		}
		Chk.wrt("TINTxtToWaterVolume0Action::process01 pass process20");
		if(measureCanceled){
			return;
		}

		//水位の等高線にフィルタで残す
		Polyline3d[] polyline3d1 = process30(triPointTile0, polyline3d0, contourInfo, waterInfo);
		if(polyline3d1 == null){
			return;
		}
		Chk.wrt("TINTxtToWaterVolume0Action::process01 pass process30");
		if(measureCanceled){
			return;
		}

		//各水位のTINの保存
		File fileSaveTinTxtFolder = null;//保存はしない
		String saveTinTxt = tinTxtToWaterVolume0Dialog.getSaveTinTxt();
		// A blank path disables TIN text output. A path that does not exist only triggers a
		// warning, and the volume calculation continues without saving.
		if(saveTinTxt != null && saveTinTxt.length() > 0){
			fileSaveTinTxtFolder = new File(saveTinTxt);
			if(!fileSaveTinTxtFolder.exists()){
				landReport.report(Reportable.WARNING, "TIN(.txt)の保存フォルダ「"
						+ fileSaveTinTxtFolder.getAbsolutePath() + "」がありません");
				fileSaveTinTxtFolder = null;
			}
		}


		//各水位のポリゴンにかかるTINを取り出し、そのデータで貯水量を計算
		DataSet[] dataSet = process40(triPointTile0, polyline3d0, polyline3d1, fileSaveTinTxtFolder,
				contourInfo, waterInfo);
		if(dataSet == null){
			return;
		}
		Chk.wrt("TINTxtToWaterVolume0Action::process01 pass process40");
		if(measureCanceled){
			return;
		}

		//計算結果をCSVやKMLで保存
		process50Save(dataSet);
	}

	/**
		指定されたフォルダまたはファイルからTIN をマージして取得
	*/
	private TriPointTile process10(CheckInfo contourInfo, Rect3d landRect3d){
		// The dialog decides whether openTxt names a single file or a folder whose .txt files are
		// all loaded.
		boolean inputSmallTinFile = tinTxtToWaterVolume0Dialog.isFileOrFolderFile();
		String openTxt = tinTxtToWaterVolume0Dialog.getOpenTxt();
		File[] fileTxt = null;
		if(inputSmallTinFile){//ファイルを指定
			fileTxt = new File[1];
			fileTxt[0] = new File(openTxt);
		}else{//フォルダ内のtxtファイル
			fileTxt = TXTFileUtil.listupTxtFiles(new File(openTxt), landReport);
			if(fileTxt == null){
				return null;
			}
		}

		TriPointTile[] triPointTile = new TriPointTile[fileTxt.length];
		// One unreadable file aborts the whole run, so no partial merge is ever used.
		for(int ii = 0; ii < fileTxt.length; ii++){
			//TINの読み込み
			triPointTile[ii] = TINTxtReader.createTriPointTile(fileTxt[ii], landReport);
			if(triPointTile[ii] == null){
				landReport.report(Reportable.WARNING, fileTxt[ii].getAbsolutePath() + "からTINが取得できません");
				return null;
			}
		}
		//読み込んだ複数の TIN をマージ
		TriPointTile triPointTile0 = TriPointTile.createMerged(triPointTile);
		//TINのエリアに合わせて領域を拡大する
		landRect3d.expand(triPointTile0.getRect3d());

		//TINの外周の輪郭線を算出する
		if(contourInfo != null){
			PolygonOutside[] polygonOutside = TriPointTileUtil.createPolygonOutsie(triPointTile0);
			if(polygonOutside != null){
				for(int ii = 0; ii < polygonOutside.length; ii++){
					Polyline3d contour = polygonOutside[ii].createPolyline3d();
					Point3d displayPoint = contour.getFirstPoint();
					contourInfo.addInfo(ii + 1, "TIN全体の輪郭線(外周)", contour, displayPoint, contour);
				}
			}
		}
		landReport.report(Reportable.REPORT, "TIN全体の三角ポリゴン数 = " + Fmt.insertComma(triPointTile0.size()));
		appMediator.showReportLastRow();
		return triPointTile0;
	}

	/**
		TINから等高線を作成
	*/
	private Polyline3d[] process20(TriPointTile triPointTile0){
		int numberPoints = triPointTile0.size();
		// Works on a copy of the tile's bounding box so the tile's own rectangle is never handed
		// to the contour creator.
		Rect3d landRect3d = (Rect3d)triPointTile0.getRect3d().clone();//TINが広がる領域
		double waterLeveMin = tinTxtToWaterVolume0Dialog.getWaterLevelMin();
		double waterLevelMax = tinTxtToWaterVolume0Dialog.getWaterLevelMax();
		double contourPitcMeter = tinTxtToWaterVolume0Dialog.getContourPitcMeter();
		// The pitch is converted to whole millimetres by truncation; for example 0.5 m becomes 500
		// and 0.25 m becomes 250. This integer is also the divisor for the special-level test
		// below.
		int contourPitchMm = (int)(contourPitcMeter * 1000);
		landReport.report(Reportable.REPORT, "等高線の標高値の間隔 = " + contourPitcMeter + " m");
		landReport.report(Reportable.REPORT, "等高線の標高値の間隔 = " + contourPitchMm + " mm");

		// The base is 0 m, so regular contours fall on exact multiples of the pitch counted from
		// zero, not from waterLevelMin.
		ContourCreator contourCreator = new ContourCreator(0 * 1000, contourPitchMm
				, landRect3d, numberPoints);//下限を0m にする

		//単一のTIN に対する等高線作成
		TriPoint[] triPoint0 = triPointTile0.getTriPointArray();
		// Only triangles within the min–max altitude range are fed to the creator. This keeps
		// contour generation limited to the band that the later steps select from.
		TriPoint[] triPoint1 = TriPointUtil.getTriPointBetweenAltituce(triPoint0, waterLeveMin, waterLevelMax);
		if(triPoint1 == null){
			ErrorLog.println("TINTxtToWaterVolume0Action::process20 null triPoint1");
			return null;
		}
		Chk.wrt("TINTxtToWaterVolume0Action::process20 triPoint0.length = "
				+ Fmt.insertComma(triPoint0.length));
		Chk.wrt("TINTxtToWaterVolume0Action::process20 triPoint1.length = "
				+ Fmt.insertComma(triPoint1.length));

		// These inherited progress fields are updated once per triangle and cleared after the
		// loop, so a progress display shows this phase only while it runs.
		measureCountAll = triPoint1.length;
		for(int ii = 0; ii < triPoint1.length; ii++){
			measureCountCurrent = ii;
			measureString1 = "TINの三角形から等高線発生準備 " + Fmt.insertComma(ii + 1)
					+ " / " + Fmt.insertComma(triPoint1.length);
			contourCreator.addTriPoint(triPoint1[ii]);
		}
		Chk.wrt("TINTxtToWaterVolume0Action::process20 contourCreator.addTriPoint done");
		measureCountAll = 0L;
		measureCountCurrent = 0L;
		measureString1 = null;

		//作成された等高線は addPolyline で受け取る
		arrayListPolyline3d = new ArrayList(1000000);
		Chk.wrt("TINTxtToWaterVolume0Action::process20 before contourCreator.createContour");
		// Passing this as the PolylineProcessable makes createContour deliver each contour to
		// addPolyline, which appends it to arrayListPolyline3d.
		if(!contourCreator.createContour(false, null, this)){
			ErrorLog.println("TINTxtToWaterVolume0Action::process02 fail createContour");
			return null;
		}
		Chk.wrt("TINTxtToWaterVolume0Action::process20 after contourCreator.createContour");

		//特殊な水位が等高線の間隔に一致しない場合は、その水位の等高線を追加で作成する
		double[] specialWaterLevel = tinTxtToWaterVolume0Dialog.getWaterLevelSpecial();
		if(specialWaterLevel != null){
			TriPoint[] triPoint10 = triPointTile0.getTriPointArray();
			for(int ii = 0; ii < specialWaterLevel.length; ii++){
				int contourMm = (int)(specialWaterLevel[ii] * 1000);
				// Only special levels that miss the pitch grid need their own contour. With a 500
				// mm pitch, 12.25 m gives 12250 % 500 = 250, so a contour is built from all
				// triangles of the tile. 12.5 m gives 0 and is skipped because the regular
				// contours already include it.
				if(contourMm % contourPitchMm != 0){
					Polyline3d[] polyline3d = ContourCreatorUtil.createContour0(triPoint10, specialWaterLevel[ii]);
					if(polyline3d != null){
						for(int jj = 0; jj < polyline3d.length; jj++){
							arrayListPolyline3d.add(polyline3d[jj]);
						}
						Chk.wrt("TINTxtToWaterVolume0Action::process02 waterLevelSpecial ii=" + ii
								+ " polyline3d.length=" + polyline3d.length);
					}
				}
			}
		}
		// The raw list is converted into a typed array. An empty result is treated as failure, so
		// process01 stops.
		Object[] obj = arrayListPolyline3d.toArray();
		arrayListPolyline3d = null;
		if(obj == null || obj.length == 0){
			return null;
		}
		Polyline3d[] polyline3d = new Polyline3d[obj.length];
		System.arraycopy(obj, 0, polyline3d, 0, obj.length);

		Chk.wrt("TINTxtToWaterVolume0Action::process21 polyline3d.length = " + polyline3d.length);
		landReport.report(Reportable.REPORT, "等高線の計算終了 等高線の総数 = " + polyline3d.length);
		appMediator.showReportLastRow();
		return polyline3d;
	}

	/**
		PolylineProcessableインタフェースの実装
		@param polyline 処理するPolyline3d
		@param userInstance ユーザによる独自なクラスを登録する
	*/
	public void addPolyline(Polyline3d polyline, Object userInstance){
		// Polylines with fewer than two points are silently dropped, so they never reach the
		// polygon-building steps.
		if(polyline.size() < 2){
			return;
		}
		arrayListPolyline3d.add(polyline);
	}

	/**
		水位の等高線にフィルタで残す
	*/
	private Polyline3d[] process30(TriPointTile triPointTile0, Polyline3d[] polyline3d,
			CheckInfo contourInfo, CheckInfo waterInfo){
		//水位の等高線を選択する
		double waterLevelMax = tinTxtToWaterVolume0Dialog.getWaterLevelMax();
		// Only the contours exactly at the maximum water level are kept. No match stops the run
		// with a warning.
		Polyline3d[] polyline3d1 = ContourCreatorUtil.selectContourWithElevation(polyline3d, waterLevelMax);
		if(polyline3d1 == null){
			landReport.report(Reportable.WARNING, "ダイアログで指定された水位の最高値="
					+ waterLevelMax + "に該当する等高線がありません");
			return null;
		}
		Chk.wrt("TINTxtToWaterVolume0Action::process30 polyline3d1.length = " + polyline3d1.length);
		// The three optional check displays show the contour set after each stage: selection,
		// network and polygons. Clones are shown so that later reversal or sorting of the
		// originals does not alter what is displayed.
		if(tinTxtToWaterVolume0Dialog.isCheckContorBaseAll()){
			for(int ii = 0; ii < polyline3d1.length; ii++){
				Polyline3d contour = (Polyline3d)polyline3d1[ii].clone();
				Point3d displayPoint = contour.getFirstPoint();
				contourInfo.addInfo(ii + 1, "水位の最高値の等高線のチェック表示"
						+ "　全て表示"
						+ " 　長さ=" + Fmt.fmt(contour.getLength2D(), 1)
						, contour, displayPoint, contour);
			}
		}

		//ダムを加えてネットワークを作成し、行き止まりを取り除く
		Polyline3d[] polyline3d2 = processAppendDam(polyline3d1, waterLevelMax);
		polyline3d2 = ContourCreatorUtil.removeDeadEnd(polyline3d2);
		if(polyline3d2 == null){
			landReport.report(Reportable.WARNING, "ダイアログで指定された水位の最高値="
					+ waterLevelMax + "に該当する等高線からポリゴンがつくれません");
			return null;
		}

		//選択後の等高線をチェック
		if(tinTxtToWaterVolume0Dialog.isCheckContourBaseNetwork()){
			for(int ii = 0; ii < polyline3d2.length; ii++){
				Polyline3d contour = (Polyline3d)polyline3d2[ii].clone();
				Point3d displayPoint = contour.getFirstPoint();
				contourInfo.addInfo(ii + 1, "水位の最高値の等高線のチェック表示"
						+ "　ネットワークを表示　長さ=" + Fmt.fmt(contour.getLength2D(), 1)
						, contour, displayPoint, contour);
			}
		}

		// Polygons are built from the remaining path network; an empty result stops the run with a
		// warning.
		Polyline3d[] polygon = ContourCreatorUtil.createPolygonFromPath(polyline3d2);
		if(polygon == null){
			landReport.report(Reportable.WARNING, "ダイアログで指定された水位の最高値="
					+ waterLevelMax + "に該当する等高線からポリゴンがつくれません");
			return null;
		}
		if(tinTxtToWaterVolume0Dialog.isCheckContourBasePolygon()){
			consecutiveChecked = 0;//CheckInfoの利用時
			for(int ii = 0; ii < polygon.length; ii++){
				Polyline3d contour = (Polyline3d)polygon[ii].clone();
				Point3d displayPoint = contour.getFirstPoint();
				contourInfo.addInfo(ii + 1, "水位の最高値の等高線のチェック表示"
						+ "　ポリゴンを表示"
						+ "　面積=" + Fmt.fmt(contour.getArea2D(), 1)
						, contour, displayPoint, contour);
			}
		}

		//指定された座標を含むポリゴンのみにフィルタリングする
		Polyline3d[] polyline3d5 = ContourCreatorUtil.selectContourIncludePoint(polygon,
				tinTxtToWaterVolume0Dialog.getInsidePointX(),
				tinTxtToWaterVolume0Dialog.getInsidePointY());
		if(polyline3d5 == null){
			landReport.report(Reportable.WARNING, "標高値=" + waterLevelMax
					+ "の等高線について、「貯水池のポリゴン内のポイント」を囲むポリゴンができませんでした");
			return null;
		}

		//右側が高くなるようにポリゴンの向きを揃える
		for(int ii = 0; ii < polyline3d5.length; ii++){
			// whichSideIsHigh returns 1 when the right side is higher, and such polygons keep
			// their direction. -1 causes a reversal. Any other value leaves the polygon unchanged
			// and is only logged, so orientation is guaranteed only where the side could be
			// determined.
			int side = triPointTile0.whichSideIsHigh(polyline3d5[ii]);
			if(side == 1){
				//右の方が高いのでそのまま
			}else if(side == -1){
				polyline3d5[ii].reverse();//向きを反転
			}else{
				Chk.wrt("TINTxtToWaterVolume0Action::process30 side status = " + side);
			}
		}
		//ポリゴンを面積でソートする
		Polyline3dUtil.sortFromLagetPolygon(polyline3d5);
		for(int ii = 0; ii < polyline3d5.length; ii++){
			int ii0 = ii;
			Polyline3d contour = (Polyline3d)polyline3d5[ii0].clone();
			Point3d displayPoint = contour.getFirstPoint();
			double areaContour = contour.getArea2D();
			waterInfo.addInfo(ii0 + 1, "水位 =" + Fmt.fmt(waterLevelMax, 1) + "mの標高値の等高線 "
					+ (ii0 + 1) + "/" + polyline3d5.length
					+ " 面積=" + Fmt.fmt(areaContour, 1)
					, contour, displayPoint, contour);
		}
		// The returned polygons become the top DataSet, and process41 later draws on the contour
		// set passed in alongside them.
		return polyline3d5;
	}

	/**
		ダムの場所を示すポリラインを等高線に追加してネットワークを作成する
	*/
	private Polyline3d[] processAppendDam(Polyline3d[] polyline3d, double waterLevelMax){
		String dam = tinTxtToWaterVolume0Dialog.getOpenShp();
		// Every failure in this method returns the input contours unchanged. A missing, unreadable
		// or non-polyline dam file therefore only drops the dam and never stops the calculation.
		if(dam == null || dam.length() == 0){
			return polyline3d;
		}
		File fileDam = new File(dam);
		if(!fileDam.exists()){
			landReport.report(Reportable.WARNING, "ダムの位置を示すポリライン" +
					"のシェープファイル「" + fileDam.getAbsolutePath() + "」がありません");
			return polyline3d;
		}
		//ダムの位置を示すポリラインのシェープファイルからポリラインを取り出す
		SHPData shpDataDam = SHPReadUtil.readShapeFile(fileDam,
				landReport, appMediator.getLandFrame());
		if(shpDataDam == null){
			landReport.report(Reportable.WARNING, "ダムの位置を示すポリライン" +
					"のシェープファイル「" + fileDam.getAbsolutePath() + "」が" +
					"がリードできません");
			return polyline3d;
		}
		if(!shpDataDam.isPolyline()){
			landReport.report(Reportable.WARNING, "ダムの位置を示すポリライン" +
			"のシェープファイル「" + fileDam.getAbsolutePath() + "」は" +
			"ポリラインのシェープファイルではありません");
			return polyline3d;
		}
		SHPPolyline[] polylineDam = shpDataDam.getPolylineArray();
		if(polylineDam == null || polylineDam.length == 0){
			landReport.report(Reportable.WARNING, "ダムの位置を示すポリライン" +
			"のシェープファイル「" + fileDam.getAbsolutePath() + "」に" +
			"ポリラインがありません");
			return polyline3d;
		}
		//すべての 2Dポリラインを作成
		Polyline2d[] polyline2d = new Polyline2d[polyline3d.length + polylineDam.length];
		for(int ii = 0; ii < polyline3d.length; ii++){
			polyline2d[ii] = new Polyline2d(polyline3d[ii].size(),
					polyline3d[ii].getX(), polyline3d[ii].getY());
		}
		int polyline2dCount = polyline3d.length;
		for(int ii = 0; ii < polylineDam.length; ii++){
			//ダムの高さは使わず、平面上の位置のみを使う
			polyline2d[polyline2dCount] = new Polyline2d(
					polylineDam[ii].getCount(), polylineDam[ii].getX(),
					polylineDam[ii].getY());
			polyline2dCount++;
		}
		//交点位置を追加する
		for(int ii = 0; ii < polyline3d.length; ii++){
			for(int jj = polyline3d.length; jj < polyline2d.length; jj++){
				Polyline2dUtil.insertIntersection(polyline2d[ii], polyline2d[jj]);
			}
		}
		//同じ座標は削除する
		for(int ii = 0; ii < polyline2d.length; ii++){
			polyline2d[ii].removeSamePoint();
		}
		//ネットワークの作成 Dam も含んで作成
		Rect2d landRect2d = new Rect2d();
		landRect2d.expand(polyline2d);//ダムも含む
		int totalNumberPoint = 0;
		for(int ii = 0; ii < polyline2d.length; ii++){
			totalNumberPoint += polyline2d[ii].size();
		}
		NetWork netWork = new NetWork(landRect2d, totalNumberPoint);
		for(int ii = 0; ii < polyline2d.length; ii++){
			netWork.addLink(polyline2d[ii].size(), polyline2d[ii].getX(), polyline2d[ii].getY(), polyline2d[ii]);
		}
		NetPath[] netPath2d = netWork.getNetPath();

		//指定された水位の標高値のポリラインにする
		Polyline3d[] polyline3d3 = new Polyline3d[netPath2d.length];
		for(int ii = 0; ii < netPath2d.length; ii++){
			polyline3d3[ii] = netPath2d[ii].createPolyline3d();
			// Although the parameter is named waterLevelMax, process41 passes the level it is
			// processing. Every path is therefore flattened to whatever elevation was requested.
			polyline3d3[ii].setZ(waterLevelMax);
		}

		Chk.wrt("TINTxtToWaterVolume0Action::processAppendDam polyline3d0.length = "
				+ polyline3d.length);
		Chk.wrt("TINTxtToWaterVolume0Action::processAppendDam polyline2d1.length = "
				+ polyline2d.length);
		Chk.wrt("TINTxtToWaterVolume0Action::processAppendDam polyline3d2.length = "
				+ polyline3d3.length);
		return polyline3d3;
	}

	/**
		各水位のポリゴンにかかるTINを取り出し、そのデータで貯水量を計算
	*/
	private DataSet[] process40(TriPointTile triPointTile0, Polyline3d[] polyline3d0, Polyline3d[] polyline3d1,
			File fileSaveTinTxtFolder, CheckInfo contourInfo, CheckInfo waterInfo){
		ArrayList arrayList = new ArrayList(1000);
		double waterLevelMax = tinTxtToWaterVolume0Dialog.getWaterLevelMax();
		//最高水位のTINの作成
		TriPointTile triPointTile1 = processCreateTin(polyline3d1, contourInfo);
		if(triPointTile1 == null){
			ErrorLog.println("TINTxtToWaterVolume0Action::process40 null triPointTile1");
			return null;
		}
		//最高水位のポリゴンを配列に追加
		arrayList.add(new DataSet(waterLevelMax, polyline3d1, triPointTile1));

		//TINの3D表示
		if(tinTxtToWaterVolume0Dialog.isConfirmShowTin()){
			processShowTin(triPointTile1,
					"水位=" + Fmt.fmt(waterLevelMax, 3) + "m");
		}
		//TINの txt 形式による保存
		if(fileSaveTinTxtFolder != null){
			processSaveTinTxt(triPointTile1, waterLevelMax, fileSaveTinTxtFolder);
		}

		//等高線の間隔ごとに下へ、ポリゴンの選択と TIN の作成
		double[] specialWaterLevel = tinTxtToWaterVolume0Dialog.getWaterLevelSpecial();

		double waterLevelMin = tinTxtToWaterVolume0Dialog.getWaterLevelMin();
		double pitch = tinTxtToWaterVolume0Dialog.getContourPitcMeter();
		// Holds the TIN of the most recently accepted level. process41 uses it to keep only
		// polygons lying inside that area, so each lower pool nests inside the one above.
		TriPointTile triPointTile2 = triPointTile1;
		// Used only for the progress display. For example, max 20 m, min 10 m and pitch 2 m give
		// (20 - 10) / 2 = 5 steps.
		int numberPitch = (int)((waterLevelMax - waterLevelMin) / pitch);
		measureCountAll = numberPitch;
		// Iteration ii covers the band from elevationMax = max - ii·pitch down to waterLevel = max
		// - (ii+1)·pitch. With max 20 and pitch 2, ii = 0 covers 20 down to 18. The loop ends only
		// through one of its break statements.
		for(int ii = 0; ; ii++){
			double elevationMax = waterLevelMax - (ii + 0) * pitch;
			double waterLevel = waterLevelMax - (ii + 1) * pitch;
			measureString0 = "計算 " + (ii + 1) + " / " + numberPitch
					+ " 水位 = " + Fmt.fmt(waterLevel, 3);
			measureCountCurrent = ii;

			// A special level strictly inside the current band is processed before the band's
			// lower level, so the levels stay nested top to bottom. It also replaces
			// triPointTile2, so it becomes the containment limit for the next level.
			if(specialWaterLevel != null){
				for(int ii2 = 0; ii2 < specialWaterLevel.length; ii2++){
					if(elevationMax > specialWaterLevel[ii2]
					   && specialWaterLevel[ii2] > waterLevel){
						Polyline3d[] polyline3d = process41(triPointTile0, polyline3d0, triPointTile2,
								specialWaterLevel[ii2], contourInfo, waterInfo);
						if(polyline3d != null){
							TriPointTile triPointTile3 = processCreateTin(polyline3d, contourInfo);
							if(triPointTile3 != null){
								arrayList.add(new DataSet(specialWaterLevel[ii2], polyline3d, triPointTile3));
								//TINの3D表示
								if(tinTxtToWaterVolume0Dialog.isConfirmShowTin()){
									processShowTin(triPointTile3, "水位=" + Fmt.fmt(specialWaterLevel[ii2], 3) + "m");
								}

								//TINの txt 形式による保存
								if(fileSaveTinTxtFolder != null){//txtファイルの保存
									processSaveTinTxt(triPointTile3, specialWaterLevel[ii2], fileSaveTinTxtFolder);
								}
								triPointTile2 = triPointTile3;//次はここからはじめる
							}
						}
					}
				}
			}

			//特殊な水位も含めて終了にする
			if(elevationMax <= waterLevelMin){
				break;
			}
			//指定されたひとつの水位でのポリゴンの選択
			Polyline3d[] polyline3d = process41(triPointTile0, polyline3d0, triPointTile2, waterLevel,
					contourInfo, waterInfo);
			// When no polygon remains inside the previous level's TIN, the descent stops. Every
			// DataSet collected so far is kept and saved.
			if(polyline3d == null){
				break;//該当するポリゴンがない
			}
			//選択したポリゴンからTINの作成
			TriPointTile triPointTile3 = processCreateTin(polyline3d, contourInfo);
			if(triPointTile3 == null){
				ErrorLog.println("TINTxtToWaterVolume0Action::process40 null triPointTile1");
				break;
			}
			//選択したポリゴンを保存
			DataSet dataSet = new DataSet(waterLevel, polyline3d, triPointTile3);
			arrayList.add(dataSet);
			//TINの3D表示
			if(tinTxtToWaterVolume0Dialog.isConfirmShowTin()){
				processShowTin(triPointTile3, "水位=" + Fmt.fmt(waterLevel, 3) + "m");
			}

			//TINの txt 形式による保存
			if(fileSaveTinTxtFolder != null){//txtファイルの保存
				processSaveTinTxt(triPointTile3, waterLevel, fileSaveTinTxtFolder);
			}
			triPointTile2 = triPointTile3;//次は一番新しいTINからはじめる

			landReport.report(Reportable.REPORT, "水位=" + Fmt.fmt(waterLevel, 3)
					+ " 面積=" + Fmt.fmt(dataSet.areaPolygon, 3));
			appMediator.showReportLastRow();
		}
		measureCountAll = 0L;
		measureCountCurrent = 0L;
		measureString1 = null;

		Object[] obj = arrayList.toArray();
		DataSet[] dataSet = new DataSet[obj.length];
		System.arraycopy(obj, 0, dataSet, 0, obj.length);
		// Special levels are appended in the order of the dialog array, so sorting is needed to
		// put the entries in descending elevation order. processSaveCsv1 depends on that order
		// when it pairs neighbouring rows.
		Arrays.sort(dataSet);
		return dataSet;
	}

	/**
		1水位に対するポリゴンを取得
	*/
	private Polyline3d[] process41(TriPointTile triPointTile0, Polyline3d[] polyline3d0, TriPointTile triPointTile2,
			double waterLevel, CheckInfo contourInfo, CheckInfo waterInfo){
		//等高線からポリゴンを作成する
		Polyline3d[] polyline3d1 = ContourCreatorUtil.selectContourWithElevation(
				polyline3d0, waterLevel);
		if(polyline3d1 == null){
			return null;
		}
		//ダムの追加
		Polyline3d[] polyline3d2 = processAppendDam(polyline3d1, waterLevel);
		polyline3d2 = ContourCreatorUtil.removeDeadEnd(polyline3d2);
		if(polyline3d2 == null){
			return null;
		}
		//ポリゴンを作成
		Polyline3d[] polyline3d3 = ContourCreatorUtil.createPolygonFromPath(polyline3d2);
		if(polyline3d3 == null){
			return null;
		}

		//ひとつ上の水位のTINに含まれるポリゴンのみを残す
		ArrayList arrayListVector0 = new ArrayList(polyline3d3.length);
		// A polygon is kept when its first vertex lies in a triangle of the higher level's TIN.
		// Separate basins outside the reservoir above are dropped here.
		for(int ii = 0; ii < polyline3d3.length; ii++){
			Point3d p0 = polyline3d3[ii].getFirstPoint();
			if(triPointTile2.isInTriangle(p0.x, p0.y)){
				arrayListVector0.add(polyline3d3[ii]);
			}
		}
		if(arrayListVector0.isEmpty()){
			return null;
		}
		//dam ポリゴンと等高線のポリゴンの位置を整理する
		Object[] obj = arrayListVector0.toArray();
		Polyline3d[] polyline3d6 = new Polyline3d[obj.length];
		System.arraycopy(obj, 0, polyline3d6, 0, obj.length);
		// The kept polygons are grouped into PolygonOutside objects, and every ring is collected
		// back into a flat list for sorting and display.
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d6);
		ArrayList arrayListVector2 = new ArrayList();
		for(int ii = 0; ii < polygonOutside.length; ii++){
			polygonOutside[ii].getPolyline3dAll(arrayListVector2);
		}
		Object[] obj2 = arrayListVector2.toArray();
		polyline3d6 = new Polyline3d[obj.length];
		System.arraycopy(obj2, 0, polyline3d6, 0, obj.length);

		//ポリゴンを面積でソートする
		Polyline3dUtil.sortFromLagetPolygon(polyline3d6);

		//情報を表示
		for(int ii = 0; ii < polyline3d6.length; ii++){
			int ii0 = ii;
			Polyline3d contour = (Polyline3d)polyline3d6[ii0].clone();
			Point3d displayPoint = contour.getFirstPoint();
			double areaContour = contour.getArea2D();
			waterInfo.addInfo(ii0 + 1, "水位 =" + Fmt.fmt(waterLevel, 1) + "mの標高値の等高線 "
					+ (ii0 + 1) + "/" + polyline3d6.length
					+ " 面積=" + Fmt.fmt(areaContour, 1)
					, contour, displayPoint, contour);
		}
		return polyline3d6;
	}


	/**
		各水位のポリゴンから計算結果を csv等で保存
	*/
	private void process50Save(DataSet[] dataSet){
		// Each saver returns immediately when the dialog leaves its path empty, so any combination
		// of outputs can be produced.
		processSaveCsv0(dataSet);//DataSet に登録された全部保存
		processSaveCsv1(dataSet);//隣り合う水位の間の体積を保存
		processSaveShp(dataSet);
		processSaveDxf(dataSet);
		processSaveKml(dataSet);
	}

	/**
		各水位の浸水面積を指定されたファイルに保存
	*/
	private void processSaveCsv0(DataSet[] dataSet){
		// Rows follow dataSet order, which is descending elevation after the sort in process40.
		String outputCsv0 = tinTxtToWaterVolume0Dialog.getSaveCsv0();
		if(outputCsv0 == null || outputCsv0.length() == 0){
			return;
		}
		File fileOutput = new File(outputCsv0);
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fileOutput);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
					fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
			//ヘッダ行
			printStream.println("標高値,面積(平方メートル),TINの面積(参考),面積の差(3列-2列)");
			for(int ii = 0; ii < dataSet.length; ii++){
				// The reference column is the TIN area minus the polygon area. For example, a TIN
				// of 1000.4 m² and a polygon of 1000.0 m² give 0.400, which shows how closely the
				// triangulation covers the polygon.
				double areaDiff = dataSet[ii].areaTin - dataSet[ii].areaPolygon;
				//ここで丸めておく
				printStream.println(Fmt.fmt(dataSet[ii].elevation, DECIMAL_PLACE_CSV)
						+ "," + Fmt.fmt(dataSet[ii].areaPolygon, DECIMAL_PLACE_CSV)
						+ "," + Fmt.fmt(dataSet[ii].areaTin, DECIMAL_PLACE_CSV)
						+ "," + Fmt.fmt(areaDiff, DECIMAL_PLACE_CSV));
			}
			printStream.close();
			landReport.reportSave(fileOutput, "データ行の数=" + dataSet.length);
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, fileOutput.getAbsolutePath()
					+ "を保存のため開くことができません");
		} catch (IOException e0) {
			landReport.report(Reportable.WARNING, fileOutput.getAbsolutePath()
					+ "保存でエラーが発生しました");
		}
	}

	/**
		各水位間の貯水量を指定されたファイルに保存
	*/
	private void processSaveCsv1(DataSet[] dataSet){
		String outputCsv1 = tinTxtToWaterVolume0Dialog.getSaveCsv1();
		if(outputCsv1 == null || outputCsv1.length() == 0){
			return;
		}
		double pitch = tinTxtToWaterVolume0Dialog.getContourPitcMeter();
		File fileOutput = new File(outputCsv1);
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fileOutput);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
					fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
			//ヘッダ行
			printStream.println("標高値(上),標高値(下),体積(m3),標高差=" + Fmt.fmt(pitch, 1));
			// Each row estimates the volume between two neighbouring levels as the mean of their
			// polygon areas times their height difference. For example, areas 1000 and 800 at 20 m
			// and 18 m give (1000 + 800) / 2 × 2 = 1800 m³. One DataSet yields only the header.
			// Next to special levels the actual height difference is smaller than the pitch
			// printed in the header.
			for(int ii = 0, ii2 = 1; ii2 < dataSet.length; ii++, ii2++){
				double areaDiff = (dataSet[ii].areaPolygon + dataSet[ii2].areaPolygon) / 2d
					* (dataSet[ii].elevation - dataSet[ii2].elevation);
				//ここで丸めておく
				printStream.println(Fmt.fmt(dataSet[ii].elevation, DECIMAL_PLACE_CSV)
						+ "," + Fmt.fmt(dataSet[ii2].elevation, DECIMAL_PLACE_CSV)
						+ "," + Fmt.fmt(areaDiff, DECIMAL_PLACE_CSV)
						);
			}
			printStream.close();
			landReport.reportSave(fileOutput, "データ行の数=" + (dataSet.length - 1));
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, fileOutput.getAbsolutePath()
					+ "を保存のため開くことができません");
		} catch (IOException e0) {
			landReport.report(Reportable.WARNING, fileOutput.getAbsolutePath()
					+ "保存でエラーが発生しました");
		}
	}

	/**
		各水位と各ポリゴンをシェープファイルに保存
	*/
	private void processSaveShp(DataSet[] dataSet){
		String shp = tinTxtToWaterVolume0Dialog.getSaveShp();
		if(shp == null || shp.length() == 0){
			return;
		}
		// A missing .shp extension is appended, so the path the user typed still produces a
		// shapefile.
		if(!StringUtil.isSameExtension(shp, "shp")){
			shp += ".shp";
		}

		File fileShp = new File(shp);
		// One numeric attribute field is defined: 10 characters wide with DECIMAL_PLACE_CSV
		// decimals.
		String[] fieldName = new String[1];
		char[] fieldType = new char[1];
		int[] fieldLength = new int[1];
		int[] fieldDecimal = new int[1];
		int[] indexFieldEdit = null;
		int[] indexFieldLink = null;
		int ii = 0;
		fieldName[ii] = FIELD_NAME_ALTI;//標高値
		fieldType[ii] = 'N';//標高値
		fieldLength[ii] = 10;
		fieldDecimal[ii] = DECIMAL_PLACE_CSV;
		int type;
		// These are the standard shapefile shape type codes: 5 is Polygon (2D) and 15 is PolygonZ.
		if(tinTxtToWaterVolume0Dialog.isShp2D()){
			type = 5;
		}else{
			type = 15;
		}
		SHPData shpData = new SHPData(type,
				fileShp.getName(),
				fileShp.getAbsolutePath(),
				fieldName, fieldType, fieldLength, fieldDecimal,
				indexFieldEdit, indexFieldLink, landReport);
		shpData.setEditable();
		// One record is written per water level, and each record holds every polygon of that level
		// as a separate part.
		for(int ii2 = 0; ii2 < dataSet.length; ii2++){
			SHPRecord shpRecord = shpData.createNewRecord();
			//各水位を出力
			shpRecord.setAttributeDouble(FIELD_NAME_ALTI, dataSet[ii2].elevation);
			//ポリゴン一覧
			Polyline3d[] polygon = dataSet[ii2].polyline3dHorigontal;
			for(int ii3 = 0; ii3 < polygon.length; ii3++){
				//向きを反転
				Polyline3d clone3d = ((Polyline3d)polygon[ii3].clone());
				clone3d.reverse();
				//反転したものを登録
				shpRecord.addElement(new SHPPolyline(clone3d, true, false, shpRecord));
			}
			shpData.addRecord(shpRecord);
		}
		//保存
		boolean isLimited = !hasLicense;
		// isLimited passes the license state to the writer, which decides how much data it stores.
		SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1,
				false, landReport, isLimited);
	}


	/**
		各水位ごとのポリゴンを標高値のレイヤに分けてDXFファイルに保存する
	*/
	private void processSaveDxf(DataSet[] dataSet){
		String dxf = tinTxtToWaterVolume0Dialog.getSaveDxf();
		if(dxf == null || dxf.length() == 0){
			return;
		}
		//指定のファイル名に拡張子がなければ、拡張子を追加する
		if(!StringUtil.isSameExtension(dxf, "dxf")){
			dxf += ".dxf";
		}

		File fileDxf = new File(dxf);
		Rect3d dataRect3d = new Rect3d();
		DXFData dxfData = new DXFData(dataRect3d, fileDxf.getName(),
				fileDxf.getAbsolutePath());

		//すべてのレイヤを追加
		for(int ii = 0; ii < dataSet.length; ii++){
			// Layer names come from getElevationString, which rounds to whole metres. Levels such
			// as 12.0 and 12.25 therefore get the same name, "12m".
			dxfData.addLayer(dataSet[ii].getElevationString(), 7, 0);
		}

		//ポリゴンの登録
		int numberPolygon = 0;
		for(int ii = 0; ii < dataSet.length; ii++){
			Polyline3d[] polyline3d = dataSet[ii].polyline3dHorigontal;
			for(int jj = 0; jj < polyline3d.length; jj++){
				Polyline3d polygon = (Polyline3d)polyline3d[jj].clone();
				dxfData.addPolygon(polygon, dataSet[ii].getElevationString());//データは画面表示後にも使うので clone
				numberPolygon++;
			}
		}
		//全体の領域の初期設定
		dxfData.updateDataRect();
		//実際に DXF ファイルを保存
		ArrayList[][] hatching = null;//ハッチングはなし
		// As for the shapefile, the license state is passed on as isLimited. A successful write is
		// reported together with the polygon count.
		boolean isLimited = !hasLicense;
		if(dxfData.writeToFile(fileDxf.getAbsolutePath(), hatching,
				isLimited, landReport)){
			landReport.reportSave(fileDxf, "閉じたポリライン"
					+ "の数=" + numberPolygon);
		}
	}

	/**
		各水位とポリゴンをKMLまたは KMZファイルに保存する
	*/
	private void processSaveKml(DataSet[] dataSet){
		String kml = tinTxtToWaterVolume0Dialog.getSaveKml();
		// A null path and an empty path both mean that no KML output is produced.
		if(kml == null){
			return;
		}
		if(kml.length() == 0){
			return;
		}
		if(!StringUtil.isSameExtension(kml, "kml")
			&& !StringUtil.isSameExtension(kml, "kmz")){
			//拡張子が .kml でも .kmz でもない場合は追加
			kml += ".kml";
		}

		// The two lists are filled in step, so title i labels polygon i. Every polygon of a level
		// gets that level's name, so titles repeat.
		ArrayList arrayList0 = new ArrayList(1000);//String
		ArrayList arrayList1 = new ArrayList(1000);//Polyline3d
		for(int ii = 0; ii < dataSet.length; ii++){
			for(int jj = 0; jj < dataSet[ii].polyline3dHorigontal.length; jj++){
				arrayList0.add(dataSet[ii].getElevationString());
				arrayList1.add(dataSet[ii].polyline3dHorigontal[jj].clone());
			}
		}
		Object[] obj = arrayList0.toArray();
		String[] polygonTitle = new String[obj.length];
		System.arraycopy(obj, 0, polygonTitle, 0, obj.length);

		Object[] obj0 = arrayList1.toArray();

		File fileSaveKml = new File(kml);
		// The dialog's coordinate system number is passed along so the KML writer can convert the
		// plane coordinates.
		KMLSaveUtil.saveKmlFile(polygonTitle, obj0,
				tinTxtToWaterVolume0Dialog.getCoordSystemNumber(),
				fileSaveKml, landReport);
	}


	/**
		TINを作成する
	*/
	private TriPointTile processCreateTin(Polyline3d[] polyline3d, CheckInfo contourInfo){
		// A single open ring makes the method return null. In process40 that ends the descent at
		// this level, or aborts the run at the top level.
		for(int ii = 0; ii < polyline3d.length; ii++){
			if(!polyline3d[ii].isClosedStrict()){
				ErrorLog.println("TINTxtToWaterVolume0Action::processCreateTin check close ii=" + ii + " open");
				return null;
			}
		}
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
		if(polygonOutside == null){
			ErrorLog.println("TINTxtToWaterVolume0Action::processCreateTin null polygonOutside");
			return null;
		}
		// The outlines are triangulated first. The triangles inside the PolygonOutside areas are
		// then filtered out and rebuilt into a new tile, whose area becomes DataSet.areaTin.
		TriPointTile triPointTile0 = PolygonOutsideUtil.createTriPointTile(polygonOutside);
		if(triPointTile0 == null){
			ErrorLog.println("TINTxtToWaterVolume0Action::processCreateTin null triPointTile0");
			return null;
		}
		TriPoint[] triPoint1 = TriPointUtil.getTriPointInPolygonOutside(triPointTile0.getTriPointArray(), polygonOutside, false);
		if(triPoint1 == null){
			ErrorLog.println("TINTxtToWaterVolume0Action::processCreateTin null triPoint1");
			return null;
		}
		return TriPointTileUtil.createTriPointTile(triPoint1);
	}
	private TriPointTile processCreateTin_old(Polyline3d[] polyline3d, CheckInfo contourInfo){
		for(int ii = 0; ii < polyline3d.length; ii++){
			if(!polyline3d[ii].isClosedStrict()){
				Chk.wrt("TINTxtToWaterVolume0Action::processCreateTin check close ii=" + ii + " open");
			}
		}
		//同じ座標の点を取り除く
		for(int ii = 0; ii < polyline3d.length; ii++){
			polyline3d[ii].removeSamePoint();
		}
		for(int ii = 0; ii < polyline3d.length; ii++){
			ArrayList arrayList = new ArrayList(100);
			if(polyline3d[ii].hasSelfIntersectionPolygon(arrayList)){//自己交差
				Chk.wrt("TINTxtToWaterVolume0Action::processCreateTin has self intersection ii=" + ii);
				for(int jj = 0, jj2 = arrayList.size(); jj < jj2; jj++){
					Point3d p0 = (Point3d)arrayList.get(jj);
					contourInfo.addInfo(jj + 1, "TINTxtToWaterVolume0Action::processCreateTin　intersection jj=" + jj
							, p0, p0);
				}
			}
		}

		//複製を作成
		Polyline3d[] polyline3d0 = new Polyline3d[polyline3d.length];
		for(int ii = 0; ii < polyline3d.length; ii++){
			polyline3d0[ii] = (Polyline3d)polyline3d[ii].clone();
		}

		//1回目
		if(true){
			for(int ii = 0; ii < polyline3d0.length; ii++){
				polyline3d0[ii].roundMapPlace(1d/1000d, 1D/1000d);
				polyline3d0[ii].removeSamePoint();
			}
		}

		//2回目
		//ポリゴンに含まれる頂点数をカウント
		if(true){
			Rect2d rect2d0 = new Rect2d();
			rect2d0.expand(polyline3d0);
			int count1 = 0;
			for(int ii = 0; ii < polyline3d0.length; ii++){
				count1 += polyline3d0[ii].size();
			}
			PointChecker pointChecker0 = new PointChecker(rect2d0, count1);
			for(int ii = 0; ii < polyline3d0.length; ii++){
				int count3 = polyline3d0[ii].size();//1ポリゴンに含まれる頂点数
				double[] x = polyline3d0[ii].getX();
				double[] y = polyline3d0[ii].getY();
				double[] z = polyline3d0[ii].getZ();
				for(int jj = 0; jj < count3; jj++){
					//同じ座標の点があるかを調べる
					Point3s p0 = pointChecker0.searchNearPoint2D(x[jj], y[jj], 1d/1000d);//1mm以内は同じ点とする
					if(p0 != null){//同じ座標
						//ポリゴンの座標も一致させる
						polyline3d0[ii].setXY(jj, p0.x, p0.y);
					}else{//同じ座標に点はない
						pointChecker0.addPoint(x[jj], y[jj], z[jj], null, false);
					}
				}
			}
			//同じ座標の点を取り除く
			for(int ii = 0; ii < polyline3d0.length; ii++){
				polyline3d0[ii].roundMapPlace(1d/1000d, 1D/1000d);
				polyline3d0[ii].removeSamePoint();
			}
		}

		Rect2d rect2d1 = new Rect2d();
		rect2d1.expand(polyline3d0);
		int count3 = 0;
		for(int ii = 0; ii < polyline3d0.length; ii++){
			count3 += polyline3d0[ii].size();
		}
		TINCreateInfo tinCreateInfo = new TINCreateInfo(1);
		TINCreator tinCreator = new TINCreator(rect2d1, count3, tinCreateInfo);
		for(int ii = 0; ii < polyline3d0.length; ii++){
			tinCreator.addPolyline0(polyline3d0[ii].size()
					, polyline3d0[ii].getX(), polyline3d0[ii].getY(), polyline3d0[ii].getZ(),
					2, polyline3d0[ii]);
		}
		TriPointTile triPointTile = new TriPointTile(rect2d1, count3 * 2);
		if(!tinCreator.createTIN(triPointTile)){
			Chk.wrt("TINTxtToWaterVolume0Action::processCreateTin fail create TIN");
			return null;
		}
		if(triPointTile.isEmpty()){
			return null;
		}
		return triPointTile;
	}

	/**
		TINMediator を 設定して3D表示する
	*/
	private void processShowTin(TriPointTile triPointTile, String title){
		// A copy of the tile's rectangle is added to the scene extent, so the view is widened to
		// include this TIN.
		Rect3d mapRect3d = (Rect3d)triPointTile.getRect3d().clone();
		TrunkScene treeScene = appMediator.getTrunkScene();
		treeScene.getCenter();
		//画面の再設定
		treeScene.addMapRectangle(mapRect3d, false);
		Vector3d offsetVector = appMediator.getOffsetVector();
		// Without an offset vector the TIN cannot be placed in the scene, so display is skipped
		// while the calculation continues.
		if(offsetVector == null){
			ErrorLog.println("TINTxtToWaterVolume0Action::addSceneGraph null offsetVector");
			return;
		}
		//シーングラフの作成
		TINScene tinScene = new TINScene(Color.CYAN,
				0.5F, true);
		// Every non-empty triangle list of the tile is added under its own index, and empty slots
		// are skipped.
		for(int ii = 0; ii < 36; ii++){
			ArrayList triPointFace = triPointTile.getTriPointList(ii);
			if(triPointFace == null || triPointFace.size() == 0){
				continue;
			}
			tinScene.addTriPoint(triPointFace, ii, 0, offsetVector);
		}
		tinScene.setVisible(true);
		// The scene group is compiled before it is attached to the transparent TIN group.
		tinScene.getSceneGroup().compile();
		treeScene.addTinGroupTransparent(tinScene.getSceneGroup());

		//TINMediator の作成
		int elevOffsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());
		// Registering the mediator and adding its operation-tree node makes each displayed level
		// appear as its own TIN entry in the application.
		TINMediator tinMediator = new TINMediator(triPointTile, tinScene, 1, title, null, appMediator);
		appMediator.addTinMediator(0, tinMediator);
		//メニュー・オペレーションツリーへの追加
		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(0, tinMediator.createOperatoinTree(
				0, dataManager.getDefaultTreeModel(), elevOffsetCode, false));
	}

	/**
		TINを TIN.txt形式で保存
	*/
	private void processSaveTinTxt(TriPointTile triPointTile, double waterLevel, File fileSaveTinTxtFolder){
		// The file name carries the level with three decimals; for example, 12.5 m becomes
		// TIN_12.500.txt. A level already written in the same folder is overwritten by this name.
		String txt = "TIN_" + Fmt.fmt(waterLevel, 3) + ".txt";
		File fileTinTxt = new File(fileSaveTinTxtFolder, txt);
		int triPointCount = triPointTile.size();
		// The triangles are collected into positionMap, which is sized to the tile's triangle
		// count before TINTxtWriter serialises them.
		ArrayList positionMap = new ArrayList(triPointCount);
		triPointTile.referTriPoint(positionMap);
		TINTxtWriter tinTxtWriter = new TINTxtWriter(positionMap);
		boolean isLimited = !hasLicense;
		if(tinTxtWriter.writeTxtFile(fileTinTxt.getAbsolutePath(), true, false, landReport,
				isLimited)){
			landReport.reportSave(fileTinTxt, "三角ポリゴン数=" + Fmt.insertComma(triPointCount));
			appMediator.showReportLastRow();
		}
	}


	/**
	 * Holds the result for one water level: its polygons, their triangulation, and the two areas
	 * computed once in the constructor. The saver methods only read these.
	 */
	private class DataSet implements Comparable{
		double elevation;
		private Polyline3d[] polyline3dHorigontal;
		private TriPointTile triPointTile;

		double areaPolygon;
		double areaTin;

		DataSet(double elevation, Polyline3d[] polyline3dHorigontal,
				TriPointTile triPointTile){
			this.elevation = elevation;
			this.polyline3dHorigontal = polyline3dHorigontal;
			this.triPointTile = triPointTile;
			this.areaPolygon = 0;//ポリゴンの面積
			// areaPolygon is the sum of the 2D areas of all polygons at this level. The CSV volume
			// formula uses this value, not areaTin.
			for(int ii = 0; ii < polyline3dHorigontal.length; ii++){
				double areaContour = polyline3dHorigontal[ii].getArea2D();
				areaPolygon += areaContour;
			}
			this.areaTin = triPointTile.getArea2D();//TIN の面積
		}

		/**
			標高値に0.1を加えて(負のときは引いて)整数にキャストし、m を付けた文字列を返す
		*/
		String getElevationString(){
			// Examples: 12.95 gives (int) 13.05 = 13, so "13m"; 12.5 gives (int) 12.6 = 12, so
			// "12m"; -3.95 gives (int) -4.05 = -4, so "-4m".
			int waterInt = elevation >= 0 ? (int)(elevation + 0.1) : (int)(elevation - 0.1);
			return waterInt + "m";
		}


		/**
		 * Orders by descending elevation, so Arrays.sort puts the highest water level first. Equal
		 * elevations compare as 0 and keep no defined relative order.
		 */
		public int compareTo(Object compTo){
			DataSet dataSet0 = (DataSet)compTo;
			if(elevation > dataSet0.elevation){
				return -1;
			}else if(elevation < dataSet0.elevation){
				return 1;
			}
			return 0;
		}
	}
}
