/*
 * Builds a CSV of old-sheet sub-compartments whose rinpan/shouhan pair no longer appears among the
 * NAME_KYU_RINPAN/NAME_KYU_SHOUHAN values of a second, new shapefile, listing for each one the new
 * records whose polygons overlap it. actionPerformed needs at least two loaded shapefiles and has
 * the dialog pick the old and new one, then spawn runs the work on a separate thread. process0
 * handles the wait cursor, the progress monitor and running out of memory, and process1 handles
 * the start and end reports. process2 builds a lookup table and a bounding-box index from the new
 * sheet, walks the old records, sorts the missing ones and hands them to saveCsvFile. The loops
 * update the inherited measure fields, which the monitor created in process0 can read.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class ForestAkitaNewOldCsvAction extends MeasurableAction
{
    /**
     * Serves as the menu label, the dialog title and the prefix of every report and status
     * message.
     */
    private static final String MENU_NAME = "秋田県新旧対応表作成";
    /**
     * Passed as the third argument of the RectChecker built in createRectChecker.
     */
    private static final int RECTANGLE_PER_TILE = 30;
    private static final String NAME_CITY = "市町村";
    private static final String NAME_RINPAN = "林班";
    private static final String NAME_SHOUHAN = "小班";
    private static final String NAME_EDABAN = "枝番";
    private static final String NAME_OWNER = "所有者氏名";
    /**
     * Together with the next constant, this is a field the new shapefile must have; createHashMap
     * stops with a warning if either is missing.
     */
    private static final String NAME_KYU_RINPAN = "旧林班";
    private static final String NAME_KYU_SHOUHAN = "旧小班番号";

    private AppMediator m_appMediator;
    /**
     * Created on first use and reused afterwards; saveCsvFile later reads the output path from it,
     * so it must have been shown and accepted first.
     */
    private ForestAkitaNewOldCsvDialog m_forestAkitaNewOldCsvDialog;

    public ForestAkitaNewOldCsvAction(AppMediator appMediator)
    {
        super(MENU_NAME + "...");
        m_appMediator = appMediator;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Called before any early return, so every invocation starts from freshly initialized
        // measurement state.
        super.measureInitialize();

        SHPData[] shpDataArray = m_appMediator.getShpDataArray(false);
        // A null array and an array with fewer than two entries both end here with a warning,
        // because an old and a new sheet are both needed.
        if (shpDataArray == null) {
            m_appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        }
        if (shpDataArray.length < 2) {
            m_appMediator.showWarningDialog(MENU_NAME, "旧小班と新小班のシェープファイルが必要です");
            return;
        }
        // Indexes match shpDataArray, so the indexes the dialog returns can be used directly on it
        // below.
        String[] fileNames = new String[shpDataArray.length];
        for (int i=0; i<shpDataArray.length; i++) {
            fileNames[i] = shpDataArray[i].getFileName();
        }

        LandFrame landFrame = m_appMediator.getLandFrame();
        // On the first call the dialog is also packed and centred on the frame; later calls only
        // refresh its file list.
        if (m_forestAkitaNewOldCsvDialog == null) {
            m_forestAkitaNewOldCsvDialog = new ForestAkitaNewOldCsvDialog(MENU_NAME, m_appMediator);
            m_forestAkitaNewOldCsvDialog.initialize(fileNames);
            m_forestAkitaNewOldCsvDialog.pack();
            m_forestAkitaNewOldCsvDialog.setLocationToCenter(landFrame);
        }
        else
            m_forestAkitaNewOldCsvDialog.initialize(fileNames);

        m_forestAkitaNewOldCsvDialog.show();
        // Nothing runs unless the dialog reports OK.
        if (!m_forestAkitaNewOldCsvDialog.isOK())
            return;

        SHPData shpDataOld = shpDataArray[m_forestAkitaNewOldCsvDialog.getIndexOld()];
        SHPData shpDataNew = shpDataArray[m_forestAkitaNewOldCsvDialog.getIndexNew()];

        // Clears the status bar and brings the report panel forward before the worker thread
        // starts writing to them.
        m_appMediator.messageToStatusbar(null);
        m_appMediator.popReportPanel();

        /* 時間計測付きスレッド起動。 */
        spawn(shpDataOld, shpDataNew);
    }

    /**
     * Copies the arguments into final locals so the anonymous Runnable can capture them; the work
     * runs on a new thread, so the calling thread returns at once.
     */
    private void spawn(SHPData shpDataOld, SHPData shpDataNew)
    {
        final SHPData _shpDataOld = shpDataOld;
        final SHPData _shpDataNew = shpDataNew;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                process0(_shpDataOld, _shpDataNew);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Only OutOfMemoryError is caught here; in every case the finally block restores the cursor
     * and sets measureProcessDone so the monitor can see the run has ended.
     */
    private void process0(SHPData shpDataOld, SHPData shpDataNew)
    {
        LandFrame landFrame = m_appMediator.getLandFrame();
        Cursor oldCursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            // The monitor receives this action, whose measure fields process2 and createHashMap
            // update while they loop.
            MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
            monitorMulti.spawn(m_appMediator.getLandFrame());
            process1(shpDataOld, shpDataNew);
        }
        catch (OutOfMemoryError err) {
            // メモリーが不足したようだ。
            System.gc();
            LandReport landReport = m_appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            m_appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        finally {
            landFrame.setCursor(oldCursor);
            measureProcessDone = true;
        }
    }

    /**
     * The redraw and the final timing and memory report happen even when process2 returns early
     * after a warning.
     */
    private void process1(SHPData shpDataOld, SHPData shpDataNew)
    {
        Performance performance = new Performance();
        LandReport landReport = m_appMediator.getLandReport();

        // 処理開始。
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        m_appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // The CheckInfo passed to process2 is handed to the mediator afterwards; the
        // checked-coordinates panel pops up only if it holds entries.
        CheckInfo checkInfo = new CheckInfo(10000);
        process2(shpDataOld, shpDataNew, checkInfo);
        m_appMediator.draw2D();
        m_appMediator.updateDraw();

        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

        m_appMediator.messageToStatusbar(MENU_NAME + "終了");

        m_appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
        if (checkInfo.size() > 0)
            m_appMediator.popCoordListPanelChecked();
        m_appMediator.showReportLastRow();
    }

    /**
     * Each early return below shows a warning, except the one taken when no old record has gone
     * missing, which only writes the two counts to the report.
     */
    private void process2(SHPData shpDataOld, SHPData shpDataNew, CheckInfo checkInfo)
    {
        LandReport landReport = m_appMediator.getLandReport();

        // 旧小班のポリゴンが存在しなければ何もしない。
        SHPRecord[] shpRecordArrayOld = shpDataOld.getRecordArrayAlive();
        if (shpRecordArrayOld == null) {
            m_appMediator.showWarningDialog(MENU_NAME, "旧小班のポリゴンがありません");
            return;
        }

        // レコード属性に林班と小班が存在するかチェックする。
        DBFData dbfData = shpDataOld.getDbfData();
        // Both fields must exist before getColumnIndex is used, so the column lookups below never
        // see an absent name.
        if (!dbfData.hasFieldName(NAME_RINPAN)) {
            m_appMediator.showWarningDialog(MENU_NAME, "旧小班シェープファイルに属性[" + NAME_RINPAN + "]がありません");
            return;
        }
        if (!dbfData.hasFieldName(NAME_SHOUHAN)) {
            m_appMediator.showWarningDialog(MENU_NAME, "旧小班シェープファイルに属性[" + NAME_SHOUHAN + "]がありません");
            return;
        }

        // 林班と小班の列を決定する。
        int columnRinpanOld = dbfData.getColumnIndex(NAME_RINPAN);
        int columnShouhanOld = dbfData.getColumnIndex(NAME_SHOUHAN);

        // 新小班の旧林班と旧小班番号のハッシュテーブルを作る。
        HashMap hashMapRinpanShouhan = createHashMap(shpDataNew);
        if (hashMapRinpanShouhan == null)
            return;

        // 新小班を探すためのRectChecker作成。
        RectChecker rectChecker = createRectChecker(shpDataNew);

        // 旧小班のレコードを巡回する。
        int countGone = 0;
        int countAlive = 0;
        ArrayList<DataSet> arrayListDataSet = new ArrayList<>(shpRecordArrayOld.length);
        measureString0 = "旧小班のチェック";
        measureCountAll = shpRecordArrayOld.length;
        // For example, with a table of {12: {1, 2}}, an old record with rinpan 12 and shouhan 3
        // counts as gone and gets a DataSet, while rinpan 12 and shouhan 2 counts as alive.
        for (int i=0; i<shpRecordArrayOld.length; i++) {
            measureCountCurrent = i;

            // 旧小班の林班・小班が、新小班の旧林班・旧小班番号に存在するかチェックする。
            int rinpan = shpRecordArrayOld[i].getAttributeInt(columnRinpanOld);
            int shouhan = shpRecordArrayOld[i].getAttributeInt(columnShouhanOld);
            if (isSameRinpanShouhan(rinpan, shouhan, hashMapRinpanShouhan))
                countAlive++;
            else {
                countGone++;
                // 旧小班と重なる新小班の林班・小班を取得する。
                ArrayList overlapRinpanShouhan = getOverlapRinpanShouhan(shpRecordArrayOld[i], rectChecker);
                arrayListDataSet.add(new DataSet(shpRecordArrayOld[i], rinpan, shouhan, overlapRinpanShouhan));
            }
        }
        landReport.report(Reportable.REPORT, "消えていない旧小班の数=" + countAlive);
        landReport.report(Reportable.REPORT, "消えた旧小班の数=" + countGone);

        // 消えた小班がなければ終了。
        if (countGone == 0)
            return;

        // arrayListDataSetをソートする。
        Object[] objectArray = arrayListDataSet.toArray();
        DataSet[] dataSetArray = new DataSet[objectArray.length];
        System.arraycopy(objectArray, 0, dataSetArray, 0, objectArray.length);
        Arrays.sort(dataSetArray);

        saveCsvFile(dataSetArray);
    }

    /**
     * The bounding-box query is a coarse filter, and an exact polygon intersection then confirms
     * each candidate. The result holds one string per overlapping new record, each starting with a
     * comma so it can be appended straight after the last fixed CSV column. Returns null when no
     * box or no polygon overlaps.
     */
    private ArrayList getOverlapRinpanShouhan(SHPRecord shpRecord, RectChecker rectChecker)
    {
        Rect2d rect = shpRecord.getBoundingBox();

        // 矩形内のデータを探す。
        ArrayList arrayListResultRect = new ArrayList(100);
        // Each hit is a Rect2s whose source is the SHPRecord that createRectChecker registered
        // with its box.
        int countDetected = rectChecker.getRectByRectangle(rect.minX, rect.minY, rect.maxX, rect.maxY, arrayListResultRect);
        if (countDetected == 0)
            return null;

        // 旧小班のポリゴン外周を作成する。
        PolygonOutside[] polygonOutsideOld = shpRecord.createPolygonOutside();

        // 旧小班と新小班が重なる場合、新小班の林班・小班を記録する。
        ArrayList arrayListStr = new ArrayList(countDetected);
        for (int i=0; i<countDetected; i++) {
            // 旧小班の要素と新小班の要素を重ね合わせた結果。
            SHPRecord shpRecordNew = (SHPRecord)((Rect2s)arrayListResultRect.get(i)).getSource();
            // The old polygon outline is built once, before the loop, and intersected with each
            // candidate's outline in turn.
            Polyline3d[] polyline3dArray = PolygonAreaUtil.getIntersection(polygonOutsideOld, shpRecordNew.createPolygonOutside());

            //重なった面積があれば、新小班の林班、小班、枝番を追加する。
            if (polyline3dArray != null && polyline3dArray.length != 0) {
                // These attributes are read from the new record by name with NAME_RINPAN,
                // NAME_SHOUHAN and NAME_EDABAN, not from the NAME_KYU fields used for the lookup
                // table.
                arrayListStr.add("," + shpRecordNew.getAttributeInt(NAME_RINPAN)
                                  + "," + shpRecordNew.getAttributeInt(NAME_SHOUHAN)
                                  + "," + shpRecordNew.getAttributeInt(NAME_EDABAN));
            }
        }

        // 重なる小班が無かった場合はnullを戻す。
        if (arrayListStr.size() == 0)
            return null;

        return arrayListStr;
    }

    /**
     * Two-level lookup: false when the rinpan key is absent, or when its set does not contain the
     * shouhan; for example, with {7: {4}}, (7, 4) gives true and (7, 5) or (8, 4) give false.
     */
    private boolean isSameRinpanShouhan(int rinpan, int shouhan, HashMap hashMapRinpanShouhan)
    {
        HashSet hashSetShouhan = (HashSet)hashMapRinpanShouhan.get(new Integer(rinpan));
        if (hashSetShouhan == null)
            return false;
        if (hashSetShouhan.contains(new Integer(shouhan)))
            return true;

        return false;
    }

    /**
     * Maps each old rinpan number to the set of old shouhan numbers that the new records carry in
     * their NAME_KYU fields; repeated pairs collapse into one set entry.
     */
    private HashMap createHashMap(SHPData shpData)
    {
        m_appMediator.getLandReport();

        // 新小班のポリゴンが存在しなければ何もしない。
        SHPRecord[] shpRecordArrayNew = shpData.getRecordArrayAlive();
        if (shpRecordArrayNew == null) {
            m_appMediator.showWarningDialog(MENU_NAME, "新小班のポリゴンがありません");
            return null;
        }

        // レコード属性に旧林班、旧小班番号が存在するかチェックする。
        DBFData dbfData = shpData.getDbfData();
        if (!dbfData.hasFieldName(NAME_KYU_RINPAN)) {
            m_appMediator.showWarningDialog(MENU_NAME, "新小班シェープファイルに属性[" + NAME_KYU_RINPAN + "]がありません");
            return null;
        }
        if (!dbfData.hasFieldName(NAME_KYU_SHOUHAN)) {
            m_appMediator.showWarningDialog(MENU_NAME, "新小班シェープファイルに属性[" + NAME_KYU_SHOUHAN + "]がありません");
            return null;
        }

        // 旧林班、旧小班番号の列を決定する。
        int columnRinpanNew = dbfData.getColumnIndex(NAME_KYU_RINPAN);
        int columnShouhanNew = dbfData.getColumnIndex(NAME_KYU_SHOUHAN);

        // 新小班の旧林班・旧小班番号の集合のハッシュを作成する。
        HashMap hashMapRinpanShouhan = new HashMap(100);
        measureString0 = "新小班の検索テーブル作成";
        measureCountAll = shpRecordArrayNew.length;
        for (int i=0; i<shpRecordArrayNew.length; i++) {
            measureCountCurrent = i;
            int rinpan = shpRecordArrayNew[i].getAttributeInt(columnRinpanNew);
            int shouhan = shpRecordArrayNew[i].getAttributeInt(columnShouhanNew);

            Integer integerRinpan = new Integer(rinpan);
            Integer integerShouhan = new Integer(shouhan);
            HashSet hashSetShouhan = (HashSet)hashMapRinpanShouhan.get(integerRinpan);
            // The first time a rinpan value is seen, an empty set with initial capacity 1000 is
            // created and stored for it.
            if (hashSetShouhan == null) {
                hashSetShouhan = new HashSet(1000);
                hashMapRinpanShouhan.put(integerRinpan, hashSetShouhan);
            }
            hashSetShouhan.add(integerShouhan);
        }
        // The table can only be empty when the alive record array has length zero; in that case
        // null is returned without a warning.
        if (hashMapRinpanShouhan.isEmpty())
            return null;
        return hashMapRinpanShouhan;
    }

    /**
     * Registers the bounding box of every alive new record in a grid over the file's extent, with
     * the record itself as payload, so that getOverlapRinpanShouhan can get the records back from
     * a query.
     */
    private RectChecker createRectChecker(SHPData shpData)
    {
        SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
        if (shpRecordArray == null) {
            m_appMediator.showWarningDialog(MENU_NAME, shpData.getFileName() + "にレコードがありません");
            return null;
        }
        Rect2d rectFile = (Rect2d)shpData.getFileRect().clone();

        RectChecker rectChecker = new RectChecker(rectFile, shpRecordArray.length, RECTANGLE_PER_TILE);
        for (int i=0; i<shpRecordArray.length; i++) {
            Rect2d saveRect = shpRecordArray[i].getBoundingBox();
            rectChecker.addRect(saveRect.minX, saveRect.minY, saveRect.maxX, saveRect.maxY, shpRecordArray[i]);
        }

        return rectChecker;
    }

    /**
     * Writes a header line, then one row per DataSet in sorted order: city code, city name (empty
     * when ForestCode returns null), old rinpan, shouhan and edaban, the two address attributes,
     * then the overlap strings.
     */
    private void saveCsvFile(DataSet[] dataSetArray)
    {
        LandReport landReport = m_appMediator.getLandReport();

        // 市町村コードを市町村名に変換するクラス。
        ForestCode forestCode = new ForestCode(null, null, null, null,
                                               null, null, null, null,
                                               null, null, null, landReport);

        // 拡張子をcsvとしてファイル名を取得する。
        String csvPath = StringUtil.appendExtension(m_forestAkitaNewOldCsvDialog.getCsvNewOld(), "csv", true);

        try {
            // PrintStream does not throw on write errors, so only a failure to open the file
            // reaches the catch below.
            FileOutputStream fos = new FileOutputStream(csvPath);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            PrintStream ps = new PrintStream(bos);

            // 項目名を書き込む。
            ps.println("市町村コード,市町村名,旧林班,旧小班,旧枝番,大字,字,新小班の林班,新小班の小班,新小班の枝番,以下新小班の林班・小班・枝番の繰り返し");

            for (int i=0; i<dataSetArray.length; i++) {
                // 市町村コードと市町村名を書き込む。
                SHPRecord shpRecord = dataSetArray[i].shpRecordOld;
                int cityId = shpRecord.getAttributeInt(NAME_CITY);
                String cityName = forestCode.getCityPrefString(cityId);
                ps.print(cityId + ",");
                ps.print((cityName != null? cityName : "") + ",");
                // 旧林班・小班・枝番を書く。
                ps.print(dataSetArray[i].rinpan + ",");
                ps.print(dataSetArray[i].shouhan + ",");
                ps.print(dataSetArray[i].edaban + ",");
                // 大字と字を書く。
                ps.print(shpRecord.getAttributeString("大字") + ",");
                ps.print(shpRecord.getAttributeString("字"));

                // A null list means no new record overlaps, so the row ends after the address
                // column.
                if (dataSetArray[i].arrayListStr == null) {
                    ps.println();
                    continue;
                }

                Object[] objectArray = dataSetArray[i].arrayListStr.toArray();
                // まとめてソートする。
                Arrays.sort(objectArray);
                for (int j=0; j<objectArray.length; j++) {
                    ps.print(objectArray[j]);
                }
                ps.println();
            }
            ps.close();
            landReport.report(Reportable.REPORT, csvPath + "を保存しました");
        }
        catch (FileNotFoundException e) {
            landReport.report(Reportable.WARNING, csvPath + "を開くことができません");
            return;
        }
    }

    /**
     * One old record whose pair is missing from the new sheet. The edaban is read from that record
     * at construction so that sorting needs no further attribute lookups. arrayListStr is null
     * when nothing overlaps.
     */
    private class DataSet implements Comparable
    {
        int rinpan;
        int shouhan;
        int edaban;
        SHPRecord shpRecordOld;
        ArrayList arrayListStr;

        DataSet(SHPRecord shpRecordOld, int rinpan, int shouhan, ArrayList arrayListStr)
        {
            this.rinpan = rinpan;
            this.shouhan = shouhan;
            this.edaban = shpRecordOld.getAttributeInt(NAME_EDABAN);
            this.shpRecordOld = shpRecordOld;
            this.arrayListStr = arrayListStr;
        }

        /**
         * Compares rinpan, then shouhan, then edaban; for example (5, 2, 0) against (5, 3, 1)
         * gives -1 at the shouhan step. Equal triples give 0, and because Arrays.sort on objects
         * is stable, such rows keep the order in which the walk produced them.
         */
        @Override
        public int compareTo(Object o)
        {
            DataSet p = (DataSet)o;

            if (this.rinpan < p.rinpan)
                return -1;
            if (this.rinpan > p.rinpan)
                return 1;
            if (this.shouhan < p.shouhan)
                return -1;
            if (this.shouhan > p.shouhan)
                return 1;
            if (this.edaban < p.edaban)
                return -1;
            if (this.edaban > p.edaban)
                return 1;

            return 0;
        }
    }
}
