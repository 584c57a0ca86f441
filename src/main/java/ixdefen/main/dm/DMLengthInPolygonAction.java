/*
 * Totals, per DM class code, the elements that lie inside a selected polygon and the 2D length of
 * their parts inside it, then writes the totals to a CSV file. actionPerformed checks the
 * preconditions, shows the option dialog and hands a copy of the polygon to a background thread.
 * On that thread the polygon is first tested for self-intersection, then each DM sheet that
 * overlaps it is scanned element by element. Each counted element or polygon crossing is also
 * added to a CheckInfo list for the coordinate list panel. The consecutive field numbers those
 * list entries.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineClip;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 *	多角形内長さチェックを実行するAction
**/
public class
DMLengthInPolygonAction extends AbstractAction {
	private static final String	MENU_NAME = "ポリゴン内の長さ";
	/**
	 * Number of decimal places used for lengths in both the CSV file and the check list.
	 */
	private static final int DECIMAL_PLACE = 3;

	private AppMediator			appMediator;
	/**
	 * Created on first use and kept, so later runs reopen the same dialog after initialize().
	 */
	private DMLengthInPolygonDialog	dmLengthInPolygonDialog;
	/**
	 * Running number for check entries; one number per counted element, so the pieces of one
	 * clipped polyline share it.
	 */
	private int					consecutive = 0;

	/*
	 *	コンストラクタ
	 *	@param	appMediator	アプリケーションメディエータ
	**/
	public
	DMLengthInPolygonAction(AppMediator appMediator) {
		super(MENU_NAME + "...");

		this.appMediator = appMediator;
	}
	/*
	 *	ActionEvent処理
	**/
	public void
	actionPerformed(ActionEvent actionEvent) {
		Polyline3d selectedPoligon = appMediator.getSelectManager().getSelectedPolygon(MENU_NAME, false);
		if (selectedPoligon == null) {
			OkHelpDialog.showDialog(MENU_NAME, "ポリゴンを選択してから、このメニューを起動してください",
				"DMLengthInPolygonDialog", appMediator.getLandFrame());
			return;
		}
		if (appMediator.getDmMediatorList().size() == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません","DMLengthInPolygonDialog", appMediator.getLandFrame());
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmLengthInPolygonDialog == null) {
			dmLengthInPolygonDialog = new DMLengthInPolygonDialog(MENU_NAME, appMediator);
			dmLengthInPolygonDialog.pack();
			dmLengthInPolygonDialog.setLocationToCenter(landFrame);

		} else {
			dmLengthInPolygonDialog.initialize();
		}
		dmLengthInPolygonDialog.setVisible(true);
		if (! dmLengthInPolygonDialog.isOK()) 			// キャンセルされた場合は実行しない
			return;
		// The polygon is cloned so that reversing it and running the background thread leave the
		// selected object unchanged.
		final Polyline3d polyline3d = (Polyline3d)selectedPoligon.clone();
		// A negative signed area is made positive by reversing the vertex order, so clipping
		// always sees the same orientation.
		if (polyline3d.getArea2D() < 0)		// 面積が負なら反転
			polyline3d.reverse();
		appMediator.messageToStatusbar(null);			// 前回の表示を消す
		appMediator.popReportPanel();					// レポートパネルをポップ

		spawn(polyline3d);								// 実行する
	}
	/*
	 *	別スレッドで実行
	**/
	private void
	spawn(final Polyline3d polyline3d) {
		Runnable runnable = new Runnable() {
			public void
			run() {
				process0(polyline3d);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	/*
	 *	経過表示、例外処理のため
	**/
	private void
	process0(Polyline3d polyline3d) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor savedCursor = landFrame.getCursor();
		// The cursor is restored in finally, so it comes back even when process1 throws.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	// 待ちカーソル

		try {
			process1(polyline3d);
		} catch (OutOfMemoryError err) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のためポリゴン内の長さが実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(savedCursor);	// カーソルを戻す
		}
	}
	/*
	 *	実行本体
	**/
	private void
	process1(Polyline3d polyline3d) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "ポリゴン内の長さ開始...");
		appMediator.messageToStatusbar("ポリゴン内の長さ開始...");

		// The 1000 is passed to the CheckInfo constructor unchanged.
		CheckInfo checkInfo = new CheckInfo(1000);
		process2(polyline3d, checkInfo);

		performance.report(landReport);
		landReport.report(Reportable.REPORT, "ポリゴン内の長さ終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

		appMediator.messageToStatusbar("ポリゴン内の長さ終了");
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkInfo, "ポリゴン内の長さ");
		appMediator.setCheckInfoConfirm(null);
		// The list panel is brought forward only when at least one entry was recorded.
		if (checkInfo.size() > 0)
			appMediator.popCoordListPanelChecked1();		// 一覧表パネルをポップ
		appMediator.updateDraw();
		appMediator.showReportLastRow();
	}
	/*
	 *	ポリゴン内の要素を分類コードごとに集計してCSVに書き出す
	**/
	private void
	process2(Polyline3d polyline3d, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		// A self-intersecting polygon stops the run before any counting; its crossing points are
		// the only check entries shown.
		boolean selfIntersecting = checkSelfIntersection(polyline3d, checkInfo);
		if (selfIntersecting)
			return;
		// Both arrays are indexed directly by class code, so valid codes are 0 to 9999; process3
		// skips any other code.
		int[] count = new int[10000];
		double[] length = new double[10000];
		PolylineClip polylineClip = new PolylineClip(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), false, null);
		if (polylineClip == null) {
			ErrorLog.println("DMLengthInPolygonAction::process2 null polylineClip");
			return;
		}
		Rect2d rect = new Rect2d();
		rect.expand(polyline3d);							// ポリゴンの矩形(2D)

		DMData[] dmData = appMediator.getDmDataArray();
		consecutive = 0;
		// Only sheets whose 2D extent meets the polygon's bounding rectangle are scanned.
		for (int ii = 0; ii < dmData.length; ++ii) {
			if (rect.isIntersect(dmData[ii].getSheetRect()))	// 交差判定
				process3(dmData[ii], polylineClip, count, length, checkInfo);
		}
		boolean noElem = true;
		// Only count is tested, because length is only ever added after count has been incremented
		// for that element.
		for (int ii = 0; ii < count.length; ++ii)
			if (count[ii] > 0) {
				noElem = false;
				break;
			}
		if (noElem) {										// ポリゴン内に要素がなかった場合
			landReport.report(Reportable.WARNING, "ポリゴンの中に要素がありません");
			return;
		}
		boolean extendDm = appMediator.isExtendDm();
		String dirName = dmLengthInPolygonDialog.getSaveCsv();
		String fileName = StringUtil.getChangedExtension(dirName, "csv");
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream printStream = new PrintStream(bos);
			printStream.println("分類コード,要素数,長さ,名称");
			// One row per class code with a nonzero count or length, in ascending code order; a
			// zero value leaves its field empty. For example, a code with 3 points and no length
			// gives the row code,3,,name.
			for (int ii = 0; ii < count.length; ++ii)
				if (count[ii] > 0 || length[ii] > 0.0) {
					printStream.print(ii + ",");
					if (count[ii] > 0)
						printStream.print(count[ii] + ",");
					else
						printStream.print(",");
					if (length[ii] > 0.0)
						printStream.print(Fmt.fmt(length[ii], DECIMAL_PLACE) + ",");
					else
						printStream.print(",");
					printStream.println(DMInfo.getCodeName(ii, true, extendDm));
				}
			printStream.close();
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, fileName + "を開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, fileName + "の書き出しでエラーが発生しました");
		}
	}
	/*
	 *	DMデータの処理
	**/
	private void
	process3(DMData dmData, PolylineClip polylineClip, int[] count, double[] length, CheckInfo checkInfo) {
		Object[] elements = dmData.getElementArray();
		if (elements == null)
			return;
		// When the clip region is a rectangle, a polyline whose bounding box lies fully inside it
		// is counted whole without clipping.
		boolean isRectangle = polylineClip.isRectangle();
		Rect2d rect = new Rect2d();
		// These two lists are created once per sheet and passed to process4 for every polyline on
		// it.
		ArrayList<Polyline3d> insideList = new ArrayList<Polyline3d>();
		ArrayList<Polyline3d> outsideList = new ArrayList<Polyline3d>();
		for (int ii = 0; ii < elements.length; ++ii) {
			DMElem dmElem = (DMElem)elements[ii];
			if (dmElem.isDeleted())							// 削除要素は無視
				continue;
			int classCode = dmElem.getClassCode();
			// A code outside the array range is logged and the element is skipped, so it never
			// raises an index error.
			if (classCode < 0 || count.length <= classCode) {
				ErrorLog.println("DMLengthInPolygonAction::process3 classCode=" + classCode);
				continue;
			}
			if (dmElem instanceof DMPolyline) {				// DM広義ポリライン
				DMPolyline dmPolyline = (DMPolyline)dmElem;
				dmPolyline.getRectangle(rect);
				if (isRectangle && polylineClip.isInsideRect(rect)) {	// 領域が矩形で広義ポリラインの矩形がすべて内部
					countPolyline(dmPolyline, dmPolyline.createPolyline3d(), count, length, checkInfo);
					continue;
				}
				// A bounding box fully outside the region means no part can be inside, so the
				// element is skipped.
				if (polylineClip.isOutsideRect(rect))			// すべて外部
					continue;
				process4(dmPolyline, polylineClip, insideList, outsideList, count, length, checkInfo);

			} else if (dmElem instanceof DMTuple) {			// 節点DM要素
				DMTuple dmTuple = (DMTuple)dmElem;
				// Node elements are tested by their single coordinate; they add to the count but
				// never to the length.
				if (polylineClip.isInsideLoop(dmTuple.getCoordX(), dmTuple.getCoordY())) {
					// The label names the element kind for the check list; a tuple type not
					// matched here gets an empty label.
					String elemCodeString = "";
					if (dmTuple instanceof DMArc) {
						if (((DMArc)dmTuple).isCircle())
							elemCodeString = "円(E3)";
						else
							elemCodeString = "円弧(E4)";
					} else if (dmTuple instanceof DMPoint)
						elemCodeString = "点(E5)";
					else if (dmTuple instanceof DMDirection)
						elemCodeString = "方向(E6)";
					else if (dmTuple instanceof DMAnnotation)
						elemCodeString = "注記(E7)";
					count[classCode]++;
					++consecutive;
					checkInfo.addInfo(consecutive, dmTuple.getDmData().getFileName() + " " + elemCodeString + " " + DMInfo.getMessage(dmTuple, false), dmTuple, dmTuple.getReferPoint());
				}
			} else
				ErrorLog.println("DMLengthInPolygonAction::process3 unknown dmElem");
		}
	}
	/*
	 *	DM広義ポリライン要素の処理
	**/
	private void
	process4(DMPolyline dmPolyline, PolylineClip polylineClip,
		ArrayList<Polyline3d> insideList, ArrayList<Polyline3d> outsideList, int[] count, double[] length, CheckInfo checkInfo) {
		// processClip splits the polyline at the polygon boundary into inside and outside pieces.
		boolean processClip = polylineClip.processClip(dmPolyline.getCount(), dmPolyline.getX(),
			dmPolyline.getY(), dmPolyline.getZ(), insideList, outsideList);
		int insideSize = insideList.size();
		int outsideSize = outsideList.size();
		// A false result with one inside piece counts the whole polyline; with one outside piece
		// nothing is counted; any other result is logged.
		if (! processClip) {
			if (insideSize == 1)
				countPolyline(dmPolyline, dmPolyline.createPolyline3d(), count, length, checkInfo);
			else if (outsideSize == 1) {
			} else
				ErrorLog.println("DMLengthInPolygonAction::process4 insideSize=" + insideSize + " outsideSize=" + outsideSize);
			return;
		}
		if (insideSize == 0 && outsideSize == 0)
			return;
		// The element is counted once here, and its pieces are passed with a null count so only
		// their lengths add up. For example, a line that crosses the polygon and leaves inside
		// pieces of 5.0 and 7.0 adds 1 to the count and 12.0 to the length, and gives two check
		// entries with the same number.
		if (insideSize > 0) {
			count[dmPolyline.getClassCode()]++;
			++consecutive;
			for (int ii = 0; ii < insideSize; ++ii)
				countPolyline(dmPolyline, insideList.get(ii), null, length, checkInfo);
			return;
		}
	}
	/*
	 *	広義ポリラインのカウント
	**/
	private void
	countPolyline(DMPolyline dmPolyline, Polyline3d polyline3d, int[] count, double[] length, CheckInfo checkInfo) {
		int classCode = dmPolyline.getClassCode();
		// The length is measured in plan (2D), so elevation changes do not add to it.
		double len = polyline3d.getLength2D();
		// A null count means the caller has already counted this element and assigned its number.
		if (count != null) {
			count[classCode]++;
			++consecutive;
		}
		length[classCode] += len;
		checkInfo.addInfo(consecutive, dmPolyline.getDmData().getFileName() + " 長さ=" + Fmt.fmt(len, DECIMAL_PLACE) + " " + DMInfo.getMessage(dmPolyline, false),
			dmPolyline, polyline3d.getFirstPoint(), polyline3d);
	}
	/*
	 *	ポリゴンの自己交差判定
	 *	@param	polyline3d	交差判定するポリゴン
	 *	@param	checkInfo	見つかったチェック情報の格納先
	 *	@return				自己交差が見つかればtrue
	**/
	private boolean
	checkSelfIntersection(Polyline3d polyline3d, CheckInfo checkInfo) {
		boolean overlapping = false;
		int size = polyline3d.size();
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double[] z = polyline3d.getZ();
		// Edge ii runs from vertex ii to vertex pp; it is compared with every later edge that is
		// not next to it.
		for (int ii = 0, pp; ii + 1 < size; ++ii) {
			pp = 1 + ii;
			for (int qq = 2 + ii; qq + 1 < size; ++qq) {		// 隣同士の辺は除く
				if (Geom2d.getIntersection(x[ii], y[ii], x[pp], y[pp], x[qq], y[qq], x[qq + 1], y[qq + 1])) {
					double tt = Geom2d.parameterS;
					double ss = Geom2d.parameterT;
					// A crossing that falls on an end point of both edges, such as a shared
					// vertex, is ignored. A vertex touching the middle of another edge is still
					// reported.
					if ((tt == 0 || tt == 1) && (ss == 0 || ss == 1))	// 両辺とも端点での交差は除く
						continue;
					// The crossing's elevation is interpolated along edge ii using tt.
					Point3d intersection3d = new Point3d(Geom2d.intersectionX, Geom2d.intersectionY,
						Geom3d.calcElevation(z[ii], z[pp], tt));
					++consecutive;
					checkInfo.addInfo(consecutive, "ポリゴンの自己交差 " + Fmt.getCoord(intersection3d, false), polyline3d, intersection3d, polyline3d);
					overlapping = true;
				}
			}
		}
		return overlapping;
	}
}
