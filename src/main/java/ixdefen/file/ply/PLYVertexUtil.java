/*
 * Transforms arrays of PLY vertices. It either rotates them in place about the origin in the XY
 * plane, or copies their positions into new Point3c arrays coloured by a grey level from the
 * vertex intensity or by the vertex RGB values. Null or empty input is logged through ErrorLog;
 * rotate then leaves the array alone and both builders return null.
 */
package ixdefen.file.ply;

import ixdefen.geometry.Point3c;
import ixdefen.util.ErrorLog;

public class PLYVertexUtil {
	/** plyVertexをXY平面上でrad回転させる */
	public static void rotate(PLYVertex[] plyVertex,double rad) {
		if(plyVertex==null||plyVertex.length==0) {
			ErrorLog.println("PLYVertexUtil::rotate null plyVertex");
			return;
		}
		if(rad==0.0) return;//回転しない
		double sin=Math.sin(rad);
		double cos=Math.cos(rad);
		// This is the standard counter-clockwise rotation with z left unchanged; x and y are read
		// into locals first so the new y is computed from the old x, e.g. rad=π/2 takes (1,0) to
		// (0,1).
		for(int i=0;i<plyVertex.length;++i) {//XY回転
			double x=plyVertex[i].x;
			double y=plyVertex[i].y;
			plyVertex[i].x=x*cos - y*sin;
			plyVertex[i].y=x*sin + y*cos;
		}
	}
	
	/**
	 * intensityからPoint3cを作成
	 * @param plyVertex　ply頂点列
	 * @param conpensationIntensity　intensityに加える補正値
	 * @return　作成されたPoint3c配列
	 */
	public static Point3c[] createPoint3c(PLYVertex[] plyVertex,int conpensationIntensity) {
		if(plyVertex==null||plyVertex.length==0) {
			ErrorLog.println("PLYVertexUtil::createPoint3c null plyVertex");
			return null;
		}
		Point3c[] point3c=new Point3c[plyVertex.length];
		for(int i=0;i<plyVertex.length;++i) {
			// The one value goes to all three colour channels. Worked: intensity 250 with
			// compensation 10 gives 260, above the cap 255-10=245, so 245 is stored; with
			// compensation 0 the kept range is 0 to 255.
			int intensity=(int)(plyVertex[i].getIntensityValue()+conpensationIntensity);
			if(intensity<0) intensity=0;//00未満
			else if(intensity>255-conpensationIntensity) intensity=255-conpensationIntensity;//上限超過
			point3c[i]=new Point3c(plyVertex[i].x,plyVertex[i].y,plyVertex[i].z,
					intensity,intensity,intensity);
		}
		return point3c;
	}

	/**
	 * RGBからPoint3cを作成
	 * @param plyVertex　ply頂点列
	 * @return　作成されたPoint3c配列
	 */
	public static Point3c[] createPoint3cRgb(PLYVertex[] plyVertex) {
		if(plyVertex==null||plyVertex.length==0) {
			ErrorLog.println("PLYVertexUtil::createPoint3cRgb null plyVertex");
			return null;
		}
		Point3c[] point3c=new Point3c[plyVertex.length];
		for(int i=0;i<plyVertex.length;++i) {
			point3c[i]=new Point3c(
					plyVertex[i].x,
					plyVertex[i].y,
					plyVertex[i].z,
					plyVertex[i].getRgbR(),
					plyVertex[i].getRgbG(),
					plyVertex[i].getRgbB());
		}
		return point3c;
	}
}
