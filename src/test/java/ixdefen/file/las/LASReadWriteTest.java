/*
 * Builds ASPRS LAS 1.2 files byte by byte, reads them with LASReaderUtil.readLasFile and writes
 * them back with LASWriter.saveLasFile1. At each step it checks that the five POINTS survive.
 * writeLas12 produces every input file, and assertPoints compares any LASData with POINTS to
 * within 1e-9. The third test writes format 1 records with GPS times, so that converting them to a
 * colour format can be checked.
 */
package ixdefen.file.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.SimpleReport;

/**
 * ASPRS LAS 1.2(点の形式0)のファイルを作って読み、LASWriterで書き戻して読み直す
 */
public class LASReadWriteTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 点(X, Y, Z)。尺度0.01、オフセット(1000, 2000, 0) */
	private static final double[][] POINTS = {
		{1000.00, 2000.00, 10.25}, {1010.50, 2000.00, 11.00}, {1010.50, 2010.75, 12.50}, {1000.00, 2010.75, 9.75}, {1005.00, 2005.00, 15.00},
	};

	@Test
	public void readsWrittenFileAndWritesItBack() throws Exception {
		File fileIn = folder.newFile("in.las");
		writeLas12(fileIn);

		// A coordinate such as 1010.50 is stored as round((1010.50 − 1000) / 0.01) = 1050 and must
		// come back as 1010.50 through the scale and the offset.
		LASData lasData = LASReaderUtil.readLasFile(fileIn, null, new SimpleReport(), false, null);
		assertPoints(lasData);
		Rect3d rect3d = lasData.getRect3d();
		assertEquals(1000.0, rect3d.minX, 1e-9);
		assertEquals(2010.75, rect3d.maxY, 1e-9);
		assertEquals(15.0, rect3d.maxZ, 1e-9);

		// 図郭は左辺・下辺を含み、右辺・上辺を含まない
		ArrayList<LASPoint> list = new ArrayList<LASPoint>();
		// With the left and bottom edges included and the right and top edges excluded, only
		// (1000, 2000) and (1005, 2005) are collected; the other three points touch x 1010.5 or y
		// 2010.75.
		assertEquals(2, lasData.getLasPointSheet(new Rect2d(1000.0, 2000.0, 1010.5, 2010.75), list));

		File fileOut = new File(folder.getRoot(), "out.las");
		int count = new LASWriter().saveLasFile1(lasData.getLasHeader(), lasData.getLasPoint(),
				null, 0, 0, null, fileOut, false, null);
		// The returned count must equal the number of input points before the output file is read
		// and compared.
		assertEquals(POINTS.length, count);
		assertPoints(LASReaderUtil.readLasFile(fileOut, null, new SimpleReport(), false, null));
	}

	/** 入力のヘッダを渡し、座標から作った(ヘッダのない)点を書く(LASをLASに変換) */
	@Test
	public void writesPointsMadeFromCoordinatesWithTheInputHeader() throws Exception {
		File fileIn = folder.newFile("in.las");
		writeLas12(fileIn);
		LASData lasData = LASReaderUtil.readLasFile(fileIn, null, new SimpleReport(), false, null);
		// The type is fully qualified because no Point3d is imported in this file.
		org.jogamp.vecmath.Point3d[] point3d = new org.jogamp.vecmath.Point3d[POINTS.length];
		for (int i = 0; i < POINTS.length; i++) {
			point3d[i] = new org.jogamp.vecmath.Point3d(POINTS[i]);
		}
		File fileOut = new File(folder.getRoot(), "out.las");
		// Only the coordinates come from POINTS; the header passed is the one read from the input
		// file.
		int count = new LASWriter().saveLasFile1(lasData.getLasHeader(), LASPointUtil.createLasPoint(point3d, 0),
				null, 0, 0, null, fileOut, false, null);
		assertEquals(POINTS.length, count);
		assertPoints(LASReaderUtil.readLasFile(fileOut, null, new SimpleReport(), false, null));
	}

	/** GPS時刻のある点の形式1を色付きの形式にして書き戻しても、GPS時刻が残る */
	@Test
	public void colourFormatForFormat1KeepsGpsTime() throws Exception {
		File fileIn = folder.newFile("in.las");
		writeLas12(fileIn, 1);
		LASData lasData = LASReaderUtil.readLasFile(fileIn, null, new SimpleReport(), false, null);
		// Asks LASHeaderUtil for the colour-carrying format that matches format 1, and passes it
		// as the output format.
		int pointDataFormatID = LASHeaderUtil.getPointDataFormatIdWithColor(lasData.getLasHeader().getPointDataFormatID1(), null);
		File fileOut = new File(folder.getRoot(), "out.las");
		new LASWriter().saveLasFile1(lasData.getLasHeader(), lasData.getLasPoint(),
				null, 0, pointDataFormatID, null, fileOut, false, null);
		LASPoint[] lasPoint = LASReaderUtil.readLasFile(fileOut, null, new SimpleReport(), false, null).getLasPoint();
		for (int i = 0; i < POINTS.length; i++) {
			// Each record was written with GPS time 5000.25 + i, so the fifth point must read
			// 5004.25.
			assertEquals(5000.25 + i, lasPoint[i].getGPSTimes(), 1e-9);
		}
	}

	private static void assertPoints(LASData lasData) {
		assertNotNull(lasData);
		assertEquals(POINTS.length, lasData.getPointSize());
		LASPoint[] lasPoint = lasData.getLasPoint();
		for (int i = 0; i < POINTS.length; i++) {
			assertEquals(POINTS[i][0], lasPoint[i].x, 1e-9);
			assertEquals(POINTS[i][1], lasPoint[i].y, 1e-9);
			assertEquals(POINTS[i][2], lasPoint[i].z, 1e-9);
		}
	}

	/**
	 * LAS 1.2 の公開ヘッダ(227バイト)と点の形式0(20バイト)の記録を書く
	 */
	private static void writeLas12(File file) throws Exception {
		writeLas12(file, 0);
	}

	/** 点の形式0(20バイト)か、GPS時刻を足した形式1(28バイト)で書く */
	private static void writeLas12(File file, int pointDataFormatID) throws Exception {
		// A format 0 record is 20 bytes: three 4-byte integers for X, Y and Z, then 8 bytes of
		// intensity, return flags, classification, scan angle, user data and point source ID;
		// format 1 adds an 8-byte GPS time.
		int recordLength = (pointDataFormatID == 1) ? 28 : 20;
		// The header is 227 bytes with no variable-length records, so five format 0 points make
		// 227 + 5 × 20 = 327 bytes; LAS is little-endian throughout.
		ByteBuffer buffer = ByteBuffer.allocate(227 + recordLength * POINTS.length).order(ByteOrder.LITTLE_ENDIAN);
		// The file signature, then file source ID, global encoding and a zeroed 16-byte project
		// GUID.
		buffer.put("LASF".getBytes("US-ASCII"));
		buffer.putShort((short)0).putShort((short)0).putInt(0).putShort((short)0).putShort((short)0).put(new byte[8]);
		// Version 1.2, then blank 32-byte system identifier and generating software fields.
		buffer.put((byte)1).put((byte)2).put(new byte[32]).put(new byte[32]);
		// The creation day and year, a header size of 227, a point data offset of 227, and zero
		// variable-length records.
		buffer.putShort((short)1).putShort((short)2024).putShort((short)227).putInt(227).putInt(0);
		buffer.put((byte)pointDataFormatID).putShort((short)recordLength).putInt(POINTS.length);
		// Points by return: all five points count as first returns, and the other four counts are
		// zero.
		buffer.putInt(POINTS.length).putInt(0).putInt(0).putInt(0).putInt(0);
		// Scale factors of 0.01 for X, Y and Z, then offsets (1000, 2000, 0); the point loop below
		// must use the same values.
		buffer.putDouble(0.01).putDouble(0.01).putDouble(0.01);
		buffer.putDouble(1000.0).putDouble(2000.0).putDouble(0.0);
		// Bounds in LAS order: max X, min X, max Y, min Y, max Z, min Z, matching the extremes of
		// POINTS.
		buffer.putDouble(1010.5).putDouble(1000.0).putDouble(2010.75).putDouble(2000.0).putDouble(15.0).putDouble(9.75);
		for (int i = 0; i < POINTS.length; i++) {
			double[] p = POINTS[i];
			// Y 2010.75 is stored as 1075 and Z 10.25 as 1025; rounding guards against a floating
			// division that lands just below the whole number.
			buffer.putInt((int)Math.round((p[0] - 1000.0) / 0.01));
			buffer.putInt((int)Math.round((p[1] - 2000.0) / 0.01));
			buffer.putInt((int)Math.round(p[2] / 0.01));
			// Every point gets the same attribute bytes; only the coordinates and the GPS time
			// differ between points.
			buffer.putShort((short)100).put((byte)0x09).put((byte)2).put((byte)0).put((byte)0).putShort((short)1);
			if (pointDataFormatID == 1) {
				buffer.putDouble(5000.25 + i);
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The backing array is exactly the size allocated above, so writing all of it writes
			// the whole file.
			out.write(buffer.array());
		}
	}
}
