/*
 * Converts each DM file in a chosen input folder into an elevation TIFF in a chosen output folder.
 * processDialog shows the modal settings dialog, which is built once and then reused. process00
 * then reports the settings, checks both folders, lists the DM files and passes each one to
 * processDmFile. Each file's grid points become an array whose low Z values are replaced by a fill
 * value; the file's bounding box is added to checkInfo0, and TIFElevSaveUtil writes the TIFF.
 * processDialog must have run first, because the later steps read the dialog field it creates.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dm.DMReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 土地調査「DM(グリッド)からTIF(標高)」のActionです。<BR>
 * 
 */
public class TIFFElevFromDmGrid0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "DM(グリッド)からTIFF(標高)";
	/**
	 * Created on the first processDialog call and kept, so the values entered stay between runs;
	 * null until then.
	 */
	private TIFFElevFromDmGrid0Dialog tiffElevFromDmGrid0Dialog;

    /**
     * 土地調査「DM(グリッド)からTIF(標高)」のActionのコンストラクタです。<BR>
     * @param hasLicense ライセンスがあるか否か
     * @param appMediator アプリケーションのメディエータ
     */
	public TIFFElevFromDmGrid0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean processDialog() {

		// A valid license from AppOpt overrides a false constructor flag. hasLicense is later
		// passed to saveTifElev.
		if(AppOpt.isLicenseOK()) hasLicense = true;
		if( !hasLicense ) appMediator.showWarningDialog( MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します" );

		LandFrame dialogParent = appMediator.getLandFrame();
		// Only the first call builds, packs and centres the dialog. Later calls just reset its OK
		// flag, so it keeps its position and its field values.
		if( tiffElevFromDmGrid0Dialog == null ){
			tiffElevFromDmGrid0Dialog = new TIFFElevFromDmGrid0Dialog(MENU_NAME, appMediator);
			tiffElevFromDmGrid0Dialog.initialize();
			tiffElevFromDmGrid0Dialog.pack();
			tiffElevFromDmGrid0Dialog.setLocationToCenter(dialogParent);
		}
		else{
			tiffElevFromDmGrid0Dialog.initialize();
		}
		// The dialog is modal, so this call blocks until OK or Cancel disposes it; isOK is read
		// only after that.
		tiffElevFromDmGrid0Dialog.setVisible(true);
		if( tiffElevFromDmGrid0Dialog.isOK() == false ) return false;

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkSubInfo0, Rect3d exportRect) {
		// Returns true even when folder checks fail or files are skipped, because those cases are
		// handled with warnings and report lines.
		reportAndProcess(checkInfo0, checkSubInfo0, exportRect);
		return true;
	}
	
	private void reportAndProcess(CheckInfo checkInfo0, CheckInfo checkSubInfo0, Rect3d exportRect) {
		// Writes the three dialog settings to landReport before any file work, so even a run that
		// stops early records them.
		tiffElevFromDmGrid0Dialog.reportDialog( landReport );
		
		processFolders(checkInfo0, checkSubInfo0, exportRect);
	}

	private void processFolders(CheckInfo checkInfo0, CheckInfo checkSubInfo0, Rect3d exportRect) {
		String openDm = tiffElevFromDmGrid0Dialog.getOpenDm();
		if( openDm == null || openDm.length() == 0 ){
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File folderOpenDm = new File(openDm);
		if( folderOpenDm.exists() == false ){
			appMediator.showWarningDialog("フォルダ[" + openDm + "]がありません" );
			return;
		}
		if( folderOpenDm.isDirectory() == false ){
			appMediator.showWarningDialog( "フォルダ[" + openDm + "]はフォルダではありません" );
			return;
		}

		// The input folder must exist and be a directory before it is listed; a null listing ends
		// the run without a further message here.
		File[] arrayDmFile = DMFileUtil.listupDmFiles( folderOpenDm, landReport );
		if( arrayDmFile == null ) return;

		String saveTif = tiffElevFromDmGrid0Dialog.getSaveTif();
		if( saveTif == null || saveTif.length() == 0 ){
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File folderSaveTif = new File(saveTif);
		// The output folder is only checked for existence, and only after the DM files are listed.
		if( folderSaveTif.exists() == false ){
			appMediator.showWarningDialog("フォルダ[" + folderSaveTif + "]がありません" );
			return;
		}

		processFiles(arrayDmFile, folderSaveTif, checkInfo0, checkSubInfo0, exportRect);
	}

	private void processFiles(File[] arrayDmFile, File saveFolder, CheckInfo checkInfo0, CheckInfo checkSubInfo0, Rect3d exportRect) {

		// The check counter restarts at 0 for each run. It only advances for files that reach the
		// check-info step, so skipped files leave no gap in the numbers.
		consecutiveChecked = 0;
		measureCountAll = arrayDmFile.length;
		for(int ii=0; ii<arrayDmFile.length; ++ii) {
			measureCountCurrent = ii;
			// For example, the third of ten files named a.dm gives "3 / 10 a.dm".
			measureString0 = (ii+1) + " / " + arrayDmFile.length
					+ " " + arrayDmFile[ii].getName();

			File dmFile = arrayDmFile[ii];
			processDmFile( dmFile, saveFolder, checkInfo0, checkSubInfo0, exportRect );
		}
	}

	/**
	 * 土地調査「DM(グリッド)からTIF(標高)」の処理をします。
	 * @param dmFile DMファイル（数値地形モデル）
	 * @param saveFolder 出力フォルダ（TIFファイル）
	 * @param checkInfo0 汎用情報
	 * @param checkSubInfo0 サブ汎用情報
	 * @param exportRect 書き出し範囲(3次元直方体)
	 */
	private void processDmFile(File dmFile, File saveFolder, CheckInfo checkInfo0, CheckInfo checkSubInfo0, Rect3d exportRect) {

		DMData dmData = DMReadAction.createDmData( dmFile, this.appMediator );
		// A file that cannot be read is skipped without a report line, and the loop goes on with
		// the next file.
		if( dmData == null ) return;

		landReport.reportOpen( dmFile );

		ArrayList<Point3d> arrayListPoint3d = new ArrayList<Point3d>();
		// The return value is the number of grid points added to the list; zero or less means the
		// file has no grid, and it is reported and skipped.
		int ret = dmData.getGridPoint3d( false, arrayListPoint3d );
		if( ret <= 0 ){
			landReport.report(Reportable.ATTENTION, dmFile.getAbsolutePath() + 
             " グリッドは含まれていません");
			return;
		}
		Chk.wrt( "TIFFElevFromDmGrid0Action::process04" + " size = " + Fmt.insertComma( ret ) );

		Point3d[] points = Point3dUtil.systemArraycopy( arrayListPoint3d );
		Rect3d rect = new Rect3d();
		// This box is built from every point, including the ones about to be marked invalid. Only
		// its X and Y are used later.
		rect.expand( points );

		double[] gridSize = dmData.getGridSize();
		// A missing grid size stops this file after its open line has already been reported.
		if( gridSize == null ){
			ErrorLog.println("TIFFElevFromDmGrid0Action::process04" + " gridSize is null");
			return;
		}

		int coordSystemNumber = tiffElevFromDmGrid0Dialog.getCoordSystemNumber();

		int countValidZ = 0;
		Rect3d rectValidZ = new Rect3d();

		// Z値が-999以下の点は無効値に置き換える
		for(int ii=0; ii<points.length; ++ii){
			// The threshold is inclusive: z = -999.0 is replaced, while -998.9 is kept and widens
			// rectValidZ. saveTifElev is given the same fill value, so both literals must stay
			// equal.
			if( points[ii].z <= -999.0 ) points[ii].z = -3.4028230607370965E38;
			else {
				rectValidZ.expand( points[ii] );
				++countValidZ;
			}

		}

		int gridRecordCount = dmData.getGridRecordCount();
		landReport.report(Reportable.REPORT ,
				"　グリッドレコードの数 = " + Fmt.insertComma( gridRecordCount ) );
		landReport.report(Reportable.REPORT ,
				"　グリッドの間隔 東西 = " + gridSize[0] + " m" );
		landReport.report(Reportable.REPORT ,
				"　グリッドの間隔 南北 = " + gridSize[1] + " m" );
		landReport.report(Reportable.REPORT ,
				"　Z値が有効なポイント数=" + Fmt.insertComma( countValidZ ) );

		// The check box takes its Z range from valid points only and its X/Y range from all
		// points, so the outline covers the whole grid.
		Rect3d rectZ = (Rect3d) rectValidZ.clone();
		rectZ.minX = rect.minX;
		rectZ.minY = rect.minY;
		rectZ.maxX = rect.maxX;
		rectZ.maxY = rect.maxY;
		Polyline3d polylineRectZ = rectZ.createPolyline3dBox1();
		Point3d point3dRectZ = rectZ.createPoint3d();

		// ポリライン(チェック情報)追加
		++consecutiveChecked;
		checkInfo0.addInfo( consecutiveChecked,
			dmFile.getName() + " Z値が有効なポイント数=" + Fmt.insertComma( countValidZ ),
			polylineRectZ,
			point3dRectZ,
			polylineRectZ);

		// TIFFファイルを保存。
		String name = StringUtil.getBodyName(dmFile.getName());
		// The output is named from StringUtil.getBodyName of the DM file name plus ".tif", and is
		// placed in the output folder.
		File tifFile = new File( saveFolder, name + ".tif" );
		TIFElevSaveUtil.saveTifElev(coordSystemNumber, gridSize[0], gridSize[1], points, -3.4028230607370965E38, tifFile,
				null, hasLicense, landReport);
	}
}
