/*
 * Feeds the private process02 two files through a dialog assembled by reflection: one CSV with a
 * 21 by 21 point grid and one that holds only a header. It checks that one tile is still
 * confirmed. AppOpt is set first; it is a static option, so the value stays set for later tests in
 * the same JVM.
 */
package ixdefen.main.gc5;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;

/**
 * CSVからGC5作成: 点の無いファイル(ヘッダだけ)が入力フォルダにあっても、ほかのファイルの点で区画が作られる。
 */
public class GC5CreateFromCsv2ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileWithoutPointsIsSkippedInTheSheetPass() throws Exception {
		AppOpt.setOptKeyType(3);	// TINを作るキー種別
		StringBuilder points = new StringBuilder("X,Y,Z\n");
		// This makes 441 points at integer x,y from 0 to 20, with z rising 0.1 per unit of x, from
		// 5.0 to 7.0.
		for (int i = 0; i <= 20; i++) {
			for (int j = 0; j <= 20; j++) {
				points.append(i).append(',').append(j).append(',').append(5.0 + 0.1 * i).append('\n');
			}
		}
		File a = folder.newFile("a.txt");
		Files.write(a.toPath(), points.toString().getBytes(StandardCharsets.UTF_8));
		File b = folder.newFile("b.txt");
		// With the header box ticked, this header-only file yields no points and must be skipped
		// rather than stop the run.
		Files.write(b.toPath(), "X,Y,Z\n".getBytes(StandardCharsets.UTF_8));

		JCheckBox header = new JCheckBox();
		header.setSelected(true);
		GC5CreateFromCsv2Action action = new GC5CreateFromCsv2Action(true, ActionTestUtil.mediator());
		// The point interval 1 matches the grid spacing, columns 0, 1 and 2 map to X, Y and Z, and
		// the KML path is empty.
		ActionTestUtil.set(action, "gc5CreateFromCsv2Dialog", ActionTestUtil.dialog(GC5CreateFromCsv2Dialog.class,
				"jCheckBoxHeader", header,
				"jTextFieldPointInterval", new JTextField("1"),
				"jTextFieldTriangleSideLengthMax", new JTextField("0"),
				"jTextFieldColumnIndexMathX", new JTextField("0"),
				"jTextFieldColumnIndexMathY", new JTextField("1"),
				"jTextFieldColumnIndexMathZ", new JTextField("2"),
				"jTextFieldSaveKml", new JTextField("")));
		CheckInfo confirm = new CheckInfo(10);
		// The null arguments and the empty Rect3d are passed as the signature requires; only
		// confirm is inspected afterwards.
		ActionTestUtil.call(action, "process02", new File[] {a, b}, null, null, null, null, null, confirm, new Rect3d());

		// 区画1つの確定ボックス
		assertEquals(1, confirm.size());
	}
}
