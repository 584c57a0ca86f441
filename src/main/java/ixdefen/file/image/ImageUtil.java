/*
 * Static helpers around ImageIO and BufferedImage. Files are read and written with the first
 * reader or writer registered for the file extension. The other helpers are pixel-by-pixel
 * transforms that either build a new image (nearest-neighbour scaling, halving, single-channel
 * extraction, copying, vertical flip, blending, cropping a bottom strip) or fill one in place. The
 * transforms go through getRGB and setRGB, so they accept any source type; where a source reports
 * TYPE_CUSTOM, which the BufferedImage constructor rejects, an int-based type is substituted. I/O
 * failures are logged and signalled by null or false.
 */
package ixdefen.file.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class ImageUtil {
	
	public static final double HALF_PIXEL=0.4999999;
	
	/**
	 * Diagnostic only: logs the image's type number and its constant name, with ??? for values
	 * outside the listed constants; the image is not changed.
	 */
	public static void checkWriteType(BufferedImage bufferedImage){
		int imageType=bufferedImage.getType();
		
		Chk.wrt("ImageUtil::checkWriteType imageType="+imageType);
		
		switch(imageType){
		case BufferedImage.TYPE_3BYTE_BGR:
			Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_3BYTE_BGR");
			break;
		case BufferedImage.TYPE_4BYTE_ABGR:
			Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_4BYTE_ABGR");
			break;
		case BufferedImage.TYPE_4BYTE_ABGR_PRE:
			Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_4BYTE_ABGR_PRE");
			break;
		case BufferedImage.TYPE_BYTE_BINARY:
			Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_BYTE_BINARY");
			break;
		case BufferedImage.TYPE_BYTE_GRAY:
			Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_BYTE_GRAY");
			break;
		case BufferedImage.TYPE_BYTE_INDEXED:
			Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_BYTE_INDEXED");
			break;
		case BufferedImage.TYPE_CUSTOM:
			Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_CUSTOM");
			break;
		case BufferedImage.TYPE_INT_ARGB:
			Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_INT_ARGB");
			break;
		case BufferedImage.TYPE_INT_ARGB_PRE:
			Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_INT_ARGB_PRE");
			break;
		case BufferedImage.TYPE_INT_BGR:
			Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_INT_BGR");
			break;
		case BufferedImage.TYPE_INT_RGB:
			Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_INT_RGB");
			break;
		case BufferedImage.TYPE_USHORT_555_RGB:
			Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_USHORT_555_RGB");
			break;
		case BufferedImage.TYPE_USHORT_565_RGB:
			Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_USHORT_565_RGB");
			break;
		case BufferedImage.TYPE_USHORT_GRAY:
			Chk.wrt("ImageUtil::checkWriteType imageType=TYPE_USHORT_GRAY");
			break;
		default:
			Chk.wrt("ImageUtil::checkWriteType imageType=???");
			break;
		}
	}
	
	/**
	 * Returns null for a null, missing or non-regular file, for an extension with no registered
	 * reader, and on IOException or OutOfMemoryError. On success it reports the width and height
	 * to reportable when one is given.
	 */
	public static BufferedImage readImageFile(File file,Reportable reportable){
		if(file==null){
			ErrorLog.println("ImageUtil::readImageFile file is null");
			return null;
		}
		if(file.exists()==false){
			ErrorLog.println("ImageUtil::readImageFile file is not exist "+file.getAbsolutePath());
			return null;
		}
		if(file.isFile()==false){
			ErrorLog.println("ImageUtil::readImageFile file is not file "+file.getAbsolutePath());
			return null;
		}
		
		BufferedImage bufferedImage=null;
		
		ImageReader imageReaderT=null;
		ImageInputStream imageInputStream=null;
		try{
			String fileExtension=StringUtil.getFileExtension(file.getName());
			Iterator<ImageReader> iterator=ImageIO.getImageReadersByFormatName(fileExtension);
			if(iterator==null){
				ErrorLog.println("ImageUtil::readImageFile null iterator");
				return null;
			}
			imageReaderT=iterator.hasNext()?iterator.next():null;
			if(imageReaderT==null){
				ErrorLog.println("ImageUtil::readImageFile null imageReader");
				return null;
			}
			imageInputStream=ImageIO.createImageInputStream(file);
			if(imageInputStream==null){
				ErrorLog.println("ImageUtil::readImageFile null imageInputStream");
				return null;
			}
			// Seek-forward-only input, then the image at the reader's minimum index, i.e. the
			// first image in a multi-image file such as a multi-page TIFF.
			imageReaderT.setInput(imageInputStream,true);
			bufferedImage=imageReaderT.read(imageReaderT.getMinIndex());
			if(reportable!=null){
				reportable.reportOpen(file,"\u5e45="+bufferedImage.getWidth()+",\u9ad8\u3055="+bufferedImage.getHeight());
			}
		}catch(IOException e){
			Chk.wrt("ImageUtil::readImageFile IOException file=["+file.getName()+"]");
			Chk.wrt("ImageUtil::readImageFile IOException "+e.toString());
			if(reportable!=null){
				reportable.report(Reportable.WARNING,file.getName()+" \u30ea\u30fc\u30c9\u3067\u304d\u307e\u305b\u3093");
			}
			bufferedImage=null;
		}catch(OutOfMemoryError e){
			Chk.wrt("ImageUtil::readImageFile OutOfMemoryError file=["+file.getName()+"]");
			if(reportable!=null){
				reportable.report(Reportable.WARNING,file.getName()+" \u30e1\u30e2\u30ea\u4e0d\u8db3\u767a\u751f");
			}
			bufferedImage=null;
		}finally{
			if(imageReaderT!=null){
				imageReaderT.dispose();
				imageReaderT=null;
			}
			if(imageInputStream!=null){
				try{
					imageInputStream.close();
				}catch(IOException e){
					Chk.wrt("ImageUtil::readImageFile close IOException "+e.toString());
				}
			}
		}
		return bufferedImage;
	}

	/**
	 * Picks the writer from outFile's extension via getImageWriter and writes the image with no
	 * metadata; returns false when no writer fits or writing throws. reportable is used without a
	 * null check on success, so it must be non-null.
	 */
	public static boolean saveImageFile(BufferedImage bufferedImage,File outFile,Reportable reportable){
		ImageWriter imageWriter=getImageWriter(outFile);
		if(imageWriter==null){
			Chk.wrt("ImageUtil::saveImageFile null imageWriter");
			return false;
		}
		
		try{
			ImageOutputStream imageOutputStream=ImageIO.createImageOutputStream(outFile);
			imageWriter.setOutput(imageOutputStream);
			IIOImage iIOImage=new IIOImage(bufferedImage,null,null);
			imageWriter.write(iIOImage);
			imageOutputStream.close();
			reportable.reportSave(outFile,"\u30b5\u30a4\u30ba="+bufferedImage.getWidth()+"x"+bufferedImage.getHeight());
		}catch(IOException e){
			Chk.wrt("ImageUtil::saveImageFile ioException "+e.toString());
			ErrorLog.println("ImageUtil::saveImageFile fail save "+outFile.getAbsolutePath());
			return false;
		}
		return true;
	}
	
	/**
	 * Same as the file variant, but the format is named explicitly and the image goes to the given
	 * stream; nothing is reported.
	 */
	public static boolean saveImageFile(BufferedImage bufferedImage,OutputStream outputStream,String formatName,Reportable reportable){
		Iterator<ImageWriter> iterator=ImageIO.getImageWritersByFormatName(formatName);
		if(iterator==null){
			Chk.wrt("ImageUtil::saveImageFile null iterator");
			return false;
		}
		
		ImageWriter imageWriter=iterator.hasNext()?iterator.next():null;
		if(imageWriter==null){
			Chk.wrt("ImageUtil::saveImageFile null imageWriter");
			return false;
		}
		
		try{
			ImageOutputStream imageOutputStream=ImageIO.createImageOutputStream(outputStream);
			imageWriter.setOutput(imageOutputStream);
			IIOImage iIOImage=new IIOImage(bufferedImage,null,null);
			imageWriter.write(iIOImage);
			imageOutputStream.close();
		}catch(IOException e){
			ErrorLog.println("ImageUtil::saveImageFile fail save "+formatName);
			return false;
		}
		return true;
	}

	
	
	/**
	 * Returns the first writer ImageIO registers for the file's extension, or null when the
	 * extension is null, empty or has no writer; the writer is not yet bound to any output.
	 */
	public static ImageWriter getImageWriter(File file){
		ImageWriter imageWriter=null;
		
		String fileExtension=StringUtil.getFileExtension(file.getName());
		
		if(fileExtension==null){
			Chk.wrt("ImageUtil::getImageWriter null extension");
			return null;
		}
		
		if(fileExtension.length()==0){
			Chk.wrt("ImageUtil::getImageWriter null extension");
			return null;
		}
		
		Iterator<ImageWriter> iterator=ImageIO.getImageWritersByFormatName(fileExtension);
		if(iterator==null){
			Chk.wrt("ImageUtil::getImageWriter null iterator");
			return null;
		}

		imageWriter=iterator.hasNext()?iterator.next():null;
		if(imageWriter==null){
			Chk.wrt("ImageUtil::getImageWriter null imageWriter");
			return null;
		}
		
		return imageWriter;
	}

	/**
	 * Scales with java.awt.Image.getScaledInstance using the given hint, then copies the pixels
	 * straight into the int array backing a new TYPE_INT_RGB image. PixelGrabber writes row by row
	 * with scansize aimWidth, matching that array's layout. Returns null if the grab is
	 * interrupted.
	 */
	public static BufferedImage getScaledInstance(BufferedImage bufferedImage,int aimWidth,int aimHeight,int hint){
		java.awt.Image image=bufferedImage.getScaledInstance(aimWidth,aimHeight,hint);
		BufferedImage ret=new BufferedImage(aimWidth,aimHeight,BufferedImage.TYPE_INT_RGB);
		
		int[] buf=((DataBufferInt)ret.getRaster().getDataBuffer()).getData();
		
		PixelGrabber grabber = new PixelGrabber(image,0,0,aimWidth,aimHeight,buf,0,aimWidth);
		try{
			grabber.grabPixels();
		}catch(InterruptedException e){
			return null;
		}
		
		return ret;
	}
	
	/**
	 * Nearest-neighbour resampling: target pixel a maps to source (int)(a/ratio), clamped to the
	 * image; e.g. width 4 scaled to 10 gives ratio 2.5, so aX=9 reads source column 3.
	 */
	public static BufferedImage createScaledBufferedImage(BufferedImage original,int aimWidth,int aimHeight){
		int width=original.getWidth();
		int height=original.getHeight();
		
		int imageType=original.getType();
		switch(imageType){
		case BufferedImage.TYPE_CUSTOM:
			imageType=BufferedImage.TYPE_INT_RGB;
			break;
		}
		BufferedImage retImage=new BufferedImage(aimWidth,aimHeight,imageType);
		
		double ratioX=(double)aimWidth/(double)width;
		double ratioY=(double)aimHeight/(double)height;
		for(int aX=0;aX<aimWidth;++aX){
			int oX=(int)(aX/ratioX);
			if(oX<0){
				oX=0;
			}
			if(width<=oX){
				oX=width-1;
			}
			for(int aY=0;aY<aimHeight;++aY){
				int oY=(int)(aY/ratioY);
				if(oY<0){
					oY=0;
				}
				if(height<=oY){
					oY=height-1;
				}
				int rgb=original.getRGB(oX,oY);
				retImage.setRGB(aX,aY,rgb);
			}
		}
		
		return retImage;
	}

	/**
	 * Keeps the top-left pixel of each 2x2 block; integer halving drops an odd last row or column,
	 * so a 5x3 image becomes 2x1.
	 */
	public static BufferedImage createHalfSizeBufferedImage(BufferedImage original){
		int width=original.getWidth();
		int height=original.getHeight();
		int halfWidth=width/2;
		int halfHeight=height/2;
		BufferedImage retImage=new BufferedImage(halfWidth,halfHeight,BufferedImage.TYPE_INT_RGB);
		
		for(int aX=0;aX<halfWidth;++aX){
			for(int aY=0;aY<halfHeight;++aY){
				int rgb=original.getRGB(aX*2,aY*2);
				retImage.setRGB(aX,aY,rgb);
			}
		}
		
		return retImage;
	}

	/**
	 * Builds a grey image from one channel: num 0 takes red, 1 green, 2 blue, each copied into all
	 * three output channels. Any other num leaves value at 0, so every pixel becomes
	 * ColorUtil.calcRGB(0,0,0).
	 */
	public static BufferedImage createRgbOneImage(BufferedImage original,int num){
		int width=original.getWidth();
		int height=original.getHeight();
		
		BufferedImage retImage=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		
		int value=0;
		for(int y=0;y<height;++y){
			for(int x=0;x<width;++x){
				int rgb=original.getRGB(x,y);
				switch(num){
				case 0:
					value=(rgb>>16)&0x000000FF;
					break;
				case 1:
					value=(rgb>>8)&0x000000FF;
					break;
				case 2:
					value=(rgb>>0)&0x000000FF;
					break;
				}
				rgb=ColorUtil.calcRGB(value,value,value);
				retImage.setRGB(x,y,rgb);
			}
		}
		return retImage;
	}

	/**
	 * Overwrites every pixel in place with ColorUtil.calcRGB(128,128,128), the mid level of each
	 * channel.
	 */
	public static void clearGray(BufferedImage bufferedImage){
		int gray=ColorUtil.calcRGB(128,128,128);
		int width=bufferedImage.getWidth();
		int height=bufferedImage.getHeight();
		for(int y=0;y<height;++y){
			for(int x=0;x<width;++x){
				bufferedImage.setRGB(x,y,gray);
			}
		}
	}
	
	/**
	 * Walks the whole iterator to count the readers ImageIO has registered for the format name;
	 * returns 0 when there are none.
	 */
	public static int countImageReader(String formatName){
		Iterator<ImageReader> iterator=ImageIO.getImageReadersByFormatName(formatName);
		if(iterator==null){
			Chk.wrt("ImageUtil::countImageReader null iterator");
			return 0;
		}
		int count=0;
		while(iterator.hasNext()){
			ImageReader reader=iterator.next();
			++count;
		}
		Chk.wrt("ImageUtil::countImageReader count\u3000=\u3000"+count);
		return count;
	}
	
	/**
	 * Pixel copy into a new image of the same type; the source must not be TYPE_CUSTOM, since the
	 * BufferedImage constructor rejects that type.
	 */
	public static BufferedImage createCopy(BufferedImage bufferedImage){
		int width=bufferedImage.getWidth();
		int height=bufferedImage.getHeight();
		BufferedImage ret=new BufferedImage(width,height,bufferedImage.getType());
		for(int y=0;y<height;++y){
			for(int x=0;x<width;++x){
				ret.setRGB(x,y,bufferedImage.getRGB(x,y));
			}
		}
		return ret;
	}
	
	/**
	 * Row sY goes to row height-1-sY, e.g. in a 4-row image row 0 becomes row 3. TYPE_CUSTOM
	 * sources get TYPE_INT_ARGB, so the alpha from getRGB is kept.
	 */
	public static BufferedImage createFlipVertical(BufferedImage bufferedImage){
		int width=bufferedImage.getWidth();
		int height=bufferedImage.getHeight();
		int imageType=bufferedImage.getType();
		if(imageType==BufferedImage.TYPE_CUSTOM){
			imageType=BufferedImage.TYPE_INT_ARGB;
		}
		BufferedImage ret=new BufferedImage(width,height,imageType);
		for(int sY=0;sY<height;++sY){
			int aY=height-sY-1;
			for(int x=0;x<width;++x){
				ret.setRGB(x,aY,bufferedImage.getRGB(x,sY));
			}
		}
		return ret;
	}
	
	/**
	 * ratio0 is the weight of bufferedImage0 and 1-ratio0 that of bufferedImage1; at or beyond
	 * either end the input object itself is returned, not a copy. Size comes from bufferedImage0,
	 * so bufferedImage1 must be at least as large.
	 */
	public static BufferedImage createBlendBufferedImage(
		BufferedImage bufferedImage0,BufferedImage bufferedImage1,double ratio0)
	{
		if(1<=ratio0){
			return bufferedImage0;
		}
		if(ratio0<=0){
			return bufferedImage1;
		}
		double ratio1=1-ratio0;
		
		int width=bufferedImage0.getWidth();
		int height=bufferedImage0.getHeight();
		
		int imageType=bufferedImage0.getType();
		switch(imageType){
		case BufferedImage.TYPE_CUSTOM:
			imageType=BufferedImage.TYPE_INT_RGB;
			break;
		}
		BufferedImage retBufferedImage=new BufferedImage(width,height,imageType);
		
		for(int x=0;x<width;++x){
			for(int y=0;y<height;++y){
				int rgb0=bufferedImage0.getRGB(x,y);
				int rgb1=bufferedImage1.getRGB(x,y);
				
				int r0=(rgb0>>16)&0xFF;
				int g0=(rgb0>>8)&0xFF;
				int b0=(rgb0)&0xFF;

				int r1=(rgb1>>16)&0xFF;
				int g1=(rgb1>>8)&0xFF;
				int b1=(rgb1)&0xFF;

				// Truncated weighted sum per channel; e.g. r0=200, r1=100, ratio0=0.25 gives
				// (int)(50+75)=125; the clamps keep results in 0..255.
				int r=(int)(r0*ratio0+r1*ratio1);
				int g=(int)(g0*ratio0+g1*ratio1);
				int b=(int)(b0*ratio0+b1*ratio1);
				if(r<0){
					r=0;
				}
				if(g<0){
					g=0;
				}
				if(b<0){
					b=0;
				}
				if(255<r){
					r=255;
				}
				if(255<g){
					g=255;
				}
				if(255<b){
					b=255;
				}
				int rgb=ColorUtil.calcRGB(r,g,b);
				retBufferedImage.setRGB(x,y,rgb);
			}
		}
		return retBufferedImage;
	}
	
	/**
	 * Returns a TYPE_INT_RGB copy of the image without its bottom rows; images that are not a
	 * BufferedImage are returned unchanged.
	 */
	public static java.awt.Image getDialogImageWithoutOkButtons(java.awt.Image image){
		if((image instanceof BufferedImage)==false){
			return image;
		}
		BufferedImage bufIm=(BufferedImage)image;
		
		int width=bufIm.getWidth();
		int height=bufIm.getHeight();
		// cut off the button strip at the bottom
		int heightMinus=35;
		// Images shorter than the strip come back unchanged; e.g. a 400x300 image becomes 400x265.
		if(height<heightMinus){
			return bufIm;
		}
		height-=heightMinus;
		BufferedImage ret=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		for(int y=0;y<height;++y){
			for(int x=0;x<width;++x){
				int rgb=bufIm.getRGB(x,y);
				ret.setRGB(x,y,rgb);
			}
		}
		
		return (java.awt.Image)ret;
	}
}
