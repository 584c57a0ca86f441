/*
 * Loads a CSV table that maps integer codes 0 to 9999 to names, then answers lookups by code.
 * readCsvFile checks the file and reads it through CSVData. It skips the header row and fills a
 * fixed 10000-slot array indexed by code. The instance keeps that array and the file name, which
 * is used only in messages. Later calls only read the array, so the table does not change after
 * loading.
 */
package ixdefen.main.nti;

import java.io.File;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 図式コードと名称との変換テーブル
 */
public class NTIToShp0Table
{
    /**
     * Returns null, with a warning when reportable is non-null, if the name is empty, the file is
     * missing or unreadable, or CSVData fails to read it. Otherwise it returns a table, even when
     * no row was accepted.
     */
    public static NTIToShp0Table readCsvFile(String fileName, Reportable reportable)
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

        // Codes that no accepted row supplies stay null. A later row with the same code overwrites
        // an earlier one.
        String [] grapcicCodeName=new String[NTIToShp0Table.CODE_SIZE];

        int allRowCount=csv.getRowCount();
        for (int row=1;row<allRowCount;row++)//***** 1行目は見出し行
        {
            int column=csv.getColumnCount(row);
            // Rows with fewer than two columns are skipped without a warning, as are rows whose
            // first cell is null or empty.
            if (column>=2)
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
                // The code must be a valid array index: 9999 is kept, while 10000 or -1 is
                // reported and the row is skipped.
                if (gc<0||NTIToShp0Table.CODE_SIZE<=gc)
                {
                    if (reportable!=null)
                    {
                        reportable.report(Reportable.WARNING,file.getAbsolutePath()+"の"+(row+1)+"行1列=["+strGraphicCode+"]が0から"+(NTIToShp0Table.CODE_SIZE-1)+"の範囲外です");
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

                grapcicCodeName[gc]=lineName;
            }
        }
        return new NTIToShp0Table(grapcicCodeName,fileName);
    }

    private static final int CODE_SIZE=10000;
    private String [] graphicCodeName;
    private String  fullName;

    /**
     * The array is stored as given, and fullName is used only in warning texts.
     */
    NTIToShp0Table(String [] graphicCodeName,String fullName)
    {
        this.graphicCodeName=graphicCodeName;
        this.fullName=fullName;
    }

    /**
     * この変換テーブルの内容を確認出力する
     */
    public void chkWrt()
    {
        Chk.wrt("NTIToShp0Table::chkWrt...");
        if (this.graphicCodeName==null) return;
        // Only non-null slots are passed to Chk.wrt, each as "code,name".
        for (int code=0;code<this.graphicCodeName.length;code++)
        {
            if(graphicCodeName[code]==null) continue;;
            Chk.wrt(code+","+graphicCodeName[code]);
        }
    }

    public String getGraphicName(int code,Reportable reportable)
    {
        // A code outside the array and a code with no name both return null after a warning. Only
        // the out-of-range case also goes to Chk.wrt.
        if (code<0||code>=this.graphicCodeName.length)
        {
            reportable.report(Reportable.WARNING,"図式コード="+code+"に対応する名称が"+this.fullName+"に定義されていません");
            Chk.wrt("NTIToShp0Table::getGraphicName out code="+code);
            return null;
        }

        String graphicName=graphicCodeName[code];
        if (graphicName==null||graphicName.length()<=0)
        {
            reportable.report(Reportable.WARNING,"図式コード="+code+"に対応する名称が"+this.fullName+"に定義されていません");
            return null;
        }
        return graphicName;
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
            // getBytes uses the platform default charset, so the count for non-ASCII names depends
            // on it. For example, "ABC" gives 3, and if every slot is null the result stays 1.
            byte [] ba=this.graphicCodeName[i].getBytes();
            if (ba.length>length)
            {
                length=ba.length;
            }
        }
        return length;
    }
}
