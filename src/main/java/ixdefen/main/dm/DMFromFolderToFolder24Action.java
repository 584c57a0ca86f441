/*
 * Reads every DM file in an input folder, clips each file's elements into sheet rectangles, and
 * writes one .dm file per sheet into an output folder. The sheets come either from a 2500 mesh
 * split 2x2 or from a 500 mesh (a 5x5 split of the 2500 sheet). Clipped pieces from different
 * input files that share a sheet number are merged into one DMData, kept in a map keyed by sheet
 * number. Each merged sheet then gets the sheet numbers of its eight neighbours before it is
 * written. processDialog must run before process00, because the later steps read the dialog field
 * that only processDialog creates.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 入力フォルダーのDMを図郭(2500の4分割または25分割)で区分けして出力フォルダーに出力する。
*/

public class DMFromFolderToFolder24Action extends WelraTroAction{

	private static final long serialVersionUID = 1;

	private static final String MENU_NAME = "DMファイルを分割(2500から4分割)";
	
	//	ダイアログ。
	private DMFromFolderToFolder24Dialog dmFromFolderToFolder24Dialog;
	
	//	コンストラクター。
	public DMFromFolderToFolder24Action(boolean hasLicense, AppMediator appMediator){

		super(MENU_NAME, hasLicense, appMediator);
		
	}
	
	/**
	 * ダイアログ内容の処理。
	 * @return	true:処理する場合
	 */
	@Override public boolean processDialog(){
		
		// The license option can only turn hasLicense on, never off. The flag is later handed to
		// saveDmfile.
		if(AppOpt.isLicenseOK()){
			hasLicense	= true;
		}
		
		// Without a license the user must confirm the limited save; declining cancels the whole
		// action.
		if(hasLicense == false){
			if(appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません") == false){
					return false;
			}
		}
		
		LandFrame parent = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on the first call. Later calls
		// re-initialize the same instance, so it keeps its position.
		if(dmFromFolderToFolder24Dialog == null){
			dmFromFolderToFolder24Dialog = new DMFromFolderToFolder24Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder24Dialog.initialize();
			dmFromFolderToFolder24Dialog.pack();
			dmFromFolderToFolder24Dialog.setLocationToCenter(parent);
		}
		else{
			dmFromFolderToFolder24Dialog.initialize();
		}
		
		dmFromFolderToFolder24Dialog.setVisible(true);
		
		if(dmFromFolderToFolder24Dialog.isOK() == false){
			return false;
		}
		
		return true;
	}

	/**
	 * メイン処理。
	 * @param checkOptionInfo	元のDMの範囲を追加するCheckInfo
	 * @param checkMaskInfo		分割したDMの範囲を追加するCheckInfo
	 * @param activeRect		アクティブ領域
	 * 
	 * @return	true:処理を続ける(常にtrue)
	 */
	@Override public boolean process00(CheckInfo checkOptionInfo, CheckInfo checkMaskInfo, Rect3d activeRect){

		// Always returns true, even when process02 stops early on a missing folder.
		process01(checkOptionInfo, checkMaskInfo, activeRect);
		
		return true;
		
	}
	
	/**
	 * メイン処理。
	 * @param checkOptionInfo	元のDMの範囲を追加するCheckInfo
	 * @param checkMaskInfo		分割したDMの範囲を追加するCheckInfo
	 * @param activeRect		アクティブ領域
	 */
	private void process01(CheckInfo checkOptionInfo, CheckInfo checkMaskInfo, Rect3d activeRect){
		
		//	実際の処理
		
		process02(checkOptionInfo, checkMaskInfo, activeRect);	
		
	}
	
	/*
	 * メイン処理
	*/

	/**
	 * メイン処理。
	 * @param checkOptionInfo	元のDMの範囲を追加するCheckInfo
	 * @param checkMaskInfo		分割したDMの範囲を追加するCheckInfo
	 * @param activeRect		アクティブ領域
	 */
	private void process02(CheckInfo checkOptionInfo, CheckInfo checkMaskInfo, Rect3d activeRect){
	
		//	入力フォルダ。
		String openDm = dmFromFolderToFolder24Dialog.getOpenDm();
		// An empty input path shows a dialog, while the other folder checks below only write a
		// warning to the report.
		if(openDm == null || openDm.length() == 0){
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File openFolder = new File(openDm);
		if(openFolder.exists() == false){
			landReport.report(Reportable.WARNING, openDm + " 入力フォルダがありません");
			return;
		}
		
		//	出力フォルダ。
		String saveDm = dmFromFolderToFolder24Dialog.getSaveDm();
		if(saveDm == null || saveDm.length() == 0){
			landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
			return;
		}
		File saveFolder = new File(saveDm);
		if(saveFolder.exists() == false){
			landReport.report(Reportable.WARNING, saveFolder + " 出力フォルダがありません");
			return;
		}
		
		//	設定内容を出力。
		landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + dmFromFolderToFolder24Dialog.getCoordSystemNumber());
		// These flags are read here only for the report; process10 reads them again for each file.
		boolean isTo002500four	= dmFromFolderToFolder24Dialog.isProcessTo002500Four();
		boolean isTo000500		= dmFromFolderToFolder24Dialog.isProcessTo000500();
		landReport.report(Reportable.REPORT, "2500を4分割(2x2) = " + isTo002500four);
		landReport.report(Reportable.REPORT, "2500を25分割(5x5) =  " + isTo000500);
		landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());

		process03(openFolder, saveFolder, checkOptionInfo, checkMaskInfo, activeRect);
		
		appMediator.showReportLastRow();
		
	}

	/**
	 * 本体。
	 * 
	 * @param openFolder	入力フォルダ
	 * @param saveFolder	出力フォルダ
	 * @param checkOptionInfo	CheckInfo
	 * @param checkMaskInfo		CheckInfo
	 * @param activeRect		アクティブ領域
	 */
	private void process03(File openFolder, File saveFolder, 
			CheckInfo checkOptionInfo, CheckInfo checkMaskInfo, Rect3d activeRect){

		//	入力フォルダにあるdmファイルをリストアップ。
		File[] allDmFile = DMFileUtil.listupDmFiles(openFolder, landReport);
		// A null list means there is nothing to read, so nothing is written.
		if(allDmFile == null){
			landReport.report(Reportable.WARNING, openFolder.getAbsolutePath() + "に.dmあるいは.kihがありません");
			return;
		}
		
		// Keyed by the unpadded sheet number from SheetUtil, so pieces of the same sheet from
		// several input files collect in one DMData.
		HashMap<String, DMData> allDataHash	= new HashMap<String, DMData>();
		
		//	各ファイルを読み込む。
		consecutiveChecked = 0;
		// consecutiveChecked was reset just above, so the original-range entries added in
		// process10 are numbered from 1.
		for(int fileCount = 0; fileCount < allDmFile.length; ++fileCount){
			
			measureString0 = (fileCount + 1) + " / " + allDmFile.length + "  " + allDmFile[fileCount].getName();
			landReport.report(Reportable.SEPARATOR, null);
		
			process10(allDmFile[fileCount], allDataHash,  checkOptionInfo, activeRect);

			// Cancelling stops reading further files, but sheets already in the map are still
			// linked and written.
			if(measureCanceled){
				break;
			}
		}
		
		if(allDataHash.isEmpty()){
			return;
		}

		//	接続情報。
		Object[] tmpAllData	= allDataHash.values().toArray();
		// The values are copied into a typed array. Their order follows HashMap iteration, so
		// output order is not fixed.
		DMData[] allData	= new DMData[tmpAllData.length];
		System.arraycopy(tmpAllData, 0, allData, 0, tmpAllData.length);
		
		//	分割されたDMに接続情報を与える。
		process20(allData);
	
		//	CheckInfoがあれば、分割したDMの範囲を表示。
		if(checkMaskInfo != null){
			consecutiveConfirm	= 0;
			for(int count = 0; count < allData.length; ++count){
				
				//	範囲。
				Rect3d rect3d = allData[count].getBoundingBox();
				Rect3d copyRect3d = (Rect3d)rect3d.clone();
				// Without a valid Z range both Z values are set to -999, so the box polyline and
				// marker point still have a definite height.
				if(copyRect3d.isValidZ() == false){
					copyRect3d.minZ = -999;
					copyRect3d.maxZ = -999;
				}
				Polyline3d areaB = copyRect3d.createPolyline3dBox1();
				
				//	位置。
				Point3d	point	= copyRect3d.createPoint3d();
				
				// Mask entries are numbered 1, 2, … in array order.
				consecutiveConfirm += 1;
				checkMaskInfo.addInfo(consecutiveConfirm, "分割したDMの範囲 " + allData[count].getSheetNumber(), areaB, point, areaB);

			}
		}
		
		//	出力。DMの区切りごとに出力。
		for(int count = 0; count <  allData.length; ++count){
			
			// The file name is the stored sheet number with its spaces removed, written into the
			// output folder with a .dm extension.
			String fileName = StringUtil.removeSpace(allData[count].getSheetNumber());
			File openFile = new File(saveFolder, fileName + ".dm");
	
			// hasLicense is passed on, matching the earlier warning that only part of the data is
			// saved without a license.
			DMWriteUtil.saveDmfile(allData[count], openFile, hasLicense, landReport);
	
		}

	}

	/**
	 * DMファイルを1つ読み込んで、各矩形ごとに切り取る。
	 * @param dmFile	DMファイル
	 * @param allDataHash	HashMap<String, DMData>
	 * @param checkOptionInfo	CheckInfo
	 * @param activeRect		アクティブ領域
	 */
	private void process10(File dmFile, HashMap<String, DMData> allDataHash, 
			CheckInfo checkOptionInfo, Rect3d activeRect){
		
		//	読み込む。
		
		DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
		// An unreadable file is reported and skipped; the other files still run.
		if(dmData == null){
			landReport.report(Reportable.WARNING, dmFile.getAbsolutePath() + "がリードできません");
			return;
		}
		landReport.reportOpen(dmFile);
		
		//	XY範囲。Z方向は無いかも。
		Rect2d rect2d = dmData.getBounding2D();
		Rect3d rect3d = dmData.getBoundingBox();
		// The 3D box is widened by the 2D element bounds, so its X/Y span covers the elements even
		// when Z is missing. The sheet search below uses these X/Y values.
		rect3d.expand(rect2d);

		landReport.report(Reportable.REPORT, dmData.getFileName() 
			+ " 要素の範囲 東西 = " + Fmt.fmt(rect2d.minX, 3)
			+ " , " + Fmt.fmt(rect2d.maxX, 3) + " 幅 " + Fmt.fmt(rect2d.maxX - rect2d.minX, 3));
		landReport.report(Reportable.REPORT, dmData.getFileName()
			+ " 要素の範囲 南北 = " + Fmt.fmt(rect2d.minY, 3)
			+ " , " + Fmt.fmt(rect2d.maxY, 3) + " 高 " + Fmt.fmt(rect2d.maxY - rect2d.minY, 3));
		
		//	CheckInfoがあれば、元のDMの範囲を追加。
		if(checkOptionInfo != null){
			Rect3d copyRect3d = (Rect3d)rect3d.clone();
			if(copyRect3d.isValidZ() == false){
				copyRect3d.minZ = -999;
				copyRect3d.maxZ = -999;
			}
			Polyline3d areaB = copyRect3d.createPolyline3dBox1();
			
			//	位置。
			Point3d	point	= copyRect3d.createPoint3d();

			// Counts across all files, since it is reset only once in process03.
			consecutiveChecked += 1;
			checkOptionInfo.addInfo(consecutiveChecked, "元のDMの範囲 " + dmData.getFileName(), areaB, point, areaB);
		}
		
		//	全体の範囲をつくっておく。
		activeRect.expand(rect3d);
		
		//	基本情報。3つ。
		//	どの分割方法にするか。ボタンで。
		boolean isTo002500four	= dmFromFolderToFolder24Dialog.isProcessTo002500Four();
		boolean isTo000500		= dmFromFolderToFolder24Dialog.isProcessTo000500();
		int coordSystemNumber	= dmFromFolderToFolder24Dialog.getCoordSystemNumber();
		
		//	2500、500を指定。
		int distancePerMesh;
		boolean isFourDivide;
		// If both flags are set the 2x2 split of 2500 wins. If neither is set, the file is skipped
		// after its range has already been reported and added to activeRect.
		if(isTo002500four){
			distancePerMesh	= 2500;
			isFourDivide	= true;
		}
		else if(isTo000500){
			distancePerMesh	= 500;
			isFourDivide	= false;
		}
		else{
			ErrorLog.println("DMFromFolderToFolder24Action::process10 unknown process");
			return;
		}

		
		//	対応するメッシュを抜き出す。
		//	項目は図名と図郭の矩形。
		ArrayList<String> sheetNumbers	= new ArrayList<String>(10);
		// calcSheetRect fills these two lists in parallel: name i belongs to rectangle i. The
		// returned count bounds the loop below.
		ArrayList<Rect2d> sheetRects	= new ArrayList<Rect2d>(10);
		
		//	出力座標系。
		int sheetCount = SheetUtil.calcSheetRect(coordSystemNumber, distancePerMesh, isFourDivide, false,
				rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY, sheetNumbers, sheetRects, landReport);
		
		int outputCount		= 0;
		// The progress total is reset for each file to that file's sheet count.
		measureCountAll		= sheetCount;
		
		for(int sheetCount2 = 0; sheetCount2 < sheetCount; ++sheetCount2){
		
			measureCountCurrent = sheetCount2;
			
			//	元のDMのコピーを作る。
			DMData outputDm = (DMData)dmData.clone();
			
			//	長方形を元に要素を切り取る。
			//	既に図名がDMにあるものとは、結合。
			//	無いものは作成。
			Rect2d clipRect2d = sheetRects.get(sheetCount2);
			
			//	同じ矩形を使う。
			outputDm.setSheetRect((Rect2d)clipRect2d.clone());
			
			//	四角形領域で要素を切り取る。
			DMClipAction.clipBySheetRect(outputDm, (Rect2d)clipRect2d.clone());
			
			// A sheet with no element after clipping is neither counted nor stored.
			if(outputDm.hasElement() == false){
				continue;
			}
			
			//	領域で切り取ったあとに、要素数を取得。
			int elementCount = outputDm.getElementCount();
			
			String sheetNumber = sheetNumbers.get(sheetCount2);

			++outputCount;
			
			//	10未満だと大図郭がはみ出し過ぎの可能性。
			int kind = 3;
			// Report kind 3 is normal and kind 6 flags a sheet with fewer than 10 elements. For
			// example, 7 elements gives kind 6, as a hint that the larger sheet may overlap too
			// far.
			if(elementCount < 10){
				kind = 6;
			}
			landReport.report(kind, "  " + Fmt.fmt(outputCount, 2) 
				+ " " + sheetNumber
				+ " 要素数 = " + Fmt.insertComma(elementCount));
			
			//	図番号ごとにMapにまとめる。
			DMData savedDmData = allDataHash.get(sheetNumber);
			
			// The first file to reach a sheet supplies the stored DMData with its number, name and
			// rectangle. Later pieces only move their elements into it, and the data range is then
			// recomputed.
			if(savedDmData != null){
				//	既に区画ごとのデータがあった場合は、結合。
				
				//	結合。
				savedDmData.moveAllElement(outputDm);
				savedDmData.setDataRect3d();

			}
			else{
				//	初めての区切りの場合は、図番号と図名を付与。
				outputDm.setSheetNumber(Fmt.pad(8, sheetNumber));
				
				//	図名。全角にして10文字に揃える。
				String sheetName = StringUtil.getFullString(sheetNumber, false);
				// The full-width name is forced to exactly 10 characters. An 8-character name gets
				// two full-width spaces appended; a 12-character name keeps its first 10.
				int lengthName = sheetName.length();
				if(lengthName < 10){
					for(int count = lengthName; count < 10; ++count){
						sheetName = sheetName + "　";
					}
				}
				else if(lengthName > 10){
					sheetName = sheetName.substring(0, 10);
				}
				outputDm.setSheetName(sheetName);
				
				//	内包する長方形を変更。
				outputDm.changeSheetRect(clipRect2d);
				
				//	データ範囲を更新。
				outputDm.setDataRect3d();
				
				//	Hashに追加。
				allDataHash.put(sheetNumber, outputDm);
			}
			
		}

	}
	
	/*
	 * 得られたDMを図郭で分割したあとに追加する処理。
	 * 
	 *　切り取った図郭の図名がついているので
	 *　それを見て、近傍(8)に図郭があれば、その図名を付与する。
	 *　ない場合、スペースのまま。
	*/
	
	/**
	 * DMに接続情報を与える。
	 * 
	 * @param	allData	DMData[]
	 */
	private void process20(DMData[] allData){
		
		//	周りに8個のDMの図名をセットする。
	
		Rect2d rect2d	= new Rect2d();
		int count;
	
		//	大きな矩形サイズを得た。
		for(count = 0; count < allData.length; ++count){
			// The union of all sheet rectangles gives RectChecker its overall extent.
			rect2d.expand(allData[count].getSheetRect());
		}
		
		//	DMデータを乗せていって、隣を検索するのにする。
		RectChecker rectChecker = new RectChecker(rect2d, allData.length);
		
		//	DMデータを乗せて、出力要求にかかったものを返してもらうようにする。
		for(count = 0; count < allData.length; ++count){
			// Each DMData is registered as the source of its own sheet rectangle, so a point
			// lookup in process22 returns that DMData.
			Rect2d individualRect2d	= allData[count].getSheetRect();
			rectChecker.addRect(individualRect2d.minX, individualRect2d.minY, 
				individualRect2d.maxX, individualRect2d.maxY, allData[count]);
		}
		
		//	全DMDataに対し、隣接を検索いく。
		for(count = 0; count < allData.length; ++count){
			// Linking runs only after every sheet is registered, so any sheet can be found as a
			// neighbour of any other.
			process21(allData[count], rectChecker);
		}	
	
	}

	/**
	 * 1個のDMDataに対して隣接(8個)を検出いく。
	 * 
	 * @param dmData	DMData
	 * @param rectChecker	RectChecker
	 */
	private void process21(DMData dmData, RectChecker rectChecker){
		
		// Each neighbour is probed at this sheet's centre shifted by one width and/or height. For
		// a sheet spanning 0..500 in X and Y, cx = cy = 250, and the upper-left probe lands at
		// (-250, 750).
		Rect2d rect2d	= dmData.getSheetRect();
		double cx		= (rect2d.minX + rect2d.maxX) / 2;
		double cy		= (rect2d.minY + rect2d.maxY) / 2;
		double wx		= rect2d.maxX - rect2d.minX;
		double hy		= rect2d.maxY - rect2d.minY;
		
		//	左上から順々に時計回りで全8個。そこから所属する矩形の名前を調べてもらう。
		//	左上。
		process22(1, cx - wx, cy + hy, rectChecker, dmData);
		//	上中
		process22(2, cx + 0 , cy + hy, rectChecker, dmData);
		//	右上。
		process22(3, cx + wx, cy + hy, rectChecker, dmData);
		//	右中。
		process22(4, cx + wx, cy , rectChecker, dmData);
		//	右下。
		process22(5, cx + wx, cy - hy, rectChecker, dmData);
		//	下中。
		process22(6, cx + 0, cy - hy, rectChecker, dmData);
		//	左下。
		process22(7, cx - wx, cy - hy, rectChecker, dmData);
		//	左中。
		process22(8, cx - wx , cy, rectChecker, dmData);
	
	}

	/**
	 * 指定位置にある隣接図郭の図番号をセットする。
	 * 
	 * @param count	1-8
	 * @param cx	X
	 * @param cy	Y
	 * @param rectChecker	RectChecker
	 * @param dmData	DMData
	 */
	private void process22(int count, double cx, double cy, RectChecker rectChecker, DMData dmData){
		
		//	周辺8個のそれぞれの桝目について、周りの図面を調べさせる。
		
		ArrayList<Rect2s> foundRectes	= new ArrayList<Rect2s>();
		// getRectByPoint fills the list with the rectangles containing the point and returns how
		// many it found.
		int foundCount = rectChecker.getRectByPoint(cx, cy, foundRectes);
		
		//	隣の図面がない場合、空白8文字にする。
		if(foundCount == 0){
			// With no neighbour at that position, the slot is set to eight spaces.
			String sheetNumber = "";
			for(int nameCount = 0; nameCount < 8; ++nameCount){
				sheetNumber += " ";
			}
			dmData.setNextSheet(count, sheetNumber);
			return;
		}

		//	見つかった最初の図郭の図番号だけを取ってくる。
		String sheetNumber = ((DMData)foundRectes.get(0).getSource()).getSheetNumber();
		// Only the first rectangle found is used, even if the point lies in several.
		dmData.setNextSheet(count, sheetNumber);
		
	}

}
