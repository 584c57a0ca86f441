/*
 * Menu action that loads one or more S-57 files chosen by the user and adds them as map geometry.
 * actionPerformed shows a multi-select chooser, remembers the directory and starts a new thread.
 * On that thread, process0 wraps process1 with a wait cursor, memory reporting and error handling.
 * process1 loads the selected files in order through process2. For each file, process2 parses it,
 * reports its bounds, builds a scene shifted by the trunk scene's offset vector, registers an
 * S57Mediator and lists text records as annotations. The first file that fails stops the files
 * after it.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import jp.co.welratro.file.esx.ESXData;

import ixdefen.file.s57.S57Data;
import ixdefen.file.s57.S57FileFilter;
import ixdefen.file.s57.S57Reader;
import ixdefen.file.s57.S57Record;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.S57Loader;
import ixdefen.j3d.loader.S57Scene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.SwingUtil;
import ixdefen.util.BLBase;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * S57ファイルをリードする
 */
public class S57ReadAction extends AbstractAction
{
	/** メニュー名 */
	private static final String MENU_NAME = "開く S-57";

	/** AppMediator */
	private AppMediator appMediator;
	/** ファイル選択ダイアログ */
	JFileChooser fileChooser;

	/**
	 * コンストラクタ
	 * @param appMediator アプリケーション中核クラス
	 */
	public S57ReadAction(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// ファイル選択ダイアログ
		if(fileChooser == null)
		{
			// The chooser is created on first use only; later calls reuse it together with its
			// filter and multi-selection setting.
			fileChooser = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(fileChooser);
			appMediator.updateCurrentDirectory(fileChooser, 0);
			fileChooser.setFileFilter(new S57FileFilter());
			fileChooser.setMultiSelectionEnabled(true);
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		if (fileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION)
			return;

		// The single selected file is used only to check that something was picked and to update
		// the stored directory; process1 reads all selected files from the chooser again.
		File file = fileChooser.getSelectedFile();
		if (file == null)
			return;
		
		appMediator.setDirectory(file, 0, null);

		// Loading runs on a separate thread, so actionPerformed returns at once; that thread later
		// reads fileChooser's selection.
		spawn();
	}

	/**
	 * Runnableを生成して実行させる
	 */
	private void spawn()
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				process0();
			}
		};
		Thread fileThread = new Thread(runnable);
		fileThread.start();
	}

	/**
	 * 処理０（別スレッドで実行）
	 */
	public void process0()
	{
		// perf spans the whole load, and memory information is written before the load and again
		// in the finally block.
		Performance perf = new Performance();

		// ステータスバーへメッセージ
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.SEPARATOR, perf.getMemoryInformation(false));
		
		LandStatusBar statusBar = appMediator.getLandStatusBar();
		statusBar.message(MENU_NAME + "...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try
		{
			process1();
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			report.report(Reportable.WARNING, "メモリ不足でファイル読み込み処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		catch (Exception e)
		{
			// Any other exception is printed and the load abandoned; the finally block still
			// restores the cursor and writes the status and performance lines.
			e.printStackTrace();
			return;
		}
		finally
		{
			landFrame.setCursor(cursor);

			// ステータスバーへメッセージ
			statusBar.message(MENU_NAME + " 終了" + " (" + perf.getMemoryInformation(true) + ")");

			perf.report(report);
			report.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));
			appMediator.showReportLastRow();
		}
	}

	/**
	 * S57ファイルを読み込む
	 */
	private void process1()
	{
		appMediator.popReportPanel();
		LandReport report = appMediator.getLandReport();
		File[] files = fileChooser.getSelectedFiles(); 

		// S57ファイルをリード
		int sucCount = 0;
		// Files load in chooser order, and the first failure breaks the loop, so sucCount counts
		// only the files before it.
		for(int i=0; i<files.length; i++)
		{
			Util.reportFileInfo(files[i], report);

			String title = "";
			// A progress suffix is built only when several files are selected; for example, the
			// second of three gives " 2/3".
			if(files.length > 1)
				title = " " + (i + 1) + "/" + files.length;
			if(process2(files[i], title))
				sucCount++;
			else
				break;
		}
		if(sucCount > 0)
			report.report(Reportable.REPORT, sucCount + "個のS-57ファイルをリードしました");
	}

	/**
	 * S57ファイルを読み込む
	 * @param file ファイル
	 * @param title タイトルにつける文字列
	 */
	private boolean process2(File file, String title)
	{
		// LandFrame
		appMediator.getLandFrame();
		// LandReport
		LandReport report = appMediator.getLandReport();

		// S-57ファイルを読み込む
		S57Reader reader = new S57Reader();

		// S57データ
		S57Data s57Data;

		try
		{
			// S57ファイルをリードする
			s57Data = reader.readS57File(file.getAbsolutePath(), report);
			// A null result from the reader is treated as a failure, the same as a format or parse
			// exception.
			if(s57Data == null)
				return false;
		}
		catch (IncorrectFormatException e1)
		{
			e1.printStackTrace();
			return false;
		}
		catch (ParsingErrorException e1)
		{
			e1.printStackTrace();
			return false;
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return false;
		}
		
		// 座標範囲を表示する
		Rect3d boundingBox = s57Data.getBoundingBox();
		// X bounds are formatted with BLBase's L formatter as east and west, and Y bounds with its
		// B formatter as south and north.
		report.report(Reportable.REPORT, "範囲 東側 : " + BLBase.getFormatStringL(boundingBox.maxX));
		report.report(Reportable.REPORT, "範囲 西側 : " + BLBase.getFormatStringL(boundingBox.minX));
		report.report(Reportable.REPORT, "範囲 南側 : " + BLBase.getFormatStringB(boundingBox.minY));
		report.report(Reportable.REPORT, "範囲 北側 : " + BLBase.getFormatStringB(boundingBox.maxY));
		
		// mapSceneを表示する
		TrunkScene trunkScene = appMediator.getTrunkScene();
		trunkScene.addMapRectangle(boundingBox, false);

		// ジオメトリを作成して、mapSceneへ追加する
		// offsetVectorで平行移動する
		Vector3d offsetVector = trunkScene.getOffsetVector();
		S57Scene s57Scene;

		try
		{
			// The loader shifts the geometry by the trunk scene's offset vector before the group
			// is added to the map.
			S57Loader s57Loader = new S57Loader();
			s57Scene = s57Loader.load(s57Data, offsetVector);
			trunkScene.addMapGroup(s57Scene.getSceneGroup());
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return false;
		}

		// 名称を設定して、リストに表示する
		S57Mediator s57Mediator = new S57Mediator(s57Data, s57Scene);
		// The mediator is registered with the application and also with the data manager under the
		// file's name.
		appMediator.addS57Mediator(s57Mediator);
		appMediator.getDataManager().addS57Node(file.getName(), s57Mediator);

		setTextToList(s57Data);
		
		Point3d sceneCenter = trunkScene.getCenter();
		// The reference coordinate is reset to the scene centre after each file, so after several
		// files it reflects the last one loaded.
		appMediator.updateRefCoord(sceneCenter, 0, 0);
		
		return true;
	}

	/**
	 * テキスト要素をリストに表示する
	 * @param s57Data S57データ
	 */
	private void setTextToList(S57Data s57Data)
	{
		S57Record[] s57Records = s57Data.getRecords();
		if(s57Records == null)
			return;
		
		// A record is skipped if it lacks either a text string or a point; each remaining record
		// becomes an annotation, with the whole record array passed along.
		for(int i=0; i<s57Records.length; i++)
		{
			String text = s57Records[i].getVectorString();
			if(text == null)
				continue;
			
			Point3d pos = s57Records[i].getVectorPoint();
			if(pos == null)
				continue;
			
			appMediator.addAnnotation(pos, text, null, 0, s57Records);
		}
	}

	/**
	 * ESXファイルをセーブする
	 * @param s57Data S57データ
	 */
	private void saveEsxFile(S57Data s57Data)
	{
		ArrayList polyline3dList = s57Data.getPolyline3dList();
		if(polyline3dList == null || polyline3dList.isEmpty())
			return;
		
		Object[] objPolyline = polyline3dList.toArray();
		Polyline3d[] polyline3d = new Polyline3d[objPolyline.length]; 
		System.arraycopy(objPolyline, 0, polyline3d, 0, objPolyline.length);
		
		ESXData esxData = new ESXData();
		int pointCount = 0;
		for(int i=0; i<polyline3d.length; i++)
		{
			if(esxData.addPolyline(polyline3d[i].size(), polyline3d[i].getX(), polyline3d[i].getY(), polyline3d[i].getZ()))
				pointCount++;
		}
		if(pointCount == 0)
			return;
		
		File file = new File("D:\\eclipse\\workspace\\WelraTro3D\\res\\raw\\test_line_strip.esx");
		if(esxData.saveEsxFile(file))
		{
			esxData.openFile0(file);
			appMediator.showWarningDialog(MENU_NAME, file.getAbsolutePath() + " 保存しました");
		}
		else
			appMediator.showWarningDialog(MENU_NAME, file.getAbsolutePath() + " 保存できませんでした");
	}
}
