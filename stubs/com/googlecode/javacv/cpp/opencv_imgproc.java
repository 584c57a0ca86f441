// JavaCV（com.googlecode.javacv）の代替（スタンドイン）：ラプラシアン、ソーベル、キャニー、グレー変換を IplImage の画素で計算する。
package com.googlecode.javacv.cpp;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

/**
 * 画像処理関数。<BR>
 * 8ビット画像をチャンネルごとに処理し、結果は0～255に飽和させる。<BR>
 * 画像の外側は境界を軸に折り返した画素（境界画素は繰り返さない）とする。<BR>
 */
public class opencv_imgproc {
	/** BGR → グレー */
	public static final int CV_BGR2GRAY = 6;

	private opencv_imgproc() {
	}

	/**
	 * ラプラシアン（x,y の2次微分の和）。
	 * @param src 元画像
	 * @param dst 結果（元と同じ大きさ・チャンネル数）
	 * @param apertureSize カーネルの大きさ(1,3,5,7)。1は3x3の4近傍
	 */
	public static void cvLaplace(IplImage src, IplImage dst, int apertureSize) {
		checkSame(src, dst);
		int[] d2 = apertureSize == 1 ? new int[] {1, -2, 1} : sobelKernel(apertureSize, 2);
		int[] s0 = apertureSize == 1 ? new int[] {1} : sobelKernel(apertureSize, 0);
		int[] xx = filter(src, d2, s0);
		int[] yy = filter(src, s0, d2);
		for (int i = 0; i < xx.length; i++) {
			xx[i] += yy[i];
		}
		store(xx, dst);
	}

	/**
	 * ソーベル微分。
	 * @param src 元画像
	 * @param dst 結果（元と同じ大きさ・チャンネル数）
	 * @param xorder x方向の微分次数
	 * @param yorder y方向の微分次数
	 * @param apertureSize カーネルの大きさ(1,3,5,7)
	 */
	public static void cvSobel(IplImage src, IplImage dst, int xorder, int yorder, int apertureSize) {
		checkSame(src, dst);
		store(filter(src, sobelKernel(apertureSize, xorder), sobelKernel(apertureSize, yorder)), dst);
	}

	/**
	 * キャニーのエッジ検出。エッジは255、他は0。
	 * @param src 元画像（1チャンネル）
	 * @param dst 結果（1チャンネル）
	 * @param threshold1 閾値（小さい方がエッジをつなぐ閾値）
	 * @param threshold2 閾値（大きい方がエッジの始まる閾値）
	 * @param apertureSize ソーベルのカーネルの大きさ(3,5,7)
	 */
	public static void cvCanny(IplImage src, IplImage dst, double threshold1, double threshold2,
			int apertureSize) {
		checkSame(src, dst);
		if (src.nChannels() != 1) {
			throw new IllegalArgumentException("cvCanny needs a 1-channel image");
		}
		int w = src.cvSize().width();
		int h = src.cvSize().height();
		double low = Math.min(threshold1, threshold2);
		double high = Math.max(threshold1, threshold2);
		int[] dx = filter(src, sobelKernel(apertureSize, 1), sobelKernel(apertureSize, 0));
		int[] dy = filter(src, sobelKernel(apertureSize, 0), sobelKernel(apertureSize, 1));
		int[] mag = new int[w * h];
		for (int i = 0; i < mag.length; i++) {
			mag[i] = Math.abs(dx[i]) + Math.abs(dy[i]);
		}
		// 勾配方向で極大でない画素を除く
		final double tan22 = Math.tan(Math.toRadians(22.5));
		final double tan67 = Math.tan(Math.toRadians(67.5));
		boolean[] candidate = new boolean[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				int m = mag[i];
				if (m <= low) continue;
				int ax = Math.abs(dx[i]);
				int ay = Math.abs(dy[i]);
				int n1, n2;
				if (ay <= ax * tan22) {
					n1 = at(mag, w, h, x - 1, y);
					n2 = at(mag, w, h, x + 1, y);
				} else if (ay >= ax * tan67) {
					n1 = at(mag, w, h, x, y - 1);
					n2 = at(mag, w, h, x, y + 1);
				} else if ((dx[i] < 0) == (dy[i] < 0)) {
					n1 = at(mag, w, h, x - 1, y - 1);
					n2 = at(mag, w, h, x + 1, y + 1);
				} else {
					n1 = at(mag, w, h, x + 1, y - 1);
					n2 = at(mag, w, h, x - 1, y + 1);
				}
				candidate[i] = m > n1 && m >= n2;
			}
		}
		// 強いエッジから弱いエッジをたどる
		byte[] out = dst.data();
		java.util.Arrays.fill(out, (byte) 0);
		int[] stack = new int[w * h];
		int top = 0;
		for (int i = 0; i < mag.length; i++) {
			if (candidate[i] && mag[i] > high && out[i] == 0) {
				out[i] = (byte) 255;
				stack[top++] = i;
				while (top > 0) {
					int j = stack[--top];
					int jx = j % w;
					int jy = j / w;
					for (int ny = jy - 1; ny <= jy + 1; ny++) {
						for (int nx = jx - 1; nx <= jx + 1; nx++) {
							if (nx < 0 || ny < 0 || nx >= w || ny >= h) continue;
							int k = ny * w + nx;
							if (candidate[k] && out[k] == 0) {
								out[k] = (byte) 255;
								stack[top++] = k;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 色の変換。CV_BGR2GRAY のみ（Y = 0.299R + 0.587G + 0.114B）。
	 * @param src 元画像（3または4チャンネル）
	 * @param dst 結果（1チャンネル、同じ大きさ）
	 * @param code 変換の種類
	 */
	public static void cvCvtColor(IplImage src, IplImage dst, int code) {
		// Every code other than CV_BGR2GRAY throws here, whereas real OpenCV's cvCvtColor handles
		// many colour conversions.
		if (code != CV_BGR2GRAY) {
			throw new IllegalArgumentException("unsupported color conversion " + code);
		}
		int n = src.nChannels();
		if (n < 3 || dst.nChannels() != 1 || src.cvSize().width() != dst.cvSize().width()
				|| src.cvSize().height() != dst.cvSize().height()) {
			throw new IllegalArgumentException("CV_BGR2GRAY needs a 3 or 4-channel source and a 1-channel destination of the same size");
		}
		byte[] s = src.data();
		byte[] d = dst.data();
		for (int i = 0, p = 0; i < d.length; i++, p += n) {
			int b = s[p] & 0xff;
			int g = s[p + 1] & 0xff;
			int r = s[p + 2] & 0xff;
			d[i] = (byte) ((299 * r + 587 * g + 114 * b + 500) / 1000);
		}
	}


	/**
	 * ソーベルの1次元カーネル。平滑化[1,1]を(size-1-order)回、差分[-1,1]をorder回たたみ込む。<BR>
	 * size=1 は平滑化なし（0次[1]、1次[-1,0,1]、2次[1,-2,1]）。<BR>
	 */
	static int[] sobelKernel(int size, int order) {
		// An aperture of -1 throws here. Real OpenCV accepts -1 (CV_SCHARR) and then uses the 3x3
		// Scharr kernel.
		if (size != 1 && size != 3 && size != 5 && size != 7) {
			throw new IllegalArgumentException("aperture size must be 1, 3, 5 or 7: " + size);
		}
		// Orders above 2 throw here even when the aperture is larger. Real OpenCV allows any order
		// below the aperture size, for example a third derivative with aperture 5.
		if (order < 0 || order > 2 || (size > 1 && order >= size)) {
			throw new IllegalArgumentException("derivative order " + order + " with aperture " + size);
		}
		if (size == 1) {
			switch (order) {
			case 0:
				return new int[] {1};
			case 1:
				return new int[] {-1, 0, 1};
			default:
				return new int[] {1, -2, 1};
			}
		}
		int[] k = {1};
		for (int i = 0; i < size - 1 - order; i++) {
			k = convolve(k, 1);
		}
		for (int i = 0; i < order; i++) {
			k = convolve(k, -1);
		}
		return k;
	}

	/** kに[sign,1]をたたみ込む（sign=1で平滑化、-1で差分）。 */
	private static int[] convolve(int[] k, int sign) {
		int[] r = new int[k.length + 1];
		for (int i = 0; i < r.length; i++) {
			int v = 0;
			if (i < k.length) v += sign * k[i];
			if (i > 0) v += k[i - 1];
			r[i] = v;
		}
		return r;
	}

	/** 横kx、縦kyの分離型フィルタをチャンネルごとにかける（飽和させない）。 */
	private static int[] filter(IplImage src, int[] kx, int[] ky) {
		int w = src.cvSize().width();
		int h = src.cvSize().height();
		int n = src.nChannels();
		byte[] s = src.data();
		int[] tmp = new int[w * h * n];
		int rx = kx.length / 2;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				for (int c = 0; c < n; c++) {
					int sum = 0;
					for (int j = 0; j < kx.length; j++) {
						sum += kx[j] * (s[(y * w + reflect(x + j - rx, w)) * n + c] & 0xff);
					}
					tmp[(y * w + x) * n + c] = sum;
				}
			}
		}
		int[] out = new int[w * h * n];
		int ry = ky.length / 2;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				for (int c = 0; c < n; c++) {
					int sum = 0;
					for (int j = 0; j < ky.length; j++) {
						sum += ky[j] * tmp[(reflect(y + j - ry, h) * w + x) * n + c];
					}
					out[(y * w + x) * n + c] = sum;
				}
			}
		}
		return out;
	}

	/** 範囲外の位置を境界で折り返す（境界画素は繰り返さない）。 */
	private static int reflect(int p, int size) {
		if (size == 1) return 0;
		while (p < 0 || p >= size) {
			p = p < 0 ? -p : 2 * size - 2 - p;
		}
		return p;
	}

	/** 範囲外の位置を折り返して値を返す。 */
	private static int at(int[] a, int w, int h, int x, int y) {
		return a[reflect(y, h) * w + reflect(x, w)];
	}

	/** 値を0～255に飽和させてdstに書く。 */
	private static void store(int[] values, IplImage dst) {
		byte[] d = dst.data();
		for (int i = 0; i < d.length; i++) {
			int v = values[i];
			d[i] = (byte) (v < 0 ? 0 : (v > 255 ? 255 : v));
		}
	}

	/** 大きさとチャンネル数が同じか調べる。 */
	private static void checkSame(IplImage src, IplImage dst) {
		if (src.nChannels() != dst.nChannels() || src.cvSize().width() != dst.cvSize().width()
				|| src.cvSize().height() != dst.cvSize().height()) {
			throw new IllegalArgumentException("source and destination differ in size or channels");
		}
	}
}
