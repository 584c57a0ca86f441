/*
 * Restores the Z values of DM points and directions from the numbers written in nearby elevation
 * annotations. processDialog checks that DM data exists, counts class codes for the dialog and
 * shows it. When the user clicks OK, process00 runs process01. process01 indexes the numeric
 * annotations (createPointCheckerAnnotation), pairs each selected 3D point with its nearest
 * annotation (listupPoint) and hands the pairs to process02. process02 either only lists the pairs
 * or writes new Z values, optionally taken from a TIN and recorded for undo. Every step reads the
 * shared dialog field, so processDialog must have run first.
 */
package ixdefen.main.dm;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * メニュー処理
 * 標高単点の復旧2 近傍の標高注記の数値で点のZ値を復旧する
 */
public class DMRestorePoint2Action extends WelraTroAction {

    /** シリアルバージョン番号 */
    private static final long serialVersionUID = 1L;

    /** メニュー名前 */
    public static final String MENU_NAME =
        "標高単点の復旧2";

    /** 標高の小数桁数 */
    private static final int ELEV_PLACE = 3;

    /** メニュー ダイアログ 処理 DM標高の復旧処理 */
    private DMRestorePointDialog dmRestorePoint2Dialog;

    /**
     * コンストラクタ
     * @param mediator 同時機能間の調整
     */
    public DMRestorePoint2Action(AppMediator mediator) {
        super(MENU_NAME, mediator);
    }

    /**
     * ダイアログ起動
     * @return true:OKボタンがクリックされた false:それ以外
     * @see DMRestorePointDialog
     */
    @Override
    public boolean processDialog() {

        boolean existTarget;
        // A null list and an empty list are both treated as having no DM data, and the method
        // stops before building the dialog.
        ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
        if (dmMediatorListForCheck == null || dmMediatorListForCheck.size() == 0) {
            existTarget = false;
        } else {
            existTarget = true;
        }
        if (!existTarget) {
            OkHelpDialog.showDialog(
                MENU_NAME,
                "DMデータがありません",
                "DMRestorePoint2Dialog",
                appMediator.getLandFrame()
            );
            return false;
        }

        // Per-class-code counters indexed directly by class code, so every class code in the data
        // must lie in 0..9999. countClassCode fills them, and the dialog uses them to offer the
        // codes that occur.
        int[] arrayCodePoint = new int[10000];
        int[] arrayCodeAnnotation = new int[10000];
        countClassCode(arrayCodePoint, arrayCodeAnnotation);

        // Only whether TIN 0 exists is passed on here. process01 fetches the tile again when it
        // runs.
        TriPointTile shapTin =  appMediator.getTriPointTile(0);
        boolean isShapTin = shapTin != null;
        boolean isExtendDm = appMediator.isExtendDm();

        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred once. Later calls only re-run initialize with
        // freshly counted arrays, so the offered codes reflect the current data.
        if (dmRestorePoint2Dialog == null) {
            dmRestorePoint2Dialog = new DMRestorePointDialog(
                arrayCodePoint,
                arrayCodeAnnotation,
                isExtendDm,
                null,
                landFrame,
                MENU_NAME,
                appMediator
            );
            dmRestorePoint2Dialog.initialize(
                arrayCodePoint,
                arrayCodeAnnotation,
                isShapTin,
                isExtendDm
            );
            dmRestorePoint2Dialog.pack();
            dmRestorePoint2Dialog.setLocationToCenter(landFrame);
        } else {
            dmRestorePoint2Dialog.initialize(
                arrayCodePoint,
                arrayCodeAnnotation,
                isShapTin,
                isExtendDm
            );
        }
        dmRestorePoint2Dialog.setVisible(true);

        // Only an OK click lets the caller go on to process00.
        if (!dmRestorePoint2Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * メイン処理
     * ダイアログでOKボタンがクリックされた場合に呼ばれる
     * @param leftInfo           チェック結果(左欄 対象となる点の一覧)
     * @param rightInfo          チェック結果(右欄 それに対するチェック結果詳細)
     * @param geoStateEdit       Undo/Redo
     * @return 常にtrue
     */
    @Override
    public boolean process00(
        CheckInfo leftInfo,
        CheckInfo rightInfo,
        GeoStateEdit geoStateEdit
    ) {
        process01(leftInfo, rightInfo, geoStateEdit);
        return true;
    }

    /**
     * メイン詳細処理
     * @param leftInfo           チェック結果(左欄 対象となる点の一覧)
     * @param rightInfo          チェック結果(右欄 それに対するチェック結果詳細)
     * @param geoStateEdit       Undo/Redo
     */
    private void process01(
        CheckInfo leftInfo,
        CheckInfo rightInfo,
        GeoStateEdit geoStateEdit
    ) {

        //==============================
        // 対象点分類コードリスト
        //==============================
        boolean[] arrayClassCodeTargetPoint = new boolean[10000];

        // When the dialog has no explicit target list, a single fixed class code is used as the
        // target. Likewise below for the referenced annotations.
        if (dmRestorePoint2Dialog.isTargetPointList()) {
            // getTargetPoint marks the chosen codes in the boolean array and returns how many were
            // chosen. Zero aborts with a warning.
            int countPointTarget = dmRestorePoint2Dialog.getTargetPoint(arrayClassCodeTargetPoint);
            if (countPointTarget <= 0) {
                appMediator.showWarningDialog(
                    MENU_NAME,
                    "対象点の分類コードが選択されていません"
                );
                return;
            }
        } else {
            arrayClassCodeTargetPoint[7312] = true;
        }

        //==============================
        // 参照注記分類コードリスト
        //==============================
        boolean[] arrayClassCodeReferAnnotation = new boolean[10000];

        if (dmRestorePoint2Dialog.isReferAnnotationList()) {
            int countAnnotationRefer = dmRestorePoint2Dialog.getReferAnnotation(arrayClassCodeReferAnnotation);
            if (countAnnotationRefer <= 0) {
                appMediator.showWarningDialog(
                    MENU_NAME,
                    "対象注記の分類コードが選択されていません"
                );
                return;
            }
        } else {
            arrayClassCodeReferAnnotation[8173] = true;
        }

        //==============================
        // TIN
        //==============================
        // 元TIN TriPointTileがあるかどうか、ない場合はnull
        TriPointTile windTriPointTile = appMediator.getTriPointTile(0);

        //==============================
        // 参照注記のポイントチェック
        //==============================
        PointChecker pointCheckerAnnotation = createPointCheckerAnnotation(arrayClassCodeReferAnnotation);

        //==============================
        // 対象点の標高と注記を取得
        //==============================
        ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
        if (dmMediatorList == null) {
            return;
        }
        int mediatorCount = dmMediatorList.size();
        ArrayList dataSetList = new ArrayList(1000);
        DMData dmData;
        // Points of every DM data set are matched against the one annotation index built from all
        // data sets. A point may therefore pair with an annotation from another file.
        for (int idx=0; idx<mediatorCount; idx++) {
            dmData = ((DMMediator)dmMediatorList.get(idx)).getDmData();
            // Points that have no annotation within tolerance are written to leftInfo here, before
            // process02 adds any rows.
            listupPoint(
                dmData,
                pointCheckerAnnotation,
                arrayClassCodeTargetPoint,
                dataSetList,
                leftInfo
            );
        }

        //==============================
        // 処理枝分かれ、表示
        //==============================
        ArrayList dataTinList = new ArrayList();
        process02(
            dataSetList,
            windTriPointTile,
            dataTinList,
            leftInfo,
            rightInfo,
            geoStateEdit
        );

        //==============================
        // TIN不一致計算用のリスト がある場合 それを表示
        //==============================
        if (dataTinList.isEmpty()) {
            return;
        }

        Object[] arrayDataTin = dataTinList.toArray();
        // DataTin.compareTo orders by |TIN − annotation| descending, so the largest disagreements
        // come first.
        Arrays.sort(arrayDataTin);

        DataTin dataTin;
        boolean isHideOver;
        for (int idx=0; idx<arrayDataTin.length; idx++) {

            // When AppOpt.hide returns true for this index, the row is added with null tuple,
            // point and line.
            isHideOver = AppOpt.hide(idx);

            dataTin = (DataTin) arrayDataTin[idx];
            DMTuple dm = dataTin.dmTuple;
            Point3d pointD = dm.getReferPoint();
            // Vertical segment at the point's XY from its current Z to the TIN elevation, used as
            // the row's display line.
            Polyline3d lineNearD = new Polyline3d(2);
            lineNearD.add(dm.getCoordX(), dm.getCoordY(), dm.getCoordZ());
            lineNearD.add(dm.getCoordX(), dm.getCoordY(), dataTin.elevTin);

            // Numbering restarts at 1 here, although leftInfo may already hold the unmatched-point
            // rows from listupPoint.
            leftInfo.addInfo(
                idx+1,
                dm.getDmData().getFileName() + " " +
                "注記の数値とTINとの標高差=" + Fmt.fmt(dataTin.elevTin - dataTin.elevAnnotation, 5) + " " +
                "TIN=" + Fmt.fmt(dataTin.elevTin, 5) + " " +
                "点=" + Fmt.fmt(dm.getCoordZ(), 2) + " " +
                "注記=" + dataTin.elevAnnotation + " " +
                Fmt.getCoord(pointD, isHideOver),
                isHideOver ? null : dm,
                isHideOver ? null : pointD,
                isHideOver ? null : lineNearD
            );
        }
    }


    /**
     * 2枚値のチェック 詳細処理
     * @param dataSetList        チェック対象 DMTupleと注記のペアリスト
     * @param windTriPointTile   元TIN TriPointTileがあるかどうか、ない場合はnull
     * @param dataTinList      チェック対象 DMTupleとTIN高の差大 リスト
     * @param leftInfo           チェック結果(左欄 対象となる点の一覧)
     * @param rightInfo          チェック結果(右欄 それに対するチェック結果詳細)
     * @param geoStateEdit       Undo/Redo
     */
    private void process02(
        ArrayList dataSetList,
        TriPointTile windTriPointTile,
        ArrayList dataTinList,
        CheckInfo leftInfo,
        CheckInfo rightInfo,
        GeoStateEdit geoStateEdit
    ) {

        int dataCount = dataSetList.size();

        if (dataCount <= 0) {
            return;
        }

        Object[] arrayDataSet = dataSetList.toArray();
        // DataSet.compareTo sorts by |Z − annotation| descending and then by distance descending.
        // For example, pairs with differences 0.5 and 0.5 and distances 3 and 7 end up ordered
        // distance 7 first, and any pair with difference 1.2 precedes both.
        Arrays.sort(arrayDataSet);

        DataSet dataSet;
        DMTuple dm;
        DMAnnotation annotation;
        Point3d pointD;
        Polyline3d lineD;
        boolean isHideOver;
        String pointKind;

        //==============================
        // リストのみの場合
        //==============================
        if (dmRestorePoint2Dialog.isProcessListup()) {

            //==============================
            // リストのみの場合
            //==============================
            for (int idx=0; idx<dataCount; idx++) {

                dataSet = (DataSet) arrayDataSet[idx];
                dm = dataSet.dmTuple;

                annotation = dataSet.dmAnnotation;

                pointD = new Point3d(dm.getCoordX(), dm.getCoordY(), dm.getCoordZ());
                lineD = new Polyline3d(2);
                lineD.add(dm.getCoordX(), dm.getCoordY(), dm.getCoordZ());
                // The display line joins the point to its paired annotation, both at their stored
                // coordinates.
                lineD.add(annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ());

                // Points are reported as 点 and any other tuple (a direction, from
                // getPointAndDirectionArray) as 方向.
                if (dm instanceof DMPoint) {
                    pointKind = "点";
                } else {
                    pointKind = "方向";
                }

                isHideOver = AppOpt.hide(idx);

                leftInfo.addInfo(
                    idx+1,
                    dm.getFileName() + " " +
                    pointKind + "のZ値と注記の数値の差=" +
                    (dataSet.diffElev>=0 ? "+" : "") + Fmt.fmt(dataSet.diffElev, ELEV_PLACE) + "m " +
                    pointKind + "のZ値=" + Fmt.fmt(dm.getCoordZ(), ELEV_PLACE) + " " +
                    "注記=[" + annotation.getAnnotation() + "] " +
                    pointKind + "と注記の距離=" + Fmt.fmt(dataSet.dist, ELEV_PLACE) + "m " +
                    dm.getClassCode() + "-" + annotation.getClassCode() + " " +
                    Fmt.getCoord(pointD, isHideOver),
                    isHideOver ? null : dm,
                    isHideOver ? null : pointD,
                    isHideOver ? null : lineD
                );
            }
            return;
        }

        //==============================
        // TIN読込し標高変更する場合
        //==============================
        boolean isChangeElev;
        // Without the TIN option, or when the tile is null or interpolation fails, elev0 stays the
        // annotation number, so the point is simply set to the annotated value.
        boolean isProcessTin = dmRestorePoint2Dialog.isProcessTin();
        double elev0;
        for (int idx=0; idx<dataCount; idx++) {

            isChangeElev = false;

            dataSet = (DataSet) arrayDataSet[idx];
            elev0 = dataSet.elevation;
            dm = dataSet.dmTuple;
            annotation = dataSet.dmAnnotation;

            //==============================
            // TIN読込し標高変更する場合
            //==============================
            if (isProcessTin) {
                if (windTriPointTile != null) {
                    //==============================
                    // TINで補間
                    //==============================
                    Point3d point3d0 = new Point3d(
                        dm.getCoordX(),
                        dm.getCoordY(),
                        elev0
                    );
                    if (windTriPointTile.getElevationOnTin(point3d0)) {

                        // 注記の数値の丸め範囲内に収める
                        double elev0_xx2 = dataSet.elevation + 0.04 - 0.00001;
                        double elev0_yy5 = dataSet.elevation - 0.05 + 0.00001;
                        double elev1 = point3d0.z;
                        if (elev1 > elev0_xx2) {
                            elev1 = elev0_xx2;
                        } else if (elev1 < elev0_yy5) {
                            elev1 = elev0_yy5;
                        }
                        // The clamped value is reduced to two decimal places by formatting it with
                        // Fmt and parsing the text back.
                        elev1 = StringUtil.parseDouble(Fmt.fmt(elev1, 2));

                        //==============================
                        // デバッグ出力
                        //==============================
                        Chk.wrt(
                            "DMRestorePoint2Action::process02 " +
                            "elevation1=" + elev1 + " " +
                            "elevation0=" + elev0 + " " +
                            "point3d0.z=" + point3d0.z
                        );
                        elev0 = elev1;
                        isChangeElev = true;
                        //==============================
                        // 変更候補リスト
                        //==============================
                        dataTinList.add(new DataTin(dm, dataSet.elevation, point3d0.z));
                    }
                }
            }

            //==============================
            // 処理
            //==============================
            pointD = new Point3d(dm.getCoordX(), dm.getCoordY(), elev0);
            lineD = new Polyline3d(2);
            lineD.add(dm.getCoordX(), dm.getCoordY(), elev0);
            lineD.add(annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ());

            isHideOver = AppOpt.hide(idx);

            // In change mode the rows go to rightInfo. The reported differences and original Z
            // come from before the change, while pointD already carries the new elevation.
            rightInfo.addInfo(
                idx+1,
                dm.getFileName() +
                (isChangeElev ? " TINによる調整値=" + elev0 : "") + " " +
                "点の元Z値と注記の数値の差=" +
                (dataSet.diffElev>=0 ? "+" : "") + Fmt.fmt(dataSet.diffElev, ELEV_PLACE) + "m " +
                "点の元のZ値=" + Fmt.fmt(dm.getCoordZ(), ELEV_PLACE) + " " +
                "注記=[" + annotation.getAnnotation() + "] " +
                "点と注記の距離=" + Fmt.fmt(dataSet.dist, ELEV_PLACE) + "m " +
                dm.getClassCode() + "-" + annotation.getClassCode() + " " +
                Fmt.getCoord(pointD, isHideOver),
                isHideOver ? null : dm,
                isHideOver ? null : pointD,
                isHideOver ? null : lineD
            );

            // The pre-change state must be stored before setZ so that undo can restore the
            // original Z. Reversing the order would record the new value.
            dm.storeState(geoStateEdit.getPreState());
            dm.setZ(elev0);
        }
    }


    /**
     * チェック対象 DMTupleと注記のペアリスト 生成
     * @param dmData             DMデータ
     * @param pointCheckerAnnotation  注記頂点データ
     * @param arrayClassCodeTargetPoint  対象点分類コードリスト
     * @param dataSetList        チェック対象 DMTupleと注記のペアリスト
     * @param leftInfo           チェック結果(左欄 近傍に注記のない点)
     */
    private void listupPoint(
        DMData dmData,
        PointChecker pointCheckerAnnotation,
        boolean[] arrayClassCodeTargetPoint,
        ArrayList dataSetList,
        CheckInfo leftInfo
    ) {

        int classCode;
        int pointIdx = 0;

        // norm is the search radius for the nearest annotation. diffElev is the minimum |Z −
        // annotation| a pair needs to be kept.
        double norm = dmRestorePoint2Dialog.getToleranceLevel();
        double diffElev = dmRestorePoint2Dialog.getToleranceElev();

        Object[] arrayPointAll = dmData.getPointAndDirectionArray();
        if (arrayPointAll == null) {
            return;
        }

        boolean isHideOver;

        for (int idx=0; idx<arrayPointAll.length; idx++) {

            DMTuple dm = (DMTuple) arrayPointAll[idx];
            classCode = dm.getClassCode();
            // Codes not selected and 2D tuples are skipped silently, without any row in leftInfo.
            if (!arrayClassCodeTargetPoint[classCode]) {
                continue;
            }
            if (!dm.is3D()) {
                continue;
            }

            double pointX = dm.getCoordX();
            double pointY = dm.getCoordY();
            double pointElev = dm.getCoordZ();

            // Searches by XY only. The returned Point3s carries the annotation's numeric value as
            // z and the annotation itself as its source.
            Point3s point3s = pointCheckerAnnotation.searchNearPoint2D(
                pointX,
                pointY,
                norm,
                dm
            );
            if (point3s == null) {

                // pointIdx counts only the unmatched points. It is post-incremented and then used,
                // so their rows are numbered from 1.
                isHideOver = AppOpt.hide(pointIdx++);
                Point3d referPoint = dm.getReferPoint();
                leftInfo.addInfo(
                    pointIdx,
                    dmData.getFileName() + " " +
                    "近傍に標高注記なし " +
                    Fmt.getCoord(referPoint, isHideOver),
                    isHideOver ? null : dm,
                    isHideOver ? null : referPoint
                );
                continue;
            }

            double diffZ = Math.abs(pointElev - point3s.z);
            // Points that already agree with the annotation are dropped, with a tolerance of
            // 0.00001. With diffElev 0.1, a Z of 10.05 against annotation 10.0 gives 0.05 and is
            // skipped. A Z of 10.2 gives 0.2 and is kept.
            if (diffZ < diffElev - 0.00001) {
                continue;
            }

            double distX = pointX - point3s.x;
            double distY = pointY - point3s.y;
            // Horizontal distance only. It is used for display and as the secondary sort key.
            double dist = Math.sqrt(distX * distX + distY * distY);

            // The signed difference is point Z minus annotation number, so a positive value means
            // the point lies above the annotated height.
            dataSetList.add(new DataSet(dm, (DMAnnotation)point3s.getSource(), point3s.z, pointElev - point3s.z, dist));
        }
    }

    /**
     * 参照注記用の点でチェッカー生成
     * @param arrayClassCodeReferAnnotation  参照注記分類コードリスト
     * @return 生成したPointChecker
     */
    private PointChecker createPointCheckerAnnotation(boolean[] arrayClassCodeReferAnnotation) {

        //==============================
        // DMMediatorループ
        //==============================
        Rect3d bbox = new Rect3d();
        int vertexCount = 0;
        DMData dmData;
        ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
        if (dmMediatorList == null) {
            return null;
        }
        int mediatorCount = dmMediatorList.size();
        for (int mediatorIdx=0; mediatorIdx<mediatorCount; mediatorIdx++) {
            dmData = ((DMMediator) dmMediatorList.get(mediatorIdx)).getDmData();
            bbox.union(dmData.getBoundingBox());
            vertexCount += dmData.getVertexCount(false);
        }
        int classCode;
        // The 3D box is flattened to XY because the searches are two-dimensional.
        Rect2d bbox2d = new Rect2d(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY);
        PointChecker pcAnnotation = new PointChecker(bbox2d, vertexCount);

        //==============================
        // 注記の用意
        //==============================
        for (int mediatorIdx=0; mediatorIdx<mediatorCount; mediatorIdx++) {

            dmData = ((DMMediator)dmMediatorList.get(mediatorIdx)).getDmData();
            ArrayList alAnnotation = dmData.getAnnotation2dList();

            int annotationCount = alAnnotation.size();
            if (annotationCount == 0) {
                continue;
            }

            Object[] arrayAnnotation = alAnnotation.toArray();
            for (int idx=0; idx<annotationCount; idx++) {

                DMAnnotation an = (DMAnnotation) arrayAnnotation[idx];
                classCode = an.getClassCode();
                // An annotation is indexed only if its class code is selected, its text is
                // non-empty and StringUtil.isFloatNumberWithDot accepts it. Other annotations can
                // never be matched.
                if (!arrayClassCodeReferAnnotation[classCode]) {
                    continue;
                }

                String text = an.getAnnotation();
                if (text == null || text.length() == 0) {
                    continue;
                }
                if (!StringUtil.isFloatNumberWithDot(text)) {
                    continue;
                }
                double elev = StringUtil.parseDouble(text);

                // The parsed number is stored as the point's Z, and the annotation as its source.
                // listupPoint relies on both when it casts getSource to DMAnnotation.
                pcAnnotation.addPoint(
                    an.getCoordX(),
                    an.getCoordY(),
                    elev,
                    an,
                    false
                );
            }
        }

        return pcAnnotation;
    }

    /**
     * 分類コードごとの個数をカウント
     * @param arrayCodePoint 点・方向の分類コード別個数(10000箇所)
     * @param arrayCodeAnnotation 注記の分類コード別個数(10000箇所)
     */
    private void countClassCode(int[] arrayCodePoint, int[] arrayCodeAnnotation) {

        ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
        if (dmMediatorList == null) {
            return;
        }
        int mediatorCount = dmMediatorList.size();
        for (int mediatorIdx=0; mediatorIdx<mediatorCount; mediatorIdx++) {
            DMData dmData = ((DMMediator)dmMediatorList.get(mediatorIdx)).getDmData();
            // Counts from every data set accumulate into the same arrays. Direction counts are
            // added into arrayCodePoint as well, and arrayCodeLine is discarded after each call.
            dmData.getClassCodeCountAnnotation(arrayCodeAnnotation);
            dmData.getClassCodeCountPoint(null, null, arrayCodePoint);
            int[] arrayCodeLine = new int[10000];
            dmData.getClassCodeCountDirection(arrayCodeLine, arrayCodePoint);
        }
    }

    /**
     * ソートしてデータを表示用 DMTupleとTIN標高
     */
    private class DataTin implements Comparable {

        DMTuple dmTuple;
        double elevAnnotation;
        double elevTin;
        double diffAbs;

        /**
         * コンストラクタ
         * @param dmTuple TIN内と検出されたDM点
         * @param elevAnnotation 注記の数値
         * @param elevTin TINから求めた標高値
         */
        DataTin(DMTuple dmTuple, double elevAnnotation, double elevTin) {
            this.dmTuple = dmTuple;
            this.elevAnnotation = elevAnnotation;
            this.elevTin = elevTin;
            // Precomputed so that the sort compares stored values rather than recomputing them.
            this.diffAbs = Math.abs(elevTin - elevAnnotation);
        }

        /**
         * ソート用比較 標高差の絶対値の降順
         * @param dataTin0 対比
         * @return 0:同じ -1:自分の差が大きい 1:それ以外
         */
        @Override
        public int compareTo(Object dataTin0) {
            DataTin dataTin1 = (DataTin) dataTin0;
            // Uses exact double equality. Ties return 0, and Arrays.sort keeps equal elements in
            // their prior order.
            if (diffAbs == dataTin1.diffAbs) {
                return 0;
            } else if (diffAbs > dataTin1.diffAbs) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * ソートしてデータを表示用 DMTupleと注記
     */
    private class DataSet implements Comparable {

        DMTuple dmTuple;
        DMAnnotation dmAnnotation;
        double elevation;
        double diffElev;
        double diffAbs;
        double dist;

        /**
         * コンストラクタ
         * @param dmTuple 検出点
         * @param dmAnnotation 注記
         * @param elevation 注記の数値
         * @param diffElev 点のZ値と注記の数値の差
         * @param dist 点と注記の距離
         */
        DataSet(
            DMTuple dmTuple,
            DMAnnotation dmAnnotation,
            double elevation,
            double diffElev,
            double dist
        ) {
            this.dmTuple = dmTuple;
            this.dmAnnotation = dmAnnotation;
            this.elevation = elevation;
            this.diffElev = diffElev;
            this.diffAbs = Math.abs(diffElev);
            this.dist = dist;
        }

        /**
         * ソート用比較 標高差の絶対値の降順、同じなら距離の降順
         * @param dataSet0 対比
         * @return 0:同じ -1:自分が前 1:それ以外
         */
        @Override
        public int compareTo(Object dataSet0) {
            DataSet dataSet1 = (DataSet) dataSet0;

            // Only exactly equal differences fall through to the distance comparison, which is
            // also descending, so farther annotations come first.
            if (diffAbs == dataSet1.diffAbs) {
                if (dist == dataSet1.dist) {
                    return 0;
                } else if (dist > dataSet1.dist) {
                    return -1;
                } else {
                    return 1;
                }
            } else if (diffAbs > dataSet1.diffAbs) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
