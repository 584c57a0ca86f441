/*
 * Reads a triangulated surface from a VRML text file line by line, keeping the vertices,
 * triangles, optional texture coordinates and their bounds in instance fields. readWrlFile opens
 * the file and passes one LineNumberReader to readMain, which scans for ImageTexture,
 * IndexedFaceSet, TextureCoordinate and Coordinate lines and hands off to readImageTexture,
 * readIndexedFaceSet and readPoint; readIndexedFaceSet in turn calls readPoint and readCoordIndex.
 * All of them advance the same reader through readOneLine, which also feeds the byte estimate used
 * for progress. Triangles can only be built from vertices already in the list, and texture
 * coordinates are attached to triangles already built, so the order of fields in the file matters.
 * After a read, getters expose the triangles, bounds, texture name, a sheet rectangle and a tile
 * structure, while getProgress, getActivity and stopTask let another thread watch or cancel the
 * read.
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
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * VRML形式のファイルをリードするためのクラス
 *
 */
public class TINWrlReader implements Measurable {


    /**VRMLの(x,y,z)を(Y,Z,X)として読む座標タイプ */
    public static final int COORD_TYPE_ROTATE_TRUE = 0;

    /**VRMLの(x,y,z)を(X,Z,-Y)として読む座標タイプ */
    public static final int COORD_TYPE_ROTATE_FALSE = 1;

    /**VRMLの(x,y,z)をそのまま(X,Y,Z)として読む座標タイプ */
    public static final int COORD_TYPE_MATH = 2;


    /**
     * Delimiters are held as ints so they can be passed to String.indexOf(int); braces bound a
     * node body, and brackets bound a multi-value field such as point or coordIndex.
     */
    private static final int NODE_INIT = '{';
    private static final int NODE_TERM = '}';
    private static final int FIELD_INIT = '[';
    private static final int FIELD_TERM = ']';

    /**
     * Triangle count per tile, passed to TriPointTile in createTriPointTile.
     */
    private static final int POLYGON_PER_TILE = 50;

    /**
     * Triangles in the order they were built from coordIndex; the texCoordIndex pass gives them
     * texture coordinates by this same position.
     */
    private ArrayList arrayListTriPoint = new ArrayList(10000);
    /**
     * Vertices in file order, counted across every coordinate field read; coordIndex values index
     * this list, and each TriPoint holds these Point3d objects, so triangles sharing an index
     * share one Point3d instance.
     */
    private ArrayList arrayListPoint3d = new ArrayList(10000);
    /**
     * Texture coordinates by index, with the length fixed to the vertex count at the moment a
     * texture point field starts; values past that length are dropped.
     */
    private float[] textureCoordX;
    private float[] textureCoordY;

    private String fullName;
    /**
     * Set from the quoted url text of an ImageTexture node; readIndexedFaceSet looks for texture
     * data only when this is non-null.
     */
    private String textureName;

    /**
     * Start at positive and negative infinity so the first vertex sets both bounds; they hold the
     * axes after the coordType mapping, and stay infinite if no vertex is read.
     */
    private double coordMinX = Double.POSITIVE_INFINITY;
    private double coordMinY = Double.POSITIVE_INFINITY;
    private double coordMinZ = Double.POSITIVE_INFINITY;
    private double coordMaxX = Double.NEGATIVE_INFINITY;
    private double coordMaxY = Double.NEGATIVE_INFINITY;
    private double coordMaxZ = Double.NEGATIVE_INFINITY;


    /**
     * Range of the texture coordinates actually stored, used by getSheetRect to extrapolate the
     * sheet extent.
     */
    private double texMinX = Double.POSITIVE_INFINITY;
    private double texMinY = Double.POSITIVE_INFINITY;
    private double texMaxX = Double.NEGATIVE_INFINITY;
    private double texMaxY = Double.NEGATIVE_INFINITY;

    /**
     * byteCount is an estimate built from line lengths in readOneLine, fileSize the length
     * reported by File; their ratio drives getProgress.
     */
    private long byteCount = 0;
    private long fileSize = 0;

    /**
     * isCanceled is set by stopTask and polled between lines; isReadDone is set in readWrlFile's
     * finally block whether the read succeeded or not, and no code clears either flag.
     */
    private boolean isCanceled = false;
    private boolean isReadDone = false;

    /**
     * Returns true when readMain finished its scan; problems are reported to rep as warnings
     * instead of being thrown. Nothing resets the lists or bounds, so a second call on the same
     * reader adds to the first result.
     */
    public boolean readWrlFile(String fullName, int coordType, boolean isReverse, Reportable rep) {


        Chk.wrt("TINWrlReader::readWrlFile fullName=" + fullName);


        File file = new File(fullName);
        // File.length gives 0 for a missing file, which getProgress treats as no progress.
        fileSize = file.length();
        this.fullName = fullName;


        try {
            // No charset is given, so the reader decodes with the platform default charset.
            FileInputStream is = new FileInputStream(fullName);    //バイト列の生ファイルストリーム
            InputStreamReader ir = new InputStreamReader(is);
            LineNumberReader br = new LineNumberReader(ir);

            boolean isSuccess = readMain(coordType, isReverse, br, rep);
            br.close();
            return isSuccess;


        } catch (FileNotFoundException e) {

            rep.report(Reportable.WARNING, "ファイル" + fullName + "が見つかりません");
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            rep.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
            e.printStackTrace();
            return false;
        }

        finally {
            // Runs on every exit path, so getProgress reports 100 after a failed read as well.
            isReadDone = true;
        }
    }

    /**
     * VRMLのファイルをリードする
     *
     * @param coordType リードするファイルの座標系のタイプ
     * @param isReverse ファイルの各3角形のベクトルがVRMLのデフォルトではなく反対方向を向いている場合true;
     * @param br        リードのために使うバ-ファ
     * @param rep       エラーメッセージの報告先
     */
    private boolean readMain(int coordType, boolean isReverse, LineNumberReader br, Reportable rep) {

        Chk.wrt("TINWrlReader::readMain fullName=" + fullName);


        try {


            //VRML識別のためヘッダーを読む

            String line = readOneLine(br);
            if (line == null) {
                rep.report(Reportable.WARNING, "ファイル" + fullName + "は空のファイルです");
                return false;
            }

            // The header must begin at the very first character with #VRML; leading whitespace
            // makes the file be rejected.
            if (line.indexOf("#VRML") != 0) {
                rep.report(Reportable.WARNING, "ファイル" + fullName + "はVRMLファイルではありません");
                return false;
            }

            //ファイル識別のための2行目を読む

            line = readOneLine(br);
            if (line == null) {
                rep.report(Reportable.WARNING, "ファイル" + fullName + "にデータがありません");
                return false;
            }

            //2行目にGeoCoach3Dと含まれている場合、座標系に関する指定があるかどうかを調べる

            if (line.indexOf("WelraTro3D") > 0) {

                rep.report(Reportable.REPORT, fullName + " はGeoCoach3D等から出力したファイルです");

                if (line.indexOf("Rotate") > 0) {
                    rep.report(Reportable.REPORT, "測量座標(X,Y,Z)がVRMLの(x,z,y)に対応しているタイプです");
                    coordType = COORD_TYPE_ROTATE_TRUE;

                } else if (line.indexOf("Reverse") > 0) {
                    rep.report(Reportable.REPORT, "測量座標(X,Y,Z)がVRMLの(-z,x,y)に対応しているタイプです");
                    coordType = COORD_TYPE_ROTATE_FALSE;
                }

            }

            //2行目以降を読み進めてゆく
            while (true) {

                // The loop starts on the second line itself, so a keyword there is handled too.
                // TextureCoordinate must be tested before Coordinate because it contains that
                // word; in the other order a texture coordinate block would be read as vertices.
                if (line.indexOf("ImageTexture") >= 0) {

                    if (!readImageTexture(line, br, rep)) return false;

                } else if (line.indexOf("IndexedFaceSet") >= 0) {
                    // Only the first IndexedFaceSet is read; once it succeeds the scan stops and
                    // the rest of the file is ignored.
                    if (readIndexedFaceSet(coordType, isReverse, br, rep)) {
                        Chk.wrt("TINWrlReader::readMain break at line number " + br.getLineNumber());
                        break;
                    } else {
                        return false;
                    }
                } else if (line.indexOf("TextureCoordinate") >= 0) {

                    // Only the single line after the TextureCoordinate line is checked for point;
                    // if it lacks the word, nothing is read for that node.
                    line = readOneLine(br);
                    if (line == null) break;
                    if (line.indexOf("point") >= 0) {
                        if (!readPoint(false, coordType, line, br, rep)) {  //テクスチャー座標値
                            return false;
                        }
                    }

                } else if (line.indexOf("Coordinate") >= 0) {

                    line = readOneLine(br);
                    if (line == null) break;
                    // Covers the opening brace on the Coordinate line, where point follows on the
                    // next line, and the brace alone on its own line, where point follows one line
                    // later.
                    if (line.indexOf("{") >= 0) {
                        line = readOneLine(br);
                        if (line == null) break;
                    }

                    if (line.indexOf("point") >= 0) {
                        if (!readPoint(true, coordType, line, br, rep)) {  //座標値
                            return false;
                        }
                    }
                }

                // Checked once per top-level line, after any nested field reader has returned.
                if (isCanceled) {
                    rep.report(Reportable.WARNING, "ファイル" + fullName + "のリードがキャンセルされました");
                    return false;
                }

                line = readOneLine(br);
                if (line == null) break;


            }



            // Empty results only produce warnings and the method still returns true, so callers
            // see the outcome through getCount.
            if (arrayListPoint3d.size() == 0) rep.report(Reportable.WARNING, "ファイル" + fullName + "に頂点を検出できませんでした");
            if (arrayListTriPoint.size() == 0) rep.report(Reportable.WARNING, "ファイル" + fullName + "に面を検出できませんでした");


            return true;


        } catch (IOException e) {
            rep.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
            return false;
        }


    }

    /**
     * ImageTextureのリード
     */
    private final boolean readImageTexture(String line, LineNumberReader br, Reportable rep) {

        // Starting at the line that named ImageTexture, finds the opening brace, then scans node
        // lines until one holds a closing brace, taking textureName from any line containing url
        // as the text between its first and last double quote; url "map.jpg" yields map.jpg. A url
        // on the same line as the closing brace is still taken because the url test comes first.
        try {

            while (true) {

                int lineSize = line.length();

                int startBrace = line.indexOf(NODE_INIT);
                if (startBrace >= 0) {

                    // A brace at the end of the line means the body starts on the next line;
                    // otherwise the text after the brace is examined, so a one-line node such as
                    // ImageTexture { url "a.png" } also works.
                    if (startBrace == lineSize - 1) {
                        line = readOneLine(br);
                    } else {
                        line = line.substring(startBrace + 1, lineSize); //先頭行を切り取って取得
                    }


                    while (true) {

                        if (line.indexOf("url") >= 0) {
                            textureName = line.substring(line.indexOf('"')+1, line.lastIndexOf('"'));
                        }


                        if (line.indexOf(NODE_TERM) >= 0) {
                            break;
                        }


                        line = readOneLine(br);
                        if (line == null) {
                            break;
                        }


                    }


                    // Leaves the outer search once a node body has been scanned.
                    break;
                }

                // No brace on this line yet: try the next one; end of file ends the search with
                // success.
                line = readOneLine(br);
                if (line == null) break;


            }

            return true;


        } catch (IOException e) {
            rep.report(Reportable.WARNING, "ファイル" + fullName + "のImageTextureフィールドのリードで何らかの問題が発生しました");
            return false;


        } catch (NumberFormatException e) {
            rep.report(Reportable.WARNING, "ファイル" + fullName + "の" + br.getLineNumber() + "行にフォーマットエラーがあります");
            return false;
        }

    }


    /**
     * IndexfacedSetのリード
     */
    private final boolean readIndexedFaceSet(int coordType, boolean isReverse, LineNumberReader br, Reportable rep) {

        // Every line holding point is read as vertices until a coordIndex line appears, and that
        // field builds the triangles; a line holding both is read as vertices first. End of file
        // before coordIndex still returns true with whatever was read.
        try {

            while (true) {

                String line = readOneLine(br);
                if (line == null) break;

                if (line.indexOf("point") >= 0) {

                    if (!(readPoint(true, coordType, line, br, rep))) return false;

                }


                if (line.indexOf("coordIndex") >= 0) {

                    if (readCoordIndex(true, isReverse, line, br, rep)) {
                        break;      //座標とインデックスの読み込みは要求として完了
                    } else {
                        return false;
                    }


                }

            }

            // Texture data is sought only when an ImageTexture url was seen earlier by readMain
            // and geometry exists; the next point field is taken as texture coordinates and
            // texCoordIndex maps them onto the triangles just built.
            if (textureName != null && arrayListPoint3d.size() > 0 && arrayListTriPoint.size() > 0) {

                while (true) {

                    String line = readOneLine(br);
                    if (line == null) break;

                    if (line.indexOf("point") >= 0) {
                        if (!(readPoint(false, coordType, line, br, rep))) return false;
                    }


                    if (line.indexOf("texCoordIndex") >= 0) {
                        if (readCoordIndex(false, isReverse, line, br, rep)) {
                            break;
                        } else {
                            return false;
                        }
                    }


                }


            }

            return true;


        } catch (IOException e) {
            rep.report(Reportable.WARNING, "ファイル" + fullName + "のIndexFacedSetのリードで何らかの問題が発生しました");
            return false;
        }


    }


    /**
     * pointフィールドのリード
     */
    private final boolean readPoint(boolean isCoordinate, int coordType, String line, LineNumberReader br, Reportable rep) {

        Chk.wrt("TINWrlReader::readPoint isCoordinate=" + isCoordinate + " coordType=" + coordType);

        // Reads one bracketed point field: with isCoordinate true, three numbers per point mapped
        // by coordType and appended to arrayListPoint3d with the bounds updated; with false, two
        // numbers per pair stored in textureCoordX and textureCoordY. The field ends at a closing
        // bracket or end of file, both returning true.
        try {


            while (true) {

                int lineSize = line.length();

                int start = line.indexOf(FIELD_INIT);
                if (start >= 0) {

                    // A bracket at the end of the line means the values start on the next line;
                    // otherwise the rest after it, as in point [ 0 0 0, 1 2 3, is parsed.
                    if (start == lineSize - 1) {
                        line = readOneLine(br);
                    } else {
                        line = line.substring(start + 1, lineSize); //先頭行を切り取って取得
                    }

                    int count = 0;
                    int textureCount = 0;

                    double x = 0;
                    double y = 0;
                    double z = 0;

                    double texX = 0;
                    double texY = 0;


                    // Arrays are sized to the vertices read so far; texture pairs beyond that size
                    // are only logged.
                    if (!isCoordinate) {
                        int textureCoordN = arrayListPoint3d.size();
                        textureCoordX = new float[textureCoordN];
                        textureCoordY = new float[textureCoordN];
                    }


                    while (true) {

                        //「point [4,6,2]」などコンマとフィールドが入り組んだ変則レイアウトへの対応
                        //まず、#以降のコメント文を暴力的に切り捨てる
                        int rejectCommentStart = line.indexOf('#');
                        if (rejectCommentStart >= 0) {
                            line = line.substring(0, rejectCommentStart);
                        }


                        //コンマを区切り子に使って「point [0 0 0, 5 10 20,」→「point [0 0 0」のようにコンマ分を除去して空白込みの文字列を取得する
                        //そして、更に空白だけを区切りとみなして分割する

                        StringTokenizer sto = new StringTokenizer(line, ",");
                        // Each comma-separated chunk is parsed on its own with spaceCount back at
                        // zero, so one point must lie within one chunk: "1 2 3, 4 5 6" gives two
                        // points, while "1 2 3 4 5 6" gives only the first, since counts past the
                        // last case match nothing.
                        while (sto.hasMoreTokens()) {


                            String element = sto.nextToken();

                            // Blank chunks between commas are skipped. A lone "]" chunk ends the
                            // field in the token loop below.
                            if (element.trim().length() == 0) continue;  //小さすぎるものはリードしない

                            int spaceCount = 0;

                            StringTokenizer stoSpace = new StringTokenizer(element, " \t");

                            while (stoSpace.hasMoreTokens()) {

                                String ele = stoSpace.nextToken();


                                // A token holding the closing bracket ends the field once a
                                // value written against it, as in "3]", is stored.
                                boolean isLast = ele.indexOf(FIELD_TERM) >= 0;
                                if (isLast) {
                                    ele = ele.substring(0, ele.indexOf(FIELD_TERM));
                                    // A bare bracket token leaves no value, so the field ends at
                                    // once.
                                    if (ele.length() == 0) return true;
                                }


                                if (isCoordinate) {

                                    // For the tokens 10 20 30, COORD_TYPE_ROTATE_TRUE stores (30,
                                    // 10, 20), COORD_TYPE_ROTATE_FALSE stores (10, -30, 20), and
                                    // any other coordType, COORD_TYPE_MATH included, stores (10,
                                    // 20, 30).
                                    switch (coordType) {

                                        case COORD_TYPE_ROTATE_TRUE:
                                            switch (spaceCount) {
                                                case 0:
                                                    y = StringUtil.parseDouble(ele);
                                                    break;
                                                case 1:
                                                    z = StringUtil.parseDouble(ele);
                                                    break;
                                                case 2:
                                                    x = StringUtil.parseDouble(ele);
                                                    break;

                                            }
                                            break;


                                        case COORD_TYPE_ROTATE_FALSE:
                                            switch (spaceCount) {
                                                case 0:
                                                    x = StringUtil.parseDouble(ele);
                                                    break;
                                                case 1:
                                                    z = StringUtil.parseDouble(ele);
                                                    break;
                                                case 2:
                                                    y = -StringUtil.parseDouble(ele);
                                                    break;

                                            }
                                            break;

                                        default:
                                            switch (spaceCount) {
                                                case 0:
                                                    x = StringUtil.parseDouble(ele);
                                                    break;
                                                case 1:
                                                    y = StringUtil.parseDouble(ele);
                                                    break;
                                                case 2:
                                                    z = StringUtil.parseDouble(ele);
                                                    break;

                                            }


                                    }
                                    spaceCount++;

                                    //上記で3つの方向が取り込まれたならば、Point3dに変換する

                                    if (spaceCount == 3) {


                                        // Bounds follow the mapped axes, so they describe the
                                        // stored points and not the raw order in the file.
                                        if (x < coordMinX) coordMinX = x;
                                        if (y < coordMinY) coordMinY = y;
                                        if (z < coordMinZ) coordMinZ = z;

                                        if (x > coordMaxX) coordMaxX = x;
                                        if (y > coordMaxY) coordMaxY = y;
                                        if (z > coordMaxZ) coordMaxZ = z;


                                        // The index this point gets in arrayListPoint3d is the
                                        // number a coordIndex entry must use.
                                        Point3d pt = new Point3d(x, y, z);
                                        arrayListPoint3d.add(pt);

                                        count++;
                                    }


                                } else {

                                    // Only the first two tokens of a chunk are used; a third value
                                    // in the chunk is ignored.
                                    switch (spaceCount) {
                                        case 0:
                                            texX = StringUtil.parseDouble(ele);
                                            break;
                                        case 1:
                                            texY = StringUtil.parseDouble(ele);
                                            break;

                                    }
                                    spaceCount++;


                                    if (spaceCount == 2) {

                                        // textureCount counts stored pairs within this field, so
                                        // pair k lands at index k, the number texCoordIndex refers
                                        // to.
                                        if (textureCount < textureCoordX.length) {

                                            textureCoordX[textureCount] = (float) texX;
                                            textureCoordY[textureCount] = (float) texY;
                                            textureCount++;

                                            if (texX < texMinX) texMinX = texX;
                                            if (texY < texMinY) texMinY = texY;
                                            if (texX > texMaxX) texMaxX = texX;
                                            if (texY > texMaxY) texMaxY = texY;

                                        } else {
                                            Chk.wrt("TINWrlReader::readPoint TextureCoordN=" + textureCount);
                                        }
                                    }
                                }

                                // Returns once the token carrying the bracket has been handled, so
                                // anything after it on the line is not read.
                                if (isLast) return true;


                            }


                        }


                        if (line.indexOf(FIELD_TERM) >= 0) {

                            Chk.wrt("TINWrlReader::readPoint　return countVertex=" + count + " line number=" + br.getLineNumber());

                            return true;
                        }


                        // The field goes on to the next line; a point cut across a line end is not
                        // joined, since spaceCount restarts for each chunk.
                        line = readOneLine(br);
                        if (line == null) {
                            Chk.wrt("TINWrlReader::readPoint end countVertex=" + count);
                            return true;
                        }  //ファイルから最後まで行を読み込みすべて処理した場合


                        if (isCanceled) {
                            rep.report(Reportable.WARNING, "ファイル" + fullName + "のリードがキャンセルされました");
                            return false;
                        }


                    }


                }


                // No opening bracket yet: keep searching on the following lines.
                line = readOneLine(br);
                if (line == null) break;


            }

            return true;


        } catch (IOException e) {
            rep.report(Reportable.WARNING, "ファイル" + fullName + "のpointフィールドのリードで何らかの問題が発生しました");
            return false;


        } catch (NumberFormatException e) {
            // A NumberFormatException during parsing is reported with the reader's current line
            // number.
            rep.report(Reportable.WARNING, "ファイル" + fullName + "の" + br.getLineNumber() + "行にフォーマットエラーがあります");
            return false;
        }

    }

    /**
     * coordIndexのパーズ
     */
    private final boolean readCoordIndex(boolean isCoordinate, boolean isReverse, String line, LineNumberReader br, Reportable rep) {


        // Parses one bracketed index field. With isCoordinate true each face closed by -1 becomes
        // a new TriPoint from arrayListPoint3d; with false the same layout is read as texture
        // indices and applied in order to the triangles already built. Tokens split on space, tab
        // and comma together, and spaceCount runs across lines, so a face may span lines.
        try {


            while (true) {

                int lineSize = line.length();

                int start = line.indexOf(FIELD_INIT);
                if (start >= 0) {

                    if (start == lineSize - 1) {
                        line = readOneLine(br);
                    } else {
                        line = line.substring(start + 1, lineSize); //先頭行を切り取って取得
                    }

                    int textureCount = 0;

                    Object[] triPoints = null;
                    // Snapshot of the triangles so the k-th texture face can be matched to the
                    // k-th triangle by position.
                    if (!isCoordinate) triPoints = arrayListTriPoint.toArray();

                    int spaceCount = 0;
                    int index0 = 0;
                    int index1 = 0;
                    int index2 = 0;
                    // Indices are checked against the vertex count as it stood when this field
                    // began.
                    int pointSize = arrayListPoint3d.size();


                    while (true) {


                        StringTokenizer sto = new StringTokenizer(line, " \t,");

                        while (sto.hasMoreTokens()) {


                            String element = sto.nextToken();

                            // A token containing the closing bracket ends the field before it is
                            // parsed, so an index written against it, as in "2]", is not used.
                            if (element.indexOf(FIELD_TERM) >= 0)  return true;

                            int index = StringUtil.parseInt(element);
                            if (index == -1) {   //「-1」という文字列は各面の終了を意味しているので spaceCount をリセットする

                                spaceCount = 0;

                            } else {

                                // Only the first three indices of a face are kept; 0 1 2 3 -1
                                // yields the triangle 0 1 2, and index 3 is skipped because counts
                                // past 2 match no case.
                                switch (spaceCount) {
                                    case 0: index0 = index;
                                        break;
                                    case 1: index1 = index;
                                        break;
                                    case 2: index2 = index;
                                        break;
                                }

                                spaceCount++;

                                //上記で3つのインデックスが取り込まれた場合に、TriPointに変換する

                                if (spaceCount == 3) {
                                    // Any index past the vertex list stops the whole read with
                                    // false; with 4 vertices, index 4 fails.
                                    if (index0 >= pointSize || index1 >= pointSize || index2 >= pointSize) {
                                        Chk.wrt("TINWrlReader::readCoordIndex pointSize=" + pointSize +
                                                " index0=" + index0 + " index1=" + index1 + " index2=" + index2);
                                        return false;
                                    }


                                    if (isCoordinate) {


                                        // With isReverse true the file order is kept; otherwise
                                        // the second and third vertices swap, so face 0 1 2
                                        // becomes TriPoint(p0, p2, p1).
                                        if (isReverse) {

                                            TriPoint triPoint = new TriPoint((Point3d) arrayListPoint3d.get(index0),
                                                    (Point3d) arrayListPoint3d.get(index1), (Point3d) arrayListPoint3d.get(index2));

                                            arrayListTriPoint.add(triPoint);


                                        } else {

                                            TriPoint triPoint = new TriPoint((Point3d) arrayListPoint3d.get(index0),
                                                    (Point3d) arrayListPoint3d.get(index2), (Point3d) arrayListPoint3d.get(index1));

                                            arrayListTriPoint.add(triPoint);
                                        }


                                    } else {



                                        if (textureCount < triPoints.length) {



                                            // Texture faces pair with triangles purely by order,
                                            // starting from the first triangle in the list.
                                            TriPoint triPoint = (TriPoint) triPoints[textureCount++];
                                            triPoint.setTextureCoord(
                                                    textureCoordX[index0], textureCoordY[index0],
                                                    textureCoordX[index1], textureCoordY[index1],
                                                    textureCoordX[index2], textureCoordY[index2]);
                                        } else {
                                            Chk.wrt("TINWrlReader::readCoordIndex textureCount=" + textureCount);
                                        }
                                    }

                                }
                            }

                        }




                        // Whole-line end test after all of the line's tokens are handled.
                        if (line.indexOf(FIELD_TERM) >= 0) {

                            return true;
                        }

                        // Face counters carry over to the next line.
                        line = readOneLine(br);
                        if (line == null) return true;  //ファイルから最後まで行を読み込みすべて処理した場合


                        if (isCanceled) {
                            rep.report(Reportable.WARNING, "ファイル" + fullName + "のリードがキャンセルされました");
                            return false;
                        }


                    }


                }


                // Search for the opening bracket continues on the following lines.
                line = readOneLine(br);
                if (line == null) break;


            }

            return true;


        } catch (IOException e) {
            rep.report(Reportable.WARNING, "ファイル" + fullName + "のcoordIndexフィールドのリードで何らかの問題が発生しました");
            return false;


        } catch (NumberFormatException e) {
            rep.report(Reportable.WARNING, "ファイル" + fullName + "の" + br.getLineNumber() + "行にフォーマットエラーがあります");
            return false;
        }

    }

    /**
     * バイト数のカウント付きreadLine()
     */
    private final String readOneLine(LineNumberReader br) throws IOException {


        String line = br.readLine();
        // Adds the character count plus 2 for a CR LF pair; with LF-only endings or multi-byte
        // characters this drifts from the real byte count, and getProgress caps its result at 99.
        if (line != null) byteCount += line.length() + 2;      //1行のバイト数プラス改行のバイト数をカウント

        return line;
    }

    /**
     * テクスチャー画像のファイル名を返す
     */
    public final String getTextureName() {
        return textureName;
    }

    public int getCount() {
        // Counts triangles, not vertices.
        return arrayListTriPoint.size();
    }

    /**
     * 全体の大きさを囲むバウンディングボックス矩形を返す
     */
    public final Rect3d getBoundingBox() {

        // Uses the raw bounds, so before any vertex is read this box runs from positive to
        // negative infinity.
        return new Rect3d(coordMinX, coordMinY, coordMinZ, coordMaxX, coordMaxY, coordMaxZ);
    }

    /**
     * 地図シート全体の大きさを表す矩形を返す
     * (3角形の存在範囲とテクスチャーの範囲から算出する)
     */
    public final Rect2d getSheetRect() {


        // Null when the coordinate or texture range is empty or inverted, including when nothing
        // was read, since the fields are then still infinite.
        if (coordMinX >= coordMaxX) return null;
        if (coordMinY >= coordMaxY) return null;
        if (texMinX >= texMaxX) return null;
        if (texMinY >= texMaxY) return null;


        double minX = coordMinX;
        double minY = coordMinY;
        double maxX = coordMaxX;
        double maxY = coordMaxY;


        // Extends the coordinate range linearly to where the texture would reach 0 and 1, pairing
        // texture x with X and texture y with Y; an end already at 0 or 1 per Geom2d.isSame keeps
        // the raw bound. For X from 100 to 200 with texture from 0.25 to 0.75: minX = (100*0.75 -
        // 200*0.25)/0.5 = 50 and maxX = (200 - 100 + 75 - 50)/0.5 = 250.
        if (!Geom2d.isSame(texMinX, 0.0)) minX = (coordMinX * texMaxX - coordMaxX * texMinX) / (texMaxX - texMinX);
        if (!Geom2d.isSame(texMinY, 0.0)) minY = (coordMinY * texMaxY - coordMaxY * texMinY) / (texMaxY - texMinY);

        if (!Geom2d.isSame(texMaxX, 1.0)) maxX = (coordMaxX - coordMinX + coordMinX * texMaxX - coordMaxX * texMinX) / (texMaxX - texMinX);
        if (!Geom2d.isSame(texMaxY, 1.0)) maxY = (coordMaxY - coordMinY + coordMinY * texMaxY - coordMaxY * texMinY) / (texMaxY - texMinY);

        return new Rect2d(minX, minY, maxX, maxY);

    }

    /**
     * 読み込まれた3角形の配列を返す
     *
     * @param typeSlope 3角形の傾きタイプの数値指定
     */
    public final ArrayList getTriPointList(int typeSlope) {


        // Accepts slope types 0 through 37 and returns the triangles whose getTypeSlope equals it,
        // which may be an empty list; no triangles at all, or a type out of range, gives null.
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

                int size = arrayListTriPoint.size();
                if (size == 0) return null;

                ArrayList list = new ArrayList(size);
                Object[] points = arrayListTriPoint.toArray();
                for (int i = 0; i < size; i++) {
                    TriPoint tri = (TriPoint) points[i];
                    if (tri.getTypeSlope() == typeSlope) {
                        list.add(tri);
                    }
                }

                return list;


            default:
                ErrorLog.println("TINWrlReader::getTriPointList typeSlope=" + typeSlope);
                return null;
        }
    }

    /**
     * 読み込まれた3角形よりタイル座標を作る
     */
    public TriPointTile createTriPointTile() {

        int size = arrayListTriPoint.size();
        // Null when no triangles were read.
        if (size == 0) return null;

        // The tile area is the X/Y part of the vertex bounds, so every triangle lies inside it.
        Rect2d rect = new Rect2d(coordMinX, coordMinY, coordMaxX, coordMaxY);

        // The area, triangle count and POLYGON_PER_TILE are all given before the first triangle is
        // added.
        TriPointTile triPointTiles = new TriPointTile(rect, size, POLYGON_PER_TILE);


        Object[] triPoints = arrayListTriPoint.toArray();
        for (int i = 0; i < size; i++) {
            triPointTiles.addTriPoint((TriPoint) triPoints[i]);
        }


        return triPointTiles;


    }


    @Override
    public int getProgress() {
        // 100 once readWrlFile has returned, even after a failure; otherwise the estimated ratio,
        // capped at 99 while reading. For 5000 of 20000 bytes the result is 25.
        if (isReadDone) return 100;
        if (fileSize == 0) return 0;
        long tmp = byteCount * 100 / fileSize;
        if (tmp >= 100) tmp = 99;
        return (int) tmp;
    }

    @Override
    public String getActivity() {
        // Same ratio without the cap or the done check, so it can exceed 100% when the estimate
        // overshoots.
        if (fileSize == 0) return "0%";
        return byteCount * 100 / fileSize + "%";
    }


    @Override
    public void stopTask() {
        // Only sets the flag; the read stops at the next poll in readMain, readPoint or
        // readCoordIndex, and readWrlFile then returns false after a warning.
        Chk.wrt("TINWrlReader::stopTask invoked");
        isCanceled = true;
    }


}
