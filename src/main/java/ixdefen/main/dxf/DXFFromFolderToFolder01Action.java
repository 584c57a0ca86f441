/*
 * Converts every LINE entity in one DXF file, or in each .dxf file of a folder, into either a
 * POINT at the line's midpoint or a two-vertex polyline, and writes the result to an output file
 * or folder. processDialog must run first, because it creates the dialog that later supplies the
 * mode, the paths and the decimal places. process00 hands off to process01, which validates the
 * paths and calls process02 once per file. process02 reads the file, widens the shared rectangle
 * r, converts the lines with process10 or process20, and writes the file. When the lists ec and ac
 * are given, each converted line adds one numbered entry to each of them.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLine;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/******************************************************************************************************************************************
	DXFFromFolderToFolder01Action
******************************************************************************************************************************************
*/
public class DXFFromFolderToFolder01Action extends WelraTroAction {


	private static final long   serialVersionUID  = 1L;
	/**
	 * Passed to the base constructor and used as the title of the licence confirmation dialog.
	 */
	private static final String MENU_NAME         = "DXFのエンティティの種類を変更";
	
	
	/**
	 * Stays null until the first processDialog call and is reused after that; process01 and
	 * process02 read every option from it, so they depend on processDialog having run.
	 */
	private DXFFromFolderToFolder01Dialog  dxfFromFolderToFolder01Dialog;


/******************************************************************************************************************************************
		コンストラクタ
******************************************************************************************************************************************
*/
	public  DXFFromFolderToFolder01Action(boolean hasLicense, AppMediator m) {
		super(MENU_NAME, hasLicense, m);
	}



/******************************************************************************************************************************************
		ダイアログの処理
******************************************************************************************************************************************
*/
	@Override
	public  boolean  processDialog() {
		
		// This method can only set the flag to true, never back to false, so once any of these
		// checks passes, the flag stays true on later calls.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (OptOpt.optionAym()) {
			hasLicense = true;
		}
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		
		// Without a licence the user must confirm before continuing, and declining cancels the
		// run; process02 later passes !hasLicense as skipSpline when writing.
		if (!hasLicense  &&  appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません") == false) {
			return false;
		}
		
		LandFrame  landFrame = appMediator.getLandFrame();
		
		// The first call builds, packs and centres the dialog, while later calls only run
		// initialize again on the same instance.
		if (dxfFromFolderToFolder01Dialog == null) {
			dxfFromFolderToFolder01Dialog = new DXFFromFolderToFolder01Dialog(MENU_NAME, appMediator);
			dxfFromFolderToFolder01Dialog.initialize();
			dxfFromFolderToFolder01Dialog.pack();
			dxfFromFolderToFolder01Dialog.setLocationToCenter(landFrame);
		}else {
			dxfFromFolderToFolder01Dialog.initialize();
		}
		
		dxfFromFolderToFolder01Dialog.setVisible(true);
		// Closing the dialog without OK returns false, so no processing starts.
		if (!dxfFromFolderToFolder01Dialog.isOK()) {
			return false;
		}
		
		return true;
	}
	
	
/******************************************************************************************************************************************
		合成処理
******************************************************************************************************************************************
*/
		@Override
	public boolean process00(CheckInfo ec, CheckInfo ac, Rect3d r) {
		
		// The result of process01 is ignored, so this returns true even when a validation warning
		// stopped the work.
		process01(ec, ac, r);
		
		return true;
	}

	
	
	
	
	
/******************************************************************************************************************************************
		合成処理01
******************************************************************************************************************************************
*/
	public void process01(CheckInfo ec, CheckInfo ac, Rect3d r) {
		
		// This value is only reported here; process02 reads it again for each file.
		int  dec = dxfFromFolderToFolder01Dialog.getDecimalPlace();
		landReport.report(Reportable.REPORT, "保存するDXFファイルの座標の小数点以下桁数 = " + dec);
		
		if (dxfFromFolderToFolder01Dialog.isFileOrFolderFile() == false) {
			//フォルダ処理
			String  folderName = dxfFromFolderToFolder01Dialog.getOpenDxf();
			if (folderName == null  ||  folderName.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File  folderFile = new File(folderName);
			if (folderFile.exists() == false) {
				appMediator.showWarningDialog("フォルダ[" + folderName + "]がありません");
				return;
			}
			if (folderFile.isDirectory()==false) {
				appMediator.showWarningDialog("フォルダ[" + folderName + "]はフォルダではありません");
				return;
			}
			// File.listFiles returns null on an I/O error, and that case gets the same warning as
			// an empty folder.
			File[] folderFileFiles = folderFile.listFiles();
			if (folderFileFiles == null  ||  folderFileFiles.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + folderName + "]にファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + folderFile.getAbsolutePath());
			ArrayList<File>  fileList = new ArrayList<File>(folderFileFiles.length);
			for (int ii=0; ii<folderFileFiles.length; ii++) {
				// Only entries whose name has the dxf extension are kept, so other files in the
				// folder are skipped without a warning.
				if (StringUtil.isSameExtension(folderFileFiles[ii].getName(), "dxf")) {
					fileList.add(folderFileFiles[ii]);
				}
			}
			if (fileList.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + folderName + "]には拡張子「.dxf」のファイルがありません");
				return;
			}
			// The files are handled in the order File.listFiles returned them, and that order is
			// not guaranteed to be sorted.
			Object[] files = fileList.toArray();
			File[]   files3 = new File[files.length];
			System.arraycopy(files, 0, files3, 0, files.length);
			//出力先のフォルダがあるか調べる
			String saveFolderName = dxfFromFolderToFolder01Dialog.getSaveDxf();
			File   saveFolder = new File(saveFolderName);
			// The output folder only has to exist; each output file gets the same name as its
			// input file inside it.
			if (saveFolder.exists() == false) {
				appMediator.showWarningDialog("DXF出力のフォルダ[" + saveFolder.getAbsolutePath() + "]がありません");
				return;
			}
			//ファイル毎の処理
			for (int ii=0; ii<files3.length; ii++) {
				// Cancellation is checked before each file, so a file already being processed
				// still finishes and is written.
				if (measureCanceled == true) {
					return;
				}
				File inputFile = files3[ii];
				File outFile   = new File(saveFolder, inputFile.getName());
				process02(inputFile, outFile, ec, ac, r);
			}
			if (measureCanceled == true) {
				return;
			}
		}else {
			//ファイル処理
			String  fileName = dxfFromFolderToFolder01Dialog.getOpenDxf();
			if (fileName == null  ||  fileName.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File  inputFile = new File(fileName);
			if (inputFile.exists() == false) {
				appMediator.showWarningDialog("ファイル[" + fileName + "]がありません");
				return;
			}
			if (inputFile.isFile()==false) {
				appMediator.showWarningDialog("ファイル[" + fileName + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + inputFile.getAbsolutePath());
			// In single-file mode the save path is taken as the output file itself, not as a
			// folder.
			String outFileName = dxfFromFolderToFolder01Dialog.getSaveDxf();
			File   outFile     = new File(outFileName);
			process02(inputFile, outFile, ec, ac, r);
		}
	}
	
	
/******************************************************************************************************************************************
		合成処理02
******************************************************************************************************************************************
*/
	private void process02(File inFile, File outFile, CheckInfo ec, CheckInfo ac, Rect3d r) {
		
		// Shows the input path as progress text before the file is read.
		measureString0 = "リード " + inFile.getAbsolutePath();
		
		//DXF読み込み
		DXFData   dxfData = DXFReadUtil.readDxfFileWithoutDisplay(inFile, true, appMediator);
		// When reading fails this file is skipped, and in folder mode the loop goes on with the
		// next one.
		if (dxfData == null) {
			return;
		}
		landReport.reportOpen(inFile);
		
		dxfData.getBoundingBox();
		// r collects the union of the bounding boxes of every file handled in this run.
		r.expand(dxfData.getBoundingBox());
		
		
		int decC = dxfFromFolderToFolder01Dialog.getDecimalPlace();
		// The same number of decimal places is applied to x, y and z.
		dxfData.setDecimals(decC, decC, decC);
		
		//動作１　ラインからポイントへ変換
		if (dxfFromFolderToFolder01Dialog.isProcessLineToPoint()) {
			process10(dxfData, ec, ac);
		}
		//動作２　ラインからポリラインへ変換
		else if (dxfFromFolderToFolder01Dialog.isProcessLineToPolyline()) {
			process20(dxfData, ec, ac);
		}else {
			//Here should not come
			ErrorLog.println("DXFFromFolderToFolder01Action::process02 unknown process");
			return;
		}
		
		//ＤＸＦ出力
		ArrayList tableToExport[][] = null;
		boolean  skipSpline = !hasLicense;
		// A null table is passed to writeToFile, and the save is reported only when the write
		// returns true.
		boolean suc = dxfData.writeToFile(outFile.getAbsolutePath(), tableToExport, skipSpline, landReport);
		if (suc) {
			landReport.reportSave(outFile);
		}
	}
	
	
	

	
/******************************************************************************************************************************************
		合成処理10:ラインからポイントへ変換
******************************************************************************************************************************************
*/
	private void process10(DXFData dxfData, CheckInfo ec, CheckInfo ac) {
		
		// p counts the converted lines; every line in the array is converted, so p ends equal to
		// lines.length.
		int  p = 0;
		DXFLine[] lines = dxfData.getLineArray();
		// A null array gives the "no lines" message, but an empty array runs the loop zero times
		// and reports a count of 0.
		if (lines == null) {
			landReport.report(Reportable.REPORT, dxfData.getFullName() + "にはラインがありません");
			return;
		}
		// These inherited counters are reset for each file, so entry numbers restart at 1 in every
		// file.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		for (int il=0; il<lines.length; il++) {
			DXFLine  line = lines[il];
			double  x0 = line.getInitX();
			double  y0 = line.getInitY();
			double  z0 = line.getInitZ();
			double  x1 = line.getTermX();
			double  y1 = line.getTermY();
			double  z1 = line.getTermZ();
			// Midpoint of the two endpoints; for example (0,0,0) to (10,4,2) gives (5,2,1).
			double  xm = 0.5 * (x0 + x1);
			double  ym = 0.5 * (y0 + y1);
			double  zm = 0.5 * (z0 + z1);
			dxfData.addPoint(xm, ym, zm, line.getLayerName(), line.getColorNumber());
			// The point keeps the line's layer and colour; the line is flagged as deleted rather
			// than removed, so the array being looped over does not change.
			line.setDeleted(true);
			
			//エラーの記録
			if (ec != null) {
				// The error entry holds the removed line as a polyline, a marker at its start
				// point, and its 2D length to three decimals.
				Polyline3d  dpl = new Polyline3d(2);
				dpl.add(x0, y0, z0);
				dpl.add(x1, y1, z1);
				Point3d  err = new Point3d(x0, y0, z0);
				consecutiveChecked++;
				ec.addInfo(consecutiveChecked, dxfData.getFileName() + " ラインを削除 長さ=" + Fmt.fmt(dpl.getLength2D(), 3), dpl, err, dpl);
			}
			
			//直し方の記録
			if (ac != null) {
				// The fix entry marks the new point and lists its coordinates to three decimals,
				// for example " 5.000, 2.000, 1.000".
				Point3d  disp = new Point3d(xm, ym, zm);
				String  coordText = " " + Fmt.fmt(xm, 3) + ", " + Fmt.fmt(ym, 3) + ", " + Fmt.fmt(zm, 3);
				consecutiveConfirm++;
				ac.addInfo(consecutiveConfirm, dxfData.getFileName() + " ポイントを追加" + coordText, disp, disp);
			}
			p++;
		}
		
		// A count of zero is reported at REPORT level; any conversion raises it to ATTENTION.
		if (p == 0) {
			landReport.report(Reportable.REPORT, "  ポイントに変換したラインの数 = " + p);
		}else {
			landReport.report(Reportable.ATTENTION, "  ポイントに変換したラインの数 = " + p);
		}
	}
	
	
/******************************************************************************************************************************************
		合成処理20:ラインからポリラインへ変換
******************************************************************************************************************************************
*/
	private void process20(DXFData dxfData, CheckInfo ec, CheckInfo ac) {
		
		Chk.wrt("DXFFromFolderToFolder01Action::process20 start");
		
		
		int  p = 0;
		DXFLine[] lines = dxfData.getLineArray();
		if (lines == null) {
			landReport.report(Reportable.REPORT, dxfData.getFullName() + "にはラインがありません");
			return;
		}
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		for (int il=0; il<lines.length; il++) {
			DXFLine  line = lines[il];
			double  x0 = line.getInitX();
			double  y0 = line.getInitY();
			double  z0 = line.getInitZ();
			double  x1 = line.getTermX();
			double  y1 = line.getTermY();
			double  z1 = line.getTermZ();
			String  layer = line.getLayerName();
			// The new polyline has the line's two endpoints, layer and colour, so it traces the
			// same segment as the deleted line.
			Polyline3d  dpl = new Polyline3d(2);
			dpl.add(x0, y0, z0);
			dpl.add(x1, y1, z1);
			dxfData.addPolyline(dpl, line.getLayerName(), line.getColorNumber());
			line.setDeleted(true);
			
			//エラーの記録
			if (ec != null) {
				// The error and fix entries each build their own polyline instead of reusing dpl,
				// which now belongs to dxfData.
				Polyline3d  dpl2 = new Polyline3d(2);
				dpl2.add(x0, y0, z0);
				dpl2.add(x1, y1, z1);
				Point3d  err = new Point3d(x0, y0, z0);
				consecutiveChecked++;
				ec.addInfo(consecutiveChecked, dxfData.getFileName() + " ラインを削除 レイヤ=「" + layer + "」", dpl2, err, dpl2);
			}
			
			//直し方の記録
			if (ac != null) {
				Polyline3d  dpl2 = new Polyline3d(2);
				dpl2.add(x0, y0, z0);
				dpl2.add(x1, y1, z1);
				// Unlike point mode, the fix marker sits at the line's start point, not at its
				// midpoint.
				Point3d  pp = new Point3d(x0, y0, z0);
				consecutiveConfirm++;
				ac.addInfo(consecutiveConfirm, dxfData.getFileName() + " ポリラインを追加 レイヤ=「" + layer + "」", dpl2, pp, dpl2);
			}
			p++;
		}
		
		// Same rule as in point mode: zero conversions is a REPORT message, any other count is
		// ATTENTION.
		if (p == 0) {
			landReport.report(Reportable.REPORT, "  ポリラインに変換したラインの数 = " + p);
		}else {
			landReport.report(Reportable.ATTENTION, "  ポリラインに変換したラインの数 = " + p);
		}
	}
	
	
	
	
	
}
