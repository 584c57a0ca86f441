/*
 * Reads one elevation tile, identified by zoom and by east and south tile indices, and turns it
 * into a GSITileElevFile. The tile comes either as 256 lines of 256 comma-separated values or as a
 * 256 by 256 image whose RGB channels encode height. readGsiTileElevCsv0 opens the URL as a text
 * stream or decodes it as an image, then hands the reader or the image to readGsiTileElevCsv1.
 * That method computes degree positions for each cell, fills the x, y, z and valid arrays, can
 * convert positions to a plane rectangular system through BL2XY, and wraps the result. Each read
 * or format failure it checks for returns null.
 */
package ixdefen.file.gsi.tile;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * GSITileElevFileUtil 
 */

public class GSITileElevFileUtil {
	//---[data]---
   private final static char  NO_DATA_PREFIX =  'e'; // --- marks a cell without data ---

	//---[end of data]---
	//---------------------------------------------------------------------------

	public static GSITileElevFile readGsiTileElevCsv0( int zoom,int tileIndexEast,int tileIndexSouth,
                                                 URL url,boolean csvFormat,
                                              int planeRectangularCornNumber, Reportable reportable) {
      Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv0 url = " +  url.toString() );
      // csvFormat selects the text branch; otherwise the URL is decoded as an image. A failure to
      // open or decode returns null.
      if( csvFormat ) {
        InputStream  is = null;
        try {
          is = url.openStream();
        } catch ( IOException e ) {
          e.printStackTrace();
          // A failure to open the stream is reported as a warning, together with the running Java
          // version, and null is returned.
          String  stringMessage = url.toString()+" リードできません";
          if( reportable !=  null )
              reportable.report( Reportable.WARNING, stringMessage );

          String string0 = System.getProperty("java.version");
          Chk.wrt( "GSITileElevFileUtil::readGsiTileElevCsv0 java version string=["+string0+"]" );
          if( reportable !=  null )
              reportable.report( Reportable.WARNING,"Javaのバージョン "+string0);
          return null;
        }
        // --- [ no null always ------
        InputStreamReader  isr = new InputStreamReader( is );

        BufferedReader  br = new BufferedReader(isr);

        GSITileElevFile  tileElevFile = null;
        try {
            tileElevFile = readGsiTileElevCsv1( zoom,tileIndexEast,tileIndexSouth,
                                             url, br,null,planeRectangularCornNumber,reportable);
        } finally {
          // Closing the BufferedReader also closes the wrapped reader and stream. The finally
          // block runs this whether readGsiTileElevCsv1 returns or throws.
          try {
            br.close();

          } catch ( IOException e) {
            e.printStackTrace();
          }
        }
        return  tileElevFile;

      } else {
        BufferedImage bufferedImage = null;
        try {
          bufferedImage = ImageIO.read( url );
        } catch ( IOException e ) {
          Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv0 no png url = " +  url.toString() );
          e.printStackTrace();
          return  null;
        }
        // ImageIO.read returns null rather than throwing when no registered reader recognises the
        // data, so that case needs its own check.
        if( bufferedImage == null ) {
          ErrorLog.println( "GSITileElevFileUtil::readGsiTileElevCsv0 bufferedImage is null for url = "+url.toString());
          return  null;
        }

        GSITileElevFile tileElevFile =
              readGsiTileElevCsv1( zoom,tileIndexEast,tileIndexSouth,
                                   url,null, bufferedImage,planeRectangularCornNumber,reportable);

        // Releases the image's cached resources once its pixels have been copied into the grid
        // arrays.
        bufferedImage.flush();
        return tileElevFile;
      }
    }

	private static GSITileElevFile readGsiTileElevCsv1 (int zoom,int tileIndexEast,int tileIndexSouth,
                                         URL  url,
                                         BufferedReader  br,
                                         BufferedImage  bufferedImage,
                                         int  planeRectangularCornNumber, Reportable reportable) {
      Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 zoomLevel = " + zoom );
      Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 numberEast = " + tileIndexEast );
      Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 numberNorth = " + tileIndexSouth );

      // Tile edges come from GSITileUtil at pixel offset 0 of this tile index and of the next one.
      // The north value uses tileIndexSouth, and the south value uses tileIndexSouth + 1.
      double degreeTileWest = GSITileUtil.calcDegreeEast( zoom, tileIndexEast, 0.0);
      double degreeEastEast = GSITileUtil.calcDegreeEast( zoom, tileIndexEast + 1, 0.0);
      double degreeTileNorth= GSITileUtil.calcDegreeNorth(zoom, tileIndexSouth, 0.0);
      double degreeTileSouth= GSITileUtil.calcDegreeNorth(zoom, tileIndexSouth + 1, 0.0);

      Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 degreeTileWest = " + degreeTileWest );
      Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 degreeEastEast = " + degreeEastEast );
      Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 degreeTileSouth = " + degreeTileSouth );
      Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 degreeTileNorth = " + degreeTileNorth );

      // --- a tile is a 256 x 256 grid ---
      double pitchB = (degreeTileNorth - degreeTileSouth) / 256.0;
      double pitchL = ( degreeEastEast - degreeTileWest ) / 256.0;

      Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 pitchB = " + pitchB );
      Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 pitchL = " + pitchL );
      /////////////////////////////////////////////////////////////
      // --- east = horizon,north = vertical ---
      double centerB = pitchB / 2.0;
      double centerL = pitchL / 2.0;

      // Per-column and per-row degree values come from GSITileUtil with the pixel index as the
      // third argument. Both the image branch and the text branch index these arrays by image
      // column jj and image row ii.
      double[] degreeXcenterB = new double[ 256 ];
      for ( int ix = 0; ix < degreeXcenterB.length; ix++)
          degreeXcenterB[ ix ] = GSITileUtil.calcDegreeEast( zoom,tileIndexEast,ix);

      double[] degreeYcenterL = new double[ 256 ];
      for ( int iy = 0; iy < degreeYcenterL.length; iy++)
          degreeYcenterL[ iy ] = GSITileUtil.calcDegreeNorth( zoom,tileIndexSouth,iy);

      double[][] coordinatesX = new double[ 256 ][];
      double[][] coordinatesY = new double[ 256 ][];
      double[][] coordinatesZ = new double[ 256 ][];
      boolean[][]   valid        = new boolean[ 256 ][];

      for ( int ix = 0; ix < 256; ix++ ) {
        coordinatesX[ ix ] = new double[ 256 ];
        coordinatesY[ ix ] = new double[ 256 ];
        coordinatesZ[ ix ] = new double[ 256 ];
        valid[ ix ] = new boolean[ 256 ];
	  }
    for ( int ix = 0; ix < 256; ix++ ) {
      for ( int iy = 0; iy < 256; iy++ ) {
        // Cells start invalid with z -999.0, and only cells that have data are overwritten.
        coordinatesZ[  ix ][ iy ] = - 999.0;
        valid[  ix ][ iy ] = false;
      }
    }

    int        valid_point_size = 0;
    int        count_e       = 0;
    double     height        = 0.0;
    if( br == null ) {
      if( bufferedImage == null ) {
        ErrorLog.println( "GSITileElevFileUtil::readGsiTileElevCsv1 both null" );
        return null;
      }
      int sizeX = bufferedImage.getWidth();
      int sizeY = bufferedImage.getHeight();

      // Only 256 by 256 images are accepted, because the grid arrays have that fixed size.
      if( ( sizeX != 256 ) || ( sizeY != 256 ) ) {
        ErrorLog.println( "GSITileElevFileUtil::readGsiTileElevCsv1 sizeX="+sizeX + " sizeY=" +sizeY);
        return null;
      }

      int  count0 = 0;
      int  count1 = 0;
      int  count2 = 0;

      int  two16 = (int)Math.pow( 2.0, 16.0 );
      int  two8  = (int)Math.pow( 2.0, 8.0 );
      int  two23 = (int)Math.pow( 2.0, 23.0 );
      int  two24 = (int)Math.pow( 2.0, 24.0 );

      Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 two23 = "+two23 );
      Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 two24 = "+two24 );

      for( int ii = 0; ii < sizeY; ii ++ ) {
        for( int jj = 0; jj < sizeX; jj ++ ) {
          int  iRGB = bufferedImage.getRGB(jj,ii);

          // --- RGB packed as a 24 bit code; 2^23 means no data, above it is negative ---
          int  iCode = two16 * (( iRGB >> 16 ) & 0xff)  + two8 * ((iRGB >> 8) & 0xff )
                     + ((iRGB >> 0) & 0xff );
          height = 0;
          int  validCode = 0;

          if( iCode < two23 ) {
              height = iCode * 0.01;
              validCode = 1;
              count1 ++;
          } else  if( iCode > two23 ) {
              height = ( iCode - two24 ) * 0.01;
              count2 ++;
              validCode = 1;
          } else {
              count0 ++;
          }

          if( validCode != 0 ) {
            int cx2 = jj;
            // Image rows count from the top, so row ii 0 goes to cy2 255 and the bottom row goes
            // to 0, making cy2 grow upward.
            int cy2 = 256 - ii - 1;

            // x is the column's value plus centerL, and y is the row's value minus centerB.
            coordinatesY[ cx2 ][ cy2 ] = degreeYcenterL[ ii ] - centerB;
            coordinatesX[ cx2 ][ cy2 ] = degreeXcenterB[ jj ] + centerL;
            coordinatesZ[ cx2 ][ cy2 ] = height;
            valid[ cx2 ][ cy2 ]        = true;

            valid_point_size ++;
          }
        }
      }
        Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 countOver = "+count2 );
        Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 countSame = "+count0 );
        Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 countUnder = "+count1 );
      } else {
      // The text branch needs exactly 256 lines, each non-empty with exactly 256 comma-separated
      // fields. A short file, an empty line or a wrong field count returns null for the whole
      // tile.
      for( int ii = 0; ii < 256; ii ++ ) {
        String string0;
        try {
          string0 = br.readLine();
        } catch ( IOException e ) {
          e.printStackTrace();
          return  null;
        }
        if( ( string0 == null ) || string0.isEmpty() ) {
          ErrorLog.println( "GSITileElevFileUtil::readGsiTileElevCsv1 string0 is null ii="+ii );
          return  null;
        }

        String[] string1 = StringUtil.parseCommaToString( string0 );
        if(  string1 == null ) {
          ErrorLog.println( "GSITileElevFileUtil::readGsiTileElevCsv1 string1 is null for ii="+ii );
          return  null;
        }
        if( string1.length != 256 ) {
          ErrorLog.println( "GSITileElevFileUtil::readGsiTileElevCsv1 string1 is not 256 for ii="+ii );
          return  null;
        }

        for( int jj = 0; jj < string1.length; jj ++ ) {
          // Empty fields are skipped without being counted. Fields starting with 'e' are counted
          // in count_e. Both kinds leave the cell invalid.
          if(( string1[ jj ] == null ) || string1[ jj ].length() == 0  )
            continue;

          if( string1[ jj ].charAt( 0 ) == NO_DATA_PREFIX  ) {
            ++count_e;
            continue;
          }

          height = StringUtil.parseDouble( string1[ jj ] );
          int cx2 = jj;
          int cy2 = 256 - ii - 1;

          coordinatesY[ cx2 ][ cy2 ] = degreeYcenterL[ ii ] - centerB;
          coordinatesX[ cx2 ][ cy2 ] = degreeXcenterB[ jj ] + centerL;
          coordinatesZ[ cx2 ][ cy2 ] = height;
          valid[ cx2 ][ cy2 ]        = true;

          valid_point_size ++;
        }
      }
    }
    Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 count_e = "+ Fmt.insertComma( count_e ) );
    Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 count_valid = "+ Fmt.insertComma( valid_point_size) );

    // A tile with no valid cells returns null. A caller that stores this result leaves that table
    // slot null, and createQuadrangleGridXy skips it.
    if( valid_point_size == 0) {
      Chk.wrt( "GSITileElevFileUtil::readGsiTileElevCsv1 count_valid is zero"  );
      return  null;
    }

    // --- 0 means no plane rectangular transformation ---
    if( planeRectangularCornNumber != 0 ) {
      for( int iiSouth = 0; iiSouth < 256; iiSouth ++ ) {
        for( int iiEast = 0; iiEast < 256; iiEast ++ ) {
          if( valid[ iiEast ][ iiSouth ]  ) {
            if( BL2XY.calcXYDegree(coordinatesX[ iiEast ][ iiSouth ],coordinatesY[ iiEast ][ iiSouth ],
                                   planeRectangularCornNumber ) ) {
               coordinatesX[ iiEast ][ iiSouth ] = BL2XY.coordinateX; // horizontal
               coordinatesY[ iiEast ][ iiSouth ] = BL2XY.coordinateY; // = northsouth
            } else{
              ErrorLog.println( "GSITileElevFileUtil::readGsiTileElevCsv1 cannot transform to BL" );
              return null;
            }
          }
        }
      }
    }

    QuadrangleGridXy  quadrangleGridXy =
               new QuadrangleGridXy(coordinatesX,coordinatesY, coordinatesZ,null, null,valid );

    return new  GSITileElevFile( url,quadrangleGridXy );
  }

  /**
   * Returns null for a null or empty list. System.arraycopy throws ArrayStoreException if any
   * element is not a GSITileElevFile.
   */
  public static GSITileElevFile[] systemArrayCopy( ArrayList  arrayList ) {
      if( ( arrayList == null ) || arrayList.isEmpty()  )
          return null;
      Object[] objects = arrayList.toArray();

      GSITileElevFile[] tileElevFiles = new GSITileElevFile[ objects.length ];
      System.arraycopy( objects,0,tileElevFiles,0,objects.length );
      return tileElevFiles;
    }
} // ----- end of class GSITileElevFileUtil-----
