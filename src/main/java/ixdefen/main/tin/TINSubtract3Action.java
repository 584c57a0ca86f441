/*
 * Replaces the part of an old TIN that lies inside the polygons of a shapefile with the matching
 * part of a new TIN, and writes the merged triangles as text TIN files. processDialog collects the
 * file and folder choices; process00 then runs process02, which reads the shapefile polygons,
 * orients them and triangulates them into a tile that serves as an inside test. process03 runs the
 * stages in order. process20 and process21 split each old file into saved outside triangles and
 * inside outlines. process30 joins those outlines with the shapefile polygons into the replacement
 * range and gives it heights. process40 and process41 clip each new file to that range and rebuild
 * its triangles through a network. process50 and process51 merge the saved old and clipped new
 * triangles, and process60 writes the outlines to DXF. polygonCountMax and rect2dWhole are filled
 * while old files are read and then used by the clips, so process20 must run before process40;
 * process01 clears both after every run.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3dDebug;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipLoop;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetLinkUtil;
import ixdefen.net.NetNode;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetPolygonUtil;
import ixdefen.net.NetWork;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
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
 新TINと旧TINの差分を取り、入替範囲の新TINを旧TINと合併する。
 */
public class TINSubtract3Action extends WelraTroAction
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** メニューの名前 */
	private static final String MENU_NAME = "TIN\u306e\u5dee\u5206\u3068\u5408\u4f753";

	/** ミリメートル単位の丸め幅 */
	private static final double DECIMAL_PLACE_MILLI_METER = 0.001;

	/** 小数点以下桁数 3 */
	private static final int DECIMAL_PLACE_3 = 3;

	/** 図郭を決める地図情報レベル2500 */
	private static final int MAP_LEVEL_2500 = 2500;

	/** DXFファイルのレイヤ名、オリジナルポリゴン */
	private static final String DXF_LAYER_NAME_ORG = "ORIGINAL";

	/** DXFファイルのレイヤ名、旧TINの輪郭線 */
	private static final String DXF_LAYER_NAME_EXT = "OUTLINE";

	/** TINファイル1つあたりの三角ポリゴン数の最大値 */
	private int polygonCountMax;

	/** TIN連結ファイルがカバーする区画範囲 */
	private Rect2d rect2dWhole;

	/** ダイアログ */
	private TINSubtract3Dialog tinSubtract3Dialog;

	/**
	 データメディエータを指定するコンストラクタ
	 @param poly3d_Model 3次元図形を扱うモデル
	 @param appMediator アプリケーションメディエータ
	 */
	public TINSubtract3Action(boolean poly3d_Model, AppMediator appMediator)
	{
		// The dialog is built lazily on the first processDialog call. polygonCountMax and
		// rect2dWhole stay at these empty values until process21 fills them during a run.
		super(MENU_NAME, poly3d_Model, appMediator);

		polygonCountMax = 0;
		rect2dWhole = null;
		tinSubtract3Dialog = null;
	}

	/**
	 ライセンスがあるかないかを判定する
	 */
	private void processCheckLicense()
	{
		// This method only ever sets hasLicense to true and never clears it, so any true value set
		// earlier is kept.
		if(AppOpt.isLicenseOK())
		{
			hasLicense = true;
		}
	}

	/**
	 ダイアログで処理を選択して、起動する。
	 @return 正常に実行できたか？
	 */
	@Override
	public boolean processDialog()
	{
		// ライセンスがあるかないかを判定する。
		processCheckLicense();

		// The run goes on after this warning. hasLicense is later handed to the DXF and shapefile
		// writers, which decide how the output is altered.
		if(! hasLicense)
		{
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータを改変します");
		}

		// 最高位のランドフレームを取得する。
		LandFrame landFrame = appMediator.getLandFrame();

		// One dialog is created and kept. Later calls only re-run initialize, so the same window,
		// its size and its position are reused between runs.
		if(tinSubtract3Dialog == null)
		{
			// メインメニューから呼ばれたので、ダイアログを生成する。
			tinSubtract3Dialog = new TINSubtract3Dialog(MENU_NAME, appMediator);

			// ダイアログの初期化をする。
			tinSubtract3Dialog.initialize();

			// ダイアログを縮める。
			tinSubtract3Dialog.pack();

			// ダイアログを画面の中央へ移動する。
			tinSubtract3Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// ダイアログを再表示して初期化する。
			tinSubtract3Dialog.initialize();
		}

		// ダイアログの表示をして、ユーザの入力を待つ。
		tinSubtract3Dialog.setVisible(true);

		// ＯＫでないなら、何もしない。
		if(tinSubtract3Dialog.isOK() == false)
		{
			// On cancel the caller gets false. Every later stage reads its paths from this dialog,
			// so the dialog must exist before process00 runs.
			return(false);
		}

		return(true);

	}

	//================================================================================
	//  以下、プロセス
	//================================================================================

	/**
	 処理を実行する。
	 @param kenInfo 管理情報
	 @param kenInfoOut 累積してゆく管理情報
	 @param rect3dTmv coordinate base rectangle
	 */
	@Override
	public boolean process00(CheckInfo kenInfo, CheckInfo kenInfoOut, Rect3d rect3dTmv)
	{
		// 先送り
		process01(kenInfo, kenInfoOut, rect3dTmv);

		// Always returns true, even when process02 stops early. Problems reach the user only
		// through landReport warnings and ErrorLog lines.
		return(true);
	}

	/**
	 *
	 * @param kenInfo 管理情報
	 * @param kenInfoOut 累積してゆく管理情報
	 * @param rect3dTmv coordinate base rectangle
	 */
	private void process01(CheckInfo kenInfo, CheckInfo kenInfoOut, Rect3d rect3dTmv)
	{
		// The finally block resets the values gathered from the old TIN, even if a stage throws.
		// This way the next run starts with a zero maximum and no covered rectangle instead of
		// widening the previous run's values.
		try
		{
			process02(kenInfo, kenInfoOut, rect3dTmv);
		}
		finally
		{
			// 三角ポリゴン数の最大値
			polygonCountMax = 0;

			// TIN連結ファイルがカバーする区画範囲
			rect2dWhole = null;
		}
	}

	/**
	 ポリゴンのシェイプファイルを読み込んで、三角ポリゴンに置き換えてから処理を進める。
	 @param ixdeFenInfo 情報の保存先
	 @param kenInfoOut 累積してゆく管理情報
	 @param rect3dTmv coordinate base rectangle
	 */
	private void process02(CheckInfo ixdeFenInfo, CheckInfo kenInfoOut, Rect3d rect3dTmv)
	{
		// -------------------------------------------------------------
		// ※ポリゴンのシェイプファイルを読み込んで、Polyline3dのポリゴンに割り当てる。
		// -------------------------------------------------------------

		// ポリゴンのシェイプファイルを指定する。
		String fileName = tinSubtract3Dialog.getOpenShpPolygon();

		// The path comes straight from the dialog. A missing file ends the whole run with only a
		// warning, and no output folder is touched.
		File fileShp = new File(fileName);
		if(fileShp.exists() == false)
		{
			landReport.report(Reportable.WARNING, fileShp.getAbsolutePath() + " \u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");

			// エラー
			return;
		}

		// シェイプファイルを読み込んで、ポリゴンを取得する。
		SHPData shpDataPolygon = SHPReadUtil.readShapeFile(fileShp, landReport, null);

		// ポリゴンか？
		if(shpDataPolygon.isPolygon() == false)
		{
			landReport.report(Reportable.WARNING, fileShp.getAbsolutePath()
				+ " \u30dd\u30ea\u30b4\u30f3\u306e\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u3067\u306f\u304c\u3042\u308a\u307e\u305b\u3093");

			// エラー
			return;
		}

		// レコードを取得する。
		SHPRecord[] arraySHPRecord = shpDataPolygon.getRecordArrayAlive();
		// Reports how many live records were read. The polygons used below are built separately
		// from the same file by DifferentExtensions.createPolyline3d.
		landReport.report(Reportable.REPORT, " \u30ec\u30b3\u30fc\u30c9\u6570 = " + Fmt.insertComma(arraySHPRecord.length));

		// シェイプポリゴンを取得する。
		Polyline3d[] polyline3dCorrect = DifferentExtensions.createPolyline3d(fileShp, 0, ixdeFenInfo, landReport);
		// Without polygons there is nothing to test old triangles against, so the run ends here.
		if(polyline3dCorrect == null)
		{
			landReport.report(Reportable.WARNING, fileShp.getAbsolutePath() + " \u30dd\u30ea\u30b4\u30f3\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093");

			// エラー
			return;
		}

Chk.wrt("TINSubtract3Action::process02 polyline3dCorrect.length = " + polyline3dCorrect.length);

		// -------------------------------------------------------------
		// ポリゴンの面積が負の値なら、反転する。
		// -------------------------------------------------------------
		for(int ii = 0; ii < polyline3dCorrect.length; ii ++)
		{
			// The signed 2D area gives the winding. A negative value is reversed so that every
			// polygon ends up with positive area, which is the same orientation process21 gives
			// the old TIN outlines before Area2Util.getAdd combines the two sets.
			double area2D = polyline3dCorrect[ii].getArea2D();

Chk.wrt("TINSubtract3Action::process02 polyline3dCorrect area2D ii = " + ii + " area2D = " + area2D);

			if(area2D < 0.0)
			{
				polyline3dCorrect[ii].reverse();
			}
		}

		// -------------------------------------------------------------
		// ※ポリゴンを三角形で置き換える。
		// -------------------------------------------------------------
		// 配列リストの初期容量
		int size = 1000 * 1000;
		// The capacity of one million only reserves room. The raw list grows beyond it if the
		// triangulated polygons hold more triangles.
		ArrayList arrayList = new ArrayList(size);

		for(int ii = 0; ii < polyline3dCorrect.length; ii ++)
		{
			// Each polygon is triangulated from its own X, Y and Z arrays. The resulting triangles
			// are used only as an area test in process22, where a point counts as inside when it
			// falls in one of them.
			TriPoint[] triPointArray = TINUtil.createPolygonTIN(polyline3dCorrect[ii].size(), polyline3dCorrect[ii].getX(), polyline3dCorrect[ii].getY(), polyline3dCorrect[ii].getZ(), 3).getTriPointArray();
			for(int jj = 0; jj < triPointArray.length; jj ++)
			{
				arrayList.add(triPointArray[jj]);
			}
		}

		// 三角ポリゴンタイルを作る。
		TriPointTile triPointTileCorrect = TriPointTileUtil.createTriPointTile(TriPointUtil.systemArraycopy(arrayList));

		// -------------------------------------------------------------
		// TIN連結ファイルを処理する。
		// -------------------------------------------------------------
		process03(shpDataPolygon, polyline3dCorrect, triPointTileCorrect, ixdeFenInfo, kenInfoOut);
	}

	//================================================================================
	//  以下、旧TINと新TINを処理するプロセス
	//================================================================================

	/**
	 旧TINのクリップ、入替範囲の作成、新TINのクリップ、合併、DXF出力を順に行う。
	 @param shpDataPolygon シェイプファイルを読み込んだデータ
	 @param polyline3dCorrect オリジナルポリゴン
	 @param triPointTileCorrect オリジナルタイル
	 @param ixdeFenInfo 情報の保存先
	 @param kenInfoOut 累積してゆく管理情報
	 */
	private void process03
	(
		SHPData shpDataPolygon, Polyline3d[] polyline3dCorrect, TriPointTile triPointTileCorrect,
		CheckInfo ixdeFenInfo, CheckInfo kenInfoOut
	)
	{
		// -------------------------------------------------------------
		// 旧TINの連結ファイルを読み込んで、ポリゴンの外側の三角ポリゴンを保存し、
		// 内側の三角ポリゴンの輪郭線を作る。
		// -------------------------------------------------------------
		Polyline3d[] polyline3dExt = process20(triPointTileCorrect, ixdeFenInfo);
		// A null result means a missing folder, no readable old files, or no old triangle inside
		// the polygons. In all these cases nothing is replaced, and every later stage is skipped,
		// including the DXF output.
		if(polyline3dExt == null)
		{
			// false
			return;
		}

		// -------------------------------------------------------------
		// 旧TINの輪郭線とオリジナルポリゴンを足して、入替範囲を作る。
		// -------------------------------------------------------------
		Polyline3d[] polyline3dReplace = process30(polyline3dCorrect, polyline3dExt, ixdeFenInfo, kenInfoOut);
		// An empty range would leave nothing to clip the new TIN with. Outside-triangle files
		// already written by process21 stay in their folder.
		if((polyline3dReplace == null) || (polyline3dReplace.length == 0))
		{
			ErrorLog.println("TINSubtract3Action::process03 polyline3dReplace is null");

			// false
			return;
		}

		// -------------------------------------------------------------
		// 入替範囲で新TINをクリップして保存する。
		// -------------------------------------------------------------
		process40(polyline3dReplace, ixdeFenInfo, kenInfoOut);

		// -------------------------------------------------------------
		// 新旧の区画別のTIN連結ファイルを合併して保存する。
		// -------------------------------------------------------------
		process50(ixdeFenInfo);

		// -------------------------------------------------------------
		// オリジナルポリゴンと旧TINの輪郭線をDXFに保存する。
		// -------------------------------------------------------------
		process60(polyline3dCorrect, polyline3dExt);
	}

	/**
	 旧TIN連結ファイルを読み込んで、ポリゴンの外側の三角ポリゴンを別のTIN連結ファイルに保存し、
	 内側の三角ポリゴンの輪郭線を集める。
	 @param triPointTileCorrect オリジナルタイル
	 @param ixdeFenInfo 情報の保存先
	 @return 旧TINのポリゴン内側の三角ポリゴンの輪郭線、なければnull
	 */
	private Polyline3d[] process20(TriPointTile triPointTileCorrect, CheckInfo ixdeFenInfo)
	{
		// ----------------------------------------------------------
		// 旧TIN連結ファイルのフォルダを開く。
		// ----------------------------------------------------------
		String fileName = tinSubtract3Dialog.getOpenTinOld();
		// This is the folder of old TIN files. Each file in it is read here once, and process50
		// lists the same folder again to decide which sheets to merge.
		File file = new File(fileName);
		if(file.exists() == false)
		{
			landReport.report(Reportable.WARNING, "\u53c2\u7167\u3059\u308b\u65e7TIN\u306e\u30d5\u30a9\u30eb\u30c0\u300c" + file.getAbsolutePath()
				+ "\u300d\u304c\u3042\u308a\u307e\u305b\u3093");

			return(null);
		}

		// フォルダの下のTINをリストアップする。
		File[] arrayTinFile = TXTFileUtil.listupTxtFiles(file, landReport);
		// A null listing ends this stage without any outline, so process03 stops.
		if(arrayTinFile == null)
		{
			return(null);
		}

		// ----------------------------------------------------------
		// 出力ファイルの保存先を確認する。
		// ----------------------------------------------------------
		File fileSave;
		fileName = tinSubtract3Dialog.getSaveTinOld();
		fileSave = new File(fileName);
		// The folder for outside triangles must already exist; it is not created here. Checking it
		// before the loop avoids splitting any file when saving would fail.
		if(fileSave.exists() == false)
		{
			landReport.report(Reportable.WARNING, "TIN\u3092\u4fdd\u5b58\u3059\u308b\u30d5\u30a9\u30eb\u30c0\u300c" + fileSave.getAbsolutePath()
				+ "\u300d\u304c\u3042\u308a\u307e\u305b\u3093");

			return(null);
		}

		// This list collects outline polylines from every old file, in the order the files are
		// listed.
		ArrayList arrayList = new ArrayList(1000);

		// 旧TIN連結ファイルそれぞれから、ポリゴン内側の三角ポリゴンの輪郭線を抜き出して配列リストに入れる。
		for(int ii = 0; ii < arrayTinFile.length; ii ++)
		{
			// Files are handled one at a time. A file that fails to read is skipped, and the other
			// files still add their outlines and save their outside triangles.
			process21(arrayTinFile[ii], triPointTileCorrect, fileSave, arrayList, ixdeFenInfo);
		}

		// 輪郭線がない
		if(arrayList.isEmpty())
		{
			// No file had any triangle inside the polygons. Outside-triangle files written so far
			// remain in the save folder.
			return(null);
		}

		// 配列に入れる。
		Object[] arrayOfArrayList = arrayList.toArray();
		Polyline3d[] arrayPolyline3d = new Polyline3d[arrayOfArrayList.length];
		// The list holds only Polyline3d objects added by process21, so copying the Object array
		// into a Polyline3d array cannot fail on type.
		System.arraycopy(arrayOfArrayList, 0, arrayPolyline3d, 0, arrayOfArrayList.length);

		return(arrayPolyline3d);
	}

	/**
	 旧TIN連結ファイル１つから、ポリゴンの外側の三角ポリゴンを保存し、
	 内側の三角ポリゴンの輪郭線を作る。
	 @param fileTinOld 旧TIN連結ファイル
	 @param triPointTileCorrect オリジナルタイル
	 @param fileSave 外側の三角ポリゴンを保存するフォルダ
	 @param arrayList 輪郭線を集める配列リスト
	 @param ixdeFenInfo 情報の保存先
	 */
	private void process21
	(
		File fileTinOld, TriPointTile triPointTileCorrect, File fileSave,
		ArrayList arrayList, CheckInfo ixdeFenInfo
	)
	{
		// ----------------------------------------------------------
		// 旧TIN連結ファイルを開く。
		// ----------------------------------------------------------
		TriPointTile triPointTileOld = TINTxtReader.createTriPointTile(fileTinOld, landReport);
		// An unreadable old file adds nothing to polygonCountMax or rect2dWhole, and no outside
		// file is written for it.
		if(triPointTileOld == null)
		{
			return;
		}

		// 三角形TIN
		TriPoint[] triPointArrayTIN = triPointTileOld.getTriPointArray();

		// polygonCountMax ends up as the largest triangle count of any single old file, not the
		// total. For example, files with 800 and 1,200 triangles leave 1,200. process41 passes
		// this value to each TriPointClipLoop.
		if(triPointArrayTIN.length > polygonCountMax)
		{
			polygonCountMax = triPointArrayTIN.length;
		}

		// TIN連結ファイルがカバーする区画範囲を広げる。
		if(rect2dWhole == null)
		{
			rect2dWhole = new Rect2d();
		}
		// rect2dWhole grows to cover the triangles of every old file read so far. After process20
		// it spans all old files together, and process41 passes it to each clip loop.
		rect2dWhole.expand(triPointArrayTIN);

		// ポリゴンの外側の三角ポリゴンの配列リストを作る。
		ArrayList arrayListTriPointOut = new ArrayList(triPointArrayTIN.length);

		// ポリゴンの内側の三角ポリゴンの配列リストを作る。
		ArrayList arrayListTriPointIn = new ArrayList(triPointArrayTIN.length);

		// ----------------------------------------------------------
		// 処理中を表示するメータを初期化する。
		// ----------------------------------------------------------
		measureString0 = "TIN(.txt)\u306e\u30c8\u30ea\u30e0 " + fileTinOld.getName() + " \u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u6570=" + triPointArrayTIN.length;
		// The progress meter shows the file name and triangle count. Its total is the number of
		// triangles in this file.
		measureCountAll = triPointArrayTIN.length;

		// 三角ポリゴンをポリゴンの外側と内側に振り分ける。
		for(int ii = 0; ii < triPointArrayTIN.length; ii ++)
		{
			// The current count is set before each triangle is classified, so the meter runs from
			// 0 to length - 1.
			measureCountCurrent = ii;

			// 三角ポリゴンがポリゴンの外側か内側か判定して、配列リストに入れる。
			if(process22(triPointArrayTIN[ii], triPointTileCorrect))
			{
				// Triangles whose center falls inside the polygons are not saved. They are only
				// used to build the outline that widens the replacement range.
				arrayListTriPointIn.add(triPointArrayTIN[ii]);
			}
			else
			{
				// Outside triangles keep their original coordinates and are written out unchanged
				// below.
				arrayListTriPointOut.add(triPointArrayTIN[ii]);
			}
		}

		// 範囲外
		landReport.report(Reportable.REPORT, fileTinOld.getName() + " \u7bc4\u56f2\u5916 = " + arrayListTriPointOut.size());

		// 範囲内
		landReport.report(Reportable.REPORT, fileTinOld.getName() + " \u7bc4\u56f2\u5185 = " + arrayListTriPointIn.size());

		// ----------------------------------------------------------
		// ポリゴンの外側の三角ポリゴンの配列を保存する。
		// ----------------------------------------------------------
		if(arrayListTriPointOut.isEmpty() == false)
		{
			Object[] arrayOfArrayList = arrayListTriPointOut.toArray();
			TriPoint[] triPointArrayTinOld = new TriPoint[arrayOfArrayList.length];
			// The copy turns the raw list into the TriPoint array that the writer expects.
			System.arraycopy(arrayOfArrayList, 0, triPointArrayTinOld, 0, arrayOfArrayList.length);

			// 外側の三角ポリゴンの配列を保存する。
			File outFile = new File(fileSave, fileTinOld.getName());
			// The remaining triangles are written under the old file's own name into the save
			// folder, which process51 later reads. A file whose triangles all fall inside is not
			// written, and process51 then merges only the new triangles into that sheet.
			if(TINTxtWriter.saveFiie(triPointArrayTinOld, outFile, landReport))
			{
				// The save report gives the number of old triangles kept in this file.
				landReport.reportSave(outFile, " \u65e7TIN\u306e\u6b8b\u3063\u305f\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u6570=" + triPointArrayTinOld.length);
			}
		}

		// ----------------------------------------------------------
		// ポリゴンの内側の三角ポリゴンの配列から輪郭線を作る。
		// ----------------------------------------------------------
		if(arrayListTriPointIn.isEmpty() == false)
		{
			Object[] arrayOfArrayList = arrayListTriPointIn.toArray();
			TriPoint[] triPointArrayTinIn = new TriPoint[arrayOfArrayList.length];
			System.arraycopy(arrayOfArrayList, 0, triPointArrayTinIn, 0, arrayOfArrayList.length);

			// 輪郭線を作る。
			TriPointTile tileTinIn = TriPointTileUtil.createTriPointTile(triPointArrayTinIn);
			// The inside triangles are gathered into a tile of their own so that their boundary
			// can be traced. createOutline can return several polylines, and all of them are added
			// to the shared list.
			Polyline3d[] polyline3dArray = tileTinIn.createOutline();

			// 面積が負の値なら、反転する。
			for(int ii = 0; ii < polyline3dArray.length; ii ++)
			{
				if(polyline3dArray[ii].getArea2D() < 0.0)
				{
					// Outlines get positive area here, just like the shapefile polygons in
					// process02. This gives both inputs of Area2Util.getAdd the same orientation.
					polyline3dArray[ii].reverse();
				}

				// 全体の配列リストに追加する。
				arrayList.add(polyline3dArray[ii]);
			}

			// consecutiveConfirm restarts at zero for each old file, so the info entries are
			// numbered from 1 within each file. process30 keeps counting from wherever the last
			// file stopped.
			consecutiveConfirm = 0;
			for(int ii = 0; ii < polyline3dArray.length; ii ++)
			{
				Polyline3d polyline3d = (Polyline3d)polyline3dArray[ii].clone();
				Point3d point3d = polyline3d.getFirstPoint();
				double area = polyline3d.getArea2D();

				consecutiveConfirm ++;

				// Each outline is recorded with its first point as the marker. The label picks one
				// of two fixed words from the sign of the clone's area.
				ixdeFenInfo.addInfo(consecutiveConfirm
					, fileTinOld.getName() + " \u65e7TIN\u306e\u6b8b\u3063\u305f\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u306e\u7bc4\u56f2 " + (area > 0.0 ? "内周" : "外周")
					, polyline3d, point3d, polyline3d);
			}
		}
	}

	/**
	 三角形の中心がポリゴンの内側か判定する。
	 @param triPoint 判定する三角ポリゴン
	 @param triPointTileCorrect オリジナルタイル
	 @return 内側ならtrue
	 */
	private boolean process22(TriPoint triPoint, TriPointTile triPointTileCorrect)
	{
		// 三角ポリゴンの代表点
		Point3d point3d = new Point3d();

		// 三角形の中心の位置で判定する。
		triPoint.getCenter(point3d);

		// 中心の位置が内側にあるなら、true
		if(triPointTileCorrect.isInTriangle(point3d.x, point3d.y))
		{
			// Only the center point is tested, so a triangle that crosses the polygon edge goes
			// wholly to one side. A triangle whose center lies just outside stays in the old TIN
			// even if most of its area overlaps the polygon. That is why the replacement range is
			// widened by the inside outlines rather than taken from the shapefile alone.
			return(true);
		}

		return(false);
	}

	/**
	 旧TINの輪郭線とオリジナルポリゴンを足して入替範囲を作り、高さ値を設定する。
	 @param shapeOutlines オリジナル輪郭線
	 @param oldOutlines 旧TINから作った輪郭線
	 @param ixdeFenInfo 情報の保存先
	 @param kenInfoOut 累積してゆく管理情報
	 @return 入替範囲のポリゴン
	 */
	private Polyline3d[] process30
	(
		Polyline3d[] shapeOutlines, Polyline3d[] oldOutlines,
		CheckInfo ixdeFenInfo, CheckInfo kenInfoOut
	)
	{
		// 旧TINの輪郭線とオリジナル輪郭線を足す。
		Polyline3d[] polyline3dArrayPlus = Area2Util.getAdd(oldOutlines, shapeOutlines);

		// 高さ値の初期値を設定する。
		for(int ii = 0; ii < polyline3dArrayPlus.length; ii ++)
		{
			// -999.0 marks a vertex that has no height yet. processRecombination0 skips any
			// outline segment with an end at or below -999.0, so a vertex that gets no height from
			// either source never becomes a network edge.
			polyline3dArrayPlus[ii].setZ(-999.0);
		}

		// ----------------------------------------------------------
		// 新TINのフォルダを確認する。
		// ----------------------------------------------------------
		String fileName = tinSubtract3Dialog.getOpenTinNew();
		// This is the same new TIN folder that process40 reads later. Here it is used only to
		// sample heights for the range vertices.
		File fileNewDir = new File(fileName);
		if(fileNewDir.exists() == false)
		{
			landReport.report(Reportable.WARNING, "\u53c2\u7167\u3059\u308b\u65b0TIN\u306e\u30d5\u30a9\u30eb\u30c0\u300c" + fileNewDir.getAbsolutePath()
				+ "\u300d\u304c\u3042\u308a\u307e\u305b\u3093");

			return(null);
		}

		// フォルダの下のTINをリストアップする。
		File[] arrayTinFile = TXTFileUtil.listupTxtFiles(fileNewDir, landReport);
		if(arrayTinFile == null)
		{
			return(null);
		}

		// ----------------------------------------------------------
		// 新TINから入替範囲の高さ値を求める。
		// ----------------------------------------------------------
		for(int ii = 0; ii < arrayTinFile.length; ii ++)
		{
			// TIN連結ファイルを読み込む。
			TriPointTile triPointTile = TINTxtReader.createTriPointTile(arrayTinFile[ii], landReport);
			// An unreadable new file gives no heights. The vertices keep whatever value earlier
			// files or the -999.0 start gave them.
			if(triPointTile == null)
			{
				continue;
			}

			// 高さ値を獲得する。
			for(int jj = 0; jj < polyline3dArrayPlus.length; jj ++)
			{
				// processTo3DSingle returns a polyline that replaces the array entry, and the next
				// file works on that result. Heights from earlier files therefore carry into later
				// calls, and how a vertex outside this file's triangles is treated is left to
				// processTo3DSingle.
				polyline3dArrayPlus[jj] = triPointTile.processTo3DSingle(polyline3dArrayPlus[jj].size(), polyline3dArrayPlus[jj].getX(), polyline3dArrayPlus[jj].getY(), polyline3dArrayPlus[jj].getZ());
			}
		}

		// ----------------------------------------------------------
		// 旧TINの輪郭線上にある点の高さ値を旧TINの輪郭線から獲得する。
		// ----------------------------------------------------------
		CheckSegmentTile checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(oldOutlines);

		// 高さ値を探索する点
		Point3d point3dTmv = new Point3d();

		// 高さ値を獲得できた点の数
		int countOn = 0;

		// 高さ値を獲得できなかった点の数
		int countOff = 0;

		// Every vertex of every range polyline is tested, including a repeated closing vertex.
		for(int ii = 0; ii < polyline3dArrayPlus.length; ii ++)
		{
			int size = polyline3dArrayPlus[ii].size();
			double[] xx = polyline3dArrayPlus[ii].getX();
			double[] yy = polyline3dArrayPlus[ii].getY();

			for(int jj = 0; jj < size; jj ++)
			{
				point3dTmv.x = xx[jj];
				point3dTmv.y = yy[jj];

				// On true, point3dTmv.z holds the height found on an old outline and is written
				// into vertex jj. On false, the vertex keeps its value from the new TIN pass,
				// which may still be -999.0.
				if(checkSegmentTile.getElevation(point3dTmv))
				{
					// 第jj高さ値をセットする。
					polyline3dArrayPlus[ii].setZ(jj, point3dTmv.z);

					countOn ++;
				}
				else
				{
					countOff ++;
				}
			}
		}

// The counts cover all vertices. For example, 40 vertices with 12 found on old outlines give
// countOn=12 and countOff=28.
Chk.wrt("TINSubtract3Action::process30 countOn=" + countOn + " countOff=" + countOff);

		for(int ii = 0; ii < polyline3dArrayPlus.length; ii ++)
		{
			Polyline3d polyline3d = (Polyline3d)polyline3dArrayPlus[ii].clone();
			Point3d point3d = polyline3d.getFirstPoint();
			double area = polyline3d.getArea2D();

			consecutiveConfirm ++;

			// Each range polyline goes to kenInfoOut with its area rounded to whole units.
			// Numbering continues from process21's last consecutiveConfirm.
			kenInfoOut.addInfo(consecutiveConfirm
				, "\u5165\u66ff\u7bc4\u56f2\u3000\u9762\u7a4d=" + Fmt.fmt(area, 0) + "\u5e73\u65b9\u30e1\u30fc\u30c8\u30eb", polyline3d, point3d
				, polyline3d);
		}

		// The returned array holds the height-filled polylines that process40 clips with and that
		// processRecombination0 later uses as network edges.
		return(polyline3dArrayPlus);
	}

	//================================================================================
	//  以下、入替範囲で新TINをクリップするプロセス
	//================================================================================

	/**
	 新TIN連結ファイルを入替範囲でクリップして保存する。
	 @param polyline3dReplace 入替範囲のポリゴン
	 @param ixdeFenInfo 情報の保存先
	 @param kenInfoOut 累積してゆく管理情報
	 */
	private void process40(Polyline3d[] polyline3dReplace, CheckInfo ixdeFenInfo, CheckInfo kenInfoOut)
	{
		if((polyline3dReplace == null) || (polyline3dReplace.length == 0))
		{
			ErrorLog.println("TINSubtract3Action::process40 polyline3dReplace is null");

			// エラー
			return;
		}

		// ----------------------------------------------------------
		// 新TIN連結ファイルのフォルダを開く。
		// ----------------------------------------------------------
		String fileName = tinSubtract3Dialog.getOpenTinNew();
		// The new folder is listed again here, independently of process30, so a file added between
		// the two stages would be clipped without having given heights.
		File fileNew = new File(fileName);
		if(fileNew.exists() == false)
		{
			landReport.report(Reportable.WARNING, fileNew.getAbsolutePath()
				+ " \u53c2\u7167\u3059\u308b\u65b0TIN\u306e\u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");

			return;
		}

		// フォルダの下のTINをリストアップする。
		File[] arrayTinFile = TXTFileUtil.listupTxtFiles(fileNew, landReport);
		if(arrayTinFile == null)
		{
			return;
		}

		// ----------------------------------------------------------
		// 保存先を確認する。
		// ----------------------------------------------------------
		// ＤＸＦ出力フォルダ
		File fileDxfOutput = null;
		fileName = tinSubtract3Dialog.getSaveDxfNewLine();
		// A null or empty DXF folder name just turns off the network DXF for each file. A name
		// that points to a missing folder also turns it off, with a warning, and clipping still
		// goes ahead.
		if(fileName != null)
		{
			if(fileName.length() > 0)
			{
				fileDxfOutput = new File(fileName);
				if(fileDxfOutput.exists() == false)
				{
					landReport.report(Reportable.WARNING, fileDxfOutput.getAbsolutePath()
						+ " \u5165\u66ff\u7bc4\u56f2\u5185\u306e\u65b0TIN\u3092\u4f5c\u308b\u305f\u3081\u306e\u30dd\u30ea\u30b4\u30f3\u306e\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u3092\u4fdd\u5b58\u3059\u308b\u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");

					// 非保存
					fileDxfOutput = null;
				}
			}
		}

		// ＳＨＰ出力フォルダ
		File fileShap = null;
		// The shapefile output follows the same rule as the DXF folder. A blank name or a missing
		// folder turns it off without stopping the clip.
		fileName = tinSubtract3Dialog.getSaveShpPolygon();
		if(fileName != null)
		{
			if(fileName.length() > 0)
			{
				fileShap = new File(fileName);
				if(fileShap.exists() == false)
				{
					landReport.report(Reportable.WARNING, fileShap.getAbsolutePath()
						+ " \u5165\u66ff\u7bc4\u56f2\u5185\u306e\u65b0TIN\u3092\u4f5c\u308b\u305f\u3081\u306e\u30dd\u30ea\u30b4\u30f3\u306e\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u3092\u4fdd\u5b58\u3059\u308b\u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");

					// 非保存
					fileShap = null;
				}
			}
		}

		// クリップした新TINの保存フォルダを確認する。
		File fileSave;
		fileName = tinSubtract3Dialog.getSaveTinNew();
		fileSave = new File(fileName);
		// Unlike the two optional outputs, the clipped TIN folder is required. Without it no new
		// file is clipped, and process50 then stops at its own check of this folder.
		if(fileSave.exists() == false)
		{
			landReport.report(Reportable.WARNING, fileSave.getAbsolutePath()
				+ " \u65b0TIN\u3092\u4fdd\u5b58\u3059\u308b\u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");

			return;
		}

		// 新TIN連結ファイルを入替範囲でクリップして抜き出す。
		for(int ii = 0; ii < arrayTinFile.length; ii ++)
		{
			// Every new file is clipped against the whole range, and each result is saved under
			// the file's own name.
			process41(arrayTinFile[ii], polyline3dReplace, fileDxfOutput, fileShap, fileSave, ixdeFenInfo, kenInfoOut);
		}
	}

	/**
	 新TINを入替範囲でクリップして、TIN連結ファイルを作る。
	 @param arrayTinFile 読み込むTIN連結ファイル
	 @param polyline3dReplace 新TINをクリップする入替範囲のポリゴン
	 @param fileDxfOutput ネットワークのDXFを保存するフォルダ、null なら保存しない
	 @param fileShap ポリゴンのシェイプファイルを保存するフォルダ、null なら保存しない
	 @param fileSave 新TIN連結ファイルを同じ名前で保存するフォルダ
	 @param ixdeFenInfo 情報の保存先
	 @param kenInfoOut 累積してゆく管理情報
	 */
	private void process41
	(
		File arrayTinFile, Polyline3d[] polyline3dReplace, File fileDxfOutput,
		File fileShap, File fileSave, CheckInfo ixdeFenInfo, CheckInfo kenInfoOut
	)
	{
		if((polyline3dReplace == null) || (polyline3dReplace.length == 0))
		{
			ErrorLog.println("TINSubtract3Action::process41 polyline3dReplace is null");

			// エラー
			return;
		}

		// ----------------------------------------------------------
		// 新TIN連結ファイルを読み込む。
		// ----------------------------------------------------------
		TriPointTile triPointTileTargetTin = TINTxtReader.createTriPointTile(arrayTinFile, landReport);
		// An unreadable new file produces no clipped file, so its triangles are left out of the
		// merge.
		if(triPointTileTargetTin == null)
		{
			return;
		}

		// ----------------------------------------------------------
		// 新TIN連結ファイルを入替範囲でクリップして抜き出す。
		// ----------------------------------------------------------
		TriPointClipLoop[] arrayClipLoop = new TriPointClipLoop[polyline3dReplace.length];

		for(int ii = 0; ii < polyline3dReplace.length; ii ++)
		{
			// Closing is done on a clone: the last vertex is overwritten with the first so that
			// the ring given to the clip loop ends where it starts. For example, A,B,C,A' with A'
			// slightly off A becomes A,B,C,A.
			Polyline3d polyline3d = (Polyline3d)polyline3dReplace[ii].clone();

			// 終点を始点に合わせて閉じる。
			polyline3d.setXYZ(polyline3d.size() - 1, polyline3d.getFirstPoint());

			// 三角ポリゴンのクリップを初期化する。
			arrayClipLoop[ii] = new TriPointClipLoop(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(),
					true, false, DECIMAL_PLACE_MILLI_METER, polygonCountMax, rect2dWhole);
		}

		TriPoint[] triPointArrayAll = triPointTileTargetTin.getTriPointArray();

		// The capacity is the file's triangle count; it grows when several range polygons each
		// return clipped pieces.
		ArrayList arrayListAll = new ArrayList(triPointArrayAll.length);

		// 入替範囲のポリゴンすべてで抜き出す。
		for(int ii = 0; ii < arrayClipLoop.length; ii ++)
		{
			// すべての三角ポリゴンをクリップする。
			for(int jj = 0; jj < triPointArrayAll.length; jj ++)
			{
				// Every triangle of the file goes through every range polygon's loop. A file that
				// overlaps two range polygons therefore gets clipped pieces from both, appended
				// one after the other.
				arrayClipLoop[ii].addTriPoint(triPointArrayAll[jj]);
			}

			// クリップした三角ポリゴンのリストを取得する。
			ArrayList arrayListClip = arrayClipLoop[ii].getTriPointList();
			// A null list means this range polygon produced nothing from the file; the other
			// polygons are still gathered.
			if(arrayListClip != null)
			{
				Object[] arrayOfArrayListClip = arrayListClip.toArray();

				// すべての三角ポリゴンを追加する。
				for(int jj = 0; jj < arrayOfArrayListClip.length; jj ++)
				{
					arrayListAll.add(arrayOfArrayListClip[jj]);
				}
			}
		}

		// 非保存
		if(arrayListAll.isEmpty())
		{
			// A new file that lies wholly outside the range writes no clipped file, so process50
			// never sees it.
			return;
		}

		// ----------------------------------------------------------
		// 座標をミリメートル単位に丸めて、面積のない三角ポリゴンを除く。
		// ----------------------------------------------------------
		ArrayList arrayListTriPoint = process42(arrayListAll);

		// 非保存
		if((arrayListTriPoint == null) || arrayListTriPoint.isEmpty())
		{
			// Rounding can collapse every piece to zero area, in which case the file is not
			// written either.
			return;
		}

		// 三角ポリゴンの配列に戻す。
		TriPoint[] triPointArrayTriPointFinal = TriPointUtil.systemArraycopy(arrayListTriPoint);

		// 保存ファイル名の基幹文字
		String bodyName = StringUtil.getBodyName(arrayTinFile.getName());

		// 再結合をする。
		TriPoint[] triPointArrayClipAndReUnion = processRecombination0(triPointArrayTriPointFinal, polyline3dReplace
			, (fileDxfOutput != null) ? new File(fileDxfOutput, bodyName + ".dxf") : null
			, (fileShap != null) ? new File(fileShap, bodyName + ".shp") : null, ixdeFenInfo, kenInfoOut);

		// ----------------------------------------------------------
		// 新TIN連結ファイルを同じ名前で保存する。
		// ----------------------------------------------------------
		File file = new File(fileSave, arrayTinFile.getName());

		// ファイルに出力する。
		if(TINTxtWriter.saveFiie(triPointArrayClipAndReUnion, file, landReport))
		{
			landReport.reportSave(file, "\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u6570=" + triPointArrayTriPointFinal.length);
		}
	}

	/**
	 三角ポリゴンの頂点をミリメートル単位に丸めて、面積が正のものだけを残す。
	 @param arrayListTriPoint 三角ポリゴンのリスト
	 @return 丸めた三角ポリゴンのリスト、空なら null
	 */
	private ArrayList process42(ArrayList arrayListTriPoint)
	{
		// An empty input returns null, which process41 treats the same as an empty result.
		if(arrayListTriPoint.isEmpty())
		{
			return(null);
		}

		Object[] arrayOfArrayList = arrayListTriPoint.toArray();

		ArrayList arrayListAfter = new ArrayList(arrayOfArrayList.length);

		// Each triangle is rebuilt from vertices rounded to 0.001, and only those whose rounded 2D
		// area is greater than zero are kept. Two clipped vertices 0.0004 apart can then land on
		// the same value, so shared edges match exactly in the network. For example,
		// (0,0),(1,0),(2,0.0001) rounds to a straight line with area 0 and is dropped.
		for(int ii = 0; ii < arrayOfArrayList.length; ii ++)
		{
			TriPoint triPoint = (TriPoint)arrayOfArrayList[ii];

			double x0 = Geom1d.roundDecimal(triPoint.apex0.x, DECIMAL_PLACE_MILLI_METER);
			double y0 = Geom1d.roundDecimal(triPoint.apex0.y, DECIMAL_PLACE_MILLI_METER);
			double z0 = Geom1d.roundDecimal(triPoint.apex0.z, DECIMAL_PLACE_MILLI_METER);

			double x1 = Geom1d.roundDecimal(triPoint.apex1.x, DECIMAL_PLACE_MILLI_METER);
			double y1 = Geom1d.roundDecimal(triPoint.apex1.y, DECIMAL_PLACE_MILLI_METER);
			double z1 = Geom1d.roundDecimal(triPoint.apex1.z, DECIMAL_PLACE_MILLI_METER);

			double x2 = Geom1d.roundDecimal(triPoint.apex2.x, DECIMAL_PLACE_MILLI_METER);
			double y2 = Geom1d.roundDecimal(triPoint.apex2.y, DECIMAL_PLACE_MILLI_METER);
			double z2 = Geom1d.roundDecimal(triPoint.apex2.z, DECIMAL_PLACE_MILLI_METER);

			// 面積が正の三角形だけ
			if(Geom2d.getArea(x0, y0, x1, y1, x2, y2) > 0.0)
			{
				// 保存する。
				arrayListAfter.add(new TriPoint(new Point3d(x0, y0, z0), new Point3d(x1, y1, z1), new Point3d(x2, y2, z2)));
			}
		}

		// A result with no triangles returns null rather than an empty list, so process41 skips
		// saving.
		if(arrayListAfter.isEmpty())
		{
			return(null);
		}

		return(arrayListAfter);
	}

	/**
	 旧TINの一部と新TINの一部を図郭ごとに合併して保存する。
	 @param ixdeFenInfo 情報の保存先
	 */
	private void process50(CheckInfo ixdeFenInfo)
	{
		// ----------------------------------------------------------
		// 旧TINの一部を保存したフォルダを確認する。
		// ----------------------------------------------------------
		String fileName = tinSubtract3Dialog.getSaveTinOld();
		// This is the folder of outside triangles written by process21, which process51 reads
		// first for each sheet.
		File fileTinOld = new File(fileName);
		if(fileTinOld.exists() == false)
		{
			landReport.report(Reportable.WARNING, "\u65e7TIN\u306e\u4e00\u90e8\u3092\u4fdd\u5b58\u3057\u305f\u30d5\u30a9\u30eb\u30c0\u300c"
				+ fileTinOld.getAbsolutePath() + "\u300d\u304c\u3042\u308a\u307e\u305b\u3093");

			// false
			return;
		}

		// 旧TINのフォルダの下のTINをリストアップする。外側の三角ポリゴンがなく保存しなかった旧TINも合併する。
		File[] arrayTinOldFile = TXTFileUtil.listupTxtFiles(new File(tinSubtract3Dialog.getOpenTinOld()), landReport);
		// As a result, the merge is driven by the original old files. New triangles are only
		// merged into the sheets of those files, and a new triangle outside all of those sheets is
		// not written to any merged file.
		if(arrayTinOldFile == null)
		{
			// エラー
			return;
		}

		// ----------------------------------------------------------
		// 新TINの一部を保存したフォルダを確認する。
		// ----------------------------------------------------------
		fileName = tinSubtract3Dialog.getSaveTinNew();
		// This is the clipped new TIN folder written by process41, not the original new folder.
		File fileNewTin = new File(fileName);
		if(fileNewTin.exists() == false)
		{
			landReport.report(Reportable.WARNING, "\u65b0TIN\u306e\u4e00\u90e8\u3092\u4fdd\u5b58\u3057\u305f\u30d5\u30a9\u30eb\u30c0\u300c"
				+ fileNewTin.getAbsolutePath() + "\u300d\u304c\u3042\u308a\u307e\u305b\u3093");

			// false
			return;
		}

		// フォルダの下のTINをリストアップする。
		File[] arrayTinNewFile = TXTFileUtil.listupTxtFiles(fileNewTin, landReport);
		// A null listing ends the merge; the clipped outputs from process41 remain.
		if(arrayTinNewFile == null)
		{
			// エラー
			return;
		}

		// ----------------------------------------------------------
		// 合併TIN連結ファイルのフォルダを確認する。
		// ----------------------------------------------------------
		fileName = tinSubtract3Dialog.getSaveTinMerge();

		// フォルダ名を指定しないなら、ここで終わる。
		if((fileName == null) || (fileName.length() == 0))
		{
			// A blank merge folder quietly ends the run here, after the outside old triangles and
			// the clipped new triangles have already been saved.
			return;
		}

		// フォルダを確認する。
		File fileTinUnion = new File(fileName);
		// A merge folder that does not exist is reported, and no merged file is written.
		if(fileTinUnion.exists() == false)
		{
			landReport.report(Reportable.WARNING, "\u5408\u4f75\u3057\u305fTIN\u3092\u4fdd\u5b58\u3059\u308b\u30d5\u30a9\u30eb\u30c0\u300c"
				+ fileTinUnion.getAbsolutePath() + "\u300d\u304c\u3042\u308a\u307e\u305b\u3093");

			// false
			return;
		}

		// ----------------------------------------------------------
		// 進行状況を表示する。
		// ----------------------------------------------------------
		consecutiveConfirm = 0;

		measureString0 = "\u5408\u4f75TIN(.txt)\u30d5\u30a1\u30a4\u30eb\u51fa\u529b";
		// Progress here counts old files, not triangles, because each old file yields one merged
		// file.
		measureCountAll = arrayTinOldFile.length;

		// ----------------------------------------------------------
		// 旧TIN連結ファイルを順番に読み込みながら、新TIN連結ファイルを合併する。
		// ----------------------------------------------------------
		for(int ii = 0; ii < arrayTinOldFile.length; ii ++)
		{
			// The meter shows a position such as "3 / 10" followed by the old file name.
			measureCountCurrent = ii;

			// 表示する。
			measureString1 = (ii + 1) + " / " + arrayTinOldFile.length + " " + arrayTinOldFile[ii].getName();

			// Every old file is merged with the full list of clipped new files. The new files are
			// filtered by sheet inside process52.
			process51(arrayTinOldFile[ii], fileTinOld, arrayTinNewFile, fileTinUnion, ixdeFenInfo);
		}
	}

	/**
	 旧TIN連結ファイルを読み込んで、その図郭内の新TINの三角ポリゴンを合併する。
	 @param fileTinOld 合併する旧TIN連結ファイル
	 @param fileSaveOld 外側の三角ポリゴンを保存したフォルダ
	 @param arrayTinNewFile 新TIN連結ファイルの配列
	 @param fileTinUnion 合併したTIN連結ファイルのフォルダ
	 @param ixdeFenInfo 情報の保存先
	 */
	private void process51(File fileTinOld, File fileSaveOld, File[] arrayTinNewFile, File fileTinUnion, CheckInfo ixdeFenInfo)
	{
		StringUtil.getBodyName(fileTinOld.getName());

		// ----------------------------------------------------------
		// 外側の三角ポリゴンを保存した旧TIN連結ファイルを読み込む。保存していなければ、旧TIN連結ファイルを範囲だけに使う。
		// ----------------------------------------------------------
		File fileTinOutside = new File(fileSaveOld, fileTinOld.getName());
		// Whether process21 saved outside triangles for this file decides both which file is read
		// and whether its triangles are merged.
		boolean hasOutside = fileTinOutside.exists();
		// When no outside file exists, the original old file is read only so that its bounds can
		// locate the sheet. Its triangles are not merged, because all of them fell inside the
		// polygons.
		TriPointTile triPointTileOld = TINTxtReader.createTriPointTile(hasOutside ? fileTinOutside : fileTinOld, landReport);
		// A read failure skips this sheet, and no merged file is written for it.
		if(triPointTileOld == null)
		{
			// エラー
			return;
		}

		// ----------------------------------------------------------
		// 旧TIN連結ファイルを含む図郭を求める。
		// ----------------------------------------------------------
		// TIN連結ファイルのカバーする範囲
		Rect3d rect3dTriPointTinTileOld = triPointTileOld.getRect3d();

		// 範囲の中心の座標
		double base_x_tmv = (rect3dTriPointTinTileOld.minX + rect3dTriPointTinTileOld.maxX) / 2.0;
		// The sheet is chosen from the center of the triangles' bounds. For example, x from 100 to
		// 300 gives a center x of 200.
		double base_y_tmv = (rect3dTriPointTinTileOld.minY + rect3dTriPointTinTileOld.maxY) / 2.0;

		// 地図情報レベル2500の図郭を4分割するか
		boolean isLevel24 = tinSubtract3Dialog.isMapLevel2500Four();

		// 中心の座標から図郭の範囲を求める。
		Rect2d rect2dKamishinaGaitoaiiku = new Rect2d();
		// The map level of 2500, together with the four-way split flag from the dialog, sets the
		// sheet size. The sheet that contains the center becomes the clip rectangle for every new
		// file.
		if(SheetUtil.calcSheetRectFromPoint(0, MAP_LEVEL_2500, isLevel24, false, base_x_tmv, base_y_tmv,
				rect2dKamishinaGaitoaiiku, landReport) == null)
		{
			landReport.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb\u540d\u300c" + fileTinOld
				+ "\u300d\u304b\u3089\u56f3\u90ed\u306e\u7bc4\u56f2\u304c\u7279\u5b9a\u3067\u304d\u307e\u305b\u3093");

			// No sheet could be found for this center, so nothing is written for this file.
			ErrorLog.println("TINSubtract3Action::process51 null stirng");

			// エラー
			return;
		}

		// ----------------------------------------------------------
		// 旧TIN連結ファイルの三角ポリゴンを配列リストに入れる。
		// ----------------------------------------------------------
		TriPoint[] triPointArrayOld = hasOutside ? triPointTileOld.getTriPointArray() : new TriPoint[0];
		// The capacity of twice the old count is only a starting size; the list grows as new
		// triangles are added.
		ArrayList arrayList = new ArrayList(triPointArrayOld.length * 2);
		// The outside old triangles come first in the merged list, and the new triangles follow
		// them.
		for(int ii = 0; ii < triPointArrayOld.length; ii ++)
		{
			// 旧TINの三角ポリゴン
			arrayList.add(triPointArrayOld[ii]);
		}

		// ----------------------------------------------------------
		// 新TIN連結ファイルを図郭でクリップして追加する。
		// ----------------------------------------------------------
		for(int ii = 0; ii < arrayTinNewFile.length; ii ++)
		{
			// Each clipped new file is read again for every old file. The work therefore grows
			// with the number of old files times the number of new files.
			process52(arrayTinNewFile[ii], rect2dKamishinaGaitoaiiku, arrayList);
		}

		// ----------------------------------------------------------
		// 合併したTIN連結ファイルを保存する。
		// ----------------------------------------------------------
		Object[] arrayOfArrayList = arrayList.toArray();
		TriPoint[] arrayTriPoint = new TriPoint[arrayOfArrayList.length];
		// The copy gives the TriPoint array expected by the writer, old triangles first.
		System.arraycopy(arrayOfArrayList, 0, arrayTriPoint, 0, arrayOfArrayList.length);

		// 旧ポリゴン数と新ポリゴン数
		String messageNote = " \uff08\u65e7\u30dd\u30ea\u30b4\u30f3\u6570=" + triPointArrayOld.length + " \u65b0\u30dd\u30ea\u30b4\u30f3\u6570="
			+ (arrayTriPoint.length - triPointArrayOld.length) + "\uff09";
		// The merged file takes the old file's name, so each sheet keeps the name it had in the
		// old TIN.
		File fileTriPointTin = new File(fileTinUnion, fileTinOld.getName());
		if(TINTxtWriter.saveFiie(arrayTriPoint, fileTriPointTin, landReport))
		{
			// The new count is found by subtraction. For example, 500 merged triangles with 320
			// old ones are reported as 180 new.
			landReport.reportSave(fileTriPointTin, "\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u6570=" + arrayTriPoint.length + messageNote);
		}

		// ----------------------------------------------------------
		// 図郭の範囲を情報に追加する。
		// ----------------------------------------------------------
		// 図郭の範囲に旧TINの高さの範囲を合わせる。
		Rect3d rect3dModify = new Rect3d(rect2dKamishinaGaitoaiiku.minX, rect2dKamishinaGaitoaiiku.minY, rect3dTriPointTinTileOld.minZ, rect2dKamishinaGaitoaiiku.maxX, rect2dKamishinaGaitoaiiku.maxY, rect3dTriPointTinTileOld.maxZ);

		// 代表点
		Point3d point3d = rect3dModify.createPoint3d();

		// 範囲の枠線
		Polyline3d polyline3d = rect3dModify.createPolyline3dBox1();

		// The sheet frame is recorded with the old TIN's minimum and maximum height, so the box
		// has the sheet's plan extent and the old data's vertical range.
		consecutiveConfirm ++;

		ixdeFenInfo.addInfo(consecutiveConfirm, fileTinOld.getName() + "\u3000\u5408\u4f75 \u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u6570=" + arrayTriPoint.length
			+ messageNote, polyline3d, point3d, polyline3d);
	}

	/**
	 １つの新TIN連結ファイルを読み込んで、範囲でクリップした三角ポリゴンを配列リストに足す。
	 @param fileTinNew 新TIN連結ファイル
	 @param rect2dKamishinaGaitoaiiku 範囲
	 @param arrayList 三角ポリゴンを足す配列リスト
	 */
	private void process52(File fileTinNew, Rect2d rect2dKamishinaGaitoaiiku, ArrayList arrayList)
	{
		// ----------------------------------------------------------
		// 新TIN連結ファイルを読み込み、範囲内の三角ポリゴンを取り込む。
		// ----------------------------------------------------------
		TriPointTile triPointTileNew = TINTxtReader.createTriPointTile(fileTinNew, landReport);
		if(triPointTileNew == null)
		{
			// エラー
			return;
		}

		// Only triangles selected by the rectangle of the sheet found in process51 are returned;
		// null means none.
		TriPoint[] clipTriPointArray = TINUtil.getClippedTriPoint(triPointTileNew, rect2dKamishinaGaitoaiiku.minX
			, rect2dKamishinaGaitoaiiku.minY, rect2dKamishinaGaitoaiiku.maxX, rect2dKamishinaGaitoaiiku.maxY, null);

		if(clipTriPointArray != null)
		{
			// Clones are added rather than the read triangles themselves.
			for(int ii = 0; ii < clipTriPointArray.length; ii ++)
			{
				// 複製を追加する。
				arrayList.add(clipTriPointArray[ii].clone());
			}
		}

		// System.gc is only a request to the JVM. It follows each file read because process51
		// reads every new file once per sheet.
		System.gc();
	}

	//================================================================================
	//  以下、DXFに出力するプロセス
	//================================================================================

	/**
	 ポリゴンをＤＸＦに出力する。
	 @param polyline3dCorrect オリジナルポリゴン
	 @param polyline3dExt 旧TINの輪郭線
	 */
	private void process60(Polyline3d[] polyline3dCorrect, Polyline3d[] polyline3dExt)
	{
		// A blank DXF name turns off this output without any warning.
		String fileName = tinSubtract3Dialog.getSaveDxf();

		// 未設定
		if((fileName == null) || (fileName.length() == 0))
		{
			// 未設定
			return;
		}

		// 拡張子がdxfでないなら、付け足す。
		String extension = StringUtil.getExtension(fileName);
		// The extension test ignores case, so a name ending in .DXF is kept as it is. A name with
		// no extension, or with another one such as out.txt, gets .dxf appended, giving
		// out.txt.dxf.
		if((extension == null) || (extension.compareToIgnoreCase("dxf") != 0))
		{
			fileName += ".dxf";
		}

		// オリジナルポリゴン、旧TINの輪郭線
		Polyline3d[] polyline3dArrayOrg = polyline3dCorrect;
		Polyline3d[] polyline3dArrayExt = polyline3dExt;

		// どちらもないなら、出力しない。
		if((polyline3dArrayOrg == null) && (polyline3dArrayExt == null))
		{
			// The DXF is skipped only when both arrays are null. With one set present, only that
			// layer is given content.
			ErrorLog.println("TINSubtract3Action::process60 polyline3dOrg and polyline3dExt are null");

			return;
		}

		File fileDxf = new File(fileName);

		Rect3d rect3d = new Rect3d();

		if(polyline3dArrayOrg != null)
		{
			// The drawing extent is the union of the bounds of both polyline sets.
			rect3d.expand(polyline3dArrayOrg, true);
		}

		if(polyline3dArrayExt != null)
		{
			rect3d.expand(polyline3dArrayExt, true);
		}

		DXFData dxfData = new DXFData(rect3d, fileDxf.getName(), fileDxf.getAbsolutePath());

		// オリジナルポリゴン
		dxfData.addLayer(DXF_LAYER_NAME_ORG, 6, 0);

		// 旧TINの輪郭線
		dxfData.addLayer(DXF_LAYER_NAME_EXT, 3, 0);

		// This summary string collects each layer name with its polyline count for the save
		// report.
		String retString = "";

		if(polyline3dArrayOrg != null)
		{
			for(int ii = 0; ii < polyline3dArrayOrg.length; ii ++)
			{
				// ポリゴンレコードを追加する。
				dxfData.addPolyline((Polyline3d)polyline3dArrayOrg[ii].clone(), DXF_LAYER_NAME_ORG);
			}

			// The shapefile polygons go to the ORIGINAL layer, and the old TIN outlines go to the
			// OUTLINE layer.
			retString += " " + DXF_LAYER_NAME_ORG + "=" + polyline3dArrayOrg.length;
		}

		if(polyline3dArrayExt != null)
		{
			for(int ii = 0; ii < polyline3dArrayExt.length; ii ++)
			{
				// ポリゴンレコードを追加する。
				dxfData.addPolyline((Polyline3d)polyline3dArrayExt[ii].clone(), DXF_LAYER_NAME_EXT);
			}

			retString += " " + DXF_LAYER_NAME_EXT + "=" + polyline3dArrayExt.length;
		}

		// エラーの配列リスト
		ArrayList[][] arrayListError = null;

		// ファイルに保存する。
		if(dxfData.writeToFile(fileDxf.getAbsolutePath(), arrayListError, (! hasLicense), landReport))
		{
			// The save report reads, for example, " ORIGINAL=2 OUTLINE=5" for two shapefile
			// polygons and five old outlines.
			landReport.reportSave(fileDxf, retString);
		}
	}

	/**
	 クリップした三角ポリゴンと入替範囲の輪郭線からネットワークを作り、三角ポリゴンに再結合する。
	 @param arrayTriPoint クリップして整えた三角ポリゴン
	 @param polyline3dReplace 入替範囲のポリゴン
	 @param fileDxfOutput ネットワークを保存するDXFファイル、null なら保存しない
	 @param fileShap ポリゴンを保存するシェイプファイル、null なら保存しない
	 @param ixdeFenInfo 情報の保存先
	 @param kenInfoOut 累積してゆく管理情報
	 @return 再結合した三角ポリゴン、ポリゴンが作れないなら null
	 */
	private TriPoint[] processRecombination0
	(
		TriPoint[] arrayTriPoint, Polyline3d[] polyline3dReplace,
		File fileDxfOutput, File fileShap, CheckInfo ixdeFenInfo, CheckInfo kenInfoOut
	)
	{
// The network is built from two sources: the height-filled range outlines as fixed edges, and the
// clipped triangle edges that do not duplicate or touch those outlines. Its polygons are then
// turned back into triangles.
Chk.wrt("TINSubtract3Action::processRecombination0 process 0");

		// 三角ポリゴンタイル
		TriPointTileUtil.createTriPointTile(arrayTriPoint);

		// 入替範囲の線分タイル
		CheckSegmentTile checkSegmentTile = Polyline3dUtil.createCheckSegmentTile(polyline3dReplace);

		// 三角ポリゴンの矩形
		Rect2d rect2d = new Rect2d();
		// The network extent covers the clipped triangles only, and the range outlines are added
		// into it.
		rect2d.expand(arrayTriPoint);

		// ネットワークの初期容量
		int capacity = ((arrayTriPoint.length * 3) / 2);

		// The capacity is 1.5 times the triangle count, because neighbouring triangles share
		// edges. For example, 1,000 triangles give room for 1,500.
		NetWork netWork = new NetWork(rect2d, capacity);

		// This counts outline segments that actually enter the network, for the debug line below.
		int countOutlineSegment = 0;

		// 入替範囲の輪郭線の線分をネットワークに追加する。
		for(int ii = 0; ii < polyline3dReplace.length; ii ++)
		{
			// pp trails jj by one, so each consecutive pair of vertices forms one segment. A ring
			// of n vertices gives n - 1 segments, and the closing edge is included only when the
			// last vertex repeats the first.
			int size = polyline3dReplace[ii].size();

			double[] xx = polyline3dReplace[ii].getX();
			double[] yy = polyline3dReplace[ii].getY();
			double[] zz = polyline3dReplace[ii].getZ();

			int pp = 0;

			for(int jj = 1; jj < size; jj ++)
			{
				// 高さ値が未設定の点を含む線分と長さのない線分は追加しない。
				if((zz[pp] <= -999.0) || (zz[jj] <= -999.0))
				{
				}
				else if(Geom3d.isSame(xx[pp], yy[pp], zz[pp], xx[jj], yy[jj], zz[jj]))
				{
				}
				else
				{
Point3dDebug.isSameXyz(xx[jj], yy[jj], zz[jj]);
Point3dDebug.isSameXyz(xx[pp], yy[pp], zz[pp]);

					// 線分をネットワークに追加する。
					netWork.addTriangleEdge(xx[jj], yy[jj], zz[jj], xx[pp], yy[pp], zz[pp]);

					// Segments with an unset height or with zero length are left out. Such a
					// segment therefore leaves a gap in the network outline.
					countOutlineSegment ++;
				}

				// pp advances on every step, including skipped segments, so it always stays at jj
				// - 1.
				pp ++;
			}
		}

Chk.wrt("TINSubtract3Action::processRecombination0 countOutlineSegment = " + Fmt.insertComma(countOutlineSegment));

		// countSame counts triangle edge ends that sit on an outline vertex. countSkip counts ends
		// that sit on an outline segment between its vertices.
		int countSame = 0;
		int countSkip = 0;

		// 三角ポリゴンの辺をネットワークに追加する。
		for(int ii = 0; ii < arrayTriPoint.length; ii ++)
		{
			// 三角ポリゴンの辺
			Segment3d[] arraySegment3d = arrayTriPoint[ii].createSegment3d();

			// 入替範囲の輪郭線と重なる辺は追加しない。
			for(int jj = 0; jj < arraySegment3d.length; jj ++)
			{
				// ---------------------------------------------
				// 入替範囲の輪郭線と同じ辺を取り除く。
				// ---------------------------------------------
				if(checkSegmentTile.hasSameSegment(arraySegment3d[jj].initX, arraySegment3d[jj].initY
						, arraySegment3d[jj].termX, arraySegment3d[jj].termY
					, false))
				{
					// 重なる辺なので、何もしない。
				}
				else if(checkSegmentTile.isOnTermPoint(arraySegment3d[jj].initX, arraySegment3d[jj].initY)
					&& checkSegmentTile.isOnTermPoint(arraySegment3d[jj].termX, arraySegment3d[jj].termY))
				{
					// 両端点とも入替範囲の輪郭線の点なので、何もしない。
				}
				else if(checkSegmentTile.isOnSegment((arraySegment3d[jj].initX + arraySegment3d[jj].termX) / 2.0
						, (arraySegment3d[jj].initY + arraySegment3d[jj].termY) / 2.0))
				{
					// 中央点が入替範囲の輪郭線の線分上なので、何もしない。
				}
				else
				{
					// Reaching this point means the edge is not an outline segment, does not join
					// two outline vertices, and does not have its midpoint on the outline. Edges
					// of those kinds would only repeat the outline edges already added, so they
					// are dropped.
					Point3d[] arrayPoint3d = arraySegment3d[jj].createPoint3dBoth();

					// 端点が入替範囲の輪郭線の点でなく線分上にあるなら、追加しない。
					boolean addLink = true;

					// An end that sits exactly on an outline vertex is allowed and only counted.
					// An end that lies on an outline segment but not at a vertex drops the whole
					// edge, because that point is not a vertex of any outline edge in the network.
					for(int kk = 0; kk < arrayPoint3d.length; kk ++)
					{
						if(checkSegmentTile.isOnTermPoint(arrayPoint3d[kk].x, arrayPoint3d[kk].y))
						{
							// 入替範囲の輪郭線の点
							countSame ++;
						}
						else if(checkSegmentTile.isOnSegment(arrayPoint3d[kk].x, arrayPoint3d[kk].y))
						{
							// 入替範囲の輪郭線の線分上
							addLink = false;

							countSkip ++;
						}
					}

					// Only edges that passed every check become network links, and their heights
					// are taken from the triangle vertices.
					if(addLink)
					{
Point3dDebug.isSameXyz(arraySegment3d[jj].initX, arraySegment3d[jj].initY, arraySegment3d[jj].initZ);
Point3dDebug.isSameXyz(arraySegment3d[jj].termX, arraySegment3d[jj].termY, arraySegment3d[jj].termZ);

						// ネットワークに追加する。
						netWork.addLink(arraySegment3d[jj].initX, arraySegment3d[jj].initY, arraySegment3d[jj].initZ
							, arraySegment3d[jj].termX, arraySegment3d[jj].termY, arraySegment3d[jj].termZ, null);
					}
				}
			}
		}

// These counts are diagnostic only and do not change the network.
Chk.wrt("TINSubtract3Action::processRecombination0 countSame = " + Fmt.insertComma(countSame));
Chk.wrt("TINSubtract3Action::processRecombination0 countSkip = " + Fmt.insertComma(countSkip));

		// ネットワークのリンクをＤＸＦファイルに出力する。
		if(fileDxfOutput != null)
		{
			// The DXF of network links is written before any polygons are formed, so it can show
			// the network even when polygon building yields nothing.
			NetLinkUtil.saveDxfFile(netWork.getLinkArray2(), fileDxfOutput, hasLicense, landReport);
		}

		// ネットワークの端点を情報に追加する。
		NetNode[] netNodeArrayTerminal = netWork.getTerminalNode();
		// Each node from getTerminalNode is recorded as an info point, numbered from 1 within this
		// call rather than through consecutiveConfirm.
		if(netNodeArrayTerminal != null)
		{
Chk.wrt("TINSubtract3Action::processRecombination0 terminal node = " + Fmt.insertComma(netNodeArrayTerminal.length));

			for(int ii = 0; ii < netNodeArrayTerminal.length; ii ++)
			{
				Point3d point3d = netNodeArrayTerminal[ii].createPoint3d();

				ixdeFenInfo.addInfo(ii + 1
					, "\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u306e\u7aef\u70b9\u306e\u30dd\u30a4\u30f3\u30c8", point3d, point3d);
			}
		}
		else
		{
Chk.wrt("TINSubtract3Action::processRecombination0 terminal node is zero");
		}

		// Polygons are built from the links, with false, null and an empty string passed as they
		// stand.
		netWork.createPolygon(false, null, "");
		NetPolygon[] arrayNetPolygon = netWork.getNetPolygon();
		// With no polygons the method returns null, and process41 receives null in place of
		// triangles.
		if(arrayNetPolygon == null)
		{
			ErrorLog.println("TINSubtract3Action::processRecombination0 netPolygon. is null");
			return(null);
		}

Chk.wrt("TINSubtract3Action::processRecombination0 netPolygon.length = " + arrayNetPolygon.length);

		// シェイプ出力する。
		if(fileShap != null)
		{
			// When a folder was given, the polygons are saved to a shapefile named after the TIN
			// file, and hasLicense is passed on to the writer.
			NetPolygonUtil.saveShpFile(arrayNetPolygon, true, fileShap, hasLicense, landReport);
		}

		// 三角ポリゴン
		TriPoint[] triPointArrayClipAndReUnion = NetPolygonUtil.createTriPoint(arrayNetPolygon);

Chk.wrt("TINSubtract3Action::processRecombination0 triPoint0.length = " + Fmt.insertComma(arrayTriPoint.length));
// These debug lines compare the triangle count going into the network with the count coming back
// out of it.
Chk.wrt("TINSubtract3Action::processRecombination0 triPoint1.length = " + Fmt.insertComma(triPointArrayClipAndReUnion.length));

		// The returned triangles are what process41 saves as the clipped file, so the rebuilt
		// triangles replace the rounded clip results.
		return(triPointArrayClipAndReUnion);
	}

}
