/*
 * Builds a hue-ramp texture strip and gives each triangle vertex a texture coordinate from its
 * elevation, so elevations shade from blue at the low limit to red at the high limit. The
 * constructor fixes the limits from the range type and clamps the saturation. setTextureCoordinate
 * and getTexture both depend on those values, and since V is fixed at 0.5, only U varies.
 */
package ixdefen.file.lem;

import java.awt.Component;
import java.awt.image.BufferedImage;

import org.jogamp.java3d.Texture;
import org.jogamp.java3d.utils.image.TextureLoader;

import ixdefen.geometry.TriPoint;
import ixdefen.util.ColorUtil;

/**
 * 標高による段彩のテクスチャ。低い方が青、高い方が赤の色相の帯で、
 * 三角形の頂点には標高に応じたテクスチャ座標を付ける
 */
public class LEMLOD0Texture {

	/** 段彩の範囲 全体 */
	public static final int TYPE_WHOLE = 0;
	/** 段彩の範囲 指定した標高の間 */
	public static final int TYPE_PART = 2;
	/** 段彩の範囲 侵食・堆積(0を中央にした対称の範囲) */
	public static final int TYPE_EROSION_DEPOSITE = 3;

	/** 帯の色数 */
	private static final int TEXTURE_WIDTH = 256;
	private static final int TEXTURE_HEIGHT = 4;
	/** 色相 低い方と高い方 */
	private static final double HUE_LOW = 240.0;
	private static final double HUE_HIGH = 0.0;

	/** 段彩の下限と上限 */
	private double low;
	private double high;
	/** 彩度(0～1) */
	private double saturation;
	/** テクスチャの画像を読み込むときの監視者 */
	private Component observer;

	/**
	 * @param minZ 標高の最小値
	 * @param maxZ 標高の最大値
	 * @param saturation 彩度(0～1)
	 * @param type 段彩の範囲の種類(TYPE_*)
	 * @param altitudeMin 指定した範囲の下限(TYPE_PART)
	 * @param altitudeMax 指定した範囲の上限(TYPE_PART)
	 * @param observer テクスチャの画像を読み込むときの監視者(null可)
	 */
	public LEMLOD0Texture(double minZ, double maxZ, double saturation, int type,
			double altitudeMin, double altitudeMax, Component observer) {
		// TYPE_WHOLE and any unrecognised type fall to the default, which uses the data's own
		// minimum and maximum.
		switch (type) {
		case TYPE_PART:
			low = altitudeMin;
			high = altitudeMax;
			break;
		case TYPE_EROSION_DEPOSITE:
			// The range is symmetric around zero: minZ −3 and maxZ 5 give low −5 and high 5, so
			// zero maps to the middle of the strip.
			high = Math.max(Math.abs(minZ), Math.abs(maxZ));
			low = -high;
			break;
		default:
			low = minZ;
			high = maxZ;
			break;
		}
		// Saturation is clamped, so 1.5 becomes 1.0 and −0.2 becomes 0.0.
		this.saturation = Math.max(0.0, Math.min(1.0, saturation));
		this.observer = observer;
	}

	/**
	 * 標高を帯の位置(0～1)にする。範囲外は端の色
	 */
	private float getTextureU(double z) {
		// A flat or inverted range would divide by zero or invert the ramp, so every vertex gets
		// the middle of the strip instead.
		if (high <= low) {
			return 0.5f;
		}
		// With low 100 and high 200, z 150 gives 0.5 and z 250 clamps to 1.0.
		double u = (z - low) / (high - low);
		return (float)Math.max(0.0, Math.min(1.0, u));
	}

	/**
	 * 三角形の各頂点に標高に応じたテクスチャ座標を付ける
	 */
	public void setTextureCoordinate(TriPoint[] triPoint) {
		if (triPoint == null) {
			return;
		}
		for (int i = 0; i < triPoint.length; i++) {
			TriPoint t = triPoint[i];
			// V 0.5 lies mid-height in the strip, where every row has the same colour anyway.
			t.setTextureCoord(getTextureU(t.apex0.z), 0.5f, getTextureU(t.apex1.z), 0.5f, getTextureU(t.apex2.z), 0.5f);
		}
	}

	/**
	 * 段彩の帯のテクスチャ(1枚)
	 */
	public Texture[] getTexture() {
		BufferedImage image = new BufferedImage(TEXTURE_WIDTH, TEXTURE_HEIGHT, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < TEXTURE_WIDTH; x++) {
			// Dividing by 255 puts both ends exactly on the end pixels: x 0 gets hue 240 (blue)
			// and x 255 gets hue 0 (red).
			double ratio = (double)x / (TEXTURE_WIDTH - 1);
			int rgb = ColorUtil.hsv2rgbInt(HUE_LOW + (HUE_HIGH - HUE_LOW) * ratio, saturation, 1.0);
			for (int y = 0; y < TEXTURE_HEIGHT; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		// A new image and texture are built on every call, and nothing is cached.
		TextureLoader loader = new TextureLoader(image, 0, observer);
		return new Texture[] {loader.getTexture()};
	}
}
