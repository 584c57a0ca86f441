/*
 * Gathers helpers that turn DXF layers into plain polylines and merge their entities.
 * createPolyline3d copies one layer's non-deleted lines and polylines into Polyline3d objects, and
 * createPolyline2d flattens that result. The package-level getters merge entities across several
 * layers, skipping null layers and layers with a negative color number. The string helpers derive
 * layer and member names from arbitrary text.
 */
package ixdefen.file.dxf;

import java.util.ArrayList;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * レイヤにアクセスするためのメソッドをまとめる
 */
public class DXFLayerUtil {
	
	/**
	 * ポリラインとラインからPolyline2dの配列を生成する
	 * @param dxfLayer 生成データのもとになるレイヤ
	 * @return Polyline2dの配列
	 */
	public static Polyline2d[] createPolyline2d(DXFLayer dxfLayer) {
		// This inherits every null case of createPolyline3d: a null layer, a negative color
		// number, or no entity left after filtering.
		Polyline3d[] polyline3d = createPolyline3d(dxfLayer);
		if (polyline3d==null) {
			return null;
		}
		Polyline2d[] polyline2d = new Polyline2d[polyline3d.length];
		for (int i=0; i<polyline3d.length; i++) {
			polyline2d[i] = polyline3d[i].createPolyline2d();
		}
		return polyline2d;
	}

	/**
	 * ポリラインとラインからPolyline3dの配列を生成する
	 * @param dxfLayer 生成もとのレイヤ
	 * @return Polyline3dの配列
	 */
	public static Polyline3d[] createPolyline3d(DXFLayer dxfLayer) {
		if (dxfLayer==null){
			ErrorLog.println("DXFLayerUtil::createPolyline3d null dxfLayer");
			return null;
		}
		// A negative color number, which in DXF marks a layer that is turned off, yields null
		// rather than an empty array.
		if (dxfLayer.getColorNumber()<0) {
			return null;
		}

		ArrayList array = new ArrayList(10000);
		DXFLine[] lineArray = dxfLayer.getLineArray();
		if (lineArray!=null) {
			for (int i=0; i<lineArray.length; i++) {
				// Deleted entities are skipped here, whereas getLineArray and getPolylineArray
				// below keep them.
				if (!lineArray[i].isDeleted()) {
					array.add(lineArray[i].createPolyline3d());
				}
			}
		}
		DXFPolyline[] polylineArray = dxfLayer.getPolylineArray();
		if (polylineArray!=null) {
			for (int i=0; i<polylineArray.length; i++) {
				if (!polylineArray[i].isDeleted()) {
					Polyline3d polyline3d = polylineArray[i].createPolyline3d();
					polyline3d.removeOverlapSegment(); // 重複区間を削除
					array.add(polyline3d);
				}
			}
		}

		if (array.isEmpty()) {
			return null;
		}
		Object[] objectArray = array.toArray();
		Polyline3d[] proxyArray = new Polyline3d[objectArray.length];
		// System.arraycopy checks each element's type and would throw ArrayStoreException for a
		// non-Polyline3d. The list here only receives Polyline3d objects.
		System.arraycopy(objectArray, 0, proxyArray, 0, objectArray.length);
		return proxyArray;
	}

	static DXFLine[] getLineArray(DXFLayer[] dxfLayerArray){
		if (dxfLayerArray==null || dxfLayerArray.length==0) {
			return null;
		}
		ArrayList array = new ArrayList(10000);
		for (int i=0; i<dxfLayerArray.length; i++) {
			if (dxfLayerArray[i] == null) {
				continue;
			}
			// Layers with a negative color number are left out, matching createPolyline3d.
			if (dxfLayerArray[i].getColorNumber()<0) {
				continue;
			}
			DXFLine[] lineArray = dxfLayerArray[i].getLineArray();
			if (lineArray != null) {
				for (int j=0; j<lineArray.length; j++) {
					array.add(lineArray[j]);
				}
			}
		}
		// Returns null, never an empty array, when no layer contributes a line.
		if (array.isEmpty()) {
			return null;
		}
		Object[] objectArray = array.toArray();
		DXFLine[] returnLineArray = new DXFLine[objectArray.length];
		System.arraycopy(objectArray, 0, returnLineArray, 0, objectArray.length);
		return returnLineArray;
	}

	static DXFPolyline[] getPolylineArray(DXFLayer[] dxfLayerArray) {

		if (dxfLayerArray==null || dxfLayerArray.length==0) {
			return null;
		}

		ArrayList array = new ArrayList(10000);
		for (int i=0; i<dxfLayerArray.length; i++) {
			if (dxfLayerArray[i] == null) {
				continue;
			}
			if (dxfLayerArray[i].getColorNumber()<0) {
				continue;
			}
			DXFPolyline[] polylineArray = dxfLayerArray[i].getPolylineArray();
			if (polylineArray != null) {
				for (int j=0; j<polylineArray.length; j++) {
					array.add(polylineArray[j]);
				}
			}
		}

		if (array.isEmpty()) {
			return null;
		}
		Object[] objectArray = array.toArray();
		DXFPolyline[] returnPolylineArray = new DXFPolyline[objectArray.length];
		System.arraycopy(objectArray, 0, returnPolylineArray, 0, objectArray.length);
		return returnPolylineArray;
	}

	static String getMessageString(DXFLayer[] dxfLayerArray) {
		if (dxfLayerArray==null) {
			return "";
		}
		// Joins the names of non-null layers with commas: layers A, null, B give "A,B", and a null
		// array gives an empty string.
		String str = "";
		boolean firstFlag = true;
		for (int i=0; i<dxfLayerArray.length; i++) {
			if (dxfLayerArray[i] == null) {
				continue;
			}

			if (firstFlag) {
				str = str + dxfLayerArray[i].getLayerName();
				firstFlag = false;
			} else {
				str = str + ("," + dxfLayerArray[i].getLayerName());
			}
		}
		return str;
	}
	
	static DXFData getDxfData(DXFLayer[] dxfLayerArray){
		if (dxfLayerArray==null) {
			return null;
		}
		for (int i=0; i<dxfLayerArray.length; i++) {
			if (dxfLayerArray[i] == null) {
				continue;
			}
			// Returns the data of the first non-null layer; the remaining layers are not compared
			// with it.
			return dxfLayerArray[i].getDxfData();
		}
		return null;
	}

	/**
	 * パスからレイヤ名を作成する
	 * @param path パス
	 * @return レイヤ名
	 */
	public static String getLayerNameFromPath(String path) {
		if (path==null) {
			return "0";
		}
		int length = path.length();
		if (length==0) {
			return "0";
		}
		StringBuffer sbuf = new StringBuffer(length);
		for (int i=0; i<length; i++) {
			char c = path.charAt(i);
			// Character.isLowerCase and isUpperCase accept cased letters of any script, but kana
			// and kanji are neither, so they are dropped. For example, C:\data\road 1.dxf becomes
			// Cdataroad1dxf.
			if (Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c)
					|| c=='$' || c=='-' || c=='_') {
				sbuf.append(c);
			}
		}
		// When nothing survives, the DXF default layer name "0" is returned, the same as for null
		// or empty input.
		if (sbuf.length()==0) {
			Chk.wrt("DXFLayerUtil::getLayerNameFromPath path=["+path+"] return 0");
			return "0";
		}
		String layerName = sbuf.toString();
		Chk.wrt("DXFLayerUtil::getLayerNameFromPath path=["+path+"] layerName=["+
				layerName+"]");
		return layerName;
	}

	/**
	 * 部材名を作成する
	 * .→_,(→_,)→_ の変換を行う。
	 * @param name 変換前の名前
	 * @return 作成された部材名
	 */
	public static String replaceToUnderScore(String name) {
		// String.replace with a CharSequence is literal, not a regular expression, so every dot is
		// replaced; "a.b(c)" becomes "a_b_c_". A null name throws NullPointerException.
		return name.replace(".", "_").replace('(', '_').replace(')', '_');
	}
	
	/**
	 * Copies a raw list into a DXFLayer array. Null or empty input gives null, and any element
	 * that is not a DXFLayer makes System.arraycopy throw ArrayStoreException.
	 */
	public static DXFLayer[] systemArraycopy(ArrayList array) {
		if (array==null) {
			return null;
		}
		if (array.isEmpty()) {
			return null;
		}
		Object[] objectArray = array.toArray();
		DXFLayer[] dxfLayerArray = new DXFLayer[objectArray.length];
		System.arraycopy(objectArray, 0, dxfLayerArray, 0, objectArray.length);
		return dxfLayerArray;
	}
}
