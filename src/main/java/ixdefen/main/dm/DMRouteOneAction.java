/*
 * Runs a per-file check over every .dm file in a chosen folder and writes one CSV of findings per
 * file into a second folder. actionPerformed shows the settings dialog, and on OK spawn starts a
 * worker thread that runs process0. process0 wraps the run with a wait cursor, a progress monitor
 * and report lines, then calls process1, which checks both folders. process2 then loads the shared
 * tables once and feeds each readable file to process3. process3 runs the enabled checks into one
 * CheckInfo: annotations against a table, contours crossing chosen class codes through a
 * CheckSegmentTile, and record types. The consecutive counter and point3dWork are instance state
 * shared by the check methods during a run.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMAnnotationTable;
import ixdefen.file.dm.DMCodeTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMReader;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DM ファイル毎チェック実行アクション
 * 
 */
public class DMRouteOneAction extends MeasurableAction
{
	/** メニュー名 */
	private static final String MENU_NAME = "ファイル毎チェック";

	/** CheckSegmentTile のタイル当たりの点数 */
	private static final int POINT_PER_TILE = 20;

	private static final double TOLERANCE1 = 1.E-3;

	private static final double TOLERANCE2 = 1.E-6;

	/** メディエータ */
	private AppMediator appMediator;

	/** ダイアログ */
	private DMRouteOneDialog dmRouteOneDialog;

	////////////////////////////////

	/** 連番 */
	private int consecutive;

	/** ワーク */
	private Point3d point3dWork = new Point3d();

	////////////////////////////////////////////////////////////////

	/**
	 * 構築
	 */
	public DMRouteOneAction(AppMediator appMediator)
	{
		// The menu label is the menu name plus an ellipsis, while the bare name titles the dialog
		// and the status message.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	////////////////////////////////////////////////////////////////

	/**
	 * 初期化
	 */
	void initializeDialog(Reportable report)
	{
		// Resets the inherited measurement state, builds the dialog only on the first call and
		// reuses it afterwards, then hands it the report.
		super.measureInitialize();
		if (dmRouteOneDialog == null) {
			LandFrame frame = appMediator.getLandFrame();
			dmRouteOneDialog = new DMRouteOneDialog(MENU_NAME, appMediator);
			dmRouteOneDialog.initialize();
			dmRouteOneDialog.pack();
			dmRouteOneDialog.setLocationToCenter(frame);
		}
		dmRouteOneDialog.report(report);
	}

	/**
	 * アクション
	 * 
	 * @param e イベント
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Resets the inherited measurement state before a new run is configured.
		super.measureInitialize();
		LandReport report = appMediator.getLandReport();
		appMediator.popReportPanel();
		LandFrame frame = appMediator.getLandFrame();
		@SuppressWarnings("unused")
		boolean extendDm = appMediator.isExtendDm();
		// The first call builds, packs and centres the dialog; later calls only re-run initialize
		// on the same instance.
		if (dmRouteOneDialog == null) {
			dmRouteOneDialog = new DMRouteOneDialog(MENU_NAME, appMediator);
			dmRouteOneDialog.initialize();
			dmRouteOneDialog.pack();
			dmRouteOneDialog.setLocationToCenter(frame);
		} else {
			dmRouteOneDialog.initialize();
		}
		dmRouteOneDialog.show();
		// isOK is read as soon as show returns; if it is false, nothing is checked and no thread
		// is started.
		if (!dmRouteOneDialog.isOK()) return;
		appMediator.messageToStatusbar(null);
		// The checks run on a separate thread, so actionPerformed returns as soon as the thread is
		// started.
		spawn();
	}

	////////////////////////////////////////////////////////////////

	/**
	 * 別スレッドで処理を開始
	 */
	private void spawn()
	{
		Runnable func = new Runnable()
		{
			public void run()
			{
				process0();
			}
		};
		// Each call starts a new plain thread whose only work is process0.
		new Thread(func).start();
	}

	/**
	 * 処理
	 */
	private void process0()
	{
		Performance performance = new Performance();
		LandReport report = appMediator.getLandReport();
		// The opening separator carries memory information, and the finally block writes a
		// matching one when the run ends.
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		report.report(Reportable.REPORT, "ファイル毎チェック開始...");
		LandStatusBar statusBar = appMediator.getLandStatusBar();
		statusBar.message("ファイル毎チェック開始...");
		LandFrame frame = appMediator.getLandFrame();
		Cursor cursor = frame.getCursor();
		// The previous cursor is saved here and restored in finally on every exit path.
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor receives this action, and process2 updates the inherited
			// measureCountAll, measureCountCurrent and measureString0 fields while it loops.
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process1();
		} catch (OutOfMemoryError e) {
			// Running out of memory is caught separately. It requests garbage collection, then
			// warns in both the report and a dialog, and the return still passes through finally.
			java.lang.System.gc();
			report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			report.report(Reportable.WARNING, "エラーで処理を中断しました " + e);
			appMediator.showWarningDialog("エラーで処理を中断しました");
			return;
		} finally {
			frame.setCursor(cursor);
			performance.report(report);
			report.report(Reportable.REPORT, "ファイル毎チェック終了");
			report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			statusBar.message(MENU_NAME + "終了");
			appMediator.showReportLastRow();
			// Set in finally, so the done flag is raised after success, after either caught error,
			// and after the early returns in process1.
			measureProcessDone = true;
		}
	}

	/**
	 * 処理1
	 */
	void process1()
	{
		LandReport report = appMediator.getLandReport();

		// DM ディレクトリ
		String dmFolder = dmRouteOneDialog.getDmFolder();
		// Both folders must exist before any file is read. A missing one only adds a warning, and
		// the run ends without a dialog.
		File folder = new File(dmFolder);
		if (!folder.exists()) {
			report.report(Reportable.WARNING, "ファイル毎チェック フォルダ[" + dmFolder + "]がありません");
			return;
		}

		// CSV ディレクトリ
		String csvFolder = dmRouteOneDialog.getCsvFolder();
		File folder2 = new File(csvFolder);
		if (!folder2.exists()) {
			report.report(Reportable.WARNING, "ファイル毎チェック フォルダ[" + csvFolder + "]がありません");
			return;
		}

		// 処理
		process2(folder, folder2);
		// measureCanceled makes process2 stop at the next file boundary, so the file in progress
		// is still finished before this warning is written.
		if (measureCanceled) {
			report.report(Reportable.WARNING, "ファイル毎チェック 処理が途中でキャンセルされました");
		}
	}

	/**
	 * 処理2
	 * 
	 * @param folder  DM ディレクトリ
	 * @param folder2 CSV ディレクトリ
	 */
	private void process2(File folder, File folder2)
	{
		LandReport report = appMediator.getLandReport();

		// 注記テーブル
		DMAnnotationTable annotationTable = null;
		boolean annotation2 = dmRouteOneDialog.isAnnotation2();
		boolean annotation3 = dmRouteOneDialog.isAnnotation3();
		// The annotation table is read only when at least one annotation check is on. A read
		// failure shows a dialog, and an empty table adds a warning; either one ends the whole run
		// before any file is opened.
		if (annotation2 || annotation3) {
			String filename = dmRouteOneDialog.getAnnotationCsv();
			annotationTable = new DMAnnotationTable();
			if (annotationTable.readCsvFile(filename, report)) {
				if (!annotationTable.hasInfo()) {
					report.report(Reportable.WARNING, "設定ファイルに内容がありません");
					return;
				}
			} else {
				appMediator.showWarningDialog("ファイル毎チェック", filename + "に問題があります。詳細はレポートパネルをみてください");
				return;
			}
		}

		// 等高線チェック
		boolean[] hidden = null;
		if (dmRouteOneDialog.isContour()) {
			// The array is indexed directly by class code, so only codes 0 to 9999 can be
			// selected. getCodeHidden sets entries to true and returns how many it set; for
			// example, selecting code 2101 sets hidden[2101].
			hidden = new boolean[10000];
			int hiddenCount = dmRouteOneDialog.getCodeHidden(hidden, report);
			if (hiddenCount != 0) {
				boolean extendDm = appMediator.isExtendDm();
				report.report(Reportable.REPORT, "道路・河川・家屋・法面などの分類コードの数=" + hiddenCount);
				// Each selected code is listed with its name, in ascending code order.
				for (int i = 0; i < hidden.length; ++i) {
					if (hidden[i]) {
						report.report(Reportable.REPORT, " " + i + " " + DMInfo.getCodeName(i, true, extendDm));
					}
				}
			} else {
				report.report(Reportable.REPORT, "道路・河川・家屋・法面などの分類コードは指定されていません");
			}
		}

		// DM ファイルの一覧
		File[] files = folder.listFiles();
		// listFiles returns null when the path is not a readable directory, so null is handled the
		// same way as an empty folder.
		if (files == null || files.length == 0) {
			report.report(Reportable.WARNING, folder.getAbsolutePath() + "にはファイルがありません");
			return;
		}

		// *.dm の一覧
		ArrayList<File> list = new ArrayList<File>(files.length);
		for (int i = 0; i < files.length; ++i) {
			String name = files[i].getName();
			// Only the top level of the folder is scanned, and entries are kept by extension
			// alone.
			if (StringUtil.isSameExtension(name, ".dm")) {
				list.add(files[i]);
			}
		}
		if (list.size() == 0) {
			report.report(Reportable.WARNING, folder.getAbsolutePath() + "にはDMデータファイルがありません");
			return;
		}
		// files now holds only DM files, so the progress count and the labels below count only
		// those.
		files = list.toArray(new File[0]);
		report.report(Reportable.REPORT, "DMデータファイルの数=" + files.length);

		// レコードタイプテーブル
		DMCodeTable codeTable = null;
		if (dmRouteOneDialog.isRecordTypeCheck()) {
			String filename = dmRouteOneDialog.getRecordTypeCsv();
			// A missing name, a missing file or an unreadable table only adds a warning. codeTable
			// then stays null and the other checks still run.
			if (filename != null && filename.length() > 0) {
				File file = new File(filename);
				if (file.exists()) {
					codeTable = DMCodeTable.readCsvFile(file.getAbsolutePath(), report);
					if (codeTable == null) {
						report.report(Reportable.WARNING, file.getAbsolutePath() + "に問題があったので、レコードタイプチェックは行いません");
					}
				} else {
					report.report(Reportable.WARNING, "レコードタイプチェックの設定ファイルが存在しません");
				}
			} else {
				report.report(Reportable.WARNING, "レコードタイプチェックの設定ファイルが指定されていません");
			}
		}

		// ファイル毎の処理
		measureString0 = null;
		measureString1 = null;
		// The total is the number of DM files, while the current index is zero-based. With 5
		// files, the first pass sets measureCountCurrent to 0 and the label to "1/5 name".
		measureCountAll = files.length;
		for (int i = 0; i < files.length; ++i) {
			if (measureCanceled)
				break;
			File file = files[i];
			measureCountCurrent = i;
			measureString0 = (i + 1) + "/" + files.length + " " + file.getName();
			DMData data = createDmData(file);
			// Files that fail to read are skipped; createDmData has already reported why.
			if (data == null)
				continue;
			process3(data, annotationTable, hidden, codeTable, folder2);
		}
	}

	/**
	 * 処理3
	 * 
	 * @param data        DM データ
	 * @param aTable      注記テーブル
	 * @param codeHidden  コード(true=等高線と交差チェックする)
	 * @param codeTable   コードテーブル(レコードタイプチェック)
	 * @param outputDir   出力フォルダ
	 */
	private void process3(DMData data, DMAnnotationTable aTable, boolean[] codeHidden, DMCodeTable codeTable, File outputDir)
	{
		LandReport report = appMediator.getLandReport();
		// A fresh CheckInfo per file keeps each CSV limited to that file's findings.
		CheckInfo info = new CheckInfo(100);
		if (aTable != null && dmRouteOneDialog.isAnnotation2()) {
			processAnnotation2(data, aTable, info);
		}
		if (aTable != null && dmRouteOneDialog.isAnnotation3()) {
			processAnnotation3(data, aTable, info);
		}
		if (dmRouteOneDialog.isContour()) {
			double distance = dmRouteOneDialog.getDistance();
			// The distance is squared once, so the end-point tests compare squared lengths without
			// a square root; for example, a distance of 0.5 becomes 0.25.
			double distance2 = distance * distance;
			double widthValue = dmRouteOneDialog.getWidthValue();
			processHidden0(data, codeHidden, distance2, widthValue, info);
		}
		if (dmRouteOneDialog.isRecordTypeCheck()) {
			if (dmRouteOneDialog.isRecordTypeRecord()) {
				DMCodeAction.processRecord(data, codeTable, info);
			}
			if (dmRouteOneDialog.isRecordTypeFigure()) {
				DMCodeAction.processFigure(data, codeTable, info);
			}
		}
		// A CSV is written only when something was listed. Its name joins a fixed prefix with
		// StringUtil.getBodyName of the DM file name.
		if (info.size() > 0) {
			String bodyname = StringUtil.getBodyName(data.getFileName());
			File outputfile = new File(outputDir, "ファイル毎チェック_" + bodyname + ".csv");
			info.saveCsv(outputfile, report);
			report.report(Reportable.WARNING, data.getFileName() + "でのリストアップ項目数=" + info.size());
		} else {
			report.report(Reportable.REPORT, data.getFileName() + "でのリストアップ項目数=0");
		}
	}

	/**
	 * 処理2
	 * 
	 * @param data   DM データ
	 * @param table  テーブル
	 * @param info   情報
	 */
	private void processAnnotation2(DMData data, DMAnnotationTable table, CheckInfo info)
	{
		// 注記を取り出す
		Object[] objs = data.getElementArray();
		int count = objs.length;
		// The counter is reset at the start of each check, so numbering restarts at (1) for every
		// check, even within one file.
		this.consecutive = 0;
		for (int i = 0; i < count; ++i) {
			if (objs[i] instanceof DMAnnotation) {
				DMAnnotation annotation = (DMAnnotation) objs[i];
				// Annotations are matched on class code and text height only. Every annotation
				// that matches no table entry is listed.
				if (!table.isMatch(annotation.getClassCode(), annotation.getTextHeight())) {
					// AppOpt.hide receives the count before the increment, while the message shows
					// the incremented value. When it returns true, the text becomes "####", the
					// coordinate is formatted as hidden, and no element or point is attached.
					boolean hide = AppOpt.hide(consecutive++);
					Point3d point = new Point3d(annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ());
					String message = "(" + consecutive + ") " + data.getFileName()
							+ " : 設定ファイルにない分類コード・字大の注記 " + (hide ? "####" : DMInfo.getMessage(annotation, false)) + " "
							+ Fmt.getCoord(point, hide);
					info.addInfo(message, hide ? null : annotation, hide ? null : point);
				}
			}
		}
	}

	/**
	 * 処理3
	 * 
	 * @param data   DM データ
	 * @param table  テーブル
	 * @param info   情報
	 */
	private void processAnnotation3(DMData data, DMAnnotationTable table, CheckInfo info)
	{
		// 注記を取り出す
		Object[] objs = data.getElementArray();
		int count = objs.length;
		this.consecutive = 0;
		for (int i = 0; i < count; ++i) {
			if (objs[i] instanceof DMAnnotation) {
				DMAnnotation annotation = (DMAnnotation) objs[i];
				// Same as the height check, but the text spacing must also match a table entry.
				if (!table.isMatch(annotation.getClassCode(), annotation.getTextHeight(), annotation.getTextSpace())) {
					boolean hide = AppOpt.hide(consecutive++);
					Point3d point = new Point3d(annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ());
					String message = "(" + consecutive + ") " + data.getFileName()
							+ " : 設定ファイルにない分類コード・字大・字隔の注記 " + (hide ? "####" : DMInfo.getMessage(annotation, false)) + " "
							+ Fmt.getCoord(point, hide);
					info.addInfo(message, hide ? null : annotation, hide ? null : point);
				}
			}
		}
	}

	/**
	 * 重複図形の比較
	 * 
	 * @param data          DM データ
	 * @param targetCodes   コード(true=等高線と交差チェックする)
	 * @param sqDistance    端点からこの距離以内の交点は無視する(距離の2乗)
	 * @param widthValue    重複図線の幅
	 * @param info          情報
	 */
	private void processHidden0(DMData data, boolean[] targetCodes, double sqDistance, double widthValue,
			CheckInfo info)
	{
		LandReport report = appMediator.getLandReport();

		// 等高線端点の接続処理
		DMContourCheckAction.checkContourTermConnect1(data, null, null, null, null);

		// 削除を消す
		data.removeDeleted();

		// 多角線、曲線を取り出す
		DMPolyline[] polylines = data.getDmPolylineArray();
		// A null array is reported and skipped; an empty array just makes the loop below do
		// nothing.
		if (polylines == null) {
			report.report(Reportable.REPORT, data.getFullName() + "には面・線要素がありません");
			return;
		}

		// 等高線と重複図形の比較
		this.consecutive = 0;
		// A separate tile is built for each selected code, so the work repeats once per selected
		// code.
		for (int code = 0; code < targetCodes.length; ++code) {
			if (targetCodes[code]) {
				processHidden1(data, polylines, code, sqDistance, widthValue, info);
			}
		}
	}

	/**
	 * 重複図形の比較
	 * 
	 * @param data          DM データ
	 * @param linesAndCurves   線と曲線
	 * @param code             分類コード
	 * @param sqDistance       端点からこの距離以内の交点は無視する(距離の2乗)
	 * @param widthValue       重複図線の幅
	 * @param info          情報
	 */
	private void processHidden1(DMData data, DMPolyline[] linesAndCurves, int code, double sqDistance,
			double widthValue, CheckInfo info)
	{
		boolean extendDm = appMediator.isExtendDm();
		String codeName = DMInfo.getCodeName(code, true, extendDm);

		// 比較対称の図形のコード
		CheckSegmentTile segmentTile = createCheckSegmentTile(data, linesAndCurves, code);

		// 等高線と比較
		for (int i = 0; i < linesAndCurves.length; ++i) {
			if (!linesAndCurves[i].isContour())
				continue;
			// Only contours whose hidden kind is 0 are compared.
			if (linesAndCurves[i].getHiddenKind() != 0)
				continue;
			int size0 = linesAndCurves[i].getCount();
			// The returned polyline is compared with the contour by vertex count. An equal count
			// means nothing was added, a lower count is logged and skipped, and a higher count
			// goes on to processHidden2.
			Polyline3d polyline = segmentTile.getIntersectedPolyline(size0, linesAndCurves[i].getX(), linesAndCurves[i].getY(),
					linesAndCurves[i].getZ(), true, false);
			// A null result ends the comparison for all remaining contours of this code, not just
			// this one.
			if (polyline == null) return;
			int size1 = polyline.size();
			if (size1 == size0) continue;
			if (size1 <  size0) {
				ErrorLog.println("DMRouteOneAction::processHidden1 size0=" + size0 + " size1=" + size1);
				continue;
			}
			processHidden2(linesAndCurves[i], polyline, codeName, sqDistance, widthValue, segmentTile, info);
		}
	}

	/**
	 * 重複図形の比較
	 * 
	 * @param contour1          等高線
	 * @param polyline1         交点
	 * @param codeName          コード名称
	 * @param sqDistance        端点からこの距離以内の交点は無視する(距離の2乗)
	 * @param widthValue        重複図線の幅
	 * @param segmentTile       TILE
	 * @param info              情報
	 */
	private void processHidden2(DMPolyline contour1, Polyline3d polyline1,
		String codeName, double sqDistance, double widthValue, CheckSegmentTile segmentTile, CheckInfo info)
	{
		int size0 = contour1.getCount();
		double[] x0 = contour1.getX();
		double[] y0 = contour1.getY();
		double[] z0 = contour1.getZ();
		int size1 = polyline1.size();
		double[] x1 = polyline1.getX();
		double[] y1 = polyline1.getY();
		double[] z1 = polyline1.getZ();

		// 端点からこの距離以内の場合はリストアップしない
		int iFrom = 0;
		// A flag marks each vertex of the intersected polyline that will be listed. Only vertices
		// lying on a tile segment are considered, and iFrom tracks the last such vertex.
		boolean[] flag = new boolean[size1];
		for (int j = 0; j < size1; ++j) {
			if (!segmentTile.isOnSegment(x1[j], y1[j]))
				continue;
			// If the stretch from iFrom to j runs entirely within widthValue of the feature, the
			// contour is following the feature rather than crossing it. The earlier vertex is then
			// unflagged and j is not listed.
			if (isPartNear0(size1, x1, y1, iFrom, j, widthValue, segmentTile)) {
				flag[iFrom] = false;
				iFrom = j;
				continue;
			}
			double a = x1[j] - x0[0];
			double b = y1[j] - y0[0];
			// Crossings near either contour end are dropped. With sqDistance 0.25 and the first
			// vertex at (10,0), a crossing at (10,0.3) gives 0.09 and is not listed.
			if ((a * a + b * b) <= sqDistance) {
				// リストアップしない
			} else {
				a = x1[j] - x0[size0 - 1];
				b = y1[j] - y0[size0 - 1];
				if ((a * a + b * b) <= sqDistance) {
					// リストアップしない
				} else {
					flag[j] = true; // リストアップする
				}
			}
			iFrom = j;
		}

		// 最終セグメントの確認
		if (isPartNear0(size1, x1, y1, iFrom, size1 - 1, widthValue, segmentTile)) {
			flag[iFrom] = false;
		}

		// リストアップ
		for (int j = 0; j < size1; ++j) {
			if (!flag[j]) continue;
			// consecutive keeps counting across every code checked in the same file, because
			// processHidden0 resets it only once.
			++consecutive;
			Point3d point = new Point3d(x1[j], y1[j], z1[j]);
			String message = "(" + consecutive + ") 等高線と" + codeName + "の交差";
			info.addInfo(message, null, point);
		}
	}

	/**
	 * 線分上にまとまって図形があるかチェック
	 * 
	 * @param count         全頂点数
	 * @param x             X座標列
	 * @param y             Y座標列
	 * @param iFrom         コーナー(含む)
	 * @param iTo           コーナー(含む)
	 * @param distance      距離許容差[m]
	 * @param segmentTile   TILE
	 */
	private boolean isPartNear0(int count, double[] x, double[] y, int iFrom, int iTo,
		double distance, CheckSegmentTile segmentTile)
	{
		// The start vertex is tested, then each later vertex up to iTo along with the midpoint
		// before it. For iFrom 2 and iTo 4 the points are v2, mid(2,3), v3, mid(3,4) and v4, and
		// every one must be near the feature.
		if (!isPartNear1(x[iFrom], y[iFrom], distance, segmentTile))
			return false;
		int ifrom = iFrom;
		for (int ito = iFrom + 1; ito <= iTo; ++ito) {
			double xx = (x[ifrom] + x[ito]) / 2.;
			double yy = (y[ifrom] + y[ito]) / 2.;
			if (!isPartNear1(xx, yy, distance, segmentTile))
				return false;
			if (!isPartNear1(x[ito], y[ito], distance, segmentTile))
				return false;
			ifrom++;
		}
		return true;
	}

	/**
	 * 線分上にまとまって図形があるかチェック
	 * 
	 * @param x   X座標
	 * @param y   Y座標
	 * @param d   距離許容差[m]
	 * @param st  TILE
	 * @return   true=まとまって図形がある
	 */
	private boolean isPartNear1(double x, double y, double d, CheckSegmentTile st)
	{
		// The search box is 2d on each side around the point, and the nearest point found is
		// written into the shared point3dWork.
		Object near = st.pickNearest(x - d, y - d, x + d, y + d, point3dWork);
		if (near == null) return false;
		double a = point3dWork.x - x;
		double b = point3dWork.y - y;
		// The test is a strict less-than on the squared distance. With d 0.2 and an offset of
		// (0.1,0.1), 0.02 < 0.04 gives true.
		if ((a * a + b * b) < d * d) {
			return true;
		}
		return false;
	}

	/**
	 * 比較対称の図形
	 * 
	 * @param data              DM データ
	 * @param linesAndCurves    線と曲線
	 * @param classCode         分類コード
	 * @return CheckSegmentTile
	 */
	private CheckSegmentTile createCheckSegmentTile(DMData data, DMPolyline[] linesAndCurves, int classCode)
	{
		// The tile works on a copy of the sheet rectangle and is sized by the whole file's vertex
		// count, even though it holds only one code.
		Rect2d rect = (Rect2d) data.getSheetRect().clone();
		int vertexCount = data.getVertexCount(false);
		CheckSegmentTile segmentTile = new CheckSegmentTile(rect, vertexCount, POINT_PER_TILE);
		for (int i = 0; i < linesAndCurves.length; ++i) {
			if (linesAndCurves[i].getClassCode() != classCode) continue;
			// Polylines with figure kind 99 are not added, even when their class code matches.
			if (linesAndCurves[i].getFigureKind() == 99) continue;
			segmentTile.addPolyline(
				linesAndCurves[i].getCount(),
				linesAndCurves[i].getX(), linesAndCurves[i].getY(), linesAndCurves[i].getZ(),
				linesAndCurves[i]);
		}
		return segmentTile;
	}

	/**
	 * 読み込み
	 */
	private DMData createDmData(File file)
	{
		LandFrame frame = appMediator.getLandFrame();
		LandReport report = appMediator.getLandReport();

		// DMReader
		ArrayList[][] annotationList = null;
		ArrayList[][] segmentList = null;
		ArrayList[][] circleList = null;
		boolean[] check = null;
		boolean annotation = false;
		boolean segment = false;
		DMReader reader = new DMReader();

		try {
			// The reader is given null lists, a null check array and false flags. Its result is
			// returned as is.
			DMData data = reader.readDmFile0(file.getAbsolutePath(), file.getName(),
				true, annotationList, segmentList, circleList, check, report,
				annotation, segment, frame);
			if (data == null)
				return null;
			return data;
		} catch (DMFormatException e) {
			report.report(Reportable.WARNING, file.getAbsolutePath() + "のフォーマットに問題がありリードできません");
			return null;
		} catch (Exception e) {
			report.report(Reportable.WARNING, file.getAbsolutePath() + "がリードできません");
			return null;
		}
	}

	/**
	 * レコードタイプのチェック
	 * 
	 * @param processRecord
	 * @param processFigure
	 */
	private void processRecordType(boolean processRecord, boolean processFigure)
	{
	}
}
