/*
 * Converts a folder of TIN text files into LEM files, one per map sheet. processDialog shows a
 * reused dialog and checks the input and output folders before any work starts. process00 then
 * runs process01, which calls process02 and afterwards either reports cancellation or publishes
 * the check results and updates the scene reference coordinate. process02 reads the overall extent
 * of all triangles, splits that extent into sheets, and calls process03 for each sheet. process03
 * loads the triangles near its sheet, saves a LEM file and records each saved sheet as a check
 * entry. The inherited measureCanceled flag is checked after each long step, and measureString0
 * carries the progress label.
 */
package ixdefen.main.lem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;

import org.jogamp.vecmath.Point3d;

public class LEMTinTxt2Lem1Action extends WelraTroAction
{
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "TIN(.txt)からlem作成";
    /**
     * Created on first use and kept for later runs. process02 and process03 read every setting
     * from it, so processDialog must have succeeded before they run.
     */
    private LEMTinTxt2Lem1Dialog lemTinTxt2Lem1LemDialog;

    /**
     *
     * @param appMediator AppMediator
     */
    public LEMTinTxt2Lem1Action(AppMediator appMediator)
    {
        super(MENU_NAME, appMediator);
        this.appMediator = appMediator;
    }

    @Override
    public boolean processDialog()
    {
        // A missing license only raises a warning; it does not stop the process.
        if (!AppOpt.isLicenseOK())
            appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
        super.measureInitialize();

        //プロセス開始
        //画面の作成
        LandFrame lp = appMediator.getLandFrame();
        // The first call builds, packs and centers the dialog. Later calls only re-initialize it,
        // so it keeps its size and position.
        if (lemTinTxt2Lem1LemDialog == null)
        {
            lemTinTxt2Lem1LemDialog = new LEMTinTxt2Lem1Dialog(MENU_NAME, appMediator);
            lemTinTxt2Lem1LemDialog.initialize();
            lemTinTxt2Lem1LemDialog.pack();
            lemTinTxt2Lem1LemDialog.setLocationToCenter(lp);
        }
        else
            lemTinTxt2Lem1LemDialog.initialize();
        lemTinTxt2Lem1LemDialog.setVisible(true);
        // Closing or cancelling the dialog returns false, so no processing starts.
        if (!lemTinTxt2Lem1LemDialog.isOK())
            return false;

        String str = lemTinTxt2Lem1LemDialog.getOpenTxt();
        if (str == null || str.length() == 0)
        {
            String msg = "入力フォルダが指定されていません";
            appMediator.showWarningDialog(msg);
            return false;
        }

        File file = new File(str);
        if (!file.exists())
        {
            String msg = "フォルダ[" + str + "]がありません";
            appMediator.showWarningDialog(msg);
            return false;
        }
        if (!file.isDirectory())
        {
            String msg = "フォルダ[" + str + "]はフォルダではありません";
            appMediator.showWarningDialog(msg);
            return false;
        }

        // listFiles returns null when the folder cannot be read. Both null and an empty folder
        // stop here. Any entry passes this check; filtering to text files happens later in
        // process02.
        File[] files = file.listFiles();
        if (files == null || files.length == 0)
        {
            String msg = "フォルダ[" + str + "]にファイルがありません";
            appMediator.showWarningDialog(msg);
            return false;
        }

        // The output folder gets the same existence and directory checks, but it may be empty.
        str = lemTinTxt2Lem1LemDialog.getSaveLem();
        if (str == null || str.length() == 0)
        {
            String msg = "出力フォルダ(LEM)が指定されていません";
            appMediator.showWarningDialog(msg);
            return false;
        }
        file = new File(str);
        if (!file.exists())
        {
            String msg = "フォルダ[" + str + "]がありません";
            appMediator.showWarningDialog(msg);
            return false;
        }
        if (!file.isDirectory())
        {
            String msg = "フォルダ[" + str + "]はフォルダではありません";
            appMediator.showWarningDialog(msg);
            return false;
        }

        return true;
    }

    @Override
    public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo2,
                                Rect3d rect3dEntire)
    {
        // The result of the work is not passed back; this method always returns true.
        process01(checkInfo0, checkInfo2, rect3dEntire);
        return true;
    }

    /**
     * プロセスの呼び出し。
     * @param checkInfo0 CheckInfo
     * @param checkInfo2 CheckInfo
     * @param rect3dEntire Rect3d
     */
    private void process01(CheckInfo checkInfo0, CheckInfo checkInfo2, Rect3d rect3dEntire)
    {
        process02(checkInfo0, checkInfo2, rect3dEntire);
        // On cancellation only a report is written and the check info is skipped. The reference
        // coordinate update at the end still runs.
        if (measureCanceled)
        {
            String msg = "処理が途中でキャンセルされました";
            landReport.report(Reportable.REPORT, msg);
        }
        else
        {
            //全体エリアの四角形を設定
            if (appMediator.getTotalDataBox() == null)
            {
                TrunkScene js = appMediator.getTrunkScene();
                if (js != null)
                {
                    js.addMapRectangle(rect3dEntire, false);
                    Point3d center = js.getCenter();
                    if (center != null)
                        appMediator.updateRefCoord(center, 0, 0);
                }
            }

            //チェック情報の設定
            appMediator.setCheckInfoChecked(checkInfo0, MENU_NAME);
            appMediator.setCheckInfoConfirm(checkInfo2);

            // The checked list takes priority; the confirm panel opens only when there are no
            // checked entries.
            if (checkInfo0.size() > 0)
                appMediator.popCoordListPanelChecked();
            else if (checkInfo2.size() > 0)
                appMediator.popCoordListPanelConfirm();
        }

        // This runs on both the cancelled and the finished path. If the scene has no center yet,
        // it falls back to the total data box.
        TrunkScene js = appMediator.getTrunkScene();
        if (js == null)
            return;
        Point3d center = js.getCenter();
        if (center == null)
        {
            Rect3d rect3d = appMediator.getTotalDataBox();
            if (rect3d != null)
            {
                js.addMapRectangle(rect3d, false);
                center = js.getCenter();
            }
        }
        if (center != null)
            appMediator.updateRefCoord(center, 0, 0);
    }
    /**
     * メインプロセス。
     * @param checkInfo0 CheckInfo
     * @param checkInfo2 CheckInfo
     * @param rect3dEntire Rect3d
     */
    private void process02(CheckInfo checkInfo0, CheckInfo checkInfo2, Rect3d rect3dEntire)
    {
        //入力・保存ディレクトリの取出し
        String str = lemTinTxt2Lem1LemDialog.getOpenTxt();
        // An empty list ends the run here without a further message from this method.
        File[] tinTxtFiles = TXTFileUtil.listupTxtFiles(new File(str), landReport);
        if (tinTxtFiles == null || tinTxtFiles.length == 0)
            return;
        String saveDir = lemTinTxt2Lem1LemDialog.getSaveLem();
        File saveDirFile = new File(saveDir);
        // The folder is checked again because it may have been removed between the dialog and this
        // step.
        if (!saveDirFile.exists())
        {
            String msg = "lemファイル保存用のフォルダ「" +
                saveDir + "がありません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }

        //全体エリア取得
        measureString0 = "TIN(.txt)全体の範囲を取得";
        // This first pass only gathers the extent. process03 reads the files again for each sheet
        // to build its triangles.
        Rect3d rFileEntire = TINTxtReader.readAndGetRect3d(tinTxtFiles, this, landReport);
        if (measureCanceled)
            return;

        //全体エリアの確認
        if (rFileEntire == null || !rFileEntire.isValid())
        {
            String msg = "TIN(.txt)ファイルの三角ポリゴン全体の範囲が取得できません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }
        // The extent is reported per axis with three decimals.
        String msg = "TINの.txt全体の三角ポリゴンの範囲　東西 "
            + Fmt.fmt(rFileEntire.minX, 3) + " , "
            + Fmt.fmt(rFileEntire.maxX, 3);
        landReport.report(Reportable.REPORT, msg);
        msg = "TINの.txt全体の三角ポリゴンの範囲　南北 "
            + Fmt.fmt(rFileEntire.minY, 3) + " , "
            + Fmt.fmt(rFileEntire.maxY, 3);
        landReport.report(Reportable.REPORT, msg);
        msg = "TINの.txt全体の三角ポリゴンの範囲　標高 "
            + Fmt.fmt(rFileEntire.minZ, 3) + " , "
            + Fmt.fmt(rFileEntire.maxZ, 3);
        landReport.report(Reportable.REPORT, msg);

        // rect3dEntire belongs to the caller and is grown to cover this extent; process01 then
        // uses it for the map rectangle.
        rect3dEntire.expand(rFileEntire);

        //CELL 地図分割群(シート群)
        ///////////////////////////////////////////////////////////////
        int sheetType = lemTinTxt2Lem1LemDialog.getCoordNumber();
        ArrayList<String> eSheetName = new ArrayList<String> (100);
        ArrayList<Rect2d> r2SheetList = new ArrayList<Rect2d> (100);
        // The names and rectangles are filled as parallel lists, so index i in one matches index i
        // in the other. The sheet type comes from the dialog's coordinate number, and a zero count
        // means no sheet covers the extent.
        int sheetNum = SheetUtil.calcSheetRect(sheetType, 2500, false, false,
                                               rFileEntire.minX, rFileEntire.minY,
                                               rFileEntire.maxX, rFileEntire.maxY, eSheetName,
                                               r2SheetList, landReport);
        if (sheetNum == 0)
        {
            msg = "TINの範囲から平面直角座標系の図郭が特定できません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }
        Chk.wrt("LEMTinTxt2Lem1Action::process02 sheet size=" + sheetNum);

        //シートごとにlem作成
        ///////////////////////////////////////////////////////////////
        for (int i = 0; i < sheetNum; i++)
        {
            String sheetName = eSheetName.get(i);
            Rect2d r2 = r2SheetList.get(i);
            // Progress label, for example "3 / 12 name" when i is 2 and sheetNum is 12.
            measureString0 = "" + (i + 1) + " / " + sheetNum + " " + sheetName;
            process03(tinTxtFiles, sheetName, r2, saveDirFile, checkInfo0);
            // Cancellation is checked only after a sheet finishes, so the sheet in progress is
            // completed before the loop breaks.
            if (measureCanceled)
                break;
            appMediator.showReportLastRow();
        }
    }

    /**
     * メインプロセス下位。
     * @param tinTxtFiles File[]
     * @param parentSheetName String
     * @param r2 Rect2d
     * @param drmFile File
     * @param checkInfo0 CheckInfo
     */
    private void process03(File[] tinTxtFiles,
                           String parentSheetName, Rect2d r2, File drmFile,
                           CheckInfo checkInfo0)
    {
        Chk.wrt("LEMTinTxt2Lem1Action::process03 sheetName=[" +
                parentSheetName + "]");

        //TIN(.txt)ファイルからtriPointTile取得
        ///////////////////////////////////////////////////////////////
        Rect2d searchArea = new Rect2d(r2.minX - 1, r2.minY - 1,
                                       r2.maxX + 1, r2.maxY + 1);
        //読込TIN三角ポリゴンの組込み
        TriPointTile tilePoint = TINTxtReader.createTriPointTile(tinTxtFiles, searchArea,
            this, landReport);
        // A null tile skips only this sheet; the caller moves on to the next one.
        if (tilePoint == null)
            return;
        Chk.wrt("LEMTinTxt2Lem1Action::process03 triPointTile size =　" + tilePoint.size());

        Rect3d r3 = tilePoint.getRect3d();
        // Mid elevation of the loaded triangles, for example minZ 10 and maxZ 30 give 20. It
        // becomes the height of the check marker.
        double cZ = (r3.minZ + r3.maxZ) / 2.0;

        //保存(lem)
        ///////////////////////////////////////////////////////////////
        String header1 = lemTinTxt2Lem1LemDialog.getSurveyDate();
        String header2 = lemTinTxt2Lem1LemDialog.getModifyDate();
        double gridSize = lemTinTxt2Lem1LemDialog.getGridSizeDouble();
        // The file is written into the chosen save folder, passed in as drmFile. A check entry is
        // added only when saving succeeds.
        boolean isSaved = LEMSaveUtil.saveLem0(parentSheetName, r2, gridSize, header1, header2,
                                               null, null,
                                               null, null, false, tilePoint, null, 0.0, drmFile, landReport);
        if (isSaved)
        {
            Rect2d r2a = (Rect2d) r2.clone();
            Point3d center = new Point3d((r2a.minX + r2a.maxX) / 2.0,
                                         (r2a.minY + r2a.maxY) / 2.0,
                                         cZ);
            // The sheet outline becomes a closed polyline, lifted to the mid elevation so the
            // marker sits at terrain height.
            Polyline3d line = r2a.createPolyline3d();
            line.setZ(center.z);
            // The inherited counter is incremented before use, so each entry gets a number one
            // above the previous entry's.
            consecutiveChecked++;
            checkInfo0.addInfo(consecutiveChecked, parentSheetName,
                               line, center, line);
        }
    }
}
