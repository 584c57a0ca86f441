/*
 * Writes polylines, or a single line, to a DXF file. Each method builds a DXFData whose bounds are
 * grown from the geometry, puts the shapes on layer "0" (added with arguments 7 and 0), and writes
 * to the output's absolute path. Polyline inputs are cloned before repeated points are removed
 * and, for the 3D saves, before undefined elevations are set to 0. saveDxfFile2D first reduces the
 * polyline to a 2D section and then adds a labelled DL reference line below it. Each method
 * returns true only when writeToFile succeeds, and reports the save through report.
 */
package ixdefen.file.dxf;

import java.io.File;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class DXFSaveUtil{
	/**
	 * This is the layer for the reference line and its label; the same string also starts the
	 * label text.
	 */
	private static final String LAYER_NEME_DL = "DL";
	private final static double TEXT_HEIGHT=5.0;
	/**
	 * The Y of the reference line is snapped down to a multiple of this pitch.
	 */
	private final static double DL_VALUE_PITCH=5.0;

	public static boolean saveDxfFile(
			Polyline3d polyline3d,
			File fout,
			Reportable report)
	{
		// removeSamePoint and setZ are applied to the clone, not to the argument itself.
		Polyline3d polyline3d0=(Polyline3d)polyline3d.clone();
		polyline3d0.removeSamePoint();
		// Undefined elevations become 0.0 before the bounds are taken, so the bounds get a defined
		// Z.
		if(polyline3d0.isUndefElevation())
			polyline3d0.setZ(0.0);
		
		Rect3d bounds=new Rect3d();
		bounds.expand(polyline3d0);

		DXFData dxfData=new DXFData(bounds,fout.getName(),fout.getAbsolutePath());
		dxfData.addLayer("0",7,0);
		dxfData.addPolyline(polyline3d0,"0");

		// Success is reported with a fixed message giving a polyline count of 1.
		if(dxfData.writeToFile(dxfData.getFullName(),null,false,report)){
			report.reportSave(fout,"ポリライン数=1");
			return true;
		}else{
			return false;
		}
	}
	public static boolean saveDxfFile(
			Polyline3d[] polyline3d0,
			File fout,
			Reportable report)
	{
		// A null or empty array is logged and rejected before any work is done.
		if(polyline3d0==null||polyline3d0.length==0){
			ErrorLog.println("DXFSaveUtil::saveDxfFile polyline3d0 is null");
			return false;
		}
		Polyline3d[] polylines=new Polyline3d[polyline3d0.length];
		for(int i=0;i<polyline3d0.length;i++){
			polylines[i]=(Polyline3d)polyline3d0[i].clone();
			polylines[i].removeSamePoint();
			if(polylines[i].isUndefElevation())
				polylines[i].setZ(0.0);
		}
		Rect3d bounds=new Rect3d();
		bounds.expand(polylines);

		DXFData dxfData=new DXFData(bounds,fout.getName(),fout.getAbsolutePath());
		dxfData.addLayer("0",7,0);
		for(int i=0;i<polylines.length;i++)
			dxfData.addPolyline(polylines[i],"0");
		if(dxfData.writeToFile(dxfData.getFullName(),null,false,report)){
			report.reportSave(fout,"ポリライン数=1");
			return true;
		}else{
			return false;
		}
	}
	public static boolean saveDxfFile2D(
			Polyline3d polyline3d,
			File fout,
			Reportable report)
	{
			Polyline3d polyline3d0=(Polyline3d)polyline3d.clone();
			polyline3d0.removeSamePoint();
			// The 3D polyline is reduced to a 2D section; a null section stops the save before
			// anything is written.
			Polyline2d polyline2d=Polyline3dUtil.createPolyline2dSection(polyline3d0);
			if(polyline2d==null){
				ErrorLog.println("DXFSaveUtil::saveDxfFile2D null polyline2d");
				return false;
			}
			// The section is turned back into a 3D polyline at Z=0, which is used both for drawing
			// and for the bounds.
			polyline3d0=polyline2d.createPolyline3d(0.0);
			Rect3d bounds=new Rect3d();
			bounds.expand(polyline3d0);

			DXFData dxfData=new DXFData(bounds,fout.getName(),fout.getAbsolutePath());
			dxfData.addLayer("0",7,0);
			dxfData.addPolyline(polyline3d0,"0");

			// lowerLine
			Rect2d rect2d=new Rect2d();
			rect2d.expand(polyline2d);
			double x=rect2d.minX;
			// The reference sits two text heights below the section's lowest Y and is floored to
			// the pitch: minY 3 gives -7, which casts to -1 and is decremented to -2, putting the
			// line at -10; minY 23 gives 13, which casts to 2, putting the line at 10.
			double lowerY=rect2d.minY-TEXT_HEIGHT*2.0;
			int milliUnit=(int)(lowerY/DL_VALUE_PITCH);
			// step one pitch further down for negative values
			if(lowerY<0.0)milliUnit--;
			double lowerLineY=milliUnit*DL_VALUE_PITCH;
			String text1=LAYER_NEME_DL+"="+lowerLineY;
			double textX=x;
			double textY=lowerLineY;
			double lineX1=x+text1.length()*TEXT_HEIGHT;
			dxfData.addLine(x,lowerLineY,0.0,
							 lineX1,lowerLineY,0.0,
							 LAYER_NEME_DL);
			// The label sits just above the line, raised by a tenth of the text height, on the DL
			// layer.
			dxfData.addText(text1,
							 "STANDARD",
							 textX,
							 textY+TEXT_HEIGHT*0.1,
							 0.0,
							 TEXT_HEIGHT,
							 TEXT_HEIGHT,
							 0.0,
							 false,
							 LAYER_NEME_DL,
							 256);
			if(dxfData.writeToFile(dxfData.getFullName(),null,false,report)){
				report.reportSave(fout,"ポリライン数=1");
				return true;
			}else{
				return false;
			}
	}
	
	// Save as Line
	public static boolean saveDxfFile(
			double x0, double y0, double z0,
			double x1, double y1, double z1,
			File fout,
			Reportable report)
	{
		// The bounds are grown from both endpoints so that the file's extents cover the whole
		// segment.
		Rect3d bounds=new Rect3d();
		bounds.expand(x0,y0,z0);
		bounds.expand(x1,y1,z1);

		DXFData dxfData
		= new DXFData(bounds,fout.getName(),
					  fout.getAbsolutePath());
		dxfData.addLayer("0",7,0);
		dxfData.addLine(x0,y0,z0,
						 x1,y1,z1,
						 "0");
		
		if(dxfData.writeToFile(dxfData.getFullName(),null,false,report))
		{
			report.reportSave(fout,"ライン数=1");
			return true;
		}else{
			return false;
		}
	}
}
