/*
 * Checks that opening orthophotos for the 2D view does not count an image as already read just
 * because a same-named image from another folder is open. Folders a and b each get an 8 by 8
 * photo.tif with the same world file. The image from a is registered with the mediator and the 2D
 * panel is set to its extent, then the action is pointed at folder b. OkDialog stands in for the
 * dialog: it never shows itself and reports OK. With no display the action stops in a
 * HeadlessException, and its stack trace shows which mediator dialog was being opened.
 */
package ixdefen.main.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.image.ImageData;
import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.Map2DPanel;
import ixdefen.main.image.ImageMediator;

/**
 * 開く オルソ(2D表示範囲): 別のフォルダから読んだ同じ名前の画像があっても、選んだフォルダの画像を読み込み済みとしない。
 */
public class CommonReadImageActionTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** 画面を出さず、OK を押したことにするダイアログ */
	static class OkDialog extends CommonReadImageDialog {
		private static final long serialVersionUID = 1L;

		OkDialog() {
			super(null, null);
		}

		@Override
		public void setVisible(boolean b) {
		}

		@Override
		boolean isOK() {
			return true;
		}
	}

	@Test
	public void sameNameFromAnotherFolderIsNotTakenAsRead() throws Exception {
		AppMediator appMediator = ActionTestUtil.mediator();
		// フォルダ a と b に、同じ範囲のワールドファイル付きの 8x8 画素の photo.tif
		File[] photos = new File[2];
		for (int i = 0; i < 2; i++) {
			File sub = temp.newFolder(i == 0 ? "a" : "b");
			photos[i] = new File(sub, "photo.tif");
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "tif", photos[i]);
			// The world file gives 1 m pixels, a y step of -1 and an upper-left pixel centre of
			// (100.5, 207.5). The 8 pixels therefore span x 100 to 108 and y 200 to 208, which is
			// rect2d.
			Files.write(new File(sub, "photo.tfw").toPath(), Arrays.asList("1.0", "0.0", "0.0", "-1.0", "100.5", "207.5"));
		}
		// a の画像は先に読んであり、2D表示はその範囲
		Rect2d rect2d = new Rect2d(100, 200, 108, 208);
		appMediator.addImageMediator(new ImageMediator(new ImageData(photos[0], rect2d,
				new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB))), 0);
		Map2DPanel panel = new Map2DPanel(0, null, null);
		JScrollPane scrollPane = new JScrollPane(panel);
		panel.initialize(scrollPane);
		scrollPane.setSize(400, 300);
		scrollPane.doLayout();
		ActionTestUtil.call(panel, "setDataRectangle", rect2d, true);
		ActionTestUtil.set(appMediator, "map2DPanel", new Map2DPanel[] {panel, null});

		CommonReadImageAction action = new CommonReadImageAction(CommonReadImageAction.MENU_NAME_1, appMediator);
		ActionTestUtil.set(action, "commonReadImageDialog", ActionTestUtil.dialog(OkDialog.class,
				"jTextFieldFolderImage", new JTextField(photos[1].getParent()),
				"jCheckBoxRefer3D", new JCheckBox(), "jCheckBoxRefSheet", new JCheckBox()));
		try {
			action.actionPerformed(null);
			fail();
		}
		catch (HeadlessException e) {
			// 「既に読み込まれています」の警告ではなく、b の画像を読む確認まで進む
			String shown = null;
			// Only the first AppMediator frame counts, which is the mediator method nearest the
			// failing window call.
			for (StackTraceElement element : e.getStackTrace()) {
				if (shown == null && element.getClassName().equals(AppMediator.class.getName())) {
					shown = element.getMethodName();
				}
			}
			assertEquals("showConfirmDialog", shown);
		}
	}
}
