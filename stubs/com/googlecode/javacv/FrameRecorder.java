// JavaCV（com.googlecode.javacv）の代替（スタンドイン）：画像を動画に書くものの基底。
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

/**
 * 画像をフレームとして動画に書く。
 */
public abstract class FrameRecorder {
	/**
	 * 書き込みを始める。
	 * @throws Exception 始められない
	 */
	public abstract void start() throws Exception;

	/**
	 * 画像を1フレーム書く。
	 * @param image 画像
	 * @throws Exception 書けない
	 */
	public abstract void record(IplImage image) throws Exception;

	/**
	 * 書き込みを終えて動画を仕上げる。
	 * @throws Exception 仕上げられない
	 */
	public abstract void stop() throws Exception;

	/**
	 * 資源を解放する。
	 * @throws Exception 閉じられない
	 */
	public abstract void release() throws Exception;

	/**
	 * 書き込みの失敗。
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
