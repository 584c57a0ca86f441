/*
 * Lets the user pick JPEG files or folders, works out where each image sits in world coordinates,
 * loads it and registers it with the app mediator in one of three image groups. actionPerformed
 * runs on the event thread: it requires the 2D view, takes the visible world rectangle of a map
 * panel, shows a chooser that is built once, checks the options and hands off to a new thread.
 * process0 wraps process1 with a wait cursor and out-of-memory handling, process1 walks the
 * selection, process2 recurses into folders, and process3 places and loads one file. isDoneRead
 * skips files already loaded into the same group.
 */
package ixdefen.main.image;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.image.ImageData;
import ixdefen.file.jpg.JPGFileFilter;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.Map2DPanel;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.LastFolder;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

//------------------------------------------------------
// イメージJPEG読み込み
//------------------------------------------------------
public class ImageReadJpegAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The constructor compares its name argument against the two open names exactly; any other
	 * name, including this one, selects reference mode.
	 */
	public static final String MENU_NAME_REFER = "参照 JPEG";
	public static final String MENU_NAME_OPEN_1 = "開く JPEG 1";
	public static final String MENU_NAME_OPEN_2 = "開く JPEG 2";

	/**
	 * Mode codes; process3 and isDoneRead map refer, open 1 and open 2 to image groups 0, 1 and 2.
	 */
	private static final int MENU_TYPE_REFER = 0;
	private static final int MENU_TYPE_OPEN_1 = 1;
	private static final int MENU_TYPE_OPEN_2 = 2;

	private String menuName;
	private int menuType;
	/**
	 * Created on the first action and kept, so folder, options and selection persist; the worker
	 * thread reads the selection from it after the dialog closes.
	 */
	private JFileChooser jFileChooser;
	private ImageReadJpegPanel imageReadJpegPanel;
	private AppMediator appMediator;
	
	/**
	 * Checked after each selected entry and each folder entry; when true the loops stop after the
	 * current file.
	 */
	boolean isCanceled;

	//-----------------------
	// コンストラクタ
	//-----------------------
	public ImageReadJpegAction(String name, AppMediator pMediator) {
		// The action label gets "..." appended, while menuName keeps the plain name for dialog
		// titles.
		super(name + "...");
		menuName = name;
		if		(name.compareTo(MENU_NAME_OPEN_1)==0) menuType = MENU_TYPE_OPEN_1;
		else if (name.compareTo(MENU_NAME_OPEN_2)==0) menuType = MENU_TYPE_OPEN_2;
		else     									  menuType = MENU_TYPE_REFER;
		appMediator = pMediator;
	}
	
	//-----------------------
	// イベント処理
	//-----------------------
	public void actionPerformed(ActionEvent e) {
		// ２Ｄのみが対象
		if (appMediator.isView3D()) {
			// Loading is only allowed in the 2D view; the user is warned and nothing else happens.
			appMediator.showWarningDialog(menuName, "[２D表示]でこのメニューを起動してください");
			return;
		}

		// 選択パネルインデックス
		int pindex = 0;
		// Open 1 and open 2 use map panels 0 and 1, while reference asks the mediator for the
		// current panel.
		switch (menuType) {
		case MENU_TYPE_OPEN_1: pindex = 0; break;
		case MENU_TYPE_OPEN_2: pindex = 1; break;
		default:               pindex = appMediator.getPanelIndex(-1); break;
		}
		
		// 指定範囲矩形取得
		Map2DPanel map2DPanel = appMediator.getMap2DPanel(pindex);
		if (map2DPanel == null) {
			ErrorLog.println("ImageReadJpegAction::actionPerformed null map2DPanel for panelIndex=" + pindex);
			return;
		}

		// Visible world area of that panel, later used to skip folder images that do not overlap
		// it.
		Rect2d rect2d = map2DPanel.getWorldRect();
		if (rect2d == null) {
			ErrorLog.println("ImageReadJpegAction::actionPerformed null rect2d for panelIndex=" + pindex);
			return;
		}

		if (jFileChooser == null) {
			imageReadJpegPanel = new ImageReadJpegPanel(menuName);
			jFileChooser = new JFileChooser();
			jFileChooser.setAccessory(imageReadJpegPanel);
			switch (menuType) {
			// Open 2 keeps the chooser's default single-file selection; the other modes allow
			// several files and whole folders.
			case MENU_TYPE_OPEN_2: break;
			default:
				jFileChooser.setMultiSelectionEnabled(true);
				jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				break;
			}
			jFileChooser.setFileFilter(new JPGFileFilter());
			SwingUtil.increaseFileChooserHeight(jFileChooser);
							
			// ディレクトリ設定
			switch (menuType) {
			case MENU_TYPE_OPEN_1: LastFolder.updateCurrentDirectory(jFileChooser, 5); break;
			case MENU_TYPE_OPEN_2: LastFolder.updateCurrentDirectory(jFileChooser, 5); break;
			default:               LastFolder.updateCurrentDirectory(jFileChooser, 5); break;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The modal dialog blocks here; anything but approval ends the action with no change.
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
			return; // cancel
		}
		
		//---------------------------------
		// 選択ファイル
		//---------------------------------
		File file = jFileChooser.getSelectedFile();
		if (file==null) return; // nop

		//---------------------------------
		// 配置位置計算方法
		//---------------------------------
		// GeoJPEG or ワールドファイル
		switch (menuType) {
		case MENU_TYPE_OPEN_2:
			break;
		default:
			// Open 2 skips this check because process3 replaces any found placement with the
			// image's pixel size.
			if (!imageReadJpegPanel.isReferTfw() && !imageReadJpegPanel.isGeoJpeg()) { // 両方ＯＦＦ
				appMediator.showWarningDialog(menuName, "表示位置の判定方法を選択してください");
				return;
			}
			break;
		}
		
		//---------------------------------
		// ファイル指定時は範囲判定なし
		//---------------------------------
		if (!file.isDirectory()) {
			rect2d = null;
		}

		//-------------------
		// イメージ設定保存
		//-------------------
		imageReadJpegPanel.updateIni(false);
		
		//-----------------------
		// ディレクトリ保存
		//-----------------------
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			appMediator.setDirectory(file, 5, null);
			break;
		case MENU_TYPE_OPEN_2:
			appMediator.setDirectory(file, 5, null);
			// Group 2 holds one selection at a time: existing images are deleted only after the
			// user confirms, and declining aborts before anything loads.
			int imageOpenCount = appMediator.getImageMediatorList(2).size();
			if (imageOpenCount > 0) {
				if (appMediator.showConfirmDialog(menuName, "先にメニュー["+menuName+"]で開かれた画像を閉じます") == false) { // Cancel
					return;
				}
				appMediator.deleteImage(2, null, false);
			}
			break;
		default: // 参照
			appMediator.setDirectory(file, 5, null);
			break;
		}

		// Loading runs off the event thread so the dialog closes and the window keeps repainting.
		spawn(rect2d);
	}

	//-----------------------------------------------------------------------
	// スレッド起動
	//-----------------------------------------------------------------------
	private void spawn(final Rect2d rect2dMap) {
		Runnable runnable = new Runnable() {
			public void run() {
				process0(rect2dMap);
			}
		};
		// run on separate thread
		Thread thread = new Thread(runnable);
		// Each action starts a new thread and does not wait for it.
		thread.start();
	}

	//-----------------------------------------------------------------------
	// 処理
	//-----------------------------------------------------------------------
	private void process0(Rect2d rect2dMap) {
		final String THIS_METHOD = "ImageReadJpegAction::process0 ";
		Performance performance = new Performance();
		
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

		appMediator.getLandStatusBar().message(menuName+"...");
		
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor(); // save
		// The previous cursor is saved here and restored in the finally block whatever process1
		// does.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		try {
			process1(rect2dMap);
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
			java.lang.System.gc(); // garbage collection
			Chk.wrt(THIS_METHOD + "OutOfMemoryError " + e.toString());
			Chk.wrt(THIS_METHOD + "OutOfMemoryError " + e.getMessage());
			landReport.report(Reportable.WARNING, "メモリ不足でファイル読み込み処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			landFrame.setCursor(cursor); // restore
			appMediator.showReportLastRow();
		}
	}

	//-----------------------------------------------------------------------
	// 処理１
	//-----------------------------------------------------------------------
	private void process1(Rect2d rect2dMap) {
		final String THIS_METHOD = "ImageReadJpegAction::process1 ";
		Rect3d totalDataBoxBefore;
		int totalCount = 0;
		int panelIndex = 0;
		
		// 対象全体３Ｄ領域取得
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			panelIndex = 1;
			totalDataBoxBefore = appMediator.getTotalDataBox(panelIndex);
			break;
		case MENU_TYPE_OPEN_2:
			panelIndex = 2;
			totalDataBoxBefore = appMediator.getTotalDataBox(panelIndex);
			break;
		default:
			totalDataBoxBefore = appMediator.getTotalDataBox();
			break;
		}

		// イメージ生成
		File selectedFile;
		File files[];

		switch (menuType) {
		case MENU_TYPE_OPEN_2:
			selectedFile = jFileChooser.getSelectedFile();
			if (process3(selectedFile, rect2dMap)) totalCount++; 
			break;
		default:
			// Each entry is handled by type: folders are walked recursively, files are loaded
			// directly, and anything else is logged and skipped.
			files = jFileChooser.getSelectedFiles();
			for (int i=0; i<files.length; i++) {
				if (files[i].isDirectory()) {
					totalCount += process2(files[i], rect2dMap);
				}
				else if (files[i].isFile()) {
					if (process3(files[i], rect2dMap)) totalCount++;
				}
				else {
					ErrorLog.println(THIS_METHOD + "unknown file " + files[i].getAbsolutePath());
				}
				if (isCanceled) break;
			}
			break;
		}

		// 参照位置移動
		boolean isVisible = false;
		
		// True when no data box existed before loading; it is passed on to the area update for the
		// group just filled.
		boolean isTotalBoxBefore = (totalDataBoxBefore==null);
		switch (menuType) {
		case MENU_TYPE_OPEN_1:				
		case MENU_TYPE_OPEN_2:
			isVisible = appMediator.update2DAreaImage(isTotalBoxBefore, panelIndex);
			break;
		default:
			isVisible = appMediator.update2DArea(isTotalBoxBefore);
			break;
		}

		// The update methods return whether they drew; if not, an explicit 2D redraw is requested.
		if (!isVisible) appMediator.draw2D();
		
		LandReport landReport = appMediator.getLandReport();
		// totalCount counts process3 true results, which also include files whose placement was
		// found but whose image failed to load.
		if (totalCount > 0) {
			landReport.report(Reportable.REPORT, totalCount + Lang.select("個のJPEGファイルをリードしました", " JPEG file read"));
		}
		else {
			landReport.report(Reportable.WARNING, Lang.select("JPEGファイルをリードできませんでした", "Cannot read JPEG file"));
		}
	}
	
	//-----------------------------------------------------------------------
	// 処理２
	//-----------------------------------------------------------------------
	private int process2(final File curDir, Rect2d rect2dMap) {
		int totalCount = 0;

		File files[];
		// listFiles returns null for unreadable folders, which count as zero images.
		files = curDir.listFiles();			// この下のファイルを取得する
		if (files==null) return 0;			// アクセス不可
		int findex, fcount = files.length;	// ファイル数
		if (fcount==0) return 0;
		for (findex=0; findex<fcount; findex++) {
			if (files[findex].isDirectory()) {
				// Recursion follows the folder tree to any depth, adding the count of each
				// subfolder.
				totalCount += process2(files[findex], rect2dMap);
			}
			else if (files[findex].isFile()) {
				// Inside folders only jpg and jpeg extensions are taken; files picked directly in
				// the chooser skip this test.
				if (StringUtil.isSameExtension(files[findex].getName(), "jpg") ||
					StringUtil.isSameExtension(files[findex].getName(), "jpeg")
					) {
					if (process3(files[findex], rect2dMap)) totalCount++;
				}
			}
			if (isCanceled) break;
		}
		
		return totalCount;
	}

	//-----------------------------------------------------------------------
	// 処理３
	//-----------------------------------------------------------------------
	private boolean process3(final File file, Rect2d rect2dMap) {
		final String THIS_METHOD = "ImageReadJpegAction::process3 ";
		LandReport landReport = appMediator.getLandReport();
		if (!file.isFile()) {
			ErrorLog.println(THIS_METHOD + "file not file");
			return false;
		}

		// 重複チェック
		if (isDoneRead(file)) return false; // リード済み

		// イメージデータ生成
		Rect2d rect2dWorld = null;

		// ワールドファイル
		if (imageReadJpegPanel.isReferTfw()) {
			String worldName = TFWDataUtil.getWorldFileName(file.getAbsolutePath());
			if (worldName!=null) {
				if (new File(worldName).exists()) {
					TFWData landTfwData = new TFWData();
					if (landTfwData.readWorldFile(worldName, landReport)) {
						rect2dWorld = landTfwData.getWorldRectangle(file);
					}
				}
			}
		}

		// GeoJPEG
		if (rect2dWorld==null && imageReadJpegPanel.isGeoJpeg()) { // TFWがなければＧｅｏＪｐｅｇを参照
			// Embedded geo data is used only when the world file gave no rectangle and the option
			// is on.
			rect2dWorld = TIFUtil.getWorldRectangle(file);
		}
		
		// 配置範囲決定
		switch (menuType) {
		case MENU_TYPE_OPEN_2: // opend image
			// Open 2 ignores any world placement and uses pixel space, so a 640 by 480 image
			// becomes Rect2d(0, 0, 640, 480).
			Dimension imageSize = TIFUtil.getImageSize(file);
			if (imageSize == null) {
				landReport.report(Reportable.WARNING, file.getAbsolutePath() + "のサイズが取得できません");
				return false; // error
			}
			else {
				rect2dWorld = new Rect2d(0, 0, imageSize.width, imageSize.height);
			}
			break;
			
		default:
			if (rect2dWorld == null) { // 表示位置が見つからない
				landReport.report(Reportable.WARNING, file.getAbsolutePath() + Lang.select(" 表示する範囲が取得できませんでした", " cannot get corner coordinates"));
				return false; // error
			}

			// Only when a folder was chosen; images outside the visible area return false and are
			// not counted.
			if (rect2dMap != null) {
				if (!rect2dWorld.isIntersect(rect2dMap)) return false; // 参照対象外
			}
			break;
		}

		// イメージ作成
		AffineTransform transform = null;
		boolean isResolutionHigh = imageReadJpegPanel.isResolutionHigh();
		ImageData imageData = new ImageData(file.getAbsolutePath(), file.getName(), rect2dWorld, transform, isResolutionHigh, 4);
		// A failed load reports a warning but still falls through to return true.
		if (imageData.loadImage()) { // 読み込み成功
			ImageMediator imageMediator = new ImageMediator(imageData);

			// 種類
			DataManager dataManager = appMediator.getDataManager();
			switch (menuType) {
			case MENU_TYPE_OPEN_1:
				appMediator.addImageMediator(imageMediator, 1);
				dataManager.addImageNode(file.getName(), imageMediator, 1); // ファイル名設定
				break;
			case MENU_TYPE_OPEN_2:
				appMediator.addImageMediator(imageMediator, 2);
				dataManager.addImageNode(file.getName(), imageMediator, 2); // ファイル名設定
				break;
			default:
				appMediator.addImageMediator(imageMediator, 0);
				dataManager.addImageNode(file.getName(), imageMediator, 0); // ファイル名設定
				break;
			}

			// ログ
			landReport.report(Reportable.REPORT, file.getAbsolutePath() + Lang.select(" リードしました", " read"));
			landReport.report(Reportable.REPORT, " X : " + Fmt.fmt(rect2dWorld.minY, 3) + " - " + Fmt.fmt(rect2dWorld.maxY, 3));
			landReport.report(Reportable.REPORT, " Y : " + Fmt.fmt(rect2dWorld.minX, 3) + " - " + Fmt.fmt(rect2dWorld.maxX, 3));
			
			// 樽表示認識
			TrunkScene trunkScene = appMediator.getTrunkScene();
			if (trunkScene != null) {
				// The image's bounding box is also registered with the 3D scene when one exists.
				trunkScene.addMapRectangle(imageMediator.getBoundingBox(), false);
			}
		}
		else {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + Lang.select(" リードできませんでした", " cannot read"));
		}

		return true;
	}

	//-----------------------------------------------------------------------
	// 二度呼び出し回避
	//-----------------------------------------------------------------------
	private boolean isDoneRead(File file) {
		// Same group numbers as the add calls in process3, so the check covers exactly the list
		// being filled.
		int pindex;
		switch (menuType) {
		case MENU_TYPE_OPEN_1: pindex = 1; break;
		case MENU_TYPE_OPEN_2: pindex = 2; break;
		default:               pindex = 0; break;
		}
		
		String fname = file.getAbsolutePath();

		// Linear scan per file; the match is an exact, case-sensitive comparison of absolute
		// paths.
		ArrayList imageMediatorList = appMediator.getImageMediatorList(pindex);
		int size = imageMediatorList.size();
		for (int i=0; i<size; i++) {
			ImageMediator imageMediator = (ImageMediator) imageMediatorList.get(i);
			ImageData imageData = imageMediator.getImageData();
			if (imageData.getFullName().compareTo(fname) == 0) {
				return true;
			}
		}
		
		return false;
	}
}
