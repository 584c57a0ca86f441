/*
 * Pairs the URL a tile was read from with the tile's elevation grid. It answers queries about the
 * grid's valid points: their count, their bounding box, an array of the points, and a KML file
 * that holds the outline of the box. GSITileElevFileUtil creates instances through the
 * package-private constructor, and GSITileElevFileTable reads the grid back through
 * getQuadrangleGridXy when it merges tiles.
 */
package ixdefen.file.gsi.tile;

import java.io.File;
import java.net.URL;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * GSITileElevFile
 */

public class GSITileElevFile {
  //---[data]---
  private URL               url;
  private QuadrangleGridXy  quadrangleGridXy;

  //---[end of data]---
  //---------------------------------------------------------------------------
  GSITileElevFile( URL url0,QuadrangleGridXy quadrangleGridXy0 ) {
    url            = url0;
    quadrangleGridXy     = quadrangleGridXy0;
  }

  QuadrangleGridXy  getQuadrangleGridXy() {
    return  quadrangleGridXy;
  }

  public int getPointSize() {
    return quadrangleGridXy.getPointSizeValid();
  }

  /**
   * Returns null, after logging the reason, both when the grid gives no box and when the box is
   * reported invalid, so callers need only one null check.
   */
  public Rect3d getRect3dBl() {
    Rect3d rect3d_ = quadrangleGridXy.getRect3dValid();
    if( rect3d_ == null ) {
      Chk.wrt("GSITileElevFile::getRect3dBl rect3d is null" );
      return null;
    }
    if( ! rect3d_.isValid() ) {
      Chk.wrt("GSITileElevFile::getRect3dBl rect3d is not valid" );
      return null;
    }
    return rect3d_;
  }

  public Point3d[] createPoint3dValid() {
    Point3d[] point3dArray = quadrangleGridXy.createPoint3dValid( );
    // An empty array is turned into null, so callers see a single value meaning no valid points.
    if (( point3dArray == null ) || (point3dArray.length == 0 ) )
       return null;
    return point3dArray;
  }

  public void saveKmlFile( File file,int outputCode, Reportable reportable) {
    Rect3d rect3d = quadrangleGridXy.getRect3dValid();
    if( rect3d == null || ! rect3d.isValid() ) {
      Chk.wrt("GSITileElevFile::saveKmlFile rect3d is null or not valid" );
      return;
    }
    Polyline3d box = rect3d.createPolyline3dBox1();

    // url.getFile() supplies the URL's file part (path and query) to KMLSaveUtil along with the
    // box outline. When the box is missing or invalid, the method returns before this point and
    // writes nothing.
    KMLSaveUtil.saveKmlFile( url.getFile(),box,outputCode,file,reportable);
  }
} // ----- end of class GSITileElevFile-----
