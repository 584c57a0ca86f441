/*
 * Edits a sheet record through DMSheetDialog and DMSheetAction.process0, with a seven-character
 * sheet number and one neighbour name. The sheet is then written with DMWriter to a temporary file
 * and read back with DMReader. The test checks that both values survive the round trip.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMReader;
import ixdefen.file.dm.DMSheetMain;
import ixdefen.file.dm.DMWriter;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.SimpleReport;

/**
 * 図郭レコード編集：7文字の図郭識別番号と隣接図郭名が保存され、読み戻せる
 */
public class DMSheetActionTest {
	/**
	 * TemporaryFolder gives each test a fresh directory that JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sevenCharacterSheetNumberIsSaved() throws Exception {
		DMData dm = DMTopologyCheckTest.createDm();
		DMTopologyCheckTest.line(dm, 2101, 10, 10, 0, 50, 50, 0);
		DMSheetDialog dialog = ActionTestUtil.dialog(DMSheetDialog.class);
		// The dialog is made without its window, so all thirteen text fields that initialize fills
		// are injected first; otherwise initialize would meet null fields.
		String[] names = {"SheetNumber", "SheetName", "TitleName", "ModifyCount", "CoordUnit", "NextSheet1", "NextSheet2",
			"NextSheet3", "NextSheet4", "NextSheet5", "NextSheet6", "NextSheet7", "NextSheet8"};
		for (String name : names) {
			ActionTestUtil.set(dialog, "jTextField" + name, new JTextField());
		}
		// The dialog is given a clone, so the new values reach dm only through process0, which
		// this test is checking.
		dialog.initialize((DMSheetMain) dm.getDmSheetMain().clone());
		((JTextField) field(dialog, "jTextFieldSheetNumber")).setText("09LD352");
		((JTextField) field(dialog, "jTextFieldNextSheet1")).setText("09LD353");
		DMSheetAction action = new DMSheetAction(dm, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "dmSheetDialog", dialog);
		ActionTestUtil.call(action, "process0");

		File out = new File(folder.getRoot(), "s.dm");
		// writeDmFile returns true on success; the other flags and the convert mode are fixed
		// arguments of this check.
		assertTrue(new DMWriter(dm, false, false, false, true).writeDmFile(out.getAbsolutePath(),
			DMWriter.CONVERT_MODE_NORMAL_NORMAL, new SimpleReport(), false));
		DMData read = new DMReader().readDmFile0(out.getAbsolutePath(), out.getName(), true, null, null, null,
			null, new SimpleReport(), false, false, null);
		// The value read back carries a trailing space: the seven characters are padded to eight
		// on the round trip.
		assertEquals("09LD352 ", read.getSheetNumber());
		assertEquals("09LD353 ", read.getDmSheetMain().getNextSheet(1));
	}

	/**
	 * Reads a private field of the target's own class; getDeclaredField does not search
	 * superclasses.
	 */
	private static Object field(Object target, String name) throws Exception {
		java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
