/*
 * Checks which sheet-edge points readDemFile1 keeps in both lack-rate actions. The sheet is 0 to
 * 10 in each direction. Points on the west and south edges, and the south-west corner, belong to
 * it; points on the east edge do not. Both actions are built with an AppMediator made by
 * reflection, and their private readDemFile1 is invoked on a temporary file.
 */
package ixdefen.main.dem;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;

/**
 * レーザ欠測率算出・算出２: 図郭の点を読むとき、図郭別ファイル作成と同じく西辺と南辺の点は残し、東辺の点は除く。
 */
public class DEMCalcLackActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Calls AppMediator's non-public constructor with a null LandFrame, then sets a new LandReport
	 * through the non-public setLandReport.
	 */
	public static AppMediator createAppMediator() throws Exception {
		Constructor<AppMediator> constructor = AppMediator.class.getDeclaredConstructor(LandFrame.class);
		constructor.setAccessible(true);
		AppMediator appMediator = constructor.newInstance((LandFrame) null);
		Method setLandReport = AppMediator.class.getDeclaredMethod("setLandReport", LandReport.class);
		setLandReport.setAccessible(true);
		setLandReport.invoke(appMediator, new LandReport());
		return appMediator;
	}

	/**
	 * Writes the text as US-ASCII to a new temporary file and runs readDemFile1 with the 0-to-10
	 * sheet. Returns how many points it added to the list.
	 */
	private int readCount(Object action, String text) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes("US-ASCII"));
		Method readDemFile1 = action.getClass().getDeclaredMethod("readDemFile1", File.class, Rect2d.class, ArrayList.class);
		readDemFile1.setAccessible(true);
		ArrayList<?> points = new ArrayList<Object>();
		readDemFile1.invoke(action, file, new Rect2d(0.0, 0.0, 10.0, 10.0), points);
		return points.size();
	}

	@Test
	public void westAndSouthEdgePointsBelongToTheSheet() throws Exception {
		// 西辺, 南辺, 南西の隅, 内側, 東辺
		assertEquals(4, readCount(new DEMCalcLackAction(false, createAppMediator()),
				"1, 0, 5, 1\n2, 5, 0, 1\n3, 0, 0, 1\n4, 5, 5, 1\n5, 10, 5, 1\n"));
		// The second action reads rows of x y z only, separated by spaces, with the same five
		// points and the same result.
		assertEquals(4, readCount(new DEMCalcLack2Action(createAppMediator()), "0 5 1\n5 0 1\n0 0 1\n5 5 1\n10 5 1\n"));
	}
}
