// JavaCV（com.googlecode.javacv）の代替（スタンドイン）：IplImage を Java の画素配列（8ビット、BGR順）で持つ。
package com.googlecode.javacv.cpp;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

/**
 * 画像の入れ物と生成関数。<BR>
 * 画素は8ビット符号なし、チャンネルはBGR(A)順、行の詰め物なし。<BR>
 */
public class opencv_core {
	/** 8ビット符号なし */
	public static final int IPL_DEPTH_8U = 8;

	private opencv_core() {
	}

	/**
	 * 画像を作る。画素は0。
	 * @param size 大きさ
	 * @param depth 深さ（IPL_DEPTH_8Uのみ）
	 * @param channels チャンネル数(1～4)
	 * @return 画像
	 */
	public static IplImage cvCreateImage(CvSize size, int depth, int channels) {
		return new IplImage(size.width(), size.height(), depth, channels);
	}

	/**
	 * 画像の大きさを返す。
	 * @param image 画像
	 * @return 大きさ
	 */
	public static CvSize cvGetSize(IplImage image) {
		return image.cvSize();
	}


	/**
	 * 画像の大きさ。
	 */
	public static class CvSize {
		private final int width;
		private final int height;

		/**
		 * @param width 幅
		 * @param height 高さ
		 */
		CvSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		/** @return 幅 */
		public int width() {
			return width;
		}

		/** @return 高さ */
		public int height() {
			return height;
		}
	}


	/**
	 * 画像。
	 */
	public static class IplImage {
		private final int width;
		private final int height;
		private final int depth;
		private final int nChannels;
		/** 画素（行ごと、画素ごとにチャンネルが並ぶ）。release()後はnull */
		private byte[] data;

		/**
		 * Only 8-bit depth is accepted here, and any other depth throws; real OpenCV's
		 * cvCreateImage also creates 16-bit, 32-bit float and other depths.
		 */
		IplImage(int width, int height, int depth, int nChannels) {
			if (depth != IPL_DEPTH_8U) {
				throw new IllegalArgumentException("only IPL_DEPTH_8U is supported: " + depth);
			}
			if (width <= 0 || height <= 0 || nChannels < 1 || nChannels > 4) {
				throw new IllegalArgumentException("size " + width + "x" + height + " channels " + nChannels);
			}
			this.width = width;
			this.height = height;
			this.depth = depth;
			this.nChannels = nChannels;
			// Rows are packed with no padding, unlike OpenCV, which pads each row's widthStep to a
			// multiple of 4 bytes. So a 3-channel image 5 pixels wide takes 15 bytes per row here,
			// not 16.
			this.data = new byte[width * height * nChannels];
		}

		/**
		 * BufferedImageから作る。グレーは1チャンネル、アルファ付きはBGRAの4、他はBGRの3チャンネル。
		 * @param image 元画像
		 * @return 画像
		 */
		public static IplImage createFrom(BufferedImage image) {
			int w = image.getWidth();
			int h = image.getHeight();
			if (image.getType() == BufferedImage.TYPE_BYTE_GRAY) {
				IplImage ipl = new IplImage(w, h, IPL_DEPTH_8U, 1);
				int[] row = new int[w];
				for (int y = 0; y < h; y++) {
					image.getRaster().getSamples(0, y, w, 1, 0, row);
					for (int x = 0; x < w; x++) {
						ipl.data[y * w + x] = (byte) row[x];
					}
				}
				return ipl;
			}
			boolean alpha = image.getColorModel().hasAlpha();
			IplImage ipl = new IplImage(w, h, IPL_DEPTH_8U, alpha ? 4 : 3);
			int[] row = new int[w];
			int n = ipl.nChannels;
			for (int y = 0; y < h; y++) {
				image.getRGB(0, y, w, 1, row, 0, w);
				int p = y * w * n;
				for (int x = 0; x < w; x++, p += n) {
					int argb = row[x];
					ipl.data[p] = (byte) argb;	// B
					ipl.data[p + 1] = (byte) (argb >> 8);	// G
					ipl.data[p + 2] = (byte) (argb >> 16);	// R
					if (alpha) ipl.data[p + 3] = (byte) (argb >>> 24);
				}
			}
			return ipl;
		}

		/**
		 * BufferedImageに変換する。1チャンネルはグレー、3はBGR、4はABGR。
		 * @return 画像
		 */
		public BufferedImage getBufferedImage() {
			byte[] src = checkData();
			BufferedImage image;
			switch (nChannels) {
			case 1:
				image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
				break;
			case 3:
				image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
				break;
			case 4:
				image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
				break;
			default:
				throw new IllegalStateException("cannot convert " + nChannels + " channels");
			}
			byte[] dst = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
			if (nChannels == 4) {
				// BGRA → ABGR
				for (int p = 0; p < src.length; p += 4) {
					dst[p] = src[p + 3];
					dst[p + 1] = src[p];
					dst[p + 2] = src[p + 1];
					dst[p + 3] = src[p + 2];
				}
			} else {
				System.arraycopy(src, 0, dst, 0, src.length);
			}
			return image;
		}

		/** @return 大きさ */
		public CvSize cvSize() {
			return new CvSize(width, height);
		}

		/** @return 深さ（IPL_DEPTH_8U） */
		public int depth() {
			return depth;
		}

		/** @return チャンネル数 */
		public int nChannels() {
			return nChannels;
		}

		/**
		 * 画素配列を返す（同じパッケージのフィルタ用）。
		 * @return 画素
		 */
		byte[] data() {
			return checkData();
		}

		/**
		 * 画素を解放する。以後は使えない。
		 */
		public void release() {
			data = null;
		}

		private byte[] checkData() {
			if (data == null) {
				throw new IllegalStateException("IplImage already released");
			}
			return data;
		}
	}
}
