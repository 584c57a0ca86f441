/*
 * Converts point clouds, read either from one PNT archive file or from a folder of .pnt files,
 * into a level-of-detail tree of folders that holds point files, TIN files, per-node index files
 * and, optionally, cut pieces of ortho images. actionPerformed checks the dialog inputs and starts
 * a worker thread, where process0 and process1 wrap process2Main with cursor, report, progress and
 * check-list handling. process2Main first cuts the data into square tiles 64 finest cells wide.
 * Each tile gets a chain of eight same-sized levels (DataSetTile). It then builds a quadtree of
 * DataSetNode objects whose leaves keep the raw points, and fills each upper level by sampling the
 * level below on a lattice, one level at a time from the bottom. Later stages read the files that
 * earlier stages wrote, so the stage order in process2Main carries the data, while the inherited
 * measure fields carry progress and measureCanceled stops the run at its next check.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.Image;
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
import ixdefen.tin.TINTxtWriter;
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
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * PNTファイルからLODファイル作成3メニューのアクションです。
 * <p>
 * LODファイル作成のためのダイアログ表示とLODファイル作成処理プロセスを起動します。
 * </p>
 */
public class LODConvertPnt2Lod3Action extends MeasurableAction {
	/** ランタイム ID */
	private static final long serialVersionUID = 1;

	/** メニュー名 */
	private static final String MENU_NAME = "PNTファイルからLODファイル作成3";

	/** レベルの数 */
	private static final int LEVEL_SIZE = 8;

	/** LODフォルダの点ファイル */
	static final String FILE_NAME_LOD_PNT = "lod.pnt";

	/** LODフォルダでTIN形式ファイル */
	static final String FILE_NAME_LOD_TIN = "lod.tin";

	/** LODフォルダでインデックスファイル */
	static final String FILE_NAME_LOD_LOD = "lod.lod";

	/** LODフォルダでJPEG画像ファイル */
	static final String FILE_NAME_LOD_JPG = "lod.jpg";

	/** LODフォルダでワールドファイル */
	static final String FILE_NAME_LOD_JGW = "lod.jgw";

	/** LODフォルダでPNG画像ファイル */
	static final String FILE_NAME_LOD_PNG = "lod.png";

	/** LODフォルダでワールドファイル */
	static final String FILE_NAME_LOD_PGW = "lod.pgw";

	/** TIN作成用の作業用点ファイル */
	private static final String FILE_NAME_TIN_PNT = "tin.pnt";

	/** 最上層画像テクスチャ画像サイズ 1024 */
	private static final int TEXTURE_SIZE_LEVEL_0 = 1024;

	/** 階層数計算のループの最大数 */
	private static final int MAX_LEVEL_COUNT = 16;

	/** 数学座標で最下層範囲の辺のグリッドの数 */
	private static final int GRID_COUNT = 64;


	//========== 四分木検査パラメータ ==========

	/** リーフ(格納点数)の大きさ */
	private static final int POINT_PER_TILE = 10;

	/** リーフ(格納矩形数）の大きさ */
	private static final int RECTANGLE_PER_TILE = 1;

	/** メモリ使用パーセント */
	private static final double MEMORY_USE_PERCENT = 80.0;

	/** データをキャッシュするか */
	private static final boolean CACHE_DATA = false;


	/** ZIP内でのルートフォルダ名 */
	private static final String ZIP_ROOT_NAME = "LOD";

	/** 小数点以下3桁 */
	private static final int DECIMAL_PLACE_3 = 3;

	//========== instance variables ==========

	/** LODファイル作成ダイアログ */
	private LODConvertPnt2Lod3Dialog lodConvertPnt2Lod3Dialog;

	/** アプリケーション仲介者クラス */
	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 * @param appMediator アプリケーション仲介者クラス
	 */
	public LODConvertPnt2Lod3Action(AppMediator appMediator) {
		super(MENU_NAME + "...");
		// The mediator is the only route to the frame, report panel, status bar, warning dialogs
		// and memory display used by every method below.
		this.appMediator = appMediator;
	}

	/** メニュー選択時の処理 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// measureInitialize from MeasurableAction is called before anything else, so the inherited
		// measure state is prepared before the dialog opens and before a new worker run.
		super.measureInitialize();

		// フレーム
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ
		if (lodConvertPnt2Lod3Dialog == null) {
			// The dialog is built, packed and centred only on the first call and then kept in the
			// field, so every later run reuses the same dialog object.
			lodConvertPnt2Lod3Dialog = new LODConvertPnt2Lod3Dialog(MENU_NAME, appMediator);
			lodConvertPnt2Lod3Dialog.initialize();
			lodConvertPnt2Lod3Dialog.pack();
			lodConvertPnt2Lod3Dialog.setLocationToCenter(landFrame);
		} else {
			// Later menu choices only run initialize again, without a new pack or centring.
			lodConvertPnt2Lod3Dialog.initialize();
		}

		// ダイアログ表示
		lodConvertPnt2Lod3Dialog.show();

		// ダイアログでOKの場合
		if (!lodConvertPnt2Lod3Dialog.isOK()) return;

		// 点群LOD形式(PNT)フォルダ
		String openPnt = lodConvertPnt2Lod3Dialog.getOpenPnt();
		// A null path and an empty path are both rejected here, before any file access, with a
		// warning dialog rather than a report line.
		if (openPnt == null || openPnt.length() == 0) {
			appMediator.showWarningDialog("入力フォルダ(ポイント(.pnt))が指定されていません");
			return;
		}
		// 入力フォルダがない場合
		File openFile = new File(openPnt);
		// The input may be one file or a folder; only existence is checked here, and process2Main
		// later tells the two apart with isFile.
		if (!openFile.exists()) {
			appMediator.showWarningDialog("ファイルまたはフォルダ[" + openPnt + "]がありません");
			return;
		}
		// ファイルがフォルダの場合
		if (openFile.isDirectory()) {
			// listFiles returns null when the path cannot be listed and an empty array for an
			// empty folder; both stop the action here.
			File[] files = openFile.listFiles();
			if (files == null || files.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openPnt + "]にファイルがありません");
				return;
			}
		}

		// 一時フォルダ
		String folderTmp = lodConvertPnt2Lod3Dialog.getFolderTmp();
		// The temporary folder only has to be named and exist; it is used later as the parent of
		// temp files and is never created here.
		if (folderTmp == null || folderTmp.length() == 0) {
			appMediator.showWarningDialog("一時フォルダが指定されていません");
			return;
		}
		// 一時フォルダがない場合
		File folderTmpFile = new File(folderTmp);
		if (!folderTmpFile.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderTmp + "]がありません");
			return;
		}

		// 報告パネル表示
		appMediator.popReportPanel();
		// スレッドを生成して計測開始
		spawn();
	}

	/** スレッドを生成して重い処理0を開始 */
	private void spawn() {
		// The heavy work runs on a plain new thread, so the event thread returns at once and the
		// report panel and monitor dialog can keep updating.
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				process0();
			}
		};
		new Thread(thread).start();
	}

	/** 重い処理0 */
	private void process0() {
		// Performance supplies the memory lines that bracket the run: getMemoryInformation(false)
		// here and getMemoryInformation(true) in the finally block, after performance.report.
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

		// ステータスメッセージ開始
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor0 = landFrame.getCursor();
		// The previous cursor is saved so that the finally block can put it back however the work
		// ends, including after an OutOfMemoryError.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// Everything that can fail, including the monitor start, sits inside this try, so any
		// failure still reaches the finally block that restores the cursor and marks the process
		// done.
		try {
			// 計測
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			// スレッドを生成し計測ダイアログを表示
			monitorMulti.spawn(appMediator.getLandFrame());
			// 重い処理を開始
			process1(monitorMulti);
		} catch (OutOfMemoryError oome) {
			// After memory runs out, the arrays of the aborted run are no longer reachable from
			// this frame, so a collection is requested before the report and dialog calls allocate
			// again.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");

			landReport.report(Reportable.SEPARATOR, null);

			// メッセージダイアログを表示
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} catch (Exception e) {
			// Any other exception is printed to standard error and its text is added to the
			// warning line, then the same finally block runs.
			e.printStackTrace();
			landReport.report(Reportable.WARNING, "エラーが発生し処理を中断しました " + e);

			// メッセージダイアログを表示
			appMediator.showWarningDialog("エラーが発生し処理を中断しました");
		} finally{
			// Cleanup runs on every path: cursor restore, performance report, end lines, status
			// text and a scroll to the last report row.
			landFrame.setCursor(cursor0);

			performance.report(landReport);

			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

			// ステータスメッセージ終了
			landStatusBar.message(MENU_NAME + "終了");

			// 報告最終行が見えるようにする
			appMediator.showReportLastRow();

			// The done flag is set last, after all reporting, so it marks the end only once the
			// report and the status bar are final.
			measureProcessDone = true;
		}
	}

	/**
	 * 重い処理1
	 * @param monitorMulti 計測
	 */
	private void process1(MonitorMulti monitorMulti) {
		// 報告クラス
		LandReport landReport = appMediator.getLandReport();

		// ステータスを報告クラスに書き込み
		lodConvertPnt2Lod3Dialog.report(landReport);

		// 報告最終行が見えるようにする
		appMediator.showReportLastRow();

		// Both check collections are created for each run and passed down through process2Main,
		// then handed to the mediator afterwards even when process2Main returned early.
		CheckInfo checkInfoChecked = new CheckInfo(1000);
		CheckInfo checkInfoConfirm = new CheckInfo(1000);

		// メイン処理
		process2Main(checkInfoChecked, checkInfoConfirm);

		// process2Main returns early on cancel at several points; the single cancel message for
		// all of them is written here.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}

		// インスタンスにチェックされたチェック情報を設定
		appMediator.setCheckInfoChecked(checkInfoChecked, MENU_NAME);

		// インスタンスに要確認情報を設定
		appMediator.setCheckInfoConfirm(checkInfoConfirm);

		// 座標リストパネル表示
		if (checkInfoChecked.size() > 0) appMediator.popCoordListPanelChecked();

		// 報告最終行が見えるようにする
		appMediator.showReportLastRow();

		// メモリ状況を更新
		appMediator.updateMemoryStatus();
	}

	/**
	 * メイン処理
	 * @param checkInfoChecked チェック情報
	 * @param checkInfoConfirm 要確認リスト
	 */
	private void process2Main(
		CheckInfo checkInfoChecked,
		CheckInfo checkInfoConfirm) {

		// 報告クラス
		LandReport landReport = appMediator.getLandReport();
		// Records GRID_COUNT in the report, because every tile size and index size below is
		// derived from it.
		landReport.report(Reportable.REPORT, "プログラムの内部設定 "
			+ "GRID_COUNT=" +  GRID_COUNT);
		// オルソ画像をJPGで出力
		boolean isImageJpg = lodConvertPnt2Lod3Dialog.isImageJpg();

		// オルソ画像全体の範囲
		Rect2d rectImage = null;
		// With ortho images on, the union of all image extents is found before any point is read;
		// if any image's extent cannot be determined, the run stops here.
		if (lodConvertPnt2Lod3Dialog.isOrthoImage()) {
			rectImage = getImageRectangle0();

			if (rectImage == null) {
				landReport.report(Reportable.REPORT,
					"オルソ画像全体の範囲が特定できません");
				return;
			}
		}

		// メモリ状況を更新
		appMediator.updateMemoryStatus();

		// 入力ファイルからZIPPntクラスに取り込み
		ZIPPnt zIPPnt = null;
		// 入力フォルダからDataSetPnt配列に取り込み
		DataSetPnt[] dataSetPnt = null;
		// 四分木検査クラス
		RectChecker rectChecker = null;

		String openPnt = lodConvertPnt2Lod3Dialog.getOpenPnt();
		File openFile = new File(openPnt);
		// A plain file is read through ZIPPnt. Anything else (a folder, as checked in
		// actionPerformed) goes through createDataSetPnt and a rectangle quadtree.
		if (openFile.isFile()) {
			// 入力がファイルの場合
			try {
				// Exceptions from the constructor are caught and ignored; the
				// null-or-invalid-extent test below turns both a failed open and an empty grid
				// into one warning.
				zIPPnt = new ZIPPnt(openFile, 10000);
			} catch (Exception e) {
				// 開けない場合は下で中断
			}
			// 開けない場合(ZIPPntは点格子なしになる)は中断
			if (zIPPnt == null || !zIPPnt.getRect2dWhole().isValid()) {
				landReport.report(Reportable.WARNING, "ファイル[" + openPnt + "]が開けません");
				return;
			}
		} else {
			// 入力フォルダからDataSetPnt配列に取り込み
			dataSetPnt = createDataSetPnt();
			// createDataSetPnt returns null when no .pnt file in the folder yields bounds; the run
			// then ends here without a report line.
			if (dataSetPnt == null) {
				return;
			}

			// メモリ状況を更新
			appMediator.updateMemoryStatus();

			// 四分木検査クラス
			rectChecker = createRectChecker(dataSetPnt);

			// Cancel is checked once the rectangle quadtree is built, before the bounding box and
			// the tiling start.
			if (measureCanceled) return;
		}

		// メモリ状況を更新
		appMediator.updateMemoryStatus();

		//==========
		// 外包矩形を計算
		//==========
		Rect3d rect3d = new Rect3d();
		// Exactly one of the two sources is non-null here, so the box is the whole x, y and z
		// extent of that one source.
		if (zIPPnt != null) {
			rect3d.expand(zIPPnt.getRect3dWhole());
		}
		if (dataSetPnt != null) {
			for (int i = 0; i < dataSetPnt.length; i++) {
				rect3d.expand(dataSetPnt[i].rect3d);
			}
		}

		if (rectImage != null) {
			// The run stops when the image union and the point box do not touch.
			if (!rectImage.isIntersect(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY)) {
				landReport.report(Reportable.WARNING, "画像と点データの範囲がかさなりません");
				// Each reported "点X" line prints the Y bounds and each "Y" line prints the X
				// bounds, for points and images alike.
				landReport.report(Reportable.WARNING, "点X " + Fmt.fmt(rect3d.minY, 1) + ", " + Fmt.fmt(rect3d.maxY, 1));
				landReport.report(Reportable.WARNING, "点Y " + Fmt.fmt(rect3d.minX, 1) + ", " + Fmt.fmt(rect3d.maxX, 1));
				landReport.report(Reportable.WARNING, "画像X " + Fmt.fmt(rectImage.minY, 1) + ", " + Fmt.fmt(rectImage.maxY, 1));
				landReport.report(Reportable.WARNING, "画像Y " + Fmt.fmt(rectImage.minX, 1) + ", " + Fmt.fmt(rectImage.maxX, 1));
				return;
			}
		}

		// With the grid-false option, the box is grown by the rectangle createCoverRect2d builds
		// from it with arguments 1 and 1, and all sizes below use the grown box.
		if (lodConvertPnt2Lod3Dialog.isGridFalse()) {
			rect3d.expand(Rect2d.createCoverRect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY, 1, 1));
		}

		// X距離
		double distanceX = (rect3d.maxX - rect3d.minX);
		// Y距離
		double distanceY = (rect3d.maxY - rect3d.minY);

		Chk.wrt("LODConvertPnt2Lod3Action::process2Main X " + rect3d.minX + " , " + rect3d.maxX + " sizeX="+ distanceX);
		Chk.wrt("LODConvertPnt2Lod3Action::process2Main Y " + rect3d.minY + " , " + rect3d.maxY + " sizeY="+ distanceY);
		Chk.wrt("LODConvertPnt2Lod3Action::process2Main Z " + rect3d.minZ + " , " + rect3d.maxZ);

		//==========
		// グリッドサイズを求める
		//==========

		// グリッドサイズ最下層
		double gridSize0 = lodConvertPnt2Lod3Dialog.getGridSize();
		// gridSize0 is the finest lattice step. It is the spacing at the lowest quadtree level and
		// one sixty-fourth of a tile side.
		Chk.wrt("LODConvertPnt2Lod3Action::process2Main gridSize0=" + gridSize0);

		// 最上層ツリーのサイド
		double sizeLevel0 = gridSize0 * GRID_COUNT;
		// sizeLevel0 is the side of one data-set tile; with gridSize0 0.5 it is 0.5 × 64 = 32.
		Chk.wrt("LODConvertPnt2Lod3Action::process2Main sideSize=" + sizeLevel0);

		// 最大サイド距離
		double sizeMax = sizeLevel0;

		// 階層数
		int levelCount = -1;
		// 4の1乗
		int denominator = 1 * 4;
		// denominator runs 16, 64, 256, 1024, 4096 while levelCount climbs from -1 to 4, then
		// 16384 ends the loop. So levelCount starts at 4 for a root of side sizeLevel0.
		for (int level = 0; level < MAX_LEVEL_COUNT; level++) {
			// 分母を4倍
			denominator *= 4;
			// 8192以上で打ち切り
			if (denominator >= 8192) break;
			// 階層数を更新
			levelCount++;
		}
		// 全範囲を覆うまで2倍、1階層ずつ追加
		while (sizeMax < distanceX || sizeMax < distanceY) {
			// Each doubling of the root side adds one quadtree level. With sizeLevel0 32 and a 100
			// by 60 box, sizeMax goes 32, 64, 128 and levelCount goes 4, 5, 6, after which both
			// sides fit.
			sizeMax *= 2;
			levelCount++;
		}
		// levelCount is 4 for a root of side sizeLevel0 and grows by one per doubling, so the root
		// is halved levelCount - 1 times. Every leaf side therefore equals sizeLevel0 / 8, that is
		// 8 finest cells; in the example, 128 / 32 = 4 = 8 × 0.5.
		Chk.wrt("LODConvertPnt2Lod3Action::process2Main levelCount=" + levelCount + " sizeMax=" + sizeMax);

		// 階層サイズ配列
		double[] gridsize1 = new double[levelCount];

		// 階層サイズを更新
		double gridSize = gridSize0;
		// Fills the per-level spacing from the lowest level upward, doubling at each step; six
		// levels with gridSize0 0.5 give 16, 8, 4, 2, 1, 0.5. Each node therefore spans 8 of its
		// own cells, for example the root 128 / 16.
		for (int i = (gridsize1.length - 1); i >= 0; i--) {
			gridsize1[i] = gridSize;
			gridSize *= 2;
		}

		for (int i = 0; i < gridsize1.length; i++) {
			Chk.wrt("LODConvertPnt2Lod3Action::process2Main gridsize1[" + i + "]=" + gridsize1[i]);
		}

		int fileCount0 = 0;
		int countRoop = 1;
		// fileCount0 is the node count of a full quadtree, 1 + 4 + ... + 4^(levelCount-1); six
		// levels give 1365. It is an upper bound, because empty quadrants are dropped later.
		for (int i = 0; i < levelCount; i++) {
			fileCount0 += countRoop;
			// 4倍
			countRoop *= 4;
		}
		Chk.wrt("LODConvertPnt2Lod3Action::process2Main fileCount0=" + fileCount0);

		//==========
		// 進捗インジケータの設定
		//==========

		// 処理数
		int fileCount1 = 0;
		// This first progress total allows one step per possible node for each chosen output kind,
		// plus one step per node for the index files.
		if (lodConvertPnt2Lod3Dialog.isSavePoint()) fileCount1 += fileCount0;
		// fileCount0 / 4, truncated, equals the number of non-leaf nodes in a full tree (1365 / 4
		// gives 341 = 1 + 4 + 16 + 64 + 256), and those are the levels that get a tin.pnt.
		if (lodConvertPnt2Lod3Dialog.isSaveTin()) {
			// TIN作成用の点ファイル
			fileCount1 += (int)(fileCount0 / 4d);
			// TIN作成ファイル
			fileCount1 += fileCount0;
			if (lodConvertPnt2Lod3Dialog.isOrthoImage()) fileCount1 += fileCount0;
		}
		// LOD(lod)
		fileCount1 += fileCount0;
		Chk.wrt("LODConvertPnt2Lod3Action::process2Main fileCount1=" + fileCount1);
		// These inherited fields feed the monitor's progress; the writers below raise
		// measureCountCurrent by one per file written.
		measureCountAll = fileCount1;
		measureCountCurrent = 0;

		// LOD(lod)ファイル
		String fileZipLod = StringUtil.appendExtension(lodConvertPnt2Lod3Dialog.getSaveLod(), "lod", true);

		// LOD出力フォルダ
		File folderSave = getTopFolder(fileZipLod);

		// LODフォルダがなければ作成
		if (!folderSave.exists()) folderSave.mkdir();

		// rect2dRoot
		Rect2d rect2dRoot = new Rect2d(
			rect3d.minX
			, rect3d.minY
			, rect3d.minX + sizeMax
			, rect3d.minY + sizeMax
		);

		// 最上層LOD
		DataSetNode root = new DataSetNode(0, "", folderSave, rect2dRoot, gridsize1[0]);

		// 一時フォルダ
		File folderTmp = new File(lodConvertPnt2Lod3Dialog.getFolderTmp());

		// ZIP入力
		ZIPMultiInput zIPMultiInput = null;
		// ZIP出力
		ZIPMultiOutput zIPMultiOutput = null;

		// データセットタイル配列を生成
		DataSetTile[] tiles = createDataSetTile(rect3d);

		//==========
		// 最下層処理(点群読み込み->LOD(pnt)出力)
		//==========

		// メッシュ外包矩形
		Rect3d rect3dMesh = new Rect3d();

		// 点数
		int point3dTotal = 0;

		// 有効データセットタイル
		ArrayList tileList = new ArrayList(tiles.length);

		// countTmp counts tiles with more than three buffered points and is used only by the
		// develop cutoff below.
		int countTmp = 0;

		// データセットtileの数程のループ
		for (int i = 0; i < tiles.length; i++) {
			// (点群読み込み->最下層LOD(pnt)出力)
			int point3dLen = process3(
				sizeLevel0
				, tiles[i]
				, false
				, zIPPnt
				, rectChecker
				, zIPMultiOutput
				, folderSave
				, folderTmp
				, rect3dMesh
				, checkInfoChecked
				, checkInfoConfirm);

			// A tile joins tileList only when process3 returns a positive count, which needs its
			// lod.pnt, its triangulation and its clipped triangles all to succeed; only tiles in
			// tileList are listed in the top lod.lod. point3dTotal sums the buffered counts, so a
			// point near a shared edge is counted once for each tile that read it.
			if (point3dLen > 0) {
				tileList.add(tiles[i]);
				// 点数
				point3dTotal += point3dLen;
			}
			// 4点以上のタイルを数える
			if (point3dLen > 3) {
				countTmp += 1;
			}
			// 5タイルで打ち切り
			if (lodConvertPnt2Lod3Dialog.isDevelop() && countTmp >= 5) {
				// With the develop option, the tile loop stops after the fifth tile that has more
				// than three points.
				Chk.wrt("★★★★★" + "LODConvertPnt2Lod3Action::process2Main"
					+ " for develop break for loop at countTmp=" + countTmp);
				break;
			}
		}

		//==========
		// 最上層LODファイル保存
		//==========
		process2SaveLodLod0(tiles, sizeLevel0, point3dTotal, rect3dMesh, tileList, zIPMultiOutput, folderSave);

		// With the develop option the run ends here, after the tile stage and its top index,
		// before the quadtree is built.
		if (lodConvertPnt2Lod3Dialog.isDevelop()) {
			// 開発中はここまで
			Chk.wrt("LODConvertPnt2Lod3Action::process2 process return here");
			return;
		}

		//==========
		// 下層からグリッド点処理->一階層下LOD(pnt)出力
		//==========
		processLowestPoint(
			0
			, levelCount - 1
			, rect3d.minX
			, rect3d.minY
			, sizeMax
			, folderSave
			, root
			, gridsize1
			, zIPPnt
			, rectChecker
			, dataSetPnt
			, rect3d
			, zIPMultiOutput);

		// LOD圧縮ファイルを閉じる
		if (zIPMultiOutput != null) {
			zIPMultiOutput.close(landReport);
		}
		// A cancel during the leaf stage ends the run here and leaves the leaves already written
		// on disk.
		if (measureCanceled) return;

		// PNTファイルを閉じる
		if (zIPPnt != null) {
			// The point source is closed only now, after processLowestPoint has read every leaf
			// from it; later stages read only files written into the tree.
			zIPPnt.close();
			zIPPnt = null;
		}
		// 入力フォルダの点群
		dataSetPnt = null;
		// 四分木検査クラス
		rectChecker = null;

		// メモリ状況を更新
		appMediator.updateMemoryStatus();

		// 子関係を設定
		root.setCountChild();

		// 点データの処理数
		fileCount1 = 0;
		// 点データの処理数
		if (lodConvertPnt2Lod3Dialog.isSavePoint()) fileCount1 += root.countChild + 1;
		// 点データ
		if (lodConvertPnt2Lod3Dialog.isSaveTin()) {
			// TIN作成用の点ファイル
			fileCount1 += (root.countChild / 4);
			// TIN作成ファイル
			fileCount1 += (root.countChild + 1);
			// 画像ファイル
			if (lodConvertPnt2Lod3Dialog.isOrthoImage()) fileCount1 += (root.countChild + 1);
		}
		// LOD(lod)
		fileCount1 += (root.countChild + 1);
		// After setCountChild, root.countChild is the number of nodes below the root, so
		// countChild + 1 is the real node count, and the total is rebuilt from the actual tree
		// instead of the full-tree estimate.
		Chk.wrt("LODConvertPnt2Lod3Action::process2 fileCount2=" + fileCount1);
		// Only the total is replaced; measureCountCurrent keeps what the tile and leaf stages
		// reached, and that value is saved next so the texture stage can restore it.
		measureCountAll = fileCount1;
		// 現在の処理数を保持
		long measureCountCurrent0 = measureCountCurrent;

		//==========
		// テクスチャLODファイル(jpg, png, jgw, pgw)作成
		//==========

		if (lodConvertPnt2Lod3Dialog.isSaveTin() && lodConvertPnt2Lod3Dialog.isOrthoImage()) {
			// テクスチャサイズ
			int textureSize1 = lodConvertPnt2Lod3Dialog.getTextureSize();

			// 階層別サイズ配列
			int[] textureSize2 = new int[levelCount];
			// Level 0 textures are fixed at 1024 pixels. Each lower level is half the level above
			// while that half is larger than the dialog size, and otherwise equals the dialog
			// size. With 256 and six levels this gives 1024, 512, 256, 256, 256, 256.
			textureSize2[0] = TEXTURE_SIZE_LEVEL_0;

			// 階層別サイズを設定
			for (int i = 1; i < textureSize2.length; i++) {
				// 前の階層の1/2
				int textureTmp = (textureSize2[i - 1] / 2);
				// テクスチャサイズより大きければ
				if (textureTmp > textureSize1) {
					// 前の階層の1/2
					textureSize2[i] = textureTmp;
				} else {
					// テクスチャサイズで打ち切り
					textureSize2[i] = textureSize1;
				}
			}
			// 階層別サイズ配列
			for (int i = 0; i < textureSize2.length; i++) {
				Chk.wrt("LODConvertPnt2Lod3Action::process2 textureSize1[" + i + "]=" + textureSize2[i]);
			}

			// 階層画像の作成有無
			boolean isCreateTexture = false;

			// 階層画像Tmpファイル
			File fileTmpLodJpg = null;

			//==========
			// 最下層からテクスチャ画像作成
			//==========
			if (measureCanceled) return;
			// The progress string is cleared and the counters are set back to the values saved
			// after the tree count, because the per-tile image stage in process3 overwrote them
			// with image-file counts.
			measureString0 = null;
			measureCountAll = fileCount1;
			measureCountCurrent = measureCountCurrent0;

			if (isCreateTexture) {
				try {
					// 階層別Tmpファイル
					File[] fileTmpLodJpg1 = new File[levelCount];
					for (int i = 0; i < fileTmpLodJpg1.length; i++) {
						fileTmpLodJpg1[i] =
							File.createTempFile((isImageJpg ? "lod_jpg_" : "lod_png_") + Fmt.fmtZero(i, 3) + "_", ".0000.tmp", folderTmp);
					}

					// 最下層[levelCount - 1]の画像を作成
					processImageSecond0(root, levelCount - 1, textureSize2[levelCount - 1], zIPMultiInput, zIPMultiOutput, isImageJpg);

					// ZIP出力を閉じる
					if (zIPMultiOutput != null) {
						zIPMultiOutput.close(landReport);
						zIPMultiOutput = null;
					}

					// ZIP入力を閉じる
					if (zIPMultiInput != null) {
						zIPMultiInput.close();
						zIPMultiInput = null;
					}
					if (measureCanceled) return;

					// 下から2つ目の階層[levelCount - 2]から上の階層[0]へループ
					for (int i = (levelCount - 2); i >= 0; i--) {
						// 子ノードの画像から画像を作成
						processImageThird0(root, i, textureSize2, zIPMultiInput, zIPMultiOutput, isImageJpg);

						// ZIP出力を閉じる
						if (zIPMultiOutput != null) {
							zIPMultiOutput.close(landReport);
							zIPMultiOutput = null;
						}

						// ZIP入力を閉じる
						if (zIPMultiInput != null) {
							zIPMultiInput.close();
							zIPMultiInput = null;
						}

						if (measureCanceled) return;
					}
				} catch (IOException ioe) {
					ErrorLog.println("LODConvertPnt2Lod3Action::process2 IOException fileTmpLodJpg");
				}
			}
			// テクスチャLODファイルTmpを削除
			if (fileTmpLodJpg != null) {
				ZIPMultiOutput.delete(fileTmpLodJpg);
			}

			// メモリ状況を更新
			appMediator.updateMemoryStatus();
		}

		//==========
		// LOD点処理(中間階層LOD点ファイルpnt->中間階層LOD点ファイルpnt)
		//==========
		if (lodConvertPnt2Lod3Dialog.isSavePoint()) {
			// 下から2つ目の階層[levelCount - 2]から上の階層ループ
			for (int i = (levelCount - 2); i >= 0; i--) {
				// levelの下位グリッドの点を生成
				processMiddlePointForPoint(root, root, i, zIPMultiInput, zIPMultiOutput);

				// ZIP出力を閉じる
				if (zIPMultiOutput != null) {
					zIPMultiOutput.close(landReport);
					zIPMultiOutput = null;
				}
				// ZIP入力を閉じる
				if (zIPMultiInput != null) {
					zIPMultiInput.close();
					zIPMultiInput = null;
				}
				// Levels are finished strictly one at a time upward, because
				// processMiddlePointForPoint at level i reads the lod.pnt files written for level
				// i + 1 in the round before; a cancel leaves the finished lower levels in place.
				if (measureCanceled) return;

				// メモリ状況を更新
				appMediator.updateMemoryStatus();
			}
		}

		//==========
		// 中間階層TIN作成処理
		//==========
		if (lodConvertPnt2Lod3Dialog.isSaveTin()) {
			// 中間階層作業用ファイルpnt
			File[] fileLodTmpPnt = null;

			// 最下層[levelCount - 1]のTIN形式作成
			processCreateTin(root, root, (levelCount - 1), (levelCount - 1), zIPMultiInput, zIPMultiOutput);

			// ZIP出力を閉じる
			if (zIPMultiOutput != null) {
				// The lowest level's lod.tin files must exist before the loop, because
				// processMiddlePointForTin at the next level up reads the children's lod.tin to
				// filter its lattice unless the grid-true option is set.
				zIPMultiOutput.close(landReport);
				zIPMultiOutput = null;
			}
			// ZIP入力を閉じる
			if (zIPMultiInput != null) {
				zIPMultiInput.close();
				zIPMultiInput = null;
			}
			if (measureCanceled) return;

			// 下から2つ目の階層[levelCount - 2]から上の階層[0]へループ
			for (int i = (levelCount - 2); i >= 0; i--) {
				// levelの下位グリッドの点を生成
				processMiddlePointForTin(root, root, i, (levelCount - 1), zIPMultiInput, zIPMultiOutput);

				// ZIP出力を閉じる
				if (zIPMultiOutput != null) {
					// Within each round the order is fixed: first tin.pnt for level i from the
					// level below, then lod.tin for level i from that tin.pnt. The round for i - 1
					// then finds both its source points and its children's triangles.
					zIPMultiOutput.close(landReport);
					zIPMultiOutput = null;
				}
				// ZIP入力を閉じる
				if (zIPMultiInput != null) {
					zIPMultiInput.close();
					zIPMultiInput = null;
				}
				if (measureCanceled) return;

				// levelのTIN形式作成
				processCreateTin(root, root, i, (levelCount - 1), zIPMultiInput, zIPMultiOutput);

				// ZIP出力を閉じる
				if (zIPMultiOutput != null) {
					zIPMultiOutput.close(landReport);
					zIPMultiOutput = null;
				}

				// ZIP入力を閉じる
				if (zIPMultiInput != null) {
					zIPMultiInput.close();
					zIPMultiInput = null;
				}

				// 作業用PNTファイル削除
				if (fileLodTmpPnt != null && fileLodTmpPnt[i + 1] != null) {
					ZIPMultiOutput.delete(fileLodTmpPnt[i + 1]);
				}

				if (measureCanceled) return;

				// levelCount - 2より上の階層のtin.pntを削除
				if (i < (levelCount - 2)) {
					// Level i + 1's tin.pnt was needed only by the point step of this round, so it
					// is removed now. At i = levelCount - 2, level i + 1 is the lowest level,
					// which has lod.pnt but no tin.pnt, hence the condition.
					processDeleteTinPnt(root, i + 1);
				}
				// メモリ状況を更新
				appMediator.updateMemoryStatus();
			}
			// 最上層tin.pntを削除
			if (fileLodTmpPnt != null && fileLodTmpPnt[0] != null) {
				ZIPMultiOutput.delete(fileLodTmpPnt[0]);
			}
			// Level 0's tin.pnt is read by its own processCreateTin in the last round and by
			// nothing afterwards, so it is removed once the loop ends.
			processDeleteTinPnt(root, 0);
		}

		//==========
		// 各層のインデックスファイル出力
		//==========
		root.saveLodFile0(levelCount, this, null);
		// 根の節は最上層の lod.lod に書くので、タイル一覧を書き直す
		process2SaveLodLod0(tiles, sizeLevel0, point3dTotal, rect3dMesh, tileList, zIPMultiOutput, folderSave);
		// 最上層のインデックスファイルを出力ファイルにコピー
		Util.copyFileStream(folderSave + File.separator + FILE_NAME_LOD_LOD, fileZipLod);

		// The copy just above takes the level-0 tile index, written again after the node indexes
		// because the root node's index goes to the same lod.lod.
		landReport.report(Reportable.REPORT, fileZipLod);

		//==========
		// 点を保存しない場合はPNTファイルを削除
		//==========
		if (!lodConvertPnt2Lod3Dialog.isSavePoint()) {
			// PNTファイル削除
			processDeleteLodPnt(root);
		}
		//==========
		// 最下層の元画像とワールドファイルを削除
		//==========
		if (lodConvertPnt2Lod3Dialog.isSaveTin() && lodConvertPnt2Lod3Dialog.isOrthoImage()) {
			// With textures on, every node folder at the lowest level loses its world files and
			// every image of the chosen type except lod.jpg or lod.png.
			processDeleteJpgJgw(root, levelCount - 1, isImageJpg);
		}

		// メモリ状況を更新
		appMediator.updateMemoryStatus();
	}

	/**
	 * データセットタイルを生成
	 * 指定された範囲をタイルサイズで丸めた範囲を、タイルサイズごとに分割して設定。
	 * @param rect3d 設定範囲
	 * @return データセットタイル配列
	 */
	private DataSetTile[] createDataSetTile(Rect3d rect3d) {

		// グリッドサイズ最下層
		double gridSize0 = lodConvertPnt2Lod3Dialog.getGridSize();
		Chk.wrt("LODConvertPnt2Lod3Action::createDataSetTile gridSize0=" + gridSize0);

		// タイルサイズ
		double tileSize = gridSize0 * GRID_COUNT;
		// tileSize equals sizeLevel0 in process2Main. A positive grid size is assumed, because
		// zero would make the tile counts below non-finite.
		Chk.wrt("LODConvertPnt2Lod3Action::createDataSetTile tileSize=" + tileSize);

		// 最下層範囲
		Rect2d rect2dLow = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		// タイルサイズで丸めて範囲を拡大
		rect2dLow.expandRound(tileSize, tileSize);
		// expandRound widens the box to multiples of the tile size, so tile edges fall on a fixed
		// grid rather than on the data's own minimum.
		Chk.wrt("LODConvertPnt2Lod3Action::createDataSetTile rect2d=" + rect2dLow);

		// タイルの数
		int sizeX = (int)((rect2dLow.maxX - rect2dLow.minX + 1.0E-5) / tileSize);
		// The 1.0E-5 slack protects the truncating cast: a width that should hold 3 tiles can
		// divide to just under 3 in floating point, and the slack brings it back to 3.
		int sizeY = (int)((rect2dLow.maxY - rect2dLow.minY + 1.0E-5) / tileSize);
		Chk.wrt("LODConvertPnt2Lod3Action::createDataSetTile sizeX=" + sizeX + " sizeY=" + sizeY);

		// データセットタイル配列を生成
		DataSetTile[] tiles = new DataSetTile[sizeX * sizeY];

		// データセットtile配列に値を設定
		int index = 0;
		// Tiles are stored row by row with Y outer, so tile (indexX, indexY) sits at indexY ×
		// sizeX + indexX; with 3 × 2 tiles, tile (1, 1) is at index 4.
		for (int indexY = 0; indexY < sizeY; indexY++) {
			// タイルY軸範囲
			double minY = rect2dLow.minY + indexY * tileSize;
			// Bounds are computed from the rounded minimum by multiplication rather than by
			// running sums, so there is no drift along a row and neighbours share edges exactly.
			double maxY = rect2dLow.minY + (indexY + 1) * tileSize;

			for (int indexX = 0; indexX < sizeX; indexX++) {
				// タイルX軸範囲
				double minX = rect2dLow.minX + indexX * tileSize;
				double maxX = rect2dLow.minX + (indexX + 1) * tileSize;

				// データセットタイルを生成
				tiles[index] = new DataSetTile(indexX, indexY, minX, minY, maxX, maxY);
				// 子としてデータセットタイルを生成
				tiles[index].setupChild();
				// setupChild gives each tile its chain of levels 1 to 7 before process3 writes
				// into it.
				index++;
			}
		}
		return tiles;
	}

	//============================================================
	// (点群読み込み->最下層LOD(pnt)出力)
	//============================================================

	/**
	 * (点群読み込み->最下層LOD(pnt)出力)
	 * @param sizeLevel0 最上層のタイルの大きさ
	 * @param dataSetTile タイル
	 * @param isZipOutput オルソ画像をZIPに出力するか
	 * @param zIPPnt ポイント ZIP クラス
	 * @param rectChecker 矩形チェッカー
	 * @param zIPMultiOutput ZIP 出力
	 * @param folderSave 保存フォルダ
	 * @param folderTmp 一時フォルダ
	 * @param rect3d 外包矩形
	 * @param checkInfoChecked チェック情報
	 * @param checkInfoConfirm 要確認リスト
	 * @return 点数
	 */
	private int process3(
		double sizeLevel0
		, DataSetTile dataSetTile
		, boolean isZipOutput
		, ZIPPnt zIPPnt
		, RectChecker rectChecker
		, ZIPMultiOutput zIPMultiOutput
		, File folderSave
		, File folderTmp
		, Rect3d rect3d
		, CheckInfo checkInfoChecked
		, CheckInfo checkInfoConfirm) {

		LandReport landReport = appMediator.getLandReport();

		// (点群読み込み->最下層LOD(pnt)出力)
		Point3d[] point3d0 = process4Pnt(dataSetTile, 0, zIPPnt, rectChecker, zIPMultiOutput, folderSave, checkInfoChecked, checkInfoConfirm);
		// The first read uses no buffer. It gathers the points inside the tile and writes them as
		// the tile's level-7 lod.pnt; null (no points, or a failed write) skips the whole tile.
		if (point3d0 == null) return 0;
		Chk.wrt("LODConvertPnt2Lod3Action::process3 offset0 count=" + point3d0.length + " for index x=" + dataSetTile.indexX + " y=" + dataSetTile.indexY);

		// 範囲拡大のバッファ
		double offset = lodConvertPnt2Lod3Dialog.getOffset();

		// バッファ分範囲を拡大して点群読み込み
		Point3d[] point3d1 = process4Pnt(dataSetTile, offset, zIPPnt, rectChecker, zIPMultiOutput, folderSave, checkInfoChecked, checkInfoConfirm);
		// The second read widens the window by the offset on every side and is not saved;
		// triangulating these points lets triangles near the tile edge use neighbouring points
		// before clipping. Only a positive offset makes process4Pnt skip its write.
		if (point3d1 == null) return 0;
		Chk.wrt("LODConvertPnt2Lod3Action::process3 offset0 count=" + point3d1.length + " for index x=" + dataSetTile.indexX + " y=" + dataSetTile.indexY);

		// 外包矩形
		Rect3d rect3d2 = new Rect3d();
		// rect3d2 bounds the buffered points. It is written into every level's lod.lod and merged
		// into the caller's mesh box.
		rect3d2.expand(point3d1);

		// 点群から三角網を生成
		TriPointTile triPointTile = TINUtil.createPointTIN(point3d1, appMediator.getLandFrame());
		// The frame is passed to createPointTIN here, but the resampling and quadtree TIN calls
		// below pass null.
		if (triPointTile == null) return 0;

		//==========
		// 長い辺を除去
		//==========
		triPointTile = TriPointTile.removeLongSide(triPointTile, offset);
		// The same offset value sets both the read margin above and removeLongSide's length limit.
		if (triPointTile == null || triPointTile.size() == 0) return 0;

		//==========
		// 指定範囲から外れる三角を除去
		//==========
		// 丸め処理クラス
		RoundNumber roundNumber = new RoundNumber(DECIMAL_PLACE_3
			, DECIMAL_PLACE_3, DECIMAL_PLACE_3);

		// 指定した範囲での三角網をクリップして取り出し
		TriPoint[] triPointIn = TINUtil.getClippedTriPoint(
			triPointTile
			, dataSetTile.rect2dCurrent.minX
			, dataSetTile.rect2dCurrent.minY
			, dataSetTile.rect2dCurrent.maxX
			, dataSetTile.rect2dCurrent.maxY
			, roundNumber);

		// Clipping keeps only the parts of triangles inside the tile, with coordinates rounded to
		// 3 decimals, and these become level 7. An empty result drops the tile even though its
		// lod.pnt is already on disk.
		if (triPointIn == null || triPointIn.length == 0) return 0;
		Chk.wrt("LODConvertPnt2Lod3Action::process3 triPointIn.length=" + triPointIn.length + " for index x=" + dataSetTile.indexX + " y=" + dataSetTile.indexY);

		//==========
		// レベル[0]から[6]まで LOD(tin)出力
		//==========

		for (int i = 0; i < 7; i++) {
			// LOD(tin)出力
			int point3dLen = process4Layer(i, dataSetTile, triPointTile, null, zIPMultiOutput, folderSave);
			// LOD(lod)出力
			process3SaveLodLod0(i, dataSetTile, sizeLevel0, point3d1.length, rect3d2, point3dLen, zIPMultiOutput, folderSave);
		}

		//==========
		// レベル[7] LOD(tin)出力
		//==========

		// LOD(tin)出力
		int point3dLen = process4Layer(7, dataSetTile, triPointTile, triPointIn, zIPMultiOutput, folderSave);
		// LOD(lod)出力
		process3SaveLodLod0(7, dataSetTile, sizeLevel0, point3d1.length, rect3d2, point3dLen, zIPMultiOutput, folderSave);

		//=========== オルソ画像処理 ===========
		if (lodConvertPnt2Lod3Dialog.isOrthoImage()) {
			if (!isZipOutput) {
				// folderCurrent must be set on every tile of the chain, because the DataSetTile
				// constructor leaves it null and processImageFirst2 saves image pieces into it;
				// getFolderForSave also creates any missing level folder.
				for (DataSetTile tile = dataSetTile; tile != null; tile = tile.child) {
					tile.folderCurrent = dataSetTile.getFolderForSave(folderSave, tile.levelCurrent);
				}
			}
			// processImageTile cuts each source image that overlaps this tile into the tile's
			// level-7 folder.
			processImageTile(dataSetTile, isZipOutput, folderTmp);
		}

		// The caller's mesh box grows only for tiles that got this far, so dropped tiles do not
		// widen the point bounds in the top index.
		rect3d.expand(rect3d2);

		// Returns the buffered point count, not the count inside the tile; process2Main sums these
		// values for the top index.
		return point3d1.length;
	}

	/**
	 * LOD(lod)出力
	 * @param levelIndex レベル
	 * @param dataSetTile タイル
	 * @param sizeLevel0 最上層のタイルの大きさ
	 * @param point3dLen 点数
	 * @param rect3d 外包矩形
	 * @param triPointLen 三角形の数
	 * @param zIPMultiOutput ZIP出力
	 * @param folderSave 保存フォルダ
	 */
	private void process3SaveLodLod0(
		int levelIndex
		, DataSetTile dataSetTile
		, double sizeLevel0 //  タイルの大きさ
		, int point3dLen // 点数
		, Rect3d rect3d // 外包矩形
		, int triPointLen // 三角形の数
		, ZIPMultiOutput zIPMultiOutput
		, File folderSave) {

		// LOD実出力
		if (zIPMultiOutput != null) {
			// ZIP内エントリ名
			String entyName = dataSetTile.getPathForSave(levelIndex) + "/" + FILE_NAME_LOD_LOD;

			// LOD ZIP出力ストリーム
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// In ZIP mode the index is built in memory and written as an entry under the tile's
			// level path from getPathForSave.
			process3SaveLodLod1(levelIndex, dataSetTile, sizeLevel0, point3dLen, rect3d, triPointLen, FILE_NAME_LOD_LOD, baos);
			zIPMultiOutput.writeEntry(entyName, baos, appMediator.getLandReport());
		} else {
			// 保存フォルダ
			File folderSave0 = dataSetTile.getFolderForSave(folderSave, levelIndex);
			// 保存ファイル
			File fileSave = new File(folderSave0, FILE_NAME_LOD_LOD);

			// In folder mode the index goes to lod.lod in the level's folder, which
			// getFolderForSave creates if it is missing.
			try {
				// ファイル出力ストリーム
				FileOutputStream fos = new FileOutputStream(fileSave);

				// The FileOutputStream is closed through the PrintStream in process3SaveLodLod1,
				// since closing a PrintStream closes the streams it wraps.
				process3SaveLodLod1(levelIndex, dataSetTile, sizeLevel0, point3dLen, rect3d, triPointLen, fileSave.getAbsolutePath(), fos);
			} catch (FileNotFoundException fnfe) {
				// A file that cannot be opened is only logged to the debug output, and the tile
				// carries on.
				Chk.wrt("LODConvertPnt2Lod3Action::DataSetNode:: saveLodFile1 FileNotFoundException"  + fileSave.getName());
			}
		}
	}

	/**
	 * LOD(lod)出力
	 * @param levelIndex レベル
	 * @param dataSetTile タイル
	 * @param sizeLevel0 最上層のタイルの大きさ
	 * @param point3dLen 点数
	 * @param rect3d 外包矩形
	 * @param triPointLen 三角形の数
	 * @param fileLod lodファイル名
	 * @param fos 出力ストリーム
	 */
	private void process3SaveLodLod1(
		int levelIndex
		, DataSetTile dataSetTile
		, double sizeLevel0 //  タイルの大きさ
		, int point3dLen // 点数
		, Rect3d rect3d // 外包矩形
		, int triPointLen // 三角形の数
		, String fileLod
		, OutputStream fos) {

		LandReport landReport = appMediator.getLandReport();

		BufferedOutputStream bos = new BufferedOutputStream(fos);
		// ps wraps bos, which wraps the given stream, and the single ps.close at the end flushes
		// and closes all three. Closing a ByteArrayOutputStream keeps its bytes, so writeEntry can
		// still read them afterwards.
		PrintStream ps = new PrintStream(bos);

		// A fixed header line comes first, followed by comma-separated rows of a label and values;
		// this header differs from the one that node indexes write in saveLodFile2.
		ps.println("WelraTro3D,LOD,1,0");

		// LOD実出力
		ps.print("データ");
		// The data row lists POINT, TIN or both after the label, depending on the dialog's output
		// choices.
		if (lodConvertPnt2Lod3Dialog.isSavePoint()) ps.print(",POINT");
		if (lodConvertPnt2Lod3Dialog.isSaveTin()) ps.print(",TIN");
		ps.println();

		// レベル
		ps.println("レベル," + levelIndex + ",1");
		// グリッドサイズ
		ps.println("グリッドサイズ," + sizeLevel0);
		// グリッド数
		ps.println("グリッド数," + GRID_COUNT);

		// タイル範囲
		Rect2d rect2dLow = dataSetTile.rect2dCurrent;
		// Every tile of the chain shares one rectangle, so these rows are the same at all eight
		// levels and only the level row differs. The grid-size row above holds sizeLevel0, the
		// tile side, not a lattice step.
		ps.println("範囲X," + rect2dLow.minX + "," + rect2dLow.maxX + ",(数学座標)");
		ps.println("範囲Y," + rect2dLow.minY + "," + rect2dLow.maxY + ",(数学座標)");
		ps.println("範囲幅," + (rect2dLow.maxX - rect2dLow.minX) + ",(数学座標)");
		ps.println("範囲高さ," + (rect2dLow.maxY - rect2dLow.minY) + ",(数学座標)");

		// 点群総数
		ps.println("ポイント数," + point3dLen);
		// ポイント外包X
		ps.println("ポイントX," + rect3d.minX + "," + rect3d.maxX + ",(数学座標)" );
		// ポイント外包Y
		ps.println("ポイントY," + rect3d.minY + "," + rect3d.maxY + ",(数学座標)" );
		// ポイント外包Z
		ps.println("ポイントZ," + rect3d.minZ + "," + rect3d.maxZ + ",(数学座標)" );
		// Width and height come from the buffered point box, so they can exceed the tile rectangle
		// by up to the offset on each side.
		ps.println("ポイント幅," + (rect3d.maxX - rect3d.minX) + ",(数学座標)" );
		ps.println("ポイント高さ," + (rect3d.maxY - rect3d.minY) + ",(数学座標)" );
		// 三角ポリゴン数
		ps.println("三角ポリゴン数," + triPointLen);
		// A blank line ends the file.
		ps.println();

		ps.close();
		// Reports the name the caller passed: the bare lod.lod in ZIP mode, or the absolute path
		// in folder mode.
		landReport.report(Reportable.REPORT, fileLod);
	}

	/**
	 * LOD(tin)出力
	 * @param levelIndex レベル
	 * @param dataSetTile データセットタイル
	 * @param triPointTile 点群からの三角網
	 * @param triPointIn 指定範囲での三角網
	 * @param zIPMultiOutput ZIP圧縮ファイル出力
	 * @param folderSave 保存フォルダ
	 * @return 三角形の数
	 */
	private int process4Layer(
		int levelIndex
		, DataSetTile dataSetTile
		, TriPointTile triPointTile
		, TriPoint[] triPointIn
		, ZIPMultiOutput zIPMultiOutput
		, File folderSave){

		LandReport landReport = appMediator.getLandReport();

		// 範囲
		Rect2d rect2d = dataSetTile.rect2dCurrent;

		TriPoint[] triPoint0;
		// Levels 0 to 6 resample the tile's triangulation on a lattice and triangulate again;
		// level 7 uses the clipped triangles unchanged.
		if (levelIndex != 7) {

			// 1辺の分割数 2の乗数
			int count;
			// count is 2 to the power of the level and gives the divisions per side. Level 3 gives
			// 8 divisions, so a 32-wide tile has a step of 4 and (8 + 1)² = 81 lattice points.
			switch (levelIndex) {
			case 0:
				count = 1;
				break;
			case 1:
				count = 2;
				break;
			case 2:
				count = 4;
				break;
			case 3:
				count = 8;
				break;
			case 4:
				count = 16;
				break;
			case 5:
				count = 32;
				break;
			case 6:
				count = 64;
				break;
			// Only levels 0 to 6 reach this switch; any other value is logged and yields no file
			// and a count of 0.
			default:
				ErrorLog.println("LODConvertPnt2Lod3Action::process4Layer"
					+ " layerIndex=" + levelIndex);
				return 0;
			}

			// X軸下限
			double startX = rect2d.minX;
			// Y軸下限
			double startY = rect2d.minY;
			// X軸上限
			double endX = rect2d.maxX;
			// Y軸上限
			double endY = rect2d.maxY;

			// X軸刻み幅
			double deltaX = (endX - startX) / count;
			// Y軸刻み幅
			double deltaY = (endY - startY) / count;

			// TIN上の格子点
			ArrayList xyzOnTin = new ArrayList(count * count * 2);

			// One Point3d is reused for every lattice position and cloned when kept, so each
			// stored point is a separate object.
			Point3d coord3d = new Point3d();
			// X軸計算
			for (int i = 0; i <= count; i++) {
				// i runs up to count inclusive, so both the minimum and the maximum edge of the
				// tile are sampled.
				coord3d.x = startX + (i * deltaX);

				// Y軸計算
				for (int j = 0; j <= count; j++) {
					coord3d.y = startY + (j * deltaY);

					// TIN上の高さを設定
					if (triPointTile.getElevationOnTin(coord3d)) {
						// Only positions where getElevationOnTin returns true are kept, as coord3d
						// stands after that call.
						xyzOnTin.add(coord3d.clone());
					}
				}
			}

			// Fewer than 3 kept lattice points cannot form a triangle, so the level gets no file
			// and a count of 0.
			if (xyzOnTin.size() < 3) return 0;

			//==========
			// TIN作成
			//==========

			Object[] objects = xyzOnTin.toArray();
			// The points are copied into a typed array because createPointTIN takes Point3d[].
			Point3d[] point3dTin1 = new Point3d[objects.length];
			System.arraycopy(objects, 0, point3dTin1, 0, objects.length);

			TriPointTile triPointTile1 = TINUtil.createPointTIN(point3dTin1, null);
			if (triPointTile1 == null) return 0;

			// These triangles are not clipped, because the lattice already lies within the tile
			// rectangle.
			triPoint0 = triPointTile1.getTriPointArray();

		} else {
			triPoint0 = triPointIn;
		}

		// This test covers a failed resample as well as a null or empty level-7 array.
		if (triPoint0 == null || triPoint0.length == 0) return 0;

		//==========
		// LOD(tin)ファイル出力
		//==========

		if (zIPMultiOutput != null) {
			// ZIP内エントリ名
			String entyName = dataSetTile.getPathForSave(levelIndex) + "/" + FILE_NAME_LOD_TIN;

			// TIN ZIP出力ストリーム
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// The binary TIN is built in memory first. The entry is written only if that
			// succeeded, and pathLodTin is set only if the entry was written.
			if (TriPointStream.writeBinaryFile(triPoint0, rect2d, baos, entyName, landReport)) {
				if (zIPMultiOutput.writeEntry(entyName, baos, landReport)) {
					// LOD階層ファイルパス設定
					dataSetTile.pathLodTin = FILE_NAME_LOD_TIN;

					landReport.report(Reportable.REPORT, FILE_NAME_LOD_TIN + " 三角形の数=" + triPoint0.length);
				}
			}

		} else {
			File folderSave0 = dataSetTile.getFolderForSave(folderSave, levelIndex);

			// 保存ファイル
			File fileSave = new File(folderSave0, FILE_NAME_LOD_TIN);
			// In folder mode fileLodTin is set only on a successful write. The same base
			// DataSetTile receives the file of every level, so after process3's loop it holds
			// level 7's file.
			if (TriPointStream.writeBinaryFile(triPoint0, rect2d, fileSave, landReport)) {
				dataSetTile.fileLodTin = fileSave;
				landReport.report(Reportable.REPORT, fileSave.getAbsolutePath()
					+ " 三角形の数=" + triPoint0.length);
			}
			// A text form is written beside the binary file, named from lod.tin with its extension
			// changed to txt, whether or not the binary write succeeded.
			TINTxtWriter.saveFiie(triPoint0, new File(folderSave0,
				StringUtil.getChangedExtension(FILE_NAME_LOD_TIN, "txt")), landReport);
		}

		// The triangle count is returned even if no file was written; the caller uses it only for
		// the triangle row of that level's lod.lod.
		return triPoint0.length;
	}

	/**
	 * (点群読み込み->最下層LOD(pnt)出力)
	 * @param dataSetTile タイル
	 * @param offset 範囲拡大パラメータ
	 * @param zIPPnt ポイント ZIPクラス
	 * @param rectChecker 矩形チェッカー
	 * @param zIPMultiOutput ZIP出力
	 * @param folderSave 保存フォルダ
	 * @param checkInfoChecked チェック情報
	 * @param checkInfoConfirm 要確認情報
	 * @return 点群配列
	 */
	private Point3d[] process4Pnt(
		DataSetTile dataSetTile
		, double offset
		, ZIPPnt zIPPnt
		, RectChecker rectChecker
		, ZIPMultiOutput zIPMultiOutput
		, File folderSave
		, CheckInfo checkInfoChecked
		, CheckInfo checkInfoConfirm) {

		LandReport landReport = appMediator.getLandReport();

		// 読み込み範囲
		double startX = dataSetTile.rect2dCurrent.minX - offset;
		// The window is the tile rectangle grown by offset on every side; for a tile from 0 to 32
		// with offset 2 it runs from -2 to 34 in x and y. With offset 0 it is the tile itself.
		double startY = dataSetTile.rect2dCurrent.minY - offset;
		double endX = dataSetTile.rect2dCurrent.maxX + offset;
		double endY = dataSetTile.rect2dCurrent.maxY + offset;

		Point3d[] point3d0 = null;

		// Exactly one source is present: the folder case goes through rectChecker, and the archive
		// case goes through ZIPPnt.
		if (zIPPnt == null) {
			// PNTファイル群の場合
			ArrayList xyz0 = new ArrayList(8192);

			// 四分木検査クラスで矩形を取り出し
			ArrayList rect2sList = new ArrayList(1000);
			// rectChecker returns the registered file rectangles that meet the window; zero means
			// that no file can have points here.
			int count = rectChecker.getRectByRectangle(startX, startY, endX, endY, rect2sList);
			if (count == 0) return null;
			for (int i = 0; i < count; i++) {
				// getSource returns the DataSetPnt that createRectChecker registered with the
				// rectangle.
				DataSetPnt dataSetPnt = (DataSetPnt)((Rect2s)rect2sList.get(i)).getSource();

				// 点群外包とタイル外包が干渉する場合
				if (dataSetPnt.rect3d.isIntersect2D(startX, startY, endX, endY)) {
					// getPoint3d reads the whole file on each call, so a file that touches several
					// tiles is read again for every tile and for both passes of process3.
					Point3d[] point3d1 = dataSetPnt.getPoint3d();

					if (point3d1 != null) {
						for (int j = 0; j < point3d1.length; j++) {
							// タイル外包内にある点だけをList
							if ((startX <= point3d1[j].x && point3d1[j].x <= endX)
								&& (startY <= point3d1[j].y && point3d1[j].y <= endY)) {
								// The bounds are inclusive, so a point exactly on a shared tile
								// edge goes into both tiles.
								xyz0.add(point3d1[j]);
							}
						}
					}
				}
			}
			// タイル内にある点がない場合
			if (xyz0.isEmpty()) return null;

			// This is a typed copy of the collected references; the Point3d objects themselves are
			// the ones read from the file.
			Object[] objects = xyz0.toArray();
			point3d0 = new Point3d[objects.length];
			System.arraycopy(objects, 0, point3d0, 0, objects.length);

		} else {
			// 範囲内から点を読み込み
			point3d0 = zIPPnt.getPoint3d(new Rect2d(startX, startY, endX, endY), landReport);
			// A null from ZIPPnt means the window holds no points.
			if (point3d0 == null) return null;
		}

		Chk.wrt("LODConvertPnt2Lod3Action::process2 point3d0.length=" + point3d0.length);

		// 範囲を拡大した場合は保存しない
		if (offset > 0d) return point3d0;

		// Only calls with an offset of 0 or less reach the write below. The header rectangle is
		// the read window, which equals the tile rectangle when the offset is 0.
		boolean isOK;

		// 指定のタイル
		Rect2d rect2d = new Rect2d(startX, startY, endX, endY);

		// ZIP圧縮ファイルに保存
		if (zIPMultiOutput != null) {
			// ZIP内エントリ名
			String entyFile = dataSetTile.getPathForSave(7) + "/" + FILE_NAME_LOD_PNT;

			// ZIP出力ストリーム
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// In ZIP mode the points are encoded in memory, then written as the lod.pnt entry at
			// the tile's level-7 path, and pathLodPnt records just the file name.
			isOK = Point3dStream.writeBinaryFile(point3d0, rect2d, baos, entyFile, landReport);
			if (isOK) {
				isOK = zIPMultiOutput.writeEntry(entyFile, baos, landReport);
				if (isOK) {
					// LOD階層ファイルパス設定
					dataSetTile.pathLodPnt = FILE_NAME_LOD_PNT;

					landReport.report(Reportable.REPORT, FILE_NAME_LOD_PNT + " 点数=" + point3d0.length + " 最下層");
				}
			}
		} else {
			// ファイル保存の場合
			File folderSave0 = dataSetTile.getFolderForSave(folderSave, 7);

			// 保存ファイル
			File fileSave = new File(folderSave0, FILE_NAME_LOD_PNT);

			// In folder mode lod.pnt goes straight into the level-7 folder from getFolderForSave,
			// which creates it if needed.
			isOK = Point3dStream.writeBinaryFile(point3d0, rect2d, fileSave, landReport);
			if (isOK) {
				// LOD階層ファイル設定
				dataSetTile.fileLodPnt = fileSave;

				landReport.report(Reportable.REPORT, fileSave.getAbsolutePath()
					+ " 点数=" + point3d0.length + " 最下層");
			}
		}

		// On success the tile's count and point box are set and progress advances by one.
		if (isOK) {
			// 点数
			dataSetTile.countPoint = point3d0.length;

			// 点群配列外包矩形を更新
			dataSetTile.rect3dPoint.expand(point3d0);

			// 処理数インクリメント
			measureCountCurrent += 1;
			measureString0 = measureCountCurrent + "/" + measureCountAll;

			// メモリ状況を更新
			appMediator.updateMemoryStatus();
		} else {
			// A failed write returns null, so process3 drops the tile even though points were
			// found.
			return null;
		}
		return point3d0;
	}

	//============================================================
	// 最上層LOD(lod)出力
	//============================================================

	/**
	 * 最上層LOD(lod)出力
	 * @param dataSetTile_TilesArray データセットタイル配列
	 * @param sizeLevel0 最上層のタイルの大きさ
	 * @param point3dLen 点数
	 * @param rect3d 外包矩形
	 * @param modelRect3dList 有効タイルリスト
	 * @param zIPMultiOutput ZIP出力
	 * @param folderSave 保存フォルダ
	 */
	private void process2SaveLodLod0(
		DataSetTile[] dataSetTile_TilesArray //  タイル配列
		, double sizeLevel0 //  タイルの大きさ
		, int point3dLen // 点数
		, Rect3d rect3d // 外包矩形
		, ArrayList modelRect3dList // 有効タイル
		, ZIPMultiOutput zIPMultiOutput
		, File folderSave) {

		// LOD実出力
		if (zIPMultiOutput != null) {
			// LOD ZIP出力ストリーム
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			process2SaveLodLod1(dataSetTile_TilesArray, sizeLevel0, point3dLen, rect3d, modelRect3dList, FILE_NAME_LOD_LOD, baos);
			// In ZIP mode the top index is the entry LOD/lod.lod at the archive's root level.
			zIPMultiOutput.writeEntry(ZIP_ROOT_NAME + "/" + FILE_NAME_LOD_LOD, baos,
				appMediator.getLandReport());
		} else {
			// LOD ファイル
			File fileLod = new File(folderSave, FILE_NAME_LOD_LOD);
			try{
				// ファイル出力ストリーム
				FileOutputStream fos = new FileOutputStream(fileLod);

				// In folder mode the top index is lod.lod directly in folderSave; the stream is
				// closed inside process2SaveLodLod1.
				process2SaveLodLod1(dataSetTile_TilesArray, sizeLevel0, point3dLen, rect3d, modelRect3dList, fileLod.getAbsolutePath(), fos);
			} catch (FileNotFoundException fnfe) {
				// Open failures are only logged to the debug output.
				Chk.wrt("LODConvertPnt2Lod3Action::DataSetNode:: saveLodFile1 FileNotFoundException"  + fileLod.getName());
			}
		}
	}

	/**
	 * 最上層LOD(lod)出力
	 * @param dataSetTile_TilesArray データセットタイル配列
	 * @param sizeLevel0 最上層のタイルの大きさ
	 * @param point3dLen 点数
	 * @param rect3d 外包矩形
	 * @param modelRect3dList 有効タイルリスト
	 * @param fileLod lodファイル名
	 * @param fos 出力ストリーム
	 */
	private void process2SaveLodLod1(
		DataSetTile[] dataSetTile_TilesArray
		, double sizeLevel0 //  タイルの大きさ
		, int point3dLen // 点数
		, Rect3d rect3d // 外包矩形
		, ArrayList modelRect3dList // 有効タイル
		, String fileLod
		, OutputStream fos) {

		LandReport landReport = appMediator.getLandReport();

		// 有効タイル配列
		DataSetTile[] dataSetTile_Tiles = null;

		// 最上層範囲
		Rect2d rect2dMax = new Rect2d();
		// The range is the union of all tiles, including tiles without points, so it equals the
		// rounded tile grid from createDataSetTile rather than the data box.
		for (int i = 0; i < dataSetTile_TilesArray.length; i++) {
			// 最上層範囲を計算
			rect2dMax.expand(dataSetTile_TilesArray[i].rect2dCurrent);
		}

		BufferedOutputStream bos = new BufferedOutputStream(fos);
		PrintStream ps = new PrintStream(bos);

		// The header and the rows down to the triangle count follow the same layout as the
		// per-tile indexes.
		ps.println("WelraTro3D,LOD,1,0");

		// LOD実出力
		ps.print("データ");
		if (lodConvertPnt2Lod3Dialog.isSavePoint()) ps.print(",POINT");
		if (lodConvertPnt2Lod3Dialog.isSaveTin()) ps.print(",TIN");
		ps.println();

		// レベル
		ps.println("レベル,0");
		// グリッドサイズ
		ps.println("グリッドサイズ," + sizeLevel0);
		// グリッド数
		ps.println("グリッド数," + GRID_COUNT);

		// 最上層範囲
		ps.println("範囲X," + rect2dMax.minX + "," + rect2dMax.maxX + ",(数学座標)" );
		ps.println("範囲Y," + rect2dMax.minY + "," + rect2dMax.maxY + ",(数学座標)" );
		ps.println("範囲幅," + (rect2dMax.maxX - rect2dMax.minX) + ",(数学座標)" );
		ps.println("範囲高さ," + (rect2dMax.maxY - rect2dMax.minY) + ",(数学座標)" );

		// 点群総数
		ps.println("ポイント数," + point3dLen);
		// ポイント外包X
		ps.println("ポイントX," + rect3d.minX + "," + rect3d.maxX + ",(数学座標)" );
		// ポイント外包Y
		ps.println("ポイントY," + rect3d.minY + "," + rect3d.maxY + ",(数学座標)" );
		// ポイント外包Z
		ps.println("ポイントZ," + rect3d.minZ + "," + rect3d.maxZ + ",(数学座標)" );
		ps.println("ポイント幅," + (rect3d.maxX - rect3d.minX) + ",(数学座標)" );
		ps.println("ポイント幅," + (rect2dMax.maxX - rect2dMax.minX) + ",(数学座標)" );
		ps.println("ポイント高さ," + (rect3d.maxY - rect3d.minY) + ",(数学座標)" );
		// 三角ポリゴン数
		ps.println("三角ポリゴン数," + 1);

		// Tile rows are written only for tiles in tileList, which are the tiles that gave process3
		// a positive count.
		if (!modelRect3dList.isEmpty()) {
			Object[] objects = modelRect3dList.toArray();

			dataSetTile_Tiles = new DataSetTile[objects.length];
			System.arraycopy(objects, 0, dataSetTile_Tiles, 0, objects.length);

			// タイル名
			for (int i = 0; i < dataSetTile_Tiles.length; i++) {
				// getFileBody0 ends with an underscore. Dropping the last character leaves the
				// indexX_indexY text, equal to the tile folder name that getFolderForSave builds.
				String fileBody = dataSetTile_Tiles[i].getFileBody0();
				ps.println("タイル," + fileBody.substring(0, fileBody.length() - 1));
			}
		}

		ps.println();

		// ps.close also flushes and closes the caller's stream.
		ps.close();
		landReport.report(Reportable.REPORT, fileLod);
	}

	//============================================================
	// 最下層LOD(pnt)出力
	//============================================================

	/**
	 * 四分木を最下層までたどり、最下層LOD(pnt)出力
	 * @param levelCurrent レベルの番号
	 * @param levelLowest 最下層レベル
	 * @param original_X 始点X
	 * @param original_Y 始点Y
	 * @param sideSize 大きさ一辺
	 * @param folderCurrent フォルダ
	 * @param dataSetNode LODのノード
	 * @param gridSizes 階層ごとのグリッドサイズ配列
	 * @param zIPPnt ポイント ZIPクラス
	 * @param rectChecker 矩形チェッカー
	 * @param dataSetPnts PNTデータセット配列
	 * @param rect3d 外包矩形
	 * @param zIPMultiOutput ZIP出力
	 * @return 点数
	 */
	private int processLowestPoint(
		int levelCurrent
		, int levelLowest
		, double original_X
		, double original_Y
		, double sideSize
		, File folderCurrent
		, DataSetNode dataSetNode
		, double[] gridSizes
		, ZIPPnt zIPPnt
		, RectChecker rectChecker
		, DataSetPnt[] dataSetPnts
		, Rect3d rect3d
		, ZIPMultiOutput zIPMultiOutput) {

		LandReport landReport = appMediator.getLandReport();

		// A cancel returns 0, which the parent treats like an empty quadrant and prunes.
		if (measureCanceled) return 0;

		// Above the lowest level the node is split into four equal quadrants of half its side; at
		// the lowest level its points are read and written.
		if (levelCurrent < levelLowest) {
			// 四分木のサイド
			double sideLen = sideSize / 2;

			// 子の格納フォルダを生成
			String[] folderNames = createFolder(dataSetNode.folderZip);
			// The String names serve ZIP entry paths and the File objects serve folder paths;
			// index i of both arrays and of rectangles always refers to the same quadrant.
			File[] folders = createFolder(folderCurrent);
			// Quadrant 0 "00" is lower-left, 1 "01" upper-left, 2 "10" lower-right and 3 "11"
			// upper-right, so the first digit gives the X half and the second the Y half.
			Rect2d[] rectangles = createRect2d0(original_X, original_Y, sideLen);

			int pointCount = 0;

			// フォルダ配列分ループ
			for (int i = 0; i < folderNames.length; i++) {
				// タイルと矩形が干渉
				if (rectangles[i].isIntersect(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY)) {

					// zIPPntがある場合
					if (zIPPnt != null) {
						// ZIPPnt外包矩形と干渉しない場合
						if (!zIPPnt.getRect3dWhole().isIntersect2D(rectangles[i])) {
							// A quadrant becomes a child only if it meets the data box and the
							// source's own extent (the archive's whole rectangle, or at least one
							// file rectangle in rectChecker). This prunes empty areas before any
							// points are read.
							continue;
						}
					}
					// PNTファイル群の場合
					else {
						// 矩形と干渉しない場合
						if (!rectChecker.isIntersectByRectangle(rectangles[i])) {
							continue;
						}
					}

					// 次レベル階層フォルダ
					if (zIPMultiOutput == null && !folders[i].exists()) folders[i].mkdir();

					// 子ノードを生成
					dataSetNode.child[i] = new DataSetNode(
						dataSetNode.levelCurrent + 1
						, folderNames[i]
						, folders[i]
						, rectangles[i]
						, gridSizes[dataSetNode.levelCurrent + 1]
					);

					// The child's spacing comes from gridSizes by its level, so each level keeps
					// the halving set up in process2Main.
					int pointTmp = processLowestPoint(
						levelCurrent + 1
						, levelLowest
						, rectangles[i].minX
						, rectangles[i].minY
						, sideLen
						, folders[i]
						, dataSetNode.child[i]
						, gridSizes
						, zIPPnt
						, rectChecker
						, dataSetPnts
						, rect3d
						, zIPMultiOutput);

					// 子ノードの点数が１ポイント以上の場合
					if (pointTmp > 0) {
						pointCount += pointTmp;
					} else {
						// An empty child is reported, its folder is removed in folder mode, and
						// its slot is cleared, so later stages and the index see only quadrants
						// with points.
						if (zIPMultiOutput != null) {
							landReport.report(Reportable.REPORT, folderNames[i] + " なし");
						} else {
							landReport.report(Reportable.REPORT, folders[i].getAbsolutePath() + " なし");
							// File.delete removes a directory only when it is empty; the empty
							// subfolders of this quadrant were already removed in its own
							// recursion, leaving the folder empty.
							folders[i].delete();
						}

						// メモリ状況を更新
						appMediator.updateMemoryStatus();

						// 点のない子ノードを削除
						dataSetNode.child[i] = null;
					}
				}
			}
			// 点の総数
			dataSetNode.countPoint = pointCount;

			// An internal node's count is the sum of its leaves' counts.
			return pointCount;
		}

		// 範囲をわずかに拡大
		double startX = original_X - 1.0E-5;
		// The leaf window grows by 1.0E-5 on each side, so points on the far edges are not lost to
		// rounding. Neighbouring windows therefore overlap by 2.0E-5, and a point on a shared edge
		// can go to both leaves.
		double startY = original_Y - 1.0E-5;
		double endX = original_X + sideSize + 1.0E-5;
		double endY =  original_Y + sideSize + 1.0E-5;

		Point3d[] point3d0 = null;

		// PNTファイル群の場合
		if (zIPPnt == null) {
			// This gathers points the same way as process4Pnt, without an offset.
			ArrayList xyz0 = new ArrayList(8192);

			ArrayList rect2sList = new ArrayList(1000);
			int count = rectChecker.getRectByRectangle(startX, startY, endX, endY, rect2sList);

			if (count == 0) return 0;

			for (int i = 0; i < count; i++) {
				DataSetPnt dataSetPnt = (DataSetPnt)((Rect2s)rect2sList.get(i)).getSource();

				// 点群外包とタイル外包が干渉する場合
				if (dataSetPnt.rect3d.isIntersect2D(startX, startY, endX, endY)) {
					Point3d[] point3d1 = dataSetPnt.getPoint3d();

					if (point3d1 != null) {
						for (int j = 0; j < point3d1.length; j++) {
							// タイル外包内にある点だけをList
							if ((startX <= point3d1[j].x && point3d1[j].x <= endX)
								&& (startY <= point3d1[j].y && point3d1[j].y <= endY)) {
								xyz0.add(point3d1[j]);

							}
						}
					}
				}
			}

			// タイル内にある点がない場合
			if (xyz0.isEmpty()) return 0;

			Object[] objects = xyz0.toArray();
			point3d0 = new Point3d[objects.length];
			System.arraycopy(objects, 0, point3d0, 0, objects.length);
		} else {
			// 範囲内から点を読み込み
			point3d0 = zIPPnt.getPoint3d(new Rect2d(startX, startY, endX, endY), landReport);
			if (point3d0 == null) return 0;
		}

		// 指定のタイル
		Rect2d rect2d = new Rect2d(original_X, original_Y, (original_X + sideSize), (original_Y + sideSize));

		boolean isOK;

		// ZIP圧縮ファイルに保存
		if (zIPMultiOutput != null) {
			// ZIP内タイル名
			String entryName = (dataSetNode.folderZip.length() > 0) ? dataSetNode.folderZip + "/" : "";
			// pathLodPnt keeps the name relative to the LOD root, while the written entry adds the
			// LOD/ prefix; the root node, with an empty folderZip, gets just lod.pnt.
			String entryFile = entryName + FILE_NAME_LOD_PNT;
			// ZIP内エントリ名
			String entryFileZip = ZIP_ROOT_NAME + "/" + entryFile;

			// ZIP出力ストリーム
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			isOK = Point3dStream.writeBinaryFile(point3d0, rect2d, baos, entryFileZip, landReport);
			if (isOK) {
				isOK = zIPMultiOutput.writeEntry(entryFileZip, baos, landReport);
				if (isOK) {
					// エントリ名を設定
					dataSetNode.pathLodPnt = entryFile;

					landReport.report(Reportable.REPORT, entryFile + " 点数=" + point3d0.length + " 最下層");
				}
			}
		} else {
			// 保存ファイル
			File fileSave = new File(folderCurrent, FILE_NAME_LOD_PNT);

			// The header rectangle is the leaf square without the 1.0E-5 margin.
			isOK = Point3dStream.writeBinaryFile(point3d0, rect2d, fileSave, landReport);

			if (isOK) {
				// ファイルを設定
				dataSetNode.fileLodPnt = fileSave;

				landReport.report(Reportable.REPORT, fileSave.getAbsolutePath()
					+ " 点数=" + point3d0.length + " 最下層");
			}
		}

		// Only a successful write gives the leaf a count, a point box and a progress step.
		if (isOK) {
			// 点数
			dataSetNode.countPoint = point3d0.length;

			// 点群配列外包矩形を更新
			dataSetNode.rect3dPoint.expand(point3d0);

			// 処理数インクリメント
			measureCountCurrent += 1;
			measureString0 = measureCountCurrent + "/" + measureCountAll;

			// メモリ状況を更新
			appMediator.updateMemoryStatus();
			return point3d0.length;
		}

		// A failed write returns 0, so the parent drops this leaf like an empty one.
		return 0;
	}

	//============================================================
	// 中間階層点群間引き
	//============================================================

	/**
	 * 中間LOD(pnt)生成
	 * @param dataSetNode 探索中のノード
	 * @param dataSetNodeRoot 最上層ノード
	 * @param levelTarget レベル
	 * @param zIPMultiInput ZIPマルチ入力ストリーム
	 * @param zIPMultiOutput ZIPマルチ出力ストリーム
	 */
	private void processMiddlePointForPoint(
		DataSetNode dataSetNode
		, DataSetNode dataSetNodeRoot
		, int levelTarget
		, ZIPMultiInput zIPMultiInput
		, ZIPMultiOutput zIPMultiOutput) {

		LandReport landReport = appMediator.getLandReport();

		// A cancel stops the descent, and nodes at this level not yet visited keep no lod.pnt.
		if (measureCanceled) return;

		// ターゲットレベルまで探索
		if (dataSetNode.levelCurrent < levelTarget) {
			// The method descends through existing children only until the target level, so one
			// call from the root handles every node of that level.
			for (int i = 0; i < dataSetNode.child.length; i++) {
				if (dataSetNode.child[i] != null) {
					processMiddlePointForPoint(dataSetNode.child[i], dataSetNodeRoot, levelTarget, zIPMultiInput, zIPMultiOutput);
				}
			}
			return;
		}

		// グリッドの1.1倍の検索幅
		double pointPitch = dataSetNode.gridSize * 1.1;

		// 検索範囲を設定
		Rect2d dataSetRect = new Rect2d(
			dataSetNode.rect2dCurrent.minX - pointPitch
			, dataSetNode.rect2dCurrent.minY - pointPitch
			, dataSetNode.rect2dCurrent.maxX + pointPitch
			, dataSetNode.rect2dCurrent.maxY + pointPitch
		);

		// 一つ下の階層から指定の範囲のポイントを取り出し
		Point3d[] point3d0 = listupPointInRectangle0(dataSetNodeRoot, dataSetNode.levelCurrent + 1, true, dataSetRect, zIPMultiInput);
		// The source is the level below, read over the node square widened by 1.1 cells, so
		// lattice points on the node edge also see points from neighbouring nodes; with a spacing
		// of 2 the margin is 2.2. A null result means there is nothing to sample, and the node
		// gets no lod.pnt.
		if (point3d0 == null) {
			Chk.wrt("LODConvertPnt2Lod3Action::processMiddlePointForPoint ERROR"
				+ " null point3d");
			return;
		}

		// 点群を四分木に登録
		PointChecker pointChecker1 = new PointChecker(
			dataSetRect
			, point3d0.length
			, POINT_PER_TILE);

		// PointChecker indexes the source points in a quadtree with POINT_PER_TILE points per
		// leaf; listInRectangle later fills rect2sList with Point3s entries that carry x, y and z.
		for (int i = 0; i < point3d0.length; i++) {
			pointChecker1.addPoint(point3d0[i].x, point3d0[i].y, point3d0[i].z, point3d0[i], false);
		}

		// グリッドに一致する点のみ
		boolean isMatchALL = lodConvertPnt2Lod3Dialog.isGridTrue();

		// 子ノードの三角網
		TriPointTile triPointTile2 = (isMatchALL) ? null : createChildTriPointTile(dataSetNode);

		// エンドX座標
		double maxX = dataSetNode.rect2dCurrent.maxX + dataSetNode.gridSize * 0.1;
		// エンドY座標
		double maxY = dataSetNode.rect2dCurrent.maxY + dataSetNode.gridSize * 0.1;

		// With the grid-true option, each lattice point needs a source point at its exact
		// position. Otherwise the lattice is limited to positions inside the children's merged
		// lod.tin triangles, and when no child has a readable lod.tin, createChildTriPointTile
		// returns null and every position is tried.
		ArrayList xyzGrid = new ArrayList(point3d0.length);

		Object[] objects;
		Point3d[] point3dGrid;

		// 四分木検査結果
		ArrayList rect2sList = new ArrayList(100);
		Point3d coord3d;

		// Y座標ループ
		for (int indexY = 0; ; indexY++) {
			// Rows run from minY in steps of the node spacing while they stay within maxY plus a
			// tenth of a cell, so the last row survives rounding. For a node 8 cells wide with
			// minY 0 and spacing 2, the rows are 0, 2, ..., 16, and 18 stops the loop.
			double startY = dataSetNode.rect2dCurrent.minY + dataSetNode.gridSize * indexY;
			if (startY > maxY) break;
			// X座標ループ
			for (int indexX = 0; ; indexX++) {
				// Columns follow the same rule, giving up to 9 × 9 = 81 lattice positions per
				// node.
				double startX = dataSetNode.rect2dCurrent.minX + dataSetNode.gridSize * indexX;
				if (startX > maxX) break;
				// 三角形内またはすべての点を処理する場合
				if (triPointTile2 == null || triPointTile2.isInTriangle(startX, startY)) {
					// 四分木検査
					int count1 = pointChecker1.listInRectangle(
						startX - pointPitch
						, startY - pointPitch
						, startX + pointPitch
						, startY + pointPitch
						, rect2sList);

					// 点が4点以上存在する場合
					if (count1 >= 4) {
						// At least four source points must lie within 1.1 cells of the lattice
						// position; sparser positions are skipped, which thins the output where
						// the data is thin.
						objects = rect2sList.toArray();
						// グリッドに一致する点のみの場合
						if (isMatchALL) {
							// This continue skips only the current lattice position, and the scan
							// goes on with the next column.
							if (!isInsideforPoints(startX, startY, objects, dataSetNode.gridSize)) continue;
						}
						// グリッド点に最も近い点を登録
						double distanceMin = Double.POSITIVE_INFINITY;
						// Picks the candidate nearest in x and y by squared distance; the strict <
						// keeps the first of equally near points.
						Point3s point3s1 = null;
						for (int i = 0; i < objects.length; i++) {
							Point3s point3s2 = (Point3s)objects[i];
							double dx = point3s2.x - startX;
							double dy = point3s2.y - startY;
							double distance = (dx * dx + dy * dy);
							if (distance < distanceMin) {
								distanceMin = distance;
								point3s1 = point3s2;
							}
						}
						// A copy of the measured point is stored, not the lattice position, so
						// this level's lod.pnt holds real points chosen by the lattice;
						// processMiddlePointForTin differs at this step.
						coord3d = new Point3d(point3s1.x, point3s1.y, point3s1.z);
						xyzGrid.add(coord3d);
					}
				}
			}
		}
		// グリッド点が１つもない場合
		if (xyzGrid.isEmpty()) {
			// With no lattice point kept, nothing is written and the node has no lod.pnt for the
			// level above to read.
			Chk.wrt("LODConvertPnt2Lod3Action::processMiddlePointForPoint no grid point "
				+ dataSetNode.folderCurrent.getAbsolutePath());
			return;
		}

		objects = xyzGrid.toArray();
		point3dGrid = new Point3d[objects.length];
		System.arraycopy(objects, 0, point3dGrid, 0, objects.length);

		// 保存ファイル成否
		boolean isOK;

		// ZIP圧縮ファイルに保存
		if (zIPMultiOutput != null) {

			// ZIP出力ストリーム
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// ZIP内タイル名
			String entryName = (dataSetNode.folderZip.length() > 0) ? dataSetNode.folderZip + "/" : "";

			// ZIP内PNTファイル名
			String entyFile = entryName + FILE_NAME_LOD_PNT;

			// ZIP内エントリ名
			String entyFileZip = ZIP_ROOT_NAME + "/" + entyFile;

			// The header rectangle is the node square, not the widened search window.
			isOK = Point3dStream.writeBinaryFile(
				point3dGrid
				, dataSetNode.rect2dCurrent
				, baos
				, entyFileZip
				, landReport);

			if (isOK) {
				isOK = zIPMultiOutput.writeEntry(entyFileZip, baos, landReport);
				if (isOK) {
					// エントリ名を設定
					dataSetNode.pathLodPnt = entyFile;

					// Level 0 is labelled as the top level and any other level as a middle level.
					landReport.report(Reportable.REPORT, (entyFile
						+ " 点数=" + point3dGrid.length
						+ ((dataSetNode.levelCurrent == 0) ? " 最上層" : " 中間層")));
				}
			}
		} else {
			// 保存ファイル
			File fileSave = new File(dataSetNode.folderCurrent, FILE_NAME_LOD_PNT);

			isOK = Point3dStream.writeBinaryFile(
				point3dGrid
				, dataSetNode.rect2dCurrent
				, fileSave
				, landReport);

			if (isOK) {
				// ファイルを設定
				dataSetNode.fileLodPnt = fileSave;

				landReport.report(Reportable.REPORT, (fileSave.getAbsolutePath()
					+ " 点数=" + point3dGrid.length
					+ ((dataSetNode.levelCurrent == 0) ? " 最上層" : " 中間層")));
			}
		}

		// 書き込み成功の場合
		if (isOK) {
			// 点数
			dataSetNode.countPoint = point3dGrid.length;

			// 点群配列外包矩形を更新
			dataSetNode.rect3dPoint.expand(point3dGrid);

			// 処理数インクリメント
			measureCountCurrent += 1;
			measureString0 = measureCountCurrent + "/" + measureCountAll;

			// メモリ状況を更新
			appMediator.updateMemoryStatus();
		}
	}

	/**
	 * TIN作成用の中間点ファイル(tin.pnt)生成
	 * @param dataSetNode 探索中のノード
	 * @param dataSetNodeRoot 最上層ノード
	 * @param levelTarget レベル
	 * @param levelLowest 最下層レベル
	 * @param zIPMultiInput ZIPマルチ入力ストリーム
	 * @param zIPMultiOutput ZIPマルチ出力ストリーム
	 */
	private void processMiddlePointForTin(
		DataSetNode dataSetNode
		, DataSetNode dataSetNodeRoot
		, int levelTarget
		, int levelLowest
		, ZIPMultiInput zIPMultiInput
		, ZIPMultiOutput zIPMultiOutput) {

		LandReport landReport = appMediator.getLandReport();

		// A cancel leaves the remaining nodes at this level without a tin.pnt, and
		// processCreateTin then skips them.
		if (measureCanceled) return;

		// ターゲットレベルまで探索
		if (dataSetNode.levelCurrent < levelTarget) {
			for (int i = 0; i < dataSetNode.child.length; i++) {
				if (dataSetNode.child[i] != null) {
					processMiddlePointForTin(dataSetNode.child[i], dataSetNodeRoot, levelTarget, levelLowest, zIPMultiInput, zIPMultiOutput);
				}
			}
			return;
		}

		// グリッドの1.1倍の検索幅
		double pointPitch = dataSetNode.gridSize * 1.1;

		// 検索範囲を設定
		Rect2d dataSetRect = new Rect2d(
			dataSetNode.rect2dCurrent.minX - pointPitch
			, dataSetNode.rect2dCurrent.minY - pointPitch
			, dataSetNode.rect2dCurrent.maxX + pointPitch
			, dataSetNode.rect2dCurrent.maxY + pointPitch
		);

		// 一つ下が最下層ならlod.pnt、それ以外はtin.pntから取り出し
		boolean isLeaf = (dataSetNode.levelCurrent + 1 == levelLowest);

		// 指定の範囲のポイントを取り出し
		Point3d[] point3d0 = listupPointInRectangle0(dataSetNodeRoot
			, dataSetNode.levelCurrent + 1, isLeaf, dataSetRect, zIPMultiInput);

		// When the child level is the lowest, its lod.pnt holds the raw points; above that, the
		// children's tin.pnt from the previous round is read. A null result leaves this node
		// without a tin.pnt.
		if (point3d0 == null) {
			Chk.wrt("LODConvertPnt2Lod3Action::processMiddlePointForTin ERROR"
				+ " null point3d");
			return;
		}

		// 点群を四分木に登録
		PointChecker pointChecker1 = new PointChecker(
			dataSetRect
			, point3d0.length
			, POINT_PER_TILE);

		for (int i = 0; i < point3d0.length; i++) {
			pointChecker1.addPoint(point3d0[i].x, point3d0[i].y, point3d0[i].z, point3d0[i], false);
		}

		// グリッドに一致する点のみ
		boolean isMatchALL = lodConvertPnt2Lod3Dialog.isGridTrue();

		// 子ノードの三角網
		TriPointTile triPointTile2 = (isMatchALL) ? null : createChildTriPointTile(dataSetNode);

		// エンドX座標
		double maxX = dataSetNode.rect2dCurrent.maxX + dataSetNode.gridSize * 0.1;
		// エンドY座標
		double maxY = dataSetNode.rect2dCurrent.maxY + dataSetNode.gridSize * 0.1;

		// The lattice and filter rules match processMiddlePointForPoint; only the chosen height
		// and position differ.
		ArrayList xyzGrid = new ArrayList(point3d0.length);
		Object[] objects;
		Point3d[] point3dGrid;

		// 四分木検査結果
		ArrayList rect2sList = new ArrayList(100);
		Point3d coord3d;

		// Y座標ループ
		for (int indexY = 0; ; indexY++) {
			double startY = dataSetNode.rect2dCurrent.minY + dataSetNode.gridSize * indexY;
			if (startY > maxY) break;
			// X座標ループ
			for (int indexX = 0; ; indexX++) {
				double startX = dataSetNode.rect2dCurrent.minX + dataSetNode.gridSize * indexX;
				if (startX > maxX) break;
				// 三角形内またはすべての点を処理する場合
				if (triPointTile2 == null || triPointTile2.isInTriangle(startX, startY)) {
					// 四分木検査
					int count1 = pointChecker1.listInRectangle(
						startX - pointPitch
						, startY - pointPitch
						, startX + pointPitch
						, startY + pointPitch
						, rect2sList);

					// 点が4点以上存在する場合
					if (count1 >= 4) {
						objects = rect2sList.toArray();

						// グリッドに一致する点のみの場合
						if (isMatchALL) {
							if (!isInsideforPoints(startX, startY, objects, dataSetNode.gridSize)) continue;
						}

						// 最低の標高をグリッド点に登録
						double z = Double.POSITIVE_INFINITY;
						// The lowest z among the candidates is kept; for 12.4, 11.9, 12.8 and 12.1
						// the grid point gets 11.9.
						for (int i = 0; i < objects.length; i++) {
							Point3s point3s2 = (Point3s)objects[i];
							if (point3s2.z < z) z = point3s2.z;
						}
						// The point sits exactly on the lattice position with that lowest z, so
						// tin.pnt forms a regular grid one spacing apart.
						coord3d = new Point3d(startX, startY, z);
						xyzGrid.add(coord3d);
					}
				}
			}
		}
		// グリッド点が１つもない場合
		if (xyzGrid.isEmpty()) {
			// With no lattice point kept, the node gets no tin.pnt and no lod.tin in the next
			// step.
			Chk.wrt("LODConvertPnt2Lod3Action::processMiddlePointForTin no grid point "
				+ dataSetNode.folderCurrent.getAbsolutePath());
			return;
		}

		objects = xyzGrid.toArray();
		point3dGrid = new Point3d[objects.length];
		System.arraycopy(objects, 0, point3dGrid, 0, objects.length);

		// 保存ファイル成否
		boolean isOK;

		// ZIP圧縮ファイルに保存
		if (zIPMultiOutput != null) {

			// ZIP出力ストリーム
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// ZIP内タイル名
			String entryName = (dataSetNode.folderZip.length() > 0) ? dataSetNode.folderZip + "/" : "";

			// ZIP内ファイル名
			String entyFile = entryName + FILE_NAME_TIN_PNT;

			// ZIP内エントリ名
			String entyFileZip = ZIP_ROOT_NAME + "/" + entyFile;

			isOK = Point3dStream.writeBinaryFile(
				point3dGrid
				, dataSetNode.rect2dCurrent
				, baos
				, entyFileZip
				, landReport);
			if (isOK) {
				// pathTinPnt or fileTinPnt must be set for processCreateTin to handle this node.
				isOK = zIPMultiOutput.writeEntry(entyFileZip, baos, landReport);
				if (isOK) {
					// エントリ名を設定
					dataSetNode.pathTinPnt = entyFile;

					landReport.report(Reportable.REPORT, (entyFile
						+ " 点数=" + point3dGrid.length
						+ " TIN用 "
						+ ((dataSetNode.levelCurrent == 0) ? "最上層" : "中間層")));
				}
			}
		} else {
			// 保存ファイル
			File fileSave = new File(dataSetNode.folderCurrent, FILE_NAME_TIN_PNT);

			isOK = Point3dStream.writeBinaryFile(
				point3dGrid
				, dataSetNode.rect2dCurrent
				, fileSave
				, landReport);

			if (isOK) {
				// ファイルを設定
				dataSetNode.fileTinPnt = fileSave;

				landReport.report(Reportable.REPORT, (fileSave.getAbsolutePath()
					+ " 点数=" + point3dGrid.length
					+ " TIN用 "
					+ ((dataSetNode.levelCurrent == 0) ? "最上層" : "中間層")));
			}
		}

		// countPoint is overwritten with the tin.pnt count, so when both outputs are on, the node
		// index reports this count instead of the lod.pnt count.
		if (isOK) {
			// 点数
			dataSetNode.countPoint = point3dGrid.length;

			// 点群配列外包矩形を更新
			dataSetNode.rect3dPoint.expand(point3dGrid);

			// 処理数インクリメント
			measureCountCurrent += 1;
			measureString0 = measureCountCurrent + "/" + measureCountAll;

			// メモリ状況を更新
			appMediator.updateMemoryStatus();
		}
	}

	/**
	 * 指定のx,y座標と同じ位置の点があるかチェック
	 * @param x X座標
	 * @param y Y座標
	 * @param objects Point3s配列
	 * @param gridSize グリッドピッチ
	 * @return 同じ位置の点があるか
	 */
	private boolean isInsideforPoints(
		double x
		, double y
		, Object[] objects
		, double gridSize) {

		// Returns true at the first candidate that Geom2d.isSame treats as lying at the same
		// position as (x, y).
		for (int i = 0; i < objects.length; i++) {
			Point3s point3s2 = (Point3s)objects[i];
			// 同一の位置
			if (Geom2d.isSame(x, y, point3s2.x, point3s2.y)) return true;
		}
		// With no candidates, or none at the position, the result is false and the caller skips
		// the lattice point.
		return false;
	}

	/**
	 * フォルダ名を生成
	 * @param rootFolder ルート フォルダ
	 * @return String フォルダ配列
	 */
	static String[] createFolder(String rootFolder) {
		// フォルダ配列
		String[] folders = new String[4];

		// A null or empty parent gives bare names, which is how the root's children get "00" to
		// "11"; below that the names nest, so "01" gives "01/00" to "01/11".
		if (rootFolder != null && rootFolder.length() > 0) {
			folders[0] = rootFolder + "/" + "00";
			folders[1] = rootFolder + "/" + "01";
			folders[2] = rootFolder + "/" + "10";
			folders[3] = rootFolder + "/" + "11";
		} else {
			folders[0] = "00";
			folders[1] = "01";
			folders[2] = "10";
			folders[3] = "11";
		}
		return folders;
	}

	/**
	 * フォルダを生成
	 * @param rootFolder ルート フォルダ
	 * @return File フォルダ配列
	 */
	static File[] createFolder(File rootFolder) {
		// フォルダ配列
		File[] folders = new File[4];
		// The same four names as the String form, as child folders of rootFolder; nothing is
		// created on disk here.
		folders[0] = new File(rootFolder, "00");
		folders[1] = new File(rootFolder, "01");
		folders[2] = new File(rootFolder, "10");
		folders[3] = new File(rootFolder, "11");
		return folders;
	}

	/**
	 * 範囲４種を生成
	 * @param leftBottomX 始点X
	 * @param leftBottomY 始点Y
	 * @param sideSize 大きさ一辺
	 * @return Rect2d[] 範囲４種
	 */
	static Rect2d[] createRect2d0(double leftBottomX, double leftBottomY, double sideSize) {
		// Rect2d配列
		Rect2d[] rectangles = new Rect2d[4];
		// The order matches the folder names: 0 at the origin, 1 shifted up by sideSize, 2 shifted
		// right and 3 shifted both ways. With origin (0, 0) and side 4 the squares are
		// (0,0)-(4,4), (0,4)-(4,8), (4,0)-(8,4) and (4,4)-(8,8).
		rectangles[0] = createRect2d1(leftBottomX, leftBottomY, sideSize);
		rectangles[1] = createRect2d1(leftBottomX, leftBottomY + sideSize, sideSize);
		rectangles[2] = createRect2d1(leftBottomX + sideSize, leftBottomY, sideSize);
		rectangles[3] = createRect2d1(leftBottomX + sideSize, leftBottomY + sideSize, sideSize);

		return rectangles;
	}

	/**
	 * 範囲を生成
	 * @param leftBottomX 始点X
	 * @param leftBottomY 始点Y
	 * @param sideSize 大きさ一辺
	 * @return Rect2d 範囲
	 */
	private static Rect2d createRect2d1(double leftBottomX, double leftBottomY, double sideSize) {
		Rect2d rect2d = new Rect2d(leftBottomX, leftBottomY, leftBottomX + sideSize, leftBottomY + sideSize);
		return rect2d;
	}

	//============================================================
	// 標準PNTファイル処理
	//============================================================

	/**
	 * 四分木検査クラス生成
	 * @param dataSetPnt Pntデータセットクラス
	 * @return RectChecker 四分木検査クラス
	 */
	private RectChecker createRectChecker(DataSetPnt[] dataSetPnt) {

		// 外包矩形集計
		Rect2d rect2dWhole = new Rect2d();
		// The quadtree root covers the union of all files' x and y bounds.
		for (int i = 0; i < dataSetPnt.length; i++) {
			rect2dWhole.expand(dataSetPnt[i].rect3d);
		}

		// 矩形四分木検査クラス
		RectChecker rectChecker = new RectChecker(
			rect2dWhole
			, dataSetPnt.length
			, RECTANGLE_PER_TILE);

		// Each file is registered by its bounds with its DataSetPnt as the source, which
		// process4Pnt and processLowestPoint cast back; RECTANGLE_PER_TILE is passed as the leaf
		// capacity.
		for (int i = 0; i < dataSetPnt.length; i++) {
			// PNTファイルの外包矩形を登録
			rectChecker.addRect(
				dataSetPnt[i].rect3d.minX
				, dataSetPnt[i].rect3d.minY
				, dataSetPnt[i].rect3d.maxX
				, dataSetPnt[i].rect3d.maxY
				, dataSetPnt[i]);
		}
		return rectChecker;
	}

	/** 入力フォルダからDataSetPnt配列に取り込み */
	private DataSetPnt[] createDataSetPnt() {

		LandReport landReport = appMediator.getLandReport();

		// 点群格納フォルダ
		String openPnt = lodConvertPnt2Lod3Dialog.getOpenPnt();

		// 点群格納フォルダのファイル群を配列に
		File[] filesPnt = new File(openPnt).listFiles();

		// actionPerformed already required this folder to list at least one file; the folder is
		// listed again here.
		ArrayList tmpList = new ArrayList(filesPnt.length);
		for (int i = 0; i < filesPnt.length; i++) {
			// pnt検査
			if (!StringUtil.isSameExtension(filesPnt[i].getName(), "pnt")) continue;

			Rect3d rect3d0 = new Rect3d();

			// Pntデータ外包矩形取得
			if (Point3dStream.readBinaryFile(filesPnt[i], 0, rect3d0, landReport) != null) {
				// Only bounds are gathered here. readBinaryFile is called with 0 and a bounds
				// object; a non-null result admits the file, and rect3d0 becomes its DataSetPnt
				// bounds. Files with other extensions, or files that fail to read, are left out.
				tmpList.add(new DataSetPnt(filesPnt[i], rect3d0));
			}
		}
		// 有効なファイルなし
		if (tmpList.isEmpty()) return null;

		Object[] objects = tmpList.toArray();

		// DataSetPnt配列
		DataSetPnt[] dataSetPnt = new DataSetPnt[objects.length];
		System.arraycopy(objects, 0, dataSetPnt, 0, objects.length);
		return dataSetPnt;
	}

	/**
	 * 指定のノードからポイントを取り出し
	 * @param dataSetNodeTarget 取り出し元
	 * @param levelTarget 取り出し元のレベル
	 * @param isLeafTarget lod.pntから取り出すか
	 * @param rect2d 取り出し範囲
	 * @param zIPMultiInput ZIP入力
	 * @return 点群配列
	 */
	private Point3d[] listupPointInRectangle0(
		DataSetNode dataSetNodeTarget
		, int levelTarget
		, boolean isLeafTarget
		, Rect2d rect2d
		, ZIPMultiInput zIPMultiInput) {

		LandReport landReport = appMediator.getLandReport();

		// 取り出ししたPoint3d
		ArrayList tmpArrayList = new ArrayList(16384);

		// Points are collected from the whole tree below the given node, so points from
		// neighbouring nodes under the window are included.
		listupPointInRectangle1(dataSetNodeTarget, levelTarget, isLeafTarget, rect2d, zIPMultiInput, tmpArrayList);

		// 取り出し点なし
		if (tmpArrayList.isEmpty()) return null;

		Object[] objects = tmpArrayList.toArray();

		// Point3d配列に移し替え
		Point3d[] point3d = new Point3d[objects.length];
		System.arraycopy(objects, 0, point3d, 0, objects.length);

		// Returns null for no points, which callers treat as nothing to sample.
		return point3d;
	}

	/**
	 * 指定のノードからポイントを再帰的に取り出し
	 * @param dataSetNodeTarget 取り出し元
	 * @param levelTarget 取り出し元のレベル
	 * @param isLeafTarget lod.pntから取り出すか
	 * @param rect2d 取り出し範囲
	 * @param zIPMultiInput ZIP入力
	 * @param arrayList 取り出しpnt
	 */
	private void listupPointInRectangle1(
		DataSetNode dataSetNodeTarget
		, int levelTarget
		, boolean isLeafTarget
		, Rect2d rect2d
		, ZIPMultiInput zIPMultiInput
		, ArrayList arrayList) {

		LandReport landReport = appMediator.getLandReport();

		// 取り出し元の範囲に干渉しない場合
		if (!dataSetNodeTarget.rect2dCurrent.isIntersect(rect2d)) return;

		// 指定の階層から取り出し
		if (levelTarget == dataSetNodeTarget.levelCurrent) {
			// At the target level the node's file is read whole and filtered to the window;
			// isLeafTarget chooses between lod.pnt and tin.pnt.
			Point3d[] point3d = dataSetNodeTarget.getPoint3d(isLeafTarget, zIPMultiInput);

			// ファイルが存在しない
			if (point3d == null) return;

			for (int k = 0; k < point3d.length; k++) {

				// 範囲内にある点だけをList
				if ((rect2d.minX <= point3d[k].x && point3d[k].x <= rect2d.maxX) && (rect2d.minY <= point3d[k].y && point3d[k].y <= rect2d.maxY)) {
					// The window test is inclusive on all four sides.
					arrayList.add(point3d[k]);
				}
			}
			return;
		}

		// Above the target level only children that exist and meet the window are visited, so the
		// search follows the window down the quadtree.
		for (int k = 0; k < dataSetNodeTarget.child.length; k++) {
			if (dataSetNodeTarget.child[k] == null) continue;
			// rect2dの範囲に干渉する場合
			if (dataSetNodeTarget.child[k].rect2dCurrent.isIntersect(rect2d)) {
				listupPointInRectangle1(dataSetNodeTarget.child[k], levelTarget, isLeafTarget, rect2d, zIPMultiInput, arrayList);
			}
		}
	}

	/**
	 * 点ファイルからLOD(tin)作成
	 * @param dataSetNode 探索中のノード
	 * @param dataSetNodeRoot 最上層ノード
	 * @param levelCurrent レベル
	 * @param levelLowest 最下層レベル
	 * @param zIPMultiInput ZIP 入力ストリーム
	 * @param zIPMultiOutput ZIP 出力ストリーム
	 */
	private void processCreateTin(
		DataSetNode dataSetNode
		, DataSetNode dataSetNodeRoot
		, int levelCurrent
		, int levelLowest
		, ZIPMultiInput zIPMultiInput
		, ZIPMultiOutput zIPMultiOutput) {

		LandReport landReport = appMediator.getLandReport();

		if (measureCanceled) return;

		// levelまで探索
		if (dataSetNode.levelCurrent < levelCurrent) {
			for (int i = 0; i < dataSetNode.child.length; i++) {
				if (dataSetNode.child[i] != null) {
					processCreateTin(dataSetNode.child[i], dataSetNodeRoot, levelCurrent, levelLowest, zIPMultiInput, zIPMultiOutput);
				}
			}
			return;
		}

		// 最下層の場合
		if (levelCurrent == levelLowest) {
			// The lowest level triangulates its lod.pnt and higher levels their tin.pnt; a node
			// without the needed file is skipped and gets no lod.tin.
			if (dataSetNode.pathLodPnt == null && dataSetNode.fileLodPnt == null) {
				Chk.wrt("LODConvertPnt2Lod3Action::processCreateTin null fileLodPnt");
				return;
			}
		} else {
			if (dataSetNode.pathTinPnt == null && dataSetNode.fileTinPnt == null) {
				Chk.wrt("LODConvertPnt2Lod3Action::processCreateTin null fileTinPnt");
				return;
			}
		}

		// グリッドの1.1倍の検索幅
		double pointPitch = dataSetNode.gridSize * 1.1;

		// グリッドに合わせない場合はバッファ以上に拡大
		if (lodConvertPnt2Lod3Dialog.isGridFalse()) {
			// バッファ
			double offset = lodConvertPnt2Lod3Dialog.getOffset();

			// With the grid-false option the margin is at least the buffer; for example, a spacing
			// of 0.5 gives 0.55, which an offset of 2 raises to 2.
			if (pointPitch < offset) {
				pointPitch = offset;
			}
		}

		// 検索範囲
		Rect2d dataSetRect = new Rect2d(
			dataSetNode.rect2dCurrent.minX - pointPitch
			, dataSetNode.rect2dCurrent.minY - pointPitch
			, dataSetNode.rect2dCurrent.maxX + pointPitch
			, dataSetNode.rect2dCurrent.maxY + pointPitch
		);

		// 点群配列
		Point3d[] point3d0 = listupPointInRectangle0(
			dataSetNodeRoot
			, dataSetNode.levelCurrent
			, (levelCurrent == levelLowest)
			, dataSetRect
			, zIPMultiInput);

		// Points are read at the node's own level, not the level below, over the widened window,
		// so neighbouring nodes' points join the triangulation.
		if (point3d0 == null) {
			Chk.wrt("LODConvertPnt2Lod3Action::processCreateTin ERROR"
				+ " null point3d");
			return;
		}
		// 3点未満はTINにできない
		if (point3d0.length < 3) return;

		// Fewer than three points already returned above; a null from createPointTIN stops the
		// node here.
		TriPointTile triPointTile = TINUtil.createPointTIN(point3d0, null);

		if (triPointTile == null) {
			Chk.wrt("LODConvertPnt2Lod3Action::processCreateTin"
				+ " ERROR null triPointTile");
			return;
		}
		// 長すぎる辺の三角形を除去
		triPointTile = TriPointTile.removeLongSide(triPointTile, pointPitch * Math.sqrt(2));

		// The length limit used just above is pointPitch × √2, the diagonal of a square of side
		// pointPitch; with spacing 2 it is 2.2 × 1.414 ≈ 3.11, just over the lattice diagonal of
		// 2.83.
		if (triPointTile == null) {
			Chk.wrt("LODConvertPnt2Lod3Action::processCreateTin"
				+ " ERROR null triPointTile");
			return;
		}
		// 丸め処理クラス
		RoundNumber roundNumber = new RoundNumber(DECIMAL_PLACE_3
			, DECIMAL_PLACE_3, DECIMAL_PLACE_3);

		// ノード範囲でクリップ
		TriPointClipRect triPointClip = new TriPointClipRect(
			dataSetNode.rect2dCurrent.minX
			, dataSetNode.rect2dCurrent.minY
			, dataSetNode.rect2dCurrent.maxX
			, dataSetNode.rect2dCurrent.maxY
			, triPointTile.size()
			, roundNumber);

		// 三角形をクリップ処理に送る
		triPointTile.sendTriPointToProcessable(triPointClip);

		// クリップされた三角形
		ArrayList tmpArrayList = triPointClip.getTriPointList();

		// Clipping keeps the parts inside the node square, rounded to 3 decimals; no triangle
		// inside means no lod.tin.
		if (tmpArrayList == null || tmpArrayList.isEmpty()) {
			Chk.wrt("LODConvertPnt2Lod3Action::processCreateTin no triPointTile");
			return;
		}
		// ArrayListからTriPoint[]に変換
		Object[] objects = tmpArrayList.toArray();

		TriPoint[] triPoint = new TriPoint[objects.length];
		System.arraycopy(objects, 0, triPoint, 0, objects.length);

		// 標高を最下層からの階層差で置き換え
		if (lodConvertPnt2Lod3Dialog.isElevZero()) {
			// With the elevation-zero option every vertex gets the level's distance from the
			// lowest level as its height: levelCurrent 2 with lowest 5 gives -3.0, and the lowest
			// level gets 0.
			Chk.wrt("LODConvertPnt2Lod3Action::processCreateTin check　levelLowest=" + levelLowest + " levelTarget=" + levelCurrent);
			double disLow = (double)(levelCurrent - levelLowest);
			for (int i = 0; i < triPoint.length; i++) {
				triPoint[i].apex0.z = disLow;
				triPoint[i].apex1.z = disLow;
				triPoint[i].apex2.z = disLow;
			}
		}

		// 保存ファイル成否フラグ
		boolean isOK;

		//ZIP圧縮ファイルに保存
		if (zIPMultiOutput != null) {

			// ZIP内タイル名
			String entryName = (dataSetNode.folderZip.length() > 0) ? dataSetNode.folderZip + "/" : "";

			// ZIP内TINファイル名
			String entyFile = entryName + FILE_NAME_LOD_TIN;

			// ZIP内エントリ名
			String entyFileZip = ZIP_ROOT_NAME + "/" + entyFile;

			// ZIP出力ストリーム
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			isOK = TriPointStream.writeBinaryFile(
				triPoint
				, dataSetNode.rect2dCurrent
				, baos
				, entyFileZip
				, landReport);

			if (isOK) {
				// The entry is written only if the in-memory encoding succeeded, and pathLodTin is
				// set only after the entry is written.
				isOK = zIPMultiOutput.writeEntry(entyFileZip, baos, landReport);
				if (isOK) {
					// エントリ名を設定
					dataSetNode.pathLodTin = entyFile;

					landReport.report(Reportable.REPORT, (entyFile
						+ " 三角形の数=" + triPoint.length
						+ ((levelCurrent == levelLowest) ? " 最下層" : (levelCurrent == 0) ? " 最上層" : " 中間層")));
				}
			}
		} else {
			// ファイルに保存
			File fileSave = new File(dataSetNode.folderCurrent, FILE_NAME_LOD_TIN);

			isOK = TriPointStream.writeBinaryFile(
				triPoint
				, dataSetNode.rect2dCurrent
				, fileSave
				, landReport);
			if (isOK) {
				// ファイルを設定
				dataSetNode.fileLodTin = fileSave;

				landReport.report(Reportable.REPORT, (fileSave.getAbsolutePath()
					+ " 三角形の数=" + triPoint.length
					+ ((levelCurrent == levelLowest) ? " 最下層" : (levelCurrent == 0) ? " 最上層" : " 中間層")));
			}
		}

		// countTriangle and the box grown by the triangles feed this node's lod.lod.
		if (isOK) {
			// 三角形の数を集計
			dataSetNode.countTriangle = triPoint.length;

			// 点群配列外包矩形を更新
			dataSetNode.rect3dPoint.expand(triPoint);

			// 処理数インクリメント
			measureCountCurrent += 1;
			measureString0 = measureCountCurrent + "/" + measureCountAll;

			// メモリ状況を更新
			appMediator.updateMemoryStatus();
		}
	}

	//============================================================
	// オルソ画像処理
	//============================================================

	/**
	 * LODのルートフォルダを取得
	 * @param fileNameLod LODファイル名
	 * @return LODのルートフォルダ
	 */
	static File getTopFolder(String fileNameLod) {
		// Replaces the last ".lod" and everything after it with "_lod": "out/area.lod" gives the
		// folder "out/area_lod". A name without ".lod" makes lastIndexOf return -1, and
		// subSequence then throws.
		String fileNameFolder = fileNameLod.subSequence(0, fileNameLod.lastIndexOf(".lod")) + "_lod";

		return new File(fileNameFolder);
	}

	/**
	 * タイルのオルソ画像セット
	 * @param dataSetTile データセットタイル
	 * @param isToTmp 一時ZIPファイルに出力するか
	 * @param fileZipOrgJpg 一時フォルダ
	 * @return 成功
	 */
	private boolean processImageTile(DataSetTile dataSetTile, boolean isToTmp, File fileZipOrgJpg) {

		LandReport landReport = appMediator.getLandReport();

		boolean isImageJpg = lodConvertPnt2Lod3Dialog.isImageJpg();

		// A temp file is created in the temp folder; only a ZIP output, chosen by isToTmp, writes
		// into it.
		try {
			// 一時ファイル
			File fileTmp = File.createTempFile(isImageJpg ? "org_jpg_000_" : "org_png_000_", ".0000.tmp", fileZipOrgJpg);
			// ZIP出力
			ZIPMultiOutput zipMultiOutput = isToTmp ? new ZIPMultiOutput(fileTmp) : null;

			// 最下層の画像を作成
			processImageFirst0(dataSetTile, 7, zipMultiOutput, isImageJpg);

			// ZIP出力を閉じる
			if (zipMultiOutput != null) {
				// The ZIP output is closed only after every image for this tile has been cut.
				zipMultiOutput.close(landReport);
				zipMultiOutput = null;
			}
		} catch (FileNotFoundException fnfe) {
			// Both failure kinds are only logged; the method still returns true unless the run was
			// canceled.
			ErrorLog.println("LODConvertPnt2Lod3Action::process2 FileNotFoundException fileZipOrgJpg");
		} catch (IOException ioe) {
			ErrorLog.println("LODConvertPnt2Lod3Action::process2 IOException zipOutputStream.close()");
		}

		if (measureCanceled) return false;

		return true;
	}

	/**
	 * 最下層LOD画像作成
	 * @param dataSetTile データセットタイル
	 * @param levelLowest 最下層レベル
	 * @param zipMultiOutput ZIPマルチ出力ストリーム
	 * @param isImageJpg 画像Jpg
	 * @return 成功
	 */
	private boolean processImageFirst0(
		DataSetTile dataSetTile
		, int levelLowest
		, ZIPMultiOutput zipMultiOutput
		, boolean isImageJpg) {

		LandReport landReport = appMediator.getLandReport();

		// 入力フォルダ
		String openTif = lodConvertPnt2Lod3Dialog.getOpenTif();
		// The image folder is checked again here for each tile; a failure is reported and the tile
		// gets no pieces.
		if (openTif == null || openTif.length() == 0) {
			landReport.report(Reportable.WARNING, "入力フォルダ(TIF,JPGG)が指定されていません");
			return false;
		}
		// 入力フォルダがない場合
		File openFile = new File(openTif);
		if (!openFile.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ[" + openTif + "]がありません");
			return false;
		}
		if (!openFile.isDirectory()) {
			landReport.report(Reportable.WARNING, "フォルダ[" + openTif + "]はフォルダではありません");
			return false;
		}

		File[] files = openFile.listFiles();
		if (files == null || files.length == 0) {
			landReport.report(Reportable.WARNING, "フォルダ[" + openTif + "]にファイルがありません");
			return false;
		}

		// 画像種類 0:JPEG 1:TIFF
		int imageType = 1;

		// TIFF and JPEG files are collected, and other files are ignored.
		ArrayList tmpList = new ArrayList(files.length);
		for (int i = 0; i < files.length; i++) {
			String fileName = files[i].getName();

			// TIFファイル
			if (StringUtil.isSameExtension(fileName, ".tif") || StringUtil.isSameExtension(fileName, ".tiff")) {
				tmpList.add(files[i]);
				imageType = 1;
			}
			// JPGファイル
			else if (StringUtil.isSameExtension(fileName, ".jpg")) {
				tmpList.add(files[i]);
				imageType = 0;
			}
		}

		// 有効なファイルなし
		if (tmpList.isEmpty()) {
			landReport.report(Reportable.WARNING, "フォルダ[" + openTif + "]にファイルがありません");

			return false;
		}

		Object[] objects = tmpList.toArray();

		// 調査処理数
		measureCountAll = objects.length;

		// Progress switches to counting image files: measureCountAll and measureCountCurrent are
		// overwritten on each tile's pass.
		for (int i = 0; i < objects.length; i++) {
			File fileFirst = (File)objects[i];

			measureCountCurrent = i;
			measureString0 = (i + 1) + "/" + objects.length + " " + fileFirst.getName();

			// 画像からタイルの画像を作成
			processImageFirst1(dataSetTile, levelLowest, fileFirst, imageType, zipMultiOutput, isImageJpg);

			// メモリ状況を更新
			appMediator.updateMemoryStatus();

			// A cancel between images leaves the pieces already written.
			if (measureCanceled) return false;
		}
		return true;
	}

	/**
	 * 画像ファイルから最下層LOD画像作成
	 * @param dataSetTile データセットタイル
	 * @param levelLowest 最下層レベル
	 * @param imageFile 画像ファイル
	 * @param imageType 画像種類 0:JPEG 1:TIFF
	 * @param zipMultiOutput ZIP 出力ストリーム
	 * @param isImageJpg 画像Jpg
	 */
	private void processImageFirst1(
		DataSetTile dataSetTile
		, int levelLowest
		, File imageFile
		, int imageType
		, ZIPMultiOutput zipMultiOutput
		, boolean isImageJpg) {

		LandReport landReport = appMediator.getLandReport();

		// 画像範囲の取得方法 0:ワールドファイル 1:GeoTIFF その他:図郭名
		int mapOriginal = lodConvertPnt2Lod3Dialog.getMapLevelTif();

		// 画像を含む範囲
		Rect2d rect2dSheet;

		//==========
		// 画像範囲を取得
		//==========
		if (mapOriginal == 0) {
			String fileExaction;
			// The world file sits beside the image with its extension changed: jgw for JPEG and
			// tfw for TIFF.
			if (imageType == 0) {
				// ワールドファイル(.jgw)
				fileExaction = StringUtil.getChangedExtension(imageFile.getAbsolutePath(), "jgw");
			} else if (imageType == 1) {
				// ワールドファイル(.tfw)
				fileExaction = StringUtil.getChangedExtension(imageFile.getAbsolutePath(), "tfw");
			} else {
				Chk.wrt("LODConvertPnt2Lod3Action::processImageFirst1 unknown imageType=" + imageType);
				// ワールドファイル(.tfw)
				fileExaction = StringUtil.getChangedExtension(imageFile.getAbsolutePath(), "tfw");
			}
			// ワールドファイル
			TFWData tfwData = new TFWData();

			// ワールドファイル読み込み
			if (!tfwData.readWorldFile(fileExaction, landReport)) {
				// A missing or unreadable world file skips this image for the tile.
				return;
			}
			// ワールドファイルから範囲を取得
			rect2dSheet = tfwData.getWorldRectangle(imageFile);
			if (rect2dSheet == null) {
				landReport.report(Reportable.WARNING, imageFile.getAbsolutePath() + "とワールドファイルから範囲が特定できません");
				Chk.wrt("LODConvertPnt2Lod3Action::processImageFirst1 null rect2dSheet " + imageFile.getAbsolutePath());
				return;
			}
		} else if (mapOriginal == 1) {
			// GeoTIFF tags are read with the coordinate-system number chosen in the dialog.
			rect2dSheet = TIFUtil.getWorldRectangle(imageFile, lodConvertPnt2Lod3Dialog.getCoordNumber(), landReport);
			if (rect2dSheet == null) {
				landReport.report(Reportable.WARNING, imageFile.getAbsolutePath() + "のGeoTIFF情報からの範囲が特定できません");
				Chk.wrt("LODConvertPnt2Lod3Action::processImageFirst1 null rect2dSheet " + imageFile.getAbsolutePath());
				return;
			}
		} else {
			// 画像名から図郭範囲を計算
			rect2dSheet = getSheetRect(imageFile, mapOriginal, landReport);
			// Any other setting is a sheet level, and the range comes from the file name through
			// getSheetRect.
			if (rect2dSheet == null) {
				landReport.report(Reportable.WARNING, imageFile.getAbsolutePath() + "の名称から図郭が特定できません");
				Chk.wrt("LODConvertPnt2Lod3Action::processImageFirst1 null rect2dSheet " + imageFile.getAbsolutePath());
				return;
			}
		}

		// 画像範囲が含まれない場合
		if (!dataSetTile.rect2dCurrent.isIntersect(rect2dSheet)) return;

		// The image is decoded only after its range is known to meet the tile, so images elsewhere
		// are never read.
		BufferedImage bufferedImageOrg = null;

		try {
			// 画像を読み込む
			bufferedImageOrg = ImageIO.read(imageFile);
		} catch (IOException ioe) {
			landReport.report(Reportable.WARNING, imageFile.getAbsolutePath() + "のリードでエラーが発生しました");
			return;
		}
		// 画像がない場合
		if (bufferedImageOrg == null) {
			// ImageIO.read returns null when no reader handles the file.
			landReport.report(Reportable.WARNING, imageFile.getAbsolutePath() + "のリードできませんでした");
			return;
		}
		// 中断
		if (measureCanceled) return;

		// 画像サイズ
		int sizeWOrg = bufferedImageOrg.getWidth();
		// getMatrix maps three world corners to three pixel positions: (minX, minY) to (0, 0),
		// (maxX, minY) to (W, 0) and (minX, maxY) to (0, H). Pixel y therefore counts up from the
		// bottom row here, and processImageFirst2 flips it.
		int sizeHOrg = bufferedImageOrg.getHeight();

		// 数学座標から画像座標へのアフィン変換
		double[][] matrixOrg = Geom2d.getMatrix(
			rect2dSheet.minX, rect2dSheet.minY
			, rect2dSheet.maxX, rect2dSheet.minY
			, rect2dSheet.minX, rect2dSheet.maxY
			, 0d, 0d
			, sizeWOrg, 0d
			, 0d, sizeHOrg
		);
		processImageFirst2(dataSetTile, levelLowest, rect2dSheet, bufferedImageOrg, imageFile, matrixOrg, zipMultiOutput, isImageJpg);
	}

	/**
	 * 最下層LOD画像作成
	 * @param dataSetTile データセットタイル
	 * @param levelTarget 最下層レベル
	 * @param worldRectangle 画像範囲
	 * @param bufferedImageOrg 元画像
	 * @param imageFile 画像ファイル
	 * @param matrixOrg 数学座標から画像座標への変換マトリクス
	 * @param zipMultiOutput ZIP 出力ストリーム
	 * @param isImageJpg 画像Jpg
	 */
	private void processImageFirst2(
		DataSetTile dataSetTile
		, int levelTarget
		, Rect2d worldRectangle
		, BufferedImage bufferedImageOrg
		, File imageFile
		, double[][] matrixOrg
		, ZIPMultiOutput zipMultiOutput
		, boolean isImageJpg) {

		LandReport landReport = appMediator.getLandReport();

		// 処理中断
		if (measureCanceled) return;

		// 画像範囲と干渉しない場合
		if (!dataSetTile.rect2dCurrent.isIntersect(worldRectangle)) return;

		// ターゲットレベルまで探索
		if (dataSetTile.levelCurrent < levelTarget) {
			// The tile chain has one child per level, so this walks straight down to the target
			// level, with the same rectangle at every step.
			processImageFirst2(dataSetTile.child, levelTarget, worldRectangle, bufferedImageOrg, imageFile, matrixOrg, zipMultiOutput, isImageJpg);

			return;
		}

		// サイズ
		int sizeWOrg = bufferedImageOrg.getWidth();
		int sizeHOrg = bufferedImageOrg.getHeight();

		// タイルの範囲
		Rect2d dataRect = dataSetTile.rect2dCurrent;

		// 画像範囲とタイル範囲の共通部分
		Rect2d intersRect2d = dataRect.getIntersection(worldRectangle);
		// 共通の範囲なし
		if (intersRect2d == null) return;

		// 共通部分の画像座標
		Rect2d imageOrgRect2d = (Rect2d)intersRect2d.clone();
		// The overlap of tile and image is turned into pixel coordinates, still counted from the
		// bottom.
		imageOrgRect2d.transform(matrixOrg);

		// 画像左上
		int xOrg = (int)(imageOrgRect2d.minX + 0.4999999);
		// Adding 0.4999999 rounds to the nearest pixel, with exact halves rounded down. For a
		// 1000-pixel-high image with overlap y from 200.3 to 600.7, yOrg = 1000 - 601 = 399 and
		// hOrg = 601 - 200 = 401, which flips to the top-down rows that getSubimage uses.
		int yOrg = sizeHOrg - (int)(imageOrgRect2d.maxY + 0.4999999);
		int wOrg = (int)(imageOrgRect2d.maxX + 0.4999999) - (int)(imageOrgRect2d.minX + 0.4999999);
		int hOrg = (int)(imageOrgRect2d.maxY + 0.4999999) - (int)(imageOrgRect2d.minY + 0.4999999);

		// サイズなし
		if (wOrg <= 0 || hOrg <= 0) {
			Chk.wrt("LODConvertPnt2Lod3Action::processImageFirst1"
				+ " w=" + wOrg
				+ " h=" + hOrg);
			return;
		}
		// The clamps keep the crop inside the image when rounding or a range past the image pushes
		// it out; x and y are moved first, then width and height are cut to fit.
		if (xOrg < 0) {
			Chk.wrt("LODConvertPnt2Lod3Action::processImageFirst1"
				+ " x=" + xOrg
			);
			// 画像内に収める
			xOrg = 0;
		}
		if (yOrg < 0) {
			Chk.wrt("LODConvertPnt2Lod3Action::processImageFirst1"
				+ " y=" + yOrg
			);
			// 画像内に収める
			yOrg = 0;
		}
		if ((xOrg + wOrg) > sizeWOrg) {
			Chk.wrt("LODConvertPnt2Lod3Action::processImageFirst1"
				+ " x=" + xOrg
				+ " w=" + wOrg
				+ " x+w=" + (xOrg + wOrg)
				+ " orgW=" + sizeWOrg
			);
			// 画像内に収める
			wOrg = sizeWOrg - xOrg;
		}
		if ((yOrg + hOrg) > sizeHOrg) {
			Chk.wrt("LODConvertPnt2Lod3Action::processImageFirst1"
				+ " y=" + yOrg
				+ " h=" + hOrg
				+ " y+h=" + (yOrg + hOrg)
				+ " orgH=" + sizeHOrg
			);
			// 画像内に収める
			hOrg = sizeHOrg - yOrg;
		}
		// サイズなし
		if (wOrg <= 0 || hOrg <= 0) {
			Chk.wrt("LODConvertPnt2Lod3Action::processImageFirst1"
				+ " w=" + wOrg
				+ " h=" + hOrg);
			return;
		}
		// x,y,w,hで部分画像取得
		BufferedImage subImage = bufferedImageOrg.getSubimage(xOrg, yOrg, wOrg, hOrg);

		//==========
		// 部分画像とワールドファイルを保存
		//==========
		// 画像ファイル本体名
		String fileName = StringUtil.getBodyName(imageFile.getName());

		// ZIPに保存
		if (zipMultiOutput != null) {
			// 画像のエントリ名リスト
			if (dataSetTile.pathOrthoJpg == null) dataSetTile.pathOrthoJpg = new ArrayList(4);

			// 画像 ZIP出力ストリーム
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// ZIP内タイル名
			String entryName = (dataSetTile.folderZip.length() > 0) ? dataSetTile.folderZip + "/" : "";
			// ZIP内画像ファイル名
			String entyFile = entryName + fileName + (isImageJpg ? ".jpg" : ".png");
			// ZIP内エントリ名
			String entyFileZip = ZIP_ROOT_NAME + "/" + entyFile;

			// In ZIP mode the piece and its world file become entries named after the source
			// image, and pathOrthoJpg collects the piece names for processImageSecond1.
			if (!ImageUtil.saveImageFile(
				subImage
				, baos
				, (isImageJpg ? "jpg" : "png")
				, landReport)) {

				landReport.report(Reportable.WARNING, entyFileZip + "の保存に失敗しました");
				return;
			}
			if (!zipMultiOutput.writeEntry(entyFileZip, baos, landReport)) {
				landReport.report(Reportable.WARNING, entyFileZip + "の保存に失敗しました");
				return;
			}
			// ファイル名をセット
			dataSetTile.pathOrthoJpg.add(entyFile);

			// ワールドファイル ZIP出力ストリーム
			ByteArrayOutputStream baos1 = new ByteArrayOutputStream();

			// ZIP内タイル名
			String entryName1 = (dataSetTile.folderZip.length() > 0) ? dataSetTile.folderZip + "/" : "";
			// ZIP内ワールドファイル名
			String entyFile1 = entryName1 + fileName + (isImageJpg ? ".jgw" : ".pgw");
			// ZIP内エントリ名
			String entyFileZip1 = ZIP_ROOT_NAME + "/" + entyFile1;

			// ワールドファイル保存
			if (!TFWDataUtil.writeWorldFile(intersRect2d, wOrg, hOrg, baos1, entyFileZip1, landReport)) {
				landReport.report(Reportable.WARNING, entyFileZip1 + "の保存に失敗しました");
				return;
			}
			if (!zipMultiOutput.writeEntry(entyFileZip1, baos1, landReport)) {
				landReport.report(Reportable.WARNING, entyFileZip1 + "の保存に失敗しました");
				return;
			}
			// メモリ状況を更新
			appMediator.updateMemoryStatus();
		} else {
			// 保存画像ファイル
			File fileJpg = new File(dataSetTile.folderCurrent, fileName + (isImageJpg ? ".jpg" : ".png"));

			// In folder mode the piece takes the source image's base name, so several sources
			// overlapping one tile leave several pieces in the level-7 folder, each with a world
			// file for intersRect2d at wOrg × hOrg pixels.
			if (!ImageUtil.saveImageFile(subImage, fileJpg, landReport)) {
				landReport.report(Reportable.WARNING, fileJpg.getAbsolutePath() + "の保存に失敗しました");
				return;
			}
			// ワールドファイル
			String fileWorldPath = (new File(dataSetTile.folderCurrent, fileName + (isImageJpg ? ".jgw" : ".pgw"))).getAbsolutePath();

			// ワールドファイル保存
			if (TFWDataUtil.writeWorldFile(fileWorldPath, intersRect2d, wOrg, hOrg, landReport)) {

				// メモリ状況を更新
				appMediator.updateMemoryStatus();
			}
		}
	}

	/**
	 * 画像ファイル名から図郭矩形計算
	 * @param imageFile 画像ファイル
	 * @param level 図郭レベル
	 * @param landReport 一連の処理の報告
	 * @return 図郭矩形 計算できない場合null
	 */
	private Rect2d getSheetRect(File imageFile, int level, LandReport landReport) {
		// 画像ファイル本体名
		String imageFileName = StringUtil.getBodyName(imageFile.getName());

		// 図郭範囲を計算
		Rect2d rect2dSheet = SheetUtil.getSheetRect(imageFileName, level);
		// SheetUtil derives the sheet rectangle from the base name at the given level; a name it
		// cannot handle gives null and this warning, followed by the caller's own warning.
		if (rect2dSheet == null) {
			if (landReport != null) {
				landReport.report(Reportable.WARNING, "図郭名から範囲が計算できません " + imageFile.getAbsolutePath());
			}
			return null;
		}
		return rect2dSheet;
	}

	/**
	 * 最下層ノードまで探索して画像を作成
	 * @param dataSetNodeTarget 探索中のノード
	 * @param levelTarget 最下層レベル
	 * @param textureSize テクスチャサイズ
	 * @param zIPMultiInput ZIPマルチ入力ストリーム
	 * @param zOutputStream ZIP 出力ストリーム
	 * @param isImageJpg 画像Jpg
	 */
	private void processImageSecond0(
		DataSetNode dataSetNodeTarget
		, int levelTarget
		, int textureSize
		, ZIPMultiInput zIPMultiInput
		, ZIPMultiOutput zOutputStream
		, boolean isImageJpg) {

		LandReport landReport = appMediator.getLandReport();

		// 処理中断
		if (measureCanceled) return;

		// ターゲットレベルまで探索
		if (dataSetNodeTarget.levelCurrent < levelTarget) {
			// The descent passes only through existing children, down to the target level.
			for (int i = 0; i < dataSetNodeTarget.child.length; i++) {
				if (dataSetNodeTarget.child[i] != null) {
					processImageSecond0(dataSetNodeTarget.child[i], levelTarget, textureSize, zIPMultiInput, zOutputStream, isImageJpg);
				}
			}
			return;
		}
		// Each node at the target level gets its texture from the pieces stored for it.
		processImageSecond1(dataSetNodeTarget, textureSize, zIPMultiInput, zOutputStream, isImageJpg);
	}

	/**
	 * 最下層ノードの画像を作成
	 * @param dataSetTileTarget 最下層のノード
	 * @param textureSize テクスチャサイズ
	 * @param zIPMultiInput ZIPマルチ入力ストリーム
	 * @param zOutputStream ZIP 出力ストリーム
	 * @param isImageJpg 画像Jpg
	 */
	private void processImageSecond1(
		DataSetNode dataSetTileTarget
		, int textureSize
		, ZIPMultiInput zIPMultiInput
		, ZIPMultiOutput zOutputStream
		, boolean isImageJpg) {

		try {

			LandReport landReport = appMediator.getLandReport();

			// ZIP出力の場合
			if (zOutputStream != null) {
				// ZIP mode uses the piece names collected in pathOrthoJpg, and a node with none
				// gets no texture.
				if (dataSetTileTarget.pathOrthoJpg == null || dataSetTileTarget.pathOrthoJpg.isEmpty()) return;

				int fileCount = dataSetTileTarget.pathOrthoJpg.size();

				Rect2d[] rect2dSheet = new Rect2d[fileCount];
				BufferedImage[] bufferedImage = new BufferedImage[fileCount];

				// 画像ごとのループ
				for (int i = 0; i < fileCount; i++) {
					// Each piece is read together with its world file from the ZIP input; a
					// missing piece or an unreadable world file ends this node without a texture.
					String pathName = (String)dataSetTileTarget.pathOrthoJpg.get(i);

					InputStream inputStreamJpg = zIPMultiInput.getInputStream(pathName);
					if (inputStreamJpg == null) {
						Chk.wrt("LODConvertPnt2Lod3Action::processImageSecond1"
							+ " null inputStreamJpg " + pathName);
						return;
					}
					// 画像を読み込む
					bufferedImage[i] = ImageIO.read(inputStreamJpg);
					if (bufferedImage[i] == null) {
						Chk.wrt("LODConvertPnt2Lod3Action::processImageSecond1"
							+ " null bufferedImage " + pathName);
						return;
					}
					// ワールドファイル名
					String pathNameWld = StringUtil.getChangedExtension(pathName, isImageJpg ? "jgw" : "pgw");

					InputStream inputStreamJgw = zIPMultiInput.getInputStream(pathNameWld);
					if (inputStreamJpg == null) {
						Chk.wrt("LODConvertPnt2Lod3Action::processImageSecond1"
							+ " null inputStreamJgw " + pathNameWld);
						return;
					}

					// ワールドファイルデータ
					TFWData tfwData = new TFWData();

					// ワールドファイル読み込み
					if (!tfwData.readWorldFile(inputStreamJgw, pathNameWld, landReport)) {
						Chk.wrt("LODConvertPnt2Lod3Action::processImageSecond1"
							+ " fail read world file " + pathNameWld);
						return;
					}
					// ワールドファイルから範囲を取得
					rect2dSheet[i] = tfwData.getWorldRectangle(bufferedImage[i].getWidth(), bufferedImage[i].getHeight());

					// The range comes from the world file and the decoded image size.
					if (rect2dSheet[i] == null) {
						Chk.wrt("LODConvertPnt2Lod3Action::processImageSecond1"
							+ " null rect2dSheet " + pathNameWld);
						return;
					}
				}
				// All pieces are then resampled together into one square texture.
				processImageSecond2(dataSetTileTarget, bufferedImage, textureSize, rect2dSheet, dataSetTileTarget.rect2dCurrent, null, zOutputStream, isImageJpg);

				// テクスチャサイズを設定
				dataSetTileTarget.textureSize = textureSize;
				return;
			}

			// ノードフォルダ内のファイルを配列に
			File[] files = dataSetTileTarget.folderCurrent.listFiles();
			if (files == null) {
				Chk.wrt("LODConvertPnt2Lod3Action::processImageSecond1 null file");
				return;
			}
			ArrayList arrayList = new ArrayList(files.length);
			for (int i = 0; i < files.length; i++) {

				String fileName = files[i].getName();
				if (isImageJpg) {
					// In folder mode every image of the chosen type in the node folder is a source
					// piece, except an existing lod.jpg or lod.png, so a texture already in the
					// folder is not read back in as a source.
					if (StringUtil.isSameExtension(fileName, "jpg") && fileName.compareTo(FILE_NAME_LOD_JPG) != 0) {
						arrayList.add(files[i]);
					}
				} else {
					if (StringUtil.isSameExtension(fileName, "png") && fileName.compareTo(FILE_NAME_LOD_PNG) != 0) {
						arrayList.add(files[i]);
					}
				}
			}
			if (arrayList.isEmpty()) {
				Chk.wrt("LODConvertPnt2Lod3Action::processImageSecond1 no jpg,png file");
				return;
			}
			Object[] objects = arrayList.toArray();
			File[] fileImageLod1 = new File[objects.length];
			System.arraycopy(objects, 0, fileImageLod1, 0, objects.length);
			Rect2d[] rect2dSheet1 = new Rect2d[fileImageLod1.length];
			BufferedImage[] bufferedImage1 = new BufferedImage[fileImageLod1.length];

			// ワールドファイル配列
			File[] worldFile = new File[fileImageLod1.length];

			//==========
			// 画像と範囲を取得
			//==========
			for (int i = 0; i < fileImageLod1.length; i++) {

				// ワールドファイル名
				String fileWldPath = StringUtil.getChangedExtension(fileImageLod1[i].getAbsolutePath(), isImageJpg ? "jgw" : "pgw");
				// ワールドファイル
				worldFile[i] = new File(fileWldPath);
				// Each piece needs a readable world file beside it and must decode; the first
				// failure ends this node without a texture.
				TFWData tfwData = new TFWData();
				// ワールドファイル読み込み
				if (!tfwData.readWorldFile(fileWldPath, landReport)) {
					Chk.wrt("LODConvertPnt2Lod3Action::processImageSecond1"
						+ " fail read world file " + fileWldPath);
					return;
				}
				// ワールドファイルから範囲を取得
				rect2dSheet1[i] = tfwData.getWorldRectangle(fileImageLod1[i]);
				if (rect2dSheet1[i] == null) {
					landReport.report(Reportable.REPORT, fileImageLod1[i].getAbsolutePath() + "とワールドファイルから範囲が特定できません");
					Chk.wrt("LODConvertPnt2Lod3Action::processImageSecond1 null rect2dSheet " + fileImageLod1[i].getAbsolutePath());
					return;
				}
				// 画像を読み込む
				bufferedImage1[i] = ImageIO.read(fileImageLod1[i]);
				if (bufferedImage1[i] == null) {
					landReport.report(Reportable.WARNING, fileImageLod1[i].getAbsolutePath() + "のリードできませんでした");
					return;
				}
				// 中断
				if (measureCanceled) return;
			}
			// The texture is written as lod.jpg or lod.png in the node folder.
			File fileLodJpg = new File(dataSetTileTarget.folderCurrent,  (isImageJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG));
			// テクスチャ画像作成
			processImageSecond2(dataSetTileTarget, bufferedImage1, textureSize, rect2dSheet1, dataSetTileTarget.rect2dCurrent, fileLodJpg, zOutputStream, isImageJpg);
			// テクスチャサイズを設定
			dataSetTileTarget.textureSize = textureSize;

			// 元の部分画像とワールドファイルを削除
			for (int i = 0; i < fileImageLod1.length; i++) {
				// The pieces and their world files are deleted after processImageSecond2 returns,
				// leaving the texture as the node's image.
				worldFile[i].delete();
				fileImageLod1[i].delete();
			}

		} catch (IOException ioe) {
			Chk.wrt("LODConvertPnt2Lod3Action::processImageSecond1"
				+ " IOException");
		}
	}

	/**
	 * 画像群からノード範囲のテクスチャ画像を出力します。
	 * @param dataSetNode ノード
	 * @param targetfileImageSrc 元画像群
	 * @param textureSize テクスチャサイズ
	 * @param dataSetRect 元画像の範囲配列
	 * @param targetRect 対象範囲
	 * @param fileLodJpg LOD画像ファイル
	 * @param zIPMultiOutput ZIPマルチ出力ストリーム
	 * @param isImageJpg 画像Jpg
	 */
	private void processImageSecond2(
		DataSetNode dataSetNode
		, BufferedImage[] targetfileImageSrc
		, int textureSize
		, Rect2d[] dataSetRect
		, Rect2d targetRect
		, File fileLodJpg
		, ZIPMultiOutput zIPMultiOutput
		, boolean isImageJpg) {

		LandReport landReport = appMediator.getLandReport();

		// textureSize x textureSize の空画像
		BufferedImage targetBufferedImage = new BufferedImage(textureSize, textureSize, BufferedImage.TYPE_INT_RGB);

		// グレー色でイメージを塗りつぶし
		ImageUtil.clearGray(targetBufferedImage);

		// テクスチャ座標から数学座標への変換
		double[][] matrix = Geom2d.getMatrix(
			// 画像の左上
			0d
			, 0d
			// 画像の右上
			, textureSize
			, 0d
			// 画像の左下
			, 0d
			, textureSize
			// 指定範囲の左上
			, targetRect.minX
			, targetRect.maxY
			// 指定範囲の右上
			, targetRect.maxX
			, targetRect.maxY
			// 指定範囲の左下
			, targetRect.minX
			, targetRect.minY
		);

		// 画像幅配列
		int[] sizeW = new int[targetfileImageSrc.length];
		// 画像高さ配列
		int[] sizeH = new int[targetfileImageSrc.length];
		// 数学座標から各元画像の画像座標への変換
		double[][][] matrixSrc = new double[targetfileImageSrc.length][][];
		// The texture matrix above maps pixel (0, 0) to (minX, maxY), so texture rows run from the
		// top of the node square downward; each source matrix below also puts its pixel (0, 0) at
		// its own (minX, maxY).
		for (int i = 0; i < targetfileImageSrc.length; i++) {
			if (targetfileImageSrc[i] != null) {
				sizeW[i] = targetfileImageSrc[i].getWidth();
				sizeH[i] = targetfileImageSrc[i].getHeight();

				matrixSrc[i] = Geom2d.getMatrix(
					dataSetRect[i].minX
					, dataSetRect[i].maxY
					, dataSetRect[i].maxX
					, dataSetRect[i].maxY
					, dataSetRect[i].minX
					, dataSetRect[i].minY
					, 0d
					, 0d
					, sizeW[i]
					, 0d
					, 0d
					, sizeH[i]);
			}
		}

		// Two buffers are reused for transformed coordinates, so nothing is allocated per pixel.
		double[] xy0 = new double[2];
		double[] xy1 = new double[2];

		//==========
		// 画素ごとに元画像の色を取得
		//==========
		for (int i = 0; i < textureSize; i++) {
			// Each texture pixel centre is mapped to world coordinates; with 256 pixels over a
			// 4-wide node, column 10 maps to minX + 10.4999999 × 4 / 256 ≈ minX + 0.164.
			for (int k = 0; k < textureSize; k++) {
				// 画素中心の数学座標
				Geom2d.transform(
					matrix, k + 0.4999999, i + 0.4999999, xy0);
				// Sources are tried in array order, and the first whose range contains the point
				// supplies the colour, so earlier pieces win where pieces overlap; pixels that no
				// source covers keep the gray fill.
				for (int n = 0; n < dataSetRect.length; n++) {
					// 元画像の範囲に含まれる場合
					if (dataSetRect[n] != null && dataSetRect[n].isInsideOn(xy0[0], xy0[1])) {
						Geom2d.transform(matrixSrc[n], xy0[0], xy0[1], xy1);
						// The cast truncates toward zero, and the clamps below keep edge samples
						// inside the source image.
						int x = (int)xy1[0];
						int y = (int)xy1[1];

						if (x < 0) {
							Chk.wrt("LODConvertPnt2Lod3Action::processImageSecond2 main x1=" + x);
							x = 0;
						}
						if (y < 0) {
							Chk.wrt("LODConvertPnt2Lod3Action::processImageSecond2 main y1=" + y);
							y = 0;
						}
						if (x >= sizeW[n]) {
							Chk.wrt("LODConvertPnt2Lod3Action::processImageSecond2 main x1=" + x + " sizeW=" + sizeW[n]);
							x = sizeW[n] - 1;
						}
						if (y >= sizeH[n]) {
							Chk.wrt("LODConvertPnt2Lod3Action::processImageSecond2 main y1=" + y + " sizeH=" + sizeH[n]);
							y = sizeH[n] - 1;
						}

						// 元画像のRGB値を取得
						int rgb = targetfileImageSrc[n].getRGB(x, y);

						targetBufferedImage.setRGB(k, i, rgb);
						break;
					}
				}
			}
		}

		// ZIP mode stores the texture name in pathLodJpg, which processImageThird1 reads for the
		// parent level.
		if (zIPMultiOutput != null) {
			// 画像 ZIP出力ストリーム
			ByteArrayOutputStream baos1 = new ByteArrayOutputStream();

			// ZIP内タイル名
			String entryName1 = (dataSetNode.folderZip.length() > 0) ? dataSetNode.folderZip + "/" : "";

			// ZIP内画像ファイル名
			String entyFile1 = entryName1 + (isImageJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG);

			// ZIP内エントリ名
			String entyFileZip1 = ZIP_ROOT_NAME + "/" + entyFile1;

			if (!ImageUtil.saveImageFile(targetBufferedImage, baos1, (isImageJpg ? "jpg" : "png"), landReport)) {
				landReport.report(Reportable.WARNING, entyFileZip1 + "の保存に失敗しました");
				return;
			}
			if (!zIPMultiOutput.writeEntry(entyFileZip1, baos1, landReport)) {
				landReport.report(Reportable.WARNING, entyFileZip1 + "の保存に失敗しました");
				return;
			}
			// ファイル名をセット
			dataSetNode.pathLodJpg = entyFile1;
		} else {
			// 画像ファイルを保存
			if (ImageUtil.saveImageFile(targetBufferedImage, fileLodJpg, landReport)) {
				// In folder mode, progress advances only when the file was saved.
				landReport.report(Reportable.REPORT, fileLodJpg.getAbsolutePath()
					+ " " + textureSize + "×" + textureSize + " 最下層");

				// 処理数インクリメント
				measureCountCurrent += 1;
				measureString0 = measureCountCurrent + "/" + measureCountAll;

				// メモリ状況を更新
				appMediator.updateMemoryStatus();
			} else {
				landReport.report(Reportable.WARNING, fileLodJpg.getAbsolutePath() + "の保存に失敗しました");
			}
		}
	}

	/**
	 * 指定レベルまで探索して子ノードの画像から画像を作成
	 * @param dataSetNodeTarget 探索中のノード
	 * @param levelTarget 対象レベル
	 * @param textureSizeParam テクスチャサイズ配列
	 * @param zIPMultiInput ZIPマルチ入力ストリーム
	 * @param zOutputStream ZIP 出力ストリーム
	 * @param isImageJpg 画像Jpg
	 */
	private void processImageThird0(
		DataSetNode dataSetNodeTarget
		, int levelTarget
		, int[] textureSizeParam
		, ZIPMultiInput zIPMultiInput
		, ZIPMultiOutput zOutputStream
		, boolean isImageJpg) {

		LandReport landReport = appMediator.getLandReport();

		// 処理中断
		if (measureCanceled) return;

		// ターゲットレベルまで探索
		if (dataSetNodeTarget.levelCurrent < levelTarget) {
			// The descent passes only through existing children, down to the target level.
			for (int i = 0; i < dataSetNodeTarget.child.length; i++) {
				if (dataSetNodeTarget.child[i] != null) {
					processImageThird0(dataSetNodeTarget.child[i], levelTarget, textureSizeParam, zIPMultiInput, zOutputStream, isImageJpg);
				}
			}
			return;
		}
		// Each node at the target level is built from its children's textures.
		processImageThird1(dataSetNodeTarget, textureSizeParam, zIPMultiInput, zOutputStream, isImageJpg);
	}

	/**
	 * 子ノードの画像からノードの画像とワールドファイルを作成
	 * @param dataSetNodeTarget 4つの子要素をもつノード
	 * @param textureSizeParam テクスチャサイズ配列
	 * @param zIPMultiInput ZIPマルチ入力ストリーム
	 * @param zOutputStream ZIP 出力ストリーム
	 * @param isImageJpg 画像Jpg
	 */
	private void processImageThird1(
		DataSetNode dataSetNodeTarget
		, int[] textureSizeParam
		, ZIPMultiInput zIPMultiInput
		, ZIPMultiOutput zOutputStream
		, boolean isImageJpg) {

		LandReport landReport = appMediator.getLandReport();

		try {

			// ZIPに保存
			if (zOutputStream != null) {
				// Child slots keep their positions: index i of the name, range and image arrays
				// always refers to child i, and a child without a texture leaves nulls.
				String[] entyJpgFile = new String[dataSetNodeTarget.child.length];
				Rect2d[] rect2dSheet = new Rect2d[dataSetNodeTarget.child.length];
				// 子ノード
				for (int i = 0; i < dataSetNodeTarget.child.length; i++) {
					if (dataSetNodeTarget.child[i] != null) {
						entyJpgFile[i] = dataSetNodeTarget.child[i].pathLodJpg;
						if (entyJpgFile[i] != null) {
							rect2dSheet[i] = (Rect2d)dataSetNodeTarget.child[i].rect2dCurrent.clone();
						}
					}
				}
				// 子ノードの画像
				BufferedImage[] targetfileImageSrc = new BufferedImage[entyJpgFile.length];
				for (int i = 0; i < entyJpgFile.length; i++) {
					if (entyJpgFile[i] != null) {
						// ZIP mode reads each child texture from the ZIP input; a missing or
						// undecodable texture ends this node.
						InputStream inputStreamJpg = zIPMultiInput.getInputStream(entyJpgFile[i]);
						if (inputStreamJpg == null) {
							Chk.wrt("LODConvertPnt2Lod3Action::processImageThird1"
								+ " null inputStreamJpg " + entyJpgFile);
							return;
						}
						// 画像を読み込む
						targetfileImageSrc[i] = ImageIO.read(inputStreamJpg);
						if (targetfileImageSrc[i] == null) {
							Chk.wrt("LODConvertPnt2Lod3Action::processImageThird1"
								+ " null bufferedImage " + entyJpgFile);
							return;
						}
					}
				}

				// 一階層下のテクスチャサイズ
				int textureSizeParam0 = textureSizeParam[dataSetNodeTarget.levelCurrent + 1];
				// この階層のテクスチャサイズ
				int textureSizeParam1 = textureSizeParam[dataSetNodeTarget.levelCurrent];

				// 画像作成
				processImageThird2(dataSetNodeTarget, targetfileImageSrc, textureSizeParam0, textureSizeParam1, rect2dSheet, dataSetNodeTarget.rect2dCurrent, null, null, zOutputStream, isImageJpg);

				// テクスチャサイズを設定
				dataSetNodeTarget.textureSize = textureSizeParam1;
				return;
			}

			File[] fileSrc = new File[dataSetNodeTarget.child.length];
			Rect2d[] rect2dSheet = new Rect2d[dataSetNodeTarget.child.length];

			// 子ノード
			for (int i = 0; i < dataSetNodeTarget.child.length; i++) {
				if (dataSetNodeTarget.child[i] != null) {
					// 画像ファイル パス
					fileSrc[i] = new File(dataSetNodeTarget.child[i].folderCurrent, (isImageJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG));
					// Folder mode takes a child's lod.jpg or lod.png only if it exists on disk;
					// otherwise the slot stays null.
					if (fileSrc[i].exists()) {
						rect2dSheet[i] = (Rect2d)dataSetNodeTarget.child[i].rect2dCurrent.clone();
					} else {
						fileSrc[i] = null;
					}
				}
			}

			// 子ノードの画像
			BufferedImage[] targetfileImageSrc = new BufferedImage[fileSrc.length];
			for (int i = 0; i < fileSrc.length; i++) {
				if (fileSrc[i] != null) {
					try {
						// 画像を読み込む
						targetfileImageSrc[i] = ImageIO.read(fileSrc[i]);
					} catch (IOException ioe) {
						landReport.report(Reportable.WARNING, fileSrc[i].getAbsolutePath() + "のリードでエラーが発生しました");
						return;
					}
					if (targetfileImageSrc[i] == null) {
						landReport.report(Reportable.WARNING, fileSrc[i].getAbsolutePath() + "のリードできませんでした");
						return;
					}
					// 中断
					if (measureCanceled) return;
				}
			}

			// 一階層下のテクスチャサイズ
			int textureSizeParam0 = textureSizeParam[dataSetNodeTarget.levelCurrent + 1];

			// この階層のテクスチャサイズ
			int textureSizeParam1 = textureSizeParam[dataSetNodeTarget.levelCurrent];

			// 自ノードの画像ファイル
			File fileLodJpg1  = new File(dataSetNodeTarget.folderCurrent,  (isImageJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG));

			// Only level 0 gets a world file beside its texture. textureSizeParam0 above is the
			// child level's size and textureSizeParam1 is this level's, both taken from the
			// per-level array built in process2Main.
			File fileLodWorldFile1 = null;
			// 0階層はワールドファイル作成
			if (dataSetNodeTarget.levelCurrent == 0) {
				fileLodWorldFile1 = (isImageJpg ? new File(dataSetNodeTarget.folderCurrent, FILE_NAME_LOD_JGW) : new File(dataSetNodeTarget.folderCurrent, FILE_NAME_LOD_PGW));
			}
			// 画像作成
			processImageThird2(dataSetNodeTarget, targetfileImageSrc, textureSizeParam0, textureSizeParam1, rect2dSheet, dataSetNodeTarget.rect2dCurrent, fileLodJpg1, fileLodWorldFile1, zOutputStream, isImageJpg);

			// テクスチャサイズを設定
			dataSetNodeTarget.textureSize = textureSizeParam1;

		} catch (IOException ioe) {
			Chk.wrt("LODConvertPnt2Lod3Action::processImageThird1"
				+ " IOException");
		}
	}

	/**
	 * 子ノードの画像からノードの画像およびワールドファイルを作成
	 * @param dataSetNode ノード
	 * @param targetfileImageSrcZIP 子ノードの画像配列
	 * @param textureSizeParam0 一階層下のテクスチャサイズ
	 * @param textureSizeParam1 この階層のテクスチャサイズ
	 * @param dataSetRectZIP 子ノードの範囲配列
	 * @param targetRect ノード範囲
	 * @param fileLodJpg 画像ファイル
	 * @param fileLodJgw ワールドファイル
	 * @param zIPMultiOutput ZIP出力
	 * @param isImageJpg 画像Jpg
	 */
	private void processImageThird2(
		DataSetNode dataSetNode
		, BufferedImage[] targetfileImageSrcZIP
		, int textureSizeParam0
		, int textureSizeParam1
		, Rect2d[] dataSetRectZIP
		, Rect2d targetRect
		, File fileLodJpg
		, File fileLodJgw
		, ZIPMultiOutput zIPMultiOutput
		, boolean isImageJpg) {

		LandReport landReport = appMediator.getLandReport();

		// 一階層下のサイズの2倍の画像を生成
		int textureSize0 = textureSizeParam0 * 2;
		// The canvas is twice the child texture size, so the four child textures fit at their own
		// resolution before any scaling; children 256 wide give a 512 canvas.
		BufferedImage targetBufferedImage = new BufferedImage(
			textureSize0
			, textureSize0
			, BufferedImage.TYPE_INT_RGB);

		// グレー色でイメージを塗りつぶし
		ImageUtil.clearGray(targetBufferedImage);

		// テクスチャ座標から数学座標への変換
		double[][] matrix = Geom2d.getMatrix(
			// 画像の左上
			0d
			, 0d
			// 画像の右上
			, textureSize0
			, 0d
			// 画像の左下
			, 0d
			, textureSize0
			// 指定範囲の左上
			, targetRect.minX
			, targetRect.maxY
			// 指定範囲の右上
			, targetRect.maxX
			, targetRect.maxY
			// 指定範囲の左下
			, targetRect.minX
			, targetRect.minY
		);

		// 画像幅配列
		int[] sizeWI = new int[targetfileImageSrcZIP.length];
		// 画像高さ配列
		int[] sizeHI = new int[targetfileImageSrcZIP.length];
		// 数学座標から子画像の画像座標への変換
		double[][][] mtrixTmpZIP = new double[targetfileImageSrcZIP.length][][];
		// For each child, a matrix maps world coordinates to that child's pixels, with pixel (0,
		// 0) at the child's (minX, maxY).
		for (int i = 0; i < targetfileImageSrcZIP.length; i++) {
			if (targetfileImageSrcZIP[i] != null) {
				sizeWI[i] = targetfileImageSrcZIP[i].getWidth();
				sizeHI[i] = targetfileImageSrcZIP[i].getHeight();
				mtrixTmpZIP[i] = Geom2d.getMatrix(
					dataSetRectZIP[i].minX
					, dataSetRectZIP[i].maxY
					, dataSetRectZIP[i].maxX
					, dataSetRectZIP[i].maxY
					, dataSetRectZIP[i].minX
					, dataSetRectZIP[i].minY
					, 0d
					, 0d
					, sizeWI[i]
					, 0d
					, 0d
					, sizeHI[i]);
			}
		}

		double[] xy0 = new double[2];
		double[] xy1 = new double[2];

		// Unlike processImageSecond2, this maps pixel corners (k, i), not pixel centres.
		for (int i = 0; i < textureSize0; i++) {
			for (int k = 0; k < textureSize0; k++) {
				// 画素の数学座標
				Geom2d.transform(matrix, k, i, xy0);

				//==========
				// 子ノードの画像範囲に含まれる場合
				//==========
				for (int n = 0; n < dataSetRectZIP.length; n++) {
					if (dataSetRectZIP[n] != null && dataSetRectZIP[n].isInsideOn(xy0[0], xy0[1])) {
						Geom2d.transform(mtrixTmpZIP[n], xy0[0], xy0[1], xy1);
						// A sample outside the child image is not clamped; the search moves on to
						// the next child, and a pixel that no child covers stays gray.
						int xi = (int)xy1[0];
						int yi = (int)xy1[1];
						// 画像内の場合のみ色を設定
						if (xi >= 0 && yi >= 0 && xi < sizeWI[n] && yi < sizeHI[n]) {
							int rgb = targetfileImageSrcZIP[n].getRGB(xi, yi);
							targetBufferedImage.setRGB(k, i, rgb);
							break;
						}
					}
				}
			}
		}
		// この階層のサイズに縮小
		BufferedImage half;
		// The canvas is scaled to this level's size unless the two already match. A 512 canvas
		// stays as it is for a 512 level, while with a dialog size of 300, the 600 canvas built
		// from 300-wide children is smoothed down to 512.
		if (textureSizeParam1 == textureSize0) {
			// 等倍の場合
			half = targetBufferedImage;
		} else {
			int w = textureSizeParam1;
			int h = textureSizeParam1;
			int scaleHint = Image.SCALE_SMOOTH;

			half = ImageUtil.getScaledInstance(targetBufferedImage, w, h, scaleHint);
		}
		// ZIP mode stores the texture name in pathLodJpg for the next level up.
		if (zIPMultiOutput != null) {
			// 画像 ZIP出力ストリーム
			ByteArrayOutputStream baos1 = new ByteArrayOutputStream();

			// ZIP内タイル名
			String entryName1 = (dataSetNode.folderZip.length() > 0) ? dataSetNode.folderZip + "/" : "";

			// ZIP内画像ファイル名
			String entyFile1 = entryName1 + (isImageJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG);

			// ZIP内エントリ名
			String entyFileZip1 = ZIP_ROOT_NAME + "/" + entyFile1;

			if (!ImageUtil.saveImageFile(half, baos1, (isImageJpg ? "jpg" : "png"), landReport)) {
				landReport.report(Reportable.WARNING, entyFileZip1 + "の保存に失敗しました");
				return;
			}
			if (!zIPMultiOutput.writeEntry(entyFileZip1, baos1, landReport)) {
				landReport.report(Reportable.WARNING, entyFileZip1 + "の保存に失敗しました");
				return;
			}
			// ファイル名をセット
			dataSetNode.pathLodJpg = entyFile1;

		} else {
			// 画像ファイルを保存
			if (ImageUtil.saveImageFile(half, fileLodJpg, landReport)) {
				// Progress advances for each texture saved in folder mode.
				landReport.report(Reportable.REPORT, fileLodJpg.getAbsolutePath() + " " + half.getWidth() + "×" + half.getHeight() + (fileLodJgw != null ? " 最上層" : " 中間層"));

				// 処理数インクリメント
				measureCountCurrent += 1;
				measureString0 = measureCountCurrent + "/" + measureCountAll;

				if (fileLodJgw != null) {
					// The level-0 world file describes the node square at the final texture size.
					if (TFWDataUtil.writeWorldFile(
						fileLodJgw.getAbsolutePath()
						, targetRect
						, textureSizeParam1
						, textureSizeParam1
						, landReport)) {

						landReport.report(Reportable.REPORT, fileLodJgw.getAbsolutePath());
					}
				}
				// メモリ状況を更新
				appMediator.updateMemoryStatus();
			} else {
				landReport.report(Reportable.WARNING, fileLodJpg.getAbsolutePath() + "の保存に失敗しました");
			}
		}
	}

	//============================================================

	/**
	 * LOD(pnt)ファイルを削除
	 * @param dataSetNode ノード
	 */
	private void processDeleteLodPnt(DataSetNode dataSetNode) {

		// Visits every node in post-order, children first, and then removes this node's lod.pnt if
		// present; tile folders are not part of this tree and keep their files.
		if (dataSetNode.child != null) {

			for (int i = 0; i < dataSetNode.child.length; i++) {

				if (dataSetNode.child[i] == null) continue;

				processDeleteLodPnt(dataSetNode.child[i]);
			}
		}

		// ファイル削除
		File file = new File(dataSetNode.folderCurrent, FILE_NAME_LOD_PNT);
		if (file.exists()) file.delete();
	}

	/**
	 * 指定レベルのtin.pntファイルを削除
	 * @param dataSetNode ノード
	 * @param levelCurrent レベル
	 */
	private void processDeleteTinPnt(DataSetNode dataSetNode, int levelCurrent) {
		// The walk stops at the given level, so deeper nodes are not visited.
		if (dataSetNode.levelCurrent == levelCurrent) {
			// tin.pntファイルを削除
			File fileTmpPnt = new File(dataSetNode.folderCurrent, FILE_NAME_TIN_PNT);
			if (fileTmpPnt.exists()) fileTmpPnt.delete();
			return;
		}

		if (dataSetNode.child != null) {
			for (int i = 0; i < dataSetNode.child.length; i++) {
				if (dataSetNode.child[i] == null) continue;
				processDeleteTinPnt(dataSetNode.child[i], levelCurrent);
			}
		}
	}

	/**
	 * 指定レベルのLOD画像以外の画像とワールドファイルを削除
	 * @param dataSetNode ノード
	 * @param levelCurrent レベル
	 * @param isImageJpg 画像Jpg
	 */
	private void processDeleteJpgJgw(DataSetNode dataSetNode, int levelCurrent, boolean isImageJpg) {

		// 指定レベルより上の場合
		if (dataSetNode.levelCurrent < levelCurrent) {
			// Only nodes at the given level reach the file loop, because the descent stops there.
			if (dataSetNode.child != null) {
				for (int i = 0; i < dataSetNode.child.length; i++) {
					if (dataSetNode.child[i] == null) continue;
					processDeleteJpgJgw(dataSetNode.child[i], levelCurrent, isImageJpg);
				}
			}
		} else {

			File[] files = dataSetNode.folderCurrent.listFiles();
			// ファイルの有無チェック
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// The extension comes from StringUtil, and files without one are skipped.
					String extension = StringUtil.getFileExtension(files[i].getName());
					if (extension == null) continue;

					if (isImageJpg) {
						// ワールドファイル
						if (extension.compareTo("jgw") == 0) {
							// All world files of the chosen kind are deleted, and so are images of
							// that kind other than the node's own texture.
							files[i].delete();
						// JPEG画像
						} else if (extension.compareTo("jpg") == 0) {
							// LOD画像以外
							if (files[i].getName().compareTo(FILE_NAME_LOD_JPG) != 0) {
								files[i].delete();
							}
						}
					} else {
						// ワールドファイル
						if (extension.compareTo("pgw") == 0) {
							files[i].delete();
						// PNG画像
						} else if (extension.compareTo("png") == 0) {
							// LOD画像以外
							if (files[i].getName().compareTo(FILE_NAME_LOD_PNG) != 0) {
								files[i].delete();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 子ノードのlod.tinから三角網を作成
	 * @param dataSetNode ノード
	 * @return 子ノードの三角網をまとめたもの
	 */
	private TriPointTile createChildTriPointTile(DataSetNode dataSetNode) {

		LandReport landReport = appMediator.getLandReport();

		if (dataSetNode.child == null) return null;

		// 三角網リスト
		ArrayList arrayList = new ArrayList(dataSetNode.child.length);

		// Each existing child's lod.tin is read from its folder only; nothing is taken from a ZIP
		// here.
		for (int i = 0; i < dataSetNode.child.length; i++) {
			if (dataSetNode.child[i] == null) continue;

			// 子ノードのtinファイル
			File tinFile = new File(dataSetNode.child[i].folderCurrent, FILE_NAME_LOD_TIN);
			if (!tinFile.exists()) {
				Chk.wrt("LODConvertPnt2Lod3Action::createChildTriPointTile"
					+ " no file " + tinFile.getAbsolutePath());
				continue;
			}

			// tinファイルを読み込み
			TriPoint[] triPoint = TriPointStream.readBinaryFile(tinFile, landReport);
			if (triPoint == null || triPoint.length == 0) {
				Chk.wrt("LODConvertPnt2Lod3Action::createChildTriPointTile"
					+ " no triPoint " + tinFile.getAbsolutePath());
				continue;
			}

			// Each child's triangles become their own tile, and createMerged joins them into one
			// tile for the in-triangle test.
			arrayList.add(TriPointTile.createTriPointTile(triPoint));
		}

		// Returns null when no child has triangles; callers then test every lattice position.
		if (arrayList.isEmpty()) return null;

		// 三角網をまとめる
		return TriPointTile.createMerged(arrayList);
	}

	//============================================================
	// 画像の範囲計算
	//============================================================

	/**
	 * 画像全体の矩形計算
	 * @return 画像矩形 計算できない場合null
	 */
	private Rect2d getImageRectangle0() {

		// 入力フォルダ
		String openTif = lodConvertPnt2Lod3Dialog.getOpenTif();
		if (openTif == null || openTif.length() == 0) {
			appMediator.showWarningDialog("入力フォルダ(TIF, JPG)が指定されていません");
			return null;
		}
		// 入力フォルダがない場合
		File openFile = new File(openTif);
		if (!openFile.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openTif + "]がありません");
			return null;
		}
		if (!openFile.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openTif + "]はフォルダではありません");
			return null;
		}

		File[] files = openFile.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openTif + "]にファイルがありません");
			return null;
		}

		// rect2d starts empty and grows by each image range.
		Rect2d rect2d = new Rect2d();
		boolean isOK = false;
		boolean isTfw = true;
		// Only .tif, .tiff and .jpg names count, and isOK records that at least one of them was
		// found.
		for (int i = 0; i < files.length; i++) {
			String fileName = files[i].getName();

			// TIF, JPGファイル
			if (!StringUtil.isSameExtension(fileName, ".tif")
				&& !StringUtil.isSameExtension(fileName, ".tiff")
				&& !StringUtil.isSameExtension(fileName, ".jpg")) continue;

			isOK = true;

			// 画像の範囲を集計
			Rect2d rect2dOne = getImageRectangle1(files[i]);

			if (rect2dOne != null) {
				rect2d.expand(rect2dOne);
			} else {
				// One image without a usable range makes the whole result null, so the run stops
				// rather than using a partial union.
				isTfw = false;
			}
		}
		// A folder with no matching image file gets its own warning dialog.
		if (!isOK) {
			appMediator.showWarningDialog("フォルダ[" + openTif + "]にTIFFファイルがありません");
			return null;
		}
		// An invalid union also yields null.
		if (!isOK || !isTfw || !rect2d.isValid()) return null;
		return rect2d;
	}

	/**
	 * 画像の範囲取得
	 * @param tifFile 画像ファイル
	 * @return 画像の範囲 取得できない場合null
	 */
	private Rect2d getImageRectangle1(File tifFile) {

		LandReport landReport = appMediator.getLandReport();

		// 画像範囲の取得方法 0:ワールドファイル 1:GeoTIFF その他:図郭名
		int mapOriginal = lodConvertPnt2Lod3Dialog.getMapLevelTif();

		Rect2d rect2dSheet;

		//==========
		// 画像範囲を取得
		//==========
		if (mapOriginal == 0) {
			// The world-file name comes from TFWDataUtil here, while processImageFirst1 builds it
			// from the image type.
			String fileExaction;
			// ワールドファイル名
			fileExaction = TFWDataUtil.getWorldFileName(tifFile.getAbsolutePath());

			// ワールドファイル
			TFWData tfwData = new TFWData();

			// ワールドファイル読み込み
			if (!tfwData.readWorldFile(fileExaction, landReport)) {
				return null;
			}
			// 画像の範囲を取得
			rect2dSheet = tfwData.getWorldRectangle(tifFile);
			if (rect2dSheet == null) {
				landReport.report(Reportable.WARNING, tifFile.getAbsolutePath() + "とワールドファイルから範囲が特定できません");

				Chk.wrt("LODConvertPnt2Lod3Action::getImageRectangle1"
					+ " null rect2dSheet " + tifFile.getAbsolutePath());

				return null;
			}
		} else if (mapOriginal == 1) {
			// GeoTIFF tags are read with the coordinate-system number chosen in the dialog.
			rect2dSheet = TIFUtil.getWorldRectangle(tifFile, lodConvertPnt2Lod3Dialog.getCoordNumber(), landReport);

			if (rect2dSheet == null) {
				landReport.report(Reportable.WARNING, tifFile.getAbsolutePath() + "のGeoTIFF情報からの範囲が特定できません");
				Chk.wrt("LODConvertPnt2Lod3Action::getImageRectangle1"
					+ " null rect2dSheet " + tifFile.getAbsolutePath());
				return null;
			}
		} else {
			// 画像名から図郭範囲を計算
			rect2dSheet = getSheetRect(tifFile, mapOriginal, landReport);

			if (rect2dSheet == null) {
				landReport.report(Reportable.WARNING, tifFile.getAbsolutePath() + "の名称から図郭が特定できません");

				Chk.wrt("LODConvertPnt2Lod3Action::getImageRectangle1"
					+ " null rect2dSheet " + tifFile.getAbsolutePath());
				return null;
			}
		}
		// Returns the range from whichever method the dialog chose.
		return rect2dSheet;
	}

	//============================================================

	/** DataSetTile */
	private class DataSetTile {

		/** レベル */
		int levelCurrent;

		/** フォルダ */
		File folderCurrent;

		/** zipフォルダ */
		String folderZip;

		/** 下層のタイル */
		DataSetTile child;

		/** X方向インデックス */
		int indexX;

		/** Y方向インデックス */
		int indexY;

		/** 範囲 */
		Rect2d rect2dCurrent;

		/** PNT ZIP内パス */
		String pathLodPnt;

		/** TIN ZIP内パス */
		String pathLodTin;

		/** LOD PNT ファイル */
		File fileLodPnt;

		/** LOD TIN ファイル */
		File fileLodTin;

		/** 点数 */
		int countPoint;

		/** 点の外包矩形 */
		Rect3d rect3dPoint = new Rect3d();

		/** オルソ画像のZIP内パス */
		ArrayList pathOrthoJpg;

		/**
		 * コンストラクタ
		 * @param indexX X方向インデックス
		 * @param indexY Y方向インデックス
		 * @param minX 範囲X下限
		 * @param minY 範囲Y下限
		 * @param maxX 範囲X上限
		 * @param maxY 範囲Y上限
		 */
		DataSetTile(int indexX, int indexY, double minX, double minY, double maxX, double maxY) {
			// Every tile starts at level 0. folderCurrent stays null until process3 fills the
			// chain before the image stage, and the file and path fields are set only when writes
			// succeed.
			levelCurrent = 0;
			this.indexX = indexX;
			this.indexY = indexY;
			rect2dCurrent = new Rect2d(minX, minY, maxX, maxY);
			// folderZip ends with an underscore; setupChild appends "/00" for each level, and
			// getFileBody0 returns the same text.
			folderZip = Fmt.fmtZero(indexX, 7) + "_" + Fmt.fmtZero(indexY, 7) + "_";
		}

		/** 同じ範囲の下層タイルをレベル1から順に連結 */
		void setupChild() {
			// Builds a single chain, not a quadtree: levels 1 to 7 each get one child with the
			// same rectangle and indices, so all eight levels cover one area at different detail.
			DataSetTile parent = this;
			for (int level = 1; level < LEVEL_SIZE; level++) {
				DataSetTile tile = new DataSetTile(indexX, indexY, rect2dCurrent.minX, rect2dCurrent.minY,
					rect2dCurrent.maxX, rect2dCurrent.maxY);
				tile.levelCurrent = level;
				// For tile (3, 1), the level-2 folderZip is the level-0 text plus "/00/00".
				tile.folderZip = parent.folderZip + "/00";
				parent.child = tile;
				parent = tile;
			}
		}

		/** ファイル本体名 */
		String getFileBody0() {
			return Fmt.fmtZero(indexX, 7) + "_" + Fmt.fmtZero(indexY, 7) + "_";
		}

		/** レベル付きファイル本体名 */
		String getFileBody1(int level) {
			return Fmt.fmtZero(indexX, 7) + "_" + Fmt.fmtZero(indexY, 7) + "_" + level + "_";
		}

		/**
		 * レベルの保存フォルダを取得、なければ作成
		 * @param folderRoot ルートフォルダ
		 * @param level レベル
		 * @return 保存フォルダ
		 */
		final File getFolderForSave(File folderRoot, int level) {
			// The tile folder is named from the indices without the trailing underscore, and level
			// L adds L nested "00" folders, so level 2 gives folderRoot/<x>_<y>/00/00. Folders are
			// created on demand.
			String folderName = Fmt.fmtZero(indexX, 7) + "_" + Fmt.fmtZero(indexY, 7);
			File folder = new File(folderRoot, folderName);
			if (!folder.exists() && !folder.mkdir()) {
				ErrorLog.println("LODConvertPnt2Lod3Action::DataSetTile::getFolderForSave fail mkdir");
				// If the tile folder cannot be created, folderRoot is returned, and this tile's
				// files land there.
				return folderRoot;
			}
			if (level == 0) {
				return folder;
			}
			for (int i = 1; i <= level; i++) {
				File folderChild = new File(folder, "00");
				if (!folderChild.exists() && !folderChild.mkdir()) {
					ErrorLog.println("LODConvertPnt2Lod3Action::DataSetTile::getFolderForSave fail mkdir");
					// If a level folder cannot be created, its parent is returned, which is the
					// deepest folder that exists.
					return folder;
				}
				folder = folderChild;
			}
			return folder;
		}

		/**
		 * レベルのZIP内パスを取得
		 * @param level レベル
		 * @return ZIP内パス
		 */
		final String getPathForSave(int level) {
			// The ZIP path follows the same shape under the LOD root: level 7 appends seven "/00"
			// parts.
			String folderName = Fmt.fmtZero(indexX, 7) + "_" + Fmt.fmtZero(indexY, 7);
			String path = ZIP_ROOT_NAME + "/" + folderName;
			if (level == 0) {
				return path;
			}
			for (int i = 1; i <= level; i++) {
				path = path + "/00";
			}
			return path;
		}
	} // private class DataSetTile{}

	/** DataSetPnt */
	private class DataSetPnt {

		/** ファイル */
		File file;

		/** 外包矩形 */
		Rect3d rect3d;

		/** 点群配列 */
		private Point3d[] point3d;

		/** コンストラクタ */
		DataSetPnt(File file, Rect3d rect3d) {
			// Only the file and its bounds are kept, and points are read on demand.
			this.file = file;
			this.rect3d = rect3d;
		}

		/** 点群配列 */
		Point3d[] getPoint3d() {
			// Reads all points of the file on every call; nothing is stored in the point3d field.
			return Point3dStream.readBinaryFile(file, 1, null
				, appMediator.getLandReport());
		}

		/** point3dメモリ開放 */
		void freePoint3d() {
			point3d = null;
		}
	} // private class DataSetPnt{}

	//==========

	/** DataSetNode */
	private class DataSetNode {

		/** レベル */
		int levelCurrent;

		/** フォルダ */
		File folderCurrent;

		/** zipフォルダ */
		String folderZip;

		/** 範囲 */
		Rect2d rect2dCurrent;

		/** グリッドサイズ */
		double gridSize;

		/** テクスチャサイズ */
		int textureSize;

		/** 下層のデータセット */
		DataSetNode[] child;

		/** 点の外包矩形 */
		Rect3d rect3dPoint;

		/** LOD PNT ファイル */
		File fileLodPnt;

		/** TIN PNT ファイル */
		File fileTinPnt;

		/** LOD TIN ファイル */
		File fileLodTin;

		/** LOD PNT ZIP内パス */
		String pathLodPnt;

		/** TIN PNT ZIP内パス */
		String pathTinPnt;

		/** LOD TIN ZIP内パス */
		String pathLodTin;

		/** オルソ画像のZIP内パス */
		ArrayList pathOrthoJpg;

		/** LOD画像のZIP内パス */
		String pathLodJpg;

		/** 点数 */
		int countPoint;

		/** 三角形の数 */
		int countTriangle;

		/** 子ノード総数 */
		int countChild;

		/** LOD のポイント3d配列 */
		private Point3d[] point3dLodPnt;

		/** Tin の ポイント3d配列 */
		private Point3d[] point3dTinPnt;

		/**
		 * コンストラクタ
		 * @param levelCurrent レベルの番号
		 * @param folderZip zipフォルダ
		 * @param folderCurrent フォルダ
		 * @param rect2dCurrent 現在の階層範囲
		 * @param gridSize グリッドサイズ
		 */
		DataSetNode(int levelCurrent, String folderZip, File folderCurrent, Rect2d rect2dCurrent, double gridSize) {

			// 点の外包矩形
			rect3dPoint = new Rect3d();

			// 子ノード
			child = new DataSetNode[4];

			// Every node gets a four-slot child array. Slots stay null until processLowestPoint
			// creates a non-empty quadrant there, and the slot order follows createFolder and
			// createRect2d0.
			this.levelCurrent = levelCurrent;
			this.folderZip = folderZip;
			this.folderCurrent = folderCurrent;
			this.rect2dCurrent = rect2dCurrent;
			this.gridSize = gridSize;
		}

		/** 点群配列取得 */
		Point3d[] getPoint3d(boolean isLodPnt, ZIPMultiInput zIPMultiInput) {
			// isLodPnt selects lod.pnt or tin.pnt; a ZIP path takes precedence over a file, and
			// null comes back when the node has neither.
			if (isLodPnt) {
				if (pathLodPnt != null) {
					return Point3dStream.readBinaryFile(zIPMultiInput.getInputStream(pathLodPnt), 1, null
						, pathLodPnt, appMediator.getLandReport());
				} else if (fileLodPnt != null){
					return Point3dStream.readBinaryFile(fileLodPnt, 1, null
						, appMediator.getLandReport());
				}
			} else {
				if (pathTinPnt != null) {
					return Point3dStream.readBinaryFile(zIPMultiInput.getInputStream(pathTinPnt), 1, null
						, pathTinPnt, appMediator.getLandReport());
				} else if (fileTinPnt != null){
					return Point3dStream.readBinaryFile(fileTinPnt, 1, null
						, appMediator.getLandReport());
				}
			}
			return null;
		}

		/** point3dメモリ開放 */
		void freePoint3d(boolean isLodPnt) {
			// 子を開放
			if (child != null) {
				for (int i = 0; i < child.length; i++) {
					if (child[i] != null) child[i].freePoint3d(isLodPnt);
				}
			}
			if (isLodPnt) {
				point3dLodPnt = null;
			} else {
				point3dTinPnt = null;
			}
		}

		/**
		 * ノード情報をデバッグ出力
		 * @param depth 字下げの深さ
		 */
		void checkWrite(int depth) {

			// Writes a debug dump of the subtree, with one tab of indent per depth.
			String space = "LODConvertPnt2Lod3Action.DataSetNode.checkWrite ";
			for (int i = 0; i < depth; i++) {
				space += "\t";
			}
			Chk.wrt(space + levelCurrent + " " + folderCurrent.getAbsolutePath() + " gridSize="
				+ gridSize + " countPoint=" + countPoint + " countTriangle=" + countTriangle);

			// 子を出力
			for (int i = 0; i < child.length; i++) {
				if (child[i] != null) child[i].checkWrite((depth + 1));
			}
		}

		/** treeの子数を計算 */
		void setCountChild() {

			// countChild
			countChild = 0;

			if (child == null) return;

			for (int i = 0; i < child.length; i++) {
				if (child[i] != null) {
					countChild += 1;
					child[i].setCountChild();
					// countChild ends as the number of all descendants: a node with 2 children
					// that have 4 children each gets 2 + 8 = 10.
					countChild +=child[i].countChild;
				}
			}
		}

		/**
		 * 各層のインデックスファイル出力
		 * @param levelLowest レベルの数
		 * @param algorithmToolBase 計測対象アクション
		 * @param zIPMultiOutput ZIP出力
		 */
		void saveLodFile0(int levelLowest, LODConvertPnt2Lod3Action algorithmToolBase, ZIPMultiOutput zIPMultiOutput) {

			// 子作成
			if (child != null) {
				// Post-order: children write their indexes before their parent, and the root
				// writes last, into folderSave's lod.lod.
				for (int i = 0; i < child.length; i++) {
					if (child[i] != null) {
						child[i].saveLodFile0(levelLowest, algorithmToolBase, zIPMultiOutput);
					}
				}
			}

			saveLodFile1(levelLowest, algorithmToolBase, zIPMultiOutput);
		}

		/**
		 * インデックスファイル出力
		 * @param levelLowest レベルの数
		 * @param algorithmToolBase 計測対象アクション
		 * @param zIPMultiOutput ZIP出力
		 */
		void saveLodFile1(int levelLowest, LODConvertPnt2Lod3Action algorithmToolBase, ZIPMultiOutput zIPMultiOutput) {

			if (zIPMultiOutput != null) {
				// ZIP内パス
				String fileBody = "";

				// The root's empty folderZip gives the entry LOD/lod.lod.
				fileBody = (folderZip.length() > 0) ? folderZip + "/" : "";
				// LODファイル名
				fileBody += FILE_NAME_LOD_LOD;
				// ZIP内エントリ名
				String entryName = ZIP_ROOT_NAME + "/" + fileBody;

				// LOD ZIP出力ストリーム
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				saveLodFile2(levelLowest, algorithmToolBase, fileBody, baos);
				zIPMultiOutput.writeEntry(entryName, baos, appMediator.getLandReport());
			} else {
				// LOD ファイル
				File fileLod = new File(folderCurrent, FILE_NAME_LOD_LOD);
				try {
					// ファイル出力ストリーム
					FileOutputStream fos = new FileOutputStream(fileLod);

					// The stream is closed inside saveLodFile2 through its PrintStream.
					saveLodFile2(levelLowest, algorithmToolBase, fileLod.getAbsolutePath(), fos);
				} catch (FileNotFoundException fnfe) {
					Chk.wrt("LODConvertPnt2Lod3Action::DataSetNode:: saveLodFile1 FileNotFoundException"
						+ fileLod.getName());
				}
			}
		}

		/**
		 * インデックスファイル出力
		 * @param levelLowest レベルの数
		 * @param algorithmToolBase 計測対象アクション
		 * @param fileBody ファイル名
		 * @param fos 書き込みストリーム
		 */
		void saveLodFile2(
			int levelLowest
			, LODConvertPnt2Lod3Action algorithmToolBase
			, String fileBody
			, OutputStream fos) {

			LandReport landReport = appMediator.getLandReport();

			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			// Node indexes use a header that differs from the one in the tile and top indexes.
			ps.println("WelraTro3D,LOD,0");

			// LOD実出力
			ps.print("データ");
			if (lodConvertPnt2Lod3Dialog.isSavePoint()) ps.print(",POINT");
			if (lodConvertPnt2Lod3Dialog.isSaveTin()) ps.print(",TIN");
			ps.println();

			// レベル
			ps.println("レベル," + levelCurrent + "," + levelLowest);
			// グリッドサイズ
			ps.println("グリッドサイズ," + gridSize);
			// グリッド数
			ps.println("グリッド数," + GRID_COUNT);

			// Rect2d
			ps.println("範囲X," + rect2dCurrent.minX + "," + rect2dCurrent.maxX + ",(数学座標)" );
			// The level row above holds this node's level and the value passed as levelLowest,
			// which process2Main supplies as levelCount, so a level-2 node in a six-level tree
			// writes 2 and 6.
			ps.println("範囲Y," + rect2dCurrent.minY + "," + rect2dCurrent.maxY + ",(数学座標)" );
			ps.println("範囲幅," + (rect2dCurrent.maxX - rect2dCurrent.minX) + ",(数学座標)" );
			ps.println("範囲高さ," + (rect2dCurrent.maxY - rect2dCurrent.minY) + ",(数学座標)" );

			// 点群総数
			ps.println("ポイント数," + countPoint);
			// ポイント外包X
			ps.println("ポイントX," + rect3dPoint.minX + "," + rect3dPoint.maxX + ",(数学座標)" );
			// ポイント外包Y
			ps.println("ポイントY," + rect3dPoint.minY + "," + rect3dPoint.maxY + ",(数学座標)" );
			// ポイント外包Z
			ps.println("ポイントZ," + rect3dPoint.minZ + "," + rect3dPoint.maxZ + ",(数学座標)" );
			ps.println("ポイント幅," + (rect3dPoint.maxX - rect3dPoint.minX) + ",(数学座標)" );
			ps.println("ポイント高さ," + (rect3dPoint.maxY - rect3dPoint.minY) + ",(数学座標)" );
			// 三角ポリゴン数
			ps.println("三角ポリゴン数," + countTriangle);

			// テクスチャ画像解像度
			if (textureSize > 0) {
				// The texture row is written only when a texture stage has set textureSize above
				// 0.
				ps.println("テクスチャサイズ," + textureSize + "," + textureSize);
			}

			// 子の数総計
			ps.println("子ノード総数," + countChild);
			ps.print("子ノード名");

			if (child != null) {
				for (int i = 0; i < child.length; i++) {
					// Child names are the child folder names, "00" to "11", in slot order,
					// skipping empty slots.
					if (child[i] != null) ps.print("," + child[i].folderCurrent.getName());
				}
			}
			ps.println();

			ps.close();
			landReport.report(Reportable.REPORT, fileBody);

			// 処理数インクリメント
			algorithmToolBase.measureCountCurrent = algorithmToolBase.measureCountCurrent + 1;
			// The action is passed in so that each index file advances its progress counters.
			algorithmToolBase.measureString0 = algorithmToolBase.measureCountCurrent + "/" + algorithmToolBase.measureCountAll;
		}
	} // private class DataSetNode{}

} // public class LODConvertPnt2Lod3Action{}
