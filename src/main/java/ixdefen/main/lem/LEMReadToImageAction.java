/*
 * Loads one or more LEM files, picked in a file dialog or by drag and drop, and renders each one
 * as a coloured image on a 2D map panel. processDialog chooses the target panel from the menu name
 * and checks that the panel and its world rectangle exist. It then shows a chooser with a settings
 * accessory and records the chosen folder. process00 hands off to process01, which calls process02
 * to walk the selection; folders recurse through process03, and process04 renders, registers and
 * reports each file while growing a rectangle of read extents. The chooser and settings panel are
 * built once in processDialog and reused, so processDialog must run before process01.
 */
package ixdefen.main.lem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.image.ImageData;
import ixdefen.file.lem.LEMFileFilter;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.Map2DPanel;
import ixdefen.main.image.ImageMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * The menu name fixes menuType, which then selects the panel, the last-folder key and the image
 * list used throughout.
 */
public class LEMReadToImageAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_OPEN_0 = "開く LEM(画像表示)";
	public static final String MENU_NAME_OPEN_1 = "開く LEM(画像表示) 1";
	public static final String MENU_NAME_OPEN_2 = "開く LEM(画像表示) 2";
	/**
	 * Holds the colouring settings; it is created together with jFileChooser and read by process02
	 * and process04.
	 */
	private LEMReadToImagePanel lemReadToImagePanel;

	private static final int MENU_TYPE_REF = 0;
	private static final int MENU_TYPE_OPEN_1 = 1;
	private static final int MENU_TYPE_OPEN_2 = 2;

	private String menuName;
	/**
	 * Holds one of the MENU_TYPE constants; a name matching none of the three falls back to
	 * MENU_TYPE_REF.
	 */
	private int menuType;

	/**
	 * Created on the first dialog and kept, so later dialogs reopen with the previous folder and
	 * settings; process01 and process02 read its selection after the dialog closes.
	 */
	private JFileChooser jFileChooser;

	public LEMReadToImageAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
		this.menuName = menuName;

		if (menuName.compareTo(MENU_NAME_OPEN_0) == 0) {
			menuType = MENU_TYPE_REF;
		} else if (menuName.compareTo(MENU_NAME_OPEN_1) == 0) {
			menuType = MENU_TYPE_OPEN_1;
		} else if (menuName.compareTo(MENU_NAME_OPEN_2) == 0) {
			menuType = MENU_TYPE_OPEN_2;
		} else {
			menuType = MENU_TYPE_REF;
		}
	}

	@Override
	public boolean processDialog() {

		return processDialog(null);
	}

	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {

		// This is only a warning; loading continues and images still go to a 2D panel.
		if (appMediator.isView3D()) {
			appMediator.showWarningDialog(menuName, "「2D表示」パネルに表示します");
		}

		// OPEN_1 and OPEN_2 map to fixed panels 0 and 1; the reference menu asks the mediator,
		// passing -1.
		int panelIndex = 0;
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			panelIndex = 0;
			break;

		case MENU_TYPE_OPEN_2:
			panelIndex = 1;
			break;

		case MENU_TYPE_REF:
		default:
			panelIndex = appMediator.getPanelIndex(-1);
			break;
		}

		Map2DPanel map2dPanel = appMediator.getMap2DPanel(panelIndex);
		// Both checks return before any dialog appears, so a missing panel or world rectangle
		// means nothing can be opened.
		if (map2dPanel == null) {
			ErrorLog.println("LEMReadToImageAction::actionPerformed null map2DPanel for panelIndex="
					+ panelIndex);
			return false;
		}

		Rect2d rect2d = map2dPanel.getWorldRect();
		if (rect2d == null) {
			ErrorLog.println("LEMReadToImageAction::actionPerformed null rect2d for panelIndex="
					+ panelIndex);
			return false;
		}

		// Runs on the first call only; later calls reuse the panel and chooser along with their
		// last state.
		if (jFileChooser == null) {

			lemReadToImagePanel = new LEMReadToImagePanel(menuName, appMediator);

			// ディレクトル選択
			jFileChooser = new JFileChooser();

			jFileChooser.setDialogTitle(menuName);
			jFileChooser.setAccessory(lemReadToImagePanel);

			switch (menuType) {
			case MENU_TYPE_REF:
			case MENU_TYPE_OPEN_1:
			case MENU_TYPE_OPEN_2:
			default:
				// Multi-selection combined with FILES_AND_DIRECTORIES lets the user mix LEM files
				// and folders, and process02 handles both.
				jFileChooser.setMultiSelectionEnabled(true); /** 複数ファイルを選択できるようにする */
				jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				jFileChooser.setFileFilter(new LEMFileFilter());
				SwingUtil.increaseFileChooserHeight(jFileChooser);
				// Each menu type passes its own key here and the same key to setDirectory below,
				// so the three menus remember separate folders.
				switch (menuType) {
				case MENU_TYPE_OPEN_1:
					LastFolder.updateCurrentDirectory(jFileChooser, 111);
					break;
				case MENU_TYPE_OPEN_2:
					LastFolder.updateCurrentDirectory(jFileChooser, 112);
					break;
				case MENU_TYPE_REF:
				default:
					LastFolder.updateCurrentDirectory(jFileChooser, 110);
					break;
				}
				break;
			}
		}

		// A drop preselects the dropped files and opens the dialog in the first file's parent
		// folder; an empty drop list leaves the chooser unchanged.
		if (dragAndDropInfo != null) {
			File[] fileList = dragAndDropInfo.getSelectedFile();
			if (fileList != null && fileList.length > 0) {
				File file0 = fileList[0];
				File parent = file0.getParentFile();
				jFileChooser.setCurrentDirectory(parent);
				jFileChooser.setSelectedFiles(fileList);
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) { // キャンセルまたはエラー
			return false;
		}

		// With multi-selection on, only the null check matters here; process02 reads the full list
		// through getSelectedFiles.
		File file = jFileChooser.getSelectedFile();
		if (file == null) { // 法線的に無いが
			return false;
		}

		boolean isDirectory = file.isDirectory();

		lemReadToImagePanel.updateIni(false);

		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			appMediator.setDirectory(file, 111, null);
			break;
		case MENU_TYPE_OPEN_2:
			appMediator.setDirectory(file, 112, null);
			break;
		case MENU_TYPE_REF:
		default:
			appMediator.setDirectory(file, 110, null);
			break;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfoSelect, CheckInfo checkInfoProperty,
			Rect3d defPoint, GeoStateEdit geoStateEdit) {

		// Returns true whatever process01 returns.
		process01(checkInfoSelect, checkInfoProperty, defPoint, geoStateEdit);

		return true;
	}

	public boolean process01(CheckInfo checkInfoSelect, CheckInfo checkInfoProperty,
			Rect3d defPoint, GeoStateEdit geoStateEdit) {

		int panelIndex = 0;
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			panelIndex = 0;
			break;

		case MENU_TYPE_OPEN_2:
			panelIndex = 1;
			break;

		case MENU_TYPE_REF:
		default:
			panelIndex = appMediator.getPanelIndex(-1);
			break;
		}

		Map2DPanel map2dPanel = appMediator.getMap2DPanel(panelIndex);
		if (map2dPanel == null) {
			ErrorLog.println("LEMReadToImageAction::process00 null map2DPanel for panelIndex="
					+ panelIndex);
			return false;
		}

		Rect2d rect2d = map2dPanel.getWorldRect();
		if (rect2d == null) {
			ErrorLog.println("LEMReadToImageAction::process00 null rect2d for panelIndex="
					+ panelIndex);
			return false;
		}

		// Relies on processDialog having created jFileChooser and having had a selection approved.
		File file = jFileChooser.getSelectedFile();

		boolean isDirectory = file.isDirectory();

		// Starts empty; process04 expands it with each sheet it reads, so afterwards it spans all
		// loaded files.
		Rect2d readedRect2d = new Rect2d();
		process02(null, readedRect2d);

		Point3d refPoint = appMediator.getReferencePoint(panelIndex);
		// Without a reference point, one is placed at the centre of the loaded area. For example,
		// x 100..300 and y 50..150 give (200, 100, -999). If nothing was read, the rectangle is
		// invalid and the point stays unset.
		if (refPoint == null) {
			Chk.wrt("LEMReadToImageAction::process00 null refer point");

			if (readedRect2d.isValid()) {
				double x = (readedRect2d.minX + readedRect2d.maxX) / 2.0;
				double y = (readedRect2d.minY + readedRect2d.maxY) / 2.0;
				double z = -999.0;

				refPoint = new Point3d(x, y, z);

				appMediator.updateRefCoord(refPoint, 0, panelIndex);
			}

		}

		return true;
	}

	/**
	 * A null filterRect2d means no spatial filter; process01 always passes null, so every selected
	 * file is a candidate.
	 */
	private void process02(Rect2d filterRect2d, Rect2d readedRect2d) {

		Chk.wrt("LEMReadToImageAction::process02 called");

		int panelIndex = 0;
		Rect3d rect3dLoaded = null;

		// Here the numbered menus use 1 and 2 and the reference menu uses 0, the same numbering
		// process04 passes to addImageMediator. rect3dLoaded is read before loading, so a null box
		// marks a first load.
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			panelIndex = 1;
			rect3dLoaded = appMediator.getTotalDataBox(panelIndex);
			break;

		case MENU_TYPE_OPEN_2:
			panelIndex = 2;
			rect3dLoaded = appMediator.getTotalDataBox(panelIndex);
			break;

		case MENU_TYPE_REF:
		default:
			panelIndex = 0;
			rect3dLoaded = appMediator.getTotalDataBox();
			break;
		}

		int readedFileCount = 0;

		switch (menuType) {
		case MENU_TYPE_REF:
		case MENU_TYPE_OPEN_1:
		case MENU_TYPE_OPEN_2:
		default:
			File[] fileSelected = jFileChooser.getSelectedFiles();

			Rect3d widePoint = null;
			// Auto mode first scans every selection for one shared elevation range, so all images
			// use the same colour scale. If there are no 3D coordinates, the whole load stops
			// before any file is read.
			if (this.lemReadToImagePanel.isSaturationAuto()) {
				widePoint = LEMReadUtil.getBoundaryBox(fileSelected, this.landReport);
				if (widePoint == null) {
					this.landReport.report(Reportable.WARNING,
							"LEMファイルに三次元の座標が記録されていません");
					return;
				}

				StringBuilder sb = new StringBuilder();

				sb.append("段彩する標高値の範囲 は ");
				sb.append(widePoint.minZ);
				sb.append("m から ");
				sb.append(widePoint.maxZ);
				sb.append("m");

				this.landReport.report(Reportable.REPORT, sb.toString());
			}

			// Only the first entry is tested; a folder entry instead has its progress counts set
			// in process03 from its own LEM count.
			if (fileSelected[0].isFile()) {
				measureCountAll = fileSelected.length;
				measureCountCurrent = 0;
			}

			// Once measureCanceled is set, the loop stops after the current entry, and images
			// already added stay loaded.
			for (int index = 0; index < fileSelected.length; index++) {
				if (fileSelected[index].isDirectory()) {
					readedFileCount += process03(fileSelected[index], widePoint, filterRect2d,
							readedRect2d);
				} else if (fileSelected[index].isFile()) {
					measureCountCurrent++;

					measureString0 = (index + 1) + " / " + fileSelected.length + " "
							+ fileSelected[index].getName();

					if (process04(fileSelected[index], widePoint, filterRect2d, readedRect2d)) {
						readedFileCount++;
					}
				} else {
					ErrorLog.println("LEMReadToImageAction::process02 unknown file "
							+ fileSelected[index].getAbsolutePath());
				}

				if (measureCanceled) {
					break;
				}
			}

			boolean isFirstLoad = false;
			if (rect3dLoaded == null) {
				isFirstLoad = true;
			}

			boolean isFitViewToTotal = false;
			switch (menuType) {
			case MENU_TYPE_OPEN_1:
			case MENU_TYPE_OPEN_2:
				isFitViewToTotal = appMediator.update2DAreaImage(isFirstLoad, panelIndex);
				break;

			default:
				isFitViewToTotal = appMediator.update2DArea(isFirstLoad);
				break;
			}

			if (!isFitViewToTotal) {
				appMediator.draw2D();
			}

			LandReport landReport = appMediator.getLandReport();
			// The count includes files read in nested folders, because process03 returns its
			// recursive total.
			if (readedFileCount > 0) {
				landReport.report(Reportable.REPORT, readedFileCount
						+ Lang.select("個のLEMファイルをリードしました", " LEM file read"));
			} else {
				landReport.report(Reportable.WARNING,
						Lang.select("LEMファイルをリードできませんでした", "Cannot read LEM file"));
			}
			return;
		}
	}

	/**
	 * Reads the LEM files in a folder and its subfolders depth first and returns how many were
	 * rendered and added.
	 */
	private int process03(File directory, Rect3d widePoint, Rect2d filterRect2d, Rect2d readedRect2d) {

		int readedCount = 0;

		// A null result (an I/O error or not a directory) and an empty folder both count as zero
		// read.
		File[] subFiles = directory.listFiles();
		if (subFiles == null) {
			return 0;
		}

		int fileCount = subFiles.length;
		if (fileCount == 0) {
			return 0;
		}

		// Counts only this folder's own files with a "lem" extension, so the progress text shows,
		// for example, 2 / 5 for the second of five.
		int targetCount = 0;
		for (int index = 0; index < fileCount; index++) {
			// Subfolders are read in the loop below.
			if (subFiles[index].isFile()) {
				if (StringUtil.isSameExtension(subFiles[index].getName(), "lem")) {
					targetCount++;
				}
			}
		}

		int readCount = 0;

		this.measureCountAll = targetCount;
		this.measureCountCurrent = 0;

		for (int index = 0; index < fileCount; index++) {
			if (subFiles[index].isDirectory()) {
				readedCount += process03(subFiles[index], widePoint, filterRect2d, readedRect2d);

			} else if (subFiles[index].isFile()) {
				if (StringUtil.isSameExtension(subFiles[index].getName(), "lem")) {
					readCount++;
					this.measureCountCurrent++;
					this.measureString0 = readCount + " / " + targetCount + " "
							+ subFiles[index].getName();

					if (process04(subFiles[index], widePoint, filterRect2d, readedRect2d)) {
						readedCount++;
					}
				}
			}
			if (this.measureCanceled) {
				break;
			}
		}

		return readedCount;
	}

	/**
	 * Returns false when the sheet falls outside filterRect2d or the image cannot be made;
	 * otherwise it adds the image and expands readedRect2d. A sheet without coordinates is treated
	 * as intersecting.
	 */
	private boolean process04(File file, Rect3d widePoint, Rect2d filterRect2d, Rect2d readedRect2d) {

		// filterRect2d がある場合、それとの交差の有無をチェック
		Rect2d rect2dLemFile = LEMFileUtil.getSheetRect(file, landReport);

		// LEMの座標情報がない場合でも交差ありとして読み取る
		if (filterRect2d != null && rect2dLemFile != null) {
			if (!rect2dLemFile.isIntersect(filterRect2d)) {
				return false;
			}
		}

		// Auto mode takes the range computed across all files in process02, and a partial range
		// takes the panel's min and max. Erosion/deposition leaves both values at 0, and any other
		// setting skips the file.
		int zOption = 0;

		double altitudeMin = 0;
		double altitudeMax = 0;

		double saturationSource = lemReadToImagePanel.getSaturationValue();

		// zOption: 2 = 標高範囲で段彩, 3 = 侵食・堆積
		if (this.lemReadToImagePanel.isSaturationAuto()) {
			if (widePoint != null && widePoint.isValid()) {
				zOption = 2;
				altitudeMin = widePoint.minZ;
				altitudeMax = widePoint.maxZ;
			} else {
				ErrorLog.println("LemReadToImageAction::process04 invalud rect3d for whole saturation");
				return false;
			}
		} else if (this.lemReadToImagePanel.isSaturationAltitudePart()) {
			zOption = 2;
			altitudeMin = this.lemReadToImagePanel.getAltitudeMin();
			altitudeMax = this.lemReadToImagePanel.getAltitudeMax();
		} else if (this.lemReadToImagePanel.isSaturationErosionDeposite()) {
			zOption = 3;
		} else {
			ErrorLog.println("LemReadToImageAction::process04 unknown image option");
			return false;
		}

		// BufferedImage を作成
		BufferedImage bufferedImage = LEMReadUtil.readLemFileToBufferedImage(file,
				saturationSource, zOption, altitudeMin, altitudeMax, landReport);
		if (bufferedImage == null) {
			ErrorLog.println("LEMReadToImageAction::process04 null bufferedImage");
			return false;
		}

		// ImageData に BufferedImage を設定
		ImageData imageData = new ImageData(file, rect2dLemFile, bufferedImage);

		// imageMediator を作成
		ImageMediator imageMediator = new ImageMediator(imageData);

		DataManager dataManager = appMediator.getDataManager();

		// The same panel number selects the list in both the mediator and the data manager, which
		// keeps each image paired with its tree node.
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			appMediator.addImageMediator(imageMediator, 1);
			dataManager.addImageNode(file.getName(), imageMediator, 1);
			break;
		case MENU_TYPE_OPEN_2:
			appMediator.addImageMediator(imageMediator, 2);
			dataManager.addImageNode(file.getName(), imageMediator, 2);
			break;
		case MENU_TYPE_REF:
		default:
			appMediator.addImageMediator(imageMediator, 0);
			dataManager.addImageNode(file.getName(), imageMediator, 0);
			break;
		}

		landReport.report(Reportable.REPORT, file.getAbsolutePath()
				+ Lang.select(" リードしました", " read"));

		landReport.report(Reportable.REPORT, " X : " + Fmt.fmt(rect2dLemFile.minY, 3)
				+ " - " + Fmt.fmt(rect2dLemFile.maxY, 3));
		landReport.report(Reportable.REPORT, " Y : " + Fmt.fmt(rect2dLemFile.minX, 3)
				+ " - " + Fmt.fmt(rect2dLemFile.maxX, 3));

		TrunkScene trunkScene = appMediator.getTrunkScene();
		// When a 3D scene exists, the image's bounding box is also added to it as a map rectangle.
		if (trunkScene != null) {
			Rect3d rect3d = imageMediator.getBoundingBox();
			trunkScene.addMapRectangle(rect3d, false);
		}

		appMediator.showReportLastRow();

		// Accumulates this sheet's rectangle so that process01 can centre a missing reference
		// point on all the loaded data.
		readedRect2d.expand(rect2dLemFile);

		return true;
	}

	/**
	 * Matches on file name only, not path, so two files with the same name in different folders
	 * count as already read.
	 */
	private boolean isDoneRead(File file) {
		int panelIndex = 0;
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			panelIndex = 1;
			break;

		case MENU_TYPE_OPEN_2:
			panelIndex = 2;
			break;

		case MENU_TYPE_REF:
		default:
			panelIndex = 0;
			break;
		}

		String fileName = file.getName();

		// Uses the same panel numbering as process04's addImageMediator, so it searches the list
		// this file would be added to.
		ArrayList imageMediatorList = appMediator.getImageMediatorList(panelIndex);
		int count = imageMediatorList.size();
		for (int index = 0; index < count; index++) {
			ImageMediator imageMed = (ImageMediator) imageMediatorList.get(index);
			if (imageMed.getImageData().getFileName().compareTo(fileName) == 0) {
				return true;
			}
		}

		return false;
	}
}
