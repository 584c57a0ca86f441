/*
 * Corrects the elevation column of delimited point files, using a correction grid read from a
 * parameter file, and writes each corrected file under the same name in an output folder.
 * processDialog checks the license and shows a dialog that is created once and reused. process00
 * then runs a chain, process01 through process07, that resets the shared elevation-change range
 * and validates the input folder, parameter file and output folder. It builds the grid once, then
 * for each matching input file it reads the points, rewrites every line with only its Z field
 * replaced, and adds a summary entry. The fields move_max_z and move_min_z are widened as points
 * are transformed and reported after all files. The dialog must exist, from processDialog, before
 * process00 runs, because every later step reads its settings from it.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.par.PARFileUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * csvToCSV(標高補正)
 */

public class CSVPatchJgdTransform1Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /** メニュー名 */
    private static final String MENU_NAME = "CSVからCSV(標高補正)";

    /** ダイアログ	*/
    private CSVPatchJgdTransform1Dialog csvPatchJgdTransform1Dialog;

    /**
     *
     * Construct
     *
     * @param isMeasure
     * @param appMediator
     */

    public CSVPatchJgdTransform1Action(
            boolean		isMeasure,
            AppMediator	appMediator) {

        super( MENU_NAME, isMeasure ,appMediator);

        return;
    }

    /**
     * ライセンスチェック
     */
    private void processCheckLicense() {

        // Either check can set the flag, and neither clears it, so a flag that is already true
        // stays true.
        if ( OptOpt.option_teikoku_eng_co_jp_20250516() == true ) {
            hasLicense = true;
        }

        if ( AppOpt.isLicenseOK() == true ) {
            hasLicense = true;
        }

        return;
    }

    /**
     * ダイアログ
     *
     * @return 実行ボタンならtrue
     */

    private static final double ELEVATION_MINUS_999 = -999.0;

    /**
     * These start at opposite infinities so that the first transformed point sets both. If no
     * point is transformed in a run, the report prints the infinities unchanged.
     */
    private double	move_max_z = Double.NEGATIVE_INFINITY;	// 移動量のZの最大値
    private double	move_min_z = Double.POSITIVE_INFINITY;	// 移動量のZの最小値

    @Override
    public boolean processDialog() {

        processCheckLicense();

        // Without a license the user may still continue after confirming that some data will be
        // altered. The flag is later passed to Point3sUtil.reduceForLicense in process07.
        if ( hasLicense == false ) {
            boolean isOKNG =
                    appMediator.showConfirmDialog(
                            MENU_NAME,
                            "ライセンスが設定されていないので、一部のデータを改変します");
            if ( isOKNG == false ) {
                return false;
            }
        }

        LandFrame	landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only on the first call. Later calls run
        // initialize again on the same instance, so the position it had is kept.
        if ( csvPatchJgdTransform1Dialog == null ) {
            csvPatchJgdTransform1Dialog = new CSVPatchJgdTransform1Dialog(
                    MENU_NAME,
                    appMediator);
            csvPatchJgdTransform1Dialog.initialize();

            csvPatchJgdTransform1Dialog.pack();
            csvPatchJgdTransform1Dialog.setLocationToCenter(landFrame);
        } else {
            csvPatchJgdTransform1Dialog.initialize();
        }

        csvPatchJgdTransform1Dialog.setVisible(true);
        // Closing the dialog without confirming returns false, just as declining the license
        // prompt does.
        if ( csvPatchJgdTransform1Dialog.isOK() == false ) {
            return false;
        }


        return true;
    }

    /**
     * 測定開始
     *
     * @param	checkInfo0		確認情報
     * @param	summaryInfo		要約情報
     * @param	envelope3d		全測定領域
     *
     * @return	測定継続ならtrue
     */

    @Override
    public boolean process00(
            CheckInfo checkInfo0,
            CheckInfo summaryInfo,
            Rect3d envelope3d) {

        // This returns true whatever process01 did, including the early returns that follow
        // warnings about bad folders or files.
        process01(
                checkInfo0,
                summaryInfo,
                envelope3d);

        return true;
    }

    /**
     * csvからcsv(標高補正)
     *
     * @param	checkInfo0		確認情報
     * @param	summaryInfo		要約情報
     * @param	envelope3d		全測定領域
     *
     */

    public void process01(
            CheckInfo checkInfo0,
            CheckInfo summaryInfo,
            Rect3d envelope3d) {

        if ( hasLicense == false ) {
            landReport.report(
                    Reportable.WARNING,
                    menuName + " - ライセンスが設定されていません");
        }

        // The range is reset so that it reflects only this run. process02 prints it after
        // process03 has handled every file.
        move_max_z = Double.NEGATIVE_INFINITY;
        move_min_z = Double.POSITIVE_INFINITY;

        process02(
                checkInfo0,
                summaryInfo,
                envelope3d);

        return;
    }

    /**
     * 測定開始
     *
     * @param	checkInfo0		確認情報
     * @param	summaryInfo		要約情報
     * @param	envelope3d		全測定範囲
     *
     */

    public void process02(
            CheckInfo checkInfo0,
            CheckInfo summaryInfo,
            Rect3d envelope3d) {

        // These values are only reported here. process05 and process07 read the same settings from
        // the dialog again for the actual work.
        boolean	elevationMinus999Skip = csvPatchJgdTransform1Dialog.isElevationMinus999Skip();
        boolean	elevationMinus999Save = csvPatchJgdTransform1Dialog.isElevationMinus999Save();
        landReport.report(Reportable.REPORT, "Z値が-999.0以下の場合 該当する行を出力しない = " + elevationMinus999Skip);
        landReport.report(Reportable.REPORT, "Z値が-999.0以下の場合 変換せず、そのまま出力する = " + elevationMinus999Save);

        boolean	isTransformForward = csvPatchJgdTransform1Dialog.isTransformForward();
        boolean	isTransformBackword = csvPatchJgdTransform1Dialog.isTransformBackword();
        landReport.report(Reportable.REPORT, "順変換 = " + isTransformForward);
        landReport.report(Reportable.REPORT, "逆変換 = " + isTransformBackword);

        int	decilamPlace = csvPatchJgdTransform1Dialog.getDecilamPlace();
        landReport.report(Reportable.REPORT, "Z値の小数点以下桁数 = " + decilamPlace);

        //	入力ファイルごとに処理する
        process03(
                checkInfo0,
                summaryInfo,
                envelope3d);

        // These are the largest and smallest corrected-minus-original Z over all transformed
        // points in all files. Points at or below -999.0 are not counted.
        landReport.report(Reportable.REPORT, "標高値の変化の最大値(m) = " + move_max_z);
        landReport.report(Reportable.REPORT, "標高値の変化の最小値(m) = " + move_min_z);

        return;
    }

    /**
     * 入力ファイルごとに処理する
     *
     * @param	checkInfo0		確認情報
     * @param	summaryInfo		要約情報
     * @param	envelope3d		全測定範囲
     *
     */

    public void process03(
            CheckInfo checkInfo0,
            CheckInfo summaryInfo,
            Rect3d envelope3d) {

        // The checks run in this order: folder given, folder exists, path is a directory, listing
        // is not empty. Each failure reports a warning and returns before anything is written.
        String	openAny = csvPatchJgdTransform1Dialog.getOpenAny();

        if ( openAny == null || openAny.length() == 0 ) {
            landReport.report(
                    Reportable.WARNING,
                    "入力フォルダが指定されていません");
            return;
        }

        //	ファイルリストを作成	-----------------------------------------------------------//

        File	openAnyFile = new File(openAny);
        if ( openAnyFile.exists() == false ) {
            landReport.report(
                    Reportable.WARNING,
                    openAnyFile.getAbsolutePath() + " がありません");
            return;
        }
        if ( openAnyFile.isDirectory() == false ) {
            landReport.report(
                    Reportable.WARNING,
                    openAnyFile.getAbsolutePath() + " フォルダではありません");
            return;
        }

        // File.listFiles returns null on an I/O error, and an empty folder gives length 0. Both
        // stop the run here.
        File	filesArray[] = openAnyFile.listFiles();
        if ( filesArray == null || filesArray.length == 0 ) {
            landReport.report(
                    Reportable.WARNING,
                    openAnyFile.getAbsolutePath() + " 該当するファイルがありません");
            return;
        }

        landReport.report(
                Reportable.REPORT,
                "入力フォルダ " + openAnyFile.getAbsolutePath());

        //	入力ファイルを取得	-------------------------------------------------------------//

        String	acceptExt = "csv";
        // The flags are checked in the order csv, txt, dat, and a later true overrides an earlier
        // one, so dat wins if several are set. If none is set, csv stays the default.
        if ( csvPatchJgdTransform1Dialog.isExtensionCsv() == true ) {
            acceptExt = "csv";
        }
        if ( csvPatchJgdTransform1Dialog.isExtensionTxt() == true ) {
            acceptExt = "txt";
        }
        if ( csvPatchJgdTransform1Dialog.isExtensionDat() == true ) {
            acceptExt = "dat";
        }

        ArrayList<File> inputfileList = new ArrayList<>( filesArray.length );
        for ( int i = 0; i < filesArray.length; ++i ) {
            // Only the folder's direct entries are considered; subfolders are not searched.
            if ( StringUtil.isSameExtension(
                    filesArray[i].getName(),
                    acceptExt) == true ) {
                inputfileList.add( filesArray[i] );
            }
        }
        if ( inputfileList.isEmpty() == true ) {
            landReport.report(
                    Reportable.WARNING,
                    openAnyFile.getAbsolutePath()
                    + " 拡張子" + acceptExt + "のファイルがありません");
            return;
        }

        // toArray() without an argument returns Object[], so the entries are copied into a File[].
        // Their order follows listFiles, which does not promise any sort order.
        Object[] dstA = inputfileList.toArray();

        File	inputFiles[] = new File[ dstA.length ];
        System.arraycopy( dstA, 0, inputFiles, 0, dstA.length );

        //	パラメータファイルを取得	-------------------------------------------------------//

        String	openPar = csvPatchJgdTransform1Dialog.getOpenPar();
        if ( openPar == null || openPar.length() == 0 ) {
            landReport.report(
                    Reportable.WARNING,
                    "パラメータファイルが指定されていません");
            return;
        }

        // Here the parameter file is only checked for existence. Its contents are parsed in
        // process04.
        File	parFile = new File(openPar);
        if ( parFile.exists() == false ) {
            landReport.report(
                    Reportable.WARNING,
                    parFile.getAbsolutePath() + " がありません");
            return;
        }

        landReport.report(
                Reportable.REPORT,
                "パラメータファイル = " + parFile.getAbsolutePath());

        //	出力フォルダを取得---------------------------------------------------------------//

        File	saveAnyFile = null;

        String	saveAny = csvPatchJgdTransform1Dialog.getSaveAny();
        // The output folder must be given and must already exist. It is never created
        // here.
        if ( saveAny != null && saveAny.length() > 0 ) {

            // Output goes into this folder under each input file's own name, as built in
            // process04.
            saveAnyFile = new File(saveAny);
            if ( saveAnyFile.exists() == true ) {

                if ( saveAnyFile.isDirectory() == false ) {
                    landReport.report(
                            Reportable.WARNING,
                            saveAny + " はフォルダではありません");
                    return;
                }

            } else {

                landReport.report(
                        Reportable.WARNING,
                        saveAny + " がありません");
                return;

            }

            landReport.report(
                    Reportable.REPORT,
                    "出力フォルダ " + saveAnyFile.getAbsolutePath());

        } else {

            landReport.report(
                    Reportable.WARNING,
                    "出力フォルダが指定されていません");
            return;

        }

        //	csvからcsv(標高補正)	-----------------------------------------------------------//

        process04(
                inputFiles,
                parFile,
                saveAnyFile,
                checkInfo0,
                summaryInfo,
                envelope3d);

        return;
    }

    /**
     * 測定開始
     *
     * @param	inputFiles0		入力ファイル
     * @param	par_file		補正用パラメータファイル
     * @param	savePointFolder	点群の保存先
     * @param	checkInfo0		確認情報
     * @param	summaryInfo		要約情報
     * @param	envelope3d		全測定範囲
     *
     */

    private void process04(
            File	inputFiles0[],
            File	par_file,
            File	savePointFolder,
            CheckInfo checkInfo0,
            CheckInfo summaryInfo,
            Rect3d envelope3d) {

        /**	パラメータファイルを読み込む */

        BLMeshCode blMeshCodes[] = PARFileUtil.readParFile_h(
                par_file,
                landReport);
        // A null result ends the run with no message of its own here. landReport is passed to the
        // reader for its messages.
        if ( blMeshCodes == null ) {
            return;
        }

        /** 補正値のグリッドを作成 */

        RectGridBL rectGridBl_z = PARFileUtil.createRectGridBl_z(blMeshCodes);
        // One grid is built and shared by every input file.
        if ( rectGridBl_z == null ) {
            ErrorLog.println("CSVPatchJgdTransform1Action::process04 rectGridBl_z is null");
            return;
        }

        //	入力ファイルごとに処理する	------------------------------------------------------//

        appMediator.showReportLastRow();	// テキスト欄の最終行を表示する

        // consecutiveConfirm is incremented once per successful file in process05 to number the
        // summary entries.
        consecutiveChecked	= 0;
        consecutiveConfirm	= 0;

        int	sum_point_nn = 0;	// 保存する点数の合計

        // These fields drive progress display. For example, the second of three files shows "2 / 3
        // b.csv". process07 later overwrites measureCountAll and measureCountCurrent with point
        // counts while it runs.
        measureCountAll = inputFiles0.length;

        for ( int i = 0; i < inputFiles0.length; ++i ) {

            measureCountCurrent = i;
            measureString0 = (i+1) + " / " + inputFiles0.length + " " + inputFiles0[i].getName();

            //  点群の保存先
            File	savePointFile = null;
            if ( savePointFolder != null ) {
                // Each output file gets the same name as its input inside the output folder.
                savePointFile = new File(savePointFolder, inputFiles0[i].getName() );
            }
            int ret_nn = process05(
                    inputFiles0[i],
                    rectGridBl_z,
                    savePointFile,
                    checkInfo0,
                    summaryInfo,
                    envelope3d);
            // A -1 failure result and a count of 0 both leave the total unchanged.
            if ( ret_nn > 0 ) {
                sum_point_nn += ret_nn;
            }

            //	中止されていたら終了する	------------------------------------------------//

            if ( measureCanceled == true ) {
                break;
            }

            //	メモリを利用状況を更新する	--------------------------------------------//

            appMediator.showReportLastRow();	// テキスト欄の最終行を表示する
            appMediator.updateMemoryStatus();
            // Memory is reported and a collection is requested after each file, because each
            // file's points are dropped once it is saved.
            System.gc();
        }

        // A cancelled run skips the total-count report.
        if ( measureCanceled == true ) {
            return;
        }

        //	終了する	---------------------------------------------------------------------//

        if ( sum_point_nn > 0 ) {
            landReport.report(
                    Reportable.REPORT,
                    "保存した点の総数 = " + Fmt.insertComma( sum_point_nn ) );
        }

        return;
    }

    /**
     * 測定開始
     *
     * @param	inputfile0		入力ファイル
     * @param	rectGridBl_z	標高補正用パラメータのグリッド
     * @param	savePointFile	点群の保存ファイル
     * @param	checkInfo0		確認情報
     * @param	summaryInfo		要約情報
     * @param	envelope3d		全測定範囲
     *
     * @return	保存する点数
     *
     */

    private int process05(
            File inputfile0,
            RectGridBL rectGridBl_z,
            File savePointFile,
            CheckInfo checkInfo0,
            CheckInfo summaryInfo,
            Rect3d envelope3d) {

        int	sum_point_nn = 0;		// 保存する点数の合計点数

        landReport.report(
                Reportable.REPORT,
                inputfile0.getAbsolutePath() + "...");				// 測定開始

        //	入力ファイルを読み込む	---------------------------------------------------------//

        int	columnIndexX	= csvPatchJgdTransform1Dialog.getColumnIndexX();
        int	columnIndexY	= csvPatchJgdTransform1Dialog.getColumnIndexY();
        int	columnIndexZ	= csvPatchJgdTransform1Dialog.getColumnIndexZ();

        // The skip flag is passed to the reader. The meaning of the 0.0 argument passed alongside
        // it is not shown here.
        boolean skipHeight = csvPatchJgdTransform1Dialog.isElevationMinus999Skip();	// -999の場合, 無視する
        csvPatchJgdTransform1Dialog.isElevationMinus999Save();

        int	headerRow	= csvPatchJgdTransform1Dialog.getHeaderRow();
        // Passing this lets the reader observe cancellation. A null result ends this file with a
        // count of 0.
        Point3s[] point3ses = TXTReadPointUtil.readPointFile0(
                inputfile0,
                columnIndexX,
                columnIndexY,
                columnIndexZ,
                skipHeight,
                0.0,
                headerRow,
                this,			// Cancel用
                landReport);	// メッセージ用

        if ( point3ses == null ) {
            return sum_point_nn;		// 保存する点数の合計
        }

        // The overall envelope grows with the uncorrected coordinates, because process07 builds
        // new points and leaves point3ses unchanged.
        envelope3d.expand( point3ses );

        if ( measureCanceled == true ) {
            return sum_point_nn;		// 保存する点数の合計
        }

        String[] headerStringArray = null;

        // When headerRow is above 0, the header lines are read separately and later copied
        // verbatim ahead of the point lines.
        if ( headerRow > 0 ) {
            headerStringArray = TXTFileUtil.readTxtFileHeader(
                    inputfile0,
                    headerRow,
                    landReport);
        }

        //	保存形式を取得する	-------------------------------------------------------------//

        String delimitor_xyz = TXTFileUtil.getDelimitorXyz(
                inputfile0,
                landReport);
        // The output lines are rebuilt with this delimiter, so a file whose delimiter cannot be
        // determined is not written at all.
        if ( delimitor_xyz == null ) {
            ErrorLog.println("CSVPatchJgdTransform1Action::process05 cannot get delimitor");
            return sum_point_nn;		// 保存する点数の合計
        }

        //	入力ファイルを保存する	-----------------------------------------------------------//

        sum_point_nn = process06(
                inputfile0,
                point3ses,
                headerStringArray,
                delimitor_xyz,
                rectGridBl_z,
                savePointFile,
                checkInfo0);
        // A -1 from writing is passed up, and no summary entry is added for this file.
        if ( sum_point_nn < 0 ) {
            return -1;
        }

        // This per-file envelope, again built from uncorrected points, supplies the box outline
        // and the lower-left point for the summary entry.
        Rect3d envelope00 = new Rect3d();
        envelope00.expand( point3ses );

        //	Polyline3dを作成	------------------------------------------------------//

        Polyline3d polyline3d00 = envelope00.createPolyline3dBox1();

        Point3d point3d1 = envelope00.createPoint3d();	// 左下を作成する

        //	要約情報に追加	---------------------------------------------------------//

        ++consecutiveConfirm;
        // The point count shown is from the array as read, which can be larger than the number
        // saved after license reduction.
        summaryInfo.addInfo(
                consecutiveConfirm,
                inputfile0.getName()
                + "点数=" + Fmt.insertComma( point3ses.length ),
                polyline3d00,
                point3d1,			// 左下
                polyline3d00);

        //	終了する	-----------------------------------------------------------//

        return sum_point_nn;		// 保存する点数の合計
    }

    /**
     * 点群を保存する
     *
     * @param	inputfile0		入力ファイル
     * @param	point_sArray	点群
     * @param	headerStringArray	ヘッダ行,null=ヘッダ行無し
     * @param	delimitor_xyz	保存形式
     *
     * @param	rectGridBl_z	標高補正用パラメータのグリッド
     * @param	savePointFile	点群の保存ファイル
     * @param	checkInfo0		確認情報
     *
     * @return	保存する点数
     *
     */

    private int process06(
            File inputfile0,
            Point3s[] point_sArray,
            String[] headerStringArray,
            String delimitor_xyz,
            RectGridBL rectGridBl_z,
            File savePointFile,
            CheckInfo checkInfo0) {

        int	sum_point_nn = 0;		// 保存する点数の合計点数

        try {

            // Opening the stream creates the output file or truncates an existing one with the
            // same name.
            FileOutputStream fos = new FileOutputStream(savePointFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            PrintStream ps = new PrintStream(bos);

            //	ヘッダ行を保存する

            if ( headerStringArray != null ) {
                for ( int ii = 0; ii < headerStringArray.length; ++ii ) {
                    ps.println( headerStringArray[ii] );
                }
            }

            // Header lines are written first, then process07 writes one line per point and returns
            // the count, or -1 on failure.
            sum_point_nn = process07(
                    inputfile0,
                    point_sArray,
                    delimitor_xyz,
                    rectGridBl_z,
                    ps,
                    checkInfo0 );
            // The stream is closed before the result is checked, on both the success and the
            // failure path.
            ps.close();

            if ( sum_point_nn < 0 ) {
                return -1;
            }

            // The save is reported only when points were written without failure.
            landReport.reportSave(
                    savePointFile,
                    "点数=" + Fmt.insertComma(sum_point_nn));

        } catch (FileNotFoundException e) {

            // On either exception the count stays 0, and 0 is returned rather than -1.
            landReport.report(
                    Reportable.WARNING,
                    savePointFile.getAbsolutePath() + "を保存のため開くことができません");

        } catch (IOException e) {

            landReport.report(
                    Reportable.WARNING,
                    savePointFile.getAbsolutePath() + "保存でエラーが発生しました");

        }

        return sum_point_nn;		// 保存する点数の合計
    }

    /**
     * 点群を保存する
     *
     * @param	inputfile0		入力ファイル
     * @param	point_sArray	点群
     * @param	delimitor_xyz	保存形式
     *
     * @param	rectGridBl_z	標高補正用パラメータのグリッド
     * @param	ps	保存
     * @param	checkInfo0		確認情報
     *
     * @return	保存する点数
     *
     */

    private int process07(
            File inputfile0,
            Point3s[] point_sArray,
            String delimitor_xyz,
            RectGridBL rectGridBl_z,
            PrintStream ps,
            CheckInfo checkInfo0) {

        int	sum_point_nn = 0;

        //  ライセンスを持っていない場合は点数を制限する
        point_sArray = Point3sUtil.reduceForLicense(
                point_sArray,
                hasLicense);
        if ( point_sArray == null || point_sArray.length == 0 ) {
            return -1;
        }

        //	座標変換	-----------------------------------

        int	heimen_systemno		= csvPatchJgdTransform1Dialog.getCoordSystemNumber();
        boolean	is_hoshin_bl_h		= csvPatchJgdTransform1Dialog.isTransformForward();
        boolean	is_hoshin_bl_h_b	= csvPatchJgdTransform1Dialog.isTransformBackword();
        int	decilamPlace		= csvPatchJgdTransform1Dialog.getDecilamPlace();

        int	columnIndexX			= csvPatchJgdTransform1Dialog.getColumnIndexX();
        int	columnIndexY			= csvPatchJgdTransform1Dialog.getColumnIndexY();
        int	columnIndexZ			= csvPatchJgdTransform1Dialog.getColumnIndexZ();

        // From here the progress counters track points rather than files, until process04 sets
        // them for the next file.
        measureCountAll = point_sArray.length;

        for ( int ii = 0; ii < point_sArray.length; ++ii ) {

            measureCountCurrent = ii;
            measureString1
            = "点数 " + Fmt.insertComma((ii + 1))
            + " / " + Fmt.insertComma(point_sArray.length);

            // 標高値が -999.0の場合は 変換しない
            Point3d point3d = new Point3d(
                    point_sArray[ii].x,
                    point_sArray[ii].y,
                    point_sArray[ii].z);

            // Only Z above -999.0 is transformed. For example, a Z of exactly -999.0 keeps its
            // value and is only reformatted to decilamPlace digits, and it does not affect the
            // move range.
            if ( point_sArray[ii].z > -999.0 ) {

                // 変換する

                //  平面直角座標系に変換し,標高補正する

                Point3d point3d_a = PARFileUtil.transoform_z(
                        point_sArray[ii].x,
                        point_sArray[ii].y,
                        point_sArray[ii].z,
                        heimen_systemno,
                        rectGridBl_z,
                        is_hoshin_bl_h);
                // One point that cannot be converted aborts the whole file with -1. The warnings
                // suggest the system-number setting as a likely cause.
                if ( point3d_a == null ) {
                    ErrorLog.println("CSVPatchJgdTransform1Action::process05 point3d is null ii=" + ii);
                    landReport.report(
                            Reportable.WARNING,
                            inputfile0.getAbsolutePath() + " 変換先の座標が計算できません");
                    landReport.report(
                            Reportable.WARNING,
                            "　平面著角座標系番号 = " + heimen_systemno + "　の設定が原因かもしれません");
                    return -1;	//	点群の保存数
                }

                //  変換前と変換後の標高差を比較する

                double move_z = point3d_a.z - point3d.z;

                if ( move_z > move_max_z ) {
                    move_max_z = move_z;
                }
                if ( move_z < move_min_z ) {
                    move_min_z = move_z;
                }

                // Only the corrected Z is kept. The transformed x and y are discarded, and the
                // output keeps the source text for every other field.
                point3d.z = point3d_a.z;

            }

            //  元のデータを分割する

            String[] srcStringArray =
                    StringUtil.parseAnyToString(
                            (String) point_sArray[ii].getSource(),
                            delimitor_xyz);

            //  Z値を置き換える

            String z_string = Fmt.fmt( point3d.z, decilamPlace );
            // columnIndexZ is used directly as the position in the split fields, so it must match
            // where the Z value sits in the source line.
            srcStringArray[ columnIndexZ ] = z_string;

            //  点を保存する

            for ( int jj = 0; jj < srcStringArray.length; ++jj ) {
                if ( jj > 0 ) {
                    ps.print( delimitor_xyz );
                }
                ps.print( srcStringArray[jj] );
            }
            //  １点を保存する
            ps.println();

            // The count is of lines written, and it is returned as the saved point count.
            ++sum_point_nn;

        }

        return sum_point_nn;		//	点群の保存数
    }
}
