/*
 * Prints one image on a single page through PrinterJob, scaled uniformly to fit the imageable
 * area; print() shows the dialog and starts the job, which calls back the Printable method to draw
 * the page.
 */
package ixdefen.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import ixdefen.util.ErrorLog;

/**
 * 画像を用紙の印刷範囲に収まるように縦横比を保って1ページに印刷する。
 */
public class ImagePrinter implements Printable {

	private final BufferedImage bufferedImage;

	public ImagePrinter(BufferedImage bufferedImage) {
		this.bufferedImage = bufferedImage;
	}

	/**
	 * 印刷ダイアログを出して印刷する
	 * @return 印刷したら true
	 */
	public boolean print() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		// Returns false when the dialog is cancelled; a PrinterException is logged and also yields
		// false.
		if (!job.printDialog()) {
			return false;
		}
		try {
			job.print();
			return true;
		} catch (PrinterException e) {
			ErrorLog.println("ImagePrinter::print " + e.getMessage());
			return false;
		}
	}

	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		// Only page 0 exists, which stops the job after one page.
		if (pageIndex > 0 || bufferedImage == null) {
			return NO_SUCH_PAGE;
		}
		double w = bufferedImage.getWidth();
		double h = bufferedImage.getHeight();
		// The smaller ratio keeps the aspect ratio: a 936x648 image on a 468x648 area gives
		// min(0.5, 1.0) = 0.5.
		double scale = Math.min(pageFormat.getImageableWidth() / w, pageFormat.getImageableHeight() / h);
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g2.scale(scale, scale);
		g2.drawImage(bufferedImage, 0, 0, null);
		return PAGE_EXISTS;
	}

}
