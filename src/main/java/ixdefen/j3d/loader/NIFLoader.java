/*
 * Reads a NIF file with NIFReader, keeps the data, and builds a NIFScene from it. An optional
 * bounding box and sheet rectangle are added first. Then each non-deleted element is added from
 * the last to the first: type codes 1 and 61 become polylines, and 20 and 27 become symbols. Each
 * added element stores its LinesProxy and the scene. Once the scene group is compiled, updateDraw
 * applies the offset. setReportable must be called before the file load for the reader to get a
 * Reportable.
 */
package ixdefen.j3d.loader;

import java.io.FileNotFoundException;

import ixdefen.file.nif.NIFAnnotation;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFElem;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.nif.NIFReader;
import ixdefen.file.nif.NIFSymbol;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.java3d.loaders.Scene;
import org.jogamp.vecmath.Vector3d;

public class NIFLoader {
	/**
	 * Set by the file load even when the scene build then returns null, so getNifData still
	 * returns the read data.
	 */
	protected NIFData    keptNifData;
	protected Reportable reportable;

	public NIFData getNifData(){
		if(keptNifData == null){
			ErrorLog.println("NIFLoader::getNifData null keptNifData");
			return null;
		}
		return keptNifData;
	}

	public Scene load(String directory,
					String fileName,
					Vector3d offsetVector,
					double scale
					)
			throws FileNotFoundException,IncorrectFormatException,ParsingErrorException {

		NIFReader reader = new NIFReader();
		// reportable is whatever setReportable last stored, or null if it was never called.
		keptNifData = reader.readNifFile(directory,fileName,false,this.reportable);

		boolean    sheetRectFlag = true;
		boolean boundingBoxFlag  = true;
		// The file path always asks for both the sheet rectangle and the bounding box.
		return load(keptNifData,sheetRectFlag,boundingBoxFlag,offsetVector,scale);
	}

	/**
	 *  LinesProxy内に保存
	 */
	public NIFScene load(
				NIFData    nifData,
				boolean    sheetRectFlag,
				boolean boundingBoxFlag,
				Vector3d     offsetVector,
				double scale){

		Object[] nifArray = nifData.getElementArray();
		// A null element array yields null rather than an empty scene.
		if(nifArray == null){
			return null;
		}

		NIFScene scene = new NIFScene(scale);

		//--- 念のためバウンダリボックス
		Rect3d   boundingBox = null;
		Rect2d   sheetRect   = null;
		if(sheetRectFlag || boundingBoxFlag){
			boundingBox = (boundingBoxFlag)? nifData.getBoundingBox() : null;
			sheetRect   = (sheetRectFlag)? nifData.getSheetRect() : null;
			// Either value may be null when passed on. The boundary is added only if at least one
			// was requested and is present.
			if(boundingBox != null || sheetRect != null){
				scene.addBoundaryBox(boundingBox,sheetRect,offsetVector);
			}
		}

		Object    object;
		NIFElem   nifElem;
		NIFAnnotation annotation;
		NIFPolyline   polyline;
		NIFSymbol     symbol;
		LinesProxy    linesProxy;
		int typeCode,layerCode,dimension;
		// 後ろの要素から順に追加する
		for(int kk=nifArray.length -1; kk>=0; kk--){
			object  = nifArray[kk];
			// Every entry must be a NIFElem, or this cast throws.
			nifElem = (NIFElem)object;
			if(nifElem.isDeleted()){ continue; }
			typeCode  = nifElem.getTypeCode();
			layerCode = nifElem.getLayerCode();
			//--- 次元
			dimension = (nifElem.is3D())?
											3 : 2;
			switch(typeCode){
			case 1:
			case 61:

				// The type code decides the cast, so an element with code 1 or 61 must really be a
				// NIFPolyline.
				polyline = (NIFPolyline)nifArray[kk];
				linesProxy = scene.addPolyline(
							typeCode,
							layerCode,
							dimension,
							polyline.getCount(),
							polyline.getX(),
							polyline.getY(),
							polyline.getZ(),
							polyline.getUpShift()
							);
				polyline.setLinesProxy(linesProxy);
				polyline.setNifScene(scene);
				break;

			case 20:
				annotation = (NIFAnnotation)nifArray[kk];
				// Annotations (type 20) go through addSymbol like symbols (type 27), with their
				// own coordinates and shift.
				linesProxy = scene.addSymbol(
						typeCode,
						layerCode,
						dimension,
						annotation.getCoordX(),
						annotation.getCoordY(),
						annotation.getCoordZ(),
						annotation.getUpShift());
				annotation.setLinesProxy(linesProxy);
				annotation.setNifScene(scene);
				break;

			case 27:
				symbol = (NIFSymbol)nifArray[kk];
				double upShift = symbol.getUpShift();
				linesProxy = scene.addSymbol(
						typeCode,
						layerCode,
						dimension,
						symbol.getCoordX(),
						symbol.getCoordY(),
						symbol.getCoordZ(),
						upShift);
				symbol.setLinesProxy(linesProxy);
				symbol.setNifScene(scene);
				break;

			default:
				// An unknown type is logged and skipped, and the loop carries on with the next
				// element.
				ErrorLog.println("NIFLoader::load unknown typeCode=" + typeCode);
			}
		}

		// Compilation happens only after every element is added, and updateDraw runs after
		// compilation.
		scene.getSceneGroup().compile();
		scene.updateDraw(offsetVector);
		return scene;
	}

	public void setReportable(Reportable reportable){
		this.reportable = reportable;
	}

}//NIFLoader
