/*
 * Moves contour polylines from one DXF layer onto two destination layers chosen by elevation, for
 * a single file or for every .dxf file in a folder. A reused dialog holds the source layer, the
 * two destination layers and the two spacings, and later steps read these straight from it, so
 * processDialog or processDialogForBatch must run before process00. process00 leads through a
 * license warning and a settings report to process03, which resolves the input and output paths.
 * process04 then reads each file, reclassifies it through process05, writes it and widens the
 * caller's rectangle. The inherited measure fields carry progress text and counts, and
 * measureCanceled is polled between stages.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFEntityUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class DXFLayeringContour0Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "DXFの等高線をレイヤ分け";

	/**
	 * Created on the first dialog call and reused afterwards; later calls only reinitialize it.
	 */
	private DXFLayeringContour0Dialog dxfLayeringContour0Dialog = null;
	public DXFLayeringContour0Action(boolean argHasLicense, AppMediator appMediatorArg){
		super(MENU_NAME, appMediatorArg);
		hasLicense = argHasLicense;
	}
	/**
	 * Only ever raises hasLicense to true: either check is enough, and if both fail the
	 * constructor's value stays.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_fukken_co_jp_20160723()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	public boolean processDialog(){
		this.processCheckLicense();
		if (!hasLicense){
			// Declining cancels the action. Accepting goes on with hasLicense still false, which
			// makes process01 warn and process04 pass the unlicensed flag to the writer.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")){
				return false;
			}
		}
		String title = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dxfLayeringContour0Dialog == null) {
			dxfLayeringContour0Dialog = new DXFLayeringContour0Dialog(MENU_NAME, title, null, appMediator);		
			dxfLayeringContour0Dialog.initialize();		
			dxfLayeringContour0Dialog.pack();		
			dxfLayeringContour0Dialog.setLocationToCenter(landFrame);		
		}
		else {		
			dxfLayeringContour0Dialog.initialize();		
		}		
		dxfLayeringContour0Dialog.setVisible(true);
		// The caller learns whether to run processing from the dialog's OK state alone.
		if (dxfLayeringContour0Dialog.isOK()){
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * Builds or refreshes the dialog from an ini file without showing it, so batch runs can go
	 * straight to process00.
	 */
	public void processDialogForBatch(File argIniFile, Reportable argReportable){
		this.processCheckLicense();
		String title = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dxfLayeringContour0Dialog == null) {
			dxfLayeringContour0Dialog = new DXFLayeringContour0Dialog(MENU_NAME, title, argIniFile, appMediator);		
			dxfLayeringContour0Dialog.initialize();		
			dxfLayeringContour0Dialog.pack();		
			dxfLayeringContour0Dialog.setLocationToCenter(landFrame);		
		}
		else {		
			// A reused dialog must take the new ini file before initialize reads its settings.
			dxfLayeringContour0Dialog.updateIni(true, argIniFile);
			dxfLayeringContour0Dialog.initialize();		
		}		
	}
	
	/**
	 * Always returns true; problems surface only as report warnings.
	 */
	public boolean process00(CheckInfo argCheckInfoAll, CheckInfo argCheckInfoSpecified, Rect3d outArgRectAll) {
		this.process01(argCheckInfoAll, argCheckInfoSpecified, outArgRectAll);
		return true;
	}
	private void process01(CheckInfo argCheckInfoAll, CheckInfo argCheckInfoSpecified, Rect3d outArgRectAll) {	
		if (!this.hasLicense){
			landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
		}
		this.process02(argCheckInfoAll, argCheckInfoSpecified, outArgRectAll);	
	}
	private void process02(CheckInfo argCheckInfoAll, CheckInfo argCheckInfoSpecified, Rect3d outArgRectAll) {
		
		// These values are only reported here; process05 reads them again from the dialog for each
		// file.
		String layerNameSrc = this.dxfLayeringContour0Dialog.getLayerNameSrc();
		landReport.report(Reportable.REPORT, "対象のレイヤ名 = " + layerNameSrc);
		String layerNameDst7101 = this.dxfLayeringContour0Dialog.getLayerNameDst7101();
		String layerNameDst7102 = this.dxfLayeringContour0Dialog.getLayerNameDst7102();
		landReport.report(Reportable.REPORT, "計曲線のレイヤ = " + layerNameDst7101);
		landReport.report(Reportable.REPORT, "主曲線のレイヤ = " + layerNameDst7102);
		int conterSpacing7101 = this.dxfLayeringContour0Dialog.getConterSpacing7101();
		int conterSpacing7102 = this.dxfLayeringContour0Dialog.getConterSpacing7102();
		landReport.report(Reportable.REPORT, "計曲線の間隔 = "+ conterSpacing7101 + " メートル");
		landReport.report(Reportable.REPORT, "主曲線の間隔 = "+conterSpacing7102 + " メートル");


		this.process03(argCheckInfoAll, argCheckInfoSpecified, outArgRectAll);
	}
	
	public void process03(CheckInfo argCheckInfoAll, CheckInfo argCheckInfoSpecified, Rect3d outArgRectAll){
		// A false result selects folder mode, which processes every .dxf file in the input folder;
		// true selects a single file.
		if (!dxfLayeringContour0Dialog.isFileOrFolderFile()){
			String fname = dxfLayeringContour0Dialog.getOpenDxf();
			if (fname == null || fname.length() == 0){
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			File folder = new File(fname);
			if (!folder.exists()){
				landReport.report(Reportable.WARNING, fname + " フォルダがありません");
				return;
			}
			if (!folder.isDirectory()){
				landReport.report(Reportable.WARNING, fname + " フォルダではありません");
				return;
			}
			File[] srcFiles = folder.listFiles();
			if (srcFiles == null || srcFiles.length == 0){
				landReport.report(Reportable.WARNING, fname + " フォルダにファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + folder.getAbsolutePath());

			ArrayList<File> listFiles = new ArrayList<File>(srcFiles.length);
			for (int ii = 0; ii < srcFiles.length; ++ii){
				File fileDxf = srcFiles[ii];
				// Files with any other extension are skipped without a report line.
				if (StringUtil.isSameExtension(fileDxf.getName(), "dxf")){
					listFiles.add(fileDxf);
				}
			}
			if (listFiles.isEmpty()){
				landReport.report(Reportable.WARNING, fname + " フォルダには拡張子「.dxf」のファイルがありません");
				return;
			}
			File[] readFiles = listFiles.toArray(new File[0]);
			
			String fnameSave = this.dxfLayeringContour0Dialog.getSaveDxf();
			File folderSave = new File(fnameSave);			
			// Only the output folder's existence is checked.
			if (!folderSave.exists()){
				landReport.report(Reportable.WARNING, folderSave.getAbsolutePath() + " DXF出力のフォルダがありません");
				return;
			}
			
			for (int ii = 0; ii < readFiles.length; ++ii){
				// Progress label, e.g. "2 / 5 a.dxf" for the second of five files.
				measureString0 = "" + (ii + 1) + " / " + readFiles.length + " " + readFiles[ii].getName();
				// Each output keeps its input file's name inside the save folder.
				File fileSave = new File(folderSave, readFiles[ii].getName());
				this.process04(readFiles[ii], fileSave, argCheckInfoAll, argCheckInfoSpecified, outArgRectAll);
				
			}
			if (this.measureCanceled){
				return;
			}
		}
		else {
			String fname = dxfLayeringContour0Dialog.getOpenDxf();
			if (fname == null || fname.length() == 0){
				// Unlike the other checks, this case shows a warning dialog instead of a report
				// line.
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File fileDxf = new File(fname);
			if (!fileDxf.exists()){
				landReport.report(Reportable.WARNING, fname + " ファイルがありません");
				return;
			}
			if (!fileDxf.isFile()){
				landReport.report(Reportable.WARNING, fname + " ファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + fileDxf.getAbsolutePath());

			String fnameSave = this.dxfLayeringContour0Dialog.getSaveDxf();
			// The save path is used as given, with no existence check.
			File fileSave = new File(fnameSave);
			this.process04(fileDxf, fileSave, argCheckInfoAll, argCheckInfoSpecified, outArgRectAll);
		}
	}
	
	private void process04(File arg1, File arg2, CheckInfo argCheckInfoAll, CheckInfo argCheckInfoSpecified, Rect3d outArgRectAll) {
		// A null read skips the file with nothing written.
		DXFData dxfData1 = DXFReadUtil.readDxfFileWithoutDisplay(arg1, true , appMediator);
		if (dxfData1 == null){
			return;
		}
		if (this.measureCanceled){
			return;
		}

		// The box is added before reclassification, so it also covers files whose processing is
		// later canceled.
		outArgRectAll.expand(dxfData1.getBoundingBox());
		
		this.process05(dxfData1, argCheckInfoAll, argCheckInfoSpecified);
		if (this.measureCanceled){
			return;
		}
		ArrayList<String>[][] columnUkebaraiNengappiArraysDummy = null;
		boolean annai = !this.hasLicense;
		// The data is written even when process05 returned early with a missing-layer or
		// no-polyline warning, so such a file is saved without layer changes; reportSave runs only
		// when writing succeeds.
		if (dxfData1.writeToFile(arg2.getAbsolutePath(), columnUkebaraiNengappiArraysDummy, annai, landReport)){
			landReport.reportSave(arg2);
		}
	}
	private void process05(DXFData dxfData1, CheckInfo argCheckInfoAll, CheckInfo argCheckInfoSpecified){
			
		this.consecutiveChecked = 0;
		
		String layerNameSrc = this.dxfLayeringContour0Dialog.getLayerNameSrc();
		// A missing source layer or a layer without polylines ends the step before the summary
		// counts are reported.
		DXFLayer dxfLayer = dxfData1.getDxfLayer(layerNameSrc);
		if (dxfLayer == null){
			landReport.report(Reportable.WARNING, dxfData1.getFullName() + " レイヤ " + layerNameSrc + "　がありません");
			return;
		}
		
		DXFPolyline[] dxfPolyline = dxfLayer.getPolylineArray();
		if (dxfPolyline == null || dxfPolyline.length == 0){
			landReport.report(Reportable.WARNING, dxfData1.getFullName() + " レイヤ " + layerNameSrc + "　には、POLYLINE がありません");
			return;
		}
		Chk.wrt("DXFLayeringContour0Action::process05 dxfPolyline length = " + Fmt.insertComma(dxfPolyline.length));

		int conterSpacing7101 = this.dxfLayeringContour0Dialog.getConterSpacing7101();
		int conterSpacing7102 = this.dxfLayeringContour0Dialog.getConterSpacing7102();
		
		String layerNameDst7101 = this.dxfLayeringContour0Dialog.getLayerNameDst7101();
		String layerNameDst7102 = this.dxfLayeringContour0Dialog.getLayerNameDst7102();

		int             countChanged7101 = 0;
		int             countChanged7102 = 0;
		int             countNotChanged = 0;

		// Progress counts are per file and restart for each file.
		this.measureCountAll = dxfPolyline.length;
		for (int ii = 0; ii < dxfPolyline.length; ++ii){
			this.measureCountCurrent = ii;
			measureString1 = (ii+1) + " / " + dxfPolyline.length;

		
			// Polylines whose vertices differ in Z are only logged and are left out of all three
			// counts.
			if (!dxfPolyline[ii].isSameZ()){
				Chk.wrt("DXFLayeringContour0Action::process05 not same z ii = " + ii);
			}
			else {
			
				double z0 = dxfPolyline[ii].getFirstZ();
				// Classification uses this integer elevation, not the raw Z.
				int z = Geom1d.getIntFromCoorddinate(z0, 1.00);
				// The first spacing is tested first, so a Z divisible by both spacings goes to the
				// first layer. With spacings 50 and 10, Z 100 goes to the first layer, Z 30 to the
				// second, and Z 35 is counted as not changed.
				if (z % conterSpacing7101 == 0){
					// A destination layer is added only when it is missing, so it is created once,
					// on the first match in a file; files with no match gain no new layer.
					if (!dxfData1.hasDxfLayer(layerNameDst7101)){
						int red = 9;
						dxfData1.addLayer(layerNameDst7101, red, 0);
					}
					// A false result from the layer change is counted as not changed.
					if (DXFEntityUtil.processChangeLayerString(dxfPolyline[ii], layerNameDst7101, null, null)){
						countChanged7101++;
					}
					else {
						countNotChanged++;
					}
				}
				else if (z % conterSpacing7102 == 0){
					if (!dxfData1.hasDxfLayer(layerNameDst7102)){
						int black = 8;
						dxfData1.addLayer(layerNameDst7102, black, 0);
					}
					
					
					if (DXFEntityUtil.processChangeLayerString(dxfPolyline[ii], layerNameDst7102, null, null)){
						countChanged7102++;
					}
					else {
						countNotChanged++;
					}
				}
				else {
					Chk.wrt("DXFLayeringContour0Action::process05 not support z0 = " + z0 + " z1 = " + z);
					countNotChanged++;
				}
					
				// A cancel stops the scan after the current polyline and skips the summary report.
				if (this.measureCanceled){
					return;
				}
			}
		}
		landReport.report(Reportable.REPORT, " レイヤ " + layerNameDst7101 + " に変更したポリラインの数 = " + Fmt.insertComma(countChanged7101));
		landReport.report(Reportable.REPORT, " レイヤ " + layerNameDst7102 + " に変更したポリラインの数 = " + Fmt.insertComma(countChanged7102));
		landReport.report(Reportable.REPORT, " レイヤを変更しなかったポリランの数 = " + Fmt.insertComma(countNotChanged));
		
		// Brings the newest report lines into view after the summary.
		appMediator.showReportLastRow();
		return;
	}
	
}
