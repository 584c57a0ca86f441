/*
 * Splits a TIN text file, or every .txt file directly inside a folder, into triangles that lie
 * inside a boundary polygon and triangles outside it, and writes each group to its own output. The
 * boundary is read from a shapefile or a DXF file and turned into a TriPointTile, which answers
 * the point-in-polygon test for each triangle. processDialog or processDialogForBatch must run
 * first, because process02 onward read every setting from the dialog field. The work then flows
 * process00 → process01 → process02 (load the boundary) → process03 (resolve the input and
 * outputs) → process04 (classify and save). The hasLicense flag set by the license check is passed
 * on to the writer.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class TINTxtInsidePolygon0Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;

	/*
	 * TINTxtInsidePolygon0Action 機能説明
	 * 
	 * ベースとなるtinデータを読み込み、指定範囲のポリゴン内と外に両方のTINデータを保存する
	 * 
	 * 入力指定
	 * 　フォルダ指定、ファイル指定の選択を可能にする
	 * 
	 */
	
	private static final String MENU_NAME = "TIN(.txt)をポリゴンの内外に分ける";

	/**
	 * Built once and then reused. It stays null until processDialog or processDialogForBatch
	 * creates it, and process02 dereferences it without a null check.
	 */
	private TINTxtInsidePolygon0Dialog tinTxtInsidePolygon0Dialog;

	public TINTxtInsidePolygon0Action(boolean debug_, AppMediator appMediator_) {
		super(MENU_NAME, debug_, appMediator_);
	}

	// ライセンスが有効ならhasLicenseを立てる
	private void processCheckLicense() {
		// Only raises the flag and never clears it, so a later expired license is not noticed
		// within this instance.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		// ライセンス判断
		processCheckLicense();
		// Without a license the user may still continue. Declining the confirmation returns false,
		// so processing never starts.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません"))
				return false;
		}
		// ダイアログ表示
		String shortClassName = Util.getClassName();
		LandFrame parent = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog. Later calls only re-initialise the
		// same window, so its position and size are kept.
		if (tinTxtInsidePolygon0Dialog == null) {
			tinTxtInsidePolygon0Dialog = new TINTxtInsidePolygon0Dialog(MENU_NAME, shortClassName, null,
					appMediator);
			tinTxtInsidePolygon0Dialog.initialize();
			tinTxtInsidePolygon0Dialog.pack();
			tinTxtInsidePolygon0Dialog.setLocationToCenter(parent);
		} else {
			tinTxtInsidePolygon0Dialog.initialize();
		}
		tinTxtInsidePolygon0Dialog.setVisible(true);
		// Cancelling the dialog returns false, and the caller then skips processing.
		if (!tinTxtInsidePolygon0Dialog.isOK())
			return false;

		return true;
	}

	/**
	 * Batch mode shows no confirmation dialog. A missing license is only reported later as a
	 * warning in process01.
	 */
	public void processDialogForBatch(File iniFile, Reportable batch) {
		// バッチ用iniファイルからオプションのダイアログを初期化する(表示はしない)
		// ライセンスのチェック
		processCheckLicense();
		// 入力ダイアログを作成する
		String shortClassName = Util.getClassName();
		LandFrame parent = appMediator.getLandFrame();
		if (tinTxtInsidePolygon0Dialog == null) {
			tinTxtInsidePolygon0Dialog = new TINTxtInsidePolygon0Dialog(MENU_NAME, shortClassName,
					iniFile, appMediator);
			tinTxtInsidePolygon0Dialog.initialize();
			tinTxtInsidePolygon0Dialog.pack();
			tinTxtInsidePolygon0Dialog.setLocationToCenter(parent);
		} else {
			// The new ini file is handed over before initialize, so that initialize reads the
			// batch settings rather than the previous ones.
			tinTxtInsidePolygon0Dialog.updateIni(true, iniFile);
			tinTxtInsidePolygon0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoRead, Rect3d checkArea) {

		// Always reports success to the caller. Every failure below is only written to the report.
		process01(checkInfo, checkInfoRead, checkArea);

		return true;
	}

	public void process01(CheckInfo checkInfo, CheckInfo checkInfoRead, Rect3d checkArea) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, MENU_NAME + " - ライセンスが設定されていません");
		}
		process02(checkInfo, checkInfoRead, checkArea);
	}

	public void process02(CheckInfo checkInfo, CheckInfo checkInfoRead, Rect3d checkArea) {

		// 1列目が分類コードかどうか
		boolean isFirstClassCode = tinTxtInsidePolygon0Dialog.isFirstClassCode();
		landReport.report(Reportable.REPORT, "1列目は分類コード = " + isFirstClassCode);
		TriPointTile triPointTile = null;
		// One-element array used as an output parameter. The open methods fill it with the
		// boundary area, but nothing here reads it afterwards.
		double[] area2D = new double[1];
		// A shapefile boundary takes precedence over a DXF boundary. If neither is selected, or
		// loading fails, triPointTile stays null and processing stops with no further message.
		if (tinTxtInsidePolygon0Dialog.isOpenShp()) {
			triPointTile = openShpFile(area2D);
		} else if (tinTxtInsidePolygon0Dialog.isOpenDxf()) {
			triPointTile = openDxfFile(area2D, checkInfo);
		}
		if (triPointTile == null)
			return;
		process03(triPointTile, checkInfo, checkInfoRead, checkArea);
	}

	public void process03(TriPointTile triPointTile, CheckInfo checkInfo, CheckInfo checkInfoRead,
			Rect3d checkArea) {

		// Folder mode, where each .txt file found is processed against the same boundary tile.
		if (!tinTxtInsidePolygon0Dialog.isFileOrFolderFile()) {
			//////////////////// 入力フォルダ、出力フォルダ

			// 入力フォルダが指定されているのか判定
			String openTxt = tinTxtInsidePolygon0Dialog.getOpenTxt();
			if (openTxt == null || openTxt.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}

			// 入力フォルダが存在しているか判定
			File directory = new File(openTxt);
			if (!directory.exists()) {
				landReport.report(Reportable.WARNING, directory + " フォルダがありません");
				return;
			}

			// 入力フォルダがフォルダなのか判定
			if (!directory.isDirectory()) {
				landReport.report(Reportable.WARNING, directory + " フォルダではありません");
				return;
			}

			// 指定フォルダの下に対象ファイルが一つでも存在するか(フォルダは除く)
			// 直下のフォルダ指定で.txtが対象
			File[] listupTxtFiles = TXTFileUtil.listupTxtFiles(directory, landReport);
			if (listupTxtFiles == null || listupTxtFiles.length == 0) {
				landReport.report(Reportable.WARNING, directory + " フォルダに.txtファイルがありません");
				return;
			}

			landReport.report(Reportable.REPORT, "入力フォルダ " + directory.getAbsolutePath());

			//////////////////// 保存フォルダ(in)
			File saveDirectoryIn = null;
			String saveTxtIn = tinTxtInsidePolygon0Dialog.getSaveTxtIn();
			// An empty inside-output path leaves saveDirectoryIn null, so every per-file inside
			// output passed to process04 is null as well. Only a non-empty path is checked for
			// existence and type.
			if (saveTxtIn != null && saveTxtIn.length() > 0) {
				// 保存フォルダが存在しているか判定
				saveDirectoryIn = new File(saveTxtIn);
				if (!saveDirectoryIn.exists()) {
					landReport.report(Reportable.WARNING, saveTxtIn + " フォルダがありません");
					return;
				}

				// 保存フォルダがフォルダなのか判定
				if (!saveDirectoryIn.isDirectory()) {
					landReport.report(Reportable.WARNING, saveTxtIn + " はフォルダではありません");
					return;
				}

				landReport.report(Reportable.REPORT, "出力フォルダ " + saveDirectoryIn.getAbsolutePath());
			}

			//////////////////// 保存フォルダ(out)
			File saveDirectoryOut = null;
			String saveTxtOut = tinTxtInsidePolygon0Dialog.getSaveTxtOut();
			if (saveTxtOut != null && saveTxtOut.length() > 0) {
				// 保存フォルダが存在しているか判定
				saveDirectoryOut = new File(saveTxtOut);
				if (!saveDirectoryOut.exists()) {
					landReport.report(Reportable.WARNING, saveTxtOut + " フォルダがありません");
					return;
				}

				// 保存フォルダがフォルダなのか判定
				if (!saveDirectoryOut.isDirectory()) {
					landReport.report(Reportable.WARNING, saveTxtOut + " はフォルダではありません");
					return;
				}

				landReport.report(Reportable.REPORT, "出力フォルダ " + saveDirectoryOut.getAbsolutePath());
			}

			// Progress is updated once per file. For the 2nd of 3 files the label reads "2 / 3
			// name". Cancellation is checked only after a file finishes, so a file already in
			// progress is completed first.
			measureCountAll = listupTxtFiles.length;
			for (int i = 0; i < listupTxtFiles.length; i++) {
				measureCountCurrent = i;
				measureString0 = (i + 1) + " / " + listupTxtFiles.length + " " + listupTxtFiles[i].getName();

				// 保存ファイル(in)
				File saveSubFileIn = null;
				if (saveDirectoryIn != null) {
					// Each output keeps the input file's name inside the chosen output folder.
					saveSubFileIn = new File(saveDirectoryIn, listupTxtFiles[i].getName());
				}
				// 保存ファイル(out)
				File saveSubFileOut = null;
				if (saveDirectoryOut != null) {
					saveSubFileOut = new File(saveDirectoryOut, listupTxtFiles[i].getName());
				}

				process04(listupTxtFiles[i], triPointTile, saveSubFileIn, saveSubFileOut, checkInfo);

				if (measureCanceled)
					return;
			}

			return;
		}

		//////////////////// 入力ファイル、出力ファイル

		// 入力ファイルが指定されているのかを判断
		String openTxt = tinTxtInsidePolygon0Dialog.getOpenTxt();
		if (openTxt == null || openTxt.length() == 0) {
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		}

		// 入力ファイルが存在するかを判断
		File openFile = new File(openTxt);
		// File mode checks only that the input exists. Unlike folder mode, the output paths are
		// not checked before writing.
		if (!openFile.exists()) {
			landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + "がありません");
			return;
		}
		File saveFileIn = null;
		String saveTxtIn = tinTxtInsidePolygon0Dialog.getSaveTxtIn();
		if (saveTxtIn != null && saveTxtIn.length() > 0) {
			saveFileIn = new File(saveTxtIn);
		}
		File saveFileOut = null;
		String saveTxtOut = tinTxtInsidePolygon0Dialog.getSaveTxtOut();
		if (saveTxtOut != null && saveTxtOut.length() > 0) {
			saveFileOut = new File(saveTxtOut);
		}

		process04(openFile, triPointTile, saveFileIn, saveFileOut, checkInfo);
	}

	private void process04(File openFile, TriPointTile triPointTile, File saveFileIn, File saveFileOut,
			CheckInfo checkInfo) {
		// The lists are sized to the full triangle count because either side may end up receiving
		// every triangle.
		TriPoint[] triPointArray = TINTxtReaderUtil.createTriPointArray(openFile, landReport, true);
		ArrayList<TriPoint> triPointArrayIn = new ArrayList<TriPoint>(triPointArray.length);
		ArrayList<TriPoint> triPointArrayOut = new ArrayList<TriPoint>(triPointArray.length);

		// A single point is reused for every triangle instead of allocating one per triangle.
		Point3d centerOfGravity = new Point3d();

		// 重心がポリゴン内にある三角形を内側とする
		for (int i = 0; i < triPointArray.length; i++) {
			triPointArray[i].getCenter(centerOfGravity);
			// Only x and y are tested, so the heights of the triangle have no effect on which side
			// it goes to.
			if (triPointTile.isInTriangle(centerOfGravity.x, centerOfGravity.y)) {
				triPointArrayIn.add(triPointArray[i]);
			} else {
				triPointArrayOut.add(triPointArray[i]);
			}
		}

		Chk.wrt("TINTxtInsidePolygon0Action::process04 in_ = " + Fmt.insertComma(triPointArrayIn.size()));
		Chk.wrt("TINTxtInsidePolygon0Action::process04 out = " + Fmt.insertComma(triPointArrayOut.size()));

		// The inside group is written before the outside group, and a side with no triangles
		// produces no file.
		processSaveTinTxt(triPointArrayIn, saveFileIn, checkInfo);

		processSaveTinTxt(triPointArrayOut, saveFileOut, checkInfo);

		appMediator.showReportLastRow();
	}

	private void processSaveTinTxt(ArrayList<TriPoint> triPointArray, File saveFile, CheckInfo checkInfo) {
		// Returns before calling the writer, so any file already at saveFile is left untouched
		// when this side is empty.
		if (triPointArray.isEmpty())
			return;
		// The list is copied into an array for the writer. hasLicense goes with it, and per the
		// confirmation message, without a license some of the data is not saved.
		TINTxtWriterUtil.saveTinTxt(TriPointUtil.systemArraycopy(triPointArray), saveFile,
				tinTxtInsidePolygon0Dialog.isFirstClassCode(), hasLicense, landReport);
	}

	private TriPointTile openShpFile(double[] area2D) {
		// Reset first so that every failure path leaves the area at 0.
		area2D[0] = 0.0;
		String openShp = tinTxtInsidePolygon0Dialog.getOpenShp();
		if (openShp == null || openShp.length() == 0) {
			landReport.report(Reportable.WARNING, "範囲指定のシェープファイルが指定されていません");
			return null;
		}
		File openFile = new File(openShp);
		if (!openFile.exists()) {
			landReport.report(Reportable.WARNING,
					"範囲指定のシェープファイル「" + openFile.getAbsolutePath() + "がありません");
			return null;
		}
		SHPReader shpReader = new SHPReader();
		String[] attributeText = null;
		Rect2d rect2d = null;
		LandFrame landFrame = appMediator.getLandFrame();
		SHPData shpData = shpReader.readShpFile(openFile.getAbsolutePath(), openFile.getName(), attributeText,
				rect2d, landReport, false, landFrame);
		// Cancellation is checked before the null check, so a cancelled read is reported as a
		// cancellation rather than as a file that could not be opened.
		if (shpReader.isCanceled()) {
			landReport.report(Reportable.WARNING,
					"範囲指定のシェープファイル「" + openFile.getAbsolutePath() + "のリードがキャンセルされました");
			return null;
		}

		if (shpData == null) {
			landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「" + openFile.getAbsolutePath() + "が開けません");
			return null;
		}

		// Only polygon shapefiles can bound the split. Lines or points are rejected here.
		if (!shpData.isPolygon()) {
			landReport.report(Reportable.WARNING,
					"範囲指定のシェープファイル「" + openFile.getAbsolutePath() + "はポリゴンではありません");
			return null;
		}
		// Converts the polygons into the tile structure that process04 queries with isInTriangle.
		TriPointTile triPointTile = SHPTinUtil.createPolygonTin(shpData, landReport);
		if (triPointTile == null) {
			landReport.report(Reportable.WARNING,
					"範囲指定のシェープファイル「" + openFile.getAbsolutePath() + "から判定用のデータ構造が作成できませんでした");
			return null;
		}
		// The area comes from the shapefile data, not from the tile, and is reported to one
		// decimal place in square metres.
		area2D[0] = shpData.getArea2D();
		landReport.report(Reportable.REPORT,
				"範囲指定シェープファイル " + openFile.getAbsolutePath() + " 面積=" + Fmt.fmt(area2D[0], 1) + "㎡");
		return triPointTile;
	}

	private TriPointTile openDxfFile(double[] area2D, CheckInfo checkInfo) {
		area2D[0] = 0.0;
		String openDxf = tinTxtInsidePolygon0Dialog.getOpenDxf();
		if (openDxf == null || openDxf.length() == 0) {
			landReport.report(Reportable.WARNING, "範囲指定のDXFファイルが指定されていません");
			return null;
		}
		File openFIle = new File(openDxf);
		if (!openFIle.exists()) {
			landReport.report(Reportable.WARNING, "範囲指定のDXFファイル「" + openFIle.getAbsolutePath() + "がありません");
			return null;
		}
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(openFIle, appMediator);
		// Returns without a warning of its own, unlike the other failure paths here.
		if (dxfData == null)
			return null;
		// Per the warning below, a null result means the DXF held no closed polyline to build the
		// boundary from.
		TriPointTile triPointTile = DXFDataUtil.createTriPointTile(dxfData, null, checkInfo);
		if (triPointTile == null) {
			landReport.report(Reportable.WARNING,
					"範囲指定のポリゴンのDXF " + openFIle.getAbsolutePath() + "には閉じたポリライン" + "があり" + "ません");
			return null;
		}
		// Unlike the shapefile path, the area here is taken from the tile and is not reported.
		area2D[0] = triPointTile.getArea2D();
		return triPointTile;
	}
}
