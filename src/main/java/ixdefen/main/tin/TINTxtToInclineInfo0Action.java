/*
 * Turns a TIN read from a folder of .txt files into per-sheet samples of height, slope direction
 * (azimuth) and slope angle (elevation angle), and saves them as a shapefile, azimuth CSV files
 * and elevation-angle CSV files. processDialog or processDialogForBatch must run first, because
 * they create the dialog that every later step reads its settings from. process00 then passes
 * through process01 to processValidateParams, which checks the paths and calls processSheets.
 * processSheets works out the map sheets covering the data and, for each sheet, builds a DataSet
 * array with processSheetSamples. It then hands that array to whichever of the three writers has a
 * folder set.
 */
package ixdefen.main.tin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * TIN(.txt)から傾斜情報に関するクラス
 */
public class TINTxtToInclineInfo0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュータイトル */
	private static final String MENU_NAME = "TIN(.txt)から傾斜情報";
	/**
	 * Attribute names used both when the shapefile schema is declared and when each record's
	 * attributes are set, so the two must stay the same.
	 */
	private static final String FIELD_NAME_X = "X";
	private static final String FIELD_NAME_Y = "Y";
	private static final String FIELD_NAME_Z = "Z";
	private static final String FIELD_NAME_AZIMUTH = "AZIMUTH";
	private static final String FIELD_NAME_ELEV_ANGLE = "ELEV_ANGLE";
	/**
	 * Decimal places: one for the angle attributes and three for coordinates, shared by the
	 * shapefile fields and the CSV formatting.
	 */
	private static final int DECIMAL_PLACE_1 = 1;
	private static final int DECIMAL_PLACE_3 = 3;

	/** ダイアログ */
	private TINTxtToInclineInfo0Dialog tinTxtToInclineInfo0Dialog;

	/**
	 * コンストラクタ
	 * @param batch バッチ指定
	 * @param parent アプリケーションのメディエータ
	 */
	public TINTxtToInclineInfo0Action(boolean batch, AppMediator parent) {
		super(MENU_NAME, batch, parent);
	}

	/**
	 * ライセンスの確認
	 */
	private void processCheckLicense() {
		// Either option only turns hasLicense on, and nothing here turns it back off, so a license
		// found once stays found for this action.
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;;
		}
	}

	/**
	 * ダイアログ処理
	 * @return 処理したか
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();	// ライセンスの確認

		// Without a license the user is warned that some output will be altered and may cancel the
		// whole run here.
		if (!hasLicense) {
			boolean ok = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
			if (!ok) {
				return false;
			}
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// 「TIN(.txt)から傾斜情報」ダイアログ
		if (tinTxtToInclineInfo0Dialog == null) {
			// On first use the dialog is built, sized by pack and centered on the main frame; a
			// null ini file means the dialog is not loaded from a settings file.
			tinTxtToInclineInfo0Dialog = new TINTxtToInclineInfo0Dialog(MENU_NAME, className, null, appMediator);
			tinTxtToInclineInfo0Dialog.initialize();
			tinTxtToInclineInfo0Dialog.pack();
			tinTxtToInclineInfo0Dialog.setLocationToCenter(landFrame);
		} else {
			// On later calls the same dialog is reused and only re-initialized, so earlier
			// settings stay in its fields.
			tinTxtToInclineInfo0Dialog.initialize();
		}

		// ダイアログを表示
		tinTxtToInclineInfo0Dialog.setVisible(true);

		// Cancelling the dialog returns false so no processing follows.
		if (!tinTxtToInclineInfo0Dialog.isOK()) {
			// ユーザの意志で処理しない。キャンセル
			return false;
		}
		return true;
	}

	/**
	 * バッチ用のダイアログ処理
	 * @param iniFile 設定ファイル
	 * @param report 帳票出力
	 */
	public void processDialogForBatch(File iniFile, Reportable report) {
		// Batch mode sets up the same dialog from the settings file but never shows it, so its
		// values come only from iniFile.
		processCheckLicense();	// ライセンスの確認
		String className = Util.getClassName();
    	LandFrame landFrame = appMediator.getLandFrame();		// 親フレーム

		// 「TIN(.txt)から傾斜情報」ダイアログ
		if (tinTxtToInclineInfo0Dialog == null) {
			tinTxtToInclineInfo0Dialog = new TINTxtToInclineInfo0Dialog(menuName, className, iniFile, appMediator);
			tinTxtToInclineInfo0Dialog.initialize();
			tinTxtToInclineInfo0Dialog.pack();
			tinTxtToInclineInfo0Dialog.setLocationToCenter(landFrame);
		} else {
			// An existing dialog is first reloaded from the new settings file and then
			// re-initialized, so a second batch run does not keep the previous file's values.
			tinTxtToInclineInfo0Dialog.updateIni(true, iniFile);	// フォームを更新
			tinTxtToInclineInfo0Dialog.initialize();	// 処理前に再度設定
		}
	}

	/**
	 * 点検処理のメイン部分
	 * @param checkInfo 自点検側の点検
	 * @param otherCheckInfo 相手点検側の点検、使い方は点検処理に応じて、違う
	 * @param clippingRect3d クリッピング矩形、使い方は点検処理に応じて、違う
	 * @return 点検処理をしたか
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo otherCheckInfo, Rect3d clippingRect3d) {
		// Returns true even when validation or reading stops early, because those failures are
		// only written to the report.
		process01(checkInfo, otherCheckInfo, clippingRect3d);
		return true;
	}

	/**
	 * 点検処理の点検処理対象データ読込
	 * @param checkInfo 自点検側の点検
	 * @param otherCheckInfo 相手点検側の点検、使い方は点検処理に応じて、違う
	 * @param clippingRect3d クリッピング矩形、使い方は点検処理に応じて、違う
	 */
	public void process01(CheckInfo checkInfo, CheckInfo otherCheckInfo, Rect3d clippingRect3d) {
		// A missing license does not stop the run; it is only recorded as a warning before
		// processing continues.
		if (!hasLicense) {	// ライセンスが設定されていない
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		// Reads its settings from the dialog field, so processDialog or processDialogForBatch must
		// have created it.
		processValidateParams(checkInfo, otherCheckInfo, clippingRect3d);
	}

	/**
	 * 点検処理の点検対象データのパラメータ確認処理、フォルダやファイルの存在確認しかない。
	 * @param checkInfo 自点検側の点検
	 * @param otherCheckInfo 相手点検側の点検、使い方は点検処理に応じて、違う
	 * @param clippingRect3d クリッピング矩形、使い方は点検処理に応じて、違う
	 */
	private void processValidateParams(CheckInfo checkInfo, CheckInfo otherCheckInfo, Rect3d clippingRect3d) {
		// GEOFILE
		File openFileObj = null;		// 範囲指定のファイルオブジェクト
		// An empty or null range file is allowed and leaves openFileObj null, which later means
		// the whole TIN extent is used; a path that does not exist stops the run.
		String openFile = tinTxtToInclineInfo0Dialog.getOpenFile();
		if (openFile != null && openFile.length() > 0) {
			openFileObj = new File(openFile);
			if (!openFileObj.exists()) {
				landReport.report(Reportable.WARNING, "範囲指定のファイル「" + openFile + "」がありません");
				return;
			}
		}

		// TIN(.txt)
		String openTin = tinTxtToInclineInfo0Dialog.getOpenTin();
		// The TIN folder is required: a missing folder, or a null result from listupTxtFiles, ends
		// the run before any file is read.
		File tinFolder = new File(openTin);
		if (!tinFolder.exists()) {
			landReport.report(Reportable.WARNING, "TIN(.txt)のフォルダ「" + openTin + "」がありません");
			return;
		}

		if (TXTFileUtil.listupTxtFiles(tinFolder, landReport) == null) {
			return;
		}

		// SHPポリライン
		File saveShpFolder = null;		// 保存フォルダ
		// Each output folder is optional in the same way: empty leaves it null and that output is
		// skipped, while a path that does not exist stops the whole run.
		String saveShpPolyline = tinTxtToInclineInfo0Dialog.getSaveShpPolyline();
		if (saveShpPolyline != null && saveShpPolyline.length() > 0) {
			saveShpFolder = new File(saveShpPolyline);
			if (!saveShpFolder.exists()) {
				landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ「" + saveShpPolyline + "」がありません");
				return;
			}
		}

		// CSV方位角
		File saveAzimuthFolder = null;		// 保存フォルダ
		String saveCsvAzimuth = tinTxtToInclineInfo0Dialog.getSaveCsvAzimuth();
		if (saveCsvAzimuth != null && saveCsvAzimuth.length() > 0) {
			saveAzimuthFolder = new File(saveCsvAzimuth);
			if (!saveAzimuthFolder.exists()) {
				landReport.report(Reportable.WARNING, "方位角のCSVファイルの保存フォルダ「" + saveCsvAzimuth + "」がありません");
				return;
			}
		}

		// CSV仰角
		File saveElevationFolder = null;		// 保存フォルダ
		String saveCsvElevationAngle = tinTxtToInclineInfo0Dialog.getSaveCsvElevationAngle();
		if (saveCsvElevationAngle != null && saveCsvElevationAngle.length() > 0) {
			saveElevationFolder = new File(saveCsvElevationAngle);
			if (!saveElevationFolder.exists()) {
				landReport.report(Reportable.WARNING, "仰角のCSVファイルの保存フォルダ「" + saveCsvElevationAngle + "」がありません");
				return;
			}
		}

		// Echoes the dialog choices to the report before the long per-sheet processing starts.
		landReport.report(Reportable.REPORT, "ダイアログでの指定");
		if (tinTxtToInclineInfo0Dialog.isMapLevel2500Four()) {
			landReport.report(Reportable.REPORT, " 地図情報レベル) 2500の4分割");
		} else {
			landReport.report(Reportable.REPORT, " 地図情報レベル) " + tinTxtToInclineInfo0Dialog.getMapLevel());
		}
		landReport.report(Reportable.REPORT, " サンプリングピッチ(m) " + tinTxtToInclineInfo0Dialog.getSamplingPitch());
		landReport.report(Reportable.REPORT, " オフセット " + tinTxtToInclineInfo0Dialog.isOffset());
		landReport.report(Reportable.REPORT, " 下り方向 " + tinTxtToInclineInfo0Dialog.isUpDownDown());
		landReport.report(Reportable.REPORT, " 方位角が未定義の場合の文字列 " + tinTxtToInclineInfo0Dialog.getStringUndefined());

		processSheets(openFileObj, tinFolder, saveShpFolder, saveAzimuthFolder, saveElevationFolder, checkInfo, otherCheckInfo, clippingRect3d);
	}

	/**
	 * すべての図郭にデータを作成する
	 */
	@SuppressWarnings("unchecked")
	private void processSheets(
			File openFileObj, File tinFolder, File saveShpFolder,
			File saveAzimuthFolder, File saveElevationFolder,
			CheckInfo checkInfo, CheckInfo otherCheckInfo, Rect3d clippingRect3d) {
		// The plane rectangular coordinate system number is used to read the range file, to
		// compute sheet rectangles and to write the .prj file.
		int coord = tinTxtToInclineInfo0Dialog.getCoordSystemNumber();

		// 三角範囲ジオメトリファイルを読み込む
		TriPointTile geoTile = null;
		if (openFileObj != null) {
			// A range file that is given but cannot be read returns null and ends the run.
			geoTile = DifferentExtensions.createTriPointTile(
					2, openFileObj.getAbsolutePath(), coord, checkInfo, appMediator);
			if (geoTile == null) {
				return;
			}
		}

		// TIN(.txt)ファイルを読み込む
		landReport.report(Reportable.REPORT, "TIN(.txt)ファイルリード中・・・");
		// The whole TIN is loaded once and shared by all sheets.
		TriPointTile tinTile = TriPointTileUtil.readTinTxt(tinFolder, this, landReport);
		if (tinTile == null) {
			return;
		}

		landReport.report(Reportable.REPORT, "TINの三角ポリゴンの総数 = " + Fmt.insertComma(tinTile.size()));
		// Resets the progress fields before the sheet loop sets measureString0 and
		// processSheetSamples sets the row counters.
		measureString0 = null;		// 文字列解除
		measureString1 = null;		// 文字列解除
		measureCountAll = 0;		// 0指定
		measureCountCurrent = 0;
		appMediator.showReportLastRow();		// 最終に移動

		Rect2d rec2d;
		// With a range file the sheets are computed over that range only, otherwise over the full
		// TIN extent.
		if (geoTile != null) {
			rec2d = geoTile.getRec2d();
		} else {
			rec2d = tinTile.getRec2d();
		}

		// 図郭ごとに処理
		int mapLevel = tinTxtToInclineInfo0Dialog.getMapLevel();
		boolean is2500four = tinTxtToInclineInfo0Dialog.isMapLevel2500Four();
		ArrayList<String> sheetNames = new ArrayList<String>(1000);
		ArrayList<Rect2d> sheetRects = new ArrayList<Rect2d>(1000);

		// 指定矩形に含まれる図郭を計算する
		int sheetCount = SheetUtil.calcSheetRect(
				coord, mapLevel, is2500four, false,
				rec2d.minX, rec2d.minY, rec2d.maxX, rec2d.maxY,
				sheetNames, sheetRects, landReport);
		// A count of zero usually means the coordinate system does not match the data, so the run
		// ends with that hint.
		if (sheetCount <= 0) {
			Chk.wrt("TINTxtToInclineInfo0Action::process03 null stirng");
			landReport.report(Reportable.REPORT, "TINから図郭が計算できません、平面直角座標系の指定を確認してください");
			return;
		}

		Chk.wrt("TINTxtToInclineInfo0Action::process03 count = " + sheetCount);
		consecutiveChecked = 0;		// 0でクリア

		// sheetNames and sheetRects were filled in step by calcSheetRect, so the same index gives
		// a sheet's name and its rectangle.
		for (int sheetIndex = 0; sheetIndex < sheetCount; sheetIndex++) {
			String stringSheet = sheetNames.get(sheetIndex);
			Rect2d sheetRect = sheetRects.get(sheetIndex);

			// Progress text such as "3 / 12 sheetname".
			measureString0 = (sheetIndex + 1) + " / " + sheetCount + " " + stringSheet;
			DataSet[] dataSets = processSheetSamples(geoTile, tinTile, stringSheet, sheetRect);
			// A sheet with no sampled points returns null and no files are written for it, so
			// empty sheets leave no empty outputs.
			if (dataSets != null) {
				if (saveShpFolder != null) {
					processSaveShp(dataSets, stringSheet, saveShpFolder);
				}
				if (saveAzimuthFolder != null) {
					processSaveCsvAzimuth(dataSets, stringSheet, saveAzimuthFolder);
				}
				if (saveElevationFolder != null) {
					processSaveCsvElevationAngle(dataSets, stringSheet, saveElevationFolder);
				}
			}
		}
	}

	/**
	 * 図郭にデータを作成する
	 * @param geoTile 対象範囲のGEOFILE指定
	 * @param tinTile TIN(.txt)のTIN
	 * @param stringSheet 図郭名
	 * @param sheetRect 図郭の矩形
	 * @return データセットの配列、nullも可能
	 */
	@SuppressWarnings("unchecked")
	private DataSet[] processSheetSamples(
			TriPointTile geoTile, TriPointTile tinTile, String stringSheet, Rect2d sheetRect) {
		Chk.wrt("TINTxtToInclineInfo0Action::process04 start stringSheet=" + stringSheet);
		double samplingPitch = tinTxtToInclineInfo0Dialog.getSamplingPitch();	// サンプリングのピッチ

		// 図郭に、流すx, y座標を作る
		Rect2d recX = (Rect2d)sheetRect.clone();
		// The grid is laid over a copy widened by expandRoundXy, so the sheet rectangle itself
		// stays unchanged for the bounds tests below.
		recX.expandRoundXy(samplingPitch, samplingPitch);
		// With offset on, the grid origin moves by half a pitch. For example, with pitch 2 and
		// recX.maxY 100, rows at 100, 98 and so on become rows at 101, 99 and so on, which places
		// samples at cell centers.
		if (tinTxtToInclineInfo0Dialog.isOffset()) {	// オフセット指定
			double offset = samplingPitch * 0.5;	// サンプリングピッチの半分
			recX.minX -= offset;
			recX.minY -= offset;
			recX.maxX += offset;
			recX.maxY += offset;
		}
		boolean isUpDownDown = tinTxtToInclineInfo0Dialog.isUpDownDown();	// 下り上りの向き

		Point3d point3d = new Point3d();
		Point3d rayPoint3d = new Point3d();	// RAYを飛ばす平面上の点
		Vector3d outSlope = new Vector3d();	// 一番急な勾配

		ArrayList<DataSet> dataList = new ArrayList<DataSet>(1_000_000);
		// Approximate row count used only as the progress total.
		measureCountAll = (int)((recX.maxY - recX.minY) / samplingPitch);
		// Rows run from recX.maxY downward, one pitch per step. Rows above the sheet are skipped,
		// and the loop breaks at the first row below sheet minY. With pitch 2, sheet Y 90 to 100
		// and recX.maxY 101, the rows are 99, 97 and so on down to 91, and 89 ends the loop.
		for (int y = 0; ; y++) {
			measureCountCurrent = y;

			double yWork = recX.maxY - samplingPitch * y;
			if (yWork > sheetRect.maxY) {
				continue;
			} else if (yWork < sheetRect.minY) {
				break;
			}
			// Columns run left to right the same way, skipping columns left of the sheet and
			// stopping past its right edge; both edges are inclusive.
			for (int x = 0; ; x++) {
				double xWork = recX.minX + samplingPitch * x;
				if (xWork < sheetRect.minX) {
					continue;
				} else if (xWork > sheetRect.maxX) {
					break;
				}

				// With a range file, points outside its triangles are dropped.
				if (geoTile != null) {
					if (!geoTile.isInTriangle(xWork, yWork)) {
						continue;
					}
				}

				// rayPoint3dのZは無意味
				rayPoint3d.x = xWork;
				rayPoint3d.y = yWork;

				// TINを使用してRAYの標高を求める
				boolean is = tinTile.getElevationOnTin(rayPoint3d);
				// A point that falls outside every TIN triangle gets no elevation and is not
				// recorded at all.
				if (!is) {
					continue;
				}
				double zWork = rayPoint3d.z;

				// The point is recorded even if no slope vector is found next, in which case slope
				// stays null and the writers treat it as undefined.
				DataSet dataSet = new DataSet(xWork, yWork, zWork);
				dataList.add(dataSet);

				// isUpDownDown selects whether the steepest vector points downhill or uphill, and
				// that direction carries into both the azimuth and the drawn line.
				if (tinTile.getGetMostSlopeVector(isUpDownDown, rayPoint3d, outSlope) != null) {
					// 勾配ベクトルを正規化する
					double xx = outSlope.x;
					double yy = outSlope.y;
					double zz = outSlope.z;
					// Scaling to unit length makes getPolyline3d draw a line of exactly the
					// requested length, whatever the raw vector's size.
					double norm = Math.sqrt(xx * xx + yy * yy + zz * zz);
					dataSet.slope = new Vector3d(xx / norm, yy / norm, zz / norm);
				}
			}
		}
		Chk.wrt("TINTxtToInclineInfo0Action::process04 stringSheet=" + stringSheet + " size=" + Fmt.insertComma(dataList.size()));

		// Null instead of an empty array lets processSheets skip writing for sheets with no
		// samples.
		if (dataList.isEmpty()) {
			return null;
		}
		// Copies the list into a typed DataSet array for the writers.
		Object[] objs = dataList.toArray();
		DataSet[] dataSets = new DataSet[objs.length];
		System.arraycopy(objs, 0, dataSets, 0, objs.length);
		return dataSets;
	}

	/**
	 * 図郭に作成した配列をシェープファイルに保存
	 * @param dataSets データの配列
	 * @param stringSheet 図郭名
	 * @param saveShpFolder 保存フォルダ
	 */
	private void processSaveShp(DataSet[] dataSets, String stringSheet, File saveShpFolder) {
		// One shapefile per sheet, named after the sheet.
		File file = new File(saveShpFolder, stringSheet + ".shp");

		// SHPファイルの作成
		String[] fieldNames = new String[5];
		char[] fieldTypes = new char[5];
		int[] fieldLengths = new int[5];
		int[] fieldDecimals = new int[5];
		int[] encodes = null;
		int[] textCodes = null;

		// Five numeric fields: X, Y and Z are 13 wide with 3 decimals, and the two angles are 5
		// wide with 1 decimal.
		int index = 0;
		fieldNames[index] = FIELD_NAME_X;
		fieldTypes[index] = 'N';
		fieldLengths[index] = 13;
		fieldDecimals[index] = DECIMAL_PLACE_3;
		index++;
		fieldNames[index] = FIELD_NAME_Y;
		fieldTypes[index] = 'N';
		fieldLengths[index] = 13;
		fieldDecimals[index] = DECIMAL_PLACE_3;
		index++;
		fieldNames[index] = FIELD_NAME_Z;
		fieldTypes[index] = 'N';
		fieldLengths[index] = 13;
		fieldDecimals[index] = DECIMAL_PLACE_3;
		index++;
		fieldNames[index] = FIELD_NAME_AZIMUTH;
		fieldTypes[index] = 'N';
		fieldLengths[index] = 5;
		fieldDecimals[index] = DECIMAL_PLACE_1;
		index++;
		fieldNames[index] = FIELD_NAME_ELEV_ANGLE;
		fieldTypes[index] = 'N';
		fieldLengths[index] = 5;
		fieldDecimals[index] = DECIMAL_PLACE_1;
		index++;

		SHPData saveData;
		saveData = new SHPData(
				13, file.getName(), file.getAbsolutePath(),
				fieldNames, fieldTypes, fieldLengths, fieldDecimals,
				encodes, textCodes, landReport);
		saveData.setEditable();

		// Each slope line is half a sampling pitch long, so lines from neighboring points do not
		// overlap; a pitch of 5 gives lines of 2.5.
		double length = tinTxtToInclineInfo0Dialog.getSamplingPitch() / 2;
		for (int dataIndex = 0; dataIndex < dataSets.length; dataIndex++) {
			DataSet dataSet = dataSets[dataIndex];
			SHPRecord saveRecord = saveData.createNewRecord();

			saveRecord.setAttributeString(FIELD_NAME_X, Fmt.fmt(dataSet.coordX, DECIMAL_PLACE_3));
			saveRecord.setAttributeString(FIELD_NAME_Y, Fmt.fmt(dataSet.coordY, DECIMAL_PLACE_3));
			saveRecord.setAttributeString(FIELD_NAME_Z, Fmt.fmt(dataSet.coordZ, DECIMAL_PLACE_3));

			// Without a slope, ELEV_ANGLE is written as 0.0 and AZIMUTH is not set, and the
			// polyline has only its start point.
			if (dataSet.slope != null) {
				saveRecord.setAttributeString(FIELD_NAME_AZIMUTH, Fmt.fmt(dataSet.getAzimuth(), DECIMAL_PLACE_1));
				saveRecord.setAttributeString(FIELD_NAME_ELEV_ANGLE, Fmt.fmt(dataSet.getElevationAngle(), DECIMAL_PLACE_1));
			} else {
				saveRecord.setAttributeString(FIELD_NAME_ELEV_ANGLE, Fmt.fmt(0.0, DECIMAL_PLACE_1));
			}
			Polyline3d polyline = dataSet.getPolyline3d(length);
			saveRecord.addElement(new SHPPolyline(polyline, true, false, saveRecord));
			saveData.addRecord(saveRecord);
		}

		// The writer gets the inverse of the license flag, which is how the no-license alteration
		// is applied.
		boolean optionNoLicense = !hasLicense;
		SHPWriteUtil.writeShpFile(saveData, file, landReport,
				"レコード数=" + Fmt.insertComma(dataSets.length), optionNoLicense);

		int coord = tinTxtToInclineInfo0Dialog.getCoordSystemNumber();
		// A .prj file for the same coordinate system is written next to the shapefile.
		PRJWriter.writePrjFile(saveData.getFullName(), coord, landReport);
	}

	/**
	 * 図郭に作成した配列を方位角CSVに保存
	 * @param dataSets データの配列
	 * @param stringSheet 図郭名
	 * @param saveAzimuthFolder 保存フォルダ
	 */
	private void processSaveCsvAzimuth(DataSet[] dataSets, String stringSheet, File saveAzimuthFolder) {
		// The text from the dialog is written in place of the azimuth for points without a slope.
		String stringUndefined = tinTxtToInclineInfo0Dialog.getStringUndefined();
		boolean isOrderXy = tinTxtToInclineInfo0Dialog.isCsvOrderXy();
		File file = new File(saveAzimuthFolder, stringSheet + ".csv");

		try {
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			// In XY order coordX is written first under the mathematical X header. In survey order
			// the columns are swapped, so coordY is written first, under survey X.
			if (isOrderXy) {
				ps.println("数学X,数学Y,方位角");
			} else {
				ps.println("測量X,測量Y,方位角");
			}

			for (int dataIndex = 0; dataIndex < dataSets.length; dataIndex++) {
				String line = "";

				if (isOrderXy) {
					line += Fmt.fmt(dataSets[dataIndex].coordX, DECIMAL_PLACE_3);
					line += ",";
					line += Fmt.fmt(dataSets[dataIndex].coordY, DECIMAL_PLACE_3);
				} else {
					line += Fmt.fmt(dataSets[dataIndex].coordY, DECIMAL_PLACE_3);
					line += ",";
					line += Fmt.fmt(dataSets[dataIndex].coordX, DECIMAL_PLACE_3);
				}

				line += ",";
				// Azimuth is written with one decimal, for example 270.0.
				if (dataSets[dataIndex].slope != null) {
					line += Fmt.fmt(dataSets[dataIndex].getAzimuth(), DECIMAL_PLACE_1);
				} else {
					line += stringUndefined;
				}

				ps.println(line);
			}
			// Closing the PrintStream flushes the buffer and closes the file before the save is
			// reported.
			ps.close();
			landReport.reportSave(file, "データの行数=" + Fmt.insertComma(dataSets.length));

		} catch (FileNotFoundException ex) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException ex) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	/**
	 * 図郭に作成した配列を仰角CSVに保存
	 * @param dataSets データの配列
	 * @param stringSheet 図郭名
	 * @param saveElevationFolder 保存フォルダ
	 */
	private void processSaveCsvElevationAngle(DataSet[] dataSets, String stringSheet, File saveElevationFolder) {
		// Same layout and column order rules as the azimuth CSV.
		boolean isOrderXy = tinTxtToInclineInfo0Dialog.isCsvOrderXy();
		File file = new File(saveElevationFolder, stringSheet + ".csv");

		try {
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			if (isOrderXy) {
				ps.println("数学X,数学Y,仰角");
			} else {
				ps.println("測量X,測量Y,仰角");
			}

			for (int dataIndex = 0; dataIndex < dataSets.length; dataIndex++) {
				String line = "";

				if (isOrderXy) {
					line += Fmt.fmt(dataSets[dataIndex].coordX, DECIMAL_PLACE_3);
					line += ",";
					line += Fmt.fmt(dataSets[dataIndex].coordY, DECIMAL_PLACE_3);
				} else {
					line += Fmt.fmt(dataSets[dataIndex].coordY, DECIMAL_PLACE_3);
					line += ",";
					line += Fmt.fmt(dataSets[dataIndex].coordX, DECIMAL_PLACE_3);
				}

				line += ",";
				// Points without a slope get 0.0 rather than the undefined string used in the
				// azimuth file.
				if (dataSets[dataIndex].slope != null) {
					line += Fmt.fmt(dataSets[dataIndex].getElevationAngle(), DECIMAL_PLACE_1);
				} else {
					line += Fmt.fmt(0.0, DECIMAL_PLACE_1);
				}

				ps.println(line);
			}
			ps.close();
			landReport.reportSave(file, "データの行数=" + Fmt.insertComma(dataSets.length));

		} catch (FileNotFoundException ex) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException ex) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	/**
	 * データセット
	 */
	private class DataSet {
		/** 座標の三次元点 */
		double coordX, coordY, coordZ;

		/** 傾斜、nullも可能 */
		Vector3d slope = null;

		/**
		 * コンストラクタ
		 * @param x X座標
		 * @param y Y座標
		 * @param z Z座標
		 */
		DataSet(double x, double y, double z) {
			this.coordX = x;
			this.coordY = y;
			this.coordZ = z;
		}

		/**
		 * ポリラインを作成する
		 * @param length 表示させたい傾斜のベクトルの長さ 一般的にはサンプリング間隔の 1/2
		 * @return ポリライン3d
		 */
		Polyline3d getPolyline3d(double length) {
			// Holds the sample point plus, when a slope exists, a second vertex at length along
			// the unit slope vector.
			Polyline3d polyline = new Polyline3d(2);

			// 原点
			polyline.add(coordX, coordY, coordZ);
			// With no slope the polyline keeps a single vertex.
			if (slope != null) {
				// 傾斜のベクトル
				polyline.add(
						coordX + slope.x * length,
						coordY + slope.y * length,
						coordZ + slope.z * length);
			}
			return polyline;
		}

		/**
		 * 方位角
		 * @return 方位角(度)
		 */
		double getAzimuth() {
			double azimuth;	// 角度で返す

			if (slope != null) {
				// Measures the angle clockwise from +Y. A slope of (1,0) gives 90-0 = 90, (0,1)
				// gives 0, and (0,-1) gives 90+90 = 180.
				double opLink = Math.PI / 2 - Math.atan2(slope.y, slope.x);
				azimuth = Math.toDegrees(opLink);
				// atan2 lies in [-180,180], so the raw value lies in [-90,270]. For (-1,0) it is
				// 90-180 = -90, which becomes 270, and every result ends up in [0,360).
				if (azimuth < 0) {
					azimuth += 360;
				} else if (azimuth >= 360) {
					azimuth -= 360;
				}
			} else {
				Chk.wrt("TINTxtToInclineInfo0Action::DataSet::getAzimuth undefined");
				azimuth = 0;
			}
			return azimuth;
		}

		/**
		 * 仰角
		 * @return 仰角(度)
		 */
		double getElevationAngle() {
			double elevationRad;	// 角度で返す

			if (slope != null) {
				// The vector is unit length, so this horizontal part is the cosine of the slope
				// angle.
				double xy = Math.sqrt(slope.x * slope.x + slope.y * slope.y);	// 水平成分の長さ

				// The angle between the vector and the horizontal plane. For (0.6,0,-0.8) this is
				// atan2(-0.8,0.6), about -53.13 degrees.
				elevationRad = Math.atan2(slope.z, xy);
				elevationRad = Math.toDegrees(elevationRad);
				// The sign is dropped so downhill and uphill vectors give the same positive angle;
				// the example above becomes 53.1 when written with one decimal.
				elevationRad = Math.abs(elevationRad);
			} else {
				Chk.wrt("TINTxtToInclineInfo0Action::DataSet::getElevationAngle undefined");
				elevationRad = 0;
			}
			return elevationRad;
		}
	}
}
