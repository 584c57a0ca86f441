/*
 * Batch-corrects photos: a dialog supplies an input folder, an output folder, a CSV of control
 * points and rotation/mirror options, and each jpg or bmp in the input folder is then resampled
 * through a point-fitted affine mapping. actionPerformed checks the folders on the calling thread,
 * and spawn hands the file list to a new thread running process0, then process1, then process2,
 * then process3 for each image. createAffineMulti fills the two transform fields once per run,
 * process3 reads them for every image, and process0 clears them when the run ends. Progress and
 * cancellation go through fields inherited from MeasurableAction, and fileNumber numbers the saved
 * images.
 */
package ixdefen.main.imgt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.AffineMulti;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * Menu action that owns its dialog and the transforms for one batch run at a time.
 */
public class IMGTRiviseAction
    extends MeasurableAction
{
    //アクションの名前
    private static final String MENU_NAME = "補正画像作成";
    
    //対象データの拡張子
    private static final String FILE_EXTENSION_OPEN_BMP = "bmp";
    private static final String FILE_EXTENSION_OPEN_JPG = "jpg";
    
    /**
     * For example, number 7 is written as 00007 after the prefix.
     */
    private static final int NUMBER_DIGIT = 5; //出力ファイル連番時の数字の桁数(0 fill)
    
    private AppMediator appMediator;
    private IMGTRiviseDialog imgtRiviseDialog; //ダイアログ
    /**
     * Next sequence number for output names; process2 resets it on each run and process3
     * increments it only after an image is fully produced.
     */
    private int fileNumber;
    
    /**
     * Maps input-image pixel coordinates to corrected coordinates; used only to find the bounds of
     * the output image.
     */
    private AffineMulti affineMultiSrcDst;
    /**
     * Inverse of the field above, built from the same point pairs with source and destination
     * swapped; each output pixel is traced back through it to the input pixel it copies.
     */
    private AffineMulti affineMultiDstSrc;
    
    
    /** Creates a new instance of IMGTRiviseAction */
    public IMGTRiviseAction( AppMediator appMediator_ )
    {
        super( MENU_NAME + "..." );
        
        appMediator = appMediator_;
    }
    
    
    /**
     * 処理
     */
    public void actionPerformed( ActionEvent e )
    {
        super.measureInitialize(); //親クラスのメソッド
        
        LandFrame landFrame = appMediator.getLandFrame(); //親フレーム
        
        //ダイアログの作成と表示
        if ( imgtRiviseDialog == null ) {
            imgtRiviseDialog = new IMGTRiviseDialog( MENU_NAME, appMediator );
            imgtRiviseDialog.initialize();
            imgtRiviseDialog.pack();
            imgtRiviseDialog.setLocationToCenter( landFrame );
        }
        else {
            imgtRiviseDialog.initialize();
        }
        imgtRiviseDialog.show(); //モーダスレスではないので,ここで戻ってくる
        // A cancelled dialog ends the action before any file is touched.
        if (imgtRiviseDialog.isOK() == false ) { return; }
        
        //元画像ファイルの取得
        appMediator.popReportPanel(); //レポートパネルを前面にする
        appMediator.messageToStatusbar( null );
        
        //入力フォルダの指定と存在確認
        String folderOpen0 = imgtRiviseDialog.getFolderOpen0();
        if ( folderOpen0 == null || folderOpen0.length() == 0 )
        {
            appMediator.showWarningDialog( "入力フォルダが指定されていません" );
            return;
        }
        File file = new File( folderOpen0 );
        if ( file.exists() == false )
        {
            appMediator.showWarningDialog( "フォルダ[" + folderOpen0 + "]がありません" );
            return;
        }
        if ( file.isDirectory() == false )
        {
            appMediator.showWarningDialog( "フォルダ[" + folderOpen0 + "]はフォルダではありません" );
            return;
        }
        // listFiles returns null when the folder cannot be read, so null and empty are both
        // rejected; a folder holding only non-image files passes here and is caught in process2.
        File[] file1 = file.listFiles();
        if ( file1 == null || file1.length == 0 )
        {
            appMediator.showWarningDialog( "フォルダ[" + folderOpen0 + "]にファイルがありません" );
            return;
        }
        
        //出力フォルダの指定と存在確認
        String folderSave0 = imgtRiviseDialog.getFolderSave0();
        if ( folderSave0 == null || folderSave0.length() == 0 )
        {
            appMediator.showWarningDialog( "出力フォルダが指定されていません" );
            return;
        }
        // The output folder must already exist; it is not created.
        File file2 = new File( folderSave0 );
        if ( file2.exists() == false )
        {
            appMediator.showWarningDialog( "フォルダ[" + folderSave0 + "]がありません" );
            return;
        }
        if ( file2.isDirectory() == false )
        {
            appMediator.showWarningDialog( "フォルダ[" + folderSave0 + "]はフォルダではありません" );
            return;
        }
        // Everything after this runs off the event thread; the dialog's values are read again from
        // the worker thread.
        spawn( file1 );
    }
    
    private void spawn( final File[] file1 )
    {
        Runnable runnable = new Runnable() {
            public void run() {
                process0( file1 );
            }
        };
        Thread thread = new Thread( runnable );
        thread.start();
    }
    
    private void process0( File[] file1 )
    {
        LandReport report = appMediator.getLandReport();
        report.report( Reportable.REPORT, "補正画像作成開始..." );
        
        //カーソルの変更
        LandFrame landFrame = appMediator.getLandFrame(); //親フレーム
        Cursor cursor0 = landFrame.getCursor();
        Cursor cursor1 = new Cursor( Cursor.WAIT_CURSOR );
        // The wait cursor is restored in the finally block on every path, including out-of-memory
        // and other exceptions.
        landFrame.setCursor( cursor1 );
        try {
            //モニター起動
            MonitorMulti monitorMulti = new MonitorMulti( this, MENU_NAME );
            monitorMulti.spawn( appMediator.getLandFrame() );
            process1( file1 );
        }
        catch ( OutOfMemoryError e ) {
            System.gc();
            report.report( Reportable.WARNING, "メモリ不足で処理を中断しました" );
            report.report( Reportable.SEPARATOR, null );
            measureProcessDone = true;
            appMediator.showWarningDialog(
                "メモリ不足で処理を中断しました"
            );
            return;
        }
        catch ( Exception e ) {
            e.printStackTrace();
            return;
        }
        finally {
            landFrame.setCursor( cursor0 );
            report.report( Reportable.REPORT, "補正画像作成終了" );
            appMediator.showReportLastRow(); //レポートの最終行にスクロール
            measureProcessDone = true;
            
            // Dropping the transforms releases them between runs; the next run builds them again
            // from the CSV.
            affineMultiSrcDst = null;
            affineMultiDstSrc = null;
        }
    }
    
    private void process1( File[] file1 )
    {
        LandReport report = appMediator.getLandReport();
        // Timing starts before process2 and is reported after it, so it covers the whole batch,
        // cancelled or not.
        Performance performance = new Performance();
        process2( file1 );
        if ( measureCanceled == true ) {
            report.report( Reportable.WARNING, "処理がキャンセルされました" );
        }
        performance.report( report );
        appMediator.updateDraw();
    }
    
    //処理
    private void process2( File[] file1 )
    {
        LandReport report = appMediator.getLandReport();
        
        //jpg,bmpファイルの抜き出し
        ArrayList list = new ArrayList( file1.length );
        for ( int j = 0; j < file1.length; j++ )
        {
            // Only jpg and bmp names are kept, matched by extension through StringUtil.
            if ( StringUtil.isSameExtension(  file1[j].getName(), FILE_EXTENSION_OPEN_JPG ) == true ||
                 StringUtil.isSameExtension(  file1[j].getName(), FILE_EXTENSION_OPEN_BMP ) == true )
            { list.add( file1[j] ); }
        }
        File[] file2 = IMGTUtil.sortFile( list );
        // A null result is taken to mean no usable images, and the run stops before the CSV is
        // read.
        if ( file2 == null )
        {
            appMediator.showWarningDialog( "デジカメ画像(jpg,bmp)がありません" );
            return;
        }
        Chk.wrt( "IMGRivisionAction::process2　file1.length=" + file2.length );
        
        //アフィン変換クラスの作成
        if ( createAffineMulti( imgtRiviseDialog.isReverse() ) == false ) {
            return;
        }
        Chk.wrt( "IMGRivisionAction::process2　after createAffineMulti" );
        
        // With no start number the output keeps the input's base name, so the counter only counts;
        // otherwise numbering starts at the given value.
        if ( imgtRiviseDialog.isStartNumberEmpty() == true ) {
            fileNumber = 0;
        }
        else {
            fileNumber = imgtRiviseDialog.getStartNumber();
        }
        for ( int j = 0; j < file2.length; j++ )
        {
            // Progress label, e.g. 3/10 followed by the file name.
            measureString0 = ( j + 1 ) + "/" + file2.length + " " + file2[j].getName();
            process3( file2[j] );
            // Cancellation is checked between files; process3 also checks it after each output
            // column.
            if ( measureCanceled == true ) { break; }
        }
        return;
    }
       
    
    
    /**
     * 個別画像処理
     */
    private boolean process3( java.io.File file )
    {
        LandReport report = appMediator.getLandReport();
        BufferedImage image0; //入力画像
        BufferedImage image1; //出力画像
        
        // Progress for one image: a placeholder total of 1 until the output width is known, then
        // one step per column.
        measureCountAll = 1;
        measureCountCurrent = 0;
        
        // Repeats the extension filter, so this method skips any other file it is given.
        if ( StringUtil.isSameExtension( file.getName(), FILE_EXTENSION_OPEN_JPG ) == false &&
             StringUtil.isSameExtension( file.getName(), FILE_EXTENSION_OPEN_BMP ) == false )
        { return false; } //対象でないファイルは処理しない
        
        //画像ファイルのリード
        image0 = IMGTUtil.createBufferedImage( file );
        // An unreadable file is reported and skipped; fileNumber does not advance, so saved files
        // stay consecutively numbered.
        if ( image0 == null ) {
            report.report( Reportable.WARNING, file.getAbsolutePath() + "リードできませんでした" );
            return false;
        }
        int i_width  = image0.getWidth(); //入力画像の大きさ
        int i_height = image0.getHeight();
        report.report( Reportable.REPORT, file.getAbsolutePath() + "リード 幅=" + i_width + " 高さ=" + i_height );
        
        //入力画像の回転,鏡像
        if ( imgtRiviseDialog.isRotationAny() == true )
        {
            // Arbitrary rotation comes first, then a quarter turn, with right taking precedence
            // over left, then mirroring. The order matters, because mirroring before a rotation
            // gives a different image from mirroring after it.
            double radian = Math.toRadians( imgtRiviseDialog.getAngleDegree() );
            // A zero angle skips the full-image resample.
            if ( radian != 0.0 ) { image0 = createImageRoatateAny( image0, radian ); }
        }
        if      ( imgtRiviseDialog.isRotationR() == true ) { image0 = createImageRotate90( image0, true  ); }
        else if ( imgtRiviseDialog.isRotationL() == true ) { image0 = createImageRotate90( image0, false ); }
        if ( imgtRiviseDialog.isMirror() == true ) { image0 = createImageMirror( image0 ); }
        
        //画像の回転,鏡像が終わった画像
        i_width  = image0.getWidth(); //入力画像の大きさ
        i_height = image0.getHeight();
        
        //回転後,鏡像後の範囲
        double[] xy0 = new double[2];
        double[] xy1 = new double[2];
        // Output bounds come from mapping the input's border pixels forward; null means no border
        // pixel could be mapped.
        Rect2d rect2d = getDstRect2d( i_width, i_height );
        if ( rect2d == null ) {
            ErrorLog.println( "IMGTRiviseAction::process3 null rect2d" );
            return false;
        }
        Chk.wrt( "IMGTRiviseAction::process3 rect2d " + rect2d );
        // Sizes are truncated: with minX -12.3 and maxX 987.9 the width is 1000 (from 1000.2), and
        // baseX -12.3 makes output column 0 stand for corrected x -11.8.
        int o_width  = (int)( rect2d.maxX - rect2d.minX ); //出力画像の大きさ
        int o_height = (int)( rect2d.maxY - rect2d.minY ); //出力画像の大きさ
        double baseX = rect2d.minX;
        double baseY = rect2d.minY;
        Chk.wrt( "IMGTRiviseAction::process3 baseX=" + baseX + " baseY=" + baseY );
        
        //変換後の画像を作成
        image1 = new BufferedImage( o_width, o_height, BufferedImage.TYPE_INT_RGB );
        
        //変換処理
        measureCountAll = o_width;
        for ( int x0 = 0; x0 < o_width; x0++ )
        {
            measureCountCurrent = x0;
            // The pixel centre plus baseX places output column 0 at the left edge of the bounds
            // rectangle.
            double x0_d = (double)x0 + 0.5 + baseX; //at element center
            for ( int y0 = 0; y0 < o_height; y0++ )
            {
                double y0_d = (double)y0 + 0.5 + baseY; //at element center
                // Backward mapping gives each output pixel exactly one source lookup, so there are
                // no gaps. Where the mapping fails, the pixel keeps the new image's initial black.
                if( affineMultiDstSrc.transform( x0_d, y0_d, xy0 ) == false )
                    { continue; }
                // Nearest-neighbour sampling: 2.6 becomes 3 and 2.5 becomes 2. The int cast
                // truncates toward zero, so -0.3 also becomes 0.
                int x1 = (int)( xy0[0] + 0.49999 );
                int y1 = (int)( xy0[1] + 0.49999 );
                // Points that land outside the input stay black.
                if ( x1 < 0 || x1 >= i_width  ) { continue; }
                if ( y1 < 0 || y1 >= i_height ) { continue; }
                image1.setRGB( x0, y0, image0.getRGB( x1, y1 ) );
            }
            // Cancelling mid-image returns without saving and without advancing fileNumber.
            if (measureCanceled == true) { return false; }
        }
        // Optional white cross at the output centre, with each arm running from centre-50 to
        // centre+50, 101 pixels.
        if ( imgtRiviseDialog.isMark() == true ) {
            int xc = o_width  / 2;
            int yc = o_height / 2;
            for ( int x0 = xc - 50; x0 <= xc + 50; x0++ ) {
                image1.setRGB( x0, yc, Color.WHITE.getRGB() );
            }
            for ( int y0 = yc - 50; y0 <= yc + 50; y0++ ) {
                image1.setRGB( xc, y0, Color.WHITE.getRGB() );
            }
        }
        
        //出力ファイル
        String fileSave0 = imgtRiviseDialog.getFolderSave0();
        
        
        // Naming, e.g. prefix p with fileNumber 12 gives p00012. When the start number is empty,
        // the input's base name is used and the prefix is ignored. The output keeps the input's
        // extension.
        String fname = imgtRiviseDialog.getPrefix();
        if ( fname == null ) { fname = ""; }
        String fname1 = null;
        if ( imgtRiviseDialog.isStartNumberEmpty() == true ) {
            fname1 = StringUtil.getBodyName( file.getName() );
        }
        else {
            fname1 = fname + Fmt.fmtZero( fileNumber, NUMBER_DIGIT );
        }
        IMGTUtil.saveImageFile(
            image1, fileSave0, fname1, StringUtil.getFileExtension( file.getName() ), report
        );
        // A CSV with the same base name records the output centre, e.g. 1000x751 gives 500,375.
        saveCsvFile( fileSave0, fname1, o_width / 2, o_height / 2 );
        fileNumber++;
        appMediator.showReportLastRow();
        return true;
    }
    
    /**
     * Writes a header row and one data row of centre x, centre y, a fixed scale 1.0 and a fixed
     * rotation 0.0; failures are reported and return false.
     */
    private boolean saveCsvFile( String folder, String fname, int xc, int yc )
    {
        LandReport report = appMediator.getLandReport();
        
        File file = new File( folder, fname + ".csv" );
        try {
            FileOutputStream fileOut = new FileOutputStream( file );
            BufferedOutputStream bufOut = new BufferedOutputStream( fileOut );
            PrintStream psOut = new PrintStream( bufOut );
            psOut.println( "中心X,中心Y,スケール,回転" );
            psOut.println( xc + "," + yc + ",1.0,0.0" );
            // Closing the PrintStream also flushes and closes the buffered and file streams
            // beneath it.
            psOut.close();
            report.report( Reportable.GOODNEWS, " " + file.getAbsolutePath() + "を保存しました" );
        }
        catch ( FileNotFoundException e )
        {
            report.report( Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "が見つかりません" );
            return false;
        }
        catch ( IOException e )
        {
            report.report( Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "の書き出しで何らかの問題が発生しました" );
            return false;
        }
        return true;
    }
    
    
    //アフィン変換クラスの作成
    private boolean createAffineMulti( boolean isReverse )
    {
        LandReport report0 = appMediator.getLandReport();
        
        String file0 = imgtRiviseDialog.getOpenCsv();
        File file = new File( file0 );
        if ( file.exists() == false )
        {
            appMediator.showWarningDialog(
                "補正画像作成", file0 + "がありません"
            );
            return false;
        }
        
        CSVData data = new CSVData();
        boolean b = data.readCsvFile( file.getAbsolutePath(), file.getName(), report0 );
        if ( b == false )
        {
            appMediator.showWarningDialog(
                "補正画像作成", file0 + "リードできませんでした"
            );
            return false;
        }
        int rowCount = data.getRowCount();
        int pointNumber = rowCount - 1;
        if ( pointNumber < 1 ) //変換点が１組以上ないと変換はできない
        {
            appMediator.showWarningDialog(
                "補正画像作成", file0 + "は" + rowCount + "行しかありません"
            );
            return false;
        }
        
        double xsf[] = new double[pointNumber];
        double ysf[] = new double[pointNumber];
        double xdf[] = new double[pointNumber];
        double ydf[] = new double[pointNumber];
        int i = 0;
        // i tracks the array index, one behind row, because the header row is skipped.
        for ( int row = 1; row < rowCount; row++ )
        {
            xsf[i] = StringUtil.parseDouble( data.getString( row, 0 ) );
            ysf[i] = StringUtil.parseDouble( data.getString( row, 1 ) );
            xdf[i] = StringUtil.parseDouble( data.getString( row, 2 ) );
            ydf[i] = StringUtil.parseDouble( data.getString( row, 3 ) );
            i++;
        }
        affineMultiSrcDst = AffineMulti.createAffineMulti( xsf, ysf, xdf, ydf );
        affineMultiDstSrc = AffineMulti.createAffineMulti( xdf, ydf, xsf, ysf );
        if ( affineMultiSrcDst == null || affineMultiDstSrc == null )
        {
            appMediator.showWarningDialog(
                "補正画像作成", file0 + "からアフィン変換が作成できませんでした"
            );
            return false;
        }
        
        //上下反転のときは先に処理してしまう.
        if ( isReverse == false )
        {
            double[] xyd = new double[2];
            if ( affineMultiDstSrc.transform( 0.0, 0.0, xyd ) == false ) {
                // If the origin cannot be mapped back, this is only logged and the unflipped
                // transforms stay in use.
                ErrorLog.println( "IMGTRiviseAction::createAffineMulti fail reverse" );
            }
            else {
                Chk.wrt( "IMGTRiviseAction::createAffineMulti coord[0]=" + xyd[0] + " coord[1]=" + xyd[1] );
                double height = xyd[1] * 2.0;
                for ( i = 0; i < ysf.length; i++ ) {
                    ysf[i] = height - ysf[i];
                    ydf[i] = - ydf[i];
                }
                affineMultiSrcDst = AffineMulti.createAffineMulti( xsf, ysf, xdf, ydf );
                affineMultiDstSrc = AffineMulti.createAffineMulti( xdf, ydf, xsf, ysf );
                if ( affineMultiSrcDst == null || affineMultiDstSrc == null )
                {
                    appMediator.showWarningDialog(
                        "補正画像作成", file0 + "から反転のアフィン変換が作成できませんでした"
                    );
                    return false;
                }
                
                // Maps the origin again through the flipped transform, only so it can be logged.
                affineMultiDstSrc.transform( 0.0, 0.0, xyd );
                Chk.wrt( "IMGTRiviseAction::createAffineMulti coord[0]=" + xyd[0] + " coord[1]=" + xyd[1] );
            }
        }
        
        report0.report( Reportable.REPORT, file0 + "での変換点の組数=" + xsf.length );
        return true;
    }
    
    //変換後の範囲
    private Rect2d getDstRect2d( int width, int height )
    {
        if ( affineMultiSrcDst == null ) {
            ErrorLog.println( "IMGTRiviseAction::getDstRect2d null affineMultiSrcDst" );
            return null;
        }
        Rect2d rect2d = new Rect2d();
        double[] xy = new double[2];
        
        int ly = 0;
        for ( int x = 0; x < width; x++ ) {
            if ( affineMultiSrcDst.transform( x, ly, xy ) ) {
                rect2d.expand( xy[0], xy[1] );
            }
        }
        ly = height - 1;
        for ( int x = 0; x < width; x++ ) {
            if ( affineMultiSrcDst.transform( x, ly, xy ) ) {
                rect2d.expand( xy[0], xy[1] );
            }
        }
        int lx = 0;
        for ( int y = 0; y < height; y++ ) {
            if ( affineMultiSrcDst.transform( lx, y, xy ) ) {
                rect2d.expand( xy[0], xy[1] );
            }
        }
        lx = width - 1;
        for ( int y = 0; y < height; y++ ) {
            if ( affineMultiSrcDst.transform( lx, y, xy ) ) {
                rect2d.expand( xy[0], xy[1] );
            }
        }
        if ( rect2d.isValid() == false ) { return null; }
        return rect2d;
    }
    
    /**
     * 直交の回転
     */
    private BufferedImage createImageRotate90( BufferedImage image0, boolean is_clock )
    {
        int i_width = image0.getWidth();
        int i_height = image0.getHeight();
        BufferedImage image1 = new BufferedImage(
            i_height, i_width, BufferedImage.TYPE_INT_RGB
        );
        for ( int xi = 0; xi < i_width; xi++ )
        {
            for ( int yi = 0; yi < i_height; yi++ )
            {
                int arg = image0.getRGB( xi, yi );
                if ( is_clock == true ) { image1.setRGB( i_height - yi - 1, xi, arg ); }
                else                    { image1.setRGB( yi, i_width - xi - 1, arg ); }
            }
        }
        return image1;
    }
    
    /**
     * 鏡像
     */
    private BufferedImage createImageMirror( BufferedImage image0 )
    {
        int i_width = image0.getWidth();
        int i_height = image0.getHeight();
        BufferedImage image1 = new BufferedImage(
            i_width, i_height, BufferedImage.TYPE_INT_RGB
        );
        for ( int xi = 0; xi < i_width; xi++ )
        {
            for ( int yi = 0; yi < i_height; yi++ )
            {
                int arg = image0.getRGB( xi, yi );
                image1.setRGB( i_width - xi - 1, yi, arg );
            }
        }
        return image1;
    }
    
    /**
     * 任意角の回転
     */
    private BufferedImage createImageRoatateAny( BufferedImage image0, double radian )
    {
        final int i_width = image0.getWidth();
        final int i_height = image0.getHeight();
        // The pivot is the image centre, e.g. (2000, 1500) for a 4000x3000 image.
        double[][] ddd = Geom2d.getMatrixRotate( i_width / 2.0, i_height / 2.0, radian );
        double[] xy = new double[2];
        BufferedImage image1 = new BufferedImage(
            i_width, i_height, BufferedImage.TYPE_INT_RGB
        );
        for ( int xi = 0; xi < i_width; xi++ )
        {
            for ( int yi = 0; yi < i_height; yi++ )
            {
                Geom2d.transform( ddd, xi, yi, xy );
                int x0 = (int)( xy[0] + 0.49999 );
                int y0 = (int)( xy[1] + 0.49999 );
                if ( x0 < 0 || x0 >= i_width  ) { continue; }
                if ( y0 < 0 || y0 >= i_height ) { continue; }
                image1.setRGB( xi, yi, image0.getRGB( x0, y0 ) );
            }
        }
        return image1;
    }
    
}
