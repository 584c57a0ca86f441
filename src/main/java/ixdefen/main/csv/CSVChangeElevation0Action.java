/*
 * Rewrites the Z column of rows in CSV, TXT or DAT point files that fall inside an area polygon,
 * read from a shapefile or a DXF file, to a value typed in the dialog. processDialog shows and
 * reuses the dialog; process00 then calls process01, which builds a TriPointTile from the chosen
 * polygon file and sends one file, or every matching file in a folder, to process02. process02
 * opens the output stream and keeps or deletes the result. process03 parses each row, tests X/Y
 * against the tile, rewrites Z and logs each change to thisInfo. The dialog field is shared state
 * read throughout, so processDialog must have run first.
 */
package ixdefen.main.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class CSVChangeElevation0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    /* 定数定義 */
    // メニュー名
    private static final String MENU_NAME = "CSVのZ値を変更(ポリゴン内)";

    /*---------- 私有属性 ----------*/
    // 計算ダイアログ
    private CSVChangeElevation0Dialog csvChangeElevation0Dialog;

    /*---------- コンストラクタ ----------*/
    /**
     * このクラスの計算処理を行うオブジェクトの構築を行う
     * 
     * @param b ツールバーかメニューに登録するかの区分
     * @param appMediator 本アプリケーションのアプリケーション媒介者
     */
    public CSVChangeElevation0Action(boolean b, AppMediator appMediator) {
        // The boolean only selects toolbar or menu registration; the label comes from MENU_NAME.
        super(MENU_NAME, b, appMediator);
    }

    /*---------- メソッド ----------*/
    /**
     * 計算ダイアログを表示して計算実行準備を行う
     * 
     * @return 計算実行が決定されたらtrue,取り消し等で途中で処理を抜けたらfalse
     */
    @Override
    public boolean processDialog() {
        /* ライセンスの確認(結果によらず利用可能) */
        if (!hasLicense) {
            if (AppOpt.isLicenseOK()) {
                hasLicense = true;
            } else {
                hasLicense = true;
            }
        }

        /* 画面で処理項目を選択してOKボタンを押下後の処理を行う */
        // 計算ダイアログのGUI構成等を作成する
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only on first use; later calls only reinitialize
        // it, so earlier choices live in the same object.
        if (csvChangeElevation0Dialog == null) {
            // 最初はダイアログの構築から
            csvChangeElevation0Dialog = new CSVChangeElevation0Dialog(
                    MENU_NAME, appMediator);
            csvChangeElevation0Dialog.initialize();
            csvChangeElevation0Dialog.pack();
            csvChangeElevation0Dialog.setLocationToCenter(landFrame);
        } else {
            // 2回目以降は初期化だけ
            csvChangeElevation0Dialog.initialize();
        }

        // ダイアログを画面に表示して入力をさせる
        csvChangeElevation0Dialog.setVisible(true);

        // 計算処理が実行されるか否かを返す
        if (!csvChangeElevation0Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * Delegates all work to process01 and reports success even when process01 returned early on a
     * warning.
     */
    @Override
    public boolean process00(CheckInfo thisInfo,
            CheckInfo otherInfo, Rect3d all) {
        process01(thisInfo, otherInfo, all);
        return true;
    }

    /**
     * Z値変更のダイアログで設定された項目に従って処理を実行する
     * 
     * @param thisInfo 自身のレイヤに関する情報保持オブジェクト
     * @param otherInfo 他のレイヤに関する情報保持オブジェクト
     * 
     * @param all データ全体の大きさ
     */
    public void process01(CheckInfo thisInfo,
            CheckInfo otherInfo,
            Rect3d all) {
        TriPointTile tile = null;
        // A one-element array lets openShpFile or openDxfFile hand back the polygon area alongside
        // the tile they return.
        double[] area = new double[] { 0 };

        /* 範囲指定の設定 */
        if (csvChangeElevation0Dialog.isOpenShp()) {
            tile = openShpFile(area);
        } else if (csvChangeElevation0Dialog.isOpenDxf()) {
            tile = openDxfFile(area, thisInfo);
        }
        if (tile == null) {
            return;
        }

        /* Zの値を変更 */
        if (csvChangeElevation0Dialog.isProcessChangeElevation()) {
            /* 変更するZ値の取得 */
            String elevation = csvChangeElevation0Dialog.getProcessChangeElevation();
            landReport.report(Reportable.REPORT, "処理 = ポリゴンの内側のZ値を変更" + " , Z=" + elevation);

            /* フォルダ単位の処理の場合 */
            if (!csvChangeElevation0Dialog.isFileOrFolderFile()) {
                // 入力フォルダが指定されているかチェック
                String csvFileOpenPoint = csvChangeElevation0Dialog.getFolderOpenPoint();
                if (csvFileOpenPoint == null || csvFileOpenPoint.length() == 0) {
                    appMediator.showWarningDialog("入力フォルダが指定されていません");
                    return;
                }
                File folderOpenPoint = new File(csvFileOpenPoint);
                if (!folderOpenPoint.exists()) {
                    appMediator.showWarningDialog("フォルダ["
                            + csvFileOpenPoint + "]がありません");
                    return;
                }
                if (!folderOpenPoint.isDirectory()) {
                    appMediator.showWarningDialog("フォルダ["
                            + csvFileOpenPoint + "]はフォルダではありません");
                    return;
                }
                // listFiles returns null on an I/O error, so null and an empty folder get the same
                // warning.
                File[] allFiles = folderOpenPoint.listFiles();
                if (allFiles == null || allFiles.length == 0) {
                    appMediator.showWarningDialog("フォルダ["
                            + csvFileOpenPoint + "]にファイルがありません");
                    return;
                }

                landReport.report(Reportable.REPORT, "入力フォルダ " + folderOpenPoint.getAbsolutePath());

                // 出力フォルダが指定されているかチェック
                String csvFileSavePoint = csvChangeElevation0Dialog.getFolderSavePoint();
                if (csvFileSavePoint == null || csvFileSavePoint.length() == 0) {
                    appMediator.showWarningDialog("出力フォルダが指定されていません");
                    return;
                }
                File folderSavePoint = new File(csvFileSavePoint);
                if (!folderSavePoint.exists()) {
                    appMediator.showWarningDialog("フォルダ["
                            + csvFileSavePoint + "]がありません");
                    return;
                }
                if (!folderSavePoint.isDirectory()) {
                    appMediator.showWarningDialog("フォルダ["
                            + csvFileSavePoint + "]はフォルダではありません");
                    return;
                }
                landReport.report(Reportable.REPORT, "出力フォルダ " + folderSavePoint.getAbsolutePath());

                /* 処理対象のファイルだけのリストを構築 */
                String ext = "csv";
                // The checks run in order and the last true one wins, so DAT beats TXT and TXT
                // beats CSV if several are set.
                if (csvChangeElevation0Dialog.isFormatCsv()) {
                    ext = "csv";
                }
                if (csvChangeElevation0Dialog.isFormatTxt()) {
                    ext = "txt";
                }
                if (csvChangeElevation0Dialog.isFormatDat()) {
                    ext = "dat";
                }

                ArrayList<File> dxfList = new ArrayList<File>(allFiles.length);
                for (int i = 0; i < allFiles.length; ++i) {
                    if (StringUtil.isSameExtension(allFiles[i].getName(), ext)) {
                        dxfList.add(allFiles[i]);
                    }
                }
                if (dxfList.isEmpty()) {
                    appMediator.showWarningDialog("フォルダ["
                            + csvFileOpenPoint + "]には拡張子"
                            + ext + "のファイルがありません");
                    return;
                }

                // 処理対象ファイル一覧を作成して順に処理
                Object[] objectDxfData = dxfList.toArray();
                File[] fileDxfData = new File[objectDxfData.length];
                System.arraycopy(objectDxfData, 0, fileDxfData, 0,
                        objectDxfData.length);
                for (int i = 0; i < fileDxfData.length; ++i) {
                    File fileSavePoint = new File(folderSavePoint, fileDxfData[i].getName());
                    // Each file gets the same tile and area; a failure in one file is only
                    // reported and the loop goes on.
                    process02(fileDxfData[i], tile, area[0], fileSavePoint, thisInfo);
                }

                return;
            }

            // 入力ファイルが指定されているかチェック
            String csvFileOpenPoint = csvChangeElevation0Dialog.getFolderOpenPoint();
            if (csvFileOpenPoint == null || csvFileOpenPoint.length() == 0) {
                appMediator.showWarningDialog("入力ファイルが指定されていません");
                return;
            }
            File fileOpenPoint = new File(csvFileOpenPoint);
            if (!fileOpenPoint.exists()) {
                appMediator.showWarningDialog(fileOpenPoint.getAbsolutePath()
                        + "がありません");
                return;
            }

            // 出力ファイルが指定されているかチェック
            String csvFileSavePoint = csvChangeElevation0Dialog.getFolderSavePoint();
            if (csvFileSavePoint == null || csvFileSavePoint.length() == 0) {
                appMediator.showWarningDialog("出力ファイルが指定されていません");
                return;
            }
            File fileSavePoint = new File(csvFileSavePoint);

            /* CSV判定処理の実行 */
            process02(fileOpenPoint, tile, area[0], fileSavePoint, thisInfo);
        }
    }

    /**
     * Z値変更のダイアログで設定された項目に従って1ファイル分のZ値の変更処理を実行する
     * 
     * @param fileOpenPoint 入力ファイル
     * @param tile ポリゴンの判定ツリー
     * @param area ポリゴンの面積
     * @param fileSavePoint 出力ファイル
     * @param thisInfo 自身のレイヤに関する情報保持オブジェクト
     * @return 出力ファイルが保存されたらtrue
     */
    private boolean process02(File fileOpenPoint,
            TriPointTile tile,
            double area,
            File fileSavePoint,
            CheckInfo thisInfo) {
        /* Z値変更処理の実行 */
        boolean isOpen = false;
        try {
            // The output file is created or truncated here, before any input row is read.
            FileOutputStream fos = new FileOutputStream(fileSavePoint);
            PrintStream ps = new PrintStream(fos);
            int numPoint = process03(fileOpenPoint, tile, area, ps, thisInfo);
            ps.close();

            // 点数が0ならばファイルを削除
            if (numPoint == 0) {
                fileSavePoint.delete();

            } else {
                landReport.reportSave(fileSavePoint, "点数=" + numPoint);
                isOpen = true;
            }
        } catch (FileNotFoundException e) {
            landReport.report(Reportable.WARNING, "ファイル" + fileSavePoint.getAbsolutePath()
                    + "を開くことができません");
            return false;
        } catch (IOException e) {
            landReport.report(Reportable.WARNING, "ファイル" + fileSavePoint.getAbsolutePath()
                    + "の保存で何らかの問題が発生しました");
            return false;
        }
        return isOpen;
    }

    /**
     * Z値変更のダイアログで設定された項目に従ってCSVファイルのZ値の変更処理を実行する
     * 
     * @param fileOpenPoint 入力ファイル
     * @param tile ポリゴンの判定ツリー
     * @param area ポリゴンの面積
     * @param psSavePoint 出力ファイルのストリーム
     * @param thisInfo 自身のレイヤに関する情報保持オブジェクト
     * @return 出力した点数
     */
    private int process03(File fileOpenPoint,
            TriPointTile tile,
            double area,
            PrintStream psSavePoint,
            CheckInfo thisInfo) {
        /* 変更する値を設定 */
        String elevation = csvChangeElevation0Dialog.getProcessChangeElevation();
        // The numeric form is used only in the change log; the output gets the elevation string
        // exactly as typed.
        double elevationValue = StringUtil.parseDouble(elevation);

        /* 列取得値の設定 */
        int colX = csvChangeElevation0Dialog.getColumnIndexXYX();
        int colY = csvChangeElevation0Dialog.getColumnIndexXYY();
        int colZ = csvChangeElevation0Dialog.getColumnIndexXYZ();
        // The largest column index sets how many fields a row needs: with X=0, Y=1, Z=2, maxCol is
        // 2 and a row needs at least three fields.
        int maxCol = Math.max(Math.max(colX, colY), colZ);

        /* 処理対象ファイルのオープン */
        measureCountAll = fileOpenPoint.length();
        measureCountCurrent = 0;
        String delimitor = null;
        consecutiveChecked = 0;
        int allNumPoint = 0;
        int numPoint = 0;
        try {
            FileReader fr = new FileReader(fileOpenPoint);
            BufferedReader br = new BufferedReader(fr);

            // ヘッダ処理
            if (csvChangeElevation0Dialog.hasHeader()) {
                // The header line is copied through unchanged and counted in allNumPoint but not
                // in numPoint, so it alone cannot keep the output file.
                psSavePoint.println(br.readLine());
                ++allNumPoint;
            }

            // 各行の判定処理
            String line = br.readLine();
            while (line != null) {
                // Progress counts each line's length plus two characters for its line terminator.
                measureCountCurrent += (line.length() + 2);
                // The line is split with ", " passed as the delimiter argument of
                // StringUtil.parseAnyToString.
                String[] point = StringUtil.parseAnyToString(line, ", ");

                // 列数が足りない場合は切り捨て
                if (point.length > maxCol) {
                    String xString = point[colY];
                    String yString = point[colX];
                    double x = StringUtil.parseDouble(xString);
                    double y = StringUtil.parseDouble(yString);

                    // 座標がポリゴン内に含まれるかを判定する
                    if (tile.isInTriangle(x, y)) {
                        /* 元のｚ値を取得 */
                        String z0String = point[colZ];
                        double z0 = StringUtil.parseDouble(z0String);

                        /* 設定された値を付与する */
                        point[colZ] = elevation;

                        /* 警告リストに追加 */
                        Point3d errPoint = new Point3d(x, y, z0);

                        // The two-point line is a vertical segment from the old Z up or down to
                        // the new Z, so the check list can show each change as a line.
                        Polyline3d errLine = new Polyline3d(2);
                        errLine.add(x, y, z0);
                        errLine.add(x, y, elevationValue);

                        // consecutiveChecked is reset per file, so each change gets a sequence
                        // number 1, 2, 3 and so on within its file.
                        thisInfo.addInfo(++consecutiveChecked,
                                "Z値を変更 " + elevationValue + " <- " + z0, errLine, errPoint, errLine);
                    }

                    // 区切り文字を最初のデータ行から取得
                    if (delimitor == null) {
                        // The delimiter is found once, from the first row long enough to be kept,
                        // and every later row is rejoined with it.
                        delimitor = StringUtil.getDelimitorXyz(line);
                    }

                    // 行を出力
                    psSavePoint.print(point[0]);
                    for (int i = 1; i < point.length; ++i) {
                        psSavePoint.print(delimitor);
                        psSavePoint.print(point[i]);
                    }
                    psSavePoint.println();
                    ++numPoint;
                }

                // 次の行へ
                ++allNumPoint;
                // Cancellation is checked after each row; rows already written stay, and process02
                // still saves the file if any were kept.
                if (measureCanceled) {
                    break;
                }
                line = br.readLine();
            }
            br.close();
        } catch (IOException e) {
        }

        // 開いたファイルの件数を表示
        landReport.reportOpen(fileOpenPoint, "点数=" + Fmt.insertComma(allNumPoint));
        return numPoint;
    }

    /**
     * 範囲指定のSHPファイルを取得して面積とツリーを作成する
     * 
     * @param area SHPファイルの面積
     * @return 範囲判定用のツリー、作成できなければnull
     */
    private TriPointTile openShpFile(double[] area) {
        // Area is reset first so every early return leaves it at 0.
        area[0] = 0;

        /* 範囲指定のファイル情報の取得 */
        String shpFileName = csvChangeElevation0Dialog.getOpenShp();
        if (shpFileName == null || shpFileName.length() == 0) {
            landReport.report(Reportable.WARNING, "範囲指定のシェープファイルが指定されていません");
            return null;
        }
        File shpFile = new File(shpFileName);
        if (!shpFile.exists()) {
            landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「"
                    + shpFile.getAbsolutePath() + "がありません");
            return null;
        }

        // シェープファイルを読み込む
        SHPReader one = new SHPReader();
        String[] typeNames = null;
        Rect2d mapRect = null;

        LandFrame landFrame = appMediator.getLandFrame();
        SHPData shpData = one.readShpFile(shpFile.getAbsolutePath(), shpFile
                .getName(), typeNames,
                mapRect, landReport, false, landFrame);

        // 途中でキャンセルされた場合
        if (one.isCanceled()) {
            landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「"
                    + shpFile.getAbsolutePath() + "のリードがキャンセルされました");
            return null;
        }
        if (shpData == null) {
            landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「"
                    + shpFile.getAbsolutePath() + "が開けません");
            return null;
        }
        // Only polygon shapefiles are accepted, since the inside test needs closed areas.
        if (!shpData.isPolygon()) {
            landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「"
                    + shpFile.getAbsolutePath() + "はポリゴンではありません");
            return null;
        }

        // 判定リーフリストを作成(ポリゴン用)
        TriPointTile tile = SHPTinUtil.createPolygonTin(shpData, landReport);
        if (tile == null) {
            landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「"
                    + shpFile.getAbsolutePath() + "から判定用のデータ構造が作成できませんでした");
            return null;
        }

        /* 判定する面の面積の算出 */
        area[0] = shpData.getArea2D();
        landReport.report(Reportable.REPORT, "範囲指定シェープファイル " + shpFile.getAbsolutePath()
                + " 面積=" + Fmt.fmt(area[0], 1)
                + "㎡");
        return tile;
    }

    /**
     * 範囲指定のDXFファイルを取得して面積とツリーを作成する
     * 
     * @param area DXFファイルの面積
     * @param thisInfo 自身のレイヤに関する情報保持オブジェクト
     * @return 範囲判定用のツリー、作成できなければnull
     */
    private TriPointTile openDxfFile(double[] area, CheckInfo thisInfo) {
        // Area is reset first so every early return leaves it at 0.
        area[0] = 0;

        /* 範囲指定のファイル情報の取得 */
        String dxfFileName = csvChangeElevation0Dialog.getOpenDxf();
        if (dxfFileName == null || dxfFileName.length() == 0) {
            landReport.report(Reportable.WARNING, "範囲指定のDXFファイルが指定されていません");
            return null;
        }
        File dxfFile = new File(dxfFileName);
        if (!dxfFile.exists()) {
            landReport.report(Reportable.WARNING, "範囲指定のDXFファイル「"
                    + dxfFile.getAbsolutePath() + "がありません");
            return null;
        }

        /* 画面に表示せずにDXFデータを読み込む */
        DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile, appMediator);
        if (dxfData == null) {
            return null;
        }

        /* 判定リーフリストを作成 */
        TriPointTile tile = DXFDataUtil.createTriPointTile(dxfData, null, thisInfo);
        if (tile == null) {
            landReport.report(Reportable.WARNING, "範囲指定のポリゴンのDXF " + dxfFile.getAbsolutePath()
                    + "には閉じたポリライン" + "がありません");
            return null;
        }

        /* 判定する面の面積の算出 */
        area[0] = tile.getArea2D();
        return tile;
    }
}
