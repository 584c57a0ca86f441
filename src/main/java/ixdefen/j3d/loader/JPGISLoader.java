/*
 * Turns JPGIS geographic data into a JPGISScene for display. The file form of load reads an XML
 * document, builds a JPGISData with JPGISReader, keeps it for getJpgisData, and hands it to the
 * data form of load. That form creates the scene, adds the boundary box, may hide points and
 * lines, registers the data through setData, then compiles the scene group and calls updateDraw.
 * setData registers curves, points grouped by color, DEM points grouped by a color looked up from
 * each point's source, grid cells drawn as polylines, and annotations, in that order. A curve or
 * grid that is already bound to a scene stops the rest of its kind from being registered.
 */
package ixdefen.j3d.loader;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.jpgis.JPGISAnnotation;
import ixdefen.file.jpgis.JPGISColor;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISDem;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.jpgis.JPGISReader;
import ixdefen.file.jpgis.JPGISRectifiedGrid;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.Color3fCompensate;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SimpleReport;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.java3d.loaders.Scene;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;
import org.w3c.dom.Document;

/** JPGISLoader
*/
public class JPGISLoader {

   /****************/
    /* インスタンス変数
    /****************/
    /** JPGISデータ */
    private JPGISData keptJpgisData;
    /** 報知オブジェクト */
    private Reportable reportable;

    /** 点：明るい灰色 */
    private static final Color3f COLOR3F_POINT    = new Color3fCompensate(Color.lightGray);
    /** 曲線：暗い灰色 */
    private static final Color3f COLOR3F_CURVE    = new Color3fCompensate(Color.darkGray);

    /** 境界データ */
    private static final Color3f COLOR3F_BOUNDARY_DATA    = new Color3f(0.5f,0.5f,0.5f);
    /** 図郭 */
    private static final Color3f COLOR3F_BOUNDARY_SHEET    = new Color3f(0.5f,0.5f,0.2f);

    // 注記のテキストの高さ
    private static final double ANNOTATION_TEXT_HEIGHT = 2.0;


   /****************/
    /* JPGISデータの取得
    /****************/
    /** JPGISデータの取得
    *   @return keptJpgisData JPGISデータ
    */
    public JPGISData getJpgisData() {

        // Returns null, with a log entry, until a file load has produced data; a failed load also
        // leaves it null.
        if(keptJpgisData == null) {
            ErrorLog.println("JPGISLoader::getJpgisData null keptJpgisData");
            return null;
        }

        return keptJpgisData;
    }

   /****************/
    /* 読み込み
    /****************/
    /** 読み込み */
    public Scene load(String strDirName,String strFileName,Vector3d offset,double scale)
    throws    FileNotFoundException,
            IncorrectFormatException,
            ParsingErrorException
    {

        // The file path is built from the directory and file name, and the reporter set by
        // setReportable, possibly null, is passed on as is.
        File file = new File(strDirName,strFileName);
        Document document = XMLUtil.readXmlFile(file,reportable);
        // Any null result from readXmlFile is reported as FileNotFoundException carrying the
        // absolute path.
        if(document == null) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        // The reader gets fresh SimpleReport objects rather than the reporter. The result is
        // stored before the null check, so a failed parse replaces any earlier data with null.
        keptJpgisData = new JPGISReader(new SimpleReport()).createData(document,file,new SimpleReport());
        // 空間属性がないとき
        if(keptJpgisData == null) {
            throw new IncorrectFormatException(file.getAbsolutePath());
        }

        // Scene扱いに
        return (load(keptJpgisData,true,offset,scale,true));

    }

   /****************/
    /* 読み込み
    /****************/
    /** 読み込み
    *   @param  offset  表示位置のオフセット
    *   @param  showPointsAndLines  false:点・線を非表示
    *   @param  setData  true:データを登録する
    */
    public JPGISScene load(
    JPGISData jpgisData,
    boolean       showPointsAndLines,
    Vector3d    offset,double scale,
    boolean     setData) {

        // シーンの作成
        JPGISScene jpgisScene = new JPGISScene(2500,scale);

        // 境界
        jpgisScene.addBoundaryBox(jpgisData.has3DElem()?jpgisData.getBoundingBox():null,
                                  jpgisData.getFileRect(),offset);

        // 点・線の表示切替え
        if(!showPointsAndLines) {
            // The file form of load always passes true for showPointsAndLines, so this branch runs
            // only when the data form is called directly with false.
            jpgisScene.showNode(2,false);
            jpgisScene.showNode(3,false);
        }

        // データの登録
        if(setData) {
            // With setData false the scene holds only the boundary box.
            setData(jpgisData,jpgisScene,offset,scale);
        }
        // Compiling comes after setData so the registered nodes are part of the compiled group;
        // updateDraw then gets the same offset used for registration.
        jpgisScene.getSceneGroup().compile();

        jpgisScene.updateDraw(offset);

        return jpgisScene;
    }

   /****************/
    /* データの登録
    /****************/
    /** データの登録
    */
    public static void setData(JPGISData jpgisData,JPGISScene scene,Vector3d offset,double scale)
    {

        jpgisData.getFullName();

        // 曲線
        setCurve(jpgisData,scene,offset);

        // 点
        setPoint0(jpgisData.getPointArray(),false,jpgisData,scene,offset);

        // DEM
        JPGISDem[] demes = jpgisData.getDemArray();
        // A null DEM array is skipped; otherwise each DEM is grouped and registered separately.
        if(demes != null) {

            for(int i=0; i<demes.length ;i++) {
                setDem0(demes[i],scene,offset);
            }
        }

        // 規則的格子
        setRectifiedGrid(jpgisData,scene,offset);

        // 注記
        JPGISAnnotation[] annotationes = jpgisData.getAnnotationArray();
        // setAnnotation also ignores an empty array, so only null needs checking here.
        if(annotationes != null) {
            setAnnotation(annotationes,offset,scene);
        }
    }

    /** 曲線セット */
    private static void setCurve(JPGISData jpgisData,JPGISScene scene,Vector3d offsetEvent) {

        JPGISCurve[] curves = jpgisData.getCurveArray();
        // No curves means nothing is added.
        if(curves == null) return;

        jpgisData.getFullName();

        // The first curve that is already bound to a scene ends the whole method, so later curves
        // are not registered even if they are unbound.
        for(int i=0; i<curves.length; i++) {

            // 登録済みの曲線があれば終了
            if(curves[i].getJpgisScene() != null) return;

            // Each segment polyline of a curve becomes its own polyline in the scene.
            for(int npL=0;npL<curves[i].getNumberOfPolyline();npL++) {

                Polyline3d polyline3d = curves[i].getSegmentPolyline3d(npL);

                int  numberOfVertices	= polyline3d.size();
                double[] x            = polyline3d.getX();
                double[] y            = polyline3d.getY();
                double[] z            = polyline3d.getZ();
                double  upShift			= curves[i].getUpShift();

                boolean  is3D           = curves[i].is3D();
                Color3f color3fDraw    = curves[i].getColor3fDraw();
                // A curve without its own draw color falls back to dark gray.
                if(color3fDraw == null) color3fDraw = COLOR3F_CURVE;

                curves[i].getSceneType();
                LinesProxy linesProxy    = scene.addPolyline(
                                 numberOfVertices,
                                 x,y,z,
                                 upShift,
                                 (is3D?3:2),color3fDraw,
                                 offsetEvent);

                // 最初の折れ線を曲線に結びつける
                if(npL == 0) {
                    // Only segment 0's proxy is stored on the curve, and binding the scene here is
                    // what the check at the top of the loop sees on a later call.
                    curves[i].setLinesProxy(linesProxy);
                    curves[i].setJpgisScene(scene);
                }
            }
        }
    }

    /** 規則的格子セット */
    private static void setRectifiedGrid(JPGISData jpgisData,JPGISScene scene,Vector3d offset) {

        // Grids follow the same pattern as curves, but this method never binds a scene to a grid,
        // so the early stop only reacts to a binding made elsewhere.
        JPGISRectifiedGrid[] rectifiedGrides = jpgisData.getRectifiedGridArray();
        if(rectifiedGrides == null) return;

        jpgisData.getFullName();

        for(int i=0; i<rectifiedGrides.length; i++) {

            // 登録済みの格子があれば終了
            if(rectifiedGrides[i].getJpgisScene() != null) return;

            // セルを折れ線として描画する
            Rect2d[] cells = rectifiedGrides[i].getRect2dCell();
            // A grid without cells is skipped and the loop moves on to the next grid.
            if(cells == null) {
                continue;
            }

            for(int ncell=0;ncell<cells.length;ncell++) {

                // Each cell rectangle becomes one polyline.
                Polyline3d polyline3d = cells[ncell].createPolyline3d();

                int  numberOfVertices   = polyline3d.size();
                double[] x            = polyline3d.getX();
                double[] y            = polyline3d.getY();
                double[] z            = polyline3d.getZ();
                double  upShift         = rectifiedGrides[i].getUpShift();

                boolean  is3D           = rectifiedGrides[i].is3D();
                Color3f color3fDraw    = rectifiedGrides[i].getColor3fDraw();
                if(color3fDraw == null) color3fDraw = COLOR3F_CURVE;

                rectifiedGrides[i].getSceneType();
                scene.addPolyline(
                                 numberOfVertices,
                                 x,y,z,
                                 upShift,
                                 (is3D?3:2),color3fDraw,
                                 offset);
            }
        }
    }

    /** 折れ線追加 */
    public static void addPolyline(JPGISCurve curve,JPGISScene scene,Vector3d offsetEvent) {

            // Draws one curve's whole polyline, not its segments, always in dark gray whatever the
            // curve's own color, then binds proxy and scene. Unlike setCurve it does not check for
            // an existing binding first.
            Polyline3d polyline3d = curve.getPolyline3d();

            int  numberOfVertices   = polyline3d.size();
            double[] x            = polyline3d.getX();
            double[] y            = polyline3d.getY();
            double[] z            = polyline3d.getZ();
            double  upShift         = curve.getUpShift();

            boolean  is3D           = curve.is3D();
            Color3f color3fDraw    = COLOR3F_CURVE;

            curve.getSceneType();
            curve.setLinesProxy(
                             scene.addPolyline(
                             numberOfVertices,
                             x,y,z,
                             upShift,
                             (is3D?3:2),color3fDraw,
                             offsetEvent));
            curve.setJpgisScene(scene);
    }

    /** 点セット
    *   @param  individually    true:点ごとに登録 false:色ごとにまとめて登録
    */
    private static void setPoint0(JPGISPoint[] points,boolean individually,JPGISData jpgisData
    ,JPGISScene scene,Vector3d offsetEvent) {

        // Null or empty input registers nothing.
        if(points == null) return;

        int numberOfJpgisPoints = points.length;
        if(numberOfJpgisPoints == 0) return;

        // 点ごと
        if(individually) {

            for(int i=0; i<numberOfJpgisPoints; i++) {

                JPGISPoint jpgisPoint = points[i];
                // Points already bound to a scene are reported through Chk and skipped rather than
                // drawn twice.
                if(jpgisPoint.getJpgisScene() != null) {
                    Chk.wrt("JPGISLoader::setPoint already jpgisScene");
                } else {

                    int     dimension       = jpgisPoint.is3D()?3:2;
                    Color3f     color3fDraw    = jpgisPoint.getColor3fDraw();
                    // A point without its own draw color falls back to light gray.
                    if(color3fDraw == null) color3fDraw = COLOR3F_POINT;
                    double      upShift			= jpgisPoint.getUpShift();

                    jpgisPoint.setLinesProxy(scene.addPoint(
                    jpgisPoint.getCoordX(),
                    jpgisPoint.getCoordY(),
                    jpgisPoint.getCoordZ(),
                    upShift,
                    dimension,color3fDraw,
                    offsetEvent));
                    jpgisPoint.setJpgisScene(scene);
                }
            }
        // 色ごと
        } else {
            // color別に分ける
            HashMap map = new HashMap();
            // Color3f compares by component values, so points whose colors are equal objects or
            // separate objects with the same values share one list; for example red, blue, red
            // gives two lists, red holding points 0 and 2 and blue holding point 1.
            for(int i=0; i<numberOfJpgisPoints; i++) {

                JPGISPoint jpgisPoint = points[i];
                Color3f     color3fDraw        = jpgisPoint.getColor3fDraw();
                if(color3fDraw == null) color3fDraw = COLOR3F_POINT;

                        ArrayList arrayList = (ArrayList)map.get(color3fDraw);
                        if(arrayList != null) {
                            arrayList.add(jpgisPoint);
                        } else {
                                arrayList = new ArrayList(numberOfJpgisPoints);
                                arrayList.add(jpgisPoint);
                            map.put(color3fDraw,arrayList);
                        }
            }

            // HashMap key order is unspecified, so the color groups reach setPoint1 in no fixed
            // order.
            Object[] keys = map.keySet().toArray();
            for(int i=0;i<keys.length;i++) {
                ArrayList arrayList = (ArrayList)map.get(keys[i]);
                setPoint1(arrayList,(Color3f)keys[i],jpgisData,scene,offsetEvent);
            }
        }
    }

    /** 同色の点をまとめて登録
    */
    private static void setPoint1(ArrayList points,Color3f color3fDraw,JPGISData jpgisData
    ,JPGISScene scene,Vector3d offsetEvent) {

        // Null or empty input registers nothing.
        if(points == null) return;

        int numberOfJpgisPoints = points.size();
        if(numberOfJpgisPoints == 0) return;

        Object[] pointsObj = points.toArray();

        double bufX[]   = new double[numberOfJpgisPoints];
        double bufY[]   = new double[numberOfJpgisPoints];
        double bufZ[]   = new double[numberOfJpgisPoints];
        // The first point decides the dimension for the whole group; a first 2D point makes the
        // batch 2D even if later points are 3D.
        int        dimension        = 2;

        Color3f     color3fDraw1;
        color3fDraw1 = color3fDraw;

        for(int i=0; i<numberOfJpgisPoints; i++) {

            JPGISPoint jpgisPoint = (JPGISPoint)pointsObj[i];
            // 次元は先頭の点で決める
            if(i == 0) {
                dimension       = jpgisPoint.is3D()?3:2;
            }

                // Z is copied whatever the dimension, so the scene decides whether to use it.
                bufX[i] = jpgisPoint.getCoordX();
                bufY[i] = jpgisPoint.getCoordY();
                bufZ[i] = jpgisPoint.getCoordZ();
        }

        // One call covers the whole color group; unlike the one-by-one path, no up-shift is passed
        // and the points are not bound to the scene.
        scene.addPoints(
             numberOfJpgisPoints,
             bufX,bufY,bufZ,
             dimension,color3fDraw1,
             offsetEvent);
    }

   /****************/
    /* 報知オブジェクトの設定
    /****************/
    /** 報知オブジェクトの設定
    *   @param  reportable    報知オブジェクト
    */
    public void setReportable(Reportable reportable) {
        // Read by the file form of load, which passes it to readXmlFile.
        this.reportable = reportable;
    }

   /****************/
    /* DEMデータの登録
    /****************/
    /** DEMデータの登録（色別に分けて登録する）
    *   @param dem demデータ
    */
    private static void setDem0(JPGISDem dem,JPGISScene scene,
    Vector3d offsetEvent){

        // A DEM with no point array adds nothing.
        Point3s[] pointArr = dem.getPoint();
        if(pointArr == null) return;

        // 色別に分ける
        String localName = dem.getJpgisFeature().getLocalName();
        // The one-element arrays carry a single fixed attribute name; the value slot is
        // overwritten for each point.
        String attrName[] = new String[1];
        String attrValue[] = new String[1];
            attrName[0] = "DEM\u69cb\u6210\u70b9\u7a2e\u5225";

        HashMap map = new HashMap();
        for(int i=0; i<pointArr.length; i++) {
            // Null entries in the point array are skipped.
            if(pointArr[i] == null) continue;

            attrValue[0] = (String)pointArr[i].getSource();
            // The color comes from the feature's local name and the point's source value. HashMap
            // accepts a null key, so points whose lookup returns null are grouped together and
            // registered with a null color.
            Color3f color3fDraw = JPGISColor.getColor3f(localName,attrName,attrValue);
                ArrayList arrayList = (ArrayList)map.get(color3fDraw);
                if(arrayList != null) {
                    arrayList.add(pointArr[i]);
                } else {
                        arrayList = new ArrayList(pointArr.length);
                        arrayList.add(pointArr[i]);
                    map.put(color3fDraw,arrayList);
                }
        }

        Object[] keys = map.keySet().toArray();
        for(int i=0;i<keys.length;i++) {
            ArrayList arrayList = (ArrayList)map.get(keys[i]);
            setDem1(arrayList,(Color3f)keys[i],scene,offsetEvent);
        }
    }

    /** 色別のDEM登録 */
    private static void setDem1(ArrayList points,Color3f color3fDraw,
    JPGISScene scene,Vector3d offsetEvent) {

        if(points == null) return;

        int numberOfJpgisPoints = points.size();
        if(numberOfJpgisPoints == 0) return;

        Object[] pointsObj = points.toArray();

        double bufX[]   = new double[numberOfJpgisPoints];
        double bufY[]   = new double[numberOfJpgisPoints];
        double bufZ[]   = new double[numberOfJpgisPoints];
        // DEM points are always registered as 3D.
        int        dimension        = 3;

            for(int i=0; i<numberOfJpgisPoints; i++) {

                Point3s point3s = (Point3s)pointsObj[i];
                // The point's x, y and z fields are copied into the parallel buffers at the same
                // index.
                bufX[i]    = point3s.x;
                bufY[i]    = point3s.y;
                bufZ[i]    = point3s.z;
            }

        // One call per color group, and no up-shift is passed.
        scene.addPoints(
             numberOfJpgisPoints,
             bufX,bufY,bufZ,
             dimension,color3fDraw,
             offsetEvent);
    }

    /** 注記データの登録 */
    private static void setAnnotation(
    JPGISAnnotation[] annotation,
    Vector3d    offsetEvent,
    JPGISScene     scene) {

       // Null or empty input registers nothing.
       if(annotation == null || annotation.length == 0) return;

       int num = annotation.length;
       JPGISFeature[] features          = new JPGISFeature[num];
       String         strArr[]            = new String[num];
       Point3d[]      coords              = new Point3d[num];
       double[]       directionOfStrings = new double[num];
       // The four arrays stay parallel: index i holds the feature, text, position and angle in
       // degrees of annotation i.
       for(int i=0; i<num; i++) {
           features[i]                = annotation[i].getJpgisFeature();
           strArr[i]                 = annotation[i].getAnnotationString();
           coords[i]                 = new Point3d(
                                       annotation[i].getCoordX(),
                                       annotation[i].getCoordY(),
                                       annotation[i].getCoordZ());
           directionOfStrings[i]         = annotation[i].getAngleDegree();
       }

       // All annotations go in one call with the fixed text height of 2.0.
       scene.addAnnotation(
                       features,
                       strArr,
                       coords,
                       directionOfStrings,
                       ANNOTATION_TEXT_HEIGHT,
                       18,
                       false,
                       offsetEvent);

        return;
    }

}
