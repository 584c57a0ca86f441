/*
 * Checks contour polylines in the loaded DM data for elevations that do not fit the contour pitch
 * of any map information level ticked in a dialog. processDialog or initializeDialog must run
 * first, because the checking methods read the level choices, the elevation-check flag and the DMI
 * path from the dialog held in a field. process00 calls process01, which may load a DMI index with
 * openDmiFile, then runs processConturPitch0. That method sums the counts from processConturPitch1
 * over every DM data set and writes one summary line to the report.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMIndexRec;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMReader;
import ixdefen.geometry.Geom1d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MapInformationLevel;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 等高線チェック(複数の地図情報レベル)
 */
public class DMContourCheck2Action extends WelraTroAction 
{
    private static final long serialVersionUID = 1L;

    public static final String MENU_NAME="等高線チェック(複数の地図情報レベル)";
    /** 初期化ダイヤログ */
    private DMContourCheck2Dialog dmContourCheck2Dialog;//等高線チェック

    /**
     * コンストラクタ
     * @param mediator appMediator
     */
    public DMContourCheck2Action(AppMediator mediator)
    {
        super(MENU_NAME, mediator);
    }

    /**
     * ダイヤログを表示する。
     * @return OKが選択されたなら true、OKが選択されなかったなら false。
     */
    @Override
    public boolean processDialog()
    {
        // DMデータを得る
        DMData[] dmDataArray = appMediator.getDmDataArray();
        if (dmDataArray == null) {
            OkHelpDialog.showDialog(menuName, "DMデータが開いて表示されている状態で、このメニューを起動してください", "DMContourCheck2Dialog", appMediator.getLandFrame());
            return false;
        }
        
        // 分類コード別線数の配列を作成する
        int[] lineCount = new int[10000];

        // 分類コード別線数を得る
        DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
        
        boolean isExtendDm = appMediator.isExtendDm();
        
        LandFrame frame = appMediator.getLandFrame();
        // ダイヤログ(最初1度だけ)
        if (dmContourCheck2Dialog == null) {
            dmContourCheck2Dialog= new DMContourCheck2Dialog(
                    lineCount, isExtendDm, null, frame,
                    DMContourCheck2Action.MENU_NAME, appMediator);    
            // initialize runs on both branches because the polyline counts and the extended-DM
            // flag can change between runs.
            dmContourCheck2Dialog.initialize(lineCount, isExtendDm);
            
            dmContourCheck2Dialog.pack();
            dmContourCheck2Dialog.setLocationToCenter(frame); 
        }
        else {	// 2回目以降のとき
        	dmContourCheck2Dialog.initialize(lineCount, isExtendDm);
        }

        dmContourCheck2Dialog.setVisible(true);     // ダイヤログ表示
        
        // キャンセル時
        if (dmContourCheck2Dialog.isOK() == false) {
            // Returning false tells the caller to skip processing.
            return false;   // 処理なし
        }

        return true;        // 処理あり
    }


    /**
     * ダイヤログを初期化する。
     * @param inputDir			ダイヤログの設定に使うファイル
     * @param report			レポート出力先
     */
    void initializeDialog(File inputDir, Reportable report)
    {
    	// This path shows no dialog: it reads its settings from inputDir and sends them to a new
    	// or reused dialog.
    	super.measureInitialize();
    	
        // DMデータを得る
        DMData[] dmDataArray = appMediator.getDmDataArray();
        if (dmDataArray == null) {
            appMediator.showWarningDialog(DMContourCheck2Action.MENU_NAME, "DMデータがありません");
            return;
        }
        
        // 分類コード別線数の配列を作成する
        int[] lineCount = new int[10000];

        // 分類コード別線数を得る
        DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
        
        boolean isExtendDm = appMediator.isExtendDm();
        LandFrame frame = appMediator.getLandFrame();

        // ダイヤログ(最初1度だけ)
        if (dmContourCheck2Dialog == null) {
            dmContourCheck2Dialog= new DMContourCheck2Dialog(
                    lineCount, isExtendDm, inputDir,
                    frame,
                    DMContourCheck2Action.MENU_NAME, appMediator);    
            dmContourCheck2Dialog.initialize(lineCount, isExtendDm);
            
            dmContourCheck2Dialog.pack();
            dmContourCheck2Dialog.setLocationToCenter(frame); 
        }
        else {
            dmContourCheck2Dialog.initialize(lineCount, isExtendDm);
            // On reuse only the settings are reloaded from inputDir. A new dialog takes inputDir
            // through its constructor instead.
            dmContourCheck2Dialog.updateIni(true, inputDir);
        }
    }

    /**
     * 0次変換
     * @param goCheckInfo		チェック結果の出力先
     * @param checkInfo			チェック結果
     * @param edit				編集状態
     */
    @Override
    public boolean process00(CheckInfo goCheckInfo, CheckInfo checkInfo, GeoStateEdit edit)
    {
        process01(goCheckInfo, checkInfo, edit);

        return true;
    }

    private void process01(CheckInfo goCheckInfo, CheckInfo checkInfo, GeoStateEdit edit)
    {
        // DMデータを得る
        DMData[] dmDataArray = appMediator.getDmDataArray();
        if (dmDataArray == null) return;	// 処理なし
        
        DMIndexRec indexRecord = openDmiFile();
       	if (this.dmContourCheck2Dialog.isElevationCode()){
       		// Findings go to goCheckInfo. Nothing is checked unless the dialog's elevation-code
       		// option is on.
       		this.processConturPitch0(dmDataArray, indexRecord, goCheckInfo);
       	}
    }
    private void processConturPitch0(DMData[] dmDataArray, DMIndexRec indexRecord, CheckInfo checkInfo)
    {
    	int count = 0;
    	for (int i = 0 ; i < dmDataArray.length ; i++){
    		count += this.processConturPitch1(dmDataArray[i], indexRecord, checkInfo);
    	}
    	// The summary is reported once, after all data sets are done, so zero findings across
    	// every set gives the good-news message.
    	if (count == 0){
    		this.landReport.report(Reportable.GOODNEWS,"等高線が取り得る標高値以外はありません");
    	}
    	else {
    		this.landReport.report(Reportable.WARNING,"等高線が取り得る標高値以外の等高線の数="+count);
    	}
    }
    /**
     * 等高線チェック
     * @param dmData		チェック対象のDMデータ
     * @param indexRecord	標準化用のインデックス(なければnull)
     * @param checkInfo		チェック結果の出力先
     * @return 等高線が取り得る標高値以外の等高線の数
     */
    private int processConturPitch1(DMData dmData, DMIndexRec indexRecord, CheckInfo checkInfo)
    {
        LandReport report = appMediator.getLandReport();
        // One flag per map information level. The flag's index is turned into a scale value
        // through MapInformationLevel.getMapLevelFromIndex.
        boolean[] isPitch = this.dmContourCheck2Dialog.isMapInformationLevel();
        
    	DMPolyline[] polylineArray = dmData.getDmPolylineArray();
    	if (polylineArray == null) return 0;	// 処理なし
    	
    	int count = 0;
    	for (int index = 0 ; index < polylineArray.length ; index++){
    		DMPolyline polyline = polylineArray[index];
    		
    		int classCode0 = polyline.getClassCode();
    		int classCode1;
    		// When a DMI index is loaded, the standard code decides both the contour test and the
    		// pitch lookup. The raw code is still used in the message.
    		if (indexRecord != null){	// 標準化DMI
    			classCode1 = DMIndexRec.getStandardCode(classCode0, indexRecord, report);      
    		}
    		else {
    			classCode1 = classCode0;	// 処理なし
    		}
    		
    		if (DMInfo.isContour(classCode1)){
    			int dataCount = polyline.getCount();
    			if (dataCount > 0) {
    				double[] zArray0 = polyline.getZ();
    				// Only the first vertex's elevation is tested. A value of -999.0 or less marks
    				// a missing elevation, and such a line is skipped.
    				if (!(zArray0[0] <= -999.0)){		// 有効標高
    					// 等高線を取り得る標高かチェック
    					boolean isContour = false;
						for (int i = 0 ; i < isPitch.length ; i++){
							if (isPitch[i] == false) continue;// 選択されていない地図情報レベル
							// The pitch table is indexed by class code and rebuilt for each ticked
							// level. Codes that are not set stay 0.0.
							double[] pitchArray = new double[10000];
							int mapLevel = MapInformationLevel.getMapLevelFromIndex(i);
							switch (mapLevel){
							case 250 : 
							case 500 : 
							case 1000 : 
								pitchArray[7101] = 5.0;
								pitchArray[7102] = 1.0;
								pitchArray[7103] = 0.5;
								pitchArray[7104] = 0.25;
								break;
							case 2500 : 
								pitchArray[7101] = 10.0;
								pitchArray[7102] = 2.0;
								pitchArray[7103] = 1.0;
								pitchArray[7104] = 0.5;
								break;
							case 5000 : 
								pitchArray[7101] = 25.0;
								pitchArray[7102] = 5.0;
								pitchArray[7103] = 2.5;
								pitchArray[7104] = 1.25;
								break;
							case 10000 : 
							case 20000 : 
								pitchArray[7101] = 50.0;
								pitchArray[7102] = 10.0;
								pitchArray[7103] = 5.0;
								pitchArray[7104] = 2.5;
								break;
							default :
					        	ErrorLog.println("DMContourCheck2Action::processConturPitch1 unknown mapLevel="+mapLevel);
								// An unrecognised map level stops the whole data set and returns
								// 0, not the count so far.
								return 0;
							}
							// Codes 7105 to 7108 reuse the pitches of 7101 to 7104. For example,
							// map level 5000 with code 7106 takes 5.0, copied from 7102.
							pitchArray[7105] = pitchArray[7101];
							pitchArray[7106] = pitchArray[7102];
							pitchArray[7107] = pitchArray[7103];
							pitchArray[7108] = pitchArray[7104];
							
							// Any one ticked level whose pitch matches is enough, and the loop
							// stops at the first match. For example, with levels 2500 and 5000
							// ticked and code 7101, the elevation is tested against 10.0 and then
							// 25.0.
							if (Geom1d.isMultiple(zArray0[0], pitchArray[classCode1])){
            					Chk.wrt("DMContourCheck2Action::processConturPitch1 match classCode0="+classCode0+" z="+zArray0[0]+" mapLevel="+mapLevel);
								isContour = true;
								break;
							}
						}
						if (isContour == false){
	    					double[] xArray = polyline.getX();
	    					double[] yArray = polyline.getY();
	    					
	    					String name = DMInfo.getCodeName(polyline);
	        				
	    					// hide gets the count before the increment, starting at 0. addInfo
	    					// gets it after the increment, so the first finding is numbered 1.
	    					boolean isHide = AppOpt.hide(count++);
	    					// The message shows Y before X. When the finding is hidden, the
	    					// polyline and point are passed as null and the coordinates are
	    					// formatted with the hide flag.
	    					checkInfo.addInfo(count, 
	    							dmData.getFileName()+ " : 等高線が取り得る標高値以外 "+name
	    							+ ((classCode0 == classCode1) ? "" : "("+classCode1+")")
	    							+ " Z=" + Fmt.fmtZ(zArray0[0], isHide)
	    							+" ("+Fmt.fmtX(yArray[0],isHide)+", " + Fmt.fmtX(xArray[0],isHide) 
	    							+", "+ Fmt.fmtZ(zArray0[0], isHide)
	    							
	    							+")", 
	        						isHide ? null : polyline, isHide ? null : new Point3d(xArray[0], yArray[0], zArray0[0]), polyline.getFileName());
						}
    				}
    			}
    		}
    	}
    	// The caller adds up this number across data sets to build the summary.
    	return count;
    }  
    
    /**
     * ダイヤログで指定されたDMIファイルを読み込む。
     * @return DMIndexRecクラス(指定なし、または読み込めなかったときはnull)
     */
    private DMIndexRec openDmiFile()
    {
        LandReport report = appMediator.getLandReport();
    	// DMIファイルを読み込む
		String filePath = this.dmContourCheck2Dialog.getOpenDmi();
		// An empty or unset path means class codes are used as they are.
		if (filePath == null || filePath.length() == 0) return null;
		File dmiFile = new File(filePath);
		if (dmiFile.exists() == false){
			this.appMediator.showWarningDialog(dmiFile.getAbsolutePath()+"がありません");
			return null;
		}
		DMReader reader = new DMReader();
		try {
			// A read that fails with DMFormatException shows a warning and returns null, so the
			// check still runs on the raw class codes.
			return reader.readIndexFile(dmiFile.getAbsolutePath(), report);
		}
		catch (DMFormatException e) {
			this.appMediator.showWarningDialog(dmiFile.getAbsolutePath()+"のリードに失敗しました");
			e.printStackTrace();
			return null;
		}
    }
}
