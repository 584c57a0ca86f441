/*
 * Updates the adjacent-sheet identifiers in the sheet record (c) of every DM file in an input
 * folder and saves the results to an output folder. processDialog runs first and collects the
 * folders, then process00 starts the work. process02 reads each file once into a DataSet to build
 * a RectChecker index of sheet extents. process03 re-reads each file and probes the eight
 * neighbouring sheet centres through process04 before writing it out. Optional DXF files draw each
 * sheet frame with its own and neighbouring sheet numbers, for the input folder and the output
 * folder.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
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

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
 * 相互参照情報をチェックし、更新する
 */
public class DMFromFolderToFolder3Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	//メニュー名
	private static final String MENU_NAME = "図郭レコード(c)更新";

	// 図郭の枠と自分の図郭番号を出力するレイヤ名
	private static final String DXF_LAYER_NAME_0 = "0";

	// 隣接図郭識別番号を出力するレイヤ名
	private static final String DXF_LAYER_NAME_1 = "1";

	/**
	 * Created on first use and then reused; later calls only re-initialize it, and
	 * process01/process02 read the chosen paths back from it after it closes.
	 */
	private DMFromFolderToFolder3Dialog dmFromFolderToFolder3Dialog;

	// 図郭番号・隣接図郭識別番号と図郭範囲
	private class DataSet{
		String sheetNumber;
		/**
		 * nextSheet1 to nextSheet8 follow the position numbering of process03/process04: 1
		 * upper-left, then clockwise to 8 left.
		 */
		String nextSheet1;
		String nextSheet2;
		String nextSheet3;
		String nextSheet4;
		String nextSheet5;
		String nextSheet6;
		String nextSheet7;
		String nextSheet8;
		Rect2d rect2dSheet;
	}

	public DMFromFolderToFolder3Action(AppMediator mediator) {
		super(MENU_NAME, mediator);
	}
	/**
	 * Actionのためのダイアログ
	 */
	public boolean processDialog() {
		/////////////////////////////
		if (AppOpt.isLicenseOK()) {
			// hasLicense is read later to set the decoy flag passed to both the DM and the DXF
			// writers.
			hasLicense = true;
		}else{
			hasLicense = false;
			// Without a license the user must confirm a restricted save; declining aborts before
			// the dialog is shown.
			boolean status = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません");
			if( !status ){
				// キャンセル
				return false;
			}
		}
		/////////////////////////////
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmFromFolderToFolder3Dialog == null) {
			dmFromFolderToFolder3Dialog = new DMFromFolderToFolder3Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder3Dialog.initialize();
			dmFromFolderToFolder3Dialog.pack();
			dmFromFolderToFolder3Dialog.setLocationToCenter(landFrame);
		}else{
			dmFromFolderToFolder3Dialog.initialize();
		}

		dmFromFolderToFolder3Dialog.setVisible(true);
		// Any close other than OK cancels the whole action.
		if( !dmFromFolderToFolder3Dialog.isOK() ){
			return false;
		}
		///////////////////////////////////////////////////////////////////////////////////
		//ファイルチェック
		String openDm = dmFromFolderToFolder3Dialog.getOpenDm();
		if( openDm == null || openDm.length() == 0 ){
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		File fileOpenDm = new File(openDm);
		if( !fileOpenDm.exists() ){
			appMediator.showWarningDialog("入力フォルダ[" + fileOpenDm + "]がありません");
			return false;
		}
		///////////////////////
		return true;
	}
	/**
	 * Actionの実質ここから
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo parentInfo, GeoStateEdit geoStateEdit) {
		///////////////////////////////////////////////////////////////////////////////////
		process01();
		return true;
	}
	/**
	 * Actionの実質ここから
	 */
	private void process01(){
		///////////////////////////////////////////////////////////////////////////////////
		//入力フォルダ
		String openDm = dmFromFolderToFolder3Dialog.getOpenDm();
		if( openDm == null || openDm.length() == 0 ){
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File folderOpenDm = new File(openDm);
		if( !folderOpenDm.exists() ){
			appMediator.showWarningDialog("ファイル[" + openDm + "]がありません");
			return;
		}
		///////////////////////////////////////////////////////////////////////////////////
		//確認用のDXF（入力フォルダのDM座標値）
		String saveDxf0 = dmFromFolderToFolder3Dialog.getSaveDxf0();
		// Null paths become empty strings here only for the report lines; process02 asks the
		// dialog again and treats null or empty as "no DXF".
		String pathDxf0 = (saveDxf0 == null)? "" : saveDxf0;
		//確認用のDXF（出力フォルダのDM座標値）
		String saveDxf1 = dmFromFolderToFolder3Dialog.getSaveDxf1();
		String pathDxf1 = (saveDxf1 == null)? "" : saveDxf1;
		//出力フォルダのチェック
		File folderSaveDm = null;
		String pathSaveDm = dmFromFolderToFolder3Dialog.getSaveDm();
		if( pathSaveDm != null &&  pathSaveDm.length() > 0 ){
			//出力フォルダが存在するか
			folderSaveDm = new File(pathSaveDm);
			if( !folderSaveDm.exists() ){
				appMediator.showWarningDialog("フォルダ[" + folderSaveDm + "]がありません");
				return;
			}
		}else{
			// folderSaveDm stays null in this case, and process02 then writes only the optional
			// input-folder DXF.
			pathSaveDm = "";
			//出力フォルダが指定されていない場合、入力フォルダのみ処理する。
		}
		///////////////////////////////////////////////////////////////////////////////////
		landReport.report(Reportable.REPORT, "入力フォルダ " + folderOpenDm.getAbsolutePath());
		landReport.report(Reportable.REPORT, "入力DMファイルの確認用DXF出力ファイル " + pathDxf0);
		landReport.report(Reportable.REPORT, "図郭レコード(c)の隣接図郭識別番号をそのまま残す = " + dmFromFolderToFolder3Dialog.isBoundaryKeep());
		landReport.report(Reportable.REPORT, "図郭レコード(c)の隣接図郭識別番号を空白にする = " + dmFromFolderToFolder3Dialog.isBoundarySpace());
		landReport.report(Reportable.REPORT, "出力フォルダ " + pathSaveDm);
		landReport.report(Reportable.REPORT, "出力DMファイルの確認用DXF出力ファイル " + pathDxf1);
		///////////////////////////////////////////////////////////////////
		process02(folderOpenDm, folderSaveDm);
		///////////////////////////////////////////////////////////////////
		appMediator.showReportLastRow();
	}
	/**
	 * 
	 * @param folderOpenDm
	 * @param folderSaveDm
	 */
	private void process02(File folderOpenDm, File folderSaveDm) {
		// A null result means no .dm or .kih files were found; the whole run stops with a warning.
		File[] openDmFiles = DMFileUtil.listupDmFiles(folderOpenDm, landReport);
		if( openDmFiles == null ){
			landReport.report(Reportable.WARNING, folderOpenDm.getAbsolutePath() + "に.dmあるいは.kihがありません");
			return;
		}
		///////////////////////////////////////////////////////////////////////////////////
		//データセット作成
		Rect2d rect2d = new Rect2d();
		// rect2d is grown to the union of all readable sheet extents and sizes the RectChecker
		// below. dataSet has the same length and order as openDmFiles, with null where a file
		// could not be read.
		DataSet[] dataSet = createDataSet(openDmFiles, rect2d);
		if( dataSet == null ){
			return;
		}
		///////////
		//実際のDM座標を登録したRect2sで受けわたす
		RectChecker rectChecker = new RectChecker(rect2d, dataSet.length);
		for( int index=0; index<dataSet.length; index++ ){
			if( dataSet[index] == null ) continue;
			// Each DataSet is stored as the rectangle's source, so process04 can get the
			// neighbour's sheet number back from a hit.
			rectChecker.addRect(
						dataSet[index].rect2dSheet.minX, dataSet[index].rect2dSheet.minY,
						dataSet[index].rect2dSheet.maxX, dataSet[index].rect2dSheet.maxY,
						dataSet[index]);
		}
		///////////////////////////////////////////////////////////////////////////////////
		//入力フォルダのDXF出力
		String saveDxf0 = dmFromFolderToFolder3Dialog.getSaveDxf0();
		if( saveDxf0 != null && saveDxf0.length() > 0 ){
			processSaveDxf0(dataSet, saveDxf0);
		}
		///////////////////////////////////////////////////////////////////////////////////
		if( folderSaveDm != null ){
			///////////////////////////////////////////////////////////////
			//進捗表示
			measureCountAll = openDmFiles.length;
			// saveDmFile keeps the index of openDmFiles. Entries stay null for failed writes, and
			// after a cancel every later entry is null too, which createDataSet skips.
			File[] saveDmFile = new File[openDmFiles.length];
			for( int index=0; index<openDmFiles.length; index++ ){
				///////////////////////////////////////////////////////////////
				//進捗表示
				measureCountCurrent = index;
				measureString0 = (index+1) + " / " + openDmFiles.length + "  " + openDmFiles[index].getName();
				landReport.report(Reportable.SEPARATOR, null);
				///////////////////////////////////////////////////////////////////
				//保存したファイル
				saveDmFile[index] = process03(openDmFiles[index], dataSet[index], rectChecker, folderSaveDm);
				///////////////////////////////////////////////////////////////////
				if( measureCanceled ) break;
			}
			///////////////////////
			//出力フォルダのDXF出力
			String saveDxf1 = dmFromFolderToFolder3Dialog.getSaveDxf1();
			if( saveDxf1 != null && saveDxf1.length() > 0 ){
				//対象ファイルからデータセットを作成
				DataSet[] dataSet1 = createDataSet(saveDmFile, null);
				if( dataSet1 != null ){
					processSaveDxf0(dataSet1, saveDxf1);
				}
			}
		}

	}
	/**
	 * 
	 * @param openDmFile
	 * @param dataSet
	 * @param rectChecker
	 * @param folderSaveDm
	 * @return 保存したファイル、保存しなかった場合はnull
	 */
	private File process03(File openDmFile, DataSet dataSet, RectChecker rectChecker, File folderSaveDm){
		///////////////////////////////////////////////////////////////////
		DMData openDmData = DMReadAction.createDmData(openDmFile, appMediator);
		// The file is read again here rather than taken from the DataSet, because the full DMData
		// is needed to change and write the record.
		if( openDmData == null ){
			Chk.wrt("DMFromFolderToFolder3Action::process03 null dmData");
			return null;
		}
		///////////////////////////////////////////////////////////////////
		//今回の図郭の位置
		Rect2d sheetRect = openDmData.getSheetRect();
		
		// Neighbour probes use the centre plus or minus one sheet size. For example, a sheet from
		// (0,0) to (100,80) gives cx=50, cy=40, ax=100, ay=80, so position 1 probes (-50,120), the
		// centre of an equal-sized sheet up and to the left.
		double cx = (sheetRect.minX + sheetRect.maxX)/2.0;
		double cy = (sheetRect.minY + sheetRect.maxY)/2.0;
		double ax = sheetRect.maxX - sheetRect.minX;
		double ay = sheetRect.maxY - sheetRect.minY;
		///////////////////////////////////////////////////////////////////
		//周囲８図郭の中心位置で隣接図郭を調べる
		process04(1, cx-ax, cy+ay, rectChecker, openDmData);
		process04(2, cx+0,  cy+ay, rectChecker, openDmData);
		process04(3, cx+ax, cy+ay, rectChecker, openDmData);
		process04(4, cx+ax, cy+0,  rectChecker, openDmData);
		process04(5, cx+ax, cy-ay, rectChecker, openDmData);
		process04(6, cx+0,  cy-ay, rectChecker, openDmData);
		process04(7, cx-ax, cy-ay, rectChecker, openDmData);
		process04(8, cx-ax, cy+0,  rectChecker, openDmData);
		///////////////////////////////////////////////////////////////////
		//DMファイル出力
		if( folderSaveDm != null ) {
			// The output file keeps the input file name, so an existing file of that name in the
			// output folder is written over.
			File saveDmFile = new File(folderSaveDm, openDmFile.getName());
			boolean is3DRecord = openDmData.getContourIs3DRecord();
			boolean hasCoordRecord = openDmData.getPointHasCoordRecord();
			boolean uses0 = openDmData.getTypicalPointZero();
			boolean isSpace = openDmData.getAttributeValueSpace();
			// The writer takes its format flags from the values read, so the output keeps the
			// input's record style.
			DMWriter dmWriter = new DMWriter(openDmData, is3DRecord, hasCoordRecord, uses0, isSpace);
			dmWriter.setUp();
			try{
				// Sheet-save mode 1 is chosen only for data read from an extended DM.
				int sheetSave = openDmData.isFromExtendDm() ? 1 : 0;
				boolean decoy = !hasLicense;
				boolean writeOK = dmWriter.writeDmFile(saveDmFile.getAbsolutePath(), sheetSave, landReport, decoy);
				if( !writeOK ){
					return null;
				}
				landReport.report(Reportable.REPORT, saveDmFile.getAbsolutePath() + " 保存しました");
				// Resetting the edit count after a good save keeps the application's edit status
				// from showing the batch-edited data as unsaved.
				openDmData.resetEditCount();
				appMediator.updateEditStatus();
				return saveDmFile;
			} catch (IncorrectFormatException e) {
				e.printStackTrace();
			} catch (ParsingErrorException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e){
				//メモリ不足
				System.gc();
				landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
				landReport.report(Reportable.SEPARATOR, null);
				appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			}
		}
		return null;
	}
	/**
	 * 
	 * @param rectChecker
	 * @param dmData
	 */
	private void process04(int position, double checkX, double checkY, RectChecker rectChecker, DMData dmData){
		///////////////////
		//図郭データの存在するチェック
		ArrayList list = new ArrayList();
		// getRectByPoint appends the sheets containing the point to list and returns how many
		// there are.
		int rectCount = rectChecker.getRectByPoint(checkX, checkY, list);
		// No sheet at the probe point means the neighbour lies outside the input folder's
		// coverage.
		if( rectCount == 0 ){
			//存在なし
			if( !dmFromFolderToFolder3Dialog.isBoundaryKeep() ){
				//空白処理する場合
				String oldValue = dmData.getNextSheet(position);
				// The blank value is eight spaces, so it can be compared with an unchanged blank
				// record value; the record is touched only when the old value differs.
				String newValue = "";
				for( int index=0; index<8; index++ ){
					newValue += " ";
				}
				if( newValue.compareTo(oldValue) != 0 ){
					dmData.setNextSheet(position, newValue);
					landReport.report(
							Reportable.GOODNEWS,
							dmData.getFileName() + " 図郭レコード(c)の隣接図郭識別番号(" + position + ")を「"+oldValue+"」から「"+newValue+"」へ変更しました");
				}
			}
			return;
		}
		///////////////
		Rect2s nextSheet = (Rect2s) list.get(0);
		String oldValue = dmData.getNextSheet(position);
		String newValue = ((DataSet)nextSheet.getSource()).sheetNumber;
		// Only real changes are written and reported, so files whose neighbours are already
		// correct keep their values.
		if( newValue.compareTo(oldValue) != 0 ){
			dmData.setNextSheet(position, newValue);
			landReport.report(
					Reportable.GOODNEWS,
					dmData.getFileName() + " 図郭レコード(c)の隣接図郭識別番号(" + position + ")を「"+oldValue+"」から「"+newValue+"」へ変更しました");
		}
	}
	/**
	 * DMデータセットの作成
	 * @param openDmFiles
	 * @param dmRect2d
	 * @return
	 */
	private DataSet[] createDataSet(File[] openDmFiles, Rect2d dmRect2d){
		//データセットの作成
		DataSet[] dataSet = new DataSet[openDmFiles.length];
		int dataCount = 0;
		for( int index=0; index<openDmFiles.length; index++ ){
			if( openDmFiles[index] == null ) continue;
			///////////////////////////////////////////////////////////////////////
			landReport.report(Reportable.REPORT, "リード " + openDmFiles[index].getAbsolutePath() + " ...");
			///////////////////////////////////////////////////////////////////////
			DMData openDmData = DMReadAction.createDmData(openDmFiles[index], appMediator);
			if( openDmData != null ){
				dataSet[index] = new DataSet();
				dataSet[index].sheetNumber = openDmData.getSheetNumber();
				dataSet[index].nextSheet1 = openDmData.getNextSheet(1);
				dataSet[index].nextSheet2 = openDmData.getNextSheet(2);
				dataSet[index].nextSheet3 = openDmData.getNextSheet(3);
				dataSet[index].nextSheet4 = openDmData.getNextSheet(4);
				dataSet[index].nextSheet5 = openDmData.getNextSheet(5);
				dataSet[index].nextSheet6 = openDmData.getNextSheet(6);
				dataSet[index].nextSheet7 = openDmData.getNextSheet(7);
				dataSet[index].nextSheet8 = openDmData.getNextSheet(8);
				
				// The extent is taken from the file's own sheet record, not from its data
				// coordinates.
				dataSet[index].rect2dSheet = openDmData.getSheetRect();
				if( dmRect2d != null ){
					dmRect2d.expand(dataSet[index].rect2dSheet);
				}
				dataCount++;
			}
		}
		///////////////////////////////////////////////////////////////////
		if( dataCount == 0 ){
			//DMファイルがない
			if( dmRect2d != null ){
				//入力フォルダの場合だけエラーにする
				landReport.report(Reportable.WARNING, "有効なDMファイルがありません");
			}
			return null;
		}
		return dataSet;
	}
	/**
	 * データセットのDXF出力
	 * @param dataSet
	 * @param saveDxf
	 */
	private void processSaveDxf0(DataSet[] dataSet, String saveDxf){
		if( saveDxf == null || saveDxf.length() == 0 ) return;
		File saveDxfFile = new File(saveDxf);
		///////////////////////////////////
		//範囲作成
		Rect2d rect2dDc = new Rect2d();
		// The DXF extent is recomputed from the sheets themselves, so the output-folder DXF needs
		// no rectangle from createDataSet.
		for( int index=0; index<dataSet.length; index++ ){
			if( dataSet[index] == null ) continue;
			rect2dDc.expand(dataSet[index].rect2dSheet);
		}
		///////////////////////////////////
		Rect3d rect3d = new Rect3d(rect2dDc.minX, rect2dDc.minY, 0.0, rect2dDc.maxX, rect2dDc.maxY, 0.0);
		String fTitle = saveDxfFile.getName();
		String path = saveDxfFile.getAbsolutePath();
		DXFData dxfData = new DXFData(rect3d,fTitle, path);
		// Both layers are registered before processSaveDxf1 adds any entity to them: layer 0 holds
		// frames and own sheet numbers, layer 1 holds neighbour identifiers.
		dxfData.addLayer(DXF_LAYER_NAME_0, 7, 0);
		dxfData.addLayer(DXF_LAYER_NAME_1, 2, 0);
		///////////////////////////////////
		for( int fileIndex=0; fileIndex<dataSet.length; fileIndex++ ){
			if( dataSet[fileIndex] == null ) continue;
			///////////////////////////////////
			processSaveDxf1(dataSet[fileIndex], dxfData);
		}
		///////////////////////////////////
		ArrayList[][] changeAreaLayerList = null;
		///////////////////////////////////
		boolean decoy = !hasLicense;
		boolean writeOK = dxfData.writeToFile(saveDxfFile.getAbsolutePath(), changeAreaLayerList, decoy, landReport);
		if( writeOK ){
			landReport.report(Reportable.REPORT, saveDxfFile.getAbsolutePath() + "を保存しました");
		}
	}
	/**
	 * 図郭の枠と図郭番号・隣接図郭識別番号をDXFに追加する
	 */
	private void processSaveDxf1(DataSet dataSet, DXFData dxfData){
		Rect2d rect2dSheet = dataSet.rect2dSheet;
		final String STANDARD = "STANDARD";
		// Five vertices with the last repeating the first close the sheet frame as a rectangle at
		// Z=0.
		double[] pntX = new double[5];
		double[] pntY = new double[5];
		double[] pntZ = new double[5];
		pntX[0] = rect2dSheet.minX;
		pntY[0] = rect2dSheet.minY;
		pntX[1] = rect2dSheet.minX;
		pntY[1] = rect2dSheet.maxY;
		pntX[2] = rect2dSheet.maxX;
		pntY[2] = rect2dSheet.maxY;
		pntX[3] = rect2dSheet.maxX;
		pntY[3] = rect2dSheet.minY;
		pntX[4] = rect2dSheet.minX;
		pntY[4] = rect2dSheet.minY;
		for( int i=0; i<pntZ.length; i++ ) pntZ[i] = 0;
		Polyline3d polyline3d = new Polyline3d(5, pntX, pntY, pntZ);
		dxfData.addPolyline(polyline3d, DXF_LAYER_NAME_0, 256);
		///////////////////////////////////
		//文字の高さ
		double textHeight = (dataSet.rect2dSheet.maxX - dataSet.rect2dSheet.minX)/30.0;
		double sheetHeight = (dataSet.rect2dSheet.maxY - dataSet.rect2dSheet.minY)/4.0;
		for( int sheetY=0; sheetY<3; sheetY++ ){
			double py = dataSet.rect2dSheet.minY + sheetHeight*(sheetY+1);
			for( int sheetX=0; sheetX<3; sheetX++ ){
				double px = dataSet.rect2dSheet.minX + (10*sheetX+1)*textHeight;
				String text = null;
				String layer = DXF_LAYER_NAME_1;
				// The 3×3 grid repeats the position layout of process03: the bottom row shows 7,
				// 6, 5, the middle row 8, own number, 4, and the top row 1, 2, 3.
				switch(sheetY){
				case 0:
					//下位置
					switch( sheetX ){
					//左下
					case 0:
						text = dataSet.nextSheet7;
						break;
					//中央下
					case 1:
						text = dataSet.nextSheet6;
						break;
					//右下
					case 2:
						text = dataSet.nextSheet5;
						break;
					}
					break;

				case 1:
					//中央位置
					switch( sheetX ){
					//左中央
					case 0:
						text = dataSet.nextSheet8;
						break;
					//中央
					case 1:
						text = dataSet.sheetNumber;
						//自分のDM図郭番号
						layer = DXF_LAYER_NAME_0;
						break;
					//右中央
					case 2:
						text = dataSet.nextSheet4;
						break;
					}
					break;


				case 2:
					//上位置
					switch( sheetX ){
					//左上
					case 0:
						text = dataSet.nextSheet1;
						break;
					//中央上
					case 1:
						text = dataSet.nextSheet2;
						break;
					//右上
					case 2:
						text = dataSet.nextSheet3;
						break;
					}
					break;
				}
				//==================
				//内容のあるときだけ
				if( text == null || StringUtil.isSpaceAll(text) ) continue;
				dxfData.addText(text, STANDARD, px, py, 0.0, textHeight, textHeight, 0.0, false, layer, 256);
			}
		}
	}
}
