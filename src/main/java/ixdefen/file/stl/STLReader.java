/*
 * Loads an ASCII or binary STL file, turning each facet into a TriPoint handed to a
 * TriPointProcessable, and reports the outcome through Reportable. readStlFile sniffs the first 12
 * bytes to pick the format, then runs the ASCII chain (readStlAscii0 opens a progress-monitored
 * reader, readStlAscii1 walks lines, readStlAscii2 parses one facet) or the binary chain
 * (readStlBinary0 opens, readStlBinary1 reads header and count, readStlBinary2 reads one record).
 * Both per-facet methods widen the shared min/max fields with raw file coordinates and apply the
 * same coordinate remapping. A facet that fails to parse ends reading, and the count read so far
 * is still treated as success.
 */
package ixdefen.file.stl;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.ProgressMonitorInputStream;

import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointProcessable;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MeasurableReader;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * リード STLファイルを読み込むクラスです.
 * 
 */
public class STLReader
extends MeasurableReader
{
	/** Ｘ Ｙ Ｚの順 */
	static final public int COORD_TYPE_X_Y_Z = 0;

	/** Ｘ Ｚ −Ｙの順 */
	static final public int COORD_TYPE_X_Z_MINUS_Y = 1;
	
	/** 頂点ごとの第一要素の最小値 */
	private double min1 = java.lang.Double.POSITIVE_INFINITY;

	/** 頂点ごとの第二要素の最小値 */
	private double min2 = java.lang.Double.POSITIVE_INFINITY;

	/** 頂点ごとの第三要素の最小値 */
	private double min3 = java.lang.Double.POSITIVE_INFINITY;

	/** 頂点ごとの第一要素の最大値 */
	private double max1 = java.lang.Double.NEGATIVE_INFINITY;

	/** 頂点ごとの第二要素の最大値 */
	private double max2 = java.lang.Double.NEGATIVE_INFINITY;

	/** 頂点ごとの第三要素の最大値 */
	private double max3 = java.lang.Double.NEGATIVE_INFINITY;

	/**
	 * コンストラクタ.
	 */
	public STLReader ()
	{
	}
	
	/**
	 * STLファイルを読み込みます.
	 * @param file ファイル
	 * @param coord 座標系のタイプ
	 * @param checkViewer チェックビューア
	 * @param reportable レポートの出力インタフェース
	 * @param component プログレス・モニターの親コンポーネント
	 * @return 処理可否
	 */
	public boolean readStlFile (File file, int coord, TriPointProcessable checkViewer, Reportable reportable, Component component)
	{
		// type 0 means binary and 1 means ASCII; it stays 0 unless the header check below finds
		// ASCII.
		int type = 0;

		// タイプ判断
		try {
			FileInputStream fis = new FileInputStream (file);
			BufferedInputStream bis = new BufferedInputStream (fis);
			DataInputStream dis	= new DataInputStream (bis);

			// Twelve bytes are read up front, enough to hold "solid binary"; a file shorter than
			// that raises EOFException and is reported as truncated.
			byte b0 = dis.readByte ();
			byte b1 = dis.readByte ();
			byte b2 = dis.readByte ();
			byte b3 = dis.readByte ();

			byte b4 = dis.readByte ();
			byte b5 = dis.readByte ();
			byte b6 = dis.readByte ();
			byte b7 = dis.readByte ();
			byte b8 = dis.readByte ();
			byte b9 = dis.readByte ();
			byte b10 = dis.readByte ();
			byte b11 = dis.readByte ();
			
			dis.close ();
			
			// Only a file opening with "solid" can be ASCII, and "solid binary" is singled out as
			// binary; e.g. "solid cube" picks ASCII, while any other start picks binary.
			if ((b0 == (byte) 's') && (b1 == (byte) 'o') && (b2 == (byte) 'l') && (b3 == (byte) 'i') && (b4 == (byte) 'd')) {
				if ((b5 == (byte) ' ') && (b6 == (byte) 'b') && (b7 == (byte) 'i') && (b8 == (byte) 'n')
				&& (b9 == (byte) 'a') && (b10 == (byte) 'r') && (b11 == (byte) 'y')) {
					// バイナリ形式
					type = 0;
				}
				else {
					// ASCII形式
					type = 1;
				}
			}
			else {
				// "solid" で始まらなければバイナリ形式
				type = 0;
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace ();
			reportable.report (Reportable.WARNING, "ファイル" + file.getAbsolutePath () + "を開くことができません");
			return (false);
		}
		catch (EOFException e) {
			e.printStackTrace ();
			reportable.report (Reportable.WARNING, "ファイル" + file.getAbsolutePath () + "が途中で終わっています");
			return (false);
		}
		catch (IOException e) {
			e.printStackTrace ();
			reportable.report (Reportable.WARNING, "ファイル" + file.getAbsolutePath () + "の読み込みに失敗しました");
			return (false);
		}

		int ret;
		if (type == 1) {
			ret = readStlAscii0 (file, coord, checkViewer, reportable, component);
		}
		else {
			ret = readStlBinary0 (file, coord, checkViewer, reportable, component);
		}
		
		// Both readers return a facet count, with -1 as the only failure value, so a partial count
		// still counts as success.
		if (ret >= 0) {
			reportable.reportOpen (file, "三角形(facet)の数=" + ret);

			// The ranges come from the min/max fields, which hold raw file coordinates before any
			// remapping, and are printed only when at least one facet was read.
			if (ret > 0) {
				reportable.report (Reportable.REPORT, " 1番目のverexの範囲 " + min1 + " から" + max1);
				reportable.report (Reportable.REPORT, " 2番目のverexの範囲 " + min2 + " から" + max2);
				reportable.report (Reportable.REPORT, " 3番目のverexの範囲 " + min3 + " から" + max3);
			}
			return (true);
		}
		
		return (false);
	}

	/**
	 * ASCII形式のSTLファイルを読み込みます.
	 * @param file ファイル
	 * @param coord 座標系のタイプ
	 * @param checkViewer チェックビューア
	 * @param reportable レポートの出力インタフェース
	 * @param component プログレス・モニターの親コンポーネント
	 * @return 読み込んだ三角形の数、失敗時は -1
	 */
	private int readStlAscii0 (File file, int coord, TriPointProcessable checkViewer, Reportable reportable, Component component)
	{
		// Resets the inherited measurement state and records the file length before reading; the
		// ProgressMonitorInputStream below tracks bytes read, with the given component as parent.
		super.resetMeasure ();
		super.measureFileSize = file.length ();
		
		String fullPath = file.getAbsolutePath ();
	
		try {
			FileInputStream fis = new FileInputStream (file);
			ProgressMonitorInputStream inputStream = new ProgressMonitorInputStream (component, "リード " + fullPath, fis);
			InputStreamReader inputStreamReader = new InputStreamReader (inputStream);
			BufferedReader reader = new BufferedReader (inputStreamReader);

			// プログレス・モニター
			inputStream.getProgressMonitor ();
			
			// 読み込み実行
			int ret = readStlAscii1 (coord, reader, checkViewer, reportable);

			reader.close ();
			
			return (ret);
		}
		catch (IOException ioe) {
			// An I/O failure gives -1, which readStlFile turns into false.
			return (-1);
		}
	}

	/**
	 * ASCII形式のSTLファイルを読み込みます.
	 * @param coord 座標系のタイプ
	 * @param reader リーダー
	 * @param checkViewer チェックビューア
	 * @param reportable レポートの出力インタフェース
	 * @return 読み込んだ三角形の数
	 */
	private int readStlAscii1 (int coord, BufferedReader reader, TriPointProcessable checkViewer, Reportable reportable)
	throws IOException
	{
		String str_tmp;
		String header;

		// The first line is consumed and echoed as the header, so it is never examined as a facet.
		str_tmp = reader.readLine ();
		header = "ヘッダ行 「" + str_tmp + "」";
		reportable.report (Reportable.REPORT, header);

		int index = 0;
		for (;;) {
			String line = reader.readLine ();
			if (line == null) {
				break;
			}

			// Any line containing "facet" starts a facet; endloop and endfacet are consumed inside
			// readStlAscii2, so endfacet never re-triggers this branch, and other lines such as
			// endsolid are skipped.
			if (line.indexOf ("facet") >= 0) {
				boolean ok = readStlAscii2 (coord, reader, line, checkViewer, reportable);
				if (ok) {
					index++;
				}
				else {
					// A malformed facet stops the whole read; the facets counted so far are
					// returned.
					break;
				}
			}
		}

		return (index);
	}

	/**
	 * 三角形を１つ読み込みます.
	 * @param coord 座標系のタイプ
	 * @param reader リーダー
	 * @param line 読み込んだ行の文字列
	 * @param checkViewer チェックビューア
	 * @param reportable レポートの出力インタフェース
	 * @return 処理可否
	 */
	private boolean readStlAscii2 (int coord, BufferedReader reader, String line, TriPointProcessable checkViewer, Reportable reportable)
	throws IOException
	{
		String [] strArray = StringUtil.parseSpaceToStrinng (line);
		if (strArray == null) {
			// null
			ErrorLog.println ("STLReader::readStlAscii2 null facet " + line);
			return (false);
		}
		// The facet line is expected as "facet normal nx ny nz", so five tokens are the minimum;
		// the normal at tokens 2 to 4 is parsed but not kept.
		if (strArray.length < 5) {
			// 要素が少ない
			ErrorLog.println ("STLReader::readStlAscii2 facet few strings " + line);
			return (false);
		}

		// 法線ベクトル
		StringUtil.parseDouble (strArray [2]);
		StringUtil.parseDouble (strArray [3]);
		StringUtil.parseDouble (strArray [4]);
		
		// "outer loop"
		reader.readLine ();

		// ３頂点
		Point3d [] vertexArray	= new Point3d [3];
		// A fixed layout is assumed: exactly one line ("outer loop") was skipped, and each of the
		// next three lines must be "vertex x y z" with coordinates at tokens 1 to 3.
		for (int i = 0; i < 3; i++) {
			line = reader.readLine ();
			strArray = StringUtil.parseSpaceToStrinng (line);
			if (strArray.length < 4) {
				// 要素が少ない
				ErrorLog.println ("STLReader::readStlAscii2 vertex few strings " + line);
				return (false);
			}

			// 順番は X, Y, Z
			double x = StringUtil.parseDouble (strArray [1]);
			double y = StringUtil.parseDouble (strArray [2]);
			double z = StringUtil.parseDouble (strArray [3]);

			// Extremes are taken on the file's own x, y, z before the coordinate switch, so the
			// reported ranges describe the file, not the remapped points.
			if (x < min1) min1 = x;
			if (y < min2) min2 = y;
			if (z < min3) min3 = z;
			
			if (x > max1) max1 = x;
			if (y > max2) max2 = y;
			if (z > max3) max3 = z;
			
			// 座標を登録
			switch (coord) {
			case COORD_TYPE_X_Y_Z:
				vertexArray [i] = new Point3d (x, y, z);
				break;
			// The file's z, negated, becomes the second component and its y the third; a file
			// vertex (1, 2, 3) becomes (1, -3, 2).
			case COORD_TYPE_X_Z_MINUS_Y:
				vertexArray [i] = new Point3d (x, -z, y);
				break;
			// An unknown coord rejects the facet, which ends reading in readStlAscii1.
			default:
				ErrorLog.println ("STLReader::readStlAscii2 unknown coordType = " + coord);
				return (false);
			}
		}

		// 三角形を作成
		TriPoint triPoint = new TriPoint (vertexArray [0], vertexArray [1], vertexArray [2]);
		Vector3d normal3d = new Vector3d ();
		triPoint.getNormalVector (normal3d);
		// The triangle is passed on only after all three vertices parsed, so a rejected facet adds
		// nothing to the viewer.
		checkViewer.addTriPoint (triPoint);
		
		// "endloop"
		reader.readLine ();
		// "endfacet"
		reader.readLine ();
		
		return (true);
	}
	
	/**
	 * バイナリ形式のSTLファイルを読み込みます.
	 * @param file ファイル
	 * @param coord 座標系のタイプ
	 * @param checkViewer チェックビューア
	 * @param reportable レポートの出力インタフェース
	 * @param component コンポーネント
	 * @return 読み込んだ三角形の数、失敗時は -1
	 */
	private int readStlBinary0 (File file, int coord, TriPointProcessable checkViewer, Reportable reportable, Component component)
	{
		try {
			FileInputStream fis = new FileInputStream (file);
			BufferedInputStream bis = new BufferedInputStream (fis);
			DataInputStream dis	= new DataInputStream (bis);

			// readStlBinary1 handles its own read errors and returns a count, so the catches here
			// cover opening and closing the file; those failures give -1.
			int ret = readStlBinary1 (dis, coord, checkViewer, reportable, component);

			dis.close ();
			
			return (ret);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace ();
			reportable.report (Reportable.WARNING, "ファイル" + file.getAbsolutePath () + "を開くことができません");
			return (-1);
		}
		catch (EOFException e) {
			e.printStackTrace ();
			reportable.report (Reportable.WARNING, "ファイル" + file.getAbsolutePath () + "が途中で終わっています");
			return (-1);
		}
		catch (IOException e) {
			e.printStackTrace ();
			reportable.report (Reportable.WARNING, "ファイル" + file.getAbsolutePath () + "の読み込みに失敗しました");
			return (-1);
		}
	}

	/**
	 * バイナリ形式のSTLファイルを読み込みます.
	 * @param dis データストリーム
	 * @param coord 座標系のタイプ
	 * @param checkViewer チェックビューア
	 * @param reportable レポートの出力インタフェース
	 * @param component コンポーネント
	 * @return 読み込んだ三角形の数
	 */
	private int readStlBinary1 (DataInputStream dis, int coord, TriPointProcessable checkViewer, Reportable reportable, Component component)
	{
		int index = 0;
		
		// ヘッダー
		String header;
		try {
			// Binary STL starts with an 80-byte free-form header, echoed to the report as text.
			byte [] headerBuffer = new byte [80];
			dis.read (headerBuffer);

			header = new String (headerBuffer);
			Chk.wrt ("STLReader::readStlBinary1 header = [" + header + "]");
			reportable.report (Reportable.REPORT, "ヘッダ = 「" + header + "」");

			// The facet count is an unsigned little-endian 32-bit value, hence the long; the loop
			// trusts it and stops early only when a record fails, e.g. at end of file.
			long size = Util.readLittleEndianUnsignedInt (dis);
			Chk.wrt ("STLReader::readStlBinary1 size = " + Fmt.insertComma (size));
			reportable.report (Reportable.REPORT, "三角形の数 = " + size);

			for (int i = 0; i < size; i++) {
				boolean ok = readStlBinary2 (dis, coord, checkViewer);
				if (ok) {
					index++;
				}
				else {
					break;
				}
			}
		}
		catch (IOException ioe) {
			// A read error in the header or count returns the facets read so far (0 here), not -1,
			// so readStlFile still reports success.
			ErrorLog.println ("STLReader::readStlBinary1 IOException");
			ioe.printStackTrace ();
		}

		return (index);
	}

	/**
	 * 三角形を１つ読み込みます.
	 * @param dis データストリーム
	 * @param coord 座標系のタイプ
	 * @param checkViewer チェックビューア
	 * @return 処理可否
	 */
	private boolean readStlBinary2 (DataInputStream dis, int coord, TriPointProcessable checkViewer)
	{
		// Each record is 50 bytes: twelve little-endian floats (normal, then three vertices, 12 ×
		// 4 = 48 bytes) and a 2-byte attribute field.
		try {
			// 法線ベクトルの成分
			float x0 = Util.readLittleEndianFloat (dis);
			float y0 = Util.readLittleEndianFloat (dis);
			float z0 = Util.readLittleEndianFloat (dis);

			// 法線ベクトル
			Vector3d normal3d = new Vector3d (x0, y0, z0);

			// ３頂点
			Point3d [] vertexArray	= new Point3d [3];
			for (int i = 0; i < 3; i++) {
				float x = Util.readLittleEndianFloat (dis);
				float y = Util.readLittleEndianFloat (dis);
				float z = Util.readLittleEndianFloat (dis);
				
				// As in the ASCII path, ranges use raw values before remapping; the floats widen
				// to double in the comparisons.
				if (x < min1) min1 = x;
				if (y < min2) min2 = y;
				if (z < min3) min3 = z;

				if (x > max1) max1 = x;
				if (y > max2) max2 = y;
				if (z > max3) max3 = z;

				// 座標を登録
				switch (coord) {
				case COORD_TYPE_X_Y_Z:
					vertexArray [i] = new Point3d (x, y, z);
					break;
				// Same remapping as the ASCII path: a read (x, y, z) becomes (x, -z, y).
				case COORD_TYPE_X_Z_MINUS_Y:
					vertexArray [i] = new Point3d (x, -z, y);
					break;
				default:
					ErrorLog.println ("STLReader::readStlBinary2 unknown coordType = " + coord);
					return (false);
				}
			}
			
			// 三角形を作成
			TriPoint triPoint = new TriPoint (vertexArray [0], vertexArray [1], vertexArray [2]);
			
			Vector3d vector3dTmp = new Vector3d ();
			triPoint.getNormalVector (vector3dTmp);
			
			// 計算した法線と読み込んだ法線の角度
			vector3dTmp.angle (normal3d);
			
			// パッチを追加する
			checkViewer.addTriPoint (triPoint);

			// seek
			dis.readByte ();
			// Together with the read above, this consumes the 2-byte attribute field; without it
			// the next record would start two bytes early and every later float would be misread.
			dis.readByte ();
			
			return (true);
		}
		catch (IOException ioe) {
			ErrorLog.println ("STLReader::readStlBinary2 IOException");
			ioe.printStackTrace ();
			// A short read mid-record returns false, ending the loop in readStlBinary1 with the
			// count so far.
			return (false);
		}
	}
}
