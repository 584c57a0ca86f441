/*
 * Reads TIFF files through ImageIO, picking the reader from the file-name extension and using only
 * image index 0. getGeoTiffInfo opens a reader and stream and wraps the image metadata in a
 * GeoTiffIIOMetadataAdapter. It then resolves each requested attribute name through
 * getGeoTiffInfo1, which matches names case-insensitively. createIioMetadataFromFile returns the
 * raw IIOMetadata of image 0 instead. Both public methods return null on failure, and both dispose
 * the reader and close the stream through closeStream.
 */
package ixdefen.file.tif;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * GeoTiffに関するユーティリティー
 *
 */
public class GeoTiffUtil {
   
   /**
    * GeoTiffの情報を調べ、要求された項目ごとの文字列を返す
    * 
    * @param file 調べるtifファイル
    * @param attributes 情報として欲しいもの　File Name, Image Widthなど
    * @return 項目ごとの値　取得できなければnull
    */
   public static final String[] getGeoTiffInfo( File file, String[] attributes ) {
      
      // A null or empty request array is logged as an error and yields null rather than an empty
      // array, so callers must null-check before indexing.
      if( attributes == null || attributes.length == 0) {
         
         ErrorLog.println( "GeoTiffUtil::getGeoTiffInfo0 null attribute" );
         return null;
      }
      
      // The result has one slot per requested attribute, so values line up by index; slots stay
      // null for skipped or unresolved names.
      String[] ret = new String[ attributes.length];
      
      ImageReader imageReader = null;
      ImageInputStream imageInputStream = null;
      try {
         // The reader is chosen from the extension that StringUtil.getFileExtension takes from the
         // file name, not from the content; if no reader is registered for it, null is returned
         // before any stream is opened.
         Iterator iter = ImageIO.getImageReadersByFormatName( StringUtil.getFileExtension( file.getName() ));
         if( iter == null || !iter.hasNext() ) {
            
            return null;
         }
         
         // Only the first reader is used, and the raw Iterator needs the cast.
         imageReader = (ImageReader)iter.next(); //コーデックのイテレータだが多分最初のやつでいいのだろう
         if( imageReader == null ) {
            
            return null;
         }
         
         // The stream opened here is closed in the finally block, including on the null returns
         // below.
         imageInputStream = ImageIO.createImageInputStream( file );
         if( imageInputStream == null ) return null;
         // Forward-only seeking still lets index 0 be read again, which getGeoTiffInfo1 needs for
         // getWidth(0), getHeight(0) and read(0).
         imageReader.setInput( imageInputStream, true ); // ImageReaderをImageInputStreamを通して初期化する 
         
         // The results are discarded; the header of image 0 is parsed here, so an unreadable file
         // raises IOException and the method returns null before any attribute is resolved.
         imageReader.getWidth( 0 );
         imageReader.getHeight( 0 );
         
         IIOMetadata iIOMetadata = imageReader.getImageMetadata( 0 ); //最初のデータを取得する
         if( iIOMetadata == null ) return null;
         
         GeoTiffIIOMetadataAdapter geoTiffIIOMetadataAdapter = new GeoTiffIIOMetadataAdapter( iIOMetadata );
         // The raster type key record may be null when the key is absent; it is logged when
         // present and passed unchanged to every getGeoTiffInfo1 call.
         GeoTiffIIOMetadataAdapter.GeoKeyRecord geoKeyRecord0 = geoTiffIIOMetadataAdapter.getGeoKeyRecord( 1025 ); //1025ならRaster Type
         if( geoKeyRecord0 != null ) {
            
            Chk.wrt( "GeoTiffUtil:getGeoTiffInfo0 GTRasterTypeGeoKey geoKeyRecord0.getCount()=" + geoKeyRecord0.getCount() );
            Chk.wrt( "GeoTiffUtil:getGeoTiffInfo0 GTRasterTypeGeoKey geoKeyRecord0.getKeyID()=" + geoKeyRecord0.getKeyID() );
            Chk.wrt( "GeoTiffUtil:getGeoTiffInfo0 GTRasterTypeGeoKey geoKeyRecord0.getTiffTagLocation()=" + geoKeyRecord0.getTiffTagLocation() );
            Chk.wrt( "GeoTiffUtil:getGeoTiffInfo0 GTRasterTypeGeoKey geoKeyRecord0.getValueOffset()=" + geoKeyRecord0.getValueOffset() );
         }
         
         for( int ii = 0; ii < attributes.length; ii++) {
         
            // Null or empty names are skipped, leaving null in that slot.
            if( attributes[ii] == null || attributes[ii].length() <= 0) {
               
               continue;
            }
            // An IOException while resolving any one attribute aborts the whole call with null,
            // discarding values already found.
            ret[ii] = getGeoTiffInfo1( file, imageReader, geoTiffIIOMetadataAdapter, geoKeyRecord0, attributes[ii]);
         }
         
         return ret;
      }
      catch( IOException e ) {
         
         // Only IOException is caught here; other exceptions propagate after the finally block
         // runs.
         Chk.wrt( "GeoTiffUtil:getGeoTiffInfo0 IOException file=[" + file.getName() + "]"  );
         return null;
      }
      finally {
         // The finally block runs on every return path, so whatever reader or stream exists by
         // then is released.
         if( imageReader != null )
         imageReader.dispose(); //ImageReaderを破棄する
         closeStream( imageInputStream );
      }
   }
   
   /**
    * 個々の情報を取得する
    * @param attribute 情報として欲しいもの　File Name, Image Widthなど
    */
   private static final String getGeoTiffInfo1(
         File file, ImageReader imageReader, GeoTiffIIOMetadataAdapter geoTiffIIOMetadataAdapter, GeoTiffIIOMetadataAdapter.GeoKeyRecord geoKeyRecord0, String attribute ) throws IOException {
      
      // Names match case-insensitively, so "image width" matches "Image Width"; the first branch
      // that matches wins.
      if( attribute.compareToIgnoreCase( "File Name" ) == 0 ) {
         
         return file.getName();
      }
      else if( attribute.compareToIgnoreCase( "Image Width" ) == 0 ) {
         
         // Width and length come from the reader's view of image 0, not from a metadata lookup.
         return Integer.toString( imageReader.getWidth( 0 ));
      }
      else if( attribute.compareToIgnoreCase( "Image Length" ) == 0 ) {
         
         return Integer.toString( imageReader.getHeight( 0 ));
      }
      else if( attribute.compareToIgnoreCase( "Bits Per Sample" ) == 0 ) {
         
         // The whole of image 0 is decoded only to learn its BufferedImage type, so the cost grows
         // with image size.
         BufferedImage bufferedImage = imageReader.read( 0 );
         int typeInt = bufferedImage.getType(); //BufferedImageのタイプ
         String typeString = null;
         Chk.wrt( "GeoTiffUtil:getGeoTiffInfo1 bufferedImage type=" + typeInt  );
         
         // The image type is mapped to per-channel bit counts, for example TYPE_USHORT_565_RGB
         // gives "5,6,5"; all three grey types give "gray".
         switch( typeInt ) {
        
         case BufferedImage.TYPE_3BYTE_BGR:
            
            typeString = "8,8,8";
            break;
            
         case BufferedImage.TYPE_4BYTE_ABGR:
            
            typeString = "8,8,8,8";
            break;
            
         case BufferedImage.TYPE_4BYTE_ABGR_PRE:
            
            // This case returns the constant's name rather than bit counts.
            typeString = "TYPE_4BYTE_ABGR_PRE";
            break;
            
            
         case BufferedImage.TYPE_BYTE_BINARY:
            
            typeString = "gray";
            break;
            
            
         case BufferedImage.TYPE_BYTE_GRAY:
            
            typeString = "gray";
            break;
            
         case BufferedImage.TYPE_BYTE_INDEXED:
            
            typeString = "index";
            break;
            
            
         case BufferedImage.TYPE_INT_ARGB:
            
            typeString = "8,8,8,8";
            break;
            
         case BufferedImage.TYPE_INT_ARGB_PRE:
            
            typeString = "8,8,8,8";
            break;
            
            
         case BufferedImage.TYPE_INT_BGR:
            
            typeString = "8,8,8";
            break;
            
         case BufferedImage.TYPE_INT_RGB:
            
            typeString = "8,8,8";
            break;

            
         case BufferedImage.TYPE_USHORT_555_RGB:
            
            typeString = "5,5,5";
            break;
            
         case BufferedImage.TYPE_USHORT_565_RGB:
            
            typeString = "5,6,5";
            break;
            
         case BufferedImage.TYPE_USHORT_GRAY:
            
            typeString = "gray";
            break;
            
            
         case BufferedImage.TYPE_CUSTOM:
            
            typeString = "custom";
            break;

            
         // Unlisted types are logged and give null for this attribute only.
         default:
            
            ErrorLog.println( "GeoTiffUtil::getGeoTiffInfo1 unknown bufferedImage type=" + typeInt );
            return null;
         }
         return typeString;
      }
      else if( attribute.compareToIgnoreCase( "Photometric Interpretation" ) == 0 ) {
         
         return "zzzzzzzzzzzzzzzzzzzzzzzzzzzz";
      }
      else if( attribute.compareToIgnoreCase( "Strip Offsets" ) == 0 ) {
         
         // 273ならStrip Offsets　ストリップごとの位置をカンマで区切る　タグが無ければnull
         double[] stripOffsets = geoTiffIIOMetadataAdapter.getTiffFieldValues( 273 );
         // Without tag 273 the result is null.
         if( stripOffsets == null ) return null;
         StringBuilder sb = new StringBuilder();
         for( int i = 0; i < stripOffsets.length; i++ ) {
            
            if( i > 0 ) sb.append( "," );
            // Each offset is truncated to long and joined with commas, so {8.0, 4104.0} becomes
            // "8,4104".
            sb.append( (long)stripOffsets[i] );
         }
         return sb.toString();
      }
      else {
         
         // Any other name yields a message string containing the name, not null, so a non-null
         // result does not prove the attribute was resolved.
         return "「" + attribute + "]は未実装です";
      }
   }
   
   /**
    * TIFファイルからIIOMetadataを取り出す
    * @param file
    * @return 取り出したメタデータ　失敗したらnull
    */
   public static IIOMetadata createIioMetadataFromFile( File file ) {
      
      // The same extension-based reader lookup as getGeoTiffInfo; when no reader is found, the
      // method logs and returns null.
      Iterator iterator = ImageIO.getImageReadersByFormatName( StringUtil.getFileExtension( file.getName()));
      
      if( iterator == null || !iterator.hasNext() ) {
         
         Chk.wrt( "GeoTiffUtil::createIioMetadataFromFile null iterator" );
         return null;
      }
      
      ImageReader imageReader = (ImageReader)iterator.next(); //コーデックのイテレータだが多分最初のやつでいいのだろう
      if( imageReader == null ) {
         
         Chk.wrt( "GeoTiffUtil::createIioMetadataFromFile null imageReader" );
         return null;
      }
      
      ImageInputStream imageInputStream;
      try {
         imageInputStream = javax.imageio.ImageIO.createImageInputStream( file );
      }
      catch( IOException e ) {
         
         e.printStackTrace();
         Chk.wrt( "GeoTiffUtil::createIioMetadataFromFile IOException for createImageInputStream" );
         // This early return is outside the try with finally below, so the reader is disposed here
         // by hand.
         imageReader.dispose();
         return null;
      }
      
      boolean isSeekForwardOnly = true; //ストリームの種類
      // Metadata must not be ignored, or the reader may skip it and getImageMetadata could return
      // null.
      boolean isMetadataIgnore = false; //メタデータを無視するか
      
      imageReader.setInput( imageInputStream, isSeekForwardOnly, isMetadataIgnore ); //入力設定
      
      try {
         // Only the metadata of image 0 is read; pixel data is not decoded.
         return imageReader.getImageMetadata( 0 ); //ファイルからメタデータを取得
      }
      catch( IOException e ) {
         
         e.printStackTrace();
         Chk.wrt( "GeoTiffUtil::createIioMetadataFromFile IOException for getImageMetadata" );
         return null;
      }
      finally {
         // This runs after the return value has been obtained, and also on the IOException path.
         imageReader.dispose();
         closeStream( imageInputStream );
      }
   }
   
   private static void closeStream( ImageInputStream stream ) {
      
      // A null stream is accepted, and close failures are only logged, so cleanup in a finally
      // block never replaces the caller's result.
      if( stream == null ) return;
      try {
         stream.close();
      }
      catch( IOException e ) {
         
         Chk.wrt( "GeoTiffUtil::closeStream IOException" );
      }
   }
}
