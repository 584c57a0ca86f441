/*
 * Draws the word "trial" in red Serif onto an image in place, unless registered is true or the
 * image is null.
 */
package ixdefen.file.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import ixdefen.util.ErrorLog;

public class ImageTrial {

	private static final String STRING_TRIAL="trial";
	
	public static void drawStringTrial(BufferedImage bufferedImage,boolean registered){
		if(bufferedImage==null){
			ErrorLog.println("ImageTrial::writeTrial bufferedImage is null");
			return;
		}
		
		if(registered){
			return;
		}
		
		int imageWidth=bufferedImage.getWidth();
		int imageHeight=bufferedImage.getHeight();
		// The text starts at width/7 with its baseline at two thirds of the height, in a font a
		// third of the height tall; e.g. 700x300 gives x=100, y=200, size 100.
		int strWidth=imageWidth/(STRING_TRIAL.length()+2);
		int strHeight=imageHeight*2/3;
		
		Graphics2D g2=bufferedImage.createGraphics();
		int fontSize=imageHeight/3;
		Font font=new Font("Serif",Font.PLAIN,fontSize);
		g2.setFont(font);
		g2.setColor(Color.RED);
		g2.drawString(STRING_TRIAL,strWidth,strHeight);  
	}
	
}
