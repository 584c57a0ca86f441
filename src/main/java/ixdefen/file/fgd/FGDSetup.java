/*
 * Classifies Fundamental Geospatial Data (基盤地図情報) files by feature type. It holds one static table
 * of FGDSetup entries, indexed by the TYPE_ constants, with a Japanese label and an optional
 * English file-name token for each entry. initialize must run first: every lookup and selector
 * logs and returns null while the table is unset. A typical flow is listFiles, which keeps the
 * direct children of a folder whose header names an FGD schema. The selectMatchXml or
 * selectMatchShp overloads then narrow a file or data list to one feature type by testing name
 * patterns built from that type's table entry.
 */
package ixdefen.file.fgd;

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
 * 基盤地図情報のこまごまとした情報群
 */
public class FGDSetup extends DefaultHandler {

    /** 基盤地図情報 仕様 2 */
    public static final int SPECIFICATION_2 = 2;
    /** 基盤地図情報 仕様 3 */
    public static final int SPECIFICATION_3 = 3;

    /** 測量の基準点 */
    public static final int TYPE_GCP = 0;
    /** 街区点 */
    public static final int TYPE_GAIKU_TEN = 1;
    /** 実測点 */
    public static final int TYPE_JISSOKU_TEN = 2;
    /** DEM区画 */
    public static final int TYPE_DEM_KUKAKU = 3;
    /** 標高点 */
    public static final int TYPE_ElevPt = 4;
    /** 等高線 */
    public static final int TYPE_Cntr = 5;
    /** 行政区画 */
    public static final int TYPE_AdmArea = 6;
    /** 行政区画界線 */
    public static final int TYPE_AdmBdry = 7;
    /** 行政区画代表点 */
    public static final int TYPE_AdmPt = 8;
    /** 町字界線 */
    public static final int TYPE_CommBdry = 9;
    /** 町字の代表点 */
    public static final int TYPE_CommPt = 10;
    /** 街区域 */
    public static final int TYPE_SBArea = 11;
    /** 街区線 */
    public static final int TYPE_SBBdry = 12;
    /** 街区の代表点 */
    public static final int TYPE_SBAPt = 13;
    /** 水域 */
    public static final int TYPE_WA = 14;
    /** 水涯線 */
    public static final int TYPE_WL = 15;
    /** 海岸線 */
    public static final int TYPE_Cstline = 16;
    /** 河川堤防表法肩法線 */
    public static final int TYPE_LeveeEdge = 17;
    /** 河川区域界線 */
    public static final int TYPE_RvrMgtBdry = 18;
    /** 建築物 */
    public static final int TYPE_BldA = 19;
    /** 建築物の外周線 */
    public static final int TYPE_BldL = 20;
    /** 道路縁 */
    public static final int TYPE_RdEdg = 21;
    /** 道路構成線 */
    public static final int TYPE_RdCompt = 22;
    /** 道路域分割線 */
    public static final int TYPE_RdASL = 23;
    /** 道路域 */
    public static final int TYPE_RdArea = 24;
    /** 道路区分面 */
    public static final int TYPE_RdSgmtA = 25;
    /** 道路区域界線 */
    public static final int TYPE_RdMgtBdry = 26;
    /** 軌道の中心線 */
    public static final int TYPE_RailCL = 27;
    /** 検証点 */
    public static final int TYPE_KENSYOU_TEN = 28;
    /** 標定点 */
    public static final int TYPE_HYOUTEI_TEN = 29;
    /** 図葉調整TINポリゴン */
    public static final int TYPE_TIN_POLYGON = 30;
    /** 水部構造物線 */
    public static final int TYPE_WStrL = 31;
    /** 水部構造物面 */
    public static final int TYPE_WStrA = 32;

    /** 地物種別の数 */
    public static final int TYPE_LENGTH = 33;

    /** 表示用日本語 */
    private String nameJ;
    /** 標準ファイル名英語 */
    private String nameE;

    /** 小さなfgdを作成するためのコンストラクタ */
    FGDSetup(String nameJ, String nameE) {
        // Every entry registered in initialize passes a non-null nameJ. The shp selectors rely on
        // this, because they concatenate it without a null check.
        this.nameJ = nameJ;
        // May be null (街区点, 標定点, 図葉調整TINポリゴン); the XML selectors then match that type by Japanese
        // patterns only.
        this.nameE = nameE;
    }

    /** fgdをまとめるクラスのセットアップ */
    private static FGDSetup[] fgdSetup;

    /**
     * クラス変数を構築する（静的初期化子の代わり）
     */
    public static final void initialize() {
        // Slots are addressed by the TYPE_ constants, so the registrations below must follow their
        // numeric order. The 33 entries fill exactly TYPE_LENGTH slots; adding one without raising
        // TYPE_LENGTH throws ArrayIndexOutOfBoundsException.
        fgdSetup = new FGDSetup[TYPE_LENGTH]; //地物種別の数だけ確保

        //登録していく
        int i = 0;
        // i is post-incremented, so this entry lands at index 0 = TYPE_GCP, the next at 1 =
        // TYPE_GAIKU_TEN, and so on up to 32 = TYPE_WStrA.
        fgdSetup[i++] = new FGDSetup("測量の基準点", "GCP");
        // With a null English name, selectMatchXml finds this type only through "_街区点0" or "＿街区点0"
        // in a file name.
        fgdSetup[i++] = new FGDSetup("街区点", null);
        fgdSetup[i++] = new FGDSetup("整備作業用実測点", "SAGYOPT");
        fgdSetup[i++] = new FGDSetup("DEM区画", "DEM");
        fgdSetup[i++] = new FGDSetup("標高点", "ElevPt");
        fgdSetup[i++] = new FGDSetup("等高線", "Cntr");
        fgdSetup[i++] = new FGDSetup("行政区画", "AdmArea");
        fgdSetup[i++] = new FGDSetup("行政区画界線", "AdmBdry");
        fgdSetup[i++] = new FGDSetup("行政区画代表点", "AdmPt");
        fgdSetup[i++] = new FGDSetup("町字界線", "CommBdry");
        fgdSetup[i++] = new FGDSetup("町字の代表点", "CommPt");
        fgdSetup[i++] = new FGDSetup("街区域", "SBArea");
        fgdSetup[i++] = new FGDSetup("街区線", "SBBdry");
        fgdSetup[i++] = new FGDSetup("街区の代表点", "SBAPt");
        fgdSetup[i++] = new FGDSetup("水域", "WA");
        fgdSetup[i++] = new FGDSetup("水涯線", "WL");
        fgdSetup[i++] = new FGDSetup("海岸線", "Cstline");
        fgdSetup[i++] = new FGDSetup("河川堤防表法肩法線", "LeveeEdge");
        fgdSetup[i++] = new FGDSetup("河川区域界線", "RvrMgtBdry");
        fgdSetup[i++] = new FGDSetup("建築物", "BldA");
        fgdSetup[i++] = new FGDSetup("建築物の外周線", "BldL");
        fgdSetup[i++] = new FGDSetup("道路縁", "RdEdg");
        fgdSetup[i++] = new FGDSetup("道路構成線", "RdCompt");
        fgdSetup[i++] = new FGDSetup("道路域分割線", "RdASL");
        fgdSetup[i++] = new FGDSetup("道路域", "RdArea");
        fgdSetup[i++] = new FGDSetup("道路区分面", "RdSgmtA");
        fgdSetup[i++] = new FGDSetup("道路区域界線", "RdMgtBdry");
        fgdSetup[i++] = new FGDSetup("軌道の中心線", "RailCL");
        fgdSetup[i++] = new FGDSetup("検証点", "KENSYOPT");
        fgdSetup[i++] = new FGDSetup("標定点", null);
        fgdSetup[i++] = new FGDSetup("図葉調整TINポリゴン", null);
        fgdSetup[i++] = new FGDSetup("水部構造物線", "WStrL");
        fgdSetup[i++] = new FGDSetup("水部構造物面", "WStrA");

        for(i=0; i<TYPE_LENGTH; i++){
            switch(i) {
            }
        }

    }

    /**
     * テーブル名(英語)を取得する
     * @param type 地物ID番号
     * @return nameE 標準地図情報ファイル名英語
     */
    public static final String getTypeNameE(int type) {
        // Called before initialize, this logs and returns null instead of throwing.
        if (fgdSetup == null) {
            ErrorLog.println("FGDSetup::getTypeNameE null fgdSetup");
            return null;
        }
        // Rejects ids outside 0..32; for example TYPE_LENGTH itself (33) logs and returns null.
        if (type < 0 || fgdSetup.length <= type) {
            ErrorLog.println("FGDSetup::" + "getTypeNameE type=" + type);
            return null;
        }

        // Can return null even for a valid id, for example TYPE_GAIKU_TEN.
        return fgdSetup[type].nameE;
    }

    /**
     * テーブル名(日本語)を取得する
     * @param type 地物ID番号
     * @return nameJ 表示用日本語
     */
    public static final String getTypeNameJ(int type) {
        if (fgdSetup == null) {
            ErrorLog.println("FGDSetup::getTypeNameJ null fgdSetup");
            return null;
        }
        if (type < 0 || fgdSetup.length <= type) {
            ErrorLog.println("FGDSetup::" + "getTypeNameJ type=" + type);
            return null;
        }

        return fgdSetup[type].nameJ;
    }

    /**
     * 地物の名前(日本語)をすべて取得する
     * @return 地物名(日本語)リスト
     */
    public static String[] getFeatureNameJ(){
        if (fgdSetup == null) {
            ErrorLog.println("FGDSetup::getFeatureNameJ null fgdSetup");
            return null;
        }

        // Built in table order, so element i is the label of type id i and a selected index maps
        // straight back to a TYPE_ constant.
        String[] list = new String[fgdSetup.length];
        for(int i=0; i<fgdSetup.length; i++){
        	list[i] = fgdSetup[i].nameJ;
        }
        return list;
    }

    /**
     * 基盤地図情報XMLファイルか調べる
     * @param file JPGISファイルのパス
     * @param zip zipファイル
     * @param entry ファイルのzipエントリ
     * @return boolean true=基盤地図情報XMLファイル
     */
    public static boolean isFundamentalGeospatialData(File file, ZipFile zip,
        ZipEntry entry) {

        //zipの拡張子
        if (entry != null) {
            // The extension test comes first, so files that are not .xml are never opened. For a
            // zip entry, only the entry name is checked.
            if (!StringUtil.isSameExtension(entry.getName(), "xml")) {
                return (false);
            }
        } else {
            //通常ファイルの拡張子
            if (!StringUtil.isSameExtension(file.getName(), "xml")) {
                return (false);
            }
        }

        try {
            boolean r = false;
            BufferedReader reader;

            // Both zip and entry are required to read from the archive; with an entry but no zip,
            // the plain file is opened instead.
            if (zip != null && entry != null) {
                //zipファイル
                InputStream is = zip.getInputStream(entry);
                InputStreamReader isr = new InputStreamReader(is);
                reader = new BufferedReader(isr);
            } else {
                // 直接ファイルを開く場合
                FileReader fr = new FileReader(file);
                reader = new BufferedReader(fr);
            }

            //先頭10行でスキーマ名を探す
            for (int i = 0; i < 10; i++) {
                // Only the first ten lines are read, so the schema reference must sit near the top
                // of the header; a shorter file ends the loop at null.
                String str = reader.readLine();
				if (str == null) {
					break;
				}

                // Any one of the four markers is enough, and the first hit stops the scan.
                if (str.indexOf("FGD_CDB_Schema") >= 0) {
					r = true;
					break;
				} else if (str.indexOf("FGD_DLD_Schema") >= 0) {
					r = true;
					break;
				} else if (str.indexOf("FGD_DM_Schema") >= 0) {
					r = true;
					break;
				} else if (str.indexOf("/DM/schema/") >= 0) {
					r = true;
					break;
				}
            }
            // Reached on both the match and the no-match path, so the reader is closed before
            // returning.
            reader.close();
            return (r);

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        // Reached when opening or reading throws, so an unreadable file counts as not FGD.
        return (false);
    }

    /**
     * 指定されたフォルダ内の(直下の)基盤地図情報XMLファイル一覧を取得する
     * @param fd フォルダオブジェクト
     * @param msg 警告メッセージ出力インターフェース
     * @return 基盤地図情報XMLファイルリスト
     */
    public static final File[] listFiles(File fd, Reportable msg) {
        // Each failure case reports a warning through msg and returns null, not an empty array, so
        // callers must check for null.
        if (!fd.exists()) {
            msg.report(Reportable.WARNING,
                "フォルダ[" + fd.getAbsolutePath() + "]がありません");
            return (null);
        }

        if (!fd.isDirectory()) {
            msg.report(Reportable.WARNING,
                "[" + fd.getAbsolutePath() + "]はフォルダではありません");
            return (null);
        }

        // File.listFiles returns null on an I/O error; that case and an empty folder get the same
        // warning.
        File[] list = fd.listFiles();
        if (list == null || list.length == 0) {
            msg.report(Reportable.WARNING,
                "フォルダ[" + fd.getAbsolutePath() + "]にファイルがありません");
            return (null);
        }

        ArrayList matchList = new ArrayList(list.length);

        //基盤地図情報XMLを収集する
        for (int i = 0; i < list.length; i++) {
            // Not recursive: each direct child is tested as a plain file, with no zip or entry.
            if (isFundamentalGeospatialData(list[i], null, null)) {
                matchList.add(list[i]);
            }
        }

        if (matchList.size() == 0) {
            msg.report(Reportable.WARNING,
                "フォルダ[" + fd.getAbsolutePath() +
                "]に基盤地図情報XMLファイルがありません");
            return (null);
        }

        // The raw ArrayList only yields Object[], so the elements are copied into a typed File[]
        // of the same length.
        Object[] obj = matchList.toArray();
        File[] fl = new File[obj.length];
        System.arraycopy(obj, 0, fl, 0, obj.length);
        return (fl);
    }

    /**
     * 基盤地図情報の名前・種別で選別する
     * @param type 地物ID番号
     * @param list 基盤地図情報ファイルリスト
     * @return 基盤地図情報ファイルリスト
     */
    public final static File[] selectMatchXml(int type, File[] list) {
    	// The trace runs before validation, so it also fires for a bad type or a null list, which
    	// it logs as length 0.
    	Chk.wrt("FGDSetup::selectMatchXml type="+type+
    			" file0.length="+(list == null ? 0 : list.length)
    			);
        // Same guard order as the other selectors: uninitialized table, then bad id, then null
        // list; each returns null.
        if (fgdSetup == null) {
            ErrorLog.println("FGDSetup::selectMatchXml(File) null fgdSetup");
            return (null);
        }

        if (type < 0 || fgdSetup.length <= type) {
            ErrorLog.println("FGDSetup::selectMatchXml(File) type=" + type);
            return (null);
        }

        if (list == null) {
            return (null);
        }

        // a1/a2 are the Japanese patterns and a3/a4 the English ones; each stays null when the
        // table value is null, which disables it in the test below.
        String a1 = fgdSetup[type].nameJ;
        String a2 = a1;
        String a3 = fgdSetup[type].nameE;
        String a4 = a3;

        //日本語名は半角・全角アンダースコアの両方で探す
        if (a1 != null) {
            // For TYPE_ElevPt (4) this gives "_標高点0" and "＿標高点0". Half-width and full-width
            // underscores are both accepted, and the trailing 0 expects a digit right after the
            // label.
            a1 = "_" + a1 + "0";
            a2 = "＿" + a2 + "0";
        }

        // For TYPE_ElevPt this gives "-ElevPt-" and "-ElevPt25000", so "FG-GML-xxxx-ElevPt-..." or
        // "...-ElevPt25000..." would match.
        if (a3 != null) {
            a3 = "-" + a3 + "-";
            a4 = "-" + a4 + "25000";
        }

        ArrayList matchList = new ArrayList(list.length);
        for (int i = 0; i < list.length; i++) {
            String n = list[i].getName();
            // A file is kept if its name contains any one of the active patterns. Input order is
            // preserved, and each file is added at most once.
            if (a1 != null && n.indexOf(a1) >= 0 ||
                a2 != null && n.indexOf(a2) >= 0 ||
                a3 != null && n.indexOf(a3) >= 0 ||
                a4 != null && n.indexOf(a4) >= 0) {
                matchList.add(list[i]);
            }
        }

        // No match gives null rather than an empty array, matching the other selectors.
        if (matchList.size() == 0) {
            return (null);
        }

        //型変換
        Object[] obj = matchList.toArray();
        File[] fl = new File[obj.length];
        System.arraycopy(obj, 0, fl, 0, obj.length);
        return (fl);
    }

    /**
     * 基盤地図情報の名前・種別で選別する
     * @param type 地物ID番号
     * @param list 基盤地図情報(JPGIS)リスト
     * @return 基盤地図情報(JPGIS)リスト
     */
    public static final JPGISData[] selectMatchXml(int type, JPGISData[] list) {
        // Same checks and patterns as the File overload, but without the trace call.
        if (fgdSetup == null) {
            ErrorLog.println("FGDSetup::selectMatchXml(JPGISData) null fgdSetup");
            return (null);
        }

        if (type < 0 || fgdSetup.length <= type) {
            ErrorLog.println("FGDSetup::selectMatchXml(JPGISData) type=" + type);
            return (null);
        }

        if (list == null) {
            return (null);
        }
        
        String a1 = fgdSetup[type].nameJ;
        String a2 = a1;
        String a3 = fgdSetup[type].nameE;
        String a4 = a3;

        if (a1 != null) {
            a1 = "_" + a1 + "0";
            a2 = "＿" + a2 + "0";
        }

        if (a3 != null) {
            a3 = "-" + a3 + "-";
            a4 = "-" + a4 + "25000";
        }

        ArrayList matchList = new ArrayList(list.length);
        for (int i = 0; i < list.length; i++) {
            // Uses the name reported by JPGISData; each element must return a non-null name, or
            // indexOf throws.
            String n = list[i].getFileName();
            if (a1 != null && n.indexOf(a1) >= 0 ||
                a2 != null && n.indexOf(a2) >= 0 ||
                a3 != null && n.indexOf(a3) >= 0 ||
                a4 != null && n.indexOf(a4) >= 0) {
                matchList.add(list[i]);
            }
        }

        if (matchList.size() == 0) {
            return (null);
        }

        // Copies into a typed JPGISData[] for the same reason as in the File overload.
        Object[] obj = matchList.toArray();
        JPGISData[] jl = new JPGISData[obj.length];
        System.arraycopy(obj, 0, jl, 0, obj.length);
        return (jl);
    }

    /**
     * 地物名に一致するshpファイルを選別する
     * @param type 地物ID番号
     * @param list 基盤地図情報ファイルリスト
     * @return 新基盤地図情報ファイルリスト
     */
    public final static File[] selectMatchShp(int type, File[] list) {
        // Unlike the XML selectors, this one uses only nameJ, never nameE.
        if (fgdSetup == null) {
            ErrorLog.println("FGDSetup::selectMatchShp(File) null fgdSetup");
            return (null);
        }

        if (type < 0 || fgdSetup.length <= type) {
            ErrorLog.println("FGDSetup::selectMatchShp(File) type=" + type);
            return (null);
        }

        // An empty list is also answered with null here, whereas the XML selectors return null
        // only after finding no match.
        if (list == null || list.length == 0) {
            return (null);
        }

        ArrayList matchList = new ArrayList(list.length);
        // First pass, exact name ignoring case: for TYPE_BldA this is "建築物.shp", which also
        // accepts "建築物.SHP".
        String a1 = fgdSetup[type].nameJ + ".shp";
        for (int i = 0; i < list.length; i++) {
            if (a1.compareToIgnoreCase(list[i].getName()) == 0) {
            	Chk.wrt("FGDSetup::selectMatchShp(File) "+a1);
                matchList.add(list[i]);
            }
        }

        // Second pass, a case-sensitive prefix: for TYPE_BldA, "建築物_" matches "建築物_1.shp" but not
        // "建築物の外周線.shp". A name from the first pass has "." right after the label, so it cannot
        // match here too, and no file is added twice.
        a1 = fgdSetup[type].nameJ + "_";
        for (int i = 0; i < list.length; i++) {
        	// The prefix must start at position 0, and the extension is checked with
        	// isSameExtension.
        	if(list[i].getName().indexOf(a1)==0 && StringUtil.isSameExtension(list[i].getName(), ".shp")){
        		Chk.wrt("FGDSetup::selectMatchShp(File) prefix "+list[i].getName());
            matchList.add(list[i]);
        	}
        }

        // Null when neither pass found a file.
        if (matchList.isEmpty()) {
            return (null);
        }

        Object[] obj = matchList.toArray();
        File[] fl = new File[obj.length];
        System.arraycopy(obj, 0, fl, 0, obj.length);
        return (fl);
    }

    /**
     * 地物名に一致するshpデータを選別する
     * @param type 地物ID番号
     * @param list 基盤地図情報(SHP)リスト
     * @return 新基盤地図情報(SHP)リスト
     */
    public final static SHPData[] selectMatchShp(int type, SHPData[] list) {
        // Same two-pass selection as the File overload, applied to the names reported by SHPData.
        if (fgdSetup == null) {
            ErrorLog.println("FGDSetup::selectMatchShp(SHPData) null fgdSetup");
            return (null);
        }

        if (type < 0 || fgdSetup.length <= type) {
            ErrorLog.println("FGDSetup::selectMatchShp(SHPData) type=" + type);
            return (null);
        }

        if (list == null || list.length == 0) {
            return (null);
        }

        ArrayList matchList = new ArrayList(list.length);
        // Exact name ignoring case, as in the File overload.
        String a1 = fgdSetup[type].nameJ + ".shp";
        for (int i = 0; i < list.length; i++) {
            if (a1.compareToIgnoreCase(list[i].getFileName()) == 0) {
                matchList.add(list[i]);
            }
        }

        // Prefix pass; the same label-plus-underscore rule as above.
        a1 = fgdSetup[type].nameJ + "_";
        for (int i = 0; i < list.length; i++) {
            // This prefix test has no extension check, so any file name starting with the prefix
            // is kept.
            if (list[i].getFileName().indexOf(a1) == 0) {
                matchList.add(list[i]);
            }
        }

        if (matchList.isEmpty()) {
            return (null);
        }

        // Copies into a typed SHPData[].
        Object[] obj = matchList.toArray();
        SHPData[] ss = new SHPData[obj.length];
        System.arraycopy(obj, 0, ss, 0, obj.length);
        return (ss);
    }

	/**
	 * 仕様別のJPGIS日付を取得する
	 * @param specs 基盤地図情報仕様
	 * @return JPGIS仕様の日付
	 */
	static String getJpgisDate(int specs) {
		// Maps the SPECIFICATION_2 and SPECIFICATION_3 values to their fixed JPGIS date strings;
		// the case labels are the literal values of those constants.
		switch(specs){
		case 2:
			return("2008-03-31");
		case 3:
			return("2009-05-31");
		}
		// Any other value is logged and still gets the specification 3 string, so callers always
		// receive a non-null date.
		ErrorLog.println("FGDSetup::getJpgisDate unknown specification="+specs);
		return("2009-05-31");
	}
}
