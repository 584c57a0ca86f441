/*
 * Reads a .mem elevation file into a MEMData. The header gives the mesh code and, optionally,
 * world-datum corners, and each of the next 200 lines holds one grid row. Values are fixed-width
 * 5-character fields after a 9-character row prefix; they are converted from 0.1 m units to
 * metres, and -9999 is left as no-data. When world corners are known and useOutsideCoherenceValue
 * is false, cells whose world-datum centre falls outside the mesh range are skipped.
 */
package ixdefen.file.mem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.jogamp.java3d.loaders.IncorrectFormatException;

import ixdefen.geometry.BLMesh;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 数値地図50mメッシュ(標高)のファイル(.mem)を読む。
 * <p>
 * 1行目はヘッダで、先頭6桁が2次メッシュコード。ヘッダの後ろに小数の緯度経度が4つ
 * (南西端の緯度,経度,北東端の緯度,経度)あれば世界測地系の情報とする。
 * 2行目から北の行から順に200行が標高で、各行は2次メッシュコード6桁、行番号3桁のあとに
 * 5桁の標高(0.1m単位)が200個並ぶ。-9999は標高なし
 */
public class MEMReader {

	/** 標高の文字数 */
	private static final int VALUE_LENGTH = 5;
	/** 行の先頭(メッシュコードと行番号)の文字数 */
	private static final int ROW_HEAD_LENGTH = 9;
	/** 標高なし */
	private static final int VALUE_NO_DATA = -9999;

	/**
	 * @param fileName ファイル
	 * @param memData 読んだ標高を入れる
	 * @param useOutsideCoherenceValue 世界測地系で2次メッシュの範囲の外になるセルの標高も使うか
	 * @param reportHeader ヘッダの内容を報告するか
	 * @param reportable 報告先(null可)
	 * @return 読めたらtrue
	 * @throws IncorrectFormatException ヘッダや行が書式に合わないとき
	 */
	public boolean readMemFile(String fileName, MEMData memData, boolean useOutsideCoherenceValue,
			boolean reportHeader, Reportable reportable) throws FileNotFoundException, IOException {
		// The file is decoded as Windows-31J, and try-with-resources closes it on every return or
		// exception.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "Windows-31J"))) {
			String header = reader.readLine();
			if (header == null || header.length() < 6 || StringUtil.isIntegerNumber(header.substring(0, 6)) == false) {
				throw new IncorrectFormatException(fileName + " のヘッダに2次メッシュコードがありません");
			}
			String meshCode = header.substring(0, 6);
			// The mesh code is set before any getBL call, because the mesh range used by getBL is
			// built from it.
			memData.setMeshCode(meshCode);
			// Everything after the six-digit code is searched for the corner values.
			double[] world = parseWorldInfo(header.substring(6));
			if (world != null) {
				memData.setWorldInfo(world[0], world[1], world[2], world[3]);
			}
			if (reportHeader && reportable != null) {
				reportable.report(Reportable.REPORT, fileName + " 2次メッシュコード=" + meshCode
						+ (world != null ? " 世界測地系 緯度" + world[0] + "～" + world[2] + " 経度" + world[1] + "～" + world[3] : ""));
			}

			// This range comes from the code alone, and the world-datum cell centres are compared
			// against it below.
			BLMesh worldMesh = BLMesh.createMesh(meshCode);
			for (int row = 0; row < MEMData.DIVISION; row++) {
				String line = reader.readLine();
				// A file that ends early returns false instead of throwing, and the rows already
				// read stay in memData.
				if (line == null) {
					if (reportable != null) {
						reportable.report(Reportable.WARNING, fileName + " の標高の行が" + row + "行しかありません");
					}
					return false;
				}
				// A row needs 9 + 5*200 = 1009 characters; anything after that is ignored.
				if (line.length() < ROW_HEAD_LENGTH + VALUE_LENGTH * MEMData.DIVISION) {
					throw new IncorrectFormatException(fileName + " の" + (row + 2) + "行目が短すぎます");
				}
				for (int column = 0; column < MEMData.DIVISION; column++) {
					int start = ROW_HEAD_LENGTH + VALUE_LENGTH * column;
					// Each field is trimmed, so a space-padded value such as "  123" parses.
					String value = line.substring(start, start + VALUE_LENGTH).trim();
					if (StringUtil.isIntegerNumber(value) == false) {
						throw new IncorrectFormatException(fileName + " の" + (row + 2) + "行目の標高[" + value + "]が数値ではありません");
					}
					int intValue = Integer.parseInt(value);
					if (intValue == VALUE_NO_DATA) {
						continue;
					}
					// 世界測地系で自分の2次メッシュの外になるセルは隣のメッシュと重なる
					if (world != null && useOutsideCoherenceValue == false) {
						// The world flag is true here, so this uses the corners set from the
						// header just above.
						double[] bl = memData.getBL(row, column, true);
						if (bl[0] < worldMesh.getMinL() || worldMesh.getMaxL() <= bl[0]
								|| bl[1] < worldMesh.getMinB() || worldMesh.getMaxB() <= bl[1]) {
							continue;
						}
					}
					// Stored in metres: a raw value of 1234 becomes 123.4.
					memData.setElevation(row, column, intValue / 10.0);
				}
			}
			return true;
		}
	}

	/**
	 * ヘッダの後ろの小数4つ(南西端の緯度,経度,北東端の緯度,経度)。緯度経度として妥当でなければnull
	 */
	private static double[] parseWorldInfo(String rest) {
		ArrayList<Double> values = new ArrayList<Double>();
		// Tokens are split on commas and whitespace. Only tokens containing a dot count, so
		// integer fields in the header are ignored.
		for (String token : rest.trim().split("[,\\s]+")) {
			if (token.indexOf('.') >= 0 && StringUtil.isNumber(token)) {
				values.add(Double.valueOf(StringUtil.parseDouble(token)));
			}
		}
		if (values.size() < 4) {
			return null;
		}
		int n = values.size();
		// The last four decimals are used, so extra earlier decimals are ignored. The order is
		// south-west latitude, south-west longitude, north-east latitude, north-east longitude.
		double[] world = {values.get(n - 4), values.get(n - 3), values.get(n - 2), values.get(n - 1)};
		// Rejects corners outside 20 to 46 degrees latitude or 122 to 154 degrees longitude, and a
		// south-west corner that is not strictly south and west of the north-east one.
		if (world[0] < 20.0 || world[2] > 46.0 || world[1] < 122.0 || world[3] > 154.0
				|| world[0] >= world[2] || world[1] >= world[3]) {
			return null;
		}
		return world;
	}
}
