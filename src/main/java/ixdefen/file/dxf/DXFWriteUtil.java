/*
 * Writes DXF text through static calls that each emit group-code/value pairs to a PrintStream via
 * the code overloads. Coordinates are formatted to the decimal places in a Decimals, or 3 when it
 * is null. Nothing is buffered or checked, so the caller must open and close sections in the DXF
 * order: HEADER; then TABLES, opened by writeTableSection, with the LTYPE and LAYER tables and a
 * writeEndSection; then BLOCKS; then writeEntitySection, the entity writers, writeEndSection and
 * writeEOF. Every entity writer starts with the shared entity prefix of type, layer and optional
 * colour.
 */
package ixdefen.file.dxf;

import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Decimals;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * DXF(AutoCAD R12 テキスト形式)の書き出し
 * 1行目にグループコード(右詰め3桁)、2行目に値を書く
 */
public class DXFWriteUtil {

	/** 色番号 レイヤ色 */
	private static final int COLOR_BY_LAYER = 256;
	/** 色番号 ブロック色 */
	private static final int COLOR_BY_BLOCK = 0;

	/** 既定の文字スタイル */
	private static final String STYLE_STANDARD = "STANDARD";

	//---------------------------------------------------------------
	// グループコードと値
	//---------------------------------------------------------------
	private static void code(int groupCode, String value, PrintStream ps) {
		// The group code is right-aligned in three columns: 8 becomes "  8" and 62 becomes " 62".
		// Codes of three or more digits are printed as they are.
		String s = Integer.toString(groupCode);
		for (int i = s.length(); i < 3; i++) {
			ps.print(' ');
		}
		ps.println(s);
		ps.println(value);
	}

	private static void code(int groupCode, int value, PrintStream ps) {
		code(groupCode, Integer.toString(value), ps);
	}

	private static void code(int groupCode, double value, int place, PrintStream ps) {
		// Decimal formatting is delegated to Fmt.fmt with the given number of places.
		code(groupCode, Fmt.fmt(value, place), ps);
	}

	// 座標 groupCode,+10,+20 にX,Y,Zを書く
	private static void point(int groupCode, double x, double y, double z, Decimals decimals, PrintStream ps) {
		// The Y and Z codes are the base code plus 10 and plus 20, so base 10 writes 10/20/30 and
		// base 11 writes 11/21/31.
		code(groupCode, x, placeX(decimals), ps);
		code(groupCode + 10, y, placeY(decimals), ps);
		code(groupCode + 20, z, placeZ(decimals), ps);
	}

	private static int placeX(Decimals decimals) {
		// A null Decimals falls back to 3 places, and the Y and Z variants below follow the same
		// rule.
		return (decimals == null) ? 3 : decimals.getPlaceX();
	}

	private static int placeY(Decimals decimals) {
		return (decimals == null) ? 3 : decimals.getPlaceY();
	}

	private static int placeZ(Decimals decimals) {
		return (decimals == null) ? 3 : decimals.getPlaceZ();
	}

	// エンティティの先頭　色番号256(レイヤ色)は省略する
	private static void entity(String name, String layerName, int colorNumber, PrintStream ps) {
		code(0, name, ps);
		// A null layer name is written as DXFLayer.DEFAULT_LAYER_NAME.
		code(8, (layerName == null) ? DXFLayer.DEFAULT_LAYER_NAME : layerName, ps);
		// Only 256 is left out; 0 (by block) and real colours are written under code 62.
		if (colorNumber != COLOR_BY_LAYER) {
			code(62, colorNumber, ps);
		}
	}

	//---------------------------------------------------------------
	// セクション
	//---------------------------------------------------------------

	/**
	 * HEADERセクション　範囲が無効なら0を書く
	 */
	public static void writeHeaderSection(Rect3d rect3d, Decimals decimals, PrintStream ps) {
		// Valid needs a non-null range whose X and Y minima do not exceed the maxima. Z is checked
		// separately below, so an unset Z range only zeroes the Z values.
		boolean valid = rect3d != null && rect3d.minX <= rect3d.maxX && rect3d.minY <= rect3d.maxY;
		code(0, "SECTION", ps);
		code(2, "HEADER", ps);
		code(9, "$ACADVER", ps);
		code(1, "AC1009", ps);
		code(9, "$EXTMIN", ps);
		point(10, valid ? rect3d.minX : 0.0, valid ? rect3d.minY : 0.0,
				(valid && rect3d.minZ <= rect3d.maxZ) ? rect3d.minZ : 0.0, decimals, ps);
		code(9, "$EXTMAX", ps);
		point(10, valid ? rect3d.maxX : 0.0, valid ? rect3d.maxY : 0.0,
				(valid && rect3d.minZ <= rect3d.maxZ) ? rect3d.maxZ : 0.0, decimals, ps);
		code(9, "$LUPREC", ps);
		// The linear-unit precision written is the X decimal places, which is 3 when decimals is
		// null.
		code(70, placeX(decimals), ps);
		// This section is closed here, unlike TABLES, which stays open.
		writeEndSection(ps);
	}

	/**
	 * TABLESセクションの開始、VPORT(範囲全体を表示)とSTYLE表
	 * @param writeViewport VPORT表を書くか
	 * @param fontSaveType STANDARDの漢字フォント DXFStyle.FONT_SAVE_TYPE_0_BIGFONT/1_EXTFONT2
	 */
	public static void writeTableSection(Rect2d rect2d, boolean writeViewport, int fontSaveType,
			DXFStyle[] dxfStyle, PrintStream ps) {
		code(0, "SECTION", ps);
		code(2, "TABLES", ps);
		// The viewport is written only when asked for and the range is valid. Width and height are
		// floored at 1.0, so a zero-size range cannot give a zero height or a division by zero.
		// For a range of 0..200 by 0..100, the centre is (100, 50), the view height is 100 and the
		// aspect ratio is 2.0.
		if (writeViewport && rect2d != null && rect2d.isValid()) {
			double width = Math.max(rect2d.maxX - rect2d.minX, 1.0);
			double height = Math.max(rect2d.maxY - rect2d.minY, 1.0);
			code(0, "TABLE", ps);
			code(2, "VPORT", ps);
			code(70, 1, ps);
			code(0, "VPORT", ps);
			code(2, "*ACTIVE", ps);
			code(70, 0, ps);
			code(10, "0.0", ps);
			code(20, "0.0", ps);
			code(11, "1.0", ps);
			code(21, "1.0", ps);
			code(12, (rect2d.minX + rect2d.maxX) / 2.0, 3, ps);
			code(22, (rect2d.minY + rect2d.maxY) / 2.0, 3, ps);
			code(40, height, 3, ps);
			code(41, width / height, 6, ps);
			writeEndTable(ps);
		}
		// STANDARD is searched for among the given styles, so it is written exactly once: either
		// from the list or as the default below.
		boolean hasStandard = false;
		int count = (dxfStyle == null) ? 0 : dxfStyle.length;
		for (int i = 0; i < count; i++) {
			if (STYLE_STANDARD.equals(dxfStyle[i].getStyleName())) {
				hasStandard = true;
			}
		}
		code(0, "TABLE", ps);
		code(2, "STYLE", ps);
		// The entry count includes the added default, so two styles without STANDARD give 3.
		code(70, count + (hasStandard ? 0 : 1), ps);
		if (!hasStandard) {
			// Any fontSaveType other than FONT_SAVE_TYPE_1_EXTFONT2 gets the BIGFONT file.
			String bigFont = (fontSaveType == DXFStyle.FONT_SAVE_TYPE_1_EXTFONT2)
					? DXFStyle.FONT_NAME_EXTFONT2_SHX : DXFStyle.FONT_NAME_BIGFONT_SHX;
			writeStyle(STYLE_STANDARD, DXFStyle.FONT_NAME_TXT_SHX, bigFont, false, ps);
		}
		for (int i = 0; i < count; i++) {
			writeStyle(dxfStyle[i].getStyleName(), dxfStyle[i].getFontName1(),
					dxfStyle[i].getFontName2(), dxfStyle[i].isVerticalFlag(), ps);
		}
		// Only the STYLE table is closed here; the TABLES section stays open for more tables until
		// writeEndSection is called.
		writeEndTable(ps);
	}

	private static void writeStyle(String name, String font, String bigFont, boolean vertical, PrintStream ps) {
		code(0, "STYLE", ps);
		code(2, name, ps);
		// Flag 4 marks a vertical style. A height of 0.0 leaves each TEXT entity to give its own
		// height.
		code(70, vertical ? 4 : 0, ps);
		code(40, "0.0", ps);
		code(41, "1.0", ps);
		code(50, "0.0", ps);
		code(71, 0, ps);
		code(42, "2.5", ps);
		// A null font name becomes the default text font, and a null big-font name becomes an
		// empty string.
		code(3, (font == null) ? DXFStyle.FONT_NAME_TXT_SHX : font, ps);
		code(4, (bigFont == null) ? "" : bigFont, ps);
	}

	/**
	 * LTYPE表　DXFEntityの線種(実線と破線類)
	 */
	public static void writeLineKindTable(PrintStream ps) {
		// 線種名、説明、要素(正は線、負は空白、0は点)
		Object[][] kinds = {
			{DXFEntity.LINE_KIND_CONTINUOUS, "Solid line", new double[0]},
			{DXFEntity.LINE_KIND_CENTER, "Center ____ _ ____ _ ", new double[] {31.75, -6.35, 6.35, -6.35}},
			{DXFEntity.LINE_KIND_DASHDOT, "Dash dot __ . __ . ", new double[] {12.7, -6.35, 0.0, -6.35}},
			{DXFEntity.LINE_KIND_DASHED, "Dashed __ __ __ ", new double[] {12.7, -6.35}},
			{DXFEntity.LINE_KIND_DIVIDE, "Divide ____ . . ____ ", new double[] {12.7, -6.35, 0.0, -6.35, 0.0, -6.35}},
			{DXFEntity.LINE_KIND_DOT, "Dot . . . . ", new double[] {0.0, -6.35}},
			{DXFEntity.LINE_KIND_HIDDEN, "Hidden _ _ _ _ ", new double[] {6.35, -3.175}},
			{DXFEntity.LINE_KIND_BORDER, "Border __ __ . __ __ . ", new double[] {12.7, -6.35, 12.7, -6.35, 0.0, -6.35}},
			{DXFEntity.LINE_KIND_PHANTOM, "Phantom ______ __ __ ", new double[] {31.75, -6.35, 6.35, -6.35, 6.35, -6.35}},
		};
		code(0, "TABLE", ps);
		code(2, "LTYPE", ps);
		code(70, kinds.length, ps);
		for (int i = 0; i < kinds.length; i++) {
			double[] elements = (double[])kinds[i][2];
			// The pattern length is the sum of the absolute element lengths. Center gives 31.75 +
			// 6.35 + 6.35 + 6.35 = 50.8, and Continuous, which has no elements, gives 0.
			double total = 0.0;
			for (int j = 0; j < elements.length; j++) {
				total += Math.abs(elements[j]);
			}
			code(0, "LTYPE", ps);
			code(2, (String)kinds[i][0], ps);
			code(70, 0, ps);
			code(3, (String)kinds[i][1], ps);
			// 65 is the character code of 'A', the alignment value DXF uses for line types.
			code(72, 65, ps);
			code(73, elements.length, ps);
			code(40, total, 4, ps);
			for (int j = 0; j < elements.length; j++) {
				code(49, elements[j], 4, ps);
			}
		}
		writeEndTable(ps);
	}

	/**
	 * LAYER表の開始
	 */
	public static void writeTableLayer(int count, PrintStream ps) {
		code(0, "TABLE", ps);
		code(2, "LAYER", ps);
		// The count announced here must match the number of writeLayer calls made before
		// writeEndTable.
		code(70, count, ps);
	}

	/**
	 * レイヤ1件　線種がnullなら実線
	 */
	public static void writeLayer(String layerName, int colorNumber, String lineKind, int flag70, PrintStream ps) {
		code(0, "LAYER", ps);
		code(2, layerName, ps);
		code(70, flag70, ps);
		code(62, colorNumber, ps);
		code(6, (lineKind == null) ? DXFEntity.LINE_KIND_CONTINUOUS : lineKind, ps);
	}

	public static void writeEndTable(PrintStream ps) {
		code(0, "ENDTAB", ps);
	}

	public static void writeEndSection(PrintStream ps) {
		code(0, "ENDSEC", ps);
	}

	public static void writeEntitySection(PrintStream ps) {
		code(0, "SECTION", ps);
		code(2, "ENTITIES", ps);
	}

	public static void writeEOF(PrintStream ps) {
		code(0, "EOF", ps);
	}

	//---------------------------------------------------------------
	// ブロック
	//---------------------------------------------------------------

	/**
	 * 登録済みブロック(塗りつぶした円)のBLOCKSセクション
	 */
	public static void writeBlockSection(DXFBlock[] dxfBlock, Decimals decimals, PrintStream ps) {
		code(0, "SECTION", ps);
		code(2, "BLOCKS", ps);
		// dxfBlock must not be null; an empty array gives an empty BLOCKS section.
		for (int i = 0; i < dxfBlock.length; i++) {
			writeBlockHead(dxfBlock[i].getBlockName(), decimals, ps);
			// 幅が半径の閉じたドーナツ(2頂点、ふくらみ1)で塗りつぶした円になる
			double r = dxfBlock[i].getRadius();
			// Colour 0 (by block) lets each INSERT give the disc its colour.
			entity("POLYLINE", DXFLayer.DEFAULT_LAYER_NAME, COLOR_BY_BLOCK, ps);
			code(66, 1, ps);
			point(10, 0.0, 0.0, 0.0, decimals, ps);
			code(70, 1, ps);
			code(40, r, placeX(decimals), ps);
			code(41, r, placeX(decimals), ps);
			// Vertices at -r/2 and r/2 with bulge 1 form two half circles of radius r/2, and the
			// width r spreads the band from the centre out to r. For r = 2, the vertices are at -1
			// and 1 and the disc has radius 2.
			writeVertex(-r / 2.0, 0.0, 0.0, 1.0, false, DXFLayer.DEFAULT_LAYER_NAME, decimals, ps);
			writeVertex(r / 2.0, 0.0, 0.0, 1.0, false, DXFLayer.DEFAULT_LAYER_NAME, decimals, ps);
			code(0, "SEQEND", ps);
			code(8, DXFLayer.DEFAULT_LAYER_NAME, ps);
			writeBlockEnd(ps);
		}
		writeEndSection(ps);
	}

	/**
	 * DMの記号(分類コード・図式番号ごとの折れ線)をブロックにしたBLOCKSセクション
	 * @param symbolList [分類コード][図式番号]のPolyline3dのリスト　nullは記号なし
	 */
	public static void writeDMSymbolBlock(ArrayList[][] symbolList, Decimals decimals, PrintStream ps,
			Reportable reportable) {
		code(0, "SECTION", ps);
		code(2, "BLOCKS", ps);
		int count = 0;
		for (int i = 0; i < symbolList.length; i++) {
			// Null rows and null cells produce no block. An empty list still gives an empty block
			// and is still counted.
			if (symbolList[i] == null) {
				continue;
			}
			for (int j = 0; j < symbolList[i].length; j++) {
				ArrayList list = symbolList[i][j];
				if (list == null) {
					continue;
				}
				writeBlockHead(getMapSymbolName(i, j), decimals, ps);
				for (int k = 0; k < list.size(); k++) {
					Polyline3d polyline3d = (Polyline3d)list.get(k);
					// Symbol parts are written as open 2D polylines in colour 0, so the inserting
					// entity supplies the colour.
					writePolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(),
							false, false, DXFLayer.DEFAULT_LAYER_NAME, COLOR_BY_BLOCK, decimals, ps);
				}
				writeBlockEnd(ps);
				count++;
			}
		}
		writeEndSection(ps);
		if (reportable != null) {
			reportable.report(Reportable.REPORT, "記号のブロック数=" + count);
		}
	}

	/**
	 * 記号のブロック名　分類コード4桁＋図式番号2桁
	 */
	public static String getMapSymbolName(int classCode, int figureKind) {
		// Both codes are zero-padded: (2101, 1) gives 210101 and (5, 3) gives 000503. Larger
		// numbers simply widen the name.
		return String.format("%04d%02d", classCode, figureKind);
	}

	private static void writeBlockHead(String blockName, Decimals decimals, PrintStream ps) {
		code(0, "BLOCK", ps);
		code(8, DXFLayer.DEFAULT_LAYER_NAME, ps);
		code(2, blockName, ps);
		// *Uで始まる名前は無名ブロック
		code(70, blockName.startsWith("*U") ? 1 : 0, ps);
		// The base point is the origin, so inserted geometry is placed relative to the insertion
		// point; code 3 repeats the block name.
		point(10, 0.0, 0.0, 0.0, decimals, ps);
		code(3, blockName, ps);
	}

	private static void writeBlockEnd(PrintStream ps) {
		code(0, "ENDBLK", ps);
		code(8, DXFLayer.DEFAULT_LAYER_NAME, ps);
	}

	//---------------------------------------------------------------
	// エンティティ
	//---------------------------------------------------------------

	public static void writePoint(double x, double y, double z, String layerName, int colorNumber,
			Decimals decimals, PrintStream ps) {
		entity("POINT", layerName, colorNumber, ps);
		point(10, x, y, z, decimals, ps);
	}

	public static void writeLine(double x0, double y0, double z0, double x1, double y1, double z1,
			String layerName, int colorNumber, Decimals decimals, PrintStream ps) {
		entity("LINE", layerName, colorNumber, ps);
		point(10, x0, y0, z0, decimals, ps);
		point(11, x1, y1, z1, decimals, ps);
	}

	/**
	 * ポリライン(POLYLINE,VERTEX,SEQEND)
	 * 閉じたものは終点が始点と同じなら終点を書かずに閉合フラグを立てる
	 * 2Dは頂点を標高0で書き、標高が定まっていれば(-999より大きい)POLYLINEの30に書く
	 */
	public static void writePolyline(int n, double[] x, double[] y, double[] z, boolean is3D,
			boolean isClosed, String layerName, int colorNumber, Decimals decimals, PrintStream ps) {
		int count = n;
		// A closed polyline whose last vertex equals the first in X, Y and Z drops that vertex, so
		// 5 vertices forming a ring write 4. If the end vertices differ, all n are written and the
		// closed flag is still set.
		if (isClosed && n > 1 && x[0] == x[n - 1] && y[0] == y[n - 1] && z[0] == z[n - 1]) {
			count = n - 1;
		}
		entity("POLYLINE", layerName, colorNumber, ps);
		code(66, 1, ps);
		// In 2D the elevation comes from z[0] only when it is above -999; an undefined elevation
		// or a 3D polyline gives 0. An empty polyline writes just the header and SEQEND.
		point(10, 0.0, 0.0, (!is3D && n > 0 && z[0] > -999.0) ? z[0] : 0.0, decimals, ps);
		// The flags combine, with closed as 1 and 3D as 8, so a closed 3D polyline gives 9.
		code(70, (isClosed ? 1 : 0) | (is3D ? 8 : 0), ps);
		for (int i = 0; i < count; i++) {
			// 2D vertices carry Z 0 because the elevation is already in the header.
			writeVertex(x[i], y[i], is3D ? z[i] : 0.0, 0.0, is3D, layerName, decimals, ps);
		}
		code(0, "SEQEND", ps);
		code(8, (layerName == null) ? DXFLayer.DEFAULT_LAYER_NAME : layerName, ps);
	}

	private static void writeVertex(double x, double y, double z, double bulge, boolean is3D,
			String layerName, Decimals decimals, PrintStream ps) {
		code(0, "VERTEX", ps);
		code(8, (layerName == null) ? DXFLayer.DEFAULT_LAYER_NAME : layerName, ps);
		point(10, x, y, z, decimals, ps);
		// A zero bulge is left out, which makes the segment straight.
		if (bulge != 0.0) {
			code(42, bulge, 6, ps);
		}
		if (is3D) {
			// 32 marks a vertex of a 3D polyline, matching the 8 flag on its header.
			code(70, 32, ps);
		}
	}

	/**
	 * ソリッド　頂点はDXFの順(3点目と4点目が外周と逆)
	 */
	public static void writeSolid(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double z2, double x3, double y3, double z3,
			String layerName, Decimals decimals, PrintStream ps) {
		// There is no colour parameter, so a solid always takes its layer's colour.
		entity("SOLID", layerName, COLOR_BY_LAYER, ps);
		point(10, x0, y0, z0, decimals, ps);
		point(11, x1, y1, z1, decimals, ps);
		point(12, x2, y2, z2, decimals, ps);
		point(13, x3, y3, z3, decimals, ps);
	}

	/**
	 * 3Dフェイス　4頂点は外周の順
	 */
	public static void write3DFace(double[] x, double[] y, double[] z, String layerName, int colorNumber,
			Decimals decimals, PrintStream ps) {
		entity("3DFACE", layerName, colorNumber, ps);
		// The corners use codes 10 to 13, each with +10 and +20 for Y and Z, so the arrays need at
		// least four elements.
		for (int i = 0; i < 4; i++) {
			point(10 + i, x[i], y[i], z[i], decimals, ps);
		}
	}

	/**
	 * 三角形の3Dフェイス(4点目は3点目と同じ)　is3Dがfalseなら標高0で書く
	 */
	public static void write3DFace(TriPoint triPoint, String layerName, boolean is3D, Decimals decimals,
			PrintStream ps) {
		double[] x = {triPoint.apex0.x, triPoint.apex1.x, triPoint.apex2.x, triPoint.apex2.x};
		double[] y = {triPoint.apex0.y, triPoint.apex1.y, triPoint.apex2.y, triPoint.apex2.y};
		double[] z = {triPoint.apex0.z, triPoint.apex1.z, triPoint.apex2.z, triPoint.apex2.z};
		if (!is3D) {
			// A fresh array is all zeros, which flattens the face to elevation 0.
			z = new double[4];
		}
		write3DFace(x, y, z, layerName, COLOR_BY_LAYER, decimals, ps);
	}

	public static void writeCircle(double x, double y, double z, double radius, String layerName,
			int colorNumber, Decimals decimals, PrintStream ps) {
		entity("CIRCLE", layerName, colorNumber, ps);
		point(10, x, y, z, decimals, ps);
		// The radius is written with the X decimal places.
		code(40, radius, placeX(decimals), ps);
	}

	/**
	 * 円弧　角度は度
	 */
	public static void writeArc(double x, double y, double z, double radius, double initAngle,
			double termAngle, String layerName, int colorNumber, Decimals decimals, PrintStream ps) {
		entity("ARC", layerName, colorNumber, ps);
		point(10, x, y, z, decimals, ps);
		code(40, radius, placeX(decimals), ps);
		code(50, initAngle, 6, ps);
		code(51, termAngle, 6, ps);
	}

	/**
	 * ブロック挿入　XYZの尺度は同じ、角度は度
	 */
	public static void writeInsert(String blockName, double x, double y, double z, double scale,
			double angle, String layerName, int colorNumber, Decimals decimals, PrintStream ps) {
		entity("INSERT", layerName, colorNumber, ps);
		code(2, blockName, ps);
		point(10, x, y, z, decimals, ps);
		code(41, scale, 6, ps);
		code(42, scale, 6, ps);
		code(43, scale, 6, ps);
		code(50, angle, 6, ps);
	}

	/**
	 * 文字　幅は高さに対する比率(41)で書く
	 * 位置合わせ(72,73)が左下以外なら位置合わせ点(11,21,31)も書く
	 */
	public static void writeText(String layerName, String string, String styleName,
			double x, double y, double z, double width, double height, double angle,
			boolean vertical, byte posX, byte posY, int colorNumber, Decimals decimals, PrintStream ps) {
		entity("TEXT", layerName, colorNumber, ps);
		point(10, x, y, z, decimals, ps);
		// The height gets at least 3 places: 2 X places still writes 3, while 4 writes 4.
		code(40, height, Math.max(3, placeX(decimals)), ps);
		// The width factor is written only when it differs from 1; width 3 with height 2 gives
		// 1.5. A zero height skips it.
		if (height > 0.0 && width != height) {
			code(41, width / height, 6, ps);
		}
		// A zero rotation and a null style are left to the DXF defaults.
		if (angle != 0.0) {
			code(50, angle, 6, ps);
		}
		code(1, (string == null) ? "" : string, ps);
		if (styleName != null) {
			code(7, styleName, ps);
		}
		// The alignment codes appear only when either value is nonzero, and the alignment point is
		// written equal to the insertion point.
		if (posX != 0 || posY != 0) {
			code(72, posX, ps);
			point(11, x, y, z, decimals, ps);
			code(73, posY, ps);
		}
	}

	/**
	 * ハッチング(SOLID)　境界は閉じたポリラインで書く
	 * 面積が負(時計回り)の境界は外側(16)、正は外部(1)として向きを保つ
	 */
	public static void writeHatch(Polyline3d[] polyline3ds, String layerName, int colorNumber,
			Decimals decimals, PrintStream ps) {
		entity("HATCH", layerName, colorNumber, ps);
		// The elevation point is the origin; 70 = 1 gives a solid fill and 71 = 0 makes the hatch
		// non-associative.
		point(10, 0.0, 0.0, 0.0, decimals, ps);
		code(2, "SOLID", ps);
		code(70, 1, ps);
		code(71, 0, ps);
		code(91, polyline3ds.length, ps);
		for (int i = 0; i < polyline3ds.length; i++) {
			Polyline3d polyline3d = polyline3ds[i];
			int n = polyline3d.size();
			double[] x = polyline3d.getX();
			double[] y = polyline3d.getY();
			// Closure here compares only X and Y, and the repeated end vertex is dropped from the
			// count written under 93.
			boolean isClosed = n > 1 && x[0] == x[n - 1] && y[0] == y[n - 1];
			int count = isClosed ? n - 1 : n;
			// The polyline boundary bit 2 is added to the orientation bit, so a negative area
			// gives 18 and a positive area gives 3.
			code(92, 2 | ((polyline3d.getArea2D() < 0.0) ? 16 : 1), ps);
			code(72, 0, ps);
			code(73, isClosed ? 1 : 0, ps);
			code(93, count, ps);
			for (int j = 0; j < count; j++) {
				// Only X and Y are written, because the boundaries lie in the hatch plane.
				code(10, x[j], placeX(decimals), ps);
				code(20, y[j], placeY(decimals), ps);
			}
			// No source boundary objects are linked to this path.
			code(97, 0, ps);
		}
		// Hatch style 0, pattern type 1 and zero seed points end the entity.
		code(75, 0, ps);
		code(76, 1, ps);
		code(98, 0, ps);
	}
}
