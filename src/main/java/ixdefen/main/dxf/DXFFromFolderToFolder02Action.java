/*
 * Rewrites the layer names of one DXF file, or of each .dxf file in a folder, by removing
 * half-width spaces and/or parentheses, then writes each result to an output file or folder.
 * processDialog creates or re-initializes the dialog that supplies the options and paths;
 * process00 then calls process01, which validates them. process01 runs process02 for each file,
 * updating the progress counters and checking for cancellation between files. process02 reads the
 * file, widens r, runs the enabled renaming steps in a fixed order, and writes the file.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/******************************************************************************************************************************************
	DXFFromFolderToFolder02Action
******************************************************************************************************************************************
*/
public class DXFFromFolderToFolder02Action extends WelraTroAction {


	private static final long   serialVersionUID  = 1L;
	/**
	 * Passed to the base constructor and used as the title of the licence confirmation dialog.
	 */
	private static final String MENU_NAME         = "DXFのレイヤ名を変更";
	
	
	/**
	 * Created on the first processDialog call and reused after that; process01 and process02 read
	 * it, so processDialog must run first.
	 */
	private DXFFromFolderToFolder02Dialog  dxfFromFolderToFolder02Dialog;


/******************************************************************************************************************************************
		コンストラクタ
******************************************************************************************************************************************
*/
	public  DXFFromFolderToFolder02Action(boolean hasLicense, AppMediator m) {
		super(MENU_NAME, hasLicense, m);
	}



/******************************************************************************************************************************************
		ダイアログの処理
******************************************************************************************************************************************
*/
	@Override
	public  boolean  processDialog() {
		
		// Here hasLicense is only the value held by the base action; no option checks can raise
		// it, and without a licence the user must confirm or the run is cancelled.
		if (!hasLicense  &&  appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません") == false) {
			return false;
		}
		
		LandFrame  landFrame = appMediator.getLandFrame();
		
		// The first call builds, packs and centres the dialog, while later calls only run
		// initialize again on it.
		if (dxfFromFolderToFolder02Dialog == null) {
			dxfFromFolderToFolder02Dialog = new DXFFromFolderToFolder02Dialog(MENU_NAME, appMediator);
			dxfFromFolderToFolder02Dialog.initialize();
			dxfFromFolderToFolder02Dialog.pack();
			dxfFromFolderToFolder02Dialog.setLocationToCenter(landFrame);
		}else {
			dxfFromFolderToFolder02Dialog.initialize();
		}
		
		dxfFromFolderToFolder02Dialog.setVisible(true);
		// Closing the dialog without OK returns false, so no processing starts.
		if (!dxfFromFolderToFolder02Dialog.isOK()) {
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
		
		// Always returns true, even when process01 stopped early with a warning.
		process01(ec, ac, r);
		
		return true;
	}

	
	
	
	
	
/******************************************************************************************************************************************
		合成処理01
******************************************************************************************************************************************
*/
	public void process01(CheckInfo ec, CheckInfo ac, Rect3d r) {
		
		landReport.report(Reportable.REPORT, "レイヤ名内の半角スペースを削除する = " + dxfFromFolderToFolder02Dialog.isDeleteHalfSpace());
		
		if (dxfFromFolderToFolder02Dialog.isFileOrFolderFile() == false) {
			//フォルダ処理
			String  folderName = dxfFromFolderToFolder02Dialog.getOpenDxf();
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
				// Keeps only entries with the dxf extension; the order is whatever File.listFiles
				// returned.
				if (StringUtil.isSameExtension(folderFileFiles[ii].getName(), "dxf")) {
					fileList.add(folderFileFiles[ii]);
				}
			}
			if (fileList.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + folderName + "]には拡張子「.dxf」のファイルがありません");
				return;
			}
			Object[] files = fileList.toArray();
			File[]   files3 = new File[files.length];
			System.arraycopy(files, 0, files3, 0, files.length);
			//出力先のフォルダがあるか調べる
			String saveFolderName = dxfFromFolderToFolder02Dialog.getSaveDxf();
			File   saveFolder = new File(saveFolderName);
			// The output folder only has to exist; each output file keeps its input file's name
			// inside it.
			if (saveFolder.exists() == false) {
				appMediator.showWarningDialog("DXF出力のフォルダ[" + saveFolder.getAbsolutePath() + "]がありません");
				return;
			}
			//ファイル毎の処理
			
			measureCountAll = files3.length;
			
			for (int ii=0; ii<files3.length; ii++) {
				// Checked before each file, so cancelling takes effect only between files.
				if (measureCanceled == true) {
					return;
				}
				
				// The index counts from zero but the text counts from one; the third of ten files
				// gives index 2 and the text "3 / 10 name.dxf".
				measureCountCurrent = ii;
				measureString0 = (ii+1) + " / " + files3.length + " " + files3[ii].getName();
				
				File inputFile = files3[ii];
				File outFile   = new File(saveFolder, inputFile.getName());
				process02(inputFile, outFile, ec, ac, r);
			}
			if (measureCanceled == true) {
				return;
			}
		}else {
			//ファイル処理
			String  fileName = dxfFromFolderToFolder02Dialog.getOpenDxf();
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
			// In single-file mode the save path is the output file itself and is not checked
			// before writing.
			String outFileName = dxfFromFolderToFolder02Dialog.getSaveDxf();
			File   outFile     = new File(outFileName);
			process02(inputFile, outFile, ec, ac, r);
		}
	}
	
	
/******************************************************************************************************************************************
		合成処理02
******************************************************************************************************************************************
*/
	private void process02(File inFile, File outFile, CheckInfo ec, CheckInfo ac, Rect3d r) {
		
		//DXF読み込み
		DXFData   dxfData = DXFReadUtil.readDxfFileWithoutDisplay(inFile, true, appMediator);
		// When reading fails the file is skipped and no output is written for it.
		if (dxfData == null) {
			return;
		}
		landReport.reportOpen(inFile);
		
		dxfData.getBoundingBox();
		// r gathers the union of the bounding boxes of all files handled in this run.
		r.expand(dxfData.getBoundingBox());
		
		// The two steps are independent: both may run, with spaces handled before parentheses, and
		// if neither is selected the file is still written out as read.
		if (dxfFromFolderToFolder02Dialog.isDeleteHalfSpace()) {
			process10(dxfData, ec, ac);
		}
		if (dxfFromFolderToFolder02Dialog.isDeleteParenthesis()) {
			process20(dxfData, ec, ac);
		}
		
		//ＤＸＦ出力
		ArrayList tableToExport[][] = null;
		// Without a licence, skipSpline is passed to writeToFile as true; the save is reported
		// only when the write returns true.
		boolean  skipSpline = !hasLicense;
		boolean suc = dxfData.writeToFile(outFile.getAbsolutePath(), tableToExport, skipSpline, landReport);
		if (suc) {
			landReport.reportSave(outFile);
		}
	}
	
	
	

	
/******************************************************************************************************************************************
		合成処理10:半角スペースを削除
******************************************************************************************************************************************
*/
	private void process10(DXFData dxfData, CheckInfo ec, CheckInfo ac) {
		
		DXFLayer[]  layers = dxfData.getDxfLayer();
		// When there are no layers nothing is renamed, but the file is still written.
		if (layers == null) {
			return;
		}
		boolean  kill = false;
		for (int ii=0; ii<layers.length; ii++) {
			String layerName = layers[ii].getLayerName();
			// Only the ASCII space ' ' is detected; one layer containing it is enough to trigger
			// the rename.
			if (layerName.indexOf(' ') >= 0) {
				kill = true;
			}
		}
		if (kill == false) {
			return;
		}
		// The removal is done once for the whole file rather than per layer, and only when at
		// least one name contains a space.
		dxfData.removeSpaceFromLayerName(landReport);
		
	}
	
	
/******************************************************************************************************************************************
		合成処理20:カッコを削除
******************************************************************************************************************************************
*/
	private void process20(DXFData dxfData, CheckInfo ec, CheckInfo ac) {
		
		DXFLayer[]  layers = dxfData.getDxfLayer();
		if (layers == null) {
			return;
		}
		boolean  kill = false;
		for (int ii=0; ii<layers.length; ii++) {
			String layerName = layers[ii].getLayerName();
			int  i1 = layerName.indexOf("(");
			int  i2 = layerName.indexOf(")");
			// Either bracket alone counts, so "A(1" or "B)" also triggers the removal.
			if (i1>=0  ||  i2>=0) {
				kill = true;
			}
		}
		if (kill == false) {
			return;
		}
		// Like the space removal, this is called once for the whole file and only when some layer
		// name contains a bracket.
		dxfData.removeParenthesisFromLayerName(landReport);
		
	}
	


}
