/*
 * Parses a fixed-column ztd text file into a ZTDContainer, converting millimetre values to metres.
 * The path and Reader overloads wrap the input in a BufferedReader and close it after the line
 * parser runs. The parser skips two header lines, takes the X and Y ranges from the next two
 * lines, and then scans records. An 880 tag in columns 1-3 is followed by one spot-height line; a
 * 650 tag starts a contour whose vertex lines are blank in those columns.
 */
package ixdefen.file.ztd;

import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;

import org.jogamp.vecmath.Point3d;

/**
* 測量座標のデータベース
* ZTD形式ファイルを読み込む。
*/
public class ZTDReader {
	/**
	 * Divisor that turns millimetre file values into metres; the range lines divide by a literal
	 * 1000 instead.
	 */
	protected final double UNIT = 1000;		// 単位が mm である

	/**
	* ZTDReader
	*/
	public 	ZTDReader() {
		super();
	}

	/**
	* ZTDファイルを読み込む。
	* @param path ZTDファイルのパス
	* @return 読み込んだ場合はtrue,エラー発生でfalse
	*/
	public boolean	read( String path, ZTDContainer container) throws FileNotFoundException {
		return read( new FileReader( path), container);
	}

	/**
	* ZTDファイルを読み込む。
	* @param fileReader ZTDファイル
	* @return 読み込んだ場合はtrue,エラー発生でfalse
	*/
	public boolean	read( Reader fileReader, ZTDContainer container) throws FileNotFoundException {

		try {
			BufferedReader in = new BufferedReader( fileReader);				// ファイル終了で null
			// The IOException catch also covers close, so a failed close returns false.
			boolean	ok = read( in, container);
			in.close();	// 重要
			return ok;
		} catch ( IOException e) {
		}
		return false;
	}

	/**
	* ZTDファイルを読み込む。
	* @param in ZTDファイル
	* @return 常にtrue
	*/
	public boolean read( BufferedReader in, ZTDContainer container) {
		String line;

		try {
			// データ開始位置にスキップ
			line = in.readLine();
			line = in.readLine();

			// X範囲を取得する
			line = in.readLine();

			// Each range line holds four 10-character fields: the first and third are min and max,
			// and the second and fourth are parsed and ignored.
			double	left = parseDouble( line.substring( 0, 10)) / 1000.;
			parseDouble( line.substring( 10, 20));			// dummy

			double	right = parseDouble( line.substring( 20, 30)) / 1000.;
			parseDouble( line.substring( 30, 40));			// dummy

			// 次行をよんで Y範囲を取得する
			line = in.readLine();

			double	lower = parseDouble( line.substring( 0, 10)) / 1000.;
			parseDouble( line.substring( 10, 20));			// dummy

			double	upper = parseDouble( line.substring( 20, 30)) / 1000.;
			parseDouble( line.substring( 30, 40));			// dummy

			// 領域を決定する
			Rectangle2D.Double area = new Rectangle2D.Double( left, lower, right - left, upper - lower);

			// container に area を登録する
			container.setArea( area);

			ArrayList g;
			Point3d	point3d;

			// The loop starts on the Y-range line already parsed; unless that line matches a tag,
			// the else branch skips it.
			while (line != null) {
				if (line.regionMatches( 1, "880", 0, 3)) {		// 標高点
					// 次行が点座標
					line = in.readLine();
					point3d = createPoint( line);
					container.addPoint( point3d);
					line = in.readLine();
				} else if (line.regionMatches( 1, "650", 0, 3)) {
					// 標高線の頂点リストを作成する
					g = new ArrayList( 1000);

					// Collects vertices until a line that is not blank in columns 1-3; that line
					// stays in line and is examined as the next record without another read.
					while (true) {
						line = in.readLine();
						if (line == null)	break;

						if (line.regionMatches( 1, "   ", 0, 3))
							g.add( createPoint( line));
						else	break;
					}

					// ファイル終了時は標高線を登録しない
					if (line == null)	continue;

					Polyline3d poly3d = new Polyline3d( g);

					// containerに登録する
					container.addPolyline( poly3d);
				} else {
					line = in.readLine();
				}
			}
		} catch (IOException e) {
			// A read error stops parsing, but what was already added to the container stays.
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		System.out.println( "ZTDReader::Read return true");
		return true;
	}

	/**
	 * Point lines carry x, y and z in 10-character fields from column 4; for example, a field of
	 * 12345 gives 12.345 m.
	 */
	private Point3d createPoint( String line) {
		String sx = line.substring( 4, 14);
		String sy = line.substring( 14, 24);
		String sz = line.substring( 24, 34);

		double x = parseDouble( sx);
		double y = parseDouble( sy);
		double z = parseDouble( sz);

		Point3d p = new Point3d( x / UNIT, y / UNIT, z / UNIT);		// 変数 UNIT で割って単位をm に変換する

		return p;
	}

	/**
	* 文字列を double値にする
	* @param value String文字列
	* @return double値
	*/
	private double parseDouble( String value) {
		// value の先頭の space を削除する
		try {
			// Leading spaces are removed here. An all-blank field gives 0, and text that fails to
			// parse prints a stack trace and also gives 0, so bad fields read as zero instead of
			// stopping the read.
			while (value.length() > 0) {
				if (value.charAt( 0) == ' ')
					value = value.substring( 1, value.length());
				else	break;
			}

			if (value.length() == 0)	// 値なし
				return 0;

			return new Double( value).doubleValue();
		} catch ( NumberFormatException exc) {
			exc.printStackTrace();
		}
		return 0;
	}

	public static void main( String[] args) {
		String path = "H3.ztd";
		ZTDData	ztdData = new ZTDData();		// data read of ZTDReader
		ZTDReader reader = new ZTDReader();

		try {
			reader.read( path, ztdData);
			System.out.println( "ZTDReader::main read " + path);
			ztdData.dump( System.out, 0);
		} catch ( FileNotFoundException e) {
			System.out.println( "ZTDReader::main " + path + "not found");
		}
	}
}
