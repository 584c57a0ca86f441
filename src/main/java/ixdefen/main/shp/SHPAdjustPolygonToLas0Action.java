/*
 * Checks polygon shapefiles against LAS point clouds and moves polygon edges away from LAS points
 * that lie within a user-chosen horizontal distance, writing the adjusted polygons and optional
 * side outputs. processDialog gathers the settings. process00 then runs through process03, which
 * resolves a single shapefile or every shapefile in a folder and hands each one to process04.
 * process04 runs the vertex phase (process10); only when no vertex has a LAS point nearby does it
 * run the edge phase (process20), which repeats process21 until a pass inserts nothing. Each phase
 * streams every LAS file through LASReader, which calls back processLasPoint once per point. The
 * private fields are the state shared with that callback: each phase sets them before reading and
 * clears them in finally blocks, and which of them is non-null decides what the callback does.
 * Per-polyline results are kept in each polyline's temporary slot.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * LASの内外判定用にシェープファイルのポリゴンを調整する
 */
public class SHPAdjustPolygonToLas0Action extends WelraTroAction implements LASPointProcessable {
	private static final long serialVersionUID = 1l;
	// メニュー名
	private static final String MENU_NAME =
		"シェープのポリゴンを調整(LASの内外判定用)";
	// 拡大係数(1.0)
	private static final double MAGNIFICATION_01_DOT_0 = 1.0;
	// 拡大係数(1.1)
	private static final double MAGNIFICATION_01_DOT_1 = 1.1;
	// 拡大係数(10.0)
	private static final double MAGNIFICATION_10_DOT_0 = 10.0;
	// 点の挿入の繰り返し回数(10回)
	private static final int REPEAT_COUNT_10 = 10;
	// 挿入点の属性のフィールド名(ID)
	private static final String FIELD_NAME_ID = "ID";

	// ****************************************************************************************************************************
	// ポリラインの頂点の判定用のデータ

	// LAS点までの距離（ユーザー選択）
	private double distance1_private = 0.;

	// ポリラインの頂点のLAS点の座標探索用
	private PointChecker pointChecker_private = null;

	// 保存するLAS点のリスト
	private ArrayList arrayListLasPoint_private = null;

	// ****************************************************************************************************************************
	// ポリラインの線分とLAS点の判定用のデータ

	// LAS点に最も近い線分の探索用
	private CheckSegmentTile checkSegmentTile_private = null;

	// 線分上の足の座標の受け取り用
	private Point3d point3dFoot_private = null;

	/**
	 * Created on the first processDialog call and reused on later ones. process02 through
	 * process21 read paths and the distance from it, so processDialog must have returned true
	 * before process00 runs.
	 */
	private SHPAdjustPolygonToLas0Dialog shpAdjustPolygonToLas0Dialog;

	/**
	 * コンストラクタです
	 * @param useTest boolean
	 * @param appMediator AppMediator
	 */
	public SHPAdjustPolygonToLas0Action(boolean useTest, AppMediator appMediator) {
		// MENU_NAME is used both as the action's menu text and as the title of the dialog and of
		// the confirmation prompt.
		super(MENU_NAME, useTest, appMediator);
	}

	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense() {
		// Only ever sets hasLicense to true; nothing here sets it back to false.
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}

	/**
	 * ダイアログです
	 * @return boolean
	 */
	public boolean processDialog() {
		// Without a license the user must confirm first; the prompt says the final polygon
		// shapefile will be altered. process20 passes !hasLicense as the last flag to the writers.
		processCheckLicense();
		// ライセンスが無い場合
		if (!hasLicense) {
			// 確認ダイアログ
			if (!appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、最終的に保存するポリゴンのシェープファイルは"+
			    "改変します")) {
				// Declining the confirmation cancels the run before the dialog is shown.
				return false;
			}
		}
		// 陸地計測の親フレーム
		LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログが未だ生成されていない場合
		if (shpAdjustPolygonToLas0Dialog == null) {
			// ダイアログを生成
			shpAdjustPolygonToLas0Dialog = new SHPAdjustPolygonToLas0Dialog(MENU_NAME, appMediator);
			// 初期化
			shpAdjustPolygonToLas0Dialog.initialize();
			// レイアウト
			shpAdjustPolygonToLas0Dialog.pack();
			// ダイアログの位置を中央に移動
			shpAdjustPolygonToLas0Dialog.setLocationToCenter(landFrame);
		} else {
			// ダイアログが既に生成されている場合
			// 初期化
			shpAdjustPolygonToLas0Dialog.initialize();
		}
		// ダイアログを表示
		shpAdjustPolygonToLas0Dialog.setVisible(true);
		// キャンセル
		if (!shpAdjustPolygonToLas0Dialog.isOK()) {
			// Cancel or close leaves the settings unused, and process00 should not be called.
			return false;
		}
		return true;
	}

	/**
	 * 親の処理
	 * @param info CheckInfo
	 * @param infoSection CheckInfo
	 * @param rect3d Rect3d
	 * @return boolean
	 */
	public boolean process00(CheckInfo info, CheckInfo infoSection, Rect3d rect3d) {
		// process00 returns true whatever happens inside; failures show up only as report
		// messages.
		process01(info, infoSection, rect3d);
		return true;
	}

	/**
	 * 子の処理
	 * @param info CheckInfo
	 * @param infoSection CheckInfo
	 * @param rect3d Rect3d
	 */
	private void process01(CheckInfo info, CheckInfo infoSection, Rect3d rect3d) {
		// The finally block clears the fields that processLasPoint reads. A run that throws
		// part-way therefore leaves no point index, segment tile or point list for a later LAS
		// read to feed.
		try {
			process02(info, infoSection, rect3d);
		} finally {
			pointChecker_private = null;
			arrayListLasPoint_private = null;
			checkSegmentTile_private = null;
			point3dFoot_private = null;
		}
	}

	/**
	 * 距離を報告して処理
	 * @param info CheckInfo
	 * @param infoSection CheckInfo
	 * @param rect3d Rect3d
	 */
	private void process02(CheckInfo info, CheckInfo infoSection, Rect3d rect3d) {
		// ポリゴンのポリラインの頂点とLAS点の距離(ミリメートル)
		double distance1Milli = shpAdjustPolygonToLas0Dialog.getDistanceMilli();
		// The distance is reported in millimetres. The matching in process10 and process21 uses
		// the dialog's metre value instead.
		landReport.report(Reportable.REPORT,
			"シェープファイルのポリゴンとLASのポイントとの距離（ミリメートル） = "+
			distance1Milli);
		// 処理
		process03(info, infoSection, rect3d);
	}

	/**
	 * 処理
	 * @param info CheckInfo
	 * @param infoSection CheckInfo
	 * @param rect3d Rect3d
	 */
	private void process03(CheckInfo info, CheckInfo infoSection, Rect3d rect3d) {
		// 元のLASのフォルダ
		String lasFolder = shpAdjustPolygonToLas0Dialog.getOpenLas();
		// An empty LAS folder setting ends the run without any message, unlike the missing-folder
		// case below.
		if (lasFolder == null || lasFolder.length() == 0) {
			return;
		}
		File fileLasFolder = new File(lasFolder);
		if (!fileLasFolder.exists()) {
			// 「LASのフォルダがありません」と表示
			landReport.report(Reportable.WARNING,
				fileLasFolder.getAbsolutePath()+" LASのフォルダがありません");
			return;
		}
		// LASファイルのリスト
		File[] fileArrayLas = LASFileUtil.listupLasFiles(fileLasFolder, landReport);
		// A null list from listupLasFiles is taken to mean the folder holds no .las files.
		if (fileArrayLas == null) {
			landReport.report(Reportable.WARNING,
				fileLasFolder.getAbsolutePath()+" LASのフォルダには.lasがありません");
			return;
		}
		// 頂点の近くのLAS点を保存するフォルダ
		File folderLasVertex = null;
		// フォルダ文字列
		String saveLasVertex = shpAdjustPolygonToLas0Dialog.getSaveLasVertex();
		// Each output setting is optional: an empty string means that output is skipped. A
		// non-empty path must already exist, and the whole run stops otherwise.
		if (saveLasVertex != null && saveLasVertex.length() > 0) {
			folderLasVertex = new File(saveLasVertex);
			if (!folderLasVertex.exists()) {
				// 「がありません」と表示
				landReport.report(Reportable.WARNING, folderLasVertex.getAbsolutePath()+"がありません");
				return;
			}
		}
		// 線分の近くのLAS点を保存するフォルダ
		File folderLasSegment = null;
		// フォルダ文字列
		String saveLasSegment = shpAdjustPolygonToLas0Dialog.getSaveLasSegment();
		if (saveLasSegment != null && saveLasSegment.length() > 0) {
			folderLasSegment = new File(saveLasSegment);
			if (!folderLasSegment.exists()) {
				landReport.report(Reportable.WARNING, folderLasSegment.getAbsolutePath()+"がありません");
				return;
			}
		}
		// フォルダの場合
		if (!shpAdjustPolygonToLas0Dialog.isFileOrFolderFile()) {
			// 入力のシェープファイルのフォルダ
			String openShp = shpAdjustPolygonToLas0Dialog.getOpenShp();
			// Folder mode: each .shp in the folder is processed, and every output setting below
			// names a folder, not a file.
			if (openShp == null || openShp.length() == 0) {
				return;
			}
			File fileOpenShp = new File(openShp);
			if (!fileOpenShp.exists()) {
				landReport.report(Reportable.WARNING,
					fileOpenShp.getAbsolutePath()+"がありません");
				return;
			}
			// シェープファイルのリスト
			File[] fileArrayShp = SHPUtil.listupShpFiles(fileOpenShp, landReport);
			// A null list stops the run; any report comes from listupShpFiles.
			if (fileArrayShp == null) {
				return;
			}
			// 頂点のシェープファイルのフォルダ
			File saveShpFolderVertex = null;
			// フォルダ文字列
			String saveShpVertex = shpAdjustPolygonToLas0Dialog.getSaveShpVertex();
			// The three shapefile output folders get the same rule as the LAS folders: empty means
			// skip, and a missing folder aborts before any shapefile is processed.
			if (saveShpVertex != null && saveShpVertex.length() > 0) {
				saveShpFolderVertex = new File(saveShpVertex);
				if (!saveShpFolderVertex.exists()) {
					landReport.report(Reportable.WARNING, saveShpFolderVertex.getAbsolutePath()+
						"がありません");
					return;
				}
			}
			// 挿入点のシェープファイルのフォルダ
			File saveShpFolderInsert = null;
			// フォルダ文字列
			String saveShpInsert = shpAdjustPolygonToLas0Dialog.getSaveShpInsert();
			if (saveShpInsert != null && saveShpInsert.length() > 0) {
				saveShpFolderInsert = new File(saveShpInsert);
				if (!saveShpFolderInsert.exists()) {
					landReport.report(Reportable.WARNING, saveShpFolderInsert.getAbsolutePath()+
						"がありません");
					return;
				}
			}
			// 調整したポリゴンのシェープファイルのフォルダ
			File saveShpFolderOutput = null;
			// フォルダ文字列
			String saveShpOutput = shpAdjustPolygonToLas0Dialog.getSaveShpOutput();
			if (saveShpOutput != null && saveShpOutput.length() > 0) {
				saveShpFolderOutput = new File(saveShpOutput);
				if (!saveShpFolderOutput.exists()) {
					landReport.report(Reportable.WARNING, saveShpFolderOutput.getAbsolutePath()+
						"がありません");
					return;
				}
			}
			// シェープファイル分繰り返し
			for (int ii = 0; ii < fileArrayShp.length; ii++) {
				// The progress text shows the position in the list, so the third of eight files
				// reads "3 / 8 name.shp".
				measureString0 =
					(ii+1)+" / "+fileArrayShp.length+" "+fileArrayShp[ii].getName();
				// ファイルの本体の名前
				String bodyName = StringUtil.getBodyName(fileArrayShp[ii].getName());
				// 頂点のシェープファイル
				File fileShpVertex = null;
				// Each output file takes the input's body name inside its own folder. The vertex,
				// insert and adjusted outputs for a.shp are all named a.shp, each in a different
				// folder.
				if (saveShpFolderVertex != null) {
					fileShpVertex = new File(saveShpFolderVertex, bodyName+".shp");
				}
				// 挿入点のシェープファイル
				File fileShpInsert = null;
				if (saveShpFolderInsert != null) {
					fileShpInsert = new File(saveShpFolderInsert, bodyName+".shp");
				}
				// 調整したポリゴンのシェープファイル
				File fileShpOutput = null;
				if (saveShpFolderOutput != null) {
					fileShpOutput = new File(saveShpFolderOutput, bodyName+".shp");
				}
				// 処理
				process04(fileArrayShp[ii], fileArrayLas, fileShpVertex,
					folderLasVertex, folderLasSegment, fileShpInsert, fileShpOutput,
					info, infoSection, rect3d);
			}
		} else {
			// ファイルの場合
			// 入力のシェープファイル
			String openShp = shpAdjustPolygonToLas0Dialog.getOpenShp();
			// File mode: the input must be an existing regular file, and each output setting is a
			// file path, not a folder.
			if (openShp == null || openShp.length() == 0) {
				// 「入力のシェープファイルが指定されていません」と表示
				landReport.report(Reportable.WARNING,
					"入力のシェープファイルが指定されていません");
				return;
			}
			File fileOpenShp = new File(openShp);
			if (!fileOpenShp.exists()) {
				landReport.report(Reportable.WARNING,
					openShp+"　ファイルがありません");
				return;
			}
			if (!fileOpenShp.isFile()) {
				landReport.report(Reportable.WARNING,
					openShp+"　はファイルではありません");
				return;
			}
			// 頂点のシェープファイル
			File fileShpVertex = null;
			// ファイル文字列
			String saveShpVertex = shpAdjustPolygonToLas0Dialog.getSaveShpVertex();
			// When the extension reported by StringUtil.getExtension is missing or is not shp
			// (case ignored), ".shp" is appended, so "out" becomes "out.shp". The same rule is
			// applied to the insert and adjusted outputs below.
			if (saveShpVertex != null && saveShpVertex.length() > 0) {
				// 拡張子
				String extension = StringUtil.getExtension(saveShpVertex);
				// SHP以外の場合
				if (extension == null || extension.compareToIgnoreCase("shp") != 0) {
					saveShpVertex += ".shp";
				}
				fileShpVertex = new File(saveShpVertex);
			}
			// 挿入点のシェープファイル
			File fileShpInsert = null;
			// ファイル文字列
			String saveShpInsert = shpAdjustPolygonToLas0Dialog.getSaveShpInsert();
			if (saveShpInsert != null && saveShpInsert.length() > 0) {
				// 拡張子
				String extension = StringUtil.getExtension(saveShpInsert);
				// SHP以外の場合
				if (extension == null || extension.compareToIgnoreCase("shp") != 0) {
					saveShpInsert += ".shp";
				}
				fileShpInsert = new File(saveShpInsert);
			}
			// 調整したポリゴンのシェープファイル
			File fileShpOutput = null;
			// ファイル文字列
			String saveShpOutput = shpAdjustPolygonToLas0Dialog.getSaveShpOutput();
			if (saveShpOutput != null && saveShpOutput.length() > 0) {
				// 拡張子
				String extension = StringUtil.getExtension(saveShpOutput);
				// SHP以外の場合
				if (extension == null || extension.compareToIgnoreCase("shp") != 0) {
					saveShpOutput += ".shp";
				}
				fileShpOutput = new File(saveShpOutput);
			}
			// In file mode the progress text is just the file name, with no count.
			measureString0 = fileOpenShp.getName();
			// 処理
			process04(fileOpenShp, fileArrayLas, fileShpVertex,
				folderLasVertex, folderLasSegment, fileShpInsert, fileShpOutput,
				info, infoSection, rect3d);
		}
	}

	/**
	 * シェープファイル毎の処理
	 * @param fileShp File
	 * @param fileArrayLas File[]
	 * @param fileShpVertex File
	 * @param folderLasVertex File
	 * @param folderLasSegment File
	 * @param fileShpInsert File
	 * @param fileShpOutput File
	 * @param info CheckInfo
	 * @param infoSection CheckInfo
	 * @param rect3d Rect3d
	 */
	private void process04(File fileShp, File[] fileArrayLas,
		File fileShpVertex, File folderLasVertex, File folderLasSegment,
		File fileShpInsert, File fileShpOutput,
		CheckInfo info, CheckInfo infoSection, Rect3d rect3d) {
		// SHPファイルを読み込む
		SHPData shpData = SHPReadAction.readShpFile(fileShp, appMediator);
		// A shapefile that cannot be read is skipped with no message from this method.
		if (shpData == null) {
			return;
		}
		// ポリゴンでない場合
		if (!shpData.isPolygon()) {
			// 「はポリゴンのシェープファイルではありません」と表示
			landReport.report(Reportable.WARNING,
				shpData.getFileName()+
				"はポリゴンのシェープファイルではありません");
			return;
		}
		// A null array of live records means there is nothing to match, so the shapefile is
		// skipped.
		if (shpData.getRecordArrayAlive() == null) {
			// 「にはレコードがありません」と表示
			landReport.report(Reportable.WARNING, shpData.getFileName()+"にはレコードがありません");
			return;
		}
		// 処理10
		if (!process10(fileShp, shpData, fileArrayLas,
			fileShpVertex, folderLasVertex, info, infoSection)) {
			// When a vertex needs adjusting or a LAS file fails to read, the insertion phase is
			// skipped, and no inserted-point or adjusted-polygon shapefile is written for this
			// input.
			return;
		}
		// 報告エリアの最終行を表示
		appMediator.showReportLastRow();
		// メモリー状態を更新
		appMediator.updateMemoryStatus();
		// 処理20
		process20(fileShp, shpData, fileArrayLas, fileShpInsert, fileShpOutput, folderLasSegment,
			info, infoSection);
	}

	/**
	 * ポリゴンの頂点とLAS点との判定
	 * @param fileShp File
	 * @param shpData SHPData
	 * @param fileArrayLas File[]
	 * @param fileShpVertex File
	 * @param folderLasVertex File
	 * @param info CheckInfo
	 * @param infoSection CheckInfo
	 * @return boolean
	 */
	private boolean process10(File fileShp, SHPData shpData,
		File[] fileArrayLas, File fileShpVertex, File folderLasVertex, CheckInfo info, CheckInfo infoSection) {
		// シェープファイルの範囲
		Rect3d rect3d = shpData.getBoundingBox();
		// The point index covers only the shapefile's horizontal bounding box; z is ignored in the
		// bounds.
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		// 生きたレコードの配列
		SHPRecord[] recordArray = shpData.getRecordArrayAlive();
		if (recordArray == null) {
			// 「にはレコードがありません」と表示
			landReport.report(Reportable.WARNING, shpData.getFileName()+"にはレコードがありません");
			return false;
		}
		// getPolylineArray is used here for indexing and flagging, while the vertex shapefile
		// below walks each record's live polylines. Both read the same temporary slots.
		SHPPolyline[] polylineArray = shpData.getPolylineArray();
		// 全ポリラインの頂点の数（全線分の起点の数）
		int countVertex = 0;
		// Each polyline contributes getCount()-1 vertices. Shapefile polygon rings repeat their
		// first point at the end, so the final point is left out; a 5-point ring gives 4 vertices.
		for (int ii = 0; ii < polylineArray.length; ii++) {
			countVertex += polylineArray[ii].getCount()-1;
		}
		Chk.wrt("SHPAdjustPolygonToLas0Action::process10 countVertex = "+
			Fmt.insertComma(countVertex));
		// 全ポリラインの頂点を登録するPointCheckerを生成
		PointChecker pointChecker = new PointChecker(rect2d, countVertex);
		// 全ポリラインについて
		for (int ii = 0; ii < polylineArray.length; ii++) {
			// ポリラインの頂点の数
			int count = polylineArray[ii].getCount();
			// 頂点のx座標
			double[] xArray = polylineArray[ii].getX();
			// 頂点のy座標
			double[] yArray = polylineArray[ii].getY();
			// 頂点のz座標
			double[] zArray = polylineArray[ii].getZ();
			// 頂点のセット
			DataSetVertex[] dataSetVertexArray = new DataSetVertex[count-1];
			// 頂点を登録
			for (int jj = 0; jj < count-1; jj++) {
				// Each DataSetVertex copies its vertex's coordinates and is registered as the
				// point's source. processLasPoint recovers it from listInCircle results and
				// appends nearby LAS points to it.
				dataSetVertexArray[jj] = new DataSetVertex();
				dataSetVertexArray[jj].x = xArray[jj];
				dataSetVertexArray[jj].y = yArray[jj];
				dataSetVertexArray[jj].z = zArray[jj];
				pointChecker.addPoint(xArray[jj], yArray[jj], zArray[jj], dataSetVertexArray[jj], true);
			}
			// The vertex sets are stored on the polyline so that the loops after reading can find
			// them again by casting getTemporary(). process21 later overwrites this slot with
			// segment sets.
			polylineArray[ii].setTemporary(dataSetVertexArray);
		}
		// LAS点までの距離
		double distance1 = shpAdjustPolygonToLas0Dialog.getDistanceMeter();
		Chk.wrt("SHPAdjustPolygonToLas0Action::process10 distanceMeter1 = "+
			distance1);
		try {
			// These fields must be set before readLasFile, because the reader calls
			// processLasPoint for every point, and the callback reads them. A non-null
			// pointChecker_private puts the callback in vertex mode.
			distance1_private = distance1;
			pointChecker_private = pointChecker;
			// LASファイル毎
			for (int ii = 0; ii < fileArrayLas.length; ii++) {
				Chk.wrt("DXFSectionFromLas1Action::process20 fileOpenLas0 read ii="+ii);
				// カウント表示
				measureCountCurrent = ii;
				// 最初のメッセージ
				measureString0 = "リード "+(ii+1)+" / "+fileArrayLas.length+" "+
					fileArrayLas[ii].getName();
				try {
					// LAS点のリスト
					arrayListLasPoint_private = new ArrayList(100000);
					// LASReaderによるLASファイル読み込み
					LASReader lasReader = new LASReader();
					// Registering this object routes every decoded point to processLasPoint.
					lasReader.setLasPointProcessable(this);
					// 陸地計測の親フレーム
					LandFrame landFrame = appMediator.getLandFrame();
					// LASファイルを読み込む
					if (!lasReader.readLasFile(fileArrayLas[ii], null, landReport, false, landFrame)) {
						ErrorLog.println("SHPAdjustPolygonToLas0Action::process10 fail readLasFile");
						// One unreadable LAS file abandons the whole vertex phase. The method
						// returns false, so process04 skips insertion for this shapefile.
						return false;
					}
					// LAS点を保存する場合
					if (folderLasVertex != null && arrayListLasPoint_private.isEmpty() == false) {
						// 読み込みのLASヘッダー
						LASHeader lasHeader = LASReaderUtil.readLasHeader(fileArrayLas[ii], landReport);
						// LAS点の配列
						LASPoint[] lasPointArray0 =
							LASPointUtil.systemArraycopy(arrayListLasPoint_private);
						// 保存のLASファイル
						File saveFileLas0 = new File(folderLasVertex, fileArrayLas[ii].getName());
						// ポイントデータのフォーマットID
						int pointDataFormatID10 = lasHeader.getPointDataFormatID1();
						// 生成ソフトウェア
						byte[] generationSoftwareByte = lasHeader.getGenerationSoftware0();
						// 可変長レコードの数
						long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
						// 可変長レコード
						byte[] valiableLengthRecordByte = lasHeader.getValiableLengthRecord();
						// The subset is written under the same file name as its source LAS, inside
						// folderLasVertex, reusing the source header's format ID, generator bytes
						// and variable-length records.
						measureString0 =
							"保存 "+saveFileLas0.getAbsolutePath();
						// LASWriterによるLASファイル保存
						int countLasPoint0 = new LASWriter().saveLasFile1(
							lasHeader, lasPointArray0,
							generationSoftwareByte, numberOfVariableLengthRecords, pointDataFormatID10,
							valiableLengthRecordByte, saveFileLas0, true, this);
						// Only a positive written-point count is reported as a saved file.
						if (countLasPoint0 > 0) {
							landReport.reportSave(saveFileLas0, "点数 = "+Fmt.insertComma(countLasPoint0));
						}
					}
				} finally {
					// Clearing the list after each file stops points from one LAS file reaching
					// the next file's saved subset.
					arrayListLasPoint_private = null;
				}
				appMediator.showReportLastRow();
			}
		} finally {
			// Clearing the checker ends vertex mode, so the later segment-phase reads do not also
			// add points to the vertex sets.
			pointChecker_private = null;
		}
		// 登録数のカウント
		int countRegist = 0;
		// ポリゴンのポリラインの頂点の座標
		Point3d point3DReport = null;
		// 全ポリラインの頂点について
		for (int ii = 0; ii < polylineArray.length; ii++) {
			// Any vertex whose list is non-empty had at least one LAS point within distance1 of
			// it. Such vertices are counted and reported.
			DataSetVertex[] dataSetVertexArray = (DataSetVertex[])polylineArray[ii].getTemporary();
			for (int jj = 0; jj < dataSetVertexArray.length; jj++) {
				// LAS点リストが存在する場合
				if (dataSetVertexArray[jj].arrayListPoint3d.isEmpty() == false) {
					// 頂点位置に点が存在
					// 点を報告用に生成
					point3DReport = new Point3d(dataSetVertexArray[jj].x, dataSetVertexArray[jj].y,
						dataSetVertexArray[jj].z);
					// 最近点の距離
					double distance2D = dataSetVertexArray[jj].getDistance2D();
					// countRegist numbers the report entries from 1 and, once all vertices are
					// checked, decides whether this method returns false.
					countRegist++;
					// 「 ポリゴンの頂点（近くにLASのポイント有り)」と表示
					String info4 = fileShp.getName()+" "+
						"ポリゴンの頂点（近くにLASのポイント有り)";
					// 頂点の座標を追加
					String info5 = info4+
						" "+Fmt.getCoord(dataSetVertexArray[jj]);
					// 「 頂点の座標の調整が必要です」を追加
					String info6 = info5+
						" "+"頂点の座標の調整が必要です";
					// 報告をセット
					info.addInfo(countRegist,
						info6+" 水平距離="+Fmt.fmt(1000*distance2D, 3)+"mm",
						point3DReport, point3DReport);
				}
			}
		}
		// 頂点のシェープファイルを保存する場合
		if (fileShpVertex != null) {
			// The vertex output is a copy of the input's structure retyped as points. In the
			// shapefile standard, shape type 11 is PointZ and 1 is Point, matching whether the
			// input is 3D.
			SHPData shpDataNew = SHPDataUtil.createShpData(shpData, fileShpVertex, landReport);
			// 3次元の場合
			if (shpData.is3DShapeFile()) {
				// 3次元の点の形状の種類
				shpDataNew.setShapeType(11);
			// 2次元の場合
			} else {
				// 2次元の点の形状の種類
				shpDataNew.setShapeType(1);
			}
			// 出力するレコードの数
			int countRecord = 0;
			// レコード
			SHPRecord shpRecord;
			// 全ポリゴンについて
			for (int ii = 0; ii < recordArray.length; ii++) {
				// Walking records rather than the flat polyline array lets each flagged vertex
				// become its own point record carrying its polygon's attributes. A vertex near LAS
				// points therefore yields exactly one record.
				SHPPolyline[] polylineArray2 = recordArray[ii].getShpPolylineAlive();
				// 全ポリラインについて
				for (int jj = 0; jj < polylineArray2.length; jj++) {
					DataSetVertex[] dataSetVertexArray = (DataSetVertex[])polylineArray2[jj].getTemporary();
					for (int kk = 0; kk < dataSetVertexArray.length; kk++) {
						// LAS点リストが存在する場合
						if (dataSetVertexArray[kk].arrayListPoint3d.isEmpty() == false) {
							// 頂点位置に点が存在
							shpRecord = shpDataNew.createNewRecord();
							// 属性を複写
							SHPRecordUtil.copyAttribute(recordArray[ii], shpRecord);
							// ポイントを設定
							SHPRecordUtil.addPoint3d(shpRecord, dataSetVertexArray[kk]);
							// countRecord counts the point records added, and only a count above
							// zero causes the file to be written.
							shpDataNew.addRecord(shpRecord);
							countRecord++;
						}
					}
				}
			}
			// 出力がある場合
			if (countRecord > 0) {
				// fileShpVertexに頂点のシェープファイルを保存
				if (SHPWriteUtil.writeShpFile(shpDataNew, fileShpVertex,
					landReport, "レコード数="+Fmt.insertComma(countRecord), false)) {
					// PRJファイルをコピー
					PRJWriter.copyPrjFile(fileShp, fileShpVertex, landReport);
				}
			}
		}
		// 調整が必要な頂点がある場合
		if (countRegist > 0) {
			// The attention message gives the number of vertices that need adjusting. Returning
			// false stops this shapefile before any edge insertion.
			landReport.report(Reportable.ATTENTION,
				fileShp.getAbsolutePath()+
				" 頂点の座標の調整が必要です、頂点数="+countRegist);
			return false;
		}
		// true means no vertex had a LAS point within distance1, so process04 goes on to the
		// insertion phase.
		return true;
	}

	/**
	 * 線分の近くのLAS点に合わせて点を挿入してポリゴンを調整
	 * @param fileShp File
	 * @param shpData SHPData
	 * @param fileArrayLas File[]
	 * @param fileShpInsert File
	 * @param fileShpOutput File
	 * @param folderLasSegment File
	 * @param info CheckInfo
	 * @param infoSection CheckInfo
	 */
	private void process20(File fileShp, SHPData shpData,
		File[] fileArrayLas, File fileShpInsert, File fileShpOutput, File folderLasSegment,
		CheckInfo info, CheckInfo infoSection) {
		// 挿入点のArrayList
		ArrayList arrayListInsert = new ArrayList();
		// 十回繰り返し
		for (int ii = 0; ii < REPEAT_COUNT_10; ii++) {
			// 処理
			int countInsert = process21(ii, fileShp, shpData, fileArrayLas,
				ii == 0 ? folderLasSegment : null, arrayListInsert, info, infoSection);
			// 点が挿入されなかった場合
			if (countInsert <= 0) {
				// A pass that inserts nothing, or returns -1 on missing records or a failed LAS
				// read, ends the loop. Otherwise the polygon has new vertices, so the next pass
				// rebuilds its segments and rereads every LAS file. At most REPEAT_COUNT_10 passes
				// run, and only pass 0 receives folderLasSegment, so segment-side LAS points are
				// saved once.
				break;
			}
			// メモリー状態を更新
			appMediator.updateMemoryStatus();
			// 報告エリアの最終行を表示
			appMediator.showReportLastRow();
		}
		// 挿入点のシェープファイルを出力の場合
		if (fileShpInsert != null && arrayListInsert.isEmpty() == false) {
			// arrayListInsert builds up over all passes, so the point shapefile holds every
			// inserted vertex from every pass.
			Point3d[] insertArray = Point3dUtil.systemArraycopy(arrayListInsert);
			SHPWriteUtil.writeShpPoint3d(fileShpInsert, insertArray, FIELD_NAME_ID,
				shpData.is3DShapeFile(), !hasLicense, landReport);
		}
		// 調整したポリゴンを出力の場合
		if (fileShpOutput != null) {
			// shpData was changed in place by the insertions, so the polygons written here are the
			// adjusted ones, with the record count of the live records.
			boolean verify = !hasLicense;
			if (SHPWriteUtil.writeShpFile(shpData, fileShpOutput,
				landReport, "レコード数="+Fmt.insertComma(shpData.getRecordCountAlive()), verify)) {
				// PRJファイルをコピー
				PRJWriter.copyPrjFile(fileShp, fileShpOutput, landReport);
			}
		}
	}

	/**
	 * 処理
	 * @param index int
	 * @param fileShp File
	 * @param shpData SHPData
	 * @param fileArrayLas File[]
	 * @param folderLasSegment File
	 * @param arrayListInsert ArrayList
	 * @param info CheckInfo
	 * @param infoSection CheckInfo
	 * @return int - 挿入した点の数
	 */
	private int process21(int index, File fileShp, SHPData shpData,
		File[] fileArrayLas, File folderLasSegment, ArrayList arrayListInsert, CheckInfo info, CheckInfo infoSection) {
		// シェープファイルの範囲
		Rect3d rect3d = shpData.getBoundingBox();
		// The tile covers the current bounding box. It is rebuilt on every pass, because inserted
		// points may have changed the polygon's outline.
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		// 生きたレコードの配列
		SHPRecord[] recordArray = shpData.getRecordArrayAlive();
		if (recordArray == null) {
			// 「にはレコードがありません」と表示
			landReport.report(Reportable.WARNING, shpData.getFileName()+"にはレコードがありません");
			// -1 tells process20 to stop repeating.
			return -1;
		}
		SHPPolyline[] polylineArray = shpData.getPolylineArray();
		// 全ポリラインの線分の数
		int countSegment = 0;
		for (int ii = 0; ii < polylineArray.length; ii++) {
			// Segments per polyline equal getCount()-1, one for each pair of consecutive points,
			// the closing segment included.
			countSegment += polylineArray[ii].getCount()-1;
		}
		Chk.wrt("SHPAdjustPolygonToLas0Action::proces20 countSegment = "+
			Fmt.insertComma(countSegment));
		// 全ポリラインの線分を登録するCheckSegmentTileを生成
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, countSegment);
		// 全ポリラインについて
		for (int ii = 0; ii < polylineArray.length; ii++) {
			// ポリラインの頂点の数
			int count = polylineArray[ii].getCount();
			// 頂点のx座標
			double[] xArray = polylineArray[ii].getX();
			// 頂点のy座標
			double[] yArray = polylineArray[ii].getY();
			// 頂点のz座標
			double[] zArray = polylineArray[ii].getZ();
			// 線分のセット
			DataSetSegment[] dataSetSegmentArray = new DataSetSegment[count-1];
			// 線分を登録
			for (int jj = 0, kk = 1; kk < count; jj++, kk++) {
				// Segment jj joins point jj to point kk = jj+1. It is registered with itself as
				// source so that processLasPoint can record its nearest LAS point on it.
				dataSetSegmentArray[jj] = new DataSetSegment(
					xArray[jj], yArray[jj], zArray[jj], xArray[kk], yArray[kk], zArray[kk]);
				// 線分をタイルに登録
				checkSegmentTile.addSegment(xArray[jj], yArray[jj], zArray[jj],
					xArray[kk], yArray[kk], zArray[kk], dataSetSegmentArray[jj]);
			}
			// This replaces whatever the previous phase or pass left in the slot. The later loops
			// cast getTemporary() to DataSetSegment[], so the order matters.
			polylineArray[ii].setTemporary(dataSetSegmentArray);
		}
		// LAS点までの距離
		double distance1 = shpAdjustPolygonToLas0Dialog.getDistanceMeter();
		try {
			// A non-null checkSegmentTile_private puts processLasPoint in segment mode.
			// point3dFoot_private is a reusable buffer into which pickNearestByCircle's foot is
			// read after each call.
			distance1_private = distance1;
			checkSegmentTile_private = checkSegmentTile;
			point3dFoot_private = new Point3d();
			// LASファイル毎
			for (int ii = 0; ii < fileArrayLas.length; ii++) {
				Chk.wrt("DXFSectionFromLas1Action::process20 fileOpenLas0 read ii="+ii);
				// カウント表示
				measureCountCurrent = ii;
				// 最初のメッセージ
				measureString0 = "リード "+(ii+1)+" / "+fileArrayLas.length+" "+
					fileArrayLas[ii].getName();
				try {
					// LAS点を保存する場合のみ
					if (folderLasSegment != null) {
						// LAS点のリスト
						arrayListLasPoint_private = new ArrayList(100000);
					}
					// LASReaderによるLASファイル読み込み
					LASReader lasReader = new LASReader();
					// As in process10, every LAS point goes to processLasPoint. Here the list is
					// created only when segment-side points are to be saved.
					lasReader.setLasPointProcessable(this);
					// 陸地計測の親フレーム
					LandFrame landFrame = appMediator.getLandFrame();
					// LASファイルを読み込む
					if (!lasReader.readLasFile(fileArrayLas[ii], null, landReport, false, landFrame)) {
						ErrorLog.println("SHPAdjustPolygonToLas0Action::process10 fail readLasFile");
						// A failed read returns -1 even if earlier files were read. This ends
						// process20's loop, though the writes after the loop still run.
						return -1;
					}
					// LAS点を保存する場合
					if (folderLasSegment != null && arrayListLasPoint_private.isEmpty() == false) {
						// 読み込みのLASヘッダー
						LASHeader lasHeader = LASReaderUtil.readLasHeader(fileArrayLas[ii], landReport);
						// LAS点の配列
						LASPoint[] lasPointArray0 =
							LASPointUtil.systemArraycopy(arrayListLasPoint_private);
						// 保存のLASファイル
						File saveFileLas0 = new File(folderLasSegment, fileArrayLas[ii].getName());
						// ポイントデータのフォーマットID
						int pointDataFormatID10 = lasHeader.getPointDataFormatID1();
						// 生成ソフトウェア
						byte[] generationSoftwareByte = lasHeader.getGenerationSoftware0();
						// 可変長レコードの数
						long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
						// 可変長レコード
						byte[] valiableLengthRecordByte = lasHeader.getValiableLengthRecord();
						measureString0 =
							"保存 "+saveFileLas0.getAbsolutePath();
						// LASWriterによるLASファイル保存
						int countLasPoint0 = new LASWriter().saveLasFile1(
							lasHeader, lasPointArray0,
							generationSoftwareByte, numberOfVariableLengthRecords, pointDataFormatID10,
							valiableLengthRecordByte, saveFileLas0, true, this);
						if (countLasPoint0 > 0) {
							landReport.reportSave(saveFileLas0, "点数 = "+Fmt.insertComma(countLasPoint0));
						}
					}
				} finally {
					// Resetting the list to null also disables the saving branches in
					// processLasPoint until the next file, if any, creates a new one.
					arrayListLasPoint_private = null;
				}
				appMediator.showReportLastRow();
			}
		} finally {
			// Clearing both fields ends segment mode, so no LAS read outside this method can
			// change the segment sets.
			checkSegmentTile_private = null;
			point3dFoot_private = null;
		}
		// LAS点が見つかった線分の数のカウント
		int countLasPointReg = 0;
		// 全ポリラインの線分について
		for (int ii = 0; ii < recordArray.length; ii++) {
			SHPPolyline[] polylineArray2 = recordArray[ii].getShpPolylineAlive();
			for (int jj = 0; jj < polylineArray2.length; jj++) {
				DataSetSegment[] dataSetSegmentArray = (DataSetSegment[])polylineArray2[jj].getTemporary();
				for (int kk = 0; kk < dataSetSegmentArray.length; kk++) {
					// LAS点が見つかった線分の場合
					if (dataSetSegmentArray[kk].point3dLas != null) {
						// A segment counts once, however many LAS points were near it, because it
						// keeps only its closest qualifying point.
						countLasPointReg++;
					}
				}
			}
		}
		Chk.wrt("SHPAdjustPolygonToLas0Action::process21 index = "+index+
			" countCheck = "+countLasPointReg);
		// 登録点が存在しない場合
		if (countLasPointReg == 0) {
			// 0 means no segment had a qualifying LAS point, and process20 stops repeating.
			return 0;
		}
		// 延長の距離
		double distanceExtend = distance1*MAGNIFICATION_01_DOT_1;
		// distanceExtend is 1.1 times distance1, so each inserted point lands 10 percent beyond
		// the search distance from its LAS point.
		Chk.wrt("SHPAdjustPolygonToLas0Action::process21 distanceExtend = "+
			distanceExtend);
		// 実際に追加した数のカウント
		int countInsert = 0;
		// LAS点から線分上の足までの距離
		double distance0;
		// 挿入実施
		// 全ポリラインの線分について
		for (int ii = 0; ii < recordArray.length; ii++) {
			SHPPolyline[] polylineArray2 = recordArray[ii].getShpPolylineAlive();
			for (int jj = 0; jj < polylineArray2.length; jj++) {
				DataSetSegment[] dataSetSegmentArray = (DataSetSegment[])polylineArray2[jj].getTemporary();
				// 挿入で添字がずれないよう後ろの線分から
				for (int kk = dataSetSegmentArray.length-1; kk >= 0; kk--) {
					// 線分を取得
					DataSetSegment dataSetSegment =  dataSetSegmentArray[kk];
					// LAS点が見つかった線分の場合
					if (dataSetSegment.point3dLas != null) {
						// LAS点から線分上の足までの距離を計算
						double dx = dataSetSegment.point3dFoot.x - dataSetSegment.point3dLas.x;
						// (dx, dy) points from the LAS point to its foot on the segment, and
						// distance0 is the horizontal gap between them.
						double dy = dataSetSegment.point3dFoot.y - dataSetSegment.point3dLas.y;
						distance0 = Math.sqrt(dx*dx+dy*dy);
						// 距離が無い場合
						if (distance0 <= 0.) {
							// A LAS point lying exactly on the segment gives no direction to push
							// along, so that segment is skipped.
							ErrorLog.println("SHPAdjustPolygonToLas0Action::process21 dd is zero for ii="+
								ii+" jj="+jj+" kk="+kk);
							continue;
						}
						// 延長の比率
						double ratio = distanceExtend/distance0;
						// 比率が1以下の場合は挿入しない
						if (ratio <= 1.) {
							// A ratio of 1 or less means the LAS point is already at least
							// distanceExtend from the foot, so pushing the edge would not move it
							// further away.
							ErrorLog.println("DXFSectionFromLas1Action::process21 insert ii="+ii+
								" jj="+jj+" kk="+kk+
								" ratio="+ratio);
							continue;
						}
						// The new point lies on the ray from the LAS point through the foot, at
						// distanceExtend from the LAS point, so it falls on the far side of the
						// segment.
						Chk.wrt("SHPAdjustPolygonToLas0Action::process21 insert ii="+ii+
							" jj="+jj+" kk="+kk+
							" ratio="+ratio+" dd0="+distance0);
						// 追加の点座標計算
						double xx = dataSetSegment.point3dLas.x + ratio*dx;
						// Example: distance1 = 0.010, LAS point (0, 0.004), foot (0, 0). Then dx =
						// 0, dy = -0.004, distance0 = 0.004, ratio = 0.011/0.004 = 2.75, and yy =
						// 0.004 + 2.75*(-0.004) = -0.007, so the point sits 7 mm past the edge.
						double yy = dataSetSegment.point3dLas.y + ratio*dy;
						// z is copied from the foot, so the new vertex keeps the segment's height
						// at that spot rather than the LAS point's.
						double zz = dataSetSegment.point3dFoot.z;
						// ポイントを挿入
						polylineArray2[jj].addPoint(kk+1, xx, yy, zz);
						// Adding at kk+1 puts the point between segment kk's start and end,
						// turning one segment into two. Going from the last segment back keeps
						// earlier segments' indexes valid.
						countInsert++;
						// 挿入点のリストに追加
						arrayListInsert.add(new Point3d(xx, yy, zz));
						// LAS点の報告を追加
						String info4 = "LASのポイント(シェープの線分に挿入した点の近く)";
						Point3d point3d = new Point3d(
							dataSetSegment.point3dLas.x, dataSetSegment.point3dLas.y, dataSetSegment.point3dLas.z);
						// 報告をセット
						info.addInfo(countInsert, info4, point3d, point3d);
						// 挿入点と元の線分上の足との水平距離
						double dx2 = xx-dataSetSegment.point3dFoot.x;
						double dy2 = yy-dataSetSegment.point3dFoot.y;
						double distance2 = Math.sqrt(dx2*dx2+dy2*dy2);
						String info5 = fileShp.getName()+" "+(index+1);
						String info6 = info5 + " 線分の近くに点を挿入";
						String info61 = info6 + "　元の線分からの水平距離="+Fmt.fmt(1000*distance2, 3)+"mm";
						// 報告をセット
						Point3d point3dReport = new Point3d(xx, yy, zz);
						// info numbers the LAS points and infoSection numbers the inserted points.
						// Both use countInsert, so matching entries share a number within a pass.
						infoSection.addInfo(countInsert, info61,
							point3dReport, point3dReport);
					}
				}
			}
		}
		Chk.wrt("SHPAdjustPolygonToLas0Action::process21 index = "+index+
			" countInsert = "+countInsert);
		return countInsert;
	}

	/**
	 * LASPointProcessableの実装
	 * @param lasPoint LASPoint
	 */
	public void processLasPoint(LASPoint lasPoint) {
		// 頂点の調査中の場合
		if (pointChecker_private != null) {
			// LAS点周辺の線分の頂点のポイントリスト
			Point3s[] point3sArray =
				pointChecker_private.listInCircle(lasPoint.x, lasPoint.y, distance1_private*MAGNIFICATION_01_DOT_0);
			// Vertex mode: every vertex within distance1 of the LAS point (MAGNIFICATION_01_DOT_0
			// leaves the radius unchanged) gets a copy of the point. A point near two vertices is
			// added to both.
			if (point3sArray != null) {
				for (int ii = 0; ii < point3sArray.length; ii++) {
					// A new Point3d is made for each vertex rather than keeping lasPoint itself.
					Point3d point3d = new Point3d(lasPoint.x, lasPoint.y, lasPoint.z);
					((DataSetVertex)point3sArray[ii].getSource()).addPoint3d(point3d);
				}
			}
			// LAS点を保存する場合
			if (arrayListLasPoint_private != null) {
				// LAS点の周囲に線分の頂点が存在する場合、LAS点を記録
				Point3s[] point3s10Array =
					pointChecker_private.listInCircle(lasPoint.x, lasPoint.y, distance1_private*MAGNIFICATION_10_DOT_0);
				// Saved points use a radius ten times wider, so the subset also shows LAS points
				// that are near a vertex but not close enough to flag it.
				if (point3s10Array != null) {
					arrayListLasPoint_private.add(lasPoint);
				}
			}
		}
		// 線分の調査中の場合
		if (checkSegmentTile_private != null) {
			// Segment mode: pickNearestByCircle returns the nearest segment within distance1, or
			// null, and the foot on it is read from point3dFoot_private.
			Segment3p segment3p =
				checkSegmentTile_private.pickNearestByCircle(lasPoint.x, lasPoint.y, distance1_private, point3dFoot_private);
			// 線分が近い場合
			if (segment3p != null) {
				double dx = point3dFoot_private.x - lasPoint.x;
				double dy = point3dFoot_private.y - lasPoint.y;
				// Squared distances are compared here, the same as the stored distance2, so no
				// square root is needed per point.
				double distance2 = dx*dx+dy*dy;
				DataSetSegment dataSetSegment = ((DataSetSegment)segment3p.getSource());
				// これまでの最近点よりも近い場合
				if (distance2 < dataSetSegment.distance2) {
					// 線分の端点に近い場合排除
					double distance3 = Point3dUtil.getDistance2D(segment3p.getInit(), lasPoint);
					// A LAS point within distance1 of either end of the segment is ignored. Those
					// spots belong to the vertex phase, which has already stopped any shapefile
					// with a LAS point near a vertex.
					double distance4 = Point3dUtil.getDistance2D(segment3p.getTerm(), lasPoint);
					if (distance3 > distance1_private && distance4 > distance1_private) {
						Point3d point3dLas = new Point3d(lasPoint.x, lasPoint.y, lasPoint.z);
						Point3d point3dFoot= new Point3d(point3dFoot_private.x, point3dFoot_private.y,
							point3dFoot_private.z);
						// The foot is copied out of the shared buffer, because the saving branch
						// below and later points overwrite that buffer.
						dataSetSegment.point3dLas = point3dLas;
						dataSetSegment.point3dFoot = point3dFoot;
						dataSetSegment.distance2 = distance2;
					}
				}
			}
			// LAS点を保存する場合
			if (arrayListLasPoint_private != null) {
				// LAS点の周囲に線分が存在する場合、LAS点を記録
				Segment3p segment3p10 =
					checkSegmentTile_private.pickNearestByCircle(lasPoint.x, lasPoint.y,
						distance1_private*MAGNIFICATION_10_DOT_0, point3dFoot_private);
				// The second, wider search reuses the foot buffer, so it must come after the copy
				// above. It only decides whether lasPoint joins the saved subset.
				if (segment3p10 != null) {
					arrayListLasPoint_private.add(lasPoint);
				}
			}
		}
	}

	/**
	 * ポリゴンの頂点に対応する点のセット
	 */
	private class DataSetVertex extends Point3d {
		/**
		 * Holds every LAS point found within distance1 of this vertex. Its x, y and z, inherited
		 * from Point3d, are the vertex's own coordinates.
		 */
		ArrayList arrayListPoint3d = new ArrayList(100);
		/**
		 * 点を登録
		 * @param point3d Point3d
		 */
		void addPoint3d(Point3d point3d) {
			// Called from processLasPoint once for each nearby LAS point, so duplicate points
			// simply appear twice.
			Chk.wrt("SHPAdjustPolygonToLas0Action::DataSetVertex::addPoint3d called");
			arrayListPoint3d.add(point3d);
		}
		/**
		 * 最近点の水平距離
		 * @return double
		 */
		double getDistance2D() {
			// An empty list returns 0, which callers cannot tell apart from a LAS point exactly on
			// the vertex. process10 only calls this on non-empty lists.
			if (arrayListPoint3d.isEmpty()) {
				Chk.wrt("SHPAdjustPolygonToLas0Action::DataSetVertex::getDistance2D arrayListPoint3d is empty");
				return 0.;
			}
			Point3d[] point3dArray = Point3dUtil.systemArraycopy(arrayListPoint3d);
			// The minimum is taken over squared horizontal distances, and the root is applied once
			// at the end. Points at distances 3 and 4 give min(9, 16) = 9, so the result is 3.
			double distance2Min = Double.MAX_VALUE;
			for (int ii = 0; ii < point3dArray.length; ii++) {
				double dx = point3dArray[ii].x - x;
				double dy = point3dArray[ii].y - y;
				double distance2 = dx*dx+dy*dy;
				if (distance2 < distance2Min) {
					distance2Min = distance2;
				}
			}
			return Math.sqrt(distance2Min);
		}
	}

	/**
	 * ポリゴンを構成する線分
	 */
	private class DataSetSegment extends Segment3d {
		/**
		 * The LAS point closest to this segment so far that is not near either end, or null when
		 * none qualified.
		 */
		Point3d point3dLas = null;
		/**
		 * Foot on the segment belonging to point3dLas, copied when point3dLas is recorded.
		 */
		Point3d point3dFoot = null;
		/**
		 * Squared horizontal distance from point3dLas to point3dFoot. Starting at Double.MAX_VALUE
		 * means the first qualifying LAS point always replaces it.
		 */
		double distance2 = Double.MAX_VALUE;

		/**
		 * The endpoints are passed on to Segment3d unchanged. The LAS match fields start empty for
		 * each pass, because process21 builds new segments every time.
		 */
		public DataSetSegment(
			double x1, double y1, double z1, double x2, double y2, double z2) {
			super(x1, y1, z1, x2, y2, z2);
		}
		double getDistance1() {
			// With no matched LAS point the result is 0; otherwise it is the root of distance2,
			// the horizontal gap in metres.
			if (point3dLas == null) {
				return 0.;
			} else {
				return Math.sqrt(distance2);
			}
		}
	}
}
