/*
 * Counts the DM elements in every .dm or .kih file of a folder chosen in a dialog and writes one
 * CSV per file into a second folder. actionPerformed checks the license and shows the dialog, then
 * spawn hands the work to a new thread that runs process0, process1 and process2. process2 lists
 * the files, process3 tallies each file's elements into DataSet objects keyed by class code,
 * figure kind and record type, and process4 writes the sorted tallies. The dialog instance and the
 * inherited measurement fields are shared across these steps and across runs.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 要素数CSV保存
 */
public class DMCountElemAction extends MeasurableAction{
    private static final long serialVersionUID=1;
    private static final String MENU_NAME="要素数CSV保存";
    /**
     * Figure kind value that is printed as "11 12" in the CSV figure-kind column instead of its
     * plain number.
     */
    private static final int FIGURE_KIND_1112=1112;
    private AppMediator appMediator;
    /**
     * Created lazily on the first run and then reused, so later runs keep its window position and
     * only re-initialize its fields.
     */
    private DMCountElemDialog dmCountElemDialog;

    public DMCountElemAction(AppMediator appMediator){
        super(MENU_NAME+"...");
        this.appMediator=appMediator;
    }
    /**
     *  Actions interface
     */
    public void actionPerformed(ActionEvent e){
        // Resets the inherited measurement state before a new run so progress and cancel flags
        // from a previous run do not carry over.
        super.measureInitialize();
        // Without a license the user must confirm. If they do, the flag travels down to process3,
        // which then skips part of the elements.
        boolean unlicensed=false;
        if(!AppOpt.isLicenseOK()){
            boolean confirm=appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部のデータしかカウントしません");
            if(!confirm)return;
            unlicensed=true;
        }
        LandFrame landFrame=appMediator.getLandFrame();
        // Only the first run packs and centers the dialog on the main frame. Later runs just call
        // initialize again.
        if(dmCountElemDialog==null){
            dmCountElemDialog=new DMCountElemDialog(MENU_NAME,appMediator);
            dmCountElemDialog.initialize();
            dmCountElemDialog.pack();
            dmCountElemDialog.setLocationToCenter(landFrame);
        }
        else{
            dmCountElemDialog.initialize();
        }
        dmCountElemDialog.show();
        // A cancelled dialog returns here, so no thread is started and no report panel is popped.
        if(!dmCountElemDialog.isOK())return;
        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);
        // The counting and file I/O run off the event thread, so the UI and the progress monitor
        // stay responsive.
        spawn(unlicensed);
        return;
    }
    /**
     * start thread
     */
    private void spawn(final boolean arg_unlicensed){
        // The parameter is final so the anonymous Runnable can capture it.
        Runnable runnable=new Runnable(){public void run(){process0(arg_unlicensed);}};
        (new Thread(runnable)).start();   // start
    }
    private void process0(boolean arg_unlicensed){
        LandFrame landFrame=appMediator.getLandFrame();
        Cursor cursor=landFrame.getCursor();
        // The wait cursor is restored in the finally block whether the run ends normally or by
        // OutOfMemoryError.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try{
            // The progress monitor is started with this action before the work begins, so it can
            // follow the measurement fields that process2 updates.
            new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
            process1(arg_unlicensed);
        }catch(OutOfMemoryError e){
            e.printStackTrace();
            System.gc();
            LandReport landReport=appMediator.getLandReport();
            landReport.report(Reportable.WARNING,"メモリ不足のため"+MENU_NAME+"が実行できませんでした");
            landReport.report(Reportable.SEPARATOR,null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        finally{
            landFrame.setCursor(cursor);
            // Set on every exit path so the run is marked finished even after an error.
            measureProcessDone=true;
        }
    }
    /**
     * 算出処理
     */
    private void process1(boolean arg_unlicensed){
        Performance performance=new Performance();
        LandReport landReport=appMediator.getLandReport();
        landReport.report(Reportable.REPORT,MENU_NAME+"開始...");
        appMediator.messageToStatusbar(MENU_NAME+"開始...");

        CheckInfo checkInfo=new CheckInfo(1000);
        // Returns early with only a warning when a folder is missing or holds no matching files,
        // so the summary below still runs.
        process2(checkInfo,arg_unlicensed);

        // Cancellation is only reported here after process2 has returned.
        if(measureCanceled)landReport.report(Reportable.REPORT,"処理を途中でキャンセルしました");
        appMediator.setCheckInfoChecked2(null);
        // The second checked list is cleared and the first replaced. The coordinate panel pops
        // only when the check info holds entries.
        appMediator.setCheckInfoChecked1(checkInfo,MENU_NAME);
        if(checkInfo.size()>0) appMediator.popCoordListPanelChecked1();
        appMediator.updateDraw();
        appMediator.draw2D();

        performance.report(landReport);
        landReport.report(Reportable.REPORT,MENU_NAME+"終了");
        landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));

        appMediator.messageToStatusbar(MENU_NAME+"終了");
        appMediator.showReportLastRow();
    }
    /**
     * 算出処理 MAIN
     */
    private void process2(CheckInfo arg_checkInfo,boolean arg_unlicensed){
        LandReport landReport=appMediator.getLandReport();
        File fileDmDir=new File(dmCountElemDialog.getFolderDm());
        if(!fileDmDir.exists()){
            landReport.report(Reportable.WARNING,"DMフォルダ"+fileDmDir.getAbsolutePath()+"がありません");
            return;
        }
        File fileCsvDir=new File(dmCountElemDialog.getFolderCsv());
        if(!fileCsvDir.exists()){
            landReport.report(Reportable.WARNING,"CSVファイル出力フォルダ"+fileCsvDir.getAbsolutePath()+"がありません");
            return;
        }
        // listFiles returns null when the path is not a directory or cannot be read, hence the
        // null test.
        File[] files=fileDmDir.listFiles();
        if(files==null||files.length==0){
            landReport.report(Reportable.WARNING,"DMフォルダ"+fileDmDir.getAbsolutePath()+"にはファイルがありません");
            return;
        }
        ArrayList list=new ArrayList(files.length);
        // Keeps only entries whose extension matches per StringUtil.isSameExtension. Other files
        // are ignored without a message.
        for(int i=0;i<files.length;i++){
            String fileName=files[i].getName();
            if(StringUtil.isSameExtension(fileName,"dm")||
               StringUtil.isSameExtension(fileName,".kih"))list.add(files[i]);
        }
        int size=list.size();
        if(size==0){
            landReport.report(Reportable.WARNING,"DMフォルダ"+fileDmDir.getAbsolutePath()+"には.dmあるいは.kihファイルがありません");
            return;
        }
        for(int i=0;i<size;i++){
            File fileDm=(File)list.get(i);
            // Progress text such as "2/5 C:\dm\a.dm" for the third of five files' predecessor. It
            // is one-based over the filtered list, not over all directory entries.
            measureString0=(i+1)+"/"+size+" "+fileDm.getAbsolutePath();
            process3(fileDm,fileCsvDir,arg_unlicensed,arg_checkInfo);
        }
    }
    /**
     * DM1つずつ処理 process3
     */
    private void process3(File arg_fileDm,File arg_fileCsvDir,boolean arg_unlicensed,CheckInfo arg_checkInfo){
        LandReport landReport=appMediator.getLandReport();
        landReport.report(Reportable.REPORT,arg_fileDm.getAbsolutePath());
        // A file that cannot be read yields null. It is reported and skipped, and the loop in
        // process2 continues with the next file.
        DMData dmData=DMReadAction.createDmData(arg_fileDm,appMediator);
        if(dmData==null){
            landReport.report(Reportable.WARNING,arg_fileDm.getAbsolutePath()+"がリードできません");
            return;
        }
        DMElem[] dmElem=dmData.getDmElemArray();
        if(dmElem==null){
            landReport.report(Reportable.WARNING,arg_fileDm.getAbsolutePath()+"には要素がありません");
            return;
        }
        HashMap hashMap=new HashMap();
        for(int i=0;i<dmElem.length;i++){
            // ライセンスなしの場合は10要素ごとに1つ読み飛ばす
            if(arg_unlicensed&&(i%10)==0)continue;
            int classCode=dmElem[i].getClassCode();
            int figureKind=dmElem[i].getFigureKind();
            int recordType=dmElem[i].getRecordType();
            String key=createKey(dmElem[i]);
            DataSet dataSet=(DataSet)hashMap.get(key);
            // A DataSet is created before the record type is examined, so types 8, 9 and unknown
            // types still produce a CSV row with zero counts.
            if(dataSet==null){
                dataSet=new DataSet(classCode,figureKind,recordType);
                hashMap.put(key,dataSet);
            }
            switch(recordType){
            case 1:
            case 2:
                // Record types 1 and 2 are cast to DMPolyline and add their point count as
                // vertices. A five-point line adds 5.
                dataSet.incrementNormal(((DMPolyline)dmElem[i]).getCount());
                break;
            case 3:
            case 4:
            case 5:
                dataSet.incrementNormal(1);
                break;
            case 6:
                DMDirection dmDirection=(DMDirection)dmElem[i];
                // When the dialog option is off, every direction element counts like a
                // single-point element.
                if(!dmCountElemDialog.isDirectionMulti()){
                    dataSet.incrementNormal(1);
                    break;
                }
                int count=dmDirection.getDataCount();
                double[] data=dmDirection.getDataX();
                Chk.wrt("DMCountElem::process3 DIRECTION classCode="+classCode+" dataCount="+count+"dataX.length="+data.length);
                // Only class codes 4119, 4132 and 4142 expand into per-entry counts. The listed
                // codes and the default branch both add one plain element.
                switch(classCode){
                case 2219:
                case 2241:
                case 2242:
                case 2243:
                case 2244:
                case 2246:
                case 2247:
                case 2419:
                case 3401:
                case 4206:
                case 4207:
                case 5219:
                case 5241:
                                dataSet.incrementNormal(1);
                                break;
                case 4119:
                case 4132:
                case 4142:
                                // With a data array of length 4, this adds 1 element, 3 directions
                                // and 4 vertices.
                                dataSet.incrementDirection(data);
                                break;
                default:
                                dataSet.incrementNormal(1);
                                break;
                }
                break;
            case 7:
                dataSet.incrementNormal(1);
                break;
            case 8:
            case 9:
                break;
            case 10:
                // Type 10 adds an element and a direction but no vertices.
                dataSet.incrementNormal(0);
                break;
            default:
                // Unknown record types are logged and contribute only their zero-count row.
                ErrorLog.println("DMCountElem::process3 recordType="+recordType);
                break;
            }
        }
        // The map is empty only when no element was counted into it, for example when an
        // unlicensed run skips a file's single element at index 0. In that case no CSV is written.
        if(hashMap.isEmpty())return;
        process4(arg_fileDm,arg_fileCsvDir,hashMap);
        appMediator.showReportLastRow();
    }
    /**
     * CSV出力 process4
     */
    private void process4(File arg_fileDm,File arg_fileCsvDir,HashMap arg_hashMap){
        LandReport landReport=appMediator.getLandReport();
        Object[] keys=arg_hashMap.keySet().toArray();
        // Keys are sorted as strings, so rows follow character order of the class-code prefix
        // rather than numeric order.
        Arrays.sort(keys);
        // The CSV takes the DM file's body name, and FileOutputStream truncates any existing file
        // of that name.
        File fileCsv=new File(arg_fileCsvDir, StringUtil.getBodyName(arg_fileDm.getName())+".csv");
        try{
            FileOutputStream f1=new FileOutputStream(fileCsv);  // FileNotFoundException
            BufferedOutputStream f2=new BufferedOutputStream(f1);
            PrintStream printStream=new PrintStream(f2);
            printStream.println("NO, 図形名称,分類コード,図形区分,空間属性,要素数,地物数,頂点数");
            for(int i=0;i<keys.length;i++){
                DataSet dataSet=(DataSet)arg_hashMap.get(keys[i]);
                String figureKindName=(dataSet.figureKind==FIGURE_KIND_1112)?"11 12":Integer.toString(dataSet.figureKind);
                // The sixth column receives countDir, the seventh countElem and the eighth
                // countVertex.
                printStream.println(
                    (i+1)+","+
                    DMInfo.getCodeName(dataSet.classCode,true,true)+","+
                    dataSet.classCode+","+
                    figureKindName+","+
                    DMElem.getRecordTypeName(dataSet.recordType)+","+
                    dataSet.countDir+","+
                    dataSet.countElem+","+
                    dataSet.countVertex);
            }
            // Closing the PrintStream flushes the buffered output to the file.
            printStream.close();
            landReport.report(Reportable.REPORT,fileCsv.getAbsolutePath()+"を保存しました");
        }catch(FileNotFoundException e){
            // FileNotFoundException is raised when the file cannot be opened, such as when another
            // program holds it.
            String message=fileCsv.getAbsolutePath()+"を開くことができませんでした。他のアプリケーションで開かれているかもしれません";
            landReport.report(Reportable.WARNING,message);
        }
        return;
    }
    /**
     * create key
     */
    private String createKey(DMElem arg_dmElem){
        int classCode=arg_dmElem.getClassCode();
        int figureKind=arg_dmElem.getFigureKind();
        int recordType=arg_dmElem.getRecordType();
        // Builds the grouping key as class code, figure kind formatted by Fmt.fmtZero with width
        // 2, and record type, joined by hyphens.
        return classCode+"-"+Fmt.fmtZero(figureKind,2)+"-"+recordType;
    }
    //--------------------------------------------------------
    //
    //  Class
    //
    //--------------------------------------------------------
    /**
     * 要素別集計
     */
    private class DataSet{
        int classCode;
        int figureKind;
        int recordType;
        int countElem;
        int countVertex;
        int countDir;
        /**
         * constructor
         */
        DataSet(int arg_classCode,int arg_figureKind,int arg_recordType){
            classCode=arg_classCode;
            figureKind=arg_figureKind;
            recordType=arg_recordType;
        }
        /**
         * Adds one to both the element and direction counters plus the given vertex count. A zero
         * argument still counts the element.
         */
        void incrementNormal(int vertexCount){
            countElem+=1;
            countDir+=1;
            countVertex+=vertexCount;
        }
        /**
         * Treats each array entry as a vertex and each gap between consecutive entries as one
         * direction.
         */
        void incrementDirection(double[] data){
            countElem+=1;         // 要素
            countDir+=(data.length-1); // 方向
            countVertex+=data.length; // 頂点数
        }
    }
}
