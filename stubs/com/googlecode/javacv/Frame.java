// JavaCV（com.googlecode.javacv）の代替（スタンドイン）：動画から取り出した1フレーム。
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

/**
 * 動画の1フレーム。
 */
public class Frame {
	/** 画像。画像を持たないフレームはnull */
	public IplImage image;
}
