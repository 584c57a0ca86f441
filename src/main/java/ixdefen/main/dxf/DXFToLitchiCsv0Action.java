/*
 * Converts DXF drawings into Litchi waypoint CSV files, and optionally KML files, one per layer,
 * each built from that layer's single polyline. processDialog must run first, because the later
 * steps read the coordinate system, folders, altitude and speed from the dialog it creates and
 * keeps in a field. Control then flows from process00 through processDxf into process02, which
 * checks the folders and input. process02 calls processDxfFile for each DXF file, and that calls
 * processDxfLayer for each layer. Plane rectangular X/Y points are turned into latitude and
 * longitude through the static results that BL2XY.calcBL leaves behind.
 */
package ixdefen.main.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DXFからLitchiのCSVを作成する
 *
 */
public class DXFToLitchiCsv0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名　CSVのダイアログボックスのタイトルもこの名前にする */
	private static final String MENU_NAME = "DXFからLitchiのCSV"; //$NON-NLS-1$

	/** Litchiのヘッダー部 */
	private static final String CSV_ROW_0 =
			"latitude,longitude,altitude(m),heading(deg),curvesize(m),rotationdir,gimbalmode,gimbalpitchangle,"
					+ "actiontype1,actionparam1,actiontype2,actionparam2,actiontype3,actionparam3,"
					+ "actiontype4,actionparam4,actiontype5,actionparam5,actiontype6,actionparam6,"
					+ "actiontype7,actionparam7,actiontype8,actionparam8,actiontype9,actionparam9,"
					+ "actiontype10,actionparam10,actiontype11,actionparam11,actiontype12,actionparam12,"
					+ "actiontype13,actionparam13,actiontype14,actionparam14,actiontype15,actionparam15,"
					+ "altitudemode,speed(m/s),poi_latitude,poi_longitude,poi_altitude(m),poi_altitudemode,"
					+ "photo_timeinterval,photo_distinterval";

	/** Litchiのデータ行のひな形 カンマで区切ってある */
	private static final String CSV_ROW_1 =
			"35.203008097877074,132.51095212200363,65,91.21978538855512,0.0,0,0,0,-1,0,-1,0,-1,0,-1,0,-1,0,-1,0,-1,0,-1,0,-1,0,-1,0,-1,0,-1,0,-1,0,-1,0,-1,0,1,0,0,0,0,0,-1,-1";

	// 緯度経度　8桁
	private static final int DECIMAL_LENGTH_8 = 8;
	// altitude (高さ)、速度　3桁
	private static final int DECIMAL_LENGTH_3 = 3;

	/** DXFからLitchiのCSVダイアログ */
	private DXFToLitchiCsv0Dialog dxfToLitchiCsv0Dialog;

	/**
	 * コンストラクタ
	 *
	 * @param hasLicense
	 * @param appMediator
	 */
	public DXFToLitchiCsv0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ダイアログ入力など前処理
	 *
	 * @return true = バッチ処理をする　false = バッチ処理しない
	 */
	@Override
	public boolean processDialog() {

		// Without a license the user must confirm before going on, and declining ends processing
		// before the dialog is ever shown.
		if (hasLicense == false) {
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、"
					+ "一部のデータを改変します") == false) { //$NON-NLS-1$
				// ライセンス登録するか　続けるかの警告
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on the first call, and later calls just
		// re-initialize the same instance.
		if (dxfToLitchiCsv0Dialog == null) {
			dxfToLitchiCsv0Dialog = new DXFToLitchiCsv0Dialog(MENU_NAME, appMediator);
			dxfToLitchiCsv0Dialog.initialize();
			dxfToLitchiCsv0Dialog.pack();
			dxfToLitchiCsv0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfToLitchiCsv0Dialog.initialize();
		}

		// ダイアログ表示
		dxfToLitchiCsv0Dialog.setVisible(true);

		// Only the OK button returns true, so closing or cancelling the dialog skips the batch
		// step entirely.
		if (dxfToLitchiCsv0Dialog.isOK() == false) {
			// OKボタン以外なので終了する
			return false;
		}

		return true;
	}

	/**
	 * DXFからLitchiのCSVを作成する
	 *
	 * @return true = 正常終了 false = 異常終了
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoOfZone, Rect3d polygonRect) {

		// Every early return inside processDxf only reports a warning, so this method returns true
		// even when no file was written.
		processDxf(checkInfo, checkInfoOfZone, polygonRect);

		return true;
	}

	private void processDxf(CheckInfo checkInfo, CheckInfo checkInfoOfZone, Rect3d polygonRect) {

		process02(checkInfo, checkInfoOfZone, polygonRect);
	}

	/**
	 * 複数ファイルの処理
	 *
	 * @param checkInfo
	 * @param checkInfoOfZone
	 * @param polygonRect
	 */
	public void process02(CheckInfo checkInfo, CheckInfo checkInfoOfZone, Rect3d polygonRect) {

		// 座標系
		int coordSystemNumber = dxfToLitchiCsv0Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordSystemNumber); //$NON-NLS-1$

		// 作成したCSVを保存するフォルダ
		File saveLitchiFolder = null;
		String saveCsv = dxfToLitchiCsv0Dialog.getSaveCsv();
		// A null or empty CSV folder path disables CSV output. A path that does not exist stops
		// the whole run before any DXF file is read.
		if (saveCsv != null && saveCsv.length() > 0) {
			saveLitchiFolder = new File(saveCsv);
			if (saveLitchiFolder.exists() == false) {
				landReport
						.report(Reportable.WARNING, saveLitchiFolder.getAbsolutePath() + " LitchiのCSV（出力フォルダ）がありません"); //$NON-NLS-1$
				return;
			}
		}

		File saveKmlFolder = null;
		String saveKml = dxfToLitchiCsv0Dialog.getSaveKml();
		// The KML folder follows the same rule as the CSV folder: empty disables KML output, and a
		// missing folder aborts the run.
		if (saveKml != null && saveKml.length() > 0) {
			saveKmlFolder = new File(saveKml);
			if (saveKmlFolder.exists() == false) {
				landReport.report(Reportable.WARNING, saveKmlFolder.getAbsolutePath() + " KML（出力フォルダ）がありません");//$NON-NLS-1$
				return;
			}
		}

		// ラジオボタン　ファイルかフォルダ
		if (dxfToLitchiCsv0Dialog.isFileOrFolderFile() == false) {
			// フォルダを指定
			String openDxfFolder = dxfToLitchiCsv0Dialog.getOpenDxf();

			if (openDxfFolder == null || openDxfFolder.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません"); //$NON-NLS-1$
				return;
			}

			File openDxf = new File(openDxfFolder);
			if (openDxf.exists() == false) {
				appMediator.showWarningDialog("フォルダ[" + openDxfFolder + "]がありません"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			if (openDxf.isDirectory() == false) {
				appMediator.showWarningDialog("フォルダ[" + openDxfFolder + "]はフォルダではありません"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			// listFiles returns null on an I/O error, so both null and an empty array are treated
			// as a folder with nothing to process.
			File[] listFiles = openDxf.listFiles();
			if (listFiles == null || listFiles.length == 0) {
				appMediator
						.showWarningDialog("フォルダ[" + openDxfFolder + "]にファイルがありません"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			landReport.report(Reportable.REPORT, "入力フォルダ " + openDxf.getAbsolutePath()); //$NON-NLS-1$

			// 指定フォルダ内にあるDXFファイルを取得する
			File[] inputFiles = DXFFileUtil.listupDxfFiles(openDxf, landReport);
			// The folder may hold other files, and only the DXF files found by the utility are
			// processed. If there are none, the method returns without a dialog of its own.
			if (inputFiles == null || inputFiles.length == 0) {
				return;
			}

			int fileCount = inputFiles.length;
			for (int ii = 0; ii < fileCount; ii++) {
				// Progress text such as "2 / 5 plan.dxf" is built from a 1-based counter, the
				// total file count and the file name.
				measureString0 = (ii + 1) + " / " + fileCount + " " + inputFiles[ii].getName(); //$NON-NLS-1$ //$NON-NLS-2$

				// 1つのDXFファイルの処理
				processDxfFile(inputFiles[ii], saveLitchiFolder, saveKmlFolder, checkInfo,
						checkInfoOfZone, polygonRect);

				// Garbage collection is requested after each file so the memory status shown
				// afterwards reflects the freed DXF data.
				System.gc();
				appMediator.updateMemoryStatus();
			}
		} else {
			// ファイルを指定
			String openDxfFile = dxfToLitchiCsv0Dialog.getOpenDxf();
			if (openDxfFile == null || openDxfFile.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません"); //$NON-NLS-1$
				return;
			}

			File openDxf = new File(openDxfFile);
			if (openDxf.exists() == false) {
				appMediator.showWarningDialog("ファイル[" + openDxfFile + "]がありません"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			if (openDxf.isFile() == false) {
				appMediator.showWarningDialog("ファイル[" + openDxfFile + "]はファイルではありません"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			landReport.report(Reportable.REPORT, "入力ファイル " + openDxf.getAbsolutePath()); //$NON-NLS-1$

			// 1つのDXFファイルの処理
			processDxfFile(openDxf, saveLitchiFolder, saveKmlFolder, checkInfo, checkInfoOfZone,
					polygonRect);
		}
	}

	/**
	 * 1つのDXFファイルの処理
	 *
	 * @param inputFile
	 * @param saveLitchiFolder
	 * @param saveKmlFolder
	 * @param checkInfo
	 * @param checkInfoOfZone
	 * @param polygonRect
	 */
	private void processDxfFile(File inputFile, File saveLitchiFolder, File saveKmlFolder,
			CheckInfo checkInfo, CheckInfo checkInfoOfZone, Rect3d polygonRect) {

		// DXFを読み込む
		DXFData dxfData = DXFReaderUtil.readDxfFile(inputFile, landReport,
				appMediator.getLandFrame());
		// A null result means the read failed, and this file is skipped while the rest of the
		// batch goes on.
		if (dxfData == null) {
			// 読み込み失敗
			return;
		}

		landReport.reportOpen(inputFile);

		// レイヤーデータを取得
		DXFLayer[] dxfLayers = dxfData.getDxfLayer();
		if (dxfLayers == null) {
			ErrorLog.println("DXFToLitchiCsv0Action::process03 no dxfLayer"); //$NON-NLS-1$
			return;
		}

		// Each layer is handled on its own and produces its own output files, so a problem in one
		// layer does not stop the others.
		for (int ii = 0; ii < dxfLayers.length; ii++) {
			// 1つのレイヤーの処理
			processDxfLayer(inputFile, dxfLayers[ii], saveLitchiFolder, saveKmlFolder, checkInfo);
		}
	}

	/**
	 * 1つのレイヤーのポリラインをCSVファイルに書き込む
	 *
	 * @param inputFile
	 * @param dxfLayer
	 * @param saveLitchiFolder
	 * @param saveKmlFolder
	 * @param checkInfo
	 */
	private void processDxfLayer(File inputFile, DXFLayer dxfLayer, File saveLitchiFolder,
			File saveKmlFolder, CheckInfo checkInfo) {

		DXFPolyline[] dxfPolyline = dxfLayer.getPolylineArray();
		// Layers without polylines are skipped without any report.
		if (dxfPolyline == null || dxfPolyline.length == 0) {
			return;
		}

		String layerName = dxfLayer.getLayerName();
		Chk.wrt("DXFToLitchiCsv0Action::process04 layerName=" + layerName
				+ "dxfPolyline.length=" + dxfPolyline.length);

		//ポリライン数チェック
		if (dxfPolyline.length != 1) {
			// Only a layer with exactly one polyline is written, because the output name comes
			// from the layer alone. A layer with two or more is reported as an attention item and
			// skipped.
			String errorMessage = inputFile.getName() + " レイヤ=" + layerName
					+ " ポリラインの数=" + Fmt.insertComma(dxfPolyline.length);
			landReport.report(Reportable.ATTENTION, errorMessage);

			return;
		}

		// 高さ
		double altitude_m = dxfToLitchiCsv0Dialog.getValueAltitude();

		// 速度 m/s
		double speed_ms = dxfToLitchiCsv0Dialog.getValueSpeed();

		// 3Dポリライン
		Polyline3d polyline3d = dxfPolyline[0].createPolyline3d();
		int pointCount = polyline3d.size();
		double[] xArray = polyline3d.getX();
		double[] yArray = polyline3d.getY();
		double[] zArray = polyline3d.getZ();

		// 緯度　度
		double[] valueBInDegree = new double[pointCount];
		// 経度　度
		double[] valueLInDegree = new double[pointCount];

		// 投影番号
		int coordSystemNumber = dxfToLitchiCsv0Dialog.getCoordSystemNumber();
		// calcBL stores its result in the static fields BL2XY.radianB and radianL, so they are
		// read straight after each call. A single failed point abandons the whole layer, so
		// neither CSV nor KML is written for it.
		for (int ii = 0; ii < pointCount; ii++) {
			// 平面直角座標系の投影番号で緯度経度を求める
			boolean flag = BL2XY.calcBL(xArray[ii], yArray[ii], coordSystemNumber);
			if (flag == false) {
				ErrorLog.println("DXFToLitchiCsv0Action::process04 cannot get BL for ii=" //$NON-NLS-1$
						+ ii);
				return;
			}

			valueBInDegree[ii] = Math.toDegrees(BL2XY.radianB);
			valueLInDegree[ii] = Math.toDegrees(BL2XY.radianL);
		}

		// CSVの実データのひな形
		String[] csvRowData = StringUtil.parseCommaToString(CSV_ROW_1);

		// 1つのレイヤーに1つのポリラインしかない
		String kmlFileName;
		// The base name joins the input's body name, an underscore and the layer name. For
		// example, body "plan" with layer "L1" gives "plan_L1.csv" and "plan_L1.kml".
		String saveFileName0 = StringUtil.getBodyName(inputFile.getName()) + "_";
		kmlFileName = saveFileName0 + dxfLayer.getLayerName();
		if (saveLitchiFolder != null) {
			File outputFile = new File(saveLitchiFolder, kmlFileName + ".csv");

			// FileOutputStream replaces any existing file of the same name, and try-with-resources
			// closes all three streams even when an exception is thrown.
			try (FileOutputStream outputStream = new FileOutputStream(outputFile);
					BufferedOutputStream bufferedOutputStream =
							new BufferedOutputStream(outputStream);
					PrintStream printStream = new PrintStream(bufferedOutputStream)) {

				// 見出し部
				printStream.println(CSV_ROW_0);

				// 行数（データ数）
				int rows = 0;

				// ポイントごとにデータ行を書く
				for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
					// Each row walks the template's columns in order. Column 0 adds no comma and
					// every later column prepends one, so each row has as many fields as the
					// template.
					String line_0 = "";
					for (int colNumber = 0; colNumber < csvRowData.length; colNumber++) {
						switch (colNumber) {
						case 0:
							// 緯度　degree
							line_0 += Fmt.fmt(valueBInDegree[pointIndex], DECIMAL_LENGTH_8);
							break;

						case 1:
							// 経度　degree
							line_0 += ",";
							line_0 += Fmt.fmt(valueLInDegree[pointIndex], DECIMAL_LENGTH_8);
							break;

						case 2:
							// 高さ　m
							line_0 += ",";
							// The same dialog altitude, with 3 decimals, goes into every waypoint;
							// the DXF Z values are not used here.
							line_0 += Fmt.fmt(altitude_m, DECIMAL_LENGTH_3);
							break;

						case 3:
							// heading　degree
							line_0 += ",";
							// Heading and curvesize (columns 3 and 4) are written as fixed 0.0
							// instead of the template's values.
							line_0 += "0.0";
							break;

						case 4:
							// curvesize　m
							line_0 += ",";
							line_0 += "0.0";
							break;

						// Index 39 is speed(m/s) in the header order. It gets the dialog speed
						// with 3 decimals, for example 5 becomes the formatted 5.000.
						case 39:
							// speed(m/s)
							line_0 += ",";
							line_0 += Fmt.fmt(speed_ms, DECIMAL_LENGTH_3);
							break;

						// Index 38 is altitudemode in the header, and it is overwritten with 0.0
						// for every row.
						case 38:
							// altitudemode
							line_0 += ",";
							line_0 += "0.0";
							break;

						// All other columns (action, gimbal, POI and photo fields) are copied
						// unchanged from the template row.
						default:
							line_0 += ",";
							// A null template cell still keeps its separating comma, leaving an
							// empty field so later columns do not shift.
							if (csvRowData[colNumber] != null) {
								line_0 += csvRowData[colNumber];
							}
							break;
						}
					}

					printStream.println(line_0);
					rows++;
				}

				// Closing here flushes the buffered rows before the save is reported. The later
				// automatic close on an already-closed PrintStream has no further effect.
				printStream.close();

				// The reported count is the number of data rows, which equals the polyline's point
				// count and excludes the header line.
				landReport.reportSave(outputFile, "データ数=" + Fmt.insertComma(rows));

			} catch (FileNotFoundException error) {
				// A folder that cannot be written or a name that cannot be opened lands here and
				// is reported without stopping the other layers.
				landReport.report(Reportable.WARNING,
						outputFile.getAbsolutePath() + "を保存のため開くことができません");
			} catch (IOException error) {

				landReport.report(Reportable.WARNING, outputFile.getAbsolutePath() + "保存でエラーが発生しました");
			}
		}

		// 出力フォルダがある場合のみ 出力する
		if (saveKmlFolder != null) {
			// The KML is written from the 2D form of the polyline and the same coordinate system.
			// It does not depend on whether the CSV was written or whether a CSV folder was
			// chosen.
			File kmlFile = new File(saveKmlFolder, kmlFileName + ".kml");
			KMLSaveUtil.saveKmlFile(kmlFileName, polyline3d.createPolyline2d(), coordSystemNumber,
					kmlFile, landReport);
		}
	}

}
