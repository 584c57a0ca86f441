/*
 * Lets the user pick .slm files or folders in a file chooser, or takes files given by drag and
 * drop, and then reads them on a background thread into the 3D scene. actionPerformed builds the
 * chooser and its option panel once, saves the options and starts the thread. On that thread
 * process0 calls readSelectedFiles, which sends each selected folder to process2 and each selected
 * file to process3. process2 walks folders recursively and calls process3 for each .slm file.
 * process3 reads one data set, adds its map rectangle and loaded scene group to the TrunkScene,
 * and registers an SLMMediator. readSelectedFiles reads jFileChooser and slmReadPanel, so
 * actionPerformed must have run first.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.slm.SLMData;
import ixdefen.file.slm.SLMFileFilter;
import ixdefen.file.slm.SLMPublicFacility;
import ixdefen.file.slm.SLMReadPanel;
import ixdefen.file.slm.SLMReader;
import ixdefen.j3d.loader.SLMLoader;
import ixdefen.j3d.loader.SLMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.Coordinate;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 数値地図25000(空間データ基盤) SLMファイルのリードアクション
 * .slmファイル、あるいはフォルダを読み込む
 * フォルダの場合は、そのサブフォルダまで再帰的に検索する
 */
public class SLMReadAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the chooser title, the first report line and the status bar text.
	 */
	private static final String MENU_NAME = "開く 数値地図25000(空間データ基盤)(.slm)";

	private AppMediator appMediator;
	/**
	 * Created on the first call and then reused, so the folder and selection carry over between
	 * calls; readSelectedFiles reads its selected files after the dialog closes.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Holds the read options; it is placed in the chooser as its accessory, and its values are
	 * read after the dialog is approved.
	 */
	private SLMReadPanel slmReadPanel;

	/** コンストラクタ */
	public SLMReadAction(AppMediator appMediator) {
		super("開く 数値地図25000(空間データ基盤)(.slm)...");
		this.appMediator = appMediator;
	}

	/** ActionListenerの実装 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The menu path passes null, so no files are preselected.
		actionPerformed((DragAndDropInfo)null);
	}

	/** 読み込み動作 */
	public void actionPerformed(DragAndDropInfo dndInfo) {
		appMediator.popReportPanel();
		LandReport rpt = appMediator.getLandReport();
		rpt.report(Reportable.REPORT, MENU_NAME);
		rpt.report(Reportable.REPORT, "数値地図25000(空間データ基盤)の.slmファイルあるいはフォルダを選択してください");
		rpt.report(Reportable.REPORT, "フォルダの選択は、フォルダ階層の全ての.slmファイル選択となります");

		// Builds the chooser only once; later calls reuse it with its last folder and options.
		if( jFileChooser == null ) {
			slmReadPanel = new SLMReadPanel("開く 数値地図25000(空間データ基盤)(.slm)");
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(MENU_NAME);
			jFileChooser.setMultiSelectionEnabled(true);
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			jFileChooser.setFileFilter(new SLMFileFilter());
			jFileChooser.setAccessory(slmReadPanel);
			if(RunEnvironment.isTablet()) {
				jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, slmReadPanel));
			} else {
				jFileChooser.setAccessory(slmReadPanel);
			}
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			appMediator.updateCurrentDirectory(jFileChooser, 7);
		}

		// Preselects the dropped files and opens the chooser in the parent folder of the first
		// one; a null or empty array leaves the previous selection.
		if(dndInfo != null) { //Drag and Dropによるファイル指定
			File[] selectedFile = dndInfo.getSelectedFile();
			if(selectedFile != null && selectedFile.length > 0) {
				jFileChooser.setCurrentDirectory(selectedFile[0].getParentFile());
				jFileChooser.setSelectedFiles(selectedFile);
			}
		}

		//.slmファイル選択ダイアログを開く
		LandFrame landFrame = appMediator.getLandFrame();
		int returnVal = jFileChooser.showOpenDialog(landFrame);

		// Cancel or error returns here, before any option is saved or a thread is started.
		if(returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// The first selected entry is used only to remember the folder; the reading uses
		// getSelectedFiles.
		File currentDirectory = jFileChooser.getSelectedFile();
		if(currentDirectory == null) {
			return;
		}
		appMediator.setDirectory(currentDirectory, 7, null);

		//読み込みパラメータの保存
		slmReadPanel.updateIni(false);

		// Reading runs off the event thread, so this method returns as soon as the thread starts.
		spawn();
	} //actionPerformed

	/**
	 * Each call starts a new thread that runs process0.
	 */
	private void spawn() {
		Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Wraps the read with a wait cursor, status messages and memory reports. The finally block
	 * restores the cursor and reports even on failure. OutOfMemoryError triggers a gc and a
	 * warning dialog; other exceptions are only printed.
	 */
	public void process0() {
		Performance perfor = new Performance();
		LandReport rpt = appMediator.getLandReport();
		rpt.report(Reportable.SEPARATOR, perfor.getMemoryInformation(false));
		LandStatusBar statusBar = appMediator.getLandStatusBar();
		statusBar.message(MENU_NAME + "...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			readSelectedFiles();
		} catch (OutOfMemoryError ex) {
			System.gc();
			rpt.report(Reportable.WARNING, "メモリ不足でファイル読み込み処理を中断しました");
			rpt.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			landFrame.setCursor(cursor);
			statusBar.message(MENU_NAME + " 終了 (" +
						perfor.getMemoryInformation(true) + ")");
			perfor.report(rpt);
			rpt.report(Reportable.SEPARATOR, perfor.getMemoryInformation(true));
			appMediator.showReportLastRow();
		}
	} //process0

	/** .slmファイルあるいはフォルダの読み込み処理 */
	private void readSelectedFiles() {
		LandReport rpt = appMediator.getLandReport();

		//読み込みパラメータの取得
		boolean showProgress = true;
		boolean readFlag = true;
		// An option key type can override the panel: 13 takes the system coordinate number, 43
		// sets 0 and hides progress, and 63 clears readFlag.
		int coordNumber = slmReadPanel.getCoordNumber();
		//修飾キーによる読み込みパラメータの変更
		switch (AppOpt.getOptKeyType()) {
			case 13:
				coordNumber = Coordinate.getSystemNumber();
				break;
			case 43:
				coordNumber = 0;
				showProgress = false;
				break;
			case 63:
				readFlag = false;
				break;
			default:
				break;
		}
		int readItem = slmReadPanel.getReadItem();
		// Stays 0.0 unless removal of far parts is checked; a panel value of 5 becomes 5000.0 m.
		double farDistance = 0.0; //遠景の距離[m]
		boolean distanceSpecified = slmReadPanel.isRemoveFar();
		if(distanceSpecified) {
			farDistance = slmReadPanel.getDistance() * 1000.0; //km→m
		}

		//.slmファイルの読み込み
		int total = 0;
		File selectedFile[] = jFileChooser.getSelectedFiles();
		// A folder adds the count that process2 returns, a plain file adds 1, and an entry that is
		// neither is only logged.
		for (int ix = 0; ix < selectedFile.length; ix++) {
			if (selectedFile[ix].isDirectory()) {
				//フォルダの場合、フォルダ以下の.slmファイルを読み込む
				total += process2(selectedFile[ix], readItem, coordNumber,
					readFlag, showProgress, farDistance,
					true, true, true, appMediator);
			} else if (selectedFile[ix].isFile()) {
				process3(selectedFile[ix], readItem, coordNumber, readFlag, showProgress,
					farDistance, true, true, true, appMediator);
				total += 1;
			} else {
				ErrorLog.println("SLMReadAction::process1 unknown file " +
					 						selectedFile[ix].getAbsolutePath());
			}
		}

		if (total > 0) {
			rpt.report(Reportable.REPORT, total + "組の数値地図25000データをリードしました");
		} else {
			rpt.report(Reportable.WARNING, "数値地図25000データをリードできませんでした");
		}
	} //readSelectedFiles

	/**
	 * 指定フォルダ以下を再帰的に検索し、SLMリードを実行する
	 * @return 読み込んだファイル数
	 */
	public static int process2(File currentDirectory, int readItem, int coordNumber,
			boolean readFlag, boolean showProgress, double farDistance,
			boolean listFacility, boolean moveRefPoint, boolean registerNode,
			AppMediator appMediator) {
		// Works depth first, in the order listFiles returns entries. Only files with the slm
		// extension are read. Returns the number of files read in this subtree.
		int total = 0;
		File[] afile = currentDirectory.listFiles(); //カレントディレクトリ下のFileのリスト

		// listFiles returns null when the path cannot be listed as a directory, and that counts as
		// 0 files.
		if (afile == null) {
			return 0;
		}

		int length = afile.length;
		if (length == 0) {
			return 0;
		}

		for (int ix = 0; ix < length; ix++) {
			if (afile[ix].isDirectory()) {
				//サブフォルダを再帰的に読み込む
				total += process2(afile[ix], readItem, coordNumber,
						readFlag, showProgress, farDistance,
						listFacility, moveRefPoint, registerNode, appMediator);
			} else if (afile[ix].isFile()) {
				if (Util.isSameExtension(afile[ix], "slm")) {
					//正しくファイルを読み込めたら１を加えていく
					if( process3(afile[ix], readItem, coordNumber, readFlag, showProgress,
							farDistance, listFacility, moveRefPoint, registerNode, appMediator) )
					{
						total += 1;
					} else
					{
						// Stops the remaining entries of this folder only; a parent folder's loop
						// goes on with its own next entry.
						break; //読み込みに失敗したら中断する
					}
				}
			}
		}

		return total;
	} //process2

	/**
	 * .slmファイルを読み込み環境を設定する
	 * TrunkSceneに表示する
	 * @param slmFile			ファイル
	 * @param readItem			読み込み項目
	 * @param coordNumber	座標系
	 * @param readFlag		読み込み時のフラグ
	 * @param showProgress	リーダーとローダーへのフラグ
	 * @param farDistance		遠景除去距離
	 * @param listFacility	公共施設リストの生成
	 * @param moveRefPoint	参照点を範囲図の中心とする
	 * @param registerNode	各ノードのリスト表示ツリードメインへの配置
	 * @param appMediator	メディエータ
	 */
	public static boolean process3(File slmFile, int readItem, int coordNumber, boolean readFlag,
			boolean showProgress, double farDistance, boolean listFacility, boolean moveRefPoint,
			boolean registerNode, AppMediator appMediator) {
		// Returns false when reading fails or memory runs out, and true once the scene is added
		// and registered.
		LandFrame landFrame = appMediator.getLandFrame();
		LandReport rpt = appMediator.getLandReport();
		//１ファイルごとに呼び出される
		rpt.report(Reportable.REPORT, "数値地図25000 " + slmFile.getAbsolutePath() + " など");
		SLMData slmData = new SLMData(slmFile.getName());

		SLMReader slmReader = new SLMReader(showProgress);
		try {
			// A false result from readFiles stops before anything is added to the scene.
			if( ! slmReader.readFiles(slmFile.getAbsolutePath(),
					readItem, readFlag, coordNumber, slmData, rpt, null) )
			{
				return false; //読み込みはやめる
			}
		} catch (FileNotFoundException ex) {
			rpt.report(Reportable.WARNING, slmFile.getAbsolutePath() + "がありません");
			ex.printStackTrace();
			return false;
		} catch (IncorrectFormatException ex) {
			ex.printStackTrace();
			return false;
		} catch (ParsingErrorException ex) {
			ex.printStackTrace();
			return false;
		}	catch (OutOfMemoryError ex) {
			System.gc();
			rpt.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			rpt.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return false;
		}

		//読み込み後処理
		slmData.processAfterRead(farDistance);

		//範囲図表示のための準備
		TrunkScene trunkScene = appMediator.getTrunkScene();
		trunkScene.addMapRectangle(slmData.getBoundingBox(),
			false);
		// Read after the rectangle is added and passed to the loader together with moveRefPoint.
		Vector3d offsetVector = trunkScene.getOffsetVector();

		SLMScene slmScene;
		try {
			SLMLoader slmLoader = new SLMLoader();
			slmScene = slmLoader.load(slmData, showProgress,
					moveRefPoint, offsetVector);
			trunkScene.addMapGroup(slmScene.getSceneGroup());
		} catch (OutOfMemoryError ex) {
			System.gc();
			rpt.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			rpt.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return false;
		}

		// The mediator is always registered; a named node in the data tree is added only when
		// registerNode is set.
		SLMMediator slmMediator = new SLMMediator(slmData, slmScene);
		appMediator.addSlmMediator(slmMediator);
		if (registerNode) {
			appMediator.getDataManager().addSlmNode(slmFile.getName(), slmMediator);
		}

		//公共施設リストの生成
		if (listFacility) {
			listupPublicFacility(slmData, false, appMediator);
		}

		//参照点を範囲図の中心とする
		if (moveRefPoint) {
			// Moves the reference coordinate to the TrunkScene center after this data set is
			// added.
			appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
		}
		return true;
	} //process3

	/** 公共施設名の注記を追加する */
	public static void listupPublicFacility(SLMData slmData, boolean ignoreHidden,
			AppMediator appMediator) {
		// A null array adds no annotations.
		SLMPublicFacility arrayPublicFacility[] = slmData.getArrayPublicFacility();
		if(arrayPublicFacility == null) {
			return;
		}

		for (int ix = 0; ix < arrayPublicFacility.length; ix++) {
			// With ignoreHidden set, facilities with Z at or below -999.0 are skipped; process3
			// passes false, so it keeps them.
			if (ignoreHidden && arrayPublicFacility[ix].getCoordZ() <= -999.0) {
				continue;
			}

			// Unnamed facilities are skipped; the others get the annotation text "kind name".
			String name = arrayPublicFacility[ix].getName();
			if (name == null) {
				continue;
			}

			String kind = arrayPublicFacility[ix].getKindString();
			Point3d coord = new Point3d(arrayPublicFacility[ix].getCoordX(),
										arrayPublicFacility[ix].getCoordY(),
										arrayPublicFacility[ix].getCoordZ());
			if (coord != null) {
				appMediator.addAnnotation(coord, kind + " " + name, null,
					0, arrayPublicFacility[ix]);
			}
		}
	} //listupPublicFacility
} //class SLMReadAction
