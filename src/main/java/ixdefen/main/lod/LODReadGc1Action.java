/*
 * Opens a user-chosen .gc1 file and registers its LOD data. actionPerformed picks a folder index
 * from the menu name, shows a file chooser and starts a background thread. process0 wraps the work
 * with reports, the wait cursor, memory figures and the monitor. process1 refreshes the 2D area
 * and the reference coordinate around process2. process2 reads the gc1 file, loads every .gc2 in
 * the sibling LEVEL-0 directory and attaches a new LODMediator1 to the shared LODMediator0 and to
 * the operation tree.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Lang;
import ixdefen.util.LastFolder;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class LODReadGc1Action extends MeasurableAction {

	/**
	 * Each menu name makes a separate action, and the name decides which remembered folder index
	 * is used.
	 */
	public static final String MENU_NAME_0="開く.gc1";
	public static final String MENU_NAME_1="開く.gc1(1)";
	public static final String MENU_NAME_2="開く.gc1(2)";
	public static final String MENU_NAME_3="開く.gc1(3)";

	// メニュー名
	private String menuName;

	// メディエータ
	private AppMediator appMediator;

	// ファイルチューザ
	private JFileChooser jFileChooser;

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public LODReadGc1Action(final String menuName,final AppMediator appMediator) {
		super(menuName+"...");

		this.menuName=menuName;
		this.appMediator=appMediator;
	}

	/**
	 * アクション呼び出し
	 * @param ae ActionEvent
	 */
	@Override
	public void actionPerformed(final ActionEvent ae) {

		super.measureInitialize();

		appMediator.popReportPanel();

		// ファイルフィルタ作成、ファイル選択ダイアログ呼び出し
		int index=67;
		// Any name other than the last three keeps the default index; each of those three maps to
		// its own index for LastFolder.
		if (menuName.compareTo(MENU_NAME_1) == 0)
			index=68;
		if (menuName.compareTo(MENU_NAME_2) == 0)
			index=69;
		if (menuName.compareTo(MENU_NAME_3) == 0)
			index=70;
		// The chooser is created once per action, so its starting directory is taken from
		// LastFolder only on the first call.
		if (jFileChooser == null) {
			jFileChooser=new JFileChooser();
			jFileChooser.setFileFilter(new GC1FileFilter());
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			LastFolder.updateCurrentDirectory(jFileChooser,index);
		}
		final LandFrame landFrame=appMediator.getLandFrame();
		final int retval=jFileChooser.showOpenDialog(landFrame);
		if (retval != JFileChooser.APPROVE_OPTION)
			return;
		File file=jFileChooser.getSelectedFile();
		if (file == null)
			return;
		// The chosen file's folder is stored under the same index that seeded the chooser.
		LastFolder.setFolderName(file,index,".gc1");

		spawn(file);
	}

	/**
	 * 処理の実行
	 * @param file gc1ファイル名
	 */
	private void spawn(final File file) {
		final Runnable runnable=new Runnable() {
			public void run() {
				process0(file);
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * 処理の実行
	 * @param file ファイル名
	 */
	private void process0(final File file) {

		// パフォーマンス測定開始
		final Performance performance=new Performance();

		final LandReport landReport=appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(false));
		landReport.report(Reportable.REPORT,menuName+Lang.select(" 開始..."," start ..."));

		final LandStatusBar landStatusBar=appMediator.getLandStatusBar();
		landStatusBar.message(menuName+Lang.select(" 開始..."," start ..."));

		final LandFrame landFrame=appMediator.getLandFrame();
		final Cursor oldCursor=landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// モニタスレッド生成・スタート
			final MonitorMulti monitorMulti=new MonitorMulti(this,menuName);
			monitorMulti.spawn(appMediator.getLandFrame());

			// 処理本体
			process1(file);
		}
		catch (final OutOfMemoryError ex) {
			// Out-of-memory is reported and shown as a warning, while other exceptions are only
			// printed; in both cases finally restores the cursor and ends the monitor.
			System.gc();

			final String message="メモリ不足でファイル読み込み処理を中断しました";
			landReport.report(Reportable.WARNING,message);
			landReport.report(Reportable.SEPARATOR,null); // 空行
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		catch (final Exception ex) {
			ex.printStackTrace();
		}
		finally {
			landFrame.setCursor(oldCursor);

			landReport.report(Reportable.REPORT,menuName+Lang.select(" 終了"," end"));
			landStatusBar.message(menuName+Lang.select(" 終了 ("," end (")+performance.getMemoryInformation(true)+")");

			performance.report(landReport);
			landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));

			appMediator.showReportLastRow();

			// 終了通知(モニタスレッド終了)
			measureProcessDone=true;
		}
	}

	/**
	 * 処理の実行
	 * @param file gc1ファイル名
	 */
	private void process1(final File file) {

		final LandReport landReport=appMediator.getLandReport();

		// The box is read before loading; null counts as a first load for update2DArea, and when
		// that returns false the view is only redrawn.
		final Rect3d boundingBox0=appMediator.getTotalDataBox();

		// gc1ファイル読み込み、LODメディエータ作成、シーングラフ作成
		process2(file);

		// 全体範囲変更時(初回)
		if (!appMediator.update2DArea(boundingBox0 == null)) {
			// 全体範囲変更なし(2回目以降)
			appMediator.draw2D();
		}

		// 参照座標設定
		final TrunkScene trunkScene=appMediator.getTrunkScene();
		if (trunkScene != null) {
			final Point3d pointCenter=trunkScene.getCenter();
			if (pointCenter != null)
				appMediator.updateRefCoord(pointCenter,0,0);
		}
	}

	/**
	 * 処理の実行
	 * @param file gc1ファイル名
	 */
	private void process2(final File file) {

		final LandReport landReport=appMediator.getLandReport();

		// gc1読み込み
		final LODDataGc1 lodDataGc1=LODDataGc1.createLodDataGc1(file,appMediator);
		if (lodDataGc1 == null)
			return;

		// 矩形をシーングラフに追加
		final Rect3d rect3d=lodDataGc1.getRect3dWhole();
		// The outline rectangle is added only while no offset vector is registered.
		if (rect3d.isValid() && appMediator.getOffsetVector() == null) { // 基準点登録されていない場合のみ処理
			final TrunkScene trunkScene = appMediator.getTrunkScene();
			trunkScene.addMapRectangle(rect3d,false);
		}

		// lodディレクトリのgc2ファイル一覧を作成
		final File dirFile=file.getParentFile();
		final int levelCount=lodDataGc1.getLevelCount();
		final File[] filesLevel=new File[levelCount];
		for (int i=0;i < levelCount;i++) {
			// LEVEL-n directories sit beside the gc1 file; only LEVEL-0 must exist, and the other
			// entries are passed on even if missing.
			filesLevel[i]=new File(dirFile,"LEVEL-"+i);
			if (i == 0 && !filesLevel[i].exists()) {
				landReport.report(Reportable.WARNING,filesLevel[0].getAbsolutePath()+"がありません");
				return;
			}
		}
		// listFiles returns null when LEVEL-0 is not a readable directory; only names with the gc2
		// extension are kept after this.
		final File[] filesGc2=filesLevel[0].listFiles();
		if (filesGc2 == null) {
			landReport.report(Reportable.WARNING,filesLevel[0].getAbsolutePath()+"にファイルがありません");
			return;
		}
		final ArrayList listFilesGc2=new ArrayList(filesGc2.length);
		for (int i=0;i < filesGc2.length;i++) {
			if (!StringUtil.isSameExtension(filesGc2[i].getName(),"gc2"))
				continue;
			listFilesGc2.add(filesGc2[i]);
		}
		if (listFilesGc2.isEmpty()) {
			landReport.report(Reportable.WARNING,filesLevel[0].getAbsolutePath()+"に*.gc2ファイルがありません");
			return;
		}

		// gc2読み込み
		final Object[] gc2Array=listFilesGc2.toArray();
		final LODDataGc2[] lodDataGc2=new LODDataGc2[gc2Array.length];
		for (int i=0;i < gc2Array.length;i++)
			lodDataGc2[i]=process3((File)gc2Array[i],filesLevel);
		lodDataGc1.setLODDataGc2(lodDataGc2);

		final LODMediator0 lodMediator0=appMediator.getLodMediator0();

		// LODメディエータ作成
		final LODMediator1 lodMediator=new LODMediator1(lodDataGc1,levelCount,lodMediator0,appMediator);
		// LODPolygonVolume1Action searches this LODMediator0 for a LODMediator1 that has a TIN.
		lodMediator0.addLodMediator1(lodMediator);

		// 操作ツリーにLODノードを追加
		final String dataName=StringUtil.getBodyName(file.getName());
		final DataManager dataManager=appMediator.getDataManager();
		dataManager.addLodNode(lodMediator.createOperatoinTree(dataName,lodMediator0,dataManager.getDefaultTreeModel()));
	}

	/**
	 * 処理の実行
	 * @param file ファイル名
	 * @param filesLevel ファイルリスト
	 */
	private LODDataGc2 process3(final File file,final File[] filesLevel) {
		return LODDataGc2.createLodDataGc2(file,filesLevel,appMediator);
	}
}
