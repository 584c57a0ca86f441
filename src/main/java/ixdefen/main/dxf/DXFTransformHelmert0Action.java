/*
 * Applies a Helmert transform (translation, uniform scaling and rotation) to the XY coordinates of
 * either one DXF file or every DXF file in a folder. processDialog records whether the license is
 * missing and collects the parameters in a dialog that is reused across runs. process01 builds a
 * 3x3 matrix from those parameters and reports it. It then either loops over a folder, naming each
 * output after its input, or handles a single input and output path. process02 reads one file,
 * applies the matrix, sets the coordinate decimals and writes the result, in trial mode if the
 * license is missing.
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
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DXFのXY座標をヘルマート変換する。
 */
public class DXFTransformHelmert0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DXFのXY座標をヘルマート変換";

	/** ダイアログ */
	private DXFTransformHelmert0Dialog dxfTransformHelmert0Dialog;

	/**
	 * ライセンスが設定されていなくて、一部のデータしか保存しないこと。
	 */
	private boolean licenseMissing = false;

	/**
	 * コンストラクタである。
	 */
	public DXFTransformHelmert0Action(AppMediator appMediator)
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
		// licenseMissing is only ever set to true, and never back to false, so once an unlicensed
		// run is confirmed it stays true for this instance.
		if(!AppOpt.isLicenseOK())
		{
			if(!appMediator.showConfirmDialog(
				MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしか保存しません"))
			{
				return false;
			}
			
			// ライセンスがない
			licenseMissing = true;
		}

		LandFrame landFrame = appMediator.getLandFrame();
		if(dxfTransformHelmert0Dialog == null)
		{
			dxfTransformHelmert0Dialog = new DXFTransformHelmert0Dialog(
				MENU_NAME, appMediator);
			dxfTransformHelmert0Dialog.initialize();
			dxfTransformHelmert0Dialog.pack();
			dxfTransformHelmert0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			dxfTransformHelmert0Dialog.initialize();
		}
		// isOK is read right after setVisible(true); if the user does not confirm, process00 is
		// not reached.
		dxfTransformHelmert0Dialog.setVisible(true);
		if(!dxfTransformHelmert0Dialog.isOK())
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
		CheckInfo ci,  CheckInfo ciRefer, GeoStateEdit ciEdit)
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
		// The translation moves the point (X0, Y0) to (X1, Y1) in mathematical X/Y axes. It is
		// combined with the scaling ratio and the rotation into one matrix.
		double poMv0x = dxfTransformHelmert0Dialog.getTranslateX0();
		double poMv1x = dxfTransformHelmert0Dialog.getTranslateX1();
		double poMv0y = dxfTransformHelmert0Dialog.getTranslateY0();
		double poMv1y = dxfTransformHelmert0Dialog.getTranslateY1();
		double poScRt = dxfTransformHelmert0Dialog.getScalingRatio();
		// The dialog gives the angle in degrees, and it is converted with Math.toRadians before
		// building the matrix, so 90 becomes about 1.5708.
		double poPiAg = dxfTransformHelmert0Dialog.getRotationDegree();
		landReport.report(Reportable.REPORT, "平行移動 移動元 数学X " + poMv0x);
		landReport.report(Reportable.REPORT, "平行移動 移動先 数学X " + poMv1x);
		landReport.report(Reportable.REPORT, "平行移動 移動元 数学Y " + poMv0y);
		landReport.report(Reportable.REPORT, "平行移動 移動先 数学Y " + poMv1y);
		landReport.report(Reportable.REPORT, "拡大率 " + poScRt);
		landReport.report(Reportable.REPORT, "回転角度 " + poPiAg);

		// 行列に変換する。
		double[][] helmert = Geom2d.getMatrixHelmert(
			poMv0x, poMv0y, poMv1x, poMv1y, poScRt, Math.toRadians(poPiAg));
		// The matrix is indexed up to [2][2], so getMatrixHelmert must return at least 3x3. Each
		// entry is reported rounded to 3 decimals.
		landReport.report(Reportable.REPORT,
			"変換行列\t" + Fmt.fmt(helmert[0][0], 3) +
			"\t" + Fmt.fmt(helmert[0][1], 3) +
			"\t" + Fmt.fmt(helmert[0][2], 3));
		landReport.report(Reportable.REPORT,
			"変換行列\t" + Fmt.fmt(helmert[1][0], 3) +
			"\t" + Fmt.fmt(helmert[1][1], 3) +
			"\t" + Fmt.fmt(helmert[1][2], 3));
		landReport.report(Reportable.REPORT,
			"変換行列\t" + Fmt.fmt(helmert[2][0], 3) +
			"\t" + Fmt.fmt(helmert[2][1], 3) +
			"\t" + Fmt.fmt(helmert[2][2], 3));

		// フォルダ指定の場合
		if(!dxfTransformHelmert0Dialog.isFileOrFolderFile())
		{
			// 入力DXFフォルダ
			File dataDir = new File(dxfTransformHelmert0Dialog.getOpenDxf());
			// 入力DXFファイルのリスト
			File[] dxfOpenFiles = DXFFileUtil.listupDxfFiles(
				dataDir, landReport);
			// This is the folder branch. A null list ends the run, and the output folder must
			// exist before any file is processed.
			if(dxfOpenFiles == null)
			{
				// ファイル一覧ないので、処理する必要がない。
				return;
			}

			// 出力DXFディレクトリ
			File dxfSaveDir = new File(dxfTransformHelmert0Dialog.getSaveDxf());
			// ディレクトリが存在するか。
			if(!dxfSaveDir.exists())
			{
				landReport.report(Reportable.WARNING,
					"出力DXFファイル保存フォルダ" + dxfSaveDir.getAbsolutePath()
					+ "がありません");
				// ディレクトリがないので、処理できない
				return;
			}

			measureCountAll = dxfOpenFiles.length;
			// 入力DXFファイル
			for(int i = 0; i < dxfOpenFiles.length; i++)
			{
				measureCountCurrent = i;
				measureString0 = "" + (i + 1) + " / " + dxfOpenFiles.length +
						" " + dxfOpenFiles[i].getName();
				// 出力DXFファイル
				File dxfSaveFile = new File(
					dxfSaveDir, dxfOpenFiles[i].getName());
				// Unlike the single-file branch, each output file here takes the input's name
				// inside the output folder.
				process02(dxfOpenFiles[i], helmert,
					dxfSaveFile, ci);
				if(measureCanceled)
				{
					// 処理をキャンセルする。
					return;
				}
				// レポートの最終行を表示する。
				appMediator.showReportLastRow();
			}
			// The return stops the single-file code below from running after a folder run.
			return;
		}
		
		// 入力DXFファイル
		File dataFile = new File(dxfTransformHelmert0Dialog.getOpenDxf());
		// 入力DXFファイルの存在
		if(!dataFile.exists())
		{
			// In single-file mode the input must both exist and be a regular file; either failure
			// is reported as a warning and nothing is written.
			landReport.report(Reportable.WARNING,
				"入力ファイル「" + dataFile.getAbsolutePath() + "」がありません");
			// ファイルがないので、処理できない
			return;
		}
		// 入力DXFファイルか。
		if(!dataFile.isFile())
		{
			landReport.report(Reportable.WARNING,
				"入力ファイル「" + dataFile.getAbsolutePath() + "」は"
				+ "ファイルではありません");
			// ファイルではないので、処理できない
			return;
		}
		
		// 出力DXFファイル
		String saveDxfStr = dxfTransformHelmert0Dialog.getSaveDxf();
		
		// 拡張子がないなら補う。
		if(!StringUtil.isSameExtension(saveDxfStr, "dxf"))
		{
			// For example, "out" becomes "out.dxf"; a path that StringUtil already reports as
			// having the dxf extension is kept as it is.
			saveDxfStr = saveDxfStr + ".dxf";
		}
		// 出力DXFファイル
		File dxfSaveFile = new File(saveDxfStr);
		
		// 進行状況
		measureCountCurrent = 0;
		// Only measureCountCurrent and the label are set in this branch; measureCountAll is not
		// assigned.
		measureString0 = dataFile.getName();
		// 出力DXFファイル
		process02(dataFile, helmert, dxfSaveFile, ci);
	}

	/**
	 * ファイルを取り込んで、座標を変換して、DXFファイルを出力する。
	 * @param dxfOpenFile 入力DXFファイル
	 * @param helmert ヘルマート変換で計算された行列
	 * @param dxfSaveFile 出力DXFファイル
	 * @param ci コア対象情報
	 */
	private void process02(
		File dxfOpenFile, double[][] helmert, File dxfSaveFile, CheckInfo ci)
	{
		landReport.report(Reportable.SEPARATOR, "");
		landReport.reportOpen(dxfOpenFile);

		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(
			dxfOpenFile, appMediator);
		if(dxfData == null)
		{
			return;
		}

		// The whole drawing is multiplied by the matrix, then updateDataRect runs before the
		// decimals are set.
		dxfData.transform(helmert);
		dxfData.updateDataRect();

		// X座標とY座標とZ座標の小数点以下桁数
		int decimalPlaceX = dxfTransformHelmert0Dialog.getDecimalPlaceX();
		// The dialog has no separate Y setting, so Y always uses the same number of decimals as X.
		int decimalPlaceY = decimalPlaceX;
		int decimalPlaceZ = dxfTransformHelmert0Dialog.getDecimalPlaceZ();
		dxfData.setDecimals(decimalPlaceX, decimalPlaceY, decimalPlaceZ);
		// DXFファイルの保存
		ArrayList[][] pageRangePageStartList = null;
		/** 試用版 */
		boolean isTrial = licenseMissing;
		// If writing fails, the method returns without reporting a save.
		if(!dxfData.writeToFile(
				dxfSaveFile.getAbsolutePath(), pageRangePageStartList,
				isTrial, landReport))
		{
			// DXFファイルを保存できない
			return;
		}

		// ファイル保存
		landReport.reportSave(dxfSaveFile);
	}
}
