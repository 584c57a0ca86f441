/*
 * Converts one SL2 file, or every SL2 file found in a folder, into a CSV point list and a KML
 * file, using settings read from a dialog. processDialog has to run first, because it creates the
 * dialog field that the conversion methods read. process02 checks the input path and builds the
 * output paths, then passes each input to process03. process03 reads the points once and hands the
 * same array to the CSV and KML writers. Either output is skipped when its path is left empty.
 */
package ixdefen.main.sl2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.sl2.SL2FileFilter;
import ixdefen.file.sl2.SL2Point;
import ixdefen.file.sl2.SL2PointUtil;
import ixdefen.file.sl2.SL2ReadUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * SL2をCSVに変換
 */
public class SL2ConvertToCsv0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "SL2からCSV作成";
	/**
	 * Three places are used for projected X/Y and for depth; eight places are used for longitude
	 * and latitude in degrees.
	 */
	private static final int DECIMAL_PLACE_3 = 3;
	/** 小数位8位 */
	private static final int DECIMAL_PLACE_8 = 8;

	/**
	 * Created on the first processDialog call and reused after that; process02 and processSaveCsv
	 * dereference it without a null check.
	 */
	private SL2ConvertToCsv0Dialog sl2ConvertToCsv0Dialog;

	public SL2ConvertToCsv0Action(boolean hasLicense, AppMediator mediator) {
		super(MENU_NAME, hasLicense, mediator);
	}

	@Override
	public boolean processDialog() {
		// ライセンスが無い場合は確認
		if (!this.hasLicense) {
			// Declining here ends the action with false before the dialog is ever shown.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();

		// まだダイアログが作成されていなければ作成し、されていれば初期化
		if (sl2ConvertToCsv0Dialog == null) {
			sl2ConvertToCsv0Dialog = new SL2ConvertToCsv0Dialog(MENU_NAME, appMediator);
			sl2ConvertToCsv0Dialog.initialize();
			sl2ConvertToCsv0Dialog.pack();
			// Only a newly built dialog is packed and centred; later calls keep its window and
			// only re-initialize its fields.
			sl2ConvertToCsv0Dialog.setLocationToCenter(landFrame);
		} else {
			sl2ConvertToCsv0Dialog.initialize();
		}

		sl2ConvertToCsv0Dialog.setVisible(true);
		// Processing continues only when the dialog reports OK.
		if (!sl2ConvertToCsv0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo inputInfo, CheckInfo outputInfo, Rect3d rect) {
		// Returns true even when process02 stops early; problems are reported through warning
		// dialogs and the report instead of the return value.
		process01(inputInfo, outputInfo, rect);
		return true;
	}

	private void process01(CheckInfo inputInfo, CheckInfo outputInfo, Rect3d rect) {
		process02(inputInfo, outputInfo, rect);
	}

	/**
	 * メイン処理
	 *
	 * @param inputInfo
	 * @param outputInfo
	 * @param rect
	 */
	public void process02(CheckInfo inputInfo, CheckInfo outputInfo, Rect3d rect) {
		// False selects folder mode below; true falls through to single-file mode.
		boolean isFileOrFolderFile = sl2ConvertToCsv0Dialog.isFileOrFolderFile();
		// The system number is only logged here; processSaveCsv reads it from the dialog again for
		// each file.
		if (sl2ConvertToCsv0Dialog.isCoordSystemNumber()) {
			int coordSystemNumber = sl2ConvertToCsv0Dialog.getCoordSystemNumber();
			landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordSystemNumber);
		}

		// SL2ファイル or Folder
		if (!isFileOrFolderFile) {
			// フォルダの場合
			String openSl2 = sl2ConvertToCsv0Dialog.getOpenSl2();
			if (openSl2 == null || openSl2.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File file = new File(openSl2);
			if (!file.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openSl2 + "]がありません");
				return;
			}
			if (!file.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openSl2 + "]はフォルダではありません");
				return;
			}

			// フォルダにファイルがあるか
			File[] sl2listFiles = file.listFiles();
			// File.listFiles returns null on an I/O error, so null and an empty folder both stop
			// here; SL2 filtering happens afterwards.
			if (sl2listFiles == null || sl2listFiles.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openSl2 + "]にファイルがありません");
				return;
			}

			landReport.report(Reportable.REPORT, "入力フォルダ " + file.getAbsolutePath());

			// フォルダ内のSL2ファイルを取得
			File[] fileArr = SL2FileFilter.listSl2Files(file, landReport);
			// No dialog is shown here; any message comes from SL2FileFilter through landReport.
			if (fileArr == null || fileArr.length == 0) {
				return;
			}

			File csvFolder = null;	// CSV保存フォルダ
			String saveCsv = sl2ConvertToCsv0Dialog.getSaveCsv();
			// In folder mode the save paths are folders that must already exist, otherwise the
			// whole run stops before any file is converted.
			if (saveCsv != null && saveCsv.length() > 0) {
				csvFolder = new File(saveCsv);
				if (!csvFolder.exists()) {
					landReport.report(Reportable.WARNING, csvFolder.getAbsolutePath() + " CSV（出力フォルダ）がありません");
					return;
				}
			}
			File kmlFolder = null;	// KML保存フォルダ
			String saveKml = sl2ConvertToCsv0Dialog.getSaveKml();
			if (saveKml != null && saveKml.length() > 0) {
				kmlFolder = new File(saveKml);
				if (!kmlFolder.exists()) {
					landReport.report(Reportable.WARNING, kmlFolder.getAbsolutePath() + " KML（出力フォルダ）がありません");
					return;
				}
			}
			for (int ii = 0; ii < fileArr.length; ii++) {
				// Progress text; for the second of five files named a.sl2 it reads "2 / 5 a.sl2".
				measureString0 = (ii + 1) + " / " + fileArr.length + " " + fileArr[ii].getName();
				// ファイル名から拡張子を取り、ファイルを追加
				String fileBodyName = StringUtil.getBodyName(fileArr[ii].getName());
				File csvFile = null;
				if (csvFolder != null) {
					csvFile = new File(csvFolder, fileBodyName + ".csv");
				}
				File kmlFile = null;
				if (kmlFolder != null) {
					kmlFile = new File(kmlFolder, fileBodyName + ".kml");
				}
				process03(fileArr[ii], csvFile, kmlFile, inputInfo, outputInfo, rect);
				// Garbage collection is requested between files and the memory display is
				// refreshed, since each file's point array is no longer needed.
				System.gc();
				appMediator.updateMemoryStatus();
			}
			return;
		}

		// SL2ファイルの場合
		String openSl2 = sl2ConvertToCsv0Dialog.getOpenSl2();
		if (openSl2 == null || openSl2.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File file = new File(openSl2);
		if (!file.exists()) {
			appMediator.showWarningDialog("ファイル[" + openSl2 + "]がありません");
			return;
		}
		if (!file.isFile()) {
			appMediator.showWarningDialog("ファイル[" + openSl2 + "]はファイルではありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力ファイル " + file.getAbsolutePath());

		File csvFile = null;	// CSV保存File
		String saveCsv = sl2ConvertToCsv0Dialog.getSaveCsv();
		if (saveCsv != null && saveCsv.length() > 0) {
			// In single-file mode the save paths are file names; a name without the csv extension,
			// such as out, becomes out.csv.
			if (!StringUtil.isSameExtension(saveCsv, "csv")) {
				saveCsv += ".csv";
			}
			csvFile = new File(saveCsv);
		}

		File kmlFile = null;	// KML保存File
		String saveKml = sl2ConvertToCsv0Dialog.getSaveKml();
		if (saveKml != null && saveKml.length() > 0) {
			if (!StringUtil.isSameExtension(saveKml, "kml")) {
				saveKml += ".kml";
			}
			kmlFile = new File(saveKml);
		}

		process03(file, csvFile, kmlFile, inputInfo, outputInfo, rect);
	}

	private void process03(File sl2File, File csvFile, File kmlFile, CheckInfo inputInfo, CheckInfo outputInfo, Rect3d rect) {
		// 読み込み
		SL2Point[] slwPoint = SL2ReadUtil.readSl2File0(sl2File, this, landReport);
		// A failed read is logged and both outputs are skipped; in folder mode the loop then moves
		// on to the next file.
		if (slwPoint == null) {
			ErrorLog.println("SL2ConvertToCsv0Action::process03 slwPoint is null for " + sl2File.getAbsolutePath());
			return;
		}
		appMediator.showReportLastRow();

		// Each writer returns at once when its File is null, so either output can be produced
		// alone.
		processSaveCsv(slwPoint, csvFile);
		processSaveKml(sl2File, slwPoint, kmlFile);
	}

	/**
	 * CSVに全点を保存
	 *
	 * @param slwPoint SL2点群
	 * @param saveFile 保存File
	 */
	private void processSaveCsv(SL2Point[] slwPoint, File saveFile) {
		if (saveFile == null) {
			return;
		}

		boolean isCoordSystemNumber = sl2ConvertToCsv0Dialog.isCoordSystemNumber();
		int coordSystemNumber = sl2ConvertToCsv0Dialog.getCoordSystemNumber();

		boolean success = true;
		try {
			// FileOutputStream replaces any existing file at this path.
			FileOutputStream out = new FileOutputStream(saveFile);
			BufferedOutputStream bos = new BufferedOutputStream(out);
			PrintStream ps = new PrintStream(bos);

			// ヘッダを出力
			ps.println("Easting,Northing,WaterDepth,Channel,Time");
			measureString0 = "保存 " + saveFile.getAbsolutePath();
			// measureCountCurrent runs from 0 to length-1 against this total.
			measureCountAll = slwPoint.length;
			for (int ii = 0; ii < slwPoint.length; ii++) {
				measureCountCurrent = ii;
				short channel = slwPoint[ii].getChannel();
				Date date = slwPoint[ii].getDate();
				double depth = slwPoint[ii].getWaterDepth();
				double degreeB = slwPoint[ii].getDegreeB();
				double degreeL = slwPoint[ii].getDegreeL();
				String line = "";
				if (isCoordSystemNumber) {
					// 平面直角座標に変換
					if (!BL2XY.calcXYDegree(degreeL, degreeB, coordSystemNumber)) {
						// 変換できない場合
						ErrorLog.println("SL2ConvertToCsv0Action::processSaveCsv cannot get XY for ii=" + ii);
						success = false;
						// Stopping here leaves the header and the rows already written in the
						// file, and the warning below replaces the save summary.
						break;
					}
					double x = BL2XY.coordinateX;
					double y = BL2XY.coordinateY;
					line += Fmt.fmt(x, DECIMAL_PLACE_3);
					line += ",";
					line += Fmt.fmt(y, DECIMAL_PLACE_3);
				} else {
					// 経緯度
					line += Fmt.fmt(degreeL, DECIMAL_PLACE_8);
					line += ",";
					line += Fmt.fmt(degreeB, DECIMAL_PLACE_8);
				}
				line += ",";
				line += Fmt.fmt(depth, DECIMAL_PLACE_3);
				line += ",";
				line += channel;
				line += ",";
				// A missing date leaves the last field empty, but the trailing comma keeps five
				// columns per row.
				if (date != null) {
					line += "\"" + Util.getDateTimeSting(date) + "\"";
				}
				ps.println(line);
			}
			ps.close();

			// True only if every point was converted, e.g. 1,234 points give the summary 点数=1,234.
			if (success) {
				landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(slwPoint.length));
			} else {
				landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + " 保存の際に、十進緯度経度から平面直角の座標が計算できませんでした");
			}
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	/**
	 * KMLに全点を保存
	 *
	 * @param sl2File
	 * @param slwPoint SL2点群
	 * @param saveFile 保存File
	 */
	private void processSaveKml(File sl2File, SL2Point[] slwPoint, File saveFile) {
		if (saveFile == null) {
			return;
		}
		// Only a rectangle computed from the points and the SL2 file name reach the KML writer,
		// not the individual points.
		Rect2d rect2d = SL2PointUtil.getRect2dBl(slwPoint);
		KMLSaveUtil.saveKmlFile(sl2File.getName(), rect2d, 0, saveFile, landReport);
	}

}
