/*
 * Converts LAS point cloud files into CSV or text rows of coordinates plus optionally chosen
 * attributes. processDialog or processDialogForBatch must run first, because they create the
 * dialog that process02 later reads every setting from. process00 copies those settings into
 * fields, then converts either one file or every .las file in a folder. For each output file,
 * process03 opens a shared PrintStream, and LASReader calls back processLasPoint once per point to
 * append a row and bump printRowCount. process01's finally closes any stream still left open.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASファイルをCSVファイルに変換
 * 属性付(RGB等も)
 */
public class LASConvertToCsvAttr1Action extends WelraTroAction implements LASPointProcessable {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASをCSVに変換(RGB等も)1";

	// BLから平面直角座標系へ変換するか
	private boolean isTransformBlToXy = false;
	// BLからxyへ変換する際の座標系番号
	private int coordSystemNumber = 0;

	// CSVデータのセパレータ文字列
	private String separator = ",";
	// 座標軸表示順(trueはxyz falseはyxz)
	private boolean isOrderXyz;
	private boolean isOrderYxz;
	// 地上座標(X,Y)の小数部桁数
	private int decimalPlaceX;
	// 標高(Z)の小数部桁数
	private int decimalPlaceZ;
	// return numberとnumber of returns
	private boolean isReturnNumber; 
	// Intensity (Reflectance)
	private boolean isIntensity;
	// point source ID
	private boolean isPointSourceID; 

	// GPSTime
	private boolean isGPSTime; 
	// イメージデータのRGB
	private boolean isRGB; 
	// イメージデータのRGBを256で割る
	private boolean isRgbDivide256; 

	// CSVファイルに出力する場合 
	private PrintStream printStream = null;
	/**
	 * Counts data rows written to the current output file, not the header; process03 resets it
	 * before each file and reports it after closing.
	 */
	private int printRowCount = 0;

	/**
	 * Created lazily on first use and reused on later runs, so it keeps its packed size and
	 * position.
	 */
	private LASConvertToCsvAttr1Dialog lasConvertToCsvAttr1Dialog;

	public LASConvertToCsvAttr1Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * Only ever raises hasLicense to true and never lowers it, so once granted the flag stays set
	 * for this action instance.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_nikken_gcon_co_jp_20221122()) {
			// オプション指定時はライセンスを無視して保存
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
			// Declining the confirmation aborts before the dialog is shown.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存されません")) {
				return false;
			}
		}
		String selectedMenu = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize the
		// existing one.
		if (lasConvertToCsvAttr1Dialog == null) {
			lasConvertToCsvAttr1Dialog = new LASConvertToCsvAttr1Dialog(MENU_NAME, selectedMenu, null, appMediator);
			lasConvertToCsvAttr1Dialog.initialize();
			lasConvertToCsvAttr1Dialog.pack();
			lasConvertToCsvAttr1Dialog.setLocationToCenter(landFrame);
		} else {
			lasConvertToCsvAttr1Dialog.initialize();
		}
		lasConvertToCsvAttr1Dialog.setVisible(true);
		if (!lasConvertToCsvAttr1Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike processDialog, this asks for no license confirmation and never shows or checks the
	 * dialog. It only prepares it for lasFile; on reuse, updateIni(true, lasFile) runs before
	 * initialize.
	 */
	public void processDialogForBatch(File lasFile, Reportable reportable) {
		processCheckLicense();
		String selectedMenu = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasConvertToCsvAttr1Dialog == null) {
			lasConvertToCsvAttr1Dialog = new LASConvertToCsvAttr1Dialog(MENU_NAME, selectedMenu, lasFile, appMediator);
			lasConvertToCsvAttr1Dialog.initialize();
			lasConvertToCsvAttr1Dialog.pack();
			lasConvertToCsvAttr1Dialog.setLocationToCenter(landFrame);
		} else {
			lasConvertToCsvAttr1Dialog.updateIni(true, lasFile);
			lasConvertToCsvAttr1Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d writeResultGeomRect) {
		// Returns true whether the conversion succeeded or stopped on a warning.
		process01(checkInfo0, checkInfo1, writeResultGeomRect);
		return true;
	}

	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d writeResultGeomRect) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		try {
			process02(checkInfo0, checkInfo1, writeResultGeomRect);
		} finally {
			// Closes a stream that is still open if process02 leaves through an exception.
			if (printStream != null) {
				printStream.close();
				printStream = null;
			}
		}
	}

	private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d writeResultGeomRect) {
		// Settings are copied into fields before any point is read, because processLasPoint reads
		// the fields rather than the dialog.
		this.isTransformBlToXy = lasConvertToCsvAttr1Dialog.isTransformBlToXy();
		if (isTransformBlToXy) {
			this.coordSystemNumber = lasConvertToCsvAttr1Dialog.getCoordSystemNumber();
		} else {
			// The zone number is forced to 0 when no transformation is requested.
			this.coordSystemNumber = 0;
		}

		if (isTransformBlToXy) {
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
			landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
		} else {
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
		}

		// 座標軸表示順
		// 	X,Y形式は数学座標系を表す。
		//	Y,X形式は地上測量座標系を表す。
		isOrderXyz = lasConvertToCsvAttr1Dialog.isOrderXyz();
		isOrderYxz = lasConvertToCsvAttr1Dialog.isOrderYxz();

		// return numberとnumber of returns
		isReturnNumber = lasConvertToCsvAttr1Dialog.isReturnNumber();

		// 地上座標(X,Y)の小数部桁数
		decimalPlaceX = lasConvertToCsvAttr1Dialog.getDecimalPlaceX();
		// 標高(Z)の小数部桁数
		decimalPlaceZ = lasConvertToCsvAttr1Dialog.getDecimalPlaceZ();

		isIntensity = lasConvertToCsvAttr1Dialog.isIntensity();
		isPointSourceID = lasConvertToCsvAttr1Dialog.isPointSourceID();
		isGPSTime = lasConvertToCsvAttr1Dialog.isGPSTime();
		isRGB = lasConvertToCsvAttr1Dialog.isRGB();
		isRgbDivide256 = lasConvertToCsvAttr1Dialog.isRgbDivide256();

		consecutiveConfirm = 0;
		// Folder mode converts every .las file in the input folder; otherwise a single file is
		// converted.
		if (!lasConvertToCsvAttr1Dialog.isFileOrFolderFile()) {// フォルダ指定の時
			// 読み込むLASファイルのフォルダ指定の場合A
			String openLasPath = lasConvertToCsvAttr1Dialog.getOpenLas();// フォルダ指定の場合A
			if (openLasPath == null || openLasPath.length() == 0)	{
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File openLasFolder = new File(openLasPath);// フォルダ指定の場合A
			if (!openLasFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openLasFolder + "]がありません");
				return;
			}
			if (!openLasFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openLasFolder + "]はフォルダではありません");
				return;
			}
			File[] lasFileArray = LASFileUtil.listupLasFiles(openLasFolder, landReport); // フォルダ指定の場合A
			if (lasFileArray == null || lasFileArray.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openLasFolder + "]に.lasファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + openLasFolder.getAbsolutePath());
			// CSVファイルに出力する場合のフォルダ指定B
			String saveCsvPath = lasConvertToCsvAttr1Dialog.getSaveCsv();
			if (saveCsvPath == null || saveCsvPath.length() == 0) {
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return;
			}
			File saveCsvFolder = new File(saveCsvPath);
			if (!saveCsvFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveCsvPath + "]がありません");
				return;
			}
			if (!saveCsvFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveCsvPath + "]はフォルダではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "出力フォルダ " + saveCsvFolder.getAbsolutePath());
			// CSVファイルのフォルダ指定の場合の拡張子
			String extension = ".csv";
			// If neither extension option is selected, ".csv" is kept and the case is only logged.
			if (lasConvertToCsvAttr1Dialog.isSaveExtensionCsv()) {
				extension = ".csv";
			} else if (lasConvertToCsvAttr1Dialog.isSaveExtensionTxt()) {
				extension = ".txt";
			} else {
				ErrorLog.println("LASConvertToCsvAttr1Action::process02 unknown extension");
			}
			// Progress fields use the file count as total, a zero-based index and a label such as
			// "2 / 5 name.las".
			measureCountAll = lasFileArray.length;
			for (int i = 0; i < lasFileArray.length; i++) {
				measureCountCurrent = i;
				{
					measureString0 = (i + 1) + " / " + lasFileArray.length + " " + lasFileArray[i].getName();
				}
				// CSVファイルに出力する場合のフォルダ指定B
				String bodyName = StringUtil.getBodyName(lasFileArray[i].getName());
				// The output name is the LAS file's body name plus the chosen extension, so inputs
				// with the same body name write to the same output file.
				File saveCsvFile = new File(saveCsvFolder, bodyName + extension);
				process03(lasFileArray[i], saveCsvFile, checkInfo0, checkInfo1, writeResultGeomRect);
			}
			return;
		}
		String openLasPath = lasConvertToCsvAttr1Dialog.getOpenLas(); // 個別指定の場合A
		if (openLasPath == null || openLasPath.length() == 0)	{
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File openLasFile = new File(openLasPath);
		// Single-file mode checks only that the input exists; problems with the output path
		// surface as FileNotFoundException in process03.
		if (!openLasFile.exists()) {
			appMediator.showWarningDialog(openLasFile.getAbsolutePath() + "がありません");
			return;
		}
		String saveCsvPath = lasConvertToCsvAttr1Dialog.getSaveCsv(); // 個別指定の場合B
		if (saveCsvPath == null || saveCsvPath.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return;
		}
		File saveCsvFile = new File(saveCsvPath);
		measureString0 = openLasFile.getName();

		process03(openLasFile, saveCsvFile, checkInfo0, checkInfo1, writeResultGeomRect);
	}

	private void process03(File openLasFile, File saveCsvFile, CheckInfo checkInfo0, CheckInfo checkInfo1,
			Rect3d writeResultGeomRect) {
			try {
			// Creates the file, or truncates an existing one.
			FileOutputStream fs = new FileOutputStream(saveCsvFile);
			BufferedOutputStream bs = new BufferedOutputStream(fs);
			printStream = new PrintStream(bs);
			String headerRow = "";
			// The coordinate columns use separator, but every attribute column is joined with a
			// literal comma.
			if (isOrderXyz) {
				headerRow += "数学X(東西)" + separator + "数学Y(南北)" + separator + "標高";
			} else {
				headerRow += "測量X(南北)" + separator + "測量Y東西()" + separator + "標高";
			}
			if (isIntensity) {
				headerRow += "," + "Intensity";
			}
			if (isReturnNumber) {
				headerRow += "," + "Return Number" + "," + "Number of Returns";
			}
			if (isPointSourceID) {
				headerRow += "," + "Point Source ID";
			}
			if (isGPSTime) {
				headerRow += "," + "GPS Time";
			}
			if (isRGB) {
				headerRow += "," + "R" + "," + "G" + "," + "B";
			}
			// The header is written only when requested and is never counted in printRowCount.
			if (lasConvertToCsvAttr1Dialog.isAddHeader()) {
				printStream.println(headerRow);
			}
			printRowCount = 0;

			process04(openLasFile, checkInfo0, checkInfo1);

			// Closing flushes the buffered rows before the point count is reported.
			printStream.close();

			// Cleared so that the finally in process01 does not close the stream a second time.
			printStream = null;
			landReport.reportSave(saveCsvFile, "点数=" + Fmt.insertComma(printRowCount));
		} catch (FileNotFoundException ex1) {
			landReport.report(Reportable.WARNING,
					saveCsvFile.getAbsolutePath() + "を保存のため開くことができません");
			return;
		} finally {
			printStream = null;
		}

	}

	// LASファイルを読み込み、1点ごとにprocessLasPointを呼び出す
	private void process04(File openLasFile, CheckInfo checkInfo0, CheckInfo checkInfo1) {
		// A new reader is made for each file and wired to this instance, so every decoded point
		// reaches processLasPoint.
		LASReader lasReader = new LASReader();
		lasReader.setLasPointProcessable(this);
		LandFrame landFrame = appMediator.getLandFrame();
		if (!lasReader.readLasFile(openLasFile, null, landReport, true, 
				landFrame)) {
			// A read failure is only logged, and process03 still closes the file and reports
			// whatever rows were written.
			ErrorLog.println("LASConvertToCsvAttr1Action::process04 fail readLasFile");
			return;
		}
	}

	// 1点ごと処理
	@Override
	public void processLasPoint(LASPoint lasPoint) {
		double coordX = lasPoint.getX();
		double coordY = lasPoint.getY();
		double coordZ = lasPoint.getZ();

		if (isTransformBlToXy) {
			// X and Y are passed as degrees. The result comes back in the static fields
			// BL2XY.coordinateX and coordinateY, so it must be read straight after the call. A
			// point that fails to convert is logged and skipped, and it is not counted.
			if (!BL2XY.calcXYDegree(coordX, coordY, coordSystemNumber)) {
				ErrorLog.println("LASConvertToCsvAttr1Action::processLasPoint fail coordSystemNumber=" + coordSystemNumber + " coordX="
						+ coordX + " coordY=" + coordY);
				return;
			}
			coordX = BL2XY.coordinateX;
			coordY = BL2XY.coordinateY;
		}

		// X and Y share decimalPlaceX; only Z uses decimalPlaceZ.
		String printString = Fmt.fmt(coordX, decimalPlaceX);
		String printString1 = Fmt.fmt(coordY, decimalPlaceX);
		String printString2 = Fmt.fmt(coordZ, decimalPlaceZ);// 標高

		String printString3 = "";
		// When isOrderXyz is false, X and Y trade places. A point with X=10 and Y=20 then starts
		// with the formatted 20, then 10, then Z.
		if (isOrderXyz) {// 数学XY
			printString3 += printString + separator + printString1 + separator + printString2;
		} else {// 測量XY
			printString3 += printString1 + separator + printString + separator + printString2;
		}
		if (isIntensity) {
			printString3 += "," + lasPoint.getIntensity();
		}
		if (isReturnNumber) {
			printString3 += "," + lasPoint.getReturnNumber();
			printString3 += "," + lasPoint.getNumberOfReturns();
		}
		if (isPointSourceID) {
			printString3 += "," + lasPoint.getPointSourceID();
		}
		if (isGPSTime) {
			printString3 += "," + lasPoint.getGPSTimes();
		}
		if (isRGB) {// RGB
			int red = lasPoint.getR();
			int green = lasPoint.getG();
			int blue = lasPoint.getB();
			// Integer division truncates: 65535 becomes 255, and any value below 256 becomes 0.
			if (isRgbDivide256) {
				red /= 256;
				green /= 256;
				blue /= 256;
			}
			printString3 += "," + red + "," + green + "," + blue;
		}
		printStream.println(printString3);
		// Counted only after the row is printed, so skipped points never raise the count.
		++printRowCount;
	}


}
