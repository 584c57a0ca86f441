/*
 * Writes point arrays to a binary stream and reads them back. The layout is the identifier as
 * chars, an int version, six doubles of the 3D bounding box, four doubles of a 2D area, an int
 * count, three doubles of an origin, and then three floats per point taken relative to that
 * origin. The File overloads open a stream and hand it to the stream overloads, and the reader
 * must consume fields in exactly the order they are written. Failures go to the Reportable as
 * warnings and show up as false or null.
 */
package ixdefen.geometry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/** Point3d のストリームのリード、ライト
 */
public class Point3dStream
{
    /** Point3d のバイナリーファイル拡張子 pnt
     */
    public static final String BINARY_FILE_EXTENSION = "pnt";
    /* 読み込みフラグ　READ_FLAGS_POINT3D フラグで 指定される
     *  条件に従ってファイルの格納データを読み込むことが出来る。
     *  フラグの設定は 論理和で行う。
     */
    /** 読み込みフラグ ZERO   Point3d にかかわるデータは読み込みの対象外 */
    public static final int READ_FLAGS_ZERO = 0;
    /** 読み込みフラグ Point3d にかかわるデータは読み込みの対象 */
    public static final int READ_FLAGS_POINT3D = 1<<0;

    /**
     * writeChars stores each char as two bytes, and the reader reads back exactly length() chars
     * to compare against this value.
     */
    private static final String BINARY_TIN_FILE_ID    = "WelraTro3D-Point3d"; // ASCII
    /**
     * The reader rejects any version other than this one.
     */
    private static final int    BINARY_VERSION_0 = 0x00000000;

   /**
    * Failing to open the file gives a warning and false; otherwise the result comes from the
    * stream overload.
    */
   public static boolean writeBinaryFile(
           Point3d[] point3d0,
           Rect2d    area,
           File file,
           Reportable reportable)
   {
      try {
            FileOutputStream out = new FileOutputStream( file );
            return writeBinaryFile(point3d0, area,   out, file.getAbsolutePath(), reportable);
      } catch (FileNotFoundException e) {
            reportable.report(Reportable.WARNING, file.getAbsolutePath()+ "を開くことができません");
            return false;
      }
   }

   public static boolean writeBinaryFile(
           Point3d[] point3d0,
           Rect2d    area,
           OutputStream out0,
           String     path, // for message
           Reportable reportable)
   {
       // Null or empty input is refused before anything is written, so no partial header reaches
       // the stream.
       if( point3d0 == null || point3d0.length==0){
            ErrorLog.println("Point3dTile::writeBinaryFile null point3d");
            return false;
       }

      // Builds the bounding box of every point; its centre becomes the origin and it is also
      // written to the header.
      Rect3d    rect = new Rect3d();
      for(int i=0; i<point3d0.length; i++ ){
        rect.expand(point3d0[i], false);
      }
      // With no area given, the area falls back to the xy extent of the bounding box, so the
      // header always holds four area values.
      if( area == null ){
        area = new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY);
      }

       // (x,y,z) の中心（整数に切り捨て）を原点とする。
       double x0Float = (int)((rect.minX + rect.maxX)/2);
       // Example: minX 100.7 and maxX 203.9 give a midpoint of 152.3, and the int cast makes it
       // 152; a midpoint of -152.3 becomes -152 because the cast truncates toward zero.
       double y0Float = (int)((rect.minY + rect.maxY)/2);
       double z0Float = (int)((rect.minZ + rect.maxZ)/2);

     try {
            BufferedOutputStream out1 = new BufferedOutputStream( out0 );
            DataOutputStream out = new DataOutputStream( out1 );
            // Header fields must keep this order, because readBinaryFile reads them back in the
            // same sequence.
            out.writeChars( BINARY_TIN_FILE_ID );
            out.writeInt( BINARY_VERSION_0 );
            out.writeDouble(rect.minX );
            out.writeDouble(rect.minY );
            out.writeDouble(rect.minZ );
            out.writeDouble(rect.maxX );
            out.writeDouble(rect.maxY );
            out.writeDouble(rect.maxZ );
            out.writeDouble(area.minX );
            out.writeDouble(area.minY );
            out.writeDouble(area.maxX );
            out.writeDouble(area.maxY );

            // The count comes before the origin; the reader reads it first and uses it to size the
            // array.
            out.writeInt( point3d0.length );
            out.writeDouble(x0Float );
            out.writeDouble(y0Float );
            out.writeDouble(z0Float );

        for (int i = 0; i < point3d0.length; i++)
        {
            // Each point is stored as a 4-byte float offset from the origin; for example, x
            // 152345.25 with origin 152000 is stored as 345.25, which keeps more precision than a
            // float of the full coordinate.
            out.writeFloat((float)(point3d0[i].x - x0Float) );
            out.writeFloat((float)(point3d0[i].y - y0Float) );
            out.writeFloat((float)(point3d0[i].z - z0Float) );
        }
            // Closing the DataOutputStream flushes the buffer and closes out0; without it,
            // buffered bytes may never reach the stream.
            out.close();
      } catch (FileNotFoundException e) {
            reportable.report(Reportable.WARNING, path+ "を開くことができません");
            return false;
      } catch (IOException e) {
            reportable.report(Reportable.WARNING, path+ "の保存に失敗しました");
            return false;
      }
      return true;
   }

   /**
    * Opens the file and hands it to the stream overload; a missing file gives a warning and null.
    */
   public static final Point3d[] readBinaryFile(
           File file,
           int reat_flags,
           Rect3d  height3d,
           Reportable reportable)
   {
      try {
            FileInputStream in = new FileInputStream( file );
            return readBinaryFile(in, reat_flags, height3d, file.getAbsolutePath(), reportable);
      } catch (FileNotFoundException e) {
            reportable.report(Reportable.WARNING, file.getAbsolutePath()+ "を開くことができません");
            return null;
      }

   }

   public static final Point3d[] readBinaryFile(
         InputStream in0,
         int reat_flags,
         Rect3d  height3d,
         String     path, // for message
         Reportable reportable)
   {
        if( in0==null){
            Chk.wrt("Point3dStream::readBinaryFile null inputStream");
            return null;
        }
      try {
            BufferedInputStream in1 = new BufferedInputStream( in0 );
            DataInputStream in = new DataInputStream( in1 );
            // The identifier is read char by char, exactly as many as were written.
            int  l = BINARY_TIN_FILE_ID.length();
            StringBuffer buf2 = new StringBuffer( l );
            for( int i=0; i<l; i++ ){
                buf2.append(in.readChar() );
            }
            if( buf2.toString().compareTo( BINARY_TIN_FILE_ID ) != 0 ){
                reportable.report(Reportable.WARNING, path+ "の識別子が[" + BINARY_TIN_FILE_ID + "ではありません");
                return null;
            }
            int version = in.readInt();
            if( version != BINARY_VERSION_0  ){
                 reportable.report(Reportable.WARNING, path + "のバージョン["+ BINARY_TIN_FILE_ID + "には対応していません");
                 return null;
            }

            double  minX = in.readDouble();
            double  minY = in.readDouble();
            double  minZ = in.readDouble();
            double  maxX = in.readDouble();
            double  maxY = in.readDouble();
            double  maxZ = in.readDouble();
            // height3d is an optional output: when it is non-null, it receives the bounding box
            // from the header.
            if( height3d != null ){
                height3d.minX = minX;
                height3d.minY = minY;
                height3d.minZ = minZ;
                height3d.maxX = maxX;
                height3d.maxY = maxY;
                height3d.maxZ = maxZ;
             }

            // エリア (minX, minY, maxX, maxY) は読み飛ばす
            in.readDouble();
            in.readDouble();
            in.readDouble();
            in.readDouble();

             Point3d[] point3d = null;
             // If the flag is not set, for example READ_FLAGS_ZERO, the count, origin and points
             // are never read, and an empty array comes back, so the caller gets only the bounding
             // box.
             if( (reat_flags & READ_FLAGS_POINT3D) != 0 ) {
                 int count = in.readInt();
                 double x0Float  = in.readDouble();
                 double y0Float  = in.readDouble();
                 double z0Float  = in.readDouble();
                 point3d = new Point3d[count];
                 for(int i=0; i<count; i++){
                     // Each coordinate is rebuilt by adding the float offset to the double origin,
                     // which reverses the subtraction done when writing.
                     double x = x0Float + in.readFloat();
                     double y = y0Float + in.readFloat();
                     double z = z0Float + in.readFloat();
                     point3d[i] = new Point3d( x, y, z);
                 }
            }else{
                 point3d = new Point3d[0];
             }
          in.close();
          return point3d;
      } catch (FileNotFoundException e) {
            reportable.report(Reportable.WARNING, path+ "を開くことができません");
            return null;
      } catch (IOException e) {
            reportable.report(Reportable.WARNING, path+ "のリードに失敗しました");
            return null;
      }
   }

}
