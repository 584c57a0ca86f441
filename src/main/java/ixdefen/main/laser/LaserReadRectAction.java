/*
 * Reads, from a folder of SIMA common-format files, only the points inside a square centred on the
 * reference point, and adds them to the scene as one point set. actionPerformed checks the
 * reference point, shows the cached dialog, works out which map sheets at the chosen scale overlap
 * the square, keeps the .sim files whose base name ends with one of those sheet names and asks for
 * confirmation. The reading then runs on a new thread: process2 sets the wait cursor, progress
 * monitor and report lines, process3 merges all files into one SIMData and builds the scene, and
 * readSimFile filters the A01 records of one file. Progress and cancellation pass through the
 * measure fields inherited from MeasurableAction.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.SIMLoader;
import ixdefen.j3d.loader.SIMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.sim.SIMMediator;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 参照点を中心とする正方形内の SIMA共通フォーマット読み込み。
 * 正方形にかかる図郭名のファイルから、正方形内の点だけを読む
 */
public class LaserReadRectAction extends MeasurableAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "開く SIMA共通フォーマット(矩形範囲内の図郭)";

	/** アプリメディエータ */
	private AppMediator appMediator;
	/** ダイアログ */
	private LaserReadRectDialog laserReadRectDialog;
	/** 読み込んだ点の通し番号 */
	private int consecutive;

	/**
	 * コンストラクタ
	 * @param appMediator アプリメディエータ
	 */
	public LaserReadRectAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * 正方形内のSIMを読み込む (メニューイベント処理)
	 * @param e イベント
	 */
	public void actionPerformed(ActionEvent e) {
		// Resets the inherited measure state before a new run, so cancellation or completion left
		// from an earlier run is cleared.
		super.measureInitialize();
		LandReport report = appMediator.getLandReport();
		Point3d reference = appMediator.getReferencePoint(appMediator.getPanelIndex(-1));
		if (reference == null) {
			OkHelpDialog.showDialog(MENU_NAME, "参照点が設定されていません", "LaserReadRectDialog", appMediator.getLandFrame());
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and reused, so its fields keep the last values; only the first
		// showing packs and centres it, and every showing clears the OK flag.
		if (laserReadRectDialog == null) {
			laserReadRectDialog = new LaserReadRectDialog(MENU_NAME, appMediator);
			laserReadRectDialog.initialize();
			laserReadRectDialog.pack();
			laserReadRectDialog.setLocationToCenter(landFrame);
		} else {
			laserReadRectDialog.initialize();
		}
		// Blocks here because the dialog is modal; the code below runs after OK or Cancel.
		laserReadRectDialog.setVisible(true);
		if (!laserReadRectDialog.isOK()) {
			return;
		}
		String folder = laserReadRectDialog.getFolder();
		File folderFile = new File(folder);
		if (!folderFile.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folder + "]がありません");
			return;
		}
		File[] files = folderFile.listFiles();
		// listFiles returns null when the folder cannot be listed, so null and an empty list get
		// the same warning.
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + folder + "]にファイルがありません");
			return;
		}
		// The scale falls back to 2500 whenever neither 1/500 nor 1/1000 is selected.
		int scale = 2500;
		if (laserReadRectDialog.isScale500()) {
			scale = 500;
		} else if (laserReadRectDialog.isScale1000()) {
			scale = 1000;
		}
		// Example: a side of 1000 with the reference point at (x, y) gives the square from (x -
		// 500, y - 500) to (x + 500, y + 500).
		double half = laserReadRectDialog.getRectSize() / 2.0;
		final Rect2d rect2d = new Rect2d(reference.x - half, reference.y - half, reference.x + half, reference.y + half);

		// 正方形にかかる図郭
		ArrayList nameList = new ArrayList(10);
		ArrayList rectList = new ArrayList(10);
		// Fills nameList with the names of the sheets that the square overlaps and returns how
		// many there are; zero means no sheet could be worked out.
		int count = SheetUtil.calcSheetRect(0, scale, false, false,
				rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, nameList, rectList, report);
		Chk.wrt("LaserReadRectAction::actionPerformed count=" + count);
		if (count == 0) {
			appMediator.showWarningDialog("正方形にかかる図郭を計算できません");
			return;
		}
		final File[] acceptFiles = listupSheetFiles(files, nameList);
		if (acceptFiles.length == 0) {
			appMediator.showWarningDialog("指定された範囲に該当するSIMA共通フォーマットファイルはありません");
			return;
		}
		String msg = "以下の" + acceptFiles.length + "個のSIMA共通フォーマットファイルをリードします";
		for (int i = 0; i < acceptFiles.length; i++) {
			// Starts a new line before files 0, 5, 10 and so on, so seven files show as five names
			// on one line and two on the next.
			if ((i % 5) == 0) {
				msg = msg + "\n";
			}
			msg = msg + " " + acceptFiles[i].getName();
		}
		if (!appMediator.showConfirmDialog(MENU_NAME, msg)) {
			return;
		}
		Runnable runnable = new Runnable() {
			public void run() {
				process2(acceptFiles, rect2d);
			}
		};
		// The file reading runs off the event thread, so the window stays responsive while the
		// progress monitor runs.
		new Thread(runnable).start();
	}

	/**
	 * 図郭名で終わる名前の .sim ファイル (大文字小文字は区別しない)
	 * @param files フォルダのファイル
	 * @param nameList 図郭名
	 * @return 該当するファイル
	 */
	static File[] listupSheetFiles(File[] files, ArrayList nameList) {
		ArrayList<File> fileList = new ArrayList<File>();
		for (int i = 0; i < files.length; i++) {
			// Files without the .sim extension and entries that are not files, such as subfolders,
			// are skipped.
			if (!files[i].isFile() || !StringUtil.isSameExtension(files[i].getName(), ".sim")) {
				continue;
			}
			String body = StringUtil.getBodyName(files[i].getName());
			for (int j = 0; j < nameList.size(); j++) {
				String name = (String) nameList.get(j);
				// The length test stops substring from getting a negative index when the name is
				// longer than the base name. Example: base name "xyAB12" matches sheet "ab12",
				// since the last four characters compare equal ignoring case.
				if (body.length() >= name.length()
						&& body.substring(body.length() - name.length()).compareToIgnoreCase(name) == 0) {
					fileList.add(files[i]);
					// Stops at the first matching name, so a file enters the list at most once.
					break;
				}
			}
		}
		return fileList.toArray(new File[fileList.size()]);
	}

	/**
	 * 進捗を表示して読む
	 * @param acceptFiles 読むファイル
	 * @param rect2d 正方形
	 */
	private void process2(File[] acceptFiles, Rect2d rect2d) {
		Performance performance = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		LandStatusBar statusBar = appMediator.getLandStatusBar();
		statusBar.message(MENU_NAME + "開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oldCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor is spawned before reading starts, so it can follow the measure fields
			// that readSimFile updates.
			new MonitorMulti(this, MENU_NAME).spawn(landFrame);
			process3(acceptFiles, rect2d);
		} catch (OutOfMemoryError ex) {
			System.gc();
			report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			landFrame.setCursor(oldCursor);
			performance.report(report);
			report.report(Reportable.REPORT, MENU_NAME + "終了");
			report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			statusBar.message(MENU_NAME + "終了");
			appMediator.showReportLastRow();
			// Marks the run as finished in every case, including errors and cancellation.
			measureProcessDone = true;
		}
	}

	/**
	 * ファイルを読み、シーンに追加する
	 * @param acceptFiles 読むファイル
	 * @param rect2d 正方形
	 */
	private void process3(File[] acceptFiles, Rect2d rect2d) {
		LandReport report = appMediator.getLandReport();
		consecutive = 0;
		SIMData simData = new SIMData("rect", "rect");
		for (int i = 0; i < acceptFiles.length; i++) {
			// A file that fails to read only adds a warning; the remaining files are still read.
			if (!readSimFile(acceptFiles[i], rect2d, simData)) {
				report.report(Reportable.WARNING, acceptFiles[i].getAbsolutePath() + "のリードでエラーが発生しました");
			}
			// Cancellation is checked between files only, so the current file is read to the end
			// first, and nothing read so far is added to the scene.
			if (measureCanceled) {
				return;
			}
		}
		// With no point inside the square, nothing is added to the scene and only a warning is
		// reported.
		if (simData.getPointCount() == 0) {
			report.report(Reportable.WARNING, "正方形内の点がありません");
			return;
		}
		simData.report(report);
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// The offset vector is read after the rectangle is added, so the loader uses the offset
		// the scene holds at that point.
		trunkScene.addMapRectangle(simData.getBoundingBox(), false);
		Vector3d offsetVector = trunkScene.getOffsetVector();
		SIMScene simScene = new SIMLoader().load(simData, true, offsetVector);
		trunkScene.addMapGroup(simScene.getSceneGroup());
		SIMMediator simMediator = new SIMMediator(simData, simScene);
		appMediator.addSimMediator(simMediator);
		appMediator.getDataManager().addSimaNode(simData.getFileName(), simMediator, true);
		// Moves the reference coordinates to the scene centre, then redraws the 2D view.
		appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
		appMediator.draw2D();
	}

	/**
	 * 1つのファイルの A01 の点のうち正方形内の点を simData に加える
	 * @param file SIMA共通フォーマットファイル
	 * @param rect2d 正方形
	 * @param simData 点を加えるデータ
	 * @return 読めた場合 true
	 */
	boolean readSimFile(File file, Rect2d rect2d, SIMData simData) {
		// Each file restarts the progress count, with its length as the total.
		measureString0 = file.getName();
		measureString1 = null;
		measureCountAll = file.length();
		measureCountCurrent = 0;
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			try {
				String record;
				while ((record = in.readLine()) != null) {
					// Adds two characters for the line end that readLine strips, to estimate the
					// position within the file length.
					measureCountCurrent += record.length() + 2;
					if (!record.regionMatches(0, "A01", 0, 3)) {
						continue;
					}
					ArrayList list = StringUtil.parseComma(record);
					// Index 5 is read below, so a record needs at least six fields; shorter A01
					// records are skipped.
					if (list.size() <= 5) {
						continue;
					}
					// 点番号, 点名, Y(測量X), X(測量Y), 標高
					String x = (String) list.get(4);
					// Field 3 (survey X) becomes the plane y and field 4 (survey Y) the plane x,
					// so both are swapped before the square test.
					String y = (String) list.get(3);
					double xValue = StringUtil.parseDouble(x);
					double yValue = StringUtil.parseDouble(y);
					if (!rect2d.isInside(xValue, yValue)) {
						continue;
					}
					String z = (String) list.get(5);
					// The file's own point number in field 1 is not used; the point gets the
					// running number instead.
					consecutive++;
					simData.addPoint(new SIMPoint(consecutive, (String) list.get(2), x, y, z,
							xValue, yValue, StringUtil.parseDouble(z), simData, consecutive));
				}
			} finally {
				// Closed in finally, so the reader is released even when readLine throws.
				in.close();
			}
		} catch (IOException ex) {
			// Any read error, including a missing file, returns false so the caller can report the
			// file and go on.
			return false;
		}
		return true;
	}
}
