/*
 * Two tests of the aerial-photo quality-control action. The first reads a text file with one "#
 * LINE" header and two photo rows, one of them too short, through processOpenTxt0. The second
 * builds the inner DataSetLine by reflection, sets two overlap percentages, writes the sidelap
 * CSV, and checks that the heading in column 1 sits over the value in the same column.
 */
package ixdefen.main.txt;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * 空中写真の品質管理表：写真の行の読み込みと、サイドラップ率集計表の見出し。
 */
public class TXTQualityControlTable00ActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 項目が7つに足りない写真の行は読み飛ばし、残りの写真を読む */
	@Test
	public void shortPhotoLineIsSkipped() throws Exception {
		File txt = tmp.newFile("a.txt");
		// The first photo row has 4 items and the second has 7, so only the second should be kept.
		Files.write(txt.toPath(), "# LINE 1\n1 0.0 0.0 1000.0\n2 100.0 0.0 1000.0 0.0 0.0 0.0\n".getBytes("UTF-8"));
		TXTQualityControlTable00Action action = new TXTQualityControlTable00Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "txtQualityControlTable00Dialog", ActionTestUtil.dialog(TXTQualityControlTable00Dialog.class,
				"jTextFieldOpenTxt", new JTextField(txt.getAbsolutePath())));
		// The result is one object per "# LINE" header. One header gives one line, and it holds
		// the single photo row that was kept.
		Object[] lines = (Object[]) ActionTestUtil.call(action, "processOpenTxt0", new CheckInfo(10), new CheckInfo(10));
		assertEquals(1, lines.length);
		assertEquals(1, ActionTestUtil.call(lines[0], "getPointCount"));
	}

	/** 見出しの列は、行に書くラップ率(ライン)、ラップ率(ポリゴン)の順に合う */
	@Test
	public void sidelapHeaderMatchesColumns() throws Exception {
		TXTQualityControlTable00Action action = new TXTQualityControlTable00Action(false, ActionTestUtil.mediator());
		// DataSetLine is a non-static inner class, so its constructor takes the enclosing action
		// as its first argument.
		Class<?> type = Class.forName(TXTQualityControlTable00Action.class.getName() + "$DataSetLine");
		Object line = type.getDeclaredConstructor(TXTQualityControlTable00Action.class, String.class).newInstance(action, "# LINE 1");
		ActionTestUtil.set(line, "overlapPercentPolyline0", 30.0);
		ActionTestUtil.set(line, "overlapPercentPolygon0", 40.0);
		// The array is built with the inner type so that it matches the array parameter of
		// processSaveCsvSidelap1. An Object[] would not match.
		Object lines = Array.newInstance(type, 1);
		Array.set(lines, 0, line);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ActionTestUtil.call(action, "processSaveCsvSidelap1", lines, new PrintStream(bytes, true, "UTF-8"));
		String[] rows = bytes.toString("UTF-8").split("\\R");
		assertEquals("ラップ率(ライン)", rows[0].split(",")[1]);
		// Column 1 holds 30.0, the polyline percentage, not 40.0, so the heading and the value
		// agree.
		assertEquals("30.0", rows[1].split(",")[1]);
	}
}
