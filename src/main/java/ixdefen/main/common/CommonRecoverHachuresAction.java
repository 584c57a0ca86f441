/*
 * Lists polyline records whose CD_HOJYO attribute is 99 and whose live parts mix 2-point parts
 * with parts of 7 or more points, so they can be reviewed. actionPerformed checks that shape data
 * exists and asks for confirmation, then spawn runs process0 on a new thread. process0 handles the
 * cursor and OutOfMemoryError, and process1 does the reporting around process2. process2 chooses
 * the shapefiles to scan, and process3 examines each record and adds hits to a shared CheckInfo,
 * which is registered and shown at the end.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

public class CommonRecoverHachuresAction extends AbstractAction{
 static final String MENU_NAME="修復　補助線の混在";

 private AppMediator appMediator;

 public CommonRecoverHachuresAction(AppMediator appMediator) {
  super(MENU_NAME+"...");
  this.appMediator=appMediator;
 }


 @Override
 public void actionPerformed(ActionEvent ae) {
  if(CommonUtil.getFileNames(false,true,true, MENU_NAME,null,this.appMediator)==null){
   this.appMediator.showWarningDialog(MENU_NAME,"シェープデータがありません");
   return;
  }
  // The scan only lists records for checking; it does not change any shape data.
  if(!this.appMediator.showConfirmDialog(MENU_NAME ,"CD_HOJYOが99で、パートの点数が２点と７点以上が混在しているレコードをリストアップします"
   ))return;
  this.spawn();
 }

 private void spawn(){
  Runnable task = new Runnable(){
    @Override
    public void run() {
     process0();
    }
  };
  Thread thread=new Thread(task);
  thread.start();
 }

 private void process0(){
  LandFrame landFrame= this.appMediator.getLandFrame();
  Cursor cursor= landFrame.getCursor();
  landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
  try {
   // The cursor is restored in finally even when memory runs out.
   this.process1();
  } catch (OutOfMemoryError e) {
   System.gc();
   LandReport landReport= this.appMediator.getLandReport();
   landReport.report(Reportable.WARNING
     ,"メモリ不足のため修復　補助線の混在が実行できませんでした");
   landReport.report(Reportable.SEPARATOR,null);
   this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
   return;
  } finally{
   landFrame.setCursor(cursor);
  }
 }

 private void process1(){
  Performance performance = new Performance();
  LandReport landReport=this.appMediator.getLandReport();
  landReport.report(Reportable.REPORT,MENU_NAME+"開始...");
  this.appMediator.messageToStatusbar(MENU_NAME+"開始...");

  CheckInfo checkInfo= new CheckInfo(100);

  this.process2(checkInfo);

  this.appMediator.updateDraw();
  this.appMediator.draw2D();


  performance.report(landReport);
  landReport.report(Reportable.REPORT,MENU_NAME+"終了");
  landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));
  this.appMediator.messageToStatusbar(MENU_NAME+"終了");
  // The results are registered even when empty, but the coordinate list panel is opened only when
  // at least one record was found.
  this.appMediator.setCheckInfoChecked(checkInfo,MENU_NAME);
  if(checkInfo.size()>0)this.appMediator.popCoordListPanelChecked();
  this.appMediator.showReportLastRow();
 }

 private void process2(CheckInfo checkInfo){
  SHPData[] shpDataArray= this.appMediator.getShpDataArray();
  for(int i=0;i<shpDataArray.length;i++){
   // Only poly shapefiles whose DBF has a CD_HOJYO column are scanned; the others are skipped
   // without a report.
   if(!shpDataArray[i].isPoly() ||
     !shpDataArray[i].getDbfData().hasFieldName("CD_HOJYO") )continue;
   this.process3(shpDataArray[i],checkInfo);
  }//end loop i;
 }

 private void process3(SHPData shpData, CheckInfo checkInfo){
  LandReport landReport=this.appMediator.getLandReport();
  SHPRecord[] shpRecordArray=shpData.getRecordArrayAlive();
  if(shpRecordArray==null)return;
  int fieldIndex= shpData.getDbfData().getColumnIndex("CD_HOJYO");
  int num=0;
  for(int i=0;i<shpRecordArray.length;i++){
   int hojyo=shpRecordArray[i].getAttributeInt(fieldIndex);
   if(hojyo!=99)continue;
   SHPElem[] shpElemArray=shpRecordArray[i].getShpElemsAlive();
   // A single-part record cannot mix part sizes.
   if(shpElemArray.length==1)continue;
   int num2=0;
   int num7=0;
   int iPartMax=0;
   int iPointMax=0;
   for(int j=0;j<shpElemArray.length;j++){
    // Parts with 3 to 6 points count toward neither group. For example, parts of 2, 5 and 9 points
    // give num2=1 and num7=1, so the record is listed with part 2 (9 points) as the largest.
    int numPoint= ((SHPPolyline)shpElemArray[j]).getCount();
    if(numPoint == 2)num2++;
    else if(numPoint>= 7)num7++;
    // Strict > keeps the first part on ties for the largest point count.
    if(numPoint>iPointMax){
     iPointMax=numPoint;
     iPartMax=j;
    }
   }
   if(num2==0 || num7==0)continue;
   // The number restarts at 1 for each shapefile, so entry labels are unique only within one file.
   num++;
   checkInfo.addInfo("("+num+") "+shpData.getFileName()
     +" 最大点数="+iPointMax
     +" "+shpElemArray[iPartMax].getAttributeMessage()
    ,shpElemArray[iPartMax]
    ,shpElemArray[iPartMax].getReferPoint()
   );
  }//end loop i

  landReport.report(Reportable.REPORT,
   shpData.getFileName()+" "+num+"個のレコードをリストアップしました");

 }


}
