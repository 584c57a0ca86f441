/*
 * Assigns compartment (林班), sub-compartment (小班) and branch (枝番) numbers to the polygons of a
 * stand shapefile, using a cadastral (地籍) shapefile, and for code 6 also an old-management
 * shapefile, to decide which stands share a number. actionPerformed reads the dialog and sets the
 * prefecture field, then spawns a worker thread that runs process0, process1, process2 and
 * process3 in turn. process3 stores an inside point on each stand record's temporary slot and
 * matches those points against cadastral polygons indexed in a RectChecker. It sorts the resulting
 * units with DataSet0, then writes numbers through processRinpan, processShouhan0/1 and
 * processEdabann0/1, or hands the batch to the Wakayama and Miyazaki classes. The prefecture code
 * drives the switches on field names and formats, and maxBranchNumber and consecutiveConfirm are
 * instance fields shared by the stages of one batch.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.RectChecker;
import ixdefen.check.TextPlacing;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.FmtExponent;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 林班・小班・枝番設定。
 */
public class ForestNumberAction extends MeasurableAction
{
  /* メニュー名 */

  private static final String MENU_NAME = "林班・小班・枝番設定";

  /* 属性名 */

  private static final String NAME_CHIBAN = "地番";

  /**
   * Cadastral land-category name field, checked in createRectCheckerGroup for code 39 and in the
   * default case there.
   */
  private static final String NAME_CHIMOKU_MEISYOU = "地目名称";

  /**
   * Cadastral land-category field, required for codes 21, 30 and 38 so that river candidates can
   * be filtered out.
   */
  private static final String NAME_CHIMOKU = "地目";

  private static final String NAME_RINPAN = "林班";

  private static final String NAME_SHOUHANBANGOU = "小班番号";

  /**
   * Optional second-level compartment field that code 21 fills from the dialog when the stand
   * table has it.
   */
  private static final String NAME_JUN_RINPAN = "準林班";

  /* 1タイルあたりの矩形数 */

  private static final int RECTANGLE_PER_TILE = 10;

  /* 並べ替えに使うメッシュ幅 */

  private static final double MESH_SIZE = 100.0;

  private static final boolean SINGLE_NULL = false;

  /* 小班順 */

  private static final int SHOHAN_ORDER_ZONE_NORTH = 0;

  /**
   * Zone orders cut one coordinate into MESH_SIZE bands and order by the other coordinate inside
   * each band; point orders compare a single raw coordinate.
   */
  private static final int SHOHAN_ORDER_ZONE_WEST = 1;

  private static final int SHOHAN_ORDER_POINT_NORTH = 2;

  private static final int SHOHAN_ORDER_POINT_WEST = 3;

  /* 枝番順 */

  private static final int BRANCH_ORDER_AREA = 0;

  /**
   * Branch orders follow the sub-compartment orders, plus an area order that puts the largest
   * polygon first.
   */
  private static final int BRANCH_ORDER_ZONE_NORTH = 1;

  private static final int BRANCH_ORDER_ZONE_WEST = 2;

  private static final int BRANCH_ORDER_POINT_NORTH = 3;

  private static final int BRANCH_ORDER_POINT_WEST = 4;

  /* 枝番の桁数 */

  private static final int DIGIT_2 = 2;

  private static final int DIGIT_3 = 3;

  /* 配列の添え字 */

  private static final int ARRAY_INDEX_0 = 0;

  /**
   * In each pair built by getRinpanNumber, index 0 holds the compartment and index 1 holds the
   * sub-compartment, or NUMBER_ALL_CHILD when only a compartment was given.
   */
  private static final int ARRAY_INDEX_1 = 1;

  /* 対象部分指定で小班を指定しないときの値 */

  private static final int NUMBER_ALL_CHILD = -1;

  /* The App. mediator.*/

  private AppMediator appMediator;

  /* The forest number dialog.*/

  private ForestNumberDialog forestNumberDialog;

  /* The prefecture.*/

  private int prefecture = 43;

  /* The consecutive confirm.*/

  private int consecutiveConfirm;

  /* The max branch number.*/

  private int maxBranchNumber;

  /* Constructor.*/

  public ForestNumberAction(AppMediator appMediator)
  {
    // The menu label gets a trailing ellipsis because choosing the item opens a dialog before
    // anything runs.
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  /* Action event.*/

  @Override
  public void actionPerformed(ActionEvent e)
  {
    super.measureInitialize();
    SHPData[] shpDataArray = appMediator.getShpDataArray();
    // Nothing can be numbered without loaded shape data, so the action warns and stops.
    if (shpDataArray == null)
    {
      appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
      return;
    }

    // The stand file and the cadastral file are picked from this one array by separate dialog
    // indices, so at least two files must be loaded.
    if (shpDataArray.length < 2)
    {
      appMediator.showWarningDialog(MENU_NAME,
              "複数のシェープデータ(小班と地籍)が必要です");
      return;
    }

    // The file names fill the dialog's selectors, so an index the dialog returns points straight
    // back into shpDataArray.
    String[] ss = new String[shpDataArray.length];
    for (int i = 0; i < shpDataArray.length; i++)
    {
      ss[i] = shpDataArray[i].getFileName();
    }

    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built and centred only once and then reused; initialize is called on every run
    // so its lists follow the files loaded now.
    if (forestNumberDialog == null)
    {
      forestNumberDialog = new ForestNumberDialog(MENU_NAME, appMediator);
      forestNumberDialog.initialize(ss);
      forestNumberDialog.pack();
      forestNumberDialog.setLocationToCenter(landFrame);
    }
    else
    {
      forestNumberDialog.initialize(ss);
    }

    forestNumberDialog.show();
    // Cancelling the dialog leaves every record untouched.
    if (!forestNumberDialog.isOK())
    {
      return;
    }

    // The selected option becomes the numeric code in the prefecture field, which every later
    // switch reads; an unexpected state is logged and falls back to 43.
    if (forestNumberDialog.isPrefecture05Akita())
    {
      prefecture = 5;
    }
    else if (forestNumberDialog.isPrefecture06Yamagata())
    {
      prefecture = 6;
    }
    else if (forestNumberDialog.isPrefecture21Gifu())
    {
      prefecture = 21;
    }
    else if (forestNumberDialog.isPrefecture30Wakayama())
    {
      prefecture = 30;
    }
    else if (forestNumberDialog.isPrefecture34Hiroshima())
    {
      prefecture = 34;
    }
    else if (forestNumberDialog.isPrefecture36Tokushima())
    {
      prefecture = 36;
    }
    else if (forestNumberDialog.isPrefecture38Ehime())
    {
      prefecture = 38;
    }
    else if (forestNumberDialog.isPrefecture39Kouchi())
    {
      prefecture = 39;
    }
    else if (forestNumberDialog.isPrefecture41Saga())
    {
      prefecture = 41;
    }
    else if (forestNumberDialog.isPrefecture42Nagasaki())
    {
      prefecture = 42;
    }
    else if (forestNumberDialog.isPrefecture43Kumamoto())
    {
      prefecture = 43;
    }
    else if (forestNumberDialog.isPrefecture45Miyazaki())
    {
      prefecture = 45;
    }
    else if (forestNumberDialog.isPrefecture46Kagoshima())
    {
      prefecture = 46;
    }
    else
    {
      ErrorLog.println("ForestNumberAction::actionPerformed unknown prefecture");
      prefecture = 43;
    }

    // The dialog indices choose which loaded file plays the cadastral role and which plays the
    // stand role.
    SHPData shpDataChiseki = shpDataArray[forestNumberDialog.getIndexChiseki()];
    SHPData shpDataShouhan = shpDataArray[forestNumberDialog.getIndexShouhan()];
    SHPData shpDataSegyouOld = null;
    // Only codes 6, 30 and 45 read an old-management file; every other code passes null down the
    // chain.
    switch (prefecture)
    {
      case 6:
      case 30:
      case 45:
        shpDataSegyouOld = shpDataArray[forestNumberDialog.getIndexSegyouOld()];
        break;
      default:
        shpDataSegyouOld = null;
        break;
    }

    // The status bar is cleared and the report panel brought forward before the worker starts
    // writing to them.
    appMediator.messageToStatusbar(null);
    appMediator.popReportPanel();
    spawn(shpDataShouhan, shpDataChiseki, shpDataSegyouOld);
  }

  /**
   * スレッド起動
   *
   * @param shpDataShouhan   小班ＳＨＰ
   * @param shpDataChiseki   地籍ＳＨＰ
   * @param shpDataSegyouOld 旧施業ＳＨＰ
   */
  private void spawn(final SHPData shpDataShouhan, final SHPData shpDataChiseki,
                     final SHPData shpDataSegyouOld)
  {
    // The numbering work runs off the caller's thread, so the dialogs, reports and redraws that
    // follow are all issued from this worker.
    Runnable o = new Runnable()
    {
      @Override
      public void run()
      {
        process0(shpDataShouhan, shpDataChiseki, shpDataSegyouOld);
      }
    };

    // A fresh plain thread is started on every run; nothing here stops a second run from starting
    // while one is still going.
    Thread t = new Thread(o);
    t.start();
  }

  /**
   * 進捗表示を出して処理を実行し、メモリ不足を処理する
   *
   * @param shpDataShouhan   小班ＳＨＰ
   * @param shpDataChiseki   地籍ＳＨＰ
   * @param shpDataSegyouOld 旧施業ＳＨＰ
   */
  private void process0(SHPData shpDataShouhan, SHPData shpDataChiseki,
                        SHPData shpDataSegyouOld)
  {
    // The current cursor is saved so the finally block can put it back whatever way the run ends.
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor cursor = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try
    {
      // The monitor is handed this action; the later stages keep updating its measureString and
      // measureCount fields as they loop.
      MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
      monitorMulti.spawn(appMediator.getLandFrame());

      process1(shpDataShouhan, shpDataChiseki, shpDataSegyouOld);
    }
    catch (OutOfMemoryError e)
    {
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME
              + "が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    }
    finally
    {
      // The cursor is restored and the run is flagged done whether it finished, was cancelled or
      // failed for lack of memory.
      landFrame.setCursor(cursor);
      measureProcessDone = true;
    }
  }

  /**
   * 林班・小班・枝番設定本体
   *
   * @param shpDataShouhan   小班ＳＨＰ
   * @param shpDataChiseki   地籍ＳＨＰ
   * @param shpDataSegyouOld 旧施業ＳＨＰ
   */
  private void process1(SHPData shpDataShouhan, SHPData shpDataChiseki,
                        SHPData shpDataSegyouOld)
  {

    // The Performance object is created first so its report at the end covers the whole run.
    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
    appMediator.messageToStatusbar(MENU_NAME + "開始...");

    // checkInfoChecked1 gathers problems and grouping notes, and checkInfoConfirm gathers one
    // entry for each number that changed; both start with room for 100 entries.
    CheckInfo checkInfoChecked1 = new CheckInfo(100);
    CheckInfo checkInfoConfirm = new CheckInfo(100);

    // The GeoStateEdit is the undo unit: processRinpan stores each record's prior state into its
    // pre-state before changing anything.
    Vector3d offsetVector3d = appMediator.getOffsetVector();
    GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector3d);
    GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
    process2(shpDataShouhan, shpDataChiseki, shpDataSegyouOld,
            checkInfoChecked1, checkInfoConfirm, geoStateEdit);

    if (measureCanceled)
    {
      landReport.report(Reportable.REPORT,
              "処理を途中でキャンセルしました");
    }

    performance.report(landReport);
    landReport.report(Reportable.REPORT, MENU_NAME + "終了");
    landReport.report(Reportable.SEPARATOR,
            performance.getMemoryInformation(true));
    appMediator.messageToStatusbar(MENU_NAME + "終了");
    // The check lists are published only for a run that was not cancelled; when both have entries,
    // the confirm list is the one that pops up.
    if (!measureCanceled)
    {
      appMediator.setCheckInfoChecked2(null);
      appMediator.setCheckInfoChecked1(checkInfoChecked1, MENU_NAME);
      appMediator.setCheckInfoConfirm(checkInfoConfirm);
      if (checkInfoConfirm.size() > 0)
      {
        appMediator.popCoordListPanelConfirm();
      }
      else if (checkInfoChecked1.size() > 0)
      {
        appMediator.popCoordListPanelChecked1();
      }
    }

    appMediator.showReportLastRow();

    // The undo edit is closed and registered even after a cancel, so partly written numbers can
    // still be undone.
    geoStateEdit.end();
    appMediator.addUndoableEdit(geoStateEdit, false);
    appMediator.getSelectManager().updateInfo();
    appMediator.draw2D();
    appMediator.updateDraw();
  }

  /**
   * process2
   *
   * @param shpDataShouhan   小班ＳＨＰ
   * @param shpDataChiseki   地籍ＳＨＰ
   * @param shpDataSegyouOld 旧施業ＳＨＰ
   * @param checkInfoChecked1 CheckInfo
   * @param checkInfoConfirm CheckInfo
   * @param geoStateEdit    履歴
   */
  private void process2(SHPData shpDataShouhan,
                        SHPData shpDataChiseki,
                        SHPData shpDataSegyouOld,
                        CheckInfo checkInfoChecked1,
                        CheckInfo checkInfoConfirm,
                        GeoStateEdit geoStateEdit)
  {
    LandReport landReport = appMediator.getLandReport();
    // The chosen code is written to the report; an unknown code stops before any record is read or
    // changed.
    switch (prefecture)
    {
      case 5:
        landReport.report(Reportable.REPORT, "都道府県 : 秋田県");

        break;
      case 6:
        landReport.report(Reportable.REPORT, "都道府県 : 山形県");

        break;
      case 21:
        landReport.report(Reportable.REPORT, "都道府県 : 岐阜県");

        break;
      case 30:
        landReport.report(Reportable.REPORT, "都道府県 : 和歌山県");

        break;
      case 34:
        landReport.report(Reportable.REPORT, "都道府県 : 広島県");

        break;
      case 36:
        landReport.report(Reportable.REPORT, "都道府県 : 徳島県");

        break;
      case 38:
        landReport.report(Reportable.REPORT, "都道府県 : 愛媛県");

        break;
      case 39:
        landReport.report(Reportable.REPORT, "都道府県 : 高知県");

        break;
      case 41:
        landReport.report(Reportable.REPORT, "都道府県 : 佐賀県");

        break;
      case 42:
        landReport.report(Reportable.REPORT, "都道府県 : 長崎県");

        break;
      case 43:
        landReport.report(Reportable.REPORT, "都道府県 : 熊本県");

        break;
      case 45:
        landReport.report(Reportable.REPORT, "都道府県 : 宮崎県");

        break;
      case 46:
        landReport.report(Reportable.REPORT, "都道府県 : 鹿児島県");

        break;
      default:
        landReport.report(Reportable.REPORT, "都道府県 : 不明");
        return;
    }

    // Despite its name this array holds the alive records of the stand file, which both the
    // partial and the whole-target paths start from.
    SHPRecord[] shpRecordArrayChiseki = shpDataShouhan.getRecordArrayAlive();
    if (shpRecordArrayChiseki == null)
    {
      appMediator.showWarningDialog(MENU_NAME, shpDataShouhan.getFileName()
              + "にはレコードがありません");
      return;
    }

    // A clone of the stand file's bounds is passed on so that only cadastral records whose boxes
    // meet it are indexed.
    Rect2d rectChiseki = (Rect2d) shpDataShouhan.getFileRect().clone();

    // The cadastral index may come back null, for example when a required field is missing;
    // process3 then numbers every stand on its own.
    RectChecker rectCheckerGroup = createRectCheckerGroup(shpDataChiseki,
            rectChiseki, checkInfoChecked1);

    // Only code 6 builds the second index, from the old-management file, and only when that file
    // was given.
    RectChecker rectCheckerSgyouOld = null;
    switch (prefecture)
    {
      case 6:
        if (shpDataSegyouOld != null)
        {
          rectCheckerSgyouOld = createRectCheckerSgyouOld(shpDataSegyouOld,
                  (Rect2d) shpDataShouhan.getFileRect().clone(),
                  checkInfoChecked1);
        }
        break;
      default:
        break;
    }

    // In partial mode the dialog text names the compartments, and optionally sub-compartments, to
    // number; a parse failure ends the run after the report warning.
    if (forestNumberDialog.isTargetPart())
    {
      int[][] ii = getRinpanNumber();
      if (ii == null)
      {
        return;
      }

      for (int i = 0; i < ii.length; i++)
      {
        // The compartment's records are pulled out; null means either no match or a missing field,
        // and the else branch reports zero records.
        SHPRecord[] shpRecordArrayKeresei = extractRecordRinpan(
                shpRecordArrayChiseki, ii[i]);
        if (shpRecordArrayKeresei != null)
        {
          // For code 45 the second number is turned back into its katakana sign so the report line
          // shows the value as the data stores it.
          switch (prefecture)
          {
            case 45:
              if (ii[i][ARRAY_INDEX_1] == NUMBER_ALL_CHILD)
              {
                landReport.report(Reportable.REPORT,
                        shpDataShouhan.getFileName() + "のRINPAN="
                                + ii[i][ARRAY_INDEX_0] + "のレコード数="
                                + shpRecordArrayKeresei.length);
              }
              else
              {
                char kigou = StringUtil
                        .getFullKatakanaNumber(ii[i][ARRAY_INDEX_1]);

                landReport.report(Reportable.REPORT,
                        shpDataShouhan.getFileName() + "のRINPAN="
                                + ii[i][ARRAY_INDEX_0] + " SHOKIGOU=" + kigou
                                + "のレコード数=" + shpRecordArrayKeresei.length);
              }
              break;
            default:
              if (ii[i][ARRAY_INDEX_1] == NUMBER_ALL_CHILD)
              {
                landReport.report(Reportable.REPORT,
                        shpDataShouhan.getFileName() + "の林班="
                                + ii[i][ARRAY_INDEX_0] + "のレコード数="
                                + shpRecordArrayKeresei.length);
              }
              else
              {
                landReport.report(Reportable.REPORT,
                        shpDataShouhan.getFileName() + "の林班="
                                + ii[i][ARRAY_INDEX_0] + " 小班="
                                + ii[i][ARRAY_INDEX_1] + "のレコード数="
                                + shpRecordArrayKeresei.length);
              }
              break;
          }

          // For codes 6, 39 and 45 a whole compartment is split by sub-compartment and each part
          // goes through process3 on its own, so numbering restarts from the dialog's start values
          // for every part.
          switch (prefecture)
          {
            case 6:
            case 39:
            case 45:
              if (ii[i][ARRAY_INDEX_1] == NUMBER_ALL_CHILD)
              {
                // The distinct sub-compartment values come back sorted ascending, so the parts are
                // processed in that order.
                int[] shouhanNumbers = listupShouhanNumber(shpRecordArrayKeresei);
                if (shouhanNumbers != null)
                {
                  for (int jj = 0; jj < shouhanNumbers.length; jj++)
                  {
                    SHPRecord[] shpRecordsKeresei = extractRecordShouhan(
                            shpRecordArrayKeresei, shouhanNumbers[jj]);
                    if (shpRecordsKeresei != null)
                    {
                      // Temporary slots are cleared before each batch because process3 stores
                      // inside points there and later reads them back as sort and location keys.
                      shpDataShouhan.clearTemporary();
                      process3(shpRecordsKeresei, rectCheckerGroup,
                              rectCheckerSgyouOld, shpDataSegyouOld, false,
                              checkInfoChecked1, checkInfoConfirm, geoStateEdit);
                    }
                    else
                    {
                      landReport.report(Reportable.WARNING,
                              shpDataShouhan.getFileName() + "の林班="
                                      + ii[i][ARRAY_INDEX_0] + ",小班=" + shouhanNumbers[jj]
                                      + "のレコードが特定できません");
                    }
                  }
                }
                else
                {
                  landReport.report(Reportable.WARNING,
                          shpDataShouhan.getFileName() + "の林班="
                                  + ii[i][ARRAY_INDEX_0] + "について小班が特定できません");
                }
              }
              else
              {
                if (shpRecordArrayKeresei != null)
                {
                  shpDataShouhan.clearTemporary();
                  process3(shpRecordArrayKeresei, rectCheckerGroup,
                          rectCheckerSgyouOld, shpDataSegyouOld, false,
                          checkInfoChecked1, checkInfoConfirm, geoStateEdit);
                }
                else
                {
                  landReport.report(Reportable.WARNING,
                          shpDataShouhan.getFileName() + "の林班="
                                  + ii[i][ARRAY_INDEX_0] + ",小班="
                                  + ii[i][ARRAY_INDEX_1]
                                  + "のレコードが特定できません");
                }
              }
              break;
            default:
              // Other codes number the whole extracted set in one process3 call, whether or not a
              // sub-compartment was named.
              shpDataShouhan.clearTemporary();
              process3(shpRecordArrayKeresei,
                      rectCheckerGroup,
                      rectCheckerSgyouOld,
                      shpDataSegyouOld,
                      false,
                      checkInfoChecked1,
                      checkInfoConfirm,
                      geoStateEdit);
              break;
          }
        }
        else
        {
          // A selection that matched nothing is reported as zero records and is not processed.
          if (ii[i][ARRAY_INDEX_1] == NUMBER_ALL_CHILD)
          {
            landReport.report(Reportable.REPORT,
                    shpDataShouhan.getFileName() + "の林班="
                            + ii[i][ARRAY_INDEX_0] + "のレコード数=0");
          }
          else
          {
            landReport.report(Reportable.REPORT,
                    shpDataShouhan.getFileName() + "の林班="
                            + ii[i][ARRAY_INDEX_0] + ",小班="
                            + ii[i][ARRAY_INDEX_1] + "のレコード数=0");
          }
        }
      }
    }
    else
    {
      // Whole-target mode passes true to process3, which makes processRinpan write the dialog's
      // compartment number into every record.
      landReport.report(Reportable.REPORT,
              shpDataShouhan.getFileName() + "のレコード数="
                      + shpRecordArrayChiseki.length);

      shpDataShouhan.clearTemporary();
      process3(shpRecordArrayChiseki, rectCheckerGroup, rectCheckerSgyouOld,
              shpDataSegyouOld, true, checkInfoChecked1, checkInfoConfirm,
              geoStateEdit);
    }

    // A final clear leaves no inside points on the records once the run is over.
    shpDataShouhan.clearTemporary();
  }

  /**
   * 小班レコードに林班・小班・枝番を設定する
   *
   * @param shpRecordShouhanRin 小班ＳＨＰレコード
   * @param rectCheckerGroup    地籍ＳＨＰの位置情報
   * @param rectCheckerSgyouOld 旧施業(山形)
   * @param shpDataSegyouOld    旧施業ＳＨＰ
   * @param flgTargetWhole      対象全体ならtrue
   * @param checkInfoChecked1    報告用
   * @param checkInfoConfirm       報告用
   * @param geoStateEdit        履歴
   */
  private void process3(SHPRecord[] shpRecordShouhanRin,
                        RectChecker rectCheckerGroup,
                        RectChecker rectCheckerSgyouOld,
                        SHPData shpDataSegyouOld,
                        boolean flgTargetWhole,
                        CheckInfo checkInfoChecked1,
                        CheckInfo checkInfoConfirm,
                        GeoStateEdit geoStateEdit)
  {
    // Reset per call, so the digit check at the end of this method covers only the groups of this
    // batch.
    maxBranchNumber = 0;
    LandReport landReport = appMediator.getLandReport();

    // An empty batch is logged and skipped without touching any record.
    if (shpRecordShouhanRin == null || shpRecordShouhanRin.length == 0)
    {
      ErrorLog.println("ForestRectCheckerAction::process3 null shpRecordShouhanRin");
      return;
    }

    measureString1 = "ポリゴンの中心を計算";
    measureCountAll = shpRecordShouhanRin.length;
    for (int i = 0; i < shpRecordShouhanRin.length; i++)
    {
      measureCountCurrent = i;
      // A record's own inside point is preferred; otherwise one is computed from its largest outer
      // ring, and a record with no such ring gets a check entry at its box centre, e.g. box x
      // 100..300, y 50..150 gives (200, 100).
      Point3d temporaryPoint3d = shpRecordShouhanRin[i].getInsidePoint();
      if (temporaryPoint3d == null)
      {
        SHPPolyline ringMax = shpRecordShouhanRin[i].getOuterPolygonMax(true);
        if (ringMax == null)
        {
          Rect2d rectRecord = shpRecordShouhanRin[i].getBoundingBox();
          checkInfoChecked1.addInfo("小班ポリゴンに右回りの外周線がありません", ringMax,
                  new Point3d((rectRecord.minX + rectRecord.maxX) / 2.0,
                          (rectRecord.minY + rectRecord.maxY) / 2.0, 0.0));
          // Records skipped here keep no temporary point, so the matching loop ignores them and
          // they receive no sub-compartment number.
          continue;
        }

        temporaryPoint3d = TextPlacing.getInsidePoint(ringMax.getCount(),
                ringMax.getX(), ringMax.getY(), ringMax.getZ());
        if (temporaryPoint3d == null)
        {
          checkInfoChecked1.addInfo("小班ポリゴンの中心が計算できません", ringMax, ringMax
                  .getReferPoint());
          continue;
        }
      }

      // The stored point is later the key for matching against cadastral polygons, for DataSet0
      // sorting of lone stands and for locating confirm entries.
      shpRecordShouhanRin[i].setTemporary(temporaryPoint3d);
    }

    // Code 6 first drops certain records through extractRecordYamagata; if none remain, only the
    // compartment fields are written.
    SHPRecord[] shpRecordArrayKeresei = null;
    switch (prefecture)
    {
      case 6:
        shpRecordArrayKeresei = extractRecordYamagata(shpRecordShouhanRin);
        break;
      default:
        shpRecordArrayKeresei = shpRecordShouhanRin;
        break;
    }

    // The dialog's sub-compartment order decides how DataSet0 sorts the units; an unexpected state
    // is logged and falls back to zone-north.
    int shohanOrder;
    if (forestNumberDialog.isShohanOrderZoneNorth())
    {
      shohanOrder = SHOHAN_ORDER_ZONE_NORTH;
    }
    else if (forestNumberDialog.isShohanOrderZoneWest())
    {
      shohanOrder = SHOHAN_ORDER_ZONE_WEST;
    }
    else if (forestNumberDialog.isShohanOrderPointNorth())
    {
      shohanOrder = SHOHAN_ORDER_POINT_NORTH;
    }
    else if (forestNumberDialog.isShohanOrderPointWest())
    {
      shohanOrder = SHOHAN_ORDER_POINT_WEST;
    }
    else
    {
      ErrorLog.println("ForsetNumberAction::process3 unknown shohanOrder");
      shohanOrder = SHOHAN_ORDER_ZONE_NORTH;
    }

    if (shpRecordArrayKeresei != null)
    {
      // The set collects the units to number: a DataGroup1 that holds one or more stands, or a
      // lone SHPRecord; being a set, a group counts once however many stands land in it.
      HashSet hashSet = new HashSet(shpRecordArrayKeresei.length);
      Object[] oo0;
      if (rectCheckerGroup != null)
      {
        oo0 = rectCheckerGroup.referAllSource();
      }
      else
      {
        oo0 = null;
      }

      // The index and its DataGroup1 objects are reused by every batch, so stand lists left from
      // an earlier batch must be emptied before matching.
      if (oo0 != null)
      {
        for (int i = 0; i < oo0.length; i++)
        {
          ((DataGroup1)oo0[i]).clearArrayListShouhan();
        }
      }

      Object[] oo1;
      if (rectCheckerSgyouOld != null)
      {
        oo1 = rectCheckerSgyouOld.referAllSource();
      }
      else
      {
        oo1 = null;
      }

      if (oo1 != null)
      {
        for (int i = 0; i < oo1.length; i++)
        {
          ((DataGroup1)oo1[i]).clearArrayListShouhan();
        }
      }

      // One list is reused for every rectangle lookup; only the first count entries that
      // getRectByPoint reports are read.
      ArrayList arrayListCheban = new ArrayList(10);
      measureString1 = "小班ポリゴンと地籍ポリゴンの対応";
      measureCountAll = shpRecordArrayKeresei.length;
      for (int i = 0; i < shpRecordArrayKeresei.length; i++)
      {
        measureCountCurrent = i;
        // Stands with no stored point are not matched and never enter the set.
        Point3d pointShohan = (Point3d)shpRecordArrayKeresei[i].getTemporary();
        if (pointShohan != null)
        {
          boolean flg1 = false;

          int counter0 = 0;
          if (rectCheckerGroup != null)
          {
            // The index returns candidates whose boxes hold the point, and the exact polygon test
            // follows; a point inside two overlapping polygons is added to both.
            counter0 = rectCheckerGroup.getRectByPoint(pointShohan.x,
                    pointShohan.y, arrayListCheban);
          }

          for (int kk = 0; kk < counter0; kk++)
          {
            DataGroup1 dataGroup1 = (DataGroup1)((Rect2s)(arrayListCheban
                    .get(kk))).getSource();

            if (dataGroup1.isInside(pointShohan.x, pointShohan.y))
            {
              dataGroup1.arrayList.add(shpRecordArrayKeresei[i]);
              hashSet.add(dataGroup1);
              flg1 = true;
            }
          }

          // A stand that no cadastral polygon holds is tried against the old-management index, for
          // code 6 only.
          if (!flg1)
          {
            // 地籍に含まれない小班は旧施業班界で判断する
            int counter1 = 0;
            switch (prefecture)
            {
              case 6:
                if (rectCheckerSgyouOld != null)
                {
                  counter1 = rectCheckerSgyouOld.getRectByPoint(
                          pointShohan.x, pointShohan.y, arrayListCheban);
                }

                for (int kk = 0; kk < counter1; kk++)
                {
                  DataGroup1 dataGroup1 = (DataGroup1)((Rect2s)(arrayListCheban
                          .get(kk))).getSource();

                  if (dataGroup1.isInside(pointShohan.x, pointShohan.y))
                  {
                    dataGroup1.arrayList.add(shpRecordArrayKeresei[i]);
                    hashSet.add(dataGroup1);
                    flg1 = true;
                  }
                }
                break;
              default:
                break;
            }

            if (!flg1)
            {
              // どこにも含まれない小班は単独で付番する
              hashSet.add(shpRecordArrayKeresei[i]);
            }
          }
        }
      }

      // When nothing could be matched or kept alone, the batch stops with a warning before any
      // compartment field is written.
      if (hashSet.isEmpty())
      {
        appMediator.showWarningDialog(MENU_NAME, "小班を付番する地籍ポリゴン・小班ポリゴンがありません");
        return;
      }

      // Each unit is wrapped in a DataSet0 and sorted; a unit's position in the sorted array later
      // becomes its offset from the start number.
      Object[] oo = hashSet.toArray();
      DataSet0[] dataSet0Array = new DataSet0[oo.length];
      for (int i = 0; i < oo.length; i++)
      {
        dataSet0Array[i] = new DataSet0(oo[i], shohanOrder);
      }

      Arrays.sort(dataSet0Array);

      // Compartment fields are written after sorting and before sub-compartment numbering; false
      // means the compartment field is missing, and the batch stops.
      if (!processRinpan(shpRecordShouhanRin, flgTargetWhole, geoStateEdit))
      {
        return;
      }

      // Codes 30 and 45 hand numbering to their own classes; every other code sets
      // sub-compartments and then branches, and both steps reset consecutiveConfirm, so confirm
      // entries restart their count for branches.
      switch (prefecture)
      {
        case 30:
          ForestNumber30Wakayama.process0(shpRecordShouhanRin, shpDataSegyouOld,
                  null,
                  checkInfoChecked1, checkInfoConfirm, geoStateEdit, appMediator);

          break;
        case 45:
          ForestNumber45Miyazaki.process0(shpRecordShouhanRin, shpDataSegyouOld,
                  forestNumberDialog.getSkipNumber(), checkInfoChecked1,
                  checkInfoConfirm, geoStateEdit, appMediator);
          break;
        default:
          processShouhan0(shpRecordArrayKeresei, dataSet0Array, checkInfoConfirm);

          processEdabann0(shpRecordArrayKeresei, dataSet0Array, checkInfoChecked1,
                  checkInfoConfirm);
          break;
      }
    }
    else
    {
      // With no records left after the code 6 filter, only the compartment step runs.
      if (!processRinpan(shpRecordShouhanRin, flgTargetWhole, geoStateEdit))
      {
        return;
      }
    }

    // The derived key, display and area fields are filled for every record of the batch, including
    // records the code 6 filter left out of numbering.
    switch (prefecture)
    {
      // Code 5 writes the dialog's centre code and two fixed values into every record.
      case 5:
        int centerCode = forestNumberDialog.getCenterCode();
        for (int i = 0; i < shpRecordShouhanRin.length; i++)
        {
          shpRecordShouhanRin[i].setAttributeInt("uCenterCod", centerCode);
          shpRecordShouhanRin[i].setAttributeInt("uForestTyp", 1);
          shpRecordShouhanRin[i].setAttributeInt("uOverlap", 0);
        }

        break;
      case 6:
        // Code 6 picks lower-case or upper-case field names by whether the first record's table
        // has "segyo", and expects all records to share that table.
        if (shpRecordShouhanRin[0].getDbfData().hasFieldName("segyo"))
        {
          for (int i = 0; i < shpRecordShouhanRin.length; i++)
          {
            {
              shpRecordShouhanRin[i].setAttributeMisc("segyo",
                      shpRecordShouhanRin[i].getAttributeString("施業番号"), landReport);

              shpRecordShouhanRin[i].setAttributeMisc("eda", shpRecordShouhanRin[i]
                      .getAttributeString("枝番"), landReport);

              // key2 joins district, city, compartment, sub-compartment, management number and
              // branch as text, e.g. "001", "002", "010", "03", "005", "001" give
              // "00100201003005001"; key3 is the same without the branch.
              shpRecordShouhanRin[i].setAttributeMisc("key2", shpRecordShouhanRin[i]
                      .getAttributeString("keiku")
                      + shpRecordShouhanRin[i].getAttributeString("city")
                      + shpRecordShouhanRin[i].getAttributeString("rin")
                      + shpRecordShouhanRin[i].getAttributeString("sho")
                      + shpRecordShouhanRin[i].getAttributeString("segyo")
                      + shpRecordShouhanRin[i].getAttributeString("eda"), landReport);

              shpRecordShouhanRin[i].setAttributeMisc("key3", shpRecordShouhanRin[i]
                      .getAttributeString("keiku")
                      + shpRecordShouhanRin[i].getAttributeString("city")
                      + shpRecordShouhanRin[i].getAttributeString("rin")
                      + shpRecordShouhanRin[i].getAttributeString("sho")
                      + shpRecordShouhanRin[i].getAttributeString("segyo"), landReport);

              // The numeric copies are parsed from the text just written, so they always match it.
              shpRecordShouhanRin[i].setAttributeInt("se", StringUtil
                      .parseInt(shpRecordShouhanRin[i].getAttributeString("segyo")));
              shpRecordShouhanRin[i].setAttributeInt("eda2", StringUtil
                      .parseInt(shpRecordShouhanRin[i].getAttributeString("eda")));
            }
          }
        }
        else
        {
          for (int i = 0; i < shpRecordShouhanRin.length; i++)
          {
            {
              shpRecordShouhanRin[i].setAttributeMisc("SEGYO", shpRecordShouhanRin[i]
                      .getAttributeString("施業番号"), landReport);

              shpRecordShouhanRin[i].setAttributeMisc("EDA", shpRecordShouhanRin[i]
                      .getAttributeString("枝番"), landReport);

              shpRecordShouhanRin[i].setAttributeMisc("KEY2", shpRecordShouhanRin[i]
                      .getAttributeString("KEIKU")
                      + shpRecordShouhanRin[i].getAttributeString("CITY")
                      + shpRecordShouhanRin[i].getAttributeString("RIN")
                      + shpRecordShouhanRin[i].getAttributeString("SHO")
                      + shpRecordShouhanRin[i].getAttributeString("SEGYO")
                      + shpRecordShouhanRin[i].getAttributeString("EDA"), landReport);

              shpRecordShouhanRin[i].setAttributeMisc("KEY3", shpRecordShouhanRin[i]
                      .getAttributeString("KEIKU")
                      + shpRecordShouhanRin[i].getAttributeString("CITY")
                      + shpRecordShouhanRin[i].getAttributeString("RIN")
                      + shpRecordShouhanRin[i].getAttributeString("SHO")
                      + shpRecordShouhanRin[i].getAttributeString("SEGYO"), landReport);

              shpRecordShouhanRin[i].setAttributeInt("SE", StringUtil.parseInt(
                      shpRecordShouhanRin[i].getAttributeString("SEGYO")));

              shpRecordShouhanRin[i].setAttributeInt("EDA2", StringUtil.parseInt(
                      shpRecordShouhanRin[i].getAttributeString("EDA")));
            }
          }
        }

        break;
      case 30:
        for (int i = 0; i < shpRecordShouhanRin.length; i++)
        {
          {
            // Code 30's ShapeID joins five zero-padded numbers 3+3+2+3+2 digits wide, e.g. 1, 12,
            // 0, 5, 2 give "0010120000502".
            String keyString = Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt(
                    "林班０"), 3)
                    + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt(
                    "林班"), 3)
                    + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt(
                    "準林班"), 2)
                    + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt(
                    "小班"), 3)
                    + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt(
                    "枝番"), 2);
            shpRecordShouhanRin[i].setAttributeMisc("ShapeID", keyString,
                    landReport);

            // The display text joins compartment, kana and sub-compartment, adding "-branch" only
            // for a positive branch, e.g. 12, "イ", 5 and branch 2 give "12イ5-2".
            String hyoujiTeki = shpRecordShouhanRin[i].getAttributeInt("林班")
                    + shpRecordShouhanRin[i]
                    .getAttributeString("準林班カナ")
                    + shpRecordShouhanRin[i].getAttributeInt("小班");

            int edaban = shpRecordShouhanRin[i].getAttributeInt("枝番");
            if (edaban > 0)
            {
              hyoujiTeki += "-" + edaban;
            }

            shpRecordShouhanRin[i].setAttributeMisc("表示用テキ", hyoujiTeki,
                    landReport);

            // The 2D area is converted through ForestUtil.calcAre and stored with no decimals.
            double secondPoly = shpRecordShouhanRin[i].getArea2D();
            double hectare = ForestUtil.calcAre(secondPoly);
            String hectareString = Fmt.fmt(hectare, 0);
            shpRecordShouhanRin[i].setAttributeString("ポリ面積", hectareString);
          }
        }

        break;
      case 34:
        for (int i = 0; i < shpRecordShouhanRin.length; i++)
        {
          // Code 34's KEY3 is six zero-padded numbers 3+3+2+3+2+2 digits wide, so it is always 15
          // characters.
          String keyCode = Fmt.fmtZero(shpRecordShouhanRin[i]
                  .getAttributeInt("CITY"), 3)
                  + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("RIN"), 3)
                  + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("JUN"), 2)
                  + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("SHO"), 3)
                  + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("EDA"), 2)
                  + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("SEGYO"), 2);
          shpRecordShouhanRin[i].setAttributeMisc("KEY3", keyCode, landReport);

          // Raw 2D area and perimeter are stored without unit conversion.
          double secondPoly = shpRecordShouhanRin[i].getArea2D();
          shpRecordShouhanRin[i].setAttributeDouble("SHAPE_area",
                  secondPoly);
          double polylineLength = shpRecordShouhanRin[i].getLength2D();
          shpRecordShouhanRin[i].setAttributeDouble("SHAPE_len",
                  polylineLength);
        }

        break;
      case 36:
        for (int i = 0; i < shpRecordShouhanRin.length; i++)
        {
          // The group letter is forced to exactly one character, a space when empty or the first
          // letter when longer, so the keys keep fixed widths.
          String shouhangun = shpRecordShouhanRin[i].getAttributeString("小班群");
          if (shouhangun == null || shouhangun.length() == 0)
          {
            Chk
                    .wrt("ForestNumberAction::process3 tokushima null shouhangun");
            shouhangun = " ";
          }
          else if (shouhangun.length() != 1)
          {
            Chk.wrt("ForestNumberAction::process3 tokushima shouhangun=["
                    + shouhangun + "]");
            shouhangun = shouhangun.substring(0, 1);
          }

          // KEY is 3+3+1+3+2 characters wide and KEY2 is the same without the branch.
          String keyCode = Fmt.fmtZero(shpRecordShouhanRin[i]
                  .getAttributeInt("市町村コー"), 3)
                  + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("林班"), 3)
                  + shouhangun
                  + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("小班"), 3)
                  + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("枝番"), 2);

          shpRecordShouhanRin[i].setAttributeMisc("KEY", keyCode, landReport);

          String keyCode2 = Fmt.fmtZero(shpRecordShouhanRin[i]
                  .getAttributeInt("市町村コー"), 3)
                  + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("林班"), 3)
                  + shouhangun
                  + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("小班"), 3);

          shpRecordShouhanRin[i].setAttributeMisc("KEY2", keyCode2, landReport);
        }

        break;
      case 38:
        for (int i = 0; i < shpRecordShouhanRin.length; i++)
        {
          // Code 38's NAME joins city, compartment, sub-compartment and branch, 3+3+3+2 digits;
          // the area is stored in hectares with two decimals.
          String cityRinShoushoueda = Fmt.fmtZero(shpRecordShouhanRin[i]
                  .getAttributeInt("市町村CD"), 3)
                  + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("林班"), 3)
                  + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("小班"), 3)
                  + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("枝番"), 2);

          shpRecordShouhanRin[i].setAttributeMisc("NAME", cityRinShoushoueda,
                  landReport);

          double secondPoly = shpRecordShouhanRin[i].getArea2D();
          double hectare = ForestUtil.calcHectare(secondPoly);
          String hectareString = Fmt.fmt(hectare, 2);
          shpRecordShouhanRin[i].setAttributeMisc("森林面積", hectareString,
                  landReport);
        }

        break;
      case 39:
        for (int i = 0; i < shpRecordShouhanRin.length; i++)
        {
          int shigyouHonban = shpRecordShouhanRin[i]
                  .getAttributeInt("施業本番");
          int shigyouEdaban = shpRecordShouhanRin[i]
                  .getAttributeInt("施業枝番");
          // A zero branch shows the main number alone; otherwise both are joined, e.g. 12 and 3
          // give "12-3".
          if (shigyouEdaban == 0)
          {
            shpRecordShouhanRin[i].setAttributeInt("施業表示番",
                    shigyouHonban);

            shpRecordShouhanRin[i].setAttributeInt("地図表示用",
                    shigyouHonban);
          }
          else
          {
            shpRecordShouhanRin[i].setAttributeMisc("施業表示番", shigyouHonban
                    + "-" + shigyouEdaban, landReport);

            shpRecordShouhanRin[i].setAttributeMisc("地図表示用", shigyouHonban
                    + "-" + shigyouEdaban, landReport);
          }
        }

        break;
      case 41:
        // Code 41 takes the group number and kana from the dialog and writes them into every
        // record.
        int shohanGroupNumber = forestNumberDialog.getSyohanGropuNumber();
        String shohanGroupKana = forestNumberDialog.getSyohanGroupKana();

        // 地目コードの初期値
        String chimokuCode = "425B";
        // The fallback land-category code is taken from the first record whose fifth column holds
        // exactly four characters, or else stays at the literal default.
        for (int i = 0; i < shpRecordShouhanRin.length; i++)
        {
          String chimoku = shpRecordShouhanRin[i].getAttributeString(4);
          if (chimoku != null && chimoku.length() == 4)
          {
            chimokuCode = chimoku;
            break;
          }
        }

        for (int i = 0; i < shpRecordShouhanRin.length; i++)
        {
          {
            // 小班群
            shpRecordShouhanRin[i].setAttributeInt("SHOGUNCD",
                    shohanGroupNumber);

            shpRecordShouhanRin[i].setAttributeMisc("SHOHANGUNC", shohanGroupKana,
                    landReport);

            // KEYCODE
            String chimoku = shpRecordShouhanRin[i].getAttributeString(4);
            if (chimoku == null || chimoku.length() != 4)
            {
              chimoku = chimokuCode;
            }

            // KEYCODE reads columns by position (4, 5, 6, 8, 9), so it depends on the table's
            // column order; its width is 4+3+2+3+2 characters.
            String keyCode = chimoku
                    + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt(5), 3)
                    + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt(6), 2)
                    + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt(8), 3)
                    + Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt(9), 2);
            shpRecordShouhanRin[i].setAttributeMisc("KEYCODE", keyCode, landReport);

            // AREAGIS
            double secondPoly = shpRecordShouhanRin[i].getArea2D();
            double hectare = ForestUtil.calcHectare(secondPoly);
            shpRecordShouhanRin[i].setAttributeMisc("AREAGIS", Fmt.fmt(hectare,
                    8), landReport);

            // AREACHECK
            double ryoumenshekugiriMenseki = shpRecordShouhanRin[i]
                    .hasAttributeValue("SURVEYAREA") ? shpRecordShouhanRin[i]
                    .getAttributeDouble("SURVEYAREA")
                    : 0.0;

            double percent = 0.0;
            if (ryoumenshekugiriMenseki > 0.0)
            {
              percent = hectare * 100.0 / ryoumenshekugiriMenseki;
            }
            shpRecordShouhanRin[i].setAttributeMisc("AREACHECK",
                    Fmt.fmt(percent, 8), landReport);

            // SHAPE_AREA
            double secondPoly0 = secondPoly;

            // SHAPE_LEN
            double polylineLength = shpRecordShouhanRin[i].getLength2D();

            shpRecordShouhanRin[i].setAttributeMisc(
                    "SHAPE_AREA",
                    Fmt.fmt(secondPoly0, 11), landReport);

            shpRecordShouhanRin[i].setAttributeMisc("SHAPE_LEN",
                    Fmt.fmt(polylineLength, 11), landReport);
          }
        }

        break;
      case 42:
        for (int i = 0; i < shpRecordShouhanRin.length; i++)
        {
          double secondPoly = shpRecordShouhanRin[i].getArea2D();
          double hectare = ForestUtil.calcHectare(secondPoly);
          shpRecordShouhanRin[i].setAttributeDouble("面積", hectare);
        }

        break;
      case 45:
        for (int i = 0; i < shpRecordShouhanRin.length; i++)
        {
          // When the record has forest-register lines, SHONO and SHOEDA are copied from the 01
          // fields before SHOID is built from them.
          int skipLineCount = shpRecordShouhanRin[i].getAttributeInt("森林簿行数");
          if (skipLineCount > 0)
          {
            shpRecordShouhanRin[i].setAttributeInt("SHONO", shpRecordShouhanRin[i].
                    getAttributeInt("01小班番号"));

            shpRecordShouhanRin[i].setAttributeInt("SHOEDA", shpRecordShouhanRin[i].
                    getAttributeInt("01小班枝番"));
          }

          // 小班記号
          String shouhanKigou = shpRecordShouhanRin[i].
                  getAttributeString("SHOKIGOU");
          // The first character of SHOKIGOU becomes a number through the half-width or full-width
          // katakana table; an empty value gives 0.
          int kigou = 0;
          if (shouhanKigou != null && shouhanKigou.length() > 0)
          {
            char c0 = shouhanKigou.charAt(0);
            if (StringUtil.isHalfKatakana(c0))
            {
              kigou = StringUtil.getHalfKatakanaNumber(c0);
            }
            else
            {
              kigou = StringUtil.getFullKatakanaNumber(c0);
            }
          }

          // SHOID
          String shoid = Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt(
                  "CITY"), 3);
          shoid += Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("RINPAN"), 4);
          shoid += Fmt.fmtZero(kigou, 2);
          shoid += Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("SHONO"), 3);
          shoid += Fmt.fmtZero(shpRecordShouhanRin[i].getAttributeInt("SHOEDA"), 2);

          shpRecordShouhanRin[i].setAttributeMisc("SHOID", shoid, landReport);

          double secondPoly = shpRecordShouhanRin[i].getArea2D();
          double polylineLength = shpRecordShouhanRin[i].getLength2D();

          shpRecordShouhanRin[i].setAttributeString("Shape_Leng",
                  FmtExponent.fmt_1_11_E_plus_3(polylineLength));

          shpRecordShouhanRin[i].setAttributeString("Shape_Area",
                  FmtExponent.fmt_1_11_E_plus_3(secondPoly));

          double hectare = ForestUtil.calcHectare(secondPoly);
          shpRecordShouhanRin[i].setAttributeMisc("01面積", Fmt.fmt(hectare, 2),
                  landReport);
        }

        break;
      case 46:
        for (int i = 0; i < shpRecordShouhanRin.length; i++)
        {
          // Code 46's KeyCode is the plain text join of jun_temp and sho_eda.
          shpRecordShouhanRin[i].setAttributeMisc("KeyCode",
                  shpRecordShouhanRin[i]
                          .getAttributeString("jun_temp")
                  + shpRecordShouhanRin[i].getAttributeString("sho_eda"), landReport);
        }

        break;
      default:
        break;
    }

    // maxBranchNumber is the largest group size numbered in this batch and is checked against the
    // digit count chosen in the dialog, e.g. a group of 120 under two digits gives a warning; the
    // numbers are already written by then.
    String errorString = null;
    if (forestNumberDialog.isDigit1())
    {
      if (maxBranchNumber > 9)
      {
        errorString = "枝番の最大値は" + maxBranchNumber + "で1桁を超えています";
      }
    }
    else if (forestNumberDialog.isDigit2())
    {
      if (maxBranchNumber > 99)
      {
        errorString = "枝番の最大値は" + maxBranchNumber + "で2桁を超えています";
      }
    }
    else if (forestNumberDialog.isDigit3())
    {
      if (maxBranchNumber > 999)
      {
        errorString = "枝番の最大値は" + maxBranchNumber + "で3桁を超えています";
      }
    }
    else if (forestNumberDialog.isDigit4())
    {
      if (maxBranchNumber > 9999)
      {
        errorString = "枝番の最大値は" + maxBranchNumber + "で4桁を超えています";
      }
    }

    if (errorString != null)
    {
      landReport.report(Reportable.WARNING, errorString);
      appMediator.showWarningDialog(MENU_NAME, errorString);
    }
  }

  /**
   * 林班番号の設定
   *
   * @param shpRecordShouhanRin 小班ＳＨＰレコード
   * @param flgTargetWhole      対象全体ならtrue
   * @param geoStateEdit        履歴
   * @return 正常に処理が終了すればtrue
   */
  private boolean processRinpan(SHPRecord[] shpRecordShouhanRin,
                                boolean flgTargetWhole, GeoStateEdit geoStateEdit)
  {
    LandReport landReport = appMediator.getLandReport();
    // Field lookups use the first record's table, so every record is expected to share it;
    // process3 has already made sure the array is not empty.
    DBFData shpDataRecord = shpRecordShouhanRin[0].getDbfData();
    int intRinpan = -1;
    String rinpan = null;
    String rinpanFieldName;
    // Each code names its compartment field, and the dialog value is read only for a whole-target
    // run; some codes write it as text and others as an integer.
    switch (prefecture)
    {
      case 5:
        rinpanFieldName = "林班";

        if (flgTargetWhole)
        {
          rinpan = forestNumberDialog.getRinpanString();
        }

        break;
      case 34:
        rinpanFieldName = "RIN";

        if (flgTargetWhole)
        {
          intRinpan = forestNumberDialog.getRinpanInt();
        }

        rinpan = flgTargetWhole ? forestNumberDialog.getRinpanString() : null;
        break;
      case 39:
        rinpanFieldName = "小班番号";

        if (flgTargetWhole)
        {
          rinpan = forestNumberDialog.getShouhanString();
        }

        break;
      case 41:
        rinpanFieldName = "RINPAN";

        if (flgTargetWhole)
        {
          intRinpan = forestNumberDialog.getRinpanInt();
        }

        break;
      case 45:
        rinpanFieldName = "RINPAN";

        if (flgTargetWhole)
        {
          rinpan = forestNumberDialog.getRinpanString();
        }

        break;
      case 46:
        rinpanFieldName = "jun_temp";

        if (flgTargetWhole)
        {
          rinpan = forestNumberDialog.getRinpanString();
        }

        break;
      default:
        rinpanFieldName = "林班";

        if (flgTargetWhole)
        {
          intRinpan = forestNumberDialog.getRinpanInt();
        }

        break;
    }

    // A missing compartment field stops the batch with a warning, which process3 treats as a
    // reason to skip numbering.
    int colRinpan = shpDataRecord.getColumnIndex(rinpanFieldName);
    if (colRinpan < 0)
    {
      appMediator.showWarningDialog(MENU_NAME,
              shpRecordShouhanRin[0].getFileName() + "には属性[" + rinpanFieldName + "]がありません");
      return false;
    }

    // Some codes also have an optional second-level field, used only when the stand table has it;
    // colJunRinpan stays -1 otherwise.
    String junRinpanFieldName = null;
    int colJunRinpan = -1;
    int intJunRinpan = -1;
    String junRinpan = null;
    switch (prefecture)
    {
      case 21:
        if (shpDataRecord.hasFieldName(NAME_JUN_RINPAN))
        {
          junRinpanFieldName = NAME_JUN_RINPAN;
          colJunRinpan = shpDataRecord.getColumnIndex(NAME_JUN_RINPAN);
          intJunRinpan = forestNumberDialog.getJunRinpanInt();
        }
        break;
      case 34:
        if (shpDataRecord.hasFieldName("JUN"))
        {
          junRinpanFieldName = "JUN";
          colJunRinpan = shpDataRecord.getColumnIndex("JUN");
          intJunRinpan = forestNumberDialog.getJunRinpanInt();
          junRinpan = forestNumberDialog.getJunRinpanString();
        }
        break;
      case 36:
        if (shpDataRecord.hasFieldName("小班群"))
        {
          junRinpanFieldName = "小班群";
          colJunRinpan = shpDataRecord.getColumnIndex("小班群");
          junRinpan = forestNumberDialog.getJunRinpanString();
        }
        break;
      case 45:
        if (shpDataRecord.hasFieldName("SHOKIGO"))
        {
          junRinpanFieldName = "SHOKIGO";
          colJunRinpan = shpDataRecord.getColumnIndex("SHOKIGO");
          junRinpan = forestNumberDialog.getShouhanKigou();
        }
        break;
      case 46:
        if (shpDataRecord.hasFieldName("junrinpan"))
        {
          junRinpanFieldName = "junrinpan";
          colJunRinpan = shpDataRecord.getColumnIndex("junrinpan");
          junRinpan = forestNumberDialog.getJunRinpanString();
        }
        break;
    }

    // The progress label is shown only in whole-target mode; partial batches loop without one.
    if (flgTargetWhole)
    {
      measureString1 = "林班番号設定";
    }
    else
    {
      measureString1 = null;
    }

    measureCountAll = shpRecordShouhanRin.length;
    for (int i = 0; i < shpRecordShouhanRin.length; i++)
    {
      measureCountCurrent = i;
      // Each record's state is stored before any change so the undo edit can restore it, even for
      // codes that change nothing in this step.
      shpRecordShouhanRin[i].storeState(geoStateEdit.getPreState());

      switch (prefecture)
      {
        case 5:
          // 林班
          if (flgTargetWhole)
          {
            // Code 5 writes the compartment as three-digit text, the same number into uGroup1, and
            // the update date.
            shpRecordShouhanRin[i].setAttributeMisc(colRinpan, Fmt.fmtZero(
                    forestNumberDialog.getRinpanInt(), 3), landReport);

            shpRecordShouhanRin[i].setAttributeInt("uGroup1", forestNumberDialog
                    .getRinpanInt());

            shpRecordShouhanRin[i].setAttributeMisc("更新年月日",
                    forestNumberDialog.getUpdateDate(), landReport);
          }

          break;
        case 6:
          // Code 6 checks each record's own table for lower-case names, unlike the first-record
          // check used elsewhere.
          boolean existLower = shpRecordShouhanRin[i].getDbfData()
                  .hasFieldName("keiku");
          if (existLower)
          {
            shpRecordShouhanRin[i].setAttributeMisc("keiku", Fmt.fmtZero(
                    forestNumberDialog.getPlanDistrict(), 3), landReport);

            shpRecordShouhanRin[i].setAttributeMisc("city", Fmt.fmtZero(
                    forestNumberDialog.getCityCode(), 3), landReport);

            // Compartment and sub-compartment come from the dialog only in whole-target mode;
            // district, city, update date and user are written in both modes.
            if (flgTargetWhole)
            {
              shpRecordShouhanRin[i].setAttributeMisc("rin", Fmt.fmtZero(
                      forestNumberDialog.getRinpanInt(), 3), landReport);

              shpRecordShouhanRin[i].setAttributeMisc("sho", Fmt.fmtZero(
                      forestNumberDialog.getShouhanInt(), 2), landReport);
            }
          }
          else
          {
            shpRecordShouhanRin[i].setAttributeMisc("KEIKU", Fmt.fmtZero(
                    forestNumberDialog.getPlanDistrict(), 3), landReport);

            shpRecordShouhanRin[i].setAttributeMisc("CITY", Fmt.fmtZero(
                    forestNumberDialog.getCityCode(), 3), landReport);

            if (flgTargetWhole)
            {
              shpRecordShouhanRin[i].setAttributeMisc("RIN", Fmt.fmtZero(
                      forestNumberDialog.getRinpanInt(), 3), landReport);

              shpRecordShouhanRin[i].setAttributeMisc("SHO", Fmt.fmtZero(
                      forestNumberDialog.getShouhanInt(), 2), landReport);
            }
          }

          // 計画区
          shpRecordShouhanRin[i].setAttributeMisc("計画区", Fmt.fmtZero(
                  forestNumberDialog.getPlanDistrict(), 3), landReport);

          // 市町村
          shpRecordShouhanRin[i].setAttributeMisc("市町村", Fmt.fmtZero(
                  forestNumberDialog.getCityCode(), 3), landReport);

          // 林班
          if (flgTargetWhole)
          {
            shpRecordShouhanRin[i].setAttributeMisc("林班", Fmt.fmtZero(
                    forestNumberDialog.getRinpanInt(), 3), landReport);

            // 小班
            shpRecordShouhanRin[i].setAttributeMisc("小班", Fmt.fmtZero(
                    forestNumberDialog.getShouhanInt(), 2), landReport);
          }

          // 更新日時
          shpRecordShouhanRin[i].setAttributeMisc("更新日時",
                  forestNumberDialog.getUpdateDate(), landReport);

          // 更新者
          shpRecordShouhanRin[i].setAttributeMisc("更新者", forestNumberDialog
                  .getUpdateUser(), landReport);

          break;
        case 21:
          // 林班
          if (flgTargetWhole)
          {
            // Code 21 writes the integer compartment, and the second-level value whenever that
            // column exists.
            shpRecordShouhanRin[i].setAttributeInt(colRinpan, intRinpan);
          }

          // 準林班
          if (colJunRinpan >= 0)
          {
            shpRecordShouhanRin[i].setAttributeInt(colJunRinpan,
                    intJunRinpan);
          }

          break;
        // Code 30 writes nothing here; its compartment fields are handled by
        // ForestNumber30Wakayama.
        case 30:
          break;
        case 34:
          // Code 34 writes RIN as three digits and JUN as two, and only in whole-target mode.
          if (flgTargetWhole)
          {
            shpRecordShouhanRin[i].setAttributeMisc(
                    "RIN", Fmt.fmtZero(intRinpan, 3), landReport);

            if (colJunRinpan >= 0)
            {
              shpRecordShouhanRin[i].setAttributeMisc(colJunRinpan,
                      Fmt.fmtZero(intJunRinpan, 2), landReport);
            }
          }

          break;
        case 36:
          if (flgTargetWhole)
          {
            // 林班
            shpRecordShouhanRin[i].setAttributeInt("林班",
                    forestNumberDialog.getRinpanInt());

            // 小班群
            if (colJunRinpan >= 0)
            {
              shpRecordShouhanRin[i].setAttributeMisc(colJunRinpan, junRinpan, landReport);
            }
          }

          break;
        case 38:
          shpRecordShouhanRin[i].setAttributeMisc("市町村CD", Fmt.fmtZero(
                  forestNumberDialog.getCityCode(), 3), landReport);

          if (flgTargetWhole)
          {
            shpRecordShouhanRin[i].setAttributeInt(colRinpan, intRinpan);
          }

          break;
        case 39:
          // Code 39 always writes the city and update fields; compartment and sub-compartment need
          // whole-target mode.
          shpRecordShouhanRin[i].setAttributeInt("市町村番号",
                  forestNumberDialog.getCityCode());

          if (flgTargetWhole)
          {
            shpRecordShouhanRin[i].setAttributeMisc("林班番号", Fmt.fmtZero(forestNumberDialog.getRinpanInt(), 3), landReport);
            shpRecordShouhanRin[i].setAttributeMisc("小班番号", Fmt
                    .fmtZero(forestNumberDialog.getShouhanInt(), 2), landReport);
          }

          shpRecordShouhanRin[i].setAttributeMisc("更新年月日",
                  forestNumberDialog.getUpdateDate(), landReport);

          shpRecordShouhanRin[i].setAttributeMisc("更新理由",
                  forestNumberDialog.getUpdateReason(), landReport);

          break;
        case 41:
          if (flgTargetWhole)
          {
            shpRecordShouhanRin[i].setAttributeInt(colRinpan, intRinpan);
          }

          break;
        case 42:
          if (flgTargetWhole)
          {
            shpRecordShouhanRin[i].setAttributeInt(colRinpan, intRinpan);
          }

          break;
        case 43:

          if (flgTargetWhole)
          {
            shpRecordShouhanRin[i].setAttributeInt(colRinpan, intRinpan);
          }

          break;
        case 45:
          if (flgTargetWhole)
          {
            // 林班コード
            shpRecordShouhanRin[i].setAttributeInt("RINPAN", forestNumberDialog
                    .getRinpanInt());

            // Code 45 stores the sign in full-width form in SHOKIGOU, and in half-width form,
            // first character only, in 01小班記号 when the record has register lines.
            junRinpan = forestNumberDialog.getShouhanKigou();

            String shouhanKigouFull = StringUtil.getFullKatakana(junRinpan);
            shpRecordShouhanRin[i].setAttributeString("SHOKIGOU", shouhanKigouFull);

            String mmm = Fmt.fmtZero(forestNumberDialog.getRinpanInt(), 3);

            // 01林班
            shpRecordShouhanRin[i].setAttributeInt("01林班", forestNumberDialog
                    .getRinpanInt());

            if (shpRecordShouhanRin[i].getAttributeInt("森林簿行数") > 0 &&
                    junRinpan != null && junRinpan.length() > 0)
            {
              String shouhanKigouHalf = StringUtil.getHalfKatakana(shouhanKigouFull);
              shpRecordShouhanRin[i].setAttributeString("01小班記号",
                      shouhanKigouHalf.substring(0, 1));
            }
          }

          break;
        case 46:

          // Code 46 writes the compartment text in whole-target mode, but fills the second-level
          // field in both modes.
          if (flgTargetWhole)
          {
            shpRecordShouhanRin[i]
                    .setAttributeMisc(colRinpan, rinpan, landReport);
          }

          if (colJunRinpan >= 0)
          {
            shpRecordShouhanRin[i].setAttributeMisc(colJunRinpan,
                    junRinpan, landReport);
          }

          break;
        default:
          Chk.wrt("ForestNumberAction::processRinpan main prefecture=" + prefecture);
          break;
      }
    }

    // The report shows the value written, as text when a string was read and as an integer
    // otherwise; code 30 reports nothing.
    switch (prefecture)
    {
      case 30:
        // 報告しない
        break;
      default:
        if (flgTargetWhole)
        {
          if (rinpan != null)
          {
            landReport.report(Reportable.REPORT, "レコードの属性["
                    + rinpanFieldName + "]を[" + rinpan + "]にしました");
          }
          else
          {
            landReport.report(Reportable.REPORT, "レコードの属性["
                    + rinpanFieldName + "]を[" + intRinpan + "]にしました");
          }
        }

        if (colJunRinpan >= 0)
        {
          if (junRinpan != null)
          {
            landReport.report(Reportable.REPORT, "レコードの属性["
                    + junRinpanFieldName + "]を[" + junRinpan + "]にしました");
          }
          else
          {
            landReport.report(Reportable.REPORT, "レコードの属性["
                    + junRinpanFieldName + "]を[" + intJunRinpan + "]にしました");
          }
        }

        break;
    }

    return true;
  }

  /**
   * processShouhan0
   *
   * @param shpRecordArrayKeresei SHPRecord[]
   * @param dataSet0Array    DataSet0[]
   * @param checkInfoConfirm      CheckInfo
   * @return a boolean
   */
  private boolean processShouhan0(SHPRecord[] shpRecordArrayKeresei, DataSet0[] dataSet0Array,
                                  CheckInfo checkInfoConfirm)
  {
    LandReport landReport = appMediator.getLandReport();
    // The sub-compartment field is chosen per code; a missing field ends with a warning and false
    // before any record changes.
    DBFData shpDataRecord = shpRecordArrayKeresei[0].getDbfData();
    int colShouhan;
    String shouhanFieldName;

    switch (prefecture)
    {
      case 5:
        shouhanFieldName = "本番";

        colShouhan = shpDataRecord.getColumnIndex(shouhanFieldName);
        if (colShouhan < 0)
        {
          appMediator.showWarningDialog(MENU_NAME, shpRecordArrayKeresei[0]
                  .getFileName()
                  + "には属性["
                  + shouhanFieldName
                  + "]がありません");
          return false;
        }

        break;
      case 6:
        shouhanFieldName = "施業番号";

        colShouhan = shpDataRecord.getColumnIndex("施業番号");
        if (colShouhan < 0)
        {
          appMediator.showWarningDialog(MENU_NAME, shpRecordArrayKeresei[0]
                  .getFileName()
                  + "には属性[施業番号]がありません");
          return false;
        }

        break;
      case 34:
        shouhanFieldName = "SHO";
        colShouhan = shpDataRecord.getColumnIndex("SHO");
        if (colShouhan < 0)
        {
          appMediator.showWarningDialog(MENU_NAME, shpRecordArrayKeresei[0]
                  .getFileName()
                  + "には属性[SHO]がありません");
          return false;
        }

        break;
      case 39:
        shouhanFieldName = "施業本番";

        colShouhan = shpDataRecord.getColumnIndex("施業本番");
        if (colShouhan < 0)
        {
          appMediator.showWarningDialog(MENU_NAME, shpRecordArrayKeresei[0]
                  .getFileName()
                  + "には属性[施業本番]がありません");
          return false;
        }

        break;
      case 41:
        shouhanFieldName = "SHOHAN";

        colShouhan = shpDataRecord.getColumnIndex(shouhanFieldName);
        if (colShouhan < 0)
        {
          appMediator.showWarningDialog(MENU_NAME, shpRecordArrayKeresei[0]
                  .getFileName()
                  + "には属性["
                  + shouhanFieldName + "]がありません");
          return false;
        }

        break;
      case 45:
        Chk.wrt("ForestMatch::processShouhan0 arrive Prefecture.PREFECTURE_45_MIYAZAKI");
        shouhanFieldName = "01小班番号";

        colShouhan = shpDataRecord.getColumnIndex("01小班番号");
        if (colShouhan < 0)
        {
          appMediator.showWarningDialog(MENU_NAME, shpRecordArrayKeresei[0]
                  .getFileName()
                  + "には属性[01小班番号]がありません");
          return false;
        }

        break;
      case 46:
        shouhanFieldName = "sho_eda";
        colShouhan = shpDataRecord.getColumnIndex("sho_eda");
        if (colShouhan < 0)
        {
          appMediator.showWarningDialog(MENU_NAME, shpRecordArrayKeresei[0]
                  .getFileName()
                  + "には属性[sho_eda]がありません");
          return false;
        }

        break;
      default:
        shouhanFieldName = "小班";

        colShouhan = shpDataRecord.getColumnIndex("小班");
        if (colShouhan < 0)
        {
          appMediator.showWarningDialog(MENU_NAME, shpRecordArrayKeresei[0]
                  .getFileName()
                  + "には属性[小班]がありません");
          return false;
        }
        break;
    }

    // Each unit gets the start number plus its sorted position, e.g. start 1 and three units give
    // 1, 2 and 3; every stand in one group shares its unit's number.
    int startNumber = forestNumberDialog.getStartNumber();
    // consecutiveConfirm counts the records counted as changed and numbers their confirm entries;
    // the final report uses it.
    consecutiveConfirm = 0;
    measureString1 = "小班番号設定";
    measureCountAll = dataSet0Array.length;
    for (int i = 0; i < dataSet0Array.length; i++)
    {
      measureCountCurrent = i;
      // A group numbers every stand matched to it; a lone unit numbers only its record.
      if (dataSet0Array[i].dataGroup1 != null)
      {
        int count = dataSet0Array[i].dataGroup1.arrayList.size();
        for (int j = 0; j < count; j++)
        {
          processShouhan1((SHPRecord)(dataSet0Array[i].dataGroup1.arrayList
                          .get(j)), colShouhan, startNumber + i,
                  checkInfoConfirm);
        }
      }
      else
      {
        processShouhan1(dataSet0Array[i].shpRecord, colShouhan, startNumber + i,
                checkInfoConfirm);
      }
    }

    landReport.report(Reportable.REPORT, "レコードの属性["
            + shouhanFieldName + "]を変更したレコード数=" + consecutiveConfirm);
    return true;
  }

  /**
   * processShouhan1
   *
   * @param shpRecord SHPRecord
   * @param colShouhan   int
   * @param sequenceNumber   int
   * @param checkInfoConfirm CheckInfo
   */
  private void processShouhan1(SHPRecord shpRecord, int colShouhan,
                               int sequenceNumber, CheckInfo checkInfoConfirm)
  {
    LandReport landReport = appMediator.getLandReport();

    String str;
    // The current value is read before any write, both to compare and to show the old value in the
    // confirm entry.
    String shouhan = shpRecord.getAttributeString(colShouhan);
    switch (prefecture)
    {
      // Code 5 writes three-digit text and mirrors the number into uGroup3; unlike the other text
      // cases it does not return when the values already match, so the record still reaches the
      // counting below.
      case 5:

        if (!StringUtil.isSameString(shouhan, Fmt.fmtZero(sequenceNumber, 3)))
        {
          shpRecord.setAttributeMisc(colShouhan, Fmt.fmtZero(sequenceNumber,
                  3), landReport);
        }

        if (sequenceNumber != shpRecord.getAttributeInt("uGroup3"))
        {
          shpRecord.setAttributeInt("uGroup3", sequenceNumber);
        }

        break;
      case 6:

        // Codes 6, 34, 39 and 45 compare zero-padded text, so "5" and "005" count as different and
        // the field is rewritten.
        str = Fmt.fmtZero(sequenceNumber, 3);
        if (StringUtil.isSameString(shouhan, str))
        {
          return;
        }

        shpRecord.setAttributeMisc(colShouhan, str, landReport);

        break;
      case 34:

        String shoStr = Fmt.fmtZero(sequenceNumber, 3);
        if (StringUtil.isSameString(shouhan, shoStr))
        {
          return;
        }

        shpRecord.setAttributeMisc(colShouhan, shoStr, landReport);

        break;
      case 39:

        str = Fmt.fmtZero(sequenceNumber, 3);
        if (StringUtil.isSameString(shouhan, str))
        {
          return;
        }

        shpRecord.setAttributeMisc(colShouhan, str, landReport);

        break;
      case 42:
        if (shouhan != null && shouhan.length() > 0)
        {
          int iii = (int)(StringUtil.parseDouble(shouhan) + 0.1);
        }

        break;
      case 45:

        str = Fmt.fmtZero(sequenceNumber, 3);
        if (StringUtil.isSameString(shouhan, str))
        {
          return;
        }

        shpRecord.setAttributeMisc(colShouhan, str, landReport);

        break;
      // Code 46 always writes, without comparing first.
      case 46:

        shpRecord.setAttributeMisc(colShouhan, Fmt.fmtZero(sequenceNumber, 3),
                landReport);

        break;
      // Other codes compare as integers and stop early when the number is already right.
      default:
        if (sequenceNumber != shpRecord.getAttributeInt(colShouhan))
        {
          shpRecord.setAttributeInt(colShouhan, sequenceNumber);
        }

        else
        {
          return;
        }
    }

    // A confirm entry needs both an outer ring and a stored point; a record lacking either is
    // still written but not counted.
    SHPPolyline ringMax = shpRecord.getOuterPolygonMax(false);
    if (ringMax == null)
    {
      return;
    }

    Point3d temporaryPoint3d = (Point3d)shpRecord.getTemporary();
    if (temporaryPoint3d == null)
    {
      return;
    }

    // An empty old value is shown as 空白 in the confirm text.
    if (shouhan == null || shouhan.length() == 0)
    {
      shouhan = "空白";
    }

    consecutiveConfirm++;
    switch (prefecture)
    {
      // Code 46 counts the change but adds no confirm entry.
      case 46:
        break;
      case 45:
        // The confirm text shows the old value and the new three-digit value; in partial mode
        // codes 45 and 39 also append two attributes read from the ring.
        checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") 01小班番号を変更 "
                + shouhan + " ⇒ " + Fmt.fmtZero(sequenceNumber, 3)
                + (forestNumberDialog.isTargetPart() ?
                " 小班番号="
                        + ringMax.getAttributeString("林班番号")
                        + " 小班番号="
                        + ringMax.getAttributeString("小班番号") : "")
                , ringMax, temporaryPoint3d);

        break;
      case 39:
        checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") 施業本番を変更 "
                + shouhan + " ⇒ " + Fmt.fmtZero(sequenceNumber, 3)
                + (forestNumberDialog.isTargetPart() ?
                " 林班番号="
                        + ringMax.getAttributeString("林班番号")
                        + " 小班番号="
                        + ringMax.getAttributeString("小班番号") : "")
                , ringMax, temporaryPoint3d);
        break;
      case 5:
        checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") 本番を変更 "
                + shouhan + " ⇒ " + Fmt.fmtZero(sequenceNumber, 3), ringMax,
                temporaryPoint3d);

        break;
      case 6:
        checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") 施業番号を変更 "
                + shouhan + " ⇒ " + Fmt.fmtZero(sequenceNumber, 3), ringMax,
                temporaryPoint3d);

        break;
      case 34:
        checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") SHOを変更 "
                + shouhan + " ⇒ " + Fmt.fmtZero(sequenceNumber, 3), ringMax,
                temporaryPoint3d);

        break;
      default:
        checkInfoConfirm.addInfo(
                "(" + consecutiveConfirm + ") 小班を変更 " + shouhan + " ⇒ " + sequenceNumber,
                ringMax, temporaryPoint3d);
        break;
    }
  }

  /**
   * processEdaban0
   *
   * @param shpRecordArrayKeresei SHPRecord[]
   * @param dataSet0Array    DataSet0[]
   * @param checkInfoChecked1    CheckInfo
   * @param checkInfoConfirm      CheckInfo
   * @return a boolean
   */
  private boolean processEdabann0(SHPRecord[] shpRecordArrayKeresei,
                                  DataSet0[] dataSet0Array, CheckInfo checkInfoChecked1,
                                  CheckInfo checkInfoConfirm)
  {
    LandReport landReport = appMediator.getLandReport();
    DBFData shpDataRecord = shpRecordArrayKeresei[0].getDbfData();
    String edabanFieldName;
    // The branch field is chosen per code; code 46 uses sho_eda, the same field its
    // sub-compartment step writes.
    switch (prefecture)
    {
      case 34:
        edabanFieldName = "SEGYO";
        break;
      case 39:
        edabanFieldName = "施業枝番";
        break;
      case 41:
        edabanFieldName = "EDABAN";
        break;
      case 42:
        edabanFieldName = "支番";
        break;
      case 45:
        Chk.wrt("ForestNumberAction::processEdabann0 Prefecture.PREFECTURE_45_MIYAZAKI");
        edabanFieldName = "01小班枝番";
        break;
      case 46:
        edabanFieldName = "sho_eda";
        break;
      default:
        edabanFieldName = "枝番";
        break;
    }

    int colEdaban = shpDataRecord.getColumnIndex(edabanFieldName);
    if (colEdaban < 0)
    {
      appMediator.showWarningDialog(MENU_NAME, shpRecordArrayKeresei[0]
              .getFileName()
              + "には属性["
              + edabanFieldName
              + "]がありません");
      return false;
    }

    // The entry counter restarts for branches; changeRecordCountAll counts actual changes for the
    // final report.
    consecutiveConfirm = 0;
    int changeRecordCountAll = 0;
    measureString1 = "枝番設定";
    measureCountAll = dataSet0Array.length;
    for (int i = 0; i < dataSet0Array.length; i++)
    {
      measureCountCurrent = i;
      if (dataSet0Array[i].dataGroup1 != null)
      {
        // Groups go through processEdabann1, which returns how many of their records it changed.
        changeRecordCountAll += processEdabann1(colEdaban,
                dataSet0Array[i].dataGroup1.arrayList, checkInfoConfirm);
      }
      else
      {
        // A lone record gets the code's no-branch value: "00", "001" for code 6, integer 0, or an
        // empty value for code 42; code 46 is left as is, and a record that already holds the
        // value is skipped.
        SHPRecord shpRecord = dataSet0Array[i].shpRecord;
        String edaban = shpRecord.getAttributeString(colEdaban);
        SHPPolyline ringMax;
        Point3d temporaryPoint3d;

        switch (prefecture)
        {
          case 5:

            // The check is an exact text match, so "0" or "000" does not count as "00" and is
            // rewritten.
            if (edaban != null && edaban.compareTo("00") == 0)
            {
              continue;
            }

            shpRecord.setAttributeMisc(colEdaban, "00", landReport);
            shpRecord.setAttributeInt("uGroup4", 0);
            ringMax = shpRecord.getOuterPolygonMax(false);
            temporaryPoint3d = (Point3d)shpRecord.getTemporary();
            consecutiveConfirm++;
            checkInfoConfirm.addInfo("(" + consecutiveConfirm
                            + ") 枝番を"
                            + (edaban != null && edaban.length() > 0 ? edaban : "空白")
                            + "から00に変更", ringMax,
                    temporaryPoint3d);

            changeRecordCountAll++;

            break;

          case 6:

            if (edaban != null && edaban.compareTo("001") == 0)
            {
              continue;
            }

            shpRecord.setAttributeMisc(colEdaban, "001", landReport);
            ringMax = shpRecord.getOuterPolygonMax(false);
            temporaryPoint3d = (Point3d)shpRecord.getTemporary();
            consecutiveConfirm++;
            checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") 枝番を"
                    + (edaban != null ? edaban : "空白") + "から001に変更", ringMax,
                    temporaryPoint3d);

            changeRecordCountAll++;

            break;
          case 34:

            if (edaban != null && edaban.compareTo("00") == 0)
            {
              continue;
            }

            shpRecord.setAttributeMisc(colEdaban, "00", landReport);
            ringMax = shpRecord.getOuterPolygonMax(false);
            temporaryPoint3d = (Point3d)shpRecord.getTemporary();
            consecutiveConfirm++;
            checkInfoConfirm.addInfo("(" + consecutiveConfirm
                            + ") SEGYOを"
                            + (edaban != null && edaban.length() > 0 ? edaban : "空白")
                            + "から00に変更", ringMax, temporaryPoint3d);

            changeRecordCountAll++;

            break;
          case 39:

            if (edaban != null && edaban.compareTo("00") == 0)
            {
              continue;
            }

            shpRecord.setAttributeMisc(colEdaban, "00", landReport);
            ringMax = shpRecord.getOuterPolygonMax(false);
            temporaryPoint3d = (Point3d)shpRecord.getTemporary();
            consecutiveConfirm++;
            checkInfoConfirm.addInfo("(" + consecutiveConfirm
                            + ") 施業枝番を"
                            + (edaban != null && edaban.length() > 0 ? edaban : "空白")
                            + "から00に変更", ringMax, temporaryPoint3d);

            changeRecordCountAll++;

            break;
          case 42:

            if (edaban != null && edaban.length() > 0)
            {
              shpRecord.setAttributeString(colEdaban, null);
              ringMax = shpRecord.getOuterPolygonMax(false);
              temporaryPoint3d = (Point3d)shpRecord.getTemporary();
              consecutiveConfirm++;
              checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") 支番を"
                      + edaban + "から空白に変更", ringMax, temporaryPoint3d);

              changeRecordCountAll++;
            }

            break;
          case 45:

            if (edaban != null && edaban.compareTo("00") == 0)
            {
              continue;
            }

            shpRecord.setAttributeMisc(colEdaban, "00", landReport);
            ringMax = shpRecord.getOuterPolygonMax(false);
            temporaryPoint3d = (Point3d)shpRecord.getTemporary();
            consecutiveConfirm++;
            checkInfoConfirm.addInfo("(" + consecutiveConfirm
                            + ") 01小班枝番を"
                            + (edaban != null && edaban.length() > 0 ? edaban : "空白")
                            + "から00に変更", ringMax, temporaryPoint3d);

            changeRecordCountAll++;

            break;
          case 46:
            break;
          default:
            if (edaban != null && edaban.compareTo("0") == 0)
            {
              continue;
            }

            shpRecord.setAttributeInt(colEdaban, 0);
            ringMax = shpRecord.getOuterPolygonMax(false);
            temporaryPoint3d = (Point3d)shpRecord.getTemporary();
            consecutiveConfirm++;
            checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") 枝番を"
                    + (edaban != null && edaban.length() > 0 ? edaban : "空白")
                    + "から0に変更", ringMax, temporaryPoint3d);

            changeRecordCountAll++;

        }
      }
    }

    landReport.report(Reportable.REPORT, "レコードの属性["
            + edabanFieldName + "]を変更したレコード数=" + changeRecordCountAll);

    return true;
  }

  /**
   * processEdaban1
   *
   * @param colEdaban    int
   * @param arrayList ArrayList
   * @param checkInfoConfirm CheckInfo
   * @return a int
   */
  private int processEdabann1(int colEdaban, ArrayList arrayList,
                              CheckInfo checkInfoConfirm)
  {
    LandReport landReport = appMediator.getLandReport();
    int countChanged = 0;
    // A null or empty list is logged and counts as no change.
    if (arrayList == null)
    {
      Chk.wrt("ForestNumberAction::processEdabann1 null arrayList");
      return countChanged;
    }

    int count = arrayList.size();
    if (count == 0)
    {
      Chk.wrt("ForestNumberAction::processEdabann1 zero size");

      return countChanged;
    }

    // A one-record group is handled like a lone record in processEdabann0, with the same no-branch
    // values and skip rules.
    if (count == 1)
    {
      SHPRecord shpRecord = (SHPRecord)arrayList.get(0);
      String edaban = shpRecord.getAttributeString(colEdaban);
      SHPPolyline ringMax;
      Point3d temporaryPoint3d;

      switch (prefecture)
      {
        case 42:

          if (edaban != null && edaban.length() > 0)
          {
            shpRecord.setAttributeString(colEdaban, null);
            ringMax = shpRecord.getOuterPolygonMax(false);
            temporaryPoint3d = (Point3d)shpRecord.getTemporary();
            consecutiveConfirm++;
            checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") 支番を"
                    + edaban + "から空白に変更", ringMax, temporaryPoint3d);

            countChanged++;
          }

          break;
        case 5:

          if (edaban != null && edaban.compareTo("00") == 0)
          {
            return countChanged;
          }

          shpRecord.setAttributeMisc(colEdaban, "00", landReport);
          shpRecord.setAttributeInt("uGroup4", 0);
          ringMax = shpRecord.getOuterPolygonMax(false);
          temporaryPoint3d = (Point3d)shpRecord.getTemporary();
          consecutiveConfirm++;
          checkInfoConfirm.addInfo("(" + consecutiveConfirm
                          + ") 枝番を"
                          + (edaban != null && edaban.length() > 0 ? edaban : "空白")
                          + "から00に変更", ringMax, temporaryPoint3d);

          countChanged++;

          break;
        case 6:

          if (edaban != null && edaban.compareTo("001") == 0)
          {
            return countChanged;
          }

          shpRecord.setAttributeMisc(colEdaban, "001", landReport);
          ringMax = shpRecord.getOuterPolygonMax(false);
          temporaryPoint3d = (Point3d)shpRecord.getTemporary();
          consecutiveConfirm++;
          checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") 枝番を"
                  + (edaban != null ? edaban : "空白") + "から001に変更", ringMax,
                  temporaryPoint3d);

          countChanged++;

          break;
        case 34:

          if (edaban != null && edaban.compareTo("00") == 0)
          {
            return countChanged;
          }

          shpRecord.setAttributeMisc(colEdaban, "00", landReport);
          ringMax = shpRecord.getOuterPolygonMax(false);
          temporaryPoint3d = (Point3d)shpRecord.getTemporary();
          consecutiveConfirm++;
          checkInfoConfirm.addInfo("(" + consecutiveConfirm
                          + ") SEGYOを"
                          + (edaban != null && edaban.length() > 0 ? edaban : "空白")
                          + "から00に変更", ringMax, temporaryPoint3d);

          countChanged++;

          break;
        case 39:

          if (edaban != null && edaban.compareTo("00") == 0)
          {
            return countChanged;
          }

          shpRecord.setAttributeMisc(colEdaban, "00", landReport);
          ringMax = shpRecord.getOuterPolygonMax(false);
          temporaryPoint3d = (Point3d)shpRecord.getTemporary();
          consecutiveConfirm++;
          checkInfoConfirm.addInfo("(" + consecutiveConfirm
                          + ") 施業枝番を"
                          + (edaban != null && edaban.length() > 0 ? edaban : "空白")
                          + "から00に変更", ringMax, temporaryPoint3d);

          countChanged++;

          break;
        case 45:

          if (edaban != null && edaban.compareTo("00") == 0)
          {
            return countChanged;
          }

          shpRecord.setAttributeMisc(colEdaban, "00", landReport);
          ringMax = shpRecord.getOuterPolygonMax(false);
          temporaryPoint3d = (Point3d)shpRecord.getTemporary();
          consecutiveConfirm++;
          checkInfoConfirm.addInfo("(" + consecutiveConfirm
                          + ") 01小班枝番を"
                          + (edaban != null && edaban.length() > 0 ? edaban : "空白")
                          + "から00に変更", ringMax, temporaryPoint3d);

          countChanged++;

          break;
        case 46:
          break;
        default:
          if (edaban != null && edaban.compareTo("0") == 0)
          {
            return countChanged;
          }

          shpRecord.setAttributeInt(colEdaban, 0);
          ringMax = shpRecord.getOuterPolygonMax(false);
          temporaryPoint3d = (Point3d)shpRecord.getTemporary();
          consecutiveConfirm++;
          checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") 枝番を"
                  + (edaban != null && edaban.length() > 0 ? edaban : "空白")
                  + "から0に変更", ringMax, temporaryPoint3d);

          countChanged++;

      }

      return countChanged;
    }

    // Larger groups are numbered from the dialog's start branch in the order the dialog selects;
    // an unexpected state falls back to area order.
    int branchNumber = forestNumberDialog.getStartBranch();
    int branchOrder;
    if (forestNumberDialog.isBranchOrderArea())
    {
      branchOrder = BRANCH_ORDER_AREA;
    }
    else if (forestNumberDialog.isBranchOrderZoneNorth())
    {
      branchOrder = BRANCH_ORDER_ZONE_NORTH;
    }
    else if (forestNumberDialog.isBranchOrderZoneWest())
    {
      branchOrder = BRANCH_ORDER_ZONE_WEST;
    }
    else if (forestNumberDialog.isBranchOrderPointNorth())
    {
      branchOrder = BRANCH_ORDER_POINT_NORTH;
    }
    else if (forestNumberDialog.isBranchOrderPointWest())
    {
      branchOrder = BRANCH_ORDER_POINT_WEST;
    }
    else
    {
      ErrorLog.println("ForsetNumberAction::processEdaban unknown branchOrder");
      branchOrder = BRANCH_ORDER_AREA;
    }

    // orderIndex counts changes within this group; consecutiveConfirm rises once, at a group's
    // first change, so entries read "(group-change)", e.g. "(3-1)" and "(3-2)".
    int orderIndex = 0;
    DataSet1[] dataSet1Array = new DataSet1[count];
    for (int i = 0; i < count; i++)
    {
      SHPRecord shpRecord = (SHPRecord)arrayList.get(i);
      dataSet1Array[i] = new DataSet1(shpRecord, branchOrder);
    }

    // Sorting with DataSet1 decides which record receives which branch number.
    Arrays.sort(dataSet1Array);
    // 並べ替えた順に枝番を振る
    for (int i = 0; i < dataSet1Array.length; i++)
    {
      SHPRecord shpRecord = dataSet1Array[i].shpRecord;

      SHPPolyline ringMax = shpRecord.getOuterPolygonMax(true);
      Point3d temporaryPoint3d = (Point3d)shpRecord.getTemporary();
      String edaban = shpRecord.getAttributeString(colEdaban);
      String edabanOpen;

      // An empty branch is always filled with the current number, formatted per code.
      if (edaban == null || edaban.length() == 0)
      {
        if (orderIndex == 0)
        {
          consecutiveConfirm++;
        }

        switch (prefecture)
        {
          case 5:

            shpRecord.setAttributeMisc(colEdaban, Fmt.fmtZero(branchNumber, 2), landReport);

            shpRecord.setAttributeInt("uGroup4", branchNumber);

            edabanOpen = Fmt.fmtZero(branchNumber, 2);

            checkInfoConfirm.addInfo("(" + consecutiveConfirm + "-"
                            + (orderIndex + 1)
                            + ") 枝番を空白から" + edabanOpen + "に変更",
                    ringMax, temporaryPoint3d);

            break;
          case 6:

            edabanOpen = Fmt.fmtZero(branchNumber, 3);

            shpRecord.setAttributeMisc(colEdaban, edabanOpen, landReport);

            checkInfoConfirm.addInfo("(" + consecutiveConfirm + "-"
                            + (orderIndex + 1)
                            + ") 枝番を空白から" + edabanOpen + "に変更",
                    ringMax, temporaryPoint3d);

            break;
          case 34:

            shpRecord.setAttributeMisc(colEdaban, Fmt.fmtZero(branchNumber,
                    2), landReport);

            edabanOpen = Fmt.fmtZero(branchNumber, 2);

            checkInfoConfirm.addInfo("(" + consecutiveConfirm + "-"
                            + (orderIndex + 1)
                            + ") SEGYOを空白から" + edabanOpen + "に変更",
                    ringMax, temporaryPoint3d);

            break;
          case 39:

            shpRecord.setAttributeMisc(colEdaban, Fmt.fmtZero(branchNumber,
                    2), landReport);

            edabanOpen = Fmt.fmtZero(branchNumber, 2);

            checkInfoConfirm.addInfo("(" + consecutiveConfirm + "-"
                            + (orderIndex + 1)
                            + ") 施業枝番を空白から" + edabanOpen + "に変更",
                    ringMax, temporaryPoint3d);

            break;
          case 42:

            shpRecord.setAttributeInt(colEdaban, branchNumber);
            edabanOpen = String.valueOf(branchNumber);
            checkInfoConfirm.addInfo("(" + consecutiveConfirm + "-"
                            + (orderIndex + 1)
                            + ") 支番を空白から" + edabanOpen + "に変更",
                    ringMax, temporaryPoint3d);

            break;
          case 45:

            shpRecord.setAttributeMisc(colEdaban, Fmt.fmtZero(branchNumber,
                    2), landReport);

            edabanOpen = Fmt.fmtZero(branchNumber, 2);

            checkInfoConfirm.addInfo("(" + consecutiveConfirm + "-"
                            + (orderIndex + 1)
                            + ") 01小班枝番を空白から" + edabanOpen + "に変更",
                    ringMax, temporaryPoint3d);

            break;
          case 46:
            Chk.wrt("ForestNumberAction::processEdabann1 kagoshima null string");

            break;
          default:

            shpRecord.setAttributeInt(colEdaban, branchNumber);
            edabanOpen = String.valueOf(branchNumber);
            checkInfoConfirm.addInfo("(" + consecutiveConfirm + "-"
                            + (orderIndex + 1)
                            + ") 枝番を空白から" + edabanOpen + "に変更",
                    ringMax, temporaryPoint3d);
        }

        orderIndex++;
      }
      else
      {
        // A filled branch is replaced by the current number if it differs; code 42 rewrites it
        // every time, and code 46 appends an iroha kana for the number to the existing text.
        switch (prefecture)
        {
          case 42:
          {
            // Adding 0.1 before truncating turns text such as "2.0" or "1.9999" into 2.
            int branchNagasaki = (int)(StringUtil.parseDouble(edaban) + 0.1);
            shpRecord.setAttributeInt(colEdaban, branchNumber);
            checkInfoConfirm.addInfo("(" + consecutiveConfirm + "-"
                            + (orderIndex + 1)
                            + ") 支番を" + branchNagasaki + "から" + branchNumber
                            + "に変更", ringMax, temporaryPoint3d);
            break;
          }
          case 46:
          {
            shpRecord.setAttributeMisc(colEdaban,
                    edaban + StringUtil.getHalfKatakanaIroha(branchNumber), landReport);
            orderIndex++;
            break;
          }
          default:
          {
            // The old value is parsed to an integer, so "02" and "2" both equal branch 2 and leave
            // the record unchanged.
            int branch = StringUtil.parseInt(edaban);

            if (branch != branchNumber)
            {
              if (orderIndex == 0)
              {
                consecutiveConfirm++;
              }

              switch (prefecture)
              {
                case 5:
                  edabanOpen = Fmt.fmtZero(branchNumber, 2);

                  shpRecord.setAttributeMisc(colEdaban, Fmt.fmtZero(branchNumber, 2), landReport);

                  shpRecord.setAttributeInt("uGroup4", branchNumber);

                  checkInfoConfirm.addInfo("(" + consecutiveConfirm + "-"
                                  + (orderIndex + 1)
                                  + ") 枝番を" + Fmt.fmtZero(branch, 2) + "から"
                                  + edabanOpen + "に変更",
                          ringMax, temporaryPoint3d);

                  break;
                case 6:
                  edabanOpen = String.valueOf(branchNumber);

                  shpRecord.setAttributeMisc(colEdaban, Fmt
                          .fmtZero(branchNumber, 3), landReport);

                  checkInfoConfirm.addInfo("(" + consecutiveConfirm + "-"
                                  + (orderIndex + 1)
                                  + ") 枝番を" + Fmt.fmtZero(branch, 3) + "か"
                                  + "ら" + Fmt.fmtZero(branchNumber, 3) + "に変更",
                          ringMax, temporaryPoint3d);

                  break;
                case 34:
                  edabanOpen = String.valueOf(branchNumber);

                  shpRecord.setAttributeMisc(colEdaban, Fmt.fmtZero(branchNumber, 2),
                          landReport);

                  checkInfoConfirm.addInfo("(" + consecutiveConfirm + "-"
                                  + (orderIndex + 1)
                                  + ") SEGYOを" + Fmt.fmtZero(branch, 2) + "から"
                                  + Fmt.fmtZero(branchNumber, 2) + "に変更",
                          ringMax, temporaryPoint3d);

                  break;
                case 39:
                  edabanOpen = String.valueOf(branchNumber);

                  shpRecord.setAttributeMisc(colEdaban, Fmt.fmtZero(branchNumber, 2),
                          landReport);

                  checkInfoConfirm.addInfo("(" + consecutiveConfirm + "-"
                                  + (orderIndex + 1)
                                  + ") 施業枝番を" + Fmt.fmtZero(branch, 2)
                                  + "から" + Fmt.fmtZero(branchNumber, 2) + "に変更",
                          ringMax, temporaryPoint3d);

                  break;
                case 45:
                  edabanOpen = String.valueOf(branchNumber);

                  shpRecord.setAttributeMisc(colEdaban, Fmt.fmtZero(branchNumber, 2),
                          landReport);

                  checkInfoConfirm.addInfo("(" + consecutiveConfirm + "-"
                                  + (orderIndex + 1)
                                  + ") 01小班枝番を" + Fmt.fmtZero(branch, 2)
                                  + "から" + Fmt.fmtZero(branchNumber, 2) + "に変更",
                          ringMax, temporaryPoint3d);

                  break;
                default:
                  edabanOpen = String.valueOf(branchNumber);

                  shpRecord.setAttributeInt(colEdaban, branchNumber);

                  checkInfoConfirm.addInfo("(" + consecutiveConfirm + "-"
                                  + (orderIndex + 1)
                                  + ") 枝番を" + branch + "から" + edabanOpen
                                  + "に変更",
                          ringMax, temporaryPoint3d);
              }

              orderIndex++;
            }
            break;
          }
        }
      }

      // The branch number advances for every sorted record, changed or not, so the k-th record
      // always ends up with start plus k, e.g. start 1 over records holding 1 and 3 changes only
      // the second, to 2.
      branchNumber++;
    }

    // The group size, not the last number used, is what the digit check in process3 compares.
    if (dataSet1Array.length > maxBranchNumber)
    {
      maxBranchNumber = dataSet1Array.length;
    }

    // The count of changed records goes back to processEdabann0 for its report total.
    return orderIndex;
  }

  /**
   * 地籍をグループ化 (同じ地番の地籍をグルーピングする)
   *
   * @param shpDataChiseki 地籍ＳＨＰ
   * @param rectChiseki    地籍矩形
   * @param checkInfoChecked1  報告用
   * @return 地籍矩形チェッカー
   */
  private RectChecker createRectCheckerGroup(SHPData shpDataChiseki,
                                             Rect2d rectChiseki, CheckInfo checkInfoChecked1)
  {
    LandReport landReport = appMediator.getLandReport();
    // With no alive cadastral records a warning is shown and null returned, so every stand is
    // later numbered alone.
    SHPRecord[] shpRecordArrayChiseki = shpDataChiseki.getRecordArrayAlive();
    if (shpRecordArrayChiseki == null)
    {
      appMediator.showWarningDialog(MENU_NAME, shpDataChiseki
              .getFileName()
              + "にレコード");
      return null;
    }

    DBFData shpDataRecord = shpDataChiseki.getDbfData();

    String chibanFieldName;
    int colChibanchiseki;
    // Each code names its parcel-number field; code 39 accepts either of two names, and a missing
    // field returns null.
    switch (prefecture)
    {
      case 6:
        if (!shpDataRecord.hasFieldName("地番_1"))
        {
          appMediator.showWarningDialog(MENU_NAME, shpDataChiseki
                  .getFileName()
                  + "には属性「地番_1」が");
          return null;
        }

        chibanFieldName = "地番_1";
        colChibanchiseki = shpDataRecord.getColumnIndex("地番_1");
        break;

      case 34:
      case 36:
      case 41:
      case 42:
        if (!shpDataRecord.hasFieldName("CHIBAN"))
        {
          appMediator.showWarningDialog(MENU_NAME, shpDataChiseki
                  .getFileName()
                  + "には属性「CHIBAN」がありません");
          return null;
        }

        chibanFieldName = "CHIBAN";
        colChibanchiseki = shpDataRecord.getColumnIndex("CHIBAN");
        break;
      case 39:
        if (shpDataRecord.hasFieldName(NAME_CHIBAN))
        {
          chibanFieldName = NAME_CHIBAN;
          colChibanchiseki = shpDataRecord.getColumnIndex(NAME_CHIBAN);
          break;
        }
        else if (shpDataRecord.hasFieldName("PLOT"))
        {
          chibanFieldName = "PLOT";
          colChibanchiseki = shpDataRecord.getColumnIndex("PLOT");
          break;
        }
        else
        {
          appMediator.showWarningDialog(MENU_NAME, shpDataChiseki
                  .getFileName()
                  + "には属性[" + NAME_CHIBAN
                  + "]あるいは[PLOT]がありません");
          return null;
        }
      case 45:
        if (!shpDataRecord.hasFieldName("地番1"))
        {
          appMediator.showWarningDialog(MENU_NAME, shpDataChiseki
                  .getFileName()
                  + "には属性「地番1」がありません");
          return null;
        }

        chibanFieldName = "地番1";
        colChibanchiseki = shpDataRecord.getColumnIndex("地番1");
        break;
      default:
        if (!shpDataRecord.hasFieldName(NAME_CHIBAN))
        {
          appMediator.showWarningDialog(MENU_NAME, shpDataChiseki
                  .getFileName()
                  + "には属性「" + NAME_CHIBAN
                  + "」がありません");
          return null;
        }
        chibanFieldName = NAME_CHIBAN;
        colChibanchiseki = shpDataRecord.getColumnIndex(NAME_CHIBAN);

        break;
    }

    String chimokuFieldName;
    // Codes 41 and 46 need no land-category field; the column then stays -1 and the river filter
    // below is skipped.
    int colChimokuchiseki = -1;
    switch (prefecture)
    {
      case 21:
        if (!shpDataRecord.hasFieldName(NAME_CHIMOKU))
        {
          appMediator.showWarningDialog(MENU_NAME, shpDataChiseki
                  .getFileName()
                  + "には属性「" + NAME_CHIMOKU
                  + "」がありません");
          return null;
        }

        chimokuFieldName = NAME_CHIMOKU;
        colChimokuchiseki = shpDataRecord.getColumnIndex(NAME_CHIMOKU);
        break;
      case 30:
      case 38:
        if (!shpDataRecord.hasFieldName(NAME_CHIMOKU))
        {
          appMediator.showWarningDialog(MENU_NAME, shpDataChiseki
                  .getFileName()
                  + "には属性「"
                  + NAME_CHIMOKU + "」がありません");
          return null;
        }

        chimokuFieldName = NAME_CHIMOKU;
        colChimokuchiseki = shpDataRecord.getColumnIndex(NAME_CHIMOKU);
        break;
      case 39:
        if (shpDataRecord.hasFieldName(NAME_CHIMOKU_MEISYOU))
        {
          chimokuFieldName = NAME_CHIMOKU_MEISYOU;
          colChimokuchiseki = shpDataRecord.getColumnIndex(NAME_CHIMOKU_MEISYOU);
        }
        else if (shpDataRecord.hasFieldName("地目名"))
        {
          chimokuFieldName = "地目名";
          colChimokuchiseki = shpDataRecord.getColumnIndex("地目名");
        }
        else if (shpDataRecord.hasFieldName("CHIMOKUNAM"))
        {
          chimokuFieldName = "CHIMOKUNAM";
          colChimokuchiseki = shpDataRecord.getColumnIndex("CHIMOKUNAM");
        }
        else
        {
          appMediator.showWarningDialog(MENU_NAME, shpDataChiseki
                  .getFileName()
                  + "には属性["
                  + NAME_CHIMOKU_MEISYOU
                  + "][地目名]あるいは[CHIMOKUNAM]がありません");
          return null;
        }

        break;
      case 41:
      case 46:
        break;
      default:

        if (!shpDataRecord.hasFieldName(NAME_CHIMOKU_MEISYOU))
        {
          appMediator.showWarningDialog(MENU_NAME, shpDataChiseki
                  .getFileName()
                  + "には属性「"
                  + NAME_CHIMOKU_MEISYOU
                  + "」がありません");
          return null;
        }

        chimokuFieldName = NAME_CHIMOKU_MEISYOU;
        colChimokuchiseki = shpDataRecord.getColumnIndex(NAME_CHIMOKU_MEISYOU);
        break;
    }

    measureString0 = "地籍の検索用データ作成";
    measureString1 = null;
    // Group mode merges parcels that share a base parcel number; otherwise each outer polygon of
    // each parcel is indexed on its own.
    if (forestNumberDialog.isGroup())
    {
      HashMap hashMap = new HashMap(shpRecordArrayChiseki.length);
      measureCountAll = shpRecordArrayChiseki.length;
      for (int i = 0; i < shpRecordArrayChiseki.length; i++)
      {
        measureCountCurrent = i;
        // Only parcels whose boxes meet the stand file's bounds are grouped, which keeps the index
        // small.
        if (rectChiseki.isIntersect(shpRecordArrayChiseki[i]
                .getBoundingBox()))
        {
          // Parcels that look like roads, or like rivers when a land-category column exists, never
          // become groups.
          if (ForestUtil.isCandidateRoad(shpRecordArrayChiseki[i], colChibanchiseki))
          {
            continue;
          }

          if (colChimokuchiseki >= 0)
          {
            if (ForestUtil.isCandidateRiver(shpRecordArrayChiseki[i], colChimokuchiseki,
                    colChibanchiseki))
            {
              continue;
            }
          }

          String chiban0 = shpRecordArrayChiseki[i]
                  .getAttributeString(colChibanchiseki);
          if (chiban0 == null || chiban0.length() == 0)
          {
            landReport.report(Reportable.REPORT,
                    shpDataChiseki.getFileName() + "の属性[地番]が空白です"
                            + " レコード番号="
                            + (shpRecordArrayChiseki[i]
                            .getRecordNumber()));

            continue;
          }

          // 枝番の区切り文字の手前までを地番とする
          int slash = chiban0.indexOf("-");
          if (slash <= 0)
          {
            slash = chiban0.indexOf("－");
          }

          if (slash <= 0)
          {
            slash = chiban0.indexOf("‐");
          }

          if (slash <= 0)
          {
            slash = chiban0.indexOf("ー");
          }

          String chiban;
          if (slash > 0)
          {
            chiban = chiban0.substring(0, slash);
          }
          else
          {
            chiban = chiban0;
          }

          // Parcels with the same base number collect in one DataGroup0 through the map.
          DataGroup0 dataGroup0 = (DataGroup0)hashMap.get(chiban);
          if (dataGroup0 == null)
          {
            dataGroup0 = new DataGroup0(chiban);
            hashMap.put(chiban, dataGroup0);
          }

          dataGroup0.addRecord(shpRecordArrayChiseki[i]);

          if (measureCanceled)
          {
            return null;
          }
        }
      }

      // When no parcel survived the filters, null is returned and no index is built.
      if (hashMap.isEmpty())
      {
        return null;
      }

      Object[] oo0 = hashMap.values().toArray();
      Rect2d rect2d = (Rect2d)shpDataChiseki.getFileRect().clone();

      // The index spans the whole cadastral file's bounds and is sized from the number of groups.
      RectChecker rectChecker = new RectChecker(rect2d, oo0.length,
              RECTANGLE_PER_TILE);

      int ellippa = 0;
      measureCountAll = oo0.length;
      for (int i = 0; i < oo0.length; i++)
      {
        measureCountCurrent = i;
        DataGroup0 dataGroup0 = (DataGroup0)oo0[i];

        if (!dataGroup0.arrayList.isEmpty())
        {
          Object[] oo1 = dataGroup0.arrayList.toArray();
          // The parcels of a group are combined through PolygonArea and then split back into outer
          // polygons; each of those becomes its own DataGroup1 keyed by the shared base number.
          PolygonArea polygonArea = new PolygonArea();
          for (int j = 0; j < oo1.length; j++)
          {
            SHPRecord shpRecord = (SHPRecord)oo1[j];
            PolygonOutside[] polygonOutside0 = shpRecord.createPolygonOutside();
            if (polygonOutside0 != null)
            {
              polygonArea.add(polygonOutside0);
            }
          }

          Polyline3d[] polyline3d0 = polygonArea.getPolyline3d();
          if (polyline3d0 == null)
          {
            Chk.wrt("ForestNumberAction::createRectCheckerGroup null polyline3d");
            continue;
          }

          PolygonOutside[] polygonOutside = PolygonCheckerUtil
                  .createPolylgonOutside(polyline3d0);
          if (polygonOutside == null)
          {
            Chk.wrt("ForestNumberAction::createRectCheckerGroup null polygonOutside1");
            continue;
          }

          for (int j = 0; j < polygonOutside.length; j++)
          {
            Rect2d rect2d2 = polygonOutside[j].getBoundary();

            rectChecker.addRect(rect2d2.minX, rect2d2.minY, rect2d2.maxX, rect2d2.maxY,
                    new DataGroup1(dataGroup0.chiban, polygonOutside[j]));

            // A polygon built from two or more parcels is also listed in checkInfoChecked1,
            // numbered by ellippa, so the merge can be inspected.
            if (oo1.length >= 2)
            {
              ellippa++;
              Point3d centerOfPolygon = polygonOutside[j].getInsidePoint();
              Polyline3d polyline3d = polygonOutside[j].createPolyline3d();

              checkInfoChecked1.addInfo(ellippa, "枝番なしでグループ化した地籍ポリゴン "
                              + NAME_CHIBAN + "=[" + dataGroup0.chiban + "] "
                              + Fmt.getCoord(centerOfPolygon, false), polyline3d,
                      centerOfPolygon, polyline3d);
            }
          }

          if (measureCanceled)
          {
            return null;
          }
        }
      }

      return rectChecker;
    }

    // Without grouping, each outer polygon of every parcel that meets the bounds is indexed with
    // its full parcel-number text.
    Rect2d rect2d = (Rect2d)shpDataChiseki.getFileRect().clone();

    RectChecker rectChecker = new RectChecker(rect2d, shpRecordArrayChiseki.length,
            RECTANGLE_PER_TILE);

    measureCountAll = shpRecordArrayChiseki.length;
    for (int i = 0; i < shpRecordArrayChiseki.length; i++)
    {
      measureCountCurrent = i;
      if (rectChiseki.isIntersect(shpRecordArrayChiseki[i].getBoundingBox()))
      {
        String chiban = shpRecordArrayChiseki[i]
                .getAttributeString(colChibanchiseki);

        PolygonOutside[] polygonOutside = shpRecordArrayChiseki[i]
                .createPolygonOutside();

        if (polygonOutside != null)
        {
          for (int j = 0; j < polygonOutside.length; j++)
          {
            Rect2d rect2d1 = polygonOutside[j].getBoundary();

            rectChecker.addRect(rect2d1.minX, rect2d1.minY, rect2d1.maxX, rect2d1.maxY,
                    new DataGroup1(chiban, polygonOutside[j]));
          }

          if (measureCanceled)
          {
            return null;
          }
        }
      }
    }

    return rectChecker;
  }

  /**
   * getRinpanNumber
   *
   * @return a int[][]
   */
  private int[][] getRinpanNumber()
  {
    LandReport landReport = appMediator.getLandReport();
    // The target text comes from the dialog; an empty text is a report warning, and the null
    // result ends the run.
    String inputString = forestNumberDialog.getTargetNumber();
    if (inputString == null || inputString.length() == 0)
    {
      landReport.report(Reportable.WARNING, "林班番号指定が空白です");
      return null;
    }

    // Terms are split on commas and each term on "-", so "12" gives {12, NUMBER_ALL_CHILD} and
    // "13-4" gives {13, 4}.
    ArrayList arrayList0 = StringUtil.parseComma(inputString);
    int count = arrayList0.size();
    if (count == 0)
    {
      landReport.report(Reportable.WARNING, "林班番号指定の内容["
              + inputString + "]が不正です");
      return null;
    }

    int[][] ii = new int[count][];
    for (int i = 0; i < count; i++)
    {
      ArrayList arrayList1 = StringUtil.parseAny(
              (String)arrayList0.get(i), "-");

      int count0 = arrayList1.size();

      String[] ss = new String[2];
      ss[0] = (String)arrayList1.get(0);
      // The first part must be a non-empty integer; any bad term rejects the whole input.
      if (ss[0] == null || ss[0].length() == 0)
      {
        landReport.report(Reportable.WARNING, "林班番号指定["
                + inputString + "]の" + (i + 1) + "番目空白です");
        return null;
      }

      if (!StringUtil.isIntegerNumber(ss[0]))
      {
        landReport.report(Reportable.WARNING, "林班番号指定["
                + inputString + "]の" + (i + 1) + "番目["
                + ss[0] + "]が整数ではありません");
        return null;
      }

      ii[i] = new int[2];
      ii[i][ARRAY_INDEX_0] = StringUtil.parseInt(ss[0]);

      if (count0 == 1)
      {
        ii[i][ARRAY_INDEX_1] = NUMBER_ALL_CHILD;
      }
      else
      {
        ss[1] = (String)arrayList1.get(1);
        if (ss[1] == null || ss[1].length() == 0)
        {
          landReport.report(Reportable.WARNING, "林班番号指定["
                  + inputString + "]の" + (i + 1) + "番目空白です");
          return null;
        }

        switch (prefecture)
        {
          // For code 45 the second part is a katakana sign; only its first character is read and
          // turned into a number.
          case 45:
            ii[i][ARRAY_INDEX_1] = StringUtil
                    .getFullKatakanaNumber(ss[1].charAt(0));

            Chk.wrt("ForestNumberAction::getRinpanNumber miyazaki ii="
                    + i + " " + ss[1].charAt(0)
                    + " -> " + ii[i][ARRAY_INDEX_1]);

            break;
          default:
            if (!StringUtil.isIntegerNumber(ss[1]))
            {
              landReport.report(Reportable.WARNING, "林班番号指定["
                      + inputString + "]の" + (i + 1)
                      + "番目[" + ss[1] + "]が整数ではありません");
              return null;
            }
            ii[i][ARRAY_INDEX_1] = StringUtil.parseInt(ss[1]);
        }
      }
    }

    for (int i = 0; i < ii.length; i++)
    {
      Chk.wrt("ForestNumberAction::getRinpanNumber ii=" + i + " "
              + ii[i][ARRAY_INDEX_0]
              + ", " + ii[i][ARRAY_INDEX_1]);
    }

    return ii;
  }

  /**
   * 指定林班だけを取り出す
   *
   * @param shpRecordArrayChiseki SHPRecord[]
   * @param intsRinpanBesshou     int[]
   * @return a rinpan assigned record array
   */
  final SHPRecord[] extractRecordRinpan(SHPRecord[] shpRecordArrayChiseki,
                                        int[] intsRinpanBesshou)
  {
    // Each code names its compartment field and, where it has one, its sub-compartment field.
    String[] shouhanFiledNames = new String[2];
    switch (prefecture)
    {
      case 34:
        shouhanFiledNames[0] = "RIN";
        break;
      case 39:
        shouhanFiledNames[0] = "林班番号";
        shouhanFiledNames[1] = "小班番号";
        break;
      case 45:
        shouhanFiledNames[0] = "RINPAN";
        shouhanFiledNames[1] = "SHOKIGOU";
        break;
      case 46:
        shouhanFiledNames[0] = "jun_temp";
        break;

      default:
        shouhanFiledNames[0] = "林班";

        shouhanFiledNames[1] = "小班";

        break;
    }

    DBFData shpDataRecord = shpRecordArrayChiseki[0].getDbfData();
    int colRinpan = shpDataRecord.getColumnIndex(shouhanFiledNames[0]);
    if (colRinpan < 0)
    {
      appMediator.showWarningDialog(MENU_NAME, shpRecordArrayChiseki[0]
              .getFileName()
              + "には属性[" + shouhanFiledNames[0]
              + "]が");
      return null;
    }

    int colShouhan = -1;
    // The sub-compartment column is looked up only when a sub-compartment was asked for.
    if (intsRinpanBesshou[1] != NUMBER_ALL_CHILD)
    {
      colShouhan = shpDataRecord.getColumnIndex(shouhanFiledNames[1]);
      if (colShouhan < 0)
      {
        appMediator.showWarningDialog(MENU_NAME, shpRecordArrayChiseki[0]
                .getFileName()
                + "には属性["
                + shouhanFiledNames[1] + "]がありません");
        return null;
      }
    }

    ArrayList arrayList = new ArrayList(shpRecordArrayChiseki.length);
    /* 林班のみ */
    if (intsRinpanBesshou[1] == NUMBER_ALL_CHILD)
    {
      for (int i = 0; i < shpRecordArrayChiseki.length; i++)
      {
        // Records match when the integer value of the compartment field equals the requested
        // number.
        if (shpRecordArrayChiseki[i].getAttributeInt(colRinpan) == intsRinpanBesshou[0])
        {
          arrayList.add(shpRecordArrayChiseki[i]);
        }
      }
    }
    else
    {
      switch (prefecture)
      {
        // For code 45 the sub-compartment is compared through the number of the first katakana
        // character of SHOKIGOU.
        case 45:
          for (int i = 0; i < shpRecordArrayChiseki.length; i++)
          {
            if (shpRecordArrayChiseki[i].getAttributeInt(colRinpan) != intsRinpanBesshou[0])
            {
              continue;
            }

            String shoKigou = shpRecordArrayChiseki[i]
                    .getAttributeString(colShouhan);

            if (shoKigou != null && shoKigou.length() > 0 &&
                    StringUtil.getFullKatakanaNumber(shoKigou.charAt(0)) == intsRinpanBesshou[1])
            {
              arrayList.add(shpRecordArrayChiseki[i]);
            }
          }
          break;
        default:
          for (int i = 0; i < shpRecordArrayChiseki.length; i++)
          {
            /* 林班と小班が一致 */
            if (shpRecordArrayChiseki[i].getAttributeInt(colRinpan) == intsRinpanBesshou[0] &&
                    shpRecordArrayChiseki[i].getAttributeInt(colShouhan) == intsRinpanBesshou[1])
            {
              arrayList.add(shpRecordArrayChiseki[i]);
            }
          }
          break;
      }
    }

    // No match gives null, which process2 reports as zero records.
    if (arrayList.isEmpty())
    {
      return null;
    }

    // The matches are copied into a typed array in their original order.
    Object[] oo = arrayList.toArray();
    SHPRecord[] shpRecordAlive = new SHPRecord[oo.length];
    System.arraycopy(oo, 0, shpRecordAlive, 0, oo.length);

    return shpRecordAlive;
  }

  /**
   * 指定小班だけを取り出す
   *
   * @param shpRecordArrayChiseki SHPRecord[]
   * @param shouhanBanKeresei         int
   * @return a rinpan assigned array
   */
  final SHPRecord[] extractRecordShouhan(SHPRecord[] shpRecordArrayChiseki,
                                         int shouhanBanKeresei)
  {
    // Null or empty input gives null.
    if (shpRecordArrayChiseki == null)
    {
      return null;
    }

    if (shpRecordArrayChiseki.length == 0)
    {
      return null;
    }

    String shouhanFieldName;
    // Only codes 34, 39, 45, 6 and 42 have a field here; other codes log and return null.
    switch (prefecture)
    {
      case 34:
        shouhanFieldName = "SHO";

        break;
      case 39:
        shouhanFieldName = "小班番号";

        break;
      case 45:
        shouhanFieldName = "SHOKIGOU";

        break;
      case 6:
      case 42:
        shouhanFieldName = "小班";

        break;
      default:
        {
          ErrorLog
                  .println("ForestNumberAction::extractRecordShouhan no yet prefecture=" +
                          prefecture);
          return null;
        }
    }

    DBFData shpDataRecord = shpRecordArrayChiseki[0].getDbfData();
    int colShouhan = shpDataRecord.getColumnIndex(shouhanFieldName);
    if (colShouhan < 0)
    {
      appMediator.showWarningDialog(MENU_NAME, shpRecordArrayChiseki[0]
              .getFileName()
              + "には属性["
              + shouhanFieldName + "]がありません");
      return null;
    }

    ArrayList arrayList = new ArrayList(shpRecordArrayChiseki.length);
    // Code 45 matches on the katakana number; the other listed codes compare integer values.
    switch (prefecture)
    {
      case 45:
        for (int i = 0; i < shpRecordArrayChiseki.length; i++)
        {
          String shoKigou = shpRecordArrayChiseki[i].
                  getAttributeString(colShouhan);
          if (shoKigou != null && shoKigou.length() > 0 &&
                  StringUtil.getFullKatakanaNumber(shoKigou.charAt(0)) == shouhanBanKeresei)
          {
            arrayList.add(shpRecordArrayChiseki[i]);
          }
        }
        break;

      case 5:
      case 6:
      case 21:
      case 30:
      case 34:
      case 36:
      case 38:
      case 39:
      case 41:
      case 42:
      case 43:
      case 46:
        for (int i = 0; i < shpRecordArrayChiseki.length; i++)
        {
          if (shpRecordArrayChiseki[i].getAttributeInt(colShouhan) == shouhanBanKeresei)
          {
            arrayList.add(shpRecordArrayChiseki[i]);
          }
        }
        break;
      default:
        break;
    }

    if (arrayList.isEmpty())
    {
      return null;
    }

    Object[] oo = arrayList.toArray();
    SHPRecord[] shpRecordAlive = new SHPRecord[oo.length];
    System.arraycopy(oo, 0, shpRecordAlive, 0, oo.length);

    return shpRecordAlive;
  }

  /**
   * 小班番号をリストアップ
   *
   * @param shpRecordArrayChiseki SHPRecord[]
   * @return a int[]
   */
  final int[] listupShouhanNumber(SHPRecord[] shpRecordArrayChiseki)
  {
    // Null or empty input gives null, which process2 reports as an unidentified sub-compartment.
    if (shpRecordArrayChiseki == null)
    {
      return null;
    }

    if (shpRecordArrayChiseki.length == 0)
    {
      return null;
    }

    String shouhanFieldName;
    switch (prefecture)
    {
      case 34:
        shouhanFieldName = "SHO";

        break;
      case 39:
        shouhanFieldName = "小班番号";

        break;
      case 45:
        shouhanFieldName = "SHOKIGOU";

        break;
      case 6:
      case 42:
        shouhanFieldName = "小班";

        break;
      default:
        ErrorLog
                .println("ForestNumberAction::listupShouhanNumber no yet prefecture=" +
                        prefecture);
        return null;
    }

    DBFData shpDataRecord = shpRecordArrayChiseki[0].getDbfData();

    int colShouhan = shpDataRecord.getColumnIndex(shouhanFieldName);
    if (colShouhan < 0)
    {
      appMediator.showWarningDialog(MENU_NAME, shpRecordArrayChiseki[0]
              .getFileName()
              + "には属性["
              + shouhanFieldName + "]がありません");
      return null;
    }

    // A set keeps each sub-compartment number once, and sorting returns them ascending, e.g.
    // values 3, 1, 3, 2 give [1, 2, 3].
    HashSet hashSet = new HashSet(999);
    switch (prefecture)
    {
      case 45:
        for (int i = 0; i < shpRecordArrayChiseki.length; i++)
        {
          int number;
          String shoKigou = shpRecordArrayChiseki[i]
                  .getAttributeString(colShouhan);
          // For code 45 records with an empty sign add nothing; other codes add the integer value
          // whatever it is.
          if (shoKigou != null && shoKigou.length() > 0)
          {
            number = StringUtil.getFullKatakanaNumber(shoKigou.charAt(0));
            hashSet.add(new Integer(number));
          }
        }
        break;
      default:
        for (int i = 0; i < shpRecordArrayChiseki.length; i++)
        {
          int number = shpRecordArrayChiseki[i].getAttributeInt(colShouhan);
          hashSet.add(new Integer(number));
        }
    }

    if (hashSet.isEmpty())
    {
      return null;
    }

    Object[] oo = hashSet.toArray();
    Arrays.sort(oo);
    int[] ii = new int[oo.length];
    for (int i = 0; i < oo.length; i++)
    {
      ii[i] = ((Integer)oo[i]).intValue();
    }

    return ii;
  }

  /**
   * 山形用に特定施業を除く
   *
   * @param shpRecordArrayChisekiRin SHPRecord[]
   * @return a SHPRecord[]
   */
  final SHPRecord[] extractRecordYamagata(SHPRecord[] shpRecordArrayChisekiRin)
  {
    // Records whose management number and branch form one of the listed pairs are left out; all
    // others are kept in order.
    ArrayList arrayList = new ArrayList(shpRecordArrayChisekiRin.length);

    for (int i = 0; i < shpRecordArrayChisekiRin.length; i++)
    {
      int kakuShigyouInt0 = shpRecordArrayChisekiRin[i]
              .getAttributeInt("施業番号");
      int kakuShigyouInt1 = shpRecordArrayChisekiRin[i]
              .getAttributeInt("枝番");

      if ((kakuShigyouInt0 == 999 && kakuShigyouInt1 == 1) ||
              (kakuShigyouInt0 == 888 && kakuShigyouInt1 == 1) ||
              (kakuShigyouInt0 == 777 && kakuShigyouInt1 == 1) ||
              (kakuShigyouInt0 == 666 && kakuShigyouInt1 == 1) ||
              (kakuShigyouInt0 == 555 && kakuShigyouInt1 == 1) ||
              (kakuShigyouInt0 == 0 && kakuShigyouInt1 == 0))
      {
        continue;
      }

      arrayList.add(shpRecordArrayChisekiRin[i]);
    }

    // An all-excluded batch gives null, and process3 then only writes compartment fields.
    if (arrayList.isEmpty())
    {
      return null;
    }

    Object[] oo = arrayList.toArray();

    SHPRecord[] shpRecordAlive = new SHPRecord[oo.length];
    System.arraycopy(oo, 0, shpRecordAlive, 0, oo.length);

    return shpRecordAlive;
  }

  /**
   * 山形の旧施業とリンク
   *
   * @param shpDataSgyouOld0 旧施業ＳＨＰ
   * @param rectChiseki      地籍矩形
   * @param checkInfoChecked1    報告用
   * @return 旧施業矩形チェッカー
   */
  private RectChecker createRectCheckerSgyouOld(SHPData shpDataSgyouOld0,
                                                Rect2d rectChiseki, CheckInfo checkInfoChecked1)
  {
    LandReport landReport = appMediator.getLandReport();
    // No alive records gives a warning and null, leaving code 6 without the fallback index.
    SHPRecord[] shpRecordArrayChiseki = shpDataSgyouOld0.getRecordArrayAlive();
    if (shpRecordArrayChiseki == null)
    {
      appMediator.showWarningDialog(MENU_NAME, shpDataSgyouOld0
              .getFileName()
              + "にレコード");
      return null;
    }

    DBFData shpDataRecord = shpDataSgyouOld0.getDbfData();
    String fieldName;

    fieldName = "施業番号";

    // Records are grouped by the exact text of 施業番号, without the dash trimming used for parcels.
    if (!shpDataRecord.hasFieldName(fieldName))
    {
      appMediator.showWarningDialog(MENU_NAME, shpDataSgyouOld0
              .getFileName()
              + "には属性「" + fieldName + "」が");
      return null;
    }

    measureString0 = "旧施業の検索用データ作成";
    measureString1 = null;

    HashMap hashMap = new HashMap(shpRecordArrayChiseki.length);
    measureCountAll = shpRecordArrayChiseki.length;
    int col = shpDataRecord.getColumnIndex(fieldName);
    for (int i = 0; i < shpRecordArrayChiseki.length; i++)
    {
      measureCountCurrent = i;
      // Only records whose boxes meet the stand file's bounds are grouped; empty values are
      // reported and skipped.
      if (rectChiseki.isIntersect(shpRecordArrayChiseki[i]
              .getBoundingBox()))
      {
        String chiban = shpRecordArrayChiseki[i].getAttributeString(col);
        if (chiban == null || chiban.length() == 0)
        {
          landReport.report(Reportable.REPORT,
                  shpDataSgyouOld0.getFileName() + "の属性[施業番号]が空白です"
                          + " レコード番号="
                          + (shpRecordArrayChiseki[i]
                          .getRecordNumber()));

          continue;
        }

        DataGroup0 dataGroup0 = (DataGroup0)hashMap.get(chiban);
        if (dataGroup0 == null)
        {
          dataGroup0 = new DataGroup0(chiban);
          hashMap.put(chiban, dataGroup0);
        }

        dataGroup0.addRecord(shpRecordArrayChiseki[i]);

        if (measureCanceled)
        {
          return null;
        }
      }
    }

    if (hashMap.isEmpty())
    {
      return null;
    }

    // The index spans the whole old-management file's bounds and is sized from the number of
    // groups.
    Object[] oo0 = hashMap.values().toArray();
    Rect2d rect2d = (Rect2d)shpDataSgyouOld0.getFileRect().clone();
    RectChecker rectChecker = new RectChecker(rect2d, oo0.length,
            RECTANGLE_PER_TILE);

    int ellippa = 0;
    measureCountAll = oo0.length;
    for (int i = 0; i < oo0.length; i++)
    {
      measureCountCurrent = i;
      DataGroup0 dataGroup0 = (DataGroup0)oo0[i];

      if (!dataGroup0.arrayList.isEmpty())
      {
        Object[] oo1 = dataGroup0.arrayList.toArray();
        // Each group's polygons are combined, split back into outer polygons and indexed as
        // DataGroup1 objects, as for cadastral groups.
        PolygonArea polygonArea = new PolygonArea();
        for (int j = 0; j < oo1.length; j++)
        {
          SHPRecord shpRecord = (SHPRecord)oo1[j];
          PolygonOutside[] polygonOutside = shpRecord.createPolygonOutside();
          if (polygonOutside != null)
          {
            polygonArea.add(polygonOutside);
          }
        }

        Polyline3d[] polyline3d0 = polygonArea.getPolyline3d();
        if (polyline3d0 == null)
        {
          Chk.wrt("ForestNumberAction::createRectCheckerGroup null polyline3d");
          continue;
        }

        PolygonOutside[] polygonOutside1 = PolygonCheckerUtil
                .createPolylgonOutside(polyline3d0);
        if (polygonOutside1 == null)
        {
          Chk.wrt("ForestNumberAction::createRectCheckerGroup null polygonOutside1");
          continue;
        }

        for (int j = 0; j < polygonOutside1.length; j++)
        {
          Rect2d rect2d2 = polygonOutside1[j].getBoundary();

          rectChecker.addRect(rect2d2.minX, rect2d2.minY, rect2d2.maxX, rect2d2.maxY,
                  new DataGroup1(dataGroup0.chiban, polygonOutside1[j]));

          // Polygons formed from two or more records are listed in checkInfoChecked1 with a
          // running number.
          if (oo1.length >= 2)
          {
            ellippa++;

            Point3d polygonCenter = polygonOutside1[j].getInsidePoint();

            Polyline3d polyline3d = polygonOutside1[j].createPolyline3d();

            checkInfoChecked1.addInfo(ellippa, "グループ化した旧施業班界ポリゴン "
                            + fieldName + "=[" + dataGroup0.chiban + "] "
                            + Fmt.getCoord(polygonCenter, false), polyline3d, polygonCenter,
                    polyline3d);
          }
        }

        if (measureCanceled)
        {
          return null;
        }
      }
    }

    return rectChecker;
  }

  /**
   * 地籍ＳＨＰのグループ
   * <dt>同一地番のグルーピング用
   */
  private class DataGroup0
  {
    /**
     * The base parcel number, or the management number, that the map groups records by.
     */
    String chiban;

    /* レコードＳＨＰ*/

    ArrayList arrayList = new ArrayList(RECTANGLE_PER_TILE);

    /**
     * コンストラクタ
     *
     * @param chiban 地番
     */
    DataGroup0(String chiban)
    {
      this.chiban = chiban;
    }

    /* レコードの追加 */

    void addRecord(SHPRecord shpRecord)
    {
      arrayList.add(shpRecord);
    }
  }

  /**
   * 地籍ＳＨＰの小班位置情報
   */
  private class DataGroup1
  {
    /**
     * The group's key text, kept for reference alongside its polygon.
     */
    String chiban;

    PolygonOutside polygonOutside;

    /**
     * Inside point of the polygon, computed once; DataSet0 sorts groups by it.
     */
    Point3d point3d;

    /**
     * Stand records whose stored point falls inside this polygon, refilled for each batch.
     */
    ArrayList arrayList = new ArrayList();

    /**
     * コンストラクタ
     *
     * @param chiban         地番
     * @param polygonOutside ポリゴンの外周線
     */
    DataGroup1(String chiban, PolygonOutside polygonOutside)
    {
      this.chiban = chiban;
      this.polygonOutside = polygonOutside;
      point3d = polygonOutside.getInsidePoint();
    }

    boolean isInside(double x, double y)
    {
      return (polygonOutside.isInsideAngle(x, y, false));
    }

    void clearArrayListShouhan()
    {
      arrayList.clear();
    }
  }

  /**
   * 枝番用
   */
  private class DataSet1
      implements Comparable
  {
    SHPRecord shpRecord;
    private int branchOrder;
    private int posXInt;
    private int posYInt;
    private double area;
    private double posXDouble;
    private double posYDouble;

    /**
     * The sort key depends on the order mode and uses the record's own inside point, falling back
     * to its box centre.
     */
    DataSet1(SHPRecord shpRecord, int branchOrder)
    {
      this.shpRecord = shpRecord;
      this.branchOrder = branchOrder;
      Point3d temporaryPoint3d;
      Rect2d rect2d;
      switch (branchOrder)
      {
        case BRANCH_ORDER_AREA:
          area = this.shpRecord.getArea2D();
          break;
        case BRANCH_ORDER_ZONE_NORTH:

          temporaryPoint3d = this.shpRecord.getInsidePoint();
          if (temporaryPoint3d != null)

          {
            // Integer division into MESH_SIZE bands truncates toward zero, e.g. y 250 gives band
            // 2, while y -50 and 50 both give band 0.
            posYInt = (int)(temporaryPoint3d.y / MESH_SIZE);
            posXDouble = temporaryPoint3d.x;
          }
          else
          {
            rect2d = this.shpRecord.getBoundingBox();
            posYInt = (int)(((rect2d.minY + rect2d.maxY) / 2.0) / MESH_SIZE);
            posXDouble = (rect2d.minX + rect2d.maxX) / 2.0;
          }
          break;
        case BRANCH_ORDER_ZONE_WEST:

          temporaryPoint3d = this.shpRecord.getInsidePoint();
          if (temporaryPoint3d != null)
          {
            posXInt = (int)(temporaryPoint3d.x / MESH_SIZE);
            posYDouble = temporaryPoint3d.y;
          }
          else
          {
            rect2d = this.shpRecord.getBoundingBox();
            posXInt = (int)(((rect2d.minX + rect2d.maxX) / 2.0) / MESH_SIZE);
            posYDouble = (rect2d.minY + rect2d.maxY) / 2.0;
          }
          break;
        case BRANCH_ORDER_POINT_NORTH:
        case BRANCH_ORDER_POINT_WEST:
          temporaryPoint3d = this.shpRecord.getInsidePoint();
          if (temporaryPoint3d != null)
          {
            posXDouble = temporaryPoint3d.x;
            posYDouble = temporaryPoint3d.y;
          }
          else
          {
            rect2d = this.shpRecord.getBoundingBox();
            posXDouble = (rect2d.minX + rect2d.maxX) / 2.0;
            posYDouble = (rect2d.minY + rect2d.maxY) / 2.0;
          }
          break;
        default:
          ErrorLog.println("ForesetNumberAction::DataSet1::DataSet1 unknwon branchOrder="
                  + branchOrder);
          break;
      }
    }

    /**
     * Area order puts larger areas first; zone-north puts higher bands first, then smaller x;
     * zone-west puts smaller x bands first, then larger y; point-north puts larger y first;
     * point-west puts smaller x first.
     */
    @Override
    public int compareTo(Object objectSource)
    {
      DataSet1 source = (DataSet1)objectSource;
      switch (branchOrder)
      {
        case BRANCH_ORDER_AREA:
          if (area > source.area)
          {
            return -1;
          }
          else if (area < source.area)
          {
            return 1;
          }
          return 0;
        case BRANCH_ORDER_ZONE_NORTH:
          if (posYInt > source.posYInt)
          {
            return -1;
          }
          else if (posYInt < source.posYInt)
          {
            return 1;
          }
          else
          {
            if (posXDouble > source.posXDouble)
            {
              return 1;
            }
            else if (posXDouble < source.posXDouble)
            {
              return -1;
            }
            return 0;
          }
        case BRANCH_ORDER_ZONE_WEST:
          if (posXInt < source.posXInt)
          {
            return -1;
          }
          else if (posXInt > source.posXInt)
          {
            return 1;
          }
          else
          {
            if (posYDouble > source.posYDouble)
            {
              return -1;
            }
            else if (posYDouble < source.posYDouble)
            {
              return 1;
            }
            return 0;
          }
        case BRANCH_ORDER_POINT_NORTH:
          if (posYDouble > source.posYDouble)
          {
            return -1;
          }
          else if (posYDouble < source.posYDouble)
          {
            return 1;
          }
          return 0;
        case BRANCH_ORDER_POINT_WEST:
          if (posXDouble > source.posXDouble)
          {
            return 1;
          }
          else if (posXDouble < source.posXDouble)
          {
            return -1;
          }
          return 0;
        default:
          ErrorLog.println("ForesetNumberAction::DataSet1::compareTo unknwon branchOrder="
                  + branchOrder);
          return 0;
      }
    }
  }

  /**
   * 小班番用
   */
  private class DataSet0
      implements Comparable
  {
    SHPRecord shpRecord;
    DataGroup1 dataGroup1;
    private int posXInt;
    private int posYInt;
    private double posXDouble;
    private double posYDouble;
    private int shohanOrder;

    /**
     * A unit is either a cadastral group, keyed by its polygon's inside point, or a lone record,
     * keyed by its stored temporary point.
     */
    DataSet0(Object object, int shohanOrder)
    {
      Point3d temporaryPoint3d;
      this.shohanOrder = shohanOrder;
      if (object instanceof DataGroup1)
      {
        dataGroup1 = (DataGroup1)object;
        temporaryPoint3d = dataGroup1.point3d;
      }
      else
      {
        shpRecord = (SHPRecord)object;
        temporaryPoint3d = (Point3d)shpRecord.getTemporary();
      }
      Rect2d rect2d;
      switch (shohanOrder)
      {
        case SHOHAN_ORDER_ZONE_NORTH:

          // Without a point the key falls back to the record's box centre, as in DataSet1.
          if (temporaryPoint3d != null)
          {
            posXDouble = temporaryPoint3d.x;
            posYInt = (int)(temporaryPoint3d.y / MESH_SIZE);
          }
          else
          {
            rect2d = shpRecord.getBoundingBox();
            posXDouble = (rect2d.minX + rect2d.maxX) / 2.0;
            posYInt = (int)(((rect2d.minY + rect2d.maxY) / 2.0) / MESH_SIZE);
          }

          break;
        case SHOHAN_ORDER_ZONE_WEST:


          if (temporaryPoint3d != null)
          {
            posXInt = (int)(temporaryPoint3d.x / MESH_SIZE);
            posYDouble = temporaryPoint3d.y;
          }
          else
          {
            rect2d = shpRecord.getBoundingBox();
            posXInt = (int)(((rect2d.minX + rect2d.maxX) / 2.0) / MESH_SIZE);
            posYDouble = (rect2d.minY + rect2d.maxY) / 2.0;
          }

          break;
        case SHOHAN_ORDER_POINT_NORTH:
        case SHOHAN_ORDER_POINT_WEST:

          if (temporaryPoint3d != null)
          {
            posXDouble = temporaryPoint3d.x;
            posYDouble = temporaryPoint3d.y;
          }
          else
          {
            rect2d = shpRecord.getBoundingBox();
            posXDouble = (rect2d.minX + rect2d.maxX) / 2.0;
            posYDouble = (rect2d.minY + rect2d.maxY) / 2.0;
          }
          break;
        default:
          ErrorLog.println("ForesetNumberAction::DataSet1::DataSet0 unknwon shohanOrder="
                  + shohanOrder);
          break;
      }
    }

    /**
     * The comparison rules match DataSet1 apart from the area order, e.g. zone-north with (10,
     * 210) and (50, 250) puts both in band 2 and sorts (10, 210) first.
     */
    @Override
    public int compareTo(Object objectSource)
    {
      DataSet0 source = (DataSet0)objectSource;
      switch (shohanOrder)
      {
        case SHOHAN_ORDER_ZONE_NORTH:

          if (posYInt > source.posYInt)
          {
            return -1;
          }
          else if (posYInt < source.posYInt)
          {
            return 1;
          }
          else
          {
            if (posXDouble > source.posXDouble)
            {
              return 1;
            }
            else if (posXDouble < source.posXDouble)
            {
              return -1;
            }
            return 0;
          }

        case SHOHAN_ORDER_ZONE_WEST:

          if (posXInt < source.posXInt)
          {
            return -1;
          }
          else if (posXInt > source.posXInt)
          {
            return 1;
          }
          else
          {
            if (posYDouble > source.posYDouble)
            {
              return -1;
            }
            else if (posYDouble < source.posYDouble)
            {
              return 1;
            }
            return 0;
          }

        case SHOHAN_ORDER_POINT_NORTH:

          if (posYDouble > source.posYDouble)
          {
            return -1;
          }
          else if (posYDouble < source.posYDouble)
          {
            return 1;
          }
          return 0;

        case SHOHAN_ORDER_POINT_WEST:

          if (posXDouble > source.posXDouble)
          {
            return 1;
          }
          else if (posXDouble < source.posXDouble)
          {
            return -1;
          }
          return 0;

        default:
          ErrorLog.println("ForesetNumberAction::DataSet0::compareTo unknwon shohanOrder="
                  + shohanOrder);
          return 0;
      }
    }
  }
}
