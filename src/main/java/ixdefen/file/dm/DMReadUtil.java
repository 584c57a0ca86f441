/*
 * Checks whether a DM file is UTF-8 and converts fixed-width byte fields to strings. isDmFileUTF8
 * reads the file as 86-byte records, each 84 data bytes plus CR LF, and checks the version byte of
 * the first record. It then asks DBFReaderUtil for each record's charset until one reports UTF-8.
 * byte2FullString decodes a slice either as JIS, by wrapping it in mode-switch escape sequences,
 * or as Windows-31J.
 */
package ixdefen.file.dm;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import ixdefen.file.shp.DBFReaderUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * <p>Title: DMReadUtil</p>
 * <p>Description: DMファイルの文字コード判定と文字列変換</p>
 *
 */
public class DMReadUtil {

	//84バイト(discription) 2バイト(改行コード) 
	private static final int BYTE_LENGTH_84 = 84;
	/**
	 * Record length including the line break; each read asks for this many bytes.
	 */
	private static final int BYTE_LENGTH_86 = 86;
	
	/**
	 * Placed around a raw JIS slice so the decoder switches into two-byte mode and then back to
	 * ASCII.
	 */
	private static final byte[] JIS_2BYTE = {
		(byte)0x1b, (byte)0x24, (byte)0x42 } ; // ESC $ B
	private static final byte[] JIS_ASCII = {
		(byte)0x1b, (byte)0x28, (byte)0x42 } ; // ESC ( B
		
	/**
	* キャラクタセットがUTF8であることを確認する
	* キャラクタセットがUTF8の場合は最初のUTF8行の行番号が戻る
	* そうでない場合はエラーもしくは-1
	* @param file 調べるDMファイル
	* @param reportable 結果を報告するクラス
	* @return 0以上:OK（UTF-8の行番号）  -1:non UTF-8 or error
	*/
	public static int isDmFileUTF8( File file,
		 Reportable reportable ){
		// ii is the 0-based record index; warnings show ii + 1 as the line number.
		int ii = 0;
		int return_line_number = -1;
		byte[] header = new byte[ BYTE_LENGTH_86 ];
		try{
			// 読み取りストリーム宣言
			FileInputStream sr = new FileInputStream( file );
			BufferedInputStream br = new BufferedInputStream( sr );
			DataInputStream dr = new DataInputStream( br );
			// すべてのデータを読み込む
			while( true ){
				// A short record ends the scan with a warning and a result of -1.
				int count = dr.read( header );
				if( count < 0 ) break; // end of file
				// バイト数不足
				if( count < BYTE_LENGTH_86 ){
					Chk.wrt( "DMReadUtil::isDmFileUTF8 count = " + count
							+ " for ii = " + ii );
					reportable.report( Reportable.WARNING,
							file.getAbsolutePath() + " " + ( ii + 1 )
							+ "行が"+BYTE_LENGTH_86+"(84+2)バイトではありません");
					break;
				}
				// CR,LF確認
				if( header[BYTE_LENGTH_84] != (byte)0x0d ){
					reportable.report( Reportable.WARNING,
							file.getAbsolutePath() + " " + ( ii + 1 )
							+ "行の85バイトがCRではありません");
					break;
				}
				if( header[BYTE_LENGTH_84+1] != (byte)0x0a ){
					reportable.report( Reportable.WARNING,
							file.getAbsolutePath() + " " + ( ii + 1 )
							+ "行の86バイトがLFではありません");
					break;
				}
				// バージョン
				if( ii == 0 ){
					String strVersion = null;
					byte byteVersion = header[67];
					switch ( byteVersion ) {
					case (byte)0x31 :
						strVersion = "1";
						break;
					case (byte)0x32 :
						strVersion = "2";
						break;
					case (byte)0x30 :
						strVersion = "0";
						break;
					case (byte)0x20 :
						strVersion = " ";
						break;
					default:
						reportable.report( Reportable.WARNING,
							file.getAbsolutePath() + " "
							+ "DMのバージョンが特定できません");
						ErrorLog.println( "DMReadUtil::isDmFileUTF8 byteVersion = "
								+ byteVersion );
					}
					if( strVersion == null ) break;
					if( strVersion.compareTo("2") != 0 ) break;
				}
				// charsetname
				Charset chareset = DBFReaderUtil.getCharsetName( header,
						BYTE_LENGTH_84 );
				if( chareset != null &&
						chareset.toString().compareToIgnoreCase("UTF-8") == 0 ){
					Chk.wrt( "DMReadUtil::isDmFileUTF8 OK ii = " + ii );
					return_line_number = ii;
					break;
				}
				ii++;
			}
			// Reached after every break. The catch blocks instead report a warning and return -1.
			dr.close();
		}catch( FileNotFoundException fe ){
			fe.printStackTrace();
			reportable.report( Reportable.WARNING,
					file.getAbsolutePath() + " 開くことができません");
			return -1;
		}catch( IOException ioe ){
			ioe.printStackTrace();
			reportable.report( Reportable.WARNING,
					file.getAbsolutePath() + " 読み込みに失敗しました");
			return -1;
		}
		return return_line_number;
	}
	///////////////////////////////////////////////////////////////////////////////////
	/**
	* byteからStringへ
	* @param bytes 対象bytes
	* @param i1 開始位置
	* @param n 文字数
	* @param isJis JISコードか否か
	* @return String
	*/
	final static String byte2FullString( byte[] bytes, int i1, int n,
			boolean isJis ){
		try {
			// JISコード
			if( isJis ){
				// The buffer is n + 6 bytes: three escape bytes, the n source bytes starting at
				// i1, then three more escape bytes.
				byte[] bytesJis = new byte[ n + JIS_2BYTE.length + JIS_ASCII.length ];
				int ik = 0;
				// ESC $ B ( for J I S </--->
				bytesJis[ik] = JIS_2BYTE[0]; ik++;
				bytesJis[ik] = JIS_2BYTE[1]; ik++;
				bytesJis[ik] = JIS_2BYTE[2]; ik++;
				// name
				for( int ii = 0 ; ii < n ; ii++ ){
					bytesJis[ik] = bytes[i1+ii]; ik++;
				}
				// ESC ( B ( for ASCII ) <---/>
				bytesJis[ik] = JIS_ASCII[0]; ik++;
				bytesJis[ik] = JIS_ASCII[1]; ik++;
				bytesJis[ik] = JIS_ASCII[2]; ik++;
				return StringUtil.newFromJisBytes( bytesJis );
			}
			// Windows-31J
			return new String( bytes , i1, n,
					Util.ENCODING_WINDOWS_31J );
		} catch (UnsupportedEncodingException e) {
			ErrorLog.println( "DMReadUtil::byte2FullString UnsupportedEncodingException" );
			return new String( bytes , i1, n );
		}
	}
}
