/*
 * Checks that annotations in the loaded DM data are linked by relation lines to features, and that
 * each relation line joins an annotation to a feature. actionPerformed counts annotations,
 * polylines and points per class code across all DM data, shows a selection dialog, and on
 * confirmation runs the check on a new thread. process2 builds three spatial indexes from the
 * chosen class codes: annotation positions, the two end vertices of each relation line, and
 * rectangles of feature polylines and points. It then matches each annotation to a line end and
 * tests the line's far end against features, and walks each line from its annotated end to its
 * other end. Every failure goes into one error CheckInfo, which is passed to the mediator along
 * with an OK list.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class DMRelRelationAction extends MeasurableAction {
    /**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "注記と地物の関連";

	/**
	 * Passed to both checker types when they are built, as their points-per-tile setting.
	 */
	private static final int POINT_PER_TILE = 20;

    private AppMediator appMediator;

	/**
	 * Running number for error entries, reset to 0 by processAnnotation and by processPolyline0.
	 * After processPolyline0 it holds the number of lines that failed, which that method reports.
	 */
	private int consecutive;

	/**
	 * Work list that featureRectChecker.getRectByPoint fills on each lookup and that is reused on
	 * every call. Only the first n entries, where n is the returned count, are read.
	 */
	private ArrayList arrayListWork = new ArrayList(10);

	/**
	 * Created on first use and kept, so later runs reuse its selections; process2 reads the
	 * selected codes and counts from it.
	 */
	private DMRelRelationDialog dmRelRelationDialog;

	public DMRelRelationAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * Builds the dialog without showing it, if it does not exist yet, and then sends its settings
	 * to the given Reportable. It returns without building anything when there is no DM data. If
	 * the dialog already exists, its counts are not refreshed here.
	 */
	void initializeDialog(Reportable reportable) {
		super.measureInitialize();
		// The class-code counts are gathered only when the dialog is first built.
		if (this.dmRelRelationDialog == null) {
			ArrayList list = this.appMediator.getDmMediatorList();
			int size = list.size();
			if (list == null || list.size() <= 0) {
				return;
			}
			// Each count array is indexed directly by class code, so every class code must be
			// below 10000.
			int[] annotationCounts2D = new int[10000];
			int[] annotationCounts3D = new int[10000];
			int[] polylineCounts2D = new int[10000];
			int[] polylineCounts3D = new int[10000];
			int[] pointCounts2D = new int[10000];
			int[] pointCounts3D = new int[10000];
			for (int i = 0; i < size; i++) {
				DMMediator dmMediator = (DMMediator)list.get(i);
				DMData dmData = dmMediator.getDmData();
				// The same counting calls are repeated for each DMMediator, adding to the shared
				// arrays, so the counts are totals across all loaded DM data.
				dmData.getClassCodeCountPolyline(polylineCounts2D, polylineCounts3D, true, true);
				dmData.getClassCodeCountPolyline(pointCounts2D, pointCounts3D, true, true);
				dmData.getClassCodeCountPoint(pointCounts2D, pointCounts3D, true);
				dmData.getClassCodeCountAnnotation(annotationCounts2D, annotationCounts3D);
			}
			LandReport landReport = this.appMediator.getLandReport();
			LandFrame landFrame = this.appMediator.getLandFrame();
			boolean isExtendDm = this.appMediator.isExtendDm();
			this.dmRelRelationDialog = new DMRelRelationDialog(
					MENU_NAME,
					annotationCounts2D, annotationCounts3D,
					polylineCounts2D, polylineCounts3D,
					pointCounts2D, pointCounts3D,
					isExtendDm, landFrame, landReport,
                    this.appMediator
            );
            this.dmRelRelationDialog.initialize(
					annotationCounts2D, annotationCounts3D,
					polylineCounts2D, polylineCounts3D,
					pointCounts2D, pointCounts3D,
					isExtendDm
            );
			this.dmRelRelationDialog.pack();
			this.dmRelRelationDialog.setLocationToCenter(landFrame);
		}
		// Runs on both paths: right after the dialog is built, or with the existing one.
		this.dmRelRelationDialog.report(reportable);
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		super.measureInitialize();
		LandReport landReport = this.appMediator.getLandReport();
		ArrayList list = this.appMediator.getDmMediatorList();
		int size = list.size();
		// With no DM data, only a message dialog is shown and no thread is started.
		if (list == null || list.size() <= 0) {
            OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMRelRelationDialog", this.appMediator.getLandFrame());
			return;
		}
		this.appMediator.popReportPanel();
		// Counts are gathered again on every invocation, so the dialog reflects the data as
		// currently loaded.
		int[] annotationCounts2D = new int[10000];
		int[] annotationCounts3D = new int[10000];
		int[] polylineCounts2D = new int[10000];
		int[] polylineCounts3D = new int[10000];
		int[] pointCounts2D = new int[10000];
		int[] pointCounts3D = new int[10000];
		for (int i = 0; i < size; i++) {
			DMMediator dmMediator = (DMMediator)list.get(i);
			DMData dmData = dmMediator.getDmData();
			dmData.getClassCodeCountPolyline(polylineCounts2D, polylineCounts3D, true, true);
			dmData.getClassCodeCountPolyline(pointCounts2D, pointCounts3D, true, true);
			dmData.getClassCodeCountPoint(pointCounts2D, pointCounts3D, true);
			dmData.getClassCodeCountAnnotation(annotationCounts2D, annotationCounts3D);
		}
		LandFrame landFrame = this.appMediator.getLandFrame();
		boolean isExtendDm = this.appMediator.isExtendDm();
		// The first call constructs the dialog, sizes it and centres it on the frame. Later calls
		// only re-initialize it with the new counts.
		if(this.dmRelRelationDialog == null) {
			this.dmRelRelationDialog = new DMRelRelationDialog(
					MENU_NAME,
					annotationCounts2D, annotationCounts3D,
					polylineCounts2D, polylineCounts3D,
					pointCounts2D, pointCounts3D,
					isExtendDm, landFrame, landReport,
                    this.appMediator
            );
            this.dmRelRelationDialog.initialize(
					annotationCounts2D, annotationCounts3D,
					polylineCounts2D, polylineCounts3D,
					pointCounts2D, pointCounts3D,
					isExtendDm
            );
			this.dmRelRelationDialog.pack();
			this.dmRelRelationDialog.setLocationToCenter(landFrame);
		} else {
			this.dmRelRelationDialog.initialize(
					annotationCounts2D, annotationCounts3D,
					polylineCounts2D, polylineCounts3D,
					pointCounts2D, pointCounts3D,
					isExtendDm
                    );
		}
		// The dialog blocks here if it is modal, and isOK is read after it closes; a cancel ends
		// the action before any work starts.
		this.dmRelRelationDialog.setVisible(true);
		if(!this.dmRelRelationDialog.isOK()) {
			return;
		}
		this.appMediator.messageToStatusbar(null);
		// The check runs on a separate thread, and its results reach the UI only through
		// appMediator and the report.
		spawn();
	}

	/**
	 * 処理を別スレッドで開始する。
	 */
	private void spawn() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				process0();
			}
		};
		// The thread is started without being kept, so nothing waits for it or cancels it.
		new Thread(runnable).start();
	}

	/**
	 * 注記と地物の関連を実行する。
	 */
	private void process0() {
		// Wraps process1 with progress reporting, a wait cursor, and handling of out-of-memory
		// errors and other exceptions.
		Performance performance = new Performance();
		LandReport landReport = this.appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		landReport.report(Reportable.REPORT, "注記と地物の関連開始...");
		LandStatusBar landStatusBar = this.appMediator.getLandStatusBar();
		landStatusBar.message("注記と地物の関連開始...");
		LandFrame landFrame = this.appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved first so the finally block can restore it.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			process1();
		} catch(OutOfMemoryError e) {
			System.gc();
			String errorMessage = "メモリ不足で処理を中断しました";
			landReport.report(Reportable.WARNING, errorMessage);
			landReport.report(Reportable.SEPARATOR, null);
			this.appMediator.showWarningDialog(errorMessage);
			return;
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			landFrame.setCursor(cursor);
			performance.report(landReport);
			landReport.report(Reportable.REPORT, "注記と地物の関連終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			landStatusBar.message("注記と地物の関連終了");
			this.appMediator.showReportLastRow();
			this.measureProcessDone = true;
		}
	}

	/**
	 * 注記と地物の関連を実行する。
	 */
	private void process1() {
		LandReport landReport = this.appMediator.getLandReport();
		// One collector holds the failures and the other the confirmed items. Both are built with
		// the argument 1000.
		CheckInfo temporaryCheckError = new CheckInfo(1000);
		CheckInfo okInfo = new CheckInfo(1000);
		process2(temporaryCheckError, okInfo);
		// Both results are stored even when process2 returned early, in which case the error
		// collector is empty.
		this.appMediator.setCheckInfoChecked2(okInfo);
		this.appMediator.setCheckInfoChecked1(temporaryCheckError, MENU_NAME);
		// The coordinate list panel opens only when at least one failure was recorded.
		if (temporaryCheckError.size() > 0) {
			this.appMediator.popCoordListPanelChecked1();
		}
	}

	/**
	 * 注記と地物の関連を実行する。
	 * @param temporaryCheckError エラー参照データ
	 * @param okInfo 正常を確認した注記・線確認用データ
	 */
	void process2(CheckInfo temporaryCheckError, CheckInfo okInfo) {
		LandReport landReport = this.appMediator.getLandReport();
		boolean[] selectedCodeAnnotation = new boolean[10000];
		boolean[] selectedCodePolyline = new boolean[10000];
		boolean[] selectedCodeFeature = new boolean[10000];
		// With "all" chosen, every annotation class code that has a nonzero 2D or 3D count is
		// selected. For example, counts of 0 in 2D and 3 in 3D for code 7 select code 7.
		if (this.dmRelRelationDialog.isAnnotationAll()) {
			for (int i = 0; i < 10000; i++) {
				int[] countAnnotation2D = this.dmRelRelationDialog.getCountAnnotation2D();
				int[] countAnnotation3D = this.dmRelRelationDialog.getCountAnnotation3D();
				if(countAnnotation2D[i] > 0 || countAnnotation3D[i] > 0) {
					selectedCodeAnnotation[i] = true;
				}
			}
		} else {
			this.dmRelRelationDialog.getSelectedCodeAnnotation(selectedCodeAnnotation);
		}
		// Line and feature codes always come from the dialog's selections; only annotations have
		// the "all" shortcut.
		this.dmRelRelationDialog.getSelectedCodePolyline(selectedCodePolyline);
		this.dmRelRelationDialog.getSelectedCodeFeature(selectedCodeFeature);
		boolean isExtendDm = this.appMediator.isExtendDm();
		// The selected codes are written to the report before any data is checked, one row for
		// each selected code with its name.
		landReport.report(Reportable.REPORT, "注記の分類コード...");
		for(int i = 0; i < selectedCodeAnnotation.length; i++) {
			if(selectedCodeAnnotation[i]) {
				landReport.report(Reportable.REPORT, " " + i + " " + DMInfo.getCodeName(i, true, isExtendDm));
			}
		}
		landReport.report(Reportable.REPORT, "関連を示す線の分類コード...");
		for(int i = 0; i < selectedCodePolyline.length; i++) {
			if(selectedCodePolyline[i]) {
				landReport.report(Reportable.REPORT, " " + i + " " + DMInfo.getCodeName(i, true, isExtendDm));
			}
		}
		landReport.report(Reportable.REPORT, "地物の分類コード...");
		for(int i = 0; i < selectedCodeFeature.length; i++) {
			if(selectedCodeFeature[i]) {
				landReport.report(Reportable.REPORT, " " + i + " " + DMInfo.getCodeName(i, true, isExtendDm));
			}
		}
		// The three indexes are built in order, and the run stops at the first one that comes back
		// null because nothing was selected or found. Only a missing feature index also opens a
		// warning dialog.
		DMData[] dmDataArray = this.appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return;
		}
		PointChecker annotationPointChecker = createPointCheckerAnnotation(selectedCodeAnnotation, dmDataArray);
		if (annotationPointChecker == null) {
			return;
		}
		PointChecker polylinePointChecker = createPointCheckerPolyline(selectedCodePolyline, dmDataArray);
		if (polylinePointChecker == null) {
			return;
		}
		RectChecker featureRectChecker = createRectCheckerFeature(selectedCodeFeature, dmDataArray);
		if (featureRectChecker == null) {
			return;
		}
		// Checks run from annotations first, then from lines. Both use the same indexes and the
		// same error collector.
		processAnnotation(annotationPointChecker, polylinePointChecker, featureRectChecker, temporaryCheckError);
		processPolyline0(dmDataArray, selectedCodePolyline, annotationPointChecker, featureRectChecker, temporaryCheckError);
		// The confirmed items are gathered by CheckedReadAction from the errors found and the
		// dialog's OK-list CSV.
		CheckedReadAction.appendStatusOK(temporaryCheckError, this.dmRelRelationDialog.getOkListCsv(), okInfo, this.appMediator);
	}

	/**
	 * 注記の処理を実行する。
	 * @param annotationPointChecker 取り出し対象の注記を格納したPointChecker
	 * @param polylinePointChecker 線検索用のPointChecker
	 * @param featureRectChecker 地物検索チェック用のRectChecker
	 * @param temporaryCheckError エラー参照データ
	 */
	private void processAnnotation(PointChecker annotationPointChecker, PointChecker polylinePointChecker,
	RectChecker featureRectChecker, CheckInfo temporaryCheckError) {
		LandReport landReport = this.appMediator.getLandReport();
		this.consecutive = 0;
		// Each entry is a Point3s whose source is the DMAnnotation that
		// createPointCheckerAnnotation indexed.
		Object[] objects = annotationPointChecker.getPointArray();
		for (int i = 0; i < objects.length; i++) {
			DMAnnotation annotation = (DMAnnotation)((Point3s)objects[i]).getSource();
			// Searches the line end index at the annotation's x and y. A hit gives a Point3s whose
			// source is the DMPolyline that owns that end.
			Point3s point3s = polylinePointChecker.searchPoint(annotation.getCoordX(), annotation.getCoordY(), null, true);
			if (point3s != null) {
				DMPolyline polyline = (DMPolyline)point3s.getSource();
				int count = polyline.getCount();
				double[] x = polyline.getX();
				double[] y = polyline.getY();
				double[] z = polyline.getZ();
				Point3d endPoint;
				// The far end is chosen by comparing the hit point exactly with the first vertex.
				// For example, a line (0,0,0)-(5,0,0)-(10,0,0) matched at its first vertex gives
				// the far end (10,0,0); otherwise the first vertex is used. If a line's first and
				// last vertices are the same point, the far end is that same point.
				if (x[0] == point3s.x && y[0] == point3s.y && z[0] == point3s.z) {
					endPoint = new Point3d(x[count - 1], y[count - 1], z[count - 1]);
				} else {
					endPoint = new Point3d(x[0], y[0], z[0]);
				}
				// Only features whose rectangles hold the far end in x and y are tested, and z is
				// not used.
				int n = featureRectChecker.getRectByPoint(endPoint.x, endPoint.y, this.arrayListWork);
				boolean isRelation = false; // 関連する地物があれば true
				for (int j = 0; j < n; j++) {
					DMElem element = (DMElem)((Rect2s)this.arrayListWork.get(j)).getSource();
					// A polyline feature counts when the far end lies on it, and a point feature
					// counts when it falls on the far end. Other element types were never indexed.
					if (element instanceof DMPolyline) {
						DMPolyline polyline2 = (DMPolyline)element;
						if (Geom2d.isOnPolyline(endPoint.x, endPoint.y, polyline2.getCount(), polyline2.getX(), polyline2.getY(), true, false)) {
							isRelation = true;
							break;
						}
					} else if (element instanceof DMPoint) {
						DMPoint point = (DMPoint)element;
						if (Geom2d.isSame(endPoint.x, endPoint.y, point.getCoordX(), point.getCoordY(), true)) {
							isRelation = true;
							break;
						}
					}
				}
				if (!isRelation) {
					Point3d coord = new Point3d(annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ());
					// consecutive is read, then incremented, before addInfo, so entries are
					// numbered from 1.
					boolean selected = AppOpt.hide(this.consecutive++);
					// The failure also carries the relation line as a Polyline3d, so both the
					// annotation and its line are available with the error.
					temporaryCheckError.addInfo(this.consecutive, "関連する線の先に地物がない注記 "
					+ DMInfo.getMessage(annotation, true)
					+ " " + Fmt.getCoord(coord, selected), annotation, coord, new Polyline3d(count, x, y, z));
				}
			} else {
				// No line end matched the annotation's position, so only the annotation and its
				// coordinates are recorded.
				Point3d coord = new Point3d(annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ());
				boolean selected = AppOpt.hide(this.consecutive++);
				temporaryCheckError.addInfo(this.consecutive, "関連する線がない注記 "
					+ DMInfo.getMessage(annotation, true)
					+ " " + Fmt.getCoord(coord, selected), annotation, coord);
			}
		}
	}

	/**
	 * RectChecker を生成する。
	 * @param selectedCodeFeature コードの検索対象指定を格納した配列
	 * @param dmDataArray DMデータの配列
	 * @return RectChecker
	 */
	private RectChecker createRectCheckerFeature(boolean[] selectedCodeFeature, DMData[] dmDataArray) {
		LandReport landReport = this.appMediator.getLandReport();
		int vertexCount = 0;
		Rect2d rect2d = new Rect2d();
		for (int i = 0; i < dmDataArray.length; i++) {
			vertexCount += dmDataArray[i].getVertexCount(false);
			rect2d.expand(dmDataArray[i].getSheetRect());
		}
		Rect2d rectWork = new Rect2d();
		RectChecker rectChecker = new RectChecker(rect2d, vertexCount, POINT_PER_TILE);
		for (int i = 0; i < dmDataArray.length; i++) {
			Object[] objects = dmDataArray[i].getElementArray();
			if (objects == null) {
				continue;
			}
			for (int j = 0; j < objects.length; j++) {
				DMElem element = (DMElem)objects[j];
				// Only polylines and points with a selected class code are indexed, and other
				// element types are skipped.
				if (selectedCodeFeature[element.getClassCode()]) {
					if (element instanceof DMPolyline) {
						DMPolyline polyline = (DMPolyline)objects[j];
						polyline.getRectangle(rectWork);
						rectChecker.addRect(rectWork.minX, rectWork.minY, rectWork.maxX, rectWork.maxY, polyline);
					} else if (element instanceof DMPoint) {
						DMPoint point = (DMPoint)objects[j];
						// A point is indexed as a zero-size rectangle whose minimum and maximum
						// are both its own coordinates.
						rectChecker.addRect(point.getCoordX(), point.getCoordY(), point.getCoordX(), point.getCoordY(), point);
					}
				}
			}
		}
		if(rectChecker.size() == 0) {
			landReport.report(Reportable.WARNING, "地物データがありません");
            this.appMediator.showWarningDialog(MENU_NAME, "地物データがありません");
			return null;
		}
		return rectChecker;
	}

	/**
	 * PointChecker を生成する。
	 * @param arrayCode コードの検索対象指定を格納した配列
	 * @param dmDataArray DMデータの配列
	 * @return PointChecker
	 */
	private PointChecker createPointCheckerPolyline(boolean[] arrayCode, DMData[] dmDataArray) {
		LandReport landReport = this.appMediator.getLandReport();
		Rect3d rect3d = new Rect3d();
		int vertexCount = 0;
		for (int i = 0; i < dmDataArray.length; i++) {
			rect3d.union(dmDataArray[i].getBoundingBox());
			vertexCount += dmDataArray[i].getVertexCount(false);
		}
		// The index covers the x and y extent of the union of all bounding boxes, and z is
		// dropped.
		Rect2d sheetRect = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		PointChecker pointChecker = new PointChecker(sheetRect, vertexCount, POINT_PER_TILE);
		int count = 0;
		for (int i = 0; i < dmDataArray.length; i++) {
			Object[] objects = dmDataArray[i].getPolylineArray();
			if (objects == null) {
				continue;
			}
			for (int j = 0; j < objects.length; j++) {
				DMPolyline polyline = (DMPolyline)objects[j];
				if (!arrayCode[polyline.getClassCode()]) {
					continue;
				}
				int vcount = polyline.getCount();
				double[] x = polyline.getX();
				double[] y = polyline.getY();
				double[] z = polyline.getZ();
				// Both ends carry the same polyline as source. For a one-vertex line the same
				// point is added twice.
				pointChecker.addPoint(x[0], y[0], z[0], polyline, true);
				pointChecker.addPoint(x[vcount - 1], y[vcount - 1], z[vcount - 1], polyline, true);
				// Counts lines, not points, so one line gives count 1.
				count++;
			}
		}
		if(count == 0) {
			landReport.report(Reportable.WARNING, "関連を示す線データがありません");
			return null;
		}
		return pointChecker;
	}

	/**
	 * PointChecker を生成する。
	 * @param arrayCode 注記の分類コードの検索対象指定を格納した配列
	 * @param dmDataArray DMデータの配列
	 * @return PointChecker
	 */
	private PointChecker createPointCheckerAnnotation(boolean[] arrayCode, DMData[] dmDataArray) {
		LandReport landReport = this.appMediator.getLandReport();
		Rect3d rect3d = new Rect3d();
		int vertexCount = 0;
		for (int i = 0; i < dmDataArray.length; i++) {
			rect3d.union(dmDataArray[i].getBoundingBox());
			vertexCount += dmDataArray[i].getVertexCount(false);
		}
		Rect2d sheetRect = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		PointChecker pointChecker = new PointChecker(sheetRect, vertexCount, POINT_PER_TILE);
		int count = 0;
		for (int i = 0; i < dmDataArray.length; i++) {
			Object[] objects = dmDataArray[i].getAnnotationArray();
			if (objects == null) {
				continue;
			}
			for (int j = 0; j < objects.length; j++) {
				DMAnnotation annotation = (DMAnnotation)objects[j];
				if (!arrayCode[annotation.getClassCode()]) {
					continue;
				}
				pointChecker.addPoint(annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ(), annotation, true);
				count++;
			}
		}
		if(count == 0) {
			landReport.report(Reportable.WARNING, "注記データがありません");
			return null;
		}
		return pointChecker;
	}

	/**
	 * 注記と地物の関連を実行する。
	 * @param dmDataArray DMデータの配列
	 * @param selectedCodePolyline 線の分類コードの検索対象指定を格納した配列
	 * @param annotationPointChecker 線の端点での注記検索用のPointChecker
	 * @param featureRectChecker 地物検索チェック用のRectChecker
	 * @param temporaryCheckError エラー参照データ
	 */
	private void processPolyline0(DMData[] dmDataArray, boolean[] selectedCodePolyline,
	PointChecker annotationPointChecker, RectChecker featureRectChecker, CheckInfo temporaryCheckError) {
		LandReport landReport = this.appMediator.getLandReport();
		// The numbering restarts here, so line failures are numbered from 1 apart from the
		// annotation failures. The final value is the number of lines that failed.
		this.consecutive = 0;
		for (int i = 0; i < dmDataArray.length; i++) {
			Object[] objects = dmDataArray[i].getPolylineArray();
			if (objects != null) {
				for (int j = 0; j < objects.length; j++) {
					DMPolyline polyline = (DMPolyline)objects[j];
					// Lines are read straight from each DMData in order, filtered by the same
					// selected codes used to build the line end index.
					if(selectedCodePolyline[polyline.getClassCode()]) {
						processPolyline1(polyline, annotationPointChecker, featureRectChecker, temporaryCheckError);
					}
				}
			}
		}
		landReport.report(Reportable.REPORT, "注記あるいは地物に対応していない線の数 = " + this.consecutive);
	}

	/**
	 * 注記と地物の関連を実行する。
	 * @param polyline1 線
	 * @param annotationPointChecker 線の端点での注記検索用のPointChecker
	 * @param featureRectChecker 地物検索チェック用のRectChecker
	 * @param temporaryCheckError エラー参照データ
	 */
	private void processPolyline1(DMPolyline polyline1, PointChecker annotationPointChecker,
	RectChecker featureRectChecker, CheckInfo temporaryCheckError) {
		int count = polyline1.getCount();
		double[] x = polyline1.getX();
		double[] y = polyline1.getY();
		double[] z = polyline1.getZ();
		boolean isFromStart = false; // 注記が始点にあれば true、終点なら false
		// The start vertex is searched first. If both ends have annotations, the start wins and
		// the feature is looked for at the end.
		Point3s point3s = annotationPointChecker.searchPoint(x[0], y[0], null, true);
		if (point3s != null) {
			isFromStart = true;
		} else {
			point3s = annotationPointChecker.searchPoint(x[count - 1], y[count - 1], null, true);
		}
		// No annotation sits at either end, so the line is recorded at its first vertex.
		if (point3s == null) {
			Point3d coord = new Point3d(x[0], y[0], z[0]);
			boolean selected = AppOpt.hide(this.consecutive++);
			temporaryCheckError.addInfo(this.consecutive, "注記が対応していない線 "
			+ DMInfo.getMessage(polyline1, true)
			+ " " + Fmt.getCoord(coord, selected), polyline1, coord);
			return;
		}
		// The end opposite the annotated one is tested. For example, an annotation found at the
		// end vertex means the feature is looked for at the first vertex.
		double startX = isFromStart ? x[count - 1] : x[0];
		double startY = isFromStart ? y[count - 1] : y[0];
		double startZ = isFromStart ? z[count - 1] : z[0];
		// The feature test is the same one processAnnotation uses: the point lies on a feature
		// polyline or on a feature point.
		int n = featureRectChecker.getRectByPoint(startX, startY, this.arrayListWork);
		boolean isRelation = false; // 関連する地物があれば true
		for (int j = 0; j < n; j++) {
			DMElem element = (DMElem)((Rect2s)this.arrayListWork.get(j)).getSource();
			if (element instanceof DMPolyline) {
				DMPolyline polyline2 = (DMPolyline)element;
				if (Geom2d.isOnPolyline(startX, startY, polyline2.getCount(), polyline2.getX(), polyline2.getY(), true, false)) {
					isRelation = true;
					break;
				}
			} else if (element instanceof DMPoint) {
				DMPoint point = (DMPoint)element;
				if (Geom2d.isSame(startX, startY, point.getCoordX(), point.getCoordY(), true)) {
					isRelation = true;
					break;
				}
			}
		}
		// The failure is recorded at the tested end, not at the annotated end.
		if (!isRelation) {
			Point3d coord = new Point3d(startX, startY, startZ);
			boolean selected = AppOpt.hide(this.consecutive++);
			temporaryCheckError.addInfo(this.consecutive, "地物がない線 "
			+ DMInfo.getMessage(polyline1, true)
			+ " " + Fmt.getCoord(coord, selected), polyline1, coord);
		}
	}
}
