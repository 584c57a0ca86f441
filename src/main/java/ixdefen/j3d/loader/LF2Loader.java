/*
 * Builds an LF2Scene from LF2Data by adding, in a fixed order, the bounding box, the TCP points,
 * the field outlines, the map records and the line records, and then calling updateDraw once.
 * Records marked deleted are skipped. Every field and record that is added gets a reference back
 * to the scene, and map and line records also keep the LinesProxy that draws them. The
 * reader-based load starts from a new LF2Data each time and keeps it in keptSimData for
 * getSimData.
 */
package ixdefen.j3d.loader;

import java.io.FileNotFoundException;
import java.io.LineNumberReader;
import java.util.ArrayList;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2LinRec;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.lf2.LF2Reader;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.java3d.loaders.Scene;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class LF2Loader extends BasicLoader {

	/**
	 * Set only by the reader-based load. Until that load has run, getSimData logs a message and
	 * returns null.
	 */
	protected LF2Data keptSimData;

	//-----------------------------
	// Getters
	//-----------------------------
	public LF2Data getSimData() {
		if(keptSimData == null){
			ErrorLog.println("LF2Loader::getSimData null keptSimData");
			return null;
		}
		return keptSimData;
	}

	protected Scene load(LineNumberReader reader)
			throws FileNotFoundException,IncorrectFormatException,ParsingErrorException {
		// Each call replaces the previously kept data, so getSimData always reflects the most
		// recent load.
		keptSimData = new LF2Data();
		new LF2Reader();
		ErrorLog.println("LF2Reader::load not yet complete implement");

		// The offset is null here, so the two-argument load logs its offset message and passes
		// null to every add call.
		Scene scene = load(keptSimData,null);

		return scene;
	}

	public LF2Scene load(LF2Data lf2Data,Vector3d offsetVector){

		// A null offset is only logged, not rejected, and it is handed on unchanged to the scene.
		if(offsetVector == null){
			ErrorLog.println("LF2Loader::load not yet offsetVector");
		}
		LF2Scene scene = new LF2Scene();
		Rect3d boundBox = lf2Data.getBoundingBox();
		scene.addBoundaryBox(boundBox,offsetVector);

		//--- TCP
		ArrayList tcpList = lf2Data.getTcpList();
		// The TCP list is null-checked, but the field, map and line lists are read without a
		// check, so they must be non-null.
		if(tcpList != null){ scene.addPoints(tcpList,offsetVector); }

		// Fields are added before map records, and map records before line records, so each group
		// is added to the scene after the one before it.
		setField(lf2Data,scene,offsetVector);
		setMapRec(lf2Data,scene,offsetVector);
		setLinRec(lf2Data,scene,offsetVector);

		// updateDraw runs once, after every element has been added.
		scene.updateDraw(offsetVector);

		return scene;
	}

	//-----------------------------
	// setField
	//-----------------------------
	private void setField(LF2Data lf2Data,
						LF2Scene   lf2Scene,
						Vector3d     offsetVector){
		/* 引数
		   LF2Scene lf2Scene        LF2シーン
		   Vector3d    offsetVector   セット済座標系とLF2座標系のオフセット
		*/

		ArrayList polyList = lf2Data.getFieldList();
		int size = polyList.size();
		// An empty main field list returns before the big and small lists are read, so those are
		// not added even when they hold entries.
		if(size == 0){ return; }

		LF2Field lf2Field;

		for(int kk=0; kk<size; kk++){
			lf2Field = (LF2Field)polyList.get(kk);
			// 削除フィールド
			if(lf2Field.isDeleted()){ continue; }
			// The third argument is a per-list type code: 4 for main fields, 5 for big and 6 for
			// small.
			lf2Scene.addField(lf2Field.getPointCoord(),
						4,offsetVector);
			lf2Field.setLf2Scene(lf2Scene);
		}

		//--- 大きなフィールド
		polyList = lf2Data.getBigList();
		size = polyList.size();
		// The big list has no empty check, so an empty list simply skips the loop.
		for(int kk=0; kk<size; kk++){
			lf2Field = (LF2Field)polyList.get(kk);
			if(lf2Field.isDeleted()){ continue; }
			lf2Scene.addField(lf2Field.getPointCoord(),
							5,offsetVector);
			lf2Field.setLf2Scene(lf2Scene);
		}

		//--- 小さなフィールド
		polyList = lf2Data.getSmallList();
		size = polyList.size();
		for(int kk=0; kk<size; kk++){
			lf2Field = (LF2Field)polyList.get(kk);
			if(lf2Field.isDeleted()){ continue; }
			lf2Scene.addField(lf2Field.getPointCoord(),
							6,offsetVector);
			lf2Field.setLf2Scene(lf2Scene);
		}
	}

	//-----------------------------
	// setFieldName
	//-----------------------------
	protected void setFieldName(LF2Data lf2Data,
							LF2Scene   lf2Scene,
							Vector3d     offsetVector){

		// pointBegin is filled by getPlaceNamePosition as an output argument and reused for every
		// field.
		Point3d pointBegin = new Point3d();
		ArrayList polyList = lf2Data.getFieldList();
		int size = polyList.size();
		if(size == 0){ return; }
		LF2Field lf2Field;

		double[] yenPoint;
		lf2Data.getPntList();

		for(int kk=0; kk<size; kk++){
			lf2Field = (LF2Field)polyList.get(kk);
			//--- 削除フィールド
			if(lf2Field.isDeleted()){ continue; }
			yenPoint = lf2Field.getPlaceNamePosition(2.5,1.75,pointBegin);
			// A field whose getPlaceNamePosition returns null gets neither a name text nor a
			// rectangle.
			if(yenPoint != null){
				// The text goes at the position written into pointBegin. The 2.5D argument equals
				// the first value given to getPlaceNamePosition.
				lf2Scene.addText(lf2Field.getPlaceName(),
								pointBegin.x,pointBegin.y,pointBegin.z,0.0D,2.5D, offsetVector);
				lf2Scene.addRect(yenPoint,offsetVector);
			}
		}
	}

	//-----------------------------
	// setMapRec
	//-----------------------------
	private void setMapRec(LF2Data lf2Data,
						LF2Scene   lf2Scene,
						Vector3d     offsetVector){
		/* 引数
		   LF2Scene lf2Scene        地図シーン
		   Vector3d    offsetVector   セット済座標系とLF2座標系のオフセット
		*/
		ArrayList polyList = lf2Data.getMapList();
		int size = polyList.size();
		if(size == 0){ return; }

		LF2MapRec lf2Rec;
		Polyline3d polyline3d;
		LinesProxy linesProxy;

		// Map records use type code 13, are drawn as 2D and have no upward shift.
		int typeCode = 13;
		int dimension = 2;
		double upShift = 0.0D;

		for(int kk=0; kk<size; kk++){
			lf2Rec = (LF2MapRec)polyList.get(kk);
			if(lf2Rec.isDeleted()){ continue; }  //削除フィールド
			polyline3d = lf2Rec.getPolyline3d();
			linesProxy = lf2Scene.addPolyline(
						typeCode,
						polyline3d.size(),
						polyline3d.getX(),
						polyline3d.getY(),
						polyline3d.getZ(),
						upShift,
						dimension,
						offsetVector);
			lf2Rec.setLf2Scene(lf2Scene);
			// Storing the proxy lets the record reach the lines drawn for it after loading.
			lf2Rec.setLinesProxy(linesProxy);
		}
	}

	//-----------------------------
	// setLinRec
	//-----------------------------
	private void setLinRec(LF2Data lf2Data,
						LF2Scene   lf2Scene,
						Vector3d     offsetVector){
		/* 引数
		   LF2Scene lf2Scene        地図シーン
		   Vector3d    offsetVector   セット済座標系とLF2座標系のオフセット
		*/
		ArrayList polyList = lf2Data.getLinList();
		int size = polyList.size();
		if(size == 0){ return; } //描画対象はなし

		LF2LinRec lf2Rec;
		Polyline3d polyline3d;
		LinesProxy linesProxy;

		// Same as setMapRec apart from type code 14, which keeps line records apart from map
		// records in the scene.
		int typeCode = 14;
		int dimension = 2;
		double upShift = 0.0D;

		for(int kk=0; kk<size; kk++){
			lf2Rec = (LF2LinRec)polyList.get(kk);
			if(lf2Rec.isDeleted()){ continue; }  // 削除ライン
			polyline3d = lf2Rec.getPolyline3d();
			linesProxy = lf2Scene.addPolyline(
					typeCode,
					polyline3d.size(),
					polyline3d.getX(),
					polyline3d.getY(),
					polyline3d.getZ(),
					upShift,
					dimension,
					offsetVector);
			lf2Rec.setLf2Scene(lf2Scene);
			lf2Rec.setLinesProxy(linesProxy);
		}
	}

}//LF2Loader
