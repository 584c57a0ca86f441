/*
 * Holds one point from a PLY file as a Point3d with its intensity, time and RGB values, plus, for
 * ASCII input, an optional raw text row that writeToFile and getStringArray reproduce.
 */
package ixdefen.file.ply;

import java.io.File;
import java.io.PrintStream;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
PLYのVertex ( 点 )
*/
public class PLYVertex extends Point3d{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Time stored when the file has no time property.
	 */
	static final double TIME_UNDEFINED = Double.MAX_VALUE;
	private float intensityValue;
	
	private double timeValue;
	
	private short rgbR = -1;
	private short rgbG = -1;
	private short rgbB = -1;
	
	
	
	/**
	 * Raw ASCII row, kept only when requested; it is always null for binary input.
	 */
	private String stringRow; 
	
	PLYVertex( double coordX, double coordY , double coordZ , float intensity ,double time , short rgbR, short rgbG, short rgbB ,  String stringRow ){
		super( coordX , coordY , coordZ );
		this.intensityValue = intensity;
		this.timeValue = time;
		
		this.rgbR = rgbR;
		this.rgbG = rgbG;
		this.rgbB = rgbB;
		
		
		this.stringRow = stringRow;
		
	}
	
	public float getIntensityValue(){
		return intensityValue;
	}
	public double getTimeValue(){
		return timeValue;
	}
	
	/**
	 * True only when all three components are 0 or above, since -1 marks a missing colour.
	 */
	public boolean hasColor(){
		
		if( rgbR < 0  ||  rgbG < 0  || rgbB < 0 ){
			return false;
		}
		
		return true;
		
	}
	
	public short getRgbR(){
		return this.rgbR;
	}
	public short getRgbG(){
		return this.rgbG;
	}
	public short getRgbB(){
		return this.rgbB;
	}

	
	
	/**
	 * Writes the raw row unchanged; returns false when no row was kept.
	 */
	boolean writeToFile( final File file , final PrintStream out  , final Reportable reportable ){
		
		if( stringRow != null ){
			out.println( stringRow );	
			return true;
		}else{
			ErrorLog.println( "PLYVertex::writeToFile stringRow is null" );
			return false;
		}
		
		
		
	}
	
	public void translate(double coordX , double coordY , double coordZ){
		x += coordX;
		y += coordY;
		z += coordZ;
	}
	
	public String[] getStringArray(){
		
		if( stringRow == null ){
			ErrorLog.println( "PLYVertex::getStringArray stringRow is null" );
			return null;	
		}
		
		// An empty row gives null rather than an empty split.
		if( stringRow.length() == 0 ){
			return null;
		}
		
		return StringUtil.parseSpaceToStrinng( stringRow );
		
	}
	
	
	
}
