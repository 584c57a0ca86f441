/*
 * Opens one or more .dm files as TINs through a file chooser, in four menu variants that differ
 * only in name and remembered-folder ID. processDialog, or processDialogForBatch without a dialog,
 * prepares the shared chooser and its option panel. process00 then reads every dm file from the
 * chooser's selection through process02 and process03. For each file, triangles are read with
 * DMReader, reversed when clockwise ones are the majority, built into a TriPointTile and added to
 * the scene with the panel's display options.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileFilter1;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMReader;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.LastFolder;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

/**
 * TIN(.dm)読みのメニュー処理
 */
public class TINOpenDm0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_0	= "開く TIN(.dm)";
	public static final String MENU_NAME_1	= "開く TIN(.dm) 1";
	public static final String MENU_NAME_2	= "開く TIN(.dm) 2";
	public static final String MENU_NAME_3	= "開く TIN(.dm) 3";
	private static final String FILE_EXTENSION = "dm";

	/**
	 * The chooser and panel are created together once by createFileChooser and reused; process02
	 * reads the selected files back from the chooser, so a dialog method must run before
	 * process00.
	 */
	private JFileChooser         jFileChooser;
	private TINOpenDm0Panel      tinOpenDm0Panel;

	/**
	 * コンストラクタ
	 */
	public TINOpenDm0Action(String menuName, AppMediator appMediator)
	{
		super(menuName, appMediator);
	}

	/**
	 * ライセンスチェック（処理なし）
	 */
	private void processCheckLicense()
	{
	}

	/**
	 * ファイル選択ダイアログ表示の処理
	 */
	public boolean processDialog()
	{
		return processDialog(null);
	}

	/**
	 * ファイル選択ダイアログ表示の処理
	 * ドラッグアンドドロップ用
	 * @param dragAndDropInfo	ドラッグアンドドロップ情報
	 */
	public boolean processDialog(DragAndDropInfo dragAndDropInfo)
	{
		processCheckLicense();

		createFileChooser(null);			// ファイルチューザ生成

		// A drag-and-drop selection preselects the dropped files and opens the chooser in the
		// parent folder of the first one.
		if (dragAndDropInfo != null)		// D&Dで必要、メニューの時はnull
		{
			File[] selectedFile = dragAndDropInfo.getSelectedFile();
			if (selectedFile != null && selectedFile.length > 0)
			{
				jFileChooser.setCurrentDirectory(selectedFile[0].getParentFile());
				jFileChooser.setSelectedFiles(selectedFile);
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION)
		{
			return false;					// ユーザが取消ボタンを押した
		}

		File selectedFile = jFileChooser.getSelectedFile();
		if (selectedFile == null)
		{
			return false;					// ファイル未選択
		}

		// Only after approval with a selected file are the panel settings written to the ini file
		// and the folder remembered under this variant's ID.
		tinOpenDm0Panel.updateIni(false, null);		// iniファイル更新

		LastFolder.setFolderName(selectedFile, getLastFolderID(), FILE_EXTENSION);	// 参照フォルダ記録

		return true;
	}

	/**
	 * ダイアログを表示しない準備処理
	 * バッチ処理用
	 * @param file フォーカスのあるファイル
	 * @param reportable レポート処理
	 */
	public void processDialogForBatch(File file, Reportable reportable)
	{
		processCheckLicense();

		// The batch path builds the chooser but never shows it; updateEnabled settles the checkbox
		// state that the dialog would otherwise set.
		createFileChooser(file);			// ファイルチューザ生成

		tinOpenDm0Panel.updateEnabled();	// チェックボックス選択状態確実に
	}

	/**
	 * ファイルチューザ生成
	 * @param file フォーカスのあるファイル。ない場合null
	 */
	private void createFileChooser(File file)
	{
		// Only the first call builds anything, so the file argument is used only then; later calls
		// ignore it, and a chooser first built from the menu keeps a null focus file.
		if (jFileChooser == null)
		{
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName +
				" --- " + "「開く バッチ処理(複数メニュー指定)」" + "対応");
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			jFileChooser.setMultiSelectionEnabled(true);
			jFileChooser.setFileFilter(new DMFileFilter1());
			int lastFolderID = getLastFolderID();
			LastFolder.updateCurrentDirectory(jFileChooser, lastFolderID);	// 参照フォルダ
			String className = Util.getClassName();
			tinOpenDm0Panel = new TINOpenDm0Panel(menuName, className, file, jFileChooser, appMediator);

			if (RunEnvironment.isTablet() == true)
			{
				jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, tinOpenDm0Panel));
			}
			else
			{
				jFileChooser.setAccessory(tinOpenDm0Panel);
			}
			tinOpenDm0Panel.initialize();
		}
	}

	/**
	 * ini参照フォルダID
	 */
	private int getLastFolderID()
	{
		// Each variant gets its own ID from 930 to 933; an unknown name is logged and falls back
		// to 930, sharing the first variant's folder.
		if (menuName.compareTo(MENU_NAME_0) == 0) return 930;
		if (menuName.compareTo(MENU_NAME_1) == 0) return 931;
		if (menuName.compareTo(MENU_NAME_2) == 0) return 932;
		if (menuName.compareTo(MENU_NAME_3) == 0) return 933;

		ErrorLog.println("TINOpenDm0Action::getLastFolderID unknown");
		return 930;
	}

	/**
	 * ダイアログでの入力終了後の処理
	 * @param	leftInfo  左側のcheckInfo
	 * @param	rightInfo 右側のcheckInfo
	 * @param	envelope  範囲
	 * @return	常にtrue
	 */
	public boolean process00(CheckInfo leftInfo, CheckInfo rightInfo, Rect3d envelope)
	{
		// The three arguments are not used further down; true is returned even when no file was
		// read.
		process01(leftInfo, rightInfo, envelope);
		return true;
	}

	/**
	 * ダイアログでの入力終了後の処理
	 * @param	leftInfo  左側のcheckInfo
	 * @param	rightInfo 右側のcheckInfo
	 * @param	envelope  範囲
	 */
	private void process01(CheckInfo leftInfo, CheckInfo rightInfo, Rect3d envelope)
	{
		process02();
	}

	/**
	 * 処理02 選択されたdmファイルを順に読む
	 */
	private void process02()
	{
		// The chooser's selection is filtered by listupFileWithExtension0 with the "dm" extension;
		// a null result ends the step with nothing read.
		File[] files = FileFileUtil.listupFileWithExtension0(jFileChooser.getSelectedFiles(), FILE_EXTENSION);
		if (files == null) return;

		int readCount = 0;

		measureCountAll = files.length;
		for (int j=0; j<files.length; j++)
		{
			measureCountCurrent = j;
			measureString0 = (j+1) + " / " + files.length + " " + files[j].getName();
			boolean success = process03(files[j]);
			if (success == true) ++readCount;
			// Cancellation is checked after each file, and returning here skips the final
			// read-count report.
			if (measureCanceled == true) return;

			appMediator.showReportLastRow();
		}
		landReport.report(Reportable.REPORT, "リードしたファイル数 = " + readCount);
	}

	/**
	 * 処理03
	 * @param file 指定されたファイル
	 * @return 読んだ場合にtrue
	 */
	private boolean process03(File file)
	{
		DMReader reader = new DMReader();
		LandFrame landFrame = appMediator.getLandFrame();
		if (landFrame != null)				// 進捗状況像の生成
		{
			// The progress monitor is spawned only when a frame exists.
			new Monitor(reader, file.getName()).spawn(landFrame);
		}

		ArrayList[][] zSymbolList500  = appMediator.getSymbolList(500);
		ArrayList[][] zSymbolList1000 = appMediator.getSymbolList(1000);
		ArrayList[][] zSymbolList2500 = appMediator.getSymbolList(2500);
		boolean[] refZ = null;				// 用いない

		DMData dmData;
		try
		{
			landReport.reportOpen(file);
			dmData = reader.readDmFile0(file.getAbsolutePath(), file.getName(),
				true, zSymbolList500, zSymbolList1000, zSymbolList2500,
				refZ, landReport,
				true, true, landFrame);
		}
		catch (DMFormatException e)
		{
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " リードできません");
			e.printStackTrace();
			return false;
		}

		TriPoint[] triPoint = dmData.getTriPointArray();	// 三角ポリゴンの配列取得
		if (triPoint == null || triPoint.length == 0)
		{
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 不整三角網が含まれていません");
			return false;
		}

		// 時計回りのものが多ければ、反時計回りに反転
		int mainReverseCount = 0;
		int subReverseCount = 0;
		int zeroCount = 0;
		// The sign of getArea2D sorts each triangle: positive counts as counterclockwise, negative
		// as clockwise, and zero as neither.
		for (int j=0; j<triPoint.length; j++)
		{
			double area2D = triPoint[j].getArea2D();		// 面積
			if (area2D > 0.0)
			{
				++mainReverseCount;							// 反時計回りのもの
			}
			else if (area2D < 0.0)
			{
				++subReverseCount;							// 時計回りのもの
			}
			else
			{
				++zeroCount;
			}
		}
		if (zeroCount > 0)
		{
			landReport.report(Reportable.ATTENTION, file.getAbsolutePath() + " 上空からみて、面積が0.0を三角ポリゴンの数 = " + zeroCount);
		}
		// Only strictly more clockwise than counterclockwise triangles triggers the flip, and then
		// every triangle is reversed, zero-area ones included; 3 positive, 5 negative and 2 zero
		// reverse all 10, while a 4 to 4 tie leaves them as read. The clockwise message describes
		// the file as read, before the flip.
		if (subReverseCount > mainReverseCount)
		{
			for (int j=0; j<triPoint.length; j++)
			{
				triPoint[j].reverse();
			}
			landReport.report(Reportable.REPORT, " 三角ポリゴンの点列は、上空から見て時計回りです");
		}
		else
		{
			landReport.report(Reportable.REPORT, " 三角ポリゴンの点列は、上空から見て反時計回りです");
		}
		// The tile is built after the orientation step, so the scene receives the reversed
		// triangles when a flip happened.
		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPoint);
		TINOpenUtil.appendToSceneGraph(
			0,								// 読み込みの元のファイル
			tinOpenDm0Panel.isShowTin(),	// 三角ポリゴン表示
			true,
			tinOpenDm0Panel.isTextureMap(),	// テクスチャマッピング表示
			tinOpenDm0Panel.isTextureHigh(),// テクスチャ高解像度
			tinOpenDm0Panel.getOffsetMeter(),	// オフセット量[m]
			true,
			file,							// dmファイル
			triPointTile,					// 三角ポリゴンタイル
			appMediator);
		return true;
	}
}
