/*
 * Applies a two-dimensional affine transform to the XY coordinates of DXF files, using three
 * source points and three destination points entered in a dialog. processDialog must run first: it
 * handles the license prompt, shows the dialog (reused across runs) and returns false unless it is
 * confirmed. process00 then calls process01, which reads every parameter back from that dialog,
 * builds the matrix with Geom2d.getMatrix and logs it. It then either loops over the DXF files of
 * an input folder or handles a single file, passing each to process02 to read, transform,
 * recompute extents and write. Folder mode can also write small DXF files that draw the source or
 * destination triangle.
 */
package ixdefen.main.dxf;

import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DXFのXY座標をアフィン変換
 */
public class DXFTransform2DAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "DXFのXY座標をアフィン変換";
	/**
	 * Created on the first processDialog call and kept for later ones; process01 and process02
	 * read every parameter from it, so they depend on processDialog having run.
	 */
	private DXFTransform2DDialog dxfTransform2DDialog;
	/**
	 * Set to true when no license is configured and the user agrees to continue. It is passed to
	 * every writeToFile call, and the confirmation text says only part of the data will then be
	 * saved.
	 */
	private boolean license80 = false;

	/* DXFのXY座標をアフィン変換 */
	public DXFTransform2DAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		// Without a license the user must confirm continuing; declining ends the action with false
		// before any dialog is shown.
		if (!AppOpt.isLicenseOK()) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません"))
				return false;
			license80 = true;
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// Pack and centering happen only when the dialog is first built; later runs only call
		// initialize before showing it again.
		if (dxfTransform2DDialog == null) {
			dxfTransform2DDialog = new DXFTransform2DDialog(MENU_NAME, appMediator);
			dxfTransform2DDialog.initialize();
			dxfTransform2DDialog.pack();
			dxfTransform2DDialog.setLocationToCenter(landFrame);
		} else
			dxfTransform2DDialog.initialize();
		dxfTransform2DDialog.setVisible(true);
		// Returns false when the dialog was not confirmed, so the transform parameters are read
		// only after confirmation.
		if (!dxfTransform2DDialog.isOK())
			return false;

		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo aggregateInfo, GeoStateEdit endEdit) {
		//.. DXFのXY座標をアフィン変換
		process01(checkInfo);
		// Problems inside process01 are written to landReport rather than returned, so this always
		// reports success.
		return true;
	}

	private void process01(CheckInfo checkInfo) {

		double src0x = dxfTransform2DDialog.getSrc0x();
		double src0y = dxfTransform2DDialog.getSrc0y();
		double src1x = dxfTransform2DDialog.getSrc1x();
		double src1y = dxfTransform2DDialog.getSrc1y();
		double src2x = dxfTransform2DDialog.getSrc2x();
		double src2y = dxfTransform2DDialog.getSrc2y();
		double dst0x = dxfTransform2DDialog.getDst0x();
		double dst0y = dxfTransform2DDialog.getDst0y();
		double dst1x = dxfTransform2DDialog.getDst1x();
		double dst1y = dxfTransform2DDialog.getDst1y();
		double dst2x = dxfTransform2DDialog.getDst2x();
		double dst2y = dxfTransform2DDialog.getDst2y();
		// Three point pairs give six equations, which fix the six coefficients of a 2D affine map.
		// The result is indexed [row][column] from 0 to 2, as the report lines below show.
		double matrix[][] = Geom2d.getMatrix(src0x, src0y, src1x, src1y, src2x, src2y, dst0x, dst0y, dst1x, dst1y,
				dst2x, dst2y);
		// All inputs and the nine matrix entries are logged before any file is touched, so the
		// report keeps the parameters even when a later step stops early.
		landReport.report(Reportable.REPORT, "変換元1点目のX " + src0x);
		landReport.report(Reportable.REPORT, "変換元1点目のY " + src0y);
		landReport.report(Reportable.REPORT, "変換元2点目のX " + src1x);
		landReport.report(Reportable.REPORT, "変換元2点目のY " + src1y);
		landReport.report(Reportable.REPORT, "変換元3点目のX " + src2x);
		landReport.report(Reportable.REPORT, "変換元3点目のY " + src2y);
		landReport.report(Reportable.REPORT, "変換先1点目のX " + dst0x);
		landReport.report(Reportable.REPORT, "変換先1点目のY " + dst0y);
		landReport.report(Reportable.REPORT, "変換先2点目のX " + dst1x);
		landReport.report(Reportable.REPORT, "変換先2点目のY " + dst1y);
		landReport.report(Reportable.REPORT, "変換先3点目のX " + dst2x);
		landReport.report(Reportable.REPORT, "変換先3点目のY " + dst2y);
		landReport.report(Reportable.REPORT, "変換行列 1行1列 " + matrix[0][0]);
		landReport.report(Reportable.REPORT, "変換行列 1行2列 " + matrix[0][1]);
		landReport.report(Reportable.REPORT, "変換行列 1行3列 " + matrix[0][2]);
		landReport.report(Reportable.REPORT, "変換行列 2行1列 " + matrix[1][0]);
		landReport.report(Reportable.REPORT, "変換行列 2行2列 " + matrix[1][1]);
		landReport.report(Reportable.REPORT, "変換行列 2行3列 " + matrix[1][2]);
		landReport.report(Reportable.REPORT, "変換行列 3行1列 " + matrix[2][0]);
		landReport.report(Reportable.REPORT, "変換行列 3行2列 " + matrix[2][1]);
		landReport.report(Reportable.REPORT, "変換行列 3行3列 " + matrix[2][2]);
		landReport.report(Reportable.REPORT, "出力DXFの小数点以下桁数(X)=" + dxfTransform2DDialog.getDecimalPlaceX());
		landReport.report(Reportable.REPORT, "出力DXFの小数点以下桁数(Y)=" + dxfTransform2DDialog.getDecimalPlaceX());
		landReport.report(Reportable.REPORT, "出力DXFの小数点以下桁数(Z)=" + dxfTransform2DDialog.getDecimalPlaceZ());

		// .. フォルダを読み込む場合
		if (!dxfTransform2DDialog.isFileOrFolderFile()) {

			// .. 入力フォルダのDXFファイルを一覧にする
			File[] openDxfFileArray = DXFFileUtil.listupDxfFiles(new File(dxfTransform2DDialog.getOpenDxf()),
					landReport);
			// A null listing ends the whole run with nothing written.
			if (openDxfFileArray == null)
				return;

			// The output folder must already exist; it is not created here.
			File saveDxfFolder = new File(dxfTransform2DDialog.getSaveDxf());
			if (!saveDxfFolder.exists()) {
				landReport.report(Reportable.WARNING, "出力DXFファイル保存フォルダ" + saveDxfFolder.getAbsolutePath()
						+ "がありません");
				return;
			}

			// These inherited progress fields drive the progress display, e.g. the third of ten
			// files shows "3 / 10 name.dxf".
			measureCountAll = openDxfFileArray.length;
			for (int ii = 0; ii < openDxfFileArray.length; ii++) {
				measureCountCurrent = ii;
				measureString0 = (ii + 1) + " / " + openDxfFileArray.length + " " + openDxfFileArray[ii].getName();

				// Each output keeps its input's file name inside the output folder.
				File saveDxfFile = new File(saveDxfFolder, openDxfFileArray[ii].getName());
				process02(openDxfFileArray[ii], matrix, saveDxfFile, checkInfo);
				// Cancellation is checked only after a file finishes, so the file in progress is
				// always completed. The check files below are still written after a cancel.
				if (measureCanceled)
					break;
				appMediator.showReportLastRow();
			}

			// .. 変換元の３点を図示するためのdxfファイルを出力する
			if (dxfTransform2DDialog.isSaveDxfSrt()) {
				// Fixed-name file drawing the three source points as one polyline on layer "0"
				// with Z = 0. The box is grown from the same three points so the DXFData extents
				// cover them.
				File outSrt3pointFile = new File(saveDxfFolder, "変換元の３点確認用.dxf");
				{
					Rect3d dataBox = new Rect3d();
					dataBox.expand(src0x, src0y, 0d);
					dataBox.expand(src1x, src1y, 0d);
					dataBox.expand(src2x, src2y, 0d);
					DXFData dxfData = new DXFData(dataBox, outSrt3pointFile.getName(),
							outSrt3pointFile.getAbsolutePath());

					Polyline3d polyline3d = new Polyline3d(3);
					polyline3d.add(src0x, src0y, 0d);
					polyline3d.add(src1x, src1y, 0d);
					polyline3d.add(src2x, src2y, 0d);
					dxfData.addPolyline(polyline3d, "0");

					// The X decimal count is applied to both X and Y.
					int decimal = dxfTransform2DDialog.getDecimalPlaceX();
					dxfData.setDecimals(decimal, decimal, dxfTransform2DDialog.getDecimalPlaceZ());

					// A failed write returns at once, so the destination check file is not
					// attempted either.
					if (!dxfData.writeToFile(outSrt3pointFile.getAbsolutePath(), null, license80, landReport))
						return;
					landReport.report(Reportable.REPORT,
							"ファイル[" + outSrt3pointFile.getAbsolutePath() + "]を保存しました");
				}
			}

			// .. 変換先の３点を図示するためのdxfファイルを出力する
			if (dxfTransform2DDialog.isSaveDxfDst()) {
				// Same as the source check file, but drawn from the three destination points.
				File outDst3pointFile = new File(saveDxfFolder, "変換先の３点確認用.dxf");
				{
					Rect3d dataBox = new Rect3d();
					dataBox.expand(dst0x, dst0y, 0d);
					dataBox.expand(dst1x, dst1y, 0d);
					dataBox.expand(dst2x, dst2y, 0d);
					DXFData dxfData = new DXFData(dataBox, outDst3pointFile.getName(),
							outDst3pointFile.getAbsolutePath());

					Polyline3d polyline3d = new Polyline3d(3);
					polyline3d.add(dst0x, dst0y, 0d);
					polyline3d.add(dst1x, dst1y, 0d);
					polyline3d.add(dst2x, dst2y, 0d);
					dxfData.addPolyline(polyline3d, "0");

					int decimal = dxfTransform2DDialog.getDecimalPlaceX();
					dxfData.setDecimals(decimal, decimal, dxfTransform2DDialog.getDecimalPlaceZ());

					if (!dxfData.writeToFile(outDst3pointFile.getAbsolutePath(), null, license80, landReport))
						return;
					landReport.report(Reportable.REPORT,
							"ファイル[" + outDst3pointFile.getAbsolutePath() + "]を保存しました");
				}
			}

		} else { // .. 単一ファイルを読み込む場合

			// Single-file mode: a missing path or a directory is reported as a warning and nothing
			// is written.
			File openDxfFile = new File(dxfTransform2DDialog.getOpenDxf());
			if (!openDxfFile.exists()) {
				landReport.report(Reportable.WARNING,
						"入力ファイル「" + openDxfFile.getAbsolutePath() + "」がありません");
				return;
			}
			if (!openDxfFile.isFile()) {
				landReport.report(Reportable.WARNING,
						"入力ファイル「" + openDxfFile.getAbsolutePath() + "」はファイルではありません");
				return;
			}

			String saveDxf = dxfTransform2DDialog.getSaveDxf();
			// Adds ".dxf" when the path lacks that extension, e.g. "out" becomes "out.dxf" and
			// "out.txt" becomes "out.txt.dxf".
			if (!StringUtil.isSameExtension(saveDxf, "dxf"))
				saveDxf += ".dxf";
			File saveDxfFile = new File(saveDxf);

			measureCountCurrent = 0;
			measureString0 = openDxfFile.getName();

			// .. この画面の出力を読み込む
			process02(openDxfFile, matrix, saveDxfFile, checkInfo);
		}

	}

	/**
	 * Handles one file: read, log diagnostics, transform, recompute extents, set decimals, write.
	 * A null read result skips the file without a further message here.
	 */
	private void process02(File srcDxfFile, double matrixD00[][], File outDxfFile, CheckInfo checkInfo) {

		// .. 入力ＤＸＦファイルを配列に読み込む
		landReport.report(Reportable.SEPARATOR, "");
		landReport.reportOpen(srcDxfFile);
		DXFData src2dxfData = DXFReadUtil.readDxfFileWithoutDisplay(srcDxfFile, appMediator);
		if (src2dxfData == null)
			return;

		// .. 図葉のDXFを読み込んでチェックする
		checkAltitude(src2dxfData);

		// .. 読み込んだDXFを変換座標系で座標変換する
		src2dxfData.transform(matrixD00);
		// The transform changes the coordinates only, so the data rectangle is recomputed to match
		// them before writing.
		src2dxfData.updateDataRect();

		// .. 小数点以下桁数等を決めて出力する
		int decimal = dxfTransform2DDialog.getDecimalPlaceX();
		src2dxfData.setDecimals(decimal, decimal, dxfTransform2DDialog.getDecimalPlaceZ());
		// On a failed write the save message is not reported.
		if (!src2dxfData.writeToFile(outDxfFile.getAbsolutePath(), null, license80, landReport))
			return;
		landReport.reportSave(outDxfFile);
	}

	/* 図葉のDXFを読み込んでチェックする */
	private void checkAltitude(DXFData src2dxfData) {
		// Diagnostic only: it writes the 3D flag and the first Z value of each polyline on layer
		// "7102000" to Chk. It does not change the data.
		Chk.wrt("DXFTransform2DAction::checkAltitude start");

		DXFPolyline srcDxfPolylineArray[] = src2dxfData.getPolylineArray("7102000");
		// A null array means the file has no polylines on that layer, and nothing more is checked.
		if (srcDxfPolylineArray == null) {
			Chk.wrt("DXFTransform2DAction::checkAltitude no polyline layerName=" + "7102000");
			return;
		}

		for (int ii = 0; ii < srcDxfPolylineArray.length; ii++) {
			boolean is3D = srcDxfPolylineArray[ii].is3D();
			if (is3D)
				Chk.wrt("DXFTransform2DAction::checkAltitude ii=" + ii + " is3D=" + is3D);
			srcDxfPolylineArray[ii].getCount();
			Chk.wrt("DXFTransform2DAction::checkAltitude ii=" + ii + " coordZ[0]=" + srcDxfPolylineArray[ii].getZ()[0]);
		}

		Chk.wrt("DXFTransform2DAction::checkAltitude end");
	}

	@SuppressWarnings("unused")
	private void process20131230() {
		// Converts three fixed longitude/latitude pairs with BL2XY and writes the results to Chk.
		// The results are read from BL2XY's static fields only when calcXYDegree returns true.
		Chk.wrt("DXFTransform2DAction::process20131230 begin");

		if (BL2XY.calcXYDegree(131.006598, 34.414882, 3)) {
			double coordX = BL2XY.coordinateX;
			double coordY = BL2XY.coordinateY;
			Chk.wrt("DXFTransform2DAction::process20131230 coordX = " + coordX);
			Chk.wrt("DXFTransform2DAction::process20131230 coordY = " + coordY);
		}

		if (BL2XY.calcXYDegree(131.003688, 34.424952, 3)) {
			double coordX = BL2XY.coordinateX;
			double coordY = BL2XY.coordinateY;
			Chk.wrt("DXFTransform2DAction::process20131230 coordX = " + coordX);
			Chk.wrt("DXFTransform2DAction::process20131230 coordY = " + coordY);
		}

		if (BL2XY.calcXYDegree(131.002387, 34.419297, 3)) {
			double coordX = BL2XY.coordinateX;
			double coordY = BL2XY.coordinateY;
			Chk.wrt("DXFTransform2DAction::process20131230 coordX = " + coordX);
			Chk.wrt("DXFTransform2DAction::process20131230 coordY = " + coordY);
		}

		Chk.wrt("DXFTransform2DAction::process20131230 end");
	}

}
