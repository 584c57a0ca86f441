/*
 * Reads the pixel size and the GeoTIFF georeferencing of image files through ImageIO, choosing a
 * reader by the file's extension and querying only image index 0. getWorldRectangle(File) turns
 * the tie point and pixel scale tags into a model-space bounding box. The three-argument overload
 * takes that box and, when all of its values look like longitude and latitude degrees, replaces it
 * with BL2XY plane coordinates for the given zone. getImageSize and getWorldRectangle release the
 * reader and stream in finally blocks. The remaining methods print a metadata DOM tree, probe for
 * the GeoTIFF tag set class, and dump debug output.
 */
package ixdefen.file.tif;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds only static methods; the one shared state it relies on is BL2XY's static coordinateX and
 * coordinateY, which are read right after each conversion call.
 */
public class TIFUtil
{
	/**	イメージサイズの取得 */
	public static Dimension getImageSize( File file )
	{
		ImageReader	imageReader = null;
		ImageInputStream	iis = null;

		try
		{
			long	watch1 = System.currentTimeMillis( );

			// The extension string is passed as an ImageIO format name, so a file whose extension
			// matches no registered reader gets an empty iterator.
			Iterator <ImageReader>	iter
					= ImageIO.getImageReadersByFormatName(
									StringUtil.getFileExtension( file.getName() ) );
			if ( iter == null )
			{
Chk.wrt( "TIFUtil::getImageSize null iterator" );
				return null;
			}

			// With an empty iterator, next() throws NoSuchElementException; the first catch logs
			// it and the method ends by returning null.
			imageReader = iter.next( );
			if ( imageReader == null )
			{
Chk.wrt( "TIFUtil::getImageSize null imageReader" );
				return null;
			}

			iis = ImageIO.createImageInputStream( file );
			if ( iis == null )
			{
Chk.wrt( "TIFUtil::getImageSize null imageInputStream" );
				return null;
			}

			// seekForwardOnly is true, so only forward reads are allowed; the width and height of
			// index 0 are read straight from the header.
			imageReader.setInput( iis, true );

			int	width = imageReader.getWidth( 0 );
			int	height = imageReader.getHeight( 0 );

			long	watch2 = System.currentTimeMillis( );
			return ( new Dimension( width, height ) );
		}
		catch ( NoSuchElementException  e )
		{
			ErrorLog.println( "TIFUtil::getImageSize"
						+ " NoSuchElementException file=[" + file.getName() + "]" );
		}
		catch ( IOException  e )
		{
			ErrorLog.println( "TIFUtil::getImageSize"
						+ " IOException file=[" + file.getName() + "]" );
		}
		finally
		{
			// The reader is disposed before its stream is closed; closeStream accepts the null
			// left by an early return.
			if ( imageReader != null )
				imageReader.dispose( );
			closeStream( iis );
		}
		return ( null );
	}


	/**	世界測地系矩形の取得 */
	public static Rect2d getWorldRectangle( File file, int zone, Reportable reportable )
	{
		// A null model rectangle passes straight through. Conversion needs all four values
		// strictly inside 0 to 180 for X and 0 to 90 for Y, so a metre-based box such as minX =
		// -35000 is returned unchanged.
		Rect2d	world = getWorldRectangle( file );
		if ( world == null )
			return ( null );

		/* 矩形が緯度経度の範囲内なら平面直角座標系に変換 */
		if ( ( 0.0 < world.minX )
		  && ( world.minX < 180.0 )
		  && ( 0.0 < world.minY )
		  && ( world.minY < 90.0 )
		  && ( 0.0 < world.maxX )
		  && ( world.maxX < 180.0 )
		  && ( 0.0 < world.maxY )
		  && ( world.maxY < 90.0 )
		  && ( BL2XY.calcXYDegree( world.minX, world.minY, zone ) ) )
		{
			// BL2XY reports its result through static fields, so the southwest result must be
			// copied here before the second calcXYDegree call overwrites them.
			double	minX = BL2XY.coordinateX;
			double	minY = BL2XY.coordinateY;

			// If the northeast corner fails to convert, world keeps its degree values, and nothing
			// is reported.
			if ( BL2XY.calcXYDegree( world.maxX, world.maxY, zone ) )
			{
				if ( reportable != null )
				{
					reportable.report( Reportable.REPORT, file.getName()
							+ " GeoTIFF 南西"
							+ " B=" + Fmt.fmt( world.minY, 6 )
							+ " L=" + Fmt.fmt( world.minX, 6 ) );
					reportable.report( Reportable.REPORT, file.getName()
							+ " GeoTIFF 北東"
							+ " B=" + Fmt.fmt( world.maxY, 6 )
							+ " L=" + Fmt.fmt( world.maxX, 6 ) );
					reportable.report( Reportable.REPORT, file.getName()
							+ " GeoTIFF 平面直角座標系=" + zone + "に変換" );
				}

				double	maxX = BL2XY.coordinateX;
				double	maxY = BL2XY.coordinateY;

				// The Rect2d from the one-argument overload is updated in place and returned.
				world.minX = minX;
				world.minY = minY;
				world.maxX = maxX;
				world.maxY = maxY;
			}
		}
		return ( world );
	}


	/**	世界測地系矩形の取得 */
	public static Rect2d getWorldRectangle( File file )
	{
		ImageReader	imageReader = null;
		ImageInputStream	iis = null;
		try
		{
			Iterator <ImageReader>	iter
					= ImageIO.getImageReadersByFormatName(
									StringUtil.getFileExtension( file.getName() ) );
			// Unlike getImageSize, hasNext is checked first, so a missing reader returns null
			// without an exception.
			if ( ( iter == null ) || !iter.hasNext( ) )
				return ( null );

			imageReader = iter.next( );
			if ( imageReader == null )
				return ( null );

			iis = ImageIO.createImageInputStream( file );
			if ( iis == null )
				return ( null );

			imageReader.setInput( iis, true );

			int				width = imageReader.getWidth( 0 );
			int				height = imageReader.getHeight( 0 );

			IIOMetadata 			iioMeta = imageReader.getImageMetadata( 0 );
			if ( iioMeta == null )
				return ( null );

			GeoTiffIIOMetadataAdapter adapter
								= new GeoTiffIIOMetadataAdapter( iioMeta );
			double[]				pixelScales = adapter.getModelPixelScales( );
			if ( pixelScales == null )
				return ( null );

			double[]				tilePoints = adapter.getModelTiePoints( );

			// At least 3 scales and 6 tie point values are needed for the indices used below.
			// Example: tie point x=100, y=500, scales 0.5 and 0.5, width 200, height 400 give min
			// (100, 300) and max (200, 500). Math.abs lets a negative Y scale still extend the box
			// downward from the top-left origin.
			if ( ( pixelScales == null )
			  || ( pixelScales.length < 3 )
			  || ( tilePoints == null )
			  || ( tilePoints.length < 6 ) )
			{
				return ( null );
			}
/*
	モデル空間はＸ右Ｙ上Ｚ垂直
	tiff画像メタデータ中の ModelTiePointTag 値配列
				index [0] 未使用
				index [1] 未使用
				index [2] 未使用
				index [3] GeoTIFF の原点＝左上地点のモデル空間 x 座標値
				index [4] GeoTIFF の原点＝左上地点のモデル空間 y 座標値
				index [5] 未使用
	tiff画像メタデータ中の ModelPixelScaleTag 値配列
				index [0] ピクセルの x 方向のモデル空間座標幅
				index [1] ピクセルの y 方向のモデル空間座標幅
				index [2] 未使用
*/
				return ( new Rect2d(
						tilePoints[ 3 ],	// minModelX
						tilePoints[ 4 ] - ( Math.abs( pixelScales[ 1 ] ) * height ),	// minModelY
						tilePoints[ 3 ] + ( Math.abs( pixelScales[ 0 ] ) * width ),		// maxModelX
						tilePoints[ 4 ] ) );	// maxModelY
		}
		catch ( IOException  e )
		{
			// Only IOException is caught here; after logging, control reaches the final return
			// null.
			Chk.wrt( "TIFUtil::getWorldRectangle IOException file=[" + file.getName() + "]" );
		}
		finally
		{
			if ( imageReader != null )
				imageReader.dispose( );
			closeStream( iis );
		}
		return ( null );
	}


	/**
	 * Writes the node tree to standard output as indented tags, starting at depth 0.
	 */
	public static void displayMetadata( Node node )
	{
		displayMetadata( node, 0 );
	}

	/**
	 * Adds one space of indent per level. Each attribute prints as name=" value" with a space
	 * inside the opening quote and one after the closing quote. A node with no children closes
	 * with "/>".
	 */
	static void displayMetadata( Node node, int level )
	{
		indent( level ); // emit open tag
		System.out.print( "<" + node.getNodeName() );

		NamedNodeMap 	map = node.getAttributes();
		if ( map != null )
		{
			int 			length = map.getLength();
			for ( int ic = 0; ic < length; ic++ )
			{
				Node 			attr = map.item( ic );
				System.out.print(
							" " + attr.getNodeName()
							+ "=\" " + attr.getNodeValue() + "\" " );
			}
		}
		Node 			child = node.getFirstChild();
		if ( child != null )
		{
			// The opening tag ends on its own line, so the children can print beneath it at level
			// + 1.
			System.out.println( ">" );
			// emit child tags recursively
			while ( child != null )
			{
				displayMetadata( child, level + 1 );
				child = child.getNextSibling( );
			}
			// The closing tag uses the parent's indent so that it lines up with the opening tag.
			indent( level );
			System.out.println(
						"</" + node.getNodeName() + ">" );
		}
		else
			System.out.println( "/>" );
	}

	static void indent( int level )
	{
		for ( int ic = 0; ic < level; ic++ )
			System.out.print( " " );
	}



	/**
	 * Returns true only when the system class loader can load the GeoTIFF tag set class. On
	 * failure, a warning is reported if a Reportable is given.
	 */
	public static boolean isInstalledJAI( Reportable reportable )
	{
		try
		{
			ClassLoader		cl = ClassLoader.getSystemClassLoader( );
			cl.loadClass( "com.sun.media.imageio.plugins.tiff.GeoTIFFTagSet" );
		}
		catch ( ClassNotFoundException e )
		{
			// JAIが実装されていないかまたは有るのに認識されていない
			if ( reportable != null )
				reportable.report( Reportable.WARNING, "TIFFイメージなどの環境が" +
						"インストールされていないかもしれません" +
						"\nインストール説明書を参照してください" );
			return ( false );
		}
		return ( true );
	}




	/**	GeoTIFF の情報と中央行の画素値をデバッグ出力 */
	public static Rect2d testTest( File file )
	{
	// Logs the width and height, every pixel scale and tie point value, the buffered image type,
	// the band count and band 0 of each pixel in the middle row, then returns null on every path.
	ImageReader	imageReader = null;
		try
		{
			Iterator <ImageReader>	iter
					= ImageIO.getImageReadersByFormatName(
									StringUtil.getFileExtension( file.getName() ) );
			if ( iter == null )
				return ( null );

			imageReader = iter.next( );
			if ( imageReader == null )
				return ( null );

			ImageInputStream	iis = ImageIO.createImageInputStream( file );
			if ( iis == null )
				return ( null );

			imageReader.setInput( iis, true );

			int				width = imageReader.getWidth( 0 );
			int				height = imageReader.getHeight( 0 );
Chk.wrt( "TIFUtil::testTest width=" + width );
Chk.wrt( "TIFUtil::testTest height=" + height );

			IIOMetadata 			iioMeta = imageReader.getImageMetadata( 0 );

			if ( iioMeta == null )
				return ( null );

			GeoTiffIIOMetadataAdapter adapter
								= new GeoTiffIIOMetadataAdapter( iioMeta );
			double[]				pixelScales = adapter.getModelPixelScales( );
if ( pixelScales == null )
{
	Chk.wrt( "TIFUtil::testTest null pixelScales " + file.getName() );
	return ( null );
}
if ( pixelScales != null )
{
for ( int ic = 0; ic < pixelScales.length; ic ++ )
Chk.wrt( "TIFUtil::testTest pixelScales " + pixelScales[ ic ] );
}
			double[]				tilePoints = adapter.getModelTiePoints( );
if ( tilePoints != null )
{
for ( int ic = 0; ic < tilePoints.length; ic ++ )
Chk.wrt( "TIFUtil::testTest tilePoint " + tilePoints[ ic ] );
}
			if ( ( pixelScales != null )
			  && ( pixelScales.length >= 3 )
			  && ( tilePoints != null )
			  && ( tilePoints.length >= 6 ) )
			{
/*
	モデル空間はＸ右Ｙ上Ｚ垂直
	tiff画像メタデータ中の ModelTiePointTag 値配列
				index [0] 未使用
				index [1] 未使用
				index [2] 未使用
				index [3] GeoTIFF の原点＝左上地点のモデル空間 x 座標値
				index [4] GeoTIFF の原点＝左上地点のモデル空間 y 座標値
				index [5] 未使用
	tiff画像メタデータ中の ModelPixelScaleTag 値配列
				index [0] ピクセルの x 方向のモデル空間座標幅
				index [1] ピクセルの y 方向のモデル空間座標幅
				index [2] 未使用
*/
				new Rect2d(
											tilePoints[ 3 ],	// minModelX
											tilePoints[ 4 ] - ( Math.abs( pixelScales[ 1 ] ) * height ),	// minModelY
											tilePoints[ 3 ] + ( Math.abs( pixelScales[ 0 ] ) * width ),		// maxModelX
											tilePoints[ 4 ] );	// maxModelY
			}

int		minIndex = imageReader.getMinIndex( );
Chk.wrt( "TIFUtil::testTest minIndex=" + minIndex );
// Decodes the full image at the reader's lowest index; an image too large for the heap ends in the
// OutOfMemoryError catch.
BufferedImage img = imageReader.read( minIndex );
int imgType = img.getType();
Chk.wrt( "TIFUtil::testTest imageType=" + imgType );
// Maps the numeric image type to its BufferedImage constant name for the log; unmatched values
// print as ???.
switch ( imgType )
{
case BufferedImage.TYPE_BYTE_BINARY:
	Chk.wrt( "TIFUtil::testTest imageType=TYPE_BYTE_BINARY" );
	break;
case BufferedImage.TYPE_BYTE_GRAY:
	Chk.wrt( "TIFUtil::testTest imageType=TYPE_BYTE_GRAY" );
	break;
case BufferedImage.TYPE_INT_ARGB:
	Chk.wrt( "TIFUtil::testTest imageType=TYPE_INT_ARGB" );
	break;
case BufferedImage.TYPE_INT_ARGB_PRE:
	Chk.wrt( "TIFUtil::testTest imageType=TYPE_INT_ARGB_PRE" );
	break;
case BufferedImage.TYPE_INT_RGB:
	Chk.wrt( "TIFUtil::testTest imageType=TYPE_INT_RGB" );
	break;
case BufferedImage.TYPE_3BYTE_BGR:
	Chk.wrt( "TIFUtil::testTest imageType=TYPE_3BYTE_BGR" );
	break;
case BufferedImage.TYPE_4BYTE_ABGR:
	Chk.wrt( "TIFUtil::testTest imageType=TYPE_4BYTE_ABGR" );
	break;
case BufferedImage.TYPE_4BYTE_ABGR_PRE:
	Chk.wrt( "TIFUtil::testTest imageType=TYPE_4BYTE_ABGR_PRE" );
	break;
case BufferedImage.TYPE_INT_BGR:
	Chk.wrt( "TIFUtil::testTest imageType=TYPE_INT_BGR" );
	break;
case BufferedImage.TYPE_BYTE_INDEXED:
	Chk.wrt( "TIFUtil::testTest imageType=TYPE_BYTE_INDEXED" );
	break;
case BufferedImage.TYPE_CUSTOM:
	Chk.wrt( "TIFUtil::testTest imageType=TYPE_CUSTOM" );
	break;
case BufferedImage.TYPE_USHORT_555_RGB:
	Chk.wrt( "TIFUtil::testTest imageType=TYPE_USHORT_555_RGB" );
	break;
case BufferedImage.TYPE_USHORT_565_RGB:
	Chk.wrt( "TIFUtil::testTest imageType=TYPE_USHORT_565_RGB" );
	break;
case BufferedImage.TYPE_USHORT_GRAY:
	Chk.wrt( "TIFUtil::testTest imageType=TYPE_USHORT_GRAY" );
	break;
default:
	Chk.wrt( "TIFUtil::testTest imageType=???" );
	break;
}

Chk.wrt( "TIFUtil::testTest after read" );
Raster raster = img.getData();
int bands=raster.getNumBands();
Chk.wrt( "TIFUtil::testTest bands=" + bands );
float[] fvals = new float[ 1 ];
// The middle row uses integer division, so for height 401 the row is 200.
int yy = height / 2;
for ( int xx = 0; xx < width; xx++ )
{
// getPixel fills fvals, and only element 0, the first band, is logged for each column.
float fval = raster.getPixel( xx, yy, fvals )[ 0 ];
Chk.wrt( "TIFUtil::testTest xx=" + xx + " yy=" + yy + " fval=" + fval );
}
		}
		catch ( IOException  e )
		{
Chk.wrt( "TIFUtil::testTest IOException file=[" + file.getName() + "]" );
		}
		catch ( OutOfMemoryError  e )
		{
Chk.wrt( "TIFUtil::testTest OutOfMemoryError file=[" + file.getName() + "]" );
		}
		finally
		{
			if ( imageReader != null )
				imageReader.dispose( );
		}
		return ( null );
	}

	/**
	 * Does nothing for a null stream. It swallows an IOException from close so that a finally
	 * block cannot throw and replace the method's result.
	 */
	private static void closeStream( ImageInputStream iis )
	{
		if ( iis == null )
			return;
		try
		{
			iis.close( );
		}
		catch ( IOException  e )
		{
		}
	}

}
