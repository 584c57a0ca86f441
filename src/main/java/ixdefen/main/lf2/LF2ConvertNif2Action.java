/*
 * Converts a folder of 地籍フォーマット2000 data sets into one NIF2 file per 大字・小字 code pair.
 * actionPerformed checks the license, shows the reusable dialog and validates both folders, then
 * starts a worker thread that reads every .hed file set. The data sets are grouped under
 * "big_small" keys, and each key is passed through three stages in order: district outlines with
 * their labels and 図根点, boundary lines built from four networks, and 筆 polygons with 地番 labels.
 * All three stages add to one NIFData before it is written. Progress and cancellation go through
 * the measure fields inherited from MeasurableAction, which every stage resets and checks.
 */
package ixdefen.main.lf2;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixdefen.check.TextPlacing;
import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2Polygon;
import ixdefen.file.lf2.LF2Reader;
import ixdefen.file.lf2.LF2TcpRec;
import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.NIFWriteAction;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;

/**
 * 地籍フォーマット2000のファイル群をNIF2へ変換するアクション
 */

public class LF2ConvertNif2Action extends MeasurableAction {

	/** 直列化バージョンID */
	private static final long serialVersionUID = 1L;

	/** メニュー名称 */
	private static final String MENU_NAME = "地籍フォーマット2000からNIF2へ変換";

	/** キーコード */
	private static final int KEY_CODE = KeyEvent.VK_UNDEFINED;

	/** 2D/3D区分 */
	private static final boolean IS3D = false;

	/** 注記のずらし量 */
	private static final double OFFSET_Y = 10.0;
	/**
	 * Added to the x of the name annotations; at 0.0 each name shares the x of its code
	 * annotation.
	 */
	private static final double OFFSET_X = 0.0;

	/** ネットワークのタイル当たりのセグメント数 */
	private static final int SEGMENT_PER_TILE = 30;

	/** アプリケーション調整子 */
	private AppMediator appMediator = null;

	/** 入出力ダイアログ */
	private LF2ConvertNif2Dialog lf2ConvertNif2Dialog = null;

	/** 有償版判定 true=有償版 false=無償版 */
	private boolean hasLicense = false;

	/**
	 * コンストラクタ
	 * @param hasLicense 有償版判定 true=有償版 false=無償版
	 * @param appMediator アプリケーション調整子
	 */

	public LF2ConvertNif2Action(
		boolean hasLicense,
		AppMediator appMediator) {

		// The menu label is the menu name with "..." appended.
		super(MENU_NAME + "...");
		this.hasLicense = hasLicense;
		this.appMediator = appMediator;
	}

	/**
	 * アクション実行
	 */

	public void actionPerformed(ActionEvent event) {
	
		// Without a license the user must confirm that some data will not be saved; declining
		// returns before any progress state is initialized.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return;
			}
		}
		
		// 実行の初期化を行う
		super.measureInitialize();

		// ダイアログを表示する

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later runs only re-initialize
		// it, so it keeps its size and position.
		if (lf2ConvertNif2Dialog == null) {
			lf2ConvertNif2Dialog = new LF2ConvertNif2Dialog(MENU_NAME, appMediator);
			lf2ConvertNif2Dialog.initialize();
			lf2ConvertNif2Dialog.pack();
			lf2ConvertNif2Dialog.setLocationToCenter(landFrame);
		}
		else {
			lf2ConvertNif2Dialog.initialize();
		}
		lf2ConvertNif2Dialog.show();

		// isOK is read as soon as show returns; a cancelled dialog ends the action with nothing
		// read or written.
		if (!lf2ConvertNif2Dialog.isOK()) {
			return;
		}
		
		// 結果パネルを表示する

		appMediator.popReportPanel();

		// ステータスバーの前メッセージを消去する
		
		appMediator.messageToStatusbar(null);

		// ファイル（単数/複数）を取得する

		String folderOpen = lf2ConvertNif2Dialog.getFolderOpen();

		// Each folder check below shows a warning and returns before any thread starts, so a bad
		// path never reaches the worker.
		if (folderOpen == null || folderOpen.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File inputDir = new File(folderOpen);
		if (!inputDir.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderOpen + "]がありません");
			return;
		}
		if (!inputDir.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderOpen + "]はフォルダではありません");
			return;
		}
		// listFiles returns null on an I/O error, and an empty folder gives a zero-length array;
		// both cases stop here.
		File[] inputFiles = inputDir.listFiles();
		if (inputFiles == null || inputFiles.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + folderOpen + "]にファイルがありません");
			return;
		}
		
		// The output folder must already exist, because it is never created here; processCode
		// later re-reads this path from the dialog to name each file.
		String folderSave = lf2ConvertNif2Dialog.getFolderSave();
		if (folderSave == null || folderSave.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File saveDir = new File(folderSave);
		if (!saveDir.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderSave + "]がありません");
			return;
		}
		if (!saveDir.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderSave + "]はフォルダではありません");
			return;
		}
		
		// 処理を行う
	
		spawn(inputFiles);
	}
	
	/**
	 * ファイル処理スレッド
	 * @param inputFiles 入力ファイル群
	 */

	private void spawn(File[] inputFiles) {

		// A final local lets the anonymous Runnable capture the file array.
		final File[] inputFiles2 = inputFiles;

		Runnable runnable;

		runnable = new Runnable() {

			public void run() {
				processWithMonitor(inputFiles2);
			}
		};

		// The conversion runs on its own thread, so actionPerformed returns at once while the
		// monitor shows progress.
		new Thread(runnable).start();
	}
	
	/**
	 * 地籍フォーマット2000からNIF2への変換
	 * @param inputFiles 入力ファイル群
	 */
	
	private void processWithMonitor(File[] inputFiles) {
	
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "地籍フォーマット2000からNIF2へ変換開始...");
		appMediator.getLandStatusBar().message("地籍フォーマット2000からNIF2へ変換開始...");

		// 砂時計カーソル

		LandFrame landFrame = appMediator.getLandFrame();
		// The current cursor is saved so the finally block can restore it whatever the outcome.
		Cursor cursor0 = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {

			// The monitor is given this action and spawned before processing starts.
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(appMediator.getLandFrame());
			processFiles(inputFiles);
		}
		catch (OutOfMemoryError error) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		finally {
			landFrame.setCursor(cursor0);
			landReport.report(Reportable.REPORT, "地籍フォーマット2000からNIF2へ変換終了");
			appMediator.showReportLastRow();
			// measureProcessDone is set on success, cancellation and failure alike.
			measureProcessDone = true;
		}
	}
	
	/**
	 * 地籍フォーマット2000ファイル群からNIF2へ変換する
	 * @param inputFiles 地籍フォーマット2000ファイルの配列
	 */
	
	private void processFiles(File[] inputFiles) {

		LandReport landReport = appMediator.getLandReport();
		// One CheckInfo is created per run and passed down to every per-code step.
		CheckInfo checkInfo = new CheckInfo(1000);

		processEntries(inputFiles, checkInfo);
		// The cancel message is shown here once, after processEntries has returned early from
		// whichever code pair was running.
		if (measureCanceled) {
			appMediator.showWarningDialog(MENU_NAME, "処理を途中でキャンセルしました");
			landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
			return;
		}
	}
		
	/**
	 * 大字・小字コード単位の処理振り分け
	 */

	private void processEntries(File[] inputFiles, CheckInfo checkInfo) {

		// LF2ファイルを読み込む
		
		HashMap actionMap = readDataFiles(inputFiles);
		// A null map means readDataFiles has already warned about a code with too many digits, so
		// nothing is converted; an empty map means no .hed set yielded fields.
		if (actionMap == null) {
			return ;
		}
		
		if (actionMap.isEmpty()) {
			return;
		}

		LandReport landReport = appMediator.getLandReport();
		
		// ログ出力状態を設定する
		
		lf2ConvertNif2Dialog.reportOnOff(landReport);
		
		// The entries come from a HashMap, so code pairs are processed in no fixed order.
		Object[] objects = actionMap.entrySet().toArray();
		
		String keyName;
		int bigCode;
		int smallCode;
		LF2Data[] nodeArray;

		for (int i = 0; i < objects.length; i++) {

			Map.Entry entry = (Map.Entry)objects[i];
			keyName = (String)entry.getKey();
			ArrayList nodeList = (ArrayList)entry.getValue();
			int nodeCount = nodeList.size();

			// An empty list is logged and skipped instead of producing an empty file.
			if (nodeCount == 0) {
				ErrorLog.println("LF2ConvertNif2Action::process2 zero size");
				continue;
			}
			nodeArray = new LF2Data[nodeCount];
			for (int j = 0; j < nodeCount; j++) {
				nodeArray[j] = (LF2Data)nodeList.get(j);
			}

			// 大字コード+_+小字コードを取得する

			int index = keyName.indexOf('_');
			// The key has the form "big_small"; the text before the first underscore is the 大字
			// code and the rest is the 小字 code.
			if (index <= 0) {
				ErrorLog.println("LF2ConvertNif2Action::process2 index=" + index);
				continue;
			}
			bigCode = StringUtil.parseInt(keyName.substring(0, index));
			smallCode = StringUtil.parseInt(keyName.substring(index + 1));

			// This becomes the monitor's first line, for example "2/5 大字コード=12 小字コード=3".
			String middleText = (i + 1) + "/" + objects.length + " 大字コード=" + bigCode + " 小字コード=" + smallCode;
			measureString0 = middleText;

			processCode(bigCode, smallCode, nodeArray, checkInfo);
			// A cancel inside one code pair stops the whole loop, and later pairs are not started.
			if (measureCanceled) {
				return;
			}
		}
	}
	
	/**
	 * 大字・小字コード単位の処理
	 */
	
	private void processCode(
		int bigCode,
		int smallCode,
		LF2Data[] nodeArray,
		CheckInfo checkInfo) {
	
		// 大字小字コードから保存ファイル名称を生成する

		String fileName =
			Fmt.fmtZero(bigCode, lf2ConvertNif2Dialog.getPlaceBig())
				+ "_"
				+ Fmt.fmtZero(smallCode, lf2ConvertNif2Dialog.getPlaceSmall())
				+ ".dat";

		// 作業用NIFDataを生成する

		String folderSave = lf2ConvertNif2Dialog.getFolderSave();
		// The file is named with both codes formatted by Fmt.fmtZero using the dialog's digit
		// counts, plus ".dat", inside the output folder.
		File saveFile = new File(folderSave, fileName);

		NIFData nifData = new NIFData(saveFile.getAbsolutePath(), saveFile.getName());
		
		// 大字小字コードのポリゴンを処理する
	
		processPolygon(bigCode, smallCode, nodeArray, nifData, checkInfo);
		// All three stages add to the same nifData; a cancel after any stage returns without
		// writing the file.
		if (measureCanceled) {
			return;
		}

		// 大字小字コードの界線群を処理する

		processBoundary(bigCode, smallCode, nodeArray, nifData, checkInfo);
		if (measureCanceled) {
			return;
		}

		// 大字小字コードの筆群を処理する
	
		processField(bigCode, smallCode, nodeArray, nifData, checkInfo);
		if (measureCanceled) {
			return;
		}

		// 大字小字コードNIFファイルを保存する

		measureString1 = "保存 " + saveFile.getAbsolutePath();
		// The counts are reset so the monitor shows no stale progress while saving.
		measureCountAll = 0;
		measureCountCurrent = 0;
		
		// 範囲を設定する
		
		Rect3d rect3d = nifData.getBoundingBox();
		// If the stages added nothing, there is no bounding box, and this code pair is only logged
		// with no file written.
		if (rect3d == null) {
			ErrorLog.println("LF2ConvertNif2Action::process3 null rect3d " + saveFile.getName());
			return;
		}
		// The sheet rectangle is the x/y extent of the 3D bounding box, with z dropped.
		nifData.setSheetRect(new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY));
		
		// 縮尺を設定する
		
		int scale = lf2ConvertNif2Dialog.getMapScale();
		// The dialog's single map scale is used for both scale values.
		nifData.setScale(scale, scale);

		// The unlicensed state is passed on as a flag to the shared NIF writer.
		NIFWriteAction.writeProcessNif(nifData, saveFile, null, !hasLicense, appMediator);
	}
	
	/**
	 * 大字小字コードのポリゴンを処理する
	 */

	private void processPolygon(
		int bigCode,
		int smallCode,
		LF2Data[] nodeArray,
		NIFData nifData,
		CheckInfo checkInfo) {
	
		LandReport landReport = appMediator.getLandReport();

		measureString1 = "大字・小字ポリゴン";
		measureCountAll = 0;
		measureCountCurrent = 0;
	
		// 小字名称を個別に取得する
		
		String smallName = null;
		// The first data set that returns a name for this code pair supplies it; if none does, the
		// labels fall back to the 大字 name.
		for (int i = 0; i < nodeArray.length; i++) {
			smallName = nodeArray[i].getSmallName(bigCode, smallCode);
			if (smallName != null) {
				break;
			}
		}
		if (smallName == null) {
			landReport.report(Reportable.WARNING, "大字コード" + bigCode + "小字コード" + smallCode + "の小字名称が取得できませんでした");
		}
		
		// 取得した節点群から大字小字コード単位のポリゴン群を作る

		LF2Polygon polygon = new LF2Polygon(null);
		polygon.processCreate(nodeArray, false, false, bigCode, smallCode);
		ArrayList arrayList = polygon.getOutline();

		// A null outline list ends only this stage; processCode still runs the boundary and field
		// stages.
		if (arrayList == null) {
			ErrorLog.println("LF2ConvertNif2Action::process3 null arrayList");
			return;
		}

		int polygonCount = arrayList.size();
	
		landReport.report(
			Reportable.REPORT,
			"大字コード="
				+ bigCode
				+ " 小字コード="
				+ smallCode
				+ " : 大字・小字ポリゴンの数="
				+ polygonCount);

		// With no outlines, base points are not handled either, because their inside test needs
		// these polylines.
		if (polygonCount == 0) {
			ErrorLog.println("LF2ConvertNif2Action::process3 zero polygon");
			return ;
		}
		
		Polyline3d[] polyline3dArray = new Polyline3d[polygonCount];
	
		//処理2 ポリゴンから注記を生成する
		
		for (int i = 0; i < polygonCount; i++) {

			polyline3dArray[i] = (Polyline3d)arrayList.get(i);
			// Repeated points are removed before the area is taken and before the outline is
			// stored.
			polyline3dArray[i].removeSamePoint();
			double area2d = polyline3dArray[i].getArea2D();
			
			// ポリゴンを保存する

			if (lf2ConvertNif2Dialog.isSaveBigPolygon()) {
				// Both layer flags are tested separately, so one outline may be stored in the 大字
				// layer and the 小字 layer.
				nifData.addPolygon(lf2ConvertNif2Dialog.getLayerBigPolygon(), 0, lf2ConvertNif2Dialog.getLineBigPolygon(), polyline3dArray[i].size(), polyline3dArray[i].getX(), polyline3dArray[i].getY(), polyline3dArray[i].getZ(),IS3D);
			}
			if (lf2ConvertNif2Dialog.isSaveSmallPolygon()) {
				nifData.addPolygon(lf2ConvertNif2Dialog.getLayerSmallPolygon(), 0, lf2ConvertNif2Dialog.getLineSmallPolygon(), polyline3dArray[i].size(), polyline3dArray[i].getX(), polyline3dArray[i].getY(), polyline3dArray[i].getZ(),IS3D);
			}
			
			// Only outlines with a negative getArea2D get labels; for example, an area of -250
			// gives 250 > 0 and is labelled, while zero or positive areas are skipped.
			if (-area2d <= 0.0) {
				continue;
			}

			//注記を配置する
			
			Point3d point3d = null;
			// The 大字 name always comes from the first data set in the group.
			String bigName = nodeArray[0].getBigName(bigCode);
			if (smallName != null) {
				point3d = TextPlacing.getInsidePoint(smallName, lf2ConvertNif2Dialog.getMapScale(), lf2ConvertNif2Dialog.getTextWidth(), lf2ConvertNif2Dialog.getTextHeight(), polyline3dArray[i].size(), polyline3dArray[i].getX(), polyline3dArray[i].getY(), polyline3dArray[i].getZ());
			} else if (bigName != null) {
				point3d = TextPlacing.getInsidePoint(bigName, lf2ConvertNif2Dialog.getMapScale(), lf2ConvertNif2Dialog.getTextWidth(), lf2ConvertNif2Dialog.getTextHeight(), polyline3dArray[i].size(), polyline3dArray[i].getX(), polyline3dArray[i].getY(), polyline3dArray[i].getZ());
			}
			
			// Labels are placed only when TextPlacing finds an inside point for the chosen name;
			// otherwise a warning is reported and the outline keeps no labels.
			if (point3d == null) {
				landReport.report(Reportable.WARNING, "大字コード" + bigCode + "小字コード" + smallCode + "のポリゴンの中心位置が計算できませんでした");
			} else {

				if (lf2ConvertNif2Dialog.isSaveBigCode()) {
					// If the point 5 above the label point is outside the outline, the point is
					// moved down 5. With y=100 and 105 outside, y becomes 95: the code and 大字 name
					// go at 100 and the 小字 lines at 90. The shift happens only when the 大字 code is
					// saved.
					if (!Geom2d.isInsideAngle(point3d.x, point3d.y + 5, polyline3dArray[i].size(), polyline3dArray[i].getX(), polyline3dArray[i].getY(), false, false)) {
						Chk.wrt("LF2ConvertNif2Action::process3 shift " + point3d.x + " " + point3d.y);
						point3d.y -= 5;
					}
					nifData.addAnnotation(lf2ConvertNif2Dialog.getLayerBigCode(), 0, lf2ConvertNif2Dialog.getLineBigCode(), point3d.x, point3d.y + 5, Fmt.fmtZero(bigCode, lf2ConvertNif2Dialog.getPlaceBig()), IS3D, 0.0);
				}
	
				if (bigName != null && bigName.length() > 0) {
					if (lf2ConvertNif2Dialog.isSaveBigName()) {
						nifData.addAnnotation(lf2ConvertNif2Dialog.getLayerBigName(), 0, lf2ConvertNif2Dialog.getLineBigName(), point3d.x + OFFSET_X, point3d.y + 5, bigName, IS3D, 0.0);
					}
				}
	
				if (lf2ConvertNif2Dialog.isSaveSmallCode()) {
					nifData.addAnnotation(lf2ConvertNif2Dialog.getLayerSmallCode(), 0, lf2ConvertNif2Dialog.getLineSmallCode(), point3d.x, point3d.y - 5, Fmt.fmtZero(smallCode, lf2ConvertNif2Dialog.getPlaceSmall()), IS3D, 0.0);
				}
					
				if (smallName != null && smallName.length() > 0) {
					if (lf2ConvertNif2Dialog.isSaveSmallName()) {
						nifData.addAnnotation(lf2ConvertNif2Dialog.getLayerSmallName(), 0, lf2ConvertNif2Dialog.getLineSmallName(), point3d.x + OFFSET_X, point3d.y - 5, smallName, IS3D, 0.0);
					}
				}
			}
		}
		
		// 処理2 図根点を生成する
		
		int basePointCount = 0;
		// Each 図根点 of every data set is tested against the outlines; this stage has already
		// returned before this point if there are no outlines.
		for (int j = 0; j < nodeArray.length; j++) {
			LF2TcpRec[] tcpArray = nodeArray[j].getTcpArray();
			if (tcpArray != null) {
				measureString1 = "図根点";
				measureCountAll = tcpArray.length;
				for (int k = 0; k < tcpArray.length; k++) {
					measureCountCurrent = k;
					for (int i = 0; i < polyline3dArray.length; i++) {
						// The first outline containing the point takes it: the symbol and name are
						// added once, the count rises once, and the break stops further tests.
						if (Geom2d.isInsideAngle(tcpArray[k].getCoordX(), tcpArray[k].getCoordY(), polyline3dArray[i].size(), polyline3dArray[i].getX(), polyline3dArray[i].getY(), true, true)) {
							if (lf2ConvertNif2Dialog.isSaveBasePoint()) {
								nifData.addSymbol(lf2ConvertNif2Dialog.getLayerBasePoint(), 0, lf2ConvertNif2Dialog.getLineBasePoint(), tcpArray[k].getCoordX(), tcpArray[k].getCoordY(), tcpArray[k].getCoordZ(), IS3D);
							}
							String pointName = tcpArray[k].getPointName();
							if (pointName != null && pointName.length() > 0) {
								if (lf2ConvertNif2Dialog.isSaveBaseName()) {
									nifData.addAnnotation(lf2ConvertNif2Dialog.getLayerBaseName(), 0, lf2ConvertNif2Dialog.getLineBaseName(), tcpArray[k].getCoordX(), tcpArray[k].getCoordY(), tcpArray[k].getPointName(), IS3D, 0.0);
								}
							}
							basePointCount++;
							break;
						}
					}
				}
			}
		}

		landReport.report(Reportable.REPORT,
			"大字コード="
				+ bigCode
				+ " 小字コード="
				+ smallCode
				+ " : 図根点の数="
				+ basePointCount);
	}

	/**
	 * 大字小字コードの界線群を処理する
	 */
	
	private void processBoundary(
		int bigCode,
		int smallCode,
		LF2Data[] nodeArray,
		NIFData nifData,
		CheckInfo checkInfo) {
		
		LandReport landReport = appMediator.getLandReport();

		measureString1 = "市区町村界線・大字界線・小字界線・筆界線";
		measureCountAll = 0;
		measureCountCurrent = 0;

		// 範囲を計算する
		
		Rect2d boundingBox = new Rect2d();
		
		int nodeCount = 0;
		// The networks span the union of all data set boxes and are sized with the total point
		// count of the group.
		for (int i = 0; i < nodeArray.length; i++) {
			boundingBox.expand(nodeArray[i].getBoundingBox());
			nodeCount += nodeArray[i].getPntCount();
		}
		
		// ＊Cityネットワークを生成する
		
		NetWork networkCity = new NetWork(boundingBox, nodeCount, SEGMENT_PER_TILE);

		// ＊Bigネットワークを生成する

		NetWork networkBig = new NetWork(boundingBox, nodeCount, SEGMENT_PER_TILE);

		// ＊Smallネットワークを生成する
		
		NetWork networkSmall = new NetWork(boundingBox, nodeCount, SEGMENT_PER_TILE);

		// ＊Houseネットワークを生成する
		
		NetWork networkHouse = new NetWork(boundingBox, nodeCount, SEGMENT_PER_TILE);

		// With the duplicate option, each higher-level boundary segment is also added to every
		// lower-level network, so lower lines stay closed where a higher boundary runs.
		boolean isDuplicate = lf2ConvertNif2Dialog.isDuplicate();

		for (int j = 0; j < nodeArray.length; j++) {

			LF2Field[] fieldArray = nodeArray[j].getFieldArray();
			if (fieldArray == null) {
				continue;
			}
			
			// 大字小字コードの筆を処理する
			
			for (int i = 0; i < fieldArray.length; i++) {

				// Fields of other code pairs in the same data set are skipped.
				if (fieldArray[i].getBigCode() != bigCode
					|| fieldArray[i].getSmallCode() != smallCode) {
					continue;
				}
				
				int pointCount = fieldArray[i].getCount();
				double[] xArray = fieldArray[i].getX();
				double[] yArray = fieldArray[i].getY();
				double[] zArray = fieldArray[i].getZ();
				
				// ＊＊界線のアークを追加する
				// 上位の界線は重複指定時に下位のネットワークにも加える
				
				int j1 = 0;
				// Each consecutive point pair forms one segment, and its kind is read at the start
				// index j1; for 4 points the segments are 0-1, 1-2 and 2-3, and fewer than 2
				// points give none.
				for (int j2 = 1; j2 < pointCount; j2++) {
					// switch文では定数値のみ使用可能のこと！ 
					switch (fieldArray[i].getSegmentKind(j1)) {
						// Kind 4 goes to the 市区町村 network, and with duplicates also to the 大字, 小字
						// and 筆 networks.
						case 4 :
							{
								networkCity.addLink(
										xArray[j1],
										yArray[j1],
										zArray[j1],
										fieldArray[i],
										xArray[j2],
										yArray[j2],
										zArray[j2],
										fieldArray[i],
										fieldArray[i],
										true);
								if (isDuplicate) {
									networkBig.addLink(
											xArray[j1],
											yArray[j1],
											zArray[j1],
											fieldArray[i],
											xArray[j2],
											yArray[j2],
											zArray[j2],
											fieldArray[i],
											fieldArray[i],
											true);
									networkSmall.addLink(
											xArray[j1],
											yArray[j1],
											zArray[j1],
											fieldArray[i],
											xArray[j2],
											yArray[j2],
											zArray[j2],
											fieldArray[i],
											fieldArray[i],
											true);
									networkHouse.addLink(
											xArray[j1],
											yArray[j1],
											zArray[j1],
											fieldArray[i],
											xArray[j2],
											yArray[j2],
											zArray[j2],
											fieldArray[i],
											fieldArray[i],
											true);
								}
							}
							break;
						// Kind 3 goes to the 大字 network, and with duplicates also to the 小字 and 筆
						// networks.
						case 3 :
							{
								networkBig.addLink(
										xArray[j1],
										yArray[j1],
										zArray[j1],
										fieldArray[i],
										xArray[j2],
										yArray[j2],
										zArray[j2],
										fieldArray[i],
										fieldArray[i],
										true);
								if (isDuplicate) {
									networkSmall.addLink(
											xArray[j1],
											yArray[j1],
											zArray[j1],
											fieldArray[i],
											xArray[j2],
											yArray[j2],
											zArray[j2],
											fieldArray[i],
											fieldArray[i],
											true);
									networkHouse.addLink(
											xArray[j1],
											yArray[j1],
											zArray[j1],
											fieldArray[i],
											xArray[j2],
											yArray[j2],
											zArray[j2],
											fieldArray[i],
											fieldArray[i],
											true);
								}
							}
							break;
						// Kind 2 goes to the 小字 network, and with duplicates also to the 筆
						// network.
						case 2 :
							{
								networkSmall.addLink(
										xArray[j1],
										yArray[j1],
										zArray[j1],
										fieldArray[i],
										xArray[j2],
										yArray[j2],
										zArray[j2],
										fieldArray[i],
										fieldArray[i],
										true);
								if (isDuplicate) {
									networkHouse.addLink(
											xArray[j1],
											yArray[j1],
											zArray[j1],
											fieldArray[i],
											xArray[j2],
											yArray[j2],
											zArray[j2],
											fieldArray[i],
											fieldArray[i],
											true);
								}
							}
							break;
						case 1 :
							{
								networkHouse.addLink(
										xArray[j1],
										yArray[j1],
										zArray[j1],
										fieldArray[i],
										xArray[j2],
										yArray[j2],
										zArray[j2],
										fieldArray[i],
										fieldArray[i],
										true);
							}
							break;
						// Segments of any other kind are left out of every network.
						default :
							break;
					}
					// j1 always stays one behind j2, so the segment start advances with the loop.
					j1++;
				}
			}
		}

		// NIFに書き込む

		ArrayList arrayList = new ArrayList(10000);

		// 処理2 ＊＊市区町村界線を作る
		 
		int nPath = networkCity.getAllPath(arrayList);
	
		landReport.report(Reportable.REPORT,
			"大字コード="
				+ bigCode
				+ " 小字コード="
				+ smallCode
				+ " : 市区町村界線のポリライン数="
				+ nPath);


		// Polylines are built and reduced for each path even when the layer is not saved; only the
		// add call is skipped.
		if (nPath > 0) {
			Object[] objects = arrayList.toArray();
			for (int i = 0; i < objects.length; i++) {
				Polyline3d polyline3d = ((NetPath)objects[i]).createPolyline3d();
				polyline3d.removeSamePoint();
				if (lf2ConvertNif2Dialog.isSaveCityBoundary()) {
					nifData.addPolyline(lf2ConvertNif2Dialog.getLayerCityBoundary(), 0, lf2ConvertNif2Dialog.getLineCityBoundary(), polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), IS3D);
				}
			}
		}

		// 処理2 ＊＊大字界線を作る
		
		nPath = networkBig.getAllPath(arrayList);
		
		landReport.report(Reportable.REPORT,
			"大字コード="
				+ bigCode
				+ " 小字コード="
				+ smallCode
				+ " : 大字界線のポリライン数="
				+ nPath);

		if (nPath > 0) {
			Object[] objects = arrayList.toArray();
			for (int i = 0; i < objects.length; i++) {
				Polyline3d polyline3d = ((NetPath)objects[i]).createPolyline3d();
				polyline3d.removeSamePoint();
				if (lf2ConvertNif2Dialog.isSaveBigBoundary()) {
					nifData.addPolyline(lf2ConvertNif2Dialog.getLayerBigBoundary(), 0, lf2ConvertNif2Dialog.getLineBigBoundary(), polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), IS3D);
				}
			}
		}

		// 処理2 ＊＊小字界線を作る
		
		nPath = networkSmall.getAllPath(arrayList);
		
		landReport.report(Reportable.REPORT,
			"大字コード="
				+ bigCode
				+ " 小字コード="
				+ smallCode
				+ " : 小字界線のポリライン数="
				+ nPath);

		if (nPath > 0) {
			Object[] objects = arrayList.toArray();
			for (int i = 0; i < objects.length; i++) {
				Polyline3d polyline3d = ((NetPath)objects[i]).createPolyline3d();
				polyline3d.removeSamePoint();
				if (lf2ConvertNif2Dialog.isSaveSmallBoundary()) {
					nifData.addPolyline(lf2ConvertNif2Dialog.getLayerSmallBoundary(), 0, lf2ConvertNif2Dialog.getLineSmallBoundary(), polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), IS3D);
				}
			}
		}

		// 処理2 ＊＊筆界線を作る
		
		nPath = networkHouse.getAllPath(arrayList);
		
		landReport.report(Reportable.REPORT,
			"大字コード="
				+ bigCode
				+ " 小字コード="
				+ smallCode
				+ " : 筆界線のポリライン数="
				+ nPath);

		if (nPath > 0) {
			Object[] objects = arrayList.toArray();
			for (int i = 0; i < objects.length; i++) {
				Polyline3d polyline3d = ((NetPath)objects[i]).createPolyline3d();
				polyline3d.removeSamePoint();
				if (lf2ConvertNif2Dialog.isSaveHouseBoundary()) {
					nifData.addPolyline(lf2ConvertNif2Dialog.getLayerHouseBoundary(), 0, lf2ConvertNif2Dialog.getLineHouseBoundary(), polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), IS3D);
				}
			}
		}
	}

	/**
	 * 大字小字コードの筆群を処理する
	 */
	
	private void processField(
		int bigCode,
		int smallCode,
		LF2Data[] nodeArray,
		NIFData nifData,
		CheckInfo checkInfo) {
	
		LandReport landReport = appMediator.getLandReport();

		measureString1 = "筆・長狭物図形";
		measureCountAll = 0;
		measureCountCurrent = 0;
		
		int houseCount = 0;
		int undefinedCount = 0;
		int landCount = 0;

		for (int j = 0; j < nodeArray.length; j++) {
			LF2Field[] fieldArray = nodeArray[j].getFieldArray();
			if (fieldArray == null) {
				continue;
			}
			// The monitor total is reset to each data set's field count, so progress restarts for
			// every data set.
			measureCountAll = fieldArray.length;
	
			// 大字小字コードの筆を処理する
			for (int i = 0; i < fieldArray.length; i++) {
				measureCountCurrent = i;
				// Cancellation is checked once per field, so this is the finest point at which a
				// run stops.
				if (measureCanceled) {
					return;
				}
				if (fieldArray[i].getBigCode() != bigCode || fieldArray[i].getSmallCode() != smallCode) {
					continue;
				}
				// The polygon is built from the raw field coordinates with repeated points
				// removed; these reduced arrays are used for both the polygon and the label
				// placement.
				Polyline3d polyline3d = new Polyline3d(fieldArray[i].getCount(), fieldArray[i].getX(), fieldArray[i].getY(), fieldArray[i].getZ());
				polyline3d.removeSamePoint();
				int nPntCount = polyline3d.size();
				double[] xArray = polyline3d.getX();
				double[] yArray = polyline3d.getY();
				double[] zArray = polyline3d.getZ();
				
				// 筆・長狭物図形を処理する
				
				LF2AtrRec atrRec = fieldArray[i].getAtrRec();
				// A field with no attribute record gets no polygon and no label, and a warning is
				// reported.
				if (atrRec == null) {
					landReport.report(Reportable.WARNING,
						"大字コード" + bigCode + "小字コード" + smallCode + " 地番=" + fieldArray[i].getPlaceName() +"の筆・長狭物図形に対応する筆図形情報がありません");
					continue;
				}
				
				// Statuses 1 and 3 and the pair 5/6 each go to their own layer and count.
				switch (getPlaceStatus(atrRec)) {
					// 筆
					case 1 :
						{
							if (lf2ConvertNif2Dialog.isSaveHousePolygon()) {
								nifData.addPolygon(lf2ConvertNif2Dialog.getLayerHousePolygon(), 0, lf2ConvertNif2Dialog.getLineHousePolygon(), nPntCount, xArray, yArray, zArray, IS3D);
							}
							houseCount++;
						}
						break;
					// 筆界未定地
					case 3 :
						{
							if (lf2ConvertNif2Dialog.isSaveUndefPolygon()) {
								nifData.addPolygon(lf2ConvertNif2Dialog.getLayerUndefPolygon(), 0, lf2ConvertNif2Dialog.getLineUndefPolygon(), nPntCount, xArray, yArray, zArray, IS3D);
							}
							undefinedCount++;
						}
						break;
					// 長狭物
					case 5 :
					case 6 :
						{
							if (lf2ConvertNif2Dialog.isSaveLongPolygon()) {
								nifData.addPolygon(lf2ConvertNif2Dialog.getLayerLongPolygon(), 0, lf2ConvertNif2Dialog.getLineLongPolygon(), nPntCount, xArray, yArray, zArray, IS3D);
							}
							landCount++;
						}
						break;
					default :
						{
							// This continue applies to the field loop, so a field with any other
							// status (for example 8) gets neither a polygon nor a label.
							continue;
						}
				}
				
				// 地番名称の2個目以降のハイフンを削除する
				
				String placeName = fieldArray[i].getPlaceName();
				// For example, "12‐3‐4" becomes "12‐34".
				placeName = removeSecondHyphen(placeName);

				// An empty or missing 地番 leaves the polygon stored but unlabelled.
				if (placeName == null || placeName.length() == 0) {
					continue;
				}
				String halfString = StringUtil.getHalfString(placeName);
				
				// 地番注記をポリゴンの中央部に配置する
				
				Point3d insidePoint = null;
				
				// The same converted text is used to size the placement and as the stored
				// annotation.
				insidePoint = TextPlacing.getInsidePoint(halfString, lf2ConvertNif2Dialog.getMapScale(), lf2ConvertNif2Dialog.getTextWidth(), lf2ConvertNif2Dialog.getTextHeight(), nPntCount, xArray, yArray, zArray);
				if (insidePoint == null) {
					landReport.report(Reportable.WARNING,
						"大字コード" + bigCode + "小字コード" + smallCode + " 地番=" + fieldArray[i].getPlaceName() +"筆・長狭物図形の中心位置が計算できませんでした");
				} else {
					if (lf2ConvertNif2Dialog.isSaveHouseName()) {
						nifData.addAnnotation(lf2ConvertNif2Dialog.getLayerHouseName(), 0, lf2ConvertNif2Dialog.getLineHouseName(), insidePoint.x, insidePoint.y, halfString, IS3D, 0.0);
					}
				}
			}
		}

		// The three counts cover every status-1, 3, 5 and 6 field, including those whose polygon
		// layer was not saved.
		landReport.report(Reportable.REPORT,
			"大字コード="
				+ bigCode
				+ " 小字コード="
				+ smallCode
				+ " : 筆ポリゴン数="
				+ houseCount);
	
		landReport.report(Reportable.REPORT,
			"大字コード="
				+ bigCode
				+ " 小字コード="
				+ smallCode
				+ " : 長狭物ポリゴン数="
				+ landCount);	

		landReport.report(Reportable.REPORT,
			"大字コード="
				+ bigCode
				+ " 小字コード="
				+ smallCode
				+ " : 筆界未定地ポリゴン数="
				+ undefinedCount);	
	}
	
	/**
	 * LF2ファイル群を読み込む
	 */
	
	private HashMap readDataFiles(File[] inputFiles) {
		
		// The digit counts are read once and used for every field of every file.
		int placeBig = lf2ConvertNif2Dialog.getPlaceBig();
		int placeSmall = lf2ConvertNif2Dialog.getPlaceSmall();
		
		HashMap nodeMap = new HashMap();

		for (int i = 0; i < inputFiles.length; i++) {
			
			// Only .hed files start a read; the reader loads the rest of each set from that path.
			if (!StringUtil.isSameExtension(inputFiles[i].getName(), ".hed")) {
				continue;
			}

			// LF2ファイルを読み込む
			
			LF2Data lf2Node = readDataFile(inputFiles[i]);
			// Sets that fail to read or have no fields are skipped without stopping the run.
			if (lf2Node == null) {
				continue;
			}

			LF2Field[] fieldArray = lf2Node.getFieldArray();
			if (fieldArray == null) {
				continue;
			}

			for (int j = 0; j < fieldArray.length; j++) {
				
				int bigCode = fieldArray[j].getBigCode();
				int smallCode = fieldArray[j].getSmallCode();

				// 桁数をチェックする

				if (String.valueOf(bigCode).length() > placeBig) {
					// The check counts the characters of the decimal form, so a code of 12345
					// against 4 digits gives 5 > 4 and fails.
					appMediator.showWarningDialog(
						MENU_NAME,
						inputFiles[i].getAbsolutePath() + "の大字コード=" + bigCode + "が指定された桁数" + placeBig + "より大きい");
					// One oversized code abandons the whole conversion, including files already
					// read.
					return null;
				}
				if (String.valueOf(smallCode).length() > placeSmall) {
					appMediator.showWarningDialog(
						MENU_NAME,
						inputFiles[i].getAbsolutePath() + "の小字コード=" + smallCode + "が指定された桁数" + placeSmall + "より大きい");
					return null;
				}

				// マップに加える
			
				String key = bigCode + "_" + smallCode;
				// One data set can be filed under several keys when its fields carry different
				// code pairs.
				ArrayList nodeList = (ArrayList)nodeMap.get(key);

				if (nodeList == null) {
					nodeList = new ArrayList(1);
					nodeList.add(lf2Node);
					nodeMap.put(key, nodeList);
				}
				else {
					// The contains check keeps a data set from being listed twice when several of
					// its fields share one code pair.
					if (!nodeList.contains(lf2Node)) {
						nodeList.add(lf2Node);
					}
				}
			}
		}
		return nodeMap;
	}

	/**
	 * LF2ファイルを読み込む
	 */
	
	private LF2Data readDataFile(File inputFile) {
	
		LandReport landReport = appMediator.getLandReport();
		// The node takes the file name and full path, and the reader fills it in.
		LF2Data lf2Node = new LF2Data(inputFile.getName(), inputFile.getAbsolutePath());
		LF2Reader lf2Reader = new LF2Reader();

		try {
			// A false return from the reader and each of the three caught exceptions all lead to
			// null, so that file is skipped.
			if (!lf2Reader.readFileSet(
				inputFile.getAbsolutePath(),
				true,
				false,
				false,
				lf2Node,
				landReport,
				true,
				appMediator.getLandFrame())) {
				return null;
			}
		}
		catch (FileNotFoundException exception) {
			exception.printStackTrace();
			return null;
		}
		catch (IncorrectFormatException exception) {
			exception.printStackTrace();
			return null;
		}
		catch (ParsingErrorException exception) {
			exception.printStackTrace();
			return null;
		}
		// The summary of a set is reported only after it has been read successfully.
		lf2Node.report(true, landReport);

		return lf2Node;
	}
	
	/**
	 * 筆図形座標属性レコードから対応する現行の地番状態定数を取得する
	 */

	private int getPlaceStatus(LF2AtrRec atrRec) {

		int placeStatus = atrRec.getPlaceStatus();
		// Any stored status from 1 to 9 is returned unchanged; only other values fall through to
		// inferring the status from the name.
		switch (placeStatus) {
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
				return placeStatus;
			default :
		}

		// 地番状態が未設定の場合は地番名称から判定する
	
		String placeStatusData = atrRec.getPlaceName();
		// An empty or missing name counts as a plain 筆 (1).
		if (placeStatusData == null || placeStatusData.length() == 0) {
			return 1;
		}
		// The prefixes are tested in order: "白地" gives 5, "筆界未定" gives 3, "道", "水" and "堤" give 6,
		// and "不" gives 8, which processField later skips.
		if (placeStatusData.indexOf("白地") == 0) {
			Chk.wrt("LF2ConvertNif2Action::getPlaceStatus 白地");
			return 5;
		}
		if (placeStatusData.indexOf("筆界未定") == 0) {
			Chk.wrt("LF2ConvertNif2Action::getPlaceStatus 筆界未定");
			return 3;
		}
		if (placeStatusData.indexOf("道") == 0) {
			Chk.wrt("LF2ConvertNif2Action::getPlaceStatus 道");
			return 6;
		}
		if (placeStatusData.indexOf("水") == 0) {
			Chk.wrt("LF2ConvertNif2Action::getPlaceStatus 水");
			return 6;
		}
		if (placeStatusData.indexOf("堤") == 0) {
			Chk.wrt("LF2ConvertNif2Action::getPlaceStatus 堤");
			return 6;
		}
		if (placeStatusData.indexOf("不") == 0) {
			Chk.wrt("LF2ConvertNif2Action::getPlaceStatus 不");
			return 8;
		}
		// The name is known to be non-empty here, so charAt(0) is always valid.
		char code = placeStatusData.charAt(0);

		// A name that starts with a full-width or ASCII digit, such as "12-3", is a 筆 (1).
		if (StringUtil.isFullDigit(code)) {
			return 1;
		}
		if (Character.isDigit(code)) {
			return 1;
		}
		// Any other leading character, for example "山林", is treated as 長狭物 (6).
		return 6;
	}

	/**
	 * 2個目以降のハイフンを削除する
	 */

	private String removeSecondHyphen(String string) {

		// Null is passed straight through, and processField then skips the label.
		if (string == null) {
			return string;
		}
		int length = string.length();
		StringBuffer stringBuffer = new StringBuffer(length);

		// 最初のハイフンかどうかの判定

		boolean isFirst = true;
		for (int i = 0; i < length; i++) {
			char code = string.charAt(i);
			// Both hyphen characters count toward the first one, so in "1－2‐3" the "‐" is dropped;
			// the ASCII '-' is not treated as a hyphen here and is always kept.
			if (code == '‐' || code == '－') {
				if (isFirst) {
					stringBuffer.append(code);
					isFirst = false;
				} else {
					continue;
				}
			} else {
				stringBuffer.append(code);
			}
		}
		// A string with one hyphen or none comes back with the same characters.
		return stringBuffer.toString();
	}

}
