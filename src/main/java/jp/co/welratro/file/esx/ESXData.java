/*
 * Collects 3D polylines or triangles in memory, scaling and rounding their coordinates as they are
 * added. It writes them to a binary file made of a length-prefixed header string, a
 * length-prefixed primitive mode, counts, per-primitive vertex counts, float XYZ vertices and a
 * trailing 0x1A byte. Callers add data through addPolyline or addTriangle and then call
 * saveEsxFile; the two lists are the only shared state and are never cleared. Reading starts in
 * openFile0, which opens the file, and continues in openFile1, which parses the same layout and
 * checks the counts and the final byte.
 */
package jp.co.welratro.file.esx;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Log;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class ESXData
{

    // ESXヘッダ
    private final static String HEADER = "WelraTro3D esx 0";
    /**
     * Mode strings written after the header; the reader logs the mode but does not branch on it.
     */
    private final static String GL_LINE_STRIP = "GL_LINE_STRIP";
    private final static String GL_TRIANGLES = "GL_TRIANGLES";

    // ポイント座標のスケール係数
    private static final double SCALE_XY = 0.001;
    /**
     * RADIUS1 bounds the XY distance from the fixed offset within which saveTriangle keeps a
     * triangle.
     */
    private static final double RADIUS1 = 2.0;
    private static final double RADIUS2 = 4.0;

    /**
     * Z is scaled separately from X and Y, so a raw z of 1234 becomes 12.34 while a raw x of 1234
     * becomes 1.234.
     */
    private static final double SCALE_Z = 0.01;

    /**
     * Fixed XY origin subtracted from every scaled vertex on output, so the written floats are
     * relative to this point.
     */
    private final static double OFFSET_X = 12382.224;
    private final static double OFFSET_Y = 3799.5561;


    
    /**
     * Raw lists holding Polyline3d and TriPoint objects; they grow across calls and are cast back
     * through toArray and arraycopy when saving.
     */
    private ArrayList arrayListPolyline3d = new ArrayList(10000);
    private ArrayList arrayListTriPoint = new ArrayList(10000);

	
    /**
     * Scales the vertices, rounds them to four decimal places and drops repeated points, then
     * stores the polyline only if at least two points remain; returns false when nothing was
     * stored.
     */
    public boolean addPolyline( int length, double[] x, double[] y, double[] z )
    {
    	if( length < 2 ) return false;
    	
        Polyline3d polyline3d = new Polyline3d( length, x, y, z );
        
        polyline3d.scaleXY(SCALE_XY);
        polyline3d.scaleZ(SCALE_Z);

        polyline3d.roundDecimalPlace( 0.0001 );
        polyline3d.removeSamePoint();

        // Removing repeated points can shrink a valid input below two points, so the size is
        // checked again.
        if( polyline3d.size() < 2 ) return false;
 
        arrayListPolyline3d.add( polyline3d );
        
        return true;
    }
    
    /**
     * Scales and rounds the three corners the same way as addPolyline, then rejects triangles with
     * no positive area or no normal, so degenerate triangles never reach the file.
     */
    public boolean addTriangle( double x1, double y1, double z1,
    							double x2, double y2, double z2,
    							double x3, double y3, double z3 )
    {
    	TriPoint tri = new TriPoint( new Point3d( x1, y1, z1 ), 
    								 new Point3d( x2, y2, z2 ), 
    								 new Point3d( x3, y3, z3 ) );
    	
        tri.apex0.x *= SCALE_XY;
        tri.apex0.y *= SCALE_XY;
        tri.apex0.z *= SCALE_Z;

        tri.apex1.x *= SCALE_XY;
        tri.apex1.y *= SCALE_XY;
        tri.apex1.z *= SCALE_Z;

        tri.apex2.x *= SCALE_XY;
        tri.apex2.y *= SCALE_XY;
        tri.apex2.z *= SCALE_Z;

        // Rounds to the nearest 0.0001 by scaling to an integer count: 1.23456 / 0.0001 = 12345.6,
        // Math.round gives 12346, times 0.0001 gives about 1.2346.
        tri.apex0.x = Math.round(tri.apex0.x / 0.0001) * 0.0001;
        tri.apex0.y = Math.round(tri.apex0.y / 0.0001) * 0.0001;
        tri.apex0.z = Math.round(tri.apex0.z / 0.0001) * 0.0001;

        tri.apex1.x = Math.round(tri.apex1.x / 0.0001) * 0.0001;
        tri.apex1.y = Math.round(tri.apex1.y / 0.0001) * 0.0001;
        tri.apex1.z = Math.round(tri.apex1.z / 0.0001) * 0.0001;

        tri.apex2.x = Math.round(tri.apex2.x / 0.0001) * 0.0001;
        tri.apex2.y = Math.round(tri.apex2.y / 0.0001) * 0.0001;
        tri.apex2.z = Math.round(tri.apex2.z / 0.0001) * 0.0001;

        // Checked after rounding, because rounding can merge corners that were distinct in the
        // input and flatten the triangle.
        if( tri.getArea3D() <= 0.0 ) return false;

        Vector3d normal = new Vector3d();
        if( tri.getNormalVector(normal) == false ) return false;

        arrayListTriPoint.add( tri );
        
        return true;
    }

    
    /**
     * Writes only one primitive kind: polylines when any exist, otherwise triangles. An empty
     * instance writes nothing, does not create the file, and still returns true; false means an
     * IOException or a rejection by the chosen writer.
     */
    public boolean saveEsxFile( File file ) 
    {
        if( arrayListPolyline3d.isEmpty() && arrayListTriPoint.isEmpty() )
        {
        	ErrorLog.println("ESXData::saveEsxFile empty");
        	
        	return true;
        }
        
        
        FileOutputStream fileOutputStream;
		try {
			fileOutputStream = new FileOutputStream(file);

		BufferedOutputStream bufferedOutputStream 
	            = new BufferedOutputStream(
	            		fileOutputStream);
	    DataOutputStream dataOutputStream 
	            = new DataOutputStream(
	            		bufferedOutputStream);		
	        
		boolean ret = false;
			
	    if( !arrayListPolyline3d.isEmpty() )
	    {
	    	ret = savePolyline( dataOutputStream );
	    }
	    else if( !arrayListTriPoint.isEmpty() )
	    {
	    	ret = saveTriangle( dataOutputStream );
	    }
	    
		// Closing the DataOutputStream flushes the buffer and closes the underlying file stream
		// too.
		dataOutputStream.close();
		
		return ret;
		} 
		catch (IOException e) 
		{
			return false;
		}
    }

    /**
     * Writes the polyline list in GL_LINE_STRIP form; all vertices follow one another, and the
     * per-polyline counts written first are what split them.
     */
    private boolean savePolyline( DataOutputStream out ) throws IOException 
	{
		if( arrayListPolyline3d.isEmpty() )
		{
			ErrorLog.println("ESXData::savePolyline empty arrayListPolyline3d");
			return false;
        }

        Object[] objArray = arrayListPolyline3d.toArray();
        Polyline3d[] refArray = new Polyline3d[objArray.length];
        System.arraycopy(objArray, 0, refArray, 0, objArray.length);  

		
		// The bounding-box center and the lowest-Z point are computed only for the debug log; both
		// are replaced by the fixed offset below.
		Rect2d rect2d = new Rect2d();
		for( int i=0; i<refArray.length; i++)
		{
			rect2d.expand( refArray[i] );
		}

		double offsetX = (rect2d.minX + rect2d.maxX) / 2;
        double offsetY = (rect2d.minY + rect2d.maxY) / 2;

        Chk.wrt("ESXData::savePolyline1 rect2d " + rect2d );
        
		
		double minZ = Double.POSITIVE_INFINITY;
		
		for( int i=0; i<refArray.length; i++)
		{
			int count = refArray[i].size();
			double[] x = refArray[i].getX();
			double[] y = refArray[i].getY();
			double[] z = refArray[i].getZ();
			
			for( int j=0; j<count; j++ )
			{
				// Strict less-than keeps the first point found when several share the minimum Z.
				if( z[j] < minZ )
				{
					offsetX = x[j];
					offsetY = y[j];
					minZ = z[j];
				}
			}
		}
		Chk.wrt("ESXData::savePolyline offsetX=" + offsetX );
		Chk.wrt("ESXData::savePolyline offsetY=" + offsetY );

		// 出力には固定オフセットを使用
		offsetX = OFFSET_X;
		offsetY = OFFSET_Y;

		// Total of all polyline sizes; equals the number of XYZ triples written below, which the
		// reader uses to size its float array.
		int vertexCount = 0;

		for( int i=0; i<refArray.length; i++)
		{
			vertexCount += refArray[i].size();
		}

		
        byte[] byteArray = null;
		byteArray = HEADER.getBytes();
	        // DataOutputStream writes ints and floats big-endian; the string bytes use the
	        // platform default charset, as does new String in openFile1.
	        out.writeInt(byteArray.length);
	        out.write(byteArray, 0, byteArray.length);

		byteArray = GL_LINE_STRIP.getBytes();
	        out.writeInt(byteArray.length);
	        out.write(byteArray, 0, byteArray.length);
	        
        out.writeInt( refArray.length );
        
        out.writeInt( vertexCount );

        for( int i=0; i<refArray.length; i++)
        {
	        out.writeInt( refArray[i].size() );
        }

		for( int i=0; i<refArray.length; i++)
		{
			int count = refArray[i].size();
			double[] x = refArray[i].getX();
			double[] y = refArray[i].getY();
			double[] z = refArray[i].getZ();
			
			for( int j=0; j<count; j++ )
			{
		        // Subtracting the offset before the float cast keeps more precision than casting
		        // the absolute coordinate, since float holds about seven significant digits. Z is
		        // written unshifted.
		        out.writeFloat( (float)(x[j] - offsetX) );
		        out.writeFloat( (float)(y[j] - offsetY) );
		        out.writeFloat( (float)(z[j] - 0) );
			}
		}
		
        // End marker that openFile1 requires after the vertex data.
        out.writeByte( 0x1A );
        
		return true;
	}

    /**
     * Writes GL_TRIANGLES data only for triangles whose center lies within RADIUS1 of the fixed
     * offset, followed by one normal per kept triangle.
     */
    private boolean saveTriangle( DataOutputStream out ) throws IOException 
   	{
   		if( arrayListTriPoint.isEmpty() )
   		{
   			ErrorLog.println("ESXData::saveTriangle empty arrayListPolyline3d");
   			return false;
           }

           Object[] objArray = arrayListTriPoint.toArray();
           TriPoint[] refArray = new TriPoint[objArray.length];
           System.arraycopy(objArray, 0, refArray, 0, objArray.length);  

           double offsetX = 0;
           double offsetY = 0;
           double minZ = Double.POSITIVE_INFINITY;

           // Finds the lowest-Z corner across all triangles in apex order; like the bounding step
           // in savePolyline it only feeds the debug log.
           for( int i=0; i<refArray.length; i++)
           {
        	   if( refArray[i].apex0.z < minZ )
        	   {
        		   offsetX = refArray[i].apex0.x;
        		   offsetY = refArray[i].apex0.y;
        		   minZ = refArray[i].apex0.z;
        	   }
           	   if( refArray[i].apex1.z < minZ )
          	   {
          		   offsetX = refArray[i].apex1.x;
          		   offsetY = refArray[i].apex1.y;
          		   minZ = refArray[i].apex1.z;
          	   }
           	   if( refArray[i].apex2.z < minZ )
          	   {
          		   offsetX = refArray[i].apex2.x;
          		   offsetY = refArray[i].apex2.y;
          		   minZ = refArray[i].apex2.z;
          	   }
           }

   		Chk.wrt("ESXData::saveTriangle offsetX=" + offsetX );
		Chk.wrt("ESXData::saveTriangle offsetY=" + offsetY );

		// 出力には固定オフセットを使用
		offsetX = OFFSET_X;
		offsetY = OFFSET_Y;

		
		// オフセット中心から半径 RADIUS1 以内の三角形のみ出力
		ArrayList arrayList1 = new ArrayList(refArray.length);

		Point3d center = new Point3d();
		for( int i=0; i<refArray.length; i++)
		{
			refArray[i].getCenter(center);
			double dx = center.x - offsetX;
			double dy = center.y - offsetY;
			double distSq = dx*dx + dy*dy;
			// Compares squared distances to avoid a square root: a center offset by (1.5, 1.0)
			// gives 3.25, under 4.0, and is kept; one offset by (2.0, 0.0) gives exactly 4.0 and
			// is dropped.
			if( distSq < RADIUS1 * RADIUS1 )
			{
				arrayList1.add(refArray[i]);
			}
		}
	
		// When every triangle lies outside the radius, false is returned before any bytes are
		// written.
		if( arrayList1.isEmpty() )
		{
			ErrorLog.println("ESXData::saveTriangle empty arrayList1");
			return false;
		}

        objArray = arrayList1.toArray();
        TriPoint[] refArray1 = new TriPoint[objArray.length];
        System.arraycopy(objArray, 0, refArray1, 0, objArray.length);  

        int vertexCount = 3 * refArray1.length;

        
        byte[] byteArray = null;
		byteArray = HEADER.getBytes();
	        out.writeInt(byteArray.length);
	        out.write(byteArray, 0, byteArray.length);

		byteArray = GL_TRIANGLES.getBytes();
	        out.writeInt(byteArray.length);
	        out.write(byteArray, 0, byteArray.length);
	        
        out.writeInt( refArray1.length );
        out.writeInt( vertexCount );

        
        // Every triangle is a three-vertex primitive, so each per-primitive count is 3.
        for( int i=0; i<refArray1.length; i++)
        {
	        out.writeInt( 3 );
        }

        
        for( int i=0; i<refArray1.length; i++)
		{
	        out.writeFloat( (float)(refArray1[i].apex0.x - offsetX) );
	        out.writeFloat( (float)(refArray1[i].apex0.y - offsetY) );
	        out.writeFloat( (float)(refArray1[i].apex0.z - 0) );

	        out.writeFloat( (float)(refArray1[i].apex1.x - offsetX) );
	        out.writeFloat( (float)(refArray1[i].apex1.y - offsetY) );
	        out.writeFloat( (float)(refArray1[i].apex1.z - 0) );

	        out.writeFloat( (float)(refArray1[i].apex2.x - offsetX) );
	        out.writeFloat( (float)(refArray1[i].apex2.y - offsetY) );
	        out.writeFloat( (float)(refArray1[i].apex2.z - 0) );
		}
		
		
		Vector3d normal = new Vector3d();
        // Normals follow all vertices, one triple per triangle in the same order; a triangle that
        // fails here gets the up vector (0, 0, 1), so the block stays at 3 floats per triangle.
        for( int i=0; i<refArray1.length; i++)
		{
        	if( refArray1[i].getNormalVector(normal) == false ) 
        	{
        		ErrorLog.println("ESXData::saveTriangle fail getNormalVector");
        		// 法線が取得できない場合は上向きとする
        		normal.x = 0.0;
        		normal.y = 0.0;
        		normal.z = 1.0; 
        	}
            
	        out.writeFloat( (float)(normal.x) );
	        out.writeFloat( (float)(normal.y) );
	        out.writeFloat( (float)(normal.z) );
		}
        
        
        out.writeByte( 0x1A );
        
		return true;
	}

	
    /**
     * Opens the file and delegates parsing to openFile1; returns false on any IOException,
     * including a missing file or a stream that ends before a count or float is read.
     */
    public boolean openFile0( File file ) 
    {
           FileInputStream fileInputStream;
   		try {
   			fileInputStream = new FileInputStream(file);

   		BufferedInputStream bufferedInputStream 
   	            = new BufferedInputStream(
   	            		fileInputStream); 
   	    DataInputStream dataInputStream 
   	            = new DataInputStream(
   	            		bufferedInputStream);		
   	        

   		boolean ret = openFile1( dataInputStream );
   			
   		dataInputStream.close();
   		
   		return ret;
   		} 
   		catch (IOException e) 
   		{
   			return false;
   		}
    }

    /**
     * Reads the layout written by savePolyline: header and mode strings, counts, per-polyline
     * vertex counts, then vertexCount XYZ float triples, and finally requires the byte 0x1A. The
     * parsed data is not added to this instance's lists.
     */
    public boolean openFile1( DataInputStream in ) throws IOException 
   	{
    	byte[] buffer = null;

   		int sizeHeader = in.readInt(); 
   		Log.i("ESXData", "readFromFile sizeHeader=" + sizeHeader );

   		// A negative length prefix marks a malformed file and stops parsing before any string
   		// bytes are read.
   		if( sizeHeader < 0 )
   		{
   			Log.i("ESXData", "readFromFile invalid sizeHeader" );
   			return false;
   		}

   		buffer = readBytes( in, sizeHeader );
   		
   		String stringHeader = new String( buffer );
   		Log.i("ESXData", "readFromFile header=" + stringHeader );
   		
   		
   		int sizeMode = in.readInt(); 
   		Log.i("ESXData", "readFromFile sizeMode=" + sizeMode );

   		if( sizeMode < 0 )
   		{
   			Log.i("ESXData", "readFromFile invalid sizeMode" );
   			return false;
   		}

   		buffer = readBytes( in, sizeMode );
   		
   		String stringMode = new String( buffer );
   		Log.i("ESXData", "readFromFile stringMode=" + stringMode );

   		
   		int polylineCount = in.readInt(); 
   		Log.i("ESXData", "readFromFile polylineCount=" + polylineCount );
   		
   		int vertexCount = in.readInt();

   		Log.i("ESXData", "readFromFile vertexCount=" + vertexCount );

   		// The upper bound keeps vertexCount * 3 floats at 4 bytes each within int range:
   		// Integer.MAX_VALUE / 12 = 178956970 vertices at most, so neither the float array nor the
   		// direct buffer size can overflow.
   		if( polylineCount < 0 || vertexCount < 0
   				|| vertexCount > Integer.MAX_VALUE / (4 * 3) )
   		{
   			Log.i("ESXData", "readFromFile invalid count" );
   			return false;
   		}


   		int[] vertexCountArray = new int[polylineCount];

   		
   		for( int i=0; i<polylineCount; i++)
   		{
   			vertexCountArray[i] = in.readInt();
   		}

   		
   		
   		// Vertices are read as one flat array of x, y, z values, regardless of how the
   		// per-polyline counts split them.
   		float[] f = new float[vertexCount*3];
   		int i = 0;
   		for( int vertex=0; vertex<vertexCount; vertex++)
   		{
   			f[i++] = in.readFloat();
   			f[i++] = in.readFloat();
   			f[i++] = in.readFloat();
      	}

   			
   		byte eof = in.readByte();
   		
   		// Any byte other than the end marker means the counts did not match the data that followed
   		// them.
   		if( eof != 0x1a )
   		{
   			Log.i("ESXData", "readFromFile last not EOF" );
   			return false;
   		}

		
        // Copies the floats into a direct buffer in native byte order, 4 bytes per float, and
        // rewinds it so reading would start at the first float.
        ByteBuffer vbb = ByteBuffer.allocateDirect(4*vertexCount*3);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = vbb.asFloatBuffer();
        fb.put(f);
        fb.position(0);

       	
       	Log.i("ESXData", "readFromFile end" );
   		
   		
   		return true;
   	}

    /**
     * Reads up to size bytes in chunks of at most 8192, so a large length prefix does not allocate
     * its full size in advance; if the stream ends early the returned array is shorter than size
     * rather than an error.
     */
    private static byte[] readBytes( DataInputStream in, int size ) throws IOException
    {
    	ByteArrayOutputStream out = new ByteArrayOutputStream( Math.min( size, 8192 ) );
    	byte[] chunk = new byte[8192];
    	int remaining = size;
    	while( remaining > 0 )
    	{
    		int n = in.read( chunk, 0, Math.min( remaining, chunk.length ) );
    		// read returns -1 at end of stream; stopping here keeps a truncated file from looping
    		// forever.
    		if( n < 0 ) break;
    		out.write( chunk, 0, n );
    		remaining -= n;
    	}
    	return out.toByteArray();
    }
   	

}
