/*
 * Shifts the X, Y and Z coordinates of each DXF file in an input folder by fixed offsets from a
 * dialog and writes each file under its own name into an output folder. The shift is applied
 * either to the whole drawing or only to the layers named in the dialog. processDialog handles the
 * license prompt and the reused dialog. process01 checks the folders, reports the settings once
 * and loops over the files. process02 reads, shifts and saves one file, setting the output
 * decimals.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * DXFのXYZ座標を平行移動する。
 */
public class DXFTranslate3DAction extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "DXFのXYZ座標を平行移動";

	/**
	 * DXFのXYZ座標を平行移動するダイアログ。
	 */
	private DXFTranslate3DDialog dxfTranslate3DDialog;

	/**
	 * コンストラクタである。
	 */
	public DXFTranslate3DAction(boolean disposed, AppMediator appMediator)
	{
		// The disposed flag is passed to the superclass unchanged.
		super(MENU_NAME, disposed, appMediator);
	}

	/**
	 * ダイアログを処理する。
	 * 対象解析は行わない。
	 * @return true:ダイアログOK、false:ダイアログNG
	 */
	public boolean processDialog()
	{
		// ライセンスの確認
		if(AppOpt.isLicenseOK())
		{
			// ライセンスがある。
			hasLicense = true;
		}
		// This method only sets hasLicense to true, never to false. When hasLicense is false, the
		// user must accept saving only part of the data, or the action stops.
		if(!hasLicense)
		{
			if(!appMediator.showConfirmDialog(
				MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしか保存しません"))
			{
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if(dxfTranslate3DDialog == null)
		{
			dxfTranslate3DDialog = new DXFTranslate3DDialog(
				MENU_NAME, appMediator);
			dxfTranslate3DDialog.initialize();
			dxfTranslate3DDialog.pack();
			dxfTranslate3DDialog.setLocationToCenter(landFrame);
		}
		else
		{
			dxfTranslate3DDialog.initialize();
		}
		dxfTranslate3DDialog.show();
		if(!dxfTranslate3DDialog.isOK())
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
		File dxfOpenDir = new File(dxfTranslate3DDialog.getOpenDxf());
		File[] dxfOpenFiles = DXFFileUtil.listupDxfFiles(
			dxfOpenDir, landReport);
		if(dxfOpenFiles == null)
		{
			// ファイル一覧ないので、処理する必要がない。
			return;
		}
		
		// 出力DXFディレクトリ
		File dxfSaveDir = new File(dxfTranslate3DDialog.getSaveDxf());
		// ディレクトリが存在するか。
		if(!dxfSaveDir.exists())
		{
			landReport.report(Reportable.WARNING,
				"出力DXFファイル保存フォルダ" + dxfSaveDir.getAbsolutePath()
				+ "がありません");
			// ディレクトリがないので、処理できない
			return;
		}

		landReport.report(Reportable.REPORT,
			"全てのレイヤ=" + dxfTranslate3DDialog.isLayerWhole());
		landReport.report(Reportable.REPORT,
			"レイヤ名指定=" + dxfTranslate3DDialog.isLayerSelected());
		if(dxfTranslate3DDialog.isLayerSelected())
		{
			// The layer names may be null; in that case they are simply not listed, and process02
			// later skips each file.
			String[] layerName = dxfTranslate3DDialog.getLayerName();
			if(layerName != null)
			{
				for(int i = 0; i < layerName.length; i++)
				{
					landReport.report(Reportable.REPORT,
						" 「" + layerName[i] + "」");
				}
			}
		}
		landReport.report(Reportable.REPORT,
			"平行移動量 X = " + dxfTranslate3DDialog.getTranslateX());
		landReport.report(Reportable.REPORT,
			"平行移動量 Y = " + dxfTranslate3DDialog.getTranslateY());
		landReport.report(Reportable.REPORT,
			"平行移動量 Z = " + dxfTranslate3DDialog.getTranslateZ());
		landReport.report(Reportable.REPORT,
			"出力DXFの小数点以下桁数(X)="
			+ dxfTranslate3DDialog.getDecimalPlaceX());
		// The Y line reports getDecimalPlaceX because process02 uses the X decimal setting for Y
		// as well.
		landReport.report(Reportable.REPORT,
			"出力DXFの小数点以下桁数(Y)="
			+ dxfTranslate3DDialog.getDecimalPlaceX());
		landReport.report(Reportable.REPORT,
			"出力DXFの小数点以下桁数(Z)="
			+ dxfTranslate3DDialog.getDecimalPlaceZ());

		// Progress counts run from zero, while the label counts from one, as in "2 / 5 name".
		measureCountAll = dxfOpenFiles.length;
		// 入力DXFファイル
		for(int i = 0; i < dxfOpenFiles.length; i++)
		{
			// 進行状況
			measureCountCurrent = i;
			measureString0 = "" + (i + 1) + " / " + dxfOpenFiles.length +
					" " + dxfOpenFiles[i].getName();
			process02(dxfOpenFiles[i], dxfSaveDir, ci);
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
	 * ファイルを取り込んで、座標を平行移動して、DXFファイルを出力する。
	 * @param dxfOpenFile 入力DXFファイル
	 * @param dxfSaveDir 出力DXFフォルダ
	 * @param ci コア対象情報
	 */
	private void process02(
		File dxfOpenFile, File dxfSaveDir, CheckInfo ci)
	{
		landReport.report(Reportable.SEPARATOR, "");
		landReport.report(Reportable.REPORT,
				"" + dxfOpenFile.getAbsolutePath());

		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(
			dxfOpenFile, appMediator);
		if(dxfData == null)
		{
			return;
		}
		
		// The offsets are read again for each file from the same dialog, so every file receives
		// the same shift.
		double translateX = dxfTranslate3DDialog.getTranslateX();
		double translateY = dxfTranslate3DDialog.getTranslateY();
		double translateZ = dxfTranslate3DDialog.getTranslateZ();
		landReport.report(Reportable.REPORT,
			"変換開始…");
		// In named-layer mode, a null or empty name list, or a file without layers, skips the file
		// without writing it. Names go into a set for exact matching: with names {"A", "B"} and
		// file layers A and C, only layer A moves. A file where no layer matches is still written
		// unchanged.
		if(!dxfTranslate3DDialog.isLayerWhole())
		{
			// 指定されたレイヤだけ変換すること。
			String[] layerNameArray = dxfTranslate3DDialog.getLayerName();
			if(layerNameArray == null || layerNameArray.length == 0)
			{
				ErrorLog.println(
					"DXFTranslate3DAction"
					+ "::process02 null layerName");
				return;
			}
			// Chk.wrt lines only trace the name lists and matches; they do not affect the result.
			Chk.wrt(
				"DXFTranslate3DAction"
				+ "::process02 layerName.length=" + layerNameArray.length);
			HashSet layerNameSet = new HashSet();
			for(int i = 0; i < layerNameArray.length; i++)
			{
				Chk.wrt(
					"DXFTranslate3DAction"
						+ "::process02 dialog layerName=["
						+ layerNameArray[i]);
				layerNameSet.add(layerNameArray[i]);
			}
			DXFLayer[] dxfLayer = dxfData.getDxfLayer();
			if(dxfLayer == null || dxfLayer.length == 0)
			{
				ErrorLog.println(
					"DXFTranslate3DAction"
					+ "::process02 null dxfLayer");
				return;
			}
			for(int i = 0; i < dxfLayer.length; i++)
			{
				Chk.wrt(
					"DXFTranslate3DAction"
					+ "::process02 layerName=["
					+ dxfLayer[i].getLayerName() + "]");
				if(layerNameSet.contains(dxfLayer[i].getLayerName()))
				{
					Chk.wrt(
						"DXFTranslate3DAction"
						+ "::process02 match layerName=["
						+ dxfLayer[i].getLayerName() + "]");
					dxfLayer[i].translate(translateX, translateY, translateZ);
					landReport.report(Reportable.REPORT,
						" 平行移動 レイヤ名=「"
						+ dxfLayer[i].getLayerName() + "」");
				}
			}
		}
		else
		{
			// 全部変換する
			dxfData.translate(translateX, translateY, translateZ);
		}
		// Both branches reach updateDataRect before the decimals are set and the file is written.
		dxfData.updateDataRect();
		landReport.report(Reportable.REPORT,
			"変換終了");
		
		int decimalPlaceX = dxfTranslate3DDialog.getDecimalPlaceX();
		// Y always takes the X decimal setting, because the dialog's Y value is never read.
		int decimalPlaceY = decimalPlaceX;
		int decimalPlaceZ = dxfTranslate3DDialog.getDecimalPlaceZ();
		dxfData.setDecimals(decimalPlaceX, decimalPlaceY, decimalPlaceZ);
		
		// 出力DXFファイル
		File dxfSaveFile = new File(dxfSaveDir, dxfOpenFile.getName());
		
		ArrayList[][] pageI = null;
		/** 試用版 */
		boolean trialMode = !hasLicense;
		// Without a license the file is written in trial mode; if writing fails, no save message
		// is reported.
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
