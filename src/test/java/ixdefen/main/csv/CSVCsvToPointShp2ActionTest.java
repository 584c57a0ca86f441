/*
 * Checks that process04 of the CSV-to-point-shapefile action can write only the quadrangle
 * shapefile when no point output is given. Four rows form the corners of a 10x10 square, and their
 * third and fourth columns hold values 0 and 1. The dialog's combo boxes are injected by
 * reflection before the private process04 is called. The test only checks that q.shp exists.
 */
package ixdefen.main.csv;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Point3s;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * CSVからポイントのシェープファイル: 四角形の領域だけを出力する。
 */
public class CSVCsvToPointShp2ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void quadrangleOutputWithoutPointOutput() throws Exception {
		// The header row is followed by four corners; the last two columns are each 0 or 1 at
		// every corner.
		List<String> rows = Arrays.asList("X,Y,R,C", "0,0,0,0", "10,0,0,1", "0,10,1,0", "10,10,1,1");
		File csv = folder.newFile("p.csv");
		Files.write(csv.toPath(), rows);
		// Data rows start after the header. Each Point3s keeps its raw CSV row as the last
		// argument, with z set to 0.
		Point3s[] points = new Point3s[rows.size() - 1];
		for (int i = 0; i < points.length; i++) {
			String[] xy = rows.get(i + 1).split(",");
			points[i] = new Point3s(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]), 0.0, rows.get(i + 1));
		}
		JComboBox<String> headerRow = new JComboBox<String>(new String[] {"0", "1"});
		// Index 1 selects "1" for the header-row setting, matching the one header line.
		headerRow.setSelectedIndex(1);
		JComboBox<String> arrayRow = new JComboBox<String>(new String[] {"1", "2", "3", "4"});
		// The array row and column combos select "3" and "4", the positions of the last two
		// columns in each row.
		arrayRow.setSelectedIndex(2);
		JComboBox<String> arrayColumn = new JComboBox<String>(new String[] {"1", "2", "3", "4"});
		arrayColumn.setSelectedIndex(3);
		CSVCsvToPointShp2Action action = new CSVCsvToPointShp2Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "csvCsvToPointShp2Dialog", ActionTestUtil.dialog(CSVCsvToPointShp2Dialog.class,
				"jComboBoxHeaderRow", headerRow, "jComboBoxArrayRow", arrayRow, "jComboBoxArrayColumn", arrayColumn));
		File quad = new File(folder.getRoot(), "q.shp");
		// The two nulls leave the point output out, so only the quadrangle file is written.
		ActionTestUtil.call(action, "process04", csv, points, null, null, quad, new CheckInfo(10));
		assertTrue(quad.exists());
	}
}
