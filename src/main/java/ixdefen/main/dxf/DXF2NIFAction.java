/*
 * Converts the DXF data held by this action into a NIF file. A Swing action shows a dialog for the
 * output file, scale, origin options and an optional CSV conversion table, then runs the
 * conversion on a new thread. The CSV table becomes a map from DXF layer name to NIFLayer codes. A
 * null map is passed on if the user confirms going ahead with no table or a missing file, or if
 * the table can't be read or has no valid rows; the user is told layer, key code and line type
 * will be 0. On the worker thread, process0 wraps process1, which builds NIFData from the DXF
 * bounding box and converts entities, and process2, which writes the file under a Monitor.
 */
package ixdefen.main.dxf;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.AbstractAction;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFLayer;
import ixdefen.file.nif.NIFWriter;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
 * Holds one DXF data set and the mediator for the life of the action, so every menu selection
 * converts the same DXF data.
 */
public class DXF2NIFAction
extends AbstractAction
  {
    /**
     * メニュー名.
     */
    static final String MENU_NAME = "コンバート NIF2";
    
    private DXFData dxfData;
    private AppMediator appMediator;
    
    /**
     * Created on the first action and reused afterwards; process1 reads scale and origin settings
     * from it on the worker thread, so it must still hold the values chosen when the job started.
     */
    private DXF2NIFDialog dxf2nifDialog;
    
    
    /**
     * コンバートアクションを構築します.
     */
    public DXF2NIFAction(DXFData dxfData, AppMediator appMediator)
      {
        // The ellipsis marks that the action opens a dialog before doing any work.
        super(MENU_NAME + "...");
        this.dxfData = dxfData;
        this.appMediator = appMediator;
      }

    /**
     * コンバートを実行します.
     */
    public void actionPerformed(ActionEvent a)
      {
        // バンチならtrue
        boolean isBunchJob = false;
        
        LandFrame landFrame = appMediator.getLandFrame();
        
        // On first use the dialog is built with a default output name made from the DXF file's
        // body name plus .dat, then sized and centred; later uses only reset its status display.
        if (this.dxf2nifDialog == null)
          {
            // ダイアログ構築
            String fileName = StringUtil.getBodyName(this.dxfData.getFileName()) + ".dat";
            this.dxf2nifDialog = new DXF2NIFDialog(MENU_NAME, fileName, this.appMediator);
            
            // ステータス表示の初期化
            this.dxf2nifDialog.initialize();
            
            // ダイアログのサイズを決定
            this.dxf2nifDialog.pack();
            
            // ダイアログをフレームに対して中央に配置
            this.dxf2nifDialog.setLocationToCenter(landFrame);
          }
        else
          {
            // ステータス表示の初期化
            this.dxf2nifDialog.initialize();
          }
        
        // ダイアログ表示
        this.dxf2nifDialog.show();
        // isOK is read right after show(), so this check relies on show() returning only once the
        // dialog is closed; a cancel ends the action with nothing converted.
        if (this.dxf2nifDialog.isOK() == false)
          {
            return;
          }
        
        // ダイアログからNIF出力ファイルと変換表CSVファイルを取得
        String fileNif = this.dxf2nifDialog.getNif();
        // The entered name is passed through appendExtension with dat before the output File is
        // made.
        File nif = new File(StringUtil.appendExtension(fileNif, "dat", false));
        File csv = null;
        String fileCsv = this.dxf2nifDialog.getCsv();
        if (fileCsv != null && fileCsv.length() != 0)
          {
            // A blank path and a path to a missing file lead to the same confirm prompt; declining
            // it returns before the report panel opens or any thread starts.
            csv = new File(fileCsv);
            if (csv.exists() == false)
              {
                // 変換表のファイルが存在しない
                if (this.appMediator.showConfirmDialog(MENU_NAME,
                    "変換表CSV[" + fileCsv +  "]がありません\n以下の設定でNIFファイルを保存します\n" +
                    " レイヤ=0\n キーコード=0\n ラインタイプ=0" ) == false)
                  {
                    return;
                  }
                // Resetting csv to null makes the spawn call skip createTable, so conversion runs
                // with a null table; otherwise createTable runs on this thread before the worker
                // starts.
                csv = null;
              }
          }
        else
          {
            // 変換表のファイル指定なし
            if (this.appMediator.showConfirmDialog(MENU_NAME,
                "変換表CSVが入力されていません\n以下の設定でNIFファイルを保存します\n" +
                " レイヤ=0\n キーコード=0\n ラインタイプ=0") == false)
              {
                return;
              }
          }
        
        // コンバートレポートウィンドウ表示
        this.appMediator.popReportPanel();
        
        // コンバート処理スレッド開始
        spawn(nif, csv != null? createTable(csv) : null, isBunchJob);
      }
    
    /**
     * コンバート処理スレッド開始.
     * 
     * @param fileNif NIFファイル
     * @param nifLayers 変換表レイヤ
     * @param jobSync バンチならtrue
     */
    private void spawn(final File fileNif, final HashMap nifLayers, final boolean jobSync)
      {
        Runnable full = new Runnable()
          {
            public void run()
              {
                process0(fileNif, nifLayers, jobSync);
              }
          };
        // The work runs on a plain new thread so the event thread stays free; nothing waits for
        // it, so actionPerformed returns at once.
        new Thread(full).start();
      }
    
    /**
     * コンバート.
     * 
     * @param fileNif NIFファイル
     * @param nifLayers 変換表レイヤ
     * @param jobBunch バンチならtrue
     */
    private void process0(File fileNif, HashMap nifLayers, boolean jobBunch)
      {
        // Created before any work so the memory figures reported at the start and in the finally
        // block bracket the whole job.
        Performance performance = new Performance();
        
        LandReport landReport = this.appMediator.getLandReport();
        landReport.report(Reportable.SEPARATOR,  performance.getMemoryInformation(false));
        
        // ステータス表示
        LandStatusBar landStatusBar = this.appMediator.getLandStatusBar();
        landStatusBar.message(MENU_NAME + " " + fileNif.getName() + "...");
        
        LandFrame landFrame = this.appMediator.getLandFrame();
        // The current cursor is saved so the finally block can restore it whatever the outcome.
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
        try
          {
            process1(fileNif, nifLayers, jobBunch);
          }
        catch (OutOfMemoryError error)
          {
            // Garbage collection is requested before reporting so the warning and dialog have
            // memory to work with; an OutOfMemoryError raised while writing is handled in process2
            // instead.
            System.gc();
            
            landReport.report(Reportable.WARNING, "メモリ不足でファイル保存処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            
            this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
          }
        catch (Exception exception)
          {
            // Other exceptions are only printed; the finally block still restores the cursor,
            // writes the end status and performance report, and scrolls the report to its last
            // row.
            exception.printStackTrace();
          }
        finally
          {
            landFrame.setCursor(cursor);
            
            landStatusBar.message(MENU_NAME + " " + fileNif.getName() + " 終了 (" +
                performance.getMemoryInformation(true) + ")");
            
            landReport.report(Reportable.SEPARATOR, null);
            
            performance.report(landReport);
            landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
            
            this.appMediator.showReportLastRow(); // レポートウィンドウ最終行を表示 
          }
      }
    
    /**
     * The sheet is the XY part of the DXF 3D bounding box, e.g. a box from (0,0,0) to (100,50,10)
     * gives a sheet from (0,0) to (100,50), and one scale value is set for both axes.
     */
    private void process1(File fileNif, HashMap nifLayers, boolean jobBunch)
      {
        LandReport landReport = this.appMediator.getLandReport();
        
        // 縮尺
        int scale = this.dxf2nifDialog.getScale();
        
        // 原点を桁下げ
        boolean isZeroLine = this.dxf2nifDialog.isZeroLine();
        
        // 座標を原点に移動
        boolean isZeroPoint = this.dxf2nifDialog.isZeroPoint();
        
        // 用紙領域はDXFデータの境界範囲
        Rect3d bounding = this.dxfData.getBoundingBox();
        Rect2d sheetRect = new Rect2d(bounding.minX, bounding.minY, bounding.maxX, bounding.maxY);
        
        NIFData nifData = new NIFData(fileNif.getAbsolutePath(), fileNif.getName());
        nifData.setSheetRect(sheetRect); // 範囲
        nifData.setScale(scale, scale); // 縮尺
        
        // DXFデータからNIFデータに変換
        int convertCountIn = this.dxfData.convertToNif(nifLayers, isZeroLine, isZeroPoint, nifData, landReport);
        // A zero count means no entity could be converted, so no file is written and a warning
        // dialog is shown.
        if (convertCountIn == 0)
          {
            this.appMediator.showWarningDialog(MENU_NAME, "DXFデータに変換できるエンティティがありません");
            return;
          }
        landReport.report(Reportable.REPORT, convertCountIn + "個のエンティティを変換しました");
        
        process2(fileNif, nifData, jobBunch);
      }
    
    /**
     * NIFファイルを生成します.
     */
    private void process2(File fileNif, NIFData nifData, boolean jobBunch)
      {
        LandReport landReport = this.appMediator.getLandReport();
        
        LandFrame landFrame = this.appMediator.getLandFrame();
        
        // 保存処理
        NIFWriter saver = new NIFWriter();
    
        // モニタを作成・開始
        Monitor monitor = new Monitor(saver, fileNif.getName());
        // The monitor is started before writing and is given the same NIFWriter that writes the
        // file.
        monitor.spawn(landFrame);
        
        // NIFファイル保存処理
        try
          {
            // A false return from writeNifFile ends here without a report line; only a successful
            // write is reported as saved.
            if (saver.writeNifFile(fileNif.getAbsolutePath(), nifData, landReport, jobBunch) == false)
              {
                return;
              }
            landReport.report(Reportable.REPORT, "ファイル[" + fileNif.getAbsolutePath() + "]を保存しました");
          }
        catch (IncorrectFormatException exception)
          {
            // Format and parsing errors from the writer are printed only; no report line or dialog
            // is shown for them.
            exception.printStackTrace();
            return;
          }
        catch (ParsingErrorException exception)
          {
            exception.printStackTrace();
            return;
          }
        catch (OutOfMemoryError error)
          {
            System.gc();
            
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            
            this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
          }
        finally
          {
            // モニタをクリア
            monitor = null;
          }
      }
    
    /**
     * 変換表を読み込みハッシュテーブルで返す.
     * 
     * @param fileCsv 変換表ファイルCSV
     * @return 変換表レイヤ
     */
    final HashMap createTable(File fileCsv)
      {
        // Returns null after a warning dialog when the file can't be read or no row is valid, so
        // the caller treats both like having no table.
        LandReport landReport = this.appMediator.getLandReport();
        
        // 変換表CSV読み込み
        CSVData csvData = new CSVData();
        if (csvData.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(), landReport) == false)
          {
            this.appMediator.showWarningDialog(MENU_NAME, "変換表CSV[" + fileCsv.getAbsolutePath() + "]がリードできませんでした\n以下の設定でNIFファイルを保存します\n" +
                    " レイヤ=0\n キーコード=0\n ラインタイプ=0");
            return null;
          }
        
        // 変換表をDXFレイヤ名をキーにしたハッシュテーブルに入れ替え
        HashMap nifLayers = new HashMap();
        // Row 0 is skipped as a header; rows with fewer than four columns are ignored.
        for (int row = 1, rowCount = csvData.getRowCount(); row < rowCount; row++)
          {
            if (csvData.getColumnCount(row) < 4)
              {
                continue;
              }
            
            // 1列目=レイヤ名,2列目=レイヤコード,3列目=キーコード,4列目=ラインタイプ
            String dxfLayerGet = csvData.getString(row, 0);
            String layerCodeGet = csvData.getString(row, 1);
            String keyCodeGet = csvData.getString(row, 2);
            String lineCodeGet = csvData.getString(row, 3);
            
            // レイヤ名が空ならスキップ
            if (dxfLayerGet == null || dxfLayerGet.length() == 0)
              {
                continue;
              }
            
            // A row needs a non-empty layer name and three integer strings; any failure skips the
            // row with no report line.
            if (layerCodeGet == null || layerCodeGet.length() == 0 || StringUtil.isIntegerNumber(layerCodeGet) == false)
              {
                continue;
              }
            
            if (keyCodeGet == null || keyCodeGet.length() == 0 || StringUtil.isIntegerNumber(keyCodeGet) == false)
              {
                continue;
              }
            
            if (lineCodeGet == null || lineCodeGet.length() == 0 || StringUtil.isIntegerNumber(lineCodeGet) == false)
              {
                continue;
              }
            
            int layerCodeInt = StringUtil.parseInt(layerCodeGet);
            long keyCodeInt = StringUtil.parseInt(keyCodeGet);
            int lineCodeInt = StringUtil.parseInt(lineCodeGet);
            
            boolean isOK = true; // 正常ならtrue
            if (layerCodeInt < 0 || 999 < layerCodeInt)
              {
                landReport.report(Reportable.WARNING, fileCsv.getName() + " " + (row + 1) + "行2列のレイヤコード=" + layerCodeInt + "が範囲外です");
                isOK = false;
              }
            if (keyCodeInt < 0 || 2147483647 < keyCodeInt)
              {
                landReport.report(Reportable.WARNING, fileCsv.getName() + " " + (row + 1) + "行3列のレイヤコード=" + keyCodeInt + "が範囲外です");
                isOK = false;
              }
            if (lineCodeInt < 0 || 999 < lineCodeInt)
              {
                landReport.report(Reportable.WARNING, fileCsv.getName() + " " + (row + 1) + "行4列のレイヤコード=" + lineCodeInt + "が範囲外です");
                isOK = false;
              }
            if (isOK == false)
              {
                continue;
              }
            
            // Rows with the same DXF layer name overwrite earlier ones in the map, so the last
            // valid row for a name wins.
            NIFLayer nifLayer = new NIFLayer(StringUtil.parseInt(layerCodeGet), StringUtil.parseInt(keyCodeGet), StringUtil.parseInt(lineCodeGet));
            nifLayers.put(dxfLayerGet, nifLayer);
            
            landReport.report(Reportable.REPORT, "変換設定 レイヤ=" + nifLayer.getLayerCode() + " キーコード=" + nifLayer.getKeyCode() + " ラインタイプ=" + nifLayer.getLineType() + " : DXFレイヤ=[" + dxfLayerGet + "]");
          }
        // A readable file with no valid row is treated like an unreadable one.
        if (nifLayers.isEmpty() == true)
          {
            this.appMediator.showWarningDialog(MENU_NAME, "変換表CSV[" + fileCsv.getAbsolutePath() + "]に有効な指定がありませんでした\n以下の設定でNIFファイルを保存します\n" +
                    " レイヤ=0\n キーコード=0\n ラインタイプ=0");
            return null;
          }
        return nifLayers;
      }
  }
