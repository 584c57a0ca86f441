/*
 * Round-trips shapefiles and DBF tables through SHPWriteUtil, DBFWriter, SHPReader and DBFReader.
 * The helpers build polylines and records that own their shapes. Some tests then patch the written
 * bytes directly: the .shp header bounds, a record turned into a Null shape with its .shx entry,
 * and the DBF header lengths. Other tests check that records marked deleted after reading are left
 * out of GeoJSON output and of distinct field values.
 */
package ixdefen.file.shp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.SimpleReport;

/**
 * テストで作ったポリラインZと属性を SHPWriteUtil(SHPWriter) でシェープファイルに書き、
 * SHPReader で読み戻すと同じ内容になることを確かめる。
 */
public class SHPWriteReadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Takes flat x, y, z triples; the argument count must be a multiple of three, or the last loop
	 * step reads past the array.
	 */
	private static Polyline3d line(double... xyz) {
		Polyline3d polyline3d = new Polyline3d(xyz.length / 3);
		for (int i = 0; i < xyz.length; i += 3) {
			polyline3d.add(xyz[i], xyz[i + 1], xyz[i + 2]);
		}
		return polyline3d;
	}

	/**
	 * Each part is built with the record as its owner and attached before the record is added to
	 * the data, so the record carries all its parts and both attributes when written.
	 */
	private static SHPRecord addRecord(SHPData data, String name, int lanes, Polyline3d... parts) {
		SHPRecord record = data.createNewRecord();
		record.setAttributeString("NAME", name);
		record.setAttributeInt("LANES", lanes);
		for (int i = 0; i < parts.length; i++) {
			record.addElement(new SHPPolyline(parts[i], true, false, record));
		}
		data.addRecord(record);
		return record;
	}

	@Test
	public void polylineZWithAttributesIsReadBackUnchanged() {
		File file = new File(folder.getRoot(), "road.shp");
		SimpleReport report = new SimpleReport();
		// NAME is a character field 10 wide and LANES a numeric field 4 wide, both with 0
		// decimals.
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYLINE_Z, file.getName(), file.getAbsolutePath(),
				new String[] {"NAME", "LANES"}, new char[] {'C', 'N'}, new int[] {10, 4}, new int[] {0, 0},
				null, null, report);
		// The second record has two parts, of two and three vertices, so the multi-part layout is
		// checked as well.
		Polyline3d[][] parts = {
			{line(100.0, 200.0, 10.5, 150.25, 260.0, 11.0, 180.0, 240.75, 12.25)},
			{line(-5.0, -6.0, 1.0, -7.5, -8.0, 2.0), line(0.0, 0.0, 3.0, 1.0, 2.0, 4.0, 3.0, 5.0, 6.0)},
		};
		// The first name is non-ASCII text, so the attribute encoding is part of the round trip.
		addRecord(data, "国道1号", 4, parts[0]);
		addRecord(data, "ROAD-B", 2, parts[1]);

		assertTrue(SHPWriteUtil.writeShpFile(data, file, report, null, false));

		SHPData read = new SHPReader().readShpFile(file.getAbsolutePath(), "road", null, null, report, false, null);
		assertNotNull(read);
		assertEquals(SHPDef.SHAPE_TYPE_POLYLINE_Z, read.getShapeType());
		SHPRecord[] records = read.getRecordArrayAlive();
		assertEquals(2, records.length);
		String[][] attributes = {{"国道1号", "4"}, {"ROAD-B", "2"}};
		for (int i = 0; i < records.length; i++) {
			assertEquals(attributes[i][0], records[i].getAttributeString("NAME"));
			// Numeric fields come back padded to their width, so they are trimmed before
			// comparing.
			assertEquals(attributes[i][1], records[i].getAttributeString("LANES").trim());
			SHPPolyline[] polylines = records[i].getShpPolylineAlive();
			assertEquals(parts[i].length, polylines.length);
			for (int j = 0; j < polylines.length; j++) {
				int n = parts[i][j].size();
				assertEquals(n, polylines[j].getCount());
				// The arrays are cut to the vertex count n, so spare array entries do not affect
				// the check. A delta of 0.0 demands exact doubles.
				assertArrayEquals(trim(parts[i][j].getX(), n), trim(polylines[j].getX(), n), 0.0);
				assertArrayEquals(trim(parts[i][j].getY(), n), trim(polylines[j].getY(), n), 0.0);
				assertArrayEquals(trim(parts[i][j].getZ(), n), trim(polylines[j].getZ(), n), 0.0);
			}
		}
	}

	@Test
	public void pointZWithoutHeightsKeepsItsXYBoundingBox() throws Exception {
		File file = new File(folder.getRoot(), "check.shp");
		SimpleReport report = new SimpleReport();
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POINT_Z, file.getName(), file.getAbsolutePath(),
				new String[] {"NAME"}, new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, report);
		for (double[] xy : new double[][] {{20.0, 0.0}, {25.0, 5.0}}) {
			SHPRecord record = data.createNewRecord();
			record.setAttributeString("NAME", "P");
			// The -999 height goes with a test that checks only the XY box, not Z.
			record.addElement(new SHPPoint(xy[0], xy[1], -999.0, true, true, record));
			data.addRecord(record);
		}

		assertTrue(SHPWriteUtil.writeShpFile(data, file, report, null, false));

		// ヘッダの外接矩形 Xmin, Ymin, Xmax, Ymax (リトルエンディアン)
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// In the .shp header, bytes 36 to 67 hold Xmin, Ymin, Xmax and Ymax. The two points (20,
		// 0) and (25, 5) give {20, 0, 25, 5}.
		assertArrayEquals(new double[] {20.0, 0.0, 25.0, 5.0},
				new double[] {header.getDouble(36), header.getDouble(44), header.getDouble(52), header.getDouble(60)}, 0.0);
	}

	@Test
	public void pointAfterANullShapeIsReadFromItsOwnRecord() throws Exception {
		File file = new File(folder.getRoot(), "pnt.shp");
		SimpleReport report = new SimpleReport();
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POINT_0, file.getName(), file.getAbsolutePath(),
				new String[] {"NAME"}, new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, report);
		for (int i = 1; i <= 3; i++) {
			SHPRecord record = data.createNewRecord();
			record.setAttributeString("NAME", "P" + i);
			record.addElement(new SHPPoint(10.0 * i, 20.0 * i, -999.0, true, false, record));
			data.addRecord(record);
		}
		assertTrue(SHPWriteUtil.writeShpFile(data, file, report, null, false));

		// 2番目のレコード(28バイト)をNullシェープ(12バイト)に置き換え、.shxのオフセットと長さも合わせる
		byte[] shp = Files.readAllBytes(file.toPath());
		ByteBuffer out = ByteBuffer.allocate(shp.length - 16);
		// The 100-byte header and the first 28-byte point record are kept. Then record number 2
		// and content length 2 words are written big-endian, followed by shape type 0
		// little-endian: a 12-byte Null record.
		out.put(shp, 0, 128).putInt(2).putInt(2).order(ByteOrder.LITTLE_ENDIAN).putInt(0);
		// The third record is copied as it was. The file length at offset 24 is in 16-bit words:
		// (184 - 16) / 2 = 84.
		out.put(shp, 156, 28).order(ByteOrder.BIG_ENDIAN).putInt(24, out.capacity() / 2);
		Files.write(file.toPath(), out.array());
		File shx = new File(folder.getRoot(), "pnt.shx");
		ByteBuffer index = ByteBuffer.wrap(Files.readAllBytes(shx.toPath()));
		// The .shx entries are 8 bytes from offset 100, so 112 is record 2's length and 116 is
		// record 3's offset. The new offset is 70 words, which is 140 bytes = 128 + 12. The
		// default big-endian order matches the index.
		index.putInt(112, 2).putInt(116, 70);
		Files.write(shx.toPath(), index.array());

		SHPData read = new SHPReader().readShpFile(file.getAbsolutePath(), "pnt", null, null, report, false, null);
		SHPRecord[] records = read.getRecordArrayAlive();
		// The Null record gives no live record, so only P1 and P3 remain. P3 must have been read
		// from its own offset to get (30, 60).
		assertEquals(2, records.length);
		assertEquals("P3", records[1].getAttributeString("NAME").trim());
		SHPPoint point = records[1].getShpPointAlive()[0];
		assertArrayEquals(new double[] {30.0, 60.0}, new double[] {point.getCoordX(), point.getCoordY()}, 0.0);
	}

	@Test
	public void realFieldsAreWrittenAsTheyAreSized() {
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYLINE_Z, "a.shp", "a.shp", new String[] {"ALTI"},
				new char[] {'F'}, new int[] {8}, new int[] {2}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		record.setAttributeDouble(0, 20.25);
		// A width of 8 with 2 decimals keeps 20.25 exactly, padded with spaces.
		assertEquals("20.25", record.getAttributeString(0).trim());
		// 長さを決めずに実数を渡すと、その値が入る長さになる
		DBFWriter writer = new DBFWriter(new int[] {DBFWriter.FIELD_TYPE_F}, new String[] {"BUILD"}, null,
				new int[] {4}, null, null, 4, 1);
		assertTrue(writer.addRecord(new Object[] {0.1562}));
		File dbf = new File(folder.getRoot(), "b.dbf");
		assertTrue(writer.writeDbfFile("MS932", dbf.getAbsolutePath(), new SimpleReport()));
		DBFData read = new DBFReader().readDbfFile(dbf.getAbsolutePath(), false, null, new SimpleReport(), false, null);
		// The value is read back with all four decimals, so the written field was wide enough for
		// it.
		assertEquals("0.1562", read.getAttributeString(0, 0).trim());
	}

	/** 道路 ROAD-A, ROAD-B, ROAD-C の3レコードを road.shp に書いて読み戻す */
	private SHPData writeAndReadThreeRoads(SimpleReport report) {
		File file = new File(folder.getRoot(), "road.shp");
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYLINE_Z, file.getName(), file.getAbsolutePath(),
				new String[] {"NAME", "LANES"}, new char[] {'C', 'N'}, new int[] {10, 4}, new int[] {0, 0},
				null, null, report);
		addRecord(data, "ROAD-A", 1, line(0.0, 0.0, 1.0, 1.0, 1.0, 1.0));
		addRecord(data, "ROAD-B", 2, line(2.0, 0.0, 1.0, 3.0, 1.0, 1.0));
		addRecord(data, "ROAD-C", 3, line(4.0, 0.0, 1.0, 5.0, 1.0, 1.0));
		assertTrue(SHPWriteUtil.writeShpFile(data, file, report, null, false));
		return new SHPReader().readShpFile(file.getAbsolutePath(), "road", null, null, report, false, null);
	}

	@Test
	public void geojsonKeepsAttributesOfRecordsAfterADeletedOne() throws Exception {
		SimpleReport report = new SimpleReport();
		SHPData read = writeAndReadThreeRoads(report);

		// 2番目のレコードを削除すると、3番目のフィーチャーは3番目のレコードの属性になる
		read.getRecordArrayAlive()[1].setDeleted(true);
		File json = new File(folder.getRoot(), "road.geojson");
		// The expected 2 matches the records still live after the deletion.
		assertEquals(2, read.writeGeojson0(null, 0, json, null, report, true));
		String text = new String(Files.readAllBytes(json.toPath()), "UTF-8");
		assertTrue(text.contains("ROAD-C"));
		assertFalse(text.contains("ROAD-B"));
	}

	@Test
	public void distinctValuesComeFromRecordsLeftAfterDeletion() {
		SHPData read = writeAndReadThreeRoads(new SimpleReport());

		read.getRecordArrayAlive()[1].setDeleted(true);
		// The deleted ROAD-B is left out, and the remaining values keep their record order.
		assertArrayEquals(new String[] {"ROAD-A", "ROAD-C"}, SHPRecordUtil.getFieldValueWithoutDuplicatin("NAME", read));
	}

	@Test
	public void textOver254BytesKeepsRecordLengthOfHeader() throws Exception {
		// 長さを決めずに254バイトを超える文字列を渡すと、幅は254に切り詰められる
		DBFWriter writer = new DBFWriter(new int[] {DBFWriter.FIELD_TYPE_C, DBFWriter.FIELD_TYPE_N},
				new String[] {"NOTE", "NO"}, null, null, null, null, 0, 2);
		StringBuilder note = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			note.append('a');
		}
		// The 300-character note is longer than the 254-byte field limit.
		assertTrue(writer.addRecord(new Object[] {note.toString(), 1}));
		assertTrue(writer.addRecord(new Object[] {"b", 2}));
		File dbf = new File(folder.getRoot(), "c.dbf");
		assertTrue(writer.writeDbfFile("MS932", dbf.getAbsolutePath(), new SimpleReport()));
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// 削除フラグ1 + 254 + 1 バイト。ヘッダ、2レコード、終端の0x1Aでファイルの長さになる
		assertEquals(256, header.getShort(10));
		// Offset 8 holds the header length. A record length that disagreed with the data written
		// would make this total wrong.
		assertEquals(header.getShort(8) + 2 * 256 + 1, dbf.length());
	}

	/**
	 * Throws if n is greater than values.length.
	 */
	private static double[] trim(double[] values, int n) {
		double[] result = new double[n];
		System.arraycopy(values, 0, result, 0, n);
		return result;
	}
}
