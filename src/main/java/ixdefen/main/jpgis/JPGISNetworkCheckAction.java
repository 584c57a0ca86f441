/*
 * Lets the user check road-like line networks in JPGIS-XML data for two faults: paths that are too
 * short, and pairs of endpoints that nearly touch. The action shows a dialog, then runs the check
 * on a new thread through process0, process1 and process2. process2 collects JPGISData either by
 * reading the chosen files from a folder or by taking the already-open data whose file names
 * match. process3 builds one NetWork from the live curves, or one per type value, and process4
 * sends each network to processShortPath and processTermSpace. Their findings go into CheckInfo
 * objects, which are then registered with the mediator. The dialog field and the inherited
 * measurement fields are the only state shared between the UI thread and the worker thread.
 */
package ixdefen.main.jpgis;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SortDouble;

import org.jogamp.vecmath.Point3d;

/**
* JPGIS-XML ネットワークチェックアクション
*/
public class JPGISNetworkCheckAction extends MeasurableAction {
	/** メニュー名称*/
	private static final String MENU_NAME = "JPGIS-XML ネットワークチェック";
	/**
	* ネットワーク格子1片あたりの端点数
	*/
	private static final int POINT_PER_TILE = 30;
	/** 種別*/
	private static final String[] TYPE_NAME = {"種別", "type"};
	/** 種別 庭園路等*/
	private static final String TYPE_GARDEN = "庭園路等";
	/** アプリケーションのメディエータ*/
	private AppMediator appMediator;
	/** JPGIS-XML ネットワークチェックダイアログ*/
	private JPGISNetworkCheckDialog jpgisNetworkCheckDialog;
	/**
	* 構築子
	* @param appMediator アプリケーションのメディエータ
	*/
	public JPGISNetworkCheckAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	/**
	* アクション実行
	* @param e アクションイベント
	*/
	public void actionPerformed(ActionEvent e) {
		// Runs the inherited measurement setup first on every call, even when the user later
		// cancels the dialog.
		super.measureInitialize();
		LandFrame landFrame = this.appMediator.getLandFrame();
		// The dialog is built, packed and centred only once and is reused afterwards. initialize
		// is called on both branches, so each showing starts from the dialog's own initial state.
		if (this.jpgisNetworkCheckDialog == null) {
			this.jpgisNetworkCheckDialog = new JPGISNetworkCheckDialog(MENU_NAME, this.appMediator);
			this.jpgisNetworkCheckDialog.initialize();
			this.jpgisNetworkCheckDialog.pack();
			this.jpgisNetworkCheckDialog.setLocationToCenter(landFrame);
		} else {
			this.jpgisNetworkCheckDialog.initialize();
		}
		//入力
		this.jpgisNetworkCheckDialog.show();
		// If the user did not confirm, the method returns before the report panel or status bar is
		// touched and before any thread is started.
		if (!this.jpgisNetworkCheckDialog.isOK()) return;
		//初期化
		this.appMediator.popReportPanel();		
		this.appMediator.messageToStatusbar(null);
		//別スレッドで実行
		this.spawn();
	}
	/**
	* 実行をスレッドとして起動する
	*/	
	private void spawn() {
		// The check runs on a plain new thread, so actionPerformed returns to the event thread at
		// once. All later UI calls are made from that worker thread.
		Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};
		(new Thread(runnable)).start();
	}
	/**
	* 処理0
	*/
	private void process0() {
		LandFrame landFrame = this.appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The cursor saved just above is put back in the finally block, so the wait cursor is
		// cleared however process1 ends.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor is given this action and started before the work begins. process2 writes
			// measureString0 later so the monitor has progress text to show.
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(this.appMediator.getLandFrame());
			this.process1();
		}
		catch (OutOfMemoryError e) {
			// Only OutOfMemoryError is handled here. Any other throwable leaves run() after the
			// finally block has restored the cursor.
			e.printStackTrace();
			//ガベージコレクタの処理をうながしてみる
			System.gc();
			LandReport landReport = this.appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			landFrame.setCursor(cursor);
			// Set in finally, so the done flag is raised after success, after running out of
			// memory, and after any other failure.
			super.measureProcessDone = true;
		}
	}
	/**
	* 処理1
	*/
	private void process1() {
		Performance performance = new Performance();
		LandReport landReport = this.appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		this.appMediator.messageToStatusbar(MENU_NAME + "開始...");
		// This single CheckInfo receives the short-path findings directly. The endpoint-gap
		// findings are merged into it at the end of process2.
		CheckInfo checkInfo = new CheckInfo(1000);
		//ネットワークチェック
		this.process2(checkInfo);
		//中断
		if (super.measureCanceled) {
			// Cancelling only adds a note to the report; whatever was found before the cancel is
			// still registered and drawn below.
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}
		//登録
		this.appMediator.setCheckInfoChecked2(null);
		this.appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
		if (checkInfo.size() > 0) {
			this.appMediator.popCoordListPanelChecked1();
		}
		this.appMediator.updateDraw();
		this.appMediator.draw2D();
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		this.appMediator.messageToStatusbar(MENU_NAME + "終了");
		this.appMediator.showReportLastRow();
	}
	/**
	* 処理2 すべてのネットワークをチェックする
	* @param checkInfo チェックインフォメーション
	*/
	private void process2(CheckInfo checkInfo) {
		this.appMediator.getLandReport();
		// A null or empty selection ends the run with only an error-log line and no warning
		// dialog.
		String[] fileName = this.jpgisNetworkCheckDialog.getFileName();
		if (fileName == null || fileName.length == 0) {
			ErrorLog.println("JPGISNetworkCheckAction::process2 null fileName");
			return;
		}
		// Holds the JPGISData to be checked; it is filled from either the folder branch or the
		// open-data branch below.
		ArrayList dataList = new ArrayList(fileName.length);
		boolean targetOpened = this.jpgisNetworkCheckDialog.isTargetOpened();
		if (!targetOpened) {
			//ファイル
			//入力ファイルを取得
			File folder = new File(this.jpgisNetworkCheckDialog.getInputFolderName());
			if (!folder.exists()) {
				this.appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + folder.getAbsolutePath() + "]がありません");
				return;
			}
			if (!folder.isDirectory()) {
				this.appMediator.showWarningDialog(MENU_NAME, "[" + folder.getAbsolutePath() + "]はフォルダではありません");
				return;
			}
			// listFiles returns null on an I/O error, and that case is treated the same as an
			// empty folder.
			File[] file = folder.listFiles();
			if (file == null || file.length == 0) {
				this.appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + folder.getAbsolutePath() + "]にファイルがありません");
				return;
			}
			//選択したファイルを取得
			ArrayList selectedFileList = new ArrayList(file.length);
			for (int i = 0; i < file.length; i++) {
				for (int j = 0; j < fileName.length; j++) {
					if (file[i].getName().compareTo(fileName[j]) == 0) {
						selectedFileList.add(file[i]);
						break;
					}
				}
			}
			int fileCount = selectedFileList.size();
			if (fileCount == 0) {
				this.appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + folder.getAbsolutePath() + "]に基盤地図情報XMLファイルがありません");
				return;
			}
			//データを取得
			for (int i = 0; i < fileCount; i++) {
				File selectedFile = (File)selectedFileList.get(i);
				// Progress text is one-based, for example the second of five files gives "2/5 "
				// followed by the absolute path.
				super.measureString0 = (i + 1) + "/" + fileCount + " " + selectedFile.getAbsolutePath();
				// Each selected file is parsed with the dialog's transform and coordinate-number
				// settings, using "標高値" or "alti" as the elevation attribute names. A null result
				// is skipped, so one unreadable file does not stop the others.
				JPGISData data = JPGISReadAction.process4(
					selectedFile,
					null,
					null,
					this.jpgisNetworkCheckDialog.isTransform(),
					this.jpgisNetworkCheckDialog.getCoordNumber(),
					new String[] {"標高値", "alti"},
					true,
					false,
					false,
					this.appMediator);
				if (data != null) dataList.add(data);
			}
		}
		else {
			//開いたデータから
			JPGISData[] jpgisDataArray = this.appMediator.getJpgisDataArray();
			// Open data is matched by file name in the same way as the folder branch, and each
			// open dataset is added at most once.
			if (jpgisDataArray == null) {
				this.appMediator.showWarningDialog(MENU_NAME, "基盤地図情報XMLファイルがリードされていません");
				return;
			}
			for (int i = 0; i < jpgisDataArray.length; i++) {
				for (int j = 0; j < fileName.length; j++) {
					if (jpgisDataArray[i].getFileName().compareTo(fileName[j]) == 0) {
						dataList.add(jpgisDataArray[i]);
						break;
					}
				}
			}
		}
		//すべてのデータでネットワークをテスト
		int size = dataList.size();
		// The list can be empty when every read returned null, or when no open dataset matched a
		// selected name; this case is only logged.
		if (size == 0) {
			ErrorLog.println("JPGISNetworkCheckAction::process2 zero sizeData");
			return;
		}
		JPGISData[] jpgisDataArray = new JPGISData[size];
		for (int i = 0; i < size; i++) jpgisDataArray[i] = (JPGISData)dataList.get(i);
		boolean eachType = this.jpgisNetworkCheckDialog.isEachType();
		//種別庭園路等を除外
		boolean ignoreGarden = this.jpgisNetworkCheckDialog.isIgnoreGarden();
		boolean shortPath = this.jpgisNetworkCheckDialog.isShortPath();
		// The length and distance limits are read from the dialog only when their checks are
		// enabled. The 0.0 fallback is never used, because process4 skips a check whose flag is
		// false.
		double pathLength = shortPath ? this.jpgisNetworkCheckDialog.getPathLength(): 0.0;
		//端点間の隙間
		boolean termSpace = this.jpgisNetworkCheckDialog.isTermSpace();
		double spaceDist = termSpace ? this.jpgisNetworkCheckDialog.getSpaceDist(): 0.0;
		// Gap findings are kept apart in this CheckInfo during process3 and are merged into
		// checkInfo only after every network has been tested.
		CheckInfo termSpaceCheckInfo = new CheckInfo(1000);
		// A null typeName gives the gap messages no prefix. Passing the dialog lets
		// processShortPath read the closed-path and branch options from it.
		JPGISNetworkCheckAction.process3(
			null,//typeName
			jpgisDataArray,
			eachType,
			ignoreGarden,
			shortPath,
			pathLength,
			termSpace,
			spaceDist,
			this.jpgisNetworkCheckDialog,
			checkInfo,
			termSpaceCheckInfo,
			true,//verbose
			this.appMediator);
		checkInfo.merge(termSpaceCheckInfo);
	}
	/**
	* 処理3 ネットワークを構築してチェックする
	* @param typeName 種別
	* @param jpgisDataArray JPGISデータの配列
	* @param eachType 種別毎処理
	* @param ignoreGarden 種別庭園路等を除外
	* @param shortPath 短い区間
	* @param pathLength 区間長さ
	* @param termSpace 端点間の隙間
	* @param spaceDist 隙間距離
	* @param jpgisNetworkCheckDialog JPGIS-XML ネットワークチェックダイアログ
	* @param checkInfo チェックインフォメーション
	* @param termSpaceCheckInfo 端点間の隙間のチェックインフォメーション
	* @param verbose 詳細に報告
	* @param appMediator アプリケーションのメディエータ
	*/
	public static void process3(
		String typeName,
		JPGISData[] jpgisDataArray,
		boolean eachType,
		boolean ignoreGarden,
		boolean shortPath,
		double pathLength,
		boolean termSpace,
		double spaceDist,
		JPGISNetworkCheckDialog jpgisNetworkCheckDialog,
		CheckInfo checkInfo,
		CheckInfo termSpaceCheckInfo,
		boolean verbose,
		AppMediator appMediator) {
		appMediator.getLandReport();
		//空間範囲と頂点数を求める
		Rect2d rect2d = new Rect2d();
		// The bounding box and vertex count are taken over all datasets once and shared by every
		// NetWork built below. A per-type network is therefore sized for the whole dataset;
		// POINT_PER_TILE is the number of endpoints per grid tile.
		int vertexCount = 0;
		for (int i = 0; i < jpgisDataArray.length; i++) {
			rect2d.expand(jpgisDataArray[i].getBoundingBox());
			vertexCount += jpgisDataArray[i].getVertexCount();
		}
		//すべての種別についてネットワークをテスト
		if (eachType) {
			//一度すべての種別を洗い出す
			HashSet typeSet = new HashSet(100);
			// The first pass gathers every distinct non-empty value of the "種別" or "type"
			// attribute on live features. A feature that carries both attributes contributes both
			// values.
			for (int k = 0; k < jpgisDataArray.length; k++) {
				JPGISFeature[] jpgisFeature = jpgisDataArray[k].getFeatureArrayAlive();
				if (jpgisFeature == null) continue;
				for (int i = 0; i < jpgisFeature.length; i++) {
					for (int j = 0; j < TYPE_NAME.length; j++) {
						JPGISAttribute jpgisAttribute = jpgisFeature[i].getAttributeByLocalName(TYPE_NAME[j]);
						if (jpgisAttribute != null) {
							String type = jpgisAttribute.getTextString();
							if (type != null && type.length() > 0) {
								typeSet.add(type);
							}
						}
					}
				}
			}
			//種別がない場合
			if (typeSet.isEmpty()) {
				// If no feature has a type value, nothing is checked at all, not even the untyped
				// curves.
				appMediator.showWarningDialog(
					"JPGIS-XML ネットワークチェック",
					"指定されたデータの中に[種別][type]がありません");
				return;
			}
			// HashSet iteration order is unspecified, so the order in which types are tested and
			// reported can vary between runs.
			Object[] typeArray = typeSet.toArray();
			for (int k = 0; k < typeArray.length; k++) {
				String type = (String)typeArray[k];
				//種別庭園路等を除外する場合
				if (ignoreGarden) {
					// The garden type is excluded only by exact string match. When eachType is
					// false the garden option has no effect.
					if (type.compareTo(TYPE_GARDEN) == 0) continue;
				}
				// A fresh network for each type means curves of different types are never joined
				// through a shared node.
				NetWork netWork = new NetWork(rect2d, vertexCount, POINT_PER_TILE);
				for (int i = 0; i < jpgisDataArray.length; i++) {
					JPGISFeature[] jpgisFeature = jpgisDataArray[i].getFeatureArrayAlive();
					if (jpgisFeature == null) continue;				
					for (int j = 0; j < jpgisFeature.length; j++) {
						// A feature belongs to this type if either attribute name's text equals
						// it. A feature with two different values is therefore placed in two
						// networks.
						boolean touch = false;
						for (int l = 0; l < TYPE_NAME.length; l++) {
							JPGISAttribute jpgisAttribute = jpgisFeature[j].getAttributeByLocalName(TYPE_NAME[l]);
							if (jpgisAttribute != null) {
								String thisType = jpgisAttribute.getTextString();
								if (thisType != null && thisType.length() > 0) {
									if (thisType.compareTo(type) == 0) {
										touch = true;
										break;
									}
								}
							}
						}
						if (!touch) continue;
						JPGISGeom[] jpgisGeom = jpgisFeature[j].getJpgisGeoms();
						for (int k2 = 0; k2 < jpgisGeom.length; k2++) {
							//削除されていなくてJPGISCurveのとき
							if (jpgisGeom[k2].isDeleted()) continue;
							if (!(jpgisGeom[k2] instanceof JPGISCurve)) continue;
							JPGISCurve jpgisCurve = (JPGISCurve)jpgisGeom[k2];
							Polyline3d polyline3d = jpgisCurve.getPolyline3d();
							int vertexCount0 = polyline3d.size();
							double[] coordX = polyline3d.getX();
							double[] coordY = polyline3d.getY();
							double[] coordZ = polyline3d.getZ();
							netWork.addLink(vertexCount0, coordX, coordY, coordZ, jpgisCurve);
						}
					}
				}
				// A type whose live features have no curves shows a warning and ends process3, so
				// the types after it in the array are not tested.
				if (netWork.getLinkCount() == 0) {
					appMediator.showWarningDialog(
						"JPGIS-XML ネットワークチェック",
						"指定されたデータの中に[種別]=" + type + "の線あるいは面データがありません");
					return;
				}
				// The current type is passed so every finding message names the type it came from.
				JPGISNetworkCheckAction.process4(
					typeName,
					netWork,
					shortPath,
					pathLength,
					termSpace,
					spaceDist,
					type,
					jpgisNetworkCheckDialog,
					checkInfo,
					termSpaceCheckInfo,
					verbose,
					appMediator);
			}
		}
		else {//種別毎処理でない
			// Without per-type grouping, every live curve of every feature goes into one network,
			// whatever its type and whatever the garden setting.
			NetWork netWork = new NetWork(rect2d, vertexCount, POINT_PER_TILE);
			for (int i = 0; i < jpgisDataArray.length; i++) {
				JPGISFeature[] jpgisFeature = jpgisDataArray[i].getFeatureArrayAlive();
				if (jpgisFeature == null) continue;				
				for (int j = 0; j < jpgisFeature.length; j++) {
					JPGISGeom[] jpgisGeom = jpgisFeature[j].getJpgisGeoms();
					for (int k = 0; k < jpgisGeom.length; k++) {
						if (jpgisGeom[k].isDeleted()) continue;
						if (!(jpgisGeom[k] instanceof JPGISCurve)) continue;
						JPGISCurve jpgisCurve = (JPGISCurve)jpgisGeom[k];
						Polyline3d polyline3d = jpgisCurve.getPolyline3d();
						int vertexCount0 = polyline3d.size();
						double[] coordX = polyline3d.getX();
						double[] coordY = polyline3d.getY();
						double[] coordZ = polyline3d.getZ();
						netWork.addLink(vertexCount0, coordX, coordY, coordZ, jpgisCurve);
					}
				}
			}
			if (netWork.getLinkCount() == 0) {
				appMediator.showWarningDialog(
					"JPGIS-XML ネットワークチェック",
					"指定されたデータの中に線あるいは面データがありません");
				return;
			}
			// A null type keeps the "種別=" part out of the messages.
			JPGISNetworkCheckAction.process4(
				typeName,
				netWork,
				shortPath,
				pathLength,
				termSpace,
				spaceDist,
				null,
				jpgisNetworkCheckDialog,
				checkInfo,
				termSpaceCheckInfo,
				verbose,
				appMediator);
		}
	}
	/**
	* 処理4 あるひとつのネットワークケースをテストする
	* @param typeName 種別
	* @param netWork ネットワーク
	* @param shortPath 短い区間
	* @param pathLength 区間長さ
	* @param termSpace 端点間の隙間
	* @param spaceDist 隙間距離
	* @param type 種別
	* @param jpgisNetworkCheckDialog JPGIS-XML ネットワークチェックダイアログ
	* @param checkInfo チェックインフォメーション
	* @param termSpaceCheckInfo 端点間の隙間チェックインフォメーション
	* @param verbose 詳細に出力
	* @param appMediator アプリケーションのメディエータ
	*/
	private static void process4(
		String typeName,
		NetWork netWork,
		boolean shortPath,
		double pathLength,
		boolean termSpace,
		double spaceDist,
		String type,
		JPGISNetworkCheckDialog jpgisNetworkCheckDialog,
		CheckInfo checkInfo,
		CheckInfo termSpaceCheckInfo,
		boolean verbose,
		AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();
		//短い区間
		if (shortPath) {
			if (verbose) landReport.report(Reportable.REPORT, "短い区間...");
			// Both options default to true when there is no dialog, which is possible because
			// process3 is public and static.
			boolean ignoreClosed = true;//既定
			if (jpgisNetworkCheckDialog != null) {
				ignoreClosed = jpgisNetworkCheckDialog.isIgnoreClosed();
			}
			boolean ignoreBranch = true;//既定
			if (jpgisNetworkCheckDialog != null) {
				ignoreBranch = jpgisNetworkCheckDialog.isIgnoreBranch();
			}
			// Short-path findings go into checkInfo, while gap findings go into
			// termSpaceCheckInfo.
			JPGISNetworkCheckAction.processShortPath(
				netWork,
				pathLength,
				ignoreClosed,
				ignoreBranch,
				type,
				checkInfo,
				verbose,
				appMediator);
		}
		//端点間の隙間
		if (termSpace) {
			if (verbose) landReport.report(Reportable.REPORT, "端点間の隙間...");
			JPGISNetworkCheckAction.processTermSpace(
				typeName,
				netWork,
				spaceDist,
				type,
				termSpaceCheckInfo,
				verbose,
				appMediator);
		}
	}
	/**
	* ネットワークから所定長さより短い区間を探す
	* @param netWork ネットワーク
	* @param pathLength 短い区間
	* @param ignoreClosed 閉じている区間を無視
	* @param ignoreBranch 大きい分岐線に挟まれている小さい線を無視
	* @param type 種別
	* @param checkInfo チェックインフォメーション
	* @param verbose 詳細に出力
	* @param appMediator アプリケーションのメディエータ	
	*/
	private static void processShortPath(
		NetWork netWork,
		double pathLength,
		boolean ignoreClosed,
		boolean ignoreBranch,
		String type,
		CheckInfo checkInfo,
		boolean verbose,
		AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();
		ArrayList resultList = new ArrayList(10000);
		// getAllPath fills resultList and returns the count, which then bounds the loop over the
		// copied array.
		int pathCount = netWork.getAllPath(resultList);		
		if (pathCount == 0) {
			if (verbose) landReport.report(Reportable.REPORT, "区間がありません");
			return;
		}
		Object[] pathArray = resultList.toArray();
		ArrayList sortList = new ArrayList(pathArray.length);
		for (int i = 0; i < pathCount; i++) {
			NetPath netPath = (NetPath)pathArray[i];
			if (ignoreClosed) {
				// When the option is set, closed paths are skipped whatever their length.
				if (netPath.isClosed()) continue;
			}
			double pathLength2D = netPath.getLength2D();
			// The comparison is strict, so with a 1.0 m limit a path of exactly 1.0 m is not
			// reported. A NaN length is also rejected.
			if (!(pathLength2D < pathLength)) continue;
			//両端が分岐点の場合は分岐線
			boolean isBranchPath = false;
			if (ignoreBranch) {
				NetNode first = netPath.getFirstNode();
				NetNode last = netPath.getLastNode();
				// A path counts as a branch only when both end nodes have three or more links. A
				// path running from a 3-link node to a 1-link dead end is still reported.
				isBranchPath = first.getLinkCount() >= 3 && last.getLinkCount() >= 3;
			}
			if (!isBranchPath) sortList.add(new SortDouble(pathLength2D, netPath));
		}
		int size = sortList.size();
		if (size == 0) {
			if (verbose) landReport.report(Reportable.GOODNEWS, pathLength + "m未満の短い区間はありません");
			return;
		}
		if (verbose) landReport.report(Reportable.WARNING, pathLength + "m未満の短い区間は" + size + "本です");
		Object[] sortArray = sortList.toArray();
		Arrays.sort(sortArray);//短い順にsort
		int count = 0;
		for (int i = 0; i < size; i++) {
			SortDouble sortDouble = (SortDouble)sortArray[i];
			double value = sortDouble.getValue();
			NetPath netPath = (NetPath)sortDouble.getObject();
			// The middle link's source curve supplies the feature whose attributes appear in the
			// message. A path with no middle link is logged and skipped without using a number.
			NetLink netLink = netPath.getMiddleLink();
			if (netLink == null) {
				ErrorLog.println("JPGISNetworkCheckAction::processShortPath null netLink");
				continue;
			}
			JPGISCurve source = (JPGISCurve)netLink.getSource();
			JPGISFeature jpgisFeature = source.getJpgisFeature();
			Polyline3d polyline3d = netPath.createPolyline3d();
			Point3d point3d = polyline3d.getMiddlePoint2D();
			// hide is decided from the count before incrementing, while addInfo gets the
			// incremented value; the first finding is therefore tested as 0 and numbered 1. A
			// hidden finding shows "###" in place of attributes and passes null geometry.
			boolean hide = AppOpt.hide(count++);
			checkInfo.addInfo(
				count,
				"短い区間 " +
					(type != null ? "種別=" + type: "") + " " +
					"長さ=" + Fmt.fmt(value, 5) + " " +
					(hide ? "###": jpgisFeature.getAttributeMessage()) + " " +
					Fmt.getCoord(point3d, hide),
				hide ? null: polyline3d,
				hide ? null: point3d,
				hide ? null: polyline3d);
		}
	}
	/**
	* ネットワークから端点を選び所定距離より近い端点間を報告
	* @param typeName 種別
	* @param netWork ネットワーク
	* @param spaceDist 隙間距離
	* @param type 種別
	* @param checkInfo チェックインフォメーション
	* @param verbose 詳細に出力
	* @param appMediator アプリケーションのメディエータ
	*/
	private static void processTermSpace(
		String typeName,
		NetWork netWork,
		double spaceDist,
		String type,
		CheckInfo checkInfo,
		boolean verbose,
		AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();
		// The title is the prefix plus a space and the type. With no typeName and type "X" it
		// becomes " X", with a leading space.
		String prefix = typeName != null ? typeName : "";
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append(prefix);
		if (type != null) sbuffer.append(" " + type);
		String title = sbuffer.toString();
		// A null array means there are no endpoints. An empty array instead falls through to the
		// "no gaps" report.
		NetNode[] termNode = netWork.getTerminalNode();
		if (termNode == null) {
			if (verbose) landReport.report(Reportable.REPORT, prefix + " ネットワークの端点はありません");
			return;
		}
		// A node already paired is not used again as a search start, so pair A–B found from A is
		// not reported again from B. A paired node can still be picked as another node's nearest,
		// so a third close endpoint may be reported with A or B.
		HashSet keepSet = new HashSet(1000);
		ArrayList resultList = new ArrayList(1000);
		for (int i = 0; i < termNode.length; i++) {
			if (keepSet.contains(termNode[i])) continue;
			double x0 = termNode[i].getCoordX();
			double y0 = termNode[i].getCoordY();
			double z0 = termNode[i].getCoordZ();
			// The search covers a square of half-width spaceDist around the node. The distance
			// test below trims it to a circle: with spaceDist 0.5, a candidate offset by (0.4,
			// 0.4) lies 0.566 away and is dropped.
			NetNode minNetNode = netWork.pickNearestTerm(x0, y0, z0, x0 - spaceDist, y0 - spaceDist, x0 + spaceDist, y0 + spaceDist, false, termNode[i]);
			if (minNetNode == null) continue;
			double dx = x0 - minNetNode.getCoordX();
			double dy = y0 - minNetNode.getCoordY();
			// Distance is measured in plan only and ignores z. Two coincident endpoints, at
			// distance 0, are reported whenever spaceDist is positive.
			double distance = Math.sqrt(dx * dx + dy * dy);
			if (!(distance < spaceDist)) continue;
			//いま求めた端点と指し示す端点が同じ線 かつその線が両端点だけからなる場合は除く
			{
				JPGISCurve jpgisCurveI = (JPGISCurve)termNode[i].getSource();
				JPGISCurve jpgisCurveJ = (JPGISCurve)minNetNode.getSource();
				// Only the two ends of a single two-vertex curve are excluded. The ends of a
				// longer curve that nearly closes on itself are still reported.
				if (jpgisCurveI != null && jpgisCurveI == jpgisCurveJ) {
					if (jpgisCurveI.size() == 2) continue;
				}
			}
			keepSet.add(termNode[i]);
			keepSet.add(minNetNode);
			double x1 = minNetNode.getCoordX();
			double y1 = minNetNode.getCoordY();
			double z1 = minNetNode.getCoordZ();
			// The midpoint of the two endpoints, with z averaged as well, marks the gap, and the
			// distance is used as the sort key.
			Point3d point3d = new Point3d((x0 + x1) / 2.0, (y0 + y1) / 2.0, (z0 + z1) / 2.0);
			resultList.add(new SortDouble(distance, point3d));
		}
		int size = resultList.size();
		if (size == 0) {
			if (verbose) landReport.report(Reportable.GOODNEWS, title + " " + spaceDist + "m未満の端点間の隙間はありません");
			return;
		}
		if (verbose) landReport.report(Reportable.WARNING, title + " " + spaceDist + "m未満の端点間の隙間は" + size + "個です");
		Object[] resultArray = resultList.toArray();
		Arrays.sort(resultArray);//短い順にsort
		int count = 0;
		for (int i = 0; i < size; i++) {
			SortDouble sortDouble = (SortDouble)resultArray[i];
			double value = sortDouble.getValue();
			Point3d point3d = (Point3d)sortDouble.getObject();
			// The same hide and numbering rule as for short paths applies. The midpoint is passed
			// as both location arguments, or null when hidden.
			boolean hide = AppOpt.hide(count++);
			checkInfo.addInfo(
				count,
				prefix + " 端点間の隙間 " +
					(type != null ? "種別=" + type: "") + " " +
					"距離=" + Fmt.fmt(value, 5) + " " +
					Fmt.getCoord(point3d, hide),
				hide ? null: point3d,
				hide ? null: point3d);
		}
	}	
}
