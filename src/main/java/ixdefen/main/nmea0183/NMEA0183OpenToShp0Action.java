/*
 * Lets the user pick NMEA 0183 GGA files or folders in a file chooser, then turns each file into
 * SHP point data and opens it for display. processDialog builds the chooser and its option panel
 * once, preselects any dropped files and shows the dialog. On acceptance it remembers the folder
 * under a key chosen by the menu name and saves the panel settings. process00 then walks the
 * chooser's selected files, searching folders recursively. Each .nmea file is parsed into NMEA0183
 * records, built into SHPData, optionally transformed to plane rectangular coordinates and handed
 * to SHPReadAction. Because the chooser and panel are shared fields, processDialog or
 * processDialogForBatch must run before process00.
 */
package ixdefen.main.nmea0183;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.comm.NMEA0183;
import ixdefen.file.nmea0183.NMEA0183ReadUtil;
import ixdefen.file.nmea0183.NMEAFileFilter;
import ixdefen.file.shp.SHPData;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * NMEAファイルをＳＨＰファイルに変換するアクションクラス
 */
public class NMEA0183OpenToShp0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** 開くメニュー名 NMEA */
	public static final String MENU_NAME_0 = "開く NMEA0183(GGA)";

	/** 開くメニュー名 NMEA */
	public static final String MENU_NAME_1 = "開く NMEA0183(GGA) 1";
	/** 開くメニュー名 NMEA */
	public static final String MENU_NAME_2 = "開く NMEA0183(GGA) 2";
	/** 開くメニュー名 NMEA */
	public static final String MENU_NAME_3 = "開く NMEA0183(GGA) 3";

	/**
	 * Built once by createFileChooser and kept, so later dialogs reuse its current directory and
	 * selection; readSelectedFiles takes its file list from here.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Accessory panel whose transform, coordinate-system and show-box options are read for every
	 * file in processNmeaFile.
	 */
	private NMEA0183OpenToShp0Panel nmea0183OpenToShp0Panel;

	/**
	 * constructor
	 * <hr>
	 * @param menuName メニュー名
	 * @param appMediator Mediatorパターン
	 */
	public NMEA0183OpenToShp0Action(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	/**
	 * ダイアログライセンスチェック
	 */
	private void processCheckLicense() {
	}

	/**
	 * NMEAファイルを開く
	 * 
	 * @return 読み込めた場合は true
	 */
	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	/**
	 * Returns false when the user cancels, selects nothing or the panel check fails; only on
	 * success are the directory and ini settings saved.
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		processCheckLicense();

		// A null parent directory makes the panel read its settings from the default ini on first
		// creation.
		createFileChooser(null);
		nmea0183OpenToShp0Panel.initialize();

		// ドラッグ＆ドロップされたファイルがあれば選択状態にする
		if (dragAndDropInfo != null) {
			File[] selectedFile = dragAndDropInfo.getSelectedFile();
			if (selectedFile != null && selectedFile.length > 0) {
				// The chooser opens in the folder of the first dropped file, with every dropped
				// file selected.
				jFileChooser.setCurrentDirectory(selectedFile[0].getParentFile());
				jFileChooser.setSelectedFiles(selectedFile);
			}
		}

		LandFrame jFrame = appMediator.getLandFrame();
		int result = jFileChooser.showOpenDialog(jFrame);
		if (result != JFileChooser.APPROVE_OPTION) {
			return false;
		}

		// Serves only as a non-null check and as the directory to remember; the files actually
		// read later come from getSelectedFiles.
		File selectedFile = jFileChooser.getSelectedFile();
		if (selectedFile == null) {
			return false;
		}

		// パネル内の入力チェック
		boolean isValid = nmea0183OpenToShp0Panel.checkValid();
		if (!isValid) {
			return false;
		}

		// 最後に指定したディレクトリを保存
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			appMediator.setDirectory(selectedFile, 2060, null);
		} else if (menuName.compareTo(MENU_NAME_1) == 0) {
			appMediator.setDirectory(selectedFile, 2061, null);
		} else if (menuName.compareTo(MENU_NAME_2) == 0) {
			appMediator.setDirectory(selectedFile, 2062, null);
		} else if (menuName.compareTo(MENU_NAME_3) == 0) {
			appMediator.setDirectory(selectedFile, 2063, null);
		}

		// iniを保存
		nmea0183OpenToShp0Panel.updateIni(false, null);

		return true;
	}

	/**
	 * バッチ処理ダイアログ 開く
	 * 
	 * @param parentDirectory ディレクトリ
	 * @param reportable レポートクラス
	 */
	public void processDialogForBatch(File parentDirectory, Reportable reportable) {
		// Prepares the chooser and panel without showing a dialog; parentDirectory only takes
		// effect if the chooser has not been built yet.
		processCheckLicense();

		createFileChooser(parentDirectory);
		nmea0183OpenToShp0Panel.initialize();
	}

	/**
	 * ファイルチューザーのパネル作成
	 * 
	 * @param parentDirectory ディレクトリ
	 */
	private void createFileChooser(File parentDirectory) {
		// Runs only on the first call; later calls keep the existing chooser and panel, even when
		// given another parentDirectory.
		if (this.jFileChooser == null) {
			// ＮＭＥＡ拡張子フィルタ
			NMEAFileFilter nmeaFileFilter;

			String className = Util.getClassName();
			this.jFileChooser = new JFileChooser();
			this.jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
			this.jFileChooser.setMultiSelectionEnabled(true);
			// Folders can be chosen as well as files; readSelectedFiles searches chosen folders
			// recursively.
			this.jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			// 拡張子を指定
			nmeaFileFilter = new NMEAFileFilter();
			this.jFileChooser.setFileFilter(nmeaFileFilter);

			// The chooser must exist before the panel, because the panel restores the chooser's
			// state from the ini in its constructor.
			this.nmea0183OpenToShp0Panel = new NMEA0183OpenToShp0Panel(menuName, className, parentDirectory,
					this.jFileChooser, landReport);
			if (RunEnvironment.isTablet()) {
				this.jFileChooser.setAccessory(new AccessoryPanelForTablet(this.jFileChooser, nmea0183OpenToShp0Panel));
			} else {
				this.jFileChooser.setAccessory(nmea0183OpenToShp0Panel);
			}

			// フレームとファイルチューザーを渡す
			nmea0183OpenToShp0Panel.setJFrame(appMediator.getLandFrame());
			nmea0183OpenToShp0Panel.setJFileChooser(this.jFileChooser);

			SwingUtil.increaseFileChooserHeight(this.jFileChooser);

			// Restores the last folder using the same menu-name-to-key mapping that processDialog
			// saves with.
			if (menuName.compareTo(MENU_NAME_0) == 0) {
				appMediator.updateCurrentDirectory(this.jFileChooser, 2060);
			} else if (menuName.compareTo(MENU_NAME_1) == 0) {
				appMediator.updateCurrentDirectory(this.jFileChooser, 2061);
			} else if (menuName.compareTo(MENU_NAME_2) == 0) {
				appMediator.updateCurrentDirectory(this.jFileChooser, 2062);
			} else if (menuName.compareTo(MENU_NAME_3) == 0) {
				appMediator.updateCurrentDirectory(this.jFileChooser, 2063);
			}
		}
	}

	/**
	 * 選択されたファイルを処理
	 * 
	 * @param info チェック情報
	 * @param lineInfo チェック情報
	 * @param mainBL0Min 範囲
	 * @return true:正常終了
	 */
	@Override
	public boolean process00(CheckInfo info, CheckInfo lineInfo, Rect3d mainBL0Min) {
		processFiles(info, lineInfo, mainBL0Min);
		// Always returns true; how many files were read is only reported through landReport.
		return true;
	}

	/**
	 * 選択されたファイルを処理
	 * 
	 * @param info チェック情報
	 * @param lineInfo チェック情報
	 * @param mainBL0Min 範囲
	 */
	private void processFiles(CheckInfo info, CheckInfo lineInfo, Rect3d mainBL0Min) {
		readSelectedFiles(info);
	}

	/**
	 * 選択されたＮＭＥＡファイルを読み込む
	 * 
	 * @param info チェック情報
	 */
	private void readSelectedFiles(CheckInfo info) {
		int nFileNumber = 0;
		File[] files;
		Rect3d mainBox = null;

		// Captured before any file is read, so the null test below reflects whether data existed
		// before this batch.
		mainBox = appMediator.getTotalDataBox();

		files = jFileChooser.getSelectedFiles();
		for (int i = 0; i < files.length; i++) {
			// ディレクトリなら、再帰的に調べて読み込む
			if (files[i].isDirectory()) {
				// Folders add the count of .nmea files read inside them; a plain file adds one
				// only when processFile succeeds.
				nFileNumber += processDirectory(files[i], info);
			} else if (files[i].isFile()) {
				boolean isComplete = processFile(files[i], info);
				if (isComplete) {
					nFileNumber++;
				}
			} else {
				// Paths that are neither a file nor a folder are logged and skipped.
				ErrorLog.println("NMEA0183OpenToShp0Action::process1 unknown file " + files[i].getAbsolutePath());
			}
			// メジャーキャンセルボタン判定
			if (measureCanceled) {
				break;
			}
		}

		// The full redraw runs only when update2DArea returns false.
		if (!appMediator.update2DArea(mainBox == null)) {
			appMediator.draw2D();
		}

		if (nFileNumber > 0) {
			appMediator.updateShpFileTablePanel();
			landReport.report(Reportable.REPORT, nFileNumber + "個のNMEAファイルをリードしました");
		} else {
			landReport.report(Reportable.WARNING, "NMEAファイルをリードできませんでした");
		}
	}

	/**
	 * ディレクトリ内のファイルを処理(再帰)
	 * 
	 * @param directory ディレクトリ
	 * @param info チェック情報
	 * @return 読み込めたファイル数
	 */
	private int processDirectory(File directory, CheckInfo info) {
		File[] childFiles;

		int nFileNumber = 0;
		childFiles = directory.listFiles();
		if (childFiles == null) {
			return 0;
		}
		int childFileLength = childFiles.length;
		if (childFileLength == 0) {
			return 0;
		}
		for (int i = 0; i < childFileLength; i++) {
			// ディレクトリなら再帰的に処理
			if (childFiles[i].isDirectory()) {
				nFileNumber += processDirectory(childFiles[i], info);
			} else if (childFiles[i].isFile()) {
				// Inside folders only .nmea files are tried; other files are ignored without a log
				// entry.
				if (Util.isSameExtension(childFiles[i], "nmea")) {
					boolean isComplete = processFile(childFiles[i], info);
					if (isComplete) {
						nFileNumber++;
					}
				}
			}
			// メジャーキャンセルボタン判定
			if (measureCanceled) {
				break;
			}
		}
		return nFileNumber;
	}

	/**
	 * ファイルをリードする
	 * 
	 * @param file ファイル
	 * @param info チェック情報
	 * @return 読み込めた場合は true
	 */
	private boolean processFile(File file, CheckInfo info) {
		// Files chosen directly are also rejected unless their extension is nmea, so they are not
		// counted.
		if (!StringUtil.isSameExtension(file.getName(), "nmea")) {
			return false;
		}

		return processNmeaFile(file, info);
	}

	/**
	 * Returns false when reading or SHP creation fails; otherwise true, even when the data has no
	 * records.
	 */
	private boolean processNmeaFile(File file, CheckInfo info) {
		// Shown as the progress text while this file is read.
		measureString0 = "リード " + file.getAbsolutePath();
		String[] sentenceArray = NMEA0183ReadUtil.readNmea0183GgaFile(file, this, landReport);
		if (sentenceArray == null) {
			return false;
		}

		NMEA0183[] nmea0183Array = new NMEA0183[sentenceArray.length];
		for (int i = 0; i < sentenceArray.length; i++) {
			// One record per sentence, in the same order, so record i comes from sentence i.
			nmea0183Array[i] = new NMEA0183(0, null);
			nmea0183Array[i].processString(sentenceArray[i]);
		}

		// SHPファイル作成
		SHPData nmeaShpData = NMEA0183ReadUtil.createShpData(file, nmea0183Array, landReport);
		if (nmeaShpData == null) {
			return false;
		}

		// 平面直角座標系に変換
		int coordSystemNumber = 0;
		if (nmea0183OpenToShp0Panel.isTransformToXy()) {
			// The coordinate number is the combo index plus one; for example, the third entry
			// gives system 3.
			nmeaShpData.transformBL2XY(false, nmea0183OpenToShp0Panel.getCoordSystemNumber());
		}
		Chk.wrt("NMEA0183OpenToShp0Action::process05 pass");

		// SHPファイルを開く
		int recordSize = nmeaShpData.getRecordSize();
		// With zero points nothing is opened, yet the file still counts as read.
		if (recordSize > 0) {
			Color line0Color = null;
			CheckInfo line0Info = null;
			SHPReadPanel emlReadPanel = null;
			boolean isShowBox = nmea0183OpenToShp0Panel.isShowBox();
			boolean isPartsFile = false;
			// Opens the data in the same way the SHP reader does, with no line color, check info
			// or read panel, and with the panel's show-box choice.
			SHPReadAction.process5(nmeaShpData, 8, nmeaShpData.getFileName(), menuName, 0F,
					line0Color, isShowBox, line0Info, emlReadPanel, appMediator, isPartsFile);
			appMediator.updateShpFileTablePanel();
			// Reports the number of points read from the file.
			landReport.reportOpen(file, "GGDのポイント数=" + Fmt.fmt(recordSize));
		}

		return true;
	}
}
