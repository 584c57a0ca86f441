/*
 * Finds target polygon records that matching reference polygons do not cover enough. A target is
 * tested only if its chosen field value is in a wanted set and its area reaches a minimum. The
 * areas where it intersects matching reference polygons are summed, and it is listed when that sum
 * is under half its own area. processDialog shows a reused dialog that supplies the files, field
 * names, values and mode; process00 then runs process02. process02 loads the target and reference
 * shape data, indexes the references in a grid RectChecker, and runs either one condition set from
 * the dialog (process10) or every enabled row of a CSV file (process20). Both paths call
 * processCheck, which keeps per-record state in each SHPRecord's temporary slot (a DataSetTar
 * status flag plus cached PolygonOutside outlines shared through DataSetRef) and writes listed
 * records and counts to CheckInfo and the report.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.RectChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

//************************************************************
//** Shapefile 包含関係チェックAction作成
//************************************************************
public class SHPCheckContainment0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    public static final String MENU_NAME_0 = "包含関係チェック";
    public static final String MENU_NAME_1 = "シェープ 包含関係チェック";
    /**
     * Coverage threshold in percent: a target whose summed intersection area is below this share
     * of its own area is listed, while exactly 50 percent or more keeps it off the list.
     */
    private static final double PERCENT_50 = 50d;// 50 %
    /**
     * Created on the first processDialog call and kept for later runs, which only reinitialize it;
     * every processing method reads its settings, so they rely on processDialog having returned
     * true first.
     */
    private SHPCheckContainment0Dialog shpCheckContainment0Dialog;

    /**
     ************************************************************
     * constructor
     ************************************************************
     */
    public SHPCheckContainment0Action(final String name, final boolean isCheckBox, final AppMediator appMediator) {
        super(name, isCheckBox, appMediator);
    }

    /**
     * Gates the run: returns false when the user declines to go on without a license or closes the
     * dialog without OK, and true only when the dialog reports OK.
     */
    @Override
    public boolean processDialog() {
        // *****************************
        // license
        // *****************************
        if (AppOpt.isLicenseOK()) {
            // hasLicense is only set to true here; without a license the user is asked to accept
            // partly altered output, and declining ends the run.
            hasLicense = true;
        }
        if (!hasLicense) {
            // *****************************
            // showConfirmDialog
            // *****************************
            final boolean isConfirm = appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部の情報を改変します");
            if (!isConfirm) {
                return false;
            }
        }
        // *****************************
        // Frame
        // *****************************
        final LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred on the frame only the first time; later calls
        // only reinitialize its members, so the window keeps its size and position.
        if (shpCheckContainment0Dialog == null) {
            // *****************************
            // Dialog作成
            // *****************************
            shpCheckContainment0Dialog = new SHPCheckContainment0Dialog(menuName, appMediator);
            // initialize member in dialog
            shpCheckContainment0Dialog.initialize();
            // ダイアログのサイズを設定
            shpCheckContainment0Dialog.pack();
            // 位置設定
            shpCheckContainment0Dialog.setLocationToCenter(landFrame);
        } else {
            shpCheckContainment0Dialog.initialize();
        }
        // *****************************
        // set visible
        // *****************************
        shpCheckContainment0Dialog.setVisible(true);

        // クローズした時に入力チェックされ、OKで戻る すなわち、キャンセルしたときは中断
        if (!shpCheckContainment0Dialog.isOK()) {
            // Cancel, or an input check that fails on close, leaves isOK false and stops the run
            // before any data is read.
            return false;
        }
        return true;
    }// method

    /**
     ************************************************************
     * process
     ************************************************************
     */
    @Override
    public boolean process00(final CheckInfo checkInfo, final CheckInfo checkInfoDraw,
            final Rect3d constraintAreaRect) {
        // ***********************
        // process
        // ***********************
        process01(checkInfo, checkInfoDraw, constraintAreaRect);
        // Always reports success; problems inside are written to the report or the error log
        // rather than returned.
        return true;
    }// method

    private void process01(final CheckInfo checkInfo, final CheckInfo checkInfoDraw, final Rect3d constraintAreaRect) {
        // ***********************
        // process
        // ***********************
        process02(checkInfo);
    }// method

    // ************************************************************
    // targetとreferenceに分岐し、Shapefile.DATA取得
    // ************************************************************
    private void process02(final CheckInfo checkInfo) {
        // *******************************
        // 対象のShapefileの取得
        // *******************************
        landReport.report(Reportable.REPORT, "対象...");
        // Targets are loaded first; a null result covers no configured names, a bad folder, no
        // matching file or no polygon file, each already warned or logged inside
        // processGetShpData.
        final SHPData[] shpDataTaSet = processGetShpData(true, checkInfo);
        if (shpDataTaSet == null) {
            landReport.report(Reportable.WARNING, "対象のシェープデータがありません");
            return;
        }
        // ************************** //
        // 参照のShapefileのReadとセット //
        // ************************** //
        landReport.report(Reportable.REPORT, "参照...");
        // The reference side goes through the same loading and polygon filtering with isTarget
        // false, so the dialog's reference settings pick these files.
        final SHPData[] shpDataRefSet = processGetShpData(false, checkInfo);// checkInfo未使用
        if (shpDataRefSet == null) {
            landReport.report(Reportable.WARNING, "参照のシェープデータがありません");
            return;
        }
        // ********************
        // 格子矩形参照の生成
        // ********************
        final RectChecker rectCheckerRef = SHPDataUtil.createRectChecker(shpDataRefSet);
        // The grid index over all reference records lets processCheck fetch only references whose
        // rectangles meet a target's bounding box instead of testing every reference polygon.
        if (rectCheckerRef == null) {
            ErrorLog.println("SHPCheckContainment0Action::process02 null rectCheckerRef");
            return;
        }
        Chk.wrt("SHPCheckContainment0Action::process02 rectCheckerRef.size = " + Fmt.insertComma(rectCheckerRef.size()));
        // *****************************************
        // 一組処理 または CSVファイルの設定による処理
        // *****************************************
        if (shpCheckContainment0Dialog.isProcess1()) {
            // One condition set taken straight from the dialog fields.
            process10(shpDataTaSet, shpDataRefSet, rectCheckerRef, checkInfo);
        } else if (shpCheckContainment0Dialog.isCsv1()) {
            // Several condition sets read from the CSV file, each run over all target files in
            // turn.
            process20(shpDataTaSet, shpDataRefSet, rectCheckerRef, checkInfo);
        } else {
            // Neither mode selected: nothing runs and only the error log records it.
            ErrorLog.println("SHPCheckContainment0Action::process02 unknown");
            return;
        }
    }// method

    // ************************************************************
    // 一組処理
    // ************************************************************
    private void process10(final SHPData[] shpDataTaSet, final SHPData[] shpDataRefSet,
            final RectChecker rectCheckerRef, final CheckInfo checkInfo) {
        // *******************
        // 条件準備
        // *******************
        // フィールド名
        final String fieldNameTar = shpCheckContainment0Dialog.getFieldNameTar1();
        // フィールド属性値リスト
        final String[] fieldValueTar = shpCheckContainment0Dialog.getFieldValueTar1();
        // An empty value list could match no target, so the run stops before any report is
        // written.
        if (fieldValueTar == null || fieldValueTar.length == 0) {
            ErrorLog.println("SHPCheckContainment0Action::process10 fieldValueTar is null");
            return;
        }
        // フィールド属性ハッシュセット
        final HashSet hashSetTar = StringUtil.createHashSet(fieldValueTar);
        if (fieldValueTar == null || fieldValueTar.length == 0) {
            ErrorLog.println("SHPCheckContainment0Action::process10 hashSetTar is null");
            return;
        }

        // 面積のしきい値
        final double areaTarget = shpCheckContainment0Dialog.getAreaTar1();
        // フィールド名
        final String fieldNameRef = shpCheckContainment0Dialog.getFieldNameRef1();
        // フィールド属性値
        final String fieldValueRefOriginal = shpCheckContainment0Dialog.getFieldValueRef1Orginal();// データセット組毎表示用
        // The array fills the lookup set, while the original text is kept only for the per-record
        // message, so both should describe the same reference values.
        final String[] fieldValueRef = shpCheckContainment0Dialog.getFieldValueRef1Array();
        if (fieldValueRef == null || fieldValueRef.length == 0) {
            ErrorLog.println("SHPCheckContainment0Action::process10 fieldValueRef is null");
            return;
        }
        // フィールド属性ハッシュセット
        final HashSet hashSetRef = StringUtil.createHashSet(fieldValueRef);
        if (fieldValueRef == null || fieldValueRef.length == 0) {
            ErrorLog.println("SHPCheckContainment0Action::process10 hashSetRef is null");
            return;
        }
        // *******************
        // チェック条件セット
        // *******************
        final DataSetChk dataSetChk = new DataSetChk(fieldNameTar, hashSetTar, areaTarget, fieldNameRef,
                fieldValueRefOriginal, hashSetRef);
        // The conditions are written between separators before the check so each listing in the
        // report can be matched to its settings.
        landReport.report(Reportable.SEPARATOR, "");
        dataSetChk.processReport();
        landReport.report(Reportable.SEPARATOR, "");
        // Brings the report's last row into view once the conditions are written.
        appMediator.showReportLastRow();

        // *****************************************
        // 参照のフィールド名とフィールド存在チェック
        // *****************************************
        for (int ii = 0; ii < shpDataRefSet.length; ii++) {
            // Every reference file must carry the reference field; the first file lacking it ends
            // the whole run, unlike CSV mode, which only skips that condition set.
            if (shpDataRefSet[ii].hasFieldName(fieldNameRef) == false) {
                landReport.report(Reportable.WARNING, "参照のシェープファイル「" + shpDataRefSet[ii].getFileName()
                        + "」には、フィールド「" + fieldNameRef + "」がありません");
                return;
            }
        }
        // *****************************
        // レコードループ作成
        // 対象: shpDataTaSet[ii]
        // *****************************
        for (int ii = 0; ii < shpDataTaSet.length; ii++) {
            // Each target file is checked on its own against the same reference grid, and result
            // numbering restarts for each file in processCheck.
            processCheck(shpDataTaSet[ii], rectCheckerRef, dataSetChk, checkInfo);
        }
    }// method

    // ************************************************************
    // CSVファイルのデータセット毎に全体処理ループ
    // ************************************************************
    private void process20(final SHPData[] shpDataTaSet, final SHPData[] shpDataRefSet,
            final RectChecker rectCheckerRef, final CheckInfo checkInfo) {
        // *******************
        // CSVデータ読み込み
        // *******************
        final DataSetChk[] dataSetCheckSet = processOpenCsv();
        // processOpenCsv has already reported or logged why no condition set is available.
        if (dataSetCheckSet == null) {
            return;
        }

        // *****************************
        // データセットループ作成
        // *****************************
        for (int ii = 0; ii < dataSetCheckSet.length; ii++) {
            // ************************************************************
            // データセットをレポートファイル書き込み
            // ************************************************************
            landReport.report(Reportable.SEPARATOR, "");
            dataSetCheckSet[ii].processReport();
            landReport.report(Reportable.SEPARATOR, "");
            appMediator.showReportLastRow();

            // 参照のフィールド名とフィールド存在チェック
            boolean isOK = true;
            // All reference files are tested and each missing field is warned before the set is
            // skipped, so one report shows every file that lacks it.
            for (int jj = 0; jj < shpDataRefSet.length; jj++) {
                if (shpDataRefSet[jj].hasFieldName(dataSetCheckSet[ii].fieldNameRef) == false) {
                    landReport.report(Reportable.WARNING, "参照のシェープファイル「" + shpDataRefSet[jj].getFileName()
                            + "」には、フィールド「" + dataSetCheckSet[ii].fieldNameRef + "」がありません");
                    isOK = false;
                }
            }

            // A condition set with a missing reference field is skipped while the remaining sets
            // still run.
            if (isOK) {
                // *****************************
                // レコードループ作成
                // 対象: shpDataTaSet[jj]
                // *****************************
                for (int jj = 0; jj < shpDataTaSet.length; jj++) {
                    // Status flags are reset at the start of each processCheck call, so the result
                    // of one condition set does not carry into the next.
                    processCheck(shpDataTaSet[jj], rectCheckerRef, dataSetCheckSet[ii], checkInfo);
                }
            }
        }
    }// method

    // ************************************************************
    // 1つのデータセットで、対象の全レコードについてチェック
    // 外ループ => フィールド値と面積で対象を絞り込み、外接矩形と交わる参照を取得
    // 内ループ => 参照との交差面積を合計し、対象面積の50%未満ならリストアップ
    // ************************************************************
    private void processCheck(final SHPData shpDataTar, final RectChecker rectCheckerRef, final DataSetChk dataSetChk,
            final CheckInfo checkInfo) {
        // *******************************
        // 削除されていないレコード取得
        // *******************************
        final SHPRecord[] recordSetTar = shpDataTar.getRecordArrayAlive();
        // getRecordArrayAlive leaves out deleted records; a null result means this target file has
        // nothing to check.
        if (recordSetTar == null) {
            return;
        }

        // *******************
        // フィールド名存在チェック
        // *******************
        if (shpDataTar.hasFieldName(dataSetChk.fieldNameTar) == false) {
            // A target file without the field is skipped with a warning while the other target
            // files are still checked.
            landReport.report(Reportable.WARNING, "対象のシェープファイル「" + shpDataTar.getFileName() + "」には、フィールド「"
                    + dataSetChk.fieldNameTar + "」がありません");
            return;
        }

        // *******************
        // tempデータ 初期化
        // *******************
        for (int ii = 0; ii < recordSetTar.length; ii++) {
            // Polygonオブジェクト取得 (参照として付いたDataSetRefは置き換える)
            final Object temporaryTar = recordSetTar[ii].getTemporary();
            // A record may already hold a plain DataSetRef from being met as a reference; that
            // object is dropped and replaced by a DataSetTar, losing its cached outline, while an
            // existing DataSetTar keeps its outline.
            DataSetTar dataSetTar = temporaryTar instanceof DataSetTar ? (DataSetTar) temporaryTar : null;
            // 無ければ作成
            if (dataSetTar == null) {
                dataSetTar = new DataSetTar();
                recordSetTar[ii].setTemporary(dataSetTar);
            }
            // Every alive record starts each pass with status true, so records later filtered out
            // by value or area, or whose outline cannot be built, are never listed.
            dataSetTar.initializeStatus();
        }

        /********************
         * 一組図形抽出: 外ループ *
         *******************
         */
        int countRecordMatch = 0;
        int countRecordMatchArea = 0;
        // measureCountAll, measureCountCurrent and measureString1 are progress values kept by the
        // base action and updated once per record.
        measureCountAll = recordSetTar.length;
        for (int ii = 0; ii < recordSetTar.length; ii++) {
            measureCountCurrent = ii;
            measureString1 = shpDataTar.getFileName() + " " + Fmt.insertComma(ii + 1) + " / " + Fmt.insertComma(recordSetTar.length);
            // *******************
            // 指定のフィールド名リストフィルタ
            // *******************
            final String fieldValueTar = recordSetTar[ii].getAttributeString(dataSetChk.fieldNameTar);
            // Records with a missing or empty value are never candidates.
            if (fieldValueTar == null || fieldValueTar.length() == 0) {
                continue;
            }
            if (!dataSetChk.hashSetTar.contains(fieldValueTar)) {
                continue;
            }
            // countRecordMatch counts value matches before the area filter, and
            // countRecordMatchArea counts those that also pass it; both appear in the final
            // report.
            countRecordMatch++;
            // *******************
            // 対象面積しきい値未満は調査外対象外
            // *******************
            double areaTar = recordSetTar[ii].getArea2D();
            // The threshold is a lower bound. Records with an area equal to
            // it are still checked.
            if (areaTar < dataSetChk.areaMinTar) {
                continue;
            }
            countRecordMatchArea++;

            // *******************
            // 一時データ取得、無ければ作成
            // *******************
            DataSetTar dataSetTi = (DataSetTar) recordSetTar[ii].getTemporary();
            // The initialization loop has already attached a DataSetTar to each alive record, so
            // this creation only guards against a null result.
            if (dataSetTi == null) {
                dataSetTi = new DataSetTar();
                recordSetTar[ii].setTemporary(dataSetTi);
            }

            // The bounding box is only a coarse filter; the exact overlap is measured from the
            // outlines in the inner loop.
            final Rect2d boundingBox = recordSetTar[ii].getBoundingBox();
            // ****************************
            // 格子領域内で外接矩形と交わる矩形を取得
            // ****************************
            final Rect2s[] rectSet = rectCheckerRef.getRect2sByRectangle(boundingBox);
            // With no grid rectangle near the bounding box there is no reference overlap at all,
            // which counts as 0 percent and marks the record for listing.
            if (rectSet == null || rectSet.length == 0) {
                dataSetTi.setStatusFalse();
                continue;
            }

            // PolygonOutside取得、無ければ作成
            PolygonOutside[] polyOutTar = dataSetTi.getPolygonOutside();
            // The outline is built once and cached in the record's temporary object; because
            // DataSetTar extends DataSetRef, it is reused when the same record is met as a
            // reference.
            if (polyOutTar == null) {
                // *******************
                // 対象 → アウトライン化
                // *******************
                polyOutTar = recordSetTar[ii].createPolygonOutside();
                if (polyOutTar == null) {
                    // A target whose outline cannot be built keeps status true, so it is logged
                    // but never listed.
                    ErrorLog.println("SHPCheckContainment0Action::processCheck cannot create PolygonOutsideTa:wr ii=" + ii);
                    continue;
                }
                dataSetTi.setPolygonOutside(polyOutTar);
            }

            /****************************
             * 一組図形チェック: 内ループ *
             ***************************
             */
            // 参照との交差面積の合計
            double areaIntersectionSum = 0d;
            for (int jj = 0; jj < rectSet.length; jj++) {
                // ******************
                // 矩形の元データ取得
                // ******************
                final SHPRecord recordRef = (SHPRecord) rectSet[jj].getSource();
                // ******************
                // フィールド属性値で
                // ******************
                final String fieldValueRef = recordRef.getAttributeString(dataSetChk.fieldNameRef);
                // References with a missing value, or a value outside the reference set, add no
                // area.
                if (fieldValueRef == null || fieldValueRef.length() == 0) {
                    continue;
                }
                if (!dataSetChk.hashSetRef.contains(fieldValueRef)) {
                    continue;
                }
                // Polygonオブジェクト取得、無ければ作成
                final Object temporaryRef = recordRef.getTemporary();
                // A record that is also a target holds a DataSetTar, which passes this test, so
                // its cached outline is shared instead of rebuilt.
                DataSetRef dataSetRj = temporaryRef instanceof DataSetRef ? (DataSetRef) temporaryRef : null;
                // A missing or unrelated temporary object is replaced by a new DataSetRef, which
                // then carries this reference's outline.
                if (dataSetRj == null) {
                    dataSetRj = new DataSetRef();
                    recordRef.setTemporary(dataSetRj);
                }

                // PolygonOutside取得、無ければ作成
                PolygonOutside[] polyOutRef = dataSetRj.polygonOutside;
                if (polyOutRef == null) {
                    // ******************************
                    // ジオメトリ生成: アウトライン化
                    // ******************************
                    polyOutRef = recordRef.createPolygonOutside();
                    // A reference outline that cannot be built is skipped; its overlap is then not
                    // counted, so the target's percentage can only come out lower.
                    if (polyOutRef == null) {
                        ErrorLog.println("SHPCheckContainment0Action::processCheck cannot create PolygonOutsideRef ii=" + ii
                                + " jj=" + jj);
                        continue;
                    }
                    dataSetRj.setPolygonOutside(polyOutRef);
                }

                // *******************
                // 一組のポリゴン外線同士の交点Polyline配列取得
                // *******************
                final Polyline3d[] polyline3ds = PolygonOutsideUtil.getIntersectionMulti(polyOutTar, polyOutRef);
                // A null result adds nothing to the sum for this reference.
                if (polyline3ds == null) {
                    continue;
                }

                // 面積取得
                final PolygonOutside[] polygonOutsideInt = PolygonCheckerUtil.createPolylgonOutside(polyline3ds);
                // The intersection polylines are rebuilt as outlines so their enclosed area can be
                // measured.
                if (polygonOutsideInt == null) {
                    ErrorLog.println("SHPCheckContainment0Action::processCheck null polygonOutsideInt");
                    continue;
                }
                // Each reference is added separately with no clipping, so references that overlap
                // each other can push the sum past the target area and the percentage past 100.
                areaIntersectionSum += PolygonOutsideUtil.getArea(polygonOutsideInt);
            }

            // **************************
            // 交差面積のパーセント
            // **************************
            final double percent = areaIntersectionSum / areaTar * 100d;
            // パーセントしきい値未満なら、ステータス変更
            if (percent < PERCENT_50) {
                // Example: a target of area 200 with intersections of 60 and 30 gives 90 / 200 *
                // 100 = 45 percent, below 50, so it is marked; a sum of 100 or more keeps it off
                // the list. A zero area gives NaN or infinity, neither of which is below 50, so
                // such a record stays unlisted.
                Chk.wrt("SHPCheckContainment0Action::processCheck overlap is false for ii=" + ii + " percent="
                        + Fmt.fmt(percent, 1));
                dataSetTi.setStatusFalse();
            }

        }

        // **********************
        // ステータスがfalseのものをリストアップ
        // **********************
        boolean isShapeOpen = shpCheckContainment0Dialog.isShapeOpen(true);
        // isShapeOpen(true) tells whether targets came from loaded shapes; in that case the
        // shape's own outer ring is passed as the drawn object, otherwise the Polyline3d made from
        // it.
        int countOutput = 0;
        // consecutiveChecked numbers the entries added to checkInfo and restarts at zero for each
        // target file and condition set, so numbers repeat across files.
        consecutiveChecked = 0;
        for (int ii = 0; ii < recordSetTar.length; ii++) {
            // Polygonオブジェクト取得
            final DataSetTar dataSetTar = (DataSetTar) recordSetTar[ii].getTemporary();
            // 無ければ無視
            if (dataSetTar == null) {
                // Skips records without state; after the initialization loop every alive record
                // has one.
                continue;
            }
            // ステータスチェック、trueは無視
            if (dataSetTar.getStatus()) {
                // True means the record passed, was filtered out or could not be measured; only
                // false is listed.
                continue;
            }

            // ********************************************
            // 始点座標とポリゴンアウトライン 最大外周取得
            // ********************************************
            final SHPPolyline outerPolygonMax = recordSetTar[ii].getOuterPolygonMax();
            // Only the largest outer ring is drawn, and its first point is used as the marker
            // position passed as center.
            final Polyline3d polyline = outerPolygonMax.createPolyline3d();
            final Point3d center = outerPolygonMax.getFirstPoint();

            // ********************************************
            // メッセージ作成
            // ********************************************
            final double area2D = recordSetTar[ii].getArea2D();
            // The message names the file, the target field and value, the reference values as
            // written in the settings, and the record's area to one decimal.
            final String fieldNameValueAssign = recordSetTar[ii].getAttributeString(dataSetChk.fieldNameTar);
            final StringBuilder sbMain = new StringBuilder();
            sbMain.append(shpDataTar.getFileName());
            sbMain.append(" ");
            sbMain.append("フィールド名=「");
            sbMain.append(dataSetChk.fieldNameTar);
            sbMain.append("」");
            sbMain.append(" ");
            sbMain.append("フィールド値=「");
            sbMain.append(fieldNameValueAssign);
            sbMain.append("」");
            // ********************
            // 調査比較属性値
            // ********************
            sbMain.append(" ");
            sbMain.append("設定での参照のコード=[");
            sbMain.append(dataSetChk.fieldValueRef);
            sbMain.append("]　");

            sbMain.append("面積=");
            sbMain.append(Fmt.fmt(area2D, 1));
            // ***********
            consecutiveChecked++;
            // Each listed record adds one entry carrying its running number, message, drawn shape,
            // marker point and polyline.
            checkInfo.addInfo(consecutiveChecked, sbMain.toString(), (isShapeOpen ? outerPolygonMax : polyline), center, polyline);

            countOutput++;
        }

        // *****************
        // 結果出力
        // *****************
        landReport.report(Reportable.REPORT, shpDataTar.getFileName() + " フィールドの文字列がマッチしたレコード数 = "
                + Fmt.insertComma(countRecordMatch));
        landReport.report(Reportable.REPORT, shpDataTar.getFileName() + " フィールドの文字列がマッチし、面積が"
                + Fmt.fmt(dataSetChk.areaMinTar, 1) + "以上のレコード数 = " + Fmt.insertComma(countRecordMatchArea));
        // Any listed record raises the count line to ATTENTION level; with none it stays a plain
        // report line.
        if (countOutput == 0) {
            landReport.report(Reportable.REPORT, shpDataTar.getFileName() + " リストアップしたレコード数 = "
                    + Fmt.insertComma(countOutput));
        } else {
            landReport.report(Reportable.ATTENTION, shpDataTar.getFileName() + " リストアップしたレコード数 = "
                    + Fmt.insertComma(countOutput));
        }
    }// method

    // フォルダからShapefileの属性とジオメトリを読み取り、セット
    // Shape <= 対象、参照の種別
    private SHPData[] processGetShpData(final boolean isTarget, final CheckInfo checkInfo) {
        // **********************
        // ファイル名のString[]
        // **********************
        final String[] fileNames = shpCheckContainment0Dialog.processGetFileName(isTarget);
        // No configured names for this side means there is nothing to load; only the error log
        // records it, and process02 then warns the user.
        if (fileNames == null || fileNames.length == 0) {
            ErrorLog.println("SHPCheckContainment0Action::processGetShpData null fileName");
            return null;
        }
        final ArrayList arrayList = new ArrayList(fileNames.length);

        // False means the files are read from a folder on disk; true means they are picked from
        // shape data already loaded in the application.
        if (shpCheckContainment0Dialog.isShapeOpen(isTarget) == false) {
            // *********************
            // フォルダ選択
            // *********************
            final File folder = new File(shpCheckContainment0Dialog.getInputFolderName(isTarget));
            if (!folder.exists()) {
                appMediator.showWarningDialog(menuName, "フォルダ[" + folder.getAbsolutePath() + "]がありません");
                return null;
            }
            if (!folder.isDirectory()) {
                appMediator.showWarningDialog(menuName, "[" + folder.getAbsolutePath() + "]はフォルダではありません");
                return null;
            }
            // フォルダ内のファイル取得
            final File[] filesAll = folder.listFiles();
            // 空フォルダ
            if (filesAll == null || filesAll.length == 0) {
                // listFiles gives null on an I/O error and an empty array for an empty folder;
                // both stop with the same warning.
                appMediator.showWarningDialog(menuName, "フォルダ[" + folder.getAbsolutePath() + "]にファイルがありません");
                return null;
            }

            // *******************
            // ファイル名で選別
            // *******************
            final List listSHPDataCandidate = new ArrayList(filesAll.length);
            for (int ii = 0; ii < filesAll.length; ii++) {
                for (int jj = 0; jj < fileNames.length; jj++) {
                    // Names compare without regard to case, and the break adds each file only once
                    // even if several names match it.
                    if (filesAll[ii].getName().compareToIgnoreCase(fileNames[jj]) == 0) {
                        listSHPDataCandidate.add(filesAll[ii]);
                        break;
                    }
                }
            }
            final int size = listSHPDataCandidate.size();
            if (size == 0) {
                appMediator.showWarningDialog(menuName, "フォルダ[" + folder.getAbsolutePath() + "]にシェープファイルがありません");
                return null;
            }

            // SHPファイルループ
            for (int ii = 0; ii < size; ii++) {
                final File shpFile = (File) listSHPDataCandidate.get(ii);
                // measureString0 shows progress as position, total and path, for example 2/5 for
                // the second of five files.
                measureString0 = ii + 1 + "/" + (size) + " " + shpFile.getAbsolutePath();
                // A file that fails to read returns null and is skipped, so fewer data sets than
                // candidate files can come back.
                final SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
                if (shpData != null) {
                    arrayList.add(shpData);
                }
            }
            // shp ファイル終わり
        } else {
            // ***************************************
            // ファイル名で選別: ShpFileのReadはしていない
            // ***************************************
            // *******************************
            // 読込み済みのshpDataArray取得
            // *******************************
            final SHPData[] shpDataSet = appMediator.getShpDataArray();
            // Nothing loaded means the loaded-data mode has nothing to choose from.
            if (shpDataSet == null) {
                appMediator.showWarningDialog(menuName, "シェープファイルがリードされていません");
                return null;
            }
            for (int ii = 0; ii < shpDataSet.length; ii++) {
                for (int jj = 0; jj < fileNames.length; jj++) {
                    final String fileName = shpDataSet[ii].getFileName();
                    // No file is read here; a loaded entry is added once for each configured name
                    // it matches, with no break.
                    if (fileName.compareToIgnoreCase(fileNames[jj]) == 0) {
                        arrayList.add(shpDataSet[ii]);
                    }
                }
            }
        }

        // ファイルリスト取得終了

        final int size = arrayList.size();// filesAllより小さい場合あり
        // Every candidate failed to read, or no loaded name matched; this case is only logged.
        if (size == 0) {
            ErrorLog.println("SHPCheckContainment0Action::processGetShpData zero sizeData");
            return null;
        }

        // *****************
        // ポリゴンフィルタ
        // *****************
        final List listShpData = new ArrayList(size);
        for (int ii = 0; ii < size; ii++) {
            final SHPData shpData = (SHPData) arrayList.get(ii);
            // Shape data that is not polygon is dropped without a message; the user is warned only
            // when none remain.
            if (shpData.isPolygon()) {
                listShpData.add(shpData);
            }
        }
        final int sizePolygon = listShpData.size();
        // *******************************************
        // 選択データで、1つもポリゴンファイルがない場合
        // *******************************************
        if (sizePolygon == 0) {
            appMediator.showWarningDialog(menuName, "選択されたシェープデータにポリゴンシェープが含まれていません");
            return null;
        }

        // *****************
        // チェック対象のShapeFile
        // *****************
        final SHPData[] shpDataResult = new SHPData[sizePolygon];

        // *****************
        // ポリゴンファイル取得
        // *****************
        for (int ii = 0; ii < sizePolygon; ii++) {
            shpDataResult[ii] = (SHPData) listShpData.get(ii);
            Chk.wrt("SHPCheckContainment0Action::processGetShpData isTarget=" + isTarget + " "
                    + shpDataResult[ii].getFullName());
            // レコード数取得 削除されていないものを取得
            final int recordCount = shpDataResult[ii].getRecordCountAlive();
            // The report lists each kept file with its count of non-deleted records.
            landReport.report(Reportable.REPORT, "  " + shpDataResult[ii].getFileName() + " レコード数="
                    + Fmt.insertComma(recordCount));
        }
        return shpDataResult;

    }// method

    // CSVファイルよりチェック条件読み込み
    private DataSetChk[] processOpenCsv() {
        // ******************
        // CSVファイル選択
        // ******************
        final String stringOpenCsv = shpCheckContainment0Dialog.getOpenCsv1();
        // No CSV path is set; only the error log records it.
        if (stringOpenCsv == null || stringOpenCsv.length() == 0) {
            ErrorLog.println("SHPCheckContainment0Action::processOpenCsv stringOpenCsv is null");
            return null;
        }
        final File fileOpen = new File(stringOpenCsv);
        // ファイル存在チェック
        if (!fileOpen.exists()) {
            landReport.report(Reportable.WARNING, fileOpen.getAbsolutePath() + "がありません");
            return null;
        }
        // ********************
        // Read処理
        // ********************
        final CSVData csvData = CSVData.readCsvFile(fileOpen, landReport);
        // A null result ends CSV mode with nothing further reported here.
        if (csvData == null) {
            return null;
        }

        // ********************
        // 整理開始
        // ********************
        final int rowCount = csvData.getRowCount();
        // ラベル行は無視するので、ii=3から
        final List list = new ArrayList();
        // Rows 0 to 2 hold labels and are skipped; a file with three rows or fewer yields no sets
        // and reaches the warning below.
        for (int ii = 3; ii < rowCount; ii++) {
            final String[] line = csvData.getString(ii);
            // null なら無視
            if (line == null
                    || line.length < 6) {
                // Rows with fewer than six columns cannot hold every setting and are skipped.
                continue;
            }
            // 処理しない場合は無視
            if (line[0] == null
                    || line[0].length() == 0) {
                // An empty first column turns a row off, so a condition can stay in the file
                // without being run.
                continue;
            }

            // フィールド名
            final String fieldNameTar = line[1];
            // フィールド属性値
            final HashSet hashSetTar = StringUtil.createHashSet(StringUtil
                    .parseColonToString(line[2]));
            // 面積しきい値未満は調査外 対象外
            final double areaTar = StringUtil.parseDouble(line[3]);
            // フィールド名
            final String fieldNameRef = line[4];
            // フィールド属性値
            final HashSet hashSetRef = StringUtil.createHashSet(StringUtil
                    .parseColonToString(line[5]));

            // Columns 1 to 5 give the target field, target values, minimum area, reference field
            // and reference values; column 5 is kept raw for messages and also parsed into the
            // reference set, matching the dialog's original text and array.
            final DataSetChk mapSet = new DataSetChk(fieldNameTar, hashSetTar, areaTar, fieldNameRef,
                    line[5], hashSetRef);
            list.add(mapSet);
        }

        // If every row was skipped there is no usable set, so the user is warned and null is
        // returned.
        if (list.isEmpty()) {
            landReport.report(Reportable.WARNING, fileOpen.getAbsolutePath() + "に有効な設定がありません");
            return null;
        }

        // *****
        // 配列
        // *****
        final Object[] aryObject = list.toArray();
        final DataSetChk[] aryMap = new DataSetChk[aryObject.length];
        // The raw Object list is copied into a typed array; arraycopy checks each element's type,
        // and every element added above is a DataSetChk.
        System.arraycopy(aryObject, 0, aryMap, 0, aryObject.length);

        return aryMap;
    }// method

    /*
     ************************************************************
     * チェック条件クラス
     ************************************************************
     */
    private class DataSetChk {
        // フィールド名
        final String fieldNameTar;
        // フィールド属性値
        final java.util.HashSet hashSetTar;
        // 面積しきい値
        final double areaMinTar;
        // フィールド名
        final String fieldNameRef;
        // フィールド属性リスト
        final String fieldValueRef;
        // フィールド属性ハッシュセット
        final java.util.HashSet hashSetRef;

        /**
         * **********************************************************
         * constructor
         ************************************************************
         */
        DataSetChk(
                final String fieldNameTar,
                final java.util.HashSet hashSetTar,
                final double areaMinTar,
                final String fieldNameRef,
                final String fieldValueRef,
                final java.util.HashSet hashSetRef) {
            // The sets are stored as passed in, not copied, so later changes to them would change
            // this condition set.
            this.fieldNameTar = fieldNameTar;
            this.hashSetTar = hashSetTar;
            this.areaMinTar = areaMinTar;
            this.fieldNameRef = fieldNameRef;
            this.fieldValueRef = fieldValueRef;
            this.hashSetRef = hashSetRef;
        }

        /**
         * Writes the conditions to the enclosing action's report, which this inner class can
         * reach; values are sorted first because HashSet order is unspecified and the listing
         * should read in order.
         */
        void processReport() {
            // レポート開始
            landReport.report(Reportable.REPORT, "対象のフィールド名　" + this.fieldNameTar);
            Object[] aStringTar = hashSetTar.toArray();
            if (aStringTar != null) {
                Arrays.sort(aStringTar);
                landReport.report(Reportable.REPORT, "対象のフィールド値　個数=" + aStringTar.length);
                for (int ii = 0; ii < aStringTar.length; ii++) {
                    landReport.report(Reportable.REPORT, " " + aStringTar[ii]);
                }
            }
            // The printed area is the minimum for targets; records with exactly this area are
            // still checked.
            landReport.report(Reportable.REPORT, "対象の面積　" + Fmt.fmt(areaMinTar, 1));
            landReport.report(Reportable.REPORT, "参照のフィールド名　" + this.fieldNameRef);
            Object[] aStringRef = hashSetRef.toArray();
            if (aStringRef != null) {
                Arrays.sort(aStringRef);
                landReport.report(Reportable.REPORT, "参照のフィールド値　個数=" + aStringRef.length);
                for (int ii = 0; ii < aStringRef.length; ii++) {
                    landReport.report(Reportable.REPORT, " " + aStringRef[ii]);
                }
            }
        }// method

    }// class

    /*
     ************************************************************
     * 分類情報 対象クラス
     ************************************************************
     */
    // A target record may also be met as a reference; as a DataSetRef it shares its outline.
    private class DataSetTar extends DataSetRef {
        // ステータス //
        private boolean status = true;// フラグステータス

        /**
         * Marks the record for listing; set when no reference is near or when coverage falls under
         * PERCENT_50.
         */
        void setStatusFalse() {
            this.status = false;
        }

        /**
         * Called for every alive target at the start of each processCheck so an earlier condition
         * set's result is cleared.
         */
        void initializeStatus() {
            this.status = true;
        }

        boolean getStatus() {
            return status;
        }

    }// class

    /*
     ************************************************************
     * 分類情報 参照クラス
     ************************************************************
     */
    private class DataSetRef {
        /**
         * Outline cache, null until first built; a failed build leaves it null, so the next use
         * tries again.
         */
        private PolygonOutside[] polygonOutside = null;// ポリゴン外線

        void setPolygonOutside(final PolygonOutside[] polygonOutside) {
            this.polygonOutside = polygonOutside;
        }

        PolygonOutside[] getPolygonOutside() {
            return polygonOutside;
        }

    }// class

}// class
