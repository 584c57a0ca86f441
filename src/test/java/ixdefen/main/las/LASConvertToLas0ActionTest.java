/*
 * Feeds process02 a folder listing whose first LAS has no points and whose second has two, then
 * reads back the second file's output. Its point count shows that the empty input did not stop the
 * loop.
 */
package ixdefen.main.las;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASTestFile;
import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * LASをLASに変換: 点のないLASがあっても、フォルダの次のLASを変換する。
 */
public class LASConvertToLas0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void emptyLasDoesNotStopTheNextFile() throws Exception {
		File empty = folder.newFile("empty.las");
		// A zero-length point array writes a LAS with a header but no points.
		LASTestFile.write(empty, new double[0][], 0.01, 0.0, 0.0);
		File las = folder.newFile("b.las");
		LASTestFile.write(las, new double[][] {{1000, 2000, 10}, {1001, 2000, 11}}, 0.01, 0.0, 0.0);
		File folderSave = folder.newFolder("save");

		LASConvertToLas0Action action = new LASConvertToLas0Action(false, ActionTestUtil.mediator());
		// Only the save folder field is supplied; the input files are passed straight to
		// process02.
		ActionTestUtil.set(action, "lasConvertToLas0Dialog", ActionTestUtil.dialog(LASConvertToLas0Dialog.class,
				"jTextFieldSaveLas", new JTextField(folderSave.getPath())));
		// The empty file comes first on purpose, so that an early exit would leave b.las
		// unwritten.
		ActionTestUtil.call(action, "process02", new File[] {empty, las}, new CheckInfo(10), new CheckInfo(10), new Rect3d());

		// Output keeps the input file name in the save folder, and both points of b.las must be
		// there.
		assertEquals(2, LASReaderUtil.readLasFile(new File(folderSave, "b.las"), null, new SimpleReport(), false, null).getPointSize());
	}
}
