/*
 * Reads an attribute text file in MS932 one record per line and adds every record with a numeric
 * position to GsiData as an elevation point. It reuses ArcReader's blank-skipping reader, field
 * splitter and closer. Records without a position are skipped, while positioned records that lack
 * a numeric fifth field stop the read with an exception.
 */
package ixdefen.file.gsi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.ParsingErrorException;

/**
 * 国土地理院 数値地図の属性データ(.atr)を読み込み、標高を持つ点を GsiData に追加する。
 * <pre>
 * ファイルはテキスト(Shift_JIS)で、１行が１レコード。
 *   識別子,種別コード,X,Y,標高[,名称...]      例 "P0001,7101,-32475.51,-5681.83,25.3,三角点"
 * X は南北、Y は東西(平面直角座標 [m])で、GsiData には x=Y(東)、y=X(北)、z=標高 として渡す。
 * 位置(3,4項目目)が数値でないレコードは線・面の属性なので読み飛ばす。
 * 位置があって標高が数値でないレコードはエラーとする。
 * 区切りはカンマまたは空白、空行は読み飛ばす。
 * </pre>
 */
public class AtrReader
{
	public AtrReader()
	{
	}

	/**
	 * .atr ファイルを読み込む
	 * @param fileName .atr ファイル名
	 * @param gsiData 標高点を追加する先
	 * @return 読み込めたとき true、ファイルが読めないとき false
	 * @throws ParsingErrorException 位置のあるレコードの標高が読めないとき
	 */
	public boolean readAtrFile(String fileName, GsiData gsiData)
	{
		LineNumberReader reader = null;
		try {
			reader = new LineNumberReader(new InputStreamReader(new FileInputStream(fileName), "MS932"));
			String line;
			while ((line = ArcReader.readDataLine(reader)) != null) {
				String[] item = ArcReader.split(line);
				// 位置のないレコードは属性だけ
				if (item.length < 4 || !StringUtil.isNumberExponent(item[2])
						|| !StringUtil.isNumberExponent(item[3])) {
					continue;
				}
				// In "P0001,7101,-32475.51,-5681.83,25.3" fields 2 and 3 are numeric, so 25.3
				// becomes z. A record whose third or fourth field is not numeric was already
				// skipped above.
				if (item.length < 5 || !StringUtil.isNumberExponent(item[4])) {
					throw new ParsingErrorException(fileName + "(" + reader.getLineNumber()
							+ ") 標高が読めません [" + line + "]");
				}
				// 南北 X, 東西 Y の順
				double x = StringUtil.parseDouble(item[3]);
				// The third field is north and becomes y, and the fourth is east and becomes x,
				// which matches the swap ArcReader uses.
				double y = StringUtil.parseDouble(item[2]);
				double z = StringUtil.parseDouble(item[4]);
				gsiData.addElevationPoint(x, y, z);
			}
		} catch (IOException e) {
			ErrorLog.println("AtrReader::readAtrFile " + fileName + " " + e.getMessage());
			// Only I/O failures return false. A ParsingErrorException for a bad elevation leaves
			// the method after the finally block closes the reader.
			return false;
		} finally {
			ArcReader.close(reader);
		}
		return true;
	}
}
