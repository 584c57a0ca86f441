/*
 * Writes the sheet outlines of the DM files in one folder to a DXF file, a shapefile or both.
 * actionPerformed warns when no license is set, shows the modal dialog and checks that the input
 * folder exists. It then starts a worker thread: process1 wraps the job in the wait cursor, status
 * text, report messages and a progress monitor. process2 builds the output paths, and process3
 * reads each .dm or .kih file into a DataSet of sheet rectangle and sheet number. The DataSet
 * array is then passed to the DXF writer and to the SHP writer. The worker thread still reads text
 * offset, text size and output paths from the shared dialog field after the dialog has closed.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.dm.DMData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 *   図郭DXF保存起動クラス
 */
public class DMSheet2DxfAction extends MeasurableAction {
   private static final long serialVersionUID = 1L; // Serializable用
   /** メニュー名称 */
   public static final String MENU_NAME = "図郭DXF保存";
   /** アプリケーション仲介 */
   private AppMediator appMediator;

   /* ------- ダイアログ関数類 ----------------- */
   /** ダイアログ */
   private DMSheet2DxfDialog dmSheet2DxfDialog;

   /** ダイアログを生成する */
   public DMSheet2DxfAction(AppMediator appMediator0) {
      super(MENU_NAME + "...");
      appMediator = appMediator0;
   }
   /** 起動処理 */
   public void actionPerformed(ActionEvent e) {
      // Prepares the inherited measure state before anything is shown; process1 sets
      // measureProcessDone when the job ends.
      super.measureInitialize();
      // ライセンスが設定されていないか？
      boolean _isLicenseNG = false;
      // A missing license does not stop the run; the flag is passed through to both writers, and
      // the warning says only part of the information is saved.
      if (!AppOpt.isLicenseOK()) {
         appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部の情報しか保存しません");
         _isLicenseNG = true;
      }
      /* ------- ダイアログ表示 ----------------- */
      LandFrame _landFrame = appMediator.getLandFrame();
      // The dialog is built, packed and centred only on the first call. Later calls only reset its
      // OK flag, so the values typed last time stay in the fields.
      if (dmSheet2DxfDialog == null) {
         dmSheet2DxfDialog = new DMSheet2DxfDialog(MENU_NAME, appMediator);
         dmSheet2DxfDialog.initialize();
         dmSheet2DxfDialog.pack();
         dmSheet2DxfDialog.setLocationToCenter(_landFrame);
      } else {
         dmSheet2DxfDialog.initialize();
      }
      // The dialog is modal, so this call blocks until OK or Cancel disposes it; isOK then tells
      // which button was used.
      dmSheet2DxfDialog.setVisible(true);
      if (!dmSheet2DxfDialog.isOK()) {
         return;
      }
      // 入力フォルダ DM
      String _strFolderDm = dmSheet2DxfDialog.getOpenDm();
      File _folderDm = new File(_strFolderDm);
      // Only existence is checked here; a path that is a plain file is caught in process3, where
      // listFiles returns null.
      if (!_folderDm.exists()) {
         appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + _folderDm.getAbsolutePath() + "]がありません");
         return;
      }
      /* ------- 実処理起動 ----------------- */
      process0(_folderDm, _isLicenseNG);
   }

   /** 図郭DXF保存dm実処理
    * @param folderDm 「DMフォルダ」
    * @param isLicenseNG ﾗｲｾﾝｽが設定されていないか？
    */
   private void process0(final File folderDm, final boolean isLicenseNG) {
      Runnable _doWorks = new Runnable() {
         public void run() {
            process1(folderDm, isLicenseNG);
         }
      };
      // 新しいスレッドで実行
      Thread _thread = new Thread(_doWorks);
      // The job runs off the event thread so the dialog can return at once, and the progress
      // monitor can update while files are read.
      _thread.start();
   }

   /** 図郭DXF保存処理
    * @param folderDm 「DMフォルダ」
    * @param isLicenseNG ﾗｲｾﾝｽが設定されていないか？
    */
   private void process1(File folderDm, boolean isLicenseNG) {
      // スタートメッセージ
      Performance _performance = new Performance();
      LandReport _landReport = this.appMediator.getLandReport();
      _landReport.report(Reportable.SEPARATOR, _performance.getMemoryInformation(false));
      _landReport.report(Reportable.REPORT, "図郭DXF保存 開始...");
      LandStatusBar _statusBar = this.appMediator.getLandStatusBar();
      _statusBar.message("図郭DXF保存...");
      LandFrame _landFrame = this.appMediator.getLandFrame();
      // The current cursor is kept so the finally block can restore it on every exit path.
      Cursor _cursor = _landFrame.getCursor();
      _landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      try {
         // The monitor is given this action; process3 updates its measureCountAll,
         // measureCountCurrent and measureString0 fields while reading.
         MonitorMulti _doMulti = new MonitorMulti(this, MENU_NAME);
         _doMulti.spawn(this.appMediator.getLandFrame());
         // メイン処理開始ここから
         process2(folderDm, isLicenseNG);
         // メイン処理終了ここまで
      } catch (java.lang.OutOfMemoryError eMem) {
         // メインメモリ不足の場合
         System.gc();
         // After an out-of-memory error the job is abandoned with a report line and a dialog, but
         // the finally block still writes the closing messages.
         _landReport.report(Reportable.WARNING, "メモリ不足でファイル保存処理を中断しました");
         _landReport.report(Reportable.SEPARATOR, null);
         appMediator.showWarningDialog("メモリ不足で処理を中断しました");
         return;
      } catch (Exception eMem) {
         // Other exceptions are only printed to standard error, and the report gets no error line.
         eMem.printStackTrace();
         return;
      } finally {
         _landFrame.setCursor(_cursor);
         // 終了メッセージ
         _statusBar.message("図郭DXF保存 終了" + " (" + _performance.getMemoryInformation(true) + ")");
         _landReport.report(Reportable.REPORT, "図郭DXF保存 終了");
         _landReport.report(Reportable.SEPARATOR, null);
         _performance.report(_landReport);
         _landReport.report(Reportable.SEPARATOR, _performance.getMemoryInformation(true));
         appMediator.showReportLastRow();
         // This is set inside finally, so the measured process is marked done after success, after
         // out-of-memory and after any other exception.
         measureProcessDone = true;
      }
   }

   /** 出力ファイルの準備
    * @param folderDm 「DMフォルダ」
    * @param isLicenseNG ﾗｲｾﾝｽが設定されていないか？
    */
   private void process2(File folderDm, boolean isLicenseNG) {
      appMediator.popReportPanel();
      File _fileDxf = null;
      // 出力DXFファイル
      String _strSaveDxf = dmSheet2DxfDialog.getSaveDxf();
      // An empty or null path skips that format. If both are empty, process3 still reads every DM
      // file but writes nothing. A name without the extension gets it appended, for example
      // out\sheets becomes out\sheets.dxf.
      if (_strSaveDxf != null && _strSaveDxf.length() > 0) {
         if (!StringUtil.isSameExtension(_strSaveDxf, ".dxf")) {
            _strSaveDxf = _strSaveDxf + ".dxf";
         }
         _fileDxf = new File(_strSaveDxf);
      }
      File _fileShp = null;
      // 出力SHPファイル
      String _strSaveShp = dmSheet2DxfDialog.getSaveShp();
      if (_strSaveShp != null && _strSaveShp.length() > 0) {
         if (!StringUtil.isSameExtension(_strSaveShp, ".shp")) {
            _strSaveShp = _strSaveShp + ".shp";
         }
         _fileShp = new File(_strSaveShp);
      }
      process3(folderDm, _fileDxf, _fileShp, isLicenseNG);
   }

   /**
    * Holds one sheet's rectangle and its sheet number as read from a DM file; these are the only
    * values the writers use.
    */
   private class DataSet {
      Rect2d rect2d;
      String sheetNumber;

      DataSet(Rect2d rect2d0, String sheetNumber0) {
         rect2d = rect2d0;
         sheetNumber = sheetNumber0;
      }
   }

   /** 図郭DXF保存処理
    * @param folderDm 「DMフォルダ」
    * @param fileDxf 「出力DXFファイル」入力ファイル
    * @param fileShp 「出力SHPファイル」入力ファイル
    * @param isLicenseNG ﾗｲｾﾝｽが設定されていないか？
    */
   private void process3(File folderDm, File fileDxf, File fileShp, boolean isLicenseNG) {
      LandReport _landReport = this.appMediator.getLandReport();
      // listFiles returns null when the path is not a directory or cannot be read; both cases get
      // the same warning as an empty folder.
      File[] _listFileDm = folderDm.listFiles();
      if (_listFileDm == null || _listFileDm.length == 0) {
         appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + folderDm.getAbsolutePath() + "]にはファイルがありません");
         return;
      }
      int _countFile = _listFileDm.length;
      // メモリ確保
      List<DataSet> _listDataSet = new ArrayList<DataSet>(_countFile);
      // Progress counts every entry in the folder, including files that are skipped;
      // measureCountCurrent goes from 0 to count-1.
      this.measureCountAll = _countFile;
      for (int i = 0; i < _listFileDm.length; ++i) {
         this.measureCountCurrent = i;
         String _name = _listFileDm[i].getName();
         // 拡張子が dm kih ？
         if (StringUtil.isSameExtension(_name, "dm")
               || StringUtil.isSameExtension(_name, "kih")) {
            measureString0 = _name;
            // Files for which createDmData returns null are skipped without a report line.
            DMData _dmData = DMReadAction.createDmData(_listFileDm[i], appMediator);
            if (_dmData != null) {
               _landReport.report(Reportable.REPORT, "リード " + _listFileDm[i].getAbsolutePath());
               // The rectangle is cloned, so the list keeps its own Rect2d rather than the object
               // held by the DMData.
               Rect2d _rect2d = (Rect2d) _dmData.getSheetRect().clone();
               String _sheetNumber = _dmData.getSheetNumber();
               _listDataSet.add(new DataSet(_rect2d, _sheetNumber));
            }
         }
      }
      if (_listDataSet.isEmpty()) {
         appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + folderDm.getAbsolutePath()
               + "]にはDMファイル(.dm,.kih)がありません");
         return;
      }
      // Copies the list into a typed DataSet array; arraycopy checks each element's type during
      // the copy.
      Object[] _dataSet0 = _listDataSet.toArray();
      DataSet[] _dataSet = new DataSet[_dataSet0.length];
      System.arraycopy(_dataSet0, 0, _dataSet, 0, _dataSet0.length);
      // The two outputs are written one after the other from the same data, so one can be written
      // without the other.
      if (fileDxf != null) {
         processSaveDxf0(_dataSet, fileDxf, isLicenseNG);
      }
      if (fileShp != null) {
         processSaveShp0(_dataSet, fileShp, isLicenseNG);
      }
   }

   /** 図郭DXF保存処理
    * @param dataSet DMデータ情報
    * @param fileDxf 「出力DXFファイル」入力ファイル
    * @param isLicenseNG ﾗｲｾﾝｽが設定されていないか？
    */
   private void processSaveDxf0(DataSet[] dataSet, File fileDxf, boolean isLicenseNG) {
      LandReport _landReport = this.appMediator.getLandReport();
      // The drawing extent is the union of all sheet rectangles, with z set to 0 at both corners.
      Rect2d _dataExtent = new Rect2d();
      for (int i = 0; i < dataSet.length; ++i) {
         _dataExtent.expand(dataSet[i].rect2d);
      }
      Rect3d _extent = new Rect3d(_dataExtent.minX, _dataExtent.minY, 0.0, _dataExtent.maxX, _dataExtent.maxY, 0.0);
      DXFData _dxfData = new DXFData(_extent, fileDxf.getName(), fileDxf.getAbsolutePath());
      // A single layer, "0" with colour 7, receives every outline and every label.
      _dxfData.addLayer("0", 7, 0);
      for (int i = 0; i < dataSet.length; ++i) {
         this.processSaveDxf1(dataSet[i], _dxfData);
      }
      // The save is reported with the sheet count only when writeToFile returns true.
      if (_dxfData.writeToFile(fileDxf.getAbsolutePath(), null, isLicenseNG, _landReport)) {
         _landReport.reportSave(fileDxf, "図郭数=" + dataSet.length);
      }
   }

   /** 図郭DXF保存処理
    * @param dataSet DMデータ情報
    * @param dxfData 保存DXF情報
    */
   private void processSaveDxf1(DataSet dataSet, DXFData dxfData) {
      String _sheetNumber = dataSet.sheetNumber;
      Rect2d rect2d = dataSet.rect2d;
      // Five points trace a closed ring whose last point repeats the first. For minX=0, minY=0,
      // maxX=1000, maxY=750 the order is (0,0), (0,750), (1000,750), (1000,0), (0,0).
      double[] _x = new double[5];
      double[] _y = new double[5];
      double[] _z = new double[5];
      _x[0] = rect2d.minX;
      _y[0] = rect2d.minY;
      _x[1] = rect2d.minX;
      _y[1] = rect2d.maxY;
      _x[2] = rect2d.maxX;
      _y[2] = rect2d.maxY;
      _x[3] = rect2d.maxX;
      _y[3] = rect2d.minY;
      _x[4] = rect2d.minX;
      _y[4] = rect2d.minY;
      for (int i = 0; i < _z.length; ++i) {
         _z[i] = 0.0;
      }
      Polyline3d _polyline = new Polyline3d(5, _x, _y, _z);
      dxfData.addPolyline(_polyline, "0", 7);
      if (_sheetNumber != null) {
         // Spaces are removed before the label is placed, and an empty result writes no text.
         _sheetNumber = StringUtil.removeSpace(_sheetNumber);
         if (_sheetNumber != null && _sheetNumber.length() > 0) {
            // The label sits at the lower-left corner shifted by the offset on both axes. With
            // minX=1000, minY=2000 and offset 50 it lands at (1050,2050), with the dialog's height
            // (default 200) used for both size arguments.
            double _textOffset = this.dmSheet2DxfDialog.getTextOffset();
            double _textSize = this.dmSheet2DxfDialog.getTextSize();
            dxfData.addText(_sheetNumber, "0", rect2d.minX + _textOffset, rect2d.minY + _textOffset, 0.0, _textSize,
                  _textSize, 0.0, false, "0", 7);
         }
      }
   }

   /** 図郭SHP保存処理
    * @param dataSet DMデータ情報
    * @param fileShp 「出力SHPファイル」入力ファイル
    * @param isLicenseNG ﾗｲｾﾝｽが設定されていないか？
    */
   private void processSaveShp0(DataSet[] dataSet, File fileShp, boolean isLicenseNG) {
      String[] fieldName = new String[2];
      char[] fieldType = new char[2];
      int[] fieldLength = new int[2];
      int[] fieldDecimalCount = new int[2];
      fieldName[0] = "ID";
      fieldType[0] = 'C';
      // Both attribute widths are taken from the first sheet number's length; a 9-character number
      // gives width 9 for every record.
      fieldLength[0] = dataSet[0].sheetNumber.length();
      fieldDecimalCount[0] = 0;
      fieldName[1] = "図郭";
      fieldType[1] = 'C';
      fieldLength[1] = dataSet[0].sheetNumber.length();
      fieldDecimalCount[1] = 0;
      int[] _fieldIndexPairID = null;
      int[] _fieldIndexPairCode = null;
      // 5 = ポリゴン
      SHPData _shpData = new SHPData(5, fileShp.getName(), fileShp.getAbsolutePath(), fieldName,
            fieldType, fieldLength, fieldDecimalCount, _fieldIndexPairID, _fieldIndexPairCode,
            this.appMediator.getLandReport());
      // The data is made editable before any record is created or added.
      _shpData.setEditable();
      for (int i = 0; i < dataSet.length; ++i) {
         SHPRecord _shpRecord = _shpData.createNewRecord();
         _shpRecord.setAttributeString(0, dataSet[i].sheetNumber);
         _shpRecord.setAttributeString(1, dataSet[i].sheetNumber);
         Polyline3d _polyline3d = dataSet[i].rect2d.createPolyline3d();
         // Rectangles whose signed area is positive are reversed, so every ring is stored with one
         // orientation; the shapefile format uses clockwise order for outer rings.
         if (_polyline3d.getArea2D() > 0.0) {
            _polyline3d.reverse();
         }
         _shpRecord.addElement(new SHPPolyline(_polyline3d, true, false, _shpRecord));
         _shpData.addRecord(_shpRecord);
      }
      SHPWriteUtil.writeShpPoly(_shpData.getFullName(), _shpData, 0,
            -1, false, appMediator.getLandReport(), isLicenseNG);
   }
}
