/*
 * Parses a line-data text file in MS932 into arcs on GsiData. Each non-blank header line gives a
 * code and a point count in its last two fields, and exactly that many coordinate lines follow it.
 * Coordinates are read north first and east second, and they are stored swapped into separate
 * arrays. readDataLine, split and close are package-level helpers that AtrReader also uses, so
 * changing them changes both readers. An I/O failure is logged and returns false, while format
 * errors escape as loader runtime exceptions.
 */
package ixdefen.file.gsi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
 * 国土地理院 数値地図の線データ(.arc)を読み込み、GsiData に線として追加する。
 * <pre>
 * ファイルはテキスト(Shift_JIS)で、線ごとに次の並びとする。
 *   見出し行 : [識別子,]区分コード,点数      例 "L0001,5101,3"
 *   座標行   : X,Y を点数の行だけ            例 "-32475.51,-5681.83"
 * X は南北、Y は東西(平面直角座標 [m])で、GsiData には x=Y(東)、y=X(北) として渡す。
 * 区切りはカンマまたは空白、空行は読み飛ばす。
 * </pre>
 */
public class ArcReader
{
	/** 区切り文字(カンマ、空白、タブ) */
	static final String DELIMITER = "[,\\s]+";

	public ArcReader()
	{
	}

	/**
	 * .arc ファイルを読み込む
	 * @param fileName .arc ファイル名
	 * @param gsiData 線を追加する先
	 * @return 読み込めたとき true、ファイルが読めないとき false
	 * @throws IncorrectFormatException 見出し行の区分コード・点数が読めないとき
	 * @throws ParsingErrorException 座標行が足りない、あるいは数値でないとき
	 */
	public boolean readArcFile(String fileName, GsiData gsiData)
	{
		LineNumberReader reader = null;
		try {
			// Decoding is fixed to MS932. The LineNumberReader's count lets error messages cite
			// the line just read.
			reader = new LineNumberReader(new InputStreamReader(new FileInputStream(fileName), "MS932"));
			String line;
			while ((line = readDataLine(reader)) != null) {
				// 見出し行：最後の２項目が区分コードと点数
				String[] head = split(line);
				// Taking the last two fields works with or without a leading identifier:
				// "L0001,5101,3" and "5101,3" both give code 5101 and count 3.
				if (head.length < 2) {
					throw new IncorrectFormatException(fileName + "(" + reader.getLineNumber()
							+ ") 線の見出し行ではありません [" + line + "]");
				}
				int code;
				int count;
				try {
					code = StringUtil.parseIntException(head[head.length - 2]);
					count = StringUtil.parseIntException(head[head.length - 1]);
				} catch (NumberFormatException e) {
					throw new IncorrectFormatException(fileName + "(" + reader.getLineNumber()
							+ ") 区分コードと点数が読めません [" + line + "]");
				}
				// A count of zero is accepted and reads no coordinate lines. A negative count
				// would make the array allocation below fail, so it is rejected here.
				if (count < 0) {
					throw new IncorrectFormatException(fileName + "(" + reader.getLineNumber()
							+ ") 点数が負です [" + line + "]");
				}
				double[] coordX = new double[count];
				double[] coordY = new double[count];
				for (int i = 0; i < count; i++) {
					String coordLine = readDataLine(reader);
					// When lines run out in the middle of an arc there is no useful current line,
					// so the message names the code and the expected count instead.
					if (coordLine == null) {
						throw new ParsingErrorException(fileName + " 区分コード" + code
								+ "の線の座標が" + count + "点ありません");
					}
					String[] xy = split(coordLine);
					if (xy.length < 2) {
						throw new ParsingErrorException(fileName + "(" + reader.getLineNumber()
								+ ") 座標行ではありません [" + coordLine + "]");
					}
					try {
						// 南北 X, 東西 Y の順
						coordY[i] = StringUtil.parseDoubleException(xy[0]);
						coordX[i] = StringUtil.parseDoubleException(xy[1]);
					} catch (NumberFormatException e) {
						throw new ParsingErrorException(fileName + "(" + reader.getLineNumber()
								+ ") 座標が数値ではありません [" + coordLine + "]");
					}
				}
				// 線にならない１点以下は加えない
				if (count >= 2) {
					// New arrays are allocated for every arc, so nothing passed here is reused by
					// the next iteration.
					gsiData.addArc(code, count, coordX, coordY);
				}
			}
		} catch (IOException e) {
			ErrorLog.println("ArcReader::readArcFile " + fileName + " " + e.getMessage());
			// The format exceptions are not IOExceptions, so they propagate past this catch. The
			// finally block still closes the reader either way.
			return false;
		} finally {
			close(reader);
		}
		return true;
	}

	/** 空行を飛ばして次の行を読む */
	static String readDataLine(LineNumberReader reader) throws IOException
	{
		// Returned lines are already trimmed. Whitespace-only lines count as blank, and null means
		// end of file.
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() > 0) {
				return line;
			}
		}
		return null;
	}

	/** 行を項目に分ける */
	static String[] split(String line)
	{
		// Trimming first avoids the leading empty field that split would give for " a,b". Runs
		// such as ", " or ",," act as one separator, so an empty field never appears in the
		// middle.
		return line.trim().split(DELIMITER);
	}

	static void close(LineNumberReader reader)
	{
		// The reader is null when opening the file failed, so there is nothing to close. A failure
		// while closing is logged and swallowed.
		if (reader == null) {
			return;
		}
		try {
			reader.close();
		} catch (IOException e) {
			ErrorLog.println("ArcReader::close " + e.getMessage());
		}
	}
}
