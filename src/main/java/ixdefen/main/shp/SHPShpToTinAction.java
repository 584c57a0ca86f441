/*
 * Converts each shapefile in a folder chosen in the dialog into a triangulated TIN file in the
 * chosen output format, writing one output per input. processDialog, or processDialogForBatch when
 * a folder is given at startup, prepares the shared dialog. process00 then runs a chain that reads
 * the dialog's settings: process02 lists the shapefiles and loops with progress fields, process03
 * reads one file, sets its elevation source and builds the triangles, and process04 picks the
 * format and saves. Because process02 reads the dialog, one of the dialog methods must run before
 * process00.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * シェープ TIN 作成アクション
 *
 */
public class SHPShpToTinAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "シェープからTINファイル作成";
	/**
	 * Created on the first dialog call and reused after that, so later calls only re-initialize it
	 * and it keeps its position.
	 */
	private SHPShpToTinDialog shpShpToTinDialog;

	public SHPShpToTinAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * Either check can set the flag to true, and nothing here sets it back to false.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_geo_labo_jp_20170831()) {
			this.hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		this.processCheckLicense();
		if (!hasLicense) {
			// Without a license the user may still continue after confirming; declining aborts the
			// action.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		String className = Util.getClassName();
		LandFrame parent = appMediator.getLandFrame();
		if (shpShpToTinDialog == null) {
			shpShpToTinDialog = new SHPShpToTinDialog(MENU_NAME, className, null, appMediator);
			shpShpToTinDialog.initialize();
			shpShpToTinDialog.pack();
			shpShpToTinDialog.setLocationToCenter(parent);
		}
		else {
			shpShpToTinDialog.initialize();
		}
		shpShpToTinDialog.setVisible(true);
		if (shpShpToTinDialog.isOK() == false) return false;
		return true;
	}

	/**
	 *  起動時にディレクトリを指定された場合のバッチ処理
	 */
	public void processDialogForBatch(File initialDir, Reportable landReport) {
		// Unlike processDialog, this neither shows the dialog nor asks about the license. The
		// folder goes to the constructor of a new dialog, or to updateIni for an existing one.
		this.processCheckLicense();
		String className = Util.getClassName();
		LandFrame parent = appMediator.getLandFrame();
		if (shpShpToTinDialog == null) {
			shpShpToTinDialog = new SHPShpToTinDialog(MENU_NAME, className, initialDir, appMediator);
			shpShpToTinDialog.initialize();
			shpShpToTinDialog.pack();
			shpShpToTinDialog.setLocationToCenter(parent);
		}
		else {
			shpShpToTinDialog.updateIni(true, initialDir);
			shpShpToTinDialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect) {
		/** 処理実行 */
		this.process01(checkInfo0, checkInfo1, rect);
		// Returns true whatever happened to the individual files.
		return true;
	}

	public void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect) {
		if (!hasLicense) {
			// Without a license this only warns and still processes; process04 passes the missing
			// license on as the unregister flag.
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		this.process02(checkInfo0, checkInfo1, rect);
	}

	private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect) {

		File openShpDir = new File(shpShpToTinDialog.getOpenShp());
		File[] shpFiles = SHPUtil.listupShpFiles(openShpDir, landReport);
		if (shpFiles == null) return;

		File saveTinDir = new File(shpShpToTinDialog.getSaveTin());
		// Checked once before the loop, so no shapefile is read when the output folder is missing.
		if (!saveTinDir.exists()) {
			landReport.report(Reportable.WARNING, "TINファイル保存フォルダ" + saveTinDir.getAbsolutePath() + "がありません");
			return;
		}
		measureCountAll = shpFiles.length;

		for (int i = 0; i < shpFiles.length; i++) {
			measureCountCurrent = i;
			// The progress index is zero-based but the label is one-based, so the third of five
			// files shows "3 / 5 " followed by its name.
			measureString0 = (i + 1) + " / " + shpFiles.length + " " + shpFiles[i].getName();
			this.process03(shpFiles[i], saveTinDir, checkInfo0);
			// Cancellation is checked only after a file finishes, so the current file completes
			// and the remaining files are skipped.
			if (measureCanceled) break;

			appMediator.showReportLastRow();
		}
	}

	private void process03(File shpFile, File saveTinDir, CheckInfo checkInfo0) {
		landReport.report(Reportable.SEPARATOR, "");
		landReport.report(Reportable.REPORT, shpFile.getAbsolutePath());

		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		if (shpData == null) return;
		DBFData dbfData = shpData.getDbfData();
		String elevFieldName = null;
		// The three elevation sources exclude each other: the shapes' own Z values, a DBF field,
		// or one constant. Only the field case sets elevFieldName, and it stays null otherwise.
		if (shpShpToTinDialog.isElevIs3D()) {
			if (!shpData.has3DElem()) {
				landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "は3次元のシェープファイルではありません");
				return;
			}
		}
		else if (shpShpToTinDialog.isElevIsField()) {
			elevFieldName = shpShpToTinDialog.getElevFieldName();
			if (elevFieldName == null || elevFieldName.length() == 0) {
				landReport.report(Reportable.WARNING, "ダイアログで標高値が記録されているフィールド名が空白です");
				return;
			}
			else if (!dbfData.hasFieldName(elevFieldName)) {
				landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "にはフィールド「" + elevFieldName + "」がありません");
				return;
			}
		}
		else if (shpShpToTinDialog.isElevationValue()) {
			// Writes the dialog's constant elevation into the loaded data before triangulation.
			shpData.setZ(shpShpToTinDialog.getElevationValue());
		}
		else {
			ErrorLog.println("SHPShpToTinAction::process03 unknown 3D status");
			return;
		}

		// Stays 0.0 unless the edge-length option is on.
		double edgeLength = 0.0;
		if (shpShpToTinDialog.isEdgeLength()) {
			edgeLength = shpShpToTinDialog.getEdgeLength();
		}

		// TINの3角ポリゴンを取得
		TriPointTile tile = null;

		// ポリゴン内にTINを作成
		if (	shpShpToTinDialog.isInsidePolygon() &&
				shpData.isPolygon()) {

			// This path needs both the option and polygon data, and it uses neither elevFieldName
			// nor edgeLength. Any other case wraps the single file in a one-element array for
			// createTriPointTile.
			tile = SHPTinUtil.createPolygonTin(shpData, "ポリゴン内にTIN作成 " + shpData.getFileName(), checkInfo0, landReport);
		}
		else {
			// 3角ポリゴン作成
			SHPData[] shpDatas = new SHPData[1];
			shpDatas[0] = shpData;
			tile = SHPTinUtil.createTriPointTile(shpDatas, elevFieldName, edgeLength, landReport);
		}
		// A null tile gives a warning and nothing is written for this file.
		if (tile == null) {
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "TINの三角ポリゴンがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "TINの三角ポリゴンの数=" + tile.size());

		this.process04(shpFile, tile, saveTinDir, checkInfo0);
	}

	private void process04(File shpFile, TriPointTile tile, File saveTinDir, CheckInfo checkInfo) {
		File saveFile;
		String shpBody = StringUtil.getBodyName(shpFile.getName());

		/** 保存ファイル形式を選択 */
		int tileType = 0;
		// Format codes are txt 0, dxf 1, wrl 2 and obj 3. tileIndex and wrlRotate default to true,
		// and only their own format reads them from the dialog.
		boolean tileIndex = true;
		boolean wrlRotate = true;
		if (shpShpToTinDialog.isFormatTxt()) {
			saveFile = new File(saveTinDir, shpBody + ".txt");
			tileType = 0;
			tileIndex = shpShpToTinDialog.isTxtCounter();
		}
		else if (shpShpToTinDialog.isFormatWrl()) {
			saveFile = new File(saveTinDir, shpBody + ".wrl");
			tileType = 2;
			wrlRotate = shpShpToTinDialog.isWrlRotate();
		}
		else if (shpShpToTinDialog.isFormatDxf()) {
			saveFile = new File(saveTinDir, shpBody + ".dxf");
			tileType = 1;
		}
		else if (shpShpToTinDialog.isFormatObj()) {
			saveFile = new File(saveTinDir, shpBody + ".obj");
			tileType = 3;
		}
		else {
			// If no format is selected, this is only logged and nothing is saved.
			ErrorLog.println("SHPShpToTinAction::process03 unknown file type");
			return;
		}

		/** TIN 保存 */
		DMData dmData = null;
		String insertZOverString = null;
		Reportable reportable = null;
		LandFrame landFrame = appMediator.getLandFrame();
		// The DM data, the Z-override string and the reportable are passed as null, and unregister
		// is true exactly when there is no license.
		boolean unregister = (!hasLicense);
		if (TINWriteAction.saveOneFile(
				tileType,
				tile,
				saveFile.getAbsolutePath(),
				tileIndex,
				false, // indexを別ファイルに保存
				wrlRotate,

				dmData,
				insertZOverString,
				reportable,
				landFrame,
				unregister,
				appMediator)) {

			// The save is reported only when saveOneFile returns true, with the count
			// comma-formatted (for example 12345 becomes 12,345).
			int tinCount = tile.size();
			landReport.reportSave(saveFile, "三角ポリゴン数=" + Fmt.insertComma(tinCount));
		}
	}
}
