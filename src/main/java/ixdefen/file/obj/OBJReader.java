/*
 * Parses an OBJ text file line by line into vertex, normal and texture lists and a running XYZ
 * bounding box, and turns face lines into TriPoint triangles. readMain dispatches each line on its
 * first character. A face goes into the OBJMaterial picked by the last usemtl if that name was
 * found in the MTL map, and into arrayListFace otherwise. The accessors all read this state, so
 * readObjFile must run first; they gather triangles from the free list and from every material in
 * hashMapMtl. readOneLine updates byteCount for getProgress and getActivity, while stopTask sets a
 * flag that readMain polls after each processed line.
 */
package ixdefen.file.obj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.TexCoord3f;
import org.jogamp.vecmath.Vector3d;

/**
 * OBJファイルを読み込み、三角ポリゴンや座標範囲などを提供する
 */
public class OBJReader implements Measurable {
	/** 未定義のテクスチャ頂点番号 */
	private static final int UNDEF_TEXTURE_VERTEX = -1;
	/** タイルあたりのポリゴン数 */
	private static final int POLYGON_PER_TILE = 50;
	/** 完全ファイル名 ステータス表示で使用 */
	private String fullName;
	/** マテリアル定義　usemtlとの対応用 */
	private HashMap hashMapMtl;
	/** 頂点 Point3dクラスの配列 */
	private ArrayList arrayListVertex = new ArrayList(10000);
	/** 法線ベクトル Vector3dクラスの配列 */
	private ArrayList arrayListNormal = new ArrayList(10000);
	/** テクスチャ座標 TexCoord3fクラスの配列 */
	private ArrayList arrayListTexture = new ArrayList(10000);
	/** マテリアルなしの三角形 TriPointクラスの配列 */
	private ArrayList arrayListFace = new ArrayList(10000);
	/** 読み込んだ面数 */
	private int  countFace = 0;
	/** 有効な X 座標の最小値 */
	private double minX = Double.POSITIVE_INFINITY;
	/** 有効な Y 座標の最小値 */
	private double minY = Double.POSITIVE_INFINITY;
	/** 有効な Z 座標の最小値 */
	private double minZ = Double.POSITIVE_INFINITY;
	/** 有効な X 座標の最大値 */
	private double maxX = Double.NEGATIVE_INFINITY;
	/** 有効な Y 座標の最大値 */
	private double maxY = Double.NEGATIVE_INFINITY;
	/** 有効な Z 座標の最大値 */
	private double maxZ = Double.NEGATIVE_INFINITY;
	/** ステータス表示用バイト数 */
	private long byteCount = 0;
	/** ステータス表示用全バイト数 */
	private long fileSize = 0;
	/** ファイル読込をキャンセルする */
	private boolean isCanceled = false;
	/** ファイルを読み込み完了した */
	private boolean isReadDone = false;


	/**
	 * OBJファイルを読み込む
	 * @param fullName 全ファイル名
	 * @param reportable 読み込み時のエラーメッセージ表示用クラス
	 * @return 読み込めた場合はtrue それ以外の場合はfalse
	 */
	public boolean readObjFile( String fullName, Reportable reportable) {
		// fileSize is taken before the stream is opened; File.length gives 0 for a missing file,
		// and getProgress then reports 0 until isReadDone is set.
		File file= new File( fullName);
		fileSize = file.length();

		// Kept in a field because every warning built by the parsing methods includes it.
		this.fullName = fullName;
		try{
			FileInputStream fis = new FileInputStream( fullName);
			InputStreamReader isr = new InputStreamReader( fis);
			LineNumberReader inputStream = new LineNumberReader ( isr);
			// readMain reports its own failures and returns false on a number format error in
			// v/vn/vt, on cancel or on an IOException; closing the LineNumberReader closes the
			// wrapped reader and FileInputStream with it.
			boolean t = readMain( file, inputStream, reportable);
			inputStream.close();
			return t;
		}catch( FileNotFoundException e){
			reportable.report( Reportable.WARNING, "ファイル" + fullName + "が見つかりません");
			e.printStackTrace();
			return false;
		}catch( IOException e){
			reportable.report( Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			e.printStackTrace();
			return false;
		}finally{
			// Runs on every exit, failures included, so getProgress jumps to 100 once this call
			// has returned by any path.
			isReadDone = true;	// getProgress用
		}
	}
	/**
	 * Returns true even when no vertex or face was found, after only a warning. Errors in face
	 * lines do not stop the read, because readFace's result is ignored.
	 */
	private boolean readMain( File file, LineNumberReader inputStream, Reportable reportable)
	{
		String s = null;
		// Current material from the last usemtl; while null, faces are stored in arrayListFace.
		OBJMaterial objMaterial =null;

		try{
			while ((s = readOneLine( inputStream)) != null) {
				// Lines under seven characters are skipped, except "vt" lines, which also keeps
				// charAt(1) in range.
				// For example, "v 1 2 3" (length 7) is read, but "v 1 2" is ignored.
				if( s.length() < 7 && s.startsWith( "vt") == false){
					continue;
				}
				// Lines starting with any other character, such as comments, groups or "s", fall
				// to the default and are ignored.
				switch( s.charAt( 0)) {
				case 'v' :
					char c1 = s.charAt( 1);
					// "v " is a vertex, "vn" a normal and "vt" a texture coordinate; any other "v"
					// prefix is skipped.
					if( Character.isWhitespace( c1)) {
						if( readVertex( s, inputStream, reportable) == false){
							return false;
						}
					} else if( c1 == 'n') {
						if( readNormal( s, inputStream, reportable) == false){
							return false;
						}
					} else if( c1 == 't') {
						if( readTexture( s, inputStream, reportable) == false){
							return false;
						}
					}
					break;
				case 'f' :
					char c11 = s.charAt( 1);
					// Both "f" and "fo" lines are read as faces; a face that fails its checks is
					// simply dropped.
					if( Character.isWhitespace( c11) || c11 == 'o') {
						readFace( s,  inputStream, file, objMaterial, reportable);
					}
					break;
				case 'm' :
					// Only a line with exactly two space-separated tokens loads a library. The
					// result replaces hashMapMtl only when non-empty, so an empty or unreadable
					// library keeps the earlier map. Triangles already stored in materials of a
					// replaced map are no longer reached by the accessors.
					if( s.indexOf( "mtllib") == 0) {
						String[]  sa = StringUtil.parseAnyToString(  s, " ");
						if (sa.length == 2){
							MTLReader mtlReader = new MTLReader();
							HashMap hmtl = new HashMap();
							mtlReader.readMtlFile( file, sa[ 1], hmtl, reportable);
							if( hmtl.isEmpty() == false){
								hashMapMtl = hmtl;
							}
						}
					}
					break;
				case 'u' :
					if( s.indexOf( "usemtl") == 0) {
						// Reset first so that an unknown name, a bare "usemtl" or a missing
						// library sends the following faces to arrayListFace.
						objMaterial = null;
						String mtlName = readUsemtl( s,  inputStream, reportable);
						if( mtlName != null && mtlName.length() > 0 && hashMapMtl != null) {
							objMaterial = (OBJMaterial)hashMapMtl.get( mtlName);
							if( objMaterial == null){
								reportable.report( Reportable.WARNING, "ファイル" + fullName + "での「" + s + "」に該当するマテリアルが.mtlにありません");
							}
						}
					}
					break;
				default:
					break;
				}
				// Only lines that reach the switch get here; short lines skipped by continue do
				// not check the flag.
				if( isCanceled){
					reportable.report( Reportable.WARNING, "ファイル" + fullName + "のリードがキャンセルされました");
					return false;
				}
			}
			Chk.wrt( "OBJReader::readMain arrayListFace.size " + arrayListFace.size());
			if( arrayListVertex.size() == 0){
				reportable.report( Reportable.WARNING, "ファイル" + fullName + "に頂点を検出できませんでした");
			}
			// countFace counts front triangles with positive area in materials too, so this warns
			// only when no face produced any triangle.
			if( arrayListFace.size() == 0 && countFace == 0){
				reportable.report( Reportable.WARNING, "ファイル" + fullName + "に面を検出できませんでした");
			}
			return true;
		}catch( IOException e){
			reportable.report( Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			return false;
		}
	}

	/**
	 * vコマンド（頂点）を解析して変数に格納する
	 * @param s String
	 * @param inputStream LineNumberReader
	 * @param reportable Reportable
	 * @return boolean
	 */
	private final boolean readVertex(String s, LineNumberReader inputStream , Reportable reportable)
	{
		String s1;
		try{
			double x=0;
			double y=0;
			double z=0;
			// Token 0 is the "v" keyword; tokens 1 to 3 are coordinates, any further token is
			// ignored and a missing one leaves its coordinate at 0.
			int i = 0;
			StringTokenizer stringtokenizer = new StringTokenizer(s);
			// Option type 8 stores file Y as Z and file Z negated as Y: "v 1 2 3" becomes (1, -3,
			// 2).
			switch( AppOpt.getOptKeyType()){
			case 8:
				// Y座標とZ座標が入れ替わる
				while( stringtokenizer.hasMoreTokens()){
					s1 = stringtokenizer.nextToken();
					switch( i) {
					case 1: x = Double.parseDouble( s1); break;
					case 2: z = Double.parseDouble( s1); break;
					case 3: y = -(Double.parseDouble( s1)); break;
					default:
						break;
					}
					i++;
				}
				break;
			default:
				while( stringtokenizer.hasMoreTokens()){
					s1 = stringtokenizer.nextToken();
					switch( i) {
					case 1: x = Double.parseDouble( s1); break;
					case 2: y = Double.parseDouble( s1); break;
					case 3: z = Double.parseDouble( s1); break;
					default:
						break;
					}
					i++;
				}
				break;
			}
			// The box is updated after any axis swap, so it is in stored coordinates, and it
			// counts every vertex even if no face uses it.
			if( x < minX) {
				minX = x;
			}
			if( y < minY) {
				minY = y;
			}
			if( z < minZ) {
				minZ = z;
			}

			if( x > maxX) {
				maxX = x;
			}
			if( y > maxY) {
				maxY = y;
			}
			if( z > maxZ) {
				maxZ = z;
			}
			arrayListVertex.add( new Point3d( x, y, z));
			return true;
		}catch( NumberFormatException e){
			// Returning false here makes readMain abandon the whole file.
			reportable.report( Reportable.WARNING, "ファイル" + fullName + "の" +inputStream.getLineNumber() +"行にフォーマットエラーがあります");
			return false;
		}
	}

	/**
	 * Reads "vn x y z" with the same token layout as readVertex; the normals are stored but no
	 * other method in this class reads arrayListNormal.
	 */
	private final boolean readNormal(String s, LineNumberReader inputStream, Reportable reportable)
	{
		String s1;
		double d2, d3,d4;
		try{
			d2 = d3 = d4 = 0.0D;
			StringTokenizer stringtokenizer = new StringTokenizer(s);
			int i = 0;
			while( stringtokenizer.hasMoreTokens()){
				s1 = stringtokenizer.nextToken();
				switch( i) {
				case 1: d2 = Double.parseDouble( s1); break;
				case 2: d3 = Double.parseDouble( s1); break;
				case 3: d4 = Double.parseDouble( s1); break;
				default:
					break;
				}
				i++;
			}
			arrayListNormal.add( new Vector3d(d2, d3, d4));
			return true;
		}catch( NumberFormatException e){
			reportable.report( Reportable.WARNING, "ファイル" + fullName + "の" +inputStream.getLineNumber() +"行にフォーマットエラーがあります");
			return false;
		}
	}
	/** TexCoord3fクラスの配列の読み込み */
	private final boolean readTexture(String s, LineNumberReader inputStream, Reportable reportable)
	{
		String s1;
		float f1, f2,f3;
		try{
			// A two-value "vt u v" line leaves the third component at 0; readFace uses only x and
			// y.
			f1 = f2 = f3 = 0.0F;
			StringTokenizer stringtokenizer = new StringTokenizer(s);
			int i = 0;
			while( stringtokenizer.hasMoreTokens()){
				s1 = stringtokenizer.nextToken();
				switch( i) {
				case 1: f1 = Float.parseFloat( s1); break;
				case 2: f2 = Float.parseFloat( s1); break;
				case 3: f3 = Float.parseFloat( s1); break;
				default:
					break;
				}
				i++;
			}
			arrayListTexture.add( new TexCoord3f(f1, f2, f3));
			return true;
		}catch( NumberFormatException e){
			reportable.report( Reportable.WARNING, "ファイル" + fullName + "の" +inputStream.getLineNumber() +"行にフォーマットエラーがあります");
			return false;
		}
	}
	/** usemtl行からマテリアル名を返す　例: usemtl red → red */
	private final  String readUsemtl(String s, LineNumberReader inputStream, Reportable reportable)
	{
		// Gives null for a line with fewer than two tokens, which leaves the current material null
		// in readMain.
		String[] saa = StringUtil.parseAnyToString(  s, " ");
		if( saa != null && saa.length >= 2) {
			return saa[ 1];
		}
		return null;
	}

	/**
	 * fコマンド（三角形、四角形）を解析して変数に格納する
	 * @param s String
	 * @param inputStream LineNumberReader
	 * @param file 読み込み中のファイル
	 * @param objMaterial 現在のマテリアル なければnull
	 * @param reportable Reportable
	 * @return boolean
	 */
	private final  boolean readFace(String s, LineNumberReader inputStream, File file, OBJMaterial objMaterial, Reportable reportable){
		String s1 ;
		int i1, i2, i3, i4; // 頂点
		int j1, j2, j3, j4;// テクスチャ
		int i ;
		try{
			// Only the first four vertex references are read; the extra corners of a polygon with
			// five or more are ignored.
			i1 = i2 = i3 = i4 = 0;
			j1 = j2 = j3 = j4 = UNDEF_TEXTURE_VERTEX;
			i = 0;
			StringTokenizer stringtokenizer = new StringTokenizer( s);

			while( stringtokenizer.hasMoreTokens()) {
				s1 = stringtokenizer.nextToken();
				switch( i) {
				// Each token is "v", "v/t" or "v/t/n". A token that starts with a non-digit, such
				// as a relative "-1", makes getFirstInt throw NumberFormatException, which the
				// catch below reports.
				case 1: i1 = getFirstInt( s1); j1 = getSecondInt( s1); break;
				case 2: i2 = getFirstInt( s1); j2 = getSecondInt( s1); break;
				case 3: i3 = getFirstInt( s1); j3 = getSecondInt( s1); break;
				case 4: i4 = getFirstInt( s1); j4 = getSecondInt( s1); break;
				default:
					break;
				}
				i++;
			}
			// A triangle needs three references; i4 left at 0 marks a face that is a triangle, not
			// a quad.
			if( i1 == 0 || i2 == 0 || i3 == 0){
				Chk.wrt("OBJReader::readFace vertex0=" + i1 + " vertex1=" + i2 + " vertex2=" + i3);
				return false;
			}
			int size = arrayListVertex.size();
			// References are 1-based, so size is the largest valid value; i4 is checked too, even
			// though it may be 0.
			if( i1 > size || i2 > size || i3 > size || i4 > size){
				Chk.wrt("OBJReader::readFace size=" + size + " vertex0=" + i1 + " vertex1=" + i2 + " vertex2=" + i3);
				return false;
			}
			boolean isBackFace = false;

			// Under option 8, one named file has its quad order reversed, another has corners 2
			// and 3 swapped plus back faces, and every other file also gets back faces.
			switch( AppOpt.getOptKeyType()){
			case 8:
				// enkei(max).objは面の向きを逆にする
				if( file.getName().compareTo( "enkei(max).obj") == 0){
					Chk.wrt( "OBJReader::readFace reverse for enkei(max).obj");
					// For a quad, corners 1-2-3-4 become 4-3-2-1, which flips the winding of both
					// triangles; texture indices move with them.
					int t = i1; i1 = i4; i4 = t;
					t = i2; i2 = i3; i3 = t;
					t =j1; j1 =j4; j4 = t;
					t =j2; j2 =j3; j3 = t;
				} else if( file.getName().compareTo( "damage-ube-9-18(dxf).obj") == 0){
					int t = i2; i2 = i3; i3 = t;
					t =j2; j2 =j3; j3 = t;
					isBackFace = true;	// 裏面も作成
				} else {
					isBackFace = true;	// 裏面も作成
				}
				break;
			default:
				break;
			}

			TexCoord3f texCoord1 = null;
			TexCoord3f texCoord2 = null;
			TexCoord3f texCoord3 = null;
			TexCoord3f texCoord4 = null;

			// Texture indices are 1-based like vertices; one that is beyond the list leaves its
			// coordinate null.
			if( j1 != UNDEF_TEXTURE_VERTEX && j1 <= arrayListTexture.size()){
				texCoord1 = (TexCoord3f)arrayListTexture.get( j1 - 1);
			}
			if( j2 != UNDEF_TEXTURE_VERTEX && j2 <= arrayListTexture.size()){
				texCoord2 = (TexCoord3f)arrayListTexture.get( j2 - 1);
			}
			if( j3 != UNDEF_TEXTURE_VERTEX && j3 <= arrayListTexture.size()){
				texCoord3 = (TexCoord3f)arrayListTexture.get( j3 - 1);
			}
			if( j4 != UNDEF_TEXTURE_VERTEX && j4 <= arrayListTexture.size()){
				texCoord4 = (TexCoord3f)arrayListTexture.get( j4 - 1);
			}


			if( i1 == 0) {
				Chk.wrt("OBJReader::readFace vertex0=" + i1 + " vertex1=" + i2 + " vertex2=" + i3);
			}
			// First triangle uses corners 1-2-3.
			TriPoint trip = new TriPoint( (Point3d)arrayListVertex.get( i1-1), (Point3d)arrayListVertex.get( i2-1), (Point3d)arrayListVertex.get( i3-1));
			// Zero-area triangles are dropped. countFace is raised only for this front triangle,
			// not for back faces or the second half of a quad.
			if( trip.getArea3D() > 0){
				// Texture coordinates are set only when all three corners have one; otherwise the
				// triangle stays untextured.
				if( texCoord1 != null && texCoord2 != null && texCoord3 != null){
					trip.setTextureCoord( texCoord1.x, texCoord1.y, texCoord2.x, texCoord2.y, texCoord3.x, texCoord3.y);
				}
				if( objMaterial != null){
					objMaterial.addTriPoint( trip);
				} else {
					arrayListFace.add( trip);
				}
				countFace++;
			}

			// The back face lists corners 2 and 3 in reverse order, which flips its winding, and
			// its texture coordinates are swapped the same way.
			if( isBackFace){
				trip = new TriPoint( (Point3d)arrayListVertex.get( i1 - 1), (Point3d)arrayListVertex.get( i3 - 1), (Point3d)arrayListVertex.get( i2 - 1));
				if( trip.getArea3D() > 0){
					if( texCoord1 != null && texCoord2 != null && texCoord3 != null){
						trip.setTextureCoord( texCoord1.x, texCoord1.y, texCoord3.x, texCoord3.y, texCoord2.x, texCoord2.y);
					}
					if( objMaterial != null){
						objMaterial.addTriPoint( trip);
					} else {
						arrayListFace.add( trip);
					}
				}
			}
			// A quad is split along the 1-3 diagonal: "f 1 2 3 4" yields triangles (1,2,3) and
			// (1,3,4).
			if( i4 > 0) {
				trip = new TriPoint((Point3d)arrayListVertex.get( i1-1), (Point3d)arrayListVertex.get( i3-1), (Point3d)arrayListVertex.get( i4-1));
				if( trip.getArea3D() > 0){
					if( texCoord1 != null && texCoord3 != null && texCoord4 != null){
						trip.setTextureCoord( texCoord1.x, texCoord1.y, texCoord3.x, texCoord3.y, texCoord4.x, texCoord4.y);
					}
					if( objMaterial != null){
						objMaterial.addTriPoint( trip);
					} else {
						arrayListFace.add( trip);
					}
				}

				if( isBackFace){
					trip = new TriPoint((Point3d)arrayListVertex.get( i1-1), (Point3d)arrayListVertex.get( i4-1), (Point3d)arrayListVertex.get( i3-1));
					if( trip.getArea3D() > 0){
						if( texCoord1 != null && texCoord3 != null && texCoord4 != null){
							trip.setTextureCoord( texCoord1.x, texCoord1.y, texCoord4.x, texCoord4.y, texCoord3.x, texCoord3.y);
						}
						if( objMaterial != null){
							objMaterial.addTriPoint( trip);
						} else {
							arrayListFace.add( trip);
						}
					}
				}
			}
			return true;

		}catch( NumberFormatException e){
			reportable.report( Reportable.WARNING, "ファイル" + fullName + "の" +inputStream.getLineNumber() +"行にフォーマットエラーがあります");
			return false;
		}
	}
	/** 先頭の数字を返す 例:257/1/1→ 257*/
	private int getFirstInt( String s){
		// Collects digits until the first non-digit: "257/1/1" gives 257 and "12" gives 12.
		StringBuffer sb = new StringBuffer();
		int len = s.length();
		for (int i = 0; i < len; i++) {
			char c = s.charAt( i);
			switch( c){
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				sb.append( c);
				break;
			default:
				return Integer.parseInt( sb.toString());
			}
		}
		return Integer.parseInt( sb.toString());
	}
	/** 次の数字を返す 例:257/1/1→ 1 */
	private int getSecondInt( String s){
		// Without a slash after the first character, as in "257", there is no texture index and -1
		// is returned.
		if( s.indexOf( '/') > 0) {
			String[] sa = StringUtil.parseAnyToString(  s, "/");
			if( sa != null && sa.length >= 2) {
				return StringUtil.parseInt( sa[ 1]);
			}
		}
		return UNDEF_TEXTURE_VERTEX;
	}

	/**
	 * 1行の文字を取得する
	 * @param inputStream LineNumberReader
	 * @return 読み込んだ行 終端ならnull
	 * @throws IOException
	 */
	private final String readOneLine( LineNumberReader inputStream) throws IOException {
		String line = inputStream.readLine();
		if( line != null){
			// Adds two bytes per line for CR and LF; on LF-only files the count can run past
			// fileSize, which getProgress caps at 99.
			byteCount += line.length() + 2;	// 2 for CR&LF
		}
		return line;
	}

	/** プログレッシブバー用進捗状態の0-100取得 */
	@Override
	public int getProgress(){
		// Once the read has ended, by success or failure, the bar always shows full.
		if( isReadDone){
			return 100;
		}
		if( fileSize == 0){
			return 0;
		}

		// For example, 50,000 bytes read of 200,000 gives 25; values of 100 and above are held at
		// 99 until isReadDone.
		long l = byteCount * 100 / fileSize;
		if( l >= 100){
			l = 99;
		}
		return (int)l;
	}
	/** プログレッシブバー用進捗状態　(%)取得 */
	@Override
	public String getActivity(){
		if( fileSize == 0) {
			return "0%";
		}
		// Unlike getProgress, this value is neither capped nor set to 100 by isReadDone.
		return byteCount * 100 / fileSize + "%";
	}
	@Override
	public void stopTask(){
		Chk.wrt( "OBJReader::stopTask invoked");
		// readMain sees the flag after the next processed line, then warns and returns false.
		isCanceled = true;
	}
	/** 全ての三角形ポリゴン数を取得 */
	public int getCount(){
		// Adds each material's triangles to the free triangles.
		int i = arrayListFace.size();
		if( hashMapMtl != null && hashMapMtl.isEmpty() == false){
			Object[] oa = hashMapMtl.values().toArray();
			for (int j = 0; j < oa.length; j++) {
				i += ((OBJMaterial)oa[ j]).getTriPointSize();
			}
		}
		Chk.wrt( "OBJReader::getCount return " + i);
		return i;
	}
	/** OBJファイルの３次元矩形を取得 */
	public final  Rect3d getBoundingBox() {
		// With no vertex read, the box keeps min at positive and max at negative infinity.
		return new Rect3d( minX, minY, minZ, maxX, maxY, maxZ);
	}
	/** 三角形ポリゴンを配列で取得 */
	public TriPoint[] getTriPoint(){
		// Returns null instead of an empty array when there are no triangles.
		ArrayList arrayList = new ArrayList( 10000000);
		getTriPoint( arrayList);
		if( arrayList.isEmpty()){
			return null;
		}
		Object[] oa = arrayList.toArray();
		TriPoint[] triPointArray = new TriPoint[ oa.length];
		System.arraycopy( oa, 0, triPointArray, 0, oa.length);

		return triPointArray;
	}
	/** 三角形ポリゴンをリストに追加する */
	public final  void getTriPoint( ArrayList arrayList){
		// Free triangles come first, then the materials in HashMap iteration order.
		arrayList.addAll( arrayListFace);
		if( hashMapMtl != null && hashMapMtl.isEmpty() == false){
			Object[] oa = hashMapMtl.values().toArray();
			for (int j = 0; j < oa.length; j++) {
				((OBJMaterial)oa[ j]).getTriPoint( arrayList);
			}
		}
	}
	/**
	 * 指定された傾斜種類のTriPointをリストで取得する
	 * @param typeSlope 傾斜の種類 (0-37)
	 * @return ArrayList 範囲外ならnull
	 */
	public final ArrayList getTriPointList( int typeSlope){
		// Slope types 0 to 37 are accepted; any other value is logged and gives null.
		switch( typeSlope){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
			ArrayList arrayList = new ArrayList( 10000);
			int i = arrayListFace.size();
			if( i > 0){
				Object[] oa = arrayListFace.toArray();
				for (int j = 0; j < i; j++) {
					TriPoint tp = (TriPoint)oa[ j];
					// Free triangles are filtered here; each material filters its own through
					// getTriPoint(typeSlope, list).
					if( tp.getTypeSlope() == typeSlope){
						arrayList.add( tp);
					}
				}
			}
			i = arrayListFace.size();
			if( hashMapMtl != null && hashMapMtl.isEmpty() == false){
				Object[] oa = hashMapMtl.values().toArray();
				for (int j = 0; j < oa.length; j++) {
					((OBJMaterial)oa[ j]).getTriPoint( typeSlope, arrayList);
				}
			}
			return arrayList;
		default:
			ErrorLog.println("OBJReader::getTriPointList typeSlope=" + typeSlope);
			return null;

		}
	}

	/**
	 * 二次元矩形でtileに分割して三角ポリゴンを管理するTriPointTileクラスを作成する
	 * @return TriPointTile 三角ポリゴンがなければnull
	 */
	public TriPointTile createTriPointTile(){
		// The total count sizes the tile grid and decides whether a tile set is made at all.
		int i = arrayListFace.size();
		if( hashMapMtl != null && hashMapMtl.isEmpty() == false){
			Object[] oa = hashMapMtl.values().toArray();
			for (int j = 0; j < oa.length; j++) {
				i += ((OBJMaterial)oa[ j]).getTriPointSize();
			}
		}

		if( i == 0){
			return null;
		}
		// Only the XY extent of the bounding box is used; Z is ignored for tiling.
		Rect2d rect2d = new Rect2d( minX, minY, maxX, maxY);
		// POLYGON_PER_TILE, 50 triangles per tile, is passed with the total count to size the
		// tiles.
		TriPointTile p_triPointTile = new TriPointTile( rect2d, i, POLYGON_PER_TILE);

		i = arrayListFace.size();
		if( i > 0){
			Object[] oa = arrayListFace.toArray();
			for (int j = 0; j < i; j++) {
				p_triPointTile.addTriPoint(  (TriPoint)oa[ j]);
			}
		}
		if( hashMapMtl != null && hashMapMtl.isEmpty() == false){
			Object[] oa = hashMapMtl.values().toArray();
			for (int j = 0; j < oa.length; j++) {
				((OBJMaterial)oa[ j]).addTriPointToTile( p_triPointTile);
			}
		}
		return p_triPointTile;
	}

	/** MTLファイルで定義されたマテリアルオブジェクトをソートして取得する */
	public  OBJMaterial[] getObjMatefial(){
		// Returns null when no MTL library with materials was loaded.
		if( hashMapMtl != null && hashMapMtl.isEmpty() == false){
			// ソートして格納する
			Object[] oa = hashMapMtl.values().toArray();
			// Arrays.sort uses the natural order, so OBJMaterial must implement Comparable or a
			// ClassCastException is thrown.
			Arrays.sort( oa);
			OBJMaterial[] objMaterialArray = new OBJMaterial[ oa.length];
			System.arraycopy( oa, 0, objMaterialArray, 0, oa.length);
			return objMaterialArray;
		}
		return null;
	}
}
