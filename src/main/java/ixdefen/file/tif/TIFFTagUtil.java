/*
 * Reads chosen TIFF tags from the first image's metadata and returns their values as text. Fields
 * are found in the native metadata tree with the findField and getAttribute helpers of
 * GeoTiffIIOMetadataAdapter. Every value attribute below a field is gathered as a raw string, and
 * tags 40091 to 40095 are decoded from their byte lists as UTF-16LE. The name and number arrays
 * are parallel, so one index picks matching entries in both.
 */
package ixdefen.file.tif;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

import ixdefen.util.Reportable;

/**
 * TIFFのタグ(イメージメタデータ)の取得
 */
public class TIFFTagUtil {

	/** 必須のタグ名(基本タグとGeoTIFFのタグ) */
	public static final String[] TAG_NAME_NESSESARY = {
		"ImageWidth", "ImageLength", "BitsPerSample", "Compression", "PhotometricInterpretation",
		"StripOffsets", "SamplesPerPixel", "RowsPerStrip", "StripByteCounts",
		"XResolution", "YResolution", "ResolutionUnit",
		"ModelPixelScale", "ModelTiepoint", "GeoKeyDirectory",
	};

	// TAG_NAME_NESSESARYと同じ順のタグ番号
	private static final int[] TAG_CODE_NESSESARY = {
		256, 257, 258, 259, 262,
		273, 277, 278, 279,
		282, 283, 296,
		33550, 33922, 34735,
	};

	/** 選択のタグ名(説明・作成者等) */
	public static final String[] TGG_NAME_SELECT = {
		"ImageDescription", "Make", "Model", "Software", "DateTime", "Artist", "Copyright",
		"タイトル", "コメント", "作成者", "タグ", "件名",
	};

	/** TGG_NAME_SELECTと同じ順のタグ番号 */
	public static final int[] TAG_CODE_SELECT = {
		270, 271, 272, 305, 306, 315, 33432,
		40091, 40092, 40093, 40094, 40095,
	};

	// Windowsのタグ(BYTEの並びにUTF-16LEの文字列)の番号の範囲
	private static final int TAG_XP_MIN = 40091;
	private static final int TAG_XP_MAX = 40095;

	/**
	 * 必須のタグ番号(TAG_NAME_NESSESARYと同じ順)
	 */
	public static int[] getNessesaryTagNumber() {
		// A copy is returned so callers cannot change the shared table.
		return TAG_CODE_NESSESARY.clone();
	}

	/**
	 * 先頭の画像のメタデータ　読めなければnull
	 */
	public static IIOMetadata getIIOMetadataFromFile(File file) {
		ImageReader reader = null;
		try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
			if (iis == null) {
				return null;
			}
			Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
			if (!readers.hasNext()) {
				return null;
			}
			reader = readers.next();
			// Forward-only input is enough because only the metadata of image 0 is read.
			reader.setInput(iis, true);
			return reader.getImageMetadata(0);
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				reader.dispose();
			}
		}
	}

	/**
	 * タグ番号ごとの値の文字列　複数の値はseparatorで区切る　無いタグはnull
	 * @return 読めなければ報告してnull
	 */
	public static String[] getNecessaryTagString(File file, int[] tagCodes, String separator, Reportable reportable) {
		IIOMetadata metadata = getIIOMetadataFromFile(file);
		if (metadata == null) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, file.getAbsolutePath() + "のタグを読めません");
			}
			return null;
		}
		Node root = metadata.getAsTree(metadata.getNativeMetadataFormatName());
		String[] result = new String[tagCodes.length];
		for (int i = 0; i < tagCodes.length; i++) {
			Node field = GeoTiffIIOMetadataAdapter.findField(root, Integer.toString(tagCodes[i]));
			// A missing tag leaves null at its index, so the result always has one entry per
			// requested code.
			if (field == null) {
				continue;
			}
			ArrayList<String> values = new ArrayList<String>();
			collectValues(field, values);
			if (TAG_XP_MIN <= tagCodes[i] && tagCodes[i] <= TAG_XP_MAX) {
				result[i] = decodeUtf16(values);
			} else {
				// Values are joined unparsed in document order. For example, values 1, 2, 3 with
				// separator "," give "1,2,3".
				result[i] = String.join(separator, values);
			}
		}
		return result;
	}

	// BYTEの値の並びをUTF-16LEとして読む(末尾の0は除く)
	private static String decodeUtf16(ArrayList<String> values) {
		byte[] bytes = new byte[values.size()];
		for (int i = 0; i < bytes.length; i++) {
			// Each value is parsed and cast to one byte, so 0 to 255 map to single bytes.
			bytes[i] = (byte)Integer.parseInt(values.get(i).trim());
		}
		String s = new String(bytes, StandardCharsets.UTF_16LE);
		int end = s.indexOf('\0');
		// Text stops at the first NUL character. For example, bytes 65, 0, 0, 0 give "A".
		return (end < 0) ? s : s.substring(0, end);
	}

	private static void collectValues(Node node, ArrayList<String> values) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			String value = GeoTiffIIOMetadataAdapter.getAttribute(child, "value");
			if (value != null) {
				values.add(value);
			}
			// Unlike the adapter's version, values stay text, so ASCII fields are kept rather than
			// skipped.
			collectValues(child, values);
		}
	}
}
