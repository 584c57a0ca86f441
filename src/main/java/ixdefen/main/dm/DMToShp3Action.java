/*
 * Converts DM map elements into shapefiles, following a CSV table that assigns each combination of
 * class code, figure kind, hidden kind and data type to an output file. processDialog shows the
 * dialog that supplies the CSV path, DM folder, output folder and prefix, and it must be confirmed
 * before process00 runs, because every later stage reads those values back from the dialog.
 * process00 builds a map from each CSV key to a DataSet, then routes every element of every DM
 * file in the folder into the DataSet with the same key. Finally it writes one shapefile per
 * distinct output name, merging all DataSets that share that name. The DataSets carry state for
 * one run only: the collected elements and a doneSave flag.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMElemUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DMからシェープファイルへ変換するアクションです。
 */
public class DMToShp3Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    /** DMからシェープファイルへ変換するメニュー名です。 */
    private static final String MENU_NAME = "DMからシェープファイルへ変換3";
    /** DMからシェープファイルへ変換のダイアログ */
    private DMToShp3Dialog dmToShp3Dialog;

    /**
     * Attribute field names written into records; each name must also be declared in createShpData
     * with a suitable type and width, or its values have no column to go into.
     */
    private static final String FIELD_RECORD_TYPE = "タイプ";
    private static final String FIELD_CLASS_CODE = "分類コード";
    /** 図形区分を表すフィールド "FIGTY" です。 */
    private static final String FIELD_FIGURE_KIND = "FIGTY";
    private static final String FIELD_PRECISE_KIND = "精度区分";
    private static final String FIELD_ANNOTATION_KIND = "注記区分";
    private static final String FIELD_SHIFT_KIND = "転位区分";
    private static final String FIELD_HIDDEN_KIND = "VISB";
    private static final String FIELD_ATTRIBUTE_STRING = "属性数値";
    private static final String FIELD_DATE_GET = "取得年月";

    /**
     * These fields are filled only for direction or annotation elements; records of other kinds
     * leave them unset.
     */
    private static final String FIELD_DIRECTION_ANGLE = "DIRECTION";
    private static final String FIELD_ANNOTATION_VERT = "LENBRDTHTY";
    private static final String FIELD_ANNOTATION_DIR = "ANGLE";
    private static final String FIELD_ANNOTATION_SIZE = "SIZE";
    private static final String FIELD_ANNOTATION_SPACE = "SPACE";
    private static final String FIELD_ANNOTATION_LINE = "WIDTH";
    private static final String FIELD_ANNOTATION_DATA = "NAME";

    /**
     * Elevation field, filled for contour polylines and for points whose z is above -999.
     */
    private static final String FIELD_COORD_Z = "ELEVATION";

    /** 標高データを書くときの小数部桁数 3 */
    private static final int DECIMAL_COORD_Z = 3;

    /**
     * コンストラクター
     * @param app_med アプリケーションの司令塔
     */
    public DMToShp3Action(boolean is_licensed, AppMediator app_med) {
        super(MENU_NAME, is_licensed, app_med);
    }

    /** 最初のダイアログを表示します。 */
    @Override
    public boolean processDialog() {
        // The license flag set here later decides fromTrial in saveShapeFile; nothing in this
        // class sets it back to false.
        if (AppOpt.isLicenseOK()) hasLicense = true;
        if (!hasLicense) {
            // Declining the confirmation ends the action before the dialog opens.
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) return false;
        }
        LandFrame land_fram = appMediator.getLandFrame();
        // The dialog is built, packed and centered only on first use; later calls just run
        // initialize again, so the window stays where the user left it.
        if (dmToShp3Dialog == null) {
            dmToShp3Dialog = new DMToShp3Dialog(MENU_NAME, appMediator);
            dmToShp3Dialog.initialize();
            dmToShp3Dialog.pack();
            dmToShp3Dialog.setLocationToCenter(land_fram);
        } else {
            dmToShp3Dialog.initialize();
        }
        dmToShp3Dialog.setVisible(true);
        if (!dmToShp3Dialog.isOK()) return false;
        return true;
    }

    /** 変換処理を実行します。 */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d refer_Rect3d) {
        // Returns true even when a stage stops early; failures are visible only in the report.
        runProcess(checkInfo, checkInfo2, refer_Rect3d);
        return true;
    }

    private void runProcess(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d refer_Rect3d) {
        convertDm(checkInfo, checkInfo2, refer_Rect3d);
    }

    private void convertDm(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d refer_Rect3d) {
        // The three stages run in a fixed order: CSV map, DM reading, writing. A null map or a
        // false result from processDmFiles stops the chain, so nothing is written after a failed
        // read.
        HashMap hashMap = readCsvMap();
        if (hashMap == null) return;
        appMediator.showReportLastRow();
        if (!processDmFiles(hashMap, checkInfo, checkInfo2, refer_Rect3d)) return;
        appMediator.showReportLastRow();
        saveShapeFiles(hashMap);
    }

    /**
     * Row 0 is treated as a header and skipped. Zero-based columns: 2 output file name, 3 class
     * code, 4 figure kind, 5 hidden kind, 6 data type text E1 to E7. Returns null when the path is
     * blank, the file is missing or unreadable, or no row is accepted.
     */
    private HashMap readCsvMap() {
        String open_csv = dmToShp3Dialog.getOpenCsv();
        if ((open_csv == null) || (open_csv.length() == 0)) {
            landReport.report(Reportable.WARNING, "入力CSVファイルが空白です");
            return null;
        }
        File csv_file = new File(open_csv);
        if (!csv_file.exists()) {
            landReport.report(Reportable.WARNING, "入力CSVファイル「" + csv_file.getAbsolutePath() + "」がありません");
            return null;
        }

        CSVData csv_data = new CSVData();
        if (!csv_data.readCsvFile(csv_file.getAbsolutePath(), csv_file.getName(), landReport)) return null;

        int rowCount = csv_data.getRowCount();
        // A file with only a header row, or no rows, returns null without a warning.
        if (rowCount <= 1) return null;
        HashMap readHashMap = new HashMap(rowCount);
        int defined_count = 0;
        for (int rowLoop = 1; rowLoop < rowCount; rowLoop++) {
            // Rows with fewer than seven columns are skipped silently.
            if (csv_data.getColumnCount(rowLoop) < 7) continue;

            String shape_filename = csv_data.getString(rowLoop, 2);
            if ((shape_filename == null) || (shape_filename.length() == 0)) {
                landReport.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の" + (rowLoop + 1) + "行3列" + "が空白です");
                continue;
            }
            if (!StringUtil.isSameExtension(shape_filename, "shp")) {
                landReport.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の" + (rowLoop + 1) + "行3列" + "の「" + shape_filename
                        + "」の拡張子が.shpではありません");
                continue;
            }

            String class_code_string = csv_data.getString(rowLoop, 3);
            // A blank class code cell skips the row without a warning.
            if ((class_code_string == null) || (class_code_string.length() == 0)) continue;
            if ((class_code_string == null) || (class_code_string.length() == 0)) {
                landReport.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の" + (rowLoop + 1) + "行4列" + "が空白です");
                continue;
            }
            if (!StringUtil.isIntegerNumber(class_code_string)) {
            	landReport.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の" + (rowLoop + 1) + "行4列" + "が「" + class_code_string
                        + "」で、数字ではありません");
                continue;
            }

            int class_code = StringUtil.parseInt(class_code_string);
            // Accepted class codes are 0 to 9999.
            if ((class_code < 0) || (10000 <= class_code)) {
            	landReport.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の" + (rowLoop + 1) + "行4列"
                        + "の" + class_code + "は分類コードでありません");
                continue;
            }
            String kind_string5 = csv_data.getString(rowLoop, 4);
            // A blank figure kind cell also skips the row without a warning.
            if ((kind_string5 == null) || (kind_string5.length() == 0)) continue;
            if ((kind_string5 == null) || (kind_string5.length() == 0)) {
            	landReport.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の" + (rowLoop + 1) + "行5列" + "が空白です");
                continue;
            }
            if (!StringUtil.isIntegerNumber(kind_string5)) {
            	landReport.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の" + (rowLoop + 1) + "行5列" + "が「" + kind_string5
                        + "」で、数字ではありません");
                continue;
            }

            int figure_kind = StringUtil.parseInt(kind_string5);
            // Accepted figure kinds are 0 to 99.
            if ((figure_kind < 0) || (100 <= figure_kind)) {
            	landReport.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の" + (rowLoop + 1) + "行5列"
                        + "の" + figure_kind + "は図形区分でありません");
                continue;
            }

            //間断区分の順番
            String kind_string2 = csv_data.getString(rowLoop, 5);
            // A blank hidden kind cell skips the row without a warning.
            if ((kind_string2 == null) || (kind_string2.length() == 0)) continue;
            if ((kind_string2 == null) || (kind_string2.length() == 0)) {
            	landReport.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の" + (rowLoop + 1) + "行6列" + "が空白です");
                continue;
            }
            if (!StringUtil.isIntegerNumber(kind_string2)) {
                landReport.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の" + (rowLoop + 1) + "行6列"
                        + "が「" + kind_string2 + "」で、数字ではありません");
                continue;
            }
            int hidden_kind = StringUtil.parseInt(kind_string2);
            // Accepted hidden kinds are 0 to 9.
            if ((hidden_kind < 0) || (10 <= hidden_kind)) {
                landReport.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の" + (rowLoop + 1) + "行6列" + "の" + hidden_kind
                        + "は間断区分でありません");
                continue;
            }

            //データタイプの順番
            String kind_string3 = csv_data.getString(rowLoop, 6);
            if ((kind_string3 == null) || (kind_string3.length() == 0)) {
                landReport.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の" + (rowLoop + 1) + "行7列" + "が空白です");
                continue;
            }
            // Maps the text to the number compared with DMElem.getRecordType(), ignoring case. E3
            // becomes 4 and E4 becomes 3, so for those two the number differs from the digit in
            // the text: "e4" gives 3. Any other text leaves 0 and the row is skipped.
            int record_type = 0;
            if (kind_string3.compareToIgnoreCase("E1") == 0) record_type = 1;
            if (kind_string3.compareToIgnoreCase("E2") == 0) record_type = 2;
            if (kind_string3.compareToIgnoreCase("E3") == 0) record_type = 4;
            if (kind_string3.compareToIgnoreCase("E4") == 0) record_type = 3;
            if (kind_string3.compareToIgnoreCase("E5") == 0) record_type = 5;
            if (kind_string3.compareToIgnoreCase("E6") == 0) record_type = 6;
            if (kind_string3.compareToIgnoreCase("E7") == 0) record_type = 7;
            if (record_type == 0) {
                landReport.report(Reportable.WARNING, csv_file.getAbsolutePath() + "の" + (rowLoop + 1) + "行7列" + "の" + "「" + kind_string3
                        + "」は不明です");
                continue;
            }

            // Example: class 2101, figure 1, hidden 0, text E2 give "2101_1_0_2". The first row
            // with a key is kept; later rows with the same key are reported as attention and
            // dropped.
            String key = createKey(class_code, figure_kind, hidden_kind, record_type);
            if (readHashMap.containsKey(key)) {
                landReport.report(Reportable.ATTENTION, csv_file.getAbsolutePath() + "の" + (rowLoop + 1) + "行のキーが一致 " + key);
                continue;
            }

            // The whole CSV row is kept with the parsed values; defined_count counts only rows
            // entered into the map.
            DataSet dataSet = new DataSet(csv_data.getString(rowLoop), shape_filename, class_code, figure_kind, hidden_kind, record_type);
            readHashMap.put(key, dataSet);
            defined_count++;
        }
        landReport.reportOpen(csv_file, "定義されている行数=" + defined_count);
        if (readHashMap.isEmpty()) return null;
        return readHashMap;
    }

    /**
     * Reads each DM file and routes each element to a DataSet by rebuilding the key from the
     * element's own codes. Returns false on a missing folder, a null listing, or the first
     * unreadable file. In that last case, elements already added from earlier files stay in their
     * DataSets, but convertDm writes nothing.
     */
    private boolean processDmFiles(HashMap hashMap, CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d refer_Rect3d) {
        String dm_dirname = dmToShp3Dialog.getOpenDm();
        File find_dmdir = new File(dm_dirname);
        if (!find_dmdir.exists()) {
            landReport.report(Reportable.WARNING, "DMフォルダ" + find_dmdir.getAbsolutePath() + "がありません");
            return false;
        }
        File[] dm_files = DMFileUtil.listupDmFiles(find_dmdir, landReport);
        if (dm_files == null) return false;
        boolean listupNot = dmToShp3Dialog.isListupNot();

        // consecutiveChecked is reset so the numbering of listed elements in checkInfo starts at 1
        // on each run; the measure fields drive the progress display.
        consecutiveChecked = 0;
        measureCountAll = dm_files.length;
        for (int index = 0; index < dm_files.length; ++index) {
            measureCountCurrent = index;
            measureString0 = "リード " + (index + 1) + " / " + dm_files.length + " " + dm_files[index].getName();

            DMData dmData = DMReadAction.createDmData(dm_files[index], appMediator);
            if (dmData == null) {
                landReport.report(Reportable.WARNING, dm_files[index].getAbsolutePath() + "がリードできません");
                return false;
            }

            DMElem[] dmElems = dmData.getDmElemArray();
            // A file with no element array adds nothing and gets no report line.
            if (dmElems != null) {
                int count = 0;
                int defined_count = 0;
                for (int loop = 0; loop < dmElems.length; loop++) {
                    int class_code = dmElems[loop].getClassCode();
                    int kind_int = dmElems[loop].getFigureKind();
                    int hidden_kind = dmElems[loop].getHiddenKind();
                    int record_type = dmElems[loop].getRecordType();
                    String key = createKey(class_code, kind_int, hidden_kind, record_type);
                    DataSet dataSet = (DataSet)hashMap.get(key);
                    if (dataSet != null) {
                        dataSet.addDmElem(dmElems[loop]);
                        count++;
                    } else {
                        // When the listing option is on, each element without a CSV row goes into
                        // checkInfo with its codes, a reference point and a polyline. checkInfo2
                        // and refer_Rect3d are not used on this path.
                        if (listupNot) {
                            String land_message = "CSVに設定なし" + " " + dm_files[index].getName();
                            land_message += " 分類コード=" + class_code;
                            land_message += " 図形区分=" + kind_int;
                            land_message += " 間断区分=" + hidden_kind;
                            land_message += " データタイプ=E" + record_type + "(" + DMElem.getRecordTypeName(record_type) + ")";
                            Point3d refer_point3d = DMElemUtil.createPoint3dForCheckedList(dmElems[loop]);
                            Polyline3d resultPolyline3d = DMElemUtil.createPolyline3dForCheckedList(dmElems[loop]);
                            consecutiveChecked++;
                            checkInfo.addInfo(consecutiveChecked, land_message, dmElems[loop], refer_point3d, resultPolyline3d);
                        }
                        // Here defined_count counts the elements that have no CSV row; the report
                        // shows it as the excluded count.
                        defined_count++;
                    }
                }
                landReport.reportOpen(dm_files[index], "変換対象の要素数=" + Fmt.insertComma(count) + " 対象外=" + Fmt.insertComma(defined_count));
            }
        }
        return true;
    }

    /**
     * Sorts the DataSets by file name, ignoring case. For each unsaved, non-empty set it gathers
     * every later unsaved, non-empty set with the same name and writes them to one file, then
     * marks all of them done. Among sets whose names differ only in case, the first after sorting
     * supplies the name. Because the sort is stable, that depends on the HashMap's iteration
     * order.
     */
    private void saveShapeFiles(HashMap hashMap) {
        File save_shpdir = new File(dmToShp3Dialog.getSaveShp());
        if (!save_shpdir.exists()) {
            landReport.report(Reportable.WARNING, "シェープファイル出力フォルダ" + save_shpdir.getAbsolutePath() + "がありません");
            return;
        }
        // Copied into a typed array so Arrays.sort can use DataSet.compareTo.
        Object[] all_oblist = hashMap.values().toArray();
        DataSet[] dataSet = new DataSet[all_oblist.length];
        System.arraycopy(all_oblist, 0, dataSet, 0, all_oblist.length);
        Arrays.sort(dataSet);
        Chk.wrt("DMToShp3Action::process30 dataSet.length = " + dataSet.length);

        measureString0 = "保存";
        measureCountAll = dataSet.length;
        for (int m_index = 0; m_index < dataSet.length; m_index++) {
            measureCountCurrent = m_index;
            // Sets that received no elements are skipped, so a CSV row that matched nothing
            // produces no file.
            if (!dataSet[m_index].doneSave && !dataSet[m_index].arrayListDmElem.isEmpty()) {
                ArrayList list_dataSet = new ArrayList();
                list_dataSet.add(dataSet[m_index]);
                for (int findCount = m_index + 1; findCount < dataSet.length; findCount++) {
                    if (!dataSet[findCount].doneSave && !dataSet[findCount].arrayListDmElem.isEmpty()) {
                        if (dataSet[findCount].shapeFileName.compareToIgnoreCase(dataSet[m_index].shapeFileName) == 0) {
                            list_dataSet.add(dataSet[findCount]);
                        }
                    }
                }
                Object[] dataSet_oa = list_dataSet.toArray();
                DataSet[] sameFileDataSet = new DataSet[dataSet_oa.length];
                System.arraycopy(dataSet_oa, 0, sameFileDataSet, 0, dataSet_oa.length);
                saveShapeFile(sameFileDataSet, save_shpdir);
                // Marking the whole group done keeps later outer iterations from writing the same
                // file again.
                for (int doneIndex = 0; doneIndex < sameFileDataSet.length; ++doneIndex) {
                    sameFileDataSet[doneIndex].doneSave = true;
                }
            }
        }
    }

    /**
     * Writes every element of the group into one shapefile named prefix plus file name. The prefix
     * is part of the name passed to createShpData as well.
     */
    private void saveShapeFile(DataSet[] sameFileDataSet, File save_shpdir) {
        String shp_prefix = dmToShp3Dialog.getShpPrefix();
        if (shp_prefix == null) shp_prefix = "";
        File data_shpfile = new File(save_shpdir, shp_prefix + sameFileDataSet[0].shapeFileName);
        // 3: ポリライン、1: ポイント
        int geometry_type;
        // indexOf must be greater than 0, so a marker at the very start of the name does not
        // count. For example, "_lin.shp" matches nothing, so it is logged and no file is written.
        if (sameFileDataSet[0].shapeFileName.indexOf("_lin") > 0) {
            geometry_type = 3;
        } else if (sameFileDataSet[0].shapeFileName.indexOf("_pnt") > 0) {
            geometry_type = 1;
        } else if (sameFileDataSet[0].shapeFileName.indexOf("_dir") > 0) {
            geometry_type = 1;
        } else if (sameFileDataSet[0].shapeFileName.indexOf("_txt") > 0) {
            geometry_type = 1;
        } else {
            ErrorLog.println("DMToShp3Action::process31 not yet shape file name " + sameFileDataSet[0].shapeFileName);
            return;
        }
        SHPData create_shpData;
        // 3 and 1 are the shapefile shape type codes for PolyLine and Point.
        if (geometry_type != 1) {
            create_shpData = createShpData(data_shpfile.getName(), 3, save_shpdir);
        } else {
            create_shpData = createShpData(data_shpfile.getName(), 1, save_shpdir);
        }
        for (int loop = 0; loop < sameFileDataSet.length; loop++) {
            DMElem[] dmElems = sameFileDataSet[loop].getDmElem();
            for (int dmIndex = 0; dmIndex < dmElems.length; ++dmIndex) {
                addElementToShp(dmElems[dmIndex], create_shpData);
            }
        }
        // fromTrial is true when no license was found; its effect lies inside
        // SHPWriteUtil.writeShpFile.
        boolean fromTrial = !hasLicense;
        // No file is written unless at least one live shape was added.
        if (create_shpData.hasAliveShape()) {
            int num_of_records = create_shpData.getRecordCountAlive();
            SHPWriteUtil.writeShpFile(create_shpData, data_shpfile, landReport, "レコード数=" + Fmt.insertComma(num_of_records), fromTrial);
        }
    }

    /**
     * The element's class decides its geometry and the extra attributes it gets; the common
     * attributes follow. The new record is not added for an unknown element class, when the
     * geometry does not match the file type (a polyline routed to a "_pnt" file, for instance), or
     * when no geometry results.
     */
    private void addElementToShp(DMElem dmElem, SHPData shpData) {
        SHPRecord shp_record = shpData.createNewRecord();
        Polyline3d polyline3d = null;
        Point3d point3d = null;
        if (dmElem instanceof DMPolyline) {
            DMPolyline dmPolyline = (DMPolyline)dmElem;
            polyline3d = new Polyline3d(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ());
            // For contours the elevation comes from the first z, and a value of -999 or below
            // counts as no elevation.
            if (DMInfo.isContour(dmPolyline.getClassCode())) {
                double firstZ = dmPolyline.getFirstZ();
                // 標高があるものだけ。
                if (firstZ > -999) shp_record.setAttributeString(FIELD_COORD_Z, Fmt.fmt(firstZ, DECIMAL_COORD_Z));
            }
        } else if (dmElem instanceof DMArc) {
            DMArc dmArc = (DMArc)dmElem;
            // Arcs are approximated as polylines, so they go into polyline files.
            polyline3d = dmArc.getApproxPolyline();
        } else if (dmElem instanceof DMPoint) {
            DMPoint dmPoint = (DMPoint)dmElem;
            point3d = dmPoint.getReferPoint();
        } else if (dmElem instanceof DMDirection) {
            DMDirection dmDirection = (DMDirection)dmElem;
            point3d = dmDirection.getReferPoint();
            // The angle is truncated to an int, so the field's three decimals always stay zero.
            shp_record.setAttributeInt(FIELD_DIRECTION_ANGLE, (int) dmDirection.getAngleDegree());
        } else if (dmElem instanceof DMAnnotation) {
            DMAnnotation dmAnnotation = (DMAnnotation)dmElem;
            point3d = dmAnnotation.getReferPoint();
            shp_record.setAttributeMisc(FIELD_ANNOTATION_KIND, dmAnnotation.getAnnotationKindString(), landReport);
            // Vertical writing is stored as 1 and horizontal writing as 0.
            shp_record.setAttributeInt(FIELD_ANNOTATION_VERT, (dmAnnotation.isTategaki() ? 1 : 0));
            shp_record.setAttributeInt(FIELD_ANNOTATION_DIR, dmAnnotation.getDirectionDegree());
            shp_record.setAttributeInt(FIELD_ANNOTATION_SIZE, dmAnnotation.getTextHeight());
            shp_record.setAttributeInt(FIELD_ANNOTATION_SPACE, dmAnnotation.getTextSpace());
            shp_record.setAttributeInt(FIELD_ANNOTATION_LINE, dmAnnotation.getLineSize());
            shp_record.setAttributeMisc(FIELD_ANNOTATION_DATA, dmAnnotation.getAnnotation(), landReport);
        } else {
            Chk.wrt("DMToShp3Action::process32 unknown dmElem" + dmElem);
            return;
        }
        if (polyline3d != null) {
            if (!shpData.isPoly()) {
                ErrorLog.println("DMToShp3Action::process32 shape is poly");
                return;
            }
            // Record types 1 and 3 (E1 and E4 after the CSV mapping) are reversed when their 2D
            // area is positive, so they are written with non-positive area in Polyline3d's sign
            // convention.
            if ((dmElem.getRecordType() == 1) || (dmElem.getRecordType() == 3)) {
                if (polyline3d.getArea2D() > 0) polyline3d.reverse();
            }
            shp_record.addElement(new SHPPolyline(polyline3d, false, false, shp_record));
        } else if (point3d != null) {
            if (!shpData.isPoint()) {
                ErrorLog.println("DMToShp3Action::process32 shape is point");
                return;
            }
            // Elevation is stored only when z is above -999, but the point always keeps its z.
            if (point3d.z > -999) shp_record.setAttributeMisc(FIELD_COORD_Z, Fmt.fmt(point3d.z, DECIMAL_COORD_Z), landReport);
            double zz = point3d.z;
            shp_record.addElement(new SHPPoint(point3d.x, point3d.y, zz, false, false, shp_record));
        } else {
            Chk.wrt("DMToShp3Action::process32 null polyline3d point3d");
            return;
        }
        // Common attributes are set only after the geometry was accepted, so a rejected element
        // leaves no partial record.
        shp_record.setAttributeInt(FIELD_RECORD_TYPE, dmElem.getRecordType());
        shp_record.setAttributeInt(FIELD_CLASS_CODE, dmElem.getClassCode());
        shp_record.setAttributeInt(FIELD_FIGURE_KIND, dmElem.getFigureKind());
        shp_record.setAttributeMisc(FIELD_PRECISE_KIND, dmElem.getPreciseKind(), landReport);
        shp_record.setAttributeInt(FIELD_SHIFT_KIND, dmElem.getShiftKindValue());
        shp_record.setAttributeInt(FIELD_HIDDEN_KIND, dmElem.getHiddenKind());
        // The attribute string and date are written only when they are not all spaces, with
        // leading spaces removed.
        String atr_strin = dmElem.getAttributeString();
        if (!StringUtil.isAllSpace(atr_strin))
            shp_record.setAttributeMisc(FIELD_ATTRIBUTE_STRING, StringUtil.removeFirstSpace(atr_strin), landReport);
        String date_string = dmElem.getDateGet();
        if (!StringUtil.isAllSpace(date_string)) shp_record.setAttributeMisc(FIELD_DATE_GET, StringUtil.removeFirstSpace(date_string),
                landReport);
        shpData.addRecord(shp_record);
    }

    /**
     * One accepted CSV row plus the DM elements that matched its key, kept in the order they were
     * found across files. compareTo looks only at the file name, ignoring case, so sets that share
     * a file sit next to each other after sorting.
     */
    private class DataSet implements Comparable {
        String[] stringRow;
        String shapeFileName;
        int classCode;
        int figureKind;
        int hiddenKind;
        int recordType;
        ArrayList arrayListDmElem = new ArrayList();
        boolean doneSave = false;

        DataSet(String[] strings, String shape_filename, int class_code, int figure_kind, int hidden_kind, int record_type) {
            stringRow = strings;
            shapeFileName = shape_filename;
            classCode = class_code;
            figureKind = figure_kind;
            hiddenKind = hidden_kind;
            recordType = record_type;
        }

        @Override
        public int compareTo(Object oo) {
            DataSet dataSet = (DataSet)oo;
            return shapeFileName.compareToIgnoreCase(dataSet.shapeFileName);
        }

        void addDmElem(DMElem dmElem) {
            arrayListDmElem.add(dmElem);
        }

        DMElem[] getDmElem() {
            return DMElemUtil.systemArraycopy(arrayListDmElem);
        }
    }

    /**
     * The underscores keep keys such as 1,11,… and 11,1,… apart, because every part is an integer.
     */
    String createKey(int class_code, int figure_kind, int hidden_kind, int record_type) {
        return class_code + "_" + figure_kind + "_" + hidden_kind + "_" + record_type;
    }

    /**
     * Declares the same 17 fields in a fixed order for both point and polyline files, so every
     * output has the same table. decimal_count stays 0 except for DIRECTION and ELEVATION, which
     * get 3. field_index and start_pos are passed zero-filled. today_dir is joined with filename
     * only to form the absolute path.
     */
    private SHPData createShpData(String filename, int shap_type, File today_dir) {
        // This local shadows the landReport field and takes the report from the mediator.
        LandReport landReport = appMediator.getLandReport();
        String field_string[] = new String[17];
        char field_type[] = new char[17];
        int field_size[] = new int[17];
        int decimal_count[] = new int[17];
        int field_index[] = new int[17];
        int start_pos[] = new int[17];
        int ii = 0;
        field_string[ii] = FIELD_RECORD_TYPE;
        field_type[ii] = 'N';
        field_size[ii] = 1;
        ii++;

        field_string[ii] = FIELD_CLASS_CODE;
        field_type[ii] = 'N';
        field_size[ii] = 4;
        ii++;

        field_string[ii] = FIELD_FIGURE_KIND;
        field_type[ii] = 'N';
        field_size[ii] = 2;
        ii++;

        field_string[ii] = FIELD_PRECISE_KIND;
        field_type[ii] = 'N';
        field_size[ii] = 2;
        ii++;

        field_string[ii] = FIELD_ANNOTATION_KIND;
        field_type[ii] = 'N';
        field_size[ii] = 1;
        ii++;

        field_string[ii] = FIELD_SHIFT_KIND;
        field_type[ii] = 'N';
        field_size[ii] = 2;
        ii++;

        field_string[ii] = FIELD_HIDDEN_KIND;
        field_type[ii] = 'N';
        field_size[ii] = 1;
        ii++;

        field_string[ii] = FIELD_ATTRIBUTE_STRING;
        field_type[ii] = 'N';
        field_size[ii] = 7;
        ii++;

        field_string[ii] = FIELD_DATE_GET;
        field_type[ii] = 'N';
        field_size[ii] = 4;
        ii++;

        field_string[ii] = FIELD_DIRECTION_ANGLE;
        field_type[ii] = 'N';
        field_size[ii] = 7;
        // DIRECTION is seven characters wide with three decimals.
        decimal_count[ii] = 3;
        ii++;

        field_string[ii] = FIELD_ANNOTATION_VERT;
        field_type[ii] = 'N';
        field_size[ii] = 1;
        ii++;

        field_string[ii] = FIELD_ANNOTATION_DIR;
        field_type[ii] = 'N';
        field_size[ii] = 7;
        ii++;

        field_string[ii] = FIELD_ANNOTATION_SIZE;
        field_type[ii] = 'N';
        field_size[ii] = 5;
        ii++;

        field_string[ii] = FIELD_ANNOTATION_SPACE;
        field_type[ii] = 'N';
        field_size[ii] = 5;
        ii++;

        field_string[ii] = FIELD_ANNOTATION_LINE;
        field_type[ii] = 'N';
        field_size[ii] = 2;
        ii++;

        field_string[ii] = FIELD_ANNOTATION_DATA;
        // NAME is the only character field and holds up to 254 characters of annotation text.
        field_type[ii] = 'C';
        field_size[ii] = 254;
        ii++;

        field_string[ii] = FIELD_COORD_Z;
        field_type[ii] = 'N';
        field_size[ii] = 11;
        // 標高は全体11桁、小数部3桁
        decimal_count[ii] = 3;
        ii++;

        File chk_shpFile = new File(today_dir, filename);
        return new SHPData(shap_type, chk_shpFile.getName(), chk_shpFile.getAbsolutePath(), field_string, field_type, field_size,
                decimal_count, field_index, start_pos, landReport);
    }
}
