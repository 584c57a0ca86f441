package ixdefen.main.forest;

import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Per-record checks of new 小班 attributes against the old 小班 and the cadastral record. Mismatches
 * go to chkInfo. In update mode some go to chkInfoConfirm instead and the attribute is corrected.
 * The count40 fields count 調査面 mismatches by index, and countError counts checkSameValue failures
 * by the caller's index.
 */
public class ForestCheckShouhan43Action extends MeasurableAction
{
    private AppMediator appMediator;

    private ForestCheckShouhan43Dialog forestCheckShouhan43Dialog;

    private int count40第１調査面;
    private int count40第２調査面;
    private int count40第３調査面;
    private int count40第４調査面;
    private int count40第５調査面;
    private int count40第６調査面;
    private int count40第７調査面;
    private int count40第８調査面;
    private int[] countError;

    private boolean isProcessUpdate;

    /**
     * One running number for chkInfo entries and one for chkInfoConfirm entries, both shared by
     * every check.
     */
    private int consecutiveChecked;
    private int consecutiveConfirm;

    /**
     * Returns true when the new 林地所有 code matches the code derived from the cadastral 氏名, or
     * matches the old record when there is no cadastral record. A blank 氏名 or a missing old record
     * also passes.
     */
    private boolean check25RinchiShoyukeitaiB(SHPRecord shpRecordNew, SHPRecord shpRecordOld,
            SHPRecord shpRecordJiboKei, ForestCode forestCode, SHPPolyline pline, Point3d centroid,
            CheckInfo chkInfo, CheckInfo chkInfoConfirm, GeoStateEdit geoStateEdit)
    {
        LandReport report = appMediator.getLandReport();

        // 新小班の林地所有形態Bをチェック
        String owner2New;
        if (shpRecordNew.hasFieldName("林地所有?1")) {
            owner2New = shpRecordNew.getAttributeString("林地所有?1");
        } else {
            owner2New = shpRecordNew.getAttributeString("林地所有?");
        }
        if (owner2New == null || owner2New.length() == 0) {
            // The counter is post-incremented, so AppOpt.hide sees the old value and addInfo gets
            // the new one, numbering entries from 1. When hide returns true the entry carries no
            // geometry. The same pattern is used for every entry below.
            boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
            chkInfo.addInfo(consecutiveChecked,
                    "新小班の属性[林地所有?1]の値が空白です" + getAppendString(shpRecordNew),
                    isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
            return false;
        }

        // In update mode an undefined code is not rejected here. It goes on to the comparison and
        // may be overwritten there.
        if (!isRinchiShoyukeitaiB(owner2New) && !isProcessUpdate) {
            boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
            chkInfo.addInfo(consecutiveChecked,
                    "新小班の属性[林地所有?1]の値[" + owner2New + "]が定義外です"
                            + getAppendString(shpRecordNew),
                    isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
            return false;
        }

        if (shpRecordJiboKei != null) {
            String name = shpRecordJiboKei.getAttributeString("氏名");
            if (name != null && name.length() > 0) {
                String prefix = forestCode.getOwnerCode1(name, 43);
                String owner2 = ForestUtil.getOwner1(prefix, name, report);
                if (owner2 != null && owner2.length() > 0) {
                    if (owner2New.compareTo(owner2) == 0) {
                        return true;
                    }

                    boolean isBunsyurin = false;
                    // For an old 分収林 the old value decides. Only when that value is empty does the
                    // check fall through to the comparison with the cadastral code.
                    if (isBunsyurin(shpRecordOld)) {
                        // 旧小班が分収林の場合は旧小班の値と比較する
                        String owner2Old;
                        if (shpRecordOld.hasFieldName("林地所有?1")) {
                            owner2Old = shpRecordOld.getAttributeString("林地所有?1");
                        } else {
                            owner2Old = shpRecordOld.getAttributeString("林地所有?");
                        }
                        if (owner2Old != null && owner2Old.length() > 0) {
                            if (owner2Old.compareTo(owner2New) == 0) {
                                return true;
                            }
                            if (isProcessUpdate) {
                                boolean isNumberMonitor = AppOpt.hide(consecutiveConfirm++);
                                chkInfoConfirm.addInfo(consecutiveConfirm,
                                        "新小班の属性[林地所有?1]の値[" + owner2New + "]が対応する旧小班(分収林)の["
                                                + owner2Old + "と一致しません"
                                                + getAppendString(shpRecordNew),
                                        isNumberMonitor ? null : pline,
                                        isNumberMonitor ? null : centroid);
                                // The record state is stored before the attribute is overwritten,
                                // so the pre-edit value is kept. The method still returns false
                                // after the correction.
                                shpRecordNew.storeState(geoStateEdit.getPreState());
                                // 地籍の氏名から得た林地所有コードを新小班の属性にセット
                                if (shpRecordNew.hasFieldName("林地所有?1")) {
                                    // The value written is the cadastral code owner2, not the 分収林
                                    // value it was compared with.
                                    shpRecordNew.setAttributeMisc("林地所有?1", owner2, report);
                                } else {
                                    shpRecordNew.setAttributeMisc("林地所有?", owner2, report);
                                }
                                return false;
                            }
                            boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                            chkInfo.addInfo(consecutiveChecked,
                                    "新小班の属性[林地所有?1]の値[" + owner2New + "]が対応する旧小班(分収林)の["
                                            + owner2Old + "と一致しません"
                                            + getAppendString(shpRecordNew),
                                    isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                            return false;
                        }
                    }

                    if (isBunsyurin == false) {
                        if (isProcessUpdate) {
                            boolean isNumberMonitor = AppOpt.hide(consecutiveConfirm++);
                            chkInfoConfirm.addInfo(consecutiveConfirm,
                                    "新小班の属性[林地所有?1]の値[" + owner2New + "]が対応する地籍の氏名["
                                            + name + "]から取得した[" + owner2 + "]と一致しません"
                                            + getAppendString(shpRecordNew),
                                    isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                            shpRecordNew.storeState(geoStateEdit.getPreState());
                            // 地籍の氏名から得た林地所有コードを新小班の属性にセット
                            if (shpRecordNew.hasFieldName("林地所有?1")) {
                                shpRecordNew.setAttributeMisc("林地所有?1", owner2, report);
                            } else {
                                shpRecordNew.setAttributeMisc("林地所有?", owner2, report);
                            }
                            return false;
                        }
                        boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                        chkInfo.addInfo(consecutiveChecked,
                                "新小班の属性[林地所有?1]の値[" + owner2New + "]が対応する地籍の氏名["
                                        + name + "]から取得した[" + owner2 + "]と一致しません"
                                        + getAppendString(shpRecordNew),
                                isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                        return false;
                    }
                } else {
                    // When no code exists for the name, this is logged at level 4 and the check
                    // passes.
                    report.report(4, "地籍の[氏名]" + name + "]に対応する林地所有?1コードがありません(レコード番号=" + shpRecordJiboKei.getRecordNumber() + ")");
                }
            }
        } else {
            // 地籍レコードが無い場合は旧小班の値と同じかのみ確認
            if (shpRecordOld != null) {
                String owner2Old;
                if (shpRecordOld.hasFieldName("林地所有?1")) {
                    owner2Old = shpRecordOld.getAttributeString("林地所有?1");
                } else {
                    owner2Old = shpRecordOld.getAttributeString("林地所有?");
                }
                // Only null skips the check. An empty old value still counts as a mismatch, unlike
                // the 分収林 branch, which skips empty values.
                if (owner2Old != null) {
                    if (owner2Old.compareTo(owner2New) == 0) {
                        return true;
                    }
                    boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                    chkInfo.addInfo(consecutiveChecked,
                            "新小班の属性[林地所有?1]の値[" + owner2New + "]が対応する旧小班の["
                                    + owner2Old + "]と一致しません"
                                    + getAppendString(shpRecordNew),
                            isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                    return false;
                }
            }
        }
        return true;
    }

    private boolean check36PolygonMen(SHPRecord shpRecordNew, SHPPolyline pline,
            Point3d centroid, CheckInfo chkInfo)
    {
        appMediator.getLandReport();

        // 新小班の面積と[ポリゴン面]を比較
        double area2D = shpRecordNew.getArea2D();
        double hectare = ForestUtil.calcHectare(area2D);
        String roundUp;
        // Rounding to 2 decimals follows the dialog: both means nearest, down means floor,
        // anything else means ceil. For example, 1.234 ha gives 1.23, 1.23 or 1.24. Parsing the
        // text back keeps the comparison at the stored precision, and the 0.00001 tolerance
        // absorbs binary error.
        if (forestCheckShouhan43Dialog.isRoundPolygonBoth()) {
            roundUp = Fmt.fmt(hectare, 2);
        } else if (forestCheckShouhan43Dialog.isRoundPolygonDown()) {
            roundUp = Fmt.fmtFloor(hectare, 2);
        } else {
            roundUp = Fmt.fmtCeil(hectare, 2);
        }
        double hectareNew = StringUtil.parseDouble(roundUp);
        double polygonMen = shpRecordNew.getAttributeDouble("ポリゴン面");
        if (Math.abs(polygonMen - hectareNew) > 0.00001) {
            boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
            chkInfo.addInfo(consecutiveChecked,
                    "新小班の属性[ポリゴン面]の値[" + polygonMen + "]と実際の面積=" + hectareNew
                            + "haが異なります" + getAppendString(shpRecordNew),
                    isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
            return false;
        }
        return true;
    }

    /**
     * Checks the 調査面 fields against ポリゴン面 in ares, either split by the 混交歩 ratios or as a single
     * value. It only reports and counts, and never changes the record.
     */
    private void check40DaiichTyousaMen(SHPRecord shpRecordNew, SHPRecord shpRecordOld,
            SHPRecord shpRecordJiboKei, SHPPolyline pline, Point3d centroid, CheckInfo chkInfo)
    {
        appMediator.getLandReport();

        String[] mixedAttr = {"第１混交歩", "第２混交歩", "第３混交歩", "第４混交歩", "第５混交歩", "第６混交歩", "第７混交歩", "第８混交歩"};
        String[] menAttr = {"第１調査面", "第２調査面", "第３調査面", "第４調査面", "第５調査面", "第６調査面", "第７調査面", "第８調査面"};

        // Mixed mode is chosen by the presence of the second ratio, not the first.
        if (shpRecordNew.hasAttributeValue(mixedAttr[1])) {
            // 混交歩のある場合
            int[] mixedNew = new int[mixedAttr.length];
            int max = -1;
            // Ratios are collected up to the first missing one. max ends as the index of the last
            // present ratio, and later fields are ignored even if filled.
            for (int i = 0; i < mixedAttr.length; i++) {
                if (shpRecordNew.hasAttributeValue(mixedAttr[i])) {
                    mixedNew[i] = shpRecordNew.getAttributeInt(mixedAttr[i]);
                    max = i;
                } else {
                    break;
                }
            }
            // Happens only when the first ratio is missing while the second is present (max stays
            // -1). Nothing is checked then.
            if (max < 1) {
                Chk.wrt("ForestCheckShouhan43Action::check40DaiichTyousaMen lastIndex=" + max);
                return;
            }

            // 小班のポリゴン面を取得（アール単位）
            double polygonMen = shpRecordNew.getAttributeDouble("ポリゴン面");
            // ポリゴン面 is in hectares, and times 100 gives ares. The +0.1 lifts results that land
            // just under an integer in floating point. For example, 0.29 * 100 = 28.999... gives
            // 29 rather than 28.
            int totalMen = (int) (polygonMen * 100 + 0.1);

            int sumMen = 0;
            for (int i = 0; i < max; i++) {
                // Each share is rounded half up to whole ares.
                int attrMen = (int) (totalMen * mixedNew[i] / 100.0 + 0.5);
                int menNew = shpRecordNew.getAttributeInt(menAttr[i]);
                if (attrMen != menNew) {
                    boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                    chkInfo.addInfo(consecutiveChecked,
                            "新小班の属性[" + menAttr[i] + "]の値[" + menNew + "]が["
                                    + mixedAttr[i] + "]からの計算値=" + attrMen
                                    + "アールと異なります" + getAppendString(shpRecordNew),
                            isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                    switch (i) {
                        case 0: count40第１調査面++; break;
                        case 1: count40第２調査面++; break;
                        case 2: count40第３調査面++; break;
                        case 3: count40第４調査面++; break;
                        case 4: count40第５調査面++; break;
                        case 5: count40第６調査面++; break;
                        case 6: count40第７調査面++; break;
                        case 7: count40第８調査面++; break;
                    }
                }
                sumMen += attrMen;
            }
            // The last present ratio's own value is never used. Its 調査面 must equal the remainder,
            // so that all 調査面 add up to totalMen exactly. Example: totalMen 123 with ratios 60 and
            // 40 gives a first share of round(73.8) = 74 and a last of 123 - 74 = 49. Rounding the
            // earlier shares up can make the remainder negative, and it is then clamped to 0.
            int areaNew = totalMen - sumMen;
            if (areaNew < 0) {
                Chk.wrt("ForestUpdateAreaAction::processKumamotoChousamen areaNew=" + areaNew);
                areaNew = 0;
            }
            int menNew = shpRecordNew.getAttributeInt(menAttr[max]);
            if (areaNew != menNew) {
                boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                chkInfo.addInfo(consecutiveChecked,
                        "新小班の属性[" + menAttr[max] + "]の値[" + menNew + "]が合計との差="
                                + areaNew + "アールと異なります" + getAppendString(shpRecordNew),
                        isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                switch (max) {
                    case 0: count40第１調査面++; break;
                    case 1: count40第２調査面++; break;
                    case 2: count40第３調査面++; break;
                    case 3: count40第４調査面++; break;
                    case 4: count40第５調査面++; break;
                    case 5: count40第６調査面++; break;
                    case 6: count40第７調査面++; break;
                    case 7: count40第８調査面++; break;
                }
            }
        } else {
            // 混交歩のない場合
            String menNewSt = shpRecordNew.getAttributeString(menAttr[0]);
            if (menNewSt == null || menNewSt.length() == 0) {
                return;
            }
            double menNew = StringUtil.parseDouble(menNewSt);
            if (menNew == 0.0) {
                boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                chkInfo.addInfo(consecutiveChecked,
                        "新小班の属性[" + menAttr[0] + "]の値がゼロです"
                                + getAppendString(shpRecordNew),
                        isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                count40第１調査面++;
                return;
            }
            // 小班のポリゴン面を取得（アール単位）
            double menPoly = shpRecordNew.getAttributeDouble("ポリゴン面");
            int totalMen = (int) (menPoly * 100 + 0.1);

            // With a 第２林種 the first 調査面 is only a share. It is compared against the old record,
            // and only when there is no cadastral record. The comparison is textual, so "12" and
            // "12.0" differ.
            String trees1 = shpRecordNew.getAttributeString("第２林種");
            if (trees1 == null || trees1.length() == 0) {
                // 第１調査面とポリゴン面を比較
                if (Math.abs(menNew - totalMen) > 0.00001) {
                    boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                    chkInfo.addInfo(consecutiveChecked,
                            "新小班の属性[" + menAttr[0] + "]の値[" + menNew + "]と[ポリゴン面]="
                                    + totalMen
                                    + "アールが異なります" + getAppendString(shpRecordNew),
                            isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                    count40第１調査面++;
                    return;
                }
                return;
            } else {
                if (shpRecordJiboKei == null && shpRecordOld != null) {
                    // 旧小班の第１調査面と比較する
                    String menOldSt = shpRecordOld.getAttributeString(menAttr[0]);
                    if (menOldSt != null) {
                        if (menOldSt.compareTo(menNewSt) == 0) {
                            return;
                        }
                        boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
                        chkInfo.addInfo(consecutiveChecked,
                                "新小班の属性[" + menAttr[0] + "]の値[" + menNew
                                        + "]と旧小班の値[" + menOldSt + "]が異なります"
                                        + getAppendString(shpRecordNew),
                                isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
                        count40第１調査面++;
                        return;
                    }
                }
            }
        }
    }

    private boolean checkSameValue(int errorIndex, String fieldName, SHPRecord shpRecordNew, SHPRecord shpRecordOld,
            SHPPolyline pline, Point3d centroid, CheckInfo chkInfo)
    {
        LandReport report = appMediator.getLandReport();
        // A missing field is only reported. The comparison still runs and reads the new value as
        // absent.
        if (!shpRecordNew.hasFieldName(fieldName)) {
            String msg = shpRecordNew.getFileName() + "にはフィールド「" + fieldName + "」がありません";
            report.report(4, msg);
        }
        return checkSameValue(errorIndex, fieldName, null, shpRecordNew, shpRecordOld,
                pline, centroid, chkInfo);
    }

    private boolean checkSameValue(int errorIndex, String fieldName1, String fieldName2,
            SHPRecord shpRecordNew, SHPRecord shpRecordOld,
            SHPPolyline pline, Point3d centroid, CheckInfo chkInfo)
    {
        // Without an old record there is nothing to compare, so the check passes.
        if (shpRecordOld == null) {
            return true;
        }

        String valueNew;
        boolean isDoubleValue;
        // fieldName2 is a fallback used when fieldName1 is absent. It is chosen separately for the
        // new and old records, so the two may read different fields. Whether the values are
        // numeric depends only on the new record's field.
        if (fieldName2 == null) {
            // フィールド名が一つだけの場合
            valueNew = shpRecordNew.getAttributeString(fieldName1);
            isDoubleValue = shpRecordNew.getShpData().getDbfData().isNumberField(fieldName1);
        } else {
            if (shpRecordNew.hasFieldName(fieldName1)) {
                valueNew = shpRecordNew.getAttributeString(fieldName1);
                isDoubleValue = shpRecordNew.getShpData().getDbfData().isNumberField(fieldName1);
            } else {
                valueNew = shpRecordNew.getAttributeString(fieldName2);
                isDoubleValue = shpRecordNew.getShpData().getDbfData().isNumberField(fieldName2);
            }
        }
        String valueOld;
        if (fieldName2 == null) {
            valueOld = shpRecordOld.getAttributeString(fieldName1);
        } else {
            if (shpRecordOld.hasFieldName(fieldName1)) {
                valueOld = shpRecordOld.getAttributeString(fieldName1);
            } else {
                valueOld = shpRecordOld.getAttributeString(fieldName2);
            }
        }

        // For numbers a missing value counts as 0, so blank equals 0. For text, null and empty are
        // equal, and otherwise the match must be exact.
        if (isDoubleValue) {
            double dblValueNew = 0;
            if (valueNew != null) {
                dblValueNew = StringUtil.parseDouble(valueNew);
            }
            double dblValueOld = 0;
            if (valueOld != null) {
                dblValueOld = StringUtil.parseDouble(valueOld);
            }
            if (Math.abs(dblValueNew - dblValueOld) < 0.00001) {
                return true;
            }
        } else {
            if ((valueNew == null || valueNew.length() == 0) && (valueOld == null || valueOld.length() == 0)) {
                return true;
            }
            if (valueNew != null && valueOld != null) {
                if (valueNew.compareTo(valueOld) == 0) {
                    return true;
                }
            }
        }
        String newSt;
        if (valueNew == null || valueNew.length() == 0) {
            newSt = "(空白)";
        } else {
            newSt = "[" + valueNew + "]";
        }
        String oldSt;
        if (valueOld == null || valueOld.length() == 0) {
            oldSt = "(空白)";
        } else {
            oldSt = "[" + valueOld + "]";
        }
        boolean isNumberMonitor = AppOpt.hide(consecutiveChecked++);
        // The message names fieldName1 even when the fallback field was read.
        chkInfo.addInfo(consecutiveChecked,
                "新小班と旧小班の属性[" + fieldName1 + "]の値が異なります "
                        + newSt + "-" + oldSt + getAppendString(shpRecordNew),
                isNumberMonitor ? null : pline, isNumberMonitor ? null : centroid);
        // errorIndex must be a valid index into countError.
        countError[errorIndex]++;
        return false;
    }
}
