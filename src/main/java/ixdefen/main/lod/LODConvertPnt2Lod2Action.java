/*
 * Builds a quadtree level-of-detail package from a point cloud and writes it as one ZIP,
 * optionally with thinned points, a TIN per node and orthophoto textures cut from georeferenced
 * TIFFs. The input is either a single ZIPPnt file or a folder of .pnt files indexed by a
 * RectChecker. actionPerformed checks the dialog input on the event thread, then spawn starts a
 * worker that runs process0, process1 and process2 in turn. process2 first recurses from a root
 * square down to the lowest level, building DataSetNode children and writing lowest-level points
 * to a per-level temporary ZIP. It then fills upper levels bottom-up, each pass reading the level
 * below's temporary ZIP and writing its own, and finally writes lod.lod for every node and copies
 * all temporary ZIPs into the output. Progress and cancellation go through the inherited measure
 * fields, which the recursive passes update and check.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import ixdefen.check.PointChecker;
import ixdefen.check.RectChecker;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.file.zip.ZIPPnt;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3dStream;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.geometry.TriPointStream;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * PNTファイルからLODファイルを作成する Action
 *
 */
public class LODConvertPnt2Lod2Action extends MeasurableAction
{
	/** メニュー名 */
	private static final String MENU_NAME = "PNTファイルからLODファイル作成2";

	/** LODファイル名 ポイント */
	static final String FILE_NAME_LOD_PNT = "lod.pnt";
	/** LODファイル名 TIN */
	static final String FILE_NAME_LOD_TIN = "lod.tin";
	/** LODファイル名 LOD */
	static final String FILE_NAME_LOD_LOD = "lod.lod";
	/** LODファイル名 正射画像(JPG) */
	static final String FILE_NAME_LOD_JPG = "lod.jpg";
	/** LODファイル名 正射画像(JPG) ワールドファイル */
	static final String FILE_NAME_LOD_JGW = "lod.jgw";
	/** LODファイル名 正射画像(PNG) */
	static final String FILE_NAME_LOD_PNG = "lod.png";
	/** LODファイル名 正射画像(PNG) ワールドファイル */
	static final String FILE_NAME_LOD_PGW = "lod.pgw";
	/** TINのファイル名 ポイント */
	private static final String FILE_NAME_TIN_PNT = "tin.pnt";

	/** テクスチャサイズ 最下層*/
	private static final int TEXTURE_SIZE_LEVEL_0 = 1024;
	/** 最大 LOD階層数 */
	private static final int MAX_LEVEL_COUNT = 16;
	/** グリッド数 1つのLOD当り */
	private static final int GRID_COUNT = 50;
	/** ポイントの1つのタイルあたりの数 */
	private static final int POINT_PER_TILE = 10;
	/** 矩形の1つのタイルあたりの数 */
	private static final int RECTANGLE_PER_TILE = 1;
	/** TINのタイプ true=type2, false=type1 */
	private static final boolean TIN_TYPE_2 = true;
	/** メモリ使用率(%) */
	@SuppressWarnings("unused")
	private static final double MEMORY_USE_PERCENT = 80.0;
	/** データキャッシュ */
	@SuppressWarnings("unused")
	private static final boolean CACHE_DATA = false;
	/** ZIP内のルートフォルダ名 */
	private static final String ZIP_ROOT_NAME = "LOD";
	/** 小数点位数 */
	private static final int DECIMAL_PLACE_3 = 3;

	/** メインフレーム */
	private AppMediator appMediator;
	/** ＰＮＴファイルからLODファイル作成ダイアログ */
	private LODConvertPnt2Lod2Dialog lodConvertPnt2Lod2Dialog;

	/** コンストラクター */
	public LODConvertPnt2Lod2Action(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		// フレーム設定
		this.appMediator = appMediator;
	}

	/** 処理 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Called before the dialog opens, so the inherited measuring state is prepared for this
		// run before any worker thread exists.
		super.measureInitialize();

		// メインフレーム等の取得
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ取得、及び表示
		if (lodConvertPnt2Lod2Dialog == null)
		{
			// 生成
			lodConvertPnt2Lod2Dialog = new LODConvertPnt2Lod2Dialog(MENU_NAME, appMediator);
			// 初期化
			lodConvertPnt2Lod2Dialog.initialize();
			// サイズ設定
			lodConvertPnt2Lod2Dialog.pack();
			// 位置設定
			lodConvertPnt2Lod2Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// 初期化
			lodConvertPnt2Lod2Dialog.initialize();
		}
		// 表示＆クローズ待ち
		lodConvertPnt2Lod2Dialog.show();
		// OK?
		if (!lodConvertPnt2Lod2Dialog.isOK())
			return;

		// --- 入力チェック ---
		// 入力フォルダ(ポイント) 取得
		String openPnt = lodConvertPnt2Lod2Dialog.getOpenPnt();
		// 入力フォルダ(ポイント) 指定有り?
		if (openPnt == null || openPnt.length() == 0)
		{
			// These checks run on the event thread before any worker starts; each failure shows a
			// warning dialog and returns, so nothing is reported or created.
			appMediator.showWarningDialog("入力フォルダ(ポイント(.pnt))が指定されていません");
			return;
		}

		// 入力フォルダ(ポイント) 存在チェック
		File filePnt = new File(openPnt);
		// Existence is checked for both forms of input; a plain file is later opened as a ZIPPnt
		// in process2, and a folder is scanned there for .pnt files.
		if (!filePnt.exists())
		{
			appMediator.showWarningDialog("ファイルまたはフォルダ[" + openPnt + "]がありません");
			return;
		}
		// Only folders get the emptiness check; listFiles returns null on an I/O error, and that
		// is treated the same as an empty folder.
		if (filePnt.isDirectory())
		{
			File[] files = filePnt.listFiles();
			if (files == null || files.length == 0)
			{
				appMediator.showWarningDialog("フォルダ[" + openPnt + "]にファイルがありません");
				return;
			}
		}

		// 一時フォルダ 取得
		String folderTmp = lodConvertPnt2Lod2Dialog.getFolderTmp();
		// 一時フォルダ指定有り?
		if (folderTmp == null || folderTmp.length() == 0)
		{
			// The temporary folder receives every per-level ZIP created with File.createTempFile,
			// so it must be given; only its existence is checked here, not whether it is a
			// directory.
			appMediator.showWarningDialog("一時フォルダが指定されていません");
			return;
		}
		// 一時フォルダ存在チェック
		File fileFolderTmp = new File(folderTmp);
		if (!fileFolderTmp.exists())
		{
			appMediator.showWarningDialog("フォルダ[" + folderTmp + "]がありません");
			return;
		}

		// レポート パネル ポップアップ
		appMediator.popReportPanel();
		// 処理スレッドをスタート
		spawn();
	}

	/**
	 * PNTファイルからLODファイル作成
	 * 別スレッドを生成して、それに実際の処理を行わせる
	 */
	private void spawn()
	{
		// 別スレッドを生成して、process0()を呼び出す
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// The whole conversion runs on this new thread so the event thread stays free for
				// the progress monitor; the thread is never joined, and completion is signalled
				// through the finally block of process0.
				process0();
			}
		};
		(new Thread(runnable)).start();
	}

	/** 処理(別スレッド) */
	private void process0()
	{
		// 時間測定開始
		Performance observe = new Performance();

		// レポートパネル 取得及び開始メッセージ レポート
		LandReport landReport = appMediator.getLandReport();
		// The separator line carries the memory state at the start, which pairs with the one
		// reported at the end for comparison.
		landReport.report(Reportable.SEPARATOR, observe.getMemoryInformation(false));
		// ステータスバー 取得及び開始メッセージ 表示
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");

		// カーソル 処理中のカーソルへ（元のカーソルも保存）
		LandFrame mainFrame = appMediator.getLandFrame();
		// The original cursor is kept so the finally block can put it back on every exit path.
		Cursor cursor = mainFrame.getCursor();
		mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// 例外処理開始
		try
		{
			// 進度ダイアログ生成
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			// 表示
			monitorMulti.spawn(appMediator.getLandFrame());
			// 処理1
			process1(monitorMulti);
		}
		// メモリ不足 例外処理
		catch (OutOfMemoryError outOfMemory)
		{
			// ガベージコレクション
			System.gc();

			// レポートパネル 取得及び中断メッセージ レポート
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			// レポートパネル フラッシュ
			landReport.report(Reportable.SEPARATOR, null);
			// 警告ダイアログ 表示
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			// リターン
			return;
		}
		// 通常処理 例外処理
		catch (Exception e)
		{
			// スタックトレース
			e.printStackTrace();
			// レポートパネル 中断メッセージ レポート
			landReport.report(Reportable.WARNING, "エラーが発生し処理を中断しました " + e);
			// 警告ダイアログ 表示
			appMediator.showWarningDialog("エラーが発生し処理を中断しました");
			// リターン
			return;
		}
		// 最終処理
		finally
		{
			// カーソルを戻す
			mainFrame.setCursor(cursor);
			// 時間測定終了 報告
			observe.report(landReport);

			// レポートパネル 取得及び終了メッセージ レポート
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			// This runs in the finally block, so it also runs after the OutOfMemoryError and
			// Exception branches return: the cursor is restored, the end separator with memory
			// information is reported and measureProcessDone is set on every path.
			landReport.report(Reportable.SEPARATOR, observe.getMemoryInformation(true));
			// ステータスバー 取得及び終了メッセージ 表示
			landStatusBar.message(MENU_NAME + "終了");
			// 最下行 表示
			appMediator.showReportLastRow();
			// 処理終了
			measureProcessDone = true;
		}
	}

	/**
	 * 処理1
	 * 進度ダイアログ付きで実際の処理する。
	 * 処理後、座標リストが存在すれば「座標リスト」パネルをポップアップ、
	 * 処理が途中でキャンセルされたならレポートに明記、
	 * 画面最下行に移動。
	 */
	private void process1(MonitorMulti monitorMulti)
	{
		// レポート パネル 取得
		LandReport landReport = appMediator.getLandReport();

		// ダイアログの設定をレポート
		lodConvertPnt2Lod2Dialog.report(landReport);
		// 最下行
		appMediator.showReportLastRow();

		// 目視チェック 座標リスト生成
		CheckInfo checkInfoSource = new CheckInfo(1000);
		// 確認チェック 座標リスト生成
		CheckInfo checkInfoCheck = new CheckInfo(1000);

		//PNTファイルからLODファイル作成 処理
		process2(checkInfoSource, checkInfoCheck);

		// キャンセルされたなら、その旨レポート
		if (measureCanceled)
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");

		// メインフレームに「目視チェック」座標リストをセット
		appMediator.setCheckInfoChecked(checkInfoSource, MENU_NAME);
		// メインフレームに「確認チェック」座標リストをセット
		appMediator.setCheckInfoConfirm(checkInfoCheck);

		// 「目視チェック」座標リスト ある時
		if (checkInfoSource.size() > 0)
		{
			// 座標リストパネル ポップアップ
			appMediator.popCoordListPanelChecked();
		}

		// 画面最下行へ移動
		appMediator.showReportLastRow();

		// 画面のメモリ状態を更新
		appMediator.updateMemoryStatus();
	}

	/** 
	 * PNTファイルからLODファイル作成 処理
	 * a)点データの階層作成
	 * b)正射画像の処理
	 * c)中間階層の点データ作成
	 * d)TIN作成
	 * e)1ファイルへの保存処理
	 */
	private void process2(CheckInfo checkInfoSource, CheckInfo checkInfoCheck)
	{
		// レポートパネル 取得
		LandReport landReport = appMediator.getLandReport();
		// 正射 JPGか?
		boolean isImageJpg = lodConvertPnt2Lod2Dialog.isImageJpg();

		// 画像の範囲 作成
		Rect2d rect2dImage = null;
		// 正射画像 有りか?
		if (lodConvertPnt2Lod2Dialog.isOrthoImage())
		{
			// 画像の範囲 算出
			rect2dImage = getImageRectangle0();
			// 画像の範囲 取得できたか?
			if (rect2dImage == null)
				return;
		}

		//-------------------- 点データについての処理 ------------------------------------

		// 画面のメモリ状態を更新
		appMediator.updateMemoryStatus();

		// 入力フォルダ(ポイント) 取得
		String openPnt = lodConvertPnt2Lod2Dialog.getOpenPnt();

		// ZIPファイル
		ZIPPnt zipPnt = null;
		// フォルダあり用 ＰＮＴ データセット 作成
		DataSetPnt[] dataSetPnts = null;
		// フォルダあり用 ＰＮＴ 矩形チェッカ 作成
		RectChecker rectCheckerPnt = null;
		// 入力がファイルか?
		File fileOpenPnt = new File(openPnt);
		// After this block exactly one source is ready: zipPnt for a single file, or dataSetPnts
		// with rectCheckerPnt for a folder. processLowestPoint picks its read path from whether
		// zipPnt is null.
		if (fileOpenPnt.isFile())
		{
			// Any exception from the ZIPPnt constructor leaves zipPnt null; the check below
			// handles a null reader and a reader with an invalid whole rectangle the same way,
			// reporting and returning.
			try
			{
				// zipPnt生成
				zipPnt = new ZIPPnt(fileOpenPnt, 10000);
			}
			catch (Exception e)
			{
				// 読み込めない時は下で処理終了
			}
			// 読み込めない時(ZIPPntは点格子なしになる)は処理終了
			if (zipPnt == null || !zipPnt.getRect2dWhole().isValid())
			{
				landReport.report(Reportable.WARNING, "ファイル[" + openPnt + "]が読み込めません");
				return;
			}
		}
		// フォルダあり用
		else
		{
			// フォルダあり用 ＰＮＴ データセット 作成
			dataSetPnts = createDataSetPnt();
			// 作成できたか?
			if (dataSetPnts == null)
				return;

			// 画面のメモリ状態を更新
			appMediator.updateMemoryStatus();

			// フォルダあり用 ＰＮＴ 矩形チェッカ 作成
			rectCheckerPnt = createRectChecker(dataSetPnts);

			// 途中キャンセルのチェック
			if (measureCanceled)
				return;
		}

		// 画面のメモリ状態を更新
		appMediator.updateMemoryStatus();

		// 点データの範囲 作成
		Rect3d rect3dVertex = new Rect3d();
		// zipPnt 有り?
		if (zipPnt != null)
		{
			// 全体の矩形 合成
			rect3dVertex.expand(zipPnt.getRect3dWhole());
		}

		// dataSetPnts 有り?
		if (dataSetPnts != null)
		{
			// 全データセット繰り返し
			int p;
			// The union of every file's bounds becomes the overall extent; it decides the root
			// square and is used to skip quadrants that lie outside all data.
			for (p = 0; p < dataSetPnts.length; p++)
			{
				// 全体の矩形 合成
				rect3dVertex.expand(dataSetPnts[p].rect3d);
			}
		}

		// 画像の範囲 作成済み? 違う場合交差チェック
		if (rect2dImage != null && !rect2dImage.isIntersect(rect3dVertex.minX, rect3dVertex.minY, rect3dVertex.maxX, rect3dVertex.maxY))
		{
			// エラーレポート
			landReport.report(Reportable.WARNING, "画像と点データの範囲がかさなりません");
			// Both extents are reported so the user can see where the points and the images lie
			// when they do not overlap.
			landReport.report(Reportable.WARNING, "点X " + Fmt.fmt(rect3dVertex.minY, 1) + ", " + Fmt.fmt(rect3dVertex.maxY, 1));
			landReport.report(Reportable.WARNING, "点Y " + Fmt.fmt(rect3dVertex.minX, 1) + ", " + Fmt.fmt(rect3dVertex.maxX, 1));

			landReport.report(Reportable.WARNING, "画像X " + Fmt.fmt(rect2dImage.minY, 1) + ", " + Fmt.fmt(rect2dImage.maxY, 1));
			landReport.report(Reportable.WARNING, "画像Y " + Fmt.fmt(rect2dImage.minX, 1) + ", " + Fmt.fmt(rect2dImage.maxX, 1));
			// Returning here happens before any temporary file or output is created, so nothing
			// needs cleaning up.
			return;
		}

		// グリッドに合わせない時
		if (lodConvertPnt2Lod2Dialog.isGridFalse())
		{
			// 範囲を覆う矩形
			Rect2d rect2d = Rect2d.createCoverRect2d(rect3dVertex.minX, rect3dVertex.minY, rect3dVertex.maxX, rect3dVertex.maxY, 1.0, 1.0);
			// 全体の矩形 合成
			rect3dVertex.expand(rect2d);
		}

		// 全体のX座標の長さ 算出
		double lengthX = rect3dVertex.maxX - rect3dVertex.minX;
		// 全体のY座標の長さ 算出
		double lengthY = rect3dVertex.maxY - rect3dVertex.minY;
		// チェック
		Chk.wrt("LODConvertPnt2Lod2Action::process2 X " + rect3dVertex.minX + " , " + rect3dVertex.maxX + " sizeX=" + lengthX);
		Chk.wrt("LODConvertPnt2Lod2Action::process2 Y " + rect3dVertex.minY + " , " + rect3dVertex.maxY + " sizeY=" + lengthY);
		Chk.wrt("LODConvertPnt2Lod2Action::process2 Z " + rect3dVertex.minZ + " , " + rect3dVertex.maxZ);

		// 最下層のグリッドサイズ 取得
		double gridMinLevel0 = lodConvertPnt2Lod2Dialog.getGridSize();
		// The dialog value is the grid spacing of the lowest, finest level; every coarser level
		// doubles it.
		Chk.wrt("LODConvertPnt2Lod2Action::process2 gridSize0=" + gridMinLevel0);
		// 最下層の1つのLODの辺の長さ 算出
		double gridMaxLevel0 = gridMinLevel0 * GRID_COUNT;
		// A lowest-level node spans GRID_COUNT grid cells per side; a grid of 0.5 gives a node
		// side of 25.
		Chk.wrt("LODConvertPnt2Lod2Action::process2 sideSize=" + gridMaxLevel0);
		// 最上位の辺の長さ
		double sizeTmp = gridMaxLevel0;

		// 階層数算出
		int lodCount = -1;
		// 繰り返し 全体を覆う長さになったら終了
		int i;
		// The side is doubled until one square covers both extents, and the count of sizes tried
		// is the level count. With grid 1.0 the side starts at 50; for extents 180 by 120 it goes
		// 50, 100, 200, so lodCount is 3 and sizeTmp keeps 200 as the root side.
		for (i = 0; i < MAX_LEVEL_COUNT; i++)
		{
			Chk.wrt("LODConvertPnt2Lod2Action::process2 ii=" + i + " sizeTmp=" + sizeTmp);
			// 両辺とも覆う?
			if (sizeTmp >= lengthX && sizeTmp >= lengthY)
			{
				// 階層数格納し、breakで抜ける
				lodCount = i + 1;
				// Breaking keeps sizeTmp at the covering size; when no break happens within
				// MAX_LEVEL_COUNT tries, lodCount stays -1 and the check below stops processing.
				break;
			}
			// ２倍に
			sizeTmp *= 2;
		}
		Chk.wrt("LODConvertPnt2Lod2Action::process2 levelCount=" + lodCount);
		// 階層数が算出できない時は処理終了
		if (lodCount < 0)
		{
			// With MAX_LEVEL_COUNT of 16 the root side can reach at most 2^15 times the lowest
			// node side, so a very fine grid over a wide area ends here.
			landReport.report(Reportable.WARNING, "範囲に対してグリッドサイズが小さすぎるため階層数が算出できません");
			return;
		}

		// 各階層のグリッドサイズ 算出
		double gridSize[] = new double[lodCount];
		// 最下層のグリッドサイズ セット
		double gridMinTmp = gridMinLevel0;
		// 繰り返し 逆順に処理
		for (i = lodCount - 1; i >= 0; i--)
		{
			// The array is filled from the lowest level upward, doubling each time: lodCount 3
			// with grid 1.0 gives [4.0, 2.0, 1.0]. Because node sides also double per level, every
			// node spans the same GRID_COUNT cells.
			gridSize[i] = gridMinTmp;
			// ２倍に
			gridMinTmp *= 2;
		}
		// 各階層のグリッドサイズ チェック
		for (i = 0; i < gridSize.length; i++)
		{
			Chk.wrt("LODConvertPnt2Lod2Action::process2 gridsize1[" + i + "]=" + gridSize[i]);
		}

		// 全ノード数 算出
		int fileCount0 = 0;
		// 階層毎のノード数
		int countPerLevel = 1;
		int l;
		// The full quadtree node count is 1 + 4 + 16 + ... over lodCount levels, so three levels
		// give 21. It is an upper bound, because empty quadrants are dropped later; fileCount2
		// replaces it once the real tree is known.
		for (l = 0; l < lodCount; l++)
		{
			// ノード数合成
			fileCount0 += countPerLevel;
			// 次段に進み
			countPerLevel *= 4;
		}
		// チェック
		Chk.wrt("LODConvertPnt2Lod2Action::process2 fileCount0=" + fileCount0);

		// 全ファイル数
		int fileCount1 = 0;

		// 点ファイル数
		if (lodConvertPnt2Lod2Dialog.isSavePoint())
			fileCount1 += fileCount0;

		// TIN有り?
		if (lodConvertPnt2Lod2Dialog.isSaveTin())
		{
			// TIN点数
			fileCount1 += (int) (fileCount0 / 4.0);
			// TIN数
			fileCount1 += fileCount0;

			// 正射 保存する有り?
			if (lodConvertPnt2Lod2Dialog.isOrthoImage())
			{
				// 正射画像数
				fileCount1 += fileCount0;
			}
		}
		// LOD数
		fileCount1 += fileCount0;
		// チェック
		Chk.wrt("LODConvertPnt2Lod2Action::process2 fileCount1=" + fileCount1);

		// 全ファイル数 設定
		measureCountAll = fileCount1;
		// 処理済み数 クリア
		measureCountCurrent = 0;

		// 出力ファイル名 作成
		String fileNameOutLod = StringUtil.appendExtension(lodConvertPnt2Lod2Dialog.getSaveLod(), "lod", true);
		// ベースフォルダ 作成
		File folderBase = getTopFolder(fileNameOutLod);

		// 最上位ノード生成（rect3dVertexの最小点から最上位の辺の長さの正方形）
		Rect2d rect2d = new Rect2d(rect3dVertex.minX, rect3dVertex.minY, rect3dVertex.minX + sizeTmp, rect3dVertex.minY + sizeTmp);
		// The root node has level 0 and an empty ZIP folder name, so its entries sit directly
		// under the ZIP root folder. Its folder is derived from the output name, its square starts
		// at the extent's minimum corner with side sizeTmp, and it uses the coarsest grid.
		DataSetNode datasetNodeTmp = new DataSetNode(0, "", folderBase, rect2d, gridSize[0]);

		// 一時フォルダ 取得
		File foldertmp = new File(lodConvertPnt2Lod2Dialog.getFolderTmp());
		// 階層別の点データ 一時ファイル作成
		File[] fileTmpPnts = new File[lodCount];
		try
		{
			int lod;
			for (lod = 0; lod < fileTmpPnts.length; lod++)
			{
				// One temporary ZIP per level; the prefix carries the level zero-padded to three
				// digits so the copies in the final ZIP are easy to tell apart.
				fileTmpPnts[lod] = File.createTempFile("lod_pnt_" + Fmt.fmtZero(lod, DECIMAL_PLACE_3) + "_",
					".0000.tmp",
					foldertmp);
			}
		}
		catch (IOException ioException)
		{
			// A failed creation is only logged; processing continues with whatever files were
			// created.
			ErrorLog.println("LODConvertPnt2Lod2Action::process2 IOException fileTmpPnt");
		}
		// 最下層の点データ 作成用ZIP出力
		ZIPMultiOutput zipMultiOutputPnt = new ZIPMultiOutput(fileTmpPnts[lodCount - 1]);

		// 最上位から最下階層へ再帰的作成処理
		processLowestPoint(
			0, // 開始階層
			lodCount - 1, // 最下位階層
			rect3dVertex.minX, // 最上位の最小X座標
			rect3dVertex.minY, // 最上位の最小Y座標
			sizeTmp, // 最上位の辺の長さ
			folderBase, // 最上位のフォルダ
			datasetNodeTmp, // 最上位のノード
			gridSize, // 各階層のグリッドサイズ
			zipPnt,
			rectCheckerPnt,
			dataSetPnts,
			rect3dVertex,
			zipMultiOutputPnt);

		// ZIP出力 閉じる
		if (zipMultiOutputPnt != null)
			zipMultiOutputPnt.close(landReport);

		// キャンセルの場合戻る。
		if (measureCanceled)
			return;

		// zipPnt クローズ
		if (zipPnt != null)
		{
			// The reader is closed only after the lowest-level recursion, because every lowest
			// node reads from it.
			zipPnt.close();
			zipPnt = null;
		}
		fileOpenPnt = null;

		// 画面のメモリ状態を更新
		appMediator.updateMemoryStatus();

		// countChild is computed on the pruned tree, where empty quadrants are already null, so
		// the progress total below reflects the real node count.
		datasetNodeTmp.setCountChild();

		// Same formula as fileCount1 with the real node count countChild + 1, which includes the
		// root. With countChild 14 and points, TIN and images all on: 15 points + (3 + 15) TIN +
		// 15 images + 15 lod.lod = 63.
		int fileCount2 = 0;
		// 点ファイル数
		if (lodConvertPnt2Lod2Dialog.isSavePoint())
			fileCount2 += datasetNodeTmp.countChild + 1;

		// TIN有り?
		if (lodConvertPnt2Lod2Dialog.isSaveTin())
		{
			// TIN点数
			fileCount2 += datasetNodeTmp.countChild / 4 + (datasetNodeTmp.countChild + 1);

			// 正射 保存する有り?
			if (lodConvertPnt2Lod2Dialog.isOrthoImage())
			{
				// 正射画像数
				fileCount2 += (datasetNodeTmp.countChild + 1);
			}
		}
		// LOD数
		fileCount2 += datasetNodeTmp.countChild + 1;
		// チェック
		Chk.wrt("LODConvertPnt2Lod2Action::process2 fileCount2=" + fileCount2);

		// 全ファイル数 設定
		measureCountAll = fileCount2;
		// 処理済み数
		long sentakuzumi = measureCountCurrent;

		//--------------------- 正射画像についての処理 ----------------------------------

		// 階層別の正射画像 一時ファイル
		File[] fileTmpJpgs = null;
		// TIN有り、かつ正射画像 有りか?
		if (lodConvertPnt2Lod2Dialog.isSaveTin() && lodConvertPnt2Lod2Dialog.isOrthoImage())
		{
			// テクスチャ サイズ 取得
			int textureSizeLast = lodConvertPnt2Lod2Dialog.getTextureSize();

			// 階層別のテクスチャサイズ
			int[] textureSize1 = new int[lodCount];
			// 最上位のテクスチャサイズ
			textureSize1[0] = TEXTURE_SIZE_LEVEL_0;
			// 各階層に対し
			int i1;
			// Level 0 uses TEXTURE_SIZE_LEVEL_0 and each deeper level halves it, but never below
			// the dialog value. With 256 and five levels this gives [1024, 512, 256, 256, 256];
			// with 1024 every level is 1024.
			for (i1 = 1; i1 < textureSize1.length; i1++)
			{
				// 前階層の1/2のサイズ算出
				int textureSize2 = textureSize1[i1 - 1] / 2;
				// ２で割った値が設定値よりも大きいなら
				if (textureSize2 > textureSizeLast)
				{
					// その値を代入
					textureSize1[i1] = textureSize2;
				}
				else
				{
					// 設定値を代入
					textureSize1[i1] = textureSizeLast;
				}
			}
			// チェック
			for (i1 = 0; i1 < textureSize1.length; i1++)
			{
				Chk.wrt("LODConvertPnt2Lod2Action::process2 textureSize1[" + i1 + "]=" + textureSize1[i1]);
			}

			// TIFFを最下層のノード毎に切り出し、一時ZIPファイルにまとめる。
			// 正射画像 あるか?
			boolean isImageFirst = false;
			// 正射 一時ファイル
			File fileTmpOrgJpg = null;
			// First image pass: each TIFF is cut into pieces, one per lowest-level node it
			// overlaps, and the pieces with their world files go into one temporary ZIP named by
			// format.
			try
			{
				// 正射用 一時ファイル作成
				fileTmpOrgJpg = File.createTempFile(isImageJpg ? "org_jpg_000_" : "org_png_000_",
					".0000.tmp",
					foldertmp);
				// ZIP出力の生成
				zipMultiOutputPnt = new ZIPMultiOutput(fileTmpOrgJpg);

				// 繰り返し 画像を一時ファイルにまとめる
				isImageFirst = processImageFirst0(
					datasetNodeTmp, // 最上位
					lodCount - 1, //　設定階層
					zipMultiOutputPnt,
					isImageJpg);

				// クローズ
				if (zipMultiOutputPnt != null)
					zipMultiOutputPnt.close(landReport);
			}
			catch (FileNotFoundException fileNotFoundException)
			{
				// Both exceptions are only logged; isImageFirst keeps the value it had, and when
				// it is false the texture passes below are skipped.
				ErrorLog.println("LODConvertPnt2Lod2Action::process2 FileNotFoundException fileZipOrgJpg");
			}
			catch (IOException ioException)
			{
				ErrorLog.println("LODConvertPnt2Lod2Action::process2 IOException zipOutputStream.close()");
			}

			// キャンセルの場合、戻る
			if (measureCanceled)
				return;

			// 進度を戻す
			measureString0 = null;
			// 全ファイル数を設定
			measureCountAll = fileCount2;
			// 処理済み数
			measureCountCurrent = sentakuzumi;

			// 画像あった
			if (isImageFirst)
			{
				// processImageFirst0 replaced measureCountAll and measureCountCurrent with TIFF
				// counts, so they were restored from fileCount2 and the snapshot before the
				// texture passes report progress.
				try
				{
					// 一時ファイル作成
					ZIPMultiInput zipMultiInputImage = null;
					ZIPMultiOutput zipMultiOutputImage = null;
					// One temporary ZIP per level for finished textures, filled bottom-up in the
					// same way as the point files.
					fileTmpJpgs = new File[lodCount];
					for (i1 = 0; i1 < fileTmpJpgs.length; i1++)
					{
						fileTmpJpgs[i1] = File.createTempFile(
							(isImageJpg ? "lod_jpg_" : "lod_png_") + Fmt.fmtZero(i1, DECIMAL_PLACE_3) + "_",
							".0000.tmp",
							foldertmp);
					}

					// 最下層の正射画像作成
					// 正射 ZIP入力 作成
					zipMultiInputImage = new ZIPMultiInput(fileTmpOrgJpg, (int) sentakuzumi);
					// 正射 ZIP出力 作成
					zipMultiOutputImage = new ZIPMultiOutput(fileTmpJpgs[lodCount - 1]);
					// 画像処理
					processImageSecond0(
						datasetNodeTmp,
						lodCount - 1, // 設定階層
						textureSize1[lodCount - 1], // 設定階層のテクスチャサイズ
						zipMultiInputImage,
						zipMultiOutputImage,
						isImageJpg);

					// クローズ
					if (zipMultiOutputImage != null)
					{
						// Output is closed before the next level opens this file as input, since
						// the upward loop reads each level's ZIP right after it is written.
						zipMultiOutputImage.close(landReport);
					}
					if (zipMultiInputImage != null)
					{
						zipMultiInputImage.close();
					}
					// キャンセルの場合、戻る
					if (measureCanceled)
						return;

					// 上位階層の正射画像作成 順次
					int i2;
					// Levels must go in decreasing order because each one reads the level below.
					// With lodCount 3: the lowest pass wrote file 2, then level 1 reads file 2 and
					// writes file 1, then level 0 reads file 1 and writes file 0.
					for (i2 = lodCount - 2; i2 >= 0; i2--)
					{
						// 正射 ZIP入力 作成
						zipMultiInputImage = new ZIPMultiInput(fileTmpJpgs[i2 + 1], (int) sentakuzumi);
						// 正射 ZIP出力 作成
						zipMultiOutputImage = new ZIPMultiOutput(fileTmpJpgs[i2]);
						// 画像作成
						processImageThird0(
							datasetNodeTmp, // 最上位
							i2, // 設定階層
							textureSize1, // 階層別のテクスチャサイズ
							zipMultiInputImage,
							zipMultiOutputImage,
							isImageJpg);

						// クローズ
						if (zipMultiOutputImage != null)
							zipMultiOutputImage.close(landReport);
						if (zipMultiInputImage != null)
							zipMultiInputImage.close();
						// キャンセルの場合、戻る
						if (measureCanceled)
							return;
					}
				}
				// 一時ファイル作成 例外処理
				catch (IOException ioException)
				{
					// A failure while creating these files is only logged, and processing moves on
					// to the points and TIN below.
					ErrorLog.println("LODConvertPnt2Lod2Action::process2 IOException fileTmpLodJpg");
				}
			}

			// 正射 用一時ファイル 削除
			if (fileTmpOrgJpg != null)
				ZIPMultiOutput.delete(fileTmpOrgJpg);
			// 画面のメモリ状態を更新
			appMediator.updateMemoryStatus();
		}
		// Upper-level points use the same bottom-up chain: level i1 reads fileTmpPnts of i1 + 1
		// and writes its own, so the lowest file written during the recursion seeds the whole
		// chain.
		if (lodConvertPnt2Lod2Dialog.isSavePoint())
		{
			//--------------------  点データ一時ファイル（pnt）についての処理 --------------- 
			// 最下層の1つ上から最上位まで繰り返し
			int i1;
			// The loop starts one above the lowest level because the lowest level's points were
			// written during the recursion.
			for (i1 = lodCount - 2; i1 >= 0; i1--)
			{
				// ZIP入力 作成
				ZIPMultiInput zipMultiInputPnt = new ZIPMultiInput(fileTmpPnts[i1 + 1], (int) sentakuzumi);
				// ZIP出力 作成
				zipMultiOutputPnt = new ZIPMultiOutput(fileTmpPnts[i1]);
				// 1つ下の階層の点から中間階層の点を作成
				processMiddlePointForPoint(
					datasetNodeTmp, // 作業用階層
					datasetNodeTmp, // 最上位
					i1, // 処理階層
					zipMultiInputPnt,
					zipMultiOutputPnt);

				// ZIP出力 クローズ
				if (zipMultiOutputPnt != null)
					zipMultiOutputPnt.close(landReport);
				// ZIP入力 クローズ
				if (zipMultiInputPnt != null)
					zipMultiInputPnt.close();
				// キャンセルの場合、戻る
				if (measureCanceled)
					return;

				// 画面のメモリ状態を更新
				appMediator.updateMemoryStatus();
			}
		}
		//------------------- TINデータ一時ファイル(tin.pnt)についての処理 ---------------
		// 階層別のTIN 一時ファイル
		File[] fileTmpTins = null;
		// TIN有り?
		if (lodConvertPnt2Lod2Dialog.isSaveTin())
		{
			// 階層別のTIN用点 一時ファイル
			File[] fileTmpTinPnts = new File[lodCount];
			// TIN chain: the lowest level triangulates its own lod.pnt. Each upper level j first
			// builds tin.pnt points from level j + 1 (its lod.pnt when that is the lowest level,
			// otherwise its tin.pnt), then builds its TIN by clipping and thinning the TINs of
			// level j + 1.
			fileTmpTins = new File[lodCount];

			try
			{
				// tin用 一時ファイル生成実行
				int lod;
				// Two sets of per-level temporary files are created: finished TINs, which end up
				// in the output, and the tin.pnt points, which are only intermediate.
				for (lod = 0; lod < fileTmpTins.length; lod++)
				{
					fileTmpTins[lod] = File.createTempFile(
						"lod_tin_" + Fmt.fmtZero(lod, DECIMAL_PLACE_3) + "_",
						".0000.tmp",
						foldertmp);
				}
				// pnt用 一時ファイル生成実行
				for (lod = 0; lod < fileTmpTinPnts.length; lod++)
				{
					fileTmpTinPnts[lod] = File.createTempFile(
						"tin_pnt_" + Fmt.fmtZero(lod, DECIMAL_PLACE_3) + "_",
						".0000.tmp",
						foldertmp);
				}
			}
			catch (IOException ioException)
			{
				ErrorLog.println("LODConvertPnt2Lod2Action::process2 IOException fileZipTin");
			}

			// 最下層の点 ZIP入力
			ZIPMultiInput zipMultiInputLodLow = new ZIPMultiInput(fileTmpPnts[lodCount - 1], (int) sentakuzumi);
			// 子のTIN ZIP入力 (最下層では無し)
			ZIPMultiInput zipMultiInputTin = null;
			// ZIP出力作成
			ZIPMultiOutput zipMultiOutputLod = new ZIPMultiOutput(fileTmpTins[lodCount - 1]);

			// 最下層用TIN
			processCreateTin(
				datasetNodeTmp, // 作業用階層
				datasetNodeTmp, // 最上位
				lodCount - 1, // 処理中階層
				lodCount - 1, // 最下階層
				zipMultiInputLodLow, // 点群用ZIP入力
				zipMultiInputTin, // 子のTIN用ZIP入力
				zipMultiOutputLod); // 出力用ZIP出力

			// ZIP出力 クローズ
			if (zipMultiOutputLod != null)
				zipMultiOutputLod.close(landReport);
			// 点群用ZIP入力 クローズ
			if (zipMultiInputLodLow != null)
				zipMultiInputLodLow.close();
			// 子のTIN用ZIP入力 クローズ
			if (zipMultiInputTin != null)
				zipMultiInputTin.close();

			// キャンセルの場合、メソッド終了
			if (measureCanceled)
				return;

			//　最下層の1つ上から最上位まで繰り返し
			for (int j = lodCount - 2; j >= 0; j--)
			{
				// ZIP入力 作成 (1つ下が最下層ならその点、それ以外は1つ下のTIN用点)
				ZIPMultiInput zipMultiInputTinPntUpper = new ZIPMultiInput(j == lodCount - 2 ? fileTmpPnts[j + 1] : fileTmpTinPnts[j + 1],
					(int) sentakuzumi);
				// ZIP出力 作成
				ZIPMultiOutput zipMultiOutputTinPntRerade = new ZIPMultiOutput(fileTmpTinPnts[j]);
				// TIN用の中間階層の点を作成
				processMiddlePointForTin(
					datasetNodeTmp, // 作業用階層
					datasetNodeTmp, // 最上位
					j, // 処理階層
					lodCount - 1, // 最下階層
					zipMultiInputTinPntUpper,
					zipMultiOutputTinPntRerade);

				// ZIP出力 クローズ
				if (zipMultiOutputTinPntRerade != null)
					zipMultiOutputTinPntRerade.close(landReport);
				// ZIP入力 クローズ
				if (zipMultiInputTinPntUpper != null)
					zipMultiInputTinPntUpper.close();

				// キャンセルの場合、処理終了
				if (measureCanceled)
					return;

				// 処理階層のTIN用点 ZIP入力
				zipMultiInputTinPntUpper = new ZIPMultiInput(fileTmpTinPnts[j], (int) sentakuzumi);
				// 子のTIN ZIP入力
				zipMultiInputTin = new ZIPMultiInput(fileTmpTins[j + 1], (int) sentakuzumi);
				// ZIP出力 作成
				ZIPMultiOutput zipMultiOutputTinPntHigh = new ZIPMultiOutput(fileTmpTins[j]);

				// TIN作成 処理
				processCreateTin(
					datasetNodeTmp, // 作業用階層
					datasetNodeTmp, // 最上位
					j, // 処理中階層
					lodCount - 1, // 最下階層
					zipMultiInputTinPntUpper,
					zipMultiInputTin,
					zipMultiOutputTinPntHigh);

				// ZIP出力 クローズ
				if (zipMultiOutputTinPntHigh != null)
					zipMultiOutputTinPntHigh.close(landReport);
				// ZIP入力 クローズ
				if (zipMultiInputTinPntUpper != null)
				{
					// Inputs are closed and nulled each round, since the next round opens new
					// readers on the next pair of level files.
					zipMultiInputTinPntUpper.close();
					zipMultiInputTinPntUpper = null;
				}
				// ZIP入力 クローズ
				if (zipMultiInputTin != null)
				{
					zipMultiInputTin.close();
					// Once level j is built, the tin.pnt file of level j + 1 is no longer read, so
					// it is deleted; level 0's copy is deleted after the loop.
					zipMultiInputTin = null;
				}

				// 使用済みのTIN用点 一時ファイル削除
				if (fileTmpTinPnts != null && fileTmpTinPnts[j + 1] != null)
					ZIPMultiOutput.delete(fileTmpTinPnts[j + 1]);

				// キャンセルの場合、処理終了
				if (measureCanceled)
					return;
				// 画面のメモリ状態を更新
				appMediator.updateMemoryStatus();
			}
			// TIN用点 一時ファイル削除
			if (fileTmpTinPnts != null && fileTmpTinPnts[0] != null)
				ZIPMultiOutput.delete(fileTmpTinPnts[0]);
			// 最上位のtin.pnt削除
			processDeleteTinPnt(datasetNodeTmp, 0);
		}

		//----------------------- LODデータ(lod.lod)と一時ファイルのまとめ ----------------
		// 出力ZIP生成
		ZIPMultiOutput zipMultiOutputLod = new ZIPMultiOutput(fileNameOutLod);

		// 全ノードのlod.lodを書き込む
		datasetNodeTmp.saveLodFile0(lodCount, this, zipMultiOutputLod);

		// From here the progress text names the merge step, and measureString1 shows the temporary
		// file being copied.
		measureString0 = "データを1ファイルにまとめる";
		// 点 一時ファイルを転記
		if (fileTmpPnts != null && lodConvertPnt2Lod2Dialog.isSavePoint())
		{
			// Each level's temporary ZIP is copied into the output and then deleted, in the order
			// points, TINs, images; the lod.lod entries were already written above.
			for (i = 0; i < fileTmpPnts.length; i++)
			{
				// The temporary name carries the level number, so the progress display shows which
				// level is being copied.
				measureString1 = fileTmpPnts[i].getName();
				// 出力
				zipMultiOutputLod.writeEntry(fileTmpPnts[i], landReport);
				// 一時ファイルを削除
				ZIPMultiOutput.delete(fileTmpPnts[i]);
			}
		}

		// Images are copied only inside this branch, which matches the rule above that textures
		// are built only when TIN output is on.
		if (fileTmpTins != null)
		{
			// TIN 一時ファイルを転記
			if (lodConvertPnt2Lod2Dialog.isSaveTin())
			{
				for (i = 0; i < fileTmpTins.length; i++)
				{
					measureString1 = fileTmpTins[i].getName();
					// 出力
					zipMultiOutputLod.writeEntry(fileTmpTins[i], landReport);
					// 一時ファイルを削除
					ZIPMultiOutput.delete(fileTmpTins[i]);
				}
			}

			// 正射画像 一時ファイルを転記
			if (fileTmpJpgs != null && lodConvertPnt2Lod2Dialog.isOrthoImage())
			{
				// fileTmpJpgs stays null when no TIFF produced a piece, so nothing is copied then.
				for (i = 0; i < fileTmpJpgs.length; i++)
				{
					measureString1 = fileTmpJpgs[i].getName();
					// 出力
					zipMultiOutputLod.writeEntry(fileTmpJpgs[i], landReport);
					// 一時ファイルを削除
					ZIPMultiOutput.delete(fileTmpJpgs[i]);
				}
			}
		}
		// クローズして転送完了
		zipMultiOutputLod.close(landReport);
		// 画面のメモリ状態を更新
		appMediator.updateMemoryStatus();
	}

	/** 処理 再帰 最下層の点データ作成
	 * @param levelCurrent 現在の階層
	 * @param levelLowest 最下位の階層
	 * @param rootX 現在階層の矩形の最小X座標
	 * @param rootY 現在階層の矩形の最小Y座標
	 * @param rootSize 現在階層の矩形の辺の長さ
	 * @param folderCurrent 現在階層のフォルダ
	 * @param datasetNode 現在階層のノード
	 * @param gridSize 各階層のグリッドサイズ
	 * @param zipPnt 入力がZIPファイルの時に使う
	 * @param rectCheckerPnt 入力がフォルダの時の矩形チェッカ
	 * @param dataSetPnts 入力がフォルダの時の分割点群データ
	 * @param rect3dVertex 入力点データ全体の範囲
	 * @param zipMultiOutputPnt 出力先ZIP
	 * @return 点数の合計
	 */
	private int processLowestPoint(
		int levelCurrent,
		int levelLowest,
		double rootX,
		double rootY,
		double rootSize,
		File folderCurrent,
		DataSetNode datasetNode,
		double[] gridSize,
		ZIPPnt zipPnt,
		RectChecker rectCheckerPnt,
		DataSetPnt[] dataSetPnts,
		Rect3d rect3dVertex,
		ZIPMultiOutput zipMultiOutputPnt)
	{
		// レポートパネル 取得
		LandReport landReport = appMediator.getLandReport();

		// 中止されたか?
		if (measureCanceled)
			return 0;

		// 最終階層で無いか?
		if (levelCurrent < levelLowest)
		{
			// 新階層の辺の長さ 算出
			double sizeNext = rootSize / 2.0;

			// ZIPフォルダ名の取得
			String[] zipFolder = createFolder(datasetNode.folderZip);
			// 新階層の対象フォルダの取得
			File[] folder = createFolder(folderCurrent);
			// 新階層の矩形範囲配列の作成
			Rect2d[] rect2d = createRect2d0(rootX, rootY, sizeNext);

			// 点数の合計
			int total = 0;
			// Interior levels split the square into four half-size quadrants. createFolder and
			// createRect2d0 share one index order, so index i pairs folder digits XY with a
			// quadrant: 00 at the minimum corner, 01 shifted in Y, 10 shifted in X, 11 shifted in
			// both.
			int i;
			for (i = 0; i < zipFolder.length; i++)
			{
				// 対象範囲と新階層の矩形範囲から、対象データがあるか判断
				boolean isEmpty = false;
				// 全ポイントの矩形と交わらない。
				if (!rect2d[i].isIntersect(rect3dVertex.minX, rect3dVertex.minY, rect3dVertex.maxX, rect3dVertex.maxY))
				{
					// A quadrant is skipped when it misses the overall extent. With a ZIP input it
					// must also meet the ZIPPnt whole rectangle; with a folder, the RectChecker
					// must report at least one file rectangle overlapping it.
					isEmpty = true;
				}
				// zipPntがある時
				else if (null != zipPnt)
				{
					// This 2D test is cheaper than reading points and prunes whole subtrees before
					// any recursion.
					if (!zipPnt.getRect3dWhole().isIntersect2D(rect2d[i]))
						isEmpty = true;
				}
				// zipPntが無い時
				else
				{
					// rect2d エリアに分割点群が無い
					if (!rectCheckerPnt.isIntersectByRectangle(rect2d[i]))
						isEmpty = true;
				}

				// 存在するか?
				if (!isEmpty)
				{
					// ZIP出力で無い時はフォルダ作成
					if (null == zipMultiOutputPnt)
					{
						// 無いなら、フォルダ作成
						if (!folder[i].exists())
							folder[i].mkdir();
					}

					// 階層生成
					datasetNode.child[i] = new DataSetNode(datasetNode.levelCurrent + 1, zipFolder[i], folder[i], rect2d[i], gridSize[datasetNode.levelCurrent + 1]);

					// 一つ下の階層に進む（再帰処理）
					int subTotal = processLowestPoint(
						levelCurrent + 1, // 現在階層を1つ下のものに
						levelLowest, // 呼び出し元と同じ
						rect2d[i].minX, // 一つ下の階層の最小X座標
						rect2d[i].minY, // 一つ下の階層の最小Y座標
						sizeNext, // 一つ下の階層の辺の長さ
						folder[i],
						datasetNode.child[i], // 一つ下のノード
						gridSize,
						zipPnt,
						rectCheckerPnt,
						dataSetPnts,
						rect3dVertex,
						zipMultiOutputPnt);

					// 点がある時は合計
					if (subTotal > 0)
					{
						// Only non-empty subtrees add to the total. A child that returns 0 is
						// reported as empty and removed by nulling its slot, and in folder mode
						// its folder is deleted; later passes skip null children because of this
						// pruning.
						total += subTotal;
					}
					// 点が無い時、フォルダなどを削除
					else
					{
						// ZIPファイルの時
						if (null != zipMultiOutputPnt)
						{
							// In ZIP mode the empty node is named by its ZIP folder path, since no
							// real folder exists.
							landReport.report(Reportable.REPORT, zipFolder[i] + " なし");
						}
						else
						{
							landReport.report(Reportable.REPORT, folder[i].getAbsolutePath() + " なし");
							// フォルダ削除
							folder[i].delete();
						}

						// 画面のメモリ状態を更新
						appMediator.updateMemoryStatus();
						// ノードクリア
						datasetNode.child[i] = null;
					}
				}
			}
			// 現在点数設定 ノード 
			datasetNode.countPoint = total;
			// An interior node first holds the sum of the lowest-level points beneath it; a later
			// upper-level pass replaces it with that node's own stored count when it writes data
			// for the node.
			return total;
		}
		// 最下層の処理
		// 範囲内の点を集める。

		// 許容値を少し加える
		double zero = 0.00001;
		// The square is widened by 1e-5 so points lying exactly on a border are kept; neighbouring
		// tiles share borders, so such a point can be stored in both. Root 100 with size 25 reads
		// x from 99.99999 to 125.00001.
		double minX = rootX - zero;
		double minY = rootY - zero;
		double maxX = rootX + rootSize + zero;
		double maxY = rootY + rootSize + zero;

		// 全頂点点群
		Point3d allPoint[];
		// zipPntがない時
		if (null == zipPnt)
		{
			// 全頂点点群格納用リストを作成する
			ArrayList arrayListAllPoint = new ArrayList(5000);
			// 該当する矩形を矩形チェッカから取得
			ArrayList arrayListRect2d = new ArrayList(1000);
			// Only files whose rectangles meet the widened square are considered; a count of zero
			// means no points, and the node is pruned by the caller.
			int count = rectCheckerPnt.getRectByRectangle(minX, minY, maxX, maxY, arrayListRect2d);
			// 条件に合う矩形がない。
			if (count == 0)
				return 0;

			// 矩形に対して
			int k;
			// Each candidate file is read completely and then filtered, so a file under several
			// lowest nodes is read once per node.
			for (k = 0; k < count; k++)
			{
				// データセット取得
				DataSetPnt dataSetPnt = (DataSetPnt) ((Rect2s) arrayListRect2d.get(k)).getSource();
				// 処理矩形内に存在
				if (dataSetPnt.rect3d.isIntersect2D(minX, minY, maxX, maxY))
				{
					// 点群取得
					Point3d[] point3d = dataSetPnt.getPoint3d();
					// 取得できない
					if (point3d == null)
						continue;
					// 点群のなかを処理矩形内ならadd
					int i;
					for (i = 0; i < point3d.length; i++)
					{
						// 範囲内
						if (minX <= point3d[i].x && point3d[i].x <= maxX && minY <= point3d[i].y && point3d[i].y <= maxY)
						{
							// The inclusive test uses the widened bounds, matching the tolerance
							// above.
							arrayListAllPoint.add(point3d[i]);
						}
					}
				}
			}
			// 1つも無い
			if (arrayListAllPoint.isEmpty())
				return 0;
			// 全頂点点群用に配列を作成
			Object[] objects = arrayListAllPoint.toArray();
			allPoint = new Point3d[objects.length];
			System.arraycopy(objects, 0, allPoint, 0, objects.length);
		}
		else
		{
			// zipPntがある時
			// 有効な点群取得
			allPoint = zipPnt.getPoint3d(new Rect2d(minX, minY, maxX, maxY), landReport);
			// 取得できない
			if (allPoint == null)
				return 0;
		}

		// 範囲
		Rect2d rect2d = new Rect2d(rootX, rootY, rootX + rootSize, rootY + rootSize);
		// 保存できたか
		boolean isStore;
		// ZIP出力先がある？
		if (null != zipMultiOutputPnt)
		{
			// エントリー名称
			String zipPath = (datasetNode.folderZip.length() > 0 ? datasetNode.folderZip + "/" : "") + FILE_NAME_LOD_PNT;
			// Entries live under the root folder plus the node's ZIP path; for a node with
			// folderZip 01/10 the entry is LOD/01/10/lod.pnt, while pathLodPnt keeps only
			// 01/10/lod.pnt.
			String folderEntry = ZIP_ROOT_NAME + "/" + zipPath;
			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
			// pntデータを作成
			isStore = Point3dStream.writeBinaryFile(allPoint, rect2d, oStream, folderEntry, landReport);
			// The points are serialised into memory first; the entry is written only when that
			// succeeds, and isStore ends true only if both steps succeed.
			if (isStore)
			{
				isStore = zipMultiOutputPnt.writeEntry(folderEntry, oStream, landReport);
				if (isStore)
				{
					// このノードのパス格納
					datasetNode.pathLodPnt = zipPath;
					landReport.report(Reportable.REPORT, zipPath + " 点数=" + allPoint.length + " 最下層");
				}
			}
		}
		else
		{
			// 出力ファイル作成
			File fileLodPnt = new File(folderCurrent, FILE_NAME_LOD_PNT);
			// In folder mode lod.pnt is written directly into the node's own folder, and
			// fileLodPnt marks the node as having points.
			isStore = Point3dStream.writeBinaryFile(allPoint, rect2d, fileLodPnt, landReport);
			if (isStore)
			{
				// このノードのファイル格納
				datasetNode.fileLodPnt = fileLodPnt;
				landReport.report(Reportable.REPORT, fileLodPnt.getAbsolutePath() + " 点数=" + allPoint.length + " 最下層");
			}
		}

		// On success the node gets its count and point extent, and progress advances by one stored
		// file.
		int result = 0;
		// 保存の時
		if (isStore)
		{
			result = allPoint.length;

			// 現在点数設定 ノード 
			datasetNode.countPoint = result;

			// 点の範囲の追加
			datasetNode.rect3dPoint.expand(allPoint);
			// 進度 更新
			measureCountCurrent++;
			// レポート用メッセージ
			measureString0 = measureCountCurrent + "/" + measureCountAll;
			// 画面のメモリ状態を更新
			appMediator.updateMemoryStatus();
		}
		// Returning 0 on failure or no points makes the parent prune this node.
		return result;
	}

	/**
	 * 中間階層の点データ作成 処理
	 * 最上位ノードから再帰処理し、処理階層に達したら1つ下の階層の点からグリッドに最も近い点を選ぶ
	 * @param node 作業用ノード
	 * @param dataSetNodeTinLast 最上位ノード
	 * @param levelTarget 処理階層
	 * @param zipMultiInputPnt 1つ下の階層の点 ZIP入力
	 * @param zipMultiOutputPnt 出力先ZIP
	 */
	private void processMiddlePointForPoint(
		DataSetNode node,
		DataSetNode dataSetNodeTinLast,
		int levelTarget,
		ZIPMultiInput zipMultiInputPnt,
		ZIPMultiOutput zipMultiOutputPnt)
	{
		// レポートパネル 取得
		LandReport landReport = appMediator.getLandReport();
		// 中止されたか?
		if (measureCanceled)
			return;

		// 処理階層まで到達していなければ、下に進む
		if (node.levelCurrent < levelTarget)
		{
			// Recursion descends to the target level only through existing children, so each node
			// at that level is processed once.
			for (int i = 0; i < node.child.length; i++)
			{
				if (node.child[i] != null)
					processMiddlePointForPoint(node.child[i], dataSetNodeTinLast, levelTarget, zipMultiInputPnt, zipMultiOutputPnt);
			}
			return;
		}
		// 処理階層 処理
		else
		{
			// グリッドのサイズの1.1倍
			double gridSize = node.gridSize * 1.1;
			// 周辺を含めた抽出用矩形
			Rect2d rect2dTmp = new Rect2d(node.rect2dCurrent.minX - gridSize, node.rect2dCurrent.minY - gridSize, node.rect2dCurrent.maxX + gridSize, node.rect2dCurrent.maxY + gridSize);

			// 1つ下の階層の点 読み込み
			Point3d[] point3d = listupPointInRectangle0(dataSetNodeTinLast, node.levelCurrent + 1, true, rect2dTmp, zipMultiInputPnt);
			// 正常に読み込まれたか?
			if (point3d == null)
			{
				// Points of the level below are read from the node square widened by 1.1 cells on
				// each side, so grid positions on the border can find neighbours in adjacent
				// tiles. Null means none were found, and the node gets no lod.pnt.
				Chk.wrt("LODConvertPnt2Lod2Action::processMiddlePointForPoint ERROR null point3d");
				return;
			}

			// 点チェッカに 読み込み点群格納
			PointChecker pointChecker = new PointChecker(rect2dTmp, point3d.length, POINT_PER_TILE);
			// A spatial index over the loaded points makes each per-position neighbour query
			// cheap; the neighbour lists below are read back as Point3s objects carrying x, y and
			// z.
			int i;
			for (i = 0; i < point3d.length; i++)
				pointChecker.addPoint(point3d[i].x, point3d[i].y, point3d[i].z, point3d[i], false);

			// 基準グリッド
			boolean flag = lodConvertPnt2Lod2Dialog.isGridTrue();
			// 子の三角形（グリッドに合わせない時のみ）
			TriPointTile triPointTileChild = flag ? null : createChildTriPointTile(node);

			// グリッドの終端
			double dx = node.rect2dCurrent.maxX + (node.gridSize * 0.1);
			// The end limit is the maximum plus 0.1 cell so the grid line at exactly the maximum
			// survives rounding. Minimum 0, grid 2, maximum 100 gives a limit of 100.2, so
			// positions run 0, 2, up to 100: 51 per axis, GRID_COUNT + 1.
			double dy = node.rect2dCurrent.maxY + (node.gridSize * 0.1);

			// グリッド毎に繰り返し
			ArrayList arrayList = new ArrayList(point3d.length);
			ArrayList neighborPoint = new ArrayList(100);
			int j = 0;
			while (true)
			{
				double gridY = node.rect2dCurrent.minY + (node.gridSize * j);
				if (gridY > dy)
					break;

				int k = 0;
				while (true)
				{
					double gridX = node.rect2dCurrent.minX + (node.gridSize * k);
					if (gridX > dx)
						break;
					// k is incremented before the continue statements below, so skipped positions
					// still advance and the loop ends.
					k++;

					// 子の三角形の外は処理しない
					boolean isParentRectangle = triPointTileChild == null ? true : triPointTileChild.isInTriangle(gridX, gridY);
					// When grid alignment is off, triPointTileChild comes from the children's
					// lod.tin files and only positions inside those triangles are used; when it is
					// null, in grid mode or when no child TIN is found, every position is tried.
					if (!isParentRectangle)
						continue;

					// 近辺の点をとってくる
					int pointCount = pointChecker.listInRectangle(gridX - gridSize, gridY - gridSize, gridX + gridSize, gridY + gridSize, neighborPoint);
					// 4点以上無い時
					if (pointCount < 4)
						continue;

					// 基準グリッドの時、グリッド上に点があるか確認
					Object[] objects = neighborPoint.toArray();
					// A position needs at least four neighbours within the plus or minus 1.1-cell
					// window; in grid mode it is also kept only when one neighbour lies on it
					// under Geom2d.isSame.
					if (flag && !isInsideforPoints(gridX, gridY, objects, node.gridSize))
						continue;

					// 近辺の点からグリッド位置に一番近い点を取得
					double minDistance2 = Double.POSITIVE_INFINITY;
					// The nearest neighbour by squared distance is copied unchanged, so the
					// thinned level keeps real measured points. At grid (10, 10), neighbour (10.3,
					// 9.9) has 0.10 and (9.5, 10.5) has 0.5, so the first is kept.
					Point3s candidate = null;
					for (int i2 = 0; i2 < objects.length; i2++)
					{
						Point3s point = (Point3s) objects[i2];
						double dx1 = (point.x - gridX);
						double dy1 = (point.y - gridY);
						double distance2 = dx1 * dx1 + dy1 * dy1;
						if (distance2 < minDistance2)
						{
							minDistance2 = distance2;
							candidate = point;
						}
					}
					// 点群に追加
					arrayList.add(new Point3d(candidate.x, candidate.y, candidate.z));
				}
				j++;
			}
			// データが無い
			if (arrayList.isEmpty())
			{
				// When no position qualifies, the node gets no lod.pnt; levels above then find
				// nothing for this square, and processCreateTin skips nodes without point data.
				Chk.wrt("LODConvertPnt2Lod2Action::processMiddlePointForPoint no grid point " + node.folderCurrent.getAbsolutePath());
				return;
			}
			// 配列に点群を設定
			Object[] objects = arrayList.toArray();
			point3d = new Point3d[objects.length];
			System.arraycopy(objects, 0, point3d, 0, objects.length);

			// 保存
			boolean isStore;
			// Output follows the same ZIP-or-folder rule as the lowest level, with lod.pnt as the
			// entry name.
			if (null != zipMultiOutputPnt)
			{
				ByteArrayOutputStream oStream = new ByteArrayOutputStream();
				// エントリー名称
				String zipPath = (node.folderZip.length() > 0 ? node.folderZip + "/" : "") + FILE_NAME_LOD_PNT;
				String folderEntry = ZIP_ROOT_NAME + "/" + zipPath;
				isStore = Point3dStream.writeBinaryFile(point3d, node.rect2dCurrent, oStream, folderEntry, landReport);
				if (isStore)
				{
					// ZIPファイル格納
					isStore = zipMultiOutputPnt.writeEntry(folderEntry, oStream, landReport);
					if (isStore)
					{
						// このノードのパス格納
						node.pathLodPnt = zipPath;
						// Level 0 is labelled top and every other level in this pass middle; the
						// lowest level was labelled during the recursion.
						landReport.report(Reportable.REPORT, zipPath + " 点数=" + point3d.length + (node.levelCurrent == 0 ? " 最上層" : " 中間層"));
					}
				}
			}
			else
			{
				// 出力ファイル作成
				File fileLodPnt = new File(node.folderCurrent, FILE_NAME_LOD_PNT);
				isStore = Point3dStream.writeBinaryFile(point3d, node.rect2dCurrent, fileLodPnt, landReport);
				if (isStore)
				{
					// このノードのファイル格納
					node.fileLodPnt = fileLodPnt;
					landReport.report(Reportable.REPORT, fileLodPnt.getAbsolutePath() + " 点数=" + point3d.length + (node.levelCurrent == 0 ? " 最上層" : " 中間層"));
				}
			}

			// 保存の時
			if (isStore)
			{
				// 現在点数設定 ノード 
				node.countPoint = point3d.length;

				// 点の範囲の追加
				node.rect3dPoint.expand(point3d);

				// 進度 更新
				measureCountCurrent++;
				// レポート用メッセージ
				measureString0 = measureCountCurrent + "/" + measureCountAll;
				// 画面のメモリ状態を更新
				appMediator.updateMemoryStatus();
			}
		}
	}

	/**
	 * TIN用の中間階層の点データ作成 処理
	 * グリッド位置に近辺の点の最小の高さを持つ点を作成する
	 * @param node 作業用ノード
	 * @param dataSetNodeTinLast 最上位ノード
	 * @param levelTarget 処理階層
	 * @param tinLast 最下階層
	 * @param zipMultiInputTin 1つ下の階層の点 ZIP入力
	 * @param zipMultiOutputTin 出力先ZIP
	 */
	private void processMiddlePointForTin(
		DataSetNode node,
		DataSetNode dataSetNodeTinLast,
		int levelTarget,
		int tinLast,
		ZIPMultiInput zipMultiInputTin,
		ZIPMultiOutput zipMultiOutputTin)
	{
		// レポートパネル 取得
		LandReport landReport = appMediator.getLandReport();
		// 中止されたか?
		if (measureCanceled)
			return;

		// 処理階層まで到達していなければ、下に進む
		if (node.levelCurrent < levelTarget)
		{
			// Same descent as the point pass; only existing children are visited.
			for (int i = 0; i < node.child.length; i++)
			{
				if (node.child[i] != null)
					processMiddlePointForTin(node.child[i], dataSetNodeTinLast, levelTarget, tinLast, zipMultiInputTin, zipMultiOutputTin);
			}
			return;
		}
		// 処理階層 処理
		else
		{
			// グリッドのサイズの1.1倍
			double gridSize = node.gridSize * 1.1;
			// 周辺を含めた抽出用矩形
			Rect2d rect2dTmp = new Rect2d(node.rect2dCurrent.minX - gridSize, node.rect2dCurrent.minY - gridSize, node.rect2dCurrent.maxX + gridSize, node.rect2dCurrent.maxY + gridSize);
			// 1つ下が最下層ならlod.pnt、それ以外はtin.pnt
			boolean isLod = node.levelCurrent + 1 == tinLast;
			// 1つ下の階層の点 読み込み
			Point3d[] point3d = listupPointInRectangle0(dataSetNodeTinLast, node.levelCurrent + 1, isLod, rect2dTmp, zipMultiInputTin);
			// 正常に読み込まれたか?
			if (point3d == null)
			{
				// The source is lod.pnt when the level below is the lowest and tin.pnt otherwise,
				// which matches the temporary ZIP that process2 passes in for each round.
				Chk.wrt("LODConvertPnt2Lod2Action::processMiddlePointForTin ERROR null point3d");
				return;
			}

			// 点チェッカに 読み込み点群格納
			PointChecker pointChecker = new PointChecker(rect2dTmp, point3d.length, POINT_PER_TILE);
			int i;
			for (i = 0; i < point3d.length; i++)
				pointChecker.addPoint(point3d[i].x, point3d[i].y, point3d[i].z, point3d[i], false);

			// 基準グリッド
			boolean flag = lodConvertPnt2Lod2Dialog.isGridTrue();
			// 子の三角形（グリッドに合わせない時のみ）
			TriPointTile triPointTileChild = flag ? null : createChildTriPointTile(node);

			// グリッドの終端
			double dx = node.rect2dCurrent.maxX + (node.gridSize * 0.1);
			double dy = node.rect2dCurrent.maxY + (node.gridSize * 0.1);

			// グリッド毎に繰り返し
			ArrayList arrayList = new ArrayList(point3d.length);
			ArrayList neighborPoint = new ArrayList(100);
			int j = 0;
			while (true)
			{
				double gridY = node.rect2dCurrent.minY + (node.gridSize * j);
				if (gridY > dy)
					break;

				int k = 0;
				while (true)
				{
					double gridX = node.rect2dCurrent.minX + (node.gridSize * k);
					if (gridX > dx)
						break;
					k++;

					// 子の三角形の外は処理しない
					boolean isParentRectangle = triPointTileChild == null ? true : triPointTileChild.isInTriangle(gridX, gridY);
					if (!isParentRectangle)
						continue;

					// 近辺の点をとってくる
					int pointCount = pointChecker.listInRectangle(gridX - gridSize, gridY - gridSize, gridX + gridSize, gridY + gridSize, neighborPoint);
					// 4点以上無い時
					if (pointCount < 4)
						continue;

					// 基準グリッドの時、グリッド上に点があるか確認
					Object[] objects = neighborPoint.toArray();
					// The neighbour rules match the point pass: at least four points in the window
					// and, in grid mode, one point on the position.
					if (flag && !isInsideforPoints(gridX, gridY, objects, node.gridSize))
						continue;

					// 近辺の点の最小の高さを取得
					double minZ = Double.POSITIVE_INFINITY;
					// Unlike the point pass, the output point is placed exactly on the grid
					// position with the lowest neighbour height. Neighbour heights 12.4, 11.8,
					// 13.0 and 12.1 give (gridX, gridY, 11.8).
					for (int i2 = 0; i2 < objects.length; i2++)
					{
						Point3s point = (Point3s) objects[i2];
						if (point.z < minZ)
						{
							minZ = point.z;
						}
					}
					// 点群に追加
					arrayList.add(new Point3d(gridX, gridY, minZ));
				}
				j++;
			}
			// データが無い
			if (arrayList.isEmpty())
			{
				Chk.wrt("LODConvertPnt2Lod2Action::processMiddlePointForTin no grid point " + node.folderCurrent.getAbsolutePath());
				return;
			}
			// 配列に点群を設定
			Object[] objects = arrayList.toArray();
			point3d = new Point3d[objects.length];
			System.arraycopy(objects, 0, point3d, 0, objects.length);

			// 保存
			boolean isStore;
			if (null != zipMultiOutputTin)
			{
				ByteArrayOutputStream oStream = new ByteArrayOutputStream();
				// エントリー名称
				String zipPath = (node.folderZip.length() > 0 ? node.folderZip + "/" : "") + FILE_NAME_TIN_PNT;
				String folderEntry = ZIP_ROOT_NAME + "/" + zipPath;
				isStore = Point3dStream.writeBinaryFile(point3d, node.rect2dCurrent, oStream, folderEntry, landReport);
				if (isStore)
				{
					// ZIPファイル格納
					isStore = zipMultiOutputTin.writeEntry(folderEntry, oStream, landReport);
					if (isStore)
					{
						// このノードのパス格納
						node.pathTinPnt = zipPath;
						landReport.report(Reportable.REPORT,
							zipPath + " 点数=" + point3d.length + " TIN用 " + (node.levelCurrent == 0 ? "最上層" : "中間層"));
					}
				}
			}
			else
			{
				// 出力ファイル作成
				File fileTinPnt = new File(node.folderCurrent, FILE_NAME_TIN_PNT);
				isStore = Point3dStream.writeBinaryFile(point3d, node.rect2dCurrent, fileTinPnt, landReport);
				if (isStore)
				{
					// このノードのファイル格納
					node.fileTinPnt = fileTinPnt;
					landReport.report(Reportable.REPORT, fileTinPnt.getAbsolutePath() + " 点数=" + point3d.length + " TIN用 " + (node.levelCurrent == 0 ? "最上層" : "中間層"));
				}
			}

			// 保存の時
			if (isStore)
			{
				// 現在点数設定 ノード 
				node.countPoint = point3d.length;

				// 点の範囲の追加
				node.rect3dPoint.expand(point3d);

				// 進度 更新
				measureCountCurrent++;
				// レポート用メッセージ
				measureString0 = measureCountCurrent + "/" + measureCountAll;
				// 画面のメモリ状態を更新
				appMediator.updateMemoryStatus();
			}
		}
	}

	/** グリッド位置と同じ位置の点があるか確認 */
	private boolean isInsideforPoints(double x, double y, Object[] objects, double gridSize)
	{
		// Returns true as soon as any neighbour lies on the grid position under Geom2d.isSame.
		for (int i = 0; i < objects.length; i++)
		{
			Point3s point = (Point3s) objects[i];
			if (Geom2d.isSame(x, y, point.x, point.y))
				return true;
		}
		return false;
	}

	/**
	 * 4分割した範囲のZIPフォルダ名称を返す。
	 * @param rootFolder
	 * @return 分割範囲(createRect2d0の順)に対応するフォルダ名の配列
	 */
	static String[] createFolder(String rootFolder)
	{
		// Names are two digits, X then Y, appended to the parent's path; the root's empty path
		// gives 00 to 11, and a child of 01 gets 01/00 to 01/11.
		String[] zipFolder = new String[4];
		if (rootFolder != null && rootFolder.length() > 0)
		{
			zipFolder[0] = rootFolder + "/00";
			zipFolder[1] = rootFolder + "/01";
			zipFolder[2] = rootFolder + "/10";
			zipFolder[3] = rootFolder + "/11";
		}
		else
		{
			zipFolder[0] = "00";
			zipFolder[1] = "01";
			zipFolder[2] = "10";
			zipFolder[3] = "11";
		}
		return zipFolder;
	}

	/**
	 * 4分割した範囲のフォルダを返す。
	 */
	static File[] createFolder(File rootFolder)
	{
		// 対象階層に対して、4分割する。
		File[] folder = new File[4];
		// Same order as the ZIP names, so folder[i], zipFolder[i] and rect2d[i] describe the same
		// quadrant.
		folder[0] = new File(rootFolder, "00");
		folder[1] = new File(rootFolder, "01");
		folder[2] = new File(rootFolder, "10");
		folder[3] = new File(rootFolder, "11");
		return folder;
	}

	/** 4分割した矩形の範囲を返す。 */
	static Rect2d[] createRect2d0(double rootX, double rootY, double rootSize)
	{
		// 4分割する。
		Rect2d[] rect2d0 = new Rect2d[4];
		// Origin (0, 0) with half-side 50 gives [0-50, 0-50], [0-50, 50-100], [50-100, 0-50] and
		// [50-100, 50-100], the order of 00, 01, 10 and 11.
		rect2d0[0] = createRect2d1(rootX, rootY, rootSize);
		rect2d0[1] = createRect2d1(rootX, rootY + rootSize, rootSize);
		rect2d0[2] = createRect2d1(rootX + rootSize, rootY, rootSize);
		rect2d0[3] = createRect2d1(rootX + rootSize, rootY + rootSize, rootSize);
		return rect2d0;
	}

	/**
	 * 正方形の範囲を返す。
	 * @param rootX 最小X座標
	 * @param rootY 最小Y座標
	 * @param rootSize 辺の長さ
	 * @return 正方形の範囲
	 */
	private static Rect2d createRect2d1(double rootX, double rootY, double rootSize)
	{
		// Each square is closed on all sides here; overlap on shared borders is handled by the
		// tolerance in processLowestPoint.
		Rect2d rect2d = new Rect2d(rootX, rootY, rootX + rootSize, rootY + rootSize);
		return rect2d;
	}

	/**
	 * 分割ファイルＰＮＴの範囲から、矩形チェッカを生成する。
	 * @param dataSetPnts 分割ファイルＰＮＴ群
	 * @return 矩形チェッカ
	 */
	private RectChecker createRectChecker(DataSetPnt[] dataSetPnts)
	{
		// 全矩形を一括する範囲の算出
		Rect2d rect2dWhole = new Rect2d();
		// 分割ファイルPNT群に対して
		int i;
		// The index covers the union of all file rectangles, and each file is stored with itself
		// as the source object, which processLowestPoint reads back through getSource.
		for (i = 0; i < dataSetPnts.length; i++)
		{
			// 全矩形をマージ
			rect2dWhole.expand(dataSetPnts[i].rect3d);
		}

		// 矩形チェッカ生成
		RectChecker rectChecker = new RectChecker(rect2dWhole, dataSetPnts.length, RECTANGLE_PER_TILE);

		// 分割ファイルPNTに対して
		for (i = 0; i < dataSetPnts.length; i++)
		{
			// 矩形チェッカに矩形格納　
			rectChecker.addRect(dataSetPnts[i].rect3d.minX, dataSetPnts[i].rect3d.minY, dataSetPnts[i].rect3d.maxX, dataSetPnts[i].rect3d.maxY, dataSetPnts[i]);
		}
		return rectChecker;
	}

	/**
	 *　点群のフォルダを読み込んで、点群ファイル毎の範囲を求める。
	 */
	private DataSetPnt[] createDataSetPnt()
	{
		// Only each file's extent is kept; DataSetPnt stores the file and its rectangle, and the
		// points are read again when a lowest node needs them.
		LandReport landReport = appMediator.getLandReport();

		// 入力フォルダ(ポイント)
		String openPnt = lodConvertPnt2Lod2Dialog.getOpenPnt();
		// ファイルリスト作成
		File fileOpenPnt = new File(openPnt);
		File[] listFiles = fileOpenPnt.listFiles();

		// データセット格納用リストを作成する
		ArrayList arrayList = new ArrayList(listFiles.length);

		int i;
		for (i = 0; i < listFiles.length; i++)
		{
			// pntファイルのみ
			if (StringUtil.isSameExtension(listFiles[i].getName(), "pnt"))
			{
				Rect3d rect3d = new Rect3d();

				// 範囲の読み込み
				Point3d[] point3d = Point3dStream.readBinaryFile(listFiles[i], 0, rect3d, landReport);

				// Files whose read returns null are skipped; if none remain the method returns
				// null and process2 stops.
				if (point3d != null)
				{
					// データセットに格納
					DataSetPnt dataSetPnt = new DataSetPnt(listFiles[i], rect3d);
					arrayList.add(dataSetPnt);
				}
			}
		}
		// 分割ファイルポイントなし
		if (arrayList.isEmpty())
			return null;

		// 配列を作成する
		Object[] objects = arrayList.toArray();
		DataSetPnt[] dataSetPnt1 = new DataSetPnt[objects.length];
		System.arraycopy(objects, 0, dataSetPnt1, 0, objects.length);
		return dataSetPnt1;
	}

	/**
	 * 指定階層のノードから、矩形範囲内の点を取得する。
	 */
	private Point3d[] listupPointInRectangle0(
		DataSetNode dataSetNode,
		int levelTarget,
		boolean isLod,
		Rect2d rect2d,
		ZIPMultiInput zipMultiInput)
	{
		// レポートパネル 取得
		appMediator.getLandReport();

		// 範囲内のポイントを読み込んでリストに格納する。
		ArrayList arrayList = new ArrayList(10000);
		// The recursive helper appends matches to one list; an empty result is returned as null,
		// which callers treat as no data.
		listupPointInRectangle1(dataSetNode, levelTarget, isLod, rect2d, zipMultiInput, arrayList);
		// 点がない
		if (arrayList.isEmpty())
			return null;
		// Point3d作成
		Object[] objects = arrayList.toArray();
		Point3d point3d[] = new Point3d[objects.length];
		System.arraycopy(objects, 0, point3d, 0, objects.length);
		return point3d;
	}

	/** 
	 * 指定階層のノードから、矩形範囲内の点をリストに追加する（再帰処理）。
	 */
	private void listupPointInRectangle1(
		DataSetNode dataSetNode,
		int levelTarget,
		boolean isLod,
		Rect2d rect2d,
		ZIPMultiInput zipMultiInput,
		ArrayList arrayList)
	{
		// レポートパネル 取得
		appMediator.getLandReport();
		// 指定矩形に対して現在の矩形が範囲外か
		if (!dataSetNode.rect2dCurrent.isIntersect(rect2d))
			return;

		// 対象階層の時
		if (levelTarget == dataSetNode.levelCurrent)
		{
			// At the target level the node's lod.pnt or tin.pnt is read, from the ZIP when a path
			// was recorded and from a file otherwise, then filtered inclusively by the rectangle.
			Point3d[] point3d = dataSetNode.getPoint3d(isLod, zipMultiInput);
			// ポイントが無い
			if (point3d == null)
				return;
			int i;
			for (i = 0; i < point3d.length; i++)
			{
				// 指定矩形内
				if (rect2d.minX <= point3d[i].x && point3d[i].x <= rect2d.maxX && rect2d.minY <= point3d[i].y && point3d[i].y <= rect2d.maxY)
				{
					arrayList.add(point3d[i]);
				}
			}
			return;
		}

		// 対象階層でないなら掘り下げる。
		int i;
		// Children that are missing or outside the rectangle are skipped, so only the branches
		// that can hold matches are read.
		for (i = 0; i < dataSetNode.child.length; i++)
		{
			// 階層
			if (dataSetNode.child[i] == null)
				continue;
			// 矩形
			if (!dataSetNode.child[i].rect2dCurrent.isIntersect(rect2d))
				continue;
			// 再帰処理
			listupPointInRectangle1(dataSetNode.child[i], levelTarget, isLod, rect2d, zipMultiInput, arrayList);
		}
	}

	/**
	 * 処理 TIN作成 再帰処理
	 * 最下層は点からTINを作成し、それ以外は子のTINを切り取って間引く
	 * @param dataSetNodeTmp 作業用ノード
	 * @param dataSetNodeTinLast 最上位ノード
	 * @param levelTarget 処理階層
	 * @param tinLast 最下階層
	 * @param zipMultiInputLodLow 点 ZIP入力
	 * @param zipMultiInputTinTmp 子のTIN ZIP入力
	 * @param zipMultiOutputTin 出力先ZIP
	 */
	private void processCreateTin(
		DataSetNode dataSetNodeTmp,
		DataSetNode dataSetNodeTinLast,
		int levelTarget,
		int tinLast,
		ZIPMultiInput zipMultiInputLodLow,
		ZIPMultiInput zipMultiInputTinTmp,
		ZIPMultiOutput zipMultiOutputTin)
	{
		// レポートパネル 取得
		LandReport landReport = appMediator.getLandReport();

		// 中止されたか?
		if (measureCanceled)
			return;

		// 処理階層ではない。
		if (dataSetNodeTmp.levelCurrent < levelTarget)
		{
			// 次の階層へ進む
			for (int i = 0; i < dataSetNodeTmp.child.length; i++)
			{
				// Descent stops at the target level; nodes above it hold no TIN work in this pass.
				if (dataSetNodeTmp.child[i] != null)
					processCreateTin(dataSetNodeTmp.child[i], dataSetNodeTinLast, levelTarget, tinLast, zipMultiInputLodLow, zipMultiInputTinTmp, zipMultiOutputTin);
			}
			return;
		}
		// 最下層である。
		else if (levelTarget == tinLast)
		{
			// 作成済みか?
			if (dataSetNodeTmp.pathLodPnt == null && dataSetNodeTmp.fileLodPnt == null)
			{
				// A lowest node with no stored lod.pnt gets no TIN, since neither a ZIP path nor a
				// file was recorded for it.
				Chk.wrt("LODConvertPnt2Lod2Action::processCreateTin null fileLodPnt");
				return;
			}
		}
		else
		{
			// 作成済みか?
			if (dataSetNodeTmp.pathTinPnt == null && dataSetNodeTmp.fileTinPnt == null)
			{
				// An upper node whose tin.pnt was not written is skipped, and so its TIN is never
				// built.
				Chk.wrt("LODConvertPnt2Lod2Action::processCreateTin null fileTinPnt");
				return;
			}
		}

		// グリッドのサイズの1.1倍
		double gridSize = dataSetNodeTmp.gridSize * 1.1;

		// グリッドに合わせない時はオフセット値以上にする
		if (lodConvertPnt2Lod2Dialog.isGridFalse())
		{
			// Without grid alignment the margin is at least the dialog offset: grid 2.0 gives 2.2,
			// raised to 5 when the offset is 5.
			double offset = lodConvertPnt2Lod2Dialog.getOffset();
			if (gridSize < offset)
				gridSize = offset;
		}
		// 周辺を含めた抽出用矩形
		Rect2d rect2dTmp = new Rect2d(dataSetNodeTmp.rect2dCurrent.minX - gridSize, dataSetNodeTmp.rect2dCurrent.minY - gridSize, dataSetNodeTmp.rect2dCurrent.maxX + gridSize, dataSetNodeTmp.rect2dCurrent.maxY
			+ gridSize);

		TriPoint[] triPoints;
		// Upper levels do not triangulate points: they merge the children's TINs from the ZIP,
		// clip them to the node square with three-decimal rounding, and keep one triangle in four.
		if (levelTarget < tinLast)
		{
			Chk.wrt("LODConvertPnt2Lod2Action::processCreateTin levelTarget=" + levelTarget);
			// 子の三角形取得
			TriPointTile triPointTileTmp = createChildTriPointTile(dataSetNodeTmp, zipMultiInputTinTmp);
			// No readable child TIN means no TIN for this node.
			if (triPointTileTmp == null)
				return;
			Chk.wrt("LODConvertPnt2Lod2Action::processCreateTin tripoint.size=" + triPointTileTmp.size());

			// 現在の範囲で切り取る
			RoundNumber roundNumber = new RoundNumber(DECIMAL_PLACE_3, DECIMAL_PLACE_3, DECIMAL_PLACE_3);
			// Clipping keeps only the parts of triangles inside the node square, so parent TINs do
			// not overlap their neighbours.
			TriPointClipRect triPointClipRect = new TriPointClipRect(
				dataSetNodeTmp.rect2dCurrent.minX,
				dataSetNodeTmp.rect2dCurrent.minY,
				dataSetNodeTmp.rect2dCurrent.maxX,
				dataSetNodeTmp.rect2dCurrent.maxY,
				triPointTileTmp.size(),
				roundNumber);
			triPointTileTmp.sendTriPointToProcessable(triPointClipRect);

			// 切り取った三角形
			ArrayList arrayListTriPoint = triPointClipRect.getTriPointList();
			if (arrayListTriPoint == null || arrayListTriPoint.isEmpty())
			{
				Chk.wrt("LODConvertPnt2Lod2Action::processCreateTin no triPointTile");
				return;
			}
			// 並び替え処理
			Object[] objects = arrayListTriPoint.toArray();
			// Sorting by TriPoint's natural order makes the one-in-four choice repeatable;
			// separateTriPoint sorts again before splitting.
			Arrays.sort(objects);

			// 転記
			TriPoint[] triPoints0 = new TriPoint[objects.length];
			System.arraycopy(objects, 0, triPoints0, 0, objects.length);

			// 1/4に間引く
			TriPoint[][] triPoints1 = separateTriPoint(triPoints0);
			if (triPoints1 == null)
			{
				Chk.wrt("LODConvertPnt2Lod2Action::processCreateTin null triPoint1");
				return;
			}
			// Only the quarter is kept: ten triangles give indexes 0, 4 and 8, three triangles.
			// Input here is never empty, so this part always has at least one.
			triPoints = triPoints1[1];
		}
		else
		{
			// At the lowest level the node's own lod.pnt is read from the square widened by the
			// margin, so triangles reach across the border before clipping.
			Point3d[] point3d1 = listupPointInRectangle0(dataSetNodeTinLast, dataSetNodeTmp.levelCurrent, levelTarget == tinLast, rect2dTmp, zipMultiInputLodLow);
			// 正常に読み込まれたか?
			if (point3d1 == null)
			{
				Chk.wrt("LODConvertPnt2Lod2Action::processCreateTin ERROR null point3d");
				return;
			}
			// Fewer than three points cannot form a triangle, so no TIN is stored.
			if (point3d1.length < 3)
				return;

			// TIN生成
			TriPointTile triPointTile = TINUtil.createPointTIN(point3d1, null);
			// removeLongSide then drops triangles with an edge longer than the square root of 2
			// times the margin, about 3.11 for a margin of 2.2, so gaps in the data stay open
			// instead of being bridged.
			if (triPointTile == null)
			{
				Chk.wrt("LODConvertPnt2Lod2Action::processCreateTin ERROR null triPointTile");
				return;
			}

			// 長い辺の三角形を除く
			TriPointTile triPointSmall = TriPointTile.removeLongSide(triPointTile, Math.sqrt(2.0) * gridSize);
			if (triPointSmall == null)
			{
				Chk.wrt("LODConvertPnt2Lod2Action::processCreateTin ERROR null triPointTile");
				return;
			}

			// 現在の範囲で切り取る
			RoundNumber roundNumber = new RoundNumber(DECIMAL_PLACE_3, DECIMAL_PLACE_3, DECIMAL_PLACE_3);
			// Clipping to the node square removes the margin triangles that were only there to
			// shape the border edges.
			TriPointClipRect triPointClipRect = new TriPointClipRect(
				dataSetNodeTmp.rect2dCurrent.minX,
				dataSetNodeTmp.rect2dCurrent.minY,
				dataSetNodeTmp.rect2dCurrent.maxX,
				dataSetNodeTmp.rect2dCurrent.maxY,
				triPointSmall.size(),
				roundNumber);
			triPointSmall.sendTriPointToProcessable(triPointClipRect);

			ArrayList arrayListTriPoint = triPointClipRect.getTriPointList();
			if (arrayListTriPoint == null || arrayListTriPoint.isEmpty())
			{
				Chk.wrt("LODConvertPnt2Lod2Action::processCreateTin no triPointTile");
				return;
			}
			Object[] objects = arrayListTriPoint.toArray();

			// 転記
			triPoints = new TriPoint[objects.length];
			System.arraycopy(objects, 0, triPoints, 0, objects.length);
		}
		// 出力
		boolean isStore;
		// Stored as lod.tin; pathLodTin is what the next level up reads through
		// createChildTriPointTile with the ZIP reader.
		if (null != zipMultiOutputTin)
		{
			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
			// エントリー名称
			String zipPath = (dataSetNodeTmp.folderZip.length() > 0 ? dataSetNodeTmp.folderZip + "/" : "") + FILE_NAME_LOD_TIN;
			String folderEntry = ZIP_ROOT_NAME + "/" + zipPath;

			// The triangle extent and count recorded on success end up in this node's lod.lod.
			isStore = TriPointStream.writeBinaryFile(triPoints, dataSetNodeTmp.rect2dCurrent, oStream, folderEntry, landReport);
			if (isStore)
			{
				isStore = zipMultiOutputTin.writeEntry(folderEntry, oStream, landReport);
				if (isStore)
				{
					// このノードのパス格納
					dataSetNodeTmp.pathLodTin = zipPath;
					landReport.report(Reportable.REPORT, zipPath + " 三角形の数=" + triPoints.length + (levelTarget == tinLast ? " 最下層" : (levelTarget == 0 ? " 最上層" : " 中間層")));
				}
			}
		}
		else
		{
			// 出力ファイル作成
			File fileLodTin = new File(dataSetNodeTmp.folderCurrent, FILE_NAME_LOD_TIN);
			// In folder mode fileLodTin is set and the file is written next to the node's other
			// data.
			isStore = TriPointStream.writeBinaryFile(triPoints, dataSetNodeTmp.rect2dCurrent, fileLodTin, landReport);
			if (isStore)
			{
				// このノードのファイル格納
				dataSetNodeTmp.fileLodTin = fileLodTin;
				landReport.report(Reportable.REPORT,
					fileLodTin.getAbsolutePath() + " 三角形の数=" + triPoints.length + (levelTarget == tinLast ? " 最下層" : (levelTarget == 0 ? " 最上層" : " 中間層")));
			}
		}

		// 保存の時
		if (isStore)
		{
			// 三角形数設定 ノード 
			dataSetNodeTmp.countTriangle = triPoints.length;
			// 点の範囲の追加
			dataSetNodeTmp.rect3dPoint.expand(triPoints);

			// 進度 更新
			measureCountCurrent++;
			// レポート用メッセージ
			measureString0 = measureCountCurrent + "/" + measureCountAll;
			// 画面のメモリ状態を更新
			appMediator.updateMemoryStatus();
		}
	}

	/**
	 * LODファイル名からフォルダを返す。
	 */
	static File getTopFolder(String filePathName0)
	{
		// The name is cut at its last .lod and given a _lod suffix: out/area.lod becomes
		// out/area_lod. A name with no .lod would make lastIndexOf return -1 and subSequence throw
		// IndexOutOfBoundsException.
		String path = (String) filePathName0.subSequence(0, filePathName0.lastIndexOf(".lod"));
		// フォルダ名称作成 ベースフォルダ
		String folderPath = path + "_lod";
		// ベースフォルダ 作成
		File folderBase = new File(folderPath);
		return folderBase;
	}

	/*　正射画像関連　*/
	/**
	 * 正射画像の処理 TIFFを最下層のノード毎に切り出してZIPファイルにまとめる
	 * @param dataSetNode 最上位ノード
	 * @param levelLowest 最下階層
	 * @param zipMultiOutputImage 出力先ZIP
	 * @param isImageJpg JPGか
	 * @return 処理できたか
	 */
	private boolean processImageFirst0(
		DataSetNode dataSetNode,
		int levelLowest,
		ZIPMultiOutput zipMultiOutputImage,
		boolean isImageJpg)
	{ // レポートパネル 取得
		// The folder is checked again here, but failures go to the report panel rather than a
		// dialog, and the method returns false so no texture pass runs.
		LandReport landReport = appMediator.getLandReport();

		// フォルダ(TIF)
		String openTif = lodConvertPnt2Lod2Dialog.getOpenTif();
		// openTif　有りか?
		if (openTif == null || openTif.length() == 0)
		{
			landReport.report(Reportable.WARNING, "入力フォルダ(TIF)が指定されていません");
			return false;
		}

		// フォルダ(TIF) 存在チェック
		File fileFolder = new File(openTif);
		if (!fileFolder.exists())
		{
			landReport.report(Reportable.WARNING, "フォルダ[" + openTif + "]がありません");
			return false;
		}
		if (!fileFolder.isDirectory())
		{
			landReport.report(Reportable.WARNING, "フォルダ[" + openTif + "]はフォルダではありません");
			return false;
		}

		// 全ファイルリスト作成
		File[] files = fileFolder.listFiles();
		if (files == null || files.length == 0)
		{
			landReport.report(Reportable.WARNING, "フォルダ[" + openTif + "]にファイルがありません");
			return false;
		}

		// TIFF用リスト作成
		ArrayList arrayList = new ArrayList(files.length);
		int i;
		for (i = 0; i < files.length; i++)
		{
			// 取得 ファイル名称
			String fileName = files[i].getName();
			// .tif, .tiff?
			if (StringUtil.isSameExtension(fileName, ".tif") || StringUtil.isSameExtension(fileName, ".tiff"))
				arrayList.add(files[i]);
		}

		// 対象ファイル無し
		if (arrayList.isEmpty())
		{
			landReport.report(Reportable.WARNING, "フォルダ[" + openTif + "]にファイルがありません");
			return false;
		}

		// The total is set to the TIFF count for this pass; process2 puts back the node-based
		// totals afterwards.
		Object[] objects = arrayList.toArray();
		// 全ファイル数を指定
		measureCountAll = objects.length;

		// Files are processed one by one and each image is released before the next is read; a
		// file that fails is skipped, and only cancellation returns false.
		for (i = 0; i < objects.length; i++)
		{
			File fileTmpGetTif = (File) objects[i];
			// 処理済み数の指定
			measureCountCurrent = i;
			// 表示文字列指定
			measureString0 = (i + 1) + "/" + objects.length + " " + fileTmpGetTif.getName();

			// 画像処理
			processImageFirst1(dataSetNode, levelLowest, fileTmpGetTif, zipMultiOutputImage, isImageJpg);

			// 画面のメモリ状態を更新
			appMediator.updateMemoryStatus();

			// 中止されたか?
			if (measureCanceled)
				return false;
		}

		// True means the loop finished, even if some files were skipped or produced no pieces.
		return true;
	}

	/**
	 * TIFFを1つ読み込み、範囲を求めて最下層のノード毎に切り出す
	 */
	private void processImageFirst1(
		DataSetNode dataSetNode,
		int levelLowest,
		File fileTmpImage,
		ZIPMultiOutput zipMultiOutputImage,
		boolean isImageJpg)
	{
		// レポートパネル 取得
		LandReport landReport = appMediator.getLandReport();

		Rect2d rect2dSheet;
		// 0 reads the image's world file, 1 reads GeoTIFF tags with the dialog's coordinate
		// number, and any other value is passed to SheetUtil as the sheet level used with the file
		// name.
		int mapLevel = lodConvertPnt2Lod2Dialog.getMapLevelTif();
		// ワールドファイルを読み込む
		if (mapLevel == 0)
		{
			String worldFileName = TFWDataUtil.getWorldFileName(fileTmpImage.getAbsolutePath());

			// 図郭の範囲 算出
			TFWData worldFile1 = new TFWData();
			boolean isRead = worldFile1.readWorldFile(worldFileName, landReport);
			if (!isRead)
				return;
			// The image's pixel size together with the world file gives the covered rectangle;
			// null means the two cannot be combined.
			rect2dSheet = worldFile1.getWorldRectangle(fileTmpImage);
			if (rect2dSheet == null)
			{
				landReport.report(Reportable.WARNING, fileTmpImage.getAbsolutePath() + "とワールドファイルから範囲が特定できません");
				Chk.wrt("LODConvertPnt2Lod2Action::processImageFirst1 null rect2dSheet " + fileTmpImage.getAbsolutePath());
				return;
			}
		}
		// GeoTIFFを読み込む
		else if (mapLevel == 1)
		{
			int coordNumber = lodConvertPnt2Lod2Dialog.getCoordNumber();
			rect2dSheet = TIFUtil.getWorldRectangle(fileTmpImage, coordNumber, landReport);
			if (rect2dSheet == null)
			{
				landReport.report(Reportable.WARNING, fileTmpImage.getAbsolutePath() + "のGeoTIFF情報からの範囲が特定できません");
				Chk.wrt("LODConvertPnt2Lod2Action::processImageFirst1 null rect2dSheet " + fileTmpImage.getAbsolutePath());
				return;
			}
		}
		// 図郭名から求める
		else
		{
			// getSheetRect reports its own warning too, so this case produces two warning lines.
			rect2dSheet = getSheetRect(fileTmpImage, mapLevel, landReport);
			if (rect2dSheet == null)
			{
				landReport.report(Reportable.WARNING, fileTmpImage.getAbsolutePath() + "の名称から図郭が特定できません");
				Chk.wrt("LODConvertPnt2Lod2Action::processImageFirst1 null rect2dSheet " + fileTmpImage.getAbsolutePath());
				return;
			}
		}

		// データ範囲外の場合は処理しない
		if (!dataSetNode.rect2dCurrent.isIntersect(rect2dSheet))
			return;

		// BufferedImage作成
		BufferedImage bufferedImage0Tmp = null;
		// Images outside the root square were skipped before this, so only overlapping TIFFs are
		// decoded into memory.
		try
		{
			// ファイル読み込み
			bufferedImage0Tmp = ImageIO.read(fileTmpImage);
			// 読み込み有効か?
			if (bufferedImage0Tmp == null)
			{
				landReport.report(Reportable.WARNING, fileTmpImage.getAbsolutePath() + "のリードできませんでした");
				return;
			}
		}
		// ImageIO.read 例外処理
		catch (IOException ioException)
		{
			landReport.report(Reportable.WARNING, fileTmpImage.getAbsolutePath() + "のリードでエラーが発生しました");
			return;
		}

		// 中止されたか?
		if (measureCanceled)
			return;

		// The full image stays in memory while every overlapping lowest node takes its piece from
		// it.
		int orgW0Tmp = bufferedImage0Tmp.getWidth();
		int orgH0Tmp = bufferedImage0Tmp.getHeight();

		// 地理座標から画像座標への変換行列
		// (左下　右下　左上)　->（0,0)　(width,0)　(0,height)
		double imgmat[][] = Geom2d.getMatrix(rect2dSheet.minX, rect2dSheet.minY, rect2dSheet.maxX, rect2dSheet.minY, rect2dSheet.minX, rect2dSheet.maxY, 0, 0, orgW0Tmp, 0, 0, orgH0Tmp);
		// The matrix maps the sheet's lower-left, lower-right and upper-left corners to (0,0),
		// (w,0) and (0,h), so image Y grows upward; processImageFirst2 flips it to raster rows by
		// subtracting from the height.
		processImageFirst2(dataSetNode, levelLowest, rect2dSheet, bufferedImage0Tmp, fileTmpImage, imgmat, zipMultiOutputImage, isImageJpg);
	}

	/**
	 * 最下層のノードの範囲で画像を切り出して保存する（再帰処理）
	 */
	private void processImageFirst2(
		DataSetNode dataNode0,
		int levelLowest,
		Rect2d rect2dSheet,
		BufferedImage bufferedImage0,
		File fileTmpImage,
		double[][] matrix0,
		ZIPMultiOutput zipMultiOutputImage,
		boolean isJpg)
	{
		// レポートパネル 取得
		LandReport landReport = appMediator.getLandReport();

		// 中止されたか?
		if (measureCanceled)
			return;

		// Whole subtrees outside the image are pruned before reaching the lowest level.
		if ((dataNode0.rect2dCurrent.isIntersect(rect2dSheet)) == false)
			return;

		// 最終階層でない。
		if (dataNode0.levelCurrent < levelLowest)
		{
			int j;
			for (j = 0; j < dataNode0.child.length; j++)
			{
				if (dataNode0.child[j] != null)
					processImageFirst2(dataNode0.child[j], levelLowest, rect2dSheet, bufferedImage0, fileTmpImage, matrix0, zipMultiOutputImage, isJpg);
			}
			return;
		}

		// 元画像のサイズ(幅、高さ)
		int orgW0Tmp = bufferedImage0.getWidth();
		int orgH0Tmp = bufferedImage0.getHeight();
		// ノードの範囲と画像の範囲の重なり
		Rect2d rect2dTmp = dataNode0.rect2dCurrent.getIntersection(rect2dSheet);
		// The intersection is empty only when the rectangles merely touch; nothing is cut then.
		if (rect2dTmp == null)
		{
			return;
		}
		// 重なりを画像座標にする
		Rect2d rect2dImage = (Rect2d) rect2dTmp.clone();
		// The rectangle is cloned first because transform changes it in place, and rect2dTmp is
		// still needed in geographic units for the world file.
		rect2dImage.transform(matrix0);
		// 四捨五入
		double x1 = rect2dImage.minX + 0.4999999;
		// Adding 0.4999999 and truncating rounds to the nearest pixel. Overlap x 100.3 to 350.6
		// and y 200.2 to 600.7 in a 1000 by 800 image gives x1 100, x2 351, y1 601, y2 200, hence
		// ix 100, iy 800 - 601 = 199, iw 251, ih 401.
		double y1 = rect2dImage.maxY + 0.4999999;
		double x2 = rect2dImage.maxX + 0.4999999;
		double y2 = rect2dImage.minY + 0.4999999;

		// 切り出す位置と幅高さを決め、画像範囲でクランプする。
		int ix = (int) (x1);
		// The top edge maxY becomes the first raster row, so the row index is the height minus y1.
		int iy = orgH0Tmp - (int) y1;
		int iw = (int) (x2) - (int) (x1);
		int ih = (int) (y1) - (int) (y2);
		if (iw <= 0 || ih <= 0)
		{
			Chk.wrt("LODConvertPnt2Lod2Action::processImageFirst1 w=" + iw + " h=" + ih);
			return;
		}
		// Rounding at the image edge can go one pixel outside the raster; start positions are
		// clamped to zero and sizes trimmed so getSubimage stays inside.
		if (ix < 0)
		{
			Chk.wrt("LODConvertPnt2Lod2Action::processImageFirst1 x=" + ix);
			ix = 0;
		}
		if (iy < 0)
		{
			Chk.wrt("LODConvertPnt2Lod2Action::processImageFirst1 y=" + iy);
			iy = 0;
		}
		// The width and height are trimmed rather than shifted, so the piece keeps its position
		// and only loses what lies outside the raster.
		if (ix + iw > orgW0Tmp)
		{
			Chk.wrt("LODConvertPnt2Lod2Action::processImageFirst1 x=" + ix + " w=" + iw + " x+w=" + (ix + iw) + " orgW=" + orgW0Tmp);
			iw = orgW0Tmp - ix;
		}
		if (iy + ih > orgH0Tmp)
		{
			Chk.wrt("LODConvertPnt2Lod2Action::processImageFirst1 y=" + iy + " h=" + ih + " y+h=" + (iy + ih) + " orgH=" + orgH0Tmp);
			ih = orgH0Tmp - iy;
		}
		// Clamping can leave nothing, for example when the overlap is less than a pixel at the
		// border; such nodes get no piece.
		if (iw <= 0 || ih <= 0)
		{
			Chk.wrt("LODConvertPnt2Lod2Action::processImageFirst1 w=" + iw + " h=" + ih);
			return;
		}
		// 画像を切り出す。
		BufferedImage bufferedImage1 = bufferedImage0.getSubimage(ix, iy, iw, ih);

		// 元名称
		String fileTmpImageName = StringUtil.getBodyName(fileTmpImage.getName());

		// ZIPに保存
		if (null != zipMultiOutputImage)
		{
			// The list is created the first time and gets one path per TIFF overlapping the node,
			// so a node on a sheet border collects several pieces that processImageSecond1 later
			// merges.
			if (dataNode0.pathOrthoJpg == null)
				dataNode0.pathOrthoJpg = new ArrayList(4);

			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
			// 画像のエントリー名称
			String zipPath = (dataNode0.folderZip.length() > 0 ? dataNode0.folderZip + "/" : "") + fileTmpImageName + (isJpg ? ".jpg" : ".png");
			String folderEntryJpg = ZIP_ROOT_NAME + "/" + zipPath;
			// The piece is named after the TIFF's base name, so pieces from different sheets in
			// one node do not collide.
			boolean isStore = ImageUtil.saveImageFile(bufferedImage1, oStream, isJpg ? "jpg" : "png", landReport);
			if (!isStore)
			{
				// エラー時
				landReport.report(Reportable.WARNING, folderEntryJpg + "の保存に失敗しました");
				return;
			}
			// ZIP画像保存
			isStore = zipMultiOutputImage.writeEntry(folderEntryJpg, oStream, landReport);
			if (!isStore)
			{
				// エラー時
				landReport.report(Reportable.WARNING, folderEntryJpg + "の保存に失敗しました");
				return;
			}
			// 画像のパスを追加
			dataNode0.pathOrthoJpg.add(zipPath);

			// The world file pairs the geographic overlap with the trimmed pixel size, which
			// processImageSecond1 reads back to place the piece.
			ByteArrayOutputStream oStream1 = new ByteArrayOutputStream();
			// ワールドファイルのエントリー名称
			String zipPath1 = (dataNode0.folderZip.length() > 0 ? dataNode0.folderZip + "/" : "") + fileTmpImageName + (isJpg ? ".jgw" : ".pgw");
			String folderEntryJgw = ZIP_ROOT_NAME + "/" + zipPath1;
			// ワールドファイル データ作成
			isStore = TFWDataUtil.writeWorldFile(rect2dTmp, iw, ih, oStream1, folderEntryJgw, landReport);
			if (!isStore)
			{
				// エラー時
				landReport.report(Reportable.WARNING, folderEntryJgw + "の保存に失敗しました");
				return;
			}
			// ZIPワールドファイル保存
			isStore = zipMultiOutputImage.writeEntry(folderEntryJgw, oStream1, landReport);
			if (!isStore)
			{
				// エラー時
				landReport.report(Reportable.WARNING, folderEntryJgw + "の保存に失敗しました");
				return;
			}
			// 画面のメモリ状態を更新
			appMediator.updateMemoryStatus();
		}
		// フォルダに保存
		else
		{
			// In folder mode pieces are written into the node folder, where processImageSecond1
			// later finds them by extension.
			File fileJpg = new File(dataNode0.folderCurrent, fileTmpImageName + (isJpg ? ".jpg" : ".png"));
			// 画像保存
			boolean isStore = ImageUtil.saveImageFile(bufferedImage1, fileJpg, landReport);
			if (!isStore)
			{
				// エラー時
				landReport.report(Reportable.WARNING, fileJpg.getAbsolutePath() + "の保存に失敗しました");
				return;
			}
			// ワールドファイル保存
			String tfwPathName = new File(dataNode0.folderCurrent, fileTmpImageName + (isJpg ? ".jgw" : ".pgw")).getAbsolutePath();
			// The memory status is updated only when the world file is written; a failed write is
			// left to TFWDataUtil's own reporting.
			isStore = TFWDataUtil.writeWorldFile(tfwPathName, rect2dTmp, iw, ih, landReport);
			if (isStore)
			{
				// 画面のメモリ状態を更新
				appMediator.updateMemoryStatus();
			}
		}
	}

	/**
	 * 図郭 名称より範囲を返す。
	 * @param fileTmpImage ファイル
	 * @return　範囲
	 */
	private Rect2d getSheetRect(File fileTmpImage, int mapLevel, LandReport landReport)
	{
		// ファイル名称から図郭の範囲
		String tiffName = StringUtil.getBodyName(fileTmpImage.getName());
		// The file's base name is the sheet name, and mapLevel selects the sheet scale passed to
		// SheetUtil.
		Rect2d rect2dRet = SheetUtil.getSheetRect(tiffName, mapLevel);
		if (rect2dRet == null)
		{
			if (landReport != null)
				landReport.report(Reportable.WARNING, "図郭名から範囲が計算できません " + fileTmpImage.getAbsolutePath());
			return null;
		}
		return rect2dRet;
	}

	/**
	 * 最下層の正射画像作成 再帰処理
	 */
	private void processImageSecond0(
		DataSetNode dataNode0,
		int levelLowest,
		int textureSizeOrg,
		ZIPMultiInput zipMultiInputImage,
		ZIPMultiOutput zipMultiOutputImage,
		boolean isImageJpg)
	{ // レポートパネル 取得
		// Only lowest-level nodes are processed; the recursion passes through interior nodes with
		// existing children.
		appMediator.getLandReport();
		// 中止されたか?
		if (measureCanceled)
			return;

		// 最終階層ではない。
		if (dataNode0.levelCurrent < levelLowest)
		{
			int j;
			for (j = 0; j < dataNode0.child.length; j++)
			{
				if (dataNode0.child[j] != null)
					processImageSecond0(dataNode0.child[j], levelLowest, textureSizeOrg, zipMultiInputImage, zipMultiOutputImage, isImageJpg);
			}
			return;
		}
		// 最終階層の場合、画像作成
		processImageSecond1(dataNode0, textureSizeOrg, zipMultiInputImage, zipMultiOutputImage, isImageJpg);
	}

	/**
	 * 最下層の正射画像作成
	 * 切り出した画像とワールドファイルを読み込み、テクスチャを作成する
	 */
	private void processImageSecond1(
		DataSetNode node,
		int textureSizeChild,
		ZIPMultiInput zipMultiInputImage,
		ZIPMultiOutput zipMultiOutputImage,
		boolean isImageJpg)
	{ // 例外処理
		// Any IOException from reading pieces ends processing of this node only, with a debug
		// line; other nodes continue.
		try
		{
			// レポートパネル 取得
			LandReport landReport = appMediator.getLandReport();
			if (null != zipMultiOutputImage)
			{
				// 対象ファイル無しの場合、無視
				if (node.pathOrthoJpg == null || node.pathOrthoJpg.isEmpty())
					return;

				// Every piece and its world file must be readable; any failure returns, and the
				// node then gets no lod.jpg or lod.png and no texture size.
				int fileCount = node.pathOrthoJpg.size();
				Rect2d[] rect2d0s = new Rect2d[fileCount];
				// イメージ
				BufferedImage[] bufferedImages0 = new BufferedImage[fileCount];

				int i;
				for (i = 0; i < fileCount; i++)
				{
					// ファイル名称 
					String fileNameTmpJpg = (String) node.pathOrthoJpg.get(i);

					// 画像を取得
					InputStream inputStreamJpg = zipMultiInputImage.getInputStream(fileNameTmpJpg);

					if (inputStreamJpg == null)
					{
						Chk.wrt("LODConvertPnt2Lod2Action::processImageSecond1 null inputStreamJpg " + fileNameTmpJpg);
						return;
					}
					bufferedImages0[i] = ImageIO.read(inputStreamJpg);
					if (bufferedImages0[i] == null)
					{
						Chk.wrt("LODConvertPnt2Lod2Action::processImageSecond1 null bufferedImage " + fileNameTmpJpg);
						return;
					}

					// ワールドファイルを取得
					String fileNameTmpJGW = StringUtil.getChangedExtension(fileNameTmpJpg, isImageJpg ? "jgw" : "pgw");
					InputStream inputStreamJgw = zipMultiInputImage.getInputStream(fileNameTmpJGW);

					if (inputStreamJgw == null)
					{
						Chk.wrt("LODConvertPnt2Lod2Action::processImageSecond1 null inputStreamJgw " + fileNameTmpJGW);
						return;
					}
					TFWData worldFile0 = new TFWData();
					boolean isRead = worldFile0.readWorldFile(inputStreamJgw, fileNameTmpJGW, landReport);
					if (!isRead)
					{
						Chk.wrt("LODConvertPnt2Lod2Action::processImageSecond1 fail read world file " + fileNameTmpJGW);
						return;
					}
					// 範囲を設定
					rect2d0s[i] = worldFile0.getWorldRectangle(bufferedImages0[i].getWidth(), bufferedImages0[i].getHeight());
					if (rect2d0s[i] == null)
					{
						Chk.wrt("LODConvertPnt2Lod2Action::processImageSecond1 null rect2dSheet " + fileNameTmpJGW);
						return;
					}
				}
				// テクスチャ作成
				processImageSecond2(node, bufferedImages0, textureSizeChild, rect2d0s, node.rect2dCurrent, null, zipMultiOutputImage, isImageJpg);
				// The size is recorded for lod.lod, and saveLodFile2 writes the texture line only
				// when it is above zero.
				node.textureSize = textureSizeChild;
			}
			else
			{
				// フォルダ内の切り出し画像を検索
				File[] folderFiles = node.folderCurrent.listFiles();
				// In folder mode the pieces are found by scanning the node folder, which holds the
				// pieces written by processImageFirst2.
				if (folderFiles == null)
				{
					Chk.wrt("LODConvertPnt2Lod2Action::processImageSecond1 null file");
					return;
				}
				ArrayList arrayList = new ArrayList(folderFiles.length);
				int i;
				for (i = 0; i < folderFiles.length; i++)
				{
					// 出力先のlod.jpg,lod.pngは処理対象外
					String fileName = folderFiles[i].getName();
					// Earlier output named lod.jpg or lod.png is excluded so a finished texture is
					// never read back as a piece.
					if (isImageJpg)
					{
						if (StringUtil.isSameExtension(fileName, "jpg") && fileName.compareTo(FILE_NAME_LOD_JPG) != 0)
							arrayList.add(folderFiles[i]);
					}
					else
					{
						if (StringUtil.isSameExtension(fileName, "png") && fileName.compareTo(FILE_NAME_LOD_PNG) != 0)
							arrayList.add(folderFiles[i]);
					}
				}
				// 対象ファイル無しの場合、無視
				if (arrayList.isEmpty())
				{
					Chk.wrt("LODConvertPnt2Lod2Action::processImageSecond1 no jpg,png file");
					return;
				}
				Object[] objects = arrayList.toArray();
				File files[];
				files = new File[objects.length];
				System.arraycopy(objects, 0, files, 0, objects.length);

				Rect2d[] rect2d0s = new Rect2d[files.length];
				BufferedImage[] bufferedImages0 = new BufferedImage[files.length];
				// ワールドファイル
				File[] files1 = new File[files.length];

				int j;
				// Each piece's world file is read before the image so its rectangle is known, and
				// the rectangle is computed from the image file's own size.
				for (j = 0; j < files.length; j++)
				{
					// ワールドファイル読み込み
					String oneJGW = StringUtil.getChangedExtension(files[j].getAbsolutePath(), isImageJpg ? "jgw" : "pgw");
					files1[j] = new File(oneJGW);
					TFWData worldFile0 = new TFWData();
					boolean isRead = worldFile0.readWorldFile(oneJGW, landReport);
					if (!isRead)
					{
						Chk.wrt("LODConvertPnt2Lod2Action::processImageSecond1 fail read world file " + oneJGW);
						return;
					}
					rect2d0s[j] = worldFile0.getWorldRectangle(files[j]);
					if (rect2d0s[j] == null)
					{
						landReport.report(Reportable.REPORT, files[j].getAbsolutePath() + "とワールドファイルから範囲が特定できません");
						Chk.wrt("LODConvertPnt2Lod2Action::processImageSecond1 null rect2dSheet " + files[j].getAbsolutePath());
						return;
					}
					// 画像読み込み
					bufferedImages0[j] = ImageIO.read(files[j]);
					if (bufferedImages0[j] == null)
					{
						landReport.report(Reportable.WARNING, files[j].getAbsolutePath() + "のリードできませんでした");
						return;
					}
					// 途中キャンセル
					if (measureCanceled)
						return;
				}
				// The texture goes into the node folder under the fixed lod name for the chosen
				// format.
				File fileOutJpg = new File(node.folderCurrent, isImageJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG);
				// テクスチャ作成
				processImageSecond2(node, bufferedImages0, textureSizeChild, rect2d0s, node.rect2dCurrent, fileOutJpg, zipMultiOutputImage, isImageJpg);
				node.textureSize = textureSizeChild;
				// 切り出し画像とワールドファイルを削除
				for (j = 0; j < files.length; j++)
				{
					// Pieces and their world files are deleted only after the texture is written,
					// so nothing remains in the folder but the lod files.
					files1[j].delete();
					files[j].delete();
				}
			}
		}
		catch (IOException ioException)
		{
			Chk.wrt("LODConvertPnt2Lod2Action::processImageSecond1 IOException");
		}
	}

	/**
	 * 最下層のテクスチャ作成 実処理
	 * テクスチャの各画素の位置にある画像の色を貼り付ける
	 */
	private void processImageSecond2(
		DataSetNode node,
		BufferedImage[] bufferedImage1,
		int textureSize, // 最下層テクスチャSIZE
		Rect2d[] rect2d0,
		Rect2d rect2dReal,
		File fileOutJpg,
		ZIPMultiOutput zipMultiOutputImage,
		boolean isJpg)
	{
		// レポートパネル 取得
		LandReport landReport = appMediator.getLandReport();

		// テクスチャのImageを作成する。
		BufferedImage createFile = new BufferedImage(textureSize, textureSize, BufferedImage.TYPE_INT_RGB);
		// Gray is the background, so texels no piece covers stay gray instead of black.
		ImageUtil.clearGray(createFile);

		//	テクスチャ座標->地理座標
		double m01[][] = Geom2d.getMatrix(0, 0, textureSize, 0, 0, textureSize, rect2dReal.minX, rect2dReal.maxY, rect2dReal.maxX, rect2dReal.maxY, rect2dReal.minX, rect2dReal.minY);

		// 元画像の幅と高さ
		int sSize[] = new int[bufferedImage1.length];
		// m01 maps texture (0,0) to the node's top-left (minX, maxY), (size,0) to top-right and
		// (0,size) to bottom-left, so texture rows go down as Y falls; img_mat maps each piece's
		// rectangle to its raster the same way.
		int sSizeH[] = new int[bufferedImage1.length];

		// 地理座標->画像座標
		double img_mat[][][] = new double[bufferedImage1.length][][];
		for (int k = 0; k < bufferedImage1.length; k++)
		{
			if (bufferedImage1[k] != null)
			{
				sSize[k] = bufferedImage1[k].getWidth();
				sSizeH[k] = bufferedImage1[k].getHeight();
				img_mat[k] = Geom2d.getMatrix(rect2d0[k].minX, rect2d0[k].maxY, rect2d0[k].maxX, rect2d0[k].maxY, rect2d0[k].minX, rect2d0[k].minY, 0, 0, sSize[k], 0, 0, sSizeH[k]);
			}
		}
		// 地理座標
		double d1[] = new double[2]; 
		// 画像座標
		double d2[] = new double[2];

		// Each texel samples at its centre. For a 25 m node with a 256 texture, texel (0,0) maps
		// to about minX + 0.049 and maxY - 0.049.
		for (int sy2 = 0; sy2 < textureSize; sy2++)
		{
			for (int sx2 = 0; sx2 < textureSize; sx2++)
			{
				// 画素中心の地理座標
				Geom2d.transform(m01, sx2 + 0.4999999, sy2 + 0.4999999, d1);
				// The first piece containing the point wins, in the order of pathOrthoJpg, which
				// is the order TIFFs were processed.
				for (int k = 0; k < rect2d0.length; k++)
				{
					// 範囲に含まれていない場合使用しない
					if (rect2d0[k] == null || !rect2d0[k].isInsideOn(d1[0], d1[1]))
						continue;

					// 画像座標を算出
					Geom2d.transform(img_mat[k], d1[0], d1[1], d2);

					int x2 = (int) (d2[0]);
					int y2 = (int) (d2[1]);
					// A centre point on the piece border can map just outside the raster; it is
					// clamped to the nearest edge pixel rather than skipped.
					if (x2 < 0)
					{
						Chk.wrt("LODConvertPnt2Lod2Action::processImageSecond2 main x1=" + x2); 
						x2 = 0;
					}
					if (y2 < 0)
					{
						Chk.wrt("LODConvertPnt2Lod2Action::processImageSecond2 main y1=" + y2);
						y2 = 0;
					}
					if (x2 >= sSize[k])
					{
						Chk.wrt("LODConvertPnt2Lod2Action::processImageSecond2 main x1=" + x2 + " sizeW=" + sSize[k]); 
						x2 = sSize[k] - 1;
					}
					if (y2 >= sSizeH[k])
					{
						Chk.wrt("LODConvertPnt2Lod2Action::processImageSecond2 main y1=" + y2 + " sizeH=" + sSizeH[k]);
						y2 = sSizeH[k] - 1;
					}
					// 書き込み
					createFile.setRGB(sx2, sy2, bufferedImage1[k].getRGB(x2, y2));
					// Stopping at the first match avoids painting a texel twice where pieces
					// overlap.
					break;
				}
			}
		}

		// In ZIP mode pathLodJpg is set, and processImageThird1 uses it to find this texture when
		// building the parent.
		if (null != zipMultiOutputImage)
		{
			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
			// エントリー名称
			String zipPath = (node.folderZip.length() > 0 ? node.folderZip + "/" : "") + (isJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG);
			String folderEntryJpg = ZIP_ROOT_NAME + "/" + zipPath;
			if (!ImageUtil.saveImageFile(createFile, oStream, isJpg ? "jpg" : "png", landReport))
			{
				landReport.report(Reportable.WARNING, folderEntryJpg + "の保存に失敗しました");
				return;
			}
			if (!zipMultiOutputImage.writeEntry(folderEntryJpg, oStream, landReport))
			{
				landReport.report(Reportable.WARNING, folderEntryJpg + "の保存に失敗しました");
				return;
			}
			// このノードのパス格納
			node.pathLodJpg = zipPath;
		}
		else if (ImageUtil.saveImageFile(createFile, fileOutJpg, landReport))
		{
			// In folder mode the report shows the output path and size, and progress advances by
			// one.
			landReport.report(Reportable.REPORT, fileOutJpg.getAbsolutePath() + " " + textureSize + "×" + textureSize + " 最下層");
			// 進度 更新
			measureCountCurrent++;
			// レポート用メッセージ
			measureString0 = measureCountCurrent + "/" + measureCountAll;
			appMediator.updateMemoryStatus();
		}
		else
		{
			landReport.report(Reportable.WARNING, fileOutJpg.getAbsolutePath() + "の保存に失敗しました");
		}
	}

	/**
	 *　中間階層の正射画像作成 再帰処理
	 * @param dataNode0 データノード
	 * @param levelLowest 処理階層
	 * @param textureSize 階層別のテクスチャサイズ
	 * @param zipMultiInputImage 1つ下の階層の正射画像 ZIP入力
	 * @param zipMultiOutputImage 出力先ZIP
	 */
	private void processImageThird0(
		DataSetNode dataNode0,
		int levelLowest,
		int[] textureSize,
		ZIPMultiInput zipMultiInputImage,
		ZIPMultiOutput zipMultiOutputImage,
		boolean isImageJpg)
	{ // レポートパネル 取得
		// Only nodes at the given level are rebuilt; that level's children were built in the
		// previous round.
		appMediator.getLandReport();
		// 中止されたか?
		if (measureCanceled)
			return;
		// 処理階層ではない。
		if (dataNode0.levelCurrent < levelLowest)
		{
			int j;
			for (j = 0; j < dataNode0.child.length; j++)
			{
				if (dataNode0.child[j] != null)
					processImageThird0(dataNode0.child[j], levelLowest, textureSize, zipMultiInputImage, zipMultiOutputImage, isImageJpg);
			}
			return;
		}
		// 処理階層の場合、画像作成
		processImageThird1(dataNode0, textureSize, zipMultiInputImage, zipMultiOutputImage, isImageJpg);
	}

	/**
	 * 中間階層の正射画像作成
	 * 子の正射画像を読み込み、合成する
	 */
	private void processImageThird1(
		DataSetNode node,
		int[] textureSize,
		ZIPMultiInput zipMultiInputImage,
		ZIPMultiOutput zipMultiOutputImage,
		boolean isJpg)
	{ // レポートパネル 取得
		LandReport landReport = appMediator.getLandReport();
		// 例外処理
		try
		{
			// Children without a texture keep null in both arrays, so processImageThird2 leaves
			// their quarter gray.
			if (null != zipMultiOutputImage)
			{
				// 子の画像パスと範囲
				String[] jpgNames = new String[node.child.length];
				Rect2d[] rect2ds = new Rect2d[node.child.length];
				int k;
				for (k = 0; k < node.child.length; k++)
				{
					if (node.child[k] != null)
					{
						jpgNames[k] = node.child[k].pathLodJpg;
						if (jpgNames[k] != null)
						{
							rect2ds[k] = (Rect2d) node.child[k].rect2dCurrent.clone();
						}
					}
				}
				// Every child texture is read before composing; a missing or unreadable one aborts
				// this node.
				BufferedImage[] bufferedImages = new BufferedImage[jpgNames.length];
				for (k = 0; k < jpgNames.length; k++)
				{
					if (jpgNames[k] == null)
						continue;
					// 画像を取得
					InputStream inputStreamJpg = zipMultiInputImage.getInputStream(jpgNames[k]);
					if (inputStreamJpg == null)
					{
						Chk.wrt("LODConvertPnt2Lod2Action::processImageThird1 null inputStreamJpg " + jpgNames[k]);
						return;
					}
					// イメージ読み込み
					bufferedImages[k] = ImageIO.read(inputStreamJpg);
					if (bufferedImages[k] == null)
					{
						Chk.wrt("LODConvertPnt2Lod2Action::processImageThird1 null bufferedImage " + jpgNames[k]);
						return;
					}
				}
				// 子のテクスチャサイズと現在のテクスチャサイズ
				int forInt = node.levelCurrent + 1;
				// With sizes [1024, 512, 256], a level 1 node uses children at 256 on a 512 canvas
				// with no scaling; with [1024, 512, 256, 256], level 2 composes children at 256 on
				// a 512 canvas and shrinks it to 256.
				int textureWorks = textureSize[forInt];
				int textureTarget = textureSize[node.levelCurrent];

				// 画像作成 実処理
				processImageThird2(
					node,
					bufferedImages,
					textureWorks,
					textureTarget,
					rect2ds,
					node.rect2dCurrent, // 現在のノードの範囲
					null,
					null,
					zipMultiOutputImage,
					isJpg);
				node.textureSize = textureTarget;
			}
			else
			{
				// 子のlod.jpg,lod.pngを検索
				File[] files = new File[node.child.length];
				Rect2d[] rect2ds = new Rect2d[node.child.length];
				int i;
				for (i = 0; i < node.child.length; i++)
				{
					if (node.child[i] != null)
					{
						// The child's texture is expected in its folder under the lod name;
						// children without one are set to null.
						files[i] = new File(node.child[i].folderCurrent, isJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG);
						// 存在チェック
						if (files[i].exists())
						{
							rect2ds[i] = (Rect2d) node.child[i].rect2dCurrent.clone();
						}
						else
						{
							files[i] = null;
						}
					}
				}
				// イメージ格納配列
				BufferedImage[] bufferedImages = new BufferedImage[files.length];

				int j;
				for (j = 0; j < files.length; j++)
				{
					if (files[j] == null)
						continue;
					// イメージ読み込み
					try
					{
						bufferedImages[j] = ImageIO.read(files[j]);
					}
					catch (IOException ioException)
					{
						landReport.report(Reportable.WARNING, files[j].getAbsolutePath() + "のリードでエラーが発生しました");
						return;
					}
					// 読み込み有効か?
					if (bufferedImages[j] == null)
					{
						landReport.report(Reportable.WARNING, files[j].getAbsolutePath() + "のリードできませんでした");
						return;
					}
					// 中止されたか?
					if (measureCanceled)
						return;
				}
				// 子のテクスチャサイズと現在のテクスチャサイズ
				int forInt = node.levelCurrent + 1;
				int textureWorks = textureSize[forInt];
				int textureTarget = textureSize[node.levelCurrent];

				// Only the root gets a lod.jgw or lod.pgw, so the whole package can be placed as a
				// georeferenced image; other levels are placed by their node squares.
				File outputFile = new File(node.folderCurrent, isJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG);
				// 最上位のみワールドファイルを作成
				File tfwFile = node.levelCurrent == 0 ? new File(node.folderCurrent, isJpg ? FILE_NAME_LOD_JGW : FILE_NAME_LOD_PGW) : null;

				// 画像作成 実処理
				processImageThird2(
					node,
					bufferedImages,
					textureWorks,
					textureTarget,
					rect2ds,
					node.rect2dCurrent, // 現在のノードの範囲
					outputFile,
					tfwFile,
					zipMultiOutputImage,
					isJpg);
				node.textureSize = textureTarget;
			}
		}
		catch (IOException ioException)
		{
			Chk.wrt("LODConvertPnt2Lod2Action::processImageThird1 IOException");
		}
	}

	/**
	 * 中間階層の正射画像作成 実処理
	 * 子の画像を子のテクスチャサイズの２倍の画像に貼り付け、現在のテクスチャサイズに縮小する
	 */
	private void processImageThird2(
		DataSetNode node,
		BufferedImage[] bufferedImage,
		int textureWorks, // 子のテクスチャSIZE
		int textureTarget,
		Rect2d[] rect2d0,
		Rect2d rect2dLod,
		File fileLodJpg,
		File fileLodJgw,
		ZIPMultiOutput zipMultiOutputImage,
		boolean isJpg)
	{
		// レポートパネル 取得
		LandReport landReport = appMediator.getLandReport();

		// 子のテクスチャサイズの２倍の画像を作成
		int sizeWorks = textureWorks * 2;
		// Four children at child resolution tile a canvas exactly twice the child size, so no
		// child pixel is lost before the final resize.
		BufferedImage createFile = new BufferedImage(sizeWorks, sizeWorks, BufferedImage.TYPE_INT_RGB);
		ImageUtil.clearGray(createFile);

		//	テクスチャ座標->地理座標
		double m01[][] = Geom2d.getMatrix(0.0, 0.0, sizeWorks, 0.0, 0.0, sizeWorks, rect2dLod.minX, rect2dLod.maxY, rect2dLod.maxX, rect2dLod.maxY, rect2dLod.minX, rect2dLod.minY);

		// 元画像の幅と高さ
		int sSize[] = new int[bufferedImage.length];
		// Child rectangles are quarters of the node square, and each child image fills its
		// rectangle.
		int sSizeH[] = new int[bufferedImage.length];
		// 地理座標->画像座標
		double img_mat[][][] = new double[bufferedImage.length][][];
		for (int k = 0; k < bufferedImage.length; k++)
		{
			if (bufferedImage[k] != null)
			{
				sSize[k] = bufferedImage[k].getWidth();
				sSizeH[k] = bufferedImage[k].getHeight();
				img_mat[k] = Geom2d.getMatrix(rect2d0[k].minX, rect2d0[k].maxY, rect2d0[k].maxX, rect2d0[k].maxY, rect2d0[k].minX, rect2d0[k].minY,
					0.0,
					0.0,
					sSize[k],
					0.0,
					0.0,
					sSizeH[k]);
			}
		}
		// 地理座標
		double d1[] = new double[2];
		// 画像座標
		double d2[] = new double[2];

		// Here pixel corners are used, with no half-pixel offset, and samples falling outside a
		// child raster are skipped rather than clamped, so the next child containing the point may
		// supply it.
		for (int sy2 = 0; sy2 < sizeWorks; sy2++)
		{
			for (int sx2 = 0; sx2 < sizeWorks; sx2++)
			{
				// 画素の地理座標
				Geom2d.transform(m01, sx2, sy2, d1);

				for (int k = 0; k < rect2d0.length; k++)
				{
					// 範囲に含まれていない場合使用しない
					if (rect2d0[k] == null || !rect2d0[k].isInsideOn(d1[0], d1[1]))
						continue;
					// 画像座標を算出
					Geom2d.transform(img_mat[k], d1[0], d1[1], d2);

					// A point on a shared border maps to the edge of the first child and is
					// skipped there, then taken from the next child whose raster contains it.
					int x2 = (int) (d2[0]);
					int y2 = (int) (d2[1]);
					// 画像内の時のみ書き込み
					if (x2 >= 0 && y2 >= 0 && x2 < sSize[k] && y2 < sSizeH[k])
					{
						createFile.setRGB(sx2, sy2, bufferedImage[k].getRGB(x2, y2));
						break;
					}
				}
			}
		}

		// 現在のテクスチャサイズにする (4 = Image.SCALE_SMOOTH)
		BufferedImage img1;
		// Scaling happens only when the target differs from the canvas size, for example a 512
		// canvas shrunk to 256.
		if (textureTarget == sizeWorks)
		{
			img1 = createFile;
		}
		else
		{
			img1 = ImageUtil.getScaledInstance(createFile, textureTarget, textureTarget, 4);
		}

		// The ZIP entry uses the lod name inside the node's path, and pathLodJpg lets the next
		// level up find it.
		if (null != zipMultiOutputImage)
		{
			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
			// エントリー名称
			String zipPath = (node.folderZip.length() > 0 ? node.folderZip + "/" : "") + (isJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG);
			String folderEntryJpg = ZIP_ROOT_NAME + "/" + zipPath;
			if (!ImageUtil.saveImageFile(img1, oStream, isJpg ? "jpg" : "png", landReport))
			{
				// エラー時
				landReport.report(Reportable.WARNING, folderEntryJpg + "の保存に失敗しました");
				return;
			}
			// ZIP画像保存
			if (!zipMultiOutputImage.writeEntry(folderEntryJpg, oStream, landReport))
			{
				// エラー時
				landReport.report(Reportable.WARNING, folderEntryJpg + "の保存に失敗しました");
				return;
			}
			// このノードのパス格納
			node.pathLodJpg = zipPath;
		}
		else if (ImageUtil.saveImageFile(img1, fileLodJpg, landReport))
		{
			// The report labels the texture as the top one exactly when a world file is being
			// written, which is only for the root.
			landReport.report(Reportable.REPORT,
				fileLodJpg.getAbsolutePath() + " " + img1.getWidth() + "×" + img1.getHeight() + (fileLodJgw != null ? " 最上層" : " 中間層"));
			// 進度 更新
			measureCountCurrent++;
			// レポート用メッセージ
			measureString0 = measureCountCurrent + "/" + measureCountAll;
			// ワールドファイルを保存する。
			if (fileLodJgw != null && TFWDataUtil.writeWorldFile(fileLodJgw.getAbsolutePath(), rect2dLod, textureTarget, textureTarget, landReport))
			{
				landReport.report(Reportable.REPORT, fileLodJgw.getAbsolutePath());
			}
			appMediator.updateMemoryStatus();
		}
		else
		{
			landReport.report(Reportable.WARNING, fileLodJpg.getAbsolutePath() + "の保存に失敗しました");
		}
	}

	/** 実行 削除コマンド */
	private void processDeleteLodPnt(DataSetNode node)
	{
		// 子のノードを処理
		if (node.child != null)
		{
			// Post-order: children are handled before the node's own lod.pnt is deleted.
			for (int i = 0; i < node.child.length; i++)
			{
				if (node.child[i] != null)
				{
					processDeleteLodPnt(node.child[i]);
				}
			}
		}
		// 本体のフォルダ
		File file = new File(node.folderCurrent, FILE_NAME_LOD_PNT);
		if (file.exists() == true)
		{
			file.delete();
		}
	}

	/** 実行 削除コマンド */
	private void processDeleteTinPnt(DataSetNode node, int level)
	{
		// Only tin.pnt files at the given level are deleted; process2 calls this with level 0.
		if (node.levelCurrent == level)
		{
			// 存在するなら削除
			File file = new File(node.folderCurrent, FILE_NAME_TIN_PNT);
			if (file.exists() == true)
			{
				file.delete();
			}
		}
		else
		{
			// 子のノードを処理
			if (node.child == null)
				return;
			for (int i = 0; i < node.child.length; i++)
			{
				if (node.child[i] != null)
				{
					processDeleteTinPnt(node.child[i], level);
				}
			}
		}
	}

	/** 実行 削除コマンド */
	private void processDeleteJpgJgw(DataSetNode node, int level, boolean isJpg)
	{
		// 指定階層に達するまで下に進む
		if (node.levelCurrent < level)
		{
			// 子のノードを処理
			if (node.child == null)
				return;
			// Descends to the given level, then every .jgw or .pgw there is removed, and every
			// .jpg or .png except lod.jpg and lod.png.
			for (int i = 0; i < node.child.length; i++)
			{
				if (node.child[i] != null)
				{
					processDeleteJpgJgw(node.child[i], level, isJpg);
				}
			}
		}
		else
		{
			// 本体のフォルダ
			File[] folderFiles = node.folderCurrent.listFiles();
			if (folderFiles == null)
			{
				return;
			}
			// Files with no extension are skipped.
			for (int j = 0; j < folderFiles.length; j++)
			{
				// 拡張子
				String str = StringUtil.getFileExtension(folderFiles[j].getName());
				if (str == null)
					continue;

				// 削除対象(lod.jpg以外のJPG,JGW)
				if (isJpg)
				{
					if (str.compareTo("jgw") == 0)
					{
						folderFiles[j].delete();
					}
					else if (str.compareTo("jpg") == 0 && folderFiles[j].getName().compareTo(FILE_NAME_LOD_JPG) != 0)
					{
						folderFiles[j].delete();
					}
				}
				else
				{
					if (str.compareTo("pgw") == 0)
					{
						folderFiles[j].delete();
					}
					else if (str.compareTo("png") == 0 && folderFiles[j].getName().compareTo(FILE_NAME_LOD_PNG) != 0)
					{
						folderFiles[j].delete();
					}
				}
			}
		}
	}

	/**
	 * 指定データセットの子のTINファイルを読み込み、合成した三角形点群を取得する。
	 *
	 * @param dataSetNode データセット
	 * @return TIN三角形点群かnullを返す。
	 */
	private TriPointTile createChildTriPointTile(DataSetNode dataSetNode)
	{
		// レポートパネル 取得
		LandReport landReport = appMediator.getLandReport();

		// Children's lod.tin files are read from their folders; missing or empty files are
		// skipped, so the merge holds whatever children have.
		if (dataSetNode.child == null)
			return null;

		ArrayList arrayList = new ArrayList(dataSetNode.child.length);
		// 子のTIN合成
		int i;
		for (i = 0; i < dataSetNode.child.length; i++)
		{
			if (dataSetNode.child[i] == null)
				continue;

			// Folder layout is used here; in ZIP mode the overload that takes a ZIPMultiInput
			// reads children through pathLodTin instead.
			File file = new File(dataSetNode.child[i].folderCurrent, FILE_NAME_LOD_TIN);
			if (!file.exists())
			{
				Chk.wrt("LODConvertPnt2Lod2Action::createChildTriPointTile no file " + file.getAbsolutePath());
				continue;
			}
			TriPoint[] triPoint = TriPointStream.readBinaryFile(file, landReport);
			if (triPoint == null || triPoint.length == 0)
			{
				Chk.wrt("LODConvertPnt2Lod2Action::createChildTriPointTile no triPoint " + file.getAbsolutePath());
				continue;
			}
			TriPointTile triPointTile = TriPointTile.createTriPointTile(triPoint);
			arrayList.add(triPointTile);
		}
		// Null when no child yielded triangles, which the middle point passes treat as every grid
		// position allowed.
		if (arrayList.isEmpty())
			return null;
		// 合成
		TriPointTile triPointTileTmp = TriPointTile.createMerged(arrayList);

		return triPointTileTmp;
	}

	/**
	 * 指定データセットの子のTINをZIPから読み込み、合成した三角形点群を取得する。
	 *
	 * @param dataSetNodeTmp データセット
	 * @param zipMultiInputTin 子のTIN ZIP入力
	 * @return TIN三角形点群かnullを返す。
	 */
	private TriPointTile createChildTriPointTile(
		DataSetNode dataSetNodeTmp,
		ZIPMultiInput zipMultiInputTin)
	{
		// レポートパネル 取得
		LandReport landReport = appMediator.getLandReport();

		// A null reader gives null, which processCreateTin treats as no TIN for this node.
		if (dataSetNodeTmp.child == null)
			return null;

		if (zipMultiInputTin == null)
		{
			Chk.wrt("LODConvertPnt2Lod2Action::createChildTriPointTile null zipMultiInputTin");
			return null;
		}

		ArrayList arrayList = new ArrayList(dataSetNodeTmp.child.length);
		// 子のTIN合成
		int i;
		for (i = 0; i < dataSetNodeTmp.child.length; i++)
		{
			if (dataSetNodeTmp.child[i] == null)
				continue;

			DataSetNode dataSetNodeNext = dataSetNodeTmp.child[i];
			// Only children with a recorded pathLodTin contribute; a child whose stream or
			// triangles cannot be read is skipped.
			if (dataSetNodeNext.pathLodTin != null)
			{
				InputStream inputStream = zipMultiInputTin.getInputStream(dataSetNodeNext.pathLodTin);
				if (inputStream == null)
				{
					Chk.wrt("LODConvertPnt2Lod2Action::createChildTriPointTile null inputStream for " + dataSetNodeNext.pathLodTin);
					continue;
				}
				// TIN読み込み
				TriPoint[] triPoint2 = TriPointStream.readBinaryFile(inputStream, dataSetNodeNext.pathLodTin, landReport);
				if (triPoint2 == null)
				{
					Chk.wrt("LODConvertPnt2Lod2Action::createChildTriPointTile null triPoint for " + dataSetNodeNext.pathLodTin);
					continue;
				}
				TriPointTile triPointTile = TriPointTile.createTriPointTile(triPoint2);
				arrayList.add(triPointTile);
			}
		}
		if (arrayList.isEmpty())
			return null;
		// The merged tile is what processCreateTin clips to the parent square.
		TriPointTile triPointTileTmp = TriPointTile.createMerged(arrayList);
		return triPointTileTmp;
	}

	/**
	 * 画像の範囲を取得する。
	 * @return 画像の範囲
	 */
	private Rect2d getImageRectangle0()
	{
		// 入力フォルダ(TIF)
		String openTif = lodConvertPnt2Lod2Dialog.getOpenTif();
		// フォルダ(TIF) 指定あり?
		if (openTif == null || openTif.length() == 0)
		{
			// This runs on the worker thread before any point work, so an image setup problem
			// stops the run before temporary files are created.
			appMediator.showWarningDialog("入力フォルダ(TIF)が指定されていません");
			return null;
		}
		// フォルダ(TIF) 存在チェック
		File fileFolder = new File(openTif);
		if (!fileFolder.exists())
		{
			appMediator.showWarningDialog("フォルダ[" + openTif + "]がありません");
			return null;
		}
		// フォルダ(TIF) フォルダチェック
		if (!fileFolder.isDirectory())
		{
			appMediator.showWarningDialog("フォルダ[" + openTif + "]はフォルダではありません");
			return null;
		}

		// 全ファイルリスト作成
		File[] files = fileFolder.listFiles();
		// 全ファイルリスト 存在チェック
		if (files == null || files.length == 0)
		{
			appMediator.showWarningDialog("フォルダ[" + openTif + "]にファイルがありません");
			return null;
		}

		// 画像範囲 初期化
		Rect2d rect2dTmp = new Rect2d();
		// TIFFの存在を確認するフラグ
		boolean isExsitTiff = false;
		// 全TIFFの範囲が取得できたか
		boolean isTif = true;
		// Only .tif and .tiff files count; the extents of all readable TIFFs are merged into one
		// rectangle.
		for (int i = 0; i < files.length; i++)
		{
			// 取得 ファイル名称
			String fileName = files[i].getName();
			// TIF以外は無視
			if (!StringUtil.isSameExtension(fileName, ".tif") && !StringUtil.isSameExtension(fileName, ".tiff"))
				continue;
			// 存在する
			isExsitTiff = true;
			// 範囲 算出
			Rect2d rect2dTmpSheet = getImageRectangle1(files[i]);
			if (rect2dTmpSheet != null)
				// 範囲合成
				rect2dTmp.expand(rect2dTmpSheet);
			else
				// 範囲取得できない
				isTif = false;
		}

		// TIFがあるか?
		if (isExsitTiff == false)
		{
			appMediator.showWarningDialog("フォルダ[" + openTif + "]にTIFFファイルがありません");
			return null;
		}

		// Null is returned when any TIFF's extent could not be found or the merged rectangle is
		// invalid, and process2 then stops without processing points.
		Rect2d rect2dRet = null;
		// 処理範囲設定
		if (isExsitTiff && isTif && rect2dTmp.isValid())
		{
			rect2dRet = rect2dTmp;
		}
		return rect2dRet;
	}

	/**
	 * 画像の範囲を返す。
	 *
	 * @param fileTmpImage 画像ファイル
	 * @return 画像ファイルの範囲
	 */
	private Rect2d getImageRectangle1(File fileTmpImage)
	{
		// レポートパネル 取得
		LandReport landReport = appMediator.getLandReport();

		// 座標情報の取得方式
		int mapLevelTif = lodConvertPnt2Lod2Dialog.getMapLevelTif();
		// Same three ways of finding the extent as processImageFirst1, so the overlap test and the
		// cutting agree.
		Rect2d rect2dSheet;
		// ワールドファイルを読み込む
		if (mapLevelTif == 0)
		{
			String worldFileName = TFWDataUtil.getWorldFileName(fileTmpImage.getAbsolutePath());

			// 図郭の範囲 算出
			TFWData worldFile1 = new TFWData();
			boolean isRead = worldFile1.readWorldFile(worldFileName, landReport);
			if (!isRead)
				return null;
			rect2dSheet = worldFile1.getWorldRectangle(fileTmpImage);
			if (rect2dSheet == null)
			{
				landReport.report(Reportable.WARNING, fileTmpImage.getAbsolutePath() + "とワールドファイルから範囲が特定できません");
				Chk.wrt("LODConvertPnt2Lod2Action::getImageRectangle1 null rect2dSheet " + fileTmpImage.getAbsolutePath());
				return null;
			}
		}
		// GeoTIFFを読み込む
		else if (mapLevelTif == 1)
		{
			int coordNumber = lodConvertPnt2Lod2Dialog.getCoordNumber();
			rect2dSheet = TIFUtil.getWorldRectangle(fileTmpImage, coordNumber, landReport);
			if (rect2dSheet == null)
			{
				landReport.report(Reportable.WARNING, fileTmpImage.getAbsolutePath() + "のGeoTIFF情報からの範囲が特定できません");
				Chk.wrt("LODConvertPnt2Lod2Action::getImageRectangle1 null rect2dSheet " + fileTmpImage.getAbsolutePath());
				return null;
			}
		}
		// 図郭名から求める
		else
		{
			rect2dSheet = getSheetRect(fileTmpImage, mapLevelTif, landReport);
			if (rect2dSheet == null)
			{
				landReport.report(Reportable.WARNING, fileTmpImage.getAbsolutePath() + "の名称から図郭が特定できません");
				Chk.wrt("LODConvertPnt2Lod2Action::getImageRectangle1 null rect2dSheet " + fileTmpImage.getAbsolutePath());
				return null;
			}
		}
		return rect2dSheet;
	}

	/**
	 * 三角形を並び替え、4つに1つ(1/4)とそれ以外(3/4)に分ける。
	 *
	 * @param triPointOrg 分割対象の三角形
	 * @return　戻り値 [0]:3/4の三角形, [1]:1/4の三角形
	 */
	private TriPoint[][] separateTriPoint(TriPoint[] triPointOrg)
	{
		// 入力 チェック
		if (triPointOrg == null)
		{
			// A null input is logged and gives null, which processCreateTin treats as no TIN.
			ErrorLog.println("LODConvertPnt2Lod2Action::separateTriPoint null triPointOrg");
			return null;
		}
		// 並び替え
		Arrays.sort(triPointOrg);
		// 作業用リスト作成
		ArrayList arrayList34 = new ArrayList(triPointOrg.length);
		ArrayList arrayList14 = new ArrayList(triPointOrg.length);
		// Indexes 0, 4, 8 and so on go to the quarter list: ten triangles split into three in the
		// quarter and seven in the rest.
		for (int i = 0; i < triPointOrg.length; i++)
		{
			// 4つに1つを1/4側へ
			if (i % 4 == 0)
			{
				arrayList14.add(triPointOrg[i]);
			}
			else
			{
				arrayList34.add(triPointOrg[i]);
			}
		}
		int n0 = arrayList34.size();
		int n1 = arrayList14.size();
		// 戻り値を生成する。
		TriPoint[][] triPoints = new TriPoint[2][];
		// A side with no triangles stays null in the result.
		if (n0 > 0)
		{
			Object[] objects34 = arrayList34.toArray();
			triPoints[0] = new TriPoint[n0];
			System.arraycopy(objects34, 0, triPoints[0], 0, objects34.length);
		}
		if (n1 > 0)
		{
			Object[] objects14 = arrayList14.toArray();
			triPoints[1] = new TriPoint[n1];
			System.arraycopy(objects14, 0, triPoints[1], 0, objects14.length);
		}
		return triPoints;
	}

	/**
	 * 分割PNTファイルのデータセット
	 */
	private class DataSetPnt
	{
		/** 分割ファイル */
		File file;
		/** データ範囲 */
		Rect3d rect3d;
		/** 作業用ポイントデータ */
		private Point3d[] point3d;

		/**
		 * コンストラクター
		 * 
		 * @param file
		 * @param rect3d
		 */
		DataSetPnt(File file, Rect3d rect3d)
		{
			// Only the file and its extent are kept; points are loaded when needed.
			this.file = file;
			this.rect3d = rect3d;
		}

		/** ポイントゲット */
		Point3d[] getPoint3d()
		{
			// The whole file is read from disk on every call, and nothing is kept in point3d.
			return Point3dStream.readBinaryFile(file, 1, null, appMediator.getLandReport());
		}

		/** ポイント開放 */
		void freePoint3d()
		{
			// Clears the point3d field, which getPoint3d does not fill.
			point3d = null;
		}
	}

	/**
	 * LOD階層のノード
	 */
	private class DataSetNode
	{
		/**　現在の階層 */
		int levelCurrent;
		/**　フォルダ */
		File folderCurrent;
		/**　フォルダ ZIP */
		String folderZip;
		/**　範囲 */
		Rect2d rect2dCurrent;
		/**　グリッド サイズ */
		double gridSize;
		/** テクスチャサイズ */
		int textureSize;
		/** 子ノード(4分割) */
		DataSetNode[] child = new DataSetNode[4];
		/** 点データの範囲（高さも含める） */
		Rect3d rect3dPoint = new Rect3d();
		/**　LOD(pnt)作成済みファイル */
		File fileLodPnt;
		/** TIN用(pnt)作成済みファイル */
		File fileTinPnt;
		/** TIN(tin)作成済みファイル */
		File fileLodTin;
		/**　LOD(pnt) ZIP内パス */
		String pathLodPnt;
		/** TIN用(pnt) ZIP内パス */
		String pathTinPnt;
		/** TIN(tin) ZIP内パス */
		String pathLodTin;
		/**　切り出した正射画像の ZIP内パス */
		ArrayList pathOrthoJpg;
		/**　正射画像の ZIP内パス */
		String pathLodJpg;
		/**　ポイント数 */
		int countPoint;
		/**　TIN三角形数 */
		int countTriangle;
		/**　子の全ノード数 */
		int countChild;
		/* 作業用 点データ */
		private Point3d[] point3dLodPnt;
		private Point3d[] point3dTinPnt;

		/** コンストラクタ */
		DataSetNode(int levelSet, String folderZip, File folderSet, Rect2d rect2dSet, double gridSet)
		{
			// child always has four slots indexed like createFolder and createRect2d0; a null slot
			// is an empty quadrant that was pruned or never had data.
			this.levelCurrent = levelSet;
			this.folderZip = folderZip;
			this.folderCurrent = folderSet;
			this.rect2dCurrent = rect2dSet;
			this.gridSize = gridSet;
		}

		/**
		 * 点群取得
		 * 
		 * @param isLod true=lod.pnt, false=tin.pnt
		 * @param zipMultiInputPnt ZIP入力
		 * @return ポイント
		 */
		Point3d[] getPoint3d(boolean isLod, ZIPMultiInput zipMultiInputPnt)
		{
			// lod.pnt読み込み
			if (isLod)
			{
				// ZIP内
				if (pathLodPnt != null)
				{
					// A ZIP path wins over a file; the caller must pass a reader whenever paths
					// were recorded, because the stream comes from it.
					InputStream inputStream = zipMultiInputPnt.getInputStream(pathLodPnt);
					return Point3dStream.readBinaryFile(inputStream, 1, null, pathLodPnt, appMediator.getLandReport());
				}
				// ファイル
				else if (fileLodPnt != null)
				{
					return Point3dStream.readBinaryFile(fileLodPnt, 1, null, appMediator.getLandReport());
				}
				// Null when this node never stored the requested kind of data, which callers treat
				// as no points.
				return null;
			}
			// tin.pnt読み込み
			else
			{
				// ZIP内
				if (pathTinPnt != null)
				{
					InputStream inputStream = zipMultiInputPnt.getInputStream(pathTinPnt);
					return Point3dStream.readBinaryFile(inputStream, 1, null, pathTinPnt, appMediator.getLandReport());
				}
				// ファイル
				else if (fileTinPnt != null)
				{
					return Point3dStream.readBinaryFile(fileTinPnt, 1, null, appMediator.getLandReport());
				}
				return null;
			}
		}

		/** ポイント開放 */
		void freePoint3d(boolean flg)
		{
			// 子の開放
			if (child != null)
			{
				// Recursive over the whole subtree; flg chooses which cached array is cleared.
				int i;
				for (i = 0; i < child.length; i++)
				{
					if (child[i] != null)
					{
						child[i].freePoint3d(flg);
					}
				}
			}
			if (flg)
			{
				point3dLodPnt = null;
			}
			else
			{
				point3dTinPnt = null;
			}
		}

		/** チェック用 */
		void checkWrite(int level)
		{
			// Debug dump with one tab per depth, so the printed tree shows the node hierarchy.
			String s = "LODConvertPnt2Lod2Action.DataSetNode.checkWrite ";
			int i;
			for (i = 0; i < level; i++)
				s = s + "\t";

			Chk.wrt(s + levelCurrent + " " + folderCurrent.getAbsolutePath() + " gridSize=" + gridSize + " countPoint=" + countPoint
				+ " countTriangle="
				+ countTriangle);

			for (i = 0; i < child.length; i++)
			{
				if (child[i] != null)
				{
					// 再帰処理
					child[i].checkWrite(level + 1);
				}
			}
		}

		/** 子ノード数設定 */
		void setCountChild()
		{
			// countChild is the number of descendants, not just direct children: a root with four
			// children that each have two children gets 4 + 8 = 12.
			countChild = 0;
			if (child == null)
				return;

			for (int i = 0; i < child.length; i++)
			{
				if (child[i] != null)
				{
					countChild++;
					// 再帰処理
					child[i].setCountChild();
					// The child's total is added after its own recursion has set it, so the count
					// builds up from the leaves.
					countChild += child[i].countChild;
				}
			}
		}

		/**
		　* lod.lodの保存 再帰処理（子から保存）
		　*/
		void saveLodFile0(int levelCountOrg, LODConvertPnt2Lod2Action lodConvertPnt2Lod2Action, ZIPMultiOutput zipMultiOutputLod)
		{
			// 子の保存
			if (child != null)
			{
				// Children are saved before their parent, so progress follows the same leaf-first
				// order as the other passes.
				for (int i = 0; i < child.length; i++)
				{
					if (child[i] != null)
					{
						// 1つ下の階層のノードに処理を進める
						child[i].saveLodFile0(levelCountOrg, lodConvertPnt2Lod2Action, zipMultiOutputLod);
					}
				}
			}
			// 自分の保存
			saveLodFile1(levelCountOrg, lodConvertPnt2Lod2Action, zipMultiOutputLod);
		}

		/**
		 * lod.lodの保存先を決めて保存する
		 */
		void saveLodFile1(int levelCountOrg, LODConvertPnt2Lod2Action lodConvertPnt2Lod2Action, ZIPMultiOutput zipMultiOutputLod)
		{
			// In ZIP mode the entry is the root folder plus the node path plus lod.lod, and the
			// report names it by the path without the root.
			if (null != zipMultiOutputLod)
			{
				// エントリー名称
				String zipPath = (folderZip.length() > 0 ? folderZip + "/" : "") + FILE_NAME_LOD_LOD;
				String folderEntry = ZIP_ROOT_NAME + "/" + zipPath;
				ByteArrayOutputStream oStream = new ByteArrayOutputStream();

				// ファイル保存する実処理
				saveLodFile2(levelCountOrg, lodConvertPnt2Lod2Action, zipPath, oStream);

				// The buffer is complete when this runs, because saveLodFile2 closes the
				// PrintStream, which flushes into the ByteArrayOutputStream.
				zipMultiOutputLod.writeEntry(folderEntry, oStream, appMediator.getLandReport());
			}
			else
			{
				// In folder mode the file stream is closed through the PrintStream closed in
				// saveLodFile2.
				File file = new File(folderCurrent, FILE_NAME_LOD_LOD);
				try
				{
					FileOutputStream oStream = new FileOutputStream(file);
					// ファイル保存する実処理
					saveLodFile2(levelCountOrg, lodConvertPnt2Lod2Action, file.getAbsolutePath(), oStream);
				}
				// ファイルが作成できない時の例外処理
				catch (FileNotFoundException fileNotFoundException)
				{
					Chk.wrt("LODConvertPnt2Lod2Action::DataSetNode:: saveLodFile1 FileNotFoundException" + file.getName());
				}
			}
		}

		/**
		 * lod.lod を保存する （ＺＩＰファイル内・非ＺＩＰフォルダ共通)
		 * ヘッダ、データ種類、レベル、グリッド、範囲、ポイント、三角形数、テクスチャサイズ、子ノードをテキストで書き込む
		 * @param levelCountOrg 全階層数
		 * @param lodConvertPnt2Lod2Action 進度更新先
		 * @param lodName レポート用名称
		 * @param oStream 出力先
		 */
		void saveLodFile2(
			int levelCountOrg,
			LODConvertPnt2Lod2Action lodConvertPnt2Lod2Action,
			String lodName,
			OutputStream oStream)
		{
			// レポートパネル 取得
			LandReport landReport = appMediator.getLandReport();

			// The buffered PrintStream owns the stream passed in and closes it at the end.
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(oStream);
			PrintStream writer = new PrintStream(bufferedOutputStream);
			// ヘッダ
			writer.println("WelraTro3D,LOD,0");
			// データ種類
			writer.print("データ");
			// The data kinds come from the dialog flags, so a reader can tell which files exist
			// for each node.
			if (lodConvertPnt2Lod2Dialog.isSavePoint())
				writer.print(",POINT");
			if (lodConvertPnt2Lod2Dialog.isSaveTin())
				writer.print(",TIN");
			writer.println();

			// レベル(レベル番号、全階層数）
			writer.println("レベル," + levelCurrent + "," + levelCountOrg);
			// グリッドのサイズ
			writer.println("グリッドサイズ," + gridSize);
			// グリッドの数（1辺）
			writer.println("グリッド数," + GRID_COUNT);
			// 範囲
			writer.println("範囲X," + rect2dCurrent.minX + "," + rect2dCurrent.maxX + ",(数学座標)");
			// Ranges are the node square in mathematical coordinates; width and height equal the
			// node side, for example 25 and 25 at a lowest level with grid 0.5.
			writer.println("範囲Y," + rect2dCurrent.minY + "," + rect2dCurrent.maxY + ",(数学座標)");
			writer.println("範囲幅," + (rect2dCurrent.maxX - rect2dCurrent.minX) + ",(数学座標)");
			writer.println("範囲高さ," + (rect2dCurrent.maxY - rect2dCurrent.minY) + ",(数学座標)");
			// ポイント数
			writer.println("ポイント数," + countPoint);
			// ポイントの範囲
			writer.println("ポイントX," + rect3dPoint.minX + "," + rect3dPoint.maxX + ",(数学座標)");
			// The point extent comes from the points or triangles actually stored and includes
			// height; a node that stored nothing keeps the initial Rect3d values.
			writer.println("ポイントY," + rect3dPoint.minY + "," + rect3dPoint.maxY + ",(数学座標)");
			writer.println("ポイントZ," + rect3dPoint.minZ + "," + rect3dPoint.maxZ + ",(数学座標)");
			writer.println("ポイント幅," + (rect3dPoint.maxX - rect3dPoint.minX) + ",(数学座標)");
			writer.println("ポイント高さ," + (rect3dPoint.maxY - rect3dPoint.minY) + ",(数学座標)");
			// 三角ポリゴン数
			writer.println("三角ポリゴン数," + countTriangle);
			// テクスチャの幅、高さ
			if (textureSize > 0)
				writer.println("テクスチャサイズ," + textureSize + "," + textureSize);

			//　子ノード総数
			writer.println("子ノード総数," + countChild);

			//　子ノード名
			writer.print("子ノード名");
			// Child names are the folder names 00 to 11 of existing children only, so a reader can
			// find the subfolders that hold data.
			if (child != null)
			{
				for (int i = 0; i < child.length; i++)
				{
					if (child[i] != null)
					{
						writer.print("," + child[i].folderCurrent.getName());
					}
				}
			}
			writer.println();
			// 終了
			writer.close();

			//　進捗レポート
			landReport.report(Reportable.REPORT, lodName);
			// Progress advances once per lod.lod written, which matches the LOD term in
			// fileCount2.
			lodConvertPnt2Lod2Action.measureCountCurrent++;
			lodConvertPnt2Lod2Action.measureString0 = lodConvertPnt2Lod2Action.measureCountCurrent + "/" + lodConvertPnt2Lod2Action.measureCountAll;
		}
	}
}
