/*
 * Splits one large DXF file, or every .dxf file in a folder, into separate DXF files, one per map
 * sheet of the coordinate system and map level chosen in the dialog. process00 runs three phases
 * in order. First, process10 and process11 read each input once to collect its extent. Next,
 * process20 asks SheetUtil for the sheet grid over the combined extent and keeps the sheets that
 * touch an input. Then process30, process31 and process32 clip or copy each input's entities into
 * a DXFData per sheet and write it, after which the sheets that received entities are listed in
 * optional SHP, DXF and KML index files. processDialog or processDialogForBatch must prepare the
 * dialog first, because every phase reads its settings from it.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dxf.DXFCircle;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineClipUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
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
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * DXFを図郭別に分割(大規模データ分割)
 * 大規模データを縮尺の図郭で分割する。
 */
public class DXFToSheetDxf1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	
    /** メニューの表示名
     */
    private static final String MENU_NAME = "DXFを図郭別に分割(大規模データ分割)";

    /** CheckInfoの表で図郭名の項目の名前 */
    private static final String FIELD_NAME_SHEET = "図郭";
    
    /** CheckInfoの表で要素数の項目の名前 */
    private static final String FIELD_NAME_COUNT = "要素数";
    
    /** ダイアログ */
    private DXFToSheetDxf1Dialog dxfToSheetDxf1Dialog;
    
	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスの設定がされているときtrue
	 * @param appMediator アプリケーションのオブジェクト仲介者
	 */
	public DXFToSheetDxf1Action(boolean hasLicense, AppMediator appMediator) {
		
		// Stores the licence flag passed in; processCheckLicense may later switch it to true, but
		// nothing in this class sets it back to false.
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}
	
    /**
     *  ライセンスの確認
     */
    private void processCheckLicense(){
    	
		//暫定のライセンス設定
		if (OptOpt.optionAerotech() == true){
			// Either check alone is enough; when neither passes, hasLicense keeps the value given
			// to the constructor.
			this.hasLicense = true;
		}
		if (AppOpt.isLicenseOK() == true){
			this.hasLicense = true;
		}
    }
	
    /* (非 Javadoc)
     * @see ixdefen.main.WelraTroAction#processDialog()
     */
    @Override
    public boolean processDialog() {
    	
		//暫定のライセンス設定
    	processCheckLicense();
		// Without a licence the user is asked whether to continue. Declining ends the action
		// before the dialog is shown. Accepting carries on with hasLicense still false, so
		// process01 warns and every writer receives upper as true.
		if (hasLicense == false){
			if (appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません")
					== false){
				return false;
			}
		}
    	
    	// className and landFrame are used only when the dialog is first created.
    	String className = Util.getClassName();
    	LandFrame landFrame = appMediator.getLandFrame();

		//処理のダイアログ
		if (dxfToSheetDxf1Dialog == null){

			// The dialog is built, packed and centred only once. Later calls reuse the same
			// instance and call only initialize, so it keeps its window position between runs.
			dxfToSheetDxf1Dialog = new DXFToSheetDxf1Dialog(
					MENU_NAME,
					className,
					null,
					appMediator);
			dxfToSheetDxf1Dialog.initialize();
			dxfToSheetDxf1Dialog.pack();
			dxfToSheetDxf1Dialog.setLocationToCenter(landFrame);
			
		}else{
					
			dxfToSheetDxf1Dialog.initialize();
		}
		//ダイアログの表示
		dxfToSheetDxf1Dialog.setVisible(true);
		//ダイアログがキャンセルのとき
		if (dxfToSheetDxf1Dialog.isOK() == false){
			return false;
		}

		// A true result means the dialog was confirmed with OK; every later phase reads its
		// settings from this same dialog instance.
		return true;
    }
    
    /**
     * バッチ処理用にダイアログを準備する。
     * @param batchFile バッチのファイル
     * @param report 報告先
     */
    public void processDialogForBatch(File batchFile, Reportable report){
    	
		//暫定のライセンス設定
    	processCheckLicense();
		
    	// Unlike processDialog, this asks for no licence confirmation and never shows the dialog,
    	// so batch runs proceed with whatever hasLicense holds.
    	String className = Util.getClassName();
    	LandFrame landFrame = appMediator.getLandFrame();

		//処理のダイアログ
		if (dxfToSheetDxf1Dialog == null){
			
			dxfToSheetDxf1Dialog = new DXFToSheetDxf1Dialog(
					MENU_NAME,
					className,
					batchFile,
					appMediator);
			dxfToSheetDxf1Dialog.initialize();
			dxfToSheetDxf1Dialog.pack();
			dxfToSheetDxf1Dialog.setLocationToCenter(landFrame);
			
		}else{
					
			// A reused dialog gets the batch file through updateIni before initialize, because the
			// constructor receives batchFile only when the dialog is first created.
			dxfToSheetDxf1Dialog.updateIni(true, batchFile);
			dxfToSheetDxf1Dialog.initialize();
		}
    }
	
    /* (非 Javadoc)
     * @see ixdefen.main.WelraTroAction#process00()
     */
    @Override
    public boolean process00(CheckInfo report, CheckInfo errorReport, Rect3d allRect){

		//図郭別に分割して保存する
		process01(report, errorReport, allRect);
		
        // The garbage collection request and the memory status refresh run whether process01
        // finished, found no input or was cancelled; process00 itself always returns true.
        System.gc();
        appMediator.updateMemoryStatus();

    	return true;
    }
    
    /** 図郭別に分割して保存する
     * @param report 処理結果(報告)
     * @param errorReport 処理結果(エラー)
     * @param allRect 「全体」の矩形
     */
    public void process01(
    		CheckInfo report, 
    		CheckInfo errorReport, 
    		Rect3d allRect){
    	
		//ライセンスがないときの警告
		if (hasLicense == false){
			// The warning is only reported. Processing continues, and the missing licence later
			// reaches each writer as upper.
			landReport.report(
					Reportable.WARNING,
					menuName + " - " + "ライセンスが設定されていません");
		}

		// measureString0 is the progress label; process30 replaces it with a per-sheet text.
		measureString0 = "ポイントデータの範囲等の情報収集";
        
        //全てのDXFをCheckInfoに設定して、座標系全体の範囲などを取得する。
    	DataSetOpen[] dataSetOpenArray = process10(report, errorReport, allRect);
        //ガーベージコレクション
        System.gc();

		//開くDXFがないとき
		if (dataSetOpenArray == null){
			// A null array means process10 already showed a warning, or no input could be read
			// with an extent, so nothing is written.
			return;
		}
		
		//図郭別DXFの設定
		DataSetSave[] dataSetSaveArray = process20(dataSetOpenArray);

		// Null means SheetUtil produced no sheet, or no sheet overlaps an input; process20 logs
		// which case occurred to ErrorLog.
		if (dataSetSaveArray == null){
			return;
		}
		landReport.report(
				Reportable.REPORT,
				"図郭数 = " + dataSetSaveArray.length);
		appMediator.showReportLastRow();

    	// Cancellation is checked before saving, because process30 writes a file for each sheet.
    	if(measureCanceled == true){
    		return;
    	}
    		
        //保存処理
        process30(dataSetOpenArray, dataSetSaveArray, errorReport);

    }
    
    /**
     * 全てのDXFファイルから、範囲等の情報を読み込む。
     * @param report 処理結果(報告)
     * @param errorReport 処理結果(エラー)
     * @param allRect 「全体」の矩形
     * @return 開くDXFの情報
     */
    public DataSetOpen[] process10(
    		CheckInfo report, 
    		CheckInfo errorReport, 
    		Rect3d allRect){
    	
    	
		//処理開始のコンソール出力
		landReport.report(
				Reportable.REPORT, 
				"平面直角座標系番号 = " + dxfToSheetDxf1Dialog.getCoordSystemNumber());
		
		//地図情報レベルの出力
		if (dxfToSheetDxf1Dialog.isMapLevel2500Four()){
			//地図情報レベルを2500の4分割とする。		
			landReport.report(
					Reportable.REPORT, 
					"地図情報レベル = 2500の4分割");
		}else{
			//それ以外の場合は、地図情報レベルの数値。
			landReport.report(
					Reportable.REPORT, 
					"地図情報レベル = " + dxfToSheetDxf1Dialog.getMapLevel());
		}

        //DataSetOpenの配列の初期化
        ArrayList dataSetOpenArrayList = new ArrayList(100);

		// A false value selects folder mode: each .dxf directly inside the folder becomes one
		// input, and its entities are reread later for each sheet. A true value selects
		// single-file mode, where the loaded data stays in memory.
		if (dxfToSheetDxf1Dialog.isFileOrFolderFile() == false){
		    
			//フォルダに対して処理する場合
			String openDxf = dxfToSheetDxf1Dialog.getOpenDxf();
			
			//入力フォルダの指定のチェック
			if (openDxf == null || openDxf.length() == 0){
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return null;
			}
			File folder = new File(openDxf);
			if(folder.exists() == false){
				appMediator.showWarningDialog("フォルダ["+openDxf+"]がありません");
				return null;
			}
			if(folder.isDirectory() == false){
				appMediator.showWarningDialog("フォルダ["+openDxf+"]はフォルダではありません");
				return null;
			}
			
			//ファイルの取得
			File[] fileArray = folder.listFiles();
			// listFiles returns null when the folder cannot be listed, so null and empty both lead
			// to the same warning and a null result.
			if (fileArray == null || fileArray.length == 0){
				appMediator.showWarningDialog("フォルダ["+openDxf+"]にファイルがありません");
				return null;
			}
			
			landReport.report(
					Reportable.REPORT, 
					"入力フォルダ " + folder.getAbsolutePath());

			//DXFのArrayList
			ArrayList dxfArrayList = new ArrayList(fileArray.length);
			// Only names with the extension dxf are kept. Subfolders are not searched, and the
			// kept files are read one by one below.
			for (int ii = 0; ii < fileArray.length; ii++){
				if (StringUtil.isSameExtension(fileArray[ii].getName(), "dxf")){
					dxfArrayList.add(fileArray[ii]);
				}
			}
			
			if (dxfArrayList.isEmpty()){
				appMediator.showWarningDialog("フォルダ["+openDxf+"]には拡張子dxfのファイルがありません");
				return null;
			}
			
			//ファイルの配列へ変換
			Object[] objectArray = dxfArrayList.toArray();
			// toArray on the raw ArrayList yields Object[], so the elements are copied into a
			// typed File[] with System.arraycopy.
			File[] dxfOpenFileArray = new File[objectArray.length];
			System.arraycopy(objectArray, 0, dxfOpenFileArray, 0, objectArray.length);
			
			//DXFファイルでループして処理する。
			for (int ii = 0; ii < dxfOpenFileArray.length; ii++){
				
				//DXFを読み込んで範囲を取得する。
				DataSetOpen dataSetOpen = process11(dxfOpenFileArray[ii], report, allRect);
				//DXFを処理したとき
				if (dataSetOpen != null){
					// Files that fail to read or have no extent are skipped, so one bad file does
					// not stop the others.
					dataSetOpenArrayList.add(dataSetOpen);
				}
			}

		}else{
				
			//入力ファイルのチェック
			String openDxf = dxfToSheetDxf1Dialog.getOpenDxf();
			if (openDxf == null || openDxf.length() == 0){
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return null;
			}
			File fileDxf = new File(openDxf);
			if(fileDxf.exists() == false){
				appMediator.showWarningDialog("ファイル["+openDxf+"]がありません");
				return null;
			}
			if(fileDxf.isFile() == false){
				appMediator.showWarningDialog("ファイル["+openDxf+"]はファイルではありません");
				return null;
			}
			landReport.report(
					Reportable.REPORT, 
					"入力ファイル " + fileDxf.getAbsolutePath());

			//DXFを読み込んで範囲を取得する。
			DataSetOpen dataSetOpen = process11(fileDxf, report, allRect);
			//DXFを処理したとき
			if (dataSetOpen != null){
				dataSetOpenArrayList.add(dataSetOpen);
			}

		}
		
		//処理結果がないとき、nullを返す。
        if (dataSetOpenArrayList.isEmpty()){
        	// Null is returned when every input failed, which process01 treats as nothing to do.
        	return null;
        }
		
		//開くDXF一覧の配列へ変換
		Object[] objectArray = dataSetOpenArrayList.toArray();
		DataSetOpen[] dataSetOpenArray = new DataSetOpen[objectArray.length];
		System.arraycopy(objectArray, 0, dataSetOpenArray, 0, objectArray.length);
		// Sorting by file name fixes the order in which process31 merges inputs into each sheet
		// file, whatever order the folder listing gave.
		Arrays.sort(dataSetOpenArray);
		
		return dataSetOpenArray;
    }
            
    /** 指定されたファイルを処理して情報を取得する。
     * @param openFile 開くDXF
     * @param report 処理結果(報告)
     * @param allRect 「全体」の矩形
     * @return 開くDXFの情報
     */
    private DataSetOpen process11(
    			File openFile,
    			CheckInfo report,
    			Rect3d allRect){
		
        //DXF属性の読込
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(
				openFile,
				true,
				appMediator);
		// A null result means the file could not be read; the caller then skips it.
		if(dxfData == null){
			return null;
		}
		
		// This data rectangle becomes the file's extent, used by process20 to select sheets and by
		// process31 for its overlap test.
		Rect3d rect3dOpenDxf = dxfData.getDataRect();
		if (rect3dOpenDxf == null){
			landReport.report(
					Reportable.WARNING, 
					openFile.getAbsolutePath() + " エンティティの座標の範囲が取得できません");
			return null;
		}
		// DataSetOpen keeps only the file and its extent. In folder mode dxfData is not stored, so
		// it is no longer referenced after this method returns.
		DataSetOpen dataSetOpen = new DataSetOpen(openFile, rect3dOpenDxf);
		
        //範囲の設定
		Polyline3d rangePoly = rect3dOpenDxf.createPolyline3dBox1();
		Point3d rangePoint = rect3dOpenDxf.createPoint3d();
		
		//CheckInfoに範囲の情報を追加
		this.consecutiveChecked++;
		// The input's extent goes into report as a box polyline with a reference point. allRect is
		// widened so that, after all inputs, it covers all of them for the caller.
		report.addInfo(this.consecutiveConfirm, openFile.getName() + "の範囲", 
				rangePoly,
				rangePoint,
				rangePoly);
        // 全体の範囲を拡張
        allRect.expand(rect3dOpenDxf);
        
		//1つのDXFとして処理するとき、
		if (dxfToSheetDxf1Dialog.isFileOrFolderFile() == true){
			// Only single-file mode keeps the loaded data, so process32 can reuse it for every
			// sheet instead of rereading the file.
			dataSetOpen.dxfDataSingle = dxfData;
		}
		
		return dataSetOpen;
    }
    
    /**
     * 図郭別に保存する矩形を設定する。
     * @param dataSetOpenArray 開く矩形の配列
     * @return 保存する図郭の配列
     */
    private DataSetSave[] process20(DataSetOpen[] dataSetOpenArray){
    	
    	//開く図郭数分の矩形の統合
    	Rect2d rect2dWhole = new Rect2d();
    	// The XY union of all inputs, widened by 1.0 on each side, is the area handed to
    	// SheetUtil. For example, inputs spanning X 100 to 200 give 99 to 201, so entities lying
    	// exactly on the outer edge fall strictly inside it. Z is handled per sheet in process31.
    	for (int ii = 0; ii < dataSetOpenArray.length; ii++){
    		rect2dWhole.expand(dataSetOpenArray[ii].rect3dOpenDxf);
    	}
    	//全体の範囲を各方向に1.0拡張
    	Rect2d rect2dWhole1 = new Rect2d(
    			rect2dWhole.minX - 1.0,
    			rect2dWhole.minY - 1.0,
    			rect2dWhole.maxX + 1.0,
    			rect2dWhole.maxY + 1.0);
    	
		// 平面直角座標系番号
		int coordSystemNumber = dxfToSheetDxf1Dialog.getCoordSystemNumber();
		
		//地図情報レベルの分母数
		int mapLevelDenominator = dxfToSheetDxf1Dialog.getMapLevel();
		//trueのときは2500の4分割とする。
		boolean mapLeve2500Four = dxfToSheetDxf1Dialog.isMapLevel2500Four();
		
        //図郭の一覧を初期化
        ArrayList sheetNameList = new ArrayList(10);
        // The code below reads both lists at the same index, up to the count calcSheetRect
        // returns, so the name at index i must belong to the rectangle at index i.
        ArrayList rect2dSheetList = new ArrayList(10);
        
        //図郭名と図郭の矩形の一覧を求める。
        int iret = SheetUtil.calcSheetRect(
						coordSystemNumber, 
						mapLevelDenominator, 
						mapLeve2500Four, 
						false, 
						rect2dWhole1.minX,
						rect2dWhole1.minY,
						rect2dWhole1.maxX, 
						rect2dWhole1.maxY, 
						sheetNameList, 
						rect2dSheetList, 
						landReport);
		
		Chk.wrt("DXFToSheetDxf1Action::process20 count=" + iret);
		//図郭数が0のとき
		if (iret == 0){
			// A zero count ends the processing; the widened rectangle is logged to show the area
			// that produced no sheet.
			ErrorLog.println(
					"DXFToSheetDxf1Action::process20" +
					" fail rect2dWhole1 " + rect2dWhole1);
			return null;
		}
		
        //DataSetSaveの配列の初期化
        ArrayList dataSetSaveArrayList = new ArrayList(iret);

		//開くDXFと重なる図郭だけをArrayList<DataSetSave>へ格納する。
		for (int ii = 0; ii < iret; ii++){
			//対象の図郭の矩形の取得
			Rect2d rect2dSheet = (Rect2d)rect2dSheetList.get(ii);
			// A sheet is kept if its rectangle meets the XY rectangle of at least one input, and
			// the search stops at the first match. With two inputs far apart, the sheets in the
			// gap between them are dropped here.
			boolean isIntersect = false;

			//開くDXFと交差するとき、
			for (int jj = 0; jj < dataSetOpenArray.length; jj++){
				
				//図郭と重なるとき、
				if (rect2dSheet.isIntersect(dataSetOpenArray[jj].rect2dOpenDxf)){
					isIntersect = true;
					break;
				}
			}
			if (isIntersect == false){
				continue;
			}
			//保存図郭名の取得
			String sheetName = (String)sheetNameList.get(ii);
			//保存図郭一覧に加える。
			dataSetSaveArrayList.add(
					new DataSetSave(
							sheetName,
							rect2dSheet));
		}
		
		//arrayListが空のとき
		if (dataSetSaveArrayList.isEmpty() == true){
			
			// Reaching this point means the grid had sheets, but none of them touches an input
			// rectangle.
			ErrorLog.println("DXFToSheetDxf1Action::process20 empty arrayList");
			return null;
		}

		//保存図郭一覧の配列へ変換
		Object[] objectArray = dataSetSaveArrayList.toArray();
		DataSetSave[] dataSetSaveArray = new DataSetSave[objectArray.length];
		System.arraycopy(objectArray, 0, dataSetSaveArray, 0, objectArray.length);
		// Sorting by sheet name sets the save order and the progress numbering in process30.
		Arrays.sort(dataSetSaveArray);
		
		return dataSetSaveArray;
    }

    /**
     * 指定された図郭の範囲でDXF毎に保存する。
     * @param dataSetOpenArray 開く矩形の配列
     * @param dataSetSaveArray 保存する図郭の配列
     * @param errorCheckInfo 保存したDXFの範囲を追加するCheckInfo
     */
    private void process30(
    				DataSetOpen[] dataSetOpenArray, 
    				DataSetSave[] dataSetSaveArray,
    				CheckInfo errorCheckInfo){

		//保存フォルダ名
		File saveFolder = null;
		// An empty save path leaves saveFolder null. In that case new File(null, name) in
		// process31 resolves each sheet file against the current working directory.
		String saveDxf = dxfToSheetDxf1Dialog.getSaveDxf();
		if (saveDxf != null && saveDxf.length() > 0){
			saveFolder = new File(saveDxf);
		}
		
		// consecutiveConfirm numbers the saved-range rows that process31 adds, restarting at 1 on
		// each run.
		this.consecutiveConfirm = 0;
		int countAll = 0;
		//測定中のダイアログの表示用
    	this.measureCountAll = dataSetSaveArray.length;
    	this.measureString1 = null;
    	//測定ループ
		for (int ii = 0; ii < dataSetSaveArray.length; ii++){
	    	// measureCountCurrent, measureCountAll and measureString0 drive the progress display.
	    	// measureCanceled is polled after each sheet and inside process31.
	    	this.measureCountCurrent = ii;
	    	this.measureString0 = "図郭別ファイル保存 " + 
	    							(ii + 1) + " / " + 
	    							dataSetSaveArray.length + 
	    							" " + 
	    							dataSetSaveArray[ii].sheetName;
			int countEntity = process31(
									dataSetOpenArray, 
									dataSetSaveArray[ii], 
									saveFolder, 
									errorCheckInfo);
			countAll = countAll + countEntity;
	    	//測定の中断判定
	    	if(this.measureCanceled == true){
	    		// On cancel the method returns at once, so the total is not reported and no index
	    		// file is written. Sheet DXFs already saved stay on disk.
	    		return;
	    	}
		}
		//保存したエンティティの総数のメッセージ
		landReport.report(
				Reportable.REPORT,
				"保存したエンティティの総数 = " + Fmt.insertComma(countAll));
		
		//図郭の配列のArrayList
		ArrayList arrayList = new ArrayList(dataSetSaveArray.length);
		// A sheet can overlap an input rectangle and still receive no entity, for example when it
		// covers only an empty corner of a file's extent. Such sheets are left out of the index
		// outputs.
		for (int ii = 0; ii < dataSetSaveArray.length; ii++){
			//要素のあるとき、
			if (dataSetSaveArray[ii].countEntityIn > 0){
				arrayList.add(dataSetSaveArray[ii]);
			}
		}
		
		if (arrayList.isEmpty() == true){
			return;
		}
		
		//要素のある図郭の配列へ変換
		Object[] objectArray = arrayList.toArray();
		DataSetSave[] dataSetSaveArray0 = new DataSetSave[objectArray.length];
		System.arraycopy(objectArray, 0, dataSetSaveArray0, 0, objectArray.length);
		// The filtered subset is already in name order, and sorting it again keeps that order.
		// Each of the three writers below returns silently when its path in the dialog is empty.
		Arrays.sort(dataSetSaveArray0);
		
		//SHPファイルに対象となった図郭の出力
		processSaveShpSheet(dataSetSaveArray0);
		//DXFファイルに対象となった図郭の出力
		processSaveDxfSheet(dataSetSaveArray0);
		//KMLファイルに対象となった図郭の出力
		processSaveKmlSheet(dataSetSaveArray0);
    }
	
    /**
     * 1ファイルの保存
     * @param dataSetOpenArray 開く矩形の配列
     * @param dataSetSave 保存する図郭
     * @param saveFolder 保存のフォルダ
     * @param errorCheckInfo 保存したDXFの範囲を追加するCheckInfo
     * @return 保存したエンティティの数
     */
    private int process31(
    		DataSetOpen[] dataSetOpenArray, 
			DataSetSave dataSetSave,
			File saveFolder,
			CheckInfo errorCheckInfo){
    	
    	//統合した開く範囲
    	Rect3d rect3dOpen = new Rect3d();
        // The combined Z range of all inputs supplies the Z bounds of the sheet's initial range,
        // because sheets are defined only in X and Y.
        for (int ii = 0; ii < dataSetOpenArray.length; ii++){
       		rect3dOpen.expand(dataSetOpenArray[ii].rect3dOpenDxf);
        }
    	
		//保存するdxfファイル名
		File saveFileDxf = new File(saveFolder, dataSetSave.sheetName + ".dxf");

		//保存するDXFの範囲の設定
		Rect3d rangeSave = new Rect3d(
							dataSetSave.rect2dSheet.minX,
							dataSetSave.rect2dSheet.minY,
							rect3dOpen.maxZ,
							dataSetSave.rect2dSheet.maxX,
							dataSetSave.rect2dSheet.maxY,
							rect3dOpen.minZ);
		//DXFの情報の設定
		DXFData dxfDataSave = new DXFData(
								rangeSave,
								saveFileDxf.getName(),
								saveFileDxf.getAbsolutePath());

        //総数の初期化
        int countEntity = 0;

		//DXFファイルごとに属性を取得する。
		for (int ii = 0; ii < dataSetOpenArray.length; ii++){

			//開く範囲と保存範囲が重なるときのみ
			if (dataSetOpenArray[ii].rect3dOpenDxf.isIntersect2D(dataSetSave.rect2dSheet) == true){

				//DXF属性の読込、保存するDXFへの結合
				int count = process32(
								dataSetOpenArray[ii], 
								dataSetSave, 
								dxfDataSave, 
								errorCheckInfo);
				
				// Only inputs whose extent overlaps the sheet in XY are opened. For example, with
				// four inputs of which two touch the sheet, the sheet's count is the sum of those
				// two process32 results.
				countEntity = countEntity + count;
			}

	    	//測定の中断判定
	    	if(this.measureCanceled == true){
	    		// On cancel the partly filled sheet is neither written nor given its count.
	    		return countEntity;
	    	}
		}
		//処理したエンティティがあるときだけ、
		dataSetSave.countEntityIn = countEntity;
		// A file is written only when at least one entity landed in the sheet, so empty sheets
		// produce no DXF. updateDataRect is called before writing and before the range is read
		// back for the report row.
		if (countEntity > 0){
			//保存範囲の修正
			dxfDataSave.updateDataRect();
			//DXFファイルの保存
			ArrayList[][] colorChangeArray = null;
			// The writer receives upper as the inverse of the licence flag; the index DXF and SHP
			// writers follow the same rule.
			boolean upper = !hasLicense;
			boolean saveResult = dxfDataSave.writeToFile(
										saveFileDxf.getAbsolutePath(),
										colorChangeArray,
										upper,
										landReport);
			// Only a successful write is reported as a saved file; the range row below is added
			// either way.
			if (saveResult == true){
				landReport.reportSave(
						saveFileDxf, 
						"エンティティの数=" + Fmt.insertComma(countEntity));
			}
			//DXFの範囲の取得
			Rect3d rect3dExportDxf = dxfDataSave.getDataRect();
			//範囲の設定
			Polyline3d rangePoly = rect3dExportDxf.createPolyline3dBox1();
			Point3d rangePoint = rect3dExportDxf.createPoint3d();
			
			//CheckInfoに範囲の情報を追加
			this.consecutiveConfirm++;
			// This row uses the range read back after updateDataRect, not the sheet rectangle.
			errorCheckInfo.addInfo(this.consecutiveConfirm, 
					"保存したDXFの範囲 " + dxfDataSave.getFileName() + 
					" エンティティの数=" + Fmt.insertComma(countEntity),				
					rangePoly,
					rangePoint,
					rangePoly);
			//最後の行を表示
			appMediator.showReportLastRow();
		}
		return countEntity;
    }
    
    /**
     * 開くDXFのエンティティのうち図郭内の部分を保存するDXFデータへ追加する。
     * @param dataSetOpen 開く矩形
     * @param dataSetSave 保存する矩形
     * @param dxfDataSave 保存するDXFデータ
     * @param errorCheckInfo 処理結果(エラー)
     * @return 処理したエンティティの数
     */
    private int process32(
    		DataSetOpen dataSetOpen,
    		DataSetSave dataSetSave,
    		DXFData dxfDataSave,
    		CheckInfo errorCheckInfo){

    	Chk.wrt("DXFToSheetDxf1Action::process32 called " + 
		dataSetOpen.fileOpenDxf.getName() + 
		" -> " + dataSetSave.sheetName);
    	
    	//開くDXF情報
    	DXFData dxfDataOpen;
    	// Single-file mode reuses the data loaded in process11. Folder mode rereads the file on
    	// every call, so a file that overlaps three sheets is parsed three times.
    	if (dataSetOpen.dxfDataSingle != null){
    		dxfDataOpen = dataSetOpen.dxfDataSingle;
    		
    	}else{
    		//DXF属性の読込
    		dxfDataOpen = DXFReadUtil.readDxfFileWithoutDisplay(
    				dataSetOpen.fileOpenDxf,
    				true,
    				appMediator);
    		// A file that can no longer be read adds nothing to this sheet, and process31
    		// continues with the next input.
    		if(dxfDataOpen == null){
    			return 0;
    		}
    	}
		int countEntity = 0;
		
		Rect2d rect2dSave = dataSetSave.rect2dSheet;
		ArrayList polyline3dArrayList = new ArrayList();
		
        //配列にデータがある時、エンティティ毎にループして追加する。
	    DXFPolyline[] dxfPolylineArrayOpen = dxfDataOpen.getPolylineArray();
        if (dxfPolylineArrayOpen != null){
        	
		    // 格納されているポリラインの数でループ
		    for (int ii = 0; ii < dxfPolylineArrayOpen.length; ii++){
	
		    	DXFPolyline dxfPolylineOpen = dxfPolylineArrayOpen[ii];
			    	
		    	//囲み範囲内のとき
				if (dxfPolylineOpen.getRect2d().isIntersect(rect2dSave) == true){
					
			        // A polyline whose XY box touches the sheet is clipped to the sheet rectangle.
			        // getInsidePolyline may return several pieces when the line leaves and
			        // re-enters the sheet, and each piece is added as its own polyline. A polyline
			        // that passes through the sheet twice therefore counts as 2.
			        Polyline3d[] polyline3dArray = PolylineClipUtil.getInsidePolyline(
			        					dxfPolylineOpen.getCount(), 
			        					dxfPolylineOpen.getX(),
			        					dxfPolylineOpen.getY(),
			        					dxfPolylineOpen.getZ(),
			        					rect2dSave);
			        // Null means no part of the polyline remains inside the sheet after clipping.
			        if (polyline3dArray == null){
			        	continue;
			        }
			        
			        // ポリラインの配列でループ
			        for (int jj = 0; jj < polyline3dArray.length; jj++){
			        	
			        	//重複点の除去
			        	polyline3dArray[jj].removeSamePoint();
			        	//2点以上のとき
			        	if (polyline3dArray[jj].npoints >= 2){
			        		
							// A piece left with fewer than two points after removeSamePoint is
							// dropped; for example, the piece (0,0),(0,0) collapses to one point.
							// Each kept piece carries the source layer name and colour, and
							// process33 first makes sure that layer exists in the save data.
							String layerName = dxfPolylineOpen.getLayerName();
							int colorNumber = dxfPolylineOpen.getColorNumber();
							//必要なレイヤを設定
							process33(dxfDataOpen, layerName, dxfDataSave);
							//dxfDataSaveにポリラインの追加(線の属性も設定)
							dxfDataSave.addPolyline(polyline3dArray[jj], layerName, colorNumber);
							//全体の範囲を拡張
							dataSetSave.rect3dEntityIn.expand(polyline3dArray[jj]);
							// Each added piece also widens rect3dEntityIn, which later supplies
							// the sheet's extent in the DXF and KML index outputs.
							countEntity++;
			        	}
			        }
				}
			}
		}
	    
	    //配列にデータがある時、エンティティ毎にループ
	    DXFLine[] dxfLineArrayOpen = dxfDataOpen.getLineArray();
        if (dxfLineArrayOpen != null){
        	
        	Chk.wrt("DXFToSheetDxf1Action::process32 dxfLineOpen0.length = " + dxfLineArrayOpen.length);

		    // 格納されている線の数でループ
		    for (int ii = 0; ii < dxfLineArrayOpen.length; ii++){
	
		    	DXFLine dxfLineOpen = dxfLineArrayOpen[ii];
			    	
		    	//囲み範囲内のとき
				if (dxfLineOpen.getRect2d().isIntersect(rect2dSave) == true){

			        // Lines are clipped the same way but yield at most one segment, because a
			        // straight segment crosses a rectangle's interior only once; null means
			        // nothing lies inside.
			        Segment3d segment3d = PolylineClipUtil.getInsideSegment(
								dxfLineOpen.getInitX(),
								dxfLineOpen.getInitY(),
								dxfLineOpen.getInitZ(),
								dxfLineOpen.getTermX(),
								dxfLineOpen.getTermY(),
								dxfLineOpen.getTermZ(),
								rect2dSave);
			        if (segment3d == null){
			        	continue;
			        }
			        
					String layerName = dxfLineOpen.getLayerName();
					int colorNumber = dxfLineOpen.getColorNumber();
					Chk.wrt("DXFToSheetDxf1Action::process32 line colorNumber=" + colorNumber);
					//必要なレイヤを設定
					process33(dxfDataOpen, layerName, dxfDataSave);
					//dxfDataSaveに線の追加(線の属性も設定)
					dxfDataSave.addLine(
							segment3d.initX,
							segment3d.initY,
							segment3d.initZ,
							segment3d.termX,
							segment3d.termY,
							segment3d.termZ,
							layerName,
							colorNumber);
					//全体の範囲を拡張
					dataSetSave.rect3dEntityIn.expand(segment3d);
					countEntity++;
					
			    	Chk.wrt("DXFToSheetDxf1Action::process32 add line ii=" + ii);
				}
			}
		}
	    
        //配列にデータがある時、エンティティ毎にループ
	    DXFPoint[] dxfPointArrayOpen = dxfDataOpen.getPointArray();
        if (dxfPointArrayOpen != null){
		    // 格納されているポイントの数でループ
		    for (int ii = 0; ii < dxfPointArrayOpen.length; ii++){

		    	// Points, circles and texts are not clipped. Each is taken whole by the sheet
		    	// whose isInsideOnSpecial test accepts its insertion point. A circle whose centre
		    	// lies in one sheet is therefore kept complete there, even if it overhangs the
		    	// neighbouring sheet.
		    	DXFPoint dxfPointOpen = dxfPointArrayOpen[ii];
				
		    	//囲み範囲の下限が含まれるとき、
		    	if (rect2dSave.isInsideOnSpecial(
		    			dxfPointOpen.getCoordX(), 
		    			dxfPointOpen.getCoordY()) == true){
		    		
					String layerName = dxfPointOpen.getLayerName();
					//属性の追加
					process33(dxfDataOpen, layerName, dxfDataSave);
		    		DXFPoint dxfPoint = dxfDataSave.addPoint(
		    				dxfPointOpen.getCoordX(),
		    				dxfPointOpen.getCoordY(),
		    				dxfPointOpen.getCoordZ(),
		    				layerName,
		    				dxfPointOpen.getColorNumber());
		    		
					// The extent uses the coordinates stored in the point that addPoint returns.
					dataSetSave.rect3dEntityIn.expand(
							dxfPoint.getCoordX(),
							dxfPoint.getCoordY(),
							dxfPoint.getCoordZ());
					countEntity++;
		    	}
		    }
		}
	    
        //配列にデータがある時、エンティティ毎にループ
	    DXFCircle[] dxfCircleArrayOpen = dxfDataOpen.getCircleArray();
        if (dxfCircleArrayOpen != null){
        	
        	Chk.wrt("DXFToSheetDxf1Action::process32 dxfCircleOpen0.length = " + dxfCircleArrayOpen.length);
        	
		    // 格納されている円の数でループ
		    for (int ii = 0; ii < dxfCircleArrayOpen.length; ii++){

		    	DXFCircle dxfCircleOpen0 = dxfCircleArrayOpen[ii];

		    	//囲み範囲の下限が含まれるとき、
		    	if (rect2dSave.isInsideOnSpecial(
				    			dxfCircleOpen0.getCoordX(), 
				    			dxfCircleOpen0.getCoordY()) == true){
					
					// The circle keeps its centre, radius, layer and colour; the last argument to
					// addCircle is passed as null.
					String layerName = dxfCircleOpen0.getLayerName();
					//属性の追加
					process33(dxfDataOpen, layerName, dxfDataSave);
					
					//dxfDataSaveに円の追加(円の属性も設定)
					DXFCircle dxfCircleSave = dxfDataSave.addCircle(
									dxfCircleOpen0.getCoordX(), 
									dxfCircleOpen0.getCoordY(),
									dxfCircleOpen0.getCoordZ(),
									dxfCircleOpen0.getRadius(),
									layerName,
									dxfCircleOpen0.getColorNumber(),
				    				null);
					dataSetSave.rect3dEntityIn.expand(
							dxfCircleSave.getCoordX(),
							dxfCircleSave.getCoordY(),
							dxfCircleSave.getCoordZ());
					countEntity++;
					
			    	Chk.wrt("DXFToSheetDxf1Action::process32 add circle ii=" + ii);
		    	}
		    }
		}
	    
	    //配列にデータがある時、エンティティ毎にループ
	    DXFText[] dxfTextArrayOpen = dxfDataOpen.getTextArray();
        if (dxfTextArrayOpen != null){
        	
		    // 格納されているテキストの数でループ
		    for (int ii = 0; ii < dxfTextArrayOpen.length; ii++){

		    	DXFText dxfTextOpen0 = dxfTextArrayOpen[ii];

		    	//囲み範囲の下限が含まれるとき、
		    	if (rect2dSave.isInsideOnSpecial(
		    			dxfTextOpen0.getCoordX(), 
		    			dxfTextOpen0.getCoordY()) == true){
					
					String layerName = dxfTextOpen0.getLayerName();
					//属性の追加
					process33(dxfDataOpen, layerName, dxfDataSave);
					
					// Text keeps its string, position, width, height, angle and vertical flag. The
					// font name is always written as STANDARD, whatever the source used.
					DXFText dxfText = dxfDataSave.addText(
					    				dxfTextOpen0.getString(), 
					    				"STANDARD", //textFontName 
					    				dxfTextOpen0.getCoordX(), 
					    			    dxfTextOpen0.getCoordY(),
					    			    dxfTextOpen0.getCoordZ(),
					    			    dxfTextOpen0.getWidth(),
					    			    dxfTextOpen0.getHeight(),
					    			    dxfTextOpen0.getAngleDegree(),
					    			    dxfTextOpen0.isVertical(),
					    				layerName,
					    				dxfTextOpen0.getColorNumber());
					
					dataSetSave.rect3dEntityIn.expand(
							dxfText.getCoordX(),
							dxfText.getCoordY(),
							dxfText.getCoordZ());
					countEntity++;
		    	}
		    }
		}	    
	    // The count covers polyline pieces, lines, points, circles and texts added from this one
	    // input.
	    return countEntity;
    }
    
    /** 必要なレイヤを設定
     * @param dxfDataOpen 開くDXFデータ
     * @param layerName レイヤ名
     * @param dxfDataSave 保存するDXFデータ
     */
    private void process33(
    		DXFData dxfDataOpen,
    		String layerName,
    		DXFData dxfDataSave){
    	
    	// dxfDataSaveにレイヤがないときに追加
		if(dxfDataSave.getDxfLayer(layerName) == null){
			// Layers are copied on first use. The first entity with a given layer name creates
			// that layer in the save data, with the source layer's colour, flag 70, line kind and
			// width. Later entities find the layer and skip this. The source layer is looked up
			// ignoring case, while the save data is checked with getDxfLayer.
			DXFLayer dxfLayer = dxfDataOpen.getDxfLayerIgnoreCase(layerName);
			DXFLayer dxfLayerNew = dxfDataSave.addLayer(
					layerName,
					dxfLayer.getColorNumber(),
					dxfLayer.getStandardFlag70());
			dxfLayerNew.setLineKind(dxfLayer.getLineKind());
			dxfLayerNew.setLineWidth(dxfLayer.getLineWidth());
		}
    }

    /**
     * 図郭一覧のポリゴンSHPデータを保存する。
     * @param dataSetSaveArray 図郭の配列
     */
    private void processSaveShpSheet(DataSetSave[] dataSetSaveArray){

		//SHPファイル保存
		String saveShpSheet = dxfToSheetDxf1Dialog.getSaveShpSheet();
		// An empty path disables the SHP output; a missing .shp extension is appended, so sheets
		// becomes sheets.shp.
		if (saveShpSheet == null || saveShpSheet.length() == 0){
			return;
		}
		if (StringUtil.isSameExtension(saveShpSheet, "shp") == false){
			saveShpSheet = saveShpSheet + ".shp";
		}
		File shpFile2 = new File(saveShpSheet);

	    //全てのフィールドの数
	    int fieldCount = 2;
		
	    //フィールド名の配列
	    String[] fieldNameArray = new String[fieldCount];
	    
	    //フィールド型の配列
	    char[] fieldTypeArray = new char[fieldCount];
	    
	    //バイト数の配列
	    int[] fieldByteArray = new int[fieldCount];
	    
	    //小数点桁数の配列
	    int[] digitAfterArray = new int[fieldCount];		
	    
	    //開始バイトの配列
	    int[] byteStartArray = null;
	    
	    //終了バイトの配列
	    int[] byteEndArray = null;
	    
	    // カウンタの初期化
	    int count = 0;
		
	    //図郭名のフィールド
	    fieldNameArray[count] = FIELD_NAME_SHEET;
	    // 'C' and 'N' are the dBASE character and numeric field types used in the shapefile
	    // attribute table.
	    fieldTypeArray[count] = 'C';
	    // The sheet-name field width is the length of the first sheet's name in the sorted array;
	    // the count field is 10 wide.
	    fieldByteArray[count] = dataSetSaveArray[0].sheetName.length();
	    count++;

	    //要素数のフィールド
	    fieldNameArray[count] = FIELD_NAME_COUNT;
	    fieldTypeArray[count] = 'N';
	    fieldByteArray[count] = 10;
	    count++;

	    //SHPDataの作成(ポリゴン)
	    SHPData shpDataSheet = new SHPData(
	    						5,
	    						shpFile2.getName(),
	    						shpFile2.getAbsolutePath(),
	    						fieldNameArray,
	    						fieldTypeArray,
	    						fieldByteArray,
	    						digitAfterArray,
	    						byteStartArray,
	    						byteEndArray,
	    						landReport);
	    // ファイルの編集可にする
	    shpDataSheet.setEditable();

	    // SHPデータの作成
	    for (int ii = 0; ii < dataSetSaveArray.length; ii++){
	    	
	    	// Each record stores the sheet name, its entity count and one closed five-point ring
	    	// over the sheet rectangle at Z 0.
	    	SHPRecord shpRecord = shpDataSheet.createNewRecord();
	    	shpRecord.setAttributeString(FIELD_NAME_SHEET, dataSetSaveArray[ii].sheetName);
	    	shpRecord.setAttributeInt(FIELD_NAME_COUNT, dataSetSaveArray[ii].countEntityIn);
	    	
	    	//ポリゴンの座標を設定
	    	Rect2d rect2dSheet = dataSetSaveArray[ii].rect2dSheet;
	    	//polygonの作成
			Polyline3d polygon3d = new Polyline3d(5);
			polygon3d.add(rect2dSheet.minX, rect2dSheet.minY, 0.0); //南西 
			polygon3d.add(rect2dSheet.maxX, rect2dSheet.minY, 0.0); //南東 
			polygon3d.add(rect2dSheet.maxX, rect2dSheet.maxY, 0.0); //北東
			polygon3d.add(rect2dSheet.minX, rect2dSheet.maxY, 0.0); //北西
			// The ring is built SW, SE, NE, NW, SW, which runs counter-clockwise. reverse turns it
			// into SW, NW, NE, SE, SW, the clockwise order the shapefile format uses for outer
			// polygon rings.
			polygon3d.add(rect2dSheet.minX, rect2dSheet.minY, 0.0); //南西
			//点の並びを逆順にする
			polygon3d.reverse();

			shpRecord.addElement(
					new SHPPolyline(
							polygon3d, 
							true, //isPolygon
							false,
							shpRecord));
			shpDataSheet.addRecord(shpRecord);
	    }

		// The writer gets the full name held by SHPData, which was built from shpFile2's absolute
		// path.
		String filePathName = shpDataSheet.getFullName();
		boolean upper = !hasLicense;
		//SHPファイルの保存
		SHPWriteUtil.writeShpPoly(
						filePathName, 
						shpDataSheet, 
						0,
						-1,
						false,
						landReport,
						upper);
    }

    /** 図郭の枠と図郭名をDXFとして出力する。
     * @param dataSetSaveArray 図郭の配列
     */
    private void processSaveDxfSheet(DataSetSave[] dataSetSaveArray){

		//DXFファイル保存
		String saveDxfSheet = dxfToSheetDxf1Dialog.getSaveDxfSheet();
		// An empty path disables the sheet DXF; .dxf is appended when the extension is missing.
		if (saveDxfSheet == null || saveDxfSheet.length() == 0){
			return;
		}
		if (StringUtil.isSameExtension(saveDxfSheet, "dxf") == false){
			saveDxfSheet = saveDxfSheet + ".dxf";
		}
		File dxfFile = new File(saveDxfSheet);
	    
	    //全体の矩形の取得
	    Rect3d rect3dWhole0 = new Rect3d();
	    // The overall range is the union of the entity extents of the listed sheets, not of their
	    // sheet rectangles. Each sheet then gets a layer named after it, with colour 7 and flag 0.
	    for (int ii = 0; ii < dataSetSaveArray.length; ii++){
	    	rect3dWhole0.expand(dataSetSaveArray[ii].rect3dEntityIn);
	    }
	    
	    //DXFのオブジェクトの作成
	    DXFData dxfDataSheet = new DXFData(
	    							rect3dWhole0, 
	    							dxfFile.getName(), 
	    							dxfFile.getAbsolutePath());
	    
	    //レイヤの作成
		for (int ii = 0; ii < dataSetSaveArray.length; ii++){
	
		    //レイヤの色番号
		    int colorNumber = 7;
		    //レイヤのフラグ(グループコード70)
		    int standardFlag70 = 0;
		    //レイヤの追加
		    DXFLayer dxfLayer = dxfDataSheet.addLayer(
				    						dataSetSaveArray[ii].sheetName,
				    						colorNumber, 
				    						standardFlag70);
		}
		
		//ポリラインの設定
	    double textHeight = dxfToSheetDxf1Dialog.getTextHeight();
	    // Each label sits one tenth of the text height in from the sheet's SW corner; for example,
	    // a height of 5.0 gives an offset of 0.5 in X and in Y.
	    double textShift = textHeight / 10.0;
	    
	    for (int ii = 0; ii < dataSetSaveArray.length; ii++){
	    	
	    	Rect2d rect2dSheet = dataSetSaveArray[ii].rect2dSheet;
	        // The frame and its label are drawn at the highest Z of the entities copied into that
	        // sheet.
	        double polyZ = dataSetSaveArray[ii].rect3dEntityIn.maxZ;
	    	//polygonの作成
			Polyline3d polylineShot0 = new Polyline3d(5);
			polylineShot0.add(rect2dSheet.minX, rect2dSheet.minY, polyZ); //南西 
			polylineShot0.add(rect2dSheet.maxX, rect2dSheet.minY, polyZ); //南東 
			polylineShot0.add(rect2dSheet.maxX, rect2dSheet.maxY, polyZ); //北東
			polylineShot0.add(rect2dSheet.minX, rect2dSheet.maxY, polyZ); //北西
			polylineShot0.add(rect2dSheet.minX, rect2dSheet.minY, polyZ); //南西
			
			String layerName = dataSetSaveArray[ii].sheetName;
			// The frame and the label share the sheet's own layer, so each sheet can be shown or
			// hidden on its own.
			dxfDataSheet.addPolyline(
					polylineShot0, 
					layerName);
			//テキストの追加
			DXFText dxfText = new DXFText(
					    		dataSetSaveArray[ii].sheetName,
					    		"STANDARD",
					    		rect2dSheet.minX + textShift,
					    		rect2dSheet.minY + textShift,
					    		polyZ,
					    		textHeight,
					    		textHeight,
					    		0.0,
					    		false,
					    		256);
			dxfDataSheet.addText(
					dxfText, 
					layerName, 
			    	null);
		}
		ArrayList[][] colorChangeArray = null;
		boolean upper = !hasLicense;
		//ファイルを書き出す。
		boolean saveResult =
			dxfDataSheet.writeToFile(
					dxfFile.getAbsolutePath(),
					colorChangeArray,
					upper,
					landReport);
		// The reported number counts only the sheets that received entities, because process30
		// passes only those here.
		if (saveResult == true){
			landReport.reportSave(
					dxfFile, 
					"図郭の数=" + dataSetSaveArray.length);
		}
    }

    /**
     * KML形式のファイルへポリゴンとして図郭を出力する。
     * @param dataSetSaveArray 図郭の配列
     */
    private void processSaveKmlSheet(DataSetSave[] dataSetSaveArray){

                //KMLファイル保存
        String saveKmlSheet = this.dxfToSheetDxf1Dialog.getSaveKmlSheet();
        // An empty path disables the KML output. Names ending in .kml or .kmz are kept, and
        // anything else gets .kml, so sheets becomes sheets.kml.
        if (saveKmlSheet == null || saveKmlSheet.length() == 0){
                return;
        }
        if (StringUtil.isSameExtension(saveKmlSheet, "kml") == false &&
        		StringUtil.isSameExtension(saveKmlSheet, "kmz") == false){
                saveKmlSheet = saveKmlSheet + ".kml";
        }
        	
        //配列名
        String[] nameAllArray = new String[dataSetSaveArray.length];
        //図郭の範囲の配列
        Rect3d[] rect3dSpaceArray = new Rect3d[dataSetSaveArray.length];
        
        // Each placemark name is the sheet name followed by its entity count, formatted by
        // Fmt.insertComma.
        for (int ii = 0; ii < dataSetSaveArray.length; ii++){
        	
        	StringBuilder sb = new StringBuilder();
        	
        	sb.append(dataSetSaveArray[ii].sheetName);
        	sb.append(" ");
        	sb.append("エンティティ数=");
        	sb.append(Fmt.insertComma(dataSetSaveArray[ii].countEntityIn));
        	
        	nameAllArray[ii] = sb.toString();
        	// The KML shapes use each sheet's entity extent rather than its sheet rectangle, and
        	// the coordinate system number from the dialog is passed along with them.
        	rect3dSpaceArray[ii] = dataSetSaveArray[ii].rect3dEntityIn;
        }
        
        File kmlFilePath = new File(saveKmlSheet);

        //KMLファイルの出力
        KMLSaveUtil.saveKmlFile(
        							nameAllArray, 
        							rect3dSpaceArray,
        							this.dxfToSheetDxf1Dialog.getCoordSystemNumber(),
        							kmlFilePath, 
        							landReport);

    }

    //保存の情報
    //ComparableにすることでArrays.sortが行える。
    private class DataSetSave implements Comparable{
    	
    	//保存する図郭名
    	String sheetName;
    	//図郭の矩形(X,Y)
    	Rect2d rect2dSheet;
    	//保存先に入っているエンティティの矩形(X,Y,Z)
    	Rect3d rect3dEntityIn = new Rect3d();
    	//保存先に入っているエンティティの数
    	int countEntityIn = 0;
    	
    	/**
    	 * rect3dEntityIn starts as a new Rect3d and countEntityIn starts at 0. process32 widens
    	 * the extent and process31 sets the count, so both describe only the entities actually
    	 * copied into the sheet.
    	 */
    	DataSetSave(
    			String sheetName, 
    			Rect2d rect2dSheet){

    		this.sheetName = sheetName;
    		this.rect2dSheet = rect2dSheet;
    	}
    	/**
    	 * Ordering is by sheet name with String.compareTo, so Arrays.sort gives lexicographic
    	 * order; comparing with any other type throws ClassCastException at the cast.
    	 */
    	@Override
    	public int compareTo(Object obj){
			DataSetSave dataSetSave0 = (DataSetSave)obj;
			return this.sheetName.compareTo(dataSetSave0.sheetName);
    	}
    }
    
    //開く情報
    //ComparableにすることでArrays.sortが行える。
    private class DataSetOpen implements Comparable{
    	
    	//開くDXFファイル名
    	File fileOpenDxf;
    	//開くDXFのエンティティの矩形
    	Rect3d rect3dOpenDxf;
    	//開くDXFのエンティティの矩形(XY)
    	Rect2d rect2dOpenDxf;
    	
    	//1つのDXFとして処理するとき、最初に開くDXF情報
    	DXFData dxfDataSingle = null;
    	
    	DataSetOpen(
    			File fileOpenDxf, 
    			Rect3d rect3dOpenDxf){

    		this.fileOpenDxf = fileOpenDxf;
    		this.rect3dOpenDxf = rect3dOpenDxf;
    		// The XY rectangle is derived once from the 3D extent, so process20 can test sheet
    		// overlap without Z.
    		this.rect2dOpenDxf = new Rect2d(
    								rect3dOpenDxf.minX,
    								rect3dOpenDxf.minY,
    								rect3dOpenDxf.maxX,
    								rect3dOpenDxf.maxY);
    	}
    	/**
    	 * Inputs sort by file name only, not by full path, and the cast fails for any other type.
    	 */
    	@Override
    	public int compareTo(Object obj){
			DataSetOpen dataSetOpen0 = (DataSetOpen)obj;
			return this.fileOpenDxf.getName().compareTo(dataSetOpen0.fileOpenDxf.getName());
    	}
    }
	
}
