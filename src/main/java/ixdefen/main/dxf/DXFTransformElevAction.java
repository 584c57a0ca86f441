/*
 * Applies a linear function to the Z coordinate of every DXF file in an input folder and writes
 * each result under the same file name into an output folder. The function is defined by two pairs
 * of elevations: two source values and the two destination values they map to. processDialog must
 * run first, because it records the license state in hasLicense and fills the dialog whose values
 * process01 reads later. process00 calls process01, which checks the folders, derives the slope
 * and intercept, and calls process02 for each file while updating the progress fields. process02
 * reads, transforms and saves a single file.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

/**
 * DXFのZ座標を一次関数変換する。
 */
public class DXFTransformElevAction extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "DXFのZ座標を一次関数変換";

	/**
	 * DXFのZ座標を一次関数変換するダイアログ。
	 */
	private DXFTransformElevDialog dxfTransformElevDialog;

	/**
	 * コンストラクタである。
	 */
	public DXFTransformElevAction(AppMediator appMediator)
	{
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを処理する。
	 * 対象解析は行わない。
	 * @return true:ダイアログOK、false:ダイアログNG
	 */
	public boolean processDialog()
	{
		// Without a license the user must confirm that only part of the data will be saved, and
		// declining cancels the action before the dialog opens. hasLicense is assigned in both
		// branches, so each run reflects the current license state.
		if(!AppOpt.isLicenseOK())
		{
			if(!appMediator.showConfirmDialog(
				MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしか保存しません"))
			{
				return false;
			}
			
			// ライセンスがない
			hasLicense = false;
		}
		else
		{
			// ライセンスがある。
			hasLicense = true;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only on the first run; later runs reuse the
		// same instance and only call initialize again.
		if(dxfTransformElevDialog == null)
		{
			dxfTransformElevDialog = new DXFTransformElevDialog(
				MENU_NAME, appMediator);
			dxfTransformElevDialog.initialize();
			dxfTransformElevDialog.pack();
			dxfTransformElevDialog.setLocationToCenter(landFrame);
		}
		else
		{
			dxfTransformElevDialog.initialize();
		}
		dxfTransformElevDialog.show();
		if(!dxfTransformElevDialog.isOK())
		{
			return false;
		}
		return true;
	}

	/**
	 * 解析を処理する。
	 * @param ci コア対象情報
	 * @param ciRefer 参照対象情報
	 * @param ciEdit 編集対象情報
	 * @return true:成功 false:失敗
	 */
	public boolean process00(
		CheckInfo ci, CheckInfo ciRefer, GeoStateEdit ciEdit)
	{
		// 入力DXFファイルを変換する。
		process01(ci);
		return true;
	}

	/**
	 * 入力DXFファイルを変換する。
	 * @param ci コア対象情報
	 */
	private void process01(CheckInfo ci)
	{
		// 入力DXFディレクトリから、入力DXFファイルをリスト
		File dataLDir = new File(dxfTransformElevDialog.getOpenDxf());
		// A null list ends the run. Only null is checked here, so an empty array just leads to a
		// loop that runs zero times.
		File[] dxfOpenFiles = DXFFileUtil.listupDxfFiles(dataLDir, landReport);
		if(dxfOpenFiles == null)
		{
			// ファイル一覧ないので、処理する必要がない。
			return;
		}
		
		// 出力DXFディレクトリ
		File dxfSaveDir = new File(dxfTransformElevDialog.getSaveDxf());
		// ディレクトリが存在するか。
		if(!dxfSaveDir.exists())
		{
			landReport.report(Reportable.WARNING,
				"出力DXFファイル保存フォルダ" + dxfSaveDir.getAbsolutePath()
				+ "がありません");
			// ディレクトリがないので、処理できない
			return;
		}

		double src0 = dxfTransformElevDialog.getSrc0();
		double src1 = dxfTransformElevDialog.getSrc1();
		double dst0 = dxfTransformElevDialog.getDst0();
		double dst1 = dxfTransformElevDialog.getDst1();
		landReport.report(Reportable.REPORT,
			"ダイアログでの指定");
		landReport.report(Reportable.REPORT, " 変換元1点目 " + src0);
		landReport.report(Reportable.REPORT, " 変換元2点目 " + src1);
		landReport.report(Reportable.REPORT, " 変換先1点目 " + dst0);
		landReport.report(Reportable.REPORT, " 変換先2点目 " + dst1);
		// The two points are (source, destination) pairs: (src0, dst0) and (src1, dst1). On
		// success Geom2d leaves the line A*x + B*y + C = 0 in its static fields, which are read
		// straight afterwards before any other Geom2d call can overwrite them.
		if(!Geom2d.getLineCoefficient(src0, dst0, src1, dst1))
		{
			landReport.report(Reportable.WARNING,
				"変換パラメータが計算できません");
			// 変換パラメータが計算できない
			return;
		}
		
		// 変換の係数
		double coefficientA = Geom2d.coefficientA;
		double coefficientB = Geom2d.coefficientB;
		double coefficientC = Geom2d.coefficientC;
		landReport.report(Reportable.REPORT,
			"変換のパラメータ A * x + B * y + C = 0");
		landReport.report(Reportable.REPORT,
			" 変換のパラメータ A = " + coefficientA);
		landReport.report(Reportable.REPORT,
			" 変換のパラメータ B = " + coefficientB);
		landReport.report(Reportable.REPORT,
			" 変換のパラメータ C = " + coefficientC);

		// 変換の一次関数
		// y = -A/B * x -C/B
		if(coefficientB == 0.0)
		{
			// With B equal to zero the line cannot be solved for y, so dividing by B below would
			// be meaningless.
			landReport.report(Reportable.WARNING,
				"変換パラメータBがゼロで、変換できません");
			// 変換パラメータBがゼロなので、変換できない
			return;
		}
		// Worked example: the points (0, 10) and (100, 210) give slope line01A = 2 and intercept
		// line01B = 10 for any scaling of A, B and C, so an elevation of 50 becomes 110.
		double line01A = -coefficientA / coefficientB;
		double line01B = -coefficientC / coefficientB;
		landReport.report(Reportable.REPORT,
			"変換のパラメータ y = A * x + B");
		landReport.report(Reportable.REPORT,
			" 変換のパラメータ A = " + line01A);
		landReport.report(Reportable.REPORT,
			" 変換のパラメータ B = " + line01B);

		// measureCountCurrent is zero-based while the label is one-based, so the first of three
		// files shows as "1 / 3 name".
		measureCountAll = dxfOpenFiles.length;
		// 入力DXFファイル
		for(int i = 0; i < dxfOpenFiles.length; i++)
		{
			// 進行状況
			measureCountCurrent = i;
			measureString0 = "" + (i + 1) + " / " + dxfOpenFiles.length +
					" " + dxfOpenFiles[i].getName();
			process02(
				dxfOpenFiles[i], line01A, line01B, dxfSaveDir, ci);
			// Cancellation is checked only after process02 returns, so the current file is
			// finished and saved before the loop stops.
			if(measureCanceled)
			{
				// 処理をキャンセルする。
				return;
			}
			// レポートの最終行を表示する。
			appMediator.showReportLastRow();
		}
	}
	
	/**
	 * ファイルを取り込んで、Z座標を変換して、DXFファイルを出力する。
	 * @param dxfOpenFile 入力DXFファイル
	 * @param line01A 元のZから変換後のZを求める一次関数のA係数
	 * @param line01B 元のZから変換後のZを求める一次関数のB係数
	 * @param dxfSaveDir 出力DXFフォルダ
	 * @param ci コア対象情報
	 */
	private void process02(
		File dxfOpenFile, double line01A, double line01B,
		File dxfSaveDir, CheckInfo ci)
	{
		landReport.report(Reportable.SEPARATOR, "");
		landReport.report(Reportable.REPORT,
				"" + dxfOpenFile.getAbsolutePath());

		// If reading fails, the method returns null and only this file is skipped; the caller's
		// loop continues with the next file.
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(
			dxfOpenFile, appMediator);
		if(dxfData == null)
		{
			return;
		}

		landReport.report(Reportable.REPORT,
			"変換開始…");
		// updateDataRect is called after the Z values change and before the file is written.
		dxfData.transformZ(line01A, line01B);
		dxfData.updateDataRect();
		landReport.report(Reportable.REPORT,
			"変換終了");

		// 出力DXFファイル
		File dxfSaveFile = new File(dxfSaveDir, dxfOpenFile.getName());
		
		ArrayList[][] pageI = null;
		/** 試用版 */
		boolean trialMode = !hasLicense;
		// trialMode is true when there is no license, which matches the warning that only part of
		// the data is saved. If the write fails, the save message is not reported.
		if(!dxfData.writeToFile(
				dxfSaveFile.getAbsolutePath(), pageI, trialMode, landReport))
		{
			// DXFファイルを保存できない
			return;
		}

		// ファイル保存
		landReport.report(Reportable.REPORT,
			"ファイル[" + dxfSaveFile.getAbsolutePath()
			+ "]を保存しました");
	}
}
