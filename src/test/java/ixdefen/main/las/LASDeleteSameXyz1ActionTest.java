package ixdefen.main.las;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASReaderUtil;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * LASの同じXYZ点を削除(参照はCSV): 参照のCSVは X(測量座標)=北、Y(測量座標)=東 の列で読む。
 */
public class LASDeleteSameXyz1ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** LAS 1.2、点の形式0、尺度0.01、オフセット0 のファイルを書く(x=東、y=北) */
	static void writeLas(File file, double[][] points) throws Exception {
		ByteBuffer buffer = ByteBuffer.allocate(227 + 20 * points.length).order(ByteOrder.LITTLE_ENDIAN);
		buffer.put("LASF".getBytes("US-ASCII"));
		buffer.putShort((short)0).putShort((short)0).putInt(0).putShort((short)0).putShort((short)0).put(new byte[8]);
		buffer.put((byte)1).put((byte)2).put(new byte[32]).put(new byte[32]);
		buffer.putShort((short)1).putShort((short)2024).putShort((short)227).putInt(227).putInt(0);
		buffer.put((byte)0).putShort((short)20).putInt(points.length);
		buffer.putInt(points.length).putInt(0).putInt(0).putInt(0).putInt(0);
		buffer.putDouble(0.01).putDouble(0.01).putDouble(0.01);
		buffer.putDouble(0.0).putDouble(0.0).putDouble(0.0);
		double[] max = {-1e300, -1e300, -1e300};
		double[] min = {1e300, 1e300, 1e300};
		for (double[] p : points) {
			for (int i = 0; i < 3; i++) {
				max[i] = Math.max(max[i], p[i]);
				min[i] = Math.min(min[i], p[i]);
			}
		}
		buffer.putDouble(max[0]).putDouble(min[0]).putDouble(max[1]).putDouble(min[1]).putDouble(max[2]).putDouble(min[2]);
		for (double[] p : points) {
			buffer.putInt((int)Math.round(p[0] / 0.01)).putInt((int)Math.round(p[1] / 0.01)).putInt((int)Math.round(p[2] / 0.01));
			buffer.putShort((short)100).put((byte)0x09).put((byte)2).put((byte)0).put((byte)0).putShort((short)1);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(buffer.array());
		}
	}

	private static JComboBox<String> column(int index) {
		JComboBox<String> comboBox = new JComboBox<String>(new String[] {"1列目", "2列目", "3列目"});
		comboBox.setSelectedIndex(index);
		return comboBox;
	}

	@Test
	public void pointsOfTheReferenceCsvAreSplitOff() throws Exception {
		File las = folder.newFile("a.las");
		writeLas(las, new double[][] {{1000, 2000, 10}, {1001, 2002, 11}, {1003, 2001, 12}, {1004, 2004, 13}, {1002, 2003, 14}});
		// 北、東、標高の順
		File csv = folder.newFile("ref.csv");
		Files.write(csv.toPath(), Arrays.asList("X,Y,Z", "2002,1001,11", "2004,1004,13"));
		File keep = folder.newFolder("keep");
		File same = folder.newFolder("same");

		LASDeleteSameXyz1Action action = new LASDeleteSameXyz1Action(false, ActionTestUtil.mediator());
		JRadioButton headerRow01 = new JRadioButton("1", true);
		ActionTestUtil.set(action, "lasDeleteSameXyz1Dialog", ActionTestUtil.dialog(LASDeleteSameXyz1Dialog.class,
				"jComboBoxCoordXYX", column(0), "jComboBoxCoordXYY", column(1), "jComboBoxCoordXYZ", column(2),
				"jRadioButtonHeaderRow00", new JRadioButton("0"), "jRadioButtonHeaderRow01", headerRow01,
				"jRadioButtonProcessDeleteSame", new JRadioButton("", true), "jRadioButtonProcessDeleteSphere", new JRadioButton(),
				"jRadioButtonGenerationSoftwareOpen", new JRadioButton()));
		action.process03(new File[] {las}, new File[] {csv}, keep, same, new CheckInfo(10), new CheckInfo(10));

		assertEquals(3, LASReaderUtil.readLasFile(new File(keep, "a.las"), null, new SimpleReport(), false, null).getPointSize());
		assertEquals(2, LASReaderUtil.readLasFile(new File(same, "a.las"), null, new SimpleReport(), false, null).getPointSize());
	}
}
