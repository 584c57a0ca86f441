/*
 * Checks DM point records against nearby annotation records and adds each finding to a CheckInfo
 * list. processDialog (interactive) and initializeDialog (ini file and batch setup) both count
 * class codes for points and annotations over all loaded DM data, create the dialog on first use
 * and re-initialize it on later calls. process00 then reads the dialog's choices in process01,
 * which builds class-code lookup tables and takes one of two paths: a planar nearest-annotation
 * search around each point (process10/process11) or a search for annotation rectangles that
 * contain each point (process20/process21). Both paths reset the inherited consecutiveChecked
 * counter for each DM data, so result numbering restarts per file.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PolygonChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 点−注記チェックメニュー
 */
public class DMPointAnnotationCheckAction extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    /**
     * メニュー名
     */
    private static final String MENU_NAME = "点-注記チェック";
    // ------------------------------------------------
    // instance変数

    /**
     * 点-注記チェック ダイアログ
     */
    private DMPointAnnotationCheckDialog dmPointAnnotationCheckDialog;

    /**
     * 点-注記チェックメニューのコンストラクタ
     * @param appMediator AppMediator
     */
    public DMPointAnnotationCheckAction(AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    /**
     * ダイアログ
     */
    public boolean processDialog() {
        // When no DM data is loaded, a help dialog is shown and false is returned, so the action
        // does not go on to the check.
        DMData[] dmDataArray = appMediator.getDmDataArray();
        if (dmDataArray == null) {
            OkHelpDialog.showDialog(MENU_NAME, "Mデータがありませ",
                    "DMPointAnnotationCheckDialog", appMediator.getLandFrame());
            return false;
        }
        // These counts are indexed directly by class code, so codes are expected to lie in
        // 0..9999. DMDataUtil fills them, and the dialog shows them beside its radio buttons.
        int[] countPoint = new int[10000];
        int[] countAnnotation = new int[10000];
        // 点選択ラジオボタンの右に付記する
        DMDataUtil.getClassCodeCountPoint(dmDataArray, countPoint);
        // 点対象注記ラジオボタンの右に付記する
        DMDataUtil.getClassCodeCountAnnotation(dmDataArray, countAnnotation);

        boolean isExtendDm = appMediator.isExtendDm();
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once. Later calls reuse the same instance
        // and only refresh it with the new counts.
        if (dmPointAnnotationCheckDialog == null) {
            // The interactive path passes null where initializeDialog passes the ini file.
            dmPointAnnotationCheckDialog = new DMPointAnnotationCheckDialog(countPoint,
                    countAnnotation, isExtendDm, null, landFrame,
                    MENU_NAME, appMediator);
            dmPointAnnotationCheckDialog.initialize(countPoint, countAnnotation,
                    isExtendDm);
            dmPointAnnotationCheckDialog.pack();
            dmPointAnnotationCheckDialog.setLocationToCenter(landFrame);
        } else {
            dmPointAnnotationCheckDialog.initialize(countPoint, countAnnotation,
                    isExtendDm);
        }
        dmPointAnnotationCheckDialog.setVisible(true);

        // isOK is read after setVisible returns, and false stops the action before any checking is
        // done.
        if (!dmPointAnnotationCheckDialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * iniファイルの読込保存設定 初期設定
     * action(対話型)＋bath設定
     * @param[in] iniFile initファイル
     * @param[in] bathReport レポート出力先
     */
    void initializeDialog(File iniFile, Reportable bathReport) {
        // The superclass initialization runs first, even when no DM data is loaded.
        super.measureInitialize();
        DMData[] dmDataArray = appMediator.getDmDataArray();
        if (dmDataArray == null) {
            appMediator.showWarningDialog(MENU_NAME,
                    "DMデータがありません");
            return;
        }
        // The counting here is the same as in processDialog, so both entry points give the dialog
        // identical class-code totals.
        int[] countPoint = new int[10000];
        int[] countAnnotation = new int[10000];
        // 点選択ラジオボタンの右に付記する
        DMDataUtil.getClassCodeCountPoint(dmDataArray, countPoint);
        // 点対象注記ラジオボタンの右に付記する
        DMDataUtil.getClassCodeCountAnnotation(dmDataArray, countAnnotation);

        boolean isExtendDm = appMediator.isExtendDm();
        LandFrame landFrame = appMediator.getLandFrame();
        if (dmPointAnnotationCheckDialog == null) {
            dmPointAnnotationCheckDialog = new DMPointAnnotationCheckDialog(countPoint,
                    countAnnotation, isExtendDm, iniFile, landFrame,
                    MENU_NAME, appMediator);
            dmPointAnnotationCheckDialog.initialize(countPoint, countAnnotation,
                    isExtendDm);
            dmPointAnnotationCheckDialog.pack();
            dmPointAnnotationCheckDialog.setLocationToCenter(landFrame);
        } else {
            dmPointAnnotationCheckDialog.initialize(countPoint, countAnnotation,
                    isExtendDm);
            // A reused dialog does not go through the constructor, so the ini file is applied
            // through updateIni after the counts are refreshed.
            dmPointAnnotationCheckDialog.updateIni(true, iniFile);
        }
    }

    /**
     * 点-注記チェック
     * @param[in] selectedInfo チェック結果
     * @param[in] lastSelectedInfo 未使用
     * @param[in] geoEdit GeoStateEdit
     * @return true:有効
     */
    public boolean process00(CheckInfo selectedInfo, CheckInfo lastSelectedInfo,
            GeoStateEdit geoEdit) {
        // The result is true in every case, including when process01 shows a warning and stops
        // without checking.
        process01(selectedInfo, lastSelectedInfo, geoEdit);
        return true;
    }

    /**
     * 点-注記チェック(ダイアログの選択で処理を振り分け)
     * @param[in] selectedInfo チェック結果
     * @param[in] lastSelectedInfo 未使用
     * @param[in] geoEdit GeoStateEdit
     */
    private void process01(CheckInfo selectedInfo, CheckInfo lastSelectedInfo,
            GeoStateEdit geoEdit) {
        DMData[] dmDataArray = appMediator.getDmDataArray();
        // (i)対象点のラジオボタン
        boolean[] targetCode = new boolean[10000];
        if (dmPointAnnotationCheckDialog.isTarget7311()) {
            targetCode[7311] = true;
        } else if (dmPointAnnotationCheckDialog.isTarget7312()) {
            targetCode[7312] = true;
        } else {
            if (dmPointAnnotationCheckDialog.getTargetCode(targetCode) <= 0) {
                appMediator.showWarningDialog(MENU_NAME,
                        "対象点の分類コードが選択されていません");
                return;
            }
        }
        // (ii)対象注記選択ラジオボタン
        boolean[] referCode = new boolean[10000];
        if (dmPointAnnotationCheckDialog.isRefer8173()) {
            referCode[8173] = true;
        } else {
            if (dmPointAnnotationCheckDialog.getReferCode(referCode) <= 0) {
                appMediator.showWarningDialog(MENU_NAME,
                        "対象注記の分類コードが選択されていません");
                return;
            }
        }
        // (iii)処理方法の選択
        if (dmPointAnnotationCheckDialog.isProcessLisupSingle() ||
                dmPointAnnotationCheckDialog.isProcessLisupMatch()) {
            // 点の近くの注記を検索
            process10(dmDataArray, targetCode, referCode, selectedInfo, lastSelectedInfo, geoEdit);
        } else if (dmPointAnnotationCheckDialog.isProcessListupInside()) {
            // 注記矩形の中にある点を検索
            process20(dmDataArray, targetCode, referCode, selectedInfo);
        }
    }

    /**
     * 点-注記チェック 点の近くの注記を検索
     * @param[in] dmDataArray Mデータ配列
     * @param[in] targetCode 対象点の分類コード
     * @param[in] referCode 対象注記の分類コード
     * @param[in] selectedInfo チェック結果
     * @param[in] lastSelectedInfo 最後に選択された境界線(未使用)
     * @param[in] geoEdit GeoStateEdit(未使用)
     */
    private void process10(DMData[] dmDataArray, boolean[] targetCode,
            boolean[] referCode, CheckInfo selectedInfo, CheckInfo lastSelectedInfo,
            GeoStateEdit geoEdit) {
        // A single checker is built over the whole DM data array, holding only annotations whose
        // code is set in referCode, and every per-file pass below reuses it.
        PointChecker pointChecker = DMDataUtil.createPointCheckerAnnotation(dmDataArray,
                referCode, false);
        for (int i = 0; i < dmDataArray.length; i++) {
            process11(dmDataArray[i], targetCode, pointChecker, selectedInfo);
        }
    }

    /**
     * 点-注記チェック 点の近くの注記を検索
     * @param[in] dmData Mデータ
     * @param[in] targetCode 対象点の分類コード
     * @param[in] pointChecker 点チェック
     * @param[in] info チェック結果
     */
    private void process11(DMData dmData, boolean[] targetCode,
            PointChecker pointChecker, CheckInfo info) {
        // A DM data with no point array contributes no results.
        DMPoint dmPointArray[] = dmData.getDmPointArray();
        if (dmPointArray == null) {
            return;
        }
        Point3s point = null;
        Point3d pointE5 = null;
        Polyline3d polyline = null;
        // Distance, elevation tolerance and mode flags are read from the dialog once per file
        // rather than once per point.
        double distance = dmPointAnnotationCheckDialog.getDistance();
        double elevation = dmPointAnnotationCheckDialog.getElevation();
        boolean isProcessLisupSingle = dmPointAnnotationCheckDialog.isProcessLisupSingle();
        boolean isProcessLisupMatch = dmPointAnnotationCheckDialog.isProcessLisupMatch();

        String annotation;
        double abs;
        String message;
        boolean isOK;
        // Numbering restarts at zero for each DM data.
        consecutiveChecked = 0;
        for (int i = 0; i < dmPointArray.length; i++) {
            // The point's class code indexes targetCode directly, so it must be below 10000.
            if (!targetCode[dmPointArray[i].getClassCode()]) {
                // 処理対象の点の分類コードでない
                continue;
            }
            double x = dmPointArray[i].getCoordX();
            double y = dmPointArray[i].getCoordY();
            double z = dmPointArray[i].getCoordZ();
            // 点(E5)に近い注記を平面上で検索する。
            point = pointChecker.searchNearPoint2D(x, y, distance);
            isOK = false;
            message = "";
            if (point != null) {
                DMAnnotation dmAnnotation = (DMAnnotation) point.getSource();
                annotation = dmAnnotation.getAnnotation();
                // 注記の文字列が数値の場合、点(E5)のZ値との差が
                // 許容範囲内ならOK判定となる。
                if (StringUtil.isFloatNumberWithDot(annotation)) {
                    abs = Math.abs(StringUtil.parseDouble(annotation) - z);
                    if (abs <= elevation) {
                        isOK = true;
                    } else {
                        message = message + " " + "Z値の差=" + Fmt.fmt(abs, 4);
                    }
                } else {
                    message = message + " " + "近くの注記の文字列=「" + annotation + "」";
                }
            }
            if (isOK) {
                // Match mode lists OK points, with a two-vertex polyline from the point to the
                // annotation's position so the pair can be drawn together.
                if (isProcessLisupMatch) {
                    // 近くに注記がある点をリスト表示
                    pointE5 = new Point3d(x, y, z);
                    polyline = new Polyline3d(2);
                    polyline.add(x, y, z);
                    polyline.add(point.x, point.y, point.z);
                    consecutiveConfirm++;
                    consecutiveChecked++;
                    info.addInfo(
                            consecutiveChecked,
                            "近くに注記がある点 " + dmData.getFileName() + " "
                                    + DMInfo.getMessage(dmPointArray[i]) + " "
                                    + DMInfo.getMessage((DMAnnotation) point.getSource()),
                            dmPointArray[i], pointE5, polyline);
                }
            } else {
                // Single mode lists every point that is not OK, including points with no
                // annotation nearby. The message appended explains a Z mismatch or non-numeric
                // text.
                if (isProcessLisupSingle) {
                    // 近くに注記がない点をリスト表示
                    pointE5 = new Point3d(x, y, z);
                    consecutiveChecked++;
                    info.addInfo(
                            consecutiveChecked,
                            "近くに注記がない点 " + dmData.getFileName() + " "
                                    + DMInfo.getMessage(dmPointArray[i]) + message,
                            dmPointArray[i], pointE5);
                }
            }
        }
    }

    /**
     * 点-注記チェック 注記矩形の中にある点を検索
     * @param[in] dmDataArray Mデータ配列
     * @param[in] targetCode 対象点の分類コード
     * @param[in] referCode 対象注記の分類コード
     * @param[in] selectedInfo チェック結果
     */
    private void process20(DMData[] dmDataArray, boolean[] targetCode,
            boolean[] referCode, CheckInfo selectedInfo) {
        // The annotation rectangles from all files are gathered into one checker, filtered by
        // referCode, and every per-file pass shares it.
        PolygonChecker polygonChecker = DMDataUtil.createPolygonCheckerAnnotation(dmDataArray,
                referCode);
        for (int i = 0; i < dmDataArray.length; i++) {
            process21(dmDataArray[i], targetCode, polygonChecker, selectedInfo);
        }
    }

    /**
     * 点-注記チェック 注記矩形の中にある点を検索
     * @param[in] dmData Mデータ
     * @param[in] targetCode 対象点の分類コード
     * @param[in] polygonChecker 多角形チェック
     * @param[in] info チェック結果
     */
    private void process21(DMData dmData, boolean[] targetCode,
            PolygonChecker polygonChecker, CheckInfo info) {
        DMPoint dmPointArray[] = dmData.getDmPointArray();
        if (dmPointArray == null) {
            return;
        }
        Point3d referPoint;
        Polyline3d polyline;
        // One list is reused for every point. getPolygonByPoint returns how many of its entries
        // belong to the current point.
        ArrayList polygonList = new ArrayList(10);
        int count;
        consecutiveChecked = 0;
        for (int i = 0; i < dmPointArray.length; i++) {
            if (!targetCode[dmPointArray[i].getClassCode()]) {
                // 処理対象の点の分類コードでない
                continue;
            }
            double x = dmPointArray[i].getCoordX();
            double y = dmPointArray[i].getCoordY();
            dmPointArray[i].getCoordZ();
            count = polygonChecker.getPolygonByPoint(x, y, false, polygonList);
            // The counter advances once per point, so every rectangle that contains the same point
            // is listed under the same number.
            if (count != 0) {
                consecutiveChecked++;
                for (int j = 0; j < count; j++) {
                    referPoint = dmPointArray[i].getReferPoint();
                    // Each matched PolygonOutside carries its DMAnnotation as the temporary
                    // object, and that annotation's region polyline is attached so the rectangle
                    // can be drawn.
                    DMAnnotation dmAnnot = (DMAnnotation) (((PolygonOutside) polygonList.get(j)).
                            getTemporary());
                    polyline = dmAnnot.getRegionPolyline();
                    info.addInfo(consecutiveChecked,
                            "点(E5)が注記(E7)の矩形の中にあります 点の分類コード=" + String.valueOf(dmPointArray[i].getClassCode()),
                            dmPointArray[i],
                            referPoint,
                            polyline);
                }
            }
        }
    }
}
