/*
 * Reads folders of gridded point files and turns them into 3D polylines traced from a grid's
 * flow-down counters. It then saves them as check entries and as optional DXF, SHP, KML and JPG
 * outputs. processDialog must run first, since every later step reads its settings from the dialog
 * it creates. process00 hands off to process01, which validates the input folder and collects
 * files of the chosen extension, and then to process02, which reads the points into a RectGridXY,
 * optionally filters it, computes the counters, builds a NetWork of segments and turns its paths
 * into polylines. Those polylines are split at a high interior vertex, oriented, optionally joined
 * end to end, sorted and written out.
 */
package ixdefen.main.dem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DEM（グリッド）から尾根線作成
 */
public class DEMToMountainRidge0Action extends WelraTroAction{
	/** Serial Version UID */
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "DEM(グリッド)から尾根線";

	/**  HSV値の色相最小値 */
	private static final double HSV_HUE_MIN = 60.0;

	/**  HSV値の色相最大値 */
	private static final double HSV_HUE_MAX = 360.0;

	/** フィールド名ID */
	private static final String FIELD_NAME_ID = "ID";

	/** フィールド名MAX_Z */
	private static final String FIELD_NAME_MAX_Z = "MAX_Z";

	/** ダイアログ */
	private DEMToMountainRidge0Dialog demToMountainRidge0Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスがあるか
	 * @param appMediator am
	 */
	public DEMToMountainRidge0Action(boolean hasLicense, AppMediator appMediator){
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
		this.appMediator = appMediator;
	}
	/**
	 * 処理のためのダイアログを表示する
	 * @return OK
	 */
	@Override
	public boolean processDialog(){
		// Without a license flag from construction, the app-wide license option is checked each
		// time the dialog opens. If it is still missing, the user is warned, and the false flag
		// later reaches the DXF and SHP writers as their advisory-warning flag.
		if(!hasLicense){
			if(AppOpt.isLicenseOK()){
				hasLicense = true;
			}
			else{
				hasLicense = false;
				appMediator.showWarningDialog(MENU_NAME,
						"ライセンスが設定されていないので一部のデータを改変します");
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later calls reuse the same
		// instance and only call initialize again.
		if(demToMountainRidge0Dialog == null){
			demToMountainRidge0Dialog = new DEMToMountainRidge0Dialog(MENU_NAME,
                    appMediator);
			demToMountainRidge0Dialog.initialize();
			demToMountainRidge0Dialog.pack();
			demToMountainRidge0Dialog.setLocationToCenter(landFrame);
		}
		else{
			demToMountainRidge0Dialog.initialize();
		}
		demToMountainRidge0Dialog.setVisible(true);
		// Returns the dialog's OK state; the processing methods below read all their settings from
		// this same dialog instance, so they depend on this method having created it.
		if(!demToMountainRidge0Dialog.isOK()){
			return false;
		}
		return true;
	}

	/**
	 * 単位処理1(正常処理)
	 * @param oldCheckInfo 旧検査データ
	 * @param newCheckInfo 新検査データ
	 * @param rect3d 処理範囲
	 * @return OK
	 */
	@Override
	public boolean process00(CheckInfo oldCheckInfo, CheckInfo newCheckInfo,
			Rect3d rect3d){
		// process01 returns nothing and each of its early exits only warns, so this method returns
		// true even when no output was written.
		process01(oldCheckInfo, newCheckInfo, rect3d);
		return true;
	}

	/**
	 * 単位処理2
	 * @param oldCheckInfo 旧検査データ
	 * @param newCheckInfo 新検査データ
	 * @param rect3d 処理範囲
	 */
	public void process01(CheckInfo oldCheckInfo, CheckInfo newCheckInfo,
			Rect3d rect3d){
		String folderOpenPoint = demToMountainRidge0Dialog.getFolderOpenPoint();

		// Each failing check shows a warning and returns before any processing: an empty path, a
		// missing path, a path that is not a folder, or a folder whose listing is null or empty.
		if((folderOpenPoint==null) || (folderOpenPoint.length()==0)){
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}

		File folderPoint = new File(folderOpenPoint);
		if(!folderPoint.exists()){
			appMediator.showWarningDialog("フォルダ[" + folderOpenPoint +
					"]がありません");
			return;
		}
		if(!folderPoint.isDirectory()){
			appMediator.showWarningDialog("フォルダ[" + folderOpenPoint +
					"]はフォルダではありません");
			return;
		}
		File[] inFiles = folderPoint.listFiles();
		if((inFiles==null) || (inFiles.length == 0)){
			appMediator.showWarningDialog("フォルダ[" + folderOpenPoint +
					"]にファイルがありません");
			return;
		}

		/*
		 * 出力ファイル
		 */
		String saveJpg0 = demToMountainRidge0Dialog.getSaveJpg0();
		String saveJpg1 = demToMountainRidge0Dialog.getSaveJpg1();
		String saveDxf0 = demToMountainRidge0Dialog.getSaveDxf0();
		File saveJpgFile0 = null;
		// A null or empty output path leaves its File null, and process02 then skips that output.
		if((saveJpg0 != null) && saveJpg0.length() > 0){
			saveJpgFile0 = new File(saveJpg0);
		}
		File saveJpgFile1 = null;
		if((saveJpg1 != null) && saveJpg1.length() > 0){
			saveJpgFile1 = new File(saveJpg1);
		}
		File saveDxfFile0 = null;
		if((saveDxf0 != null) && saveDxf0.length() > 0){
			saveDxfFile0 = new File(saveDxf0);
		}

		// The checks run in order and each later true flag overwrites the earlier choice, so if
		// several formats report true the last one checked wins (dat over xyz over txt over csv
		// over sim); with none set, sim is kept.
		String extension0 = "sim";
		if(demToMountainRidge0Dialog.isFormatSim()){
			extension0 = "sim";
		}
		if(demToMountainRidge0Dialog.isFormatCsv()){
			extension0 = "csv";
		}
		if(demToMountainRidge0Dialog.isFormatTxt()){
			extension0 = "txt";
		}
		if(demToMountainRidge0Dialog.isFormatXyz()){
			extension0 = "xyz";
		}
		if(demToMountainRidge0Dialog.isFormatDat()){
			extension0 = "dat";
		}

		List<File> list = new ArrayList<File>(inFiles.length);
		for(int ii=0; ii<inFiles.length; ii++){
			// Only files whose name matches the chosen extension are kept; other files in the
			// folder are ignored, and if none match the run stops with a warning.
			if(StringUtil.isSameExtension(inFiles[ii].getName(), extension0)){
				list.add(inFiles[ii]);
			}
		}
		if(list.isEmpty()){
			appMediator.showWarningDialog("フォルダ[" + folderOpenPoint +
					"]には拡張子" + extension0 + "のファイルがありません");
			return;
		}
		Object[] objs = list.toArray();
		File[] inFiles2 = new File[objs.length];
		System.arraycopy(objs, 0, inFiles2, 0, objs.length);

		// This minimum is only reported here; process02 reads it from the dialog again for the
		// segment step.
		int gridCountMin = demToMountainRidge0Dialog.getGridCountMin();
		landReport.report(Reportable.REPORT,
				"流域のグリッドの最小数 = " + gridCountMin);
		process02(inFiles2, saveJpgFile0, saveJpgFile1, saveDxfFile0,
				oldCheckInfo, newCheckInfo, rect3d);
	}

	/**
	 * 単位処理3
	 * @param inFiles ファイル
	 * @param saveJpgFile0 ファイル
	 * @param saveJpgFile1 ファイル
	 * @param saveDxfFile0 ファイル
	 * @param oldCheckInfo 旧検査データ
	 * @param newCheckInfo 新検査データ
	 * @param rect3d 処理範囲
	 */
	private void process02(File[] inFiles, File saveJpgFile0, File saveJpgFile1,
			File saveDxfFile0, CheckInfo oldCheckInfo, CheckInfo newCheckInfo,
			Rect3d rect3d){
		measureString0 = "ポイントファイルをリード";

		int iColXY0shift = demToMountainRidge0Dialog.getColumnIndexXYX();
		int iColXY1shift = demToMountainRidge0Dialog.getColumnIndexXYY();
		int iColZshift = demToMountainRidge0Dialog.getColumnIndexXYZ();
		// The same grid size sets the cell size of the RectGridXY below and, in separateAtRidge,
		// the height a peak must rise above both polyline ends.
		double gridSize = demToMountainRidge0Dialog.getGridSize();
		Point3s[] point3ds = TXTReadPointUtil.readPointFile0(inFiles,
				iColXY1shift, iColXY0shift, iColZshift, true,
				gridSize, demToMountainRidge0Dialog.getHeaderRow(),
				this, appMediator, landReport);
		// A null result from the reader ends the run with no further warning here.
		if(point3ds == null){
			return;
		}
		// The caller's processing range is grown to cover every point read.
		rect3d.expand(point3ds);
		Chk.wrt("DEMToMountainRidge0Action::process3 point3d.length=" +
				point3ds.length);

		RectGridXY rectGridXY = RectGridXY.createRectGridXY((Point3d[])point3ds, gridSize);
		if(rectGridXY == null){
			Chk.wrt("DEMToMountainRidge0Action::process3 null rectGridXY");
			return;
		}
		Chk.wrt("DEMToMountainRidge0Action::process3 ok " + point3ds.length);
		int pointCount = point3ds.length;
		// After the grid is built only the point count is kept; dropping the array reference and
		// requesting a collection lets the point memory be reclaimed before the grid passes.
		point3ds = null;
		System.gc();

		// At most one filter is applied: 3x3 takes precedence over 5x5 and 5x5 over 7x7, and with
		// none selected the grid is used as read.
		if(demToMountainRidge0Dialog.isFiltering3x3()){
			rectGridXY.processFiltering(3);
		}
		else if(demToMountainRidge0Dialog.isFiltering5x5()){
			rectGridXY.processFiltering(5);
		}
		else if(demToMountainRidge0Dialog.isFiltering7x7()){
			rectGridXY.processFiltering(7);
		}

		measureString0 = "グリッドから尾根線を計算";

		/* 流下方向カウンタを作成する */
		rectGridXY.processFlowingDown0(false, true, false, 0, 0, null,
				oldCheckInfo, this);
		// The counters are computed once here and shared by both JPG writers; connectPolyline
		// reads them again from the grid.
		int[][] flowingDownCounter = rectGridXY.getFlowingDownCounter();
		/* JPG画像を作成して保存する */
		if(saveJpgFile0 != null){
			saveJpgHue(rectGridXY, flowingDownCounter, saveJpgFile0);
		}
		if(saveJpgFile1 != null){
			saveJpgBlack(rectGridXY, flowingDownCounter, saveJpgFile1);
		}

		measureString0 = "尾根線のネットワークを作成";
		/* ネットワークを作成する */
		Rect2d rect2d = new Rect2d();
		rect2d.expand(rectGridXY.getRect2d());//四角の範囲
		NetWork network3d = new NetWork(rect2d, pointCount);

		int mountainRidgeMin = demToMountainRidge0Dialog.getGridCountMin();
		// Segments are built from the grid into the network using the dialog minimum. A returned
		// size of zero or less ends the run with a warning, after the JPGs but before any polyline
		// output.
		int size = rectGridXY.processFlowingDownSegment(mountainRidgeMin,
				network3d);
		Chk.wrt("DEMToMountainRidge0Action::process3 size=" + size);
		if(size <= 0){
			landReport.report(Reportable.WARNING,
					"ダイアログで指定された尾根のグリッドの最小数=" +
					mountainRidgeMin + "以上の尾根線はありません");
			return;
		}

		NetPath[] netPaths = network3d.getNetPath();
		// A null path array is written to the error log and also ends the run.
		if(netPaths == null){
			ErrorLog.println("DEMToMountainRidge0Action::process3 null netPath");
			return;
		}
		Chk.wrt("DEMToMountainRidge0Action::process3 netPath.length = " +
				netPaths.length);
		landReport.report(Reportable.REPORT,
				"ダイアログで指定された尾根のグリッドの最小数=" + mountainRidgeMin +
				"に該当するポリライン数=" + netPaths.length);

		Polyline3d[] polyline3ds = new Polyline3d[netPaths.length];
		for(int ii=0; ii<netPaths.length; ii++){
			polyline3ds[ii] = netPaths[ii].createPolyline3d();
		}

		/* 尾根で分離する */
		polyline3ds = separateAtRidge(polyline3ds);

		/* 上流方向に統一 */
		for(int ii=0; ii<polyline3ds.length; ii++){
			// Every polyline is first made to run from its lower end to its higher end. As a
			// result, a join in connectPolyline always links one polyline's higher end to the next
			// one's lower end.
			if(polyline3ds[ii].getFirstZ() > polyline3ds[ii].getLastZ()){
				polyline3ds[ii].reverse();
			}
		}

		/* 連結 */
		if(demToMountainRidge0Dialog.isConnectPolyline()){
			polyline3ds = connectPolyline(polyline3ds, rectGridXY);
		}

		/* 尾根線の方向を変更 */
		if(demToMountainRidge0Dialog.isUpwardPolyline()){
			// The final direction is set after joining: upward, first z not above last, when the
			// dialog asks for it, otherwise downward. Polylines with equal end heights are left as
			// they are in both branches.
			for(int ii=0; ii<polyline3ds.length; ii++){
				if(polyline3ds[ii].getFirstZ() > polyline3ds[ii].getLastZ()){
					//上流方向にする
					polyline3ds[ii].reverse();
				}
			}
		}
		else{
			for(int ii=0; ii<polyline3ds.length; ii++){
				if(polyline3ds[ii].getFirstZ() < polyline3ds[ii].getLastZ()){
					//下流方向にする
					polyline3ds[ii].reverse();
				}
			}
		}

		/* ソートする */
		Polyline3d.setSortType(1);
		// Sorting uses the sort type set on Polyline3d just before, and the check entries, DXF
		// layers, SHP IDs and KML features all follow this sorted order.
		Arrays.sort(polyline3ds);

		/* 変更後の検査データを作成する */
		for(int ii=0; ii<polyline3ds.length; ii++){//ソートしている
			// Each check entry gets its own clone of the polyline, with its first point as the
			// entry location; consecutiveConfirm is incremented first so each entry receives the
			// next number.
			Polyline3d newPolyline3d = (Polyline3d)polyline3ds[ii].clone();
			Point3d point3d = newPolyline3d.getFirstPoint();
			consecutiveConfirm++;
			newCheckInfo.addInfo(consecutiveConfirm,
					"尾根線のポリライン" +
					" 点数=" + newPolyline3d.size() +
					" 長さ=" + Fmt.fmt(newPolyline3d.getLength2D(), 1),
					newPolyline3d, point3d, newPolyline3d);
		}

		/* DXFデータを作成する */
		if(saveDxfFile0 != null){
			// DXF output depends on the path chosen earlier; SHP and KML below read their own
			// paths from the dialog and return early when those are empty.
			saveDxf(polyline3ds, saveDxfFile0);
		}

		/* SHP */
		processSaveShp(polyline3ds);

		/* KML */
		processSaveKml(polyline3ds);
	}

	/**
	 * JPGファイルを保存する(疑似カラー)
	 * @param rectGridXY グリッド
	 * @param flowingDownCounter 流下方向カウンタ
	 * @param saveJpgFile 保存先ファイル
	 */
	private void saveJpgHue(RectGridXY rectGridXY, int[][] flowingDownCounter,
			File saveJpgFile){
		// Each image pixel is one grid cell, so the image is getNumberX by getNumberY pixels.
		int xN = rectGridXY.getNumberX();
		int yN = rectGridXY.getNumberY();
        BufferedImage bufImage = new BufferedImage(xN, yN,
                   BufferedImage.TYPE_INT_RGB);//疑似カラー
		int ii, jj;
		int counter;
		int colorRGB;
		double hue;
		for(ii=0; ii<xN; ii++){
			for(jj=0; jj<yN; jj++){
				//上下を変更
				counter = flowingDownCounter[ii][yN-jj-1];
				// Pixel rows are flipped against the grid's Y index, so image row 0 reads the last
				// Y index and larger Y appears at the top. Cells with a zero counter are painted
				// white.
				if(counter == 0){
					bufImage.setRGB(ii, jj, 0xFFFFFF);//白
					continue;
				}
				// Hue is the whole part of the counter's square root plus 60, capped at 360. A
				// counter of 100 gives 70, and 100000 gives 316 + 60 = 376, cut to 360. Saturation
				// and value stay at 1.
				hue = (int)Math.sqrt(counter);//平方根を用いる
				hue += HSV_HUE_MIN;
				if(hue > HSV_HUE_MAX){
					hue = HSV_HUE_MAX;
				}
				colorRGB = ColorUtil.hsv2rgbInt(hue, 1, 1);
				bufImage.setRGB(ii, jj, colorRGB);//疑似カラー
			}
		}
        // After saving, the report records the file and the view is moved to its last row.
        ImageUtil.saveImageFile(bufImage, saveJpgFile, landReport);
        landReport.reportSave(saveJpgFile);
        appMediator.showReportLastRow();
	}

	/**
	 * JPGファイルを保存する(グレースケール)
	 * @param rectGridXY グリッド
	 * @param flowingDownCounter 流下方向カウンタ
	 * @param saveJpgFile 保存先ファイル
	 */
	private void saveJpgBlack(RectGridXY rectGridXY, int[][] flowingDownCounter,
			File saveJpgFile){
		int xN = rectGridXY.getNumberX();
		int yN = rectGridXY.getNumberY();
		BufferedImage bufImage = new BufferedImage(xN, yN,
                   BufferedImage.TYPE_INT_RGB);
		int ii, jj;
		int counter;
		int colorRGB;
		int grey;
		for(ii=0; ii<xN; ii++){
			for(jj=0; jj<yN; jj++){
				//上下を変更
				counter = flowingDownCounter[ii][yN-jj-1];
				if(counter == 0){
					bufImage.setRGB(ii, jj, 0xFFFFFF);//白
					continue;
				}
				// Grey falls as the counter grows: 256 minus the whole square root, clamped to
				// 0..255. A counter of 1 gives 255 and 100 gives 246; from 65536 up the cell is
				// black.
				grey = (256 - (int)Math.sqrt(counter));
				if(grey < 0){
					grey = 0;
				}
				if(grey > 255){
					grey = 255;
				}
				colorRGB = ColorUtil.calcRGB(grey, grey, grey);
				bufImage.setRGB(ii, jj, colorRGB);
			}
		}
        ImageUtil.saveImageFile(bufImage, saveJpgFile, landReport);
        landReport.reportSave(saveJpgFile);
        appMediator.showReportLastRow();
	}

	/**
	 * DXFファイルを保存する
	 * @param polyline3ds ポリライン
	 * @param saveDxfFile 保存先ファイル
	 */
	private void saveDxf(Polyline3d[] polyline3ds, File saveDxfFile){
		// The box starts with minX and maxX at zero before being expanded over the polylines, and
		// the result is the extent given to the DXF data.
		Rect3d rect3d = new Rect3d();
		rect3d.minX = 0.0;
		rect3d.maxX = 0.0;
		rect3d.expand(polyline3ds, false);
		DXFData dxfData = new DXFData(rect3d,
				saveDxfFile.getName(), saveDxfFile.getAbsolutePath());
		// Layer 0 is always added, then one layer per polyline named by getLayerName, and polyline
		// ii goes on its own layer, so layer numbers follow the sorted order.
		dxfData.addLayer("0", 7/* 白 */, 0);
		for(int ii=0; ii<polyline3ds.length; ii++){
			dxfData.addLayer(getLayerName(ii), 7/* 白 */, 0);
		}
		for(int ii=0; ii<polyline3ds.length; ii++){
			dxfData.addPolyline(polyline3ds[ii], getLayerName(ii));
		}
		ArrayList<?>[][] bulges = null;
		// No bulge data is passed, and the missing license is handed to the writer as its
		// advisory-warning flag; the save is reported only when writeToFile returns true.
		boolean isAdvWarning = !hasLicense;
		if(dxfData.writeToFile(dxfData.getFullName(), bulges, isAdvWarning,
				landReport)){
			landReport.reportSave(saveDxfFile, "ポリライン数=" +
					polyline3ds.length);
		}
	}

	/**
	 * ポリラインのインデックスから作図のための連番のレイヤー名を得る
	 * @param polylineNumber インデックス
	 * @return レイヤー名(インデックス+1の5桁ゼロ詰め)
	 */
	private String getLayerName(int polylineNumber){
		// Index 0 gives 00001 and index 41 gives 00042.
		return Fmt.fmtZero(polylineNumber + 1, 5);
	}

	/**
	 * ポリラインを連結する
	 * @param ipolyline3ds ポリライン
	 * @param rectGridXY getFlowingDownCounter()用
	 * @return 連結後のポリライン
	 */
	private Polyline3d[] connectPolyline(Polyline3d[] ipolyline3ds,
			RectGridXY rectGridXY){
		// Zero or one polyline cannot be joined, so the input array is returned as it is.
		if(ipolyline3ds.length <= 1){
			return ipolyline3ds;
		}
		int[][] flowingDownCounter = rectGridXY.getFlowingDownCounter();

		DataSet[] dataSets = new DataSet[ipolyline3ds.length];
		int coordNii;
		for(int ii=0; ii<ipolyline3ds.length; ii++){
			coordNii = ipolyline3ds[ii].size();
			// Every polyline needs at least two points because its key cell is taken from the
			// second vertex. If any has fewer, the count is logged and the input array is returned
			// unjoined.
			if(coordNii < 2){
				ErrorLog.println("DEMToMountainRidge0Action::connectPolyline coordN=" + coordNii);
				return ipolyline3ds;
			}
			double[] xiis = ipolyline3ds[ii].getX();
			double[] yiis = ipolyline3ds[ii].getY();
			// The sort key for each polyline is the counter of the grid cell holding its second
			// vertex, not its first.
			int idex0 = rectGridXY.getIndexX(xiis[1]);
			int idey0 = rectGridXY.getIndexY(yiis[1]);
			dataSets[ii] = new DataSet((Polyline3d)ipolyline3ds[ii].clone(),
					flowingDownCounter[idex0][idey0]);
		}
		Arrays.sort(dataSets);//流下方向カウンタが大きいものが先
		int count;
		int pp2;
		int coordNjNext;
		double[] xjs, yjs, zjs;
		double[] xjsNext, yjsNext, zjsNext;
		Polyline3d resultPoly;
		int maxCounter, maxII;
		// The outer loop stops one short of the end because only later entries are searched as
		// partners; the last entry can still be absorbed into an earlier one.
		for(int ii=0; ii<dataSets.length-1; ii++){
			if(!dataSets[ii].isAlive){
				continue;
			}
			coordNii = dataSets[ii].polyline3d.size();
			xjs = dataSets[ii].polyline3d.getX();
			yjs = dataSets[ii].polyline3d.getY();
			zjs = dataSets[ii].polyline3d.getZ();
			maxCounter = -1;
			maxII = -1;
			/* 始点に終点が接するポリラインのうち流下方向カウンタが最大のものを探す */
			for(int jj=ii+1; jj<dataSets.length; jj++){
				// A partner must be alive, come later in the sorted order, and have its last point
				// exactly equal in X and Y, with no tolerance, to this polyline's first point.
				// Among several, the highest counter wins, and on a tie the earliest in sorted
				// order, since the comparison is strict.
				if(!dataSets[jj].isAlive){
					continue;
				}
				coordNjNext = dataSets[jj].polyline3d.size();
				xjsNext = dataSets[jj].polyline3d.getX();
				yjsNext = dataSets[jj].polyline3d.getY();
				if((xjs[0] == xjsNext[coordNjNext-1]) &&
						(yjs[0] == yjsNext[coordNjNext-1])){
					if(dataSets[jj].flowingDownCount > maxCounter){
						maxCounter = dataSets[jj].flowingDownCount;
						maxII = jj;
					}
				}
			}
			if(maxII != -1){
				coordNjNext = dataSets[maxII].polyline3d.size();
				xjsNext = dataSets[maxII].polyline3d.getX();
				yjsNext = dataSets[maxII].polyline3d.getY();
				zjsNext = dataSets[maxII].polyline3d.getZ();
				// The joined polyline is the partner's points followed by this polyline's points
				// without its first, since that point equals the partner's last. For example, 3
				// partner points and 4 own points give 3 + 4 - 1 = 6. The merged entry keeps this
				// entry's counter and its place in the order.
				resultPoly = new Polyline3d(coordNii + coordNjNext - 1);
				for(count=0; count<coordNjNext; count++){
					resultPoly.add(xjsNext[count], yjsNext[count], zjsNext[count]);
				}
				for(count=1; count<coordNii; count++){
					resultPoly.add(xjs[count], yjs[count], zjs[count]);
				}
				// The absorbed partner is marked dead and ii is stepped back, so the same entry
				// searches again from its new first point and a chain of several polylines can end
				// up as one.
				dataSets[ii].polyline3d = resultPoly;
				//削除対象として登録
				dataSets[maxII].isAlive = false;
				//連鎖するため
				ii--;
			}
		}

		/* DataSetからPolyline3d[]に変換 */
		count = 0;
		// Only live entries are returned, in the order sorted by their starting counter; the first
		// pass counts them so the result array is sized exactly.
		for(int ii=0; ii<dataSets.length; ii++){
			if(dataSets[ii].isAlive){
				count++;
			}
		}
		pp2 = 0;
		Polyline3d[] polyline3ds = new Polyline3d[count];
		for(int ii=0; ii<dataSets.length; ii++){
			if(dataSets[ii].isAlive){
				polyline3ds[pp2] = dataSets[ii].polyline3d;
				pp2++;
			}
		}
		return polyline3ds;
	}

	/**
	 * 尾根線で分離する
	 * @param ipolyline3ds ポリライン
	 * @return 分離後のポリライン
	 */
	private Polyline3d[] separateAtRidge(Polyline3d[] ipolyline3ds){
		// The grid size from the dialog is reused here as a height margin for deciding splits.
		double gridSize = demToMountainRidge0Dialog.getGridSize();

		List<Polyline3d> list1 = new ArrayList<Polyline3d>(ipolyline3ds.length * 2);
		int coordNii;
		double[] xiis, yiis, ziis;
		int coordNiPiece;
		int maxJ;
		double maxZ;
		double[] xjs, yjs, zjs;
		Polyline3d polyline1, polyline2;

		for(int ii=0; ii<ipolyline3ds.length; ii++){
			coordNii = ipolyline3ds[ii].size();
			// Polylines with fewer than five points are kept whole.
			if(coordNii < 5){
				list1.add((Polyline3d)ipolyline3ds[ii].clone());
				continue;
			}
			xiis = ipolyline3ds[ii].getX();
			yiis = ipolyline3ds[ii].getY();
			ziis = ipolyline3ds[ii].getZ();
			maxJ = -1;
			maxZ = Double.NEGATIVE_INFINITY;
			for(int jj=0; jj<coordNii; jj++){
				// The strict comparison keeps the first vertex with the highest z, so a flat top
				// splits at its first point.
				if(ziis[jj] > maxZ){
					maxZ = ziis[jj];
					maxJ = jj;
				}
			}
			// No split is made when the highest vertex is an end point or next to one, so each
			// piece of a split has at least three points.
			if((maxJ == 0) || (maxJ == coordNii-1)){
				list1.add((Polyline3d)ipolyline3ds[ii].clone());
				continue;
			}
			if((maxJ == 1) || (maxJ == coordNii-2)){
				list1.add((Polyline3d)ipolyline3ds[ii].clone());
				continue;
			}
			// A split also needs maxZ - gridSize to be no less than the first z and no less than
			// the last z; otherwise the polyline is kept whole.
			if(((maxZ-gridSize) < ziis[0]) ||
					((maxZ-gridSize) < ziis[coordNii-1])){
				list1.add((Polyline3d)ipolyline3ds[ii].clone());
				continue;
			}

			Chk.wrt("DEMToMountainRidge0Action::separateAtRidge ii=" + ii +
					" maxJ=" + maxJ +
					" coordN=" + coordNii);
			xjs = xiis;
			yjs = yiis;
			zjs = ziis;
			// The two pieces share the peak vertex. With 7 points and the peak at index 3, the
			// first piece holds indices 0 to 3 and the second 3 to 6, four points each.
			coordNiPiece = maxJ + 1;
			polyline1 = new Polyline3d(coordNiPiece);
			coordNiPiece = coordNii - maxJ;
			polyline2 = new Polyline3d(coordNiPiece);
			for(int jj=0; jj<=maxJ; jj++){
				polyline1.add(xjs[jj], yjs[jj], zjs[jj]);
			}
			for(int jj=maxJ; jj<coordNii; jj++){
				polyline2.add(xjs[jj], yjs[jj], zjs[jj]);
			}
			// Both pieces take the place of the original, so the result can hold up to twice as
			// many polylines as the input, which is the list's starting capacity.
			list1.add(polyline1);
			list1.add(polyline2);
		}
		Object[] objs = list1.toArray();
		Polyline3d[] polyline3ds = new Polyline3d[objs.length];
		System.arraycopy(objs, 0, polyline3ds, 0, objs.length);
		return polyline3ds;
	}

	/**
	 * SHPファイルを保存する
	 * @param polyline3ds ポリライン配列
	 */
	private void processSaveShp(Polyline3d[] polyline3ds){
		// Nothing is written for an empty polyline set or an empty path; a path without the shp
		// extension gets one appended.
		if((polyline3ds == null) || (polyline3ds.length == 0)){
			return;
		}
		String saveShpStr = demToMountainRidge0Dialog.getSaveShp();
		if((saveShpStr==null) || (saveShpStr.length()==0)){
			return;
		}
		if(!StringUtil.isSameExtension(saveShpStr, "shp")){
			saveShpStr += ".shp";
		}
		File saveShpFile = new File(saveShpStr);

		// Two numeric attribute fields are defined, both ten wide: ID with no decimals and MAX_Z
		// with three.
		String[] fieldNames = new String[2];
		char[] fieldTypes = new char[2];
		int[] fieldSizes = new int[2];
		int[] decimals = new int[2];
		int[] choices = null;
		int[] choicesSub = null;
		int ii = 0;
		fieldNames[ii] = FIELD_NAME_ID;
		fieldTypes[ii] = 'N';
		fieldSizes[ii] = 10;
		decimals[ii] = 0;
		ii++;
		fieldNames[ii] = FIELD_NAME_MAX_Z;
		fieldTypes[ii] = 'N';
		fieldSizes[ii] = 10;
		decimals[ii] = 3;
		SHPData shpData = new SHPData(13,
				saveShpFile.getName(), saveShpFile.getAbsolutePath(),
				fieldNames, fieldTypes, fieldSizes, decimals,
				choices, choicesSub, landReport);
		shpData.setEditable();

		SHPRecord shpRecord;
		SHPPolyline shpPolyline;
		for(int jj=0; jj<polyline3ds.length; jj++){
			shpRecord = shpData.createNewRecord();
			// ID is the 1-based position in the sorted array, matching the DXF layer number. MAX_Z
			// is the polyline's highest z formatted to three decimals and set as text.
			shpRecord.setAttributeInt(FIELD_NAME_ID, jj+1);
			shpRecord.setAttributeString(FIELD_NAME_MAX_Z,
					Fmt.fmt(polyline3ds[jj].getMaxZ(), 3));
			// Each record holds one polyline shape with z values and without measure values.
			shpPolyline = new SHPPolyline(polyline3ds[jj], true/* hasZ */,
					false/* hasM */, shpRecord);
			shpRecord.addElement(shpPolyline);
			shpData.addRecord(shpRecord);
		}
		//保存
		boolean isAdvWarning = !hasLicense;
		// The record count is passed with comma grouping for the report, and the missing license
		// becomes the advisory-warning flag.
		SHPWriteUtil.writeShpFile(shpData, saveShpFile, landReport,
				"レコード数=" + Fmt.insertComma(polyline3ds.length),
				isAdvWarning);
	}

	/**
	 * KMLファイルを保存する
	 * @param polyline3ds ポリライン
	 */
	private void processSaveKml(Polyline3d[] polyline3ds){
		if((polyline3ds == null) || (polyline3ds.length == 0)){
			return;
		}
		String saveKmlStr = demToMountainRidge0Dialog.getSaveKml();
		if((saveKmlStr==null) || (saveKmlStr.length()==0)){
			return;
		}
		// A path ending in kml or kmz is used as given; any other path gets .kml appended.
		if((!StringUtil.isSameExtension(saveKmlStr, "kml")) &&
				(!StringUtil.isSameExtension(saveKmlStr, "kmz"))){
			saveKmlStr += ".kml";
		}
		File saveKmlFile = new File(saveKmlStr);
		// KML receives only the 2D form of each polyline, together with the dialog's coordinate
		// system number.
		Polyline2d[] polyline2ds = new Polyline2d[polyline3ds.length];
		for(int ii=0; ii<polyline3ds.length; ii++){
			polyline2ds[ii] = polyline3ds[ii].createPolyline2d();
		}
		KMLSaveUtil.saveKmlFile("MountainRidge", polyline2ds,
				demToMountainRidge0Dialog.getCoordSystemNumber(),
				saveKmlFile, landReport);
	}

	/**
	 * ポリライン用の内部クラス
	 */
	private class DataSet implements Comparable{
		/**
		 * The polyline is replaced whenever a partner is joined onto it. flowingDownCount is the
		 * sort key, fixed at construction. isAlive turns false once the entry is absorbed, and
		 * dead entries are skipped and left out of the result.
		 */
		Polyline3d polyline3d;
		int flowingDownCount;
		boolean isAlive = true;

		/**
		 * コンストラクタ
		 * @param polyline3d ポリライン
		 * @param flowingDownCount 流下方向カウンタ
		 */
		DataSet(Polyline3d polyline3d, int flowingDownCount){
			this.polyline3d = polyline3d;
			this.flowingDownCount = flowingDownCount;
		}
		/**
		 * Sort用
		 * 流下方向カウンタが大きいものを先にするのでreturnは逆順にする
		 * @param aObject 比較対象
		 * @return 比較結果
		 */
		@Override
		public int compareTo(Object aObject){
			// Subtracting this counter from the other's puts larger counters first. Comparing an
			// entry with 50 to one with 20 gives 20 - 50 = -30, so the 50 entry sorts ahead.
			return ((DataSet)aObject).flowingDownCount - this.flowingDownCount;
		}
	}
}
