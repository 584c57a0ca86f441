/*
 * Reads point files from a folder, adds each file's XY extent as a check entry, and merges all
 * extents into one rectangle. That rectangle is widened by one grid interval on every side and
 * rounded to the grid. The result, with the grid size and coordinate system number, is passed to
 * INFileUtil.saveInFile00 to write the output file. processDialog shows and reuses one dialog,
 * then process00, process01, process02 and process03 run in order.
 */
package ixdefen.main.csv;

import java.io.File;

import ixdefen.file.in.INFileUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class CSVPatchJgdToSampling0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	//メインメニューの文字列

	public static final String MENU_NAME = "CSVの範囲でPatchJGDの入力ファイル作成";

	//ダイアログのインスタンス

	private CSVPatchJgdToSampling0Dialog csvPatchJgdToSampling0Dialog;

	/**
	 * コンストラクタ。
	 */

	public CSVPatchJgdToSampling0Action(boolean isAvailable, AppMediator appMediator)
	{
		super(MENU_NAME, isAvailable, appMediator);
	}

	@Override
	public boolean processDialog()
	{
		if (AppOpt.isLicenseOK()) hasLicense = true;

		hasLicense = true;

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once; later runs re-initialize the same
		// instance.
		if (csvPatchJgdToSampling0Dialog == null)
		{
			csvPatchJgdToSampling0Dialog = new CSVPatchJgdToSampling0Dialog(this.menuName, appMediator);
			csvPatchJgdToSampling0Dialog.initialize();
			csvPatchJgdToSampling0Dialog.pack();
			csvPatchJgdToSampling0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			csvPatchJgdToSampling0Dialog.initialize();
		}

		csvPatchJgdToSampling0Dialog.setVisible(true);

		if (csvPatchJgdToSampling0Dialog.isOK() == false) return false;

		return true;
	}


	/**
	 * メインメニューから選択されたときに起動される。
	 * @param checkInfo0
	 * @param checkInfo1
	 */

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d initCurrentBounds)
	{
		process01(checkInfo0, checkInfo1, initCurrentBounds);

		return true;
	}


	/**
	 * @param checkInfo0
	 * @param checkInfo1
	 */

	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d initCurrentBounds)
	{
		if (hasLicense == false)
		{
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo0, checkInfo1, initCurrentBounds);
	}

	/**
	 * @param checkInfo0
	 * @param checkInfo1
	 */

	private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d initCurrentBounds)
	{
		//==============
		//矩形の範囲を作る
		//==============

		String path0 = csvPatchJgdToSampling0Dialog.getOpenTxt();
		// An empty folder path ends the run silently, with no report.
		if (path0 == null || path0.length() == 0)
		{
			return;
		}
		File fileFolder = new File(path0);
		if (fileFolder.exists() == false)
		{
			landReport.report(Reportable.WARNING, fileFolder.getAbsolutePath()
					+ " " 						+ "フォルダがありません");
			return;
		}

		// Files are filtered by the extension chosen in the dialog, and a null result ends the
		// run.
		File [] fileCsvA = TXTFileUtil.listupTxtFiles(fileFolder, csvPatchJgdToSampling0Dialog.getExtension(), landReport);

		if (fileCsvA == null) return;

		// rect accumulates the union of the extents of all files that were read.
		Rect3d rect = new Rect3d();

		measureCountAll = fileCsvA.length;

		for (int ii = 0; ii < fileCsvA.length; ii++)
		{
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + fileCsvA.length + " " + fileCsvA[ii].getName();

			Point3s []curvePoint0 = null;

			int columnX = csvPatchJgdToSampling0Dialog.getColumnIndexX();
			int columnY = csvPatchJgdToSampling0Dialog.getColumnIndexY();
			int columnZ = csvPatchJgdToSampling0Dialog.getColumnIndexZ();
			int initRow = csvPatchJgdToSampling0Dialog.getHeaderRow();

			curvePoint0 = TXTReadPointUtil.readPointFile0(fileCsvA[ii], 
					columnX, columnY, columnZ, true, 0.0, initRow, this, landReport);

			// Unreadable files are skipped, so they add no check entry and do not widen rect.
			if (curvePoint0 == null) continue;

			//矩形の範囲を確認する

			Rect3d rangeOfSampling0 = new Rect3d();				rangeOfSampling0.expand(curvePoint0);
			rect.expand(rangeOfSampling0);
			Polyline3d border = rangeOfSampling0.createPolyline3dBox1();
			// The marker is placed at the first point of the box outline.
			Point3d markerPosition = border.getFirstPoint();

			//チェックエリアの四角点を表示追加する

			consecutiveChecked++;
			checkInfo0.addInfo(consecutiveChecked, fileCsvA[ii].getName() + "の範囲", border, markerPosition, border);
		}

		// Stops when no file produced a usable XY extent, for example when every read returned
		// null.
		if (rect.isValidXY() == false)
		{
			landReport.report(Reportable.WARNING, "入力ファイルからXYの範囲が取得できません");
			return;
		}

		double dmeter = csvPatchJgdToSampling0Dialog.getGridSize();
		landReport.report(Reportable.REPORT, "グリッドの間隔 = " + dmeter);

		// One grid interval is added on each side: with minX 100, maxX 250 and a 10 m grid, X
		// becomes 90 to 260 before rounding.
		Rect2d rangeOfSampling = new Rect2d(rect.minX - dmeter, rect.minY - dmeter, 
				rect.maxX + dmeter, rect.maxY + dmeter);

		//グリッドの間隔で丸める

		rangeOfSampling.expandRound(dmeter, dmeter);
		Polyline3d border = rangeOfSampling.createPolyline3d();
		Point3d markerPosition = border.getFirstPoint();

		//チェックエリアの四角点を表示追加する

		consecutiveChecked++;
		// The enlarged range is added as the last check entry, after the per-file entries.
		checkInfo0.addInfo(consecutiveChecked, "拡大した範囲", border, markerPosition, border);

		process03(rangeOfSampling);
	}

	/**
	 * @param rangeOfSampling
	 */

	private void process03(Rect2d rangeOfSampling)
	{
		String path0 = csvPatchJgdToSampling0Dialog.getSaveIn();
		// An empty save path skips writing, with no report, though the check entries are already
		// added.
		if (path0 == null || path0.length() == 0)
		{
			return;
		}

		//==========================
		//新規の出力ファイルを指定する
		//==========================

		File fileSave = new File(path0);

		int ordinateSystem = csvPatchJgdToSampling0Dialog.getCoordSystemNumber();

		// The grid size is read again from the dialog, and it is the same value used for the
		// margin.
		INFileUtil.saveInFile00(rangeOfSampling, csvPatchJgdToSampling0Dialog.getGridSize(), 
				ordinateSystem, fileSave, landReport);
	}
}
