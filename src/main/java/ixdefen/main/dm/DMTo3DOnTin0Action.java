/*
 * Batch-drapes DM files onto TIN surfaces: for each DM file in a folder it finds the TIN text file
 * with the same body name in a second folder, sets the Z of its lines and annotations from that
 * TIN, and writes the result to an output folder. processDialog must run first, because it creates
 * the dialog and sets the license state that every later step reads. The process00 chain then goes
 * process01 (checks the paths and logs the settings), process02 (loops over the files with
 * progress and cancel), process03 (finds the matching TIN) and process04 (loads, converts, writes
 * and records the bounding boxes). processPolyline splits each line along the TIN, and
 * processDecrementPoint decides which of the resulting points are kept.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileProcess;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;

public class DMTo3DOnTin0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used both as the action's menu label and as the title of its dialogs.
	 */
	private static final String MENU_NAME = "DMを三次元化(TIN参照)";
    private DMTo3DOnTin0Dialog dmTo3DOnTin0Dialog;
	
	public DMTo3DOnTin0Action(boolean enable, AppMediator appMediator) {
		super(MENU_NAME, enable, appMediator);
	}
	
	/**
	 * Either option check can turn the license on; if both leave it off, the user must accept that
	 * some elements won't be saved, and declining ends the action with false.
	 */
	public boolean processDialog() {

		if(OptOpt.option_akiyama_20170222()) {
			hasLicense = true;
		}
		
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		
		
		if(!hasLicense) {
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の要素が保存されません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built, packed and centred only once, then reused; later calls only
		// reinitialize it.
		if (dmTo3DOnTin0Dialog == null) {
			dmTo3DOnTin0Dialog = new DMTo3DOnTin0Dialog(MENU_NAME, appMediator);
			dmTo3DOnTin0Dialog.initialize();
			
			dmTo3DOnTin0Dialog.pack();
			dmTo3DOnTin0Dialog.setLocationToCenter(landFrame);
		}
		else {
			dmTo3DOnTin0Dialog.initialize();
		}
		dmTo3DOnTin0Dialog.setVisible(true);
		// A false result here means the user cancelled, so the processing steps are not meant to
		// run.
		if(!dmTo3DOnTin0Dialog.isOK()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Always returns true; problems are shown as warnings or written to the report instead.
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d polygonRect3d) {
		process01(checkInfo, confirmInfo);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo) {
		// Each failed check below shows a warning and returns before any file is read.
		String openDm = dmTo3DOnTin0Dialog.getOpenDm();
		if (openDm == null || openDm.length() == 0) {
			appMediator.showWarningDialog("DMの入力ファイルが指定されていません");
			return;
		}

		File openDmFile = new File(openDm);
		if (!openDmFile.exists()) {
			appMediator.showWarningDialog("DMの入力ファイル[" + openDm + "]がありません");
			return;
		}

		String openTinTxt = dmTo3DOnTin0Dialog.getOpenTinTxt();
		if (openTinTxt == null || openTinTxt.length() == 0) {
			appMediator.showWarningDialog("TINの入力ファイルが指定されていません");
			return;
		}

		File openTinTxtFile = new File(openTinTxt);
		if (!openTinTxtFile.exists()) {
			appMediator.showWarningDialog("TINファイル[" + openTinTxt + "]がありません");
			return;
		}

		File saveDmFolder = null;
		String saveDmFolderName = dmTo3DOnTin0Dialog.getSaveDm();
		// An empty folder name leaves saveDmFolder null, and the check after this block catches
		// that case.
		if (saveDmFolderName != null && saveDmFolderName.length() > 0) {
			saveDmFolder = new File(saveDmFolderName);
			if (!saveDmFolder.exists()) {
				appMediator.showWarningDialog("出力フォルダ[" + saveDmFolder + "]がありません");
				return;
			}
		}

		if (saveDmFolder == null) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		
		// Read once here and shared by every file written in this run.
		DMWriterOption dmWriterOption = dmTo3DOnTin0Dialog.getDmWriterOption();

		landReport.report(Reportable.REPORT, "入力フォルダ " + openDmFile.getAbsolutePath());
		if (dmTo3DOnTin0Dialog.isContourElevation1000()) {
			landReport.report(Reportable.REPORT, "等高線の標高値を1000倍にする = ON");
		} else {
			landReport.report(Reportable.REPORT, "等高線の標高値を1000倍にする = OFF");
		}

		landReport.report(Reportable.REPORT, "出力フォルダ " + saveDmFolder.getAbsolutePath());

		// The DM path is passed on as the folder that process02 lists.
		process02(openDmFile, openTinTxtFile, dmWriterOption, saveDmFolder, checkInfo, confirmInfo);

		appMediator.showReportLastRow();
	}

	private void process02(File openDmFolder, File openTinFolder, DMWriterOption dmWriterOption, File saveDmFolder, CheckInfo checkInfo, CheckInfo confirmInfo) {

		// A null result means no .dm or .kih files were found in the folder.
		File[] dmFiles = DMFileUtil.listupDmFiles(openDmFolder, landReport);
		if (dmFiles == null) {
			landReport.report(Reportable.WARNING, openDmFolder.getAbsolutePath() + "に.dmあるいは.kihがありません");
			return;
		}

		// Resetting the counters makes the check and confirm entries of each run start at 1.
		this.consecutiveChecked = 0;
		this.consecutiveConfirm = 0;

		measureCountAll = dmFiles.length;
		for (int iFile = 0; iFile < dmFiles.length; iFile++) {
			measureCountCurrent = iFile;
			// For example, the third of 5 files named a.dm shows "3 / 5  a.dm".
			measureString0 = (iFile + 1) + " / " + dmFiles.length + "  " + dmFiles[iFile].getName();
			landReport.report(Reportable.SEPARATOR, null);

			process03(dmFiles[iFile], openTinFolder, dmWriterOption, saveDmFolder, checkInfo, confirmInfo);
			// Cancel is checked only between files, so the file in progress is always finished
			// first.
			if (measureCanceled) {
				break;
			}
		}
	}
	
	private void process03(File openDm, File openTinFolder, DMWriterOption dmWriterOption, File saveDmFolder, CheckInfo checkInfo, CheckInfo confirmInfo) {
		
		// Matching ignores case and uses the first hit, so "A01.dm" pairs with "a01.TXT".
		String openTinName = StringUtil.getBodyName(openDm.getName()) + ".txt";
		int iTin = -1;
		
		File[] tinFiles = openTinFolder.listFiles();
		

		for (int jTin = 0; jTin < tinFiles.length; jTin++) {
			if (tinFiles[jTin].getName().compareToIgnoreCase(openTinName) == 0) {
				iTin = jTin;
				break;
			}
		}

		Chk.wrt("DMTo3DOnTin0Action::process03 index = " + iTin);

		if (iTin == -1) {
			landReport.report(Reportable.WARNING, openDm.getName() + "と同じ名前の.txtファイルがTINのフォルダにありません");
			return;
		}

		process04(openDm, tinFiles[iTin], dmWriterOption, saveDmFolder, checkInfo, confirmInfo);

		appMediator.showReportLastRow();
	}

    private void process04(File openDm, File openTinFile, DMWriterOption dmWriterOption, File saveDmFolder, CheckInfo checkInfo, CheckInfo confirmInfo) {
    	DMData dmData = DMReadAction.createDmData(openDm, appMediator);
    	if (dmData == null) {
    		return;
    	}

      	DMElem[] dmElems = dmData.getDmElemArray();
    	if (dmElems == null || dmElems.length == 0) {
    		landReport.report(Reportable.WARNING, openDm.getName() + "には要素がありません");
    		return;
    	}

    		
		// The open is reported only after the file has been read and found to contain elements.
		landReport.reportOpen(openDm);
		
		TriPointTile tptile = TINTxtReader.createTriPointTile(openTinFile, landReport);
		if (tptile == null) {
			return;
		}

		// Cloned before any element changes, so it keeps the extent from before the conversion,
		// for comparison with boundingBox2.
		Rect3d boundingBox = (Rect3d) dmData.getBoundingBox().clone();


		boolean condE1 = dmTo3DOnTin0Dialog.isTargetE1();
		boolean condE2 = dmTo3DOnTin0Dialog.isTargetE2();
		boolean condE7 = dmTo3DOnTin0Dialog.isTargetE7();
		// Reused for every annotation; getElevationOnTin fills in its z from the x and y set
		// below.
		Point3d p0 = new Point3d();

		// Polylines with record type 1 follow the E1 option and all other polylines follow E2;
		// annotations follow E7 and keep their old Z when the TIN gives no elevation at their
		// point.
		for (int iElem = 0; iElem < dmElems.length; iElem++) {
			if (dmElems[iElem] instanceof DMPolyline) {
				DMPolyline e = (DMPolyline) dmElems[iElem];
				if (e.getRecordType() == 1) {
					if (condE1) {
						processPolyline(e, tptile);
					}
				}
				else {
					if (condE2) {
						processPolyline(e, tptile);
					}
				}
			}
			else if (dmElems[iElem] instanceof DMAnnotation) {
				if (condE7) {
					DMAnnotation e = (DMAnnotation) dmElems[iElem];
					p0.x = e.getCoordX();
					p0.y = e.getCoordY();
					if (tptile.getElevationOnTin(p0)) {
						e.setZ(p0.z);
						e.setTo3D();
					}
				}
			}
		}

		
    	// The extent is recomputed from the converted elements so that the confirm entry shows the
    	// new box.
    	dmData.setDataRect3d();
    	Rect3d boundingBox2 = (Rect3d) dmData.getBoundingBox().clone();
    	

		File saveDmFile = new File(saveDmFolder, openDm.getName());
		

		
		// The record format flags are taken from the data that was read, so the output uses the
		// same settings.
		boolean myContourIs3DRecord = dmData.getContourIs3DRecord();
		boolean myPointHasCoordRecord = dmData.getPointHasCoordRecord();
		boolean myTypicalPointZero = dmData.getTypicalPointZero();
		boolean myAttributeValueSpace = dmData.getAttributeValueSpace();
		
		DMWriter dmWriter = new DMWriter(dmData, myContourIs3DRecord, myPointHasCoordRecord, myTypicalPointZero, myAttributeValueSpace);
		dmWriter.setUp();
		
		try {
		int extendFlag = 0;
		if (dmData.isFromExtendDm()) {
			extendFlag = 1;
		}
		// The writer is told when there is no license, which matches the earlier warning that some
		// elements won't be saved.
		boolean noLicense = false;
		if (!hasLicense) {
			noLicense = true; 
		}
		boolean ret = dmWriter.writeDmFile(saveDmFile.getAbsolutePath(), extendFlag, dmWriterOption, landReport, noLicense);
		// When the write fails, no check or confirm entry is added for this file.
		if (!ret) {
			return;
		}
		
		landReport.reportSave(saveDmFile);
		dmData.resetEditCount();
		appMediator.updateEditStatus();
		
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
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}

		// checkInfo gets the box from before the conversion and confirmInfo gets the box from
		// after it, each numbered by its own counter.
		Polyline3d polyline3d1 = boundingBox.createPolyline3dBox1();
		Point3d elevationPoint = boundingBox.createPoint3d();
		consecutiveChecked++;
		checkInfo.addInfo(consecutiveChecked, dmData.getFileName(), polyline3d1, elevationPoint, polyline3d1);

		Polyline3d polyline3d2 = boundingBox2.createPolyline3dBox1();
		Point3d elevationPoint2 = boundingBox2.createPoint3d();
		consecutiveConfirm++;
		confirmInfo.addInfo(consecutiveConfirm, dmData.getFileName(), polyline3d2, elevationPoint2, polyline3d2);
	}

	/**
	 * Contour lines are not draped; their Z is set from the parsed attribute string only when the
	 * 1000x option is on and the attribute is not all spaces.
	 */
	private void processPolyline(DMPolyline polyline, TriPointTile tptile) {
		if (polyline.isContour()) {
			String attributeString = polyline.getAttributeString();
			if (dmTo3DOnTin0Dialog.isContourElevation1000() && !StringUtil.isSpaceAll(attributeString)) {
				polyline.setZ(StringUtil.parseDouble(attributeString));
			}
			return;
		}

		Polyline3d polyline3d = polyline.createPolyline3d();

		TriPointTileProcess tptp = new TriPointTileProcess();

		// The TIN can return several pieces, for example when a line leaves and re-enters the TIN
		// area; no pieces means the line is marked deleted.
		Polyline3d[] lines = tptp.getPolyline3dOnTin(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), tptile);
		if (lines == null || lines.length == 0) {
			polyline.setDeleted(true);
			return;
		}

		// The first piece reuses the original element, and each further piece is a clone added
		// next to it, so 3 pieces give the original plus 2 new elements.
		for (int i = 0; i < lines.length; i++) {
			DMPolyline nPolyline = null;
			if (i == 0) {
				nPolyline = polyline;
			}
			else {
				nPolyline = (DMPolyline) polyline.clone();
				polyline.getDmData().addElement(nPolyline, polyline);
			}
			
			// A type 1 element whose piece is no longer closed becomes type 2, because a cut piece
			// can't stay a closed figure.
			if (polyline.getRecordType() == 1 && !lines[i].isClosed()) {
				nPolyline.setRecordType(2);
			}
			
			nPolyline.setPolyline(processDecrementPoint(polyline3d, lines[i]));
			nPolyline.setTo3D();
		}		
	}

	/**
	 * With intersection insertion on, every draped point is kept; otherwise the first and last
	 * points are kept, plus only those interior points that match a vertex of the original line.
	 * For example, 5 draped points where only the one at index 2 is an original vertex give 3
	 * points.
	 */
	private Polyline3d processDecrementPoint(Polyline3d basePolyline3d, Polyline3d lines) {
		if (dmTo3DOnTin0Dialog.isProcessInsertIntersection()) {
			return lines;
		}
		
		int coordN = lines.size();
		// With two or fewer points only the end points exist, so nothing can be dropped.
		if (coordN <= 2) {
			return lines;
		}
		
		double x[] = lines.getX();
		double y[] = lines.getY();
		double z[] = lines.getZ();
		
		Polyline3d polyline3d = new Polyline3d(coordN);
		
		polyline3d.add(x[0], y[0], z[0]);
		for (int ixy = 1; ixy < coordN - 1; ixy++) {
			// A result of 0 or more means the point was found among the original vertices.
			if (basePolyline3d.hasSamePoint(x[ixy], y[ixy], true) >= 0) {
				polyline3d.add(x[ixy], y[ixy], z[ixy]);
			}
		}
		polyline3d.add(x[coordN - 1], y[coordN - 1], z[coordN - 1]);

		Chk.wrt("DMTo3DOnTin0Action::processDecrementPoint coordN " + coordN + " -> " + polyline3d.size());
		
		return polyline3d;
	}
}
