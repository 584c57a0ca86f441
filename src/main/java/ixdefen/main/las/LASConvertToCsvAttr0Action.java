/*
 * Converts LAS point-cloud files into delimited text with one line per point, optionally turning
 * the first two coordinates into plane rectangular coordinates while reading. processDialog
 * (interactive) or processDialogForBatch prepares the shared settings dialog, and process00 then
 * runs process01, which reads those settings, checks the paths and calls process02 for one file or
 * for every .las file in a folder. process02 has LASReader call back processLasPoint for each
 * point, collecting points into arrayListLasPoint. process03 then thins the points by license and
 * opens the output, and process04 writes the header and rows. The dialog must be set up before
 * process00 runs, because process01 and process04 read every option from it.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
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

import org.jogamp.vecmath.Point3d;

/**
 * LAS→CSV変換（RGB等も）
 */
public class LASConvertToCsvAttr0Action extends WelraTroAction implements LASContainer
{
	private static final long serialVersionUID = 1L;
	// メニューの名前
	private static final String MENU_NAME = "LASをCSVに変換(RGB等も)";

	// 点群データのリスト
	private ArrayList arrayListLasPoint;

	// 経緯度を平面直角座標系に変換する
	private boolean isTransformBlToXy = false;

	// 平面直角座標系番号
	private int coordSystemNumber = 0;

	// ダイアログ
	private LASConvertToCsvAttr0Dialog lasConvertToCsvAttr0Dialog;

	/**
	 * コンストラクタ
	 */
	public LASConvertToCsvAttr0Action(boolean isCheckAction, AppMediator appMedi)
	{
		super(MENU_NAME, isCheckAction, appMedi);
	}

	/**
	 * ライセンス
	 */
	private void processCheckLicense()
	{
		// Each check here only ever sets hasLicense to true and nothing in this method resets it,
		// so any one granting option or a valid license file is enough.
		if (OptOpt.optionAerotech() == true) {
			hasLicense = true;
		}
		if (OptOpt.option_fukken_co_jp_20160723() == true) {
			hasLicense = true;
		}
		if (OptOpt.option_nobelsgroup_com_20220324() == true) {
			hasLicense = true;
		}
		// ライセンスファイルの場合
		if (AppOpt.isLicenseOK() == true) {
			hasLicense = true;
		}
	}

	/**
	 * <p>チェック機能開始処理</p>
	 * <ul>
	 * <li>ダイアログを表示して
	 * </ul>
	 */
	@Override
	public boolean processDialog()
	{
		// ライセンス
		processCheckLicense();
		// ライセンスがない場合
		if (hasLicense == false)
		{
			// Without a license the user may still continue after confirming, and the points are
			// later thinned by reduceForLicense; declining returns false so the caller knows the
			// run was cancelled.
			boolean okProcess = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
			// ライセンスがなくてもこの機能を動作させる
			if (okProcess == false)
			{
				return false;
			}
		}

		String className = Util.getClassName();

		// ＬＡＳをＣＳＶに変換ダイアログ(パラメータ指定画面を表示)
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use and then kept; later calls
		// only call initialize again on the same window.
		if (lasConvertToCsvAttr0Dialog == null)
		{
			lasConvertToCsvAttr0Dialog = new LASConvertToCsvAttr0Dialog(MENU_NAME, className, null, appMediator);
			lasConvertToCsvAttr0Dialog.initialize();
			lasConvertToCsvAttr0Dialog.pack();
			lasConvertToCsvAttr0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			lasConvertToCsvAttr0Dialog.initialize();
		}
		lasConvertToCsvAttr0Dialog.setVisible(true);
		// processDialog returns true only when the dialog reports OK after it has been shown.
		if (lasConvertToCsvAttr0Dialog.isOK() == false)
		{
			return false;
		}
		return true;
	}

	/**
	 * ＬＡＳをＣＳＶに変換 バッチ時ダイアログ
	 */
	public void processDialogForBatch(File visitInputDir, Reportable callReportable)
	{
		// ライセンス
		processCheckLicense();

		String className = Util.getClassName();

		// ＬＡＳをＣＳＶに変換ダイアログ(パラメータ指定画面を表示)
		LandFrame landFrame = appMediator.getLandFrame();
		// The batch variant never shows the dialog or asks for confirmation; it only prepares it
		// with visitInputDir so process01 can read its settings later.
		if (lasConvertToCsvAttr0Dialog == null)
		{
			lasConvertToCsvAttr0Dialog = new LASConvertToCsvAttr0Dialog(MENU_NAME, className, visitInputDir, appMediator);
			lasConvertToCsvAttr0Dialog.initialize();
			lasConvertToCsvAttr0Dialog.pack();
			lasConvertToCsvAttr0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// On reuse, updateIni is called before initialize so the new input folder is passed to
			// the existing dialog.
			lasConvertToCsvAttr0Dialog.updateIni(true, visitInputDir);
			lasConvertToCsvAttr0Dialog.initialize();
		}
	}

	/**
	 * <p>チェック機能 メイン処理</p>
	 * <ul>
	 * <li>点群データの読み込み</li>
	 * </ul>
	 * @param onMemoryErrors エラーのファイル名を記録するリスト
	 * @param onMemoryInputfileInfo インプットファイルの名称とバウンディングボックス
	 * @param onlineInputfile インプットファイルのバウンディングボックスの合計値
	 */
	@Override
	public boolean process00(CheckInfo onMemoryErrors, CheckInfo onMemoryInputfileInfo, Rect3d onlineInputfile)
	{
		// Returns true even when process01 stops early on a bad path; such problems are shown only
		// through warning dialogs and the report.
		process01(onMemoryErrors, onMemoryInputfileInfo, onlineInputfile);
		return true;
	}

	/**
	 * <p>チェック機能 メイン処理</p>
	 * <ul>
	 * <li>点群データの読み込み</li>
	 * </ul>
	 * @param onMemoryErrors エラーのファイル名を記録するリスト
	 * @param onMemoryInputfileInfo インプットファイルの名称とバウンディングボックス
	 * @param onlineInputfile インプットファイルのバウンディングボックスの合計値
	 */
	public void process01(CheckInfo onMemoryErrors, CheckInfo onMemoryInputfileInfo, Rect3d onlineInputfile)
	{
		// 未ライセンス
		if (hasLicense == false)
		{
			// A warning is only logged here; unlicensed point reduction happens per file in
			// process03.
			landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
		}

		// 経緯度を平面直角座標系に変換するか
		isTransformBlToXy = lasConvertToCsvAttr0Dialog.isTransformBlToXy();
		// Both fields must be set before any file is read, because processLasPoint checks them for
		// every point during readLasFile; the zone number is forced to 0 when conversion is off so
		// a value from an earlier run is neither used nor logged.
		if (isTransformBlToXy == true)
		{
			coordSystemNumber = lasConvertToCsvAttr0Dialog.getCoordSystemNumber();
		}
		else
		{
			coordSystemNumber = 0;
		}
		// ログ
		if (isTransformBlToXy == true)
		{
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
			landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
		}
		else
		{
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
		}

		// 連番
		consecutiveConfirm = 0;
		// ファイルを開く
		if (lasConvertToCsvAttr0Dialog.isFileOrFolderFile() == false)
		{
			// 入力フォルダ
			String openLasFolder = lasConvertToCsvAttr0Dialog.getOpenLas();
			// In folder mode each failed check shows a warning and returns before any file is
			// converted; the output folder is checked only after the input folder has yielded at
			// least one .las file.
			if (openLasFolder == null || openLasFolder.length() == 0)
			{
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File fileOpenLasFolder = new File(openLasFolder);
			if (fileOpenLasFolder.exists() == false)
			{
				appMediator.showWarningDialog("フォルダ[" + fileOpenLasFolder + "]がありません");
				return;
			}
			if (fileOpenLasFolder.isDirectory() == false)
			{
				appMediator.showWarningDialog("フォルダ[" + fileOpenLasFolder + "]はフォルダではありません");
				return;
			}
			File[] openLasFolders = LASFileUtil.listupLasFiles(fileOpenLasFolder, landReport);
			if (openLasFolders == null || openLasFolders.length == 0)
			{
				appMediator.showWarningDialog("フォルダ[" + fileOpenLasFolder + "]に.lasファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + fileOpenLasFolder.getAbsolutePath());
			// 保存フォルダ
			String saveCsvFolder = lasConvertToCsvAttr0Dialog.getSaveCsv();
			if (saveCsvFolder == null || saveCsvFolder.length() == 0)
			{
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return;
			}
			File fileSaveCsvFolder = new File(saveCsvFolder);
			if (fileSaveCsvFolder.exists() == false)
			{
				appMediator.showWarningDialog("フォルダ[" + saveCsvFolder + "]がありません");
				return;
			}
			if (fileSaveCsvFolder.isDirectory() == false)
			{
				appMediator.showWarningDialog("フォルダ[" + saveCsvFolder + "]はフォルダではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "出力フォルダ " + fileSaveCsvFolder.getAbsolutePath());
			// 個々のＬＡＳ
			String extension;
			// The extension is chosen once for all files; if neither option is set, the case is
			// logged and .csv is used.
			if (lasConvertToCsvAttr0Dialog.isSaveExtensionCsv() == true)
			{
				extension = ".csv";
			}
			else if (lasConvertToCsvAttr0Dialog.isSaveExtensionTxt() == true)
			{
				extension = ".txt";
			}
			else
			{
				ErrorLog.println("LASConvertToCsvAttr0Action::process01 unknown extension");
				extension = ".csv";
			}
			// Each output file is placed in the save folder and named from the body name of its
			// input file plus the chosen extension.
			for (int i = 0; i < openLasFolders.length; i++)
			{
				// 名前
				String nameBody = StringUtil.getBodyName(openLasFolders[i].getName());
				// 名前
				String nameCsv = nameBody + extension;
				// 保存ファイル
				File saveCsvFile = new File(fileSaveCsvFolder, nameCsv);
				// 個別の処理
				process02(openLasFolders[i], saveCsvFile, onMemoryErrors, onMemoryInputfileInfo, onlineInputfile);
			}
		}
		// 個別ファイル
		else
		{
			// Single-file mode checks only that the input exists; an output path that cannot be
			// opened is reported later by process03 as a warning.
			String openLas = lasConvertToCsvAttr0Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0)
			{
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File fileOpenLas = new File(openLas);
			if (fileOpenLas.exists() == false)
			{
				appMediator.showWarningDialog(fileOpenLas.getAbsolutePath() + "がありません");
				return;
			}
			String saveCsv = lasConvertToCsvAttr0Dialog.getSaveCsv();
			if (saveCsv == null || saveCsv.length() == 0)
			{
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}
			File fileSaveCsv = new File(saveCsv);
			// 個別の処理
			process02(fileOpenLas, fileSaveCsv, onMemoryErrors, onMemoryInputfileInfo, onlineInputfile);
		}
	}

	/**
	 * 個別のファイルに対する処理
	 */
	private void process02(File openFile, File saveCsvFile, CheckInfo onMemoryErrors, CheckInfo onMemoryInputfileInfo, Rect3d onlineInputfile)
	{
		// Pre-sized for ten million points so large clouds do not force repeated regrowth;
		// processLasPoint appends to it, and the finally block drops it so the memory can be
		// reclaimed between files.
		arrayListLasPoint = new ArrayList(10000000);
		try {
			// 計量
			measureString0 = "リード " + openFile.getAbsolutePath();
			// LASファイルを読み込んでこのプログラムでもっている
			LASReader lasReader = new LASReader();
			LandFrame landFrame = appMediator.getLandFrame();
			// Passing this as the LASContainer makes the reader deliver every point through
			// processLasPoint; points that fail coordinate conversion are dropped there, so the
			// list can be empty even when the file has points.
			lasReader.readLasFile(openFile, this, landReport, true, landFrame);
			// 点がない
			if (arrayListLasPoint.isEmpty() == true)
			{
				landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + "ポイントがありません");
				return;
			}
			// LASヘッダ
			LASHeader lasHeader = lasReader.getLasHeader();
			// リストからＬＡＳポイント配列を取り出す
			Object[] objectsPoint = arrayListLasPoint.toArray();
			// リストからオブジェクトではなくLASPointが欲しい
			LASPoint[] lasPointsOpen = new LASPoint[objectsPoint.length];
			// Only processLasPoint adds to the list and it adds only LASPoint objects, so copying
			// into the typed array cannot fail on element type.
			System.arraycopy(objectsPoint, 0, lasPointsOpen, 0, objectsPoint.length);
			// 計量
			appMediator.showReportLastRow();

			// 個別の処理
			process03(openFile, lasHeader, lasPointsOpen, saveCsvFile, onMemoryErrors);

			// 入力ファイル情報を記録する場合
			if (onMemoryInputfileInfo != null)
			{
				// バウンディングボックス
				Rect3d rect = new Rect3d();
				// The box and the reported point count use the full set read here; process03
				// reassigns only its own parameter when it thins points, so this array is
				// unaffected.
				rect.expand(lasPointsOpen);
				Polyline3d polylineRect = rect.createPolyline3dBox1();
				Point3d centerRect = rect.createPoint3d();
				// 連番
				consecutiveConfirm++;
				// 詳細情報
				onMemoryInputfileInfo.addInfo(consecutiveConfirm, openFile.getName() + "　ポイント数=" + Fmt.insertComma(lasPointsOpen.length),
					polylineRect, centerRect, polylineRect);
				// インプットファイルのバウンディングボックスを合計
				onlineInputfile.expand(rect);
			}
		}
		finally
		{
			arrayListLasPoint = null;
		}
	}

	/**
	 * 個別の処理
	 */
	private void process03(File openFile, LASHeader lasHeaderOpen, LASPoint[] lasPointsOpen, File saveCsvFile,
		CheckInfo onMemoryInputfileInfo)
	{
		// ライセンスの有無で点数を間引く
		lasPointsOpen = LASPointUtil.reduceForLicense(lasPointsOpen, hasLicense);
		// 間引いた結果0個 ライセンスのエラーは表示済み
		if (lasPointsOpen == null)
		{
			// A null result means nothing is left after thinning, and then no output file is
			// created.
			return;
		}
		FileOutputStream fileOutputStream = null;
		try
		{
			// Opening the stream creates or truncates the target file; if it cannot be opened, a
			// warning is logged and this file is skipped.
			fileOutputStream = new FileOutputStream(saveCsvFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);

			// 個別の処理へ
			process04(openFile, lasHeaderOpen, lasPointsOpen, saveCsvFile, printStream, onMemoryInputfileInfo);

			// Closing the PrintStream flushes the buffer and closes the wrapped streams, so the
			// save is logged only after all rows are written.
			printStream.close();
			// ログ
			landReport.reportSave(saveCsvFile, "点数=" + Fmt.insertComma(lasPointsOpen.length));
		}
		catch (FileNotFoundException e)
		{
			landReport.report(Reportable.WARNING, saveCsvFile.getAbsolutePath() + "を保存のため開くことができません");
		}
		finally
		{
			fileOutputStream = null;
		}
	}

	/**
	 * 個別の処理
	 */
	private void process04(File openFile, LASHeader lasHeaderOpen, LASPoint[] lasPointsOpen,
		File saveCsvFile, PrintStream printStream, CheckInfo onMemoryInputfileInfo)
	{
		// RGBを無視
		boolean isRgbNo = lasConvertToCsvAttr0Dialog.isRgbNo();
		// RGBそのまま
		boolean isRgbOriginal = lasConvertToCsvAttr0Dialog.isRgbOriginal();
		// RGBを0～255
		boolean isRgbFrom0To255 = lasConvertToCsvAttr0Dialog.isRgbFrom0To255();

		// 8bit
		boolean isRgb8bit = false;
		// 16bit
		boolean isRgb16bit = false;
		// RGB range is checked only when an RGB output option is chosen; otherwise both flags stay
		// false and no RGB columns are written. A negative maximum means no RGB is stored, a
		// maximum up to 255 is treated as 8-bit, and e.g. a maximum of 300 is treated as 16-bit.
		if (isRgbOriginal == true || isRgbFrom0To255 == true)
		{
			// RGB最大値
			int rgbMaxValue = LASPointUtil.getRgbMaxValue(lasPointsOpen);
			if (rgbMaxValue < 0)
			{
				landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + "にはRGB値が記録されていません");
			}
			else if (rgbMaxValue <= 255)
			{
				isRgb8bit = true;
				landReport.report(Reportable.REPORT, openFile.getName() + "に記録されているRGB値の範囲は0から" + rgbMaxValue + "です");
			}
			else
			{
				isRgb16bit = true;
				landReport.report(Reportable.REPORT, openFile.getName() + "に記録されているRGB値の範囲は0から" + rgbMaxValue + "です");
			}
		}

		// 順序 X Y Z
		boolean isOrderXyz = lasConvertToCsvAttr0Dialog.isOrderXyz();
		// 順序 Y X Z
		boolean isOrderYxz = lasConvertToCsvAttr0Dialog.isOrderYxz();
		// 区切り文字
		String separator = ",";
		if (lasConvertToCsvAttr0Dialog.isSaveExtensionCsv() == true)
		{
			separator = ",";
		}
		else if (lasConvertToCsvAttr0Dialog.isSaveExtensionCsv() == true)
		{
			separator = ",";
		}

		// リターン番号 リータンの数
		boolean isReturnNumber = lasConvertToCsvAttr0Dialog.isReturnNumber();
		// 反射強度
		boolean isIntensity = lasConvertToCsvAttr0Dialog.isIntensity();
		// ポイントソースID
		boolean isPointSourceID = lasConvertToCsvAttr0Dialog.isPointSourceID();
		// GPS時刻
		boolean isGPSTime = lasConvertToCsvAttr0Dialog.isGPSTime();

		// ヘッダ
		String headerString = "";
		// Any order other than X Y Z gets the surveying labels, where the north–south axis comes
		// first.
		if (isOrderXyz == true)
		{
			headerString += "数学X(東西)";
			headerString += separator;
			headerString += "数学Y(南北)";
			headerString += separator;
			headerString += "標高";
		}
		else
		{
			headerString += "測量X(南北)";
			headerString += separator;
			headerString += "測量Y(東西)";
			headerString += separator;
			headerString += "標高";
		}
		// Optional columns are appended in a fixed order (intensity, return number and count,
		// point source ID, GPS time, RGB), and the row loop below must add its values in the same
		// order.
		if (isIntensity == true)
		{
			headerString += "," + "Intensity";
		}
		if (isReturnNumber == true)
		{
			headerString += "," + "Return Number" + "," + "Number of Returns";
		}
		if (isPointSourceID == true)
		{
			headerString += "," + "Point Source ID";
		}
		if (isGPSTime == true)
		{
			headerString += "," + "GPS Time";
		}
		if (isRgb8bit != false || isRgb16bit != false)
		{
			headerString += "," + "R" + "," + "G" + "," + "B";
		}
		// ヘッダを書き込むか
		if (lasConvertToCsvAttr0Dialog.isAddHeader() == true)
		{
			// The header is built in every case but written only when the dialog asks for it.
			printStream.println(headerString);
		}
		// 小数点x
		int setNumberDecimalPlaceX = lasConvertToCsvAttr0Dialog.getDecimalPlaceX();
		// 小数点z
		int setNumberDecimalPlaceZ = lasConvertToCsvAttr0Dialog.getDecimalPlaceZ();

		measureString1 = "保存 " + saveCsvFile.getName() + " 点数=" + Fmt.insertComma(lasPointsOpen.length);
		// measureCountAll and measureCountCurrent report progress; the current count is the loop
		// index, so it ends at length minus one.
		measureCountAll = (lasPointsOpen.length);
		for (int i = 0; i < lasPointsOpen.length; i++)
		{
			// 計量
			measureCountCurrent = (i);

			// X and Y share the X decimal-place setting, while Z has its own.
			String xxString = Fmt.fmt(lasPointsOpen[i].x, setNumberDecimalPlaceX);
			String yyString = Fmt.fmt(lasPointsOpen[i].y, setNumberDecimalPlaceX);
			String zString = Fmt.fmt(lasPointsOpen[i].z, setNumberDecimalPlaceZ);
			String lineString = "";
			// The non-XYZ branch writes y before x, matching the surveying header where
			// north–south comes first.
			if (isOrderXyz == true)
			{
				lineString += xxString;
				lineString += separator;
				lineString += yyString;
				lineString += separator;
				lineString += zString;
			}
			else
			{
				lineString += yyString;
				lineString += separator;
				lineString += xxString;
				lineString += separator;
				lineString += zString;
			}
			// 反射強度
			if (isIntensity == true)
			{
				lineString += "," + lasPointsOpen[i].getIntensity();
			}
			// リータンの番号
			if (isReturnNumber == true)
			{
				lineString += ",";
				lineString += lasPointsOpen[i].getReturnNumber();
				lineString += ",";
				lineString += lasPointsOpen[i].getNumberOfReturns();
			}
			// ポイントソースID
			if (isPointSourceID == true)
			{
				lineString += "," + lasPointsOpen[i].getPointSourceID();
			}
			// GPS時刻
			if (isGPSTime == true)
			{
				lineString += "," + lasPointsOpen[i].getGPSTimes();
			}
			// RGB
			if (isRgb8bit != false || isRgb16bit != false)
			{
				// Values are written as stored unless the file is 16-bit and 0–255 output was
				// chosen; integer division by 256 then maps 0–65535 into 0–255, e.g. 65535 gives
				// 255, 32768 gives 128 and 255 gives 0. An 8-bit file is never rescaled.
				int r = lasPointsOpen[i].getR();
				int g = lasPointsOpen[i].getG();
				int b = lasPointsOpen[i].getB();
				// 16bitを正規化
				if (isRgb16bit != false && isRgbFrom0To255 == true)
				{
					// 0～65535を0～255にする
					r = r / 256;
					g = g / 256;
					b = b / 256;
				}
				lineString += "," + r + "," + g + "," + b;
			}
			printStream.println(lineString);
		}
	}

	/**
	 * LASファイルの１頂点を読み込んだタイミングで呼ばれるメソッド
	 */
	@Override
	public void processLasPoint(LASHeader lasHeader, double x, double y, double z, int intensity, byte isCoder, byte classification,
		byte scanDirFlags, byte scanAngle, byte userData, short pointSourceID, int spare, double gpsTimes, int r, int g, int b, int spare2,
		byte[] image)
	{
		// calcXYDegree signals success through its return value and leaves the converted pair in
		// the static fields BL2XY.coordinateX and coordinateY, which are read right after the
		// call. Points it rejects are logged and not added.
		if (isTransformBlToXy == true)
		{
			if (BL2XY.calcXYDegree(x, y, coordSystemNumber) == false)
			{
				ErrorLog.println("LASConvertToCsvAttr0Action::processLasPoint fail coordSystemNumber=" + coordSystemNumber + " xx=" + x + " yy=" + y);
				// 変換できない点は追加しない
				return;
			}
			x = BL2XY.coordinateX;
			y = BL2XY.coordinateY;
		}

		// Only x and y may have been replaced; z and every other attribute are passed through
		// unchanged.
		LASPoint lasPoint = new LASPoint(lasHeader, x, y, z, intensity, isCoder, classification,
			scanDirFlags, scanAngle, userData, pointSourceID, spare, gpsTimes, r, g, b, spare2, image);
		// arrayListLasPoint is non-null only while process02 is reading a file, so this callback
		// depends on being called from readLasFile within that window.
		arrayListLasPoint.add(lasPoint);
	}
}
