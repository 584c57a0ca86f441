/*
 * Converts every TIFF elevation file in a chosen folder into one DM grid file each, written to a
 * chosen output folder. processDialog shows the settings dialog modally. process00 then runs a
 * chain of steps: process01 logs the settings, process02 validates both folders and lists the TIFF
 * files, process03 loops over them and updates the inherited progress fields, and process04
 * converts one file. For each file, process04 reads the grid, looks up the map sheet holding its
 * centre, writes the DM file and adds the sheet box to confirmInfo. The dialog is built on the
 * first processDialog call and reused afterwards, so processDialog must run before process00.
 */
package ixdefen.main.tif;

import java.io.File;

import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class TIFFElevToDmGrid1Action extends WelraTroAction{

	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the menu text and as the dialog title, and the dialog stores its settings through
	 * DialogInit under that title.
	 */
	private static final String MENU_NAME = "TIFF(標高)からDM(グリッド)1";
	
	/**
	 * Built on the first processDialog call and kept afterwards, so the entered values survive
	 * between runs. process01 and the later steps dereference it without a null check.
	 */
	private TIFFElevToDmGrid1Dialog tiffElevToDmGrid1Dialog;
	
	public TIFFElevToDmGrid1Action(boolean isLicense, AppMediator appMediator){
		super(MENU_NAME, isLicense, appMediator);
	}

	public boolean processDialog(){
		// The license flag is only set here and never cleared. Without it, a warning is shown and
		// the DM writer is later passed isPatternError = true.
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
		if(!hasLicense){
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if(tiffElevToDmGrid1Dialog == null){
			tiffElevToDmGrid1Dialog = new TIFFElevToDmGrid1Dialog(MENU_NAME, appMediator);
			tiffElevToDmGrid1Dialog.initialize();
			tiffElevToDmGrid1Dialog.pack();

			tiffElevToDmGrid1Dialog.setLocationToCenter(landFrame);
		}
		else{
			// On reuse, initialize clears isOK so that an OK from a previous run cannot carry
			// over.
			tiffElevToDmGrid1Dialog.initialize();
		}
		// The dialog is modal, so this call blocks until OK or Cancel disposes it. Closing the
		// window also disposes it and leaves isOK false.
		tiffElevToDmGrid1Dialog.setVisible(true);
		
		if(!tiffElevToDmGrid1Dialog.isOK()){
			return false;
		}
		return true;
	}

	/**
	 * Always returns true. Problems surface as warning dialogs or landReport entries, not through
	 * the return value.
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d overRect3d){
		process01(checkInfo, confirmInfo, overRect3d);
		return true;
	}
	
	//************************************************************************************
	// 処理開始
	//************************************************************************************
	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d overRect3d){
		tiffElevToDmGrid1Dialog.reportDialog(landReport);
		process02(checkInfo, confirmInfo, overRect3d);
	}

	//************************************************************************************
	// 対象ファイルの一覧を取得
	//************************************************************************************
	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d overRect3d){
		String openTif = tiffElevToDmGrid1Dialog.getOpenTif();
		if(openTif == null || openTif.length() == 0){
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File folder = new File(openTif);
		if(!folder.exists()){
			appMediator.showWarningDialog("フォルダ[" + openTif + "]がありません");
			return;
		}
		if(!folder.isDirectory()){
			appMediator.showWarningDialog("フォルダ[" + openTif + "]はフォルダではありません");
			return;
		}
		// A null list ends the run without another message here. The listing call is given
		// landReport for its own reporting.
		File[] files = TIFFileUtil.listupTifFiles(folder, landReport);
		if(files == null){
			return;
		}
		String saveDm = tiffElevToDmGrid1Dialog.getSaveDm();
		if(saveDm == null || saveDm.length() == 0){
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File saveFolder = new File(saveDm);
		if(!saveFolder.exists()){
			appMediator.showWarningDialog("フォルダ[" + saveFolder + "]がありません");
			return;
		}
		process03(files, saveFolder, checkInfo, confirmInfo, overRect3d);
	}

	private void process03(File[] files, File saveFolder, CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d overRect3d){
		// Counters restart for each batch. consecutiveConfirm numbers the entries added to
		// confirmInfo, so the first written file is entry 1.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		measureCountAll = files.length;
		for(int index = 0;index < files.length;index++){
			measureCountCurrent = index;
			// Progress label: for example, the second of three files, named a.tif, reads "2 / 3
			// a.tif".
			measureString0 = (index + 1) + " / " + files.length + " " + files[index].getName();
			process04(files[index], saveFolder, checkInfo, confirmInfo, overRect3d);
		}
	}

	private void process04(File file, File saveFolder, CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d overRect3d){
		// A null grid skips only this file; the loop in process03 moves on to the next one.
		RectGridXY rectGridXyBas = TIFElevReadUtil.createRectGridXy(file, checkInfo, landReport, false);
		if(rectGridXyBas == null){
			ErrorLog.println("TIFFElevToShp0Action::process02 null rectGridXyBas");
			return;
		}

		Rect2d rect2d0 = rectGridXyBas.getRect2d();
		Chk.wrt("TIFFElevToDmGrid1Action::process04 rect2d0 sizeX = " + (rect2d0.maxX - rect2d0.minX));
		Chk.wrt("TIFFElevToDmGrid1Action::process04 rect2d0 sizeY = " + (rect2d0.maxY - rect2d0.minY));
		Chk.wrt("TIFFElevToDmGrid1Action::process04 rect2d0 rect2d0.minX = " + rect2d0.minX);
		Chk.wrt("TIFFElevToDmGrid1Action::process04 rect2d0 rect2d0.maxX = " + rect2d0.maxX);
		Chk.wrt("TIFFElevToDmGrid1Action::process04 rect2d0 rect2d0.minY = " + rect2d0.minY);
		Chk.wrt("TIFFElevToDmGrid1Action::process04 rect2d0 rect2d0.maxY = " + rect2d0.maxY);

		// The sheet lookup works on plane coordinates, so an extent that looks like decimal
		// degrees is skipped with a warning.
		if(DecimalLatitudeAndLongitude.mayBeBl(rect2d0.minX, rect2d0.minY, rect2d0.maxX, rect2d0.maxY)){
			landReport.report(Reportable.WARNING, file.getAbsolutePath() 
					+ " 記録されている座標は十進緯度経度のようで、変換できません");
			return;
		}
		
		Point3s[] point3sBas        = rectGridXyBas.getPoint3s();
		if(point3sBas == null){
			landReport.report(Reportable.WARNING, file.getAbsolutePath() 
					+ " 有効な標高値が記録されていません");
			return;
		}
		// Only the Z range of rectElev is used later, as the bottom and top of the confirmation
		// box.
		Rect3d rectElev = new Rect3d();
		rectElev.expand(point3sBas);

		double pitchXbas = rectGridXyBas.getPitchX();
		double pitchYbas = rectGridXyBas.getPitchY();
		Chk.wrt("TIFFElevToDmGrid1Action::process04 pitchX = " + pitchXbas);
		Chk.wrt("TIFFElevToDmGrid1Action::process04 pitchY = " + pitchYbas);

		// Widens the extent by half a pitch on each side. With pitch 0.5 and minX 1000, minX
		// becomes 999.75, and the width grows by one full pitch.
		double offsetX = pitchXbas / 2;
		double offsetY = pitchYbas / 2;
		
		Rect2d rect2d1 = new Rect2d(rect2d0.minX - offsetX, rect2d0.minY - offsetY, 
				rect2d0.maxX + offsetX, rect2d0.maxY + offsetY);

		Chk.wrt("TIFFElevToDmGrid1Action::process04 rect2d1 sizeX = " + (rect2d1.maxX - rect2d1.minX));
		Chk.wrt("TIFFElevToDmGrid1Action::process04 rect2d1 sizeY = " + (rect2d1.maxY - rect2d1.minY));
		Chk.wrt("TIFFElevToDmGrid1Action::process04 rect2d1 rect2d0.minX = " + rect2d1.minX);
		Chk.wrt("TIFFElevToDmGrid1Action::process04 rect2d1 rect2d0.maxX = " + rect2d1.maxX);
		Chk.wrt("TIFFElevToDmGrid1Action::process04 rect2d1 rect2d0.minY = " + rect2d1.minY);
		Chk.wrt("TIFFElevToDmGrid1Action::process04 rect2d1 rect2d0.maxY = " + rect2d1.maxY);

		// The sheet is chosen from the midpoint of the unwidened extent, so a grid that crosses a
		// sheet border is named after the sheet containing its centre. sheetRect2d is filled in by
		// the call.
		double cenX = (rect2d0.minX + rect2d0.maxX) / 2;
		double cenY = (rect2d0.minY + rect2d0.maxY) / 2;
		int coordSystemNumber = tiffElevToDmGrid1Dialog.getCoordSystemNumber();
		int mapLevel = tiffElevToDmGrid1Dialog.getMapLevel();
		Rect2d sheetRect2d = new Rect2d();
		String sheetName = SheetUtil.calcSheetRectFromPoint(
				coordSystemNumber, mapLevel, false, false, cenX, cenY, sheetRect2d, landReport);
		Chk.wrt("TIFFElevToDmGrid1Action::process04 sheetName = " + sheetName);
		if(saveFolder != null){
			String body = StringUtil.getBodyName(file.getName());
			// The output keeps the input's base name, so a.tif becomes a.dm in the output folder.
			File saveDm = new File(saveFolder, body + ".dm");
			boolean isPatternError = !hasLicense;
			DMWriteUtil.saveDmFileGrid(
					rectGridXyBas, mapLevel, sheetName,  rect2d1, saveDm, landReport, isPatternError, checkInfo);

			// The confirmation box spans the whole sheet in X and Y, not just the grid extent, and
			// the grid's elevation range in Z.
			Rect3d rect3dOut = new Rect3d(sheetRect2d.minX, sheetRect2d.minY, rectElev.minZ, 
					sheetRect2d.maxX, sheetRect2d.maxY, rectElev.maxZ);
			Polyline3d polyline3dBox = rect3dOut.createPolyline3dBox1();
			Point3d cenPoint3d = rect3dOut.createPoint3d();
			consecutiveConfirm++;
			confirmInfo.addInfo(consecutiveConfirm, saveDm.getName(), polyline3dBox, cenPoint3d, polyline3dBox);
		}
		
	}

}
