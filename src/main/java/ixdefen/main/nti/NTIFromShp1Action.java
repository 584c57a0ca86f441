/*
 * Converts per-feature shapefiles from up to three input folders into one set of output shapefiles
 * per tile, with separate std and inf files for points and for polylines in each tile. After the
 * dialog confirms, actionPerformed starts a worker thread that runs process0, then process1, then
 * process2. process2 validates the inputs and reads two CSV tables, which give the column layout
 * and the std/inf routing per graphic code. It builds the tile list, sizes the output fields with
 * initMaxByteCount, and loops over tiles for points and then for polylines. Each tile pass
 * re-reads every input file, clips or filters its records to the tile, and writes the non-empty
 * outputs. The field-length arrays, template DBFs, boundary-box flags and per-code counters are
 * instance state shared across these passes and reset per run or per tile.
 */
package ixdefen.main.nti;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

// 地物別SHPファイルから30秒メッシュ単位SHPファイルを作成

public class NTIFromShp1Action extends MeasurableAction {

	public static final String MENU_NAME = "SHP(地物別)からSHP(30秒)へ変換";

	/**
	 * Length of every per-graphic-code array, so a graphic code is used directly as an index and
	 * must lie in 0 to 9999.
	 */
	private static final int NTI_CODE_SIZE = 10000;

	private static final String STRING区分コード = "区分コード";
	private static final String STRING日付 = "日付";
	private static final String STRING精度レベル = "精度レベル";
	private static final String STRING描画順 = "描画順";
	private static final String STRING図式コード = "図式コード";
	private static final String STRINGサブコード = "サブコード";
	private static final String STRING始点接続 = "始点接続";
	private static final String STRING終点接続 = "終点接続";
	private static final String STRING属性01 = "属性01";

	static final char ATTR_NAME_PREFIX         = '+'; // 追加する属性フィールド名開始文字
	/**
	 * A char plus a String concatenates, so this yields "+" followed by the label.
	 * isToSaveVirtualLine looks up "+修正" and "+ファイル" as literals, so those must stay equal to
	 * ATTR_NAME_STD_INF and ATTR_NAME_SHP_NAME.
	 */
	private static final String ATTR_NAME_FIELD_COUNT = ATTR_NAME_PREFIX + "項目数";    // 2 N(2)

	// 追加属性
	private static final String ATTR_NAME_CODE_BIG = ATTR_NAME_PREFIX + "大分類"  ;     // 3 C getMaxByteGrahicCodeBig()
	private static final String ATTR_NAME_CODE_SMALL=ATTR_NAME_PREFIX + "分類"    ;     // 3 C getMaxByteGrahicCodeSmall()
	private static final String ATTR_NAME_CODE_NAME  = ATTR_NAME_PREFIX + "名称" ;     // 3 C getMaxByteGrahicCodeName()
	private static final String ATTR_NAME_CODE_TYPE  = ATTR_NAME_PREFIX + "タイプ";    // 3 C 2
	private static final String ATTR_NAME_STD_INF    = ATTR_NAME_PREFIX + "修正";        // 4 C 3
	private static final String ATTR_NAME_SHP_NAME   = ATTR_NAME_PREFIX + "ファイル";   // 5 C 8 + 32

	private static final int CODE_VERTUAL_LINE = 1601; // 仮想線の図式コード

	/**
	 * A closed polyline with this code is kept whole rather than clipped, and at most one is
	 * written per tile to each of std and inf.
	 */
	private static final int CODE_BOUNDARY_BOX = 1501; // 境界枠

	/**
	 * Per-column maximum DBF field widths over all point inputs and all line/polygon inputs,
	 * filled by initMaxByteCount. A null array means no input of that kind was read, and process2
	 * then skips that whole pass.
	 */
	private int[] fieldLengthPoint;
	private int[] fieldLengthPoly;

	/**
	 * DBF of the first point or poly input read, used by createShpData as the template for output
	 * field names, types and decimals.
	 */
	private DBFData dbfDataOrgPoint;
	private DBFData dbfDataOrgPoly;

	/**
	 * Per-tile flags, reset in processPoly0, recording that a boundary box has already been saved
	 * to the std or inf polyline output.
	 */
	private boolean saveBoundaryBoxStd;
	private boolean saveBoundaryBoxInf;

	/**
	 * Per-tile count of saved polyline records whose code is not the virtual-line code. If it
	 * stays zero, processPoly0 writes neither polyline file for that tile.
	 */
	private int countValidPolyline;

	/**
	 * Created lazily on first use and re-initialized on each later invocation, so the dialog keeps
	 * its window and position between runs.
	 */
	private NTIFromShp1Dialog ntiFromShp1Dialog;

	private AppMediator appMediator;

	private static final int SHP_FILE_NAME_LENGTH = 8 + 32; // ファイル名フィールドの長さ

	private static final int POINT_PER_TILE   = 30;
	private static final int SEGMENT_PER_TILE = 30;

	private boolean[] isVirtualLine;  // 仮想線かどうか

	/**
	 * Incremented once per output record, so a point routed to both std and inf counts twice for
	 * its code. These counters are reallocated at the start of each run.
	 */
	private int[] countPoint;         // 図式コード毎のレコード数点
	private int[] countPolyline;      // 図式コード毎のレコード数線

	private int[] countPolygon;       // 図式コード毎のレコード数面（未対応）

	private static final String ENCODING_UTF8 = "UTF8";

	private static final String CLASS_HK = "HK";
	private static final String CLASS_LA = "LA";
	private static final String CLASS_NA = "NA";
	private static final String CLASS_PT = "PT";

	private static final int COLUMN_POINT_X = 13;
	private static final int COLUMN_POINT_Y = 14;
	private static final int COLUMN_INIT_X  = 13;
	private static final int COLUMN_INIT_Y  = 14;
	private static final int COLUMN_TERM_X  = 17;
	private static final int COLUMN_TERM_Y  = 18;
	private static final int COLUMN_MID_X   = 1;
	private static final int COLUMN_MID_Y   = 2;

	public NTIFromShp1Action(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Resets the inherited progress and cancel state before a new run.
		super.measureInitialize();

		boolean licenseLimited = false;

		// Without a license the user must confirm to continue. Declining ends the action before
		// the dialog is shown.
		if (!AppOpt.isLicenseOK()) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
			    "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return;
			}
			licenseLimited = true;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// Only the first call packs and centers the dialog. Later calls just re-run initialize
		// before showing it again.
		if (ntiFromShp1Dialog == null) {
			ntiFromShp1Dialog = new NTIFromShp1Dialog(MENU_NAME, appMediator);
			ntiFromShp1Dialog.initialize();
			ntiFromShp1Dialog.pack();
			ntiFromShp1Dialog.setLocationToCenter(landFrame);
		} else {
			ntiFromShp1Dialog.initialize();
		}
		ntiFromShp1Dialog.show();

		// The conversion runs only when the dialog was closed with OK. Otherwise nothing is
		// reported or started.
		if (!ntiFromShp1Dialog.isOK()) {
			return;
		}

		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		// Hands the work to a background thread, so actionPerformed returns while the conversion
		// runs.
		spawn(licenseLimited);
	}

	private void spawn(boolean licenseLimited) {

		Runnable o = new Runnable() {

			@Override
			public void run() {
				process0(licenseLimited);
			}
		};
		// A plain new thread with no handle kept, so completion is signalled only through
		// measureProcessDone, which process0 sets.
		new Thread(o).start();

	}

	// try-finally

	private void process0(boolean licenseLimited) {

		// Runs on the worker thread. It shows a wait cursor, starts the progress monitor, runs
		// process1, and always restores the cursor and marks the run done.
		LandFrame landFrame = appMediator.getLandFrame();

		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			MonitorMulti m = new MonitorMulti(this, MENU_NAME);
			// The monitor receives this action, whose inherited measure fields process2 and its
			// helpers update as they go.
			m.spawn(appMediator.getLandFrame());

			// 処理本体
			process1(licenseLimited);

		} catch (OutOfMemoryError oome) {
			// OutOfMemoryError is caught here so the user gets a report and a warning dialog
			// instead of a dead worker thread. Other throwables still pass through the finally
			// block.
			oome.printStackTrace();
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
			    "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		} finally {
			// Clears the per-run field widths and template DBFs so they do not outlive the run. A
			// later run rebuilds them in initMaxByteCount.
			fieldLengthPoint = null;
			fieldLengthPoly  = null;
			dbfDataOrgPoint  = null;
			dbfDataOrgPoly   = null;

			landFrame.setCursor(cursor);

			// 進捗モニタ終了
			measureProcessDone = true;
		}
	}

	/**
	 * Wraps process2 with start and end reports, timing and memory figures. It then publishes the
	 * collected check messages to the mediator and redraws.
	 */
	private void process1(boolean licenseLimited) {
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");

		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// Collects the routing warnings raised while processing records. It becomes the first
		// check list after this method returns.
		CheckInfo checkInfo = new CheckInfo(1000);

		process2(checkInfo, licenseLimited);

		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		// The second check list is cleared and the first is replaced, so results from an earlier
		// action are not mixed in.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);

		// The coordinate list panel opens only when at least one check message was recorded.
		if (checkInfo.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}

		appMediator.updateDraw();
		appMediator.draw2D();

		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	/**
	 * Validates inputs and runs the tile loops in a fixed order. The order is: folders exist, .shp
	 * files are listed, the conversion table and the std/inf table are read, the output folder
	 * exists, and the tile list is built. Then initMaxByteCount runs, followed by the point pass
	 * and the polyline pass. Any failed step reports and returns before output is written.
	 */
	private void process2(CheckInfo checkInfo, boolean licenseLimited) {

		LandReport landReport = appMediator.getLandReport();

		// Reallocated on every run, so the per-code counters start at zero each time.
		isVirtualLine  = new boolean[NTI_CODE_SIZE];

		countPoint     = new int[NTI_CODE_SIZE];
		countPolyline  = new int[NTI_CODE_SIZE];
		countPolygon   = new int[NTI_CODE_SIZE];

		// Each of the three input folders is optional. An empty or null path leaves its folder
		// null, and that folder is then skipped everywhere below.
		String inputShp0 = ntiFromShp1Dialog.getInputShp0();
		String inputShp1 = ntiFromShp1Dialog.getInputShp1();
		String inputShp2 = ntiFromShp1Dialog.getInputShp2();

		File folder0 = null;
		File folder1 = null;
		File folder2 = null;

		// A given path that does not exist aborts the whole run, even if the other folders are
		// valid.
		if (inputShp0 != null && inputShp0.length() > 0) {
			folder0 = new File(inputShp0);
			if (!folder0.exists()) {
				landReport.report(Reportable.WARNING,
				    "フォルダ「" + folder0.getAbsolutePath() + "]がありません");
				return;
			}
		}

		if (inputShp1 != null && inputShp1.length() > 0) {
			folder1 = new File(inputShp1);
			if (!folder1.exists()) {
				landReport.report(Reportable.WARNING,
				    "フォルダ「" + folder1.getAbsolutePath() + "]がありません");
				return;
			}
		}

		if (inputShp2 != null && inputShp2.length() > 0) {
			folder2 = new File(inputShp2);
			if (!folder2.exists()) {
				landReport.report(Reportable.WARNING,
				    "フォルダ「" + folder2.getAbsolutePath() + "]がありません");
				return;
			}
		}

		// 全ての拡張子が .shp であるファイル
		File[] shpFiles0 = null;
		File[] shpFiles1 = null;
		File[] shpFiles2 = null;

		// SHPUtil.listupShpFiles returns null on failure, and that ends the run here. Its
		// reporting happens inside the call.
		if (folder0 != null) {
			shpFiles0 = SHPUtil.listupShpFiles(folder0, landReport);
			if (shpFiles0 == null) {
				return;
			}
		}

		if (folder1 != null) {
			shpFiles1 = SHPUtil.listupShpFiles(folder1, landReport);
			if (shpFiles1 == null) {
				return;
			}
		}

		if (folder2 != null) {
			shpFiles2 = SHPUtil.listupShpFiles(folder2, landReport);
			if (shpFiles2 == null) {
				return;
			}
		}

		// 入力フォルダ0
		if (folder0 != null) {
			// Only folder0 gets this extra check. It must contain at least one file whose
			// extension StringUtil.isSameExtension matches to "shp", otherwise the run stops.
			File[] files = folder0.listFiles();
			if (files == null) {
				landReport.report(Reportable.WARNING,
				    "フォルダ「" + folder0.getAbsolutePath() + "]にファイルがありません");
				return;
			} else {
				// ファイルからshpのみ抽出
				ArrayList shpList = new ArrayList(files.length);
				for (int i = 0; i < files.length; i++) {
					if (StringUtil.isSameExtension(files[i].getName(), "shp")) {
						shpList.add(files[i]);
					}
				}
				if (shpList.isEmpty()) {
					landReport.report(Reportable.WARNING,
					    "フォルダ「" + folder0.getAbsolutePath() + "]に.shpファイルがありません");
					return;
				}
			}
		}

		// 全入力フォルダの地物別SHPファイル
		File[] shpFiles = new File[(shpFiles0 != null ? shpFiles0.length : 0) +
		                            (shpFiles1 != null ? shpFiles1.length : 0) +
		                            (shpFiles2 != null ? shpFiles2.length : 0)];
		// Concatenates the three listings in folder order 0, 1, 2, for example 3, 0 and 2 files
		// giving indices 0–2 from folder0 and 3–4 from folder2. This order is the order in which
		// inputs are read in every tile pass.
		int k = 0;
		if (shpFiles0 != null) {
			for (int i = 0; i < shpFiles0.length; i++) {
				shpFiles[k++] = shpFiles0[i];
			}
		}
		if (shpFiles1 != null) {
			for (int i = 0; i < shpFiles1.length; i++) {
				shpFiles[k++] = shpFiles1[i];
			}
		}
		if (shpFiles2 != null) {
			for (int i = 0; i < shpFiles2.length; i++) {
				shpFiles[k++] = shpFiles2[i];
			}
		}

		// 地物別SHPファイル用
		String inputCsv0 = ntiFromShp1Dialog.getInputCsv0();
		// This table supplies graphic types and the widths of the added code fields. A null result
		// means it could not be read and ends the run.
		NTIToShpTable ntiToShpTable = NTIToShpTable.readCsvFile(inputCsv0, landReport);
		if (ntiToShpTable == null) {
			return;
		}

		// 図式コード・std・inf 対応表用
		boolean[] isStdAry = new boolean[NTI_CODE_SIZE]; // std出力の対象か
		// Both arrays are filled by readCodeStdInfCsv. A code that is false in both is reported
		// per record and never written.
		boolean[] isInfAry = new boolean[NTI_CODE_SIZE]; // inf出力の対象か

		if (!readCodeStdInfCsv(isStdAry, isInfAry)) {
			return;
		}

		// The output folder must already exist. It is not created here.
		File fileOut = new File(ntiFromShp1Dialog.getOutputShp());
		if (!fileOut.exists()) {
			landReport.report(Reportable.WARNING,
			    "シェープファイル保存フォルダ"
			    + fileOut.getAbsolutePath() + "がありません");
			return;
		}

		// The union of the header bounding boxes of all inputs, used to lay out the tiles.
		Rect2d rect2dTotal = getTotalArea(shpFiles); // 地域全体の範囲

		NTIFromShp1Info[] ntiFromShp1Info = null;

		// Only the XY mode builds tiles. The coordinate number selected in the dialog is passed to
		// NTIFromShp1Info.createXY together with the total area.
		if (ntiFromShp1Dialog.isTransXY()) {
			ntiFromShp1Info = NTIFromShp1Info.createXY(
			    rect2dTotal, ntiFromShp1Dialog.getCoordNumber());
			if (ntiFromShp1Info == null) {
				ErrorLog.println("NTIFromShp1Action::process2 null ntiFromShp1Info");
				return;
			}

			// 点、線、面の全てのレコードから設定したレコード長を超える最大値取得
			initMaxByteCount(shpFiles);

			// Point and polyline passes each loop over every tile, with progress reported as the
			// tile index out of the tile count. Each pass runs only if initMaxByteCount found
			// inputs of that kind.
			if (fieldLengthPoint != null) {
				measureCountAll = ntiFromShp1Info.length;
				measureString1 = null;
				for (int i = 0; i < ntiFromShp1Info.length; i++) {
					measureCountCurrent = i;
					measureString0 = "点 " + (i + 1) + " / " + ntiFromShp1Info.length +
					                 " " + ntiFromShp1Info[i].getFileNamePre();
					processPoint0(ntiFromShp1Info[i], isStdAry, isInfAry, shpFiles,
					    ntiToShpTable, fileOut, checkInfo);
				} // for NTIFromShp1Info
			}

			if (fieldLengthPoly != null) {
				measureCountAll = ntiFromShp1Info.length;
				measureString1 = null;
				for (int i = 0; i < ntiFromShp1Info.length; i++) {
					measureCountCurrent = i;
					measureString0 = "線 " + (i + 1) + " / " + ntiFromShp1Info.length +
					                 " " + ntiFromShp1Info[i].getFileNamePre();
					processPoly0(ntiFromShp1Info[i], isStdAry, isInfAry, shpFiles,
					    ntiToShpTable, fileOut, checkInfo);
				} // for NTIFromShp1Info
			}
		} else {
			ErrorLog.println("NTIFromShp1Action::process2 not yet implement");
		}
	}

	/**
	 * Builds empty std and inf point outputs for one tile, then feeds every input with shape type
	 * 1 (Point) or 11 (PointZ) through processPoint1. It writes each output only if it received a
	 * live record.
	 */
	private void processPoint0(NTIFromShp1Info ntiFromShp1Info,
	                           boolean[] isStdAry,            // std出力の対象か
	                           boolean[] isInfAry,            // inf出力の対象か
	                           File[] shpFiles,               // 地物別SHPファイル
	                           NTIToShpTable ntiToShpTable,
	                           File fileOutFolder,            // 出力フォルダ
	                           CheckInfo checkInfo) {

		LandReport landReport = appMediator.getLandReport();

		// Both outputs share the point field layout and differ only in the "-std-point.shp" and
		// "-inf-point.shp" suffix after the tile prefix.
		SHPData shpDataOutStd = createShpData(
		    ntiToShpTable, dbfDataOrgPoint, fieldLengthPoint, 1,
		    ntiFromShp1Info.getFileNamePre() + "-std-point.shp", fileOutFolder);
		SHPData shpDataOutInf = createShpData(
		    ntiToShpTable, dbfDataOrgPoint, fieldLengthPoint, 1,
		    ntiFromShp1Info.getFileNamePre() + "-inf-point.shp", fileOutFolder);

		for (int i = 0; i < shpFiles.length; i++) {
			// Only the header type is read here, so files of other types are skipped without being
			// loaded.
			int shpType = SHPReader.readShpType(shpFiles[i]);

			switch (shpType) {
			case 1:
			case 11: // ポイントか点Zだけが対象
				processPoint1(ntiFromShp1Info, isStdAry, isInfAry,
				    shpFiles[i], ntiToShpTable, shpDataOutStd, shpDataOutInf, checkInfo);
				break;
			default:
				break;
			}
		} // for shpFile

		// A tile with no std or inf points produces no file of that name. Existing files are not
		// touched in that case.
		if (shpDataOutStd.hasAliveShape()) {
			SHPWriteUtil.writeShpPoint(shpDataOutStd.getFullName(),
			    shpDataOutStd, 0, -1, false, landReport, false);
			appMediator.showReportLastRow();
		}
		if (shpDataOutInf.hasAliveShape()) {
			SHPWriteUtil.writeShpPoint(shpDataOutInf.getFullName(),
			    shpDataOutInf, 0, -1, false, landReport, false);
			appMediator.showReportLastRow();
		}
	}

	/**
	 * Reads one point shapefile and copies each point that falls in the tile into the std and/or
	 * inf output, according to its graphic code. The file is skipped with a warning if it is not a
	 * point file or lacks any of the required fields.
	 */
	private void processPoint1(NTIFromShp1Info ntiFromShp1Info,
	                           boolean[] isStdAry,            // std出力の対象か
	                           boolean[] isInfAry,            // inf出力の対象か
	                           File fileIn,                   // 入力ファイル
	                           NTIToShpTable ntiToShpTable,
	                           SHPData shpDataOutStd,         // std出力ファイル
	                           SHPData shpDataOutInf,         // inf出力ファイル
	                           CheckInfo checkInfo) {

		LandReport landReport = appMediator.getLandReport();

		// A null result means the file could not be read. The file is skipped silently here and
		// the other inputs continue.
		SHPData shpDataIn = SHPReadAction.readShpFile(fileIn, false, appMediator);
		if (shpDataIn == null) {
			return;
		}
		if (!shpDataIn.isPoint()) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "はポイントのシェープファイルではありません");
			return;
		}
		// dbf
		final DBFData dbfDataIn = shpDataIn.getDbfData();

		// 図式コード
		final int  intGraphicCode  = dbfDataIn.getColumnIndex(STRING図式コード);
		// The graphic code column index is kept for per-record reads. The other required columns
		// are only checked for presence, and copyAttribute carries them over.
		if (intGraphicCode < 0) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "にはフィールド「" + STRING図式コード + "」がありません");
			return;
		}

		// 区分コード
		if (dbfDataIn.getColumnIndex(STRING区分コード   ) < 0) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "にはフィールド「" + STRING区分コード + "」がありません");
			return;
		}

		if (dbfDataIn.getColumnIndex(STRING日付         ) < 0) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "にはフィールド「" + STRING日付 + "」がありません");
			return;
		}

		if (dbfDataIn.getColumnIndex(STRING精度レベル) < 0) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "にはフィールド「" + STRING精度レベル + "」がありません");
			return;
		}

		if (dbfDataIn.getColumnIndex(STRING属性01    ) < 0) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "にはフィールド「" + STRING属性01 + "」がありません");
			return;
		}

		// Only live records are considered. A null array ends processing of this file.
		SHPRecord[] recordsArray = shpDataIn.getRecordArrayAlive();
		if (recordsArray == null) {
			return;
		}

		for (int i = 0; i < recordsArray.length; i++) {
			// A multipart record only produces a warning. Processing continues with its first live
			// part alone, so any extra parts are dropped.
			if (recordsArray[i].getShpElemsSizeAlive() != 1) {
				landReport.report(Reportable.WARNING,
				    fileIn.getAbsolutePath() + "にマルチパートのレコードがありますが、未対応です");
			}

			SHPPoint shpPoint = (SHPPoint) recordsArray[i].getFirstAliveElem();
			if (shpPoint == null) {
				ErrorLog.println("NTIFromShp1Action::processPoint1 nulll shpPoint");
				continue;
			}

			double coordX = shpPoint.getCoordX();
			double coordY = shpPoint.getCoordY();
			double coordZ = shpPoint.getCoordZ();

			// Result 4 means outside the tile. Result 0 means on its boundary, and such a point is
			// kept only if isBelongAnotherNti says the record does not belong to a neighbouring
			// tile, so shared-edge points go to one tile.
			int isInside = ntiFromShp1Info.isInside(coordX, coordY);

			if (isInside == 4) {
				// 範囲外
				continue;
			}
			if (isInside == 0 &&
			    ntiFromShp1Info.isBelongAnotherNti(recordsArray[i])) {
				// 境界にありかつ他のメッシュに属する
				continue;
			}

			int graphicCode = recordsArray[i].getAttributeInt(intGraphicCode);

			// The code indexes the 10000-entry tables directly. An unrouted code is recorded in
			// the check list, the report and the debug log, and then the record is skipped.
			if (!isStdAry[graphicCode] && !isInfAry[graphicCode]) {
				checkInfo.addInfo(
				    fileIn.getAbsolutePath()
				    + "の図式コード=" + graphicCode
				    + "の出力先が「図式コード・std・inf対応表」に指定されていません",
				    null, null);
				landReport.report(Reportable.WARNING,
				    fileIn.getAbsolutePath()
				    + "の図式コード=" + graphicCode
				    + "の出力先が「図式コード・std・inf対応表」に指定されていません");
				Chk.wrt("NTIFromShp1Action::processPoint1 " +
				fileIn.getAbsolutePath()
				+ "の図式コード=" + graphicCode
				+ "の出力先が「図式コード・std・inf対応表」に指定されていません");
				continue;
			}

			// Std and inf are independent, so a code marked in both tables yields two output
			// records from one input point.
			if (isStdAry[graphicCode]) {
				// レコード作成
				SHPRecord shpRecordOut = shpDataOutStd.createNewRecord();

				// Attributes are copied before the point is attached. A new SHPPoint is built from
				// the input coordinates and owned by the output record.
				shpRecordOut.copyAttribute(recordsArray[i]);
				SHPPoint shpPointOut = new SHPPoint(coordX, coordY, coordZ,
				    false, false, shpRecordOut);
				shpRecordOut.addElement(shpPointOut);

				shpDataOutStd.addRecord(shpRecordOut);

				countPoint[graphicCode]++;
			}
			if (isInfAry[graphicCode]) {
				// レコード作成
				SHPRecord shpRecordOut = shpDataOutInf.createNewRecord();

				shpRecordOut.copyAttribute(recordsArray[i]);
				SHPPoint shpPointOut = new SHPPoint(coordX, coordY, coordZ,
				    false, false, shpRecordOut);
				shpRecordOut.addElement(shpPointOut);

				shpDataOutInf.addRecord(shpRecordOut);

				countPoint[graphicCode]++;
			}
		}
	}

	/**
	 * Builds empty std and inf polyline outputs for one tile and resets the per-tile boundary-box
	 * flags and counters. It then passes every input of type 3, 5, 13 or 15 (PolyLine, Polygon,
	 * PolyLineZ, PolygonZ) through processPoly1.
	 */
	private void processPoly0(NTIFromShp1Info ntiFromShp1Info,
	                          boolean[] isStdAry,            // std出力の対象か
	                          boolean[] isInfAry,            // inf出力の対象か
	                          File[] shpFiles,               // 地物別SHPファイル
	                          NTIToShpTable ntiToShpTable,
	                          File fileOutFolder,            // 出力フォルダ
	                          CheckInfo checkInfo) {

		LandReport landReport = appMediator.getLandReport();

		// Polygon inputs are written into type 3 polyline outputs, with the line/polygon field
		// layout gathered by initMaxByteCount.
		SHPData shpDataOutStd = createShpData(
		    ntiToShpTable, dbfDataOrgPoly, fieldLengthPoly, 3,
		    ntiFromShp1Info.getFileNamePre() + "-std-polyline.shp", fileOutFolder);

		SHPData shpDataOutInf = createShpData(
		    ntiToShpTable, dbfDataOrgPoly, fieldLengthPoly, 3,
		    ntiFromShp1Info.getFileNamePre() + "-inf-polyline.shp", fileOutFolder);

		// These must be reset per tile, because processPoly2 reads and updates them across all
		// input files of the tile.
		saveBoundaryBoxStd = false;
		saveBoundaryBoxInf = false;
		countValidPolyline = 0;

		// Duplicate-segment indexes for virtual lines, one slot per code and created on demand.
		// Fresh arrays per tile mean duplicates are detected only within one tile and one output.
		CheckSegmentTile[] segmentTileStd = new CheckSegmentTile[NTI_CODE_SIZE];
		CheckSegmentTile[] segmentTileInf = new CheckSegmentTile[NTI_CODE_SIZE];

		for (int i = 0; i < shpFiles.length; i++) {
			int shpType = SHPReader.readShpType(shpFiles[i]);

			switch (shpType) {
			case 3:  // polyline
			case 5:  // polygon
			case 13:
			case 15:
				processPoly1(ntiFromShp1Info, isStdAry, isInfAry,
				    shpFiles[i], ntiToShpTable, segmentTileStd, segmentTileInf,
				    shpDataOutStd, shpDataOutInf, checkInfo);
				break;
			default:
				break;
			}
		} // for shpFile

		// If only virtual lines were saved, no polyline file is written for this tile.
		if (countValidPolyline == 0) {
			return;
		}

		if (shpDataOutStd.hasAliveShape()) {
			SHPWriteUtil.writeShpPoly(shpDataOutStd.getFullName(),
			    shpDataOutStd, 0, -1, false, landReport, false);
			appMediator.showReportLastRow();
		}
		if (shpDataOutInf.hasAliveShape()) {
			SHPWriteUtil.writeShpPoly(shpDataOutInf.getFullName(),
			    shpDataOutInf, 0, -1, false, landReport, false);
			appMediator.showReportLastRow();
		}
	}

	/**
	 * Reads one polyline or polygon shapefile, checks the required fields, and passes each record
	 * whose bounding box touches the tile on to processPoly2 for clipping and routing. The file is
	 * skipped with a warning if it is not a poly file or lacks a required field.
	 */
	private void processPoly1(NTIFromShp1Info ntiFromShp1Info,
	                          boolean[] isStdAry,            // std出力の対象か
	                          boolean[] isInfAry,            // inf出力の対象か
	                          File fileIn,                   // 地物別ファイル
	                          NTIToShpTable ntiToShpTable,
	                          CheckSegmentTile[] segmentTileStd, // 仮想線チェック用std
	                          CheckSegmentTile[] segmentTileInf, // 仮想線チェック用inf
	                          SHPData shpDataOutStd,         // std出力先
	                          SHPData shpDataOutInf,         // inf出力先
	                          CheckInfo checkInfo) {

		LandReport landReport = appMediator.getLandReport();

		SHPData shpDataIn = SHPReadAction.readShpFile(fileIn, false, appMediator);
		if (shpDataIn == null) {
			return;
		}
		if (!shpDataIn.isPoly()) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "はポリライン・ポリゴンのシェープファイルではありません");
			return;
		}
		// dbf
		final DBFData dbfDataIn = shpDataIn.getDbfData();

		// 図式コード
		final int  intGraphicCode  = dbfDataIn.getColumnIndex(STRING図式コード);
		if (intGraphicCode < 0) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "にはフィールド「" + STRING図式コード + "」がありません");
			return;
		}

		// 区分コード
		if (dbfDataIn.getColumnIndex(STRING区分コード   ) < 0) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "にはフィールド「" + STRING区分コード + "」がありません");
			return;
		}

		if (dbfDataIn.getColumnIndex(STRING日付         ) < 0) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "にはフィールド「" + STRING日付 + "」がありません");
			return;
		}

		if (dbfDataIn.getColumnIndex(STRING精度レベル) < 0) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "にはフィールド「" + STRING精度レベル + "」がありません");
			return;
		}

		// Poly inputs need four more fields than points: draw order, sub code, and the start and
		// end connection flags. processPoly2 updates the connection flags.
		if (dbfDataIn.getColumnIndex(STRING描画順  ) < 0) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "にはフィールド「" + STRING描画順 + "」がありません");
			return;
		}

		if (dbfDataIn.getColumnIndex(STRINGサブコード) < 0) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "にはフィールド「" + STRINGサブコード + "」がありません");
			return;
		}

		if (dbfDataIn.getColumnIndex(STRING始点接続) < 0) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "にはフィールド「" + STRING始点接続 + "」がありません");
			return;
		}

		if (dbfDataIn.getColumnIndex(STRING終点接続) < 0) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "にはフィールド「" + STRING終点接続 + "」がありません");
			return;
		}

		if (dbfDataIn.getColumnIndex(STRING属性01    ) < 0) {
			landReport.report(Reportable.WARNING,
			    fileIn.getAbsolutePath() + "にはフィールド「" + STRING属性01 + "」がありません");
			return;
		}

		SHPRecord[] recordsArray = shpDataIn.getRecordArrayAlive();
		if (recordsArray == null) {
			return;
		}

		// One rectangle is reused for all records. getRectangle fills it from each polyline before
		// the bounding-box test.
		Rect2d rect2d = new Rect2d();

		for (int i = 0; i < recordsArray.length; i++) {
			if (recordsArray[i].getShpElemsSizeAlive() != 1) {
				landReport.report(Reportable.WARNING,
				    fileIn.getAbsolutePath() + "にマルチパートのレコードがありますが、未対応です");
			}

			// As with points, a multipart record is warned about and only its first live part is
			// processed.
			SHPPolyline shpPolyline = (SHPPolyline) recordsArray[i].getFirstAliveElem();
			if (shpPolyline == null) {
				ErrorLog.println("NTIFromShp1Action::processPoly1 nulll shpPolylineInput");
				continue;
			}

			int graphicCode = recordsArray[i].getAttributeInt(intGraphicCode);

			// 粗い判別
			shpPolyline.getRectangle(rect2d);
			// A cheap bounding-box rejection. Records that pass are clipped exactly in
			// processPoly2.
			if (!ntiFromShp1Info.isInside(rect2d)) {
				// 範囲外
				continue;
			}
			processPoly2(ntiFromShp1Info, isStdAry, isInfAry, ntiToShpTable,
			    segmentTileStd, segmentTileInf, recordsArray[i], shpPolyline, graphicCode,
			    shpDataOutStd, shpDataOutInf, checkInfo);

		} // for records
	}

	/**
	 * Clips one polyline or polygon to the tile and routes each resulting piece to std and/or inf.
	 * Virtual lines are deduplicated, at most one boundary box is kept per output, and the std
	 * copies get start and end connection flags set where clipping cut the line.
	 */
	private void processPoly2(NTIFromShp1Info ntiFromShp1Info,
	                          boolean[] isStdAry,            // std出力の対象か
	                          boolean[] isInfAry,            // inf出力の対象か
	                          NTIToShpTable ntiToShpTable,
	                          CheckSegmentTile[] segmentTileStd, // 仮想線チェック用std
	                          CheckSegmentTile[] segmentTileInf, // 仮想線チェック用inf
	                          SHPRecord shpRecordIn,
	                          SHPPolyline shpPolylineIn,
	                          int graphicCode,
	                          SHPData shpDataOutStd,
	                          SHPData shpDataOutInf,
	                          CheckInfo checkInfo) {

		LandReport landReport = appMediator.getLandReport();

		Polyline3d[] polylineInside = null;

		int coordN = shpPolylineIn.getCount();
		// A polyline with fewer than two vertices is logged and dropped.
		if (coordN < 2) {
			ErrorLog.println("NTIFromShp1Action::processPoly2 coordN=" + coordN);
			return;
		}

		double[] x = shpPolylineIn.getX();
		double[] y = shpPolylineIn.getY();
		double[] z = shpPolylineIn.getZ();

		// The graphic type from the conversion table decides whether a closed shape from a polygon
		// file is clipped as a polygon or as a line.
		int intoutputType = ntiToShpTable.getGraphicTypeInt(graphicCode);

		if (graphicCode == CODE_BOUNDARY_BOX && shpPolylineIn.isClosed()) {
			// 境界枠専用処理
			if (!Geom2d.getBaryCenter(coordN - 1, x, y)) {
				ErrorLog.println("NTIFromShp1Action::processPoly2 fale get center for CODE_BOUNDARY_BOX");
				return;
			}
			// The frame is kept only when isInside returns 3 for its barycenter. It is stored
			// unclipped as a single piece.
			if (ntiFromShp1Info.isInside(Geom2d.intersectionX, Geom2d.intersectionY) != 3) {
				// 重心が含まれない図幅枠を捨てる
				return;
			}
			polylineInside = new Polyline3d[1];
			polylineInside[0] = new Polyline3d(coordN, x, y, z); // そのまま保存
		} else if (intoutputType == 3 && shpPolylineIn.isClosed() &&
		    shpPolylineIn.getShpData().isPolygon()) {
			// 境界枠以外でかつポリゴンの場合
			polylineInside = ntiFromShp1Info.getInsidePolygon(coordN, x, y, z);
			Chk.wrt("NTIFromShp1Action::processPoly2 to do for polygon");
		} else {
			// The default path clips the line to the tile and may return several pieces. A null
			// result means nothing lies inside, and the method returns.
			polylineInside = ntiFromShp1Info.getInsidePolyline(coordN, x, y, z);
		}
		if (polylineInside == null) {
			return;
		}

		// The original end points are kept so that clipped pieces can be compared against them
		// below.
		double x0 = x[0];
		double y0 = y[0];
		double xn = x[coordN - 1];
		double yn = y[coordN - 1];

		for (int i = 0; i < polylineInside.length; i++) {
			// A piece lying on the tile boundary goes to only one tile. It is skipped here when
			// the record belongs to another tile.
			if (ntiFromShp1Info.isOnBoundary(polylineInside[i]) &&
			    ntiFromShp1Info.isBelongAnotherNti(shpRecordIn)) {
				// 境界線上にあり他のメッシュに属するとき
				continue;
			}

			// This check sits inside the piece loop, so an unrouted code is reported once for each
			// piece of the record.
			if (!isStdAry[graphicCode] && !isInfAry[graphicCode]) {
				String sourceSHPName = shpRecordIn.getShpData().getFullName();
				checkInfo.addInfo(
				    sourceSHPName
				    + "の図式コード=" + graphicCode
				    + "の出力先が「図式コード・std・inf対応表」に指定されていません",
				    null, null);
				landReport.report(Reportable.WARNING,
				    sourceSHPName
				    + "の図式コード=" + graphicCode
				    + "の出力先が「図式コード・std・inf対応表」に指定されていません");
				Chk.wrt("NTIFromShp1Action::processPoint1 " +
				sourceSHPName
				+ "の図式コード=" + graphicCode
				+ "の出力先が「図式コード・std・inf対応表」に指定されていません");
				continue;
			}

			if (isStdAry[graphicCode]) {

				boolean toSave = true;

				if (graphicCode == CODE_VERTUAL_LINE) {
					// 仮想線判定
					toSave = isToSaveVirtualLine(true, shpRecordIn,
					    polylineInside[i].size(),
					    polylineInside[i].getX(), polylineInside[i].getY(),
					    polylineInside[i].getZ(), ntiFromShp1Info,
					    segmentTileStd);
				} else if (graphicCode == CODE_BOUNDARY_BOX) {

					// getStdInf returns 0 for other, 1 for std and 2 for inf. Std accepts the
					// first boundary box with value 0 or 1 in this tile, and inf accepts the first
					// with value 0 or 2. Later ones are dropped.
					int which = ntiFromShp1Info.getStdInf(shpRecordIn);
					// 0: other, 1: std, 2: inf
					if (which == 0 ||
					    which == 1) {
						if (saveBoundaryBoxStd) {
							toSave = false;
						} else {
							saveBoundaryBoxStd = true;
						}
					} else {
						toSave = false;
					}
				}

				if (toSave) {
					// レコード作成
					SHPRecord shpRecordOut = shpDataOutStd.createNewRecord();

					shpRecordOut.copyAttribute(shpRecordIn);
					SHPPolyline shpPolylineOut = new SHPPolyline(polylineInside[i],
					    false, false, shpRecordOut);
					shpRecordOut.addElement(shpPolylineOut);

					// 始点終点接続

					if (shpRecordOut.getAttributeInt(STRING始点接続) != 1) {
						// If the piece's first point differs from the input's first point,
						// clipping cut the line there, so the start flag is set to 1. For example,
						// a line from (0,0) cut at a tile edge x=5 starts at (5,y) and gets the
						// flag. An input value of 1 is left as it is.
						Point3d p0 = polylineInside[i].getFirstPoint();
						if (!Geom2d.isSame(p0.x, p0.y, x0, y0)) {
							shpRecordOut.setAttributeInt(STRING始点接続, 1);
						}
					}

					// Same test for the last point against the input's last vertex. Only std
					// records are adjusted, and inf records keep the copied flags.
					if (shpRecordOut.getAttributeInt(STRING終点接続) != 1) {
						Point3d pn = polylineInside[i].getLastPoint();
						if (!Geom2d.isSame(pn.x, pn.y, xn, yn)) {
							shpRecordOut.setAttributeInt(STRING終点接続, 1);
						}
					}

					shpDataOutStd.addRecord(shpRecordOut);

					countPolyline[graphicCode]++;
					// Virtual lines are counted per code but not as valid lines, so they alone
					// never cause a file to be written.
					if (graphicCode != CODE_VERTUAL_LINE) {
						countValidPolyline++;
					}
				}
			}

			// The inf branch mirrors std but uses its own segment index and boundary-box flag.
			if (isInfAry[graphicCode]) {

				boolean toSave = true;

				if (graphicCode == CODE_VERTUAL_LINE) {
					// 仮想線判定
					toSave = isToSaveVirtualLine(false, shpRecordIn,
					    polylineInside[i].size(),
					    polylineInside[i].getX(), polylineInside[i].getY(),
					    polylineInside[i].getZ(), ntiFromShp1Info,
					    segmentTileInf);
				} else if (graphicCode == CODE_BOUNDARY_BOX) {

					int which = ntiFromShp1Info.getStdInf(shpRecordIn);
					// 0: other, 1: std, 2: inf
					if (which == 0 ||
					    which == 2) {
						if (saveBoundaryBoxInf) {
							toSave = false;
						} else {
							saveBoundaryBoxInf = true;
						}
					} else {
						toSave = false;
					}
				}

				if (toSave) {
					// レコード作成
					SHPRecord shpRecordOut = shpDataOutInf.createNewRecord();

					shpRecordOut.copyAttribute(shpRecordIn);
					SHPPolyline shpPolyline = new SHPPolyline(polylineInside[i],
					    false, false, shpRecordOut);
					shpRecordOut.addElement(shpPolyline);

					shpDataOutInf.addRecord(shpRecordOut);

					countPolyline[graphicCode]++;
					if (graphicCode != CODE_VERTUAL_LINE) {
						countValidPolyline++;
					}
				}
			}
		}
	}

	/**
	*<li>.shpファイル全体を覆う矩形を返す
	*/
	final Rect2d getTotalArea(File[] shpFiles) {

		// Starts from a new Rect2d and expands it by each file's header rectangle. Files whose
		// rectangle cannot be read are skipped.
		Rect2d rect = new Rect2d();
		for (int i = 0; i < shpFiles.length; i++) {
			Rect2d rectFile = SHPReader.readShpRect(shpFiles[i]);
			if (rectFile == null) {
				continue;
			}
			rect.expand(rectFile);
		}

		return rect;
	}

	/**
	* シェープファイル作成
	*/
	private SHPData createShpData(
	    NTIToShpTable ntiToShpTable,
	    DBFData dbfDataIn,          // 原本
	    int[] maxLengthFieldArray,  // 点・線ごとの最大値
	    int shpType,                // シェープタイプ 1:点 3:線
	    String outputFileNameShp,
	    File fileOutFolder) {

		// Builds an empty editable SHPData for one output file. It copies the basic columns of the
		// template DBF, widened to the collected maxima, and then appends seven extra fields.
		LandReport landReport = appMediator.getLandReport();

		// The number of basic template columns differs for points and polylines. NTIUtil reports
		// it for each kind.
		int basicFieldN = (shpType == 1) ?
		    NTIUtil.getBasicFieldLengthPoint(dbfDataIn) :
		    NTIUtil.getBasicFieldLengthPolyline(dbfDataIn);

		// The seven extra fields are the item count, big class, class, name, type, modification
		// and file name, each prefixed with "+". With 12 basic columns, for example, the array has
		// 19 slots and the extras take indices 12 to 18.
		int fieldN = basicFieldN + 7; // 追加分のフィールドを作成

		// 各列のフィールドの属性
		// フィールドの名前
		String[]  fieldNames   = dbfDataIn.getFieldNames();
		// フィールドの種類
		char[]    fieldTypes   = dbfDataIn.getFieldType();
		// フィールドの長さ
		int[]     fieldLengths = dbfDataIn.getFieldLength();
		// 小数部分の桁数
		int[]     decimalCounts= dbfDataIn.getDecimalLength();
		// 作業領域の ID
		int[]     workAreaIDs  = dbfDataIn.getWorkAreaID();
		// production MDX field 存在フラグ
		int[]     MDXinfo      = dbfDataIn.getMdxField();

		String[]  fieldNamesTo  = new String[fieldN];
		char[]    fieldTypesTo  = new char[fieldN];
		int[]     fieldLengthsTo= new int[fieldN];
		int[]     decimalCountsTo = new int[fieldN];
		int[]     workAreaIDsTo   = new int[fieldN];
		int[]     MDXinfoTo       = new int[fieldN];

		int j;
		// The widest length seen across inputs is used where available. Columns beyond the
		// collected array keep the template's own width, so no input value is truncated.
		for (j = 0; j < basicFieldN; j++) {
			// 原本をコピー
			fieldNamesTo[j]   = fieldNames[j];
			fieldTypesTo[j]   = fieldTypes[j];

			// 固有のフィールド拡張
			fieldLengthsTo[j] = (j < maxLengthFieldArray.length) ?
			    maxLengthFieldArray[j] : fieldLengths[j];

			decimalCountsTo[j]= decimalCounts[j];
			workAreaIDsTo[j]  = workAreaIDs[j];
			MDXinfoTo[j]      = MDXinfo[j];
		}

		// 追加のフィールド

		fieldNamesTo[j] = ATTR_NAME_FIELD_COUNT;       // 2 N(2)項目数
		// The decimals, work area and MDX entries of the extra fields stay 0 from array
		// initialisation. Their order must match the lookups done by name elsewhere.
		fieldTypesTo  [j] = 'N';
		fieldLengthsTo[j] = 2;
		j++;

		fieldNamesTo[j] = ATTR_NAME_CODE_BIG;          // 3 C getMaxByteGrahicCodeBig()
		fieldTypesTo  [j] = 'C';
		fieldLengthsTo[j] = ntiToShpTable.getMaxByteGrahicCodeBig();
		j++;

		fieldNamesTo[j] = ATTR_NAME_CODE_SMALL;        // 3 C getMaxByteGrahicCodeSmall()
		fieldTypesTo  [j] = 'C';
		fieldLengthsTo[j] = ntiToShpTable.getMaxByteGrahicCodeSmall();
		j++;

		fieldNamesTo[j] = ATTR_NAME_CODE_NAME;         // 3 C getMaxByteGrahicCodeName()
		fieldTypesTo  [j] = 'C';
		fieldLengthsTo[j] = ntiToShpTable.getMaxByteGrahicCodeName();
		j++;

		fieldNamesTo[j] = ATTR_NAME_CODE_TYPE;         // 3 C 2 // point, line, polygon
		fieldTypesTo  [j] = 'C';
		fieldLengthsTo[j] = 2;
		j++;

		fieldNamesTo[j] = ATTR_NAME_STD_INF;           // 4 C 3
		fieldTypesTo  [j] = 'C';
		fieldLengthsTo[j] = 3;
		j++;

		fieldNamesTo[j] = ATTR_NAME_SHP_NAME; // 5 C 8 + 32
		fieldTypesTo  [j] = 'C';
		fieldLengthsTo[j] = SHP_FILE_NAME_LENGTH;
		j++;

		// ファイル出力
		File outputFile = new File(fileOutFolder, outputFileNameShp);

		// Only the path is recorded here. The file itself is written later by SHPWriteUtil, and
		// only if the data has a live shape.
		SHPData shpDataOut = new SHPData(shpType,
		    outputFile.getName(), outputFile.getAbsolutePath(),
		    fieldNamesTo, fieldTypesTo, fieldLengthsTo, decimalCountsTo,
		    workAreaIDsTo, MDXinfoTo, landReport);

		// Must be editable so that processPoint1 and processPoly2 can add records.
		shpDataOut.setEditable();

		return shpDataOut;
	}

	/**
	 * Reads every input once to collect the first point DBF and first poly DBF as templates, along
	 * with the per-column maximum field widths for each kind. Unreadable files are skipped.
	 */
	private void initMaxByteCount(File[] shpFiles) {

		// シェープファイル作成時にフィールドの長さを決めるために長さを保持
		fieldLengthPoint = null;
		fieldLengthPoly  = null;

		dbfDataOrgPoint = null;
		dbfDataOrgPoly  = null;

		measureCountAll = shpFiles.length;

		for (int i = 0; i < shpFiles.length; i++) {
			measureCountCurrent = i;
			measureString0 = measureCountCurrent + " / " + measureCountAll +
			                  " " + shpFiles[i].getName();

			SHPData shpData = SHPReadAction.readShpFile(shpFiles[i], false, appMediator);
			if (shpData == null) {
				continue;
			}
			DBFData dbfData = shpData.getDbfData();

			// Every readable input that is not a point file is treated as line or polygon,
			// regardless of its actual type.
			if (shpData.isPoint()) {

				if (dbfDataOrgPoint == null) {
					dbfDataOrgPoint = dbfData;
				}

				int[] maxlengts = dbfData.getFieldLength();

				// The array grows to the longest column count seen and takes the maximum in each
				// column. For example, [4,10] followed by [6,8,12] gives [6,10,12].
				if (fieldLengthPoint == null) {
					fieldLengthPoint = new int[maxlengts.length];
				} else if (fieldLengthPoint.length < maxlengts.length) {
					// フィールド数が異なる場合は広い方をもつ
					int[] lengths = new int[maxlengts.length];
					for (int j = 0; j < fieldLengthPoint.length; j++) {
						lengths[j] = fieldLengthPoint[j];
					}
					fieldLengthPoint = lengths;
				}

				// 最大値に更新
				for (int j = 0; j < maxlengts.length; j++) {
					if (maxlengts[j] > fieldLengthPoint[j]) {
						fieldLengthPoint[j] = maxlengts[j];
					}
				}

			} else {
				// 線・面

				if (dbfDataOrgPoly == null) {
					// Mirrors the point branch for the line/polygon maxima.
					dbfDataOrgPoly = dbfData;
				}

				int[] maxlengts = dbfData.getFieldLength();

				if (fieldLengthPoly == null) {
					fieldLengthPoly = new int[maxlengts.length];
				} else if (fieldLengthPoly.length < maxlengts.length) {
					// フィールド数が異なる場合は広い方をもつ
					int[] lengths = new int[maxlengts.length];
					for (int j = 0; j < fieldLengthPoly.length; j++) {
						lengths[j] = fieldLengthPoly[j];
					}
					fieldLengthPoly = lengths;
				}

				// 最大値に更新
				for (int j = 0; j < maxlengts.length; j++) {
					if (maxlengts[j] > fieldLengthPoly[j]) {
						fieldLengthPoly[j] = maxlengts[j];
					}
				}
			}
		}
	}

	/**
	 * Fills the std and inf routing tables from the CSV chosen in the dialog. Column 1 holds a
	 * graphic code, and a non-empty column 2 or 3 marks std or inf. It returns false only when the
	 * file is missing, unreadable or fails to parse.
	 */
	private boolean readCodeStdInfCsv(boolean[] isStdAry,
	                                  boolean[] isInfAry) {
		LandReport landReport = appMediator.getLandReport();

		String name1 = ntiFromShp1Dialog.getInputCsv1();
		if (name1 == null || name1.length() == 0) {
			ErrorLog.println("NTIFromShp1Action::readCodeStdInfCsv empty file name");
			return false;
		}

		File file = new File(name1);
		if (!file.exists()) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "がありません");
			return false;
		} else if (!file.canRead()) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "の読み込みが禁止されています");
			return false;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), landReport)) {
			return false;
		}

		int rowN = csvData.getRowCount();
		int columnN;
		// Row 0 is skipped as a header. Rows with fewer than two columns or an empty code are
		// ignored.
		for (int i = 1; i < rowN; i++) {
			columnN = csvData.getColumnCount(i);
			if (columnN < 2) {
				continue;
			}
			String string = csvData.getString(i, 0);
			if (string == null || string.length() == 0) {
				continue;
			}
			if (!StringUtil.isIntegerNumber(string)) {
				landReport.report(Reportable.WARNING,
				    file.getAbsolutePath() + "の"
				    + (i + 1) + "行1列=[" + string + "]が整数ではありません");
				continue;
			}
			int intGraphicCode = StringUtil.parseInt(string);
			// Codes outside 0 to 9999 are reported with their 1-based row number and skipped,
			// which keeps the array indexing in range.
			if (intGraphicCode < 0 || isStdAry.length <= intGraphicCode) {
				landReport.report(Reportable.WARNING,
				    file.getAbsolutePath() + "の"
				    + (i + 1) + "行1列=[" + string + "]が0から"
				    + isStdAry.length + "の範囲にしてください");
				continue;
			}
			// std
			string = csvData.getString(i, 1);
			// Any non-empty text counts as true, for example "1601,std," marks std only. Entries
			// are never cleared, so a repeated code only adds outputs.
			if (string != null && string.length() > 0) {
				isStdAry[intGraphicCode] = true;
			}
			// A third column is optional. When it is missing, the code is routed to std only.
			if (columnN >= 3) {
				// inf
				string = csvData.getString(i, 2);
				if (string != null && string.length() > 0) {
					isInfAry[intGraphicCode] = true;
				}
			}
		}

		return true;
	}

	/**
	 * Decides whether a clipped virtual-line piece is written to std (isStd true) or inf. It
	 * checks the "+修正" marker, then the "+ファイル" prefix, then for segments that duplicate an
	 * earlier line with the same 属性01 value in this tile.
	 */
	private boolean isToSaveVirtualLine(boolean isStd,
	                                    SHPRecord shpRecord,
	                                    int coordN,
	                                    double[] x, double[] y, double[] z,
	                                    NTIFromShp1Info ntiFromShp1Info,
	                                    CheckSegmentTile[] segmentTileArray) {

		// Only logs pieces that are not simple two-point segments. Longer pieces are still
		// processed.
		if (coordN != 2) {
			Chk.wrt("NTIFromShp1Action::isToSaveVirtualLine coordN=" + coordN);
		}
		if (coordN < 2) {
			return false;
		}

		String sting;
		final String STRING修正 = "+修正";
		// A record marked "inf" (case ignored) is never written to std, and one marked "std" is
		// never written to inf.
		if (shpRecord.hasFieldName(STRING修正)) {
			sting = shpRecord.getAttributeString(STRING修正);
			if (sting != null && sting.length() > 0) {
				if (isStd && sting.compareToIgnoreCase("inf") == 0) {
					return false;
				}
				if (!isStd && sting.compareToIgnoreCase("std") == 0) {
					return false;
				}
			}
		}

		// ファイル名の先頭が当該メッシュと異なるものは保存しない
		final String STRING_SHP_NAME = "+ファイル";

		// With tile prefix "ABC", a value of "ABD01" is rejected. A value shorter than the prefix
		// is not compared and passes.
		sting = shpRecord.getAttributeString(STRING_SHP_NAME);
		if (sting != null && sting.length() > 0) {
			String fileNamePre = ntiFromShp1Info.getFileNamePre();
			if (fileNamePre != null && fileNamePre.length() > 0) {
				int preLength = fileNamePre.length();
				if (sting.length() >= preLength &&
				    sting.substring(0, preLength).compareTo(fileNamePre) != 0) {
					return false;
				}
			}
		}

		final String STRING属性01 = "属性01";
		// The duplicate index is keyed by the 属性01 value rather than the record's graphic code.
		// That value must lie within the array bounds or the piece is rejected.
		int graphicCode = shpRecord.getAttributeInt(STRING属性01);
		if (graphicCode < 0 || segmentTileArray.length <= graphicCode) {
			ErrorLog.println("NTIFromShp1Action::isToSaveVirtualLine " +
				"graphicCode=" + graphicCode);
			return false;
		}

		// The first piece for a key always passes and seeds the index. The index covers the tile's
		// XY rectangle, or its degree rectangle when no XY rectangle exists.
		if (segmentTileArray[graphicCode] == null) {

			Rect2d rect2dTotal = ntiFromShp1Info.getRect2dXy();
			if (rect2dTotal == null) {
				rect2dTotal = ntiFromShp1Info.getRect2dDegree();
			}

			segmentTileArray[graphicCode] = new CheckSegmentTile(rect2dTotal,
			    100, 30);
			segmentTileArray[graphicCode].addPolyline(coordN, x, y, z, null);

		} else {

			// 順方向の重複チェックのみで十分
			int xyix0 = 0;
			int xyix1 = 1;

			// Each consecutive vertex pair is tested. For coordN 3 these are (0,1) and (1,2), and
			// any match rejects the whole piece.
			for (int i = 1; i < coordN; i++) {
				if (segmentTileArray[graphicCode].hasSameSegment(
				    x[xyix0], y[xyix0], x[xyix1], y[xyix1], false)) {
					return false;
				}
				xyix0++;
				xyix1++;
			}

			// A piece that passes is added to the index, so a later identical piece in the same
			// tile and output is rejected.
			segmentTileArray[graphicCode].addPolyline(coordN, x, y, z, null);
			return true;
		}

		return true;
	}
}
