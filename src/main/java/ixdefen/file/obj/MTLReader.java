/*
 * Reads a material library text file line by line. Each "newmtl" line creates an OBJMaterial,
 * which is stored under its name in a caller-supplied map, and the Kd, map_Kd and d lines that
 * follow are applied to the most recently created material. readMtlFile resolves the file next to
 * the OBJ file, records its size and opens a reader for readMain. readOneLine adds each line to a
 * running counter, which getProgress and getActivity compare with the file size. stopTask sets a
 * flag that readMain checks to abandon the read. No field is ever reset, so one instance serves a
 * single file.
 */
package ixdefen.file.obj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/*
mtl(マテリアルライブラリファイル)のサンプル

# Material Count: 1
newmtl Material
Ns 96.078431
Ka 0.000000 0.000000 0.000000
Kd 0.640000 0.640000 0.640000
d 1.000000
illum 2
map_Kd .\texture\terr_is88.jpg

newmtl      マテリアル名。以降の行はこのマテリアルの属性。
Kd(拡散光)  「r g b」形式で各成分の値を指定する。
d           不透明度「0～1」。0.0=透明、1.0=不透明。
map_Kd      テクスチャファイル名。
その他の属性は未対応。
*/

/**
 * OBJファイルのmtlファイル読み込みクラス<br>
 */
public class MTLReader implements Measurable
{
    /**
     * Approximate count of consumed bytes. It is really characters plus two per line, so it can
     * drift from the true byte count.
     */
    private long byteCount = 0;
    /**
     * Byte length of the mtl file. It stays 0 until readMtlFile finds the file, and while it is 0
     * both progress methods report zero.
     */
    private long fileSize = 0;
    /**
     * Set by stopTask and polled by readMain as it processes lines.
     */
    private boolean isCanceled = false;
    /**
     * Set in the finally block, so progress reads 100 after success, failure or cancellation. It
     * is not set when the file is missing, because that branch returns before the try.
     */
    private boolean isReadDone = false;

    public MTLReader() {}

    /**
     * mtlファイルを読み込んで、HashMapにオブジェクトを保存します。
     * @param fileObj mtlファイルを参照するobjファイル
     * @param mtlFileNameOrPath objファイルのフォルダからのmtlファイル名
     * @param hashMapStore nullの場合は保存しません。
     * @param repProgMonitor エラーの報告先
     * @return 読み込みに成功した場合はtrue
     */
    public boolean readMtlFile(
        File fileObj,
        String mtlFileNameOrPath,
        HashMap hashMapStore,
        Reportable repProgMonitor)
    {
        // The mtl name is resolved against the OBJ file's folder. If the OBJ File has no parent,
        // the null parent makes the name resolve on its own.
        File fileMtl = new File(fileObj.getParent(), mtlFileNameOrPath);
        if (!fileMtl.exists())
        {
            if (repProgMonitor != null)
            {
                repProgMonitor.report(
                    Reportable.WARNING,
                    fileMtl.getAbsolutePath() + "がありません");
            }
            return false;
        }
        fileSize = fileMtl.length();

        try
        {
            // The text is decoded with the platform default charset.
            FileInputStream fIS = new FileInputStream(fileMtl.getAbsolutePath());
            InputStreamReader fInsR = new InputStreamReader(fIS);
            LineNumberReader lNN = new LineNumberReader(fInsR);
            boolean rslt = readMain(fileMtl, lNN, hashMapStore, repProgMonitor);
            lNN.close();
            return rslt;
        }
        catch (FileNotFoundException e) //FileInputStream(String)
        {
            // From here on the monitor is used without a null check, so only the missing-file
            // branch accepts a null repProgMonitor.
            repProgMonitor.report(
                Reportable.WARNING,
                "ファイル"
                    + fileMtl.getAbsolutePath()
                    + "が見つかりません");
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            repProgMonitor.report(
                Reportable.WARNING,
                "ファイル"
                    + fileMtl.getAbsolutePath()
                    + "のリードで何らかの問題が発生しました");
            e.printStackTrace();
            return false;
        }
        finally
        {
            isReadDone = true;
        }
    }
    /**
     * Loops over every line and returns true at end of input, or false on cancellation or an I/O
     * error. objMaterialNew is the material that receives attributes, so attribute lines that
     * appear before the first newmtl are ignored.
     */
    private boolean readMain(
        File fileObj,
        LineNumberReader lNN,
        HashMap hashMapStore,
        Reportable repProgMonitor)
    {
        OBJMaterial objMaterialNew = null;
        while (true)
        {
            try
            {
                String strLine = this.readOneLine(lNN);
                if (strLine == null)
                {
                    break;
                }
                // Leading spaces are removed and the line is split on spaces. For example, "  Kd
                // 0.64 0.64 0.64" becomes the tokens Kd, 0.64, 0.64 and 0.64.
                String[] stringTmp =
                    StringUtil.parseAnyToString(
                        StringUtil.removeFirstSpace(strLine),
                        " ");
                if (stringTmp == null)
                {
                    continue;
                }
                // Lines with fewer than two tokens, such as blank lines or a bare keyword, are
                // skipped, so every branch below can read stringTmp[1].
                if (stringTmp.length < 2)
                {
                    continue;
                }

                // This is a prefix test, so any keyword starting with "newmtl" matches. A repeated
                // material name replaces the earlier map entry, and that earlier material is no
                // longer stored.
                if (stringTmp[0].indexOf("newmtl") == 0)
                {
                    objMaterialNew = new OBJMaterial(stringTmp[1]);
                    if (hashMapStore != null)
                    {
                        hashMapStore.put(stringTmp[1], objMaterialNew);
                            
                    }
                }
                else
                {
                    if (objMaterialNew != null)
                    {
                        // This is a prefix match on "Kd". A Kd line with fewer than three colour
                        // values is ignored, leaving the diffuse colour unset (-1).
                        if (stringTmp[0].indexOf("Kd") == 0)
                        {
                            if (stringTmp != null && stringTmp.length >= 4)
                            {
                                objMaterialNew.setDiffuse(
                                    StringUtil.parseDouble(stringTmp[1]),
                                    StringUtil.parseDouble(stringTmp[2]),
                                    StringUtil.parseDouble(stringTmp[3]));
                            }
                        }
                        else if (stringTmp[0].indexOf("map_Kd") == 0)
                        {
                            File fileMapKd = null;
                            String st1 = stringTmp[1];
                            // A path starting with a dot has its first two characters dropped and
                            // is split at backslashes. For example, ".\texture\terr_is88.jpg"
                            // gives "texture" and "terr_is88.jpg" and resolves to OBJ
                            // folder/texture/terr_is88.jpg. More than two parts are only logged,
                            // and fileMapKd stays null.
                            if (st1 != null && st1.length() > 0 && st1.charAt(0) == '.')
                            {
                                String[] stringTmp1 =
                                    StringUtil.parseAnyToString(
                                        st1.substring(2, st1.length()),
                                        "\\");
                                if (stringTmp1.length == 1)
                                {
                                    fileMapKd = new File(fileObj.getParent(), stringTmp1[0]);
                                }
                                else if (stringTmp1.length == 2)
                                {
                                    File fileSub = new File(fileObj.getParent(), stringTmp1[0]);
                                    fileMapKd = new File(fileSub, stringTmp1[1]);
                                }
                                else
                                {
                                    ErrorLog.println(
                                        "MTLReader::readMain stringTmp1.length = " 
                                            + stringTmp1.length);
                                }
                            }
                            // Fallback: the path is tried as written. If that does not exist, only
                            // its final name is looked for in the OBJ folder.
                            if (fileMapKd == null)
                            {
                                fileMapKd = new File(stringTmp[1]);
                                if (!fileMapKd.exists())
                                {
                                    String nameFileOnly = fileMapKd.getName();
                                    fileMapKd = new File(fileObj.getParent(), nameFileOnly);
                                }
                            }
                            // The texture is attached only if the resolved file exists; otherwise
                            // the material keeps a null texture file.
                            if (fileMapKd != null && fileMapKd.exists())
                            {
                                objMaterialNew.setFileMapKdOpen(fileMapKd);
                            }
                        }
                        else if (
                            stringTmp[0].length() == 1
                                && stringTmp[0].indexOf("d") == 0)
                        {
                            // Only a token exactly equal to "d" reaches here, because the length
                            // test keeps longer keywords that begin with d out. The value is
                            // applied only if it is numeric and within 0 to 1; for example, "d
                            // 1.5" is only written to Chk.
                            if (stringTmp.length >= 2) //[d] [0.5]
                            {
                                if(StringUtil.isNumber(stringTmp[1]))
                                {
                                    double opa = StringUtil.parseDouble(stringTmp[1]);
                                    if(0.0 <= opa && opa <= 1.0)objMaterialNew.setOpaque(opa);
                                    else Chk.wrt("MTLReader::readMain opaque=" + opa);
                                }
                                else
                                {
                                    Chk.wrt("MTLReader::readMain opaque string[1]=[" + 
                                            stringTmp[1] + "]");
                                }
                            }
                        }
                    }
                }

                // Lines skipped by the continue statements above never reach this check, so
                // cancellation is noticed only after a line with at least two tokens.
                if (isCanceled)
                {
                    repProgMonitor.report(
                        Reportable.WARNING,
                        "ファイル"
                            + fileObj.getAbsolutePath()
                            + "のリードがキャンセルされました");
                    return false;
                }
            }
            catch (IOException e)
            {
                // The read ends with false, and the caller's finally block still marks it done.
                repProgMonitor.report(
                    Reportable.WARNING,
                    "ファイル"
                        + fileObj.getAbsolutePath()
                        + "のリードで何らかの問題が発生しました");
                return false;
            }
        }
        return true;
    }

    /** 1行読み込み、読み込んだ分をバイト数に加算します。
     * @param lNN
     */
    private final String readOneLine(LineNumberReader lNN) throws IOException
    {
        // Two is added for an assumed CR LF terminator. Files with LF-only endings or multi-byte
        // characters make the count inexact, which getProgress absorbs by capping at 99.
        String string = lNN.readLine();
        if (string != null)
        {
            byteCount += string.length() + 2;//リードできた時のみカウント
        }
        return string;
    }

    /**
     * 進捗状況を返します。
     */
    public int getProgress()
    {
        // Example: 450 of 1000 bytes gives 45. An overshoot such as 1020 of 1000 gives 102, which
        // is capped at 99. Only a finished read returns 100.
        if(isReadDone)
        {
            return 100;
        }
        if (fileSize == 0)
        {
            return 0;
        }
        long progrs = (byteCount * 100) / fileSize;
        int intProg = 0;
        if (progrs < 100)
        {
            intProg = (int) progrs;
        }
        else
        {
            intProg = 99;//100になるのは読み込み完全完了時。
        }
        return intProg;
    }

    /**
       * 進捗状況を返します。
       */
    public String getActivity()
    {
        // Unlike getProgress, this neither consults isReadDone nor caps the value, so it can show
        // more than 100%, such as "102%".
        if (fileSize == 0)
        {
            return "0%";
        }
        return (byteCount * 100) / fileSize + "%";
    }

    /**
     * Only sets the flag; readMain stops at its next check.
     */
    public void stopTask()
    {
        Chk.wrt("MTLReader::stopTask invoked");
        isCanceled = true;
    }

}
