/*
 * Writes a DM that holds one point and no direction elements to a temporary file. It then runs the
 * private process04 of DMFromFolderToFolder20Action on it and expects a file of the same name in
 * the output folder.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMWriter;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 方向(E6)を回転: 方向(E6)の無いDMも、そのまま書き出されることを確かめる。
 */
public class DMFromFolderToFolder20ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void dmWithoutDirectionsIsWritten() throws Exception {
		DMData dm = DMTopologyCheckTest.createDm();
		dm.addPoint(7311, 0, 0, 0, "", 10, 20, 30.5, true, null);
		File in = new File(folder.getRoot(), "b.dm");
		new DMWriter(dm, false, false, false, false).writeDmFile(in.getAbsolutePath(),
				DMWriter.CONVERT_MODE_NORMAL_NORMAL, new SimpleReport(), false);
		File saveFolder = folder.newFolder("out");

		// AppMediator's LandFrame constructor is not public, so it is opened by reflection and
		// given a null frame. A LandReport is installed the same way before the action is built.
		Constructor<AppMediator> constructor = AppMediator.class.getDeclaredConstructor(LandFrame.class);
		constructor.setAccessible(true);
		AppMediator appMediator = constructor.newInstance((LandFrame) null);
		Method setLandReport = AppMediator.class.getDeclaredMethod("setLandReport", LandReport.class);
		setLandReport.setAccessible(true);
		setLandReport.invoke(appMediator, new LandReport());
		DMFromFolderToFolder20Action action = new DMFromFolderToFolder20Action(appMediator);
		Method process04 = DMFromFolderToFolder20Action.class.getDeclaredMethod("process04", File.class, int[].class,
				double.class, File.class, CheckInfo.class, CheckInfo.class);
		process04.setAccessible(true);
		// The arguments are the input file, the code list {2199}, the angle 90.0 and the output
		// folder. The DM has no direction element, so the only check is that b.dm exists
		// afterwards.
		process04.invoke(action, in, new int[] {2199}, 90.0, saveFolder, new CheckInfo(10), new CheckInfo(10));
		assertTrue(new File(saveFolder, "b.dm").isFile());
	}
}
