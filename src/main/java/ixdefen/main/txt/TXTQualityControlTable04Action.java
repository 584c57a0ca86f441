/*
 * Implements a menu action that reads an aerial camera exposure text file and projects each
 * photo's footprint, first onto a flat reference plane and then onto a terrain TIN. It writes the
 * resulting coverage polygons as shapefiles (one per flight line, one per line summary, one for
 * the whole survey) and as KML files. Either processDialog or processDialogForBatch must run
 * before process00, because process02 and every save method read their paths and parameters from
 * the shared dialog field. The hasLicense flag set by processCheckLicense is passed to each
 * writer, and the confirm message says that without a license some output information is altered.
 */
package ixdefen.main.txt;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;

import jp.co.welratro.application.aerialcamera.AerialCameraData;
import jp.co.welratro.application.aerialcamera.AerialCameraDataUtil;
import jp.co.welratro.application.aerialcamera.AerialCameraLine;
import jp.co.welratro.application.aerialcamera.AerialCameraPoint;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Plane3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/*
デジタル航空カメラ(撮影範囲2)
*/
public class TXTQualityControlTable04Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Serves both as the menu label and as the title of the dialog and confirm prompts.
	 */
	private final static String MENU_NAME = "デジタル航空カメラ(撮影範囲2)";

	/**
	 * Attribute column names used in the shapefile tables. LINE and ID are shared by several
	 * outputs, and the position fields are used only in the per-line files.
	 */
	private final static String FIELD_NAME_LINE = "LINE";
	private final static String FIELD_NAME_ID = "ID";
	private final static String FIELD_NAME_EAST = "EAST";
	private final static String FIELD_NAME_NORTH = "NORTH";
	private final static String FIELD_NAME_HEIGHT = "HEIGHT";
	private final static String FIELD_NAME_OMEGA = "OMEGA";
	private final static String FIELD_NAME_PHI = "PHI";
	private final static String FIELD_NAME_KAPPA = "KAPPA";

	/**
	 * Created on the first dialog call and reused afterwards, so settings persist across runs of
	 * the same action instance.
	 */
	private TXTQualityControlTable04Dialog txtQualityControlTable04Dialog;

	public TXTQualityControlTable04Action(boolean ok, AppMediator appMediator0) {
		super(MENU_NAME, ok, appMediator0);
	}

	/**
	 * Only ever sets hasLicense to true and never clears it here, so one passing check keeps the
	 * flag true for later runs.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_wesco_co_jp_20190520()) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();

		if (!hasLicense) {
			// Without a license the user is asked to accept modified output, and declining cancels
			// the action before any dialog is built.
			boolean b = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の出力情報を改変します");

			if (!b) {
				return false;
			}
		}

		String productName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// On first use the dialog is built, packed and centred on the main frame. Later calls only
		// re-run initialize, so the size and position the user left are kept.
		if (txtQualityControlTable04Dialog == null) {
			txtQualityControlTable04Dialog = new TXTQualityControlTable04Dialog(
					MENU_NAME, productName, null, appMediator);

			txtQualityControlTable04Dialog.initialize();

			txtQualityControlTable04Dialog.pack();
			txtQualityControlTable04Dialog.setLocationToCenter(landFrame);
		} else {
			txtQualityControlTable04Dialog.initialize();
		}

		txtQualityControlTable04Dialog.setVisible(true);

		// Returns true only when the user confirmed the dialog, and the caller presumably runs
		// process00 only then.
		if (!txtQualityControlTable04Dialog.isOK()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The batch variant skips the license prompt and never shows the dialog. It only loads
	 * settings from iniFile so process00 can read them.
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();

		String productName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if (txtQualityControlTable04Dialog == null) {
			txtQualityControlTable04Dialog = new TXTQualityControlTable04Dialog(
					MENU_NAME, productName, iniFile, appMediator);

			txtQualityControlTable04Dialog.initialize();

			txtQualityControlTable04Dialog.pack();
			txtQualityControlTable04Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog must reload the new ini file before initialize, otherwise it would
			// keep the previous batch's settings.
			txtQualityControlTable04Dialog.updateIni(true, iniFile);

			txtQualityControlTable04Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo referenceCheckInfo, Rect3d rect3dLand) {
		process01(checkInfo, referenceCheckInfo);

		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo referenceCheckInfo) {
		// The missing license is only reported as a warning here, and processing continues with
		// hasLicense passed on to the writers.
		if (!hasLicense) {
			String s = menuName + " - ライセンスが設定されていません";
			
			landReport.report(Reportable.WARNING, s);
		}

		process02(checkInfo, referenceCheckInfo);
	}

	public void process02(CheckInfo checkInfo, CheckInfo referenceCheckInfo) {
		// Reads the focal length and the file width and height from the dialog. These three values
		// define the camera pyramid used for both projections below.
		double f = txtQualityControlTable04Dialog.getFocalLength();

		double x = txtQualityControlTable04Dialog.getFileW();
		double y = txtQualityControlTable04Dialog.getFileH();

		landReport.report(Reportable.REPORT, "f = " + f);
		landReport.report(Reportable.REPORT, "x = " + x);
		landReport.report(Reportable.REPORT, "y = " + y);

		String openTxt = txtQualityControlTable04Dialog.getOpenTxt();

		File openTxtFile = new File(openTxt);

		// A missing input file, a read failure, or data without flight lines each end the run
		// quietly before anything is saved.
		if (!openTxtFile.exists()) {
			String s = "入力ファイル「" + openTxtFile.getAbsolutePath() + "」がありません";
			
			landReport.report(Reportable.WARNING, s);

			return;
		}

		AerialCameraData aerialCameraData = AerialCameraDataUtil.processOpenTxt0(openTxtFile, checkInfo, referenceCheckInfo, landReport);
		
		if (aerialCameraData == null) {
			String s = "入力ファイル「" + openTxtFile.getAbsolutePath() + "」のリードでエラーが発生しました";
			
			landReport.report(Reportable.WARNING, s);

			return;
		}

		AerialCameraLine[] aerialCameraLine0 = aerialCameraData.getAerialCameraLine();

		if (aerialCameraLine0 == null) {
			return;
		}

		// The reference plane height z defines a horizontal Plane3d for the first projection and
		// is also handed to the TIN builder.
		double z = txtQualityControlTable04Dialog.getReferencePlaneHeight();

		landReport.report(Reportable.REPORT, "基準面高 = " + z);

		aerialCameraData.getRect3dCamera();

		AerialCameraDataUtil.processSetPyramidRef(aerialCameraData, f, x, y, new Plane3d(z), checkInfo);

		// Builds the terrain TIN from z, an optional TIN text file and the expand options. A null
		// result aborts the run, because the terrain projection and all outputs depend on it.
		TriPointTile triPointTileDem = AerialCameraDataUtil.processCreateTriPointTileDem(aerialCameraData, z, 
				txtQualityControlTable04Dialog.getOpenTinTxt(),
				txtQualityControlTable04Dialog.isExpandTin(), txtQualityControlTable04Dialog.getExpandTinEelevation(), this, checkInfo, referenceCheckInfo, appMediator);

		if (triPointTileDem == null) {
			ErrorLog.println("TXTQualityControlTable04Action::process02 triPointTileDem is null");
			
			String s = "地形のTINが作成できません";
			
			landReport.report(Reportable.WARNING, s);
			return;
		}

// Sets the inherited measureString0 text ("check the range captured in the photos") just before
// the terrain projection step.
measureString0= "写真に写っている範囲を調べる";

		// Projects each photo's pyramid onto the terrain TIN. All later polygon creation works on
		// the data after this call.
		AerialCameraDataUtil.processSetPyramidDem(aerialCameraData, f, x, y, triPointTileDem, this, checkInfo);

		if (triPointTileDem != null) {
			String saveTinTxt = txtQualityControlTable04Dialog.getSaveTinTxt();

			// An empty or null path skips the TIN export, and a name without a .txt extension gets
			// one appended.
			if (saveTinTxt != null && saveTinTxt.length() > 0) {
				if (!StringUtil.isSameExtension(saveTinTxt, "txt")) {
					saveTinTxt += ".txt";
				}

				File saveTinTxtFile = new File(saveTinTxt);

				TINTxtWriterUtil.saveTinTxt(triPointTileDem, saveTinTxtFile, hasLicense, landReport);
			}
		}

		// Shapefiles are written before KML. Each output is skipped independently when its dialog
		// path is empty.
		processSaveShp0(aerialCameraData, triPointTileDem, checkInfo);

		processSaveKml0(aerialCameraData, checkInfo);
	}

	/**
	 * Writes per-line and per-line-summary shapefiles first, then one shapefile holding the union
	 * of all footprints in a single record.
	 */
	private void processSaveShp0(AerialCameraData aerialCameraData, TriPointTile triPointTileDem, CheckInfo checkInfo) {
		processSaveShp1(aerialCameraData, triPointTileDem, checkInfo);

		// 全撮影範囲を1レコードで保存
		String saveShp2 = txtQualityControlTable04Dialog.getSaveShp2();

		if (saveShp2 == null || saveShp2.length() == 0) {
			return;
		}

		// Only this path and saveShp1 get ".shp" appended, because saveShp0 is a folder whose file
		// names are built per line.
		if (!StringUtil.isSameExtension(saveShp2, "shp")) {
			saveShp2 += ".shp";
		}

		File saveShp2File = new File(saveShp2);

		txtQualityControlTable04Dialog.getReferencePlaneHeight();

		PolygonOutside[] polygonOutside = aerialCameraData.createPolygonOusideDem(triPointTileDem, checkInfo);

		// When no survey-wide outline can be formed, nothing is written for this output.
		if (polygonOutside == null) {
			return;
		}

		String[] fieldName = new String[1];
		char[] fieldType = new char[1];
		int[] fieldLengths = new int[1];
		int[] fieldDecimalPlaces = new int[1]; 
		int[] fieldHalfway1 = new int[1];
		int[] fieldHalfway2 = new int[1];

		int zzz = 0;
		fieldName[zzz] = FIELD_NAME_ID;
		fieldType[zzz] = 'N';
		// The ID field is one digit wide, which is enough because the single record always stores
		// 1.
		fieldLengths[zzz] = 1;
		fieldDecimalPlaces[zzz] = 0;
		fieldHalfway1[zzz] = 0;
		fieldHalfway2[zzz] = 0;
		zzz++;

		SHPData saveShp = new SHPData(15, saveShp2File.getName(), saveShp2File.getAbsolutePath(),
				fieldName, fieldType, fieldLengths, 
				fieldDecimalPlaces, fieldHalfway1, fieldHalfway2,
				landReport);

		saveShp.setEditable();

		SHPRecord shpRecord = saveShp.createNewRecord();
		shpRecord.setAttributeInt(FIELD_NAME_ID, 1);

		SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside);

		saveShp.addRecord(shpRecord);

		int recordCountAlive = saveShp.getRecordCountAlive();

		// The file is written only when a live record exists, and the .prj projection file is
		// written only if the shapefile write returned true.
		if (recordCountAlive > 0) {
			boolean bbb = !hasLicense;

			String consoleString = "レコード数=" + recordCountAlive;
			
			if (SHPWriteUtil.writeShpFile(saveShp, saveShp2File, landReport, consoleString, bbb)) {
				int coordSystemNumber = txtQualityControlTable04Dialog.getCoordSystemNumber();

				PRJWriter.writePrjFile(saveShp.getFullName(), coordSystemNumber, landReport);
			}
		}
	}

	/**
	 * saveShp0 names a folder that must already exist and receives one shapefile per flight line.
	 * saveShp1 names one shapefile with one record per flight line.
	 */
	private void processSaveShp1(AerialCameraData aerialCameraData, TriPointTile triPointTileDem, CheckInfo checkInfo) {
		AerialCameraLine[] aerialCameraLine0 = aerialCameraData.getAerialCameraLine();

		if (aerialCameraLine0 == null) {
			ErrorLog.println("TXTQualityControlTable04Action::processSaveShp1 aerialCameraLine0 is null");

			return;
		}

		String saveShp0 = txtQualityControlTable04Dialog.getSaveShp0();
		
		if (saveShp0 != null && saveShp0.length() > 0) {
			File saveShp0File = new File(saveShp0);

			if (saveShp0File.exists()) {
				for (int i = 0; i < aerialCameraLine0.length; i++) {
					processSaveShp2(aerialCameraLine0[i], saveShp0File, checkInfo);
				}
			} else {
				String s = "保存先のフォルダ " + saveShp0File.getAbsolutePath() + " がありません";
				
				landReport.report(Reportable.WARNING, s);
			}
		}

		String saveShp1 = txtQualityControlTable04Dialog.getSaveShp1();

		if (saveShp1 == null || saveShp1.length() == 0) {
			return;
		}

		if (!StringUtil.isSameExtension(saveShp1, "shp")) {
			saveShp1 += ".shp";
		}

		File saveShp1File = new File(saveShp1);

		String[] fieldName = new String[1];
		char[] fieldType = new char[1];
		int[] fieldLengths = new int[1];
		int[] fieldDecimalPlaces = new int[1]; 
		int[] fieldHalfway1 = new int[1];
		int[] fieldHalfway2 = new int[1];

		int zzz = 0;
		fieldName[zzz] = FIELD_NAME_LINE;
		fieldType[zzz] = 'C';
		fieldLengths[zzz] = 9;
		fieldDecimalPlaces[zzz] = 0;
		fieldHalfway1[zzz] = 0;
		fieldHalfway2[zzz] = 0;
		zzz++;

		SHPData saveShp = new SHPData(15, saveShp1File.getName(), saveShp1File.getAbsolutePath(),
				fieldName, fieldType, fieldLengths, 
				fieldDecimalPlaces, fieldHalfway1, fieldHalfway2,
				landReport);

		saveShp.setEditable();

		txtQualityControlTable04Dialog.getReferencePlaneHeight();

		// A line whose footprint union is null is skipped, so the summary file can hold fewer
		// records than there are lines.
		for (int i = 0; i < aerialCameraLine0.length; i++) {
			AerialCameraLine aerialCameraLine = aerialCameraLine0[i];

			PolygonOutside[] polygonOutside = aerialCameraLine.createPolygonOusideDem(triPointTileDem, checkInfo);
			
			if (polygonOutside == null) {
				continue;
			}

			SHPRecord shpRecord = saveShp.createNewRecord();
			// The line number is stored through setAttributeInt into the nine-character LINE
			// field.
			shpRecord.setAttributeInt(FIELD_NAME_LINE, aerialCameraLine.getLineNumber());

			SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside);

			saveShp.addRecord(shpRecord);
		}

		int recordCountAlive = saveShp.getRecordCountAlive();

		if (recordCountAlive > 0) {
			boolean bbb = !hasLicense;

			String consoleString = "レコード数=" + recordCountAlive;
			
			if (SHPWriteUtil.writeShpFile(saveShp, saveShp1File, landReport, consoleString, bbb)) {
				int coordSystemNumber = txtQualityControlTable04Dialog.getCoordSystemNumber();

				PRJWriter.writePrjFile(saveShp.getFullName(), coordSystemNumber, landReport);
			}
		}
	}

	/**
	 * Writes one shapefile for a single flight line inside the saveShp0 folder, with one record
	 * per photo. The file is named from the line number formatted by Fmt.fmtZero with width 3.
	 */
	private void processSaveShp2(AerialCameraLine aerialCameraLine, File saveShp0File, CheckInfo checkInfo) {
		AerialCameraPoint[] aerialCameraPoint0 = aerialCameraLine.getAerialCameraPoint();
		// A line with no photos produces no file and no report.
		if (aerialCameraPoint0 == null || aerialCameraPoint0.length == 0) {
			return;
		}

		String lineNumberFmt = Fmt.fmtZero(aerialCameraLine.getLineNumber(), 3);

		File saveShp2File = new File(saveShp0File, lineNumberFmt + ".shp");

		// Eight attribute columns are defined. LINE and ID are text of width 9, coordinates have 3
		// decimals, height has 4, and omega, phi and kappa (stored in degrees) have 5.
		String[] fieldName = new String[8];
		char[] fieldType = new char[8];
		int[] fieldLengths = new int[8];
		int[] fieldDecimalPlaces = new int[8]; 
		int[] fieldHalfway1 = new int[8];
		int[] fieldHalfway2 = new int[8];

		int zzz = 0;
		fieldName[zzz] = FIELD_NAME_LINE;
		fieldType[zzz] = 'C';
		fieldLengths[zzz] = 9;
		fieldDecimalPlaces[zzz] = 0;
		fieldHalfway1[zzz] = 0;
		fieldHalfway2[zzz] = 0;
		zzz++;

		fieldName[zzz] = FIELD_NAME_ID;
		fieldType[zzz] = 'C';
		fieldLengths[zzz] = 9;
		fieldDecimalPlaces[zzz] = 0;
		fieldHalfway1[zzz] = 0;
		fieldHalfway2[zzz] = 0;
		zzz++;

		fieldName[zzz] = FIELD_NAME_EAST;
		fieldType[zzz] = 'N';
		fieldLengths[zzz] = 13;
		fieldDecimalPlaces[zzz] = 3;
		fieldHalfway1[zzz] = 0;
		fieldHalfway2[zzz] = 0;
		zzz++;

		fieldName[zzz] = FIELD_NAME_NORTH;
		fieldType[zzz] = 'N';
		fieldLengths[zzz] = 13;
		fieldDecimalPlaces[zzz] = 3;
		fieldHalfway1[zzz] = 0;
		fieldHalfway2[zzz] = 0;
		zzz++;

		fieldName[zzz] = FIELD_NAME_HEIGHT;
		fieldType[zzz] = 'N';
		fieldLengths[zzz] = 13;
		fieldDecimalPlaces[zzz] = 4;
		fieldHalfway1[zzz] = 0;
		fieldHalfway2[zzz] = 0;
		zzz++;

		fieldName[zzz] = FIELD_NAME_OMEGA;
		fieldType[zzz] = 'N';
		fieldLengths[zzz] = 13;
		fieldDecimalPlaces[zzz] = 5;
		fieldHalfway1[zzz] = 0;
		fieldHalfway2[zzz] = 0;
		zzz++;

		fieldName[zzz] = FIELD_NAME_PHI;
		fieldType[zzz] = 'N';
		fieldLengths[zzz] = 13;
		fieldDecimalPlaces[zzz] = 5;
		fieldHalfway1[zzz] = 0;
		fieldHalfway2[zzz] = 0;
		zzz++;

		fieldName[zzz] = FIELD_NAME_KAPPA;
		fieldType[zzz] = 'N';
		fieldLengths[zzz] = 13;
		fieldDecimalPlaces[zzz] = 5;
		fieldHalfway1[zzz] = 0;
		fieldHalfway2[zzz] = 0;
		zzz++;

		SHPData saveShpData = new SHPData(15, saveShp2File.getName(), saveShp2File.getAbsolutePath(),
				fieldName, fieldType, fieldLengths, 
				fieldDecimalPlaces, fieldHalfway1, fieldHalfway2,
				landReport);

		saveShpData.setEditable();

		txtQualityControlTable04Dialog.getReferencePlaneHeight();

		for (int i = 0; i < aerialCameraPoint0.length; i++) {
			AerialCameraPoint aerialCameraPoint = aerialCameraPoint0[i];

			// This call takes no TIN. It runs only after process02 has applied
			// processSetPyramidDem to the same data, and photos without a footprint are skipped.
			PolygonOutside[] polygonOutside = aerialCameraPoint.createPolygonOusideDem(checkInfo);
			
			if (polygonOutside == null) {
				continue;
			}

			SHPRecord shpRecord = saveShpData.createNewRecord();
			shpRecord.setAttributeInt(FIELD_NAME_LINE, aerialCameraLine.getLineNumber());
			shpRecord.setAttributeString(FIELD_NAME_ID, aerialCameraPoint.getStringID());
			shpRecord.setAttributeDouble(FIELD_NAME_EAST, aerialCameraPoint.getCoordX());
			shpRecord.setAttributeDouble(FIELD_NAME_NORTH, aerialCameraPoint.getCoordY());
			shpRecord.setAttributeDouble(FIELD_NAME_HEIGHT, aerialCameraPoint.getCoordZ());
			shpRecord.setAttributeDouble(FIELD_NAME_OMEGA, aerialCameraPoint.getDegreeOmega());
			shpRecord.setAttributeDouble(FIELD_NAME_PHI, aerialCameraPoint.getDegreePhi());
			shpRecord.setAttributeDouble(FIELD_NAME_KAPPA, aerialCameraPoint.getDegreeKappa());

			SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside);

			saveShpData.addRecord(shpRecord);

			// A split footprint is still saved as one multi-part record, but it is also flagged
			// for the user.
			if (polygonOutside.length >= 2) { // 外周の多角形が2つ以上ある
				Chk.wrt("TXTQualityControlTable04Action::processSaveShp2 zzz");
				
				String s = "撮影範囲の外周ポリゴンが複数(=" + polygonOutside.length + ")になります";
				s +=  " LINE=" + aerialCameraLine.getLineNumber();
				s +=  " ID=" + aerialCameraPoint.getStringID();
				
				landReport.report(Reportable.WARNING, s);
				
				// consecutiveChecked goes up once per split photo, so every part of that photo
				// shares one check number. For example, three parts give entries suffixed "1 / 3",
				// "2 / 3" and "3 / 3" under the same number.
				consecutiveChecked++;

				for (int ii = 0; ii < polygonOutside.length; ii++) {
					String msg = s;
					msg += " " + (ii + 1) + " / " + polygonOutside.length;
					
					Polyline3d polyline3d = polygonOutside[ii].createPolyline3d();
					
					// Each check entry is anchored at the first vertex of its part's outline.
					Point3d ptTms = polyline3d.getFirstPoint();
					
					checkInfo.addInfo(consecutiveChecked, msg, polyline3d, ptTms, polyline3d);
				}
			}
		}

		int recordCountAlive = saveShpData.getRecordCountAlive();

		if (recordCountAlive > 0) {
			boolean bbb = !hasLicense;

			String consoleString = "レコード数=" + recordCountAlive;
			
			if (SHPWriteUtil.writeShpFile(saveShpData, saveShp2File, landReport, consoleString, bbb)) {
				int coordSystemNumber = txtQualityControlTable04Dialog.getCoordSystemNumber();

				PRJWriter.writePrjFile(saveShpData.getFullName(), coordSystemNumber, landReport);
			}
		}
	}

	/**
	 * saveKml2D and saveKml3D are both folders that must exist. Each receives one KML file per
	 * flight line, differing only in the has3d flag passed down.
	 */
	private void processSaveKml0(AerialCameraData aerialCameraData, CheckInfo checkInfo) {
		AerialCameraLine[] aerialCameraLine0 = aerialCameraData.getAerialCameraLine();

		if (aerialCameraLine0 == null) {
			ErrorLog.println("TXTQualityControlTable04Action::processSaveKml0 aerialCameraLine0 is null");

			return;
		}

		String saveKml2D = txtQualityControlTable04Dialog.getSaveKml2D();
		
		if (saveKml2D != null && saveKml2D.length() > 0) {
			File saveKml2DFile = new File(saveKml2D);

			if (saveKml2DFile.exists()) {
				for (int i = 0; i < aerialCameraLine0.length; i++) {
					processSaveKml1(aerialCameraLine0[i], false, saveKml2DFile, checkInfo);
				}
			} else {
				String s = "保存先のフォルダ " + saveKml2DFile.getAbsolutePath() + " がありません";
				
				landReport.report(Reportable.WARNING, s);
			}
		}

		String saveKml3D = txtQualityControlTable04Dialog.getSaveKml3D();

		// An empty 3D path ends the method, but the 2D output above has already been handled
		// independently.
		if (saveKml3D == null || saveKml3D.length() == 0) {
			return;
		}

		File saveKml3DFile = new File(saveKml3D);

		if (saveKml3DFile.exists()) {
			for (int i = 0; i < aerialCameraLine0.length; i++) {
				processSaveKml1(aerialCameraLine0[i], true, saveKml3DFile, checkInfo);
			}
		} else {
			String s = "保存先のフォルダ " + saveKml3DFile.getAbsolutePath() + " がありません";
			
			landReport.report(Reportable.WARNING, s);
		}
	}

	/**
	 * Builds one KML document per flight line with a single folder. It adds one placemark per
	 * photo, named by its ID and carrying all outline polylines converted from the dialog's
	 * coordinate system number.
	 */
	private void processSaveKml1(AerialCameraLine aerialCameraLine, boolean has3d, File saveKmlFile, CheckInfo checkInfo) {
		AerialCameraPoint[] aerialCameraPoint0 = aerialCameraLine.getAerialCameraPoint();

		if (aerialCameraPoint0 == null || aerialCameraPoint0.length == 0) {
			return;
		}

		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();

		int coordSystemNumber = txtQualityControlTable04Dialog.getCoordSystemNumber();

		for (int i = 0; i < aerialCameraPoint0.length; i++) {
			AerialCameraPoint aerialCameraPoint = aerialCameraPoint0[i];

			PolygonOutside[] polygonOutside0 = aerialCameraPoint.createPolygonOusideDem(checkInfo);

			// Photos without a footprint add no placemark, yet the saved report count below still
			// uses the full number of photos in the line.
			if (polygonOutside0 == null) {
				continue;
			}

			Polyline3d[] polyline3d0 = PolygonOutsideUtil.getPolyline3dAll(polygonOutside0);

			KMLSaveUtil.addPlacemarkPolylineToFolder(aerialCameraPoint.getStringID(), polyline3d0, has3d, coordSystemNumber, folder);
		}

		String lineNumberFmt = Fmt.fmtZero(aerialCameraLine.getLineNumber(), 3);
		
		File saveKmlIncludeLineNumberFile = new File(saveKmlFile, lineNumberFmt + ".kml");
		
		// A marshal failure is only printed to the error stream. reportSave is reached only on
		// success, so a failed file leaves no report entry.
		try {
			kml.marshal(saveKmlIncludeLineNumberFile);

			String s = "範囲の数=" + Fmt.insertComma(aerialCameraPoint0.length);
			
			landReport.reportSave(saveKmlIncludeLineNumberFile, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
