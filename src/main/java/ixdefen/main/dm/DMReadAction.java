/*
 * Opens DM files, or imports DXF files and converts them into DM data, and hands each result to
 * the application mediator and the 3D scene. The constructor picks a menu type and option panels
 * from the exact menu name. processDialog, or processDialogForBatch, then builds the shared
 * JFileChooser once through createFileChooser. process00 runs process02, which reads the chooser's
 * selected files, so a dialog step must come first. For each file, process02 calls readProcess2,
 * which reads with DMReader or converts through DXF2DMConvert; every resulting DMData ends in
 * readProcess3, which builds the DMScene and registers the mediator, annotations and TINs. The
 * static createDmData helpers read DM files with no panels.
 */
package ixdefen.main.dm;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.dem.DEMData;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMAnnotationUtil;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataTin;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMFFileFilter;
import ixdefen.file.dm.DMFileFilter;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMReadCodePanel;
import ixdefen.file.dm.DMReader;
import ixdefen.file.dm.KIHFileFilter;
import ixdefen.file.dxf.DXF2DMConvert;
import ixdefen.file.dxf.DXF2DMTable;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.dxf.DXFReader;
import ixdefen.file.g01.G01Data;
import ixdefen.file.g01.G01Reader;
import ixdefen.geometry.BaryCenter;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.DEMLoader;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.loader.DMLoader;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.tin.TINReadAction;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.MeasurableAdapter;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.LastFolder;
import ixdefen.util.LayeredMapInt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SheetUtil;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * DMファイルを開くメニューを処理するクラスです
 */
public class DMReadAction extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Menu names are matched exactly with compareTo in the constructor, processDialog and
	 * createFileChooser. The numbered variants 1 to 3 share folder keys with their DM・拡張DM
	 * counterparts, and a name matching none of these is logged and handled as a normal DM menu.
	 */
	public static final String MENU_NAME_NORMAL_DM_0 = "開く DM";
	public static final String MENU_NAME_NORMAL_DM_1 = "開く DM 1";
	public static final String MENU_NAME_NORMAL_DM_2 = "開く DM 2";
	public static final String MENU_NAME_NORMAL_DM_3 = "開く DM 3";
	public static final String MENU_NAME_EXTEND_DM = "開く 拡張DM";
	public static final String MENU_NAME_BOTH_DM_0 = "開く DM・拡張DM";
	public static final String MENU_NAME_BOTH_DM_1 = "開く DM・拡張DM 1";
	public static final String MENU_NAME_BOTH_DM_2 = "開く DM・拡張DM 2";
	public static final String MENU_NAME_BOTH_DM_3 = "開く DM・拡張DM 3";
	public static final String MENU_NAME_REFER_J = "参照 DM";
	public static final String MENU_NAME_REFER_E = "Ref DM";
	public static final String MENU_NAME_DXF = "インポート DXF";

	/**
	 * Menu type codes that readProcess2 uses to choose between DMReader and DXFReader. The first
	 * four all read with DMReader; only MENU_TYPE_DXF goes through the DXF conversion.
	 */
	public static final int MENU_TYPE_NORMAL_DM = 0;
	public static final int MENU_TYPE_EXTEND_DM = 1;
	public static final int MENU_TYPE_BOTH_DM = 2;
	public static final int MENU_TYPE_REFER = 3;
	public static final int MENU_TYPE_DXF = 4;

	/**
	 * Set once in the constructor and never changed afterwards; it selects the chooser filters,
	 * the folder key and the reader.
	 */
	private int menuType;

	/**
	 * Created lazily by createFileChooser and reused for every later call; process02 calls
	 * getSelectedFiles on it, so it must exist before process00 runs.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Created only inside createFileChooser, and only when isReadPanel is true, so it stays null
	 * until the first dialog; every reader of this field checks for null.
	 */
	private DMReadPanel dmReadPanel = null;
	/**
	 * True for the normal DM, DM・拡張DM and unknown menu names; it decides whether createFileChooser
	 * builds dmReadPanel.
	 */
	private boolean isReadPanel = false;

	/**
	 * Non-null only for the Japanese reference menu under the listed option key types; its
	 * getSelected result becomes the isChecked array passed to readDmFile0.
	 */
	private DMReadCodePanel dmReadCodePanel = null;
	/**
	 * Built only for the DXF menu, so at most one of dmReadPanel and dmFromDxfPanel is ever set on
	 * one instance; readProcess2 runs its DXF branch only when this is non-null.
	 */
	private DMFromDxfPanel dmFromDxfPanel = null;


	/**
	 * DMReadActionのコンストラクタ
	 * @param menuName メニュー名称
	 * @param appMediator メインクラスです
	 */
	public DMReadAction(String menuName, AppMediator appMediator)
	{
		super(menuName, appMediator);

		if (appMediator.hasLandReport())
		{
			appMediator.getLandReport();
		}
		else
		{
			new SimpleReport();
		}

		// メニュー種別
		if ( menuName.compareTo(MENU_NAME_NORMAL_DM_0) == 0
		  || menuName.compareTo(MENU_NAME_NORMAL_DM_1) == 0
		  || menuName.compareTo(MENU_NAME_NORMAL_DM_2) == 0
		  || menuName.compareTo(MENU_NAME_NORMAL_DM_3) == 0 )
		{
			isReadPanel = true;
			menuType = MENU_TYPE_NORMAL_DM;
		}
		else if (menuName.compareTo(MENU_NAME_EXTEND_DM) == 0)
		{
			menuType = MENU_TYPE_EXTEND_DM;
		}
		else if ( menuName.compareTo(MENU_NAME_BOTH_DM_0) == 0
		  || menuName.compareTo(MENU_NAME_BOTH_DM_1) == 0
		  || menuName.compareTo(MENU_NAME_BOTH_DM_2) == 0
		  || menuName.compareTo(MENU_NAME_BOTH_DM_3) == 0 )
		{
			isReadPanel = true;
			menuType = MENU_TYPE_BOTH_DM;
		}
		else if (menuName.compareTo(MENU_NAME_REFER_J) == 0)
		{
			// Only these option key types get a code selection panel; for any other value
			// dmReadCodePanel stays null and readDmFile0 receives a null isChecked array.
			switch (AppOpt.getOptKeyType())
			{
				case 22:
				case 25:
				case 35:
				case 53:
				case 64:
					dmReadCodePanel = new DMReadCodePanel(menuName);
					break;
			}
			menuType = MENU_TYPE_REFER;
		}
		else if (menuName.compareTo(MENU_NAME_REFER_E) == 0)
		{
			// The English reference menu shares MENU_TYPE_REFER but never gets a code panel.
			menuType = MENU_TYPE_REFER;
		}
		else if (menuName.compareTo(MENU_NAME_DXF) == 0)
		{
			// Unlike dmReadPanel, the DXF panel is built eagerly here, so it exists before the
			// chooser and can be attached as its accessory.
			dmFromDxfPanel = new DMFromDxfPanel(menuName, appMediator.getLandReport(), appMediator);
			menuType = MENU_TYPE_DXF;
		}
		else
		{
			// Fallback for an unmatched name: the name is logged and the action behaves like the
			// normal DM menu, read panel included.
			ErrorLog.println("DMReadAction::DMReadAction menuName=" + menuName);
			isReadPanel = true;
			menuType = MENU_TYPE_NORMAL_DM;
		}
	}


	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense()
	{
	}


	/** 
	 * 各メニュークラスが提供する処理メゾットです
	 * @return フラグ
	 */
	@Override
	public boolean processDialog()
	{
		// Same dialog with no drag-and-drop input.
		return processDialog(null);
	}


	/** 
	 * 各メニュークラスが提供する処理メゾットです
	 * @param dragAndDropInfo DragAndDropでファイルが指定された場合
	 * @return ファイルが選択された場合はtrue
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo)
	{
		// ライセンスチェック
		processCheckLicense();

		// JFileChooserを生成
		createFileChooser(null);

		// ドラッグアンドドロップによるファイル指定
		if (dragAndDropInfo != null)
		{
			// Dropped files preselect the chooser: its directory becomes the parent of the first
			// file and every dropped file is selected before the dialog shows.
			File file[] = dragAndDropInfo.getSelectedFile();
			if (file != null && file.length > 0)
			{
				jFileChooser.setCurrentDirectory(file[0].getParentFile());
				jFileChooser.setSelectedFiles(file);
				dragAndDropInfo.resetExtension(jFileChooser);
			}
		}

		// ●ファイル選択ダイアログ 開く をオープン
		LandFrame landFrame = appMediator.getLandFrame();
		// showOpenDialog blocks until the user closes the dialog; anything but APPROVE_OPTION,
		// including cancel or an error, returns false and nothing is read.
		int returnValue = jFileChooser.showOpenDialog(landFrame);
		if (returnValue != JFileChooser.APPROVE_OPTION)
		{
			return false;
		}

		// Only used to remember the folder; with multi-selection enabled, process02 later reads
		// the full getSelectedFiles array instead.
		File file = jFileChooser.getSelectedFile();
		if (file == null)
		{
			return false;
		}
		
		// 選択したフォルダに設定
		String extension = StringUtil.getExtension(file.getName());
		// Folder keys are paired: "開く DM 1" and "開く DM・拡張DM 1" both store under 781, so the two
		// menus remember one shared folder. These keys also store the file extension, which
		// createFileChooser later reads back to choose the default filter.
		if (menuName.compareTo(MENU_NAME_NORMAL_DM_0) == 0)
		{
			LastFolder.setFolderName(file, 780, extension);
		}
		else if (menuName.compareTo(MENU_NAME_NORMAL_DM_1) == 0)
		{
			LastFolder.setFolderName(file, 781, extension);
		}
		else if (menuName.compareTo(MENU_NAME_NORMAL_DM_2) == 0)
		{
			LastFolder.setFolderName(file, 782, extension);
		}
		else if (menuName.compareTo(MENU_NAME_NORMAL_DM_3) == 0)
		{
			LastFolder.setFolderName(file, 783, extension);
		}
		else if (menuName.compareTo(MENU_NAME_BOTH_DM_0) == 0)
		{
			LastFolder.setFolderName(file, 780, extension);
		}
		else if (menuName.compareTo(MENU_NAME_BOTH_DM_1) == 0)
		{
			LastFolder.setFolderName(file, 781, extension);
		}
		else if (menuName.compareTo(MENU_NAME_BOTH_DM_2) == 0)
		{
			LastFolder.setFolderName(file, 782, extension);
		}
		else if (menuName.compareTo(MENU_NAME_BOTH_DM_3) == 0)
		{
			LastFolder.setFolderName(file, 783, extension);
		}
		else
		{
			// Every other menu stores without an extension: the reference menus use key 24 and the
			// rest use key 0. These keys must match the ones used in createFileChooser, or the
			// remembered folder would not be found again.
			switch (menuType)
			{
				case MENU_TYPE_REFER:
					LastFolder.setFolderName(file, 24, null);
					break;
				case MENU_TYPE_NORMAL_DM:
				case MENU_TYPE_EXTEND_DM:
				case MENU_TYPE_BOTH_DM:
				case MENU_TYPE_DXF:
					LastFolder.setFolderName(file, 0, null);
					break;
			}
		}

		// 変更をパネルに反映
		if (dmReadPanel != null)
		{
			// Each existing panel reloads its settings once the dialog has closed with a file
			// chosen.
			dmReadPanel.updateIni(false, null);
		}
		if (dmReadCodePanel != null)
		{
			dmReadCodePanel.updateIni(false);
		}
		if (dmFromDxfPanel != null)
		{
			dmFromDxfPanel.updateIni(false, null);
		}

		return true;
	}


	/**
	 * バッチ処理でのprocessDialogの前座です
	 * @param sheetFile 読み込みパネルに渡すファイル
	 * @param reportable 各メニューのレポートクラスです
	 */
	public void processDialogForBatch(File sheetFile, Reportable reportable)
	{
		// ライセンスチェック
		processCheckLicense();

		// JFileChooser生成
		createFileChooser(sheetFile);
	}

	/**
	 * JFileChooserを生成
	 * @param sheetFile 読み込みパネルに渡すファイル
	 */
	private void createFileChooser(File sheetFile)
	{
		// The chooser is built only on the first call. Later calls, including batch calls with a
		// different sheetFile, reuse it, so sheetFile reaches DMReadPanel only when the chooser is
		// first created.
		if (jFileChooser == null)
		{
			// ●ファイル選択ダイアログをオープン
			jFileChooser = new JFileChooser();

			// タイトル
			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");

			// Holds the extension returned by updateCurrentDirectory for the same folder key that
			// processDialog stores; it decides below which filter is made current.
			String extension; //last directoryの拡張子(後のフィルタリング設定用)
			if (menuName.compareTo(MENU_NAME_NORMAL_DM_0) == 0)
			{
				extension = appMediator.updateCurrentDirectory(jFileChooser, 780);
			}
			else if (menuName.compareTo(MENU_NAME_NORMAL_DM_1) == 0)
			{
				extension = appMediator.updateCurrentDirectory(jFileChooser, 781);
			}
			else if (menuName.compareTo(MENU_NAME_NORMAL_DM_2) == 0)
			{
				extension = appMediator.updateCurrentDirectory(jFileChooser, 782);
			}
			else if (menuName.compareTo(MENU_NAME_NORMAL_DM_3) == 0)
			{
				extension = appMediator.updateCurrentDirectory(jFileChooser, 783);
			}
			else if (menuName.compareTo(MENU_NAME_BOTH_DM_0) == 0)
			{
				extension = appMediator.updateCurrentDirectory(jFileChooser, 780);
			}
			else if (menuName.compareTo(MENU_NAME_BOTH_DM_1) == 0)
			{
				extension = appMediator.updateCurrentDirectory(jFileChooser, 781);
			}
			else if (menuName.compareTo(MENU_NAME_BOTH_DM_2) == 0)
			{
				extension = appMediator.updateCurrentDirectory(jFileChooser, 782);
			}
			else if (menuName.compareTo(MENU_NAME_BOTH_DM_3) == 0)
			{
				extension = appMediator.updateCurrentDirectory(jFileChooser, 783);
			}
			else
			{
				switch (menuType)
				{
					case MENU_TYPE_REFER:
						extension = appMediator.updateCurrentDirectory(jFileChooser, 24);
						break;
					default:
						extension = appMediator.updateCurrentDirectory(jFileChooser, 0);
						break;
				}
			}

			// ファイル選択時のコンボ用フィルタの設定
			switch (menuType)
			{
				case MENU_TYPE_NORMAL_DM:
				case MENU_TYPE_BOTH_DM:
				case MENU_TYPE_REFER:
					// Each setFileFilter call makes that filter the current one, so the last call
					// wins: a remembered "kih" leaves the KIH filter active, "dmf" leaves the DMF
					// filter active, and anything else, null included, leaves the DM filter
					// active.
					if (extension != null && extension.compareTo("kih") == 0)
					{
						jFileChooser.setFileFilter(new DMFFileFilter());
						jFileChooser.setFileFilter(new DMFileFilter());
						jFileChooser.setFileFilter(new KIHFileFilter());
					}
					else if (extension != null && extension.compareTo("dmf") == 0)
					{
						jFileChooser.setFileFilter(new KIHFileFilter());
						jFileChooser.setFileFilter(new DMFileFilter());
						jFileChooser.setFileFilter(new DMFFileFilter());
					}
					else
					{
						jFileChooser.setFileFilter(new DMFFileFilter());
						jFileChooser.setFileFilter(new KIHFileFilter());
						jFileChooser.setFileFilter(new DMFileFilter());
					}
					break;
				case MENU_TYPE_EXTEND_DM:
					jFileChooser.setFileFilter(new DMFileFilter());
					break;
				case MENU_TYPE_DXF:
					jFileChooser.setFileFilter(new DXFFileFilter());
					break;
			}

			// ファイル選択複数選択化
			jFileChooser.setMultiSelectionEnabled(true);

			if (appMediator.hasLandReport())
			{
				appMediator.getLandReport();
			}
			else
			{
				new SimpleReport();
			}

			// ファイル追加ペインを設定
			if (isReadPanel)
			{
				// The panel gets the current class name as its default name, together with
				// sheetFile and the chooser, and is created only on this first build.
				String defaultName = Util.getClassName();
				dmReadPanel = new DMReadPanel(menuName, defaultName, sheetFile, jFileChooser, appMediator);
			}
			// パネルの種類に応じてアクセサリーを設定
			if (dmReadPanel != null)
			{
				// On a tablet the read panel is wrapped in AccessoryPanelForTablet instead of
				// being attached directly; either way the chooser height is then increased to make
				// room for the panel.
				if (RunEnvironment.isTablet())
				{
					jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, dmReadPanel));
				}
				else
				{
					jFileChooser.setAccessory(dmReadPanel);
				}
				SwingUtil.increaseFileChooserHeight(jFileChooser);
			}
			else if (dmFromDxfPanel != null)
			{
				jFileChooser.setAccessory(dmFromDxfPanel);
				// The DXF panel asks for a larger chooser, 950 by 800, than the default increase
				// used for the other panels.
				SwingUtil.increaseFileChooserHeight(jFileChooser, 950, 800);
			}
			else if (dmReadCodePanel != null)
			{
				jFileChooser.setAccessory(dmReadCodePanel);
				SwingUtil.increaseFileChooserHeight(jFileChooser);
			}
			else if (RunEnvironment.isTablet())
			{
				// With no panel at all, a tablet still gets a wrapper accessory, with null in
				// place of a panel.
				jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, null));
			}
		}
	}

	/**
	 * DMファイル読み込み
	 * @param checkBefore 処理前のチェック情報
	 * @param checkAfter 処理後のチェック情報
	 * @param panelRect3d パネルからの包絡データを指定します[m]
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkBefore, CheckInfo checkAfter, Rect3d panelRect3d)
	{
		// Delegates the whole read; the method returns true even when a file read is aborted,
		// because failures are reported through the report panel and dialogs.
		process01(checkBefore, checkAfter, panelRect3d);
		return true;
	}
	
	/**
	 * DMファイル読み込み
	 * @param checkBefore 処理前のチェック情報
	 * @param checkAfter 処理後のチェック情報
	 * @param panelRect3d パネルからの包絡データを指定します[m]
	 */
	private void process01(
			CheckInfo checkBefore, CheckInfo checkAfter,
			Rect3d panelRect3d)
	{
		// process01 passes nothing on; all inputs come from the chooser and the panels.
		process02();
	}

	/**
	 * 選択されたファイルを読み込み、画面に反映します
	 */
	private void process02()
	{
		// メインのフレームを取得
		appMediator.popReportPanel();
		appMediator.getLandFrame();
		LandReport landReport = appMediator.getLandReport();

		// ３Dの表示の種類「0：全て、1：注記以外、2：グリッド以外、3：地物無し」
		int show3dOption = 0;

		// The DXF panel's "do not show elements" setting maps to option 3. dmReadPanel is never
		// set together with it, so the override below does not apply in that case.
		if (dmFromDxfPanel != null)
		{
			// DXFから変換で要素を表示しない場合
			if (! dmFromDxfPanel.isShowElement())
			{
				show3dOption = 3;
			}
		}
		// For the DM menus the read panel supplies the option (0 to 3), and its label is written
		// to the report.
		if (dmReadPanel != null)
		{
			show3dOption = dmReadPanel.getShow3dOption();
			String show3dOption_ = "";
			switch (show3dOption)
			{
				case 0: show3dOption_ = "すべて表示する"; break;
				case 1: show3dOption_ = "等高線の注記以外を表示"; break;
				case 2: show3dOption_ = "グリッド以外を表示"; break;
				case 3: show3dOption_ = "地物は表示しない"; break;
			}
			landReport.report(Reportable.REPORT, "3D表示 = " + show3dOption_);
		}

		// A null total box means nothing was loaded before this read; it triggers zoom-to-all
		// further down.
		Rect3d rectBefore = appMediator.getTotalDataBox();

		// 読み込み前のDMデータ
		DMData[] oldDmDataArray = appMediator.getDmDataArray();
		boolean isJapanese = Lang.isJapanese();

		// Parallel lists, where index i of fileList is the output file for index i of dmList. They
		// are filled only by readProcess2's sheet-division path and live across all selected
		// files, so sheets with the same rectangle from different DXF files are merged into one
		// DMData.
		ArrayList dmList = new ArrayList(100);
		ArrayList fileList = new ArrayList(100);
		File file[] = jFileChooser.getSelectedFiles();
		// Always true here, so readProcess3 moves the main 3D reference coordinate to the scene
		// centre after every registration.
		boolean isInteractive = true;
		for (int fileCount = 0; fileCount < file.length; ++fileCount)
		{
			if (Lang.isJapanese())
			{
				Util.reportFileInfo(file[fileCount], landReport);
			}
			else
			{
				landReport.report(Reportable.REPORT, "read " + file[fileCount].getAbsolutePath());
			}
			String monitorStr = "";
			// Progress suffix for several files; for example, the 2nd of 3 files gets " 2/3", and
			// a single file gets an empty suffix.
			if (file.length != 1)
			{
				monitorStr = " " + (fileCount + 1) + "/" + file.length;
			}
			
			readProcess2(file[fileCount], menuType, menuName, monitorStr, dmReadPanel, dmReadCodePanel, dmFromDxfPanel, 
			isJapanese, isInteractive,dmList,fileList,appMediator); 
		}

		// Divided sheets are registered only after every file has been converted, so merging in
		// searchSameRectDm sees all sheets from this run.
		int dmListCount = dmList.size();
		if (dmListCount > 0)
		{
			for (int i = 0; i < dmListCount; ++i) 
			{
				readProcess3((DMData)dmList.get(i), (File)fileList.get(i), show3dOption, dmReadPanel, isInteractive,appMediator);
			}
		}

		
		// Elevation grids are built only for options 0 and 1, and only for DM data added in this
		// run. With 2 arrays before and 5 after, startIndex is 2 and the entries at 2, 3 and 4 are
		// passed to processDisplayGridWhole.
		switch (show3dOption)
		{
			case 0:
			case 1:
				DMData[] dmDataArray = appMediator.getDmDataArray();
				if (dmDataArray != null)
				{
					int startIndex = 0;
					if (oldDmDataArray != null)
					{
						startIndex = oldDmDataArray.length;
					}
					DMData[] gridDmDataArray = new DMData[dmDataArray.length - startIndex];
					for (int i = 0; i < gridDmDataArray.length; ++i)
					{
						gridDmDataArray[i] = dmDataArray[i + startIndex];
					}
					processDisplayGridWhole(gridDmDataArray);
				}
				break;
		}

		boolean zoomToAll = false;
		if (rectBefore == null)
		{
			zoomToAll = true;
		}
		// When update2DArea returns false, the 2D view is redrawn explicitly.
		if (! appMediator.update2DArea(zoomToAll))
		{
			appMediator.draw2D();
		}

		if (file.length > 1)
		{
			landReport.report(Reportable.REPORT, file.length + "個のファイルを開きました");
		}
		// The total counts every DM mediator held by the application, not only the files opened in
		// this run.
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		if (dmMediatorList.size() > 1)
		{
			landReport.report(Reportable.REPORT, "合計" + dmMediatorList.size() + "個のファイルを開いています");
		}
	}

	/**
	 * 実際に変換する処理です
	 * @param file 読み込むファイル
	 * @param menuType メニューの種類です「0 = DM, 1 = 拡張DM, 2 = DM・拡張DM, 3 = 参照DM, 4 = DXF」
	 * @param menuName メニュー名称です
	 * @param monitorStr モニタに表示する文字列です
	 * @param dmReadPanel メニューパネルクラスです
	 * @param dmReadCodePanel メニューパネルクラスです
	 * @param dmFromDxfPanel DMFromDxfクラスです
	 * @param isJapanese 日本語表示かどうか
	 * @param isInteractive readProcess3に渡すフラグです
	 * @param dmList 図郭分割で作成したDMデータの追加先
	 * @param fileList dmListに対応するファイルの追加先
	 * @param appMediator メインクラス
	 */
	public static void readProcess2(
		File file,
		int menuType,
		String menuName,
		String monitorStr,
		DMReadPanel dmReadPanel,
		DMReadCodePanel dmReadCodePanel,
		DMFromDxfPanel dmFromDxfPanel,
		boolean isJapanese,
		boolean isInteractive,
		ArrayList dmList,
		ArrayList fileList,
		AppMediator appMediator) 
	{
		
		LandFrame landFrame = appMediator.getLandFrame();
		LandReport landReport = appMediator.getLandReport();

		appMediator.getDmMediatorList().size();

		DMReader dmReader = null;
		DXFReader dxfReader = null;
		G01Reader g01Reader = null;
		// The menu type chooses the reader. The DM types need no panel, while the DXF type also
		// needs dmFromDxfPanel to take the conversion branch below.
		switch (menuType)
		{
			case MENU_TYPE_NORMAL_DM:
			case MENU_TYPE_EXTEND_DM:
			case MENU_TYPE_BOTH_DM:
			case MENU_TYPE_REFER:
			dmReader = new DMReader();
			break;
			case MENU_TYPE_DXF:
				dxfReader = new DXFReader(); 
			break;
		}

		if (dmReader != null)
		{
			// Under option key 11 only, the file is pre-checked and an extended DM is refused with
			// a warning dialog. I/O errors during this pre-check are ignored and the normal read
			// continues.
			switch (AppOpt.getOptKeyType())
			{
				case 11:
				try
				{
					if (dmReader.checkDmFile(file.getAbsolutePath(), landReport))
					{
						boolean isExtendDm = dmReader.isExtendDm();
						if (isExtendDm)
						{
							appMediator.showWarningDialog(menuName, "拡張DM " + file.getName() + " はサポートしていません");
							return;
						}
					}
				}
				catch (FileNotFoundException e)
				{
					// 何もしない
				}
				catch (IOException e)
				{
					// 何もしない
				}
				break;
			}
		}
		// A progress monitor is created only when a main frame exists; without one the read runs
		// with no monitor. If no reader was created, the method logs and returns before reading
		// anything.
		Monitor monitor = null;
		if (landFrame != null)
		{
			if (dmReader != null)
			{
				monitor = new Monitor(dmReader, file.getName() + monitorStr);
			}
			else if (dxfReader != null)
			{
				monitor = new Monitor(dxfReader, file.getName() + monitorStr);
			}
			else if (g01Reader != null)
			{
				monitor = new Monitor(g01Reader, file.getName() + monitorStr);
			}
			else
			{
				ErrorLog.println("DMReadAction::readProcess2 no monitor");
				return;
			}
			monitor.spawn(landFrame);
		}

		try
		{
			if (dmReader != null)
			{
				// 図面単位を読み取る
				boolean baseUnitFromSheet = true;
				// Without a read panel, the base unit is taken from the sheet (true); the panel
				// can turn this off.
				if (dmReadPanel != null)
				{
					baseUnitFromSheet = dmReadPanel.baseUnitFromSheet();
				}
				// 画面からシンボルリストを取得
				ArrayList[][] symbolList500 = appMediator.getSymbolList(500);
				ArrayList[][] symbolList1000 = appMediator.getSymbolList(1000);
				ArrayList[][] symbolList2500 = appMediator.getSymbolList(2500);

				// コードパネルの情報を取得
				boolean[] isChecked = null;
				if (dmReadCodePanel != null)
				{
					isChecked = dmReadCodePanel.getSelected();
				}
				// 読み込み
				DMData dmData = dmReader.readDmFile0(
						file.getAbsolutePath(),
						file.getName(),
						baseUnitFromSheet,
						symbolList500,
						symbolList1000,
						symbolList2500,
						isChecked,
						landReport,
						isJapanese,
						true, 
						landFrame);
				// A null result ends this file silently; the caller moves on to the next file.
				if (dmData == null) return;
			
				// The 3D option is read again from the panel because this static method cannot see
				// process02's local value.
				int show3dOption = 0;
				if (dmReadPanel != null)
				{
					show3dOption = dmReadPanel.getShow3dOption();
				}
				readProcess3(dmData, file, show3dOption, dmReadPanel,isInteractive,appMediator);
			}
			else if (dxfReader != null && dmFromDxfPanel != null)
			{
				// sheetNumber stays null on the coordinate-derived path; only the manually entered
				// sheet path at the end of this branch passes it to DMData.
				String sheetNumber = null;
				Rect2d rect2dSheet = new Rect2d();

				// 座標系から導き出した場合
				if (dmFromDxfPanel.isCalcSheet())
				{}
				// テキストの項目から座標を指定する場合
				else
				{
					// Sheet number and rectangle are typed into the panel; if getSheetRect fails,
					// the file is skipped without converting.
					sheetNumber = dmFromDxfPanel.getSheetNumber(landReport);
					boolean ok = false;
					ok = dmFromDxfPanel.getSheetRect(rect2dSheet, landReport);
					if (! ok)
					{
						return;
					}
				}

				// 地図情報レベルに応じた許容誤差の設定
				int mapLevel = dmFromDxfPanel.getMapLevel();
				// Geom2d keeps the tolerance as static state, so it holds for every later
				// conversion. Levels 500 and 1000 get 1e-3; 2500 gets 1e-3 with the milli option
				// and 1e-2 otherwise; 5000 gets 1e-2; 10000 and 25000 get 1.0. An unlisted level
				// is only logged and keeps whatever tolerance was set before.
				switch (mapLevel)
				{
					case 500:
					case 1000:
					{
						Geom2d.setMapTolerance(1 * 1.0e-3, 1 * 1.0e-3);
						break;
					}
					case 2500:
					{
						if (dmFromDxfPanel.isMapLevel2500milli())
						{
							Geom2d.setMapTolerance(1 * 1.0e-3, 1 * 1.0e-3);
						}
						else
						{
							Geom2d.setMapTolerance(1 * 1.0e-2, 1 * 1.0e-2);
						}
						break;
					}
					case 5000:
					{
						Geom2d.setMapTolerance(1 * 1.0e-2, 1 * 1.0e-2);
						break;
					}
					case 10000:
					case 25000:
					{
						Geom2d.setMapTolerance(1.0, 1.0);
						break;
					}
					default:
					{
						ErrorLog.println("DMReadAction::readProcess2 mapLevel=" + mapLevel);
					}
				}


				// DXFから読み込み
				double bulgeApprox = 0;
				bulgeApprox = dmFromDxfPanel.getBulgeApprox(landReport);

				boolean recommendChangeErrorApproval = false;
				// Option key type 9 sets this flag, which is passed both to the converter and to
				// every DMData created below.
				switch (AppOpt.getOptKeyType())
				{
					case 9:
					{
						recommendChangeErrorApproval = true;
					}
				}

				// 座標値を変換するための係数
				double dxfUnitMeter = 0.001;
				// Every DXF coordinate is multiplied by this factor. The default 0.001 treats the
				// file as millimetres, so 123456 becomes 123.456 m; the metre option keeps the
				// value at 1.0.
				if (dmFromDxfPanel.isDxfUnitMeter())
				{
					dxfUnitMeter = 1.0;
				}

				int layerPattern = dmFromDxfPanel.getLayerPattern();
				int preciseKind0 = dmFromDxfPanel.getPreciseKind0();
				int preciseKind1 = dmFromDxfPanel.getPreciseKind1();
				String fileDate = dmFromDxfPanel.getGetDate(landReport);
				boolean isZeroTo2D = dmFromDxfPanel.isZeroTo2D();
				boolean isUndefTo2D = dmFromDxfPanel.isUndefTo2D();
				boolean isDirectionFromInsert = dmFromDxfPanel.isDirectionFromInsert();
				boolean isInsertAllDirection = dmFromDxfPanel.isInsertAllDirection();
				boolean isDirectionFromLine = dmFromDxfPanel.isDirectionFromLine();
				double directionLength = 0;
				// The direction length is read only when directions come from INSERT entities;
				// otherwise 0 is passed.
				if (isDirectionFromInsert)
				{
					directionLength = dmFromDxfPanel.getDirectionLength();
				}
				// A single converter is built per file and reused for every sheet produced from
				// that file.
				DXF2DMConvert dxf2DMConvert = new DXF2DMConvert(
					recommendChangeErrorApproval,
					mapLevel,
					layerPattern,
					dxfUnitMeter,
					preciseKind0,
					preciseKind1,
					fileDate,
					isZeroTo2D,
					isUndefTo2D,
					isDirectionFromInsert,
					isInsertAllDirection,
					isDirectionFromLine,
					directionLength,
					landReport);

				DXFColorTable dxfColorTable = null;
				// The colour table is opened before reading and saved right after, so the DXF
				// reader can record layer colours into it during the read.
				if (dmFromDxfPanel.isRecordLayerColor())
				{
					dxfColorTable = new DXFColorTable();
					dxfColorTable.openCsvFile(landReport);
				}

				// The file is read through readDxfFileBinary with the panel's bulge approximation
				// and the optional colour table.
				DXFData dxfData = dxfReader.readDxfFileBinary(
						file.getAbsolutePath(),
						false,
						bulgeApprox,
						dxfColorTable,
						landReport,
						true);
						
				if (dxfColorTable != null)
				{
					dxfColorTable.saveCsvFile(landReport);
				}

				// レイヤーごとの要素数を報告
				dxfData.reportLayerEntityCount(landReport);

				// ファイル全体の重心を求める
				BaryCenter baryCenter = new BaryCenter();
				// A barycenter count of zero means no convertible entities; the file is skipped
				// with a warning and no DM data.
				dxfData.calcBaryCenter(baryCenter);
				if (baryCenter.getCount() == 0)
				{
					landReport.report(Reportable.WARNING, file.getName() + "にコンバートできるエンティティがありません");
					return;
				}

				boolean convert2DMAnnotation = dmFromDxfPanel.isTextAnnotationStyleName();


				// オート判断の場合
				boolean isRealHeight = false;
				// Auto mode decides whether text heights are real metres or paper millimetres from
				// the average text height on layer 8173, falling back to 7312. At level 500, an
				// average of 15 (above 12) means paper mm and 8 means metres. Level 1000 is always
				// metres. Levels 2500 to 25000 treat an average of 2 (below 3) as paper mm and 5
				// as metres. Any other level leaves it false.
				if (dmFromDxfPanel.isTextAnnotationAuto())
				{
					int textLayer = 8173;
					// レイヤー8173の文字高の平均値
					double height = dxfData.getTextHeightAvarage(textLayer);
					if (height == 0)
					{
						// 無ければレイヤー7312の文字高の平均値
						height = dxfData.getTextHeightAvarage(7312);
						if (height != 0)
						{
							textLayer = 7312;
						}
					}
					if (height == 0)
					{
						isRealHeight = false;
						landReport.report(Reportable.WARNING, file.getName() + " レイヤー[8173],[7312]のテキストがなく、注記への変換内容が判定できないので、用紙のmmとします");
					}
					else
					{
						switch (mapLevel)
						{
							case 500:
							if (height > 12)
							{
								isRealHeight = false;
								break;
							}
							isRealHeight = true;
							break;
						case 1000:
							isRealHeight = true;
							break;
						case 2500:
						case 5000:
						case 10000:
						case 25000:
								if (height < 3)
								{
									isRealHeight = false;
									break;
								}
								isRealHeight = true;
								break;						
						}
					}
					if (isRealHeight)
					{
						landReport.report(Reportable.REPORT, file.getName() + "のレイヤー[" + textLayer + "]のテキストの文字高の平均値は" + Fmt.fmt(height, 2) + "で、実座標のmと判定しました");
					}
					else
					{
						landReport.report(Reportable.REPORT, file.getName() + "のレイヤー[" + textLayer + "]のテキストの文字高の平均値は" + Fmt.fmt(height, 2) + "で、用紙のmmと判定しました");
					}
				}
				// 実サイズのmとする場合
				else if (dmFromDxfPanel.isTextAnnotationReal())
				{
					isRealHeight = true;
				}
				// 用紙のmmとする場合
				else
				{
					isRealHeight = false;
				}

				DXF2DMTable dxf2DMTable = null;
				// The layer-to-code CSV table is optional; when the panel returns no file name,
				// dxf2DMTable stays null.
				if (dmFromDxfPanel.isLayerCodeCsv())
				{
					String dxf2DMcsvFileName = dmFromDxfPanel.getLayerCodeCsv(landReport);
					if (dxf2DMcsvFileName != null)
					{
						dxf2DMTable = new DXF2DMTable(dxf2DMcsvFileName);
						dxf2DMTable.openFrom(dxf2DMcsvFileName, landReport);
					}
				}

				// Only the X and Y slots are filled, each scaled to metres with the same factor as
				// the coordinates.
				double[] baryCoord = new double[3];
				baryCoord[0] = baryCenter.getCoordX() * dxfUnitMeter;
				baryCoord[1] = baryCenter.getCoordY() * dxfUnitMeter;

				// 重心の平面直角座標系範囲チェック
				if (dmFromDxfPanel.isCalcSheet())
				{
					// Range check on the barycenter, run only when the sheet is computed from
					// coordinates. The messages label the DXF Y value as X and the DXF X value as
					// Y, the same swap used in the reports below. Beyond ±300000 m in DXF Y or
					// ±160000 m in DXF X, a warning asks for a manual sheet range and the file is
					// skipped.
					String messageStr = "";
					if (baryCoord[1] < -300000)
					{
						messageStr += "\n重心のX座標=" + Fmt.fmt(baryCoord[1], 1) + "mが平面直角座標系の範囲外です";
					}
					if (baryCoord[0] < -160000)
					{
						messageStr += "\n重心のY座標=" + Fmt.fmt(baryCoord[0], 1) + "mが平面直角座標系の範囲外です";
					}
					if (baryCoord[1] > 300000)
					{
						messageStr += "\n重心のX座標=" + Fmt.fmt(baryCoord[1], 1) + "mが平面直角座標系の範囲外です";
					}
					if (baryCoord[0] > 160000)
					{
						messageStr += "\n重心のY座標=" + Fmt.fmt(baryCoord[0], 1) + "mが平面直角座標系の範囲外です";
					}
					if (messageStr.length() > 0)
					{
						appMediator.showWarningDialog(menuName, messageStr + "\n図郭の範囲を数値入力してください");
						return;
					}
				}

				boolean hide51 = dmFromDxfPanel.isLayer51Hidden();
				boolean hide81 = dmFromDxfPanel.isLayer81Hidden();
				boolean isIgnoreOver8888 = dmFromDxfPanel.isIgnoreOver8888();
				boolean connectContour = dmFromDxfPanel.isConnectContour();
				boolean contourIs3D = dmFromDxfPanel.isContourIs3D();
				LayeredMapInt featureTo3D = null;
				if (dmFromDxfPanel.isFeatureTo3D())
				{
					featureTo3D = dmFromDxfPanel.getFeatureTo3D();
				}
				int show3dOption = 0;
				// Option 3 when the panel hides elements, the same rule process02 applies.
				if (dmFromDxfPanel != null)
				{
					// 要素を表示しない場合
					if (! dmFromDxfPanel.isShowElement())
					{
						show3dOption = 3;
					}
				}
				boolean isUndefSpace = dmFromDxfPanel.isTextUndefSpace();

				// 画面からシンボルリストを取得
				ArrayList[][] symbolList = appMediator.getSymbolList(mapLevel);

				// Computed sheet: either divide the data into every sheet it touches, or build one
				// sheet around the barycenter.
				if (dmFromDxfPanel.isCalcSheet())
				{
					int coordSystem = dmFromDxfPanel.getCoordSystem();
					boolean part4For2500 = dmFromDxfPanel.isPart4For2500();
					boolean part4For1000 = dmFromDxfPanel.isPart4For1000();
					// 分割化する
					if (dmFromDxfPanel.isDivideToSheet())
					{
						// Parallel lists filled by calcSheetRect, so index i of the numbers
						// matches index i of the rectangles.
						ArrayList sheetNumberList = new ArrayList(100);
						ArrayList sheetRect2dList = new ArrayList(100);

						// The same plane-range limits are applied to the corners of the data
						// bounding box, after scaling to metres.
						Rect3d dxfD = dxfData.getBoundingBox();
						// 新座標系最大範囲チェック
						String messageStr = "";
						if (dxfD.minY * dxfUnitMeter < -300000)
						{
							messageStr += "\nデータ範囲の左下X座標=" + Fmt.fmt(dxfD.minY * dxfUnitMeter, 1) + "mが平面直角座標系の範囲外です";
						}
						if (dxfD.minX * dxfUnitMeter < -160000)
						{
							messageStr += "\nデータ範囲の左下Y座標=" + Fmt.fmt(dxfD.minX * dxfUnitMeter, 1) + "mが平面直角座標系の範囲外です";
						}
						if (dxfD.maxY * dxfUnitMeter > 300000)
						{
							messageStr += "\nデータ範囲の右上X座標=" + Fmt.fmt(dxfD.maxY * dxfUnitMeter, 1) + "mが平面直角座標系の範囲外です";
						}
						if (dxfD.maxX * dxfUnitMeter > 160000)
						{
							messageStr += "\nデータ範囲の右上Y座標=" + Fmt.fmt(dxfD.maxX * dxfUnitMeter, 1) + "mが平面直角座標系の範囲外です";
						}
						if (messageStr.length() > 0)
						{
							appMediator.showWarningDialog(menuName, messageStr + "\n図郭の範囲を数値入力してください");
							return;
						}

						// Returns how many sheets cover the scaled data box, and appends one
						// number and one Rect2d per sheet.
						int sheetCount = SheetUtil.calcSheetRect(
							coordSystem,
							mapLevel,
							part4For2500,
							part4For1000,
							dxfD.minX * dxfUnitMeter,
							dxfD.minY * dxfUnitMeter,
							dxfD.maxX * dxfUnitMeter,
							dxfD.maxY * dxfUnitMeter,
							sheetNumberList,
							sheetRect2dList,
							landReport);
						Chk.wrt("DMReadAction::readProcess2 count=" + sheetCount);

						// Zero sheets aborts with a warning. More than 20 asks the user for
						// confirmation, so 21 sheets prompts and 20 does not.
						if (sheetCount == 0)
						{
							appMediator.showWarningDialog(
								menuName,
								"データの範囲 X=" + (dxfD.minY * dxfUnitMeter) + "," + (dxfD.maxY * dxfUnitMeter) + 
								" Y=" + (dxfD.minX * dxfUnitMeter) + "," + (dxfD.maxX * dxfUnitMeter) +
								" に対応する図郭が計算できません");
							return;
						}
						else if (sheetCount > 20)
						{
							boolean isOk = true;

							isOk = appMediator.showConfirmDialog(
								menuName,
								"データの範囲 X=" + (dxfD.minY * dxfUnitMeter) + "," + (dxfD.maxY * dxfUnitMeter) + 
								" Y=" + (dxfD.minX * dxfUnitMeter) + "," + (dxfD.maxX * dxfUnitMeter) +
								" に対応する図郭数が" + sheetCount + "となります。処理を続けますか？");

							if (! isOk) { return; }
						}

						MeasurableAdapter measurableAdapter = null;
						// A combined progress monitor is shown only when there are at least two
						// sheets; cancellation is checked after each sheet.
						if (sheetCount >= 2)
						{
							measurableAdapter = new MeasurableAdapter();
							measurableAdapter.setCountAll(sheetCount);
							MonitorMulti monitorM = new MonitorMulti(measurableAdapter, menuName);
							monitorM.spawn(appMediator.getLandFrame());
						}
						for (int sc = 0; sc < sheetCount; ++sc)
						{
							Rect2d rect2d_ = (Rect2d)sheetRect2dList.get(sc);
							String number_ = (String)sheetNumberList.get(sc);

							if (measurableAdapter != null)
							{
								measurableAdapter.setString0((sc + 1) + "/" + sheetCount + " " + number_);
								measurableAdapter.setCountCurrent(sc);
							}

							// Each sheet is written next to the DXF file, named after its sheet
							// number with a .dm extension.
							File sheetFile = new File(file.getParent() + File.separator + number_ + ".dm");

							// The number is padded with ASCII spaces to 8 characters; for example,
							// a 5-character number gets 3 spaces. number2_ is getFullString of the
							// padded text followed by two U+3000 ideographic spaces.
							for (int addBlank = number_.length(); addBlank < 8; ++addBlank)
							{
								number_ += " ";
							}
							String number2_ = "";
							number2_ = StringUtil.getFullString(number_, false);
							number2_ += "\u3000\u3000";

							DMData sheetDmData = new DMData(
								recommendChangeErrorApproval,
								sheetFile.getAbsolutePath(),
								sheetFile.getName(),
								number_,
								number2_,
								mapLevel,
								dmFromDxfPanel.isMapLevel2500milli(),
								dmFromDxfPanel.getTitleName(landReport),
								rect2d_,
								dmFromDxfPanel.isRecordLTRB(),
								dmFromDxfPanel.isRecordFraction(),
								dmFromDxfPanel.getCreateDate(landReport),
								dmFromDxfPanel.getSurveyDate(landReport),
								dmFromDxfPanel.getCourseCount(),
								dmFromDxfPanel.getInputDevice(landReport),
								dmFromDxfPanel.getPublicNumber(landReport),
								dmFromDxfPanel.getResultRecog(),
								dmFromDxfPanel.getSheetRecog(),
								dmFromDxfPanel.getTransRecog(),
								dmFromDxfPanel.getWorkOrganization(landReport));

							// The whole DXF is converted into each sheet's DMData, with true for
							// the divided mode and a last argument that is true only for the first
							// sheet; clipping to the sheet rectangle follows.
							dxf2DMConvert.doConvert(dxfData, dxf2DMTable, hide51, hide81, convert2DMAnnotation, isRealHeight,
								isUndefSpace, isIgnoreOver8888, featureTo3D, contourIs3D, 
								true, sheetDmData, symbolList, (sc == 0));

							// 図郭境界でクリッピングする
							DMClipAction.clipBySheetRect(sheetDmData, (Rect2d)rect2d_.clone());

							// A sheet with no elements after clipping is deleted and never
							// registered.
							if (sheetDmData.hasElement())
							{
								// 同じ範囲のDMを検索する
								DMData data = searchSameRectDm(rect2d_, dmList);
								// For a rectangle already in dmList, for example from an earlier
								// DXF in the same run, the elements are moved into the existing
								// DMData. Its box is recomputed, contours are reconnected if
								// requested, and the new sheet is discarded, so the inner frame is
								// appended only once, when the sheet is first listed.
								if (data != null)
								{
									// 同じ範囲のDMがある場合は、dmListに追加せず、そのDMに要素を移す
									Chk.wrt("DMReadAction::readProcess2 find same rect data");
									data.moveAllElement(sheetDmData);
									data.setDataRect3d();
									if (connectContour)
									{
										DMContourCheckAction.checkContourTermConnect1(
											data, null, null, null,  null);
										data.removeDeleted();
									}
									sheetDmData.delete();
								}
								else
								{
									// 内枠を追加
									appendSheetPolyline(sheetDmData, dmFromDxfPanel, appMediator);
									// Recomputes the data box after the inner frame polyline has
									// been added; contour ends are then joined if requested, and
									// elements marked deleted are removed.
									sheetDmData.setDataRect3d();
									if (connectContour)
									{
										DMContourCheckAction.checkContourTermConnect1(
											sheetDmData, null, null, null,  null);
										sheetDmData.removeDeleted();
									}
									// Listed rather than registered here; the caller, process02,
									// passes each pair to readProcess3 after all files are done.
									dmList.add(sheetDmData);
									fileList.add(sheetFile);
								}
							}
							else
							{
								sheetDmData.delete();
							}
							// On cancel the method returns. Sheets already added to dmList remain
							// there and are still registered by process02.
							if (measurableAdapter != null && measurableAdapter.isCanceled())
							{
								landReport.report(Reportable.WARNING, "DMへの変換を途中で中断しました");
								return;
							}
						}
						if (measurableAdapter != null)
						{
							measurableAdapter.setProcessDone();
						}
					}
					else
					{
						// Single-sheet mode: the sheet number and rectangle come from the
						// barycenter point.
						Rect2d rect2dCalc = new Rect2d();
						String sheetNumberCalc = SheetUtil.calcSheetRectFromPoint(
							coordSystem,
							mapLevel,
							part4For2500,
							part4For1000,
							baryCoord[0],
							baryCoord[1],
							rect2dCalc,
							landReport);
						File sheetDmFile = null;
						String sheetNumber_ = "";
						String sheetNumber2_ = "";
						// When no sheet number can be computed, the panel's sheet number and name
						// are used. The output file is then either the DXF body name with .dm, or,
						// when the same-name option is off, the DXF file itself.
						if (sheetNumberCalc != null)
						{
							if (dmFromDxfPanel.isSameName())
							{
								String dxfFileName = StringUtil.getBodyName(file.getName()) + ".dm";
								sheetDmFile = new File(file.getParent() + File.separator + dxfFileName);
							}
							else
							{
								sheetDmFile = new File(file.getParent() + File.separator + sheetNumberCalc + ".dm");
							}
							// Padded and widened exactly like the divided-sheet numbers.
							for (int addBlank = sheetNumberCalc.length(); addBlank < 8; ++addBlank)
							{
								sheetNumberCalc += " ";
							}
							sheetNumber_ = sheetNumberCalc;
							sheetNumber2_ = StringUtil.getFullString(sheetNumber_, false);
							sheetNumber2_ += "\u3000\u3000";
						}
						else
						{
							if (dmFromDxfPanel.isSameName())
							{
								String dxfFileName = StringUtil.getBodyName(file.getName()) + ".dm";
								sheetDmFile = new File(file.getParent() + File.separator + dxfFileName);
							} 
							else
							{
								sheetDmFile = file;
							}
							sheetNumberCalc = dmFromDxfPanel.getSheetNumber(landReport);
							sheetNumber_ = sheetNumberCalc;
							sheetNumber2_ = dmFromDxfPanel.getSheetName(landReport);
						}

						Rect2d clippingRect2d = (Rect2d)rect2dCalc.clone();
						// With the sheet-from-data option and a valid XY box, the data's bounding
						// box, scaled to metres and passed through expandRound(1.0, 1.0), replaces
						// the computed sheet rectangle as the DMData rectangle.
						if (dmFromDxfPanel.isSheetRectFromData())
						{
							Rect3d dxfDataRect2d = dxfData.getBoundingBox();
							if (dxfDataRect2d != null && dxfDataRect2d.isValidXY())
							{
								Rect2d dmDataRect2d = new Rect2d(
									dxfDataRect2d.minX * dxfUnitMeter,
									dxfDataRect2d.minY * dxfUnitMeter,
									dxfDataRect2d.maxX * dxfUnitMeter,
									dxfDataRect2d.maxY * dxfUnitMeter);
								dmDataRect2d.expandRound(1.0, 1.0);
								Chk.wrt("DMReadAction::readProcess2 rect2dSheetSave " + clippingRect2d.toString());
								Chk.wrt("DMReadAction::readProcess2 rect3dDxf " + dxfDataRect2d.toString());
								Chk.wrt("DMReadAction::readProcess2 rect2dData " + dmDataRect2d.toString());
								clippingRect2d = dmDataRect2d;
							}
						}

						DMData sheetDmData = new DMData(
							recommendChangeErrorApproval,
							sheetDmFile.getAbsolutePath(),
							sheetDmFile.getName(),
							sheetNumber_,
							sheetNumber2_,
							mapLevel,
							dmFromDxfPanel.isMapLevel2500milli(),
							dmFromDxfPanel.getTitleName(landReport),
							clippingRect2d,
							dmFromDxfPanel.isRecordLTRB(),
							dmFromDxfPanel.isRecordFraction(),
							dmFromDxfPanel.getCreateDate(landReport),
							dmFromDxfPanel.getSurveyDate(landReport),
							dmFromDxfPanel.getCourseCount(),
							dmFromDxfPanel.getInputDevice(landReport),
							dmFromDxfPanel.getPublicNumber(landReport),
							dmFromDxfPanel.getResultRecog(),
							dmFromDxfPanel.getSheetRecog(),
							dmFromDxfPanel.getTransRecog(),
							dmFromDxfPanel.getWorkOrganization(landReport));


						// A single conversion with false for the divided mode and true for the
						// last argument, then the inner frame, box recompute and optional contour
						// joining, as for divided sheets.
						dxf2DMConvert.doConvert(dxfData, dxf2DMTable, hide51, hide81, convert2DMAnnotation, isRealHeight,
							isUndefSpace, isIgnoreOver8888, featureTo3D, contourIs3D, 
							false, sheetDmData, symbolList, true);

						// 内枠を追加
						appendSheetPolyline(sheetDmData, dmFromDxfPanel, appMediator);
						sheetDmData.setDataRect3d();
						if (connectContour)
						{
							DMContourCheckAction.checkContourTermConnect1(
								sheetDmData, null, null, null, null);
							sheetDmData.removeDeleted();
						}

						// The computed sheet is reported in survey axes: the X range printed is
						// the rectangle's Y range, and the Y range is its X range.
						if (sheetNumberCalc != null)
						{
							landReport.report(Reportable.REPORT, "地図情報レベルとデータの座標から計算");
							landReport.report(Reportable.REPORT, " 図郭識別番号=[" + sheetNumberCalc + "]");
							landReport.report(Reportable.REPORT, " 図郭X座標 " + rect2dCalc.minY + " ～ " + rect2dCalc.maxY);
							landReport.report(Reportable.REPORT, " 図郭Y座標 " + rect2dCalc.minX + " ～ " + rect2dCalc.maxX);
						}

						readProcess3(sheetDmData, sheetDmFile, show3dOption, dmReadPanel, isInteractive,appMediator);
					}
				}
				else
				{
					// With a typed sheet, a barycenter outside that sheet asks the user to
					// confirm; declining skips the file.
					if (rect2dSheet.isOutside(baryCoord[0], baryCoord[1]))
					{
						boolean isOk = true;
						isOk = appMediator.showConfirmDialog(
							menuName,
							"DXFデータの重心" +
								"(" + baryCoord[1] + ", " + baryCoord[0] + ")" +
								"は図郭" +
								"(" + rect2dSheet.minY + ", " + rect2dSheet.minX + ")" +
								"--" +
								"(" + rect2dSheet.maxY + ", " + rect2dSheet.maxX + ")" +
								"の外側にあります");
						if (! isOk) { return; }
					}

					// The output path is the DXF path with its extension changed to dm, so b.dxf
					// becomes b.dm in the same folder.
					File dmFile = new File(StringUtil.getChangedExtension(file.getAbsolutePath(), "dm"));
					DMData sheetDmData = new DMData(
						recommendChangeErrorApproval,
						dmFile.getAbsolutePath(),
						dmFile.getName(),
						sheetNumber,
						dmFromDxfPanel.getSheetName(landReport),
						mapLevel,
						dmFromDxfPanel.isMapLevel2500milli(),
						dmFromDxfPanel.getTitleName(landReport),
						rect2dSheet,
						dmFromDxfPanel.isRecordLTRB(),
						dmFromDxfPanel.isRecordFraction(),
						dmFromDxfPanel.getCreateDate(landReport),
						dmFromDxfPanel.getSurveyDate(landReport),
						dmFromDxfPanel.getCourseCount(),
						dmFromDxfPanel.getInputDevice(landReport),
						dmFromDxfPanel.getPublicNumber(landReport),
						dmFromDxfPanel.getResultRecog(),
						dmFromDxfPanel.getSheetRecog(),
						dmFromDxfPanel.getTransRecog(),
						dmFromDxfPanel.getWorkOrganization(landReport));

					dxf2DMConvert.doConvert(dxfData, dxf2DMTable, hide51, hide81, convert2DMAnnotation, isRealHeight,
						isUndefSpace, isIgnoreOver8888, featureTo3D, contourIs3D, 
						false, sheetDmData, symbolList, true);

					// 内枠を追加
					appendSheetPolyline(sheetDmData, dmFromDxfPanel, appMediator);
					sheetDmData.setDataRect3d();
					if (connectContour)
					{
						DMContourCheckAction.checkContourTermConnect1(
							sheetDmData, null, null,null,  null);
						sheetDmData.removeDeleted();
					}

					readProcess3(sheetDmData, dmFile, show3dOption, dmReadPanel, isInteractive,appMediator);
				}
			}
			else
			{
				if (g01Reader == null)
				{
					ErrorLog.println("DMReadAction::readProcess2 no reader");
					return;
				}
				G01Data g01Data = g01Reader.readG01File(file.getAbsolutePath(), landReport);
				if (g01Data == null)
				{
					ErrorLog.println("DMReadAction::readProcess2 null g01Data");
					return;
				}
				// The DMData is built from the file path and name with fixed flags, filled with
				// points by sendPointToProcessor, and registered with 3D option 0.
				DMData dmData = new DMData(file.getAbsolutePath(), file.getName(), true, false, false);
				g01Data.sendPointToProcessor(dmData);
				readProcess3(dmData, file, 0, dmReadPanel, isInteractive, appMediator);
			}

		}
		catch (DMFormatException e)
		{
			// A format error is written to the report and shown in a dialog, and only this file is
			// abandoned; process02 continues with the next one.
			landReport.report(Reportable.WARNING, e.getMessage());
			landReport.report(Reportable.WARNING, "ファイルリードを中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog(e.getMessage() + "\nファイルリードを中断しました");
			return;
		}
		catch (IncorrectFormatException e)
		{
			// Java 3D loader exceptions only print a stack trace and end this file.
			e.printStackTrace();
			return;
		}
		catch (ParsingErrorException e)
		{
			e.printStackTrace();
			return;
		}
		catch (OutOfMemoryError e)
		{
			// On out-of-memory, a GC is requested, the condition is reported and a dialog is
			// shown. Other runtime exceptions are not caught here and reach the caller.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
	}

	/**
	 * 読み込み後のメディアター処理です
	 * @param dmData DMデータ
	 * @param baseFile 対応するファイル
	 * @param show3dOption 3D表示オプション0:すべて表示する、1：等高線の注記以外を表示、2：グリッド以外を表示、3：地物は表示しない
	 * @param dmReadPanel メニューパネルクラスです
	 * @param isInteractive trueの場合は3Dの原座標を更新します
	 * @param appMediator メインクラス
	 */
	private static void readProcess3(DMData dmData, File baseFile, int show3dOption, DMReadPanel dmReadPanel, boolean isInteractive, AppMediator appMediator)
	{
		LandReport landReport = appMediator.getLandReport();
		DMColorTable dmColorTable = null;

		// The colour file is used only when the panel enables element colours. An empty name, a
		// missing file or a failed initialize leaves no table and writes a warning; on success the
		// table is attached to dmData before its scene is built.
		if (dmReadPanel != null)
		{
			if (dmReadPanel.isElementColor())
			{
				// 要素の表示色設定ファイル名を取得
				String colorFileName = dmReadPanel.getElementColor();
				if (colorFileName != null && colorFileName.length() != 0)
				{
					File colorFile = new File(colorFileName);
					if (! colorFile.exists())
					{
						landReport.report(Reportable.WARNING, colorFile.getAbsolutePath() + " DMの要素の表示色設定のファイルがありません");
					}
					else
					{
						dmColorTable = new DMColorTable();
						boolean success = dmColorTable.initialize(colorFile, landReport);
						if (! success)
						{
							dmColorTable = null;
						}
						else
						{
							// 色の設定をdmDataに教える
							dmData.setDmColorTable(dmColorTable);
						}
					}
				}
				else
				{
					landReport.report(Reportable.WARNING, "DMの要素の表示色設定のファイルが指定されていません");
				}
			}
		}

		TrunkScene trunkScene = appMediator.getTrunkScene();
		int dmMediatorCount = appMediator.getDmMediatorList().size();

		// 初めてのDMデータか否か
		boolean isFirstDM;
		// Only option key types 9 to 12 can mark this as the first DM, and then only when no DM
		// mediator and no map TIN at index 0 exist. Once the scene has an offset vector the flag
		// is forced to false; it is passed to addMapRectangle.
		switch (AppOpt.getOptKeyType())
		{
			case 9:
			case 10:
			case 11:
			case 12:
				isFirstDM = dmMediatorCount == 0 && ! appMediator.hasMapTin(0);
				break;
			default:
				isFirstDM = false;
				break;
		}
		if (trunkScene != null && trunkScene.getOffsetVector() != null)
		{
			isFirstDM = false;
		}

		// オプションキーによる指定
		boolean isOptionKeyLoad;
		// These option key types set a load flag that is passed both to DMLoader.load and to
		// addDmNode.
		switch (AppOpt.getOptKeyType())
		{
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 19:
			case 20:
			case 44:
			case 45:
				isOptionKeyLoad = true;
				break;
			default:
				isOptionKeyLoad = false;
				break;
		}

		DMScene dmScene = null;
		if (trunkScene != null)
		{
			// A null bounding box is only logged; it is still passed to addMapRectangle.
			Rect3d rect3d = dmData.getBoundingBox();
			// 範囲とデータの範囲確認
			if (rect3d == null)
			{
				ErrorLog.println("DMReadAction::readProcess3 null rect3d");
			}
			trunkScene.addMapRectangle(rect3d, isFirstDM);
			Vector3d offsetVector = trunkScene.getOffsetVector();

			try
			{
				
				// 3Dで表示
				double elevation2D = appMediator.getElevation2D();
				// The scene is built with the offset returned after the rectangle was added, so
				// this data is placed relative to the same origin as earlier data. Node 3 follows
				// the panel's show-sheet setting and node 2 its show-box setting.
				dmScene = new DMLoader().load(dmData, offsetVector, elevation2D, show3dOption, isOptionKeyLoad);
				if (dmReadPanel != null)
				{
					dmScene.showNode(3, dmReadPanel.isShowSheet());
					dmScene.showNode(2, dmReadPanel.isShowBox());	
				}
				
				// 世界にシーングラフを入れる
				trunkScene.addMapGroup(dmScene.getSceneGroup());
			}
			catch (OutOfMemoryError e)
			{
				// Running out of memory here returns before the mediator is added, so the DMData
				// is not registered at all.
				System.gc();
				landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
				landReport.report(Reportable.SEPARATOR, null);
				appMediator.showWarningDialog("メモリ不足で処理を中断しました");
				return;
			}
		}

		// DMDataをデータベースに追加
		DMMediator dmMediator = new DMMediator(dmData, dmScene, baseFile);
		// Registration happens even without a trunk scene, in which case the mediator holds a null
		// dmScene.
		appMediator.addDmMediator(dmMediator);
		appMediator.addDmNode(baseFile.getName(), dmMediator, isOptionKeyLoad);

		// Steps that need the 3D scene: the reference coordinate moves to the scene centre when
		// interactive, annotations are listed if the panel asks, triangles become a TIN, and E1
		// triangles become per-code TINs if enabled.
		if (trunkScene != null)
		{
			// 3Dの原座標を設定
			if (isInteractive)
			{
				// メイン画面に設定
				appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
			}

			// 注記をリスト化
			if (dmReadPanel != null)
			{
				if (dmReadPanel.isListupAnnotation())
				{
					setAnnotationToList(dmData, baseFile, appMediator);
				}
			}

			// データからTINを設定
			setTriangleT(dmData, baseFile, appMediator);

			if (dmReadPanel != null)
			{
				if (dmReadPanel.isShowTinE1())
				{
					setTriangleE1(dmData, baseFile,appMediator);
				}
			}
		}
	}
	
	/**
	 * DMData中のアノテーション(注記)をリストに登録する
	 * @param dmData DMデータ
	 * @param file 対応するファイル
	 * @param appMediator メインクラス
	 */
	private static void setAnnotationToList(DMData dmData, File file, AppMediator appMediator)
	{
		// A null or empty annotation list adds nothing.
		ArrayList annotation2dList = dmData.getAnnotation2dList();
		if (annotation2dList == null)
		{
			return;
		}

		int count = annotation2dList.size();
		if (count <= 0)
		{
			return;
		}

		// ソート
		DMAnnotation[] annotationArray2 = DMAnnotationUtil.toAnnotationArray(annotation2dList);
		// Annotations are listed in DMAnnotationUtil.sort order. Null text, numeric text, and a
		// full-width W or w alone are skipped; every other annotation is added with its 3D point,
		// file name and class code.
		DMAnnotation[] annotationArray = DMAnnotationUtil.sort(annotationArray2);

		for (int i = 0; i < count; ++i)
		{
			DMAnnotation jannotation = annotationArray[i];

			String string = jannotation.getAnnotation();
			if (string == null || Util.isNumber(string)
					|| string.compareTo("Ｗ") == 0
					|| string.compareTo("ｗ") == 0)
			{
				continue;
			}
			Point3d coord3d = new Point3d(jannotation.getCoordX(), jannotation.getCoordY(), jannotation.getCoordZ());
			appMediator.addAnnotation(coord3d, string, file.getName(), jannotation.getClassCode(), jannotation);
		}
	}

	/**
	 * 各地物データの標高値グリッドを表示する
	 * @param dmData DMデータ
	 * @param file 対応するファイル
	 * @param appMediator メインクラス
	 */
	private static void processDisplayGridEach(DMData dmData, File file, AppMediator appMediator)
	{
		// Builds one grey grid scene for a single DMData. getGridPoint3d fills the list and
		// returns its size, and a count of zero or less adds nothing.
		LandReport landReport = appMediator.getLandReport();

		ArrayList grid3dPoint = new ArrayList();
		int count = dmData.getGridPoint3d(true, grid3dPoint);
		if (count <= 0)
		{
			return;
		}
		Chk.wrt("DMReadAction::processDisplayGridEach size = " + Fmt.insertComma(count));

		// グリッドポイント群を書き込む
		Point3d[] gridPoint3d = Point3dUtil.systemArraycopy(grid3dPoint);

		// シーングラフ作成
		Rect3d rect3dGrid = new Rect3d();
		// The grid's own box is added to the scene before the offset is read, so the points are
		// placed with the offset that includes them.
		rect3dGrid.expand(gridPoint3d);
		TrunkScene trunkScene = appMediator.getTrunkScene();
		Point3d refCoord = trunkScene.getCenter();

		trunkScene.addMapRectangle(rect3dGrid, false);
		Vector3d offsetVct3 = trunkScene.getOffsetVector();

		Color baseColor = Color.GRAY;
		float providedBaseLevel = 1;

		DEMScene demScene = null;
		try
		{
			demScene = new DEMLoader().load(gridPoint3d,
					baseColor,
					providedBaseLevel,
					offsetVct3);
	
			trunkScene.addMapGroup(demScene.getSceneGroup());
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}

		// Mediatorにも登録する
		DEMData demData = new DEMData(file.getName(), gridPoint3d);
		DEMMediator demMediator = new DEMMediator(demData, demScene);
		appMediator.addDemMediator(demMediator);
		// TreeNodeにも追加
		appMediator.getDataManager().addDemNode(file.getName() + "(grid)", 1, demMediator); 
		// A scene with no centre before this call gets its reference coordinate from the centre it
		// has after adding the grid.
		if (refCoord == null)
		{
			// メイン画面のポインター情報を更新する
			appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
		}
	}

	/**
	 * 複数のdmDataの標高値グリッドを表示する
	 * @param dmData DMデータ配列
	 */
	private void processDisplayGridWhole(DMData[] dmData)
	{
		// Collects grid points from each DMData, growing one combined box. Entries without grid
		// points stay null, and if no entry has any, nothing is added.
		LandReport landReport = appMediator.getLandReport();

		Point3d[][] gridPointArray3d = new Point3d[dmData.length][];
		Rect3d allRect3d = new Rect3d();
		boolean gridExist = false;
		for (int index = 0; index < dmData.length; ++index)
		{
			ArrayList grid3dPoint = new ArrayList();
			int count = dmData[index].getGridPoint3d(true, grid3dPoint);
			if (count > 0)
			{
				// グリッドポイント群を書き込む
				gridPointArray3d[index] = Point3dUtil.systemArraycopy(grid3dPoint);
				allRect3d.expand(gridPointArray3d[index]);
				gridExist = true;
			}
		}

		if (! gridExist)
		{
			return;
		}

		TrunkScene trunkScene = appMediator.getTrunkScene();
		Point3d refCoord = trunkScene.getCenter();

		int depthIndex = 1;
		// Only the combined box is added to the scene, and every loadMulti call receives its
		// combined minZ and maxZ rather than the range of its own grid.
		trunkScene.addMapRectangle(allRect3d, false);
		Vector3d offsetVct3 = trunkScene.getOffsetVector();

		Color baseColor = Color.GRAY;
		float providedBaseLevel = 1;

		try
		{
			for (int i = 0; i < gridPointArray3d.length; ++i)
			{
				if (gridPointArray3d[i] != null)
				{
					DEMScene demScene = new DEMLoader().loadMulti(
							gridPointArray3d[i], 
							allRect3d.minZ, 
							allRect3d.maxZ,
							depthIndex,
							providedBaseLevel, 
							offsetVct3,
							null);
	
					// Each grid becomes its own scene group, DEM mediator and tree node, named
					// after its DM file with "(グリッド)" appended.
					trunkScene.addMapGroup(demScene.getSceneGroup());
					
					// Mediatorにも登録する
					DEMData demData = new DEMData(dmData[i].getFileName(), gridPointArray3d[i]);
					DEMMediator demMediator = new DEMMediator(demData, demScene);
					appMediator.addDemMediator(demMediator);
					// TreeNodeにも追加 
					appMediator.getDataManager().addDemNode(dmData[i].getFileName() + "(グリッド)", 1, demMediator);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			// Running out of memory stops the loop; grids added before the error stay registered.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		// As in processDisplayGridEach, the reference coordinate is set only when the scene had no
		// centre before.
		if (refCoord == null)
		{
			Point3d refCoord3d = trunkScene.getCenter();
			appMediator.updateRefCoord(refCoord3d, 0, 0);
		}
	}

	/**
	 * DMデータの三角形をTINとして登録
	 * @param dmData DMデータ
	 * @param file 対応するファイル
	 * @param appMediator メインクラス
	 */
	private static void setTriangleT(DMData dmData, File file, AppMediator appMediator)
	{
		// A null or empty triangle array registers no TIN.
		Object[] triPointObjectT = dmData.getTriPointObject();
		if (triPointObjectT == null)
		{
			return;
		}
		if (triPointObjectT.length == 0)
		{
			return;
		}

		// Triangles are counted by the sign of their 2D area, and zero-area triangles count for
		// neither side.
		int tinCount = triPointObjectT.length;

		// 面積の符号で向きを数える
		int posCount = 0;
		int negCount = 0;

		double area2d;
		for (int tinPickCount = 0; tinPickCount < tinCount; tinPickCount++)
		{
			TriPoint triPoint = (TriPoint) triPointObjectT[tinPickCount];
			area2d = triPoint.getArea2D();
			if (area2d > 0)
			{
				++posCount;
			} else if (area2d < 0)
			{
				++negCount;
			}
		}

		// 負の向きが多い場合は反転したコピーを登録する
		if (negCount > posCount)
		{
			Object[] readyTinyCWT = new Object[tinCount];
			for (int tinPickCount = 0; tinPickCount < tinCount; tinPickCount++)
			{
				TriPoint triPoint = (TriPoint) triPointObjectT[tinPickCount];
				triPoint = (TriPoint) triPoint.clone();
				triPoint.reverse();
				readyTinyCWT[tinPickCount] = triPoint;
			}
			TINReadAction.readProcess4(0, file, null, null, null,
					null,
					null,
					readyTinyCWT,
					false,
					false,
					true,
					-0.1,
					true,
					false,
					null,
					true,
					true,
					appMediator);
		} else
		{
			// Both calls pass the same arguments to readProcess4 except the triangle array,
			// including -0.1 and no colour.
			TINReadAction.readProcess4(0, file, null, null, null,
					null,
					null,
					triPointObjectT,
					false,
					false,
					true,
					-0.1,
					true,
					false,
					null,
					true,
					true,
					appMediator);
		}
	}

	/**
	 * E1の三角形をコードごとにTINとして登録
	 * @param dmData DMデータ
	 * @param file 対応するファイル
	 * @param appMediator メインクラス
	 */
	private static void setTriangleE1(DMData dmData, File file, AppMediator appMediator)
	{
		boolean tightWinding = false;
		// createTriPointFromE1 returns triangles grouped by two indices; a null result, or a null
		// group at either level, is skipped.
		TriPoint[][][] triPoint3d = DMDataTin.createTriPointFromE1(dmData, tightWinding);
		if (triPoint3d == null)
		{
			return;
		}

		File parentDir = file.getParentFile();
		String baseName = StringUtil.getBodyName(file.getName());
		String extension = StringUtil.getExtension(file.getName());

		// 1つ目のインデックス(4桁の番号)
		for (int topNumber2 = 0; topNumber2 < triPoint3d.length; ++topNumber2)
		{
			if (triPoint3d[topNumber2] == null)
			{
				continue;
			}

			// 2つ目のインデックス(2桁の番号)
			for (int bottomNumber2 = 0; bottomNumber2 < triPoint3d[topNumber2].length; ++bottomNumber2)
			{
				if (triPoint3d[topNumber2][bottomNumber2] == null)
				{
					continue;
				}

				TriPoint[] triPoint = triPoint3d[topNumber2][bottomNumber2];
				// Each group gets its own virtual file name in the DM file's folder: the body
				// name, the first index zero-padded to 4, the second to 2, and the original
				// extension.
				File file1 = new File(parentDir, baseName + "_" + Fmt.fmtZero(topNumber2, 4) + "_" + 
						Fmt.fmtZero(bottomNumber2, 2) + "." + extension);
				Color color_ = null;
				// Fixed colours for the listed first indices. For 3001 to 3004 a colour is set
				// only when the second index is 36 or 37; every other group keeps null.
				switch (topNumber2)
				{
					case 2211:
						color_ = Color.YELLOW;
						break;
					case 2213:
						color_ = Color.YELLOW;
						break;
					case 3001:
						switch (bottomNumber2)
						{
							case 36:
								color_ = Color.YELLOW;
								break;
							case 37:
								color_ = Color.GREEN;
								break;
						}
						break;
					case 3002:
						switch (bottomNumber2)
						{
							case 36:
								color_ = Color.GREEN;
								break;
							case 37:
								color_ = Color.CYAN;
								break;
						}
						break;
					case 3003:
						switch (bottomNumber2)
						{
							case 36:
								color_ = Color.CYAN;
								break;
							case 37:
								color_ = Color.BLUE;
								break;
						}
						break;
					case 3004:
						switch (bottomNumber2)
						{
							case 36:
								color_ = Color.BLUE;
								break;
							case 37:
								color_ = Color.MAGENTA;
								break;
						}
						break;
					case 2101:
						color_ = Color.LIGHT_GRAY;
						break;
					case 7822:
					{
						color_ = Color.WHITE;
						break;
					}
				}
				// Unlike setTriangleT, the colour is passed here and the flag before appMediator
				// is false instead of true.
				TINReadAction.readProcess4(0, 
					file1, null, null, null,
					null,
					null,
					triPoint, 
					false,
					false,
					true,
					-0.1,
					true,
					false,
					color_,
					false,
					true,
					appMediator);
			}
		}
	}

	/**
	 * DMデータリストから、対象となる範囲と同じ図郭のDMがある場合は返す
	 * @param rect2d 対象となる範囲
	 * @param list 対象となるDMリスト
	 */
	private static DMData searchSameRectDm(Rect2d rect2d, ArrayList list)
	{
		// Linear scan returning the first DMData whose sheet rectangle matches via isSame(...,
		// true), or null for an empty list or no match.
		DMData data;
		int count = list.size();
		for (int i = 0; i < count; ++i)
		{
			// 範囲の同じものがある場合は、そのdmDataを返す
			data = (DMData)list.get(i);
			if (rect2d.isSame(data.getSheetRect(), true))
			{
				return data;
			}
		}
		return null;
	}

	/**
	 * 図郭の矩形をポリラインとして追加
	 * @param dmData 対象となるDMデータ
	 * @param win 画面情報
	 * @param appMediator メインクラス
	 */
	private static void appendSheetPolyline(DMData dmData, DMFromDxfPanel win, AppMediator appMediator)
	{
		// Runs only with a DXF panel that has the inner frame option enabled.
		if (win == null)
		{
			return;
		}
		if (! win.isAppendSheetPolyline())
		{
			return;
		}
		Rect2d rect2d = dmData.getSheetRect();
		double[] coordX = new double[5];
		double[] coordY = new double[5];
		double[] coordZ = new double[5];
		// A closed five-point ring over the sheet rectangle. With minX 0, minY 0, maxX 400 and
		// maxY 300 it runs (0,0), (0,300), (400,300), (400,0) and back to (0,0), with every Z set
		// to -999.
		coordX[0] = rect2d.minX;
		coordX[1] = rect2d.minX;
		coordX[2] = rect2d.maxX;
		coordX[3] = rect2d.maxX;
		coordX[4] = rect2d.minX;
		coordY[0] = rect2d.minY;
		coordY[1] = rect2d.maxY;
		coordY[2] = rect2d.maxY;
		coordY[3] = rect2d.minY;
		coordY[4] = rect2d.minY;
		coordZ[0] = -999;
		coordZ[1] = -999;
		coordZ[2] = -999;
		coordZ[3] = -999;
		coordZ[4] = -999;

		// The ring is added as a polyline with code 9999 and 5 points, using the panel's precision
		// kinds and acquisition date.
		dmData.addPolyline(
			false,
			9999,
			0,
			win.getPreciseKind0(),
			win.getPreciseKind1(),
			0,
			win.getGetDate(appMediator.getLandReport()),
			5,
			coordX,
			coordY,
			coordZ,
			false);
	}

	/**
	 * DMDataクラスを作成
	 * @param file ファイル
	 * @param appMediator メインクラス
	 */
	public static DMData createDmData(File file, AppMediator appMediator)
	{
		// Reads one DM file with no panels: base unit from the sheet, no code filter, isJapanese
		// false, and false where readProcess2 passes true. Nothing is registered with the
		// mediator.
		LandFrame landFrame = appMediator.getLandFrame();
		LandReport landReport = appMediator.getLandReport();

		// 画面からシンボルリストを取得
		ArrayList[][] symbolList500 = appMediator.getSymbolList(500);
		ArrayList[][] symbolList1000 = appMediator.getSymbolList(1000);
		ArrayList[][] symbolList2500 = appMediator.getSymbolList(2500);
		// コードパネルの情報を取得
		boolean[] isChecked = null;
		// 読み込み
		DMData dmData = null;
		try
		{
			dmData = new DMReader().readDmFile0(
				file.getAbsolutePath(),
				file.getName(),
				true,
				symbolList500,
				symbolList1000,
				symbolList2500,
				isChecked,
				landReport,
				false,
				false, 
				landFrame);
			return dmData;
		}
		catch (DMFormatException e)
		{
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "のフォーマットに問題がありリードできません");
			return null;
		}
		catch (Exception e)
		{
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "がリードできません");
			return null;
		}
	}

	/**
	 * DMDataクラスを作成
	 * @param file ファイル配列
	 * @param isReport レポートに表示するかどうか
	 * @param appMediator メインクラス
	 */
	public static DMData[] createDmData(File[] file, boolean isReport, AppMediator appMediator)
	{
		// A null or empty array is logged and yields null.
		if (file == null || file.length == 0)
		{
			ErrorLog.println("DMReadAction::createDmData file is null");
			return null;
		}
		ArrayList arrayList = new ArrayList(file.length);
		DMData dmData;
		// Files that fail to read are skipped, and only successful reads are reported when
		// isReport is set. If every file fails, the result is null rather than an empty array.
		for (int i = 0; i < file.length; ++i)
		{
			dmData = createDmData(file[i], appMediator);
			if (dmData != null)
			{
				arrayList.add(dmData);
				if (isReport)
				{
					appMediator.getLandReport().reportOpen(file[i]);
				}
			}
		}
		if (arrayList.isEmpty())
		{
			ErrorLog.println("DMReadAction::createDmData arrayList is empty");
			return null;
		}

		return DMDataUtil.systemArraycopy(arrayList);
	}

	/**
	 * DMDataクラスを作成 フォルダ内すべて
	 * @param folder フォルダ
	 * @param isReport レポートに表示するかどうか
	 * @param appMediator メインクラス
	 */
	public static DMData[] createDmDataFromFolder(File folder, boolean isReport, AppMediator appMediator)
	{
		// A missing path, a non-directory, or a folder where listupDmFiles finds no files yields
		// null; otherwise the found files are read through the array version.
		if (! folder.exists())
		{
			return null;
		}
		if (! folder.isDirectory())
		{
			return null;
		}
		LandReport landReport = appMediator.getLandReport();
		File[] fileArray = DMFileUtil.listupDmFiles(folder, landReport);
		if (fileArray == null || fileArray.length == 0)
		{
			return null;
		}

		return createDmData(fileArray, isReport, appMediator);
	}
}
