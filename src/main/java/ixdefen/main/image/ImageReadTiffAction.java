/*
 * Loads georeferenced raster images (TIFF, and also GIF, JPG or PNG when picked as single files)
 * into a 2D map panel through a reusable file chooser. The menu name given at construction selects
 * one of three modes, which fixes the map panel, the last-folder key and the image list used
 * throughout. processDialog builds the chooser once, takes the selection and checks that a
 * placement method is ticked; process00 then runs process01, which reads that same chooser
 * selection, so processDialog must have returned true first. Each selected file, or each
 * .tif/.tiff found recursively in a selected folder, goes through process04, which skips paths
 * already loaded, works out a world rectangle, loads the image and registers it. The count and the
 * union rectangle flow back to refresh the area, write a report and set a reference point when
 * none exists.
 */
package ixdefen.main.image;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.gif.GIFFileFilter;
import ixdefen.file.image.ImageData;
import ixdefen.file.jpg.JPGFileFilter;
import ixdefen.file.png.PNGFileFilter;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFFileFilter;
import ixdefen.file.tif.TIFUtil;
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
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * ＴＩＦＦファイルリードアクションクラス
 */
public class ImageReadTiffAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_REF_J = "参照 TIFF";
	public static final String MENU_NAME_REF_E = "Ref TIFF";
	public static final String MENU_NAME_OPEN_0 = "開く TIFF";
	public static final String MENU_NAME_OPEN_1 = "開く TIFF 1";
	public static final String MENU_NAME_OPEN_2 = "開く TIFF 2";
	public static final String MENU_NAME_OPEN_ORTHO_0 = "開く オルソ(2D表示)";

	/**
	 * Mode codes: the constructor maps MENU_NAME_OPEN_1 and MENU_NAME_OPEN_2 to types 1 and 2, and
	 * every other name, including MENU_NAME_OPEN_0 and the ortho name, to MENU_TYPE_REF.
	 */
	private static final int MENU_TYPE_REF = 0;
	private static final int MENU_TYPE_OPEN_1 = 1;
	private static final int MENU_TYPE_OPEN_2 = 2;

	private static final boolean LEFT_IS_SINGLE = false;

	/**
	 * Also used as the chooser title and as the title of warning dialogs.
	 */
	private String menuName;
	private int menuType;

	/**
	 * Created on the first processDialog call and kept, so folder, filters and accessory settings
	 * persist between runs; process01 and process02 read its selection later.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Accessory holding the placement and resolution options that processDialog validates and
	 * process04 reads.
	 */
	private ImageReadTiffPanel imageReadTiffPanel;


	/**
	 * Matching is exact and case-sensitive, e.g. "開く TIFF 2" gives MENU_TYPE_OPEN_2 while "Ref
	 * TIFF" falls through to MENU_TYPE_REF.
	 */
	public ImageReadTiffAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
		this.menuName = menuName;
		if (menuName.compareTo(MENU_NAME_OPEN_1) == 0) {
			menuType = MENU_TYPE_OPEN_1;
		}
		else if (menuName.compareTo(MENU_NAME_OPEN_2) == 0) {
			menuType = MENU_TYPE_OPEN_2;
		}
		else {
			menuType = MENU_TYPE_REF;
		}
	}

	/**
	 * ダイアログ処理
	 */
	@Override
	public boolean processDialog() {
		// No drop info, so the chooser opens on whatever state it kept.
		return processDialog(null);
	}

	/**
	 * ダイアログ処理
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dropInfo) {

		// 3D表示中の場合は2D表示パネルに表示する旨を警告する
		if (appMediator.isView3D()) {
			appMediator.showWarningDialog(menuName, "「2D表示」パネルに表示します");
		}
		// Open 1 and 2 use fixed panels 0 and 1; the reference mode asks the mediator with -1.
		int panelIndex;
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			panelIndex = 0;
			break;
		case MENU_TYPE_OPEN_2:
			panelIndex = 1;
			break;
		default:
			panelIndex = appMediator.getPanelIndex(-1);
			break;
		}
		// A missing panel or world rectangle aborts before any dialog is shown.
		Map2DPanel map2dPanel = appMediator.getMap2DPanel(panelIndex);
		if (map2dPanel == null) {
			ErrorLog.println("ImageReadTiffAction::actionPerformed null map2DPanel for panelIndex=" + panelIndex);
			return false;
		}
		Rect2d rect2d = map2dPanel.getWorldRect();
		if (rect2d == null) {
			ErrorLog.println("ImageReadTiffAction::actionPerformed null rect2d for panelIndex=" + panelIndex);
			return false;
		}

		// LastFolder key for the reference mode; the two open modes use keys 251 and 252 instead.
		int lastFolderKey = 5;

		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName);
			// 最終使用フォルダをカレントディレクトリに変更
			LastFolder.updateCurrentDirectory(jFileChooser, lastFolderKey);

			// Only a default branch exists, so every mode allows files and folders with
			// multi-selection.
			int style;
			switch (menuType) {
			default:
				style = JFileChooser.FILES_AND_DIRECTORIES;
				jFileChooser.setMultiSelectionEnabled(true);
				break;
			}
			jFileChooser.setFileSelectionMode(style);

			SwingUtil.increaseFileChooserHeight(jFileChooser);

			// 最終使用フォルダと拡張子を取得
			String extension = null;
			// The return value of this call is taken as the extension last stored under the mode's
			// key.
			switch (menuType) {
			case MENU_TYPE_OPEN_1:
				extension = LastFolder.updateCurrentDirectory(jFileChooser, 251);
				break;
			case MENU_TYPE_OPEN_2:
				extension = LastFolder.updateCurrentDirectory(jFileChooser, 252);
				break;
			default:
				extension = LastFolder.updateCurrentDirectory(jFileChooser, lastFolderKey);
				break;
			}

			// Each setFileFilter call adds the filter and makes it current, so the last one set is
			// preselected; e.g. "PNG" (case ignored) leaves PNG selected, and null or an unknown
			// extension also ends on PNG.
			if (extension != null && extension.compareToIgnoreCase("jpg") == 0) {
				jFileChooser.setFileFilter(new PNGFileFilter());
				jFileChooser.setFileFilter(new TIFFileFilter());
				jFileChooser.setFileFilter(new GIFFileFilter());
				jFileChooser.setFileFilter(new JPGFileFilter());
			}
			else if (extension != null && extension.compareToIgnoreCase("png") == 0) {
				jFileChooser.setFileFilter(new TIFFileFilter());
				jFileChooser.setFileFilter(new GIFFileFilter());
				jFileChooser.setFileFilter(new JPGFileFilter());
				jFileChooser.setFileFilter(new PNGFileFilter());
			}
			else if (extension != null && extension.compareToIgnoreCase("gif") == 0) {
				jFileChooser.setFileFilter(new JPGFileFilter());
				jFileChooser.setFileFilter(new PNGFileFilter());
				jFileChooser.setFileFilter(new TIFFileFilter());
				jFileChooser.setFileFilter(new GIFFileFilter());
			}
			else if (extension != null && extension.compareToIgnoreCase("tif") == 0) {
				jFileChooser.setFileFilter(new GIFFileFilter());
				jFileChooser.setFileFilter(new JPGFileFilter());
				jFileChooser.setFileFilter(new PNGFileFilter());
				jFileChooser.setFileFilter(new TIFFileFilter());
			}
			else {
				jFileChooser.setFileFilter(new TIFFileFilter());
				jFileChooser.setFileFilter(new GIFFileFilter());
				jFileChooser.setFileFilter(new JPGFileFilter());
				jFileChooser.setFileFilter(new PNGFileFilter());
			}

			// The accessory is bound to the chooser; on tablets it is wrapped before attaching,
			// and initialize runs after.
			imageReadTiffPanel = new ImageReadTiffPanel(menuName, jFileChooser);

			if (!RunEnvironment.isTablet()) {
				jFileChooser.setAccessory(imageReadTiffPanel);
			}
			else {
				jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, imageReadTiffPanel));
			}
			imageReadTiffPanel.initialize();
		}

		// Dropped files move the chooser to the first file's folder and preselect all of them, but
		// the dialog still opens for confirmation.
		if (dropInfo != null) {
			File[] files = dropInfo.getSelectedFile();
			if (files != null && files.length > 0) {
				jFileChooser.setCurrentDirectory(files[0].getParentFile());
				jFileChooser.setSelectedFiles(files);
				dropInfo.resetExtension(jFileChooser);
			}
		}
		LandFrame frame = appMediator.getLandFrame();
		// Cancel or error ends without running the main process.
		if (jFileChooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File inputFile = jFileChooser.getSelectedFile();
		if (inputFile == null) {
			return false;
		}

		// With none of the three methods ticked, process04 could never get a rectangle and every
		// file would fail.
		switch (menuType) {
		default:
			// 表示位置判定方式選択チェック
			if (!imageReadTiffPanel.isReferTfw()
					&& !imageReadTiffPanel.isGeoTiff()
					&& !imageReadTiffPanel.isSheet2500Four()) {
				
			appMediator.showWarningDialog(menuName,
				"表示位置の判定方法を選択してください");
				return false;
			}
			break;
		}
		imageReadTiffPanel.updateIni(false);
		// The first selected file's folder and extension are stored under the mode's key, read
		// back when a chooser is next built.
		String extension = StringUtil.getExtension(inputFile.getName());
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			LastFolder.setFolderName(inputFile, 251, extension);
			break;
		case MENU_TYPE_OPEN_2:
			LastFolder.setFolderName(inputFile, 252, extension);
			break;
		default:
			LastFolder.setFolderName(inputFile, lastFolderKey, extension);
			break;
		}
		return true;
	}

	/**
	 * 主処理
	 */
	@Override
	public boolean process00(CheckInfo checkInfoActive, CheckInfo checkInfoPassive,
			Rect3d rect3d, GeoStateEdit geoStateEdit) {

		Chk.wrt("ImageReadTiffAction::process00 called");

		// 主処理
		process01(checkInfoActive, checkInfoPassive, rect3d, geoStateEdit);

		// Always true; per-file failures are reported through LandReport instead.
		return true;
	}

	/**
	 * 主処理
	 */
	public void process01(CheckInfo checkInfoActive, CheckInfo checkInfoPassive,
			Rect3d rect3d, GeoStateEdit geoStateEdit) {

		Chk.wrt("ImageReadTiffAction::process01 called");

		// Same panel choice as processDialog.
		int panelIndex;
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			panelIndex = 0;
			break;
		case MENU_TYPE_OPEN_2:
			panelIndex = 1;
			break;
		default:
			panelIndex = appMediator.getPanelIndex(-1);
			break;
		}
		Map2DPanel map2dPanel = appMediator.getMap2DPanel(panelIndex);
		if (map2dPanel == null) {
			ErrorLog.println("ImageReadTiffAction::process01 null map2DPanel for panelIndex=" + panelIndex);
			return;
		}
		Rect2d rect2d = map2dPanel.getWorldRect();
		if (rect2d == null) {
			ErrorLog.println("ImageReadTiffAction::process01 null rect2d for panelIndex=" + panelIndex);
			return;
		}
		// rect2d is kept only when the main selection is a directory, so folder loads keep only
		// images overlapping the current view, while direct file picks load regardless of view.
		File inputFile = jFileChooser.getSelectedFile();
		if (inputFile.isDirectory()) {
		}
		else {
			rect2d = null;
		}
		// Starts empty; process04 expands it by each loaded image's rectangle.
		Rect2d totalRect = new Rect2d();
		process02(rect2d, totalRect);

		// 参照点がなければ設定
		if (appMediator.getReferencePoint(panelIndex) == null) {
			Chk.wrt("ImageReadTiffAction::process01 null refer point");
			if (totalRect.isValid()) {
				double x = (totalRect.minX + totalRect.maxX) / 2.0;
				double y = (totalRect.minY + totalRect.maxY) / 2.0;
				Point3d refPoint3d = new Point3d(x, y, -999.0);
				appMediator.updateRefCoord(refPoint3d, 0, panelIndex);
			}
		}
	}

	/**
	 * 主処理
	 */
	private void process02(Rect2d rect2d, Rect2d totalRect) {

		// This mapping differs from the panel index above: 1 and 2 for the open modes and 0 for
		// reference, matching the image lists used by process04 and isDoneRead.
		int panelIndex;
		Rect3d totalDataBox;
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			panelIndex = 1;
			totalDataBox = appMediator.getTotalDataBox(panelIndex);
			break;
		case MENU_TYPE_OPEN_2:
			panelIndex = 2;
			totalDataBox = appMediator.getTotalDataBox(panelIndex);
			break;
		default:
			panelIndex = 0;
			totalDataBox = appMediator.getTotalDataBox();
			break;
		}
		int fileCount = 0;
		switch (menuType) {
		default:
			// Progress fields are updated per top-level entry, e.g. the second of three gives "2 /
			// 3 name"; measureCanceled is checked after each entry.
			File[] files = jFileChooser.getSelectedFiles();
			measureCountAll = files.length;
			for (int i = 0; i < files.length; i++) {
				measureCountCurrent = i;
				measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();
				if (files[i].isDirectory()) {
					// Folders contribute their recursive count; top-level files are not filtered
					// by extension, unlike files found inside folders.
					fileCount += process03(files[i], rect2d, totalRect);
				}
				else if (files[i].isFile()) {
					if (process04(files[i], rect2d, totalRect)) {
						fileCount++;
					}
				}
				else {
					ErrorLog.println("ImageReadTiffAction::process02 unknown file "
							+ files[i].getAbsolutePath());
				}
				if (measureCanceled) {
					break;
				}
			}
			// The data box was taken before any load, so a null box marks this as the first data
			// for the panel.
			boolean isFirstData = totalDataBox == null;
			boolean cancelAction = false;
			switch (menuType) {
			case MENU_TYPE_OPEN_1 :
			case MENU_TYPE_OPEN_2 :
				cancelAction = appMediator.update2DAreaImage(isFirstData, panelIndex);
				break;
			default :
				cancelAction = appMediator.update2DArea(isFirstData);
				break;
			}
			// The update methods return true on cancel, in which case no redraw happens.
			if (!cancelAction) {
				appMediator.draw2D();
			}
			LandReport landReport = appMediator.getLandReport();
			// The summary counts files whose read was attempted, including ones that then failed
			// to load.
			if (fileCount > 0) {
				landReport.report(Reportable.REPORT, fileCount
						+ Lang.select("個のTIFFファイルをリードしました", " TIFF file read"));
			}
			else {
				landReport.report(Reportable.WARNING,
						Lang.select("TIFFファイルをリードできませんでした", "Cannot read TIFF file"));
			}
			break;
		}
	}

	/**
	 * 主処理
	 */
	private int process03(File dir, Rect2d rect2d, Rect2d totalRect) {

		int fileCount = 0;
		File[] files = dir.listFiles();
		// listFiles returns null when the folder cannot be listed.
		if (files == null) {
			return 0;
		}
		int size = files.length;
		if (size == 0) {
			return 0;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				fileCount += process03(files[i], rect2d, totalRect);
			}
			else if (files[i].isFile() &&
					(StringUtil.isSameExtension(files[i].getName(), "tif") ||
					 StringUtil.isSameExtension(files[i].getName(), "tiff"))) {
				if (process04(files[i], rect2d, totalRect)) {
					fileCount++;
				}
			}
			// Stops this folder; each caller checks the same flag, so the whole walk unwinds.
			if (measureCanceled) {
				break;
			}
		}
		return fileCount;
	}


	/**
	 * 主処理
	 * @return 表示範囲内の画像の読込を試みた場合にはtrue
	 */
	private boolean process04(File inputFile, Rect2d rect2d, Rect2d totalRect) {

		// Stays null until a placement method succeeds; the transform is set only for rotated
		// world files.
		Rect2d fileRect = null;

		AffineTransform affineTransform = null;

		LandReport landReport = appMediator.getLandReport();
		if (!inputFile.isFile()) {
			ErrorLog.println("ImageReadTiffAction::process04 file not file");
			return false;
		}

		// Duplicates are detected by full path, so a file with the same name in another folder
		// is still read.
		if (isDoneRead(inputFile)) {
			return false;
		}

		// TFWファイルによる表示分矩形取得
		if (imageReadTiffPanel.isReferTfw()) {
			// A missing world file or failed read falls through to the next method.
			String tfwName = TFWDataUtil.getWorldFileName(inputFile.getAbsolutePath());
			if (tfwName != null && new File(tfwName).exists()) {
				TFWData tfwData = new TFWData();
				if (tfwData.readWorldFile(tfwName, landReport)) {
					fileRect = tfwData.getWorldRectangle(inputFile);
					if (!tfwData.isRotationZero()) {
						affineTransform = tfwData.getAffineTransform();
					}
				}
			}
		}

		// GeoTIFFファイルによる表示分矩形取得
		if (fileRect == null && imageReadTiffPanel.isGeoTiff()) {
			fileRect = TIFUtil.getWorldRectangle(inputFile);
		}

		// ４分の一図郭コードによる表示分矩形取得
		if (fileRect == null && imageReadTiffPanel.isSheet2500Four()) {
			// The name without extension is tried as a multiple-sheet code, then retried with
			// every '-' removed at scale 2500.
			String body = StringUtil.getBodyName(inputFile.getName());
			fileRect = SheetUtil.getSheetRectMultiple(body);
			Chk.wrt("ImageReadTiffAction::process04 SheetUtil.getSheetRect rect2dImage = " + fileRect);

			if (fileRect == null) {
				fileRect = SheetUtil.getSheetRect(StringUtil.removeAny(body, '-'), 2500);
			}
		}

		// Always false here and passed to addMapRectangle.
		boolean dim3 = false;
		switch (menuType) {

		default:
			// Files without a rectangle, and those outside rect2d when it is set, return false and
			// are not counted.
			if (fileRect == null) {
				landReport.report(Reportable.WARNING, inputFile.getAbsolutePath()
						+ Lang.select(" 表示する範囲が取得できませんでした",
								" cannot get corner coordinates"));
				return false;
			}
			if (rect2d != null) {
				if (!fileRect.isIntersect(rect2d)) {
					return false;
				}
			}

			// 画像を読み込む
			boolean isHighResolution = imageReadTiffPanel.isResolutionHigh();
			ImageData imageData = new ImageData(inputFile.getAbsolutePath(), inputFile.getName(),
					fileRect, affineTransform, isHighResolution, 4);
			boolean imageCreated = imageData.loadImage();
			if (imageCreated) {
				ImageMediator imageMediator = new ImageMediator(imageData);
				DataManager manager = appMediator.getDataManager();
				// Lists 1, 2 and 0 are the same ones isDoneRead searches, so a later run skips
				// this path.
				switch (menuType) {
				case MENU_TYPE_OPEN_1 :
					appMediator.addImageMediator(imageMediator, 1);
					manager.addImageNode(inputFile.getName(), imageMediator, 1);
					break;
				case MENU_TYPE_OPEN_2 :
					appMediator.addImageMediator(imageMediator, 2);
					manager.addImageNode(inputFile.getName(), imageMediator, 2);
					break;
				default :
					appMediator.addImageMediator(imageMediator, 0);
					manager.addImageNode(inputFile.getName(), imageMediator, 0);
					break;
				}
				landReport.report(Reportable.REPORT, inputFile.getAbsolutePath()
						+ Lang.select(" リードしました", " read"));
				// The X line prints minY..maxY and the Y line prints minX..maxX.
				landReport.report(Reportable.REPORT, " X : "
						+ Fmt.fmt(fileRect.minY, 3)
						+ " - " + Fmt.fmt(fileRect.maxY, 3));
				landReport.report(Reportable.REPORT, " Y : "
						+ Fmt.fmt(fileRect.minX, 3)
						+ " - " + Fmt.fmt(fileRect.maxX, 3));
				// The outline is added only when a scene exists.
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if (trunkScene != null) {
					trunkScene.addMapRectangle(imageMediator.getBoundingBox(), dim3);
				}

				// 合計枠作成
				totalRect.expand(fileRect);
			}
			else {
				landReport.report(Reportable.WARNING, inputFile.getAbsolutePath()
					+ Lang.select(" リードできませんでした", " cannot read"));
			}
			// True also when loading failed, so the caller counts the attempt.
			return true;
		}
	}

	/**
	 * リード済かどうかチェック
	 */
	private boolean isDoneRead(File file) {
		// Same mode-to-list mapping as process02 and process04.
		int panelIndex = 0;

		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			panelIndex = 1;
			break;
		case MENU_TYPE_OPEN_2:
			panelIndex = 2;
			break;
		default:
			panelIndex = 0;
			break;
		}

		// すでに同じパスのファイルが定義されているか確認する
		String name = file.getAbsolutePath();
		// Linear scan over every image already registered for the panel; the first full-path match
		// ends it.
		ArrayList<ImageMediator> list = appMediator.getImageMediatorList(panelIndex);
		int size = list.size();
		for (int i = 0; i < size; i++) {
			// Comparison is exact and case-sensitive on the full path.
			if (list.get(i).getImageData().getFullName().compareTo(name) == 0) {
				return true;
			}
		}
		return false;
	}
}
