/*
 * Splits each triangle of a TIN text file, or of every .txt file in a folder, into two, three or
 * four triangles and saves the result. processDialog or processDialogForBatch first sets the
 * license flag and builds or reuses the single parameter dialog. process00 then runs process01,
 * process02 and process03 in turn, and each of these reads its settings from that dialog. The
 * dialog must therefore exist before process00 is called. Triangles that are too small, or whose
 * center falls outside an optional range polygon, are copied through unchanged, and triangles with
 * no 3D area are dropped.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * TIN(.txt)の三角形を分割<br>
 * 三角形を二分割、三分割、四分割のいずれかで分割して保存する
 */
public class TINTxtDivideInto0Action extends WelraTroAction
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * メニューの文字<br>
	 * TIN(.txt)の三角形を分割
	 */
	private static final String MENU_NAME = "TIN(.txt)の三角形を分割";

	/** 1行の小数点以下の桁数 = 3 */
	private static final int NUMBER_OF_DECIMAL_PLACE_3 = 3;

	/** TINTxtDivideInto0 のダイアログ */
	private TINTxtDivideInto0Dialog tinTxtDivideInto0Dialog = null;

	/**
	 * コンストラクタ
	 * @param enabled		初期：有効か無効か
	 * @param appMediator	同期化対象クラス
	 */
	public TINTxtDivideInto0Action(boolean enabled, AppMediator appMediator)
	{
		// Registers the menu text under which the action appears.
		super(MENU_NAME, enabled, appMediator);
	}

	/**
	 * ライセンスのチェック<br>
	 * OptOpt のオプション、または AppOpt のライセンスが有効ならライセンスありとする
	 */
	private void processCheckLicense()
	{
		// Either check can set hasLicense to true; when both fail, the flag keeps whatever value
		// it already had.
		if(OptOpt.option_geo_labo_jp_20170831() == true)
			hasLicense = true;

		if(AppOpt.isLicenseOK() == true)
			hasLicense = true;
	}

	/**
	 * 処理ダイアログ<br>
	 * 分割のパラメータ入力
	 * @return	false=OKが押されなかった
	 */
	@Override
	public boolean processDialog()
	{
		processCheckLicense();

		if(hasLicense == false)
		{
				// Without a license, declining the confirmation cancels the whole action before
				// any dialog is built.
				if(appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します") == false)
					return false;
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created, packed and centered only once, and later calls just re-initialize
		// the same instance so earlier inputs can be kept.
		if(tinTxtDivideInto0Dialog == null)
		{
			tinTxtDivideInto0Dialog = new TINTxtDivideInto0Dialog(MENU_NAME, className,
					null, appMediator);
			tinTxtDivideInto0Dialog.initialize();
			tinTxtDivideInto0Dialog.pack();
			tinTxtDivideInto0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			tinTxtDivideInto0Dialog.initialize();
		}

		tinTxtDivideInto0Dialog.setVisible(true);

		if(tinTxtDivideInto0Dialog.isOK() == false)
			return false;

		return true;
	}

	/**
	 * バッチ処理のダイアログ
	 * @param checkFile			バッチ処理のファイル
	 * @param infoBatchThread	バッチ処理の報告
	 */
	public void processDialogForBatch(File checkFile,
									  Reportable infoBatchThread)
	{
		// Prepares the dialog the same way but never shows it, so batch runs take their parameters
		// from the given batch file instead of from the user.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if(tinTxtDivideInto0Dialog == null)
		{
			tinTxtDivideInto0Dialog = new TINTxtDivideInto0Dialog(menuName, className,
					checkFile, appMediator);
			tinTxtDivideInto0Dialog.initialize();
			tinTxtDivideInto0Dialog.pack();
			tinTxtDivideInto0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// On reuse, the batch file is handed to the existing dialog before initialize so its
			// settings replace those of the previous run.
			tinTxtDivideInto0Dialog.updateIni(true, checkFile);
			tinTxtDivideInto0Dialog.initialize();
		}
	}

	/**
	 * 処理の開始
	 * @param	checkInfo		基準状線図
	 * @param	checkInfoOther	もうひとつの状線図
	 * @param	transArea		変換範囲
	 * @return	常に true
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoOther,
			Rect3d transArea)
	{
		// Always reports success, even when process02 stops early on a missing file.
		process01(checkInfo, checkInfoOther, transArea);
		return true;
	}

	/**
	 * 処理実態<br>
	 * ライセンスがなければ報告してから分割処理を行う
	 * @param	checkInfo		基準状線図
	 * @param	checkInfoOther	もうひとつの状線図
	 * @param	transArea		変換範囲
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkInfoOther,
			Rect3d transArea)
	{
		// An unlicensed run still proceeds; it only adds a warning to the report.
		if(hasLicense == false)
		{
			landReport.report(Reportable.WARNING,
					menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo, checkInfoOther, transArea);
	}

	/**
	 * 三角形の分割処理<br>
	 * ファイル単体、またはフォルダ内の全TIN(.txt)を処理する
	 * @param	checkInfo		基準状線図
	 * @param	checkInfoOther	もうひとつの状線図
	 * @param	transArea		変換範囲
	 */
	private void process02(CheckInfo checkInfo, CheckInfo checkInfoOther,
			Rect3d transArea)
	{
		// The three flags are reported here, but process03 reads them again and gives two-way
		// division priority over three-way, and three-way over four-way.
		boolean b2 = tinTxtDivideInto0Dialog.isDivideInto2();
		boolean b3 = tinTxtDivideInto0Dialog.isDivideInto3();
		boolean b4 = tinTxtDivideInto0Dialog.isDivideInto4();

		landReport.report(Reportable.REPORT, "二分割 = " + b2);
		landReport.report(Reportable.REPORT, "三分割 = " + b3);
		landReport.report(Reportable.REPORT, "四分割 = " + b4);

		double areaTarget = tinTxtDivideInto0Dialog.getAreaTarget();
		landReport.report(Reportable.REPORT, "面積 = " + areaTarget);

		File inputFlatFile = null;
		String openFile = tinTxtDivideInto0Dialog.getOpenFile();
		// An empty range-file path means no range limit, so tile stays null and every large enough
		// triangle is divided.
		if(openFile != null && openFile.length() > 0)
		{
			inputFlatFile = new File(openFile);

			if(inputFlatFile.exists() == false)
			{
				landReport.report(Reportable.WARNING,
						"範囲指定のファイル「" + openFile + "」がありません");
				return;
			}
		}
		TriPointTile tile = null;
		if(inputFlatFile != null)
		{
			int coordSystemNumber = tinTxtDivideInto0Dialog.getCoordSystemNumber();
			tile = DifferentExtensions.createTriPointTile(2,
					inputFlatFile.getAbsolutePath(), coordSystemNumber,
					checkInfo, appMediator);
			// A range file that cannot be turned into a tile ends the run before any TIN file is
			// touched.
			if(tile == null)
				return;
		}

		// A false value selects folder mode, where every listed file whose name has the txt
		// extension is processed in turn.
		if(tinTxtDivideInto0Dialog.isFileOrFolderFile() == false)
		{
			File folderMulti = new File(tinTxtDivideInto0Dialog.getOpenTinTxt());
			File[] textFileList = TXTFileUtil.listupTxtFiles(folderMulti, landReport);
			if(textFileList == null)
				return;

			String saveTinS = tinTxtDivideInto0Dialog.getSaveTinTxt();
			File saveTinMultiFolder = null;
			// With no save folder, saveSCurrent stays null for every file and that null is passed
			// to the writer.
			if(saveTinS != null && saveTinS.length() > 0)
				saveTinMultiFolder = new File(saveTinS);
			
			// measureCountAll, measureCountCurrent and measureString0 feed the progress display,
			// e.g. "3 / 10 a.txt" for the third of ten files.
			measureCountAll = textFileList.length;

			for(int ii = 0; ii < textFileList.length; ii++)
			{
				measureCountCurrent = ii;
		
				measureString0 = (ii + 1) + " / " + textFileList.length
							+ " " + textFileList[ii].getName();

				if(StringUtil.isSameExtension(textFileList[ii].getName(), "txt"))
				{
					File saveSCurrent = null;
					if(saveTinMultiFolder != null)
						saveSCurrent = new File(saveTinMultiFolder, textFileList[ii].getName());
					StringUtil.getBodyName(textFileList[ii].getName());
					process03(textFileList[ii], tile, saveSCurrent, checkInfo);
				}

				// Cancellation is checked only between files, so a file that has started is always
				// finished.
				if(measureCanceled == true)
					break;

				appMediator.showReportLastRow();
			}
		}
		else
		{
			// Single-file mode stops with a warning dialog when the input file does not exist.
			File tinFile = new File(tinTxtDivideInto0Dialog.getOpenTinTxt());

			if(tinFile.exists() == false)
			{
				appMediator.showWarningDialog(tinFile.getAbsolutePath() + "がありません");
				return;
			}

			File saveFile = null;
			String saveFileS = tinTxtDivideInto0Dialog.getSaveTinTxt();
			if(saveFileS != null && saveFileS.length() > 0)
				saveFile = new File(saveFileS);

			process03(tinFile, tile, saveFile, checkInfo);
		}

		if(measureCanceled == true)
		{
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}
		return;
	}

	/**
	 * 1つのTIN(.txt)ファイルの三角形を分割して保存する
	 * @param tinFile		読み込むTIN(.txt)ファイル
	 * @param tile			範囲指定のタイル（null なら全範囲）
	 * @param saveFile		保存するTIN(.txt)ファイル
	 * @param checkInfo		基準状線図
	 */
	private void process03(File tinFile, TriPointTile tile, File saveFile,
			CheckInfo checkInfo)
	{
		// A null or empty triangle array ends this file without writing anything; in folder mode
		// the next file is still processed.
		TriPoint[] triPoint =
			TINTxtReaderUtil.createTriPointArray(tinFile, landReport, true);

		if(triPoint == null || triPoint.length == 0)
		{
			ErrorLog.println(
				"TINTxtDivideInto0Action::process03 triPoint is null for " + tinFile.getAbsolutePath());
			return;
		}

		boolean b2 = tinTxtDivideInto0Dialog.isDivideInto2();
		boolean b3 = tinTxtDivideInto0Dialog.isDivideInto3();
		boolean b4 = tinTxtDivideInto0Dialog.isDivideInto4();

		double areaTarget = tinTxtDivideInto0Dialog.getAreaTarget();

		Point3d center = new Point3d();

		int counter00 = 0;	// 三次元の面積がゼロ
		int counter01 = 0;	// 三次元の面積が小さい
		int counter02 = 0;	// 範囲内ではない
		int counter03 = 0;	// 分割の対象
		int counter04 = 0;	// 分割後の総数

		// Reserves four entries per input triangle, so the list is sized up front for up to four
		// pieces from each one.
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(4 * triPoint.length);

		for(int ii = 0; ii < triPoint.length; ii++)
		{
			double areaI = triPoint[ii].getArea3D();
			// Triangles with zero or negative 3D area are neither divided nor copied, so they
			// vanish from the output.
			if(areaI <= 0)	// 三次元の面積
			{
				counter00++;
				continue;
			}

			// An areaTarget of zero or less turns this filter off; with areaTarget 10, a triangle
			// of area 4 is copied unchanged while one of area 12 goes on to be divided.
			if(areaTarget > 0
				&& areaI < areaTarget)
			{
				arrayList.add(triPoint[ii]);
				counter01++;
				continue;
			}
			if(tile != null)
			{
				// Only the triangle's center point is tested, so a triangle that straddles the
				// range edge is divided or kept as a whole.
				triPoint[ii].getCenter(center);
				if(tile.isInTriangle(center.x, center.y) == false)
				{
					arrayList.add(triPoint[ii]);
					counter02++;
					continue;
				}
			}

			TriPoint[] triPoint1 = null;
			if(b2)	// 二分割
				triPoint1 = TriPointUtil.divideIntoTwo(triPoint[ii],
							NUMBER_OF_DECIMAL_PLACE_3);
			else if(b3)
				triPoint1 = TriPointUtil.divideIntoThree(triPoint[ii],
							NUMBER_OF_DECIMAL_PLACE_3);
			else if(b4)
				triPoint1 = TriPointUtil.divideIntoFour(triPoint[ii],
							NUMBER_OF_DECIMAL_PLACE_3);
			else
			{
				// If no division mode is selected, the file is abandoned here and nothing is
				// saved, even for triangles already collected.
				ErrorLog.println(
					"TINTxtDivideInto0Action::process03 unknown divide into");
				return;
			}
			// counter03 counts divided source triangles and counter04 their pieces; e.g. 10
			// triangles each split into 3 give 10 and 30.
			if(triPoint1 != null)
			{
				counter03++;
				counter04 += triPoint1.length;

				for(int jj = 0; jj < triPoint1.length; jj++)
					arrayList.add(triPoint1[jj]);
			}
			else
			{
				ErrorLog.println(
					"TINTxtDivideInto0Action::process03 triPoint1 is null for ii=" + ii);
				// A triangle whose division fails is left out of the output rather than copied
				// unchanged.
				continue;
			}
		}
		// If every triangle was dropped, no output file is written.
		if(arrayList.isEmpty())
		{
			ErrorLog.println(
				"TINTxtDivideInto0Action::process03 arrayList is empty");
			return;
		}

		TriPoint[] triPointCurrent = TriPointUtil.systemArraycopy(arrayList);

		landReport.report(Reportable.REPORT, "三角ポリゴンの数...");
		landReport.report(Reportable.REPORT, "　三次元の面積がゼロ = " + Fmt.insertComma(counter00));
		landReport.report(Reportable.REPORT, "　三次元の面積が" + areaTarget + "より小さい = "
				 + Fmt.insertComma(counter01));
		landReport.report(Reportable.REPORT, "　範囲ポリゴン外 = " + Fmt.insertComma(counter02));
		landReport.report(Reportable.REPORT, "　分割の対象 = " + Fmt.insertComma(counter03));
		landReport.report(Reportable.REPORT, "　分割後の総数 = " + Fmt.insertComma(counter04));

		// The license flag is passed to the writer; without a license the confirmation dialog
		// warned that some information would be altered.
		TINTxtWriterUtil.saveTinTxt(triPointCurrent, saveFile, hasLicense, landReport);
	}
}
