// JavaCV（com.googlecode.javacv）の代替（スタンドイン）：動画からフレームを順に取り出すものの基底。
package com.googlecode.javacv;

/**
 * 動画からフレームを順に取り出す。
 */
public abstract class FrameGrabber {
	/** 画像の形式 */
	public enum ImageMode {
		/** カラー */
		COLOR,
		/** グレー */
		GRAY,
		/** 変換なし */
		RAW
	}

	/** 画像の幅（start()後） */
	protected int imageWidth;
	/** 画像の高さ（start()後） */
	protected int imageHeight;
	/** 画像の形式 */
	protected ImageMode imageMode = ImageMode.COLOR;

	/**
	 * 取り出しを始める。
	 * @throws Exception 開けない
	 */
	public abstract void start() throws Exception;

	/**
	 * 次のフレームを返す。
	 * @return フレーム。終わりはnull
	 * @throws Exception 読めない
	 */
	public abstract Frame grabFrame() throws Exception;

	/**
	 * 取り出しを終える。
	 * @throws Exception 閉じられない
	 */
	public abstract void stop() throws Exception;

	/**
	 * 資源を解放する。
	 * @throws Exception 閉じられない
	 */
	public abstract void release() throws Exception;

	/** @return 画像の幅 */
	public int getImageWidth() {
		return imageWidth;
	}

	/** @return 画像の高さ */
	public int getImageHeight() {
		return imageHeight;
	}

	/** @return 画像の形式 */
	public ImageMode getImageMode() {
		return imageMode;
	}

	/**
	 * 取り出しの失敗。
	 */
	public static class Exception extends java.lang.Exception {
		private static final long serialVersionUID = 1L;

		/**
		 * @param message 内容
		 * @param cause 原因
		 */
		public Exception(String message, Throwable cause) {
			super(message, cause);
		}

		/**
		 * @param message 内容
		 */
		public Exception(String message) {
			super(message);
		}
	}
}
