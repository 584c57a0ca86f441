/*
 * Merges the triangle points of two TIN text inputs into one output file. In file mode it reads
 * the two chosen files; in folder mode it pairs same-named .txt files from two folders and writes
 * one merged file per name. processDialog or processDialogForBatch must run first, because the
 * later steps read their settings from the dialog they create. The steps then run in a fixed
 * chain, process00 to process03, then process04 for each pair and processSaveTinTxt, which appends
 * the points of the first input and then those of the second and writes them out.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class TINTxtInsidePolygon1Action extends WelraTroAction
{										// TIN(.txt)をポリゴンの内外に分ける(逆)
	private static final long serialVersionUID = 1L;
	/**
	 * Used both as the action's menu name and as the title of the dialog and the license
	 * confirmation.
	 */
	private static final String MENU_NAME = "TIN(.txt)\u3092\u30dd\u30ea\u30b4\u30f3\u306e\u5185\u5916\u306b\u5206\u3051\u308b(\u9006)";

	/**
	 * Created lazily by the first dialog call and reused after that; process02, process03 and
	 * processSaveTinTxt all read their settings from it.
	 */
	private TINTxtInsidePolygon1Dialog tinTxtInsidePolygon1Dialog;

	public TINTxtInsidePolygon1Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * Only ever raises the flag, so a license that becomes valid after construction takes effect
	 * on the next run, but the flag is never cleared here.
	 */
	private void processCheckLicense()
	{
		if (AppOpt.isLicenseOK())
		{
			hasLicense = true;
		}
	}

	/**
	 * Returns false if the user declines the no-license confirmation or closes the dialog without
	 * OK; true lets the framework go on to process00.
	 */
	@Override
	public boolean processDialog()
	{
		processCheckLicense();

		if (!hasLicense)
		{
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u30c7\u30fc\u30bf\u304c\u4fdd\u5b58\u3055\u308c\u307e\u305b\u3093"))
			{
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so it keeps its size and position.
		if (tinTxtInsidePolygon1Dialog == null)
		{
			tinTxtInsidePolygon1Dialog = new TINTxtInsidePolygon1Dialog(MENU_NAME, className, null, appMediator);
			tinTxtInsidePolygon1Dialog.initialize();
			tinTxtInsidePolygon1Dialog.pack();
			tinTxtInsidePolygon1Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			tinTxtInsidePolygon1Dialog.initialize();
		}

		tinTxtInsidePolygon1Dialog.setVisible(true);

		if (!tinTxtInsidePolygon1Dialog.isOK())
		{
			return false;
		}
		return true;
	}

	/**
	 * The first call passes the settings file to the dialog's constructor; later calls reload it
	 * through updateIni(true, file) before initialize, so each batch run uses that run's file
	 * without showing the dialog.
	 */
	public void processDialogForBatch(File file, Reportable landReport)
	{									// ダイアログを表示せずに設定を読込
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (tinTxtInsidePolygon1Dialog == null)
		{
			tinTxtInsidePolygon1Dialog = new TINTxtInsidePolygon1Dialog(MENU_NAME, className, file, appMediator);
			tinTxtInsidePolygon1Dialog.initialize();
			tinTxtInsidePolygon1Dialog.pack();
			tinTxtInsidePolygon1Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			tinTxtInsidePolygon1Dialog.updateIni(true, file);
			tinTxtInsidePolygon1Dialog.initialize();
		}
	}

	/**
	 * Returns true even when process03 stopped early on a warning or a cancel.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo2, Rect3d rect3d)
	{
		process01(checkInfo0, checkInfo2, rect3d);

		return true;
	}

	/**
	 * A missing license is only reported as a warning; processing goes on, and hasLicense is later
	 * passed to the writer.
	 */
	public void process01(CheckInfo checkInfo0, CheckInfo checkInfo2, Rect3d rect3d)
	{	 									// ライセンスのチェック
		if(!hasLicense)
		{
			landReport.report(Reportable.WARNING, menuName + " - \u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
		}
		process02(checkInfo0, checkInfo2, rect3d);
	}

	public void process02(CheckInfo checkInfo0, CheckInfo checkInfo2, Rect3d rect3d)
	{								// ダイアログで設定された内容を表示
		boolean firstClassCode = tinTxtInsidePolygon1Dialog.isFirstClassCode();
		landReport.report(Reportable.REPORT, "1\u5217\u76ee\u306f\u5206\u985e\u30b3\u30fc\u30c9 = " + firstClassCode);

		process03(checkInfo0, checkInfo2, rect3d);
	}

	/**
	 * isFileOrFolderFile picks the mode: false means both inputs and the output are folders, true
	 * means they are single files.
	 */
	public void process03(CheckInfo checkInfo0, CheckInfo checkInfo2, Rect3d rect3d)
	{								// ファイル読込＆保存
		if (!tinTxtInsidePolygon1Dialog.isFileOrFolderFile())
		{								// フォルダ

			// 入力フォルダ0のチェック
			String openTxt0 = tinTxtInsidePolygon1Dialog.getOpenTxt0();
			if ((openTxt0 == null) || (openTxt0.length() == 0))
			{
				landReport.report(Reportable.WARNING, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			// Each input folder must be given, exist, be a directory and hold at least one .txt
			// file; any failure reports a warning and ends the whole run.
			File folder0 = new File(openTxt0);
			if (!folder0.exists())
			{
				landReport.report(Reportable.WARNING, folder0 + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			if (!folder0.isDirectory())
			{
				landReport.report(Reportable.WARNING, folder0 + " \u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			// 入力フォルダ0の .txtファイル
			File[] fileOpenTxt0 = TXTFileUtil.listupTxtFiles(folder0, landReport);
			if ((fileOpenTxt0 == null) || (fileOpenTxt0.length == 0))
			{
				landReport.report(Reportable.WARNING, folder0 + " \u30d5\u30a9\u30eb\u30c0\u306b.txt\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			landReport.report(Reportable.REPORT, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0 " + folder0.getAbsolutePath());
			// 入力フォルダ1のチェック
			String openTxt1 = tinTxtInsidePolygon1Dialog.getOpenTxt1();
			if ((openTxt1 == null) || (openTxt1.length() == 0))
			{
				landReport.report(Reportable.WARNING, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			File folder1 = new File(openTxt1);
			if (!folder1.exists())
			{
				landReport.report(Reportable.WARNING, folder1 + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			if (!folder1.isDirectory())
			{
				landReport.report(Reportable.WARNING, folder1 + " \u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			// 入力フォルダ1の .txtファイル
			File[] fileOpenTxt1 = TXTFileUtil.listupTxtFiles(folder1, landReport);
			if ((fileOpenTxt1 == null) || (fileOpenTxt1.length == 0))
			{
				landReport.report(Reportable.WARNING, folder1 + " \u30d5\u30a9\u30eb\u30c0\u306b.txt\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			landReport.report(Reportable.REPORT, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0 " + folder1.getAbsolutePath());

			// 出力フォルダのチェック
			File fileSaveTxt = null;
			String saveTxt = tinTxtInsidePolygon1Dialog.getSaveTxt();
			if ((saveTxt != null) && (saveTxt.length() > 0))
			{
				fileSaveTxt = new File(saveTxt);
				if (!fileSaveTxt.exists())
				{
					landReport.report(Reportable.WARNING, saveTxt + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");
					return;
				}
				if (!fileSaveTxt.isDirectory())
				{
					landReport.report(Reportable.WARNING, saveTxt + " \u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
					return;
				}
				landReport.report(Reportable.REPORT, "\u51fa\u529b\u30d5\u30a9\u30eb\u30c0 " + fileSaveTxt.getAbsolutePath());
			}

			// 両フォルダのファイル名の一覧を作成
			HashSet<String> hashSet = new HashSet<String>();
			for (int i = 0; i < fileOpenTxt0.length; i++)
			{
				hashSet.add(fileOpenTxt0[i].getName());
			}
			for (int i = 0; i < fileOpenTxt1.length; i++)
			{
				String name = fileOpenTxt1[i].getName();
				if (!hashSet.contains(name))
				{
					hashSet.add(name);
				}
			}

			Chk.wrt("TINTxtInsidePolygon1Action::process03 fileOpenTxt0.length = " + fileOpenTxt0.length);
			Chk.wrt("TINTxtInsidePolygon1Action::process03 fileOpenTxt1.length = " + fileOpenTxt1.length);
			Chk.wrt("TINTxtInsidePolygon1Action::process03 hashSet.size = " + hashSet.size());

			String[] nameArray = StringUtil.systemArraycopy(hashSet);
			// Sorting fixes the processing and progress order; the set itself has no order.
			Arrays.sort(nameArray);

			measureCountAll = nameArray.length;
			for (int i = 0; i < nameArray.length; i++)
			{
				measureCountCurrent = i;
				// Progress text such as "2 / 3 b.txt" for the second of three names.
				measureString0 = (i + 1) + " / " + nameArray.length + " " + nameArray[i];
				File file0 = null;
				File file1 = null;
				for (int j = 0; j < fileOpenTxt0.length; j++)
				{
					// The lookup ignores case, while the name set compares exactly, so a name may
					// match a file whose name differs in case.
					if (fileOpenTxt0[j].getName().compareToIgnoreCase(nameArray[i]) == 0)
					{
						file0 = fileOpenTxt0[j];
						break;
					}
				}
				for (int j = 0; j < fileOpenTxt1.length; j++)
				{
					if (fileOpenTxt1[j].getName().compareToIgnoreCase(nameArray[i]) == 0)
					{
						file1 = fileOpenTxt1[j];
						break;
					}
				}
				// A name with no file in either folder is only logged and skipped.
				if ((file0 == null) && (file1 == null))
				{
					ErrorLog.println("TINTxtInsidePolygon1Action::process03 both file0 file1 is null");
				}
				else
				{
					// 出力ファイル名は一覧のファイル名を使う
					process04(file0, file1, new File(fileSaveTxt, nameArray[i]), checkInfo0);
					// Cancel is checked only between pairs, so the current pair is always finished
					// first.
					if (measureCanceled)
					{
						return;
					}
				}
			}
		}
		else
		{								// ファイル
			// In file mode both inputs must be given and exist; unlike folder mode, the output
			// path is not checked here.
			String openTxt0 = tinTxtInsidePolygon1Dialog.getOpenTxt0();
			if ((openTxt0 == null) || (openTxt0.length() == 0))
			{
				landReport.report(Reportable.WARNING, "\u5165\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			File fileOpenTxt0 = new File(openTxt0);
			if (!fileOpenTxt0.exists())
			{
				landReport.report(Reportable.WARNING, fileOpenTxt0.getAbsolutePath() + "\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}

			String openTxt1 = tinTxtInsidePolygon1Dialog.getOpenTxt1();
			if ((openTxt1 == null) || (openTxt1.length() == 0))
			{
				landReport.report(Reportable.WARNING, "\u5165\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			File fileOpenTxt1 = new File(openTxt1);
			if (!fileOpenTxt1.exists())
			{
				landReport.report(Reportable.WARNING, fileOpenTxt1.getAbsolutePath() + "\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}

			File fileSaveTxt = null;
			String saveTxt = tinTxtInsidePolygon1Dialog.getSaveTxt();
			if ((saveTxt != null) && (saveTxt.length() > 0))
			{
				fileSaveTxt = new File(saveTxt);
			}
			process04(fileOpenTxt0, fileOpenTxt1, fileSaveTxt, checkInfo0);
		}
	}

	/**
	 * In folder mode either file may be null when a name exists in only one folder; a null file,
	 * or one whose reader returns null, adds no points.
	 */
	private void process04(File fileOpenTxt0, File fileOpenTxt1, File fileSaveTxt, CheckInfo checkInfo0)
	{									// TXTファイルの読み込み＆作成＆保存
		// 両ファイルのTriPointをまとめるArrayList
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(1000*1000);
		if (fileOpenTxt0 != null)
		{
			TriPoint []triPoint = TINTxtReaderUtil.createTriPointArray(fileOpenTxt0, landReport, true);
			if (triPoint != null)
			{
				Chk.wrt("TINTxtInsidePolygon1Action::process04 fileOpenTxt0 triPoint.length = " + Fmt.insertComma(triPoint.length));
				for (int i = 0; i < triPoint.length; i++)
				{
					// The first input's points are appended before the second's, so the output
					// keeps that order.
					arrayList.add(triPoint[i]);
				}
			}
		}
		if (fileOpenTxt1 != null)
		{
			TriPoint []triPoint = TINTxtReaderUtil.createTriPointArray(fileOpenTxt1, landReport, true);
			if (triPoint != null)
			{
				Chk.wrt("TINTxtInsidePolygon1Action::process04 fileOpenTxt1 triPoint.length = " + Fmt.insertComma(triPoint.length));
				for (int i = 0; i < triPoint.length; i++)
				{
					arrayList.add(triPoint[i]);
				}
			}
		}
		Chk.wrt("TINTxtInsidePolygon1Action::process04 arrayList.size = " + Fmt.insertComma(arrayList.size()));

		processSaveTinTxt(arrayList, fileSaveTxt, checkInfo0);
		// Runs after every pair, including one that wrote nothing.
		appMediator.showReportLastRow();
	}

	private void processSaveTinTxt(ArrayList<TriPoint> arrayList, File fileSaveTxt, CheckInfo checkInfo0)
	{
		// If neither input gave any points, nothing is written and no warning is reported.
		if (arrayList.isEmpty())
		{
			return;
		}

		TriPoint[] triPoint = TriPointUtil.systemArraycopy(arrayList);
		boolean isFirstClassCode = tinTxtInsidePolygon1Dialog.isFirstClassCode();
		// The writer receives the license flag along with the first-column class-code setting read
		// from the dialog.
		TINTxtWriterUtil.saveTinTxt(triPoint, fileSaveTxt, isFirstClassCode, hasLicense, landReport);
	}
}
