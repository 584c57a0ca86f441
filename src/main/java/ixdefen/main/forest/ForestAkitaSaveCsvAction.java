/*
 * Builds a forest-plan CSV file and a matching SLK spreadsheet from two loaded shapefiles: a
 * sub-compartment (小班) layer and a cadastral (地籍) layer picked in a dialog. actionPerformed checks
 * the layers, shows the dialog and starts a worker thread. On that thread process0 through
 * process4 run as a chain: wait cursor and progress monitor, reporting, loading and checking the
 * mapping CSV and the master CSV, building a rectangle index over cadastral records, and then one
 * output row per live sub-compartment record. Progress and cancellation pass through the measure*
 * fields that this class inherits from MeasurableAction, which process3 updates and the monitor is
 * given.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
* 森林計画用CSV作成
* ------------------------------------------------------------
*/
public class ForestAkitaSaveCsvAction extends MeasurableAction
{
  /**
   * Used as the menu label (with "..." appended) and as the title of every dialog, report line and
   * status message.
   */
  static final String MENU_NAME = "森林計画CSV作成";

  /**
  * １タイル当たりの平均矩形数
  */
  private static final int RECTANGLE_PER_TILE = 30;
  private static final String NAME_CHIBAN = "地番";
  private static final String NAME_KEIKAKUKU = "計画区";
  private static final String VALUE_HITSUKAI_MITEI = "筆界未定";
  /**
   * Number of output columns, which is also the number of mapping-CSV rows that are read: mapping
   * row j describes output column j.
   */
  private static final int COUNT_PLAN = 97;
  /**
   * Exclusive upper bound for the 1-based source numbers in mapping column 0: readDefCsv rejects
   * any value that is ≤0 or ≥106.
   */
  private static final int COUNT_MASTER = 106;

  /**
   * Column 2 has two roles: in the mapping CSV it holds the header name, and in the master CSV it
   * holds the zero-padding width. readDefCsv also requires each mapping row to have at least 3
   * columns.
   */
  static final int COLUMN_FIELD_LENGTH = 2;

  private AppMediator appMediator;

  /**
   * Created on first use and then kept. The worker thread later reads file paths from it, so it
   * must stay set after the dialog closes.
   */
  private ForestAkitaSaveCsvDialog forestAkitaSaveCsvDialog;

  private int consecutive;

  /**
	 * コンストラクタ
  */
  public ForestAkitaSaveCsvAction( AppMediator appMediator){
    super( MENU_NAME+"...");
    this.appMediator = appMediator;
  }

  /**
	 * ACTION
	 * ＠param e ActionEvent
	 * ＠return なし
  */
  @Override
  public void actionPerformed(ActionEvent e){
    super.measureInitialize();

    //------------------------------
    //背景のSHPを取得
    SHPData[] shpDataArray = appMediator.getShpDataArray( false);
    // Two layers are required because the dialog picks one sub-compartment layer and one cadastral
    // layer from this array.
    if( shpDataArray == null){
      appMediator.showWarningDialog( MENU_NAME, "シェープデータがありません");
      return;
    }
    if( shpDataArray.length < 2){
      appMediator.showWarningDialog( MENU_NAME, "小班と地籍のシェープファイルが必要です");
      return;
    }

    //------------------------------
    //ダイアログを表示
    String[] shpNames = new String[ shpDataArray.length];
    for( int i=0; i<shpDataArray.length; i++){
      shpNames[i] = shpDataArray[i].getFileName();
    }

    appMediator.popReportPanel();
    LandFrame landFrame = appMediator.getLandFrame();
    // On the first call the dialog is built, packed and centred. Later calls only re-initialize it
    // with the current layer names.
    if( forestAkitaSaveCsvDialog == null){
      forestAkitaSaveCsvDialog = new ForestAkitaSaveCsvDialog(
        MENU_NAME, appMediator, landFrame);
      forestAkitaSaveCsvDialog.initialize( shpNames);
      forestAkitaSaveCsvDialog.pack();
      forestAkitaSaveCsvDialog.setLocationToCenter( landFrame);
    }else{
      forestAkitaSaveCsvDialog.initialize( shpNames);
    }
    forestAkitaSaveCsvDialog.show();
    // isOK is checked right after show, so cancelling the dialog ends the action before any files
    // are touched.
    if( forestAkitaSaveCsvDialog.isOK() == false){
      return;
    }

    //------------------------------
    SHPData shouhanData = shpDataArray[ forestAkitaSaveCsvDialog.getIndexShouhan()];
    SHPData chisekiData = shpDataArray[ forestAkitaSaveCsvDialog.getIndexChiseki()];

    //------------------------------
    appMediator.messageToStatusbar( null); //クリア
    // The work runs on a separate thread so that this event handler returns at once. Results come
    // back only through appMediator reports and redraws.
    spawn( shouhanData, chisekiData);
  }

  /**
  * 実行
  * @param   SHPData shpDataShouhan 小班
  * @param   SHPData shpDataChiseki 地籍
  */
  private void spawn( final SHPData shpDataShouhan, final SHPData shpDataChiseki){
    //マルチスレッドで実行
    Runnable task = new Runnable(){
      @Override
      public void run(){
        process0( shpDataShouhan, shpDataChiseki);
      }
    };
    // The thread is started but never joined. Completion is signalled only by measureProcessDone
    // in process0.
    Thread thread = new Thread( task);
    thread.start();
  }

  /**
  * マルチスレッドで実行されるメイン処理
  * @param   SHPData shpDataShouhan 小班
  * @param   SHPData shpDataChiseki 地籍
  */
  private void process0( SHPData shpDataShouhan, SHPData shpDataChiseki){
    LandFrame landFrame = appMediator.getLandFrame();
    //カーソルを砂時計にする
    Cursor cursor = landFrame.getCursor();
    // The previous cursor is saved first so that the finally block can restore it on both success
    // and failure.
    landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR));
    // The monitor is given this action, so it can follow measureCountAll/measureCountCurrent and
    // set measureCanceled, which process3 checks.
    new MonitorMulti( this, MENU_NAME).spawn( appMediator.getLandFrame());
    try{
      //処理本体
      process1( shpDataShouhan, shpDataChiseki);
    }catch( OutOfMemoryError e){
      // Only OutOfMemoryError is caught here. Any other throwable still runs the finally block and
      // then leaves the thread.
      e.printStackTrace();
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report( Reportable.WARNING, "メモリ不足のため森林計画CSV作成が実行できませんでした");
      landReport.report( Reportable.SEPARATOR, null);
      appMediator.showWarningDialog( "メモリ不足で処理を中断しました");
    }finally{
      //カーソルを元に戻す
      landFrame.setCursor( cursor);
      // Set in finally so the monitor learns that processing has finished, whether it succeeded or
      // ran out of memory.
      measureProcessDone = true;
    }
  }

  /**
  * メイン処理１
  * @param   SHPData shpDataShouhan 小班
  * @param   SHPData shpDataChiseki 地籍
  */
  private void process1( SHPData shpDataShouhan, SHPData shpDataChiseki){
    Performance performance = new Performance();

    //------------------------------
    LandReport landReport = appMediator.getLandReport();
    landReport.report( Reportable.REPORT, MENU_NAME+"開始...");
    appMediator.messageToStatusbar( MENU_NAME+"開始...");

    //------------------------------
    CheckInfo info = new CheckInfo( 1000);

    //------------------------------
    process2( shpDataShouhan, shpDataChiseki, info);

    //------------------------------
    //チェック位置一覧パネルを表示
    if( measureCanceled){
      // After a cancel the check list is left as it was. The drawing is still refreshed below.
      landReport.report( Reportable.WARNING, "処理が途中でキャンセルされました");
    }else{
      // The secondary check list is cleared before the new one is published. The list panel opens
      // only when info holds at least one entry.
      appMediator.setCheckInfoChecked2( null); //checked2をクリア
      appMediator.setCheckInfoChecked1( info, MENU_NAME);
      if( info.size() > 0){
        appMediator.popCoordListPanelChecked1();
      }
    }
    appMediator.updateDraw();
    appMediator.draw2D();

    //------------------------------
    performance.report( landReport);
    landReport.report( Reportable.REPORT, MENU_NAME+"終了");
    landReport.report( Reportable.SEPARATOR, performance.getMemoryInformation(true));
    appMediator.messageToStatusbar( MENU_NAME+"終了");
    appMediator.showReportLastRow();
  }

  /**
  * メイン処理２
  * @param   SHPData shpDataShouhan 小班
  * @param   SHPData shpDataChiseki 地籍
  * @param   CheckInfo info 問題箇所情報格納用
  */
  private void process2(
    SHPData shpDataShouhan, SHPData shpDataChiseki, CheckInfo info){
    LandReport landReport = appMediator.getLandReport();

    //------------------------------
    //CSVファイルの対応表を読み込む
    CSVData defCsv = readDefCsv();
    // Each early return here depends on the called step having already warned the user. The output
    // files are not opened until process3.
    if( defCsv == null){
      return;
    }

    //------------------------------
    //マスターのCSVファイルを読み込む
    File masterFile = new File( forestAkitaSaveCsvDialog.getDefMasterCsv());
    CSVData masterCsv = new CSVData();
    if( masterCsv.readCsvFile( masterFile.getAbsolutePath(), masterFile.getName(), landReport) == false){
      return;
    }

    //------------------------------
    RectChecker checker = createRectChecker( shpDataChiseki);
    // Null only when the cadastral layer has no live records, and createRectChecker has already
    // shown a warning.
    if( checker == null){
      return;
    }

    //------------------------------
    process3( shpDataShouhan, defCsv, masterCsv, checker, info);
  }

  /**
  * メイン処理３
  * @param   SHPData shpDataShouhan 小班
  * @param   CSVData defCsv 対応表
  * @param   CSVData masterCsv マスター
  * @param   RectChecker checker 地籍の矩形チェッカー
  * @param   CheckInfo info 問題箇所情報格納用
  */
  private void process3(
    SHPData shpDataShouhan, CSVData defCsv, CSVData masterCsv,
    RectChecker checker, CheckInfo info){
    LandReport landReport = appMediator.getLandReport();
    SHPRecord[] recordArrayA = shpDataShouhan.getRecordArrayAlive();
    // Without live sub-compartment records, neither the CSV nor the SLK file is created.
    if( recordArrayA == null){
      return;
    }

    //------------------------------
    String outputCsv = forestAkitaSaveCsvDialog.getOutputCsv();
    // The SLK file sits beside the CSV file under the same name with the extension "slk".
    String outputSlk = StringUtil.getChangedExtension( outputCsv, "slk");
    File csvFile = new File( outputCsv);
    File slkFile = new File( outputSlk);
    try{
      FileOutputStream csvFileOS = new FileOutputStream(csvFile);
      FileOutputStream slkFileOS = new FileOutputStream(slkFile);
      BufferedOutputStream csvBufferOS = new BufferedOutputStream( csvFileOS);
      BufferedOutputStream slkBufferOS = new BufferedOutputStream( slkFileOS);
      PrintStream csvPrint = new PrintStream( csvBufferOS);
      PrintStream slkPrint = new PrintStream( slkBufferOS);

      //----------------------------
      //ヘッダーの出力
      SLKWriteUtil.writeID( slkPrint, "WelraTro3D-SHP-D");

      //------------------------------
      //CSVファイルのタイトル行
      StringBuffer buffer = new StringBuffer( 10000);
      // The header row comes from mapping column 2. A null name leaves an empty field. Commas go
      // between the fields only, so 97 fields give 96 commas and no trailing comma.
      for( int i=0; i<COUNT_PLAN; i++){
        String fieldName = defCsv.getString( i, COLUMN_FIELD_LENGTH);
        if( fieldName != null){
          buffer.append( fieldName);
        }
        if( i < COUNT_PLAN-1){
          buffer.append( ',');
        }
      }
      csvPrint.println( buffer.toString());

      //----------------------------
      //データの出力
      measureCountAll = recordArrayA.length;
      for( int j=0; j<recordArrayA.length; j++){
        measureCountCurrent = j;
        // j is passed as the SLK row index for that record's cells. The header row is written only
        // to the CSV.
        process4(
          j, recordArrayA[j], defCsv, masterCsv,
          checker, csvPrint, slkPrint, info);
        // Cancellation is checked after each record. The SLK end marker and both closes still run,
        // so partial files are saved and reported.
        if( measureCanceled == true){
          break;
        }
      }

      //----------------------------
      //終了処理
      SLKWriteUtil.writeEnd( slkPrint);

      //-----------------------------
      csvPrint.close();
      slkPrint.close();

      //----------------------------
      landReport.report( Reportable.REPORT, csvFile.getAbsolutePath()+"を保存しました");
      landReport.report( Reportable.REPORT, slkFile.getAbsolutePath()+"を保存しました");
    }catch( FileNotFoundException e){
      landReport.report( Reportable.WARNING, csvFile.getAbsolutePath()+"を開くことができません");
    }catch( IOException e){
      landReport.report( Reportable.WARNING, csvFile.getAbsolutePath()+"の書き出しでエラーが発生しました");
    }
  }

  /**
   * Writes one CSV line and the matching SLK cells for one sub-compartment record. Source fields
   * are located relative to the 計画区 column, and several fixed output columns are then overwritten
   * with derived values. A record without 計画区 shows a warning dialog and writes no line at all.
   */
  private void process4(
    int recordIndex, SHPRecord rec, CSVData defCsv, CSVData masterCsv,
    RectChecker checker, PrintStream csvPrint, PrintStream slkPrint, CheckInfo info){
    LandReport landReport = appMediator.getLandReport();

    //----------------------------
    //defCsvから小班SHPのフィールドインデックスを取得
    int iBase1 = rec.getDbfData().getColumnIndex( NAME_KEIKAKUKU);
    if( iBase1 < 0){
      appMediator.showWarningDialog( MENU_NAME, rec.getFileName()+"にはフィールド["+NAME_KEIKAKUKU+"]がありません");
      return;
    }
    String[] values = rec.getFieldValues();


    //----------------------------
    //CSV用のデータと、SLKのフィールドインデックスを作成
    String[] valueArray = new String[ COUNT_PLAN];
    // Holds, for each output column, the 0-based master-CSV row to use for zero padding. It stays
    // -1 when the column is unmapped, and isZeroPadding treats -1 as no padding.
    int[] iArray = new int[ COUNT_PLAN];
    for( int i=0; i<iArray.length; i++){
      iArray[i] = -1;
    }
    for( int j=0; j<COUNT_PLAN; j++){
      String s0 = defCsv.getString( j, 0);
      // A blank or non-integer mapping cell leaves the output column null, which is written as an
      // empty field.
      if( s0 == null || s0.length() <= 0 || StringUtil.isIntegerNumber( s0) == false){
        continue;
      }
      int i2 = StringUtil.parseInt( s0);
      int iBase2 = iBase1 + i2 - 1;
      // An offset past the end of the record's fields is reported, and the column is left empty
      // rather than stopping the row.
      if( iBase2 < 0 || iBase2 >= values.length){
        landReport.report( Reportable.WARNING, defCsv.getFileName()+"の"+(j+1)+"行1列の値"+i2+"で指定される値が小班のシェープファイルにはありません");
        continue;
      }
      valueArray[j] = values[iBase2];
      iArray[j] = i2-1;
    }

    //----------------------------
    //現地用 *AVE1 KOSIN_YMD3BK
    valueArray[48] = null;
    valueArray[49] = null;
    valueArray[50] = null;

    //空でない値を先頭から最大3つまで詰める
    int j = 48;
    int count = 0;
    // Scans offsets 64 to 70 (iBase1+63 to iBase1+69) and copies the first three non-empty values
    // into columns 48, 49 and 50 in order. For example, with 64 empty, 65="a", 66 empty and
    // 67="b", 68="c", 69="d", the result is 48=a, 49=b, 50=c. Slots with nothing to fill stay
    // null.
    for( int iBase2 = iBase1 + 64 - 1; iBase2 < iBase1 + 70 && iBase2 < values.length; iBase2++){
      if( values[iBase2] != null && values[iBase2].length() > 0){
        valueArray[j] = values[iBase2];
        j++;
        if( ++count >= 3){
          break;
        }
      }
    }

    //----------------------------
    //現地用 ＊GENSAI
    {
      // Column 51 takes offset 59 when it is non-empty and falls back to offset 65. If both are
      // empty, column 51 keeps whatever value the mapping gave it.
      int i3 = 59 - 1;
      int iBase2 = iBase1 + i3;
      if( iBase2 < values.length && values[iBase2] != null && values[iBase2].length() > 0){
        valueArray[51] = values[iBase2];
      }else{
        i3 = 65 - 1;
        iBase2 = iBase1 + i3;
        if( iBase2 < values.length && values[iBase2] != null && values[iBase2].length() > 0){
          valueArray[51] = values[iBase2];
        }
      }
    }

    //----------------------------
    //地籍から　筆界未定を取得
    valueArray[11] = null;
    {
      // Column 11 becomes "1" only when a cadastral polygon containing the sub-compartment's
      // inside point has a 地番 that contains 筆界未定. Otherwise it stays empty.
      SHPRecord chisekiRec = searchChiseki( rec, checker);
      if( chisekiRec != null){
        String chiban = chisekiRec.getAttributeString( NAME_CHIBAN);
        if( chiban != null){
          if( chiban.indexOf( VALUE_HITSUKAI_MITEI) >= 0){
            valueArray[11] = "1";
          }
        }
      }
    }


    //----------------------------
    //CSVデータの出力
    for( int i=0; i<COUNT_PLAN; i++){
      // Null or empty values write nothing between the commas and create no SLK cell.
      if( valueArray[i] != null && valueArray[i].length() > 0){
        String c = valueArray[i];
        // The type letter is the first character of mapping column 1, which readDefCsv has already
        // checked to be C, N or F.
        char type = defCsv.getString( i, 1).charAt(0);
        //'F'でも小数点付きの数値ならNで処理する
        if( type == 'F' && StringUtil.isFloatNumberWithDot( c)){
          type = 'N';
        }
        switch( type){
          case 'C':
            //文字型
            if( isZeroPadding( iArray[i], masterCsv) == true
              && StringUtil.isIntegerNumber( c)){
              // When the master row asks for padding and the value is an integer, it is formatted
              // to the master width. The SLK cell gets the bare text, and only the CSV copy is
              // wrapped in double quotes.
              int i6 = StringUtil.parseInt( c);
              int length = getFieldLength( iArray[i], masterCsv);
              c = Fmt.fmtZero( i6, length);
              SLKWriteUtil.writeCell( slkPrint, recordIndex, i, c);
              c = "\""+c+"\"";
            }else{
              SLKWriteUtil.writeCell( slkPrint, recordIndex, i, c);
            }
            break;
          case 'N':
            //整数型または実数型だが、まとめて処理する
            if( StringUtil.isIntegerNumber( c)){
              //int型
              int i6 = StringUtil.parseInt( c);
              // Integers become integer SLK cells, decimal or exponent text becomes a double cell
              // with argument 2, and anything else becomes a text cell.
              SLKWriteUtil.writeCell( slkPrint, recordIndex, i, i6);
            }else if( StringUtil.isFloatNumberWithDot( c)
              || StringUtil.isNumberExponent( c)){
              //double型
              double d = StringUtil.parseDouble( c);
              SLKWriteUtil.writeCell( slkPrint, recordIndex, i, d, 2);
            }else{
              SLKWriteUtil.writeCell( slkPrint, recordIndex, i, c);
            }
            break;
          case 'F':
            //double型
            double d = StringUtil.parseDouble( c);
            // The 'F' branch parses the value directly, with no format check beforehand.
            SLKWriteUtil.writeCell( slkPrint, recordIndex, i, d, 2);
            break;
          default:
            //文字型
            ErrorLog.println( "ForestAkitaSaveCsvAction::process4 type="+defCsv.getString( i, 1).charAt(0));
            SLKWriteUtil.writeCell( slkPrint, recordIndex, i, c);
            break;
        }
        // The CSV always receives the original text. Only the zero-padded 'C' case changes what is
        // printed.
        csvPrint.print( c);
      }
      if( i < COUNT_PLAN-1){
        csvPrint.print( ',');
      }
    }
    csvPrint.println();
  }

  /**
  * CSVファイルの対応表を読み込む
  * @return   読み込んだオブジェクト、エラーの場合はnull
  */
  private CSVData readDefCsv(){
    LandReport landReport = appMediator.getLandReport();

    String defCsvFileName = forestAkitaSaveCsvDialog.getDefPairCsv();
    File defCsvFile = new File( defCsvFileName);
    CSVData defCsv = new CSVData();
    if( defCsv.readCsvFile( defCsvFile.getAbsolutePath(), defCsvFile.getName(), landReport) == false){
      return null;
    }

    //----------------------------
    int j = defCsv.getRowCount();
    // At least 97 rows are required. Rows beyond 97 are never read.
    if( j < COUNT_PLAN){
      appMediator.showWarningDialog( MENU_NAME, defCsvFileName+"の行数が"+j+"で"+COUNT_PLAN+"より少ないです");
      return null;
    }

    //----------------------------
    boolean result = true;
    // All 97 rows are checked before the decision so that every problem is reported in one pass. A
    // single failure makes the method return null.
    for( int i=0; i<COUNT_PLAN; i++){
      j = defCsv.getColumnCount( i);
      // A row with fewer than 3 columns is reported, and its other checks are skipped.
      if( j < COLUMN_FIELD_LENGTH+1){
        landReport.report( Reportable.WARNING, defCsvFileName+"の"+(i+1)+"行の列数が"+j+"しかありません");
        result = false;
        continue;
      }
      String s1 = defCsv.getString( i, 0);
      String s2 = defCsv.getString( i, 1);
      String s3 = defCsv.getString( i, COLUMN_FIELD_LENGTH);
      // Column 0 may be blank, which marks the output column as unmapped. When present it must be
      // an integer from 1 to 105.
      if( s1 != null && s1.length() > 0){
        if( StringUtil.isIntegerNumber( s1)){
          int i2 = StringUtil.parseInt( s1);
          if( i2 <= 0 || COUNT_MASTER <= i2){
            landReport.report( Reportable.WARNING, defCsvFileName+"の"+(i+1)+"行1列の値"+i2+"は森林マスタの列数の範囲外です");
            result = false;
          }
        }else{
          landReport.report( Reportable.WARNING, defCsvFileName+"の"+(i+1)+"行1列の列数が整数ではありません");
          result = false;
        }
      }
      if( s2 == null || s2.length() == 0){
        landReport.report( Reportable.WARNING, defCsvFileName+"の"+(i+1)+"行2列が空白です");
        result = false;
      }else{
        char c0 = s2.charAt(0);
        switch( c0){
          case 'C':
          case 'N':
          case 'F':
            break;
          default:
            landReport.report( Reportable.WARNING, defCsvFileName+"の"+(i+1)+"行2列の先頭文字がC,N,F以外です");
            result = false;
        }
      }
      // A header name is required here, even though the header loop in process3 would accept null.
      if( s3 == null || s3.length() == 0){
        landReport.report( Reportable.WARNING, defCsvFileName+"の"+(i+1)+"行3列が空白です");
        result = false;
      }
    }
    if( result == true){
      return defCsv;
    }else{
      return null;
    }
  }

  /**
  * 小班ポリゴンの内部の地籍を検索する
  * @param rec 小班
  * @param checker 地籍の矩形チェッカー
  * @return サーチ結果の地籍
  */
  private SHPRecord searchChiseki( SHPRecord rec, RectChecker checker){
    // The search uses a point inside the polygon, so only cadastral polygons containing that one
    // point can match.
    Point3d pointInside = rec.getInsidePoint();
    if( pointInside == null){
      return null;
    }
    ArrayList list = new ArrayList(10);
    // The index returns candidates whose rectangles contain the point. The first candidate that
    // also passes isInsideAngle is returned.
    int hit = checker.getRectByPoint( pointInside.x, pointInside.y, list);
    for( int i8=0; i8<hit; i8++){
      Rect2s rects = (Rect2s)list.get( i8);
      // Each hit's source is the SHPRecord that createRectChecker registered with addRect.
      SHPRecord chiseki = (SHPRecord)rects.getSource();
      if( chiseki.isInsideAngle( pointInside.x, pointInside.y, false) == true){
        return chiseki;
      }
    }
    return null;
  }

  /**
  * 地籍の矩形チェッカーを作成する
  * @param chisekiData 地籍のSHPData
  * @return RectChecker
  */
  private RectChecker createRectChecker( SHPData chisekiData){
    SHPRecord[] recordArrayA = chisekiData.getRecordArrayAlive();
    if( recordArrayA == null){
      appMediator.showWarningDialog( MENU_NAME, "地籍のポリゴンがありません");
      return null;
    }

    //----------------------------
    Rect2d shpRect = (Rect2d)chisekiData.getFileRect().clone();

    //----------------------------
    RectChecker checker = new RectChecker(
      shpRect, recordArrayA.length, RECTANGLE_PER_TILE);
    // One Rect2d is reused for every record, and its four bounds are passed to addRect as separate
    // values.
    Rect2d rects = new Rect2d();
    for( int i=0; i<recordArrayA.length; i++){
      recordArrayA[i].getRectangle( rects);
      checker.addRect( rects.minX, rects.minY, rects.maxX, rects.maxY, recordArrayA[i]);
    }
    return checker;
  }

  /**
  * ゼロ埋めするかどうか
  * @param index インデックス
  * @param masterCsv マスター
  * @return ゼロ埋めするかどうか
  */
  private boolean isZeroPadding( int index, CSVData masterCsv){
    // -1 comes from iArray and marks an unmapped column.
    if( index < 0){
      return false;
    }
    if( masterCsv.getRowCount() <= index){
      return false;
    }
    // At least 5 columns are needed. Padding is turned on whenever master column 4 holds any
    // non-empty text.
    if( masterCsv.getColumnCount( index) <= 4){
      return false;
    }
    String s = masterCsv.getString( index, 4);
    if( s != null && s.length() > 0){
      return true;
    }

    return false;
  }

  /**
  * フィールド長さ
  * @param index インデックス
  * @param masterCsv マスター
  * @return フィールド長さ
  */
  private int getFieldLength( int index, CSVData masterCsv){
    // Any missing, empty or non-positive width is logged through Chk and falls back to 1. For
    // example, a width of "0" gives 1.
    if( masterCsv.getRowCount() <= index){
      Chk.wrt( "ForestAkitaSaveCsvAction::getFieldLength index="+index);
      return 1;
    }
    if( masterCsv.getColumnCount( index) <= COLUMN_FIELD_LENGTH){
      Chk.wrt( "ForestAkitaSaveCsvAction::getFieldLength index="+index
        +" columnCount="+masterCsv.getColumnCount( index));
      return 1;
    }
    String s = masterCsv.getString( index, COLUMN_FIELD_LENGTH);
    if( s != null && s.length() > 0){
      int sa = StringUtil.parseInt( s);
      if( sa > 0){
        return sa;
      }else{
        Chk.wrt( "ForestAkitaSaveCsvAction::getFieldLength index="+index+" value="+sa);
        return 1;
      }
    }else{
      Chk.wrt( "ForestAkitaSaveCsvAction::getFieldLength index="+index+" empty");
      return 1;
    }
  }

}
