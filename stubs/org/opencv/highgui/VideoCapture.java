// OpenCV 2.4 Java API（org.opencv.highgui）の代替（スタンドイン）：動画ファイルのフレームを jcodec で読む。カメラには対応しない。
package org.opencv.highgui;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;

import org.opencv.core.Mat;

import com.googlecode.javacv.FFmpegFrameGrabber;
import com.googlecode.javacv.Frame;
import com.googlecode.javacv.FrameGrabber;

/**
 * 動画ファイルからフレームを読む。
 */
public class VideoCapture {
	/** 8ビット3チャンネルの型 */
	private static final int CV_8UC3 = 16;
	/** フレームの幅のプロパティ番号 */
	private static final int PROP_FRAME_WIDTH = 3;
	/** フレームの高さのプロパティ番号 */
	private static final int PROP_FRAME_HEIGHT = 4;

	/** 読み込み元。開けていなければnull */
	private FFmpegFrameGrabber grabber;
	/** 開いた元の名前 */
	private final String source;

	/**
	 * カメラを開く。この代替はカメラを扱わないので開かない（isOpened()はfalse）。
	 * @param device カメラの番号
	 */
	public VideoCapture(int device) {
		// Only records a name and never opens a device, so isOpened() stays false, unlike OpenCV,
		// where this constructor opens the camera.
		source = "camera " + device;
	}

	/**
	 * 動画ファイルを開く。
	 * @param filename ファイル名
	 */
	public VideoCapture(String filename) {
		source = filename;
		FFmpegFrameGrabber g = new FFmpegFrameGrabber(new File(filename));
		try {
			g.start();
			if (g.getImageWidth() > 0) {
				grabber = g;
			} else {
				g.release();
			}
		} catch (FrameGrabber.Exception e) {
			grabber = null;
		}
	}

	/**
	 * 開けているか返す。
	 * @return 開けていればtrue
	 */
	public boolean isOpened() {
		return grabber != null;
	}

	/**
	 * プロパティを返す。
	 * @param propId 3=フレームの幅、4=フレームの高さ
	 * @return 値。開けていないか未対応のプロパティは0
	 */
	public double get(int propId) {
		if (grabber == null) {
			return 0;
		}
		switch (propId) {
		case PROP_FRAME_WIDTH:
			return grabber.getImageWidth();
		case PROP_FRAME_HEIGHT:
			return grabber.getImageHeight();
		// Every property other than width and height gives 0 here, while OpenCV also reports
		// others such as frame rate and frame count.
		default:
			return 0;
		}
	}

	/**
	 * 次のフレームを読む（BGRの3チャンネル）。
	 * @param image 読み込み先
	 * @return 読めたらtrue。終わりや失敗はfalse
	 */
	public boolean read(Mat image) {
		if (grabber == null) {
			return false;
		}
		try {
			Frame frame;
			do {
				frame = grabber.grabFrame();
			} while (frame != null && frame.image == null);
			if (frame == null) {
				return false;
			}
			BufferedImage bgr = frame.image.getBufferedImage();
			if (bgr.getType() != BufferedImage.TYPE_3BYTE_BGR) {
				BufferedImage converted = new BufferedImage(bgr.getWidth(), bgr.getHeight(),
					BufferedImage.TYPE_3BYTE_BGR);
				converted.getGraphics().drawImage(bgr, 0, 0, null);
				bgr = converted;
			}
			image.create(bgr.getHeight(), bgr.getWidth(), CV_8UC3);
			image.put(0, 0, ((DataBufferByte) bgr.getRaster().getDataBuffer()).getData());
			return true;
		} catch (FrameGrabber.Exception e) {
			return false;
		}
	}

	/**
	 * 閉じる。
	 */
	public void release() {
		if (grabber != null) {
			try {
				grabber.release();
			} catch (FrameGrabber.Exception e) {
				// 閉じるときのエラーは無視する
			}
			grabber = null;
		}
	}

	@Override
	public String toString() {
		return "VideoCapture [" + source + (grabber != null ? " opened" : " closed") + "]";
	}
}
