/*
 * Runs a user-chosen set of checks on the direction elements (DMDirection, E6) of every DM data
 * set in the mediator's check list, and can also convert selected direction elements into point
 * elements (E5). actionPerformed shows a reusable dialog, then starts a background thread that
 * goes through process0, process1 and process2, and process2 calls each enabled check in a fixed
 * order. Each check writes numbered rows into shared CheckInfo lists. These lists are then handed
 * to the AppMediator for the list panels and the report. The field consecutiveNumber is shared by
 * the check methods: each one resets it for every DM data set and reads it back as that set's
 * finding count.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.RoundChecker;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DMDirectionCheckAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "方向要素チェック";
	/**
	 * Maximum number of points per grid cell. It is passed to RoundChecker in processSameCoord,
	 * together with the total vertex count, to size its grid.
	 */
	private static final int POINT_PER_TILE = 30; // 1セルの座標点数の最大値

	private AppMediator appMediator;
	/**
	 * Finding counter for the current DM data set. Callers pass AppOpt.hide(consecutiveNumber++)
	 * and then addInfo(consecutiveNumber, ...), so the first finding is checked with 0 and
	 * numbered 1. After the element loop the counter equals the finding count, and that count is
	 * added to the per-check total. convertToPoint1 increments it on behalf of convertToPoint0.
	 */
	private int consecutiveNumber;
	/**
	 * Created lazily by initializeDialog or actionPerformed, then reused so that its settings
	 * persist between runs.
	 */
	private DMDirectionCheckDialog dmDirectionCheckDialog;

	public DMDirectionCheckAction (AppMediator appMediator)
		{
			super (MENU_NAME + "..."); // 名称に3点リーダー付加
			this.appMediator = appMediator;
		}

	String getMenuName ()
		{
			return MENU_NAME;
		} // getMenuName

	// iniファイル読込後に呼び出される
	void initializeDialog (File f, Reportable report)
		{
			// With no DM data loaded, no dialog is built here; actionPerformed will build it
			// later.
			if (appMediator.getDmMediatorListForCheck() == null)
			{
				return;
			}
			// Both arrays cover class codes 0 to 9999, the same range as classCodeSelected in
			// process2, which is indexed directly by getClassCode().
			int[] classCodeCount = new int[10000];
			int[] classCodeCountDirection = new int[10000];
			countClassCode(classCodeCount, classCodeCountDirection); // 分類コード毎要素数取得
			boolean extendDm = appMediator.isExtendDm();
			// The first call builds the dialog from the ini file f. Later calls only refresh the
			// per-class-code counts and reload the ini settings through updateIni.
			if (dmDirectionCheckDialog == null)
			{
				LandFrame landFrame = appMediator.getLandFrame();
				dmDirectionCheckDialog = new DMDirectionCheckDialog (MENU_NAME, classCodeCount, classCodeCountDirection,
					extendDm, f, landFrame, appMediator);
				dmDirectionCheckDialog.initialize(classCodeCount, classCodeCountDirection, extendDm);
				dmDirectionCheckDialog.pack();
				dmDirectionCheckDialog.setLocationToCenter(landFrame);
			}
			else
			{
				dmDirectionCheckDialog.initialize(classCodeCount, classCodeCountDirection, extendDm);
				dmDirectionCheckDialog.updateIni(true, f);
			}
		} // initializeDialog

	@Override
	public void actionPerformed (ActionEvent e)
		{
			ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
			if ((dmMediatorListForCheck == null) || (dmMediatorListForCheck.size() <= 0))
			{
				OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMDirectionCheckDialog", appMediator.getLandFrame());
				return;
			}
			if (dmMediatorListForCheck.size() <= 0)
			{
				OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMDirectionCheckDialog", appMediator.getLandFrame());
				return;
			}
			// Counts are recomputed on every invocation so the dialog reflects the data as it is
			// now, including elements added by an earlier conversion.
			int[] classCodeCount = new int[10000];
			int[] classCodeCountDirection = new int[10000];
			countClassCode(classCodeCount, classCodeCountDirection); // 分類コード毎要素数取得
			boolean extendDm = appMediator.isExtendDm();
			LandFrame landFrame = appMediator.getLandFrame();
			if (dmDirectionCheckDialog == null)
			{
				// A null file is passed when the dialog is first created from the menu rather than
				// after an ini file is read.
				dmDirectionCheckDialog = new DMDirectionCheckDialog (MENU_NAME, classCodeCount, classCodeCountDirection,
					extendDm, null, landFrame, appMediator);
				dmDirectionCheckDialog.initialize(classCodeCount, classCodeCountDirection, extendDm);
				dmDirectionCheckDialog.pack();
				dmDirectionCheckDialog.setLocationToCenter(landFrame);
			}
			else
			{
				dmDirectionCheckDialog.initialize(classCodeCount, classCodeCountDirection, extendDm);
			}
			dmDirectionCheckDialog.setVisible(true);
			// isOK is read as soon as setVisible returns. Anything other than a confirmation ends
			// the action without running any check.
			if (dmDirectionCheckDialog.isOK() == false)
			{
				return;
			}
			appMediator.messageToStatusbar(null);
			appMediator.popReportPanel();

			// The checks run on a separate thread, so the UI event thread is free while large data
			// sets are scanned.
			Runnable r = new Runnable()
			{
				@Override
				public void run ()
					{
						process0();
					}
			};
			new Thread(r).start();
		} // actionPerformed

	/**
	 * Shows the wait cursor while the checks run and restores the previous cursor in finally,
	 * whether process1 returns or throws. Only OutOfMemoryError is turned into a report line and a
	 * warning dialog; any other throwable propagates after the cursor is restored.
	 */
	void process0 ()
		{
			LandFrame landFrame = appMediator.getLandFrame();
			Cursor cursor = landFrame.getCursor();
			landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try
			{
				process1();
			}
			catch (OutOfMemoryError ex)
			{
				System.gc();
				LandReport report = appMediator.getLandReport();
				report.report(Reportable.WARNING, "メモリ不足のため方向要素チェックが実行できませんでした");
				report.report(Reportable.SEPARATOR, null);
				appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			}
			finally
			{
				landFrame.setCursor(cursor);
			}
		} // process0

	private void process1 ()
		{
			// Performance is created before process2, so the timing and memory figures reported
			// afterwards cover the whole check run.
			Performance performance = new Performance();
			LandReport report = appMediator.getLandReport();

			report.report(Reportable.REPORT, "方向要素チェック開始...");
			appMediator.messageToStatusbar("方向要素チェック開始...");
			process2(report);
			performance.report(report);

			report.report(Reportable.REPORT, "方向要素チェック終了");
			report.report(Reportable.SEPARATOR, null);
			appMediator.messageToStatusbar("方向要素チェック終了");
			report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.showReportLastRow();
		} // process1

	private void process2 (LandReport report)
		{
			// Undo states for conversions are collected in edit. Plain findings go to info, and
			// conversion results go to confirmInfo, so the two can be shown in different panels.
			Vector3d offsetVector = appMediator.getOffsetVector();
			GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
			GeoStateEdit edit = new GeoStateEdit(geoStateInfo, MENU_NAME);
			// リスト出力先ListPanel
			CheckInfo info = new CheckInfo(100);
			CheckInfo confirmInfo = new CheckInfo(100);
			// チェック実行ここから
			if (dmDirectionCheckDialog.isListupDirection() ||
				dmDirectionCheckDialog.isListupSameCoord() ||
				dmDirectionCheckDialog.isListupSamePosDir() ||
				dmDirectionCheckDialog.isDirectionIsEast() ||
				dmDirectionCheckDialog.isConvertToPoint() ||
				dmDirectionCheckDialog.isAltitudeDiffContour())
			{
				// Every entry starts false. A check-all run sets all 10000 entries to true;
				// otherwise the dialog fills in the chosen codes.
				boolean[] classCodeSelected = new boolean[10000];
				if (dmDirectionCheckDialog.isCheckAll()) // 全部チェックの場合
				{
					for(int i = 0; i < classCodeSelected.length; i++)
					{
						classCodeSelected[i] = true;
					}
				}
				else
				{
					int selectedCount = dmDirectionCheckDialog.getSelectedCodes(classCodeSelected);
					// Zero selected codes only produces a warning. The enabled checks still run,
					// and they skip every element because no entry is true.
					if (selectedCount <= 0)
					{
						report.report(Reportable.WARNING, "ひとつ以上の分類コードを選択してください");
					}
				}

				if (dmDirectionCheckDialog.isListupDirection())
				{
					listupDirection(classCodeSelected, info, report); // 指定分類コードの方向要素一覧化
				}
				if (dmDirectionCheckDialog.isListupSameCoord())
				{
					processSameCoord(classCodeSelected, info);
				}
				if (dmDirectionCheckDialog.isListupSamePosDir())
				{
					listupSamePosDir(classCodeSelected, info, report);
				}
				if (dmDirectionCheckDialog.isDirectionIsEast())
				{
					listupDirectionIsEast(classCodeSelected, info, report);
				}
				if (dmDirectionCheckDialog.isConvertToPoint())
				{
					// Conversion runs after the listing checks above, so those checks see the data
					// before any direction element is marked deleted.
					convertToPoint0(classCodeSelected, confirmInfo, edit, report);
				}
				if (dmDirectionCheckDialog.isAltitudeDiffContour())
				{
					DMPointCheckAction.checkAltitudeForContour0(
						false, true, dmDirectionCheckDialog.getAltitudeDiffContour(), classCodeSelected, info,
						appMediator);
				}
			} // 方向要素リストアップ
			if (dmDirectionCheckDialog.isListupAlways())
			{
				listupElse(true, info, report);
			}
			if (dmDirectionCheckDialog.isListupPoint())
			{
				listupElse(false, info, report);
			}
			// A separate list is built from the findings in info and the dialog's OK-list CSV,
			// then stored as the second checked list.
			CheckInfo ok = new CheckInfo(1000);
			CheckedReadAction.appendStatusOK(info, dmDirectionCheckDialog.getOkListCsv(), ok, appMediator);
			appMediator.setCheckInfoChecked2(ok);
			appMediator.setCheckInfoChecked1(info, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);
			// The conversion list takes precedence: the checked-findings panel is brought forward
			// only when nothing was converted.
			if (confirmInfo.size() > 0)
			{
				appMediator.popCoordListPanelConfirm();
			}
			else if (info.size() > 0)
			{
				appMediator.popCoordListPanelChecked1();
			}
			if (dmDirectionCheckDialog.isReport())
			{
				confirmInfo.report(report);
				info.report(report);
			}
			appMediator.updateDraw();
			// edit holds states only if convertToPoint1 ran. It must be ended before it is
			// registered for undo, and the selection info is refreshed because elements changed.
			if (edit.isEmpty() == false)
			{
				edit.end(); // アンドゥ可能状態に遷移
				appMediator.addUndoableEdit(edit, false);
				appMediator.getSelectManager().updateInfo();
			}
		} // process2

	/**
	 * 方向(E6)になるべき要素、または方向(E6)かもしれない点(E5)を出力
	 */
	private void listupElse (boolean direction, CheckInfo info, LandReport report)
		{
			// The flag selects the mode. When true, it lists elements that are not DMDirection but
			// whose class code DMInfo.isDirection accepts for that mode. When false, it lists
			// DMPoint elements that pass the same test in the other mode. The class-code selection
			// from the dialog is not applied here.
			ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
			if (dmMediatorList == null)
			{
				return;
			}
			int mediatorNumber = dmMediatorList.size();
			int dmOutputTotal = 0; // 見解文出力数
			for (int i = 0; i < mediatorNumber; i++)
			{
				DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
				DMData dmData = dmMediator.getDmData();

				String filename = dmData.getFileName();
				Object[] data = dmData.getElementArray();
				int dataSize = data.length;
				// Because the counter restarts for each DM data set, row numbers restart at 1 for
				// each file.
				consecutiveNumber = 0; // DMデータ毎にカウンタを初期化
				for (int j = 0; j < dataSize; j++)
				{
					DMElem element = (DMElem) data[j];
					if (DMInfo.isDirection(element.getClassCode(), direction) == false)
					{
						continue;
					}
					// Existing direction elements are excluded in both modes; only elements of
					// other types are reported.
					if (element instanceof DMDirection)
					{
						continue;
					}
					if (direction) // 方向(E6)になるべき要素(DMDirection以外)
					{
						Point3d referPoint = null;
						if (element instanceof DMPolyline)
						{
							DMPolyline point = (DMPolyline) element;
							// A polyline is reported at its reference point, and a tuple at its
							// single coordinate. Any other element type is skipped without being
							// counted.
							referPoint = point.getReferPoint(true);
						}
						else
						if (element instanceof DMTuple)
						{
							DMTuple point = (DMTuple) element;
							referPoint = new Point3d(point.getCoordX(), point.getCoordY(), point.getCoordZ());
						}
						else
						{
							continue;
						}
						String codeName = DMInfo.getCodeName(element);
						// A hidden row shows "####" for the code name and carries no element or
						// point, so it cannot be used to locate the element.
						boolean isHide = AppOpt.hide(consecutiveNumber++);
						info.addInfo(consecutiveNumber,
							filename + " : 方向(E6)になるべき要素 " + (isHide ? "####" : codeName) + " " +
							Fmt.getCoord(referPoint, isHide),
							isHide ? null : element, isHide ? null : referPoint);
					}
					else // 当該分類コードの位置要素分類(E5)
					{
						// In point mode, only DMPoint elements are reported; other element types
						// that pass the class-code test are ignored.
						if (element instanceof DMPoint)
						{
							DMPoint point = (DMPoint) element;
							Point3d coord = new Point3d(point.getCoordX(), point.getCoordY(), point.getCoordZ());
							String codeName = DMInfo.getCodeName(point);
							boolean isHide = AppOpt.hide(consecutiveNumber++);
							info.addInfo(consecutiveNumber,
								filename + " : 方向(E6)かもしれない点(E5) " + (isHide ? "####" : codeName) + " " +
								Fmt.getCoord(coord, isHide),
								isHide ? null : point, isHide ? null : coord);
						}
					}
				}
				dmOutputTotal += consecutiveNumber;
			}
			// The summary uses GOODNEWS when nothing was found and a REPORT line with the total
			// across all files otherwise.
			if (dmOutputTotal == 0)
			{
				if (direction) // 方向(E6)になるべき点(E5)
				{
					report.report(Reportable.GOODNEWS, "方向(E6)になるべき点(E5)はありません");
				}
				else // 方向(E6)かもしれない点(E5)
				{
					report.report(Reportable.GOODNEWS, "方向(E6)かもしれない点(E5)はありません");
				}
			}
			else
			{
				if (direction) // 方向(E6)になるべき点(E5)
				{
					report.report(Reportable.REPORT, "方向(E6)になるべき点(E5)は" + dmOutputTotal + "個です");
				}
				else
				{
					report.report(Reportable.REPORT, "方向(E6)かもしれない点(E5)は" + dmOutputTotal + "個です");
				}
			}
		} // listupElse

	/**
	 * 当該分類コードの方向要素出力
	 */
	private void listupDirection (boolean[] classCodeSelected, CheckInfo info, LandReport report)
		{
			ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
			if (dmMediatorList == null)
			{
				return;
			}
			int mediatorNumber = dmMediatorList.size();
			int dmOutputTotal = 0; // 見解文出力数
			for (int i = 0; i < mediatorNumber; i++)
			{
				DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
				DMData dmData = dmMediator.getDmData();

				String filename = dmData.getFileName();
				Object[] data = dmData.getElementArray();
				int dataSize = data.length;
				consecutiveNumber = 0; // DMデータ毎にカウンタを初期化
				for (int j = 0; j < dataSize; j++)
				{
					if ((data[j] instanceof DMDirection) == false)
					{
						continue;
					}
					DMDirection directionElement = (DMDirection) data[j];
					// The class code indexes the 10000-entry selection directly, so a code outside
					// 0 to 9999 would throw ArrayIndexOutOfBoundsException.
					if (classCodeSelected[directionElement.getClassCode()] == false)
					{
						continue;
					}

					Point3d point = new Point3d(directionElement.getCoordX(), directionElement.getCoordY(), directionElement
							.getCoordZ());
					String codeName = DMInfo.getCodeName(directionElement);
					boolean isHide = AppOpt.hide(consecutiveNumber++);
					info.addInfo(consecutiveNumber,
						filename + " : 方向(E6) " + codeName + " " + Fmt.getCoord(point, isHide),
						isHide ? null : directionElement, isHide ? null : point);
				} // directionElement
				dmOutputTotal += consecutiveNumber;
			} // mediatorNumber
			// Only the empty case is reported; when there are findings they appear in the list
			// alone, with no count line.
			if (dmOutputTotal == 0)
			{
				report.report(Reportable.GOODNEWS, "指定された分類コードの方向(E6)要素はありません");
			}	
		} // listupDirection

	// 指定された分類コードの方向(E6)を点(E5)に変換
	private void convertToPoint0 (boolean[] classCodeSelected, CheckInfo info, GeoStateEdit edit, LandReport report)
		{
			ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
			if (dmMediatorList == null)
			{
				return;
			}
			int mediatorNumber = dmMediatorList.size();
			int dmOutputTotal = 0; // 見解文出力数
			for (int i = 0; i < mediatorNumber; i++)
			{
				DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
				DMData dmData = dmMediator.getDmData();
				DMScene dmScene = dmMediator.getDmScene();
				int loadMapLevel = dmData.getMapLevel();
				// Symbols are looked up for the map level of each DM data set, so data sets at
				// different levels get different point symbols.
				ArrayList[][] globalSymbolList = appMediator.getSymbolList(loadMapLevel);

				Object[] data = dmData.getElementArray();
				int dataSize = data.length;
				consecutiveNumber = 0; // DMデータ毎にカウンタを初期化
				for (int j = 0; j < dataSize; j++)
				{
					if ((data[j] instanceof DMDirection) == false)
					{
						continue;
					}
					DMDirection directionElement = (DMDirection) data[j];
					if (classCodeSelected[directionElement.getClassCode()] == false)
					{
						continue;
					}
					convertToPoint1(directionElement, globalSymbolList, dmData, dmScene, info, edit);
				}
				// consecutiveNumber here was advanced once per converted element by
				// convertToPoint1.
				dmOutputTotal += consecutiveNumber;
			}
			if (dmOutputTotal == 0)
			{
				report.report(Reportable.GOODNEWS, "指定された分類コードの方向(E6)要素はありません");
			}
		} // convertToPoint0

	// 方向要素(E6)1つを点要素(E5)に置き換え、シーンにも追加
	private void convertToPoint1 (DMDirection directionElement, ArrayList[][] globalSymbolList, DMData dmData,
		DMScene dmScene, CheckInfo info, GeoStateEdit edit)
		{
			// The point record is a copy of the direction record. Character 1 becomes '5', and
			// indices 27 to 30 and 31 to 34 each become "   0". The record must be at least 35
			// characters long, or setCharAt throws StringIndexOutOfBoundsException.
			StringBuffer buf = new StringBuffer(directionElement.getElementRecord());
			buf.setCharAt(1, '5');
			buf.setCharAt(27, ' ');
			buf.setCharAt(28, ' ');
			buf.setCharAt(29, ' ');
			buf.setCharAt(30, '0');
			buf.setCharAt(31, ' ');
			buf.setCharAt(32, ' ');
			buf.setCharAt(33, ' ');
			buf.setCharAt(34, '0');
			int classCodeInt = directionElement.getClassCode();
			String filename = dmData.getFileName();

			int loadMapLevel = dmData.getMapLevel();
			// The 2D symbol is chosen from the class code, the direction element's figure kind and
			// the map level.
			Polyline2d[] symbolPolyline = DMInfo.getPointSymbol(classCodeInt,
				directionElement.getFigureKind(), loadMapLevel, globalSymbolList); // 2次元シンボル
			DMPoint pointElement = new DMPoint(buf.toString(), classCodeInt,
				directionElement.getCoordX(), directionElement.getCoordY(), directionElement.getCoordZ(),
				directionElement.is3D(), symbolPolyline, dmData);
			dmData.addElement(pointElement, directionElement); // 点要素を追加

			Vector3d offsetVector = appMediator.getOffsetVector();
			// The vertex dimension sent to the scene follows the new point's 3D flag: 3 when it is
			// 3D, 2 otherwise.
			int dimension = pointElement.is3D() ? 3 : 2; // 頂点の次元
			// Scene geometry is added only when the DM data has a loaded scene. Without one, the
			// point exists in the data only.
			if (dmScene != null)
			{
				DMColorTable colorTable = dmData.getDmColorTable();
				pointElement.setLinesProxy(dmScene.addPoint(pointElement.getCoordX(), pointElement.getCoordY(),
					pointElement.getCoordZ(), pointElement.getUpShift(), classCodeInt,
					dimension, colorTable, offsetVector));
				Polyline3d[] symbolPolyline3D = pointElement.getSymbolPolyline3D();
				if (symbolPolyline3D != null)
				{
					pointElement.setSymbolProxy(
						dmScene.addSymbol(symbolPolyline3D, classCodeInt, dimension, colorTable));
				}
				pointElement.setDmScene(dmScene);
			}

			Point3d point = new Point3d(pointElement.getCoordX(), pointElement.getCoordY(), pointElement.getCoordZ());
			String codeName = DMInfo.getCodeName(pointElement);
			// The row is numbered and added before the deletion flags change, and it points at the
			// new point element, not the direction element.
			boolean isHide = AppOpt.hide(consecutiveNumber++);
			info.addInfo(consecutiveNumber,
				filename + " : 方向要素(E6)を点要素(E5)に変換 " + codeName + " " +
				Fmt.getCoord(point, isHide),
				isHide ? null : pointElement, isHide ? null : point);
			// アンドゥ用に変換前の状態を記録し、方向要素を削除、点要素を有効化
			directionElement.storeState(edit.getPreState());
			directionElement.setDeleted(true);
			pointElement.setDeleted(true);
			pointElement.storeState(edit.getPreState());
			pointElement.setDeleted(false);
		} // convertToPoint1


	// 同一XY座標の方向要素を検出
	private void processSameCoord (boolean[] codeSelect, CheckInfo info)
		{
			ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
			if (dmMediatorList == null)
			{
				return;
			}
			int mediatorNumber = dmMediatorList.size(); // DMデータ数

			// 境界矩形配列
			Rect3d bboxAll = new Rect3d();
			int vertexNumberTotal = 0;
			for (int k = 0; k < mediatorNumber; k++) // DMデータ数
			{
				DMMediator dmMediator = (DMMediator) dmMediatorList.get(k);
				DMData dmData = dmMediator.getDmData();
				bboxAll.union(dmData.getBoundingBox());
				vertexNumberTotal += dmData.getVertexCount(false);
			}
			// With no vertices at all the method returns without writing any report line.
			if (vertexNumberTotal < 1)
			{
				return;
			}
			// Z is dropped here, so only XY positions are compared.
			Rect2d bbox = new Rect2d(bboxAll.minX, bboxAll.minY, bboxAll.maxX, bboxAll.maxY);
			RoundChecker checker = new RoundChecker(bbox, vertexNumberTotal, POINT_PER_TILE);

			for (int k = 0; k < mediatorNumber; k++) // DMデータ数
			{
				DMMediator dmMediator = (DMMediator) dmMediatorList.get(k);
				DMData dmData = dmMediator.getDmData();
				ArrayList directionList = dmData.getDirectionList();
				int directionTotal = directionList.size();
				// Direction lists are copied to arrays before iterating.
				Object[] directionArray = directionList.toArray();
				for (int i = 0; i < directionTotal; i++) // 方向要素数
				{
					DMDirection directionElement = (DMDirection) directionArray[i];
					if (codeSelect[directionElement.getClassCode()] == false)
					{
						continue;
					}
					// First pass: every selected direction point from every file is added before
					// any query, so the second pass sees all occupants of each XY position.
					checker.addPoint(directionElement.getCoordX(), directionElement.getCoordY(),
						directionElement.getCoordZ(), 0, directionElement, false);
				}
			}
			ArrayList singleList = new ArrayList(10);
			int consecutiveNumberTotal = 0;
			for (int k = 0; k < mediatorNumber; k++) // DMデータ数
			{
				DMMediator dmMediator = (DMMediator) dmMediatorList.get(k);
				DMData dmData = dmMediator.getDmData();
				String filename = dmData.getFileName();
				ArrayList directionList = dmData.getDirectionList();
				int directionTotal = directionList.size();
				Object[] directionArray = directionList.toArray();
				int number = 0; // DMデータ毎のカウンタ
				for (int i = 0; i < directionTotal; i++) // 方向要素数
				{
					DMDirection directionElement = (DMDirection) directionArray[i];
					if (codeSelect[directionElement.getClassCode()] == false)
					{
						continue;
					}
					// Second pass: each element whose XY position is shared is listed on its own
					// row, so two coincident elements produce two rows. The counter is the local
					// number, not the field.
					if (checker.isSinglePoint(directionElement.getCoordX(), directionElement.getCoordY()) == false)
					{
						Point3d point = new Point3d(directionElement.getCoordX(), directionElement.getCoordY(), directionElement
								.getCoordZ());
						boolean isHide = AppOpt.hide(number++);
						info.addInfo(number,
							filename + " : 同一XY座標 " + DMInfo.getCodeName(directionElement) + " " +
							Fmt.getCoord(point, isHide),
							isHide ? null : directionElement, isHide ? null : point);
					} // 同一XY座標確認
				} // i 当該DMの方向点数
				consecutiveNumberTotal += number;
			} // k DMデータ数
			if (consecutiveNumberTotal == 0)
			{
				// This method has no report parameter, so it writes through the mediator's
				// LandReport.
				appMediator.getLandReport().report(Reportable.GOODNEWS, "同一XY座標の方向要素はありません");
			}
		} // processSameCoord
	
	/**
	 * 全DMデータの分類コード毎の要素数を集計する
	 */
	private void countClassCode (int[] classcodeCount, int[] classcodeCountDirection)
		{
			// Counts are added into the caller's arrays across all DM data sets. The arrays must
			// start at zero, and a null list leaves them untouched.
			ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
			if (dmMediatorList == null)
			{
				return;
			} 
			int mediatorNumber = dmMediatorList.size();
			for (int i = 0; i < mediatorNumber; i++)
			{
				DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
				DMData dmData = dmMediator.getDmData();
				dmData.getClassCodeCountDirection(classcodeCount, classcodeCountDirection);
			}
		} // countClassCode

	/**
	 * 同じ座標を示す方向要素を検索
	 */
	private void listupSamePosDir (boolean[] classCodeSelected, CheckInfo info, LandReport report)
		{
			ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
			if (dmMediatorList == null)
			{
				return;
			}
			int mediatorNumber = dmMediatorList.size();
			int dmOutputTotal = 0; // 見解文出力数
			for (int i = 0; i < mediatorNumber; i++)
			{
				DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
				DMData dmData = dmMediator.getDmData();

				String filename = dmData.getFileName();
				Object[] data = dmData.getElementArray();
				int dataSize = data.length;
				consecutiveNumber = 0; // DMデータ毎にカウンタを初期化
				for (int j = 0; j < dataSize; j++)
				{
					if ((data[j] instanceof DMDirection) == false)
					{
						continue;
					}
					DMDirection directionElement = (DMDirection) data[j];
					if (classCodeSelected[directionElement.getClassCode()] == false)
					{
						continue;
					}

					double[] dataX = directionElement.getDataX();
					double[] dataY = directionElement.getDataY();
					double[] dataZ = directionElement.getDataZ();
					// Every pair of vertices is compared for exact equality in X, Y and Z, and
					// each matching pair adds one row. Three identical vertices give three rows,
					// for pairs 0-1, 0-2 and 1-2. A single-vertex element never enters the loop.
					for (int p = 0; p < dataX.length - 1; p++)
					{
						for (int q = p + 1; q < dataX.length; q++)
						{
							if ((dataX[p] == dataX[q]) && (dataY[p] == dataY[q]) && (dataZ[p] == dataZ[q]))
							{
								Point3d point = new Point3d(dataX[p], dataY[p], dataZ[p]);
								String codeName = DMInfo.getCodeName(directionElement);
								boolean isHide = AppOpt.hide(consecutiveNumber++);
								info.addInfo(consecutiveNumber,
									filename + " : 方向(E6) " + codeName + "  位置の座標と方向を示す座標が同じ " +
									Fmt.getCoord(point, isHide),
									isHide ? null : directionElement, isHide ? null : point);
							}
						}
					}
				} // directionElement
				dmOutputTotal += consecutiveNumber;
			} // mediatorNumber
			if (dmOutputTotal == 0)
			{
				report.report(Reportable.GOODNEWS, "指定された分類コードで位置の座標と方向を示す座標が同じ方向(E6)要素はありません");
			}	
		} // listupSamePosDir

	// 方向の向きが真東の方向要素を検索
	private void listupDirectionIsEast (boolean[] classCodeSelected, CheckInfo info, LandReport report)
		{
			ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
			if (dmMediatorList == null)
			{
				return;
			}
			int mediatorNumber = dmMediatorList.size();
			int dmOutputTotal = 0; // 見解文出力数
			for (int i = 0; i < mediatorNumber; i++)
			{
				DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
				DMData dmData = dmMediator.getDmData();

				String filename = dmData.getFileName();
				Object[] data = dmData.getElementArray();
				int dataSize = data.length;
				consecutiveNumber = 0; // DMデータ毎にカウンタを初期化
				for (int j = 0; j < dataSize; j++)
				{
					if ((data[j] instanceof DMDirection) == false)
					{
						continue;
					}
					DMDirection directionElement = (DMDirection) data[j];
					if (classCodeSelected[directionElement.getClassCode()] == false)
					{
						continue;
					}

					double[] dataX = directionElement.getDataX();
					double[] dataY = directionElement.getDataY();
					double[] dataZ = directionElement.getDataZ();
					// Vertex 0 is the position and each later vertex is tested as a direction
					// point. Vertices equal to the position in XY are skipped.
					for (int k = 1; k < dataX.length; k++) // 1以降の頂点について
					{
						double dX = dataX[k] - dataX[0];
						double dY = dataY[k] - dataY[0];
						if ((dX == 0) && (dY == 0)) // 最初の頂点と同じ頂点は対象外
						{
							continue;
						}
						// Only a positive X difference with an exactly zero Y difference is
						// listed. For example, position (10, 5) and vertex (12, 5) give dX = 2, dY
						// = 0 and are reported, while (12, 5.0001) is not. The reported coordinate
						// is that of vertex k.
						if ((dX > 0) && (dY == 0)) // 東向き
						{
							Point3d point = new Point3d(dataX[k], dataY[k], dataZ[k]);
							String codeName = DMInfo.getCodeName(directionElement);
							boolean isHide = AppOpt.hide(consecutiveNumber++);
							info.addInfo(consecutiveNumber,
							filename + " : 方向(E6) " + codeName + "  方向の向きが真東 " + Fmt.getCoord(point, isHide),
							isHide ? null : directionElement, isHide ? null : point);
						}
					}
				} // directionElement
				dmOutputTotal += consecutiveNumber;
			} // mediatorNumber
			// Only the empty case produces a report line; findings appear in the list alone.
			if (dmOutputTotal == 0)
			{
				report.report(Reportable.GOODNEWS, "指定された分類コードで、方向の向きが真東の方向(E6)要素はありません");
			}	
		} // listupDirectionIsEast
} // DMDirectionCheckAction
