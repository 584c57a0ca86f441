/*
 * Builds GC5 output from a folder of Esri ASCII raster text files, with optional ortho TIFFs, and
 * can also write a zip archive and a KML summary. processDialog gathers the settings in a dialog,
 * process01 checks the folders and files it names, and process02 reads every raster header to get
 * the overall extent and cell size. It then hands each tile from GC5Creater0 to process03, which
 * streams the points of overlapping rasters back into processXyz through the PointProcessor
 * callback. gc5Creater1Current, rect2dCurrent and rect3dPrivate carry the current tile's state
 * between process03 and processXyz, so they are valid only while a tile is being processed.
 */
package ixdefen.main.gc5;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.gc5.GC5FileFilter;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.txt.TXTEsriAsciiPointReader;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * EsriASCIIラスター形式からGC5作成
 * 
 */
public class GC5CreateFromEsriAscii2Action extends WelraTroAction
		implements PointProcessor {
	/**
	 * シリアルバージョンＩＤ
	 */
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private final static String MENU_NAME = "EsriASCIIラスター形式からGC5作成";

	/**
	 * コンストラクタ
	 * 
	 * @param hasLicense
	 *            ライセンスを所有しているか
	 * @param appMediator
	 *            アプリ－メディエイター
	 */
	public GC5CreateFromEsriAscii2Action(boolean hasLicense,
			AppMediator appMediator) {
		super(MENU_NAME, appMediator);

		// Kept as a field because processDialog can set it to true later, once AppOpt reports a
		// valid license; step2CreateTin0 receives it for every tile.
		this.hasLicense = hasLicense;
	}

	/** EsriASCIIラスター形式からGC5作成ダイアログ */
	private GC5CreateFromEsriAscii2Dialog gc5CreateFromEsriAscii2Dialog;

	/** 処理中のGC5Creater1 */
	private GC5Creater1 gc5Creater1Current;

	/** 処理中の担当領域 */
	private Rect2d rect2dCurrent;

	/** 全体のBox */
	private Rect3d rect3dPrivate;

	/**
	 * EsriASCIIラスター形式からGC5作成ダイアログ処理
	 * 
	 * @return true/続ける false/中断
	 */
	public boolean processDialog() {

		// Without a license the user may still go on after confirming, so a false return here
		// means the user cancelled, not that the license is missing.
		if (!hasLicense) {
			if (AppOpt.isLicenseOK())
				hasLicense = true;
			else {
				if (!appMediator
						.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので一部のデータ欠けます"))
					return false; // 中断
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once; later calls only re-initialize it, so
		// its position is kept between uses.
		if (gc5CreateFromEsriAscii2Dialog == null) {
			gc5CreateFromEsriAscii2Dialog = new GC5CreateFromEsriAscii2Dialog(
					MENU_NAME, appMediator);
			gc5CreateFromEsriAscii2Dialog.initialize();
			gc5CreateFromEsriAscii2Dialog.pack();
			gc5CreateFromEsriAscii2Dialog.setLocationToCenter(landFrame);

		} else {
			gc5CreateFromEsriAscii2Dialog.initialize();
		}
		gc5CreateFromEsriAscii2Dialog.setVisible(true);

		// Returns true only when the dialog was closed with OK.
		if (!gc5CreateFromEsriAscii2Dialog.isOK()) // OKでない
			return false;

		return true;
	}

	/**
	 * Always returns true, including when process01 stops early after showing a warning.
	 */
	public boolean process00(CheckInfo info, CheckInfo subInfo, Rect3d rect3d) {

		process01(info, subInfo, rect3d);
		return true;
	}

	public void process01(CheckInfo info, CheckInfo subInfo, Rect3d rect3d) {

		// Each failed check shows a warning and returns before any output is written, so a bad
		// setting never leaves a half-made result.
		String openTxt = gc5CreateFromEsriAscii2Dialog.getOpenTxt();
		if (openTxt == null || openTxt.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File folder = new File(openTxt);
		if (!folder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
			return;
		}
		if (!folder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]はフォルダではありません");
			return;
		}
		File[] files = folder.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]にファイルがありません");
			return;
		}
		// .txtを抽出
		ArrayList list = new ArrayList(files.length);
		for (int i1 = 0; i1 < files.length; i1++) {
			String fileName = files[i1].getName();
			if (StringUtil.isSameExtension(fileName, "txt"))
				list.add(files[i1]);
		}
		if (list.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt
					+ "]には拡張子txtのファイルがありません");
			return;
		}
		// ファイル配列
		Object[] objects = list.toArray();
		File[] txtFiles = new File[objects.length];
		System.arraycopy(objects, 0, txtFiles, 0, objects.length);
		// Keeps only the files that selectEsriAsciiRasterFile accepts as Esri ASCII rasters; a
		// null result means none of the .txt files qualified.
		txtFiles = TXTEsriAsciiPointReader.selectEsriAsciiRasterFile(txtFiles);
		if (txtFiles == null) {
			appMediator.showWarningDialog("フォルダ[" + openTxt
					+ "]には EsriASCIIラスター形式のファイルがありません");
			return;
		}

		File[] tifFiles = null;
		// オルソ画像のフォルダ
		String openTif = gc5CreateFromEsriAscii2Dialog.getOpenTif();
		// The ortho image folder is optional. When it is left empty, tifFiles stays null and is
		// passed on as null.
		if (openTif != null && openTif.length() > 0) {
			folder = new File(openTif);
			if (!folder.exists()) { // フォルダがない
				appMediator.showWarningDialog("オルソ画像のフォルダ[" + openTif
						+ "]がありません");
				return;
			}
			files = folder.listFiles();
			// listFiles also returns null when the path is not a directory, so this branch covers
			// that case too.
			if (files == null) { // ファイルがない
				appMediator.showWarningDialog("オルソ画像のフォルダ["
						+ folder.getAbsolutePath() + "]がありません");
				return;
			}

			// tifを抽出
			list = new ArrayList(files.length);
			for (int i1 = 0; i1 < files.length; i1++) {
				String fileName = files[i1].getName();
				if (StringUtil.isSameExtension(fileName, "tif"))
					list.add(files[i1]);
			}
			if (list.isEmpty()) {
				appMediator.showWarningDialog("オルソ画像のフォルダ["
						+ folder.getAbsolutePath() + "]に.tifがありません");
				return;
			}
			// ファイル配列
			objects = list.toArray();
			tifFiles = new File[objects.length];
			System.arraycopy(objects, 0, tifFiles, 0, objects.length);
		}

		// 保存フォルダ[GC5]
		File saveFolderGc5 = null;
		String saveTxt0 = gc5CreateFromEsriAscii2Dialog.getSaveTxt0();
		if (saveTxt0 != null && saveTxt0.length() > 0) {
			saveFolderGc5 = new File(saveTxt0);
			if (!saveFolderGc5.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveTxt0 + "]がありません");
				return;
			}
			if (!saveFolderGc5.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveTxt0
						+ "]はフォルダではありません");
				return;
			}
		}
		// 保存フォルダ[Rpt]
		File saveFolderRpt = null;
		String saveTxt1 = gc5CreateFromEsriAscii2Dialog.getSaveTxt1();
		if (saveTxt1 != null && saveTxt1.length() > 0) {
			saveFolderRpt = new File(saveTxt1);
			if (!saveFolderRpt.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveTxt1 + "]がありません");
				return;
			}
			if (!saveFolderRpt.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveTxt1
						+ "]はフォルダではありません");
				return;
			}
		}
		// 保存ファイル[GC5]
		File saveZip = null;
		String saveGc5 = gc5CreateFromEsriAscii2Dialog.getSaveGc5();
		if (saveGc5 != null && saveGc5.length() > 0) {
			// The extension is added only when it appears nowhere in the path; a name that
			// contains it in the middle is left unchanged.
			if (saveGc5.indexOf(GC5FileFilter.EXTENSION_GC5) < 0)
				saveGc5 += GC5FileFilter.EXTENSION_GC5;
			saveZip = new File(saveGc5);
		}

		// OK
		process02(txtFiles, tifFiles, saveFolderGc5, saveFolderRpt, saveZip,
				info, subInfo, rect3d);
	}

	private void process02(File[] txtFiles, File[] tifFiles, File saveFolderGc5,
			File saveFolderRpt, File saveZip, CheckInfo info,
			CheckInfo subInfo, Rect3d rect3dUser) {
		/** ＫＭＬ用データ挿入回数 */
		consecutiveConfirm = 0;

		// First pass reads headers only. It joins the extents into rect2dWhole, while the cell
		// size and the center flag come from the last file read.
		Rect2d rect2dWhole = new Rect2d();
		double gridSizeX = 0;

		boolean isCenter = true;
		for (int i1 = 0; i1 < txtFiles.length; i1++) {
			// ヘッダーのみ読込み
			TXTEsriAsciiPointReader pr = new TXTEsriAsciiPointReader();
			pr.readOnlyHeader(txtFiles[i1], landReport);

			gridSizeX = pr.getCellSize();

			Rect2d rect2d = pr.getHeaderRect2d();
			rect2dWhole.expand(rect2d);

			isCenter = pr.isCenter();

			// Without info, the header outlines are not added to subInfo for display, but the
			// extent is still collected.
			if (info == null)
				continue;

			// グラフィックス用
			Polyline3d polyline3d = rect2d.createPolyline3d();
			// Each outline is drawn at height 0 and numbered by consecutiveConfirm, starting from
			// 1.
			polyline3d.setZ(0.0);
			Point3d baryCenter = new Point3d(
					(rect2d.minX + rect2d.maxX) / 2.0, 
					(rect2d.minY + rect2d.maxY) / 2.0, 0.0); 

			consecutiveConfirm++;
			subInfo.addInfo(consecutiveConfirm, txtFiles[i1].getName(),
					polyline3d, baryCenter, polyline3d); // 第４引数はバリセンターを表す
		}

		// A cell size of zero or less cannot define a grid, so the run stops here after logging,
		// before any zip is opened.
		if (gridSizeX <= 0.0) {
			ErrorLog.println(
					"GC5CreateFromEsriAscii2Action::process02 cellSize = " + gridSizeX);
			return;
		}

		// Center-registered rasters give false, so the grade-clockwise flag is the opposite of
		// isCenter.
		boolean isGradeClockwise = !isCenter;
		double gridSizeXStart = gridSizeX;
		double limitZ = 0.0;
		boolean isNewNHK = false;
		GC5Creater0 gc5Creater0 = new GC5Creater0(true, gridSizeX, gridSizeXStart,
				rect2dWhole, isGradeClockwise, limitZ, isNewNHK);

		// Zip
		ZIPMultiOutput zipMultiOutput = null;
		if (saveZip != null)
			zipMultiOutput = new ZIPMultiOutput(saveZip);
		if (zipMultiOutput != null) {
			// A version value of 0 is written first, at GC5/version.int in the archive.
			ZIPUtil.writeIntToMultiZip(0, "GC5/version.int",
					zipMultiOutput, landReport);
		}

		// 全体のBox
		rect3dPrivate = new Rect3d();

		ArrayList list = new ArrayList(txtFiles.length);

		GC5Creater1[] gc5Creater1s = gc5Creater0.getGC5Creater1();
		if (gc5Creater1s == null)
			return;

		// GUI進行表示
		consecutiveChecked = 0; // 進行回数
		// Reset so that the KML entries made in process03 start again from 1 after the header
		// outlines.
		consecutiveConfirm = 0;

		// 時間計測
		long timeStart = System.currentTimeMillis(); // 開始
		long timeSpan;

		measureCountAll = gc5Creater1s.length;
		for (int i1 = 0; i1 < gc5Creater1s.length; i1++) {
			String measureString = (i1 + 1) + " / " + gc5Creater1s.length;
			// 経過時間を計算し表示
			if (i1 > 2) {
				timeSpan = System.currentTimeMillis() - timeStart;
				// The remaining time is estimated from the average per tile so far. For example,
				// 8000 ms after 4 tiles out of 10 gives 8000 / 4 * 10 = 20000 ms in total and
				// 12000 ms left. The division is done first, in integer milliseconds.
				long timeTotal = timeSpan / i1 * gc5Creater1s.length;
				long timeRemain = timeTotal - timeSpan;
				measureString += " 経過: "
						+ Performance.getMessageTime2(timeSpan);
				measureString += " 残り: "
						+ Performance.getMessageTime2(timeRemain);
			} else
				measureString += " 処理時間の計算の準備中";
			measureCountCurrent = i1;
			measureString0 = measureString;

			// measureCountCurrent and measureString0 are set just before each tile so the progress
			// display matches the tile now being processed.
			process03(gc5Creater1s[i1], txtFiles, tifFiles, saveFolderGc5,
					saveFolderRpt, gridSizeX, gridSizeXStart, zipMultiOutput,
					list, info, subInfo);

			// 破棄
			gc5Creater1s[i1].tearDown();

			if (measureCanceled)
				break; // 中断
		} // endfor i1

		// Cleared after the loop so the last tile is not held once processing ends.
		gc5Creater1Current = null; // 破棄
		rect2dCurrent = null;

		// 存在する
		if (zipMultiOutput != null && rect3dPrivate.isValid()) {
			ZIPUtil.writeRect3dToMultiZip(rect3dPrivate, "GC5/whole.box",
					zipMultiOutput, landReport);
		}
		if (zipMultiOutput != null)
			zipMultiOutput.close(landReport);

		if (!list.isEmpty()) {
			Object[] objects = list.toArray();
			DataSet[] dataSets = new DataSet[objects.length];
			for (int i = 0; i < objects.length; i++)
				dataSets[i] = (DataSet)(objects[i]);
			// DataSet compares file names ignoring case, so the KML entries come out in that
			// order.
			Arrays.sort(dataSets); // ファイル名でのアルファベット順に並べ替え
			processSaveKml(dataSets);
		}
		
		// Called after the zip is closed and the KML is saved.
		gc5Creater0.checkWrite();
		
		rect3dPrivate = null;
	}

	/**
	 * Handles one tile. It loads the points of every raster that overlaps the tile's expanded
	 * area, builds the TIN through step2CreateTin0, and records the result for the KML output.
	 */
	private void process03(GC5Creater1 gc5Creater1,
			File[] tin1Files, File[] tifFiles,
			File saveFolderGc5, File saveFolderRpt, double gridSizeX,
			double gridSizeXStart, ZIPMultiOutput zipMultiOutput,
			ArrayList list, CheckInfo info, CheckInfo subInfo) {

		// 担当領域
		Rect2d rect2dExpand = gc5Creater1.getRect2dExpand();

		gc5Creater1Current = gc5Creater1;
		// A copy is kept so that processXyz tests points against a fixed region, separate from the
		// tile's own rectangle.
		rect2dCurrent = (Rect2d)(rect2dExpand.clone());

		for (int i1 = 0; i1 < tin1Files.length; i1++) {
			TXTEsriAsciiPointReader pr = new TXTEsriAsciiPointReader();
			pr.readOnlyHeader(tin1Files[i1], landReport);
			Rect2d rect2dGlob = pr.getHeaderRect2d();
			// Each header is read again for every tile, and only rasters that overlap the tile are
			// read in full. A raster that overlaps several tiles is therefore read once for each
			// of them.
			if (rect2dGlob.isIntersect(rect2dExpand)) {
				pr = new TXTEsriAsciiPointReader();
				// This object is passed as the point callback, so every point read arrives in
				// processXyz. A true return together with measureCanceled ends the tile at once,
				// without step2.
				if (pr.readWhole(tin1Files[i1], this, this, null)) { // 中断
					if (measureCanceled)
						return;
				}
			}
		}
		
		boolean doCalcAround = false;
		
		// STEP2
		boolean isOK = gc5Creater1Current.step2CreateTin0(
				gridSizeX, gridSizeXStart, 
				false, 0.0, 
				true, 
				doCalcAround, // false
				tifFiles,
				saveFolderGc5, saveFolderRpt, zipMultiOutput, 
				hasLicense, info, landReport);
		if (isOK) {
			int countDetermin = gc5Creater1Current.getCountDetermin();
			Rect3d rect3dDetermin = gc5Creater1Current.getRect3dDetermin();
			String fileNameWithoutExt = gc5Creater1Current
					.getFileName();
			// A tile with no valid result box adds neither a KML entry nor a DataSet.
			if (rect3dDetermin != null && rect3dDetermin.isValid()) {
				if (subInfo != null) { // ＫＭＬ用データ作成
					Point3d baryCenter = new Point3d(
						(rect3dDetermin.minX + rect3dDetermin.maxX) / 2.0,
						(rect3dDetermin.minY + rect3dDetermin.maxY) / 2.0,
						(rect3dDetermin.minZ + rect3dDetermin.maxZ) / 2.0);
					Polyline3d polyline3d = rect3dDetermin.createPolyline3dBox1();
					consecutiveConfirm++;
					subInfo
							.addInfo(consecutiveConfirm, fileNameWithoutExt
									+ " ポリゴン数="
									+ Fmt.insertComma(countDetermin),
									polyline3d, baryCenter, polyline3d);
				}
				if (list != null) {
					// The box is cloned so that the DataSet keeps its own copy after the tile is
					// torn down.
					list.add(new DataSet(fileNameWithoutExt,
						countDetermin, (Rect3d) (rect3dDetermin.clone())));
				}
			}
		}
		
		// Asks for garbage collection after each tile before the memory status display is
		// refreshed.
		System.gc();
		appMediator.updateMemoryStatus();

		appMediator.showReportLastRow();
	}

	// readWholeからのコールバック
	public void processXyz(double x, double y, double z) {
		// Only points that isInsideOn accepts for the current tile's region are added to the tile.
		// Points outside it still widen the whole box below.
		if (rect2dCurrent.isInsideOn(x, y)) {
			gc5Creater1Current.step1AddPoint(x, y, z);
		}

		rect3dPrivate.expand(x, y, z);
	}

	/**
	 * Holds one tile's name, polygon count and box for the KML summary. Ordering is by name,
	 * ignoring case.
	 */
	private class DataSet implements Comparable {
		String fileName;

		int countDetermin;

		Rect3d rect3dSheet;

		/**
		 * コンストラクタ
		 * 
		 * @param fileName
		 *            ファイル名
		 * @param countDetermin
		 *            確定ポリゴン数
		 * @param rect3dSheet
		 *            図葉座標範囲
		 */
		DataSet(String fileName, int countDetermin, Rect3d rect3dSheet) {
			this.fileName = fileName;
			this.countDetermin = countDetermin;
			this.rect3dSheet = rect3dSheet;
		}

		public int compareTo(Object obj) {
			DataSet ds = (DataSet) obj;
			return fileName.compareToIgnoreCase(ds.fileName);
		}
	}

	private void processSaveKml(DataSet[] fvs) {

		// The KML file is optional. An empty name skips it, even when DataSets were collected.
		String fileName = gc5CreateFromEsriAscii2Dialog.getSaveKml();
		if (fileName == null || fileName.length() == 0)
			return;

		landReport.report(Reportable.SEPARATOR, ""); // 空行

		// 拡張子ｋｍｌを付加する
		String extension = "kml";
		// A name that already ends in kml or kmz is kept as it is. Any other name gets .kml added,
		// so "out" becomes "out.kml".
		if (!StringUtil.isSameExtension(fileName, extension) // ＫＭＬではない
				&& !StringUtil.isSameExtension(fileName, "kmz")) // ＫＭＺではない
			fileName += "." + extension;

		// 名前配列
		String[] checkNames = new String[fvs.length];
		Rect3d[] rect3ds = new Rect3d[fvs.length];
		for (int i1 = 0; i1 < fvs.length; i1++) {
			// Each label is the tile's polygon count with comma grouping, so 12345 becomes 12,345.
			// The labels follow the sorted DataSet order.
			String detailNo = Fmt.insertComma(fvs[i1].countDetermin); // ポリゴン数
			checkNames[i1] = detailNo;
			rect3ds[i1] = new Rect3d(fvs[i1].rect3dSheet.minX,
					fvs[i1].rect3dSheet.minY, fvs[i1].rect3dSheet.minZ,
					fvs[i1].rect3dSheet.maxX, fvs[i1].rect3dSheet.maxY,
					fvs[i1].rect3dSheet.maxZ);
		} // endfor
		
		File fileKml = new File(fileName);
		// Kml
		Kml kml = new Kml();
		kml.createAndSetFolder();
		
		// The coordinate system number chosen in the dialog is passed on so the boxes can be
		// written in that system.
		KMLSaveUtil.saveKmlFile(checkNames, rect3ds, 
				gc5CreateFromEsriAscii2Dialog.getCoordSystemNumber(), fileKml, landReport); 
	}

}
