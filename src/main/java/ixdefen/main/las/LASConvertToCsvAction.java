/*
 * Converts LAS point files to CSV text, either a single file or every LAS file listed from a
 * folder, using options read from a dialog that is kept and reused. processDialog shows the
 * dialog. process00 then runs processConvert and convertFile, which call writeCsv or
 * writeFiltered. Both hand the file to LASReader, which calls processLasPoint back once per point.
 * The fields are state shared with that callback: the format flags, digit counts and RGB switch
 * must be loaded from the dialog before reading starts. printStreamCsv is non-null only while a
 * direct write is open, and hashMap is non-null only during a filtered read, which is how
 * processLasPoint picks its mode.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * LAS→CSV変換。
 * <br>・XYに関しては指定した桁数で出力する。
 */
public class LASConvertToCsvAction extends WelraTroAction implements LASContainer {

	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "LASをCSVに変換";

	/**
	 * Built on first use and kept for later runs.
	 */
	private LASConvertToCsvDialog lasConvertToCsvDialog;

	/** CSVにRGB(色)を出力する */
	private boolean isOutputRGB = false;

	/** CSV出力用 */
	private PrintStream printStreamCsv = null;

	/** 入力データを平面直角座標系へ変換する */
	private boolean isTransformBlToXy = false;

	/** 平面直角座標系の番号(0=変換しない) */
	private int coordSystemNumber = 0;

	// 簡易フィルタリングの為
	/** LASのトータル点数 */
	private int countLasPoint;
	/** サンプリングのメッシュサイズ(メートル) */
	private double samplingSize;
	/** true=残すZ値は最も低い点。 false=残すZ値は最も高い点(初期値) */
	private boolean isElevationMin;
	/** 簡易フィルタリング用 */
	private HashMap hashMap = null;



	/** 出力形式 X,Y,Z */
	private boolean isFormat_X_Y_Z;
	/** 出力形式 点ID,X,Y,Z */
	private boolean isFormat_I_X_Y_Z;
	/** 出力形式 Y,X,Z */
	private boolean isFormat_Y_X_Z;
	/** 出力形式 点ID,Y,X,Z */
	private boolean isFormat_I_Y_X_Z;
	/** 点番号指定用 */
	private int ID_private;

	/** 出力するXY座標の桁数 */
	private int decimalPlaceX=3;
	
	/** 出力するZ座標の桁数 */
	private int decimalPlaceZ=3;

	/** コンストラクタ */
	public LASConvertToCsvAction(boolean hasLicense, AppMediator mediator) {
		super(MENU_NAME, mediator);
		this.hasLicense = hasLicense;
	}

	@Override
	public boolean processDialog() {

		// 特定の環境ではライセンスキー無しで使用可能
		if (OptOpt.option_tgt_co_jp_20170501()) {
			hasLicense=true;
		}
		
		if (OptOpt.option_nikken_gcon_co_jp_20221122()) {
			hasLicense=true;
		}
		
		// Without a licence the user must accept the warning; declining returns false before the
		// dialog is shown, so nothing is converted.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		if (lasConvertToCsvDialog == null) {
			// 新規作成
			lasConvertToCsvDialog = new LASConvertToCsvDialog(MENU_NAME,
					appMediator);
			lasConvertToCsvDialog.initialize();
			lasConvertToCsvDialog.pack();
			lasConvertToCsvDialog.setLocationToCenter(landFrame);
		} else {
			// initialize runs on every call, while pack and centring happen only when the dialog
			// is first built.
			lasConvertToCsvDialog.initialize();
		}

		// ダイヤログ表示
		lasConvertToCsvDialog.setVisible(true);

		if (!lasConvertToCsvDialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * ダイアログの設定に従ってLASをCSVに変換する
	 */
	@Override
	public boolean process00(CheckInfo executeCheckInfo, CheckInfo finishCheckInfo, Rect3d cad3Rect) {
		// Returns true whatever the conversion does, since problems are written to the report
		// instead.
		processChecked(executeCheckInfo, finishCheckInfo, cad3Rect);
		return true;
	}

	private void processChecked(CheckInfo executeCheckInfo, // 実行前の状態
			CheckInfo finishCheckInfo, // 実行後の状態
			Rect3d cad3Rect) {// 処理範囲

		// CSV変換
		processConvert(finishCheckInfo);
	}

	/**
	 * CSV変換。フォルダ指定時はフォルダ内の全LASファイルを変換し、
	 * 進捗状況をキャプション上に表示する。
	 * 
	 * @param finishCheckInfo
	 */
	private void processConvert(CheckInfo finishCheckInfo) {

		// CSVの出力形式
		// 1)数学座標の「X(東西),Y(南北)」と出力
		isFormat_X_Y_Z = lasConvertToCsvDialog.isFormat_X_Y_Z();
		// 2)測量座標の「X(南北),Y(東西)」と出力
		isFormat_Y_X_Z = lasConvertToCsvDialog.isFormat_Y_X_Z();
		// 3)数学座標の「点ID,X(東西),Y(南北)」と出力
		isFormat_I_X_Y_Z = lasConvertToCsvDialog.isFormat_I_X_Y_Z();
		// 4)測量座標の「点ID,X(南北),Y(東西)」と出力
		isFormat_I_Y_X_Z = lasConvertToCsvDialog.isFormat_I_Y_X_Z();
		
		//LAS→CSVの小数点以下の桁数
		decimalPlaceX=lasConvertToCsvDialog.getDecimalPlaceX();
		// These digit counts apply per row in processWriteXyz: X and Y share decimalPlaceX, and Z
		// uses decimalPlaceZ.
		decimalPlaceZ=lasConvertToCsvDialog.getDecimalPlaceZ();

		// LASとCSVのRGB同時出力
		isOutputRGB = lasConvertToCsvDialog.isOutputRGB();

		// 平面直角座標系変換（ファイル指定・フォルダ指定の両方）
		isTransformBlToXy = lasConvertToCsvDialog.isTransformBlToXy();
		if (isTransformBlToXy) {
			coordSystemNumber = lasConvertToCsvDialog.getCoordSystemNumber();
		} else {
			// Reset so that a number chosen in an earlier run is not kept when conversion is off.
			coordSystemNumber = 0; // 0=変換しない。
		}

		// false means folder mode: each listed LAS file is converted into the output folder under
		// its own name with a csv extension.
		if (!lasConvertToCsvDialog.isFileOrFolderFile()) {

			File lasFolder_Input = new File(lasConvertToCsvDialog
					.getOpenLas());
			File[] files_Las = LASFileFilter.listLasFiles(lasFolder_Input, landReport);
			if (files_Las == null) {
				return;
			}
			File csvFolder_Output = new File(lasConvertToCsvDialog.getSaveCsv());
			// 保存フォルダがあるかチェック
			if (!csvFolder_Output.exists()) {
				// The output folder is not created here; if it is missing, the run stops before
				// any file is opened.
				landReport.report(Reportable.WARNING, "CSVファイル保存フォルダ"
						+ csvFolder_Output.getAbsolutePath() + "がありません");
				return;
			}

			// レポート表示
			landReport.report(Reportable.REPORT, "入力フォルダ= " + lasFolder_Input.getAbsolutePath());
			if (isTransformBlToXy) {
				landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
				landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
			} else {
				landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
			}

			landReport.report(Reportable.REPORT, "出力フォルダ = " + csvFolder_Output.getAbsolutePath());

			// The index is stored before each file, so with 4 files the caption goes from 1 / 4 to
			// 4 / 4.
			measureCountAll = files_Las.length; // 進捗カウンター
			for (int i = 0; i < files_Las.length; i++) {

				measureCountCurrent = i;

				// 進捗状況をキャプション上に表示する
				measureString0 = (i + 1) + " / " + files_Las.length + " "
						+ files_Las[i].getName();

				// CSVファイルの拡張子を「.Las」から「.csv」に変更
				String csvName = StringUtil.getChangedExtension(
						files_Las[i].getName(), "csv");
				File csvFile_Output = new File(csvFolder_Output, csvName);
				convertFile(files_Las[i], csvFile_Output);

				// スクロールさせ最新行を表示（ファイル変換の進捗状況が見えるように）
				appMediator.showReportLastRow();

				// キャンセルボタンが押下された場合は、終了
				if (measureCanceled) {
					// Cancellation is checked only between files, so the file in progress is
					// finished before stopping.
					return;
				}
			}
		} else {

			String filePath_Las_Input = lasConvertToCsvDialog.getOpenLas();
			// Single-file mode checks for a non-empty input path that exists and is a regular
			// file, and for a non-empty output path; each failure shows a warning dialog and
			// writes nothing.
			if (filePath_Las_Input == null||filePath_Las_Input.length()==0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File file_Las_Input = new File(filePath_Las_Input);
			if (!file_Las_Input.exists()) {
				appMediator.showWarningDialog("ファイル[" + filePath_Las_Input
						+ "]がありません");
				return;
			}
			if (!file_Las_Input.isFile()) {
				appMediator.showWarningDialog("ファイル[" + filePath_Las_Input
						+ "]はファイルではありません");
				return;
			}
			String filePath_Csv_Output = lasConvertToCsvDialog.getSaveCsv();
			if (filePath_Csv_Output == null||filePath_Csv_Output.length()==0) {
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}
			File file_Csv_Output = new File(filePath_Csv_Output);

			// レポート表示
			landReport.report(Reportable.REPORT, "入力LASファイル " + file_Las_Input.getAbsolutePath());
			if (isTransformBlToXy) {
				landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
				landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
			} else {
				landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
			}

			landReport.report(Reportable.REPORT, "出力ファイル " + file_Csv_Output.getAbsolutePath());

			// 1ファイル変換
			measureCountAll = 1;
			measureCountCurrent = 0;
			measureString0 = file_Las_Input.getName() + " ⇒ "
					+ file_Csv_Output.getName();
			convertFile(file_Las_Input, file_Csv_Output);

		}

	}

	private void convertFile(File file_Las_Input, File file_Csv_Output) {

		// Reset per file, so the ratio reported after filtering covers only this file.
		countLasPoint = 0; // 点数初期化

		// csvファイルに出力
		if (lasConvertToCsvDialog.isDoFiltering()) { // 簡易フィルタリング
			writeFiltered(file_Las_Input, file_Csv_Output);
		} else {
			writeCsv(file_Las_Input, file_Csv_Output);
		}
	}

	/**
	 * LASの全点をCSVに出力する
	 * <br>・点IDは1からの連番
	 * @param file_Las_Input
	 * @param file_Csv_Output
	 */
	private void writeCsv(File file_Las_Input, File file_Csv_Output) {

		// printStreamCsvにCSVファイルを紐づけ
		// 点IDの採番をリセット
		ID_private=0;
		// The ID reset just above makes point IDs restart at 1 in every CSV.
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(
					file_Csv_Output);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
					fileOutputStream);
			// The stream must be assigned before readLasFile, because processLasPoint writes to it
			// and skips points while it is null.
			printStreamCsv = new PrintStream(bufferedOutputStream);

			// ヘッダー出力
			processWriteHeader();

			LASReader lasReader = new LASReader();
			LandFrame landFrame=appMediator.getLandFrame();

			// 読み込みながらprocessLasPointで1点ずつ出力する
			boolean isSuccess = lasReader.readLasFile(file_Las_Input, this,
					landReport, false, landFrame);

			// 保存する
			printStreamCsv.close();
			// The stream is already closed here, so after a read error the partial CSV stays on
			// disk and only the warning marks it.
			if (isSuccess) {
				landReport.reportSave(file_Csv_Output);
			} else {
				landReport.report(Reportable.WARNING, file_Csv_Output.getAbsolutePath()
						+ "保存でエラーが発生しました");
			}
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, file_Csv_Output.getAbsolutePath()
					+ "を保存のため開くことができません");
		} finally {
			// Nulling in finally makes processLasPoint drop points if it is called outside a
			// direct write.
			printStreamCsv = null;
		}
	}

	/**
	 * [簡易フィルタリング] Lasファイルを読み込み、間引きしたCSVを生成する
	 * 
	 * @param file_Las_Input
	 * @param file_Csv_Output
	 */
	private void writeFiltered(File file_Las_Input, File file_Csv_Output) {

		// サンプリングの矩形サイズ(メートル)
		samplingSize = lasConvertToCsvDialog.getSamplingSize();
		// 残すZ値(true=最も低い点、false=最も高い点)
		isElevationMin = lasConvertToCsvDialog.isElevationMin();

		// A new map is made per file; its non-null value is what switches processLasPoint into
		// filtering mode.
		hashMap = new HashMap(10000000); // 作り直し
		LASReader lasReader = new LASReader();
		LandFrame landFrame=appMediator.getLandFrame();
		if (lasReader.readLasFile(file_Las_Input, this, landReport, false, landFrame)) {

			// The map is empty when no point reached it, for example when every coordinate
			// transformation failed; no CSV is written then.
			if (!hashMap.isEmpty()) {

				// Rows come out in HashMap iteration order, not in LAS file order.
				Object[] object = hashMap.values().toArray();
				Chk.wrt("LASConvertToCsvAction::process20 object.length = " + object.length);
				Point3s[] points = new Point3s[object.length];
				System.arraycopy(object, 0, points, 0, object.length);

				writeFilteredPoints(points, file_Csv_Output);
			} else {
				landReport.report(Reportable.WARNING, file_Las_Input.getAbsolutePath()
						+ " 有効な点がありません");
			}
		} else {
			landReport.report(Reportable.WARNING, file_Las_Input.getAbsolutePath()
					+ " リードでエラーが発生しました");
		}

		// Clearing the map returns processLasPoint to direct writing for the next file.
		hashMap = null; // 終了
	}

	/**
	 * LAS読込⇒簡易フィルタリング⇒CSV出力
	 * 
	 * @param points
	 * @param file_Csv_Output
	 */
	private void writeFilteredPoints(Point3s[] points, File file_Csv_Output) {

		landReport.report(Reportable.REPORT, "簡易フィルタリング サンプリングの矩形サイズ(メートル) = " + samplingSize);
		landReport.report(Reportable.REPORT, "簡易フィルタリング 残すポイントのZ値 = "
				+ (isElevationMin ? "最も低い点" : "最も高い点"));

		// CSV作成
		// 点IDの採番をリセット
		ID_private=0;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(
					file_Csv_Output);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
					fileOutputStream);
			printStreamCsv = new PrintStream(bufferedOutputStream);

			// ヘッダー出力
			processWriteHeader();

			// 中身をCSV保存
			for (int i = 0; i < points.length; i++) {

				// LAS→CSV変換時の座標桁数を動的に変更する
				processWriteXyz(points[i].x, points[i].y, points[i].z);

				// R G Bの点色情報を出力⇒ポイント収集時に「,R,G,B」の文字列で保持
				if (isOutputRGB) {
					// Source holds the ",R,G,B" text built in processLasPoint, or null when the
					// kept point had no colour; the row then ends after Z.
					Object source=points[i].getSource();
					if(source!=null){
						String rgb=(String)source;
						printStreamCsv.print(rgb);
					}
				}

				printStreamCsv.println();
			}

			// ファイル保存
			printStreamCsv.close();
			landReport.reportSave(file_Csv_Output, "点数="+ Fmt.insertComma(points.length));

			landReport.report(Reportable.REPORT, " LASファイルに記録されている点数 = "
					+ Fmt.insertComma(countLasPoint));
			// countLasPoint includes every point read, even those dropped by a failed
			// transformation, so it is at least points.length and non-zero here; 25,000 kept of
			// 1,000,000 read gives 0.025, reported as 2.5.
			double rate = points.length / (double) countLasPoint;
			landReport.report(Reportable.REPORT, " CSVに保存した点数の割合(%) = "
					+ Fmt.fmt(rate * 100, 5));

		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, file_Csv_Output.getAbsolutePath()
					+ "を保存のため開くことができません");
		} finally {
			printStreamCsv = null;
		}

	}

	/**
	 * LasReaderコールバック
	 * <br>・必要ならBL座標⇒平面直角座標へXy座標の変換
	 * <br>・簡易フィルタリング時はメッシュごとに1点を残す
	 * <br>・通常時は1点ずつCSVに出力する
	 */
	@Override
	public void processLasPoint(LASHeader lasHeader, double x, double y, double z,
			int intensity, byte returnNumber, byte numberOfReturns,
			byte scanDirection, byte edgeOfFlight, byte classification,
			short scanAngle, int sourceId, double gpsTime, int r, int g, int b,
			int colorId, byte[] extraBytes) {

		// 点数カウント
		countLasPoint++;

		// 入力データを平面直角座標系へ変換する
		if (isTransformBlToXy) {
			// calcXYDegree gives its result through static fields, read right after a successful
			// call; on failure the point is logged and dropped, but countLasPoint has already
			// counted it.
			if (!BL2XY.calcXYDegree(x, y, coordSystemNumber)) {
				ErrorLog.println("LASConvertToCsvAction::processLasPoint fail coordSystemNumber="
								+ coordSystemNumber + " xx=" + x
								+ " yy=" + y);
				return;
			}
			x = BL2XY.coordinateX;
			y = BL2XY.coordinateY;
		}

		// The map is set only inside writeFiltered, so a non-null map means a filtered read is
		// running.
		if (hashMap != null) { // 簡易フィルタリング

			// Geom1d turns X and Y into cell indexes using samplingSize, and the key joins them as
			// text such as "12/-3", so each cell keeps one point.
			int ix = Geom1d.getIntFromCoorddinate(x, samplingSize);
			int iy = Geom1d.getIntFromCoorddinate(y, samplingSize);

			String rgb=null;
			// A negative red value means the point has no colour, and rgb stays null.
			if (r >= 0) {
				rgb = ","+ r + "," + g + "," + b;
			}

			// メッシュ単位のキー
			String key = ix + "/" + iy;
			if (hashMap.containsKey(key)) {
				// 既にマップあり⇒上書き判断のみ
				Point3s point3s = (Point3s) hashMap.get(key);
				// Comparisons are strict, so among equal Z values the first point read stays; when
				// keeping the highest, Z of 10.2 then 9.8 in one cell leaves 10.2.
				if (isElevationMin) {
					// 最も低い点を残す。
					if (z < point3s.z) {
						point3s.x = x;
						point3s.y = y;
						point3s.z = z;
						// Colour is replaced together with the position, so the kept row's RGB
						// belongs to the kept point.
						point3s.setSource(rgb);
					}
				} else {
					// 最も高い点を残す
					if (z > point3s.z) {
						point3s.x = x;
						point3s.y = y;
						point3s.z = z;
						point3s.setSource(rgb);
					}
				}
			} else {
				// 新規
				hashMap.put(key, new Point3s(x, y, z, rgb));
			}
		} else { // 通常

			// Points that arrive while no CSV is open are skipped.
			if (printStreamCsv == null) {
				return;
			}

			// LAS→CSV変換時の座標桁数を動的に変更する
			processWriteXyz(x, y, z);

			// RGBがあれば出力
			if (isOutputRGB) {
				// With no colour, no RGB columns are printed for that row, even when the header
				// lists them.
				if (r >= 0) {
					printStreamCsv.print("," + r + "," + g + "," + b);
				}
			}

			printStreamCsv.println();
		}
	}

	/**
	 * CSVヘッダー出力
	 * 
	 */
	private void processWriteHeader() {

		// ヘッダー出力
		if (lasConvertToCsvDialog.isFirstRowHeader()) {
			// The flags are checked in the same order as in processWriteXyz, and the first true
			// one wins, so the header matches the rows.
			if (isFormat_X_Y_Z) {
				printStreamCsv.print("数学X(東西),数学Y(南北),標高");
			} else if (isFormat_Y_X_Z) {
				printStreamCsv.print("測量X(南北),測量Y(東西),標高");
			} else if (isFormat_I_X_Y_Z) {
				printStreamCsv.print("ID,数学X(東西),数学Y(南北),標高");
			} else if (isFormat_I_Y_X_Z) {
				printStreamCsv.print("ID,測量X(南北),測量Y(東西),標高");
			} else {
				ErrorLog.println("LASConvertToCsvAction::processWriteHeader unknown");
			}

			if (isOutputRGB) {
				printStreamCsv.print(",R,G,B");
			}

			// The system number is an extra header cell, so the header has one more column than
			// the rows.
			if (isTransformBlToXy) {
				printStreamCsv.print(",平面直角座標系番号=" + coordSystemNumber);
			}

			printStreamCsv.println();

		}
	}

	/**
	 * LAS→CSV変換時の座標桁数を動的に変更する
	 * 
	 * @param x
	 * @param y
	 * @param z
	 */
	private void processWriteXyz(double x, double y, double z) {

		// 中身をCSV保存
		// 点IDは出力ごとに1から採番、XYとZはそれぞれ指定桁数で出力
		ID_private++;
		// The ID counts every row, even in formats without an ID column; the Y,X formats only swap
		// the printed order of the two coordinates.
		if (isFormat_X_Y_Z) {
			printStreamCsv.print(Fmt.fmt(x, decimalPlaceX) + "," + Fmt.fmt(y, decimalPlaceX)
						+ "," + Fmt.fmt(z, decimalPlaceZ));
		} else if (isFormat_Y_X_Z) {
			printStreamCsv.print(Fmt.fmt(y, decimalPlaceX) + "," + Fmt.fmt(x, decimalPlaceX)
					+ "," + Fmt.fmt(z, decimalPlaceZ));
		} else if (isFormat_I_X_Y_Z) {
			printStreamCsv.print(ID_private + "," + Fmt.fmt(x, decimalPlaceX) + ","
					+ Fmt.fmt(y, decimalPlaceX) + "," + Fmt.fmt(z, decimalPlaceZ));
		} else if (isFormat_I_Y_X_Z) {
			printStreamCsv.print(ID_private + "," + Fmt.fmt(y, decimalPlaceX) + ","
					+ Fmt.fmt(x, decimalPlaceX) + "," + Fmt.fmt(z, decimalPlaceZ));
		} else {
			// With no format set, only this log line is written for the row; the caller still
			// prints colour and a line break.
			ErrorLog.println("LASConvertToCsvAction::processWriteXyz unknown");
		}

	}
}
