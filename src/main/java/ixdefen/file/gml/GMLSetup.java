/*
 * Holds a static table of base map data types, each with a Japanese name and an optional English
 * name, and uses those names to pick matching GML/XML or shapefile inputs from lists of files or
 * loaded data. initialize must run before getTypeNameJ, getFeatureNameJ, selectMatchXml or
 * selectMatchShp; until then each of these logs through ErrorLog and returns null.
 * isGeographyMarkupLanguage decides by extension and by scanning the first lines whether a file is
 * GML, and listFiles applies that test to a folder. The TYPE constants index the table and
 * TYPE_LENGTH is its size.
 */
package ixdefen.file.gml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.shp.SHPData;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 基盤地図情報の対応表です．
 */

public class GMLSetup extends DefaultHandler {

    // 仕様バージョン
    public static final int SPECIFICATION_2 = 2; // 2008-03-31
    /**
     * Specification codes accepted by getJpgisDate; any other value is logged there and mapped
     * like SPECIFICATION_3.
     */
    public static final int SPECIFICATION_3 = 3; // 2009-05-31

    // 作成要領のタイプ
    public static final int TYPE_GCP = 0;
    /**
     * TYPE values are used directly as indices into the setup table, so they must stay distinct
     * and run contiguously from 0.
     */
    public static final int TYPE_GAIKU_TEN = 1; // 街区点データ
    public static final int TYPE_JISSOKU_TEN = 2;
    public static final int TYPE_DEM_KUKAKU = 3;
    public static final int TYPE_ElevPt = 4;
    public static final int TYPE_Cntr = 5;
    public static final int TYPE_AdmArea = 6;
    public static final int TYPE_AdmBdry = 7;
    public static final int TYPE_AdmPt = 8;
    public static final int TYPE_CommBdry = 9;
    public static final int TYPE_CommPt = 10;
    public static final int TYPE_SBArea = 11;
    public static final int TYPE_SBBdry = 12;
    public static final int TYPE_SBAPt = 13;
    public static final int TYPE_WA = 14;
    public static final int TYPE_WL = 15;
    public static final int TYPE_Cstline = 16;
    public static final int TYPE_LeveeEdge = 17;
    public static final int TYPE_RvrMgtBdry = 18;
    public static final int TYPE_BldA = 19;
    public static final int TYPE_BldL = 20;
    public static final int TYPE_RdEdg = 21;
    public static final int TYPE_RdCompt = 22;
    public static final int TYPE_RdASL = 23;
    public static final int TYPE_RdArea = 24;
    public static final int TYPE_RdSgmtA = 25;
    public static final int TYPE_RdMgtBdry = 26;
    public static final int TYPE_RailCL = 27;
    public static final int TYPE_KENSYOU_TEN = 28;
    public static final int TYPE_HYOUTEI_TEN = 29;
    public static final int TYPE_TIN_POLYGON = 30;
    public static final int TYPE_WStrL = 31;
    public static final int TYPE_WStrA = 32;
    /**
     * Size of the table; every type check rejects values below 0 or at or above this, so a new
     * type needs both a new index and a larger TYPE_LENGTH.
     */
    public static final int TYPE_LENGTH = 33;
    
    // タイプ別設定クラスの配列

    private static GMLSetup[] fgdSetup;

    // メンバ変数

    private String nameJ;
    /**
     * nameJ drives every match; nameE may be null, in which case selectMatchXml matches only
     * through the Japanese name.
     */
    private String nameE;


    // 静的なメソッド

    /**
     * 拡張子に基づいて，基盤地図情報XMLファイルか調べる．
     * キーワードを探す．
     * @param file 調べるファイル
     * @param zipFile 　zipファイルの場合には必要
     * @param zipEntry　調べるZipEntry
     * @return XMLファイルならtrue，それ以外はfalse．
     */

    public static boolean isGeographyMarkupLanguage(File file, ZipFile zipFile, ZipEntry zipEntry) {
        // A .gml name is accepted without reading, a name that is neither .gml nor .xml is
        // rejected, and only .xml names go on to the content scan.
        if (zipEntry != null){
            if (StringUtil.isSameExtension(zipEntry.getName(), "gml") == true)
                return true;
            else if (StringUtil.isSameExtension(zipEntry.getName(), "xml") == false)
                return false;

        } else {
            if (StringUtil.isSameExtension(file.getName(), "gml") == true)
                return true;
            else if (StringUtil.isSameExtension(file.getName(), "xml") == false)
                return false;
        }

        try {
            BufferedReader bfi;
            boolean xmlFound =  false;

            // The zip entry is read only when both the ZipFile and the entry are given; otherwise
            // the plain file is opened.
            if ((zipFile != null) && (zipEntry != null)) {
                InputStream is = zipFile.getInputStream(zipEntry);
                InputStreamReader is0 = new InputStreamReader(is);
                bfi = new BufferedReader(is0);
            } else {
                FileReader fi = new FileReader(file);
                bfi = new BufferedReader(fi);
            }

            // Only the first ten lines are scanned; a "/gml/" path or a "<gml:" tag within them
            // marks the file as GML, so markup that first appears later is not seen.
            for (int i = 0; i < 10; i++) { // 最初の方の行だけ調べればよい
                String line = bfi.readLine();

                if (line == null)
                    break;

                if (line.indexOf("/gml/") >= 0){
                    xmlFound = true;
                    break;
                }
                if (line.indexOf("<gml:") >= 0){
                    xmlFound = true;
                    break;
                }
            }
            bfi.close();

            return xmlFound;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        // A missing or unreadable file counts as not GML instead of raising an error.
        return false;
    }


    // コンストラクタ

    GMLSetup(String nameJ, String nameE) {
        this.nameJ = nameJ;
        this.nameE = nameE;
    }


    /**
     * 初期化.
     */

    public static final void initialize() {
        // Each call replaces the whole table with fresh entries, so running it again is harmless.
        fgdSetup = new GMLSetup[TYPE_LENGTH];

        fgdSetup[TYPE_GCP] =                new GMLSetup("測量の基準点", "GCP");
        // Types built with a null English name can only be matched in selectMatchXml through the
        // Japanese patterns.
        fgdSetup[TYPE_GAIKU_TEN] =          new GMLSetup("街区点", null);
        fgdSetup[TYPE_JISSOKU_TEN] =        new GMLSetup("整備作業用実測点", "SAGYOPT");
        fgdSetup[TYPE_DEM_KUKAKU] =         new GMLSetup("DEM区画", "DEM");
        fgdSetup[TYPE_ElevPt] =             new GMLSetup("標高点", "ElevPt");
        fgdSetup[TYPE_Cntr] =               new GMLSetup("等高線", "Cntr");
        fgdSetup[TYPE_AdmArea] =            new GMLSetup("行政区画", "AdmArea");
        fgdSetup[TYPE_AdmBdry] =            new GMLSetup("行政区画界線", "AdmBdry");
        fgdSetup[TYPE_AdmPt] =              new GMLSetup("行政区画代表点", "AdmPt");
        fgdSetup[TYPE_CommBdry] =           new GMLSetup("町字界線", "CommBdry");
        fgdSetup[TYPE_CommPt] =             new GMLSetup("町字の代表点", "CommPt");
        fgdSetup[TYPE_SBArea] =             new GMLSetup("街区域", "SBArea");
        fgdSetup[TYPE_SBBdry] =             new GMLSetup("街区線", "SBBdry");
        fgdSetup[TYPE_SBAPt] =              new GMLSetup("街区の代表点", "SBAPt");
        fgdSetup[TYPE_WA] =                 new GMLSetup("水域", "WA");
        fgdSetup[TYPE_WL] =                 new GMLSetup("水涯線", "WL");
        fgdSetup[TYPE_Cstline] =            new GMLSetup("海岸線", "Cstline");
        fgdSetup[TYPE_LeveeEdge] =          new GMLSetup("河川堤防表法肩法線", "LeveeEdge");
        fgdSetup[TYPE_RvrMgtBdry] =         new GMLSetup("河川区域界線", "RvrMgtBdry");
        fgdSetup[TYPE_BldA] =               new GMLSetup("建築物", "BldA");
        fgdSetup[TYPE_BldL] =               new GMLSetup("建築物の外周線", "BldL");
        fgdSetup[TYPE_RdEdg] =              new GMLSetup("道路縁", "RdEdg");
        fgdSetup[TYPE_RdCompt] =            new GMLSetup("道路構成線", "RdCompt");
        fgdSetup[TYPE_RdASL] =              new GMLSetup("道路域分割線", "RdASL");
        fgdSetup[TYPE_RdArea] =             new GMLSetup("道路域", "RdArea");
        fgdSetup[TYPE_RdSgmtA] =            new GMLSetup("道路区分面", "RdSgmtA");
        fgdSetup[TYPE_RdMgtBdry] =          new GMLSetup("道路区域界線", "RdMgtBdry");
        fgdSetup[TYPE_RailCL] =             new GMLSetup("軌道の中心線", "RailCL");

        fgdSetup[TYPE_KENSYOU_TEN] =        new GMLSetup("検証点", "KENSYOPT");
        fgdSetup[TYPE_HYOUTEI_TEN] =        new GMLSetup("標定点", null);
        fgdSetup[TYPE_TIN_POLYGON] =        new GMLSetup("図葉調整TINポリゴン", null);

        fgdSetup[TYPE_WStrL] =              new GMLSetup("水部構造物線", "WStrL");
        fgdSetup[TYPE_WStrA] =              new GMLSetup("水部構造物面", "WStrA");

        for (int i = 0; i < TYPE_LENGTH; i++) {
            switch (i) {
            }
        }
    }


    /**
     * データタイプ名（和名）の取り出し.
     * @param type TYPEを指定
     * @return データタイプ名（和名）
     */

    public static final String getTypeNameJ(int type) {
        if (fgdSetup == null) {
            ErrorLog.println("GMLSetup::getTypeNameJ null fgdSetup");
            return null;
        }

        if ((type < 0) || (fgdSetup.length <= type)) {
            ErrorLog.println("GMLSetup::getTypeNameJ type=" + type);
            return null;
        }

        // The bounds check against the table length makes an out-of-range type return null instead
        // of throwing.
        return fgdSetup[type].nameJ;
    }


    /**
     * データタイプ名（和名）の取り出しの列挙.
     * @return データタイプ名（和名）の一覧
     */

    public static String[] getFeatureNameJ() {
        if (fgdSetup == null) {
            ErrorLog.println("GMLSetup::getFeatureNameJ null fgdSetup");
            return null;
        }

        // Position i of the result holds the Japanese name of type i, so the array can be indexed
        // with the TYPE constants.
        String[] w = new String[fgdSetup.length];

        for (int i = 0; i < fgdSetup.length; i++)
            w[i] = fgdSetup[i].nameJ;

        return w;
    }


    /**
     * フォルダ内のファイルリストの取得．
     * XMLファイル以外のファイルは除かれる．
     * @param folder フォルダ
     * @param chkRep 内容について報告する
     * @return xmlファイルの一覧．
     */

    public static final File[] listFiles(File folder, Reportable chkRep) {
        // chkRep is called without a null check on each rejection path, so callers must pass a
        // reporter.
        if (!folder.exists()) {
            chkRep.report(Reportable.WARNING,
                    "フォルダ[" + folder.getAbsolutePath() + "]がありません");

            return null;
        }

        if (!folder.isDirectory()) {
            chkRep.report(Reportable.WARNING,
                    "[" + folder.getAbsolutePath() + "]はフォルダではありません");

            return null;
        }

        // ファイルのリスト

        File file[] = folder.listFiles();

        // An empty folder, or a listing that returns null, is reported and yields null rather than
        // an empty array.
        if ((file == null) || (file.length == 0)) {
            chkRep.report(Reportable.WARNING,
                    "フォルダ[" + folder.getAbsolutePath() + "]にファイルがありません");

            return null;
        }

        ArrayList listXML = new ArrayList(file.length);

        for (int i = 0; i < file.length; i++) {
            // Passing null for both zip arguments makes the test use the file's own name and
            // contents.
            if (isGeographyMarkupLanguage(file[i], null, null))
                listXML.add(file[i]);
        }

        int numXML = listXML.size();

        // Null, not an empty array, signals that no file passed the GML test, so callers must
        // check for null.
        if (numXML == 0) {
            chkRep.report(Reportable.WARNING,
                    "フォルダ[" + folder.getAbsolutePath() + "]に基盤地図情報XMLファイルがありません");

            return null;
        }

        // toArray returns Object[], so the elements are copied into a typed File array.
        Object[] xml0 = listXML.toArray();
        File[] returnXML = new File[numXML];

        System.arraycopy(xml0, 0, returnXML, 0, numXML);

        return returnXML;
    }

    /**
     * 設定された名称にふさわしいXMLがあるかを調べる．
     * アンダーバーでつながれていることを条件とする．
     * @param type TYPEを指定
     * @param file ファイルリスト
     * @return ターゲットのXMLファイルの抽出結果
     */

    public static final File[] selectMatchXml(int type, File[] file) {
        if (fgdSetup == null) {
            ErrorLog.println("GMLSetup::selectMatchXml(File) null fgdSetup");

            return null;
        }

        if ((type < 0) || (fgdSetup.length <= type)) {
            ErrorLog.println("GMLSetup::selectMatchXml(File) type=" + type);

            return null;
        }

        if (file == null)
            return null;

        // J1 and E1 start as copies so that a null name leaves both of its patterns null and those
        // tests are skipped.
        String strictNameJ0 = fgdSetup[type].nameJ;
        String strictNameJ1 = strictNameJ0;
        String strictNameE0 = fgdSetup[type].nameE;
        String strictNameE1 = strictNameE0;

        // 和名による名称（半角・全角のアンダーバー）

        if (strictNameJ0 != null) {
            // Japanese patterns need the name between an ASCII or full-width underscore and a
            // trailing 0; for 標高点 they are _標高点0 and ＿標高点0.
            strictNameJ0 = "_" + strictNameJ0 + "0";
            strictNameJ1 = "＿" + strictNameJ1 + "0";
        }

        // 英名による名称

        if (strictNameE0 != null) {
            // English patterns need the name after a hyphen and followed by a hyphen or 25000; for
            // DEM they are -DEM- and -DEM25000.
            strictNameE0 = "-" + strictNameE0 + "-";
            strictNameE1 = "-" + strictNameE1 + "25000";
        }

        // 処理本体

        ArrayList  listXML = new ArrayList(file.length);

        for (int i = 0; i < file.length; i++) {
            String nameFile = file[i].getName();

            // Each pattern is a substring test anywhere in the name, and a file is added once even
            // when several patterns hit.
            if (((strictNameJ0 != null) && (nameFile.indexOf(strictNameJ0) >= 0)) ||
                    ((strictNameJ1 != null) && (nameFile.indexOf(strictNameJ1) >= 0)) ||
                    ((strictNameE0 != null) && (nameFile.indexOf(strictNameE0) >= 0)) ||
                    ((strictNameE1 != null) && (nameFile.indexOf(strictNameE1) >= 0))) {
                listXML.add(file[i]);
            }
        }

        // systemArrayCopyによる配列のコピー

        int numXML = listXML.size();

        // No match returns null rather than an empty array.
        if (numXML == 0)
            return null;

        Object[] xml0 = listXML.toArray();
        File[] returnXML = new File[numXML];

        System.arraycopy(xml0, 0, returnXML, 0, numXML);

        return returnXML;
    }


    /**
     * 設定された名称にふさわしいXMLがあるかを調べる．
     * アンダーバーでつながれていることを条件とする．
     * @param type TYPEを指定
     * @param jpgisData 検索対象のデータ
     * @return ターゲットのXMLファイルの抽出結果
     */

    public static final JPGISData[] selectMatchXml(int type, JPGISData[] jpgisData) {
        if (fgdSetup == null) {
            ErrorLog.println("GMLSetup::selectMatchXml(JPGISData) null fgdSetup");

            return null;
        }

        if ((type < 0) || (fgdSetup.length <= type)) {
            ErrorLog.println("GMLSetup::selectMatchXml(JPGISData) type=" + type);

            return null;
        }

        if (jpgisData == null)
            return null;

        // Same pattern building as the File overload, applied to each JPGISData file name instead.
        String strictNameJ0 = fgdSetup[type].nameJ;
        String strictNameJ1 = strictNameJ0;
        String strictNameE0 = fgdSetup[type].nameE;
        String strictNameE1 = strictNameE0;

        // 和名による名称（半角・全角のアンダーバー）

        if (strictNameJ0 != null) {
            strictNameJ0 = "_" + strictNameJ0 + "0";
            strictNameJ1 = "＿" + strictNameJ1 + "0";
        }

        // 英名による名称

        if (strictNameE0 != null) {
            strictNameE0 = "-" + strictNameE0 + "-";
            strictNameE1 = "-" + strictNameE1 + "25000";
        }

        // 処理本体

        ArrayList  listXML = new ArrayList(jpgisData.length);

        for (int i = 0; i < jpgisData.length; i++) {
            // The name is used without a null check, so every element needs a non-null file name.
            String nameFile = jpgisData[i].getFileName();

            if (((strictNameJ0 != null) && (nameFile.indexOf(strictNameJ0) >= 0)) ||
                    ((strictNameJ1 != null) && (nameFile.indexOf(strictNameJ1) >= 0)) ||
                    ((strictNameE0 != null) && (nameFile.indexOf(strictNameE0) >= 0)) ||
                    ((strictNameE1 != null) && (nameFile.indexOf(strictNameE1) >= 0))) {
                listXML.add(jpgisData[i]);
            }
        }

        // systemArrayCopyによる配列のコピー

        int numXML = listXML.size();

        if (numXML == 0)
            return null;

        Object[] xml0 = listXML.toArray();
        JPGISData[] returnXML = new JPGISData[numXML];

        System.arraycopy(xml0, 0, returnXML, 0, numXML);

        return returnXML;
    }


    /**
     * Maps a specification code to its date text; an unknown code is logged and falls back to the
     * SPECIFICATION_3 value.
     */
    static String getJpgisDate(int specification) {
        String strict;

        switch (specification) {
            case GMLSetup.SPECIFICATION_2: strict = "2008-03-31"; break;
            case GMLSetup.SPECIFICATION_3: strict = "2009-05-31"; break;

            default:
                ErrorLog.println("GMLSetup::getJpgisDate unknown specification=" + specification);

                return "2009-05-31";
        }

        return strict;
    }


    /**
     * 設定された名称にふさわしいShapeFileがあるかを調べる．
     * アンダーバーでつながれていることを条件とする．
     * @param type TYPEを指定
     * @param file 検索対象ファイル
     * @return ターゲットのShapeFileの抽出結果
     */

    public static final File[] selectMatchShp(int type, File[] file) {
        if (fgdSetup == null) {
            ErrorLog.println("GMLSetup::selectMatchShp(File) null fgdSetup");

            return null;
        }

        if ((type < 0) || (fgdSetup.length <= type)) {
            ErrorLog.println("GMLSetup::selectMatchShp(File) type=" + type);

            return null;
        }

        if ((file == null) || (file.length == 0)) {
            return null;
        }

        ArrayList  listXML = new ArrayList(file.length);

        // ピッタリ指定のもの

        String strictName = fgdSetup[type].nameJ + ".shp";

        // Exact pass: the whole file name must equal the Japanese name plus .shp, ignoring case,
        // as in 道路縁.shp.
        for (int i = 0; i < file.length; i++) {
            if (strictName.compareToIgnoreCase(file[i].getName()) == 0) {
                Chk.wrt("GMLSetup::selectMatchShp(File) " + strictName);

                listXML.add(file[i]);
            }
        }

        // 先頭で一致したものも抽出する

        strictName = fgdSetup[type].nameJ + "_";

        // Prefix pass: names starting with the Japanese name and an underscore, such as
        // 道路縁_01.shp, must also pass the shp extension test; an exact-match name has a dot right
        // after the Japanese name, so the two passes never add the same file.
        for (int i = 0; i < file.length; i++) {
            String nameFile = file[i].getName();

            if ((nameFile.indexOf(strictName) == 0) &&
                    StringUtil.isSameExtension(file[i].getName(), ".shp")) {

                Chk.wrt("GMLSetup::selectMatchShp(File) prefix " + file[i].getName());
                listXML.add(file[i]);
            }
        }

        // Null is returned when neither pass finds a file.
        if (listXML.isEmpty()) {
            return null;
        }

        // systemArrayCopyによる配列のコピー

        Object[] xml0 = listXML.toArray();
        File[] returnXML = new File[xml0.length];

        System.arraycopy(xml0, 0, returnXML, 0, xml0.length);

        return returnXML;
    }


    /**
     * 設定された名称にふさわしいShapeFileがあるかを調べる．
     * アンダーバーでつながれていることを条件とする．
     * @param type TYPEを指定
     * @param shpData 検索対象のデータ
     * @return ターゲットのShapeFileの抽出結果
     */

    public static final SHPData[] selectMatchShp(int type, SHPData[] shpData) {
        if (fgdSetup == null) {
            ErrorLog.println("GMLSetup::selectMatchShp(SHPData) null fgdSetup");

            return null;
        }

        if ((type < 0) || (fgdSetup.length <= type)) {
            ErrorLog.println("GMLSetup::selectMatchShp(SHPData) type=" + type);

            return null;
        }

        if ((shpData == null) || (shpData.length == 0)) {
            return null;
        }

        ArrayList  listXML = new ArrayList(shpData.length);

        // ピッタリ指定のもの

        String strictName = fgdSetup[type].nameJ + ".shp";

        for (int i = 0; i < shpData.length; i++) {
            // Same case-insensitive exact test as the File overload, applied to each SHPData file
            // name.
            if (strictName.compareToIgnoreCase(shpData[i].getFileName()) == 0)
                listXML.add(shpData[i]);
        }

        // 先頭で一致したものも抽出する

        strictName = fgdSetup[type].nameJ + "_";

        for (int i = 0; i < shpData.length; i++) {
            String nameFile = shpData[i].getFileName();

            // Unlike the File overload, this prefix pass applies no extension test, so any name
            // beginning with the Japanese name and an underscore is taken.
            if (nameFile.indexOf(strictName) == 0){
                listXML.add(shpData[i]);
            }
        }

        if (listXML.isEmpty()) {
            return null;
        }

        // systemArrayCopyによる配列のコピー

        Object[] xml0 = listXML.toArray();
        // The collected entries are copied from Object[] into a typed SHPData array.
        SHPData[] returnXML = new SHPData[xml0.length];

        System.arraycopy(xml0, 0, returnXML, 0, xml0.length);

        return returnXML;
    }
}
