/*
 * Writes DM files through DMWriter and rewrites fixed-width Shift_JIS text fields. saveDmfile
 * takes an existing DMData with its own output flags. saveDmFileGrid first builds a new DMData
 * header from a grid, a title and a drawing rectangle, fills it with
 * DMGridElemUtil.setGridToDmData, and then follows the same writer sequence of constructor, setUp
 * and writeDmFile. change_SJIS_to_UTF8 rewrites one field of a byte buffer in place, while
 * is_byte_part_SJIS only tests such a field.
 */
package ixdefen.file.dm;

import java.io.File;
import java.io.UnsupportedEncodingException;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.EncodingSet;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class DMWriteUtil {
	
	/**
	 * DMファイルを作成する
	 * @return 成功のときtrue
	 */
	public static boolean saveDmfile(
			DMData srcDmData,
			File fileToSave,
			boolean isCaution,
			Reportable reportable ){
		
		// 等高線を3次元レコードで出力するか
		boolean contour_is_3D_record = srcDmData.getContourIs3DRecord();
		// 点に座標レコードが存在するか
		boolean point_has_coord_record = srcDmData.getPointHasCoordRecord();
		// 標準点属性が０のとき
		boolean typical_point_zero = srcDmData.getTypicalPointZero();
		// 注記属性値に空白を使用するか
		boolean attribute_value_space = srcDmData.getAttributeValueSpace();
		
		// The four format flags are read from the DMData itself, so the written file follows the
		// settings the data carries.
		DMWriter dmWriter = new DMWriter(
					srcDmData,
					// 等高線を3次元レコードで出力するか
					contour_is_3D_record,
					// 点に座標レコードが存在するか
					point_has_coord_record,
					// 標準点属性が０のとき
					typical_point_zero,					
					// 注記属性値に空白を使用するか
					attribute_value_space );
		
		// setUp runs before writeDmFile in both save methods.
		dmWriter.setUp();
		
		try {
			
			// 拡張DMから作られたデータのとき1
			boolean isFromExtendDmFile = srcDmData.isFromExtendDm();
			// The writer receives 1 for data that came from an extended DM file and 0 otherwise.
			int fromExtendParameter =  0;
			if( isFromExtendDmFile ){
				fromExtendParameter = 1 ;
			}
			
			if( dmWriter.writeDmFile(
					fileToSave.getAbsolutePath(),
					fromExtendParameter,
					reportable,
					!isCaution ) ==false ){
				return false ;
			}
			// reportable is called directly here and in the OutOfMemoryError handler, so it must
			// not be null.
			reportable.reportSave( fileToSave, null );
			
		} catch (IncorrectFormatException e) {
			e.printStackTrace();
			return false;
		} catch (ParsingErrorException e) {
			e.printStackTrace();
			return false ;
		} catch (OutOfMemoryError e) {
			// On running out of memory, a collection is requested, a warning and a separator are
			// reported, and false is returned; format and parsing errors only print a stack trace
			// before returning false.
			System.gc();
			reportable.report( Reportable.WARNING, "メモリ不足で処理を中断しました" );
			reportable.report( Reportable.SEPARATOR, null );
			return false ;
		}
		
		return true ;
	}
	
	/**
	 * 格子データをDMファイルとして保存する
	 * @return 成功のときtrue
	 */
	public static boolean saveDmFileGrid(
			// （必須）すでに読み込み済みの格子データ
			RectGridXY rectGrid,
			// 出力ファイルだけに使用する格子種別
			int gridType,
			// 出力ファイルだけに使用するタイトル
			String fileTitle,
			// 作図平面
			Rect2d drawPlane,
			// 保存先パス
			File filetoSave,
			// 報告クラス
			Reportable reportable,
			boolean isCaution,
			CheckInfo checkInfo ){

		// 先頭の2文字を削除
		String gridType_title = fileTitle.substring( 2 , fileTitle.length());
		// 8文字になるまで空白で埋める
		int counter = gridType_title.length();
		// The title loses its first two characters and is padded to at least 8, so GR12AB becomes
		// 12AB plus four spaces; longer remainders are kept whole, and a title under two
		// characters makes substring throw.
		while( counter < 8 ){
			gridType_title += " ";
			counter ++ ;
		}
		
		String inner_process_parama = 
			StringUtil.getFullString( fileTitle, false );
		
		// 格子用のヘッダ情報でDMDataを作成する
		DMData srcDmData = new DMData(
				true,
	 			filetoSave.getAbsolutePath(),
	 			filetoSave.getName(),
	 			gridType_title,
				inner_process_parama,
	 			gridType,
	 			false,
	 			"",
	 			drawPlane,
	 			false,
	 			false,
				"0000",
				"0000",
				0,
				"",
				"",
				1,
				0 ,
				0 ,
				"");

		// A count of zero or less means nothing was copied from the grid, and no file is written.
		int copiedCoordCount =
			DMGridElemUtil.setGridToDmData(
			rectGrid,
			srcDmData,
			checkInfo );
		
		if( copiedCoordCount <= 0 ){
			ErrorLog.println("DMWriteUtil::saveDmFileGrid fail setGridToDmData");
			return false ;
		}
		
		// 点に座標レコードが存在するか
		boolean point_has_coord_record = srcDmData.getPointHasCoordRecord();
		
		// 等高線を3次元レコードで出力するか
		boolean contour_is_3D_record = point_has_coord_record ;
		
		// 標準点属性が０のとき
		boolean typical_point_zero = srcDmData.getTypicalPointZero();
		// 注記属性値に空白を使用するか
		boolean attribute_value_space = srcDmData.getAttributeValueSpace();
	
		// Unlike in saveDmfile, the 3D contour flag is not read from the data but follows the
		// point coordinate record flag.
		DMWriter dmWriter =
			new DMWriter(
				srcDmData,
				// 等高線を3次元レコードで出力するか
				contour_is_3D_record,
				// 点に座標レコードが存在するか
				point_has_coord_record,
				// 標準点属性が０のとき
				typical_point_zero,					
				// 注記属性値に空白を使用するか
				attribute_value_space );
		
		dmWriter.setUp();

		// 拡張DMから作られたデータのとき1、それ以外は2
		boolean isFromExtendDmFile = srcDmData.isFromExtendDm();
		// Grid output passes 2 for data that did not come from an extended DM file, where
		// saveDmfile passes 0.
		int fromExtendParameter =  0;
		if( isFromExtendDmFile ){
			fromExtendParameter = 1 ;
		}else{
			fromExtendParameter = 2 ;
		}

		if( dmWriter.writeDmFile(
				filetoSave.getAbsolutePath(),
				fromExtendParameter,
					reportable,
					isCaution ) ==false ){
			return false ;
		}
		// The save report adds the number of grid header records, formatted with thousands
		// separators.
		reportable.reportSave( filetoSave,
				"グリッドヘッダレコードの数="+ Fmt.insertComma( copiedCoordCount ));
		
		return true ;
	}

	/**
	 * バイト配列の指定範囲のShiftJIS表記をUTF8に変換する
	 * 文字列の長さは固定である
	 * 　①ShiftJISから文字列を得る
	 * 　②文字列をテストして、スペースのみでないか、nullでないかをテストする
	 * 　③UTF8に変換する
	 * 　④バイト長さが規定内におさまるかテストする
	 * 　⑤超えるのときは文字数を減らしてもう一度とする
	 * 　⑥規定内おさまったとき、それをバイト配列の値にする
	 * 　⑦ほかのバイトは空白文字にする
	 * @return なし
	 */
	static void change_SJIS_to_UTF8( byte[] byte_buffer,
			int offsetLength,int maxByteLength, Reportable reportable ){
			
			// Bytes offsetLength through offsetLength+maxByteLength-1 must lie inside byte_buffer;
			// this range is copied out, decoded and, unless an early return occurs, overwritten.
			byte[] byteShiftJIS = new byte [ maxByteLength ];
			
			// 処理の前に、対象範囲を抜き出す
			for( int i = 0 ; i < maxByteLength ; i++ ){
				byteShiftJIS[i] = byte_buffer[ offsetLength + i ];
			}
			
			// ShiftJISとして文字列に変換する
			String stringShiftJIS = null ;
			try {
				stringShiftJIS = new String(	byteShiftJIS		, "Shift_JIS" );
			} catch (UnsupportedEncodingException e) {
				ErrorLog.println("DMWriteUtil::change_SJIS_to_UTF8 fail to string");
				e.printStackTrace();
				return ;
			}
			
			if( stringShiftJIS == null ){
				ErrorLog.println("DMWriteUtil::change_SJIS_to_UTF8 stringShiftJIS is null");
				return ;
			}
			
			Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 stringShiftJIS = "+"["+stringShiftJIS+"]");
		
			// 後ろに続くスペース文字を除く文字列に変換する
			stringShiftJIS = StringUtil.removeLastSpace( stringShiftJIS );
			
			// After trailing spaces are removed, an empty field, or one that fails
			// StringUtil.isFullString, returns with the buffer unchanged.
			if( stringShiftJIS == null || stringShiftJIS.length() == 0 ){
				return ;
			}
			
			Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 stringShiftJIS = "+"["+stringShiftJIS+"]");
			Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 stringShiftJIS.length = "+ stringShiftJIS.length() );
			
			if( StringUtil.isFullString( stringShiftJIS ) == false ){
				Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 isFullString false for "+ stringShiftJIS );
				return ;
			}
			// 文字コードの妥当性をテストする
			boolean status = StringUtil.isSpcesifiedCharacterCode( stringShiftJIS, "Shift_JIS");
			// A failed character code test is only logged; the conversion continues.
			if( status == false ){
				Chk.wrt( "DMWriteUtil::change_SJIS_to_UTF8 status = "+ status );
			}
			
			byte[] byteUTF8 = new byte[ maxByteLength ];
			// スペースで初期化する
			for( int i = 0 ; i < byteUTF8.length ; i++ ){
				// Bytes not filled by the converted text stay ASCII spaces, so the field keeps its
				// fixed width.
				byteUTF8[i] = ' ' ; 
			}
			
			// ShiftJISからUTF８への変換で、バイトサイズが超える場合、
			// 末尾の文字を一文字ずつ減らし、変換をもう一度する
			boolean is_all_char_turned = true ;

			// バイト長さが規定内におさまるかテストする
			Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 stringShiftJIS = "+"["+stringShiftJIS+"]");
			int lengthTmp = stringShiftJIS.length();
			Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 lengthTmp = "+ lengthTmp );
			
			// Each pass drops one more trailing character until the UTF-8 bytes are strictly fewer
			// than maxByteLength. For a 20-byte field, seven characters of three UTF-8 bytes each
			// (21) do not fit, while six (18) do. If no prefix fits, the field becomes all spaces.
			for( int ii = 0 ; ii < lengthTmp ; ii ++ ){
				String string_tmp = stringShiftJIS.substring( 0, lengthTmp - ii );
				byte[] byteTmp = null ;
				try {
					byteTmp = string_tmp.getBytes( EncodingSet.ENCODING_UTF8 );
				} catch (UnsupportedEncodingException e) {
					ErrorLog.println("DMWriteUtil::change_SJIS_to_UTF8 fail to byteTmp");
					e.printStackTrace();
					return ;
				}
				if( byteTmp.length < maxByteLength ){
					// おさまったとき
					for( int jj = 0 ; jj < byteTmp.length ; jj ++ ){
						byteUTF8[jj] = byteTmp[jj];
					}
					break;
				}else{
					// おさまらないとき
					is_all_char_turned = false ;
					Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 ii = "+  ii +" overflow for stringShiftJIS = "+ "["+stringShiftJIS+"]" );
				}
			}
	
			String stringUTF8 = null ;
			try {
				// Decoding the padded bytes back serves only the warning text; the bytes are
				// written back to the buffer even if this step fails.
				stringUTF8 = new String( byteUTF8, "UTF-8" );
				Chk.wrt("DMWriteUtil::change_SJIS decodedText = ["+ stringUTF8 +"]");
				if( !is_all_char_turned &&  reportable != null ){
					reportable.report(
							Reportable.WARNING,
							"ShiftJISからUTF-8への変換で、文字列が全て変換できません" +
							"　「"+ stringShiftJIS + "」"+
							"⇒「" + StringUtil.removeLastSpace(stringUTF8) +"」" );
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// 変換結果をbyte_bufferに格納する
			for( int i = 0 ; i < maxByteLength ; i++ ){
				byte_buffer[ offsetLength + i ] = byteUTF8[ i ];
			}
			return ;
		}

	/**
	 * バイト配列の指定範囲がShiftJISとして妥当かを判定する
	 * @return 妥当なときtrue
	 */
	public static  boolean is_byte_part_SJIS( byte[]byte_buffer,
			int offsetLength,int maxByteLength, Reportable reportable ){
			
			// This uses the same extraction as change_SJIS_to_UTF8, but byte_buffer is never
			// written; false covers an unsupported encoding, a null string and a failed character
			// code test.
			byte[] byteShiftJIS = new byte [ maxByteLength ];
			
			// 処理の前に、対象範囲を抜き出す
			for( int i = 0 ; i < maxByteLength ; i++ ){
				byteShiftJIS[i] = byte_buffer[ offsetLength + i ];
			}
			
			// ShiftJISとして文字列に変換する
			String stringShiftJIS = null ;
			try {
				stringShiftJIS = new String(	byteShiftJIS		, "Shift_JIS" );
			} catch (UnsupportedEncodingException e) {
				return false ;
			}
			
			if( stringShiftJIS == null ){
				return false ;
			}

			// 文字コードの妥当性をテストする
			boolean status = StringUtil.isSpcesifiedCharacterCode( stringShiftJIS, "Shift_JIS");
			if( status == false ){
				return false ;
			}

			return true ;
		}

}
