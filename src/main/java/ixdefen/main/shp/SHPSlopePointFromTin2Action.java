/*
 * Extracts, from polyline shapefiles, the sampling points where the terrain slope over a chosen
 * horizontal distance falls inside a range of degrees, taking heights from either a folder of TIN
 * text files or elevation TIFFs. processDialog collects the settings in a dialog that is reused.
 * process00 then runs a fixed chain: process02 reports the parameters, process10 reads all target
 * shapefiles into one segment tile, process20_txt or process20_tif loads only the terrain touching
 * those segments, and process30 walks the targets one file at a time. For each polyline, process33
 * builds a 3D profile, orients it from the lower end to the higher end, samples it at every pitch
 * and stores the matches as DataSet lists in each record's temporary slot. process31 then passes
 * those lists to processSaveShp and processSaveKml, which write point or polyline shapefiles with
 * optional attribute fields and a KML of the sampling points.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 *
 * TIN（.txt）またはTIFF（標高）からポリラインから任意勾配地点を抽出する
 *
 */
public class SHPSlopePointFromTin2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used both as the menu label handed to the superclass and as the dialog title.
	 */
	private static final String MENU_NAME = "TINとポリラインから任意勾配地点を抽出2";

	/**
	 * Created on the first processDialog call and reused afterwards. Every later step reads its
	 * paths, distances, angles, field names and coordinate system from it, so processDialog must
	 * have created it before process00 runs.
	 */
	private SHPSlopePointFromTin2Dialog shpSlopePointFromTin2Dialog = null;

	/** 8 */
	private static final int FIELD_LENGTH_8 = 8;

	/** 3 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * コンストラクタ
	 * 
	 * @param hasLicense  ライセンスを持っているか
	 * @param appMediator アプリケーション・メディエータ
	 */
	public SHPSlopePointFromTin2Action(boolean hasLicense, AppMediator appMediator) {
		// The license flag passed here can only be raised later in processDialog, never lowered.
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * 処理ダイアログを表示する
	 * 
	 * @return 処理ダイアログで処理するなら true
	 */
	@Override
	public boolean processDialog() {

		// Either of two option checks can grant the license for this run. The final value of
		// hasLicense later becomes the inverse of the canceled flag handed to the shapefile
		// writer.
		if (OptOpt.option_aratani_co_jp_20231106()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		// Without a license the user is only warned; processing still goes on.
		if (!hasLicense) {
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータが改変されます");
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred on the main frame only on the first call; later
		// calls just re-initialize the same instance.
		if (shpSlopePointFromTin2Dialog == null) {

			shpSlopePointFromTin2Dialog = new SHPSlopePointFromTin2Dialog(MENU_NAME, appMediator);
			shpSlopePointFromTin2Dialog.initialize();
			shpSlopePointFromTin2Dialog.pack();
			shpSlopePointFromTin2Dialog.setLocationToCenter(landFrame);

		} else {

			shpSlopePointFromTin2Dialog.initialize();

		}

		shpSlopePointFromTin2Dialog.setVisible(true);

		if (!shpSlopePointFromTin2Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * ターゲットデータを処理する
	 * 
	 * @param infoChecked     処理前データ情報
	 * @param infoConfirm     処理結果情報
	 * @param epsgZone0Extent 処理するデータの範囲
	 * @return 処理した場合は true
	 */
	@Override
	public boolean process00(CheckInfo infoChecked, CheckInfo infoConfirm, Rect3d epsgZone0Extent) {

		// The chain's outcome is not examined: true is returned even when a step stops early
		// because of a missing file or an empty selection.
		this.process01(infoChecked, infoConfirm, epsgZone0Extent);

		return true;
	}

	/**
	 * 地形のパラメータを取得する
	 * 
	 * @param infoChecked     処理前データ情報
	 * @param infoConfirm     処理結果情報
	 * @param epsgZone0Extent 処理するデータの範囲
	 */
	private void process01(CheckInfo infoChecked, CheckInfo infoConfirm, Rect3d epsgZone0Extent) {

		// ---------------------------------------------------------------------------------------

		this.process02(infoChecked, infoConfirm, epsgZone0Extent);

	}

	/**
	 * 地形のパラメータを取得する
	 * 
	 * @param infoChecked     処理前データ情報
	 * @param infoConfirm     処理結果情報
	 * @param epsgZone0Extent 処理するデータの範囲
	 */
	private void process02(CheckInfo infoChecked, CheckInfo infoConfirm, Rect3d epsgZone0Extent) {

		// Both flags are only reported here; process03 decides which source is actually used.
		boolean isTxt = this.shpSlopePointFromTin2Dialog.isOpenTxt();
		boolean isTif = this.shpSlopePointFromTin2Dialog.isOpenTif();

		landReport.report(Reportable.REPORT, "地形 TIN(.txt) = " + isTxt);
		landReport.report(Reportable.REPORT, "地形 TIFF(標高) = " + isTif);

		// ---------------------------------------------------------------------------------------

		double samplingPitch = this.shpSlopePointFromTin2Dialog.getSamplingPitch();
		double distanceFromSaplingPoint = this.shpSlopePointFromTin2Dialog.getDistanceFromSaplingPoint();
		double slopeAngleMin = this.shpSlopePointFromTin2Dialog.getSlopeAngleMin();
		double slopeAngleMax = this.shpSlopePointFromTin2Dialog.getSlopeAngleMax();

		landReport.report(Reportable.REPORT, "サンプリングピッチメートル） = " + samplingPitch);
		landReport.report(Reportable.REPORT, "サンプリング点から上流への距離（メートル） = " + distanceFromSaplingPoint);
		landReport.report(Reportable.REPORT, "勾配の範囲（最低の角度） = " + slopeAngleMin);
		landReport.report(Reportable.REPORT, "勾配の範囲（最高の角度） = " + slopeAngleMax);

		// The angle bounds are turned into the elevation differences expected over the sampling
		// distance, for the report only; process33 compares angles instead. Example: 100 m at 5
		// degrees gives 100 × tan 5° ≈ 8.7 m, and at 30 degrees 100 × tan 30° ≈ 57.7 m.
		double slopeAngleMinRadian = Math.toRadians(slopeAngleMin);
		double slopeAngleMaxRadian = Math.toRadians(slopeAngleMax);
		double differenceElevationMin = distanceFromSaplingPoint * Math.tan(slopeAngleMinRadian);
		double differenceElevationMax = distanceFromSaplingPoint * Math.tan(slopeAngleMaxRadian);

		landReport.report(Reportable.REPORT,
				" 距離" + distanceFromSaplingPoint + "mでの最低標高差 = " + Fmt.fmt(differenceElevationMin, 1));
		landReport.report(Reportable.REPORT,
				" 距離" + distanceFromSaplingPoint + "mでの最高標高差 = " + Fmt.fmt(differenceElevationMax, 1));

		// ---------------------------------------------------------------------------------------

		if (this.shpSlopePointFromTin2Dialog.isFieldNameRecordNumber()) {

			// Each enabled optional field name is echoed to the report. Whether the field is
			// actually created, which needs a non-empty name, is decided again in processSaveShp.
			String fieldName = this.shpSlopePointFromTin2Dialog.getFieldNameRecordNumber();

			landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + fieldName + "」");
		}

		if (this.shpSlopePointFromTin2Dialog.isFieldNameSamplingNumber()) {

			String fieldName = this.shpSlopePointFromTin2Dialog.getFieldNameSamplingNumber();

			landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + fieldName + "」");

		}

		if (this.shpSlopePointFromTin2Dialog.isFieldNameSlopeAngle()) {

			String fieldName = this.shpSlopePointFromTin2Dialog.getFieldNameSlopeAngle();

			landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + fieldName + "」");

		}

		if (this.shpSlopePointFromTin2Dialog.isFieldNameLength2D()) {

			String fieldName = this.shpSlopePointFromTin2Dialog.getFieldNameLength2D();

			landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + fieldName + "」");

		}

		if (this.shpSlopePointFromTin2Dialog.isFieldNameDifferenceInElevation()) {

			String fieldName = this.shpSlopePointFromTin2Dialog.getFieldNameDifferenceInElevation();

			landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + fieldName + "」");

		}

		appMediator.showReportLastRow();

		// ---------------------------------------------------------------------------------------

		this.process03(infoChecked, infoConfirm, epsgZone0Extent);
	}

	/**
	 * サンプリング・ファイルを処理する
	 * 
	 * @param infoChecked     処理前データ情報
	 * @param infoConfirm     処理結果情報
	 * @param epsgZone0Extent 処理するデータの範囲
	 */
	private void process03(CheckInfo infoChecked, CheckInfo infoConfirm, Rect3d epsgZone0Extent) {

		// The segment tile covers every polyline and polygon target and serves only to select
		// nearby terrain. The targets themselves are read again later, file by file, in process31.
		CheckSegmentTile checkSegmentTile = process10(infoChecked, infoConfirm);
		if (checkSegmentTile == null) {
			return;
		}

		boolean isTxt = this.shpSlopePointFromTin2Dialog.isOpenTxt();
		boolean isTif = this.shpSlopePointFromTin2Dialog.isOpenTif();

		TriPointTile triPointTile = null;
		RectGridXY rectGridXy = null;
		// TIN text wins when both flags are set. From here on exactly one of triPointTile and
		// rectGridXy is non-null, and process33 relies on that to choose how it builds each
		// profile.
		if (isTxt) {

			triPointTile = process20_txt(checkSegmentTile, infoChecked, infoConfirm);
			if (triPointTile == null) {
				return;
			}

		} else if (isTif) {

			rectGridXy = process20_tif(checkSegmentTile, infoChecked, infoConfirm);
			if (rectGridXy == null) {
				return;
			}

		} else {

			ErrorLog.println("SHPSlopePointFromTin2Action::process03 txt and tif both not");

			return;

		}

		// ---------------------------------------------------------------------------------------

		process30(triPointTile, rectGridXy, infoChecked, infoConfirm, epsgZone0Extent);

	}

	/**
	 * ターゲットとなるシェープファイルを読み込む
	 * 
	 * @param infoChecked 処理前データ情報
	 * @param infoConfirm 処理結果情報
	 * @return ポリライン・ポリゴンの線分タイル
	 */
	private CheckSegmentTile process10(CheckInfo infoChecked, CheckInfo infoConfirm) {

		// In file mode the path is a single shapefile; in folder mode the shapefiles in that
		// folder are listed, and a null listing stops the run.
		boolean fileOrFolderFile = this.shpSlopePointFromTin2Dialog.isFileOrFolderFile();

		File[] shpFiles;
		if (fileOrFolderFile) {

			shpFiles = new File[1];

			String openShp = this.shpSlopePointFromTin2Dialog.getOpenShp();

			shpFiles[0] = new File(openShp);

			if (!shpFiles[0].exists()) {

				landReport.report(Reportable.WARNING, "ファイル[" + openShp + "]がありません");
				return null;

			}

		} else {

			String openShp = this.shpSlopePointFromTin2Dialog.getOpenShp();

			File shpDir = new File(openShp);

			if (!shpDir.exists()) {

				landReport.report(Reportable.WARNING, "フォルダ[" + openShp + "]がありません");
				return null;

			}

			shpFiles = SHPUtil.listupShpFiles(shpDir, landReport);
			if (shpFiles == null) {
				return null;
			}

		}

		ArrayList<SHPData> arrayList = new ArrayList<SHPData>(shpFiles.length);

		// Unreadable files are skipped and point files are only warned about, so the tile is built
		// from the readable polyline and polygon files alone. If none remain, null stops the run.
		for (int i = 0; i < shpFiles.length; ++i) {

			SHPData shpData = SHPReadAction.readShpFile(shpFiles[i], appMediator);
			if (shpData == null) {
				continue;
			}

			if (shpData.isPoly()) {

				arrayList.add(shpData);

			} else {

				landReport.report(Reportable.WARNING, shpFiles[i].getAbsolutePath() + " ポリライン・ポリゴンのシェープファイルではありません");

			}

		}

		if (arrayList.isEmpty()) {

			landReport.report(Reportable.WARNING, "ポリライン・ポリゴンのシェープファイルがありません");

			return null;
		}

		SHPData[] shpData = SHPDataUtil.systemArraycopy(arrayList);
		Chk.wrt("SHPSlopePointFromTin2Action::process10 shpData.length = " + shpData.length);

		// ---------------------------------------------------------------------------------------

		CheckSegmentTile checkSegmentTile = SHPDataUtil.createCheckSegmentTile(shpData, landReport);
		Chk.wrt("SHPSlopePointFromTin2Action::process10 segment size = " + Fmt.insertComma(checkSegmentTile.size()));

		return checkSegmentTile;
	}

	/**
	 * TIN(.txt)を読み込み、ポリラインに関係する三角ポリゴンを集める
	 * 
	 * @param checkSegmentTile ポリラインの線分タイル
	 * @param infoChecked      処理前データ情報
	 * @param infoConfirm      処理結果情報
	 * @return 関係する三角ポリゴンのタイル
	 */
	private TriPointTile process20_txt(CheckSegmentTile checkSegmentTile, CheckInfo infoChecked, CheckInfo infoConfirm) {

		String openTxt = this.shpSlopePointFromTin2Dialog.getOpenTxt();

		// The TIN path is a folder, and every .txt file listed in it is read in turn.
		File folder = new File(openTxt);
		if (!folder.exists()) {

			landReport.report(Reportable.WARNING, folder.getAbsolutePath() + "TIN(.txt)のフォルダがありません");
			return null;
		}

		File[] files = TXTFileUtil.listupTxtFiles(folder, landReport);
		if (files == null || files.length == 0) {
			return null;
		}

		landReport.report(Reportable.REPORT, folder.getAbsolutePath() + " .txtファイル数=" + Fmt.insertComma(files.length));

		appMediator.showReportLastRow();

		// ---------------------------------------------------------------------------------------

		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(1000000);

		// pickList is a scratch list handed to every pickSegmentByTriangle call. Only the returned
		// count is used: a count above zero means the triangle touches at least one target
		// segment.
		@SuppressWarnings("rawtypes")
		ArrayList pickList = new ArrayList();

		// ---------------------------------------------------------------------------------------

		measureCountAll = files.length;

		// measureCountAll and measureCountCurrent are updated per file, together with a label that
		// holds the 1-based file position and the file name.
		for (int nf = 0; nf < files.length; ++nf) {

			measureCountCurrent = nf;

			measureString1 = "リード TIN(.txt) " + (nf + 1) + " / " + files.length + " " + files[nf].getName();

			TriPoint[] triPoint = TINTxtReaderUtil.createTriPointArray(files[nf], landReport, true);
			if (triPoint != null) {

				int count = 0;

				for (int i = 0; i < triPoint.length; ++i) {

					TriPoint trp = triPoint[i];

					int pickCount = checkSegmentTile.pickSegmentByTriangle(trp.apex0.x, trp.apex0.y, trp.apex1.x,
							trp.apex1.y, trp.apex2.x, trp.apex2.y, pickList);
					if (pickCount > 0) {

						// Each kept triangle gets cloned apexes, so the stored copies share no
						// Point3d objects with the array returned by the reader.
						arrayList.add(
								new TriPoint((Point3d) trp.apex0.clone(), (Point3d) trp.apex1.clone(), (Point3d) trp.apex2.clone()));
						++count;
					}
				}

				landReport.report(Reportable.REPORT, "関係する三角ポリゴンの数 = " + Fmt.insertComma(count));

				appMediator.showReportLastRow();
			}
		}

		// ---------------------------------------------------------------------------------------

		if (arrayList.isEmpty()) {

			landReport.report(Reportable.WARNING, "関係する三角ポリゴンがありません");

			return null;
		}

		// Triangles kept from all files are merged into one tile, which process33 queries for
		// heights along each polyline.
		TriPoint[] triPoint = TriPointUtil.systemArraycopy(arrayList);

		TriPointTile triPoints = TriPointTileUtil.createTriPointTile(triPoint);

		landReport.report(Reportable.REPORT, "関係する三角ポリゴンの総数 = " + Fmt.insertComma(triPoint.length));

		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		// ---------------------------------------------------------------------------------------

		return triPoints;
	}

	/**
	 * ポリラインの範囲に重なるTIFF(標高)を読み込む
	 * 
	 * @param checkSegmentTile ポリラインの線分タイル
	 * @param infoChecked      処理前データ情報
	 * @param infoConfirm      処理結果情報
	 * @return 標高グリッド
	 */
	private RectGridXY process20_tif(CheckSegmentTile checkSegmentTile, CheckInfo infoChecked, CheckInfo infoConfirm) {

		// The bounding rectangle of all target segments is the filter for the TIFF files.
		Rect2d rect0 = checkSegmentTile.getRect2d();
		if (rect0 == null) {
			ErrorLog.println("SHPSlopePointFromTin2Action::process20_tif rect2d0 is null");
			return null;
		}

		String openTif = this.shpSlopePointFromTin2Dialog.getOpenTif();

		File folder = new File(openTif);
		if (!folder.exists()) {

			landReport.report(Reportable.WARNING, folder.getAbsolutePath() + "TIFF(標高)のフォルダがありません");
			return null;
		}

		File[] files = TIFFileUtil.listupTifFiles(folder, landReport);
		if (files == null || files.length == 0) {
			return null;
		}

		// ---------------------------------------------------------------------------------------

		ArrayList<File> arrayList = new ArrayList<File>(files.length);

		for (int i = 0; i < files.length; ++i) {

			// Only the header of each file is read to test whether its image rectangle intersects
			// the target rectangle, so full rasters are loaded only for overlapping files.
			if (TIFElevReadUtil.readOnlyHeader(files[i], landReport).getRect2dImage().isIntersect(rect0)) {
				arrayList.add(files[i]);
			}
		}

		if (arrayList.isEmpty()) {

			landReport.report(Reportable.WARNING, "関係するTIFF(標高）ファイルがありません");

			return null;
		}

		File[] usedFiles = FileFileUtil.systemArraycopy(arrayList);

		// ---------------------------------------------------------------------------------------

		landReport.report(Reportable.REPORT, folder.getAbsolutePath() + " .tifファイル数(全体)=" + Fmt.insertComma(files.length));
		landReport.report(Reportable.REPORT,
				folder.getAbsolutePath() + " .tifファイル数(重複)=" + Fmt.insertComma(usedFiles.length));

		appMediator.showReportLastRow();

		// ---------------------------------------------------------------------------------------

		boolean epsgZone0 = false;
		// The grid is built only from the overlapping files, with epsgZone0 passed as false.
		RectGridXY rectGridXyBas = TIFElevReadUtil.createRectGridXy(usedFiles, infoChecked, landReport, epsgZone0);

		if (rectGridXyBas == null) {
			ErrorLog.println("SHPSlopePointFromTin0Action::process03 null rectGridXyBas");
			return null;
		}

		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		// ---------------------------------------------------------------------------------------

		return rectGridXyBas;
	}

	/**
	 * ターゲットのシェープファイルごとに保存先を決めて処理する
	 * 
	 * @param infoChecked 処理前データ情報
	 * @param infoConfirm 処理結果情報
	 */
	private void process30(TriPointTile triPointTile, RectGridXY rectGridXyBas, CheckInfo infoChecked, CheckInfo infoConfirm,
			Rect3d epsgZone0Extent) {

		// The targets are resolved again from the dialog instead of reusing the SHPData read in
		// process10. In folder mode the output settings are folders and each target gets outputs
		// named after it; in file mode they are full file paths.
		boolean fileOrFolderFile = this.shpSlopePointFromTin2Dialog.isFileOrFolderFile();

		File[] shpFiles = null;

		if (!fileOrFolderFile) {

			String openShp = this.shpSlopePointFromTin2Dialog.getOpenShp();

			File shpDir = new File(openShp);

			if (!shpDir.exists()) {

				landReport.report(Reportable.WARNING, "フォルダ[" + openShp + "]がありません");

				return;
			}

			shpFiles = SHPUtil.listupShpFiles(shpDir, landReport);
			if (shpFiles == null) {
				return;
			}

			// ---------------------------------------------------------------------------------------

			File saveFolderPoint = null;
			// An output folder that does not exist is reported and dropped, so that output is
			// skipped for every target. An empty or null setting disables it without a warning.
			String saveShpPoint = this.shpSlopePointFromTin2Dialog.getSaveShpPoint();
			if (saveShpPoint != null && saveShpPoint.length() > 0) {

				saveFolderPoint = new File(saveShpPoint);
				if (!saveFolderPoint.exists()) {
					landReport.report(Reportable.WARNING,
							"保存するシェープファイルのフォルダ " + saveFolderPoint.getAbsolutePath() + "　がありません");

					saveFolderPoint = null;
				}
			}

			// ---------------------------------------------------------------------------------------

			File saveFolderPolyline = null;
			String saveShpPolyline = this.shpSlopePointFromTin2Dialog.getSaveShpPolyline();
			if (saveShpPolyline != null && saveShpPolyline.length() > 0) {

				saveFolderPolyline = new File(saveShpPolyline);
				if (!saveFolderPolyline.exists()) {
					landReport.report(Reportable.WARNING,
							"保存するシェープファイルのフォルダ " + saveFolderPolyline.getAbsolutePath() + "　がありません");

					saveFolderPolyline = null;
				}
			}

			// ---------------------------------------------------------------------------------------

			File saveFolderKml = null;
			String saveKml = this.shpSlopePointFromTin2Dialog.getSaveKml();
			if (saveKml != null && saveKml.length() > 0) {

				saveFolderKml = new File(saveKml);

				if (!saveFolderKml.exists()) {
					landReport.report(Reportable.WARNING, saveFolderKml.getAbsolutePath() + " フォルダがありません");

					saveFolderKml = null;
				}
			}

			// ---------------------------------------------------------------------------------------

			for (int i = 0; i < shpFiles.length; ++i) {

				// With a body name of roads taken from roads.shp, the outputs become roads.shp in
				// the point and polyline folders and roads.kml in the KML folder.
				String bodyName = StringUtil.getBodyName(shpFiles[i].getName());

				File saveShpFilePoint = null;
				if (saveFolderPoint != null) {
					saveShpFilePoint = new File(saveFolderPoint, bodyName + ".shp");
				}

				File saveShpFilePolyline = null;
				if (saveFolderPolyline != null) {
					saveShpFilePolyline = new File(saveFolderPolyline, bodyName + ".shp");
				}

				File saveKmlFile = null;
				if (saveFolderKml != null) {
					saveKmlFile = new File(saveFolderKml, bodyName + ".kml");
				}

				// -------------------------------------------------------------------------------------

				consecutiveChecked = 0;
				// Both running counters restart for each target file, so the entries added to
				// infoChecked and infoConfirm are numbered from 1 within each file.
				consecutiveConfirm = 0;

				process31(shpFiles[i], triPointTile, rectGridXyBas, saveShpFilePoint, saveShpFilePolyline, saveKmlFile,
						infoChecked, infoConfirm, epsgZone0Extent);
				// Cancellation is checked only between files, after process31 returns.
				if (measureCanceled) {
					return;
				}

			}

		} else {

			String openShp = this.shpSlopePointFromTin2Dialog.getOpenShp();

			File shpFile = new File(openShp);

			if (!shpFile.exists()) {

				landReport.report(Reportable.WARNING, "ファイル[" + openShp + "]がありません");

				return;

			}

			// ---------------------------------------------------------------------------------------

			File saveShpFilePoint = null;
			String saveShpPoint = this.shpSlopePointFromTin2Dialog.getSaveShpPoint();
			if (saveShpPoint != null && saveShpPoint.length() > 0) {
				// A missing .shp extension is appended; for example, a setting of out/points
				// becomes out/points.shp.
				if (!StringUtil.isSameExtension(saveShpPoint, "shp")) {
					saveShpPoint += ".shp";
				}
				saveShpFilePoint = new File(saveShpPoint);
			}

			// ---------------------------------------------------------------------------------------

			File saveShpFilePolyline = null;
			String saveShpPolyline = this.shpSlopePointFromTin2Dialog.getSaveShpPolyline();
			if (saveShpPolyline != null && saveShpPolyline.length() > 0) {
				if (!StringUtil.isSameExtension(saveShpPolyline, "shp")) {
					saveShpPolyline += ".shp";
				}
				saveShpFilePolyline = new File(saveShpPolyline);
			}

			// ---------------------------------------------------------------------------------------

			File saveKmlFile = null;
			String saveKml = this.shpSlopePointFromTin2Dialog.getSaveKml();
			if (saveKml != null && saveKml.length() > 0) {
				// The KML output accepts either a .kml or a .kmz name and appends .kml otherwise.
				if (!StringUtil.isSameExtension(saveKml, "kml")
						&& !StringUtil.isSameExtension(saveKml, "kmz")) {
					saveKml += ".kml";
				}
				saveKmlFile = new File(saveKml);
			}

			// ---------------------------------------------------------------------------------------

			consecutiveChecked = 0;
			consecutiveConfirm = 0;

			process31(shpFile, triPointTile, rectGridXyBas, saveShpFilePoint, saveShpFilePolyline, saveKmlFile, infoChecked,
					infoConfirm, epsgZone0Extent);

		}
	}

	/**
	 * サンプリング・ファイルを処理する
	 * 
	 * @param infoChecked 処理前データ情報
	 * @param infoConfirm 処理結果情報
	 */
	private void process31(File srcFile, TriPointTile triPointTile, RectGridXY rectGridXyBas, File saveShpFilePoint,
			File saveShpFilePolyline, File saveKmlFile, CheckInfo infoChecked, CheckInfo infoConfirm, Rect3d epsgZone0Extent) {

		measureString0 = srcFile.getName();

		SHPData srcShpData = SHPReadAction.readShpFile(srcFile, appMediator);
		if (srcShpData == null) {
			return;
		}

		// ---------------------------------------------------------------------------------------

		if (!srcShpData.isPolyline()) {

			// Polygon files pass process10 but are rejected here, because only polylines are
			// sampled.
			landReport.report(Reportable.WARNING, srcFile.getAbsolutePath() + " ポリラインのシェープファイルではありません");
			return;

		}

		// ---------------------------------------------------------------------------------------

		SHPRecord[] records = srcShpData.getRecordArrayAlive();
		if (records == null) {
			return;
		}

		landReport.report(Reportable.REPORT, srcFile.getName() + " レコード数=" + Fmt.insertComma(records.length));

		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		// ---------------------------------------------------------------------------------------

		measureCountAll = records.length;

		// process32 receives the 1-based record number for its messages. Results are not returned;
		// they accumulate in each record's temporary slot.
		for (int nr = 0; nr < records.length; ++nr) {

			measureCountCurrent = nr;

			measureString0 = "処理 " + (nr + 1) + " / " + records.length;

			process32(srcFile, nr + 1, records[nr], triPointTile, rectGridXyBas, infoChecked, infoConfirm);
		}

		appMediator.updateMemoryStatus();

		// ---------------------------------------------------------------------------------------

		boolean exists = false;

		// Outputs are written only if at least one record collected a DataSet; otherwise no file
		// is created for this target.
		for (int i = 0; i < records.length; ++i) {

			if (records[i].getTemporary() != null) {

				exists = true;

				break;
			}
		}

		if (!exists) {

			return;

		}

		// ---------------------------------------------------------------------------------------

		if (saveShpFilePoint != null) {

			// The same records feed both shapefile outputs: true writes each sampling point, and
			// false writes the cut profile part.
			processSaveShp(srcShpData, records, true, saveShpFilePoint);

		}

		// ---------------------------------------------------------------------------------------

		if (saveShpFilePolyline != null) {

			processSaveShp(srcShpData, records, false, saveShpFilePolyline);

		}

		// ---------------------------------------------------------------------------------------

		if (saveKmlFile != null) {

			processSaveKml(srcShpData, records, saveKmlFile);

		}
	}

	/**
	 * サンプリング・ファイルを処理する
	 * 
	 * @param infoChecked 処理前データ情報
	 * @param infoConfirm 処理結果情報
	 */
	private void process32(File srcShpFile, int nRecord, SHPRecord record, TriPointTile triPointTile,
			RectGridXY rectGridXyBas, CheckInfo infoChecked, CheckInfo infoConfirm) {

		SHPPolyline[] shpPolylines = record.getShpPolylineAlive();

		if (shpPolylines == null || shpPolylines.length == 0) {

			landReport.report(Reportable.WARNING, srcShpFile.getName() + " レコード番号=" + nRecord + " ポリラインがありません");
			return;
		}

		// Each alive part of a multi-part record is sampled on its own, but all parts share the
		// record's single result list.
		for (int np = 0; np < shpPolylines.length; ++np) {

			process33(srcShpFile, nRecord, record, shpPolylines[np], triPointTile, rectGridXyBas, infoChecked, infoConfirm);

		}
	}

	/**
	 * サンプリング・ファイルを処理する
	 * 
	 * @param infoChecked 処理前データ情報
	 * @param infoConfirm 処理する確認用モード3次元データ
	 */
	private void process33(File srcShpFile, int nRecord, SHPRecord record, SHPPolyline shpPolyline, TriPointTile triPointTile,
			RectGridXY rectGridXyBas, CheckInfo infoChecked, CheckInfo infoConfirm) {

		Polyline3d polyline3d = shpPolyline.createPolyline3d();

		Polyline3d profile02 = null;

		// The TIN path drapes the 2D vertices onto the triangles, while the grid path samples a
		// profile from the elevation grid. Either result needs at least two points before it can
		// be sampled.
		if (triPointTile != null) {

			profile02 = triPointTile.processTo3DSingle(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), null, true);

		} else if (rectGridXyBas != null) {

			profile02 = RectGridXYProfile.getProfile0(rectGridXyBas, polyline3d.createPolyline2d());

		} else {

			ErrorLog.println("SHPSlopePointFromTin2Action::process33 triPointTile and rectGridXy both null");
			return;

		}

		if (profile02 == null || profile02.size() < 2) {
			landReport.report(Reportable.WARNING,
					srcShpFile.getName() + " レコード番号=" + nRecord + " のポリラインが三次元化できません");
			return;
		}

		// ---------------------------------------------------------------------------------------

		boolean reversed = false;

		// Profile and polyline are reversed together when the start is higher than the end, so
		// sampling runs from the lower end towards the higher end. For example, ends at 120 m and
		// 80 m are flipped.
		if (profile02.getFirstZ() > profile02.getLastZ()) {

			/** 標高値が小さい点から大きい点に向かうように */

			polyline3d.reverse();

			profile02.reverse();

			reversed = true;
		}

		// ---------------------------------------------------------------------------------------

		double length2D = polyline3d.getLength2D();

		// length2D, taken from the polyline, bounds every sampling distance. origin is a copy of
		// the oriented profile used for the checked entry.
		Polyline3d origin = (Polyline3d) profile02.clone();

		Point3d point3d0 = origin.getFirstPoint();

		// ---------------------------------------------------------------------------------------

		String message = "レコード番号=" + nRecord;
		message += " 長さ(2D)=" + Fmt.fmt(length2D, 3);
		if (reversed) {
			message += " 点列の順序を反転";
		}

		// ---------------------------------------------------------------------------------------

		++consecutiveChecked;

		// Exactly one checked entry is added per polyline that could be profiled, numbered by
		// consecutiveChecked.
		infoChecked.addInfo(consecutiveChecked, message, origin, point3d0, origin);

		// ---------------------------------------------------------------------------------------

		double samplingPitch = this.shpSlopePointFromTin2Dialog.getSamplingPitch();

		double slopeAngleMin = this.shpSlopePointFromTin2Dialog.getSlopeAngleMin();

		double slopeAngleMax = this.shpSlopePointFromTin2Dialog.getSlopeAngleMax();

		double distanceFromSaplingPoint = this.shpSlopePointFromTin2Dialog.getDistanceFromSaplingPoint();

		// The iteration cap bounds the loop. With a pitch of zero, every pass samples distance 0,
		// and only the cap ends it.
		for (int ns = 0; ns < 1000000; ++ns) {

			DataSet dataSet = null;

			// -------------------------------------------------------------------------------------

			double length0 = samplingPitch * ns;

			if (length0 >= length2D) {

				break;

			}

			// -------------------------------------------------------------------------------------

			Point3d point3dInit = profile02.getPointDistance2D(length0);
			// A null point ends the sampling for this polyline.
			if (point3dInit == null) {

				break;

			}

			// length02 is the far end of the window ahead of the sample. Inside the polyline, the
			// full distance is used; otherwise the window is cut at the last point. Example with
			// pitch 10, distance 20 and length 95: samples at 0 to 70 get full 20 m windows,
			// samples at 80 and 90 get shortened windows of 15 and 5 m, and 100 stops the loop.
			double length02 = length0 + distanceFromSaplingPoint;

			if (length02 < length2D) {

				Point3d point3dFinal = profile02.getPointDistance2D(length02);
				if (point3dFinal == null) {
					// A missing end point abandons all remaining samples of this polyline, not
					// just this one.
					return;
				}

				// The slope is the absolute rise over the window's horizontal length, in degrees,
				// so falling windows count the same as rising ones. A 5 m difference over 20 m
				// gives atan(0.25) ≈ 14.04 degrees. Both bounds are inclusive.
				double differenceOfElevation = Math.abs(point3dFinal.z - point3dInit.z);

				double slopeDegree = Math.toDegrees(Math.atan2(differenceOfElevation, distanceFromSaplingPoint));

				if (slopeAngleMin <= slopeDegree && slopeDegree <= slopeAngleMax) {

					Polyline3d polyline3dForward = null;
					// At the first sample the whole profile is the forward part. Later samples
					// drop everything before length0. The result is then trimmed to the window
					// length, which gives the polyline that the polyline shapefile output writes.
					if (ns == 0) {
						polyline3dForward = (Polyline3d) profile02.clone();
					} else {
						polyline3dForward = Polyline3dUtil.getPartPolylineLatter(profile02, length0);
					}

					Polyline3d polyline3dPart = Polyline3dUtil.getPartPolylineFirst(polyline3dForward, distanceFromSaplingPoint);

					// samplingID keeps the zero-based loop index, so the numbers in saved files
					// skip samples that failed the angle test.
					dataSet = new DataSet(polyline3dPart, differenceOfElevation);

					dataSet.point3dInit = (Point3d) point3dInit.clone();
					dataSet.samplingID = ns;
					dataSet.length2D = distanceFromSaplingPoint;
					dataSet.slopeDegree = slopeDegree;

					Point3d point3d = (Point3d) point3dInit.clone();

					String message2 = "レコード番号=" + nRecord;
					message2 += " サンプリング番号=" + (ns + 1);
					message2 += " 勾配=" + Fmt.fmt(slopeDegree, 3);

					++consecutiveConfirm;

					infoConfirm.addInfo(consecutiveConfirm, message2, point3d, point3d);

				}

			} else {

				Point3d point3dFinal = profile02.getLastPoint();

				// length03 is the horizontal distance left to the end. It must lie in (0,
				// distance]; a value outside that range stops the sampling of this polyline.
				double length03 = length2D - length0;

				if (length03 <= 0) {

					ErrorLog.println("SHPSlopePointFromTin2Action::process33 length02 = " + length03);
					return;

				} else if (length03 > distanceFromSaplingPoint) {

					ErrorLog.println("SHPSlopePointFromTin2Action::process33 length02 = " + length03);
					return;

				} else {

					double differenceOfElevation = Math.abs(point3dFinal.z - point3dInit.z);

					// Here the shortened length03 is the run, so a 3 m rise over the last 5 m
					// gives atan(0.6) ≈ 30.96 degrees, and length2D stores 5 rather than the
					// configured distance.
					double slopeDegree = Math.toDegrees(Math.atan2(differenceOfElevation, length03));

					if (slopeAngleMin <= slopeDegree && slopeDegree <= slopeAngleMax) {

						Polyline3d lineLater = null;
						// The tail window keeps the forward part whole, without trimming, because
						// it already ends at the last point.
						if (ns == 0) {
							lineLater = (Polyline3d) profile02.clone();
						} else {
							lineLater = Polyline3dUtil.getPartPolylineLatter(profile02, length0);
						}

						dataSet = new DataSet(lineLater, differenceOfElevation);

						dataSet.point3dInit = (Point3d) point3dInit.clone();
						dataSet.samplingID = ns;
						dataSet.length2D = length03;
						dataSet.slopeDegree = slopeDegree;

						Point3d point3d = (Point3d) point3dInit.clone();

						String message2 = "レコード番号=" + nRecord;
						message2 += " サンプリング番号=" + (ns + 1);
						message2 += " 勾配=" + Fmt.fmt(slopeDegree, 3);
						// Only tail entries add the shortened distance to the message.
						message2 += " 距離=" + Fmt.fmt(length03);

						++consecutiveConfirm;

						infoConfirm.addInfo(consecutiveConfirm, message2, point3d, point3d);

					}

				}

			}

			// -------------------------------------------------------------------------------------

			if (dataSet != null) {

				// Results for all parts of a record are appended to a list that is created on
				// first use in the record's temporary slot. A null slot later means the record
				// produced no samples.
				@SuppressWarnings("unchecked")
				ArrayList<DataSet> arrayList = (ArrayList<DataSet>) record.getTemporary();
				if (arrayList == null) {
					arrayList = new ArrayList<DataSet>();
					record.setTemporary(arrayList);
				}

				arrayList.add(dataSet);

			}

		}
	}

	/**
	 * シェープファイルを保存する
	 * 
	 * @param srcShpData
	 * @param records
	 * @param setPoint   true=点、false=ポリライン
	 * @param destShpFile
	 */
	private void processSaveShp(SHPData srcShpData, SHPRecord[] records, boolean setPoint, File destShpFile) {

		SHPData destShpData = SHPDataUtil.createShpData(srcShpData, destShpFile, landReport);

		// The destination takes its structure from the source data, and then its shape type is
		// overridden. In the shapefile specification 11 is PointZ and 13 is PolyLineZ, matching
		// the 3D points and profile parts written below.
		if (setPoint) {

			destShpData.setShapeType(11);

		} else {

			destShpData.setShapeType(13);

		}

		// ---------------------------------------------------------------------------------------

		String fieldNameRecord = null;
		String fieldNameSampling = null;
		String fieldNameSlopeAngle = null;
		String fieldNameLength2D = null;
		String fieldNameDifferenceInElevation = null;

		// ---------------------------------------------------------------------------------------

		if (this.shpSlopePointFromTin2Dialog.isFieldNameRecordNumber()) {

			fieldNameRecord = this.shpSlopePointFromTin2Dialog.getFieldNameRecordNumber();

			// A field is appended only when it is enabled and its name is non-empty. An empty name
			// is reset to null, so the record loop skips it. Integer fields are numeric, 9 wide
			// with no decimals.
			if (fieldNameRecord != null && fieldNameRecord.length() > 0) {

				destShpData.appendAttribute(fieldNameRecord, 'N', 9, 0, null);

			} else {

				fieldNameRecord = null;
			}
		}

		// ---------------------------------------------------------------------------------------

		if (this.shpSlopePointFromTin2Dialog.isFieldNameSamplingNumber()) {

			fieldNameSampling = this.shpSlopePointFromTin2Dialog.getFieldNameSamplingNumber();

			if (fieldNameSampling != null && fieldNameSampling.length() > 0) {

				destShpData.appendAttribute(fieldNameSampling, 'N', 9, 0, null);

			} else {

				fieldNameSampling = null;
			}
		}

		// ---------------------------------------------------------------------------------------

		if (this.shpSlopePointFromTin2Dialog.isFieldNameSlopeAngle()) {

			fieldNameSlopeAngle = this.shpSlopePointFromTin2Dialog.getFieldNameSlopeAngle();

			if (fieldNameSlopeAngle != null && fieldNameSlopeAngle.length() > 0) {

				// Double fields use width 8 with 3 decimals, so a slope is stored like 14.036.
				destShpData.appendAttribute(fieldNameSlopeAngle, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);

			} else {

				fieldNameSlopeAngle = null;
			}
		}

		// ---------------------------------------------------------------------------------------

		if (this.shpSlopePointFromTin2Dialog.isFieldNameLength2D()) {

			fieldNameLength2D = this.shpSlopePointFromTin2Dialog.getFieldNameLength2D();

			if (fieldNameLength2D != null && fieldNameLength2D.length() > 0) {

				destShpData.appendAttribute(fieldNameLength2D, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);

			} else {

				fieldNameLength2D = null;
			}
		}

		// ---------------------------------------------------------------------------------------

		if (this.shpSlopePointFromTin2Dialog.isFieldNameDifferenceInElevation()) {

			fieldNameDifferenceInElevation = this.shpSlopePointFromTin2Dialog.getFieldNameDifferenceInElevation();

			if (fieldNameDifferenceInElevation != null && fieldNameDifferenceInElevation.length() > 0) {

				destShpData.appendAttribute(fieldNameDifferenceInElevation, 'N', FIELD_LENGTH_8,
						DECIMAL_PLACE_3, null);

			} else {

				fieldNameDifferenceInElevation = null;
			}
		}

		// ---------------------------------------------------------------------------------------

		int countRecord = 0;

		// Every DataSet of a source record becomes its own output record. The source attributes
		// are copied first and then the enabled extra fields are set. The record number is the
		// 1-based index in the alive record array, not the source file's record id.
		for (int i = 0; i < records.length; ++i) {

			@SuppressWarnings("unchecked")
			ArrayList<DataSet> arrayList0 = (ArrayList<DataSet>) records[i].getTemporary();

			if (arrayList0 != null) {

				Object[] array0 = arrayList0.toArray();

				DataSet[] dataSets = new DataSet[array0.length];

				System.arraycopy(array0, 0, dataSets, 0, array0.length);

				for (int j = 0; j < dataSets.length; ++j) {

					SHPRecord newRecord = destShpData.createNewRecord();

					SHPRecordUtil.copyAttribute(records[i], newRecord);

					if (fieldNameRecord != null) {
						newRecord.setAttributeInt(fieldNameRecord, i + 1);
					}

					if (fieldNameSampling != null) {
						// The sampling number is samplingID plus one, so the first sample of a
						// polyline is 1.
						newRecord.setAttributeInt(fieldNameSampling, dataSets[j].getSamplingNumber());
					}

					if (fieldNameSlopeAngle != null) {
						newRecord.setAttributeDouble(fieldNameSlopeAngle, dataSets[j].slopeDegree);
					}

					if (fieldNameLength2D != null) {
						newRecord.setAttributeDouble(fieldNameLength2D, dataSets[j].length2D);
					}

					if (fieldNameDifferenceInElevation != null) {
						newRecord.setAttributeDouble(fieldNameDifferenceInElevation, dataSets[j].getDifferenceOfElevation());
					}

					if (setPoint) {

						SHPRecordUtil.addPoint3d(newRecord, dataSets[j].point3dInit);

					} else {

						SHPRecordUtil.addPolyline3d(newRecord, dataSets[j].polyline3dPart);

					}

					destShpData.addRecord(newRecord);

					++countRecord;

				}
			}
		}

		// ---------------------------------------------------------------------------------------

		boolean canceled = !hasLicense;

		// The writer receives the inverse of hasLicense as its canceled flag, together with a
		// message holding the record count.
		String message = "レコード数=" + Fmt.insertComma(countRecord);

		boolean flagOK = SHPWriteUtil.writeShpFile(destShpData, destShpFile, landReport, message, canceled);

		// ---------------------------------------------------------------------------------------

		if (flagOK) {

			// The projection file is written only after a successful write, using the dialog's
			// coordinate system number.
			int coordinateSystemNumber = this.shpSlopePointFromTin2Dialog.getCoordSystemNumber();

			PRJWriter.writePrjFile(destShpData.getFullName(), coordinateSystemNumber, landReport);

		}
	}

	/**
	 * KMLまたはKMZファイルを保存する
	 * 
	 * @param srcShpData
	 * @param records
	 * @param destKmlFile
	 */
	private void processSaveKml(SHPData srcShpData, SHPRecord[] records, File destKmlFile) {

		// Names and points are kept in parallel lists. Each mark is named record-entry, with both
		// parts 1-based, for example 3-2 for the second stored sample of the third record. The
		// entry part counts stored results, not sampling numbers.
		ArrayList<String> arrayListName = new ArrayList<String>();

		ArrayList<Point2d> arrayListPoint = new ArrayList<Point2d>();

		// ---------------------------------------------------------------------------------------

		for (int i = 0; i < records.length; ++i) {

			@SuppressWarnings("unchecked")
			ArrayList<DataSet> arrayList0 = (ArrayList<DataSet>) records[i].getTemporary();

			if (arrayList0 != null) {

				Object[] objects = arrayList0.toArray();
				DataSet[] dataSets = new DataSet[objects.length];
				System.arraycopy(objects, 0, dataSets, 0, objects.length);

				for (int j = 0; j < dataSets.length; ++j) {

					Point3d point3dInit = dataSets[j].point3dInit;

					// Only x and y of the sampling point go to the KML, together with the dialog's
					// coordinate system number.
					Point2d point2d = new Point2d(point3dInit.x, point3dInit.y);

					arrayListName.add((i + 1) + "-" + (j + 1));
					arrayListPoint.add(point2d);

				}
			}
		}

		// No KML is written when no record holds samples.
		if (arrayListPoint.isEmpty()) {
			return;
		}

		// ---------------------------------------------------------------------------------------

		String[] markNames = StringUtil.systemArraycopy(arrayListName);

		Point2d[] point2ds = Point2dUtil.systemArraycopy(arrayListPoint);

		int epsgNumber = this.shpSlopePointFromTin2Dialog.getCoordSystemNumber();

		// ---------------------------------------------------------------------------------------

		KMLSaveUtil.saveKmlFile(markNames, point2ds, epsgNumber, destKmlFile, landReport);

	}

	/**
	 * 処理データ
	 */
	private class DataSet {

		/** サンプリング点 */
		Point3d point3dInit;

		/** サンプリング点からLength2Dのポリライン */
		final Polyline3d polyline3dPart;

		/** サンプリングのID（ゼロからのID） */
		int samplingID;

		/** 勾配 */
		double slopeDegree;

		/** サンプリング点からの距離 length2D */
		double length2D;

		/** サンプリング点からLength2D始点とLength2D終点の標高差 */
		final double differenceOfElevation;

		/**
		 * コンストラクタ
		 * 
		 * @param polyline3dPart        サンプリング点からのポリライン
		 * @param differenceOfElevation 標高差
		 */
		DataSet(Polyline3d polyline3dPart, double differenceOfElevation) {

			this.polyline3dPart = polyline3dPart;

			this.differenceOfElevation = differenceOfElevation;

			// A null part is only logged; the object is still built, and the polyline output would
			// receive that null.
			if (polyline3dPart == null) {
				ErrorLog.println("SHPSlopePointFromTin2Action::DataSet::DataSet polyline3dPart is null");
			}

		}

		/**
		 * ファイル中でのサンプリングの順序
		 * 
		 * @return ゼロからの順序+1（1、2、3・・・）
		 */
		int getSamplingNumber() {
			// Converts the zero-based loop index into the 1-based number written to the
			// sampling-number attribute.
			return samplingID + 1;
		}

		/**
		 * サンプリング点からLength2D始点とLength2D終点の標高差
		 * 
		 * @return 標高差（絶対値）
		 */
		double getDifferenceOfElevation() {
			return differenceOfElevation;
		}
	};
}
