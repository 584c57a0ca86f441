/*
 * Offers one image to the clipboard in the image flavor only, and releases its reference once
 * another owner replaces the clipboard contents.
 */
package ixdefen.swing;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * クリップボードに画像を渡す。
 */
public class ImageSelection implements Transferable, ClipboardOwner {

	private Image image;

	public ImageSelection(Image image) {
		this.image = image;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.imageFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.imageFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Any flavor other than DataFlavor.imageFlavor is refused with UnsupportedFlavorException,
		// as Transferable requires.
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return image;
	}

	/**
	 * 他の内容に置き換わったら画像を手放す
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// After this, getTransferData returns null.
		image = null;
	}

}
