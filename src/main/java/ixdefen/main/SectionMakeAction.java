/*
 * Exports terrain cross-sections cut from the first TIN tile to a SIM file, and can also list them
 * in a check table. actionPerformed checks that TIN data exists, shows the reused dialog, and on
 * OK starts a background thread running process0, which wraps process1 with a wait cursor and
 * out-of-memory handling. process1 builds the 2D paths to cut (createDataSet), drapes each over
 * the TIN (getSectionPolyline), then passes the same pair of parallel arrays to createCheckInfo
 * and saveSimaFile0. Those arrays share indexes: entry i of the section array is the cut of path
 * i, or null if that cut failed.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.csv.CSVData;
import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 *  <P>断面ファイル保存処理クラス</P>
 */
public class SectionMakeAction extends AbstractAction {
	public static final String MENU_NAME = "断面ファイル保存"; // メニュー名
	/**
	 * Decimal places used when formatting the start-offset distance in the check list.
	 */
	private static final int DIGIT_PLACE = 3; // 小数桁数
	private AppMediator appMediator; //アプリケーション間調停インタフェース
	/**
	 * Created on the first action and reused afterwards; process1 and the helpers read the user's
	 * choices from it on the worker thread after the dialog closes.
	 */
	private SectionMakeDialog sectionMakeDialog; //断面ファイル保存ダイアログ

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator アプリケーション間調停インタフェース
	 */
	public SectionMakeAction(AppMediator appMediator) {
		super(MENU_NAME+"...");
		this.appMediator = appMediator;
	}

	/**
	 * {@inheritDoc}
	 * @param ae ActionEvent
	 */
	public void actionPerformed(ActionEvent ae) {
		// Only tile 0 is used, here and in getSectionPolyline.
		TriPointTile tile = appMediator.getTriPointTile(0);
		if (tile == null) {
			appMediator.showWarningDialog(MENU_NAME, "TINデータがありません");
			return;
		}

		if (tile.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "TINデータがありません");
			return;
		}

		boolean exists3D = false;
		Polyline3d polyline3d = appMediator.getSelectManager().getPolyline3d();
		// A selected polyline needs at least two points to count as a path, and the dialog is told
		// whether that selection exists.
		if (polyline3d != null && polyline3d.size() >= 2) {
			exists3D = true;
		}

		appMediator.popReportPanel();

		LandFrame frame = appMediator.getLandFrame();

		// The first call builds, sizes and centres the dialog; later calls only re-initialize it,
		// so the 3D-selection flag reflects the current selection.
		if (sectionMakeDialog == null) {
			sectionMakeDialog = new SectionMakeDialog(MENU_NAME, appMediator);
			sectionMakeDialog.initialize(exists3D);
			sectionMakeDialog.pack();
			sectionMakeDialog.setLocationToCenter(frame);
		} else {
			sectionMakeDialog.initialize(exists3D);
		}
		sectionMakeDialog.show();
		// isOK is read after show returns; any other result ends the action without doing any
		// work.
		if (!sectionMakeDialog.isOK()) {
			return; //キャンセル
		}

		appMediator.messageToStatusbar(null);

		// The cutting and file writing run on a new thread so actionPerformed returns to the event
		// thread at once.
		Runnable op = new Runnable() {
			public void run() {
				process0();
			}
		};
		(new Thread(op)).start();
	}

	/**
	 * 処理0
	 */
	private void process0() {
		LandFrame frame = appMediator.getLandFrame();
		Cursor cursor = frame.getCursor();
		// The previous cursor is saved so the finally block restores it whether process1 finishes
		// or throws.
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			process1();
	    } catch (OutOfMemoryError e) {
	        // Reporting after an out-of-memory failure allocates strings, so a collection is
	        // requested first.
	        System.gc();
		    LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため断面ファイル保存が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
	    } finally {
			frame.setCursor(cursor);
		}
	}

	/**
	 * 処理1
	 */
	private void process1() {
		Performance performance = new Performance();

		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, "断面ファイル保存開始...");
		appMediator.messageToStatusbar("断面ファイル保存開始...");

		CheckInfo checkInfo = null;
		// When checking is on, an empty list with room for 100 rows is prepared; if sections are
		// cut it is replaced by createCheckInfo's result, otherwise this empty list is what gets
		// handed to the mediator below.
		if (sectionMakeDialog.isProcessCheck()) {
			final int COORD_LIST_MAX_SIZE = 100; //一覧表に表示する最大行数
			checkInfo = new CheckInfo(COORD_LIST_MAX_SIZE);
		}

		DataSet[] dataSets = createDataSet();
		if (dataSets != null) {
			// Null means no path yielded a section, so neither output is produced; a non-null
			// array may still hold nulls for failed paths.
			Polyline3d[] sectionPolylines = getSectionPolyline(dataSets);
			if (sectionPolylines != null) {
				if (sectionMakeDialog.isProcessCheck()) {
					checkInfo = createCheckInfo(dataSets, sectionPolylines);
				}
				if (sectionMakeDialog.isProcessSima()) {
					saveSimaFile0(dataSets, sectionPolylines);
				}
			}
		}

		performance.report(report);
		report.report(Reportable.REPORT, "断面ファイル保存終了");
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar("断面ファイル保存終了");

		//断面ファイル保存結果一覧表表示
		if (checkInfo != null) {
			appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
			// The list is always passed on, but the coordinate list panel pops up only when it has
			// rows.
			if (checkInfo.size() > 0) {
		 		appMediator.popCoordListPanelChecked();
			}
		}

		appMediator.updateDraw();
		appMediator.showReportLastRow();
	}

	/* DataSetクラス */
	private class DataSet {
		Polyline2d polyline2d;
		String sectionName;
		String distanceName;

		/**
		 * コンストラクタ
		 * @param polyline2d Polyline2d
		 * @param sectionName String
		 * @param distanceName String
		 */
		DataSet(Polyline2d polyline2d, String sectionName, String distanceName) {
			this.polyline2d = polyline2d;
			this.sectionName = sectionName;
			this.distanceName = distanceName;
		}
	}

	/**
	 * 断面を取得する
	 * @param dataSets DataSet[]
	 * @return Polyline3d[] 断面
	 */
	private Polyline3d[] getSectionPolyline(DataSet[] dataSets) {
		LandReport report = appMediator.getLandReport();
		TriPointTile tile = appMediator.getTriPointTile(0);

		//断面を生成する
		int length = dataSets.length;
		boolean isExtend = sectionMakeDialog.isExtend();
		boolean isApprox = sectionMakeDialog.isApprox();
		double tolerance = 0.0d;
		if (isApprox) {
			tolerance = sectionMakeDialog.getApprox();
		}

		Polyline3d[] sectionPolylines = new Polyline3d[length];
		int i0Valid = 0; //有効な断面保存件数
		for (int i = 0; i < length; i++) {

			//始点終点を外側に向かって拡張する
			Polyline2d extendedPoly2d = dataSets[i].polyline2d;
			if (isExtend) {
				// The clone keeps the DataSet path unextended, since createCheckInfo and
				// saveSimaFile1 measure offsets from its original first point.
				extendedPoly2d = (Polyline2d)extendedPoly2d.clone();  //クローンを作成して元を拡張しないようにする
				extendPolyline(extendedPoly2d, tile);
			}

			int size1 = extendedPoly2d.size();
			double[] x1 = extendedPoly2d.getX();
			double[] y1 = extendedPoly2d.getY();
			// Null from the tile means no section for this path; that slot stays null and a
			// warning is reported instead.
			Polyline3d polyline3d = tile.processTo3DSingle(size1, x1, y1, null);
			if (polyline3d != null) {
				int size2 = polyline3d.size();
				double[] x2 = polyline3d.getX();
				double[] y2 = polyline3d.getY();
				double[] z2 = polyline3d.getZ();

				//データのない部分をはずす
				Polyline3d polyline3dValid = new Polyline3d(size2);
				for (int j = 0; j < size2; j++) {
					// Keeps only points whose z exceeds -999, so the kept polyline can be shorter
					// than the tile's result, even empty.
					if (z2[j] > -999.0d) {
						//有効データがあり
						polyline3dValid.add(x2[j], y2[j], z2[j]);
					}
				}

				if (isApprox) {
					int beforeSize = polyline3dValid.size();
					// Simplifies with the dialog's tolerance; the report line shows coordinates in
					// (y, x) order and the point count before and after, e.g. 250 ⇒ 40.
					polyline3dValid = polyline3dValid.getApproxPolyline(tolerance);
					report.report(Reportable.REPORT, "取得位置"
								 + (dataSets[i].sectionName != null ? " 断面名=" + dataSets[i].sectionName : "")
								 + (dataSets[i].distanceName != null ? " 追加距離=" + dataSets[i].distanceName : "")
								 + " 始点座標(" + y1[0] + ", " + x1[0] + ")"
								 + " 終点座標(" + y1[size1-1] + ", " + x1[size1-1] + ")"
								 + " 近似点数 "+ beforeSize + " ⇒ " + polyline3dValid.size());
				}
				sectionPolylines[i] = polyline3dValid;
				i0Valid++;

			} else {
				//error
				report.report(Reportable.WARNING,
							   (dataSets[i].sectionName != null ? " 断面名=" + dataSets[i].sectionName : "")
							   + (dataSets[i].distanceName != null ? " 追加距離=" + dataSets[i].distanceName : "")
							   + " 始点座標(" + y1[0] + ", " + x1[0] + ")に"
							   + "ついて、断面が取得できませんでした");
			}
		}

		// Returns null only when every path failed, so a non-null result always holds at least one
		// section.
		if (i0Valid == 0) {
			report.report(Reportable.WARNING, "断面が一本も取得できませんでした");
			return null;
		}
		return sectionPolylines;
	}

	/**
	 * 点列(polyline)を始点終点を外側に向かって拡張する
	 * @param polyline Polyline2d 点列
	 * @param tile TriPointTile TINデータのタイル
	 */
	private void extendPolyline(Polyline2d polyline, TriPointTile tile) {
		// Paths of fewer than two points are left as they are. Otherwise each end is pushed
		// outward along its end segment by the longer side of the tile's bounding box, so the
		// extended line reaches across the whole TIN.
		int size = polyline.size();
		if (size < 2) {
			return;
		}
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		Rect3d rect3d = tile.getRect3d();
		double lengthX = rect3d.maxX - rect3d.minX;
		double lengthY = rect3d.maxY - rect3d.minY;
		// Example: a tile 100 wide and 60 tall gives 100; a last segment from (0,0) to (3,4) has
		// length 5, rate 20, and appends the point (63,84), 100 beyond the old end.
		double limitLength = (lengthX > lengthY ? lengthX : lengthY);

		{
			//終点の拡張
			double dx = x[size-1] - x[size-2];
			double dy = y[size-1] - y[size-2];
			double dl = Math.sqrt(dx * dx + dy * dy);
			// A zero-length end segment has no direction, so that end is not extended.
			if (dl > 0.0d) {
				double rate = limitLength / dl;
				polyline.add(x[size-1] + dx * rate, y[size-1] + dy * rate);
			}
		}

		{
			//始点の拡張
			double dx = x[0] - x[1];
			double dy = y[0] - y[1];
			double dl = Math.sqrt(dx * dx + dy * dy);
			if (dl > 0.0d) {
				double rate = limitLength / dl;
				// Size and arrays were read before either add, so the start extension uses the
				// original first two points; inserting at index 0 makes the new point the first.
				polyline.add(0, x[0] + dx * rate, y[0] + dy * rate);
			}
		}
	}

	/**
	 * 断面ファイル保存結果一覧表を作成する
	 * @param dataSets DataSet[]
	 * @param sectionPolylines Polyline3d[] 断面
	 * @return CheckInfo 断面ファイル保存結果．nullの場合はエラー．
	 */
	private CheckInfo createCheckInfo(DataSet[] dataSets, Polyline3d[] sectionPolylines) {
		// The two arrays must be index-aligned; on a mismatch the error is logged and null is
		// returned, which process1 then keeps as its check list.
		if (dataSets.length != sectionPolylines.length) {
			ErrorLog.println("SectionMakeAction::createCheckInfo not match length");
			return null;
		}

		int length = sectionPolylines.length;
		CheckInfo checkInfo = new CheckInfo(length);

		for (int i = 0; i < length; i++) {
			// Failed sections are skipped, so row numbers can have gaps.
			if (sectionPolylines[i] != null) {
				int size1 = dataSets[i].polyline2d.size();
				double[] x1 = dataSets[i].polyline2d.getX();
				double[] y1 = dataSets[i].polyline2d.getY();

				int size2 = sectionPolylines[i].size();
				double[] x2 = sectionPolylines[i].getX();
				double[] y2 = sectionPolylines[i].getY();
				double[] z2 = sectionPolylines[i].getZ();

				// The requested endpoints carry z = -999 because the 2D path has no height; coord3
				// is the section's first draped point.
				Point3d coord1 = new Point3d(x1[0], y1[0], -999.0d);
				Point3d coord2 = new Point3d(x1[size1-1], y1[size1-1], -999.0d);
				Point3d coord3 = new Point3d(x2[0], y2[0], z2[0]);

				//取得点から見た断面の始点までの距離
				double distance = 0.0d;
				final boolean NEAR_POINT = true; //最も近い点からの距離を取得
				// The offset stays 0 when the section starts at the requested start. Otherwise
				// getDistanceOn is tried first along the requested path for the section start,
				// giving a positive value, then along the section for the requested start, giving
				// a negated one; if both fail it is logged and stays 0.
				if (!Geom2d.isSame(x1[0], y1[0], x2[0], y2[0])) {
					if (Geom2d.getDistanceOn(size1, x1, y1, x2[0], y2[0], NEAR_POINT)) {
						// Geom2d.distance1 is shared static state, read right after the call that
						// set it.
						distance = Geom2d.distance1;
					} else if (Geom2d.getDistanceOn(size2, x2, y2, x1[0], y1[0], NEAR_POINT)) {
						distance = -Geom2d.distance1;
					} else {
						ErrorLog.println("SectionMakeAction::createCheckInfo no near point");
					}
				}

				// Rows are numbered from 1 by their index in the section array.
				int windIndex = i + 1;
				checkInfo.addInfo(windIndex, "断面"
							   + (dataSets[i].sectionName != null ? " 断面名=" + dataSets[i].sectionName : "")
							   + (dataSets[i].distanceName != null ? " 追加距離=" + dataSets[i].distanceName : "")
							   + " 取得位置の始点座標=" + Fmt.getCoord(coord1, false)
							   + " 取得位置の終点座標=" + Fmt.getCoord(coord2, false)
							   + " 取得位置の始点から断面の始点までの距離=" + Fmt.fmt(distance, DIGIT_PLACE)
							   + " 断面の点数=" + sectionPolylines[i].size()
							   ,
							   sectionPolylines[i], coord3, sectionPolylines[i]);
			}
		}
		return checkInfo;
	}

	/**
	 * SIM形式の断面ファイルを保存する
	 * @param dataSets DataSet[]
	 * @param sectionPolylines Polyline3d[] 断面
	 */
	private void saveSimaFile0(DataSet[] dataSets, Polyline3d[] sectionPolylines) {
		// Mismatched arrays only log an error; no file is written.
		if (dataSets.length != sectionPolylines.length) {
			ErrorLog.println("SectionMakeAction::saveSimaFile0 not match length");
			return;
		}
		LandReport report = appMediator.getLandReport();
		String simaName = sectionMakeDialog.getSimaName();

		try {
			FileOutputStream fos = new FileOutputStream(simaName);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			// Closing the PrintStream flushes the buffer and closes the file, so the directory is
			// recorded and success reported only after the write.
			PrintStream printStream = new PrintStream(bos);

			saveSimaFile1(dataSets, sectionPolylines, printStream);
			printStream.close();

			File file = new File(simaName);
			appMediator.setDirectory(file, 4, "sim");
			report.report(Reportable.GOODNEWS, "ファイル[" + simaName + "]を保存しました");
		} catch (FileNotFoundException e) {
			// FileNotFoundException is the only failure caught here; the message says another
			// process holds the file.
			report.report(Reportable.WARNING, "ファイル[" + simaName + "]は別プロセスが使用していて保存できません");
		}
	}

	/**
	 * SIMファイルを保存する
	 * @param dataSets DataSet[]
	 * @param sectionPolylines Polyline3d[] 断面
	 * @param printStream PrintStream
	 */
	private void saveSimaFile1(DataSet[] dataSets, Polyline3d[] sectionPolylines, PrintStream printStream) {
		String headerTitle = null;
		String crossTitle = null;
		int length = dataSets.length;

		// Per-section station values and labels, indexed like dataSets.
		double[] floatXValues = new double[length];
		String[] strXValues = new String[length];

		// The first station is 0 and each later one adds the straight distance between consecutive
		// path start points: starts (0,0), (3,4), (3,10) give 0, 5, 11. The length is at least 1
		// because createDataSet never returns an empty array.
		floatXValues[0] = 0.0d;
		for (int i = 1; i < length; i++) {
			int ii = i - 1;
			double[] x1 = dataSets[ii].polyline2d.getX();
			double[] y1 = dataSets[ii].polyline2d.getY();
			double[] x2 = dataSets[i].polyline2d.getX();
			double[] y2 = dataSets[i].polyline2d.getY();

			//始点間の距離
			double xx = x2[0] - x1[0];
			double yy = y2[0] - y1[0];
			floatXValues[i] = floatXValues[ii] + Math.sqrt(xx * xx + yy * yy);
		}

		//距離を求める
		Polyline2d[] distPolylines = new Polyline2d[length];
		for (int i = 0; i < length; i++) {
			if (sectionPolylines[i] != null) {
				int size1 = dataSets[i].polyline2d.size();
				double[] x1 = dataSets[i].polyline2d.getX();
				double[] y1 = dataSets[i].polyline2d.getY();

				int size2 = sectionPolylines[i].size();
				double[] x2 = sectionPolylines[i].getX(); //TIN計算が出力した座標値
				double[] y2 = sectionPolylines[i].getY(); //TIN計算が出力した座標値
				double[] z2 = sectionPolylines[i].getZ(); //TIN計算が出力した座標値

				//計算済み断面の取得点から見た始点までの距離を求める
				double distance = 0.0d;
				final boolean NEAR_POINT = true; //最も近い点からの距離を取得
				// Same signed start offset as in createCheckInfo, so the check list and the file
				// agree.
				if (!Geom2d.isSame(x1[0], y1[0], x2[0], y2[0])) {
					if (Geom2d.getDistanceOn(size1, x1, y1, x2[0], y2[0], NEAR_POINT)) {
						distance = Geom2d.distance1;
					} else if (Geom2d.getDistanceOn(size2, x2, y2, x1[0], y1[0], NEAR_POINT)) {
						distance = -Geom2d.distance1;
					} else {
						ErrorLog.println("SectionMakeAction::saveSimaFile1 no near point");
					}
				}

				// Each point becomes (running distance, z), starting from the offset and adding
				// each segment's planar length: offset 2 with points (0,0), (3,4), (3,10) gives
				// stations 2, 7, 13.
				distPolylines[i] = new Polyline2d(size2);
				distPolylines[i].add(distance, z2[0]);
				for (int j = 1, jj = 0; j < size2; j++, jj++) {
					double xx = x2[j] - x2[jj];
					double yy = y2[j] - y2[jj];
					distance += Math.sqrt(xx * xx + yy * yy);
					distPolylines[i].add(distance, z2[j]);
				}
				// Slots of failed sections keep a null polyline and, unless a section name is
				// given below, a null label.
				strXValues[i] = "No."+i; //デフォルト値
			}
		}

		for (int i = 0; i < length; i++) {
			// CSV labels override the defaults: a section name replaces the "No." label, and a
			// numeric distance name replaces the computed station.
			if (dataSets[i].sectionName != null) {
				strXValues[i] = dataSets[i].sectionName;
			}
			if (dataSets[i].distanceName != null && StringUtil.isNumber(dataSets[i].distanceName)) {
				floatXValues[i] = StringUtil.parseDouble(dataSets[i].distanceName);
			}
		}

		final int COORD_AT_LINE = 1;
		// Both titles are passed to the writer as null.
		SIMWriteUtil.writeHeader(2, headerTitle, printStream);

		SIMWriteUtil.writeCrossSection(COORD_AT_LINE, crossTitle,
				floatXValues,
				distPolylines,
				3, strXValues,
				printStream);
	}

	/**
	 * 断面を取得する座標値リスト(polyline)を作成する
	 * @return DataSet[] polyline
	 */
	private DataSet[] createDataSet() {
		LandReport report = appMediator.getLandReport();

		// Each of the three dialog methods builds its own data; if none is selected the method
		// returns null.
		if (sectionMakeDialog.isMethodSelected()) {  //選択法
			Polyline3d polyline3d = appMediator.getSelectManager().getPolyline3d();
			if (polyline3d == null) {
				return null;
			}
			// The selection's heights are dropped; only x and y are used for the cut.
			Polyline2d polyline2d = new Polyline2d(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
			DataSet[] dataSet = new DataSet[1];
			dataSet[0] = new DataSet(polyline2d, null, null);
			return dataSet;

		} else {
			if (sectionMakeDialog.isMethodSegment()) {  //直線法
				Polyline2d polyline2d = new Polyline2d(2);
				// Each add takes the dialog's Y value first and its X value second.
				polyline2d.add(sectionMakeDialog.getSegmentInitY(), sectionMakeDialog.getSegmentInitX());
				polyline2d.add(sectionMakeDialog.getSegmentTermY(), sectionMakeDialog.getSegmentTermX());
				DataSet[] dataSet = new DataSet[1];
				dataSet[0] = new DataSet(polyline2d, null, null);
				return dataSet;
			}

			if (sectionMakeDialog.isMethodCsv()) { //外部ファイル法

				String csvFileName = sectionMakeDialog.getCsvName();
				File file = new File(csvFileName);
				// A missing CSV file is reported in a dialog and ends with null.
				if (!file.exists()) {
					appMediator.showConfirmDialog(MENU_NAME, csvFileName + "がありません");
					return null;
				}

				CSVData csvData = new CSVData();
				if (!csvData.readCsvFile(csvFileName, file.getName(), report)) {
					return null;
				}
				// The directory is recorded only after the file reads successfully.
				appMediator.setDirectory(file, 3, "csv");

				int size = csvData.getRowCount();

				if (size == 0) {
					report.report(Reportable.REPORT, csvFileName + "は空白です");
					return null;
				}

				// Valid rows are collected in order, so section indexes follow the file's row
				// order minus dropped rows.
				ArrayList list = new ArrayList(size);
				double[] value = new double[4];

				for (int i = 0; i < size; i++) {
					int colSize = csvData.getColumnCount(i);
					if (colSize > 0) {
						//コメント行
						String str = csvData.getString(i, 0);
						// A first cell starting with an apostrophe marks a comment row.
						if (str != null && str.length() > 0 && str.charAt(0)=='\'') {
							continue;
						}
					}

					if (colSize < 4) {
						report.report(Reportable.WARNING, csvFileName + "の" + (i + 1) + "行の列数は" + colSize + "でスキップします");
					}

					String x0  = csvData.getString(i, 0);
					String y0  = csvData.getString(i, 1);
					String radiusStr = csvData.getString(i, 2);
					String initXStr = csvData.getString(i, 3);
					String initYStr = (colSize > 4 ? csvData.getString(i, 4) : null);
					String termXStr = (colSize > 5 ? csvData.getString(i, 5) : null);
					boolean error = false;
					// Columns 3 and 4 must be numeric in every row; errors accumulate so each bad
					// column gets its own warning before the row is dropped.
					if (radiusStr == null || radiusStr.length() == 0 || !StringUtil.isNumber(radiusStr)) {
						report.report(Reportable.WARNING, csvFileName + "の" + (i + 1) + "行3列は数値ではありません");
						error = true;
					}
					if (initXStr == null || initXStr.length() == 0 || !StringUtil.isNumber(initXStr)) {
						report.report(Reportable.WARNING, csvFileName + "の" + (i + 1) + "行4列は数値ではありません");
						error = true;
					}

					// Type 1 (columns 5 and 6 numeric) takes precedence; type 0 needs columns 1
					// and 2 numeric; a row with neither is dropped.
					int selectType = -1;
					if (initYStr != null && initYStr.length() > 0 && StringUtil.isNumber(initYStr)
							&& termXStr != null && termXStr.length() > 0 && StringUtil.isNumber(termXStr)	) {
						selectType = 1;
					} else if (x0 != null && x0.length() > 0 && StringUtil.isNumber(x0)
							&& y0 != null && y0.length() > 0 && StringUtil.isNumber(y0)) {
						selectType = 0;
					} else {
						report.report(Reportable.WARNING, csvFileName + "の" + (i + 1) + "行の1,2列あるいは3,4列は数値ではありません");
						error = true;
					}

					if (!error) {
						Polyline2d polyline2d = new Polyline2d(2);

						// Type 0 joins the point from columns 2 and 1 to the point from columns 4
						// and 3. Type 1 joins the point from columns 4 and 3 to the point from
						// columns 6 and 5 and keeps columns 1 and 2 as labels.
						if (selectType == 0) {
							polyline2d.add(StringUtil.parseDouble(y0), StringUtil.parseDouble(x0));
							polyline2d.add(StringUtil.parseDouble(initXStr),
										   StringUtil.parseDouble(radiusStr));
							list.add(new DataSet(polyline2d, null, null));
						} else {
							polyline2d.add(StringUtil.parseDouble(initXStr),
										   StringUtil.parseDouble(radiusStr));
							polyline2d.add(StringUtil.parseDouble(termXStr),
										   StringUtil.parseDouble(initYStr));
							list.add(new DataSet(polyline2d, x0, y0));
						}
					}
				}

				int i0Size = list.size();
				// A file whose every row was a comment or invalid yields null with no further
				// message.
				if (i0Size == 0) {
					return null;
				}

				DataSet[] dataSet = new DataSet[i0Size];
				for (int i0 = 0; i0 < i0Size; i0++) {
					dataSet[i0] = (DataSet)list.get(i0);
				}
				return dataSet;
			}
		}
		return null;
	}
}
