/*
 * Lets the user pick one or more LEM files, sorts each file's points into four DEMData buckets by
 * height code, and adds every non-empty bucket to the 3D scene, the data tree and the report.
 * processDialog shows a multi-select file chooser with a LEMReadPanel accessory, validates the
 * panel and saves its settings. process00 then hands off through process01 and process02, which
 * loop over the selected files; process03 displays one file and process04 reads it. During
 * process04 the LEMParser calls back into processPoint through LEMParsable, and processPoint fills
 * the shared demDataTmp array and the per-file height counters, so both must be prepared before
 * the parser runs.
 */
package ixdefen.main.lem;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.dem.DEMData;
import ixdefen.file.lem.LEMCsvReader;
import ixdefen.file.lem.LEMFileFilter;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParsable;
import ixdefen.file.lem.LEMParser;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DEMLoader;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * LEM取込処理
 *
 */
public class LEMReadAction extends WelraTroAction implements LEMParsable {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;
    /** MENU_NAME_0 */
    public static final String MENU_NAME_0 = "\u958b\u304f LEM";
    /** MENU_NAME_1 */
    public static final String MENU_NAME_1 = "\u958b\u304f LEM 1";
    /** MENU_NAME_2 */
    public static final String MENU_NAME_2 = "\u958b\u304f LEM 2";
    /** MENU_NAME_3 */
    public static final String MENU_NAME_3 = "\u958b\u304f LEM 3";
    /** 表示点群の点のサイズ */
    private static final float POINT_SIZE = 2.0f;
    /** JFileChooser */
    private JFileChooser jFileChooser;
    /** LEMReadPanel */
    private LEMReadPanel lemReadPanel;
    /** DEMデータのtmp配列 */
    private DEMData[] demDataTmp;
    // 読込後のレポート用
    /** -9990の個数 */
    private int count9990 = 0;
    /** 4000m以上の個数 */
    private int countOver = 0;
    /** -111m以下の個数 */
    private int countUnder = 0;
    /** 参照点の矩形内 */
    private int countInside = 0;
    /** 参照点の矩形外 */
    private int countOutside = 0;

    /**
     * コンストラクタ
     * @param menuName String
     * @param parent AppMediator
     */
    public LEMReadAction(String menuName, AppMediator parent) {
        super(menuName, parent);
    }

    /**
     * ライセンスチェック(処理なし)
     */
    private void processCheckLicense() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean processDialog() {

        // Passing null means no drag-and-drop files are preselected, so the chooser opens on its
        // remembered folder.
        return processDialog(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean processDialog(DragAndDropInfo info) {

        // ライセンスチェック
        processCheckLicense();

        super.measureInitialize();

        // JFileChooserを作成
        createFileChooser(null);

        // 「ファイルを開く」を実行
        if (info != null) {
            // Dropped files are preselected, and the chooser opens in the parent folder of the
            // first dropped file.
            File[] fileArray = info.getSelectedFile();
            if (fileArray != null && fileArray.length > 0) {
                jFileChooser.setCurrentDirectory(fileArray[0].getParentFile());
                jFileChooser.setSelectedFiles(fileArray);
            }
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // Cancelling the chooser returns false, so no reading takes place.
        if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        // An invalid rectangle size also returns false; the panel settings are only written to the
        // ini after this check passes.
        if (!lemReadPanel.checkValid()) {
            return false;
        }
        // 設定をiniに保存
        lemReadPanel.updateIni(false, null);

        // LEMのlastFolderを更新
        File file = jFileChooser.getSelectedFile();
        // Without a selected file, a warning is shown and false is returned before the last folder
        // is updated.
        if (file == null) {
            // ".lem"ファイルを選択してください
            appMediator.showWarningDialog(menuName,
                    ".lem\u30d5\u30a1\u30a4\u30eb\u304c\u9078\u629e\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
            return false;
        }
        // The folder is remembered under the ID for this menu name, so each of the four LEM menus
        // keeps its own last folder.
        LastFolder.setFolderName(file, getLastFolderID(), "lem");

        return true;
    }

    /**
     * バッチ処理用の準備
     * @param dir File バッチ処理対象ディレクトリ
     * @param batchLog Reportable バッチ処理ログ
     */
    public void processDialogForBatch(File dir, Reportable batchLog) {

        // ライセンスチェック
        processCheckLicense();

        // JFileChooserを作成
        createFileChooser(dir);

        // No dialog is shown in batch mode, so the size field's enabled state is synced with the
        // checkbox here instead.
        lemReadPanel.updateEnabled();
    }

    /**
     * JFileChooserを作成
     * @param batchDir File バッチ処理対象ディレクトリ
     */
    private void createFileChooser(File batchDir) {

        // The rectangle option can only be used when reference point 0 exists, because process02
        // centres the rectangle on it.
        boolean isEnabled = (appMediator.getReferencePoint(0) != null);

        // The chooser and its accessory panel are built on the first call and reused after that;
        // later calls only run initialize again, so enablement follows the current reference
        // point.
        if (jFileChooser == null) {

            // 「ファイルを開く」を実行
            jFileChooser = new JFileChooser();
            jFileChooser.setDialogTitle(menuName
                    + " --- \u300c\u958b\u304f \u30d0\u30c3\u30c1\u51e6\u7406(\u8907\u6570\u30e1\u30cb\u30e5\u30fc\u6307\u5b9a)\u300d\u5bfe\u5fdc");
            jFileChooser.setFileFilter(new LEMFileFilter());
            jFileChooser.setMultiSelectionEnabled(true);
            // lastFolder
            int id = getLastFolderID();
            LastFolder.updateCurrentDirectory(jFileChooser, id);
            // AccessoryにLEMReadPanelを追加
            String classNameAction = Util.getClassName();
            // batchDir reaches the panel only here, where its settings are loaded from that
            // directory instead of the default ini.
            lemReadPanel = new LEMReadPanel(menuName, classNameAction, batchDir, jFileChooser, appMediator);
            jFileChooser.setAccessory(lemReadPanel);
            // Initialize
            lemReadPanel.initialize(isEnabled);
        } else {
            lemReadPanel.initialize(isEnabled);
        }
    }

    /**
     * lastFolder
     * @return int LastFolderID
     */
    private int getLastFolderID() {
        // 開く LEM
        if (menuName.compareTo(MENU_NAME_0) == 0) {
            // Each of the four menu names maps to its own last-folder ID; compareTo returning 0
            // means the strings are equal.
            return 110;
        }
        // 開く LEM 1
        if (menuName.compareTo(MENU_NAME_1) == 0) {
            return 111;
        }
        // 開く LEM 2
        if (menuName.compareTo(MENU_NAME_2) == 0) {
            return 112;
        }
        // 開く LEM 3
        if (menuName.compareTo(MENU_NAME_3) == 0) {
            return 113;
        }
        // An unrecognised menu name is logged and falls back to the same ID as MENU_NAME_0.
        ErrorLog.println("LEMReadAction::getLastFolderID unknown");
        return 110;
    }

    /**
     * 読込処理
     * @param inPointCheckCoord CheckInfo
     * @param inMapCheckCoord CheckInfo
     * @param rectXy Rect3d
     * @return boolean true:読込処理をする
     */
    @Override
    public boolean process00(CheckInfo inPointCheckCoord, CheckInfo inMapCheckCoord,
                             Rect3d rectXy) {

        // The check and range arguments are passed on but not used by the reading steps, and true
        // is always returned.
        process01(inPointCheckCoord, inMapCheckCoord, rectXy);

        return true;
    }

    /**
     * 読込処理
     * @param inPointCheckCoord CheckInfo
     * @param inMapCheckCoord CheckInfo
     * @param rectXy Rect3d 各座標系に変換後のXY範囲矩形座標
     */
    private void process01(CheckInfo inPointCheckCoord, CheckInfo inMapCheckCoord,
                           Rect3d rectXy) {

        process02();
    }

    /**
     * 「開く LEM」処理
     */
    private void process02() {

        // レポートパネルを開く
        appMediator.popReportPanel();

        // rect stays null, meaning no spatial filtering, when the option is off or no reference
        // point exists.
        Rect2d rect = null;
        if (lemReadPanel.isInsideRectangle()) {
            // 基準点(参照点)を取得
            Point3d xyz = appMediator.getReferencePoint(0);
            if (xyz != null) {
                // The square is centred on the reference point; with size 1000.0 and reference
                // (5000, 2000), rect runs from (4500, 1500) to (5500, 2500).
                double halfSize = lemReadPanel.getRectangelSize() / 2.0;
                rect = new Rect2d(xyz.x - halfSize, xyz.y - halfSize,
                                  xyz.x + halfSize, xyz.y + halfSize);
            }
        }

        LandReport landReport = appMediator.getLandReport();

        int loadCount = 0;
        // 選択されたファイルを順にリードする
        File[] fileArray = jFileChooser.getSelectedFiles();
        String suffix;
        // measureString0 carries the progress text, such as "2 / 3 name.lem", for the measurement
        // display of the base class.
        for (int i = 0; i < fileArray.length; i++) {
            // 進捗表示
            measureString0 = (i + 1) + " / " + fileArray.length + " " + fileArray[i].getName();

            suffix = "";
            // A suffix like " 2/3" is only built when more than one file is selected.
            if (fileArray.length > 1) {
                suffix += " " + (i + 1) + "/" + fileArray.length;
            }

            if (process03(fileArray[i], rect, suffix)) {
                loadCount ++;
            }

            // Cancellation is checked after each file, so the file in progress is always finished
            // before the loop stops.
            if (measureCanceled) {
                break;
            }
        }
        // The summary line is written only if at least one file produced displayable data.
        if (loadCount > 0) {
            landReport.report(Reportable.REPORT,
                    loadCount + "\u500b\u306eDEM\u30d5\u30a1\u30a4\u30eb\u3092\u30ea\u30fc\u30c9\u3057\u307e\u3057\u305f");
        }
    }

    /**
     * 1個のファイル読込・表示処理
     * @param file File 対象LEMファイル
     * @param rect Rect2d 参照点を中心とする矩形
     * @param suffix String ツリーノード末尾付属文字列
     * @return boolean true:表示するデータあり
     */
    private boolean process03(File file, Rect2d rect, String suffix) {

        appMediator.getLandFrame();
        LandReport landReport = appMediator.getLandReport();

        // 対象ファイルを読込む
        DEMData[] demDataArray = process04(file, rect);
        // null means the file was skipped: no sheet name, an unreadable .csv, or no intersection
        // with the rectangle.
        if (demDataArray == null) {
            demDataTmp = null;
            return false;
        }
        // レポート書き込み
        landReport.report(Reportable.REPORT, file.getAbsolutePath() + "\u30ea\u30fc\u30c9\u3057\u307e\u3057\u305f");

        TrunkScene trunkScene = appMediator.getTrunkScene();
        // 複数ファイル → 2回目以降
        Point3d center = trunkScene.getCenter();

        boolean isExist = false;
        // 配列に情報があれば表示
        for (int i = 0; i < demDataArray.length; i++) {

            // 存在するデータ
            if ((demDataArray[i] == null) || (demDataArray[i].isEmpty())) {
                continue;
            }

            isExist = true;

            // Bucket 3 is reported as a WARNING and the others as REPORT; apart from that, both
            // branches do the same steps.
            if (i == 3) {

                // 掲示 0
                landReport.report(Reportable.WARNING,
                    " " + LEMFileUtil.NAME_LEM_ARRAY[i] + " \u70b9\u6570=" + Fmt.insertComma(demDataArray[i].getCount()));

                // マップ矩形
                trunkScene.addMapRectangle(demDataArray[i].getBoundingBox(), false);

                // DEMScene作成
                DEMScene demScene;
                // The scene's offset vector is passed to the loader so this data is positioned
                // consistently with data already in the scene.
                Vector3d offsetVector = trunkScene.getOffsetVector();
                try {
                    DEMLoader loader = new DEMLoader();
                    demScene = loader.load(
                        demDataArray[i],
                        LEMFileUtil.COLOR_LEM_ARRAY[i],
                        POINT_SIZE,
                        offsetVector);

                    // シーングラフに追加(表示)
                    trunkScene.addMapGroup(demScene.getSceneGroup());

                } catch (OutOfMemoryError e) {
                    // On running out of memory, a warning is reported and shown, and false is
                    // returned at once. Buckets of this file that were already added stay in the
                    // scene, and this file is not counted in loadCount.
                    System.gc();
                    // "メモリ不足で処理を中断しました"
                    landReport.report(Reportable.WARNING, "\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
                    landReport.report(Reportable.SEPARATOR, null);
                    appMediator.showWarningDialog("\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
                    // falseを返す
                    return false;
                }

                // DEMMediator
                DEMMediator mediator = new DEMMediator(demDataArray[i], demScene);
                // The mediator links the DEMData to its scene so the data tree node added next can
                // refer to both.
                appMediator.addDemMediator(mediator);

                // ツリーを追加
                appMediator.getDataManager().addDemNode(
                    file.getName() + "(" + LEMFileUtil.NAME_LEM_ARRAY[i] + ")",
                    2,
                    mediator);

                // センターを一度計算
                if (center == null) {
                    // Done only for the first bucket added to an empty scene, so the reference
                    // coordinate is moved once and not on every file.
                    center = trunkScene.getCenter();
                    // 参照位置を更新
                    appMediator.updateRefCoord(center, 0, 0);
                }
            } else {
                // 掲示 1
                landReport.report(Reportable.REPORT,
                    " " + LEMFileUtil.NAME_LEM_ARRAY[i] + " \u70b9\u6570=" + Fmt.insertComma(demDataArray[i].getCount()));

                // マップ矩形
                trunkScene.addMapRectangle(demDataArray[i].getBoundingBox(), false);

                // DEMScene作成
                DEMScene demScene;
                Vector3d offsetVector = trunkScene.getOffsetVector();
                try {
                    DEMLoader loader = new DEMLoader();
                    demScene = loader.load(
                        demDataArray[i],
                        LEMFileUtil.COLOR_LEM_ARRAY[i],
                        POINT_SIZE,
                        offsetVector);

                    // シーングラフに追加(表示)
                    trunkScene.addMapGroup(demScene.getSceneGroup());

                } catch (OutOfMemoryError e) {
                    System.gc();
                    // "メモリ不足で処理を中断しました"
                    landReport.report(Reportable.WARNING, "\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
                    landReport.report(Reportable.SEPARATOR, null);
                    appMediator.showWarningDialog("\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
                    // falseを返す
                    return false;
                }

                // DEMMediator
                DEMMediator mediator = new DEMMediator(demDataArray[i], demScene);
                appMediator.addDemMediator(mediator);

                // ツリーを追加
                appMediator.getDataManager().addDemNode(
                    file.getName() + "(" + LEMFileUtil.NAME_LEM_ARRAY[i] + ")",
                    2,
                    mediator);

                // センターを一度計算
                if (center == null) {
                    center = trunkScene.getCenter();
                    // 参照位置を更新
                    appMediator.updateRefCoord(center, 0, 0);
                }
            }
        }
        // The field is cleared so it no longer holds this file's points after they have been
        // handed to the scene.
        demDataTmp = null;

        // true if at least one bucket held points, even when a later bucket failed to load.
        return isExist;
    }

    /**
     * 1個のファイル読込処理
     * @param file File 対象LEMファイル
     * @param rect Rect2d 参照点を中心とする矩形
     * @return DEMData[] 読込DEMデータ配列
     */
    private DEMData[] process04(File file, Rect2d rect) {

        LandReport landReport = appMediator.getLandReport();

        // 空行
        landReport.report(Reportable.SEPARATOR, "");

        // .csv解析 --- 範囲計算用
        String nameSheet = LEMFileUtil.getSheetName(file);
        // Without a sheet name the file is skipped, and nothing is written to the report.
        if (nameSheet == null) {
            Chk.wrt("LEMReadAction::process04 null nameSheet " + file.getName());
            return null;
        }

        // .csvファイルを読込む
        LEMCsvReader csvReader = LEMCsvReader.readCsvFile(
            file, landReport);
        // The matching .csv is required because it supplies the grid extent and point counts used
        // below.
        if (csvReader == null) {
            landReport.report(Reportable.WARNING,
                file.getAbsolutePath()
                + "\u306b\u5bfe\u5fdc\u3059\u308b.csv\u30d5\u30a1\u30a4\u30eb\u304c\u30ea\u30fc\u30c9\u3067\u304d\u307e\u305b\u3093");
            return null;
        }

        // 範囲 .csvの範囲を利用する
        Rect2d rectCsv = csvReader.getRect2dXy();
        // 参照点中心の矩形 指定と交差確認
        if ((rect != null) && (!rect.isIntersect(rectCsv))) {
            // " 指定された範囲外 "
            landReport.report(Reportable.REPORT, " \u6307\u5b9a\u3055\u308c\u305f\u7bc4\u56f2\u5916 " + file.getName());
            // A file whose .csv extent does not intersect the rectangle is skipped before its .lem
            // is parsed.
            return null;
        }

        // .lemよりグリッドサイズを取得
        LEMFileUtil.getGridSize(file);

        // The grid size sets each bucket's capacity; for example, 200 east-west by 150 south-north
        // gives 30000 points per bucket.
        int count = csvReader.getCountEW() * csvReader.getCountSN();
        // There are four buckets, matching the indices processPoint writes to, and each is named
        // after the file.
        demDataTmp = new DEMData[4];
        for (int i = 0; i < demDataTmp.length; i++) {
            demDataTmp[i] = new DEMData(file.getName(), count);
        }

        // 初期化
        count9990 = 0;
        // The counters are reset for each file so the warnings below describe only this file.
        countOver = 0;
        countUnder = 0;
        countInside = 0;
        countOutside = 0;

        // LEMファイルを読んで、DEMDataに変換
        landReport.reportOpen(file);
        LEMParser parser = new LEMParser();
        // This object is passed in as the LEMParsable, so processPoint fills demDataTmp and the
        // height counters during this call. Both must be prepared above before it runs. The
        // inside and outside counts are taken from the parser after it.
        parser.readLemFile(file, rect, this, landReport);
        parser.reportCount(landReport);
        countInside = parser.getCountInside();
        countOutside = parser.getCountOutside();

        // Without a rectangle, each anomaly count is reported only when it is nonzero. With a
        // rectangle, the inside and outside counts are always reported, and the anomaly warnings
        // are worded for the specified range.
        if (rect == null) {
            if (count9990 > 0) {
                landReport.report(Reportable.WARNING,
                    file.getAbsolutePath() + "\u306b\u306f\u300c-9990\u300d\u306e\u70b9\u304c" + count9990
                    + "\u500b\u3042\u308a\u307e\u3059");
            }
            if (countOver > 0) {
                landReport.report(Reportable.WARNING,
                    file.getAbsolutePath() + "\u306b\u306f4000.0m\u4ee5\u4e0a\u306e\u70b9\u304c" + countOver
                    + "\u500b\u3042\u308a\u307e\u3059");
            }
            if (countUnder > 0) {
                landReport.report(Reportable.WARNING,
                    file.getAbsolutePath() + "\u306b\u306f-111.0m\u4ee5\u4e0b\u306e\u70b9\u304c" + countUnder
                    + "\u500b\u3042\u308a\u307e\u3059");
            }

        } else {
            // 指定範囲内の点数
            landReport.report(Reportable.WARNING,
                file.getAbsolutePath() + " \u6307\u5b9a\u7bc4\u56f2\u5185\u306e\u70b9\u6570=" + countInside);
            // 指定範囲外の点数
            landReport.report(Reportable.WARNING,
                file.getAbsolutePath() + " \u6307\u5b9a\u7bc4\u56f2\u5916\u306e\u70b9\u6570=" + countOutside);

            if (count9990 > 0) {
                landReport.report(Reportable.WARNING,
                    file.getAbsolutePath()
                    + "\u306e\u6307\u5b9a\u7bc4\u56f2\u5185\u306b\u306f\u300c-9990\u300d\u306e\u70b9\u304c"
                    + count9990 + "\u500b\u3042\u308a\u307e\u3059");
            }
            if (countOver > 0) {
                landReport.report(Reportable.WARNING,
                    file.getAbsolutePath()
                    + "\u306e\u6307\u5b9a\u7bc4\u56f2\u5185\u306b\u306f4000.0m\u4ee5\u4e0a\u306e\u70b9\u304c"
                    + countOver + "\u500b\u3042\u308a\u307e\u3059");
            }
            if (countUnder > 0) {
                landReport.report(Reportable.WARNING,
                    file.getAbsolutePath()
                    + "\u306e\u6307\u5b9a\u7bc4\u56f2\u5185\u306b\u306f-111.0m\u4ee5\u4e0b\u306e\u70b9\u304c"
                    + countUnder + "\u500b\u3042\u308a\u307e\u3059");
            }
        }
        // The array is returned even when every bucket is empty; process03 then finds nothing to
        // show and returns false.
        return demDataTmp;
    }

    /**
     * LEMファイルを読込み、DEMDataに変換する
     * @param x double X座標
     * @param y double Y座標
     * @param value String 整数で標高値(10分の1m単位)
     * @see ixdefen.file.lem.LEMParser
     */
    @Override
    public void processPoint(double x, double y, String value) {

        // -9999(海面), -8888(海面以下), -1111(対象外), -9990(欠損)
        int intVal = StringUtil.parseInt(value);
        // 単位 0.1m
        double z = intVal / 10.0;
        // The value is in 0.1 m units: "12345" gives z = 1234.5 and goes to bucket 0. Sea codes
        // are stored at height 0.0 and not at z, while -9990 is stored with z = -999.0.
        switch (intVal) {
        case -9999:
            // 海面(LEM_DATA_SEA)
            demDataTmp[1].addPoint(x, y, 0.0);
            break;
        case -9990:
            // 許容範囲外(LEM_DATA_DEFAULT)
            demDataTmp[3].addPoint(x, y, z);
            count9990 ++;
            break;
        case -8888:
            // 海面以下(LEM_DATA_UNDER_SEA)
            demDataTmp[2].addPoint(x, y, 0.0);
            break;
        case -1111:
            // 取得対象外土地(LEM_DATA_NOT_READ) ==> 点なし
            break;
        default:
            // 許容範囲外(LEM_DATA_DEFAULT)
            if (z > 4000.0) {
                // The default case checks above 4000.0 first: "45000" gives 4500.0, so it goes to
                // bucket 3 and is counted in countOver. Exactly 4000.0 stays normal.
                demDataTmp[3].addPoint(x, y, z);
                countOver ++;
                break;
            }
            // 本来ありえない
            if (z <= -111.0) {
                // "-1200" gives -120.0 and goes to bucket 3 as countUnder; exactly -111.0 is also
                // treated as out of range here.
                demDataTmp[3].addPoint(x, y, z);
                countUnder ++;
                break;
            }
            // 通常(LEM_DATA_NORMAL)
            demDataTmp[0].addPoint(x, y, z);
            break;
        }
    }
}
