/*
 * Adds derived ground-class fields to polygon shapefiles, writes each result as a new shapefile,
 * and can export selected polygons to KML. processDialog gathers the paths and license state, and
 * process00 runs process01, which calls process02 to expand the input into one or more files. Each
 * file goes through process03 (read, then process04 to add fields and fill them, then write). In
 * process10, records coded 17 that touch certain neighbour codes get 25 in JCODE2 and are
 * collected in a shared list. process01 then writes that list to KML after all files are done.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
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

/**
 * hasLicense is inherited; processDialog can raise it, and it later controls trial-mode writing
 * and KML saving.
 */
public class SHPAddField00Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME="シェープにフィールドを追加(表層地盤)";
	
	/**
	 * Values read from the JCODE attribute; process10 compares them to decide the code 17 to 25
	 * change.
	 */
	private static final int
		CODE10谷底低地			=10,
		CODE13後背湿地			=13,
		CODE15三角州海岸低地	=15,
		CODE17砂丘				=17,
		CODE19干拓地			=19,
		CODE20埋立地			=20,
		CODE25砂丘末端緩斜面	=25;

	private static final String
		FIELD_NAME_CODE		="CODE",
		FIELD_NAME_JCODE	="JCODE",
		FIELD_NAME_AVS		="AVS",
		FIELD_NAME_ARV		="ARV",
		FIELD_NAME_JCODE2 	="JCODE2",
		FIELD_NAME_JCODE3 	="JCODE3";
	
	/**
	 * Names of the added group and five intensity fields, appended in process04 and filled in
	 * process21.
	 */
	private static final String
		FIELD_NAME_GROUP	="グループ",
		FIELD_NAME_INTENSITY_50	="計測震度50"	,
		FIELD_NAME_INTENSITY_55	="計測震度55"	,
		FIELD_NAME_INTENSITY_60	="計測震度60" ,
		FIELD_NAME_INTENSITY_65	="計測震度65"	,
		FIELD_NAME_INTENSITY_70	="計測震度70";

	/**
	 * Width and decimals for the intensity fields; a value such as "0.00496" has 7 characters with
	 * 5 decimals, so it fits exactly.
	 */
	private static final int 
		FIELD_STRING_LENGTH_7= 7,
		DECIMAL_PLACE_5 = 5;
	
	/**
	 * Built on the first dialog call and reused later, so path fields keep the same dialog
	 * instance between runs.
	 */
	private SHPAddField00Dialog shpAddField00Dialog;

	public SHPAddField00Action(boolean hasLicense,AppMediator appMediator){
		super(MENU_NAME,appMediator);
		this.hasLicense=hasLicense;
	}

	/**
	 * ダイアログを実行する
	 * trueが返った場合は計測を実行する
	 */
	@Override
	public boolean processDialog(){
		//オプションによるライセンス
		if(OptOpt.option_fukken_co_jp_20190201())hasLicense=true;
		//ライセンス判定
		if(AppOpt.isLicenseOK())hasLicense=true;
		// The license checks can only turn the flag on. Without a license the user may go on with
		// limited saving or cancel, and cancel returns false.
		if(!hasLicense){
			if(!appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部のデータしか保存しません"))return false;
		}
		
		LandFrame landFrame=appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog. Later calls only re-run initialize,
		// so the size and position stay as they were.
		if(shpAddField00Dialog==null){
			shpAddField00Dialog=new SHPAddField00Dialog(MENU_NAME,appMediator);
			shpAddField00Dialog.initialize();
			shpAddField00Dialog.pack();
			shpAddField00Dialog.setLocationToCenter(landFrame);
		}else{
			shpAddField00Dialog.initialize();
		}
		shpAddField00Dialog.setVisible(true);
		//キャンセルの場合
		if(!shpAddField00Dialog.isOK())return false;
		return true;
	}
	
	/**
	 * Returns true no matter how many files process01 handled or skipped.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo,CheckInfo othreCheckInfo,Rect3d polygonOutlineRect){
		process01(checkInfo, othreCheckInfo, polygonOutlineRect);
		return true;
	}

	/**
	 * The list is filled across every input file, so one KML holds the changed polygons from all
	 * of them.
	 */
	public void process01(CheckInfo checkInfo,CheckInfo othreCheckInfo,Rect3d polygonOutlineRect){
		
		ArrayList arrayListCode25=new ArrayList();
		
		process02(arrayListCode25, checkInfo, othreCheckInfo, polygonOutlineRect);
		
		int size25=arrayListCode25.size();
		Chk.wrt("SHPAddField00Action::process01 arrayListCode25 size = "+size25);
		// With no code-25 records, no KML is written even if a path was given.
		if(size25<=0)return;

		//出力KMLの保存
		String saveKml=shpAddField00Dialog.getSaveKml();
		// KML export is optional; an empty path skips it.
		if(saveKml==null || saveKml.length()<=0)return;
		
		//ファイル名の拡張子を確認
		if(!(StringUtil.isSameExtension(saveKml,"kml")||StringUtil.isSameExtension(saveKml,"kmz"))){
			saveKml=saveKml+".kml";
		}
		// Any name not ending in kml or kmz gets ".kml" added, e.g. "out" becomes "out.kml" and
		// "out.kmz" is kept.
		File kmlFile=new File(saveKml);

		String[] nameArray=new String[size25];
		Polyline2d[] polylineArray=new Polyline2d[size25];
		// Each KML item is named by the record's CODE attribute. It uses the polyline of the
		// record's first alive element, so the cast assumes polyline-type shapes.
		for(int ii=0;ii<size25;ii++){
			SHPRecord shpPolylineRecord=(SHPRecord)arrayListCode25.get(ii);
			nameArray[ii]=shpPolylineRecord.getAttributeString(FIELD_NAME_CODE);
			SHPPolyline shpPolyline=(SHPPolyline)shpPolylineRecord.getFirstAliveElem();
			polylineArray[ii]=shpPolyline.createPolyline2d();
		}
		
		
		KMLSaveUtil.saveKmlFile(nameArray,polylineArray, 0,
				kmlFile,landReport,"ポリゴン数="+Fmt.insertComma(size25),hasLicense);
	}
	
	/**
	 * 入力ファイルを展開して、file単位のループへ
	 */
	public void process02(ArrayList arrayListCode25,CheckInfo checkInfo,CheckInfo othreCheckInfo,Rect3d polygonOutlineRect){
		// The dialog choice selects folder mode (all shapefiles found in a folder) or single-file
		// mode.
		boolean isFileOrFileName=shpAddField00Dialog.isFileOrFolderFile();
		if(!isFileOrFileName){
			//** フォルダ指定の場合
			//shpファイルの確認shpファイル
			String openShp=shpAddField00Dialog.getOpenShp();
			if(openShp==null||openShp.length()==0){
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File folder=new File(openShp);

			//フォルダ->file
			File[] shpFileArray=SHPUtil.listupShpFiles(folder,landReport);
			// A null listing ends folder mode with no output and no KML.
			if(shpFileArray==null)return;
			
			//出力フォルダ
			String saveShp=shpAddField00Dialog.getSaveShp();
			// Folder mode needs an output folder that already exists; otherwise it reports a
			// warning and processes nothing.
			File outFolder=null;
			if(saveShp!=null && saveShp.length()>0){
				outFolder=new File(saveShp);
				if(!outFolder.exists()){
					landReport.report(Reportable.WARNING,
							"SHP出力のフォルダ["+outFolder.getAbsolutePath()+"]がありません");
					return;
				}
			}
			if(outFolder==null){
				landReport.report(Reportable.WARNING,"SHP出力のフォルダが指定されていません");
				return;
			}
			
			for(int ii=0;ii<shpFileArray.length;ii++){
				measureString0=(ii+1)+" / "+shpFileArray.length+" "+shpFileArray[ii].getName();
				//出力ファイル名（複数ファイルの場合は同じ名前で出力
				File outFile=new File(outFolder,shpFileArray[ii].getName());
				process03(shpFileArray[ii], outFile,
						arrayListCode25,checkInfo,othreCheckInfo,polygonOutlineRect);
			}
			// Both paths return, so folder mode never falls through to the single-file code below.
			if(measureCanceled)return;
			return;
		}
		
		//** ファイル指定の場合
		//shpファイルの確認shpファイル
		String openShp=shpAddField00Dialog.getOpenShp();
		if(openShp==null||openShp.length()==0){
			landReport.report(Reportable.WARNING,
					"入力ファイルが指定されていません");
			return;
		}
		File shpFile=new File(openShp);
		if(!shpFile.exists()){
			landReport.report(Reportable.WARNING,
					"ファイル["+openShp+"]がありません");
			return;
		}
		if(!shpFile.isFile()){
			landReport.report(Reportable.WARNING,
					"ファイル["+openShp+"]はファイルではありません");
			return;
		}
		landReport.report(Reportable.REPORT,
				"入力ファイル "+shpFile.getAbsolutePath());

		
		//出力shpファイルの確認
		File shpSaveFile=null;
		// In file mode the output path is optional; when it is empty, shpSaveFile stays null and
		// is passed on as it is.
		String saveShp=shpAddField00Dialog.getSaveShp();
		if(saveShp!=null && saveShp.length()>0){
			// Adds ".shp" when the name lacks it, e.g. "result" becomes "result.shp".
			if(!StringUtil.isSameExtension(saveShp,"shp")){
				saveShp=saveShp+".shp";
			}
			shpSaveFile=new File(saveShp);
		}
		
		//** メイン処理
		measureString0=shpFile.getName();
		process03(shpFile, shpSaveFile,
				arrayListCode25,checkInfo,othreCheckInfo,polygonOutlineRect);
		//リターンして終了
	}

	/**
	 * 1ファイルの処理
	 * @param shpFile
	 * @param shpSaveFile
	 * @param arrayListCode25
	 * @param checkInfo
	 * @param othreCheckInfo
	 * @param rect3d
	 */
	private void process03(File shpFile,File shpSaveFile,
			ArrayList arrayListCode25,CheckInfo checkInfo,CheckInfo othreCheckInfo,Rect3d rect3d){

		//Read Files
		measureString1="リード "+shpFile.getAbsolutePath();
		
		//1指定ファイルのみ読み
		SHPData shpData=SHPReadUtil.readShapeFile(shpFile,landReport,appMediator.getLandFrame());
		// A read failure skips this file only; in folder mode the loop goes on to the next file.
		if(shpData==null)return;
		
		SHPRecord[] shpRecord=shpData.getRecordArrayAlive();
		if(shpRecord==null){
			landReport.report(Reportable.WARNING,shpData.getFullName()+"にレコードがありません");
			return;
		}
		Chk.wrt("SHPAddField00Action::process03 shpRecord.length = "+shpRecord.length);

		landReport.report(Reportable.REPORT,
				shpFile.getName()+" レコード数="+Fmt.insertComma(shpRecord.length));
		//レコードの選別
		process04(shpFile,shpData,arrayListCode25);

		// Save
		measureString1="保存 "+shpFile.getAbsolutePath();
		// Resets the inherited progress counter before the write phase.
		measureCountCurrent=0;
		
		int aliveRecordCount=shpData.getRecordCountAlive();
		// Without a license the write is made in trial mode.
		boolean trial=!hasLicense;//ライセンスの場合は切らない
		////保存実行
		if(SHPWriteUtil.writeShpFile(shpData, shpSaveFile,
				landReport,"レコード数="+Fmt.insertComma(aliveRecordCount),trial)){
			//データが書き込まれた場合のみPRJを保存
			PRJWriter.copyPrjFile(shpFile, shpSaveFile, landReport);
		}
	}
	
	/**
	 * The new fields must be appended before process10 and process20 set values on them. JCODE2 is
	 * numeric with width 2, JCODE3 is text with width 6, and the group is numeric with width 1.
	 */
	private void process04(File shpFile,SHPData shpData,ArrayList arrayListCode25){
		//レコードの選別
		//JCODE2追加、JCODEを変更された場合上書き CODE=17→25
		shpData.appendAttribute(FIELD_NAME_JCODE2,'N',2, 0,null);
		
		//JCODE3 JCODEから地盤区分
		shpData.appendAttribute(FIELD_NAME_JCODE3,'C',6,0, null);
		
		//グループ
		shpData.appendAttribute(FIELD_NAME_GROUP,'N',1,0, null);
		
		//計測震度
		shpData.appendAttribute(FIELD_NAME_INTENSITY_50,'N',FIELD_STRING_LENGTH_7,DECIMAL_PLACE_5,null);	
		shpData.appendAttribute(FIELD_NAME_INTENSITY_55,'N',FIELD_STRING_LENGTH_7,DECIMAL_PLACE_5,null);	
		shpData.appendAttribute(FIELD_NAME_INTENSITY_60,'N',FIELD_STRING_LENGTH_7,DECIMAL_PLACE_5,null);	
		shpData.appendAttribute(FIELD_NAME_INTENSITY_65,'N',FIELD_STRING_LENGTH_7,DECIMAL_PLACE_5,null);	
		shpData.appendAttribute(FIELD_NAME_INTENSITY_70,'N',FIELD_STRING_LENGTH_7,DECIMAL_PLACE_5,null);	
		

		//JCODE2,JCODE3作成
		measureString1="JCODE2,JCODE3...";
		// JCODE2 must be final before process20, because the group is taken from JCODE2 and not
		// from JCODE.
		process10(shpFile,shpData,arrayListCode25);

		//グループ、計測震度作成
		measureString1="グループ、計測震度...";
		process20(shpFile,shpData);
		
	}


	/**
	 *JCODE2,JCODE3作成
	 * @param shpFile
	 * @param shpData
	 * @param arrayListCode25
	 */
	private void process10(File shpFile,SHPData shpData,ArrayList arrayListCode25){

		// JCODE2 starts as a copy of JCODE; only records with a non-empty JCODE string are copied.
		SHPRecord[] shpRecord=shpData.getRecordArrayAlive();
		//JCODE→JCODE2　コピー
		for(int ii=0;ii<shpRecord.length;ii++){
			String code=shpRecord[ii].getAttributeString(FIELD_NAME_JCODE);
			if(code!=null && code.length()>0){
				shpRecord[ii].setAttributeString(FIELD_NAME_JCODE2,code);
			}
		}

		//位置関係チェック
		Rect2d fileRect2d=shpData.getFileRect();
		//先頭レコードの大きさを格子間隔とする
		Rect2d recordRect2d=new Rect2d();
		// The first record's bounding box sets the grid cell size, so the grid assumes every
		// record is a same-sized mesh cell.
		shpRecord[0].getRectangle(recordRect2d);
		double recordLChange=recordRect2d.maxY-recordRect2d.minY;//緯度差分
		double recordBChange=recordRect2d.maxX-recordRect2d.minX;//経度差分

		//中央位置の計算
		double glMin=fileRect2d.minY+recordLChange/2.0;
		// Cell centres run from the file's minimum plus half a cell to its maximum minus half a
		// cell.
		double gBMin=fileRect2d.minX+recordBChange/2.0;
		double glMax=fileRect2d.maxY-recordLChange/2.0;
		double gBMax=fileRect2d.maxX-recordBChange/2.0;

		//格子間隔をセット
		double lSecondSpan=recordLChange*3600.0;//秒
		// Degrees are converted to seconds for the report; e.g. a height of 0.0125 degrees gives
		// 45 seconds.
		double bSecondSpan=recordBChange*3600.0;//秒
		landReport.report(Reportable.REPORT,"南北の間隔(秒) = "+lSecondSpan);
		landReport.report(Reportable.REPORT,"東西の間隔(秒) = "+bSecondSpan);
		//メッシュを作成
		RectGridBL rectGrid
			=new RectGridBL(glMin,gBMin,glMax,gBMax,recordLChange,recordBChange);
		// The grid's temporary object store must be set up before any record is registered or
		// looked up.
		rectGrid.initializeTemporaryObject();

		//格子へ登録
		Rect2d polygonRect2D=new Rect2d();
		measureCountAll=shpRecord.length;
		
		//セット
		for(int ii=0;ii<shpRecord.length;ii++){
			// The inherited progress counters are updated for each record in all three passes.
			measureCountCurrent=ii;

			shpRecord[ii].getRectangle(polygonRect2D);
			double l=(polygonRect2D.minY+polygonRect2D.maxY)/2.0;
			double b=(polygonRect2D.minX+polygonRect2D.maxX)/2.0;
			// Each record goes into the cell found from its bounding-box centre. If any record
			// fails, the method logs and returns, which skips both the code-25 pass and the JCODE3
			// pass for this file.
			boolean ret=rectGrid.setTemporaryObject(rectGrid.getIndexB(l),rectGrid.getIndexL(b),shpRecord[ii]);
			if(!ret){
				ErrorLog.println("SHPAddField00Action::process10 fail add ii="+ii);
				return;
			}
			
		}

		//表層地盤コードを決定
		measureCountAll=shpRecord.length;
		for(int ii=0;ii<shpRecord.length;ii++){
			measureCountCurrent=ii;
			int jcode0=shpRecord[ii].getAttributeInt(FIELD_NAME_JCODE);
			// Only records whose original JCODE is 17 are candidates for the change to 25.
			if(jcode0==CODE17砂丘){
				Chk.wrt("SHPAddField00Action::process10 find code 17 sakyuu");
				//変更
				//getObject
				shpRecord[ii].getRectangle(polygonRect2D);
				double l=(polygonRect2D.minY+polygonRect2D.maxY)/2.0;
				double b=(polygonRect2D.minX+polygonRect2D.maxX)/2.0;
				
				// Gets the records registered in the cells around this record's cell. A null
				// result leaves JCODE2 at 17.
				Object[] object=rectGrid.getTemporaryObjectAround(rectGrid.getIndexB(l),rectGrid.getIndexL(b));
				if(object==null){
					Chk.wrt("SHPAddField00Action::process10 null object ii="+ii);
					continue;
				}
				Chk.wrt("SHPAddField00Action::process10 object.length = "+object.length);
				
				//object 周囲レコード
				for(int jj=0;jj<object.length;jj++){
					//17番砂丘の周囲にあるレコードを確認している
					SHPRecord sthRecord=(SHPRecord)object[jj];
					int jcode0_jj=sthRecord.getAttributeInt(FIELD_NAME_JCODE);
					// A neighbour coded 10, 13, 15, 19 or 20 triggers the change. Other codes,
					// including 17, fall to the default and leave the record as it is.
					switch(jcode0_jj){
					case CODE10谷底低地	:
					case CODE13後背湿地	:
					case CODE15三角州海岸低地:
					case CODE19干拓地:
					case CODE20埋立地:
						//配列上は同じShpRecord(ii)を変更していることになる
						shpRecord[ii].setAttributeInt(FIELD_NAME_JCODE2,CODE25砂丘末端緩斜面);
						
						//リストへ
						arrayListCode25.add(shpRecord[ii]);
						// Example: a JCODE 17 record next to a JCODE 13 record now has JCODE2 =
						// 25, which later puts it in group 1 instead of group 3.
						Chk.wrt("SHPAddField00Action::process10"
								+"　change from "+jcode0+" to "+CODE25砂丘末端緩斜面);
						// Setting jj to the length ends the neighbour loop after the first match.
						// The fall-through into the default only breaks the switch.
						jj=object.length;//リストへは一度だけ追加する
					default:
						break;
					}
				}
			}
		}
		
		//JCODE
		measureCountAll=shpRecord.length;
		// JCODE3 is derived from the original JCODE, so a record changed to 25 still gets "C" from
		// code 17.
		for(int ii=0;ii<shpRecord.length;ii++){
			measureCountCurrent=ii;
			
			int jcodeInt=shpRecord[ii].getAttributeInt(FIELD_NAME_JCODE);
			// Codes 0 and any code outside 0 to 24 leave an empty string; only the unknown codes
			// are logged.
			String DS="";
			switch(jcodeInt){
			case 0	:DS="";	break;
			case 1	:DS="D"	;	break;
			case 2	:DS="D"	;	break;
			case 3	:DS="D～C";	break;
			case 4	:DS="D"	;	break;
			case 5	:DS="D"	;	break;
			case 6	:DS="D～C";	break;
			case 7	:DS="D～C";	break;
			case 8	:DS="D～C";	break;
			case 9	:DS="D～C";	break;
			case 10	:DS="B～A";	break;
			case 11	:DS="C～B";	break;
			case 12	:DS="B～A";	break;
			case 13	:DS="B～A";	break;
			case 14	:DS="S"	;	break;
			case 15	:DS="A"	;	break;
			case 16	:DS="B"	;	break;
			case 17	:DS="C"	;	break;
			case 18	:DS="S"	;	break;
			case 19	:DS="A"	;	break;
			case 20	:DS="S"	;	break;
			case 21	:DS="D"	;	break;
			case 22	:DS="D"	;	break;
			case 23	:DS="D"	;	break;
			case 24	:DS="D"	;	break;
			default:
				ErrorLog.println("SHPAddField00Action::process10 unknown jcode0="+jcodeInt);
				break;
			}
			shpRecord[ii].setAttributeString(FIELD_NAME_JCODE3,DS);
		}
	}
	

	/**
	 * グループ、計測震度作成
	 * @param shpFile
	 * @param shpData
	 */
	private void process20(File shpFile, SHPData shpData){

		// Reads the alive records again, now with JCODE2 already complete from process10.
		SHPRecord[] shpRecord=shpData.getRecordArrayAlive();
		
		//グループ作成
		measureCountAll=shpRecord.length;
		for(int ii=0;ii<shpRecord.length;ii++){
			measureCountCurrent=ii;
			
			process21(shpRecord[ii]);
		}

	}

	/**
	 * Maps JCODE2 to a group from 1 to 5 and writes that group's five fixed intensity strings.
	 */
	private void process21(SHPRecord shpRecord) {

		int group=5;
		int jcode2=shpRecord.getAttributeInt(FIELD_NAME_JCODE2);
		// When JCODE2 is 0 or not in the table, the method returns before writing, so the group
		// and intensity fields are left unset by this method.
		if(jcode2==0)return;//0は除外
		switch(jcode2){
		case 1	:
		case 2	:
		case 3	:
		case 4	:
		case 5	:
		case 6	:
		case 7	:
		case 9	:
		case 21	:
		case 22	:
		case 23	:
		case 24	:
			group=5;
			break;
	
		case 8	:
		case 10	:	//谷底低地	
			group=4;
			break;
		case 11	:
		case 16	:
			group=2;
			break;
		case 12	:
		case 14	:
		case 20	:	//埋立地	
		case 18	:
		case 25	:	//砂丘末端緩斜面
		case 19	:	//干拓地
			group=1;
			break;
			
		case 13	:	//後背湿地	
		case 17	:	//砂丘
		case 15	:	//三角州海岸低地
			group=3;
			break;
		default:
			ErrorLog.println("SHPAddField00Action::process21 error jcode2 = "+jcode2);
			return;
		}
		
		// Every JCODE2 value that reaches this line set the group in one of the cases above, so
		// the initial 5 is never what gets written.
		shpRecord.setAttributeInt(FIELD_NAME_GROUP,group);
		
		//Attribute GroupからIntensity
		switch(group){
		// Each group writes its own five values in field order 50, 55, 60, 65, 70, and each value
		// has 5 decimals to match the field format.
		case 1:
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_50,"0.00496");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_55,"0.02736");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_60,"0.10327");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_65,"0.27250");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_70,"0.52099");
			break;
		case 2:
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_50,"0.00260");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_55,"0.01588");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_60,"0.06672");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_65,"0.19660");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_70,"0.41801");
			break;
		case 3:
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_50,"0.00092");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_55,"0.00496");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_60,"0.02053");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_65,"0.06591");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_70,"0.16576");
			break;
		case 4:
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_50,"0.00019");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_55,"0.00292");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_60,"0.02499");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_65,"0.12221");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_70,"0.35650");
			break;
		case 5:
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_50,"0.00002");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_55,"0.00013");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_60,"0.00061");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_65,"0.00242");
			shpRecord.setAttributeString(FIELD_NAME_INTENSITY_70,"0.00819");
			break;
		// Unreachable with the groups assigned above; it only logs if a new group number is added
		// without values.
		default:
			ErrorLog.println("SHPAddField00Action::process21 error group = "+group);
			break;
		}
		
	}
	
	
	
	
	
	
}
