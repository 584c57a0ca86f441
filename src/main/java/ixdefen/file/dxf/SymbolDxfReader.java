/*
 * Loads symbol shapes for map scale 500, 1000 or 2500 into a table indexed by class code and
 * figure kind, where each entry is a list of Polyline3d placed around the origin. readDxfSymbol
 * first tries a DXF from the settings location through DXFReader, in which each six-digit layer
 * name gives the code and kind and the geometry is moved from its 10-unit grid cell to the origin.
 * If that fails, it parses a DXF bundled as a class resource line by line, reading SYMBOL_ blocks
 * and their AcDbPolyline vertices. After either path it adds derived symbols (copies of some codes
 * with a circle appended) and built-in shapes for 4208 and 6217 when those are absent. Callers
 * read the table through getSymbolList, hasSymbol or the static getArrayList, and watch progress
 * through the Measurable methods, which use byteCount and fileSize.
 */
package ixdefen.file.dxf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * シンボル定義DXFからシンボルを読むクラス
 *
 */
public class SymbolDxfReader implements Measurable {
    /**
     * Names looked up through RunEnvironment.getSettingFile; a file found there takes priority
     * over the bundled resource for the same scale.
     */
    private static final String DM_SYMBOL_2500 = "DMSymbol2500.dxf";
    private static final String DM_SYMBOL_1000 = "DMSymbol1000.dxf";
    private static final String DM_SYMBOL_0500 = "DMSymbol0500.dxf";

    /**
     * Classpath resource paths read with getResourceAsStream when the settings file is not usable.
     */
    private static final String SYMBOL_2500_DXF = "/ixdefen/file/dxf/symbol2500.dxf";
    private static final String SYMBOL_1000_DXF = "/ixdefen/file/dxf/symbol1000.dxf";
    private static final String SYMBOL_500_DXF = "/ixdefen/file/dxf/symbol500.dxf";
    /**
     * Size of the outer table, so class codes run from 0 to 9999; codes taken from four decimal
     * digits always fit.
     */
    private static final int CLASS_CODE_COUNT = 10000;
    private static final int CLASS_CODE_4208 = 4208;
    private static final int CLASS_CODE_6217 = 6217;
    private static final int FIGURE_KIND_COUNT = 100;
    /**
     * Width of one grid cell in the settings DXF: class code 4208 sits at x = 4208 / 100 * 10 =
     * 420 and y = 4208 % 100 * 10 = 80, with integer division before the multiply.
     */
    private static final double STEP = 10.0;
    /**
     * A point more than 20 units from the cell origin on either axis, after translation, triggers
     * a warning but is still kept.
     */
    private static final double LIMIT = 20.0;

    /**
     * Rows are allocated lazily with FIGURE_KIND_COUNT slots when a code first gets a shape; a
     * null row or slot means no definition, and a filled slot holds Polyline3d objects.
     */
    private ArrayList[][] symbolList = new ArrayList[CLASS_CODE_COUNT][]; // シンボル番号が[CLASS_CODE_COUNT]までとして初期化
    private String fileName;

    /**
     * byteCount grows in readOneLine, which only the resource path uses; fileSize is the
     * denominator for progress, and 0 makes both progress methods report 0.
     */
    private long byteCount = 0, fileSize = 0;
    /**
     * isCanceled is set by stopTask and polled only while parsing the bundled resource; isReadDone
     * makes getProgress answer 100.
     */
    private boolean isCanceled = false, isReadDone = false;

    /**
     * 縮尺に応じたシンボル定義を読み込む
     * ● mapLevel 500,1000,2500に対応するDMSymbol0500.dxf,DMSymbol1000.dxf,DMSymbol2500.dxfを
     * 優先して読み込む
     * ● もし上記ファイルが無ければアプリ内蔵のsymbol500.dxf,symbol1000.dxf,symbol2500.dxfを読み込む
     */
    public boolean readDxfSymbol(int mapLevel, Reportable report) {
        // The ternaries leave isOK equal to the result of readDxfSymbolSub for the matching scale.
        boolean isOK = false;

        switch (mapLevel) {
            case 500:
                isOK = readDxfSymbolSub(DM_SYMBOL_0500, report) ? true : isOK;
                break;
            case 1000:
                isOK = readDxfSymbolSub(DM_SYMBOL_1000, report) ? true : isOK;
                break;
            case 2500:
                isOK = readDxfSymbolSub(DM_SYMBOL_2500, report) ? true : isOK;
                break;
            default:
                // 500,1000,2500以外で呼び出すのはバグ
                ErrorLog.println("SymboDxfReder::readDxfSymbol mapLevel=" + mapLevel);
                return false;
        }
        // The bundled resource is read only when the settings file is missing or DXFReader
        // returned null; a settings file with zero valid layers still counts as success.
        if (!isOK) {
            isOK = readDxfSymbolOLD(mapLevel, report);
        }
        // Derived symbols run after loading so they can copy what was loaded. Because 4201..4265
        // are copied to 4701..4765 before append_4208 runs, 4708 gets a copy only if 4208 came
        // from a file; the same applies to 6217 and 6717.
        appendReconstruction0(mapLevel); // シンボル再構築
        append_4208();
        append_6217();

        return isOK;
    }

    private boolean readDxfSymbolSub(String name, Reportable report) {
        // Kept for the warning texts written by readMain, readBlock and readPolyline.
        this.fileName = name;
        File file = RunEnvironment.getSettingFile(name, report);

        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        String fullName = file.getAbsolutePath();
        DXFReader dxfReader = new DXFReader();
        // Returns null when the file cannot be read, which sends readDxfSymbol to the bundled
        // fallback.
        DXFData dxfData = dxfReader.readDxfFileAscii(fullName, true, 0.017453292519943295, null, report, false);
        if (dxfData == null) {
            Chk.wrt("SymboDxfReder::readDxfSymbolSub fail open " + fullName);
            return false;
        }
        int count = 0;

        DXFLayer[] layers = dxfData.getDxfLayer();
        String layerName;
        for (int i = 0; i < layers.length; i++) {
            layerName = layers[i].getLayerName();
            // Only names of exactly six digits are accepted, e.g. "420801" gives class 4208 and
            // kind 1; layer "0" is skipped silently and other names are logged.
            if (!(layerName.length() == 6 && StringUtil.isIntegerNumber(layerName))) {
                if (layerName.compareTo("0") != 0) {
                    Chk.wrt("SymboDxfReder::readDxfSymbolSub invalid layerName=[" +
                            layerName + "]" + " fullName=[" + fullName + "]");
                }
                continue;
            }
            int classCode = StringUtil.parseInt(layerName.substring(0, 4));
            int figureKind = StringUtil.parseInt(layerName.substring(4, 6));

            // A definition already in the table is kept, so the first one stored for a code and
            // kind wins.
            if (symbolList[classCode] != null && symbolList[classCode][figureKind] != null) {
                continue;
            }
            // DXFレイヤーからArrayList<Polyline3d>を作る
            int countPL = layers[i].getCountPolyline();
            int countLN = layers[i].getCountLine();
            int countCR = layers[i].getCountCircle();

            if (countPL == 0 && countLN == 0 && countCR == 0) {
                Chk.wrt("SymboDxfReder::readDxfSymbolSub empty layerName=[" + layerName + "]" + " fullName=[" + fullName + "]");
                continue;
            }
            // The capacity hint leaves out circles; the list simply grows if circles are present.
            ArrayList<Polyline3d> polylineList = new ArrayList<Polyline3d>(countPL + countLN);

            for (int k = 0; k < countPL; k++) {
                // The translation below acts on this clone rather than on the polyline object held
                // by the layer.
                Polyline3d polyline3d = (Polyline3d) (layers[i].getPolyline(k).getPolyline3d().clone());
                polylineList.add(polyline3d);
            }
            // Each DXF LINE becomes a two-point polyline from its start to its end coordinates.
            for (int k = 0; k < countLN; k++) {
                DXFLine dxfLine = layers[i].getLine(k);
                Polyline3d polyline3d = new Polyline3d(2);
                polyline3d.add(dxfLine.getInitX(), dxfLine.getInitY(), dxfLine.getInitZ());
                polyline3d.add(dxfLine.getTermX(), dxfLine.getTermY(), dxfLine.getTermZ());
                polylineList.add(polyline3d);
            }
            // Circles are stored as the polyline approximation that DXFCircle supplies.
            for (int k = 0; k < countCR; k++) {
                Polyline3d polyline3d = layers[i].getCircle(k).getApproxPolyline();
                polylineList.add(polyline3d);
            }

            // Polyline3dを10m*10mのグリッド位置から原点へ移動
            int altogether = polylineList.size();

            if (altogether == 0) {
                Chk.wrt("SymboDxfReder::readDxfSymbolSub zero layerName=[" + layerName + "]" + " fullName=[" + fullName + "]");
                continue;
            }
            // The cell origin is derived from the code alone, so every shape of a code shares one
            // cell whatever its figure kind.
            double x = classCode / 100 * STEP;
            double y = classCode % 100 * STEP;

            for (int k = 0; k < altogether; k++) {
                Polyline3d polyline3d = polylineList.get(k);

                polyline3d.translate(-x, -y, 0);
            }
            Polyline3d polyline3d;
            int size;
            double[] xx, yy;

            // 中心から離れすぎた点があれば報告する
            for (int k = 0; k < altogether; k++) {
                polyline3d = polylineList.get(k);
                size = polyline3d.size();
                xx = polyline3d.getX();
                yy = polyline3d.getY();

                for (int m = 0; m < size; m++) {
                    // Only the first out-of-range point of each polyline is reported, so there is
                    // at most one warning per polyline.
                    if (xx[m] < -LIMIT || LIMIT < xx[m] || yy[m] < -LIMIT || LIMIT < yy[m]) {
                        report.report(Reportable.WARNING, fullName + "のレイヤ[" + layerName + "]の点が中心から距離(" + Fmt.fmt(xx[m], 3) + "," + Fmt.fmt(yy[m], 3) + ")の位置あります");
                        break;
                    }
                }
            }

            // symbolList[classCode][figureKind]にセット
            if (symbolList[classCode] == null) {
                symbolList[classCode] = new ArrayList[FIGURE_KIND_COUNT];
            }
            symbolList[classCode][figureKind] = polylineList;
            count++;
        }
        // The count shown is the number of layers stored, not the number of layers in the file.
        report.reportOpen(file, "定義数=" + count);

        return true;
    }

    /**
     * アプリ内蔵のシンボル定義DXFを読み込む
     */
    public boolean readDxfSymbolOLD(int mapLevel, Reportable report) {
        String name;

        switch (mapLevel) {
            case 500:
                name = SYMBOL_500_DXF;
                break;
            case 1000:
                name = SYMBOL_1000_DXF;
                break;
            case 2500:
                name = SYMBOL_2500_DXF;
                break;
            default:
                // 500,1000,2500以外で呼び出すのはバグ
                ErrorLog.println("SymbolDxfReader::readDxfSymbolOLD mapLevel=" + mapLevel);
                return false;
        }
        Chk.wrt("SymbolDxfReader::readDxfSymbolOLD fileName=[" + name + "]");

        try {
            // getResourceAsStream returns null for a missing resource, and the InputStreamReader
            // constructor then throws NullPointerException, which the first catch turns into a
            // warning and false.
            InputStream inp = SymbolDxfReader.class.getResourceAsStream(name);
            InputStreamReader isr = new InputStreamReader(inp);
            LineNumberReader reader = new LineNumberReader(isr);
            // readMain fills symbolList directly. A false result means a cancel or an I/O error
            // outside a block.
            boolean isOK = readMain(reader, report);

            reader.close();
            return isOK;
        } catch (NullPointerException e) {
            report.report(Reportable.WARNING, "ファイル" + name + "のリードで何らかの問題が発生しました");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            report.report(Reportable.WARNING, "ファイル" + name + "のリードで何らかの問題が発生しました");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * BLOCKを順に読んでsymbolList[]を作る
     */
    private boolean readMain(LineNumberReader reader, Reportable report) {
        try {
            String line;

            while (true) {
                line = readOneLine(reader);
                if (line == null) {
                    break;
                }

                // Only five-character lines can equal "BLOCK". The reader goes line by line here,
                // so a BLOCK value line is found whichever line of the group-code/value pair it
                // falls on.
                if (line.length() != 5) {
                    continue;
                }
                if (line.compareTo("BLOCK") == 0) {
                    // readBlock returns false only on cancel, so that is the only way a block
                    // stops the whole read.
                    if (!readBlock(reader, report)) {
                        return false;
                    }
                }

                // Cancellation is checked once per line read at this level and once per pair
                // inside readBlock.
                if (isCanceled) {
                    report.report(Reportable.WARNING, "ファイル" + fileName + "のリードがキャンセルされました");
                    return false;
                }
            }
        } catch (IOException e) {
            report.report(Reportable.WARNING, "ファイル" + fileName + "のリードで何らかの問題が発生しました");
            return false;
        }
        return true;
    }

    /**
     * BLOCK以後を読む<br>
     */
    private final boolean readBlock(LineNumberReader reader, Reportable report) {
        try {
            String line;
            // A classCode of -1 means no SYMBOL_ name has been seen yet, so polylines before the
            // name are ignored.
            int classCode = -1;
            int figureKind = 0;
            Polyline3d polyline;
            ArrayList polygonList = null;

            while (true) {
                // Lines are consumed in pairs: the first line of each pair, the group code, is
                // discarded and only the value line is tested.
                if (readOneLine(reader) == null) {
                    break;
                }
                line = readOneLine(reader);
                if (line == null) {
                    break;
                }
                if (line.compareTo("ENDBLK") == 0) {
                    break;
                }
                int len = line.length();

                // The block name has the form SYMBOL_CCCC or SYMBOL_CCCCKK: "SYMBOL_420801" (13
                // chars) gives code 4208 and kind 1, while "SYMBOL_4208" leaves kind 0. A
                // 12-character name sets only the code. A later name in the same block overrides
                // the earlier one.
                if (len >= 11 && line.charAt(0) == 'S' && line.charAt(1) == 'Y' && line.charAt(2) == 'M' && line.charAt(3) == 'B' && line.charAt(4) == 'O' && line.charAt(5) == 'L' && line.charAt(6) == '_') {
                    classCode = StringUtil.parseInt(line.substring(7, 11));
                    if (len == 13) {
                        figureKind = StringUtil.parseInt(line.substring(11, 13));
                    }
                } else if (line.compareTo("AcDbPolyline") == 0 && classCode > -1) {
                    polyline = readPolyline(reader, report);
                    if (polyline != null) {
                        if (polygonList == null) {
                            polygonList = new ArrayList(2);
                        }
                        polygonList.add(polyline);
                    }
                }
                if (isCanceled) {
                    report.report(Reportable.WARNING, "ファイル" + fileName + "のリードがキャンセルされました");
                    return false;
                }
            }
            // The range check guards the array indexes. A named block without usable polylines is
            // logged and leaves the table unchanged, and an existing entry for the same code and
            // kind is replaced.
            if (classCode >= 0 && classCode < CLASS_CODE_COUNT && figureKind >= 0 && figureKind < FIGURE_KIND_COUNT) {
                if (polygonList != null) {
                    if (symbolList[classCode] == null) {
                        symbolList[classCode] = new ArrayList[FIGURE_KIND_COUNT];
                    }
                    symbolList[classCode][figureKind] = polygonList;
                    return true;
                }
                Chk.wrt("SymboDxfReder::readBlock no polyline classCode=" + classCode);
            }
        } catch (IOException e) {
            report.report(Reportable.WARNING, "ファイル" + fileName + "のリードで何らかの問題が発生しました");
            // After an I/O error the block still reports success, so readMain keeps reading.
            return true;
        }
        return true;
    }

    /**
     * readBlock()の途中でAcDbPolyline以後を読む<br>
     */
    private final Polyline3d readPolyline(LineNumberReader reader, Reportable report) {
        try {
            String tag, value;
            int countVertex = -1;

            while (true) {
                // Group codes are compared with their one leading space, so only codes written
                // right-justified in three columns, such as " 90", match.
                tag = readOneLine(reader);
                if (tag == null) {
                    break;
                }
                value = readOneLine(reader);
                if (value == null) {
                    break;
                }
                // Pairs before group code 90, the vertex count, are skipped. A count below 2
                // returns null, and the remaining pairs are then consumed by readBlock's loop.
                if (tag.compareTo(" 90") == 0) {
                    countVertex = StringUtil.parseInt(value);
                    break;
                }
            }
            if (countVertex < 2) {
                return null;
            }
            Polyline3d polyline = new Polyline3d(countVertex);
            double x = 0;
            double y = 0;
            int count = 0;

            while (true) {
                tag = readOneLine(reader);
                if (tag == null) {
                    break;
                }
                value = readOneLine(reader);
                if (value == null) {
                    break;
                }
                // Group code 10 only stores x, and group code 20 completes a vertex. Other codes,
                // including bulge values, are ignored, so arcs come out as straight segments.
                if (tag.compareTo(" 10") == 0) {
                    x = StringUtil.parseDouble(value);
                } else if (tag.compareTo(" 20") == 0) {
                    // -999.0 is the z used for every vertex built in this class.
                    polyline.add(x, StringUtil.parseDouble(value), -999.0);
                    count++;
                    // Reading stops at the declared vertex count. At end of input the partial
                    // polyline is returned as is.
                    if (count >= countVertex) {
                        break;
                    }
                }
            }
            return polyline;
        } catch (IOException e) {
            report.report(Reportable.WARNING, "ファイル" + fileName + "のリードで何らかの問題が発生しました");
            return null;
        }
    }

    public ArrayList[][] getSymbolList() {
        return symbolList;
    }

    /**
     * Out-of-range arguments are logged and answered false. Every row created here has
     * FIGURE_KIND_COUNT slots, so the inner index is safe once figureKind passes the check.
     */
    public final boolean hasSymbol(int classCode, int figureKind) {
        if (classCode < 0 || symbolList.length <= classCode) {
            ErrorLog.println("SymbolDxfReader::hasSymbol classCode=" + classCode);
            return false;
        }
        if (figureKind < 0 || FIGURE_KIND_COUNT <= figureKind) {
            ErrorLog.println("SymbolDxfReader::hasSymbol figureKind=" + figureKind);
            return false;
        }
        if (symbolList[classCode] != null) {
            return (symbolList[classCode][figureKind] != null);
        }

        return false;
    }

    public void dumpReport() {
    }

    /**
     * 1行読む byteCountを加算する
     */
    private final String readOneLine(LineNumberReader reader) throws IOException {
        String line;

        // Two is added per line for an assumed CR LF ending; length counts characters, not bytes,
        // so byteCount is an estimate of the bytes read.
        line = reader.readLine();
        if (line != null) {
            byteCount += line.length() + 2;
        }

        return line;
    }

    // symbolList[][]から、指定classCodeのArrayListを返す
    public static final ArrayList getArrayList(ArrayList[][] symbolList, int classCode, int figureKind) {
        // When the class row exists but the requested kind is empty, the kind 0 list is returned
        // instead: (4208, 5) with only kind 0 defined yields kind 0, and yields null if slot 0 is
        // empty too. An out-of-range figureKind or a missing row gives null with no fallback.
        if (symbolList == null) {
            return null;
        }
        if (classCode < 0 || classCode >= symbolList.length) {
            return null;
        }
        if (symbolList[classCode] != null && figureKind >= 0 && figureKind < symbolList[classCode].length) {
            if (symbolList[classCode][figureKind] != null) {
                return symbolList[classCode][figureKind];
            }
            Chk.wrt("SymbolDxfReader::getArrayList return default classCode=" + classCode + " figureKind=" + figureKind);
            return symbolList[classCode][0];
        }

        return null;
    }

    /**
     * 進捗率を返す。0-100
     */
    @Override
    public int getProgress() {
        // The figure is capped at 99 until isReadDone is set: byteCount 500 against fileSize 400
        // gives 125, which is reported as 99.
        if (isReadDone) {
            return 100;
        }
        if (fileSize == 0) {
            return 0;
        }

        long percentage = byteCount * 100 / fileSize;

        if (percentage >= 100) {
            percentage = 99;
        }

        return (int) percentage;
    }

    /**
     * 現在の状況を表すメッセージを返す
     */
    @Override
    public String getActivity() {
        if (fileSize == 0) {
            return "0%";
        }

        // Unlike getProgress there is no cap here, so the text can pass 100%.
        long percentage = byteCount * 100 / fileSize;

        return (percentage + "%");
    }

    @Override
    public void stopTask() {
        Chk.wrt("SymbolDxfReader::stopTask invoked");
        // Only the bundled-resource parsing polls this flag. The DXFReader path and the
        // derived-symbol steps do not stop.
        isCanceled = true;
    }

    /**
     * デバッグ用
     */
    private void saveNewDxf(int mapLevel, Reportable report) {
        // Performs the reverse of readDxfSymbolSub: each shape is moved back to its grid cell and
        // written to a layer named by the zero-padded 4-digit code and 2-digit kind, so the output
        // follows the layer naming the settings reader accepts.
        String fullName = "D:\\temp\\DMSymbol" + mapLevel + ".dxf";
        File file = new File(fullName);

        Rect3d range3d = new Rect3d(-100, -100, 0, 100, 100, 0);
        DXFData refData = new DXFData(range3d, file.getName(), file.getAbsolutePath());

        for (int classCode = 0; classCode < symbolList.length; classCode++) {
            if (symbolList[classCode] == null) {
                continue;
            }
            for (int figureKind = 0; figureKind < symbolList[classCode].length; figureKind++) {
                if (symbolList[classCode][figureKind] == null) {
                    continue;
                }
                ArrayList polylineList = symbolList[classCode][figureKind];
                int size = polylineList.size();

                if (size == 0) {
                    continue;
                }
                String layerName = Fmt.fmtZero(classCode, 4) + Fmt.fmtZero(figureKind, 2);

                for (int i = 0; i < size; i++) {
                    Polyline3d polyline3d = (Polyline3d) ((Polyline3d) polylineList.get(i)).clone();

                    polyline3d.translate(classCode / 100 * STEP, classCode % 100 * STEP, 0);
                    refData.addPolyline((Polyline3d) polyline3d.clone(), layerName);

                }
                // The class code is written as a text label 4 units below the cell origin, on the
                // same layer as the shape.
                refData.addText(Integer.toString(classCode), "STANDARD", classCode / 100 * STEP, classCode % 100 * STEP - 4., 0, 1, 1, 0, false, layerName, 256);
            }
        }
        if (refData.writeToFile(fullName, null, false, report)) {
            report.report(Reportable.REPORT, fullName + "を保存しました");
            Chk.wrt("SymbolDxfReader::saveNewDxf " + fullName);
        }
    }

    /**
     * 元コードのシンボルに円を加えたシンボルを別コードに作る
     */
    private void appendReconstruction0(int mapLevel) {
        int measureCodeSrc, measureCodeDst;
        // 半径1.0と1.5の円
        Polyline3d polyline8 = new Polyline3d(17);
        Polyline3d polyline12 = new Polyline3d(17);
        final double TWICE_PI = Math.PI * 2;
        double iota = -TWICE_PI / 16;
        double angle;
        double x, y;
        // 16分割で近似
        for (int i = 0; i < 16; i++) {
            angle = Math.PI / 2 + iota * i;
            x = Math.cos(angle);
            y = Math.sin(angle);
            polyline8.append(x * 1.0, y * 1.0, -999.0);
            polyline12.append(x * 1.5, y * 1.5, -999.0);
        }
        Point3d p0 = polyline8.getFirstPoint();
        Point3d p1 = polyline12.getFirstPoint();
        polyline8.add(p0);
        polyline12.add(p1);

        // Source codes map to destination codes: 3401 and 3402 add 300, 3503..3560 become
        // 3803..3860, 4201..4265 become 4701..4765, 5221 becomes 5721, and 6212..6222 become
        // 6712..6722, all with the radius-1.5 circle.
        measureCodeSrc = 3401;
        measureCodeDst = 3701;
        appendReconstruction1(measureCodeSrc, measureCodeDst, polyline12);

        measureCodeSrc = 3402;
        measureCodeDst = 3702;
        appendReconstruction1(measureCodeSrc, measureCodeDst, polyline12);

        measureCodeSrc = 3503;
        measureCodeDst = 3803;
        while (measureCodeSrc <= 3560) {
            appendReconstruction1(measureCodeSrc, measureCodeDst, polyline12);

            measureCodeSrc++;
            measureCodeDst++;
        }

        measureCodeSrc = 4201;
        measureCodeDst = 4701;
        while (measureCodeSrc <= 4265) {
            appendReconstruction1(measureCodeSrc, measureCodeDst, polyline12);

            measureCodeSrc++;
            measureCodeDst++;
        }

        measureCodeSrc = 5221;
        measureCodeDst = 5721;
        appendReconstruction1(measureCodeSrc, measureCodeDst, polyline12);

        measureCodeSrc = 6212;
        measureCodeDst = 6712;
        while (measureCodeSrc <= 6222) {
            appendReconstruction1(measureCodeSrc, measureCodeDst, polyline12);

            measureCodeSrc++;
            measureCodeDst++;
        }

        // This range alone uses the radius-1.0 circle: 6311..6340 become 6811..6840.
        measureCodeSrc = 6311;
        measureCodeDst = 6811;
        while (measureCodeSrc <= 6340) {
            appendReconstruction1(measureCodeSrc, measureCodeDst, polyline8);

            measureCodeSrc++;
            measureCodeDst++;
        }
    }

    private void appendReconstruction1(int measureCodeSrc, int measureCodeDst, Polyline3d polyline) {
        // A missing source row is skipped without touching the destination. When the source row
        // exists, the destination row is created even if no kind ends up copied.
        if (symbolList[measureCodeSrc] == null) {
            return;
        }
        if (symbolList[measureCodeSrc].length == 0) {
            return;
        }

        if (symbolList[measureCodeDst] == null) {
            symbolList[measureCodeDst] = new ArrayList[FIGURE_KIND_COUNT];
        }

        for (int figureKind = 0; figureKind < FIGURE_KIND_COUNT; figureKind++) {
            if (symbolList[measureCodeSrc][figureKind] != null) {
                appendReconstruction2(measureCodeSrc, measureCodeDst, figureKind, polyline);
            }
        }
    }

    private void appendReconstruction2(int measureCodeSrc, int measureCodeDst, int figureKind, Polyline3d polyline) {
        // An existing destination definition, loaded or built earlier, is kept and only logged.
        if (symbolList[measureCodeDst][figureKind] != null) {
            Chk.wrt("SymbolDxfReader::appendReconstruction2 already classCodeDst=" + measureCodeDst + " figureKind=" + figureKind);
            return;
        }
        ArrayList polylineList = symbolList[measureCodeSrc][figureKind];

        if (polylineList.isEmpty()) {
            return;
        }
        int size = polylineList.size();
        // The new list holds clones of the source polylines followed by a clone of the circle, so
        // the circle is drawn last.
        ArrayList newList = new ArrayList(size + 1);

        for (int i = 0; i < size; i++) {
            newList.add(((Polyline3d) polylineList.get(i)).clone());
        }
        newList.add(polyline.clone());

        symbolList[measureCodeDst][figureKind] = newList;
    }

    /**
     * 4208 0000の定義が無ければ作る
     */
    private void append_4208() {
        // Runs only when class 4208 kind 0 is still empty after loading and reconstruction.
        if (symbolList[CLASS_CODE_4208] != null) {
            if (symbolList[CLASS_CODE_4208][0] != null) {
                return;
            }
        }
        double px, py, pw, ph;

        py = -0.3;
        px = 0.0;
        pw = 0.8999999999999999;
        ph = 1.5;
        // The shape's coordinates come from this rectangle's minX, minY, maxX and maxY fields.
        Rect2d rect = new Rect2d(py, px, pw, ph);

        Polyline3d[] polylines = new Polyline3d[3];
        int i = -1;

        // 底辺
        polylines[++i] = new Polyline3d(2);
        polylines[i].add(rect.minX, rect.minY, -999.0);
        polylines[i].add(rect.maxX, rect.minY, -999.0);

        // 中央の区切り線
        polylines[++i] = new Polyline3d(2);
        polylines[i].add(0, rect.minY + 0.25, -999.0);
        polylines[i].add(0, rect.maxY - 0.25, -999.0);

        double f = 180.0f;
        double skin = 0.3;
        double rad = 0;
        double d = 10.0;
        double dis = 0;
        double cx = 0;
        double cy = rect.maxY - skin;

        // 円弧
        polylines[++i] = new Polyline3d(21);
        polylines[i].add(-0.3, rect.minY, -999.0);
        for (int k = 0; k < 19; k++) {
            dis = f - d * k;
            rad = Math.toRadians(dis);
            px = cx + skin * Math.cos(rad);
            py = cy + skin * Math.sin(rad);
            polylines[i].add(px, py, -999.0);
        }
        // 終点
        polylines[i].add(0.3, rect.minY, -999.0);

        ArrayList refList = new ArrayList(polylines.length);

        for (int k = 0; k < polylines.length; k++) {
            refList.add(polylines[k]);
        }
        if (symbolList[CLASS_CODE_4208] == null) {
            symbolList[CLASS_CODE_4208] = new ArrayList[FIGURE_KIND_COUNT];
        }

        symbolList[CLASS_CODE_4208][0] = refList;
    }

    /**
     * 6217 0000の定義が無ければ作る
     */
    private void append_6217() {
        // Runs only when class 6217 kind 0 is still empty after loading and reconstruction.
        if (symbolList[CLASS_CODE_6217] != null) {
            if (symbolList[CLASS_CODE_6217][0] != null) {
                return;
            }
        }
        double span = 3.0;
        double lane = 1.0;
        // Equals 0.75 / tan 60°, about 0.433: each unit of height shifts a line that far to the
        // right, giving a slanted grid.
        double clearance = 0.75 / Math.sin(Math.toRadians(60.0)) * Math.cos(Math.toRadians(60.0));
        double x, y;

        int size = 8, i;
        Polyline3d[] polylines = new Polyline3d[size];

        for (i = 0; i < polylines.length; i++) {
            polylines[i] = new Polyline3d(2);
        }

        // The literals 00..03 are octal but have the same values 0..3. The eight segments are
        // three horizontal rungs of length 3 at y = 0, 1, 2, four slants from x = 0..3 up to y =
        // 2, and a half-height slant at x = 3.
        i = 0;
        x = 0;
        y = 0;
        polylines[i].add(x + 00, y + 00, -999.0);
        polylines[i].add(x + 03, y + 00, -999.0);
        i++;
        polylines[i].add(x + 00 + clearance, y + 1, -999.0);
        polylines[i].add(x + 03 + clearance, y + 1, -999.0);
        i++;
        polylines[i].add(x + 00 + clearance * 2, y + 2, -999.0);
        polylines[i].add(x + 03 + clearance * 2, y + 2, -999.0);
        i++;
        polylines[i].add(x + 00, y + 00, -999.0);
        polylines[i].add(x + 00 + clearance * 2, y + 2, -999.0);
        i++;
        polylines[i].add(x + 01, y + 00, -999.0);
        polylines[i].add(x + 01 + clearance * 2, y + 2, -999.0);
        i++;
        polylines[i].add(x + 02, y + 00, -999.0);
        polylines[i].add(x + 02 + clearance * 2, y + 2, -999.0);
        i++;
        polylines[i].add(x + 03, y + 00, -999.0);
        polylines[i].add(x + 03 + clearance * 2, y + 2, -999.0);
        i++;
        polylines[i].add(x + 03, y + 00, -999.0);
        polylines[i].add(x + 03 + clearance * 2, y + 01, -999.0);

        for (i = 0; i < polylines.length; i++) {
            // The shift by (-1.5 - 0.433, -1) centres the figure: x runs from about -1.933 to
            // 1.933 and y from -1 to 1.
            polylines[i].translate(-span / 2.0 - clearance, -lane);
        }

        ArrayList refList = new ArrayList(polylines.length);

        for (int k = 0; k < polylines.length; k++) {
            refList.add(polylines[k]);
        }
        if (symbolList[CLASS_CODE_6217] == null) {
            symbolList[CLASS_CODE_6217] = new ArrayList[FIGURE_KIND_COUNT];
        }

        symbolList[CLASS_CODE_6217][0] = refList;
    }
}
