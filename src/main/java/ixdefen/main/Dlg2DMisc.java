/*
 * Static helpers called from the 2D panel's menu. processSetBl converts the last single-tap
 * position from plane rectangular coordinates to latitude and longitude through BL2XY, passes the
 * degrees to the 2D dialog panel and brings that dialog forward. processShowHelp resolves two
 * nested folder names against the working directory and shows the .jpg images found there. BL2XY
 * returns its result in static fields, so they are read immediately after calcBL reports success.
 */
package ixdefen.main;

import java.io.File;

import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.swing.ImageDisplay0Process;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point2d;

/**
 * BLを設定
 */
class Dlg2DMisc
{
	// クリックされた点の経緯度を2D表示パネルに設定
	static void processSetBl(AppMediator appMediator)
	{
		Chk.wrt("Dlg2DMisc::processSetBl start");
		// 平面直角座標の位置
		Point2d point2dSingleTap = appMediator.getPickProcess().getPoint2dSingleTap();
		// クリックされた位置が無かったなら
		if (point2dSingleTap == null)
		{
			String message = "クリックされた点がありません";
			// 警告表示を行う
			appMediator.showWarningDialog(message);
			return;
		}
		Chk.wrt("Dlg2DMisc::processSetBl point2d.x=" + point2dSingleTap.x);
		Chk.wrt("Dlg2DMisc::processSetBl point2d.y=" + point2dSingleTap.y);
		// 平面直角座標を経緯度に変換
		// 平面直角座標の（東西、南北）→経緯度
		if (!BL2XY.calcBL(point2dSingleTap.x, point2dSingleTap.y, 3))
		{
			String message = "";
			// 平面直角座標系の座標が緯度経度が計算できないなら
			message += "平面直角座標系3系の座標";
			message += " 東西=" + Fmt.fmt(point2dSingleTap.x, 3);
			message += " 南北=" + Fmt.fmt(point2dSingleTap.y, 3);
			message += "　から緯度経度が計算できません";
			// 警告表示を行う
			appMediator.showWarningDialog(message);
			return;
		}
		// radianB and radianL are valid only after a successful calcBL. They are static, so a
		// later conversion anywhere overwrites them.
		double radianB = BL2XY.radianB;
		double radianL = BL2XY.radianL;

		Chk.wrt("Dlg2DMisc::processSetBl radianB=" + radianB);
		Chk.wrt("Dlg2DMisc::processSetBl radianL=" + radianL);

		// For example, radianB 0.6109 gives degreeB of about 35.0.
		double degreeB = Math.toDegrees(radianB);
		double degreeL = Math.toDegrees(radianL);

		Chk.wrt("Dlg2DMisc::processSetBl degreeB=" + degreeB);
		Chk.wrt("Dlg2DMisc::processSetBl degreeL=" + degreeL);

		// 2D表示パネルにBLを設定
		appMediator.setBlToDlg2DPanel(degreeB, degreeL);

		// 2D表示ダイアログを開く
		appMediator.getLandFrame().popTabbedPaneToDialog();
	}

	// ヘルプフォルダの中の.jpgファイルを表示する
	static void processShowHelp(
	    String folderName0,
	    String folderName1,
	    AppMediator appMediator)
	{
		LandReport landReport = appMediator.getLandReport();

		Chk.wrt("Dlg2DPaintDlg2DMisc:processShowHelp folderName0[" + folderName0 + "]");
		Chk.wrt("Dlg2DPaintDlg2DMisc:processShowHelp folderName1[" + folderName1 + "]");

		// カレントフォルダを得る
		File dir = new File(".");
		Chk.wrt("Dlg2DPaintDlg2DMisc:processShowHelp folder=[" + dir.getAbsolutePath() + "]");

		// folderを作成する
		File folder = new File(dir, folderName0);
		Chk.wrt("Dlg2DPaintDlg2DMisc:processShowHelp folder=[" + folder.getAbsolutePath() + "]");
		// folderが無いなら
		if (!folder.exists())
		{
			ErrorLog.println("Dlg2DPaintDlg2DMisc:processShowHelp not exist [" + folder.getAbsolutePath() + "]");
			return;
		}

		// folderを作成する
		folder = new File(folder, folderName1);
		Chk.wrt("Dlg2DPaintDlg2DMisc:processShowHelp folder=[" + folder.getAbsolutePath() + "]");
		// folderが無いなら
		if (!folder.exists())
		{
			ErrorLog.println("Dlg2DPaintDlg2DMisc:processShowHelp not exist [" + folder.getAbsolutePath() + "]");
			return;
		}

		// フォルダの中の.jpgファイルのファイルリストを得る
		File[] fileJpg = JPGFileUtil.listupJpgFiles(folder, landReport);
		if (fileJpg == null || fileJpg.length == 0)
		{
			ErrorLog.println("Dlg2DPaintDlg2DMisc:processShowHelp no .jpg [" + folder.getAbsolutePath() + "]");
			return;
		}
		Chk.wrt("Dlg2DPaintDlg2DMisc:processShowHelp fileJpg.length=" + fileJpg.length);
		// jpgファイルの表示処理
		ImageDisplay0Process imageDisplay0Process = new ImageDisplay0Process();
		// フォルダの中の.jpgファイルを表示する
		imageDisplay0Process.processDisplayJpg(folder, landReport);
		return;
	}

}
