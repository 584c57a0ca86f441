/*
 * Adds forest master CSV attributes to every shapefile in a folder and writes each result as a new
 * shapefile. For each shapefile it reads the CSV in the book folder that has the same body name
 * and looks up each record by the four-part key of city code, rinpan, shouhan and edaban. A
 * matching record is written with its original attributes, then 101 table fields filled from the
 * CSV row, then six management fields. actionPerformed shows the settings dialog and, on OK,
 * starts a worker thread that runs process0, process1, process2, process3 and process4 in turn.
 * For each file, createLayeredMapInt must run before createShpData, because it stores the
 * per-column byte widths in columnLengthBook that createShpData uses as field lengths. Records
 * with no matching CSV row are not written; they are collected in a CheckInfo list shown after the
 * run.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LayeredMapInt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/** SHPデータを読み取って、森林マスタCSVに存在する属性を付け加えるクラス
*/
public class ForestAkitaCsvShpAction extends MeasurableAction {
   /** メニュー項目名*/
   static final String MENU_NAME = "秋田県小班CSV-SHP"; 
   /** 連番設定項目のプレフィックス*/
   private static final String PREFIX = "TABLE";
   /** 属性名 市町村コード (uCityCode)*/   
   private static final String FIELD_NAME_CITY = "uCityCode";  
   /** 属性名 林班 (uGroup1)*/
   private static final String FIELD_NAME_RINPAN = "uGroup1";  
   /** 属性名 小班 (uGroup3)*/
   private static final String FIELD_NAME_SHOUHAN = "uGroup3";
   /** 属性名 枝番 (uGroup4)*/
   private static final String FIELD_NAME_EDABAN = "uGroup4";
   /** 管理用属性名 旧データ市町村コード*/
   private static final String FIELD_NAME_OLD_CITY = "旧データ市町";
   /** 管理用属性名 旧データ林班*/
   private static final String FIELD_NAME_OLD_RINPAN = "旧データ林";
   /** 管理用属性名 旧データ小班*/
   private static final String FIELD_NAME_OLD_SHOUHAN = "旧データ小";
   /** 管理用属性名 旧データ枝番*/
   private static final String FIELD_NAME_OLD_EDABAN = "旧データ枝";
   /** 管理用属性名 旧データ所有者*/
   private static final String FIELD_NAME_OLD_OWNER = "旧データ所";
   /** 管理用属性名 小班地籍区分*/
   private static final String FIELD_NAME_CHISEKI_KUBUN = "小班地籍区";
   /** 定義 書き込み用属性数*/
   private static final int DEF_COUNT_BOOK = 101;
   /** 定義CSV ソースデータ 市町村コード列*/
   private static final int COLUMN_CSV_CITY = 3;
   /** 定義CSV ソースデータ 林班列*/
   private static final int COLUMN_CSV_RINPAN = 4;
   /** 定義CSV ソースデータ 小班列*/
   private static final int COLUMN_CSV_SHOUHAN = 5;
   /** 定義CSV ソースデータ 枝番列*/
   private static final int COLUMN_CSV_EDABAN = 6;
   
   /**
    * Supplies the frame, report panel, status bar, dialogs and the check lists used throughout the
    * run.
    */
   private AppMediator appMediator;  //アプリケーション管理クラス
   /**
    * Created on first use and reused on later runs, so its entered folders stay between runs.
    */
   private ForestAkitaCsvShpDialog forestAkitaCsvShpDialog; //設定ダイアログ
   /**
    * Nothing here resets it, so entry numbers keep counting up across runs of the same action
    * instance.
    */
   private int consecutive;  //チェック手前報告の通し番号
  
/** 森林マスタCSV 各列の最大バイト長*/  
   private int[] columnLengthBook;
   
   //------------------------------------------------------------
   // コンストラクタ   
   //------------------------------------------------------------
   /** コンストラクタ
   @param appMediator アプリケーションメデイエータ
   */
   public ForestAkitaCsvShpAction(AppMediator appMediator) {
      super(MENU_NAME + "...");
      this.appMediator = appMediator;
   }
 
   //------------------------------------------------------------
   // アクション
   //------------------------------------------------------------
   /** メニュー項目選択時に呼び出されるメソッド.
   @param evt アクションイベント
   */   
   public void actionPerformed(ActionEvent evt) {
      super.measureInitialize();
      appMediator.popReportPanel();  //メッセージ出力欄あり
      LandFrame landFrame = appMediator.getLandFrame();
      // Building, packing and centring happen only on the first call; later calls only
      // reinitialize the existing dialog.
      if(forestAkitaCsvShpDialog == null){
         forestAkitaCsvShpDialog = new ForestAkitaCsvShpDialog(MENU_NAME, appMediator, landFrame);
         forestAkitaCsvShpDialog.initialize();
         forestAkitaCsvShpDialog.pack();
         forestAkitaCsvShpDialog.setLocationToCenter(landFrame);
      }else{
         forestAkitaCsvShpDialog.initialize();
      }  
      
      forestAkitaCsvShpDialog.show();  //  <------- ここでストップ
      // If the dialog was not confirmed, nothing is processed and no thread is started.
      if(!forestAkitaCsvShpDialog.isOK()){
         return;
      }
      appMediator.messageToStatusbar(null);
     
      // The heavy work runs on its own thread, so actionPerformed returns right after starting it.
      spawn(); 
   }
   
   //-----------------------------------------------------------     
   // 本処理の別スレッド実行
   //----------------------------------------------------------- 
   /** process0およびprocess1を別スレッドで実行する.*/   
   private void spawn(){
      // The runnable only calls process0, which owns the cursor, the progress monitor and the
      // cleanup.
      Runnable runnable = new Runnable(){
         public void run(){
            process0();
         }
      };
      new Thread(runnable).start();   
   }     

   //-----------------------------------------------------------     
   // process0
   //-----------------------------------------------------------      
   /** カーソルと進捗モニタを設定してprocess1を実行する.*/  
   private void process0(){
      LandFrame landFrame = appMediator.getLandFrame();
      // The current cursor is saved here so the finally block can restore it on every path out of
      // process1.
      Cursor cursor = landFrame.getCursor();
      landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));    //砂時計表示
      //進捗モニタ
      new MonitorMulti(this,MENU_NAME).spawn(appMediator.getLandFrame());
      try{     
         process1();
      }catch(OutOfMemoryError e){
         e.printStackTrace();
         System.gc();
         LandReport landReport = appMediator.getLandReport();
         landReport.report(Reportable.WARNING,"メモリ不足のため"+ MENU_NAME +"が実行できませんでした");
         landReport.report(Reportable.SEPARATOR,null);
         appMediator.showWarningDialog("メモリ不足で処理を中断しました"); 
      }finally{   
         landFrame.setCursor(cursor);
         measureProcessDone = true;  //doCancel()しないようにする
         // Clearing the widths also means createShpData returns null unless createLayeredMapInt
         // has filled them again in the next run.
         columnLengthBook = null; //ガーベジコレクションのため
      }
   }
 
   //-----------------------------------------------------------     
   // process1
   //-----------------------------------------------------------      
   /** GUIボタンクリック後の処理の本体部分*/  
   private void process1(){
      Performance performance = new Performance();
      LandReport landReport = appMediator.getLandReport();
      //報告書パネル
      landReport.report(Reportable.REPORT,MENU_NAME +"開始...");  //メッセージレベル＝MES
      appMediator.messageToStatusbar(MENU_NAME +"開始..."); //ステータスバー
      // Gathers one entry for each record that has no matching row in the forest master CSV.
      CheckInfo info = new CheckInfo(1000); //チェック手前報告用クラス
      process2(info);  //主処理
      // When the run is cancelled, the collected entries are not published. Otherwise they replace
      // check list 1, and check list 2 is cleared.
      if(measureCanceled){ //キャンセルされたとき
         landReport.report(Reportable.WARNING,"処理が途中でキャンセルされました");
      }else{
         appMediator.setCheckInfoChecked2(null);           //チェック手前リストを削除
         appMediator.setCheckInfoChecked1(info, MENU_NAME); //名前，番号つき手前リストにセット
         // The coordinate list panel is opened only when at least one record was left unmatched.
         if(info.size()>0) appMediator.popCoordListPanelChecked1(); //移動座標一覧
      }
      // The redraw and the timing and memory report run whether or not the run was cancelled.
      appMediator.updateDraw();
      appMediator.draw2D();
      performance.report(landReport); //時間報告
      landReport.report(Reportable.REPORT,MENU_NAME +"終了");
      landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));  //メモリ情報
      appMediator.messageToStatusbar(MENU_NAME +"終了"); //ステータスバー
      appMediator.showReportLastRow();
   }

   //-----------------------------------------------------------     
   // process2
   //-----------------------------------------------------------      
   /**シェープファイルすべてに対してprocess3およびprocess4を実行する.*/
   private void process2(CheckInfo info){
      LandReport landReport = appMediator.getLandReport();
      String inputFolderShp = forestAkitaCsvShpDialog.getInputFolderShp();
      File folder = new File(inputFolderShp);
      // Each failed folder or definition check reports a warning and returns before any file is
      // read or written.
      if(!folder.exists()){
         landReport.report(Reportable.WARNING,"フォルダ"+inputFolderShp+"がありません");
         return;
      }
      File[] files = folder.listFiles();
      if((files == null) || (files.length == 0)){
         landReport.report(Reportable.WARNING,"フォルダ"+inputFolderShp+"にはファイルがありません");
         return;
      }
      ArrayList alist = new ArrayList(files.length); 
      for(int i=0; i<files.length; i++){
         // Only files with the .shp extension are processed; every other file in the folder is
         // ignored.
         if(StringUtil.isSameExtension(files[i].getName(),".shp")){
            alist.add(files[i]); //shpファイルだけ
         } 
      }   
      int size = alist.size();
      if(size==0){
         landReport.report(Reportable.WARNING,"フォルダ"+inputFolderShp+
            "にはシェープファイルがありません");
         return;
      }
      //林班台帳
      File folderBook = new File(forestAkitaCsvShpDialog.getInputFolderBook()); 
      //出力フォルダ
      String outputFolderShp = forestAkitaCsvShpDialog.getOutputFolderShp();
      File folderSave = new File(outputFolderShp);
      if(!folderSave.exists()){
         landReport.report(Reportable.WARNING,"フォルダ"+outputFolderShp+"がありません");
         return;
      }
      //定義CSV
      File fileDef = new File(forestAkitaCsvShpDialog.getDefCsvBook());
      // The definition CSV is accepted only if it has at least DEF_COUNT_BOOK rows, has at least 8
      // columns in row 0, and its row 0 column 7 starts with "AKITA". For example, "AKITA-2"
      // passes and "XAKITA" fails, since indexOf must return 0.
      CSVData defCsv = new CSVData();
      if(!defCsv.readCsvFile(fileDef.getAbsolutePath(), fileDef.getName(), landReport)) return;
      if(defCsv.getRowCount()< DEF_COUNT_BOOK){
         landReport.report(Reportable.WARNING,fileDef.getAbsolutePath()+"の行数が"+ DEF_COUNT_BOOK +"行より少なく、"
            +"定義ファイルではありません");
         return;
      }
      if(defCsv.getColumnCount(0) < 8){
         landReport.report(Reportable.WARNING,fileDef.getAbsolutePath()+"の1行目の列数が8より少なく、"
            +"定義ファイルではありません");
         return;
      }
      String stamp = defCsv.getString(0,7); //0行目7列[AKITA]
      if((stamp == null) || (stamp.indexOf("AKITA")!= 0)){
         landReport.report(Reportable.WARNING,fileDef.getAbsolutePath()+"の1行7列が[AKITA]ではなく、"
            +"定義ファイルではありません");
         return;
      }
      // The progress total counts only .shp files. measureCountCurrent is the 0-based index of the
      // file being processed.
      measureCountAll = size;
      for(int i=0; i<size; i++){ 
         File fileShp = (File)alist.get(i);
         measureCountCurrent = i;
         measureString0 = fileShp.getName();
         // The book CSV is the shapefile's body name with .csv, looked up in the book folder; a
         // shapefile without one is skipped with a warning.
         File fileBook = new File(folderBook,StringUtil.getBodyName(fileShp.getName())+".csv");
         if(!fileBook.exists()){
            landReport.report(Reportable.WARNING,fileShp.getAbsolutePath()+"に対応する森林マスタCSVファイルがありません");
            continue;
         }
         SHPData shpData = SHPReadAction.readShpFile(fileShp, appMediator);
         // This also replaces columnLengthBook with the widths of this book, which createShpData
         // inside process3 then uses for this file only.
         LayeredMapInt book = createLayeredMapInt(fileBook,true);
         if((shpData != null) && (book != null)){
            process3(shpData,book,defCsv,folderSave,info);
         }
         // Cancellation is checked only between files, so a file that has started is still
         // finished and written.
         if(measureCanceled) return;
      }  
   }
   
   /***シェープデータを1対象物ずつ読み取り、条件があえば保存する.
   */
   private void process3(SHPData shpData, LayeredMapInt book, CSVData defCsv, 
         File folderSave, CheckInfo info){
      LandReport landReport = appMediator.getLandReport();
      // Only alive records are processed. A null array ends this file with no output and no
      // warning.
      SHPRecord[] records = shpData.getRecordArrayAlive();
      if(records == null) return;
      DBFData dbfData = shpData.getDbfData();
      // All four key fields must exist in the source DBF; if any one is missing, the whole file is
      // skipped and no output is written.
      if(! dbfData.hasFieldName(ForestAkitaCsvShpAction.FIELD_NAME_CITY)){
         landReport.report(Reportable.WARNING, shpData.getFullName()+"には属性["+
            ForestAkitaCsvShpAction.FIELD_NAME_CITY+"]がありません");
         return;
      }              
      if(! dbfData.hasFieldName(ForestAkitaCsvShpAction.FIELD_NAME_RINPAN)){
         landReport.report(Reportable.WARNING, shpData.getFullName()+"には属性["+
            ForestAkitaCsvShpAction.FIELD_NAME_RINPAN+"]がありません");
         return;
      }  
      if(! dbfData.hasFieldName(ForestAkitaCsvShpAction.FIELD_NAME_SHOUHAN)){
         landReport.report(Reportable.WARNING, shpData.getFullName()+"には属性["+
            ForestAkitaCsvShpAction.FIELD_NAME_SHOUHAN+"]がありません");
         return;
      } 
      if(! dbfData.hasFieldName(ForestAkitaCsvShpAction.FIELD_NAME_EDABAN)){
         landReport.report(Reportable.WARNING, shpData.getFullName()+"には属性["+
            ForestAkitaCsvShpAction.FIELD_NAME_EDABAN+"]がありません");
         return;
      }      
      landReport.report(Reportable.REPORT, shpData.getFullName()+"のレコード数="+records.length);
      // The output file keeps the source file name but goes in the output folder. Its schema is
      // built from the source fields, the definition CSV and this book's column widths.
      SHPData newShpData = createShpData(new File(folderSave,shpData.getFileName()), shpData, defCsv); //必ずnew
      if(newShpData == null) return;
      // The new schema places the table fields right after the copied source fields, so the source
      // field count is where process4 starts writing CSV values.
      int fieldCount = dbfData.getFieldCount();
      for(int i=0; i<records.length; i++){
         process4(records[i],fieldCount,book,newShpData,info);  
      }
      // The write happens no matter how many records process4 added, including when none matched.
      SHPWriteUtil.writeShpPoly(newShpData.getFullName(),newShpData,0,-1,false,landReport,false); 
      landReport.report(Reportable.REPORT, newShpData.getFullName()+
            "を保存しました レコード数="+newShpData.getRecordSize());
   }

   /***シェープデータから取り出したレコードの本体.
   @param record 旧データのレコード 1対象物
   @param fieldCountAdd 追加する属性の開始位置(元の属性数)
   @param book 森林マスタ
   @param newShpData 保存用データ
   @param info チェック手前報告用
   */
   private void process4(SHPRecord record, int fieldCountAdd, 
         LayeredMapInt book, SHPData newShpData, CheckInfo info){
      LandReport landReport = appMediator.getLandReport();  //ReportPanel
      // The first alive element gives the location of the check entry when the lookup fails.
      SHPElem firstElem = record.getFirstAliveElem();  //警告用にあらかじめ
      // The key is read as ints, matching the parsed ints that createLayeredMapInt stores, so a
      // stored "01" and "1" give the same key.
      int city = record.getAttributeInt(ForestAkitaCsvShpAction.FIELD_NAME_CITY); 
      int rinpan = record.getAttributeInt(ForestAkitaCsvShpAction.FIELD_NAME_RINPAN);  
      int shouhan = record.getAttributeInt(ForestAkitaCsvShpAction.FIELD_NAME_SHOUHAN);        
      int edaban = record.getAttributeInt(ForestAkitaCsvShpAction.FIELD_NAME_EDABAN);       
      // The lookup returns the whole CSV row that was stored for this key, as an array of column
      // strings.
      String[] bodyArray = (String[])book.get(city, rinpan, shouhan, edaban);
      if(bodyArray == null){
         // The counter is incremented before addInfo reads it, so the first unmatched record of a
         // fresh action is numbered 1.
         AppOpt.hide(consecutive++);
         info.addInfo(consecutive,  
            record.getShpData().getFileName()+ " 市町村="+city+" 林班="+rinpan+" 小班="+shouhan+" 枝番="+edaban+
            " に該当する行が森林マスタデータにありません"+
            " レコード番号="+record.getRecordNumber(), firstElem, firstElem.getReferPoint());
         return; //移動しない
      }
      //新しいデータを作成 
      SHPRecord newRecord = newShpData.createNewRecord(); 
      // Each alive element is cast to SHPPolyline and rebuilt as a new polyline owned by the new
      // record. An element of another type would throw ClassCastException.
      SHPElem[] elems = record.getShpElemsAlive();
      for(int k=0; k<elems.length; k++){       
         //図形を複製して追加
         Polyline3d polyline = ((SHPPolyline)elems[k]).createPolyline3d();
         newRecord.addElement(new SHPPolyline(polyline,true,true,newRecord));  
      } 
      newShpData.addRecord(newRecord);
      // The number set is the record count after adding, which is its 1-based position. For
      // example, the third matched record gets 3.
      newRecord.setRecordNumber(newShpData.size());  //最大の番号をつける
      // The source attributes are filled first. The loop below then writes the CSV columns into
      // the fields that follow them.
      newRecord.copyAttribute(record); //属性を基本
      int index = fieldCountAdd;
      // The index advances even past the end of a short row, so CSV column i always goes to field
      // fieldCountAdd+i. For example, a 50-column row fills the first 50 table fields and leaves
      // the other 51 unset; columns after the 101st are dropped.
      for(int i =0; i<DEF_COUNT_BOOK; i++){
         if(i < bodyArray.length){
            newRecord.setAttributeMisc(index, bodyArray[i], landReport); 
         }
         index++;
      }
      //管理用
      newRecord.setAttributeMisc(FIELD_NAME_OLD_CITY, record.getAttributeString(ForestAkitaCsvShpAction.FIELD_NAME_CITY), landReport); 
      newRecord.setAttributeMisc(FIELD_NAME_OLD_RINPAN, record.getAttributeString(ForestAkitaCsvShpAction.FIELD_NAME_RINPAN), landReport); 
      newRecord.setAttributeMisc(FIELD_NAME_OLD_SHOUHAN, record.getAttributeString(ForestAkitaCsvShpAction.FIELD_NAME_SHOUHAN), landReport);
      newRecord.setAttributeMisc(FIELD_NAME_OLD_EDABAN, record.getAttributeString(ForestAkitaCsvShpAction.FIELD_NAME_EDABAN), landReport);   
      // The owner is read back from the new record, so it carries the CSV value only when a field
      // named 所有者氏名 exists. The 小班地籍区 field defined in createShpData is not set here.
      newRecord.setAttributeMisc(FIELD_NAME_OLD_OWNER, newRecord.getAttributeString("所有者氏名"), landReport);   
   }    
   
   //-----------------------------------------------------------     
   // createLayeredMapInt 
   //-----------------------------------------------------------   
   /** CSVファイルから必要なデータを読み取ってLayeredMapIntに変換した結果を返す
   @param file 入力するCSVファイル
   @param checked 未使用(1行目は常に読み飛ばす)
   @return 変換された結果  読み込めないときや空のときはnull
   */
   private LayeredMapInt createLayeredMapInt(File file, boolean checked){
      LandReport lr = appMediator.getLandReport();
      CSVData dataArray = new CSVData();
      // A read failure returns null, and process2 then skips this shapefile without a separate
      // warning.
      if(!dataArray.readCsvFile(file.getAbsolutePath(), file.getName(), lr)) return null;
      int row = dataArray.getRowCount();
      
      // An empty file shows a warning dialog. A file with only the header row is not caught here;
      // it returns an empty book and still sets the column widths.
      if(row == 0){  //空ファイル
         appMediator.showWarningDialog(MENU_NAME,
            file.getAbsolutePath()+"にはデータがありません");
         return null;
      }
      //LayeredMap
      LayeredMapInt book = new LayeredMapInt();
      //最大列数を算定
      int columnMax = 0;
      // The header row counts toward the maximum column count but not toward the widths below.
      for(int i=0; i< row; i++){
         int count = dataArray.getColumnCount(i);
         if(count > columnMax) columnMax = count;
      }
      Chk.wrt("ForestAkitaCsvShpAcion::createLayeredMapInt Book columnMax="+columnMax);
      //CSVデータの列数の多いほうをとる
      int[] columnLength = new int[(ForestAkitaCsvShpAction.DEF_COUNT_BOOK > columnMax ? ForestAkitaCsvShpAction.DEF_COUNT_BOOK : columnMax)];
 
      // Every width starts at 1, so a column that is always empty or null still gets a one-byte
      // field.
      for(int i=0; i< columnLength.length; i++){  //最低1
         columnLength[i] = 1;
      }           
      // Row 0 is skipped as the header. Widths and keys come only from rows 1 onward.
      for(int i=1; i< row; i++){  //最初の行を読み飛ばす
         int length = dataArray.getColumnCount(i);
         String[] columns = new String[length]; 
         for(int j=0; j<length; j++){
            //1列＝0列から
            columns[j] = dataArray.getString(i,j);
            if(columns[j]!= null){
               // getBytes() uses the platform default charset, so widths depend on it. For
               // example, a four-kanji value is 8 bytes in Shift_JIS but 12 in UTF-8.
               int used = columns[j].getBytes().length;
               if(used > columnLength[j]) columnLength[j] = used;
            }
         }
         // A data row with fewer than 7 columns is skipped, because the key is read from columns 3 to 6.
         // The key is parsed to int, as on the shapefile side, so "01" and "1" match.
         if(length <= ForestAkitaCsvShpAction.COLUMN_CSV_EDABAN) continue;
         // The key is the four parsed ints from columns 3 to 6, and the whole row array, including
         // those key columns, is stored as the value.
         book.put(
           StringUtil.parseInt(columns[ForestAkitaCsvShpAction.COLUMN_CSV_CITY]),
           StringUtil.parseInt(columns[ForestAkitaCsvShpAction.COLUMN_CSV_RINPAN]),
           StringUtil.parseInt(columns[ForestAkitaCsvShpAction.COLUMN_CSV_SHOUHAN]),
           StringUtil.parseInt(columns[ForestAkitaCsvShpAction.COLUMN_CSV_EDABAN]),
            columns);
      }
      // The widths cover every column seen in this file. Each call replaces them, so they always
      // match the book of the shapefile being processed.
      this.columnLengthBook = columnLength;
      return book;     
   }

   //-----------------------------------------------------------     
   // createShpData 箱だけ
   //-----------------------------------------------------------   
   /** SHPDataの箱を作成する SHPRecordは入れない.
   @param file 出力ファイル
   @param sourceShpData 現在の属性を取得する元
   @param defCsv 属性を取得する元
   @return 作成されたSHPData属性だけ
   */
   private SHPData createShpData(File file, SHPData sourceShpData, CSVData defCsv){
      LandReport landReport = appMediator.getLandReport();  //ReportPanel
      // This guard stops the output schema from being built when no book widths are available, for
      // example after process0 has cleared them.
      if((columnLengthBook == null) || (columnLengthBook.length == 0)){
         ErrorLog.println("ForestAkitaCsvShpAction::createShpData null columnLengthBook");
         return null;
      }
      //SHPDataと属性を同じに
      DBFData dbfData = sourceShpData.getDbfData();
      int fieldCount = dbfData.getFieldCount();
      String[] fieldNames = dbfData.getFieldNames();  //属性名
      char[] fieldTypes = dbfData.getFieldType();      
      int[] fieldLengths = dbfData.getFieldLength();
      int[] decimalLength = dbfData.getDecimalLength();
      int[] workAreaID = dbfData.getWorkAreaID();
      int[] mdxFlag = dbfData.getMdxField();
      
      //定義CSVの設定
      int newCount = fieldCount + ForestAkitaCsvShpAction.DEF_COUNT_BOOK + 6;  //+6 管理用

      String[] fieldNamesObj= new String[newCount];
      char[] fieldTypesObj= new char[newCount];
      int[] fieldLengthsObj= new int[newCount];  // 既存+101個+管理用
      int[] decimalLengthObj= new int[newCount];
      int[] workAreaIDObj= new int[newCount];
      int[] mdxFlagObj = new int[newCount];
          
      for(int i=0; i<fieldCount; i++){  //基本のcopy
         fieldNamesObj[i] = fieldNames[i];
         fieldTypesObj[i] = fieldTypes[i];
         fieldLengthsObj[i] = fieldLengths[i];
         decimalLengthObj[i] = decimalLength[i];
         workAreaIDObj[i]  = workAreaID[i];
         mdxFlagObj[i]  = mdxFlag[i];
      }
      //101個
      int index = fieldCount;
      for(int i=0; i < ForestAkitaCsvShpAction.DEF_COUNT_BOOK; i++){  //0番から100番まで
        
         // Row i of the definition CSV can override this default name, the type, the length and
         // the decimals of table field i.
         fieldNamesObj[index]= ForestAkitaCsvShpAction.PREFIX + Fmt.fmtZero(i+1,3); //TABLE001のように順次採番
         fieldTypesObj[index]= 'C';  //Field種類CHAR
         // The starting width is the largest byte length found in that book column, and never less
         // than 1.
         fieldLengthsObj[index]= (columnLengthBook[i] > 1 ? columnLengthBook[i] : 1);  //最低1   
         decimalLengthObj[index]= 0;  //小数点以下無し
         workAreaIDObj[index]= 0;   
         mdxFlagObj[index] =  0;
         
         // Row i describes table field i, with column 0 as the name, 1 as the type, 2 as the
         // length and 3 as the decimals. process2 requires at least DEF_COUNT_BOOK rows, so this
         // test always passes in that flow.
         if(i < defCsv.getRowCount()){  //定義CSVの行がある範囲
            int column = defCsv.getColumnCount(i);
            if(column > 0){ //Field名
               String name = defCsv.getString(i,0);  //fieldNames
               if((name != null) && (name.length() > 0)){
                  // dBase field names hold at most 10 bytes. A longer name is reported and the
                  // default TABLE name is kept.
                  if(name.getBytes().length <= 10){
                     fieldNamesObj[index]= name;
                  }else{
                     landReport.report(Reportable.WARNING, "定義CSVの"+(i+1)+"行のフィールド名[" + name + "]は長すぎます");
                  }
               }
            }
            //数値型ならNまたはFに
            if(column > 1){  //Field種類
               String type = defCsv.getString(i,1);  //fieldTypes
               if((type != null) && (type.length() > 0)){
                  char ctype = type.charAt(0);
                  // Only a leading N or F changes the type; any other letter leaves the field as
                  // character. Decimals can only raise the starting value of 0.
                  if(ctype == 'N'){ //N
                     fieldTypesObj[index]= 'N';
                     if(column > 3){  //Field小数点以下桁数
                        String decimal = defCsv.getString(i,3);  //decimalLengths
                        if((decimal != null) && (decimal.length() > 0)){
                           if(StringUtil.isNumber(decimal)){
                              int iDecimal = StringUtil.parseInt(decimal);
                              if(iDecimal > decimalLengthObj[index]) decimalLengthObj[index]= iDecimal;
                           }
                        }
                     }
                  }else if(ctype == 'F'){ //F
                     fieldTypesObj[index]= 'F';
                     if(column > 3){  //Field小数点以下桁数
                        String decimal = defCsv.getString(i,3);  //decimalLengths
                        if((decimal != null) && (decimal.length() > 0)){
                           if(StringUtil.isNumber(decimal)){
                              int iDecimal = StringUtil.parseInt(decimal);
                              if(iDecimal > decimalLengthObj[index]) decimalLengthObj[index]= iDecimal;
                           }
                        }
                     }
                  }
               }
            }
            // The larger of the data width and the defined length wins. For example, data 4 and
            // definition 8 give 8, and data 12 and definition 8 give 12.
            if(column > 2){  //Field長
               String length = defCsv.getString(i,2);  //fieldLengths整数
               if((length != null) && (length.length() > 0)){
                  if(StringUtil.isNumber(length)){
                     int iLength = StringUtil.parseInt(length);
                     if(iLength > fieldLengthsObj[index]) fieldLengthsObj[index]= iLength;  //大きなほう
                  }
               }
            }  
         }            
         index++;
      }
      //管理用
      fieldNamesObj[index]= ForestAkitaCsvShpAction.FIELD_NAME_OLD_CITY;
      fieldTypesObj[index]= 'C';  //Field種類CHAR
      fieldLengthsObj[index]=2;
      decimalLengthObj[index]= 0;
      workAreaIDObj[index]= 0;   
      mdxFlagObj[index] =  0;     
      index++; 
      //管理用
      fieldNamesObj[index]= ForestAkitaCsvShpAction.FIELD_NAME_OLD_RINPAN;
      fieldTypesObj[index]= 'C';  //Field種類CHAR
      fieldLengthsObj[index]=3;
      decimalLengthObj[index]= 0;
      workAreaIDObj[index]= 0;   
      mdxFlagObj[index] =  0;     
      index++;  
      //管理用
      fieldNamesObj[index]= ForestAkitaCsvShpAction.FIELD_NAME_OLD_SHOUHAN;
      fieldTypesObj[index]= 'C';  //Field種類CHAR
      fieldLengthsObj[index]=3;
      decimalLengthObj[index]= 0;
      workAreaIDObj[index]= 0;   
      mdxFlagObj[index] =  0;     
      index++;               
      //管理用
      fieldNamesObj[index]= ForestAkitaCsvShpAction.FIELD_NAME_OLD_EDABAN;
      fieldTypesObj[index]= 'C';  //Field種類CHAR
      fieldLengthsObj[index]=2;
      decimalLengthObj[index]= 0;
      workAreaIDObj[index]= 0;   
      mdxFlagObj[index] =  0;     
      index++; 
      //管理用
      fieldNamesObj[index]= ForestAkitaCsvShpAction.FIELD_NAME_OLD_OWNER;
      fieldTypesObj[index]= 'C';  //Field種類CHAR
      fieldLengthsObj[index]=16;
      decimalLengthObj[index]= 0;
      workAreaIDObj[index]= 0;   
      mdxFlagObj[index] =  0;     
      index++;           
      //管理用
      fieldNamesObj[index]= ForestAkitaCsvShpAction.FIELD_NAME_CHISEKI_KUBUN;
      fieldTypesObj[index]= 'N';  //Field種類number
      fieldLengthsObj[index]= 1;
      decimalLengthObj[index]= 0;
      workAreaIDObj[index]= 0;   
      mdxFlagObj[index] =  0;     
      index++;   
      //属性名の重複チェック
      HashSet set = new HashSet(fieldNamesObj.length);
      for(int i=0; i<fieldNamesObj.length; i++){
         if(set.contains(fieldNamesObj[i])){
            landReport.report(Reportable.WARNING,
               "同じ属性名[" + fieldNamesObj[i] +"]があります");
         }else{
            set.add(fieldNamesObj[i]);
         }
      }
      SHPData newShpData = new SHPData(5,  //version
                                       file.getName(), 
                                       file.getAbsolutePath(), 
                                       fieldNamesObj, 
                                       fieldTypesObj,
                                       fieldLengthsObj,
                                       decimalLengthObj, 
                                       workAreaIDObj, 
                                       mdxFlagObj,
                                       landReport);
      // The new data is made editable before process4 adds its records.
      newShpData.setEditable();//編集可能にする
      return newShpData;
   }
}
