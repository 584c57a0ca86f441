/*
 * Computes, for each map sheet, the share of mesh cells that hold too few laser points, and writes
 * one CSV row per sheet plus matching report lines. processDialog must succeed first, because the
 * later steps read their settings from the dialog it creates. process00 hands off to process01,
 * which collects the "_grd.txt" files and builds the optional range and exclusion TINs. For each
 * sheet, process01 gathers that sheet's points from every file whose sheet overlaps it, indexes
 * them in a PointChecker and draws the sheet outline. process02 then walks the sheet's mesh cells
 * and counts those below the minimum point count.
 */
package ixdefen.main.dem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 *レーザ欠測率算出２
 */
public class DEMCalcLack2Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Used both as the action's menu label and as the title of its warning dialogs.
	 */
	private static final String MENU_NAME = "レーザ欠測率算出２";
	/**
	 * Passed with each sheet name to SheetUtil.getSheetRect to obtain that sheet's coordinate
	 * rectangle.
	 */
	private static final int MAP_LEVEL = 2500;
	
	/**
	 * When true, processDialog warns if AppOpt reports no valid license; the warning does not stop
	 * the run.
	 */
	private boolean isCheckLicense = false;
	
	/**
	 * A file qualifies in process01 if its name contains this marker after the first character,
	 * and getSheetName cuts the sheet name at the marker.
	 */
	private static final String POST_INPUT_TXT = "_grd.txt";
	/**
	 * Passed as the third constructor argument of every PointChecker built in createPointChecker.
	 */
	private static final int POINT_PER_TILE = 30;                  //PointChecker for DEM
	
	private AppMediator appMediator;
	/**
	 * Created on the first processDialog call and reused afterwards; process01, process02 and
	 * createTriPointTile all read their settings from it, so it must exist before they run.
	 */
	private DEMCalcLack2Dialog demCalcLack2Dialog;
	
	/**
	 *メニューを定義し、AppMediatorを取得する．
	 *@param mediator AppMediator
	 */	
	public DEMCalcLack2Action(AppMediator mediator)
	{
		super(MENU_NAME, mediator);
		appMediator = mediator;
	}
	
	/**
	 *ダイアログを表示し、入力フォルダを確認する
	 *@return false:何もせずに戻る
	 */
	@Override
	public boolean processDialog()
	{
		// A missing license only produces a warning, and processing continues.
		if(isCheckLicense)//ライセンスをチェックするならば
		{
			if(AppOpt.isLicenseOK() == true)
				;//正しいライセンス
			else
				appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
		}
		
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();
		
		//各種ダイアログを作成し、値を設定する
		if(demCalcLack2Dialog == null)
		{
			demCalcLack2Dialog = new DEMCalcLack2Dialog(MENU_NAME, appMediator);
			demCalcLack2Dialog.initialize();
			demCalcLack2Dialog.pack();
			demCalcLack2Dialog.setLocationToCenter(landFrame);
		}
		else
			demCalcLack2Dialog.initialize();
		
		demCalcLack2Dialog.show();
		// Cancelling the dialog ends the action before any processing.
		if(demCalcLack2Dialog.isOK()==false)
			return false;
		
		String folderTxt = demCalcLack2Dialog.getFolderTxt();
		if(folderTxt==null || folderTxt.length()==0)
		{
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File folder = new File(folderTxt);
		if(folder.exists()==false)
		{
			appMediator.showWarningDialog("フォルダ[" + folderTxt + "]がありません");
			return false;
		}
		if(folder.isDirectory()==false)
		{
			appMediator.showWarningDialog("フォルダ[" + folderTxt + "]はフォルダではありません");
			return false;
		}
		// listFiles returns null when the folder cannot be listed. Any file at all passes this
		// check; the "_grd.txt" filter is applied later, in process01.
		File[] fileTxt = folder.listFiles();
		if(fileTxt==null || fileTxt.length==0)
		{
			appMediator.showWarningDialog("フォルダ[" + folderTxt + "]にファイルがありません");
			return false;
		}
		
		return true;
	}
	
	/**
	 *入力フォルダ内の各図郭ファイルから欠測率を求め、CSVファイルに保存する
	 *@param checkInfo2d 2次元画面のチェック情報を書き込む
	 *@param checkInfo3d 3次元画面のチェック情報
	 *@param rect3dView 表示範囲、読み込んだ点で拡張する
	 *@param geoStateEdit 編集データ
	 *@return true:常に
	 */
	@Override
	public boolean process00(CheckInfo checkInfo2d, CheckInfo checkInfo3d,
		Rect3d rect3dView, GeoStateEdit geoStateEdit)
	{
		process01(checkInfo2d, checkInfo3d, rect3dView);
		return true;
	}
	
	private void process01(CheckInfo checkInfo2d, CheckInfo checkInfo3d, Rect3d rect3dView)
	{
		Chk.wrt("DEMCalcLack2Action::process01 invoked");
		
		String folderTxt = demCalcLack2Dialog.getFolderTxt();
		
		//フォルダ内のファイルを入力とする
		File folder = new File(folderTxt);
		// The folder is listed again here, so files added or removed after the dialog closed are
		// taken into account.
		File[] fileTxt0 = folder.listFiles();
		if(fileTxt0==null || fileTxt0.length==0)
		{
			ErrorLog.println("DEMCalcLack2Action::process01 null fileTxt");
			return;
		}
		
		ArrayList<File> files = new ArrayList<File>(fileTxt0.length);
		for(int iFile=0; iFile<fileTxt0.length; iFile++)
		{
			// The marker need not be at the end of the name, only at an index above 0;
			// getSheetName later also requires the "txt" extension.
			if(fileTxt0[iFile].getName().indexOf(POST_INPUT_TXT) > 0)
				files.add(fileTxt0[iFile]);
		}
		if(files.isEmpty())
		{
			String msg = "フォルダ[" + folderTxt + "には[" + POST_INPUT_TXT + "]で終わるファイルがありません";
			appMediator.showWarningDialog(MENU_NAME, msg);
			return;
		}
		// Copies the list into a typed File array for readDemFile0.
		Object[] objFiles = files.toArray();
		File[] fileTxt1 = new File[objFiles.length];
		System.arraycopy(objFiles, 0, fileTxt1, 0, objFiles.length);
		Chk.wrt("DEMCalcLack2Action::process01 fileTxt1.length = " + fileTxt1.length);
		
		//分割化範囲、除外範囲データの読み込み
		TriPointTile rangeTin = createTriPointTile(true);
		TriPointTile waterTin = createTriPointTile(false);
		
		// Collects NG cells from all sheets; it is merged into checkInfo2d only after the loop
		// completes without an exception.
		int maxCheckInfo = 100000;
		CheckInfo checkInfo = new CheckInfo(maxCheckInfo);   //シートの四角形、シートの中点を表示
		
		//結果のCSVファイル
		String csvPath = demCalcLack2Dialog.getSaveCsv();
		// The "csv" extension is forced onto the chosen path; an existing file is overwritten.
		File csvFile = new File(StringUtil.appendExtension(csvPath, "csv", true/*force*/));
		
		try
		{
			FileOutputStream fileOutputStream = new FileOutputStream(csvFile);
			PrintStream printStream = new PrintStream(fileOutputStream);
			//見出し行
			String titleT = "図郭名称,欠側率%,全点数,OK数,NG数";
			printStream.println(titleT);
			landReport.report(Reportable.REPORT, titleT);
		
			//フォルダ内の全ファイルに対して処理する
			int countSheets = 0;
			measureCountAll = fileTxt1.length;
			for(int iFile=0; iFile<fileTxt1.length; iFile++)
			{
				measureCountCurrent = iFile;
				
				//シート名の取得
				String sheetName = getSheetName(fileTxt1[iFile]);
				if(sheetName == null)
					continue;
				measureString0 = sheetName;
				
				//シートの範囲を求める
				Rect2d rect2dSheet = getSheetRect(fileTxt1[iFile]);
				if(rect2dSheet==null)
					continue;
				
				//範囲が重なるファイルから点を読み込む
				Point3d[] pointsSheet
					= readDemFile0(rect2dSheet, fileTxt1, fileTxt1[iFile].getAbsolutePath());
				if(pointsSheet==null)
					continue;
				
				//シート内の点から PointChecker を作る
				PointChecker pointChecker = createPointChecker(rect2dSheet, pointsSheet);
				
				//rect2dを表示する
				double z = -999.;  //標高に何を設定するか
				Point3d center = new Point3d((rect2dSheet.minX + rect2dSheet.maxX)/2.,
					(rect2dSheet.minY + rect2dSheet.maxY)/2., z);
				// Five vertices, the last repeating the first, close the sheet outline.
				Polyline3d polyline3dSheet = new Polyline3d(5);
				polyline3dSheet.add(rect2dSheet.minX, rect2dSheet.minY, z);
				polyline3dSheet.add(rect2dSheet.maxX, rect2dSheet.minY, z);
				polyline3dSheet.add(rect2dSheet.maxX, rect2dSheet.maxY, z);
				polyline3dSheet.add(rect2dSheet.minX, rect2dSheet.maxY, z);
				polyline3dSheet.add(rect2dSheet.minX, rect2dSheet.minY, z);
				// Incremented only for sheets that reach this point, so outline ids run
				// consecutively over the displayed sheets.
				int iInfo3d = ++countSheets;
				checkInfo2d.addInfo(iInfo3d, sheetName, polyline3dSheet, center, polyline3dSheet);
				rect3dView.expand(pointsSheet);  //ポイントを範囲に追加する
				
				//メッシュごとの点数から欠測率を求める
				process02(sheetName, rect2dSheet, rangeTin, waterTin, pointChecker,
					printStream, checkInfo, checkInfo3d);
				// Cancellation is checked after the current sheet's row has been written, so the
				// CSV holds complete rows.
				if(measureCanceled)
					break;
				
				//メッセージ
				appMediator.showReportLastRow();
			}
			printStream.close();
			landReport.report(Reportable.REPORT, csvFile.getAbsolutePath() + "を保存しました");
		}
		catch(FileNotFoundException ex)
		{
			String msgT = "ファイル" + csvFile.getAbsolutePath() + "を開くことができません";
			landReport.report(Reportable.WARNING, msgT);
			return;
		}
		catch(IOException ex)
		{
			String msgT = "ファイル" + csvFile.getAbsolutePath() + "の保存で何らかの問題が発生しました";
			landReport.report(Reportable.WARNING, msgT);
			return;
		}
		//NG個所のチェック情報を追加する
		checkInfo2d.merge(checkInfo);
	}
	
	/**
	 * Divides the sheet into square cells, keeps the cells the TINs allow, and counts a cell as OK
	 * when its point count reaches the dialog minimum.
	 */
	private void process02(
		String sheetName, Rect2d rect2dSheet, TriPointTile rangeTin, TriPointTile waterTin,
		PointChecker pointChecker, PrintStream printStream, CheckInfo checkInfo, CheckInfo checkInfo3d)
	{
		Chk.wrt("DEMCalcLack2Action::process02 sheetName = " + sheetName);
		
		boolean isShowCheck = demCalcLack2Dialog.isShowCheck();
		
		int pointCountMin = demCalcLack2Dialog.getPointCount();
		
		double mesh = demCalcLack2Dialog.getMeshSize();
		double mesh2 = mesh / 2.;
		
		//メッシュ内の点数が最小点数以上あるかチェックする
		int numX = (int)((rect2dSheet.maxX-rect2dSheet.minX + .00001)/mesh);
		int numY = (int)((rect2dSheet.maxY-rect2dSheet.minY + .00001)/mesh);
		Chk.wrt("DEMCalcLack2Action::process02 numberX = " + numX);
		Chk.wrt("DEMCalcLack2Action::process02 numberY = " + numY);
		ArrayList<Point3d> pointsMesh = new ArrayList<Point3d>(100);
		int okCount = 0;     //OK数
		int ngCount = 0;     //NG数
		
		for(int iMeshY=0; iMeshY<numY; iMeshY++)
		{
			// Rows run from the top edge downward and columns from the left edge, with each centre
			// half a mesh inside the cell.
			double yCenter = rect2dSheet.maxY - mesh2 - iMeshY*mesh;
			for(int iMeshX=0; iMeshX<numX; iMeshX++)
			{
				double xCenter = rect2dSheet.minX + mesh2 + iMeshX*mesh;
				//分割作業用四角形内か
				if(rangeTin!=null && rangeTin.isInTriangle(xCenter, yCenter) == false)
					continue;
				//除外範囲内か
				if(waterTin!=null && waterTin.isInTriangle(xCenter, yCenter) == true)
					continue;
					
				//メッシュでの点を求める
				int pointCountMesh = pointChecker.listInRectangleRiver(xCenter-mesh2,
					yCenter-mesh2, xCenter+mesh2, yCenter+mesh2, pointsMesh);
				if(pointCountMesh >= pointCountMin)
					okCount++;
				else
				{
					ngCount++;
					if(isShowCheck)
					{
						//NG個所を表示する
						Point3d point3d = new Point3d(xCenter, yCenter, -999.);
						// The id is this sheet's NG count, so ids restart at 1 for every sheet
						// within the shared checkInfo.
						int iInfo3d = ngCount;
						checkInfo.addInfo(iInfo3d, sheetName + " NG" +
							" 点数=" + pointCountMesh, point3d, point3d);
					}
				}
			}
		}
		
		//欠測率を表示する
		String msg;
		// Example: 90 OK and 10 NG cells give 10*100/100 = 10.00 percent. When no cell is counted,
		// a zero row is written instead of dividing by zero.
		int allCount = okCount + ngCount;
		if(allCount > 0)
		{
			double lackRate = ngCount * 100. / allCount;
			msg = sheetName + "," + Fmt.fmt(lackRate, 2) + "," + allCount + "," + okCount + "," + ngCount;
		}
		else
			msg = sheetName + "," + "0.00,0,0,0";
		printStream.println(msg);
		landReport.report(Reportable.REPORT, msg);
		return;
	}
	
	//--------------------------------------------------
	
	/**
	 *シェープファイルのポリゴンからTINを作成する。
	 *@param isRange true:分割作業範囲、false:除外範囲
	 *@return TIN、指定が無いか作成できない場合はnull
	 */
	private TriPointTile createTriPointTile(boolean isRange)
	{
		LandReport report = appMediator.getLandReport();
		
		String shpTxt = null;
		if(isRange)
			shpTxt = demCalcLack2Dialog.getShpRegion();
		else
			shpTxt = demCalcLack2Dialog.getShpWater();
		// An empty path means this filter is not used, and that is not reported as an error.
		if(shpTxt==null || shpTxt.length()==0)
			return null;
		
		File shpFile = new File(shpTxt);
		if(shpFile.exists()==false)
		{
			appMediator.showWarningDialog(MENU_NAME, "ファイル[" + shpTxt + "]がありません");
			return null;
		}
		//SHPファイルを読み込む
		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		if(shpData==null)
		{
			appMediator.showWarningDialog(MENU_NAME, "ファイル[" + shpTxt + "]が読み込めません");
			return null;
		}
		//ポリラインならば、ポリゴンに変更する
		if(shpData.isPolyline())
		{
			if(shpData.changePolylineToPolygon() == false)
			{
				appMediator.showWarningDialog(MENU_NAME, "ファイル[" + shpTxt
					+ "]はポリラインのシェープファイルで、ポリゴンへの変換ができません");
				return null;
			}
			else
				report.report(Reportable.REPORT, "ファイル[" + shpTxt
					+ "]はポリラインのシェープファイルで、ポリゴンとみなします");
		}
		//ポリゴンでなければ処理できない
		if(shpData.isPolygon() == false)
		{
			appMediator.showWarningDialog(MENU_NAME, "ファイル[" + shpTxt
				+ "]はポリゴンのシェープファイルではありません");
			return null;
		}
		//レコードが無ければ処理できない
		if(shpData.getRecordArrayAlive()==null)
		{
			appMediator.showWarningDialog(MENU_NAME, "ファイル[" + shpTxt
				+ "]にはレコードがありません");
			return null;
		}
		
		// isRange only chooses which dialog path is read; both TINs are built the same way.
		TriPointTile triPointTile = SHPTinUtil.createPolygonTin(shpData, report);
		if(triPointTile==null)
		{
			appMediator.showWarningDialog(MENU_NAME, "ファイル[" + shpTxt
				+ "]のポリゴンからTINが作成できません");
			return null;
		}
		return triPointTile;
	}
	
	/**
	 *fileから図郭名を取得する。
	 *@param file 対象ファイル
	 *@return 図郭名
	 */
	private String getSheetName(File file)
	{
		appMediator.getLandReport();
		
		//拡張子があるならば名前を取得する．
		String fileName = file.getName();
		// The extension must be exactly "txt" (compareTo is case-sensitive).
		String fileExt = StringUtil.getFileExtension(fileName);
		if(fileExt == null)
			return null;            //拡張子が無いならば、読み込み対象外
		else if(fileExt.compareTo("txt") != 0)
			return null;            //拡張子がtxtでないならば読み込み対象外
		
		// The marker must start at index 7 or later, so the sheet name has at least 7 characters.
		// For example, "ABCDEFG_grd.txt" gives "ABCDEFG", while "ABCDEF_grd.txt" is rejected.
		int last = fileName.indexOf(POST_INPUT_TXT);
		if(last < 7)
			return null;            //ファイル名が短かすぎる
		
		return fileName.substring(0, last);
	}
	
	/**
	 *rect2dで範囲を決め、pointsに含まれる点からPointCheckerを作成する。
	 *@param rect2d 座標範囲
	 *@param points 点群データ
	 *@return PointChecker
	 */
	private PointChecker createPointChecker(Rect2d rect2d, Point3d[] points)
	{
		//欠測率計算用
		PointChecker pointChecker = new PointChecker((Rect2d)rect2d.clone(),
			points.length, POINT_PER_TILE);
		for(int i=0; i<points.length; i++)
			pointChecker.addPoint(points[i], null);
		return pointChecker;
	}
	
	//--------------------------------------------------
	
	/**
	 *ファイル名の図郭名からrect2dを求める
	 *@param file 対象ファイル
	 */
	private Rect2d getSheetRect(File file)
	{
		LandReport report = appMediator.getLandReport();
		
		//図郭名を取得する
		String sheetName = getSheetName(file);
		if(sheetName == null)
			return null;
		//ファイルの座標系範囲
		Rect2d rect2dSheet = SheetUtil.getSheetRect
			(sheetName.substring(2, sheetName.length()).toUpperCase(), MAP_LEVEL);
		if(rect2dSheet == null)
		{
			report.report(Reportable.WARNING, "図郭名から範囲が計算できません " + file.getAbsolutePath());
			return null;
		}
		return rect2dSheet;
	}
	
	//--------------------------------------------------
	
	/**
	 *範囲が重なる図郭ファイルから点を読み込み、rect2dの内側の点を返す。
	 *@param rect2d 四角形範囲
	 *@param fileTxt ファイル配列
	 *@param msg0 エラー表示用の名前
	 *@return 範囲内の点、無ければnull
	 */
	private final Point3d[] readDemFile0(Rect2d rect2d, File[] fileTxt, String msg0)
	{
		LandReport report = appMediator.getLandReport();
		
		// With a margin of 0, rect2dEx has the sheet's own bounds; a positive margin would pull in
		// points from beyond the sheet edges.
		double margin = 0.;
		Rect2d rect2dEx = new Rect2d(
			rect2d.minX - margin, rect2d.minY - margin,
			rect2d.maxX + margin, rect2d.maxY + margin);
		
		ArrayList<Point3d> points = new ArrayList<Point3d>(100000);
		// Every file's rectangle is recomputed from its name for each sheet, but only intersecting
		// files, including the sheet's own file, are actually read.
		for(int i=0; i<fileTxt.length; i++)
		{
			Rect2d rect2dCsv = getSheetRect(fileTxt[i]);
			if(rect2dCsv!=null && rect2dCsv.isIntersect(rect2dEx))
				readDemFile1(fileTxt[i], rect2dEx, points);
		}
		// A null return makes process01 skip the sheet, so it gets no CSV row.
		if(points.isEmpty())
		{
			//点がないならば、この図郭は処理しない
			report.report(Reportable.WARNING, msg0 + "の図郭内の点がありません");
			return null;
		}
		Object[] pointArray = points.toArray();
		Point3d[] pointsMesh = new Point3d[pointArray.length];
		System.arraycopy(pointArray, 0, pointsMesh, 0, pointArray.length);
		return pointsMesh;
	}
	
	/**
	 * Adds to pointArray each x y z line whose x,y lies inside rect2d or on its west or south edge.
	 */
	private void readDemFile1(File file, Rect2d rect2d, ArrayList<Point3d> pointArray)
	{
		appMediator.getLandReport();
		
		Chk.wrt("DEMCalcLack2Action::readDemFile1 file=" + file.getName() + " rect2d " + rect2d.toString());
		
		// count0 counts lines with at least three tokens, and count1 counts the points kept.
		int count0 = 0;        //読み込み座標数
		int count1 = 0;
		String msg = "リード " + file.getAbsolutePath();
		measureString1 = msg;
		
		try
		{
			FileReader fileReader = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			
			//入力ファイル読み込み
			String line = "";
			while((line = bufferedReader.readLine()) != null)
			{
				// Lines with fewer than three space-separated tokens are ignored, and tokens after
				// the third are unused.
				ArrayList split = StringUtil.parseSpace(line);
				if(split.size() < 3)
					continue;
				
				String xTxt = (String)split.get(0);
				String yTxt = (String)split.get(1);
				double x = StringUtil.parseDouble(xTxt);
				double y = StringUtil.parseDouble(yTxt);
				// The z value is parsed only for points that are kept.
				if(rect2d.isInsideOnSpecial(x, y))
				{
					String zTxt = (String)split.get(2);
					double z = StringUtil.parseDouble(zTxt);
					pointArray.add(new Point3d(x, y, z));
					count1++;
				}
				count0++;
			}
			bufferedReader.close();
		}
		catch (IOException ex2)
		{
			return;
		}
		Chk.wrt("DEMCalcLack2Action::readDemFile1 count0=" + count0 + " count1=" + count1);
	}
}
