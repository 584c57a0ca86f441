/*
 * Runs a batch of consistency checks over shape data and reports the findings. The data is either
 * the shape data already open, or the files in a chosen folder or in each of its immediate
 * subfolders. actionPerformed shows a reusable dialog and then starts a worker thread (process0,
 * process1, process2, process3). process3 walks the classification numbers 0 to 32 and, for each
 * one, runs per-file checks and then checks across that classification's files. After that loop it
 * runs the checks that span several classifications: polygon overlap, building and road
 * intersection, and area-to-point matching. Each check resets the shared consecutive counter and
 * the inherited measure fields, which drive the progress monitor. Summary lines collect in lists
 * and are printed last.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.RectChecker;
import ixdefen.file.fgd.FGDSetup;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPIntersectionCheckAction;
import ixdefen.main.shp.SHPNetworkCheckAction;
import ixdefen.main.shp.SHPQualityCheckAction;
import ixdefen.main.shp.SHPQualityCheckUtil;
import ixdefen.main.shp.SHPQualityDefList;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SortDouble;

import org.jogamp.vecmath.Point3d;

public class	FGDShpInspectAction	extends	MeasurableAction
{
/**
 * Used as the dialog title, as the prefix of report and status messages, and, with "..." added, as
 * the action's label.
 */
public static final String	MENU_NAME = "シェープファイル検査";

/**
 * Candidate column names for the kind attribute, tried in order; the first one the DBF table has
 * is used.
 */
private static final String	ATTR_TYPE[] = {"種別", "KIND"};
/**
 * Candidate column names for the name attribute, used with the same first-found rule as ATTR_TYPE.
 */
private static final String	ATTR_NAME[] = {"名称", "NAME"};

	/**
	 * Segments-per-tile hint passed with the total vertex count to every CheckSegmentTile built
	 * here.
	 */
	private static final int	SEGMENT_PER_TILE		= 30;
	/**
	 * Rectangles-per-tile hint passed with the polygon count to the RectChecker used for
	 * area-to-point matching.
	 */
	private static final int	RECTANGLE_PER_TILE		= 30;

private AppMediator			appMediator;
/**
 * Created on first use and then kept, so later runs reuse the same dialog and its settings,
 * calling initialize again with the current file names.
 */
private FGDShpInspectDialog	fgsShpInspectDialog;
/**
 * Number of findings in the check that is currently running. Each check resets it to 0. Each
 * finding post-increments it, so AppOpt.hide receives 0, 1, 2… while addInfo receives 1, 2, 3… Its
 * final value is the count shown in that check's summary line.
 */
private int					consecutive;
//----------------------------------------------------------------------------
	public						FGDShpInspectAction (AppMediator appMediator)
	{
		// The label gets "..." because choosing the action opens a dialog first.
		super(MENU_NAME + "...");
		this.appMediator	= appMediator;
	}
//----------------------------------------------------------------------------
	public void					actionPerformed (ActionEvent actionEvent)
	{
		// The inherited progress state is initialized before the dialog opens and before the
		// worker thread begins writing the measure fields.
		super.measureInitialize();

		// Names of the open shape files; null means none are open, which is checked below only
		// when the dialog targets open data.
		String		fileNames[]	= SHPQualityCheckUtil.getFileNames(true, true, true, MENU_NAME, appMediator);
		LandFrame	landFrame	= appMediator.getLandFrame();
		// Only the first run packs the dialog and centres it on the frame; later runs just reload
		// the file list into the existing dialog.
		if (null == fgsShpInspectDialog)
		{
			fgsShpInspectDialog	=
				new FGDShpInspectDialog(MENU_NAME, fileNames, appMediator, landFrame);
			fgsShpInspectDialog.initialize (fileNames);
			fgsShpInspectDialog.pack();
			fgsShpInspectDialog.setLocationToCenter (landFrame);
		}
		else	fgsShpInspectDialog.initialize (fileNames);

		fgsShpInspectDialog.show();
		// Declining the dialog ends the action here, so no thread is started.
		if (!fgsShpInspectDialog.isOK())	return;
		if (fgsShpInspectDialog.isTargetOpened())
		{
			// Folder mode goes on even with no open files; only the open-data mode needs them.
			if (null == fileNames)
			{
				appMediator.showWarningDialog (MENU_NAME, "開いてあるシェープファイルはありません");
				return;
			}
		}

		// The report panel is raised and the status bar cleared on the calling thread before the
		// worker starts, so the worker's messages land in a visible, empty place.
		appMediator.popReportPanel();
		appMediator.messageToStatusbar (null);

		spawn();
	}
//----------------------------------------------------------------------------
	private void		spawn()
	{
		// The checks run on a new thread, so actionPerformed returns at once and the caller is not
		// blocked while files are read and checked.
		Runnable	runnable	= new Runnable()
		{
			public void	run()	{	process0();	}
		};
		new Thread (runnable).start();
	}
//----------------------------------------------------------------------------
	private void		process0()
	{
		// Shows a wait cursor and a progress monitor for the whole run, then calls process1. An
		// OutOfMemoryError anywhere in the run is turned into a report warning and a dialog
		// instead of ending the thread silently.
		LandFrame	landFrame	= appMediator.getLandFrame();

		Cursor		tempCursor	= landFrame.getCursor();
		landFrame.setCursor (new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			// The monitor is given this action, whose measure fields (strings, counts, canceled
			// flag) it shows and updates while process1 runs.
			MonitorMulti	monitorMulti	= new MonitorMulti (this, MENU_NAME);
			monitorMulti.spawn (appMediator.getLandFrame());
			process1 (monitorMulti);
		}
		catch (OutOfMemoryError outOfMemoryError)
		{
			outOfMemoryError.printStackTrace();
			// Memory is requested back before the warning text and dialog are built, since
			// building them needs allocation too.
			System.gc();
			LandReport	landReport		= appMediator.getLandReport();
			landReport.report (Reportable.WARNING	,
							"メモリ不足のためシェープファイル検査が実行できませんでした");
			landReport.report (Reportable.SEPARATOR	, null);
			appMediator.showWarningDialog ("メモリ不足で処理を中断しました");
			return;
		}
		finally
		{
			landFrame.setCursor (tempCursor);
			// Set in finally so the monitor learns the run has ended even after an out-of-memory
			// stop or any other exception.
			measureProcessDone	= true;
		}
	}
//----------------------------------------------------------------------------
	private void		process1 (MonitorMulti monitorMulti)
	{
	// Created before any work so its timing and memory report covers the whole run.
	Performance	performance	= new Performance();
	LandReport	landReport	= appMediator.getLandReport();
	landReport.report (Reportable.REPORT, MENU_NAME + "開始...");
	appMediator.messageToStatusbar (MENU_NAME + "開始...");

	// Collects every finding from all folders and all checks; the sub-checks fill their own
	// CheckInfo and merge it into this one.
	CheckInfo		checkInfo	= new CheckInfo (1000);
	process2	(checkInfo, monitorMulti);

	// Results gathered before a cancel are still published below.
	if (measureCanceled)	landReport.report (Reportable.REPORT, "処理を途中でキャンセルしました");

	CheckInfo	checkInfoFixed	= new CheckInfo (1000);
	// checkInfoFixed is filled by appendStatusOK from the collected findings and the dialog's OK
	// list, and is published as the second checked list.
	CheckedReadAction.appendStatusOK (checkInfo, fgsShpInspectDialog.getOkListCsv(), checkInfoFixed, appMediator); 

	appMediator.setCheckInfoChecked2 (checkInfoFixed);
	appMediator.setCheckInfoChecked1 (checkInfo, MENU_NAME);
	// The coordinate list panel is raised only when there is at least one finding; the display is
	// redrawn in either case.
	if (0 < checkInfo.size())	appMediator.popCoordListPanelChecked1();
	appMediator.updateDraw();
	appMediator.draw2D();

	performance.report (landReport);
	landReport.report (Reportable.REPORT, MENU_NAME + "終了");
	landReport.report (Reportable.SEPARATOR, performance.getMemoryInformation (true));
	appMediator.messageToStatusbar (MENU_NAME + "終了");
	appMediator.showReportLastRow();
	}
//----------------------------------------------------------------------------
	private void		process2	(CheckInfo checkInfo, MonitorMulti monitorMulti)
	{
	// Chooses what process3 scans. With open data it passes a null folder. Otherwise it passes
	// either the input folder itself or each immediate subfolder in turn; nothing deeper is
	// visited. A missing folder or an unreadable listing ends the run with no findings.
	LandReport	landReport	= appMediator.getLandReport();

	if (fgsShpInspectDialog.isTargetOpened())	process3 (null, checkInfo, monitorMulti);
	else
	{
	if (!fgsShpInspectDialog.isChildFolder())
	{	process3 (new File (fgsShpInspectDialog.getInputFolderName()), checkInfo, monitorMulti);	}

	else
	{
	File	folder	= new File (fgsShpInspectDialog.getInputFolderName());
	if (!folder.exists())	return;

	File	childFolders[]	= folder.listFiles();
	if (null == childFolders)	return;

	for (int ii = 0; ii < childFolders.length; ii++)
	{
	if (childFolders[ii].isDirectory())
	{
	// The header goes both to the report and into checkInfo as an entry with no geometry, so each
	// subfolder's findings are grouped under its path in the list.
	String	name	= "---------- " + childFolders[ii].getAbsolutePath() + " ----------";
	landReport.report (Reportable.REPORT, name);
	checkInfo.addInfo (name, null, null);
	process3 (childFolders[ii], checkInfo, monitorMulti);	}
	}	//	for
	}	//	else
	}	//	else
	}
//----------------------------------------------------------------------------
	private void		process3(File folder, CheckInfo checkInfo, MonitorMulti monitorMulti)
	{
	// Runs every enabled check for one folder, or for the open data when the folder is null. The
	// data is loaded classification by classification, and only the groups that later
	// cross-classification checks need are kept.
	LandReport	landReport	= appMediator.getLandReport();

	//	データファイルとチェック種別の設定ファイルから設定情報取得
	SHPQualityDefList	shpQualityDefList	= new SHPQualityDefList();
	// The quality definitions are rebuilt for each folder. If they fail, this folder is skipped
	// after a warning, while other subfolders are still tried.
	if (!shpQualityDefList.initialize (null, null, null, landReport))
	{
		appMediator.showWarningDialog (MENU_NAME,
							"設定ファイルの初期化で問題が発生しています、" +
							"レポートパネルを見てください");
		return;
	}

	appMediator.setFeatureTypeCodeToShpData (shpQualityDefList);

	//	作業バッファ
	ArrayList	listSingle		= new ArrayList (100);
	// Each list gathers the summary lines of one family of checks. They are printed at the end in
	// a fixed order (single, multi, overlap, open, short, out, intersection), whatever order the
	// checks ran in.
	ArrayList	listMulti		= new ArrayList (100);
	ArrayList	listOpen		= new ArrayList (100);
	ArrayList	listShort		= new ArrayList (100);
	ArrayList	listOverlap		= new ArrayList (100);
	ArrayList	listOut			= new ArrayList (100);
	ArrayList	listIntersection	= new ArrayList (100);

	// The dialog's switches are read once per folder, so all classifications in one folder are
	// checked with the same settings.
	boolean	outMain ,
	polygonAdmArea1,
	polygonSBArea1,
	polygonWA1,
	polygonBldA1,
	polygonRdArea1,
	polygonAdmArea2,
	polygonSBArea2,
	polygonWA2,
	polygonBldA2,
	polygonRdArea2;

	boolean	intersectionBldLRdEdg,
	intersectionBldARdEdg,
	intersectionRdEdgRdCompt,
	intersectionIgnoreVisibleFlagOne;

	boolean	matchAdmAreaPt;

	outMain							= fgsShpInspectDialog.isOutMain();

	polygonAdmArea1					= fgsShpInspectDialog.isPolygonAdmArea1();
	polygonSBArea1					= fgsShpInspectDialog.isPolygonSBArea1();
	polygonWA1						= fgsShpInspectDialog.isPolygonWA1();
	polygonBldA1					= fgsShpInspectDialog.isPolygonBldA1();
	polygonRdArea1					= fgsShpInspectDialog.isPolygonRdArea1();

	polygonAdmArea2					= fgsShpInspectDialog.isPolygonAdmArea2();
	polygonSBArea2					= fgsShpInspectDialog.isPolygonSBArea2();
	polygonWA2						= fgsShpInspectDialog.isPolygonWA2();
	polygonBldA2					= fgsShpInspectDialog.isPolygonBldA2();
	polygonRdArea2					= fgsShpInspectDialog.isPolygonRdArea2();

	intersectionBldLRdEdg			= fgsShpInspectDialog.isIntersectionBldLRdEdg();
	intersectionBldARdEdg			= fgsShpInspectDialog.isIntersectionBldARdEdg();
	intersectionRdEdgRdCompt		= fgsShpInspectDialog.isIntersectionRdEdgRdCompt();
	intersectionIgnoreVisibleFlagOne= fgsShpInspectDialog.isIntersectionIgnoreVisibleFlagOne();

	matchAdmAreaPt					= fgsShpInspectDialog.isMatchAdmAreaPt();

	// shpsTypeN holds classification N's data only when some cross-classification check that needs
	// it is on; otherwise it stays null, and the later checks return early on null.
	SHPData		shpsType6[]		= null;
	SHPData		shpsType7[]		= null;
	SHPData		shpsType8[]		= null;
	SHPData		shpsType9[]		= null;
	SHPData		shpsType10[]	= null;
	SHPData		shpsType11[]	= null;
	SHPData		shpsType12[]	= null;
	SHPData		shpsType14[]	= null;
	SHPData		shpsType15[]	= null;
	SHPData		shpsType16[]	= null;
	SHPData		shpsType19[]	= null;
	SHPData		shpsType20[]	= null;
	SHPData		shpsType21[]	= null;
	SHPData		shpsType22[]	= null;
	SHPData		shpsType23[]	= null;
	SHPData		shpsType24[]	= null;

	SHPData		shpsSelected[]	= null;
	File		files[]			= null;
	// fileMode is true when data comes from folder files. Findings made in that mode attach no
	// shape element, only a point, as the addInfo calls below show.
	boolean		fileMode;
	if (fgsShpInspectDialog.isTargetOpened())
	{
		shpsSelected	= SHPQualityCheckUtil.getSelectedShpData (
							fgsShpInspectDialog.isFileAll(),
							fgsShpInspectDialog.getSelectedFileNames(), true, true, true, appMediator);
		if (null == shpsSelected)
		{
			appMediator.showWarningDialog (MENU_NAME, "開いているシェープデータで検査対象がありません");
			return;
		}

		fileMode	= false;
	}
	else
	{
		files		= folder.listFiles();
		// In folder mode this method always gets a non-null folder from process2; a listing
		// failure skips the folder.
		if (null == files)		return;
		fileMode	= true;
	}

	TriPointTile	triPointTile[]	= null;

	//	行政区画外チェック用のデータ構造を作成
	CheckSegmentTile	checkSegmentTile	= null;
	// The out-of-area check needs classification 6 data. If that data has no closed negative-area
	// polyline, no TIN is built, triPointTile stays null and processOutAdm is never called. The
	// segment tile of the same data gives a distance tolerance next to the boundary.
	if (outMain)
	{
		SHPData	shpsAdmArea[]	= getShpData (6, shpsSelected, files, shpQualityDefList);

		if (null != shpsAdmArea)
		{
		triPointTile	= createTriPointTile (shpsAdmArea);
			if (null != triPointTile)
			{
			checkSegmentTile	= createCheckSegmentTile (shpsAdmArea, null, null);
			}
		}
	}	//	if

	// Visits every classification number from 0 to 32; each number that has matching data is
	// loaded, checked on its own and checked across its files before the next one.
	for (int ii = 0; ii < 33; ii++)
	{
	SHPData	shpsMatch[]	= null;
	if (null == shpsSelected)
	{
	// In folder mode, FGDSetup picks the files belonging to classification ii; a null result means
	// there are none, and the number is skipped.
	File	files2[]	= FGDSetup.selectMatchShp (ii, files);
	if (null == files2)		continue;

	//	メモリ不足の場合はこの分類の検査を飛ばす
	ArrayList	match	= new ArrayList (files2.length);
	// Running out of memory while reading skips only this classification; files already read for
	// it are dropped and the loop moves to the next number.
	try
	{
	for (int jj = 0; jj < files2.length; jj++)
	{
	// The progress monitor shows the path of the file being read.
	measureString0	= files2[jj].getAbsolutePath();
	measureString1	= null;

	SHPData	shpData	= SHPReadAction.readShpFile (files2[jj], appMediator);
	if (null != shpData)
	{
	shpData.setFeatureTypeCode (shpQualityDefList.getFeatureTypeCode0 (shpData.getFileName()));
	match.add (shpData);
	}	//	if
	}	//	for
	}	//	try
	catch (OutOfMemoryError outOfMemoryError)
	{
	System.gc();
	String	nameJ	= FGDSetup.getTypeNameJ (ii);
	appMediator.showWarningDialog (MENU_NAME, nameJ + "のチェックはメモリ不足により中断します");
	continue;
	}	//	catch

	int	size	= match.size();
	// Files that could not be read give null and are left out; if none could be read, the
	// classification is skipped.
	if (size == 0)		continue;
	shpsMatch	= new SHPData[size];
	for (int jj = 0; jj < size; jj++)	shpsMatch[jj]	= (SHPData)match.get (jj);
	}
	else
	{
	// In open-data mode the matching data is filtered from the selection, and no files are read.
	shpsMatch	= FGDSetup.selectMatchShp (ii, shpsSelected);
	if (null == shpsMatch)	continue;
	}

	//	ここまでで分類番号に属するシェープファイル群が取得できている

	if (null != shpsMatch)
	{
	//	分類番号で決められている形状種別と一致しているかをチェックする
	for (int jj = 0; jj < shpsMatch.length; jj++)
	{	FGDUtil.isMatchShapeType (shpsMatch[jj], ii, landReport);	}
	}	//	if

	// Each file's shape type has just been compared with the type fixed for classification ii; a
	// mismatch is only reported, and checking goes on. This switch keeps a reference only where a
	// later check uses the group. For example, 21 is kept when any of the three intersection
	// checks or either road-area check is on. Every number from 0 to 32 has a case, so the default
	// branch only logs.
	switch (ii)
	{
	case 6		:	if (polygonAdmArea1 || polygonAdmArea2 || matchAdmAreaPt)	shpsType6	= shpsMatch;	break;
	case 7		:	if (polygonAdmArea1 || polygonAdmArea2)						shpsType7	= shpsMatch;	break;
	case 8		:	if (matchAdmAreaPt)											shpsType8	= shpsMatch;	break;
	case 9		:	if (polygonAdmArea1 || polygonAdmArea2)						shpsType9	= shpsMatch;	break;
	case 10		:	if (matchAdmAreaPt)											shpsType10	= shpsMatch;	break;
	case 11		:	if (polygonSBArea1 || polygonSBArea2)						shpsType11	= shpsMatch;	break;
	case 12		:	if (polygonSBArea1 || polygonSBArea2)						shpsType12	= shpsMatch;	break;
	case 14		:	if (polygonWA1 || polygonWA2)								shpsType14	= shpsMatch;	break;
	case 15		:	if (polygonWA1 || polygonWA2)								shpsType15	= shpsMatch;	break;
	case 16		:	if (polygonAdmArea1 || polygonAdmArea2 || polygonWA1 || polygonWA2)	shpsType16	= shpsMatch; break;
	case 19		:	if (polygonBldA1 || polygonBldA2 || intersectionBldARdEdg)	shpsType19	= shpsMatch;	break;
	case 20		:	if (polygonBldA1 || polygonBldA2 || intersectionBldLRdEdg)	shpsType20	= shpsMatch;	break;
	case 21		:	if (intersectionBldLRdEdg|| intersectionBldARdEdg || polygonRdArea1 || polygonRdArea2 || intersectionRdEdgRdCompt)
																											shpsType21	= shpsMatch;	break;
	case 22		:	if (intersectionRdEdgRdCompt)								shpsType22	= shpsMatch;	break;
	case 23		:	if (polygonRdArea1 || polygonRdArea2)						shpsType23	= shpsMatch;	break;
	case 24		:	if (polygonRdArea1 || polygonRdArea2)						shpsType24	= shpsMatch;	break;

	case 0		:
	case 1		:
	case 2		:
	case 3		:
	case 4		:
	case 5		:
	case 13		:
	case 17		:
	case 18		:
	case 25		:
	case 26		:
	case 27		:
	case 28		:
	case 29		:
	case 30		:
	case 31		:
	case 32		:	break;	//	反映しない

	default		:	ErrorLog.println ("FGDShpInspectAction::process3 unknown type=" + ii);	break;
	} // switch



	// Each file gets the per-file checks and then, if the TIN exists, the out-of-area check. A
	// cancel is noticed after each step.
	for (int jj = 0; jj < shpsMatch.length; jj++)
	{
	processSingle (ii, shpsMatch[jj], fileMode, shpQualityDefList, checkInfo, listSingle, monitorMulti);
	if (measureCanceled)	return;
	appMediator.showReportLastRow();

	//	行政区画外チェック
	if (null != triPointTile)
	{
	processOutAdm (ii, shpsMatch[jj], triPointTile, checkSegmentTile, fileMode, checkInfo, listOut);
	if (measureCanceled)	return;
	appMediator.showReportLastRow();
	}	//	if
	}

	//	分類内の複数ファイルにまたがるチェック
	processMulti (ii, shpsMatch, fileMode, shpQualityDefList, checkInfo, listMulti, listOpen, listShort, monitorMulti);
	// processMulti runs once per classification, over all of its files together, after every file
	// has had its own checks.
	if (measureCanceled)	return;
	appMediator.showReportLastRow();
	}	//	for

	// The first five overlap calls pass false, which checks that each vertex lies on the reference
	// lines. The last five pass true, which checks that each segment matches a reference segment.
	// Only the building pair (19 against 20) passes checkKind true, so kinds must match as well.
	if (polygonAdmArea1)
	{	processOverlap0 (false, FGDSetup.getTypeNameJ (6	), FGDSetup.getTypeNameJ (7	), FGDSetup.getTypeNameJ (9	), FGDSetup.getTypeNameJ (16	),
			shpsType6		, shpsType7		, shpsType9		, shpsType16	, fileMode, false, checkInfo, listOverlap);
		if (measureCanceled)	return;
		appMediator.showReportLastRow();
	}
	if (polygonSBArea1)
	{	processOverlap0 (false, FGDSetup.getTypeNameJ (11	), FGDSetup.getTypeNameJ (12	), null, null,
			shpsType11	, shpsType12	, null	, null	, fileMode, false, checkInfo, listOverlap);
		if (measureCanceled)	return;
		appMediator.showReportLastRow();
	}
	if (polygonWA1)
	{	processOverlap0 (false, FGDSetup.getTypeNameJ (14	), FGDSetup.getTypeNameJ (15	), FGDSetup.getTypeNameJ (16	), null,
			shpsType14	, shpsType15	, shpsType16	, null	, fileMode, false, checkInfo, listOverlap);
		if (measureCanceled)	return;
		appMediator.showReportLastRow();
	}
	if (polygonBldA1)
	{	processOverlap0 (false, FGDSetup.getTypeNameJ (19	), FGDSetup.getTypeNameJ (20		), null, null,
			shpsType19	, shpsType20	, null	, null	, fileMode, true , checkInfo, listOverlap);
		if (measureCanceled)	return;
		appMediator.showReportLastRow();
	}
	if (polygonRdArea1)
	{	processOverlap0 (false, FGDSetup.getTypeNameJ (24	), FGDSetup.getTypeNameJ (21	), FGDSetup.getTypeNameJ (23	), null,
			shpsType24	, shpsType21	, shpsType23	, null	, fileMode, false, checkInfo, listOverlap);
		if (measureCanceled)	return;
		appMediator.showReportLastRow();
	}
	if (polygonAdmArea2)
	{	processOverlap0 (true , FGDSetup.getTypeNameJ (6	), FGDSetup.getTypeNameJ (7	), FGDSetup.getTypeNameJ (9	), FGDSetup.getTypeNameJ (16	),
			shpsType6		, shpsType7		, shpsType9		, shpsType16	, fileMode, false, checkInfo, listOverlap);
		if (measureCanceled)	return;
		appMediator.showReportLastRow();
	}
	if (polygonSBArea2)
	{	processOverlap0 (true , FGDSetup.getTypeNameJ (11	), FGDSetup.getTypeNameJ (12	), null, null,
			shpsType11	, shpsType12	, null	, null	, fileMode, false, checkInfo, listOverlap);
		if (measureCanceled)	return;
		appMediator.showReportLastRow();
	}
	if (polygonWA2)
	{	processOverlap0 (true , FGDSetup.getTypeNameJ (14	), FGDSetup.getTypeNameJ (15	), FGDSetup.getTypeNameJ (16	), null,
			shpsType14	, shpsType15	, shpsType16	, null	, fileMode, false, checkInfo, listOverlap);
		if (measureCanceled)	return;
		appMediator.showReportLastRow();
	}
	if (polygonBldA2)
	{	processOverlap0 (true , FGDSetup.getTypeNameJ (19 ), FGDSetup.getTypeNameJ (20		), null, null,
			shpsType19	, shpsType20	, null	, null	, fileMode, true , checkInfo, listOverlap);
		if (measureCanceled)	return;
		appMediator.showReportLastRow();
	}
	if (polygonRdArea2)
	{	processOverlap0 (true , FGDSetup.getTypeNameJ (24	), FGDSetup.getTypeNameJ (21	), FGDSetup.getTypeNameJ (23	), null,
			shpsType24	, shpsType21	, shpsType23	, null	, fileMode, false, checkInfo, listOverlap);
		if (measureCanceled)	return;
		appMediator.showReportLastRow();
	}
	// Each intersection check tests the polylines of the first group against a tile built from the
	// second group.
	if (intersectionBldLRdEdg)
	{	processBuildRoadIntersection0 ("建築物の外周線と道路との交差", shpsType20	, shpsType21	, intersectionIgnoreVisibleFlagOne, fileMode, checkInfo, listIntersection);
		if (measureCanceled)	return;
		appMediator.showReportLastRow();
	}
	if (intersectionBldARdEdg)
	{	processBuildRoadIntersection0 ("建築物と道路縁との交差", shpsType19	, shpsType21	, intersectionIgnoreVisibleFlagOne, fileMode, checkInfo, listIntersection);
		if (measureCanceled)	return;
		appMediator.showReportLastRow();
	}
	if (intersectionRdEdgRdCompt)
	{	processBuildRoadIntersection0 ("道路縁と道路構成線との交差", shpsType21	, shpsType22	, intersectionIgnoreVisibleFlagOne, fileMode, checkInfo, listIntersection);
		if (measureCanceled)	return;
		appMediator.showReportLastRow();
	}

	// The area-to-point matching results are written to listIntersection, so they print together
	// with the intersection summaries.
	if (matchAdmAreaPt)
	{	processMatchAdmAreaPt (FGDSetup.getTypeNameJ (6	), FGDSetup.getTypeNameJ (8	), FGDSetup.getTypeNameJ (10	),
							shpsType6	, shpsType8	, shpsType10	,
							fileMode, checkInfo, listIntersection);
		if (measureCanceled)	return;
		appMediator.showReportLastRow();
	}
	// The progress display is reset to 0 of 1 while the summary lines are written.
	measureString0	= null;
	measureString1	= null;
	measureCountAll		= 1;
	measureCountCurrent	= 0;

	//	検査結果行構築
	{
	landReport.report (Reportable.REPORT, "検査結果...");

	int	size	= listSingle.size();
	for (int ii = 0; ii < size; ii++)	landReport.report (Reportable.REPORT, (String)listSingle.get (ii));

	size	= listMulti.size();
	for (int ii = 0; ii < size; ii++)	landReport.report (Reportable.REPORT, (String)listMulti.get (ii));

	size	= listOverlap.size();
	for (int ii = 0; ii < size; ii++)	landReport.report (Reportable.REPORT, (String)listOverlap.get (ii));


	size	= listOpen.size();
	for (int ii = 0; ii < size; ii++)	landReport.report (Reportable.REPORT, (String)listOpen.get (ii));

	size	= listShort.size();
	for (int ii = 0; ii < size; ii++)	landReport.report (Reportable.REPORT, (String)listShort.get (ii));

	size	= listOut.size();
	for (int ii = 0; ii < size; ii++)	landReport.report (Reportable.REPORT, (String)listOut.get (ii));

	size	= listIntersection.size();
	for (int ii = 0; ii < size; ii++)	landReport.report (Reportable.REPORT, (String)listIntersection.get (ii));
	}
	return;
	}
//----------------------------------------------------------------------------
	private void		processSingle	(int type, SHPData shpData, boolean fileMode, SHPQualityDefList shpQualityDefList,
											CheckInfo checkInfo, ArrayList existList, MonitorMulti monitorMulti)
	{
	// Delegates the single-file logical checks to SHPQualityCheckAction, which uses the same
	// dialog for its settings. Its findings go into a private CheckInfo so they can be counted for
	// the summary line before being merged.
	SHPQualityCheckAction	sqca	= new SHPQualityCheckAction (1, appMediator);

	CheckInfo	checkInfo2	= new CheckInfo (1000);
	sqca.process3Single (shpData, shpQualityDefList, fgsShpInspectDialog, checkInfo2, null, monitorMulti);

	monitorMulti.changeMeasureable (this);	//	このクラスのカウントを表に出す

	int	count	= 0;
	if (null != checkInfo2)		count	= checkInfo2.size();
	checkInfo.merge (checkInfo2);
	// The count is taken before merging, so it covers this file only.
	existList.add ("論理一貫性 : " + shpData.getFileName() + " 合計リストアップ数= " + count);

	return;
	}
//----------------------------------------------------------------------------
	private void		processMulti	(int type, SHPData shpData[], boolean fileMode, SHPQualityDefList shpQualityDefList,
											CheckInfo checkInfo, ArrayList multiList, ArrayList openList, ArrayList shortList, MonitorMulti monitorMulti)
	{
	// Runs up to three independent checks over all files of one classification: duplicate capture,
	// intersection within a tolerance, and end-point gaps together with short sections. Each check
	// is switched on by the dialog, and each merges its findings and adds a summary line.
	String	typeNameJ	= FGDSetup.getTypeNameJ (type);

	if (fgsShpInspectDialog.isDuplicateCheck())
	{
	SHPQualityCheckAction	sqca	= new SHPQualityCheckAction (1, appMediator);
	CheckInfo	checkInfo2	= new CheckInfo (1000);
	sqca.process3Multi (shpData, shpQualityDefList, fgsShpInspectDialog, checkInfo2, null, monitorMulti);

	monitorMulti.changeMeasureable (this);	//	このクラスのカウントを表に出す

	int	count	= 0;
	if (null != checkInfo2)		count	= checkInfo2.size();
	checkInfo.merge (checkInfo2);
	multiList.add ("論理一貫性 : " + "二重取得 : " + typeNameJ + " 合計リストアップ数= " + count);
	}
	// The intersection check needs both the main switch and this classification's own switch; its
	// tolerance is read per classification from the dialog.
	if (fgsShpInspectDialog.isIntersectionMain() &&
						fgsShpInspectDialog.isIntersectionType (type))
	{
	double	eps	= fgsShpInspectDialog.getIntersectionType (type);
		// Only classifications 6 and 27 are checked as area types; every other number in 0 to 32
		// is not, and the default branch only logs.
		boolean	isAreaType	= false;
		switch (type)
		{
		case 6		:	isAreaType	= true;	break;
		case 27		:	isAreaType	= true;	break;
		case 0		:
		case 1		:
		case 2		:
		case 3		:
		case 4		:
		case 5		:
		case 7		:
		case 8		:
		case 9		:
		case 10		:
		case 11		:
		case 12		:
		case 13		:
		case 14		:
		case 15		:
		case 16		:
		case 17		:
		case 18		:
		case 19		:
		case 20		:
		case 21		:
		case 22		:
		case 23		:
		case 24		:
		case 25		:
		case 26		:
		case 28		:
		case 29		:
		case 30		:
		case 31		:
		case 32		:	break;
		default		:	ErrorLog.println ("FGDShpInspectAction::processMulti unknown type=" + type);	break;
		}	//	switch
	CheckInfo	checkInfo2	= new CheckInfo (1000);
	SHPIntersectionCheckAction	sqca	= new SHPIntersectionCheckAction
											("シェープ 交差チェック", appMediator);
	// Every pair with ii not greater than jj is checked, including each file against itself. Three
	// files therefore give six calls, (0,0) (0,1) (0,2) (1,1) (1,2) (2,2), so each cross-file pair
	// is checked once. Each finding is labelled with the first file of the pair.
	for (int ii = 0; ii < shpData.length; ii++)
	{	for (int jj = ii; jj < shpData.length; jj++)
		{	sqca.process3 (shpData[ii].getFileName(), shpData[ii], shpData[jj], eps, true, isAreaType, true, checkInfo2, fileMode, false, monitorMulti);	}	}

	monitorMulti.changeMeasureable (this);	//	このクラスのカウントを表に出す

	// The summary count covers all pairs in this classification.
	multiList.add ("位相一貫性 : " + "交差 : " + typeNameJ + " 合計リストアップ数= " + checkInfo2.size());
	checkInfo.merge (checkInfo2);
	}

	boolean	doOpenCheck		= fgsShpInspectDialog.isOpenMain();
	boolean	doShortCheck	= fgsShpInspectDialog.isShortMain();

	// The gap and short checks share one switch for which classifications they apply to
	// (isOpenType), even when only the short check is on.
	if (!doOpenCheck && !doShortCheck)	return;
	if (!fgsShpInspectDialog.isOpenType (type))	return;
	if (null == shpData)		return;

	// The progress label names whichever of the two checks is on.
	if (doOpenCheck && doShortCheck)		measureString0	= typeNameJ + " 端点間の隙間と短い区間の検出";
	else if (doOpenCheck)					measureString0	= typeNameJ + " 端点間の隙間の検出";
	else if (doShortCheck)					measureString0	= typeNameJ + " 短い区間の検出";
	measureString1	= null;	
	measureCountAll		= 1;
	measureCountCurrent	= 0;

	//	分類ごとの特別扱い
	boolean		isPolyline	= false;
	boolean		isNoIndex	= false;
	// Classification 21 is checked without an index and as polylines; 27 is checked without an
	// index only; every other number uses the defaults.
	switch (type)
	{
	case 21		:	isNoIndex	= true	;	isPolyline	= true	;	break;
	case 27		:	isNoIndex	= true	;	break;
	case 0		:
	case 1		:
	case 2		:
	case 3		:
	case 4		:
	case 5		:
	case 6		:
	case 7		:
	case 8		:
	case 9		:
	case 10		:
	case 11		:
	case 12		:
	case 13		:
	case 14		:
	case 15		:
	case 16		:
	case 17		:
	case 18		:
	case 19		:
	case 20		:
	case 22		:
	case 23		:
	case 24		:
	case 25		:
	case 26		:
	case 28		:
	case 29		:
	case 30		:
	case 31		:
	case 32		:	break;

	default		:	ErrorLog.println ("FGDShpInspectAction::processMulti unknown type=" + type);	break;
	}

	double	gapLen;
	double	shortLen;
	// A disabled check gets a length of 0, and its flag is passed as false as well.
	gapLen		= doOpenCheck	? fgsShpInspectDialog.getOpenType  (type)	: 0;
	shortLen	= doShortCheck	? fgsShpInspectDialog.getShortType (type)	: 0;

	CheckInfo	connectInfo	= new CheckInfo (1000);
	CheckInfo	shortInfo	= new CheckInfo (1000);
	// No crossing check is requested from the network check, so no CheckInfo is needed for
	// crossings.
	CheckInfo	crossInfo	= null;
	try
	{
	// Gaps shorter than gapLen go into connectInfo, and sections shorter than shortLen go into
	// shortInfo.
	SHPNetworkCheckAction.process3 (MENU_NAME, typeNameJ, shpData		, isNoIndex, isPolyline,
									doShortCheck, shortLen	, doOpenCheck	, gapLen	, false	, 0, false, false, false, false, null,
									shortInfo	, connectInfo	, crossInfo	, null		, null, false, appMediator);

	// For example, "接続・接合 : <type> 0.5m未満の隙間 = 3" when three gaps under 0.5 m are found.
	if (doOpenCheck)	openList.add  ("接続・接合 : " + typeNameJ + " " + gapLen		+ "m未満の隙間 = "	+ connectInfo. size());
	if (doShortCheck)	shortList.add ("短い区間 : "  + typeNameJ + " " + shortLen	+ "m未満の区間 = "	+ shortInfo.size());

	checkInfo.merge (connectInfo);
	checkInfo.merge (shortInfo);
	}
	catch (OutOfMemoryError outOfMemoryError)
	{
	// Running out of memory here drops only the gap and short results for this classification. The
	// duplicate and intersection results merged above are kept.
	System.gc();
	appMediator.showWarningDialog (MENU_NAME, typeNameJ + "の端点間の隙間・短い区間チェックはメモリ不足により中断しました");	
	}	//	catch

	//	清算
	measureString0	= null;

	return;
	}
//----------------------------------------------------------------------------
private void	processOverlap0	(	boolean	doSegmentCheck, String name0, String name2, String name9, String name10,
										SHPData a0[], SHPData a2[], SHPData a9[], SHPData a10[], boolean fileMode,
										boolean checkKind, CheckInfo checkInfo, ArrayList overlapList)
{
	// Checks that each polyline of a0 lies on the union of lines from a2, a9 and a10. a0 must be
	// present, and so must a2 or a9; a10 alone is not enough. One finding is recorded per failing
	// polyline, and the total goes into overlapList.
	LandReport	landReport	= appMediator.getLandReport();
	if (null == a0)		return;
	if (null == a2 && null == a9)	return;
	measureString0	= name0 + " ポリゴン化チェック";
	measureString1	= null;
	measureCountAll		= 1;
	measureCountCurrent	= 0;
	// The counter is reset so the summary line counts only this overlap pairing.
	consecutive	= 0;

	ArrayList	existList	= new ArrayList (100);

		// The reference tile is null when the reference groups have no vertices at all, in which
		// case no summary line is added.
		CheckSegmentTile	checkSegmentTile	= createCheckSegmentTile (a2, a9, a10);
		if (null == checkSegmentTile)	return;

		for (int ii = 0; ii < a0.length; ii++)
		{
		SHPRecord	sh[]	= a0[ii].getRecordArrayAlive();
		if (null == sh)			continue;
		String	fileName	= a0[ii].getFileName();

		//	種別の列番号を取得しておく
		int	columnKind	= -1;

		// The kind column is looked up only for the building pairing; -1 means kinds are not
		// compared for this file.
		if (checkKind)
		{
		DBFData	dbfData	= a0[ii].getDbfData();
		for (int jj = 0; jj < ATTR_TYPE.length; jj++)
		{
		if (dbfData.hasFieldName (ATTR_TYPE[jj]))
		{	columnKind	= dbfData.getColumnIndex (ATTR_TYPE[jj]);	break;	}
		}
		}	//	if

		measureString1	= a0[ii].getFileName();
		// Progress runs over this file's records; a cancel is noticed after each record.
		measureCountAll = sh.length;
		for (int jj = 0; jj < sh.length; jj++)
		{
  		measureString1	= fileName + " " + jj + "/" + sh.length;
  		measureCountCurrent	= jj;
  		SHPElem	elems[]	= sh[jj].getShpElemsAlive();
		if (null != elems)
		{
		for (int kk = 0; kk < elems.length; kk++)
		{
		// Only polyline elements are compared; other element types in a0 are ignored.
		if (elems[kk] instanceof SHPPolyline)
		{	processOverlap1 (doSegmentCheck, name0, name2, name9, name10, (SHPPolyline)elems[kk],
								checkSegmentTile, fileMode, columnKind, checkInfo, existList);	}
		}	//	for
		if (measureCanceled)	return;
		}	//	if	elems
		}	//	for	records
		}	//	for
	// The count is the number of failing polylines; one polyline with many bad vertices counts
	// once.
	overlapList.add ("位相一貫性 : " + name0 + "について" + name2 +
			(name9	!= null ? "・" + name9	: "") +
			(name10	!= null ? "・" + name10	: "") +	"上にのっていない箇所 = " + consecutive);
	return;
}
//----------------------------------------------------------------------------
private void			processOverlap1 (
										boolean		doSegmentCheck	,
										String		name0			,
										String		name2			,
										String		name9			,
										String		name10			,
										SHPPolyline	line			,
										CheckSegmentTile checkSegmentTile,
										boolean		fileMode		,
										int			columnKind		,
										CheckInfo	checkInfo		,
										ArrayList	segList
										)
{
	// Reports at most one finding per polyline, since both modes return after the first failure.
	// In segment mode each segment must match a reference segment; otherwise each vertex must lie
	// on a reference line.
	int		vertexCount	= line.getCount();
	double	x[]			= line.getX();
	double	y[]			= line.getY();
	double	z[]			= line.getZ();

	String	kind	= null;
	if (0 <= columnKind)	kind	= line.getAttributeString (columnKind);

	if (doSegmentCheck)
	{
		// jj stays one behind ii, so each step compares the segment from vertex ii-1 to vertex ii.
		int		jj	= 0;
		for (int ii = 1; ii < vertexCount; ii++, jj++)
		{
		if (!checkSegmentTile.hasSameSegment (x[jj], y[jj], x[ii], y[ii], false, false))
		{
		// A failing segment is reported at its midpoint. z is the shared value when both ends
		// agree, otherwise the mean; for example (0,0,10)-(4,2,12) gives (2,1,11).
		double	px	= (x[jj] + x[ii])/2;
		double	py	= (y[jj] + y[ii])/2;
		double	pz	= (z[jj] == z[ii]) ? z[jj] : (z[jj] + z[ii])/2;
		// When hide is true, the element and the point are left out and the coordinate is masked
		// by Fmt.getCoord.
		boolean	hide	= AppOpt.hide (consecutive++);
		Point3d	point3d	= new Point3d (px, py, pz);
		checkInfo.addInfo (consecutive,
					name0 + "の線分は" + name2 + (name9 != null ? "・" + name9 : "") +
													(name10 != null ? "・" + name10 : "") + "の線分と一致していません " +
					Fmt.getCoord (point3d, hide), !hide && !fileMode ? line : null, hide ? null : point3d);
		return;
		}	//	if
		}	//	for
		return;
	}	//	if

	for (int ii = 0; ii < vertexCount; ii++)
	{
	// getOnSegment returns 0 when the vertex lies on no reference segment, and otherwise fills
	// segList with the segments it lies on.
	int		segmentType	= checkSegmentTile.getOnSegment (x[ii], y[ii], segList);
	boolean	kindMismatch	= false;
	// With a kind column, lying on a line is not enough: some segment under the vertex must come
	// from a record of the same kind. If none does, the vertex counts as off the lines, and the
	// message adds "同じ種別の".
	if (0 <= columnKind && 0 < segmentType && !hasSameType (kind, segList))
	{	segmentType	= 0;	kindMismatch	= true;	}
	if (0 == segmentType)
	{
		boolean	hide	= AppOpt.hide (consecutive++);
		Point3d	point3d	= new Point3d (x[ii], y[ii], z[ii]);
		checkInfo.addInfo (consecutive,
					name0 + "の点は" + (kindMismatch ? "同じ種別の" : "") + name2 + (name9 != null ? "・" + name9 : "") +
													(name10 != null ? "・" + name10 : "") + "の線上にのっていません " +
					Fmt.getCoord (point3d, hide), !hide && !fileMode ? line : null, hide ? null : point3d);
		return;
	}	//	if
	}	//	for
	return;
}
//----------------------------------------------------------------------------
	private boolean		hasSameType	(String kind0, ArrayList segList)
	{
	// Returns true at the first candidate segment whose source record matches kind0. A non-empty
	// kind0 matches case-insensitively; for example "a" matches "A". A null or empty kind0 matches
	// only a null or empty kind. Segments from data without a kind column are skipped, and if no
	// segment matches the result is false.
	int		size	= segList.size();
	for (int ii = 0; ii < size; ii++)
	{
		SHPPolyline	shpPolyline	= (SHPPolyline)((Segment3p)segList.get (ii)).getSource();
		DBFData	dbfData		= shpPolyline.getShpData().getDbfData();

		int		columnKind	= -1;
		for (int jj = 0; jj < ATTR_TYPE.length; jj++)
		{
			if (dbfData.hasFieldName (ATTR_TYPE[jj]))
			{	columnKind	= dbfData.getColumnIndex (ATTR_TYPE[jj]);	break;	}
		}
		if (-1 == columnKind)	continue;
		String	kind1	= shpPolyline.getAttributeString (columnKind);
		if (null != kind0 && 0 < kind0.length())
		{
		if (null != kind1 && 0 == kind0.compareToIgnoreCase (kind1))	return	true;
		}
		else	{	if (null == kind1 || 0 == kind1.length())	return	true;	}
	}	//	for
	return	false;
}
//----------------------------------------------------------------------------
	private CheckSegmentTile	createCheckSegmentTile	(SHPData a2[], SHPData a9[], SHPData a10[])
	{
	// Sizes the tile from the union of the bounding boxes and the total vertex count of all
	// non-null groups, then feeds every group's polylines into it. A null group is skipped; the
	// result is null only when the groups hold no vertices.
	Rect3d	workRect3d	= new Rect3d();
	int		pointCount	= 0;
	if (null != a2)
	{
	for (int ii = 0; ii < a2.length; ii++)
	{
		workRect3d.union (a2[ii].getBoundingBox());
		pointCount	+= a2[ii].getVertexCount();
	}
	}

	if (null != a9)
	{
	for (int ii = 0; ii < a9.length; ii++)
	{
		workRect3d.union (a9[ii].getBoundingBox());
		pointCount	+= a9[ii].getVertexCount();
	}
	}

	if (null != a10)
	{
	for (int ii = 0; ii < a10.length; ii++)
	{
		workRect3d.union (a10[ii].getBoundingBox());
		pointCount	+= a10[ii].getVertexCount();
	}
	}

	if (0 == pointCount)	return	null;

	// Only x and y of the 3D box are used; the tile works in the plane.
	Rect2d	rect2d	= new Rect2d (workRect3d.minX, workRect3d.minY, workRect3d.maxX, workRect3d.maxY);

	CheckSegmentTile	checkSegmentTile	=
											new CheckSegmentTile (rect2d, pointCount, SEGMENT_PER_TILE);
	if (null != a2)
	{
	for (int ii = 0; ii < a2.length; ii++)
	{	a2[ii].sendPolylineToProcessor (checkSegmentTile);	}
	}
	if (null != a9)
	{
	for (int ii = 0; ii < a9.length; ii++)
	{	a9[ii].sendPolylineToProcessor (checkSegmentTile);	}
	}
	if (null != a10)
	{
	for (int ii = 0; ii < a10.length; ii++)
	{	a10[ii].sendPolylineToProcessor (checkSegmentTile);	}
	}
	return	checkSegmentTile;
	}
//----------------------------------------------------------------------------
	private void	processOutAdm (int type, SHPData shpData, TriPointTile triPointTile[],
										CheckSegmentTile checkSegmentTile, boolean fileMode,
										CheckInfo checkInfo, ArrayList outList)
	{
	//	画面で選択されたタイプ以外は行政区画外チェックをしない
	if (!fgsShpInspectDialog.isOutType (type))	return;
	// Classifies the file's points and polylines as inside or outside the administrative area,
	// recording at most one finding per record and adding a summary line per file.
	SHPRecord	sh[]	= shpData.getRecordArrayAlive();
	if (null == sh)		return;

	// outDist is this classification's tolerance, set in the dialog. A point within that distance
	// of the area's boundary lines counts as inside.
	double	outDist	= fgsShpInspectDialog.getOutType (type);
	Point3d	workPoint3d	= new Point3d();
	// The count restarts for each file, so each summary line counts one file's findings.
	consecutive	= 0;

	measureString0	= "行政区画外 " + shpData.getFileName();
	measureString1	= null;
	measureCountAll		= sh.length;

	for (int ii = 0; ii < sh.length; ii++)
	{
		measureCountCurrent	= ii;
		SHPElem	elem[]	= sh[ii].getShpElemsAlive();
		if (null == elem)		continue;

		for (int jj = 0; jj < elem.length; jj++)
		{
		if (elem[jj] instanceof SHPPolyline)
		{
			SHPPolyline	line	= (SHPPolyline)elem[jj];

			int		vertexCount	= line.getCount();
			double	x[]			= line.getX();
			double	y[]			= line.getY();
			double	z[]			= line.getZ();

			// A polyline counts as inside as soon as any one vertex is inside, so only polylines
			// lying wholly outside are reported, at their first vertex.
			boolean	isInside	= false;
			for (int kk = 0; kk < vertexCount; kk++)
			{	if (isInsideTin (x[kk], y[kk], triPointTile, checkSegmentTile, outDist, workPoint3d))	{	isInside	= true;	break;	}	}
			if (!isInside)
			{
				boolean	hide	= AppOpt.hide (consecutive++);
				Point3d	point3d	= new Point3d (x[0], y[0], z[0]);
				checkInfo.addInfo (consecutive, "行政区画外の線 " + shpData.getFileName() + " " + Fmt.getCoord (point3d, hide),
								!hide && !fileMode ? line : null, hide ? null : point3d);
				// The break stops checking this record's remaining elements after its first
				// finding.
				break;
			}	//	if
		}	else if (elem[jj] instanceof SHPPoint)
		{
		SHPPoint	poit	= (SHPPoint)elem[jj];
		// A point element is tested on its own coordinates and reported at them when it is
		// outside.
		if (!isInsideTin (poit.getCoordX(), poit.getCoordY(), triPointTile, checkSegmentTile, outDist, workPoint3d))
		{
			boolean	hide	= AppOpt.hide (consecutive++);
			Point3d point3d	= new Point3d (poit.getCoordX(), poit.getCoordY(), poit.getCoordZ());
			checkInfo.addInfo (consecutive, "行政区画外の点 " + shpData.getFileName() + " " + Fmt.getCoord (point3d, hide),
							!hide && !fileMode ? poit : null, hide ? null : point3d);
			break;
		}	//	if
		}
		}	//	for
	}	//	for

	outList.add ("行政区画外 : " + shpData.getFileName() + " = " + consecutive);
	return;
	}
//----------------------------------------------------------------------------
	private void	processBuildRoadIntersection0 (	String measureString0, SHPData shps1[], SHPData shps2[],
													boolean checkVisibleFlagOne, boolean fileMode, CheckInfo checkInfo,
													ArrayList intersectionList)
	{
	// Both groups are needed. Polylines of shps1 are checked against a segment tile built from
	// shps2, and each polyline that crosses rather than touches is reported once.
	if (null == shps1 || null == shps2)	return;

	// The parameter hides the inherited field of the same name, so this.measureString0 is needed
	// to update the progress label.
	this.measureString0	= measureString0;

	measureString1	= null;
	measureCountAll		= 1;
	measureCountCurrent	= 0;
	consecutive	= 0;

	//	２つ目のシェープグループのタイルを構築
		Rect3d	workRect3d	= new Rect3d();
		int		pointCount	= 0;

		if (null != shps2)
		{
		for (int ii = 0; ii < shps2.length; ii++)
		{
		workRect3d.union (shps2[ii].getBoundingBox());
		pointCount	+= shps2[ii].getVertexCount();
		}
		}

		Rect2d	rect2d	= new Rect2d (workRect3d.minX, workRect3d.minY, workRect3d.maxX, workRect3d.maxY);
		// The visible-flag option is also passed when feeding shps2, so which of its polylines
		// enter the tile is decided by sendPolylineToProcessor.
		CheckSegmentTile checkSegmentTile	=
											new CheckSegmentTile (rect2d, pointCount, SEGMENT_PER_TILE);
		for (int ii = 0; ii < shps2.length; ii++)
		{	shps2[ii].sendPolylineToProcessor (checkSegmentTile, checkVisibleFlagOne);	}

	//	１つ目のシェープグループからポリラインを取り出してタイルとの交差をチェック
	Point4s	point4s	= new Point4s();
	// point4s is one reused output buffer that the tile fills with each intersection point and the
	// polyline it belongs to.
	for (int ii = 0; ii < shps1.length; ii++)
	{
	SHPRecord	sh[]	= shps1[ii].getRecordArrayAlive();
	if (null == sh)				continue;

	String	fileName	= shps1[ii].getFileName();
	int		visibleFlagCol	= -1;
	// With the option on and the column present, records of shps1 whose flag value is 0 are
	// skipped; without the column every record is checked.
	if (checkVisibleFlagOne && shps1[ii].getDbfData().hasFieldName ("可視フラグ"))
	{	visibleFlagCol	= shps1[ii].getDbfData().getColumnIndex ("可視フラグ");	}

	measureString1	= fileName;
	measureCountAll		= sh.length;

	for (int jj = 0; jj < sh.length; jj++)
	{
	measureString1	= fileName + " " + jj + "/" + sh.length;
	measureCountCurrent	= jj;
	SHPElem		elem[]	= sh[jj].getShpElemsAlive();
	if (null == elem)			continue;
	if (0 <= visibleFlagCol)
	{	if (0 == sh[jj].getAttributeInt (visibleFlagCol))		continue;	}

	for (int kk = 0; kk < elem.length; kk++)
	{
	if (elem[kk] instanceof SHPPolyline)
	{	processBuildRoadIntersection1 (measureString0, (SHPPolyline)elem[kk],
				checkSegmentTile, fileMode, checkInfo, point4s);	}
	}	//	for
	}	//	for
	}	//	for
	intersectionList.add (measureString0 + " = " + consecutive);
	return;
	}
//----------------------------------------------------------------------------
	private void		processBuildRoadIntersection1 (
										String		measureString0	,
										SHPPolyline	line			,
										CheckSegmentTile checkSegmentTile,
										boolean		fileMode		,
										CheckInfo	checkInfo		,
										Point4s		point4s
										)
{
	// Goes through the segments in order and stops at the first real crossing, so each polyline
	// yields at most one finding.
	int		vertexCount	= line.getCount();
	double	x[]			= line.getX();
	double	y[]			= line.getY();
	double	z[]			= line.getZ();

	int		jj	= 0;
	for (int ii = 1; ii < vertexCount; ii++, jj++)
	{
	// The tile returns the nearest intersection of this segment with a shps2 segment, writing the
	// coordinate and its source polyline into point4s.
	if (checkSegmentTile.getNearestIntersection (x[jj], y[jj], x[ii], y[ii], false, null, point4s))
	{
	SHPPolyline	lineNear0	= (SHPPolyline)point4s.getSource();
	// An intersection counts only when Geom2d.isTouch says the two polylines do not merely touch
	// there; touching contacts are ignored.
	if (!Geom2d.isTouch (point4s.x, point4s.y, vertexCount, x, y, lineNear0.getCount(), lineNear0.getX(), lineNear0.getY(), true))
	{
		boolean	hide	= AppOpt.hide (consecutive++);
		Point3d	point3d	= new Point3d (point4s.x, point4s.y, point4s.z);
		String	fileName	= line.getShpRecord().getShpData().getFileName();
		checkInfo.addInfo (consecutive, measureString0 + " " + fileName + " " + Fmt.getCoord (point3d, hide),
				!hide && !fileMode ? line : null, hide ? null : point3d);
		return;
	}	//	if
	}	//	if
	}	//	for
	return;
}
//----------------------------------------------------------------------------
	private TriPointTile[]	createTriPointTile (SHPData shpData[])
	{	//	閉じたポリラインのうち面積が負のものから行政区域のTINを構築する。

	// Builds one TIN per closed polyline with negative signed area from the given data, returning
	// null when none can be built.
	if (null == shpData)		return	null;

	ArrayList	triPointTileList0	= new ArrayList (1000);
	for (int ii = 0; ii < shpData.length; ii++)
	{
	SHPRecord	sh[]	= shpData[ii].getRecordArrayAlive();
	if (null == sh)		continue;

	for (int jj = 0; jj < sh.length; jj++)
	{
	SHPElem		elem[]	= sh[jj].getShpElemsAlive();
	if (null == elem)	continue;
	for (int kk = 0; kk < elem.length; kk++)
	{
	if (elem[kk] instanceof SHPPolyline)
	{	SHPPolyline	shpPolyline	= (SHPPolyline)elem[kk];
		if (shpPolyline.isClosed())
		{	double	area		= shpPolyline.getArea2D();
			// Open polylines and those with zero or positive area are ignored. The area is kept
			// next to the polyline so the list can be sorted by it.
			if (area < 0.0)		triPointTileList0.add (new SortDouble (area, shpPolyline));	}
	}
	}	//	for
	}	//	for
	}	//	for
	int		size	= triPointTileList0.size();
	if (0 == size)		return	null;
	Object	obj[]	= triPointTileList0.toArray();
	// The order follows SortDouble's comparison of the stored areas, and TINs are built in that
	// order.
	Arrays.sort (obj);

	ArrayList	triPointTileList	= new ArrayList (size);
	this.measureString0	= "行政区画外検査のためのデータ構造作成";
	measureString1		= null;
	measureCountAll		= size;
	for (int ii = 0; ii < size; ii++)
	{
	measureCountCurrent	= ii;
 	SHPPolyline	shpOuter	= (SHPPolyline)((SortDouble)obj[ii]).getObject();
	Polyline2d	polyline2d	= new Polyline2d (shpOuter.getCount(), shpOuter.getX(), shpOuter.getY());

	// The vertex order is reversed before building, so the loop handed to createLoopTIN has the
	// opposite winding to the stored negative-area ring.
	polyline2d.reverse();
	TriPointTile	triPointTile	= TINUtil.createLoopTIN (polyline2d.size(), polyline2d.getX(), polyline2d.getY(),
										null, null, 0);
	// A loop whose TIN cannot be built is logged and left out; the others are still used.
	if (null != triPointTile)			triPointTileList.add (triPointTile);
	else	Chk.wrt ("FGDShpInspectionAction::createTriPointTile null triPointTile ii=" + ii + " size0=" + size);
	}	//	for

	if (triPointTileList.isEmpty())	return	null;

	obj	= triPointTileList.toArray();
	TriPointTile	tiles[]	= new TriPointTile[obj.length];
	System.arraycopy (obj, 0, tiles, 0, obj.length);
	return	tiles;
	}
//----------------------------------------------------------------------------
	private boolean		isInsideTin (double pickPointX, double pickPointY, TriPointTile triPointTile[],
										CheckSegmentTile checkSegmentTile, double nearDist, Point3d nearestPoint)
	{
		// A point is inside when it falls in a triangle of any TIN. Failing that, it is inside
		// when the nearest boundary point lies within nearDist. nearestPoint is a buffer supplied
		// by the caller and is overwritten.
		for (int ii = 0; ii < triPointTile.length; ii++)
		{
			// The bounding-rectangle test is a cheap rejection before the triangle search of each
			// TIN.
			if (triPointTile[ii].getWholeRect2d().isOutside (pickPointX, pickPointY))	continue;
			if (triPointTile[ii].isInTriangle (pickPointX, pickPointY))	return	true;
		}
	if (null != checkSegmentTile)
	{
	// The search box is a square of half-side nearDist around the point, so the distance is
	// checked again below.
	if (null != checkSegmentTile.pickNearest (pickPointX - nearDist, pickPointY - nearDist, pickPointX + nearDist, pickPointY + nearDist, nearestPoint))
	{	//	最近傍の外周線点が近傍距離内なら内側とみなす
	// The Euclidean test rejects hits in the square's corners. For example, with nearDist 1 a
	// nearest point offset by (0.8, 0.8) is 1.13 away and does not count.
	if (Math.sqrt ((nearestPoint.x - pickPointX)*(nearestPoint.x - pickPointX)+(nearestPoint.y - pickPointY)*(nearestPoint.y - pickPointY)) <= nearDist)	return	true;
	}
	}
		return	false;
	}
//----------------------------------------------------------------------------
	private SHPData[]	getShpData (int type, SHPData shpsSelected[], File files[], SHPQualityDefList shpQualityDefList)
	{
	// With open data this only filters the selection. In folder mode the files are read again
	// here, separately from the main loop, and given their feature type codes.
	if (null != shpsSelected)	return	FGDSetup.selectMatchShp (type, shpsSelected);
	File	files2[]	= FGDSetup.selectMatchShp (type, files);
	if (null == files2)			return	null;

	ArrayList	match	= new ArrayList (files2.length);
	try
	{
		for (int jj = 0; jj < files2.length; jj++)
		{
		measureString0	= files2[jj].getAbsolutePath();
		SHPData	shpData	= SHPReadAction.readShpFile (files2[jj], appMediator);
		if (null != shpData)
		{
			shpData.setFeatureTypeCode (shpQualityDefList.getFeatureTypeCode0 (shpData.getFileName()));
			match.add (shpData);
		}	//	if
		}
	}	//	try
	catch (OutOfMemoryError outOfMemoryError)
	{
	// Running out of memory returns null, so the out-of-area check is not run for this folder at
	// all.
	System.gc();
	String	nameJ	= FGDSetup.getTypeNameJ (type);
	appMediator.showWarningDialog (MENU_NAME, nameJ + "のリードはメモリ不足により中断します");
	return	null;
	}	//	catch

	int	size	= match.size();
	if (0 == size)			return	null;
	SHPData	shpDataa[]	= new SHPData[size];
	for (int jj = 0; jj < size; jj++)	shpDataa[jj]	= (SHPData)match.get (jj);
	return	shpDataa;
	}
//----------------------------------------------------------------------------
	private void	processMatchAdmAreaPt (
											String shortNameTypeAdmArea	,
											String shortNameTypePoint1	,
											String shortNameTypePoint2	,
											SHPData shps1[], SHPData shps2[], SHPData shps3[], boolean fileMode,
											CheckInfo checkInfo, ArrayList intersectionList)
{
	//	行政区域ポリゴンとポイントを種別・名称で１対１に対応付け、対応の無いものを列挙する
	if (null == shps1 || 0 == shps1.length)			return;
	// Needs area data and at least one point group. Each point is linked to at most one polygon
	// with the same kind and name that contains it, using each record's temporary field, and every
	// polygon and point left unlinked is reported.
	if ((null == shps2 || shps2.length == 0) && (null == shps3 || shps3.length == 0))	return;

	int	count23	= 0;
	if (null != shps2)	count23	+= shps2.length;
	if (null != shps3)	count23	+= shps3.length;
	if (0       ==count23)	return;

	// Both point groups are merged into one array so the linking pass treats them alike, though
	// they are reported separately later.
	SHPData	shps23[]	= new SHPData[count23];
	int		pos			= 0;
	if (null != shps2)
	{	for (int ii = 0; ii < shps2.length; ii++)	shps23[pos++]	= shps2[ii];	}
	if (null != shps3)
	{	for (int ii = 0; ii < shps3.length; ii++)	shps23[pos++]	= shps3[ii];	}

	String	string	= shortNameTypeAdmArea + "と" + shortNameTypePoint1 + "・" + shortNameTypePoint2 + "の対応";
	this.measureString0	= string;
	measureString1		= null;
	measureCountAll		= 1;
	measureCountCurrent	= 0;
	consecutive	= 0;

	LandReport	landReport	= appMediator.getLandReport();

	//	初期化
	RectChecker	rectChecker	= createRectCheckerPolygon (shps1);
	// Without a polygon search structure nothing is linked or reported, and no summary line is
	// added.
	if (null == rectChecker)	return;

	// The temporary fields hold the partner record in both directions. They are cleared first so
	// links from earlier use are not taken for matches, and cleared again at the end.
	for (int jj = 0; jj < shps1.length; jj++)	shps1[jj].clearTemporary();	//	相手のＩＤをクリア
	for (int jj = 0; jj < shps23.length; jj++)	shps23[jj].clearTemporary();

	//	match記入
	ArrayList	rect2sList	= new ArrayList (100);
	// A point file lacking either the kind or the name column is skipped with a warning, so all
	// its points are later reported as unmatched.
	for (int jj = 0; jj < shps23.length; jj++)
	{
	String		fileName	= shps23[jj].getFileName();
	SHPPoint	shpPoints[]	= shps23[jj].getPointArray();
	if (null == shpPoints)	continue;

	DBFData		dbfData	= shps23[jj].getDbfData();
	int		columnKind	= -1;
	for (int ii = 0; ii < ATTR_TYPE.length; ii++)
	{
	if (dbfData.hasFieldName (ATTR_TYPE[ii]))
	{	columnKind	= dbfData.getColumnIndex (ATTR_TYPE[ii]);	break;	}
	}
	if (-1 == columnKind)
	{
		landReport.report (Reportable.WARNING	, string + " " + fileName + "に属性[種別][KIND]がありません");
		continue;
	}
	int		columnName	= -1;
	for (int ii = 0; ii < ATTR_NAME.length; ii++)
	{
	if (dbfData.hasFieldName (ATTR_NAME[ii]))
	{	columnName	= dbfData.getColumnIndex (ATTR_NAME[ii]);	break;	}
	}
	if (-1 == columnName)
	{
		landReport.report (Reportable.WARNING	, string + " " + fileName + "に属性[名称][NAME]がありません");
		continue;
	}

	measureString1	= shps23[jj].getFileName();
	measureCountAll		= shpPoints.length;
	for (int ii = 0; ii < shpPoints.length; ii++)
	{
	measureString1	= string + " " + fileName + " " + ii + "/" + shpPoints.length;
	measureCountCurrent	= ii;
	SHPRecord	shpRecord	= shpPoints[ii].getShpRecord();
	//	対応付け済み
	if (null != shpRecord.getTemporary())	continue;
	//	種別・名称が空なら対象外
	String	pointKind	= shpPoints[ii].getAttributeString (columnKind);
	String	pointName	= shpPoints[ii].getAttributeString (columnName);
	if (null == pointKind || 0 == pointKind.length() ||
		null        == pointName || 0 == pointName.length())	continue;

	// Candidates are polygon records whose bounding rectangle contains the point; for each
	// candidate the exact containment test comes only after kind and name match.
	int		rect2sCount	= rectChecker.getRectByPoint (shpPoints[ii].getCoordX(), shpPoints[ii].getCoordY(), rect2sList);
	if (0 != rect2sCount)
	{
		for (int kk = 0; kk < rect2sCount; kk++)
		{
		// The RectChecker was loaded with SHPRecord sources in createRectCheckerPolygon, which
		// makes this cast valid.
		SHPRecord	shpRecord2	= (SHPRecord)((Rect2s)rect2sList.get (kk)).getSource();
		//	対応付け済み
		if (null != shpRecord2.getTemporary())	continue;

		//	ポリゴン側の種別・名称の列を取得
		DBFData		dbfData2	= shpRecord2.getShpData().getDbfData();
		int			columnKind2	= -1;
		for (int jjj = 0; jjj < ATTR_TYPE.length; jjj++)
		{
		if (dbfData2.hasFieldName (ATTR_TYPE[jjj]))
		{	columnKind2	= dbfData2.getColumnIndex (ATTR_TYPE[jjj]);	break;	}
		}
		if (-1 == columnKind2)	continue;

		int			columnName2	= -1;
		for (int jjj = 0; jjj < ATTR_NAME.length; jjj++)
		{
		if (dbfData2.hasFieldName (ATTR_NAME[jjj]))
		{	columnName2	= dbfData2.getColumnIndex (ATTR_NAME[jjj]);	break;	}
		}
		if (-1 == columnName2)	continue;

		String	recordKind	= shpRecord2.getAttributeString (columnKind2);
		String	recordName	= shpRecord2.getAttributeString (columnName2);
		if (null == recordKind || 0 == recordKind.length() ||
			null 		 == recordName || 0 == recordName.length())	continue;

		// Kind and name are compared case-insensitively; both must be non-empty on both sides.
		if (0 == recordKind.compareToIgnoreCase (pointKind) &&
			0 == recordName.compareToIgnoreCase (pointName))
		{
			if (shpRecord2.isInsideAngle (shpPoints[ii].getCoordX(), shpPoints[ii].getCoordY(), false))
			{	//	互いに対応付ける
			// Linking is greedy: the first matching polygon is taken and is then unavailable. Two
			// points with the same kind and name inside one polygon therefore leave the second one
			// unmatched.
			shpRecord.setTemporary (shpRecord2);
			shpRecord2.setTemporary (shpRecord);
			break;
			}
		}	//	if
		}	//	for
	}
	else continue;
	
	if (measureCanceled)	return;

	}	//	for
	}	//	for

	//	対応の無いポリゴンを調べる
	int	errCount	= 0;
	// Unmatched polygons are counted into errCount before the counter is reset for the points, so
	// finding numbers restart at 1 in each section.
	consecutive	= 0;
	for (int jj = 0; jj < shps1.length; jj++)
	{
	// Only polygon data is examined; an unmatched record is reported at the reference point of its
	// largest outer ring.
	if (!shps1[jj].isPolygon())	continue;
	SHPRecord	sh[]	= shps1[jj].getRecordArrayAlive();
	if (null == sh)				continue;

	for (int ii = 0; ii < sh.length; ii++)
	{
	if (null == sh[ii].getTemporary())
	{
		SHPPolyline	shpPolyline	= sh[ii].getOuterPolygonMax (false);
		if (null == shpPolyline)	{	Chk.wrt ("FGDShpInspectAction::processMatchAdmAreaPt null shpPolyline");	continue;	}
		Point3d	point3d	= shpPolyline.getReferPoint();

		boolean	hide	= AppOpt.hide (consecutive++);
		checkInfo.addInfo (consecutive, string + " " + shortNameTypePoint1 + "あるいは" + shortNameTypePoint2 + "のポイントが対応していない" + shortNameTypeAdmArea + "のポリゴン " + "レコード番号=" +
				(hide ? "###" : Integer.toString (sh[ii].getRecordNumber())) + " " + Fmt.getCoord (point3d, hide),
				!hide && !fileMode ? shpPolyline : null, hide ? null : point3d);
	}	//	if
	}	//	for
	}	//	for
	// errCount keeps the polygon total so the summary line can add the point totals of both point
	// groups to it.
	errCount	+= consecutive;	consecutive	= 0;

	//	対応の無いポイントを調べる
	if (null != shps2)
	{
	for (int jj = 0; jj < shps2.length; jj++)
	{
	// Only point data is examined; each unmatched record is reported at the reference point of its
	// first live element.
	if (!shps2[jj].isPoint())	continue;
	SHPRecord	sh[]	= shps2[jj].getRecordArrayAlive();
	if (null == sh)				continue;

	for (int ii = 0; ii < sh.length; ii++)
	{
	if (null == sh[ii].getTemporary())
	{
		SHPPoint	shpPoint	= (SHPPoint)sh[ii].getFirstAliveElem();
		Point3d		point3d		= shpPoint.getReferPoint();

		boolean	hide	= AppOpt.hide (consecutive++);
		checkInfo.addInfo (consecutive, string + " " + shortNameTypeAdmArea + "のポリゴンが対応していない" + shortNameTypePoint1 + "のポイント レコード番号=" +
				(hide ? "###" : Integer.toString (sh[ii].getRecordNumber())) + " " + Fmt.getCoord (point3d, hide),
				!hide && !fileMode ? shpPoint : null, hide ? null : point3d);
	}	//	if
	}	//	for
	}	//	for
	}	//	if

	if (null != shps3)
	{
	for (int jj = 0; jj < shps3.length; jj++)
	{
	if (!shps3[jj].isPoint())	continue;
	SHPRecord	sh[]	= shps3[jj].getRecordArrayAlive();
	if (null == sh)				continue;

	for (int ii = 0; ii < sh.length; ii++)
	{
	if (null == sh[ii].getTemporary())
	{
		SHPPoint	shpPoint	= (SHPPoint)sh[ii].getFirstAliveElem();
		Point3d		point3d		= shpPoint.getReferPoint();

		boolean	hide	= AppOpt.hide (consecutive++);
		checkInfo.addInfo (consecutive, string + " " + shortNameTypeAdmArea + "のポリゴンが対応していない" + shortNameTypePoint2 + "のポイント レコード番号=" +
				(hide ? "###" : Integer.toString (sh[ii].getRecordNumber())) + " " + Fmt.getCoord (point3d, hide),
				!hide && !fileMode ? shpPoint : null, hide ? null : point3d);
	}	//	if
	}	//	for
	}	//	for
	}	//	if

	// The total covers unmatched polygons plus unmatched points of both groups; for example 2
	// polygons and 3 points give 5.
	intersectionList.add ("位相一貫性 : " + string + " リストアップ数 = " + (errCount + consecutive));

	//	清算
	for (int jj = 0; jj < shps1.length; jj++)	shps1[jj].clearTemporary();	//	相手のＩＤをクリア
	// Clearing the links here keeps this pass's pairings from affecting any later use of the same
	// data.
	for (int jj = 0; jj < shps23.length; jj++)	shps23[jj].clearTemporary();
	return;
}
//----------------------------------------------------------------------------
	private RectChecker	createRectCheckerPolygon	(SHPData shpData[])
{	//	ポリゴンの外接矩形による検索構造を作成する
	// Builds a tiled index of record bounding rectangles over all polygon data. Null or empty
	// input, or input without polygon data, gives null.
	if (null == shpData || 0 == shpData.length)
	{	ErrorLog.println ("FGDShpInspectAction::createRectCheckerPolygon null shpData");	return	null;	}

	int		polygonCount	= 0;
	Rect2d	workRect2d		= new Rect2d();
	for (int jj = 0; jj < shpData.length; jj++)
	{
		// Non-polygon data is logged and left out both of the sizing and of the index.
		if (!shpData[jj].isPolygon())
		{	Chk.wrt ("FGDShpInspectAction::createRectCheckerPolygon not polygon");	continue;	}
		// The size hint is the number of records, and the tiled area is the union of the file
		// rectangles.
		polygonCount	+= shpData[jj].size();
		workRect2d.expand (shpData[jj].getFileRect());
	}	//	for
	if (0 == polygonCount || !workRect2d.isValid())
	{	Chk.wrt ("FGDShpInspectAction::createRectCheckerPolygon empty polygon");	return	null;	}

	//	タイルを設定
	RectChecker r	= new RectChecker (workRect2d, polygonCount, RECTANGLE_PER_TILE);
	for (int jj = 0; jj < shpData.length; jj++)
	{
	if (!shpData[jj].isPolygon())	continue;
	SHPRecord	sh[]	= shpData[jj].getRecordArrayAlive();
	if (null == sh)				continue;

	for (int ii = 0; ii < sh.length; ii++)
	{
	Rect2d	rect2d	= sh[ii].getBoundingBox();
	// Each live record is stored with itself as the source, so lookups return the record that owns
	// the rectangle.
	r.addRect (rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, sh[ii]);
	}	//	for
	}	//	for

	return	r;
	}
//----------------------------------------------------------------------------
}
//=============================================================================
