/*
 * Converts every .lem file in a chosen folder into plain coordinate rows, writing one CSV or TXT
 * per input file into an optional output folder and, optionally, every row into one combined file.
 * actionPerformed runs on the caller's thread: it settles the license flag, shows the reusable
 * dialog, validates both folders and then starts a background thread. That thread runs a chain of
 * steps. process0 handles the cursor, progress monitor and reporting, process1 updates the scene
 * and check lists, process2 opens the combined file and loops over inputs, process3 writes one
 * file and process4 parses and filters its points. The dialog's options are read inside the worker
 * rather than copied beforehand, so changing the dialog during a run would affect it.
 */
package ixdefen.main.lem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.lem.LEMParseData;
import ixdefen.geometry.Point2s;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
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
 * LEMConvertToCsvActionクラスは、LEM形式からCSV形式へ変換するアクションクラスです。
 * @see ixdefen.main.lem.LEMConvertToCsvDialog
 **/

public class LEMConvertToCsvAction extends WelraTroAction
{
    private static final long serialVersionUID=1;

    /** ORDER_XYZ は列順序座標(数学X 数学Y Z)指示コードです。 **/
    static final int ORDER_XYZ=0;
    /** ORDER_YXZ は列順序座標(測量X 測量Y Z)指示コードです。 **/
    static final int ORDER_YXZ=1;

    /**
     * When false, actionPerformed treats the license as granted on every run.
     */
    private boolean isCheckLicense=true;
    /**
     * Created on the first action and kept, so later runs reuse the same window and only call
     * initialize again.
     */
    private LEMConvertToCsvDialog csvDialog;

    /**
     * インスタンス生成する
     * @param isCheckLicense ライセンスチェックするときtrue
     * @param appMediator 親コンポーネントへのアプリケーションメディエータ
     **/
    public LEMConvertToCsvAction(
        boolean isEnabled,
        boolean isCheckLicense,
        AppMediator appMediator)
    {
        super(MENU_NAME,isEnabled,appMediator);
        this.isCheckLicense=isCheckLicense;
    }

    /**
     * アクション実行する
     * @param e Action event
     **/
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Either switching the check off or a valid license sets hasLicense; an unlicensed run
        // still goes ahead after the warning, and its points later pass through reduceForLicense.
        if(!isCheckLicense)
        {
            hasLicense=true;
        }
        if(AppOpt.isLicenseOK())
        {
            hasLicense=true;
        }

        if(!hasLicense)
            appMediator.showWarningDialog(MENU_NAME,"ライセンスが設定されていないので一部の点を保存しません");
        super.measureInitialize();
        LandFrame frame=appMediator.getLandFrame();

        // Pack and centering happen only when the dialog is first built; later runs just reset its
        // fields.
        if(csvDialog==null)
        {
            csvDialog=new LEMConvertToCsvDialog(MENU_NAME, appMediator);
            csvDialog.initialize();
            csvDialog.pack();
            csvDialog.setLocationToCenter(frame);
        }
        else
        {
            csvDialog.initialize();
        }
        csvDialog.setVisible(true);
        // A cancelled dialog ends the action before any folder is checked.
        if(!csvDialog.isOK())
            return;

        File folderCsv=null;

        // LEMファイルの取得

        String folderName=csvDialog.getFolderOpenLem();
        // The input folder is checked in order: named, exists, is a directory, has entries, has at
        // least one .lem file; each failure shows its own warning and stops.
        if(folderName==null||folderName.length()==0)
        {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return;
        }
        File folder1=new File(folderName);
        if(!folder1.exists())
        {
            appMediator.showWarningDialog("フォルダ["+folderName+"]がありません");
            return;
        }
        if(!folder1.isDirectory())
        {
            appMediator.showWarningDialog("フォルダ["+folderName+"]はフォルダではありません");
            return;
        }
        // listFiles can return null as well as an empty array, so both are treated as an empty
        // folder.
        File[] files1=folder1.listFiles();
        if(files1==null||files1.length==0)
        {
            appMediator.showWarningDialog("フォルダ["+folderName+"]にファイルがありません");
            return;
        }
        // Only names whose extension matches lem are kept, e.g. a.lem is kept and a.txt is
        // dropped.
        ArrayList list1=new ArrayList(files1.length);
        for(int i=0;i<files1.length;i++)
        {
            if(StringUtil.isSameExtension(files1[i].getName(),"lem"))
            {
                list1.add(files1[i]);
            }
        }
        if(list1.isEmpty())
        {
            appMediator.showWarningDialog("フォルダ["+folderName+"]に.lemファイルがありません");
            return;
        }
        // The raw ArrayList holds Objects, so its entries are copied into a File array for the
        // worker.
        final File[] fileLem=new File[list1.size()];
        Object[] objects1=list1.toArray();
        System.arraycopy(objects1,0,fileLem,0,objects1.length);

       // CSVファイルの指定

        folderName=csvDialog.getFolderSaveCsv();
        // The output folder is optional: when blank, folderCsv stays null and no per-file output
        // is written. When given, it must already exist and be a directory; it is never created
        // here.
        if(folderName!=null&&folderName.length()>0)
        {
            folderCsv=new File(folderName);
            if(!folderCsv.exists())
            {
                appMediator.showWarningDialog("フォルダ["+folderName+"]がありません");
                return;
            }
            if(!folderCsv.isDirectory())
            {
                appMediator.showWarningDialog("フォルダ["+folderName+"]はフォルダではありません");
                return;
            }
        }

        appMediator.popReportPanel();

        // Conversion runs on its own thread so this method returns at once; the report panel is
        // raised first so progress messages are visible.
        spawn(fileLem,folderCsv);
    }

    /**
     * 変換スレッドを生成する
     * @param fileLem LEMファイル
     * @param folderCsv CSVフォルダ
     **/
    private void spawn(final File[] fileLem,final File folderCsv)
    {
        Runnable r=new Runnable()
            {
                @Override
                public void run() 
                { process0(fileLem,folderCsv);}
            };
        // Nothing waits on this thread; its end is signalled only by measureProcessDone in
        // process0.
        new Thread(r).start();
    }

    /**
     * 変換処理を行う
     **/
    private void process0(File[] fileLem,File folderCsv)
    {
        // Memory information is reported before and after the run so the report brackets the
        // conversion.
        Performance perf=new Performance();
        LandReport report=appMediator.getLandReport();
        report.report(Reportable.SEPARATOR,
            perf.getMemoryInformation(false));



        LandStatusBar statusBar=appMediator.getLandStatusBar();
        statusBar.message("LEMからCSVへ変換開始...");
        LandFrame frame=appMediator.getLandFrame();
        Cursor cursor=frame.getCursor();
        Cursor waitCursor=new Cursor(Cursor.WAIT_CURSOR);
        // The current cursor is saved so the finally block can restore it whatever happens.
        frame.setCursor(waitCursor);
        appMediator.updateMemoryStatus();

        try
        {
            // The monitor receives this action, whose inherited measure fields process2 updates
            // file by file.
            MonitorMulti monitor=new MonitorMulti(this,MENU_NAME);
            monitor.spawn(appMediator.getLandFrame());

            process1(fileLem,folderCsv,monitor);
        }
        catch(OutOfMemoryError ex)
        {
            // The return inside this catch still runs the finally block, so the cursor is restored
            // and measureProcessDone is set on every outcome.
            System.gc();
            report.report(Reportable.WARNING,
                "メモリ不足で処理を中断しました");
            report.report(Reportable.SEPARATOR,null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        }
        catch(Exception ex)
        {
            // Other exceptions are only printed; the finally block still reports the run as ended.
            ex.printStackTrace();
        }
        finally
        {
            frame.setCursor(cursor);

            perf.report(report);
            report.report(Reportable.REPORT,MENU_NAME+"終了");
            report.report(Reportable.SEPARATOR,perf.getMemoryInformation(true));
            statusBar.message(MENU_NAME+"終了");
            appMediator.showReportLastRow();
            appMediator.updateMemoryStatus();
            measureProcessDone=true;
        }
    }

    /**
     * 変換する
     **/
    private void process1(File[] fileLem,File folderCsv,
        MonitorMulti monitor)
    {
        LandReport report=appMediator.getLandReport();
        CheckInfo checked=new CheckInfo(1000);
        CheckInfo confirm=new CheckInfo(1000);
        // dataBox gathers the extent of every parsed point of every file, including points later
        // removed by reduceForLicense.
        Rect3d dataBox=new Rect3d();
        dataBox.minZ=-999;
        dataBox.maxZ=-999;

        process2(fileLem,folderCsv,checked,confirm,dataBox);

        // A cancelled run skips the scene and check-list updates but still does the recentering
        // further down.
        if(measureCanceled)
        {
            report.report(Reportable.REPORT,"処理が途中でキャンセルされました");
        }
        else
        {
            // The gathered box is added only when no total data box exists yet, so an already
            // loaded extent is left as it is.
            if(appMediator.getTotalDataBox()==null)
            {
                TrunkScene scene=appMediator.getTrunkScene();
                if(scene!=null)
                {
                    scene.addMapRectangle(dataBox,false);
                    Point3d center=scene.getCenter();
                    if(center!=null)
                        appMediator.updateRefCoord(center,0,0);
                }
            }

            appMediator.setCheckInfoChecked(checked,MENU_NAME);
            appMediator.setCheckInfoConfirm(confirm);
            // The checked list panel takes precedence; the confirm panel opens only when checked
            // is empty.
            if(checked.size()>0)
            {
                appMediator.popCoordListPanelChecked();
            }
            else if(confirm.size()>0)
            {
                appMediator.popCoordListPanelConfirm();
            }
        }

        // This runs whether or not the run was cancelled. If the scene has no center, it adds the
        // total data box to obtain one before updating the reference coordinate.
        TrunkScene scene=appMediator.getTrunkScene();
        if(scene!=null)
        {
            Point3d center=scene.getCenter();
            if(center==null)
            {
                Rect3d dataBox1=appMediator.getTotalDataBox();
                if(dataBox1!=null)
                {
                    scene.addMapRectangle(dataBox1,false);
                    center=scene.getCenter();
                }
            }
            if(center!=null)
                appMediator.updateRefCoord(center,0,0);
        }
    }

    /**
     * 全LEMファイルをCSVへ出力する
     **/
    private void process2(File[] fileLem,File folderCsv,CheckInfo checked,
        CheckInfo confirm,Rect3d dataBox)
    {
        final String TITLE="数学X";
        LandReport report=appMediator.getLandReport();
        PrintStream csvTotal=null;
        // The combined file is optional; a blank name leaves csvTotal null so process3 writes no
        // combined rows.
        String totalName=csvDialog.getSaveCsv1();
        if(totalName!=null&&totalName.length()>0)
        {
            File totalFile=new File(totalName);
            try
            {
                FileOutputStream fos=new FileOutputStream(totalFile);
                BufferedOutputStream bos=new BufferedOutputStream(fos);
                csvTotal=new PrintStream(bos);
                // For example, with a comma and ORDER_XYZ the header row is 数学X,数学Y,Z; with the
                // space option the three names are joined by single spaces.
                if(csvDialog.isFirstIsTitle())
                {
                    int orderCode=csvDialog.getCoderCode();
                    String separater=csvDialog.isSeparaterComma()?",":" ";
                    switch(orderCode)
                    {
                    case ORDER_XYZ:
                        csvTotal.println(TITLE+separater+"数学Y"+separater+"Z");
                        break;
                    case ORDER_YXZ:
                        csvTotal.println("測量X"+separater+"測量Y"+separater+"Z");
                        break;
                    // An unknown order code stops the whole run before any LEM file is read.
                    default:
                        ErrorLog.println(
                            "LEMConvertToCsvAction::process2 unknown orderCode="+orderCode);
                        csvTotal.close();
                        return;
                    }
                }
            }
            catch(FileNotFoundException ex)
            {
                // If the combined file cannot be opened, the error is printed and conversion
                // continues with per-file output only.
                ex.printStackTrace();
            }
        }

        int totalPoints=0;
        // measureCountCurrent is zero-based while the text is one-based: the second of five files,
        // b.lem, shows "2 / 5 b.lem".
        measureCountAll=fileLem.length;
        for(int i=0;i<fileLem.length;i++)
        {
            measureCountCurrent=i;
            measureString0=(i+1)+" / "+fileLem.length+" "+fileLem[i].getName();
            int points=process3(fileLem[i],folderCsv,csvTotal,checked,confirm,dataBox);
            totalPoints+=points;
        }

        // The combined stream is closed once after all files; its count is the sum of the values
        // returned by process3.
        if(csvTotal!=null)
        {
            csvTotal.close();

            report.report(Reportable.REPORT,
                totalName+" 保存しました 点数="+totalPoints);

            appMediator.showReportLastRow();
        }
    }

    /**
     * LEMファイル1件の測点をCSVへ出力する
     * @param fileLem LEMファイル
     * @param folderCsv CSVフォルダ
     * @param csvTotal 累積CSVファイル
     * @param checked チェックCollection
     * @param confirm コンファームCollection
     * @param dataBox データボックス
     * @return 点の個数
     **/
    private int process3(File fileLem,File folderCsv,PrintStream csvTotal,
        CheckInfo checked,CheckInfo confirm,Rect3d dataBox)
    {
        LandReport report=appMediator.getLandReport();
        Point3s[] points0=process4(fileLem);
        // null covers a read failure, a missing point list and a file whose points were all
        // filtered out; each counts as zero points.
        if(points0==null)
        {
            Chk.wrt("LEMConvertToCsvAction::process3 null point3s");
            return 0;
        }
        Chk.wrt("LEMConvertToCsvAction::process3 "+
            "fileLem="+fileLem.getName()+" point3s0.length="+points0.length);

        for(int i=0;i<points0.length;i++)
        {
            // The box grows with every parsed point before the license reduction, so the scene
            // extent reflects the whole file.
            dataBox.expand(points0[i],false);
        }

        Point3s[] points1=Point3sUtil.reduceForLicense(points0,hasLicense);

        int orderCode=csvDialog.getCoderCode();
        String separater=csvDialog.isSeparaterComma()?",":" ";
        String ext=csvDialog.isExtensionCsv()?".csv":".txt";
        final String TITLE="数学X";
        // The output name is StringUtil.getBodyName of the LEM name plus .csv or .txt; an existing
        // file of that name is overwritten by FileOutputStream.
        String body=StringUtil.getBodyName(fileLem.getName());

        File fileItem=null;
        PrintStream csvFile=null;
        int points=0;
        try
        {
            // A per-file stream exists only when an output folder was chosen.
            if(folderCsv!=null)
            {
                fileItem=new File(folderCsv,body+ext);
                FileOutputStream fos=new FileOutputStream(fileItem);
                BufferedOutputStream bos=new BufferedOutputStream(fos);
                csvFile=new PrintStream(bos);
            }

            if(csvFile!=null)
            {
                if(csvDialog.isFirstIsTitle())
                {
                    switch(orderCode)
                    {
                    case ORDER_XYZ:
                        csvFile.println(TITLE+separater+"数学Y"+separater+"Z");
                        break;
                    case ORDER_YXZ:
                        csvFile.println("測量X"+separater+"測量Y"+separater+"Z");
                        break;
                    default:
                        ErrorLog.println(
                            "LEMConvertToCsvAction::process3 unknown orderCode="+orderCode);
                        csvFile.close();
                        return points;
                    }
                }
            }

            // For a point x=100.5, y=200.25, z=12.3 with comma separator, ORDER_XYZ writes
            // 100.5,200.25,12.3 and ORDER_YXZ writes 200.25,100.5,12.3; the same row goes to both
            // the per-file and the combined output.
            for(int i=0;i<points1.length;i++)
            {
                double east=points1[i].x;
                double north=points1[i].y;
                double height=points1[i].z;
                switch(orderCode)
                {
                case ORDER_XYZ:
                    if(csvFile!=null)
                    {
                        csvFile.println(
                            east+separater+north+separater+height);
                    }
                    if(csvTotal!=null)
                    {
                        csvTotal.println(
                            east+separater+north+separater+height);
                    }
                    break;
                case ORDER_YXZ:
                    if(csvFile!=null)
                    {
                        csvFile.println(
                            north+separater+east+separater+height);
                    }
                    if(csvTotal!=null)
                    {
                        csvTotal.println(
                            north+separater+east+separater+height);
                    }
                    break;
                // An unknown order code ends this file at its first point, so the returned count
                // is zero.
                default:
                    ErrorLog.println(
                        "LEMConvertToCsvAction::process3 unknown orderCode="+orderCode);
                    if(csvFile!=null)
                        csvFile.close();
                    return points;
                }
                // Each point is counted once, even when written to both outputs or to neither.
                points++;
            }

            // Only the per-file stream is closed here; the combined stream stays open for later
            // files.
            if(csvFile!=null)
            {
                csvFile.close();
                report.report(Reportable.REPORT,
                    fileItem.getAbsolutePath()+" 保存しました 点数="+points);
            }

            // The report view is scrolled after every file, whether or not a per-file output was
            // written.
            appMediator.showReportLastRow();
        }
        catch(FileNotFoundException ex)
        {
        }

        return points;
    }

    /**
     * 測点配列取得処理を行う
     * @param fileLem LEMファイル
     * @return 測点配列
     **/
    private Point3s[] process4(File fileLem)
    {
        LandReport report=appMediator.getLandReport();
        // isValid decides whether ordinary height codes are kept; the -9999 and -8888 options
        // choose between skipping the point, writing height 0.0 or writing a fixed height.
        boolean isValid=csvDialog.isCodeLandDo();
        csvDialog.isCodeLandNot();
        boolean isNo9999=csvDialog.isCode9999Not();
        boolean is9999Zero=csvDialog.isCode9999Zero();
        boolean is9999Just=csvDialog.isCode9999Just();
        boolean isNo8888=csvDialog.isCode8888Not();
        boolean is8888Zero=csvDialog.isCode8888Zero();
        boolean is8888Just=csvDialog.isCode8888Just();

        LEMParseData lemParseData=new LEMParseData();
        if(!lemParseData.readLemFile(fileLem,report))
            return null;

        Point2s[] points2s0=lemParseData.getPoint2s();
        if(points2s0==null)
            return null;

        ArrayList list1=new ArrayList(points2s0.length);
        for(int i=0;i<points2s0.length;i++)
        {
            double east=points2s0[i].x;
            double north=points2s0[i].y;
            String item=(String)points2s0[i].getSource();
            // Each point's source string is its code; points coded -1111 are always dropped.
            if(item.compareTo("-1111")==0)
            {
                // 何もしない
            }
            else if(item.compareTo("-9999")==0)
            {
                // With none of the three -9999 options set, the point is dropped just as with
                // isNo9999; otherwise the height becomes 0.0 or -999.9.
                if(isNo9999)
                {
                    // 無処理時
                }
                else if(is9999Zero)
                {
                    Point3s point3s=new Point3s(east,north,0.0,item);
                    list1.add(point3s);
                }
                else if(is9999Just)
                {
                    Point3s point3s=new Point3s(east,north,-999.9,item);
                    list1.add(point3s);
                }
            }
            else if(item.compareTo("-8888")==0)
            {
                // Same pattern as -9999, with -888.8 as the fixed height.
                if(isNo8888)
                {
                    // 無処理時
                }
                else if(is8888Zero)
                {
                    Point3s point3s=new Point3s(east,north,0.0,item);
                    list1.add(point3s);
                }
                else if(is8888Just)
                {
                    Point3s point3s=new Point3s(east,north,-888.8,item);
                    list1.add(point3s);
                }
            }
            else
            {
                // Other codes are heights in tenths: "1234" becomes 123.4. When isValid is false
                // these points are dropped entirely.
                double height=0;
                if(isValid)
                {
                    // LEMの標高コードは0.1単位
                    double d0=StringUtil.parseDouble(item);
                    height=d0/10.0;
                    Point3s point3s=new Point3s(east,north,height,item);
                    list1.add(point3s);
                }
            }
        }

        // An empty result returns null rather than an empty array, so process3 treats it like a
        // read failure.
        if(list1.isEmpty())
            return null;

        Object[] objects1=list1.toArray();
        Point3s[] points3s=new Point3s[objects1.length];
        System.arraycopy(objects1,0,points3s,0,objects1.length);

        return points3s;
    }

    /**
     * Used for the action name, dialog titles, status bar and report lines; being static, it is
     * already set when the constructor passes it to super.
     */
    private static final String MENU_NAME="LEMからCSVへ変換";
}
