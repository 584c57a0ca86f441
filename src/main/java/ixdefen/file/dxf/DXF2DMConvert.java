/*
 * Converts the layers of a parsed DXF drawing into DM records added to a DMData, and gives each
 * emitted record a class code, figure kind and hidden kind. doConvert walks the layers in order
 * and hands each one to convertLayer. convertLayer finds the codes either from a DXF2DMTable
 * lookup or from the leading digits of the layer name, then sends each entity kind to its own
 * convert method. Those methods scale coordinates by coordRatio, round them with the geometry
 * helpers, optionally drop entities that miss the sheet rectangle, decide whether a Z value is
 * kept, and call the matching DMData add method. Per-kind counters and the shared line buffers
 * live on the instance and feed the closing report.
 */
package ixdefen.file.dxf;

import java.util.ArrayList;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMCodeSet;
import ixdefen.file.dm.DMCodeTypeMain;
import ixdefen.file.dm.DMCodeTypeStatic;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.LayeredMapInt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * The converter is configured once through its constructor before doConvert is called. The
 * per-kind counters start at zero and nothing resets them, so the reported totals cover every
 * doConvert call made on the same instance.
 */
public class DXF2DMConvert {

    /**
     * These are the accepted values for layerPattern. Each one selects how convertLayer reads
     * codes from the leading digits of a layer name when the table supplies no code set.
     */
    public static final int LAYER_PATTERN_7 = 0;
    public static final int LAYER_PATTERN_6 = 1;
    public static final int LAYER_PATTERN_4 = 2;

    private static final int DEFAULT_CLASS_CODE = 9998;

    /**
     * Passed on unchanged to the code-type match in convertInsert and to addAnnotation in
     * convertText.
     */
    private boolean toExtendDm;
    private int mapScale;
    private int layerPattern;
    /**
     * Factor applied to every DXF coordinate, radius and, under heightSizing, text height before
     * rounding. For example, a ratio of 2.0 turns an X of 150.5 into 301.0 before roundMapPlace.
     */
    private double coordRatio;
    /**
     * preciseKind0, preciseKind1 and getDate are not read or checked here; they are copied
     * unchanged into every DM record this converter adds.
     */
    private int preciseKind0;
    private int preciseKind1;
    private String getDate;
    /**
     * Z policy for lines, points, inserts and texts. zeroTo2D makes a scaled Z of exactly 0
     * two-dimensional, and undefTo2D does the same for a Z at or below -999. Polylines, circles,
     * arcs and 3D faces do not read these flags.
     */
    private boolean zeroTo2D;
    private boolean undefTo2D;
    /**
     * directionFromInsert lets convertInsert emit a direction record instead of a point, and
     * insertAllDirection extends that to every class code. directionFromLine lets convertLine do
     * the same for direction classes, and directionLength is the segment length used for inserts.
     */
    private boolean directionFromInsert;
    private boolean insertAllDirection;
    private boolean directionFromLine;
    private double directionLength;
    /**
     * doReport is set by each doConvert call and guards most report calls. The split message in
     * convertPolyline checks only that reportable is non-null.
     */
    private Reportable reportable;
    private boolean doReport;

    private int countPOLYLINE = 0;
    private int countLINE = 0;
    private int countPOINT = 0;
    private int countINSERT = 0;
    private int countCIRCLE = 0;
    private int countARC = 0;
    private int countTEXT = 0;
    private int countInsertDirection = 0;
    private int countLineDirection = 0;
    private int count3DFACE = 0;

    /**
     * Two-element buffers for a line's start and end after scaling. Every convertLine call
     * overwrites them and passes the arrays themselves to DMData.
     */
    private double[] workX = new double[2];
    private double[] workY = new double[2];
    private double[] workZ = new double[2];

    /**
     * Stores the options exactly as given. An unknown layerPattern is only logged; convertLayer
     * then falls to its default branch and derives no code from the layer name.
     */
    public DXF2DMConvert(boolean toExtendDm, int mapScale, int layerPattern, double coordRatio,
                         int preciseKind0, int preciseKind1, String getDate,
                         boolean zeroTo2D, boolean undefTo2D,
                         boolean directionFromInsert,
                         boolean insertAllDirection,
                         boolean directionFromLine,
                         double directionLength, Reportable reportable) {
        this.toExtendDm = toExtendDm;
        this.mapScale = mapScale;
        this.layerPattern = layerPattern;
        this.coordRatio = coordRatio;
        this.preciseKind0 = preciseKind0;
        this.preciseKind1 = preciseKind1;
        this.getDate = getDate;
        this.zeroTo2D = zeroTo2D;
        this.undefTo2D = undefTo2D;
        this.directionFromInsert = directionFromInsert;
        this.insertAllDirection = insertAllDirection;
        this.directionFromLine = directionFromLine;
        this.directionLength = directionLength;
        this.reportable = reportable;

        // The check only logs, so the object is still built with the unknown pattern.
        switch (layerPattern) {
            case LAYER_PATTERN_7:
            case LAYER_PATTERN_6:
            case LAYER_PATTERN_4:
                break;
            default:
                ErrorLog.println("DXF2DMConvert::DXF2DMConvert layerPattern=" + layerPattern);
        }
    }

    /**
     * Returns false only when the DXF data has no layers, because convertLayer as written returns
     * true on every path. symbolLists is forwarded so point, insert and line conversions can look
     * up point symbols.
     */
    public boolean doConvert(DXFData dxfData, DXF2DMTable table,
                             boolean useHiddenDigit, boolean convert81ToHidden,
                             boolean decodeStyle,
                             boolean heightSizing,
                             boolean spaceForKana,
                             boolean skipHighClassCode,
                             LayeredMapInt lmi,
                             boolean useContourZ,
                             boolean clipToSheet,
                             DMData dmData,
                             ArrayList[][] symbolLists, boolean doReport) {
        // Must be set before convertLayer runs, because the layer and entity methods read the
        // field rather than a parameter.
        this.doReport = doReport;

        DXFLayer[] dxfLayer = dxfData.getDxfLayer();
        // A null or empty layer array is the one failure case, and nothing is added to dmData.
        if (dxfLayer == null || dxfLayer.length == 0) {
            if (doReport) {
                reportable.report(Reportable.WARNING, "DXF中にレイヤーがありません");
            }
            return false;
        }
        // Layers are converted in array order. A false result from any layer stops the loop, and
        // the layers already converted stay added to dmData.
        for (int i = 0; i < dxfLayer.length; i++) {
            if (convertLayer(dxfLayer[i], table, useHiddenDigit, convert81ToHidden, decodeStyle, heightSizing, spaceForKana,
                             skipHighClassCode, lmi, useContourZ, clipToSheet, dxfData, dmData, symbolLists) == false) {
                return false;
            }
        }

        // These totals include entities from earlier doConvert calls on the same instance.
        if (doReport) {
            reportable.report(Reportable.REPORT, "コンバートしたエンティティの数");
            reportable.report(Reportable.REPORT, " POLYLINE : " + countPOLYLINE);
            reportable.report(Reportable.REPORT, " LINE : " + countLINE);
            reportable.report(Reportable.REPORT, " POINT : " + countPOINT);
            reportable.report(Reportable.REPORT, " CIRCLE : " + countCIRCLE);
            reportable.report(Reportable.REPORT, " ARC : " + countARC);
            reportable.report(Reportable.REPORT, " TEXT,MTEXT : " + countTEXT);
            reportable.report(Reportable.REPORT, " INSERT : " + countINSERT);
            reportable.report(Reportable.REPORT, " 3DFACE : " + count3DFACE);
            // The direction counts are printed only when nonzero. Each such entity is also counted
            // under INSERT or LINE, because those counters are incremented on both branches.
            if (countInsertDirection > 0) {
                reportable.report(Reportable.REPORT, " INSERT(ブロック挿入) ⇒ E6(方向) : " + countInsertDirection);
            }
            if (countLineDirection > 0) {
                reportable.report(Reportable.REPORT, " LINE(線分) ⇒ E6(方向) : " + countLineDirection);
            }
        }

        return true;
    }

    /**
     * Resolves the codes for one layer and converts its entities kind by kind. Skipped layers
     * still return true, so doConvert carries on with the next layer.
     */
    private boolean convertLayer(DXFLayer layer, DXF2DMTable table,
                                 boolean useHiddenDigit, boolean convert81ToHidden,
                                 boolean decodeStyle,
                                 boolean heightSizing,
                                 boolean spaceForKana,
                                 boolean skipHighClassCode,
                                 LayeredMapInt lmi,
                                 boolean useContourZ,
                                 boolean clipToSheet,
                                 DXFData dxfData,
                                 DMData dmData,
                                 ArrayList[][] symbolLists) {
        // Layers with no entities, an empty or null name, or a negative colour number are skipped
        // before any code lookup.
        int countEntity = layer.countEntity(false);
        if (countEntity <= 0) {
            return true;
        }
        String layerName = layer.getLayerName();
        if (layerName == null || layerName.length() == 0) {
            return true;
        }

        // A negative colour number skips the whole layer with a warning, whatever the table or
        // name would give.
        int colorNumber = layer.getColorNumber();
        if (colorNumber < 0) {
            if (layer.countEntity(false) > 0 && doReport) {
                reportable.report(Reportable.WARNING, "非表示(色番号=" + colorNumber + "が負)なので、コンバートしなかったレイヤー ["
                                  + layerName + "] エンティティ数=" + layer.countEntity(false));
            }
            return true;
        }

        // -1 means that no class code has been found yet. figureKind and hiddenKind stay 0
        // whenever only a class code is found.
        int classCode = -1;
        int figureKind = 0;
        int hiddenKind = 0;

        // A table entry for the layer name takes priority over anything parsed from the name, and
        // its report also names the table file.
        if (table != null) {
            DMCodeSet codeSet = table.getCodeSet(layerName);
            if (codeSet != null) {
                classCode = codeSet.getClassCode();
                figureKind = codeSet.getFigureKind();
                hiddenKind = codeSet.getHiddenKind();
                if (doReport) {
                    reportable.report(Reportable.REPORT, "レイヤー [" + layerName
                                      + "] ⇒ 分類コード=" + classCode
                                      + " 図形区分=" + figureKind
                                      + " 間断区分=" + hiddenKind
                                      + " エンティティ数=" + countEntity
                                      + " : " + table.getOpenFileName());
                }
            }
        }

        // Name parsing tries the longest digit prefix first. Under LAYER_PATTERN_7, "1234567"
        // gives class 1234, figure 56 and hidden 7. "1234ABC" fails the seven-, six- and
        // five-character tests, so it reaches the four-digit branch and gives class 1234 with
        // figure and hidden 0.
        if (classCode == -1) {
            switch (this.layerPattern) {
                case LAYER_PATTERN_7:
                    if (layerName.length() >= 7 && StringUtil.isNumber(layerName.substring(0, 7))) {
                        classCode = StringUtil.parseInt(layerName.substring(0, 4));
                        figureKind = StringUtil.parseInt(layerName.substring(4, 6));
                        hiddenKind = StringUtil.parseInt(layerName.substring(6, 7));
                    } else if (layerName.length() >= 6 && StringUtil.isNumber(layerName.substring(0, 6))) {
                        classCode = StringUtil.parseInt(layerName.substring(0, 4));
                        figureKind = StringUtil.parseInt(layerName.substring(4, 6));
                        if (figureKind == 81 && convert81ToHidden) {
                            figureKind = 0;
                            hiddenKind = 1;
                        }
                    } else if (layerName.length() >= 5 && StringUtil.isNumber(layerName.substring(0, 5))) {
                        classCode = StringUtil.parseInt(layerName.substring(0, 4));
                        if (useHiddenDigit && StringUtil.parseInt(layerName.substring(4, 5)) == 1) {
                            hiddenKind = 1;
                        }
                    } else if (layerName.length() >= 4 && StringUtil.isNumber(layerName.substring(0, 4))) {
                        classCode = StringUtil.parseInt(layerName.substring(0, 4));
                    }
                    if (classCode >= 0 && doReport) {
                        reportable.report(Reportable.REPORT, "レイヤー [" + layerName
                                          + "] ⇒ 分類コード=" + classCode
                                          + " 図形区分=" + figureKind
                                          + " 間断区分=" + hiddenKind
                                          + " エンティティ数=" + countEntity);
                    }
                    break;
                // Same rules as pattern 7 but without the seven-digit branch. This report leaves
                // out the hidden kind when it is 0.
                case LAYER_PATTERN_6:
                    if (layerName.length() >= 6 && StringUtil.isNumber(layerName.substring(0, 6))) {
                        classCode = StringUtil.parseInt(layerName.substring(0, 4));
                        figureKind = StringUtil.parseInt(layerName.substring(4, 6));
                        if (figureKind == 81 && convert81ToHidden) {
                            figureKind = 0;
                            hiddenKind = 1;
                        }
                    } else if (layerName.length() >= 5 && StringUtil.isNumber(layerName.substring(0, 5))) {
                        classCode = StringUtil.parseInt(layerName.substring(0, 4));
                        if (useHiddenDigit && StringUtil.parseInt(layerName.substring(4, 5)) == 1) {
                            hiddenKind = 1;
                        }
                    } else if (layerName.length() >= 4 && StringUtil.isNumber(layerName.substring(0, 4))) {
                        classCode = StringUtil.parseInt(layerName.substring(0, 4));
                    }
                    if (classCode >= 0 && doReport) {
                        reportable.report(Reportable.REPORT, "レイヤー [" + layerName
                                          + "] ⇒ 分類コード=" + classCode
                                          + " 図形区分=" + figureKind
                                          + (hiddenKind != 0 ? " 間断区分=" + hiddenKind : "")
                                          + " エンティティ数=" + countEntity);
                    }
                    break;
                // Only the first four digits are read, so figure and hidden stay 0.
                case LAYER_PATTERN_4:
                    if (layerName.length() >= 4 && StringUtil.isNumber(layerName.substring(0, 4))) {
                        classCode = StringUtil.parseInt(layerName.substring(0, 4));
                        if (doReport) {
                            reportable.report(Reportable.REPORT, "レイヤー [" + layerName
                                              + "] ⇒ 分類コード=" + classCode
                                              + " エンティティ数=" + countEntity);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // With a colour-keyed table, a layer is still converted without a class code, because each
        // entity then looks up its own codes by layer name and colour.
        if (classCode == -1 && (table == null || table.hasColor() == false)) {
            if (layer.countEntity(false) > 0 && doReport) {
                reportable.report(Reportable.WARNING, "対応する分類コードが特定できないので、コンバートしなかったレイヤー ["
                                  + layerName + "] エンティティ数=" + countEntity);
            }
            return true;
        }

        // With skipHighClassCode, class codes of 8888 and above are dropped for the whole layer.
        // Under a colour table, this test uses the layer-level classCode, which may still be -1
        // and therefore passes.
        if (skipHighClassCode && classCode >= 8888) {
            if (doReport) {
                reportable.report(Reportable.WARNING, "分類コードが" + classCode + "が8888以上なのでコンバートしなかったレイヤー ["
                                  + layerName + "] エンティティ数=" + countEntity);
            }
            return true;
        }

        // Entity kinds are converted in a fixed order: polylines, lines, points, inserts, circles,
        // arcs, texts, then 3D faces. In each loop, a colour-keyed table replaces the three codes
        // for every entity, using the entity's colour lookup given the layer colour number. An
        // entity with no matching code set is skipped and not counted.
        int countPolyline = layer.getCountPolyline();
        for (int i = 0; i < countPolyline; i++) {
            DXFPolyline polyline = layer.getPolyline(i);
            if (table != null && table.hasColor()) {
                DMCodeSet codeSet = table.getCodeSet(layerName, polyline.getColorNumber(colorNumber));
                if (codeSet == null) {
                    continue;
                } else {
                    classCode = codeSet.getClassCode();
                    figureKind = codeSet.getFigureKind();
                    hiddenKind = codeSet.getHiddenKind();
                }
            }
            // Only polylines receive lmi and useContourZ, which can give a 2D polyline an
            // elevation.
            convertPolyline(classCode, figureKind, hiddenKind, lmi, useContourZ, polyline, clipToSheet, dmData);
        }

        int countLine = layer.getCountLine();
        for (int i = 0; i < countLine; i++) {
            DXFLine line = layer.getLine(i);
            if (table != null && table.hasColor()) {
                DMCodeSet codeSet = table.getCodeSet(layerName, line.getColorNumber(colorNumber));
                if (codeSet == null) {
                    continue;
                } else {
                    classCode = codeSet.getClassCode();
                    figureKind = codeSet.getFigureKind();
                    hiddenKind = codeSet.getHiddenKind();
                }
            }
            convertLine(classCode, figureKind, hiddenKind, line, clipToSheet, dmData, symbolLists);
        }

        int countPoint = layer.getCountPoint();
        for (int i = 0; i < countPoint; i++) {
            DXFPoint point = layer.getPoint(i);
            if (table != null && table.hasColor()) {
                DMCodeSet codeSet = table.getCodeSet(layerName, point.getColorNumber(colorNumber));
                if (codeSet == null) {
                    continue;
                } else {
                    classCode = codeSet.getClassCode();
                    figureKind = codeSet.getFigureKind();
                    hiddenKind = codeSet.getHiddenKind();
                }
            }
            // Points take no hidden kind; addPoint receives only class and figure codes.
            convertPoint(classCode, figureKind, point, clipToSheet, dmData, symbolLists);
        }

        int countInsert = layer.getCountInsert();
        for (int i = 0; i < countInsert; i++) {
            DXFInsert insert = layer.getInsert(i);
            if (table != null && table.hasColor()) {
                DMCodeSet codeSet = table.getCodeSet(layerName, insert.getColorNumber(colorNumber));
                if (codeSet == null) {
                    continue;
                } else {
                    classCode = codeSet.getClassCode();
                    figureKind = codeSet.getFigureKind();
                    hiddenKind = codeSet.getHiddenKind();
                }
            }
            convertInsert(classCode, figureKind, hiddenKind, insert, clipToSheet, dmData, symbolLists);
        }

        int countCircle = layer.getCountCircle();
        for (int i = 0; i < countCircle; i++) {
            DXFCircle circle = layer.getCircle(i);
            if (table != null && table.hasColor()) {
                DMCodeSet codeSet = table.getCodeSet(layerName, circle.getColorNumber(colorNumber));
                if (codeSet == null) {
                    continue;
                } else {
                    classCode = codeSet.getClassCode();
                    figureKind = codeSet.getFigureKind();
                    hiddenKind = codeSet.getHiddenKind();
                }
            }
            convertCircle(classCode, figureKind, hiddenKind, circle, clipToSheet, dmData, symbolLists);
        }

        int countArc = layer.getCountArc();
        for (int i = 0; i < countArc; i++) {
            DXFArc arc = layer.getArc(i);
            if (table != null && table.hasColor()) {
                DMCodeSet codeSet = table.getCodeSet(layerName, arc.getColorNumber(colorNumber));
                if (codeSet == null) {
                    continue;
                } else {
                    classCode = codeSet.getClassCode();
                    figureKind = codeSet.getFigureKind();
                    hiddenKind = codeSet.getHiddenKind();
                }
            }
            convertArc(classCode, figureKind, hiddenKind, arc, clipToSheet, dmData);
        }

        int countText = layer.getCountText();
        for (int i = 0; i < countText; i++) {
            DXFText text = layer.getText(i);
            if (table != null && table.hasColor()) {
                DMCodeSet codeSet = table.getCodeSet(layerName, text.getColorNumber(colorNumber));
                if (codeSet == null) {
                    continue;
                } else {
                    classCode = codeSet.getClassCode();
                    figureKind = codeSet.getFigureKind();
                    hiddenKind = codeSet.getHiddenKind();
                }
            }
            // Text also needs the DXF data so its style name can be checked for a vertical font.
            convertText(classCode, figureKind, hiddenKind, decodeStyle, heightSizing, spaceForKana, text, clipToSheet, dxfData,
                        dmData);
        }

        // When 3D faces are present, their count goes to Chk first. The loop below follows the
        // same per-entity lookup rule.
        int count3DFace = layer.getCount3DFace();
        if (count3DFace > 0) {
            Chk.wrt("DXF2DMConvert::convertLayer count3DFace=" + count3DFace);

            for (int i = 0; i < count3DFace; i++) {
                DXF3DFace face3d = layer.get3DFace(i);
                if (table != null && table.hasColor()) {
                    DMCodeSet codeSet = table.getCodeSet(layerName, face3d.getColorNumber(colorNumber));
                    if (codeSet == null) {
                        continue;
                    } else {
                        classCode = codeSet.getClassCode();
                        figureKind = codeSet.getFigureKind();
                        hiddenKind = codeSet.getHiddenKind();
                    }
                }
                convert3DFace(classCode, figureKind, hiddenKind, face3d, clipToSheet, dmData);
            }
        }

        return true;
    }

    /**
     * Adds one DM line record, or several when the vertex count is large. It returns true on every
     * path, including when the entity is skipped.
     */
    private boolean convertPolyline(int classCode, int figureKind, int hiddenKind, LayeredMapInt lmi, boolean useContourZ,
                                    DXFPolyline polyline, boolean clipToSheet, DMData dmData) {
        // Works on the object returned by clone(), so the following scale, round and
        // duplicate-removal calls do not act on the polyline object reference held by the DXF
        // entity.
        Polyline3d polyline3d = (Polyline3d)polyline.getPolyline3d().clone();
        int size = polyline3d.size();
        // Fewer than two vertices cannot form a line, so the entity is dropped without being
        // counted.
        if (size < 2) {
            Chk.wrt("DXF2DMConvert::convertPolyline size=" + size);
            return true;
        }
        // Scaling comes before rounding so that rounding applies to map coordinates. Duplicate
        // removal comes last so that points which become equal only after rounding are merged.
        polyline3d.scaleXYZ(this.coordRatio);
        polyline3d.roundMapPlace();
        polyline3d.removeSamePoint();

        // With clipToSheet, a polyline that does not cross the sheet rectangle is dropped without
        // being counted.
        if (clipToSheet) {
            if (dmData.getSheetRect().isIntersectPolyline(size, polyline3d.getX(), polyline3d.getY(), true) == false) {
                return true;
            }
        }

        double[] z = polyline3d.getZ();
        boolean hasZ = polyline.is3D();

        // For a 2D contour polyline under useContourZ, the elevation comes from getValue30(), or
        // from the first vertex Z when that value is 0. For example, value30 of 0 with every
        // vertex at 12.5 sets all Z to 12.5 and hasZ to true. A value at or below -999, or
        // vertices with differing Z, leave the polyline 2D.
        if (hasZ == false && useContourZ && DMInfo.isContour(classCode)) {
            double value30 = polyline.getValue30();
            if (value30 == 0) {
                value30 = polyline3d.getFirstZ();
            }
            if ((value30 > -999) && polyline3d.isSameZ()) {
                hasZ = true;
                polyline3d.setZ(value30);
            }
        }

        // A polyline that is still 2D keeps its existing vertex Z when lmi has an entry for its
        // three codes and its elevation is not marked undefined.
        if (hasZ == false && lmi != null) {
            if (lmi.get(classCode, figureKind, hiddenKind) != null && polyline.isUndefElevation() == false) {
                hasZ = true;
            }
        }

        // Otherwise every vertex Z becomes -999, the value the code writes alongside hasZ false.
        if (hasZ == false) {
            polyline3d.setZ(-999.0);
        }

        // Above 9999 vertices, the polyline is split by Polyline3dUtil with 9999 as the limit, and
        // each piece is added with the same codes and Z flag.
        if (polyline3d.size() > 9999) {
            Polyline3d[] polyline3ds = Polyline3dUtil.dividePolyline3d(polyline3d, 9999);
            for (int i = 0; i < polyline3ds.length; i++) {
                dmData.addPolyline(false, classCode, figureKind,
                                   this.preciseKind0, this.preciseKind1, hiddenKind, this.getDate,
                                   polyline3ds[i].size(), polyline3ds[i].getX(), polyline3ds[i].getY(), polyline3ds[i].getZ(), hasZ);
            }
            // This message is built whenever reportable is set, regardless of doReport, and lists
            // the size of each piece.
            if (this.reportable != null) {
                String info = " 分類コード=" + classCode + " 頂点数=" + polyline3d.size() + "のポリラインを ";
                for (int i = 0; i < polyline3ds.length; i++) {
                    if (i > 0) {
                        info += ", ";
                    }
                    info += polyline3ds[i].size();
                }
                info += " 点の線(E2)に分割 ";
                this.reportable.report(Reportable.REPORT, info);
            }
        } else {
            dmData.addPolyline(false, classCode, figureKind,
                               this.preciseKind0, this.preciseKind1, hiddenKind, this.getDate,
                               polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), hasZ);
        }
        // A split polyline still counts once.
        this.countPOLYLINE++;

        return true;
    }

    private boolean convertLine(int classCode, int figureKind, int hiddenKind, DXFLine line, boolean clipToSheet, DMData dmData,
                                ArrayList[][] symbolLists) {
        // Both ends are scaled and rounded into the shared work arrays, which are then passed
        // directly to DMData as a two-point geometry.
        this.workX[0] = Geom2d.roundMapPlace(line.getInitX() * this.coordRatio);
        this.workY[0] = Geom2d.roundMapPlace(line.getInitY() * this.coordRatio);
        this.workZ[0] = Geom3d.roundMapPlace(line.getInitZ() * this.coordRatio);

        this.workX[1] = Geom2d.roundMapPlace(line.getTermX() * this.coordRatio);
        this.workY[1] = Geom2d.roundMapPlace(line.getTermY() * this.coordRatio);
        this.workZ[1] = Geom3d.roundMapPlace(line.getTermZ() * this.coordRatio);

        // Clipping tests the rounded segment against the sheet rectangle.
        if (clipToSheet
            && dmData.getSheetRect().isIntersectSegment(this.workX[0], this.workY[0], this.workX[1], this.workY[1], true) == false) {
            return true;
        }

        // A missing end, meaning a Z at or below -999, copies the other end's Z; for example, Z 10
        // and -999 gives both ends 10. When both ends are missing, hasZ becomes false only under
        // undefTo2D; otherwise it stays true and both ends keep their values.
        boolean hasZ = true;
        if (this.workZ[0] > -999 && this.workZ[1] > -999) {
            hasZ = true;
        } else if (this.workZ[0] > -999) {
            this.workZ[1] = this.workZ[0];
            hasZ = true;
        } else if (this.workZ[1] > -999) {
            this.workZ[0] = this.workZ[1];
            hasZ = true;
        } else if (this.undefTo2D) {
            hasZ = false;
        }
        // zeroTo2D then turns a line whose two ends are both exactly 0 into a 2D line.
        if (hasZ && this.zeroTo2D && this.workZ[0] == 0 && this.workZ[1] == 0) {
            hasZ = false;
        }

        if (hasZ == false) {
            this.workZ[0] = -999;
            this.workZ[1] = -999;
        }

        // With directionFromLine, a class that DMInfo reports as a direction becomes a direction
        // record from start to end, with the point symbol for the current map level. Every other
        // line becomes a two-point polyline.
        if (this.directionFromLine && DMInfo.isDirection(classCode, false)) {
            int mapLevel = dmData.getMapLevel();
            Polyline2d[] pointSymbol = DMInfo.getPointSymbol(classCode, figureKind, mapLevel, symbolLists);
            dmData.addDirection(classCode, figureKind, this.preciseKind0, this.preciseKind1, hiddenKind, this.getDate,
                                this.workX[0], this.workY[0], this.workZ[0], this.workX[1], this.workY[1], this.workZ[1], hasZ, pointSymbol);
            this.countLineDirection++;
        } else {
            dmData.addPolyline(false, classCode, figureKind,
                               this.preciseKind0, this.preciseKind1, hiddenKind, this.getDate,
                               2, this.workX, this.workY, this.workZ, hasZ);
        }
        this.countLINE++;
        return true;
    }

    /**
     * Adds one point record carrying the symbol polylines for its codes and map level.
     */
    private boolean convertPoint(int classCode, int figureKind, DXFPoint point, boolean clipToSheet, DMData dmData,
                                 ArrayList[][] symbolLists) {
        // The symbol is looked up before clipping, so it is fetched even for points that are then
        // dropped.
        int mapLevel = dmData.getMapLevel();
        Polyline2d[] pointSymbol = DMInfo.getPointSymbol(classCode, figureKind, mapLevel, symbolLists);

        double coordX = Geom2d.roundMapPlace(point.getCoordX() * this.coordRatio);
        double coordY = Geom2d.roundMapPlace(point.getCoordY() * this.coordRatio);
        if (clipToSheet) {
            if (dmData.getSheetRect().isOutside(coordX, coordY)) {
                return true;
            }
        }
        double coordZ = Geom3d.roundMapPlace(point.getCoordZ() * this.coordRatio);
        // This Z rule is shared with inserts and texts. A Z at or below -999 becomes 2D only under
        // undefTo2D, and a Z of exactly 0 becomes 2D under zeroTo2D; for example, Z 0 with
        // zeroTo2D gives coordZ -999 and hasZ false.
        boolean hasZ = true;
        if (coordZ <= -999 && this.undefTo2D == true) {
            hasZ = false;
        }
        if (hasZ && this.zeroTo2D == true && coordZ == 0) {
            hasZ = false;
        }
        if (hasZ == false) {
            coordZ = -999;
        }
        dmData.addPoint(classCode, figureKind,
                        this.preciseKind0, this.preciseKind1, this.getDate, coordX, coordY, coordZ, hasZ, pointSymbol);
        this.countPOINT++;
        return true;
    }

    /**
     * Turns a block insertion into either a direction record or a point record at the insertion
     * point. The block's own entities are not converted here.
     */
    private boolean convertInsert(int classCode, int figureKind, int hiddenKind, DXFInsert insert, boolean clipToSheet, DMData dmData,
                                  ArrayList[][] symbolLists) {
        int mapLevel = dmData.getMapLevel();
        Polyline2d[] pointSymbol = DMInfo.getPointSymbol(classCode, figureKind, mapLevel, symbolLists);

        double coordX = Geom2d.roundMapPlace(insert.getCoordX() * this.coordRatio);
        double coordY = Geom2d.roundMapPlace(insert.getCoordY() * this.coordRatio);
        if (clipToSheet) {
            if (dmData.getSheetRect().isOutside(coordX, coordY)) {
                return true;
            }
        }
        double coordZ = Geom3d.roundMapPlace(insert.getCoordZ() * this.coordRatio);
        boolean hasZ = true;
        if (coordZ <= -999 && this.undefTo2D == true) {
            hasZ = false;
        }
        if (hasZ && this.zeroTo2D == true && coordZ == 0) {
            hasZ = false;
        }
        if (hasZ == false) {
            coordZ = -999;
        }

        // Direction output needs directionFromInsert plus one of three conditions:
        // insertAllDirection, a direction class per DMInfo, or a match result of 2 from the shared
        // DMCodeTypeMain. The match test is skipped when that singleton is null.
        DMCodeTypeMain dmCodeTypeMainSingleton = DMCodeTypeStatic.getDmCodeTypeMainSingleton();
        if (this.directionFromInsert &&
            (this.insertAllDirection || DMInfo.isDirection(classCode, true)
             || (dmCodeTypeMainSingleton != null
                 && dmCodeTypeMainSingleton.getMatch(this.toExtendDm, mapLevel, classCode, figureKind, 6) == 2))) {
            // The insert angle is in degrees. The end point lies directionLength away along it and
            // is added without coordRatio; for example, (100, 200) at 90 degrees with length 5
            // ends at about (100, 205). Both ends use the insertion Z.
            double angleRad = insert.getAngle() * Math.PI / 180.0;
            Chk.wrt("DXF2DMConvert::convertInsert angle degree = " + insert.getAngle() + " classCode=" + classCode + " "
                    + DMInfo.getCodeName(classCode, false, true));

            double x1 = coordX + this.directionLength * Math.cos(angleRad);
            double y1 = coordY + this.directionLength * Math.sin(angleRad);

            dmData.addDirection(classCode, figureKind, this.preciseKind0, this.preciseKind1, hiddenKind, this.getDate,
                                coordX, coordY, coordZ, x1, y1, coordZ, hasZ, pointSymbol);
            this.countInsertDirection++;
        } else {
            dmData.addPoint(classCode, figureKind, this.preciseKind0, this.preciseKind1, this.getDate,
                            coordX, coordY, coordZ, hasZ, pointSymbol);
        }
        this.countINSERT++;
        return true;
    }

    /**
     * Adds one circle record. The centre is rounded with roundMapPlace, the radius goes through
     * raiseMapPlace, and the Z passed is always -999.
     */
    private boolean convertCircle(int classCode, int figureKind, int hiddenKind, DXFCircle circle, boolean clipToSheet, DMData dmData,
                                  ArrayList[][] symbolLists) {
        double coordX = Geom2d.roundMapPlace(circle.getCoordX() * this.coordRatio);
        double coordY = Geom2d.roundMapPlace(circle.getCoordY() * this.coordRatio);
        double radius = Geom2d.raiseMapPlace(circle.getRadius() * this.coordRatio);
        // Clipping first rejects circles whose bounding square misses the sheet. It then tests the
        // approximating polyline supplied by the DXF circle, with the last flag false, unlike the
        // polyline test.
        if (clipToSheet) {
            Rect2d sheetRect = dmData.getSheetRect();
            if (sheetRect.isIntersect(coordX - radius, coordY - radius, coordX + radius, coordY + radius) == false) {
                return true;
            }

            Polyline3d approxPolyline = circle.getApproxPolyline();
            if (sheetRect.isIntersectPolyline(approxPolyline.size(),
                                              approxPolyline.getX(),
                                              approxPolyline.getY(), false) == false) {
                return true;
            }
        }

        dmData.addCircle(classCode, figureKind, this.preciseKind0, this.preciseKind1, hiddenKind, this.getDate,
                         coordX, coordY, -999.0, radius);
        this.countCIRCLE++;
        return true;
    }

    /**
     * Arcs whose start and end angles are equal are dropped and not counted. Other arcs are
     * clipped like circles, and their degree angles are passed in radians; for example, 0 and 90
     * become 0 and about 1.5708.
     */
    private boolean convertArc(int classCode, int figureKind, int hiddenKind, DXFArc arc, boolean clipToSheet, DMData dmData) {
        if (arc.getInitAngle() == arc.getTermAngle()) {
            Chk.wrt("DXF2DMConvert::convertArc same angle=" + arc.getInitAngle());
            return true;
        }
        double coordX = Geom2d.roundMapPlace(arc.getCoordX() * this.coordRatio);
        double coordY = Geom2d.roundMapPlace(arc.getCoordY() * this.coordRatio);
        double radius = Geom2d.raiseMapPlace(arc.getRadius() * this.coordRatio);
        if (clipToSheet) {
            Rect2d sheetRect = dmData.getSheetRect();
            if (sheetRect.isIntersect(coordX - radius, coordY - radius, coordX + radius, coordY + radius) == false) {
                return true;
            }

            Polyline3d approxPolyline = arc.getApproxPolyline();
            if (sheetRect.isIntersectPolyline(approxPolyline.size(),
                                              approxPolyline.getX(),
                                              approxPolyline.getY(), false) == false) {
                return true;
            }
        }

        dmData.addArc(classCode, figureKind, this.preciseKind0, this.preciseKind1, hiddenKind, this.getDate,
                      coordX, coordY, -999.0, radius,
                      arc.getInitAngle() * Math.PI / 180.0,
                      arc.getTermAngle() * Math.PI / 180.0);
        this.countARC++;
        return true;
    }

    private boolean convertText(int classCode, int figureKind, int hiddenKind, boolean decodeStyle, boolean heightSizing, boolean spaceForKana,
                                DXFText text, boolean clipToSheet, DXFData dxfData, DMData dmData) {
        // Null or empty text adds nothing and is not counted.
        String string = text.getString();
        if (string == null || string.length() == 0) {
            return true;
        }

        double x = Geom2d.roundMapPlace(text.getCoordX() * this.coordRatio);
        double y = Geom2d.roundMapPlace(text.getCoordY() * this.coordRatio);
        if (clipToSheet) {
            if (dmData.getSheetRect().isOutside(x, y)) {
                return true;
            }
        }

        // The scan counts marker pairs by kind and kept characters in charCount. A U+FFFD not
        // followed by a marker is dropped uncounted, the final character is always kept, and under
        // spaceForKana each pair becomes one U+3000. Strings of one character skip the scan.
        int length = string.length();
        int countFF66 = 0;
        int countFF6C = 0;
        int countFF78 = 0;
        int charCount = 0;
        if (length >= 2) {
            // U+FFFD followed by U+FF66/U+FF6C/U+FF78 marks a spacing code; drop the pair and count it
            StringBuffer sbuf = new StringBuffer(length);
            for (int i = 0; i < length; i++) {
                char ch = string.charAt(i);
                if (i == length - 1) {
                    charCount++;
                    sbuf.append(ch);
                    break;
                }
                if (ch == 0xfffd) {
                    char nextCh = string.charAt(i + 1);
                    if (nextCh == 0xff66) {
                        countFF66++;
                    }
                    if (nextCh == 0xff6c) {
                        countFF6C++;
                    }
                    if (nextCh == 0xff78) {
                        countFF78++;
                    }

                    if (nextCh == 0xff66 || nextCh == 0xff6c || nextCh == 0xff78) {
                        if (spaceForKana) {
                            sbuf.append('\u3000');
                        }
                        i++;
                    }
                } else {
                    charCount++;
                    sbuf.append(ch);
                }
            }
            string = sbuf.toString();

            if (countFF66 > 0 || countFF6C > 0 || countFF78 > 0) {
                Chk.wrt("DXF2DMConvert::convertText countFF66=" + countFF66 + " countFF6C=" + countFF6C + " countFF78=" + countFF78);
            }
        }

        // Vertical text is turned back by 90 degrees, and angles above 180 lose a full turn. For
        // example, 350 becomes -10, and a vertical text at 0 becomes -90.
        double angle = text.getAngle();
        if (text.isVertical()) {
            angle -= 90.0;
        }
        if (angle > 180.0) {
            angle -= 360.0;
        }

        int charHeight;
        double charHeightMakun;
        int lineSpace;
        int lineSize;

        // A style name that DMAnnotation can decode supplies height, line space and line size
        // directly. The Makun height then follows from the map level; for example, height 25 at
        // map level 2500 gives 6.25.
        int[] styleValues = new int[3];
        String styleName = text.getStyleName();
        if (decodeStyle && styleName != null && DMAnnotation.decodeFromDxfStyleName(styleName, styleValues)) {
            charHeight = styleValues[0];
            lineSpace = styleValues[1];
            lineSize = styleValues[2];

            charHeightMakun = charHeight * dmData.getMapLevel() / 10000.0;
        } else {
            // heightSizing treats the DXF height as a drawing length: 2.5 with coordRatio 1 at map
            // level 2500 gives Makun 2.5 and charHeight 10. Without it, the height is multiplied
            // by 10, so 2.5 gives charHeight 25. The added 0.000001 keeps a product such as
            // 9.9999999 from truncating to 9.
            if (heightSizing) {
                charHeightMakun = text.getHeight() * this.coordRatio;
                charHeight = (int)(charHeightMakun * 10000.0 / dmData.getMapLevel() + 0.000001);
            } else {
                charHeight = (int)(text.getHeight() * 10.0 + 0.000001);
                charHeightMakun = charHeight * dmData.getMapLevel() / 10000.0;
            }
            // Line space follows this precedence: FF66 markers give a quarter of charHeight and
            // FF6C a half. FF78 gives charHeight times countFF78 divided by (charCount - 1) in
            // integer arithmetic, so 3 markers over 4 kept characters give charHeight. After those
            // come the entity's space ratio, and last DMAnnotation's default for the class.
            int spaceRatio = text.getDmAnnotationSpaceRatio();
            if (countFF66 > 0) {
                lineSpace = charHeight / 4;
            } else if (countFF6C > 0) {
                lineSpace = charHeight / 2;
            } else if (countFF78 > 0 && charCount > 1) {
                lineSpace = charHeight * (countFF78 / (charCount - 1));
            } else if (spaceRatio != 0) {
                double spaceRate;
                // Negative ratios act as fractions and positive ones as multiples; for example, -4
                // with charHeight 20 gives 5. An unlisted ratio is logged and treated as 1.
                switch (spaceRatio) {
                    case -4:
                        spaceRate = 0.25;
                        break;
                    case -2:
                        spaceRate = 0.5;
                        break;
                    case 1:
                        spaceRate = 1;
                        break;
                    case 2:
                        spaceRate = 2;
                        break;
                    case 3:
                        spaceRate = 3;
                        break;
                    case 4:
                        spaceRate = 4;
                        break;
                    case 5:
                        spaceRate = 5;
                        break;
                    default:
                        ErrorLog.println("DXF2DMConvert::convertText unknown dmAnnotationSpaceRatio=" + spaceRatio);
                        spaceRate = 1;
                        break;
                }
                lineSpace = (int)(charHeight * spaceRate);
            } else {
                lineSpace = DMAnnotation.calcTextSpace(classCode, charHeight);
            }
            lineSize = DMAnnotation.calcLineSize(charHeight);
        }

        // Horizontal text still counts as vertical when its style names a DXF style flagged as a
        // vertical font. This check runs after the angle step, so such text keeps its angle
        // unchanged.
        boolean isVertical = text.isVertical();
        if (isVertical == false) {
            if (styleName != null) {
                DXFStyle searchDxfStyle = dxfData.searchDxfStyle(styleName);
                if (searchDxfStyle != null) {
                    if (searchDxfStyle.isVerticalFont()) {
                        isVertical = true;
                    }
                }
            }
        }

        // Same Z rule as points and inserts.
        double coordZ = Geom3d.roundMapPlace(text.getCoordZ() * this.coordRatio);
        boolean hasZ = true;
        if (coordZ <= -999 && this.undefTo2D == true) {
            hasZ = false;
        }
        if (hasZ && this.zeroTo2D == true && coordZ == 0) {
            hasZ = false;
        }
        if (hasZ == false) {
            coordZ = -999;
        }

        // Vertical text is anchored half a Makun height off its insertion point, rotated with the
        // text. At angle 0 the point moves left by half the height. At -90 the rotation uses 0
        // radians and gives the same leftward shift.
        int angleInt = (int)Math.round(angle);
        double x1 = x;
        double y1 = y;
        if (isVertical) {
            if (angleInt == 0.0) {
                x1 -= charHeightMakun / 2.0;
            } else {
                double dx = 0 - charHeightMakun / 2.0;
                double dy = 0;
                double angleRad = Math.toRadians(angle + 90.0);
                double cos = Math.cos(angleRad);
                double sin = Math.sin(angleRad);
                x1 = x + (dx * cos) - (dy * cos);
                y1 = y + (dx * sin) + (dy * cos);
            }
        }

        // addAnnotation may return null, and the text is still counted. Figure and hidden kinds
        // are applied only when figureKind is nonzero, and a hidden kind outside 0 to 9 is logged
        // and left unset.
        DMAnnotation annote = dmData.addAnnotation(this.toExtendDm, classCode, this.preciseKind0, this.preciseKind1, this.getDate,
                              x1, y1, coordZ, angleInt, charHeight, lineSpace, lineSize, charHeightMakun, string, isVertical, hasZ);
        if (annote != null) {
            if (figureKind != 0) {
                annote.setFigureKind(figureKind);
                if (hiddenKind >= 0 && hiddenKind <= 9) {
                    annote.setHiddenKind(hiddenKind);
                } else {
                    ErrorLog.println("DXF2DMConvert::convertText hiddenKind = " + hiddenKind);
                }
            }
        }
        this.countTEXT++;
        return true;
    }

    /**
     * Adds the polyline from createPolyline3dClosed with the first addPolyline flag true, unlike
     * polylines and lines. There is no duplicate removal and no size or vertex-limit check, and Z
     * is kept only when the face reports itself as 3D.
     */
    private boolean convert3DFace(int classCode, int figureKind, int hiddenKind, DXF3DFace face, boolean clipToSheet, DMData dmData) {
        Polyline3d polyline3d = face.createPolyline3dClosed();
        int size = polyline3d.size();
        polyline3d.scaleXYZ(this.coordRatio);
        polyline3d.roundMapPlace();

        if (clipToSheet) {
            if (dmData.getSheetRect().isIntersectPolyline(size, polyline3d.getX(), polyline3d.getY(), true) == false) {
                return true;
            }
        }

        boolean hasZ = face.is3D();

        if (hasZ == false) {
            polyline3d.setZ(-999.0);
        }

        dmData.addPolyline(true, classCode, figureKind,
                           this.preciseKind0, this.preciseKind1, hiddenKind, this.getDate,
                           polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), hasZ);
        this.count3DFACE++;
        return true;
    }

}
