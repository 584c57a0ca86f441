/*
 * Reads polylines from one shapefile or from every shapefile in a folder, clips each to the sheet
 * rectangle of one DM file or of each DM file in a folder, adds the clipped pieces as line
 * elements with the dialog's class code and date, and saves the result. process00 through
 * process06 form a fixed chain: a license warning, a report of the settings, loading the shapes
 * once, choosing the DM files, and then reading, adding and saving for each file. Every step after
 * process01 reads the dialog field, so processDialog or processDialogForBatch must run first. Each
 * added line is recorded in checkedInfo, and each saved file's bounding box in confirmInfo.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.PolylineClipUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 *  DMにシェープから「線」を追加(ブレークライン)
 *
 */
public class DMAddElemFromShp0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DMにシェープを追加(ブレークライン)";

	/**
	 * Created on first use and then reused. Its settings are read by the whole processing chain.
	 */
	private DMAddElemFromShp0Dialog dmAddElemFromShp0Dialog;

	public DMAddElemFromShp0Action(boolean readOnlyB,
						AppMediator appMediator){
		super(MENU_NAME, readOnlyB, appMediator);
	}

	//======================================================================

	private void processCheckLicense(){

		// Only ever sets hasLicense to true. A value that was already set is never cleared here.
		boolean licenseOK = AppOpt.isLicenseOK();	//ライセンス方式を確認
		if(licenseOK) hasLicense = true;
	}

	//======================================================================

	public boolean processDialog(){

		processCheckLicense();

		// Without a license the user can still continue after confirming. Declining cancels the
		// action by returning false.
		if(false == hasLicense){	//整備は不可
			boolean ok = appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしません");
			if(false == ok) return false;
		}

		final String methodKey = Util.getClassName();
		Chk.wrt("DMAddElemFromShp0Action::processDialog classNameAction=["
															+ methodKey + "」");
		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログを生成
		if(null == dmAddElemFromShp0Dialog){
			dmAddElemFromShp0Dialog = new DMAddElemFromShp0Dialog(
											MENU_NAME, methodKey, null, appMediator);
			dmAddElemFromShp0Dialog.initialize();
			dmAddElemFromShp0Dialog.pack();	//「サイズをsetSize(500, 500);でサイズ指定」するときは不要
			dmAddElemFromShp0Dialog.setLocationToCenter(landFrame);	//画面中央に表示
		}
		else dmAddElemFromShp0Dialog.initialize();

		// setVisible blocks here because the dialog is modal. isOK then tells whether the user
		// accepted it.
		dmAddElemFromShp0Dialog.setVisible(true);	//モーダル
		if(false == dmAddElemFromShp0Dialog.isOK()) return false;

		return true;
	}

	//======================================================================

	public void processDialogForBatch(File fileOpenShp, Reportable landReport){

		// The batch variant never shows the dialog. The shapefile reaches it through the
		// constructor, or through updateIni when the dialog already exists.
		processCheckLicense();	//ライセンスを確認

		final String methodKey = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログを生成
		if(null == dmAddElemFromShp0Dialog){
			dmAddElemFromShp0Dialog = new DMAddElemFromShp0Dialog(
										MENU_NAME, methodKey, fileOpenShp, appMediator);
			dmAddElemFromShp0Dialog.initialize();
			dmAddElemFromShp0Dialog.pack();	//「サイズをsetSize(500, 500);でサイズ指定」するときは不要
			dmAddElemFromShp0Dialog.setLocationToCenter(landFrame);	//画面中央に表示
		}
		else{
			// updateIni runs before initialize so that the re-initialisation sees the new
			// shapefile.
			dmAddElemFromShp0Dialog.updateIni(true, fileOpenShp);
			dmAddElemFromShp0Dialog.initialize();
		}

		return;
	}

	//======================================================================

	public boolean process00(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d rect3dGlobe){

		// The result is always true. Failures further down the chain are only written to
		// landReport.
		process01(checkedInfo, confirmInfo, rect3dGlobe);

		return true;
	}

	//======================================================================

	public void process01(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d rect3dGlobe){

		// A missing license only produces a warning. Processing continues, and hasLicense is later
		// passed to saveDmfile.
		if(false == hasLicense){	//整備は不可
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(checkedInfo, confirmInfo, rect3dGlobe);

		return;
	}

	//======================================================================

	public void process02(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d rect3dGlobe){

		// Here these values are only reported. process06 reads them from the dialog again for
		// every DM file.
		int classCode = dmAddElemFromShp0Dialog.getClassCodeDesignation();
		landReport.report(Reportable.REPORT, " 追加する要素の分類コード = " + classCode);

		final String DATE = dmAddElemFromShp0Dialog.getGetDate();
		landReport.report(Reportable.REPORT, " 取得年月 = " + DATE);

		process03(checkedInfo, confirmInfo, rect3dGlobe);

		return;
	}

	//======================================================================

	public void process03(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d rect3dGlobe){

		// Null means no usable polyline was found, either from a bad path or because no line had
		// two or more points. In that case the DM paths are never checked.
		Polyline3d[] polyline3d = processOpenShpPolyline0(checkedInfo, confirmInfo);
		if(null == polyline3d){
			return;
		}
		Chk.wrt("DMAddElemFromShp0Action::process03 polyline3d.length = "
																	+ Fmt.insertComma(polyline3d.length));
		landReport.report(Reportable.REPORT,
					"シェープファイルからのポリゴン・ポリライン数 = " + Fmt.insertComma(polyline3d.length));

		process04(polyline3d, checkedInfo, confirmInfo, rect3dGlobe);

		return;
	}

	//======================================================================

	public void process04(Polyline3d[] polyline3d, CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d rect3dGlobe){

		File fileOpenDm;
		File fileSaveDm;

		// In folder mode both input and output must be existing directories. Each output keeps its
		// input file's name, so in/a.dm is written as out/a.dm.
		if(false == dmAddElemFromShp0Dialog.isFileOrFolderFileDm()){	//フォルダを選択した場合は、フォルダ内のファイルを処理

			String inputDir = dmAddElemFromShp0Dialog.getOpenDm();
			if(null == inputDir || inputDir.length() == 0){
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			else{
				fileOpenDm = new File(inputDir);	//ディレクトリ
				if(false == fileOpenDm.exists()){
					landReport.report(Reportable.WARNING, inputDir + " フォルダがありません");
					return;
				}
				else if(false == fileOpenDm.isDirectory()){
					landReport.report(Reportable.WARNING, inputDir + " はフォルダではありません");
					return;
				}
			}

			File[] fileOpenDmList = DMFileUtil.listupDmFiles(fileOpenDm, landReport);
			if(null == fileOpenDmList || 0 == fileOpenDmList.length){
				landReport.report(Reportable.WARNING, inputDir + " フォルダにDMファイルがありません");
				return;
			}

			String outputDir = dmAddElemFromShp0Dialog.getSaveDm();
			if(outputDir == null || outputDir.length() == 0){
				landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
				return;
			}
			else{
				fileSaveDm = new File(outputDir);
				if(false == fileSaveDm.exists()){
					landReport.report(Reportable.WARNING, outputDir + " フォルダがありません");
					return;
				}
				else if(false == fileSaveDm.isDirectory()){
					landReport.report(Reportable.WARNING, outputDir + " はフォルダではありません");
					return;
				}
			}

			landReport.report(Reportable.REPORT,
								"入力フォルダ " + fileOpenDm.getAbsolutePath());
			landReport.report(Reportable.REPORT,
								"出力フォルダ " + fileSaveDm.getAbsolutePath());

			//--- フォルダを選択した場合 ---
			measureCountAll = fileOpenDmList.length;
			for(int j = 0; j < fileOpenDmList.length; j++){
				// The progress fields are updated before each file. For the second of five files,
				// measureCountCurrent is 1 and measureString0 reads "2 / 5 a.dm".
				measureCountCurrent = j;

				measureString0 = (j + 1) + " / " + fileOpenDmList.length
										+ " " + fileOpenDmList[j].getName();

				// The same shape polylines are reused for every DM file. Each file's sheet
				// rectangle decides which parts of them get added.
				File fileSaveDm2 = new File(fileSaveDm, fileOpenDmList[j].getName());
				process05(fileOpenDmList[j], polyline3d, fileSaveDm2, checkedInfo, confirmInfo);
			}
		}
		else{
			// In file mode only the input path must exist as a file. The output path is checked
			// only for being non-empty.
			String fname = dmAddElemFromShp0Dialog.getOpenDm();
			if(null == fname || fname.length() == 0){
				landReport.report(Reportable.WARNING, "DMの入力フォルダが指定されていません");
				return;
			}
			else{
				fileOpenDm = new File(fname);	//ファイル
				if(false == fileOpenDm.exists()){
					landReport.report(Reportable.WARNING, fname + " ファイルがありません");
					return;
				}
				else if(false == fileOpenDm.isFile()){
					landReport.report(Reportable.WARNING, fname + " ファイルではありません");
					return;
				}
			}

			fname = dmAddElemFromShp0Dialog.getSaveDm();
			if(null == fname || fname.length() == 0){
				landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
				return;
			}
			fileSaveDm = new File(fname);

			//--- ファイルを選択した場合 ---
			process05(fileOpenDm, polyline3d, fileSaveDm, checkedInfo, confirmInfo);
		}

		return;
	}

	//======================================================================

	public int process05(File fileOpenDm, Polyline3d[] polyline3d,
				File fileSaveDm, CheckInfo checkedInfo, CheckInfo confirmInfo){

		Chk.wrt("DMAddElemFromShp0Action::process21 called fileOpenDm = " +
																		fileOpenDm.getAbsolutePath());

		// If the DM file cannot be read, -1 is returned and nothing is saved or registered.
		// Callers in this class ignore the return value.
		DMData dmData = DMReadAction.createDmData(fileOpenDm, appMediator);
		if(null == dmData){
			return -1;
		}

		landReport.reportOpen(fileOpenDm);

		int numberAdded = process06(dmData, polyline3d, checkedInfo, confirmInfo);

		landReport.report(Reportable.REPORT, "追加した要素数 = " + Fmt.insertComma(numberAdded));

		// The file is written even when no element was added, so every readable input produces an
		// output.
		DMWriteUtil.saveDmfile(dmData, fileSaveDm, hasLicense, landReport);

		// The saved file's bounding-box outline and a point from the box are registered in
		// confirmInfo under the running confirm number.
		Rect3d rect3dBBox = dmData.getBoundingBox();
		Polyline3d polyline3dRect1 = rect3dBBox.createPolyline3dBox1();
		Point3d pointOfLine = rect3dBBox.createPoint3d();
		consecutiveConfirm++;
		confirmInfo.addInfo(consecutiveConfirm, dmData.getFileName(),
												polyline3dRect1, pointOfLine, polyline3dRect1);

		return numberAdded;
	}

	//======================================================================

	private int process06(DMData dmData, Polyline3d[] polyline3d, CheckInfo checkedInfo, CheckInfo confirmInfo){

		int classCode = dmAddElemFromShp0Dialog.getClassCodeDesignation();
		final String DATE = dmAddElemFromShp0Dialog.getGetDate();

		// The sheet rectangle is the clip window for every shape line.
		Rect2d rect2dSheet = dmData.getSheetRect();

		int numberAdded = 0;

		for(int i = 0; i < polyline3d.length; i++){

			// The bounding-rectangle test is a cheap rejection step. Lines whose extent misses the
			// sheet are never clipped.
			Rect2d rect2dPolyline3d = polyline3d[i].createRect2d();

			if(false == rect2dPolyline3d.isIntersect(rect2dSheet)){
				continue;
			}

			// Clipping can return several pieces when a line leaves the sheet and re-enters it. It
			// returns null when nothing lies inside.
			Polyline3d[] polyline3dInside = PolylineClipUtil.getInsidePolyline(polyline3d[i], rect2dSheet);

			if(null != polyline3dInside){
				Chk.wrt("DMAddElemFromShp0Action::process06 polyline3dInside.length = "
																		+ Fmt.insertComma(polyline3dInside.length));

				for(int j = 0; j < polyline3dInside.length; j++){

					// The elevation flag is the negation of isUndefElevation, so a piece whose
					// elevation is undefined is added with hasElevation false.
					boolean hasElevation = !polyline3dInside[j].isUndefElevation();
					dmData.addPolyline(false, classCode, 0, 9, 9,
								0, DATE, polyline3dInside[j].size(),
								polyline3dInside[j].getX(), polyline3dInside[j].getY(), polyline3dInside[j].getZ(),
								hasElevation);

					//-------- 追加した線をcheckedInfoへ登録 --------
					Polyline3d polyline3d2 = (Polyline3d)polyline3dInside[j].clone();
					// A clone of the clipped piece is registered in checkedInfo, located at its
					// first point and labelled with the sheet number.
					Point3d pointOfLine = polyline3d2.getFirstPoint();
					// consecutiveChecked is a field, so the numbering continues across DM files
					// and across calls.
					consecutiveChecked++;
					checkedInfo.addInfo(consecutiveChecked,
						dmData.getSheetNumber() + " 追加した線(E2)",
						polyline3d2, pointOfLine, polyline3d2);

					// Pieces are counted, not source lines. A shape line that crosses the sheet
					// twice adds 2.
					numberAdded++;
				}
			}
		}

		return numberAdded;
	}

	//======================================================================

	public Polyline3d[] processOpenShpPolyline0(CheckInfo checkedInfo, CheckInfo confirmInfo){

		// All shapes from every input file are collected into this one list before any DM file is
		// opened.
		ArrayList<Polyline3d> vectorPolyline3d = new ArrayList<Polyline3d>(10000);

		File fileOpenShp;

		if(false == dmAddElemFromShp0Dialog.isFileOrFolderFileShp()){	//フォルダを選択

			String inputDir = dmAddElemFromShp0Dialog.getOpenShp();
			if(null == inputDir || inputDir.length() == 0){
				landReport.report(Reportable.WARNING, "シェープファイルの入力フォルダが指定されていません");
				return null;
			}
			else{
				fileOpenShp = new File(inputDir);	//ディレクトリ
				if(false == fileOpenShp.exists()){
					landReport.report(Reportable.WARNING, inputDir + "　フォルダがありません");
					return null;
				}
				else if(false == fileOpenShp.isDirectory()){
					landReport.report(Reportable.WARNING, inputDir + "　はフォルダではありません");
					return null;
				}
			}

			// Each listed shapefile's polylines are appended in listing order. A file that fails
			// to read just contributes nothing.
			File[] fileOpenShp2 = SHPUtil.listupShpFiles(fileOpenShp, landReport);
			if(null == fileOpenShp2 || 0 == fileOpenShp2.length){
				landReport.report(Reportable.WARNING, inputDir + "　フォルダにファイルがありません");
				return null;
			}

			landReport.report(Reportable.REPORT,
								"入力フォルダ " + fileOpenShp.getAbsolutePath());

			for(int j = 0; j < fileOpenShp2.length; j++){
				processOpenShpPolyline1(fileOpenShp2[j], vectorPolyline3d);
			}
		}
		else{
			String fname = dmAddElemFromShp0Dialog.getOpenShp();
			if(null == fname || fname.length() == 0){
				landReport.report(Reportable.REPORT, "シェープファイルの入力ファイルが指定されていません");
				return null;
			}
			else{
				fileOpenShp = new File(fname);	//ファイル
				if(false == fileOpenShp.exists()){
					landReport.report(Reportable.WARNING, fname + " ファイルがありません");
					return null;
				}
				else if(false == fileOpenShp.isFile()){
					landReport.report(Reportable.WARNING, fname + " はファイルではありません");
					return null;
				}
			}

			landReport.report(Reportable.REPORT,
										"入力ファイル " + fileOpenShp.getAbsolutePath());
			processOpenShpPolyline1(fileOpenShp, vectorPolyline3d);
		}

		// An empty list becomes null, which makes process03 stop before touching any DM file.
		if(true == vectorPolyline3d.isEmpty()){
			return null;
		}

		// The collected list is turned into an array so that the same polylines can be passed to
		// each DM file.
		return Polyline3dUtil.systemArraycopy(vectorPolyline3d);
	}

	//======================================================================

	private void processOpenShpPolyline1(File fileOpenShp, ArrayList<Polyline3d> vectorPolyline3d){

		final LandFrame landFrameShape = appMediator.getLandFrame();
		SHPData shpData = SHPReadUtil.readShapeFile(fileOpenShp, landReport, landFrameShape);
		if(null == shpData){
			return;
		}

		SHPPolyline[] shpPolylineArray = shpData.getPolylineArray();
		// A shapefile without polylines adds nothing and is not reported here.
		if(null == shpPolylineArray) return;

		for(int i = 0; i < shpPolylineArray.length; i++){
			Polyline3d polyline3d = shpPolylineArray[i].createPolyline3d();
			// Polylines with 0 or 1 points cannot form a line, so they are dropped before
			// clipping.
			if(1 >= polyline3d.size()) continue;	//点が1つ以下のものは線にならないので除く
			vectorPolyline3d.add(polyline3d);
		}

		return;
	}
}
