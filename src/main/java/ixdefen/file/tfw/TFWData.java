/*
 * Holds the six numbers of a world file and derives image placement from them.
 * readWorldFile(String) checks that the file exists and opens it, readWorldFile(InputStream) wraps
 * the stream in a line reader, and readTfwFile stores one number per line into values. The getters
 * then build a world rectangle, a shifted rectangle or an AffineTransform from those numbers. Call
 * a read method and check that it returned true before using the getters, because until then every
 * value is 0.0.
 */
package ixdefen.file.tfw;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ワールドファイルのデータ。	<BR/>
 */
public class TFWData
{
	/**
	 * A world file has exactly this many numeric lines; any lines after the sixth are never read.
	 */
	private static final int LINE_COUNT = 6;

	/**
	 * In file order, indexes 0 and 3 are the X and Y pixel sizes, 1 and 2 are the rotation terms,
	 * and 4 and 5 are the world X and Y of the upper-left pixel's center.
	 */
	private double[]	values = new double[LINE_COUNT];

	// 最小座標の小数部分だけ矩形をずらして、整数座標に揃える
	public Rect2d getWorldRectangleSheet(int width, int height)
	{
		// The rectangle is built from the pixel sizes and upper-left center only, so any rotation
		// terms are ignored.
		Rect2d rectWorld = getWorldRectangle(width, height);

		// toPlainString avoids exponent notation, so the fraction can be cut at the '.'; if the
		// plain form has no '.', that axis is left unshifted.
		String strMinX = BigDecimal.valueOf(rectWorld.minX).toPlainString();
		String strMinY = BigDecimal.valueOf(rectWorld.minY).toPlainString();

		int indexDotX = strMinX.indexOf('.');
		int indexDotY = strMinY.indexOf('.');

		if(indexDotX >= 0 )
		{
			String strX = strMinX.substring(indexDotX, strMinX.length());
			
			double	movX = StringUtil.parseDouble("0" + strX);
			
			// 負数の場合は、マイナス。
			if(rectWorld.minX < 0)
			{
				// For a negative minimum the rectangle moves toward zero: -123.75 gives a shift of
				// -0.75 and becomes -123.0, while 123.75 becomes 123.0.
				movX = -movX;
			}
			
			// Shifting both min and max keeps the rectangle's width unchanged.
			rectWorld.minX -= movX;
			rectWorld.maxX -= movX;
		}

		if(indexDotY >= 0)
		{
			String strY = strMinY.substring(indexDotY, strMinY.length());
			double	movY = StringUtil.parseDouble("0" + strY);
			
			// 負数の場合は、マイナス。
			if(rectWorld.minY < 0)
			{
				movY = -movY;
			}
			
			rectWorld.minY -= movY;
			rectWorld.maxY -= movY;
		}

		return rectWorld;
	}
	
	public Rect2d getWorldRectangle(int width, int height)
	{
		// abs makes the result independent of the sign of the Y pixel size, which is usually
		// negative. Example: 0.5, -0.5, center (100.25, 200.25) and a 4x2 image give x
		// 100.0..102.0 and y 199.5..200.5.
		double	dotX = Math.abs(values[0]);
		double	dotY = Math.abs(values[3]);
		// values[4] and values[5] are pixel centers, so half a pixel is subtracted or added to
		// reach the outer edge.
		double	minX = values[4] - (dotX/2);
		double	maxY = values[5] + (dotY/2);
		double	maxX = minX + (dotX*width);
		double	minY = maxY - (dotY*height);

		return new Rect2d(minX, minY, maxX, maxY);
	}

	public double getMinX()
	{
		double	dotX = Math.abs(values[0]);
		double	minX = values[4] - (dotX/2);

		return minX;
	}
	public double getMaxY()
	{
		double	dotY = Math.abs(values[3]);

		double	maxY = values[5] + (dotY/2);

		return maxY;
	}
	public double getDotLengthX()
	{
		return values[0];
	}
	public double getDotLengthY()
	{
		return values[3];
	}

	// 回転していませんか？
	public boolean isRotationZero()
	{
		// Any nonzero rotation term means the image is not axis-aligned, so the rectangle getters
		// do not describe its true footprint.
		if( (values[1] != 0.0d) || (values[2] != 0.0d) ) return false;

		return true;
	}

	/**
	 *	イメージファイルのサイズから世界座標の矩形を取得する。	<BR/>
	 */
	public Rect2d getWorldRectangle(File imageFile)
	{
		Rect2d	rectWorld;

		try
		{
			long timeStart = System.currentTimeMillis();
			// The reader is chosen by the file extension, and only the image's header dimensions
			// are read, not its pixels.
			Iterator	iterator = ImageIO.getImageReadersByFormatName(StringUtil.getFileExtension(imageFile.getName()));
			if (iterator == null){  Chk.wrt("TFWData::getWorldRectangle null iterator");  return null;   }
			
			// next() throws NoSuchElementException when no reader handles the extension; the catch
			// below turns that into a null result.
			ImageReader	reader = (ImageReader)iterator.next();
			if (reader == null){  Chk.wrt("TFWData::getWorldRectangle null imageReader");  return null;   }

			ImageInputStream	stream = ImageIO.createImageInputStream(imageFile);
			if (stream == null){  Chk.wrt("TFWData::getWorldRectangle null imageInputStream");  return null;   }

			int	width;
			int height;
			try
			{
				reader.setInput(stream, true);

				width = reader.getWidth(0);
				height = reader.getHeight(0);
			}
			finally
			{
				// The finally block releases the reader and closes the stream even when reading
				// the size fails.
				reader.dispose();
				stream.close();
			}
			long timeEnd1 = System.currentTimeMillis();

			rectWorld = getWorldRectangle(width, height);
		}
		catch(NoSuchElementException  theException)
		{
			ErrorLog.println("TFWData::getWorldRectangle NoSuchElementException file=[" + imageFile.getName() + "]");
			return null;
		}
		catch(IOException  theException)
		{
			theException.printStackTrace();
			ErrorLog.println("TFWData::getWorldRectangle IOException file=[" + imageFile.getName() + "]");
			return null;
		}

		return rectWorld;
	}

	public AffineTransform getAffineTransform()
	{
		double	scaleX = values[0];
		double	shearY = values[1];
		double	shearX = values[2];
		double	scaleY = values[3];
		double	transX = values[4];
		double	transY = values[5];

		// The constructor's argument order (m00, m10, m01, m11, m02, m12) matches the world file's
		// line order, so the transform maps a column and row to the world coordinate of that
		// pixel's center.
		return new AffineTransform(scaleX, shearY, shearX, scaleY, transX, transY);
	}

	public boolean readWorldFile(String fileWorld, Reportable  reportable)
	{
		try
		{
			File	file = new File(fileWorld);
			
			// A missing path or a directory is reported as a warning instead of throwing.
			if(!file.exists() || !file.isFile() )
			{
				Chk.wrt("TFWData::readWorldFile not exist " + fileWorld);
				reportable.report(Reportable.WARNING, "ワールドファイル「" + fileWorld + "」がありません");
				return false;
			}
			else
			{
				InputStream stream = new FileInputStream(fileWorld);

				// The delegate closes the reader, which also closes this stream.
				return readWorldFile(stream, fileWorld, reportable);
			}
		}
		catch(FileNotFoundException theException)
		{
			reportable.report(Reportable.WARNING, "ファイル" + fileWorld + "が見つかりません");
			
			theException.printStackTrace();
			return false;
		}
	}

	public boolean readWorldFile(InputStream stream, String fileWorld, Reportable  reportable)
	{
		try
		{
			// The reader uses the platform default charset.
			InputStreamReader	streamReader = new InputStreamReader(stream);
			LineNumberReader	lineReader = new LineNumberReader(streamReader);
			boolean	flagOk = readTfwFile(lineReader, fileWorld, reportable);
			lineReader.close();
			return flagOk;
		}
		catch(FileNotFoundException theException)
		{
			reportable.report(Reportable.WARNING, "ファイル" + fileWorld + "が見つかりません");
			
			theException.printStackTrace();
			return false;
		}
		catch(IOException theException)
		{
			reportable.report(Reportable.WARNING, "ファイル" + fileWorld + "のリードで何らかの問題が発生しました");
			
			theException.printStackTrace();
			return false;
		}
	}

	private boolean readTfwFile(LineNumberReader lineReader, String fileWorld, Reportable reportable)
	{
		try
		{
			for(int i = 0; i < LINE_COUNT; i++)
			{
				String	line = lineReader.readLine();
				
				// Reported line numbers are 1-based. Reading stops at the first bad line, and
				// values taken from earlier lines stay stored.
				if((line == null) || (line.length() == 0) )
				{
					reportable.report(Reportable.WARNING, "ファイル" + fileWorld + "の行" + (i + 1) + "が空白です");
					return false;
				}
				else
				{
					// Only leading and trailing spaces are stripped, so a line holding only spaces
					// is rejected below.
					String	trimedLine = StringUtil.removeFirstSpace(line);
					trimedLine = StringUtil.removeLastSpace(trimedLine);
					
					if(trimedLine == null || trimedLine.length() == 0)
					{
						reportable.report(Reportable.WARNING, "ファイル" + fileWorld + "の行" + (i + 1) + "が空白です");
						return false;
					}
					else
					{	
						// Exponent forms such as 1.5E-3 are accepted.
						if(!StringUtil.isNumberExponent(trimedLine) )
						{
							reportable.report(Reportable.WARNING, "ファイル" + fileWorld + "の行" + (i + 1) + "が[" + trimedLine + "]で、数値以外を含んでいます");
							return false;
						}
						else
						{
							double	value = StringUtil.parseDouble(trimedLine);
							
							values[i] = value;
						}
					}
				}
			}

			return true;
		}
		catch(IOException theException)
		{
			reportable.report(Reportable.WARNING, "ファイル" + fileWorld + "のリードで何らかの問題が発生しました");
			return false;
		}
	}
}
