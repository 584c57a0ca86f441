/*
 * Moves the triangles of TIN text files by a pair of points entered in a dialog, then saves the
 * moved triangles to new text files. processDialog must run first, because translateTins reads the
 * source and destination X/Y values, the file-or-folder choice and both paths from the dialog it
 * leaves behind. translateTins builds one matrix and passes it to translateTin for each input
 * file. translateTin writes the range before moving into the checked list and the range after
 * moving into the confirm list, and grows the shared returnBox with both.
 */
package ixdefen.main.tin;

import java.io.File;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TIN(.txt)を平行移動
 */
public class TINTxtTranslate2Action extends WelraTroAction   {
    private static final long serialVersionUID = 1;
	private static final String MENU_NAME = "TIN(.txt)を平行移動";

    private TINTxtTranslate2Dialog tinTxtTranslate2Dialog;

    public TINTxtTranslate2Action( AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    /**
     * Returns true only when the user closed the dialog with OK. The dialog is packed and centred
     * on the main frame only when it is first built; later calls just run initialize again before
     * showing it.
     */
    public boolean processDialog() {
        LandFrame landFrame = appMediator.getLandFrame();
        if(tinTxtTranslate2Dialog==null) {
            tinTxtTranslate2Dialog = new TINTxtTranslate2Dialog(MENU_NAME,appMediator);
            tinTxtTranslate2Dialog.initialize();
            tinTxtTranslate2Dialog.pack();
            tinTxtTranslate2Dialog.setLocationToCenter(landFrame);
        }else{
            tinTxtTranslate2Dialog.initialize();
        }
        tinTxtTranslate2Dialog.setVisible(true);
        if(!tinTxtTranslate2Dialog.isOK()) {
            return false;
        }
        return true;
    }

    public boolean process00(CheckInfo checkInfoW,CheckInfo  confirmInfoW, Rect3d returnBox) {
        translateTins(checkInfoW,confirmInfoW, returnBox);
        return true;
    }

    /*
      1つのTINについて、移動前と移動後のシートを確認情報に追加する
      移動前と移動後のTINを出力する
      TINをファイルに保存する
    */
    private void translateTins(CheckInfo checkInfoW,CheckInfo  confirmInfoW, Rect3d returnBox) {
        double translateX0=tinTxtTranslate2Dialog.getTranslateX0();
        double translateX1=tinTxtTranslate2Dialog.getTranslateX1();
        double translateY0=tinTxtTranslate2Dialog.getTranslateY0();
        double translateY1=tinTxtTranslate2Dialog.getTranslateY1();
        landReport.report(Reportable.REPORT,"平行移動 移動元 数学X " + translateX0);
        landReport.report(Reportable.REPORT,"平行移動 移動先 数学X " + translateX1);
        landReport.report(Reportable.REPORT,"平行移動 移動元 数学Y " + translateY0);
        landReport.report(Reportable.REPORT,"平行移動 移動先 数学Y " + translateY1);

        // One matrix serves every file: the source point (translateX0, translateY0) and the
        // destination point (translateX1, translateY1) are passed with the fixed trailing
        // arguments 1.0 and 0.0.
        double matrix[][] = Geom2d.getMatrixHelmert(translateX0,translateY0, translateX1,translateY1,1.0,0.0);

        // The matrix must have at least three rows and columns. Each row is written to the report
        // on its own line, tab-separated and rounded to three decimals.
        landReport.report(Reportable.REPORT,"変換行列\t" +
                              Fmt.fmt(matrix[0][0],3)+"\t" +
                              Fmt.fmt(matrix[0][1],3)+"\t" +
                              Fmt.fmt(matrix[0][2],3)
            );
        landReport.report(Reportable.REPORT,"変換行列\t" +
                              Fmt.fmt(matrix[1][0],3)+"\t" +
                              Fmt.fmt(matrix[1][1],3)+"\t" +
                              Fmt.fmt(matrix[1][2],3)
            );
        landReport.report(Reportable.REPORT,"変換行列\t" +
                              Fmt.fmt(matrix[2][0],3)+"\t" +
                              Fmt.fmt(matrix[2][1],3)+"\t" +
                              Fmt.fmt(matrix[2][2],3)
            );

        if(!tinTxtTranslate2Dialog.isFileOrFolderFile()) {
            //フォルダの場合
            File openFiles[] = TXTFileUtil.listupTxtFiles(new File(tinTxtTranslate2Dialog.getOpenTxt()),landReport);
            if(openFiles == null) {
                return;
            }
            File saveFolder = new File(tinTxtTranslate2Dialog.getSaveTxt());
            // The save folder is not created here, so a missing folder ends the run before any
            // file is read.
            if(!saveFolder.exists()) {
                landReport.report(Reportable.WARNING,"出力TIN(.txt)ファイル保存フォルダ"+saveFolder.getAbsolutePath()+"がありません");
                return;
            }
            // The progress index is zero-based, but the label shows a one-based counter. For the
            // second of five files named a.txt, the label is "2 / 5 a.txt". Each output keeps the
            // input file's name inside the save folder.
            measureCountAll = openFiles.length;
            for(int f=0; f<openFiles.length; f++) {
                measureCountCurrent = f;
                measureString0 = f+1+" / "+openFiles.length+" " +openFiles[f].getName();
                //出力ファイル
                File saveFile = new File(saveFolder,openFiles[f].getName());
                //実処理
                translateTin(openFiles[f],matrix,saveFile,checkInfoW,confirmInfoW,returnBox);
                // Cancellation is checked only between files, so a file that is already being
                // moved is finished and saved before the loop stops.
                if(measureCanceled) {
                    return;
                }
                appMediator.showReportLastRow();
            }
        }else{
            //1つのファイルの場合
            File openFile = new File(tinTxtTranslate2Dialog.getOpenTxt());
            if(!openFile.exists()) {
                landReport.report(Reportable.WARNING,
                                  "入力ファイル「"+openFile.getAbsolutePath()+"」がありません");
                return;
            }
            if(!openFile.isFile()) {
                landReport.report(Reportable.WARNING,
                                  "入力ファイル「"+openFile.getAbsolutePath()+"」はファイルではありません");
                return;
            }
            String saveFilepath = tinTxtTranslate2Dialog.getSaveTxt();
            // ".txt" is appended when the save path's extension is not txt, so "moved" becomes
            // "moved.txt"; a path that already ends in .txt is kept as it is.
            if(!StringUtil.isSameExtension(saveFilepath,"txt")) {
                //拡張子が無かったら追加
                saveFilepath+=".txt";
            }
            //出力ファイル
            File saveFile = new File(saveFilepath);
            //実処理
            measureCountCurrent = 0;
            measureString0 = openFile.getName();
            translateTin(openFile,matrix,saveFile,checkInfoW,confirmInfoW,returnBox);
        }
    }

    //1つのファイルの実処理
    private void translateTin(File openFile,double matrix[][],File saveFile,CheckInfo checkInfoW,CheckInfo  confirmInfoW, Rect3d returnBox) {
        landReport.report(Reportable.SEPARATOR,"");
        //移動元
        TriPointTile triPointTile = TINTxtReader.createTriPointTile(openFile,landReport);
        if(triPointTile==null) {
            return;
        }
        TriPoint triPointArray0[] = triPointTile.getTriPointArray();
        if(triPointArray0==null) {
            return;
        }
        //移動後
        TriPoint triPointArray1[] = new TriPoint[triPointArray0.length];
        Point3d p0;
        Point3d p1;
        Point3d p2;
        for(int t=0; t<triPointArray0.length; t++) {
            // The apexes are cloned before they are transformed, so the source triangles keep
            // their coordinates for the before-range box below; each new TriPoint keeps the apex
            // order.
            p0 = (Point3d)triPointArray0[t].apex0.clone();
            p1 = (Point3d)triPointArray0[t].apex1.clone();
            p2 = (Point3d)triPointArray0[t].apex2.clone();
            Point3dUtil.transformXy(p0,matrix);
            Point3dUtil.transformXy(p1,matrix);
            Point3dUtil.transformXy(p2,matrix);
            triPointArray1[t] = new TriPoint(p0,p1,p2);
        }

        Rect3d rect0 = new Rect3d();
        Rect3d rect1 = new Rect3d();
        // These are separate boxes for the source and the moved triangles. returnBox grows by
        // both, so it covers the old and the new position of every processed file.
        rect0.expand(triPointArray0);
        rect1.expand(triPointArray1);

        returnBox.expand(rect0);
        returnBox.expand(rect1);

        Polyline3d polyline0 = rect0.createPolyline3dBox1();
        Polyline3d polyline1 = rect1.createPolyline3dBox1();
        Point3d pim0 = rect0.createPoint3d();
        Point3d pim1 = rect1.createPoint3d();

        // Both counters are pre-incremented, so each file takes the next number after the current
        // value. Each entry stores a box outline and the point from createPoint3d.
        checkInfoW.addInfo(++consecutiveChecked,"移動元の"+openFile.getName()+"の範囲",polyline0,pim0,polyline0);
        confirmInfoW.addInfo(++consecutiveConfirm,"移動先の"+openFile.getName()+"の範囲",polyline1,pim1,polyline1);

        //ファイルに保存
        if(TINTxtWriter.saveFiie(triPointArray1,saveFile,landReport)) {
            landReport.reportSave(saveFile,"三角ポリゴン数="+triPointArray1.length);
        }
    }
}
