/*
 * Cuts LAS point clouds into one CSV per circle: centers and IDs come from a CSV file, while the
 * radius and the input and output locations come from the dialog. processDialog must run first,
 * because every later step reads its settings from the dialog it keeps. process00 then validates
 * the input (process01), checks the output folder and builds the circles (process02,
 * createDataSet), and reads each LAS file (process03). The reader is given this object as its
 * LASContainer, so each point reaches processLasPoint, which offers it to every DataSet held in
 * the shared dataSetDestination field. After all files are read, the streams are closed and each
 * written circle is registered as a result.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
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

import org.jogamp.vecmath.Point3d;

/**
 * LASファイルをCSVに変換する。(CSV指定の中心の円内)<br>
 * 中心をCSVから、半径をダイアログから指定し、IDを基準にファイル名を作成する。
 */
public class LASConvertToCsv3Action extends WelraTroAction implements LASContainer {
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "LASをCSVに変換(CSV指定の円内)";
	/**
	 * Number of decimals used for each coordinate written to the output rows.
	 */
	private static final int DECIMAL_PLACE = 3;
	/** 平面直角座標系への変換 = チェックボックス true=ON */
	private boolean isTransformBlToXy = false;
	/** 平面直角座標系番号 */
	private int coordSystemNumber = 0;
	/**
	 * Holds the circles only while process03 reads the files; processLasPoint takes them from here
	 * because the reader callback cannot receive them as an argument.
	 */
	private DataSet[] dataSetDestination;
	private LASConvertToCsv3Dialog lasConvertToCsv3Dialog;

	/**
	 * 
	 * @param hasLicense ライセンスの有無
	 * @param appMediator メイン画面を取得するため
	 */
	public LASConvertToCsv3Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// Stored in the inherited field; processDialog checks it before showing the dialog.
		this.hasLicense = hasLicense;
	}
	
	@Override
	public boolean processDialog() {
		// Without a license the user must confirm continuing; cancelling ends the action before
		// the dialog is shown.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred once and then reused; initialize is called again
		// on every later run.
		if (lasConvertToCsv3Dialog == null) {
			// 最初の１回のみ生成
			lasConvertToCsv3Dialog = new LASConvertToCsv3Dialog(MENU_NAME, appMediator);
			lasConvertToCsv3Dialog.initialize();
			lasConvertToCsv3Dialog.pack();
			lasConvertToCsv3Dialog.setLocationToCenter(landFrame);
		} else {
			lasConvertToCsv3Dialog.initialize();
		}
		// この setVisible() で 画面が表示される。ここで処理が止まる。
		lasConvertToCsv3Dialog.setVisible(true);
		// The result follows only the dialog's OK state; the input paths are validated later in
		// process01 and process02.
		if (!lasConvertToCsv3Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Dialog設定後の処理。
	 * @param checkSave 読み込んだ円の登録先 NULL OK
	 * @param checkResult 保存結果の円の登録先 NULL OK
	 * @param checkArea 保存結果の円の範囲が追加される
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkSave, CheckInfo checkResult, Rect3d checkArea) {
		// process01 reports its problems itself, so true is returned even when a warning stopped
		// the run.
		process01(checkSave, checkResult, checkArea);
		return true;
	}

	private void process01(CheckInfo checkSave, CheckInfo checkResult, Rect3d checkArea) {
		// The dialog chooses between converting one LAS file and every LAS file in a folder.
		if (lasConvertToCsv3Dialog.isFileOrFolderFile()) {
			// 入力LASファイル単体
			String openLas = lasConvertToCsv3Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}

			File fileLas = new File(openLas);
			if (!fileLas.exists()) {
				appMediator.showWarningDialog("ファイル[" + openLas + "]がありません");
				return;
			}
			if (!fileLas.isFile()) {
				appMediator.showWarningDialog("ファイル[" + openLas + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力LASファイル " + fileLas.getAbsolutePath());
			// 単項目のファイル配列にする
			File[] filesLas = new File[1];
			filesLas[0] = fileLas;
			process02(filesLas, checkSave, checkResult, checkArea);
		
		} else {
			// 入力LASフォルダ
			File folder = new File(lasConvertToCsv3Dialog.getOpenLas());
			File[] filesLas = LASFileFilter.listLasFiles(folder, landReport);
			// A null list ends the run here; listLasFiles receives landReport.
			if (filesLas == null) {
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ= " + folder.getAbsolutePath());
			process02(filesLas, checkSave, checkResult, checkArea);
		}
	}

	private void process02(File[] filesLas, CheckInfo checkInfo, CheckInfo checkResult, Rect3d checkArea) {
		// CSV保存フォルダ
		File folder = new File(lasConvertToCsv3Dialog.getSaveCsv0());
		// A missing output folder only writes a warning to the report, unlike the input checks,
		// which show a dialog.
		if (!folder.exists()) {
			landReport.report(Reportable.WARNING, "CSVファイル保存フォルダ" + folder.getAbsolutePath() + "がありません");
			return;
		}

		// These options must be set before any point is read, since processLasPoint and each
		// DataSet's CSV header use them.
		isTransformBlToXy = lasConvertToCsv3Dialog.isTransformBlToXy();
		// 平面直角座標系番号
		if (isTransformBlToXy) {
			coordSystemNumber = lasConvertToCsv3Dialog.getCoordSystemNumber();
		} else {
			coordSystemNumber = 0;
		}
		if (isTransformBlToXy) {
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
			landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
		} else {
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
		}

		landReport.report(Reportable.REPORT, "出力フォルダ " + folder.getAbsolutePath());
		// CSVファイル 生成
		DataSet[] dataSetDestination = createDataSet(folder, checkInfo);
		if (dataSetDestination == null) {
			return;
		}

		// ---------------------- 元データの処理　開始 ----------------------
		process03(filesLas, dataSetDestination, checkResult, checkArea);
	}

	/** 
	 * @param filesLas
	 * @param dataSetDestination 出力先の円
	 * @param checkResult NULL OK
	 * @param checkArea
	 */
	private void process03(File[] filesLas, DataSet[] dataSetDestination, CheckInfo checkResult, Rect3d checkArea) {
		// Publishing the circles here lets processLasPoint reach them while readLasFile runs.
		this.dataSetDestination = dataSetDestination;

		int index = 0;
		while (index < filesLas.length) {
			File fileLas = filesLas[index];
			// Progress text in the form "current / total name", for example "2 / 5 a.las".
			measureString0 = (index + 1) + " / " + filesLas.length + " " + fileLas.getName();

			// 個々のLASファイル処理
			LASReader lasReader = new LASReader();
			LandFrame landFrame = appMediator.getLandFrame();
			// Passing this as the container routes every point of the file to processLasPoint.
			lasReader.readLasFile(fileLas, this, landReport, true, landFrame);
			appMediator.showReportLastRow();

			index += 1;
		}

		// Cleared once all files are read; the local parameter is still used for closing and
		// registering.
		this.dataSetDestination = null;

		// ---------------------- 元データの処理　終了 ----------------------

		// LAS複数ファイルの結果を保存 開始
		// 全て保存
		int index2 = 0;
		while (index2 < dataSetDestination.length) {
			// A stream exists only if at least one point fell inside the circle and its file could
			// be opened, so empty circles produce neither a file nor a result entry.
			if (dataSetDestination[index2].printStream != null) {
				dataSetDestination[index2].printStream.close();
				landReport.reportSave(dataSetDestination[index2].fileSaveCsv, "点数=" + Fmt.insertComma(dataSetDestination[index2].countSave));
			}
			index2 = index2 + 1;
		}
		// LAS複数ファイルの結果を保存 終了
		if (checkResult != null) {
			// 保存した円を結果として登録
			consecutiveConfirm = 0;
			for (int index3 = 0; index3 < dataSetDestination.length; index3 = index3 + 1) {
				if (dataSetDestination[index3].printStream != null) {
					DataSet dataSet = dataSetDestination[index3];
					Point3d mapPoint = new Point3d(dataSet.centerX, dataSet.centerY, dataSet.centerZ);
					Circle2d circle2d = new Circle2d(dataSet.centerX, dataSet.centerY, dataSet.radius1);
					// The circle is drawn as a polyline at the center's elevation taken from the
					// CSV.
					Polyline3d mapPolyline = circle2d.createPolyline3d(dataSet.centerZ);
					consecutiveConfirm += 1;
					checkResult.addInfo(consecutiveConfirm, "ID=「" + dataSet.stringID + "」 点数=" + Fmt.insertComma(dataSet.countSave), mapPolyline, mapPoint, mapPolyline);
					// checkArea is not null-checked, so callers passing a checkResult must also
					// pass a checkArea; it grows to cover every registered circle.
					checkArea.expand(mapPolyline);
				}
			}
		}
	}

	/**
	 * LASの位置を示すレコードの処理<br>
	 *	<br>
	 * @param lasHeader
	 * @param xx 東西
	 * @param yy 南北
	 * @param zz 標高
	 * @param intensity 反射強度
	 */
	@Override
	public void processLasPoint(LASHeader lasHeader, double xx, double yy, double zz, int intensity, byte returnNumber, byte numberOfReturn,
			byte scanDirectionFlag, byte edgeOfFlightLine, byte classification, short scanAngleRank, int pointSourceId, double gpsTime, int red,
			int green, int blue, int nir, byte[] rawBytes) {
		// 平面直角座標系への変換
		if (isTransformBlToXy) {
			// Input xx and yy are taken as degrees; a failed conversion logs the values and drops
			// only this point.
			if (!BL2XY.calcXYDegree(xx, yy, coordSystemNumber)) {
				ErrorLog.println("LASConvertToCsv3Action::processLasPoint fail coordSystemNumber=" + coordSystemNumber + " xx=" + xx + " yy=" + yy);
				return;
			}
			// The converted values are read from static BL2XY fields, so they must be taken right
			// after calcXYDegree.
			xx = BL2XY.coordinateX;
			yy = BL2XY.coordinateY;
		}

		// ---------------------- 通常のLASポイントの処理　開始 ----------------------
		int index = 0;
		// Each point is offered to every circle, so a point inside overlapping circles is written
		// to each of their files.
		while (index < dataSetDestination.length) {
			dataSetDestination[index].processPoint(xx, yy, zz);
			index = index + 1;
		}

		// ---------------------- 通常のLASポイントの処理　終了 ----------------------

	}


	/**
	 * One output circle: its center, radius, target CSV file, lazily opened stream and saved-point
	 * count.
	 */
	private class DataSet {
		/** ID (保存CSVのファイル名) */
		String stringID;
		double centerX;
		double centerY;
		/**
		 * Placeholder elevation; createDataSet overwrites it with the fourth CSV column.
		 */
		double centerZ = -999;
		double radius1;
		/** 半径の2乗 */
		double radius2;
		File fileSaveCsv;
		/** CSV保存出力クラス */
		PrintStream printStream = null;
		/** 保存した点数 */
		int countSave = 0;

		Rect3d rect3dSave = new Rect3d();
		Rect2d rect2d;
		/**
		 * 
		 * @param stringID 
		 * @param centerX 数学X
		 * @param centerY 数学Y
		 * @param radius1 半径
		 * @param fileSaveCsv 保存csvファイル
		 */
		DataSet(String stringID, double centerX, double centerY, double radius1, File fileSaveCsv) {
			this.stringID = stringID;
			this.centerX = centerX;
			this.centerY = centerY;
			this.radius1 = radius1;
			radius2 = radius1 * radius1;
			this.fileSaveCsv = fileSaveCsv;
			// Bounding square of the circle, used as a cheap rejection test before the exact
			// distance check.
			rect2d = new Rect2d(centerX - radius1, centerY - radius1, centerX + radius1, centerY + radius1);
		}

		public void processPoint(double xx, double yy, double zz) {
			// Example with center (100,200) and radius 5: (104,203) passes the square, and dx=4,
			// dy=3 gives 25, not above 25, so it is kept, the edge counting as inside; (104,204)
			// gives 16+16=32>25 and is dropped.
			if (!rect2d.isInsideOn(xx, yy)) {
				return;
			}

			double differenceX = xx - centerX;
			double differenceY = yy - centerY;
			double distance2 = differenceX * differenceX + differenceY * differenceY;
			if (distance2 > radius2) {
				return;
			}
			// The file is created only when the first point lands in the circle; the header names
			// the coordinate system when conversion is on.
			if (printStream == null) {
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(fileSaveCsv);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
					printStream = new PrintStream(bufferedOutputStream);
					printStream.print("数学X(東西),数学Y(南北),標高");
					if (isTransformBlToXy) {
						printStream.print(",平面直角座標系番号=" + coordSystemNumber);
					}
					printStream.println();
				} catch (FileNotFoundException e) {
					landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "を保存のため開くことができません");
					appMediator.showReportLastRow();
					printStream = null;
					return;
				}
			}
			printStream.println(Fmt.fmt(xx, DECIMAL_PLACE) + ","
					+ Fmt.fmt(yy, DECIMAL_PLACE) + ","
					+ Fmt.fmt(zz, DECIMAL_PLACE)
					);
			// Tracks the extent and count of the saved points; countSave is reported when the
			// stream is closed.
			rect3dSave.expand(xx, yy, zz);
			countSave += 1;
		}
	}

	/**
	 * 配列にして返す。ログにエラーがあれば参照。
	 * @param folder 保存フォルダ
	 * @param checkMapPoint NULL OK
	 * @return 
	 */
	private DataSet[] createDataSet(File folder, CheckInfo checkMapPoint) {
		DataSet[] dataSets = null;

		// An empty CSV path returns null without a report.
		String csvFile = lasConvertToCsv3Dialog.getOpenCsv();
		if (csvFile == null || csvFile.length() == 0) {
			return null;
		}
		File fileSpecialCsv =new File(csvFile);
		if (!fileSpecialCsv.exists()) {
			landReport.report(Reportable.WARNING, fileSpecialCsv.getAbsolutePath() + "がありません");
			return null;
		}
		// CSVファイルから、ID,中心座標2列,標高
		CSVData csvSpecial = CSVData.readCsvFile(fileSpecialCsv, landReport);
		if (csvSpecial == null) {
			return null;
		}
		// 半径
		double radius1 = lasConvertToCsv3Dialog.getSamplingRadius();

		int csvRowCount = csvSpecial.getRowCount(); 
		ArrayList<DataSet> dataSetList = new ArrayList<>(csvRowCount);
		// Row 0 is treated as a header and skipped; rows with fewer than four columns are skipped
		// without a warning.
		for (int index = 1; index < csvRowCount; index = index + 1) {
			String[] strings = csvSpecial.getString(index);
			if (strings == null || strings.length < 4) {
				continue;
			}
			String stringId = strings[0];
			if (stringId == null || stringId.length() == 0) {
				// The row number is reported 1-based, hence index + 1.
				landReport.report(Reportable.WARNING, fileSpecialCsv.getName() + " " + (index + 1) + "行1列が空白です");
				continue;
			}

			double xDegree = StringUtil.parseDouble(strings[1]);
			double yDegree = StringUtil.parseDouble(strings[2]);
			File fileSaveCsv = new File(folder, stringId + ".csv");
			// The third column becomes centerX and the second becomes centerY; centers are used as
			// given, with no BL2XY conversion even when it is on.
			DataSet dataSet =  new DataSet(stringId, yDegree, xDegree, radius1, fileSaveCsv);
			dataSet.centerZ = StringUtil.parseDouble(strings[3]);
			dataSetList.add(dataSet);
		}
		if (dataSetList.isEmpty()) {
			landReport.report(Reportable.WARNING, fileSpecialCsv.getAbsolutePath() + "には有効なレコードがありません");
			return null;
		}

		// toArray returns Object[], so arraycopy copies the elements into a typed DataSet array.
		Object[] objects = dataSetList.toArray();
		
		dataSets = new DataSet[objects.length];
		System.arraycopy(objects, 0, dataSets, 0, objects.length);
		Chk.wrt("LASConvertToCsv3Action::createDataSet dataSet.length = " + dataSets.length);
		int index = 0; 
		if (checkMapPoint != null) {
			// Numbering of the read circles restarts at 1 for each run.
			consecutiveChecked = 0;
			// 中心点と円の書き込み
			while (index < dataSets.length) {
				Point3d xzPoint = new Point3d(dataSets[index].centerX, dataSets[index].centerY, dataSets[index].centerZ);
				Circle2d circle2d = new Circle2d(dataSets[index].centerX, dataSets[index].centerY, dataSets[index].radius1);
				Polyline3d xzCircle = circle2d.createPolyline3d(dataSets[index].centerZ);
				consecutiveChecked += 1;
				checkMapPoint.addInfo(consecutiveChecked, "ID=「" + dataSets[index].stringID + "」 半径=" + dataSets[index].radius1, xzCircle, xzPoint, xzCircle);
				index = index + 1;
			}
		}

		return dataSets;
	}
}
