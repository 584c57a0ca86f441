/*
 * Resolves one ParameterizedTexture element to an image file and its texture coordinate lists. The
 * constructor only stores the element; initialize does the work, and the getters return null until
 * it has filled the fields. initialize also writes into a map owned by the caller, keyed by target
 * uri, so all textures of one CityGML file fill a single lookup table.
 */
package ixdefen.file.gml.city;

import java.io.File;
import java.util.HashMap;

import ixdefen.file.xml.XMLUtil;
import ixdefen.util.ErrorLog;

import org.w3c.dom.Element;

public class CityGmlParameterizedTexture{

    private Element elementParameterizedTexture;    // ParameterizedTexture要素
    private String stringImageUri;                  // imageURI
    private File fileImage = null;                  // ファイル
    /**
     * Filled through CityGmlTexCoordList.initialize across all targets. It stays null when nothing
     * was added or initialize returned before the end.
     */
    private HashMap hashMapIdTextureCoordinates = null;     // ID -> TextureCoordinates

    CityGmlParameterizedTexture(Element elementParameterizedTexture){

        this.elementParameterizedTexture = elementParameterizedTexture;
    }

    /**
     * Returns false at the first missing imageURI, image file, target, uri or TexCoordList, or at
     * the first failing CityGmlTexCoordList. Anything already set by then remains: fileImage,
     * stringImageUri and the caller-map entries of earlier targets.
     */
    boolean initialize(File cityGmlFile, HashMap urlTexCoordListHashMap){

        // app:imageURI
        Element elementImageUri = XMLUtil.getFirstElement(
            elementParameterizedTexture, "imageURI");
        if(elementImageUri == null){
            ErrorLog.println("CityGmlParameterizedTexture::initialize"
                + " elementImageUri is null");
            return false;
        }
        stringImageUri = XMLUtil.getTextString(elementImageUri);

        // ファイルとして存在する場合
        if(fileImage == null){
            // The first candidate is the uri as a path on its own, either absolute or resolved
            // against the working directory.
            File candidateFile = new File(stringImageUri);
            if(candidateFile.exists() == true){
                fileImage = candidateFile;
            }
        }

        // cityGmlファイルと同一ディレクトリ上に存在する場合
        if(fileImage == null){
            // The second candidate is the uri relative to the CityGML file's directory. When
            // getParent is null, File uses the uri alone.
            File candidateFile = new File(cityGmlFile.getParent(), stringImageUri);
            if(candidateFile.exists() == true){
                fileImage = candidateFile;
            }
        }

        if(fileImage == null){
            // The third candidate treats the CityGML file path itself as a directory.
            File candidateFile = new File(cityGmlFile, stringImageUri);
            if(candidateFile.exists() == true){
                fileImage = candidateFile;
            }
        }

        // "_appearance/"を"_op_appearance/"に置き換えたファイルが存在する場合はそちらを使う
        if(stringImageUri.indexOf("_appearance/") >= 0){
            if(stringImageUri.indexOf("_op_appearance/") < 0){

                // This runs even after a file was found, and it replaces that file whenever the
                // variant exists. For example, "x_appearance/a.jpg" becomes
                // "x_op_appearance/a.jpg" in the CityGML directory. replaceAll takes a regex, but
                // this pattern holds no special characters, and it changes every occurrence.
                String opAppearanceUri = stringImageUri.replaceAll(
                    "_appearance/", "_op_appearance/");
                File candidateFile = new File(cityGmlFile.getParent(), opAppearanceUri);
                if(candidateFile.exists() == true){
                    fileImage = candidateFile;
                }
            }
        }

        // イメージファイルが見つからない場合
        if(fileImage == null){
            ErrorLog.println("CityGmlParameterizedTexture::initialize"
                + " no image file " + stringImageUri);
            return false;
        }

        // app:target
        Element[] elementArrayTarget = XMLUtil.getElementByLocalName(
            elementParameterizedTexture, "target", 1);
        // Only target elements within depth 1 of this texture are read. Without any target, the
        // texture is rejected even though fileImage was already set.
        if(elementArrayTarget == null){
            ErrorLog.println("CityGmlParameterizedTexture::initialize"
                + " elementTarget is null");
            return false;
        }

        HashMap texCoordHashMap = new HashMap();

        for(int ii=0 ; ii<elementArrayTarget.length ; ii++){

            // uri
            String stringUrl = XMLUtil.getAttributeValue(
                elementArrayTarget[ii], "uri");
            // A single target without a uri fails the whole texture. Targets before it are already
            // in the caller's map.
            if(stringUrl == null || stringUrl.length() == 0){
                ErrorLog.println("CityGmlParameterizedTexture::initialize"
                    + " stringUrl0 is null");

                return false;
            }

            // app:TexCoordList
            Element elementTexCoordList = XMLUtil.getFirstElement(
                elementArrayTarget[ii], "TexCoordList");
            if(elementTexCoordList == null){
                ErrorLog.println("CityGmlParameterizedTexture::initialize"
                    + " elementTexCoordList is null");
                return false;
            }

            CityGmlTexCoordList cityGmlTexCoordList =
                new CityGmlTexCoordList(stringUrl,elementTexCoordList);

            // A list is registered only after its own initialize succeeds. The key drops the first
            // character, so "#poly_1" is stored as "poly_1", and a repeated uri replaces the
            // earlier list.
            if(cityGmlTexCoordList.initialize(texCoordHashMap) == false){
                return false;
            }

            // 先頭の1文字（#）を除いたuriをキーとして登録する
            urlTexCoordListHashMap.put(
                stringUrl.substring(1,stringUrl.length()), cityGmlTexCoordList);
        }

        // 登録したデータをデータ保持用ハッシュマップに登録する
        if(texCoordHashMap.isEmpty() == false){
            hashMapIdTextureCoordinates = texCoordHashMap;
        }

        return true;
    }

    /**
     * ファイルを返す
     * @return ファイルを返す
     */
    public File getFileImage(){

        return fileImage;
    }

    /**
     * map(ID -> TextureCoordinate)を返す
     * @return map(ID -> TextureCoordinate)を返す
     */
    public HashMap getHashMapIdTextureCoordinates(){

        return hashMapIdTextureCoordinates;
    }
}
