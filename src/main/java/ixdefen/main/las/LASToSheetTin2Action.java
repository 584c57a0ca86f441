/*
 * Builds a triangulated surface (TIN) for each map sheet from LAS point clouds, reading the LAS
 * files in two passes. It can leave out points near DXF lines and can keep only triangles inside
 * SHP polygons. processDialog or processDialogForBatch prepares the dialog whose settings drive
 * process00, which runs process01 and then process02. The first pass (process10) reads each LAS
 * file, records its extent and counts points per sheet name computed by SheetUtil. The second pass
 * (process20) handles one sorted sheet at a time: it rereads only the files that overlap the sheet
 * widened by the offset, and keeps the points inside that widened area. LASReader calls back into
 * processLasPoint, which routes each point using the shared fields dataSetOpenDestination and
 * dataSetSaveDestination, so these must be set before every read.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.Segment3dUtl;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * LAS to Sheet Tin
 */
public class LASToSheetTin2Action extends WelraTroAction implements LASContainer {

	private final static long serialVersionUID = 1L;

	/** 機能名 */
	private final static String MENU_NAME = "LASとDXFから図郭別TIN作成";

	/** 縮尺率 100 */
	private static final double SCALINE_RATIO_100 = 100.0;
	/** 縮尺率 10 */
	private static final double SCALINE_RATIO_010 = 10.0;
	/** 縮尺率 1 */
	private static final double SCALINE_RATIO_001 = 1.0;


	/** <open> 小数点以下３桁まで丸める */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * <open>
	 */
	private DataSetOpen dataSetOpenDestination = null;

	/**
	 * <save>
	 */
	private DataSetSave dataSetSaveDestination = null;

	/**
	 * ハッシュキー＝図郭名、格納データ＝DataSetSave
	 */
	private HashMap hashMapDataSetSave;

	/** ダイアログ */
	private LASToSheetTin2Dialog lasToSheetTin2Dialog;

	/**
	 * コンストラクタ
	 *
	 * @param batchMode バッチモード
	 * @param appMediator アプリケーションメディエータ
	 */
	public LASToSheetTin2Action(boolean batchMode, AppMediator appMediator) {
		super(MENU_NAME, batchMode, appMediator);
	}

	/**
	 * <process> ライセンスが設定されているかどうか確認する。
	 */
	private void processCheckLicense() {

		// Only ever sets hasLicense to true; when no license is found the field keeps whatever
		// value it already holds.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログを出す
	 *
	 * @return ＯＫ:true
	 */
	public boolean processDialog() {
		processCheckLicense();

		if (hasLicense == false) {
			// Without a license the user must agree to continue, and declining cancels before the
			// dialog is built. The same flag later decides the last argument that processSaveTxt
			// passes to the writer.
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します") == false) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created once and reused; later calls only run initialize on the existing
		// instance again.
		if (lasToSheetTin2Dialog == null) {
			lasToSheetTin2Dialog = new LASToSheetTin2Dialog(MENU_NAME, className, null, appMediator);
			lasToSheetTin2Dialog.initialize();
			lasToSheetTin2Dialog.pack();
			lasToSheetTin2Dialog.setLocationToCenter(landFrame);
		} else {
			lasToSheetTin2Dialog.initialize();
		}
		lasToSheetTin2Dialog.setVisible(true);

		// Returns true only when the dialog reports OK after setVisible.
		if (lasToSheetTin2Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * バッチ処理用のダイアログを出す
	 *
	 * @param iniFile iniファイル
	 * @param reportable レポート
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		// The batch variant never shows the dialog and skips the license confirmation. It only
		// prepares the dialog from iniFile, so process02 reads the same getters as in interactive
		// use.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (lasToSheetTin2Dialog == null) {
			lasToSheetTin2Dialog = new LASToSheetTin2Dialog(MENU_NAME, className, iniFile, appMediator);
			lasToSheetTin2Dialog.initialize();
			lasToSheetTin2Dialog.pack();
			lasToSheetTin2Dialog.setLocationToCenter(landFrame);
		} else {
			// An existing dialog is given the new ini file before initialize, so initialize works
			// from the batch settings.
			lasToSheetTin2Dialog.updateIni(true, iniFile);
			lasToSheetTin2Dialog.initialize();
		}
	}

	/**
	 * @see WelraTroAction#process00(CheckInfo, CheckInfo, Rect3d)
	 */
	public boolean process00(CheckInfo checkInfoMessage0, CheckInfo checkInfoConfirm0, Rect3d rect3dReceive) {

		// The result of process01 is not inspected, so this returns true even when process02
		// stopped early or was cancelled.
		process01(checkInfoMessage0, checkInfoConfirm0, rect3dReceive);

		return true;
	}

	/**
	 * <process> メイン処理
	 *
	 * @param checkInfoMessage0 メッセージ列
	 * @param checkInfoConfirm0 選択対象列
	 * @param rect3dReceive 件名の点群を指定する範囲（指定の方法はlasToSheetTin2Dialogで指定する場合があるのでnullの場合がある）
	 */
	public void process01(CheckInfo checkInfoMessage0, CheckInfo checkInfoConfirm0, Rect3d rect3dReceive) {

		if (hasLicense == false) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		// The finally block drops the per-run state even if process02 throws. A later run
		// therefore starts with no stale routing for processLasPoint and no leftover sheet map.
		try {
			process02(checkInfoMessage0, checkInfoConfirm0, rect3dReceive);
		} finally {

			dataSetOpenDestination = null;
			dataSetSaveDestination = null;
			hashMapDataSetSave = null;

		}

	}

	/**
	 * <process> メイン処理
	 *
	 * @param checkInfoMessage0 メッセージ列
	 * @param checkInfoConfirm0 選択対象列
	 * @param rect3dReceive 件名の点群を指定する範囲（指定の方法はlasToSheetTin2Dialogで指定する場合があるのでnullの場合がある）
	 */
	public void process02(CheckInfo checkInfoMessage0, CheckInfo checkInfoConfirm0, Rect3d rect3dReceive) {


		LandFrame landFrame = appMediator.getLandFrame();

		landReport.report(Reportable.REPORT, "DXFのライン・ポリラインの近くのLASのポイントを参照しない、水平距離、メートル = " + lasToSheetTin2Dialog.getDistanceFromDxf());
		landReport.report(Reportable.REPORT, " 図郭別に保存するファイルの地図情報レベル = " + lasToSheetTin2Dialog.getMapLevel());

		boolean sheetClipTrue = lasToSheetTin2Dialog.isSheetClipTrue();
		boolean sheetClipFalse = lasToSheetTin2Dialog.isSheetClipFalse();
		landReport.report(Reportable.REPORT, "図郭線で三角形を分割する = " + sheetClipTrue);
		landReport.report(Reportable.REPORT, "三角形の重心で図郭を決める = " + sheetClipFalse);
		landReport.report(Reportable.REPORT, " 図郭線からのオフセット（メートル） = " + lasToSheetTin2Dialog.getOffsetDistance());
		if (lasToSheetTin2Dialog.isMaxSideLength() == true) {
			landReport.report(Reportable.REPORT, " 三角ポリゴンの最大辺長を指定する = ON");
			landReport.report(Reportable.REPORT, " 最大辺長 = " + lasToSheetTin2Dialog.getMaxSideLength());
		} else {
			landReport.report(Reportable.REPORT, " 三角ポリゴンの最大辺長を指定する = OFF");
		}

		TriPointTile trianglePolygonTile = null;
		Rect2d rect2d = null;

		/** ＳＨＰファイル（ポリゴン） */
		String openShp = lasToSheetTin2Dialog.getOpenShp();
		// The polygon SHP is optional. When one is given, a missing, unreadable or untriangulable
		// file stops the whole run, and its bounding rectangle later limits which sheets are
		// processed.
		if (openShp != null && openShp.length() > 0) {
			File file = new File(openShp);
			if (file.exists() == false) {
				landReport.report(Reportable.WARNING, file.getAbsolutePath() + " ファイルがありません");
				return;
			}

			SHPData shpData = SHPReadUtil.readShapeFile(file, landReport, landFrame);
			if (shpData == null) {
				return;
			}

			trianglePolygonTile = SHPTinUtil.createPolygonTin(shpData, landReport);
			if (trianglePolygonTile == null) {
				return;
			}

			rect2d = trianglePolygonTile.getRec2d();
		}

		boolean specifySheetName = lasToSheetTin2Dialog.isSpecifySheetName();
		landReport.report(Reportable.REPORT, "出力するTINの図郭名指定 = " + specifySheetName);
		String[] specifySheetNames = null;
		// When sheet names are requested, an empty list stops the run with a warning.
		if (specifySheetName) {
			specifySheetNames = lasToSheetTin2Dialog.getSpecifySheetName();
			if (specifySheetNames == null || specifySheetNames.length == 0) {
				landReport.report(Reportable.WARNING, "出力するTINの図郭名指定で、図郭名が空白です");
				return;
			}
			for (int i = 0; i < specifySheetNames.length; i++) {
				landReport.report(Reportable.REPORT, "  " + specifySheetNames[i]);
			}
		}

		// DXFファイル
		DXFData[] dxfDatas = null;

		String openDxf = lasToSheetTin2Dialog.getOpenDxf();
		// A DXF problem only gives a warning, and the run goes on with dxfDatas null. That turns
		// off both the near-line point filter and the segment input to the TIN.
		if (openDxf != null && openDxf.length() > 0) {
			File file = new File(openDxf);
			if (file.exists()) {
				dxfDatas = DXFReaderUtil.readDxfFile(false, file, landReport, appMediator.getLandFrame());
				if (dxfDatas == null) {
					landReport.report(Reportable.WARNING, file.getAbsolutePath() + " DXFファイルがありません");
				}

			} else {
				landReport.report(Reportable.WARNING, file.getAbsolutePath() + " DXFのフォルダがありません");
			}
			appMediator.showReportLastRow();
		}
		CheckSegmentTile checkSegmentTile = null;
		// The lines and polylines are indexed once in a CheckSegmentTile that every sheet in
		// process20 shares.
		if (dxfDatas != null) {
			Polyline3d[] polyline3ds = DXFDataUtil.getPolylineAndLine(dxfDatas);
			if (polyline3ds != null) {
				checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(polyline3ds);
			}
		}

		// ポイントデータの水平位置を図郭別に取り込む
		hashMapDataSetSave = new HashMap();

		measureString0 = "ポイントデータの範囲等の情報収集";
		// dataSetSaveDestination must be null during the first pass, because processLasPoint reads
		// null as the signal to send points to processOpen11 for sheet counting rather than to
		// processOpen21.
		dataSetSaveDestination = null;
		DataSetOpen[] dataSetOpen = process10(checkInfoMessage0, checkInfoConfirm0, rect3dReceive);

		System.gc();

		// 図郭単位の処理に変わる
		if (dataSetOpen == null || hashMapDataSetSave.isEmpty()) {
			return;
		}

		// 収集した結果の図郭一覧表
		Object[] objects = hashMapDataSetSave.values().toArray();
		DataSetSave[] dataSetSave = new DataSetSave[objects.length];
		System.arraycopy(objects, 0, dataSetSave, 0, objects.length);
		// Sheets are processed in ascending, case-sensitive sheet-name order, as given by
		// DataSetSave.compareTo.
		Arrays.sort(dataSetSave);

		hashMapDataSetSave = null;

		// num sums the first-pass counts. For example, three sheets with 1,000, 2,000 and 3,000
		// points report 6,000 in total and an average of 2,000.
		int num = 0;
		for (int i = 0; i < dataSetSave.length; i++) {
			num += dataSetSave[i].countPointIn;
		}
		landReport.report(Reportable.REPORT, "全点数 = " + Fmt.insertComma(num));
		landReport.report(Reportable.REPORT, "図郭数 = " + dataSetSave.length);
		landReport.report(Reportable.REPORT, "図郭当たりの平均点数 = " + Fmt.insertComma(num / dataSetSave.length));
		appMediator.showReportLastRow();

		// 図郭単位のTIN作成・図郭別ファイル保存・確認
		File dir = null;
		// With no text output folder, dir stays null and process20 still builds each TIN but
		// writes no file.
		String saveTxt = lasToSheetTin2Dialog.getSaveTxt();
		if (saveTxt != null && saveTxt.length() > 0) {
			dir = new File(saveTxt);
		}

		measureCountAll = dataSetSave.length;
		for (int i = 0; i < dataSetSave.length; i++) {

			measureCountCurrent = i;
			measureString0 = "図郭別ファイル保存 " + (i + 1) + " / " + dataSetSave.length + " " + dataSetSave[i].sheetName;

			// 指定された図郭名だけ出力する
			if (specifySheetName) {
				String sheetName = dataSetSave[i].sheetName;
				boolean ok = false;
				for (int j = 0; j < specifySheetNames.length; j++) {
					// Matching ignores case, so a requested name "ab12" selects the sheet "AB12".
					if (sheetName.compareToIgnoreCase(specifySheetNames[j]) == 0) {
						ok = true;
						break;
					}
				}
				if (ok == false) {
					continue;
				}
			}

			// ＳＨＰのポリゴン範囲と交差する図郭だけ出力する
			if (rect2d == null || dataSetSave[i].rect2dSheet.isIntersect(rect2d)) {
				dataSetSaveDestination = dataSetSave[i];
				process20(dataSetOpen, dataSetSave[i], checkSegmentTile, trianglePolygonTile, dir, checkInfoConfirm0);
				// Cancellation is checked after each processed sheet; when cancelled, the KML and
				// confirmation steps are skipped.
				if (measureCanceled) {
					break;
				}
			}

		}

		if (measureCanceled) {
			return;
		}

		// KMLファイル保存
		processSaveKml(dataSetSave);

		// 確認
		processConfirm0(dataSetSave, checkInfoConfirm0);

		System.gc();
		appMediator.updateMemoryStatus();
	}

	/**
	 * <process>
	 *
	 * @param processInfo0 メッセージ列
	 * @param checkInfoConfirm0 選択集合列
	 * @param receiveRect 点群の想定値
	 * @return 入力情報（なければnull）
	 */
	public DataSetOpen[] process10(CheckInfo processInfo0, CheckInfo checkInfoConfirm0, Rect3d receiveRect) {

		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + lasToSheetTin2Dialog.getCoordSystemNumber());
		landReport.report(Reportable.REPORT, "地図情報レベル = " + lasToSheetTin2Dialog.getMapLevel());

		ArrayList arrayList = new ArrayList(100);

		// isFileOrFolderFile false means a folder of LAS files, and true means a single file.
		// Either way each file goes through processOpen10, and files whose read fails are left
		// out.
		if (lasToSheetTin2Dialog.isFileOrFolderFile() == false) {

			String directory = lasToSheetTin2Dialog.getOpenLas();
			if (directory == null || directory.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return null;
			}
			File dir = new File(directory);
			if (dir.exists() == false) {
				appMediator.showWarningDialog("フォルダ[" + directory + "]がありません");
				return null;
			}
			if (dir.isDirectory() == false) {
				appMediator.showWarningDialog("フォルダ[" + directory + "]はフォルダではありません");
				return null;
			}

			// 拡張子[las]の検索のみ

			File[] files = dir.listFiles();
			if (files == null || files.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + directory + "]にファイルがありません");
				return null;
			}

			landReport.report(Reportable.REPORT, "入力フォルダ " + dir.getAbsolutePath());
			String ext = "las";
			ArrayList al = new ArrayList(files.length);
			for (int i = 0; i < files.length; i++) {
				// Only direct children with the las extension are taken; subfolders are not
				// searched.
				if (StringUtil.isSameExtension(files[i].getName(), ext)) {
					al.add(files[i]);
				}
			}
			if (al.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + directory + "]には拡張子" + ext + "のファイルがありません");
				return null;
			}
			Object[] object = al.toArray();
			File[] fileLAS = new File[object.length];
			System.arraycopy(object, 0, fileLAS, 0, object.length);

			for (int i = 0; i < fileLAS.length; i++) {
				DataSetOpen dataSetOpen = processOpen10(fileLAS[i], checkInfoConfirm0, receiveRect);
				if (dataSetOpen != null) {
					arrayList.add(dataSetOpen);
				}
			}

		} else {
			String openPoint3d = lasToSheetTin2Dialog.getOpenLas();
			if (openPoint3d == null || openPoint3d.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return null;
			}

			File file = new File(openPoint3d);
			if (file.exists() == false) {
				appMediator.showWarningDialog("ファイル[" + openPoint3d + "]がありません");
				return null;
			}

			if (file.isFile() == false) {
				appMediator.showWarningDialog("ファイル[" + openPoint3d + "]はファイルではありません");
				return null;
			}

			landReport.report(Reportable.REPORT, "入力ファイル " + file.getAbsolutePath());

			DataSetOpen dataSetOpen = processOpen10(file, checkInfoConfirm0, receiveRect);
			if (dataSetOpen != null) {
				arrayList.add(dataSetOpen);
			}
		}

		// Returns null when no file was read successfully, which process02 treats as nothing to
		// do.
		if (arrayList.isEmpty()) {
			return null;
		}

		Object[] object = arrayList.toArray();
		DataSetOpen[] dataSetOpen = new DataSetOpen[object.length];
		System.arraycopy(object, 0, dataSetOpen, 0, object.length);
		// Sorted by file name so the second pass rereads files in a stable order.
		Arrays.sort(dataSetOpen);

		return dataSetOpen;

	}

	/**
	 * <process>
	 *
	 * @param dataSetOpen 入力情報
	 * @param dataSetSave 図面単位情報
	 * @param checkSegmentTile ＤＸＦ座標はSegment3d
	 * @param trianglePolygonTile ＳＨＰ取り込みポリゴンのTriPoint
	 * @param dir 図郭別TIN保存先フォルダ
	 * @param checkInfoConfirm0 選択集合列
	 */
	private void process20(DataSetOpen[] dataSetOpen, DataSetSave dataSetSave, CheckSegmentTile checkSegmentTile, TriPointTile trianglePolygonTile, File dir, CheckInfo checkInfoConfirm0) {

		// The sheet rectangle is widened by offset on every side. For example, a sheet from
		// (1000,2000) to (1400,2300) with offset 5 becomes (995,1995) to (1405,2305). Points in
		// this margin take part in the triangulation, but the later sheet extraction uses the
		// unwidened rectangle.
		double offset = lasToSheetTin2Dialog.getOffsetDistance();
		Rect2d rect2dExpand = new Rect2d(
				dataSetSave.rect2dSheet.minX - offset,
				dataSetSave.rect2dSheet.minY - offset,
				dataSetSave.rect2dSheet.maxX + offset,
				dataSetSave.rect2dSheet.maxY + offset);

		dataSetSave.rect2dExpand = rect2dExpand;
		dataSetSaveDestination = dataSetSave;
		// Only files whose first-pass extent overlaps the widened rectangle in plan are reread.
		// Their points reach processOpen21 because dataSetSaveDestination is now set.
		for (int i = 0; i < dataSetOpen.length; i++) {

			if (dataSetOpen[i].rect3dOpenTxt.isIntersect2D(rect2dExpand)) {

				processOpen20(dataSetOpen[i].fileOpenTxt);

			}
		}
		// countPoint3s records how many points the second pass gathered, margin included; the KML
		// names and confirmation labels show this number.
		dataSetSaveDestination.countPoint3s = dataSetSaveDestination.arrayListPoint3d.size();
		dataSetSaveDestination = null;

		Chk.wrt("LASToSheetTin2Action::process20 " + dataSetSave.sheetName + " " + Fmt.insertComma(dataSetSave.arrayListPoint3d.size()));

		if (dataSetSave.arrayListPoint3d.isEmpty()) {
			return;
		}
		Point3d[] point3ds = Point3dUtil.systemArraycopy(dataSetSave.arrayListPoint3d);
		// A triangle needs three points, so a sheet with fewer ends here without output.
		if (point3ds.length < 3) {
			return;
		}

		Point3d[] point3ds2 = point3ds;
		if (checkSegmentTile != null) {

			double distance = lasToSheetTin2Dialog.getDistanceFromDxf();
			// A distance of zero or less turns the filter off. Otherwise a point is kept only when
			// pickSegmentByCircle returns 0 for a circle of that radius around its plan position,
			// so points within the distance of a DXF line are dropped.
			if (distance > 0.0) {

				ArrayList al = new ArrayList(point3ds.length);
				ArrayList segmentDist = new ArrayList();
				for (int i = 0; i < point3ds.length; i++) {
					if (checkSegmentTile.pickSegmentByCircle(point3ds[i].x, point3ds[i].y, distance, segmentDist) == 0) {
						al.add(point3ds[i]);
					}
				}
				if (al.isEmpty()) {
					Chk.wrt("LASToSheetTin2Action::process20 " + dataSetSave.sheetName + " arrayListPoint3d is empty");
					return;
				}

				point3ds2 = Point3dUtil.systemArraycopy(al);
				landReport.report(Reportable.REPORT, "DXFのライン・ポリラインが近くにあり、除外してLASのポイント数 = " + Fmt.insertComma(point3ds.length - point3ds2.length));
			}
		}
		// Checked again because the DXF filter may leave fewer than three points.
		if (point3ds2.length < 3) {
			return;
		}

		landReport.report(Reportable.REPORT, dataSetSave.sheetName + " TIN作成に使うポイントの総数 = " + Fmt.insertComma(point3ds2.length));
		appMediator.showReportLastRow();

		// ＤＸＦ座標はSegment3d
		Segment3d[] segment3d = null;
		if (checkSegmentTile != null) {
			// Segments are picked with the same widened rectangle used for the points, then
			// converted to Segment3d for TINUtil.
			Segment3p[] segment3p = checkSegmentTile.pickSegmentByRectangle(
					rect2dExpand.minX,
					rect2dExpand.minY,
					rect2dExpand.maxX,
					rect2dExpand.maxY);
			if (segment3p != null) {
				segment3d = Segment3dUtl.createSegment3d(segment3p);
			}
		}

		// 点群TINの作成
		double scaleline;
		// isPointInterval00010 selects 100, isPointInterval00100 selects 10, and any other choice
		// selects 1; the value is passed as the scale to createPointTinHighDensity.
		if (lasToSheetTin2Dialog.isPointInterval00010() == true) {
			scaleline = SCALINE_RATIO_100;
		} else if (lasToSheetTin2Dialog.isPointInterval00100() == true) {
			scaleline = SCALINE_RATIO_010;
		} else {
			scaleline = SCALINE_RATIO_001;
		}
		TriPoint[] triPoint = TINUtil.createPointTinHighDensity(point3ds2, segment3d, scaleline, true, "", appMediator.getLandFrame());
		if (triPoint == null) {
			return;
		}

		// Puts the triangles into a tile, which the long-edge removal and the sheet extraction
		// below work on.
		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPoint);
		Chk.wrt("LASToSheetTin2Action::process20 tri count = " + triPointTile.size());

		// 長い辺の三角形の削除
		TriPointTile triPointTile1 = triPointTile;
		// Long-edge removal runs only when it is enabled and the length is positive; a null result
		// ends this sheet.
		if (lasToSheetTin2Dialog.isMaxSideLength() == true) {
			double maxSLength = lasToSheetTin2Dialog.getMaxSideLength();
			if (maxSLength > 0.0) {
				triPointTile1 = TriPointTileUtil.removeLongEdgeTriangle(triPointTile1, maxSLength);
				if (triPointTile1 == null) {
					Chk.wrt("LASToSheetTin2Action::process20 null triPointTile1");
					return;
				}
			}
		}

		boolean sheetClipTrue = lasToSheetTin2Dialog.isSheetClipTrue();
		lasToSheetTin2Dialog.isSheetClipFalse();

		// 図郭内の三角形を取り出す
		TriPoint[] triPointRound = null;

		// 図郭線で三角形を分割し、座標を小数点以下３桁に丸める
		if (sheetClipTrue) {
			RoundNumber roundNumber = new RoundNumber(DECIMAL_PLACE_3, DECIMAL_PLACE_3, DECIMAL_PLACE_3);

			// Receives the unwidened sheet rectangle and a RoundNumber set to three decimal places
			// on each axis.
			triPointRound = TINUtil.getClippedTriPoint(triPointTile1,
					dataSetSave.rect2dSheet.minX,
					dataSetSave.rect2dSheet.minY,
					dataSetSave.rect2dSheet.maxX,
					dataSetSave.rect2dSheet.maxY,
					roundNumber);
		}
		// 図郭線を三角形の重心で決める
		else {

			// Otherwise getInsideOnSpecial picks triangles against the unwidened sheet rectangle,
			// with no rounding.
			triPointRound = TriPointUtil.getInsideOnSpecial(triPointTile1.getTriPointArray(), dataSetSave.rect2dSheet);
		}
		// A null result from either path means this sheet has no triangles, which is reported as a
		// warning.
		if (triPointRound == null) {
			landReport.report(Reportable.WARNING, dataSetSave.sheetName + "について、図郭内の三角ポリゴンはありません");
			return;
		}

		// 面積がゼロまたはマイナスの三角形の削除
		triPointRound = TriPointUtil.removeZeroAndNegativeArea(triPointRound);
		if (triPointRound == null) {
			return;
		}

		// ＳＨＰのポリゴン内の三角形だけ残す
		TriPoint[] triPointFinal1 = triPointRound;
		if (trianglePolygonTile != null) {
			TriPoint[][] triPoints = TriPointUtil.classifyIntoTwo(triPointRound, trianglePolygonTile);
			// triPoints[0] holds the triangles kept for the SHP polygons; when it is null, the
			// sheet gets no file.
			if (triPoints[0] == null) {
				return;
			}
			triPointFinal1 = triPoints[0];
		}

		dataSetSave.countTriPolygon = triPointFinal1.length;

		// Built into a tile again because processSaveTxt reads the triangles through
		// TriPointTile.referTriPoint.
		TriPointTile triPointTileFinal = TriPointTileUtil.createTriPointTile(triPointFinal1);

		//　格納した平面直角座標のＴＩＮを図郭別に保存する
		if (dir != null) {
			processSaveTxt(dataSetSave, triPointTileFinal, dir);
		}

		// ArrayList Point3dを解放する
		dataSetSave.arrayListPoint3d = null;

		System.gc();
		appMediator.showReportLastRow();

	}

	/**
	 * <process>
	 *
	 * @param lasFile LASファイル
	 * @param checkInfoConfirm0 選択対象
	 * @param receiveRect ＬＡＳ点の範囲（指定ツール時指定）
	 * @return 入力情報
	 */
	private DataSetOpen processOpen10(File lasFile, CheckInfo checkInfoConfirm0, Rect3d receiveRect) {

		measureString1 = "リード " + lasFile.getAbsolutePath();

		DataSetOpen dataSetOpen = new DataSetOpen(lasFile);

		// dataSetOpenDestination tells processLasPoint which file extent to expand during this
		// first-pass read. It is cleared afterwards whether or not the read succeeded.
		dataSetOpenDestination = dataSetOpen;

		LASReader lasReader = new LASReader();

		LandFrame landFrame = appMediator.getLandFrame();
		// Passing this makes the action the LASContainer whose processLasPoint receives the
		// points.
		boolean status = lasReader.readLasFile(lasFile, this, landReport, false, landFrame);

		dataSetOpenDestination = null;

		if (status == false) {
			return null;
		}

		Chk.wrt("LASToSheetTin2Action::processOpen10 status=" + status);
		appMediator.showReportLastRow();

		appMediator.updateMemoryStatus();

		return dataSetOpen;

	}

	/**
	 * <process>
	 *
	 * @param lasFile LASファイル
	 */
	private void processOpen20(File lasFile) {

		measureString1 = "リード " + lasFile.getAbsolutePath();

		LASReader lasReader = new LASReader();

		LandFrame landFrame = appMediator.getLandFrame();
		// This is the second-pass read: process20 has set dataSetSaveDestination, so the points go
		// to processOpen21. The status only controls the reporting below.
		boolean status = lasReader.readLasFile(lasFile, this, landReport, false, landFrame);

		if (status == false) {
			return;
		}

		Chk.wrt("LASToSheetTin2Action::processOpen20 status=" + status);
		appMediator.showReportLastRow();

		appMediator.updateMemoryStatus();

	}

	/**
	 * <process> LASの点を受け取る
	 *
	 * @param lasHeader LASヘッダー
	 * @param lasX X
	 * @param lasY Y
	 * @param lasZ Z
	 */
	public void processLasPoint(LASHeader lasHeader, double lasX, double lasY, double lasZ, int intensity, byte returnNumber, byte numberOfReturns,
			byte scanDirection, byte edgeOfFlightLine, byte classification, short scanAngle, int pointSourceId, double gpsTime, int red, int green,
			int blue, int nir, byte[] extraBytes) {

		// A null dataSetSaveDestination marks the first pass, where dataSetOpenDestination must be
		// set. The other attributes, such as intensity and classification, are ignored, so no
		// point is filtered by them.
		if (dataSetSaveDestination == null) {

			dataSetOpenDestination.rect3dOpenTxt.expand(lasX, lasY, lasZ);

			processOpen11(lasX, lasY, lasZ);

		} else {
			processOpen21(lasX, lasY, lasZ);

		}
	}

	/**
	 * <process> 点を図郭別に集計する
	 *
	 * @param lasX X
	 * @param lasY Y
	 * @param lasZ Z
	 */
	private void processOpen11(double lasX, double lasY, double lasZ) {

		int mapLevel = lasToSheetTin2Dialog.getMapLevel();

		// calcSheetRectFromPoint fills rect2dSheet, which is kept only when the point starts a new
		// sheet. Points with no sheet name are skipped and not counted.
		Rect2d rect2dSheet = new Rect2d();
		String sheetName = SheetUtil.calcSheetRectFromPoint(lasToSheetTin2Dialog.getCoordSystemNumber(), mapLevel, false, false, lasX, lasY, rect2dSheet, landReport);
		if (sheetName == null) {
			Chk.wrt("LASToSheetTin2Action::process10 null stirng");
			return;
		}

		DataSetSave dataSetSave = (DataSetSave) hashMapDataSetSave.get(sheetName);
		if (dataSetSave == null) {

			// The first point of a sheet sets its extent, so expanding again with the same point
			// leaves the extent unchanged.
			Rect3d rect3dPoint = new Rect3d(lasX, lasY, lasZ, lasX, lasY, lasZ);
			dataSetSave = new DataSetSave(sheetName, rect2dSheet, rect3dPoint);
			hashMapDataSetSave.put(sheetName, dataSetSave);
		}

		dataSetSave.rect3dPoint.expand(lasX, lasY, lasZ);
		dataSetSave.countPointIn++;

	}

	/**
	 * <process> 図郭範囲（オフセットあり）内の点を格納する
	 *
	 * @param lasX X
	 * @param lasY Y
	 * @param lasZ Z
	 */
	private void processOpen21(double lasX, double lasY, double lasZ) {

		// Only points inside the widened rectangle are stored, tested with isInsideOn and false as
		// its third argument; the file's other points are read and discarded.
		if (dataSetSaveDestination.rect2dExpand.isInsideOn(lasX, lasY, false) == true) {

			Point3d point3d = new Point3d(lasX, lasY, lasZ);
			dataSetSaveDestination.arrayListPoint3d.add(point3d);
		}
	}

	/**
	 * <save>
	 *
	 * @param dataSetSave 図面単位情報
	 * @param triPointTileFinal 格納した平面直角座標のＴＩＮ
	 * @param dir フォルダ
	 */
	private void processSaveTxt(DataSetSave dataSetSave, TriPointTile triPointTileFinal, File dir) {

		// One file per sheet, named as the sheet name plus .txt, in dir.
		File file = new File(dir, dataSetSave.sheetName + ".txt");

		int size = triPointTileFinal.size();
		ArrayList arrayList = new ArrayList(size);
		triPointTileFinal.referTriPoint(arrayList);

		TINTxtWriter tinTxtWriter = new TINTxtWriter(arrayList);
		// The last argument is true only without a license, which matches the earlier warning that
		// some data is altered. A reportSave line is written only when the write succeeds.
		boolean status = tinTxtWriter.writeTxtFile(file.getAbsolutePath(), true, false, landReport, !hasLicense);
		if (status == true) {
			landReport.reportSave(file, "三角ポリゴン数=" + Fmt.insertComma(size));

		}
	}

	/**
	 * <process>  DataSetSaveをシートファイル名でKMLに保存する。
	 *
	 * @param dataSetSave 図郭別収集されたポイント情報
	 */
	private void processSaveKml(DataSetSave[] dataSetSave) {

		String toSaveFilePath = lasToSheetTin2Dialog.getSaveKmlSheet();
		if (toSaveFilePath == null || toSaveFilePath.length() == 0) {
			return;
		}

		// Paths without a kml or kmz extension get .kml added; for example "sheets" becomes
		// "sheets.kml", while "sheets.kmz" stays as given.
		if (StringUtil.isSameExtension(toSaveFilePath, "kml") == false
				&& StringUtil.isSameExtension(toSaveFilePath, "kmz") == false) {
			toSaveFilePath = toSaveFilePath + ".kml";
		}

		String[] name = new String[dataSetSave.length];
		Rect3d[] rect3d = new Rect3d[dataSetSave.length];
		// Each sheet is labelled with its name and countPoint3s and placed by its first-pass point
		// extent. Sheets skipped in the second pass show zero points.
		for (int i = 0; i < dataSetSave.length; i++) {
			name[i] = dataSetSave[i].sheetName + " 点数=" + Fmt.insertComma(dataSetSave[i].countPoint3s);
			rect3d[i] = dataSetSave[i].rect3dPoint;
		}

		File fileKml = new File(toSaveFilePath);
		KMLSaveUtil.saveKmlFile(name, rect3d, lasToSheetTin2Dialog.getCoordSystemNumber(), fileKml, landReport);

	}

	/**
	 * <process> 結果確認
	 *
	 * @param dataSetSave 図面単位情報
	 * @param checkInfoConfirm0 選択集合列
	 */
	private void processConfirm0(DataSetSave[] dataSetSave, CheckInfo checkInfoConfirm0) {

		// Entries are numbered from 1 in sorted sheet order; the box drawn is the point extent,
		// not the sheet rectangle.
		consecutiveConfirm = 0;
		for (int i = 0; i < dataSetSave.length; i++) {

			Rect3d rect3d = (Rect3d) dataSetSave[i].rect3dPoint.clone();
			Polyline3d polyline0 = rect3d.createPolyline3dBox1();
			// The center is the midpoint on each axis; for example, X from 10 to 20 gives 15.
			Point3d centerPoint3d = new Point3d((rect3d.minX + rect3d.maxX) / 2.0, (rect3d.minY + rect3d.maxY) / 2.0, (rect3d.minZ + rect3d.maxZ) / 2.0);

			consecutiveConfirm++;
			checkInfoConfirm0.addInfo(consecutiveConfirm, dataSetSave[i].sheetName + " 点数=" + Fmt.insertComma(dataSetSave[i].countPoint3s), polyline0, centerPoint3d, polyline0);

		}
	}

	/**
	 * 各図郭の境界情報
	 */
	private class DataSetSave implements Comparable {

		/**
		 * 図郭名
		 */
		String sheetName;

		/**
		 * 図郭範囲（オフセットなし)
		 */
		Rect2d rect2dSheet;

		/**
		 * 図郭範囲（オフセットあり)
		 */
		Rect2d rect2dExpand;

		/**
		 * 図郭範囲Z(読み込んだ点群範囲)
		 */
		Rect3d rect3dPoint;

		/**
		 * この図郭に含まれる全点数
		 */
		int countPointIn = 0;

		/**
		 * ArrayList<Point3d> 読み込んだ座標
		 */
		ArrayList arrayListPoint3d = new ArrayList(1000000);

		/**
		 * 有効な座標数
		 */
		int countPoint3s;

		/**
		 * 三角ポリゴン数
		 */
		int countTriPolygon;

		/**
		 * rect2dExpand is filled in only by process20. Each instance reserves capacity for one
		 * million points up front.
		 */
		DataSetSave(String sheetName, Rect2d rect2dSheet, Rect3d rect3dPoint) {
			super();

			this.sheetName = sheetName;
			this.rect2dSheet = rect2dSheet;
			this.rect3dPoint = rect3dPoint;
		}

		/**
		 * 図郭名でソート
		 *
		 * @param o 他者
		 */
		public int compareTo(Object o) {
			DataSetSave dataSetSave = (DataSetSave) o;
			// Uses String.compareTo on the sheet name, so uppercase names sort before lowercase
			// ones.
			return sheetName.compareTo(dataSetSave.sheetName);
		}

	}

	/**
	 * ファイル読み込み情報
	 */
	private class DataSetOpen implements Comparable {

		/** 元データファイル */
		File fileOpenTxt;

		/** 元データファイルの範囲 */
		Rect3d rect3dOpenTxt;

		/**
		 * コンストラクタ
		 *
		 * @param fileOpenTxt 元データファイル
		 */
		DataSetOpen(File fileOpenTxt) {
			super();

			// The extent starts as a default Rect3d and grows only through processLasPoint during
			// the first pass.
			this.rect3dOpenTxt = new Rect3d();
			this.fileOpenTxt = fileOpenTxt;
		}

		/**
		 * ファイル名でソート
		 *
		 * @param o 他者
		 */
		public int compareTo(Object o) {
			DataSetOpen other = (DataSetOpen) o;
			// Compares file names only, not full paths.
			return fileOpenTxt.getName().compareTo(other.fileOpenTxt.getName());
		}
	}

}
