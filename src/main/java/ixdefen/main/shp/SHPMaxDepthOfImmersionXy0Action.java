/*
 * Fills polygon shapefile attributes with height statistics from LAS point clouds and derives a
 * maximum immersion depth per polygon. processDialog checks the license and shows the dialog;
 * process00 then runs process01 through process06 in turn. process02 validates the dialog's field
 * names and builds a PointChecker from the LAS folder, process03 picks one .shp file or every .shp
 * in a folder, process04 reads, updates and writes each shapefile, and process05 and process06
 * compute per-record values. The dialog field, hasLicense and the inherited progress fields are
 * shared by these steps, so processDialog must have run before process00.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**********************************************************************
ＳＨＰ最大浸水深(ＸＹ)
**********************************************************************/

public class SHPMaxDepthOfImmersionXy0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "最大浸水深(XY)";

	/**
	 * Cell size of the XY grid walked in process06's grid branch; cell centres fall at multiples
	 * of 5 plus 2.5.
	 */
	private static final double GRID_SIZE_5 = 5.0;

	/**
	 * Serves both as the largest allowed byte length of a user-given field name and as the width
	 * of every field that process05 appends.
	 */
	private static final int FIELD_LENGTH_10 = 10;

	private static final int DECIMAL_PLACE_0 = 0;

	private static final int DECIMAL_PLACE_3 = 3;

	private static final String FIELD_NAME_COLOR = "COLOR";

	/**
	 * Values written to COLOR by process06: this one for depths of 5 or more, the next for 3 or
	 * more, then 0.5 or more, and the last for any depth above 0.
	 */
	private static final String CMYK_C40_M75 = "red";

	private static final String CMYK_C10_M35 = "purple";

	private static final String CMYK_C40_M00 = "blue";

	private static final String CMYK_C10_Y60 = "yellow";

	/**
	 * Created lazily on the first processDialog call and kept for later runs; every process step
	 * reads the user's choices from it, so it must be non-null before process00 runs.
	 */
	private SHPMaxDepthOfImmersionXy0Dialog shpMaxDepthOfImmersionXy0Dialog;

	public SHPMaxDepthOfImmersionXy0Action(boolean needs, AppMediator mediator) {
		super(MENU_NAME, needs, mediator);
	}

	/**
	 * Returns true only when the user accepted the dialog. Without a license the user is first
	 * asked to confirm limited saving, and declining ends the action before the dialog appears.
	 * This method only sets hasLicense to true; it never clears it.
	 */
	@Override
	public boolean processDialog() {
		// ライセンス判定
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			boolean isOK = appMediator.showConfirmDialog("最大浸水深(XY)", "ライセンスが設定されていないので、一部のデータしか保存しません");
			if (!isOK) {
				return false;
			}
		}
		// 最大浸水深(XY)ダイアログ
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred once; later runs only call initialize() on the
		// existing instance.
		if (null == this.shpMaxDepthOfImmersionXy0Dialog) {
			this.shpMaxDepthOfImmersionXy0Dialog = new SHPMaxDepthOfImmersionXy0Dialog("最大浸水深(XY)", this.appMediator);
			this.shpMaxDepthOfImmersionXy0Dialog.initialize();
			this.shpMaxDepthOfImmersionXy0Dialog.pack();
			this.shpMaxDepthOfImmersionXy0Dialog.setLocationToCenter(landFrame);
		} else {
			this.shpMaxDepthOfImmersionXy0Dialog.initialize();
		}
		this.shpMaxDepthOfImmersionXy0Dialog.setVisible(true);
		if (!this.shpMaxDepthOfImmersionXy0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Always returns true; problems with the input are reported through landReport or warning
	 * dialogs, not through the return value.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d allExtent) {
		process01(checkInfo, resultInfo, allExtent);
		return true;
	}

	public void process01(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d allExtent) {
		process02(checkInfo, resultInfo, allExtent);
	}

	/**
	 * Validates the dialog settings and stops at the first bad one. Each optional output field
	 * name is read only when its checkbox is on and otherwise stays null, which later steps treat
	 * as "do not write this field". An empty elevation field name is only warned about and becomes
	 * null, so processing goes on without depth or colour values.
	 */
	public void process02(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d allExtent) {
		// 標高のフィールド名
		String fieldNameElevationInput = this.shpMaxDepthOfImmersionXy0Dialog.getFieldNameElevationInput();
		if (null == fieldNameElevationInput || fieldNameElevationInput.length() == 0) {
			this.landReport.report(Reportable.WARNING, "ダイアログでポイント数のフィールド名が指定されていません");
			fieldNameElevationInput = null;
		}
		// ポイント数のフィールド名
		String fieldNamePointCount = null;
		if (this.shpMaxDepthOfImmersionXy0Dialog.isAddPointCount()) {
			fieldNamePointCount = this.shpMaxDepthOfImmersionXy0Dialog.getFieldNamePointCount();
			if (null == fieldNamePointCount || fieldNamePointCount.length() == 0) {
				this.landReport.report(Reportable.WARNING, "ダイアログでポイント数のフィールド名が指定されていません");
				return;
			}
			// Length is counted in bytes of the platform default charset, not in characters; in
			// UTF-8, for example, four kana take 12 bytes and are rejected against the 10-byte
			// limit.
			byte[] fieldNamePointCountBytes = fieldNamePointCount.getBytes();
			if (fieldNamePointCountBytes.length > FIELD_LENGTH_10) {
				this.landReport.report(Reportable.WARNING, "ダイアログで指定されたフィールド名=「" + fieldNamePointCount
						+ "」のバイト数=" + fieldNamePointCountBytes.length + "は" + FIELD_LENGTH_10 + "バイトをこえています");
				return;
			}
		}
		// 平均のフィールド名
		String fieldNameElevationAverage = null;
		if (this.shpMaxDepthOfImmersionXy0Dialog.isAddElevationAverage()) {
			fieldNameElevationAverage = this.shpMaxDepthOfImmersionXy0Dialog.getFieldNameElevationAverage();
			if (null == fieldNameElevationAverage || fieldNameElevationAverage.length() == 0) {
				this.landReport.report(Reportable.WARNING, "ダイアログで平均のフィールド名が指定されていません");
				return;
			}
			byte[] fieldNameElevationAverageBytes = fieldNameElevationAverage.getBytes();
			if (fieldNameElevationAverageBytes.length > FIELD_LENGTH_10) {
				this.landReport.report(Reportable.WARNING, "ダイアログで指定されたフィールド名=「" + fieldNameElevationAverage
									+ "」のバイト数=" + fieldNameElevationAverageBytes.length + "は" + FIELD_LENGTH_10 + "バイトをこえています");
				return;
			}
		}
		// 最低値のフィールド名
		String fieldNameElevationLower = null;
		if (this.shpMaxDepthOfImmersionXy0Dialog.isAddElevationLower()) {
			fieldNameElevationLower = this.shpMaxDepthOfImmersionXy0Dialog.getFieldNameElevationLower();
			if (null == fieldNameElevationLower || fieldNameElevationLower.length() == 0) {
				this.landReport.report(Reportable.WARNING, "ダイアログで最低値のフィールド名が指定されていません");
				return;
			}
			byte[] fieldNameElevationLowerBytes = fieldNameElevationLower.getBytes();
			if (fieldNameElevationLowerBytes.length > FIELD_LENGTH_10) {
				this.landReport.report(Reportable.WARNING, "ダイアログで指定されたフィールド名=「" + fieldNameElevationLower
					+ "」のバイト数=" + fieldNameElevationLowerBytes.length + "は" + FIELD_LENGTH_10 + "バイトをこえています");
				return;
			}
		}
		// 最大浸水深のフィールド名
		String fieldNameMaxDepthOfImmersion = null;
		if (this.shpMaxDepthOfImmersionXy0Dialog.isMaxDepthOfImmersion()) {
			fieldNameMaxDepthOfImmersion = this.shpMaxDepthOfImmersionXy0Dialog.getFieldNameMaxDepthOfImmersion();
			if (null == fieldNameMaxDepthOfImmersion || fieldNameMaxDepthOfImmersion.length() == 0) {
				this.landReport.report(Reportable.WARNING, "ダイアログで最大浸水深のフィールド名が指定されていません");
				return;
			}
			byte[] fieldNameMaxDepthOfImmersionBytes = fieldNameMaxDepthOfImmersion.getBytes();
			if (fieldNameMaxDepthOfImmersionBytes.length > FIELD_LENGTH_10) {
				this.landReport.report(Reportable.WARNING, "ダイアログで指定されたフィールド名=「" + fieldNameMaxDepthOfImmersion
					+ "」のバイト数=" + fieldNameMaxDepthOfImmersionBytes.length + "は" + FIELD_LENGTH_10 + "バイトをこえています");
				return;
			}
		}
		// LASフォルダ
		String openLas = this.shpMaxDepthOfImmersionXy0Dialog.getOpenLas();
		if (null == openLas || openLas.length() == 0) {
			this.landReport.report(Reportable.WARNING, "ダイアログでLASのフォルダが指定されていません");
			return;
		}
		// LASファイルリスト
		File[] lasFileList = LASFileUtil.listupLasFiles(new File(openLas), this.landReport);
		if (null == lasFileList) {
			return;
		}
		// 検査点格子
		RectGridXY checkPointGrid = null;
		// 検査点検出
		PointChecker pointChecker = LASReaderUtil.createPointChecker(
								lasFileList, 1.0d, this.landReport, this, this.appMediator.getLandFrame());
		if (null == pointChecker) {
			this.landReport.report(Reportable.WARNING, "LASファイルのリードでエラーが発生しました");
			return;
		}
		// SHP処理
		process03(fieldNameElevationInput, fieldNamePointCount,
						fieldNameElevationAverage, fieldNameElevationLower, fieldNameMaxDepthOfImmersion,
						checkPointGrid, pointChecker, checkInfo, resultInfo, allExtent);
	}

	/**
	 * Resolves the input to a list of shapefiles and an output path for each, then calls process04
	 * per file. In folder mode only names with the .shp extension are taken and each output goes
	 * into the save folder under the input's own name; in file mode a missing .shp extension is
	 * appended to the save name. An empty save name means values are computed but no shapefile is
	 * written.
	 */
	public void process03(String fieldNameElevationInput, String fieldNamePointCount,
						String fieldNameElevationAverage, String fieldNameElevationLower, String fieldNameMaxDepthOfImmersion,
						RectGridXY checkPointGrid, PointChecker pointChecker,
						CheckInfo checkInfo, CheckInfo resultInfo, Rect3d allExtent) {
		if (!this.shpMaxDepthOfImmersionXy0Dialog.isFileOrFolderFile()) {
			// フォルダ
			String openShp = this.shpMaxDepthOfImmersionXy0Dialog.getOpenShp();
			if (null == openShp || openShp.length() == 0) {
				this.appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File openShpFolder = new File(openShp);
			if (!openShpFolder.exists()) {
				this.appMediator.showWarningDialog("フォルダ[" + openShp + "]がありません");
				return;
			}
			if (!openShpFolder.isDirectory()) {
				this.appMediator.showWarningDialog("フォルダ[" + openShp + "]はフォルダではありません");
				return;
			}
			File[] rawOneFolder = openShpFolder.listFiles();
			if (null == rawOneFolder || rawOneFolder.length == 0) {
				this.appMediator.showWarningDialog("フォルダ[" + openShp + "]にファイルがありません");
				return;
			}
			this.landReport.report(Reportable.REPORT, "入力フォルダ " + openShpFolder.getAbsolutePath());
			ArrayList<File> shpList = new ArrayList<File>(rawOneFolder.length);
			for (int ii = 0; ii < rawOneFolder.length; ii++) {
				if (StringUtil.isSameExtension(rawOneFolder[ii].getName(), "shp")) {
					shpList.add(rawOneFolder[ii]);
				}
			}
			if (shpList.isEmpty()) {
				this.appMediator.showWarningDialog("フォルダ[" + openShp + "]には拡張子「.shp」のファイルがありません");
				return;
			}
			// toArray() yields Object[]; System.arraycopy copies into File[] element by element,
			// which works because only File objects were added.
			Object[] shpArray = shpList.toArray();
			File[] openShpArray = new File[shpArray.length];
			System.arraycopy(shpArray, 0, openShpArray, 0, shpArray.length);
			// SHP出力フォルダ
			String shpSaveFolderLabel = this.shpMaxDepthOfImmersionXy0Dialog.getSaveShp();
			File shpSaveFolderFile = null;
			// The save folder is optional, but when given it must already exist; it is not created
			// here.
			if (null != shpSaveFolderLabel && shpSaveFolderLabel.length() > 0) {
				shpSaveFolderFile = new File(shpSaveFolderLabel);
				if (!shpSaveFolderFile.exists()) {
					this.appMediator.showWarningDialog("SHP出力のフォルダ[" + shpSaveFolderFile.getAbsolutePath() + "]がありません");
					return;
				}
			}
			for (int ii = 0; ii < openShpArray.length; ii++) {
				// SHP出力フォルダ＋入力ファイル名
				File shpSaveFile = (null == shpSaveFolderFile) ? null : new File(shpSaveFolderFile, openShpArray[ii].getName());
				// SHP最大浸水深
				process04(fieldNameElevationInput, fieldNamePointCount,
							fieldNameElevationAverage, fieldNameElevationLower, fieldNameMaxDepthOfImmersion,
							openShpArray[ii], checkPointGrid, pointChecker,
							shpSaveFile, checkInfo, resultInfo, allExtent);
			}
			if (this.measureCanceled) {
				return;
			}
		} else {
			// ファイル
			String openShp = this.shpMaxDepthOfImmersionXy0Dialog.getOpenShp();
			if (null == openShp || openShp.length() == 0) {
				this.appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File openShpFile = new File(openShp);
			if (!openShpFile.exists()) {
				this.appMediator.showWarningDialog("ファイル[" + openShp + "]がありません");
				return;
			}
			if (!openShpFile.isFile()) {
				this.appMediator.showWarningDialog("ファイル[" + openShp + "]はファイルではありません");
				return;
			}
			this.landReport.report(Reportable.REPORT, "入力ファイル " + openShpFile.getAbsolutePath());
			File shpSaveFile = null;
			String shpSaveLabel = this.shpMaxDepthOfImmersionXy0Dialog.getSaveShp();
			if (null != shpSaveLabel && shpSaveLabel.length() > 0) {
				// Example: a save name of result becomes result.shp.
				if (!StringUtil.isSameExtension(shpSaveLabel, "shp")) {
					shpSaveLabel += ".shp";
				}
				shpSaveFile = new File(shpSaveLabel);
			}
			process04(fieldNameElevationInput, fieldNamePointCount,
						fieldNameElevationAverage, fieldNameElevationLower, fieldNameMaxDepthOfImmersion,
						openShpFile, checkPointGrid, pointChecker,
						shpSaveFile, checkInfo, resultInfo, allExtent);
		}
	}

	/**
	 * Handles one shapefile: reads it, checks that it is a polygon file holding the input
	 * elevation field, fills the attributes through process05, then writes the SHP with a copy of
	 * the PRJ and optionally a LAS file of the collected points. A failure before writing returns
	 * without output for this file, and the loop in process03 moves on to the next.
	 */
	private void process04(String fieldNameElevationInput, String fieldNamePointCount,
						String fieldNameElevationAverage, String fieldNameElevationLower, String fieldNameMaxDepthOfImmersion,
						File openShpFile, RectGridXY checkPointGrid, PointChecker pointChecker,
						File shpSaveFile, CheckInfo checkInfo, CheckInfo resultInfo, Rect3d allExtent) {
		// 計測途中
		this.measureString1 = "リード " + openShpFile.getAbsolutePath();
		// シェープファイル
		SHPData shpData = SHPReadUtil.readShapeFile(openShpFile, this.landReport, this.appMediator.getLandFrame());
		// readShapeFile is given landReport, and a null result just skips this file.
		if (null == shpData) {
			return;
		}
		if (!shpData.isPolygon()) {
			// ポリゴンのシェープファイルではありません
			this.landReport.report(Reportable.WARNING, openShpFile.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}
		// フィールド名
		if (null != fieldNameElevationInput && !shpData.hasFieldName(fieldNameElevationInput)) {
			this.landReport.report(Reportable.WARNING, openShpFile.getAbsolutePath()
										+ "にはフィールド「" + fieldNameElevationInput + "」がありません");
			return;
		}
		// LAS点群
		ArrayList<Point3d> lasList = new ArrayList<Point3d>(1000000);
		boolean isOK = process05(fieldNameElevationInput, fieldNamePointCount,
									fieldNameElevationAverage, fieldNameElevationLower, fieldNameMaxDepthOfImmersion,
									openShpFile, checkPointGrid, pointChecker,
									shpData, lasList);
		if (!isOK) {
			return;
		}
		// 計測途中
		this.measureString1 = "保存 " + openShpFile.getAbsolutePath();
		// ＳＨＰファイル出力
		int recordCount = shpData.getRecordCountAlive();
		// Nothing is written when no SHP output was given. The PRJ file is copied only when the
		// SHP write succeeded. Without a license, writeShpFile is told to limit the output.
		if (null != shpSaveFile && SHPWriteUtil.writeShpFile(shpData, shpSaveFile, this.landReport, "レコード数=" + Fmt.insertComma(recordCount), !this.hasLicense)) {
			// PRJファイル出力
			PRJWriter.copyPrjFile(openShpFile, shpSaveFile, this.landReport);
		}
		// LASファイル
		if (!lasList.isEmpty()) {
			// LASファイル出力ファイル名
			String lasSaveLabel = this.shpMaxDepthOfImmersionXy0Dialog.getSaveLas();
			if (null != lasSaveLabel && lasSaveLabel.length() > 0) {
				if (!StringUtil.isSameExtension(lasSaveLabel, "las")) {
					lasSaveLabel += ".las";
				}
				// フォルダのときは、ファイル毎に入力ファイル名を付けたLASファイルにする。
				if (!this.shpMaxDepthOfImmersionXy0Dialog.isFileOrFolderFile()) {
					// Without this renaming every shapefile in the folder would be saved to the
					// same LAS path, each overwriting the one before.
					lasSaveLabel = StringUtil.getBodyName(lasSaveLabel) + "_" + StringUtil.getBodyName(openShpFile.getName()) + ".las";
				}
				File lasSaveFile = new File(lasSaveLabel);
				// LASファイル出力
				Point3d[] lasArray = Point3dUtil.systemArraycopy(lasList);
				LASSaveUtil.saveLasFile(lasArray, lasSaveFile, this.hasLicense, this, this.landReport);
			}
		}
	}

	/**
	 * Adds any missing output fields, then runs process06 on each live record while updating the
	 * progress counters. Returns false only when the shapefile has no live records; the result of
	 * process06 is ignored, so a record it cannot measure keeps the values it already had.
	 */
	private boolean process05(String fieldNameElevationInput, String fieldNamePointCount,
							String fieldNameElevationAverage, String fieldNameElevationLower, String fieldNameMaxDepthOfImmersion,
							File openShpFile, RectGridXY checkPointGrid, PointChecker pointChecker,
							SHPData shpData, ArrayList<Point3d> lasList) {
		// 有効な配列
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		if (null == shpRecordArray) {
			this.landReport.report(Reportable.WARNING, shpData.getFullName() + "にレコードがありません");
			return false;
		}
		Chk.wrt("SHPMaxDepthOfImmersionXy0Action::process05 shpRecord.length = " + shpRecordArray.length);
		this.landReport.report(Reportable.REPORT, openShpFile.getName() + " レコード数=" + Fmt.insertComma(shpRecordArray.length));
		// フィールド追加
		if (null != fieldNamePointCount && !shpData.hasFieldName(fieldNamePointCount)) {
			shpData.appendAttribute(fieldNamePointCount, 'N', FIELD_LENGTH_10, DECIMAL_PLACE_0, null);
		}
		// フィールド追加
		if (null != fieldNameElevationAverage && !shpData.hasFieldName(fieldNameElevationAverage)) {
			shpData.appendAttribute(fieldNameElevationAverage, 'N', FIELD_LENGTH_10, DECIMAL_PLACE_3, null);
		}
		// フィールド追加
		if (null != fieldNameElevationLower && !shpData.hasFieldName(fieldNameElevationLower)) {
			shpData.appendAttribute(fieldNameElevationLower, 'N', FIELD_LENGTH_10, DECIMAL_PLACE_3, null);
		}
		// フィールド追加
		if (null != fieldNameMaxDepthOfImmersion && !shpData.hasFieldName(fieldNameMaxDepthOfImmersion)) {
			shpData.appendAttribute(fieldNameMaxDepthOfImmersion, 'N', FIELD_LENGTH_10, DECIMAL_PLACE_3, null);
		}
		if (this.shpMaxDepthOfImmersionXy0Dialog.isAddColor() && !shpData.hasFieldName(FIELD_NAME_COLOR)) {
			shpData.appendAttribute(FIELD_NAME_COLOR, 'C', FIELD_LENGTH_10, DECIMAL_PLACE_0, null);
		}
		// 計測途中表示
		this.measureString0 = openShpFile.getName() + "　レコード毎の処理　" + "レコード数=" + Fmt.insertComma(shpRecordArray.length);
		this.measureString1 = null;
		// measureCountAll and measureCountCurrent drive the progress display while records are
		// processed; measureString1 is cleared so no stale file text remains shown.
		this.measureCountAll = shpRecordArray.length;
		// レコードループ
		for (int ii = 0; ii < shpRecordArray.length; ii++) {
			// 計測途中
			this.measureCountCurrent = ii;
			process06(fieldNameElevationInput, fieldNamePointCount,
								fieldNameElevationAverage, fieldNameElevationLower, fieldNameMaxDepthOfImmersion,
								shpRecordArray[ii], checkPointGrid, pointChecker,
								lasList);
		}
		return true;
	}

	/**
	 * Measures one polygon record: it triangulates the polygon, gathers heights of points inside
	 * it, and writes count, average and minimum, and, when an input elevation is present, the
	 * maximum immersion depth and a colour class. Returns false only when triangulation fails, and
	 * then no attribute of the record is touched.
	 */
	private boolean process06(String fieldNameElevationInput, String fieldNamePointCount,
								String fieldNameElevationAverage, String fieldNameElevationLower, String fieldNameMaxDepthOfImmersion,
								SHPRecord shpRecord,
								RectGridXY checkPointGrid, PointChecker pointChecker,
								ArrayList<Point3d> lasList) {
		TriPointTile triPointTile = SHPTinUtil.createPolygonTin(shpRecord, true);
		if (null == triPointTile) {
			ErrorLog.println("SHPMaxDepthOfImmersionXy0Action::process06 null triPointTile");
			return false;
		}
		// Reused for every grid cell; x and y are set before getAltitudeJust, and on success its z
		// holds the height that is read below.
		Point3d areaPoint3d = new Point3d();
		// 格子⇔レコード最小外接矩形インデックス
		Rect2d extent2d = shpRecord.getBoundingBox();
		// Index of the 5-unit cell holding the box corner. Example: minX 12.3 gives 2; the loop
		// starts one cell lower at centre 7.5, skips it as below minX, and tests 12.5 first. The
		// one-cell margin also covers (int) truncating toward zero for negative coordinates.
		int minXx5 = (int)(extent2d.minX / GRID_SIZE_5);
		int minYx5 = (int)(extent2d.minY / GRID_SIZE_5);
		int pointCount = 0;
		double sumZ = 0.0d;
		// These start values let the first measured point replace both extremes; they stay
		// infinite when no point is found, which is why the uses below are guarded by pointCount >
		// 0.
		double minZ = Double.POSITIVE_INFINITY;
		double maxZ = Double.NEGATIVE_INFINITY;
		if (null != checkPointGrid) {
			// ＸＹグリッド
			for (int ii = minYx5 - 1; ; ii++) {
				double y = ii * GRID_SIZE_5 + GRID_SIZE_5 / 2.0d;
				if (y < extent2d.minY) {
					continue;
				} else if (y > extent2d.maxY) {
					break;
				}
				for (int jj = minXx5 - 1; ; jj++) {
					double x = jj * GRID_SIZE_5 + GRID_SIZE_5 / 2.0d;
					if (x < extent2d.minX) {
						continue;
					} else if (x > extent2d.maxX) {
						break;
					}
					// 点がポリゴン内か判定
					if (triPointTile.isInTriangle(x, y)) {
						areaPoint3d.x = x;
						areaPoint3d.y = y;
						// ＸＹグリッドで標高が探せた
						if (checkPointGrid.getAltitudeJust(areaPoint3d)) {
							// 最小値
							if (areaPoint3d.z < minZ) {
								minZ = areaPoint3d.z;
							}
							// 最大値
							if (areaPoint3d.z > maxZ) {
								maxZ = areaPoint3d.z;
							}
							// 点数
							pointCount++;
							// 平均
							sumZ += areaPoint3d.z;
						}
					}
				}
			}
		} else if (null != pointChecker) {
			// ＬＡＳ点群から矩形内の点を取得
			Point3s[] point3sArray = pointChecker.listInRectangle(extent2d.minX, extent2d.minY, extent2d.maxX, extent2d.maxY);
			// With no candidate list the record is returned as handled without any attribute being
			// set.
			if (null == point3sArray) {
				return true;
			}
			for (int ii = 0; ii < point3sArray.length; ii++) {
				// 点がポリゴン内か判定
				if (!triPointTile.isInTriangle(point3sArray[ii].x, point3sArray[ii].y)) {
					continue;
				}
				// 最小値
				if (point3sArray[ii].z < minZ) {
					minZ = point3sArray[ii].z;
				}
				// 最大値
				if (point3sArray[ii].z > maxZ) {
					maxZ = point3sArray[ii].z;
				}
				// 点数
				pointCount++;
				// 平均
				sumZ += point3sArray[ii].z;
				// 確認点点群
				lasList.add(new Point3d(point3sArray[ii].x, point3sArray[ii].y, point3sArray[ii].z));
			}
		}
		// ポイント数をセット
		if (null != fieldNamePointCount) {
			shpRecord.setAttributeInt(fieldNamePointCount, pointCount);
		}
		// 平均をセット
		if (null != fieldNameElevationAverage) {
			if (pointCount > 0) {
				shpRecord.setAttributeString(fieldNameElevationAverage, Fmt.fmt(sumZ / pointCount, DECIMAL_PLACE_3));
			} else {
				shpRecord.setAttributeString(fieldNameElevationAverage, "");
			}
		}
		// 最低値をセット
		if (null != fieldNameElevationLower) {
			if (pointCount > 0) {
				shpRecord.setAttributeString(fieldNameElevationLower, Fmt.fmt(minZ, DECIMAL_PLACE_3));
			} else {
				shpRecord.setAttributeString(fieldNameElevationLower, "");
			}
		}
		// ブランク
		if (null != fieldNameMaxDepthOfImmersion) {
			// Depth and colour are cleared first so a record that gets no depth below does not
			// keep a value read from the input file.
			shpRecord.setAttributeString(fieldNameMaxDepthOfImmersion, "");
		}
		// ブランク
		boolean isRegulateColor = this.shpMaxDepthOfImmersionXy0Dialog.isAddColor();
		if (isRegulateColor) {
			shpRecord.setAttributeString(FIELD_NAME_COLOR, "");
		}
		// 入力された標高
		if (null != fieldNameElevationInput) {
			String inputNameString = shpRecord.getAttributeString(fieldNameElevationInput);
			if (null != inputNameString && inputNameString.length() > 0) {
				double inputHeight = StringUtil.parseDouble(inputNameString);
				if (pointCount > 0) {
					double maxDepthOfImmersion = inputHeight - minZ;
					if (maxDepthOfImmersion < 0.0d) {
						maxDepthOfImmersion = 0.0d;
					}
					// 最大浸水深をセット
					if (null != fieldNameMaxDepthOfImmersion) {
						shpRecord.setAttributeString(fieldNameMaxDepthOfImmersion, Fmt.fmt(maxDepthOfImmersion, DECIMAL_PLACE_3));
					}
					// 色
					if (isRegulateColor) {
						// Thresholds are checked from the deepest down, so each depth gets the
						// first class it reaches; a depth of exactly 0 matches none and keeps
						// COLOR blank.
						if (maxDepthOfImmersion >= 5.0d) {
							shpRecord.setAttributeString(FIELD_NAME_COLOR, CMYK_C40_M75);
						} else if (maxDepthOfImmersion >= 3.0d) {
							shpRecord.setAttributeString(FIELD_NAME_COLOR, CMYK_C10_M35);
						} else if (maxDepthOfImmersion >= 0.5d) {
							shpRecord.setAttributeString(FIELD_NAME_COLOR, CMYK_C40_M00);
						} else if (maxDepthOfImmersion > 0.0d) {
							shpRecord.setAttributeString(FIELD_NAME_COLOR, CMYK_C10_Y60);
						}
					}
				}
			}
		}
		return true;
	}

}
