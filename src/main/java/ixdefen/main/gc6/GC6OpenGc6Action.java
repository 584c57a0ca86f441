/*
 * Menu action that opens one or more GC6 files, chosen in a file chooser or dropped on the window,
 * and adds each one to the data tab. processDialog must run first because it sets selectedFiles,
 * which process00 then walks. For each file, openGc6 builds a GC6Data, widens the shared rect3d
 * with its range and registers a new GC6Mediator1 with GC6Mediator0. Then, in 3D view, everything
 * is displayed from the reference point, or from the center of the range opened if there is no
 * reference point. Otherwise the 2D view is redrawn.
 */
package ixdefen.main.gc6;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.gc6.GC6Data;
import ixdefen.file.gc6.GC6DataUtil;
import ixdefen.file.gc6.GC6FileFilter;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 開く TIN(.gc6)<br>
 * GC6ファイル(図郭ごとのTINを持つ .gc6 とその .0000.gc6)を開いてデータタブに加え、3Dで表示する。
 */
public class GC6OpenGc6Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** 前回のフォルダの種類 (メニュー 1〜3 ごとに別) */
	private int lastFolderType = LastFolder.LAST_FOLDER_GC6_OPEN_0;

	private JFileChooser jFileChooser;

	/** 開くファイル */
	private File[] selectedFiles;

	/**
	 * コンストラクタ
	 * @param menuName メニュー名 (前回のフォルダはメニューごとに別)
	 * @param appMediator AppMediator
	 */
	public GC6OpenGc6Action(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
		// A menu name ending in " 1" to " 3" gets its own last folder. For example, " 2" gives
		// LAST_FOLDER_GC6_OPEN_0 + 2. Any other name keeps the base value.
		for (int i = 1; i <= 3; i++) {
			if (menuName.endsWith(" " + i)) {
				lastFolderType = LastFolder.LAST_FOLDER_GC6_OPEN_0 + i;
			}
		}
	}

	// [開く]メニューが選択されたとき
	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	// [Drag and Drop]のとき
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		super.measureInitialize();
		// The chooser is built once and reused, so it keeps its folder between calls. The stored
		// last folder is applied only on the first call.
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName);
			jFileChooser.setMultiSelectionEnabled(true);
			jFileChooser.setFileFilter(new GC6FileFilter());
			LastFolder.updateCurrentDirectory(jFileChooser, lastFolderType);
		}
		if (dragAndDropInfo != null) {
			File[] files = dragAndDropInfo.getSelectedFile();
			// Dropped files are preselected, and the chooser opens in the folder of the first one.
			// The user still has to confirm.
			if (files != null && files.length > 0) {
				jFileChooser.setCurrentDirectory(files[0].getParentFile());
				jFileChooser.setSelectedFiles(files);
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		selectedFiles = jFileChooser.getSelectedFiles();
		if (selectedFiles == null || selectedFiles.length == 0) {
			return false;
		}
		// The folder of the first chosen file is remembered under this menu's folder type.
		LastFolder.setFolderName(selectedFiles[0], lastFolderType, "gc6");
		return true;
	}

	// 主処理
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		// Stops between files when the measure is canceled. The files already opened stay in the
		// data tab.
		for (int i = 0; i < selectedFiles.length && !measureCanceled; i++) {
			measureString0 = (i + 1) + " / " + selectedFiles.length + " " + selectedFiles[i].getName();
			openGc6(selectedFiles[i], rect3d);
		}
		if (appMediator.isView3D()) {
			int viewIndex = appMediator.getPanelIndex(-1);
			Point3d point3d = appMediator.getReferencePoint(viewIndex);
			// 参照点がなければ開いた範囲の中心
			if (point3d == null && rect3d.isValid()) {
				point3d = rect3d.createPoint3d();
				appMediator.updateRefCoord(point3d, 0, viewIndex);
			}
			GC6Mediator0 gc6Mediator0 = appMediator.getGc6Mediator0();
			if (gc6Mediator0 != null) {
				gc6Mediator0.processDisplay0(point3d);
			}
		} else {
			appMediator.draw2D();
		}
		appMediator.updateMemoryStatus();
		return true;
	}

	/**
	 * 1つのGC6ファイルを開いてデータタブに加える
	 * @param file GC6ファイル
	 * @param rect3d 開いた範囲 (広げる)
	 */
	private void openGc6(File file, Rect3d rect3d) {
		GC6Mediator0 gc6Mediator0 = appMediator.getGc6Mediator0();
		if (gc6Mediator0 == null) {
			landReport.report(Reportable.WARNING, menuName + " GC6を表示できません");
			return;
		}
		String nodeName = file.getAbsolutePath();
		landReport.report(Reportable.REPORT, "リード " + nodeName);
		GC6Data gc6Data = GC6DataUtil.createGC6DataForOpen(file, landReport);
		if (gc6Data == null) {
			return;
		}
		// The display is prepared with the data's own map detail level before the range is read
		// and the data is registered.
		gc6Data.setUpForDisplay(file, gc6Data.getMapLevelDetail(), landReport);
		Rect3d rect3dWhole = gc6Data.getRect3dWhole();
		rect3d.expand(rect3dWhole);
		// The outline of the data range is added to the scene only when there is no offset vector
		// and the range is valid.
		if (rect3dWhole.isValid() && appMediator.getOffsetVector() == null) {
			TrunkScene trunkScene = appMediator.getTrunkScene();
			if (trunkScene != null) {
				trunkScene.addMapRectangle(rect3dWhole, false);
			}
		}
		GC6Mediator1 gc6Mediator1 = new GC6Mediator1(gc6Data, nodeName, gc6Mediator0, appMediator);
		gc6Mediator0.addGc6Mediator1(gc6Mediator1);
		DataManager dataManager = appMediator.getDataManager();
		// The tree shows only the file name, while nodeName keeps the full path used when
		// deleting.
		dataManager.addGc6Node(gc6Mediator1.createOperationTree(file.getName()));
	}
}
