/*
 * Static helpers that pair image files with world files and convert between pixel and world
 * coordinates. The image extension selects the world file extension (tif/tiff to tfw, jpg/jpeg to
 * jgw, png to pgw, gif to gfw), with the world file placed beside the image. The create methods
 * use this pairing to locate a world file and load it into a TFWData. The writeWorldFile overloads
 * run from an image File to a path, then to a stream that receives the six lines.
 * getWorldCoordinate and getDotCoordinate are inverses over a given world rectangle and image
 * size.
 */
package ixdefen.file.tfw;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import ixdefen.file.image.ImageUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point2i;

/**
 *	ＴＦＷファイル、ワールドファイル	Tiff World File？<BR/>
 */
public class TFWDataUtil
{

	/*
	 *	イメージファイルに対応したワールドファイル名を取得する。
	 *	dem.tif -> dem.tfw
	 */
	public final static String getWorldFileName(String imageFileName)
	{
		// The extension match ignores case, and any extension other than the four image types
		// gives null.
		String	extension = StringUtil.getFileExtension(imageFileName);

		if (extension == null) return null;

		if (    (extension.compareToIgnoreCase("tif") == 0)
			||	(extension.compareToIgnoreCase("tiff") == 0)  )
		{
			return StringUtil.getChangedExtension(imageFileName, "tfw");
		}
		else if (    (extension.compareToIgnoreCase("jpg") == 0)
				 ||  (extension.compareToIgnoreCase("jpeg") == 0)    )
		{
			return StringUtil.getChangedExtension(imageFileName, "jgw");
		}
		else if (    (extension.compareToIgnoreCase("png") == 0)    )
		{
			return StringUtil.getChangedExtension(imageFileName, "pgw");
		}
		else if (    (extension.compareToIgnoreCase("gif") == 0)    )
		{
			return StringUtil.getChangedExtension(imageFileName, "gfw");
		}
		else
		{
			return null;
		}
	}

	/**
	 *	画像ファイルに対応したワールドファイルを取得する。	<BR/>
	 */
	public final static File getWorldFileFile(File imageFile)
	{
		String	worldName = getWorldFileName(imageFile.getName());

		if (worldName == null) return null;

		// The world file goes in the same directory as the image.
		return new File(imageFile.getParentFile(), worldName);
	}

	/**
	 * イメージファイルの拡張子に対応したワールドファイルの拡張子を取得する。
	 */
	public final static String getWorldFileExtension(String imageFileName)
	{
		String extension = StringUtil.getFileExtension(imageFileName);

		if (extension == null)
		{
			Chk.wrt("TFWData::getWorldFileExtension null extension");
			return null;
		}
		else if (    (extension.compareToIgnoreCase("tif") == 0)
				 ||  (extension.compareToIgnoreCase("tiff") == 0)   )
		{
			return "tfw";
		}
		else if (    (extension.compareToIgnoreCase("jpg") == 0)
				 ||  (extension.compareToIgnoreCase("jpeg") == 0)    )
		{
			return "jgw";
		}
		else if (    (extension.compareToIgnoreCase("png") == 0)    )
		{
			return "pgw";
		}
		else if (    (extension.compareToIgnoreCase("gif") == 0)    )
		{
			return "gfw";
		}
		else
		{
			return null;
		}
	}

	/**
	 * ワールドファイルを出力する。
	 */
	public static boolean writeWorldFile(File    file,
										 Rect2d  rectangle,
										 int     sizeX,
										 int     sizeY,
										 Reportable  reportable)
	{
		String	fileName = file.getName();
		// The given file is the image; its extension only selects the world file extension, and
		// the rest of its path is kept.
		String	extension = TFWDataUtil.getWorldFileExtension(fileName);
		
		if(extension == null)
		{
			ErrorLog.println("TWFData::writeWorldFile no extension for [" + fileName + "]");
			return false;
		}
		else
		{
			String	pathNew = StringUtil.getChangedExtension(file.getAbsolutePath(), extension);

			boolean	flagOk = writeWorldFile(pathNew, rectangle, sizeX, sizeY, reportable);

			return flagOk;
		}
	}

	/**
	 * ワールドファイルを出力する。
	 */
	public static boolean writeWorldFile(String    fileName,
										 Rect2d  rectangle,
										 int     sizeX,
										 int     sizeY,
										 Reportable  reportable)
	{
		try
		{
			// FileOutputStream replaces any existing file at this path.
			boolean	flagOk = TFWDataUtil.writeWorldFile(rectangle,
														sizeX,
														sizeY,
														new FileOutputStream(fileName),
														fileName,
														reportable);

			if(flagOk && ( reportable != null ))
			{
				// The save is reported only on success and only when a reporter was given.
				reportable.reportSave(new File(fileName), null);
			}

			return flagOk;
		}
		catch(FileNotFoundException theException)
		{
			reportable.report(Reportable.WARNING, fileName + "保管時に何らかの問題が発生しました");
			return false;
		}
	}

	/**
	 * ワールドファイルを出力する。
	 * @param  rectangle ワールドファイルの矩形
	 * @param  sizeX     画像X方向サイズ
	 * @param  sizeY     画像Y方向サイズ
	 * @param  fileName  ワールドファイル名
	 */
	public static boolean writeWorldFile(Rect2d   rectangle,
										 final int sizeX,
										 final int sizeY,
										 OutputStream outputStream,
										 String  fileName,
										 Reportable  reportable)
	{
		// Example: x 100..102, y 199.5..200.5 and a 4x2 image give a resolution of 0.5 on both
		// axes. The lines written are then 0.5, 0.0, 0.0, -0.5, 100.25, 200.25, which
		// TFWData.getWorldRectangle turns back into the same rectangle.
		double  resolutionX = (rectangle.maxX - rectangle.minX) / sizeX;
		double  resolutionY = (rectangle.maxY - rectangle.minY) / sizeY;

		BufferedOutputStream  bufferedOutputStream = new BufferedOutputStream(outputStream);
		PrintStream  outputPrintStream = new PrintStream(bufferedOutputStream);

		// 二次元アフィン変換行列情報
		outputPrintStream.println( resolutionX);
		outputPrintStream.println("0.0");
		outputPrintStream.println("0.0");
		// The Y pixel size is written negated because rows run downward while world Y increases
		// upward.
		outputPrintStream.println(-resolutionY);

		double wx = rectangle.minX + (resolutionX / 2);
		double wy = rectangle.maxY - (resolutionY / 2);

		// 左上画素の中心座標
		outputPrintStream.println(wx);
		outputPrintStream.println(wy);

		// Closing the print stream also closes the caller's output stream.
		outputPrintStream.close();
		
		return true;
	}



	public static final File  selectSameBodyName(File imageFile, File[]  files)
	{
		String	imageBodyName = StringUtil.getBodyName(imageFile.getName());
			
		// The first match in array order wins, names are compared ignoring case, and null is
		// returned when nothing matches.
		for(int i1 = 0; i1 < files.length; i1++)
		{
			String  myBodyName = StringUtil.getBodyName(files[i1].getName());
			
			if(myBodyName.compareToIgnoreCase(imageBodyName) == 0)
			{
				Chk.wrt("TFWData::selectSameBodyName "  + imageBodyName + " " + myBodyName);
				return files[i1];
			}
		}
		
		Chk.wrt("TFWData::selectSameBodyName return null for " + imageFile.getName());
		return null;
	}

	public static TFWData  createTfwDataFromTfw(File  fileTfw, Reportable  reportable)
	{
		if(!fileTfw.exists())
		{
			reportable.report(Reportable.WARNING, "ワールドファイル「" + fileTfw.getName() + "」がありません");
			
			return null;
		}
		else
		{			
			TFWData	myTFWData = new TFWData();//読み込むべき情報を読み込む
			boolean	flag = myTFWData.readWorldFile(fileTfw.getAbsolutePath(), reportable);

			if(!flag)
			{
				// A failed read gives two warnings: the reader's own and this one.
				reportable.report(Reportable.WARNING, "ワールドファイル「" + fileTfw.getAbsolutePath() + "」のリードエラー");
				return null;
			}
			return myTFWData;
		}
	}

	public static TFWData  createTfwDataFromTif(File  fileTif, Reportable  reportable)
	{
		// Unlike createTfwDataFromTfw, the world file name here is derived from the image's
		// extension.
		File	fileTfw = getWorldFileFile(fileTif);
		
		if(fileTfw == null)
		{
			reportable.report(Reportable.WARNING, fileTif.getAbsolutePath() + "に対応するワールドファイルがありません");
			
			return null;
		}

		if(!fileTfw.exists())
		{
			reportable.report(Reportable.WARNING, fileTif.getAbsolutePath() + "に対応するワールドファイル「" + fileTfw.getName() + "」がありません");
			
			return null;
		}
		else
		{
			TFWData	myTFWData = new TFWData();//読み込むべき情報を読み込む
			boolean	flag = myTFWData.readWorldFile(fileTfw.getAbsolutePath(), reportable);

			if(!flag)
			{
				reportable.report(Reportable.WARNING, "ワールドファイル「" + fileTfw.getAbsolutePath() + "」のリードエラー");
				return null;
			}
			return myTFWData;
		}
	}

	/**
	 *	画素座標から、その画素の中心の世界座標を求めます。	<BR/>
	 */
	public static boolean getWorldCoordinate(final int  dotX,
											 final int  dotY,
											 final int  sizeX,
											 final int  sizeY,
											 final Rect2d src, Point2d  dst)
	{
		 // Out-of-range pixels leave dst unchanged.
		 if( ((dotX < 0) || (dotX >= sizeX)) ||
			 ((dotY < 0) || (dotY >= sizeY))   )
		 {
			ErrorLog.println("TWFDataUtil::getWorldCoordinate dotX=" + dotX + " dotY=" + dotY + " sizeX=" + sizeX + " siztY=" + sizeY);
			return false;
		 }

		 // The +0.5 moves the point to the pixel center: with x 100..102, y 199.5..200.5 and a 4x2
		 // image, pixel (1,0) gives (100.75, 200.25).
		 dst.x = src.minX + (src.maxX - src.minX) *  (dotX + 0.5)  / sizeX  ;
		 dst.y = src.maxY - (src.maxY - src.minY) * (dotY + 0.5) / sizeY  ;

		 return true;
	}

	/**
	 *	世界座標からイメージ(画素)の座標を求めます。	<BR/>
	 *	範囲外の場合は ao_dst を変更しません。	<BR/>
	 */
	public static boolean getDotCoordinate(double  x,
										   double  y,
										   final int  sizeX,
										   final int  sizeY,
										   final Rect2d src, Point2i ao_dst)
	{
		Rect2d  srcRect = src;
		double  dstX = (x - srcRect.minX)/ (srcRect.maxX - srcRect.minX);
		double  dstY = (srcRect.maxY - y)/ (srcRect.maxY - srcRect.minY);

		// floor rather than a cast sends points just left of or above the rectangle to -1, so the
		// range check rejects them. Example: (100.75, 200.25) in the same rectangle gives 0.375*4
		// and 0.25*2, so pixel (1,0). A point exactly on maxX gives sizeX and is also rejected.
		int  dotX = (int)Math.floor(dstX * sizeX);
		int  dotY = (int)Math.floor(dstY * sizeY);

		if( (dotX >= 0) && (dotX < sizeX) && (dotY >= 0) && (dotY < sizeY) )
		{
			ao_dst.x = dotX;
			ao_dst.y = dotY;
			return true;
		}

		return false;
	}

	/**
	 *	画像ファイル群からワールドファイルを読んで、画素当たりの世界座標上の幅を計算する。	<BR/>
	 *	@return 画素当たりの世界座標上の幅
	 */
	public static double getWorldWidthForOnePixel(File[]  fileTif, Reportable  reportable)
	{
		if( (fileTif == null) || (fileTif.length == 0) )
		{
			ErrorLog.println("TFWDataUtil::getWorldWidthForOnePixel null file");
		}
		else
		{
			// Each image is tried in order, and the first one with a readable world file and a
			// decodable image gives the result. Others are skipped, and 0.0 is returned when none
			// succeed.
			for(int i1 = 0; i1 < fileTif.length; i1++)
			{
				if(!fileTif[i1].exists())
				{
					Chk.wrt("TFWDataUtil::getWorldWidthForOnePixel no image fileTif" + fileTif[i1].getAbsolutePath());
				}
				else
				{
					File	fileTfw = getWorldFileFile(fileTif[i1]);
					
					if(fileTfw == null)
					{
						Chk.wrt("TFWDataUtil::getWorldWidthForOnePixel no world file" + fileTif[i1].getAbsolutePath());
					}
					else
					{
						TFWData	myTFWData = new TFWData();//読み込むべき情報を読み込む
						boolean	flag = myTFWData.readWorldFile(fileTfw.getAbsolutePath(), reportable);

						if(!flag)
						{
							Chk.wrt("TFWDataUtil::getWorldWidthForOnePixel fail world file" + fileTif[i1].getAbsolutePath() );
						}
						else
						{
							Rect2d	rectWorld = myTFWData.getWorldRectangle(fileTif[i1]);
							BufferedImage	image = ImageUtil.readImageFile(fileTif[i1], reportable);
						
							if(image != null)
							{
								int	sizeX = image.getWidth();
								// The width comes from the world rectangle built from the header
								// size, divided by the width of the fully decoded image.
								double	widthWorld = (rectWorld.maxX - rectWorld.minX)/sizeX;

								image.flush();

								return widthWorld;
							}
							else
							{
								ErrorLog.println("TFWDataUtil::getWorldWidthForOnePixel fail read " + fileTif[i1].getAbsolutePath());
							}
						}
					}
				}
			}
			
			ErrorLog.println("TFWDataUtil::getWorldWidthForOnePixel cannot get pixel size");
		}
		
		return 0.0;
	}


	/**
	 *	タイルのオフセットに応じて平行移動したアフィン変換を求める。	<BR/>
	 *	@param  x		タイルの左上のX座標
	 *	@param  y		タイルの左上のY座標
	 */
	public static AffineTransform  getAffineTransformTile( AffineTransform  at,
														   double  x, double  y )
	{
		Chk.wrt("TFWDataUtil::getAffineTransformTile offsetX = " + x);
		Chk.wrt("TFWDataUtil::getAffineTransformTile offsetY = " + y);
		
		//--- オフセットを表す変換後の点を求める
		
		double	defOffX = at.getTranslateX();
		double	defOffY = at.getTranslateY();

		// オフセットを変換する
		Point2D.Double	srcOff = new Point2D.Double( x, y );
		Point2D 		chgOff = new Point2D.Double();

		at.transform( srcOff,
					  chgOff );

		// 変換後の点の、平行移動成分を除いた差分
		double	chgOffX = chgOff.getX() - defOffX;
		double	chgOffY = chgOff.getY() - defOffY;

		// With at = scale 2 plus translation 10 and x = 3: 16 - 10 = 6, and the shift is 6 - 3 =
		// 3. With an identity linear part the shift is 0.
		double	diffOffX = chgOffX - x;
		double	diffOffY = chgOffY - y;

		Chk.wrt("TFWDataUtil::getAffineTransformTile shiftX = " + diffOffX);
		Chk.wrt("TFWDataUtil::getAffineTransformTile shiftY = " + diffOffY);

		// The clone leaves the caller's transform unchanged. translate concatenates in source
		// space, so the shift applies before the original mapping.
		AffineTransform	chgAt = (AffineTransform)at.clone();

		// 変動量だけずらす！！
		chgAt.translate( diffOffX, diffOffY );

		return chgAt;
	}

}
