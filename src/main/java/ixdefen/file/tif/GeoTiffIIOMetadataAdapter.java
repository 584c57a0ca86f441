/*
 * Reads the GeoTIFF pixel-scale, tie-point and GeoKey-directory values out of a TIFF image's
 * metadata by walking its native DOM tree. The constructor converts the metadata to that tree
 * once, and every query searches it again. findField finds the TIFFField node whose number
 * attribute matches, and collectValues gathers the numeric value attributes below it, in document
 * order, into a double array. getGeoKeyRecord reads that array as a four-entry header followed by
 * four-entry key records.
 */
package ixdefen.file.tif;

import java.util.ArrayList;

import javax.imageio.metadata.IIOMetadata;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * TIFFのイメージメタデータ(ネイティブ形式の木)からGeoTIFFのタグを取り出す
 * ModelPixelScaleTag(33550)、ModelTiepointTag(33922)、GeoKeyDirectoryTag(34735)
 */
public class GeoTiffIIOMetadataAdapter {

	/** ModelPixelScaleTag */
	public static final int TAG_MODEL_PIXEL_SCALE = 33550;
	/** ModelTiepointTag */
	public static final int TAG_MODEL_TIE_POINT = 33922;
	/** GeoKeyDirectoryTag */
	public static final int TAG_GEO_KEY_DIRECTORY = 34735;

	// ネイティブ形式の木の根
	private Node root;

	/**
	 * GeoKeyDirectoryTagの1件(キー番号、値のあるタグ、個数、値または位置)
	 */
	public static class GeoKeyRecord {
		private int keyID;
		private int tiffTagLocation;
		private int count;
		private int valueOffset;

		GeoKeyRecord(int keyID, int tiffTagLocation, int count, int valueOffset) {
			this.keyID = keyID;
			this.tiffTagLocation = tiffTagLocation;
			this.count = count;
			this.valueOffset = valueOffset;
		}

		public int getKeyID() {
			return keyID;
		}

		public int getTiffTagLocation() {
			return tiffTagLocation;
		}

		public int getCount() {
			return count;
		}

		public int getValueOffset() {
			return valueOffset;
		}
	}

	public GeoTiffIIOMetadataAdapter(IIOMetadata metadata) {
		// The tree is taken in the reader's native format because the TIFFField nodes and
		// number/value attributes searched below belong to that format, not to the standard one.
		root = metadata.getAsTree(metadata.getNativeMetadataFormatName());
	}

	/**
	 * ModelPixelScaleTagの値(X,Y,Zの画素の大きさ)　無ければnull
	 */
	public double[] getModelPixelScales() {
		return getTiffFieldValues(TAG_MODEL_PIXEL_SCALE);
	}

	/**
	 * ModelTiepointTagの値(I,J,K,X,Y,Zの組)　無ければnull
	 */
	public double[] getModelTiePoints() {
		return getTiffFieldValues(TAG_MODEL_TIE_POINT);
	}

	/**
	 * GeoKeyの数　GeoKeyDirectoryTagが無ければ0
	 */
	public int getNumGeoKeys() {
		double[] directory = getTiffFieldValues(TAG_GEO_KEY_DIRECTORY);
		if (directory == null || directory.length < 4) {
			return 0;
		}
		// A directory shorter than the four-entry header also yields 0, so a truncated tag never
		// reads past the array.
		return (int)directory[3];
	}

	/**
	 * キー番号のGeoKey　無ければnull
	 */
	public GeoKeyRecord getGeoKeyRecord(int keyID) {
		double[] directory = getTiffFieldValues(TAG_GEO_KEY_DIRECTORY);
		if (directory == null) {
			return null;
		}
		int numKeys = getNumGeoKeys();
		// 先頭4つはヘッダ(版、改訂、小改訂、キー数)、以降4つずつ
		for (int i = 1; i <= numKeys && 4 * i + 3 < directory.length; i++) {
			if ((int)directory[4 * i] == keyID) {
				return new GeoKeyRecord((int)directory[4 * i], (int)directory[4 * i + 1],
						(int)directory[4 * i + 2], (int)directory[4 * i + 3]);
			}
		}
		return null;
	}

	/**
	 * タグ番号のTIFFFieldの数値を順に並べる　無ければnull
	 */
	double[] getTiffFieldValues(int tagNumber) {
		Node field = findField(root, Integer.toString(tagNumber));
		if (field == null) {
			return null;
		}
		ArrayList<Double> values = new ArrayList<Double>();
		collectValues(field, values);
		double[] result = new double[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.get(i).doubleValue();
		}
		return result;
	}

	// 木からタグ番号のTIFFFieldを探す　無ければnull
	static Node findField(Node node, String number) {
		// The search is depth-first, so the first matching field in document order wins and later
		// duplicates are never seen.
		if ("TIFFField".equals(node.getNodeName()) && number.equals(getAttribute(node, "number"))) {
			return node;
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			Node found = findField(child, number);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// TIFFDouble、TIFFShort等の要素のvalue属性
	private static void collectValues(Node node, ArrayList<Double> values) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			String value = getAttribute(child, "value");
			if (value != null) {
				try {
					values.add(Double.valueOf(value.trim()));
				} catch (NumberFormatException e) {
					// 数値でない値(ASCII等)は飛ばす
				}
			}
			// Recursion enters every child, so values nested at any depth under the field are
			// gathered, not just direct children.
			collectValues(child, values);
		}
	}

	static String getAttribute(Node node, String name) {
		NamedNodeMap map = node.getAttributes();
		// Non-element nodes such as text have no attribute map, so they never add values.
		if (map == null) {
			return null;
		}
		Node attr = map.getNamedItem(name);
		return (attr == null) ? null : attr.getNodeValue();
	}
}
