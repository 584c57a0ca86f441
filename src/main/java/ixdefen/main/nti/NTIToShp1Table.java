/*
 * Loads a CSV table that maps integer codes 0 to 9999 to a name and a shape file name, then
 * answers which shape file a code belongs to. readCsvFile checks the file, reads it through
 * CSVData, skips the header row and fills two parallel 10000-slot arrays indexed by code.
 * getShapeFileName looks up one code, and getShapeFileNames collects the distinct shape file names
 * across all codes. getGrahicCodeMaxLength measures the names in bytes. The arrays are only read
 * after construction.
 */
package ixdefen.main.nti;

import java.io.File;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 図式コードと名称、シェープファイル名との変換テーブル
 */
public class NTIToShp1Table
{
    /**
     * Returns null, with a warning when reportable is non-null, if the name is empty, the file is
     * missing or unreadable, or CSVData fails. Otherwise it returns a table, even when no row was
     * accepted.
     */
    public static NTIToShp1Table readCsvFile(String fileName, Reportable reportable)
    {
        if (fileName==null||fileName.length()==0)
        {
            if (reportable!=null)
            {
                reportable.report(Reportable.WARNING,"線の太さと線種を指定するファイル名が指定されていません");
            }
            return null;
        }

        File file=new File(fileName);
        if (!file.exists())
        {
            if (reportable!=null)
            {
                reportable.report(Reportable.WARNING,file.getAbsolutePath()+"がありません");
            }
            return null;
        }
        if (!file.canRead())
        {
            if (reportable!=null)
            {
                reportable.report(Reportable.WARNING,file.getAbsolutePath()+"の読み込みが禁止されています");
            }
            return null;
        }

        CSVData csv=new CSVData();
        if (!csv.readCsvFile(file.getAbsolutePath(),file.getName(),reportable)) return null;

        // Both arrays use the code as index. A slot stays null where no row supplied a value, and
        // for a repeated code the later row wins.
        String [] grapcicCodeName=new String[NTIToShp1Table.CODE_SIZE];
        String [] shapeFileName=new String [NTIToShp1Table.CODE_SIZE];

        int allRowCount=csv.getRowCount();
        for (int row=1;row<allRowCount;row++)//***** 1行目は見出し行
        {
            int column=csv.getColumnCount(row);
            // At least three columns are needed. Shorter rows are dropped without a warning, even
            // when their first two cells are valid.
            if (column>=3)
            {
                String strGraphicCode=csv.getString(row,0);
                if (strGraphicCode==null) continue;
                if (strGraphicCode.length()==0) continue;
                if (!StringUtil.isIntegerNumber(strGraphicCode))
                {
                    if (reportable!=null)
                    {
                        reportable.report(Reportable.WARNING,file.getAbsolutePath()+"の"+(row+1)+"行1列=["+strGraphicCode+"]が整数ではありません");
                    }

                    continue;
                }
                int gc=StringUtil.parseInt(strGraphicCode);
                // Keeps the code inside both arrays: 9999 is accepted, while 10000 or -1 is
                // reported and the row is skipped.
                if (gc<0||NTIToShp1Table.CODE_SIZE<=gc)
                {
                    if (reportable!=null)
                    {
                        reportable.report(Reportable.WARNING,file.getAbsolutePath()+"の"+(row+1)+"行1列=["+strGraphicCode+"]が0から"+(NTIToShp1Table.CODE_SIZE-1)+"の範囲外です");
                    }
                    continue;
                }

                String lineName=csv.getString(row,1);
                if (lineName==null||lineName.length()==0)
                {
                    if (reportable!=null)
                    {
                        reportable.report(Reportable.WARNING,file.getAbsolutePath()+"の"+(row+1)+"行2列が空白です");
                    }
                    continue;
                }
                // The name is stored before the third column is checked. A row with a blank shape
                // file name therefore still defines the name but leaves that code without a shape
                // file.
                grapcicCodeName[gc]=lineName;

                String shapeFName=csv.getString(row,2);
                if (shapeFName==null||shapeFName.length()==0)
                {
                    if (reportable!=null)
                    {
                        reportable.report(Reportable.WARNING,file.getAbsolutePath()+"の"+(row+1)+"行3列が空白です");
                    }
                    continue;
                }

                shapeFileName[gc]=shapeFName;
            }
        }

        return new NTIToShp1Table(grapcicCodeName,shapeFileName,fileName);
    }

    private static final int CODE_SIZE=10000;
    private String [] graphicCodeName;
    private String [] shapeFileName;
    private String  fullName;

    NTIToShp1Table(String [] graphicCodeName,String [] shapeFileName,String fullName)
    {
        // The arrays are stored as given, and fullName appears only in warning texts.
        this.graphicCodeName=graphicCodeName;
        this.shapeFileName=shapeFileName;
        this.fullName=fullName;
    }

    /**
     * この変換テーブルの内容を確認出力する
     */
    public void chkWrt()
    {
        Chk.wrt("NTIToShp1Table::chkWrt...");
        // Lists shape file names rather than names, one "code,file" line per non-null slot.
        if (this.shapeFileName==null) return;
        for (int code=0;code<this.shapeFileName.length;code++)
        {
            if(this.shapeFileName[code]==null) continue;;
            Chk.wrt(code+","+shapeFileName[code]);
        }
    }

    public String getShapeFileName(int code,Reportable reportable)
    {
        // Out-of-range codes and codes with no shape file name both return null after a warning.
        // Only the out-of-range case is also passed to Chk.wrt.
        if (code<0||code>=shapeFileName.length)
        {
            reportable.report(Reportable.WARNING,"図式コード="+code+"に対応するシェープファイル名が"+this.fullName+"に定義されていません");
            Chk.wrt("NTIToShp1Table::getGraphicName out code="+code);
            return null;
        }

        String shapeFName=shapeFileName[code];
        if (shapeFName==null||shapeFName.length()<=0)
        {
            reportable.report(Reportable.WARNING,"図式コード="+code+"に対応するシェープファイル名が"+this.fullName+"に定義されていません");
            return null;
        }
        return shapeFName;
    }

    /**
     * 名称の最大バイト数を返すので、最小は1
     */
    public int getGrahicCodeMaxLength()
    {
        int length=1;
        if (this.graphicCodeName==null) return length;
        for (int i=0;i<this.graphicCodeName.length;i++)
        {
            if(this.graphicCodeName[i]==null) continue;;
            // The byte length follows the platform default charset. The result is at least 1 even
            // when every name is null.
            byte [] ba=this.graphicCodeName[i].getBytes();
            if (ba.length>length)
            {
                length=ba.length;
            }
        }
        return length;
    }

    public String [] getShapeFileNames()
    {
        if (this.shapeFileName==null||this.shapeFileName.length==0)
        {
            ErrorLog.println("NTIToShp1Table::getShapeFileNames null shapeFileName");
            return null;
        }
        // Collects distinct non-empty file names. For example, codes 1 and 2 mapped to "a" and
        // code 3 to "b" give two entries. A HashSet keeps no code order, so the order of the
        // returned array is unspecified.
        HashSet <String>set=new HashSet<>(shapeFileName.length);
        for (int i=0;i<this.shapeFileName.length;i++)
        {
            if (this.shapeFileName[i]==null||this.shapeFileName[i].length()==0) continue;

            if (set.contains(this.shapeFileName[i])) continue;
            set.add(this.shapeFileName[i]);
        }
        // Returns null rather than an empty array when no code has a shape file name, after
        // writing an ErrorLog line.
        if (set.isEmpty())
        {
            ErrorLog.println("NTIToShp1Table::getShapeFileNames empty");
            return null;
        }
        // toArray without an argument yields Object[], so the elements are copied into a String[]
        // for the caller.
        Object [] objects=set.toArray();
        String [] names=new String[objects.length];
        System.arraycopy(objects,0,names,0,objects.length);

        return names;
    }
}
