/*
 * Adds LAS-based height statistics, a depth value and a colour label to the polygon records of one
 * shapefile, or of every .shp file in a folder. processDialog runs first and keeps the dialog in a
 * field. process00 through process03 then read the settings from that dialog, check the attribute
 * names, build one PointChecker from all LAS files in the chosen folder and pick the input and
 * output files. Each shapefile goes to process04, which reads it and has process05 add any missing
 * fields and call process06 once per live record. process04 then writes the shapefile and, when a
 * name is set, a LAS file of the points gathered. process06 takes the points inside a record's
 * bounding box, stores their count and their highest, mean and lowest z, and subtracts the mean
 * from the record's input elevation to get the depth.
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
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Runs as a menu action of the base class. The dialog field holds the settings that every process
 * method reads, so the dialog is the state shared across the whole chain.
 */
public class SHPMaxDepthOfImmersionXy1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "浸水位から浸水深";
	/**
	 * Width used for every field this action appends, whether numeric or COLOR.
	 */
	private static final int FIELD_LENGTH_10 = 10;
	/**
	 * Decimal places for the point-count field. The elevation and depth fields use
	 * DECIMAL_PLACE_3, and process06 formats their values with the same three places.
	 */
	private static final int DECIMAL_PLACE_0 = 0;
	private static final int DECIMAL_PLACE_3 = 3;
	private static final String FIELD_NAME_COLOR = "COLOR";
	/**
	 * Colour labels that process06 writes into COLOR: red for a depth of 5 or more, purple from 3,
	 * blue from 0.5 and yellow above 0. The text is stored exactly as given.
	 */
	private static final String CMYK_C40_M75 = "red";	// 赤
	private static final String CMYK_C10_M35 = "purple";	// モーブ
	private static final String CMYK_C40_M00 = "blue";	// 青
	private static final String CMYK_C10_Y60 = "yellow";	// 黄

	/**
	 * Created on the first processDialog call and kept for later runs. process02 onward read it
	 * without a null check, so processDialog must have run first.
	 */
	private SHPMaxDepthOfImmersionXy1Dialog shpMaxDepthOfImmersionXy1Dialog;

	public SHPMaxDepthOfImmersionXy1Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * Returns false when the user declines the unlicensed confirmation or leaves the dialog
	 * without OK. A true result means the process methods may run with the dialog's current
	 * settings.
	 */
	public boolean processDialog() {
		// ライセンス確認
    	if (AppOpt.isLicenseOK()) {
    		// Only ever raises the inherited flag, so once true it stays true for this action.
    		// Without it, SHP writing gets the shareware flag and LAS saving gets false.
    		hasLicense = true;
    	}
    	if (hasLicense == false) {
    		String text = "ライセンスが設定されていないので、一部のデータしか保存しません";
        	boolean isOK = appMediator.showConfirmDialog(MENU_NAME, text);
        	if (isOK == false) {
        		return false;
        	}
    	}

        LandFrame landFrame = appMediator.getLandFrame();
        // ダイアログを開く
		if (shpMaxDepthOfImmersionXy1Dialog == null) {
			shpMaxDepthOfImmersionXy1Dialog = new SHPMaxDepthOfImmersionXy1Dialog(MENU_NAME, appMediator);
			shpMaxDepthOfImmersionXy1Dialog.initialize();
			shpMaxDepthOfImmersionXy1Dialog.pack();
			shpMaxDepthOfImmersionXy1Dialog.setLocationToCenter(landFrame);
		} else {
			shpMaxDepthOfImmersionXy1Dialog.initialize();
		}
		shpMaxDepthOfImmersionXy1Dialog.setVisible(true);
		if (shpMaxDepthOfImmersionXy1Dialog.isOK() == false) return false;

		return true;
	}

	/**
	 * Always returns true, whether or not anything was written. The methods below report problems
	 * themselves and return nothing.
	 */
	public boolean process00(CheckInfo aCheckInfo, CheckInfo aFilterInfo, Rect3d aRect3d1) {
		process01(aCheckInfo, aFilterInfo, aRect3d1);
		return true;
	}

	public void process01(CheckInfo aCheckInfo, CheckInfo aFilterInfo, Rect3d aRect3d1) {
		process02(aCheckInfo, aFilterInfo, aRect3d1);
	}

	/**
	 * Checks every attribute name and loads the LAS folder before any shapefile is opened. A bad
	 * setting therefore stops the run before any file is read or written.
	 */
	public void process02(CheckInfo aCheckInfo, CheckInfo aFilterInfo, Rect3d aRect3d1) {
		// シェープファイルの属性
		String fieldNameElevationInput = shpMaxDepthOfImmersionXy1Dialog.getFieldNameElevationInput();
		// A missing input-elevation name is only a warning. The name becomes null and the run goes
		// on, and process06 then leaves depth and COLOR blank for every record.
		if (fieldNameElevationInput == null || fieldNameElevationInput.length() == 0) {
			String text = "ダイアログでポイント数のフィールド名が指定されていません";
			landReport.report(Reportable.WARNING, text);
			fieldNameElevationInput = null;
		}

		String fieldNamePointCount = null;
		// Each optional output field follows the same rule. When its option is on, the name must
		// be non-empty and at most 10 bytes in the platform default charset, or the run stops.
		// When it is off, the name stays null and the field is neither added nor written.
		if (shpMaxDepthOfImmersionXy1Dialog.isAddPointCount()) {
			fieldNamePointCount = shpMaxDepthOfImmersionXy1Dialog.getFieldNamePointCount();
			if (fieldNamePointCount == null || fieldNamePointCount.length() == 0) {
				String text = "ダイアログでポイント数のフィールド名が指定されていません";
				landReport.report(Reportable.WARNING, text);
				return;
			}
			// The limit counts bytes, not characters, so multi-byte names reach it sooner. For
			// example, four characters of three bytes each make 12 bytes and are refused.
			byte[] bytes = fieldNamePointCount.getBytes();
			if (bytes.length > 10) {
				String text = "ダイアログで指定されたフィールド名=「" + fieldNamePointCount + "」のバイト数=" + bytes.length + "は10バイトをこえています";
				landReport.report(Reportable.WARNING, text);
				return;
			}
		}

		String fieldNameElevationUpper = null;
		if (shpMaxDepthOfImmersionXy1Dialog.isAddElevationUpper()) {
			fieldNameElevationUpper = shpMaxDepthOfImmersionXy1Dialog.getFieldNameElevationUpper();
			if (fieldNameElevationUpper == null || fieldNameElevationUpper.length() == 0) {
				String text = "ダイアログで最高値のフィールド名が指定されていません";
				landReport.report(Reportable.WARNING, text);
				return;
			}
			byte[] bytes = fieldNameElevationUpper.getBytes();
			if (bytes.length > 10) {
				String text = "ダイアログで指定されたフィールド名=「" + fieldNameElevationUpper + "」のバイト数=" + bytes.length + "は10バイトをこえています";
				landReport.report(Reportable.WARNING, text);
				return;
			}
		}

		String fieldNameElevationAverage = null;
		if (shpMaxDepthOfImmersionXy1Dialog.isAddElevationAverage()) {
			fieldNameElevationAverage = shpMaxDepthOfImmersionXy1Dialog.getFieldNameElevationAverage();
			if (fieldNameElevationAverage == null || fieldNameElevationAverage.length() == 0) {
				String text = "ダイアログで平均のフィールド名が指定されていません";
				landReport.report(Reportable.WARNING, text);
				return;
			}
			byte[] bytes = fieldNameElevationAverage.getBytes();
			if (bytes.length > 10) {
				String text = "ダイアログで指定されたフィールド名=「" + fieldNameElevationAverage + "」のバイト数=" + bytes.length + "は10バイトをこえています";
				landReport.report(Reportable.WARNING, text);
				return;
			}
		}

		String fieldNameElevationLower = null;
		if (shpMaxDepthOfImmersionXy1Dialog.isAddElevationLower()) {
			fieldNameElevationLower = shpMaxDepthOfImmersionXy1Dialog.getFieldNameElevationLower();
			if (fieldNameElevationLower == null || fieldNameElevationLower.length() == 0) {
				String text = "ダイアログで最低値のフィールド名が指定されていません";
				landReport.report(Reportable.WARNING, text);
				return;
			}
			byte[] bytes = fieldNameElevationLower.getBytes();
			if (bytes.length > 10) {
				String text = "ダイアログで指定されたフィールド名=「" + fieldNameElevationLower + "」のバイト数=" + bytes.length + "は10バイトをこえています";
				landReport.report(Reportable.WARNING, text);
				return;
			}
		}

		String fieldNameDepthOfImmersion = null;
		if (shpMaxDepthOfImmersionXy1Dialog.isDepthOfImmersion()) {
			fieldNameDepthOfImmersion = shpMaxDepthOfImmersionXy1Dialog.getFieldNameDepthOfImmersion();
			if (fieldNameDepthOfImmersion == null || fieldNameDepthOfImmersion.length() == 0) {
				String text = "ダイアログで浸水深のフィールド名が指定されていません";
				landReport.report(Reportable.WARNING, text);
				return;
			}
			byte[] bytes = fieldNameDepthOfImmersion.getBytes();
			if (bytes.length > 10) {
				String text = "ダイアログで指定されたフィールド名=「" + fieldNameDepthOfImmersion + "」のバイト数=" + bytes.length + "は10バイトをこえています";
				landReport.report(Reportable.WARNING, text);
				return;
			}
		}

		// LASファイルリード
		String lasFolderName = shpMaxDepthOfImmersionXy1Dialog.getOpenLas();
		if (lasFolderName == null || lasFolderName.length() == 0) {
			String text = "ダイアログでLASのフォルダが指定されていません";
			landReport.report(Reportable.WARNING, text);
			return;
		}
		// Every LAS file found in the folder goes into one PointChecker, so all shapefiles of the
		// run are measured against the same combined points. A null file array ends the run.
		File lasFolder = new File(lasFolderName);
		File[] lasFileArray = LASFileUtil.listupLasFiles(lasFolder, landReport);
		if (lasFileArray == null) return;

		double filterElevationCoarseScale = 1.0;
		PointChecker pointChecker =
			LASReaderUtil.createPointChecker(lasFileArray, filterElevationCoarseScale, landReport, this, appMediator.getLandFrame());

		// A null checker means reading failed, so no shapefile is processed.
		if (pointChecker == null) {
			String text = "LASファイルのリードでエラーが発生しました";
			landReport.report(Reportable.WARNING, text);
			return;
		}

		// SHPファイルリード
		process03(fieldNameElevationInput, fieldNamePointCount,
				fieldNameElevationUpper, fieldNameElevationAverage, fieldNameElevationLower,
				fieldNameDepthOfImmersion,
				pointChecker, aCheckInfo, aFilterInfo, aRect3d1);
	}

    /**
     * Picks the input shapefiles and their output files according to the dialog's file or folder
     * mode. Path problems are shown in warning dialogs rather than the report, and they stop the
     * run before any shapefile is read.
     */
    public void process03(String aFieldNameElevationInput, String aFieldNamePointCount,
    		String aFieldNameElevationUpper, String aFieldNameElevationAverage, String aFieldNameElevationLower,
    		String aFieldNameDepthOfImmersion,
    		PointChecker aPointChecker, CheckInfo aCheckInfo, CheckInfo aFilterInfo, Rect3d aRect3d1) {

        if (shpMaxDepthOfImmersionXy1Dialog.isFileOrFolderFile() == false) {
			// フォルダ
			String inputFolderName = shpMaxDepthOfImmersionXy1Dialog.getOpenShp();
			if (inputFolderName == null || inputFolderName.length() == 0) {
				String text = "入力フォルダが指定されていません";
				appMediator.showWarningDialog(text);
				return;
			}
			File inputFolder = new File(inputFolderName);
			if (inputFolder.exists() == false) {
				String text = "フォルダ[" + inputFolderName + "]がありません";
				appMediator.showWarningDialog(text);
				return;
			}
			if (inputFolder.isDirectory() == false) {
				String text = "フォルダ[" + inputFolderName + "]はフォルダではありません";
				appMediator.showWarningDialog(text);
				return;
			}
			// listFiles does not descend into subfolders, so only files directly in the folder are
			// considered. A null or empty listing stops the run.
			File[] inputFiles = inputFolder.listFiles();
			if (inputFiles == null || inputFiles.length == 0) {
				String text = "フォルダ[" + inputFolderName + "]にファイルがありません";
				appMediator.showWarningDialog(text);
				return;
			}

			String msgInputFolder = "入力フォルダ " + inputFolder.getAbsolutePath();
			landReport.report(Reportable.REPORT, msgInputFolder);

			// フォルダから[.shp]ファイルを取り出し、配列にコピーする
			ArrayList shpFileList = new ArrayList(inputFiles.length);
			for (int ii = 0; ii < inputFiles.length; ii++) {
				if (StringUtil.isSameExtension(inputFiles[ii].getName(), "shp")) {
					shpFileList.add(inputFiles[ii]);
				}
			}

			if (shpFileList.isEmpty()) {
				String text = "フォルダ[" + inputFolderName + "]には拡張子「.shp」のファイルがありません";
				appMediator.showWarningDialog(text);
				return;
			}
			Object[] shpFileArrayTmp = shpFileList.toArray();
			File[] shpFileArray = new File[shpFileArrayTmp.length];
			System.arraycopy(shpFileArrayTmp, 0, shpFileArray, 0, shpFileArrayTmp.length);

			// SHP出力先
			String outputFolderName = shpMaxDepthOfImmersionXy1Dialog.getSaveShp();
			File outputFolder = null;
			if (outputFolderName != null && outputFolderName.length() > 0) {
				outputFolder = new File(outputFolderName);
				if (outputFolder.exists() == false) {
					String text = "SHP出力のフォルダ[" + outputFolder.getAbsolutePath() + "]がありません";
					appMediator.showWarningDialog(text);
					return;
				}
			}

			// Files are processed one after another with the same PointChecker. A problem in one
			// file only returns from process04, and the loop moves on to the next file.
			for (int ii = 0; ii < shpFileArray.length; ii++) {
				// When no output folder is given, no SHP file is written.
				File outputFile = (outputFolder == null) ? null : new File(outputFolder, shpFileArray[ii].getName());
				process04(aFieldNameElevationInput, aFieldNamePointCount,
						aFieldNameElevationUpper, aFieldNameElevationAverage, aFieldNameElevationLower,
						aFieldNameDepthOfImmersion,
						shpFileArray[ii], aPointChecker, outputFile, aCheckInfo, aFilterInfo, aRect3d1);
			}

			// measureCanceled is read only after every file has been handed to process04.
			if (measureCanceled) return;

        } else {
        	// ファイル
	        String inputFileName = shpMaxDepthOfImmersionXy1Dialog.getOpenShp();
			if (inputFileName == null || inputFileName.length() == 0) {
				String text = "入力ファイルが指定されていません";
				appMediator.showWarningDialog(text);
				return;
			}
			File inputFile = new File(inputFileName);
			if (inputFile.exists() == false) {
				String text = "ファイル[" + inputFileName + "]がありません";
				appMediator.showWarningDialog(text);
				return;
			}
			if (inputFile.isFile() == false) {
				String text = "ファイル[" + inputFileName + "]はファイルではありません";
				appMediator.showWarningDialog(text);
				return;
			}

			String msgInputFile = "入力ファイル " + inputFile.getAbsolutePath();
			landReport.report(Reportable.REPORT, msgInputFile);

			// 出力ファイル
			File outputFile = null;
			// In file mode the save setting is a file name, and '.shp' is appended when its
			// extension is not shp, so 'result' becomes 'result.shp'. An empty setting leaves
			// outputFile null.
			String outputFileName = shpMaxDepthOfImmersionXy1Dialog.getSaveShp();
			if (outputFileName != null && outputFileName.length() > 0) {
				if (StringUtil.isSameExtension(outputFileName, "shp") == false) {
					outputFileName = outputFileName + ".shp";
				}
				outputFile = new File(outputFileName);
			}
			process04(aFieldNameElevationInput, aFieldNamePointCount,
					aFieldNameElevationUpper, aFieldNameElevationAverage, aFieldNameElevationLower,
					aFieldNameDepthOfImmersion,
					inputFile, aPointChecker, outputFile, aCheckInfo, aFilterInfo, aRect3d1);
        }
	}

    // SHPファイルを読み込み、レコード毎に属性を設定して保存する
    private void process04(String aFieldNameElevationInput, String aFieldNamePointCount,
    		String aFieldNameElevationUpper, String aFieldNameElevationAverage, String aFieldNameElevationLower,
    		String aFieldNameDepthOfImmersion,
    		File aShpFile, PointChecker aPointChecker,
    		File aSaveFile, CheckInfo aCheckInfo, CheckInfo aFilterInfo, Rect3d aRect3d1) {

		final String msgSHP = "リード ";
    	// Progress text of the base action, replaced by the save message once the records are
    	// done.
    	measureString1 = msgSHP + aShpFile.getAbsolutePath();

		// A null result skips this file only.
		SHPData shpData = SHPReadUtil.readShapeFile(aShpFile, landReport, appMediator.getLandFrame());
		if (shpData == null) return;

		// Non-polygon files are reported and skipped before any field is added.
		if (shpData.isPolygon() == false) {
			String text = aShpFile.getAbsolutePath() + "はポリゴンのシェープファイルではありません";
			landReport.report(Reportable.WARNING, text);
			return;
		}

		// The input-elevation field must already exist in the file, because it is only read and
		// never created.
		if (aFieldNameElevationInput != null) {
			if (shpData.hasFieldName(aFieldNameElevationInput) == false) {
				String text = aShpFile.getAbsolutePath() + "にはフィールド「" + aFieldNameElevationInput + "」がありません";
				landReport.report(Reportable.WARNING, text);
				return;
			}
		}

		// ポイント入りLASポイント配列
		ArrayList pointList = new ArrayList(1000000);	// 100万

		boolean okShape = process05(aFieldNameElevationInput, aFieldNamePointCount,
				aFieldNameElevationUpper, aFieldNameElevationAverage, aFieldNameElevationLower,
				aFieldNameDepthOfImmersion,
				aShpFile, aPointChecker, shpData, pointList);

		// When process05 fails, neither the shapefile nor its points are saved.
		if (okShape == false) return;

		// Save
    	measureString1 = "保存 " + aShpFile.getAbsolutePath();

		// Only live records are counted, which are the same records process05 updated.
		int saveRecordCount = shpData.getRecordCountAlive();
		String msgRecordCount = "レコード数=" + Fmt.insertComma(saveRecordCount);
		boolean isShareware = (hasLicense == false);
		// With no output file, writeShpFile is not called, ok stays false and no .prj is copied,
		// yet the LAS output below can still be written. Unlicensed runs pass the shareware flag
		// to the writer.
		boolean ok = (aSaveFile != null) && SHPWriteUtil.writeShpFile(shpData, aSaveFile, landReport, msgRecordCount, isShareware);
		if (ok) {
			// Copies the projection from the input shapefile to the new one, and only after a
			// successful write.
			PRJWriter.copyPrjFile(aShpFile, aSaveFile, landReport);
		}

		// An empty point list, meaning no record box held any LAS point, skips LAS output even
		// when a LAS name is set.
		if (pointList.isEmpty() == false) {
			// LAS出力
			String saveFileNameLas = shpMaxDepthOfImmersionXy1Dialog.getSaveLas();
			if (saveFileNameLas != null && saveFileNameLas.length() > 0) {
				if (StringUtil.isSameExtension(saveFileNameLas, "las") == false) {
					saveFileNameLas = saveFileNameLas + ".las";
				}
				// フォルダのときは、ファイル毎に入力ファイル名を付けたLASファイルにする。
				if (shpMaxDepthOfImmersionXy1Dialog.isFileOrFolderFile() == false) {
					// In folder mode one LAS setting serves many shapefiles. Each file therefore
					// gets its own name: the setting's body name, an underscore, the shapefile's
					// body name and '.las'.
					saveFileNameLas = StringUtil.getBodyName(saveFileNameLas) + "_" + StringUtil.getBodyName(aShpFile.getName()) + ".las";
				}
				File saveFileLas = new File(saveFileNameLas);

				// The list holds the Point3d objects added by process06 and is copied into an
				// array for the saver.
				Point3d[] pointArray = Point3dUtil.systemArraycopy(pointList);

				LASSaveUtil.saveLasFile(pointArray, saveFileLas, hasLicense, this, landReport);
			}
		}
    }

    /**
     * Adds any missing output fields to the schema, then updates every live record through
     * process06. Returns false only when the file has no live record array, which stops the save
     * in process04.
     */
    private boolean process05(String aFieldNameElevationInput, String aFieldNamePointCount,
    		String aFieldNameElevationUpper, String aFieldNameElevationAverage, String aFieldNameElevationLower,
    		String aFieldNameDepthOfImmersion,
    		File aShpFile, PointChecker aPointChecker,
    		SHPData aShpData, ArrayList aPointList) {
		// 進捗表示
		final String msgRecord1 = "　レコード毎の処理　レコード数=";

		SHPRecord[] shpRecordArray = aShpData.getRecordArrayAlive();
		if (shpRecordArray == null) {
			String text = aShpData.getFullName() + "にレコードがありません";
			landReport.report(Reportable.WARNING, text);
			return false;
		}

		Chk.wrt("SHPMaxDepthOfImmersionXy1Action::process05 shpRecord.length = " + shpRecordArray.length);

		String name1 = aShpFile.getName();

		String msgParam = "レコード数=" + Fmt.insertComma(shpRecordArray.length);
		landReport.report(Reportable.REPORT, name1 + " " + msgParam);

		// Fields that already exist keep their own type, width and decimals; only missing ones are
		// appended. The count field is numeric, width 10, with 0 decimals.
		if (aFieldNamePointCount != null) {
			boolean hasField = aShpData.hasFieldName(aFieldNamePointCount);
			if (hasField == false) {
				// フィールド名
				String fieldNameLAS = aFieldNamePointCount;
				// フィールドの型
				char fieldType = 'N';
				// フィールド長
				int fieldLength = FIELD_LENGTH_10;
				// 小数点以下の桁数
				int decimalPlace = DECIMAL_PLACE_0;
				// エンコーディング
				String encoding = null;
				aShpData.appendAttribute(fieldNameLAS, fieldType, fieldLength, decimalPlace, encoding);
			}
		}

		// The upper, average, lower and depth fields are numeric, width 10, with 3 decimals,
		// matching the three-place strings that process06 writes.
		if (aFieldNameElevationUpper != null) {
			boolean hasField = aShpData.hasFieldName(aFieldNameElevationUpper);
			if (hasField == false) {
				// フィールド名
				String fieldNameLAS = aFieldNameElevationUpper;
				// フィールドの型
				char fieldType = 'N';
				// フィールド長
				int fieldLength = FIELD_LENGTH_10;
				// 小数点以下の桁数
				int decimalPlace = DECIMAL_PLACE_3;
				// エンコーディング
				String encoding = null;
				aShpData.appendAttribute(fieldNameLAS, fieldType, fieldLength, decimalPlace, encoding);
			}
		}

		if (aFieldNameElevationAverage != null) {
			boolean hasField = aShpData.hasFieldName(aFieldNameElevationAverage);
			if (hasField == false) {
				// フィールド名
				String fieldNameLAS = aFieldNameElevationAverage;
				// フィールドの型
				char fieldType = 'N';
				// フィールド長
				int fieldLength = FIELD_LENGTH_10;
				// 小数点以下の桁数
				int decimalPlace = DECIMAL_PLACE_3;
				// エンコーディング
				String encoding = null;
				aShpData.appendAttribute(fieldNameLAS, fieldType, fieldLength, decimalPlace, encoding);
			}
		}

		if (aFieldNameElevationLower != null) {
			boolean hasField = aShpData.hasFieldName(aFieldNameElevationLower);
			if (hasField == false) {
				// フィールド名
				String fieldNameLAS = aFieldNameElevationLower;
				// フィールドの型
				char fieldType = 'N';
				// フィールド長
				int fieldLength = FIELD_LENGTH_10;
				// 小数点以下の桁数
				int decimalPlace = DECIMAL_PLACE_3;
				// エンコーディング
				String encoding = null;
				aShpData.appendAttribute(fieldNameLAS, fieldType, fieldLength, decimalPlace, encoding);
			}
		}

		if (aFieldNameDepthOfImmersion != null) {
			boolean hasField = aShpData.hasFieldName(aFieldNameDepthOfImmersion);
			if (hasField == false) {
				// フィールド名
				String fieldNameLAS = aFieldNameDepthOfImmersion;
				// フィールドの型
				char fieldType = 'N';
				// フィールド長
				int fieldLength = FIELD_LENGTH_10;
				// 小数点以下の桁数
				int decimalPlace = DECIMAL_PLACE_3;
				// エンコーディング
				String encoding = null;
				aShpData.appendAttribute(fieldNameLAS, fieldType, fieldLength, decimalPlace, encoding);
			}
		}

		// フィールドCOLOR設定
		boolean isColor = shpMaxDepthOfImmersionXy1Dialog.isAddColor();
		// COLOR is a character field of width 10, which fits each of the four labels.
		if (isColor) {
			boolean hasField = aShpData.hasFieldName(FIELD_NAME_COLOR);
			if (hasField == false) {
				// フィールドの型
				char fieldType = 'C';
				// フィールド長
				int fieldLength = FIELD_LENGTH_10;
				// 小数点以下の桁数
				int decimalPlace = DECIMAL_PLACE_0;
				// エンコーディング
				String encoding = null;
				aShpData.appendAttribute(FIELD_NAME_COLOR, fieldType, fieldLength, decimalPlace, encoding);
			}
		}

    	// Progress fields of the base action: the label names the file and its record count, and
    	// measureCountCurrent advances with each record.
    	measureString0 = aShpFile.getName() + msgRecord1 + Fmt.insertComma(shpRecordArray.length);
    	measureString1 = null;
    	measureCountAll = shpRecordArray.length;

		// process06's result is not checked, since it returns true in every case.
		for (int ii = 0; ii < shpRecordArray.length; ii++) {
	    	measureCountCurrent = ii;

			process06(aFieldNameElevationInput, aFieldNamePointCount,
					aFieldNameElevationUpper, aFieldNameElevationAverage, aFieldNameElevationLower,
					aFieldNameDepthOfImmersion,
					shpRecordArray[ii], aPointChecker, aPointList);
		}
		return true;
	}

    /**
     * Measures one record against the LAS points in its axis-aligned bounding box, not the polygon
     * itself, so points inside the box but outside the polygon are counted too. A point that lies
     * in several records' boxes is counted in each and added to the list once per record.
     */
    private boolean process06(String aFieldNameElevationInput, String aFieldNamePointCount,
    		String aFieldNameElevationUpper, String aFieldNameElevationAverage, String aFieldNameElevationLower,
    		String aFieldNameDepthOfImmersion,
    		SHPRecord aShpRecord, PointChecker aPointChecker,
    		ArrayList aPointArray) {
			Rect2d rect2d1 = aShpRecord.getBoundingBox();
			int pointCount = 0;
			// average holds the running sum of z and is divided by pointCount only where it is
			// used. lower and upper start at the infinities so that the first point sets both.
			double average = 0.0;
	        double lower = Double.POSITIVE_INFINITY;
			double upper = Double.NEGATIVE_INFINITY;
			// A null result is treated as no points, and the count stays 0.
			Point3s[] insidePoint3sArray = aPointChecker.listInRectangle(rect2d1.minX, rect2d1.minY, rect2d1.maxX, rect2d1.maxY);
			if (insidePoint3sArray != null) {
				for (int jj = 0; jj < insidePoint3sArray.length; jj++) {
					if (lower > insidePoint3sArray[jj].z) {
						lower = insidePoint3sArray[jj].z;
					}
					if (upper < insidePoint3sArray[jj].z) {
						upper = insidePoint3sArray[jj].z;
					}
					pointCount++;
					average += insidePoint3sArray[jj].z;

					aPointArray.add(new Point3d(insidePoint3sArray[jj].x, insidePoint3sArray[jj].y, insidePoint3sArray[jj].z));
				}
			}
			// For z values 8.0, 9.0 and 10.0 the count is 3, and upper, average and lower become
			// 10.000, 9.000 and 8.000.
			if (aFieldNamePointCount != null) {
				aShpRecord.setAttributeInt(aFieldNamePointCount, pointCount);
			}
			if (aFieldNameElevationUpper != null) {
				// With no points, the infinite start values and the zero divisor must not reach
				// the record, so empty strings are written instead.
				if (pointCount > 0) {
					aShpRecord.setAttributeString(aFieldNameElevationUpper, Fmt.fmt(upper, DECIMAL_PLACE_3));
				} else {
					aShpRecord.setAttributeString(aFieldNameElevationUpper, "");
				}
			}
			if (aFieldNameElevationAverage != null) {
				if (pointCount > 0) {
					aShpRecord.setAttributeString(aFieldNameElevationAverage, Fmt.fmt(average / pointCount, DECIMAL_PLACE_3));
				} else {
					aShpRecord.setAttributeString(aFieldNameElevationAverage, "");
				}
			}
			if (aFieldNameElevationLower != null) {
				if (pointCount > 0) {
					aShpRecord.setAttributeString(aFieldNameElevationLower, Fmt.fmt(lower, DECIMAL_PLACE_3));
				} else {
					aShpRecord.setAttributeString(aFieldNameElevationLower, "");
				}
			}
			// Clearing first means a record whose depth cannot be computed shows a blank, not a
			// value carried over from a field that already existed.
			if (aFieldNameDepthOfImmersion != null) {
				aShpRecord.setAttributeString(aFieldNameDepthOfImmersion, "");		// 初期化する
			}
			boolean isColor = shpMaxDepthOfImmersionXy1Dialog.isAddColor();
			if (isColor) {
				aShpRecord.setAttributeString(FIELD_NAME_COLOR, "");		// 初期化する
			}

			// 「入力した標高」が使用可能ならば浸水深を算出し属性に書き込む
			if (aFieldNameElevationInput != null) {
				// Depth is computed only when the input field holds a non-empty string and at
				// least one point was found. Otherwise depth and COLOR stay blank.
				String elevationInput = aShpRecord.getAttributeString(aFieldNameElevationInput);
				if (elevationInput != null && elevationInput.length() > 0) {
					double elevationInputDouble = StringUtil.parseDouble(elevationInput);
					if (pointCount > 0) {
						// Depth is the input elevation minus the mean point height, so input 12.0
						// with a mean of 9.0 gives 3.000.
						elevationInputDouble = elevationInputDouble - average / pointCount;
						if (aFieldNameDepthOfImmersion != null) {
							aShpRecord.setAttributeString(aFieldNameDepthOfImmersion, Fmt.fmt(elevationInputDouble, DECIMAL_PLACE_3));
						}

						// COLOR
						if (isColor) {
							// COLOR is set from the depth even when no depth field was chosen.
							// Bands are checked from the top and the first match wins: 3.0 gives
							// purple and 0.2 gives yellow. A depth of 0 or below matches none, so
							// COLOR stays blank.
							if (elevationInputDouble >= 5) {
								// 赤
								aShpRecord.setAttributeString(FIELD_NAME_COLOR, CMYK_C40_M75);
							} else if (elevationInputDouble >= 3) {
								// モーブ
								aShpRecord.setAttributeString(FIELD_NAME_COLOR, CMYK_C10_M35);
							} else if (elevationInputDouble >= 0.5) {
								// 青
								aShpRecord.setAttributeString(FIELD_NAME_COLOR, CMYK_C40_M00);
							} else if (elevationInputDouble > 0) {
								// 黄
								aShpRecord.setAttributeString(FIELD_NAME_COLOR, CMYK_C10_Y60);
							}
						}
					}
				}
			}
    	return true;
    }
}
