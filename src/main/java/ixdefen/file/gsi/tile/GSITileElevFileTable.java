/*
 * Arranges tiles in a grid indexed by east and south position, leaving empty slots null, and
 * merges them into one large elevation grid. Callers build the table with its dimensions, place
 * tiles with setGsiTileElevFile, then call createQuadrangleGridXy. That method copies every valid
 * point of each present tile into its offset position in a combined grid that is 256 cells per
 * tile in each direction.
 */
package ixdefen.file.gsi.tile;

import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**
 * GSITileElevFileTable
 *         this includes null pointers
 */

public class GSITileElevFileTable {
  //---[data]---
  private GSITileElevFile[][]  gsiTileElevFile_private;
  //---[end of data]---
  //---------------------------------------------------------------------------
  public GSITileElevFileTable( int numberEast,int numberSouth ) {
    if( numberEast <= 0 ) {
      ErrorLog.println( "GSITileElevFileTable::GSITileElevFileTable sizeX = "+numberEast);
    }

    if( numberSouth <= 0 ) {
      ErrorLog.println( "GSITileElevFileTable::GSITileElevFileTable sizeY = "+numberSouth);
    }

    // Non-positive sizes are only logged before allocation. A negative east size makes this
    // allocation throw NegativeArraySizeException. With zero east columns, createQuadrangleGridXy
    // has no column 0 to read its south size from.
    gsiTileElevFile_private =  new GSITileElevFile[ numberEast ][];
    for( int ii = 0; ii < numberEast; ii ++ )
      gsiTileElevFile_private[ ii ] = new GSITileElevFile[ numberSouth ];
  }

  /**
   * An out-of-range index is logged and the call changes nothing. Passing null empties a slot, and
   * a second call for the same slot replaces the earlier tile.
   */
  public void setGsiTileElevFile( int iiEast,int iiSouth, GSITileElevFile gsiTileElevFile ) {
    Chk.wrt("GSITileElevFileTable::setGsiTileElevFile indexX = "+iiEast+" indexY = "+iiSouth);

    int sizeX = gsiTileElevFile_private.length;
    if( ( iiEast   >= 0 ) && ( iiEast < sizeX ) ) {
      int sizeY = gsiTileElevFile_private[ iiEast ].length;
      if(( iiSouth >= 0 ) && ( iiSouth < sizeY ) )
        gsiTileElevFile_private[ iiEast ][ iiSouth ] = gsiTileElevFile;
      else
        ErrorLog.println( "GSITileElevFileTable::setGsiTileElevFile indexY = "+iiSouth);
    } else
      ErrorLog.println( "GSITileElevFileTable::setGsiTileElevFile indexX = "+iiEast); // --- indexX out of bounds ---
  }

  public QuadrangleGridXy createQuadrangleGridXy() {
    // --- each tile is a 256 x 256 grid ---
    int uSizeX =  256 * gsiTileElevFile_private.length;
    // Every column is allocated with the same length, so the south size is read from column 0. For
    // a 3 by 2 table the merged grid is 768 by 512.
    int uSizeY =  256 * gsiTileElevFile_private[ 0 ].length;

    double[][] coordinatesX  = new double[ uSizeX ][];
    double[][] coordinatesY  = new double[ uSizeX ][];
    double[][] coordinatesZ  = new double[ uSizeX ][];
    boolean[][]   valid         = new boolean[ uSizeX ][];

    for( int cx = 0; cx < uSizeX; cx ++ ) {
      coordinatesX[ cx ] = new double[ uSizeY ];
      coordinatesY[ cx ] = new double[ uSizeY ];
      coordinatesZ[ cx ] = new double[ uSizeY ];
      valid[ cx ]        = new boolean[ uSizeY ];
    }
    for( int cx = 0; cx < uSizeX; cx ++ ) {
      for( int cy = 0; cy < uSizeY; cy ++ ) {
        // Cells start invalid with z -999.0 and x, y 0. They keep those values wherever no tile
        // supplies a valid point.
        coordinatesZ[ cx ][ cy ] = -999.0;
        valid[ cx ][ cy ]        = false;
      }
    }
    int        valid_point_size = 0;

    for( int iiEast = 0; iiEast < gsiTileElevFile_private.length; iiEast ++ ){
      for( int iiSouth = 0; iiSouth < gsiTileElevFile_private[iiEast].length; iiSouth ++ ){
        if( gsiTileElevFile_private[iiEast][iiSouth] == null )
          continue;
        QuadrangleGridXy quadrangleGridXySub = gsiTileElevFile_private[iiEast][iiSouth].getQuadrangleGridXy();
        if( quadrangleGridXySub == null )
            continue;

            // Each sub-grid is read as 256 by 256, the size GSITileElevFileUtil produces. For
            // example, cell (10,20) of the tile at east 1, south 2 lands at merged (266,532).
            for ( int ix = 0; ix < 256; ix++ ) {
                for ( int iy = 0; iy < 256; iy++ ) {
                    if ( quadrangleGridXySub.getV ( ix, iy ) ) {
                        int cx = iiEast  * 256 + ix;
                        int cy = iiSouth * 256 + iy;
                        coordinatesX[ cx ][ cy ] = quadrangleGridXySub.getX ( ix, iy );
                        coordinatesY[ cx ][ cy ] = quadrangleGridXySub.getY ( ix, iy );
                        coordinatesZ[ cx ][ cy ] = quadrangleGridXySub.getZ ( ix, iy );
                        valid[ cx ][ cy ]        = quadrangleGridXySub.getV ( ix, iy );
                        valid_point_size ++;
                    }
                }
            }
        }
      }
    Chk.wrt("GSITileElevFileTable::createQuadrangleGridXy count = "+ Fmt.insertComma( valid_point_size ) );
    // Returns null when no tile supplied any valid point, including when every slot is empty.
    if( valid_point_size == 0 )
      return null;

    QuadrangleGridXy quadrangleGridXy =
            new QuadrangleGridXy( coordinatesX,coordinatesY,coordinatesZ, null,null,valid );
    return  quadrangleGridXy;
  }
}
