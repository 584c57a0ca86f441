/*
 * Parses a CityGML DOM document once, inside the constructor, into feature arrays for buildings,
 * relief, land use and roads, plus an id-to-polygon map, texture data, a coordinate-order flag and
 * an envelope box. The public getters then build polygons and triangles from these. Each feature
 * call passes the shared coordIsBl and coordSystemNumber down to the feature object, and polygon
 * calls also pass hashMapIdToPolygon, so the one decision taken from the envelope's srsName
 * applies to every feature. A field stays null when XMLUtil finds none of its source elements, and
 * the getters hand that null straight to callers. checkBoundingBy changes no state; it only logs
 * points that fall outside the envelope.
 */
package ixdefen.file.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * CityGmlファイルの内容を表すクラス
 */
public class CityGmlFile{

    private Document document;          // ドキュメント
    /**
     * Starts true and stays true when the envelope or its srsName is missing or matches no branch.
     * Only the listed projected EPSG codes set it false. It decides whether rect3dLBZ is built and
     * is passed to every feature conversion.
     */
    private boolean coordIsBl = true;   // 座標値の順番が緯度・経度（又はY・X）の場合 true
    private int coordSystemNumber;      // 座標系番号
    /**
     * Built only when coordIsBl is true and both corners exist, and it is held with the first two
     * values of each corner swapped. In every other case it stays null, and checkBoundingBy then
     * only logs an error.
     */
    private Rect3d rect3dLBZ = null;    // 3次元矩形範囲 対象座標値で表現
    private CityGmlBuilding[] cityGmlBuildings = null;                      // 建築物情報
    private CityGmlReliefFeature[] cityGmlReliefFeatures = null;            // 起伏情報
    private CityGmlLandUse[] cityGmlLandUses = null;                        // 土地利用情報
    private CityGmlRoad[] cityGmlRoads = null;                              // 道路情報
    /**
     * Maps a gml:id to its gml:Polygon element and is handed to every polygon conversion. It is
     * null when no literally prefixed gml:Polygon has a non-empty id.
     */
    private HashMap hashMapIdToPolygon = null;                              // ｈｒｅｆ先のPolygon
    /**
     * Maps a target uri, minus its first character, to a CityGmlTexCoordList. It is shared by all
     * ParameterizedTexture entries and is null when none was registered.
     */
    private HashMap hashMapUrlTexCoordList = null;                          // ｈｒｅｆ先のTexCoordList
    private CityGmlParameterizedTexture[] cityGmlParameterizedTextures = null;  // テクスチャ情報

    /**
     * コンストラクタ
     * @param file ファイル
     * @param document ドキュメント
     * @param coordSystemNumber 座標系番号
     */
    public CityGmlFile(File file, Document document, int coordSystemNumber){

        this.document = document;
        this.coordSystemNumber = coordSystemNumber;

        // 初期化処理
        initializeCoordinate();
        initializeBuilding();
        initializeReliefFeature();
        initializeLandUse();
        initializeRoad();
        initializeHref();
        initializeTexture(file);
    }

    /**
     * Reads the first boundedBy/Envelope below the root element. A missing element is logged
     * through Chk and leaves coordIsBl true and rect3dLBZ null.
     */
    private void initializeCoordinate(){

        // gml:boundedBy 決め打ち
        Element element0 = XMLUtil.getFirstElement(
            document.getDocumentElement(),
            "boundedBy");

        if(element0 == null){
            Chk.wrt("CityGmlFile::initializeCoordinate element0 is null");
            return;
        }

        // gml:Envelope 決め打ち
        Element element1 = XMLUtil.getFirstElement(element0, "Envelope");
        if(element1 == null){
            Chk.wrt("CityGmlFile::initializeCoordinate element1 is null");
            return;
        }

        // 座標系をチェックする 要検討
        String stringSrsName = XMLUtil.getAttributeValue(element1, "srsName");

        // CityGmlファイルの座標系は矩形範囲の座標値以外は、
        // gml:Polygonなどの座標系しか存在しない。
        // そもそも直角座標による座標でいいのか分からない。
        if(stringSrsName != null){

            // This first branch tests with > 0, so a code at the very start of srsName is not
            // counted here. The later branches accept a match at any position. All tests are plain
            // substring checks, so the first branch that matches decides the result.
            if(stringSrsName.indexOf("6668") > 0 ||
                stringSrsName.indexOf("6697") > 0 ){

                // 緯度経度
                coordIsBl = true;

            }else if(stringSrsName.indexOf("EPSG:2443") >= 0 ||
                stringSrsName.indexOf("EPSG:2444") >= 0 ||
                stringSrsName.indexOf("EPSG:2445") >= 0 ||
                stringSrsName.indexOf("EPSG:2446") >= 0 ||
                stringSrsName.indexOf("EPSG:2447") >= 0 ||
                stringSrsName.indexOf("EPSG:2448") >= 0 ||
                stringSrsName.indexOf("EPSG:2449") >= 0 ||
                stringSrsName.indexOf("EPSG:2450") >= 0 ||
                stringSrsName.indexOf("EPSG:2451") >= 0 ||
                stringSrsName.indexOf("EPSG:2452") >= 0 ||
                stringSrsName.indexOf("EPSG:2453") >= 0 ||
                stringSrsName.indexOf("EPSG:2454") >= 0 ||
                stringSrsName.indexOf("EPSG:2455") >= 0 ||
                stringSrsName.indexOf("EPSG:2456") >= 0 ||
                stringSrsName.indexOf("EPSG:2457") >= 0 ||
                stringSrsName.indexOf("EPSG:2458") >= 0 ||
                stringSrsName.indexOf("EPSG:2459") >= 0 ||
                stringSrsName.indexOf("EPSG:2460") >= 0 ||
                stringSrsName.indexOf("EPSG:2461") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2443") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2444") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2445") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2446") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2447") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2448") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2449") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2450") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2451") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2452") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2453") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2454") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2455") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2456") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2457") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2458") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2459") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2460") >= 0 ||
                stringSrsName.indexOf("EPSG/0/2461") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6669") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6670") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6671") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6672") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6673") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6674") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6675") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6676") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6677") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6678") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6679") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6680") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6681") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6682") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6683") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6684") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6685") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6686") >= 0 ||
                stringSrsName.indexOf("EPSG/0/6687") >= 0 ){

                // Any listed code sets this, whether in the EPSG: form or the EPSG/0/ form; 6669
                // to 6687 are tested only in the EPSG/0/ form. With the flag false the corner
                // block below builds no rect3dLBZ.
                coordIsBl = false;


            }else if(stringSrsName.indexOf("WGS84") >= 0){

                // WGS84
                coordIsBl = true;
            }
        }

        // gml:lowerCorner
        Element element2 = XMLUtil.getFirstElement(element1, "lowerCorner");

        // gml:upperCorner
        Element element3 = XMLUtil.getFirstElement(element1, "upperCorner");

        // Both corners must be present. Each must hold at least three space-separated values, or
        // the index [2] below throws ArrayIndexOutOfBoundsException.
        if((element2 != null) && (element3 != null)){
            String stringLowerCorner = XMLUtil.getTextString(element2);
            String stringUpperCorner = XMLUtil.getTextString(element3);

            // スペースで区切られた座標値の文字列を配列に格納する
            String[] stringArrayLowerCorner = StringUtil.parseSpaceToStrinng(stringLowerCorner);
            String[] stringArrayUpperCorner = StringUtil.parseSpaceToStrinng(stringUpperCorner);

            // 座標値の順番が緯度/経度 -> 経度/緯度 の順番に変換する
            if(coordIsBl == true){
                double d0 = StringUtil.parseDouble(stringArrayLowerCorner[0]);
                double d1 = StringUtil.parseDouble(stringArrayLowerCorner[1]);
                double d2 = StringUtil.parseDouble(stringArrayLowerCorner[2]);
                double d3 = StringUtil.parseDouble(stringArrayUpperCorner[0]);
                double d4 = StringUtil.parseDouble(stringArrayUpperCorner[1]);
                double d5 = StringUtil.parseDouble(stringArrayUpperCorner[2]);
                // 注意！座標値の順番を正しい順番に正すので注意
                rect3dLBZ = new Rect3d(d1,d0,d2,d4,d3,d5);
            }
        }
    }

    /**
     * Wraps each Building that XMLUtil finds with depth argument 2 in a CityGmlBuilding, in the
     * order returned. A null result leaves cityGmlBuildings null, so the three-argument
     * getPolygonOutsideBuilding returns null.
     */
    private void initializeBuilding(){

        // bldg:Building
        Element[] elementArray = XMLUtil.getElementByLocalName(
            document.getDocumentElement(), "Building", 2);
        if(elementArray == null){
            return;
        }

        cityGmlBuildings = new CityGmlBuilding[elementArray.length];
        for(int ii=0 ; ii<elementArray.length ; ii++){
            cityGmlBuildings[ii] = new CityGmlBuilding(elementArray[ii]);
        }
    }

    /**
     * Follows the same pattern as initializeBuilding for ReliefFeature. With no match,
     * getCityGmlReliefFeature returns null.
     */
    private void initializeReliefFeature(){

        // dem:ReliefFeature
        Element[] elementArray = XMLUtil.getElementByLocalName(
            document.getDocumentElement(), "ReliefFeature", 2);
        if(elementArray == null){
            return;
        }

        cityGmlReliefFeatures = new CityGmlReliefFeature[elementArray.length];
        for(int ii=0 ; ii<elementArray.length ; ii++){
            cityGmlReliefFeatures[ii] = new CityGmlReliefFeature(elementArray[ii]);
        }
    }

    /**
     * Follows the same pattern for LandUse. With no match, getCityGmlLandUse returns null.
     */
    private void initializeLandUse(){

        // luse:LandUse
        Element[] elementArray = XMLUtil.getElementByLocalName(
            document.getDocumentElement(), "LandUse", 2);
        if(elementArray == null){
            return;
        }

        cityGmlLandUses = new CityGmlLandUse[elementArray.length];
        for(int ii=0 ; ii<elementArray.length ; ii++){
            cityGmlLandUses[ii] = new CityGmlLandUse(elementArray[ii]);
        }
    }

    /**
     * Follows the same pattern for Road. With no match, getCityGmlRoad returns null.
     */
    private void initializeRoad(){

        // tran:Road
        Element[] elementArray = XMLUtil.getElementByLocalName(
            document.getDocumentElement(), "Road", 2);
        if(elementArray == null){
            return;
        }

        cityGmlRoads = new CityGmlRoad[elementArray.length];
        for(int ii=0 ; ii<elementArray.length ; ii++){
            cityGmlRoads[ii] = new CityGmlRoad(elementArray[ii]);
        }
    }

    /**
     * DOM getElementsByTagName matches the qualified name literally. Polygons written with another
     * prefix or with no prefix are therefore not collected, and href targets among them cannot be
     * resolved.
     */
    private void initializeHref(){

        // ｈｒｅｆ先を取得する
        NodeList nodeListPolygon = document.getElementsByTagName("gml:Polygon");
        if(nodeListPolygon == null){
            return;
        }
        int iLength = nodeListPolygon.getLength();
        if(iLength <= 0){
            return;
        }

        // gml:Polygonを全て選択する
        HashMap polygonMap = new HashMap();

        for(int ii=0 ; ii<iLength ; ii++){

            // gml:Polygon
            Node node = nodeListPolygon.item(ii);
            if(node.getNodeType() != Node.ELEMENT_NODE){
                 continue;
            }

            Element element = (Element)node;
            // DOM getAttribute returns an empty string for an absent attribute, so the length
            // check below is what skips polygons without an id.
            String id = element.getAttribute("gml:id");
            if(id == null){
                continue;
            }
            if(id.length() <= 0){
                continue;
            }
            // A repeated id replaces the earlier element, so the last polygon in document order
            // wins.
            polygonMap.put(id, element);
        }

        if(polygonMap.isEmpty() == false){
            hashMapIdToPolygon = polygonMap;
        }
    }

    /**
     * Looks for ParameterizedTexture within depth 3 of each appearanceMember found at depth 2.
     * Every texture writes into one shared urlTexCoordListHashMap, but only textures whose
     * initialize returns true are kept in cityGmlParameterizedTextures.
     */
    private void initializeTexture(File file){

        // app:appearanceMember
        Element[] elementArrayAppearanceMember = XMLUtil.getElementByLocalName(
            document.getDocumentElement(), "appearanceMember", 2);
        if(elementArrayAppearanceMember == null){
            return;
        }

        HashMap urlTexCoordListHashMap = new HashMap();
        ArrayList parameterizedTextureArrayList = new ArrayList();

        for(int ii=0 ; ii<elementArrayAppearanceMember.length ; ii++){

            // app:ParameterizedTexture
            Element[] elementArrayParameterizedTexture =
                XMLUtil.getElementByLocalName(elementArrayAppearanceMember[ii],
                    "ParameterizedTexture", 3);

            if(elementArrayParameterizedTexture == null){
                continue;
            }

            for(int jj=0 ; jj<elementArrayParameterizedTexture.length ; jj++){
                CityGmlParameterizedTexture cityGmlParameterizedTexture =
                    new CityGmlParameterizedTexture(elementArrayParameterizedTexture[jj]);
                // initialize may already have put coordinate lists into the shared map before it
                // fails on a later target. Those entries remain even though the texture is dropped
                // here. A key that a later texture registers again replaces the earlier list.
                if(cityGmlParameterizedTexture.initialize(file, urlTexCoordListHashMap) == true){

                    parameterizedTextureArrayList.add(cityGmlParameterizedTexture);
                }
            }
        }

        if(urlTexCoordListHashMap.isEmpty() == false){
            hashMapUrlTexCoordList = urlTexCoordListHashMap;
        }

        if(parameterizedTextureArrayList.isEmpty() == false){
            // ArrayList.toArray yields Object[], so the elements are copied into a typed array.
            // System.arraycopy checks each element's type as it copies.
            Object[] objectArray = parameterizedTextureArrayList.toArray();
            cityGmlParameterizedTextures = new CityGmlParameterizedTexture[objectArray.length];
            System.arraycopy(objectArray, 0, cityGmlParameterizedTextures,0,objectArray.length);
        }
    }

    /**
     * 建築物のポリゴンを取得する
     *
     * @param baseName ポリゴンの基本名
     * @param category カテゴリ名
     * @param listLod LODのリスト
     * @return 建築物のポリゴンを返す
     */
    public PolygonOutside[] getPolygonOutsideBuilding(String baseName,
        String category, ArrayList listLod){

        // 建築物情報がない場合
        if(cityGmlBuildings == null){
            return null;
        }

        // Flattens the per-building arrays into one list, in building order. A building that
        // returns null adds nothing.
        ArrayList outsideList = new ArrayList();

        for(int ii=0 ; ii<cityGmlBuildings.length ; ii++){

            PolygonOutside[] polygonOutsideArray = cityGmlBuildings[ii].getPolygonOutside(
                baseName, category, coordIsBl, coordSystemNumber,
                hashMapIdToPolygon, listLod);

            if(polygonOutsideArray == null){
                continue;
            }

            for(int jj=0 ; jj<polygonOutsideArray.length ; jj++){
                outsideList.add(polygonOutsideArray[jj]);
            }
        }

        // If every building returned null, the list is empty, and
        // PolygonOutsideUtil.systemArraycopy decides what comes back.
        return PolygonOutsideUtil.systemArraycopy(outsideList);
    }

    /**
     * Converts a single building with category null. It does not read cityGmlBuildings, but href
     * lookups and coordinate settings always come from this file.
     */
    public PolygonOutside[] getPolygonOutsideBuilding(CityGmlBuilding cityGmlBuilding,
        String baseName, ArrayList listLod){

        // 建築物情報がない場合
        if(cityGmlBuilding == null){
            return null;
        }

        return cityGmlBuilding.getPolygonOutside(baseName, null, coordIsBl,
            coordSystemNumber, hashMapIdToPolygon, listLod);
    }

    /**
     * Same as the overload above, but with several base names and a caller-given category name
     * passed through unchanged.
     */
    public PolygonOutside[] getPolygonOutsideBuilding(CityGmlBuilding cityGmlBuilding,
        String[] baseNameStringArray, String categoryName, ArrayList listLod){

        // 建築物情報がない場合
        if(cityGmlBuilding == null){
            return null;
        }

        return cityGmlBuilding.getPolygonOutside(
            baseNameStringArray, categoryName, coordIsBl,
            coordSystemNumber, hashMapIdToPolygon, listLod);
    }

    public CityGmlBuilding[] getCityGmlBuilding(){
        return cityGmlBuildings;
    }

    public CityGmlReliefFeature[] getCityGmlReliefFeature(){
        return cityGmlReliefFeatures;
    }

    /**
     * TriPointを取得する
     * @param cityGmlReliefFeature 起伏情報
     * @return TriPointを返す
     */
    public TriPoint[] getTriPoint(CityGmlReliefFeature cityGmlReliefFeature){

        // There is no null check here or in getTrianglePolyline, so a null argument throws
        // NullPointerException. The polygon getters return null in that case instead.
        return cityGmlReliefFeature.getTriPoint(coordIsBl, coordSystemNumber);
    }

    /**
     * ３角形ポリラインを取得する
     * @param cityGmlReliefFeature 起伏情報
     * @return ３角形ポリラインを返す
     */
    public Polyline3d[] getTrianglePolyline(CityGmlReliefFeature cityGmlReliefFeature){

        return cityGmlReliefFeature.getTrianglePolyline(coordIsBl, coordSystemNumber);
    }

    public CityGmlLandUse[] getCityGmlLandUse(){
        return cityGmlLandUses;
    }

    /**
     * 土地利用のポリゴンを取得する
     *
     * @param landUse 土地利用
     * @return ポリゴンを返す
     */
    public PolygonOutside[] getPolygonOutsideLandUse(CityGmlLandUse landUse,
        ArrayList listLod){

        if(landUse == null){
            return null;
        }

        // The base name is fixed to "LandUse" and the category is null. The LOD list goes through
        // unchanged.
        return landUse.getPolygonOutside("LandUse", null,
            coordIsBl, coordSystemNumber, hashMapIdToPolygon, listLod);
    }

    public CityGmlRoad[] getCityGmlRoad(){
        return cityGmlRoads;
    }

    /**
     * 道路のポリゴンを取得する
     *
     * @param road 道路
     * @return ポリゴンを返す
     */
    public PolygonOutside[] getPolygonOutsideRoad(CityGmlRoad road,
        ArrayList listLod){

        if(road == null){
            return null;
        }

        // The base name is fixed to "Road" and the category is null, mirroring
        // getPolygonOutsideLandUse.
        return road.getPolygonOutside("Road", null,
            coordIsBl, coordSystemNumber, hashMapIdToPolygon, listLod);
    }

    // 外接直方体を確認する
    public void checkBoundingBy(){

        // Works only when rect3dLBZ exists, which means only for files detected as
        // latitude/longitude order.
        Chk.wrt("CityGmlFile::checkBoundingBy checkBoundingBy called");

        if(rect3dLBZ == null){
            ErrorLog.println("CityGmlFile::checkBoundingBy rect3dLBZ is null");
            return;
        }

        // gml:posList
        Element[] elementPosList = XMLUtil.getElementByLocalName(
                document.getDocumentElement(), "posList");
        if(elementPosList != null){

            Chk.wrt("CityGmlFile::checkBoundingBy checkBoundingBy elementPosList.length = "
                + Fmt.insertComma(elementPosList.length));

            for(int ii=0 ; ii<elementPosList.length ; ii++){

                // Points from processPosList are compared in the x, y, z order it returns, with no
                // swap. The arguments false and 0 are passed as they stand.
                Polyline3s polyline3s = CityGmlDecode.processPosList(elementPosList[ii], false, 0);
                int size = polyline3s.size();
                double[] xArray = polyline3s.getX();
                double[] yArray = polyline3s.getY();
                double[] zArray = polyline3s.getZ();
                // The loop bound is size-1, so the last point of each posList is not tested.
                for(int jj=0 ; jj<size-1 ; jj++){

                    if(rect3dLBZ.isInsideOn(xArray[jj], yArray[jj], zArray[jj]) == false){
                        Chk.wrt("CityGmlFile::checkBoundingBy outside"
                            + " ii=" + ii + " jj=" + jj);
                    }
                }
            }
        }

        // gml:TriangulatedSurface
        Element[] elementTriangulatedSurface = XMLUtil.getElementByLocalName(
            document.getDocumentElement(), "TriangulatedSurface");
        if(elementTriangulatedSurface != null){
            for(int ii=0 ; ii<elementTriangulatedSurface.length ; ii++){

                // gml:Triangle
                Element[] elementTriangle = XMLUtil.getElementByLocalName(
                    elementTriangulatedSurface[ii], "Triangle");

                if(elementTriangle != null){

                    Chk.wrt("CityGmlFile::checkBoundingBy elementTriangle.length = "
                        + Fmt.insertComma(elementTriangle.length));
                }
                // A TriangulatedSurface with no Triangle elements is skipped without a log line.
                if(elementTriangle == null){
                    continue;
                }

                for(int jj=0 ; jj<elementTriangle.length ; jj++){

                    double[][] dPositList =
                        CityGmlDecode.processTriangleToDouble(elementTriangle[jj]);

                    for(int kk=0 ; kk<dPositList.length ; kk++){

                        // Each triangle point is read as [1], [0], [2] to match the swapped order
                        // of rect3dLBZ, the same swap as in initializeCoordinate. The log line
                        // gives ii and jj but not kk.
                        if(rect3dLBZ.isInsideOn(dPositList[kk][1],
                                dPositList[kk][0],dPositList[kk][2]) == false){
                            Chk.wrt("CityGmlFile::checkBoundingBy outside"
                                + " ii=" + ii + " jj=" + jj);
                        }
                    }
                }
            }
        }


    }

    /**
     * テクスチャ情報の配列を返す
     * @return テクスチャ情報の配列を返す
     */
    public CityGmlParameterizedTexture[] getCityGmlParameterizedTexture(){

        // This is null when no texture passed initialize, and it is never an empty array.
        return cityGmlParameterizedTextures;
    }

    /**
     * ハッシュマップ urlTexCoordListHashMap を返す
     * @return ハッシュマップ urlTexCoordListHashMap を返す
     */
    public HashMap getHashMapUrlTexCoordListhashMapUrlTexCoordList(){

        // Keys are target uris without their first character. The map holds entries from every
        // texture, including ones whose initialize later failed, and it is null when nothing was
        // registered.
        return hashMapUrlTexCoordList;
    }

    /**
     * 座標値が緯度経度の場合 true を返す
     * @return 座標値が緯度経度の場合 true を返す
     */
    public boolean isCoordBl(){

        return coordIsBl;
    }

    // 要素を取得する
    /**
     * 文書内のすべての要素を取得する
     * @param tagName タグ名
     * @return 文書内のすべての要素を返す
     */
    public Element[] getElementByLocalName(String tagName){

        // The depth is fixed at 2, the same as for the feature arrays. Whatever XMLUtil returns,
        // null included, comes back unchanged.
        Element[] elementArray = XMLUtil.getElementByLocalName(
            document.getDocumentElement(),
            tagName,
            2);
        if(elementArray != null){
            return elementArray;
        }

        return null;
    }

    /**
     * 文書内の子要素を取得する
     * @param tagName タグ名
     * @param depth 深さ
     * @return 文書内の子要素を収得する
     */
    public Element[] getElementByLocalName(String tagName, int depth){

        // The caller's depth goes straight to XMLUtil, and the search always starts at the
        // document's root element.
        Element[] elementArray = XMLUtil.getElementByLocalName(
            document.getDocumentElement(),
            tagName,
            depth);
        if(elementArray != null){
            return elementArray;
        }

        return null;
    }

    /**
     * 引数の要素内の座標のポリライン集合体を取得する（現在は常に null）
     * @param element 要素
     * @return 常に null を返す
     */
    public Polyline3d getPolyline3dFromelement(Element element){

        String[] tagNameArray = {
            "lod0RoofEdge",
            "lod0Geometry",
            "lod1MultiSurface",
            "lod0Network",
            "lod0MultiCurve"};

        return null;
    }
}
