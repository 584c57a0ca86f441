/*
 * Represents one text annotation in a DM drawing. It keeps the string, angle, height in 0.1 mm,
 * height on the drawing in metres and the vertical flag, alongside a list of 84-byte records whose
 * fixed columns repeat direction, angle, height, spacing and line number. After construction, the
 * code derives regionPolyline, a closed five-point rectangle built from the anchor, angle,
 * realHeight, per-character length ratios and the spacing read from the first record. The change
 * and set methods rewrite the matching record columns, rebuild that rectangle and refresh the
 * LinesProxy and Java3D Switch. UNDO stores a clone in a Hashtable and copies its fields back,
 * moving the owning data's edit count.
 */
package ixdefen.file.dm;

import java.awt.Graphics;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.undo.StateEditable;

import ixdefen.file.nif.NIFData;
import ixdefen.file.out.OUTFileUtil;
import ixdefen.file.par.PARFileUtil;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.Tky2JgdPar;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.j3d.node.NodeUtil;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Offset;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.Switch;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DMAnnotation extends DMTuple implements Cloneable, StateEditable, GeoStorable {

	// JIS全角スペース(0x2121)の各バイト
	private static final int JIS_SPACE1 = (byte)'!';
	private static final int JIS_SPACE2 = (byte)'!';

	/**
	 * Both prefixes are eight characters long, and decodeFromDxfStyleName relies on that when it
	 * skips either one using DXF_STANDARD.length().
	 */
	private static final String DXF_STANDARD = "STANDARD";
	private static final String DXF_VERTICAL = "VERTICAL";

	/** 角度[°] */
	private int angleDegree;
	/** 注記文字列 */
	private String annotation;
	
	/** 文字の高さ[0.1mm] */
	private int textHeight;

	/** 図面長[m] */
	private float realHeight;

	/** 縦書きか？ */
	private boolean tategaki;

	/** SXF 格納用のバイト配列リスト */
	private ArrayList recordList;

	/** シーンへの表示状態 */
	private Switch showSwitch;

	/** 注記の矩形領域(x y の3次元ポリライン) */
	private Polyline3d regionPolyline;
	/** 注記の矩形図郭を表す描画オブジェクト */
	private LinesProxy linesProxyRegion;

	/**
	 * JFCADMのファイルからの読み込み用コンストラクタ。
	 * @param upCode 上位分類コード
	 * @param recordList SXFバイト配列リスト
	 * @param classCode 種別分類コード
	 * @param x X座標(実数)
	 * @param y Y座標(実数)
	 * @param z Z座標(実数)
	 * @param angleDegree 角度[°]
	 * @param textHeight 文字の高さ[0.1mm]
	 * @param realHeight 図面長[m]
	 * @param string 注記文字列
	 * @param tategaki 縦書き
	 * @param isCurrentAndGray 現行レイヤでグレー表示
	 * @param extendedData 拡張データ部
	 */
	DMAnnotation(String upCode, ArrayList recordList, int classCode, double x,
			double y, double z, int angleDegree, int textHeight, double realHeight, String string, boolean tategaki, 
			boolean isCurrentAndGray, DMData extendedData) {

		// The base class receives the codes, anchor coordinates and extended data; no record bytes
		// are built here because the caller already supplies them.
		super(upCode, classCode, x, y, z, isCurrentAndGray, extendedData);
		
		// The list is kept as given, not copied, so later change methods write straight into the
		// caller's byte arrays.
		this.recordList = recordList;
		this.angleDegree = angleDegree;
		this.textHeight = textHeight;
		this.realHeight = (float)realHeight;
		this.annotation = string;
		this.tategaki = tategaki;

		// A null or empty text becomes one space, so the length-based rectangle and getCoord math
		// always see at least one character. The rectangle built next reads its spacing from the
		// first record, which therefore should already be present.
		if (string == null || string.length() == 0) {
			Chk.wrt("DMAnnotation::DMAnnotation empty annotation");
			this.annotation = " ";
		}
		
		// 部分矩形領域
		makeRegionPolyline();
	}

	/**
	 * DXFその他ファイルからの読み込み用コンストラクタ。
	 * @param isKoeiCode true:工研コード false:JISコード(windows)
	 * @param classCode 種別分類コード
	 * @param upCode 上位分類コード
	 * @param entityType エンティティ種別
	 * @param layerName 文字列でのレイヤ名
	 * @param x X座標(実数)
	 * @param y Y座標(実数)
	 * @param z Z座標(実数)
	 * @param angleDegree 角度[°]
	 * @param textHeight 文字の高さ[0.1mm]
	 * @param textSpace 文字間隔[0.1mm]
	 * @param lineSize 線号
	 * @param realHeight 図面長[m]
	 * @param text 注記文字列
	 * @param tategaki 縦書き
	 * @param isCurrentAndGray 現行レイヤでグレー表示
	 * @param extendedData 拡張データ部
	 */
	DMAnnotation(boolean isKoeiCode, int classCode, int upCode, int entityType, String layerName,
			double x, double y, double z, int angleDegree, int textHeight, int textSpace, int lineSize,
			double realHeight, String text, boolean tategaki, boolean isCurrentAndGray, DMData extendedData) {

		// The string upper code of the base is left null here; the integer upCode is instead
		// written into the element record below.
		super(null, classCode, x, y, z, isCurrentAndGray, extendedData);
		
		this.angleDegree = angleDegree;
		this.textHeight = textHeight;
		this.realHeight = (float)realHeight;
		this.annotation = text;
		this.tategaki = tategaki;

		// An empty text is replaced before the ASCII test, so the single space counts as printable
		// ASCII and takes the half-width branch.
		if (this.annotation == null || this.annotation.length() == 0) {
			Chk.wrt("DMAnnotation::DMAnnotation empty annotation");
			this.annotation = " ";
		}

		// charSize 2 marks printable ASCII, stored at up to 64 characters per record; charSize 1
		// marks everything else, which is widened to full-width characters first and stored at up
		// to 32 per record.
		boolean isAscii = StringUtil.isPrintableAscii(this.annotation, true);
		int charSize = isAscii ? 2 : 1;

		if (charSize == 1) {
			annotation = StringUtil.getFullString(annotation, false);
		}

		// byteCount holds the character count of the possibly widened string. fullCount is its
		// ceiling divided by 32 or 64: for example, 70 full-width characters give (69)/32+1 = 3
		// records, while 70 ASCII characters give (69)/64+1 = 2.
		int byteCount = annotation.length();
		int fullCount = charSize == 1 ? (byteCount - 1) / 32 + 1 : (byteCount - 1) / 64 + 1;
		// 要素レコードを設定する
		setElementRecord(7, classCode, 0,
				4, upCode, entityType, charSize, 0,
				byteCount, fullCount, x, y, null, layerName);

		// The list grows past its initial capacity of one as the loop below adds a record for each
		// chunk.
		recordList = new ArrayList(1);

		// 文字列をレコードごとに分割して格納する
		for (int pos = 0, epos = pos+1; pos < fullCount; pos++, epos++) {

			// Record layout: column 0 holds the writing direction, columns 1 to 7 the angle, 8 to
			// 12 the height, 13 to 17 the spacing, 18 and 19 the line number, and 20 to 83 a
			// 64-byte text field.
			byte record[] = new byte[84];
			// 表記形式(0:横書き 1:縦書き)
			if (tategaki) {
				record[0] = '1';
			} else {
				record[0] = '0';
			}

			// 方向角度(整数)
			DMWriter.updateLineInt(record, 1, 7, angleDegree);
			// 文字高さ(0.1mm)(整数)
			DMWriter.updateLineInt(record, 8, 5, textHeight);
			// 文字間隔(0.1mm)(整数)
			DMWriter.updateLineInt(record, 13, 5, textSpace);
			// 線号(整数)
			DMWriter.updateLineInt(record, 18, 2, lineSize);

			// 文字列(注記)
			if (charSize == 1) {
				// 全角文字列: 1レコードに32文字まで
				int spos = pos *32;
				// The end index is clamped on the last chunk: with 70 characters, pos 2 gives spos
				// 64 and endPos min(96, 70) = 70.
				int endPos = epos*32 < byteCount ? epos*32: byteCount;

				String subString = annotation.substring(spos, endPos);
				// The Koei branch pads with ASCII spaces and writes the chunk as SJIS. Each
				// full-width character takes two bytes, so 32 characters exactly fill the 64-byte
				// field.
				if (isKoeiCode) {
					// 0x20 スペース
					for (int i = 20; i < 84; i++) {
						record[i] = ' ';
					}
					DMWriter.updateLineSJIS(record, 20, (endPos - spos) * 2,
							subString);
				} else {
					// Each pass writes two bytes, so 32 iterations fill columns 20 to 83 with
					// pairs.
					for (int i = 20; i < 84;) {
						record[i++] = JIS_SPACE1;
						record[i++] = JIS_SPACE2;
					}
					// The chunk is widened again and its katakana converted to full-width before
					// being written as two bytes per character.
					DMWriter.updateLineFull(record, 20, (endPos - spos) * 2, 
							StringUtil.getFullKatakana(StringUtil.getFullString(subString, false)));
				}
			} else {
				// 半角文字列: 1レコードに64文字まで
				// 文字列の後ろをスペースで埋める
				for (int i = 20; i < 84; i++) {// 0x20 スペース
					record[i] = ' ';
				}
				// Half-width chunks take one byte per character, 64 per record; the final record
				// keeps trailing spaces after its text.
				int spos = pos *64;
				int endPos = epos*64 < byteCount ? epos*64 : byteCount;
				DMWriter.updateLineHalf(record, 20,
						(endPos - spos), this.annotation.substring(spos, endPos));
			}
			// Each record carries the same header columns, so readers such as getTextSpace only
			// need the first one.
			recordList.add(record);
		}
		
		// 部分矩形領域
		makeRegionPolyline();
	}

	/**
	 * 文字クラスを複製する。複製では表示状態を破棄する。
	 */
	@Override
	public Object clone() {

		// super.clone gives a field-by-field copy; the lines below set the annotation-specific
		// fields explicitly.
		DMAnnotation annotation = (DMAnnotation) super.clone();
		
		annotation.angleDegree = angleDegree;
		annotation.textHeight = textHeight;
		annotation.realHeight = realHeight;

		annotation.annotation = this.annotation;
		annotation.tategaki = tategaki;

		// SXFレコードリストのクローン
		int size = recordList.size();
		// Every 84-byte record is copied into a new array, so writes through the clone's change
		// methods leave this object's records untouched.
		annotation.recordList = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			byte record0[] = (byte[]) recordList.get(i);
			byte record1[] = new byte[84];
			System.arraycopy(record0, 0, record1, 0, 84);
			annotation.recordList.add(record1);
		}

		// 矩形領域
		annotation.regionPolyline = (Polyline3d)regionPolyline.clone();

		// Scene handles are dropped, so a clone used as an UNDO snapshot never drives the
		// displayed nodes.
		annotation.showSwitch = null;
		annotation.linesProxyRegion = null;
		
		return annotation;
	}

	/**
	 * オブジェクトの占有するリソースを解放する
	 * Delete this object to dispose of resources.
	 */
	@Override
	void delete() {
		// The base releases its own resources first; then the record list is emptied and every
		// reference here is cleared.
		super.delete();

		this.annotation = null;
		if (this.recordList != null) {
			this.recordList.clear();
			this.recordList = null;
		}
		showSwitch = null;
		regionPolyline = null;
		linesProxyRegion = null;
	}

	/**
	 * 角度のラジアン値を得る。
	 * @return 角度のラジアン値
	 */
	public final double getDirectionRadian() {
		// The stored angle is whole degrees; the radian value is derived on each call.
		return Math.toRadians(angleDegree);
	}

	/**
	 * 角度度数を得る。
	 * @return 角度度数
	 */
	public final int getDirectionDegree() {
		return angleDegree;
	}

	/**
	 * 文字の高さ[0.1mm] を返す。
	 * @return 文字の高さ[0.1mm]
	 */
	public final int getTextHeight() {
		return textHeight;
	}

	/**
	 * 文字の間隔[0.1mm] を返す。
	 * @return 文字の間隔[0.1mm]
	 */
	public final int getTextSpace() {
		// Spacing is read from columns 13 to 17 of the first record only. The constructors and
		// changeTextSpace write the same value into every record. With no records, the method logs
		// and returns 0.
		if (recordList == null || recordList.size() == 0) {
			ErrorLog.println("DMAnnotation::getTextSpace empty recordList");
			return 0;
		}
		byte[] record = (byte[]) recordList.get(0);
		int value = StringUtil.parseInt(new String(record, 13, 5));
		// A negative value is logged but still returned to the caller.
		if (value < 0) {
			Chk.wrt("DMAnnotation::getTextSpace value=" + value);
		}
		return value;
	}

	/**
	 * 線号を返す。
	 * @return 線号
	 */
	public final int getLineSize() {
		if (recordList == null || recordList.size() == 0) {
			ErrorLog.println("DMAnnotation::getLineSize empty recordList");
			return 0;
		}
		// The line number lives in columns 18 and 19 of the first record.
		byte[] record = (byte[]) recordList.get(0);
		return StringUtil.parseInt(new String(record, 18, 2));
	}

	/**
	 * 注記文字列を返す。
	 * @return 注記文字列
	 */
	public final String getAnnotation() {
		return annotation;
	}

	/**
	 * SXFのバイト配列リストを得る。
	 * @return SXFのバイト配列リスト
	 */
	public final ArrayList getRecordList() {
		return recordList;
	}

	/**
	 * 外接矩形領域の位置座標を得る。
	 * @param position 位置番号(0-5)[0] 左下 [1] 右下 [2] 右上 [3] 左上 [4] 下辺中間点 [5] 上辺中間点
	 * @param point 2次元座標点
	 */
	public final void getCoord(int position, Point2d point) {
		// Points are first placed in a local frame, with x along the baseline and y upward, using
		// realHeight times the character count as the length. This ignores the length ratios and
		// spacing used by regionPolyline.
		double x, y;
		switch (position) {
		case 1: // [1] 右下
			x = realHeight * annotation.length();
			y = 0;
			break;
		case 2: // [2] 右上
			x = realHeight * annotation.length();
			y = realHeight;
			break;
		case 3: // [3] 左上
			x = 0;
			y = realHeight;
			break;
		case 4: // [4] 下中間点
			x = realHeight * annotation.length() / 2;
			y = 0;
			break;
		case 5: // [5] 上中間点
			x = realHeight * annotation.length() / 2;
			y = realHeight;
			break;
		// Position 0 is the anchor itself, so it is returned without rotation.
		case 0: // [0] 左下点
			point.x = coordX;
			point.y = coordY;
			return;
		// An unknown position only logs, and the point is left unchanged.
		default:
			ErrorLog.println("DMAnnotation::getCoord position=" + position);
			return;
		}
		// The local offset is rotated by the angle about the anchor. For example, with realHeight
		// 2, text "ABC" and 90°, position 2 is local (6, 2) and lands at (X-2, Y+6).
		double rad = Math.toRadians(angleDegree);
		double sinValue = Math.sin(rad);
		double cosValue = Math.cos(rad);
		point.x = coordX + x * cosValue - y * sinValue;
		point.y = coordY + x * sinValue + y * cosValue;
	}

	/**
	 * @param fileType ファイルタイプ
	 * @param valid0Skipped 要素0をスキップするか？
	 * @param isKoeiCode 工研形式の文字を扱うか？
	 * @param saveParam 出力パラメータ
	 * @param useExtendedData 拡張データを使うか？
	 * @return レコード数
	 */
	@Override
	public int getRecordCount(int fileType, boolean valid0Skipped, boolean isKoeiCode,
			DMWriterOption saveParam, boolean useExtendedData) {

		// File types 2 and 3 recount records from the encoded byte length of the text. Other types
		// use the stored record count. Both paths add one.
		switch (fileType) {
		case 2:
		case 3:
			try {
				String annotation0 = annotation;
				if (annotation == null) {
					annotation0 = "";
				}
				boolean isAscii = StringUtil.isPrintableAscii(annotation0, true);
				int charSize = isAscii ? 2 : 1;
				int byteCount = 0;
				byte[] bytes;
				// Type 2 uses the Windows-31J byte length. Type 3 first strips trailing spaces; it
				// then JIS-encodes full-width text, dropping three bytes from each end, or takes
				// the default-charset bytes for ASCII.
				if (fileType == 2) {
					bytes = annotation0.getBytes(Util.ENCODING_WINDOWS_31J);
				} else {
					String annotation2 = StringUtil.removeLastSpace(annotation0);
					if (charSize == 1) {
						// 前後3バイトを除いたJISバイト列
						bytes = StringUtil.getJisBytes(StringUtil.getFullKatakana(StringUtil.getFullString(annotation2, false)));
						byte[] bytes2 = new byte[bytes.length - 6];
						System.arraycopy(bytes, 3, bytes2, 0, bytes.length - 6);
						bytes = bytes2;
					} else {
						bytes = annotation2.getBytes();
					}
				}

				byteCount = bytes.length;
				// Both branches divide by 64: for example, 64 bytes give 64/64+1 = 2, so the
				// method returns 3.
				int fullCount = charSize == 1 ? byteCount / 64 + 1
						: byteCount / 64 + 1;
				return fullCount + 1;
			} catch (UnsupportedEncodingException e) {
				ErrorLog.println("DMAnnotation::getRecordCount UnsupportedEncodingException");
			}
		default:
			return recordList.size() + 1;
		}
	}

	/**
	 * 注記文字の座標3D値の取得を試みる。
	 * 
	 * @param point
	 *            この変数に取得した座標値を取得する
	 * @return 取得の成否。3D値が取得でき警告するときはtrueを返す。
	 */
	public boolean getCoord3D(Point3d point) {
		// Succeeds only when the whole text reads as a number; that number becomes z, while x and
		// y come from the anchor.
		if (!Util.isFloatNumber(annotation)) {

			return false;
		}
		try {
			point.x = coordX;
			point.y = coordY;
			point.z = Util.parseDouble(annotation);
		} catch (NumberFormatException ex) {
			return false;
		}

		return true;
	}

	/**
	 * 図面長[m]を得る。
	 * @return 図面長[m]
	 */
	public double getRealHeight() {
		return realHeight;
	}

	/**
	 * 縦横区分が縦書きか
	 * @return 縦書きか
	 */
	public boolean isTategaki() {
		return tategaki;
	}

	/**
	 * 外形的に等価か
	 * @param another 比較相手
	 * @return 等価/非等価
	 */
	public boolean isSame(DMAnnotation another) {

		// Compares code, position within the Geom2d and Geom3d tolerances, exact text, flag, angle
		// and height, then spacing and line number from each side's first record. realHeight is
		// not compared.
		if (classCode != another.classCode) {
			return false;
		}
		if (!Geom2d.isSame(coordX, coordY, another.coordX, another.coordY)) {
			return false;
		}
		if (!Geom3d.isSameZ(coordZ, another.coordZ)) {
			return false;
		}
		if (annotation.compareTo(another.annotation) != 0) {
			return false;
		}
		if (tategaki != another.tategaki) {
			return false;
		}
		if (angleDegree != another.angleDegree) {
			return false;
		}
		if (textHeight != another.textHeight) {
			return false;
		}
		int space0 = getTextSpace();
		int space1 = another.getTextSpace();
		if (space0 != space1) {
			return false;
		}
		int wide0 = getLineSize();
		int wide1 = another.getLineSize();
		if (wide0 != wide1) {
			return false;
		}
		return true;
	}	

	/**
	 * 帳票用のレポート文字列
	 * @return レポート文字列
	 */
	public String getReportString() {

		// SXF文字列の書式を解析してレポート
		if (recordList == null || recordList.size() == 0) {
			return null;
		}
		// The direction shown comes from column 0 of the first record rather than the tategaki
		// field. Height and spacing are converted from 0.1 mm to mm: 25 becomes 2.5 mm.
		byte[] record = (byte[]) recordList.get(0);
		StringBuffer sb = new StringBuffer();
		sb.append("注記=[" + annotation + "]");
		if (record[0] == '1') {
			sb.append(" 縦横区分=縦書き");
		} else {
			sb.append(" 縦横区分=横書き");
		}
		sb.append(" 文字列の方向=" + angleDegree + "°");
		sb.append(" 字大=" + textHeight / 10. + "mm");
		int space = StringUtil.parseInt(new String(record, 13, 5));
		sb.append(" 字隔=" + space / 10. + "mm");
		int font_style = StringUtil.parseInt(new String(record, 18, 2));
		sb.append(" 線号=" + font_style);

		return sb.toString();
	}

	/**
	 * NIFDATAに回収する。
	 */
	@Override
	void convertToNif(NIFData nifData,Reportable reportable) {
		// NIFData receives the angle in radians; the code, anchor, text and direction flag are
		// passed through as stored.
		double dir = Math.toRadians(angleDegree);
		nifData.addAnnotation(classCode, 0L, 0, coordX, coordY, annotation, tategaki, dir);
	}

	/**
	 * 注記文字列を変更する。
	 * @param string 注記文字列
	 */
	public void changeAnnotation(String string) {

		// Unlike the constructors, which substitute a space, a null or empty string is rejected
		// here and the old text kept.
		if (string == null || string.length() == 0) {
			ErrorLog.println("DMAnnotation::changeAnnotation empty string");
			return;
		}
		if (this.annotation != null && this.annotation.length() > 0) {
			if (this.annotation.compareTo(string) == 0) {
				// 文字列が同じならスキップ
				return;
			}
		}
		this.annotation = string;

		// The rectangle must be rebuilt before the region proxy is refreshed, because that proxy
		// draws regionPolyline.
		makeRegionPolyline();
		updateLinesProxyRegion();

		// 3D表示
		updateAnnotationProxy();
	}

	/**
	 * 図示種別コードを変更する。
	 * @param code 図示種別コード
	 * @param updateProxy プロキシを再生成するか?
	 */
	@Override
	public void changeClassCode(int code, boolean updateProxy) {

		// Same code: nothing to do, so the region proxy is not replaced.
		if (this.classCode == code) {
			return;
		}
		super.changeClassCode(code, updateProxy);

		// The region proxy is swapped because replaceLinesProxy receives the new classCode when it
		// produces the replacement.
		replaceLinesProxyRegion();
	}

	/**
	 * 縦横区分を変更する。
	 * @param tategaki 縦書き
	 */
	public void changeTagegaki(boolean tategaki) {

		if (tategaki == this.tategaki) {
			// 縦横区分が同じなら更新しない。
			return;
		}
		// The new flag is written as a single digit into column 0 of every record, keeping the
		// records consistent with the field.
		this.tategaki = tategaki;

		int size = recordList.size();
		for (int i = 0; i < size; i++) {
			byte record[] = (byte[]) recordList.get(i);
			// 縦横区分(0:横書き 1:縦書き)
			DMWriter.updateLineInt(record, 0, 1, this.tategaki ? 1 : 0);
		}
		makeRegionPolyline();

		// 範囲表示
		updateLinesProxyRegion();
	}

	/**
	 * 表示角度を変更する。
	 * @param angle 角度
	 * @param commonOffset 共通オフセット値
	 */
	public void changeAngle(int angle, Vector3d commonOffset) {
		if (angle == getDirectionDegree()) {
			return;
		}
		// Columns 1 to 7 of every record are rewritten so that file output matches the new angle.
		this.angleDegree = angle;
		int size = recordList.size();
		for (int i = 0; i < size; i++) {
			byte record[] = (byte[]) recordList.get(i);
			DMWriter.updateLineInt(record, 1, 7, angle); // 方向角度(整数)
		}
		makeRegionPolyline();

		// 範囲表示
		updateLinesProxyRegion();

		// 表示状態
		if (showSwitch != null && commonOffset != null) {
			NodeUtil.changeTextTransform(showSwitch, coordX, coordY, coordZ,
					Math.toRadians(angle), realHeight, commonOffset);
		}
	}

	/**
	 * 文字の大きさを変更する。
	 * @param textHeight 文字の大きさ
	 * @param commonOffset 共通オフセット値
	 */
	public void changeTextHeight(int textHeight, Vector3d commonOffset) {

		if (this.textHeight == textHeight) {
			return;
		}
		// Both the new and the old height must be positive, because the old height is the divisor
		// of the scaling ratio below.
		if (textHeight <= 0) {
			return;
		}
		if (this.textHeight <= 0) {
			return;
		}
		// realHeight scales in proportion: going from 20 to 30 with realHeight 1.0 gives 1.5 m.
		double ratio = (double) textHeight / (double) this.textHeight;
		this.textHeight = textHeight;
		realHeight *= ratio;

		int size = recordList.size();
		for (int i = 0; i < size; i++) {
			byte record[] = (byte[]) recordList.get(i);
			// 文字高さ(0.1 mm)
			DMWriter.updateLineInt(record, 8, 5, textHeight);
		}

		makeRegionPolyline();

		// 範囲表示
		updateLinesProxyRegion();

		// 表示状態
		if (showSwitch != null && commonOffset != null) {
			NodeUtil.changeTextTransform(showSwitch, coordX, coordY, coordZ,
					Math.toRadians(angleDegree), realHeight, commonOffset);
		}
	}

	/**
	 * 文字の間隔を変更する。 表示には影響しない。
	 * @param textSpace 文字間隔
	 */
	public void changeTextSpace(int textSpace) {

		// A negative spacing is only logged; it is still compared and written.
		if (textSpace < 0) {
			Chk.wrt("DMAnnotation::changeTextSpace textSpace=" + textSpace);
		}
		int teamSpace = getTextSpace();
		if (teamSpace == textSpace) {
			return;
		}
		int size = recordList.size();
		for (int i = 0; i < size; i++) {
			byte record[] = (byte[]) recordList.get(i);
			// 文字間隔(0.1mm)
			DMWriter.updateLineInt(record, 13, 5, textSpace);
		}
		
		// Spacing enters the rectangle length as fontSpace for every character gap, so the outline
		// changes too.
		makeRegionPolyline();

		// 範囲表示
		updateLinesProxyRegion();
	}

	/**
	 * 線号を変更する。
	 */
	public void changeLineSize(int lineSize) {

		// The line number does not affect geometry, so only columns 18 and 19 are rewritten and no
		// rectangle or proxy is updated.
		if (getLineSize() == lineSize) {
			return;
		}

		int size = recordList.size();
		for (int i = 0; i < size; i++) {
			byte record[] = (byte[]) recordList.get(i);
			DMWriter.updateLineInt(record, 18, 2, lineSize);
		}
	}

	/**
	 * 座標値を修正する。
	 * @param x X座標実数値
	 * @param y Y座標実数値
	 * @param update 描画を更新するか?
	 * @param commonOffset 共通オフセット値
	 */
	public void changeCoord(double x, double y, boolean update,
			Vector3d commonOffset) {
		// Exact equality skips the update; z is carried over from the current value.
		if (coordX == x && coordY == y) {
			return;
		}
		super.setXYZ(x, y, coordZ, update);

		// With update false, the rectangle and display keep the old position until a later
		// rebuild.
		if (update) {
			makeRegionPolyline();

			updateLinesProxyRegion();

			if (showSwitch != null && commonOffset != null) {
				NodeUtil.changeTextTransform(showSwitch, x, y, coordZ, Math
						.toRadians(angleDegree), realHeight, commonOffset);
			}
		}
	}

	/**
	 * 座標値を修正する。
	 * @param x X座標実数値
	 * @param y Y座標実数値
	 * @param z Z座標実数値
	 * @param update 描画を更新するか?
	 * @param commonOffset 共通オフセット値
	 */
	public void setXYZ(double x, double y, double z, boolean update,
			Vector3d commonOffset) {

		// Unlike changeCoord, there is no early return for unchanged values.
		super.setXYZ(x, y, z, update);

		if (update) {
			makeRegionPolyline();

			updateLinesProxyRegion();

			if (showSwitch != null && commonOffset != null) {
				NodeUtil.changeTextTransform(showSwitch, x, y, z, Math
						.toRadians(angleDegree), realHeight, commonOffset);
			}
		}
	}

	/**
	 * Z座標値を修正する。
	 * @param z Z座標実数値
	 * @param update 描画を更新するか?
	 * @param commonOffset 共通オフセット値
	 */
	public void setZ(double z, boolean update, Vector3d commonOffset) {

		// The rectangle takes its z from coordZ, so it is rebuilt after the base stores the new
		// height.
		super.setZ(z, update);

		if (update) {
			makeRegionPolyline();

			updateLinesProxyRegion();

			if (showSwitch != null && commonOffset != null) {
				NodeUtil.changeTextTransform(showSwitch, coordX, coordY,
						z, Math.toRadians(angleDegree), realHeight,
						commonOffset);
			}
		}
	}

	/**
	 * 3D→2D座標系に変更する。
	 * @param commonOffset 共通オフセット値
	 */
	public void setTo2D(Vector3d commonOffset) {

		// The base flattens the coordinates, then the rectangle, region lines and text node
		// follow.
		super.setTo2D();

		makeRegionPolyline();

		// 範囲表示
		updateLinesProxyRegion();

		// 表示状態
		if (showSwitch != null && commonOffset != null) {
			NodeUtil.changeTextTransform(showSwitch, coordX, coordY, coordZ,
					Math.toRadians(angleDegree), realHeight, commonOffset);
		}
	}

	/**
	 * 非表示区分を変更する。
	 * @param hiddenKind 非表示区分
	 * @param fromFile 読み込みによる変更か
	 */
	@Override
	public void setHiddenKind(int hiddenKind, boolean fromFile) {
		// An unchanged value does nothing; otherwise only the one-argument base setter runs, and
		// fromFile is not used.
		if (hiddenKind == getHiddenKind()) {
			// 非表示区分が変わらないときは何もしない
			return;
		}
		// 非表示区分を設定する
		super.setHiddenKind(hiddenKind);
	}

	/**
	 * 削除状態を設定する。
	 * @param isDeleted true:削除 false:未削除
	 */
	@Override
	public void setDeleted(boolean isDeleted) {
		super.setDeleted(isDeleted);

		// 表示状態を変更する
		if (showSwitch != null) {
			// In Java3D, setWhichChild(-1) (CHILD_NONE) hides every child of the Switch, and -2
			// (CHILD_ALL) shows them all.
			if (isDeleted) {
				showSwitch.setWhichChild(-1);
			} else {
				showSwitch.setWhichChild(-2);
			}
		}
		// The region lines are turned off when deleted; when restored, they are redrawn from the
		// current rectangle.
		if (isDeleted) {
			if (linesProxyRegion != null) {
				linesProxyRegion.setDrawOff();
			}
		} else {
			updateLinesProxyRegion();
		}
	}

	/**
	 * 図面平面にある場合、高さを一律に変更する。
	 * @param z 高さ
	 */
	@Override
	public void setZ(double z) {
		super.setZ(z);
		// The existing rectangle has its z changed in place instead of being rebuilt. A present 3D
		// text node is not moved; that case is only logged.
		regionPolyline.setZ(z);

		if (showSwitch != null) {
			Chk.wrt("DMAnnotation::setZ not yet support showSwitch");
		}
	}

	/**
	 * 矩形領域線の描画オブジェクトをセットする。
	 * @param linesProxyRegion 矩形領域線の描画オブジェクト
	 */
	public void setLinesProxyRegion(LinesProxy linesProxyRegion) {
		this.linesProxyRegion = linesProxyRegion;
	}
	
	/* ------------------------------------------------------------------------------ */

	// --- StateEditable
	/**
	 * UNDO 用に状態を保存する。
	 * @param table UNDOテーブル
	 */
	@Override
	public void storeState(Hashtable table) {
		// Only the first store for this object in a table is kept, so the snapshot holds the state
		// from before the first change of the edit.
		if (!table.containsKey(this)) {
			table.put(this, clone());
			// The edit count rises only while an edit is being processed.
			if (GeoStateEdit.isProcessEdit()) {
				dmData.incrementEditCount();
			}
		}
	}

	/**
	 * UNDO の状態を復帰する。
	 * @param table UNDOテーブル
	 */
	@Override
	public void restoreState(Hashtable table) {
		// The table is keyed by this object; the value is the clone saved by storeState.
		Object cloneThis = table.get(this);
		if (cloneThis == null) {
			ErrorLog.println("DMAnnotation::restoreState null this object");
			return;
		}
		if (!(cloneThis instanceof DMAnnotation)) {
			ErrorLog.println("DMAnnotation::restoreState not DMAnnotation");
			return;
		}
		restoreState(cloneThis);
	}

	/**
	 * オブジェクトを元に状態を修復する。
	 * @param cloneThis0 修復オブジェクト
	 */
	@Override
	public void restoreState(Object cloneThis0) {
		if (cloneThis0 == null) {
			ErrorLog.println("DMAnnotation::restoreState null this object");
			return;
		}
		if (!(cloneThis0 instanceof DMAnnotation)) {
			ErrorLog.println("DMAnnotation::restoreState not DMAnnotation");
			return;
		}
		DMAnnotation cloneThis = (DMAnnotation) cloneThis0;
		// Base fields are restored first, then the annotation fields are copied from the snapshot.
		super.restoreState(cloneThis);

		// 修復処理
		angleDegree = cloneThis.angleDegree;

		this.annotation = cloneThis.annotation;

		textHeight = cloneThis.textHeight;
		realHeight = cloneThis.realHeight;

		// 縦書き
		tategaki = cloneThis.tategaki;

		// SXFレコードリストのクローン
		int size = cloneThis.recordList.size();
		// The records are copied anew, so later edits here do not alter the snapshot still held in
		// the table.
		recordList = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			byte record0[] = (byte[]) cloneThis.recordList.get(i);
			byte record1[] = new byte[84];
			System.arraycopy(record0, 0, record1, 0, 84);
			recordList.add(record1);
		}
		regionPolyline = (Polyline3d) cloneThis.regionPolyline.clone();
		// 範囲表示
		if (isDeleted()) {
			if (linesProxyRegion != null) {
				linesProxyRegion.setDrawOff();
			}
		} else {
			updateLinesProxyRegion();
		}

		// 表示状態
		updateAnnotationProxy();

		// 編集数	
		if (GeoUndoManager.isProcessUndo()) {
			dmData.decrementEditCount();
		} else {
			dmData.incrementEditCount();
		}
	}

	/**
	 * 文字種別オブジェクトの表示スイッチを設定する。
	 * @param showSwitch 表示スイッチ
	 */
	public void setShowSwitch(Switch showSwitch) {
		this.showSwitch = showSwitch;
	}

	/**
	 * 文字種別オブジェクトの表示スイッチがあるか。
	 * @return 表示スイッチがあるときtrue、ないときfalse
	 */
	public boolean hasShowSwitch() {
		if (showSwitch != null) {
			return true;
		}
		return false;
	}

	/**
	 * 文字種別オブジェクトの表示状態を更新する。
	 */
	protected void updateAnnotationProxy() {
		// The base lines proxy is refreshed first. The Switch is then hidden when deleted, or
		// shown with its transform and string updated.
		super.updateLinesProxy();

		if (showSwitch != null) {
			if (isDeleted()) {
				showSwitch.setWhichChild(-1);
			} else {
				showSwitch.setWhichChild(-2);

				// The transform uses the global common offset. When none exists, the transform is
				// skipped but the string is still updated.
				Vector3d commonOffset = Offset.getCommonOffset();
				if (commonOffset != null) {
					NodeUtil.changeTextTransform(showSwitch, coordX, coordY,
							coordZ, Math.toRadians(angleDegree), realHeight,
							commonOffset);
				}
				NodeUtil.changeTextString(showSwitch, annotation);
			}
		}
	}

	/**
	 * 矩形領域線を表示する。
	 */
	protected void updateLinesProxyRegion() {
		// Nothing is drawn for deleted elements or before a region proxy is attached; upShift
		// comes from the base.
		super.updateLinesProxy();

		if (isDeleted()) {
			return;
		}
		if (linesProxyRegion == null) {
			return;
		}
		// 範囲を表示
		linesProxyRegion.setCoordinate(regionPolyline, upShift);
	}

	/**
	 * linesProxy を交換する。シーンに登録後に実行する。
	 */
	public void replaceLinesProxyRegion() {

		// This has no effect until the element is registered in a scene.
		if (dmScene == null) {
			return;
		}
		if (linesProxyRegion == null) {
			Chk.wrt("DMAnnotation::replaceLinesProxy null linesProxyRegion");
			return;
		}
		getSceneType();
		// 線プロキシを再取得する。
		DMColorTable colorTable = dmData.getDmColorTable();

		// The dimension argument is 3 for 3D elements and 2 otherwise; the current class code and
		// the data's colour table are passed along.
		LinesProxy linesProxy0 = dmScene.replaceLinesProxy(linesProxyRegion,
				classCode, is3D() ? 3 : 2,
				14, true, colorTable);
		// When no replacement is returned, the old proxy stays in use.
		if (linesProxy0 == null) {
			return;
		}
		// The old proxy is deleted only after a replacement exists, then the new one is given the
		// current rectangle.
		linesProxyRegion.delete();
		linesProxyRegion = linesProxy0;
		linesProxyRegion.setCoordinate(regionPolyline, upShift);
	}

	/* ------------------------------------------------------------------------------ */

	/**
	 * 分類コードと文字サイズから文字間隔を算出する。
	 * @param text_font_style 分類コード
	 * @param textHeightSize 文字サイズ[0.1mm]
	 * @return 文字間隔
	 */
	public final static int calcTextSpace(int text_font_style,int textHeightSize) {
		// Spacing is derived from height with integer division, rounding halves up. For height 30:
		// codes 5214, 5236 and 5237 give 30; the 81xx group gives (31)/2 = 15; all others give
		// (31)/4 = 7.
		switch (text_font_style){
		case 5214:
		case 5236:
		case 5237:
			return textHeightSize;
		case 8110:
		case 8111:
		case 8121:
		case 8123:
		case 8171:
			return (textHeightSize+1)/2;
		default:
			return (textHeightSize+1)/4;
		}
	}

	/**
	 * 文字サイズから線号を受け取る。
	 * @param fonsSize 文字サイズ[0.1mm]
	 * @return 線号
	 */
	public final static int calcLineSize(int fonsSize) {
		// Height bands in 0.1 mm: below 23 gives 3, below 33 gives 4, below 43 gives 5, anything
		// higher gives 7. Values from 250 up are logged. For example, 25 gives 4.
		if (fonsSize < 23) {
			return 3;
		} else if (fonsSize < 33) {
			return 4;
		} else if (fonsSize < 43) {
			return 5;
		} else if (fonsSize < 53) {
			return 7;
		} else if (fonsSize < 250) {
			return 7;
		}
		Chk.wrt("DMAnnotation::clacLineSize textHeight=" + fonsSize);
		return 7;
	}

	/**
	 * 四角の領域ポリラインを作成する。 3次元ラインだが線分は2次元形状。
	 */
	private void makeRegionPolyline() {

		// 矩形を作成する
		// 高さ＝字大
		// 長さ＝字大＋字隔＊(文字数-1)
		double fontSpace = getTextSpace() * realHeight / textHeight;

		// fontSpace converts spacing from 0.1 mm to metres by the ratio realHeight/textHeight. For
		// example, height 30, realHeight 1.5 and spacing 15 give 0.75 m.
		int length = annotation.length();

		// 文字列の長さ
		double annotationLength;
		// Zero or one character gives a square-length outline; otherwise, "あいう" with the numbers
		// above gives 1.5·3 + 0.75·2 = 6.0, and "きゃ" gives 1.5·1.6 + 0.75 = 3.15.
		if (length <= 1) {
			// 文字列長さ＝字大
			annotationLength = realHeight;
		} else {
			// 文字列長さ＝字大＊長さ係数 ＋字隔＊(文字数-1)
			annotationLength = realHeight * calcLengthRatio(this.annotation) + fontSpace * (length - 1);
		}
		// The baseline runs along the angle, and the height side is (0, realHeight) rotated, that
		// is (-h·sin, h·cos).
		double rad = Math.toRadians(angleDegree);
		double sinValue = Math.sin(rad);
		double cosValue = Math.cos(rad);
		int pointCount = 5;
		double[] x = new double[pointCount];
		double[] y = new double[pointCount];
		double[] z = new double[pointCount];

		// 左下
		x[0] = coordX;
		y[0] = coordY;
		z[0] = coordZ;

		// 右下
		x[1] = coordX + annotationLength * cosValue;
		y[1] = coordY + annotationLength * sinValue;
		z[1] = coordZ;

		// 右上
		x[2] = x[1] - realHeight * sinValue;
		y[2] = y[1] + realHeight * cosValue;
		z[2] = coordZ;

		// 左上
		x[3] = x[0] - realHeight * sinValue;
		y[3] = y[0] + realHeight * cosValue;
		z[3] = coordZ;

		// 閉じる
		x[4] = x[0];
		y[4] = y[0];
		z[4] = z[0];

		regionPolyline = new Polyline3d(pointCount, x, y, z);
	}

	/**
	 * 文字列長さ係数を得る。 文字列の図面上の長さに乗ずる係数。 小書きのひらがな・カタカナで小さく、他では1.0。
	 * 
	 * @param string 文字列
	 * @return 各文字の係数の合計
	 */
	public final static double calcLengthRatio(String string) {
		// A null string contributes 0; otherwise each character's ratio is summed, so "あい" gives
		// 2.0 and "きゃ" gives 1.6.
		double ratio = 0.0;

		if (string == null) {
			return ratio;
		}
		int length = string.length();
		for (int i = 0; i < length; i++) {
			ratio += calcLengthRatio(string.charAt(i));
		}
		return ratio;
	}

	/**
	 * Small kana count as 0.6 of a character width; all other characters count as 1.0.
	 */
	private static final double SMALL = 0.6;
	private static final double FULL = 1.0;

	/**
	 * 文字列長さ係数を得る。 文字列の図面上の長さに乗ずる係数。 小書きのひらがな・カタカナで小さく、他では1.0。
	 * 
	 * @param character 文字
	 * @return 文字の長さ係数
	 */
	public final static double calcLengthRatio(char character) {

		switch (character) {
		case 'ぁ':
		case 'ぃ':
		case 'ぅ':
		case 'ぇ':
		case 'ぉ':
		case 'っ':
		case 'ゃ':
		case 'ゅ':
		case 'ょ':
		case 'ゎ':
			return SMALL;
		case 'ァ':
		case 'ィ':
		case 'ゥ':
		case 'ェ':
		case 'ォ':
		case 'ッ':
		case 'ャ':
		case 'ュ':
		case 'ョ':
		case 'ヮ':
		case 'ヵ':
		case 'ヶ':
			return SMALL;
		}
		return FULL;
	}

	/**
	 * 注記矩形の中心点を得る。
	 * @return 中心点
	 */
	public Point3d getRectangleCenter() {

		if (regionPolyline == null) {
			Chk.wrt("DMAnnotation::getRectangleCenter null regionPolyline");
			return null;
		}
		int coordN = regionPolyline.size();
		// At least four points are needed, because the centre uses points 0 and 2 as the diagonal.
		if (coordN < 4) {
			Chk.wrt("DMAnnotation::getRectangleCenter coordN=" + coordN);
			return null;
		}

		// 対角線の中点を算出する。
		double[] x = regionPolyline.getX();
		double[] y = regionPolyline.getY();
		double[] z = regionPolyline.getZ();
		double x0 = (x[0] + x[2]) / 2.;
		double y0 = (y[0] + y[2]) / 2.;
		// x and y are plain midpoints of the diagonal, while z goes through Geom3d.calcAverage.
		double z0 = Geom3d.calcAverage(z[0], z[2]);
		return new Point3d(x0, y0, z0);
	}

	/**
	 * 四角の領域ポリラインを返す。
	 * @return 領域ポリライン
	 */
	public final Polyline3d getRegionPolyline() {
		return regionPolyline;
	}

	/**
	 * 文字列の長さに倍率を掛けた四角の領域ポリラインを作成する。
	 * @param scale 文字列長さの倍率
	 * @return 領域ポリライン
	 */
	public final Polyline3d getRegionPolyline(double scale) {

		// This repeats the rectangle construction without storing the result. Only the baseline
		// length is scaled, so scale 2 turns a 6.0 m length into 12.0 while the height stays
		// realHeight.
		double fontSpace = getTextSpace() * realHeight / textHeight;

		int length = annotation.length();

		// 文字列の長さ
		double annotationLength;
		if (length <= 1) {
			annotationLength = realHeight;
		} else {
			annotationLength = realHeight * calcLengthRatio(annotation) + fontSpace * (length - 1);
		}
		annotationLength *= scale;
		double rad = Math.toRadians(angleDegree);
		double sinValue = Math.sin(rad);
		double cosValue = Math.cos(rad);
		int pointCount = 5;
		double[] x = new double[pointCount];
		double[] y = new double[pointCount];
		double[] z = new double[pointCount];

		// 左下
		x[0] = coordX;
		y[0] = coordY;
		z[0] = coordZ;

		// 右下
		x[1] = coordX + annotationLength * cosValue;
		y[1] = coordY + annotationLength * sinValue;
		z[1] = coordZ;

		// 右上
		x[2] = x[1] - realHeight * sinValue;
		y[2] = y[1] + realHeight * cosValue;
		z[2] = coordZ;

		// 左上
		x[3] = x[0] - realHeight * sinValue;
		y[3] = y[0] + realHeight * cosValue;
		z[3] = coordZ;

		// 閉じる
		x[4] = x[0];
		y[4] = y[0];
		z[4] = z[0];

		return new Polyline3d(pointCount, x, y, z);
	}

	/**
	 * 外接四角の中心を受け取る
	 */
	public final void getRegionCenter(Point3d point) {

		double[] x = regionPolyline.getX();
		double[] y = regionPolyline.getY();
		double[] z = regionPolyline.getZ();
		// Each axis takes the diagonal midpoint, using the value directly when both ends are
		// equal.
		point.x = (x[0] == x[2] ? x[0] : (x[0] + x[2]) / 2.);
		point.y = (y[0] == y[2] ? y[0] : (y[0] + y[2]) / 2.);
		point.z = (z[0] == z[2] ? z[0] : (z[0] + z[2]) / 2.);
	}

	/**
	 * 外接四角の対角線長さを受ける
	 */
	public final double getDiagonalLength() {

		double[] x = regionPolyline.getX();
		double[] y = regionPolyline.getY();
		// Only x and y enter the length. For example, 6.0 by 1.5 gives √38.25 ≈ 6.18.
		double dx = x[2] - x[0];
		double dy = y[2] - y[0];
		return Math.sqrt(dx * dx + dy * dy);
	}

	/* ------------------------------------------------------------------------------ */

	// --- DXF出力用
	/**
	 * DXF出力用のスタイル名を返す。
	 */
	public final String encodeDxfStyleName() {
		// Builds names such as "STANDARD-30-15-4" from height, spacing and line number; vertical
		// text uses the VERTICAL prefix.
		if (tategaki)
			return DXF_VERTICAL + "-" + textHeight + "-" + getTextSpace() + "-"
					+ getLineSize();
		else
			return DXF_STANDARD + "-" + textHeight + "-" + getTextSpace() + "-"
					+ getLineSize();
	}

	/**
	 * DXF_STYLE_NAMEから、style_paramを復旧する。
	 * @param dxfStyle スタイル名
	 * @param paramInt スタイルパラメータ
	 * @return 成否
	 */
	public final static boolean decodeFromDxfStyleName(String dxfStyle,
			int[] paramInt) {
		if (dxfStyle == null)
			return false;
		int length = dxfStyle.length();
		// The minimum length is the eight-character prefix, one dash and five characters such as
		// "1-1-1", which makes 14.
		if (length < DXF_STANDARD.length() + 1 + 5) // 数値は１文字以上
			return false;
		// The name must start with one of the two prefixes; a prefix found later in the string is
		// rejected.
		int spos = dxfStyle.indexOf(DXF_STANDARD);
		if (spos != 0) { // スタイル名判定
			spos = dxfStyle.indexOf(DXF_VERTICAL);
			if (spos != 0) { // スタイル名判定
				return false;
			}
		}
		// Skipping by DXF_STANDARD's length also fits VERTICAL, because both are eight characters;
		// the dash after the prefix is skipped by the substring below.
		spos += DXF_STANDARD.length();
		StringTokenizer tkn = new StringTokenizer(dxfStyle.substring(
				spos + 1, length), "-");
		// Only three tokens are read into paramInt, which must hold at least three ints; extra
		// tokens are ignored. For example, "VERTICAL-30-15-4" yields {30, 15, 4}.
		for (int i = 0; i < 3; i++) {
			if (!tkn.hasMoreTokens()) {
				return false;
			}
			String token = tkn.nextToken();
			if (!StringUtil.isIntegerNumber(token))
				return false;
			// Height and line number must be positive, while spacing may be zero.
			paramInt[i] = StringUtil.parseInt(token);
			switch (i){
			case 0:
				if (paramInt[i] <= 0)
					return false;// 字大0.1mm
				break;
			case 1:
				if (paramInt[i] < 0)
					return false;// 字隔0.1mm
				break;
			case 2:
				if (paramInt[i] <= 0)
					return false;// 線号
				break;
			}
		}
		return true;
	}

	/* ------------------------------------------------------------------------------ */

	/**
	 * 2D描画
	 */
	@Override
	void draw2D(Rect2d displayRect, boolean isCurrent, double[][] transform,
			Graphics g) {

		// 表示領域内かチェック
		if (!isCurrent
				|| !(displayRect.minX <= coordX && coordX <= displayRect.maxX && displayRect.minY <= coordY && coordY <= displayRect.maxY)) {
			// Only the anchor is tested against the display rectangle, and non-current layers are
			// skipped entirely.
			return;
		}
		DrawUtil.drawString(annotation, coordX, coordY, transform, g);
	}

	/* ------------------------------------------------------------------------------ */
	
	/**
	 * 注記矩形が矩形に重なるか
	 * @param x0 矩形範囲X座標0
	 * @param y0 矩形範囲Y座標0
	 * @param x1 矩形範囲X座標1
	 * @param y1 矩形範囲Y座標1
	 * @param skOk スキーマを検査する？
	 * @return true:重なる false:重ならない
	 */
	@Override
	public boolean isInsideRectangle(double x0, double y0,
			double x1, double y1, boolean skOk) {

		// The overlap test uses the stored rotated rectangle, not just the anchor.
		return regionPolyline.isInsideRectangle(x0, y0, x1, y1, skOk);
	}

	/* ------------------------------------------------------------------------------
	 * 全角スペースによる分割を実現するための処理。
	 * ------------------------------------------------------------------------------ */
	

	/**
	 * 全角スペースを含んでいるか？
	 * @return true:含んでいる false:含んでいない
	 */
	public boolean hasFullSpace() {
		if (annotation == null) {
			return false;
		}
		int length = annotation.length();
		for(int i=0;i<length;i++){
			if(annotation.charAt(i) == '\u3000'){
				return true;
			}
		}
		return false;
	}

	/**
	 * 文字列内の全角スペースの位置を受け取る。
	 * @param string 文字列
	 * @return 全角スペースの位置 -1:見つからない
	 */
	private final static int getFullSpaceIndex(String string) {
		if (string == null) {
			return -1;
		}
		int length = string.length();
		for(int i=0;i<length;i++){
			if(string.charAt(i) == '\u3000'){
				return i;
			}
		}
		return -1;
	}

	/**
	 * 全角スペースで分割した領域ポリラインを得る。
	 * @param list 結果を格納するリスト
	 * @return 格納個数
	 */
	public int getRegionPolyline0(ArrayList list) {

		// 四角の領域ポリラインを受け取る
		list.clear();
		// Produces one rectangle for each run of text between full-width spaces, in reading order
		// along the baseline.
		getRegionPolyline1(this.annotation, coordX, coordY, coordZ, list);
		
		return list.size();
	}

	/**
	 * 全角スペースによる分割を実現するための処理。
	 * @param string サブ文字列
	 * @param x 始点X座標
	 * @param y 始点Y座標
	 * @param z 始点Z座標
	 * @param list 結果を格納するリスト
	 */
	private void getRegionPolyline1(String string, double x, double y, double z,
			ArrayList list) {
		// 全角スペースによる分割を再帰ループする。
		if (string == null || string.length() == 0) {
			// Each call handles one run and recurses on the rest, so the depth equals the number
			// of runs.
			return;
		}

		// 全角スペース位置
		int spacePos = getFullSpaceIndex(string);

		// 全角スペースがなければ終端
		if (spacePos == -1) {
			// The last run gets its rectangle at the start point passed in.
			list.add(getRegionPolyline2(string, x, y, z));
			return;
		}

		// 全角スペースまでを追加
		list.add(getRegionPolyline2(string.substring(0, spacePos), x, y, z));

		// 連続する全角スペースを飛ばして次の始点を得る
		int startPos = -1;
		int length = string.length();
		// Consecutive full-width spaces are skipped; when only spaces remain, no further rectangle
		// is added.
		for(int i=spacePos+1;i<length;i++){
			if(string.charAt(i) != '\u3000'){
				startPos = i;
				break;
			}
		}
		if (startPos == -1) {
			return;
		}

		// 始点のオフセット値
		String string0 = string.substring(0 ,startPos);
		int length0 = string0.length();
		calcLengthRatio(string0);

		double fontSpace = getTextSpace() * realHeight / textHeight;

		// 次の始点までの長さを計算
		double annotationLength;
		if (length0 <= 1) {
			// 文字列長さ＝字大
			annotationLength = realHeight;
		} else {
			// 文字列長さ＝字大＊長さ係数 ＋字隔＊文字数
			annotationLength = realHeight * calcLengthRatio(string0) + fontSpace * (length0);
		}

		// The advance runs along the baseline angle, so the next run starts on the same rotated
		// line.
		double rad = Math.toRadians(angleDegree);
		double dx = annotationLength * Math.cos(rad);
		double dy = annotationLength * Math.sin(rad);

		double x1 = x + dx;
		double y1 = y + dy;

		getRegionPolyline1(string.substring(startPos), x1, y1, z, list);

		return;
	}

	/**
	 * 全角スペースによる分割を実現するための処理。
	 * @param string サブ文字列
	 * @param x 始点X座標
	 * @param y 始点Y座標
	 * @param z 始点Z座標
	 */
	private Polyline3d getRegionPolyline2(String string, double x, double y, double z){

		// Same outline rule as makeRegionPolyline, but anchored at the given start point and
		// measured for the sub-string only.
		double fontSpace = getTextSpace() * realHeight / textHeight;
		
		int length = string.length();
	
		// 文字列の長さ
		double annotationLength;
		if (length <= 1) {
			// 文字列長さ＝字大
			annotationLength = realHeight;
		} else {
			// 文字列長さ＝字大＊長さ係数 ＋字隔＊(文字数-1)
			annotationLength = realHeight * calcLengthRatio(string) + fontSpace * (length-1);
		}
		double rad = Math.toRadians(angleDegree);
		double sinValue = Math.sin(rad);
		double cosValue = Math.cos(rad);
		int pointCount = 5;
		double[] xcoords = new double[pointCount];
		double[] ycoords = new double[pointCount];
		double[] zcoords = new double[pointCount];
	
		// 左下
		xcoords[0] = x;
		ycoords[0] = y;
		zcoords[0] = z;
	
		// 右下
		xcoords[1] = xcoords[0] + annotationLength * cosValue;
		ycoords[1] = ycoords[0] + annotationLength * sinValue;
		zcoords[1] = z;
	
		// 右上
		xcoords[2] = xcoords[1] - realHeight * sinValue;
		ycoords[2] = ycoords[1] + realHeight * cosValue;
		zcoords[2] = z;
	
		// 左上
		xcoords[3] = xcoords[0] - realHeight * sinValue;
		ycoords[3] = ycoords[0] + realHeight * cosValue;
		zcoords[3] = z;
	
		// 閉じる
		xcoords[4] = xcoords[0];
		ycoords[4] = ycoords[0];
		zcoords[4] = zcoords[0];
	
		return new Polyline3d(pointCount, xcoords, ycoords, zcoords);
	}
	
	/**
	 * 文字位置座標リスト
	 * @param list2D リストオブジェクト
	 */
	public void getCharCoordinate(ArrayList list2D) {
		// The list is cleared first, so a null or empty text leaves it empty.
		list2D.clear();
		if (annotation == null){
			return;
		}
		int size = annotation.length();
		
		if (size == 0){
			return;
		}

		// 最初の点
		list2D.add(new Point2d(coordX, coordY));

		double fontSpace = getTextSpace() * realHeight/ textHeight;
		
		double rad = Math.toRadians(angleDegree);
		double cosValue = Math.cos(rad);
		double sinValue = Math.sin(rad);

		double currentX = coordX;
		double currentY = coordY;

		// 2文字目以降の位置
		for (int i = 0; i < size-1; i++) {
			// 文字ひとつ分の長さ＋字隔
			String character = annotation.substring(i, i + 1);
			// Each step adds one character's ratio times realHeight plus spacing. With 1.5 and
			// 0.75, the second point of "あい" lies 2.25 m along the baseline from the anchor.
			double dx = realHeight * calcLengthRatio(character) + fontSpace;

			currentX += dx * cosValue;
			currentY += dx * sinValue;
			// 次点を追加
			list2D.add(new Point2d(currentX, currentY));
		}

		// There is one point per character by construction; a mismatch is only logged.
		if (list2D.size() != size) {
			ErrorLog.println("DMAnnotation::getCharCoordinate length=" + size
					+ " size=" + list2D.size());
		}
	}
	
	/**
	 * 注記要素を表す多角形を生成する。
	 * @return 多角形
	 */
	public PolygonOutside createPolygonOutside() {
		if (regionPolyline == null) {
			Chk.wrt("DMAnnotation::createPolygonOutside null regionPolyline");

			return null;
		}
		// The polygon takes the rectangle's current arrays, including the closing point.
		return new PolygonOutside(regionPolyline.size(), regionPolyline
				.getX(), regionPolyline.getY(), regionPolyline.getZ());
	}
	
	
	/* ------------------------------------------------------------------------------------ */
	/** TKY→JGD 座標変換を実行する。
	 */
	@Override
	void transformByTky2Jgd(Tky2JgdPar param,
			boolean fp7JPk,
			int currentEpoch,
			Reportable reportable){
		super.transformByTky2Jgd(param, fp7JPk, currentEpoch, reportable);
		// The base moves the anchor, so the rectangle is rebuilt to follow it.
		makeRegionPolyline();
	}

	/**
	 * パッチJGDで平面変換を行う。
	 * @param gridGSI	RectGridXYオブジェクト
	 * @param forward		真なら順変換、偽なら逆変換を行う。
	 * @return			true:変換成功、false:変換しなかった
	 */
	@Override
	boolean transoformByPatchJGD_xy(RectGridXY gridGSI,
	 		boolean forward){
		boolean success = super.transoformByPatchJGD_xy(gridGSI, forward);
		// The rectangle is rebuilt whether or not the base transformation succeeded.
		makeRegionPolyline();
		return success;
	}

	/**
	 * パッチJGDでZ値変換を行う。
	 * @param gridGSI		RectGridXYオブジェクト
	 * @param forward		真なら順変換、偽なら逆変換を行う。
	 * @return			true:変換成功、false:変換しなかった
	 */
	@Override
	public boolean transoformByPatchJGD_z(RectGridXY gridGSI,
												boolean forward){
		// The text is saved before the base call, so the number shown in it can be converted with
		// the same grid.
		String backup = annotation;
		boolean f = super.transoformByPatchJGD_z(gridGSI, forward);
		
		// 必要に応じて表示文字を調整する
		switch (classCode){
		case 7301:
		case 7302:
		case 7303:
		case 7304:
		case 7305:
		case 7306:
		case 7307:
		case 7308:
		case 7309:
		case 7311:
		case 7312:
		case 8173:
			if(StringUtil.isFloatNumberWithDot(backup)){
				// 小数点を含む
				int decimal = StringUtil.getDecimalPlace(backup);
				// Texts without decimal places are left unchanged.
				if(decimal > 0){
					double value = StringUtil.parseDouble(backup);
					Point3d point = OUTFileUtil.
					transoformByPatchJGD_z(
							coordX, coordY, value,
							gridGSI,forward);	
					if(point != null){
						// 変換された値に置き換える
						String value2 = Fmt.fmt(point.z, decimal);
						Chk.wrt("DMAnnotation::transoformByPatchJGD_z classCode = "+classCode+" string0 = "+backup);
						Chk.wrt("DMAnnotation::transoformByPatchJGD_z classCode = "+classCode+" string1 = "+value2);
						annotation = value2;
						// The result reports success when the text was replaced, even if the base
						// call returned false.
						f = true;
					}
				}
			}
			break;
		}
	
		return f;
	}
	
	/** パッチJGDでZ値変換を行う。
	 * @param applyCode 適用コード
	 * @param rectGridBL RectGridBLオブジェクト
	 * @param forward true:順変換、false:逆変換
	 * @return 変換成功のとき true、変換しなかったときfalse
	 */
	@Override
	public boolean transoformByPatchJGD_z(int applyCode, RectGridBL rectGridBL,
			boolean forward) {
		
		// Same text adjustment as the grid version above, but the value is converted through
		// PARFileUtil using applyCode and the BL grid.
		String backup = annotation;
		boolean f = super.transoformByPatchJGD_z(applyCode, rectGridBL, forward);
		
		// 必要に応じて表示文字を調整する
		switch (classCode) {
		case 7301:
		case 7302:
		case 7303:
		case 7304:
		case 7305:
		case 7306:
		case 7307:
		case 7308:
		case 7309:
		case 7311:
		case 7312:
		case 8173:
		if (StringUtil.isFloatNumberWithDot(backup)) {
			// 小数点を含む
			int decimal = StringUtil.getDecimalPlace(backup);
			if (decimal > 0) {
				double value = StringUtil.parseDouble(backup);
				Point3d point = PARFileUtil.transoform_z(
						coordX, coordY, value,
						applyCode, rectGridBL, forward);
				if (point != null) {
					// 変換された値に置き換える
					String value2 = Fmt.fmt(point.z, decimal);
					Chk.wrt("DMAnnotation::transoformByPatchJGD_z classCode = "
							+ classCode + " string0 = " + backup);
					Chk.wrt("DMAnnotation::transoformByPatchJGD_z classCode = "
							+ classCode + " string1 = " + value2);
					annotation = value2;
					f = true;
				}
			}
		}
		break;
		}
		return f;
	}

	/**
	 * 水平方向の座標値の小数点以下桁数を編集する。
	 * @param roundingValue 丸める値
	 */
	@Override
	void roundDecimalPlaceXy(double roundingValue){

		// Only the base rounds the coordinates; the stored rectangle is not rebuilt here.
		super.roundDecimalPlaceXy(roundingValue);
	}
	
	/**
	 * 鉛直方向の座標値の小数点以下桁数を編集する。
	 * @param roundingValue 丸める値
	 */
	@Override
	void roundDecimalPlaceZ(double roundingValue){

		// Only the base rounds the height; the rectangle keeps its previous z.
		super.roundDecimalPlaceZ(roundingValue);		
	}

}
