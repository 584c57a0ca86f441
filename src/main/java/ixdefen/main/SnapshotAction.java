/*
 * Renders the 3D view off screen and then shows, saves, prints or copies the image, or, for the
 * print menu, only prints it at panel size. actionPerformed collects the user's choices through a
 * cached snapshot dialog and a cached file chooser, then spown hands the work to a new thread.
 * process0 wraps process1 with a wait cursor and out-of-memory handling. process1 picks the image
 * size, renders, and calls saveImageFile to write the result with ImageIO. The dialog kept in the
 * field is read again by process1, so that one instance carries the choices across the thread
 * change.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.tif.TIFFileFilter;
import ixdefen.j3d.node.OffScreenCanvas3D;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.ImageDisplayer;
import ixdefen.swing.ImagePrinter;
import ixdefen.swing.ImageSelection;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

/**
 * One instance is built per menu name, and that name decides the behaviour: it must equal
 * MENU_NAME_SNAP, and any other name is handled as the print menu.
 */
class SnapshotAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	
	/** スナップショットメニュー名称 */
	static final String MENU_NAME_SNAP = "スナップショット";
	
	/** ３Ｄ表示印刷メニュー名称 */
	static final String MENU_NAME_PRINT = "３Ｄ表示印刷";
	
	/** 画像ファイル保存時のファイル拡張子 */
	private static final String FILE_EXTENSION_SAVE = "tif";

	/**
	 * メニュー名称(スナップショット)
	 */
	private String menuName;

	/** アプリケーションクラスマディエータ */
	private AppMediator appMediator;

	/** JFileChooserのインスタンス */
	private JFileChooser jFileChooser;
	
	/**
	 * スナップショットダイアログ
	 */
	private SnapshotDialog shapshotDialog;

	/**
	 * コンストラクタ
	 * @param mnuName メニュー名称(スナップショット)
	 * @param appMediator アプリケーションクラスマディエータ
	 */
	SnapshotAction(String mnuName, AppMediator appMediator) {
		// The visible label gets "..." appended, while menuName keeps the bare name so that the
		// comparisons with MENU_NAME_SNAP still match.
		super(mnuName + "...");
		this.menuName = mnuName;
		this.appMediator = appMediator;
	}

	/**
	 * 実行されるメソッド
	 * @param event イベント
	 */
	@Override
	public void actionPerformed(ActionEvent event) {

		appMediator.popReportPanel();
		
		File file = null;
		Dimension dim = appMediator.getSizePanel3D();	// 3D表示パネルの寸法取得
		// compareTo returning 0 means the strings are equal. Any other name, including
		// MENU_NAME_PRINT, skips the dialog and leaves file null.
		if (menuName.compareTo(MENU_NAME_SNAP) == 0) {	// メニュー「スナップショット」の場合
		
			// スナップショットダイアログの表示・・・・・・・・・・・・・・・・・・・・・・・・
			LandFrame landFrame = appMediator.getLandFrame();
			// The dialog is created and centred only once and then reused. Each later run
			// re-initializes it with the panel size measured on this run.
			if (shapshotDialog == null) {
				shapshotDialog = new SnapshotDialog(menuName, appMediator);
				shapshotDialog.initialize(dim.width, dim.height);
				shapshotDialog.pack();
				shapshotDialog.setLocationToCenter(landFrame);
			} else {
				shapshotDialog.initialize(dim.width, dim.height);
			}
			shapshotDialog.setVisible(true);
			// Any result other than OK ends the action before anything is rendered.
			if (!shapshotDialog.isOK()) {
				return;
			}
		
			// Only saving needs a target file; view, print and copy go on with file null.
			if (shapshotDialog.isProcessSave()) {
			
				// JFileChooserの生成
				if (jFileChooser == null) {
					jFileChooser = new JFileChooser();
					jFileChooser.setFileFilter(new TIFFileFilter());
					if (RunEnvironment.isTablet()) {	// タブレット環境の場合・・・・・・・・・・・・・・・
						// アクセサリーパネルを設定
						jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, null));
					}
					SwingUtil.increaseFileChooserHeight(jFileChooser);
					LastFolder.updateCurrentDirectory(jFileChooser, 6);
				}
				int returnVal = jFileChooser.showSaveDialog(landFrame);
				if (returnVal != JFileChooser.APPROVE_OPTION) {
					return;	// キャンセルの場合終了
				}
				file = jFileChooser.getSelectedFile();	// 保存するファイルを取得
				if (file == null) {
					return;
				}
				// No selection or a chosen directory ends the action silently, without a warning.
				if (file.isDirectory()) {
					return;
				}
				
				// 拡張子の追加・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
				String extention = StringUtil.getFileExtension(file.getName());	// 拡張子取得
				// A name with no extension gets ".tif" appended, e.g. "site" becomes "site.tif",
				// and the extension is read again so that "tif" is stored with the folder. A name
				// that already has an extension keeps it, and saveImageFile later uses that
				// extension as the ImageIO format name.
				if (extention == null || extention.length() == 0) {
					file = new File(file.getAbsolutePath() + "." + FILE_EXTENSION_SAVE);
					extention = StringUtil.getFileExtension(file.getName());	// 拡張子取得
				}
				
				// フォルダ名を保存・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
				LastFolder.setFolderName(file, 6, extention);	// フォルダ名を保存
			}
		}
		// For the print menu, file is always null here.
		spown(file);	// スレッド経由で処理を実行
	}
	
	/**
	 * スレッド経由で処理を実行する
	 * @param file 保存画像ファイル
	 */
	private void spown(final File file) {
		
		// Rendering and output run on a separate thread, not on the thread that delivered the
		// event.
		Runnable runner = new Runnable() {
			public void run() {
				process0(file);
			}
		};
		new Thread(runner).start();
	}
	
	/**
	 * 処理実行のベースメソッド
	 * @param file 保存画像ファイル
	 */
	private void process0(File file) {
	
		appMediator.messageToStatusbar(null);
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved so that the finally block can restore it on every exit,
		// including the out-of-memory return.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		appMediator.updateMemoryStatus();
		try {
			process1(file);
		} catch (OutOfMemoryError e) {
			// Only OutOfMemoryError is caught. Other errors and runtime exceptions from process1
			// pass through after the cursor is restored and the memory status is refreshed.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			String msg = "メモリ不足のため" + menuName + "が実行できませんでした";
			landReport.report(Reportable.WARNING, msg);
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
			landFrame.setCursor(cursor);
			appMediator.updateMemoryStatus();
		}	
	}
	
	/**
	 * 処理実行のベースメソッド(１)
	 * @param file 保存ファイル
	 */
	private void process1(File file) {
	
		OffScreenCanvas3D offScreenCanvas3D = appMediator.getOffScreenCanvas3D();
		if (offScreenCanvas3D == null) {
			ErrorLog.println("SnapshotAction::process1 null offScreenCanvas3D");
			appMediator.showWarningDialog(menuName, "イメージ作成の初期化ができませんでした"); 
			return;
		}
	
		LandReport landReport = appMediator.getLandReport();
	
		String msg = menuName + "開始...";
		landReport.report(Reportable.REPORT, msg);
		appMediator.messageToStatusbar(msg);
	
		Dimension dimPanel = appMediator.getSizePanel3D();	// 3D表示パネルの大きさ取得
	
		// shapshotDialog is non-null in this branch because actionPerformed created it for the
		// same menu name before spawning the thread.
		if (menuName.compareTo(MENU_NAME_SNAP) == 0) {		// スナップショットの場合
			
			int imgWidth;
			int imgHeight;
			
			// The first selected size option wins. Panel multiples scale both sides, e.g. an
			// 800x600 panel with x3 gives 2400x1800. Fixed options ignore the panel, and the any
			// option takes the width and height entered in the dialog.
			if (shapshotDialog.isSizePanelx1()) {	// サイズ ×１ラジオボックスが押されている場合
				imgWidth = dimPanel.width;
				imgHeight = dimPanel.height;
			} else if (shapshotDialog.isSizePanelx2()) { // サイズ ×２ラジオボックスが押されている場合
				imgWidth = dimPanel.width * 2;
				imgHeight = dimPanel.height * 2;
			} else if (shapshotDialog.isSizePanelx3()) { // サイズ ×３ラジオボックスが押されている場合
				imgWidth = dimPanel.width * 3;
				imgHeight = dimPanel.height * 3;
			} else if (shapshotDialog.isSizePanelx4()) { // サイズ ×４ラジオボックスが押されている場合
				imgWidth = dimPanel.width * 4;
				imgHeight = dimPanel.height * 4;
			} else if (shapshotDialog.isSize720x480()) { // サイズ 720x480ラジオボックスが押されている場合
				imgWidth = 720;
				imgHeight = 480;
			} else if (shapshotDialog.isSize1024x768()) { // サイズ 1024x768ラジオボックスが押されている場合
				imgWidth = 1024;
				imgHeight = 768;
			} else if (shapshotDialog.isSize1152x864()) { // サイズ 1152x864ラジオボックスが押されている場合
				imgWidth = 1152;
				imgHeight = 864;
			} else if (shapshotDialog.isSize1280x768()) { // サイズ 1280x768ラジオボックスが押されている場合
				imgWidth = 1280;
				imgHeight = 768;
			} else if (shapshotDialog.isSize1280x960()) { // サイズ 1280x960ラジオボックスが押されている場合
				imgWidth = 1280;
				imgHeight = 960;
			} else if (shapshotDialog.isSize1280x1024()) { // サイズ 1280x1024ラジオボックスが押されている場合
				imgWidth = 1280;
				imgHeight = 1024;
			} else if (shapshotDialog.isSize1600x1400()) { // サイズ 1600x1400ラジオボックスが押されている場合
				imgWidth = 1600;
				imgHeight = 1400;
			} else if (shapshotDialog.isSize2000x1600()) { // サイズ 2000x1600ラジオボックスが押されている場合
				imgWidth = 2000;
				imgHeight = 1600;
			} else if (shapshotDialog.isSize4000x3200()) { // サイズ 4000x3200ラジオボックスが押されている場合
				imgWidth = 4000;
				imgHeight = 3200;
			} else if (shapshotDialog.isSize5000x4000()) { // サイズ 5000x4000ラジオボックスが押されている場合
				imgWidth = 5000;
				imgHeight = 4000;
			} else if (shapshotDialog.isSizeAny()) { // サイズ 任意ラジオボックスが押されている場合
				imgWidth = shapshotDialog.getImageWidth();
				imgHeight = shapshotDialog.getImageHeight();
			} else {	// どれでもない場合
				// If no option reports selected, the panel size is used, the same as x1.
				imgWidth = dimPanel.width;
				imgHeight = dimPanel.height;
			}
			
			Chk.wrt("SnapshotAction::process1 before rendering");
			BufferedImage bufferedImage = null;

			// The finally block logs the image reference even when doRender throws, so a failed
			// render still leaves a trace before the error reaches process0.
			try {
				bufferedImage = offScreenCanvas3D.doRender(imgWidth, imgHeight);
			} finally {
				Chk.wrt("SnapshotAction::process1 bufferedImage = " + bufferedImage);
			}
			Chk.wrt("SnapshotAction::process1 after rendering");
			
			// Only the first true process option is acted on, checked in the order view, save,
			// print, copy. If none is true, the rendered image is dropped.
			if (shapshotDialog.isProcessView()) {	// 画像表示をする場合
			
				new ImageDisplayer(bufferedImage, menuName + " " + imgWidth + "x" + imgHeight);
				
			} else if (shapshotDialog.isProcessSave()) { // 画像保存をする場合
				
				saveImageFile(bufferedImage, file);
				
			} else if (shapshotDialog.isProcessPrint()) { // 印刷をする場合
				
				new ImagePrinter(bufferedImage).print();
				
			} else if (shapshotDialog.isProcessCopy()) { // クリップボードへコピーをする場合
			
				Clipboard clipboard = appMediator.getLandFrame().getToolkit().getSystemClipboard();
				ImageSelection imageSelection = new ImageSelection(bufferedImage);
				// The same ImageSelection is passed both as the contents and as the clipboard
				// owner.
				clipboard.setContents(imageSelection, imageSelection);
				
			}
		} else {	// 3D表示印刷の場合
			Chk.wrt("SnapshotAcion::process1 dimension " + dimPanel);
			// The print menu always renders at exactly the current panel size.
			BufferedImage bufferedImage = offScreenCanvas3D.doRender(dimPanel.width, dimPanel.height);
			new ImagePrinter(bufferedImage).print();
		}
	
	
		Chk.wrt("SnapshotAction::process1 after process");

		// The end message, separator and status update are reached only when process1 runs
		// through; the early return on a null canvas skips them too.
		msg = menuName + "終了";
		landReport.report(Reportable.REPORT, msg);
	
		landReport.report(Reportable.SEPARATOR, null);
	
		appMediator.messageToStatusbar(msg);
	
		appMediator.showReportLastRow();
	}
	
	/**
	 * BufferedImageをファイルに保存 
	 * @param image 保存するイメージ
	 * @param file 保存ファイル
	 */
	@SuppressWarnings("resource")
	private void saveImageFile(BufferedImage image, File file) {

		// A null file or a missing extension is only logged, with no dialog to the user.
		if (file == null) {
			ErrorLog.println("SnapshotAction::saveImageFile null file");
			return;
		}
		
		String extension = StringUtil.getFileExtension(file.getName());
		if (extension == null || extension.length() == 0) {
			ErrorLog.println("SnapshotAction::saveImageFile null extension");
			return;
		}

		// The extension from the file name is used as the ImageIO format name. "tif" selects TIFF
		// writers, and a name like "x.png" would select PNG writers.
		Iterator<?> iterator = ImageIO.getImageWritersByFormatName(extension);
		if (iterator == null) {
			String msg = "画像を保存する機能が見つかりません";
			appMediator.showWarningDialog(menuName, msg);
			return;
		}

		// Each writer for the format is tried in turn on a new output stream over the same file,
		// and the loop stops at the first write that completes. A failing writer only logs and
		// moves on. An empty iterator leaves result false and leads to the warning below.
		boolean result = false;
		int passCount = 0;
		while (iterator.hasNext()) {
			ImageWriter writer = (ImageWriter) iterator.next();
			ImageOutputStream ios = null;
			try {
				ios = ImageIO.createImageOutputStream(file);
				writer.setOutput(ios);
				writer.write(image);
				ios.close();
				result = true;
			} catch (IllegalArgumentException e) {
				Chk.wrt("SnapshotAction::saveImageFile IllegalArgumentException " + file.getAbsolutePath());
				e.printStackTrace();
			} catch (IOException e) {
				Chk.wrt("SnapshotAction::saveImageFile IOException " + file.getAbsolutePath());
				e.printStackTrace();
			} finally {
				// Closes the stream when an exception skipped the close inside the try block.
				if (ios != null) {
					try {
						ios.close();
					} catch (IOException e) {
					}
				}
			}
			if (result) {
				break;	// 保存できたら次のライタは試さない
			}
			Chk.wrt("SnapshotAction::saveImageFile pass count=" + passCount + " " + file.getAbsolutePath());
			passCount++;
		}
		if (result) {
			int imgWidth = image.getWidth();
			int imgHeight = image.getHeight();
			// The reported size is taken from the rendered image, e.g. "1024ｘ768", written with a
			// full-width x.
			String imgSize = imgWidth + "ｘ" + imgHeight;
			appMediator.getLandReport().reportSave(file, imgSize);
		} else {
			String msg = file.getAbsolutePath() + "が保存できませんでした";
			appMediator.showWarningDialog(menuName, msg);
		}
	}
}
