/*
 * Runs the contour checks on the loaded DM data from a menu action. actionPerformed checks that
 * data exists for the option key type, shows a reusable options dialog and, if it is accepted,
 * runs process1 on a new thread through process0. process1 runs each check the dialog enables in a
 * fixed order. Each check walks every DMPolyline of every DMMediator, builds tiles, point checkers
 * or networks sized from the union bounding box and total vertex count, and adds numbered entries
 * to CheckInfo lists. Steps that edit geometry (joining ends, reversing point order, merging
 * touching lines) store prior state into one GeoStateEdit, so the run becomes a single undo step,
 * and every later check sees the edited data. The counters consecutiveNumberChecked/Confirm and
 * the static staticConnectCount are reset by the methods that use them, so calls sharing a counter
 * must not interleave.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.HoriChecker;
import ixdefen.check.LineSubtract;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.TriPoint;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * One instance belongs to the mediator. It keeps the options dialog across invocations, and it
 * holds scratch state (two counters and two work points) that the check methods overwrite during a
 * run.
 */
public class ContourCheckAction extends AbstractAction {
	/**
	 * Offset distance given to Geom2d.getParallelSegment in checkContourDirection1. TIN elevations
	 * are sampled this far to the left and right of each segment to decide which side is higher.
	 */
	private static final double NEAR_DIST = 0.1;
	/**
	 * Length of the arrays indexed directly by class code (the record counts and the selected-code
	 * flags in checkNoContour0), so every class code must stay below this value.
	 */
	private static final int CLASS_CODE_COUNT	= 10000;
	//タイルあたりの数
	private static final int POINT_PER_TILE = 20;
	/**
	 * Tile densities: POINT_PER_TILE goes to the PointChecker constructors and SEGMENT_PER_TILE to
	 * the CheckSegmentTile and NetWork constructors, together with the extent and the total vertex
	 * count.
	 */
	private static final int SEGMENT_PER_TILE = 20;
	//繰り返し数
	private static final int MAX_LOOP = 1000000;
	private static final int PLACE_ANGLE = 1;
	//平行線を求める距離
	private static final double NEXT_DISTANCE = 10.;
	//有効長さの2乗
	private static final double MIN_LENGTH2 = 1.0;
	//等高線の種別
	private static final int CONTOUR_MAIN = 0;
	/**
	 * getContourType returns one of these kinds. checkContourElevationTin2 uses the pair of kinds
	 * to choose the expected elevation gap between neighbouring contours.
	 */
	private static final int CONTOUR_ASSIST = 1;
	private static final int CONTOUR_SPECIAL = 2;
	/**
	 * Used as the action label (with an ellipsis added), as the dialog title, as the prefix of
	 * report lines and status messages, and as the undo name of a run.
	 */
	private static final String MENU_NAME = "等高線チェック";
	/**
	 * Label of the popup item attached to on-road endpoint entries; createOnRoadPoupu also passes
	 * it as the undo name of the contour it creates.
	 */
	private static final String CREATE_KANDAN_CONTOUR
		= "等高線作成(間断区分=1)";
    private AppMediator appMediator;
	private boolean useMapTolerance = true;

	/**
	 * Created on first use and reused afterwards. process1 and several checks read their options
	 * from it. actionPerformed returns unless the dialog was accepted, so the dialog always exists
	 * before process1 runs.
	 */
	private ContourCheckDmDialog contourCheckDmDialog;

	//接合時の処理実行のための関数で使います
	private static int staticConnectCount;

	/**
	 * Running entry numbers for the checked list and the confirm list. Each check method that uses
	 * them resets them first, and several methods return consecutiveNumberChecked as their count
	 * of findings.
	 */
	private int consecutiveNumberChecked;
	private int consecutiveNumberConfirm;

	/**
	 * Scratch points rewritten for every segment by checkChecking in checkContourDirection1: x and
	 * y come from the side offset, z from the TIN or from the start vertex.
	 */
	private Point3d workPoint3dL = new Point3d();
	private Point3d workPoint3dR = new Point3d();

	public ContourCheckAction(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * Checks that data exists for the current option key type, counts polyline records per class
	 * code for the dialog, shows the options dialog and, when it is accepted, starts process0 on a
	 * new thread so that this call returns quickly. Key types 46 to 50 pass the first switch, but
	 * they reach the default branch of the second switch and return without running any check.
	 */
	public void actionPerformed(ActionEvent e)
	{
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		ArrayList simMediatorList = appMediator.getSimMediatorList();
		int nDmData = dmMediatorList.size();
		int nSimData = simMediatorList.size();

		// An unknown key type is logged and stops the action here, before any panel or dialog
		// appears.
		switch (AppOpt.getOptKeyType())
		{
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				if (dmMediatorList == null || nDmData <= 0)
				{
					appMediator.showWarningDialog(MENU_NAME, "DMデータがありません");
					return;
				}
				break;
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
				if (simMediatorList == null || nSimData <= 0)
				{
					appMediator.showWarningDialog(MENU_NAME, "データがありません");
					return;
				}
				break;
			default:
				ErrorLog.println("ContourCheckAction::actionPerformed unknown option");
				return;
		}

		//クラスコード毎のレコード数を求める
		int[] dmClassCode2Num = new int[CLASS_CODE_COUNT];
		// getClassCodeCountPolyline adds into both arrays, indexed by class code, for each DM file
		// in turn. Only simClassCode2Num is passed on to the dialog.
		int[] simClassCode2Num = new int[CLASS_CODE_COUNT];
		for (int i = 0; i < nDmData; i++)
		{
			DMData dmData = ((DMMediator)(dmMediatorList.get(i))).getDmData();
			dmData.getClassCodeCountPolyline(dmClassCode2Num, simClassCode2Num,
				false, false);
		}

		// Brings the report panel forward before the dialog opens; it is brought forward again
		// once the dialog is accepted.
		appMediator.popReportPanel();

		LandFrame landFrame = appMediator.getLandFrame();
		int type = AppOpt.getOptKeyType();
		switch (type)
		{
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			{
				// Both values are read again on every call and passed to initialize in both
				// branches. A dialog reused from an earlier run therefore reflects whether DM
				// extension is on and whether TIN tile 0 exists now.
				boolean clipping = appMediator.isExtendDm();
				boolean tinExist = (appMediator.getTriPointTile(0) != null);
				// The dialog is built, packed and centred only once. Later runs call initialize
				// again and show the same window.
				if (contourCheckDmDialog == null)
				{
					contourCheckDmDialog = new ContourCheckDmDialog(MENU_NAME, simClassCode2Num,
						clipping, landFrame, appMediator);
					contourCheckDmDialog.initialize(
						tinExist, simClassCode2Num, clipping);
					contourCheckDmDialog.pack();
					contourCheckDmDialog.setLocationToCenter(landFrame);
				}
				else
				{
					contourCheckDmDialog.initialize(tinExist, simClassCode2Num, clipping);
				}
				// isOK is read as soon as show returns, so the dialog must be modal for the user's
				// choices to be in place by then.
				contourCheckDmDialog.show();
				// Cancelling leaves the data, the report and the check lists as they were.
				if (!contourCheckDmDialog.isOK())
				{
					return;
				}
				appMediator.messageToStatusbar(null);
				appMediator.popReportPanel();

				// The checks run off the event thread, and process0 wraps them with the wait
				// cursor and the memory-error handling. No code joins this thread or waits for it.
				Runnable r = new Runnable(){ public void run() { process0(); }};
				Thread thread = new Thread(r);
				thread.start();
				return;
			}
			default:
				return;
		}
	}

	/**
	 * Wraps process1. The frame shows a wait cursor for the whole run, and finally restores the
	 * previous cursor even after an error. Only OutOfMemoryError is caught: the code requests
	 * System.gc, writes a warning and a separator to the report, and shows a warning dialog. Any
	 * other throwable propagates out of the thread.
	 */
	private void process0()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oldCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			process1();
		}
		catch (OutOfMemoryError error) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため等高線チェックが実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			landFrame.setCursor(oldCursor);
		}
	}

	/**
	 * Runs the enabled checks against all DM data and then publishes the results.
	 * checkInfoChecked1 collects findings to inspect, checkInfoConfirm collects edits that were
	 * made (joins, reversals, created contours), and undoableEdit collects the prior state of
	 * every polyline that was changed. Afterwards the entries on the dialog's OK list are gathered
	 * separately, every list goes to the mediator, the drawing is refreshed if anything was
	 * edited, and the edit is registered for undo only when it holds some state.
	 */
	private void process1()
	{
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT,
			MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// Set only when the on-road check ran without creating contours. It then holds one popup
		// menu, or null, per entry of checkInfoChecked1, at the same index as that entry.
		ArrayList setCheckDmList = null;
		// Both lists are filled by the checks below, and the sub-lists that some checks return are
		// merged into them.
		CheckInfo checkInfoChecked1 = new CheckInfo(100);
		CheckInfo checkInfoConfirm = new CheckInfo(100);
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo preState = new GeoStateInfo(offsetVector);
		// One edit is shared by every check that changes data. Each such check stores a polyline's
		// state into the edit's pre-state before changing it.
		GeoStateEdit undoableEdit
			= new GeoStateEdit(preState, MENU_NAME);

		boolean updateFlag = false;
		int type = AppOpt.getOptKeyType();
		switch (type)
		{
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			{
				// The checks run in this fixed order. The ones that change geometry (near-end
				// connection in checkContourTermDist0, reversal in checkContourDirection0, joining
				// in checkContourTermConnect0) alter the data that every later check reads.
				if (contourCheckDmDialog.isContourDiffElev())
				{
					//異なる標高値をもつ等高線
					CheckInfo checkInfo = checkContourDiffElev(landReport);
					checkInfoChecked1.merge(checkInfo);
				}

				if (contourCheckDmDialog.isContourFraction())
				{
					//標高値に端数がある等高線
					checkContourFraction(checkInfoChecked1, landReport);
				}

				if (contourCheckDmDialog.isContourElevationCode())
				{
					//等高線の種類に対する等高線の間隔
					checkContourElevationCode(checkInfoChecked1, landReport);
				}

				if (contourCheckDmDialog.isContourZero())
				{
					//等高線の標高値が０
					checkContourZeroDm(true, checkInfoChecked1, landReport);
				}

				if (contourCheckDmDialog.isContour999())
				{
					//等高線の標高値が－９９９以下
					checkContourZeroDm(false, checkInfoChecked1, landReport);
				}

				if (contourCheckDmDialog.isContourOut())
				{
					//等高線の標高値がある範囲を外れている
					checkElevationOut(checkInfoChecked1, landReport);
				}

				if (contourCheckDmDialog.isContourBranch())
				{
					//分岐する等高線
					CheckInfo checkInfo = checkContourBranch(landReport);
					checkInfoChecked1.merge(checkInfo);
				}

				if (contourCheckDmDialog.isTermDist())
				{
					//指定値以下の端点間の隙間
					checkContourTermDist0(
						contourCheckDmDialog.isTermConnectNear(),
						checkInfoChecked1, checkInfoConfirm, undoableEdit, landReport);
				}

				if (contourCheckDmDialog.isAngle())
				{
					//指定値以下の角度
					checkAngle(contourCheckDmDialog.getAngle(), checkInfoChecked1);
				}

				if (contourCheckDmDialog.isHiddenDiff())
				{
					//間断区分が異なる隣接等高線
					checkHiddenDiff0(checkInfoChecked1, landReport);
				}

				if (contourCheckDmDialog.isHiddenOff())
				{
					//他の要素と交わらない等高線の陰線
					checkHiddenOff(contourCheckDmDialog.isHiddenAnnotation(),
						contourCheckDmDialog.isHiddenClosed(),
						checkInfoChecked1);
				}
				
				// Needs TIN tile 0. With isContourReverse, lines that point the wrong way are
				// flipped and logged in the confirm list instead of being listed as findings.
				if (contourCheckDmDialog.isContourDirectionTin())
				{
					//等高線が正しい方向に向いているか
					checkContourDirection0(
						contourCheckDmDialog.isContourReverse(),
						checkInfoChecked1, checkInfoConfirm, undoableEdit);
				}

				if (contourCheckDmDialog.isContourElevationTin())
				{
					//隣接する等高線の標高値ＴＩＮ
					CheckInfo checkInfo = checkContourElevationTin0(landReport);
					checkInfoChecked1.merge(checkInfo);
				}

				if (contourCheckDmDialog.isOverlapCheck())
				{
					//他の要素と重複する等高線
					checkOverlap0(contourCheckDmDialog.isOverlapSkipHidden(),
						checkInfoChecked1, landReport);
				}

				if (contourCheckDmDialog.isSpaceCheck())
				{
					//等高線以外の要素との隙間
					checkSpace0(contourCheckDmDialog.getSpaceMin(),
						contourCheckDmDialog.getSpaceMax(),
						contourCheckDmDialog.isSpaceSheet(),
						checkInfoChecked1);
				}

				if (contourCheckDmDialog.isContourOnRoad())
				{
					// Report-only mode: endpoints lying on full-width roads are added to the
					// checked list, and each entry gets a popup that can create a connecting
					// contour.
					if (!contourCheckDmDialog.isRoadCreate())
					{
						// The list is first filled with one null for each entry already in
						// checkInfoChecked1, so the popups that checkContourOnRoad appends land at
						// the same index as their entries. Example: 7 earlier findings leave nulls
						// at 0 to 6, and the first on-road entry and its popup both sit at index
						// 7.
						int n = checkInfoChecked1.size();
						ArrayList roadPointList = new ArrayList(n + 1000);
						for (int i = 0; i < n; i++)
						{
							roadPointList.add(null);
						}
						checkContourOnRoad(checkInfoChecked1, null, null,
							roadPointList, landReport);
						//ソートで並びが変わっても付くよう、ポップアップを項目に持たせる
						for (int i = n; i < roadPointList.size(); i++)
						{
							checkInfoChecked1.getCheckSet(i).setTemporary(roadPointList.get(i));
						}
						setCheckDmList = roadPointList;
					}
					else
					{
						// Creation mode: endpoints are collected into two parallel lists (the
						// point and its polyline, or null placeholders for hidden entries).
						// ContourUtil.createRoadContour then builds contours, using getRoadDist as
						// the maximum length, and logs them in the confirm list.
						double dist = contourCheckDmDialog.getRoadDist();

						ArrayList checkPointList = new ArrayList(1000);
						ArrayList checkDmList = new ArrayList(1000);

						int dataCount = checkContourOnRoad(null, checkPointList,
							checkDmList, null, landReport);

						if (dataCount > 0)
						{
							//等高線作成
							landReport.report(Reportable.REPORT,
								"真幅道路上にある等高線の端点の数=" + dataCount);
							landReport.report(Reportable.REPORT,
								"最大長" + dist + "mで、真幅道路の間に等高線(間断区分=1)を作成..");
							// ret is the number of contours created; the message below reports it,
							// or reports that none were made.
							int ret = ContourUtil.createRoadContour(checkDmList, checkPointList,
								dist, checkInfoConfirm, MENU_NAME, appMediator);
							if (ret == 0)
							{
								landReport.report(Reportable.REPORT, "作成した等高線はありません");
							}
							else
							{
								landReport.report(Reportable.REPORT, ret + "個の等高線を作成しました");
							}
						}
					}
				}
				if (contourCheckDmDialog.isNoContour())
				{
					//等高線が通るべきところ
					checkNoContour0(checkInfoChecked1, landReport);
				}
				// Runs after every other check, so it joins the lines as they stand after the
				// earlier edits. The method returns null when it joined nothing.
				if (contourCheckDmDialog.isTermConnectSame())
				{
					//接触するように接合
					CheckInfo checkInfo = checkContourTermConnect0(undoableEdit, landReport);
					checkInfoConfirm.merge(checkInfo);
				}
				// This option only decides whether the full lists are written into the report at
				// the end. The lists are published to the mediator either way.
				if (contourCheckDmDialog.isReport())
				{
					updateFlag = true;
				}
				break;
			}
			default:
				break;
		}

		// Sorting reorders only checkInfoChecked1. Popups still match their entries because they
		// were attached to them with setTemporary.
		if (contourCheckDmDialog.isSort())
		{
			checkInfoChecked1.sort();
			checkInfoConfirm.size();
		}

		//OK済みに入れる
		CheckInfo checkedOkInfo = new CheckInfo(1000);
		if (contourCheckDmDialog != null)
		{
			CheckedReadAction.appendStatusOK(checkInfoChecked1, contourCheckDmDialog.getOkListCsv(),
				checkedOkInfo, appMediator);
		}
		appMediator.setCheckInfoChecked2(checkedOkInfo);
		//チェック済みに入れる
		if (setCheckDmList != null && !appMediator.hasCheckedPanel())
		{
			//真幅道路上の端点の項目に等高線作成のポップアップを付ける
			setCheckDmList.clear();
			// Rebuilt after sorting from each entry's temporary object, so that popup i belongs to
			// entry i again. This path is used only when no checked panel exists yet; otherwise
			// the list is published without popups.
			for (int i = 0; i < checkInfoChecked1.size(); i++)
			{
				setCheckDmList.add(checkInfoChecked1.getCheckSet(i).getTemporary());
			}
			appMediator.setCheckInfoChecked(checkInfoChecked1, setCheckDmList);
		}
		else
		{
			appMediator.setCheckInfoChecked1(checkInfoChecked1, MENU_NAME);
		}
		//確認済みに入れる
		appMediator.setCheckInfoConfirm(checkInfoConfirm);
		//報告書作成
		if (updateFlag)
		{
			if (checkInfoChecked1.size() > 0)
			{
				checkInfoChecked1.report(landReport);
			}
			if (checkInfoConfirm.size() > 0)
			{
				checkInfoConfirm.report(landReport);
			}
		}
		//変形したデータがある
		if (checkInfoConfirm.size() > 0)
		{
			// A non-empty confirm list means that some check edited or created geometry, so the
			// view is redrawn.
			appMediator.updateDraw();
		}
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// The coordinate list shows the edits when there are any, and otherwise the findings.
		if (checkInfoConfirm.size() > 0)
		{
			appMediator.popCoordListPanelConfirm();
		}
		else if (checkInfoChecked1.size() > 0)
		{
			appMediator.popCoordListPanelChecked1();
		}

		// end closes the compound edit before it is registered. An empty edit is dropped, so a run
		// that changed nothing adds no undo step.
		if (undoableEdit != null && !undoableEdit.isEmpty())
		{
			undoableEdit.end();
			appMediator.addUndoableEdit(undoableEdit, false);
		}
		appMediator.showReportLastRow();
	}

	/*******************************************************
	* 標高値が0の等高線/標高値が-999以下の等高線
	********************************************************/
	private void checkContourZeroDm(boolean monoZero,
		CheckInfo checkInfoChecked1, LandReport landReport)
	{
		// Reports contours whose first elevation is exactly 0.0 (monoZero) or not above -999.0.
		// Only z[0] is tested, so a contour is judged by its start vertex alone. getLength2D is
		// stored in the DataSetMisc distance field, so the findings sort longest first; they are
		// numbered from 1.
		ArrayList dataList = new ArrayList(1000);
		ArrayList dmList = appMediator.getDmMediatorList();
		int dmCount = dmList.size();
		for (int i = 0; i < dmCount; i++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(i));
			DMData dmData = dmMediator.getDmData();
			String dmFile = dmData.getFileName();

			ArrayList dmPolylineList = dmData.getPolylineList();
			int polylineCount = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int j = 0; j < polylineCount; j++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[j]);
				if (!dmPolyline.isContour())
				{
					continue;
				}
				int countTemp = dmPolyline.getCount();
				if (countTemp <= 0)
				{
					continue;
				}
				double[] z = dmPolyline.getZ();
				boolean matchFlag;
				if (monoZero)
				{
					matchFlag = (z[0] == 0.0);
				}
				else
				{
					// Written as !(z > -999.0), so -999.0 itself and NaN both match. Example: z[0]
					// = -999.0 and z[0] = -1500.0 are reported, while -998.9 is not.
					matchFlag = !(z[0] > -999.0);
				}
				if (matchFlag)
				{
					Point3d referPoint = dmPolyline.getReferPoint(true);
					dataList.add(new DataSetMisc(
						dmPolyline, null, referPoint, dmPolyline.getLength2D()));
				}
			}
		}

		//報告書を作成する
		int n = dataList.size();
		if (n == 0)
		{
			landReport.report(Reportable.GOODNEWS,
				"標高値が" + (monoZero ? "0.0" : "-999.0以下") + "の等高線はありません");
			return;
		}
		//等高線が＊本あります
		landReport.report(Reportable.REPORT,
			"標高値が" + (monoZero ? "0.0" : "-999.0以下") + "の等高線が" + n + "本あります");

		Object[] list = dataList.toArray();
		Arrays.sort(list);
		for (int i = 0; i < n; i++)
		{
			DataSetMisc dataSetMisc = (DataSetMisc)(list[i]);
			DMPolyline dmPolyline = dataSetMisc.dmPolyline0;

			int code = dmPolyline.getClassCode();
			String codeName = DMInfo.getCodeName(dmPolyline);
			Polyline3d polyline3d = new Polyline3d(
				dmPolyline.getCount(),
				dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ());
			// When AppOpt.hide is true for the running index, the entry gets no polyline, point or
			// shape, the coordinate formatter receives the flag, and the text ends in ### instead
			// of the point count.
			boolean infoFlag = AppOpt.hide(i);
			String message = dmPolyline.getFileName()
				+ " : 標高値が" + (monoZero ? "0.0" : "-999.0以下") + "の" + codeName + " "
				+ Fmt.getCoord(dataSetMisc.point3d, infoFlag);
			String infoMessage;
			if (infoFlag)
			{
				infoMessage = message + "),... 全点数=###";
			}
			else
			{
				infoMessage = message + ") 全点数=" + dmPolyline.getCount();
			}
			checkInfoChecked1.addInfo((i + 1), infoMessage,
				(infoFlag ? null:dmPolyline),
				(infoFlag ? null:dataSetMisc.point3d),
				(infoFlag ? null:polyline3d), dmPolyline.getFileName());
		}
	}

	/*******************************************************
	* 標高値がある範囲を外れている等高線
	********************************************************/
	private void checkElevationOut(CheckInfo checkInfoChecked1,
		LandReport landReport)
	{
		// Flags contours whose first elevation lies on or outside the dialog's bounds. Both
		// comparisons include equality, so with min 0 and max 3000 a contour at 0.0 or at 3000.0
		// is reported, and one at 0.5 is not. z[0] is stored as the DataSetMisc distance, so the
		// findings sort highest elevation first.
		ArrayList dataList = new ArrayList(1000);

		double min = contourCheckDmDialog.getOutMin();
		double max = contourCheckDmDialog.getOutMax();

		ArrayList dmList = appMediator.getDmMediatorList();
		int dmCount = dmList.size();
		for (int i = 0; i < dmCount; i++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(i));
			DMData dmData = dmMediator.getDmData();
			String dmFile = dmData.getFileName();

			ArrayList dmPolylineList = dmData.getPolylineList();
			int polylineCount = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int j = 0; j < polylineCount; j++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[j]);
				if (!dmPolyline.isContour())
				{
					continue;
				}
				int countTemp = dmPolyline.getCount();
				if (countTemp <= 0)
				{
					continue;
				}
				double[] z = dmPolyline.getZ();

				boolean matchFlag = (
					(z[0] <= min) ||
					(max <= z[0])
				);
				if (matchFlag)
				{
					Point3d referPoint = dmPolyline.getReferPoint(true);
					dataList.add(new DataSetMisc(
						dmPolyline, null, referPoint, z[0]));
				}
			}
		}

		//報告書を作成する
		//標高値が＊m以下あるいは＊m以上の等高線が＊本あります
		int n = dataList.size();
		if (n == 0)
		{
			landReport.report(Reportable.GOODNEWS,
				"標高値が" + min + "m以下あるいは" + max + "m以上の等高線はありません");
			return;
		}
		landReport.report(Reportable.REPORT,
			"標高値が" + min + "m以下あるいは" + max + "m以上の等高線が" + n + "本あります");

		Object[] list = dataList.toArray();
		Arrays.sort(list);
		for (int i = 0; i < n; i++)
		{
			DataSetMisc dataSetMisc = (DataSetMisc)(list[i]);
			DMPolyline dmPolyline = dataSetMisc.dmPolyline0;

			int code = dmPolyline.getClassCode();
			String codeName = DMInfo.getCodeName(dmPolyline);
			Polyline3d polyline3d = new Polyline3d(
				dmPolyline.getCount(),
				dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ());
			boolean infoFlag = AppOpt.hide(i);
			checkInfoChecked1.addInfo((i + 1),
				dmPolyline.getFileName()
				+ " : 標高値が" + min + "m以下あるいは" + max + "m以上の等高線"
				+ " 標高値=" + dmPolyline.getFirstZ()
				+ " " + codeName + " "
				+ Fmt.getCoord(dataSetMisc.point3d, infoFlag),
				(infoFlag ? null:dmPolyline),
				(infoFlag ? null:dataSetMisc.point3d),
				(infoFlag ? null:polyline3d), dmPolyline.getFileName());
		}
	}

	/*******************************************************
	* 標高値に端数がある等高線
	********************************************************/
	private void checkContourFraction(CheckInfo checkInfoChecked1,
		LandReport landReport)
	{
		//有効フラグ
		int optionCTIE = 0;
		// When the CTIE option is on, every finding is listed in full, whatever AppOpt.hide
		// returns.
		if (OptOpt.optionCTIE())
		{
			optionCTIE = 1;
		}
		ArrayList dmList = appMediator.getDmMediatorList();
		int dmCount = dmList.size();
		int total = 0;
		for (int i = 0; i < dmCount; i++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(i));
			DMData dmData = dmMediator.getDmData();
			String dmFile = dmData.getFileName();
			ArrayList dmPolylineList = dmData.getPolylineList();
			int polylineCount = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			int nCheck = 0;
			for (int j = 0; j < polylineCount; j++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[j]);
				int classCode = dmPolyline.getClassCode();
				// Filters with DMInfo.isCalcContour on the class code, whereas most checks here
				// call isContour on the polyline.
				if (!DMInfo.isCalcContour(classCode))
				{
					continue;
				}
				int countTemp = dmPolyline.getCount();
				if (countTemp <= 0)
				{
					continue;
				}

				double z[] = dmPolyline.getZ();

				// The cast truncates toward zero, so the fraction keeps the sign of z[0]. Example:
				// 12.25 gives 12 and +0.25, and -12.25 gives -12 and -0.25. Only an exactly whole
				// value passes.
				int check1 = (int)(z[0]);
				double fraction = z[0] - check1;
				if (fraction != 0.0)
				{
					double[] x = dmPolyline.getX();
					double[] y = dmPolyline.getY();
					String codeName = DMInfo.getCodeName(dmPolyline);
					// nCheck is incremented before it is used, so entry numbers restart at 1 in
					// each DM file, while total adds up the findings across files.
					boolean infoFlag = AppOpt.hide(nCheck++);
					if (optionCTIE != 0)	//有効
					{
						infoFlag = false;
					}
					//標高値に端数がある＊コード(＊,＊,＊) 標高値の端数＊
					checkInfoChecked1.addInfo((nCheck),
						dmFile + " : 標高値に端数がある"
						+ codeName + "(" + Fmt.fmtX(y[0], infoFlag) + ", "
						+ Fmt.fmtX(x[0], infoFlag) + ", "
						+ Fmt.fmtZ(z[0], infoFlag) + ") +"
						+ Fmt.fmtZ(z[0] - check1),
						(infoFlag ? null : dmPolyline),
						(infoFlag ? null : new Point3d(x[0], y[0], z[0])),
						dmPolyline.getFileName());
				}
			}
			total += nCheck;
		}
		if (total == 0)
		{
			//標高値に端数がある等高線はありません
			landReport.report(Reportable.GOODNEWS,
				"標高値に端数がある等高線はありません");
		}
	}

	/*******************************************************
	* 真幅道路上に端点があり、かつ間断区分が設定された等高線に接していない
	* 等高線
	* 見つかった端点の数を返す
	********************************************************/
	private int checkContourOnRoad(
		CheckInfo checkInfoChecked1,
		ArrayList list, ArrayList checkDmList,
		ArrayList popupList,
		LandReport landReport)
	{
		// Finds the ends of contours that have no hidden kind which lie on a class-2101 segment
		// but not on a point of any contour that has a hidden kind. The optional outputs are
		// filled together: entries and popups when checkInfoChecked1 is given, points and
		// polylines when list and checkDmList are given. Returns the number of such ends,
		// including hidden ones.
		ArrayList dmList = appMediator.getDmMediatorList();
		int n = dmList.size();
		//領域と要素数を求める
		Rect3d extentBox = new Rect3d();
		int totalSize = 0;
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData dmData = dmMediator.getDmData();
			extentBox.union(dmData.getBoundingBox());
			totalSize += dmData.getVertexCount(false);
		}
		//オブジェクトのタイル作成
		Rect2d extent = new Rect2d(extentBox.minX, extentBox.minY,
			extentBox.maxX, extentBox.maxY);
		// Both checkers cover the union extent of all files and are sized by the total vertex
		// count, so one structure serves every file.
		HoriChecker roadCheckerConfirm
			= new HoriChecker(extent, totalSize, true);
		HoriChecker topoHoriChecker
			= new HoriChecker(extent, totalSize, true);
		for (int i = 0; i < n; i++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(i));
			DMData dmData = dmMediator.getDmData();
			ArrayList dmPolylineList = dmData.getPolylineList();
			int size0 = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int j = 0; j < size0; j++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[j]);
				if (dmPolyline.getClassCode() == 2101) 
				{
					//真幅道路
					roadCheckerConfirm.addPolyline(dmPolyline.getCount(),
						dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
						dmPolyline);
				}
				else if (dmPolyline.isContour())
				{
					//間断区分が設定された等高線
					if (dmPolyline.getHiddenKind() != 0)
					{
						topoHoriChecker.addPolyline(dmPolyline.getCount(),
							dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
							dmPolyline);
					}
				}
			}
		}

		//真幅道路接点を求める
		int dataCount1 = 0;
		for (int i = 0; i < n; i++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(i));
			DMData dmData = dmMediator.getDmData();
			String fileName = dmData.getFileName();
			ArrayList dmPolylineList = dmData.getPolylineList();
			int size0 = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int j = 0; j < size0; j++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[j]);
				if (!dmPolyline.isContour())
				{
					continue;
				}
				if (dmPolyline.getHiddenKind() != 0)
				{
					continue;
				}
				int count0 = dmPolyline.getCount();
				if (count0 <= 0)
				{
					continue;
				}
				double[] x = dmPolyline.getX();
				double[] y = dmPolyline.getY();
				//始点終点チェック
				for (int k = 0; k < 2; k++)
				{
					// k = 0 tests the first vertex and k = 1 the last one. A line with a single
					// point has its only vertex tested twice.
					int idx = (k == 0 ? 0:count0 - 1);
					if (roadCheckerConfirm.isPointOnSegment(x[idx], y[idx]))
					{
						//間断区分が設定された等高線に接している場合は除く
						if (topoHoriChecker.isPointOnPoint(x[idx], y[idx]))
						{
							// This continue skips only the current end; the other end is still
							// tested.
							continue;
						}
						double[] z = dmPolyline.getZ();
						// dataCount1 counts every qualifying end, hidden or not, so the value
						// returned equals the number of entries added.
						boolean infoFlag = AppOpt.hide(dataCount1++);
						if (checkInfoChecked1 != null)
						{
							int code = dmPolyline.getClassCode();
							String codeName = DMInfo.getCodeName(dmPolyline);
							String message = fileName
								+ " : 真幅道路の上に端点がある" + codeName
								+ "(" + Fmt.fmtX(y[idx], infoFlag) + ", "
								+ Fmt.fmtX(x[idx], infoFlag) + ", "
								+ Fmt.fmtZ(z[idx], infoFlag);
							String message1;
							if (infoFlag)
							{
								message1 = message + "),... 全点数=###";
							}
							else
							{
								message1 = message + ") 全点数=" + count0;
							}
							checkInfoChecked1.addInfo((dataCount1),
								message1,
								(infoFlag ? null:dmPolyline),
								(infoFlag ? null:new Point3d(x[idx], y[idx], z[idx])),
								dmPolyline.getFileName());
							// One popup slot is appended for each entry, null when the entry is
							// hidden, which keeps popupList aligned with the entries appended to
							// checkInfoChecked1.
							if (popupList != null)
							{
								if (infoFlag)
								{
									popupList.add(null);
								}
								else
								{
									JPopupMenu popupMenu
										= createOnRoadPoupu(dmPolyline, (idx == 0),
											appMediator);
									popupList.add(popupMenu);
								}
							}
						}

						// The null placeholders keep list and checkDmList as long as the number of
						// qualifying ends.
						if (list != null && checkDmList != null)
						{
							if (infoFlag)
							{
								list.add(null);
								checkDmList.add(null);
							}
							else
							{
								list.add(new Point3d(x[idx], y[idx], z[idx]));
								checkDmList.add(dmPolyline);
							}
						}
					}
				}
			}
		}
		if (dataCount1 == 0)
		{
			landReport.report(Reportable.GOODNEWS,
				"真幅道路上に端点があり、かつ間断区分が設定された"
				+ "等高線に接していない等高線は見つかりませんでした");
		}
		return dataCount1;
	}

	/**
	 * Builds a popup with one item. Its listener calls ContourUtil.createConnectContour with the
	 * polyline, the chosen end (termFirst true means the first vertex), hidden kind 1 and the
	 * label as the undo name. The final parameters are captured by the anonymous listener, which
	 * runs later when the item is chosen.
	 */
	private JPopupMenu createOnRoadPoupu(
		final DMPolyline dmPolyline, final boolean termFirst,
		final AppMediator mediator)
	{
		JPopupMenu popupMenu = new JPopupMenu();

		final int kandanKubun = 1;
		final String undoName = CREATE_KANDAN_CONTOUR;

		JMenuItem item1 = new JMenuItem(CREATE_KANDAN_CONTOUR);
		item1.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					ContourUtil.createConnectContour(
						dmPolyline, termFirst, kandanKubun, undoName,
						ContourCheckAction.this.appMediator);
				}
			}
		);
		popupMenu.add(item1);

		return popupMenu;
	}

	/*******************************************************
	* 指定値以下の端点間の隙間
	********************************************************/
	private void checkContourTermDist0(
		boolean connectNear,
		CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm,
		GeoStateEdit edit,
		LandReport landReport)
	{
		// Squared limits let checkContourTermDist1 compare distances without square roots, and a
		// minimum at or below zero turns the lower bound off. Example: a maximum of 0.5 and a
		// minimum of 0.1 give 0.25 and 0.01.
		double distance = contourCheckDmDialog.getTermDistMax();
		double distanceMax2 = distance * distance;
		double limit = contourCheckDmDialog.getTermDistMin();
		double distanceMin2 = (limit <= 0. ? 0.:limit * limit);

		//等高線の端点距離を求める
		ArrayList dmList = appMediator.getDmMediatorList();
		int n = dmList.size();

		//領域と要素数を求める
		Rect3d extentBox = new Rect3d();
		int totalSize = 0;
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData dmData = dmMediator.getDmData();
			extentBox.union(dmData.getBoundingBox());
			totalSize += dmData.getVertexCount(false);
		}

		//オブジェクトのタイル作成
		Rect2d extent = new Rect2d(extentBox.minX, extentBox.minY,
			extentBox.maxX, extentBox.maxY);

		ArrayList checkedDmList = new ArrayList(1000);
		// tile holds the sheet frames and class-9999 lines so that ends lying on them can be
		// excluded. disconnect holds every contour as a network so that ends not touching another
		// contour can be found.
		CheckSegmentTile tile = new CheckSegmentTile(extent, totalSize,
			SEGMENT_PER_TILE);
		double[] px = new double[5];
		double[] py = new double[5];
		double[] pz = new double[5];
		NetWork disconnect = new NetWork(
			extent, totalSize, SEGMENT_PER_TILE);
		for (int i = 0; i < n; i++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(i));
			DMData dmData = dmMediator.getDmData();
			appMediator.messageToStatusbar("等高線チェック : 等高線のネットワーク作成中 : "
				+ dmData.getFileName());
			//図郭を登録
			Rect2d rect2d = dmData.getSheetRect();
			// The sheet rectangle is closed by repeating the first corner as a fifth point. It is
			// registered with z -999.0 and a null source.
			px[0] = rect2d.minX;
			px[1] = rect2d.maxX;
			px[2] = rect2d.maxX;
			px[3] = rect2d.minX;
			px[4] = rect2d.minX;
			py[0] = rect2d.minY;
			py[1] = rect2d.minY;
			py[2] = rect2d.maxY;
			py[3] = rect2d.maxY;
			py[4] = rect2d.minY;
			pz[0] = -999.0;
			pz[1] = -999.0;
			pz[2] = -999.0;
			pz[3] = -999.0;
			pz[4] = -999.0;
			tile.addPolyline(5, px, py, pz, null);
			ArrayList dmPolylineList = dmData.getPolylineList();
			int count0 = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int j = 0; j < count0; j++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[j]);
				int code = dmPolyline.getClassCode();
				if (code == 9999)
				{
					tile.addPolyline(dmPolyline.getCount(),
						dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
						dmPolyline);
				}
				else if (dmPolyline.isContour())
				{
					disconnect.addLink(dmPolyline.getCount(),
						dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
						dmPolyline);
					checkedDmList.add(dmPolyline);
				}
			}
		}
		appMediator.messageToStatusbar("等高線チェック : 等高線のネットワーク作成終了");

		// From here n counts the contours that were collected, not the files.
		n = checkedDmList.size();
		if (n == 0)
		{
			landReport.report(Reportable.REPORT, "等高線がありません");
			return;
		}
		DMPolyline[] dmPolylineArray = new DMPolyline[n];
		for (int i = 0; i < n; i++)
		{
			dmPolylineArray[i] = (DMPolyline)(checkedDmList.get(i));
		}
		//算出開始
		ArrayList dataList = new ArrayList(1000);
		for (int j = 0; j < n; j++)
		{
			DMPolyline dmPolyline = dmPolylineArray[j];
			int countTemp = dmPolyline.getCount();
			double[] x = dmPolyline.getX();
			double[] y = dmPolyline.getY();
			double[] z = dmPolyline.getZ();
			int index = countTemp - 1;

			//両端点が未接続で、線長が指定値より小さいものは除く
			boolean chkFlagInit = disconnect.isOnTerminalPoint(x[0], y[0]);
			boolean chkFlagTerm = disconnect.isOnTerminalPoint(x[index], y[index]);
			// A line whose two ends are both free and whose plan length is below the gap limit is
			// skipped. Example: with a limit of 0.5, a free stub 0.3 long reports no gap.
			if (chkFlagInit && chkFlagTerm)
			{
				double polyLength = dmPolyline.getLength2D();
				if (polyLength < distance)
				{
					continue;
				}
			}

			// Each free end is tested on its own, so a gap between two free ends can be found from
			// both sides and recorded twice.
			if (chkFlagInit)
			{
				//図郭線上の端点は除く
				if (!tile.isOnSegment(x[0], y[0]))
				{
					checkContourTermDist1(x[0], y[0], z[0], dmPolyline,
						dmPolylineArray, disconnect, distance, distanceMax2, distanceMin2,
						dataList);
				}
			}
			if (chkFlagTerm)
			{
				if (!tile.isOnSegment(x[index], y[index]))
				{
					checkContourTermDist1(x[index], y[index], z[index], dmPolyline,
						dmPolylineArray, disconnect, distance, distanceMax2, distanceMin2,
						dataList);
				}
			}
		}

		//報告書を作成する
		int nCount = dataList.size();
		if (nCount == 0)
		{
			String limitString = "";
			if (limit > 0.)
			{
				limitString = limit + "より大きく";
			}
			landReport.report(Reportable.GOODNEWS,
				"等高線の端点間の隙間チェックで、指定された値 "
				+ limitString + Fmt.fmtX(distance)
				+ " より小さい隙間はありませんでした");
			return;
		}

		// DataSetMisc.compareTo sorts the largest gap first, and the connect pass processes the
		// gaps in that order.
		Object[] list = dataList.toArray();
		Arrays.sort(list);
		// 近いものを接続する
		if (connectNear)
		{
			// With connectNear the gaps are joined instead of listed. processConnectNear skips
			// pairs already used up by earlier joins, and it numbers the confirm entries from 1.
			consecutiveNumberConfirm = 0;
			for (int idx = 0; idx < nCount; idx++)
			{
				processConnectNear(idx, list, distanceMax2,
					checkInfoConfirm, edit);
			}
		}
		else
		{
			for (int i = 0; i < nCount; i++)
			{
				boolean infoFlag = AppOpt.hide(i);
				DataSetMisc dataSetMisc = (DataSetMisc)(list[i]);
				checkInfoChecked1.addInfo((i + 1),
					dataSetMisc.dmPolyline0.getFileName()
					+ " : 等高線の端点間の隙間 " + Fmt.fmtX(dataSetMisc.distance)
					+ " " + DMInfo.getMessage(dataSetMisc.dmPolyline0, false) + " "
					+ Fmt.getCoord(dataSetMisc.point3d,
						dataSetMisc.dmPolyline0.is3D(), infoFlag),
					(infoFlag ? null:dataSetMisc.dmPolyline0),
					(infoFlag ? null:dataSetMisc.point3d),
						dataSetMisc.dmPolyline0.getFileName());
			}
		}
	}

	/**
	 * Looks up the nearest network terminal within a square of half-width distance around this
	 * end, and records it when the 3D distance is within the limits. The match may lie on the same
	 * polyline; processConnectNear then closes that line.
	 */
	private void checkContourTermDist1(
		double x, double y, double z, DMPolyline dmPolyline,
		DMPolyline[] dmPolylineArray, NetWork disconnect,
		double distance, double distanceMax2,
		double distanceMin2, ArrayList dataList)
	{
		NetNode result = disconnect.pickNearestTerm(x, y, z,
			x - distance, y - distance, x + distance, y + distance,
			true, null);
		if (result == null)
		{
			return;
		}
		double dx = result.getCoordX() - x;
		double dy = result.getCoordY() - y;
		double dz = result.getCoordZ() - z;
		// The distance includes dz. Example: ends 0.3 apart in both x and y at equal z give 0.18
		// (about 0.424), which passes a 0.5 limit (0.25). A height difference of 0.5 alone also
		// gives 0.25, which is not greater and so passes.
		double distance2 = dx * dx + dy * dy + dz * dz;
		if (distance2 > distanceMax2)
		{
			return;
		}
		// Gaps strictly below the minimum are dropped; a gap exactly equal to it is kept.
		if (distanceMin2 > 0. && distance2 < distanceMin2)
		{
			return;
		}
		Point3d point3d = new Point3d(x, y, z);
		// The recorded distance is the 3D distance, and dmPolyline1 is the polyline behind the
		// terminal that was found.
		dataList.add(new DataSetMisc(
			dmPolyline, (DMPolyline)(result.getSource()),
			point3d, Math.sqrt(distance2)));
	}

	/*******************************************************
	* 接触するように接合 (全データ)
	********************************************************/
	private CheckInfo checkContourTermConnect0(
		GeoStateEdit edit, LandReport landReport)
	{
		// Joins touching contours file by file. Returns the confirm list of junctions, or null
		// after reporting that nothing was joined.
		CheckInfo checkInfoConfirm = new CheckInfo(1000);
		ArrayList dmList = appMediator.getDmMediatorList();
		int dmCount = dmList.size();
		for (int i = 0; i < dmCount; i++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(i));
			DMData dmData = dmMediator.getDmData();
			checkContourTermConnect1(
				dmData, checkInfoConfirm, edit, landReport);
		}
		if (checkInfoConfirm.size() == 0)
		{
			landReport.report(Reportable.GOODNEWS, "接続した等高線はありません");
			checkInfoConfirm = null;
		}
		return checkInfoConfirm;
	}

	/**
	 * 接触するように接合する
	 * @return	接続した数
	 */
	public static int checkContourTermConnect1(
		DMData dmData, CheckInfo checkInfoConfirm,
		GeoStateEdit edit, LandReport landReport)
	{
		//等高線のみリストアップ
		ArrayList checkedDmList = new ArrayList(100000);
		// Collects this file's contours, then calls checkContourTermConnect2 for each class code
		// from 7101 to 7108 and each hidden kind from 0 to 9, so only lines with the same code and
		// hidden kind are merged. Returns staticConnectCount. That counter only advances while
		// junctions are being recorded, so a null checkInfoConfirm gives 0 even when lines were
		// joined. A null landReport suppresses the message about files without contours.
		ArrayList dmPolylineList = dmData.getPolylineList();
		int size0 = dmPolylineList.size();
		Object[] dmPolylineArray = dmPolylineList.toArray();
		for (int i = 0; i < size0; i++)
		{
			DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[i]);
			if (dmPolyline.isContour())
			{
				checkedDmList.add(dmPolyline);
			}
		}
		int size = checkedDmList.size();
		if (size == 0)
		{
			if (landReport != null)
			{
				landReport.report(Reportable.REPORT,
					dmData.getFileName() + "には等高線がありません");
			}
			return 0;
		}
		DMPolyline[] dmPolylineArray2 = new DMPolyline[size];
		for (int i = 0; i < size; i++)
		{
			dmPolylineArray2[i] = (DMPolyline)(checkedDmList.get(i));
		}

		//接合処理
		staticConnectCount = 0;
		// staticConnectCount is reset just above and advanced by checkContourTermConnect3 over all
		// 80 combinations of code and kind.
		for (int code = 7101; code <= 7108; code++)
		{
			for (int k = 0; k < 10; k++)
			{
				checkContourTermConnect2(code, k, dmPolylineArray2, dmData,
					checkInfoConfirm, edit);
			}
		}

		return staticConnectCount;
	}

	/**
	 * Merges the lines of one class code and hidden kind in two passes. First, lines with exactly
	 * one end reported by isOnTerminalPoint are extended from their other end. Then lines with
	 * neither end reported are extended with closeFlag set. The network is built once, before any
	 * merge, and is not rebuilt afterwards.
	 */
	static void checkContourTermConnect2(
		int code, int kandan123,
		DMPolyline[] dmPolylineArray2, DMData dmData,
		CheckInfo checkInfoConfirm, GeoStateEdit edit)
	{
		int size = dmPolylineArray2.length;
		// A quick scan first: when no line has this code and kind, no network is built at all.
		boolean isExist = false;
		for (int idx = 0; idx < size; idx++)
		{
			DMPolyline dmPolyline = dmPolylineArray2[idx];
			if (dmPolyline.getClassCode() == code)
			{
				if (dmPolyline.getHiddenKind() == kandan123)
				{
					isExist = true;
					break;
				}
			}
		}
		if (!isExist)
		{
			return;
		}
		//指定種別のみのリスト
		ArrayList headList = new ArrayList(size);
		for (int idx = 0; idx < size; idx++)
		{
			DMPolyline dmPolyline = dmPolylineArray2[idx];
			if (dmPolyline.getClassCode() == code)
			{
				if (dmPolyline.getHiddenKind() == kandan123)
				{
					headList.add(dmPolyline);
				}
			}
		}
		Object[] dmPolylineArray = headList.toArray();

		//領域を求める
		int totalSize = dmData.getVertexCount(false);
		Rect3d extentBox = dmData.getBoundingBox();
		Rect2d extent = new Rect2d(extentBox.minX, extentBox.minY,
			extentBox.maxX, extentBox.maxY);

		//ネットワーク
		NetWork terminalProhibit = new NetWork(
			extent, totalSize, SEGMENT_PER_TILE);
		int count = dmPolylineArray.length;
		for (int j = 0; j < count; j++)
		{
			DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[j]);
			terminalProhibit.addLink(dmPolyline.getCount(),
				dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
				dmPolyline);
		}

		Point3d point3d = new Point3d();

		//片方の端点だけが未接続のものを接合
		for (int idx = 0; idx < count; idx++)
		{
			DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[idx]);
			// A deleted line has already been absorbed by an earlier merge, and a closed line is
			// skipped.
			if (!dmPolyline.isDeleted() && !dmPolyline.isClosed())
			{
				int countTemp = dmPolyline.getCount();
				double[] x = dmPolyline.getX();
				double[] y = dmPolyline.getY();
				int index = countTemp - 1;

				//始点終点チェック
				boolean inFlag = terminalProhibit.isOnTerminalPoint(
					x[0], y[0]);
				boolean termFlag = terminalProhibit.isOnTerminalPoint(
					x[index], y[index]);
				boolean reverseFlag = false;

				//・始点のみ未接続:リバースしないで接合
				//・終点のみ未接続:リバースして接合
				if (!inFlag || !termFlag)
				{
					// Cases by the two flags. Start reported, end not: extend from the end as it
					// stands. End reported, start not: reverse, extend, then reverse back. Neither
					// reported: left to the second pass. Both reported: left unchanged.
					if (!inFlag)
					{
						if (termFlag)
						{
							reverseFlag = true;
						}
						else
						{
							continue;
						}
					}
					// The state is stored before the first reversal, so undo brings back the point
					// order and the points as they were.
					if (edit != null)
					{
						dmPolyline.storeState(edit.getPreState());
					}
					if (reverseFlag)
					{
						dmPolyline.reversePolyline();
					}
					checkContourTermConnect3(dmPolyline, dmPolylineArray,
						dmData, checkInfoConfirm, edit, false, point3d);
					// Reversing back restores the line's direction, so the points merged on by
					// checkContourTermConnect3 end up at the front.
					if (reverseFlag)
					{
						dmPolyline.reversePolyline();
					}
				}
			}
		}
		//両端点とも未接続のものは、閉じるように接合
		for (int idx = 0; idx < count; idx++)
		{
			DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[idx]);
			if (!dmPolyline.isDeleted() && !dmPolyline.isClosed())
			{
				int countTemp = dmPolyline.getCount();
				double[] x = dmPolyline.getX();
				double[] y = dmPolyline.getY();
				int index = countTemp - 1;

				//始点終点チェック
				boolean inFlag = terminalProhibit.isOnTerminalPoint(x[0], y[0]);
				boolean termFlag = terminalProhibit.isOnTerminalPoint(x[index], y[index]);
				// The two trace branches only write a log line; the lines that reach them are not
				// joined in this pass.
				if (!inFlag || !termFlag)
				{
					if (inFlag)
					{
						Chk.wrt("ContourCheckAction::checkContourTermConnect2 init ?????");
					}
					else if (termFlag)
					{
						Chk.wrt("ContourCheckAction::checkContourTermConnect2 term ?????");
					}
					else
					{
						if (edit != null)
						{
							dmPolyline.storeState(edit.getPreState());
						}
						checkContourTermConnect3(dmPolyline, dmPolylineArray,
							dmData, checkInfoConfirm, edit, true, point3d);
					}
				}
			}
		}
	}

	/*******************************************************
	* 接触するように接合 (一本の等高線に対して)
	********************************************************/
	static void checkContourTermConnect3(
		DMPolyline dmPolyline, Object[] dmPolylineArray,
		DMData dmData, CheckInfo checkInfoConfirm,
		GeoStateEdit edit,
		boolean closeFlag, Point3d point3d)
	{
		// Grows a copy of the line from its last point. Each round looks for another undeleted
		// line with the same first elevation whose start or end meets the current last point
		// (Geom2d.isSame), appends its points, marks it deleted and repeats. Once no match is
		// found, the result replaces the line's geometry. Every appended point takes targetZ, the
		// first elevation of the growing line.
		Polyline3d polyline3d = new Polyline3d(dmPolyline.getCount(),
			dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ());
		double targetZ = polyline3d.getFirstZ();
		int count = dmPolylineArray.length;
		int number = 0;
		DMPolyline nextLine;
		// MAX_LOOP (one million rounds) caps the walk. Each matched line is marked deleted and
		// skipped afterwards, so it can be matched only once.
		while (number++ < MAX_LOOP)
		{
			//終点に接する等高線を求める
			polyline3d.getLast(point3d);
			nextLine = null;
			for (int j = 0; j < count; j++)
			{
				DMPolyline dmPolyline1 = (DMPolyline)(dmPolylineArray[j]);
				if (dmPolyline1 == dmPolyline)
				{
					continue;
				}
				if (dmPolyline1.isDeleted())
				{
					continue;
				}
				// Only lines at exactly the same first elevation qualify, so touching lines at
				// different heights are never merged.
				if (dmPolyline1.getFirstZ() != targetZ)
				{
					continue;
				}
				int countTemp = dmPolyline1.getCount();
				double[] x = dmPolyline1.getX();
				double[] y = dmPolyline1.getY();
				int index = countTemp - 1;
				//マッチングチェック
				boolean matchFlag = Geom2d.isSame(
								point3d.x, point3d.y, x[0], y[0]);
				if (matchFlag)
				{
					nextLine = dmPolyline1;
					break;
				}
				// A match at the far end is reversed in place, after its state is saved, so that
				// its points can be appended starting from its start.
				matchFlag = Geom2d.isSame(point3d.x, point3d.y,
					x[index], y[index]);
				if (matchFlag)
				{
					if (edit != null)
					{
						dmPolyline1.storeState(edit.getPreState());
					}
					dmPolyline1.reversePolyline();
					nextLine = dmPolyline1;
					break;
				}
			}
			if (nextLine == null)
			{
				break;
			}
			int countTemp = nextLine.getCount();
			double[] x = nextLine.getX();
			double[] y = nextLine.getY();
			// Starts at j = 1 because point 0 is the same as the current last point. Example:
			// appending a 4-point line adds 3 points.
			for (int j = 1; j < countTemp; j++)
			{
				polyline3d.add(x[j], y[j], targetZ);
			}

			if (checkInfoConfirm != null)
			{
				// The number is read before the increment takes effect in the next argument, so
				// entries are numbered 1, 2, ... over the whole join run.
				boolean infoFlag = AppOpt.hide(staticConnectCount++);
				checkInfoConfirm.addInfo((staticConnectCount),
					dmData.getFileName()
					+ " :  等高線の接続点 "
					+ DMInfo.getMessage(dmPolyline, false) + " "
					+ Fmt.getCoord(point3d, dmPolyline.is3D(), infoFlag)
					+ (closeFlag ? " 閉じた等高線" : ""),
					(infoFlag ? null:dmPolyline),
					(infoFlag ? null:new Point3d(point3d.x, point3d.y, targetZ)),
					dmPolyline.getFileName());
			}
			if (edit != null)
			{
				nextLine.storeState(edit.getPreState());
			}
			// Marking the absorbed line deleted keeps it from being matched again and makes the
			// outer loops of checkContourTermConnect2 skip it.
			nextLine.setDeleted(true);
		}
		// Also called when nothing matched; the line is then rewritten with its own points.
		dmPolyline.setPolyline(polyline3d);
	}

	/*******************************************************
	* 分岐する等高線
	********************************************************/
	private CheckInfo checkContourBranch(LandReport landReport)
	{
		// For each stepped elevation level, builds a network of the contours at that level and
		// lets NetWork.listupBranch add any branching points to the result.
		ArrayList dmList = appMediator.getDmMediatorList();
		int n = dmList.size();

		//領域と要素数を求める
		Rect3d extentBox = new Rect3d();
		int totalSize = 0;
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData dmData = dmMediator.getDmData();
			extentBox.union(dmData.getBoundingBox());
			totalSize += dmData.getVertexCount(false);
		}

		//オブジェクトのタイル作成
		Rect2d extent = new Rect2d(extentBox.minX, extentBox.minY,
			extentBox.maxX, extentBox.maxY);
		// The default of 2500 is replaced by the first file's map level; the levels of the other
		// files are not read.
		int mapLevel = 2500;
		ArrayList checkedDmList = new ArrayList(10000);
		for (int i = 0; i < n; i++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(i));
			DMData dmData = dmMediator.getDmData();
			if (i == 0)
			{
				mapLevel = dmData.getMapLevel();
			}
			ArrayList dmPolylineList = dmData.getPolylineList();

			int size0 = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int j = 0; j < size0; j++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[j]);
				if (dmPolyline.isDeleted())
				{
					continue;
				}

				if (dmPolyline.isContour())
				{
					checkedDmList.add(dmPolyline);
				}
			}
		}

		n = checkedDmList.size();
		if (n == 0)
		{
			landReport.report(Reportable.REPORT, "等高線がありません");
			return null;
		}

		DMPolyline[] dmPolylineArray = new DMPolyline[n];
		for (int i = 0; i < n; i++)
		{
			dmPolylineArray[i] = (DMPolyline)(checkedDmList.get(i));
		}
		//等高線の範囲をチェック
		double elevMin = Double.POSITIVE_INFINITY;
		double elevMax = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < n; i++)
		{
			double[] z = dmPolylineArray[i].getZ();
			if (z[0] < elevMin)
			{
				elevMin = z[0];
			}
			if (z[0] > elevMax)
			{
				elevMax = z[0];
			}
		}
		// Level step by scale: 2500 gives 2, 5000 gives 5, 10000 gives 10, and any other scale
		// gives 1.
		int increment = 1;
		switch (mapLevel)
		{
			case 2500:
			{
				increment = 2;
				break;
			}
			case 5000:
			{
				increment = 5;
				break;
			}
			case 10000:
			{
				increment = 10;
				break;
			}
		}
		// The range is widened by one step on each side. Example: elevations 13.7 to 58.2 with
		// step 2 give (6 - 1) × 2 = 10 and (29 + 1) × 2 = 60. The int cast truncates toward zero,
		// so -3.5 gives (-1 - 1) × 2 = -4.
		int iLevelMin = (((int)elevMin / increment) - 1) * increment;
		int iLevelMax = (((int)elevMax / increment) + 1) * increment;

		CheckInfo checkInfo = new CheckInfo(100);
		// A new network is built for every level, and every contour is scanned again for each
		// level.
		for (int z = iLevelMin; z <= iLevelMax; z += increment)
		{
			//ネットワーク作成
			NetWork sameElevation = new NetWork(
				extent, totalSize, SEGMENT_PER_TILE);

			//同じ標高値を選択しデータに登録
			for (int i = 0; i < n; i++)
			{
				//標高値の誤差を考慮して整数にする
				if ((int)(dmPolylineArray[i].getZ()[0] + 0.0001) == z)
				{
					// Adding 0.0001 before truncating absorbs floating-point error: 9.99995
					// becomes 10 and joins level 10, while 9.9998 truncates to 9.
					sameElevation.addLink(
						dmPolylineArray[i].getCount(),
						dmPolylineArray[i].getX(),
						dmPolylineArray[i].getY(),
						dmPolylineArray[i].getZ(),
						dmPolylineArray[i]);
				}
			}

			//分岐しているものを選択
			sameElevation.listupBranch("等高線", checkInfo);
		}

		if (checkInfo.size() == 0)
		{
			landReport.report(Reportable.GOODNEWS, "分岐している等高線はありません");
		}

		return checkInfo;
	}

	/*******************************************************
	* 異なる標高値をもつ等高線
	********************************************************/
	private CheckInfo checkContourDiffElev(
		LandReport landReport)
	{
		// Reports each contour (by class code, through DMInfo.isContour) that has at least two
		// points and whose elevations are not all equal to the first one, pointing at the first
		// vertex that differs.
		CheckInfo checkInfo = new CheckInfo(100);
		ArrayList dmList = appMediator.getDmMediatorList();

		int dmCount = dmList.size();
		for (int i = 0; i < dmCount; i++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(i));
			DMData dmData = dmMediator.getDmData();

			String dmFile = dmData.getFileName();
			ArrayList dmPolylineList = dmData.getPolylineList();
			int size = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();

			int countDuplicate = 0;
			for (int j = 0; j < size; j++)
			{
				//同じ標高値か判定
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[j]);
				if (!DMInfo.isContour(dmPolyline.getClassCode()))
				{
					continue;
				}
				int countTemp = dmPolyline.getCount();
				if (countTemp <= 1)
				{
					continue;
				}

				double[] z = dmPolyline.getZ();
				double zBase = z[0];
				boolean differentFlag = false;
				int diffIndex = 0;
				// Stops at the first difference, and the entry shows that vertex with a 1-based
				// number. Example: z = 10, 10, 10.5 is reported at point 3.
				for (int k = 1; k < countTemp; k++)
				{
					if (z[k] != zBase)
					{
						differentFlag = true;
						diffIndex = k;
						break;
					}
				}

				if (differentFlag)
				{
					double[] x = dmPolyline.getX();
					double[] y = dmPolyline.getY();
					String codeName = DMInfo.getCodeName(dmPolyline);
					// Numbering restarts in each file.
					boolean infoFlag = AppOpt.hide(countDuplicate++);
					//異なる標高値をもつ＊ 始点の標高値 ＊
					//点番号 ＊ ＊
					checkInfo.addInfo((countDuplicate),
						dmFile + " : 異なる標高値をもつ" + codeName
						+ " 始点の標高値 " + Fmt.fmtZ(zBase)
						+ " 点番号 " + (diffIndex + 1) + " "
						+ Fmt.getCoord(x[diffIndex], y[diffIndex], z[diffIndex], infoFlag),
						(infoFlag ? null:dmPolyline),
						(infoFlag ? null:new Point3d(x[diffIndex], y[diffIndex], z[diffIndex])),
						dmPolyline.getFileName());
				}
			}
		}

		if (checkInfo.size() == 0)
		{
			landReport.report(Reportable.GOODNEWS, "異なる標高値をもつ等高線はありません");
		}

		return checkInfo;
	}

	/*******************************************************
	* 隣接する等高線の標高値ＴＩＮ
	********************************************************/
	private CheckInfo checkContourElevationTin0(LandReport landReport)
	{
		// Needs TIN tile 0. Returns null, after a report line, when there is no TIN, no undeleted
		// contour or no finding; otherwise returns the filled list.
		TriPointTile tile = appMediator.getTriPointTile(0);
		if (tile == null)
		{
			landReport.report(Reportable.REPORT, "TINデータがありません");
			return null;
		}

		//コンター取り出し
		ArrayList dmPolylineList;
		ArrayList checkedDmList = new ArrayList(1000);
		CheckInfo checkInfo = new CheckInfo(1000);
		ArrayList dmList = appMediator.getDmMediatorList();
		int dmCount = dmList.size();
		for (int idx = 0; idx < dmCount; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData dmData = dmMediator.getDmData();
			dmPolylineList = dmData.getPolylineList();
			int size = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int i = 0; i < size; i++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[i]);
				if (dmPolyline.isDeleted())
				{
					continue;
				}
				if (dmPolyline.isContour())
				{
					checkedDmList.add(dmPolyline);
				}
			}
		}

		if (checkedDmList.size() == 0)
		{
			landReport.report(Reportable.REPORT, "等高線がありません");
			return null;
		}

		//チェック開始
		checkContourElevationTin1(checkedDmList, checkInfo);

		if (checkInfo.size() == 0)
		{
			landReport.report(Reportable.GOODNEWS, "隣接する等高線の標高値に問題はありません");
			return null;
		}
		return checkInfo;
	}

	private CheckInfo checkContourElevationTin1(ArrayList checkedDmList,
		CheckInfo checkInfo)
	{
		//タイル作成
		int mapLevel = 2500;
		// After the loop mapLevel holds the last file's level, which sets the main contour step
		// used for the expected gaps.
		Rect3d extentBox = new Rect3d();
		int totalSize = 0;
		ArrayList dmList = appMediator.getDmMediatorList();
		int dmCount = dmList.size();
		for (int idx = 0; idx < dmCount; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData dmData = dmMediator.getDmData();
			extentBox.union(dmData.getBoundingBox());
			totalSize += dmData.getVertexCount(false);
			mapLevel = dmData.getMapLevel();
		}
		Rect2d extent = new Rect2d(extentBox.minX, extentBox.minY,
			extentBox.maxX, extentBox.maxY);
		// Every contour vertex is registered with its polyline as source, so a TIN apex found
		// later can be traced back to the contour it belongs to.
		PointChecker pointChecker = new PointChecker(extent, totalSize,
			POINT_PER_TILE);
		//等高線の点を登録
		int size = checkedDmList.size();
		for (int i = 0; i < size; i++)
		{
			DMPolyline dmPolyline = (DMPolyline)(checkedDmList.get(i));
			int countTemp = dmPolyline.getCount();
			double[] x = dmPolyline.getX();
			double[] y = dmPolyline.getY();
			double[] z = dmPolyline.getZ();
			for (int j = 0; j < countTemp; j++)
			{
				pointChecker.addPoint(x[j], y[j], z[j], dmPolyline, false);
			}
		}
		Chk.wrt("ContourCheckAction::checkContourElevationTin1 size=" + size);
		int contourStep = DMInfo.getContourStepMain(mapLevel);
		Chk.wrt("ContourCheckAction::checkContourElevationTin1 contourStep=" + contourStep);
		double targetZ;
		TriPointTile tile = appMediator.getTriPointTile(0);
		// Pair memories keyed by the checked polyline, each holding the neighbour last reported
		// for it in that direction. checkContourElevationTin2 reads them so that the same pair is
		// not listed twice.
		HashMap mapForward = new HashMap();
		HashMap mapBackward = new HashMap();

		consecutiveNumberChecked = 0;
		for (int i = 0; i < size; i++)
		{
			DMPolyline dmPolyline0 = (DMPolyline)(checkedDmList.get(i));
			targetZ = dmPolyline0.getFirstZ();
			int polylineTypeTarget
				= getContourType(dmPolyline0.getClassCode());
			//順、逆の各チェック
			int count = dmPolyline0.getCount();
			double[] x = dmPolyline0.getX();
			double[] y = dmPolyline0.getY();
			double[] z = dmPolyline0.getZ();
			int index0 = 0;
			boolean mapForwardFlag = false;
			boolean mapBackwardFlag = false;
			// Each segment is passed in both orders, once with the forward flag and once with the
			// backward flag. A direction is no longer tried after its first finding, and the line
			// is finished once both directions have one.
			for (int j = 1; j < count; j++)
			{
				if (!mapForwardFlag)
				{
					//順チェック
					if (checkContourElevationTin2(dmPolyline0,
						targetZ, polylineTypeTarget,
						x[index0], y[index0], z[index0],
						x[j], y[j], z[j],
						contourStep, true,
						mapForward, mapBackward,
						tile, pointChecker, checkInfo))
					{
						mapForwardFlag = true;
					}
				}
				if (!mapBackwardFlag)
				{
					//逆チェック
					if (checkContourElevationTin2(dmPolyline0,
						targetZ, polylineTypeTarget,
						x[j], y[j], z[j],
						x[index0], y[index0], z[index0],
						contourStep, false,
						mapForward, mapBackward,
						tile, pointChecker, checkInfo))
					{
						mapBackwardFlag = true;
					}
				}

				if (mapForwardFlag && mapBackwardFlag)
				{
					break;
				}
				index0++;
			}
		}
		return checkInfo;
	}

	//戻り値trueの場合には結果に追加している
	private boolean checkContourElevationTin2(
		DMPolyline dmPolyline0,
		double targetZ, int polylineTypeTarget,
		double x0, double y0, double z0,
		double x1, double y1, double z1,
		double contourStep, boolean forwardFlag,
		HashMap mapForward, HashMap mapBackward,
		TriPointTile tile, PointChecker pointChecker, CheckInfo checkInfo)
	{
		// Looks for a triangle that has this segment as an edge. The apex returned by getTopApex
		// must be a vertex of some contour, and that contour's first elevation is compared with
		// targetZ. The pair is accepted when the two are equal or one expected gap apart;
		// otherwise a finding is added unless the pair was already recorded. Returns true only
		// when a finding was added.
		TriPoint triPoint
			= tile.searchSameEdge(x0, y0, z0, x1, y1, z1);
		if (triPoint == null)
		{
			//エッジを共有する三角形が見つからない
			return false;
		}

		//頂点取り出し
		Point3d point3dTop = triPoint.getTopApex(
			x0, y0, z0, x1, y1, z1);
		if (point3dTop == null)
		{
			ErrorLog.println("ContourCheckAction::checkContourElevationTin2 null point3dTop");
			return false;
		}
		Point3s point3s = pointChecker.searchPoint(
			point3dTop.x, point3dTop.y, point3dTop.z, null);
		//同じ点が見つからない
		if (point3s == null)
		{
			return false;
		}

		//等高線も取り出して比較
		DMPolyline targetDmPolyline = (DMPolyline)(point3s.getSource());
		double conElement = targetDmPolyline.getFirstZ();
		//等高線の種別を取り出す
		int polylineTypeNear
			= getContourType(targetDmPolyline.getClassCode());

		double recomment;
		// Expected gap by kinds, where S is the step from getContourStepMain: main next to main S,
		// main next to assist S/2, assist next to main or assist S/2, any pairing that involves a
		// special contour S/4. Example with S = 2: a main contour at 10 next to an assist contour
		// must read 9, 10 or 11.
		if (polylineTypeTarget == CONTOUR_MAIN)
		{
			if (polylineTypeNear == CONTOUR_MAIN)
			{
				recomment = contourStep;
			}
			else if (polylineTypeNear == CONTOUR_ASSIST)
			{
				recomment = contourStep / 2.0;
			}
			else
			{
				//特補
				recomment = contourStep / 4.0;
			}
		}
		else if (polylineTypeTarget == CONTOUR_ASSIST)
		{
			if (polylineTypeNear == CONTOUR_MAIN)
			{
				recomment = contourStep / 2.0;
			}
			else if (polylineTypeNear == CONTOUR_ASSIST)
			{
				recomment = contourStep / 2.0;
			}
			else
			{
				//特補
				recomment = contourStep / 4.0;
			}
		}
		else
		{
			if (polylineTypeNear == CONTOUR_MAIN)
			{
				recomment = contourStep / 4.0;
			}
			else if (polylineTypeNear == CONTOUR_ASSIST)
			{
				recomment = contourStep / 4.0;
			}
			else
			{
				//特補
				recomment = contourStep / 4.0;
			}
		}

		//等高線は同じか、想定される間隔でないとおかしい
		if (targetZ == conElement
			|| Geom3d.isSameZ(targetZ, conElement + recomment)
			|| Geom3d.isSameZ(targetZ, conElement - recomment)
		)
		{
			//範囲内
			return false;
		}

		//チェック済か
		if (forwardFlag)
		{
			// Forward direction: skip when the neighbour already recorded this polyline as its
			// partner in either map, which means the pair was reported from the other side.
			// Otherwise the pair is remembered.
			Object check = mapForward.get(targetDmPolyline);
			if (check != null)
			{
				if (dmPolyline0
					== ((DMPolyline)check))
				{
					return false;
				}
			}
			check = mapBackward.get(targetDmPolyline);
			if (check != null)
			{
				if (dmPolyline0
					== ((DMPolyline)check))
				{
					return false;
				}
			}
			mapForward.put(dmPolyline0, targetDmPolyline);
		}
		else
		{
			Object check = mapBackward.get(targetDmPolyline);
			if (check != null)
			{
				if (dmPolyline0
					== ((DMPolyline)check))
				{
					return false;
				}
			}
			check = mapForward.get(targetDmPolyline);
			if (check != null)
			{
				if (dmPolyline0
					== ((DMPolyline)check))
				{
					return false;
				}
			}
			mapBackward.put(dmPolyline0, targetDmPolyline);
		}

		//結果
		String fileName0 = dmPolyline0.getFileName();
		String fileName1 = targetDmPolyline.getFileName();

		// The marker lies halfway between the edge midpoint and the apex, and the attached
		// two-point line runs from the edge midpoint to the apex. Example: edge (0,0)-(2,0) and
		// apex (1,4) give midpoint (1,0) and marker (1,2).
		double x2 = (x0 + x1) / 2.0;
		double y2 = (y0 + y1) / 2.0;
		double z2 = (z0 + z1) / 2.0;
		Point3d messagePoint
			= new Point3d(
				(x2 + point3dTop.x) / 2.0,
				(y2 + point3dTop.y) / 2.0,
				(z2 + point3dTop.z) / 2.0);
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(x2, y2, z2);
		polyline3d.add(point3dTop.x, point3dTop.y, point3dTop.z);

		// No polyline is attached because the finding involves two lines. The file name is shown
		// only when fileName0 == fileName1 holds, which compares String references.
		boolean infoFlag = AppOpt.hide(consecutiveNumberChecked++);
		//同じファイルならファイル名を表示
		checkInfo.addInfo((consecutiveNumberChecked),
			(fileName0 == fileName1 ? fileName0:"")
			+ " : 隣接する等高線の標高値の差 "
			+ Fmt.fmtZ(Math.abs(targetZ - conElement), infoFlag) + " "
			+ Fmt.getCoord(messagePoint, infoFlag),
			null,
			(infoFlag ? null:messagePoint),
			(infoFlag ? null:polyline3d),
			(fileName0 == fileName1 ? fileName0:null));
		return true;
	}

	/**
	 * Codes 7101, 7102, 7105 and 7106 are main, 7103 and 7107 are assist, and 7104 and 7108 are
	 * special. Any other code is logged and treated as main.
	 */
	private int getContourType(int classCode)
	{
		switch (classCode)
		{
			case 7101:
			case 7102:
			case 7105:
			case 7106:
			{
				return CONTOUR_MAIN;
			}
			case 7103:
			case 7107:
			{
				return CONTOUR_ASSIST;
			}
			case 7104:
			case 7108:
			{
				return CONTOUR_SPECIAL;
			}
		}
		ErrorLog.println("ContourCheckAction::getContourType classCode="
			+ classCode);
		return CONTOUR_MAIN;
	}

	/*******************************************************
	* 等高線の種別に対する等高線の間隔
	********************************************************/
	private void checkContourElevationCode(
		CheckInfo checkInfo, LandReport landReport)
	{
		//各データセットのループ
		ArrayList dmList = appMediator.getDmMediatorList();
		// Checks each contour's first elevation against its class. Intervals in centimetres come
		// from the file's scale, the elevation is converted to whole centimetres, and remainders
		// decide whether it sits on its own grid or on a coarser grid it should belong to. Files
		// with an unsupported scale get a warning and are skipped.
		int dmCount = dmList.size();

		int totalCount = 0;
		for (int i = 0; i < dmCount; i++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(i));
			DMData dmData = dmMediator.getDmData();
			String dmFileName = dmData.getFileName();

			//間隔(cm)を求める
			int mapLevel = dmData.getMapLevel();
			int contourMonochrome;
			int contourMain;
			int contourAssist;
			int contourAssistSpecial;
			// Intervals in cm for index, main, assist and special contours. Example: scale 2500
			// gives 1000, 200, 100 and 50, that is 10 m, 2 m, 1 m and 0.5 m.
			switch (mapLevel)
			{
				case 250:
				case 500:
				case 1000:
				{
					contourMonochrome = 500;
					contourMain = 100;
					contourAssist = 50;
					contourAssistSpecial = 25;
					break;
				}
				case 2500:
				{
					contourMonochrome = 1000;
					contourMain = 200;
					contourAssist = 100;
					contourAssistSpecial = 50;
					break;
				}
				case 5000:
				{
					contourMonochrome = 2500;
					contourMain = 500;
					contourAssist = 250;
					contourAssistSpecial = 125;
					break;
				}
				case 10000:
				{
					contourMonochrome = 5000;
					contourMain = 1000;
					contourAssist = 500;
					contourAssistSpecial = 250;
					break;
				}
				default:
				{
					landReport.report(Reportable.WARNING,
						"等高線の種類に対する等高線の間隔 "
						+ dmFileName + "の縮尺" + mapLevel
						+ "には対応していません");
					// This continue moves on to the next file, because the switch sits inside the
					// file loop.
					continue;
				}
			}

			ArrayList dmPolylineList = dmData.getPolylineList();
			int size0 = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			int count0 = 0;
			for (int j = 0; j < size0; j++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[j]);
				if (!dmPolyline.isContour())
				{
					continue;
				}
				int classCode = dmPolyline.getClassCode();

				//標高値(cm)
				double referZ = dmPolyline.getFirstZ();
				// Adding 0.01 cm in the direction of the sign before truncating absorbs
				// floating-point error. Example: 12.29 × 100 can come out just under 1229 and
				// still truncates to 1229; -2.5 gives -250.01, which truncates to -250.
				int referZcm
					= (int)(referZ * 100. +
					(referZ >= 0. ? 0.01:-0.01));

				String errorMessage = null;
				switch (classCode)
				{
					case 7101:	//計
					case 7105:
					{
						// Index contours (7101/7105) accept elevation zero. Example at scale 2500:
						// 30 m = 3000 cm passes, while 32 m leaves a remainder of 200 and is
						// reported.
						int mod = referZcm % contourMonochrome;

						if (referZcm == 0)
						{
							//何もしない
						}
						else if (mod != 0.)
						{
							errorMessage = "計曲線の標高値ではありません";
						}
						break;
					}
					case 7102:		//主
					case 7106:
					{
						// A main contour that lies on the index grid, or at zero, should be an
						// index contour. Scale 2500 examples: 20 m gives 2000 % 1000 = 0 and
						// should be index; 22 m passes; 23 m gives 2300 % 200 = 100 and is not a
						// main elevation.
						int modMonochrome = referZcm % contourMonochrome;
						int modMain = referZcm % contourMain;

						if (referZcm == 0)
						{
							errorMessage = "計曲線になるべきです";
						}
						else if (modMonochrome == 0.)
						{
							errorMessage = "計曲線になるべきです";
						}
						else if (modMain != 0.)
						{
							errorMessage = "主曲線の標高値ではありません";
						}
						break;
					}
					case 7103:	//補
					case 7107:
					{
						// The same cascade one level finer: an assist contour fails when it lies
						// on the index or main grid, or off its own grid, and special contours
						// below add the assist grid. Scale 2500: 3 m (300 cm) passes as assist,
						// while 4 m is flagged as a main elevation.
						int modMonochrome = referZcm % contourMonochrome;
						int modMain = referZcm % contourMain;
						int modAssist = referZcm % contourAssist;

						if (referZcm == 0)
						{
							errorMessage = "計曲線になるべきです";
						}
						else if (modMonochrome == 0.)
						{
							errorMessage = "計曲線になるべきです";
						}
						else if (modMain == 0.)
						{
							errorMessage = "主曲線になるべきです";
						}
						else if (modAssist != 0.)
						{
							errorMessage = "補助曲線の標高値ではありません";
						}
						break;
					}
					case 7104:	//特補
					case 7108:
					{
						int modMonochrome = referZcm % contourMonochrome;
						int modMain = referZcm % contourMain;
						int modAssist = referZcm % contourAssist;
						int modAssistSpecial
							= referZcm % contourAssistSpecial;

						if (referZcm == 0)
						{
							errorMessage = "計曲線になるべきです";
						}
						else if (modMonochrome == 0.)
						{
							errorMessage = "計曲線になるべきです";
						}
						else if (modMain == 0.)
						{
							errorMessage = "主曲線になるべきです";
						}
						else if (modAssist == 0.)
						{
							errorMessage = "補助曲線になるべきです";
						}
						else if (modAssistSpecial != 0.)
						{
							errorMessage = "特殊補助曲線の標高値ではありません";
						}
						break;
					}
					default:
					{
						ErrorLog.println("ContourCheck::checkContourElevationCode classCode="
							+ classCode);
						break;
					}
				}
				if (errorMessage != null)
				{
					Point3d referPoint = dmPolyline.getReferPoint(false);
					boolean infoFlag = AppOpt.hide(count0++);
					checkInfo.addInfo((count0),
						dmFileName + " : " + errorMessage + " "
						+ Fmt.getCoord(referPoint, infoFlag),
						(infoFlag ? null:dmPolyline),
						(infoFlag ? null:referPoint),
						dmPolyline.getFileName());
				}
			}
			totalCount += count0;
		}
		if (totalCount == 0)
		{
			landReport.report(Reportable.GOODNEWS,
				"等高線の種類に対する等高線の間隔に問題はありあせん");
		}
	}

	/*******************************************************
	* 端点間の隙間が指定値以下のものを接続する
	********************************************************/
	private void processConnectNear(int idx, Object[] list,
		double distanceMax2, CheckInfo checkInfoConfirm, GeoStateEdit edit)
	{
		// Applies one recorded gap. Nothing happens when either polyline was used up by an earlier
		// join or when the two belong to different files. A gap between a line's own ends closes
		// the line by appending its first point. Otherwise the two lines are joined into
		// dmPolyline0 and dmPolyline1 is marked deleted. Each change is stored in the shared undo
		// edit and numbered in the confirm list.
		DataSetMisc dataSetMisc = (DataSetMisc)(list[idx]);
		DMPolyline dmPolyline0 = dataSetMisc.dmPolyline0;
		DMPolyline dmPolyline1 = dataSetMisc.dmPolyline1;
		if (dmPolyline0.isDeleted() || dmPolyline1.isDeleted())
		{
			return;
		}
		//別データ同士は接続しない
		if (dmPolyline0.getDmData() != dmPolyline1.getDmData())
		{
			return;
		}
		Point3d point3d;
		// The nearest terminal found lies on the same line, so the join closes that line.
		if (dmPolyline0 == dmPolyline1)
		{
			//自分自身の始点と終点を接続して閉じる
			if (dmPolyline0.isClosed())
			{
				return;
			}
			int count = dmPolyline0.getCount();
			// Closing requires at least three points and a plan area other than zero.
			if (count <= 2)
			{
				return;
			}
			if (dmPolyline0.getArea2D() == 0.0)
			{
				return;
			}
			int index = count - 1;
			double[] x = dmPolyline0.getX();
			double[] y = dmPolyline0.getY();
			double[] z = dmPolyline0.getZ();
			double dx = x[index] - x[0];
			double dy = y[index] - y[0];
			// The plan distance between the line's two ends must still be within the squared
			// limit. Example: ends 0.4 apart pass a 0.5 limit (0.16 ≤ 0.25).
			if (dx * dx + dy * dy > distanceMax2)
			{
				return;
			}
			// The confirm marker is the midpoint of the two ends. The ring gets count + 1 points
			// and ends with a copy of the first point.
			point3d = new Point3d((x[0] + x[index]) / 2.0,
				(y[0] + y[index]) / 2.0, (z[0] + z[index]) / 2.0);
			Polyline3d polyline3d = new Polyline3d(count + 1);
			for (int j = 0; j < count; j++)
			{
				polyline3d.add(x[j], y[j], z[j]);
			}
			polyline3d.add(x[0], y[0], z[0]);
			dmPolyline0.storeState(edit.getPreState());
			dmPolyline0.setPolyline(polyline3d);
		}
		else
		{
			// The gap point must still be an end of dmPolyline0. If earlier joins have put it
			// inside a longer line, the gap is dropped with a trace line.
			int sameIndex = dmPolyline0.hasSamePoint(
				dataSetMisc.point3d.x, dataSetMisc.point3d.y, dataSetMisc.point3d.z);
			if (sameIndex == -1)
			{
				Chk.wrt("ContourCheckAction::processConnectNear point is not on");
				return;
			}
			int count0 = dmPolyline0.getCount();
			if (sameIndex != 0 && sameIndex != count0 - 1)
			{
				Chk.wrt("ContourCheckAction::processConnectNear point is not term");
				return;
			}
			int count1 = dmPolyline1.getCount();
			int index1 = count1 - 1;
			double[] x1 = dmPolyline1.getX();
			double[] y1 = dmPolyline1.getY();
			double[] z1 = dmPolyline1.getZ();
			double dxInit = x1[0] - dataSetMisc.point3d.x;
			double dyInit = y1[0] - dataSetMisc.point3d.y;
			double distInit2 = dxInit * dxInit + dyInit * dyInit;
			double dxTerm = x1[index1] - dataSetMisc.point3d.x;
			double dyTerm = y1[index1] - dataSetMisc.point3d.y;
			double distTerm2 = dxTerm * dxTerm + dyTerm * dyTerm;
			// Joins only when one end of dmPolyline1 lies within the limit, in plan, from the
			// recorded gap point.
			if (distInit2 > distanceMax2 && distTerm2 > distanceMax2)
			{
				Chk.wrt("ContourCheckAction::processConnectNear dist over");
				return;
			}
			// Both lines are stored before either is reversed, rewritten or deleted.
			dmPolyline0.storeState(edit.getPreState());
			dmPolyline1.storeState(edit.getPreState());
			//接続点が終点になるようにする
			if (sameIndex == 0)
			{
				dmPolyline0.reversePolyline();
			}
			int index0 = count0 - 1;
			//近い端点が始点になるようにする
			if (distTerm2 < distInit2)
			{
				dmPolyline1.reversePolyline();
			}
			double[] x0 = dmPolyline0.getX();
			double[] y0 = dmPolyline0.getY();
			double[] z0 = dmPolyline0.getZ();
			point3d = new Point3d((x0[index0] + x1[0]) / 2.0,
				(y0[index0] + y1[0]) / 2.0, (z0[index0] + z1[0]) / 2.0);
			// Every point of both lines is kept, including both junction points, so the joined
			// line has count0 + count1 points.
			Polyline3d polyline3d = new Polyline3d(count0 + count1);
			for (int j = 0; j < count0; j++)
			{
				polyline3d.add(x0[j], y0[j], z0[j]);
			}
			for (int j = 0; j < count1; j++)
			{
				polyline3d.add(x1[j], y1[j], z1[j]);
			}
			dmPolyline0.setPolyline(polyline3d);
			// dmPolyline1 is marked deleted, which the later steps here test with isDeleted.
			dmPolyline1.setDeleted(true);
			//残りのデータの参照を付け替える
			for (int j = idx + 1; j < list.length; j++)
			{
				// Later gaps that named the deleted line now name the joined line, so they are
				// applied to the geometry that remains.
				DataSetMisc dataSetMisc1 = (DataSetMisc)(list[j]);
				if (dataSetMisc1.dmPolyline0 == dmPolyline1)
				{
					dataSetMisc1.dmPolyline0 = dmPolyline0;
				}
				if (dataSetMisc1.dmPolyline1 == dmPolyline1)
				{
					dataSetMisc1.dmPolyline1 = dmPolyline0;
				}
			}
		}
		// checkContourTermDist0 resets consecutiveNumberConfirm before its loop, so these entries
		// are numbered from 1.
		boolean infoFlag = AppOpt.hide(consecutiveNumberConfirm++);
		checkInfoConfirm.addInfo((consecutiveNumberConfirm),
			dmPolyline0.getDmData().getFileName()
			+ " :  等高線を接続 "
			+ DMInfo.getMessage(dmPolyline0, false) + " "
			+ Fmt.getCoord(point3d, dmPolyline0.is3D(), infoFlag),
			(infoFlag ? null:dmPolyline0),
			(infoFlag ? null:point3d),
			dmPolyline0.getFileName());
	}

	/**
	 * Starts setContourElevation1 on a new thread for the segment from the init point to the term
	 * point. codeDone is false in both branches of the key-type switch, so contourOnly is false:
	 * every crossed polyline is considered, and its class code may be changed.
	 */
	static void setContourElevation0(
		final double initX, final double initY, final double initZ,
		final double termX, final double termY, final double termZ,
		final AppMediator appMediator)
	{
		//処理の種類のキー
		final boolean codeDone;
		switch (AppOpt.getOptKeyType())
		{
			case 13:
				codeDone = false;
				break;
			default:
				codeDone = false;
				break;
		}

		Runnable r = new Runnable(){ public void run() { setContourElevation1(
			initX, initY, initZ,
			termX, termY, termZ,
			codeDone, appMediator); }};
		Thread thread = new Thread(r);
		thread.start();
	}

	/**
	 * 指定した線分と交差する等高線に、交差順に標高値を設定する
	 * @param	contourOnly	等高線のみを対象にする
	 */
	static void setContourElevation1(
		double initX, double initY, double initZ,
		double termX, double termY, double termZ,
		boolean contourOnly,
		AppMediator appMediator)
	{
		// Assigns elevations to the polylines crossed by a segment. For each polyline, the first
		// of its segments that intersects is recorded. The crossings are put in order along the
		// drawn segment, and the first crossing with a usable elevation becomes the reference.
		// Every crossing then gets that elevation plus or minus whole main steps, according to its
		// place in the order, in one undo edit.
		appMediator.popReportPanel();
		ArrayList list = new ArrayList(100);
		int mapLevel = 2500;
		ArrayList dmList = appMediator.getDmMediatorList();
		int nCount = dmList.size();

		//線分と交差するものを求める
		for (int idx = 0; idx < nCount; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData dmData = dmMediator.getDmData();
			// After the loop mapLevel holds the last file's scale, which sets both the main step
			// and the index step.
			mapLevel = dmData.getMapLevel();

			ArrayList dmPolylineList = dmData.getPolylineList();
			int size = dmPolylineList.size();
			if (size <= 0)
			{
				continue;
			}

			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int i = 0; i < size; i++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[i]);
				if (contourOnly)
				{
					if (!dmPolyline.isContour())
					{
						continue;
					}
				}

				int countTemp = dmPolyline.getCount();
				if (countTemp < 2)
				{
					continue;
				}
				double[] x = dmPolyline.getX();
				double[] y = dmPolyline.getY();
				double[] z = dmPolyline.getZ();
				int j = 0;
				// Walks consecutive pairs of points (j, k) with k = j + 1.
				for (int k = 1; k < countTemp; k++)
				{
					boolean crossing = Geom2d.getIntersection(
						initX, initY, termX, termY,
						x[j], y[j], x[k], y[k]);
					if (crossing)
					{
						//結果を格納
						list.add(new DataSetCrs(Geom2d.parameterS,
							Geom2d.intersectionX, Geom2d.intersectionY,
							dmPolyline, z[0]));
						// Only the first crossing segment of each polyline is kept, so a line
						// crossed twice contributes once.
						break;
					}
					j++;
				}
			}
		}

		if (list.size() == 0)
		{
			//交点なし
			Chk.wrt("ContourCheckAction::setCountourElevation no intersection");
			return;
		}
		Object[] listObjects = list.toArray();
		// Sorted ascending by the parameterS that Geom2d left for each crossing, which the code
		// uses as the order along the drawn segment.
		Arrays.sort(listObjects);

		//基準となる標高値を求める
		int count = 0;
		int nearestCount = -1;
		double referZ = 0.;
		// The reference is the first crossing in that order whose recorded elevation is above
		// -999.0 and not 0.0. When there is none, nothing changes.
		for (int idx = 0; idx < listObjects.length; idx++)
		{
			DataSetCrs dataSetCrs = (DataSetCrs)(listObjects[idx]);
			if (dataSetCrs.elevation > -999.0)
			{
				if (dataSetCrs.elevation != 0.)
				{
					nearestCount = idx;
					referZ = dataSetCrs.elevation;
					break;
				}
			}
		}
		if (nearestCount == -1)
		{
			//該当なし
			Chk.wrt("ContourCheckAction::setCountourElevation no base elevation");
			return;
		}

		//undo用
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo preState = new GeoStateInfo(offsetVector);
		GeoStateEdit undoableEdit = new GeoStateEdit(preState, "等高線の標高値設定");

		CheckInfo checkInfo = new CheckInfo(100);

		//等高線にセットしていく
		double countourInterval
			= (double)(DMInfo.getContourStepMain(mapLevel));

		count = 0;
		int classCode;
		int mod;
		double addValue;
		double dTemp;
		int intervalConMain = DMInfo.getContourStepCalc(mapLevel);
		for (int i = 0; i < listObjects.length; i++)
		{
			DataSetCrs dataSetCrs = (DataSetCrs)(listObjects[i]);
			DMPolyline dmPolyline = dataSetCrs.dmPolyline;

			// Crossings before the reference are raised by one step per position, and those after
			// it are lowered. Example with step 2 and reference 100 at index 2: index 0 gets 104,
			// index 1 gets 102, index 3 gets 98.
			addValue = (nearestCount - i) * countourInterval;
			dTemp = referZ + addValue;
			double elevationOld = dmPolyline.getFirstZ();
			Polyline3d oldPolyline3d = new Polyline3d(
				dmPolyline.getCount(),
				dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ());
			// The state is stored before the class code, the 3D flag or the elevation is changed.
			dmPolyline.storeState(undoableEdit.getPreState());

			if (!contourOnly)
			{
				//計曲線か主曲線かを決める
				mod = (int)(dTemp) % intervalConMain;
				// Elevations on the index step become 7101 and the others 7102. Example: with
				// index step 10, 110 gives 7101 and 112 gives 7102. The int cast truncates, so
				// 110.5 counts as 110.
				classCode = (mod == 0 ? 7101 : 7102);
				if (classCode != dmPolyline.getClassCode())
				{
					dmPolyline.changeClassCode(classCode, true);
				}
			}

			// A 2D line is turned into a 3D line before its elevation is set.
			if (!dmPolyline.is3D())
			{
				dmPolyline.setTo3D();
			}

			dmPolyline.setZ(dTemp);

			Point3d point3d
				= new Point3d(dataSetCrs.crossX, dataSetCrs.crossY, dTemp);
			boolean infoFlag = AppOpt.hide(count++);
			checkInfo.addInfo((count),
				dmPolyline.getFileName()
				+ " : 等高線の標高値設定 " + Fmt.fmtZ(elevationOld) + " -> "
				+ Fmt.fmtZ(dTemp),
				(infoFlag ? null:dmPolyline),
				(infoFlag ? null:point3d),
				(infoFlag ? null:oldPolyline3d),
				dmPolyline.getFileName());
		}

		appMediator.setCheckInfoConfirm(checkInfo);
		appMediator.updateDraw();
		appMediator.popCoordListPanelConfirm();

		// Registered without a condition, because at least one crossing reached this point and had
		// its state stored.
		undoableEdit.end();
		appMediator.addUndoableEdit(undoableEdit, false);
	}

	/**
	 * Decides the correct direction of each connected contour path, using the area of a closed
	 * ring or the TIN on either side, and stores the correctly oriented paths in a segment tile.
	 * Each contour's segments are then compared with that tile. Lines that run against it are
	 * reversed (with reverse) or listed as wrong; lines that match no segment of any path are
	 * listed as undecidable.
	 */
	private void checkContourDirection0(boolean reverse,
		CheckInfo checkInfo, CheckInfo reverseCheckInfo,
		GeoStateEdit edit)
	{
		LandReport landReport = appMediator.getLandReport();
		TriPointTile tile = appMediator.getTriPointTile(0);
		if (tile == null)
		{
			landReport.report(Reportable.REPORT, "TINデータがありません");
			return;
		}

		ArrayList dmList = appMediator.getDmMediatorList();
		int n = dmList.size();

		//領域と要素数を求める
		int totalSize = 0;
		Rect3d extentBox = new Rect3d();
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dataSetMediator = (DMMediator)(dmList.get(idx));
			DMData data = dataSetMediator.getDmData();
			extentBox.union(data.getBoundingBox());
			totalSize += data.getVertexCount(false);
		}
		Rect2d rect2d =
			new Rect2d(extentBox.minX, extentBox.minY,
				extentBox.maxX, extentBox.maxY);

		//等高線をネットワークへ登録
		NetWork disconnect = new NetWork(
			rect2d, totalSize, SEGMENT_PER_TILE);
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData data = dmMediator.getDmData();
			ArrayList dmPolylineList = data.getPolylineList();
			int size = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int i = 0; i < size; i++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[i]);
				if (dmPolyline.isDeleted())
				{
					continue;
				}

				//等高線のみ
				if (!dmPolyline.isContour())
				{
					continue;
				}
				disconnect.addLink(dmPolyline.getCount(),
					dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
					dmPolyline);
			}
		}
		ArrayList result = new ArrayList(10000);
		// getAllPath combines the contours that meet end to end into paths, so one decision covers
		// a whole chain of lines. The polyline of the first node supplies the class code.
		int number = disconnect.getAllPath(result);
		if (number == 0)
		{
			landReport.report(Reportable.REPORT, "等高線データがありません");
			return;
		}

		//正しい向きにした等高線のパスを登録
		CheckSegmentTile elementTile =
			new CheckSegmentTile(
				rect2d, totalSize, SEGMENT_PER_TILE);
		for (int idx = 0; idx < number; idx++)
		{
			NetPath netPath = (NetPath)(result.get(idx));
			NetNode netNode = netPath.getFirstNode();
			DMPolyline dmPolyline = (DMPolyline)(netNode.getSource());
			int classCode = dmPolyline.getClassCode();
			Polyline3d polyline3d = netPath.createPolyline3d();
			int forward
				= checkContourDirection1(classCode, polyline3d, tile);
			if (forward == 0)
			{
				//判定できない
				continue;
			}
			else if (forward == -1)
			{
				//リバースの必要あり
				polyline3d.reverse();
			}
			// Each path is registered with itself as source. Paths that cannot be decided are left
			// out, so their lines later end up in the undecidable list.
			elementTile.addPolyline(polyline3d, polyline3d);
		}

		CheckInfo checkInfoDecide = new CheckInfo(100);
		CheckInfo checkInfoReverseConfirm = new CheckInfo(1000);
		number = 0;
		for (int i = 0; i < n; i++)
		{
			// The counters restart in each file, and their sum is added to number across files.
			consecutiveNumberChecked = 0;
			consecutiveNumberConfirm = 0;

			DMMediator dmMediator = (DMMediator)(dmList.get(i));
			DMData data = dmMediator.getDmData();
			ArrayList dmPolylineList = data.getPolylineList();
			int size = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int i1 = 0; i1 < size; i1++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[i1]);
				if (dmPolyline.isDeleted())
				{
					continue;
				}

				if (!dmPolyline.isContour())
				{
					continue;
				}
				checkContourDirection2(reverse, dmPolyline,
					elementTile, checkInfoDecide, checkInfoReverseConfirm,
					reverseCheckInfo, edit);
			}

			number += consecutiveNumberChecked + consecutiveNumberConfirm;
		}
		if (checkInfoDecide.size() > 0)
		{
			landReport.report(Reportable.WARNING,
				"点列の順序が判定できない等高線が" + checkInfoDecide.size() + "個ありました");
		}
		if (number == 0)
		{
			landReport.report(Reportable.GOODNEWS, "点列の順序が逆になっている等高線はありません");
		}
		else
		{
			if (reverse)
			{
				landReport.report(Reportable.WARNING, "点列の順序を反転した等高線は" + number + "個です");
			}
			else
			{
				landReport.report(Reportable.WARNING, "点列の順序が逆になっている等高線が" + number + "個ありました");
			}
		}

		// Undecidable entries and wrong-direction entries go into the checked list. Reversals were
		// already written to reverseCheckInfo, the confirm list, by checkContourDirection2.
		checkInfo.merge(checkInfoDecide);
		checkInfo.merge(checkInfoReverseConfirm);
	}

	/*******************************************************
	* 等高線の点列の向きを判定する
	* 戻り値 1:正しい向き -1:逆向き 0:判定できない
	********************************************************/
	private int checkContourDirection1(int classCode,
		Polyline3d polyline3d, TriPointTile triPointTile)
	{
		// A closed ring is judged by the sign of its plan area: positive returns -1 (reverse),
		// negative returns 1, and zero means undecidable.
		if (polyline3d.isClosed())
		{
			double area2 = polyline3d.getArea2D();
			if (area2 > 0.)
			{
				return -1;
			}
			else if (area2 < 0.)
			{
				return 1;
			}
			else
			{
				Chk.wrt("ContourCheckAction::checkContourDirection1 zero area");
				return 0;
			}
		}

		//各セグメントの左右の標高値をTINから求めて比較する
		int count = polyline3d.size();
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double[] z = polyline3d.getZ();

		// For each segment, left and right offset points are taken from the half-segment from its
		// start to its midpoint. The TIN elevations at the two points are compared, and the start
		// vertex's z is used wherever the TIN gives no value. A segment whose two sides are equal
		// counts for neither side.
		int index = 0;
		double xMiddle, yMiddle;
		int countRight = 0;	//zR<zL
		int countLeft = 0;	//zR>zL
		for (int j = 1; j < count; j++)
		{
			xMiddle = (x[index] + x[j]) / 2.;
			yMiddle = (y[index] + y[j]) / 2.;
			boolean parallel
				= Geom2d.getParallelSegment(
					x[index], y[index], xMiddle, yMiddle, true, NEAR_DIST);
			//左値
			if (parallel)
			{
				workPoint3dL.x = Geom2d.parallelX1;
				workPoint3dL.y = Geom2d.parallelY1;
				parallel = Geom2d.getParallelSegment(
					x[index], y[index], xMiddle, yMiddle, false, NEAR_DIST);
				if (parallel)
				{
					workPoint3dR.x = Geom2d.parallelX1;
					workPoint3dR.y = Geom2d.parallelY1;
					boolean intersect;
					//左値
					intersect = triPointTile.getElevationOnTin(workPoint3dL);
					if (!intersect)
					{
						workPoint3dL.z = z[index];
					}
					//右値
					intersect = triPointTile.getElevationOnTin(workPoint3dR);
					if (!intersect)
					{
						workPoint3dR.z = z[index];
					}

					if (workPoint3dR.z > workPoint3dL.z)
					{
						countLeft++;
					}
					else if (workPoint3dR.z < workPoint3dL.z)
					{
						countRight++;
					}
				}
			}
			index++;
		}

		// A tie leaves the line undecided; this includes a line where no segment could be sampled,
		// giving 0 to 0.
		if (countRight == countLeft)
		{
			//どちらなのかわからない場合は触らない
			Chk.wrt("ContourCheckAction::checkContourDirection1 same count " + countRight);
			return 0;
		}
		boolean forward;
		switch (classCode)
		{
			case 7101:
			case 7102:
			case 7103:
			case 7104:
			{
				// Codes 7101 to 7104 are forward when countLeft (right side higher) exceeds
				// countRight; codes 7105 to 7108 use the opposite rule. Example: countLeft 5 and
				// countRight 2 give forward (1) for 7102 and reverse (-1) for 7106. Any other code
				// returns -1.
				forward = (countLeft > countRight ? true:false);
				break;
			}
			case 7105:
			case 7106:
			case 7107:
			case 7108:
			{
				forward = (countLeft > countRight ? false:true);
				break;
			}
			default:
			{
				Chk.wrt("ContourCheckAction::checkContourDirection1"
					+ " code=" + classCode);
				return -1;
			}
		}
		return (forward ? 1:-1);
	}

	private void checkContourDirection2(
		boolean reverse, DMPolyline target,
		CheckSegmentTile elementTile,
		CheckInfo checkInfoDecide,
		CheckInfo checkInfoReverseConfirm,
		CheckInfo checkInfoReverse,
		GeoStateEdit edit)
	{
		// A line with fewer than two points has no segment to compare, so it is listed as
		// undecidable.
		int count = target.getCount();
		if (count < 2)
		{
			int size = checkInfoDecide.size();
			boolean infoFlag = AppOpt.hide(size);
			Point3d referPoint0 = target.getReferPoint(true);
			checkInfoDecide.addInfo((size + 1),
				target.getFileName()
				+ " : 点列の順序が判定できません(点数が" + count + ") "
				+ DMInfo.getMessage(target, false) + " "
				+ Fmt.getCoord(referPoint0, target.is3D(), infoFlag),
				(infoFlag ? null:target),
				(infoFlag ? null:referPoint0),
				target.getFileName());
			return;
		}

		double[] x = target.getX();
		double[] y = target.getY();
		double[] z = target.getZ();
		boolean reverseFlag = false;
		int index0 = 0;
		// Scans the segments in order, and the first one found in the oriented tile decides. A
		// match in the same direction ends the check without an entry; a match in the opposite
		// direction marks the line for reversal.
		for (int j = 1; j < count; j++)
		{
			if (elementTile.hasSameSegment(
				x[index0], y[index0], z[index0], x[j], y[j], z[j], true))
			{
				return;	//正しい向き
			}
			if (elementTile.hasSameSegment(
				x[j], y[j], z[j], x[index0], y[index0], z[index0], true))
			{
				reverseFlag = true;
				break;
			}
			index0++;
		}

		if (reverseFlag)
		{
			Point3d referPoint0 = target.getReferPoint(true);
			// With reverse, the line's state is stored, the line is flipped in place and it is
			// numbered in the confirm list. Otherwise it is numbered in the wrong-direction list.
			if (reverse)
			{
				//点列の順序を反転
				target.storeState(edit.getPreState());
				target.reversePolyline();
				boolean infoFlag = AppOpt.hide(consecutiveNumberConfirm++);
				checkInfoReverse.addInfo((consecutiveNumberConfirm),
					target.getFileName()
					+ " : 点列の順序を反転 "
					+ DMInfo.getMessage(target, false) + " "
					+ Fmt.getCoord(referPoint0, target.is3D(), infoFlag),
					(infoFlag ? null:target),
					(infoFlag ? null:referPoint0),
					target.getFileName());
			}
			else
			{
				//点列の順序が逆
				boolean infoFlag = AppOpt.hide(consecutiveNumberChecked++);
				checkInfoReverseConfirm.addInfo((consecutiveNumberChecked),
					target.getFileName()
					+ " : 点列の順序が逆 "
					+ DMInfo.getMessage(target, false) + " "
					+ Fmt.getCoord(referPoint0, target.is3D(), infoFlag),
					(infoFlag ? null:target),
					(infoFlag ? null:referPoint0),
					target.getFileName());
			}
		}
		else
		{
			// No segment of this line appears in any oriented path, for example because its path
			// could not be decided.
			int size = checkInfoDecide.size();
			boolean infoFlag = AppOpt.hide(size);
			Point3d referPoint0 = target.getReferPoint(true);
			checkInfoDecide.addInfo((size + 1),
				target.getFileName()
				+ " : 点列の順序が判定できません "
				+ DMInfo.getMessage(target, false) + " "
				+ Fmt.getCoord(referPoint0, target.is3D(), infoFlag),
				(infoFlag ? null:target),
				(infoFlag ? null:referPoint0),
				target.getFileName());
		}
	}

	/**
	 * 等高線以外の要素との隙間
	 */
	private void checkSpace0(double proximityMin, double proximityMax,
		boolean sheetInclude, CheckInfo errorList)
	{
		// Measures the gap from each free contour end to a nearby non-contour element, or to a
		// sheet frame when that option is on, and lists the gaps that fall between proximityMin
		// and proximityMax.
		LandReport landReport = appMediator.getLandReport();

		ArrayList dmList = appMediator.getDmMediatorList();
		int n = dmList.size();

		//領域と要素数を求める
		Rect3d extentBox = new Rect3d();
		int totalSize = 0;
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData data = dmMediator.getDmData();
			extentBox.union(data.getBoundingBox());
			totalSize += data.getVertexCount(false);
		}
		Rect2d rect2d =
			new Rect2d(extentBox.minX, extentBox.minY,
				extentBox.maxX, extentBox.maxY);

		//等高線以外のものを登録
		double[] x = new double[5];
		double[] y = new double[5];
		double[] z = new double[5];
		HoriChecker segmentChecker =
			new HoriChecker(rect2d, totalSize, false);
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData data = dmMediator.getDmData();
			ArrayList dmPolylineList = data.getPolylineList();
			int size = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int i = 0; i < size; i++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[i]);
				if (dmPolyline.isContour())
				{
					continue;
				}
				segmentChecker.addPolyline(dmPolyline.getCount(),
					dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
					dmPolyline);
			}

			// Each sheet rectangle is a closed five-point ring with z -999.0 and a null source;
			// checkSpace1 labels hits on it as frame lines.
			if (sheetInclude)
			{
				Rect2d sheetRect = data.getSheetRect();
				x[0] = sheetRect.minX;
				x[1] = sheetRect.maxX;
				x[2] = sheetRect.maxX;
				x[3] = sheetRect.minX;
				x[4] = x[0];
				y[0] = sheetRect.minY;
				y[1] = sheetRect.minY;
				y[2] = sheetRect.maxY;
				y[3] = sheetRect.maxY;
				y[4] = y[0];
				z[0] = -999.0;
				z[1] = -999.0;
				z[2] = -999.0;
				z[3] = -999.0;
				z[4] = z[0];
				segmentChecker.addPolyline(5, x, y, z, null);
			}
		}

		//等高線のネットワークを作成
		NetWork disconnect = new NetWork(
			rect2d, totalSize, SEGMENT_PER_TILE);
		// A separate network of all contours, over the same extent, supplies the free ends.
		for (int i = 0; i < n; i++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(i));
			DMData data = dmMediator.getDmData();
			ArrayList dmPolylineList = data.getPolylineList();
			int size = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int idx = 0; idx < size; idx++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[idx]);
				if (!dmPolyline.isContour())
				{
					continue;	//非等高線は除く
				}
				disconnect.addLink(dmPolyline.getCount(),
					dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
					dmPolyline);
			}
		}

		//未接続の端点を求める
		ArrayList result0 = new ArrayList(1000);
		ArrayList resultList = new ArrayList(1000);
		ArrayList resultDm = new ArrayList(1000);
		// getTerminalNode fills parallel lists: result0 holds the free end nodes and resultDm
		// holds the polyline each node belongs to.
		int count = disconnect.getTerminalNode(
			result0, resultList, resultDm);

		// checkSpace1 numbers its entries with this counter, which afterwards serves as the number
		// of findings.
		consecutiveNumberChecked = 0;
		for (int i = 0; i < count; i++)
		{
			NetNode netNode = (NetNode)(result0.get(i));
			DMPolyline dmPolyline = (DMPolyline)(resultDm.get(i));
			checkSpace1(netNode.getCoordX(),
				netNode.getCoordY(),
				netNode.getCoordZ(),
				dmPolyline, proximityMin, proximityMax,
				segmentChecker, errorList);
		}

		if (consecutiveNumberChecked == 0)
		{
			landReport.report(Reportable.GOODNEWS, "等高線以外の要素との隙間で、該当する隙間はありません");
		}
		else
		{
			landReport.report(Reportable.WARNING,
				"等高線以外の要素との隙間で、該当する隙間が" + consecutiveNumberChecked + "個みつかりました");
		}
	}

	private void checkSpace1(double xSource, double ySource, double zSource,
		DMPolyline target, double proximityMin, double proximityMax,
		HoriChecker segmentChecker, CheckInfo errorList)
	{
		// pickSegment returns one segment that touches the square of half-width proximityMax
		// around the end, and only that segment is measured, at its nearest point in plan.
		Segment3p segment3p = segmentChecker.pickSegment(
			xSource - proximityMax, ySource - proximityMax,
			xSource + proximityMax, ySource + proximityMax, false);
		if (segment3p == null)
		{
			return;
		}
		Point3d p0 = segment3p.getInit();
		Point3d p1 = segment3p.getTerm();
		Geom2d.getNearestPoint(xSource, ySource, p0.x, p0.y, p1.x, p1.y);
		double x = Geom2d.intersectionX;
		double y = Geom2d.intersectionY;
		double parameter = Geom2d.parameterS;
		double dx = x - xSource;
		double dy = y - ySource;
		double distance = Math.sqrt(dx * dx + dy * dy);
		// A distance exactly equal to either bound is still reported. Example with min 0.1 and max
		// 1.0: 0.05 is skipped, 0.6 is reported, 1.2 is skipped.
		if (distance < proximityMin)
		{
			return;
		}
		if (distance > proximityMax)
		{
			return;
		}

		// The element's elevation at the nearest point is interpolated between the segment's end
		// elevations, using the parameter that Geom2d left.
		double zTarget
			= Geom3d.calcElevation(p0.z, p1.z, parameter);
		Object source = segment3p.getSource();
		String part0;
		// A null source marks a sheet frame segment, which gets the fixed frame label.
		if (source instanceof DMPolyline)
		{
			DMPolyline dmPolyline = (DMPolyline)source;
			part0 = DMInfo.getMessage(dmPolyline, false);
		}
		else
		{
			part0 = "図郭線";
		}

		// The entry's shape is the two-point line from the contour end to the nearest point on the
		// element.
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(xSource, ySource, zSource);
		polyline3d.add(x, y, zTarget);
		Point3d point3d = new Point3d(x, y, zTarget);
		boolean infoFlag = AppOpt.hide(consecutiveNumberChecked++);
		errorList.addInfo((consecutiveNumberChecked),
			target.getFileName() + " : 等高線の端点からの距離="
			+ Fmt.fmt(distance, 4) + "m " + part0
			+ " " + Fmt.getCoord(point3d, infoFlag),
			(infoFlag ? null:target),
			(infoFlag ? null:point3d),
			(infoFlag ? null:polyline3d),
			target.getFileName());
	}

	/*******************************************************
	* 等高線が通るべきところ
	********************************************************/
	private void checkNoContour0(CheckInfo checkInfoChecked1, LandReport landReport)
	{
		// Finds places along non-contour 3D lines where a contour level is crossed but no contour
		// lies within the tolerance. The contours go into a segment index, and each reported point
		// goes into a point index so that the same place is reported only once.
		ArrayList dmList = appMediator.getDmMediatorList();
		int n = dmList.size();

		//領域と要素数を求める
		Rect3d extentBox = new Rect3d();
		int totalSize = 0;
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData data = dmMediator.getDmData();
			extentBox.union(data.getBoundingBox());
			totalSize += data.getVertexCount(false);
		}
		Rect2d rect2d =
			new Rect2d(extentBox.minX, extentBox.minY,
				extentBox.maxX, extentBox.maxY);

		// Holds contours only; checkNoContour2 searches it around each level crossing.
		HoriChecker segmentChecker =
			new HoriChecker(rect2d, totalSize, true);
		//等高線を登録
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData data = dmMediator.getDmData();
			ArrayList dmPolylineList = data.getPolylineList();
			int size = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int i1 = 0; i1 < size; i1++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[i1]);
				if (dmPolyline.isContour())
				{
					segmentChecker.addPolyline(dmPolyline.getCount(),
						dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
						dmPolyline);
				}
			}
		}

		// Starts empty and collects the points reported so far, across all files.
		PointChecker pointChecker =
			new PointChecker(rect2d, totalSize, POINT_PER_TILE);

		// The tolerance is used both as the half-width of the search square and as the largest
		// distance at which a nearby contour counts.
		double proximity = contourCheckDmDialog.getNoContourTolerance();
		boolean includeAll = contourCheckDmDialog.isNoContourAll();
		// Indexed by class code; the dialog fills it only when not all classes are included.
		boolean elementOn[] = new boolean[CLASS_CODE_COUNT];
		if (!includeAll)
		{
			contourCheckDmDialog.getSelectedCode(elementOn);
		}

		int count = 0;
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData data = dmMediator.getDmData();
			// checkNoContour1 resets consecutiveNumberChecked for each file and returns it, so the
			// sum counts the findings of all files.
			count += checkNoContour1(data,
				segmentChecker, pointChecker, proximity, includeAll, elementOn, checkInfoChecked1);
		}
		if (count == 0)
		{
			landReport.report(Reportable.GOODNEWS, "等高線が通るべきところは見つかりません");
		}
		else
		{
			landReport.report(Reportable.WARNING,
				"等高線が通るべきところが" + count + "箇所あります");
		}
	}

	private int checkNoContour1(
		DMData data,
		HoriChecker segmentChecker,
		PointChecker pointChecker,
		double proximity,
		boolean includeAll,
		boolean[] elementOn,
		CheckInfo checkInfoChecked1)
	{
		// interval is the main contour step for the file's scale; the levels tested are its whole
		// multiples.
		int interval = DMInfo.getContourStepMain(data.getMapLevel());
		// Iterates over the 3D polyline list; contours and lines of constant elevation are
		// skipped.
		ArrayList dmPolylineList = data.getPolyline3dList();
		int size = dmPolylineList.size();
		Object dmPolylineArray[] = dmPolylineList.toArray();
		consecutiveNumberChecked = 0;
		//端点が極値または平坦な場合、その標高値は除外する
		double[] skipZ = new double[2];

		for (int i = 0; i < size; i++)
		{
			DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[i]);
			if (dmPolyline.isContour())
			{
				continue;
			}

			if (dmPolyline.isSameZ())
			{
				continue;	//同じ標高値の場合はなし
			}

			// When only selected codes are checked, the class code indexes elementOn directly.
			if (!includeAll && !elementOn[dmPolyline.getClassCode()])
			{
				continue;
			}

			boolean closedPolyline = dmPolyline.isClosed();
			int count = dmPolyline.getCount();
			double[] x = dmPolyline.getX();
			double[] y = dmPolyline.getY();
			double[] z = dmPolyline.getZ();
			int index1 = count - 1;

			int index2 = 0;
			for (int idx = 1; idx < count; idx++)
			{
				// Only sloping segments are examined. skipZ collects at most two elevations, one
				// for each end, that must not be reported on this segment.
				if (z[index2] != z[idx])
				{
					int skipCount = 0;
					// The first point of an open line is always skipped, and so is its last point
					// below. Otherwise an end is skipped when the line is flat there or turns back
					// there (a peak or a valley), since a level equal to that vertex elevation
					// would only touch the line. Example: z = 5, 8, 6 on the segment 5→8 skips 5
					// (start) and 8 (peak).
					if (index2 <= 0 && !closedPolyline)
					{
						//始点
						if (index2 == 0)
						{
							skipZ[skipCount++] = z[index2];
						}
					}
					else
					{
						//前の点と比較
						int index = (index2 == 0 ? index1 - 1 : index2 - 1);
						// For a closed line, the point before vertex 0 is index1 - 1, which treats
						// the last point as a repeat of the first; in the same way the point after
						// the last is index 1.
						if (z[index] == z[index2])
						{
							skipZ[skipCount++] = z[index2];
						}
						else if (z[index] <= z[index2]
							&& z[index2] >= z[idx])
						{
							skipZ[skipCount++] = z[index2];
						}
						else if (z[index] >= z[index2]
							&& z[index2] <= z[idx])
						{
							skipZ[skipCount++] = z[index2];
						}
					}

					if (idx >= index1 && !closedPolyline)
					{
						//終点
						if (idx == index1)
						{
							skipZ[skipCount++] = z[idx];
						}
					}
					else
					{
						//次の点と比較
						int index = (idx == index1 ? 1 : idx + 1);
						if (z[idx] == z[index])
						{
							skipZ[skipCount++] = z[idx];
						}
						else if (z[index2] <= z[idx]
							&& z[idx] >= z[index])
						{
							skipZ[skipCount++] = z[idx];
						}
						else if (z[index2] >= z[idx]
							&& z[idx] <= z[index])
						{
							skipZ[skipCount++] = z[idx];
						}
					}

					checkNoContour2(x[index2], y[index2], z[index2],
						x[idx], y[idx], z[idx],
						skipCount, skipZ, dmPolyline, interval,
						segmentChecker, pointChecker, proximity, checkInfoChecked1);
				}
				index2++;
			}
		}
		return consecutiveNumberChecked;
	}

	private void checkNoContour2(
		double x0, double y0, double z0,
		double x1, double y1, double z1,
		int skipCount, double[] skipZ,
		DMPolyline dmPolyline, int interval,
		HoriChecker segmentChecker,
		PointChecker pointChecker, double proximity, CheckInfo checkInfoChecked1)
	{
		// Tests every multiple of interval between the segment's two end elevations, and reports
		// the crossing point when it is neither already reported nor within proximity of a
		// contour.
		if (z0 == z1)
		{
			return;
		}
		//必要な標高値のレンジ
		double minZ = Math.min(z0, z1);
		double maxZ = Math.max(z0, z1);
		// minInt is the multiple of interval at or below minZ. Example: 3.5 with interval 2 gives
		// 2. For negative values truncation moves toward zero, so one step is subtracted: -3.5
		// gives -2 - 2 = -4.
		int minInt = (int)(minZ / interval) * interval;
		if (minZ < 0.)
		{
			minInt -= interval;
		}
		double diffX = x1 - x0;
		double diffY = y1 - y0;
		for (int referZ = minInt; referZ <= maxZ; referZ += interval)
		{
			//除外する標高値か
			boolean same = false;
			for (int k = 0; k < skipCount; k++)
			{
				if (Geom3d.isSameZ(referZ, skipZ[k]))
				{
					same = true;
					break;
				}
			}
			if (same)
			{
				continue;
			}

			//標高値の交差位置
			boolean intersect
				=  Geom2d.getIntersection(
					0., z0, 0., z1, -1., referZ, 1., referZ);
			// The elevation interpolation is done as a 2D intersection of the vertical segment
			// (0,z0)-(0,z1) with a line at referZ, and parameterS is then applied to the plan
			// segment. Example: z0 = 3.5, z1 = 6.5 and level 4 give 0.5/3, about 0.167 of the way
			// from x0,y0.
			if (intersect)
			{
				double baseX = x0 + diffX * Geom2d.parameterS;
				double baseY = y0 + diffY * Geom2d.parameterS;

				//既に登録済みの点
				Point3s point3s0 =
					pointChecker.searchPoint(baseX, baseY, null, true);
				// A point already reported here, by this segment or by an earlier one, is not
				// reported again.
				if (point3s0 != null)
				{
					continue;
				}

				//近くに等高線がある
				Segment3p segment3p = segmentChecker.pickSegment(
					baseX - proximity, baseY - proximity,
					baseX + proximity, baseY + proximity, false);
				// The picked contour segment only counts when its nearest point lies within
				// proximity in plan.
				if (segment3p != null)
				{
					Point3d p0 = segment3p.getInit();
					Point3d p1 = segment3p.getTerm();
					Geom2d.getNearestPoint(baseX, baseY,
						p0.x, p0.y, p1.x, p1.y);
					double x = Geom2d.intersectionX;
					double y = Geom2d.intersectionY;
					double dx = x - baseX;
					double dy = y - baseY;
					if (Math.sqrt(dx * dx + dy * dy) <= proximity)
					{
						continue;
					}
				}

				Point3d poupPoint = new Point3d(baseX, baseY, referZ);

				boolean infoFlag = AppOpt.hide(consecutiveNumberChecked++);
				checkInfoChecked1.addInfo((consecutiveNumberChecked),
					dmPolyline.getFileName() + " : 等高線が通るべきところ "
					+ DMInfo.getMessage(dmPolyline, false) + " "
					+ Fmt.getCoord(poupPoint, infoFlag),
					(infoFlag ? null:dmPolyline),
					(infoFlag ? null:poupPoint),
					dmPolyline.getFileName());
				// Registering the reported point lets later segments and later files skip the same
				// place.
				pointChecker.addPoint(baseX, baseY, referZ, null, true);
			}
		}
	}

	private void checkOverlap0(boolean hiddenExclude,
		CheckInfo checkInfoConfirm, LandReport landReport)
	{
		// Lists the stretches of contour that coincide with other 3D elements. Non-contour 3D
		// lines with a defined elevation, except class 9999, go into LineSubtract, and each
		// contour is then subtracted against them.
		ArrayList dmList = appMediator.getDmMediatorList();
		int n = dmList.size();

		//領域と要素数を求める
		Rect3d extentBox = new Rect3d();
		int totalSize = 0;
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData dataSet = dmMediator.getDmData();
			extentBox.union(dataSet.getBoundingBox());
			totalSize += dataSet.getVertexCount(false);
		}

		Rect2d rect2d =
			new Rect2d(extentBox.minX, extentBox.minY,
				extentBox.maxX, extentBox.maxY);
		//等高線以外の3D要素を登録
		LineSubtract lineSubtract =
			new LineSubtract(rect2d, totalSize, true);
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData data = dmMediator.getDmData();
			ArrayList dmPolylineList = data.getPolyline3dList();
			int size = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int i1 = 0; i1 < size; i1++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[i1]);
				if (dmPolyline.isContour())
				{
					continue;
				}
				//図郭線
				if (dmPolyline.getClassCode() == 9999)
				{
					continue;
				}
				//未定義標高
				if (dmPolyline.isUndefElevation())
				{
					continue;
				}
				lineSubtract.addPolyline(dmPolyline.getCount(),
					dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
					dmPolyline);
			}
		}

		int count = 0;
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData data = dmMediator.getDmData();
			count += checkOverlap1(data, hiddenExclude, lineSubtract,
				checkInfoConfirm);
		}

		if (count == 0)
		{
			landReport.report(Reportable.GOODNEWS,
				"等高線と他の３D要素との重複はありません");
		}
		else
		{
			landReport.report(Reportable.WARNING,
				"等高線がと他の要素との重複が" + count + "箇所あります");
		}
	}

	private int checkOverlap1(DMData data, boolean hiddenExclude,
		LineSubtract lineSubtract, CheckInfo checkInfoConfirm)
	{
		// The same two lists are passed to every getSubtractPolyline call; the overlapping parts
		// that are reported are read from resultY3d.
		ArrayList resultX = new ArrayList(10);
		ArrayList resultY3d = new ArrayList(10);

		String fileName = data.getFileName();
		ArrayList dmPolylineList = data.getPolyline3dList();
		int numberDm = dmPolylineList.size();
		Object[] dmPolylineArray = dmPolylineList.toArray();
		consecutiveNumberChecked = 0;
		for (int j = 0; j < numberDm; j++)
		{
			DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[j]);
			if (!dmPolyline.isContour())
			{
				continue;
			}
			// Contours with hidden kind 1 are left out when the option is set.
			if (hiddenExclude)
			{
				if (dmPolyline.getHiddenKind() == 1)
				{
					continue;
				}
			}

			boolean subtract
				= lineSubtract.getSubtractPolyline(dmPolyline.getCount(),
					dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
					true, resultX, resultY3d);
			if (subtract)
			{
				//重複部分を結果へ
				int countPolyline = resultY3d.size();
				// Each overlapping part becomes one entry, marked at its reference point and
				// carrying the part as its shape.
				for (int i = 0; i < countPolyline; i++)
				{
					Polyline3d polyline3d = (Polyline3d)(resultY3d.get(i));
					Point3d referPoint = polyline3d.getReferPoint(true);

					boolean infoFlag = AppOpt.hide(consecutiveNumberChecked++);
					checkInfoConfirm.addInfo((consecutiveNumberChecked),
						fileName + " : 他の要素との重複 " + DMInfo.getMessage(dmPolyline, false)
						+ " " + Fmt.getCoord(referPoint, infoFlag),
						(infoFlag ? null:dmPolyline),
						(infoFlag ? null:referPoint),
						(infoFlag ? null:polyline3d),
						dmPolyline.getFileName());
				}
			}
		}
		return consecutiveNumberChecked;
	}

	/*******************************************************
	* 指定値以下の角度
	********************************************************/
	private void checkAngle(double limitDegree,
		CheckInfo checkInfoChecked1)
	{
		// Builds one network of all contours and asks it for nodes whose horizontal angle is below
		// the limit. The limit is converted to radians, and each node's angle, a Double from
		// getGeneral, is converted back to degrees. Example: 30° becomes 0.5236 rad. Results are
		// listed smallest angle first.
		ArrayList dmList = appMediator.getDmMediatorList();
		int dmCount = dmList.size();

		//領域と要素数を求める
		Rect3d extentBox = new Rect3d();
		int totalSize = 0;
		for (int idx = 0; idx < dmCount; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData dataSet = dmMediator.getDmData();
			extentBox.union(dataSet.getBoundingBox());
			totalSize += dataSet.getVertexCount(false);
		}

		Rect2d extent =
			new Rect2d(extentBox.minX, extentBox.minY,
				extentBox.maxX, extentBox.maxY);
		NetWork disconnect = new NetWork(
			extent, totalSize, SEGMENT_PER_TILE);
		for (int idx = 0; idx < dmCount; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData dataSet = dmMediator.getDmData();
			ArrayList dmPolylineList = dataSet.getPolylineList();
			int size = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int i = 0; i < size; i++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[i]);
				if (!dmPolyline.isContour())
				{
					continue;
				}
				disconnect.addLink(dmPolyline.getCount(),
					dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
					dmPolyline);
			}
		}

		//指定角度(ラジアン)より小さい角の点
		NetNode[] resultList = disconnect.listupAngle(
			limitDegree * Math.PI / 180.);
		double dTemp;
		LandReport landReport = appMediator.getLandReport();
		// A null result from listupAngle means no node is below the limit.
		if (resultList == null)
		{
			landReport.report(Reportable.GOODNEWS,
				"角度 " + Fmt.fmt(limitDegree, 1)
				+ " より小さい角はありませんでした");
			return;
		}
		landReport.report(Reportable.GOODNEWS,
			"角度 " + Fmt.fmt(limitDegree, 1)
			+ " より小さい角は" + resultList.length + "個あります");

		DataSetAngle[] dataSetAngles
			= new DataSetAngle[resultList.length];
		for (int i = 0; i < resultList.length; i++)
		{
			dTemp = ((Double)(resultList[i].getGeneral())).doubleValue();
			DMPolyline dmPolyline
				= (DMPolyline)(resultList[i].getSource());
			Point3d point3d = new Point3d(
				resultList[i].x,
				resultList[i].y,
				resultList[i].z
			);
			dataSetAngles[i]
				= new DataSetAngle(
					dmPolyline,
					point3d,
					dTemp * 180. / Math.PI);
		}
		Arrays.sort(dataSetAngles);
		for (int i = 0; i < dataSetAngles.length; i++)
		{
			boolean infoFlag = AppOpt.hide(i);
			checkInfoChecked1.addInfo((i + 1),
				dataSetAngles[i].dmPolyline.getFileName()
				+ " : 水平方向の角度="
				+ Fmt.fmt(dataSetAngles[i].angleDegree, 1) + "°"
				+ " " + DMInfo.getMessage(dataSetAngles[i].dmPolyline, true)
				+ " " + Fmt.getCoord(dataSetAngles[i].point3d, infoFlag),
				(infoFlag ? null:dataSetAngles[i].dmPolyline),
				(infoFlag ? null:dataSetAngles[i].point3d),
				dataSetAngles[i].dmPolyline.getFileName());
		}
	}

	/*******************************************************
	* 間断区分が異なる隣接等高線
	********************************************************/
	private void checkHiddenDiff0(
		CheckInfo checkInfoChecked1, LandReport landReport)
	{
		// Finds contours with a hidden kind whose neighbours on one side are mostly plain
		// contours. All elements go into one tile used for the side probes; the non-contour
		// elements also go into a second tile used to exclude segments lying near them.
		ArrayList dmList = appMediator.getDmMediatorList();
		int n = dmList.size();
		if (n == 0)
		{
			return;
		}

		//領域と要素数を求める
		Rect3d extentBox = new Rect3d();
		int totalSize = 0;
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData dmData = dmMediator.getDmData();
			extentBox.union(dmData.getBoundingBox());
			totalSize += dmData.getVertexCount(false);
		}
		// With no vertices there is nothing to index, so no report line is written either.
		if (totalSize == 0)
		{
			return;
		}
		Rect2d rect2d
			= new Rect2d(extentBox.minX, extentBox.minY,
				extentBox.maxX, extentBox.maxY);
		CheckSegmentTile elementTile
			= new CheckSegmentTile(
				rect2d, totalSize, SEGMENT_PER_TILE);
		CheckSegmentTile includeNonContourTile
			= new CheckSegmentTile(
				rect2d, totalSize, SEGMENT_PER_TILE);

		//全要素と等高線以外の要素を登録
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData data = dmMediator.getDmData();
			ArrayList dmPolylineList = data.getPolylineList();
			int size = dmPolylineList.size();
			if (size > 0)
			{
				Object[] dmPolylineArray = dmPolylineList.toArray();
				for (int i = 0; i < size; i++)
				{
					DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[i]);
					elementTile.addPolyline(dmPolyline.getCount(),
						dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
						dmPolyline);
					if (!dmPolyline.isContour())
					{
						includeNonContourTile.addPolyline(dmPolyline.getCount(),
							dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
							dmPolyline);
					}
				}
			}
		}

		int count = 0;
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData dmData = dmMediator.getDmData();
			count += checkHiddenDiff1(
				dmData, elementTile, includeNonContourTile, checkInfoChecked1);
		}

		if (count == 0)
		{
			landReport.report(Reportable.GOODNEWS,
				"間断区分が異なる隣接等高線はありません");
		}
		else
		{
			landReport.report(Reportable.WARNING,
				"間断区分が異なる隣接等高線が" + count + "箇所あります");
		}
	}

	private int checkHiddenDiff1(
		DMData dmData,
		CheckSegmentTile elementTile,
		CheckSegmentTile includeNonContourTile,
		CheckInfo errorList)
	{
		String fileName = dmData.getFileName();

		ArrayList dmPolylineList = dmData.getPolylineList();
		int size = dmPolylineList.size();
		Object[] dmPolylineArray = dmPolylineList.toArray();

		Point4s intersection = new Point4s();
		// The counter is reset for each file, and its final value is returned as that file's
		// count.
		consecutiveNumberChecked = 0;
		for (int idx = 0; idx < size; idx++)
		{
			DMPolyline polyline = (DMPolyline)(dmPolylineArray[idx]);
			if (!polyline.isContour())
			{
				continue;
			}
			//間断区分が設定されたものだけ
			if (polyline.getHiddenKind() == 0)
			{
				continue;
			}
			// The left side is probed first, and a finding there skips the right side, so each
			// line is reported at most once.
			if (checkHiddenDiff2(polyline, true,
				elementTile, includeNonContourTile, errorList, intersection))
			{
				continue;
			}

			if (checkHiddenDiff2(polyline, false,
				elementTile, includeNonContourTile, errorList, intersection))
			{
				continue;
			}
		}
		return consecutiveNumberChecked;
	}

	/**
	 * 片側に隣接する要素の間断区分を調べる
	 * @param	leftSide	調べる側
	 * @return	結果に追加した場合true
	 */
	private boolean checkHiddenDiff2(
		DMPolyline polyline, boolean leftSide,
		CheckSegmentTile elementTile,
		CheckSegmentTile includeNonContourTile,
		CheckInfo errorList,
		Point4s intersection)
	{
		// A line with fewer than four points has no inner segment; the first and last segments are
		// never probed.
		int count = polyline.getCount();
		if (count < 4)
		{
			return false;
		}
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		double[] z = polyline.getZ();

		int normalNumber = 0;
		int interruptedNumber = 0;
		int otherNumber = 0;
		double maxLineLength2 = Double.NEGATIVE_INFINITY;
		double xMax = 0.;
		double yMax = 0.;
		double zMax = 0.;
		double xMax2 = 0.;
		double yMax2 = 0.;
		double zMax2 = 0.;
		//両端のセグメントを除いて調べる
		int index0 = 1;
		// Probes the segments from point 1 to point count-2. Example: six points give the inner
		// segments 1-2, 2-3 and 3-4.
		for (int idx = 2; idx < count - 1; idx++)
		{
			double dx = x[idx] - x[index0];
			double dy = y[idx] - y[index0];
			double length2 = dx * dx + dy * dy;
			// A probe needs a segment at least 1 long (squared length 1.0) that crosses no
			// non-contour element and whose centre does not lie on one. A 10-long offset is then
			// cast from the centre on the chosen side, and the nearest element it hits is
			// classified.
			if (!(length2 < MIN_LENGTH2)
				&& !includeNonContourTile.isSegmentIntersect(
					x[index0], y[index0], x[idx], y[idx], true))
			{
				double xCenter = (x[index0] + x[idx]) / 2.;
				double yCenter = (y[index0] + y[idx]) / 2.;
				double zCenter = (z[index0] + z[idx]) / 2.;
				if (!includeNonContourTile.isOnSegment(xCenter, yCenter)
					&& Geom2d.getParallelSegment(
						x[index0], y[index0], xCenter, yCenter,
						leftSide, NEXT_DISTANCE)
					&& elementTile.getNearestIntersection(
						xCenter, yCenter,
						Geom2d.parallelX1, Geom2d.parallelY1, true, null,
						intersection))
				{
					// The source of the intersection is the element that was hit; every element in
					// elementTile was registered with its DMPolyline as source.
					DMPolyline dmPolyline = (DMPolyline)
						(intersection.getSource());
					if (!dmPolyline.isContour())
					{
						otherNumber++;
					}
					else if (dmPolyline.getHiddenKind() == 0)
					{
						// The longest segment whose probe hit a plain contour supplies the marker
						// and the line drawn to the hit point.
						normalNumber++;
						if (length2 > maxLineLength2)
						{
							maxLineLength2 = length2;
							xMax = xCenter;
							yMax = yCenter;
							zMax = zCenter;
							xMax2 = intersection.x;
							yMax2 = intersection.y;
							zMax2 = intersection.z;
						}
					}
					else
					{
						interruptedNumber++;
					}
				}
			}
			index0++;
		}

		//間断区分なしの等高線に隣接していない
		if (normalNumber == 0)
		{
			return false;
		}
		// Reported only when plain hits outnumber hidden-kind hits and are at least the sum of
		// hidden and other hits. Example: 5 plain, 1 hidden and 3 other are reported; 3 plain, 1
		// hidden and 3 other are not.
		if (interruptedNumber >= normalNumber)
		{
			return false;
		}
		if (normalNumber < interruptedNumber + otherNumber)
		{
			return false;
		}

		boolean infoFlag = AppOpt.hide(consecutiveNumberChecked++);
		Point3d point3d = new Point3d(xMax, yMax, zMax);
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(xMax, yMax, zMax);
		polyline3d.add(xMax2, yMax2, zMax2);
		errorList.addInfo((consecutiveNumberChecked),
			polyline.getFileName() + " : 間断区分が異なる隣接 "
			+ DMInfo.getMessage(polyline, false) + " "
			+ Fmt.getCoord(point3d, infoFlag),
			(infoFlag ? null:polyline),
			(infoFlag ? null:point3d),
			(infoFlag ? null:polyline3d),
			polyline.getFileName());

		return true;
	}

	/*******************************************************
	* 他の要素と交わらない等高線の陰線
	*******************************************************/
	private void checkHiddenOff(
		boolean annotationInclude, boolean skipClosedLine,
		CheckInfo checkInfoChecked1)
	{
		// Lists the hidden-kind contours on connected paths that neither cross nor touch any
		// non-contour element, nor any annotation box when that option is on. The paths come from
		// a network of undeleted hidden-kind contours, and the shortest lines are listed first.
		LandReport landReport = appMediator.getLandReport();

		ArrayList dmList = appMediator.getDmMediatorList();
		int n = dmList.size();

		//領域と要素数を求める
		int totalSize = 0;
		Rect3d extentBox = new Rect3d();
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData dataSet = dmMediator.getDmData();
			extentBox.union(dataSet.getBoundingBox());
			totalSize += dataSet.getVertexCount(false);
		}

		Rect2d rect2d
			= new Rect2d(extentBox.minX, extentBox.minY,
				extentBox.maxX, extentBox.maxY);
		//間断区分が設定された等高線のネットワークの作成
		NetWork disconnect = new NetWork(
			rect2d, totalSize, SEGMENT_PER_TILE);
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData data = dmMediator.getDmData();
			ArrayList dmPolylineList = data.getPolylineList();
			int size = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int i = 0; i < size; i++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[i]);
				if (dmPolyline.isDeleted())
				{
					continue;
				}

				if (!dmPolyline.isContour())
				{
					continue;
				}
				if (dmPolyline.getHiddenKind() == 0)
				{
					continue;
				}
				disconnect.addLink(dmPolyline.getCount(),
					dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
					dmPolyline);
			}
		}

		ArrayList list = new ArrayList(10000);
		// k is the number of paths; zero means there is no undeleted contour with a hidden kind.
		int k = disconnect.getAllPath(list);
		if (k == 0)
		{
			landReport.report(Reportable.REPORT, "等高線の陰線がありません");
			return;
		}
		double[] x = new double[2];
		double[] y = new double[2];
		double[] z = new double[2];

		//等高線以外の要素(と注記)を登録
		CheckSegmentTile crossChecker
			= new CheckSegmentTile(
				rect2d, totalSize, SEGMENT_PER_TILE);
		// crossChecker holds every non-contour DMPolyline from getElementArray and, when the
		// option is on, the annotation outlines.
		for (int idx = 0; idx < n; idx++)
		{
			DMMediator dmMediator = (DMMediator)(dmList.get(idx));
			DMData dataSet = dmMediator.getDmData();

			Object[] elementArray = dataSet.getElementArray();
			if (elementArray == null || elementArray.length == 0)
			{
				continue;
			}

			int size = elementArray.length;
			for (int i = 0; i < size; i++)
			{
				if (elementArray[i] instanceof DMPolyline)
				{
					DMPolyline dmPolyline = (DMPolyline)(elementArray[i]);
					if (dmPolyline.isContour())
					{
						continue;
					}
					crossChecker.addPolyline(dmPolyline.getCount(),
						dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
						dmPolyline);
				}
				else if (annotationInclude)
				{
					if (elementArray[i] instanceof DMAnnotation)
					{
						DMAnnotation annotation = (DMAnnotation)(elementArray[i]);
						Polyline3d polyline3d = annotation.getRegionPolyline();
						int polylineCount = polyline3d.size();
						double[] polylineX = polyline3d.getX();
						double[] polylineY = polyline3d.getY();
						double[] polylineZ = polyline3d.getZ();
						crossChecker.addPolyline(polylineCount,
							polylineX, polylineY, polylineZ,
							annotation);

						// The two diagonals of an annotation box are added so that a path passing
						// through the box without touching its outline still counts as crossing
						// it. Only the first four points of the box are used.
						if (polylineCount >= 4)
						{
							//対角線
							//1点目と3点目、2点目と4点目
							x[0] = polylineX[0];
							y[0] = polylineY[0];
							z[0] = polylineZ[0];
							x[1] = polylineX[2];
							y[1] = polylineY[2];
							z[1] = polylineZ[2];
							crossChecker.addPolyline(2, x, y, z, annotation);
							x[0] = polylineX[1];
							y[0] = polylineY[1];
							z[0] = polylineZ[1];
							x[1] = polylineX[3];
							y[1] = polylineY[3];
							z[1] = polylineZ[3];
							crossChecker.addPolyline(2, x, y, z, annotation);
						}
					}
				}
			}
		}

		//他の要素と交わらないパスを登録
		CheckSegmentTile offTile
			= new CheckSegmentTile(
				rect2d, totalSize, SEGMENT_PER_TILE);
		boolean offExist = false;
		for (int i = 0; i < k; i++)
		{
			// With skipClosedLine, ring paths are dropped before they are tested.
			Polyline3d polyline3d = ((NetPath)(list.get(i))).createPolyline3d();
			if (skipClosedLine && polyline3d.isClosed())
			{
				continue;
			}
			int count = polyline3d.size();
			double[] px = polyline3d.getX();
			double[] py = polyline3d.getY();
			boolean isIntersect = false;
			int index0 = 0;
			for (int j = 1; j < count; j++)
			{
				if (crossChecker.isSegmentIntersect(px[index0], py[index0], px[j], py[j], false))
				{
					isIntersect = true;
					break;
				}
				index0++;
			}
			// A path with no crossing segment can still touch an element with one of its vertices,
			// and such a path counts as crossing too.
			if (!isIntersect)
			{
				for (int j = 0; j < count; j++)
				{
					if (crossChecker.isOnSegment(px[j], py[j]))
					{
						isIntersect = true;
						break;
					}
				}
			}
			if (!isIntersect)
			{
				offTile.addPolyline(polyline3d, polyline3d);
				offExist = true;
			}
		}
		if (!offExist)
		{
			landReport.report(Reportable.GOODNEWS, "他の要素と交わらない等高線の陰線はありません");
			return;
		}

		//交わらないパスの始点にある等高線を求める
		ArrayList checkIntersection = new ArrayList(1000);
		// A line is reported when its first point lies on an end of one of the non-crossing paths
		// that were registered.
		for (int i = 0; i < n; i++)
		{
			consecutiveNumberChecked = 0;
			DMMediator dmMediator = (DMMediator)(dmList.get(i));
			DMData data = dmMediator.getDmData();
			ArrayList dmPolylineList = data.getPolylineList();
			int size = dmPolylineList.size();
			Object[] dmPolylineArray = dmPolylineList.toArray();
			for (int i1 = 0; i1 < size; i1++)
			{
				DMPolyline dmPolyline = (DMPolyline)(dmPolylineArray[i1]);
				if (dmPolyline.isDeleted())
				{
					continue;
				}
				if (!dmPolyline.isContour())
				{
					continue;
				}
				if (dmPolyline.getHiddenKind() == 0)
				{
					continue;
				}
				if (dmPolyline.getCount() < 2)
				{
					continue;
				}
				double[] x1 = dmPolyline.getX();
				double[] y1 = dmPolyline.getY();
				if (!offTile.isOnTermPoint(x1[0], y1[0]))
				{
					continue;
				}
				Point3d point3d = dmPolyline.getReferPoint(true);
				checkIntersection.add(new DataSetHidden(dmPolyline, point3d));
			}
		}

		int size = checkIntersection.size();
		if (size == 0)
		{
			landReport.report(Reportable.GOODNEWS, "他の要素と交わらない等高線の陰線はありません");
		}
		else
		{
			landReport.report(Reportable.WARNING, "他の要素と交わらない等高線の陰線が" + size + "個あります");
		}

		Object[] sortList = checkIntersection.toArray();
		Arrays.sort(sortList);
		for (int i = 0; i < size; i++)
		{
			DataSetHidden dataSetHidden = (DataSetHidden)(sortList[i]);
			boolean infoFlag = AppOpt.hide(i);
			checkInfoChecked1.addInfo((i + 1),
				dataSetHidden.dmPolyline.getFileName()
				+ " : 他の要素と交わらない陰線 長さ="
				+ Fmt.fmt(dataSetHidden.length2D, 3) + " "
				+ DMInfo.getMessage(dataSetHidden.dmPolyline, false) + " "
				+ Fmt.getCoord(dataSetHidden.point3d, infoFlag),
				(infoFlag ? null:dataSetHidden.dmPolyline),
				(infoFlag ? null:dataSetHidden.point3d), dataSetHidden.dmPolyline.getFileName());
		}
	}

	//距離の降順
	private class DataSetMisc implements Comparable
	{
		/**
		 * dmPolyline0 owns the point. dmPolyline1 is the other line of a gap and is null for
		 * findings about a single line; processConnectNear may repoint both after a join.
		 */
		DMPolyline dmPolyline0;
		DMPolyline dmPolyline1;
		Point3d point3d;
		/**
		 * Sort key: the gap length for end gaps, the plan length in checkContourZeroDm and the
		 * first elevation in checkElevationOut.
		 */
		double distance;

		DataSetMisc(DMPolyline dmPolyline0,
			DMPolyline dmPolyline1,
			Point3d point3d,
			double distance)
		{
			this.dmPolyline0 = dmPolyline0;
			this.dmPolyline1 = dmPolyline1;
			this.point3d = point3d;
			this.distance = distance;
		}

		/**
		 * Equal values compare as 0, and Arrays.sort on objects is stable, so equal entries keep
		 * the order in which they were collected.
		 */
		public int compareTo(Object object)
		{
			DataSetMisc dataSetMisc = (DataSetMisc)object;
			if (this.distance == dataSetMisc.distance)
			{
				return 0;
			}
			else if (this.distance > dataSetMisc.distance)
			{
				return -1;
			}
			else
			{
				return 1;
			}
		}
	}

	/**
	 * Sorts shortest plan length first; length2D is computed once, when the object is built.
	 */
	private class DataSetHidden implements Comparable
	{
		DMPolyline dmPolyline;
		Point3d point3d;
		double length2D;
		DataSetHidden(DMPolyline dmPolyline, Point3d point3d)
		{
			this.dmPolyline = dmPolyline;
			this.point3d = point3d;
			this.length2D = dmPolyline.getLength2D();
		}
		public int compareTo(Object object)
		{
			DataSetHidden dataSetHidden = (DataSetHidden)object;
			if (this.length2D == dataSetHidden.length2D)
			{
				return 0;
			}
			else if (this.length2D < dataSetHidden.length2D)
			{
				return -1;
			}
			return 1;
		}
	}

	/**
	 * Static because setContourElevation1 is static. parameter orders the crossings along the
	 * drawn segment, and elevation is the polyline's first z before any change.
	 */
	private static class DataSetCrs implements Comparable
	{
		double parameter;
		double crossX;
		double crossY;
		DMPolyline dmPolyline;
		double elevation;
		DataSetCrs(double parameter,
			double crossX, double crossY,
			DMPolyline dmPolyline,
			double elevation)
		{
			this.parameter = parameter;
			this.crossX = crossX;
			this.crossY = crossY;
			this.dmPolyline = dmPolyline;
			this.elevation = elevation;
		}
		public int compareTo(Object object)
		{
			DataSetCrs dataSetCrs = (DataSetCrs)object;
			if (this.parameter < dataSetCrs.parameter)
			{
				return -1;
			}
			else if (this.parameter > dataSetCrs.parameter)
			{
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Sorts by angle in degrees, smallest first, as listed by checkAngle.
	 */
	private class DataSetAngle implements Comparable
	{
		DMPolyline dmPolyline;
		Point3d point3d;
		double angleDegree;

		DataSetAngle(DMPolyline dmPolyline,
			Point3d point3d,
			double angleDegree)
		{
			this.dmPolyline = dmPolyline;
			this.point3d = point3d;
			this.angleDegree = angleDegree;
		}
		public int compareTo(Object object)
		{
			DataSetAngle dataSetAngle = (DataSetAngle)object;
			if (this.angleDegree == dataSetAngle.angleDegree)
			{
				return 0;
			}
			else if (this.angleDegree < dataSetAngle.angleDegree)
			{
				return -1;
			}
			else
			{
				return 1;
			}
		}
	}
}
