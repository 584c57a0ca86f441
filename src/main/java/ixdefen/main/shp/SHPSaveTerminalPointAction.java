/*
 * Runs a menu action that finds the free ends and junctions of polyline and polygon shapes and
 * saves each kind as a point shapefile. After the dialog is confirmed, work moves to a new thread.
 * process0 handles the cursor, the progress monitor and out-of-memory errors. process1 reports
 * progress and publishes check lists. process2 picks the target data, either from opened data or
 * by reading matching files from a folder. process3 builds a NetWork from every live polyline
 * element, then collects dangles (nodes with one link) and separates (open-polyline ends whose
 * node has two or more links) and writes them. The measure fields feed the monitor, and the
 * consecutive counter is shared by both collection passes.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * シェープ・ポリラインの端点を保存
 */
public class SHPSaveTerminalPointAction extends MeasurableAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_0 = "シェープ ポリラインの端点を保存";
	public static final String MENU_NAME_1 = "ポリラインの端点を保存";
	/**
	 * Attribute names used both when the output schema is built in createShpData and when values
	 * are set in addRecord, so the two places must stay in step.
	 */
	private static final String FIELD_NAME_DANGLE = "D";
	private static final String FIELD_NAME_SEPARATE = "N";

	/**
	 * 1タイル中に何個のポイントを入れるか
	 */
	private static final int POINT_PER_TILE = 30;

	/**
	 * ネットワークのpick判定誤差
	 */
	private static final double SMALL = 0.0001;

	/**
	 * メニュー名 「シェープ ポリラインの...」か「ポリラインの...」で変わる
	 */
	private String menuName;

	private AppMediator appMediator;

	/**
	 * 確認用 連番
	 */
	private int consecutive;

	/**
	 * 処理ダイアログ
	 */
	private SHPSaveTerminalPointDialog shpSaveTerminalPointDialog;

	/**
	 * The action label gets "..." appended, while menuName is kept without it for dialog titles,
	 * reports and the status bar.
	 */
	public SHPSaveTerminalPointAction(String menuName, AppMediator appMediator) {
		super(menuName + "...");
		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	/**
	 * 処理前のダイアログ表示
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		super.measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built and centred only on the first run; later runs reuse it and only
		// re-initialize it.
		if (shpSaveTerminalPointDialog == null) {
			shpSaveTerminalPointDialog = new SHPSaveTerminalPointDialog(menuName, appMediator);
			shpSaveTerminalPointDialog.initialize();
			shpSaveTerminalPointDialog.pack();
			shpSaveTerminalPointDialog.setLocationToCenter(landFrame);
		} else {
			shpSaveTerminalPointDialog.initialize();
		}
		shpSaveTerminalPointDialog.setVisible(true);
		// isOK is read as soon as setVisible returns; a declined dialog ends the action before any
		// panel or status is cleared.
		if (!shpSaveTerminalPointDialog.isOK()) {
			return;
		}

		// 今まで表示していたテーブルとステータスをクリア
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		spawn();
	}

	/**
	 * 処理スレッド起動
	 */
	private void spawn() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				process0();
			}
		};
		// Processing runs on its own thread so the caller returns at once, and the monitor can
		// show progress and take cancel requests meanwhile.
		new Thread(runnable).start();
	}

	/**
	 * 処理
	 */
	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		// The current cursor is saved so the finally block can restore it on every exit path,
		// including the out-of-memory one.
		Cursor cursor0 = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// 経過・キャンセルダイアログの表示
			MonitorMulti monitorMulti = new MonitorMulti(this, menuName);
			monitorMulti.spawn(appMediator.getLandFrame());
			// 処理
			process1();
		} catch (OutOfMemoryError err) {
			// Only OutOfMemoryError is caught; it is reported as a warning and a dialog. Other
			// throwables still pass through the finally block and end the thread.
			err.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
			landFrame.setCursor(cursor0);
			// Set in finally so the monitor sees the end of processing whether the run finished,
			// was cancelled or ran out of memory.
			measureProcessDone = true;
		}
	}

	/**
	 * 処理
	 */
	private void process1() {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, menuName + "開始...");
		appMediator.messageToStatusbar(menuName + "開始...");

		// 確認用
		CheckInfo checkInfo = new CheckInfo(10000);

		// 確認用
		CheckInfo checkInfoConfirm = new CheckInfo(10000);

		// 処理
		process2(checkInfo, checkInfoConfirm);

		// A cancel does not roll anything back; process3 still writes whatever points were
		// gathered before the cancel.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		// checkInfo receives separates and checkInfoConfirm receives dangles. They are handed to
		// the panels only when the targets are opened data; for folder input both are cleared.
		appMediator.setCheckInfoChecked2(null);
		if (shpSaveTerminalPointDialog.isTargetOpened()) {
			appMediator.setCheckInfoChecked1(checkInfo, menuName);
			appMediator.setCheckInfoConfirm(checkInfoConfirm);

			// checkedにデータがあれば優先表示
			if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			} else if (checkInfoConfirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		} else {
			appMediator.setCheckInfoChecked1(null, null);
			appMediator.setCheckInfoConfirm(null);
		}

		appMediator.updateDraw();
		appMediator.draw2D();

		performance.report(landReport);
		landReport.report(Reportable.REPORT, menuName + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(menuName + "終了");

		appMediator.showReportLastRow();
	}

	/**
	 * 対象データを決めて処理
	 */
	private void process2(CheckInfo checkInfo, CheckInfo checkInfoConfirm) {
		LandReport landReport = appMediator.getLandReport();

		String[] fileName = shpSaveTerminalPointDialog.getFileName();
		// An empty selection is only written to the error log, with no user-visible report.
		if (fileName == null || fileName.length == 0) {
			ErrorLog.println("SHPSaveTerminalPointAction::process2 null fileName");
			return;
		}
		ArrayList<SHPData> targetDataList = new ArrayList<SHPData>(fileName.length);

		// 対象データの決定
		if (!shpSaveTerminalPointDialog.isTargetOpened()) {
			// 新しく指定されたフォルダをサーチ
			File folder = new File(shpSaveTerminalPointDialog.getInputFolderName());
			if (!folder.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + folder.getAbsolutePath() + "]がありません");
				return;
			}
			if (!folder.isDirectory()) {
				landReport.report(Reportable.WARNING, "[" + folder.getAbsolutePath() + "]はフォルダではありません");
				return;
			}
			File[] targetFiles = folder.listFiles();
			if (targetFiles == null || targetFiles.length == 0) {
				landReport.report(Reportable.WARNING, "フォルダ[" + folder.getAbsolutePath() + "]にファイルがありません");
				return;
			}

			// フォルダの中にある設定ファイル名に合ったものを選択
			ArrayList<File> targetFileList = new ArrayList<File>(targetFiles.length);
			for (int f = 0; f < targetFiles.length; f++) {
				for (int s = 0; s < fileName.length; s++) {
					// Names must match exactly, because compareTo == 0 is case sensitive. The
					// break adds each folder file at most once even if a name is listed twice.
					if (targetFiles[f].getName().compareTo(fileName[s]) == 0) {
						targetFileList.add(targetFiles[f]);
						break;
					}
				}
			}
			int targetFileCount = targetFileList.size();
			if (targetFileCount == 0) {
				landReport.report(Reportable.WARNING, "フォルダ[" + folder.getAbsolutePath() + "]にシェープファイルがありません");
				return;
			}

			// 対象ファイルを実際にReadする
			for (int i = 0; i < targetFileCount; i++) {
				File targetFile = targetFileList.get(i);
				// Progress text such as "2/5 /path/a.shp" for the monitor.
				this.measureString0 = (i + 1) + "/" + targetFileCount + " " + targetFile.getAbsolutePath();
				SHPData shpData = SHPReadAction.readShpFile(targetFile, appMediator);
				// A file that fails to read (null) is skipped, and the rest are still processed.
				if (shpData != null) {
					targetDataList.add(shpData);
				}
			}

		} else {
			// 開いているデータから指定されたものを選択
			SHPData[] data = appMediator.getShpDataArray();
			if (data == null) {
				landReport.report(Reportable.WARNING, "シェープファイルがリードされていません");
				return;
			}
			for (int i = 0; i < data.length; i++) {
				for (int s = 0; s < fileName.length; s++) {
					if (data[i].getFileName().compareTo(fileName[s]) == 0) {
						targetDataList.add(data[i]);
						break;
					}
				}
			}
		}

		int dataCount = targetDataList.size();
		if (dataCount == 0) {
			ErrorLog.println("SHPSaveTerminalPointAction::process2 zero sizeData");
			return;
		}

		// ポリラインを抜き出す
		ArrayList<SHPData> shpDataList = new ArrayList<SHPData>(dataCount);
		for (int i = 0; i < dataCount; i++) {
			SHPData shpData = targetDataList.get(i);
			// isPoly keeps polyline and polygon data; point data is dropped here.
			if (shpData.isPoly()) {
				shpDataList.add(shpData);
			}
		}
		dataCount = shpDataList.size();
		if (dataCount == 0) {
			landReport.report(Reportable.WARNING, "選択されたシェープデータにポリライン・ポリゴンシェープが含まれていません");
			return;
		}
		SHPData[] data = new SHPData[dataCount];
		for (int i = 0; i < dataCount; i++) {
			data[i] = shpDataList.get(i);
		}

		process3(data, checkInfo, checkInfoConfirm);
		return;
	}

	/**
	 * ネットワークを作って処理
	 * 
	 * @param data
	 * @param checkInfo
	 * @param checkInfoConfirm
	 */
	private void process3(SHPData[] data, CheckInfo checkInfo, CheckInfo checkInfoConfirm) {
		LandReport landReport = appMediator.getLandReport();

		// 決められたデータから範囲とデータ数を取得
		Rect2d rect2d = new Rect2d();
		// The summed vertex count and the combined bounding box size the network, so every
		// endpoint picked later lies inside its area.
		int vertexCount = 0;
		for (int d = 0; d < data.length; d++) {
			rect2d.expand(data[d].getBoundingBox());
			vertexCount += data[d].getVertexCount();
		}
		// ネットワークに線を登録する
		NetWork net = new NetWork(rect2d, vertexCount, POINT_PER_TILE);
		for (int d = 0; d < data.length; d++) {
			SHPRecord[] record = data[d].getRecordArrayAlive();
			if (record == null) {
				continue;
			}
			for (int r = 0; r < record.length; r++) {
				SHPElem[] elem = record[r].getShpElemsAlive();
				for (int i = 0; i < elem.length; i++) {
					if (elem[i].isDeleted()) {
						continue;
					}
					if (elem[i] instanceof SHPPolyline) {
						SHPPolyline shpPolyline = (SHPPolyline) elem[i];
						Polyline3d polyline = shpPolyline.getPolyline3d();
						// Each non-deleted SHPPolyline becomes one link with itself as source.
						// processDangle casts the node source back to SHPPolyline, which holds
						// because only SHPPolyline elements are added.
						net.addLink(polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(), shpPolyline);
					}
				}
			}
		}
		if (net.getLinkCount() == 0) {
			landReport.report(Reportable.WARNING, "指定されたデータの中に線あるいは面データがありません");
			return;
		}

		// ダングルと間断が入るデータ作成
		SHPData dataDangle = createShpData(shpSaveTerminalPointDialog.getSaveDangle(), true);
		SHPData dataSeparate = createShpData(shpSaveTerminalPointDialog.getSaveSeparate(), false);

		// ここで処理
		processDangle(net, dataDangle, checkInfoConfirm);
		// Dangles are gathered before separates, and each pass resets consecutive, so each report
		// and its check numbering start from zero.
		processSeparate0(data, net, dataSeparate, checkInfo);

		// ダングル保存
		if (dataDangle.size() > 0) {
			if (SHPWriteUtil.writeShpPoint(dataDangle.getFullName(), dataDangle, 0, -1, false, landReport, false)) {
				landReport.report(Reportable.GOODNEWS, "ファイル[" + dataDangle.getFullName() + "] ポイント数=" + dataDangle.size());
			} else {
				landReport.report(Reportable.WARNING, dataDangle.getFullName() + "が保存できません");
			}
		} else {
			landReport.report(Reportable.REPORT, "ダングルはありません");
		}

		// 間断保存
		if (dataSeparate.size() > 0) {
			if (SHPWriteUtil.writeShpPoint(dataSeparate.getFullName(), dataSeparate, 0, -1, false, landReport, false)) {
				landReport.report(Reportable.GOODNEWS, "ファイル[" + dataSeparate.getFullName() + "] ポイント数=" + dataSeparate.size());
			} else {
				landReport.report(Reportable.WARNING, dataSeparate.getFullName() + "が保存できません");
			}
		} else {
			landReport.report(Reportable.REPORT, "間断はありません");
		}
	}

	/**
	 * ダングル抜き出し
	 * 
	 * @param net
	 * @param dataDangle
	 * @param checkInfo
	 */
	private void processDangle(NetWork net, SHPData dataDangle, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		NetNode[] node = net.getTerminalNode();
		if (node == null) {
			landReport.report(Reportable.REPORT, "ネットワークの端点はありません");
			return;
		}

		// consecutive serves both as the dangle count in the final report and as the check-list
		// sequence number.
		consecutive = 0;
		measureString0 = "ダングル";
		measureCountAll = node.length;
		for (int i = 0; i < node.length; i++) {
			measureCountCurrent = i;
			// リンク数が1ならダングルがある
			if (node[i].getLinkCount() == 1) {
				double x = node[i].getCoordX();
				double y = node[i].getCoordY();
				double z = node[i].getCoordZ();
				addRecord(true, x, y, z, 0, dataDangle);
				if (checkInfo != null) {
					SHPPolyline shpPolyline = (SHPPolyline) node[i].getSource();
					Point3d point3dView = new Point3d(x, y, z);
					// The post-increment passes the zero-based index to AppOpt.hide and the
					// one-based number to addInfo: the first dangle calls hide(0) and addInfo(1,
					// ...). When hidden, no element or point is attached and the coordinate text
					// is formatted with the hide flag.
					boolean hide = AppOpt.hide(consecutive++);
					checkInfo.addInfo(consecutive, "ダングル " + Fmt.getCoord(point3dView, hide),
							(hide ? null : shpPolyline), (hide ? null : point3dView));
				}
			}
		}
		landReport.report(Reportable.REPORT, "ダングルの数=" + consecutive);
	}

	/**
	 * 間断抜き出し
	 * 
	 * @param data
	 * @param net
	 * @param dataSeparate
	 * @param checkInfo
	 */
	private void processSeparate0(SHPData[] data, NetWork net, SHPData dataSeparate, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		consecutive = 0;
		for (int i = 0; i < data.length; i++) {
			measureString0 = "間断 " + data[i].getFileName();
			processSeparate1(data[i], net, dataSeparate, checkInfo);
			// Cancel is checked after each dataset here and after each record in processSeparate1,
			// so a cancel stops the scan at the next record boundary.
			if (this.measureCanceled) {
				return;
			}
		}
		landReport.report(Reportable.REPORT, "間断の数=" + consecutive);
	}

	/**
	 * 開いたポリラインの始点と終点の座標を取り出して判定する
	 */
	private void processSeparate1(SHPData data, NetWork net, SHPData dataSeparate, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		SHPRecord[] record = data.getRecordArrayAlive();
		if (record == null) {
			return;
		}

		measureCountAll = record.length;
		for (int i = 0; i < record.length; i++) {
			measureCountCurrent = i;
			SHPElem[] elem = record[i].getShpElemsAlive();
			for (int j = 0; j < elem.length; j++) {
				if (elem[j].isDeleted()) {
					continue;
				}
				if (!(elem[j] instanceof SHPPolyline)) {
					continue;
				}
				SHPPolyline polyline = (SHPPolyline) elem[j];
				// Closed polylines have no free ends, so only open ones contribute endpoints.
				if (polyline.isClosed()) {
					continue;
				}
				int count = polyline.getCount();
				// With fewer than two vertices there is no distinct start and end, and x[count -
				// 1] would equal x[0].
				if (count < 2) {
					continue;
				}
				double[] x = polyline.getX();
				double[] y = polyline.getY();
				double[] z = polyline.getZ();
				processSeparate2(x[0], y[0], z[0], polyline, net, dataSeparate, checkInfo);
				processSeparate2(x[count - 1], y[count - 1], z[count - 1], polyline, net, dataSeparate, checkInfo);
			}
			if (this.measureCanceled) {
				return;
			}

		}
	}

	/**
	 * 端点のノードに2本以上の線がつながっていれば間断として登録する（ノードごとに1回）
	 * 
	 * @param px
	 * @param py
	 * @param pz
	 * @param polyline
	 * @param net
	 * @param data
	 * @param checkInfo
	 */
	private void processSeparate2(double px, double py, double pz, SHPPolyline polyline, NetWork net, SHPData data,
			CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		// The node is picked from a square window of side 2 * SMALL centred on the endpoint; a
		// miss is only logged.
		NetNode node = net.pickNode(px - SMALL, py - SMALL, px + SMALL, py + SMALL);
		if (node == null) {
			ErrorLog.println("SHPSaveTerminalPointAction::processSeparate2 faile pick x=" + px + " y=" + py);
			return;
		}
		int count = node.getLinkCount();
		// A link count of one or less is a dangle case handled by processDangle; only junctions of
		// two or more links are separates.
		if (count <= 1) {
			return;
		}
		// The done flag on the node keeps a junction from being recorded twice. For example, three
		// open lines ending at one point reach this node three times but produce a single record
		// with N=3.
		if (node.isDoneProcess()) {
			return;
		}
		node.setDoneProcess(true);
		addRecord(false, px, py, pz, count, data);
		if (checkInfo != null) {
			Point3d point3dView = new Point3d(px, py, pz);
			boolean hide = AppOpt.hide(consecutive++);
			checkInfo.addInfo(consecutive, "間断 分岐数=" + count + " " + Fmt.getCoord(point3dView, hide),
					(hide ? null : polyline), (hide ? null : point3dView));
		}
	}

	/**
	 * 保存用のポイントデータを作成する
	 * 
	 * @param filename
	 * @param dangle
	 * @return
	 */
	private SHPData createShpData(String filename, boolean dangle) {
		LandReport landReport = appMediator.getLandReport();
		String[] fieldName = new String[1];
		char[] fieldType = new char[1];
		int[] fieldLength = new int[1];
		int[] decimalCount = new int[1];
		int[] acceptableByteCountSingle = new int[1];
		int[] acceptableFixCharacter = new int[1];
		fieldName[0] = dangle ? FIELD_NAME_DANGLE : FIELD_NAME_SEPARATE;
		// The dangle field is a one-character text field holding "D"; the separate field is a
		// one-digit numeric field with no decimals holding the link count.
		fieldType[0] = dangle ? 'C' : 'N';
		fieldLength[0] = 1;
		decimalCount[0] = 0;
		acceptableByteCountSingle[0] = 0;
		acceptableFixCharacter[0] = 0;
		// Only the file name and the absolute path are stored; getFullName later supplies the path
		// the point file is written to.
		File file = new File(filename);
		return new SHPData(SHPData.SHAPE_TYPE_POINT_0, file.getName(), file.getAbsolutePath(), fieldName, fieldType, fieldLength,
				decimalCount, acceptableByteCountSingle, acceptableFixCharacter, landReport);
	}

	/**
	 * ポイントのレコードを追加する
	 * 
	 * @param dangle
	 * @param x
	 * @param y
	 * @param z
	 * @param count
	 * @param data
	 */
	private void addRecord(boolean dangle, double x, double y, double z, int count, SHPData data) {
		LandReport landReport = appMediator.getLandReport();
		// The fourth argument is true only when z is greater than -999.0.
		SHPPoint point = new SHPPoint(x, y, z, (z > -999.0), true, null);
		SHPRecord record = data.createNewRecord();
		record.addElement(point);
		// Each record gets only its own kind's attribute, because each dataset was built in
		// createShpData with that single field.
		if (dangle) {
			record.setAttributeMisc(FIELD_NAME_DANGLE, "D", landReport);
		} else {
			record.setAttributeInt(FIELD_NAME_SEPARATE, count);
		}

		// The record is filled with its point and attribute before it is added to the dataset.
		data.addRecord(record);
	}

}
