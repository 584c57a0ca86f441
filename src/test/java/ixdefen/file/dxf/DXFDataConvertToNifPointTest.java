/*
 * Converts two DXF points and one block insert to NIF symbols, and returns each symbol's is3D flag
 * in the order the entities were added.
 */
package ixdefen.file.dxf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFSymbol;
import ixdefen.geometry.Rect3d;

/**
 * コンバート NIF2：ポイントとブロック挿入はいつも記号になり、
 * 「Z値が0.0のポイントエンティティは２次元のシンボルに変換する」ならZ値0.0のものが2次元になる。
 */
public class DXFDataConvertToNifPointTest {

	/**
	 * isZeroPoint goes to convertToNif as its third argument.
	 */
	private static boolean[] convert(boolean isZeroPoint) {
		DXFData data = new DXFData(new Rect3d(), "p.dxf", "/tmp/p.dxf");
		data.addPoint(100.0, 200.0, 0.0, "A", 256);
		data.addPoint(110.0, 210.0, 5.0, "A", 256);
		data.addInsert("B1", 120.0, 220.0, 0.0, 1.0, 1.0, "A", 256, null);
		NIFData nifData = new NIFData("/tmp/p.dat", "p.dat");
		data.convertToNif(null, false, isZeroPoint, nifData, null);
		NIFSymbol[] symbols = nifData.getNifSymbol();
		assertEquals(3, symbols.length);
		boolean[] is3D = new boolean[symbols.length];
		for (int i = 0; i < symbols.length; i++) {
			is3D[i] = symbols[i].is3D();
		}
		return is3D;
	}

	@Test
	public void pointsAndInsertsBecomeSymbols() {
		assertArrayEquals(new boolean[] {true, true, true}, convert(false));
		// With the flag set, the point and the insert at z 0.0 become 2D while the point at z 5.0
		// stays 3D; without it all three are 3D.
		assertArrayEquals(new boolean[] {false, true, false}, convert(true));
	}
}
