/*
 * Opens a real LandFrame on the Swing event thread, adds a DM mediator and its tree node, and runs
 * DMClearAction.processMain. It checks that the mediator has no DM data left and that the node is
 * detached from the tree. The test is skipped when there is no display, and the frame is disposed
 * in finally.
 */
package ixdefen.main;

import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.util.AppInfo;
import ixdefen.util.AppOpt;

/**
 * DM の閉じる: データをメモリ上から削除し、データツリーのノードも外す。
 * 画面が必要(CIでは xvfb-run の下で実行する)
 */
public class DMClearActionTest {

	@Test
	public void closeRemovesDataAndTreeNode() throws Exception {
		// assumeFalse marks the test as skipped, not failed, when the environment is headless.
		assumeFalse("画面がありません", GraphicsEnvironment.isHeadless());
		AppInfo.initialize("DMClearActionTest", null);
		AppOpt.setOptKeyType(5);
		LandFrame[] frame = new LandFrame[1];
		// The frame is built on the event thread and invokeAndWait blocks until it exists. The
		// one-element array carries it out of the lambda, which can only capture effectively final
		// variables.
		SwingUtilities.invokeAndWait(() -> frame[0] = new LandFrame(false));
		try {
			AppMediator appMediator = (AppMediator) field(frame[0], "appMediator");
			DMData dmData = new DMData("/tmp/a.dm", "a.dm", false, false, false);
			DMMediator dmMediator = new DMMediator(dmData, null, new File("/tmp/a.dm"));
			// Adding the mediator and its node also runs on the event thread, so the tree change
			// is finished before the test continues.
			SwingUtilities.invokeAndWait(() -> {
				appMediator.addDmMediator(dmMediator);
				appMediator.addDmNode("a.dm", dmMediator, false);
			});

			// The node is read before the clear, so its parent can still be checked after it is
			// removed.
			DataNode node = (DataNode) field(dmMediator, "dataNode");

			// processMain is called directly on the test thread, not through a menu event.
			new DMClearAction(dmMediator, appMediator).processMain();

			assertNull(appMediator.getDmDataArray());
			assertNull(node.getParent());
		} finally {
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}

	/**
	 * Looks only among fields declared on the target's exact runtime class, not its superclasses.
	 */
	private static Object field(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
