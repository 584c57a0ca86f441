/*
 * Reads a CSV that maps four-digit classification codes to a name and to a feature string of the
 * form "left:right". The values are stored in 10000-entry arrays indexed by the code, and the
 * class then answers lookups of the left and right parts and writes reports. The arrays are
 * static, so all instances share them, and values from an earlier readCsvFile stay until the same
 * code is written again; only fileOpenCsv belongs to each instance. Until readCsvFile has stored a
 * row, the getters return null and the reports list nothing.
 */
package jp.co.welratro.application.citygml.dm;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVDataUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class CityGmlFromDm0TableCodeFeature
{
    /**
    * 入力CSVファイル
    */
   private File fileOpenCsv;

    /**
    * csvファイルを読んで、分類コードごとに名称と地物を記憶する
    *
    * 1列目 分類コード（4桁）、2列目 名称、3列目 対応するCityGML又はi-URの地物（左:右）
    *
    * @param fileOpenCsv csvファイル
    * @param reportable csvファイルを読んだ結果の報告先
    */
    public boolean readCsvFile(File fileOpenCsv, Reportable reportable)
    {
        // 初期化
        this.fileOpenCsv = fileOpenCsv;
        // A null result ends the read with false before anything is stored.
        CSVData csvData = CSVDataUtil.readCsvFile(fileOpenCsv, 0, null, reportable);
        if(csvData == null)
        {
            return false;
        }
        int iRowCount = csvData.getRowCount();
        // An empty file is warned about and rejected.
        if(iRowCount == 0)
        {
            reportable.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + " は空のようです");
            return false;
        }
        int nRow = iRowCount;
        if(nRow == 0)
        {
            reportable.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + " データの行がありません");
            return false;
        }
        // 名称が定義されている行を数える
        int iNrow = 0;
        // 地物が定義されている行を数える
        int classCodeCount = 0;
        // A row is skipped without counting if it has fewer than three columns or if any of its
        // first three cells is null or empty.
        for(int iRow=0; iRow<iRowCount; iRow++)
        {
            int iColumnCount = csvData.getColumnCount(iRow);
            if(iColumnCount < 3)
            {
                continue;
            }
            String string0 = csvData.getString(iRow,0);
            if(string0 == null || string0.length() == 0)
            {
                continue;
            }

            String string1 = csvData.getString(iRow,1);
            if(string1 == null || string1.length() == 0)
            {
                continue;
            }

            String string2 = csvData.getString(iRow,2);
            if(string2 == null || string2.length() == 0)
            {
                continue;
            }

            // classCodeが長さ４でない場合、又は整数でない場合は無視する
            if(string0.length() != 4)
            {
                // Codes must be exactly four characters, so "420" is rejected while "0420" is
                // accepted.
                Chk.wrt("CityGmlFromDm0TableCodeFeature::readCsvFile rowIndex = " + iRow + " string0 = ["+string0+"]");
                continue;
            }
            if(!StringUtil.isIntegerNumber(string0) )
            {
                Chk.wrt("CityGmlFromDm0TableCodeFeature::readCsvFile rowIndex = " + iRow + " string0 = ["+string0+"]");
                continue;
            }

            // 配列の範囲外の分類コードの場合、無視する
            int classCode = StringUtil.parseInt(string0);
            // Four digits give 0 to 9999, which matches the array length of 10000. For example,
            // "0420" becomes index 420, and a negative value is rejected here.
            if(classCode < 0 || tableFeatureOrig.length <= classCode)
            {
                ErrorLog.println("CityGmlFromDm0TableCodeFeature::readCsvFile rowIndex = " + iRow + " classCode = " + classCode);
                continue;
            }

            // name, orig を記憶する（同じ分類コードは後の行で上書きされる）
            if(string1 != null && string1.length() > 0)
            {
                // A later row with the same code overwrites the name. iNrow counts rows, not
                // distinct codes, so two rows for code 1100 make it 2.
                tableName[classCode] = string1;
                iNrow++;
            }
            if(string2 != null && string2.length() > 0)
            {
                tableFeatureOrig[classCode] = string2;
                // 「1列目の分類コードが複数」を数える
                tableCounter[classCode]++;
                classCodeCount++;
                // string2(":"で連結)の、先頭と最後を取得する
                String[] strings = StringUtil.parseAnyToString(string2, ":");
                if(strings == null || strings.length != 2)
                {
                    // Any other result leaves the left and right entries as they were, which is
                    // either null or a value from an earlier row with the same code.
                    Chk.wrt("CityGmlFromDm0TableCodeFeature::readCsvFile no left and right for classCode = " + classCode + " string2 = " + string2);
                }
                else
                {
                tableFeatureLeft[classCode]  = strings[0];
                tableFeatureRight[classCode] = strings[1];
                }
            }
        }
        // Success requires at least one row with a feature; a file with only invalid rows warns
        // and returns false.
        if(classCodeCount == 0)
        {
            reportable.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + " 有効な行がありません");
        }
        else
        {
            reportable.reportOpen(fileOpenCsv, "分類コード、名称が定義されている行数=" + Fmt.insertComma(iNrow));
            reportable.reportOpen(fileOpenCsv, "分類コード、対応するCityGML又はi-URの地物が定義されている行数=" + Fmt.insertComma(classCodeCount));
            return true;
        }
        return false;
    }
    /**
    * 有効な行を「分類コード,名称,地物,左,右」の形式で出力する
    */
    public final void reportClassCode(File fileOpenCsv, Reportable reportable)
    {
        Chk.wrt("CityGmlFromDm0TableCodeFeature::reportFeatureOrig called");
        reportable.report(Reportable.REPORT, fileOpenCsv.getAbsolutePath() + "　有効な行");
        // Lists only the codes that have both a name and a feature. Integer.toString drops leading
        // zeros, and a missing left or right part leaves an empty field. For example, code 0420
        // with the feature "bldg:X" prints "  420,name,bldg:X,bldg,X".
        for(int classCode=0; classCode<tableName.length; classCode++)
        {
            if(tableName[classCode] != null && tableFeatureOrig[classCode] != null)
            {
                String string = "  " + Integer.toString(classCode);
                string += ",";
                string += tableName[classCode];
                string += ",";
                string += tableFeatureOrig[classCode];
                string += ",";
                if(tableFeatureLeft[classCode] != null)
                {
                    string += tableFeatureLeft[classCode];
                }
                string += ",";
                if(tableFeatureRight[classCode] != null)
                {
                    string += tableFeatureRight[classCode];
                }
                reportable.report(Reportable.REPORT, string);
            }
        }
    }
    /**
    * CSVファイルの１列目で、複数回出現した分類コードの一覧を出力する
    *
    * @see #readCsvFile
    */
    public final void reportDuplicate(File file, Reportable reportable)
    {
        Chk.wrt("CityGmlFromDm0TableCodeFeature::reportDuplicate called");
        // CSVファイル名、１列目の分類コードが複数
        reportable.report(Reportable.REPORT, file.getAbsolutePath() + "　1列目の分類コードが複数");
        // A count above 1 means that the code appeared on more than one valid row of the first
        // column.
        for(int classCode=0; classCode<tableCounter.length; classCode++)
        {
            if(tableCounter[classCode] > 1)
            {
                Chk.wrt("CityGmlFromDm0TableCodeFeature::reportDuplicate tableCounter["+classCode+"] = "+tableCounter[classCode]);
                reportable.report(Reportable.REPORT, "  " + Integer.toString(classCode));
            }
        }
    }
    /**
    * CSVファイルの3列目の地物を重複なしで昇順に出力する
    */
    public final void reportFeatureOrig(File file, Reportable reportable)
    {
        Chk.wrt("CityGmlFromDm0TableCodeFeature::reportFeatureOrig called");
        // The set removes repeated feature strings, so a feature shared by many codes is printed
        // once.
        HashSet set = new HashSet();
        for(int i=0; i<tableFeatureOrig.length; i++)
        {
            String string = tableFeatureOrig[i];
            if (string == null)
            {
                continue;
            }
            if (string != null && string.length() > 0 && !set.contains(string))
            {
                set.add(string);
            }
        }
        // Nothing is reported, not even the heading, when no features have been stored.
        if(set.isEmpty())
        {
            return;
        }
        String[] string = StringUtil.systemArraycopy(set);
        // The sort uses the natural String order, comparing by character code.
        Arrays.sort(string);

        reportable.report(Reportable.REPORT, file.getAbsolutePath() + "　3列目(昇順)");
        for(int i=0; i<string.length; i++)
        {
            reportable.report(Reportable.REPORT, "  " + string[i]);
        }
    }
    public File getFileOpenCsv()
    {
        return this.fileOpenCsv;
    }

    public String getFeatureLeft(int classCode)
    {
        // An index outside 0 to 9999 is logged and gives null, as does an unset or empty entry.
        // Callers must therefore handle null.
        if(classCode < 0 || classCode >= tableFeatureLeft.length)
        {
            ErrorLog.println("CityGmlFromDm0TableCodeFeature::getFeatureLeft error classCode = " + classCode);
            return null;
        }
        String string = tableFeatureLeft[classCode];
        if(string != null && string.length() > 0)
        {
            return string;
        }
        Chk.wrt("CityGmlFromDm0TableCodeFeature::getFeatureLeft is null for classCode = " + classCode);
        return null;
    }
    public String getFeatureRight(int classCode)
    {
        // Has the same bounds and null rules as getFeatureLeft.
        if(classCode < 0 || classCode >= tableFeatureRight.length)
        {
            ErrorLog.println("CityGmlFromDm0TableCodeFeature::getFeatureRight error classCode = " + classCode);
            return null;
        }
        String string = tableFeatureRight[classCode];
        if(string != null && string.length() > 0)
        {
            return string;
        }
        Chk.wrt("CityGmlFromDm0TableCodeFeature::getFeatureRight is null for classCode = " + classCode);
        return null;
    }

    /* ＊＊＊変数関連＊＊＊ */

    /*
    * 4桁の分類コードを添字とする
    */
    private static final String[] tableName = new String[10000];
    // 3列目の地物（左と右を ":" で連結したもの）
    private static final String[] tableFeatureOrig = new String[10000];
    /**
     * Filled only when the feature string splits into exactly two parts. Like the other tables, it
     * is static and shared across instances.
     */
    private static final String[] tableFeatureLeft = new String[10000];
    private static final String[] tableFeatureRight = new String[10000];

    // 1列目の分類コードが複数であること（２回以上出現する）を数える
    private static final int[] tableCounter = new int[10000];

}
