/*
 * Checks that an old TIN sheet lying wholly inside the replacement range ends up with the new
 * TIN's triangles in the merged output. The run writes old and new TIN text files and points the
 * dialog's folder fields at them. It then calls loadOldTin with a range covering the sheet, calls
 * saveMergedTin with the same check list, and reads back merge/old.txt. The static helpers are
 * package-visible and shared with TINSubtract3ActionTest.
 */
package ixdefen.main.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.TriPoint;
import ixdefen.main.ActionTestUtil;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;

import org.jogamp.vecmath.Point3d;

/**
 * TINの差分と合併2: 旧TINの図郭ごとに、範囲外の旧TINと図郭内の新TINを合併する。
 */
public class TINSubtract2ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sheetWhollyInRangeGetsMergedNewTin() throws Exception {
		TINSubtract2Action action = new TINSubtract2Action(ActionTestUtil.mediator());
		ActionTestUtil.set(action, "tinSubtract2Dialog", ActionTestUtil.dialog(TINSubtract2Dialog.class,
				wholeSheetInRange(folder)));
		CheckInfo info = new CheckInfo(10);
		// loadOldTin must return non-null before saveMergedTin runs, and both calls share one
		// CheckInfo.
		assertNotNull(ActionTestUtil.call(action, "loadOldTin", range(), info));
		ActionTestUtil.call(action, "saveMergedTin", info);

		assertMergedNewTin(folder);
	}

	/**
	 * 三角形がすべて範囲の中にある旧TINと、新TINを書き、ダイアログの欄(旧TIN・保存・合併のフォルダ)の名前と値の組を返す
	 */
	static Object[] wholeSheetInRange(TemporaryFolder folder) throws Exception {
		File oldIn = folder.newFolder("oldIn");
		// Two triangles cover the 10 m square from -19000 to -18990 in x and -40500 to -40490 in
		// y, all at z 100.
		Files.write(new File(oldIn, "old.txt").toPath(), ("-19000 -40500 100 -18990 -40500 100 -18990 -40490 100\n"
				+ "-19000 -40500 100 -18990 -40490 100 -19000 -40490 100\n").getBytes("UTF-8"));
		File newSave = folder.newFolder("newSave");
		// The new TIN has the same footprint at z 110, so the height shows which TIN ended up in
		// the merge.
		Files.write(new File(newSave, "new.txt").toPath(), ("-19000 -40500 110 -18990 -40500 110 -18990 -40490 110\n"
				+ "-19000 -40500 110 -18990 -40490 110 -19000 -40490 110\n").getBytes("UTF-8"));
		// The pairs alternate field name and value, the form ActionTestUtil.dialog takes. The
		// oldSave and merge folders start empty, and the 2500 radio button is left unselected.
		return new Object[] { "jTextFieldOpenTinOld", new JTextField(oldIn.getPath()), "jTextFieldSaveTinOld",
				new JTextField(folder.newFolder("oldSave").getPath()), "jTextFieldSaveTinNew",
				new JTextField(newSave.getPath()), "jTextFieldSaveTinMerge",
				new JTextField(folder.newFolder("merge").getPath()), "jRadioButtonMapLevel2500Four",
				new JRadioButton() };
	}

	/** 旧TINの図郭を覆う、30m四方の範囲 */
	static TriPointTile range() {
		// The range runs from -19010 to -18980 in x and from -40510 to -40480 in y, 10 m past the
		// sheet on every side.
		TriPoint[] range = { new TriPoint(new Point3d(-19010, -40510, 0), new Point3d(-18980, -40510, 0),
				new Point3d(-18980, -40480, 0)), new TriPoint(new Point3d(-19010, -40510, 0),
				new Point3d(-18980, -40480, 0), new Point3d(-19010, -40480, 0)) };
		return TriPointTileUtil.createTriPointTile(range);
	}

	/** その図郭の合併TINには新TINの三角形が入る */
	static void assertMergedNewTin(TemporaryFolder folder) throws Exception {
		// The merged file keeps the old TIN's file name, old.txt, inside the merge folder.
		TriPoint[] merged = TINTxtReader.createTriPointArray(new File(new File(folder.getRoot(), "merge"), "old.txt"),
				ActionTestUtil.mediator().getLandReport(), false);
		assertNotNull(merged);
		// Two triangles, the first at 110 rather than 100, show that the new TIN's triangles took
		// the old ones' place.
		assertEquals(2, merged.length);
		assertEquals(110, merged[0].apex0.z, 0.001);
	}
}
