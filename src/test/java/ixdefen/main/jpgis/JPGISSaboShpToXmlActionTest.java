/*
 * Writes a two-square polygon shapefile of Sabo designated areas and a one-point shapefile of
 * markers to a temporary folder. It reads them back through SHPReadUtil and passes both to the
 * action's process04 step. The test then checks that the marker's XML element refers to the square
 * that contains it. The dialog is built reflectively with empty or default fields, and the table
 * object is created through a private constructor.
 */
package ixdefen.main.jpgis;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVShpXmlTable0;
import ixdefen.file.csv.CSVShpXmlTable1;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 砂防のシェープファイルからXMLへ変換: 標柱が参照する砂防指定地。
 */
public class JPGISSaboShpToXmlActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void hyochuRefersToTheShiteichiThatHoldsIt() throws Exception {
		// 砂防指定地2つ(0..10 と 20..30 の正方形)、標柱は2つ目の中
		File shiteichi = new File(folder.getRoot(), "A01_SaboShiteichi.shp");
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, shiteichi.getName(), shiteichi.getPath(), new String[] {"ID"},
				new char[] {'N'}, new int[] {5}, new int[] {0}, null, null, new SimpleReport());
		// The values 0 and 20 give the squares 0..10 and 20..30; each ring repeats its first
		// vertex so it is closed.
		for (double min : new double[] {0.0, 20.0}) {
			SHPRecord record = data.createNewRecord();
			Polyline3d ring = new Polyline3d(5);
			ring.add(min, min, 0.0);
			ring.add(min, min + 10.0, 0.0);
			ring.add(min + 10.0, min + 10.0, 0.0);
			ring.add(min + 10.0, min, 0.0);
			ring.add(min, min, 0.0);
			record.addElement(new SHPPolyline(ring, false, true, record));
			data.addRecord(record);
		}
		// The data is written to disk and read back below, so process04 receives files parsed the
		// same way as real input.
		SHPWriteUtil.writeShpFile(data, shiteichi, new SimpleReport(), null, false);
		File hyochu = new File(folder.getRoot(), "A01_Hyochu.shp");
		SHPData points = new SHPData(SHPDef.SHAPE_TYPE_POINT_0, hyochu.getName(), hyochu.getPath(), new String[] {"ID"},
				new char[] {'N'}, new int[] {5}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord point = points.createNewRecord();
		// (25, 25) lies inside the second square only, not on any edge.
		point.addElement(new SHPPoint(25.0, 25.0, 0.0, false, true, point));
		points.addRecord(point);
		SHPWriteUtil.writeShpFile(points, hyochu, new SimpleReport(), null, false);

		JPGISSaboShpToXmlAction action = new JPGISSaboShpToXmlAction(ActionTestUtil.mediator());
		ActionTestUtil.set(action, "jpgisSaboShpToXmlDialog", ActionTestUtil.dialog(JPGISSaboShpToXmlDialog.class,
				"jTextAreaGI", new JTextArea(), "jTextFieldToolName", new JTextField(), "jTextFieldToolVersion", new JTextField(),
				"jComboBoxEncoding", new JComboBox<String>(new String[] {"UTF-8"}), "jTextFieldCitationDate0", new JTextField(),
				"jTextFieldCitationTitle1", new JTextField(), "jTextFieldCitationDate1", new JTextField(),
				"jComboBoxSystemNumber", new JComboBox<String>(), "jTextFieldTimeAttrDef", new JTextField()));
		// The constructor taking a CSVShpXmlTable1 array is not public, so it is opened by
		// reflection and given an empty array.
		Constructor<CSVShpXmlTable0> constructor = CSVShpXmlTable0.class.getDeclaredConstructor(CSVShpXmlTable1[].class);
		constructor.setAccessible(true);
		StringWriter xml = new StringWriter();
		// The array order is area file then marker file, and the two CSVData slots are left null.
		ActionTestUtil.call(action, "process04", new SHPData[] {SHPReadUtil.readShapeFile(shiteichi, new SimpleReport(), null),
				SHPReadUtil.readShapeFile(hyochu, new SimpleReport(), null)}, new CSVData[2],
				constructor.newInstance((Object) new CSVShpXmlTable1[0]), new PrintWriter(xml), new CheckInfo(10));
		// SA002 is the expected id of the second square, the one that holds (25, 25); the whole
		// XML is the failure message so a mismatch shows what was written.
		assertTrue(xml.toString(), xml.toString().contains("<shiteichi idref=\"SA002\"/>"));
	}
}
