/*
 * Collects TIN triangles and writes them to a DXF text file in one of four forms: 3D faces, closed
 * polylines, edge lines with each edge written once, or 3D faces grouped into layers by slope
 * class or by each triangle's layer number. Callers first fill the triangle list through the
 * addTriPoint overloads and then call writeDxfFile. That method writes a header from a cached
 * bounding box, writes a layer table only for the slope-map and triangle-layer modes, and then
 * writes one entity per triangle or per edge. The entity loop advances a counter and polls a
 * cancel flag, so another caller can watch getProgress or getActivity and can stop the write
 * through stopTask. The slope-map layer table is chosen from the global slope type in
 * TriPointStatic, while each face's layer comes from that triangle's own slope type code.
 */
package ixdefen.file.dxf;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.check.CheckSegmentTile;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointProcessable;
import ixdefen.geometry.TriPointStatic;
import ixdefen.util.Chk;
import ixdefen.util.Decimals;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * This class is for out put of Triangle Irregular Network to DXF file
 * Supports "3DFACE" or "POLYLINE" or "LINE"
 *
 */
public class TINDxfWriter implements TriPointProcessable, Measurable {

    // constants
    public static final int OUT_TYPE_SLOPE_MAP = 0;
    /**
     * These values, together with OUT_TYPE_SLOPE_MAP above, select the mode of writeDxfFile. Slope
     * map and triangle layer are the only modes that get a layer table, and line is the only mode
     * that writes edges instead of triangles.
     */
    public static final int OUT_TYPE_3DFACE = 1;
    public static final int OUT_TYPE_POLYLINE = 2;
    public static final int OUT_TYPE_LINE = 3;
    public static final int OUT_TYPE_TRIPOINT_LAYER = 4;
    /**
     * Passed to CheckSegmentTile in setEdgeList when the tile index for edges is built.
     */
    private static final int SEGMENT_PER_TILE = 30;
    // canstants for output precision of decimal numbers(DXF file)
    private static final int PLACE = 3;

    // layer names of each slope type
    private static String LAYER_1_00_02 = "SLOPE_00_02";
    /**
     * Together with LAYER_1_00_02 above, these are the layer names for each slope classification,
     * and the first digit matches a TriPointStatic.getTinSlopeType() value in writeTableSection.
     * Some classifications share the same name string, for example LAYER_2_00_10 and
     * LAYER_3_00_10.
     */
    private static String LAYER_1_02_08 = "SLOPE_02_08";
    private static String LAYER_1_08_30 = "SLOPE_08_30";
    private static String LAYER_1_30_40 = "SLOPE_30_40";
    private static String LAYER_1_40_90 = "SLOPE_40_90";
    private static String LAYER_2_00_10 = "SLOPE_00_10";
    private static String LAYER_2_10_20 = "SLOPE_10_20";
    private static String LAYER_2_20_30 = "SLOPE_20_30";
    private static String LAYER_2_30_45 = "SLOPE_30_45";
    private static String LAYER_2_45_90 = "SLOPE_45_90";
    private static String LAYER_3_00_10 = "SLOPE_00_10";
    private static String LAYER_3_10_15 = "SLOPE_10_15";
    private static String LAYER_3_15_20 = "SLOPE_15_20";
    private static String LAYER_3_20_25 = "SLOPE_20_25";
    private static String LAYER_3_25_30 = "SLOPE_25_30";
    private static String LAYER_3_30_35 = "SLOPE_30_35";
    private static String LAYER_3_35_90 = "SLOPE_35_90";
    private static String LAYER_4_00_30 = "SLOPE_00_30";
    private static String LAYER_4_30_35 = "SLOPE_30_35";
    private static String LAYER_4_35_40 = "SLOPE_35_40";
    private static String LAYER_4_40_90 = "SLOPE_40_90";
    private static String LAYER_5_00_02 = "SLOPE_00_02";
    private static String LAYER_5_02_10 = "SLOPE_02_10";
    private static String LAYER_5_10_90 = "SLOPE_10_90";
    private static String LAYER_6_00_02 = "SLOPE_00_02";
    private static String LAYER_6_02_15 = "SLOPE_02_15";
    private static String LAYER_6_15_20 = "SLOPE_15_20";
    private static String LAYER_6_20_30 = "SLOPE_20_30";
    private static String LAYER_6_30_45 = "SLOPE_30_45";
    private static String LAYER_6_45_90 = "SLOPE_45_90";
    private static String LAYER_8_00_90 = "SLOPE_00_90";
    private static String LAYER_9_00_45 = "SLOPE_00_45";
    private static String LAYER_9_45_90 = "SLOPE_45_90";

    // color code of each slope type
    private static int COLOR_1_00_02 = 7;     // gray; normal case is black, but black triangle is invisible
    /**
     * These are DXF color index numbers, written with the matching layer name in
     * writeTableSection. Entities reach these colors through their layer, because the faces and
     * lines are written with the by-layer color.
     */
    private static int COLOR_1_02_08 = 5;     // blue
    private static int COLOR_1_08_30 = 3;     // green
    private static int COLOR_1_30_40 = 2;     // yellow
    private static int COLOR_1_40_90 = 1;     // red
    private static int COLOR_2_00_10 = 91;    // green gradation
    private static int COLOR_2_10_20 = 71;
    private static int COLOR_2_20_30 = 51;
    private static int COLOR_2_30_45 = 31;
    private static int COLOR_2_45_90 = 30;    // red
    private static int COLOR_3_00_10 = 7;     // gray; normal case is black, but black triangle is invisible
    private static int COLOR_3_10_15 = 140;   // blue-blue-aqua-blue
    private static int COLOR_3_15_20 = 5;     // blue
    private static int COLOR_3_20_25 = 3;     // green
    private static int COLOR_3_25_30 = 2;     // yellow
    private static int COLOR_3_30_35 = 1;     // red
    private static int COLOR_3_35_90 = 246;   // bright red
    private static int COLOR_4_00_30 = 7;     // gray; normal case is black, but black triangle is invisible
    /**
     * Unlike the fixed indexes, these three colors are computed once at class load by
     * DXFColor.getColorNumberRgb from RGB triples.
     */
    private static int COLOR_4_30_35 = DXFColor.getColorNumberRgb( 170, 255, 170 );
    private static int COLOR_4_35_40 = DXFColor.getColorNumberRgb( 255, 213,  83 );
    private static int COLOR_4_40_90 = DXFColor.getColorNumberRgb( 242, 166, 115 );
    private static int COLOR_5_00_02 = 131;
    private static int COLOR_5_02_10 = 51;
    private static int COLOR_5_10_90 = 211;
    private static final int COLOR_6_00_02 = 141;
    private static final int COLOR_6_02_15 = 83;
    private static final int COLOR_6_15_20 = 61;
    private static final int COLOR_6_20_30 = 51;
    private static final int COLOR_6_30_45 = 41;
    private static final int COLOR_6_45_90 = 40;
    private static int COLOR_8_00_90 = 7;     // gray; normal case is black, but black triangle is invisible
    private static int COLOR_9_00_45 = 5;     // blue
    private static int COLOR_9_45_90 = 1;     // red

    /**
     * static initializer
     *
     */
    static{
        // Logs, through Chk.wrt, the color numbers that three DXFColor lookups give for six fixed
        // RGB triples. The results are only written out and are not stored in any field.
        Chk.wrt( "TINDxfWriter::static called" );
        Chk.wrt( "TINDxfWriter::static RGB 1 " + DXFColor.getColorNumberRgb( 190, 232, 255 ) );
        Chk.wrt( "TINDxfWriter::static RGB 2 " + DXFColor.getColorNumberRgb( 137, 205, 102 ) );
        Chk.wrt( "TINDxfWriter::static RGB 3 " + DXFColor.getColorNumberRgb( 211, 255, 190 ) );
        Chk.wrt( "TINDxfWriter::static RGB 4 " + DXFColor.getColorNumberRgb( 255, 255, 190 ) );
        Chk.wrt( "TINDxfWriter::static RGB 5 " + DXFColor.getColorNumberRgb( 255, 211, 127 ) );
        Chk.wrt( "TINDxfWriter::static RGB 6 " + DXFColor.getColorNumberRgb( 255, 170,   0 ) );
        Chk.wrt( "TINDxfWriter::static HSV 1 " + DXFColor.getColorNumberHsv( 190, 232, 255 ) );
        Chk.wrt( "TINDxfWriter::static HSV 2 " + DXFColor.getColorNumberHsv( 137, 205, 102 ) );
        Chk.wrt( "TINDxfWriter::static HSV 3 " + DXFColor.getColorNumberHsv( 211, 255, 190 ) );
        Chk.wrt( "TINDxfWriter::static HSV 4 " + DXFColor.getColorNumberHsv( 255, 255, 190 ) );
        Chk.wrt( "TINDxfWriter::static HSV 5 " + DXFColor.getColorNumberHsv( 255, 211, 127 ) );
        Chk.wrt( "TINDxfWriter::static HSV 6 " + DXFColor.getColorNumberHsv( 255, 170,   0 ) );
        Chk.wrt( "TINDxfWriter::static RGB without gray 1 " + DXFColor.getColorNumberRgbWithoutGray( 190, 232, 255 ) );
        Chk.wrt( "TINDxfWriter::static RGB without gray 2 " + DXFColor.getColorNumberRgbWithoutGray( 137, 205, 102 ) );
        Chk.wrt( "TINDxfWriter::static RGB without gray 3 " + DXFColor.getColorNumberRgbWithoutGray( 211, 255, 190 ) );
        Chk.wrt( "TINDxfWriter::static RGB without gray 4 " + DXFColor.getColorNumberRgbWithoutGray( 255, 255, 190 ) );
        Chk.wrt( "TINDxfWriter::static RGB without gray 5 " + DXFColor.getColorNumberRgbWithoutGray( 255, 211, 127 ) );
        Chk.wrt( "TINDxfWriter::static RGB without gray 6 " + DXFColor.getColorNumberRgbWithoutGray( 255, 170,   0 ) );
    }

    // fields for output tin
    private ArrayList triList;
    /**
     * Stays null until setEdgeList runs for line mode, and then holds the segments that
     * writeEntitySection reads.
     */
    private ArrayList edgeList;
    /**
     * Computed once by setBoundingBox and reused afterwards, so triangles added after the first
     * computation do not widen it.
     */
    private Rect3d boundingBox;
    /**
     * Passed to every DXFWriteUtil call to format coordinates with PLACE decimal places.
     */
    private Decimals decimals = new Decimals( PLACE, PLACE, PLACE );

    // fields for percent display
    private long currentCount = 0;
    /**
     * totalCount is set to the triangle count at the start of writeDxfFile, and currentCount grows
     * by one per processed entity. Both feed getProgress and getActivity.
     */
    private long totalCount = 0;
    /**
     * isCanceled is set by stopTask and polled after each entity. isProcessDone is set when
     * writeDxfFile ends on any path, which makes getProgress report 100.
     */
    private boolean isCanceled = false;
    private boolean isProcessDone = false;

    /**
     * Constructor
     *
     * @param capacity   presumption of number of TriPoint
     */
    public TINDxfWriter(int capacity){
        // Raises a non-positive estimate to 1, so 0 or -5 becomes 1 and the ArrayList gets a valid
        // initial capacity; ArrayList throws on a negative one.
        if( capacity < 1 ){
            capacity = 1; // safety
        };
        triList = new ArrayList( capacity );

    }

    /**
     * add TriPoint object data
     *
     * @param triPoint  TriPoint TIN triangle data
     */
    @Override
    public void addTriPoint(TriPoint triPoint) {
        // Stores the reference, so the TriPoint's apexes are read only later, at write time.
        triList.add( triPoint );
    }

    /**
     * add TriPoint object data
     *
     * @param triPoint  TriPoint array
     */
    public void addTriPoint(TriPoint[] triPoint) {
        // Logs a null or empty array and returns with the list unchanged.
        if( triPoint == null || triPoint.length == 0 ){
            ErrorLog.println( "TINDxfWriter::addTriPoint triPoint is null" );
            return;
        }
        for( int i=0; i<triPoint.length; i++ ) {
            triList.add( triPoint[i] );
        }
    }

    /**
     * add TriPoint arraylist data
     *
     * @param triPoint  arraylist of TriPoint array
     */
    public void addTriPoint(ArrayList triPoint) {
        // Unlike the array overload, this ignores a null or empty list without logging. The
        // elements are appended without checks, and each must be a TriPoint because every write
        // path casts the elements to TriPoint.
        if( triPoint == null || triPoint.isEmpty() ==true ){
            return;
        }
        triList.addAll( triPoint );
    }

    /**
     * Write DXF file with TriPoints
     *
     * @param fileName           output DXF file name
     * @param outType            output format of TIN
     * @param includeFlat        true:output flat slope triangle / false:do not output flat slope triangle
     * @param slopeAngleMinMax   array of slope angle; output triangle only between min and max
     * @param reportable         reporter implliment to report output result
     * @param doImmediate        flag to execute immediatly
     * @return                   true:successfully saved / false:canceled
     */
    public final boolean writeDxfFile(
                                            String fileName,
                                            int outType,
                                            boolean includeFlat,
                                            double[] slopeAngleMinMax,
                                            Reportable reportable,
                                            boolean doImmediate) {
        // This debug output reads indexes 0 and 1, so a non-null slopeAngleMinMax needs at least
        // two elements, min first and max second.
        if( slopeAngleMinMax != null ){
            Chk.wrt( "TINDxfWriter::writeDxfFile slopeAngleMinMax min = " +  slopeAngleMinMax[0] );
            Chk.wrt( "TINDxfWriter::writeDxfFile slopeAngleMinMax max = " +  slopeAngleMinMax[1] );
        }
        // With no triangles, the method reports a warning, marks the process done so that progress
        // reads 100, and returns false before the file is opened.
        int totalSize = triList.size();
        if( totalSize < 1 ){
            if( reportable != null ) {
                reportable.report( Reportable.WARNING,
                    "\u30d5\u30a1\u30a4\u30eb" + fileName + "\u4fdd\u5b58\u3067\u3001\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093" );
            }
            isProcessDone = true;
            return false;
        }else{
            // totalCount holds the triangle count even in line mode, where the entity loop counts
            // edges instead.
            totalCount = (long) totalSize;
        }
        // Edges are built before the file is opened. Because setEdgeList also fills boundingBox,
        // the header reuses that box.
        if( outType == OUT_TYPE_LINE ){
            setEdgeList();
        }
        try {
            // open file
            FileOutputStream fileOutStream = new FileOutputStream( fileName );
            BufferedOutputStream bufferedOutStream = new BufferedOutputStream( fileOutStream );
            // Output passes through a buffer and reaches the file when out.close() flushes it.
            PrintStream out = new PrintStream( bufferedOutStream );
            // write header section
            writeHeaderSection( out );
            // write tables
            switch( outType ){
                // Only these two modes get a TABLES section. The 3DFACE, POLYLINE and LINE modes
                // put their entities on layer "0" with no layer table.
                case OUT_TYPE_SLOPE_MAP:
                case OUT_TYPE_TRIPOINT_LAYER:
                    writeTableSection( outType, includeFlat, out );
                    break;
            }
            // write entities
            boolean ret = writeEntitySection(
                                            outType,
                                            includeFlat,
                                            slopeAngleMinMax,
                                            out,
                                            fileName,
                                            reportable,
                                            doImmediate );
            // close file
            out.println( "0" );
            // The DXF end marker is written even after a canceled entity loop, so a canceled file
            // ends with EOF but lacks the ENDSEC of its ENTITIES section.
            out.println( "EOF" );
            out.close();
            return ret; // true:successfully saved
        }catch( FileNotFoundException ex ){
            if( reportable != null ) {
                reportable.report( Reportable.WARNING,
                    "\u30d5\u30a1\u30a4\u30eb" + fileName + "\u3092\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093" );
            }
            return false;
        }catch( IOException ex ){
            if( reportable != null ) {
                reportable.report( Reportable.WARNING,
                    "\u30d5\u30a1\u30a4\u30eb" + fileName + "\u306e\u66f8\u304d\u51fa\u3057\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f" );
            }
            return false;
        }finally{
            // Runs on every return and exception path, so progress reaches 100 after success,
            // cancel or failure alike.
            isProcessDone = true;
        }
    }

    /**
     * Write DXF file header section

     * @param out      output stream
     */
    private final void writeHeaderSection(PrintStream out){
        // Computes the bounding box, or reuses it if it already exists, and DXFWriteUtil writes
        // the header from it.
        setBoundingBox();

        // dxf header/tables section
        DXFWriteUtil.writeHeaderSection( boundingBox, decimals, out );
    }

    /**
     * Write DXF file table section
     *
     * @param outType            output format of TIN
     * @param includeFlat        true:output flat slope triangle / false:do not output flat slope triangle
     * @param out      output stream
     *
     */
    private final void writeTableSection(
                                        int outType,
                                        boolean includeFlat,
                                        PrintStream out  ){

        // dxf layer section
        setBoundingBox();
        // The table section receives only the X/Y extent, so Z is left out here.
        Rect2d boundingBox2d = new Rect2d( boundingBox.minX, boundingBox.minY,
                                    boundingBox.maxX, boundingBox.maxY );
        DXFWriteUtil.writeTableSection( boundingBox2d, true, 0,
                                        null, out );
        DXFWriteUtil.writeTableLayer( 5, out );
        final String S = null;
        final int C = 0;
        // Layer "0" is written first in every table, and the triangle-layer loop below skips the
        // value 0 so that this layer is not declared twice.
        DXFWriteUtil.writeLayer( "0", 7, S, C, out ); // '0' is mandatory

        // stroke of each layer
        if(outType == OUT_TYPE_TRIPOINT_LAYER){
            // The distinct layer numbers arrive sorted in ascending order, so the layers are
            // declared in numeric order. Each gets color 7 unless it is one of the three numbers
            // listed below, which have their own colors.
            int[] layer = listupTriPointLayer();
            if(layer != null){
                for(int i=0;i<layer.length;i++){
                    if(layer[i] != 0){ // '0' is written already
                        int color = 7;
                        switch(layer[i]){
                            case 2101: color = 6;
                                       break;
                            case 6114: color = 5;
                                       break;
                            case 7521: color = 3;
                                       break;
                        }
                        String name = Integer.toString( layer[i] );
                        DXFWriteUtil.writeLayer( name, color, S, C, out );
                    }
                }
            }
        }else if( TriPointStatic.getTinSlopeType() == 1 ){
            // Under type 1, the flat layer is declared only when flat triangles are written, which
            // matches getLayerName returning null for them otherwise.
            if( includeFlat == true ){
                DXFWriteUtil.writeLayer( LAYER_1_00_02, COLOR_1_00_02, S, C, out );
            }
            DXFWriteUtil.writeLayer( LAYER_1_02_08, COLOR_1_02_08, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_1_08_30, COLOR_1_08_30, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_1_30_40, COLOR_1_30_40, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_1_40_90, COLOR_1_40_90, S, C, out );
        }else if( TriPointStatic.getTinSlopeType() == 2 ){
            DXFWriteUtil.writeLayer( LAYER_2_00_10, COLOR_2_00_10, S, C, out );
              DXFWriteUtil.writeLayer( LAYER_2_10_20, COLOR_2_10_20, S, C, out );
              DXFWriteUtil.writeLayer( LAYER_2_20_30, COLOR_2_20_30, S, C, out );
              DXFWriteUtil.writeLayer( LAYER_2_30_45, COLOR_2_30_45, S, C, out );
              DXFWriteUtil.writeLayer( LAYER_2_45_90, COLOR_2_45_90, S, C, out );
        }else if( TriPointStatic.getTinSlopeType() == 3 ){
            DXFWriteUtil.writeLayer( LAYER_3_00_10, COLOR_3_00_10, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_3_10_15, COLOR_3_10_15, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_3_15_20, COLOR_3_15_20, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_3_20_25, COLOR_3_20_25, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_3_25_30, COLOR_3_25_30, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_3_30_35, COLOR_3_30_35, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_3_35_90, COLOR_3_35_90, S, C, out );
        }else if( TriPointStatic.getTinSlopeType() == 4 ){
            DXFWriteUtil.writeLayer( LAYER_4_00_30, COLOR_4_00_30, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_4_30_35, COLOR_4_30_35, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_4_35_40, COLOR_4_35_40, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_4_40_90, COLOR_4_40_90, S, C, out );
        }else if( TriPointStatic.getTinSlopeType() == 5 ){
            DXFWriteUtil.writeLayer( LAYER_5_00_02, COLOR_5_00_02, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_5_02_10, COLOR_5_02_10, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_5_10_90, COLOR_5_10_90, S, C, out );
        }else if( TriPointStatic.getTinSlopeType() == 6 ){
            DXFWriteUtil.writeLayer( LAYER_6_00_02, COLOR_6_00_02, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_6_02_15, COLOR_6_02_15, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_6_15_20, COLOR_6_15_20, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_6_20_30, COLOR_6_20_30, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_6_30_45, COLOR_6_30_45, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_6_45_90, COLOR_6_45_90, S, C, out );
        }else if( TriPointStatic.getTinSlopeType() == 8 ){
            DXFWriteUtil.writeLayer( LAYER_8_00_90, COLOR_8_00_90, S, C, out );
        }else if( TriPointStatic.getTinSlopeType() == 9 ){
            DXFWriteUtil.writeLayer( LAYER_9_00_45, COLOR_9_00_45, S, C, out );
            DXFWriteUtil.writeLayer( LAYER_9_45_90, COLOR_9_45_90, S, C, out );
        }
        // stroke table
        DXFWriteUtil.writeEndTable( out );

        // close section
        DXFWriteUtil.writeEndSection( out );
    }

    /**
     * Write DXF file entities (contain each point data)
     *
     * @param outType            output format of TIN
     * @param includeFlat        true:output flat slope triangle / false:do not output flat slope triangle
     * @param slopeAngleMinMax   array of slope angle; output triangle only between min and max
     * @param out      output stream
     * @param fileName           output DXF file name
     * @param reportable         reporter implliment to report output result
     * @param doImmediate        flag to execute immediatly
     * @return                   true:successfully saved / false:canceled
     *
     */
    private final boolean writeEntitySection(
                                        int outType,
                                        boolean includeFlat,
                                        double[] slopeAngleMinMax,
                                        PrintStream out,
                                        String fileName,
                                        Reportable reportable,
                                        boolean doImmediate) {

        // section header
        out.println( "0" );
        // Group code 0 followed by SECTION, then group code 2 with the name ENTITIES, opens the
        // entity section in DXF.
        out.println( "SECTION" );
        out.println( "2" );
        out.println( "ENTITIES" );

        // stroke each points
        if( outType == OUT_TYPE_LINE ){
            // Line mode relies on setEdgeList having run. writeDxfFile calls it for OUT_TYPE_LINE,
            // and an empty triangle list would leave edgeList null.
            if( edgeList == null ){
                ErrorLog.println( "TINDxfWriter::writeEntitySection null edgeList" );
                return false;
            }
            // The loop bound comes from Util.getCount80, given the list size and doImmediate,
            // rather than from the size itself.
            int strokeSize = Util.getCount80( edgeList.size(), doImmediate );
            final Object[] aEdge = edgeList.toArray();
            for( int i=0; i<strokeSize; i++ ){
                // The edge list holds Segment3p entries as filled by setEdgeList, not TriPoint.
                Segment3p edge = (Segment3p)aEdge[i];
                Point3d init = edge.getInit();
                Point3d term = edge.getTerm();
                // Every edge goes on layer "0" with color 256, which is the DXF by-layer color.
                DXFWriteUtil.writeLine( init.x, init.y, init.z,
                                        term.x, term.y, term.z,
                                        "0", 256,
                                        decimals, out );
                currentCount++;
                // This cancel check runs after each entity. The reporter receives two warnings,
                // and the method returns false before ENDSEC is written.
                if(isCanceled == true){
                    if( reportable != null ) {
                        reportable.report( Reportable.WARNING,
                            "\u30d5\u30a1\u30a4\u30eb" + fileName + "\u306e\u4fdd\u5b58\u304c\u30ad\u30e3\u30f3\u30bb\u30eb\u3055\u308c\u307e\u3057\u305f" );
                        reportable.report( Reportable.WARNING,
                            "\u30d5\u30a1\u30a4\u30eb" + fileName + "\u304c\u9014\u4e2d\u3067\u5207\u308c\u3066\u3044\u308b\u6050\u308c\u304c\u3042\u308a\u307e\u3059" );
                    }
                    return false; // false: canceled
                }
            }
        }else{
            // These four-slot buffers are reused for every polyline, and the first apex is
            // repeated at index 3 so that the polyline closes the triangle.
            double[] x = new double[4];
            double[] y = new double[4];
            double[] z = new double[4];
            int strokeSize = Util.getCount80( triList.size(), doImmediate );
            final Object[] aTriPoint = triList.toArray();
            // The layer stays "0" for 3DFACE and POLYLINE, while the slope-map and triangle-layer
            // modes overwrite it for each triangle.
            String layer = "0";
            for( int i=0; i<strokeSize; i++ ){
                TriPoint triPoint = (TriPoint)aTriPoint[i];
                if(slopeAngleMinMax != null){
                    // getSlopeAngle is converted from radians to degrees before filtering, and the
                    // range is half-open. With min 30 and max 45, a 30-degree triangle passes and
                    // a 45-degree one is skipped. A skipped triangle also skips the progress count
                    // and the cancel check below.
                    double checkAngle = Math.toDegrees( triPoint.getSlopeAngle() );
                    if( slopeAngleMinMax[0] <= checkAngle
                            && checkAngle < slopeAngleMinMax[1] ){
                        ; // in min / max range
                    }else{
                        continue;
                    }
                }
                if( outType == OUT_TYPE_SLOPE_MAP ){
                    // A null layer means getLayerName excluded the triangle, for example a flat
                    // one when includeFlat is false. No face is written for it, but it is still
                    // counted.
                    layer = getLayerName( triPoint, includeFlat );
                    if( layer != null ){
                        DXFWriteUtil.write3DFace( triPoint, layer, false, decimals, out );
                    }
                }else if( outType == OUT_TYPE_3DFACE ){
                    DXFWriteUtil.write3DFace( triPoint, layer, true, decimals, out );
                }else if( outType == OUT_TYPE_POLYLINE ){
                    x[0] = triPoint.apex0.x;
                    y[0] = triPoint.apex0.y;
                    z[0] = triPoint.apex0.z;
                    x[1] = triPoint.apex1.x;
                    y[1] = triPoint.apex1.y;
                    z[1] = triPoint.apex1.z;
                    x[2] = triPoint.apex2.x;
                    y[2] = triPoint.apex2.y;
                    z[2] = triPoint.apex2.z;
                    x[3] = triPoint.apex0.x;
                    y[3] = triPoint.apex0.y;
                    z[3] = triPoint.apex0.z;
                    DXFWriteUtil.writePolyline( 4, x, y, z, true, true,
                                                layer,
                                                256,
                                                decimals, out );
                }else if( outType == OUT_TYPE_TRIPOINT_LAYER ){
                    // The layer name is the triangle's own layer number as decimal text, matching
                    // the names that writeTableSection declared from listupTriPointLayer.
                    layer = Integer.toString( triPoint.getLayer() );
                    DXFWriteUtil.write3DFace( triPoint, layer, true, decimals, out );
                }
                currentCount++;
                if(isCanceled == true){
                    if( reportable != null ) {
                        reportable.report( Reportable.WARNING,
                            "\u30d5\u30a1\u30a4\u30eb" + fileName + "\u306e\u4fdd\u5b58\u304c\u30ad\u30e3\u30f3\u30bb\u30eb\u3055\u308c\u307e\u3057\u305f" );
                        reportable.report( Reportable.WARNING,
                            "\u30d5\u30a1\u30a4\u30eb" + fileName + "\u304c\u9014\u4e2d\u3067\u5207\u308c\u3066\u3044\u308b\u6050\u308c\u304c\u3042\u308a\u307e\u3059" );
                    }
                    return false; // false: canceled
                }
            }
        }

        // section tail
        out.println( "0" );
        // Reached only when the loop runs to the end. It returns true even when getLayerName or
        // the angle filter skipped some triangles.
        out.println( "ENDSEC" );
        return true; // true:successfully saved
    }

    /**
     * get layer name defined slope angle
     *
     * This is sub-procedure of writeEntitySection
     *
     * @param triPoint    TriPoint to reference slope angle
     * @param includeFlat true:output flat slope triangle / false:do not output flat slope triangle
     * @return            defined layer name, or null if the triangle is not written
     *
     */
    private String getLayerName(TriPoint triPoint, boolean includeFlat) {
        // Maps the triangle's slope type code to a layer name. Codes 2 to 33 map one to one onto
        // the layer constants in declaration order, and code 34 reuses LAYER_1_40_90. Code 0
        // depends on the global slope type: under type 1 it behaves like code 1, and otherwise it
        // gives LAYER_2_00_10.
        switch( triPoint.getTypeSlope() ){
            case 0:
                if( TriPointStatic.getTinSlopeType() == 1 ){
                    if( includeFlat == true ){
                        return LAYER_1_00_02;
                    }else{
                        return null;
                    }
                }else{
                    return LAYER_2_00_10;
                }
            case 1:
                // When includeFlat is false, this case and code 0 under type 1 both return null,
                // so the caller writes no face for the triangle.
                if( includeFlat == true ){
                    return LAYER_1_00_02;
                }else{
                    return null;
                }
            case 2:  return LAYER_1_02_08;
            case 3:  return LAYER_1_08_30;
            case 4:  return LAYER_1_30_40;
            case 5:  return LAYER_1_40_90;
            case 6:  return LAYER_2_00_10;
            case 7:  return LAYER_2_10_20;
            case 8:  return LAYER_2_20_30;
            case 9:  return LAYER_2_30_45;
            case 10: return LAYER_2_45_90;
            case 11: return LAYER_3_00_10;
            case 12: return LAYER_3_10_15;
            case 13: return LAYER_3_15_20;
            case 14: return LAYER_3_20_25;
            case 15: return LAYER_3_25_30;
            case 16: return LAYER_3_30_35;
            case 17: return LAYER_3_35_90;
            case 18: return LAYER_4_00_30;
            case 19: return LAYER_4_30_35;
            case 20: return LAYER_4_35_40;
            case 21: return LAYER_4_40_90;
            case 22: return LAYER_5_00_02;
            case 23: return LAYER_5_02_10;
            case 24: return LAYER_5_10_90;
            case 25: return LAYER_6_00_02;
            case 26: return LAYER_6_02_15;
            case 27: return LAYER_6_15_20;
            case 28: return LAYER_6_20_30;
            case 29: return LAYER_6_30_45;
            case 30: return LAYER_6_45_90;
            case 31: return LAYER_8_00_90;
            case 32: return LAYER_9_00_45;
            case 33: return LAYER_9_45_90;
            case 34: return LAYER_1_40_90;
            // Code 35 is logged and skipped. Codes 36, 37 and any unknown code also return null,
            // and only the unknown codes are logged with their value.
            case 35:
                ErrorLog.println( "TINDxfWriter::getLayerName triPoint type is 00_90" );
                return null;
            case 36: return null;
            case 37: return null;
            default:
                ErrorLog.println( "TINDxfWriter::getLayerName triPoint type=" + triPoint.getTypeSlope() );
                return null;
        }

    }

    /**
     * Define boundingBox field by surrouding coordinate of all TriPoint
     *
     * Sub-procedure of writeHeaderSection, writeTableSection and setEdgeList.
     *
     */
    private final void setBoundingBox( ) {
        // Computed only once. The header, table and edge code all share the result, so later calls
        // return at once.
        if( boundingBox != null ){
            return; // do not redefine
        }

        // check field
        int totalSize = triList.size();
        // With no triangles, boundingBox stays null. writeDxfFile returns early in that case, so
        // the header code never reaches this point with an empty list.
        if( totalSize == 0 ){
            ErrorLog.println( "TINDxfWriter::setBoundingBox zero size" );
            return;
        }

        // get c-o-o-r-d-i-n-a-t-e-s of all entity
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        // stroke each points
        final Object[] aTriPoint = triList.toArray();
        for( int i=0; i<totalSize; i++ ){
            TriPoint triPoint = (TriPoint)aTriPoint[i];
            if( triPoint.apex0.x < minX ) minX = triPoint.apex0.x;
            if( triPoint.apex0.y < minY ) minY = triPoint.apex0.y;
            if( triPoint.apex0.z < minZ ) minZ = triPoint.apex0.z;
            if( triPoint.apex0.x > maxX ) maxX = triPoint.apex0.x;
            if( triPoint.apex0.y > maxY ) maxY = triPoint.apex0.y;
            if( triPoint.apex0.z > maxZ ) maxZ = triPoint.apex0.z;
            if( triPoint.apex1.x < minX ) minX = triPoint.apex1.x;
            if( triPoint.apex1.y < minY ) minY = triPoint.apex1.y;
            if( triPoint.apex1.z < minZ ) minZ = triPoint.apex1.z;
            if( triPoint.apex1.x > maxX ) maxX = triPoint.apex1.x;
            if( triPoint.apex1.y > maxY ) maxY = triPoint.apex1.y;
            if( triPoint.apex1.z > maxZ ) maxZ = triPoint.apex1.z;
            if( triPoint.apex2.x < minX ) minX = triPoint.apex2.x;
            if( triPoint.apex2.y < minY ) minY = triPoint.apex2.y;
            if( triPoint.apex2.z < minZ ) minZ = triPoint.apex2.z;
            if( triPoint.apex2.x > maxX ) maxX = triPoint.apex2.x;
            if( triPoint.apex2.y > maxY ) maxY = triPoint.apex2.y;
            if( triPoint.apex2.z > maxZ ) maxZ = triPoint.apex2.z;
        }
        boundingBox = new Rect3d( minX, minY, minZ, maxX, maxY, maxZ );
    }

    /**
     * Define edgeList field, adding each triangle edge only once
     *
     * Sub-procedure of writeDxfFile.
     *
     */
    private void setEdgeList( ) {

        // check field
        int triPointSize = triList.size();
        // Returning here leaves edgeList null, and writeEntitySection then logs and returns false.
        if( triPointSize == 0 ){
            ErrorLog.println( "TINDxfWriter::setEdgeList zero size" );
            return;
        }

        // prepare variables
        setBoundingBox(); // for land coordinate system reference
        // The tile index for edge lookup is laid over the X/Y extent of all triangles.
        Rect2d edgeExtent
            = new Rect2d( boundingBox.minX, boundingBox.minY,
                boundingBox.maxX, boundingBox.maxY );
        // The expected segment count is triPointSize * 3 / 2, so 1000 triangles give 1500. Each
        // triangle has three edges, and an edge shared by two neighbours is stored once.
        CheckSegmentTile segmentTile
            = new CheckSegmentTile( edgeExtent,
                triPointSize * 3 / 2, SEGMENT_PER_TILE );

        // stroke all tripoints
        Point3d[] apex = new Point3d[4];
        double[] x = new double[2];
        double[] y = new double[2];
        double[] z = new double[2];
        final Object[] aTriPoint = triList.toArray();
        for( int i=0; i<triPointSize; i++ ){
            TriPoint triPoint = (TriPoint)aTriPoint[i];
            apex[0] = triPoint.apex0;
            apex[1] = triPoint.apex1;
            apex[2] = triPoint.apex2;
            apex[3] = triPoint.apex0;
            // stroke each edge
            int point0 = 0;
            for( int j=1; j<4; j++ ){ //  0,1 -> 1,2 -> 2,3
                // add segment
                if( segmentTile.hasSameSegment(
                                            apex[point0].x,
                                            apex[point0].y,
                                            apex[point0].z,
                                            apex[j].x,
                                            apex[j].y,
                                            apex[j].z,
                                            false ) == false ){
                  x[0] = apex[point0].x;
                  y[0] = apex[point0].y;
                  z[0] = apex[point0].z;
                  x[1] = apex[j].x;
                  y[1] = apex[j].y;
                  z[1] = apex[j].z;
                  // The endpoints are copied into the two-slot arrays and stored as a two-point
                  // polyline, which is one segment.
                  segmentTile.addPolyline( 2, x, y, z, null );
                };
                point0++;
            }
        }
        // The stored segments become edgeList, which writeEntitySection casts to Segment3p.
        edgeList = segmentTile.referAllSegment();
    }

    /**
     * get list of different layer number
     *
     *
     */
    private int[] listupTriPointLayer() {
        // check field
        int totalSize = triList.size();
        // An empty list returns null, and writeTableSection tests for null before its loop.
        if( totalSize == 0 ){
            return null;
        }

        // small easy logic (without sort)
        final Object[] aTriPoint = triList.toArray();
        // The HashSet drops duplicate layer numbers, and Arrays.sort then orders the Integer
        // objects ascending. For example, layers 7521, 0, 2101 and 0 give [0, 2101, 7521].
        HashSet hSet = new HashSet();
        for( int i=0; i<totalSize; i++ ){
            TriPoint triPoint = (TriPoint)aTriPoint[i];
            Integer layer = new Integer( triPoint.getLayer() );
            hSet.add( layer );
        }
        // check result is empty
        if( hSet.isEmpty() == true ){
            return null; // not expected
        }

        // sort result
        Object[] layerSrc = hSet.toArray();
        Arrays.sort( layerSrc );

        // copy to result array
        int[] layer = new int[layerSrc.length];
        for( int i=0; i<layerSrc.length; i++ ){
            layer[i] = ((Integer)layerSrc[i]).intValue();
        }
        return layer;
    }

    /**
     * get progress value (specified by Measurable)
     *
     * @return  progress value
     */
    @Override
    public int getProgress() {
        // Once writeDxfFile has finished, this returns 100 whatever the count. Before any write
        // has set totalCount, it returns 0.
        if(isProcessDone == true) {
            return 100;
        }else if(totalCount == 0) {
            return 0;
        }
        // The percentage is truncated integer division, so 333 of 1000 gives 33. In line mode,
        // currentCount counts edges against a triangle total and can pass 100, so the cap holds
        // the value at 99 until the write is done.
        long percent = currentCount * 100 / totalCount;
        if(percent >= 100) {
            percent = 99; // do not report 100 before done
        }
        return (int)percent;
    }

    /**
     * get activity (specified by Measurable)
     *
     * @return  activity
     */
    @Override
    public String getActivity() {
        if(totalCount == 0){
            return "0%";
        }else{
            // Uses the same integer percentage as getProgress, but without the 99 cap and without
            // the switch to 100 when done.
            long percent = currentCount * 100 / totalCount;
            return percent + "%";
        }
    }

    /**
     * stop dumping
     */
    @Override
    public void stopTask() {
        // Only sets the flag. The write loop notices it after its current entity and returns
        // false.
        this.isCanceled = true;
    }
}
