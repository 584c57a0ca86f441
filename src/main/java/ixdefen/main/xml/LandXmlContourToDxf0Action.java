/*
 * Converts the contour data of LandXML files into DXF files, either for one chosen file or for
 * every XML file in a folder. processDialog settles hasLicense and shows a reused dialog, then
 * process00 runs process01, which goes straight to process02. process02 validates the paths for
 * the chosen mode and calls process03 for each input. process03 reads the contours, widens the
 * caller's rectDataExpand, reports the extent and the polyline counts per source name, then
 * builds, adjusts and writes the DXF. processDialog must have created the dialog before process00
 * runs.
 */
package ixdefen.main.xml;

import java.io.File;
import java.util.Arrays;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.xml.LandXmlReader;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.CounterString;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SetStringInt;
import ixdefen.util.StringUtil;

/**
  「LandXML(Contour)から…」
  
 */
public class LandXmlContourToDxf0Action extends WelraTroAction {
	
	
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LandXML(Contour)からDXF";

	
	private LandXmlContourToDxf0Dialog landXmlContourToDxf0Dialog;

	public LandXmlContourToDxf0Action(boolean license, AppMediator appMediator) {
		super(MENU_NAME, license, appMediator);
	}

	@Override
	public boolean processDialog() {
		
		// Only this one check grants the license here; otherwise the user must confirm before
		// going on without one.
		if (OptOpt.optionAerotech() ) {
			hasLicense = true;
		}
		if (! hasLicense) {
			if (! appMediator.showConfirmDialog(MENU_NAME
				, "ライセンスが設定されていないので、一部のデータが保存されません") ) {
				return false;
			}
		}

		LandFrame parent = appMediator.getLandFrame();
		
		// The dialog is created, packed and centred once and re-initialized on later calls.
		if (landXmlContourToDxf0Dialog == null) {
			landXmlContourToDxf0Dialog = new LandXmlContourToDxf0Dialog(MENU_NAME, appMediator);
			landXmlContourToDxf0Dialog.initialize();
			landXmlContourToDxf0Dialog.pack();
			landXmlContourToDxf0Dialog.setLocationToCenter(parent);
		} else {
			landXmlContourToDxf0Dialog.initialize();
		}

		landXmlContourToDxf0Dialog.setVisible(true);
		
		if (! landXmlContourToDxf0Dialog.isOK()) {
			return false;
		}
		
		return true;
		
	}

	@Override
	public boolean process00(CheckInfo summaryCheckInfo, CheckInfo detailCheckInfo, Rect3d rectDataExpand) {
		process01(summaryCheckInfo, detailCheckInfo, rectDataExpand);
		return true;
	}

	/**
	 * @param summaryCheckInfo
	 * @param detailCheckInfo
	 */
	private void process01(CheckInfo summaryCheckInfo, CheckInfo detailCheckInfo, Rect3d rectDataExpand) {
		process02(summaryCheckInfo, detailCheckInfo, rectDataExpand);
	}

	/**

	 *      process01から呼び出される。
	 *      出力ファイルの指定漏れ
	 *        ファイル名指定モードの場合にLandXMLファイルが指定されていない。
	 *        フォルダ名指定モードの場合にLandXMLフォルダが設定されていない。
	 *  @param summaryCheckInfo
	 *  @param detailCheckInfo
	 */
	public void process02(CheckInfo summaryCheckInfo, CheckInfo detailCheckInfo, Rect3d rectDataExpand) {
		
		boolean fileOrFolderFile = landXmlContourToDxf0Dialog.isFileOrFolderFile();
		// In folder mode the open path must be an existing directory, and the save path is the
		// folder that receives the DXF files.
		if ( !fileOrFolderFile ) { //フォルダ指定
			String openXml;
			openXml = landXmlContourToDxf0Dialog.getOpenXml();
			if ( openXml == null || openXml.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File folderXmlFrom = new File(openXml);
			if ( ! folderXmlFrom.exists() ) {
				appMediator.showWarningDialog("フォルダ[" + openXml + "]がありません");
				return;
			}
			if ( ! folderXmlFrom.isDirectory() ) {
				appMediator.showWarningDialog("フォルダ[" + openXml + "]はフォルダではありません");
				return;
			}
			
			File arrayXmlFile[] = XMLUtil.listXmlFiles(folderXmlFrom, landReport);
			// A null or empty list ends the run without a warning dialog.
			if ( arrayXmlFile == null || arrayXmlFile.length == 0) {
				return;
			}

			// A missing save folder is reported through landReport as a warning rather than in a
			// dialog.
			File folderDxfTo = new File(landXmlContourToDxf0Dialog.getSaveDxf());
			if ( ! folderDxfTo.exists() ) {
				landReport.report(Reportable.WARNING, "DXFファイル保存フォルダ" + folderDxfTo.getAbsolutePath() + "がありません");
				return;
			}
			
			measureCountAll = arrayXmlFile.length;
			for (int ii=0; ii<arrayXmlFile.length; ii++) {
				measureCountCurrent = ii;
				measureString0 = "" + (ii + 1) + " / " + arrayXmlFile.length + " " + arrayXmlFile[ii].getName();
				
				// The output file name is the input name with its extension changed to dxf by
				// getChangedExtension, placed in the save folder.
				String sorceFileNameWithoutExtension
					= StringUtil.getChangedExtension(arrayXmlFile[ii].getName(), "dxf");
				File outputDxfFile = new File(folderDxfTo, sorceFileNameWithoutExtension);

				process03(arrayXmlFile[ii], outputDxfFile, detailCheckInfo, rectDataExpand);
				
				// A garbage collection and a memory-status refresh run after each file. This loop
				// does not check measureCanceled, so every listed file is processed.
				System.gc();
				appMediator.updateMemoryStatus();
				
			}
			
			return;
		}
		else {//単独の地物ファイル指定
			
			String openXml;
			openXml = landXmlContourToDxf0Dialog.getOpenXml();
			if ( openXml == null || openXml.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File openXmlFile = new File(openXml);
			if ( ! openXmlFile.exists() ) {
				appMediator.showWarningDialog("ファイル[" + openXml + "]がありません");
				return;
			}
			if ( ! openXmlFile.isFile() ) {
				appMediator.showWarningDialog("ファイル[" + openXml + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + openXmlFile.getAbsolutePath());
	
			String saveDxf;
			saveDxf = landXmlContourToDxf0Dialog.getSaveDxf();
			if ( saveDxf == null || saveDxf.length() == 0) {
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}
			
			// When the path lacks the dxf extension, ".dxf" is appended, so "out" becomes
			// "out.dxf".
			if ( !StringUtil.isSameExtension(saveDxf, "dxf") ) {
				saveDxf+= ".dxf";
			}
			File saveDxfFile = new File(saveDxf);
			landReport.report(Reportable.REPORT, "出力ファイル " + saveDxfFile.getAbsolutePath());
	
			process03(openXmlFile, saveDxfFile, detailCheckInfo, rectDataExpand);
		
		}
		
	}


	
	/**
	  LandXMLファイルから作成したDXFファイルに出力する。
	  
	 * @param openXmlFile
	 * @param outputDxfFile
	 * @param detailCheckInfo
	 */
	private void process03(File openXmlFile, File outputDxfFile
		, CheckInfo detailCheckInfo, Rect3d rectDataExpand) {
		
		//LandXMLファイルから等高線を読み込む
		Polyline3s[] arrayContour = null;
		// A null result means there are no contours, so a warning is reported and no DXF file is
		// written for this input.
		arrayContour = LandXmlReader.readContour00(openXmlFile, landReport);
		
		if ( arrayContour == null ) {
			landReport.report(Reportable.WARNING, openXmlFile.getAbsolutePath()
				+ " 「Contour」を含んでいません");
			return;
		}

		Rect3d rect3d = new Rect3d();
		rect3d.expand(arrayContour);
		// rectDataExpand collects the extent over every file in the run, not only this one.
		rectDataExpand.expand(rect3d);
		// The count reported here is half the array length, so 240 polylines are reported as 120;
		// the save line later reports the full 240.
		landReport.report(Reportable.REPORT, " 等高線の本数=" + Fmt.insertComma(arrayContour.length/2));
		landReport.report(Reportable.REPORT, " 等高線の範囲 X=" + rect3d.minX + " ～ " + rect3d.maxX
			+ " 東西=" + (rect3d.maxX - rect3d.minX));
		landReport.report(Reportable.REPORT, " 等高線の範囲 Y=" + rect3d.minY + " ～ " + rect3d.maxY
			+ " 南北=" + (rect3d.maxY - rect3d.minY));
		landReport.report(Reportable.REPORT, " 等高線の範囲 Z=" + rect3d.minZ + " ～ " + rect3d.maxZ
			+ " 標高差=" + (rect3d.maxZ - rect3d.minZ));
		appMediator.showReportLastRow();
		
		
		
	    // Counts polylines for each non-empty String source. Sources "10", "10", "20" give 10 with
	    // a count of 2 and 20 with a count of 1, listed in the order that Arrays.sort puts
	    // SetStringInt in.
	    CounterString name = new CounterString();
	    int nameCount =0;
	    for (int ii=0; ii<arrayContour.length; ii++) {
	    	Object source = arrayContour[ii].getSource();
	    	if (source != null && source instanceof String) {
	    		String string = (String)source;
	    		if (string.length() > 0) {
	    			name.increment(string);
	    			nameCount++;
	    		}
	    	}
	    }
		if (nameCount > 0) {
			SetStringInt setStringInt[] = name.getStringInt();
			if (setStringInt != null) {
				Arrays.sort(setStringInt);
				for (int ii=0; ii<setStringInt.length; ii++) {
					String p = setStringInt[ii].getString();
					int g = setStringInt[ii].getInt();
					landReport.report(Reportable.REPORT, " 等高線の名称 " + (ii+1)
							+ " name=[" + p + "]"
							+ " 本数=" + Fmt.insertComma(g));
				}
			}
		}
		
		// A null DXF is logged to ErrorLog and nothing is written.
		DXFData dxfData = DXFDataUtil.createDxfData(outputDxfFile, arrayContour);
		if ( dxfData == null ) {
			ErrorLog.println("LandXmlContourToDxf0Action::process03 dxfData is null");
			return;
		}

		// レイヤ名の中のスペースを全て下線( _ ) に置き換える。
		dxfData.changeSpaceUnderbarFromLayerName(landReport);

		
		// licenseRemove is true when there is no license and is passed to writeToFile.
		boolean licenseRemove = ! hasLicense;
		// This local variable shadows the field with the mediator's report for the write. The save
		// line appears only when writeToFile returns true.
		LandReport landReport = appMediator.getLandReport();
		if ( dxfData.writeToFile(outputDxfFile.getAbsolutePath(),  null, licenseRemove
			, landReport) ) {
			landReport.reportSave(outputDxfFile, "ポリライン数=" + Fmt.insertComma(arrayContour.length));
		}
		
		return;
	}

}
