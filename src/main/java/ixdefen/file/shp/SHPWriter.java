/*
 * Collects shapes and their attribute rows in memory, then writes a matching .shp, .shx and .dbf
 * set in the ESRI shapefile layout. Each add method builds a Shape and pairs it with one DBF row
 * through add, so shape i and attribute row i stay aligned. A write method picks the shape type.
 * write then computes every record's length in 16-bit words, streams the main and index files
 * together, and writes the attributes last. Adding any Z shape sets hasZ, which turns the whole
 * output into the Z variant.
 */
package ixdefen.file.shp;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.EncodingSet;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * シェープファイル(ESRI形式の.shp .shx .dbf)を書き出す
 * 形状と属性をレコードごとに登録してから一度に書き出す
 * 属性はDBFWriterでWindows-31Jで書く
 */
public class SHPWriter {

	/** ファイルコード */
	private static final int FILE_CODE = 9994;
	/** バージョン */
	private static final int VERSION = 1000;
	/** ヘッダのバイト数 */
	private static final int HEADER_BYTE = 100;

	// ヘッダの範囲
	private double minX, minY, minZ, minM;
	/**
	 * These header ranges come only from the constructor and are written as given; they are never
	 * recomputed from the added shapes.
	 */
	private double maxX, maxY, maxZ, maxM;

	// 属性
	private DBFWriter dbfWriter;

	// 形状 (Shape)
	private ArrayList<Shape> shapeList;

	// Z座標付きの形状を登録したか
	private boolean hasZ;

	/**
	 * 1レコードの形状　partsは各パートの先頭の点番号
	 */
	private static class Shape {
		int[] parts;
		double[] x;
		double[] y;
		/**
		 * z stays null for 2D shapes, and writeRecord then writes zeros for them. m is set only by
		 * the Z point overload.
		 */
		double[] z;
		double[] m;
	}

	/**
	 * 2次元の範囲で生成する
	 * @param fieldType DBFWriter.FIELD_TYPE_C等
	 * @param decimalPlace 小数桁数の配列が無いときの実数の小数桁数
	 * @param capacity レコード数の見込み
	 */
	public SHPWriter(double minX, double minY, double maxX, double maxY,
			int[] fieldType, String[] fieldName, int[] fieldLength, int[] decimalLength,
			int[] workAreaID, int[] mdxField, int decimalPlace, int capacity) {
		this(minX, minY, 0.0, SHPDef.MEASURE_VALUE_NO_DATA, maxX, maxY, 0.0, SHPDef.MEASURE_VALUE_NO_DATA,
				fieldType, fieldName, fieldLength, decimalLength, workAreaID, mdxField, decimalPlace, capacity);
	}

	/**
	 * Z、Mを含む範囲で生成する
	 */
	public SHPWriter(double minX, double minY, double minZ, double minM,
			double maxX, double maxY, double maxZ, double maxM,
			int[] fieldType, String[] fieldName, int[] fieldLength, int[] decimalLength,
			int[] workAreaID, int[] mdxField, int decimalPlace, int capacity) {
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.minM = minM;
		this.maxX = maxX;
		this.maxY = maxY;
		this.maxZ = maxZ;
		this.maxM = maxM;
		dbfWriter = new DBFWriter(fieldType, fieldName, fieldLength, decimalLength,
				workAreaID, mdxField, decimalPlace, capacity);
		shapeList = new ArrayList<Shape>(Math.max(capacity, 1));
	}

	//---------------------------------------------------------------
	// 登録
	//---------------------------------------------------------------

	private void add(Shape shape, Object[] values) {
		// Shapes and rows are added together only here, so their counts never drift apart.
		shapeList.add(shape);
		dbfWriter.addRecord(values);
	}

	private static Shape createShape(int count) {
		Shape shape = new Shape();
		// The new int array is all zero, so a one-part shape already has its part starting at
		// point 0.
		shape.parts = new int[count];
		return shape;
	}

	/**
	 * 複数パートの2次元のポリラインまたはポリゴン
	 */
	public void addPoly(Polyline2d[] polylines, Object[] values) {
		Shape shape = createShape(polylines.length);
		int n = 0;
		for (int i = 0; i < polylines.length; i++) {
			// Part offsets are running sums of the sizes. Parts of 3, 4 and 2 points give parts
			// {0, 3, 7} and 9 points in all.
			shape.parts[i] = n;
			n += polylines[i].size();
		}
		shape.x = new double[n];
		shape.y = new double[n];
		for (int i = 0; i < polylines.length; i++) {
			System.arraycopy(polylines[i].getX(), 0, shape.x, shape.parts[i], polylines[i].size());
			System.arraycopy(polylines[i].getY(), 0, shape.y, shape.parts[i], polylines[i].size());
		}
		add(shape, values);
	}

	/**
	 * 複数パートのZ座標付きのポリラインまたはポリゴン
	 */
	public void addPoly(Polyline3d[] polylines, Object[] values) {
		Shape shape = createShape(polylines.length);
		int n = 0;
		for (int i = 0; i < polylines.length; i++) {
			shape.parts[i] = n;
			n += polylines[i].size();
		}
		shape.x = new double[n];
		shape.y = new double[n];
		shape.z = new double[n];
		for (int i = 0; i < polylines.length; i++) {
			System.arraycopy(polylines[i].getX(), 0, shape.x, shape.parts[i], polylines[i].size());
			System.arraycopy(polylines[i].getY(), 0, shape.y, shape.parts[i], polylines[i].size());
			System.arraycopy(polylines[i].getZ(), 0, shape.z, shape.parts[i], polylines[i].size());
		}
		// Once set, hasZ stays true, so 2D shapes added before or after this one are written with
		// zero Z.
		hasZ = true;
		add(shape, values);
	}

	/**
	 * 1パートの2次元のポリゴン
	 */
	public void addPolygon(int n, double[] x, double[] y, Object[] values) {
		// A polygon is stored exactly like a polyline, with no closing point added. The shape type
		// chosen at write time decides which one it becomes.
		addPolyline(n, x, y, values);
	}

	/**
	 * 1パートの2次元のポリライン
	 */
	public void addPolyline(int n, double[] x, double[] y, Object[] values) {
		Shape shape = createShape(1);
		shape.x = new double[n];
		shape.y = new double[n];
		// Only the first n values are copied, so the input arrays may be longer than n.
		System.arraycopy(x, 0, shape.x, 0, n);
		System.arraycopy(y, 0, shape.y, 0, n);
		add(shape, values);
	}

	/**
	 * 2次元の点
	 */
	public void addPoint(double x, double y, Object[] values) {
		// A point has an empty parts array. For point types, writeRecord reads only x[0] and y[0].
		Shape shape = createShape(0);
		shape.x = new double[] {x};
		shape.y = new double[] {y};
		add(shape, values);
	}

	/**
	 * Z、M付きの点
	 */
	public void addPoint(double x, double y, double z, double m, Object[] values) {
		Shape shape = createShape(0);
		shape.x = new double[] {x};
		shape.y = new double[] {y};
		shape.z = new double[] {z};
		shape.m = new double[] {m};
		hasZ = true;
		add(shape, values);
	}

	/**
	 * 2次元のマルチポイント
	 */
	public void addMultiPoint(Polyline2d points, Object[] values) {
		Shape shape = createShape(0);
		shape.x = new double[points.size()];
		shape.y = new double[points.size()];
		System.arraycopy(points.getX(), 0, shape.x, 0, points.size());
		System.arraycopy(points.getY(), 0, shape.y, 0, points.size());
		add(shape, values);
	}

	//---------------------------------------------------------------
	// 書き出し
	//---------------------------------------------------------------

	/**
	 * ポリライン(isPolylineがtrue)またはポリゴンを書き出す　Z座標付きを登録していればZ型
	 * @param fileType 保存の報告に添える文字列(null可)
	 * @param desc 保存の報告に添える文字列(null可)
	 */
	public boolean writeShpPoly(boolean isPolyline, String path, String fileType, Reportable reportable, String desc) {
		int shapeType;
		if (isPolyline) {
			// hasZ reflects every shape added so far, so all add calls need to come before
			// writing.
			shapeType = hasZ ? SHPDef.SHAPE_TYPE_POLYLINE_Z : SHPDef.SHAPE_TYPE_POLYLINE_0;
		} else {
			shapeType = hasZ ? SHPDef.SHAPE_TYPE_POLYGON_Z : SHPDef.SHAPE_TYPE_POLYGON_0;
		}
		return write(shapeType, path, reportable, note(fileType, desc));
	}

	/**
	 * 点を書き出す　Z、M付きを登録していればPointZ
	 */
	public boolean writeShpPoint(String path, String fileType, Reportable reportable, String desc) {
		int shapeType = hasZ ? SHPDef.SHAPE_TYPE_POINT_Z : SHPDef.SHAPE_TYPE_POINT_0;
		return write(shapeType, path, reportable, note(fileType, desc));
	}

	/**
	 * マルチポイントを書き出す
	 */
	public boolean writeShpMultiPoint(String path, String fileType, Reportable reportable) {
		// Multipoints are always written in the 2D type, and the file type string alone becomes
		// the save note.
		return write(SHPDef.SHAPE_TYPE_MULTI_POINT_0, path, reportable, fileType);
	}

	/**
	 * Joins two optional labels with a space. If one is null or empty, it returns the other, which
	 * can be s1 even when that is null or empty.
	 */
	private static String note(String s0, String s1) {
		if (s0 == null || s0.length() == 0) {
			return s1;
		}
		if (s1 == null || s1.length() == 0) {
			return s0;
		}
		return s0 + " " + s1;
	}

	private boolean write(int shapeType, String path, Reportable reportable, String note) {
		int n = shapeList.size();
		int[] contentLength = new int[n];
		// Lengths are counted in 16-bit words. The 100-byte header is 50 words, and each record
		// adds a 4-word (8-byte) record header plus its content.
		int fileLength = HEADER_BYTE / 2;
		for (int i = 0; i < n; i++) {
			contentLength[i] = getContentLength(shapeType, shapeList.get(i));
			fileLength += 4 + contentLength[i];
		}
		String shxPath = StringUtil.getChangedExtension(path, "shx");
		String dbfPath = StringUtil.getChangedExtension(path, "dbf");
		// Both streams are closed by try-with-resources before the DBF is written. If writing them
		// fails, the method returns false and no .dbf is produced.
		try (DataOutputStream shp = open(path); DataOutputStream shx = open(shxPath)) {
			writeHeader(shapeType, fileLength, shp);
			// The index file is the 50-word header plus 4 words per record; for example, 3 records
			// give 62.
			writeHeader(shapeType, HEADER_BYTE / 2 + 4 * n, shx);
			int offset = HEADER_BYTE / 2;
			for (int i = 0; i < n; i++) {
				// Each index entry holds the record's offset and content length in words. The
				// offset starts at 50 and grows by 4 plus the content length, matching the
				// fileLength sum above.
				shx.writeInt(offset);
				shx.writeInt(contentLength[i]);
				// Record numbers in the main file start at 1.
				shp.writeInt(i + 1);
				shp.writeInt(contentLength[i]);
				writeRecord(shapeType, shapeList.get(i), shp);
				offset += 4 + contentLength[i];
			}
		} catch (IOException e) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, "ファイル" + path + "の保存に失敗しました");
			}
			return false;
		}
		// Attributes are written only after both geometry files succeed, and the save report is
		// sent only when all three files succeed.
		if (!dbfWriter.writeDbfFile(EncodingSet.ENCODING_WINDOWS_31J, dbfPath, reportable)) {
			return false;
		}
		if (reportable != null) {
			reportable.reportSave(new File(path), note);
		}
		return true;
	}

	private static DataOutputStream open(String path) throws IOException {
		return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
	}

	// ファイルヘッダ　ファイル長は16ビットワード数
	private void writeHeader(int shapeType, int fileLength, DataOutputStream out) throws IOException {
		// The file code, five unused ints and the file length are big-endian, which
		// DataOutputStream writes by default; everything after them is little-endian.
		out.writeInt(FILE_CODE);
		for (int i = 0; i < 5; i++) {
			out.writeInt(0);
		}
		out.writeInt(fileLength);
		Util.writeLittleEndian(VERSION, out);
		Util.writeLittleEndian(shapeType, out);
		Util.writeLittleEndian(minX, out);
		Util.writeLittleEndian(minY, out);
		Util.writeLittleEndian(maxX, out);
		Util.writeLittleEndian(maxY, out);
		// The Z and M ranges follow the XY box. The 2D constructor fills them with 0 and the
		// no-data measure.
		Util.writeLittleEndian(minZ, out);
		Util.writeLittleEndian(maxZ, out);
		Util.writeLittleEndian(minM, out);
		Util.writeLittleEndian(maxM, out);
	}

	// レコードの内容の16ビットワード数
	private static int getContentLength(int shapeType, Shape shape) {
		// Example: a PolylineZ with one part and 5 points takes 22 + 2 + 40 = 64 words, plus 2 ×
		// (8 + 20) = 56, giving 120 words.
		int n = shape.x.length;
		switch (shapeType) {
		case SHPDef.SHAPE_TYPE_POINT_0:
			// 10 words are the 4-byte type plus two 8-byte doubles; the 18 words of PointZ add Z
			// and M.
			return 10;
		case SHPDef.SHAPE_TYPE_POINT_Z:
			return 18;
		case SHPDef.SHAPE_TYPE_MULTI_POINT_0:
			// 20 words cover the type, box and point count (40 bytes), and each point adds 8
			// words.
			return 20 + 8 * n;
		default:
			// 22 words cover the type, box, part count and point count (44 bytes). Each part index
			// adds 2 words and each XY pair adds 8.
			int words = 22 + 2 * shape.parts.length + 8 * n;
			if (SHPDef.is3DShapeFile(shapeType)) {
				// Z範囲とZ、M範囲とM
				words += 2 * (8 + 4 * n);
			}
			return words;
		}
	}

	private static void writeRecord(int shapeType, Shape shape, DataOutputStream out) throws IOException {
		Util.writeLittleEndian(shapeType, out);
		int n = shape.x.length;
		// The order and size of the writes here must match getContentLength, or the offsets in the
		// index file go wrong.
		if (shapeType == SHPDef.SHAPE_TYPE_POINT_0 || shapeType == SHPDef.SHAPE_TYPE_POINT_Z) {
			Util.writeLittleEndian(shape.x[0], out);
			Util.writeLittleEndian(shape.y[0], out);
			if (shapeType == SHPDef.SHAPE_TYPE_POINT_Z) {
				// A PointZ record made from a 2D point gets Z 0 and the no-data measure.
				Util.writeLittleEndian((shape.z != null) ? shape.z[0] : 0.0, out);
				Util.writeLittleEndian((shape.m != null) ? shape.m[0] : SHPDef.MEASURE_VALUE_NO_DATA, out);
			}
			return;
		}
		writeBox(shape.x, shape.y, out);
		// Multipoints have no part list, so both the part count and the part indices are left out.
		if (shapeType != SHPDef.SHAPE_TYPE_MULTI_POINT_0) {
			Util.writeLittleEndian(shape.parts.length, out);
		}
		Util.writeLittleEndian(n, out);
		if (shapeType != SHPDef.SHAPE_TYPE_MULTI_POINT_0) {
			for (int i = 0; i < shape.parts.length; i++) {
				Util.writeLittleEndian(shape.parts[i], out);
			}
		}
		for (int i = 0; i < n; i++) {
			Util.writeLittleEndian(shape.x[i], out);
			Util.writeLittleEndian(shape.y[i], out);
		}
		if (SHPDef.is3DShapeFile(shapeType)) {
			// A 2D shape in a Z file gets an all-zero Z array, so its Z range is written as 0 to
			// 0.
			double[] z = (shape.z != null) ? shape.z : new double[n];
			writeRange(z, out);
			for (int i = 0; i < n; i++) {
				Util.writeLittleEndian(z[i], out);
			}
			// Poly records never store measures: both the M range and every M value are the
			// no-data measure.
			Util.writeLittleEndian(SHPDef.MEASURE_VALUE_NO_DATA, out);
			Util.writeLittleEndian(SHPDef.MEASURE_VALUE_NO_DATA, out);
			for (int i = 0; i < n; i++) {
				Util.writeLittleEndian(SHPDef.MEASURE_VALUE_NO_DATA, out);
			}
		}
	}

	// レコードの範囲 Xmin,Ymin,Xmax,Ymax
	private static void writeBox(double[] x, double[] y, DataOutputStream out) throws IOException {
		// Starting from the extreme doubles lets the first point set both ends of the box.
		double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE;
		double x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
		for (int i = 0; i < x.length; i++) {
			x0 = Math.min(x0, x[i]);
			y0 = Math.min(y0, y[i]);
			x1 = Math.max(x1, x[i]);
			y1 = Math.max(y1, y[i]);
		}
		// With no points the box would stay inverted at the extreme values, so it is written as
		// zeros instead.
		if (x.length == 0) {
			x0 = y0 = x1 = y1 = 0.0;
		}
		Util.writeLittleEndian(x0, out);
		Util.writeLittleEndian(y0, out);
		Util.writeLittleEndian(x1, out);
		Util.writeLittleEndian(y1, out);
	}

	/**
	 * Does the same min/max scan as writeBox for one coordinate; an empty array is written as 0 to
	 * 0.
	 */
	private static void writeRange(double[] v, DataOutputStream out) throws IOException {
		double v0 = Double.MAX_VALUE, v1 = -Double.MAX_VALUE;
		for (int i = 0; i < v.length; i++) {
			v0 = Math.min(v0, v[i]);
			v1 = Math.max(v1, v[i]);
		}
		if (v.length == 0) {
			v0 = v1 = 0.0;
		}
		Util.writeLittleEndian(v0, out);
		Util.writeLittleEndian(v1, out);
	}
}
