/*
 * Decodes a TGA image in four steps. The whole file is read into memory and the 18-byte header is
 * parsed. Pixel data is then gathered into a flat byte array in stored order, with RLE packets
 * expanded. Finally each pixel is converted to ARGB and placed at its display position. Any read
 * failure or out-of-range access ends as null with a logged message.
 */
package ixdefen.file.tga;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import ixdefen.util.ErrorLog;

/**
 * TGA(Truevision TARGA)ファイルの読み込み。
 * フルカラー(24/32ビット)とグレースケール(8ビット)の非圧縮・RLE圧縮に対応する。
 */
public class TGAReader0 {

	/**
	 * TGAファイルを読み込む。画像の原点(左下・左上)はヘッダに従い、表示の向きの画像を返す
	 * @param file TGAファイル
	 * @return 画像。読めない場合null
	 */
	public static BufferedImage readTgaFile(File file) {
		try {
			// An index past the end of a short file throws a RuntimeException, so that case also
			// ends here as null.
			return readTga(Files.readAllBytes(file.toPath()));
		} catch (IOException | RuntimeException e) {
			ErrorLog.println("TGAReader0::readTgaFile " + file + " " + e);
			return null;
		}
	}

	private static BufferedImage readTga(byte[] b) {
		int idLength = b[0] & 0xff;
		int colorMapType = b[1] & 0xff;
		int imageType = b[2] & 0xff;
		// Header fields sit at fixed offsets, and the two-byte fields are little-endian.
		int colorMapLength = u16(b, 5);
		int colorMapEntryBits = b[7] & 0xff;
		int width = u16(b, 12);
		int height = u16(b, 14);
		int bits = b[16] & 0xff;
		int descriptor = b[17] & 0xff;
		// Types 2 and 3 are uncompressed true-colour and grayscale, and 10 and 11 are their RLE
		// forms; colour-mapped images are rejected.
		boolean isGray = (imageType == 3 || imageType == 11);
		boolean isRle = (imageType == 10 || imageType == 11);
		if (!(imageType == 2 || imageType == 3 || isRle) || width == 0 || height == 0) {
			ErrorLog.println("TGAReader0::readTga unsupported type=" + imageType);
			return null;
		}
		if (isGray ? bits != 8 : (bits != 24 && bits != 32)) {
			ErrorLog.println("TGAReader0::readTga unsupported bits=" + bits);
			return null;
		}
		int bytesPerPixel = bits / 8;
		// Skips the header, the ID field and any colour map; entry bits round up to whole bytes,
		// so 256 entries of 15 bits take 256 × 2 = 512 bytes.
		int pos = 18 + idLength + (colorMapType == 1 ? colorMapLength * ((colorMapEntryBits + 7) / 8) : 0);

		// 画素を格納順に取り出す(RLEは展開する)
		int count = width * height;
		byte[] pixels = new byte[count * bytesPerPixel];
		if (isRle) {
			int n = 0;
			while (n < count) {
				int header = b[pos++] & 0xff;
				// The low seven bits give 1 to 128 pixels. For example, 0x83 has the high bit set
				// and repeats the one following pixel 4 times, while 0x03 copies the next 4 pixels
				// as they are.
				int run = (header & 0x7f) + 1;
				if ((header & 0x80) != 0) {
					for (int i = 0; i < run; i++) {
						System.arraycopy(b, pos, pixels, (n + i) * bytesPerPixel, bytesPerPixel);
					}
					pos += bytesPerPixel;
				} else {
					System.arraycopy(b, pos, pixels, n * bytesPerPixel, run * bytesPerPixel);
					pos += run * bytesPerPixel;
				}
				n += run;
			}
		} else {
			System.arraycopy(b, pos, pixels, 0, pixels.length);
		}

		boolean hasAlpha = (bytesPerPixel == 4);
		BufferedImage image = new BufferedImage(width, height,
				hasAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		boolean topOrigin = (descriptor & 0x20) != 0;
		boolean rightOrigin = (descriptor & 0x10) != 0;
		for (int row = 0; row < height; row++) {
			// Stored rows start at the bottom unless bit 0x20 is set, so with height 100 stored
			// row 0 goes to y 99.
			int y = topOrigin ? row : height - 1 - row;
			for (int col = 0; col < width; col++) {
				int x = rightOrigin ? width - 1 - col : col;
				int p = (row * width + col) * bytesPerPixel;
				int argb;
				if (isGray) {
					int v = pixels[p] & 0xff;
					// The gray value fills red, green and blue, with full alpha.
					argb = 0xff000000 | (v << 16) | (v << 8) | v;
				} else {
					// 格納順は B, G, R (, A)
					int a = hasAlpha ? (pixels[p + 3] & 0xff) : 0xff;
					argb = (a << 24) | ((pixels[p + 2] & 0xff) << 16) | ((pixels[p + 1] & 0xff) << 8) | (pixels[p] & 0xff);
				}
				image.setRGB(x, y, argb);
			}
		}
		return image;
	}

	private static int u16(byte[] b, int i) {
		// Little-endian, so bytes 0x20 and 0x03 give 0x0320, which is 800.
		return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8);
	}
}
