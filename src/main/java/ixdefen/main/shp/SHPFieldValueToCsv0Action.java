/*
 * Exports one attribute field of shapefile records to CSV, either for one chosen file or for every
 * shapefile in a chosen folder. The chain runs process00 → process01 → process02 → process03, then
 * on to process10 or process20 depending on the dialog's pattern. process10 writes values in
 * record order, wrapped at a fixed column count. process20 places equal-sized rectangular polygons
 * on a grid by their centres and writes rows north first. The dialog field is shared state read
 * throughout the chain, so processDialog or processDialogForBatch must have created it before
 * process00 runs.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 
 * <p>
 * このファイルはファイル形式の変換のアクションクラスです。
 * </p>
 */
public class SHPFieldValueToCsv0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "シェープのフィールド値のCSV作成";

	/**
	 * Tolerance used in two places: comparing each record's width and height with the first
	 * record's, and nudging the extent upward before dividing by the cell size so that
	 * floating-point error cannot truncate a whole cell count down by one.
	 */
	private static final double SMALL_VALUE = 1.0E-8;

	/**
	 * Created lazily by the first dialog call and reused afterwards; process02, process03 and the
	 * pattern checks read the field name, pattern, paths and column count from it.
	 */
	private SHPFieldValueToCsv0Dialog shpFieldValueToCsv0Dialog;

	/**
	 * コンストラクタです。
	 * 
	 * @param hasLicense
	 *            ライセンスの有無
	 * @param mediator
	 *            メディエータのインスタンス
	 */
	public SHPFieldValueToCsv0Action(boolean hasLicense, AppMediator mediator) {
		super(MENU_NAME, hasLicense, mediator);
	}

	/**
	 * Only ever sets hasLicense to true, never back to false, so once the license check succeeds
	 * it stays granted for this action instance.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}

	/**
	 * このメソッドはダイアログを使う場合にオーバーライトします。
	 * 
	 * @return true:ダイアログでOKを押した false:ダイアログでキャンセルを押した
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so its size and position are kept.
		if (this.shpFieldValueToCsv0Dialog == null) {
			this.shpFieldValueToCsv0Dialog = new SHPFieldValueToCsv0Dialog(this.menuName, className, null,
					this.appMediator);
			this.shpFieldValueToCsv0Dialog.initialize();
			this.shpFieldValueToCsv0Dialog.pack();
			this.shpFieldValueToCsv0Dialog.setLocationToCenter(landFrame);
		} else {
			this.shpFieldValueToCsv0Dialog.initialize();
		}
		this.shpFieldValueToCsv0Dialog.setVisible(true);
		if (!this.shpFieldValueToCsv0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * このメソッドは一括処理から呼び出し、シェープファイル用のダイアログを表示します。
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();
		if (this.shpFieldValueToCsv0Dialog == null) {
			this.shpFieldValueToCsv0Dialog = new SHPFieldValueToCsv0Dialog(MENU_NAME, className, iniFile,
					this.appMediator);
			this.shpFieldValueToCsv0Dialog.initialize();
			this.shpFieldValueToCsv0Dialog.pack();
			this.shpFieldValueToCsv0Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog is pointed at the new ini file through updateIni and then
			// re-initialized, matching the new-dialog path, which hands iniFile to the
			// constructor.
			this.shpFieldValueToCsv0Dialog.updateIni(true, iniFile);
			this.shpFieldValueToCsv0Dialog.initialize();
		}
	}

	/**
	 * このメソッドでは対象オブジェクトから座標値をもつオブジェクトを抜き出して各オブジェクトの処理を行います。
	 * 
	 * @param doc1Info
	 *            ドキュメント1の情報
	 * @param doc2Info
	 *            ドキュメント2の情報
	 * @param measure
	 *            範囲
	 * @return true:成功 false:失敗
	 */
	@Override
	public boolean process00(CheckInfo doc1Info, CheckInfo doc2Info, Rect3d measure) {
		// Always returns true; problems are reported through landReport or warning dialogs rather
		// than through the return value.
		process01(doc1Info, doc2Info, measure);
		return true;
	}

	/**
	 * このメソッドではライセンスのチェックを行い、処理を進めます。
	 * 
	 * @param doc1Info
	 *            ドキュメント1の情報
	 * @param doc2Info
	 *            ドキュメント2の情報
	 * @param measure
	 *            範囲
	 */
	private void process01(CheckInfo doc1Info, CheckInfo doc2Info, Rect3d measure) {
		// A missing license only produces a warning; the export still runs.
		if (!this.hasLicense) {
			this.landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
		}
		process02(doc1Info, doc2Info, measure);
	}

	/**
	 * このメソッドではダイアログから入力値を取得し、CSVを作成します。
	 * 
	 * @param doc1Info
	 *            ドキュメント1の情報
	 * @param doc2Info
	 *            ドキュメント2の情報
	 * @param measure
	 *            範囲
	 */
	private void process02(CheckInfo doc1Info, CheckInfo doc2Info, Rect3d measure) {
		String fieldName = this.shpFieldValueToCsv0Dialog.getFieldName();
		if (fieldName == null || fieldName.length() == 0) {
			this.appMediator.showWarningDialog("シェープファイルのフィールド名が指定されていません");
			return;
		}
		this.landReport.report(Reportable.REPORT, "フィールド名 = " + fieldName);
		// -1 marks the column count as unused. Only the sequence pattern sets it, and process10 is
		// reached only under that pattern, so -1 never reaches its modulo arithmetic.
		int columnSize = -1;
		if (this.shpFieldValueToCsv0Dialog.isPatternSequence()) {
			columnSize = this.shpFieldValueToCsv0Dialog.getColumnSize();
			if (columnSize <= 0) {
				this.appMediator
						.showWarningDialog("ダイアログで指定されている列数=" + columnSize + "が0以下です");
				return;
			}
			this.landReport.report(Reportable.REPORT, "パターン = レコードの順に行列を出力");
			this.landReport.report(Reportable.REPORT, "列数 = " + columnSize);
		} else if (this.shpFieldValueToCsv0Dialog.isPatternRectangle()) {
			this.landReport.report(Reportable.REPORT, "パターン = シェープは全て同じサイズの長方形ポリゴンが隣接している");
		}
		// Folder mode writes one CSV per shapefile into the output folder, named from
		// StringUtil.getBodyName of the shapefile's name plus ".csv".
		if (!this.shpFieldValueToCsv0Dialog.isFileOrFolderFile()) { // ATTENTION:
																	// フォルダの場合
			// シェープフォルダ名を取得する
			String shpFolderName = this.shpFieldValueToCsv0Dialog.getOpenShp();
			// In folder mode an empty input or output name ends processing silently, whereas file
			// mode shows a warning dialog for an empty input.
			if (shpFolderName == null || shpFolderName.length() == 0) {
				return;
			}
			// シェープフォルダの存在をチェックする
			File shpFolder = new File(shpFolderName);
			if (!shpFolder.exists()) {
				this.landReport.report(Reportable.WARNING, shpFolder.getAbsolutePath() + "がありません");
				return;
			}
			// シェープフォルダからシェープファイル群を取得する
			File[] shpFiles = SHPUtil.listupShpFiles(shpFolder, this.landReport);
			if (shpFiles == null) {
				return;
			}
			// 保存するCSVファイルのフォルダを取得する
			String saveCsvFolderName = this.shpFieldValueToCsv0Dialog.getSaveCsv();
			if (saveCsvFolderName == null || saveCsvFolderName.length() == 0) {
				return;
			}
			// 保存するCSVファイルのフォルダをチェックをする
			File saveCsvFolder = new File(saveCsvFolderName);
			if (!saveCsvFolder.exists()) {
				this.landReport.report(Reportable.WARNING, saveCsvFolder.getAbsolutePath() + "がありません");
				return;
			}
			// すべてのファイルについてCSVを作成する
			for (int i = 0; i < shpFiles.length; i++) {
				// Progress label, e.g. "2 / 5 roads.shp" for the second of five files.
				this.measureString0 = (i + 1) + " / " + shpFiles.length + " " + shpFiles[i].getName();
				String bodyName = StringUtil.getBodyName(shpFiles[i].getName());
				File saveCsvFile = new File(saveCsvFolder, bodyName + ".csv");
				// Each file is handled independently; a failure inside process03 only returns from
				// that call, so the loop goes on to the next file.
				process03(shpFiles[i], fieldName, columnSize, saveCsvFile, doc1Info, doc2Info,
						measure);
			}
		} else { // ATTENTION: ファイルの場合
			// 入力のファイルを取得してチェックする
			String shpFileName = this.shpFieldValueToCsv0Dialog.getOpenShp();
			if (shpFileName == null || shpFileName.length() == 0) {
				this.appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}
			File shpFile = new File(shpFileName);
			if (!shpFile.exists()) {
				this.appMediator.showWarningDialog("ファイル[" + shpFileName + "]がありません");
				return;
			} else if (!shpFile.isFile()) {
				this.appMediator.showWarningDialog("ファイル[" + shpFileName + "]はファイルではありません");
				return;
			}
			// ファイル保存名の取得をする
			String saveCsvFileName = this.shpFieldValueToCsv0Dialog.getSaveCsv();
			if (saveCsvFileName == null || saveCsvFileName.length() == 0) {
				return;
			}
			File saveCsvFile = new File(saveCsvFileName);
			this.measureString0 = shpFile.getName();
			// ファイルを処理する
			process03(shpFile, fieldName, columnSize, saveCsvFile, doc1Info, doc2Info, measure);
		}
	}

	/**
	 * このメソッドでは入力のSHPを読み込み、選択肢ごとの処理をします。
	 * 
	 * @param shpFile
	 *            入力のSHPファイル
	 * @param fieldName
	 *            フィールド名
	 * @param columnSize
	 *            列数
	 * @param saveFile
	 *            出力用のCSVファイル
	 * @param doc1Info
	 *            ドキュメント1の情報
	 * @param doc2Info
	 *            ドキュメント2の情報
	 * @param measure
	 *            範囲
	 */
	private void process03(File shpFile, String fieldName, int columnSize, File saveFile,
			CheckInfo doc1Info, CheckInfo doc2Info, Rect3d measure) {
		// A null result ends this file without any further message here.
		SHPData shpData = SHPReadAction.readShpFile(shpFile, this.appMediator);
		if (shpData == null) {
			return;
		} else if (!shpData.hasFieldName(fieldName)) {
			this.landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "　フィールド「" + fieldName
					+ "」がありません");
			return;
		}
		// Only the alive records are exported; a null array is reported as having no records.
		SHPRecord[] shpRecordList = shpData.getRecordArrayAlive();
		if (shpRecordList == null) {
			this.landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "　レコードがありません");
			return;
		}
		this.landReport.report(Reportable.REPORT, "レコード数 = " + Fmt.insertComma(shpRecordList.length));
		if (this.shpFieldValueToCsv0Dialog.isPatternSequence()) {
			process10(shpRecordList, fieldName, columnSize, saveFile);
		} else if (this.shpFieldValueToCsv0Dialog.isPatternRectangle()) {
			process20(shpData, shpRecordList, fieldName, saveFile);
		} else {
			// If neither pattern is selected, only an error-log line is written and no CSV is
			// produced.
			ErrorLog.println("SHPFieldValueToCsv0Action::process03 unknown pattern");
		}
	}

	/**
	 * このメソッドはシェープレコードの順に行列形式で書くCSVを作成します。
	 * 
	 * @param shpRecordList
	 *            シェープレコードの配列
	 * @param fieldName
	 *            フィールド名
	 * @param columnSize
	 *            列数
	 * @param saveFile
	 *            出力用のCSVファイル
	 */
	public void process10(SHPRecord[] shpRecordList, String fieldName, int columnSize, File saveFile) {
		// Cells are separated by commas and a newline follows every columnSize-th value. With 5
		// records and columnSize 2 the output is "a,b", "c,d", "e,". The last line keeps its
		// trailing comma and gets no newline, and rowSize counts i = 0, 2, 4, giving 3.
		try {
			FileOutputStream fos = new FileOutputStream(saveFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			int rowSize = 0;
			for (int i = 0; i < shpRecordList.length; i++) {
				String fieldValue = shpRecordList[i].getAttributeString(fieldName);
				// A null value leaves the cell empty, but its separator is still written, so the
				// column positions stay aligned.
				if (fieldValue != null && shpRecordList.length > 0) {
					ps.print(fieldValue);
				}
				if (i % columnSize == columnSize - 1) {
					ps.println();
				} else {
					ps.print(",");
				}
				// rowSize increments on the first value of each row, so it equals ceil(records /
				// columnSize).
				if (i % columnSize == 0) {
					rowSize += 1;
				}
			}
			ps.close();
			this.landReport.reportSave(saveFile, "行数=" + Fmt.insertComma(rowSize));
		} catch (FileNotFoundException ex) {
			this.landReport
					.report(Reportable.WARNING, saveFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException ex) {
			this.landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	/**
	 * このメソッドはシェープレコードの大きさが同じ長方形ポリゴンの場合に、 フィールド値をCSVに座標関係を保存してCSVを作成します。
	 * 
	 * 1. 入力ポリゴンの横、縦、の大きさを調べる。 2. すべての長方形ポリゴンをカバーする範囲の SizeX, SizeY を調べる。
	 * 3. 入力ポリゴンの重心を取得する。 4. 重心の SizeX, SizeY
	 * に対するグリッドを作成する。 5. 各重心の位置に属性値を設定する。 6. グリッドに設定された属性値をCSVに書く。 7. 重心の無い場合、空欄とする。
	 * 8. 北側の緯線がCSVの上の行となるようにする。
	 * 
	 * @param shpData
	 *            入力のSHPデータ
	 * @param recordList
	 *            シェープレコードの配列
	 * @param fieldName
	 *            フィールド名
	 * @param saveFile
	 *            出力用のCSVファイル
	 */
	public void process20(SHPData shpData, SHPRecord[] recordList, String fieldName, File saveFile) {
		// *********************************************************************************
		// 1. 入力ポリゴンの横、縦を調べる
		// WORK: 大きさをsizeX0, sizeY0に格納する
		// WORK: 全体の大きさをrect2dWholeに格納する
		// *********************************************************************************
		if (!shpData.isPolygon()) {
			this.landReport.report(Reportable.WARNING, shpData.getFullName()
					+ " ポリゴンのシェープファイルではありません");
			return;
		}
		double sizeX0 = 0;
		double sizeY0 = 0;
		Rect2d rect2dWhole = new Rect2d();
		for (int i = 0; i < recordList.length; i++) {
			SHPElem[] shpElemList = recordList[i].getShpElemsAlive();
			// Each record must hold exactly one alive element; any violation abandons the whole
			// export with no CSV written.
			if (shpElemList == null || shpElemList.length == 0) {
				this.landReport.report(Reportable.WARNING, shpData.getFullName() + " " + Fmt.insertComma(i + 1)
						+ "番目のレコードにポリゴンがありません");
				return;
			} else if (shpElemList.length != 1) {
				this.landReport.report(Reportable.WARNING, shpData.getFullName() + " " + Fmt.insertComma(i + 1)
						+ "番目のレコードにポリゴン数=" + shpElemList.length + "です");
				return;
			}
			// ポリゴンの頂点数をチェック
			SHPPolyline poly = (SHPPolyline) shpElemList[0];
			int pointSize = poly.getCount();
			// Only the vertex count is checked. Five points fit a closed quadrilateral ring, since
			// shapefile rings repeat their first point. From here on only the element's bounding
			// box is used.
			if (pointSize != 5) {
				this.landReport.report(Reportable.WARNING, shpData.getFullName() + " " + Fmt.insertComma(i + 1)
						+ "番目のレコードにポリゴンの頂点数=" + pointSize + "です");
				return;
			}
			// The bounding box of each polygon both grows the overall extent and supplies the
			// width and height checked against the first record.
			Rect2d measure = poly.getRectangle();
			rect2dWhole.expand(measure);
			double w = measure.maxX - measure.minX;
			double h = measure.maxY - measure.minY;
			// The first record fixes the reference cell size. Any later record whose width or
			// height differs by more than SMALL_VALUE stops the export.
			if (i == 0) {
				sizeX0 = w;
				sizeY0 = h;
			} else {
				double diffX = Math.abs(w - sizeX0);
				double diffY = Math.abs(h - sizeY0);
				if (diffX > SMALL_VALUE) {
					this.landReport.report(Reportable.WARNING, shpData.getFullName() + " "
							+ Fmt.insertComma(i + 1) + "番目のレコードにポリゴンの幅が、最初のレコードと異なります");
					return;
				} else if (diffY > SMALL_VALUE) {
					this.landReport.report(Reportable.WARNING, shpData.getFullName() + " "
							+ Fmt.insertComma(i + 1) + "番目のレコードにポリゴンの高さが、最初のレコードと異なります");
					return;
				}
			}
		}
		Chk.wrt("SHPFieldValueToCsv0Action::process20 sizeX0 = " + sizeX0);
		Chk.wrt("SHPFieldValueToCsv0Action::process20 sizeY0 = " + sizeY0);
		Chk.wrt("SHPFieldValueToCsv0Action::process20 rect2dWhole = " + rect2dWhole);
		this.landReport.report(Reportable.REPORT, shpData.getFullName());
		this.landReport.report(Reportable.REPORT, "　長方形の幅 = " + sizeX0);
		this.landReport.report(Reportable.REPORT, "　長方形の高さ = " + sizeY0);
		this.landReport.report(Reportable.REPORT, "　範囲　東西 " + Fmt.fmt(rect2dWhole.minX, 5) + " , "
				+ Fmt.fmt(rect2dWhole.maxX, 5) + "　幅　" + Fmt.fmt(rect2dWhole.maxX - rect2dWhole.minX, 5));
		this.landReport.report(Reportable.REPORT, "　範囲　南北 " + Fmt.fmt(rect2dWhole.minY, 5) + " , "
				+ Fmt.fmt(rect2dWhole.maxY, 5) + "　高さ　" + Fmt.fmt(rect2dWhole.maxY - rect2dWhole.minY, 5));
		// Decides from the overall extent alone whether the coordinates look like decimal latitude
		// and longitude; this choice picks the grid class below.
		boolean isLatLng = DecimalLatitudeAndLongitude.mayBeBl(rect2dWhole.minX, rect2dWhole.minY,
				rect2dWhole.maxX, rect2dWhole.maxY);
		this.landReport.report(Reportable.REPORT, "　 " + shpData.getFileName() + " XY座標は"
				+ (isLatLng ? "十進緯度経度" : "平面直角座標系"));
		this.appMediator.showReportLastRow();
		// Example: an X extent of 0 to 30 with cells 10 wide gives (30 + 1e-8) / 10 = 3.000000001,
		// which truncates to 3 columns. An extent computed as 29.999999999 would otherwise give 2.
		int csvSizeX = (int) ((rect2dWhole.maxX - rect2dWhole.minX + SMALL_VALUE) / sizeX0);
		int csvSizeY = (int) ((rect2dWhole.maxY - rect2dWhole.minY + SMALL_VALUE) / sizeY0);
		Chk.wrt("SHPFieldValueToCsv0Action::process20 csvSizeX = " + csvSizeX);
		Chk.wrt("SHPFieldValueToCsv0Action::process20 csvSizeY = " + csvSizeY);
		this.landReport.report(Reportable.REPORT, "　保存するCSVの列数 = " + csvSizeX);
		this.landReport.report(Reportable.REPORT, "　保存するCSVの行数 = " + csvSizeY);

		// *********************************************************************************
		// 2. グリッドを作成する
		// WORK: 入力のポリゴンの大きさと同じグリッドを作成する
		// *********************************************************************************
		Rect2d rect2dGrid = new Rect2d(rect2dWhole.minX + sizeX0 / 2.0, rect2dWhole.minY + sizeY0
				/ 2.0, rect2dWhole.maxX - sizeX0 / 2.0, rect2dWhole.maxY - sizeY0 / 2.0);
		// The grid spans cell centres, inset half a cell from each side of the extent, so 0 to 30
		// with size 10 covers 5 to 25. Exactly one of the two grids is built, and which one is
		// non-null later selects the index order. RectGridBL takes Y (latitude) before X
		// (longitude).
		RectGridXY rectGridXY = null;
		RectGridBL rectGridBL = null;
		if (!isLatLng) {
			rectGridXY = new RectGridXY(rect2dGrid.minX, rect2dGrid.minY, rect2dGrid.maxX,
					rect2dGrid.maxY, sizeX0, sizeY0, true);
		} else {
			rectGridBL = new RectGridBL(rect2dGrid.minY, rect2dGrid.minX, rect2dGrid.maxY,
					rect2dGrid.maxX, sizeY0, sizeX0);
		}

		// *********************************************************************************
		// 3. 各ポリゴンの重心にフィールド属性値を設定する
		// *********************************************************************************
		for (int i = 0; i < recordList.length; i++) {
			// ポリゴンの中心座標を取得する
			SHPPolyline poly = (SHPPolyline) recordList[i].getShpElemsAlive()[0];
			Rect2d measure = poly.getRectangle();
			// The bounding-box centre of each polygon is mapped to a grid cell. Null or empty
			// field values are skipped, leaving that cell blank in the CSV.
			double x = (measure.minX + measure.maxX) / 2;
			double y = (measure.minY + measure.maxY) / 2;
			String fieldValue = recordList[i].getAttributeString(fieldName);
			if (fieldValue != null && fieldValue.length() > 0) {
				if (rectGridXY != null) {
					rectGridXY.setAttribute(rectGridXY.getIndexX(x), rectGridXY.getIndexY(y),
							fieldValue);
				} else {
					rectGridBL.setAttribute(rectGridBL.getIndexB(y), rectGridBL.getIndexL(x),
							fieldValue);
				}
			}
		}

		// *********************************************************************************
		// 4. CSVファイルに保存する
		// NOTE: グリッドの上の行=北側をCSVの上の行とする
		// *********************************************************************************
		try {
			FileOutputStream fos = new FileOutputStream(saveFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			int attCount = 0;
			int spaceCount = 0;
			// CSV line y reads grid row csvSizeY - y - 1, so with 3 rows the first line reads row
			// 2 and the last reads row 0, putting the highest Y (north) at the top. A comma
			// precedes every cell except the first, so each line has exactly csvSizeX cells and no
			// trailing comma.
			for (int y = 0; y < csvSizeY; y++) {
				for (int x = 0; x < csvSizeX; x++) {
					if (x > 0) {
						ps.print(",");
					}
					String fieldValue = null;
					if (rectGridXY != null) {
						fieldValue = rectGridXY.getAttribute(x, csvSizeY - y - 1);
					} else {
						fieldValue = rectGridBL.getAttribute(csvSizeY - y - 1, x);
					}
					// Every cell lands in exactly one counter, so attCount + spaceCount equals
					// csvSizeX × csvSizeY.
					if (fieldValue != null && fieldValue.length() > 0) {
						ps.print(fieldValue);
						attCount++;
					} else {
						spaceCount++;
					}
				}
				ps.println();
			}
			ps.close();
			this.landReport.report(Reportable.REPORT,
					"　文字列をセットしたセルの数 = " + Fmt.insertComma(attCount));
			this.landReport.report(Reportable.REPORT, "　空白セルの数 = " + Fmt.insertComma(spaceCount));
			this.landReport.reportSave(saveFile);
		} catch (FileNotFoundException ex) {
			this.landReport
					.report(Reportable.WARNING, saveFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException ex) {
			this.landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
		// Written even after a save warning, but skipped by the earlier validation returns.
		Chk.wrt("SHPFieldValueToCsv0Action::process20 end");
	}
}
