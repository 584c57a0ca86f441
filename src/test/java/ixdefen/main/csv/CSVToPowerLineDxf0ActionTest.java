/*
 * Checks that process03 writes all four DXF files (check, survey range, ground range and tree
 * range) from a span CSV in two cases: a span row with nothing after its ninth column, and a file
 * with a single span. assertEveryDxfWritten writes the header and rows, fills the dialog's
 * offsets, extension length and text height, and runs process03 into a fresh output folder. It
 * then checks that each named file exists.
 */
package ixdefen.main.csv;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * 調査範囲・地盤範囲・樹木範囲: 9列目から後の区間の無い径間があっても、径間が1つだけでも、4つのDXFを保存する。
 */
public class CSVToPowerLineDxf0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void spanWithoutRunsStillWritesEveryDxf() throws Exception {
		// The second row has only nine values against the twelve header columns, so all three run
		// columns are missing.
		assertEveryDxfWritten("1,1,2,0,0,30,40,50,10,20,10,20", "1,2,3,30,40,60,80,50,10");
	}

	/** 径間が1つだけのファイル */
	@Test
	public void singleSpanWritesEveryDxf() throws Exception {
		assertEveryDxfWritten("1,1,2,0,0,30,40,50,10,20,10,20");
	}

	private void assertEveryDxfWritten(String... rows) throws Exception {
		File csv = folder.newFile("a.csv");
		List<String> lines = new ArrayList<String>(Arrays.asList("ID,若番,老番,X1,Y1,X2,Y2,径間長,代表幅,区間1,区間2,区間3"));
		lines.addAll(Arrays.asList(rows));
		// The header holds Japanese column names, so the file is written in the MS932 charset.
		Files.write(csv.toPath(), lines, Charset.forName("MS932"));
		File outDir = folder.newFolder("out");

		CSVToPowerLineDxf0Action action = new CSVToPowerLineDxf0Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "csvToPowerLineDxf0Dialog", ActionTestUtil.dialog(CSVToPowerLineDxf0Dialog.class,
				"jTextFieldOffsetJiban", new JTextField("5"), "jTextFieldOffsetJumoku", new JTextField("3"),
				"jTextFieldExtendLength", new JTextField("2"), "jTextFieldDxfTextHeight", new JTextField("1"),
				"jCheckBoxDevelopSetting", new JCheckBox()));
		ActionTestUtil.call(action, "process03", csv, outDir, new CheckInfo(10), new Rect3d());

		for (String name : new String[] {"a-チェック.dxf", "a-調査範囲.dxf", "a-地盤範囲.dxf", "a-樹木範囲.dxf"}) {
			assertTrue(name, new File(outDir, name).isFile());
		}
	}
}
