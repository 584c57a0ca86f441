/*
 * Lets the user pick a LEM folder or a single .lem file, reads it into LEMLOD0Data and registers
 * it for 3D display. processDialog runs first and stores the choice in fileSelected; process00
 * then reads that file and wraps the data in a LEMLOD0Mediator1. It adds that mediator to the
 * shared LEMLOD0Mediator0 and to the data tree, then updates the 2D and 3D views. The static
 * helpers work out the read area of a single sheet and whether the folder is passed on as a
 * texture folder.
 */
package ixdefen.main.lem;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.lem.LEMFileFilter;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMLOD0Data;
import ixdefen.file.lem.LEMLOD0Table;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandReport;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 開く LEM(TIN-LOD)。LEM の標高の格子を読み込み、視点に合わせて間引いた TIN で3D表示する。
 * フォルダを選ぶとその中の全 .lem を、ファイルを選ぶとその図郭だけを読む。
 * LEM と同じ名前(または '_' の前の名前)の画像が同じフォルダにあればテクスチャにする
 */
public class LEMLOD0OpenAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** テクスチャとみなす画像の拡張子 */
	private static final String[] TEXTURE_EXTENSION = {"jpg", "png", "gif", "tif", "tiff"};

	/**
	 * Created on the first call to processDialog and then kept, so later dialogs reopen in the
	 * folder the chooser last showed.
	 */
	private JFileChooser jFileChooser;
	/** 選ばれたファイルまたはフォルダ */
	private File fileSelected;

	/**
	 * コンストラクタ
	 * @param menuName メニュー名(末尾の 1～3 で覚えるフォルダを分ける)
	 * @param appMediator 仲介
	 */
	public LEMLOD0OpenAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	@Override
	public boolean processDialog() {
		super.measureInitialize();
		// Without the first LOD mediator there is nowhere to register the data, so the action
		// stops before the chooser is shown.
		if (appMediator.getLemLod0Mediator0() == null) {
			appMediator.showWarningDialog(menuName, "このプログラムではLEM(TIN-LOD)は使えません");
			return false;
		}
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName + " (フォルダまたは.lemファイル)");
			jFileChooser.setFileFilter(new LEMFileFilter());
			// Both kinds are allowed because the read path branches on isDirectory: a folder reads
			// every .lem, a file reads only its sheet.
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			LastFolder.updateCurrentDirectory(jFileChooser, getLastFolderID());
		}
		if (jFileChooser.showOpenDialog(appMediator.getLandFrame()) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File file = jFileChooser.getSelectedFile();
		// A typed name that does not exist is rejected here, so process00 works only with an
		// existing file or folder.
		if (file == null || !file.exists()) {
			appMediator.showWarningDialog(menuName, "LEMのフォルダまたは.lemファイルが選択されていません");
			return false;
		}
		// Stored under the same ID that getLastFolderID gives, so the next chooser built with that
		// ID starts there.
		LastFolder.setFolderName(file, getLastFolderID(), "lem");
		fileSelected = file;
		return true;
	}

	/**
	 * 覚えるフォルダの番号(開く LEM と共通)
	 */
	private int getLastFolderID() {
		// Example: a menu name ending in "2" gives 112; a name ending in any other character, such
		// as "4", gives 110.
		if (menuName.endsWith("1")) {
			return 111;
		}
		if (menuName.endsWith("2")) {
			return 112;
		}
		if (menuName.endsWith("3")) {
			return 113;
		}
		return 110;
	}

	@Override
	public boolean process00(CheckInfo checked1, CheckInfo confirm, Rect3d rect3d) {
		LandReport landReport = appMediator.getLandReport();
		LEMLOD0Mediator0 lemLod0Mediator0 = appMediator.getLemLod0Mediator0();
		// Taken before the new data is added, so boundingBox0 == null means nothing was loaded
		// yet; update2DArea below receives that flag.
		Rect3d boundingBox0 = appMediator.getTotalDataBox();

		LEMLOD0Data lemLod0Data = createLemLOD0Data(fileSelected, appMediator, this);
		if (lemLod0Data == null) {
			appMediator.showWarningDialog(menuName, fileSelected.getAbsolutePath() + "のリードで問題が発生しました");
			// Returns true even after a read failure; the warning dialog is the only signal.
			return true;
		}
		// A folder keeps its own name, while a file uses StringUtil.getBodyName of its name.
		String name = fileSelected.isDirectory() ? fileSelected.getName() : StringUtil.getBodyName(fileSelected.getName());
		LEMLOD0Mediator1 lemLod0Mediator1 = new LEMLOD0Mediator1(lemLod0Data, name, lemLod0Mediator0, appMediator);
		lemLod0Mediator0.addLodMediator1(lemLod0Mediator1);
		DataManager dataManager = appMediator.getDataManager();
		dataManager.addLodNode(lemLod0Mediator1.createOperatoinTree(dataManager.getDefaultTreeModel()));

		Rect3d whole = lemLod0Data.getRect3dWholePoint();
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// The outline of the whole data area is added only when it is valid and no offset vector
		// is set.
		if (trunkScene != null && whole.isValid() && appMediator.getOffsetVector() == null) {
			trunkScene.addMapRectangle(whole, false);
		}
		landReport.report(Reportable.REPORT, menuName + " " + fileSelected.getAbsolutePath());

		// The 2D view is redrawn explicitly only when update2DArea returns false.
		if (!appMediator.update2DArea(boundingBox0 == null)) {
			appMediator.draw2D();
		}
		// With no reference point yet, the scene center becomes reference point 0; otherwise the
		// existing point drives processDisplay0. If both refPoint and trunkScene are null,
		// processDisplay0 receives null.
		Point3d refPoint = appMediator.getReferencePoint(0);
		if (refPoint == null && trunkScene != null) {
			Point3d center = trunkScene.getCenter();
			if (center != null) {
				appMediator.updateRefCoord(center, 0, 0);
			}
		} else {
			lemLod0Mediator0.processDisplay0(refPoint);
		}
		return true;
	}

	/**
	 * LEM を読み込む。フォルダならその中の全 .lem を、ファイルならその図郭だけを読む
	 * @param file フォルダまたは .lem ファイル
	 * @param appMediator 仲介(報告先とメモリ表示)
	 * @return 読めない場合 null
	 */
	public static LEMLOD0Data createLemLOD0Data(File file, AppMediator appMediator) {
		return createLemLOD0Data(file, appMediator, null);
	}

	private static LEMLOD0Data createLemLOD0Data(File file, AppMediator appMediator, MeasurableAction action) {
		LandReport landReport = appMediator.getLandReport();
		// A single file uses the parent of its absolute form, because getParentFile on a bare file
		// name returns null.
		File folder = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
		Rect2d rect2dBridge = null;
		// Only a single file gets a clip rectangle; a folder read passes null to initialize0.
		if (!file.isDirectory()) {
			rect2dBridge = getInsideSheetRect(file, landReport);
			if (rect2dBridge == null) {
				landReport.report(Reportable.WARNING, file.getAbsolutePath() + "の名前から図郭が特定できません");
				return null;
			}
		}
		// Only the chosen file is checked, or every .lem in the folder when a folder was chosen.
		// The folder becomes textureDir only when a matching image is found.
		File textureDir = hasTexture(folder, file.isDirectory() ? null : file) ? folder : null;
		LEMLOD0Table table = new LEMLOD0Table();
		if (!table.initialize0(folder, textureDir, rect2dBridge, landReport, appMediator, action)) {
			return null;
		}
		return new LEMLOD0Data(table);
	}

	/**
	 * ファイルの図郭を格子の半分だけ内側に縮めた矩形(隣の図郭に触れないように)
	 */
	static Rect2d getInsideSheetRect(File fileLem, LandReport landReport) {
		Rect2d rect = LEMFileUtil.getSheetRect(fileLem, landReport);
		if (rect == null) {
			return null;
		}
		// Example: a 1 m grid on a sheet from (0,0) to (1000,750) gives (0.5,0.5) to
		// (999.5,749.5).
		double half = LEMFileUtil.getGridSize(fileLem) / 2.0;
		return new Rect2d(rect.minX + half, rect.minY + half, rect.maxX - half, rect.maxY - half);
	}

	/**
	 * フォルダに .lem と同じ名前(または '_' の前の名前)の画像があるか
	 * @param fileLem この .lem だけを調べる(null の場合フォルダの全 .lem)
	 */
	static boolean hasTexture(File folder, File fileLem) {
		// listFiles returns null when the folder cannot be listed, which gives false below.
		File[] files = (fileLem != null) ? new File[] {fileLem} : folder.listFiles();
		if (files == null) {
			return false;
		}
		boolean found = false;
		for (File file : files) {
			if (!StringUtil.isSameExtension(file.getName(), "lem")) {
				continue;
			}
			String body = StringUtil.getBodyName(file.getName());
			int index = body.indexOf('_');
			// '_' のない名前は画像の名前が決められない
			if (index < 0) {
				// One .lem without '_' makes the result false at once, even if an earlier file
				// already matched.
				return false;
			}
			// Example: "abc_01.lem" tries "abc_01.jpg" and "abc.jpg", and so on for each
			// extension; indexOf finds the first '_', so "a_b_c" shortens to "a".
			String[] names = {body, body.substring(0, index)};
			for (String name : names) {
				for (String extension : TEXTURE_EXTENSION) {
					if (new File(folder, name + "." + extension).exists()) {
						// The loop goes on after a match, so later files are still checked for a
						// missing '_'.
						found = true;
					}
				}
			}
		}
		return found;
	}
}
