/*
 * Builds CityGmlFile objects from files and selects CityGML files by a type marker in the file
 * name. createCityGmlFile reads the XML through XMLUtil, reporting problems to the given
 * Reportable, and constructs the object only when a Document comes back. The three is/select pairs
 * share one scheme: isXxx tests a single file name, and selectXxx filters an array with it.
 */
package ixdefen.file.gml.city;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.xml.XMLUtil;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

import org.w3c.dom.Document;

/**
 * CityGmlファイルユーティリティクラス
 */
public class CityGmlFileUtil{

    /**
     * CityGmlファイルを読み込み、CityGmlFileクラスに変換する。
     * @param file ファイル
     * @param coordSystemNumber 座標系番号
     * @param reportable 警告出力先
     * @return CityGmlFileクラスへ変換、失敗した場合は null
     */
    public static CityGmlFile createCityGmlFile(File file, 
        int coordSystemNumber, Reportable reportable){
        
        // A read failure is logged with the absolute path and returns null. Otherwise all parsing
        // happens in the CityGmlFile constructor.
        Document document = XMLUtil.readXmlFile(file, reportable);
        if(document == null){
            Chk.wrt("CityGmlFileUtil::createCityGmlFile fail read "
                + file.getAbsolutePath());
            return null;
        }

        return new CityGmlFile(file, document, coordSystemNumber);
    }

    public static boolean isTranGml(File file){
    
        // The test covers only the name, not the directory, and > 0 requires the marker after the
        // first character. For example, "abc_tran_1.gml" has it at index 3 and matches, while a
        // name starting with "_tran_" does not. isLuseGml and isDemGml use the same rule.
        if(file.getName().indexOf("_tran_") > 0){
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns the matching files in input order. A null or empty input, or no match at all, gives
     * null, never an empty array. A null element in the array throws inside isTranGml.
     */
    public static File[] selectTranGml(File[] romenzuArrayOriginal){

        // 対象外
        if(romenzuArrayOriginal == null){
            return null;
        }
        if(romenzuArrayOriginal.length == 0){
            return null;
        }

        ArrayList romenzuArrayList = new ArrayList(romenzuArrayOriginal.length);

        for(int ii=0 ; ii<romenzuArrayOriginal.length ; ii++){
            if(isTranGml(romenzuArrayOriginal[ii]) == true){
                romenzuArrayList.add(romenzuArrayOriginal[ii]);
            }
        }

        if(romenzuArrayList.isEmpty() == true){
            return null;
        }

        Object[] tmp = romenzuArrayList.toArray();
        File[] romenzuArray = new File[tmp.length];
        System.arraycopy(tmp, 0, romenzuArray, 0, tmp.length);

        return romenzuArray;
    }
    
    public static boolean isLuseGml(File file){
    
        if(file.getName().indexOf("_luse_") > 0){
            return true;
        }
        
        return false;
    }
    
    /**
     * Same filter and null rules as selectTranGml, using isLuseGml.
     */
    public static File[] selectLuseGml(File[] romenzuArrayOriginal){

        // 対象外
        if(romenzuArrayOriginal == null){
            return null;
        }
        if(romenzuArrayOriginal.length == 0){
            return null;
        }

        ArrayList romenzuArrayList = new ArrayList(romenzuArrayOriginal.length);

        for(int ii=0 ; ii<romenzuArrayOriginal.length ; ii++){
            if(isLuseGml(romenzuArrayOriginal[ii]) == true){
                romenzuArrayList.add(romenzuArrayOriginal[ii]);
            }
        }

        if(romenzuArrayList.isEmpty() == true){
            return null;
        }

        Object[] tmp = romenzuArrayList.toArray();
        File[] romenzuArray = new File[tmp.length];
        System.arraycopy(tmp, 0, romenzuArray, 0, tmp.length);

        return romenzuArray;
    }
    
    public static boolean isDemGml(File file){
    
        if(file.getName().indexOf("_dem_") > 0){
            return true;
        }
        
        return false;
    }
    
    /**
     * Same filter and null rules as selectTranGml, using isDemGml.
     */
    public static File[] selectDemGml(File[] romenzuArrayOriginal){

        // 対象外
        if(romenzuArrayOriginal == null){
            return null;
        }
        if(romenzuArrayOriginal.length == 0){
            return null;
        }

        ArrayList romenzuArrayList = new ArrayList(romenzuArrayOriginal.length);

        for(int ii=0 ; ii<romenzuArrayOriginal.length ; ii++){
            if(isDemGml(romenzuArrayOriginal[ii]) == true){
                romenzuArrayList.add(romenzuArrayOriginal[ii]);
            }
        }

        if(romenzuArrayList.isEmpty() == true){
            return null;
        }

        Object[] tmp = romenzuArrayList.toArray();
        File[] romenzuArray = new File[tmp.length];
        System.arraycopy(tmp, 0, romenzuArray, 0, tmp.length);

        return romenzuArray;
    }    
}
