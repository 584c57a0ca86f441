/*
 * Splits an image into overlapping 1024-pixel tiles that become Java 3D textures, then remaps each
 * triangle's texture coordinates from the whole sheet onto the tile it uses. setRectangle lays out
 * three parallel grids: tile pixels, tile spans in texture coordinates, and equal world-space
 * cells of sheetRect. loadTexture builds those grids, so it must run before shiftTexCoord, which
 * reads coordRect and triPointClipRectIn. Both results are indexed row-major as iy*countX+ix, so a
 * texture slot and a triangle list with the same index belong to the same tile.
 */
package ixdefen.j3d.node;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.RoundNumber;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

import org.jogamp.java3d.ImageComponent2D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Texture2D;

public class PartTextures{
	/**
	 * Side in pixels of every split tile, and the upper limit on the side of the single unsplit
	 * texture.
	 */
	private final static int DEFAULT_SIZE=1024;	
	private Rect2d sheetRect;	//Rect2d for one sheet
	private int countX;			//divide count to one sheet
	private int countY;
	/**
	 * Pixel size of the most recently loaded image, stored by setRectangle.
	 */
	private int imageSizeX;
	private int imageSizeY;
	/**
	 * Pixel rectangle of each tile, with y counted up from the bottom row of the image;
	 * loadTexture flips it into a row index when cutting.
	 */
	private Rectangle[][] pixelRect;
	/**
	 * Each tile's span in whole-image texture coordinates (0 to 1), used to remap triangles into
	 * the tile's own 0 to 1 range.
	 */
	private Rect2d[][] coordRect;
	/**
	 * World-space cells that split sheetRect evenly, one per tile; they decide which tiles get
	 * built and collect triangles that fit no single tile.
	 */
	private TriPointClipRect[][] triPointClipRectIn;
	/**
	 * Four bands around the sheet, each as wide or tall as the sheet itself.
	 */
	private TriPointClipRect[]   triPointClipRectOut;
	/**
	 * Empty except while a split loadTexture is building tiles, when it holds "read/total".
	 */
	private String progressMessage;
	

public PartTextures(Rect2d rect2dSheet){
	super();
	progressMessage="";
	sheetRect=rect2dSheet;
}

public final int getImageSizeX(){
	return imageSizeX;
}

public final int getImageSizeY(){
	return imageSizeY;
}

/**
 * Splits only when asked and when both sides exceed DEFAULT_SIZE; otherwise one tile covers the
 * whole texture and the whole sheet.
 */
private void setRectangle(int imageXSize,int imageYSize,boolean createSplitImage){
	//store image size
	imageSizeX=imageXSize;
	imageSizeY=imageYSize;

	int limitSizeX=DEFAULT_SIZE;
	int limitSizeY=DEFAULT_SIZE;
	
	//create pixelRect
	if(!createSplitImage || imageSizeX<=DEFAULT_SIZE || imageSizeY<=DEFAULT_SIZE){
		countX=1;
		countY=1;
		pixelRect=new Rectangle[1][];
		pixelRect[0]=new Rectangle[1];
		// In the single-tile case this pixel rectangle is nominal, because loadTexture scales the
		// whole image instead of cutting it.
		pixelRect[0][0]=new Rectangle(0,0,DEFAULT_SIZE,DEFAULT_SIZE);
		coordRect=new Rect2d[1][];
		coordRect[0]=new Rect2d[1];
		coordRect[0][0]=new Rect2d(0.0,0.0,1.0,1.0);
		triPointClipRectIn=new TriPointClipRect[1][];
		triPointClipRectIn[0]=new TriPointClipRect[1];
		triPointClipRectIn[0][0]=new TriPointClipRect(sheetRect.minX,sheetRect.minY,sheetRect.maxX,sheetRect.maxY,100,null);
	}else{
		// Example: width 3000 gives countX=3 and deltaX=1000, so tiles start at 0, 1000 and 1976.
		// The step is always below 1024, so neighbouring tiles overlap, and the last tile is
		// pinned to the right edge.
		countX=imageSizeX/limitSizeX+1;
		countY=imageSizeY/limitSizeY+1;
		int deltaX=imageSizeX/countX;
		int deltaY=imageSizeY/countY;
		pixelRect=new Rectangle[countY][];
		for(int iy=0;iy<countY;iy++){
			pixelRect[iy]=new Rectangle[countX];
			int y;
			if(iy==countY-1){
				y=imageSizeY-limitSizeY;
			}else{
				y=iy*deltaY;
			}
			for(int ix=0;ix<countX;ix++){
				int x;
				if(ix==countX-1){
					x=imageSizeX-limitSizeX;
				}else{
					x=ix*deltaX;
				}
				pixelRect[iy][ix]=new Rectangle(x,y,limitSizeX,limitSizeY);
			}
		}
			
		//create coordRect	
		coordRect=new Rect2d[countY][];	
		//arraylist of TriPoint include in this CellSheet
		triPointClipRectIn=new	TriPointClipRect[countY][];
		
		//create coord=coordinate
		double deltaSX=(double)limitSizeX/imageSizeX;
		double deltaSY=(double)limitSizeY/imageSizeY;			
		// World cells divide the sheet evenly by countX and countY, independent of where the
		// overlapping pixel tiles start.
		double deltaRX=(sheetRect.maxX-sheetRect.minX)/countX;
		double deltaRY=(sheetRect.maxY-sheetRect.minY)/countY;
		for(int iy=0;iy<countY;iy++){
			coordRect[iy]=new Rect2d[countX];
			triPointClipRectIn[iy]=new TriPointClipRect[countX];
			for(int ix=0;ix<countX;ix++){
				//texture coordinate
				double startX=(double)pixelRect[iy][ix].x/imageSizeX;
				double startY=(double)pixelRect[iy][ix].y/imageSizeY;
				double endX;
				if(ix==countX-1){
					endX=1.0;
				}else{
					endX=startX+deltaSX;
				}
				double endY;
				if(iy==countY-1){
					endY=1.0;
				}else{
					endY=startY+deltaSY;
				}
				coordRect[iy][ix]=new Rect2d(startX,startY,endX,endY);
				
				//create triPointClipInRect
				double minX=sheetRect.minX+deltaRX*ix;
				double minY=sheetRect.minY+deltaRY*iy;
				double maxX;
				if(ix==countX-1){
					maxX=sheetRect.maxX;
				}else{
					maxX=sheetRect.minX+deltaRX*(ix+1);
				}
				double maxY;
				if(iy==countY-1){
					maxY=sheetRect.maxY;
				}else{
					maxY=sheetRect.minY+deltaRY*(iy+1);
				}
				triPointClipRectIn[iy][ix]=new TriPointClipRect(minX,minY,maxX,maxY,100,null);
			}
		}
	}
	
	//rectangles surrounding the sheet on its four sides
	double deltaX=sheetRect.maxX-sheetRect.minX;
	double deltaY=sheetRect.maxY-sheetRect.minY;
	double minX=sheetRect.minX-deltaX;
	double minY=sheetRect.minY-deltaY;
	double maxX=sheetRect.maxX+deltaX;
	double maxY=sheetRect.maxY+deltaY;
	triPointClipRectOut=new TriPointClipRect[4];
	int r=100;
	RoundNumber roundNumber=null;
	// The bottom and top bands span the full outer width, corners included; the right and left
	// bands cover only the sheet's own height.
	triPointClipRectOut[0]=new TriPointClipRect(minX,minY,maxX,sheetRect.minY,r,roundNumber);
	triPointClipRectOut[1]=new TriPointClipRect(sheetRect.maxX,sheetRect.minY,maxX,sheetRect.maxY,r,roundNumber);
	triPointClipRectOut[2]=new TriPointClipRect(minX,sheetRect.maxY,maxX,maxY,r,roundNumber);
	triPointClipRectOut[3]=new TriPointClipRect(minX,sheetRect.minY,sheetRect.minX,sheetRect.maxY,r,roundNumber);
}

/**
 * write pixelRect[][] and coordRect[][] to the check log
 */
private final void dump(){
	Chk.wrt("PartTextures::dump countX="+countX+" countY="+countY);
	for(int iy=0;iy<countY;iy++){
		for(int ix=0;ix<countX;ix++){
			Chk.wrt("PartTextures::dump iy="+iy+" ix="+ix+" "+pixelRect[iy][ix]);
		}
	}
	for(int iy=0;iy<countY;iy++){
		for(int ix=0;ix<countX;ix++){
			Chk.wrt("PartTextures::dump iy="+iy+" ix="+ix+" "+coordRect[iy][ix]);
		}
	}
}

/**
 * ImageIO returns null for an unreadable format; that case and an IOException both yield null
 * instead of textures.
 */
public final Texture2D[] loadTexture(File file,boolean split,Rect2d rect2dGround,Component comp){
	try{
		BufferedImage image=ImageIO.read(file);
		if(image==null)
			return null;
		return loadTexture(image,split,rect2dGround,comp);
	}catch(IOException ioException){
		ioException.printStackTrace();
	}
	return null;
}

/**
 * Unsplit, this returns one texture. Split, it returns countX*countY slots in row-major order,
 * where only tiles whose world cell intersects rect2dGround are built and the rest stay null. An
 * interrupted pixel grab returns null.
 */
public final Texture2D[] loadTexture(BufferedImage image,boolean split,Rect2d rect2dGround,Component comp){
	progressMessage="";
	
	int imageSizeX=image.getWidth(comp);
	int imageSizeY=image.getHeight(comp);
	// Must come before the countX/countY test below, which reads the values set here.
	setRectangle(imageSizeX,imageSizeY,split);
	
	int sizeMin;
	if(imageSizeX<imageSizeY){
		sizeMin=imageSizeX;
	}else{
		sizeMin=imageSizeY;
	}
	// The single texture is squeezed to a size by size square, so the aspect ratio is not kept.
	// Its side comes from Util.getLowerPowerTwo of the shorter side, capped at DEFAULT_SIZE.
	if(countX<=1 && countY<=1){
		int size=Util.getLowerPowerTwo(sizeMin);
		if(size>DEFAULT_SIZE)
			size=DEFAULT_SIZE;
		Image reducedImage=image.getScaledInstance(size,size,Image.SCALE_SMOOTH);
		BufferedImage bufferedImage=new BufferedImage(size,size,BufferedImage.TYPE_INT_RGB);
		// PixelGrabber writes straight into the backing int array of the TYPE_INT_RGB image, with
		// scan width equal to size.
		int[] imageData=((DataBufferInt)bufferedImage.getRaster().getDataBuffer()).getData();
		PixelGrabber pixelGrabber=new PixelGrabber(reducedImage,0,0,size,size,imageData,0,size);
		try{
			pixelGrabber.grabPixels();
		}catch(java.lang.InterruptedException interruptException){
			return null;
		}
		ImageComponent2D imageComponent2D=new ImageComponent2D(ImageComponent2D.FORMAT_RGB,bufferedImage);
		Texture2D[] texture2D=new Texture2D[1];
		texture2D[0]=new Texture2D(Texture2D.BASE_LEVEL,Texture.RGB,size,size);
		texture2D[0].setImage(0,imageComponent2D);
		return texture2D;
	}		
		
	Texture2D texture2D[];
	
	//check include partTexture
	int count=0;
	for(int iy=0;iy<countY;iy++){
		for(int ix=0;ix<countX;ix++){
			if(triPointClipRectIn[iy][ix].isIntersect(rect2dGround)){
				count++;
			}
		}
	}
	
	texture2D=new Texture2D[countX*countY];
	int texturePart=0;
	int readPart=0;
	for(int iy=0;iy<countY;iy++){
		for(int ix=0;ix<countX;ix++){
			if(triPointClipRectIn[iy][ix].isIntersect(rect2dGround)){
				++readPart;
				progressMessage=readPart+"/"+count;
				if(image instanceof BufferedImage){
					// pixelRect y counts up from the bottom while image rows count down from the
					// top, hence the flip: with height 3000, the bottom tile (y=0) is cut from
					// rows 1976 to 2999.
					BufferedImage bufferedImage=image.getSubimage(
						pixelRect[iy][ix].x,
						imageSizeY-pixelRect[iy][ix].y-DEFAULT_SIZE,
						DEFAULT_SIZE,
						DEFAULT_SIZE);
					// getSubimage shares the parent's pixel data. On a 64-bit runtime the tile is
					// copied into its own image: per pixel for TYPE_CUSTOM, which the
					// BufferedImage constructor rejects, and by raster otherwise.
					if(RunEnvironment.isJava64()){
						//copy the subimage into an image with its own raster
						int imageType=bufferedImage.getType();
						if(imageType==BufferedImage.TYPE_CUSTOM){
							BufferedImage ss=bufferedImage;
							bufferedImage=new BufferedImage(DEFAULT_SIZE,DEFAULT_SIZE,BufferedImage.TYPE_INT_BGR);
							for(int py=0;py<DEFAULT_SIZE;py++){
								for(int px=0;px<DEFAULT_SIZE;px++){
									bufferedImage.setRGB(px,py,ss.getRGB(px,py));
								}
							}
						}else{
							BufferedImage ss=bufferedImage;
							bufferedImage=new BufferedImage(DEFAULT_SIZE,DEFAULT_SIZE,imageType);
							bufferedImage.setData(ss.getRaster());
						}
					}
					ImageComponent2D imageComponent2D=new ImageComponent2D(ImageComponent2D.FORMAT_RGB,bufferedImage);
					texture2D[texturePart]=new Texture2D(Texture2D.BASE_LEVEL,Texture.RGB,DEFAULT_SIZE,DEFAULT_SIZE);
					texture2D[texturePart].setImage(0,imageComponent2D);
					++texturePart;
				}else{
					BufferedImage bufferedImage=new BufferedImage(DEFAULT_SIZE,DEFAULT_SIZE,BufferedImage.TYPE_INT_RGB);
					int[] imageData=((DataBufferInt)bufferedImage.getRaster().getDataBuffer()).getData();
					PixelGrabber pixelGrabber=new PixelGrabber(
						image,
						pixelRect[iy][ix].x,
						imageSizeY-pixelRect[iy][ix].y-DEFAULT_SIZE,
						DEFAULT_SIZE,
						DEFAULT_SIZE,
						imageData,
						0,
						DEFAULT_SIZE);
					try{
						pixelGrabber.grabPixels();
					}catch(java.lang.InterruptedException interruptException){
						return null;
					}
					ImageComponent2D imageComponent2D=new ImageComponent2D(ImageComponent2D.FORMAT_RGB,bufferedImage);
					texture2D[texturePart]=new Texture2D(Texture2D.BASE_LEVEL,Texture.RGB,DEFAULT_SIZE,DEFAULT_SIZE);
					texture2D[texturePart].setImage(0,imageComponent2D);
					++texturePart;
				}
			}else{
				// Skipped tiles still advance the index, so the slots stay aligned with the
				// iy*countX+ix lists from shiftTexCoord.
				++texturePart;
			}
		}//end of for(int ix=0;ix<countX;ix++){	
	}//end of for(int iy=0;iy<countY;iy++){
	progressMessage="";
	return texture2D;
}

/**
 * Returns countX*countY lists in the same row-major order as loadTexture, with each triangle's
 * coordinates rewritten into its tile's 0 to 1 range. Returns null for an empty input, or before
 * any image has been loaded. Triangles without texture coordinates are logged and dropped.
 */
public ArrayList[] shiftTexCoord(ArrayList arrayListTriPoint,TriPointTile triPointTile){
	int count=arrayListTriPoint.size();
	if(count==0)
		return null;
	if(coordRect==null){
		ErrorLog.println("PartTexture::shiftTexCoord null coordRect");
		return null;
	}
	
	Object[] objectArray=arrayListTriPoint.toArray();	

	ArrayList[] arrayListTriPoint2=new ArrayList[countX*countY];
	for(int ii=0;ii<countX*countY;ii++){
		arrayListTriPoint2[ii]=new ArrayList(1000);
	}

	for(int ii=0;ii<count;ii++){
		TriPoint triPoint=(TriPoint)(objectArray[ii]);
		// The six values are three u,v pairs, one per apex; the remapped values are written back
		// into this array.
		float[] f=triPoint.getTexture();
		if(f!=null){
			boolean include=false;
			for(int iy=0;iy<countY;iy++){
				for(int ix=0;ix<countX;ix++){
					// The first tile in row-major order that holds all three pairs wins, so a
					// triangle inside an overlap goes to the lower index. Example with width 3000:
					// u=0.5 in the middle tile (0.3333 to 0.6747) becomes (0.5-0.3333)/0.3413,
					// about 0.488.
					if(coordRect[iy][ix].isInsideOn(f[0],f[1]) && coordRect[iy][ix].isInsideOn(f[2],f[3]) && coordRect[iy][ix].isInsideOn(f[4],f[5])){
						double x0=coordRect[iy][ix].minX;
						double y0=coordRect[iy][ix].minY;
						double deltaX=coordRect[iy][ix].maxX-coordRect[iy][ix].minX;
						double deltaY=coordRect[iy][ix].maxY-coordRect[iy][ix].minY;
						
						f[0]=(float)((f[0]-x0)/deltaX);
						f[1]=(float)((f[1]-y0)/deltaY);
						f[2]=(float)((f[2]-x0)/deltaX);
						f[3]=(float)((f[3]-y0)/deltaY);
						f[4]=(float)((f[4]-x0)/deltaX);
						f[5]=(float)((f[5]-y0)/deltaY);
						
						arrayListTriPoint2[iy*countX+ix].add(triPoint);
						include=true;
						break;
					}
				}//end of for(int ix=0;ix<countX;ix++){	
				if(include)
					break;
			}//end of for(int iy=0;iy<countY;iy++){
			// A triangle that spans several tiles is offered to every world cell's clip rectangle
			// and handled in the loop below; only triangles placed directly reach triPointTile
			// here.
			if(!include){
				for(int iy=0;iy<countY;iy++){
					for(int ix=0;ix<countX;ix++){
						triPointClipRectIn[iy][ix].addTriPoint(triPoint);
					}
				}
			}else{
				if(triPointTile!=null)
					triPointTile.addTriPoint(triPoint);
			}
		}else{
			Chk.wrt("PartTexture::shiftTexCoord no texture coordinate");
		}
	}

	//TriPoint not inside one part: recompute texture coordinate from the sheet and shift it to each part
	for(int iy=0;iy<countY;iy++){
		for(int ix=0;ix<countX;ix++){	
			ArrayList arrayListDump=triPointClipRectIn[iy][ix].getTriPointList();
			// A null or empty list from a cell is skipped.
			if(arrayListDump!=null){
				int count3=arrayListDump.size();
				if(count3!=0){
					Object[] objectArray3=arrayListDump.toArray();
					for(int ii=0;ii<count3;ii++){
						TriPoint triPoint=(TriPoint)(objectArray3[ii]);
						triPoint.setTextureCoord(sheetRect);
						float[] f=triPoint.getTexture();
						double x0=coordRect[iy][ix].minX;
						double y0=coordRect[iy][ix].minY;
						double deltaX=coordRect[iy][ix].maxX-coordRect[iy][ix].minX;
						double deltaY=coordRect[iy][ix].maxY-coordRect[iy][ix].minY;
						f[0]=(float)((f[0]-x0)/deltaX);
						f[1]=(float)((f[1]-y0)/deltaY);
						f[2]=(float)((f[2]-x0)/deltaX);
						f[3]=(float)((f[3]-y0)/deltaY);
						f[4]=(float)((f[4]-x0)/deltaX);
						f[5]=(float)((f[5]-y0)/deltaY);
						// The cell index equals the tile index, so these triangles join the same
						// lists as the directly placed ones.
						arrayListTriPoint2[iy*countX+ix].add(triPoint);
						if(triPointTile!=null)
							triPointTile.addTriPoint(triPoint);
					}
				}
			}
		}
	}
	
	return arrayListTriPoint2;
}

/**
 * Cleared at the start and at the normal end of loadTexture.
 */
public final String getProgressMessage(){
	return progressMessage;
}
}	//end of public class PartTextures
