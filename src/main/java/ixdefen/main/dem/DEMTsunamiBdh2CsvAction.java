/*
 * Converts each .bdh grid file in a chosen folder into one or more CSV files of point positions
 * and heights. actionPerformed shows a reused dialog and checks the input and output folders on
 * the calling thread, then spawn starts a background thread running process0, which wraps the work
 * in report, status-bar, cursor and error handling. process1 to process4 narrow the work from the
 * folder to each file and then to each part of a file, and readBdhFile turns a file into rows of
 * fixed-width fields held in a CSVData. The worker thread reads the folders and transform options
 * from the dialog again, and progress and cancellation pass through the inherited measure fields.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.BL2UTMTokyoDatum;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TKY2JGD;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 構造物天端高データ(.bdh)をCSV形式に変換するアクション
 */
public class DEMTsunamiBdh2CsvAction extends MeasurableAction {

	/**
	 * Serves as the dialog title and as the prefix of the start and end messages in the report and
	 * the status bar.
	 */
	private static final String MENU_NAME = "構造物天端高データ(.bdh)をCSVに変換";

	/**
	 * Created on the first actionPerformed and kept afterwards; the worker thread reads the
	 * folders and transform options from it again rather than from copies.
	 */
	private DEMTsunamiBdh2CsvDialog demTsunamiBdh2CsvDialog;

	private AppMediator appMediator;

	public DEMTsunamiBdh2CsvAction(AppMediator app) {
		super("構造物天端高データ(.bdh)をCSVに変換...");
		appMediator = app;
	}

	/**
	 * Each failed check stops with a warning, so the worker starts only when the target is an
	 * existing, non-empty directory and the output is an existing directory.
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, sizes and centres the dialog; later calls only reset its contents
		// with initialize and keep its position.
		if (demTsunamiBdh2CsvDialog == null) {
			demTsunamiBdh2CsvDialog = new DEMTsunamiBdh2CsvDialog(MENU_NAME, appMediator);
			demTsunamiBdh2CsvDialog.initialize();
			demTsunamiBdh2CsvDialog.pack();
			demTsunamiBdh2CsvDialog.setLocationToCenter(landFrame);
		} else {
			demTsunamiBdh2CsvDialog.initialize();
		}
		demTsunamiBdh2CsvDialog.show();
		// Cancelling the dialog ends here, before any check or report.
		if (demTsunamiBdh2CsvDialog.isOK() == false) {
			return;
		}

		// 対象フォルダチェック
		String fileTarget = demTsunamiBdh2CsvDialog.getFolderTarget();
		if ((fileTarget == null) || (fileTarget.length() == 0)) {
			appMediator.showWarningDialog("対象フォルダが指定されていません");
			return;
		}
		File targetFolder = new File(fileTarget);
		if (targetFolder.exists() == false) {
			appMediator.showWarningDialog("対象フォルダ[" + fileTarget + "]がありません");
			return;
		}
		if (targetFolder.isDirectory() == false) {
			appMediator.showWarningDialog("対象フォルダ[" + fileTarget
					+ "]はフォルダではありません");
			return;
		}
		// 対象フォルダの中にファイルが存在すること
		File[] targetListFiles = targetFolder.listFiles();
		if ((targetListFiles == null) || (targetListFiles.length == 0)) {
			appMediator.showWarningDialog("対象フォルダ[" + fileTarget
					+ "]にファイルがありません");
			return;
		}

		// 出力フォルダチェック
		String fileOutput = demTsunamiBdh2CsvDialog.getFolderOutput();
		if ((fileOutput == null) || (fileOutput.length() == 0)) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File outputFolder = new File(fileOutput);
		if (outputFolder.exists() == false) {
			appMediator.showWarningDialog("出力フォルダ[" + fileOutput + "]がありません");
			return;
		}
		if (outputFolder.isDirectory() == false) {
			appMediator.showWarningDialog("出力フォルダ[" + fileOutput
					+ "]はフォルダではありません");
			return;
		}
		appMediator.popReportPanel();
		spawn();
	}

	/**
	 * レポート出力付きで、非同期で変換作業を行う
	 */
	private void spawn() {
		// Each call starts a fresh thread, so actionPerformed returns to its caller at once while
		// the conversion runs.
		final Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};
		final Thread t = new Thread(runnable);
		t.start();
	}

	/**
	 * レポートの出力部
	 */
	private void process0() {
		// The same Performance object reports memory here and reports its figures and memory again
		// in the finally block.
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance
				.getMemoryInformation(false));
		landReport.report(Reportable.REPORT,
				MENU_NAME + "開始…");

		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorSaved = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// OutOfMemoryError needs its own catch because it is an Error, not an Exception; other
		// Throwables are not caught but still pass through finally.
		try {
			MonitorMulti monitorMultiUnit = new MonitorMulti(this, MENU_NAME);
			monitorMultiUnit.spawn(appMediator.getLandFrame());
			process1(monitorMultiUnit);
		} catch (OutOfMemoryError ome) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} catch (Exception ex) {
			ex.printStackTrace();
			landReport.report(Reportable.WARNING, "エラーが発生したため処理を中断しました " + ex);
			appMediator.showWarningDialog("エラーが発生したため処理を中断しました");
		} finally {
			// Runs whether the work finished, was cancelled or failed, so the cursor saved above
			// is always restored and measureProcessDone is always set.
			landFrame.setCursor(cursorSaved);
			performance.report(landReport);
			landReport.report(Reportable.REPORT,
					MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance
					.getMemoryInformation(true));
			landStatusBar.message(MENU_NAME + "終了");
			appMediator.showReportLastRow();
			measureProcessDone = true;
		}
	}

	/**
	 * 処理の開始部
	 * 
	 * @param monitorMultiUnit
	 */
	private void process1(MonitorMulti monitorMultiUnit) {
		LandReport landReport = appMediator.getLandReport();
		// Both lists go to the mediator after the run, and the panel that pops up depends on which
		// list is non-empty, with the checked list taking precedence.
		CheckInfo checkPointsChecked = new CheckInfo(1000);
		CheckInfo checkPointsConfirm = new CheckInfo(1000);
		// Starts empty with minZ and maxZ at -999.0; it is the rectangle added to the scene when
		// the mediator has no total data box.
		Rect3d rectArea = new Rect3d();
		rectArea.minZ = -999.0;
		rectArea.maxZ = -999.0;

		process2(checkPointsChecked, checkPointsConfirm, rectArea);
		// On cancellation the check lists and the rectangle are not handed over, but the scene
		// centre update below still runs.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT,
					"処理が途中でキャンセルされました");
		} else {
			if (appMediator.getTotalDataBox() == null) {
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if (trunkScene != null) {
					trunkScene.addMapRectangle(rectArea, false);
					Point3d center = trunkScene.getCenter();
					if (center != null) {
						appMediator.updateRefCoord(center, 0, 0);
					}
				}
			}
			appMediator.setCheckInfoChecked(checkPointsChecked,
			"構造物天端高データ(.bdh)をCSVに変換");
			appMediator.setCheckInfoConfirm(checkPointsConfirm);
			if (checkPointsChecked.size() > 0) {
				appMediator.popCoordListPanelChecked();
			} else if (checkPointsConfirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}
		// Runs after both branches: if the scene has no centre yet, the total data box, when
		// present, is added so that a centre exists before the reference coordinate is updated.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			Point3d center = trunkScene.getCenter();
			if (center == null) {
				Rect3d rectTotal = appMediator.getTotalDataBox();
				if (rectTotal != null) {
					trunkScene.addMapRectangle(rectTotal, false);
					center = trunkScene.getCenter();
				}
			}
			if (center != null) {
				appMediator.updateRefCoord(center, 0, 0);
			}
		}
	}

	/**
	 * 1つの入力フォルダの変換作業
	 * 
	 * @param checkPointsChecked
	 * @param checkPointsConfirm
	 * @param rectArea
	 */
	private void process2(CheckInfo checkPointsChecked,
			CheckInfo checkPointsConfirm, Rect3d rectArea) {
		appMediator.getLandReport();

		// The folder is listed again instead of reusing the listing from actionPerformed, so it
		// reflects files added or removed in between; a null or empty result is only logged.
		String fileTarget = demTsunamiBdh2CsvDialog.getFolderTarget();
		File objSource = new File(fileTarget);
		File[] fileTargetList = objSource.listFiles();
		if ((fileTargetList == null) || (fileTargetList.length == 0)) {
			ErrorLog.println("DEMTsunamiBdh2CsvAction::process2 null fileTarget");
			return;
		}
		String fileOutput = demTsunamiBdh2CsvDialog.getFolderOutput();
		File objOutput = new File(fileOutput);
		// measureCanceled is checked before each file, so a cancel takes effect once the current
		// file and all its parts are done; files are taken in the order listFiles returns.
		for (int i = 0; i < fileTargetList.length && !measureCanceled; i++) {
			if (fileTargetList[i].isFile()) {
				// The extension is taken from the actual file name and goes into the output names,
				// while StringUtil.isSameExtension decides whether the file counts as bdh.
				String targetExt = StringUtil.getFileExtension(fileTargetList[i]
						.getName());
				if (StringUtil.isSameExtension(fileTargetList[i].getName(), "bdh")) {
					Chk.wrt("DEMTsunamiBdh2CsvAction::process2 match file ["
							+ fileTargetList[i].getName() + "]");
					process3(fileTargetList[i], targetExt, objOutput,
							checkPointsChecked, checkPointsConfirm);
				}
			}
		}
	}

	/**
	 * 1つの入力ファイルの変換作業
	 * 
	 * @param fileTarget
	 * @param fileExtension
	 * @param outputFolder
	 * @param checkPointsChecked
	 * @param checkPointsConfirm
	 */
	private void process3(File fileTarget, String fileExtension,
			File outputFolder, CheckInfo checkPointsChecked,
			CheckInfo checkPointsConfirm) {
		appMediator.getLandReport();
		measureString0 = "リード " + fileTarget.getName();

		// readBdhFile returns null for an unreadable or empty file, and such a file is skipped.
		CSVData csvData = readBdhFile(fileTarget);
		if (csvData == null) {
			return;
		}

		// リード完了
		// 座標変換してファイルに出力
		int rowCount = csvData.getRowCount();
		Chk.wrt("DEMTsunamiBdh2CsvAction::process3 rowCount=" + rowCount + " "
				+ fileTarget.getAbsolutePath());
		// Splits one file into consecutive parts, each starting with its own two header rows and
		// written to its own CSV named body_ext_ plus the part number from Fmt.fmtZero(partCount +
		// 1, 2) and .csv. The loop stops after 100 parts or once the consumed rows reach rowCount;
		// the 9999999 that process4 returns after a bad cell pushes iCurr past rowCount and ends
		// the file.
		int partCount = 0;
		int iCurr = 0;
		while (partCount < 100) {
			String fileName = StringUtil.getBodyName(fileTarget.getName()) + "_"
					+ fileExtension + "_" + Fmt.fmtZero(partCount + 1, 2)
					+ ".csv";
			File fileUtm = new File(outputFolder, fileName);
			measureString0 = "保存 " + fileUtm.getAbsolutePath();
			int nextI = process4(csvData, partCount + 1, iCurr, fileUtm, checkPointsChecked,
					checkPointsConfirm);
			partCount++;
			iCurr += nextI;
			if (iCurr >= rowCount) {
				break;
			}
		}
	}

	/**
	 * 1つのパートの処理
	 * 
	 * @param csvData
	 * @param partCount パート番号出力用 1はじまり
	 * @param iCurr 行の開始位置
	 * @param fileUtm
	 * @param checkPointsChecked
	 * @param checkPointsConfirm
	 * @return このパートで読み進めた行数
	 */
	private int process4(CSVData csvData, int partCount, int iCurr, File fileUtm,
			CheckInfo checkPointsChecked, CheckInfo checkPointsConfirm) {
		LandReport landReport = appMediator.getLandReport();
		Chk.wrt("DEMTsunamiBdh2CsvAction::process4 rowInit=" + iCurr);
		// The flags are tested in the order none, then Bl; any other state falls through to plane
		// rectangular coordinates in zone zoneNo.
		boolean isTransformNone = demTsunamiBdh2CsvDialog.isTransformNone();
		boolean isTransformBl = demTsunamiBdh2CsvDialog.isTransformBl();
		demTsunamiBdh2CsvDialog.isTransformXy();
		int zoneNo = demTsunamiBdh2CsvDialog.getCoordNumber();

		String stringPart = "パート" + partCount;
		// The first header row holds the point counts east-west (sizeX0) and north-south (sizeY0);
		// the second holds origin x, origin y and pitch. These match the two- and four-field rows
		// readBdhFile builds from 20- and 40/50-character lines.
		String stringSizeX = csvData.getString(iCurr, 0);
		String stringSizeY = csvData.getString(iCurr, 1);
		int sizeX0 = StringUtil.parseInt(stringSizeX);
		int sizeY0 = StringUtil.parseInt(stringSizeY);
		Chk.wrt("DEMTsunamiBdh2CsvAction::process4 sizeX=" + sizeX0
				+ " sizeY=" + sizeY0);
		landReport.report(Reportable.REPORT, stringPart + " 東西方向の点数="
				+ sizeX0 + " 南北方向の点数=" + sizeY0);
		// Counts the rows this part consumes: two header rows plus sizeY0 rows for each block of
		// ten columns.
		int rowOut = 0;
		rowOut++;
		int sizeA = sizeX0 * sizeY0;
		int sizeB = sizeA / 10;
		Chk.wrt("DEMTsunamiBdh2CsvAction::process4 sizeA=" + sizeA
				+ " sizeB=" + sizeB);
		String stringX = csvData.getString(iCurr + 1, 0);
		String stringY = csvData.getString(iCurr + 1, 1);
		double originX0 = StringUtil.parseDouble(stringX);
		double originY0 = StringUtil.parseDouble(stringY);
		String stringPitch = csvData.getString(iCurr + 1, 2);
		double pitch0 = StringUtil.parseDouble(stringPitch);
		rowOut++;
		Chk.wrt("DEMTsunamiBdh2CsvAction::process4 pitch0=" + pitch0
				+ " stringPitch=" + stringPitch);
		landReport.report(Reportable.REPORT, stringPart + " 基準の座標 x="
				+ originX0 + " Y=" + originY0);
		landReport.report(Reportable.REPORT, stringPart + " 点の間隔="
				+ pitch0);
		
		//1つの分の領域確保
		String[][] stringOrg = new String[sizeX0][];
		boolean[][] cellFlag = new boolean[sizeX0][];
		for (int ix = 0; ix < sizeX0; ix++) {
			stringOrg[ix] = new String[sizeY0];
			cellFlag[ix] = new boolean[sizeY0];
		}
		//領域確保完了
		
		//1つ分の値を領域にコピーしていく
		int stringCurr = iCurr + 2; //文字リード現在位置
		int iCount = 0;
		for (int ix = 0; ix < sizeX0; ix++) {
			int xx = ix % 10;
			for (int iy = 0; iy < sizeY0; iy++) {
				String stringCell = csvData.getString(stringCurr + iy, xx);
				stringOrg[ix][iy] = stringCell;
				cellFlag[ix][iy] = true;
			}
			// The last column always closes its block, so a partial final block, or a full one
			// when sizeX0 is a multiple of ten, is counted once; with sizeX0 = 0 the loop is
			// skipped and rowOut stays 2.
			if (ix == sizeX0 - 1) {
				rowOut += sizeY0;
				break;
			}
			iCount++;
			if (iCount >= 10) {
				iCount = 0;
				stringCurr += sizeY0;
				rowOut += sizeY0;
			}
		}
		//コピー完了
		
		int countOfAll = 0;
		int countOfDL = 0;
		int countOfOP = 0;
		int countOfPointOut = 0;
		
		// Each row's northing is originY0 + pitch0 * (sizeY0 - iy). With originY0 = 1000, pitch0 =
		// 50 and sizeY0 = 4 the rows give 1200, 1150, 1100 and 1050, northernmost first.
		double processDlat = pitch0 * sizeY0;
		double latMax = originY0 + processDlat;
		
		//ファイルに出力していく
		try {
			// FileOutputStream replaces any existing file of the same name.
			FileOutputStream filePrint = new FileOutputStream(fileUtm);
			PrintStream printOutput = new PrintStream(filePrint);

			//北の行から出力していく
			measureCountAll = sizeY0;
			for (int iy = 0; iy < sizeY0; iy++) {
				measureCountCurrent = iy;
				double y = pitch0 * iy;
				for (int ix = 0; ix < sizeX0; ix++) {
					if (cellFlag[ix][iy]) {
						//処理
						String strWord = stringOrg[ix][iy];
						// A cell that is missing or not exactly seven characters ends the part at
						// once, with no counts reported, and the returned 9999999 stops process3
						// from splitting this file further.
						if (strWord == null || strWord.length() != 7){
							ErrorLog.println("DEMTsunamiBdh2CsvAction::process4 " +
									"stringOrg=["+strWord+"]");
							return 9999999;
						}
							
						// A cell is a two-character type followed by a five-character value in
						// hundredths; TP01234, with 01234 parsed as 1234, gives type TP and height
						// 12.34. Type " 0" marks an empty point and is skipped without being
						// counted. DL, TP and OP are counted before conversion, so the counts
						// include points that later fail to convert, and other codes are logged
						// and skipped.
						String stringType = strWord.substring(0, 2);
						if (stringType.compareTo(" 0") == 0) {
							//ヌル点は処理しない
						} else {
							if (stringType.compareTo("DL") == 0) {
								countOfDL++;
							} else if (stringType.compareTo("TP") == 0) {
								// countOfAll holds only TP cells and is the figure reported as the
								// TP count.
								countOfAll++;
							} else if (stringType.compareTo("OP") == 0) {
								countOfOP++;
							} else {
								Chk.wrt("DEMTsunamiBdh2CsvAction::process4 "
										+ "stringType=[" + stringType + "]");
								continue;
							}
							
							String stringValue = strWord.substring(2, 7);
							double value = StringUtil.parseDouble(stringValue) / 100.0;
							// The easting is shifted by 500000, the standard UTM false easting,
							// and pitch0 spaces points in both directions.
							double xUtm = originX0 + pitch0 * ix + 500000.0;
							double yUtm = latMax - y;
							
							// Untransformed rows put the northing before the easting: yUtm, xUtm,
							// height, type, raw value.
							if (isTransformNone) {
								//変換なし ファイル出力
								printOutput.println(yUtm + "," + xUtm + ","
										+ value + "," + stringType
										+ "," + stringValue);
								countOfPointOut++;
								continue;
							}
							// UTM(53帯、日本測地系)から緯度経度へ
							if (BL2UTMTokyoDatum.utm2BlRadian(xUtm, yUtm, 53) == false) {
								Chk.wrt("DEMTsunamiBdh2CsvAction process4 "
										+ "fail BL2UTMTokyoDatum.utm2BlRadian");
								continue;
							}
							
							// utm2BlRadian, with the zone fixed at 53, returns its result through
							// the static fields radianB and radianL, so they are read right after
							// a successful call. A failed UTM, datum or plane conversion skips
							// only that point.
							double latAfter = Math
									.toDegrees(BL2UTMTokyoDatum.radianB);
							double lonAfter = Math
									.toDegrees(BL2UTMTokyoDatum.radianL);
							// Tokyo97toITRF94 fills pz1, whose latitude and longitude replace the
							// earlier values for both the Bl and the XY output.
							PointBLH pz1 = new PointBLH();
							if (TKY2JGD.Tokyo97toITRF94(latAfter, lonAfter, pz1) == false) {
								Chk.wrt("DEMTsunamiBdh2CsvAction process4 "
										+ "fail Tokyo97toITRF94 BL");
								continue;
							}
							latAfter = pz1.getDegreeB();
							lonAfter = pz1.getDegreeL();
							// Latitude/longitude rows carry nine decimals: latitude, longitude,
							// height, type, raw value.
							if (isTransformBl) {
								//緯度経度 ファイル出力
								printOutput.println(
										Fmt.fmt(latAfter, 9) + ","
												+ Fmt.fmt(lonAfter, 9)
												+ "," + value + ","
												+ stringType
												+ "," + stringValue);
								countOfPointOut++;
								continue;
							}
							// calcXYDegree takes longitude before latitude and returns its result
							// in the static coordinateX and coordinateY; each row is written Y
							// first, then X, with three decimals each.
							if (BL2XY.calcXYDegree(lonAfter, latAfter, zoneNo)) {
								//平面直角座標系に変換
								double planeX = BL2XY.coordinateX;
								double planeY = BL2XY.coordinateY;
								
								//フォーマット修正
								String strXX = Fmt.fmt(planeX, 3);
								String strYY = Fmt.fmt(planeY, 3);
								
								//平面直角座標系出力
								printOutput.println(strYY + "," + strXX
										+ "," + value + "," + stringType
										+ "," + stringValue);
								countOfPointOut++;
								continue;
							} else {
								Chk.wrt("DEMTsunamiBdh2CsvAction process4 "
										+ "fail BL2XY.calcXYDegree BL");
								continue;
							}
						}
					} else {
						Chk.wrt("DEMTsunamiBdh2CsvAction process4 "
								+ "cellFlag is false xx=" + ix + " yy=" + iy);
					}
				}
			}
			printOutput.close();
			//出力完了
			landReport.report(Reportable.REPORT, stringPart + " TPの点数="
					+ countOfAll);
			int countOfPoint = countOfDL;
			landReport.report(Reportable.REPORT, stringPart + " DLの点数="
					+ countOfPoint);
			landReport.report(Reportable.REPORT, stringPart + " OPの点数="
					+ countOfOP);
			
			// countOfPointOut counts only rows actually written, so it is smaller than the DL, TP
			// and OP total when conversions fail.
			landReport.report(Reportable.REPORT, stringPart + " 保存 "
					+ fileUtm.getAbsolutePath()
					+ " 点数=" + countOfPointOut);
			landReport.report(Reportable.SEPARATOR, "");
			appMediator.showReportLastRow();
		} catch (IOException ex) {
			// An IOException skips the counts for this part, but rowOut is still returned, so
			// process3 goes on to the next part.
			landReport.report(Reportable.WARNING, stringPart + " ファイル["
					+ fileUtm.getAbsolutePath()
					+ "]の保存でエラーが発生しました");
		}
		return rowOut;
	}

	/**
	 * bdhファイルを読み込む
	 * 
	 * @param fileTarget
	 * @return 読み込んだデータ、読めなかった場合はnull
	 */
	public CSVData readBdhFile(File fileTarget) {
		// The whole file is held in memory before parsing, because how a line is split depends on
		// the length of the line before or after it; FileReader decodes with the platform default
		// charset.
		LandReport landReport = appMediator.getLandReport();

		// 個別リスト読み込み
		FileReader reader = null;
		ArrayList<String[]> arrayLocalRead = new ArrayList<String[]>(100000);
		try {
			ArrayList<String> arrayLineCSV = new ArrayList<String>(100000);
			reader = new FileReader(fileTarget);
			BufferedReader breader = new BufferedReader(reader);
			String line = null;
			while ((line = breader.readLine()) != null) {
				arrayLineCSV.add(line);
			}
			breader.close();
			// An empty file returns null without any warning.
			if (arrayLineCSV.isEmpty()) {
				return null;
			}

			// bdh形式の読み込み ここから
			Object[] bdhArray = arrayLineCSV.toArray();
			// Each line becomes exactly one row, so row indices equal line indices. A 20-character
			// line followed by a 40- or 50-character line gives two 10-character fields, and that
			// following line gives four, dropping the last ten characters of a 50-character line.
			// Any other line whose length is a multiple of seven gives one field per seven
			// characters; 70 characters, for example, give ten cells.
			for (int iCurr = 0; iCurr < bdhArray.length; iCurr++) {
				String stringCurr = (String) bdhArray[iCurr];
				int lengthCurr = stringCurr.length();
				if (lengthCurr == 20) {
					if (iCurr + 1 < bdhArray.length) {
						String nextCurr = (String) bdhArray[iCurr + 1];
						int lengthNext = nextCurr.length();
						if (lengthNext == 40 || lengthNext == 50) {
							String[] array20 = new String[2];
							for (int ii = 0; ii < 2; ii++) {
								array20[ii] = stringCurr.substring(ii * 10,
										(1 + ii) * 10);
							}
							arrayLocalRead.add(array20);
							continue;
						}
					}
				}
				if (lengthCurr == 40 || lengthCurr == 50) {
					if (iCurr - 1 >= 0) {
						String backBefore = (String) bdhArray[iCurr - 1];
						if (backBefore.length() == 20) {
							String[] array20 = new String[4];
							for (int ii = 0; ii < 4; ii++) {
								array20[ii] = stringCurr.substring(ii * 10,
										(1 + ii) * 10);
							}
							arrayLocalRead.add(array20);
							continue;
						}
					}
				}
				// 7文字単位の固定長データ
				if (lengthCurr % 7 == 0) {
					int countWord = lengthCurr / 7;
					String[] array10 = new String[countWord];
					for (int ii = 0; ii < countWord; ii++) {
						array10[ii] = stringCurr.substring(ii * 7, ii * 7 + 7);
					}
					arrayLocalRead.add(array10);
					continue;
				} else {
					// A line that matches none of these shapes is logged and then split on spaces,
					// and a line with no fields is stored as a null row.
					Chk.wrt("DEMTsunamiMag2CsvAction::readBdhFile "
							+ "unknown lengthCurr=" + lengthCurr + " iCurr="
							+ iCurr);
				}

				ArrayList<String> arrayRead = StringUtil.parseSpace(stringCurr);
				if (arrayRead != null && !(arrayRead.isEmpty())) {
					Object[] array0 = arrayRead.toArray();
					String[] array = new String[array0.length];
					System.arraycopy(array0, 0, array, 0, array0.length);
					arrayLocalRead.add(array);
				} else {
					arrayLocalRead.add(null);
				}
			}
		} catch (FileNotFoundException ex) {
			landReport.report(Reportable.WARNING, "ファイル["
					+ fileTarget.getAbsolutePath()
					+ "]が見つかりません");
			return null;
		} catch (IOException ex) {
			landReport.report(Reportable.WARNING, "ファイル["
					+ fileTarget.getAbsolutePath()
					+ "]のリードでエラーが発生しました");
			return null;
		}
		if (arrayLocalRead.isEmpty()) {
			return null;
		}
		// process4 reads these rows by row and field index through getString.
		return new CSVData(fileTarget, arrayLocalRead);
	}

}
