/*
 * Turns SIM data into an SIMScene. The reader-based load parses a LineNumberReader with SIMReader
 * into a kept SIMData, and the data-based load then builds the scene. The scene gets the file's
 * route colour, an optional boundary box and the point list. Fields, verticals, crosses and routes
 * follow, each drawn as a polyline of its point coordinates and linked back to the scene.
 * setFieldName adds a text label and a rectangle for each field whose place-name position can be
 * found.
 */
package ixdefen.j3d.loader;

import java.io.FileNotFoundException;
import java.io.LineNumberReader;
import java.util.ArrayList;

import ixdefen.file.sim.SIMColor;
import ixdefen.file.sim.SIMCross;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMReader;
import ixdefen.file.sim.SIMRoute;
import ixdefen.file.sim.SIMVertical;
import ixdefen.util.ErrorLog;
import ixdefen.util.SimpleReport;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.java3d.loaders.Scene;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class SIMLoader extends BasicLoader {
    protected SIMData  keptSimData; 

    /**
     * Returns the data from the reader-based load; before that load has run it logs an error and
     * returns null.
     */
    public SIMData getSimData() {
        if (keptSimData == null) {
            ErrorLog.println("SIMLoader::getSimData null keptSimData");
            return null;
        }
        return keptSimData;
    }

    /**
     * This path passes a null offset, so the data-based load always logs its offset message here.
     */
    @Override
    protected Scene load(LineNumberReader reader)
         throws FileNotFoundException, 
                IncorrectFormatException, ParsingErrorException{
        SIMReader simReader;
        
        keptSimData = new SIMData();
        simReader = new SIMReader();
        simReader.read(reader, keptSimData, new SimpleReport()); 
        return load(keptSimData, /*withBoundary*/true, null); 
    }
    
    public SIMScene load(SIMData simData,
                          boolean withBoundary, Vector3d offsetVector) {
      do {
        // A null offset is only logged; building continues, and null is passed to every scene
        // call.
        if (offsetVector == null)
          ErrorLog.println(
            "SIMLoader::load not yet offsetVector");

        // The colour derived from the file's full name is used for both SIMScene colour arguments.
        Color3f ROUT   = SIMColor.getColor3f(simData.getFullName());

	SIMScene simScene  = new SIMScene(ROUT, ROUT);
	
        if (withBoundary)
          simScene.addBoundaryBox(simData.getBoundingBox(),
            offsetVector);

	ArrayList   pointLis  = simData.getPointList();
	if (pointLis != null)
	  simScene.addPoints(pointLis, offsetVector);

	// These four run after the points, in this order. Each needs its list to be non-null, and an
	// empty list adds nothing.
	setField(simData, simScene, offsetVector);
	setVertical(simData, simScene, offsetVector);
	setCross(simData, simScene, offsetVector);
	setRoute(simData, simScene, offsetVector);

        return simScene; 
      } while(false);
    }

 
  /**
   * Adds one polyline per field and stores the scene on that field.
   */
  protected void setField(SIMData simData, SIMScene simScene,
                           Vector3d offsetVector) {
      SIMField    simField;
      ArrayList   fieldLis  = simData.getFieldList();
      int i;
      int         count = fieldLis.size();
      if (count == 0)
	  return;
      ArrayList   pointLis  = simData.getPointList();

      for (i = 0; i < count; i++) {
	  simField = (SIMField)fieldLis.get(i);
	  simScene.addPolyline(simField.getPointCoord(), offsetVector);
	  simField.setSimScene(simScene);
      }
  }
 
  protected void setVertical(SIMData simData, SIMScene simScene,
                              Vector3d offsetVector) {
      SIMVertical     simVertical;
      ArrayList   verticalLis  = simData.getVerticalList();
      int         i, count = verticalLis.size();
      if (count == 0)
	  return;
      
      for (i = 0; i < count; i++) {
	  simVertical = (SIMVertical)verticalLis.get(i);
          simScene.addPolyline(simVertical.getPointCoord(), offsetVector);
	  simVertical.setSimScene(simScene);
      }
  }
 
  protected void setCross(SIMData simData, SIMScene simScene,
                           Vector3d offsetVector) {
      SIMCross     simCross;
      ArrayList   crossLis  = simData.getCrossList();
      int         i, count = crossLis.size();
      if (count == 0)
	  return;
      
      for (i = 0; i < count; i++) {
	  simCross = (SIMCross)crossLis.get(i);
          simScene.addPolyline(simCross.getPointCoord(), offsetVector);
	  simCross.setSimScene(simScene);
      }
  }
 
  protected void setRoute(SIMData simData, SIMScene simScene,
                           Vector3d offsetVector) {
      SIMRoute     simRoute;
      ArrayList   routeLis  = simData.getRouteList();
      int         i, count  = routeLis.size();
      if (count == 0)
	  return;
      
      for (i = 0; i < count; i++) {
	  simRoute = (SIMRoute)routeLis.get(i);
          simScene.addPolyline(simRoute.getPointCoord(), offsetVector);
	  simRoute.setSimScene(simScene);
      }
  }

  protected void setFieldName(SIMData simData, SIMScene simScene,
                           Vector3d offsetVector) {
      SIMField    simField;
      ArrayList   fieldLis  = simData.getFieldList();
      int i, count = fieldLis.size();
      if (count == 0)
	  return;
      ArrayList   pointLis  = simData.getPointList();
      Point3d     point = new Point3d();
      double[]    rect;

      for (i = 0; i < count; i++) {
	  simField = (SIMField)fieldLis.get(i);
          // Fills point with the label position and returns a rectangle, or null when no position
          // is found, in which case the field gets no label. The 2.5 passed here is also passed to
          // addText.
          rect = simField.getPlaceNamePosition(2.5, 1.75,
                         point);
	  if (rect == null)
	      continue;
          simScene.addText(simField.getPlaceName(), point.x, point.y, 
            point.z, 0.0, 2.5, offsetVector);
	  simScene.addRect(rect, offsetVector);
      }
  } // end of setFieldName
 
} // end SIMLoader
