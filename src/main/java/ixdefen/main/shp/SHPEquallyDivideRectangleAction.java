/*
 * Splits each live polygon record of a shapefile into an equal grid of rectangles, either 2 x 2 or
 * 5 x 5, and writes the cells to a new shapefile. processDialog shows a modal options dialog,
 * which is created once and then reused. process00 reports the chosen grid and calls processInput,
 * which resolves a single file or every shapefile in a folder and passes each one to processFile.
 * processFile reads the input, builds an output SHPData from it, lets processRecords and
 * divideRecord append one record per cell, then writes the output and copies the projection file.
 * Progress and cancellation go through the inherited measure fields, which are checked after each
 * record and each file.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 【SHP】矩形ポリゴンを等分割
 */
public class SHPEquallyDivideRectangleAction extends WelraTroAction {

//====================================================
// フィールド
//====================================================			
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the action name, as the dialog title and as the title of the license confirmation.
	 */
	public static final String MENU_NAME = "矩形ポリゴンを等分割";
	
	/**等分割ダイアログ*/
	private SHPEquallyDivideRectangleDialog shpEquallyDivideRectangleDialog;
	
	
	
//====================================================
// コンストラクタ
//====================================================			
	/**
	 * コンストラクタ
	 */
	public SHPEquallyDivideRectangleAction(boolean hasLicense,
			AppMediator appMediator){
		super(MENU_NAME, hasLicense, appMediator);
	}


	
//====================================================
// publicメソッド
//====================================================			
	/**
	 * ダイアログ処理
	 * @return true=正常終了
	 */
	@Override
	public boolean processDialog() {
		// A license found by AppOpt overrides the constructor flag, and the flag then stays true
		// for later runs of the same action.
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		
		//ライセンス確認
		if(!hasLicense) {
			// Without a license the user may still go on; only declining the confirmation stops
			// the action. hasLicense later sets the last flag passed to the shapefile writer.
			if(!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部の情報を出力しません")) {
				return false ;
			}
		}
		
		//オプションダイアログ
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built lazily and kept, so its field values persist between runs; later
		// runs only reset its OK flag through initialize.
		if(shpEquallyDivideRectangleDialog == null) {
			shpEquallyDivideRectangleDialog = new SHPEquallyDivideRectangleDialog(MENU_NAME, appMediator);
			shpEquallyDivideRectangleDialog.initialize();
			shpEquallyDivideRectangleDialog.pack();
			shpEquallyDivideRectangleDialog.setLocationToCenter(landFrame);
		} else {
			shpEquallyDivideRectangleDialog.initialize();
		}
		
		//ダイアログ表示
		shpEquallyDivideRectangleDialog.setVisible(true);
		
		// The dialog is modal, so this runs after it has closed; isOK is true only when OK passed
		// checkValid.
		if(!shpEquallyDivideRectangleDialog.isOK()) {
			return false;
		}
		
		return true;
	}
	

	/**
	 * 処理
	 * @param checkInfoOpen 入力チェック情報
	 * @param checkInfoUpper チェック情報
	 * @param sizeInputs 入力図面サイズ
	 * @return true=正常終了
	 */
	@Override
	public boolean process00(CheckInfo checkInfoOpen, CheckInfo checkInfoUpper, Rect3d sizeInputs) {
		
		//分割数
		reportDivideMode(checkInfoOpen, checkInfoUpper, sizeInputs);
		
		return true;
	}
	
	
	/**
	 * 分割数の表示
	 * @param checkInfoOpen 入力チェック情報
	 * @param checkInfoUpper チェック情報
	 * @param sizeInputs 入力図面サイズ
	 */
	private void reportDivideMode(CheckInfo checkInfoOpen, CheckInfo checkInfoUpper, 
			Rect3d sizeInputs) {
		// Both flags are reported; the two radio buttons share one group, so normally one line
		// shows true and the other false.
		landReport.report(Reportable.REPORT, "分割　2 x 2 = " + shpEquallyDivideRectangleDialog.isDivide02x02());
		landReport.report(Reportable.REPORT, "分割　5 x 5 = " + shpEquallyDivideRectangleDialog.isDivide05x05());
		
		//入力
		processInput(checkInfoOpen, checkInfoUpper, sizeInputs);
	}
	
	
	/**
	 * 入力
	 * @param checkInfoOpen 入力チェック情報
	 * @param checkInfoUpper チェック情報
	 * @param sizeInputs 入力図面サイズ
	 */
	private void processInput(CheckInfo checkInfoOpen, CheckInfo checkInfoUpper, 
			Rect3d sizeInputs) {
		
		//ファイルフォルダ指定
		if(!shpEquallyDivideRectangleDialog.isFileOrFolderFile()) {
			//フォルダ
			String openShp = shpEquallyDivideRectangleDialog.getOpenShp();
			// In folder mode an empty input path ends the run silently, while file mode shows a
			// warning dialog for the same case.
			if((openShp == null) || (openShp.length() == 0)) {
				return ;
			}
			
			//入力フォルダ確認
			File openFolder = new File(openShp);
			if(!openFolder.exists()) {
				landReport.report(Reportable.WARNING, openFolder.getAbsolutePath() + "がありません");
				return ;
			}
			

			//入力フォルダのshpファイル一覧
			File[] shpFileOpens = SHPUtil.listupShpFiles(openFolder, landReport);
			// A null list means there is nothing to process, so no output folder is checked.
			if(shpFileOpens == null) {
				return ;
			}

			//出力フォルダ
			String saveFolderName = shpEquallyDivideRectangleDialog.getSaveShp();
			if((saveFolderName == null) && (saveFolderName.length() == 0)) {
				return ;
			}
			// The output folder must already exist; each result is written into it under the input
			// file's body name.
			File saveFolder = new File(saveFolderName);
			if(!saveFolder.exists()) {
				landReport.report(Reportable.WARNING, saveFolder.getAbsolutePath() + "がありません");
				return ;
			}
		
			// Files are processed in list order, and the progress label reads like "2 / 5
			// roads.shp".
			for(int index = 0; index<shpFileOpens.length; index++) {
				measureString0 = (index + 1) + " / " +  shpFileOpens.length + " " + shpFileOpens[index].getName();
				
				//出力ファイル
				String saveBodyName = StringUtil.getBodyName(shpFileOpens[index].getName());
				// For an input roads.shp this gives saveFolder/roads.shp, so choosing the same
				// folder for input and output targets the input's own path.
				File saveFile = new File(saveFolder, saveBodyName + ".shp");
			
				//処理
				processFile(shpFileOpens[index], saveFile, checkInfoOpen, checkInfoUpper, sizeInputs);
				
				// A cancel during one file also skips every remaining file in the folder.
				if(measureCanceled) {
					return ;
				}
				
			}

			return ;
			
		}

		//ファイル
		String shpFileName = shpEquallyDivideRectangleDialog.getOpenShp();
		// File mode starts here, reached only when the file radio button is selected.
		if((shpFileName == null) || (shpFileName.length() == 0)) {
			appMediator.showWarningDialog("入力のTIN(.txt)ファイルが指定されていません");
			return ;
		}
		File shpFile = new File(shpFileName);
		if(!shpFile.exists()) {
			appMediator.showWarningDialog("ファイル[" + shpFileName + "]がありません");
			return ;
		}
		if(!shpFile.isFile()) {
			appMediator.showWarningDialog("ファイル[" + shpFileName + "]はファイルではありません");
			return ;
		}
		
		//出力ファイル
		File saveFile = null;
		String saveFileName = shpEquallyDivideRectangleDialog.getSaveShp();
		// ".shp" is appended unless the extension already is shp in any case: "out" becomes
		// "out.shp", "out.SHP" stays, "out.dbf" becomes "out.dbf.shp".
		if((saveFileName != null) && (saveFileName.length() > 0)) {
			String extension = StringUtil.getExtension(saveFileName);
			if((extension == null) || (extension.compareToIgnoreCase("shp") != 0)) {
				saveFileName = saveFileName + ".shp";
			}
			
			saveFile = new File(saveFileName);
		}
		
		//処理
		measureString0 = shpFile.getName();
		processFile(shpFile, saveFile, checkInfoOpen, checkInfoUpper, sizeInputs);
	}
	
	
	/**
	 * ファイル 入力、処理、出力
	 * @param openFile 入力ファイル
	 * @param saveFile 出力ファイル
	 * @param checkInfoOpen 入力チェック情報
	 * @param checkInfoUpper チェック情報
	 * @param sizeInputs 入力図面サイズ
	 */
	private void processFile(File openFile, File saveFile, CheckInfo checkInfoOpen, CheckInfo checkInfoUpper, 
			Rect3d sizeInputs) {

		//SHP入力
		SHPData inputSHP = SHPReadAction.readShpFile(openFile, appMediator);	
		if(inputSHP == null) {
			return ;
		}
		// Only polygon shapefiles are divided; any other shape type is reported and skipped.
		if(!inputSHP.isPolygon()) {
			landReport.report(Reportable.WARNING, inputSHP.getFullName() + " ポリゴンのシェープファイルではありません");
			return ;			
		}
		//レコード
		SHPRecord[] records = inputSHP.getRecordArrayAlive();
		// Only live records are taken, so records already marked deleted are neither divided nor
		// counted.
		if(records == null) {
			landReport.report(Reportable.WARNING, inputSHP.getFullName() + "にはレコードがありません");
			return ;
		}
		landReport.report(Reportable.REPORT, " レコード数=" + Fmt.insertComma(records.length));
		appMediator.updateMemoryStatus();
		//最終行表示
		appMediator.showReportLastRow();
				

		//SHP出力
		SHPData outputSHP = new SHPData(inputSHP, saveFile.getName(), 
				saveFile.getAbsolutePath(), landReport);
		
		//計算処理
		int divideCount = processRecords(records, outputSHP);
		// On cancel nothing is written, not even the cells already created for earlier records.
		if(measureCanceled) {
			return ;
		}
		
		//保存するレコードの確認
		if(!outputSHP.hasAliveShape()) {
			// This happens when no record produced a cell, for example when every rectangle was
			// invalid.
			landReport.report(Reportable.ATTENTION, 
					outputSHP.getFullName() + " 保存するレコードがありません");
			return ;
		}
				
		//SHP保存
		boolean sureRecord = !hasLicense;
		// Unlicensed runs pass true as the writer's last flag.
		String sizeInfo = "元のレコード数=" + Fmt.insertComma(records.length);
		// For 3 input records split 2 x 2 this reads "元のレコード数=3 保存したレコード数=12".
		String modeInfo = sizeInfo + " 保存したレコード数=" + Fmt.insertComma(divideCount);
			
		boolean result = SHPWriteUtil.writeShpFile(outputSHP, saveFile, landReport,
				modeInfo, sureRecord);

		//prjをコピー
		if(result) {
			// The .prj is copied only after a successful write, so a failed write leaves no
			// projection file beside a missing shapefile.
			PRJWriter.copyPrjFile(openFile, saveFile, landReport);
		}

	}

	
	/**
	 * 入力レコード群
	 * @param records 入力レコード群
	 * @param outputSHP 出力SHP
	 * @return 分割したポリゴン数
	 */
	private int processRecords(SHPRecord[] records, SHPData outputSHP) {
		// Sums the cells created for all records; this is the value reported as saved records.
		int divideCount = 0;
		
		// The progress total is the record count, and measureCountCurrent below is the zero-based
		// index.
		measureCountAll = records.length;

		//ループ
		for(int index=0; index<records.length; index++) {
			measureCountCurrent = index;
			measureString1 = "分割処理 " + Fmt.insertComma(index + 1) + " / " + Fmt.insertComma(records.length);
			
			//計算処理
			int divideCount0 = divideRecord(records[index], outputSHP);
			divideCount += divideCount0;
			
			//キャンセル
			if(measureCanceled) {
				// Returns -1 on cancel; processFile checks measureCanceled first, so this value is
				// not used as a count.
				return -1;
			}
			
			//メモリ
			if((index % 100) == 0) {
				// The memory display is refreshed at indexes 0, 100, 200 and so on, not on every
				// record.
				appMediator.updateMemoryStatus();
			}
		}
		
		return divideCount;
	}

	
	/**
	 * レコードの矩形を等分割
	 * @param record 入力レコード
	 * @param outputSHP 出力SHP
	 * @return 作成したポリゴン数
	 */
	private int divideRecord(SHPRecord record, SHPData outputSHP) {
		
		// Grid size comes from the dialog; if neither option is selected the record adds no cells
		// and counts 0.
		int divideX = 0;
		int divideY = 0;
		if(shpEquallyDivideRectangleDialog.isDivide02x02()) {
			divideX = 2;
			divideY = 2;
		} else if(shpEquallyDivideRectangleDialog.isDivide05x05()) {
			divideX = 5;
			divideY = 5;
		} else {
			ErrorLog.println("SHPEquallyDivideRectangleAction::process05 unknown number");
			return 0;
		}
		
		Rect2d rect2dOpen = new Rect2d();
		record.getRectangle(rect2dOpen);
		// A record whose rectangle is not valid contributes no cells and is logged.
		if(!rect2dOpen.isValid()) {
			ErrorLog.println("SHPEquallyDivideRectangleAction::process05 null rect2dOpen");
			return 0;
		}
		
		//幅
		double baseX = (rect2dOpen.maxX - rect2dOpen.minX) / divideX;
		double baseY = (rect2dOpen.maxY - rect2dOpen.minY) / divideY;
		int countOut = 0;
		Rect2d rect2dTo = new Rect2d();
		//ループ
		for(int row = 0; row<divideY; row++) {
			for(int col = 0; col<divideX; col++) {
				// Each corner is computed from minX by multiplication, not by adding up widths;
				// with the example above, column 4 runs from 8 to 10, ending at the source edge.
				rect2dTo.minX = rect2dOpen.minX + baseX * col;
				rect2dTo.minY = rect2dOpen.minY + baseY * row;
				rect2dTo.maxX = rect2dOpen.minX + baseX * col + baseX;
				rect2dTo.maxY = rect2dOpen.minY + baseY * row + baseY;
		
				//ポリライン作成
				Polyline3d polyline = rect2dTo.createPolyline3d();
				//符号付き面積
				double outerCross = polyline.getArea2D();
				//outerCross>0 反時計回り outerCross<0時計回り
				if(outerCross > 0.0) {
					// A positive signed area means counter-clockwise order, so the ring is
					// reversed; every cell is then clockwise, the order shapefiles use for outer
					// rings.
					polyline.reverse();
				}
				
				//レコード
				SHPRecord recordTo = outputSHP.createNewRecord();
				// Each cell carries a copy of the source attributes, so a 2 x 2 split yields four
				// records with the same attribute values.
				recordTo.copyAttribute(record);
				
				//shape
				boolean is3DHeightShpFile = record.getShpData().is3DShapeFile();
				// The 3D flag follows the input shapefile, so cells keep its dimensionality.
				recordTo.addElement(new SHPPolyline(polyline, is3DHeightShpFile, true, recordTo));
				
				//出力レコード追加
				outputSHP.addRecord(recordTo);
				
				countOut++;
			}
		}

		// Returns divideX times divideY, that is 4 or 25, for every valid record.
		return countOut;
	}

	
	
}
