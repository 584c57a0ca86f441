/*
 * Saves and loads point arrays in a binary layout: a char identifier, an int version, the 3D
 * extent as six doubles, a 2D extent as four doubles, the point count, an origin as three doubles,
 * then four floats per point. The File overloads open a file stream and pass it to the stream
 * overloads. Those wrap it in buffered data streams and close it when they succeed. Failures are
 * reported through the Reportable and give false or null.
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
import java.util.ArrayList;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point4d;

public class Point4dStream {
  public static final String BINARY_FILE_EXTENSION    = "pt4";
  /**
   * Written with writeChars, two bytes per char, and read back one char at a time for its length,
   * so changing it makes files written earlier fail identification.
   */
  private static final String BINARY_TIN_FILE_ID      = "WelraTro3D-Point4d";
  private static final int BINARY_VERSION_0           = 0;
  public static final int READ_FLAGS_ZERO      = 0;
  /**
   * Bit tested in readFlags; when it is clear the reader stops after the header and returns an
   * empty array.
   */
  public static final int READ_FLAGS_POINT4D   = 1;

  public static boolean writeBinaryFile(Point4d[] point4ds, Rect2d rbl,
      File file, Reportable report) {
    boolean result = false;
    try {
      FileOutputStream fos = new FileOutputStream(file);
      result = writeBinaryFile(point4ds, rbl, fos,
          file.getAbsolutePath(), report);
    } catch (FileNotFoundException e) {
      report.report(Reportable.WARNING,
          file.getAbsolutePath() + "を開くことができません");
      return false;
    }
    return result;
  }

  public static boolean writeBinaryFile(Point4d[] point4ds, Rect2d rbl,
      OutputStream os, String filename, Reportable report) {

    if (point4ds == null) {
      ErrorLog.println("Point4dTile::writeBinaryFile null point4d");
      return false;
    }
    Rect3d r3 = new Rect3d();
    for (int i = 0; i < point4ds.length; i++) {
      // These bounds of all points become the header's 3D extent and the base for the origin.
      r3.expand(point4ds[i], false);
    }
    // Without a given 2D extent, the xy part of the point bounds is written in its place.
    if (rbl == null) {
      rbl = new Rect2d(r3.minX, r3.minY, r3.maxX, r3.maxY);
    }

    // The origin is the bounds midpoint truncated toward zero by the int cast, e.g. minX 100.4 and
    // maxX 103.8 give 102.1 and then 102.0. Coordinates are stored as float offsets from it, which
    // keeps the stored values small so less precision is lost than with large absolute floats. w
    // is stored without an offset.
    double originX = (int)((r3.minX + r3.maxX) / 2);
    double originY = (int)((r3.minY + r3.maxY) / 2);
    double originZ = (int)((r3.minZ + r3.maxZ) / 2);

    try {
      BufferedOutputStream bos = new BufferedOutputStream(os);
      DataOutputStream dos = new DataOutputStream(bos);
      // id
      dos.writeChars(BINARY_TIN_FILE_ID);
      // version
      dos.writeInt(BINARY_VERSION_0);
      // info
      dos.writeDouble(r3.minX);
      dos.writeDouble(r3.minY);
      dos.writeDouble(r3.minZ);
      dos.writeDouble(r3.maxX);
      dos.writeDouble(r3.maxY);
      dos.writeDouble(r3.maxZ);
      dos.writeDouble(rbl.minX);
      dos.writeDouble(rbl.minY);
      dos.writeDouble(rbl.maxX);
      dos.writeDouble(rbl.maxY);

      // points
      int nPoint = point4ds.length;
      dos.writeInt(nPoint);
      dos.writeDouble(originX);
      dos.writeDouble(originY);
      dos.writeDouble(originZ);
      for (int i = 0; i < nPoint; i++) {
        dos.writeFloat((float)(point4ds[i].x - originX));
        dos.writeFloat((float)(point4ds[i].y - originY));
        dos.writeFloat((float)(point4ds[i].z - originZ));
        dos.writeFloat((float)point4ds[i].w);
      }
      // Closing flushes the buffer and closes the given stream. When an exception is thrown the
      // stream is not closed here.
      dos.close();
    } catch (FileNotFoundException e) {
      report.report(Reportable.WARNING, filename + "を開くことができません");
      return false;
    } catch (IOException e) {
      report.report(Reportable.WARNING, filename + "の保存に失敗しました");
      return false;
    }
    return true;
  }

  public final static  Point4d[] readBinaryFile(File file, int readFlags,
      Rect3d r3, Reportable report) {
    Point4d[] point4ds = null;
    try {
      FileInputStream fis = new FileInputStream(file);
      point4ds = readBinaryFile(fis, readFlags, r3,
          file.getAbsolutePath(), report);
    } catch (FileNotFoundException e) {
      report.report(Reportable.WARNING, file.getAbsolutePath() +
      "を開くことができません");
    }
    return point4ds;
  }

  public final static  Point4d[] readBinaryFile(InputStream is, int readFlags,
      Rect3d r3, String filename, Reportable report) {
    Point4d[] point4ds = null;
    try {
      BufferedInputStream bis = new BufferedInputStream(is);
      DataInputStream dis = new DataInputStream(bis);
      // Reads exactly as many chars as the identifier has, matching the writer's writeChars.
      int lenID = BINARY_TIN_FILE_ID.length();
      StringBuffer sb = new StringBuffer(lenID);
      for (int i = 0; i < lenID; i++) {
        sb.append(dis.readChar());
      }
      if (sb.toString().compareTo(BINARY_TIN_FILE_ID) != 0) {
        report.report(Reportable.WARNING, filename +
            "の識別子が[" + BINARY_TIN_FILE_ID + "ではありません");
        return point4ds;
      }
      // version
      int version = dis.readInt();
      if (version != BINARY_VERSION_0) {
        report.report(Reportable.WARNING, filename +
            "のバージョン[" + BINARY_TIN_FILE_ID + "には対応していません");
        return point4ds;
      }

      // info
      double minX, minY, minZ, maxX, maxY, maxZ;
      minX = dis.readDouble();
      minY = dis.readDouble();
      minZ = dis.readDouble();
      maxX = dis.readDouble();
      maxY = dis.readDouble();
      maxZ = dis.readDouble();
      // r3 is optional; when given, it receives the stored 3D extent even if the points are not
      // read.
      if (r3 != null) {
        r3.minX = minX;
        r3.minY = minY;
        r3.minZ = minZ;
        r3.maxX = maxX;
        r3.maxY = maxY;
        r3.maxZ = maxZ;
      }
      // skip the 2D extent
      dis.readDouble();
      dis.readDouble();
      dis.readDouble();
      dis.readDouble();
      // read the points
      if ((readFlags & READ_FLAGS_POINT4D) != 0) {
        // Count and origin are read before the count is checked, so a negative count is rejected
        // with null.
        int nPoint = dis.readInt();
        double originX = dis.readDouble();
        double originY = dis.readDouble();
        double originZ = dis.readDouble();
        if (nPoint < 0) {
          report.report(Reportable.WARNING, filename + "のリードに失敗しました");
          return null;
        }
        ArrayList<Point4d> list =
            new ArrayList<Point4d>(Math.min(nPoint, 1024));
        for (int i = 0; i < nPoint; i++) {
          // The float offset is widened to double before the origin is added back, reversing the
          // writer's subtraction.
          double x = dis.readFloat() + originX;
          double y = dis.readFloat() + originY;
          double z = dis.readFloat() + originZ;
          double w = dis.readFloat();
          list.add(new Point4d(x, y, z, w));
        }
        point4ds = list.toArray(new Point4d[list.size()]);
      } else {
        // A header-only read gives an empty array, not null, so callers can tell it apart from a
        // failed read.
        point4ds = new Point4d[0];
      }
      dis.close();
    } catch (FileNotFoundException e) {
      report.report(Reportable.WARNING, filename + "を開くことができません");
      return null;
    } catch (IOException e) {
      report.report(Reportable.WARNING, filename + "のリードに失敗しました");
      return null;
    }
    return point4ds;
  }

}
