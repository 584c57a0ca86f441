/*
 * Compares the elevations of 3D points read from DM files (.dm or .kih) with elevations looked up
 * in one LOD file, and writes the points whose difference reaches a tolerance to one CSV per DM
 * file. actionPerformed checks the dialog inputs, then spawn hands them to a new thread where
 * process0 to process4 run in a chain: process0 sets up the cursor, report and progress monitor;
 * process1 publishes results to the mediator; process2 loads the LOD data and loops over the DM
 * files; process3 handles one file and process4 one point. Points with no LOD elevation go to a
 * check list, and points over the tolerance become confirm spots. Both lists grow across all
 * files, and cancellation and progress pass through the inherited measure fields.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.lod.LODDataNode;
import ixdefen.main.lod.LODReadLodAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * DMの点とLODの標高差
 */
public class DMDiffPoint2LodAction extends MeasurableAction {

	/**
	 * メニュー名
	 */
	private static final String MENU_NAME = "DMの点とLODの標高差";

	/**
	 * ダイアログ
	 */
	private DMDiffPoint2LodDialog dmDiffPoint2LodDialog;

	/**
	 * 親
	 */
	private AppMediator appMediator;

	/**
	 * 連番(error)
	 */
	private int consecutiveChecked;

	/**
	 * 連番(confirm)
	 */
	private int consecutiveConfirm;

	/**
	 * コンストラクタ
	 */
	public DMDiffPoint2LodAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * アクション
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// 計測初期化
		super.measureInitialize();

		// ライセンスなし
		boolean license80 = false;

		// Without a license the run still goes ahead. The flag is passed down to each output loop,
		// where Util.isLicense80Output decides by row index whether a row is written or becomes a
		// spot.
		if (!AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部のデータを保存しません");
			license80 = true;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ
		if (this.dmDiffPoint2LodDialog == null) {
			// The dialog is built, packed and centred only on first use. Later runs reuse it and
			// only call initialize again.
			this.dmDiffPoint2LodDialog = new DMDiffPoint2LodDialog(
					MENU_NAME, this.appMediator);
			this.dmDiffPoint2LodDialog.initialize();
			this.dmDiffPoint2LodDialog.pack();
			this.dmDiffPoint2LodDialog.setLocationToCenter(landFrame);
		} else {
			this.dmDiffPoint2LodDialog.initialize();
		}
		// isOK is read as soon as show returns, so a cancelled dialog ends the action before any
		// input is checked.
		this.dmDiffPoint2LodDialog.show();

		// 取消し?
		if (!this.dmDiffPoint2LodDialog.isOK()) {
			return;
		}

		// DMフォルダ
		String directoryDM = this.dmDiffPoint2LodDialog.getFolderDm();
		if (directoryDM == null || directoryDM.length() == 0) {
			this.appMediator.showWarningDialog("DMの入力フォルダが指定されていません");
			return;
		}
		File directoryFileDM = new File(directoryDM);
		if (!directoryFileDM.exists()) {
			this.appMediator
					.showWarningDialog("DMのフォルダ[" + directoryDM + "]がありません");
			return;
		}
		if (!directoryFileDM.isDirectory()) {
			this.appMediator.showWarningDialog("DMのフォルダ[" + directoryDM
					+ "]はフォルダではありません");
			return;
		}

		//DMのフォルダの一覧
		File[] fileArrayDm = directoryFileDM.listFiles();
		// listFiles returns null when the path cannot be listed, so an unreadable folder and an
		// empty folder both stop here.
		if (fileArrayDm == null || fileArrayDm.length == 0) {
			this.appMediator.showWarningDialog("DMのフォルダ[" + directoryDM
					+ "]にファイルがありません");
			return;
		}

		// チェック
		{
			// Only files with a dm or kih extension are kept. The untyped list is copied back into
			// a File array because toArray on a raw ArrayList yields Object[].
			ArrayList dmFileList = new ArrayList(fileArrayDm.length);
			for (int i = 0; i < fileArrayDm.length; i++) {
				if (StringUtil.isSameExtension(fileArrayDm[i].getName(),
						"dm")
						|| StringUtil.isSameExtension(fileArrayDm[i].getName(),
								"kih")) {
					dmFileList.add(fileArrayDm[i]);
				}
			}
			if (dmFileList.isEmpty()) {
				this.appMediator.showWarningDialog("DMのフォルダ[" + directoryDM
						+ "]に.dmあるいは.kihファイルがありません");
				return;
			}
			Object[] object = dmFileList.toArray();
			fileArrayDm = new File[object.length];
			System.arraycopy(object, 0, fileArrayDm, 0, object.length);
		}

		//.lodファイル
		String fileLOD = this.dmDiffPoint2LodDialog.getOpenLod();
		if (fileLOD == null || fileLOD.length() == 0) {
			this.appMediator.showWarningDialog(".lodの入力ファイルが指定されていません");
			return;
		}
		File fileLODFile = new File(fileLOD);
		if (!fileLODFile.exists()) {
			this.appMediator
					.showWarningDialog(".lodのファイル[" + fileLOD + "]がありません");
			return;
		}
		if (!fileLODFile.isFile()) {
			this.appMediator.showWarningDialog(".lodのファイル[" + fileLOD
					+ "]はファイルではありません");
			return;
		}

		// 出力フォルダ
		String directoryCSV = this.dmDiffPoint2LodDialog.getFolderCsv();
		if (directoryCSV == null || directoryCSV.length() == 0) {
			this.appMediator.showWarningDialog("CSVの出力フォルダが指定されていません");
			return;
		}
		File directoryFileCSV = new File(directoryCSV);
		if (!directoryFileCSV.exists()) {
			this.appMediator.showWarningDialog("フォルダ[" + directoryCSV
					+ "]がありません");
			return;
		}
		if (!directoryFileCSV.isDirectory()) {
			this.appMediator.showWarningDialog("フォルダ[" + directoryCSV
					+ "]はフォルダではありません");
			return;
		}

		// レポートパネル
		this.appMediator.popReportPanel();

		// 処理
		spawn(fileArrayDm, fileLODFile, directoryFileCSV, license80);
	}

	/**
	 * スポーン
	 */
	private void spawn(final File[] fileDM, final File fileLOD,
			final File directoryCSV, final boolean license80) {
		Runnable runnable = new Runnable() {
			public void run() {
				process0(fileDM, fileLOD, directoryCSV, license80);
			}
		};
		// The worker thread starts and actionPerformed returns at once. Completion is signalled
		// only through measureProcessDone, which is set in process0's finally block.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 本体処理
	 */
	private void process0(File[] fileArrayDm, File fileLOD,
			File directoryCSV, boolean license80) {

		// 時間計測
		Performance performance = new Performance();
		LandReport landReport = this.appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance
				.getMemoryInformation(false));

		LandStatusBar landStatusBar = this.appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");

		// カーソル
		LandFrame landFrame = this.appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The current cursor is saved so the finally block can restore it whatever process1 does.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// ダイアログ
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);

			// 横並びで生成
			monitorMulti.spawn(this.appMediator.getLandFrame());

			process1(fileArrayDm, fileLOD, directoryCSV, monitorMulti, license80);
		} catch (java.lang.OutOfMemoryError outOfMemoryError) {
			// An OutOfMemoryError gets a report line and a warning dialog, while other exceptions
			// only print a stack trace. In every case the finally block restores the cursor,
			// writes timing and memory figures and marks the measurement done.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} catch (java.lang.Exception exception) {
			exception.printStackTrace();
		} finally {
			landFrame.setCursor(cursor); // 矢印に戻す
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME
					+ "終了");
			landReport.report(Reportable.SEPARATOR, performance
					.getMemoryInformation(true));

			// 表示
			landStatusBar.message(MENU_NAME + "終了");

			// スクロール
			this.appMediator.showReportLastRow();

			// Done
			this.measureProcessDone = true;
		}
	}

	/**
	 * 本体処理
	 */
	private void process1(File[] fileArrayDm, File fileLOD,
			File directoryCSV, MonitorMulti monitorMulti, boolean license80) {

		LandReport landReport = this.appMediator.getLandReport();

		// 解析結果
		CheckInfo checkInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);

		// Gathers the extent of every DM file read in this run. z starts at -999.0 on both ends
		// before any bounding box is merged in by expand.
		Rect3d rect3d = new Rect3d();
		rect3d.minZ = -999.0;
		rect3d.maxZ = -999.0;

		// 本処理
		process2(fileArrayDm, fileLOD, directoryCSV, checkInfo, confirmInfo,
				rect3d, license80);

		// 問題スポット
		if (this.measureCanceled) {
			landReport.report(Reportable.REPORT,
					"処理が途中でキャンセルされました");
		} else {

			// データボックス(親で保持しない)
			if (this.appMediator.getTotalDataBox() == null) {
				// The combined extent is pushed to the scene only when the mediator holds no total
				// data box, and the reference coordinate then follows the scene centre.
				TrunkScene trunkScene = this.appMediator.getTrunkScene();
				if (trunkScene != null) {
					trunkScene.addMapRectangle(rect3d, false);

					// 中心座標の更新
					Point3d center = trunkScene.getCenter();
					if (center != null) {
						this.appMediator.updateRefCoord(center, 0, 0);
					}
				}
			}

			// The second check list is cleared, and the two lists built by this run replace the
			// mediator's. The check panel is shown in preference to the confirm panel when both
			// have entries.
			this.appMediator.setCheckInfoChecked2(null);

			// 作成
			this.appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			this.appMediator.setCheckInfoConfirm(confirmInfo);

			// 指摘があれば表示
			if (checkInfo.size() > 0) {
				this.appMediator.popCoordListPanelChecked1();
			} else if (confirmInfo.size() > 0) {
				this.appMediator.popCoordListPanelConfirm();
			}
		}

		// 中心座標の更新
		TrunkScene trunkScene = this.appMediator.getTrunkScene();
		// Runs whether or not the run was cancelled. If the scene has no centre yet, the
		// mediator's total data box is added to give it one.
		if (trunkScene != null) {
			Point3d center = trunkScene.getCenter();
			if (center == null) {
				Rect3d dataBox = this.appMediator.getTotalDataBox();
				if (dataBox != null) {
					trunkScene.addMapRectangle(dataBox, false);
					center = trunkScene.getCenter();
				}
			}
			if (center != null) {
				this.appMediator.updateRefCoord(center, 0, 0);
			}
		}

		// メモリ表示
		this.appMediator.updateMemoryStatus();
	}

	/**
	 * 本体処理
	 */
	private void process2(File[] fileArrayDm, File fileLOD,
			File directoryCSV, CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d rect3d, boolean license80) {

		LandReport landReport = this.appMediator.getLandReport();

		// LODデータ読み込み
		LODReadLodAction lodReadLodAction = new LODReadLodAction(
				"開く LOD(.lod)", this.appMediator);

		// .lodObjectのオープン
		LODDataNode lodDataNode = lodReadLodAction.process2(fileLOD, false);

		// 失敗
		if (lodDataNode == null) {
			// A null node means the LOD read failed, so no DM file is processed.
			this.appMediator
					.showWarningDialog(
							MENU_NAME,
							fileLOD
									+ "のリードで問題が発生しました");
			return;
		}

		// 個数設定
		this.measureCountAll = fileArrayDm.length;

		// メイン
		for (int i = 0; i < fileArrayDm.length; i++) {

			// 取消し?
			if (this.measureCanceled) {
				// Cancellation is checked only between DM files, so a file that has started always
				// finishes first.
				break;
			}

			// The index is zero-based, so with 4 files it reaches 3 on the last file while
			// measureCountAll is 4.
			this.measureCountCurrent = i;
			this.measureString0 = fileArrayDm[i].getName();

			// DMファイル1つの処理
			process3(fileArrayDm[i], lodDataNode, directoryCSV, checkInfo,
					confirmInfo, rect3d, license80);

			// スクロール
			this.appMediator.showReportLastRow();

			// キャッシュクリーン
			lodDataNode.freeTriPointCache();

			// メモリ表示
			this.appMediator.updateMemoryStatus();
		}
	}

	/**
	 * 本体処理
	 */
	private void process3(File fileDM, LODDataNode checkLodDataNode,
			File directoryCSV, CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d rect3d, boolean license80) {

		LandReport landReport = this.appMediator.getLandReport();

		// 連番
		this.consecutiveChecked = 0;
		// Both counters restart for each DM file, so spot numbers begin again at 1 in each file
		// while the lists they feed are shared across files.
		this.consecutiveConfirm = 0;

		// 名前報告
		landReport.report(Reportable.REPORT, fileDM.getAbsolutePath());

		// createDmData reports its own failures, so a null result just skips this file and no CSV
		// is written.
		DMData dmData = DMReadAction.createDmData(fileDM, this.appMediator);
		if (dmData == null) {
			// 報告は下位でされる
			return;
		}

		// Whether the data came from the extended format is carried to the CSV writer, which
		// passes it to DMInfo.getCodeName.
		boolean isKih = dmData.isFromExtendDm();

		//データ範囲をえる
		Rect3d dataBox = dmData.getBoundingBox();
		// The file's bounding box is merged into the run-wide extent even when the file turns out
		// to have no tuples.
		rect3d.expand(dataBox);

		// シートの矩形
		dmData.getSheetRect();

		// 点の一覧
		Object[] objectArray = dmData.getTupleArray();
		// A file without tuples gives a warning and no CSV.
		if (objectArray == null || objectArray.length == 0) {
			landReport.report(Reportable.WARNING, fileDM.getName()
					+ "には点(E5)、方向(E6)などがありません");
			return;
		}

		// 点列
		ArrayList listDiff = new ArrayList(1000);//差がある点
		// The loop below passes only tuples whose is3D is true to process4. Other tuples are
		// skipped and leave no check entry.
		ArrayList listNonDiff = new ArrayList(1000);//差がない点

		// メイン
		for (int i = 0; i < objectArray.length; i++) {
			// 対象点
			DMTuple dmTuple = (DMTuple) objectArray[i];

			// コード
			int code = dmTuple.getClassCode();

			// 3次元の点のみ
			if (dmTuple.is3D()) {

				// 標高
				double elevationDM = dmTuple.getCoordZ();

				// 処理
				process4(dmTuple, checkLodDataNode, listDiff, listNonDiff,
						checkInfo, confirmInfo);

				// メモリ表示
				this.appMediator.updateMemoryStatus();
			}
		}

		// 配列
		DataSet[] arrayDiff = null;
		DataSet[] arrayNonDiff = null;

		//標高差のある点の集合
		if (!listDiff.isEmpty()) {
			Object[] object = listDiff.toArray();
			arrayDiff = new DataSet[object.length];
			System.arraycopy(object, 0, arrayDiff, 0, object.length);
			// Sorting is by the signed elevationDiff in ascending order. Differences of 3.0, -2.5
			// and 0.8 come out as -2.5, 0.8, 3.0, so the most negative differences lead both the
			// CSV and the spot numbering.
			Arrays.sort(arrayDiff);
		}

		//標高差のない点の集合
		if (!listNonDiff.isEmpty()) {
			Object[] object = listNonDiff.toArray();
			arrayNonDiff = new DataSet[object.length];
			System.arraycopy(object, 0, arrayNonDiff, 0, object.length);
		}

		{
			// 対応するCSVファイル
			String bodyDM = StringUtil.getBodyName(fileDM.getName());
			// The CSV takes the DM file's body name plus .csv in the output folder. It is written
			// even when no point differs, and then holds only the header.
			File outputFileCsv = new File(directoryCSV, bodyDM
					+ ".csv");

			// This call must come before the spot loop below, because saveCsvFile1 fills in each
			// written DataSet's confirmString, which the spot text reads.
			saveCsvFile0(isKih, arrayDiff, arrayNonDiff, outputFileCsv, license80);
		}

		// 問題スポットの作成
		if (!listDiff.isEmpty()) {
			for (int i = 0; i < arrayDiff.length; i++) {
				// The same index filter as in saveCsvFile1 is used, so the spots match the rows
				// written to the CSV.
				if (Util.isLicense80Output(i, license80)) {
					// 連番
					this.consecutiveConfirm++;

					Point3d coord0 = arrayDiff[i].point3d;
					// The spot line runs straight down from the DM elevation by elevationDiff,
					// which lands on the LOD elevation. For example, DM 105.0 and LOD 100.0 give a
					// difference of 5.0 and a line from z 105.0 to z 100.0.
					Polyline3d polyline0 = new Polyline3d(2);
					polyline0.add(coord0.x, coord0.y, coord0.z);
					polyline0.add(coord0.x, coord0.y, coord0.z
							- arrayDiff[i].elevationDiff);

					confirmInfo.addInfo(this.consecutiveConfirm,
							StringUtil.getBodyName(fileDM.getName()) + " "
									+ arrayDiff[i].confirmString, polyline0,
							coord0, polyline0);
				}
			}
		} else {
			// 報告
			landReport
					.report(Reportable.WARNING, fileDM.getName()
							+ "については標高差が取得できた標高点がありません");
			// With no differing point only a warning is given; the CSV holding just its header has
			// already been written.
			return;
		}
	}

	/**
	 * 処理
	 */
	private void process4(DMTuple dmTuple,
			LODDataNode checkLodDataNode, ArrayList listDiff,
			ArrayList listNonDiff, CheckInfo checkInfo, CheckInfo confirmInfo) {

		LandReport landReport = this.appMediator.getLandReport();

		// 点
		double x = dmTuple.getCoordX();
		double y = dmTuple.getCoordY();

		// 標高
		double elevationDM = dmTuple.getCoordZ();

		// 点(LOD)
		Point3d coord0 = new Point3d(x, y, -999.0);

		// 点(DM)
		Point3d coord2d = new Point3d(x, y, elevationDM);

		// 標高(LOD)を取得
		boolean getElevationResult = checkLodDataNode.getAltitude(coord0, true);

		// getAltitude receives a point whose z starts at -999.0. On success it leaves the LOD
		// elevation in that z, which is read next.
		if (getElevationResult) {

			// 標高(LOD)
			double elevationLOD = coord0.z;

			//許容差
			double allowEnceDiffElevation = dmDiffPoint2LodDialog.
					getDiffElevatoin();

			// 許容差を超えているか
			if (Math.abs(elevationLOD - elevationDM) >= allowEnceDiffElevation) {
				// A point is kept when the absolute difference reaches the tolerance, inclusive: a
				// tolerance of 0.5 with DM 12.0 and LOD 11.5 is kept. The tolerance is read from
				// the dialog once per point, on the worker thread.
				DataSet dataSet = new DataSet(dmTuple.getClassCode(),
						dmTuple.getRecogNumber(), dmTuple
								.getAttributeString(), elevationDM,
						elevationLOD, null, coord2d);
				listDiff.add(dataSet);
			}
		} else {
			// 連番
			this.consecutiveChecked++;

			// A point with no LOD elevation goes to the check list, numbered within its file, with
			// the DM point as its location.
			checkInfo.addInfo(this.consecutiveChecked, dmTuple.getFileName()
					+ " LODデータから標高値が取得できません " + DMInfo.getMessage(dmTuple),
					coord2d, coord2d);
		}
	}

	/**
	 * CSVファイル作成
	 */
	private void saveCsvFile0(boolean isExtend, DataSet[] arrayDiff,
			DataSet[] arrayNonDiff, File outputFile, boolean license80) {

		LandReport landReport = this.appMediator.getLandReport();

		String label = StringUtil.getBodyName(outputFile.getName());

		try {
			// FileOutputStream replaces any existing file and throws FileNotFoundException when
			// the file cannot be opened. That is reported as a warning, and the run goes on to the
			// next file.
			FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
					fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);

			// 保存
			saveCsvFile1(label, isExtend, arrayDiff, arrayNonDiff, printStream, license80);

			// 閉じる
			printStream.close();

		} catch (FileNotFoundException fileNotFoundException) {
			landReport.report(Reportable.WARNING, outputFile
					.getAbsolutePath()
					+ "を保存のため開くことができません");
		} catch (IOException ioException) {
			landReport.report(Reportable.WARNING, outputFile
					.getAbsolutePath()
					+ "保存でエラーが発生しました");
		}
	}

	/**
	 * CSVファイル作成
	 */
	private void saveCsvFile1(String label, boolean isExtend,
			DataSet[] arrayDiff, DataSet[] arrayNonDiff, PrintStream printStream, boolean license80) {

		// タイトル
		printStream.println("測量X,測量Y,標高(DM),標高(LOD),標高差(m),分類コード,名称");

		//データ出力
		if (arrayDiff != null) {
			for (int i = 0; i < arrayDiff.length; i++) {

				// Each row lists point3d.y under the 測量X header and point3d.x under 測量Y, then the
				// DM elevation, the LOD elevation and their difference to three decimals, then the
				// class code and its name.
				if (Util.isLicense80Output(i, license80)) {

					// CSVファイル
					printStream.print(Fmt.fmt(arrayDiff[i].point3d.y, 3));
					printStream.print(",");
					printStream.print(Fmt.fmt(arrayDiff[i].point3d.x, 3));
					printStream.print(",");
					printStream.print(Fmt.fmt(arrayDiff[i].elevationDm, 3));
					printStream.print(",");
					printStream.print(Fmt.fmt(arrayDiff[i].elevationLod, 3));
					printStream.print(",");
					printStream.print(Fmt.fmt(arrayDiff[i].elevationDiff, 3));
					printStream.print(",");
					printStream.print((arrayDiff[i].classCode));
					printStream.print(",");

					String codeName = DMInfo.getCodeName(arrayDiff[i].classCode,
							true, isExtend);
					printStream.print(codeName);
					// The confirm text uses two decimals rather than the CSV's three. It is stored
					// on the DataSet so process3's spot loop can read it.
					printStream.println();

					// 問題スポットの文字列
					arrayDiff[i].confirmString = " 標高差(m)="
							+ Fmt.fmt(arrayDiff[i].elevationDiff, 2)
							+ " DMの標高(m)=" + Fmt.fmt(arrayDiff[i].elevationDm, 2)
							+ " LODの標高(m)=" + Fmt.fmt(arrayDiff[i].elevationLod, 2)
							+ " 分類コード=" + arrayDiff[i].classCode + " 名称="
							+ DMInfo.getCodeName(arrayDiff[i].classCode, true,
									isExtend);
				}
			}
		}
	}

	/**
	 * 内部クラス
	 */
	private class DataSet implements Comparable {
		/**
		 * Each instance is one DM point whose difference reached the tolerance. elevationDiff is
		 * DM minus LOD, so a positive value means the DM point lies above the LOD surface.
		 */
		final int classCode;//分類コード
		final String recogNumber;//認識番号
		final String attibuteString;//属性
		final double elevationDm;//標高(DM)
		final double elevationLod;//標高(LOD)
		final double elevationDiff;//標高差
		final String remark;//備考
		/**
		 * Holds the DM position, with the DM elevation as z.
		 */
		Point3d point3d;//場所
		/**
		 * Stays null until saveCsvFile1 writes the row for this entry.
		 */
		String confirmString;//確認の文字

		DataSet(int classCode, String recogNumber, String attibuteString,
				double elevatoinDm, double elevationLod, String remark,
				Point3d point3d) {

			// メンバ変数
			this.classCode = classCode;
			this.recogNumber = recogNumber;
			this.attibuteString = attibuteString;
			this.elevationDm = elevatoinDm;
			this.elevationLod = elevationLod;
			// Computed once from the stored elevations; for example, DM 98.2 and LOD 99.0 give
			// about -0.8.
			this.elevationDiff = this.elevationDm - this.elevationLod;
			this.remark = remark;
			this.point3d = point3d;
		}

		/**
		 * 小なり　大なり
		 */
		public int compareTo(Object o) {
			// Orders by the signed elevationDiff only. Equal differences compare as 0, and since
			// Arrays.sort is stable for objects, such entries keep their insertion order.
			DataSet dataSet = (DataSet) o;
			if (this.elevationDiff == dataSet.elevationDiff) {
				return 0;
			}
			if (this.elevationDiff < dataSet.elevationDiff) {
				return -1;
			}
			return 1;
		}
	}
}
