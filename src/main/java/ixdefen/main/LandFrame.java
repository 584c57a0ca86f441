/*
 * Builds the application's main window and wires every component it creates into a central
 * AppMediator, through which the other classes reach toolbars, tables, panels and views. Almost
 * every layout choice is a switch on AppOpt.getOptKeyType(), so one frame yields many layouts. The
 * constructor sizes the frame, then init1st, init2nd, init3rd and init4th nest the content: two
 * split panes hold the 3D/2D view tabs, the bottom text tabs and the right-hand data tabs, with
 * toolbars, menu bar and status bar around them. Only after that does the constructor load the
 * colour and code tables the key type needs, since they report into the LandReport created during
 * layout. Tab change listeners pass selections on to the mediator.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import jp.co.welratro.application.common.WaterLevel0Panel;
import jp.co.welratro.application.highway.HWKeyEvent;
import jp.co.welratro.application.panel.DebrisFlowPanel;
import jp.co.welratro.application.panel.DroneFlightPlan0Panel;
import jp.co.welratro.application.panel.SteepSlopePanel;

import ixdefen.comm.GPSInfo2Panel;
import ixdefen.comm.GPSInfoPanel;
import ixdefen.file.dm.DMAnnotationTable3;
import ixdefen.file.dm.DMCodeTypeStatic;
import ixdefen.file.dm.DMColorTableUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.fgd.FGDSetup;
import ixdefen.file.jpgis.JPGISColor;
import ixdefen.file.nif.NIFColor;
import ixdefen.file.s57.S57Table;
import ixdefen.file.shp.SHPAttributeNote;
import ixdefen.file.shp.SHPColor;
import ixdefen.file.sim.SIMColor;
import ixdefen.j3d.node.FieldOfView;
import ixdefen.j3d.node.InfoBehavior;
import ixdefen.j3d.node.OffScreenCanvas3D;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.common.CommonDefIntersect;
import ixdefen.main.common.CommonDefList;
import ixdefen.main.cross.CrossMediator;
import ixdefen.main.dm.DMElemPanel;
import ixdefen.main.helmert.HelmertOperatePanel;
import ixdefen.main.image.ImageCheckHue2Panel;
import ixdefen.main.image.ImageCheckHuePanel;
import ixdefen.main.image.ImageFileConfirmDrawPanel;
import ixdefen.main.image.ImageInfoToCsvPanel;
import ixdefen.main.imgt.IMGTMediator;
import ixdefen.main.imgt.IMGTOperatePanel;
import ixdefen.main.lf2.LF2ChangeDataPanel;
import ixdefen.main.section.SectionMediator;
import ixdefen.main.shp.SHPFileTablePanel;
import ixdefen.main.shp.SHPRecordTable0Panel;
import ixdefen.tin.TINColor;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.RunEnvironmentJava;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.View;
import org.jogamp.java3d.utils.universe.SimpleUniverse;
import org.jogamp.java3d.utils.universe.ViewingPlatform;

/**
 * Main frame that owns the layout; the fields keep the view tabs, the 3D panel, the paired 2D
 * split pane and the coordinate table so later calls such as isView3D, selectTab2D, initialize and
 * setEnableLf2Tab can act on them.
 */
public class LandFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	// ********* mConstants *********

	/// フレーム窓の下部のタスクバーの高さを画面高さから引いておく

	private final static int TASK_BAR_HEIGHT = 42;

	/**
	 * Default title for the section-drawing tab; createBottomTabbedPane swaps in another title for
	 * key type 7 when its save-section option is on, and the tab is then added under whichever
	 * title was chosen.
	 */
	private final static String TITLE_LAND_SECTION = "地形断面図作成支援";

	// ********* Fields *********

	/// メインクラスAppMediator

	private AppMediator appMediator;

	// ********* mFields *********

	/// タブ窓(ダイアログ、地図用）

	private JTabbedPane jTabbedPaneTop = null;

	/// 選択マネージャ

	private SelectManager selectManager;

	/// 座標タブ

	private CoordTable coordTable;
	private CoordTable2Table coordTAble2Table;

	/// タブ窓（地図用）

	private JTabbedPane jTabbedPaneView;

	/// タブ窓（ツリーなど用）

	private JTabbedPane jTabbedPaneRight;

	/// ３D描画パネル

	private JPanel jPanel3DView;

	/// ２D表示の分割ウィンドウ

	private JSplitPane jSplitPane2D;

	// ********************************************************************************************
	// ********** コンストラクタ
	// ********************************************************************************************

	/**
	 * コンストラクタ
	 *
	 * @param compactMode コンパクトモード
	 */
	public LandFrame(boolean compactMode) {
		// Starts with optional features and the run flag both off; everything else is decided by
		// the key type and compact mode.
		this(compactMode, false, false);
	}

	/**
	 * コンストラクタ
	 *
	 * @param compactMode コンパクトモード
	 * @param fullOpt     オプション機能の有効化
	 * @param isRun       起動フラグ
	 */
	public LandFrame(boolean compactMode, boolean fullOpt, boolean isRun) {
		//
		// Javaのバージョン表示
		//

		String str = "";
		// The bitness suffix is appended only to the Japanese message; the English message shows
		// the bare version string.
		if (RunEnvironment.isJava64()) {
			str = "(64bit)";
		} else {
			str = "(32bit)";
		}
		String versionStr = System.getProperty("java.version");
		// Lang.select returns one of the two texts, so only one language of each startup message
		// is printed.
		System.out.println(Lang.select(
				"Javaのバージョンは " + versionStr + str + " です。",
				"Java version is " + versionStr));
		// Reads the third character of java.version as a crude minor-version test, falling back to
		// a space for strings shorter than three characters. For "1.3.1" the character is '3' and
		// the two warnings are printed; for "1.8.0_291" it is '8' and nothing is printed.
		char v = versionStr.length() > 2 ? versionStr.charAt(2) : ' ';
		if (v == '3') {
			System.out.println("**一部の機能が動作しません");
			System.out.println("**Javaのバージョン1.4.2以上を使用してください");
		}

		//
		// ウィンドウの大きさ
		//

		Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
		// A copy of the screen size, so the compact-mode branch can overwrite width and height
		// without touching the value the toolkit returned.
		Dimension dimLand = new Dimension(dimScreen.width, dimScreen.height);
		// Without compact mode the frame fills the screen. In compact mode key types 6 and 8 still
		// use the screen size, type 43 uses 1024×768, 57 and 58 use 1920×1200, and every other
		// type uses 1280×900.
		if (compactMode) {
			switch (AppOpt.getOptKeyType()) {
				case 6 -> {
				}
				case 8 -> {
				}
				case 43 -> {
					dimLand.width = 1024;
					dimLand.height = 768;
				}
				case 57, 58 -> {
					dimLand.width = 1920;
					dimLand.height = 1200;
				}
				default -> {
					dimLand.width = 1280;
					dimLand.height = 900;
				}
			}
		}
		// The size must be set before init1st, because init3rd and init4th place their split
		// dividers from getSize(). Example: a default compact frame is 1280×900, minus the task
		// bar allowance gives 1280×858, so the right divider ends up at 0.75 × 1280 = 960.
		setSize(dimLand.width, dimLand.height - TASK_BAR_HEIGHT);

		// １段目の初期化（メディエイター、タブなど）

		init1st(compactMode, fullOpt, isRun);

		//
		// 各ダイアログ関連の初期化
		//

		LandReport landReport = appMediator.getLandReport();

		// This step must follow init1st, because the LandReport it passes to each initializer is
		// created and registered inside createBottomTabbedPane during layout. Each key type loads
		// only the colour, code and annotation tables it needs, and several call
		// resetDmElemPanelFigureKind after the DM tables are loaded. Key types with no case here,
		// such as 2 or 6, load nothing.
		switch (AppOpt.getOptKeyType()) {
			case 3: {
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				break;
			}

			// The DM colour tables are loaded before DMInfo, and the figure-kind reset runs after
			// both; NIF colours are loaded last.
			case 4: {
				DMColorTableUtil.initialize(landReport);
				DMInfo.initialize(appMediator.getLandReport());
				appMediator.resetDmElemPanelFigureKind();
				NIFColor.initialize(appMediator.getLandReport());// 色変換
				break;
			}

			case 5: {
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				break;
			}

			// FGD setup takes no report, unlike the other initializers, so any messages it
			// produces do not go through the LandReport passed to the rest.
			case 7: {
				DMColorTableUtil.initialize(landReport);
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				FGDSetup.initialize();// 色変換
				DMInfo.initialize(appMediator.getLandReport());
				appMediator.resetDmElemPanelFigureKind();
				break;
			}

			case 9: {
				DMColorTableUtil.initialize(landReport);
				appMediator.resetDmElemPanelFigureKind();
				DMCodeTypeStatic.initialize(appMediator.getLandReport());
				DMAnnotationTable3.initialize(appMediator.getLandReport());
				DMInfo.initialize(appMediator.getLandReport());
				appMediator.resetDmElemPanelFigureKind();
			}
			case 10:
			case 11:
			case 12: {
				DMColorTableUtil.initialize(landReport);
				appMediator.resetDmElemPanelFigureKind();
				DMInfo.initialize(appMediator.getLandReport());
				appMediator.resetDmElemPanelFigureKind();
				break;
			}

			case 13: {
				DMColorTableUtil.initialize(landReport);
				DMInfo.initialize(appMediator.getLandReport());
				appMediator.resetDmElemPanelFigureKind();
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				break;
			}

			case 17: {
				JPGISColor.initialize(appMediator.getLandReport());// 色変換
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				DMColorTableUtil.initialize(landReport);
				DMInfo.initialize(appMediator.getLandReport());
				appMediator.resetDmElemPanelFigureKind();
				FGDSetup.initialize();// 色変換
				break;
			}
			case 18:
			case 27: {
				JPGISColor.initialize(appMediator.getLandReport());// 色変換
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				FGDSetup.initialize();// 色変換
				break;
			}

			case 19:
			case 20: {
				DMColorTableUtil.initialize(landReport);
				appMediator.resetDmElemPanelFigureKind();
				DMCodeTypeStatic.initialize(appMediator.getLandReport());
				DMAnnotationTable3.initialize(appMediator.getLandReport());
				DMInfo.initialize(appMediator.getLandReport());
				appMediator.resetDmElemPanelFigureKind();
				SIMColor.initialize(appMediator.getLandReport());// 色変換
				NIFColor.initialize(appMediator.getLandReport());// 色変換
				JPGISColor.initialize(appMediator.getLandReport());// 色変換
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				FGDSetup.initialize();// 色変換
				break;
			}

			case 21: {
				JPGISColor.initialize(appMediator.getLandReport());// 色変換
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				FGDSetup.initialize();// 色変換
				break;
			}

			case 26: {
				JPGISColor.initialize(appMediator.getLandReport());// 色変換
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				DMColorTableUtil.initialize(landReport);
				DMInfo.initialize(appMediator.getLandReport());
				appMediator.resetDmElemPanelFigureKind();
				FGDSetup.initialize();
				break;
			}

			case 28: {
				JPGISColor.initialize(appMediator.getLandReport());// 色変換
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				break;
			}

			case 29: {
				JPGISColor.initialize(appMediator.getLandReport());// 色変換
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				FGDSetup.initialize();
				break;
			}

			case 30: {
				JPGISColor.initialize(appMediator.getLandReport());// 色変換
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				DMColorTableUtil.initialize(landReport);
				DMInfo.initialize(appMediator.getLandReport());
				appMediator.resetDmElemPanelFigureKind();
				FGDSetup.initialize();// 色変換
				break;
			}

			// Key types 38 and 39 combine simulation, NIF, DM, TIN and SHP colour data, with the
			// DM figure-kind reset placed between the DM loads and the TIN and SHP colours.
			case 38:
			case 39: {
				SIMColor.initialize(appMediator.getLandReport());// 色変換
				NIFColor.initialize(appMediator.getLandReport());// 色変換
				DMColorTableUtil.initialize(landReport);
				DMInfo.initialize(appMediator.getLandReport());
				appMediator.resetDmElemPanelFigureKind();
				TINColor.initialize(appMediator.getLandReport());// 色変換
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				break;
			}

			case 40:
			case 41: {
				NIFColor.initialize(appMediator.getLandReport());// 色変換
				break;
			}

			case 42: {
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				break;
			}

			// Key type 43 loads only the S57 table, matching the layout it gets elsewhere, which
			// has a place-name list and waypoint tab instead of DM or SHP panels.
			case 43: {
				S57Table.initialize(appMediator.getLandReport());
				break;
			}

			case 44:
			case 45: {
				DMColorTableUtil.initialize(landReport);
				appMediator.resetDmElemPanelFigureKind();
				DMCodeTypeStatic.initialize(appMediator.getLandReport());
				DMAnnotationTable3.initialize(appMediator.getLandReport());
				DMInfo.initialize(appMediator.getLandReport());
				appMediator.resetDmElemPanelFigureKind();
				SIMColor.initialize(appMediator.getLandReport());// 色変換
				NIFColor.initialize(appMediator.getLandReport());// 色変換
				JPGISColor.initialize(appMediator.getLandReport());// 色変換
				FGDSetup.initialize();
				break;
			}

			case 46: {
				NIFColor.initialize(appMediator.getLandReport());// 色変換
				break;
			}
			case 47: {
				SIMColor.initialize(appMediator.getLandReport());// 色変換
				break;
			}

			case 51:
			case 52: {
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				NIFColor.initialize(appMediator.getLandReport());// 色変換
				DMColorTableUtil.initialize(landReport);
				DMInfo.initialize(appMediator.getLandReport());
				appMediator.resetDmElemPanelFigureKind();
				break;
			}

			// The common definition list and the intersect table are each set up separately: a
			// false return pops the report panel forward so the user sees the messages. The second
			// initializer still runs even when the first one fails.
			case 53: {
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				DMInfo.initialize(appMediator.getLandReport());
				appMediator.resetDmElemPanelFigureKind();
				// 共通定義リスト設定
				if (!CommonDefList.initialize(appMediator.getLandReport())) {
					appMediator.popReportPanel();
				}
				// 共通定義インターセクト設定
				if (!CommonDefIntersect.initialize(appMediator.getLandReport())) {
					appMediator.popReportPanel();
				}
				break;
			}

			case 54: {
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				break;
			}

			case 55:
			case 56: {
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				break;
			}

			case 57:
			case 58: {
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				JPGISColor.initialize(appMediator.getLandReport());// 色変換
				break;
			}

			case 59: {
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				SHPAttributeNote.initialize(appMediator.getLandReport());
				break;
			}

			case 62: {
				SHPColor.initialize(appMediator.getLandReport());// 色変換
				break;
			}
		}

		// A separator in the report marks where the startup messages end.
		landReport.report(Reportable.SEPARATOR, null);

		// Java3D の注意表示

		switch (AppOpt.getOptKeyType()) {
			// The listed key types print no Java 3D note. For every other type the default branch
			// prints it only when RunEnvironmentJava says the runtime is older than 8.
			case 22 -> {
			}
			case 24 -> {
			}
			case 25 -> {
			}
			case 35 -> {
			}
			case 53 -> {
			}
			case 54 -> {
			}
			case 55 -> {
			}
			case 57 -> {
			}
			case 58 -> {
			}
			case 61 -> {
			}
			case 63 -> {
			}
			case 64 -> {
			}
			default -> {
				// The note explains that Java 3D's own console lines, such as the
				// space-optimization message, are not errors; it is skipped on Java 8 and newer.
				if (!RunEnvironmentJava.isJavaVersionMoreThan008()) {
					// 8以上なら表示しない
					System.out.println(Lang.select(
							"上記の「Java 3D: Optimize For Space disabled」などはエラーではありません。",
							"[Java 3D: Optimize For Space disabled] is not problem"));
				}
			}
		}
		// These closing lines draw a dashed rule on the console, so any output printed after
		// construction appears below it and stands out.
		System.out.println(Lang.select(
				"下線より下に何か表示された場合、問題の可能性があります。",
				"If some message appear below, it may be problem"));
		System.out.println(Lang.select(
				"早急に対応するため、表示されている内容をお知らせください。",
				"please inform the message to deal with it"));
		System.out.println(
				"---------*---------*---------*---------*---------*---------*---------*---------");
	}

	/**
	 * 2段階に分割している。
	 *
	 * @param compactMode コンパクトモード
	 * @param extendMode  拡張モード
	 * @param isRun       起動フラグ
	 */
	private void init1st(boolean compactMode, boolean extendMode, boolean isRun) {
		//
		// アプリケーションの中心
		//

		appMediator = new AppMediator(this);
		//
		// 汎用処理クラス
		//

		PickProcess pickProcess = new PickProcess(appMediator);
		// The mediator has to exist first, since every later stage registers its components on it.
		// The PickProcess is handed to the mediator and also passed down to the 2D and 3D views.
		appMediator.setPickProcess(pickProcess);

		// Normally all further layout goes into the frame's content pane; key type 58 replaces
		// this container below.
		Container container = getContentPane();

		// Only key type 58 creates jTabbedPaneTop: tab 0 holds a dialog-style 2D operation panel
		// driven by its own toolbar, and tab 1 is an empty BorderLayout panel that receives the
		// whole remaining layout. popTabbedPaneToDialog and popTabbedPaneToMap select these two
		// indexes.
		switch (AppOpt.getOptKeyType()) {
			case 58 -> {
				//
				// 2DView 画面
				//
				jTabbedPaneTop = new JTabbedPane(JTabbedPane.TOP);
				// ツールバー
				Dlg2DToolBarView dlg2DToolbarView = new Dlg2DToolBarView(0, appMediator);
				// The toolbar is initialized and registered at index 0 before Dlg2DOperate is
				// built, because the operation panel takes it as a constructor argument.
				dlg2DToolbarView.initialize();
				dlg2DToolbarView.setFloatable(false);
				appMediator.setDlg2DToolBarView(0, dlg2DToolbarView);
				// 地図は1つ
				Dlg2DOperate map0Operate = new Dlg2DOperate(
						0, pickProcess, appMediator, dlg2DToolbarView, null);
				map0Operate.initialize();
				appMediator.setDlg2DOperate(0, map0Operate);
				jTabbedPaneTop.addTab("道路照明施設１次調査記録票", map0Operate);
				// タブ
				JPanel panelMap = new JPanel();
				panelMap.setLayout(new BorderLayout());
				jTabbedPaneTop.addTab("地図", panelMap);
				container.add(jTabbedPaneTop, BorderLayout.CENTER);
				//
				// 以下は地図タブのパネルをコンテナとして利用する
				//
				container = panelMap;
			}
			default -> {
			}
		}
		// init2nd receives either the content pane or, for key type 58, the map tab panel, and
		// treats both the same way.
		init2nd(container, pickProcess, compactMode, extendMode, isRun);
	}

	/**
	 * @param container   コンテナ
	 * @param pickProcess ピッキング処理
	 * @param compactMode コンパクトモード
	 * @param extendMode  拡張モード
	 * @param isRun       起動フラグ
	 */
	private void init2nd(Container container,
												PickProcess pickProcess, boolean compactMode, boolean extendMode, boolean isRun) {
		//
		// ツールバーの方向、レイヤーに表示されること
		//

		int toolBarCounter = 0;
		// has3dView only tells the 3D scene and the view toolbar whether 3D is on. Whether a
		// Canvas3D is built is decided separately in init4th. Example: key type 6 sets has3dView
		// false here, but init4th's default branch still creates the 3D tab, with TrunkScene told
		// has3D is false.
		boolean has3dView = true;
		switch (AppOpt.getOptKeyType()) {
			case 6,
					22,
					24,
					25,
					34,
					35,
					36,
					37,
					41,
					48,
					50,
					64 ->
					has3dView = false;
		}

		//
		// 自分にイベントを追加（終了処理など）
		//

		addWindowListener(new ExitProcess());
		// The window does nothing on close by itself, so ExitProcess is the only path: clicking
		// the close box calls exitApplication on the mediator.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		//
		// 選択マネージャ作成
		//

		selectManager = new SelectManager(appMediator);
		// The SelectManager is registered before init3rd runs, because createRightTabbedPane reads
		// it back from the mediator and hands it to the attribute, coordinate and km-post tables.
		appMediator.setSelectManager(selectManager);

		//
		// ツリータブ
		//

		container.add(init3rd(pickProcess, compactMode, has3dView), BorderLayout.CENTER);
		//
		// メニューバー
		//

		LandMenuBar landMenuBar = new LandMenuBar(compactMode, extendMode, isRun, appMediator);
		// By this point the view, text and data tabs have all been built and registered on the
		// mediator; the menu bar is created last of the main parts and gets the same mediator.
		setJMenuBar(landMenuBar);
		appMediator.setLandMenuBar(landMenuBar);
		//
		// 方向
		//

		JPanel jPanelOver2d = new JPanel(new BorderLayout());
		// Up to three toolbars are stacked in one BorderLayout panel, and toolBarCounter picks the
		// slot: the first goes NORTH, the second SOUTH, the third CENTER. Example: key type 9 gets
		// main, view and memory toolbars, placed NORTH, SOUTH and CENTER; key type 7 has no main
		// toolbar, so view goes NORTH and memory SOUTH.
		switch (AppOpt.getOptKeyType()) {
			case 4,
					9,
					10,
					11,
					12,
					13,
					17,
					18,
					19,
					20,
					21,
					22,
					23,
					24,
					25,
					26,
					27,
					28,
					29,
					30,
					35,
					38,
					42,
					44,
					45,
					51,
					52,
					53,
					54,
					55,
					56,
					57,
					58,
					59,
					61,
					62,
					63,
					64 -> {
				GeoToolBarMain geoToolBarMain = new GeoToolBarMain(appMediator);
				geoToolBarMain.initialize();
				geoToolBarMain.setFloatable(false);
				jPanelOver2d.add(geoToolBarMain, BorderLayout.NORTH);
				appMediator.setGeoToolBarMain(geoToolBarMain);
				toolBarCounter++;
			}
			default -> {
			}
		}
		switch (AppOpt.getOptKeyType()) {
			// The five key types skipped here are exactly the paired-map layouts. For those,
			// init4th has already created two GeoToolBarView instances at indexes 0 and 1, so no
			// third view toolbar is registered over index 0.
			case 22 -> {
			}
			case 24 -> {
			}
			case 25 -> {
			}
			case 35 -> {
			}
			case 64 -> {
			}
			default -> {
				//
				// 編集 2D
				//
				GeoToolBarView geoToolBarView = new GeoToolBarView(0, appMediator);
				geoToolBarView.initialize(compactMode, has3dView, 0);
				geoToolBarView.setFloatable(false);
				appMediator.setGeoToolBarView(0, geoToolBarView);
				// The view toolbar takes the top slot only when no main toolbar was added before
				// it.
				if (toolBarCounter == 0) {
					jPanelOver2d.add(geoToolBarView, BorderLayout.NORTH);
				} else {
					jPanelOver2d.add(geoToolBarView, BorderLayout.SOUTH);
				}
				toolBarCounter++;
			}
		}
		switch (AppOpt.getOptKeyType()) {
			case 7,
					9,
					11,
					18,
					19,
					20,
					31,
					32,
					33,
					38,
					39,
					44,
					45 -> {
				GeoToolBarMemory geoToolBarMemory = new GeoToolBarMemory(appMediator);
				geoToolBarMemory.initialize();
				geoToolBarMemory.setFloatable(false);
				appMediator.setGeoToolBarMemory(geoToolBarMemory);
				if (toolBarCounter == 0) {
					jPanelOver2d.add(geoToolBarMemory, BorderLayout.NORTH);
				} else if (toolBarCounter == 1) {
					jPanelOver2d.add(geoToolBarMemory, BorderLayout.SOUTH);
				} else {
					jPanelOver2d.add(geoToolBarMemory, BorderLayout.CENTER);
				}
				toolBarCounter++;
			}
			default -> {
			}
		}

		// The toolbar panel is added only when at least one toolbar went into it, so an empty
		// strip never takes space above the views.
		if (toolBarCounter > 0) {
			container.add(jPanelOver2d, BorderLayout.NORTH);
		}

		// ステータスバー

		LandStatusBar xstatusBar = new LandStatusBar();
		// The status bar sits at the bottom of the same container that holds the split panes, so
		// for key type 58 it appears inside the map tab.
		container.add(xstatusBar, BorderLayout.SOUTH);
		appMediator.setLandStatusBar(xstatusBar);

		// A TrunkScene exists only when init4th built the 3D view. This wiring must come after the
		// status bar is created, because the scene's InfoBehavior gets the status bar for messages
		// and the select manager for key events.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			InfoBehavior infoBehavior = trunkScene.getInfoBehavior();
			infoBehavior.setStatusable(xstatusBar);
			infoBehavior.setKeyEventable(appMediator.getSelectManager());
		}
	}

	// ********************************************************************************************
	// ********* ３階層目
	// ********************************************************************************************

	/**
	 * @param pickProcess ピッキング処理
	 * @param compactMode コンパクトモード
	 * @param has3D       ３D表示
	 * @return スプリットペーン
	 */
	private JSplitPane init3rd(PickProcess pickProcess, boolean compactMode, boolean has3D) {

		//
		// 分割ペイン（水平）
		//

		JSplitPane jSplitPaneV = null;

		// init4th runs before createRightPanel on purpose: it creates the LandReport and, when 3D
		// is built, the TrunkScene, and the GPS panels built for the right-hand tabs read both
		// from the mediator.
		JSplitPane jSplitPaneH = init4th(pickProcess, compactMode, has3D);
		JPanel jPanelTree = createRightPanel(compactMode);
		switch (AppOpt.getOptKeyType()) {
			// For key type 8 outside compact mode the right panel is built and registered but not
			// shown; the split pane gets a null right component.
			case 8 -> {
				if (!compactMode) {
					jPanelTree = null;
				}
			}
			default -> {
			}
		}
		// Left side: the vertical split of the view tabs over the text tabs. Right side: the data
		// panel. Continuous layout is off, so the components are resized only when a divider drag
		// ends.
		jSplitPaneV = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, jSplitPaneH, jPanelTree);
		jSplitPaneV.setDividerSize(3);
		// getSize() returns the size set in the constructor, before the frame is shown. Example:
		// on a 1920-wide screen the default ratio puts the divider at 0.75 × 1920 = 1440 px; key
		// types 57 and 58 at 0.81 give 1555.
		Dimension sizeFrame = getSize();
		switch (AppOpt.getOptKeyType()) {
			case 22,
					24,
					25,
					35,
					64 ->
					jSplitPaneV.setDividerLocation((int) (sizeFrame.width * 0.8));
			case 43 ->
					jSplitPaneV.setDividerLocation((int) (sizeFrame.width * 0.8));
			case 51,
					52 ->
					jSplitPaneV.setDividerLocation((int) (sizeFrame.width * 0.8));
			case 57,
					58 ->
					jSplitPaneV.setDividerLocation((int) (sizeFrame.width * 0.81));
			default -> jSplitPaneV.setDividerLocation((int) (sizeFrame.width * 0.75));
		}
		// When the window is resized, 65% of the extra or lost width goes to the map side and 35%
		// to the data panel.
		jSplitPaneV.setResizeWeight(0.65);
		return jSplitPaneV;
	}

	// ********************************************************************************************
	// ********** ４階層目
	// ********************************************************************************************

	/**
	 * @param pickProcess ピッキング処理
	 * @param compactMode コンパクトモード
	 * @param has3D       ３D表示あり
	 * @return スプリットペーン
	 */
	private JSplitPane init4th(PickProcess pickProcess, boolean compactMode, boolean has3D) {
		// 表示（地図など）
		//
		boolean has2D = false;
		boolean has2DPairGeo = false; // ２D表示のペア（GeoToolBarView）
		boolean has2DPairShow = false;// ２D表示のペア（GeoToolBarShow付き）
		boolean create3D = false;     // ３D表示タブを作成する
		// Exactly one layout results. The first group gets only a single 2D map, and the second
		// gets a 3D tab followed by a 2D tab. Types 22, 24, 25 and 64 get two side-by-side 2D
		// maps, and 35 gets the same pair with show toolbars. Every other type gets only the 3D
		// tab.
		switch (AppOpt.getOptKeyType()) {
			case 2, 23, 53, 54, 57, 58, 61, 63 ->
					has2D = true;
			case 7, 8, 13, 15, 17, 18, 19, 20, 21, 26, 27, 28, 29, 30,
					38, 44, 45, 47, 51, 55, 59, 62 -> {
				create3D = true;
				has2D = true;
			}
			// ペア表示
			case 22, 24, 25, 64 ->
					has2DPairGeo = true;
			// ペア表示（ShowData対応）
			case 35 ->
					has2DPairShow = true;
			default -> create3D = true;
		}

		//
		// 表示（地図など）
		//

		jTabbedPaneView = new JTabbedPane(JTabbedPane.TOP);

		if (create3D) {
			//
			// Java3D Version
			//

			Package pack = Package.getPackage("javax.media.j3d");
			if (pack != null) {
				pack.getImplementationVersion();
			}

			//
			// mCanvas3D作成
			//

			GraphicsConfiguration config = SimpleUniverse.getPreferredConfiguration();
			// Prints the Java 3D version, renderer and pipeline from the universe properties so
			// that startup logs record which 3D stack was used.
			Map<?, ?> map = SimpleUniverse.getProperties();
			if (map != null) {
				System.out.println(
						"Java 3D: j3d.version=[" + map.get("j3d.version") + "]");
				System.out.println(
						"Java 3D: j3d.renderer=[" + map.get("j3d.renderer") + "]");
				System.out.println(
						"Java 3D: j3d.pipeline=[" + map.get("j3d.pipeline") + "]");
			}
			// A null preferred configuration only triggers console advice about switching the
			// display to true colour; construction still goes on and passes the null configuration
			// to Canvas3D.
			if (config == null) {
				System.out.println("カラーパレットが256,32768,65576色になっている可能性があります");
				System.out.println("この場合、正常に起動しなかったり、３D表示できない恐れがあります");
				System.out.println("カラーパレットをTrueColorにして、再起動してみてください");
			}
			Canvas3D canvas3d = new Canvas3D(config);
			// ダブルバッファリングON
			canvas3d.setDoubleBufferEnable(true);

			//
			// UniverseとViewの設定
			//

			SimpleUniverse universe = new SimpleUniverse(canvas3d);
			// The nominal viewing transform moves the view platform back along +Z so that the
			// default field of view frames the region from -1 to 1. That transform is read below
			// as the scene's starting transform.
			universe.getViewingPlatform().setNominalViewingTransform();
			ViewingPlatform viewingPlatform = universe.getViewingPlatform();
			View view = universe.getViewer().getView();

			// View初期化
			FieldOfView.initialize(view);

			switch (AppOpt.getOptKeyType()) {
				// Key type 8 narrows the clipping range to 0.01–100 view units, so geometry very
				// close to or far from the viewer is not drawn.
				case 8 -> {
					view.setFrontClipDistance(0.01);
					view.setBackClipDistance(100);
				}
				default -> {
				}
			}

			//
			// 各シーンを設定
			//

			TransformGroup vptg = viewingPlatform.getViewPlatformTransform();
			// The view platform's current transform is copied into triad, after the nominal
			// transform has been set, and handed to TrunkScene as its starting point.
			Transform3D triad = new Transform3D();
			vptg.getTransform(triad);
			TrunkScene trunkScene
					= new TrunkScene(canvas3d, triad, appMediator, has3D, appMediator);
			// ズームスライダの初期位置は倍率を通知しないので、シーンをその位置の倍率で始める
			trunkScene.setScale(GeoToolBarView.toZoomScale(GeoToolBarView.getInitialZoom()));
			appMediator.setTrunkScene(trunkScene);
			// Adding the root branch makes the scene live; the InfoBehavior fetched afterwards
			// then sends its reports to the PickProcess.
			universe.addBranchGraph(trunkScene.getRoot());
			InfoBehavior infoBehavior = trunkScene.getInfoBehavior();
			infoBehavior.setReportable(pickProcess);

			//
			// オフスクリーンの表示クラス作成
			//

			appMediator.setOffScreenCanvas3D(
					new OffScreenCanvas3D(config, canvas3d, universe));

			//
			// ３D表示をタブに追加
			//

			jPanel3DView = new JPanel(new BorderLayout());
			// A zero minimum size lets the vertical split divider shrink the 3D tab freely;
			// without it the canvas's minimum size would stop the divider.
			jPanel3DView.add(canvas3d, BorderLayout.CENTER);
			jPanel3DView.setMinimumSize(new Dimension(0, 0));
			jTabbedPaneView.addTab("３Ｄ表示", jPanel3DView);
		}

		// A single 2D map is built with no toolbars of its own, at index 0. A paired layout builds
		// maps 0 and 1, each with its own view toolbar, and adds show toolbars only for key type
		// 35; elsewhere those stay null when passed to Map2DOperate.
		if (has2D) {
			//
			// ２Ｄ複合描画パネル
			//

			// ツールバー無し
			Map2DOperate map0Operate = new Map2DOperate(0, pickProcess, appMediator,
					null, null);
			map0Operate.initialize();
			appMediator.setMap2DOperate(0, map0Operate);

			//
			// タブに追加
			//
			jTabbedPaneView.addTab(Lang.select("２Ｄ表示", "2DView"),
					map0Operate);
		} else if (has2DPairShow || has2DPairGeo) {
			GeoToolBarView map0ToolBar = new GeoToolBarView(0, appMediator);
			GeoToolBarView map1ToolBar = new GeoToolBarView(1, appMediator);
			// Both paired view toolbars are initialized with 3D off, since paired layouts never
			// build a 3D tab.
			map0ToolBar.initialize(compactMode, false, 0);
			map1ToolBar.initialize(compactMode, false, 0);
			map0ToolBar.setFloatable(false);
			map1ToolBar.setFloatable(false);
			appMediator.setGeoToolBarView(0, map0ToolBar);
			appMediator.setGeoToolBarView(1, map1ToolBar);

			// ShowDataペアのときだけ作成（それ以外はnull）
			GeoToolBarShow map0ShowToolBar = null;
			GeoToolBarShow map1ShowToolBar = null;
			if (has2DPairShow) {
				map0ShowToolBar = new GeoToolBarShow(0, appMediator);
				map1ShowToolBar = new GeoToolBarShow(1, appMediator);
				map0ShowToolBar.initialize();
				map1ShowToolBar.initialize();
				map0ShowToolBar.setFloatable(false);
				map1ShowToolBar.setFloatable(false);
				appMediator.setGeoToolBarShow(0, map0ShowToolBar);
				appMediator.setGeoToolBarShow(1, map1ShowToolBar);
			}
			Map2DOperate map0Operate = new Map2DOperate(0, pickProcess, appMediator,
					map0ToolBar, map0ShowToolBar);
			Map2DOperate map1Operate = new Map2DOperate(1, pickProcess, appMediator,
					map1ToolBar, map1ShowToolBar);
			map0Operate.initialize();
			map1Operate.initialize();
			appMediator.setMap2DOperate(0, map0Operate);
			appMediator.setMap2DOperate(1, map1Operate);

			//
			// ２Ｄの分割ペイン（水平）
			//

			jSplitPane2D = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false,
					map0Operate, map1Operate);
			// jSplitPane2D is kept in a field so that initialize() can place its divider once the
			// frame has a real size.
			jSplitPane2D.setDividerSize(3);
			jTabbedPaneView.addTab(Lang.select("２Ｄ表示", "2DView"),
					jSplitPane2D);
		}

		//
		// ドラッグアンドドロップ可能に
		//

		new DragAndDropProcess(appMediator).initialize(jTabbedPaneView);

		//
		// ２Ｄのリスナー
		//

		jTabbedPaneView.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent changeEvent) {
				// The Map2DOperate check comes first, so a single 2D map tab never reaches the
				// repaint branch. Selecting the 3D panel repaints the canvas. Anything else, such
				// as the JSplitPane of a paired layout, is only written to the Chk log. The
				// listener is added after the tabs, so the initial selection does not fire it.
				JTabbedPane jTabbedPane = (JTabbedPane) changeEvent.getSource();
				Component component = jTabbedPane.getSelectedComponent();
				// ２Ｄマップのときはなし
				if (component instanceof Map2DOperate) {
				}
				//
				// ３D表示の再描画
				//
				else if (component instanceof JPanel) {
					appMediator.repaintCanvas3d0();
				} else {
					Chk.wrt("LandFrame::init4th tab event - unknown component "
							+ component);
				}
			}
		});

		//
		// タブのペインの作成
		//

		JTabbedPane jTabbedPaneText
				= createBottomTabbedPane(compactMode);
		// For key type 8 outside compact mode the bottom tabs are still built, because that call
		// creates and registers the LandReport the constructor uses, but they are not shown.
		switch (AppOpt.getOptKeyType()) {
			case 8 -> {
				if (!compactMode) {
					jTabbedPaneText = null;
				}
			}
			default -> {
			}
		}

		//
		// 分割ペイン（垂直）
		//

		JSplitPane jSplitPaneV = null;
		// View tabs on top, text tabs below; with a null bottom component the view tabs fill the
		// whole height.
		jSplitPaneV = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false, jTabbedPaneView,
				jTabbedPaneText);
		jSplitPaneV.setDividerSize(3);
		Dimension sizeFrame = getSize();

		// Example: on a 1080-high screen the frame is 1038 px tall, so the default ratio puts the
		// divider at 0.65 × 1038 = 674 px. Key types 57 and 58 at 0.75 give 778.
		switch (AppOpt.getOptKeyType()) {
			case 22,
					25,
					35,
					64 ->
					jSplitPaneV.setDividerLocation((int) (sizeFrame.height * 0.71));
			case 43 ->
					jSplitPaneV.setDividerLocation((int) (sizeFrame.height * 0.7));
			case 57, 58 ->
					jSplitPaneV.setDividerLocation((int) (sizeFrame.height * 0.75));
			default -> jSplitPaneV.setDividerLocation((int) (sizeFrame.height * 0.65));
		}
		// On resize, 80% of the height change goes to the view tabs and 20% to the text tabs.
		jSplitPaneV.setResizeWeight(0.8);
		return jSplitPaneV;
	}

	// ********************************************************************************************
	// ********** その他
	// ********************************************************************************************

	/**
	 * AppMediatorを取得
	 *
	 * @return AppMediator
	 */
	public AppMediator getAppmediator() {
		return appMediator;
	}

	public void showWarningDialog(String title, String text) {
		// appMediator is assigned in init1st, so a call before that point, when it is null, only
		// logs the problem through ErrorLog and shows no dialog.
		if (appMediator != null) {
			appMediator.showWarningDialog(title, text);
		} else {
			ErrorLog.println("LandFrame:showWarningDialog null appMediator");
		}
	}

	// ********************************************************************************************
	// ********** 補助メソッド
	// ********************************************************************************************

	/**
	 * @param compactMode コンパクトモード
	 * @return タブ付きパネル
	 */
	private JTabbedPane createBottomTabbedPane(boolean compactMode) {
		//
		// ガイドタブ
		//

		LandGuide landGuide = new LandGuide();
		JScrollPane guideScroll = new JScrollPane(landGuide);
		guideScroll.setDoubleBuffered(true);

		//
		// レポートタブ
		//

		LandReport landReport = new LandReport();
		// The LandReport is registered for every key type, because the constructor and the GPS
		// panels read it back from the mediator. Key type 6 keeps the report but gets no Report
		// tab, and setReportScroll is never called for it.
		appMediator.setLandReport(landReport);
		JScrollPane reportScroll = null;
		switch (AppOpt.getOptKeyType()) {
			case 6 -> {
			}
			default -> {
				reportScroll = new JScrollPane(landReport);
				reportScroll.setDoubleBuffered(true);
				appMediator.setReportScroll(reportScroll);
			}
		}

		//
		// チェックリスト１タブ
		//

		CheckedPanel checkedPanel = null;
		// Checklist 1 is built for the listed key types; for key type 5 it is built only when one
		// of two option checks holds.
		switch (AppOpt.getOptKeyType()) {
			case 5 -> {
				if (OptOpt.optionHokkaiJp()) {
					CheckedList checkedList = new CheckedList(appMediator);
					checkedPanel = new CheckedPanel(checkedList, appMediator);
					appMediator.setCheckedPanel(checkedPanel);
				}
				if (OptOpt.option_nais21_co_jp()) {
					CheckedList checkedList = new CheckedList(appMediator);
					checkedPanel = new CheckedPanel(checkedList, appMediator);
					appMediator.setCheckedPanel(checkedPanel);
				}
			}

			case 7,
					9,
					11,
					15,
					16,
					17,
					19,
					20,
					21,
					26,
					28,
					29,
					30,
					38,
					39,
					44,
					45,
					51,
					53,
					54,
					55,
					59,
					62 -> {
				CheckedList checkedList = new CheckedList(appMediator);
				checkedPanel = new CheckedPanel(checkedList, appMediator);
				appMediator.setCheckedPanel(checkedPanel);
			}
			default -> {
			}
		}
		//
		// チェックリスト２タブ（座標リスト１）
		//

		ListPanel piCoordListCheck = null;
		// Coordinate list kind 0 backs the checklist tab. Its title below depends on whether
		// checklist 1 also exists: the tab is "チェックリスト２" next to it, or just "チェックリスト" when it
		// stands alone.
		switch (AppOpt.getOptKeyType()) {
			case 2,
					3,
					4,
					7,
					9,
					10,
					11,
					12,
					13,
					17,
					18,
					19,
					20,
					21,
					22,
					24,
					25,
					26,
					27,
					28,
					29,
					30,
					31,
					32,
					33,
					34,
					35,
					36,
					37,
					38,
					39,
					41,
					42,
					44,
					45,
					46,
					47,
					48,
					49,
					50,
					51,
					52,
					53,
					54,
					55,
					56,
					57,
					58,
					59,
					61,
					62,
					63,
					64 -> {
				CoordList piCoordList = new CoordList(appMediator, 0);
				appMediator.setCoordListCheck(piCoordList);
				piCoordListCheck = new ListPanel(piCoordList);
				appMediator.setListPanelChecked(piCoordListCheck);
			}
			case 5 -> {
				if (compactMode
						|| OptOpt.optionToaCt()
						|| OptOpt.optionHokkaiJp()
						|| OptOpt.optionDaiichiKogyo()
						|| OptOpt.optionKkAtecJp()
						|| OptOpt.optionCic21Jp()
						|| OptOpt.optionGsiGoJp()) {
					CoordList piCoordList = new CoordList(appMediator, 0);
					appMediator.setCoordListCheck(piCoordList);
					piCoordListCheck = new ListPanel(piCoordList);
					appMediator.setListPanelChecked(piCoordListCheck);
				}
			}
			case 6 -> {
				if (compactMode) {
					CoordList piCoordList = new CoordList(appMediator, 0);
					appMediator.setCoordListCheck(piCoordList);
					piCoordListCheck = new ListPanel(piCoordList);
					appMediator.setListPanelChecked(piCoordListCheck);
				}
			}
			case 14 -> {
				if (OptOpt.optionAym()) {
					CoordList piCoordList = new CoordList(appMediator, 0);
					appMediator.setCoordListCheck(piCoordList);
					piCoordListCheck = new ListPanel(piCoordList);
					appMediator.setListPanelChecked(piCoordListCheck);
				}
			}
			case 40 -> {
				if (OptOpt.optionSurveyCoJp()
						|| OptOpt.optionNKWorks()) {
					CoordList piCoordList = new CoordList(appMediator, 0);
					appMediator.setCoordListCheck(piCoordList);
					piCoordListCheck = new ListPanel(piCoordList);
					appMediator.setListPanelChecked(piCoordListCheck);
				}
			}
			default -> {
			}
		}

		//
		// 確定リストタブ（座標リスト２:ピックした座標）
		//

		ListPanel piCoordListConfirm = null;
		// Coordinate list kind 1 backs the confirmation list tab. Several key types enable it only
		// through compact mode or option checks, as with the checklist above.
		switch (AppOpt.getOptKeyType()) {
			case 2,
					3,
					7,
					9,
					11,
					13,
					15,
					16,
					17,
					18,
					19,
					20,
					21,
					26,
					28,
					29,
					30,
					31,
					32,
					33,
					36,
					38,
					39,
					42,
					44,
					45,
					48,
					51,
					52,
					53,
					54,
					55,
					57,
					58,
					59,
					61,
					62,
					63 -> {
				CoordList piCoordList = new CoordList(appMediator, 1);
				appMediator.setCoordListConfirm(piCoordList);
				piCoordListConfirm = new ListPanel(piCoordList);
				appMediator.setListPanelConfirm(piCoordListConfirm);
			}
			case 5 -> {
				if (compactMode
						|| OptOpt.optionToaCt()
						|| OptOpt.optionHokkaiJp()
						|| OptOpt.optionDaiichiKogyo()
						|| OptOpt.optionKkAtecJp()
						|| OptOpt.optionCic21Jp()
						|| OptOpt.optionGsiGoJp()) {
					CoordList piCoordList = new CoordList(appMediator, 1);
					appMediator.setCoordListConfirm(piCoordList);
					piCoordListConfirm = new ListPanel(piCoordList);
					appMediator.setListPanelConfirm(piCoordListConfirm);
				}
			}
			case 6 -> {
				if (compactMode) {
					CoordList piCoordList = new CoordList(appMediator, 1);
					appMediator.setCoordListConfirm(piCoordList);
					piCoordListConfirm = new ListPanel(piCoordList);
					appMediator.setListPanelConfirm(piCoordListConfirm);
				}
			}
			case 27 -> {
				if (OptOpt.optionHdn()) {
					CoordList piCoordList = new CoordList(appMediator, 1);
					appMediator.setCoordListConfirm(piCoordList);
					piCoordListConfirm = new ListPanel(piCoordList);
					appMediator.setListPanelConfirm(piCoordListConfirm);
				}
			}
			case 40 -> {
				if (OptOpt.optionSurveyCoJp()
						|| OptOpt.optionNKWorks()) {
					CoordList piCoordList = new CoordList(appMediator, 1);
					appMediator.setCoordListConfirm(piCoordList);
					piCoordListConfirm = new ListPanel(piCoordList);
					appMediator.setListPanelConfirm(piCoordListConfirm);
				}
			}
			case 47 -> {
				if (OptOpt.optionKSO()
						|| OptOpt.optionAkiken()
						|| OptOpt.optionSetouchi()) {
					CoordList piCoordList = new CoordList(appMediator, 1);
					appMediator.setCoordListConfirm(piCoordList);
					piCoordListConfirm = new ListPanel(piCoordList);
					appMediator.setListPanelConfirm(piCoordListConfirm);
				}
			}
			case 56 -> {
				if (OptOpt.optionYuicomCoJp()) {
					CoordList piCoordList = new CoordList(appMediator, 1);
					appMediator.setCoordListConfirm(piCoordList);
					piCoordListConfirm = new ListPanel(piCoordList);
					appMediator.setListPanelConfirm(piCoordListConfirm);
				}
			}
			default -> {
			}
		}

		//
		// 断面図作成支援
		//

		JScrollPane sectionScrollPane = null;
		// titleSection is used for both the panel and its tab, so the key type 7 rename carries
		// through to the tab label.
		String titleSection = TITLE_LAND_SECTION;
		switch (AppOpt.getOptKeyType()) {
			case 7 -> {
				if (OptOpt.optionSaveSection()) {
					titleSection = "断面DXF保存";
					LandSectionPanel landSectionPanel
							= new LandSectionPanel(titleSection, appMediator);
					sectionScrollPane = new JScrollPane(landSectionPanel);
					sectionScrollPane.setDoubleBuffered(true);
					appMediator.setLandSectionPanel(landSectionPanel);
				}
			}
			case 9 -> {
				if (OptOpt.hasOption(9, 128)) {
					LandSectionPanel landSectionPanel
							= new LandSectionPanel(titleSection, appMediator);
					sectionScrollPane = new JScrollPane(landSectionPanel);
					sectionScrollPane.setDoubleBuffered(true);
					appMediator.setLandSectionPanel(landSectionPanel);
				}
			}
			case 11 -> {
				if (OptOpt.hasOption(11, 128)) {
					LandSectionPanel landSectionPanel
							= new LandSectionPanel(titleSection, appMediator);
					sectionScrollPane = new JScrollPane(landSectionPanel);
					sectionScrollPane.setDoubleBuffered(true);
					appMediator.setLandSectionPanel(landSectionPanel);
				}
			}
			case 13 -> {
				LandSectionPanel landSectionPanel
						= new LandSectionPanel(titleSection, appMediator);
				sectionScrollPane = new JScrollPane(landSectionPanel);
				sectionScrollPane.setDoubleBuffered(true);
				appMediator.setLandSectionPanel(landSectionPanel);
			}
			case 38 -> {
				LandSectionPanel landSectionPanel
						= new LandSectionPanel(titleSection, appMediator);
				sectionScrollPane = new JScrollPane(landSectionPanel);
				sectionScrollPane.setDoubleBuffered(true);
				appMediator.setLandSectionPanel(landSectionPanel);
			}
			default -> {
			}
		}

		//
		// タブ
		//
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
		// Tabs appear in the order they are added: guide, report, checklists, confirmation list,
		// section panel, then the per-type extras. The guide tab is first, so JTabbedPane selects
		// it unless a later step chooses another tab.
		tabbedPane.addTab(Lang.select("ガイド", "Guide"), guideScroll);
		if (reportScroll != null) {
			tabbedPane.addTab(Lang.select("レポート", "Report"), reportScroll);
		}
		// Example: key type 7 has checklist 1 and both coordinate lists, so it shows "チェックリスト１",
		// "チェックリスト２" and "確認リスト". Key type 4 has only the kind 0 list, shown as "チェックリスト".
		if (checkedPanel != null) {
			tabbedPane.addTab("チェックリスト１", checkedPanel);
			if (piCoordListCheck != null) {
				tabbedPane.addTab("チェックリスト２", piCoordListCheck);
			}
		} else if (piCoordListCheck != null) {
			tabbedPane.addTab("チェックリスト", piCoordListCheck);
		}
		if (piCoordListConfirm != null) {
			tabbedPane.addTab("確認リスト", piCoordListConfirm);
		}
		if (sectionScrollPane != null) {
			tabbedPane.addTab(titleSection, sectionScrollPane);
		}

		switch (AppOpt.getOptKeyType()) {
			// SHP record field tables appear only for key types 44, 59 and 62, and are registered
			// with the mediator so other code can fill them.
			case 44,
					59,
					62 -> {
				SHPRecordTable0Panel sfRecordTable2Panel = new SHPRecordTable0Panel();
				tabbedPane.addTab("フィールド値一覧", sfRecordTable2Panel);
				appMediator.setShpRecordTable0Panel(sfRecordTable2Panel);
			}
			default -> {
			}
		}

		//
		// 断面・属性値タブ
		//
		switch (AppOpt.getOptKeyType()) {
			case 7,
					9,
					11,
					19,
					20,
					38,
					39,
					44 -> {
				//
				// クロス断面
				//
				CrossMediator.setAppMediator(appMediator);
				// CrossMediator is static, so it must be given the mediator before its vertical
				// panel is requested; the mediator is then told that cross sections are on.
				tabbedPane.addTab("断面", CrossMediator.getCrossOperatePanelVertical());
				appMediator.setCrossSectionTrue();
			}
			case 51,
					52 -> {
				//
				// 縦断面・横断面
				//
				tabbedPane.addTab("縦断面", SectionMediator.getSectionOperatePanelVertical());
				tabbedPane.addTab("横断面", SectionMediator.getSectionOperatePanelCross());
			}
			case 59 -> {
				//
				// ノード属性値タブ
				//
				AttrTable attrNodeTable = new AttrTable(appMediator, null, false);
				// This node attribute table is built without a select manager and with false as
				// its last flag, unlike the one in the right-hand attribute tab.
				HWKeyEvent.initialize("ノードの属性値", attrNodeTable, appMediator);
				JScrollPane attrScroll = new JScrollPane(attrNodeTable);
				attrScroll.setDoubleBuffered(true);
				tabbedPane.addTab("ノードの属性値", attrScroll);
				appMediator.setScrollPaneShpPoint(attrScroll);
			}
			default -> {
			}
		}

		//
		// ヘルマート変換タブ
		//

		switch (AppOpt.getOptKeyType()) {
			case 35 -> {
				HelmertOperatePanel helmertOperatePanel
						= new HelmertOperatePanel(appMediator);
				appMediator.setHelmertOperatePanel(helmertOperatePanel);
				tabbedPane.addTab(Lang.select("ヘルマート変換", "Helmert Transformation"), helmertOperatePanel);
				// Key types 35 and 6 open with their special tab, Helmert or auto-move, selected
				// instead of the guide tab.
				tabbedPane.setSelectedComponent(helmertOperatePanel);
			}
			default -> {
			}
		}

		//
		// 自動移動タブ
		//

		switch (AppOpt.getOptKeyType()) {
			case 6 -> {
				AutoMovePanel autoMovePanel = new AutoMovePanel(appMediator);
				tabbedPane.addTab("自動移動", autoMovePanel);
				tabbedPane.setSelectedComponent(autoMovePanel);
			}
			default -> {
			}
		}

		// The finished pane is registered so the mediator can switch bottom tabs later, for
		// instance to bring the report forward.
		appMediator.setTextTabbedPane(tabbedPane);

		return tabbedPane;
	}

	// ********************************************************************************************
	// ********** 補助メソッド
	// ********************************************************************************************

	/**
	 * @param compactMode コンパクトモード
	 * @return 右ペインのパネル
	 */
	private JPanel createRightPanel(boolean compactMode) {
		//
		// Right Pane ( Left Tool Bar + Tabbed Pane )
		//

		JPanel jPanelRight = new JPanel(new BorderLayout());

		// 座標編集左ツールバー

		GeoToolBarEdit geoToolBarEdit = null;
		GeoToolBarTablet geoToolBarTablet = null;
		// On a tablet the tablet toolbar is always added, whatever the key type; otherwise only
		// the listed key types get the edit toolbar. Either way it sits WEST of the data tabs.
		if (RunEnvironment.isTablet()) {
			geoToolBarTablet = new GeoToolBarTablet(appMediator);
			geoToolBarTablet.setFloatable(false);
			geoToolBarTablet.initialize();
			jPanelRight.add(geoToolBarTablet, BorderLayout.WEST);
			appMediator.setGeoToolBarTablet(geoToolBarTablet);
		} else {
			switch (AppOpt.getOptKeyType()) {
				case 13,
						53,
						54,
						55,
						57,
						58 -> {
					geoToolBarEdit = new GeoToolBarEdit(appMediator);
					geoToolBarEdit.setFloatable(false);
					geoToolBarEdit.initialize();
					jPanelRight.add(geoToolBarEdit, BorderLayout.WEST);
				}
				default -> {
				}
			}
		}

		// ツリーパネル

		JTabbedPane jTabbedPaneTree = createRightTabbedPane(compactMode);
		// The tabbed pane must be built before the linking below, because createRightTabbedPane is
		// what assigns the coordTable field.
		jPanelRight.add(jTabbedPaneTree, BorderLayout.CENTER);

		//
		// 座標テーブルとツールバーの関連付け
		//
		if (geoToolBarEdit != null && coordTable != null) {
			// coordTable stays null for key types 6, 8, 22, 23, 24, 25 and 64, so a toolbar in
			// those layouts is shown but not linked to a coordinate table.
			geoToolBarEdit.setReferObject(coordTable, selectManager);
			coordTable.setGeoToolBarEdit(geoToolBarEdit);
		}
		if (geoToolBarTablet != null && coordTable != null) {
			geoToolBarTablet.setReferObject(coordTable, selectManager);
			coordTable.setGeoToolBarTablet(geoToolBarTablet);
		}

		return jPanelRight;
	}

	/**
	 * @param compactMode コンパクトモード
	 * @return タブ付きパネル
	 */
	private JTabbedPane createRightTabbedPane(boolean compactMode) {
		//
		// Data Manager（子クラスのNode管理）
		//

		DataManager dataManager = new DataManager(compactMode, appMediator);
		// The DataManager's top root node becomes the root of the data tree, and the tree model
		// and JTree are handed back to the manager so it can update the tree later.
		appMediator.setDataManager(dataManager);
		DataNode topRootDataNode = dataManager.getTopRoot();

		// データツリー

		DefaultTreeModel defaultTreeModel = new DefaultTreeModel(topRootDataNode);
		dataManager.setDefaultTreeModel(defaultTreeModel);

		JTree dataTree = new JTree(defaultTreeModel);
		dataManager.setDataTree(dataTree);

		// 選択モード設定

		dataTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

		// 選択リスナー設定

		dataTree.addTreeSelectionListener(topRootDataNode.createSelectionListener());

		// マウスリスナー設定

		dataTree.addMouseListener(topRootDataNode.createMouseAdapter());

		// 2行目を選択状態にしておく

		dataTree.setSelectionRow(1);

		// The row-1 selection above is made after the selection and mouse listeners are attached
		// to the root node, so the selection listener sees it. Row 0 is the root.
		JScrollPane scrollPaneData = new JScrollPane(dataTree);
		scrollPaneData.setDoubleBuffered(true);

		//
		// 地物リスト
		//

		AnnotationList annotationList = new AnnotationList(appMediator);
		appMediator.setAnnotationList(annotationList);
		JScrollPane scrollPaneList = new JScrollPane(annotationList);
		scrollPaneList.setDoubleBuffered(true);

		//
		// 各タブ
		//

		SelectManager selectManager = appMediator.getSelectManager();

		// These panes stay null unless the switches below create them; each later addTab is
		// guarded by a null check, so missing panels simply add no tab.
		JScrollPane scrollPaneShpPoint = null;
		JScrollPane scrollPaneLF2A = null;
		JScrollPane scrollPaneLF2S = null;
		JScrollPane scrollPaneLF2P = null;
		JScrollPane scrollPaneLF2T = null;
		JScrollPane scrollPaneLF2M = null;
		JScrollPane scrollPaneLF2U = null;
		JScrollPane scrollPaneLF2L = null;

		//
		// SHP テーブルタブ
		//

		SHPFileTablePanel shrFileTablePanel = null;
		switch (AppOpt.getOptKeyType()) {
			case 44,
					45,
					53,
					54,
					55,
					57,
					58,
					59,
					62 -> {
				shrFileTablePanel = new SHPFileTablePanel(appMediator);
				appMediator.setShpFileTablePanel(shrFileTablePanel);
			}
			default -> {
			}
		}

		ImageFileConfirmDrawPanel imageFileConfirmDrawPanel = null;
		switch (AppOpt.getOptKeyType()) {
			case 7,
					9,
					10,
					11,
					15,
					16,
					19,
					20,
					27,
					32,
					33,
					38,
					39,
					44,
					45,
					47,
					56,
					59,
					62 -> {
				imageFileConfirmDrawPanel = new ImageFileConfirmDrawPanel(appMediator);
				appMediator.setImageFileConfirmDrawPanel(imageFileConfirmDrawPanel);
			}
			default -> {
			}
		}
		//
		// DM・LF2 テーブル
		//

		JScrollPane scrollPaneDM = null;
		switch (AppOpt.getOptKeyType()) {
			case 4,
					9,
					10,
					11,
					12,
					13 -> {
				DMElemPanel dmElemPanel = new DMElemPanel();
				appMediator.setDmElemPanel(dmElemPanel);
				dmElemPanel.setAppMediator(appMediator);
				scrollPaneDM = new JScrollPane(dmElemPanel);
			}

			// Key types 34, 36, 37 and 44 get all seven LF2 panels, while 35 gets only the point
			// and control-point panels; each panel gets the mediator both through a setter and
			// through registration.
			case 34,
					35,
					36,
					37,
					44 -> {
				//
				// LF2Atrパネル
				//
				if (AppOpt.getOptKeyType() != 35) {
					LF2AtrPanel lf2AtrPanel = new LF2AtrPanel();
					appMediator.setLf2AtrPanel(lf2AtrPanel);
					lf2AtrPanel.setAppMediator(appMediator);
					scrollPaneLF2A = new JScrollPane(lf2AtrPanel);

					//
					// 線分種類パネル
					//

					LF2SegmentKindPanel lf2SegmentKindPanel = new LF2SegmentKindPanel();
					appMediator.setLf2SegmentKindPanel(lf2SegmentKindPanel);
					lf2SegmentKindPanel.setAppMediator(appMediator);
					scrollPaneLF2S = new JScrollPane(lf2SegmentKindPanel);
				}
				//
				// LF2Pntパネル
				//
				LF2PntPanel lf2PntPanel = new LF2PntPanel();
				appMediator.setLf2PntPanel(lf2PntPanel);
				lf2PntPanel.setAppMediator(appMediator);
				scrollPaneLF2P = new JScrollPane(lf2PntPanel);

				//
				// LF2Tcpパネル
				//
				LF2TcpPanel lf2TcpPanel = new LF2TcpPanel();
				appMediator.setLf2TcpPanel(lf2TcpPanel);
				lf2TcpPanel.setAppMediator(appMediator);
				scrollPaneLF2T = new JScrollPane(lf2TcpPanel);

				if (AppOpt.getOptKeyType() != 35) {
					//
					// LF2Mapパネル
					//
					LF2MapPanel lf2MapPanel = new LF2MapPanel();
					appMediator.setLf2MapPanel(lf2MapPanel);
					lf2MapPanel.setAppMediator(appMediator);
					scrollPaneLF2M = new JScrollPane(lf2MapPanel);
					//
					// LF2Undパネル
					//
					LF2UndPanel lf2UndPanel = new LF2UndPanel();
					appMediator.setLf2UndPanel(lf2UndPanel);
					lf2UndPanel.setAppMediator(appMediator);
					scrollPaneLF2U = new JScrollPane(lf2UndPanel);
					//
					// LF2Linパネル
					//
					LF2LinPanel lf2LinPanel = new LF2LinPanel();
					appMediator.setLf2LinPanel(lf2LinPanel);
					lf2LinPanel.setAppMediator(appMediator);
					scrollPaneLF2L = new JScrollPane(lf2LinPanel);
				}
			}
			// For key type 43 a second AnnotationList serves as the place-name list and fills
			// scrollPaneShpPoint, which becomes the waypoint tab.
			case 43 -> {
				//
				// 地名リスト
				//
				AnnotationList poiNameList = new AnnotationList(appMediator);
				appMediator.setPoiNameList(poiNameList);
				scrollPaneShpPoint = new JScrollPane(poiNameList);
				scrollPaneShpPoint.setDoubleBuffered(true);
			}
			default -> {
			}
		}

		//
		// 属性値タブ
		//

		JScrollPane scrollPaneAttr = null;
		JScrollPane scrollPaneAttrAll = null;
		switch (AppOpt.getOptKeyType()) {
			case 2,
					3,
					4,
					5,
					6,
					7,
					8,
					9,
					11,
					13,
					14,
					15,
					16,
					17,
					18,
					19,
					20,
					21,
					26,
					27,
					28,
					29,
					30,
					31,
					32,
					33,
					35,
					38,
					39,
					40,
					42,
					44,
					45,
					46,
					47,
					49,
					50,
					51,
					52,
					53,
					54,
					55,
					56,
					57,
					58,
					59,
					61,
					62,
					63 -> {
				// The attribute table is registered on the select manager so that selections can
				// fill it.
				AttrTable attrTable = new AttrTable(appMediator, selectManager, true);
				selectManager.setAttrTable(attrTable);
				AttrTablePanel attrTablePanel = new AttrTablePanel(attrTable);
				scrollPaneAttr = new JScrollPane(attrTablePanel);
				scrollPaneAttr.setDoubleBuffered(true);
			}
			default -> {
			}
		}

		//
		// 座標系タブ
		//

		JScrollPane scrollPaneCoord = null;
		// Besides feeding the coordinate tab, this branch sets the coordTable field that
		// createRightPanel links to the edit or tablet toolbar.
		switch (AppOpt.getOptKeyType()) {
			case 6,
					8,
					22,
					23,
					24,
					25,
					64 -> {
			}
			default -> {
				coordTable = new CoordTable(appMediator, selectManager);
				selectManager.setCoordTable(coordTable);
				scrollPaneCoord = new JScrollPane(coordTable);
				scrollPaneCoord.setDoubleBuffered(true);
			}
		}

		//
		// キロ標と標高値タブ
		//

		JScrollPane scrollPaneCoord2 = null;
		switch (AppOpt.getOptKeyType()) {
			case 2 -> {
				CoordTable2Table coordTAble2Table = new CoordTable2Table(selectManager, appMediator);
				selectManager.setCoordTable2(coordTAble2Table);
				scrollPaneCoord2 = new JScrollPane(coordTAble2Table);
				scrollPaneCoord2.setDoubleBuffered(true);
			}

			default -> {
			}
		}

		jTabbedPaneRight = new JTabbedPane(JTabbedPane.TOP);

		// データ
		if (AppOpt.getOptKeyType() != 23) {
			jTabbedPaneRight.addTab(Lang.select("データ", "Data"), scrollPaneData);
		}

		// 以下,タブ順

		switch (AppOpt.getOptKeyType()) {
			// 地物リスト
			case 2,
					3 ->
					jTabbedPaneRight.addTab("地物リスト", scrollPaneList);
			// The shared list goes under "地物リスト", "注記", "地番", "地名", "画地など", "画像位置" or "街区点"
			// depending on the key type. Types not listed, such as 14, 15, 22 or 64, get no list
			// tab.
			case 4,
					5,
					6,
					7,
					8,
					16,
					19,
					20,
					38,
					39,
					42,
					44,
					45,
					51,
					52,
					53,
					54,
					55,
					56,
					57,
					58,
					59,
					61,
					62,
					63 -> {
				jTabbedPaneRight.addTab("地物リスト", scrollPaneList);
			}

			// 以下は、注記、画地
			case 9,
					10,
					11,
					12,
					13,
					40,
					41 -> {
				jTabbedPaneRight.addTab("注記", scrollPaneList);
			}
			case 17,
					18,
					21,
					26,
					27,
					28,
					29,
					30,
					31,
					32,
					33 -> {
				jTabbedPaneRight.addTab("地物リスト", scrollPaneList);
			}
			case 34,
					36,
					37 -> {
				jTabbedPaneRight.addTab("地番", scrollPaneList);
			}
			case 43 -> {
				jTabbedPaneRight.addTab("地名", scrollPaneList);
				jTabbedPaneRight.addTab("ウェイポイント", scrollPaneShpPoint);
			}
			case 46,
					47,
					48,
					49,
					50 ->
					jTabbedPaneRight.addTab("画地など", scrollPaneList);
			case 23 ->
					jTabbedPaneRight.addTab("画像位置", scrollPaneList);
			case 35 ->
					jTabbedPaneRight.addTab(Lang.select("街区点", "Ref Point"), scrollPaneList);
		}

		// 要素リスト

		if (scrollPaneDM != null) {
			jTabbedPaneRight.addTab("要素", scrollPaneDM);
		}

		// 属性値など

		if (scrollPaneAttr != null) {
			jTabbedPaneRight.addTab(Lang.select("属性値", "Info"), scrollPaneAttr);
		}
		if (scrollPaneCoord != null) {
			jTabbedPaneRight.addTab(Lang.select("座標値", "Coord"), scrollPaneCoord);
		}

		// SHP2Dテーブル
		if (shrFileTablePanel != null) {
			jTabbedPaneRight.addTab("シェープ2D表示", shrFileTablePanel);
		}

		// The Japanese titles of these LF2 tabs are the names setEnableLf2Tab looks up with
		// indexOfTab, so changing one here also means changing it in that method.
		if (scrollPaneLF2A != null) {
			jTabbedPaneRight.addTab(Lang.select("筆属性", "ATR"), scrollPaneLF2A);
		}
		if (scrollPaneLF2S != null) {
			jTabbedPaneRight.addTab(Lang.select("線分種別", "SegmentKind"), scrollPaneLF2S);
		}
		if (scrollPaneLF2P != null) {
			jTabbedPaneRight.addTab(Lang.select("筆界点", "PNT"), scrollPaneLF2P);
		}
		if (scrollPaneLF2T != null) {
			jTabbedPaneRight.addTab(Lang.select("図根点", "TCP"), scrollPaneLF2T);
		}
		if (scrollPaneLF2M != null) {
			jTabbedPaneRight.addTab(Lang.select("地図番号", "MAP"), scrollPaneLF2M);
		}
		if (scrollPaneLF2U != null) {
			jTabbedPaneRight.addTab(Lang.select("筆界未定", "UND"), scrollPaneLF2U);
		}
		if (scrollPaneLF2L != null) {
			jTabbedPaneRight.addTab(Lang.select("仮行政", "LIN"), scrollPaneLF2L);
		}
		if (scrollPaneCoord2 != null) {
			jTabbedPaneRight.addTab("キロ標と標高値", scrollPaneCoord2);
		}

		// イメージ
		switch (AppOpt.getOptKeyType()) {
			case 2 -> {
				// 色相ダイアグラム
				ImageCheckHue2Panel imageCheckHuePanel = new ImageCheckHue2Panel(appMediator);
				JScrollPane scrollPaneHue = new JScrollPane(imageCheckHuePanel);
				jTabbedPaneRight.addTab("色相", scrollPaneHue);
			}

			case 23 -> {
				// 画像位置調整
				IMGTOperatePanel imgtOperatePanel = new IMGTOperatePanel(appMediator, this);
				JScrollPane scrollPaneIMGT = new JScrollPane(imgtOperatePanel);
				jTabbedPaneRight.addTab("位置調整", scrollPaneIMGT);
				IMGTMediator.setOperatePanel(imgtOperatePanel);
			}

			case 43 -> {
				// ＧＰＳの位置
				GPSInfoPanel gpsPanelIMGT = new GPSInfoPanel(appMediator,
						appMediator.getLandReport(), appMediator.getTrunkScene(),
						this);
				JScrollPane scrollPaneGPS = new JScrollPane(gpsPanelIMGT);
				jTabbedPaneRight.addTab("GPS", scrollPaneGPS);
			}

			case 64 -> {
				// 色相ダイアグラム
				ImageCheckHuePanel imageCheckHuePanel = new ImageCheckHuePanel(appMediator);
				JScrollPane scrollPaneHue = new JScrollPane(imageCheckHuePanel);
				jTabbedPaneRight.addTab("色相", scrollPaneHue);
			}
		}

		// タブレットのときはＧＰＳタブ

		JScrollPane scrollPaneGPS = null;
		// scrollPaneGPS is set only on a tablet, so for key types 57 and 58 off a tablet the
		// selection step below finds it null and keeps the data tab selected.
		if (RunEnvironment.isTablet()) {
			GPSInfo2Panel gpsPanelIMGT = new GPSInfo2Panel(appMediator,
					appMediator.getLandReport(), appMediator.getTrunkScene(),
					this, appMediator);
			scrollPaneGPS = new JScrollPane(gpsPanelIMGT);
			jTabbedPaneRight.addTab("GPS", scrollPaneGPS);
		}
		switch (AppOpt.getOptKeyType()) {
			case 22 -> {
				ImageInfoToCsvPanel imageInfoPanel = new ImageInfoToCsvPanel(appMediator, appMediator.getLandReport(), this, appMediator);
				scrollPaneAttrAll = new JScrollPane(imageInfoPanel);
				jTabbedPaneRight.addTab("画像情報保存", scrollPaneAttrAll);
			}
			default -> {
			}
		}

		//
		// 座標値ＳＳ
		//

		CoordSnapShotPanel coordSnapShotPanel = null;
		switch (AppOpt.getOptKeyType()) {
			case 7,
					44 -> {
				coordSnapShotPanel = new CoordSnapShotPanel(appMediator);
				appMediator.setCoordSnapShotPanel(coordSnapShotPanel);
			}
			default -> {
			}
		}
		if (coordSnapShotPanel != null) {
			// The snapshot panel supplies its own tab title through getPaneName.
			jTabbedPaneRight.addTab(coordSnapShotPanel.getPaneName(),
					coordSnapShotPanel);
		}

		//
		// 水位変動
		//

		switch (AppOpt.getOptKeyType()) {
			case 7,
					15,
					19,
					20,
					38,
					44 -> {
				WaterLevel0Panel waterLevel0Panel = new WaterLevel0Panel("水位変動", appMediator);
				JScrollPane scrollPaneWaterLevel0 = new JScrollPane(waterLevel0Panel);
				jTabbedPaneRight.addTab("水位変動", scrollPaneWaterLevel0);
			}
			default -> {
			}
		}

		//
		// 急傾斜地・土石流タブ
		//

		switch (AppOpt.getOptKeyType()) {
			case 44 -> {
				SteepSlopePanel steepSlopePanel = new SteepSlopePanel("急傾斜地", appMediator);
				steepSlopePanel.initialize();
				JScrollPane scrollPaneSteepSlopePane = new JScrollPane(steepSlopePanel);
				jTabbedPaneRight.addTab("急傾斜地", scrollPaneSteepSlopePane);

				DebrisFlowPanel debrisFlowPane = new DebrisFlowPanel("土石流", appMediator);
				debrisFlowPane.initialize();
				JScrollPane scrollPaneDebrisFlowPane = new JScrollPane(debrisFlowPane);
				jTabbedPaneRight.addTab("土石流", scrollPaneDebrisFlowPane);
			}
		}

		//
		// ドローン飛行計画タブ
		//

		switch (AppOpt.getOptKeyType()) {
			case 38 -> {
				DroneFlightPlan0Panel droneFlightPlanPanel = new DroneFlightPlan0Panel("ドローン飛行計画", appMediator);
				droneFlightPlanPanel.initialize();
				JScrollPane scrollPaneDroneFlightPlanPane = new JScrollPane(droneFlightPlanPanel);
				jTabbedPaneRight.addTab("ドローン飛行計画", scrollPaneDroneFlightPlanPane);
			}
		}

		// カメラ
		if (imageFileConfirmDrawPanel != null) {
			// The image panel is added last, so it is the rightmost tab of the pane.
			jTabbedPaneRight.addTab("画像", imageFileConfirmDrawPanel);
		}

		//
		// タブ選択

		switch (AppOpt.getOptKeyType()) {
			// setSelectedComponent needs a component already in the pane. The default branch
			// relies on the data tab, which exists for every type but 23, and 23 is among those
			// left alone. Key type 35 adds its batch-change tab here and selects it. Types 6 and 8
			// keep the first tab.
			case 2,
					3 ->
					jTabbedPaneRight.setSelectedComponent(scrollPaneData);
			case 22 -> {
				if (scrollPaneAttrAll != null) {
					jTabbedPaneRight.setSelectedComponent(scrollPaneAttrAll);
				}
			}
			case 23,
					24,
					25 -> {
				// Nop
			}

			case 35 -> {
				//
				// 一括変更タブ
				//
				LF2ChangeDataPanel lf2ChangeDataPanel = new LF2ChangeDataPanel(appMediator);
				appMediator.setLF2ChangeDataPanel(lf2ChangeDataPanel);
				jTabbedPaneRight.addTab(Lang.select("一括変更", "BatchChange"), lf2ChangeDataPanel);
				jTabbedPaneRight.setSelectedComponent(lf2ChangeDataPanel);
			}

			case 57,
					58 -> {
				// ＧＰＳ
				if (scrollPaneGPS != null) {
					jTabbedPaneRight.setSelectedComponent(scrollPaneGPS);
				}
			}
			case 6,
					8 -> {
				// nop
			}
			default ->
					jTabbedPaneRight.setSelectedComponent(scrollPaneData);
		}

		//
		// 共通処理
		//

		appMediator.setTreeTabbedPane(jTabbedPaneRight);

		//
		// ステートリスナー State Listener
		// 選択されたタブの内容をappMediatorに通知する
		//

		jTabbedPaneRight.addChangeListener(new ChangeListener() {
			// A JScrollPane is unwrapped to its viewport's view, so the mediator gets the inner
			// table or panel rather than its scroll pane. Panels added directly, such as the SHP
			// table or the batch-change panel, are passed as they are. The listener is added after
			// the initial selection, so that selection is not reported.
			@Override
			public void stateChanged(ChangeEvent changeEvent) {
				JTabbedPane jTabbedPane = (JTabbedPane) changeEvent.getSource();
				Component component = jTabbedPane.getSelectedComponent();

				// ScrollPane のなかの内容をだす（ViewPortのViewが内容にあたる）

				if (component instanceof JScrollPane) {
					JViewport viewport = ((JScrollPane) component).getViewport();
					Component component2 = viewport.getView();
					appMediator.processTabbedComponentSelected(component2);
				} else {
					appMediator.processTabbedComponentSelected(component);
				}
			}
		});

		return jTabbedPaneRight;
	}

	/**
	 * カーソルの変更
	 *
	 * @param cursor カーソル
	 */
	@Override
	public void setCursor(Cursor cursor) {
		super.setCursor(cursor);
	}

	/**
	 * カーソルの変更
	 *
	 * @param cursor カーソル
	 * @param name   名前
	 */
	public void setCursor(Cursor cursor, String name) {
		super.setCursor(cursor);
	}

	// ********************************************************************************************
	// ********** 初期化処理
	// ********************************************************************************************

	/**
	 * 表示サイズ変更後
	 */
	public void initialize() {
		// Only paired layouts have jSplitPane2D. A fractional divider location is computed from
		// the split pane's current size, so this must run after the frame has been laid out: key
		// type 22 gives the left map 10% of the width, and the other types split it in half.
		if (jSplitPane2D != null) {
			Dimension dimension = jSplitPane2D.getSize();
			switch (AppOpt.getOptKeyType()) {
				case 22 ->
						jSplitPane2D.setDividerLocation(0.1);
				default -> jSplitPane2D.setDividerLocation(0.5);
			}
		}
	}

	/**
	 * ３D表示となっているか？
	 *
	 * @return 3D表示
	 */
	public boolean isView3D() {
		// True only when a 3D panel was built and its tab is the one currently selected in the
		// view tabs.
		if (jTabbedPaneView == null) {
			return false;
		}
		if (jPanel3DView == null) {
			return false;
		}
		Component component = jTabbedPaneView.getSelectedComponent();
		if (component == jPanel3DView) {
			return true;
		}
		return false;
	}

	/**
	 * ２D表示に変更
	 */
	void selectTab2D() {
		if (jTabbedPaneView == null) {
			return;
		}
		int tabs = jTabbedPaneView.getTabCount();
		Chk.wrt("LandFrame::popup2DViewPanel tabCount = " + tabs);
		int index = jTabbedPaneView.getSelectedIndex();
		Chk.wrt("LandFrame::popup2DViewPanel selectedIndex = " + index);
		// Switches only when there are exactly two tabs and the first is showing. In the
		// 3D-plus-2D layouts the 3D tab is index 0 and the 2D tab index 1; single-tab layouts are
		// left as they are.
		if (tabs == 2 && index == 0) {
			// ３Ｄ表示タブ表示中　⇒ 2D表示
			jTabbedPaneView.setSelectedIndex(1);
		}
	}

	/**
	 * 3D表示のサイズを取得
	 *
	 * @return サイズ
	 */
	Dimension getSizePanel3D() {
		// jPanel3DView is assigned only when init4th built the 3D view.
		return jPanel3DView.getSize();
	}

	/**
	 * 3D表示パネルを取得
	 *
	 * @return 3D表示パネル
	 */
	public JPanel getPanel3DView() {
		return jPanel3DView;
	}

	/**
	 * タブ表示をダイアログにセット
	 */
	public void popTabbedPaneToDialog() {
		// jTabbedPaneTop is created only for key type 58, where index 0 is the dialog-style
		// operation tab.
		jTabbedPaneTop.setSelectedIndex(0);
	}

	/**
	 * タブ表示を地図にセット
	 */
	public void popTabbedPaneToMap() {
		// Index 1 of the key type 58 top tabs is the map panel that holds the whole main layout.
		jTabbedPaneTop.setSelectedIndex(1);
	}

	/**
	 * LF2タブの有効無効処理
	 *
	 * @param on 有効
	 */
	public void setEnableLf2Tab(boolean on) {
		String[] tabNames = {
				"筆属性",
				"線分種別",
				"筆界点",
				"図根点",
				"地図番号",
				"筆界未定",
				"仮行政",};

		// indexOfTab returns -1 for a title that is not present, so layouts with only some LF2
		// tabs, or none, have only the matching tabs enabled or disabled.
		for (int i = 0; i < tabNames.length; i++) {
			String name = tabNames[i];
			int index = jTabbedPaneRight.indexOfTab(name);
			if (0 <= index) {
				jTabbedPaneRight.setEnabledAt(index, on);
			}
		}
	}

	// ********************************************************************************************
	// ********* internal class
	// ********************************************************************************************

	/**
	 * 終了（ｘ）処理
	 */
	class ExitProcess extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent windowEvent) {
			// Because the frame's close operation does nothing, this handler is the only close
			// path, and the mediator decides how the application exits.
			appMediator.exitApplication();
		}
	}
}
