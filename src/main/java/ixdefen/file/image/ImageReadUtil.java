/*
 * Builds one numX by numY RGB raster covering the world rectangle rect by sampling georeferenced
 * images, each located through its world file. For each file in order, the world file is read and
 * the image's world rectangle is intersected with rect. Only files with a positive-area overlap
 * are decoded, and every output pixel centre inside that image takes the source pixel containing
 * it. Later files overwrite earlier ones where they overlap. The result is null when no file
 * contributes.
 */
package ixdefen.file.image;

import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class ImageReadUtil {
	public static BufferedImage createBufferedImageInRectangle(
		File[] tifList, Rect2d rect, int numX, int numY, Reportable reportable)
	{
		// Cell size in world units; e.g. a 100-wide rect with numX=10 gives dX=10, so column 0
		// samples at wx=5.
		double dX=(rect.maxX-rect.minX)/numX;
		double dY=(rect.maxY-rect.minY)/numY;
		double halfDX=dX/2;
		double halfDY=dY/2;
		
		BufferedImage bufferedImage=null;
		for(int fileCount=0;fileCount<tifList.length;++fileCount){
			if(tifList[fileCount].exists()==false){
				Chk.wrt("ImageReadUtil::createBufferedImageInRectangle no image file"+tifList[fileCount].getAbsolutePath());
				continue;
			}
			File tfwFile=TFWDataUtil.getWorldFileFile(tifList[fileCount]);
			if(tfwFile==null){
				Chk.wrt("ImageReadUtil::createBufferedImageInRectangle no world file"+tifList[fileCount].getAbsolutePath());
				continue;
			}
			TFWData tfwData=new TFWData();
			if(tfwData.readWorldFile(tfwFile.getAbsolutePath(),reportable)==false){
				Chk.wrt("ImageReadUtil::createBufferedImageInRectangle fail world file"+tifList[fileCount].getAbsolutePath());
				continue;
			}
			
			Rect2d imageRect=tfwData.getWorldRectangle(tifList[fileCount]);
			Rect2d interRect=rect.getIntersection(imageRect);
			if(interRect==null){
				continue;
			}
			if(interRect.getArea()<=0){
				continue;
			}
			
			BufferedImage oneImage=ImageUtil.readImageFile(tifList[fileCount],reportable);
			if(oneImage==null){
				ErrorLog.println("ImageReadUtil::createBufferedImageInRectangle fail read "+tifList[fileCount].getAbsolutePath());
				continue;
			}
			
			int oneWidth=oneImage.getWidth();
			int oneHeight=oneImage.getHeight();
			// The output is created only for the first image that overlaps and reads successfully.
			// It is pre-filled with a colour from TINScene.DIFFUSE_NORMAL, which cells no image
			// covers keep.
			if(bufferedImage==null){
				bufferedImage=new BufferedImage(numX,numY,BufferedImage.TYPE_INT_RGB);
				int gray=new java.awt.Color(TINScene.DIFFUSE_NORMAL.x,TINScene.DIFFUSE_NORMAL.y,TINScene.DIFFUSE_NORMAL.z).getRGB();
				for(int y=0;y<numY;++y){
					for(int x=0;x<numX;++x){
						bufferedImage.setRGB(x,y,gray);
					}
				}
			}
			for(int y=0;y<numY;++y){
				// world coordinate of the pixel centre
				double wy=rect.maxY-y*dY-halfDY;
				if(wy<imageRect.minY){
					continue;
				}
				if(imageRect.maxY<wy){
					continue;
				}
				// Row 0 is the top (maxY), so the fraction is inverted; e.g. wy=95 in an image
				// spanning 0..100 with height 200 gives oy=(int)(200*0.05)=10. A centre exactly at
				// minY gives oy=oneHeight, which the next check rejects.
				int oy=(int)(oneHeight*(1-(wy-imageRect.minY)/(imageRect.maxY-imageRect.minY)));
				if(oy<0){
					continue;
				}
				if(oneHeight<=oy){
					continue;
				}

				for(int x=0;x<numX;++x){
					double wx=rect.minX+x*dX+halfDX;
					if(wx<imageRect.minX){
						continue;
					}
					if(imageRect.maxX<wx){
						continue;
					}
					int ox=(int)(oneWidth*((wx-imageRect.minX)/(imageRect.maxX-imageRect.minX)));
					if(ox<0){
						continue;
					}
					if(oneWidth<=ox){
						continue;
					}
					
					int oneRgb=oneImage.getRGB(ox,oy);
					
					bufferedImage.setRGB(x,y,oneRgb);
				}
			}
		}
		
		return bufferedImage;
	}

}
