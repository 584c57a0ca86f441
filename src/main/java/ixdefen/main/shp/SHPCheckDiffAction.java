/*
 * Compares shape data against a reference folder and lists every polyline, polygon or point that
 * has no matching geometry there. The reference folder can hold shapefiles, DM data files, or
 * both. actionPerformed validates the dialog input on the event thread and then starts a worker
 * thread. The worker runs runProcess, then runCheck, then checkFolders; checkFolders handles each
 * target shape through checkOneShape, which calls checkShapeData, which calls processPoly or
 * processPoint. setUp builds the DM lookup structures and the reusable work lists once per run,
 * and tearDown or the finally block of runProcess releases them. Mismatches go into two CheckInfo
 * lists: one holds every difference, and the other holds only the elements whose edit flag was
 * newly set to 1.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.dm.DMReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkCancelHelpDialog;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;

/**
 * シェープファイルを参照フォルダのシェープファイルまたはDMデータと比較し、同じ図形がないものをリストアップする<br>
 * 編集フラグを設定した場合は「元に戻す」はできない<br>
 */
public class SHPCheckDiffAction extends MeasurableAction
{
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME_0 = "シェープ 変更チェック";
	public static final String MENU_NAME_1 = "変更チェック";
	/**
	 * Name of the integer attribute that marks an element as edited; 1 means edited, and
	 * getEditedIndex can create the field on demand.
	 */
	private static final String FIELD_NAME_EDITED = "編集フラグ";

	/**
	 * Per-tile capacity hint passed to the RectChecker and PointChecker spatial indexes built for
	 * reference data.
	 */
	private static final int RECTANGLE_PER_TILE = 30;
	private static final int POINT_PER_TILE = 30;
	/**
	 * A reference file corresponds to a target when its name equals the target's name or starts
	 * with the target's body name followed by this separator.
	 */
	private static final String FILENAME_SEPARATOR = "_";
	private String menuName;
	private AppMediator appMediator;
	/**
	 * Both flags are decided by setUp from the reference folder's contents; referDm stays true
	 * only if DM reading produced at least one element.
	 */
	private boolean referShape;
	private boolean referDm;
	/**
	 * DM-derived indexes, built once in setUp and shared by every target shape in the run; each
	 * stays null when the DM data has no elements of that kind.
	 */
	private RectChecker rectCheckerPolyline2dDm;
	private PointChecker pointCheckerPoint2dDm;

	/**
	 * Running mismatch counter for the shape currently being checked; checkShapeData resets it,
	 * and the process methods increment it and use the new value as the entry number.
	 */
	private int consecutive;
	/**
	 * Result buffers reused by every getRectByRectangle query so no list is allocated per element;
	 * they exist only between setUp and tearDown.
	 */
	private ArrayList arrayListWorkShp;
	private ArrayList arrayListWorkDm;
	/**
	 * Scratch bounding box of the polyline being processed, overwritten on each processPoly call.
	 */
	private Rect2d rect2dWork = new Rect2d();

	/**
	 * Created on first use and then reused, so the user's previous settings can be reinitialized
	 * rather than rebuilt.
	 */
	private SHPCheckDiffDialog shpCheckDiffDialog;

	/**
	 * コンストラクタ
	 */
	public SHPCheckDiffAction(String menuName, AppMediator appMediator)
	{
		// The menu entry shows the name with an ellipsis because a dialog opens before anything
		// runs.
		super(menuName + "...");

		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	/**
	 * ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		// Runs on the event thread: resets the measurement state, shows the dialog, validates its
		// choices, and only then hands the work to a background thread via spawn.
		super.measureInitialize();
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centers the dialog; later calls only reinitialize it,
		// so its size and position are kept.
		if (shpCheckDiffDialog == null)
		{
			shpCheckDiffDialog = new SHPCheckDiffDialog(menuName, appMediator);
			shpCheckDiffDialog.initialize();
			shpCheckDiffDialog.pack();
			shpCheckDiffDialog.setLocationToCenter(landFrame);
		}
		else
		{
			shpCheckDiffDialog.initialize();
		}
		shpCheckDiffDialog.setVisible(true);
		// A cancelled dialog ends the action with no report and no thread started.
		if (shpCheckDiffDialog.isOK() == false)
		{
			return;
		}

		appMediator.messageToStatusbar(null);
		// Checking the already open shapes needs loaded shape data; checking a folder instead
		// needs that folder to exist.
		if (shpCheckDiffDialog.isTargetOpen())
		{
			if (appMediator.getShpDataArray() == null)
			{
				OkHelpDialog.showDialog(menuName, "開かれているシェープデータがありません",
						"SHPCheckDiffDialog", appMediator.getLandFrame());
				return;
			}
			// Setting the edit flag writes attribute values directly and cannot be undone, so the
			// user must confirm before anything starts.
			if (shpCheckDiffDialog.isSetEdited())
			{ // [元に戻す]は処理できないのでここで警告する
				if (OkCancelHelpDialog.showDialog(menuName, "[" + FIELD_NAME_EDITED + "]をセットした場合「元に戻す」はできません",
						"SHPCheckDiffDialog", appMediator.getLandFrame()) == false)
				{
					return;
				}
			}
		}
		else
		{
			String folderShp = shpCheckDiffDialog.getFolderShp();
			if (new File(folderShp).exists() == false)
			{
				OkHelpDialog.showDialog(menuName, "フォルダ" + folderShp + "がありません",
						"SHPCheckDiffDialog", appMediator.getLandFrame());
				return;
			}
		}
		// The reference folder is required in both modes.
		String folderRefer = shpCheckDiffDialog.getFolderRefer();
		if (new File(folderRefer).exists() == false)
		{
			OkHelpDialog.showDialog(menuName, "フォルダ" + folderRefer + "がありません",
					"SHPCheckDiffDialog", appMediator.getLandFrame());
			return;
		}

		// The check can take long, so it runs off the event thread and keeps the UI responsive
		// while the monitor shows progress.
		spawn();
	}

	/**
	 * Starts a plain thread with no handle kept; progress and cancellation go through the
	 * inherited measurement fields.
	 */
	private void spawn()
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				runProcess();
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * メイン処理
	 */
	private void runProcess()
	{
		// Shows a wait cursor and a progress monitor around runCheck; the finally block restores
		// the cursor and drops all per-run structures even when the run fails or is cancelled.
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor saveCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			MonitorMulti monitor = new MonitorMulti(this, this.menuName);
			monitor.spawn(appMediator.getLandFrame());
			runCheck(monitor);
		}
		catch (OutOfMemoryError e)
		{
			// Running out of memory is reported in the log and in a warning dialog instead of
			// ending the thread silently.
			System.gc();

			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため" + this.menuName + "が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally
		{
			// Setting measureProcessDone marks the run finished, and clearing the checkers and
			// work lists frees the possibly large reference data for the next run.
			landFrame.setCursor(saveCursor);
			measureProcessDone = true;
			rectCheckerPolyline2dDm = null;
			pointCheckerPoint2dDm = null;
			arrayListWorkShp = null;
			arrayListWorkDm = null;
		}
	}

	/**
	 * シェープファイルのチェック
	 */
	private void runCheck(MonitorMulti monitor)
	{
		// Wraps checkFolders with start and end reports, timing and memory figures, and then
		// publishes the result lists to the application.
		Performance performance = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, this.menuName + "開始...");
		appMediator.messageToStatusbar(this.menuName + "開始...");
		shpCheckDiffDialog.report(report);

		// checkInfo1 collects every element without a match; checkInfo2 collects only elements
		// whose edit flag was changed by this run.
		CheckInfo checkInfo1 = new CheckInfo(1000);
		CheckInfo checkInfo2 = new CheckInfo(1000);
		checkFolders(checkInfo1, checkInfo2, monitor);

		appMediator.updateDraw();
		performance.report(report);
		if (measureCanceled)
		{
			report.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		}
		report.report(Reportable.REPORT, this.menuName + "終了");
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(this.menuName + "終了");

		// Results are published only for a completed run; a cancelled run leaves the previous
		// check information in place.
		if (measureCanceled == false)
		{
			// 検査情報を表示する
			appMediator.setCheckInfoConfirm(checkInfo2);
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfo1, this.menuName);

			// 表示する検査情報は１つだけ
			if (checkInfo2.size() > 0)
			{
				// Only one list panel is raised: the changed-flag list takes precedence over the
				// full mismatch list, and nothing is raised when both lists are empty.
				appMediator.popCoordListPanelConfirm();
			}
			else if (checkInfo1.size() > 0)
			{
				appMediator.popCoordListPanelChecked1();
			}
		}
		appMediator.showReportLastRow();
	}

	/**
	 * フォルダごとのチェック
	 */
	private void checkFolders(CheckInfo checkInfo1, CheckInfo checkInfo2, MonitorMulti monitor)
	{
		// The folders are checked again here because this runs later on the worker thread, and
		// their contents are read only now.
		LandReport report = appMediator.getLandReport();
		String folderRefer = shpCheckDiffDialog.getFolderRefer(); // 対応図形ファイルがあるフォルダ
		File folderReferrer = new File(folderRefer);
		if (folderReferrer.exists() == false)
		{
			report.report(Reportable.WARNING, "フォルダ" + folderRefer + "がありません");
			return;
		}
		File[] shpFiles = folderReferrer.listFiles();
		if (shpFiles == null || shpFiles.length == 0)
		{
			report.report(Reportable.WARNING, "フォルダ" + folderRefer + "にはファイルがありません");
			return;
		}
		// 参照するファイル系統を調査
		setUp(folderReferrer, monitor);
		// setUp has just scanned the reference folder; with no usable shapefile or DM data there
		// is nothing to compare against.
		if (referShape == false && referDm == false)
		{
			report.report(Reportable.WARNING, "フォルダ" + folderRefer + "には参照できるデータがありません");
			return;
		}

		if (shpCheckDiffDialog.isTargetOpen() == false)
		{
			String folderShp = shpCheckDiffDialog.getFolderShp(); // チェックするシェープファイルがあるフォルダ
			File folder = new File(folderShp);
			if (folder.exists() == false)
			{
				report.report(Reportable.WARNING, "フォルダ" + folderShp + "がありません");
				return;
			}
			File[] files = folder.listFiles();
			if (files == null || files.length == 0)
			{
				report.report(Reportable.WARNING, "フォルダ" + folderShp + "にはファイルがありません");
				return;
			}

			// .shpだけを抽出してテーブルを作成する
			ArrayList arrayListResult = new ArrayList(files.length);
			// Only files with a .shp extension become targets; other files in the folder are
			// ignored.
			for (int i = 0; i < files.length; i++)
			{
				String fileName = files[i].getName();
				if (StringUtil.isSameExtension(fileName, ".shp"))
				{
					arrayListResult.add(files[i]);
				}
			}
			int len = arrayListResult.size();
			if (len == 0)
			{
				report.report(Reportable.WARNING, "フォルダ" + folderShp + "にはシェープファイルがありません");
				return;
			}

			for (int i = 0; i < len; i++)
			{
				File thisFile = (File) arrayListResult.get(i);
				measureString0 = (i + 1) + "/" + len + " " + thisFile.getName();
				// Each target file is read, checked and then left for the garbage collector, so
				// only one target is held at a time; a file that cannot be read returns null and
				// is skipped.
				SHPData shpdThis = SHPReadAction.readShpFile(thisFile, appMediator);
				if (shpdThis != null)
				{
					checkOneShape(shpdThis, shpFiles, checkInfo1, checkInfo2, monitor);
				}
				// Cancellation is polled between files; returning here skips tearDown, but
				// runProcess clears the same fields in its finally block.
				if (measureCanceled)
				{
					return;
				}
			}
		}
		else
		{
			// In open-shape mode the shapes already loaded in the application are checked in
			// place, so setting the edit flag changes the loaded data.
			SHPData[] thisShapes = appMediator.getShpDataArray();
			if (thisShapes == null)
			{
				report.report(Reportable.WARNING, "開かれているシェープデータがありません");
				return;
			}
			for (int i = 0; i < thisShapes.length; i++)
			{
				report.report(Reportable.REPORT, thisShapes[i].getFileName());
				measureString0 = (i + 1) + "/" + thisShapes.length + " " + thisShapes[i].getFileName();
				checkOneShape(thisShapes[i], shpFiles, checkInfo1, checkInfo2, monitor);
				if (measureCanceled)
				{
					return;
				}
			}
		}
		// Reached only when every target was processed without cancellation.
		tearDown();
	}

	/**
	 * 単一のシェープファイルのチェック
	 * @param shpdThis
	 * @param referShapes 参照ファイルの配列
	 * @param checkInfo1
	 * @param checkInfo2
	 * @param monitor
	 */
	private void checkOneShape(SHPData shpdThis, File[] referShapes, CheckInfo checkInfo1, CheckInfo checkInfo2, MonitorMulti monitor)
	{
		// Finds the reference shapefiles that correspond to one target, then runs checkShapeData
		// against them and against any DM structures, and reports the mismatch count.
		LandReport report = appMediator.getLandReport();
		if (shpdThis.getRecordArrayAlive() == null)
		{
			report.report(Reportable.WARNING, "" + shpdThis.getFullName() + "にレコードがありません");
			return;
		}
		boolean setEdited = shpCheckDiffDialog.isSetEdited();
		boolean ignoreEdited = shpCheckDiffDialog.isIgnoreEdited(); // boolean 処理をスキップする
		ArrayList arrayListResult = new ArrayList(referShapes.length);
		SHPData[] shpdVersus = null;
		// 対応する図形ファイルがあるか調べる
		if (referShape)
		{
			// For a target named road.shp, the files road.shp and road_2.shp in the reference
			// folder correspond to it, but roads.shp does not, because it lacks the separator
			// after the body name.
			String thisShapeName = shpdThis.getFileName();
			String body = StringUtil.getBodyName(thisShapeName);
			String beginWith = body + FILENAME_SEPARATOR;
			for (int j = 0; j < referShapes.length; j++)
			{
				String fileName = referShapes[j].getName();
				// 同一のファイル、またはファイル名の本体に接尾辞が付いたファイル
				if (StringUtil.isSameExtension(fileName, ".shp"))
				{
					// The reference files are read again for every target because each target can
					// have a different set of corresponding files.
					if (fileName.compareTo(thisShapeName) == 0 // 同じ図面
							|| fileName.indexOf(beginWith) == 0)
					{
						SHPData shpdVs = SHPReadAction.readShpFile(referShapes[j], appMediator);
						// 読み取れなければnull
						if (shpdVs != null)
						{
							arrayListResult.add(shpdVs);
						}
					}
				}
			}
			// With no corresponding shapefile the target can still be compared with DM data; only
			// when no DM data exists is it skipped with a report.
			if (arrayListResult.isEmpty())
			{
				if (referDm == false)
				{
					report.report(Reportable.REPORT, "" + thisShapeName + "に対応するファイルが参照フォルダにありません");
					return;
				}
			}
			else
			{
				// The list holds only SHPData, so copying it into a typed array keeps the element
				// order in which the files were listed.
				Object[] versus = arrayListResult.toArray();
				shpdVersus = new SHPData[versus.length];
				System.arraycopy(versus, 0, shpdVersus, 0, versus.length);
			}
		}

		// A null shpdVersus means the comparison uses the DM structures alone.
		int consecutive = checkShapeData(
				shpdThis,
				shpdVersus,
				setEdited,
				ignoreEdited,
				false,
				checkInfo1,
				checkInfo2);
		// The report names only the first corresponding file even when several were combined into
		// one index.
		if (shpdVersus != null)
		{
			report.report(Reportable.REPORT,
					shpdThis.getFullName() + "と" + shpdVersus[0].getFullName() + "で異なる図形のリストアップ数=" + consecutive);
		}
		else
		{
			report.report(Reportable.REPORT,
					shpdThis.getFullName() + "とDMデータで異なる図形のリストアップ数=" + consecutive);
		}
	}

	/**
	 * 単一のシェープファイルのチェックとリストアップ
	 * @param polys
	 * @param shpVersus
	 * @param setEdited
	 * @param ignoreEdited
	 * @param markChanged trueなら変更マークを付け直す
	 * @param checkInfo1
	 * @param checkInfo2
	 * @return 不一致数
	 */
	public int checkShapeData(
			SHPData polys,
			SHPData[] shpVersus,
			boolean setEdited,
			boolean ignoreEdited,
			boolean markChanged,
			CheckInfo checkInfo1,
			CheckInfo checkInfo2)
	{
		// Resets the mismatch counter, builds a spatial index of the reference shapes, and passes
		// each target element to processPoly or processPoint; the return value is the number of
		// elements listed for this shape.
		LandReport report = appMediator.getLandReport();
		consecutive = 0;

		// Only the first reference file's shape type is compared; on a mismatch nothing is checked
		// and 0 is returned.
		if (shpVersus != null && polys.getShapeType() != shpVersus[0].getShapeType())
		{
			// 図形の違うシェープはチェックしない
			report.report(Reportable.WARNING, "" + polys.getFileName() + "のシェープタイプが異なります");
			return consecutive;
		}
		// メッセージに付け加えるファイル名
		String thisFileName = polys.getFileName();

		// Polylines and polygons share one path; a shape that is neither polyline nor point passes
		// through both branches untouched and returns 0.
		if (polys.isPoly())
		{
			RectChecker checkerRect = null;
			if (shpVersus != null)
			{
				// If the reference index cannot be used, processing can still continue when a DM
				// polyline index exists, because processPoly queries both.
				checkerRect = createRectChecker(shpVersus);
				if (checkerRect == null)
				{
					report.report(Reportable.WARNING, "" + shpVersus[0].getFullName() + "にレコードがありません");
					// DMデータを作成できていれば動作継続
					if (rectCheckerPolyline2dDm == null)
					{
						return consecutive;
					}
				}
			}
			SHPPolyline[] pArray = polys.getPolylineArray();
			if (pArray == null)
			{
				report.report(Reportable.WARNING, "" + polys.getFullName() + "にポリライン・ポリゴンがありません");
				return consecutive;
			}
			// The flag column is looked up through the first element without creating it; -1 means
			// the field is absent, so ignoreEdited has no effect.
			int fieldOfEdit = getEditedIndex(pArray[0], false);
			measureCountAll = pArray.length;
			for (int idx = 0; idx < pArray.length; idx++)
			{
				measureCountCurrent = idx;
				// When markChanged is set, every element's changed mark is cleared first, so
				// afterwards only the elements found unmatched in this pass carry it.
				if (markChanged)
				{
					pArray[idx].setChanged(false);
				}

				boolean process = true;
				// Elements already flagged 1 are skipped when ignoreEdited is on, so elements
				// handled in an earlier run are not listed again.
				if (ignoreEdited && fieldOfEdit >= 0)
				{
					if (pArray[idx].getAttributeInt(fieldOfEdit) == 1)
					{
						process = false; // 処理しない
					}
				}
				if (process)
				{
					processPoly(pArray[idx], checkerRect, setEdited, markChanged, thisFileName, checkInfo1, checkInfo2);
				}
			}
		}
		else if (polys.isPoint())
		{
			PointChecker checkerPoint = null;
			if (shpVersus != null)
			{
				// createPointChecker returns null when any reference file has no points, and then
				// only the DM point index, if present, is consulted.
				checkerPoint = createPointChecker(shpVersus);
				if (checkerPoint == null)
				{
					report.report(Reportable.WARNING, "" + shpVersus[0].getFullName() + "にレコードがありません");
					// DMデータを作成できていれば動作継続
					if (pointCheckerPoint2dDm == null)
					{
						return consecutive;
					}
				}
			}
			SHPPoint[] pArray = polys.getPointArray();
			if (pArray == null)
			{
				report.report(Reportable.WARNING, "" + polys.getFullName() + "に点がありません");
				return consecutive;
			}
			// Same flag handling as the polyline branch.
			int fieldOfEdit = getEditedIndex(pArray[0], false);
			measureCountAll = pArray.length;
			for (int idx = 0; idx < pArray.length; idx++)
			{
				measureCountCurrent = idx;
				if (markChanged)
				{
					pArray[idx].setChanged(false);
				}

				boolean process = true;
				if (ignoreEdited && fieldOfEdit >= 0)
				{
					if (pArray[idx].getAttributeInt(fieldOfEdit) == 1)
					{
						process = false; // 処理しない
					}
				}
				if (process)
				{
					processPoint(pArray[idx], checkerPoint, setEdited, markChanged, thisFileName, checkInfo1, checkInfo2);
				}
			}
		}
		return consecutive;
	}

	/**
	 * @param pt
	 * @param checkerPoint null以外なら参照ファイルとの比較
	 * @param setEdited
	 * @param markChanged trueなら一致しない点に変更マークを付ける
	 * @param thisFileName
	 * @param checkInfo1
	 * @param checkInfo2
	 */
	private void processPoint(
			SHPPoint pt,
			PointChecker checkerPoint,
			boolean setEdited,
			boolean markChanged,
			String thisFileName,
			CheckInfo checkInfo1,
			CheckInfo checkInfo2)
	{
		// A point counts as matched as soon as either the reference shapes or the DM points
		// contain a point at its coordinates; the shape index is asked first.
		if (checkerPoint != null)
		{
			if (checkerPoint.searchPoint(pt.getCoordX(), pt.getCoordY(), null, false) != null)
			{
				return;
			}
		}
		if (pointCheckerPoint2dDm != null)
		{
			if (pointCheckerPoint2dDm.searchPoint(pt.getCoordX(), pt.getCoordY(), null, false) != null)
			{
				return;
			}
		}

		String forConfirm = "";
		// The flag field is created when missing and written only when its value is not already 1,
		// so forConfirm stays empty for points flagged earlier.
		if (setEdited)
		{
			int fieldOfEdit = getEditedIndex(pt, true);
			if (pt.getShpRecord().getAttributeInt(fieldOfEdit) != 1)
			{
				pt.getShpRecord().setAttributeInt(fieldOfEdit, 1);

				forConfirm = " " + FIELD_NAME_EDITED + "を1に変更しました";
			}
		}
		// consecutive is incremented before it is stored, so the first listed point is numbered 1;
		// AppOpt.hide decides from the counter whether the element and its position are attached
		// to the entry or left null.
		boolean hideFlg = AppOpt.hide(consecutive++);
		if (checkInfo1 != null)
		{

			checkInfo1.addInfo(
					consecutive,
					thisFileName + " " + "同じ座標の点がありません" + forConfirm,
					hideFlg ? null : pt,
					hideFlg ? null : pt.getReferPoint());
		}
		// Only points whose flag this run actually changed go into checkInfo2.
		if (checkInfo2 != null && forConfirm.length() > 0)
		{
			checkInfo2.addInfo(
					consecutive,
					thisFileName + " " + "同じ座標の点がありません" + forConfirm,
					hideFlg ? null : pt,
					hideFlg ? null : pt.getReferPoint());
		}
		// Marks the unmatched point as changed when the caller asked for change marks.
		if (markChanged)
		{
			pt.setChanged(true);
		}
	}

	/**
	 * @param polyline
	 * @param checkerRect null以外なら参照ファイルと比較
	 * @param setEdited
	 * @param markChanged trueなら一致しない図形に変更マークを付ける
	 * @param thisFileName
	 * @param checkInfo1
	 * @param checkInfo2
	 */
	private void processPoly(
			SHPPolyline polyline,
			RectChecker checkerRect,
			boolean setEdited,
			boolean markChanged,
			String thisFileName,
			CheckInfo checkInfo1,
			CheckInfo checkInfo2)
	{
		// Matching works in two stages: a bounding-box query against the reference and DM indexes
		// picks candidates, and isSamePoly then compares vertices only for candidates whose box
		// equals this one within tolerance.
		polyline.getRectangle(rect2dWork);
		int nRect = 0;
		if (checkerRect != null)
		{
			nRect = checkerRect.getRectByRectangle(
					rect2dWork.minX,
					rect2dWork.minY,
					rect2dWork.maxX,
					rect2dWork.maxY,
					arrayListWorkShp);
		}
		int nDm = 0;
		if (rectCheckerPolyline2dDm != null)
		{
			nDm = rectCheckerPolyline2dDm.getRectByRectangle(
					rect2dWork.minX,
					rect2dWork.minY,
					rect2dWork.maxX,
					rect2dWork.maxY,
					arrayListWorkDm);
		}
		// No candidate box overlaps in either index, so the element is listed at once without any
		// vertex comparison.
		if (nRect == 0 && nDm == 0)
		{
			String forConfirm = "";
			if (setEdited)
			{
				int fieldOfEdit = getEditedIndex(polyline, true);
				if (polyline.getShpRecord().getAttributeInt(fieldOfEdit) != 1)
				{
					polyline.getShpRecord().setAttributeInt(fieldOfEdit, 1);

					forConfirm = " " + FIELD_NAME_EDITED + "を1に変更しました";
				}
			}
			boolean hideFlg = AppOpt.hide(consecutive++);
			if (checkInfo1 != null)
			{

				checkInfo1.addInfo(
						consecutive,
						thisFileName + " " + "同じ形状の図形がありません" + forConfirm,
						hideFlg ? null : polyline,
						hideFlg ? null : polyline.getReferPoint());
			}
			if (checkInfo2 != null && forConfirm.length() > 0)
			{
				checkInfo2.addInfo(
						consecutive,
						thisFileName + " " + "同じ形状の図形がありません" + forConfirm,
						hideFlg ? null : polyline,
						hideFlg ? null : polyline.getReferPoint());
			}
			if (markChanged)
			{
				polyline.setChanged(true);
			}
			return;
		}
		// Reference shapefile candidates are tried before DM candidates, and the first exact shape
		// match stops the search.
		boolean hit = false;
		for (int idx = 0; idx < nRect; idx++)
		{
			Rect2s rect2s = (Rect2s) arrayListWorkShp.get(idx);
			if (rect2dWork.isSame(rect2s, true)) // eps比較を行う
			{
				hit = isSamePoly(polyline, rect2s.getSource());
				if (hit)
				{
					break;
				}
			}
		}
		// DM candidates are examined only when no shapefile candidate matched.
		if (hit == false)
		{
			for (int idx = 0; idx < nDm; idx++)
			{
				Rect2s rect2s = (Rect2s) arrayListWorkDm.get(idx);
				if (rect2dWork.isSame(rect2s, true)) // eps比較を行う
				{
					hit = isSamePoly(polyline, rect2s.getSource());
					if (hit)
					{
						break;
					}
				}
			}
		}
		// Candidates existed, but none had the same box and vertices, so the element is listed
		// exactly as in the no-candidate case.
		if (hit == false)
		{
			// 形状が一致しない
			String forConfirm = "";
			if (setEdited)
			{
				int fieldOfEdit = getEditedIndex(polyline, true);
				if (polyline.getShpRecord().getAttributeInt(fieldOfEdit) != 1)
				{
					polyline.getShpRecord().setAttributeInt(fieldOfEdit, 1);

					forConfirm = " " + FIELD_NAME_EDITED + "を1に変更しました";
				}
			}
			boolean hideFlg = AppOpt.hide(consecutive++);
			if (checkInfo1 != null)
			{

				checkInfo1.addInfo(
						consecutive,
						thisFileName + " " + "同じ形状の図形がありません" + forConfirm,
						hideFlg ? null : polyline,
						hideFlg ? null : polyline.getReferPoint());
			}
			if (checkInfo2 != null && forConfirm.length() > 0)
			{
				checkInfo2.addInfo(
						consecutive,
						thisFileName + " " + "同じ形状の図形がありません" + forConfirm,
						hideFlg ? null : polyline,
						hideFlg ? null : polyline.getReferPoint());
			}
			if (markChanged)
			{
				polyline.setChanged(true);
			}
		}
	}

	/**
	 * Returns true when the source polyline has the same vertices as polyline within Geom2d
	 * tolerance after consecutive duplicate points are removed. An open polyline also matches when
	 * its direction is reversed; a polygon ring also matches when it starts at a different vertex,
	 * as long as the direction is the same. A source that is neither SHPPolyline nor Polyline2d is
	 * logged and returns false.
	 */
	public static boolean isSamePoly(SHPPolyline polyline, Object source)
	{
		int n0, n1;
		double[] x0, y0, x1, y1;
		n0 = polyline.getCount();
		// Coordinates are copied into new arrays because the removal, reversal and rotation steps
		// below work in place and must not change either geometry.
		x0 = new double[n0];
		y0 = new double[n0];
		System.arraycopy(polyline.getX(), 0, x0, 0, n0);
		System.arraycopy(polyline.getY(), 0, y0, 0, n0);
		if (source instanceof SHPPolyline)
		{
			SHPPolyline shpPoly = (SHPPolyline) source;
			n1 = shpPoly.getCount();
			x1 = new double[n1];
			y1 = new double[n1];
			System.arraycopy(shpPoly.getX(), 0, x1, 0, n1);
			System.arraycopy(shpPoly.getY(), 0, y1, 0, n1);
		}
		else if (source instanceof Polyline2d)
		{
			Polyline2d poly2d = (Polyline2d) source;
			n1 = poly2d.size();
			x1 = new double[n1];
			y1 = new double[n1];
			System.arraycopy(poly2d.getX(), 0, x1, 0, n1);
			System.arraycopy(poly2d.getY(), 0, y1, 0, n1);
		}
		else
		{
			ErrorLog.println("SHPCheckDiffAction::isSamePoly object=" + source);
			return false;
		}
		// Duplicate consecutive points are removed before the counts are compared, so A,A,B and
		// A,B are treated as equal.
		n0 = Geom2d.removeSamePoint(n0, x0, y0, false);
		n1 = Geom2d.removeSamePoint(n1, x1, y1, false);
		if (n0 != n1)
		{
			return false;
		}
		if (n0 <= 0)
		{
			Chk.wrt("SHPCheckDiffAction::isSamePoly zero n0");
			return false;
		}
		// A single remaining vertex is compared as a point.
		if (n0 == 1)
		{
			Chk.wrt("SHPCheckDiffAction::isSamePoly one point");
			if (Geom2d.isSame(x0[0], y0[0], x1[0], y1[0]))
			{
				return true;
			}
			return false;
		}
		if (polyline.isPolyline())
		{
			if (Geom2d.isSame(x0[0], y0[0], x1[0], y1[0]))
			{
			}
			// 逆順に調べる
			else if (Geom2d.isSame(x0[0], y0[0], x1[n1 - 1], y1[n1 - 1]))
			{
				// For example, the target A,B,C against the reference C,B,A: the first points
				// differ, but A equals the reference's last point, so the copy is reversed to
				// A,B,C and then compared vertex by vertex.
				Geom2d.reverse(n1, x1, y1);
			}
			else
			{
				return false;
			}
			// Vertex 0 is already known to match, so the comparison starts at 1 and stops at the
			// first differing vertex.
			for (int iPnt = 1; iPnt < n0; iPnt++)
			{
				if (Geom2d.isSame(x0[iPnt], y0[iPnt], x1[iPnt], y1[iPnt]) == false)
				{
					return false;
				}
			}
			return true;
		}

		// 起点が同じ場合は比較
		if (Geom2d.isSame(x0[0], y0[0], x1[0], y1[0]))
		{
			// Polygons that start at the same vertex are compared in order directly.
			for (int iPnt = 1; iPnt < n0; iPnt++)
			{
				if (Geom2d.isSame(x0[iPnt], y0[iPnt], x1[iPnt], y1[iPnt]) == false)
				{
					return false;
				}
			}
			return true;
		}

		// 一致する点を抽出
		int shift = -1;
		// Looks for the target's first vertex elsewhere in the reference ring; index 0 was already
		// ruled out above.
		for (int iPnt = 1; iPnt < n0; iPnt++)
		{
			if (Geom2d.isSame(x0[0], y0[0], x1[iPnt], y1[iPnt]))
			{
				shift = iPnt;
				break;
			}
		}
		if (shift == -1)
		{
			return false;
		}
		// For example, the target A,B,C,D against the reference C,D,A,B: A is found at index 2, so
		// the ring is rotated to start there, giving A,B,C,D, which then compares equal.
		Geom2d.shiftStartPoint(shift, n1, x1, y1);
		for (int iPnt = 1; iPnt < n0; iPnt++)
		{
			if (Geom2d.isSame(x0[iPnt], y0[iPnt], x1[iPnt], y1[iPnt]) == false)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * 参照シェープのポリラインを登録したチェッカーを作成する
	 * @param shpArray
	 * @return
	 */
	private RectChecker createRectChecker(SHPData[] shpArray)
	{
		// 検索のためのチェッカーを準備する
		Rect2d rect2d = new Rect2d();
		// The index covers the union of all reference file extents, and its size hint is the total
		// vertex count of those files.
		int n = 0;
		for (int idx = 0; idx < shpArray.length; idx++)
		{
			rect2d.expand(shpArray[idx].getFileRect());
			n += shpArray[idx].getVertexCount();
		}
		RectChecker rectChecker = new RectChecker(rect2d, n, RECTANGLE_PER_TILE);

		// Each reference polyline is registered under its bounding box, with the polyline itself
		// as the source that isSamePoly later receives.
		Rect2d rect = new Rect2d();
		for (int idx = 0; idx < shpArray.length; idx++)
		{
			SHPPolyline[] pArray = shpArray[idx].getPolylineArray();
			if (pArray != null)
			{
				for (int jdx = 0; jdx < pArray.length; jdx++)
				{
					pArray[jdx].getRectangle(rect);
					rectChecker.addRect(rect.minX, rect.minY, rect.maxX, rect.maxY, pArray[jdx]);
				}
			}
		}
		return rectChecker;
	}

	/**
	 * 参照シェープの点を登録したチェッカーを作成する
	 * @param shpArray
	 * @return 点がないシェープがあればnull
	 */
	private PointChecker createPointChecker(SHPData[] shpArray)
	{
		// 検索のためのチェッカーを準備する
		Rect2d rect2d = new Rect2d();
		// Sized like the rectangle index: union of file extents and total vertex count.
		int n = 0;
		for (int idx = 0; idx < shpArray.length; idx++)
		{
			rect2d.expand(shpArray[idx].getFileRect());
			n += shpArray[idx].getVertexCount();
		}
		PointChecker pointChecker = new PointChecker(rect2d, n, POINT_PER_TILE);

		for (int idx = 0; idx < shpArray.length; idx++)
		{
			SHPPoint[] pArray = shpArray[idx].getPointArray();
			// One reference file without points makes the whole index unusable, even if other
			// files contain points.
			if (pArray == null)
			{
				return null;
			}
			for (int jdx = 0; jdx < pArray.length; jdx++)
			{
				pointChecker.addPoint(
						pArray[jdx].getCoordX(),
						pArray[jdx].getCoordY(),
						pArray[jdx].getCoordZ(),
						pArray[jdx],
						true);
			}
		}
		return pointChecker;
	}

	/**
	 * 編集フラグのインデックスを返す
	 * @param elem
	 * @param create このフラグの項目がない場合にtrueなら追加する
	 * @return
	 */
	private int getEditedIndex(SHPElem elem, boolean create)
	{
		// Returns the column of the edit flag in the element's attribute table, or -1 when the
		// field is missing and create is false.
		SHPData shpd = elem.getShpData();
		DBFData dbf = shpd.getDbfData();
		int posEdit = -1;
		if (dbf.hasFieldName(FIELD_NAME_EDITED) == false)
		{
			if (create == false)
			{
				return -1;
			}
			else
				// 編集フラグを追加
			{
				// Adds the flag as a numeric field one digit wide with no decimals and a default
				// of "0" to every record, then reports the addition.
				shpd.appendAttribute(
						FIELD_NAME_EDITED,
						'N',
						1,
						0,
						"0");
				appMediator.getLandReport().report(Reportable.GOODNEWS,
						shpd.getFileName() + "にフィールド[" + FIELD_NAME_EDITED
						+ "](整数１桁)を追加しました");
			}
		}
		// The index is looked up again after a possible append so a newly added column is found.
		posEdit = dbf.getColumnIndex(FIELD_NAME_EDITED);
		return posEdit;
	}

	/**
	 * Scans the reference folder to decide between shapefile and DM references, allocates the work
	 * lists, and builds the DM indexes; it must run before any checkShapeData call in a run.
	 */
	public void setUp(File folderReferrer, MonitorMulti monitor)
	{
		LandReport report = appMediator.getLandReport();
		// The work lists are created here even when no DM data is found, because processPoly
		// always passes them to the index queries.
		arrayListWorkDm = new ArrayList(1000); //1000はおおよそ
		arrayListWorkShp = new ArrayList(1000);
		File[] referredFolder = folderReferrer.listFiles();
		// 呼び出し元で空フォルダをチェックしているので以下は空の場合に動かない
		if (referredFolder == null || referredFolder.length == 0)
		{
			// With nothing listed, only shapefile references are assumed.
			referShape = true;
			referDm = false;
			return;
		}

		// Each flag is set from the extensions found; referDm is later replaced by the DM build
		// result.
		referShape = false;
		referDm = false;
		boolean dmExists = false;
		boolean kihExists = false;
		for (int j = 0; j < referredFolder.length; j++)
		{
			if (StringUtil.isSameExtension(referredFolder[j].getName(), "shp"))
			{

				report.report(Reportable.REPORT,
						folderReferrer.getAbsolutePath() + "のシェープファイルを参照します");
				referShape = true;
			}
			else if (StringUtil.isSameExtension(referredFolder[j].getName(), "dm"))
			{
				dmExists = true;
				referDm = true;
			}
			else if (StringUtil.isSameExtension(referredFolder[j].getName(), "kih"))
			{
				kihExists = true;
				referDm = true;
			}
		}
		// The monitor is pointed at this action before DM reading so the file progress set below
		// is shown.
		monitor.changeMeasureable(this);
		// When .dm files are present only they are read; .kih files are used only when there is no
		// .dm file.
		if (dmExists)
		{
			report.report(Reportable.REPORT,
					folderReferrer.getAbsolutePath() + "のDMファイル(.dm)を参照します");
			referDm = createDmDataStructure0(referredFolder, "dm");
		}
		else if (kihExists)
		{
			report.report(Reportable.REPORT,
					folderReferrer.getAbsolutePath() + "のDMファイル(.kih)を参照します");
			referDm = createDmDataStructure0(referredFolder, "kih");
		}
		else if (!referShape)
		{
			report.report(Reportable.WARNING,
					folderReferrer.getAbsolutePath() + "には拡張子.dm,.kihのDMデータファイルがありません");
		}
	}

	/**
	 * Drops the DM indexes and work lists; runProcess clears the same fields in its finally block,
	 * so they are released even when a run ends early.
	 */
	public void tearDown()
	{
		rectCheckerPolyline2dDm = null;
		pointCheckerPoint2dDm = null;
		arrayListWorkShp = null;
		arrayListWorkDm = null;
	}

	/**
	 * @param referredFolder 参照フォルダのファイル
	 * @param ext 読み込むDMデータの拡張子
	 * @return DMデータ有効true 無効false
	 */
	private boolean createDmDataStructure0(File[] referredFolder, String ext)
	{
		// Gathers every polyline and point from all reference files with the given extension into
		// two lists, then builds one spatial index for each non-empty list; returns false when the
		// files produced no element at all.
		ArrayList arrayPolyline = new ArrayList(100000);
		ArrayList arrayPoint = new ArrayList(100000);

		measureCountAll = referredFolder.length;
		for (int j = 0; j < referredFolder.length; j++)
		{
			measureCountCurrent = j;
			if (StringUtil.isSameExtension(referredFolder[j].getName(), ext))
			{
				measureString0 = "リード " + referredFolder[j].getName();

				createDmDataStructure1(
						referredFolder[j],
						arrayPolyline,
						arrayPoint);
			}
		}
		// Unreadable files add nothing, so a folder whose files all fail to read ends here with
		// false.
		if (arrayPolyline.isEmpty() && arrayPoint.isEmpty())
		{
			return false;
		}

		// 線要素
		if (arrayPolyline.isEmpty() == false)
		{
			Object[] polyline = arrayPolyline.toArray();
			Rect2d rect2d = new Rect2d();
			int vertexes = 0;
			for (int i = 0; i < polyline.length; i++)
			{
				Polyline2d poly = (Polyline2d) polyline[i];
				rect2d.expand(poly);
				vertexes += poly.size();
			}
			// The polyline index spans the union of all DM polyline extents and is sized by their
			// total vertex count.
			rectCheckerPolyline2dDm = new RectChecker(
					rect2d,
					vertexes,
					RECTANGLE_PER_TILE);
			Rect2d rect = new Rect2d();
			for (int i = 0; i < polyline.length; i++)
			{
				Polyline2d poly = (Polyline2d) polyline[i];
				poly.getRectangle(rect);
				rectCheckerPolyline2dDm.addRect(rect.minX, rect.minY, rect.maxX, rect.maxY, poly);
			}
		}
		if (arrayPoint.isEmpty() == false)
		{
			Object[] point = arrayPoint.toArray();
			Rect2d rect2d = new Rect2d();
			for (int i = 0; i < point.length; i++)
			{
				Point2d pt = (Point2d) point[i];
				rect2d.expand(pt.x, pt.y);
			}
			pointCheckerPoint2dDm = new PointChecker(rect2d, point.length, POINT_PER_TILE);
			for (int i = 0; i < point.length; i++)
			{
				Point2d pt = (Point2d) point[i];
				// Only x and y are collected from DM points, so a constant is passed as z; the
				// Point2d is stored as the source object.
				pointCheckerPoint2dDm.addPoint(pt.x, pt.y, -999.0, pt, true);
			}
		}
		return true;
	}

	/**
	 * DMデータを読んで配列に追加する
	 * @param refer DMデータファイル
	 * @param polyline Polyline2dを追加する配列
	 * @param point Point2dを追加する配列
	 */
	private void createDmDataStructure1(
			File refer,
			ArrayList polyline,
			ArrayList point)
	{
		// Reads one DM file and appends its polylines as Polyline2d and its points as Point2d to
		// the caller's lists; a file that cannot be read adds nothing.
		Chk.wrt("SHPCheckDiffAction::createDmDataStructure1 " + refer.getAbsolutePath());
		DMData dmDataRead = DMReadAction.createDmData(refer, appMediator);
		if (dmDataRead == null)
		{
			return;
		}

		{
			DMPolyline[] dmPolyline = dmDataRead.getDmPolylineArray();
			if (dmPolyline != null)
			{
				for (int i = 0; i < dmPolyline.length; i++)
				{
					// Only count, x and y are taken, so DM polylines are compared in 2D like the
					// shapefile polylines.
					polyline.add(new Polyline2d(
							dmPolyline[i].getCount(),
							dmPolyline[i].getX(),
							dmPolyline[i].getY()));
				}
			}
		}

		{
			DMPoint[] dmPoint = dmDataRead.getDmPointArray();
			if (dmPoint != null)
			{
				for (int i = 0; i < dmPoint.length; i++)
				{
					point.add(new Point2d(dmPoint[i].getCoordX(), dmPoint[i].getCoordY()));
				}
			}
		}
	}

	/**
	 * Reports whether setUp found reference shapefiles in the last scanned folder.
	 */
	public boolean isReferShape()
	{
		return referShape;
	}

	/**
	 * Builds a 3D polyline shape with a single text attribute from the DM polylines of one class
	 * code in every file of a fixed folder, then writes it as a shapefile.
	 */
	private void makeTestData()
	{
		LandReport report = appMediator.getLandReport();
		Chk.wrt("SHPCheckDiffAction::makeTestData begin");
		File fileShape = new File("E:\\work\\200807基盤地図情報\\20080904_変更チェック\\shp");
		File fileTarget = new File(fileShape, "道路縁.shp");
		int dim = 3;
		String shpFullName = fileTarget.getAbsolutePath();
		String[] attName = new String[1];
		char[] attType = new char[1];
		int[] attLen = new int[1];
		int[] attDecimal = new int[1];
		int[] numRec = null;
		int[] offsetRec = null;
		attName[0] = "種別";
		attType[0] = 'C';
		attLen[0] = 10;
		attDecimal[0] = 0;
		SHPData shpOut = new SHPData(
				dim,
				fileTarget.getName(),
				shpFullName,
				attName,
				attType,
				attLen,
				attDecimal,
				numRec,
				offsetRec,
				report);
		File fileDm = new File("E:\\work\\200807基盤地図情報\\20080904_変更チェック\\dm");
		File[] dmList = fileDm.listFiles();
		for (int i = 0; i < dmList.length; i++)
		{
			DMData dm = DMReadAction.createDmData(dmList[i], appMediator);
			if (dm != null)
			{
				Chk.wrt("SHPCheckDiffAction::makeTestData read " + dmList[i].getAbsolutePath());

				DMPolyline[] dmPolyline = dm.getDmPolylineArray();
				if (dmPolyline != null)
				{
					for (int j = 0; j < dmPolyline.length; j++)
					{
						if (dmPolyline[j].getClassCode() == 2101)
						{
							Polyline3d poly = new Polyline3d(
									dmPolyline[j].getCount(),
									dmPolyline[j].getX(),
									dmPolyline[j].getY(),
									dmPolyline[j].getZ());
							SHPRecord rec = shpOut.createNewRecord();
							rec.setAttributeMisc(0, "真幅道路", appMediator.getLandReport());
							SHPPolyline elem = new SHPPolyline(poly, false, false, rec);
							rec.addElement(elem);
							shpOut.addRecord(rec);
						}
					}
				}
			}
		}
		SHPWriteUtil.writeShpPoly(
				shpOut.getFullName(),
				shpOut,
				0,
				-1,
				false,
				appMediator.getLandReport(),
				false);
		Chk.wrt("SHPCheckDiffAction::makeTestData save " + shpOut.getFullName());
	}

	/**
	 * 対応するシェープファイルをロードする
	 * @param shpThis
	 * @param refer
	 * @return
	 */
	public SHPData[] readCorrespondShapeFile(SHPData shpThis, File refer)
	{
		// Uses the same name rule as checkOneShape, so road.shp corresponds to road.shp and
		// road_x.shp in the given folder.
		File[] referOfRefer = refer.listFiles();
		if (referOfRefer == null || referOfRefer.length == 0)
		{
			return null;
		}
		String thisShapeName = shpThis.getFileName();
		String body = StringUtil.getBodyName(thisShapeName);
		String beginWith = body + FILENAME_SEPARATOR;
		ArrayList arrayListResult = new ArrayList(referOfRefer.length);
		for (int j = 0; j < referOfRefer.length; j++)
		{
			String fileName = referOfRefer[j].getName();
			// 同一のファイル、またはファイル名の本体に接尾辞が付いたファイル
			if (StringUtil.isSameExtension(fileName, ".shp"))
			{
				// A file is loaded when its name equals the target's or starts with the body name
				// plus the separator.
				if (fileName.compareTo(thisShapeName) == 0 // 同じ図面
						|| fileName.indexOf(beginWith) == 0)
				{
					SHPData shpdVs = SHPReadAction.readShpFile(referOfRefer[j], appMediator);
					// 読み取れなければnull
					if (shpdVs != null)
					{
						arrayListResult.add(shpdVs);
					}
				}
			}
		}
		// Returns null, not an empty array, when no corresponding file could be read.
		if (arrayListResult.isEmpty())
		{
			return null;
		}
		Object[] versus = arrayListResult.toArray();
		SHPData[] result = new SHPData[versus.length];
		System.arraycopy(versus, 0, result, 0, versus.length);
		return result;
	}

}
