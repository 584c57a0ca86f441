// OpenCV 2.4 Java API（org.opencv.core）の代替（スタンドイン）：8ビット画素の行列を Java の配列で持つ。
package org.opencv.core;

/**
 * 画素の行列。画素は8ビット符号なし、チャンネルは画素ごとに並ぶ（カラーはBGR順）。
 */
public class Mat {
	/** 行数 */
	private int rows;
	/** 列数 */
	private int cols;
	/** 型（CV_8UC1=0、CV_8UC3=16 など。チャンネル数-1を3ビット左へ） */
	private int type;
	/** 画素 */
	private byte[] data = new byte[0];

	/**
	 * 空の行列を作る。
	 */
	public Mat() {
	}

	/**
	 * 大きさと型を決める。同じなら画素はそのまま。
	 * @param rows 行数
	 * @param cols 列数
	 * @param type 8ビットの型（CV_8UC1～CV_8UC4）
	 */
	public void create(int rows, int cols, int type) {
		// Only 8-bit types with one to four channels are accepted. Real OpenCV's Mat.create also
		// takes 16-bit, 32-bit and 64-bit depths and more channels.
		if ((type & 7) != 0 || (type >> 3) > 3 || rows < 0 || cols < 0) {
			throw new IllegalArgumentException("only 8-bit types are supported: " + type);
		}
		if (this.rows == rows && this.cols == cols && this.type == type) {
			return;
		}
		this.rows = rows;
		this.cols = cols;
		this.type = type;
		data = new byte[rows * cols * channels()];
	}

	/** @return 行数 */
	public int rows() {
		return rows;
	}

	/** @return 列数 */
	public int cols() {
		return cols;
	}

	/** @return チャンネル数 */
	public int channels() {
		return (type >> 3) + 1;
	}

	/** @return 1画素のバイト数 */
	public long elemSize() {
		return channels();
	}

	/**
	 * (row, col)から行順に画素を取り出す。
	 * @param row 行
	 * @param col 列
	 * @param buffer 取り出し先
	 * @return 取り出したバイト数
	 */
	public int get(int row, int col, byte[] buffer) {
		int start = offset(row, col);
		int n = Math.min(buffer.length, data.length - start);
		System.arraycopy(data, start, buffer, 0, n);
		return n;
	}

	/**
	 * (row, col)から行順に画素を書き込む。
	 * @param row 行
	 * @param col 列
	 * @param buffer 書き込む画素
	 * @return 書き込んだバイト数
	 */
	public int put(int row, int col, byte[] buffer) {
		int start = offset(row, col);
		int n = Math.min(buffer.length, data.length - start);
		System.arraycopy(buffer, 0, data, start, n);
		return n;
	}

	private int offset(int row, int col) {
		if (row < 0 || col < 0 || row >= rows || col >= cols) {
			throw new IndexOutOfBoundsException("(" + row + "," + col + ") in " + rows + "x" + cols);
		}
		return (row * cols + col) * channels();
	}

	@Override
	public String toString() {
		return "Mat [ " + rows + "*" + cols + "*CV_8UC" + channels() + " ]";
	}
}
