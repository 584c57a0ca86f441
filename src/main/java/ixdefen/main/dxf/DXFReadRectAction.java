/*
 * Loads the DXF files whose sheet names fall inside a square centred on the current panel's
 * reference point. actionPerformed runs on the caller's thread. It checks the reference point,
 * shows the dialog, checks the folder, asks SheetUtil for the sheets in the square, matches file
 * names against them, drops files already loaded and asks for confirmation. The chosen files and
 * their sheet rectangles then go to a new thread, where process2 wraps process3. process3 reads
 * and registers each file through process4 and redraws once at the end.
 */
package ixdefen.main.dxf;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFReader;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DXFLoader;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DXFReadRectAction extends AbstractAction {

/**************************************************************************/

    private static final long serialVersionUID = 1L;

    /**
     * Used as the button text (with "..."), as the dialog title and as the prefix of status and
     * report messages.
     */
    private static final String MENU_NAME = "開く DXF(矩形範囲内の図郭)";
    /**
     * Created on first use and kept, so later invocations reuse the same dialog after calling
     * initialize again.
     */
    private DXFReadRectDialog dxfReadRectDialog;
    private AppMediator appMediator;

    public DXFReadRectAction(AppMediator appMediator) {

        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    public void actionPerformed(ActionEvent e) {

        LandReport landReport = appMediator.getLandReport();
        // Index -1 is passed to getPanelIndex; a null reference point from that panel stops the
        // action with a help dialog before the file dialog is shown.
        int pcdDatumIndex = appMediator.getPanelIndex(-1);
        Point3d pcdDatum = appMediator.getReferencePoint(pcdDatumIndex);
        if (pcdDatum == null) {
            OkHelpDialog.showDialog(MENU_NAME, "参照点が設定されていません",
                    "DXFReadRectDialog", appMediator.getLandFrame()); // モーダル表示
            return;
        }

        // ---------------------------------------------------------------
        // 「開くDXF」ダイアログの表示

        LandFrame landFrame = appMediator.getLandFrame();
        // Pack and centring happen only at creation, so later invocations keep the dialog's size
        // and position.
        if (dxfReadRectDialog == null) {
            dxfReadRectDialog = new DXFReadRectDialog(MENU_NAME, appMediator);
            dxfReadRectDialog.initialize();
            dxfReadRectDialog.pack();
            dxfReadRectDialog.setLocationToCenter(landFrame);
        } else
            dxfReadRectDialog.initialize();
        dxfReadRectDialog.setVisible(true);
        // isOK is read as soon as setVisible returns, and any result other than OK ends the
        // action.
        if (!dxfReadRectDialog.isOK())
            return;

        String folderDxf = dxfReadRectDialog.getFolderDxf();
        if (folderDxf == null || folderDxf.length() == 0) {
            appMediator.showWarningDialog("[" + "ファイル" + "]-["
                    + MENU_NAME + "]" + "でDXFファイルのフォルダが指定されていません");
            return;
        }

        // ---------------------------------------------------------------

        File f1 = new File(folderDxf);
        if (!f1.exists()) {
            appMediator.showWarningDialog("DXFファイルのフォルダ[" + folderDxf + "]がありません");
            return;
        } else if (!f1.isDirectory()) {
            appMediator.showWarningDialog("DXFファイルのフォルダ[" + folderDxf + "]はフォルダではありません");
            return;
        }

        // listFiles returns null when the folder can't be listed, which gets the same warning as
        // an empty folder.
        File[] listDxfFiles = f1.listFiles();
        if (listDxfFiles == null || listDxfFiles.length == 0) {
            appMediator.showWarningDialog("DXFファイルのフォルダ[" + folderDxf + "]にファイルがありません");
            return;
        }

        // ---------------------------------------------------------------
        // 縮尺、矩形の作成

        int mapScale = 5000;
        // Scale stays 5000 when none of the other three options is selected; otherwise the first
        // selected of 500, 1000 and 2500 wins.
        if (dxfReadRectDialog.isScale500())
            mapScale = 500;
        else if (dxfReadRectDialog.isScale1000())
            mapScale = 1000;
        else if (dxfReadRectDialog.isScale2500())
            mapScale = 2500;

        // The square has side getRectSize around the datum; e.g. datum (1000, 2000) and size 500
        // give a half side of 250 and the rect (750, 1750)-(1250, 2250).
        double rectLen2 = ((double) dxfReadRectDialog.getRectSize()) / 2.0;
        Rect2d mapRect = new Rect2d(pcdDatum.x - rectLen2,
                pcdDatum.y - rectLen2, pcdDatum.x + rectLen2, pcdDatum.y + rectLen2);

        // ---------------------------------------------------------------
        // 矩形内の図郭を求める

        ArrayList nameList = new ArrayList(10);
        // Filled in parallel with nameList, so entry j of each describes the same sheet; the file
        // loop relies on this pairing when it copies rect2dList.get(j).
        ArrayList rect2dList = new ArrayList(10); // Rect2d
        int nameCount = SheetUtil.calcSheetRect(0, mapScale, false, false,
                mapRect.minX, mapRect.minY, mapRect.maxX, mapRect.maxY,
                nameList, rect2dList, landReport);
        Chk.wrt("DXFReadRectAction::actionPerformed count=" + nameCount);

        // Finding no sheet is only written to the error log, with no dialog for the user.
        if (nameCount == 0) {
            ErrorLog.println("DXFReadRectAction::actionPerformed fail nameList "
                    + mapRect);
            return;
        }

        // ---------------------------------------------------------------
        // 対象とするファイルを選ぶ

        // 対象とするファイル
        ArrayList fileList = new ArrayList(nameList.size());
        ArrayList fileRectList = new ArrayList(nameList.size()); // Rect2d
        int count = 0; // 対象ファイル数

        Object[] nameArray = nameList.toArray();
        // The length of the first sheet name is used for every comparison, so each file name is
        // matched on that many trailing characters.
        int nameLength = ((String) nameArray[0]).length();
        String fileName;
        String bodyName;
        String tailName;
        for (int i = 0; i < listDxfFiles.length; i++) {
            // The empty branch lets plain files through and skips directories and other non-file
            // entries.
            if (listDxfFiles[i].isFile())
                ;
            else
                continue;

            fileName = listDxfFiles[i].getName();
            if (StringUtil.isSameExtension(fileName, ".dxf"))
                ;
            else
                continue;

            // ファイル名の末尾を図郭名と比較する
            bodyName = StringUtil.getBodyName(fileName);
            int length = bodyName.length();
            if (length >= nameLength) {
                // For a body name "map_ab12" and 4-character sheet names the tail is "ab12", which
                // matches a sheet "AB12" because case is ignored; body names shorter than the
                // sheet name never match.
                tailName = bodyName.substring(length - nameLength, length);
                for (int j = 0; j < nameArray.length; j++) {
                    if (tailName.compareToIgnoreCase((String) nameArray[j]) == 0) {
                        // count includes files already loaded, so the two warnings below can tell
                        // "no match" apart from "all matches already loaded".
                        count++;

                        // 既に読み込まれたDXFファイルを外す
                        if (!isDoneRead(listDxfFiles[i])) {
                            fileList.add(listDxfFiles[i]);
                            fileRectList.add(rect2dList.get(j));
                        }

                        // Stops at the first matching sheet, so a file is added at most once.
                        break;
                    }
                }
            }
        }

        if (count == 0) {
            appMediator.showWarningDialog("現在の表示範囲に該当するDXFファイルはありません");
            return;
        }
        int allCount = fileList.size();
        if (allCount == 0) {
            appMediator.showWarningDialog("現在の表示範囲に" + count
                    + "個のDXFファイルが該当しますが、既に読み込まれています");
            return;
        }

        File[] listFiles = new File[allCount];
        Rect2d[] rectArray = new Rect2d[allCount];
        for (int i = 0; i < allCount; i++) {
            listFiles[i] = (File) fileList.get(i);
            rectArray[i] = (Rect2d) fileRectList.get(i);
        }

        // ---------------------------------------------------------------
        // 確認

        String str = "以下の" + allCount + "個のDXFファイルをリードします";
        for (int i = 0; i < allCount; i++) {
            // A line break goes before the 1st, 6th, 11th and later names, giving five names per
            // line.
            if (i % 5 == 0)
                str += "\n";
            str += " " + listFiles[i].getName();
        }
        // Loading starts only after the user confirms, and actionPerformed returns while the
        // thread runs.
        if (appMediator.showConfirmDialog(MENU_NAME, str)) {
            // ここからスレッド
            process1(listFiles, rectArray);
        }

    }

    /**
     * Runs process2 on a new thread so the reading doesn't block the caller; nothing waits for or
     * joins that thread.
     */
    private void process1(final File[] listFiles, final Rect2d[] rectArray) {
        Runnable runnable = new Runnable() {
            public void run() {
                process2(listFiles, rectArray); // 処理の本体
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Shows the wait cursor and reports memory and a start message before process3. The finally
     * block restores the saved cursor and writes the timing, end message and memory info even when
     * a catch returns. Other exceptions are only printed as a stack trace.
     */
    private void process2(final File[] listFiles, final Rect2d[] rectArray) {

        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        landStatusBar.message(MENU_NAME + "開始...");

        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            process3(listFiles, rectArray);
        } catch (OutOfMemoryError err) {
            // Files read before the memory error stay registered, but draw2D in process3 is not
            // reached.
            System.gc();
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            landFrame.setCursor(cursor);
            performance.report(landReport);
            landReport.report(Reportable.REPORT, MENU_NAME + "終了");
            landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
            landStatusBar.message(MENU_NAME + "終了");
            appMediator.showReportLastRow();
        }

    }

    /**
     * Counts loaded files as the growth of the mediator list, so files that failed to read or ran
     * out of memory in process4 are not counted; draw2D is called once after all files.
     */
    private void process3(final File[] listFiles, final Rect2d[] rectArray) {

        LandReport landReport = appMediator.getLandReport();

        int count0 = appMediator.getDxfMediatorList().size();
        for (int i = 0; i < listFiles.length; i++)
            process4(listFiles[i]);
        appMediator.draw2D();
        int count1 = appMediator.getDxfMediatorList().size() - count0;
        landReport.report(Reportable.REPORT, count1 + "個のDXFファイルをリードしました");
    }

    private void process4(final File file) {

        LandReport landReport = appMediator.getLandReport();

        DXFReader dxfReader = new DXFReader();
        // The monitor gets the reader and the file name and is spawned over the frame before the
        // read starts.
        Monitor m = new Monitor(dxfReader, file.getName());
        m.spawn(appMediator.getLandFrame());
        DXFData dxfData = dxfReader.readDxfFileAscii(file.getAbsolutePath(),
                true // 属性を読み込む
                , 0.08726646259971647 // 5度(ラジアン)
                , null // ファイル名フィルタ
                , landReport);

        // A null result is only reported as a warning, and the loop in process3 goes on with the
        // next file.
        if (dxfData != null) {
            DXFScene dxfScene = null;
            TrunkScene trunkScene = appMediator.getTrunkScene();
            // Without a trunk scene no 3D scene is built, and the file is still registered below
            // with a null scene.
            if (trunkScene != null) {
                Vector3d offset = trunkScene.getOffsetVector();

                //-----------------------------------------------------
                // OutOfMemoryError対策
                try {
                    double elevation2D = appMediator.getElevation2D();

                    DXFLoader dxfLoader = new DXFLoader();
                    dxfScene = dxfLoader.load(dxfData // データ
                            , false // 設定された標高値を使う
                            , offset // オフセットベクトル
                            , elevation2D // 2D表示の標高値
                            , true // フォントを読み込む
                            , true // ポリハイドラルのエッジを非表示とする
                            , false // エンティティを代替シェイプとする
                            , 0.0 // 代替シェイプの中心座標のZ値
                            , null // ファイルフィルタ
                    );
                    // The scene group is attached to the trunk scene before the data keeps a
                    // reference to the scene.
                    trunkScene.addMapGroup(dxfScene.getSceneGroup());
                    dxfData.setDxfScene(dxfScene);
                } catch (OutOfMemoryError err) {
                    // Running out of memory while building the scene returns before the mediator
                    // is added, so this file is neither registered nor counted, and process3
                    // continues with the next file.
                    System.gc();
                    landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
                    landReport.report(Reportable.SEPARATOR, null);
                    appMediator.showWarningDialog("メモリ不足で処理を中断しました");
                    return;
                }
            }

            // DXF管理、データ管理にファイルを追加
            DXFMediator dxfMediator = new DXFMediator(dxfData, dxfScene);
            // Registered in the mediator list, which isDoneRead and process3 read, and as a data
            // manager node under the bare file name.
            appMediator.addDxfMediator(dxfMediator);
            appMediator.getDataManager().addDxfNode(file.getName(),
                    dxfMediator);

            landReport.report(Reportable.REPORT, file.getAbsolutePath() + " をリードしました");
        } else {
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + " がリードできませんでした");
        }

    }

    /**
     * 既に読み込まれたDXFファイルかどうかの判定
     */
    private boolean isDoneRead(File file) {

        boolean result = false;

        String fileName = file.getName();
        ArrayList dxfList = appMediator.getDxfMediatorList();
        int count = dxfList.size();
        for (int i = 0; i < count; i++) {
            // Matches on the bare file name, case-sensitively, so a file of the same name from
            // another folder counts as already read.
            if (((DXFMediator) dxfList.get(i)).getDxfData().getFileName()
                    .compareTo(fileName) == 0) {

                result = true;
                break;
            }
        }

        return result;
    }

}
