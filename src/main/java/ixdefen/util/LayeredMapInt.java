/*
 * Maps a sequence of int keys to a value through nested layers. Each layer is a HashMap from one
 * key to either a value or the next LayeredMapInt. put creates missing layers on the way down, and
 * get walks the same path and can stop early to return a whole sub-layer.
 */
package ixdefen.util;

import java.util.HashMap;

/**
 * 整数の鍵を階層的に重ねたマップ。
 * 鍵の途中までで get すると、その下の階層(LayeredMapInt)を返す。
 */
public class LayeredMapInt {
	/** この階層の鍵 → 値または下の階層 */
	private HashMap<Integer, Object> map = new HashMap<Integer, Object>();

	/**
	 * 鍵の並びに対応する値または下の階層を返す
	 * @param keys 鍵の並び
	 * @return 値、下の階層、なければ null
	 */
	public Object get(int... keys) {
		// With no keys, get returns this layer itself. A missing key, or a plain value reached
		// before the last key, gives null: after put(1,2,"a"), get(1,2,3) is null.
		Object object = this;
		for (int i = 0; i < keys.length; i++) {
			if (!(object instanceof LayeredMapInt)) {
				return null;
			}
			object = ((LayeredMapInt) object).map.get(keys[i]);
			if (object == null) {
				return null;
			}
		}
		return object;
	}

	public void put(int key0, int key1, Object value) {
		putKeys(new int[] { key0, key1 }, value);
	}

	public void put(int key0, int key1, int key2, Object value) {
		putKeys(new int[] { key0, key1, key2 }, value);
	}

	public void put(int key0, int key1, int key2, int key3, Object value) {
		putKeys(new int[] { key0, key1, key2, key3 }, value);
	}

	/**
	 * 鍵の並びに値を登録する。途中の階層はなければ作る
	 */
	private void putKeys(int[] keys, Object value) {
		LayeredMapInt layer = this;
		for (int i = 0; i < keys.length - 1; i++) {
			Object object = layer.map.get(keys[i]);
			// A plain value sitting where a layer is needed is replaced by a new layer, so
			// put(1,2,3,x) after put(1,2,"a") discards "a".
			if (!(object instanceof LayeredMapInt)) {
				object = new LayeredMapInt();
				layer.map.put(keys[i], object);
			}
			layer = (LayeredMapInt) object;
		}
		layer.map.put(keys[keys.length - 1], value);
	}
}
