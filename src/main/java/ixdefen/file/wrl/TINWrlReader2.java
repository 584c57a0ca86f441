/*
 * Parses a VRML text file into triangles and keeps the coordinate and texture extents seen along
 * the way. readWrlFile opens the file, and readMain walks its lines and hands each recognised node
 * to readImageTexture, readIndexedFaceSet, readPoint or readCoordIndex. All of these share one
 * LineNumberReader, so each one leaves the stream just past what it consumed. Vertices go into the
 * current DataSet, and coordIndex then builds triangles from that same list, so vertices must come
 * before their indexes; texture coordinates are attached afterwards to triangles already built.
 * The results are served as flat arrays, per-slope lists or a tile index, and byteCount,
 * isReadDone and isCanceled give a monitor progress and cancellation.
 */
package ixdefen.file.wrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class TINWrlReader2 implements Measurable {
  /**
   * coordType selects the axis mapping in readPoint; COORD_TYPE_MATH and any other value not
   * listed keep the file's axis order unchanged.
   */
  public static final int COORD_TYPE_ROTATE_TRUE = 0;
  public static final int COORD_TYPE_ROTATE_FALSE = 1;
  public static final int COORD_TYPE_MATH = 2;
  /**
   * These are single characters compared through String.indexOf(int): braces bound a node and
   * brackets bound a multi-value field.
   */
  private static final int NODE_INIT = '{';
  private static final int NODE_TERM = '}';
  private static final int FIELD_INIT = '[';
  private static final int FIELD_TERM = ']';
  /**
   * This is passed as the third argument of the TriPointTile constructor in createTriPointTile.
   */
  private static final int POLYGON_PER_TILE = 50;
  /**
   * Holds DataSet objects in file order, and every query method walks them in that order.
   */
  private ArrayList arrayListDataSet = new ArrayList(10);
  private String fullName, textureName;
  /**
   * The bounds start at opposite infinities so the first point sets both min and max; if no point
   * is read they stay inverted, and getSheetRect then returns null.
   */
  private double coordMinX = Double.POSITIVE_INFINITY;
  private double coordMinY = Double.POSITIVE_INFINITY;
  private double coordMinZ = Double.POSITIVE_INFINITY;
  private double coordMaxX = Double.NEGATIVE_INFINITY;
  private double coordMaxY = Double.NEGATIVE_INFINITY;
  private double coordMaxZ = Double.NEGATIVE_INFINITY;
  /**
   * Texture bounds only take in coordinates that fit in the DataSet's texture arrays.
   */
  private double texMinX = Double.POSITIVE_INFINITY;
  private double texMinY = Double.POSITIVE_INFINITY;
  private double texMaxX = Double.NEGATIVE_INFINITY;
  private double texMaxY = Double.NEGATIVE_INFINITY;
  /**
   * This is an estimate of bytes read, built from line lengths in readOneLine and compared with
   * fileSize for progress.
   */
  private long byteCount = 0;
  private long fileSize = 0;
  private boolean isCanceled = false;
  /**
   * Set in a finally block, so getProgress reports 100 after a failed read as well as a successful
   * one.
   */
  private boolean isReadDone = false;

  /**
   * Records the file size for progress, then wraps the stream in a LineNumberReader so format
   * errors can name the line, and passes it to readMain. It returns readMain's result, or false
   * after reporting a missing file or an I/O error.
   */
  public boolean readWrlFile(String fullName,int coordType,boolean z_plus_y_plus_flag,
    Reportable reportable) {

    File file = new File(fullName);
    this.fileSize = file.length();
    this.fullName = fullName;

    try {
      java.io.FileInputStream in = new FileInputStream(fullName);
      InputStreamReader inr = new InputStreamReader(in);
      LineNumberReader orec = new LineNumberReader(inr);

      boolean result = readMain(coordType,z_plus_y_plus_flag,orec,reportable);
      orec.close();

      return result;
    } catch (FileNotFoundException e) {
      reportable.report(Reportable.WARNING,"ファイル" + fullName + "が見つかりません");
      e.printStackTrace();
      return false;
    } catch (IOException e) {
      reportable.report(Reportable.WARNING,"ファイル" + fullName + "のリードで何らかの問題が発生しました");
      e.printStackTrace();
      return false;
    } finally {
      this.isReadDone = true;
    }
  }

  /**
   * The first line must start with "#VRML" at column 0. The second line is checked for the export
   * marker and then also goes through the dispatch loop, so a node keyword on it is still handled.
   * Returns false on the first handler failure or on cancellation.
   */
  private boolean readMain(int coordType,boolean z_plus_y_plus_flag,LineNumberReader orec,Reportable reportable) {

    try {
      DataSet dataSet = null;
      String line = readOneLine(orec);
      if (line == null) {
        reportable.report(Reportable.WARNING,"ファイル" + fullName + "は空のファイルです");
        return false;
      }

      if (line.indexOf("#VRML") != 0) {
        reportable.report(Reportable.WARNING,"ファイル" + fullName + "はVRMLファイルではありません");
        return false;
      }

      line = readOneLine(orec);
      if (line == null) {
        reportable.report(Reportable.WARNING,"ファイル" + fullName + "にデータがありません");
        return false;
      }
      // The second line may override the caller's coordType. This needs "WelraTro3D" past column
      // 0, then "Rotate" or "Reverse".
      if (line.indexOf("WelraTro3D") > 0) {
        reportable.report(Reportable.REPORT,this.fullName + " はGeoCoach3D等から出力したファイルです");
        if (line.indexOf("Rotate") > 0) {
          reportable.report(Reportable.REPORT,"測量座標(X,Y,Z)がVRMLの(x,z,y)に対応しているタイプです");
          coordType = COORD_TYPE_ROTATE_TRUE;
        } else if (line.indexOf("Reverse") > 0) {
          reportable.report(Reportable.REPORT,"測量座標(X,Y,Z)がVRMLの(-z,x,y)に対応しているタイプです");
          coordType = COORD_TYPE_ROTATE_FALSE;
        }
      }

      // Keywords are tested in a fixed order, and the order matters: "TextureCoordinate" also
      // contains "Coordinate", so it must be tested first or texture points would be read as
      // vertices.
      fieldLoop:
      while (true) {
        // readImageTexture consumes lines up to the node's closing brace and records the url as
        // textureName, which later decides whether readIndexedFaceSet reads texture indexes.
        if (line.indexOf("ImageTexture") >= 0) {
          if (!readImageTexture(line,orec,reportable)) {
            return false;
          }

        } else if (line.indexOf("IndexedFaceSet") >= 0) {
          // The DataSet is created lazily. readIndexedFaceSet may switch to a DataSet of its own,
          // but this local variable keeps referring to the one passed in.
          if (dataSet == null) {
            dataSet = new DataSet();
            this.arrayListDataSet.add(dataSet);
          }

          if (!readIndexedFaceSet(coordType,z_plus_y_plus_flag,orec,dataSet,reportable)) {
            return false;
          }

        } else if (line.indexOf("TextureCoordinate") >= 0) {
          // The field must be on the line after the keyword. Its array size comes from the current
          // DataSet's vertex count, so texture points only fit once vertices have been read into
          // that set. End of file here counts as success.
          line = readOneLine(orec);
          if (line == null) {
            return true;
          }
          if (dataSet == null) {
            dataSet = new DataSet();
            this.arrayListDataSet.add(dataSet);
          }

          if (line.indexOf("point") >= 0) {
            if (!readPoint(false,coordType,line,orec,dataSet,reportable)) {
              return false;
            }
          }

        } else if (line.indexOf("Coordinate") >= 0) {
          line = readOneLine(orec);
          if (line == null) {
            return true;
          }
          // For a layout such as "Coordinate3" followed by "{" and then "point [", the brace line
          // is skipped so the point line is the one tested.
          if (line.indexOf("{") >= 0) {
            line = readOneLine(orec);
          }
          // Coordinates after faces start a new DataSet, so the next coordIndex counts from them.
          if (dataSet == null || dataSet.arrayListTriPoint.size() > 0) {
            dataSet = new DataSet();
            this.arrayListDataSet.add(dataSet);
          }

          if (line.indexOf("point") >= 0) {
            if (!readPoint(true,coordType,line,orec,dataSet,reportable)) {
              return false;
            }
          }

        } else if (line.indexOf("Separator") >= 0) {
          // A Separator closes the current group, so later geometry starts a new DataSet. Without
          // one, points stay in the current list until faces have been read from it.
          dataSet = null;
        }

        // Cancellation is checked once per dispatched line, after any handler for that line has
        // returned.
        if (this.isCanceled) {
          reportable.report(Reportable.WARNING,"ファイル" + fullName + "のリードがキャンセルされました");
          return false;
        }

        // Reaching end of file is normal completion, so a file with no geometry still returns
        // true.
        line = readOneLine(orec);
        if (line == null) {
          break fieldLoop;
        }

      }

      return true;

    } catch (IOException e) {
      reportable.report(Reportable.WARNING,"ファイル" + fullName + "のリードで何らかの問題が発生しました");
      return false;
    }

  }

  /**
   * Skips lines up to the first '{', then scans field lines until one holds '}'. On any line
   * containing "url" it keeps the text between the first and last double quote, so url
   * "ground.png" yields ground.png, and a later url line overwrites an earlier one.
   */
  private final boolean readImageTexture(String line,LineNumberReader orec,Reportable reportable) {

    try {
      NODE_LOOP:
      while (true) {
        int length = line.length();
        int ii = line.indexOf(NODE_INIT);
        if (ii >= 0) {
          // When '{' ends the line, scanning starts on the next line; otherwise the rest of this
          // line is scanned, so a one-line node such as ImageTexture { url "a.png" } is read
          // completely.
          if (ii == length - 1) {
            line = readOneLine(orec);
          } else {
            line = line.substring(ii + 1,length);
          }

          FIELD_LOOP:
          while (true) {

            if (line.indexOf("url") >= 0) {
              int subInit = line.indexOf('"');
              int subTerm = line.lastIndexOf('"');
              this.textureName = line.substring(subInit + 1,subTerm);
            }

            if (line.indexOf(NODE_TERM) >= 0) {
              break FIELD_LOOP;
            }

            line = readOneLine(orec);
            if (line == null) {
              break FIELD_LOOP;
            }
          }

          break NODE_LOOP;
        }

        line = readOneLine(orec);
        if (line == null) {
          break NODE_LOOP;
        }

      }

      return true;

    } catch (IOException e) {
      reportable.report(Reportable.WARNING,"ファイル" + fullName + "のImageTextureフィールドのリードで何らかの問題が発生しました");
      return false;
    } catch (NumberFormatException e) {
      reportable.report(Reportable.WARNING,"ファイル" + fullName + "の" +
        orec.getLineNumber() + "行にフォーマットエラーがあります");
      return false;
    }

  }

  /**
   * First loop: vertex fields found before coordIndex are loaded, and the coordIndex field builds
   * the triangles and ends the loop. Second loop: it runs only when a texture name is known and
   * this set has both vertices and triangles, and reads the texture point field and then
   * texCoordIndex. texCoordIndex is handled nowhere else, so textures attach only when an
   * ImageTexture url appears earlier in the file.
   */
  private final boolean readIndexedFaceSet(int coordType,boolean z_plus_y_plus_flag,LineNumberReader orec,DataSet dataSet,Reportable reportable) {

    try {
      while (true) {
        String line = readOneLine(orec);
        if (line == null) {
          break;
        }

        if (line.indexOf("point") >= 0) {
          // Own points after another set's faces start a new DataSet, so coordIndex counts from them.
          if (dataSet.arrayListTriPoint.size() > 0) {
            dataSet = new DataSet();
            this.arrayListDataSet.add(dataSet);
          }
          if (!readPoint(true,coordType,line,orec,dataSet,reportable)) {
            return false;
          }
        }

        if (line.indexOf("coordIndex") >= 0) {
          if (!readCoordIndex(true,z_plus_y_plus_flag,line,orec,dataSet,reportable)) {
            return false;
          }
          break;
        }

      }

      // If this condition fails, any TextureCoordinate node that follows is left for readMain,
      // which only loads its points.
      if (this.textureName != null && dataSet.arrayListPoint3d.size() > 0 && dataSet.arrayListTriPoint.size() > 0) {
        while (true) {
          String line = readOneLine(orec);
          if (line == null) {
            return true;
          }

          if (line.indexOf("point") >= 0) {
            if (!readPoint(false,coordType,line,orec,dataSet,reportable)) {
              return false;
            }
          }

          if (line.indexOf("texCoordIndex") >= 0) {
            if (!readCoordIndex(false,z_plus_y_plus_flag,line,orec,dataSet,reportable)) {
              return false;
            }
            break;
          }
        }
      }

      return true;

    } catch (IOException e) {
      reportable.report(Reportable.WARNING,"ファイル" + fullName + "のIndexFacedSetのリードで何らかの問題が発生しました");
      return false;
    }
  }

  /**
   * Reads one bracketed field starting at the first '['. When isCoord is true, values are grouped
   * in threes into Point3d vertices, mapped by coordType and folded into the coordinate bounds.
   * When false, they are grouped in pairs into the DataSet's texture arrays. Returns false on
   * cancellation, an I/O error or an unparsable number.
   */
  private final boolean readPoint(boolean isCoord,int coordType,String line,
                                  LineNumberReader orec,DataSet dataSet,Reportable reportable) {

    try {
      POINT_LOOP:
      while (true) {

        int length = line.length();
        int ii = line.indexOf(FIELD_INIT);
        if (ii >= 0) {
          if (ii == length - 1) {
            line = readOneLine(orec);
          } else {
            line = line.substring(ii + 1,length);
          }


          double value_x = 0;
          double value_y = 0;
          double value_z = 0;
          double value_u = 0;
          double value_v = 0;
          int countVertex = 0;
          int countTex = 0;

          // The texture arrays get one slot per vertex read so far, and a second texture field in
          // the same set replaces the first one's arrays.
          if (!isCoord) {
            int count3d = dataSet.arrayListPoint3d.size();
            dataSet.textureCoordX = new float[count3d];
            dataSet.textureCoordY = new float[count3d];
          }

          FIELD_LOOP:
          while (true) {

            // drop the comment part of the line
            ii = line.indexOf('#');
            if (ii >= 0) {
              line = line.substring(0,ii);
            }


            // Each comma chunk is one point because tokenCount restarts per chunk. So "1 2 3, 4 5
            // 6" gives two points, a chunk with too few values adds nothing, and "1 2 3 4 5 6"
            // with no comma stores only (1,2,3).
            StringTokenizer st = new StringTokenizer(line,",");
            COMMA_LOOP:
            while (st.hasMoreTokens()) {
              String comma = st.nextToken();
              // A blank comma-separated chunk never yields a value. This drops the
              // blank text after a trailing comma.
              if (comma.trim().length() == 0) {
                continue COMMA_LOOP;
              }

              int tokenCount = 0;
              StringTokenizer token = new StringTokenizer(comma," \t");
              while (token.hasMoreTokens()) {
                String real = token.nextToken();

                // A token holding ']' ends the whole field once a value written against it, as in
                // "3]", is stored. Points completed earlier on this line are already stored.
                boolean isLast = real.indexOf(FIELD_TERM) >= 0;
                if (isLast) {
                  real = real.substring(0,real.indexOf(FIELD_TERM));
                  // A bare ']' token leaves nothing to parse, so the field ends without storing
                  // anything more.
                  if (real.length() == 0) {
                    break POINT_LOOP;
                  }
                }

                if (isCoord) {
                  // map the VRML axes onto survey coordinates
                  switch (coordType) {
                    // Example: the chunk "10 20 30" becomes x=30, y=10, z=20.
                    case COORD_TYPE_ROTATE_TRUE:
                      switch (tokenCount) {
                        case 0:
                          value_y = StringUtil.parseDouble(real);
                          break;
                        case 1:
                          value_z = StringUtil.parseDouble(real);
                          break;
                        case 2:
                          value_x = StringUtil.parseDouble(real);
                          break;
                      }
                      break;
                    // Example: the chunk "10 20 30" becomes x=10, y=-30, z=20.
                    case COORD_TYPE_ROTATE_FALSE:
                      switch (tokenCount) {
                        case 0:
                          value_x = StringUtil.parseDouble(real);
                          break;
                        case 1:
                          value_z = StringUtil.parseDouble(real);
                          break;
                        case 2:
                          value_y = - StringUtil.parseDouble(real);
                          break;
                      }
                      break;
                    default:
                      switch (tokenCount) {
                        case 0:
                          value_x = StringUtil.parseDouble(real);
                          break;
                        case 1:
                          value_y = StringUtil.parseDouble(real);
                          break;
                        case 2:
                          value_z = StringUtil.parseDouble(real);
                          break;
                      }
                      break;
                  }

                  tokenCount++;

                  // The third value completes the point. The bounds are shared by all DataSets, so
                  // they span the whole file.
                  if (tokenCount == 3) {
    
                    if (value_x < this.coordMinX) {
                      this.coordMinX = value_x;
                    }
                    if (value_y < this.coordMinY) {
                      this.coordMinY = value_y;
                    }
                    if (value_z < this.coordMinZ) {
                      this.coordMinZ = value_z;
                    }
                    if (value_x > this.coordMaxX) {
                      this.coordMaxX = value_x;
                    }
                    if (value_y > this.coordMaxY) {
                      this.coordMaxY = value_y;
                    }
                    if (value_z > this.coordMaxZ) {
                      this.coordMaxZ = value_z;
                    }

                    Point3d point3d = new Point3d(value_x,value_y,value_z);
                    dataSet.arrayListPoint3d.add(point3d);
                    countVertex++;
                  }

                } else {

                  switch (tokenCount) {
                    case 0:
                      value_u = StringUtil.parseDouble(real);
                      break;
                    case 1:
                      value_v = StringUtil.parseDouble(real);
                      break;
                  }

                  tokenCount++;

                  // countTex starts at 0 for each texture field, so the n-th pair goes to slot n.
                  // Pairs beyond the vertex count are only logged and do not affect the texture
                  // bounds.
                  if (tokenCount == 2) {
    
                    if (countTex >= dataSet.textureCoordX.length) {
                      Chk.wrt("TINWrlReader2::readPoint TextureCoordN=" + countTex);
                    } else {
                      dataSet.textureCoordX[countTex] = (float) value_u;
                      dataSet.textureCoordY[countTex] = (float) value_v;
                      countTex++;
    
                      if (value_u < this.texMinX) {
                        this.texMinX = value_u;
                      }
                      if (value_v < this.texMinY) {
                        this.texMinY = value_v;
                      }
                      if (value_u > this.texMaxX) {
                        this.texMaxX = value_u;
                      }
                      if (value_v > this.texMaxY) {
                        this.texMaxY = value_v;
                      }
                    }
                  }
                }

                if (isLast) {
                  break POINT_LOOP;
                }
              }

            }

            if (line.indexOf(FIELD_TERM) >= 0) {
              break FIELD_LOOP;
            }

            line = readOneLine(orec);
            // End of file inside the field is logged and still treated as success with whatever
            // was stored.
            if (line == null) {
              Chk.wrt("TINWrlReader2::readPoint end countVertex=" + countVertex);
              break FIELD_LOOP;
            }

            if (this.isCanceled) {
              reportable.report(Reportable.WARNING,"ファイル" + fullName + "のリードがキャンセルされました");
              return false;
            }

          }

          return true;
        }

        // Lines before the one holding '[' are skipped; end of file before it returns true without
        // reading anything.
        line = readOneLine(orec);
        if (line == null) {
          break POINT_LOOP;
        }

     }

      return true;

    } catch (IOException e) {
      reportable.report(Reportable.WARNING,"ファイル" + fullName + "のpointフィールドのリードで何らかの問題が発生しました");
      return false;
    } catch (NumberFormatException e) {
      reportable.report(Reportable.WARNING,"ファイル" + fullName + "の" + orec.getLineNumber() + "行にフォーマットエラーがあります");
      return false;
    }

  }

  /**
   * Tokens are split on spaces, tabs and commas, and collected three at a time, with -1 resetting
   * the count for the next face. Coordinate mode builds TriPoints from the set's vertices. Texture
   * mode sets texture coordinates on triangles this set already holds. Any index at or above the
   * vertex count is logged and aborts the whole read with false.
   */
  private final boolean readCoordIndex(boolean isCoord,boolean z_plus_y_plus_flag,String line,
                                       LineNumberReader orec,DataSet dataSet,Reportable reportable) {
    int indexMax = 0;
    int index[] = new int[3];
    Object triPoint1[] = null;

    try {
      COORD_LOOP:
      while (true) {

        int length = line.length();
        int ii = line.indexOf(FIELD_INIT);
        if (ii >= 0) {
          if (ii == length - 1) {
            line = readOneLine(orec);
          } else {
            line = line.substring(ii + 1,length);
          }

          int textureCount = 0;
          if (!isCoord) {
            // The triangles are taken before the loop, so texture faces are matched to triangles
            // by position in coordIndex order.
            triPoint1 = dataSet.arrayListTriPoint.toArray();
          }
          ii = 0;
          // Texture indexes are checked against the vertex count too, which matches the texture
          // arrays' length because readPoint sized them from it.
          indexMax = dataSet.arrayListPoint3d.size();
          FIELD_LOOP:
          while (true) {

            StringTokenizer st = new StringTokenizer(line," \t,");
            while (st.hasMoreTokens()) {
              String real = st.nextToken();

              // A token holding ']' ends the field once an index written against it, as in "3]",
              // is used.
              boolean isLast = real.indexOf(FIELD_TERM) >= 0;
              if (isLast) {
                real = real.substring(0,real.indexOf(FIELD_TERM));
                if (real.length() == 0) {
                  break COORD_LOOP;
                }
              }

              // -1 terminates a face
              int im = StringUtil.parseInt(real);
              // A "-1]" token closes both the face and the field.
              if (im == -1) {
                ii = 0;
                if (isLast) {
                  break COORD_LOOP;
                }
                continue;
              }

              switch (ii) {
                case 0: index[0] = im; break;
                case 1: index[1] = im; break;
                case 2: index[2] = im; break;
              }
              ii++;

              // ii moves past 3 for the rest of a face, so only the first three indexes count: "0
              // 1 2 3 -1" yields the triangle (0,1,2) and 3 is ignored.
              if (ii == 3) {
                if (index[0] >= indexMax || index[1] >= indexMax
                    || index[2] >= indexMax) {
                  Chk.wrt("TINWrlReader2::readCoordIndex pointSize=" + indexMax
                    + " index0=" + index[0] + " index1=" + index[1]
                    + " index2=" + index[2]);
                  return false;
                }

                if (isCoord) {
                  TriPoint triPoint;
                  // With the flag set the file's vertex order is kept; otherwise the last two are
                  // swapped, so "0 1 2" gives vertices 0, 2, 1 and the winding is reversed.
                  if (z_plus_y_plus_flag) {
                    triPoint = new TriPoint(
                      (Point3d) dataSet.arrayListPoint3d.get(index[0]),
                      (Point3d) dataSet.arrayListPoint3d.get(index[1]),
                      (Point3d) dataSet.arrayListPoint3d.get(index[2]));
                  } else {
                    triPoint = new TriPoint(
                      (Point3d) dataSet.arrayListPoint3d.get(index[0]),
                      (Point3d) dataSet.arrayListPoint3d.get(index[2]),
                      (Point3d) dataSet.arrayListPoint3d.get(index[1]));
                  }
                  dataSet.arrayListTriPoint.add(triPoint);

                } else {

                  // The k-th texture face labels the k-th triangle; texture faces beyond the
                  // triangle count are only logged.
                  if (textureCount < triPoint1.length) {
                    TriPoint triPoint = (TriPoint) triPoint1[textureCount++];
                    triPoint.setTextureCoord(
                      dataSet.textureCoordX[index[0]],
                      dataSet.textureCoordY[index[0]],
                      dataSet.textureCoordX[index[1]],
                      dataSet.textureCoordY[index[1]],
                      dataSet.textureCoordX[index[2]],
                      dataSet.textureCoordY[index[2]]);
                  } else {
                    Chk.wrt("TINWrlReader2::readCoordIndex textureCount=" + textureCount);
                  }
                }
              }

              if (isLast) {
                break COORD_LOOP;
              }
            }

            if (line.indexOf(FIELD_TERM) >= 0) {
              break FIELD_LOOP;
            }

            line = readOneLine(orec);
            if (line == null) {
              break FIELD_LOOP;
            }

            if (this.isCanceled) {
              reportable.report(Reportable.WARNING,"ファイル" + fullName + "のリードがキャンセルされました");
              return false;
            }

          }

          return true;
        }

        line = readOneLine(orec);
        if (line == null) {
          break COORD_LOOP;
        }

      }

      return true;

    } catch (IOException e) {
      reportable.report(Reportable.WARNING,"ファイル" + this.fullName + "のcoordIndexフィールドのリードで何らかの問題が発生しました");
      return false;
    } catch (NumberFormatException e) {
      reportable.report(Reportable.WARNING,"ファイル" + this.fullName + "の" + orec.getLineNumber() + "行にフォーマットエラーがあります");
      return false;
    }

  }

  /**
   * All reads go through here so byteCount sees every line; the +2 assumes a two-character line
   * terminator, so the total is only approximate.
   */
  private final String readOneLine(LineNumberReader orec) throws IOException {
    String line = orec.readLine();

    if (line != null) {
      this.byteCount += line.length() + 2;
    }

    return line;
  }

  public final String getTextureName() {
    return this.textureName;
  }


  /**
   * Sums the triangles of every DataSet; this is also the size hint used by createTriPointTile.
   */
  public int getCount() {
    if (this.arrayListDataSet.isEmpty()) {
      return 0;
    }

    int triCount = 0;
    Object[] objArray = this.arrayListDataSet.toArray();
    for (int ii = 0; ii < objArray.length; ii++) {
      triCount += ((DataSet)objArray[ii]).arrayListTriPoint.size();
    }

    return triCount;
  }

  /**
   * With no vertices read, this box runs from positive to negative infinity on each axis.
   */
  public final Rect3d getBoundingBox() {
    return new Rect3d(
      this.coordMinX,this.coordMinY,this.coordMinZ,
      this.coordMaxX,this.coordMaxY,this.coordMaxZ);
  }

  /**
   * Returns null when any coordinate or texture range is empty or flat. Otherwise it linearly
   * extends the XY range to where texture 0 and 1 would fall. Example: x 100..200 with u
   * 0.25..0.75 gives minx (75-50)/0.5 = 50 and maxx (100+75-50)/0.5 = 250. A side whose texture
   * bound is already 0 or 1 keeps its coordinate value.
   */
  public final Rect2d getSheetRect() {
    if (this.coordMinX >= this.coordMaxX || this.coordMinY >= this.coordMaxY
      || this.texMinX >= this.texMaxX || this.texMinY >= this.texMaxY) {
      return null;
    }

    // extend the coordinate range to the full texture range 0..1
    double minx = this.coordMinX;
    double miny = this.coordMinY;
    double maxx = this.coordMaxX;
    double maxy = this.coordMaxY;
    if (!Geom2d.isSame(this.texMinX, 0)) {
      minx = (this.coordMinX * this.texMaxX - this.coordMaxX * this.texMinX)
        / (this.texMaxX - this.texMinX);
    }
    if (!Geom2d.isSame(this.texMinY, 0)) {
      miny = (this.coordMinY * this.texMaxY - this.coordMaxY * this.texMinY)
        / (this.texMaxY - this.texMinY);
    }
    if (!Geom2d.isSame(this.texMaxX, 1)) {
      maxx = (this.coordMaxX - this.coordMinX + this.coordMinX *this.texMaxX
        - this.coordMaxX * this.texMinX) / (this.texMaxX - this.texMinX);
    }
    if (!Geom2d.isSame(this.texMaxY, 1)) {
      maxy = (this.coordMaxY - this.coordMinY + this.coordMinY *this.texMaxY
        - this.coordMaxY * this.texMinY) / (this.texMaxY - this.texMinY);
    }

    return new Rect2d(minx, miny, maxx, maxy);
  }

  /**
   * Only slope types 0 to 37 are accepted; any other value is logged and yields null.
   */
  public final ArrayList getTriPointList(int typeSlope) {

    switch (typeSlope) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
        DataSet[] dataSets = this.getDataSetArray();
        if (dataSets == null) {
          return null;
        }
    
        // Collects every triangle whose slope type matches, in DataSet order; null is returned
        // when none match.
        ArrayList list = new ArrayList(1000);
        for (int ii = 0; ii < dataSets.length; ii++) {
          TriPoint[] triPoints = dataSets[ii].getTriPoint();
          if (triPoints != null) {
            for (int jj = 0; jj < triPoints.length; jj++) {
              if (triPoints[jj].getTypeSlope() == typeSlope) {
                list.add(triPoints[jj]);
              }
            }
          }
        }

        if (list.isEmpty()) {
          return null;
        } else {
          return list;
        }
    }

    ErrorLog.println("TINWrlReader2::getTriPointList typeSlope=" + typeSlope);

    return null;
  }

  /**
   * The tile covers the XY extent of all vertices read and is sized by getCount, then every
   * triangle is added in DataSet order. Returns null when nothing was read.
   */
  public TriPointTile createTriPointTile() {
    DataSet[] dataSets = this.getDataSetArray();
    if (dataSets == null) {
      return null;
    }
    Rect2d rect2d = new Rect2d(this.coordMinX,this.coordMinY,this.coordMaxX,this.coordMaxY);
    int triPointSize = getCount();
    TriPointTile triPointTile = new TriPointTile(rect2d,triPointSize,POLYGON_PER_TILE);

    for (int ii = 0; ii < dataSets.length; ii++) {
      TriPoint[] triPoints = dataSets[ii].getTriPoint();
      if (triPoints != null) {
        for (int jj = 0; jj < triPoints.length; jj++) {
          triPointTile.addTriPoint(triPoints[jj]);
        }
      }
    }

    return triPointTile;
  }

  public TriPoint[] getTriPoint() {
    DataSet[] dataSets = this.getDataSetArray();
    if (dataSets == null) {
      return null;
    }
    // Flattens the triangles of all DataSets into one array, logging each set's count; null when
    // there are no triangles.
    ArrayList list = new ArrayList(1000 * 1000);
    for (int ii = 0; ii < dataSets.length; ii++) {
      TriPoint[] triPoints = dataSets[ii].getTriPoint();
      if (triPoints != null) {
        Chk.wrt("TINWrlReader2::getTriPoint ii = " + ii + " triPoint.length = " + Fmt.insertComma(triPoints.length));
        for (int jj = 0; jj < triPoints.length; jj++) {
          list.add(triPoints[jj]);
        }
      }
    }
    if (list.isEmpty()) {
      return null;
    } else {
      return TriPointUtil.systemArraycopy(list);
    }
  }

  /**
   * Completion is signalled only by isReadDone, so the byte ratio is capped at 99. Example: 5,000
   * of 10,000 bytes gives 50.
   */
  public int getProgress() {
    if (this.isReadDone) {
      return 100;
    }
    if (this.fileSize == 0) {
      return 0;
    }

    long progress = this.byteCount * 100 / this.fileSize;
    if (progress >= 100) {
      progress = 99;
    }
    return (int)progress;
  }

  /**
   * The same ratio as getProgress but without the cap or the isReadDone check, so the estimate can
   * pass 100%.
   */
  public String getActivity() {
    if (this.fileSize == 0) {
      return "0%";
    }

    return (this.byteCount * 100 / this.fileSize) + "%";
  }

  /**
   * Only sets the flag. The loops in readMain, readPoint and readCoordIndex check it and return
   * false with a warning.
   */
  public void stopTask() {
    Chk.wrt("TINWrlReader2::stopTask invoked");
    this.isCanceled = true;
  }

  /**
   * Triangles are built from this set's own vertex list, and its texture arrays are indexed by
   * vertex number; the arrays stay null until a texture point field is read for the set.
   */
  private class DataSet {
    private ArrayList arrayListPoint3d = new ArrayList(10000);
    private ArrayList arrayListTriPoint = new ArrayList(10000);
    private float textureCoordX[], textureCoordY[];

    /**
     * Returns a new array each call, or null when the set has no triangles, which callers skip.
     */
    TriPoint[] getTriPoint() {
      if (this.arrayListTriPoint.isEmpty()) {
        return null;
      }

      Object obj[] = this.arrayListTriPoint.toArray();
      TriPoint[] triPoint = new TriPoint[obj.length];
      System.arraycopy(obj,0,triPoint,0,obj.length);
      return triPoint;
    }
  }

  /**
   * Returns the DataSets as a typed array, or null when none exist; the query methods turn that
   * null into a null result.
   */
  private DataSet[] getDataSetArray() {
    if (this.arrayListDataSet.isEmpty()) {
      return null;
    }

    Object obj[] = this.arrayListDataSet.toArray();
    DataSet[] dataSet = new DataSet[obj.length];
    System.arraycopy(obj,0,dataSet,0,obj.length);
    return dataSet;
  }

}
