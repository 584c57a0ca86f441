/*
 * Merges slope hachure polylines that share an ID into one record, per DBF CD_KUBUN value, with
 * optional undo and an optional result list. actionPerformed collects polyline SHPData having a
 * CD_HOJYO field and shows a reusable dialog. It takes the targets either from files whose name
 * contains 法面 or from the dialog's file selection, and spawn then starts a new thread. process0
 * wraps the run with a wait cursor and memory-exhaustion handling, and process1 prepares the
 * optional GeoStateEdit and CheckInfo and reports. process2 visits each SHPData, process3 indexes
 * records by CD_KUBUN and ID, and process4 moves the elements of a duplicate record into the first
 * record; the consecutive field, reset in process1, counts these merges across all files.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * IDで補助線をグループ化
 */
public class CommonGroupHachuresIDAction extends AbstractAction {
    /** メニュー名. */
    public static final String MENU_NAME = "IDで補助線をグループ化";

    /** 区分の最大数. */
    private static final int NUMBER_CODE = 10000;
    
    /** 共通ダイアログ. */
    private CommonGroupHachuresIDDialog commonGroupHachuresIDDialog;
    
    /** 調停者. */
    private AppMediator appMediator;
    
    /** 連続番号. */
    private int consecutive;
    
    /**
     * コンストラクタ
     * @param appMediator AppMediator
     */
    public CommonGroupHachuresIDAction(final AppMediator appMediator) {
        // 親クラスのコンストラクタ呼び出し
        super(MENU_NAME + "...");
        // The mediator supplies shape data, dialogs, report panel, undo registration and drawing;
        // actionPerformed dereferences it without a check.
        this.appMediator = appMediator;
    }

    //// ActionListener ////
    
    /**
     * イベントディスパッチスレッドから呼ばれる
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // シェープファイルが必要
        ArrayList shpMediatorList = appMediator.getShpMediatorList();
        // With no loaded shape files there is nothing to group, and the run stops before the
        // dialog.
        if (shpMediatorList == null || shpMediatorList.size() == 0) {
        	appMediator.showWarningDialog(MENU_NAME,
        			"シェープファイルがありません");
            return;
        }

        // 正しいShpData、SHPMediatorを選び出す
        boolean hasHogen = false;
        int numberShpData = shpMediatorList.size();
        ArrayList objectListHachures =
        	new ArrayList(numberShpData);
        for (int i = 0; i < numberShpData; ++ i) {
        	SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(i);
        	SHPData shpData = shpMediator.getShpData();
            DBFData dbfData = shpData.getDbfData();
    		// Only polyline data whose DBF has a CD_HOJYO column qualifies; hasHogen becomes true
    		// when any such file name contains 法面 and is passed to the dialog.
    		if (shpData.isPolyline() &&
    				dbfData.hasFieldName("CD_HOJYO")) {
    			objectListHachures.add(shpData);
    			if (shpData.getFileName().indexOf("法面") >= 0) {
    				hasHogen = true;
    			}
    		}
		}
        // If no file qualifies, the user is warned and the dialog never opens.
        if (objectListHachures.size() == 0) {
        	appMediator.showWarningDialog(MENU_NAME,
        			"ポリラインシェープで属性CD_HOJYOを持つものがありません");
            return;
        }
        // 配列化
        Object[] objectArrayHachures = objectListHachures.toArray();
        // Arrays.sort uses the natural ordering of SHPData, so the dialog lists file names in that
        // order.
        Arrays.sort(objectArrayHachures);
        String[] fileNames = new String[objectArrayHachures.length];
        for (int i = 0; i < objectArrayHachures.length; ++ i) {
        	fileNames[i] = ((SHPData) objectArrayHachures[i]).getFileName();
        }
        
        appMediator.popReportPanel();
        LandFrame landFrame = appMediator.getLandFrame();

        // 共通ダイアログの準備
        if (commonGroupHachuresIDDialog == null) {
        	commonGroupHachuresIDDialog = new CommonGroupHachuresIDDialog(
                    MENU_NAME, fileNames, landFrame);
        	commonGroupHachuresIDDialog.initialize(hasHogen, fileNames);
        	commonGroupHachuresIDDialog.pack();
        	commonGroupHachuresIDDialog.setLocationToCenter(landFrame);
        }
        else {
        	// The dialog is built and centred only on the first run; later runs reuse it and only
        	// re-initialize it with the current flag and names.
        	commonGroupHachuresIDDialog.initialize(hasHogen, fileNames);
        }
        // show() on the modal dialog blocks until it closes, so isOK is read after the user's
        // choice.
        commonGroupHachuresIDDialog.show();
        if (!commonGroupHachuresIDDialog.isOK()) {
            return;
        }
        
        SHPData[] shpData = null;
        // With the slope option the dialog's file selection is ignored, and the targets are
        // rebuilt, sorted, from all qualifying files whose name contains 法面; if none exist,
        // shpData stays null and the warning below appears.
        if (commonGroupHachuresIDDialog.isTargetSlope()) {
        	objectListHachures.clear();
        	for (int i = 0; i < numberShpData; ++ i) {
            	SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(i);
            	SHPData shpDataEach = shpMediator.getShpData();
                DBFData dbfData = shpDataEach.getDbfData();
        		if (shpDataEach.isPolyline() &&
        				dbfData.hasFieldName("CD_HOJYO") &&
        				shpDataEach.getFileName().indexOf("法面") >= 0) {
        			objectListHachures.add(shpDataEach);
        		}
    		}
        	if (objectListHachures.size() > 0) {
                objectArrayHachures = objectListHachures.toArray();
                Arrays.sort(objectArrayHachures);
                shpData = new SHPData[objectArrayHachures.length];
                for (int i = 0; i < objectArrayHachures.length; ++ i) {
                	shpData[i] = (SHPData) objectArrayHachures[i];
                }
        	}
        }
        else {
            // 対象のShpDataを求める
        	shpData = CommonUtil.getSelectedShpData(
                    false,
                    commonGroupHachuresIDDialog.getSelectedFileNamesPolygon(),
                    false,
                    true,
                    false,
                    appMediator);
        }
        // A null target array ends the run with a warning before any record is touched.
        if (shpData == null) {
        	appMediator.showWarningDialog(MENU_NAME,
                    "対象となるシェープデータがありません");
        	return;
        }

        spawn(shpData);
    }

    //// 非同期処理 ////
    
    /**
     * 非同期処理起動
     * @param shpData 対象となるShpData
     */
    private void spawn(final SHPData[] shpData) {
        // Grouping runs off the event dispatch thread so the window can keep repainting during the
        // run.
        Runnable runnable = new Runnable() {
            public void run() {
                process0(shpData);
            }
        };
        (new Thread(runnable)).start();
    }

    /**
     * IDで補助線をグループ化
     * @param shpData 対象となるShpData
     */
    private void process0(final SHPData[] shpData) {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor preCursor = landFrame.getCursor();
        // The previous cursor is restored in finally, whatever way process1 ends.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            process1(shpData);
        }
        catch (OutOfMemoryError err) {
            // After an OutOfMemoryError the run is abandoned with a report warning, a separator
            // and a dialog; changes already made by process4 stay in place.
            System.gc();
            
            // 手の施しようがないので処理を中断して戻る
            LandReport report = appMediator.getLandReport();
            report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            report.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        finally {
            landFrame.setCursor(preCursor);
        }
    }
    
    /**
     * IDで補助線をグループ化本体
     * @param shpData 対象となるShpData
     */
    private void process1(final SHPData[] shpData) {
        // 実行時間表示
        Performance performance = new Performance();
        
        // 開始報告
        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");
        
        // 元に戻す機能ON時のみ編集を準備
        GeoStateEdit geoStateEdit = null;
        // Undo state is prepared only when the dialog's undo option is on; process4 checks for
        // null to skip storing states.
        if (commonGroupHachuresIDDialog.isUndoRedo()) {
        	Vector3d absolute = appMediator.getOffsetVector();
        	GeoStateInfo geoStateInfo = new GeoStateInfo(absolute);
            geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
        }
        
        CheckInfo checkInfo = null;
        // The result list exists only with the list-up option; otherwise checkInfo stays null and
        // no coordinates are collected.
        if (commonGroupHachuresIDDialog.isListup()) {
        	checkInfo = new CheckInfo(1000);
        }
        
        // consecutive is a field that survives between runs, so it is reset here; after process2
        // it holds the number of merged records.
        consecutive = 0;
        process2(shpData, checkInfo, geoStateEdit);
        
        // 報告
        if (consecutive == 0) {
            report.report(Reportable.REPORT, "グループ化した補助線はありません");
        }
        else {
            report.report(Reportable.REPORT,
            		"グループ化した補助線の数 = " + consecutive);
        }
        
        // 描画
        appMediator.updateDraw();
        
        // 実行時間報告
        performance.report(report);

        // 終了報告
        report.report(Reportable.REPORT, MENU_NAME + "終了");
        report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");

        // リスト格納
        if (checkInfo != null) {
        	// The confirm list is registered even when empty; its panel is only brought forward
        	// when it has entries.
        	appMediator.setCheckInfoConfirm(checkInfo);
        	// リスト表示
        	if (checkInfo.size() > 0) {
        		appMediator.popCoordListPanelConfirm();
        	}
        }
        
        appMediator.updateDraw();
        appMediator.draw2D();
        // The undo edit is closed and registered only if some state was stored, so a run that
        // merged nothing adds no undo step.
        if (geoStateEdit != null && !geoStateEdit.isEmpty()) {
        	geoStateEdit.end();
        	appMediator.addUndoableEdit(geoStateEdit, false);
        }
        appMediator.showReportLastRow();
    }
    
    /**
     * IDで補助線をグループ化
     * @param shpData 対象となるShpData
     * @param checkInfo 共通結果格納
     * @param geoStateEdit 元に戻す機能ON時のみ
     */
    private void process2(final SHPData[] shpData,
    		final CheckInfo checkInfo,
    		final GeoStateEdit geoStateEdit) {
    	appMediator.getLandReport();
    	
    	// 全ての対象についてグループ化
    	for (int i = 0; i < shpData.length; ++ i) {
    		// Each SHPData is grouped on its own, so IDs are only matched within one file.
    		process3(shpData[i], checkInfo, geoStateEdit);
    	}
    }
    
    /**
     * IDで補助線をグループ化最終
     * @param shpData 対象となるShpData
     * @param checkInfo 共通結果格納
     * @param geoStateEdit 元に戻す機能ON時のみ
     */
    private void process3(final SHPData shpData,
    		final CheckInfo checkInfo,
    		final GeoStateEdit geoStateEdit) {
    	LandReport report = appMediator.getLandReport();
        SHPRecord[] record = shpData.getRecordArrayAlive();
        // A null record array produces a warning for that file, and grouping goes on with the next
        // file.
        if (record == null) {
        	report.report(Reportable.WARNING,
        			shpData.getFileName() + "に有効なレコードがありません");
            return;
        }
        String fileName = shpData.getFileName();
        
        // 配列を準備
        HashMap[] hashMap = new HashMap[NUMBER_CODE];
        
        // ShpDataのDBFデータを調べる
        DBFData dbfData = shpData.getDbfData();
    	// ID
        int indexId = dbfData.getColumnIndex("ID");
    	// Column indices are looked up once per file; a missing CD_KUBUN column (negative index)
    	// leaves kubun at 0, which falls into the out-of-range branch below, so no record of that
    	// file is grouped.
    	int indexCdKubun = dbfData.getColumnIndex("CD_KUBUN");
    	int indexCdHojyo = dbfData.getColumnIndex("CD_HOJYO");
        // Only records whose CD_HOJYO value is 99 are considered; all others are skipped.
        for (int i = 0; i < record.length; ++ i) {
        	// のり面補助線ではないものは無視
        	if (record[i].getAttributeInt(indexCdHojyo) != 99) {
        		continue;
        	}
        	int kubun = 0;
        	if (indexCdKubun >= 0) {
        		kubun = record[i].getAttributeInt(indexCdKubun);
        	}
        	
        	// 区分でコード配列
            if (kubun > 0 && hashMap.length > kubun) {
                // 区分ごとのHashMap
            	if (hashMap[kubun] == null) {
            		// Maps are created lazily, one per kubun, so IDs only match within the same
            		// kubun; kubun must lie from 1 to NUMBER_CODE - 1, so a value of 10000 goes to
            		// the Chk branch.
            		hashMap[kubun] = new HashMap();
            	}
            	// マップ
            	int id = record[i].getAttributeInt(indexId);
            	Integer keyId = new Integer(id);
                SHPRecord recordFound = (SHPRecord) hashMap[kubun].get(keyId);
                // The first record seen for a kubun and ID pair stays in the map as the
                // destination, and each later record with the same pair is merged into it; e.g.
                // three records with ID 5 in kubun 2 give two process4 calls, both into the first.
                if (recordFound != null) {
                	// IDが同じレコードが見つかった場合
                	// 補助線をグループ化
                	process4(record[i], recordFound,
                			id, kubun, fileName, checkInfo, geoStateEdit);
                }
                else {
                	// Map新規登録
                    hashMap[kubun].put(keyId, record[i]);
                }
            }
            else {
            	// Records with kubun 0, negative or at least NUMBER_CODE are only logged through
            	// Chk and left unchanged.
            	Chk.wrt("CommonGroupHachuresIDAction::process3 kubun=" + kubun);
            }
        }
    }
    
    /**
     * 補助線グループ化
     * @param record2 移動元のレコード
     * @param record1 移動先のレコード
     * @param id ID
     * @param kubun 区分
     * @param fileName ShpData名
     * @param checkInfo 共通結果格納
     * @param geoStateEdit 元に戻す機能ON時のみ
     */
    private void process4(final SHPRecord record2,
    		final SHPRecord record1,
    		final int id,
    		final int kubun,
    		final String fileName,
    		final CheckInfo checkInfo,
    		final GeoStateEdit geoStateEdit) {
		// 要素を選び出す
		SHPElem[] shpPolyline = record2.getShpElemsAlive();
		// 要素を移動
		boolean hide = AppOpt.hide(consecutive ++);
		// consecutive rises once per merged record, before this loop, so all elements of one
		// record share a label number, and a record with no alive elements is still counted; hide
		// is computed from the value before the increment.
		for (int j = 0; j < shpPolyline.length; ++ j) {
			// Each alive element of the source record is cloned into the destination record, and
			// the original is then marked deleted, so the source record keeps only deleted
			// elements.
			SHPPolyline shpPolylineClone = (SHPPolyline) shpPolyline[j].clone();
			record1.addElement(shpPolylineClone);
			if (geoStateEdit != null) {
				// 新旧の状態を登録
				// 新要素
				shpPolylineClone.setDeleted(true); // 作り上げるので無しの状態
				// The clone's pre-state is stored as deleted and then reverted, and the original's
				// state is stored before its deletion, so the recorded pre-state has the clone
				// absent and the original present.
				shpPolylineClone.storeState(geoStateEdit.getPreState());
				shpPolylineClone.setDeleted(false);
				// 旧要素
				shpPolyline[j].storeState(geoStateEdit.getPreState());
			}
			shpPolyline[j].setDeleted(true);
			
            // 座標リスト追加
			if (checkInfo != null) {
	            // The reference point comes from the clone; when hide is true the list entry
	            // carries neither the element nor the point.
	            Point3d reperence = shpPolylineClone.getReferPoint(true);
	            checkInfo.addInfo("(" + consecutive + ")" +
	            		" 補助線をグループ化 " +
	            		fileName + 
	            		" ID=" + id +
	            		" 区分=" + kubun + " " +
	            		Fmt.getCoord(reperence, hide),
	            		hide ? null : shpPolylineClone,
	            		hide ? null : reperence);
			}
		}
    }
}
