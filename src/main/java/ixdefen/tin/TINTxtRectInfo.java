/*
 * Holds one TIN text file with its triangle count and 3D extent, adding nothing to
 * TXTFileRectInfo.
 */
package ixdefen.tin;

import java.io.File;

import ixdefen.file.txt.TXTFileRectInfo;
import ixdefen.geometry.Rect3d;

/**
 * TIN(.txt)ファイル1つの三角形の数と範囲
 */
public class TINTxtRectInfo extends TXTFileRectInfo {

	public TINTxtRectInfo(File file, int count, Rect3d rect3d) {
		super(file, count, rect3d);
	}
}
