/*
 * Turns TIN text files into regular grid points. For each TIN it lays a grid over the TIN's XY
 * extent at the dialog's sampling pitch, keeps only points inside the optional DXF and shapefile
 * polygon TINs, takes their elevation from the TIN, and writes them in the chosen column order.
 * processDialog or processDialogForBatch must run first, because processTin reads every setting
 * from the dialog they create. Input is either one file or the text files listed from a path,
 * optionally filtered by a sheet-name CSV. Each file that yields points is reported and gets an
 * info box attached.
 */
package ixdefen.main.tin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashSet;

import ixdefen.file.csv.CSVSheetUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
* TIN(.txt)からグリッド点を生成するアクション
*/
public class TINTxtToGridTxt0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/*-- constant */
	private static final String MENU_NAME = "TIN(.txt)からグリッド(.txt)";

	/*-- instance */
	private TINTxtToGridTxt0Dialog tinTxtToGridTxt0Dialog = null;

	public TINTxtToGridTxt0Action(boolean bConfirm, AppMediator appMediator) {
		super(MENU_NAME, bConfirm, appMediator);
	}

	/**
	* ライセンスチェック
	*/
	private void processCheckLicense() {
		// Sets hasLicense to true when any option check or the application license check passes;
		// nothing here clears it, so a value that is already true stays true.
		if (OptOpt.optionAerotech()) { hasLicense = true; }
		if (OptOpt.option_nakano_gijyutsu_co_jp_20161116())  { hasLicense = true; }
		if (OptOpt.option_tgt_co_jp_20170501())  { hasLicense = true; }
		if (OptOpt.option_teikoku_eng_co_jp_20180219())  { hasLicense = true; }
		if (OptOpt.option_pasco_20240813())  { hasLicense = true; }
		if (AppOpt.isLicenseOK()) { hasLicense = true; }
	}

	@Override
	public boolean processDialog() {
		/*-- license */
		processCheckLicense();
		// Without a license the user must confirm; declining returns false and nothing is
		// processed.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		/*--*/
		String className = Util.getClassName();
		LandFrame parent = appMediator.getLandFrame();

		// The dialog is built and centred only once and then reused, so later calls only
		// reinitialize it and keep its position and state.
		if (tinTxtToGridTxt0Dialog == null) { // 初回
			tinTxtToGridTxt0Dialog = new TINTxtToGridTxt0Dialog(menuName, className, null, appMediator);
			tinTxtToGridTxt0Dialog.initialize();
			// 親フレームの中央に配置
			tinTxtToGridTxt0Dialog.pack();
			tinTxtToGridTxt0Dialog.setLocationToCenter(parent);
		} else {
			tinTxtToGridTxt0Dialog.initialize();
		}
		tinTxtToGridTxt0Dialog.setVisible(true);
		if (!tinTxtToGridTxt0Dialog.isOK()) { return false; }
		return true;
	}
	
	/**
	 * Batch variant: it shows no license confirmation and never makes the dialog visible. The
	 * folder reaches the dialog through the constructor on the first call, or through
	 * updateIni(true, folder) on later calls.
	 */
	public void processDialogForBatch(File folder, Reportable reportable) {
		/*-- license */
		processCheckLicense();
		
		String className = Util.getClassName();
		LandFrame parent = appMediator.getLandFrame();

		if (tinTxtToGridTxt0Dialog == null) { // 初回
			tinTxtToGridTxt0Dialog = new TINTxtToGridTxt0Dialog(menuName, className, folder, appMediator);
			tinTxtToGridTxt0Dialog.initialize();
			// 親フレームの中央に配置
			tinTxtToGridTxt0Dialog.pack();
			tinTxtToGridTxt0Dialog.setLocationToCenter(parent);
		} else {
			tinTxtToGridTxt0Dialog.updateIni(true, folder); // フォルダアクションとして
			tinTxtToGridTxt0Dialog.initialize();
		}
	}

	/**
	 * The range argument is ignored and the result is always true.
	 */
	@Override
	public boolean process00(CheckInfo infoConnect, CheckInfo infoAttachment, Rect3d range) {
		processTin(infoConnect, infoAttachment);
		return true;
	}

	/**
	* 処理
	* @param infoConnect
	* @param infoAttachment
	*/
	private void processTin(CheckInfo infoConnect, CheckInfo infoAttachment) {
		/*-- license */
		if (!hasLicense) {
			// Only a warning is reported; processing continues without a license.
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		
		/*-- DXF */
		TriPointTile dxfTin = null;
		// A null or empty path skips the DXF. If reading it or building its TIN fails, dxfTin
		// stays null, which means no DXF clipping rather than an error.
		String openDxf = tinTxtToGridTxt0Dialog.getOpenDxf();
		if (openDxf != null && openDxf.length() > 0) {
			File dxfFile = new File(openDxf);
			DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile, appMediator);
			if (dxfData != null) {
				dxfTin = DXFDataUtil.createTriPointTile(dxfData, "TIN作成", infoConnect);
				if (dxfTin != null) {
					landReport.report(Reportable.REPORT, "範囲指定のポリゴンのDXF " +dxfFile.getAbsolutePath());
				}
			}
		}
		/*-- SHP */
		TriPointTile shpTin = null;
		String openShp = tinTxtToGridTxt0Dialog.getOpenShp();
		if (openShp != null && openShp.length() > 0) {
			File shpFile = new File(openShp);
			
			SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
			// Only polygon shapefiles are used; any other shapefile leaves shpTin null, so no
			// polygon clipping is applied.
			if (shpData != null && shpData.isPolygon()) {
				shpTin = SHPTinUtil.createPolygonTin(shpData, landReport);
				if (shpTin != null) {
					landReport.report(Reportable.REPORT, "範囲指定のポリゴンのシェープファイル " +shpFile.getAbsolutePath());
				}
			}
		}

		/*-- 図郭　TXTファイル */
		if (!tinTxtToGridTxt0Dialog.isFileOrFolderFile()) {
			HashSet<String> drawingSet = null;
			String openCsvSheet = tinTxtToGridTxt0Dialog.getOpenCsvSheet();
			if (openCsvSheet != null && openCsvSheet.length() > 0) {
				File openFile = new File(openCsvSheet);
				// A missing sheet file aborts the whole run, but an empty sheet path leaves
				// drawingSet null, which means no filtering.
				if (openFile.exists() == false) {
					landReport.report(Reportable.WARNING, "処理する図郭を指定するファイル「" + openFile.getAbsolutePath() + "」がありません");
					return;
				}
				drawingSet = CSVSheetUtil.createSheetNameHashMap(openFile, landReport, true);
			}
			
			File openFile = new File(tinTxtToGridTxt0Dialog.getOpenTxt());
			File[] files = TXTFileUtil.listupTxtFiles(openFile, landReport);
			if (files == null) { return; }
			// 保存パス
			String savePath = tinTxtToGridTxt0Dialog.getSaveCsv(); // パス
			File saveDir = null;
			// An empty save path leaves saveDir null, so the grid is still computed and counted
			// but nothing is written.
			if (savePath != null && savePath.length() > 0) { saveDir = new File(savePath); }
			String postfix  = tinTxtToGridTxt0Dialog.getSavePostfix();
			measureCountAll = files.length;
			for (int ii=0; ii<files.length; ii++) {
				measureCountCurrent = ii;
				// Progress text, for example "3 / 10 A01.txt" for the third of ten files.
				measureString0 = (ii+1) + " / " + files.length + " " +files[ii].getName();
				// Files without a txt extension are skipped but still count in measureCountAll.
				if (StringUtil.isSameExtension(files[ii].getName(), "txt")) {
					String bodyName = StringUtil.getBodyName(files[ii].getName());
					if (drawingSet != null && !drawingSet.contains(bodyName)) {
						landReport.report(Reportable.REPORT, "図郭を指定するCSVで指定されていません " + files[ii].getName());
						continue;
					}
					File outFile = null;
					String saveExt = tinTxtToGridTxt0Dialog.getSaveExtension();
					// For example, bodyName "A01", postfix "_grid" and extension "csv" give
					// A01_grid.csv inside saveDir.
					if (saveDir != null) { outFile = new File(saveDir, bodyName + postfix + "." + saveExt); }
					processFile(files[ii], dxfTin, shpTin, outFile, infoAttachment);
					// Cancellation is checked only after each file finishes.
					if (measureCanceled) { break; }
				}
			}
		} else {
			File openFile = new File(tinTxtToGridTxt0Dialog.getOpenTxt());
			if (openFile.exists() == false) {
				appMediator.showWarningDialog(openFile.getAbsolutePath() + "がありません");
				return;
			}

			String savePath = tinTxtToGridTxt0Dialog.getSaveCsv(); // パス
			File saveFile = null;
			// In single-file mode the save path names the output file itself, not a folder.
			if (savePath != null && savePath.length() > 0) { saveFile = new File(savePath); }
			processFile(openFile, dxfTin, shpTin, saveFile, infoAttachment);
		}

		/*-- 完了メッセージ */
		if (measureCanceled) { // 途中キャンセル
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}
	}

	/**
	* 処理　ファイル
	*/
	private void processFile(File targetTxtFile, TriPointTile dxfTin, TriPointTile shpTin, File saveFile, CheckInfo infoAttachment) {
		// If the TIN cannot be built, nothing is written for this file.
		TriPointTile txtTin = TINTxtReader.createTriPointTile(targetTxtFile, landReport);
		if (txtTin == null) { return; }
		
		try {
			/*-- ファイル作成 */
			PrintStream outp = null;
			if (saveFile != null) {
				// FileOutputStream truncates any existing file of the same name.
				FileOutputStream fos = new FileOutputStream(saveFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				outp = new PrintStream(bos);
			}
			/*-- グリッド点生成 */
			int count = writeGridPoints(targetTxtFile, txtTin, dxfTin, shpTin, outp, infoAttachment);
			
			/*-- close */
			if (outp != null) { outp.close(); }
			// With zero points the file is deleted, so no empty or header-only output is left
			// behind.
			if (count > 0) {
				if (saveFile != null) {
					landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(count));
				}
				appMediator.showReportLastRow();
			} else {
				if (saveFile != null) { saveFile.delete(); } // ファイルを削除
			}
		} catch (FileNotFoundException ex) {
			// Only the FileOutputStream constructor throws this exception, so saveFile is non-null
			// here.
			Chk.wrt("TINTxtToGridTxt0Action::process02 FileNotFoundException [" + saveFile.getAbsolutePath() + "]");
			landReport.report(Reportable.WARNING, "ファイル「" + saveFile.getAbsolutePath() + "」を保存できません");
		}
	}

	/**
	* グリッド点を出力する
	*/
	private int writeGridPoints(File targetTxtFile, TriPointTile txtTin, TriPointTile dxfTin, TriPointTile shpTin, PrintStream outp, CheckInfo infoAttachment) {
		// 対象区域
		double interval = tinTxtToGridTxt0Dialog.getSamplingPitch();
		Rect3d range = txtTin.getRect3d();
		Rect2d range2d = new Rect2d(range.minX, range.minY, range.maxX, range.maxY);
		range2d.expandRound(interval, interval);
		// Unless base 0 is chosen, the extent grows by half a pitch on every side. For example, a
		// minX of 10.0 with pitch 1.0 becomes 9.5, and the columns then fall at 9.5, 10.5 and so
		// on.
		if (tinTxtToGridTxt0Dialog.isSamplingBaze0() == false) {
			double half = interval/2.0;
			range2d.minX -= half;
			range2d.minY -= half;
			range2d.maxX += half;
			range2d.maxY += half;
		}

		// 保存フォーマット
		String delimiter = tinTxtToGridTxt0Dialog.getSaveDelimiter();
		// One format flag is expected to be true. If none is, the header logs an error and the
		// point loop returns at the first point that lands, with count still 0.
		boolean isXyz = tinTxtToGridTxt0Dialog.isSaveFormatXyz();
		boolean isYxz = tinTxtToGridTxt0Dialog.isSaveFormatYxz();
		boolean isIDxyz = tinTxtToGridTxt0Dialog.isSaveFormatIDxyz();
		boolean isIDyxz = tinTxtToGridTxt0Dialog.isSaveFormatIDyxz();
		// ヘッダー行
		if (outp != null && tinTxtToGridTxt0Dialog.isAddHeaderRow()) {
			if (isXyz) {
				outp.println("数学X,数学Y,Z");
			} else if (isYxz) {
				outp.println("測量X,測量Y,Z");
			} else if (isIDxyz) {
				outp.println("Id,数学X,数学Y,Z");
			} else if (isIDyxz) {
				outp.println("Id,測量X,測量Y,Z");
			} else {
				ErrorLog.println("TINTxtToGridTxt0Action::process03 unknwon header row");
			}
		}

		// 出力桁数
		int decimal = tinTxtToGridTxt0Dialog.getDecimalPlace();
		Point3d pt = new Point3d();
		int count = 0;
		int id = 0;
		// Rows run downward from maxY and columns rightward from minX. Each coordinate is computed
		// by multiplication, so errors do not accumulate, and points exactly on a bound are kept.
		// For example, minY 0, maxY 2 and pitch 1 give rows at 2, 1 and 0.
		for (int yy=0; ; yy++) {
			double pntY = range2d.maxY - (interval * yy);
			if (pntY < range2d.minY) { break; }
			for (int xx=0; ; xx++) {
				double pntX = range2d.minX + (interval * xx);
				if (pntX > range2d.maxX) { break; }
				// 対象の図郭内
				if (dxfTin == null || dxfTin.isInTriangle(pntX, pntY)) {
					// 対象のポリゴン内
					if (shpTin == null || shpTin.isInTriangle(pntX, pntY)) {
						// 地形図範囲内
						pt.x = pntX;
						pt.y = pntY;
						// Points for which this returns false are skipped; on true, the pt.z that
						// is written comes from this call.
						if (txtTin.getElevationOnTin(pt)) {
							// id is incremented before output, so ids start at 1 and equal count
							// after count++.
							id++;
							// 出力
							if (outp != null) {
								String sx = Fmt.fmt(pt.x, decimal);
								String sy = Fmt.fmt(pt.y, decimal);
								String sz = Fmt.fmt(pt.z, decimal);
								if (isXyz) {
									String s = sx + delimiter + sy + delimiter + sz;
									outp.println(s);
								} else if (isYxz) {
									String s = sy + delimiter + sx + delimiter + sz;
									outp.println(s);
								} else if (isIDxyz) {
									String s = id + delimiter + sx + delimiter + sy + delimiter + sz;
									outp.println(s);
								} else if (isIDyxz) {
									String s = id + delimiter + sy + delimiter + sx + delimiter + sz;
									outp.println(s);
								} else {
									ErrorLog.println("TINTxtToGridTxt0Action::process03 unknown save format");
									return count;
								}
							}
							// Points are counted even when outp is null, so a run without a save
							// path still attaches info.
							count++;
						}
					}
				}
			}
		}
		
		/*-- 情報追加 */
		if (count > 0) {
			// consecutiveConfirm is incremented once per file with points and used as the info
			// key. The box and centre come from the TIN's 3D range, not from the expanded grid
			// range.
			consecutiveConfirm++;
			Polyline3d figure = range.createPolyline3dBox1();
			Point3d info = new Point3d((range.minX + range.maxX)/2.0, (range.minY + range.maxY)/2.0, (range.minZ + range.maxZ)/2.0);
			infoAttachment.addInfo(consecutiveConfirm, StringUtil.getBodyName(targetTxtFile.getName()) + " 点数=" + Fmt.insertComma(count), figure, info, figure);
		}
		return count;
	}
}
