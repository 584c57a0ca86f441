/*
 * Builds a Java 3D scene from shapefile data. The file-based load reads an SHPData through
 * SHPReader and keeps it, and the data-based load creates an SHPScene, adds a boundary box, draws
 * the data and compiles the scene group. Drawing runs through setData, which adds polylines and
 * then two point arrays. Each drawn polyline or point stores its LinesProxy and scene, and a
 * non-null scene makes the batch paths skip that element. Colours come from the record's draw
 * colour, or else from SHPColor using the file name, the DBF field names and the element's field
 * values.
 */
package ixdefen.j3d.loader;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPColor;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.Color3fCompensate;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.java3d.loaders.Scene;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Vector3d;

/**
 * Holds the last SHPData read by the file-based load and the Reportable handed to the reader.
 */
public class SHPLoader {
    private SHPData  keptShpData; 
    private Reportable reportable;

    /**
     * Returns the data kept by the file-based load; before that load has run it logs an error and
     * returns null.
     */
    public SHPData getShpData() {
        if (keptShpData == null) {
            ErrorLog.println("SHPLoader::getShpData null keptShpData");
            return null;
        }
        return keptShpData;
    }
    
    /**
     * The reportable field is read here, so setReportable must be called first for the reader to
     * receive it. The result is always built with the boundary shown and the data drawn.
     */
    public Scene load(String fileName, String dbfName,
                      Vector3d offsetVector, double exaggeration5)
           throws FileNotFoundException,
                  IncorrectFormatException, ParsingErrorException {
        boolean withData = true;
        SHPReader reader;
        reader = new SHPReader();
        keptShpData = reader.readShpFile(fileName, dbfName, null, null,
                                     reportable, true, null);
        return load(keptShpData, /*withBoundary*/true, offsetVector,
                    exaggeration5, withData); 
    }
    
    /**
     * The boundary box gets the 3D bounding box only when the data has 3D elements, and null
     * otherwise, always together with the file rectangle. When withBoundary is false the box is
     * still added, and then scene nodes 2 and 3 are hidden.
     */
    public SHPScene load(SHPData shpData,
                          boolean withBoundary, Vector3d offsetVector,
                          double exaggeration5, boolean withData) {
        SHPScene scene;
        scene = new SHPScene(2500/*size*/,
                               exaggeration5
                                   );
        
        scene.addBoundaryBox(
          shpData.has3DElem() ?  shpData.getBoundingBox() :
                                 null,
          shpData.getFileRect(), offsetVector);
        if (!withBoundary) {
            scene.showNode(2, false);
            scene.showNode(3, false);
        }

        if (withData) {
            setData(shpData, scene, offsetVector, exaggeration5);
        }

        // Compiling happens after setData, so the drawn geometry is already in the group when it
        // is compiled; updateDraw is then called with the same offset.
        scene.getSceneGroup().compile();

        scene.updateDraw(offsetVector);
        return scene;
    }
    
    /**
     * Polylines go first, then the point array fetched with true, then the one fetched with false.
     * Both calls pass true for doSeparte, so every non-null array is drawn one point at a time.
     */
    public static void setData(SHPData shpData, SHPScene scene,
                               Vector3d offsetVector,
                               double exaggeration5) {
	
	shpData.getFullName();

	setPolyline(shpData, scene, offsetVector);

	SHPPoint[] shpPointArray;
	shpPointArray = shpData.getPointArray(true);
	if (shpPointArray != null)
	  setPoint0(shpPointArray, true, shpData, scene, offsetVector);

	shpPointArray = shpData.getPointArray(false);
	if (shpPointArray != null)
	  setPoint0(shpPointArray, true, shpData, scene, offsetVector);
    }
    
    /**
     * The first pass draws each polyline that has no scene yet, using its up-shift, and dimension
     * 3 for 3D polylines or 2 otherwise. The second pass draws any Polyline3d held as a temporary
     * object on an alive record.
     */
    private static void setPolyline(SHPData shpData, SHPScene scene,
                                    Vector3d offsetVector) {
        
	SHPPolyline polyline;
	SHPPolyline[] shpArray = shpData.getPolylineArray();
	if (shpArray != null) {
	  String fName = shpData.getFullName();
	  String[] dbfNames = shpData.getDbfData().getFieldNames();
	  int shpArrayCount = shpArray.length;
	  for (int i = 0 ; i < shpArrayCount ; i++) {
	    polyline =  shpArray[i];
	    // A polyline that already has a scene is skipped.
	    if (polyline.getShpScene() != null) // 既にシーンに登録済み
	      continue;

	    Polyline3d  p3d = polyline.getPolyline3d();
	    int   count = p3d.size();
	    double[] coordX = p3d.getX();
	    double[] coordY = p3d.getY();
	    double[] coordZ = p3d.getZ();
	    double   shiftZ = polyline.getUpShift();
	    int      third  = polyline.is3D() ? 3 : 2;
	    Color3f
	    color3 = polyline.getShpRecord().getColor3fDraw();
	    // The record colour wins; the SHPColor lookup runs only when the record has no draw
	    // colour.
	    if (color3 == null)
	      color3 = SHPColor.getColor3f(fName, dbfNames, polyline.getFieldValues());
	    polyline.getSceneType();
	    LinesProxy linesProxy =
              scene.addPolyline( count, coordX, coordY, coordZ,
			              shiftZ, third, color3, 1.0f, offsetVector);
	    // Storing the proxy and scene marks the polyline as registered, so a later setPolyline
	    // call skips it.
	    polyline.setLinesProxy(linesProxy);
	    polyline.setShpScene(scene);
	  }
	}

	// レコードに一時保持された Polyline3d を薄灰色で表示
	SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
	Object tempo;
	// A null record array ends the method after the first pass.
	if (shpRecordArray == null)
	  return;
	int recordCount = shpRecordArray.length;
	Color3f color3fKAKO = new Color3fCompensate(Color.LIGHT_GRAY);
	for (int i = 0; i < recordCount; i++) {
	  tempo = shpRecordArray[i].getTemporary();
	  if (tempo == null)
	    continue;
	  // Temporaries of any other type are ignored. These lines are drawn light gray, with no shift
	  // and dimension 3, and no proxy or scene is stored for them.
	  if (tempo instanceof Polyline3d) {
	    Polyline3d p3d = (Polyline3d) tempo;
	    scene.addPolyline(p3d.size(), 
		      p3d.getX(), p3d.getY(), p3d.getZ(), 0.0/*shiftZ*/,
		         3/*dimension*/,
		           color3fKAKO, 1.0f, offsetVector);
	  }
	}
    }  // end of setPolyline
    

    
    /**
     * Unlike the loop in setPolyline, this does not check for an existing scene, so each call adds
     * the polyline again. The file name and field names come from the polyline's own SHPData. The
     * do/while(false) runs the body exactly once.
     */
    public static void addPolyline(SHPPolyline polyline, SHPScene scene,
                             Vector3d offsetVector) {
     do {
        SHPData shpData = polyline.getShpData();
        DBFData  dbfData = shpData.getDbfData();
	String fName = shpData.getFullName();
        String[] dbfNames = dbfData.getFieldNames();;

	Polyline3d  p3d = polyline.getPolyline3d();
	int   count = p3d.size();
	double[] coordX = p3d.getX();
	double[] coordY = p3d.getY();
	double[] coordZ = p3d.getZ();
	double   shiftZ = polyline.getUpShift();
	int      third  = polyline.is3D() ? 3 : 2;
	Color3f
	color3 = polyline.getShpRecord().getColor3fDraw();
	if (color3 == null) {
	    color3 = SHPColor.getColor3f(fName, dbfNames, polyline.getFieldValues());
	}
	polyline.getSceneType();
	LinesProxy linesProxy =
              scene.addPolyline( count, coordX, coordY, coordZ,
			              shiftZ, third, color3, 1.0f, offsetVector);
	polyline.setLinesProxy(linesProxy);
	polyline.setShpScene(scene);
      } while (false);
    }

    
  /**
   * With doSeparte true, each point gets its own addPoint call, and points that already have a
   * scene are skipped. With doSeparte false, points are grouped by colour and each group is drawn
   * by one setPoint1 call. A null or empty array returns at once.
   */
  private static void setPoint0(
     SHPPoint[] shpPointArray, boolean doSeparte,
       SHPData shpData, SHPScene scene,
         Vector3d offsetVector) {
      
      if (shpPointArray == null)
	  return;

      int count = shpPointArray.length;
      if (count == 0)
	  return;

      String fName = shpData.getFullName();
      String[] dbfNames = shpData.getDbfData().getFieldNames();

      if (doSeparte) {
        SHPPoint point;
        for (int i = 0; i < count; i++) {
	    point = shpPointArray[i];
	    // An already-attached point is only reported through Chk.wrt and is left unchanged.
	    if (point.getShpScene() != null) { //  既に
		Chk.wrt("SHPLoader::setPoint already shpScene");
		continue;
	    }
	    int dim = point.is3D() ? 3 : 2;
	    Color3f
	    color3 = point.getShpRecord().getColor3fDraw();
	    if (color3 == null) {
		color3 = SHPColor.getColor3f(
                          fName, dbfNames, point.getFieldValues());
	    }
	     double shiftZ = point.getUpShift();
	     LinesProxy linesProxy = scene.addPoint(
                                point.getCoordX(), point.getCoordY(),
                                  point.getCoordZ(),
				    shiftZ, dim, color3, offsetVector);
	     point.setLinesProxy(linesProxy);
	     point.setShpScene(scene);
	  }
        return;
      }

      // Keys are Color3f values, so points whose colours have equal components share one list. For
      // example, three red and two blue points give two lists, of three and two, and two addPoints
      // calls.
      HashMap hashPoint = new HashMap(); // Key Color3f, value ArrayList of SHPPoint
      SHPPoint point;
      Color3f
      color3;
      Object color3Key;
      for (int i = 0; i < count; i++) {
	point = shpPointArray[i];

        color3 = point.getShpRecord().getColor3fDraw();
	if (color3 == null) {
	    color3 = SHPColor.getColor3f(
                      fName, dbfNames, point.getFieldValues());
	}
	color3Key = color3;
	ArrayList pointArr = (ArrayList)hashPoint.get(color3Key);
	if (pointArr != null) {
	  pointArr.add(point);
          continue;
        }
	// Each new list is sized for the whole array, since one colour may hold every point.
	pointArr = new ArrayList(count);
	pointArr.add(point);
	hashPoint.put(color3Key, pointArr);
      }

      // 色別 分け終わり
      Object[] keys = hashPoint.keySet().toArray();
      ArrayList pointArr;
      // HashMap iteration order is unspecified, so colour groups reach the scene in no fixed
      // order.
      for (int i = 0; i < keys.length; i++) {
	pointArr =  (ArrayList) hashPoint.get(keys[i]);
        setPoint1(pointArr, (Color3f)keys[i], shpData, scene, offsetVector);
      }
	  
    }  // end of setPoint0
    

  /**
   * Copies the group's coordinates into parallel arrays for one addPoints call. The dimension
   * comes from the first point alone and no up-shift is applied. Every point in the group then
   * shares the same LinesProxy.
   */
  private static void setPoint1(
     ArrayList pointArr, Color3f color3,
            SHPData shpData, SHPScene scene,
               Vector3d offsetVector) {
	
      if (pointArr == null)
	return;
      int count = pointArr.size();
      if (count == 0)
	return;

      Object[] point =  pointArr.toArray();
      SHPPoint p3d;
      double[] coordX = new double[count];
      double[] coordY = new double[count];
      double[] coordZ = new double[count];
      int dim = 2/*dimension*/;

      for (int i = 0; i < count; i++) {
	p3d = (SHPPoint) point[i];
	if (i == 0)
	  dim = p3d.is3D() ? 3 : 2;
	coordX[i] = p3d.getCoordX();
	coordY[i] = p3d.getCoordY();
	coordZ[i] = p3d.getCoordZ();
      }

      LinesProxy linesProxy = scene.addPoints(count,
                              coordX, coordY, coordZ, dim, color3, offsetVector);
	     
      for (int i = 0; i < count; i++) {
	   p3d = ((SHPPoint) point[i]);
           p3d.setLinesProxy(linesProxy);	
           p3d.setShpScene(scene);
      }
	   
      return;
	
    }  // end of setPoint1
    

  /**
   * A null point is ignored. The DBF field names are looked up only when the record has no draw
   * colour. Like addPolyline, this does not check for an existing scene.
   */
  public static void addPoint(SHPPoint point, SHPScene scene, Vector3d offsetVector) {
	
      if (point == null)
	return;

      double shiftZ = point.getUpShift();
      int dim = point.is3D() ? 3 : 2;
      Color3f color3 = point.getShpRecord().getColor3fDraw();
      if (color3 == null) {
        SHPData shpData = point.getShpData();
        DBFData  dbfData = shpData.getDbfData();
        String fName = shpData.getFullName();
        String[] dbfNames = dbfData.getFieldNames();;
        color3 = SHPColor.getColor3f(fName, dbfNames, point.getFieldValues());
      }

      LinesProxy linesProxy = scene.addPoint(point.getCoordX(), point.getCoordY(),
                             point.getCoordZ(),
				shiftZ, dim, color3, offsetVector);
      point.setLinesProxy(linesProxy);
      point.setShpScene(scene);
    }
    

  /**
   * Takes effect at the next file-based load, where it is passed to SHPReader.
   */
  public void setReportable(Reportable reportable) {
    this.reportable = reportable;
  }

} // end shpLoader class
