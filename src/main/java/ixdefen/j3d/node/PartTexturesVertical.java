/*
 * Applies PartTextures to a roughly vertical surface by moving its triangles into a local frame
 * where the surface lies in the XY plane. The constructor averages the normals and centres of
 * triangles that report a normal, then takes the horizontal facing angle. It sizes a PartTextures
 * from the bounding rectangle of the transformed triangles. That rectangle is also passed as the
 * ground area, so loadTexture builds every tile it intersects. shiftTexCoord moves triangles in,
 * lets PartTextures sort them by tile, and moves each list back using the same centre and angle.
 */
package ixdefen.j3d.node;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.Texture2D;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class PartTexturesVertical{
	private Point3d point3dCenter;
	private Vector3d vector3dNormal=new Vector3d(0.0,0.0,0.0);
	/**
	 * Direction of the averaged normal within the XY plane, atan2(y, x), in radians.
	 */
	private double radianNormalXY;
	/**
	 * Bounds of the transformed triangles; also the sheet rectangle given to partTextures.
	 */
	private Rect2d rect2dTransformed;
	private PartTextures partTextures;

/**
 * Triangles whose getNormalVector returns false add neither a normal nor a centre. If none report
 * a normal, the constructor logs and returns with rect2dTransformed and partTextures unset, so
 * loadTexture and shiftTexCoord need at least one such triangle.
 */
public PartTexturesVertical(TriPoint[] triPoint){
	point3dCenter=new Point3d(0.0,0.0,0.0);
	Vector3d vector3dNormal_wk=new Vector3d();
	Point3d point3dCenter_wk=new Point3d();
	int normalCount=0;
	for(int ii=0;ii<triPoint.length;ii++){
		if(triPoint[ii].getNormalVector(vector3dNormal_wk)){
			vector3dNormal.x+=vector3dNormal_wk.x;
			vector3dNormal.y+=vector3dNormal_wk.y;
			vector3dNormal.z+=vector3dNormal_wk.z;

			triPoint[ii].getCenter(point3dCenter_wk);
			point3dCenter.x+=point3dCenter_wk.x;
			point3dCenter.y+=point3dCenter_wk.y;
			point3dCenter.z+=point3dCenter_wk.z;

			++normalCount;
		}
	}
	if(normalCount==0){
		ErrorLog.println("PartTexturesVertical::PartTexturesVertical normal count is zero");
		return;
	}
	// Division turns the sums into means; the mean normal is not rescaled to unit length, which
	// atan2 below does not need.
	vector3dNormal.x/=normalCount;
	vector3dNormal.y/=normalCount;
	vector3dNormal.z/=normalCount;
	point3dCenter.x/=normalCount;
	point3dCenter.y/=normalCount;
	point3dCenter.z/=normalCount;

	radianNormalXY=Math.atan2(vector3dNormal.y,vector3dNormal.x);

	TriPoint[] triPointTransformed=changeCoordinate(triPoint,true);

	rect2dTransformed=new Rect2d();
	rect2dTransformed.expand(triPointTransformed);
	partTextures=new PartTextures(rect2dTransformed);
}

public final Texture2D[] loadTexture(File file,boolean split,Component component){
	return partTextures.loadTexture(file,split,rect2dTransformed,component);
}

public final Texture2D[] loadTexture(BufferedImage bufferedImage,boolean split,Component component){
	return partTextures.loadTexture(bufferedImage,split,rect2dTransformed,component);
}

/**
 * Input triangles are moved into the plane frame (true), sorted by PartTextures without a
 * TriPointTile, and each non-empty list is moved back (false). Lists that come back empty stay
 * null in the result.
 */
public ArrayList[] shiftTexCoord(ArrayList arrayListTriPoint){
	Object[] objectArray=arrayListTriPoint.toArray();	
	TriPoint[] triPointTransformed=new TriPoint[objectArray.length];
	System.arraycopy(objectArray,0,triPointTransformed,0,objectArray.length);

	TriPoint[] triPointOriginal=changeCoordinate(triPointTransformed,true);

	ArrayList arrayListTriPointOriginal=new ArrayList(triPointOriginal.length);
	for(int ii=0;ii<triPointOriginal.length;ii++){
		arrayListTriPointOriginal.add(triPointOriginal[ii]);
	}
	
	ArrayList[] arrayListTriPoint2=partTextures.shiftTexCoord(arrayListTriPointOriginal,null);
	if(arrayListTriPoint2==null){
		Chk.wrt("PartTexturesVertical::shiftTexCoord null arrayListTriPoint2");
		return null;
	}
	ArrayList[] arrayListTriPointTransformed=new ArrayList[arrayListTriPoint2.length];
	
	for(int ii=0;ii<arrayListTriPoint2.length;ii++){
		if(arrayListTriPoint2[ii]!=null){
			if(!arrayListTriPoint2[ii].isEmpty()){
				objectArray=arrayListTriPoint2[ii].toArray();
				TriPoint[] triPointArray=new TriPoint[objectArray.length];
				System.arraycopy(objectArray,0,triPointArray,0,objectArray.length);
				
				// Texture coordinates set in the plane frame are copied unchanged by
				// changeCoordinate, so they survive the move back.
				TriPoint[] triPointTransformed2=changeCoordinate(triPointArray,false);
				arrayListTriPointTransformed[ii]=new ArrayList(triPointTransformed2.length);
				for(int iii=0;iii<triPointTransformed2.length;iii++){
					arrayListTriPointTransformed[ii].add(triPointTransformed2[iii]);
				}
			}
		}
	}
	return arrayListTriPointTransformed;
}	

/**
 * Builds a new array of new triangles, one per input, in the same order.
 */
private TriPoint[] changeCoordinate(TriPoint[] triPoint,boolean original2Transformed){
	TriPoint[] triPointTransformed=new TriPoint[triPoint.length];
	for(int ii=0;ii<triPoint.length;ii++){
		triPointTransformed[ii]=changeCoordinate(triPoint[ii],original2Transformed);
	}
	return triPointTransformed;
}

/**
 * Forward: subtract the centre, rotate about Z so the facing direction points to -Y, then set y'=z
 * and z'=-y. This lays the surface in XY, with world height along Y and the facing direction along
 * +Z. Backward runs the inverse steps in reverse order.
 */
private TriPoint changeCoordinate(TriPoint triPoint,boolean original2Transformed){
	float[] texture=triPoint.getTexture();
	TriPoint triPoint2;

	double x,y,z;
	double newX,newY;
	if(original2Transformed){
		triPoint2=(TriPoint)triPoint.clone();
		triPoint2.apex0.x-=point3dCenter.x;
		triPoint2.apex0.y-=point3dCenter.y;
		triPoint2.apex0.z-=point3dCenter.z;
		triPoint2.apex1.x-=point3dCenter.x;
		triPoint2.apex1.y-=point3dCenter.y;
		triPoint2.apex1.z-=point3dCenter.z;
		triPoint2.apex2.x-=point3dCenter.x;
		triPoint2.apex2.y-=point3dCenter.y;
		triPoint2.apex2.z-=point3dCenter.z;
		
		//rotate around Z so the normal points to -Y
		double radian=-radianNormalXY-Math.PI*0.5;
		double cosf=Math.cos(radian);
		double sinn=Math.sin(radian);
		x=triPoint2.apex0.x;
		y=triPoint2.apex0.y;
		newX=x*cosf-y*sinn;
		newY=x*sinn+y*cosf;
		triPoint2.apex0.x=newX;
		triPoint2.apex0.y=newY;

		x=triPoint2.apex1.x;
		y=triPoint2.apex1.y;
		newX=x*cosf-y*sinn;
		newY=x*sinn+y*cosf;
		triPoint2.apex1.x=newX;
		triPoint2.apex1.y=newY;

		x=triPoint2.apex2.x;
		y=triPoint2.apex2.y;
		newX=x*cosf-y*sinn;
		newY=x*sinn+y*cosf;
		triPoint2.apex2.x=newX;
		triPoint2.apex2.y=newY;
		
		//swap Y and Z into the XY plane
		y=triPoint2.apex0.y;
		triPoint2.apex0.y=triPoint2.apex0.z;
		triPoint2.apex0.z=-y;
		
		y=triPoint2.apex1.y;
		triPoint2.apex1.y=triPoint2.apex1.z;
		triPoint2.apex1.z=-y;
		
		y=triPoint2.apex2.y;
		triPoint2.apex2.y=triPoint2.apex2.z;
		triPoint2.apex2.z=-y;
	}else{
		triPoint2=(TriPoint)triPoint.clone();
		
		//swap Z and Y back
		z=-triPoint2.apex0.z;
		triPoint2.apex0.z=triPoint2.apex0.y;
		triPoint2.apex0.y=z;
		
		z=-triPoint2.apex1.z;
		triPoint2.apex1.z=triPoint2.apex1.y;
		triPoint2.apex1.y=z;
		
		z=-triPoint2.apex2.z;
		triPoint2.apex2.z=triPoint2.apex2.y;
		triPoint2.apex2.y=z;

		//rotate back around Z
		double radian=radianNormalXY+Math.PI*0.5;
		double cosf=Math.cos(radian);
		double sinn=Math.sin(radian);
		x=triPoint2.apex0.x;
		y=triPoint2.apex0.y;
		newX=x*cosf-y*sinn;
		newY=x*sinn+y*cosf;
		triPoint2.apex0.x=newX;
		triPoint2.apex0.y=newY;

		x=triPoint2.apex1.x;
		y=triPoint2.apex1.y;
		newX=x*cosf-y*sinn;
		newY=x*sinn+y*cosf;
		triPoint2.apex1.x=newX;
		triPoint2.apex1.y=newY;

		x=triPoint2.apex2.x;
		y=triPoint2.apex2.y;
		newX=x*cosf-y*sinn;
		newY=x*sinn+y*cosf;
		triPoint2.apex2.x=newX;
		triPoint2.apex2.y=newY;

		triPoint2.apex0.x+=point3dCenter.x;
		triPoint2.apex0.y+=point3dCenter.y;
		triPoint2.apex0.z+=point3dCenter.z;
		triPoint2.apex1.x+=point3dCenter.x;
		triPoint2.apex1.y+=point3dCenter.y;
		triPoint2.apex1.z+=point3dCenter.z;
		triPoint2.apex2.x+=point3dCenter.x;
		triPoint2.apex2.y+=point3dCenter.y;
		triPoint2.apex2.z+=point3dCenter.z;
	}

	// The result is a fresh TriPoint built from copies of the three apexes; it gets the input's
	// six texture values, read before any transform, when the input had them.
	TriPoint triPoint3=new TriPoint((Point3d)triPoint2.apex0.clone(),(Point3d)triPoint2.apex1.clone(),(Point3d)triPoint2.apex2.clone());

	if(texture!=null){
		triPoint3.setTextureCoord(texture[0],texture[1],texture[2],texture[3],texture[4],texture[5]);
	}
	return triPoint3;
}
}
