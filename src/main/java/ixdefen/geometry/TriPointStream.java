/*
 * Writes arrays of triangles, each a TriPoint with three apexes, to a binary stream and reads them
 * back. Every stream starts with an identifier written as chars, a version int and a bounding box,
 * then a triangle count and an origin. Coordinates are stored as floats relative to that origin.
 * Version 0 writes nine floats per triangle. Version 1 also stores a display region, merges equal
 * apexes through Vertices, a Tiles2d grid searched with Filter, and writes a vertex table plus
 * three int indices per triangle. The readers accept either version and can read only a leading
 * share of the triangles, and readOnlyCount stops after the count.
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
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;

/**
 * ３次元点スレッドをファイルへ書き込んだり／ファイルから読み込んだりする
 */
public class TriPointStream {
    //　バイナリファイルの拡張子
    public static final String BINARY_FILE_EXTENSION = "tin";

    /**
     * バイナリファイルのヘッダー
     */
    private static final String BINARY_TIN_FILE_ID = "WelraTro3D-TIN";

    /**
     * バイナリファイルのバージョン [０]
     */
    private static final int BINARY_VERSION_0 = 0;
    /**
     * バイナリファイルのバージョン [１]
     * 頂点リストを使用する
     */
    private static final int BINARY_VERSION_1 = 1;

    /**
     *  ２Ｄ矩形へ分割する、頂点数の上限
     */
    private static final int VERTEX_PER_TILE = 30;

    /**
     * ３次元点スレッドを　バイナリファイルへ書き込む
     * 
     * @param triPoint 	3次元点スレッド
     * @param file 		ファイル(*.tin)
     * @param reportable メッセージ出力
     * @return 			エラーの場合は　false<br/>
     */
    public static boolean writeBinaryFile(TriPoint[] triPoint,
            Rect2d rectRegion,
            File file, Reportable reportable) {
        // The new FileOutputStream is handed to the stream overload, whose final close also closes
        // it. If the file cannot be opened, a warning is reported and false is returned.
        try {
            return writeBinaryFile(triPoint, rectRegion,
                    new FileOutputStream(file),
                    file.getAbsolutePath(), reportable);

        } catch (FileNotFoundException e) {
            reportable
                    .report(Reportable.WARNING, file.getAbsolutePath() + "を開くことができません");
            return false;
        }
    }
    /**
     * ３次元点スレッドを　バイナリファイル形式でストリームへ書き込む
     * 
     * @param triPoint 3次元点スレッド
     * @param rectRegion マップで表示する３次元点スレッドの領域。Ｘ、Ｙのみ有効。<BR/>
     * 不要な場合は　null
     * @param ostream 	出力ストリーム
     * @param filepath 	ストリームの所在(エラー表示用)
     * @param reportable メッセージ出力
     * @return エラーの場合　false
     */
    public static boolean writeBinaryFile(TriPoint[] triPoint,
            Rect2d rectRegion,
            OutputStream ostream, String filepath, Reportable reportable) {

        // A null array is logged to ErrorLog, not to reportable. An empty array passes and is
        // written as zero triangles and zero vertices.
        if (triPoint == null) {
            ErrorLog.println("TriPointTile::writeBinaryFile null triPoint");
            return false;
        }

        //　囲み直方体を求める
        Rect3d rect3d = new Rect3d();
        for (int i = 0; i < triPoint.length; i++)
            rect3d.expand(triPoint[i]);

        // マップで表示する領域
        if (rectRegion == null) {
            // Without a caller region, the XY extent of the box is used, so version 1 always
            // carries four region values.
            rectRegion = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX,
                    rect3d.maxY);
        }

        //　原点
        double ox = (int) ((rect3d.minX + rect3d.maxX) / 2.0);
        // Each origin component, like ox above, is the midpoint of the box truncated by the int
        // cast. For example, minY 10.0 and maxY 15.0 give 12.5 and then 12.0. Offsets from this
        // point are what get narrowed to float, so they stay small even when absolute coordinates
        // are large.
        double oy = (int) ((rect3d.minY + rect3d.maxY) / 2.0);
        double oz = (int) ((rect3d.minZ + rect3d.maxZ) / 2.0);

        //　同一の頂点を共有し、三角形ごとの頂点インデックスを作る
        int[] triV = new int[triPoint.length * 3];
        // The search grid is built over the XY extent of the same box, sized by the triangle count
        // as the expected number of vertices.
        Vertices vertices = new Vertices(rect3d, triPoint.length);
        int findex = 0;
        // vCount hands out indices in order of first appearance, the same order in which add
        // appends to the list. A vertex's index is therefore its position in the table that getAll
        // returns and the loop below writes.
        int vC = 0;
        for (int i = 0; i < triPoint.length; i++) {
            TriPoint t = triPoint[i];
            // Each search matches within tolerance in XY and Z (see Filter). A reused vertex keeps
            // its first-seen point, so a nearby apex is written with that stored point's
            // coordinates.
            Vertex v0 = vertices.search(t.apex0.x, t.apex0.y, t.apex0.z);
            Vertex v1 = vertices.search(t.apex1.x, t.apex1.y, t.apex1.z);
            Vertex v2 = vertices.search(t.apex2.x, t.apex2.y, t.apex2.z);

            // An unmatched apex gets the next index and is added to both the grid and the list, so
            // later triangles can find and share it.
            if (v0 == null) {
                v0 = new Vertex(t.apex0, vC++);
                vertices.add(v0);
            }
            if (v1 == null) {
                v1 = new Vertex(t.apex1, vC++);
                vertices.add(v1);
            }
            if (v2 == null) {
                v2 = new Vertex(t.apex2, vC++);
                vertices.add(v2);
            }

            // triV ends with exactly three indices per triangle in input order, matching the count
            // written later.
            triV[findex++] = v0.index;
            triV[findex++] = v1.index;
            triV[findex++] = v2.index;
        }

        try {
            BufferedOutputStream bos = new BufferedOutputStream(ostream);
            // The write order below is the file format, and the readers consume fields in the same
            // order. writeChars emits two bytes per char, so the identifier takes twice its length
            // in bytes.
            DataOutputStream dos = new DataOutputStream(bos);

            // 識別子
            dos.writeChars(BINARY_TIN_FILE_ID);
            //　バージョン
            dos.writeInt(BINARY_VERSION_1);
            //　囲み直方体
            dos.writeDouble(rect3d.minX);
            // The box is written as minX, minY, minZ, maxX, maxY, maxZ. The readers read these
            // values and discard them.
            dos.writeDouble(rect3d.minY);
            dos.writeDouble(rect3d.minZ);
            dos.writeDouble(rect3d.maxX);
            dos.writeDouble(rect3d.maxY);
            dos.writeDouble(rect3d.maxZ);
            //　マップで表示する領域
            dos.writeDouble(rectRegion.minX);
            // This four-double region block exists only in version 1. The readers skip it only
            // when the version is 1.
            dos.writeDouble(rectRegion.minY);
            dos.writeDouble(rectRegion.maxX);
            dos.writeDouble(rectRegion.maxY);
            // データ数
            dos.writeInt(triPoint.length);
            //　原点
            dos.writeDouble(ox);
            // The origin follows the triangle count, so a reader gets the count before it can
            // rebuild coordinates.
            dos.writeDouble(oy);
            dos.writeDouble(oz);

            // 頂点データ
            Vertex[] vA = vertices.getAll();
            // getAll returns null when no vertex was added, which happens for an empty input. An
            // empty array makes the vertex count 0.
            if (vA == null)
                vA = new Vertex[0];
            dos.writeInt(vA.length);
            for (int i = 0; i < vA.length; i++) {
                // A stored value is the offset from the origin narrowed to float. For example, x
                // 1000.25 with ox 1000.0 stores 0.25, and the reader adds ox back.
                dos.writeFloat((float) (vA[i].point3d.x - ox));
                dos.writeFloat((float) (vA[i].point3d.y - oy));
                dos.writeFloat((float) (vA[i].point3d.z - oz));
            }

            // トポロジー
            for (int i = 0; i < triV.length; i++)
                dos.writeInt(triV[i]);

            // Closing flushes the buffer and also closes the caller's stream.
            dos.close();
        } catch (FileNotFoundException e) {
            reportable.report(Reportable.WARNING, filepath + "を開くことができません");
            return false;
        } catch (IOException e) {
            reportable.report(Reportable.WARNING, filepath + "の保存に失敗しました");
            return false;
        }
        // The result is true only when every field was written and the stream closed without an
        // IOException.
        return true;
    }

    /**
     * ３次元点スレッドを　バイナリファイルへ書き込む [version == 0]
     * 
     * @param triPoint 3次元点スレッド
     * @param reportable メッセージ出力
     * @return エラーの場合　false
     */
    public static boolean writeBinaryFileVer0(TriPoint[] triPoint, File file,
            Reportable reportable) {

        // The null check matches the stream overload, and an empty array is written with a count
        // of 0.
        if (triPoint == null) {
            ErrorLog
                    .println("TriPointStream::writeBinaryFileVer0 null triPoint");
            return false;
        }

        //　囲み直方体を求める
        Rect3d rect3d = new Rect3d();
        for (int i = 0; i < triPoint.length; i++)
            rect3d.expand(triPoint[i]);

        //　原点
        double ox = (int) ((rect3d.minX + rect3d.maxX) / 2.0);
        // The origin is derived the same way as in the version 1 writer, with the truncating int
        // cast.
        double oy = (int) ((rect3d.minY + rect3d.maxY) / 2.0);
        double oz = (int) ((rect3d.minZ + rect3d.maxZ) / 2.0);

        try {
            // The file is opened inside the try, so an open failure reaches the
            // FileNotFoundException handler and its message.
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            DataOutputStream dos = new DataOutputStream(bos);

            // 識別子
            dos.writeChars(BINARY_TIN_FILE_ID);
            //　バージョン
            dos.writeInt(BINARY_VERSION_0);
            //　囲み直方体
            dos.writeDouble(rect3d.minX);
            dos.writeDouble(rect3d.minY);
            dos.writeDouble(rect3d.minZ);
            dos.writeDouble(rect3d.maxX);
            dos.writeDouble(rect3d.maxY);
            dos.writeDouble(rect3d.maxZ);

            // データ数
            dos.writeInt(triPoint.length);

            //　原点
            dos.writeDouble(ox);
            dos.writeDouble(oy);
            dos.writeDouble(oz);

            // Version 0 has no region block and no vertex sharing. Each triangle is nine floats,
            // apex0 to apex2, each as x, y, z offsets from the origin.
            for (int i = 0; i < triPoint.length; i++) {
                dos.writeFloat((float) (triPoint[i].apex0.x - ox));
                dos.writeFloat((float) (triPoint[i].apex0.y - oy));
                dos.writeFloat((float) (triPoint[i].apex0.z - oz));
                dos.writeFloat((float) (triPoint[i].apex1.x - ox));
                dos.writeFloat((float) (triPoint[i].apex1.y - oy));
                dos.writeFloat((float) (triPoint[i].apex1.z - oz));
                dos.writeFloat((float) (triPoint[i].apex2.x - ox));
                dos.writeFloat((float) (triPoint[i].apex2.y - oy));
                dos.writeFloat((float) (triPoint[i].apex2.z - oz));

            }

            // Closing flushes the buffered data to the file.
            dos.close();
        } catch (FileNotFoundException e) {
            reportable.report(Reportable.WARNING, file.getAbsolutePath()
                    + "を開くことができません");
            return false;
        } catch (IOException e) {
            reportable.report(Reportable.WARNING, file.getAbsolutePath()
                    + "の保存に失敗しました");
            return false;
        }
        return true;
    }
    /**
     *   指定された３次元点スレッドを　バイナリファイル形式でストリームへ書き込む [version == 0]
     */

    public static boolean writeBinaryFileVer0(TriPoint[] triPoint,
            OutputStream ostream, String filepath, Reportable reportable) {

        // This overload writes the same layout as the File variant, but to a caller-supplied
        // stream named filepath in messages.
        if (triPoint == null) {
            ErrorLog
                    .println("TriPointStream::writeBinaryFileVer0 null triPoint");
            return false;
        }

        //　囲み直方体を求める
        Rect3d rect3d = new Rect3d();
        for (int i = 0; i < triPoint.length; i++)
            rect3d.expand(triPoint[i]);

        //　原点
        double ox = (int) ((rect3d.minX + rect3d.maxX) / 2.0);
        double oy = (int) ((rect3d.minY + rect3d.maxY) / 2.0);
        double oz = (int) ((rect3d.minZ + rect3d.maxZ) / 2.0);

        try {
            // The caller's stream is wrapped here, and the close at the end of the try closes it
            // too.
            BufferedOutputStream bos = new BufferedOutputStream(ostream);
            DataOutputStream dos = new DataOutputStream(bos);

            // 識別子
            dos.writeChars(BINARY_TIN_FILE_ID);
            //　バージョン
            dos.writeInt(BINARY_VERSION_0);
            //　囲み直方体
            dos.writeDouble(rect3d.minX);
            dos.writeDouble(rect3d.minY);
            dos.writeDouble(rect3d.minZ);
            dos.writeDouble(rect3d.maxX);
            dos.writeDouble(rect3d.maxY);
            dos.writeDouble(rect3d.maxZ);

            // データ数
            dos.writeInt(triPoint.length);

            //　原点
            dos.writeDouble(ox);
            dos.writeDouble(oy);
            dos.writeDouble(oz);

            // The nine-float record per triangle must match the loop in the version 0 branch of
            // readBinaryFile.
            for (int i = 0; i < triPoint.length; i++) {
                dos.writeFloat((float) (triPoint[i].apex0.x - ox));
                dos.writeFloat((float) (triPoint[i].apex0.y - oy));
                dos.writeFloat((float) (triPoint[i].apex0.z - oz));
                dos.writeFloat((float) (triPoint[i].apex1.x - ox));
                dos.writeFloat((float) (triPoint[i].apex1.y - oy));
                dos.writeFloat((float) (triPoint[i].apex1.z - oz));
                dos.writeFloat((float) (triPoint[i].apex2.x - ox));
                dos.writeFloat((float) (triPoint[i].apex2.y - oy));
                dos.writeFloat((float) (triPoint[i].apex2.z - oz));
            }

            // The close flushes the buffer and releases the caller's stream.
            dos.close();
        } catch (FileNotFoundException e) {
            reportable.report(Reportable.WARNING, filepath + "を開くことができません");
            return false;
        } catch (IOException e) {
            reportable.report(Reportable.WARNING, filepath + "の保存に失敗しました");
            return false;
        }
        return true;
    }

    /**
     * ３次元点スレッドの並びをバイナリファイルから読み込む<br/>
     * * バージョンを読み込みに対応しています
     * 
     * @return 読み込み失敗の場合は null
     */
    public final static TriPoint[] readBinaryFile(File file,
            Reportable reportable) {

        try {
            // The opened stream is closed by the stream overload's close after a successful read.
            return readBinaryFile(new FileInputStream(file),
                    file.getAbsolutePath(), reportable);

        } catch (FileNotFoundException e) {
            reportable
                    .report(Reportable.WARNING, file.getAbsolutePath() + "を開くことができません");
        }
        // Null is returned only after the open failure has been reported.
        return null;
    }
    /**
     * ３次元点スレッドの並びを、バイナリファイル形式が格納された InputStream から読み込む<br/>
     * * バージョンを読み込みに対応しています
     * 
     * @param is 		InputStream
     * @param filepath 	Streamの所在＜報告用＞ 
     * @param reportable 報告オブジェクト
     * @return 読み込んだ TriPoint列
     */
    public final static TriPoint[] readBinaryFile(InputStream is,
            String filepath, Reportable reportable) {

        // Passing 100.0 makes readCurveCount equal to the stored count, so every triangle is read.
        return readBinaryFile(is, 100.0, filepath, reportable);
    }

    /**
     * ３次元点スレッドの並びをバイナリファイルから読み込む<br/>
     * * バージョンを読み込みに対応しています
     * 
     * @param percentage 読み込み率(0..100)
     * @return 読み込み失敗なら null
     */
    public final static TriPoint[] readBinaryFile(
            InputStream is, double percentage, String filepath,
            Reportable reportable) {

        try {
            BufferedInputStream gis = new BufferedInputStream(is);

            DataInputStream dis = new DataInputStream(gis);
            // len counts chars. Reading len chars consumes twice that many bytes, mirroring
            // writeChars.
            int len = BINARY_TIN_FILE_ID.length();
            StringBuffer id = new StringBuffer(len);
            // 識別子
            for (int i = 0; i < len; i++)
                id.append(dis.readChar());

            // A stream whose leading chars differ from the identifier is rejected before anything
            // else is read.
            if (id.toString().compareTo(BINARY_TIN_FILE_ID) != 0) {
                reportable.report(Reportable.WARNING, filepath
                        + "の識別子が[" + BINARY_TIN_FILE_ID + "ではありません");
                return null;
            }
            //　バージョン
            int version = dis.readInt();
            // Only versions 0 and 1 are accepted. Any other value stops the read and returns null.
            if (version != BINARY_VERSION_0 && version != BINARY_VERSION_1) {
                reportable
                        .report(Reportable.WARNING, filepath
                                + "のバージョン[" + BINARY_TIN_FILE_ID
                                + "には対応していません");
                return null;
            }

            // 【囲み直方体】
            //　minX
            dis.readDouble();
            //　minY
            dis.readDouble();
            //　minZ
            dis.readDouble();
            //　maxX
            dis.readDouble();
            //　maxY
            dis.readDouble();
            //　maxZ
            dis.readDouble();

            // Version 1 inserts the four-double region block before the count, so it must be
            // consumed to stay aligned.
            if (version == 1) {
                //　minX
                dis.readDouble();
                //　minY
                dis.readDouble();
                //　maxX
                dis.readDouble();
                //　maxY
                dis.readDouble();
            }

            // This is the triangle count that the writer stored.
            int curveCount = dis.readInt();
            // A negative count marks the stream as unreadable.
            if (curveCount < 0) {
                reportable.report(Reportable.WARNING, filepath + "のリードに失敗しました");
                return null;
            }
            int readCurveCount;
            // Below 100 percent, the count is scaled and truncated, with at least one triangle
            // read. For example, 1000 triangles at 25 gives 250, and 3 triangles at 10 gives 0,
            // which becomes 1.
            if (percentage >= 100.0)
                readCurveCount = curveCount;
            else {
                readCurveCount = (int) (curveCount * percentage / 100.0);
                if (readCurveCount <= 0)
                    readCurveCount = 1;
            }

            //　原点
            double ox = dis.readDouble();
            // The origin is added back to every float offset read below.
            double oy = dis.readDouble();
            double oz = dis.readDouble();

            // Triangles are collected here in stored order, so a partial read keeps the leading
            // ones.
            ArrayList<TriPoint> triList = new ArrayList<TriPoint>();

            // Version 1 stores all vertices first, then index triples.
            if (version == 1) {
                // 頂点データ
                int vCount = dis.readInt();
                // A negative vertex count is rejected the same way as a negative triangle count.
                if (vCount < 0) {
                    reportable.report(Reportable.WARNING, filepath + "のリードに失敗しました");
                    return null;
                }
                // The list position is the vertex index, because the writer emitted vertices in
                // index order.
                ArrayList<Point3d> vList = new ArrayList<Point3d>();
                for (int i = 0; i < vCount; i++) {
                    // Each float offset is widened to double and shifted by the origin to rebuild
                    // the absolute coordinate.
                    double x = dis.readFloat() + ox;
                    double y = dis.readFloat() + oy;
                    double z = dis.readFloat() + oz;
                    vList.add(new Point3d(x, y, z));
                }

                // Only readCurveCount index triples are read. Any later triples stay unread when
                // the stream is closed.
                for (int i = 0; i < readCurveCount; i++) {
                    int vi0 = dis.readInt();
                    int vi1 = dis.readInt();
                    int vi2 = dis.readInt();
                    // An index outside 0..vCount-1 aborts the whole read with null, not just the
                    // current triangle.
                    if (vi0 < 0 || vi0 >= vCount || vi1 < 0 || vi1 >= vCount
                            || vi2 < 0 || vi2 >= vCount) {
                        reportable.report(Reportable.WARNING, filepath + "のリードに失敗しました");
                        return null;
                    }
                    Point3d p0 = vList.get(vi0);
                    Point3d p1 = vList.get(vi1);
                    Point3d p2 = vList.get(vi2);
                    // Fresh Point3d copies keep triangles that share a vertex from sharing a
                    // mutable point object.
                    TriPoint t = new TriPoint();
                    t.apex0 = new Point3d(p0.x, p0.y, p0.z);
                    t.apex1 = new Point3d(p1.x, p1.y, p1.z);
                    t.apex2 = new Point3d(p2.x, p2.y, p2.z);
                    triList.add(t);
                }
            } else {
                // In version 0, each triangle is nine consecutive floats: three apexes, each x, y,
                // z.
                for (int i = 0; i < readCurveCount; i++) {
                    double ax = dis.readFloat() + ox, ay = dis.readFloat() + oy, az = dis
                            .readFloat()
                            + oz;
                    double bx = dis.readFloat() + ox, by = dis.readFloat() + oy, bz = dis
                            .readFloat()
                            + oz;
                    double cx = dis.readFloat() + ox, cy = dis.readFloat() + oy, cz = dis
                            .readFloat()
                            + oz;
                    triList.add(new TriPoint(new Point3d(ax, ay, az),
                            new Point3d(bx, by, bz), new Point3d(cx, cy, cz)));
                }
            }
            // Closing also closes the caller's InputStream.
            dis.close();
            // The result length is readCurveCount, which is less than the stored count when
            // percentage is under 100.
            return triList.toArray(new TriPoint[triList.size()]);

        } catch (FileNotFoundException e) {
            // A FileNotFoundException is reported with the same text as the File overload's open
            // failure.
            reportable.report(Reportable.WARNING, filepath + "を開くことができません");
        } catch (IOException e) {
            reportable.report(Reportable.WARNING, filepath + "のリードに失敗しました");
        }

        // Null is returned after any reported failure.
        return null;
    }
    /**
     * バイナリファイル形式のストリームからデータ数だけを読み込む
     * 
     * @return 読み込み失敗なら -1
     */
    public final static int readOnlyCount(InputStream is,
            String filepath, Reportable reportable) {
        // This method reads the same header as readBinaryFile but stops once the triangle count is
        // known.
        try {
            BufferedInputStream gis = new BufferedInputStream(is);

            DataInputStream dis = new DataInputStream(gis);
            // The identifier is read as len chars, the same as in readBinaryFile.
            int len = BINARY_TIN_FILE_ID.length();
            StringBuffer id = new StringBuffer(len);
            // 識別子
            for (int i = 0; i < len; i++)
                id.append(dis.readChar());

            // A mismatched identifier returns -1, which is also the error value for I/O failures.
            if (id.toString().compareTo(BINARY_TIN_FILE_ID) != 0) {
                reportable.report(Reportable.WARNING, filepath
                        + "の識別子が[" + BINARY_TIN_FILE_ID + "ではありません");
                return -1;
            }
            //　バージョン
            int version = dis.readInt();
            // The version check and messages are the same as in readBinaryFile.
            if (version != BINARY_VERSION_0 && version != BINARY_VERSION_1) {
                reportable
                        .report(Reportable.WARNING, filepath
                                + "のバージョン[" + BINARY_TIN_FILE_ID
                                + "には対応していません");
                return -1;
            }

            // 【囲み直方体】
            //　minX
            dis.readDouble();
            //　minY
            dis.readDouble();
            //　minZ
            dis.readDouble();
            //　maxX
            dis.readDouble();
            //　maxY
            dis.readDouble();
            //　maxZ
            dis.readDouble();

            // Skipping the version 1 region block keeps the next int aligned to the count.
            if (version == 1) {
                //　minX
                dis.readDouble();
                //　minY
                dis.readDouble();
                //　maxX
                dis.readDouble();
                //　maxY
                dis.readDouble();
            }

            // The count is returned as stored, without the negativity check that readBinaryFile
            // applies.
            int curveCount = dis.readInt();
            // The caller's stream is closed, so it cannot be reused to read the triangles
            // afterwards.
            dis.close();
            return curveCount;

        } catch (FileNotFoundException e) {
            reportable.report(Reportable.WARNING, filepath + "を開くことができません");
        } catch (IOException e) {
            reportable.report(Reportable.WARNING, filepath + "のリードに失敗しました");
        }
        return -1;
    }

    /**
     *   頂点エキストラクタ
     */
    private static class Vertices {
        /**	すべての頂点オブジェクト */
        ArrayList arrayListVertex;
        /**	同一点検索用の格子 */
        private Tiles2d tiles2dVertex;
        /**	検索フィルタ */
        private Filter filter = new Filter();

        /**
         *   コンストラクタ
         * @param capacity 頂点数の想定
         */
        Vertices(Rect3d rect3d, int capacity) {
            // The grid covers only XY, and Z is matched later by Filter.
            Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX,
                    rect3d.maxY);
            // The grid gets the expected vertex count and VERTEX_PER_TILE as its per-tile limit.
            tiles2dVertex = new Tiles2d(rect2d, capacity, VERTEX_PER_TILE);
            // Raw list of Vertex objects in insertion order, which is also index order.
            arrayListVertex = new ArrayList(capacity);
        }

        /**
         *   頂点を追加する
         */
        void add(Vertex v) {
            // Each vertex is filed in the grid by its XY position, with the Vertex itself as the
            // payload that Filter receives.
            tiles2dVertex.addPoint(v.point3d.x, v.point3d.y, v);
            // Appending in index order is what makes getAll return the vertex table in the order
            // that triV indices refer to.
            arrayListVertex.add(v);
        }

        /**
         *   頂点を探索する
         *  @param x, y, z　探索する座標
         *  @return なければ null
         */
        Vertex search(double x, double y, double z) {

            // Resetting the filter clears the previous result and sets the tolerance box around
            // the new point.
            filter.initialize(x, y, z);
            // The grid is traversed around (x, y), and each candidate is passed to
            // filter.acceptObject.
            tiles2dVertex.traverse(x, y, filter, false, null);
            // The result is null when no candidate passed every check.
            return filter.vertex0;
        }

        /**
         *   頂点をすべて取り出す
         * @return 頂点がなければ null
         */
        Vertex[] getAll() {
            // An empty list gives null, and the writer turns that into a zero-length table.
            if (arrayListVertex.isEmpty())
                return null;
            // The raw list yields Object[], so the elements are copied into a typed Vertex array.
            Object[] oA = arrayListVertex.toArray();
            Vertex[] vertex = new Vertex[oA.length];
            System.arraycopy(oA, 0, vertex, 0, oA.length);
            return vertex;
        }
    }

    /**
     * 頂点オブジェクト
     */
    private static class Vertex {
        /**
         * This is the apex point that was first seen for this position. Later matching apexes
         * reuse it.
         */
        Point3d point3d;
        /**
         * Zero-based position in the vertex table, as written to triV.
         */
        int index;

        /**
         * The point is held as passed in, not copied.
         */
        Vertex(Point3d p, int i) {
            point3d = p;
            index = i;
        }
    }

    /**
     * 一致する頂点１つを探索するフィルタクラス
     */
    private static class Filter implements TraverseFilter {
        /**
         * The coordinates of the point being searched for, used for the exact comparisons.
         */
        private double coordX;
        private double coordY;
        private double coordZ;

        /**
         * A box extended by mapTolerance099 on each side around coordX and coordY, used for quick
         * rejection.
         */
        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        /**
         * The accepted vertex, or null after initialize when nothing matched.
         */
        private Vertex vertex0;

        /**
         * 座標をセットする
         * 
         * @param x
         * @param y
         * @param z
         */
        public final void initialize(double x, double y, double z) {
            // This must run before each traversal, because it also resets vertex0.
            coordX = x;
            coordY = y;
            coordZ = z;
            // The box half-width is Geom2d.mapTolerance099.
            minX = x - Geom2d.mapTolerance099;
            minY = y - Geom2d.mapTolerance099;
            maxX = x + Geom2d.mapTolerance099;
            maxY = y + Geom2d.mapTolerance099;
            // Without this reset, a failed search would return the previous search's match.
            vertex0 = null;
        }

        /*
         * @see ixdefen.util.TraverseFilter#acceptObject(java.lang.Object)
         */
        @Override
        public final int acceptObject(Object obj) {
            // The cast holds because Vertices.add stores only Vertex objects in the grid.
            Vertex v = (Vertex) obj;

            // These four comparisons reject points outside the tolerance box before the Geom2d
            // test is called.
            if (v.point3d.x < minX)
                return 0;

            if (v.point3d.y < minY)
                return 0;

            if (v.point3d.x > maxX)
                return 0;

            if (v.point3d.y > maxY)
                return 0;

            //　２次元位置が一致か
            if (!Geom2d.isSame(coordX, coordY, v.point3d.x, v.point3d.y))
                return 0;

            //　３次元のＺも一致か
            if (!Geom3d.isSameZ(coordZ, v.point3d.z))
                return 0;

            // A point that passes the XY and Z tests is recorded and the method returns 2, while
            // every rejection returns 0.
            vertex0 = v;
            return 2;
        }
    }
}
