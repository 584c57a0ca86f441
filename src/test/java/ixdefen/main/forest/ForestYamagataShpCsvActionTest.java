/*
 * Runs the private process4 for one record and captures only the forest-move SLK stream to check
 * how compartment numbers are written. The dialog is replaced by one that holds only the data-type
 * radio buttons, with the 2012 type chosen. The other three streams write into a buffer that is
 * thrown away.
 */
package ixdefen.main.forest;

import static ixdefen.main.forest.ForestPolygonJobsTest.polygons;
import static ixdefen.main.forest.ForestPolygonJobsTest.rect;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JRadioButton;

import org.junit.Test;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * 山形県施業SHP-CSV: 森林移動のSLKは、ゼロ詰めしない整数でない値を文字のまま書く。
 */
public class ForestYamagataShpCsvActionTest {

	@Test
	public void forestMoveSlkKeepsASubCompartmentWithLetters() throws Exception {
		SHPData shpData = polygons("市町村", "林班", "小班", "施業番号", "枝番");
		// 小班 12イ is not an integer, while 林班 5 is.
		SHPRecord record = rect(shpData, 0, 0, 10, 10, "201", "5", "12イ", "3", "1");
		ForestYamagataShpCsvAction action = new ForestYamagataShpCsvAction(ActionTestUtil.mediator());
		ActionTestUtil.set(action, "forestYamagataShpCsvDialog", ActionTestUtil.dialog(ForestYamagataShpCsvDialog.class,
				"jRadioButtonDataType2012", new JRadioButton("", true), "jRadioButtonDataType2011", new JRadioButton()));
		DBFData dbf = shpData.getDbfData();
		ByteArrayOutputStream slkMove = new ByteArrayOutputStream();
		PrintStream none = new PrintStream(new ByteArrayOutputStream());
		// Record index 0 becomes SLK row Y1; the field layout comes from the layer's own DBF, so
		// it matches the record.
		ActionTestUtil.call(action, "process4", 0, record, dbf.getFieldCount(), dbf.getFieldType(), dbf.getFieldLength(),
				dbf.getDecimalLength(), new CSVData(), none, none, none, new PrintStream(slkMove, true),
				polygons("市町村", "林班", "小班", "施業番号", "枝番"), new CheckInfo(10));
		String slk = slkMove.toString();
		// In SYLK a text cell is written as K with a quoted value and a number as a bare K value;
		// 林班 is column X2 and 小班 column X3.
		assertTrue(slk, slk.contains("C;Y1;X3;K\"12イ\""));
		assertTrue(slk, slk.contains("C;Y1;X2;K5"));
	}
}
