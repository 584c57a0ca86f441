/*
 * Converts digital topographic map (DM) files into CityGML files, writing one file per feature
 * prefix and map sheet. processDialog or processDialogForBatch must run first, because every later
 * step reads its settings from the shared dialog field. process00 then runs a fixed chain:
 * process03 checks the DM source, the CSV code table and the output folder. process10 and
 * process11 read each DM file and sort its elements and child groups into DataSetFeature buckets,
 * keyed by the CSV feature prefix and then by sheet name. process20 to process26 write the header,
 * bounds and each cityObjectMember through the attribute and geometry helpers, and the inherited
 * measure fields carry progress and cancellation throughout.
 */
package jp.co.welratro.application.citygml.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.welratro.application.citygml.CityGmlPrintId;
import jp.co.welratro.application.citygml.CityGmlPrintUtil;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMElemUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMGroupUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dm.DMReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetSetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 数値地形図（DM）をCityGMLへ変換する。
 */
public class CityGmlFromDm2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the superclass and used as the dialog title for the first batch dialog and for the
	 * license confirmation prompt.
	 */
	private static final String MENU_NAME = "DMからCityGML(変換)2";

	private static final String ENCODING_UTF_8 = "UTF-8";
	/**
	 * Used twice: once as the map level when sheets are derived in process11, and once as the
	 * literal value of uro:mapLevel. Changing it therefore alters both sheet naming and the
	 * written attribute.
	 */
	private static final int	MAP_LEVEL_2500 = 2500;
	/**
	 * Written as the value of dem:lod for relief features in process26.
	 */
	private static final int INTEGER_VALUE_ZERO = 0;
	/**
	 * Decimal places for uro:angle; 0 writes whole degrees.
	 */
	private static final int DECIMAL_PLACE_0 = 0;
	/**
	 * Decimal places for uro:elevation, which gives millimetre precision for metre values.
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * Created lazily and reused across runs. Every processNN method reads options from it, so it
	 * must be non-null before process00 is called, which means processDialog or
	 * processDialogForBatch has to run first.
	 */
	private CityGmlFromDm2Dialog cityGmlFromDm2Dialog = null;

	public CityGmlFromDm2Action(boolean devMode, AppMediator appMediator) {
		super(MENU_NAME, devMode, appMediator);
	}

	/**
	 * Only ever sets the inherited flag to true. Once a license check passes, the flag stays true
	 * for the life of this action object.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		// Without a license the user must confirm before continuing; declining returns false and
		// no conversion starts.
		processCheckLicense();
		if (!hasLicense) {
			boolean okSelect = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します");
			if (!okSelect) {
				return false;
			}
		}
		// The class name is handed to the dialog alongside the menu name.
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog on the main frame. Later calls only
		// re-initialize it, so the window keeps its size and position from the previous use.
		if (cityGmlFromDm2Dialog == null) {
			cityGmlFromDm2Dialog = new CityGmlFromDm2Dialog(menuName, className, null, appMediator);
			cityGmlFromDm2Dialog.initialize();
			cityGmlFromDm2Dialog.pack();
			cityGmlFromDm2Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlFromDm2Dialog.initialize();
		}
		cityGmlFromDm2Dialog.setVisible(true);
		// The result of the whole dialog step is whether the user confirmed with OK.
		if (!cityGmlFromDm2Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * 多数の選択に対して繰り返しこのプログラムを呼び出すときに、ダイアログを表示せずに、初回と同じ設定を使うための準備をする。
	 */
	public void processDialogForBatch(File select, Reportable reportable) {
		// Prepares the dialog for repeated batch runs without showing it and without the license
		// confirmation prompt. When the dialog already exists, updateIni(true, select) runs before
		// initialize, so the new selection replaces the stored settings before they are read back.
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (cityGmlFromDm2Dialog == null) {
			cityGmlFromDm2Dialog = new CityGmlFromDm2Dialog(MENU_NAME, className, select, appMediator);
			cityGmlFromDm2Dialog.initialize();
			cityGmlFromDm2Dialog.pack();
			cityGmlFromDm2Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlFromDm2Dialog.updateIni(true, select);
			cityGmlFromDm2Dialog.initialize();
		}
	}

	/**
	 * Always returns true; problems are reported through landReport and ErrorLog rather than
	 * through the return value.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d targetRect3D) {
		process01(checkInfo, checkInfoSub, targetRect3D);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d targetRect3D) {
		// A missing license only adds a warning to the report; the conversion still runs.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo, checkInfoSub, targetRect3D);
	}

	private void process02(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d targetRect3D) {
		// Echoes the chosen options to the report. The schema version must be 3.0 or 3.1; if
		// neither is selected, the method logs and stops before any file is read.
		int coordinateSystemNumber = cityGmlFromDm2Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordinateSystemNumber);
		boolean only3dAttribute = cityGmlFromDm2Dialog.isOutputOnly3D();
		boolean both2D3DAttribute = cityGmlFromDm2Dialog.isOutputBoth2D3D();
		landReport.report(Reportable.REPORT, "三次元の要素のみ変換する = " + only3dAttribute);
		landReport.report(Reportable.REPORT, "三次元と二次元の要素を変換する（二次元の要素の標高値は0.0） = " + both2D3DAttribute);
		boolean formatVersion2Attribute = cityGmlFromDm2Dialog.isVersionNumber_3_0();
		boolean formatVersion3Attribute = cityGmlFromDm2Dialog.isVersionNumber_3_1();
		String stringVersionNumber = null;
		if (formatVersion2Attribute) {
			stringVersionNumber = "3.0";
			landReport.report(Reportable.REPORT, "「iur」の「urf」「urg」「uro」のスキーマのバージョン = "+ stringVersionNumber);
		} else if (formatVersion3Attribute) {
			stringVersionNumber = "3.1";
			landReport.report(Reportable.REPORT, "「iur」の「urf」「urg」「uro」のスキーマのバージョン = "+ stringVersionNumber);
		} else {
			ErrorLog.println("CityGmlFromDm2Action::process02 unknown version number");
			return;
		}
		// The codeSpace choice and the element-record choice are read again later by the attribute
		// writers, which call the dialog directly.
		boolean codespaceAttribute = cityGmlFromDm2Dialog.isCodeSpace();
		landReport.report(Reportable.REPORT, "属性 CodeSpace を付加する = " + codespaceAttribute);
		boolean recordElementAttribute = cityGmlFromDm2Dialog.isBoxElementRecord();
		landReport.report(Reportable.REPORT, "数値地形図（DM）データの要素レコードの情報 を付加する = " + recordElementAttribute);
		// process03 is reached only when a schema version was selected.
		process03(checkInfo, checkInfoSub, targetRect3D);
	}

	private void process03(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d targetRect3D) {
		// 数値地形図ファイルを選択。
		String filePath = cityGmlFromDm2Dialog.getOpenDm();
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " がありません");
			return;
		}
		// listupDmFiles expands the selection into the DM files to read; a null result ends the
		// run.
		File[] arrayFile = DMFileUtil.listupDmFiles(file, landReport);
		if (arrayFile == null) {
			return;
		}

		// CSVファイル選択
		filePath = cityGmlFromDm2Dialog.getOpenCsv();
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		File fileCsv = new File(filePath);
		if (!fileCsv.exists()) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + " がありません");
			return;
		}
		// The CSV maps each class code and record type to a feature prefix, a feature name and a
		// LOD tag. If it cannot be read, nothing else happens; once read, its contents are
		// reported before conversion.
		CityGmlFromDm2TableCodeFeature tableCodeFeature = new CityGmlFromDm2TableCodeFeature();
		if (!tableCodeFeature.readCsvFile(fileCsv, landReport)) {
			return;
		}
		tableCodeFeature.reportClassCode(fileCsv, landReport);
		tableCodeFeature.reportFeatureOrig(fileCsv, 3, landReport);
		tableCodeFeature.reportFeatureOrig(fileCsv, 4, landReport);

		// 保存フォルダを選択。
		filePath = cityGmlFromDm2Dialog.getSaveGml();
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		// The output folder itself must already exist; only the per-feature subfolders are created
		// later, in process21.
		File folder = new File(filePath);
		if (!folder.exists()) {
			landReport.report(Reportable.WARNING, folder.getAbsolutePath() + "がありません");
			return;
		}

		// 地物で分ける
		HashMap hashMapFeature = new HashMap();
		process10(arrayFile, tableCodeFeature, hashMapFeature, checkInfo, checkInfoSub);
		// A cancellation during reading stops the run before any output is written.
		if (super.measureCanceled) {
			return;
		}
		// An empty map means no element matched the CSV table; this is logged only to ErrorLog,
		// not shown in the report.
		if (hashMapFeature.isEmpty()) {
			ErrorLog.println("CityGmlFromDm2Action::process03 hashMapFeature is empty");
			return;
		}

		// 進捗情報を初期化する。
		super.measureResetStringAndCount();
		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow();

		// ここからCityGMLデータを作成する。
		process20(hashMapFeature, tableCodeFeature, folder, checkInfo, checkInfoSub);
	}

	private void process10(File[] arrayFile, CityGmlFromDm2TableCodeFeature tableCodeFeature, HashMap hashMapFeature, CheckInfo checkInfo, CheckInfo checkInfoSub) {
		// The progress total is the number of DM files, and the current index is zero-based.
		measureString0 = "DMの要素を地物別・図郭別に分ける";
		measureCountAll = arrayFile.length;
		for (int ii=0; ii<arrayFile.length; ii++) {
			measureCountCurrent = ii;
			measureString1 = (ii + 1) + " / " + arrayFile.length + " " + arrayFile[ii].getName();

			// DMを読み込む。
			DMData dmDataTarget = DMReadAction.createDmData(arrayFile[ii], appMediator);
			if (dmDataTarget == null) {
				continue;
			}
			landReport.reportOpen(arrayFile[ii]);

			// Every file adds to the same hashMapFeature, so elements from different files that
			// map to the same prefix and sheet end up in one output file.
			process11(dmDataTarget, tableCodeFeature, hashMapFeature, checkInfo, checkInfoSub);
			if (super.measureCanceled) {
				return;
			}

			// データとヒープメモリーの割合を表示する。
			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();
		}
	}
	private void process11(DMData dmDataTarget, CityGmlFromDm2TableCodeFeature tableCodeFeature, HashMap hashMapFeature, CheckInfo checkInfo, CheckInfo checkInfoSub) {
		// 数値地形図の範囲の中心から図郭を決める。
		Rect2d rect2D = dmDataTarget.getBounding2D();
		// The sheet is chosen once per DM file from the centre of its 2D bounds, so every element
		// of the file lands in the same sheet whatever its own position. Example: minX=0 and
		// maxX=400 give centerX=200.
		double centerX = (rect2D.minX + rect2D.maxX) / 2.0;
		double centerY = (rect2D.minY + rect2D.maxY) / 2.0;
		int coordinateSystemNumber = cityGmlFromDm2Dialog.getCoordSystemNumber();

		int countError = 0;

		// 要素を地物別・図郭別に登録する。
		int mapLevel = MAP_LEVEL_2500;
		// Direct elements are handled first; groups are handled below.
		DMElem[] arrayDmElem = dmDataTarget.getDmElemArrayShallow();
		if (arrayDmElem != null) {
			for (int ii=0; ii<arrayDmElem.length; ii++) {
				int classCode = arrayDmElem[ii].getClassCode();
				int recordTypeDm = arrayDmElem[ii].getRecordType();
				// A null result means the CSV has no mapping for this class code and record type.
				String featureLeft = tableCodeFeature.getFeatureLeft(classCode, recordTypeDm, landReport);
				if (featureLeft == null) {
					// The listed class codes only skip the trace line. Every unmapped element,
					// listed or not, is still counted and skipped.
					switch (classCode) {
					// 次の分類コードに対しては警告を出さない。

					case 3001:
					case 3002:
					case 3003:
					case 3004:
					case 4219:
					case 5241:
					case 7101:
					case 7102:
						break;

						default:
							Chk.wrt("CityGmlFromDm2Action::process11 featureLeft is null for classCode = " + classCode + " recordType = " + recordTypeDm);
							break;
					}
					// 指定したCSVではCityGMLに変換できない要素の場合。
					countError++;
					// The report view is refreshed on every 100th unmapped element after the first
					// 99. Example: countError=99 gives 99%100=99, so the view refreshes; the next
					// refresh is at 199.
					if (countError % 100 == 99) {
						appMediator.showReportLastRow();
					}
					continue;
				}

				// SheetSetを作成する。
				SheetSet sheetSet = SheetSetUtil.createSheetSet(coordinateSystemNumber, mapLevel, false, false, centerX, centerY, landReport);
				// The arguments are the same for every element of a file, so each call yields the
				// same sheet. A null sheet skips the element with an ErrorLog entry.
				if (sheetSet == null) {
					ErrorLog.println("CityGmlFromDm2Action::process11 sheetSet is null");
					continue;
				}
				String sheetName = sheetSet.getSheetName();

				// 地物別に登録する。
				DataSetFeature dataSetFeature = (DataSetFeature)hashMapFeature.get(featureLeft);
				// The first element of a new prefix creates its DataSetFeature; later elements
				// reuse it.
				if (dataSetFeature == null) {
					dataSetFeature = new DataSetFeature(featureLeft);
					hashMapFeature.put(featureLeft, dataSetFeature);
				}
				// addDmElem files the element under its sheet name inside the feature.
				dataSetFeature.addDmElem(sheetSet, sheetName, arrayDmElem[ii]);
				// Cancellation ends this file's registration immediately.
				if (super.measureCanceled) {
					return;
				}
			}
		}

		// 子グループを地物別・図郭別に登録する。
		DMGroup[] arrayDmGroup = dmDataTarget.getDmGroupArrayShallow();
		// Only the children of top-level groups are registered. A top-level group supplies its
		// child list but is never added itself.
		if (arrayDmGroup != null) {
			for (int ii=0; ii<arrayDmGroup.length; ii++) {
				int classCodeGroup = arrayDmGroup[ii].getClassCode();
				DMGroup[] arrayDmGroupChild = arrayDmGroup[ii].getDmGroupArrayShallow();
				if (arrayDmGroupChild != null) {
					for (int jj=0; jj<arrayDmGroupChild.length; jj++) {
						classCodeGroup = arrayDmGroupChild[jj].getClassCode();
						// 子グループから0番目の要素を取ってくる。
						DMElem[] arrayDmElem2_of_GroupChild = arrayDmGroupChild[jj].getDmElemArrayShallow();
						// A child group with no elements is skipped. This guarantees that each
						// registered group has an element at index 0, which process23 to process26
						// depend on.
						if (arrayDmElem2_of_GroupChild == null || arrayDmElem2_of_GroupChild.length == 0) {
							continue;
						}
						// The whole child group takes its feature from its first element. Unlike
						// single elements, an unmapped group is skipped without being counted.
						String featureLeft = tableCodeFeature.getFeatureLeft(arrayDmElem2_of_GroupChild[0].getClassCode(), arrayDmElem2_of_GroupChild[0].getRecordType(), landReport);
						Chk.wrt("CityGmlFromDm2Action::process11 DMGroup featureLeft = " + featureLeft);
						if (featureLeft == null) {
							continue;
						}

						// SheetSetを作成する。
						SheetSet sheetSet = SheetSetUtil.createSheetSet(coordinateSystemNumber, mapLevel, false, false, centerX, centerY, landReport);
						if (sheetSet == null) {
							ErrorLog.println("CityGmlFromDm2Action::process11 sheetSet is null");
							continue;
						}
						String sheetName = sheetSet.getSheetName();

						// 地物別に登録する。
						DataSetFeature dataSetFeature = (DataSetFeature)hashMapFeature.get(featureLeft);
						if (dataSetFeature == null) {
							dataSetFeature = new DataSetFeature(featureLeft);
							hashMapFeature.put(featureLeft, dataSetFeature);
						}
						// The group is stored whole, not split into its elements, and is written
						// later as one member.
						dataSetFeature.addDmGroup(sheetSet, sheetName, arrayDmGroupChild[jj]);
						// This leaves the child loop; process10 checks the flag after this method
						// returns.
						if (super.measureCanceled) {
							break;
						}
					}
				}
			}
		}
	}

	private void process20(HashMap hashMapFeature, CityGmlFromDm2TableCodeFeature tableCodeFeature, File folder, CheckInfo checkInfo, CheckInfo checkInfoSub) {
		// One CityGmlPrintId instance is passed to every file written in this run.
		CityGmlPrintId printId = new CityGmlPrintId();
		Object[] arrayObjectFeature = hashMapFeature.keySet().toArray();
		String[] arrayStringFeature = new String[arrayObjectFeature.length];
		// This copy works because every key is a String; System.arraycopy throws
		// ArrayStoreException if any element cannot be stored in the target array.
		System.arraycopy(arrayObjectFeature, 0, arrayStringFeature, 0, arrayObjectFeature.length);
		// Features are written in sorted key order, for example "bldg" before "tran".
		Arrays.sort(arrayStringFeature);

		for (int ii=0; ii<arrayStringFeature.length; ii++) {
			// 地物
			measureString0 = (ii + 1) + " / " + arrayStringFeature.length + " " + arrayStringFeature[ii];

			// 地物別にCityGMLデータを出力する。
			process21((DataSetFeature)hashMapFeature.get(arrayStringFeature[ii]), tableCodeFeature, printId, folder, checkInfo, checkInfoSub);
			// Cancellation stops before the next feature is processed.
			if (super.measureCanceled) {
				break;
			}

			// データとヒープメモリーの割合を表示する。
			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();
		}
	}
	private void process21(DataSetFeature dataSetFeature, CityGmlFromDm2TableCodeFeature tableCodeFeature, CityGmlPrintId printId, File folder, CheckInfo checkInfo, CheckInfo checkInfoSub) {
		// Each feature prefix is mapped to an output subfolder name. The comparisons ignore case,
		// but the folder keeps the prefix exactly as written in the CSV.
		String featureType = dataSetFeature.getFratureName();
		// フォルダ名は地物名とする。ただし、uroはconsとする。
		// i)Bridge (brid)
		// ii)Building (bldg)
		// iii)CityFurniture (frn)
		// iv)DigitalElevationModel (dem)
		// v)Generics (gen)
		// vi)LandUse (luse)
		// vii)Transportation (tran)
		// viii)Tunnel (tun)
		// ix)UrbanFunction (urf)
		// x)UrbanObject (uro)
		// xi)Vegetation (veg)
		// xii)Waterbody (wtr)
		String folderName = featureType;
		// Every recognised prefix except "uro" keeps its own name as the folder name. Example:
		// "URO" compares equal to "uro" and becomes "cons". Any other prefix, such as "urg", is
		// logged and its whole feature is skipped with no report warning.
		if (featureType.compareToIgnoreCase("bldg") == 0
				|| featureType.compareToIgnoreCase("brid") == 0
				|| featureType.compareToIgnoreCase("dem") == 0
				|| featureType.compareToIgnoreCase("frn") == 0
				|| featureType.compareToIgnoreCase("gen") == 0) {
			folderName = featureType;
		} else if (featureType.compareToIgnoreCase("luse") == 0) {
			folderName = featureType;
		} else if (featureType.compareToIgnoreCase("tran") == 0
				|| featureType.compareToIgnoreCase("tun") == 0
				|| featureType.compareToIgnoreCase("urf") == 0) {
			folderName = featureType;
		} else if (featureType.compareToIgnoreCase("uro") == 0) {
			folderName = "cons";
		} else if (featureType.compareToIgnoreCase("veg") == 0
				|| featureType.compareToIgnoreCase("wtr") == 0) {
			folderName = featureType;
		} else {
			ErrorLog.println("CityGmlFromDm2Action::process21 not yet featureName = " + featureType);
			return;
		}
		// The subfolder is made with mkdir, which creates a single level; its parent was already
		// checked in process03.
		File folderFeature = new File(folder, folderName);
		if (!folderFeature.exists()) {
			// If the folder cannot be created, the user gets a warning and only this feature is
			// skipped.
			if (!folderFeature.mkdir()) {
				landReport.report(Reportable.WARNING, "フォルダが作成できません " + folderFeature.getAbsolutePath());
				ErrorLog.println("\"CityGmlFromDm2Action::process21 faile mkdir " + folderFeature.getAbsolutePath());
				return;
			} else {
				landReport.report(Reportable.REPORT, "フォルダ作成 " + folderFeature.getAbsolutePath());
			}
		}

		// 図郭別にCityGMLデータを出力する。
		DataSetSheet[] arrayDataSetSheet = dataSetFeature.getDataSetSheet();
		// The progress total is reset per feature to that feature's sheet count, and sheets are
		// visited in name order.
		measureCountAll = arrayDataSetSheet.length;
		for (int jj=0; jj<arrayDataSetSheet.length; jj++) {
			measureCountCurrent = jj;
			measureString1 = (jj + 1) + " / " + arrayDataSetSheet.length + " " + arrayDataSetSheet[jj].getSheetName();

			// ここからCityGMLデータを作成する。
			process22(dataSetFeature, arrayDataSetSheet[jj], tableCodeFeature, printId, folderFeature, checkInfo, checkInfoSub);
			// Cancellation stops the sheet loop; process20 checks the same flag afterwards.
			if (super.measureCanceled) {
				break;
			}
		}
	}
	private void process22(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm2TableCodeFeature tableCodeFeature, CityGmlPrintId printId, File folder, CheckInfo checkInfo, CheckInfo checkInfoSub) {
		// ファイル名
		String sheetName = dataSetSheet.getSheetName();
		String featureName = dataSetFeature.getFratureName();
		// Files are named sheet_feature.gml, with "uro" written as "cons". Example: sheet "A1"
		// with feature "bldg" gives A1_bldg.gml. An existing file of that name is overwritten.
		String fileName = sheetName + "_" + featureName;
		if (featureName.compareToIgnoreCase("uro") == 0) {
			fileName = sheetName + "_cons";
		}
		File fileGml = new File(folder, fileName + ".gml");
		int countFile = 0;
		PrintStream printStream = null;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fileGml);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			// With autoflush on, each println flushes. The UTF-8 encoding matches the XML
			// declaration written first in process23.
			printStream = new PrintStream(bufferedOutputStream, true, ENCODING_UTF_8);	// オートフラッシュtrue
			// Returns the number of cityObjectMember elements written, excluding header and
			// footer.
			countFile = process23(dataSetFeature, dataSetSheet, tableCodeFeature, printId, fileGml, printStream, checkInfo, checkInfoSub);
		} catch (FileNotFoundException e) {
			if (landReport != null) {
				landReport.report(Reportable.WARNING, "ファイル" + fileGml.getAbsolutePath() + "を開くことができません");
				return;
			}
		} catch (UnsupportedEncodingException e) {
			// The encoding is fixed, so this branch only prints the stack trace and returns.
			e.printStackTrace();
			return;
		} finally {
			// Closing in finally releases the file whether process23 finished or threw.
			if (printStream != null) {
				printStream.close();
			}
		}
		// 保存したことを表示する。地物がなければファイルを削除する。
		if (countFile > 0) {
			// Only files with at least one member are kept and reported.
			landReport.reportSave(fileGml, "地物の数=" + Fmt.insertComma(countFile));
		} else {
			// A file with zero members is removed after closing, so header-only files do not stay
			// in the output folder.
			fileGml.delete();
		}
	}
	private int process23(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm2TableCodeFeature tableCodeFeature, CityGmlPrintId printId, File fileOut, PrintStream printStream, CheckInfo checkInfo, CheckInfo checkInfoSub) {
		// The version is read again here. Returning 0 when no version is chosen makes process22
		// delete the file it just opened.
		boolean formatVersion2Attribute = cityGmlFromDm2Dialog.isVersionNumber_3_0();
		boolean formatVersion3Attribute = cityGmlFromDm2Dialog.isVersionNumber_3_1();
		String stringVersionNumber = null;
		if (formatVersion2Attribute) {
			stringVersionNumber = "3.0";
		} else if (formatVersion3Attribute) {
			stringVersionNumber = "3.1";
		} else {
			ErrorLog.println("CityGmlFromDm2Action::process23 unknown version number");
			return 0;
		}

		// ヘッダーをつける。
		String stringHeader = ""
				+ "<core:CityModel"
				+ "\r\n\txmlns:xAL=\"urn:oasis:names:tc:ciq:xsdschema:xAL:2.0\""
				+ "\r\n\txmlns:gml=\"http://www.opengis.net/gml\""
				+ "\r\n\txmlns:wtr=\"http://www.opengis.net/citygml/waterbody/2.0\""
				+ "\r\n\txmlns:app=\"http://www.opengis.net/citygml/appearance/2.0\""
				+ "\r\n\txmlns:tex=\"http://www.opengis.net/citygml/texturedsurface/2.0\""
				+ "\r\n\txmlns:core=\"http://www.opengis.net/citygml/2.0\""
				+ "\r\n\txmlns:veg=\"http://www.opengis.net/citygml/vegetation/2.0\""
				+ "\r\n\txmlns:dem=\"http://www.opengis.net/citygml/relief/2.0\""
				+ "\r\n\txmlns:tran=\"http://www.opengis.net/citygml/transportation/2.0\""
				+ "\r\n\txmlns:bldg=\"http://www.opengis.net/citygml/building/2.0\""
				+ "\r\n\txmlns:grp=\"http://www.opengis.net/citygml/cityobjectgroup/2.0\""
				+ "\r\n\txmlns:tun=\"http://www.opengis.net/citygml/tunnel/2.0\""
				+ "\r\n\txmlns:frn=\"http://www.opengis.net/citygml/cityfurniture/2.0\""
				+ "\r\n\txmlns:brid=\"http://www.opengis.net/citygml/bridge/2.0\""
				+ "\r\n\txmlns:gen=\"http://www.opengis.net/citygml/generics/2.0\""
				+ "\r\n\txmlns:xlink=\"http://www.w3.org/1999/xlink\""
				+ "\r\n\txmlns:luse=\"http://www.opengis.net/citygml/landuse/2.0\""
				+ "\r\n\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ "\r\n\txmlns:urf=\"https://www.geospatial.jp/iur/urf/" + stringVersionNumber + "\""
				+ "\r\n\txmlns:urg=\"https://www.geospatial.jp/iur/urg/" + stringVersionNumber + "\""
				+ "\r\n\txmlns:uro=\"https://www.geospatial.jp/iur/uro/" + stringVersionNumber + "\""
				+ "\r\n\txsi:schemaLocation=\"http://www.opengis.net/gml"
				+ "\r\n\thttp://schemas.opengis.net/gml/3.1.1/base/gml.xsd"
				+ "\r\n\thttp://www.opengis.net/citygml/waterbody/2.0"
				+ "\r\n\thttp://schemas.opengis.net/citygml/waterbody/2.0/waterBody.xsd"
				+ "\r\n\thttp://www.opengis.net/citygml/appearance/2.0"
				+ "\r\n\thttp://schemas.opengis.net/citygml/appearance/2.0/appearance.xsd"
				+ "\r\n\thttp://www.opengis.net/citygml/texturedsurface/2.0"
				+ "\r\n\thttp://schemas.opengis.net/citygml/texturedsurface/2.0/texturedSurface.xsd"
				+ "\r\n\thttp://www.opengis.net/citygml/2.0"
				+ "\r\n\thttp://schemas.opengis.net/citygml/2.0/cityGMLBase.xsd"
				+ "\r\n\thttp://www.opengis.net/citygml/vegetation/2.0"
				+ "\r\n\thttp://schemas.opengis.net/citygml/vegetation/2.0/vegetation.xsd"
				+ "\r\n\thttp://www.opengis.net/citygml/relief/2.0"
				+ "\r\n\thttp://schemas.opengis.net/citygml/relief/2.0/relief.xsd"
				+ "\r\n\thttp://www.opengis.net/citygml/transportation/2.0"
				+ "\r\n\thttp://schemas.opengis.net/citygml/transportation/2.0/transportation.xsd"
				+ "\r\n\thttp://www.opengis.net/citygml/building/2.0"
				+ "\r\n\thttp://schemas.opengis.net/citygml/building/2.0/building.xsd"
				+ "\r\n\thttp://www.opengis.net/citygml/cityobjectgroup/2.0"
				+ "\r\n\thttp://schemas.opengis.net/citygml/cityobjectgroup/2.0/cityObjectGroup.xsd"
				+ "\r\n\thttp://www.opengis.net/citygml/tunnel/2.0"
				+ "\r\n\thttp://schemas.opengis.net/citygml/tunnel/2.0/tunnel.xsd"
				+ "\r\n\thttp://www.opengis.net/citygml/cityfurniture/2.0"
				+ "\r\n\thttp://schemas.opengis.net/citygml/cityfurniture/2.0/cityFurniture.xsd"
				+ "\r\n\thttp://www.opengis.net/citygml/bridge/2.0"
				+ "\r\n\thttp://schemas.opengis.net/citygml/bridge/2.0/bridge.xsd"
				+ "\r\n\thttp://www.opengis.net/citygml/generics/2.0"
				+ "\r\n\thttp://schemas.opengis.net/citygml/generics/2.0/generics.xsd"
				+ "\r\n\thttps://www.geospatial.jp/iur/urf/" + stringVersionNumber
				+ "\r\n\t../../schemas/iur/urf/" + stringVersionNumber + "/urbanFunction.xsd"
				+ "\r\n\thttps://www.geospatial.jp/iur/urg/" + stringVersionNumber
				+ "\r\n\t../../schemas/iur/urg/" + stringVersionNumber + "/statisticalGrid.xsd"
				+ "\r\n\thttps://www.geospatial.jp/iur/uro/" + stringVersionNumber
				+ "\r\n\t../../schemas/iur/uro/" + stringVersionNumber + "/urbanObject.xsd"
				+ "\r\n\thttp://www.opengis.net/citygml/landuse/2.0"
				+ "\r\n\thttp://schemas.opengis.net/citygml/landuse/2.0/landUse.xsd\">";

		// The XML declaration must come first; the header below opens the root core:CityModel
		// element, which the footer closes.
		printStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		// The urf, urg and uro namespaces and their schema paths include the version. Example:
		// "3.1" yields a uro namespace ending in "/uro/3.1" and the schema path
		// ../../schemas/iur/uro/3.1/urbanObject.xsd, relative to the file two folders down.
		printStream.println(stringHeader);

		// boundedByは図郭の範囲と要素の標高の範囲とする。
		CityGmlPrintUtil.printGmlBoundedBy(printStream, 1, dataSetSheet.getRect3d(), cityGmlFromDm2Dialog.getCoordSystemNumber());

		// With only-3D selected, 2D elements are skipped; otherwise both 2D and 3D elements are
		// written.
		boolean only3dAttribute = cityGmlFromDm2Dialog.isOutputOnly3D();
		boolean both2D3DAttribute = cityGmlFromDm2Dialog.isOutputBoth2D3D();

		// 数値地形図を展開する。
		int countMember = 0;
		// Each single element becomes one member at indent 1, directly under the root element.
		DMElem[] arrayDmElem = dataSetSheet.getDmElem();
		if (arrayDmElem != null) {
			for (int kk=0; kk<arrayDmElem.length; kk++) {
				// is3D decides whether an element is kept when only-3D output is selected.
				if (only3dAttribute && !arrayDmElem[kk].is3D()) {
					continue;
				}
				// Only elements that pass the checks in process24 are counted.
				if (process24(dataSetFeature, dataSetSheet, tableCodeFeature, arrayDmElem[kk], null, printId, printStream, 1, checkInfo, checkInfoSub)) {
					countMember++;
				}
			}
		}
		// Each stored group becomes one member built from all of its elements.
		DMGroup[] arrayDmGroup = dataSetSheet.getDmGroup();
		if (arrayDmGroup != null) {
			Chk.wrt("CityGmlFromDm2Action::process23 dmGroup.length = " + arrayDmGroup.length);
			for (int ii=0; ii<arrayDmGroup.length; ii++) {
				// 構造線など
				DMElem[] arrayDmElem2 = arrayDmGroup[ii].getDmElemArrayShallow();
				if (arrayDmElem2 != null) {
					// Only the first element's 3D flag decides for the whole group. Index 0 exists
					// because process11 registers only non-empty groups.
					if (only3dAttribute && !arrayDmElem2[0].is3D()) {
						continue;
					}
					// Elements are reordered with sortByFigureKind before output. This also
					// changes which element is first, and so which element's mapping and
					// attributes are used.
					arrayDmElem2 = DMElemUtil.sortByFigureKind(arrayDmElem2);
					// Passing null for the single element and the array for the group selects the
					// group path in every helper below.
					if (process24(dataSetFeature, dataSetSheet, tableCodeFeature, null, arrayDmElem2, printId, printStream, 1, checkInfo, checkInfoSub)) {
						countMember++;
					}
				}
			}
		}

		// フッターをつける。
		printStream.println("</core:CityModel>");
		// The member count decides in process22 whether the file is kept.
		return countMember;
	}

	// 要素をcore:cityObjectMemberとして出力する。出力しなかった場合はfalseを返す。
	private boolean process24(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm2TableCodeFeature tableCodeFeature, DMElem dmElem2, DMElem[] arrayDmElem2, CityGmlPrintId printId, PrintStream printStream, int indentNumber, CheckInfo checkInfo, CheckInfo checkInfoSub) {
		// Exactly one of dmElem2 and arrayDmElem2 is expected to be non-null, and the first
		// element decides the mapping. Missing feature names, a missing LOD tag, an unclosed
		// Building or a zero 2D length all return false with nothing written. The return value of
		// process25 is not used; true is returned once the wrapper has been written.
		DMElem dmElem20 = null;
		if (dmElem2 != null) {
			// 唯一の要素。
			dmElem20 = dmElem2;
		} else {
			// 複数の要素があった場合は、最初の要素で地物を決める。
			dmElem20 = arrayDmElem2[0];
		}
		int classCode = dmElem20.getClassCode();
		int recordTypeDm = dmElem20.getRecordType();
		// The left name is the namespace prefix and the right name is the feature type; both come
		// from the CSV.
		String featureLeft = tableCodeFeature.getFeatureLeft(classCode, recordTypeDm, landReport);
		String featureRight = tableCodeFeature.getFeatureRight(classCode, recordTypeDm, landReport);
		if (featureLeft == null || featureLeft.length() == 0) {
			Chk.wrt("CityGmlFromDm2Action::process24 featureLeft is null for classCode = " + classCode + " recordType = " + recordTypeDm);
			return false;
		}
		if (featureRight == null || featureRight.length() == 0) {
			Chk.wrt("CityGmlFromDm2Action::process24 featureRight is null for classCode = " + classCode + " recordType = " + recordTypeDm);
			return false;
		}
		// A LOD tag is required even when the geometry will later be written inside the
		// attributes.
		String stringTag1 = tableCodeFeature.getLodTag(classCode, recordTypeDm, landReport);
		if (stringTag1 == null) {
			ErrorLog.println("CityGmlFromDm2Action::process24 stringTag1 is null for classCode = " + classCode + " recordType = " + recordTypeDm);
			return false;
		}

		// 閉じていない建物（Building）は出力しない。
		if (featureRight.compareToIgnoreCase("Building") == 0) {
			if (dmElem20 instanceof DMPolyline) {
				DMPolyline dmPolyline = (DMPolyline) dmElem20;
				if (!dmPolyline.isClosed()) {
					String messageRecord = dataSetSheet.getSheetName() + " 分類コード=" + classCode + " E" + recordTypeDm + " 閉じていません";
					String messageRecord2 = messageRecord + " Buildingの出力をスキップします";
					landReport.report(Reportable.WARNING, messageRecord2);
					if (checkInfo != null) {
						Polyline3d polyline3d = dmPolyline.createPolyline3d();
						// Besides the report warning, the skipped element's geometry and last
						// point are recorded in checkInfo.
						checkInfo.addInfo(0, messageRecord2, polyline3d, dmPolyline.getLastPoint3d(), polyline3d);
					}
					return false;
				}
			}
		}
		// 長さがゼロのポリラインは出力しない。
		if (dmElem20 instanceof DMPolyline) {
			DMPolyline dmPolyline = (DMPolyline) dmElem20;
			// The comparison is exact, so only a 2D length of exactly zero is skipped. Example: a
			// vertical line whose points share X and Y but differ in Z has 2D length 0 and is
			// skipped.
			if (dmPolyline.getLength2D() == 0.0) {
				String messageRecord = dataSetSheet.getSheetName() + " 分類コード=" + classCode + " E" + recordTypeDm;
				String messageRecord2 = messageRecord + " 長さがゼロです 出力をスキップします";
				landReport.report(Reportable.WARNING, messageRecord2);
				if (checkInfo != null) {
					Polyline3d polyline3d = dmPolyline.createPolyline3d();
					checkInfo.addInfo(0, messageRecord2, polyline3d, dmPolyline.getLastPoint3d(), polyline3d);
				}
				return false;
			}
		}

		// The member wrapper is written at the given indent, with its content one level deeper.
		CityGmlPrintUtil.printOneLine(printStream, indentNumber, "<core:cityObjectMember>");
		process25(dataSetFeature, dataSetSheet, tableCodeFeature, dmElem2, arrayDmElem2, printId, printStream, indentNumber+1, checkInfo, checkInfoSub);
		CityGmlPrintUtil.printOneLine(printStream, indentNumber, "</core:cityObjectMember>");
		return true;
	}

	// demのBreaklineRelief、MassPointReliefは、dem:ReliefFeatureで囲む。
	private boolean process25(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm2TableCodeFeature tableCodeFeature, DMElem dmElem2, DMElem[] arrayDmElem2, CityGmlPrintId printId, PrintStream printStream, int indentNumber, CheckInfo checkInfo, CheckInfo checkInfoSub) {
		// Only dem BreaklineRelief and MassPointRelief are wrapped in dem:ReliefFeature with lod 0
		// and a reliefComponent. Other dem types are traced and written without the wrapper.
		// process24 has already rejected empty names before calling.
		DMElem dmElem20 = null;
		if (dmElem2 != null) {
			dmElem20 = dmElem2;
		} else {
			dmElem20 = arrayDmElem2[0];
		}
		int classCode = dmElem20.getClassCode();
		int recordTypeDm = dmElem20.getRecordType();
		String featureLeft = tableCodeFeature.getFeatureLeft(classCode, recordTypeDm, landReport);
		String featureRight = tableCodeFeature.getFeatureRight(classCode, recordTypeDm, landReport);
		if (featureLeft == null || featureLeft.length() == 0) {
			Chk.wrt("CityGmlFromDm2Action::process25 featureLeft is null for classCode = " + classCode + " recordType = " + recordTypeDm);
			return false;
		}
		boolean isReliefFeature = false;
		if (featureLeft.compareToIgnoreCase("dem") == 0) {
			if (featureRight.compareToIgnoreCase("BreaklineRelief") == 0
					|| featureRight.compareToIgnoreCase("MassPointRelief") == 0) {
				isReliefFeature = true;
			} else {
				Chk.wrt("CityGmlFromDm2Action::process25 not yet featureLeft = " + featureLeft + " featureRight = " + featureRight);
			}
		}
		// Example: indentNumber=2 gives ReliefFeature at 2, lod and reliefComponent at 3, and the
		// child at 4. Without relief, the child is at 3.
		int indentNumberChild = indentNumber + 1;
		int indentNumberRelief = indentNumber + 1;
		if (isReliefFeature) {
			// The text that printId produces for this prefix is placed inside the opening tag.
			CityGmlPrintUtil.printOneLine(printStream, indentNumber, "<dem:ReliefFeature" + printId.createSpaceAndString(featureLeft) + ">");
			CityGmlPrintUtil.printOneLine(printStream, indentNumberRelief, "<dem:lod>0</dem:lod>");
			CityGmlPrintUtil.printOneLine(printStream, indentNumberRelief, "<dem:reliefComponent>");
			indentNumberChild = indentNumberRelief + 1;
		}
		// The wrapper is closed whether or not process26 wrote the feature.
		boolean isPrinted = process26(dataSetFeature, dataSetSheet, tableCodeFeature, dmElem2, arrayDmElem2, printId, printStream, indentNumberChild, checkInfo, checkInfoSub);
		if (isReliefFeature) {
			CityGmlPrintUtil.printOneLine(printStream, indentNumberRelief, "</dem:reliefComponent>");
			CityGmlPrintUtil.printOneLine(printStream, indentNumber, "</dem:ReliefFeature>");
		}
		return isPrinted;
	}

	// 地物のタグと、要素のジオメトリと属性を出力する。
	private boolean process26(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm2TableCodeFeature tableCodeFeature, DMElem dmElem2, DMElem[] arrayDmElem2, CityGmlPrintId printId, PrintStream printStream, int indentNumber, CheckInfo checkInfo, CheckInfo checkInfoSub) {
		// There are two output forms. A single annotation, or an element mapped to
		// uro:DmGeometricAttribute, is placed in grp:CityObjectGroup under uro:OtherConstruction.
		// Anything else is written as a prefix:feature element containing geometry and attributes.
		DMElem dmElem20 = null;
		if (dmElem2 != null) {
			dmElem20 = dmElem2;
		} else {
			dmElem20 = arrayDmElem2[0];
		}
		int classCode = dmElem20.getClassCode();
		int recordTypeDm = dmElem20.getRecordType();
		String featureLeft = tableCodeFeature.getFeatureLeft(classCode, recordTypeDm, landReport);
		String featureRight = tableCodeFeature.getFeatureRight(classCode, recordTypeDm, landReport);
		if (featureLeft == null || featureLeft.length() == 0) {
			ErrorLog.println("CityGmlFromDm2Action::process26 featureLeft is null for classCode = " + classCode + " recordType = " + recordTypeDm);
			return false;
		}
		if (featureRight == null || featureRight.length() == 0) {
			ErrorLog.println("CityGmlFromDm2Action::process26 featureRight is null for classCode = " + classCode + " recordType = " + recordTypeDm);
			return false;
		}
		// Example: left "bldg" and right "Building" give the element name bldg:Building.
		String stringTagCombined = featureLeft + ":" + featureRight;
		String stringTag1 = tableCodeFeature.getLodTag(classCode, recordTypeDm, landReport);
		if (stringTag1 == null) {
			ErrorLog.println("CityGmlFromDm2Action::process26 stringTag1 is null for classCode = " + classCode + " recordType = " + recordTypeDm);
			return false;
		}
		String sheetName = dataSetSheet.getSheetName();
		// The four nested indent levels below the feature tag.
		int indentNumber1 = indentNumber + 1;
		int indentNumber2 = indentNumber1 + 1;
		int indentNumber3 = indentNumber2 + 1;
		int indentNumber4 = indentNumber3 + 1;
		// Only single elements can take the group form; element groups always take the else
		// branch.
		if (dmElem2 != null
				&& (dmElem2 instanceof DMAnnotation || stringTagCombined.compareToIgnoreCase("uro:DmGeometricAttribute") == 0)) {
			// 文字と幾何属性は、CityObjectGroupのuro:OtherConstructionとして出力する。
			CityGmlPrintUtil.printOneLine(printStream, indentNumber, "<grp:CityObjectGroup>");
			CityGmlPrintUtil.printOneLine(printStream, indentNumber1, "<grp:groupMember>");
			CityGmlPrintUtil.printOneLine(printStream, indentNumber2, "<uro:OtherConstruction" + printId.createSpaceAndString(featureLeft) + ">");
			CityGmlPrintUtil.printOneLine(printStream, indentNumber3, "<uro:consDmAttribute>");
			if (dmElem2 instanceof DMAnnotation) {
				// The annotation block carries its attributes and an anchor point; the flag true
				// asks for the geometry.
				processPrintAnnotation0(sheetName, dmElem2, featureLeft, printId, "uro:lod0anchorPoint", true, printStream, indentNumber4, checkInfo);
			} else {
				if (stringTagCombined.compareToIgnoreCase("uro:DmGeometricAttribute") != 0) {
					ErrorLog.println("CityGmlFromDm2Action::process26\u3000unknown setting");
					return false;
				}
				// "lod0Geometry0" is passed as the tag, but processPrintGeometry_uro replaces it
				// with uro:lod0Geometry because the flag is true and the element is not an
				// annotation.
				processPrintGeometricAttribute0(sheetName, dmElem2, featureLeft, printId, "lod0Geometry0", true, printStream, indentNumber4, checkInfo);
			}
			CityGmlPrintUtil.printOneLine(printStream, indentNumber3, "</uro:consDmAttribute>");
			CityGmlPrintUtil.printOneLine(printStream, indentNumber2, "</uro:OtherConstruction>");
			CityGmlPrintUtil.printOneLine(printStream, indentNumber1, "</grp:groupMember>");
			CityGmlPrintUtil.printOneLine(printStream, indentNumber, "</grp:CityObjectGroup>");
		} else {
			// The feature's opening tag, carrying the same printId text as the relief wrapper.
			CityGmlPrintUtil.printOneLine(printStream, indentNumber, "<" + stringTagCombined + printId.createSpaceAndString(featureLeft) + ">");
			boolean isReliefAttributePrinted = false;
			// For relief features the attributes are written right after dem:lod with the geometry
			// flag false. isReliefAttributePrinted then stops a second attribute block below.
			if (featureLeft.compareToIgnoreCase("dem") == 0
					&& (featureRight.compareToIgnoreCase("BreaklineRelief") == 0
					|| featureRight.compareToIgnoreCase("MassPointRelief") == 0)) {
				CityGmlPrintUtil.printTagAndValue(printStream, indentNumber1, "dem:lod", INTEGER_VALUE_ZERO);
				processPrintAttribute0(sheetName, dmElem2, arrayDmElem2, featureLeft, printId, stringTag1, false, printStream, indentNumber1, checkInfo);
				isReliefAttributePrinted = true;
			}
			// lod0Geometryの場合は、ジオメトリを属性の中に出力する。
			boolean isLod0Geometry = stringTag1.indexOf("lod0Geometry") >= 0;
			if (!isLod0Geometry) {
				// The geometry goes directly under the feature, named by the CSV LOD tag. Because
				// this call always passes false, a group takes the closed-polygon surface path.
				processPrintGeometry_default(dmElem2, arrayDmElem2, printId, stringTag1, isLod0Geometry, printStream, indentNumber1, checkInfo);
			}
			if (!isReliefAttributePrinted) {
				// A single element gets one attribute block, which carries the geometry only when
				// isLod0Geometry is true.
				if (dmElem2 != null && arrayDmElem2 == null) {
					processPrintAttribute0(sheetName, dmElem2, arrayDmElem2, featureLeft, printId, stringTag1, isLod0Geometry, printStream, indentNumber1, checkInfo);
				} else if (dmElem2 == null && arrayDmElem2 != null) {
					// A group gets one attribute block per element, each with the geometry flag
					// true, so each element's own geometry is written inside its block.
					for (int ii=0; ii<arrayDmElem2.length; ii++) {
						processPrintAttribute0(sheetName, arrayDmElem2[ii], null, featureLeft, printId, stringTag1, true, printStream, indentNumber1, checkInfo);
					}
				} else {
					// Both or neither argument set is logged, and no attribute block is written.
					ErrorLog.println("CityGmlFromDm2Action::process26 dmElem2 = " + dmElem2 + " dmElem3 = " + arrayDmElem2);
				}
			}
			CityGmlPrintUtil.printOneLine(printStream, indentNumber, "</" + stringTagCombined + ">");
		}
		// In the non-group form true is returned even when some attribute output was skipped.
		return true;
	}

	// 要素の属性を出力する。必要な場合は座標も出力する。
	private void processPrintAttribute0(String stringMesh, DMElem dmElem2, DMElem[] arrayDmElem2, String featureName, CityGmlPrintId printId, String stringTag, boolean isPrintGeometryToAttribute, PrintStream printStream, int indentNumber, CheckInfo checkInfo) {
		// Builds the wrapper tag from the prefix. Example: "urf" gives urf:urfDmAttribute, and
		// "bldg" gives uro:bldgDmAttribute. "uro" first becomes uro:uroDmAttribute, which the next
		// check renames to uro:consDmAttribute. Inside the wrapper, uro:DmGeometricAttribute holds
		// the attributes and then the optional geometry.
		String unselectedTag = null;
		if (featureName.compareToIgnoreCase("urf") == 0) {
			unselectedTag = "urf:" + featureName + "DmAttribute";
		} else if (featureName.compareToIgnoreCase("urg") == 0) {
			unselectedTag = "urg:" + featureName + "DmAttribute";
		} else if (featureName.compareToIgnoreCase("uro") == 0) {
			unselectedTag = "uro:" + featureName + "DmAttribute";
		} else {
			// iurの地物は、urf、urg、uro以外はuro拡張として出力する。
			unselectedTag = "uro:" + featureName + "DmAttribute";
		}
		if (unselectedTag.compareToIgnoreCase("uro:uroDmAttribute") == 0) {
			unselectedTag = "uro:consDmAttribute";
		}
		// 1
		CityGmlPrintUtil.printOneLine(printStream, indentNumber, "<" + unselectedTag + ">");
		// 2
		CityGmlPrintUtil.printOneLine(printStream, indentNumber+1, "<" + "uro:DmGeometricAttribute" + ">");
		boolean isAttributeAndGeometryByE2 = false;
		// 3
		processPrintAttribute1(stringMesh, dmElem2, arrayDmElem2, printStream, indentNumber+2);

		// A bldg feature passed as a whole element array always has its geometry written inside
		// the attributes, whatever the caller asked.
		boolean isPrintGeometryToAttribute2 = isPrintGeometryToAttribute;
		if (featureName.compareToIgnoreCase("bldg") == 0) {
			if (dmElem2 == null && arrayDmElem2 != null) {
				// bldgの複数の要素は、属性の中にジオメトリを出力する。
				isAttributeAndGeometryByE2 = true;
				isPrintGeometryToAttribute2 = true;
			}
		}
		if (isPrintGeometryToAttribute2) {
			isAttributeAndGeometryByE2 = true;
			boolean isPrintAdditionalTagWhenE2 = isAttributeAndGeometryByE2;
			// A true flag makes processPrintGeometry_uro name the element uro:lod0Geometry, or
			// uro:lod0anchorPoint for an annotation. For an array it selects the unclosed-polyline
			// curve path.
			processPrintGeometry_uro(dmElem2, arrayDmElem2, printId, stringTag, isPrintAdditionalTagWhenE2, printStream, indentNumber+2, checkInfo);
		}

		// 2
		CityGmlPrintUtil.printOneLine(printStream, indentNumber+1, "</" + "uro:DmGeometricAttribute" + ">");
		// 1
		CityGmlPrintUtil.printOneLine(printStream, indentNumber, "</" + unselectedTag + ">");
	}

	/**
	 * Writes the attribute list of the single or first element in a fixed order: dmCode, meshCode,
	 * optional dmElement, geometryType, mapLevel, shapeType, the optional visibility, is3d, angle
	 * and elevation, then the annotation fields. stringMesh is the sheet name passed down from
	 * process26.
	 */
	private void processPrintAttribute1(String stringMesh, DMElem dmElem2, DMElem[] arrayDmElem2, PrintStream printStream, int indentNumber) {

		DMElem dmElem20 = null;
		if (dmElem2 != null) {
			dmElem20 = dmElem2;
		} else {
			dmElem20 = arrayDmElem2[0];
		}
		// 属性は、uro名前空間である。
		boolean isCodeSpaceOutput = cityGmlFromDm2Dialog.isCodeSpace();
		// When codeSpace output is off, a null is passed, which is meant to leave the attribute
		// out of the tag.
		String codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/Common_dmCode.xml\"" : null;
		CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:dmCode", dmElem20.getClassCode(), codeSpace);
		if (stringMesh != null && stringMesh.length() > 0) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:meshCode", stringMesh);
		}
		if (cityGmlFromDm2Dialog.isBoxElementRecord()) {
			processPrintDmElement0(dmElem20, printStream, indentNumber);
		}
		int recordTypeDm = dmElem20.getRecordType();
		codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/Common_geometryType.xml\"" : null;
		// Record types are written with an "E" prefix; example: record type 2 gives "E2".
		CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:geometryType", "E" + recordTypeDm, codeSpace);

		int mapLevel = MAP_LEVEL_2500;
		codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/Common_MapLevel.xml\"" : null;
		// The map level is always the class constant, 2500.
		CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:mapLevel", mapLevel, codeSpace);
		codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/Common_shapeType.xml\"" : null;
		CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:shapeType", dmElem20.getFigureKind(), codeSpace);

		// uro:visibility is written only when hiddenKind is non-zero, and inside that branch the
		// expression always yields 0.
		int hiddenKind = dmElem20.getHiddenKind();
		// デフォルト値は出力しない。
		if (hiddenKind != 0) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:visibility", (hiddenKind == 0 ? 1 : 0));
		}
		// デフォルト値は出力しない。
		boolean is3D = dmElem20.is3D();
		// uro:is3d is written only for 3D elements, and then always as 1.
		if (is3D) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:is3d", (is3D ? 1 : 0));
		}
		// Only direction elements carry an angle, measured clockwise from north and rounded to
		// whole degrees.
		if (dmElem20 instanceof DMDirection) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:angle", ((DMDirection)dmElem20).getAngleDegreeFromNorthToEast(), DECIMAL_PLACE_0);
		}

		// -999 marks "no elevation": only polylines (first Z) and tuples (Z) can replace it.
		// Example: a first Z of 12.3456 is written as 12.346 in metres, while a value of -999 or
		// lower is never written.
		double elevation = -999;
		if (dmElem20 instanceof DMPolyline) {
			elevation = ((DMPolyline)dmElem20).getFirstZ();
		} else if (dmElem20 instanceof DMTuple) {
			elevation = ((DMTuple)dmElem20).getCoordZ();
		}
		if (elevation > -999) {
			CityGmlPrintUtil.printTagAndValue_uom_m(printStream, indentNumber, "uro:elevation", elevation, DECIMAL_PLACE_3);
		}

		// Annotation elements also get their label (when it is non-empty), vertical flag, size,
		// orientation, line width and spacing.
		if (dmElem20 instanceof DMAnnotation) {
			DMAnnotation dmAnnotation = (DMAnnotation) dmElem20;
			String annotation = dmAnnotation.getAnnotation();
			if (annotation != null && annotation.length() > 0) {
				CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:label", annotation);
			}
			// Vertical writing is written as 1 and horizontal writing as 0.
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:isVertical", dmAnnotation.isTategaki() ? 1 : 0);
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:size", dmAnnotation.getTextHeight());
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:orientation", dmAnnotation.getDirectionDegree());
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:linewidth", dmAnnotation.getLineSize());
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:spacing", dmAnnotation.getTextSpace());
		}
	}

	// 文字をuro:DmAnnotationとして出力する。
	private void processPrintAnnotation0(String stringMesh, DMElem dmElem2, String featureName, CityGmlPrintId printId, String stringTag1, boolean isPrintAdditionalTagWhenE2, PrintStream printStream, int indentNumber, CheckInfo checkInfo) {
		// 文字は、uro名前空間である。
		String stringCode = "uro:DmAnnotation";
		// 1
		CityGmlPrintUtil.printOneLine(printStream, indentNumber, "<" + stringCode + ">");
		// 2
		processPrintAnnotation1(stringMesh, dmElem2, printStream, indentNumber+1);
		// uro:lod0anchorPointを作る。
		if (isPrintAdditionalTagWhenE2) {
			// Because the element is an annotation, the geometry helper names the element
			// uro:lod0anchorPoint whatever tag is passed in.
			processPrintGeometry_uro(dmElem2, null, printId, stringTag1, isPrintAdditionalTagWhenE2, printStream, indentNumber+1, checkInfo);
		}
		// The closing tag matches the opening uro:DmAnnotation at the same indent.
		CityGmlPrintUtil.printOneLine(printStream, indentNumber, "</" + stringCode + ">");
	}
	/**
	 * Writes the same list as processPrintAttribute1 up to shapeType, plus the annotation fields.
	 * It has no mapLevel, visibility, is3d, angle or elevation.
	 */
	private void processPrintAnnotation1(String stringMesh, DMElem dmElem2, PrintStream printStream, int indentNumber) {
		// 属性は、uro名前空間である。
		boolean isCodeSpaceOutput = cityGmlFromDm2Dialog.isCodeSpace();
		String codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/Common_dmCode.xml\"" : null;
		CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:dmCode", dmElem2.getClassCode(), codeSpace);
		if (stringMesh != null && stringMesh.length() > 0) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:meshCode", stringMesh);
		}
		if (cityGmlFromDm2Dialog.isBoxElementRecord()) {
			processPrintDmElement0(dmElem2, printStream, indentNumber);
		}
		int recordTypeDm = dmElem2.getRecordType();
		codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/Common_geometryType.xml\"" : null;
		CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:geometryType", "E" + recordTypeDm, codeSpace);
		codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/Common_shapeType.xml\"" : null;
		CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:shapeType", dmElem2.getFigureKind(), codeSpace);

		if (dmElem2 instanceof DMAnnotation) {
			DMAnnotation dmAnnotation = (DMAnnotation) dmElem2;
			String annotation = dmAnnotation.getAnnotation();
			if (annotation != null && annotation.length() > 0) {
				CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:label", annotation);
			}
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:isVertical", dmAnnotation.isTategaki() ? 1 : 0);
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:size", dmAnnotation.getTextHeight());
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:orientation", dmAnnotation.getDirectionDegree());
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:linewidth", dmAnnotation.getLineSize());
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:spacing", dmAnnotation.getTextSpace());
		}
	}

	// 要素をuro:DmGeometricAttributeとして出力する。
	private void processPrintGeometricAttribute0(String stringMesh, DMElem dmElem2, String featureName, CityGmlPrintId printId, String stringTag1, boolean isPrintAdditionalTagWhenE2, PrintStream printStream, int indentNumber, CheckInfo checkInfo) {
		// Writes one uro:DmGeometricAttribute block holding the element's attributes and, when the
		// flag is set, its geometry. The helper always receives true, so its geometry element is
		// uro:lod0Geometry.
		String stringCode = "uro:DmGeometricAttribute";
		// 1
		CityGmlPrintUtil.printOneLine(printStream, indentNumber, "<" + stringCode + ">");
		// 2
		processPrintGeometricAttribute1(stringMesh, dmElem2, printStream, indentNumber+1);
		// Always true, so the called helper logs nothing and uses the uro:lod0Geometry name.
		boolean isAttributeAndGeometryByE2 = true;
		if (isPrintAdditionalTagWhenE2) {
			processPrintGeometry_uro(dmElem2, null, printId, stringTag1, isAttributeAndGeometryByE2, printStream, indentNumber+1, checkInfo);
		}
		// 1
		CityGmlPrintUtil.printOneLine(printStream, indentNumber, "</" + stringCode + ">");
	}
	/**
	 * Writes the same list as processPrintAttribute1 without the annotation fields. This includes
	 * the 2500 map level, the visibility and is3d rules, the angle and the -999 elevation check.
	 */
	private void processPrintGeometricAttribute1(String stringMesh, DMElem dmElem2, PrintStream printStream, int indentNumber) {
		// 属性は、uro名前空間である。
		boolean isCodeSpaceOutput = cityGmlFromDm2Dialog.isCodeSpace();
		String codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/Common_dmCode.xml\"" : null;
		CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:dmCode", dmElem2.getClassCode(), codeSpace);
		if (stringMesh != null && stringMesh.length() > 0) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:meshCode", stringMesh);
		}
		if (cityGmlFromDm2Dialog.isBoxElementRecord()) {
			processPrintDmElement0(dmElem2, printStream, indentNumber);
		}
		int recordTypeDm = dmElem2.getRecordType();
		codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/Common_geometryType.xml\"" : null;
		CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:geometryType", "E" + recordTypeDm, codeSpace);

		int mapLevel = MAP_LEVEL_2500;
		codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/Common_MapLevel.xml\"" : null;
		CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:mapLevel", mapLevel, codeSpace);
		codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/Common_shapeType.xml\"" : null;
		CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:shapeType", dmElem2.getFigureKind(), codeSpace);

		int hiddenKind = dmElem2.getHiddenKind();
		// デフォルト値は出力しない。
		if (hiddenKind != 0) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:visibility", (hiddenKind == 0 ? 1 : 0));
		}
		// デフォルト値は出力しない。
		boolean is3D = dmElem2.is3D();
		if (is3D) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:is3d", (is3D ? 1 : 0));
		}
		if (dmElem2 instanceof DMDirection) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:angle", ((DMDirection)dmElem2).getAngleDegreeFromNorthToEast(), DECIMAL_PLACE_0);
		}

		// The same -999 marker as in processPrintAttribute1: elevation is written only for
		// polylines and tuples whose Z is above -999.
		double elevation = -999;
		if (dmElem2 instanceof DMPolyline) {
			elevation = ((DMPolyline)dmElem2).getFirstZ();
		} else if (dmElem2 instanceof DMTuple) {
			elevation = ((DMTuple)dmElem2).getCoordZ();
		}
		if (elevation > -999) {
			CityGmlPrintUtil.printTagAndValue_uom_m(printStream, indentNumber, "uro:elevation", elevation, DECIMAL_PLACE_3);
		}
	}

	/**
	 * Writes geometry directly under a feature, inside an element named by the CSV LOD tag, or
	 * uro:lod0anchorPoint for an annotation. process26 calls it only with false, and a true value
	 * is logged. An element that is neither DMPolyline nor DMTuple yields an empty tag pair.
	 */
	private void processPrintGeometry_default(DMElem dmElem2, DMElem[] arrayDmElem2, CityGmlPrintId printId, String stringTag1, boolean isPrintGeometryToAttribute, PrintStream printStream, int indentNumber, CheckInfo checkInfo) {
		if (isPrintGeometryToAttribute) {
			ErrorLog.println("CityGmlFromDm2Action::processPrintGeometry_default isPrintGeometryToAttribute = " + isPrintGeometryToAttribute);
		}
		String cityGmlTag = stringTag1;
		if (dmElem2 != null && dmElem2 instanceof DMAnnotation) {
			cityGmlTag = "uro:lod0anchorPoint";
		} else if (isPrintGeometryToAttribute) {
			cityGmlTag = "uro:lod0Geometry";
		}
		// 2
		CityGmlPrintUtil.printOneLine(printStream, indentNumber, "<" + cityGmlTag + ">");
		if (dmElem2 != null) {
			if (dmElem2 instanceof DMPolyline) {
				DMPolyline dmPolyline = (DMPolyline) dmElem2;
				Polyline3d polyline3d = dmPolyline.createPolyline3d();
				// 閉じているかどうかを調べる。
				boolean isClosed = polyline3d.isClosed();
				// Only a polygon-record polyline whose ring is closed becomes a surface; every
				// other polyline is written as a curve.
				if (dmElem2.getRecordType() == DMElem.RECORD_TYPE_POLYGON && isClosed) {
					// 閉じた要素では、面積が負の場合は、向きを逆転する。
					double area2D = polyline3d.getArea2D();
					// Reversing when the signed 2D area is negative means every surface ring is
					// written with a non-negative signed area.
					if (area2D < 0.0) {
						polyline3d.reverse();
					}
					CityGmlPrintUtil.printGmlMultiSurface(printStream, indentNumber+1, printId, polyline3d, checkInfo);
				} else {
					CityGmlPrintUtil.printGmlMultiCurve(printStream, indentNumber+1, polyline3d, checkInfo);
				}
			} else if (dmElem2 instanceof DMTuple) {
				DMTuple dmTuple = (DMTuple) dmElem2;
				// A tuple is written as a multipoint from its 3D point.
				CityGmlPrintUtil.printGmlMultiPoint(printStream, indentNumber+1, printId, dmTuple.createPoint3d());
			}
		} else if (arrayDmElem2 != null) {
			Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_default isPrintGeometryToAttribute = " + isPrintGeometryToAttribute);
			Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_default dmElem3.length = " + arrayDmElem2.length);
			// The group elements are cast to polylines; a null result writes nothing between the
			// tags.
			DMPolyline[] arrayDmPolyline = DMPolylineUtil.castFromDmElem(arrayDmElem2);
			if (arrayDmPolyline != null) {
				// With a true flag, only unclosed (E2) polylines are written as curves. With
				// false, closed (E1) polylines are combined into one outer polygon and written as
				// a surface.
				if (isPrintGeometryToAttribute) {
					// 閉じていない要素配列を出力する。
					DMPolyline[] arrayDmPolylineE2 = DMPolylineUtil.selectE2(arrayDmPolyline);
					if (arrayDmPolylineE2 != null) {
						Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_default dmPolylineE2.length = " + arrayDmPolylineE2.length);
						Polyline3d[] arrayPolyline3d = DMPolylineUtil.createPolyline3dFromE2(arrayDmPolylineE2);
						if (arrayPolyline3d != null) {
							CityGmlPrintUtil.printGmlMultiCurve(printStream, indentNumber+1, arrayPolyline3d, checkInfo);
						}
					}
				} else {
					// 閉じた要素配列から面を生成する。
					DMPolyline[] arrayDmPolylineE1 = DMPolylineUtil.selectE1(arrayDmPolyline);
					if (arrayDmPolylineE1 != null) {
						Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_default dmPolylineE1.length = " + arrayDmPolylineE1.length);

						// A null polygon leaves the tag pair empty.
						PolygonOutside polygonOutside = DMPolylineUtil.createPolygonOutsideFromE1(arrayDmPolylineE1);
						if (polygonOutside != null) {
							CityGmlPrintUtil.printGmlMultiSurface(printStream, indentNumber+1, printId, polygonOutside, checkInfo);
						}
					}
				}
			}
		}
		// The closing tag uses the same name that was chosen above, so the choice of tag and the
		// closing stay in step.
		CityGmlPrintUtil.printOneLine(printStream, indentNumber, "</" + cityGmlTag + ">");
	}

	/**
	 * Follows the same geometry rules as processPrintGeometry_default but is used inside attribute
	 * blocks, where its callers pass true. The element is then named uro:lod0Geometry, or
	 * uro:lod0anchorPoint for an annotation, and a group yields only its unclosed polylines as
	 * curves.
	 */
	private void processPrintGeometry_uro(DMElem dmElem2, DMElem[] arrayDmElem2, CityGmlPrintId printId, String stringTag1, boolean isPrintAdditionalTagWhenE2, PrintStream printStream, int indentNumber, CheckInfo checkInfo) {
		// A false flag is only logged; output continues with the CSV tag as the element name.
		if (!isPrintAdditionalTagWhenE2) {
			ErrorLog.println("CityGmlFromDm2Action::processPrintGeometry_default isPrintGeometryToAttribute = " + isPrintAdditionalTagWhenE2);
		}
		String cityGmlTag = stringTag1;
		if (dmElem2 != null && dmElem2 instanceof DMAnnotation) {
			cityGmlTag = "uro:lod0anchorPoint";
		} else if (isPrintAdditionalTagWhenE2) {
			cityGmlTag = "uro:lod0Geometry";
		}
		// 2
		CityGmlPrintUtil.printOneLine(printStream, indentNumber, "<" + cityGmlTag + ">");
		if (dmElem2 != null) {
			if (dmElem2 instanceof DMPolyline) {
				DMPolyline dmPolyline = (DMPolyline) dmElem2;
				Polyline3d polyline3d = dmPolyline.createPolyline3d();
				// 閉じているかどうかを調べる。
				boolean isClosed = polyline3d.isClosed();
				// The same rule as the default writer: closed polygon records become surfaces with
				// their orientation normalised, and everything else becomes curves.
				if (dmElem2.getRecordType() == DMElem.RECORD_TYPE_POLYGON && isClosed) {
					// 閉じた要素では、面積が負の場合は、向きを逆転する。
					double area2D = polyline3d.getArea2D();
					if (area2D < 0.0) {
						polyline3d.reverse();
					}
					CityGmlPrintUtil.printGmlMultiSurface(printStream, indentNumber+1, printId, polyline3d, checkInfo);
				} else {
					CityGmlPrintUtil.printGmlMultiCurve(printStream, indentNumber+1, polyline3d, checkInfo);
				}
			} else if (dmElem2 instanceof DMTuple) {
				DMTuple dmTuple = (DMTuple) dmElem2;
				CityGmlPrintUtil.printGmlMultiPoint(printStream, indentNumber+1, printId, dmTuple.createPoint3d());
			}
		} else if (arrayDmElem2 != null) {
			Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_uro isPrintGeometryToAttribute = " + isPrintAdditionalTagWhenE2);
			Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_uro dmElem3.length = " + arrayDmElem2.length);
			DMPolyline[] arrayDmPolyline = DMPolylineUtil.castFromDmElem(arrayDmElem2);
			if (arrayDmPolyline != null) {
				if (isPrintAdditionalTagWhenE2) {
					// 閉じていない要素配列を出力する。
					DMPolyline[] arrayDmPolylineE2 = DMPolylineUtil.selectE2(arrayDmPolyline);
					if (arrayDmPolylineE2 != null) {
						Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_uro dmPolylineE2.length = " + arrayDmPolylineE2.length);
						// This loop only writes trace lines with each polyline's figure kind; it
						// does not change the output.
						for (int ii=0; ii<arrayDmPolylineE2.length; ii++) {
							Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_uro dmPolylineE2 figureKind = " + arrayDmPolylineE2[ii].getFigureKind());
						}
						Polyline3d[] arrayPolyline3d = DMPolylineUtil.createPolyline3dFromE2(arrayDmPolylineE2);
						if (arrayPolyline3d != null) {
							CityGmlPrintUtil.printGmlMultiCurve(printStream, indentNumber+1, arrayPolyline3d, checkInfo);
						}
					}
				} else {
					// 閉じた要素配列から面を生成する。
					DMPolyline[] arrayDmPolylineE1 = DMPolylineUtil.selectE1(arrayDmPolyline);
					if (arrayDmPolylineE1 != null) {
						Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_uro dmPolylineE1.length = " + arrayDmPolylineE1.length);

						// With a false flag, closed polylines are combined into one outer polygon,
						// as in processPrintGeometry_default.
						PolygonOutside polygonOutside = DMPolylineUtil.createPolygonOutsideFromE1(arrayDmPolylineE1);
						if (polygonOutside != null) {
							CityGmlPrintUtil.printGmlMultiSurface(printStream, indentNumber+1, printId, polygonOutside, checkInfo);
						}
					}
				}
			}
		}
		CityGmlPrintUtil.printOneLine(printStream, indentNumber, "</" + cityGmlTag + ">");
	}

	/**
	 * Wraps the raw DM record fields in uro:dmElement and uro:DmElement, with the fields indented
	 * two levels below the outer tag.
	 */
	private void processPrintDmElement0(DMElem dmElem2, PrintStream printStream, int indentNumber) {
		String stringCode = "uro:dmElement";
		String stringElement = "uro:DmElement";
		// 1
		CityGmlPrintUtil.printOneLine(printStream, indentNumber, "<" + stringCode + ">");
		// 2
		CityGmlPrintUtil.printOneLine(printStream, indentNumber+1, "<" + stringElement + ">");
		// 3
		processPrintDmElement1(dmElem2, printStream, indentNumber+2);
		// 2
		CityGmlPrintUtil.printOneLine(printStream, indentNumber+1, "</" + stringElement + ">");
		// 1
		CityGmlPrintUtil.printOneLine(printStream, indentNumber, "</" + stringCode + ">");
	}

	/**
	 * Each record field is written only when it has content, and numeric fields are converted with
	 * StringUtil.parseInt first. The first group of fields also needs a non-empty length; the
	 * attribute, date and free-space fields only need to be non-null and not all spaces.
	 */
	private void processPrintDmElement1(DMElem dmElem2, PrintStream printStream, int indentNumber) {
		// 要素レコードの属性は、uro名前空間である。
		String stringValue = null;
		boolean isCodeSpaceOutput = cityGmlFromDm2Dialog.isCodeSpace();
		stringValue = dmElem2.getRegionClass();
		if (stringValue != null && stringValue.length() > 0 && !StringUtil.isSpaceAll(stringValue)) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:locationType", StringUtil.parseInt(stringValue));
		}

		stringValue = dmElem2.getInfoClass();
		if (stringValue != null && stringValue.length() > 0 && !StringUtil.isSpaceAll(stringValue)) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:infoType", StringUtil.parseInt(stringValue));
		}

		stringValue = dmElem2.getRecogNumber();
		if (stringValue != null && stringValue.length() > 0 && !StringUtil.isSpaceAll(stringValue)) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:elementKey", StringUtil.parseInt(stringValue));
		}

		stringValue = dmElem2.getLayerLevelString();
		if (stringValue != null && stringValue.length() > 0 && !StringUtil.isSpaceAll(stringValue)) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:hierarchyLevel", StringUtil.parseInt(stringValue));
		}

		// A blank data-kind character means the record has no data type, so the tag is left out.
		if (dmElem2.getRealDataKindChar() != ' ') {
			String codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/DmElement_dataType.xml\"" : null;
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:dataType", dmElem2.getRealDataKindInt(), codeSpace);
		}

		stringValue = dmElem2.getAnnotationKindString();
		if (stringValue != null && stringValue.length() > 0 && !StringUtil.isSpaceAll(stringValue)) {
			String codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/DmElement_annotationType.xml\"" : null;
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:annotationType", dmElem2.getAnnotationKindInt(), codeSpace);
		}

		stringValue = dmElem2.getPreciseKind();
		if (stringValue != null && stringValue.length() > 0 && !StringUtil.isSpaceAll(stringValue)) {
			String codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/DmElement_precisionType.xml\"" : null;
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:precisionType", dmElem2.getPreciseKindInt(), codeSpace);
		}

		stringValue = dmElem2.getShiftKindString();
		if (stringValue != null && stringValue.length() > 0 && !StringUtil.isSpaceAll(stringValue)) {
			String codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/DmElement_dislocationType.xml\"" : null;
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:dislocationType", dmElem2.getShiftKindValue(), codeSpace);
		}
		// uro:breakType is written for every element, including a hidden kind of 0.
		if (true) {
			String codeSpace = isCodeSpaceOutput ? "codeSpace=\"../../codelists/DmElement_breakType.xml\"" : null;
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:breakType", dmElem2.getHiddenKind(), codeSpace);
		}
		stringValue = dmElem2.getAttributeString();
		if (stringValue != null && !StringUtil.isSpaceAll(stringValue)) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:attributeValue", StringUtil.parseInt(stringValue));
		}

		stringValue = dmElem2.getAttributeClassification();
		if (stringValue != null && !StringUtil.isSpaceAll(stringValue)) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:attributeType", StringUtil.parseInt(stringValue));
		}

		stringValue = dmElem2.getAttributeDataFormat();
		if (stringValue != null && !StringUtil.isSpaceAll(stringValue)) {
			// The value type is written as its raw text, unlike the numeric fields above, and it
			// is also traced.
			Chk.wrt("CityGmlFromDm2Action::processPrintAttribute1 string_attributeValueType = [" + stringValue + "]");
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:attributeValueType", stringValue);
		}

		stringValue = dmElem2.getDateGet();
		if (stringValue != null && !StringUtil.isSpaceAll(stringValue)) {
			// Dates are converted to year-month form; a null result leaves the tag out.
			stringValue = DMElemUtil.get_xs_gYearMonth(stringValue);
			if (stringValue != null) {
				CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:creationDate", stringValue);
			}
		}
		stringValue = dmElem2.getDateUpdate();
		if (stringValue != null && !StringUtil.isSpaceAll(stringValue)) {
			stringValue = DMElemUtil.get_xs_gYearMonth(stringValue);
			if (stringValue != null) {
				CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:updateDate", stringValue);
			}
		}
		stringValue = dmElem2.getDateDelete();
		if (stringValue != null && !StringUtil.isSpaceAll(stringValue)) {
			stringValue = DMElemUtil.get_xs_gYearMonth(stringValue);
			if (stringValue != null) {
				CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:terminationDate", stringValue);
			}
		}
		// Free space is written as raw text, without trimming or parsing.
		stringValue = dmElem2.getFreeSpace();
		if (stringValue != null && !StringUtil.isSpaceAll(stringValue)) {
			CityGmlPrintUtil.printTagAndValue(printStream, indentNumber, "uro:freeSpace", stringValue);
		}
	}

	/**
	 * Groups one feature prefix's content by sheet name. process20 orders features by sorting the
	 * map keys, and this compareTo compares the same names.
	 */
	private class DataSetFeature {
		private final String featureName;
		/**
		 * Raw map from sheet name to DataSetSheet, filled by addDmElem and addDmGroup.
		 */
		private HashMap hashMapSheet = new HashMap();

		DataSetFeature(String featureName) {
			this.featureName = featureName;
		}

		public int compareTo(Object paramObject) {
			DataSetFeature paramDataSetFeature = (DataSetFeature) paramObject;
			return featureName.compareTo(paramDataSetFeature.featureName);
		}

		String getFratureName() {
			return featureName;
		}

		/**
		 * The first content for a sheet name creates its DataSetSheet with that call's SheetSet.
		 * Later calls reuse it, so the first SheetSet seen for a name supplies the sheet bounds.
		 */
		void addDmElem(SheetSet sheetSet, String sheetName, DMElem dmElem) {
			DataSetSheet dataSetSheet = (DataSetSheet) hashMapSheet.get(sheetName);
			if (dataSetSheet == null) {
				dataSetSheet = new DataSetSheet(sheetSet, sheetName);
				hashMapSheet.put(sheetName, dataSetSheet);
			}
			dataSetSheet.addDmElem(dmElem);
		}

		/**
		 * Groups are filed per sheet in the same way as single elements.
		 */
		void addDmGroup(SheetSet sheetSet, String sheetName, DMGroup dmGroup) {
			DataSetSheet dataSetSheet = (DataSetSheet) hashMapSheet.get(sheetName);
			if (dataSetSheet == null) {
				dataSetSheet = new DataSetSheet(sheetSet, sheetName);
				hashMapSheet.put(sheetName, dataSetSheet);
			}
			dataSetSheet.addDmGroup(dmGroup);
		}

		/**
		 * Arrays.sort calls DataSetSheet.compareTo, so sheets come out in name order.
		 */
		DataSetSheet[] getDataSetSheet() {
			Object[] arrayObjectSheet = hashMapSheet.values().toArray();
			DataSetSheet[] arrayDataSetSheet = new DataSetSheet[arrayObjectSheet.length];
			System.arraycopy(arrayObjectSheet, 0, arrayDataSetSheet, 0, arrayObjectSheet.length);
			Arrays.sort(arrayDataSetSheet);
			return arrayDataSetSheet;
		}

	}

	/**
	 * Holds one sheet's elements and groups in insertion order, together with the SheetSet that
	 * supplies the sheet's 2D bounds.
	 */
	private class DataSetSheet implements Comparable {
		// 一つの図郭に含まれる要素とグループ。

		private final SheetSet sheetSet;
		private final String sheeName;
		private ArrayList arrayListDmElem = new ArrayList();
		private ArrayList arrayListDmGroup = new ArrayList();

		DataSetSheet(SheetSet sheetSet, String sheetName) {
			this.sheetSet = sheetSet;
			this.sheeName = sheetName;
		}

		@Override
		public int compareTo(Object paramObject) {
			DataSetSheet paramDataSetSheet = (DataSetSheet) paramObject;
			return sheeName.compareTo(paramDataSetSheet.sheeName);
		}

		String getSheetName() {
			return sheeName;
		}

		void addDmElem(DMElem dmElem) {
			arrayListDmElem.add(dmElem);
		}

		// 要素の配列を返す。

		DMElem[] getDmElem() {
			arrayListDmElem.toArray();
			return DMElemUtil.systemArraycopy(arrayListDmElem);
		}

		void addDmGroup(DMGroup dmGroup) {
			arrayListDmGroup.add(dmGroup);
		}

		// グループの配列を返す。

		DMGroup[] getDmGroup() {
			arrayListDmGroup.toArray();
			return DMGroupUtil.systemArraycopy(arrayListDmGroup);
		}

		// 図郭の範囲と、三次元の要素の標高の範囲。三次元の要素がなければ標高は-999とする。
		Rect3d getRect3d() {
			// Z starts at positive and negative infinity, so the first 3D value sets both bounds.
			// Only directly added elements are scanned; elements inside groups do not affect the Z
			// range. Example: 3D Z values 5.0 and 12.5 give minZ 5.0 and maxZ 12.5.
			Rect2d rect2d = sheetSet.getRect2dSheet();
			Rect3d rect3d = new Rect3d(rect2d.minX, rect2d.minY, Double.POSITIVE_INFINITY, rect2d.maxX, rect2d.maxY, Double.NEGATIVE_INFINITY);
			boolean isImageEntry = false;

			DMElem[] arrayDmElem = getDmElem();
			for (int ii=0; ii<arrayDmElem.length; ii++) {
				if (arrayDmElem[ii] instanceof DMPolyline) {
					DMPolyline dmPolyline = (DMPolyline) arrayDmElem[ii];
					if (dmPolyline.is3D()) {
						double minZ = dmPolyline.getMinZ();
						double maxZ = dmPolyline.getMaxZ();
						if (minZ < rect3d.minZ) {
							rect3d.minZ = minZ;
						}
						if (maxZ > rect3d.maxZ) {
							rect3d.maxZ = maxZ;
						}
						isImageEntry = true;
					}
				} else if (arrayDmElem[ii] instanceof DMTuple) {
					DMTuple dmTuple = (DMTuple) arrayDmElem[ii];
					if (dmTuple.is3D()) {
						double coordZ = dmTuple.getCoordZ();
						if (coordZ < rect3d.minZ) {
							rect3d.minZ = coordZ;
						}
						if (coordZ > rect3d.maxZ) {
							rect3d.maxZ = coordZ;
						}
						isImageEntry = true;
					}
				}
			}
			// With no 3D polyline or tuple, both Z bounds become -999 instead of staying infinite.
			if (!isImageEntry) {
				rect3d.minZ = -999;
				rect3d.maxZ = -999;
			}
			return rect3d;
		}

	}

}
