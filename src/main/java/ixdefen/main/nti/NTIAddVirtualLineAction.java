/*
 * Runs as a menu action that, after an optional license confirmation and a settings dialog, walks
 * an input folder on a background thread. For each .shp file of a line or polygon type, it groups
 * lines by graphic code and builds a network per group. It keeps the network paths whose two ends
 * lie on the file's scaled rectangle and snaps those ends onto the rectangle outline. Each shape
 * file that passes the checks, of any type, is copied to the output folder. actionPerformed,
 * spawn, process0, process1, process2, process3 and the rectangle overload of process4 call each
 * other in that order, sharing the dialog field for settings and the inherited measure fields for
 * progress and cancellation, while the CSV overload of process4 and process5Poly turn CSV rows
 * into point and polyline records and raise the count fields.
 */
package ixdefen.main.nti;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * フォルダ内のSHPファイルの線から仮想線を作る。
 */
public class NTIAddVirtualLineAction extends MeasurableAction
{
  /**
   * Label used as the menu text, with "..." added by the constructor, and in the start, end and
   * memory-error messages.
   */
  public static final String	MENU_NAME	= "SHP(30秒)へ仮想線を追加";

  /** 許容度 */
  private final static double	TOLERANCE_DEGREE_METER	= 0.001;

  /**
   * Size of the per-code arrays, so graphic codes and grouped indexes must lie in 0..9999 to be
   * stored.
   */
  private final static int		NTI_CODE_SIZE	= 10000;

  /** タイル当たりのセグメント数 */
  private final static int		SEGMENT_PER_TILE	= 30;

  /** 属性 図式コード */
  private final static String	ATTR_NAME_GRAPHIC_CODE	= "図式コード";

  /** 属性 属性01 */
  private final static String	ATTR_NAME_ATTRIBUTE_01	= "属性01";
  private static final String	ENCODING_UTF8	= "UTF8";

  /**
   * Class codes read from column 0 of a CSV row by the CSV overload of process4: HK rows carry
   * intermediate vertices, LA and NA rows start a polyline, and PT rows are single points.
   */
  private final static String	CLASS_HK	= "HK";
  private final static String	CLASS_LA	= "LA";
  private final static String	CLASS_NA	= "NA";
  private final static String	CLASS_PT	= "PT";

  /**
   * Column indexes into a CSV row: point and polyline start coordinates share columns 13/14, the
   * polyline end is at 17/18, and HK rows hold their vertex at columns 1/2.
   */
  private final static int		COLUMN_POINT_X	= 13;
  private final static int		COLUMN_POINT_Y	= 14;
  private final static int		COLUMN_INIT_X	= 13;
  private final static int		COLUMN_INIT_Y	= 14;
  private final static int		COLUMN_TERM_X	= 17;
  private final static int		COLUMN_TERM_Y	= 18;
  private final static int		COLUMN_MID_X	= 1;
  private final static int		COLUMN_MID_Y	= 2;

  /** 付加属性名の先頭文字 */
  final static char ATTR_NAME_PREFIX = '+';

  /**
   * Names of the attributes this action writes on each record it builds from CSV rows.
   */
  private final static String	ATTR_NAME_LIEN_NUMBER	= ATTR_NAME_PREFIX + "行番号";
  private final static String	ATTR_NAME_FIELD_COUNT	= ATTR_NAME_PREFIX + "項目数";
  private final static String	ATTR_NAME_CODE_BIG		= ATTR_NAME_PREFIX + "大分類";
  private final static String	ATTR_NAME_CODE_SMALL	= ATTR_NAME_PREFIX + "分類";
  private final static String	ATTR_NAME_CODE_NAME		= ATTR_NAME_PREFIX + "名称";
  private final static String	ATTR_NAME_CODE_TYPE		= ATTR_NAME_PREFIX + "タイプ";
  private final static String	ATTR_NAME_STD_INF		= ATTR_NAME_PREFIX + "修正";

  /** 点数 */
  private int					countPoint;

  /** 折れ線本数 */
  private int					countPolyline;

  /** 折れ線構成点数 */
  private int					countVertex;

  /** 親 */
  private AppMediator			appMediator;

  /** ダイアログ */
  private NTIAddVirtualLineDialog ntiAddVirtualLineDialog;

//------------------------------------------------------------------------------

  /**
   * コンストラクタ
   */
  public NTIAddVirtualLineAction(AppMediator appMediator)
  {
    super(MENU_NAME + "...");
    // The mediator supplies the frame, report, status bar, dialogs and check panels used by every
    // later step.
    this.appMediator = appMediator;
  }

//------------------------------------------------------------------------------

  /**
   * 実行
   */
  public void actionPerformed(ActionEvent event)
  {
    // Inherited measure state is initialized before anything else, as the same action instance
    // serves every run.
    super.measureInitialize();

    // Stays false when a license is set; becomes true only when the user agrees to continue
    // without one, and the record builders then tag records "std" instead of "inf".
    boolean isStangerd = false;

    // ライセンスが無ければ確認の上で続行する
    if (AppOpt.isLicenseOK() == false)
    {
      String string = MENU_NAME;

      // Declining the confirmation ends the action before the dialog or any work starts.
      if (appMediator.showConfirmDialog(string, "ライセンスが設定されていないので、一部のデータしか保存しません") == false)
        return;

      isStangerd = true;
    }

    LandFrame landFrame = appMediator.getLandFrame();

    // The dialog is built, sized and centred only on first use and kept in the field; later runs
    // only re-initialize it, so every process method reads its settings from this one instance.
    if (ntiAddVirtualLineDialog == null)
    {
      ntiAddVirtualLineDialog = new NTIAddVirtualLineDialog(MENU_NAME, appMediator);

      ntiAddVirtualLineDialog.initialize();

      ntiAddVirtualLineDialog.pack();

      ntiAddVirtualLineDialog.setLocationToCenter(landFrame);
    }
    else ntiAddVirtualLineDialog.initialize();

    ntiAddVirtualLineDialog.show();

    // Any result other than OK leaves without touching the report panel or status bar.
    if (ntiAddVirtualLineDialog.isOK() == false) return;

    appMediator.popReportPanel();

    appMediator.messageToStatusbar(null);

    // The work runs off the event thread so the frame and progress monitor can keep updating.
    spawn(isStangerd);
  }

//------------------------------------------------------------------------------

  /**
   * 別スレッドで処理する
   */
  private void spawn(boolean isStangerd)
  {
    // Copied into a final local so the anonymous Runnable can capture it.
    final boolean standardMode = isStangerd;

    Runnable runnable = new Runnable()
    {
      public void run()
      {
        process0(standardMode);
      }
    };

    (new Thread(runnable)).start();
  }

//------------------------------------------------------------------------------

  /**
   * メモリエラーを捉えるためここで親を引用しておく
   */
  private void process0(boolean isStangerd)
  {
    // The frame and its current cursor are taken before the try so the finally block can restore
    // the cursor even after an OutOfMemoryError.
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor cursor = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try
    {
      (new MonitorMulti(this, MENU_NAME)).spawn(appMediator.getLandFrame());

      // The progress monitor is started first and is given this action, whose measure fields
      // process2 then updates.
      process1(isStangerd);
    }
    catch (OutOfMemoryError error)
    {
      error.printStackTrace();

      // A collection is requested after the error so the report lines and warning dialog below
      // have memory to run.
      System.gc();

      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);

      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    }
    finally
    {
      landFrame.setCursor(cursor);
      // Set in finally so the run counts as done after a normal end, a cancellation or a memory
      // error alike.
      measureProcessDone = true;
    }
  }

//------------------------------------------------------------------------------

  /**
   * 処理全体を実行し結果を報告する
   */
  private void process1(boolean isStangerd)
  {
    Performance performance = new Performance();

    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, MENU_NAME + "開始...");

    appMediator.messageToStatusbar(MENU_NAME + "開始...");

    // pendingErr is passed down to process2; coordErr is handed to the confirm panel as it is.
    CheckInfo pendingErr = new CheckInfo(1000);

    CheckInfo coordErr = new CheckInfo(1000);

    process2(pendingErr, isStangerd);

    if (measureCanceled)
      landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");

    // Clears the second checked list, installs both lists, then brings forward the first panel
    // that has entries, preferring pendingErr.
    appMediator.setCheckInfoChecked2(null);
    appMediator.setCheckInfoChecked1(pendingErr, MENU_NAME);
    appMediator.setCheckInfoConfirm(coordErr);

    if (pendingErr.size() > 0)
      appMediator.popCoordListPanelChecked1();
    else
    if (coordErr.size() > 0)
      appMediator.popCoordListPanelConfirm();

    // Redrawn after the run so the view reflects the newly installed check lists.
    appMediator.updateDraw();
    appMediator.draw2D();

    // Timing and memory figures are reported last, the memory text becoming the separator row.
    performance.report(landReport);
    landReport.report(Reportable.REPORT, MENU_NAME + "終了");
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

    appMediator.messageToStatusbar(MENU_NAME + "終了");

    appMediator.showReportLastRow();
  }

//------------------------------------------------------------------------------

  /**
   * データを保存ファイルに収めていく
   */
  private void process2(CheckInfo checkInfo, boolean isStangerd)
  {
    LandReport landReport = appMediator.getLandReport();
    // A missing input folder ends the run with a warning before any counting, CSV reading or
    // copying.
    File inputFloder = new File(ntiAddVirtualLineDialog.getInputFolderName());
    if (inputFloder.exists() == false)
    {
      landReport.report(Reportable.WARNING, "フォルダ「" + inputFloder.getAbsolutePath() + "]がありません");
      return;
    }

    // listFiles returns null when the path is not a directory or cannot be read, which is reported
    // as a folder without files.
    File[] inputSubFolders = inputFloder.listFiles();
    if (inputSubFolders == null)
    {
      landReport.report(Reportable.WARNING, "フォルダ「" + inputFloder.getAbsolutePath() + "]にファイルがありません");
      return;
    }

    int countSHP = 0;
    // A first pass only counts .shp entries so the progress total is known; e.g. three .shp files
    // give countSHP 3 and progress texts from "1 / 3 name" to "3 / 3 name".
    for (int ii = 0; ii < inputSubFolders.length; ii++)
    {
      final String extSRC = "shp";
      if (StringUtil.isSameExtension(inputSubFolders[ii].getName(), extSRC) == false)
        continue;

      ++countSHP;
    }

    if (countSHP == 0)
    {
      landReport.report(Reportable.WARNING, "フォルダ「" + inputFloder.getAbsolutePath() + "]に.shpファイルがありません");
      return;
    }

    measureCountAll     = countSHP;
    measureCountCurrent = 0;

    // The CSV table maps each graphic code to a type number and names; a null result stops the run
    // before anything is written.
    NTIToShpTable ntiToShpTable = NTIToShpTable.readCsvFile(ntiAddVirtualLineDialog.getInputCsv(), landReport);
    if (ntiToShpTable == null) return;

    File outputFolder = new File(ntiAddVirtualLineDialog.getOutputFolderName());
    // Checked after the table is read, so a missing output folder still ends the run before any
    // file is processed.
    if (outputFolder.exists() == false)
    {
      landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ" + outputFolder.getAbsolutePath() + "がありません");
      return;
    }

    // Reset for each run; only the CSV record builders raise these counters.
    countPoint    = 0;
    countPolyline = 0;
    countVertex   = 0;

    /** 使用された図式コード */
    boolean[] NTIUsedHandleObject = new boolean[NTI_CODE_SIZE];

    //対象ＳＨＰファイル
    for (int ii = 0; ii < inputSubFolders.length; ii++)
    {
      // Cancellation is checked before each file, so the file in progress finishes and later files
      // are neither processed nor copied.
      if (measureCanceled)
        break;

      //シェープファイル
      final String extSRC = "shp";
      if (StringUtil.isSameExtension(inputSubFolders[ii].getName(), extSRC) == false)
        continue;

      // Raised only for .shp entries, matching the total from the first pass.
      ++measureCountCurrent;

      measureString0 = measureCountCurrent + " / " + countSHP + " " + inputSubFolders[ii].getName();

      switch (SHPReader.readShpType(inputSubFolders[ii]))
      {
        // 折れ線・多角形(Z,M付きを含む)は仮想線を作る
        case 3:
        case 5:
        case 13:
        case 15:
        case 23:
        case 25:
          // process3 copies the file itself at its end, so no copy is made here for these types.
          process3(inputSubFolders[ii], ntiToShpTable, outputFolder, NTIUsedHandleObject, false);
          break;

        // その他はそのまま複写する
        default:
          SHPUtil.copyFileStream(inputSubFolders[ii],outputFolder);
          break;
      }
    }
  }

//------------------------------------------------------------------------------

  /**
   * SHPファイルの線から仮想線を作る
   */
  private void process3(File shp, NTIToShpTable ntiToShpTable, File outputFolder, boolean[] usedHandleObject, boolean isStangerd)
  {
    LandReport landReport = appMediator.getLandReport();
    // NTIUtil supplies a rectangle for this file; a null result skips the file, so it is neither
    // processed nor copied.
    Rect2d minRect = NTIUtil.getBLRectangleFromFile(shp, landReport);
    if (minRect == null) return;

    // Scaled by 100000 to match the scaled polylines; e.g. minX 139.25 becomes 13925000, and the
    // 0.001 tolerance is measured in these scaled units.
    Rect2d r2 = new Rect2d(minRect.minX * 100000, minRect.minY * 100000, minRect.maxX * 100000, minRect.maxY * 100000);

    //シェープファイル読込
    SHPData shpData = SHPReadAction.readShpFile(shp, false, appMediator);
    // A failed read returns without copying the file.
    if (shpData == null)
      return;

    boolean isTransXY = ntiAddVirtualLineDialog.isTransXY();

    // The zone number is read only when converting; otherwise it is 0 and not used.
    int coordNumber = (isTransXY) ? ntiAddVirtualLineDialog.getCoordNumber() : 0;

    Rect2d rect = shpData.getFileRect();

    // Unconverted data must lie within 0..180 on X and 0..90 on Y; e.g. maxX 200 fails, the file
    // is reported and it is not copied.
    if (isTransXY == false)
      if (rect.minX < 0 || 180 < rect.maxX || rect.minY < 0 || 90 < rect.maxY)
      {
        landReport.report(Reportable.WARNING, shp + "のデータ範囲は緯度経度の範囲ではありません");
        return;
      }

    //仮想線追加
    SHPPolyline[] shpPolylines = shpData.getPolylineArray();
    // Both arrays are filled lazily: ntiVirtualLine by grouped code, ntiTile by the tile number
    // taken from 属性01.
    NetWork[]          ntiVirtualLine = new NetWork[NTI_CODE_SIZE];
    CheckSegmentTile[] ntiTile        = new CheckSegmentTile[NTI_CODE_SIZE];

    //図式コードごとに線を集める
    for (int ii = 0; ii < shpPolylines.length; ii++)
    {
      int handleObject = shpPolylines[ii].getAttributeInt(ATTR_NAME_GRAPHIC_CODE);
      // Only polylines whose code has table type 3 take part; the rest are left as they are in the
      // copied file.
      if (ntiToShpTable.getGraphicTypeInt(handleObject) != 3)
        continue;

      int arrayIndex = -1;
      int tile = -1;

      // Picks one target per polyline, either a network index in arrayIndex or, for code 1601, a
      // tile in tile, leaving the other at -1.
      switch (handleObject)
      {
        // 3101-3103は3109にまとめる
        case 3101:
        case 3102:
        case 3103:
          arrayIndex = 3109;
          break;

        // 3131-3134は3139にまとめる
        case 3131:
        case 3132:
        case 3133:
        case 3134:
          arrayIndex = 3139;
          break;

        // 属性01をタイル番号とする
        case 1601:
          arrayIndex = -1;
          tile       = shpPolylines[ii].getAttributeInt(ATTR_NAME_ATTRIBUTE_01);
          break;

        default:
          //handleObject／１００で上位の桁のｺｰﾄﾞが取得される
          arrayIndex = handleObject / 100;
          // Drops the last two digits, so e.g. code 2203 goes to network 22 together with
          // 2201..2299, unlike the grouped cases above that keep four-digit indexes.
          break;
      }

      // A network is created on the first polyline of its group, always over the same scaled
      // rectangle.
      if (arrayIndex >= 0)
        if (ntiVirtualLine[arrayIndex] == null)
          ntiVirtualLine[arrayIndex] = new NetWork(r2, 100, SEGMENT_PER_TILE);

      if (tile >= 0)
        if (ntiTile[tile] == null)
        {
          ntiTile[tile] = new CheckSegmentTile(r2, 100, SEGMENT_PER_TILE);
        }

      Polyline3d p = shpPolylines[ii].createPolyline3d();

      // Conversion runs before scaling, so scaling applies to the converted coordinates.
      if (isTransXY)
        p.transformToBL(coordNumber);

      //矩形と同じ100000倍の座標で登録する
      p.scaleXY(100000);

      // Each polyline becomes a link of its group's network; code 1601 lines go only into their
      // tile.
      if (arrayIndex >= 0)
        ntiVirtualLine[arrayIndex].addLink(p.size(), p.getX(), p.getY(), p.getZ(), null);

      if (tile >= 0)
        ntiTile[tile].addPolyline(p.size(), p.getX(), p.getY(), p.getZ(), null);
    }

    //端点が矩形上にある経路を集める
    for (int ii = 0; ii < ntiVirtualLine.length; ii++)
    {
      // Only groups that received at least one polyline are examined.
      if (ntiVirtualLine[ii] == null)
        continue;

      NetPath[] netPath = ntiVirtualLine[ii].getNetPath();
      // A null path list is logged through Chk and that group is skipped.
      if (netPath == null)
        Chk.wrt("NTIAddVirtualLineAction::process3 null natPath for ii="+ii);
      else
      {
        ArrayList<Polyline3d> arraylist = new ArrayList(netPath.length);

        for (int jj=0;jj<netPath.length;jj++)
        {
          Polyline3d p3 = netPath[jj].createPolyline3d();
          Point3d pFirst = p3.getFirstPoint();
          Point3d pLast  = p3.getLastPoint();
          // Paths whose two ends coincide are skipped; the others are kept only when both ends lie
          // on the rectangle within tolerance, and only the first failing end is logged.
          if (Geom2d.isSame(pFirst.x,pFirst.y,pLast.x,pLast.y))
            continue;

            if (r2.isOn(pFirst.x,pFirst.y,TOLERANCE_DEGREE_METER)==false)
		    	Chk.wrt("NTIAddVirtualLineAction::process3 not on init code="+ii+" ii="+jj+" x="+pFirst.x+" y="+pFirst.y+" dist="+r2.getDistance(pFirst.x,pFirst.y));
            else if (r2.isOn(pLast.x,pLast.y,TOLERANCE_DEGREE_METER)==false)
		    	Chk.wrt("NTIAddVirtualLineAction::process3 not on term code="+ii+" ii="+jj+" x="+pLast.x+" y="+pLast.y+" dist="+r2.getDistance(pLast.x,pLast.y));
            else
            	arraylist.add(p3);
        }

        // Groups with no qualifying path make no call to process4.
        if (arraylist.size()==0)
          continue;

        Polyline3d[] plineVirtualLine= new Polyline3d[arraylist.size()];

        // toArray yields Object[], so the elements are copied into a typed array that process4
        // then changes in place.
        Object[] object = arraylist.toArray();
        System.arraycopy(object,0,plineVirtualLine, 0, object.length);


        //端を矩形に合わせる
        process4(r2, ii, plineVirtualLine);
      }
    }//for

    //出力フォルダへ複写する
    SHPUtil.copyFileStream(shp, outputFolder);

  		// Shows the newest report row after each file.
  		appMediator.showReportLastRow();
  }

//------------------------------------------------------------------------------

  /**
   * ネットワークの端を矩形の最近点へ移す
   */
  private void process4(Rect2d r2, int code, Polyline3d[] plineVirtualLine)
  {
    // The rectangle outline as a polyline, the target for both ends of every path.
    Polyline3d pl = r2.createPolyline3d();
    for (int ii=0;ii<plineVirtualLine.length;ii++)
    {
        Point3d pFirst = plineVirtualLine[ii].getFirstPoint();
        Point3d pLast  = plineVirtualLine[ii].getLastPoint();

        // getNearestPoint returns success and leaves its point in the static
        // Geom2d.intersectionX/Y, so they must be read right after the call before another Geom2d
        // call overwrites them; e.g. a start at x 13925000.0004 on the left edge moves to x
        // 13925000.
        if (Geom2d.getNearestPoint(pFirst.x,pFirst.y,pl.size(),pl.getX(),pl.getY()))
          plineVirtualLine[ii].setXY(0,Geom2d.intersectionX,Geom2d.intersectionY);
        else
          ErrorLog.println("NTIAddVirtualLineAction::process4 fail get foot 0");

        // Same for the last vertex, at index size()-1; a failure leaves that end where it was.
        if (Geom2d.getNearestPoint(pLast.x,pLast.y,pl.size(),pl.getX(),pl.getY()))
          plineVirtualLine[ii].setXY(plineVirtualLine[ii].size()-1,Geom2d.intersectionX,Geom2d.intersectionY);
        else
          ErrorLog.println("NTIAddVirtualLineAction::process4 fail get foot 0");
    }
  }

//------------------------------------------------------------------------------

  /**
   * CSVの各行を点と折れ線のレコードに変換する
   * 13;点座標（Ｘ）
   * 14;点座標（Ｙ）
   */
  private void process4(CSVData csvData, NTIToShpTable ntiToShpTable, SHPData shpData,
                        SHPData polyData, boolean[] usedHandleObject, boolean isStangerd)
  {
    LandReport landReport = appMediator.getLandReport();

    boolean isTransBL = ntiAddVirtualLineDialog.isTransBL();
    boolean isTransXY = ntiAddVirtualLineDialog.isTransXY();
    int coordinateNumber = ntiAddVirtualLineDialog.getCoordNumber();


    // startRow is the LA/NA row of the polyline being collected, -1 when none; hkRow is the latest
    // HK row after it.
    int startRow = -1;
    int hkRow    = -1;

    int rows = csvData.getRowCount();
    // Rows are walked once and a polyline is emitted only when the next LA, NA or PT row arrives
    // or after the loop, so all its HK rows are seen first; e.g. rows LA, HK, HK, PT emit a
    // polyline from rows 0..2 at row 3, then the point.
    for (int rowIndex=0;rowIndex<rows;rowIndex++)
    {
      String[] stringHeat = csvData.getString(rowIndex);
      // Null rows are skipped silently; an empty class code is logged and skipped.
      if (stringHeat==null) continue;

      String classCode    = stringHeat[0];
      if (classCode==null || classCode.length()==0)
      {
        Chk.wrt("NTIAddVirtualLineAction::process4 null classCode "+csvData.getFileName());
        continue;
      }

      // Matching here is exact and case-sensitive, while process5Poly accepts LA and NA ignoring
      // case.
      if (classCode.compareTo(CLASS_HK)==0)
        hkRow = rowIndex;

      else if (classCode.compareTo(CLASS_LA)==0)
      {
        // A pending polyline is emitted before the new start row replaces it.
        if (startRow>=0)
        {
          process5Poly(csvData,startRow,hkRow,ntiToShpTable,polyData,usedHandleObject,isStangerd);

          startRow = -1;
          int initCol = -1;
        }

        startRow = rowIndex;
        hkRow    = -1;
      }

      else if (classCode.compareTo(CLASS_NA)==0)
      {
        if (startRow>=0)
        {
          process5Poly(csvData,startRow,hkRow,ntiToShpTable,polyData,usedHandleObject,isStangerd);

          startRow = -1;
          int initCol = -1;
        }

        startRow = rowIndex;
        hkRow    = -1;
      }

      else if (classCode.compareTo(CLASS_PT)==0)
      {
        if (startRow>=0)
        {
          process5Poly(csvData,startRow,hkRow,ntiToShpTable,polyData,usedHandleObject,isStangerd);

          startRow = -1;
          hkRow    = -1;
        }

        // Rows with 14 or fewer fields lack the Y column and yield no record.
        if (stringHeat.length<=COLUMN_POINT_Y)
          continue;

        double[] coordinate = NTIUtil.getCoorinateDouble(
          stringHeat[COLUMN_POINT_X],stringHeat[COLUMN_POINT_Y],false,
          isTransBL,isTransXY,coordinateNumber);

        // A row whose coordinates cannot be read yields no record.
        if (coordinate==null)
          continue;

        String[] allLine = NTIUtil.getStringForSaveShp(stringHeat,shpData);
        SHPRecord shpRecord = new SHPRecord(allLine,shpData);

        // Row numbers are stored 1-based.
        shpRecord.setAttributeInt(ATTR_NAME_LIEN_NUMBER, rowIndex+1);
        shpRecord.setAttributeInt(ATTR_NAME_FIELD_COUNT, stringHeat.length);

        int handleObeject = shpRecord.getAttributeInt(ATTR_NAME_GRAPHIC_CODE);
        // Codes outside 0..9999 are not marked, but they still get the table lookups below.
        if (handleObeject>=0&&handleObeject<usedHandleObject.length)
          usedHandleObject[handleObeject] = true;

        shpRecord.setAttributeString(ATTR_NAME_CODE_BIG,ntiToShpTable.getGraphicBig(handleObeject, landReport));
        shpRecord.setAttributeString(ATTR_NAME_CODE_SMALL,ntiToShpTable.getGraphicSmall(handleObeject, landReport));
        shpRecord.setAttributeString(ATTR_NAME_CODE_NAME,ntiToShpTable.getGraphicName(handleObeject, landReport));
        shpRecord.setAttributeString(ATTR_NAME_CODE_TYPE,ntiToShpTable.getGraphicTypeString(handleObeject, landReport));
        shpRecord.setAttributeString(ATTR_NAME_STD_INF,isStangerd?"std":"inf");

        // The point gets Z -999.0 and is attached to its record before the record is added to
        // shpData.
        SHPPoint shpPoint = new SHPPoint(
          coordinate[0], coordinate[1], -999.0, false, false, shpRecord);

        shpRecord.addElement(shpPoint);

        shpData.addRecord(shpRecord);

        ++countPoint;
      }
      else
        Chk.wrt("NTIAddVirtualLineAction::process4 unknown classCode=["+classCode+"]");
    }

    // Emits the last polyline once the rows run out.
    if (startRow>=0)
    {
      process5Poly(csvData,startRow,hkRow,ntiToShpTable,polyData,usedHandleObject,isStangerd);

      startRow = -1;
      int initCol = -1;
    }

  }

//------------------------------------------------------------------------------

  /**
   * 折れ線オブジェクトをレコードに追加する
   */
  private void process5Poly(CSVData csvData, int startRow, int hkRow,
                            NTIToShpTable ntiToShpTable, SHPData polyData,
                            boolean[] usedHandleObject,
                            boolean isStangerd)
  {
    // Nothing is built when there is no pending start row.
    if (startRow<0) return;

    String[] stringLANA = csvData.getString(startRow);
    if (stringLANA==null || stringLANA.length==0)
    {
      ErrorLog.println("NTIAddVirtualLineAction::process5Poly null stringlANA");
      return;
    }

    // Only an LA or NA row can start a polyline; anything else is logged and dropped.
    if (stringLANA[0].compareToIgnoreCase(CLASS_LA)!=0
        && stringLANA[0].compareToIgnoreCase(CLASS_NA)!=0)
    {
      ErrorLog.println("NTIAddVirtualLineAction::process5Poly stringLANA[0]=["+stringLANA[0]+"]");
      return;
    }

    LandReport landReport = appMediator.getLandReport();
    boolean isTransBL    = ntiAddVirtualLineDialog.isTransBL();
    boolean isTransXY    = ntiAddVirtualLineDialog.isTransXY();
    int coordinateNumber = ntiAddVirtualLineDialog.getCoordNumber();

    // 始点・終点の2点にHK行の中間点を加える
    int coordN = (hkRow>0) ? (hkRow-startRow+2) : 2;

    if (coordN<0)
    {
      ErrorLog.println("NTIAddVirtualLineAction::process5Poly coordN="+coordN);
      return;
    }

    // coordN counts start and end plus one vertex per row from startRow+1 to hkRow; e.g. startRow
    // 5 and hkRow 7 give 7-5+2 = 4 slots (start, rows 6 and 7, end), and with no HK row it is 2.
    double[] coordinateX = new double[coordN];
    double[] coordinateY = new double[coordN];

    double[] coordinateINIT = NTIUtil.getCoorinateDouble(
      stringLANA[COLUMN_INIT_X],stringLANA[COLUMN_INIT_Y],false,
      isTransBL,isTransXY,coordinateNumber);

    double[] coordinateTERM = NTIUtil.getCoorinateDouble(
      stringLANA[COLUMN_TERM_X],stringLANA[COLUMN_TERM_Y],false,
      isTransBL,isTransXY,coordinateNumber);

    // A missing start or end coordinate drops the whole polyline without a record.
    if (coordinateINIT==null || coordinateTERM==null)
      return;

    coordinateX[0] = coordinateINIT[0];
    coordinateY[0] = coordinateINIT[1];

    // The end point takes the last slot before the midpoints are filled, so midpoints occupy
    // indexes 1..coordN-2.
    coordinateX[coordN-1] = coordinateTERM[0];
    coordinateY[coordN-1] = coordinateTERM[1];

    if (hkRow>0)
    {
      int iirow = startRow+1;
      int index = 1;
      while (iirow<=hkRow)
      {
        // Each row from startRow+1 to hkRow is read as a vertex row at columns 1 and 2.
        String[] stringHK = csvData.getString(iirow);

        double[] coordinateMID = NTIUtil.getCoorinateDouble(
          stringHK[COLUMN_MID_X],stringHK[COLUMN_MID_Y],false,
          isTransBL,isTransXY,coordinateNumber);

        // One unreadable midpoint drops the whole polyline without a record.
        if (coordinateMID==null)
          return;

        coordinateX[index] = coordinateMID[0];
        coordinateY[index] = coordinateMID[1];

        ++iirow;
        ++index;
      }
    }

    Polyline3d polyline = new Polyline3d(coordN,coordinateX,coordinateY);

    String[] allLine = NTIUtil.getStringForSaveShp(stringLANA,polyData);
    SHPRecord shpRecord = new SHPRecord(allLine,polyData);

    shpRecord.setAttributeInt(ATTR_NAME_LIEN_NUMBER, startRow+1);
    shpRecord.setAttributeInt(ATTR_NAME_FIELD_COUNT, stringLANA.length);

    // The code is read back from the record built from the row, then used for marking and table
    // lookups as for points.
    int handleObeject = shpRecord.getAttributeInt(ATTR_NAME_GRAPHIC_CODE);

    if (handleObeject>=0&&handleObeject<usedHandleObject.length)
      usedHandleObject[handleObeject] = true;

    shpRecord.setAttributeString(ATTR_NAME_CODE_BIG,ntiToShpTable.getGraphicBig(handleObeject, landReport));
    shpRecord.setAttributeString(ATTR_NAME_CODE_SMALL,ntiToShpTable.getGraphicSmall(handleObeject, landReport));
    shpRecord.setAttributeString(ATTR_NAME_CODE_NAME,ntiToShpTable.getGraphicName(handleObeject, landReport));
    shpRecord.setAttributeString(ATTR_NAME_CODE_TYPE,ntiToShpTable.getGraphicTypeString(handleObeject, landReport));
    shpRecord.setAttributeString(ATTR_NAME_STD_INF,isStangerd?"std":"inf");

    SHPPolyline shpPolyline = new SHPPolyline(polyline, false, false, shpRecord);

    shpRecord.addElement(shpPolyline);

    polyData.addRecord(shpRecord);

    // Counted only after the record is added; countVertex includes the start and end points.
    ++countPolyline;
    countVertex += coordN;
  }

}

//------------------------------------------------------------------------------
