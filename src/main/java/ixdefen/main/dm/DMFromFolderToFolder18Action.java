/*
 * Clips every DM file in an input folder against the closed polylines of one DXF file and writes
 * each non-empty result to an output folder under the same file name. processDialog shows the
 * modal dialog and checks that both folders exist. process00 then runs a chain of steps: process01
 * reads and orients the polygons and reports self-intersections, process02 re-checks the folders,
 * process03 loops over the files with progress and cancel, and process04 reads, clips and writes
 * one file. All steps read their paths from the dialog field, and the license state set in
 * processDialog later controls how files are written.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;

/**
 * DXFの閉じたポリライン内にあるDM要素を、入力フォルダの各ファイルから取り出して出力フォルダへ保存する
 */
public class DMFromFolderToFolder18Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	// メニューの表示名
	private static final String MENU_NAME = "ポリゴン内の要素を取り出す";

	/**
	 * Created on the first processDialog call and reused afterwards; process01 and process02
	 * dereference it, so they depend on processDialog having run first.
	 */
	private DMFromFolderToFolder18Dialog dmFromFolderToFolder18Dialog;

	public DMFromFolderToFolder18Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {

		//
		// ライセンスを確認
		//
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			boolean okMode = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の要素が保存されません");
			if (!okMode) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		//
		// 初期処理
		//
		if (dmFromFolderToFolder18Dialog == null) {
			dmFromFolderToFolder18Dialog = new DMFromFolderToFolder18Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder18Dialog.initialize();
			dmFromFolderToFolder18Dialog.pack();
			dmFromFolderToFolder18Dialog.setLocationToCenter(landFrame);
		} else {
			dmFromFolderToFolder18Dialog.initialize();
		}

		// The dialog is modal (set in its constructor), so this call blocks until OK or cancel
		// disposes it.
		dmFromFolderToFolder18Dialog.setVisible(true);

		//
		// 入力チェック
		//
		if (!dmFromFolderToFolder18Dialog.isOK()) {
			return false;
		}

		{
			// DMフォルダ
			String dmPath = dmFromFolderToFolder18Dialog.getOpenDm();
			// An empty or missing input path shows a warning and returns false; only existence is
			// tested here.
			if (dmPath != null && dmPath.length() != 0) {
				File dmFolder = new File(dmPath);
				if (!dmFolder.exists()) {
					String message = "入力フォルダ[" + dmFolder + "]がありません";
					appMediator.showWarningDialog(message);
					return false;
				}
			} else {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return false;
			}
		}

		{
			// 出力ファイル
			String saveDm = dmFromFolderToFolder18Dialog.getSaveDm();
			if (saveDm != null && saveDm.length() != 0) {
				File saveFolder = new File(saveDm);
				if (!saveFolder.exists()) {
					String message = "出力フォルダ[" + saveFolder + "]がありません";
					appMediator.showWarningDialog(message);
					return false;
				}
			} else {
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo sub, Rect3d rect) {

		// 実際の処理
		process01(checkInfo);

		return true;
	}

	/**
	 * 処理を実行
	 */
	public void process01(CheckInfo checkInfo) {

		//
		// DXFファイルを読み込んで閉じたポリラインを抽出する
		//
		String dxfPath = dmFromFolderToFolder18Dialog.getOpenDxf();
		if (dxfPath == null || dxfPath.length() == 0) {
			landReport.report(Reportable.WARNING, "DXFファイルが指定されていません");
			return;
		}

		File dxfFile = new File(dxfPath);
		if (!dxfFile.exists()) {
			landReport.report(Reportable.WARNING, dxfFile.getAbsolutePath() + " がありません");
			return;
		}

		DXFData dxfData = DXFReaderUtil.readDxfFile(dxfFile, landReport, appMediator.getLandFrame());
		if (dxfData == null) {
			landReport.report(Reportable.WARNING, dxfFile.getAbsolutePath() + " がリードできません");
			return;
		}

		// Returns null when the DXF has no closed polyline, which ends the run before any DM file
		// is touched.
		DXFPolyline[] polylines = DXFDataUtil.getPolylineClosed(dxfData, checkInfo);
		if (polylines == null) {
			landReport.report(Reportable.WARNING, dxfFile.getAbsolutePath() + " には閉じたポリラインがありません");
			return;
		}
		landReport.reportOpen(dxfFile, "閉じたポリラインの数=" + Fmt.insertComma(polylines.length));

		// Each polygon is reoriented so its signed 2D area is non-negative. For example, the
		// square (0,0),(0,1),(1,1),(1,0) has area -1 and is reversed.
		Polyline3d[] polyline3ds = new Polyline3d[polylines.length];
		for (int i = 0; i < polylines.length; i++) {
			polyline3ds[i] = polylines[i].createPolyline3d();

			if (polyline3ds[i].getArea2D() < 0.0) {
				polyline3ds[i].reverse();
			}
		}

		//
		// 自己交差をチェック
		//
		{

			// One list is shared by all polylines. Whenever a polyline reports a crossing, its
			// whole current content is added to checkInfo, numbered 1, 2, 3… across all polylines.
			// Crossings only produce warnings; the polygons are still used for clipping.
			ArrayList<Point3d> intersectionList = new ArrayList<Point3d>();
			int count = 0;
			for (int i = 0; i < polyline3ds.length; i++) {
				boolean hasCross = polyline3ds[i].hasSelfIntersectionPolygon(intersectionList);

				if (hasCross) {

					int intersectionListSize = intersectionList.size();
					for (int j = 0; j < intersectionListSize; j++) {
						Point3d point3d = intersectionList.get(j);
						count++;

						checkInfo.addInfo(count, "DXFの閉じたポリラインの自己交差", point3d, point3d);
					}
				}
			}
			if (count > 0) {
				landReport.report(Reportable.WARNING, dxfFile.getAbsolutePath() + " 閉じたポリラインに自己交差が" + count + "箇所あります");
			}
		}

		appMediator.showReportLastRow();

		// 処理2へ
		process02(polyline3ds);
	}

	/**
	 * 処理を実行
	 */
	private void process02(Polyline3d[] polyline3ds) {

		// DMフォルダ
		String inputFolderPath = dmFromFolderToFolder18Dialog.getOpenDm();
		if (inputFolderPath == null || inputFolderPath.length() == 0) {
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		}

		File inputFolder = new File(inputFolderPath);
		if (!inputFolder.exists()) {
			landReport.report(Reportable.WARNING, inputFolderPath + " フォルダがありません");
			return;
		}

		// 出力フォルダ
		File saveFolder = null;
		String saveFolderPath = dmFromFolderToFolder18Dialog.getSaveDm();
		if (saveFolderPath != null && saveFolderPath.length() > 0) {
			saveFolder = new File(saveFolderPath);
			if (!saveFolder.exists()) {
				landReport.report(Reportable.WARNING, saveFolder + " フォルダがありません");
				return;
			}
		}
		if (saveFolder == null) {
			landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());

		// 次の処理へ
		process03(inputFolder, polyline3ds, saveFolder);
	}

	/**
	 * 処理を実行
	 */
	private void process03(File inputFolder, Polyline3d[] polyline3ds, File saveFolder) {

		File[] dmFiles = DMFileUtil.listupDmFiles(inputFolder, landReport);
		if (dmFiles == null) {
			landReport.report(Reportable.WARNING, inputFolder.getAbsolutePath() + " に.dmあるいは.kihがありません");
			return;
		}
		// These are the base class's progress fields: the total count, the current index and a
		// label such as "3 / 10  a.dm". Cancel is checked only after a file finishes, so the file
		// in progress is always completed.
		measureCountAll = dmFiles.length;

		for (int i = 0; i < dmFiles.length; i++) {

			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + dmFiles.length + "  " + dmFiles[i].getName();
			landReport.report(Reportable.SEPARATOR, null);

			// 実際の処理
			process04(dmFiles[i], polyline3ds, saveFolder);

			appMediator.showReportLastRow();

			if (measureCanceled) {
				break;
			}
		}
	}

	/**
	 * 処理を実行
	 */
	private void process04(File dmFile, Polyline3d[] polyline3ds, File saveFolder) {

		//
		// DMファイルをよみこんで、ポリゴン内の要素をクリップ
		//
		DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
		// An unreadable file is skipped without a warning from this method, and the loop continues
		// with the next file.
		if (dmData == null) {
			return;
		}
		int elementCount = dmData.getElementCount();
		landReport.reportOpen(dmFile, "要素数=" + Fmt.insertComma(elementCount));

		// クリップを実行する
		DMClipAction.processClipOutiside(dmData, polyline3ds);

		// Clipping changes dmData in place; when no element remains, no output file is written for
		// this input.
		if (!dmData.hasElement()) {
			landReport.report(Reportable.ATTENTION, dmFile.getAbsolutePath() + " 範囲内の要素はありません");
			return;
		}

		//
		// 保存する
		//
		File saveFile = new File(saveFolder, dmFile.getName());
		boolean contourIs3DRecord = dmData.getContourIs3DRecord();
		boolean pointHasCoordRecord = dmData.getPointHasCoordRecord();
		boolean is0123D = dmData.getTypicalPointZero();
		boolean valueSpace = dmData.getAttributeValueSpace();

		// The record-layout flags come from the data that was read, so the output keeps the
		// input's layout.
		DMWriter dmWriter = new DMWriter(dmData, contourIs3DRecord, pointHasCoordRecord, is0123D, valueSpace);
		dmWriter.setUp();

		try {
			boolean addHeaderToExtendData2 = dmData.isFromExtendDm();
			boolean coachLicense = !hasLicense;
			// The extend-header flag is passed as 1 or 0. When the write returns false, the method
			// returns without a save report.
			boolean result = dmWriter.writeDmFile(saveFile.getAbsolutePath(), addHeaderToExtendData2 ? 1 : 0, landReport, coachLicense);
			if (!result) {
				return;
			}
			int saveElementSize = dmData.getElementCount();
			landReport.reportSave(saveFile, "要素数=" + Fmt.insertComma(saveElementSize));

		} catch (IncorrectFormatException e) {
			e.printStackTrace();
			return;
		} catch (ParsingErrorException e) {
			e.printStackTrace();
			return;
		} catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			String message = "メモリ不足で処理を中断しました";
			appMediator.showWarningDialog(message);
			return;
		}
	}

}// end of class
