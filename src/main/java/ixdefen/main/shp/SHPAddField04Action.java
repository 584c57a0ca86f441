/*
 * Adds slope attributes to polygon shapefiles whose records hold an elevation attribute, writing
 * one output shapefile per input. processDialog collects options and the license state, then
 * process00 → process01 → process02 picks folder or single-file mode and calls process03 per file.
 * process03 reads and checks the file, process04 appends the chosen columns, process05 fills them,
 * and process03 then writes the result and copies the projection file. All steps after
 * processDialog read the shared dialog field, so the dialog must already have been shown before
 * process02 runs.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * シェープファイルの標高フィールドから傾斜度を求めてフィールドに追加
 */
public class SHPAddField04Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	// Menu name
	private static final String MENU_NAME =
			"シェープにフィールドを追加(傾斜度)(BL)";

	/**
	 * One decimal place, used by the plane-degree, maximum and difference columns.
	 */
	private static final int		DECIMAL_PLACE_DEGREE	= 1;
	/**
	 * One decimal place for the percent column.
	 */
	private static final int		DECIMAL_PLACE_PERCENT	= 1;

	//===== dialog
	private  SHPAddField04Dialog shpAddField04Dialog;
	
	/**
	 * Constructor
	 * 
	 * @param hasLicense
	 * @param appMediator
	 */
	public SHPAddField04Action(
			final boolean			hasLicense,
			final AppMediator		appMediator) {
		// hasLicense is an inherited field; processDialog may later raise it to true but never
		// lowers it.
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	@Override
	public boolean processDialog() {
		// Either of these two checks turns the license on; since nothing resets it, a true value
		// persists for later runs of this action.
		if (OptOpt.option_fukken_co_jp_20190201()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		// Without a license the user must confirm that only part of the data will be saved;
		// declining ends the action here.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(
					MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}

		final LandFrame			landFrame = appMediator.getLandFrame();
		// The dialog is built and centered only once, then reused; initialize runs on every call
		// to refresh its contents.
		if (shpAddField04Dialog == null) {
			shpAddField04Dialog = new SHPAddField04Dialog(
					MENU_NAME, appMediator);
			shpAddField04Dialog.initialize();
			shpAddField04Dialog.pack();
			shpAddField04Dialog.setLocationToCenter(landFrame);
		} else {
			shpAddField04Dialog.initialize();
		}

		shpAddField04Dialog.setVisible(true);
		// A cancelled dialog returns false so the measurement routine is not started.
		if (!shpAddField04Dialog.isOK()) {
			return false;
		}
		return true;
	}

	//--------------- main routine of measure ------------------

	@Override
	public boolean process00(
			final CheckInfo			checkInfo,
			final CheckInfo			checkInfoEn,
			final Rect3d			selectionRect) {
		// Always reports success; failures inside the chain are only reported through landReport
		// and the warning dialogs.
		process01(checkInfo, checkInfoEn, selectionRect);
		return true;
	}
	public void process01(
			final CheckInfo			inCheckInfo,
			final CheckInfo			inCheckInfoEn,
			final Rect3d			selectionRect) {
		process02(inCheckInfo, inCheckInfoEn, selectionRect);
	}

	/**
	 * Main process 2
	 * 
	 * @param inCheckInfo
	 * @param inCheckInfoEn
	 * @param selectionRect
	 */
	public void process02(
			final CheckInfo			inCheckInfo,
			final CheckInfo			inCheckInfoEn,
			final Rect3d			selectionRect) {

		// A false result selects folder mode, where every shapefile listed in the input folder is
		// processed.
		if (!shpAddField04Dialog.isFileOrFolderFile()) {
			//===== Folder

			final String			stringOpenShp
				= shpAddField04Dialog.getOpenShp();
			if (stringOpenShp == null || stringOpenShp.length() == 0) {
				appMediator.showWarningDialog(
						"入力フォルダが指定されていません");
				return;
			}
			final File				fileOpenShpFolder
				= new File(stringOpenShp);
			// A null listing ends the run without writing anything.
			final File []			shpFiles
				= SHPUtil.listupShpFiles(fileOpenShpFolder,
						landReport);
			if (shpFiles == null) {
				return;
			}
			final String			stringSaveShpFolder
				= shpAddField04Dialog.getSaveShp();
			final File				saveShpFolder;
			// The output folder must already exist; it is not created here.
			if (stringSaveShpFolder == null
					|| stringSaveShpFolder.length() <= 0) {
				landReport.report(Reportable.WARNING,
						"SHP出力のフォルダが指定されていません");
				return;
			} else {
				saveShpFolder = new File(stringSaveShpFolder);
				if (!saveShpFolder.exists()) {
					landReport.report(Reportable.WARNING,
							"SHP出力のフォルダ["
							+ saveShpFolder.getAbsolutePath()
							+ "]がありません");
					return;
				}
			}

			for (int fileIndex = 0;
					fileIndex < shpFiles.length;
					fileIndex++) {
				// Cancellation is checked between files, so a file already being processed
				// finishes first.
				if (measureCanceled) {
					return;
				}
				measureString0
					= (fileIndex + 1) + " / " + shpFiles.length
						+ " " + shpFiles[fileIndex].getName();

					// Each output keeps the input file's name but is placed in the output folder.
					final File				saveShpFile
						= new File(saveShpFolder,
								shpFiles[fileIndex].getName());

					process03(
							shpFiles[fileIndex], saveShpFile,
							inCheckInfo, inCheckInfoEn, selectionRect);
			}	// end of for fileIndex

			if (measureCanceled) {
				return;
			}
		} else {
			//===== Single file

			final String			stringOpenShp
				= shpAddField04Dialog.getOpenShp();
			if (stringOpenShp == null || stringOpenShp.length() == 0) {
				landReport.report(Reportable.WARNING,
						"入力ファイルが指定されていません");
				return;
			}
			final File				fileOpenShp = new File(stringOpenShp);
			if (!fileOpenShp.exists()) {
				landReport.report(Reportable.WARNING,
						"ファイル[" + stringOpenShp + "]がありません");
				return;
			}
			if (!fileOpenShp.isFile()) {
				landReport.report(Reportable.WARNING,
						"ファイル[" + stringOpenShp + "]はファイルでは"
						+ "ありません");
				return;
			}
			landReport.report(Reportable.REPORT,
					"入力ファイル " + fileOpenShp.getAbsolutePath());

			//===== output shp file

			final String			stringSaveShp
				= shpAddField04Dialog.getSaveShp();
			final File				fileSaveShp;
			// An empty output path leaves fileSaveShp null, and that null is passed on to
			// process03 and the writer unchanged.
			if (stringSaveShp == null || stringSaveShp.length() <= 0) {
				fileSaveShp = null;
			} else {
				final String			saveShp2;
				// Appends ".shp" when the extension differs, so "out" becomes "out.shp" and
				// "out.txt" becomes "out.txt.shp".
				if (!StringUtil.isSameExtension(stringSaveShp, "shp")) {
					saveShp2 = stringSaveShp + ".shp";
				} else {
					saveShp2 = stringSaveShp;
				}

				fileSaveShp = new File(saveShp2);
			}

			measureString0 = fileOpenShp.getName();
			process03(fileOpenShp, fileSaveShp,
					inCheckInfo, inCheckInfoEn, selectionRect);
		}	// end of if (each file) , else (single file)
	}

	/**
	 * Main process 3
	 * 
	 * Read shapefile data, append fields and save it
	 * 
	 * @param fileOpenShp
	 * @param saveShpFile
	 * @param inCheckInfo
	 * @param inCheckInfoEn
	 * @param selectionRect
	 */
	private void process03(
			final File				fileOpenShp,
			final File				saveShpFile,
			final CheckInfo			inCheckInfo,
			final CheckInfo			inCheckInfoEn,
			final Rect3d			selectionRect) {

		//===== Read polygon file

		measureString1 = "リード " + fileOpenShp.getAbsolutePath();
		// A null read result ends this file quietly.
		final SHPData			shpData = SHPReadUtil.readShapeFile(
				fileOpenShp, landReport, appMediator.getLandFrame());
		if (shpData == null) {
			return;
		}
		if (!shpData.isPolygon()) {
			landReport.report(Reportable.WARNING,
					shpData.getFullName()
					+ "は、ポリゴンのシェープファイルでは"
					+ "ありません");
			return;
		}
		final SHPRecord []		shpRecord
				= shpData.getRecordArrayAlive();
		// Null means the file has no live records; nothing is written in that case.
		if (shpRecord == null) {
			landReport.report(Reportable.WARNING,
					shpData.getFullName()
					+ "にレコードがありません");
			return;
		}
		Chk.wrt("SHPAddField04Action::process03 shpRecord.length = "
				+ shpRecord.length);

		landReport.report(Reportable.REPORT,
				fileOpenShp.getName()
				+ " レコード数="
				+ Fmt.insertComma(shpRecord.length));
		appMediator.showReportLastRow();

		//===== Append fields and save it

		process04(fileOpenShp, shpData);

		measureString1 = "保存 " + fileOpenShp.getAbsolutePath();

		// Resets the progress counter before the save phase.
		measureCountCurrent = 0;
		final String			infoShpFile = "レコード数="
				+ Fmt.insertComma(shpData.getRecordCountAlive());
		// Without a license this flag is passed to the writer.
		final boolean			isOverHectare = !hasLicense;

		// The projection file is copied only when writing reports success.
		if (SHPWriteUtil.writeShpFile(shpData, saveShpFile,
				landReport, infoShpFile, isOverHectare)) {
			// 出力成功
			PRJWriter.copyPrjFile(
					fileOpenShp, saveShpFile,
					landReport);
		}
		appMediator.showReportLastRow();
	}

	/**
	 * Main process 04
	 * 
	 * @param fileOpenShp
	 * @param shpData
	 */
	private void process04(
			final File			fileOpenShp,
			final SHPData		shpData) {

		//===== Append field

		String		addFieldPlaneDegree;
		// Each of the four columns is appended only if its option is on and its name is non-empty;
		// otherwise the name becomes null, which makes process05 skip that column.
		if (shpAddField04Dialog.isAddFieldPlaneDegree()) {
			addFieldPlaneDegree
				= shpAddField04Dialog.getAddFieldPlaneDegree();
			if (addFieldPlaneDegree == null
					|| addFieldPlaneDegree.length() <= 0) {
				addFieldPlaneDegree = null;
			} else {
				shpData.appendAttribute(addFieldPlaneDegree,
						'N',
						5,
						DECIMAL_PLACE_DEGREE,
						null);
			}
		} else {
			addFieldPlaneDegree = null;
		}

		String		addFieldPlanePercent;
		if (shpAddField04Dialog.isAddFieldPlanePercent()) {
			addFieldPlanePercent
				= shpAddField04Dialog.getAddFieldPlanePercent();
			if (addFieldPlanePercent == null
					|| addFieldPlanePercent.length() <= 0) {
				addFieldPlanePercent = null;
			} else {
				// The percent column is given a width of 13 instead of 5 because percentages grow
				// without bound toward 90 degrees, e.g. tan(89.9°) × 100 ≈ 57,296.
				shpData.appendAttribute(addFieldPlanePercent,
						'N',
						13,
						DECIMAL_PLACE_PERCENT,
						null);
			}
		} else {
			addFieldPlanePercent = null;
		}

		String		addFieldMax;
		if (shpAddField04Dialog.isAddFieldMax()) {
			addFieldMax
				= shpAddField04Dialog.getAddFieldMax();
			if (addFieldMax == null
					|| addFieldMax.length() <= 0) {
				addFieldMax = null;
			} else {
				shpData.appendAttribute(addFieldMax,
						'N',
						5,
						DECIMAL_PLACE_DEGREE,
						null);
			}
		} else {
			addFieldMax = null;
		}

		String		addFieldDifference;
		if (shpAddField04Dialog.isAddFieldDifference()) {
			addFieldDifference
				= shpAddField04Dialog.getAddFieldDifference();
			if (addFieldDifference == null
					|| addFieldDifference.length() <= 0) {
				addFieldDifference = null;
			} else {
				shpData.appendAttribute(addFieldDifference,
						'N',
						5,
						DECIMAL_PLACE_DEGREE,
						null);
			}
		} else {
			addFieldDifference = null;
		}

		//===== Process

		process05(
				fileOpenShp,
				shpData,
				addFieldPlaneDegree, addFieldPlanePercent,
				addFieldMax, addFieldDifference);
	}

	private void process05(
			final File				fileOpenShp,
			final SHPData			shpData,
			final String			addFieldPlaneDegree,
			final String			addFieldPlanePercent,
			final String			addFieldMax,
			final String			addFieldDifference) {
		Chk.wrt("SHPAddField04Action::process05 start");

		//===== get SHP interval

		final SHPRecord []			shpRecord
			= shpData.getRecordArrayAlive();
		// The whole file's extent bounds the elevation grid.
		final Rect2d				globalRect
			= shpData.getFileRect();

		final Rect2d				recordRect
			= new Rect2d();
		// The grid spacing is taken from the first live record's bounding box and used for every
		// record, e.g. a height of 0.00125° gives 4.5 seconds.
		shpRecord[0].getRectangle(recordRect);
		double	intervalNS_Deg = recordRect.maxY - recordRect.minY;	// deg
		double	intervalEW_Deg = recordRect.maxX - recordRect.minX;	// deg
		// Half intervals move the grid bounds inward so that nodes sit at cell centers, e.g. minY
		// 35.0 with 0.00125° gives a first row at 35.000625.
		final double intervalN_deg = intervalNS_Deg / 2.0;
		final double intervalE_deg = intervalEW_Deg / 2.0;
		final double	intervalNS = intervalNS_Deg * 3600.0;		// sec
		final double	intervalEW = intervalEW_Deg * 3600.0;		// sec
		landReport.report(Reportable.REPORT,
				"南北の間隔(秒) = " + intervalNS);
		landReport.report(Reportable.REPORT,
				"東西の間隔(秒) = " + intervalEW);

		//===== rect grid

		RectGridBL		rectGridBl = new RectGridBL(
				globalRect.minY + intervalN_deg,
				globalRect.minX + intervalE_deg,
				globalRect.maxY - intervalN_deg,
				globalRect.maxX - intervalE_deg,
				intervalNS_Deg,
				intervalEW_Deg);
		Chk.wrt("SHPAddField04Action::process05 new RectGridBL done");

		//===== elevation points

		final String		fieldNameElevation
			= shpAddField04Dialog.getFieldNameElevation();
		// The first pass feeds each record's elevation into the grid at the center of its first
		// live element's bounding box; records with empty elevation text or no live element add no
		// point.
		for (int recordIndex = 0; recordIndex < shpRecord.length;
				recordIndex++) {
			measureCountCurrent = recordIndex;

			final String		va
				= shpRecord[recordIndex].getAttributeString(
						fieldNameElevation);
			if (va == null || va.length() == 0) {
				continue;
			}

			final double		v	= StringUtil.parseDouble(va);
			final SHPPolyline	firstElem
				= (SHPPolyline)shpRecord[recordIndex].getFirstAliveElem();
			if (firstElem == null) {
				continue;
			}
			final Rect2d		polyRect = firstElem.getRectangle();
			final double		centerLon
				= (polyRect.minX + polyRect.maxX) / 2.0;
			
			final double		centerLat
				= (polyRect.minY + polyRect.maxY) / 2.0;
			rectGridBl.addPoint(
					centerLat, centerLon, v,
					null);
		}	// end of for (n) 1

		Chk.wrt("SHPAddField04Action::process05 rectGridBl.addPoint done");

		//===== Temporary coordinate

		rectGridBl.initializeTemporaryCoord(
				shpAddField04Dialog.getCoordSystemNumber());
		Chk.wrt("SHPAddField04Action::process05 "
				+ "RectGridBL initializeTemporaryCoord done");

		//===== Get z coordinate

		final Point3d		inOutPoint3d = new Point3d();

		// Sets the progress total for the second pass.
		measureCountAll = shpRecord.length;

		for (int recordIndex = 0; recordIndex < shpRecord.length;
				recordIndex++) {
			measureCountCurrent = recordIndex;

			final SHPPolyline	firstElem
				= (SHPPolyline)shpRecord[recordIndex].getFirstAliveElem();
			if (firstElem == null) {
				continue;
			}

			// -1 means no result: if the grid query returns false the value stays negative and the
			// column gets an empty string.
			double		angleOfInclinationPlane	= -1;
			double		angleOfInclinationMax	= -1;

			final Rect2d		polyRect = firstElem.getRectangle();
			final double		polygonCenterE
				= (polyRect.minX + polyRect.maxX) / 2.0;
			
			final double		polygonCenterN
				= (polyRect.minY + polyRect.maxY) / 2.0;

			// Only x and y are set; each query writes its angle into z, and the same Point3d is
			// reused for both queries and for every record.
			inOutPoint3d.x = polygonCenterE;
			inOutPoint3d.y = polygonCenterN;

			//----- Get Z

			if (rectGridBl.getAngleOfInclinationPlane(inOutPoint3d)) {
				// Z coordinate return
				angleOfInclinationPlane = inOutPoint3d.z;
			}

			if (rectGridBl.getAngleOfInclinationMax(inOutPoint3d)) {
				// Z coordinate return
				angleOfInclinationMax = inOutPoint3d.z;
			}

			//----- Plane degree

			if (addFieldPlaneDegree != null) {
				if (angleOfInclinationPlane >= 0) {
					final String		va
						= Fmt.fmt(angleOfInclinationPlane,
							DECIMAL_PLACE_DEGREE);
					shpRecord[recordIndex].setAttributeString(
							addFieldPlaneDegree, va);
				} else {
					shpRecord[recordIndex].setAttributeString(
							addFieldPlaneDegree,
							"");
				}
			}	// end of if (degree)

			//----- Plane percent

			if (addFieldPlanePercent != null) {
				if (angleOfInclinationPlane >= 0) {
					// Slope percent is tan(angle) × 100, so 30° gives 57.7.
					final double	percent
						= Math.tan(Math.toRadians(angleOfInclinationPlane))
							* 100.0;
					final String		va
						= Fmt.fmt(percent, DECIMAL_PLACE_PERCENT);
					shpRecord[recordIndex].setAttributeString(
							addFieldPlanePercent, va);
				} else {
					shpRecord[recordIndex].setAttributeString(
							addFieldPlanePercent,
							"");
				}
			}	// end of if (percent)

			//----- Max

			if (addFieldMax != null) {
				if (angleOfInclinationMax >= 0) {
					final String		va
						= Fmt.fmt(angleOfInclinationMax,
							DECIMAL_PLACE_DEGREE);
					shpRecord[recordIndex].setAttributeString(
							addFieldMax, va);
				} else {
					shpRecord[recordIndex].setAttributeString(
							addFieldMax,
							"");
				}
			}	// end of if (Max)

			//----- Difference

			if (addFieldDifference != null) {
				// The difference needs both angles, e.g. a maximum of 12.4 and a plane value of
				// 10.1 give 2.3; if either is missing the column is left empty.
				if (angleOfInclinationPlane >= 0
						&& angleOfInclinationMax >= 0) {
					final double	difference
						= angleOfInclinationMax
							- angleOfInclinationPlane;
					final String		va
						= Fmt.fmt(difference,
							DECIMAL_PLACE_DEGREE);
					shpRecord[recordIndex].setAttributeString(
							addFieldDifference, va);
				} else {
					shpRecord[recordIndex].setAttributeString(
							addFieldDifference,
							"");
				}
			}	// end of if (difference)
		}	// end of for (n) 2

		Chk.wrt("SHPAddField04Action::process05 end");
	}
}
