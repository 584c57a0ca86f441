/*
 * Writes and copies the .prj sidecar text that accompanies a shapefile, in the WKT form ArcGIS
 * reads. writePrjFile turns a zone number into a JGD 2011 Transverse Mercator definition, and the
 * two Jgd methods write fixed geographic-only definitions. copyPrjFile copies an existing sidecar
 * from one shapefile name to another. Each method builds the .prj path through
 * StringUtil.getBodyName, returns true only on success, and tells an optional Reportable about
 * warnings or the saved file. The names written are the ones PRJReader searches for, so a
 * projected file reads back as the same zone number.
 */
package ixdefen.file.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
*	ArcGIS用PRJファイルの出力
**/
public class PRJWriter
{
    /**
    *	ArcGIS用PRJファイルの出力
    *@param	glLocation	保存するファイルのフルパス
    *@param	coordSystemNumber	座標系番号 1～19
    *@param	reportable	メッセージ表示用可能オブジェクト
    **/
    public static boolean writePrjFile(String glLocation, int coordSystemNumber,
                                                                    Reportable reportable)
    {
        String latitudeOrigin;				// 原点緯度
        String centralMeridian;			// 中央経線
        // Each zone fixes only the origin latitude and central meridian; the rest of the output is
        // shared. The values are kept as strings so they appear in the file exactly as typed. For
        // example, zone 9 gives 36.0 and 139.8333333333333.
        switch (coordSystemNumber) {
            case 1:
                latitudeOrigin = "33.0";
                centralMeridian = "129.5";
                break;
            case 2:
                latitudeOrigin = "33.0";
                centralMeridian = "131.0";
                break;
            case 3:
                latitudeOrigin = "36.0";
                centralMeridian = "132.1666666666667";
                break;
            case 4:
                latitudeOrigin = "33.0";
                centralMeridian = "133.5";
                break;
            case 5:
                latitudeOrigin = "36.0";
                centralMeridian = "134.3333333333333";
                break;
            case 6:
                latitudeOrigin = "36.0";
                centralMeridian = "136.0";
                break;
            case 7:
                latitudeOrigin = "36.0";
                centralMeridian = "137.1666666666667";
                break;
            case 8:
                latitudeOrigin = "36.0";
                centralMeridian = "138.5";
                break;
            case 9:
                latitudeOrigin = "36.0";
                centralMeridian = "139.8333333333333";
                break;
            case 10:
                latitudeOrigin = "40.0";
                centralMeridian = "140.8333333333333";
                break;
            case 11:
                latitudeOrigin = "44.0";
                centralMeridian = "140.25";
                break;
            case 12:
                latitudeOrigin = "44.0";
                centralMeridian = "142.25";
                break;
            case 13:
                latitudeOrigin = "44.0";
                centralMeridian = "144.25";
                break;
            case 14:
                latitudeOrigin = "26.0";
                centralMeridian = "142.0";
                break;
            case 15:
                latitudeOrigin = "26.0";
                centralMeridian = "127.5";
                break;
            case 16:
                latitudeOrigin = "26.0";
                centralMeridian = "124.0";
                break;
            case 17:
                latitudeOrigin = "26.0";
                centralMeridian = "131.0";
                break;
            case 18:
                latitudeOrigin = "20.0";
                centralMeridian = "136.0";
                break;
            case 19:
                latitudeOrigin = "26.0";
                centralMeridian = "154.0";
                break;
            // Any number outside 1 to 19 is logged and rejected before a file is created. This
            // includes 0 and the -1 that PRJReader returns for a missing file.
            default:
                ErrorLog.println("PRJWriter::writePrjFile" +
                                                " systemNumber=" + coordSystemNumber);
                return false;
        }
        // The path is whatever StringUtil.getBodyName returns for glLocation, with .prj appended;
        // FileOutputStream overwrites an existing file there.
        String prjFileName = StringUtil.getBodyName(glLocation) + ".prj";
        try {
            FileOutputStream fos = new FileOutputStream(prjFileName);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            PrintStream ps = new PrintStream(bos);

            // The definition is printed as a single line with no line break. The PROJCS name is
            // always a JGD_2011 name. Zone 9 writes PROJCS["JGD_2011_Japan_Zone_9", which
            // PRJReader.getCoordSystemNumber reads back as 9 and getProjects as
            // JGD_2011_Japan_Zone_9.
            ps.print("PROJCS[\"JGD_2011_Japan_Zone_" + coordSystemNumber + "\",");
            ps.print("GEOGCS[\"GCS_JGD_2011\",");
            ps.print("DATUM[\"D_JGD_2011\",");
            ps.print("SPHEROID[\"GRS_1980\",6378137.0,298.257222101]");
            ps.print("],");
            ps.print("PRIMEM[\"Greenwich\",0.0],");
            ps.print("UNIT[\"Degree\",0.0174532925199433]");
            ps.print("],");
            ps.print("PROJECTION[\"Transverse_Mercator\"],");
            ps.print("PARAMETER[\"False_Easting\",0.0],");
            ps.print("PARAMETER[\"False_Northing\",0.0],");
            ps.print("PARAMETER[\"Central_Meridian\",");
            ps.print(centralMeridian + "],");
            // The scale factor of 0.9999 and the zero false easting and northing are the same for
            // every zone this method writes.
            ps.print("PARAMETER[\"Scale_Factor\",0.9999],");
            ps.print("PARAMETER[\"Latitude_Of_Origin\",");
            ps.print(latitudeOrigin + "],");
            ps.print("UNIT[\"Meter\",1.0]");
            ps.print("]");

            // Closing the PrintStream flushes the buffered bytes through to the file; until then
            // they may sit in the BufferedOutputStream.
            ps.close();
        } catch (FileNotFoundException e) {
            if (reportable != null) {
                reportable.report(Reportable.WARNING,
                                "ファイル" + prjFileName + "を開くことができません");
            }
            return false;
        } catch (IOException e) {
            if (reportable != null) {
                reportable.report(Reportable.WARNING, 
                                    "ファイル" + prjFileName + "の保存に失敗しました");
            }
            return false;
        }
        // The save is reported only after the stream is closed. A null reportable skips every
        // message in this class.
        if (reportable != null) {
            reportable.reportSave(new File(prjFileName), null);
        }
        return true;
    }

    /**
    *	ArcGIS用JGD2000のPRJファイルの出力
    *@param	glLocation	保存するファイルのフルパス
    *@param	reportable	メッセージ表示用可能オブジェクト
    **/
    public static boolean writePrjFileJgd2000(String glLocation,
                                                                Reportable reportable)
    {
        String prjFileName = StringUtil.getBodyName(glLocation) + ".prj";
        try {
            FileOutputStream fos = new FileOutputStream(prjFileName);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            PrintStream ps = new PrintStream(bos);

            // This is a geographic-only definition with no PROJCS, so PRJReader returns 0 and null
            // for it. Unlike the JGD 2011 variant, whole numbers are written without a decimal
            // point and the degree unit carries more digits.
            ps.print("GEOGCS[\"JGD2000\",");
            ps.print("DATUM[\"D_JGD_2000\",");
            ps.print("SPHEROID[\"GRS_1980\",6378137,298.257222101]");
            ps.print("],");
            ps.print("PRIMEM[\"Greenwich\",0],");
            ps.print("UNIT[\"Degree\",0.017453292519943295]");
            ps.print("]");

            ps.close();
        } catch (FileNotFoundException e) {
            if (reportable != null) {
                reportable.report(Reportable.WARNING, 
                                    "ファイル" + prjFileName + "を開くことができません");
            }
            return false;
        } catch (IOException e) {
            if (reportable != null) {
                reportable.report(Reportable.WARNING, 
                                    "ファイル" + prjFileName + "の保存に失敗しました");
            }
            return false;
        }
        if (reportable != null) {
            reportable.reportSave(new File(prjFileName), null);
        }
        return true;
    }

    /**
    *	ArcGIS用JGD2011のPRJファイルの出力
    *@param	glLocation	保存するファイルのフルパス
    *@param	reportable	メッセージ表示用可能オブジェクト
    **/
    public static boolean writePrjFileJgd2011(String glLocation,
                                                                Reportable reportable)
    {
        String prjFileName = StringUtil.getBodyName(glLocation) + ".prj";
        try {
            FileOutputStream fos = new FileOutputStream(prjFileName);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            PrintStream ps = new PrintStream(bos);

            // The same text as the GEOGCS part nested in writePrjFile's output, written on its own
            // for unprojected data.
            ps.print("GEOGCS[\"GCS_JGD_2011\",");
            ps.print("DATUM[\"D_JGD_2011\",");
            ps.print("SPHEROID[\"GRS_1980\",6378137.0,298.257222101]");
            ps.print("],");
            ps.print("PRIMEM[\"Greenwich\",0.0],");
            ps.print("UNIT[\"Degree\",0.0174532925199433]");
            ps.print("]");

            ps.close();
        } catch (FileNotFoundException e) {
            if (reportable != null) {
                reportable.report(Reportable.WARNING, 
                                    "ファイル" + prjFileName + "を開くことができません");
            }
            return false;
        } catch (IOException e) {
            if (reportable != null) {
                reportable.report(Reportable.WARNING, 
                                    "ファイル" + prjFileName + "の保存に失敗しました");
            }
            return false;
        }
        if (reportable != null) {
            reportable.reportSave(new File(prjFileName), null);
        }
        return true;
    }

    /**
    *	ArcGIS用PRJファイルをコピー
    *@param	srcFile	コピー元ファイル
    *@param	dstFile	コピー先ファイル
    *@param	reportable	メッセージ表示用可能オブジェクト
    **/
    public static boolean copyPrjFile(File srcFile, File dstFile,
                                                            Reportable reportable)
    {
        // The source sidecar sits beside srcFile and shares its body name. When srcFile has no
        // parent, File resolves the name against the working directory.
        File srcPrjFile = new File(srcFile.getParentFile(),
                        StringUtil.getBodyName(srcFile.getName()) + ".prj");
        // With no source sidecar, the method returns false without creating anything or reporting.
        if (! srcPrjFile.exists()) {
            return false;
        }
        File dstPrjFile = new File(dstFile.getParentFile(),
                        StringUtil.getBodyName(dstFile.getName()) + ".prj");
        // The result of Util.copyFileStream decides both the return value and whether the save is
        // reported.
        final boolean flag = Util.copyFileStream(srcPrjFile.getAbsolutePath(),
                                                        dstPrjFile.getAbsolutePath());
        if (flag && reportable != null) {
            reportable.reportSave(dstPrjFile, null);
        }
        return flag;
    }
}
