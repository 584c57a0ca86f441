/*
 * Reads a DXF text file line by line and turns 3DFACE and SOLID entities into TriPoint triangles
 * in faceList, widening an XYZ bounding box as it goes. When asked, closed three-vertex 3D
 * POLYLINEs are also turned into triangles. readDxfFile opens the file and hands the reader to
 * readMain, which spots entity names and dispatches to readFACEandSOLID or readPOLYLINE. Both of
 * those pass corner coordinates through the shared workValue array into addPolygon. Once reading
 * ends, the triangles are handed out as an array, a slope-filtered list or a TriPointTile.
 * byteCount, fileSize, isCanceled and isReadDone are shared with the Measurable methods so
 * progress can be polled and a stop requested while reading.
 */
package ixdefen.file.dxf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

import ixdefen.geometry.Polyline4d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TIN (Triangulated Irregular Network)をモデル化したＤＸＦファイル入力
 */
public class TINDxfReader implements Measurable
{
    /**
     * Passed as the third argument of the TriPointTile constructor in createTriPointTile.
     */
    private static final int POLYGON_PER_TILE = 50;

    //----------------------------------------------------------------
    private ArrayList faceList = new ArrayList(10000);

    private String fileName;                       //DXFﾌｧｲﾙ名
    /**
     * readTwoLine fills this together with valueRow and groupCode; readPOLYLINE and readVERTEX
     * inspect these fields after each call, while readFACEandSOLID uses locals of the same names
     * instead.
     */
    private String codeRow;                        //DXFのｸﾞﾙｰﾌﾟ番号行
    private String valueRow;                       //DXFの値行
    private int    groupCode;                      //DXFのｸﾞﾙｰﾌﾟ番号
    /**
     * The bounds start at the infinities so the first face's corners replace them; if no face is
     * read, getBoundingBox passes these infinite values on unchanged.
     */
    private double minX = Double.POSITIVE_INFINITY;//バウンドボックス(X最小値)
    private double minY = Double.POSITIVE_INFINITY;//バウンドボックス(Y最小値)
    private double minZ = Double.POSITIVE_INFINITY;//バウンドボックス(Z最小値)
    private double maxX = Double.NEGATIVE_INFINITY;//バウンドボックス(X最大値)
    private double maxY = Double.NEGATIVE_INFINITY;//バウンドボックス(Y最大値)
    private double maxZ = Double.NEGATIVE_INFINITY;//バウンドボックス(Z最大値)

    //3DFACE・SOLID読み込みワーク
    private double[] workValue = new double[40];  //座標値ワーク(ｸﾞﾙｰﾌﾟｺｰﾄﾞの位置に値を格納)

    //POLYLINE読み込みワーク
    private Polyline4d workPolyline4d = new Polyline4d(100);

    /**
     * Raised by readOneLine and divided by fileSize in getProgress and getActivity.
     */
    private long byteCount = 0;  //現在までに入力したバイト数
    private long fileSize = 0;   //処理対象となるファイルの総バイト数
    /**
     * Set only by stopTask; readMain checks it after each top-level line and readFACEandSOLID
     * after each code/value pair.
     */
    private boolean isCanceled = false;  //プロセス中止が指示された
    /**
     * Set in the finally block of readDxfFile, so getProgress reports 100 after success, failure
     * or cancel alike.
     */
    private boolean isReadDone = false;  //プロセス完了

    //------------------------------------------------------------------
    /**
     * DXFを読み込み、内部に格納します
     * @param fileName DXFファイルの名前
     * @param readPolyline POLYLINEも読み込むならtrue
     * @param reportable 進捗状況を出力
     * @return 成功すればtrue
     */
    public boolean readDxfFile(String fileName, boolean readPolyline, Reportable reportable)
    {
        // A null reportable is replaced so every later report call can skip null checks.
        if (reportable == null) {
            ErrorLog.println("TINDxfReader::readDxfFile null reportable");
            reportable = new SimpleReport();
        }
        
        // File.length gives 0 for a missing file, which makes getProgress return 0 until
        // isReadDone is set; the open below then throws FileNotFoundException.
        fileSize = new File(fileName).length();
        this.fileName = fileName;  //ｴﾗｰ報告に使用

        //DXFを読み込む
        try {
            FileInputStream fd = new FileInputStream(fileName);
            InputStreamReader sd1 = new InputStreamReader(fd);
            LineNumberReader sd = new LineNumberReader(sd1);
            // readMain catches its own IOException, so the catch below mainly sees the failed open
            // or a failing close.
            boolean isOK = readMain(readPolyline, sd, reportable);
            sd.close();
            return isOK;

        } catch (FileNotFoundException e) {
            reportable.report(Reportable.WARNING,
                                        "ファイル" + fileName
                                        + "が見つかりません");
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            reportable.report(Reportable.WARNING,
                                        "ファイル" + fileName
                                        + "のリードで何らかの問題が発生しました");
            e.printStackTrace();
            return false;

        } finally {
            // Runs on both the normal and the exception returns.
            isReadDone = true;
        }
    }

    //ファイル全体を読み、3DFACE・SOLID・POLYLINEを取り込む
    private boolean readMain(boolean readPolyline, LineNumberReader sd, Reportable reportable)
    {
        try {
            // A row counts as an entity name only when the row before it is a "0" group code; for
            // example, "  0" followed by "3DFACE" matches.
            String prevRow = "";
            while (true) {
                //First level
                String row = readOneLine(sd);
                if (row == null) break;
                boolean isEntityName = prevRow.trim().equals("0");
                // prevRow is updated before the length test so that a short "0" code row is still
                // remembered for the next row.
                prevRow = row;
                // Rows under five characters cannot hold any of the names tested below ("SOLID" is
                // exactly five), so they are skipped.
                if (row.length() < 5) continue;

                //Second level
                if (isEntityName && row.trim().equals("3DFACE")) {
                    if (!readFACEandSOLID(true, sd, reportable)) return false;

                } else if (isEntityName && row.trim().equals("SOLID")) {
                    if (!readFACEandSOLID(false, sd, reportable)) return false;

                } else if (readPolyline) {
                    if (row.indexOf("LWPOLYLINE") >= 0) {
                        reportable.report(Reportable.WARNING,
                                                    "ファイル" + fileName
                                                    + "のLWPOLYLINEは未対応です");

                    } else if (row.indexOf("POLYLINE") >= 0) {
                        if (!readPOLYLINE(sd, reportable)) return false;
                    }
                }

                // A cancel makes the whole read fail, so readDxfFile returns false.
                if (isCanceled) {
                    reportable.report(Reportable.WARNING,
                                                "ファイル" + fileName
                                                + "のリードがキャンセルされました");
                    return false;
                }
            };

            // Finding no faces only produces a warning and still counts as success; callers must
            // check getCount.
            if (faceList.size() == 0) {
                reportable.report(Reportable.WARNING,
                                            "ファイル" + fileName
                                            + "に３次元面(3DFACE)あるいは塗りつぶし(SOLID)を検出できませんでした");
            }
            return true;

        } catch (IOException e) {
            reportable.report(Reportable.WARNING,
                                        "ファイル" + fileName
                                        + "のリードで何らかの問題が発生しました");
            return false;
        }
    }

    //3DFACE・SOLIDセクションの座標を読み込む
    private final boolean readFACEandSOLID(boolean is3DFace, LineNumberReader sd, Reportable reportable)
    {
        try {
            while (true) {
                // Reads code/value pairs until group 33 arrives; each coordinate is stored in
                // workValue at the index equal to its group code, and any other group is ignored.
                String codeRow = readOneLine(sd);
                // End of file inside the entity returns without adding a polygon.
                if (codeRow == null) return true;
                String valueRow = readOneLine(sd);
                if (valueRow == null) return true;
                
                int group = StringUtil.parseInt(codeRow);
                switch (group) {
                case 10: case 11: case 12: case 13:   //X軸座標
                case 20: case 21: case 22: case 23:   //Y軸座標
                case 30: case 31: case 32: case 33:   //Z軸座標
                    workValue[group] = StringUtil.parseDouble(valueRow);
                    break;
                }

                // Group 33, the Z of the fourth corner, is taken as the entity's last coordinate;
                // slots not written in this entity keep the values the previous entity left in
                // workValue.
                if (group == 33) {
                    addPolygon(is3DFace);
                    return true;
                }

                if (isCanceled) {
                    reportable.report(Reportable.WARNING,
                                                "ファイル" + fileName
                                                + "のリードがキャンセルされました");
                    return false;
                }
            }

        } catch (IOException e) {
            reportable.report(Reportable.WARNING,
                                        "ファイル" + fileName
                                        + "のリードで何らかの問題が発生しました");
            return true;
        }
    }

    //workValueからbound情報を拾い、また3DFaceListに追加する
    private void addPolygon(boolean is3DFace) {
        //境界情報に取り込む
        if (workValue[10] < minX) minX = workValue[10];
        // Bounds take corners 1 to 4 before the degeneracy test, so a skipped face still widens
        // them.
        if (workValue[20] < minY) minY = workValue[20];
        // Each corner contributes its X, Y and Z to the min bounds here and to the max bounds
        // below.
        if (workValue[30] < minZ) minZ = workValue[30];

        if (workValue[11] < minX) minX = workValue[11];
        if (workValue[21] < minY) minY = workValue[21];
        if (workValue[31] < minZ) minZ = workValue[31];

        if (workValue[12] < minX) minX = workValue[12];
        if (workValue[22] < minY) minY = workValue[22];
        if (workValue[32] < minZ) minZ = workValue[32];

        if (workValue[13] < minX) minX = workValue[13];
        if (workValue[23] < minY) minY = workValue[23];
        if (workValue[33] < minZ) minZ = workValue[33];

        if (workValue[10] > maxX) maxX = workValue[10];
        if (workValue[20] > maxY) maxY = workValue[20];
        if (workValue[30] > maxZ) maxZ = workValue[30];

        if (workValue[11] > maxX) maxX = workValue[11];
        if (workValue[21] > maxY) maxY = workValue[21];
        if (workValue[31] > maxZ) maxZ = workValue[31];

        if (workValue[12] > maxX) maxX = workValue[12];
        if (workValue[22] > maxY) maxY = workValue[22];
        if (workValue[32] > maxZ) maxZ = workValue[32];

        if (workValue[13] > maxX) maxX = workValue[13];
        if (workValue[23] > maxY) maxY = workValue[23];
        if (workValue[33] > maxZ) maxZ = workValue[33];

        // The first triangle uses corners 1, 2, 3 and is added only when corner 1 differs from
        // corner 2 and corner 2 differs from corner 3 in at least one coordinate. Corners 1 and 3
        // are not compared here. If the test fails, no triangle is added at all:
        // (0,0,0),(0,0,0),(1,0,0),(1,1,0) yields nothing.
        if ((workValue[10] != workValue[11] || workValue[20] != workValue[21] || workValue[30] != workValue[31])
         && (workValue[11] != workValue[12] || workValue[21] != workValue[22] || workValue[31] != workValue[32])) {
            //polygonを登録
            TriPoint triPoint = new TriPoint(new Point3d(workValue[10],   //頂点１の座標
                                                         workValue[20],
                                                         workValue[30]),
                                              new Point3d(workValue[11],   //頂点２の座標
                                                         workValue[21],
                                                         workValue[31]),
                                              new Point3d(workValue[12],   //頂点３の座標
                                                         workValue[22],
                                                         workValue[32]));
            faceList.add(triPoint);

            // A 3DFACE quad 1-2-3-4 is split along diagonal 1-3 into (1,2,3) and (1,3,4), and the
            // second triangle needs corners 1, 3 and 4 pairwise distinct. A triangular face
            // repeats corner 3 as corner 4, so (0,0,0),(1,0,0),(1,1,0),(1,1,0) gives one triangle.
            if (is3DFace) {
                if ((workValue[10] != workValue[12] || workValue[20] != workValue[22] || workValue[30] != workValue[32])
                 && (workValue[10] != workValue[13] || workValue[20] != workValue[23] || workValue[30] != workValue[33])
                 && (workValue[12] != workValue[13] || workValue[22] != workValue[23] || workValue[32] != workValue[33])) {
                    TriPoint triPoint2 = new TriPoint(new Point3d(workValue[10],   //頂点１の座標
                                                                  workValue[20],
                                                                  workValue[30]),
                                                      new Point3d(workValue[12],   //頂点２の座標
                                                                  workValue[22],
                                                                  workValue[32]),
                                                      new Point3d(workValue[13],   //頂点３の座標
                                                                  workValue[23],
                                                                  workValue[33]));
                    faceList.add(triPoint2);
                }

            } else {
                // For SOLID the second triangle is (2,4,3), which shares edge 2-3 with (1,2,3) and
                // so covers corners taken in the order 1-2-4-3.
                if ((workValue[11] != workValue[13] || workValue[21] != workValue[23] || workValue[31] != workValue[33])
                 && (workValue[11] != workValue[12] || workValue[21] != workValue[22] || workValue[31] != workValue[32])
                 && (workValue[13] != workValue[12] || workValue[23] != workValue[22] || workValue[33] != workValue[32])) {
                    TriPoint triPoint2 = new TriPoint(new Point3d(workValue[11],   //頂点１の座標
                                                               workValue[21],
                                                               workValue[31]),
                                                   new Point3d(workValue[13],   //頂点２の座標
                                                               workValue[23],
                                                               workValue[33]),
                                                   new Point3d(workValue[12],   //頂点３の座標
                                                               workValue[22],
                                                               workValue[32]));
                    faceList.add(triPoint2);
                }
            }
        }
    }

    //POLYLINEセクションを読み込む(３次元ポリラインのみ取り込む)
    private final boolean readPOLYLINE(LineNumberReader sd, Reportable reportable)
    {
        //ワークを初期化
        boolean isClose  = false;   //ポリラインは閉じている
        boolean is3Dimen = false;   //ポリライン自身は三次元
        boolean isPolymesh = false; //ポリラインはポリメッシュ
        String  layerName = null;   //レイヤ名
        boolean isPaperSpace = false; //ペーパー空間である
        // The polyline work buffer is cleared on each call because it is reused across polylines.
        workPolyline4d.clear();

        //POLYLINEデータをリードする
        try {
            // Reads the first code/value pair after the POLYLINE name row.
            if (!readTwoLine(sd)) return false;

            while (true) {
                switch (groupCode) {
                case  0:  //エンティティ終了
                    // Both branches of this case return or continue, so it never falls through
                    // into case 8.
                    if (valueRow != null && valueRow.compareTo("VERTEX") == 0) {
                        if (!readVERTEX(sd, workPolyline4d)) return false;
                        // After readVERTEX the fields already hold the next group-0 pair, so the
                        // loop skips the readTwoLine at its end.
                        continue;  //readVERTEXが次のグループを読み込み済み

                    } else {
                        //読み込み終了
                        if (isPaperSpace) {
                            reportable.report(Reportable.WARNING,
                                                        "ポリライン(レイヤ=" + layerName
                                                        + ")のペーパー空間には対応していません");
                            // Each rejection returns true, so the polyline is dropped and reading
                            // of the file goes on.
                            return true;
                        }

                        int size = workPolyline4d.size();
                        // Only polylines with exactly three vertices can become a triangle.
                        if (size != 3) {
                            Chk.wrt("TINDxfReader::readPolyline size=" + size);
                            return true;
                        }
                        if (!is3Dimen) {
                            Chk.wrt("TINDxfReader::readPolyline not 3D");
                            return true;
                        }
                        if (!isClose) {
                            Chk.wrt("TINDxfReader::readPolyline not closed");
                            return true;
                        }
                        // Vertex bulges are stored as the w value, so any nonzero w means curved
                        // segments.
                        if (!workPolyline4d.isAllZeroW()) {
                            Chk.wrt("TINDxfReader::readPolyline has bulge");
                            return true;
                        }
                        if (isPolymesh) {
                            Chk.wrt("TINDxfReader::readPolyline isPolymesh");
                            return true;
                        }

                        //３頂点内容をターゲットに移送
                        double[] px = workPolyline4d.getX();
                        double[] py = workPolyline4d.getY();
                        double[] pz = workPolyline4d.getZ();

                        workValue[10] = px[0];    workValue[20] = py[0];    workValue[30] = pz[0];
                        workValue[11] = px[1];    workValue[21] = py[1];    workValue[31] = pz[1];
                        workValue[12] = px[2];    workValue[22] = py[2];    workValue[32] = pz[2];
                        // The fourth corner copies the third, so in addPolygon(true) the 3-4 test
                        // fails and at most one triangle, (1,2,3), is added.
                        workValue[13] = px[2];    workValue[23] = py[2];    workValue[33] = pz[2];
                        addPolygon(true);
                        return true;
                    }
                case  8: //レイヤ
                    layerName = valueRow;
                    break;
                case 67: //ペーパー空間フラグ
                    // A value of 1 marks paper space; the polyline is then dropped when its end is
                    // reached.
                    if (StringUtil.parseInt(valueRow) == 1) isPaperSpace = true;
                    break;
                case 70: //ポリラインフラグ
                    // Bit 1 means closed, bit 8 means 3D and bit 64 means polyface mesh; bits 2,
                    // 4, 16 and 32 only warn. layerName in these warnings is null if group 8 comes
                    // after group 70.
                    int flag = StringUtil.parseInt(valueRow);
                    if ((flag & 0x0001) == 0x0001) isClose = true;
                    if ((flag & 0x0002) == 0x0002) reportable.report(Reportable.WARNING,
                                                                               "ポリライン(レイヤ=" + layerName
                                                                               + ")のフィットカーブには対応していません");
                    if ((flag & 0x0004) == 0x0004) reportable.report(Reportable.WARNING,
                                                                               "ポリライン(レイヤ=" + layerName
                                                                               + ")のスプラインには対応していません");
                    if ((flag & 0x0008) == 0x0008) is3Dimen = true;
                    if ((flag & 0x0010) == 0x0010) reportable.report(Reportable.WARNING,
                                                                               "ポリライン(レイヤ=" + layerName
                                                                               + ")の３次元多角形メッシュには対応していません");
                    if ((flag & 0x0020) == 0x0020) reportable.report(Reportable.WARNING,
                                                                               "ポリライン(レイヤ=" + layerName
                                                                               + ")のN方向に閉じた多角形メッシュには対応していません");
                    if ((flag & 0x0040) == 0x0040) {
                        reportable.report(Reportable.WARNING,
                                                    "ポリライン(レイヤ=" + layerName
                                                    + ")のポリメッシュには対応していません");
                        isPolymesh = true;
                    }
                    break;
                }

                // End of file here returns false, which aborts readMain.
                if (!readTwoLine(sd)) return false;
            }

        } catch (IOException e) {
            reportable.report(Reportable.WARNING,
                                        "ファイル" + fileName
                                        + "のリードで何らかの問題が発生しました");
            return true;
        }
    }

    /**
     * 頂点を読み込む。自動的に次のセクションは読み込まれる。
     * @param sd 入力
     * @param parent 頂点の追加先
     * @return 頂点を読み込めればtrue
     * @throws IOException
     */
    private final boolean readVERTEX(LineNumberReader sd, Polyline4d parent)
                             throws IOException
    {
        // Any coordinate whose group code is missing from the vertex stays 0.0.
        double x=0.0;
        double y=0.0;
        double z=0.0;
        double w=0.0;   //w座標=bulge

        while (true) {
            if (!readTwoLine(sd)) return false;

            switch (groupCode) {
            case 0:       //-- 終了 ---------------------------------------
                // The terminating group-0 pair is left in the fields for readPOLYLINE to handle.
                parent.add(x, y, z, w);
                return true;

            case 10:      //頂点のＸ座標
                x = StringUtil.parseDouble(valueRow);
                break;
            case 20:      //頂点のＹ座標
                y = StringUtil.parseDouble(valueRow);
                break;
            case 30:      //頂点のＺ座標
                z = StringUtil.parseDouble(valueRow);
                break;
            case 42:      //bulge
                w = StringUtil.parseDouble(valueRow);
                break;
            }
        }
    }

    /**
     * コードと値の２行をリードします
     * @param sd 入力
     * @return 読み込み結果が取得されればtrue
     * @throws IOException
     */
    private final boolean readTwoLine(LineNumberReader sd) throws IOException {
        // groupCode is updated only when both lines are read; on a false return the row fields may
        // hold a partial pair.
        this.codeRow = readOneLine(sd);
        if (this.codeRow == null) return false;
        
        this.valueRow = readOneLine(sd);
        if (this.valueRow == null) return false;
        
        this.groupCode = StringUtil.parseInt(this.codeRow);
        return true;
    }

    //ＤＸＦファイルから１行読み出す
    private final String readOneLine(LineNumberReader sd) throws IOException {
        String row = sd.readLine();
        if (row != null) byteCount += row.length() + 2;  //改行<CR><LF>分として2を加える
        return row;
    }

    /** 3DFACEの個数を返す*/
    public int getCount() {
        // Counts triangles, not entities: one 3DFACE can add two, and a degenerate one adds none.
        return faceList.size();
    }
    
    /** バウンドボックスを返す*/
    public final Rect3d getBoundingBox() {
        // Bounds include corners of faces that were skipped as degenerate, and they stay infinite
        // if nothing was read.
        return new Rect3d(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** 指定した傾斜のTriPointのリストを返す*/
    public final ArrayList getTriPointList(int typeSlope) {
        // Only slope types 0 to 37 are accepted; any other value is logged and gives null.
        switch (typeSlope) {
        case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
        case 8: case 9: case 10: case 11: case 12: case 13: case 14: case 15:
        case 16: case 17: case 18: case 19: case 20: case 21: case 22: case 23:
        case 24: case 25: case 26: case 27: case 28: case 29: case 30: case 31:
        case 32: case 33: case 34: case 35: case 36: case 37:
            break;
        default:
            ErrorLog.println("TINDxfReader::getTriPointList typeSlope=" + typeSlope);
            return null;
        }
    
        final int size = this.faceList.size();
        // An empty reader gives null, while no match for a valid slope gives an empty list.
        if (size == 0) return null;

        ArrayList list = new ArrayList(size);
        Object[] oa = this.faceList.toArray();
        for (int i=0; i<size; i++) {
            TriPoint tp = (TriPoint)oa[i];
            if (tp.getTypeSlope() == typeSlope) list.add(tp);
        }
        return list;
    }
    
    /** ３次元三角面ポリゴンデータを作成して返す */
    public TriPoint[] createTriPoint() {
        if (this.faceList.isEmpty()) return null;
        
        // Returns a new array that holds the same TriPoint objects as faceList, in the order they
        // were read.
        Object[] oa = this.faceList.toArray();
        TriPoint[] ta = new TriPoint[oa.length];
        System.arraycopy(oa, 0, ta, 0, oa.length);
        return ta;
    }
    
    /** タイル化された三角ポリゴングループを返す */
    public TriPointTile createTriPointTile() {
        final int size = this.faceList.size();
        if (size == 0) return null;
        
        // Only the XY extent of the bounding box is used for tiling; Z is dropped.
        Rect2d bound = new Rect2d(minX, minY, maxX, maxY);
        TriPointTile triPointTile = new TriPointTile(bound, size, POLYGON_PER_TILE);
        Object[] oa = this.faceList.toArray();
        for (int i=0; i<size; i++) {
            TriPoint tri = (TriPoint)oa[i];
            triPointTile.addTriPoint(tri);
        }
        return triPointTile;
    }

    //----------------------------------------------
    // Measurable
    //----------------------------------------------
    /** @see ixdefen.util.Measurable */
    @Override
    public int getProgress() {
        if (this.isReadDone) return 100;

        if (this.fileSize == 0) return 0;
        long progress = 100 * this.byteCount / this.fileSize;
        // Capped at 99 so that 100 appears only once isReadDone is set; for example, byteCount 512
        // of fileSize 1024 gives 50.
        if (progress >= 100) progress = 99;
        return (int)progress;
    }

    /** @see ixdefen.util.Measurable */
    @Override
    public String getActivity() {
        if (this.fileSize == 0) return "0%";
        // Unlike getProgress, this is neither capped at 99 nor switched to 100 by isReadDone.
        return (100 * this.byteCount / this.fileSize) + "%";
    }

    /** @see ixdefen.util.Measurable */
    @Override
    public void stopTask() {
        Chk.wrt("TINDxfReader::stopTask invoked");
        // Only raises the flag; reading stops at the next check, and readDxfFile then returns
        // false.
        this.isCanceled = true;
    }
}
