/*
 * Loads every .jpg in a folder into memory and opens an ImageDisplay0Frame sized to the largest
 * image, within fixed limits. It then steps through the images as the frame's buttons call
 * processShowNext and processShowPrevious. Only processDisplayJpg sets the arrays and
 * indexCurrent, so the navigation methods depend on it having run first.
 */
package ixdefen.swing;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.image.ImageUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

public class ImageDisplay0Process {

	private ImageDisplay0Frame imageDisplay0Frame;

	private BufferedImage[] bufferedImage;
	private String[] fileName;
	private int indexCurrent;

	/**
	 * Caps on the frame's image area; e.g. a largest image of 2400x1000 gives 1820x980.
	 */
	private static final int FRAME_SIZE_MAX_X = 1820;
	private static final int FRAME_SIZE_MAX_Y = 980;

	public void processDisplayJpg( File dir, Reportable you ) {

		File[] jpgFile = JPGFileUtil.listupJpgFiles( dir, you );
		if ( jpgFile == null || jpgFile.length == 0 ) {
			Chk.wrt("ImageDisplay0Process::processDisplayJpg no jpg file" );
			you.report( Reportable.WARNING, "フォルダ「"+dir.getAbsolutePath()+"」には.jpgファイルがありません" );
			return;
		}
		Chk.wrt("ImageDisplay0Process::processDisplayJpg file.lenght="+jpgFile.length );

		// Width and height are maximized separately, so the two values may come from different
		// images.
		int maxX = 0;
		int maxY = 0;
		this.bufferedImage = new BufferedImage[jpgFile.length];
		this.fileName = new String[jpgFile.length];
		for ( int i = 0; i < jpgFile.length; i++ ) {
			bufferedImage[i] = ImageUtil.readImageFile( jpgFile[i], you );
			int xSize = bufferedImage[i].getWidth();
			int ySize = bufferedImage[i].getHeight();
			if ( xSize > maxX ) {
				maxX = xSize;
			}
			if ( ySize > maxY ) {
				maxY = ySize;
			}
			this.fileName[i] = jpgFile[i].getName();
		}
		Dimension size = new Dimension( maxX, maxY );
		if ( size.width > FRAME_SIZE_MAX_X ) {
			size.width = FRAME_SIZE_MAX_X;
		}
		if ( size.height > FRAME_SIZE_MAX_Y ) {
			size.height = FRAME_SIZE_MAX_Y;
		}
		this.imageDisplay0Frame = new ImageDisplay0Frame( size, this );
		imageDisplay0Frame.setBufferedImage( bufferedImage[0], makeNorthString( 0 ), true, false );
		indexCurrent = 0;
		imageDisplay0Frame.pack();
		imageDisplay0Frame.setVisible( true );

		return;
	}

	void processShowNext() {

		// Moving past either end does nothing, so the index always stays within the arrays.
		int index = indexCurrent + 1;
		if ( index < 0 || index >= bufferedImage.length ) {
			return;
		}
		imageDisplay0Frame.setBufferedImage( bufferedImage[index], makeNorthString( index ), index == 0, index == bufferedImage.length - 1 );
		indexCurrent = index;

		return;
	}
	void processShowPrevious() {

		int index = indexCurrent - 1;
		if ( index < 0 || index >= bufferedImage.length ) {
			return;
		}
		imageDisplay0Frame.setBufferedImage( bufferedImage[index], makeNorthString( index ), index == 0, index == bufferedImage.length - 1 );
		indexCurrent = index;

		return;
	}

	/**
	 * Builds the one-based position label; e.g. index 0 of 12 files, with the first named a.jpg,
	 * gives "1/12 a.jpg".
	 */
	private String makeNorthString( int index ) {

		if ( index < 0 || index >= fileName.length ) {
			return "";
		}
		return ( index + 1 ) + "/" + fileName.length + " " + fileName[index];
	}

} // end of class ImageDisplay0Process
