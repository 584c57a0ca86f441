/*
 * Merges the shapes of several selected records of one shapefile into a single record, as an
 * undoable edit. actionPerformed collects the distinct records behind the selected shapes, refuses
 * selections that span shapefiles or touch fewer than two records, and asks for confirmation. It
 * then runs process0 on the calling thread. process1 wraps the change in a GeoStateEdit and shows
 * the outcome in the confirm coordinate list. process2 clones each shape of every record except
 * the last into the last record and marks the originals deleted.
 */
package ixdefen.main.shp;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

//Unify Record
public class SHPUnifyRecordAction extends AbstractAction{

  private static final long serialVersionUID = 1L;
  public static final String MENU_NAME = "同一レコード化";
  private AppMediator appMediator;

  public SHPUnifyRecordAction(AppMediator appMediator){
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  public void actionPerformed(ActionEvent ev){
    // A null result means nothing is selected; fewer than two selected objects are refused before
    // their types are checked.
    Object[] objectAll = appMediator.getSelectManager().getSelectedObjectAll();
    if(objectAll == null){
      OkHelpDialog.showDialog(MENU_NAME, "オブジェクトが選択されていません",
        "SHPUnifyRecordAction", appMediator.getLandFrame());
      return;
    }
    if(objectAll.length < 2){
      OkHelpDialog.showDialog(MENU_NAME, "複数のオブジェクトが選択されていま"
        + "せん", "SHPUnifyRecordAction", appMediator.getLandFrame());
      return;
    }
    //unifySHPRecordArrayListの生成
    ArrayList unifySHPRecordArrayList = new ArrayList(10);
    SHPData selectSHPData = null;
    // Selected objects that are not SHPElem are ignored. The first shape fixes the shapefile, and
    // contains keeps each record once, in first-seen order: shapes a(rec1), b(rec2), c(rec1) give
    // [rec1, rec2].
    for(int i = 0; i < objectAll.length; i++){
      if(objectAll[i] instanceof SHPElem) {
        SHPElem shpElem = (SHPElem) objectAll[i];
        SHPRecord shpRecord = shpElem.getShpRecord();
        if(selectSHPData == null){
          selectSHPData = shpRecord.getShpData();
        }else if(shpRecord.getShpData() != selectSHPData){
          OkHelpDialog.showDialog(MENU_NAME, "選択されているシェープが異なる"
            + "シェープファイルに属しています", "SHPUnifyRecordAction",
            appMediator.getLandFrame());
          return;
        }
        if(unifySHPRecordArrayList.contains(shpRecord) == false){
          unifySHPRecordArrayList.add(shpRecord);
        }
      }
    }
    int unifySHPRecordCount = unifySHPRecordArrayList.size();
    // With no shape records, or with all shapes in one record, there is nothing to merge.
    if(unifySHPRecordCount == 0){
      OkHelpDialog.showDialog(MENU_NAME, "選択されているオブジェクトにシェー"
        + "プは含まれていません", "SHPUnifyRecordAction",
        appMediator.getLandFrame());
      return;
    }else if(unifySHPRecordCount == 1){
      OkHelpDialog.showDialog(MENU_NAME, "選択されているシェープはすべて同"
        + "じレコードに属しています", "SHPUnifyRecordAction",
        appMediator.getLandFrame());
      return;
    }
    //同一レコード化の確認
    String confirmMessage = "選択されているシェープを同じレコードにまとめます";
    boolean confirmOK = appMediator.showConfirmDialog(MENU_NAME,
      confirmMessage);
    if(confirmOK == false){
      return;
    }
    //同一レコード化の処理
    SHPRecord[] unifySHPRecordArray = new SHPRecord[unifySHPRecordCount];
    for(int i = 0; i < unifySHPRecordCount; i++){
      unifySHPRecordArray[i] = (SHPRecord) unifySHPRecordArrayList.get(i);
    }
    // Runs synchronously on the event thread.
    process0(unifySHPRecordArray);
  }

  /**
   * Does the same work as the direct process0 call, but on a new thread.
   */
  private void spawn(final SHPRecord[] unifySHPRecordArray){
    Runnable runnable = new Runnable(){
      public void run(){
        process0(unifySHPRecordArray);
      }
    };
    Thread thread = new Thread(runnable);
    thread.start();
  }

  private void process0(SHPRecord[] unifySHPRecordArray){
    try{
      process1(unifySHPRecordArray);
    }catch(OutOfMemoryError ooe){
      System.gc();
      LandReport report = appMediator.getLandReport();
      report.report(Reportable.WARNING, "メモリ不足のため同一レコード化が実行"
        + "できませんでした");
      report.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    }
  }

  private void process1(SHPRecord[] unifySHPRecordArray){
    appMediator.getLandReport();
    Vector3d offsetVector = appMediator.getOffsetVector();
    // The current offset vector is the starting state of the undoable edit.
    GeoStateInfo startGeoStateInfo = new GeoStateInfo(offsetVector);
    GeoStateEdit geoStateEdit = new GeoStateEdit(startGeoStateInfo,
      MENU_NAME);
    //座標リストパネル情報の作成
    CheckInfo confirmInfo = new CheckInfo(100);
    //同一レコード化の実行
    process2(unifySHPRecordArray, confirmInfo, geoStateEdit);
    //confirmInfoの表示
    appMediator.setCheckInfoConfirm(confirmInfo);
    if(confirmInfo.size() > 0){
      appMediator.popCoordListPanelConfirm();
    }
    //アンドゥの登録
    if(geoStateEdit.isEmpty() == false){
      geoStateEdit.end();
      appMediator.addUndoableEdit(geoStateEdit, false);
      appMediator.getSelectManager().clearSelectOther();
    }
    appMediator.showReportLastRow();
    appMediator.updateDraw();
    appMediator.draw2D();
  }

  private void process2(SHPRecord[] unifySHPRecordArray, CheckInfo confirmInfo,
    GeoStateEdit geoStateEdit){
    int unifySHPRecordCount = unifySHPRecordArray.length;
    //基準レコードの要素の追加
    SHPRecord referRecord = unifySHPRecordArray[unifySHPRecordCount - 1];
    int referElemCount = 0;
    CheckInfo resultInfo = new CheckInfo(10);
    SHPElem[] referElemArray = referRecord.getShpElemsAlive();
    if(referElemArray != null){
      // The reference record's own shapes are numbered from 1 in a separate list.
      for(int j = 0; j < referElemArray.length; j++){
        referElemCount++;
        String message = "(" + referElemCount + ") 元のレコードのままのシ"
          + "ェープ";
        resultInfo.addInfo(message, referElemArray[j],
          referElemArray[j].getReferPoint());
      }
    }
    //基準レコード以外の要素を基準レコードへ移動
    int processElemCount = 0;
    for(int i = 0; i < unifySHPRecordArray.length - 1; i++){
      SHPRecord targetRecord = unifySHPRecordArray[i];
      SHPElem[] shpElemArray = targetRecord.getShpElemsAlive();
      if(shpElemArray == null){
        continue;
      }
      for(int j = 0; j < shpElemArray.length; j++){
        SHPElem copyElem = (SHPElem) shpElemArray[j].clone();
        referRecord.addElement(copyElem);
        //コピーもとの要素
        shpElemArray[j].storeState(geoStateEdit.getPreState());
        shpElemArray[j].setDeleted(true);
        //コピー先の要素
        copyElem.setDeleted(true);
        copyElem.storeState(geoStateEdit.getPreState());
        copyElem.setDeleted(false);
        //確認情報の追加
        processElemCount++;
        String message = "(" + processElemCount + ") 他のレコードから移動し"
          + "たシェープ";
        confirmInfo.addInfo(message, copyElem, copyElem.getReferPoint());
      }
    }
    // The unchanged shapes of the reference record are merged in after the moved shapes have been
    // listed.
    confirmInfo.merge(resultInfo);
  }
}
