/*
 * For every listed key type, builds the main window on the event thread. It then checks that the
 * window has at least one menu and at least one toolbar anywhere in its content pane, and disposes
 * of the window before the next key type.
 */
package ixdefen.main;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ixdefen.util.AppInfo;
import ixdefen.util.AppOpt;

/**
 * 35のプログラムのオプションキー種別ごとにメインウィンドウを作り、メニューとツールバーができることを確かめる。
 * 画面が必要(CIでは xvfb-run の下で実行する)
 */
public class LandFrameStartTest {

	/** welratro.application の各プログラムが設定するオプションキー種別 */
	private static final int[] KEY_TYPES = { 5, 7, 8, 9, 10, 11, 13, 14, 15, 16, 17, 19, 20, 21, 23, 26, 27, 28, 31,
			32, 33, 34, 38, 39, 40, 44, 45, 47, 49, 50, 53, 54, 56, 62, 64 };

	@Test
	public void mainWindowOfEveryKeyTypeHasMenusAndToolBars() throws Exception {
		// Without a display the test is skipped rather than failed.
		assumeFalse("画面がありません", GraphicsEnvironment.isHeadless());
		// プログラムの main と同じくアプリ名を設定する
		AppInfo.initialize("LandFrameStartTest", null);
		for (int keyType : KEY_TYPES) {
			// The key type is static state and is read while the window is being built.
			AppOpt.setOptKeyType(keyType);
			LandFrame[] frame = new LandFrame[1];
			// The window is built on the event thread; the one-slot array carries it out of the
			// lambda.
			SwingUtilities.invokeAndWait(() -> frame[0] = new LandFrame(false));
			try {
				assertTrue("メニュー key=" + keyType, frame[0].getJMenuBar().getMenuCount() > 0);
				assertTrue("ツールバー key=" + keyType, countToolBars(frame[0].getContentPane()) > 0);
			} finally {
				// Disposing in finally releases the window even when an assert fails.
				SwingUtilities.invokeAndWait(() -> frame[0].dispose());
			}
		}
	}

	/**
	 * Counts toolbars at every depth; a JToolBar is itself a Container, so toolbars nested inside
	 * it are counted too.
	 */
	private static int countToolBars(Container container) {
		int count = 0;
		for (Component component : container.getComponents()) {
			if (component instanceof JToolBar) count++;
			if (component instanceof Container) count += countToolBars((Container) component);
		}
		return count;
	}
}
