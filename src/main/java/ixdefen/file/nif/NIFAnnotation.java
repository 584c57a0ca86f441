/*
 * Holds one text annotation: an origin inherited from NIFTuple, a tilt point (dirX, dirY), the
 * text, a vertical flag and an angle in radians. The two constructors accept either the tilt point
 * or the angle and derive the other. writeToFile emits the record as one formatted line,
 * getAttrInfo lists it for display, and compareTo orders annotations by their text.
 */
package ixdefen.file.nif;

import java.io.PrintStream;

import ixdefen.util.AttrInfo;
import ixdefen.util.ColumnFormat;
import ixdefen.util.Fmt;
import ixdefen.util.Util;

public class NIFAnnotation extends NIFTuple implements Comparable,Cloneable {

	/**
	 * Tilt point; it equals the origin when the angle is zero.
	 */
	private double dirX,dirY;
	private String annotation;
	private boolean vertical;
	private double direction;
	
	private String comment;		// コメント用
	private Object optionObject;	// オプションデータ

	NIFAnnotation(int layer_code,
			 long key_code,
			 int linetype,   
			 double x,
			 double y,
			 double dirx,
			 double diry,
			 String a,
			 boolean v ) {

		super( layer_code,key_code,linetype,x,y,-999, false );
		this.dirX = dirx;
		this.dirY = diry;

		this.annotation = a;
		this.vertical = v;

		direction = 0.0;

		// directionで角度を指定する場合となし（dirx,diryで角度を指定する場合）と両方をサポート
		if( (dirx != x ) || (diry != y)) {
			// Example: origin (0,0) with tilt point (1,1) gives atan2(1,1) ≈ 0.785 rad; a tilt
			// point equal to the origin leaves the angle at 0.
			direction = Math.atan2(diry-y, dirx-x);
		}

	}
				 
	// dirXYではなくdirectionが入力される場合
	NIFAnnotation(int layer_code,
			 long key_code,
			 int linetype,   
			 double x,
			 double y,
			 String a,
			 boolean v, 
			 double dir ) {

		super( layer_code,key_code,linetype,x,y,-999, false );

		// The tilt point is placed one unit from the origin along the angle, so dir = π/2 at
		// (10,5) gives about (10,6); a zero angle keeps it on the origin, which the other
		// constructor maps back to angle 0.
		if( dir != 0.0 ) {
		 
			dirX = x + Math.cos(dir);
			dirY = y + Math.sin(dir);
		} else {
			dirX = x; dirY = y;
		}

		annotation = a;
		vertical = v;

		direction = dir;

	}

	@Override
	public Object clone() {

		NIFAnnotation dup = (NIFAnnotation) super.clone();
		dup.dirX = dirX;
		dup.dirY = dirY;
		dup.annotation = annotation;
		dup.vertical = vertical;
		dup.direction = direction;
		dup.comment = comment;
		// Fields are copied by reference, so the clone and the original share one option object.
		dup.optionObject = optionObject;

		return dup; 

	}

	public final	double getDirectionRadian() {
		return direction;
	}

	public final	String getAnnotation() { return annotation; }

	@Override
	public final	int getTypeCode() { return 20; }

	public void setComment(String s) { comment = s;}

	public String getComment() { return comment;}
	
	public void setOptionObject(Object optionobject){
		this.optionObject = optionobject;
	}

	public Object getOptionObject(){
		return optionObject;
	}
	
	@Override
	public int compareTo(Object o){

		// Throws ClassCastException for anything but an NIFAnnotation; a null text sorts before
		// any non-null text.
		NIFAnnotation anot = (NIFAnnotation)o;

		// nullばかりの場合
		if(this.annotation == null && anot.annotation == null) return 0;

		// 一方がnull
		if((this.annotation == null && anot.annotation != null)) return -1;
		else if((this.annotation != null && anot.annotation == null))    return  1;

		return this.annotation.compareTo(anot.annotation);
	}

	@Override  
	public void    writeToFile( PrintStream pw,
				ColumnFormat i8,
				ColumnFormat l8,
				ColumnFormat dXY 
				) {

		int code;
		
		//日本語を含むかどうかで分ける
		if(Util.isPrintableAscii(annotation)){
			// Yields 20 or 22 for text accepted by Util.isPrintableAscii and 21 or 23 otherwise,
			// taking the higher code of each pair when vertical.
			if( vertical ) code = 22;
			else	code = 20;
		}else{
			if( vertical ) code = 23;
			else	code = 21;
		}

		//座標値の変換文字列作成
		String str_x = dXY.format(coordX);
		String str_y = dXY.format(coordY);
		String str_dx = dXY.format(dirX);
		String str_dy = dXY.format(dirY); 
		
		// Column order is code, layer, key, line type, origin X and Y, tilt X and Y, then a space
		// and the raw text.
		pw.println(i8.format(code)         +
			   i8.format(layerCode)    +
			   l8.format(keyCode)      +
			   i8.format(lineType)     +
			   str_x                   +
			   str_y                   + 		
			   str_dx                  + 
			   str_dy                  + 
			   " " + annotation );	

	}	

	public boolean isVertical(){
		return vertical;
	}
	
	@Override
	public AttrInfo getAttrInfo() {

		String NOTHING = null;

		AttrInfo ai = super.getAttrInfo();

		ai.addAttribute("型", "注記", (vertical ? "縦" : "横"), true,false);
		ai.addAttribute("注記", this.annotation, NOTHING, true,false);
		ai.addAttribute("原点X座標", Fmt.fmt(coordX,3), NOTHING, true,false);
		ai.addAttribute("原点Y座標", Fmt.fmt(coordY,3), NOTHING, true,false);
		ai.addAttribute("傾斜点X座標", Fmt.fmt(dirX,3), NOTHING, true,false);
		ai.addAttribute("傾斜点Y座標", Fmt.fmt(dirY,3), NOTHING, true,false);

		return ai;
	}
}
