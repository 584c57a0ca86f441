/*
 * Runs a Swing action that lets the user choose OBJ files or folders, then reads each file into 3D
 * TIN scenes on a new thread. The file chooser and its settings panel are built on the first call
 * and reused afterwards. The new thread reads the chooser's selection, so a dialog must have been
 * approved before reading starts. For each file, process3 parses it with OBJReader. It then builds
 * one TINScene per material, or one scene for the whole file if there are no materials, attaches
 * it to the trunk scene, and registers a TINMediator, usually with a tree node.
 */
package ixdefen.main.obj;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.obj.OBJFileFilter;
import ixdefen.file.obj.OBJMaterial;
import ixdefen.file.obj.OBJReader;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.NodeUtil;
import ixdefen.j3d.node.PartTextures;
import ixdefen.j3d.node.PartTexturesVertical;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DataProcess;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.TINMediator;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

import org.jogamp.java3d.Texture;
import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Vector3d;

/**
 * obj形式ファイルを読み込むアクチオン
 */
public class OBJReadAction extends AbstractAction {
	/** 直列化ID */
	private static final long serialVersionUID = 1L;
	/** 参照OBJ メニュー名 */
	public static final String MENU_NAME_REF_OBJ = "参照 Wavefront(.obj)";
	/** 開くOBJ メニュー名 */
	public static final String MENU_NAME_OEPN_OBJ = "開く TIN(.obj)";
	/** メニュー名 */
	private String menuName;
	/** アプリ調停オブジェクト */
	private AppMediator appMediator;
	/** ファイル選択ダイアログ */
	private JFileChooser jFileChooser;

	/** OBJ読み込みパネル */
	private OBJReadPanel objReadPanel = null;

	/**
	 * コンストラクタ
	 * 
	 * @param menuName
	 * @param appMediator
	 */
	public OBJReadAction(String menuName, AppMediator appMediator) {
		// The button text gets "..." appended, while the field keeps the bare name for the dialog
		// title and the status-bar message.
		super((menuName + "..."));
		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	/**
	 * アクションイベントを処理する
	 * 
	 * @param e
	 * @see java.awt.event.ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// A plain menu event passes null drag-and-drop info, so the chooser keeps whatever
		// directory and selection it last had.
		actionPerformed((DragAndDropInfo) null);
	}

	/**
	 * ショートカットまたはメニューバーからの起動
	 * 
	 * @param dragAndDropInfo
	 */
	public void actionPerformed(DragAndDropInfo dragAndDropInfo) {

		// 最初のMenuItem起動時だけ JFileChooser を生成
		if (jFileChooser == null) {
			// The chooser is created only once and kept in the field, so later calls reuse its
			// directory, filter and accessory panel.
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName);

			//選択可能なファイルタイプを設定
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			// Files and directories can both be chosen, several at a time; readSelectedFiles
			// handles each kind separately.
			jFileChooser.setMultiSelectionEnabled(true);

			// JFileChooser の高さを増やす
			SwingUtil.increaseFileChooserHeight(jFileChooser);

			// カレントディレクトリを設定
			final int folderNameCode = 240;
			// Code 240 must match the code passed to LastFolder.setFolderName below, so the
			// remembered folder is the one restored here.
			LastFolder.updateCurrentDirectory(jFileChooser, folderNameCode);

			// obj形式ファイル読み込みパネルを生成
			if (objReadPanel == null) {
				String className = Util.getClassName();
				// The panel also takes the chooser, and updateIni is called with true here once;
				// after each approved dialog it is called with false.
				objReadPanel = new OBJReadPanel(menuName, className, null, jFileChooser, appMediator);
				objReadPanel.initialize();
				objReadPanel.updateIni(true, null);
			}

			// JFileChooser に設定
			if (RunEnvironment.isTablet()) {
				// On a tablet the panel is wrapped in AccessoryPanelForTablet instead of being set
				// directly as the accessory.
				jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, objReadPanel));
			} else {
				jFileChooser.setAccessory(objReadPanel);
			}

			// OBJファイルのフィルタを設定
			jFileChooser.setFileFilter(new OBJFileFilter());

		}

		// リストで選択されたファイルまたはディレクトリを取り出す
		if (dragAndDropInfo != null) {
			// Dropped files are preselected, and the parent of the first one becomes the current
			// directory; a null or empty array leaves the chooser as it was.
			File[] selectedFile = dragAndDropInfo.getSelectedFile();
			if (selectedFile != null && selectedFile.length > 0) {
				jFileChooser.setCurrentDirectory(selectedFile[0].getParentFile());
				jFileChooser.setSelectedFiles(selectedFile);
			}
		}

		//ファイル選択ダイアログの起動
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is modal and blocks this thread; any result other than approve, such as
		// cancel or an error, ends the call with nothing read.
		int dialogType = jFileChooser.showOpenDialog(landFrame);
		if (dialogType != JFileChooser.APPROVE_OPTION) {
			return; //キャンセルのときは処理を終える
		}
		File selectedFile = jFileChooser.getSelectedFile();
		if (selectedFile == null) {
			return; //処理を終える
		}

		// 選択されたフォルダを記録
		final int folderNameCode = 240;
		// The chosen entry is recorded under the same code 240, so the next first-time chooser
		// opens near it.
		LastFolder.setFolderName(selectedFile, folderNameCode, null);

		// パネルの設定を更新
		objReadPanel.updateIni(false, null);

		// スレッド処理でファイル読み込み
		spawn();
	}

	/**
	 * 別スレッドで処理を実行
	 */
	private void spawn() {
		// Runnableオブジェクトを作成
		Runnable o = new Runnable() {
			// Reading runs on a separate thread so that actionPerformed returns as soon as the
			// dialog closes.
			public void run() {
				runReading();
			}
		};

		// スレッド オブジェクトを作成・実行
		new Thread(o).start();
	}

	/**
	 * 別スレッドで処理をする
	 */
	private void runReading() {
		// The Performance object is created before any work, so its timing and memory figures
		// cover the whole read.
		Performance performance = new Performance();

		// 状態表示
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();

		// マウスポインタを砂時計にする。
		LandFrame landFrame = appMediator.getLandFrame();
		// The original cursor is saved so that the finally block can restore it on every path,
		// including the error returns.
		final Cursor originalCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// ファイル読み込み
			readSelectedFiles();
		} catch (OutOfMemoryError e) {
			// Out of memory is handled on its own: garbage collection is requested, the user is
			// warned, and the finally block still restores the cursor and writes the summary.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足でファイル読み込み処理を中断しました"); //ERROR
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} catch (Exception e) {
			// Other exceptions are only printed; no dialog is shown.
			e.printStackTrace();
			return;
		} finally {
			// 状態表示
			landFrame.setCursor(originalCursor);
			landStatusBar.message(menuName + "終了 (" + performance.getMemoryInformation(true) + ")");
			landReport.report(Reportable.SEPARATOR, null);

			// 処理時間をログに出力
			performance.report(landReport);
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			// ログを表示
			appMediator.showReportLastRow();
		}
	}

	/**
	 * 選択されたファイルを読み込み処理を行う
	 */
	private void readSelectedFiles() {
		LandReport landReport = appMediator.getLandReport();

		// ログパネルが見えるようにする
		appMediator.popReportPanel();

		// オフセットの表示
		landReport.report(Reportable.REPORT, "オフセット = " + objReadPanel.getOffsetMeter());

		// Back-face culling
		boolean isCullBack = objReadPanel.isCullBack();
		landReport.report(Reportable.REPORT, "Back-face culling = " + isCullBack);

		// 複数ファイルの選択かどうかの判定
		File[] selectedFile = jFileChooser.getSelectedFiles();
		// files stays true only if every selected entry is a regular file. If any directory is
		// selected, no file gets a sequence suffix.
		boolean files = true;
		for (int ii = 0; ii < selectedFile.length; ii++) {
			if (!selectedFile[ii].isFile()) {
				files = false; //ファイル以外あり
				break;
			}
		}

		// ファイル読み込み
		String suffix = "";
		int read = 0;
		for (int ii = 0; ii < selectedFile.length; ii++) {

			// ディレクトリだったら、中のファイルをチェックする
			if (selectedFile[ii].isDirectory()) {
				// Directories are searched recursively, and files found there always get tree
				// nodes.
				read += readDirectory(selectedFile[ii], true);
			}
			// ファイルだったら
			else if (selectedFile[ii].isFile()) {

				// 複数ファイルのときは通し番号を付ける
				if (files) {
					if (selectedFile.length > 1) {
						// Example: with three files selected, the second gets " 2/3" appended to
						// its monitor label.
						suffix = " " + (ii + 1) + "/" + selectedFile.length;
					} else {
						suffix = "";
					}
				}

				// ファイルを読み込む
				if (process3(objReadPanel, 0, selectedFile[ii], suffix, menuName,
						isCullBack, true, appMediator.getLandFrame(), appMediator)) {
					// Only files that process3 reports as read are counted; a top-level file is
					// tried whatever its extension.
					read++;
				}
			}
		}
		if (read > 0) {
			landReport.report(Reportable.REPORT, read + "個のTINファイルをリードしました");
		}

		// 3D表示しているOBJのTINノード数の報告
		int tinNodeCount = 0;
		// List 0 matches the downwardAxisOption of 0 used for every process3 call in this class.
		ArrayList activeTinMediatorList = appMediator.getTinMediatorList(0);
		for (int ii = 0, max = activeTinMediatorList.size(); ii < max; ii++) {
			TINMediator tinMediator = (TINMediator) activeTinMediatorList.get(ii);
			// Source type 2 is the type that readMaterial and readSimple give each TINMediator
			// they create.
			if (tinMediator.getSourceType() == 2) {
				tinNodeCount++;
			}
		}
		landReport.report(Reportable.REPORT, "3D表示しているTINのノード数 = " + Fmt.insertComma(tinNodeCount));
	}

	/**
	 * 指定されたディレクトリからOBJファイルを読み込む
	 * 
	 * @param directory
	 * @param addTree
	 * @return 読み込んだファイル数
	 */
	private int readDirectory(File directory, boolean addTree) {
		int read = 0;

		// ディレクトリのすべてのファイルを対象とする
		File[] listFiles = directory.listFiles();
		// listFiles returns null for an unreadable entry or one that is not a directory, so
		// nothing is read from it.
		if (listFiles == null) {
			return 0;
		}
		int listLength = listFiles.length;
		if (listLength == 0) {
			return 0;
		}

		// Back-face culling
		boolean isCullBack = objReadPanel.isCullBack();

		// ファイル数繰り返す
		for (int ii = 0; ii < listLength; ii++) {

			// ディレクトリだったら再帰する
			if (listFiles[ii].isDirectory()) {
				// Subdirectories recurse with the same addTree flag, and their read counts are
				// added to this total.
				read += readDirectory(listFiles[ii], addTree);
			}
			// ファイルオブジェクトだったら
			else if (listFiles[ii].isFile()) {
				// OBJ形式ファイルだったら読み込む
				if (Util.isSameExtension(listFiles[ii], "obj")) {
					// ファイルを読み込む
					if (process3(objReadPanel, 0, listFiles[ii], "", menuName, isCullBack,
							addTree, appMediator.getLandFrame(), appMediator)) {
						read++;
					}
				}
			}
		}

		return read;
	}

	/**
	 * 指定されたファイルからOBJデータを読み込む
	 * 
	 * @param objReadPanel
	 * @param downwardAxisOption
	 * @param file
	 * @param suffix
	 * @param menuName
	 * @param isCullBack
	 * @param addTree
	 * @param component
	 * @param appMediator
	 * @return 読み込めたら true
	 */
	public static boolean process3(final OBJReadPanel objReadPanel, int downwardAxisOption, File file, String suffix,
			String menuName, boolean isCullBack, boolean addTree, Component component, AppMediator appMediator) {
		// The method is static and gets all its context through parameters, so it needs no
		// instance of this action.
		LandReport landReport = appMediator.getLandReport();
		OBJReader objReader = null;
		Object stat = null;
		// cutObject and isTriangle stay true; readSimple reads its 36 triangle lists only while
		// isTriangle is true.
		boolean cutObject = true;
		boolean isTriangle = true;

		try {//-----------------------------------------------------try

			// OBJ形式ファイルを読み込む
			objReader = new OBJReader();

			// 別スレッド監視
			if (component != null) {
				// A progress monitor is started only when a component is given; its label is the
				// file name plus the sequence suffix.
				Monitor monitor = new Monitor(objReader, file.getName() + suffix);
				monitor.spawn(component);
			}

			// OBJ形式ファイルのデータを読む
			boolean ok = objReader.readObjFile(file.getAbsolutePath(), landReport);
			// A failed parse ends here, before anything is added to the scene or the lists.
			if (!ok) {
				return false;
			}

			// 頂点数のチェック
			if (objReader.getCount() <= 0) {
				landReport.report(Reportable.WARNING, "三角ポリゴンがありません"); //ERROR
				return false;
			}

			// 範囲をログに表示
			final Rect3d boundingRect = objReader.getBoundingBox();
			// The bounding box is logged only when the reader returns one.
			if (boundingRect != null) {
				landReport.report(Reportable.REPORT, "ファイル[" + file.getAbsolutePath() + "]の範囲(数学座標)");
				landReport.report(Reportable.REPORT, " X " + boundingRect.minX + " ～ " + boundingRect.maxX);
				landReport.report(Reportable.REPORT, " Y " + boundingRect.minY + " ～ " + boundingRect.maxY);
				landReport.report(Reportable.REPORT, " Z " + boundingRect.minZ + " ～ " + boundingRect.maxZ);
			}

			// ログにファイル名
			landReport.reportOpen(file);
		} catch (IncorrectFormatException e) {
			e.printStackTrace();
			return false;
		} catch (ParsingErrorException e) {
			e.printStackTrace();
			return false;
		} catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました"); //ERROR
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return false;
		} finally {
			// stat is null on every path, so readSimple always receives null for it.
			stat = null;
		}

		// 三角ポリゴンを3D表示する
		boolean isReverseZ = true;

		// This point is reached only after a successful parse, so objReader is set.
		OBJMaterial[] objMaterial = objReader.getObjMatefial();

		// With at least one material, each material becomes its own scene and mediator. Otherwise
		// the whole file becomes one scene.
		if (objMaterial != null && objMaterial.length > 0) {
			readMaterials(objReadPanel, downwardAxisOption, file, objReader, objMaterial, isCullBack, appMediator);
		} else {
			readSimple(objReadPanel, downwardAxisOption, file, objReader, stat, cutObject, isReverseZ, isTriangle,
					isCullBack, addTree, appMediator);
		}

		// true is returned even when readMaterial or readSimple stops early because no TIN tile
		// could be built.
		return true;
	}

	/**
	 * material単位の読み込み
	 * 
	 * @param objReadPanel
	 * @param downwardAxisOption
	 * @param objectFile
	 * @param objReader
	 * @param objMaterial
	 * @param isCullBack
	 * @param appMediator
	 */
	private static void readMaterials(OBJReadPanel objReadPanel, int downwardAxisOption, File objectFile,
			OBJReader objReader, OBJMaterial[] objMaterial, boolean isCullBack, AppMediator appMediator) {
		TrunkScene trunkScene = null;

		// 基準座標系の決定
		trunkScene = appMediator.getTrunkScene();
		final boolean elevation = false;
		// The file's bounding box is added to the trunk scene once for the file, before any
		// per-material scene.
		trunkScene.addMapRectangle(objReader.getBoundingBox(), elevation);

		Vector3d offsetVector = appMediator.getOffsetVector();

		// Each material gets its own TINScene, TINMediator and tree node, whatever the addTree
		// argument.
		for (int ii = 0; ii < objMaterial.length; ii++) {
			readMaterial(objReadPanel, downwardAxisOption, objectFile, objReader, objMaterial[ii], isCullBack,
					appMediator);
		}
	}

	/**
	 * material単位の読み込み
	 * 
	 * @param objReadPanel
	 * @param downwardAxisOption
	 * @param objectFile
	 * @param objReader
	 * @param objMaterial
	 * @param isCullBack
	 * @param appMediator
	 */
	private static void readMaterial(OBJReadPanel objReadPanel, int downwardAxisOption, File objectFile,
			OBJReader objReader, OBJMaterial objMaterial, boolean isCullBack, AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();

		PartTextures partTextures = null;
		PartTexturesVertical partTexturesVertical = null;

		// WavefrontObjファイルのテクスチャ画像を読む
		Texture[] texture = null;

		// テクスチャテンプレート
		final boolean useLog = true;

		File object_file_map_Kd_open = objMaterial.getFileMapKdOpen();
		// A texture is attempted only when the material's map file exists and is a regular file.
		if (object_file_map_Kd_open != null && object_file_map_Kd_open.exists() && object_file_map_Kd_open.isFile()) {
			// テクスチャの鉛直化をしたら
			if (objMaterial.isVerticalAll()) {
				TriPoint[] triPoint = objMaterial.getTriPoint();
				// If there are no material triangles, texture and partTexturesVertical stay null,
				// and the scene uses untextured coordinates.
				if (triPoint != null) {
					// テクスチャー鉛直化オブジェクトの生成
					partTexturesVertical = new PartTexturesVertical(triPoint);
					// テクスチャの読み込み
					texture = partTexturesVertical.loadTexture(object_file_map_Kd_open, useLog,
							appMediator.getLandFrame());
				}
			}
			// テクスチャの鉛直化を行わない
			else {
				Chk.wrt("OBJReadAction::process5　not yet no vertical "+objMaterial.getMaterialName());
				texture = new Texture[1];
				// Without verticalization, a single texture is loaded. If it comes back null, the
				// array is dropped, so the scene receives no texture at all.
				texture[0] = NodeUtil.loadTexture( object_file_map_Kd_open, appMediator.getLandFrame() );

				Chk.wrt("OBJReadAction::process5 low texture "+objMaterial.getMaterialName()+" "+texture[0] );
				if( texture[0] == null ){
					ErrorLog.println( "OBJReadAction::process5 null texture[0] for "+objMaterial.getMaterialName() );
					texture = null;
				}
			}
		}
		Color diffuseColor = objMaterial.getDiffuseColor();

		float transparency = objMaterial.getTransparency();
		Chk.wrt("OBJReadAction::process5 tansparency="+transparency );

		// TINシーンを生成
		final TINScene tinScene = new TINScene( diffuseColor, transparency, texture, isCullBack );
		tinScene.setPickable(true);
		
		//オフセット増分を有効にする
		switch (AppOpt.getOptKeyType()) {
			// Under option key type 8 the offset is set to 0, but a non-null panel's offset below
			// replaces it.
			case 8:
				tinScene.setElevOffset( 0. ); //オプションパネル操作を反映しない値に更新
				break;
		}
		if (objReadPanel != null) {
			tinScene.setElevOffset( objReadPanel.getOffsetMeter() );
		}

		ArrayList triPointArrayList = objMaterial.getTriPointArrayList();

		// 三角頂点リスト・テクスチャ頂点リストをTINシーンに追加
		//モデル作成に使う座標点の集合
		Vector3d offsetVector = appMediator.getOffsetVector();

		// Texture coordinates are shifted only when a vertical texture object was built; otherwise
		// the plain triangle list is added. 35 is the last index of the 0 to 35 range that
		// readSimple loops over.
		if (partTexturesVertical != null) {
			int scopeOption = 35;
			tinScene.addTriPoint(partTexturesVertical.shiftTexCoord(triPointArrayList), scopeOption, offsetVector);
		} else if (partTextures != null) {
			int scopeOption = 35;
			tinScene.addTriPoint(partTextures.shiftTexCoord(triPointArrayList, null), scopeOption, offsetVector);
		} else {
			int scopeOption = 35;
			tinScene.addTriPoint(triPointArrayList, scopeOption, 0, offsetVector);
		}
		// シーンのコンパイルを設定
		tinScene.getSceneGroup().compile();

		// BranchGroup -> TrunkNode
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// A transparency in (0, 1] selects the transparent group; for example, 0.5 goes there,
		// while 0 goes to the ordinary TIN group.
		if (0 < transparency && transparency <= 1.0) {
			trunkScene.addTinGroupTransparent(tinScene.getSceneGroup());
		} else {
			trunkScene.addTinGroup(tinScene.getSceneGroup());
		}

		// TINを生成
		TriPointTile triPointTile = objMaterial.createTriPointTile();
		// Without a tile, the scene stays displayed, but no mediator or tree node is created.
		if (triPointTile == null) {
			return;
		}
		triPointTile.setReadFromFile();

		// TINMediatorを生成してリストに追加
		int elevationOffset = TINMediator.getOffsetCode(tinScene.getElevOffset());
		// The mediator name is the file name, a space, then the material name.
		String name = objectFile.getName() + " " + objMaterial.getMaterialName();
		TINMediator tinMediator = new TINMediator(triPointTile, tinScene, 2, name,
				objectFile, appMediator);

		appMediator.addTinMediator(downwardAxisOption, tinMediator);

		// ツリーに追加
		DataManager dataManager = appMediator.getDataManager();
		// Unlike readSimple, a tree node is always added here, with no addTree check.
		dataManager.addTinNode(downwardAxisOption, tinMediator.createOperatoinTree( 
				downwardAxisOption, dataManager.getDefaultTreeModel(), elevationOffset, false, true ));
	}

	/**
	 * TINオブジェクトを生成して主幹シーングループに追加
	 * 
	 * @param objReadPanel
	 * @param downwardAxisOption
	 * @param objectFile
	 * @param objReader
	 * @param stat
	 * @param cutObject
	 * @param isReverseZ
	 * @param isTriangle
	 * @param isCullBack
	 * @param addTree
	 * @param appMediator
	 */
	private static void readSimple(final OBJReadPanel objReadPanel, int downwardAxisOption, File objectFile,
			OBJReader objReader, Object stat, boolean cutObject, boolean isReverseZ, boolean isTriangle,
			boolean isCullBack, boolean addTree, AppMediator appMediator) {
		LandReport report = appMediator.getLandReport();
		TrunkScene trunkScene = null;
		boolean applyColor = true;

		// WavefrontObjファイルのテクスチャ画像を読む
		Texture[] texture = null;

		PartTextures partTextures = null;

		// 基準座標系の決定
		trunkScene = appMediator.getTrunkScene();

		final boolean elevation = false;
		trunkScene.addMapRectangle(objReader.getBoundingBox(), elevation);
		Vector3d offsetVector = appMediator.getOffsetVector();

		// TINシーンを生成
		final TINScene tinScene = new TINScene( null, texture, isCullBack, applyColor );
		tinScene.setPickable(true);

		//オフセット増分を有効にする
		switch (AppOpt.getOptKeyType()) {
			case 8:
				tinScene.setElevOffset( 0. ); //オプションパネル操作を反映しない値に更新
				break;
		}
		if (objReadPanel != null) {
			tinScene.setElevOffset( objReadPanel.getOffsetMeter() );
		}

		if (isTriangle) {
			// 三角頂点リスト・テクスチャ頂点リストをTINシーンに追加
			// 0から35まで繰り返す
			for (int ii = 0; ii < 36; ii++) {
				// Lists 0 to 35 are read in order; null or empty lists are skipped, and the index
				// is passed on to addTriPoint.
				ArrayList triPointList = objReader.getTriPointList(ii);
				if (triPointList != null && triPointList.size() != 0) {
					if (partTextures != null) {
						tinScene.addTriPoint(partTextures.shiftTexCoord(triPointList, null), ii, offsetVector);
					} else {
						tinScene.addTriPoint(triPointList, ii, 0, offsetVector);
					}
				}
			}
		}
		// シーンのコンパイルを設定
		tinScene.getSceneGroup().compile();

		// BranchGroup -> TrunkNode
		trunkScene.addTinGroup(tinScene.getSceneGroup());

		// TINを生成
		TriPointTile triPointTile = objReader.createTriPointTile();
		if (triPointTile == null) {
			return;
		}
		triPointTile.setReadFromFile();

		// TINMediatorのリストに追加
		int elevationOffset = TINMediator.getOffsetCode(tinScene.getElevOffset());
		TINMediator tinMediator = new TINMediator(triPointTile, tinScene, 2,
				objectFile.getName(), objectFile, appMediator);
		appMediator.addTinMediator(downwardAxisOption, tinMediator);

		// ツリーに追加
		if (addTree) {
			DataManager dataManager = appMediator.getDataManager();
			dataManager.addTinNode(downwardAxisOption, tinMediator.createOperatoinTree( 
					downwardAxisOption, dataManager.getDefaultTreeModel(), elevationOffset, false, true ));
		}

		// 地図データがなければ基準座標を更新
		final boolean POLYLINE_MODE = DataProcess.hasMapData( appMediator );
		// When no map data is loaded, the reference coordinate is moved to the trunk scene's
		// center.
		if (!POLYLINE_MODE) {
			appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
		}
	}
}
