/*
 * Removes isolated noise points from LAS point clouds. The shared dialog supplies a sphere radius,
 * a minimum neighbour count, an optional polygon with inside or outside targeting, and input and
 * output paths. process00 runs process01 through process04 in order: a license warning, then
 * reporting of the parameters, then resolving either a single file or every LAS file in a folder.
 * process04 then classifies each point by how many points lie within the sphere around it, and
 * writes the kept points and the removed points to separate LAS files. A dialog method must run
 * before process00, because the later steps read the dialog field without a null check.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Progress is published through inherited fields (measureString0, measureString1, measureCountAll,
 * measureCountCurrent), and the inherited measureCanceled flag is polled to stop work.
 */
public class LASFilteringNoise5Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASのノイズを除去(表面)";

	/**
	 * Created on the first dialog call and reused afterwards. process02 to process04 read every
	 * run setting from it.
	 */
	private LASFilteringNoise5Dialog lasFilteringNoise5Dialog = null;

	public LASFilteringNoise5Action(boolean haslLocence, AppMediator appMediator)
	{
		super(MENU_NAME, haslLocence, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true and never clears it, so a successful check sticks for this
	 * action instance.
	 */
	private void processCheckLicense()
	{
		if (AppOpt.isLicenseOK())
		{
			hasLicense = true;
		}
	}// processCheckLicense

	@Override
	public boolean processDialog()
	{
		processCheckLicense();

		// Without a license the user must confirm running with altered output. Declining ends the
		// action before the dialog opens.
		if (hasLicense == false)
		{
			String m = "ライセンスが設定されていないので、一部の情報を改変します";
			if (!appMediator.showConfirmDialog(MENU_NAME, m))
			{
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログ
		if (lasFilteringNoise5Dialog == null)
		{
			// The first call builds, packs and centres the dialog. Later calls only re-initialize
			// it, so it keeps its size and position.
			lasFilteringNoise5Dialog = new LASFilteringNoise5Dialog(MENU_NAME, className, null, appMediator);
			lasFilteringNoise5Dialog.initialize();
			lasFilteringNoise5Dialog.pack();
			lasFilteringNoise5Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			lasFilteringNoise5Dialog.initialize();
		}

		lasFilteringNoise5Dialog.setVisible(true);
		if (lasFilteringNoise5Dialog.isOK() == false)
		{
			return false;
		}
		return true;
	}// processDialog

	/**
	 * Batch variant: it asks for no license confirmation and never shows the dialog. Settings come
	 * from iniFolder, either through the constructor or through updateIni when the dialog already
	 * exists.
	 */
	public void processDialogForBatch(File iniFolder, Reportable report)
	{
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログ
		if (lasFilteringNoise5Dialog == null)
		{
			lasFilteringNoise5Dialog = new LASFilteringNoise5Dialog(MENU_NAME, className, iniFolder, appMediator);
			lasFilteringNoise5Dialog.initialize();
			lasFilteringNoise5Dialog.pack();
			lasFilteringNoise5Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			lasFilteringNoise5Dialog.updateIni(true, iniFolder);
			lasFilteringNoise5Dialog.initialize();
		}
	}// processDialogForBatch

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoOther, Rect3d rect3d)
	{
		// Returns true even when processing stops early, since every failure is only reported.
		process01(checkInfo, checkInfoOther, rect3d);
		return true;
	}// process00

	private void process01(CheckInfo checkInfo, CheckInfo checkInfoOther, Rect3d rect3d)
	{
		// A missing license only produces a warning here. hasLicense is also passed to the writer
		// in process04.
		if (hasLicense == false)
		{
			String message = menuName + " - ライセンスが設定されていません";
			landReport.report(Reportable.WARNING, message);
		}

		process02(checkInfo, checkInfoOther, rect3d);
	}// process01

	private void process02(CheckInfo checkInfo, CheckInfo checkInfoOther, Rect3d rect3d)
	{
		// The report is passed here so an invalid radius can be reported once. process04 reads the
		// radius again with a null report.
		double sphereRadius = lasFilteringNoise5Dialog.getSphereRadius(landReport);
		landReport.report(Reportable.REPORT, "検索範囲の球の半径  = " + sphereRadius);

		int countNotNoise = lasFilteringNoise5Dialog.getCountNotNoise();
		landReport.report(Reportable.REPORT, "球内の他のポイント数（ノイズと判定しないポイント数）  = " + countNotNoise);

		process03(checkInfo, checkInfoOther, rect3d);
	}// process02

	private void process03(CheckInfo checkInfo, CheckInfo checkInfoOther, Rect3d rect3d)
	{
		String openLas = lasFilteringNoise5Dialog.getOpenLas();
		if ((openLas == null) || (openLas.length() == 0))
		{
			String message = "入力のLASが指定されていません";
			landReport.report(Reportable.WARNING, message);
			return;
		}

		//ポリゴン
		TriPointTile triPointTile = null;
		// The polygon is optional. If a polygon path is given but cannot be built, nothing is
		// processed at all.
		String openAny = lasFilteringNoise5Dialog.getOpenAny();
		if ((openAny != null) && (openAny.length() > 0))
		{
			triPointTile = DifferentExtensions.createTriPointTile(2, openAny, lasFilteringNoise5Dialog.getCoordSystemNumber(), checkInfo, appMediator);
			if (triPointTile == null)
			{
				return;
			}

			boolean inSide = lasFilteringNoise5Dialog.isTargetInside();
			lasFilteringNoise5Dialog.isTargetOutside();
			if (inSide == true)
			{
				landReport.report(Reportable.REPORT, "ノイズ除去の対象 = ポリゴンの内側");
			}
			else
			{
				landReport.report(Reportable.REPORT, "ノイズ除去の対象 = ポリゴンの外側");
			}
			appMediator.showReportLastRow();
		}

		//入力ファイルかフォルダ
		boolean inIsFile = lasFilteringNoise5Dialog.isFileOrFolderFile();
		if (inIsFile == true)
		{
			//単独ファイル
			File file = new File(openLas);
			if (file.exists() == false)
			{
				String message = openLas + " ファイルがありません";
				landReport.report(Reportable.WARNING, message);
				return;
			}
			if (file.isFile() == false)
			{
				String message = openLas + " ファイルではありません";
				landReport.report(Reportable.WARNING, message);
				return;
			}

			//保存するファイル１
			File saveTargetFile = null;
			// The output path is resolved against the input path, and ".las" is appended when the
			// extension differs, so "out" becomes "out.las". An empty setting means no file is
			// written for kept points.
			String saveLasTarget = lasFilteringNoise5Dialog.getSaveLasTarget();
			if ((saveLasTarget != null) && (saveLasTarget.length() > 0))
			{
				String s = DialogSave.processSaveIsFolder(openLas, saveLasTarget);
				if (StringUtil.isSameExtension(s, "las") == false)
				{
					s = s + ".las";
				}
				saveTargetFile = new File(s);
			}

			//保存するファイル２
			File saveOthersFile = null;
			String saveLasOthers = lasFilteringNoise5Dialog.getSaveLasOthers();
			if ((saveLasOthers != null) && (saveLasOthers.length() > 0))
			{
				String s = DialogSave.processSaveIsFolder(openLas, saveLasOthers);
				if (StringUtil.isSameExtension(s, "las") == false)
				{
					s = s + ".las";
				}
				saveOthersFile = new File(s);
			}

			measureString0 = file.getName();
			process04(file, triPointTile, saveTargetFile, saveOthersFile, checkInfo, checkInfoOther, rect3d);
			return;
		}

		//複数ファイル

		//入力フォルダ
		File inFolder = new File(openLas);
		// Folder mode: a null list ends the run without any further message from this method.
		File[] files = LASFileFilter.listLasFiles(inFolder, landReport);
		if (files == null)
		{
			return;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ = " + inFolder.getAbsolutePath());

		//保存するフォルダ１
		File saveFolderTarget = null;
		String saveLasTarget = lasFilteringNoise5Dialog.getSaveLasTarget();
		if ((saveLasTarget != null) && (saveLasTarget.length() > 0))
		{
			// In folder mode the output folder must already exist, and each output keeps its
			// input's name, so a.las is written to that folder as a.las.
			saveFolderTarget = new File(saveLasTarget);
			if (saveFolderTarget.exists() == false)
			{
				String m = saveFolderTarget.getAbsolutePath() + " フォルダがありません";
				landReport.report(Reportable.WARNING, m);
				return;
			}
			landReport.report(Reportable.REPORT, "LASの出力フォルダ = " + saveFolderTarget.getAbsolutePath());
		}

		//保存するフォルダ２
		File saveFolderOthers = null;
		String saveLasOthers = lasFilteringNoise5Dialog.getSaveLasOthers();
		if ((saveLasOthers != null) && (saveLasOthers.length() > 0))
		{
			saveFolderOthers = new File(saveLasOthers);
			if (saveFolderOthers.exists() == false)
			{
				String m = saveFolderOthers.getAbsolutePath() + " フォルダがありません";
				landReport.report(Reportable.WARNING, m);
				return;
			}
			landReport.report(Reportable.REPORT, "LASの出力フォルダ = " + saveFolderOthers.getAbsolutePath());
		}

		//ファイル
		for (int i = 0; i < files.length; i++)
		{
			// Progress fields are reset per file, so the counters and second line start fresh for
			// each input.
			measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();
			measureString1 = null;
			measureCountAll = 0;
			measureCountCurrent = 0;

			File saveTargetFile = null;
			if (saveFolderTarget != null)
			{
				saveTargetFile = new File(saveFolderTarget, files[i].getName());
			}
			File saveOthersFile = null;
			if (saveFolderOthers != null)
			{
				saveOthersFile = new File(saveFolderOthers, files[i].getName());
			}

			process04(files[i], triPointTile, saveTargetFile, saveOthersFile, checkInfo, checkInfoOther, rect3d);
			// Cancelling inside process04 also skips all the remaining files.
			if (measureCanceled == true)
			{
				return;
			}

			appMediator.showReportLastRow();
			appMediator.updateMemoryStatus();
		}

	}//process03

	private void process04(File fileLas, TriPointTile triPointTile, File saveTargetFile, File saveOthersFile, CheckInfo checkInfo, CheckInfo checkInfoOther, Rect3d rect3d)
	{
		// A read failure ends only this file. In folder mode the loop moves on to the next file.
		LASData lasData = LASReaderUtil.readLasFile(fileLas, null, landReport, false, appMediator.getLandFrame());
		if (lasData == null)
		{
			Chk.wrt("LASFilteringNoise5Action::process04 for " + fileLas.getAbsolutePath());
			return;
		}

		LASPoint[] lasPoint0 = lasData.getLasPoint();
		if (lasPoint0 == null)
		{
			ErrorLog.println("LASFilteringNoise5Action::process04 lasPoint0 is null");
			return;
		}

		Rect3d rect3dLas = lasData.getRect3d();
		if (rect3dLas == null)
		{
			ErrorLog.println("LASFilteringNoise5Action::process04 rect3dLas is null");
			return;
		}

		//Check処理で使うポリゴン
		Polyline3d polyline3d = rect3dLas.createPolyline3dBox1();
		Point3d point3d = rect3dLas.createPoint3d();

		//Check実行報告
		consecutiveChecked++;
		checkInfo.addInfo(consecutiveChecked, "LASの範囲 " + fileLas.getName(), polyline3d, point3d, polyline3d);
		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow();

		//作業データ
		for (int i = 0; i < lasPoint0.length; i++)
		{
			// Every point needs a fresh DataSet before classification, because both later loops
			// cast getTemporary() to DataSet.
			DataSet dataSet = new DataSet();
			lasPoint0[i].setTemporary(dataSet);
		}

		//定数
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		double sphereRadius = lasFilteringNoise5Dialog.getSphereRadius(null);
		double sphereRadius2 = sphereRadius * sphereRadius;
		int countNotNoise = lasFilteringNoise5Dialog.getCountNotNoise();
		boolean inSide = lasFilteringNoise5Dialog.isTargetInside();
		boolean outSide = lasFilteringNoise5Dialog.isTargetOutside();

		//３次元座標で高速な検索のクラス
		PointChecker pointChecker = LASPointUtil.createPointChecker(lasPoint0);
		appMediator.updateMemoryStatus();

		//探索
		measureCountAll = lasPoint0.length;
		for (int i = 0; i < lasPoint0.length; i++)
		{
			measureCountCurrent = i;
			measureString1 = Fmt.insertComma(i + 1) + " / " + Fmt.insertComma(lasPoint0.length);

			//チェック用座標
			LASPoint lasPoint = lasPoint0[i];
			DataSet dataSet = (DataSet) lasPoint.getTemporary();

			//ポリゴン
			if (triPointTile != null)
			{
				// The polygon test uses x and y only. Points on the non-target side are kept
				// without any sphere search; with inside targeting, for example, every point
				// outside the polygon is kept.
				if (triPointTile.isInTriangle(lasPoint.x, lasPoint.y) == true)
				{
					//ポリゴンの内側
					if (inSide == false)
					{
						dataSet.isNotNoise = true;
						continue;
					}
				}
				else
				{
					//ポリゴンの外側
					if (outSide == false)
					{
						dataSet.isNotNoise = true;
						continue;
					}
				}
			}

			// A point counts as noise when the search returns null or at most countNotNoise
			// entries. With countNotNoise = 3, three hits mark it as noise and four hits keep it.
			Point3s[] noiseArray = pointChecker.listInSphereSort(lasPoint.x, lasPoint.y, lasPoint.z, sphereRadius);
			if ((noiseArray == null) || (noiseArray.length <= countNotNoise))
			{
				//ノイズ除去のポイント
				dataSet.isNotNoise = false;
			}
			else
			{
				//ノイズと判定しない
				dataSet.isNotNoise = true;
			}

			//終了チェック
			if (measureCanceled == true)
			{
				// Cancellation is checked after each point.
				break;
			}
		}// for

		//キャンセル処理
		if (measureCanceled == true)
		{
			// A cancelled file writes neither output, so no partial LAS file is produced.
			return;
		}

		//ノイズと判定しないもの
		{
			LASPoint[] lasPointNotNoise = null;
			// The split preserves input order, and each point lands in exactly one of the two
			// lists.
			ArrayList<LASPoint> arrayNotNoise = new ArrayList<LASPoint>(lasPoint0.length);
			ArrayList<LASPoint> arrayNoise = new ArrayList<LASPoint>(lasPoint0.length);

			for (int i = 0; i < lasPoint0.length; i++)
			{
				DataSet dataSet = (DataSet) lasPoint0[i].getTemporary();
				if (dataSet.isNotNoise == true)
				{
					arrayNotNoise.add(lasPoint0[i]);
				}
				else
				{
					arrayNoise.add(lasPoint0[i]);
				}
			}

			//ヘッダ情報
			LASHeader lasHeader = lasData.getLasHeader();
			// The point format, generating software bytes and VLRs come from the input header and
			// are reused for both outputs.
			int format = lasHeader.getPointDataFormatID1();
			byte[] generationSoftware = lasHeader.getGenerationSoftware0();

			//VLR
			long opeNumberOfVLR = lasHeader.getNumberOfVariableLengthRecords();
			byte[] valiableLengthRecord = lasHeader.getValiableLengthRecord();

			//保存する
			if ((saveTargetFile != null) && (arrayNotNoise.isEmpty() == false))
			{
				//ノイズと判定しないもの
				lasPointNotNoise = LASPointUtil.systemArraycopy(arrayNotNoise);
				// An empty list skips writing, so no kept-points file appears when every point is
				// noise. The save is reported only when the writer returns a positive size.
				measureString0 = "保存 " + saveTargetFile.getAbsolutePath();
				LASWriter lasWriter = new LASWriter();
				long size = lasWriter.saveLasFile1(lasHeader, lasPointNotNoise, generationSoftware, opeNumberOfVLR, format, valiableLengthRecord, saveTargetFile, hasLicense, this);
				if (size > 0)
				{
					landReport.reportSave(saveTargetFile, "点数=" + Fmt.insertComma(lasPointNotNoise.length));
				}
			}

			//保存する
			if ((saveOthersFile != null) && (arrayNoise.isEmpty() == false))
			{
				//ノイズ
				lasPointNotNoise = LASPointUtil.systemArraycopy(arrayNoise);
				// The noise output reuses the same array variable. It is written with the same
				// header data as the kept points.
				measureString0 = "保存 " + saveOthersFile.getAbsolutePath();
				LASWriter lasWriter = new LASWriter();
				long size = lasWriter.saveLasFile1(lasHeader, lasPointNotNoise, generationSoftware, opeNumberOfVLR, format, valiableLengthRecord, saveOthersFile, hasLicense, this);
				if (size > 0)
				{
					landReport.reportSave(saveOthersFile, "点数=" + Fmt.insertComma(lasPointNotNoise.length));
				}
			}
		}

	}// process04

	//点に付加するデータ
	@SuppressWarnings("unused")
	private class DataSet
	{
		/**
		 * The per-point flag defaults to false. The classification loop sets it explicitly for
		 * each point it reaches.
		 */
		boolean isNotNoise = false;
	}// class

}//end public class
