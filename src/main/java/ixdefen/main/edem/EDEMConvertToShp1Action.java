/*
 * Builds one polygon Shapefile of covered areas from a folder of E-DEM files, and can also write
 * one KML file per input. A dialog gathers the input folder, output paths and three attribute
 * strings, either shown to the user or prepared silently for batch runs. The process00–process05
 * chain then validates paths, creates a shared SHPData whose schema is sized from the dialog
 * strings, and reads each file into a grid outline. Each outline polygon is appended as a record,
 * and the Shapefile with its PRJ and CPG sidecars is written once after every file has been
 * handled.
 */
package ixdefen.main.edem;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.File;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.edem.EDEMData;
import ixdefen.file.edem.EDEMDataUtil;
import ixdefen.file.edem.EDEMFileFilter;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.CPGWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * E-DEMから整備範囲ポリゴンを作成する
 */
@SuppressWarnings("unused")
public class EDEMConvertToShp1Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the dialog title, the warning-dialog title and the action name passed to the
	 * superclass.
	 */
	private static final String MENU_NAME = "E-DEMから整備範囲ポリゴン作成";

	/**
	 * These four names are both the schema in processCreateShpData and the keys set in process05,
	 * so each must match in both places.
	 */
	private static final String FIELD_NAME_CHIIKI   = "CHIIKI";		// 地域を表す文字列
	private static final String FIELD_NAME_MESHNO   = "MESHNO";
	private static final String FIELD_NAME_KEISOKU_F= "KEISOKU_F";	// 計測(調査)開始年度
	private static final String FIELD_NAME_KEISOKU_T= "KEISOKU_T";	// 計測(調査)終了年度

	/**
	 * Created lazily and then reused; processing reads every path and attribute value from it, so
	 * processDialog or processDialogForBatch must run before process00.
	 */
	private EDEMConvertToShp1Dialog edemConvertToShp1Dialog;

	public EDEMConvertToShp1Action(boolean newVisible, AppMediator appMediator)
	{
		super(MENU_NAME, newVisible, appMediator);
	}

	/**
	 * Only sets hasLicense to true; later steps read the flag to warn and to pass it to the
	 * Shapefile writer.
	 */
	private void processCheckLicense()
	{
		if (AppOpt.isLicenseOK())
			hasLicense = true;
	}

	/**
	 * Shows the license warning first, then builds the dialog on first use (pack and centre once)
	 * or just re-initialises it; returns the dialog's OK state so the caller knows whether to run
	 * processing.
	 */
	@Override
	public boolean processDialog()
	{
		processCheckLicense();
		if (!hasLicense)
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");

		final String className = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		if (edemConvertToShp1Dialog == null)
		{
			edemConvertToShp1Dialog = new EDEMConvertToShp1Dialog(MENU_NAME, className, null, appMediator);
			edemConvertToShp1Dialog.initialize();
			edemConvertToShp1Dialog.pack();
			edemConvertToShp1Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			edemConvertToShp1Dialog.initialize();
		}

		edemConvertToShp1Dialog.setVisible(true);
		if (!edemConvertToShp1Dialog.isOK())
			return false;
		return true;
	}

	// バッチ処理用にダイアログを準備する (表示はしない), 入力フォルダを指定
	public void processDialogForBatch(final File edemDir, final Reportable reportable)
	{
		// Batch variant: no warning dialog and no setVisible, and an existing dialog is first
		// pointed at edemDir through updateIni before re-initialising.
		processCheckLicense();
		final String className = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		if (edemConvertToShp1Dialog == null)
		{
			edemConvertToShp1Dialog = new EDEMConvertToShp1Dialog(MENU_NAME, className, edemDir, appMediator);
			edemConvertToShp1Dialog.initialize();
			edemConvertToShp1Dialog.pack();
			edemConvertToShp1Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			edemConvertToShp1Dialog.updateIni(true, edemDir);
			edemConvertToShp1Dialog.initialize();
		}
	}

	/**
	 * Always returns true; any problem is only reported through landReport further down the chain.
	 */
	@Override
	public boolean process00(final CheckInfo checkInfo1, final CheckInfo checkInfo2,
			final Rect3d rect3dClip)
	{
		process01(checkInfo1, checkInfo2, rect3dClip);
		return true;
	}

	public void process01(final CheckInfo checkInfo1, final CheckInfo checkInfo2,
			final Rect3d rect3dClip)
	{
		if (!hasLicense)
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		process02(checkInfo1, checkInfo2, rect3dClip);
	}

	public void process02(final CheckInfo checkInfo1, final CheckInfo checkInfo2,
			final Rect3d rect3dClip)
	{
		// Writes the dialog settings into the report before work starts, so the log records the
		// inputs used.
		edemConvertToShp1Dialog.reportDialog(landReport);
		appMediator.showReportLastRow();
		process03(checkInfo1, checkInfo2, rect3dClip);
	}

	public void process03(final CheckInfo checkInfo1, final CheckInfo checkInfo2,
			final Rect3d rect3dClip)
	{
		// Each check reports a warning and returns early, so nothing is written unless the input
		// folder exists and is a directory.
		final String openEdemdir = edemConvertToShp1Dialog.getOpenEdem();
		if (openEdemdir == null || openEdemdir.length() == 0)
		{
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}

		final File edemFileDir = new File(openEdemdir);
		if (!edemFileDir.exists())
		{
			landReport.report(Reportable.WARNING, openEdemdir + " 入力フォルダがありません");
			return;
		}
		if (!edemFileDir.isDirectory())
		{
			landReport.report(Reportable.WARNING, openEdemdir + " フォルダではありません");
			return;
		}

		// A null result ends processing here without a further message.
		final File[] edemFiles = EDEMFileFilter.listupEdemFiles(edemFileDir, landReport);
		if (edemFiles == null)
			return;

		String saveShp = edemConvertToShp1Dialog.getSaveShp();
		if (saveShp == null || saveShp.length() == 0)
		{
			landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
			return;
		}
		// Appends the extension when missing, e.g. "out" becomes "out.shp".
		if (!StringUtil.isSameExtension(saveShp, "shp"))
			saveShp = saveShp + ".shp";

		final File saveShpFile = new File(saveShp);

		// KML stays off (null) unless the option is ticked and a path is given; a given path that
		// does not exist stops the whole run.
		File saveKmlDir = null;
		if (edemConvertToShp1Dialog.isSaveKml())
		{
			String saveKml = edemConvertToShp1Dialog.getSaveKml();
			if (saveKml != null && saveKml.length() > 0)
			{
				saveKmlDir = new File(saveKml);
				if (!saveKmlDir.exists())
				{
					landReport.report(Reportable.WARNING, saveKmlDir + " フォルダがありません");
					return;
				}
			}
		}

		process04(edemFiles, saveShpFile, saveKmlDir, checkInfo1, checkInfo2, rect3dClip);
	}

	private void process04(final File[] edemFiles, final File saveShpFile,
			final File saveKmlDir, final CheckInfo checkInfo1, final CheckInfo checkInfo2,
			final Rect3d rect3dClip)
	{
		// One SHPData is shared across all files, so records from every input accumulate before a
		// single write.
		final SHPData newShpData = processCreateShpData(saveShpFile);

		// Progress fields inherited from the superclass; for the third of ten files named a.dem,
		// measureString0 reads "3 / 10 a.dem".
		measureCountAll = edemFiles.length;
		for (int ii = 0; ii < edemFiles.length; ii++)
		{
			measureCountCurrent = ii + 1;
			measureString0 = (ii + 1) + " / " + edemFiles.length + " " + edemFiles[ii].getName();

			process05(edemFiles[ii], saveShpFile, newShpData, saveKmlDir, checkInfo1, checkInfo2);
			// Checked after each file; on cancel the Shapefile is not written, though KML files
			// already saved stay on disk.
			if (measureCanceled)
				break;

			appMediator.updateMemoryStatus();
		}
		if (measureCanceled)
			return;

		// 最後にポリゴンを保存する
		final int newRecordCount = newShpData.getRecordCountAlive();	// aliveの評価が必要
		// The unlicensed state is handed to the writer, which decides how the saved data differs.
		final boolean saveNotHasLicense = !hasLicense;
		// The record count text is comma-grouped, e.g. 1234 gives "1,234".
		final boolean saveShpOK = SHPWriteUtil.writeShpFile(newShpData, saveShpFile,
				"UTF-8", landReport, "レコード数=" + Fmt.insertComma(newRecordCount), saveNotHasLicense);
		// PRJ (JGD2011) and CPG (UTF-8, matching the DBF encoding) are written only after a
		// successful Shapefile save.
		if (saveShpOK)
		{
			PRJWriter.writePrjFileJgd2011(saveShpFile.getAbsolutePath(), landReport);
			CPGWriter.writeCpgFile(saveShpFile, "UTF-8", landReport);
		}
	}

	private void process05(final File edemFile, final File toShpFile, final SHPData shpData,
			final File outputKmlDir, final CheckInfo checkInfo1, final CheckInfo checkInfo2)
	{
		// Pipeline per file: read, build the grid, build the periphery network, trace outline
		// polylines, turn them into outside polygons. A null at any stage logs and skips only this
		// file; the loop in process04 continues.
		final EDEMData edemData = EDEMDataUtil.readEdemFile(edemFile, landReport);
		if (edemData == null)
		{
			ErrorLog.println("EDEMConvertToShp1Action::process05 null edemData for " + edemFile.getAbsolutePath());
			return;
		}

		final RectGridBL rectGridBL = EDEMDataUtil.createRectGridBL(edemData, landReport);
		if (rectGridBL == null)
		{
			ErrorLog.println("EDEMConvertToShp1Action::process05 null rectGridBL for " + edemFile.getAbsolutePath());
			return;
		}

		final NetWork network = rectGridBL.createNetWorkForPeriphery(100000.0, 0.0);
		if (network == null)
		{
			ErrorLog.println("EDEMConvertToShp1Action::process05 null netWork for " + edemFile.getAbsolutePath());
			return;
		}

		final Polyline3d[] polyline3ds = network.createOutlinePolyline3d();
		if (polyline3ds == null || polyline3ds.length == 0)
		{
			ErrorLog.println("LASToDensityShpAction::process05 null polyline3d");
			return;
		}

		// The outline polylines become outside polygons, which are then scaled by 0.00001, so an x
		// of 13950000.0 becomes 139.5.
		final PolygonOutside[] polygonOutsides = PolygonCheckerUtil.createPolylgonOutside(polyline3ds, true, null);
		if (polygonOutsides == null)
		{
			ErrorLog.println("LASToDensityShpAction::process05 null polygonOutside");
			return;
		}

		// 座標を 0.00001 倍に縮小する
		for (int ii = 0; ii < polygonOutsides.length; ii++)
			polygonOutsides[ii].scaleXY(0.00001);

		if (shpData != null)
		{
			// The mesh code comes from the file name; false here and true for the KML name select
			// two different forms.
			final String meshCode = edemData.getMedhCodeFromFileName(false);
			final String fString_Chiiki = edemConvertToShp1Dialog.getString_CHIIKI();
			final String fString_Keisoku_F = edemConvertToShp1Dialog.getString_KEISOKU_F();
			final String fString_Keisoku_T = edemConvertToShp1Dialog.getString_KEISOKU_T();
			for (int ii = 0; ii < polygonOutsides.length; ii++)
			{
				// Each polygon becomes its own record carrying the same four attribute values, so
				// one input file can yield several records.
				final SHPRecord newCreateRecord = shpData.createNewRecord();
				newCreateRecord.setAttributeString(FIELD_NAME_CHIIKI, fString_Chiiki);
				newCreateRecord.setAttributeString(FIELD_NAME_MESHNO, meshCode);
				newCreateRecord.setAttributeString(FIELD_NAME_KEISOKU_F, fString_Keisoku_F);
				newCreateRecord.setAttributeString(FIELD_NAME_KEISOKU_T, fString_Keisoku_T);
				SHPRecordUtil.addPolygonOutside(newCreateRecord, polygonOutsides[ii]);
				shpData.addRecord(newCreateRecord);
			}
		}

		if (outputKmlDir != null)
		{
			final String meshCode = edemData.getMedhCodeFromFileName(true);
			// The KML is named after the mesh code inside outputKmlDir, so inputs with the same
			// code overwrite each other's file.
			final File outputKmlFile = new File(outputKmlDir, meshCode + ".kml");
			final String placemarkNamePrefix = meshCode;
			final Color boundaryColor = Color.RED;
			final Color areaColor = Color.CYAN;
			final Kml kml = new Kml();
			// All polygons go into one folder as placemarks prefixed with the mesh code, drawn
			// with a red boundary and cyan fill at 0.8.
			KMLSaveUtil.addPlacemarkPolygonToFolder(placemarkNamePrefix, polygonOutsides, false, 0,
					false, boundaryColor, areaColor, 0.8f, kml.createAndSetFolder());

			boolean outputKmz = false;
			if (StringUtil.isSameExtension(outputKmlFile.getName(), "kmz"))
				outputKmz = true;

			try
			{
				if (outputKmz)
					kml.marshalAsKmz(outputKmlFile.getAbsolutePath());
				else
					kml.marshal(outputKmlFile);
				landReport.reportSave(outputKmlFile);
			}
			catch (final Exception ee)
			{
				// A write failure only prints the stack trace; the save is not reported and the
				// run continues with the next file.
				ee.printStackTrace();
			}
		}
	}

	private SHPData processCreateShpData(final File toShpDataFile)
	{
		// フィールド長はダイアログで入力された文字列の長さに合わせる
		final String fString_Chiiki = edemConvertToShp1Dialog.getString_CHIIKI();
		// The dialog strings are read again here only to size the fields, so the values written
		// later must be no longer than these.
		final String fString_Keisoku_F = edemConvertToShp1Dialog.getString_KEISOKU_F();
		final String fString_Keisoku_T = edemConvertToShp1Dialog.getString_KEISOKU_T();

		// 長さ=4
		final String[] attributeFieldNames = new String[4];
		final char[] attributeFieldTypes = new char[4];
		final int[] attributeFieldLengths = new int[4];
		final int[] attributeFieldDecimals = new int[4];
		final int[] attributeFieldByteOffsets = new int[4];
		final int[] attributeFieldAlives = new int[4];

		int indexField = 0;
		attributeFieldNames[indexField] = FIELD_NAME_CHIIKI;
		attributeFieldTypes[indexField] = 'C';	// 文字列データなので 'C' を設定
		// Field width equals the string length, e.g. a five-character CHIIKI gives a width of 5.
		attributeFieldLengths[indexField] = fString_Chiiki.length();
		attributeFieldDecimals[indexField] = 0;

		indexField++;
		attributeFieldNames[indexField] = FIELD_NAME_MESHNO;
		attributeFieldTypes[indexField] = 'N';	// 数値なので 'N' を設定
		// MESHNO is a fixed 8-digit numeric field with no decimals.
		attributeFieldLengths[indexField] = 8;
		attributeFieldDecimals[indexField] = 0;

		indexField++;
		attributeFieldNames[indexField] = FIELD_NAME_KEISOKU_F;
		attributeFieldTypes[indexField] = 'N';	// 数値なので 'N' を設定
		// Both survey fields are typed numeric with widths taken from their string lengths; the
		// offset and alive arrays are passed still holding their default zeros.
		attributeFieldLengths[indexField] = fString_Keisoku_F.length();
		attributeFieldDecimals[indexField] = 0;

		indexField++;
		attributeFieldNames[indexField] = FIELD_NAME_KEISOKU_T;
		attributeFieldTypes[indexField] = 'N';	// 数値なので 'N' を設定
		attributeFieldLengths[indexField] = fString_Keisoku_T.length();
		attributeFieldDecimals[indexField] = 0;

		// 上記の情報を使ってShapeFileを新しく作成 (5=ポリゴン)
		final SHPData newShpData = new SHPData(5,
			toShpDataFile.getName(), toShpDataFile.getAbsolutePath(),
			attributeFieldNames, attributeFieldTypes, attributeFieldLengths,
			attributeFieldDecimals, attributeFieldByteOffsets, attributeFieldAlives, landReport);
		return newShpData;
	}
}
