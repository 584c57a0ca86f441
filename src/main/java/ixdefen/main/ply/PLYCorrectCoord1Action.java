/*
 * Checks surveyed points against a PLY point cloud. A settings CSV lists each point's surveyed
 * coordinates and the PLY line that holds its vertex, and the action reports how far each vertex
 * lies from its surveyed position. processDialog must run first, because process01 reads its file
 * paths from the dialog it creates. process01 checks the paths and builds the DataSet rows,
 * process02 reads the PLY file, and process03 stores each point's difference. The results then go
 * to an optional CSV and to a CheckInfo, drawn as lines from survey point to vertex.
 */
package ixdefen.main.ply;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.ply.PLYData;
import ixdefen.file.ply.PLYReader;
import ixdefen.file.ply.PLYVertex;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class PLYCorrectCoord1Action extends WelraTroAction{
    private static final long		serialVersionUID	= 1L;
    private static final String	MENU_NAME	= "PLYのXYZ座標を補正の確認";
    private static final int DECIMAL_PLACE_8 = 8;
    private static final int DECIMAL_PLACE_6 = 6;
    private static final int MAX_VERTEX_SIZE = 10000;
    /**
     * Marks a settings row that has no usable line number; such a row gives a negative vertex
     * index and is skipped in process03.
     */
    private static final int LINE_NUMBER_UNDEF_MINUS_ONE = -1;
    private static final int DECIMAL_PLACE_3 = 3;
    /**
     * Created on the first processDialog call and reused after that; process01 reads its paths, so
     * it must not run before processDialog.
     */
    private PLYCorrectCoord1Dialog plyCorrectCoord1Dialog;

public PLYCorrectCoord1Action(boolean hasLicense,AppMediator appMediator) {
        super(MENU_NAME, appMediator);
        this.hasLicense=hasLicense;

    }
    @Override
    public boolean processDialog(){
        // When this option check returns true, the license flag is forced on whatever the
        // constructor was given.
        if (OptOpt.option_aratani_co_jp_20180520()){
            hasLicense=true;
        }
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, sized and centred on the main frame only once; later calls just
        // reset its fields with initialize.
        if (plyCorrectCoord1Dialog==null){
            plyCorrectCoord1Dialog=new PLYCorrectCoord1Dialog(MENU_NAME,appMediator);
            plyCorrectCoord1Dialog.initialize();
            plyCorrectCoord1Dialog.pack();
            plyCorrectCoord1Dialog.setLocationToCenter(landFrame);
        }else{
            plyCorrectCoord1Dialog.initialize();
       }
        plyCorrectCoord1Dialog.setVisible(true);
        // Returns false when the user did not confirm the dialog, so nothing is processed.
        if (! plyCorrectCoord1Dialog.isOK()){
            return false;
        }
        return true;
    }

    @Override
    public boolean process00(CheckInfo current_checkInfo, CheckInfo memory_checkInfo,Rect3d region){
        // Always reports success, even when process01 stops early with a warning.
        process01(current_checkInfo, memory_checkInfo,region);
        return true;
    }
    public void process01(CheckInfo current_checkInfo, CheckInfo memory_checkInfo,Rect3d region){
        String plaFile =plyCorrectCoord1Dialog.getOpenCsv();
        if (plaFile==null||plaFile.length()==0){
            landReport.report(Reportable.WARNING, "設定CSVファイルが指定されていません");
            return;
        }
        File file=new File(plaFile);
        // Settings rows are read before the PLY path is checked, so a bad settings CSV stops the
        // run without touching the PLY file.
        DataSet[] dataSet=createDataSet(file,current_checkInfo, memory_checkInfo);
        if (dataSet==null)
            return;
        String oplied=plyCorrectCoord1Dialog.getOpenPly();
        if (oplied==null || oplied.length()==0){
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return ;
            }
        File fileInputPly=new File(oplied);
        if (! fileInputPly.exists()) {
            appMediator.showWarningDialog("ファイル[" + oplied + "]がありません");
            return;
            }
        if (! fileInputPly.isFile()){
            appMediator.showWarningDialog("ファイル[" + oplied + "]はファイルではありません");
            return;
            }
        File fileOutputCsv=null;
        String olied=plyCorrectCoord1Dialog.getSaveCsv();
        // The result CSV is optional; with no path, fileOutputCsv stays null and processSaveCsv
        // writes nothing. A path such as result gets .csv added and becomes result.csv.
        if (olied!=null && olied.length()>0){
            if (!StringUtil.isSameExtension(olied, "csv")){
                olied=olied+".csv";
                }
            fileOutputCsv=new File(olied);
            }
        process02(file,dataSet,fileInputPly, fileOutputCsv, current_checkInfo, memory_checkInfo,region);

        }
    public void process02(File file, DataSet[] dataSet, File fileInputPly, File fileOutPutCsv, CheckInfo current_checkInfo, CheckInfo memory_checkInfo,Rect3d region){
        LandFrame landFrame = appMediator.getLandFrame();
        PLYReader plyReader = new PLYReader();

        // A null result means the format is not supported or the read failed, and the run ends
        // with a warning.
        PLYData plyData=plyReader.readPlyFile(fileInputPly,0, true,landReport,landFrame);
        if (plyData==null){
            landReport.report(Reportable.WARNING,fileInputPly.getAbsolutePath() +" 未対応あるいはリードエラー");

            return;
        }
        appMediator.updateMemoryStatus();

        // Differences must be stored before saving and before filling the CheckInfo, since both
        // output only rows whose status setDifference has set.
        process03(file,dataSet, fileInputPly, plyData);

        processSaveCsv(dataSet,fileOutPutCsv);
        processCheckInfo(dataSet, current_checkInfo);

    }
    /**
     * ply情報から、座標差を求める
     */
    private void process03( File file, DataSet[] dataSet, File fileInputPly,PLYData plyData) {
        // The header's line count is subtracted from each settings line number to turn a file line
        // into a vertex index.
        int numLineVertex = plyData.getHeader().getNumberOfLine();

        PLYVertex[] plyVertex = plyData.getVertexArray();
        for (int ii = 0; ii < dataSet.length; ii++) {
            double ag_x = dataSet[ii].dstX;
            double ag_y = dataSet[ii].dstY;
            double ag_z = dataSet[ii].dstZ;
            // For example, with a header count of 10, line number 11 gives index 0, the first
            // vertex. A missing line number of -1 gives a negative index, and that row is logged
            // and skipped, as is an index past the last vertex.
            int ln = dataSet[ii].lineNumber - numLineVertex - 1;
            if (ln < 0) {
                ErrorLog.println("PLYCorrectCoord1Action::process03 ii=" + ii + " index=" + ln);
                continue;
               }
            if (ln >= plyVertex.length) {
                ErrorLog.println(
                    "PLYCorrectCoord1Action::process03 ii=" + ii + " index=" + ln + " plyVertex.length=" + plyVertex.length);
                continue;
               }
            double ply_x = plyVertex[ln].x;
            double ply_y = plyVertex[ln].y;
            double ply_z = plyVertex[ln].z;
            // Differences are PLY minus survey, so a positive dx means the vertex lies in the
            // positive X direction from the surveyed point.
            double dx = ply_x - ag_x;
            double dy = ply_y - ag_y;
            double dz = ply_z - ag_z;
            Chk.wrt("PLYCorrectCoord1Action::process03 ii=" + ii + " dx=" + dx);
            Chk.wrt("PLYCorrectCoord1Action::process03 ii=" + ii + " dy=" + dy);
            Chk.wrt("PLYCorrectCoord1Action::process03 ii=" + ii + " dz=" + dz);

            dataSet[ii].setDifference(dx,dy,dz);
           }
        return;

        }

    /**
     * 結果をCSVに保存する
     * @param fileOutPutCsv 保存先のCSVファイル
     */
    private void processSaveCsv(DataSet[] dataSet,File fileOutPutCsv){
        if (fileOutPutCsv==null)
            return;
        try {
            FileOutputStream fos = new FileOutputStream(   fileOutPutCsv);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            PrintStream printStream=new PrintStream(bos);
            printStream.println("点名,測量X,測量Y,Z,plyの行番号,plyの測量X,plyの測量Y,plyのZ,測量Xの差,測量Yの差,Zの差,XYの差");
            for (int ii=0;ii<dataSet.length;ii++){
                // Rows never matched to a vertex are left out of the file.
                if  (! dataSet[ii].status)
                    continue;
                // Y is written before X to follow the column order of the settings CSV, where
                // column 1 holds dstY and column 2 holds dstX. The PLY columns are rebuilt by
                // adding the stored differences back to the survey values.
                String sb=""+dataSet[ii].pointName
                    +","+dataSet[ii].dstY
                    +","+dataSet[ii].dstX
                    +","+dataSet[ii].dstZ
                    +","+dataSet[ii].lineNumber
                    +","+(dataSet[ii].dstY+dataSet[ii].dy)
                    +","+(dataSet[ii].dstX+dataSet[ii].dx)
                    +","+(dataSet[ii].dstZ+dataSet[ii].dz)
                    +","+Fmt.fmt(dataSet[ii].dy, DECIMAL_PLACE_6)
                    +","+Fmt.fmt(dataSet[ii].dx, DECIMAL_PLACE_6)
                    +","+Fmt.fmt(dataSet[ii].dz, DECIMAL_PLACE_6)
                    +","+Fmt.fmt(dataSet[ii].distXy, DECIMAL_PLACE_8)
                   ;
                printStream.println(sb);
               }
            // Closing flushes the buffered stream to the file; the reported count is the number of
            // settings rows, skipped ones included.
            printStream.close();
            landReport.reportSave(fileOutPutCsv, "設定の組数=" +Fmt.insertComma(dataSet.length));
           } catch ( FileNotFoundException e) {
            landReport.report(Reportable.WARNING,fileOutPutCsv.getAbsolutePath() +"を保存のため開くことができません");
           } catch (IOException e) {
            landReport.report(Reportable.WARNING,fileOutPutCsv.getAbsolutePath()  +  "保存でエラーが発生しました");
           }

    }

    /**
     * Adds one entry per matched row, numbered from 1 in row order. Each entry carries the
     * horizontal distance and height difference as text, plus a two-point polyline from the
     * surveyed point to the PLY vertex.
     */
    private void processCheckInfo(DataSet[] dataSet, CheckInfo memory_checkInfo) {
        int num = 0;


        for (int ii = 0; ii < dataSet.length; ii++) {
            if (dataSet[ii].status) {
                String msg = dataSet[ii].pointName + " 水平距離=" + Fmt.fmt(dataSet[ii].distXy, DECIMAL_PLACE_8);

                msg += " 高低差" + Fmt.fmt(dataSet[ii].dz, DECIMAL_PLACE_6);

                Point3d point = new Point3d(dataSet[ii].dstX, dataSet[ii].dstY, dataSet[ii].dstZ);
                Polyline3d polyline = new Polyline3d(2);

                polyline.add(dataSet[ii].dstX, dataSet[ii].dstY, dataSet[ii].dstZ);
                polyline.add(dataSet[ii].dstX + dataSet[ii].dx, dataSet[ii].dstY + dataSet[ii].dy,
                    dataSet[ii].dstZ + dataSet[ii].dz);
                num++;

                memory_checkInfo.addInfo(num, msg, polyline, point, polyline);
               }
           }
        return;
       }
    /**
     * 変換設定のCSVファイルを読み込み、DataSetを作成する
     * @param file CSVファイル
     * @param checkInfo メモリー上のCheckInfo
     * @return DataSetの配列、エラー時はnull
     */
    private DataSet[] createDataSet(File file,CheckInfo current_checkInfo,CheckInfo checkInfo){
        // A null CSV means the read failed; the caller then stops.
        CSVData csvData=CSVData.readCsvFile(file, landReport);
        if (csvData==null){
            landReport.report(Reportable.WARNING, "変換設定のCSV "+file.getAbsolutePath() +"　エラー");
            return null;
        }
        /**
         * データ定義
         * 点名 測量X 測量Y Z 国土Ｘ 国土Ｙ 国土Ｚ 行番号
         */
        int numRow=csvData.getRowCount();
        // Resets the inherited counters before a new set of rows is built.
        consecutiveChecked=0;
        consecutiveConfirm=0;
        ArrayList<DataSet> array=new ArrayList<>(numRow);
        // Rows 0 and 1 are treated as headers and skipped; each later row needs at least seven
        // columns.
        for (int ii=2;ii<numRow;ii++){
            String[] str=csvData.getString(ii);
            String pointName=str[0];
            // Column 2 goes to dstX and column 1 to dstY, so the X and Y columns are swapped on
            // reading.
            double dstX=StringUtil.parseDouble(str[2]);
            double dstY=StringUtil.parseDouble(str[1]);
            double dstZ=StringUtil.parseDouble(str[3]);
            double srcXcsv=StringUtil.parseDouble(str[4]);
            double srcYcsv=StringUtil.parseDouble(str[5]);
            double z=StringUtil.parseDouble(str[6]);

            int line=LINE_NUMBER_UNDEF_MINUS_ONE;
            // The eighth column is optional; if it is missing, empty or not an integer, the row
            // keeps -1 and is later skipped in process03.
            if (str.length>7 ){
                if (str[7]!=null && str[7].length()>0){
                        if (StringUtil.isIntegerNumber(str[7])){
                            line=StringUtil.parseInt(str[7]);
                             }
                    }
                }

            array.add(new DataSet(pointName,srcXcsv, srcYcsv, z,   dstX,dstY,dstZ,line));
           }
        // A CSV with only its two header rows yields no data sets and returns null.
        if (array.isEmpty()){
            landReport.report(Reportable.WARNING, file.getAbsolutePath() +" 設定行がありません");
            return null;
           }
        // Copies the list into a typed DataSet array for the callers.
        Object[] obj=array.toArray();
        DataSet[] dataSet=new DataSet[obj.length];
        System.arraycopy(obj, 0, dataSet, 0, obj.length);
        landReport.reportOpen(file, "設定の行数=" +Fmt.insertComma(dataSet.length));
        appMediator.showReportLastRow();
        return dataSet;

    }
    /**
     * Holds one settings row: the surveyed point, the coordinates from columns 4 to 6, the PLY
     * line number and, once setDifference runs, the offsets to the PLY vertex.
     */
    private class DataSet {
        String pointName;
        double srcXcsv;    //  国土の座標値 x
        double srcYcsv;     //  国土の座標値 y
        double srcXrot;     //  国土の座標値 x オフセット
        double srcYrot;     //  国土の座標値 y オフセット
        double srcZ;    // 国土の座標　z

        double dstX;    //  指定された座標値 x
        double dstY;     //  指定された座標値 y
        double dstZ;     //  指定された座標値 z
        int lineNumber=-1;
        int indexNearest;
        double dx;
        double dy;
        double dz;
        double distXy;
        /**
         * Stays false until setDifference runs; only rows set to true are saved or shown.
         */
        boolean status=false;

        DataSet(String pointName,
                double srcXcsv, double srcYcsv,double z,
                double dstX,    //  指定された座標値 x
                double dstY,     //  指定された座標値 y
                double dstZ,
                int  lineNumber
                ){
            this.pointName=pointName;
            this.srcXcsv=srcXcsv;
            this.srcYcsv=srcYcsv;
            // The offset fields start out equal to the CSV values.
            this.srcXrot=srcXcsv;
            this.srcYrot=srcYcsv;
            this.srcZ=z;

            //  指定された座標値
            this.dstX=dstX;    //  指定された座標値 x
            this.dstY=dstY;     //  指定された座標値 y
            this.dstZ=dstZ;     //  指定された座標値 z
            this.lineNumber=lineNumber;

        }
        /**
         * セットされた　座標値より、差を求める
         * 測量座標値と　ply座標値の差
         * @param dx ply座標値dx-測量値dx
         * @param dy ply座標値dy-測量値dy
         * @param dz ply座標値dz-測量値dz
         */
        void setDifference(double dx,double dy,double dz){
            this.dx=dx;
            this.dy=dy;
            this.dz=dz;
            // The horizontal distance leaves out dz; for dx 3 and dy 4 it is 5.
            this.distXy = Math.sqrt(dx * dx + dy * dy);

            status=true;
        }


    }




}
