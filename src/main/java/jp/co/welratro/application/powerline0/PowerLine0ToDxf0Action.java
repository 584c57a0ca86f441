/*
 * Turns power-line CSV span tables into DXF drawings. Each CSV yields four files: a check drawing
 * and three range drawings. processDialog must run first. It builds or reuses the settings dialog
 * that every later step reads. process00 then leads through process01 and process02, which select
 * one CSV or every CSV in a folder. process03 parses each CSV into linked rows, registers every
 * span in the caller's CheckInfo and Rect3d, and calls the four save methods; all geometry uses
 * the shared elevationZero height.
 */
package jp.co.welratro.application.powerline0;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action whose settings come from a single dialog instance, kept between runs; all output
 * goes to landReport, warning dialogs and the DXF files.
 */
public class PowerLine0ToDxf0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "調査範囲・地盤範囲・樹木範囲";
	private static final String LAYER_NEME_CENTER = "CENTER";
	private static final String LAYER_NEME_NAME = "NAME";
	private static final String LAYER_NEME_9101000 = "9101000";
	private static final String LAYER_NEME_9102000 = "9102000";
	private static final String LAYER_NEME_9103000 = "9103000";
	private static final String LAYER_NEME_9104000 = "9104000";

	private static final double DISTANCE_SAME = 1.0;
	/**
	 * Z step that separates the layers of the check drawing; with elevationZero 0 they sit at 10,
	 * 15, 20 and 25.
	 */
	private static final double ELEVATION_PITCH = 5.0;

	private static final double ELEVATION_ZERO_TRUE = 0;
	private static final double ELEVATION_ZERO_DEBUG = 20;

	/**
	 * Z given to every generated point and label; process01 sets it to ELEVATION_ZERO_DEBUG when
	 * the dialog's develop setting is on.
	 */
	private double elevationZero = ELEVATION_ZERO_TRUE;

	/**
	 * Created on the first processDialog call; process01 to the save methods dereference it, so
	 * process00 must not be called before processDialog.
	 */
	private PowerLine0ToDxf0Dialog powerLine0ToDxf0Dialog;

	public PowerLine0ToDxf0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * Returns false when the user declines the missing-licence confirmation or the dialog does not
	 * end with OK; when OptOpt.optionAerotech() is true the licence flag is forced on first.
	 */
	@Override
	public boolean processDialog() {
		if (OptOpt.optionAerotech()) {
			this.hasLicense = true;
		}
		if (!hasLicense) {
			// Unlicensed runs may still continue; the flag later becomes writeToFile's isAlphabet
			// argument.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")){
				return false;
			}
		}
		LandFrame frame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog on the frame; later calls only
		// re-run initialize(), so the dialog keeps its position.
		if (powerLine0ToDxf0Dialog == null) {
			powerLine0ToDxf0Dialog = new PowerLine0ToDxf0Dialog(MENU_NAME, appMediator);
			powerLine0ToDxf0Dialog.initialize();
			powerLine0ToDxf0Dialog.pack();
			powerLine0ToDxf0Dialog.setLocationToCenter(frame);
		} else {
			powerLine0ToDxf0Dialog.initialize();
		}
		powerLine0ToDxf0Dialog.setVisible(true);
		if (!powerLine0ToDxf0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Always returns true; failures are only reported through landReport and warning dialogs
	 * inside process02.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo csvCheckInfo, Rect3d rect3d) {
		process01(checkInfo, csvCheckInfo, rect3d);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo csvCheckInfo, Rect3d rect3d) {
		if (powerLine0ToDxf0Dialog.isDevelopSetting()) {
			elevationZero = ELEVATION_ZERO_DEBUG;
		}
		process02(checkInfo, csvCheckInfo, rect3d);
	}

	public void process02(CheckInfo checkInfo, CheckInfo csvCheckInfo, Rect3d rect3d) {

		// The output folder must already exist; when it does not, no input is read and nothing is
		// written.
		File saveFolder = new File(powerLine0ToDxf0Dialog.getSaveDxf());
		if (!saveFolder.exists()) {
			landReport.report(Reportable.WARNING, "DXFファイル保存フォルダ"+saveFolder.getAbsolutePath()+"がありません");
			return;
		} else {
			landReport.report(Reportable.REPORT, "DXF出力フォルダ "+saveFolder.getAbsolutePath());
		}

		// When isFileOrFolderFile() is false, getOpenCsv() names a folder and every CSV found in
		// it is processed in turn; otherwise it names one file that must exist and be a regular
		// file.
		if (!powerLine0ToDxf0Dialog.isFileOrFolderFile()) {
			String folderName = powerLine0ToDxf0Dialog.getOpenCsv();
			if ((folderName == null) || (folderName.length() == 0)) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File folderFile = new File(folderName);
			landReport.report(Reportable.REPORT, "入力フォルダ "+folderFile.getAbsolutePath());
			File[] csvFiles = CSVFileUtil.listupCsvFiles(folderFile, landReport);
			for(File csvFile : csvFiles) {
				process03(csvFile, saveFolder, checkInfo, rect3d);
				// Requests a garbage collection and refreshes the memory display after each file,
				// because that file's rows and DXF data are no longer referenced once process03
				// returns.
				System.gc();
				appMediator.updateMemoryStatus();
			}
		} else {
			String fileName = powerLine0ToDxf0Dialog.getOpenCsv();
			if ((fileName == null) || (fileName.length() == 0)) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File file = new File(fileName);
			if (!file.exists()) {
				appMediator.showWarningDialog("ファイル["+fileName+"]がありません");
				return;
			}
			if (!file.isFile()) {
				appMediator.showWarningDialog("ファイル["+fileName+"]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル "+file.getAbsolutePath());
			process03(file, saveFolder, checkInfo, rect3d);
		}

	}

	/**
	 * A CSV that cannot be read, or that gives no usable rows, is skipped silently and produces no
	 * DXF files.
	 */
	private void process03(File csvFile, File saveFolder, CheckInfo checkInfo, Rect3d rect3d) {
		CSVData csvData = CSVData.readCsvFile(csvFile, landReport);
		if (csvData == null) {
			return;
		}
		int row = csvData.getRowCount();

		ArrayList<PowerLine0CsvRow> powerLine0CsvRowList = new ArrayList<PowerLine0CsvRow>(row);
		// Starts at 1, so row 0 is treated as a header; null rows and rows with fewer than 9
		// columns are dropped without a report.
		for(int index=1; index<row; ++index) {
			String[] strData = csvData.getString(index);
			if (strData == null) {
				continue;
			}
			if (strData.length < 9) {
				continue;
			}
			PowerLine0CsvRow powerLine0CsvRow = new PowerLine0CsvRow(strData);
			powerLine0CsvRowList.add(powerLine0CsvRow);
		}
		if (powerLine0CsvRowList.isEmpty()) {
			return;
		}
		// Copies the list into a typed array so that the linking loops and the save methods can
		// index rows directly.
		Object[] objs = powerLine0CsvRowList.toArray();
		PowerLine0CsvRow[] powerLine0CsvRows = new PowerLine0CsvRow[objs.length];
		System.arraycopy(objs, 0, powerLine0CsvRows, 0, objs.length);

		// link each row to its neighbours
		{
			// After both loops each row points to its neighbours in file order; with 3 rows,
			// rows[1].prev is rows[0] and rows[1].next is rows[2], while rows[0] gets no prev and
			// rows[2] no next.
			int before = 0;
			for(int index=1; index<powerLine0CsvRows.length; ++index) {
				powerLine0CsvRows[index].powerLine0CsvRowPrev = powerLine0CsvRows[before];
				++before;
			}
		}
		{
			int before = 0;
			for(int index=1; index<powerLine0CsvRows.length; ++index) {
				powerLine0CsvRows[before].powerLine0CsvRowNext = powerLine0CsvRows[index];
				++before;
			}
		}
		// Each span is registered under a 1-based number as a two-point line from its init to its
		// term point at elevationZero, and it widens the caller's bounding box.
		for(int index=0; index<powerLine0CsvRows.length; ++index) {
			Polyline3d line = new Polyline3d(2);
			line.add(powerLine0CsvRows[index].initX, powerLine0CsvRows[index].initY, elevationZero);
			line.add(powerLine0CsvRows[index].termX, powerLine0CsvRows[index].termY, elevationZero);
			Point3d point0 = new Point3d(powerLine0CsvRows[index].initX, powerLine0CsvRows[index].initY, elevationZero);
			checkInfo.addInfo(index+1, csvFile.getName(), line, point0, line);
			rect3d.expand(line);
		}
		for(int index=0; index<powerLine0CsvRows.length; ++index) {
			// A positive diff means the span length in the CSV exceeds the computed one; for
			// example, 350.0 against 349.875 is reported as 0.125.
			double diff = powerLine0CsvRows[index].getLengthColumn7()-powerLine0CsvRows[index].getLengthReal();
			String message = csvFile.getName()+" 若番鉄塔="+powerLine0CsvRows[index].getTowerNumberInit();
			message += " 径間長"+powerLine0CsvRows[index].getLengthColumn7();
			message += " 計算値="+Fmt.fmt(powerLine0CsvRows[index].getLengthReal(), 3);
			message += " 径間長－計算値="+Fmt.fmt(diff, 3);
			landReport.report(Reportable.REPORT, message);
		}
		// Each save method builds its own bounding box from the rows and writes <CSV body
		// name>-<suffix>.dxf into saveFolder, replacing nothing else.
		processSaveDxf0Check(csvFile, saveFolder, powerLine0CsvRows);
		processSaveDxf1Chousa(csvFile, saveFolder, powerLine0CsvRows);
		processSaveDxf2Jiban(csvFile, saveFolder, powerLine0CsvRows);
		processSaveDxf3Jumoku(csvFile, saveFolder, powerLine0CsvRows, checkInfo);
	}

	/**
	 * The check drawing places the center lines, the tower labels and then four extra layers, each
	 * one ELEVATION_PITCH higher than the last, so they can be told apart in 3D.
	 */
	private void processSaveDxf0Check(File csvFile, File saveFolder, PowerLine0CsvRow[] powerLine0CsvRows) {
		Rect3d rect3d = PowerLine0CsvRowUtil.createRect3d(powerLine0CsvRows, elevationZero);
		String bodyName = StringUtil.getBodyName(csvFile.getName());
		File dxfFile = new File(saveFolder, bodyName+"-"+"チェック"+".dxf");
		DXFData dxfData = new DXFData(rect3d, dxfFile.getName(), dxfFile.getAbsolutePath());
		dxfData.addLayer(LAYER_NEME_NAME, 7, 0);
		dxfData.addLayer(LAYER_NEME_CENTER, 7, 0);

		processSaveDxfCommon(powerLine0CsvRows, dxfData);
		// Begins two pitches above elevationZero; each following layer adds one more pitch.
		double elevation = elevationZero+ELEVATION_PITCH+ELEVATION_PITCH;
		String layerNameWakuban = "若番から老番";
		dxfData.addLayer(layerNameWakuban, 5, 0);
		{
			for(int index=0; index<powerLine0CsvRows.length; ++index) {
				// Rows whose polyline cannot be built (null) are skipped, and setZ moves every
				// vertex of the line to the layer height.
				Polyline3d line = powerLine0CsvRows[index].createPolyline3dWhole(elevationZero);
				if (line == null) {
					continue;
				}
				line.setZ(elevation);
				dxfData.addPolyline(line, layerNameWakuban);
			}
		}
		elevation += ELEVATION_PITCH;
		String layerNameWakuwa = "径間長";
		dxfData.addLayer(layerNameWakuwa, 2, 0);
		{
			for(int index=0; index<powerLine0CsvRows.length; ++index) {
					Polyline3d line = powerLine0CsvRows[index].createPolyline3dDef(elevationZero);
					if (line == null) {
						continue;
					}
					line.setZ(elevation);
					dxfData.addPolyline(line, layerNameWakuwa);
			}

		}
		elevation += ELEVATION_PITCH;
		String layerNameWakuwaku = "調査範囲";
		dxfData.addLayer(layerNameWakuwaku, 4, 0);
		{
			for(int index=0; index<powerLine0CsvRows.length; ++index) {
				// Every investigation entry of every row is drawn; null polylines are skipped as
				// above.
				PowerLine0Invest[] powerLine0Investes = powerLine0CsvRows[index].powerLine0Invest;
				for(int indexInvest=0; indexInvest<powerLine0Investes.length; ++indexInvest) {
					Polyline3d line = powerLine0Investes[indexInvest].createPolyline3d(elevationZero);
					if (line == null) {
						continue;
					}
					line.setZ(elevation);
					dxfData.addPolyline(line, layerNameWakuwaku);
				}
			}
		}
		{
			// Orthogonal lines are built against the joined center lines of all rows, not per row.
			PowerLine0Invest[] powerLine0Investes = PowerLine0CsvRowUtil.getInvestArray(powerLine0CsvRows);
			Polyline3d[] polylineCenter = PowerLine0CsvRowUtil.createCenterWhole(powerLine0CsvRows, elevationZero);
			Polyline3d[] polylineOrthogonal = PowerLine0InvestUtil.createPolyline3dOrthogonal(polylineCenter, powerLine0Investes, elevationZero);
			elevation += ELEVATION_PITCH;
			String layerNameWakuwakuStart = "調査範囲_開始";
			String layerNameWakuwakuEnd = "調査範囲_終了";
			dxfData.addLayer(layerNameWakuwakuStart, 4, 0);
			dxfData.addLayer(layerNameWakuwakuEnd, 2, 0);
			// Layers are chosen by position only: entries 0, 2, 4 go to the start layer and
			// entries 1, 3, 5 to the end layer.
			for(int index=0; index<polylineOrthogonal.length; ++index) {
				String layerName;
				if ((index%2) == 0) {
					layerName = layerNameWakuwakuStart;
				} else {
					layerName = layerNameWakuwakuEnd;
				}
				polylineOrthogonal[index].setZ(elevation);
				dxfData.addPolyline(polylineOrthogonal[index], layerName);
			}
		}
		// No tally data is passed; isAlphabet is true only without a licence, and the save is
		// reported only when writeToFile returns true.
		ArrayList[][] outFileNottallyData = null;
		boolean isAlphabet = !hasLicense;
		// This local landReport, fetched from appMediator, hides the inherited field for the rest
		// of the method.
		LandReport landReport = appMediator.getLandReport();
		if (dxfData.writeToFile(dxfFile.getAbsolutePath(), outFileNottallyData, isAlphabet, landReport)) {
			landReport.reportSave(dxfFile);
		}
	}

	/**
	 * Writes polygons from createPolygonChousa0, extended by the dialog's extend length, to layer
	 * 9101000 and the orthogonal lines to 9102000; the develop setting changes only the two layer
	 * colours.
	 */
	private void processSaveDxf1Chousa(File csvFile, File saveFolder, PowerLine0CsvRow[] powerLine0CsvRows) {
		Rect3d rect3d = PowerLine0CsvRowUtil.createRect3d(powerLine0CsvRows, elevationZero);
		String bodyName = StringUtil.getBodyName(csvFile.getName());
		File dxfFile = new File(saveFolder, bodyName+"-"+"調査範囲"+".dxf");
		DXFData dxfData = new DXFData(rect3d, dxfFile.getName(), dxfFile.getAbsolutePath());
		dxfData.addLayer(LAYER_NEME_NAME, 7, 0);
		dxfData.addLayer(LAYER_NEME_CENTER, 7, 0);
		if (!powerLine0ToDxf0Dialog.isDevelopSetting()) {
			dxfData.addLayer(LAYER_NEME_9101000, 6, 0);
			dxfData.addLayer(LAYER_NEME_9102000, 2, 0);
		} else {
			dxfData.addLayer(LAYER_NEME_9101000, 1, 0);
			dxfData.addLayer(LAYER_NEME_9102000, 3, 0);
		}

		processSaveDxfCommon(powerLine0CsvRows, dxfData);

		// The same polygon computation is repeated in processSaveDxf2Jiban, so the two drawings
		// share the outline before offsetting.
		Polyline3d[] polylineArray = PowerLine0CsvRowUtil.createPolygonChousa0(powerLine0CsvRows, powerLine0ToDxf0Dialog.getExtendLength(), elevationZero);
		for(int index=0; index<polylineArray.length; ++index) {
			dxfData.addPolyline(polylineArray[index], LAYER_NEME_9101000);
		}

		{
			PowerLine0Invest[] powerLine0Investes = PowerLine0CsvRowUtil.getInvestArray(powerLine0CsvRows);
			Polyline3d[] polylineCenter = PowerLine0CsvRowUtil.createCenterWhole(powerLine0CsvRows, elevationZero);
			Polyline3d[] polylineOrthogonal = PowerLine0InvestUtil.createPolyline3dOrthogonal(polylineCenter, powerLine0Investes, elevationZero);
			for(int index=0; index<polylineOrthogonal.length; ++index) {
				dxfData.addPolyline(polylineOrthogonal[index], LAYER_NEME_9102000);
			}
		}
		ArrayList[][] outFileNottallyData = null;
		boolean isAlphabet = !hasLicense;
		LandReport landReport = appMediator.getLandReport();
		if (dxfData.writeToFile(dxfFile.getAbsolutePath(), outFileNottallyData, isAlphabet, landReport)) {
			landReport.reportSave(dxfFile);
		}

	}

	/**
	 * Draws the Chousa0 polygons again, each replaced by an offset copy built with the dialog's
	 * offsetJiban, on layer 9103000.
	 */
	private void processSaveDxf2Jiban(File csvFile, File saveFolder, PowerLine0CsvRow[] powerLine0CsvRows) {
		Rect3d rect3d = PowerLine0CsvRowUtil.createRect3d(powerLine0CsvRows, elevationZero);
		String bodyName = StringUtil.getBodyName(csvFile.getName());
		File dxfFile = new File(saveFolder, bodyName+"-"+"地盤範囲"+".dxf");
		DXFData dxfData = new DXFData(rect3d, dxfFile.getName(), dxfFile.getAbsolutePath());
		dxfData.addLayer(LAYER_NEME_NAME, 7, 0);
		dxfData.addLayer(LAYER_NEME_CENTER, 7, 0);
		dxfData.addLayer(LAYER_NEME_9103000, 6, 0);

		processSaveDxfCommon(powerLine0CsvRows, dxfData);

		Polyline3d[] polylineArray = PowerLine0CsvRowUtil.createPolygonChousa0(powerLine0CsvRows, powerLine0ToDxf0Dialog.getExtendLength(), elevationZero);
		double offsetJiban = powerLine0ToDxf0Dialog.getOffsetJiban();
		Polyline3d[] polylineOffsetArray = new Polyline3d[polylineArray.length];
		for(int index=0; index<polylineArray.length; ++index) {
			// The offset is built from the polygon's own vertex arrays and its count, with the
			// boolean argument fixed to false.
			polylineOffsetArray[index] = Polyline3d.createOffsetPolyline(
				polylineArray[index].size(),
				polylineArray[index].getX(),
				polylineArray[index].getY(),
				polylineArray[index].getZ(),
				false,
				offsetJiban
			);
		}
		for(int index=0; index<polylineOffsetArray.length; ++index) {
			dxfData.addPolyline(polylineOffsetArray[index], LAYER_NEME_9103000);
		}

		ArrayList[][] outFileNottallyData = null;
		boolean isAlphabet = !hasLicense;
		LandReport landReport = appMediator.getLandReport();
		if (dxfData.writeToFile(dxfFile.getAbsolutePath(), outFileNottallyData, isAlphabet, landReport)) {
			landReport.reportSave(dxfFile);
		}

	}

	/**
	 * Builds one connected polyline through all investigation entries, then derives the 9104000
	 * outlines from it using the dialog's offsetJumoku.
	 */
	private void processSaveDxf3Jumoku(File csvFile, File saveFolder, PowerLine0CsvRow[] powerLine0CsvRows, CheckInfo checkInfo) {
		Rect3d rect3d = PowerLine0CsvRowUtil.createRect3d(powerLine0CsvRows, elevationZero);
		String bodyName = StringUtil.getBodyName(csvFile.getName());
		File dxfFile = new File(saveFolder, bodyName+"-"+"樹木範囲"+".dxf");
		DXFData dxfData = new DXFData(rect3d, dxfFile.getName(), dxfFile.getAbsolutePath());
		dxfData.addLayer(LAYER_NEME_NAME, 7, 0);
		dxfData.addLayer(LAYER_NEME_CENTER, 7, 0);
		if (!powerLine0ToDxf0Dialog.isDevelopSetting()) {
			dxfData.addLayer(LAYER_NEME_9104000, 6, 0);
		} else {
			dxfData.addLayer(LAYER_NEME_9104000, 3, 0);
		}

		processSaveDxfCommon(powerLine0CsvRows, dxfData);

		PowerLine0Invest[] powerLine0Investes = PowerLine0CsvRowUtil.getInvestArray(powerLine0CsvRows);
		Polyline3d[] polylineArray = PowerLine0InvestUtil.createPolyline3dTrees0(PowerLine0InvestUtil.createConnectedPolyline(powerLine0Investes, elevationZero), powerLine0Investes, powerLine0ToDxf0Dialog.getOffsetJumoku(), elevationZero);
		// A null result still writes the file, carrying only the NAME and CENTER content.
		if (polylineArray != null) {
			for(int index=0; index<polylineArray.length; ++index) {
				dxfData.addPolyline(polylineArray[index], LAYER_NEME_9104000);
			}
		}

		ArrayList[][] outFileNottallyData = null;
		boolean isAlphabet = !hasLicense;
		LandReport landReport = appMediator.getLandReport();
		if (dxfData.writeToFile(dxfFile.getAbsolutePath(), outFileNottallyData, isAlphabet, landReport)) {
			landReport.reportSave(dxfFile);
		}

	}

	/**
	 * Shared by all four drawings: the center lines go to the CENTER layer as polygons, and the
	 * tower numbers go to the NAME layer at elevationZero.
	 */
	private void processSaveDxfCommon(PowerLine0CsvRow[] powerLine0CsvRows, DXFData dxfData) {
		{
			Polyline3d[] polyline3dArray = PowerLine0CsvRowUtil.createCenterWhole(powerLine0CsvRows, elevationZero);
			for(int index=0; index<polyline3dArray.length; ++index) {
				dxfData.addPolygon(polyline3dArray[index], LAYER_NEME_CENTER);
			}
		}
		{
			// The dialog's text height is used for both size arguments of every label.
			double sokotei = powerLine0ToDxf0Dialog.getDxfTextHeight();
			for(int index=0; index<powerLine0CsvRows.length; ++index) {
				DXFText dxfText = new DXFText(
					powerLine0CsvRows[index].getTowerNumberInit(),
					"STANDARD",
					powerLine0CsvRows[index].initX, powerLine0CsvRows[index].initY, elevationZero,
					sokotei, sokotei, 0, false, 256
				);
				DXFColorTable dxfColorTable = null;
				dxfData.addText(dxfText, LAYER_NEME_NAME, dxfColorTable);
				// When isLsstSegment holds for this index, the term tower number is also placed at
				// the term point, so the final tower gets a label of its own.
				if (PowerLine0CsvRowUtil.isLsstSegment(index, powerLine0CsvRows)) {
					dxfText = new DXFText(
						powerLine0CsvRows[index].getTowerNumberTerm(),
						"STANDARD",
						powerLine0CsvRows[index].termX, powerLine0CsvRows[index].termY, elevationZero,
						sokotei, sokotei, 0, false, 256
					);
					dxfColorTable = null;
					dxfData.addText(dxfText, LAYER_NEME_NAME, dxfColorTable);
				}
			}
		}
	}

}
