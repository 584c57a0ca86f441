/*
 * Copies DM elements into a target DMData, optionally adds drawing proxies for the copy to a
 * DMScene, and optionally records an undo pre-state. cloneTuple picks clonePoint, cloneDirection,
 * cloneAnnotation or cloneArc by runtime type, while clonePolyline is called directly. Each clone
 * method runs the same steps in the same order. It clones the source and points the copy at
 * dmData. It registers the copy with the source's date and precision kind. When scene is non-null,
 * it builds proxies using the application's offset vector. When geoStateEdit is non-null, it
 * stores the copy's state into the edit's pre-state.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Vector3d;

public class DMUtilClone{


	static DMTuple cloneTuple(
		DMTuple inTuple,
		DMData dmData,
		DMScene scene,
		GeoStateEdit geoStateEdit,
		AppMediator appMediator){

		// The first matching instanceof wins, so if one of these types extends another, the
		// earlier branch takes it.
		if (inTuple instanceof DMPoint) {

			return clonePoint(
				(DMPoint)inTuple,
				dmData,
				scene,
				geoStateEdit,
				appMediator);

		} else if (inTuple instanceof DMDirection) {

			return cloneDirection(
				(DMDirection)inTuple,
				dmData,
				scene,
				geoStateEdit,
				appMediator);

		} else if (inTuple instanceof DMAnnotation) {

			return cloneAnnotation(
				(DMAnnotation)inTuple,
				dmData,
				scene,
				geoStateEdit,
				appMediator);

		} else if (inTuple instanceof DMArc) {

			return cloneArc(
				(DMArc)inTuple,
				dmData,
				scene,
				geoStateEdit,
				appMediator);

		} else {

			// A null inTuple fails every instanceof test and reaches this line, where toString()
			// throws NullPointerException.
			ErrorLog.println(
				"DMUtilClone::cloneTuple not yet supprt "
				+ inTuple.toString());

			return null;
		}
	}


	static DMPolyline clonePolyline(
		DMPolyline inDMPolyline,
		DMData	   dmData,
		DMScene	   scene,
		GeoStateEdit geoStateEdit,
		AppMediator appMediator
		){

		// The copy must be attached to dmData before addElement, so that it refers to the data set
		// it is being added to, which may differ from the source's.
		DMPolyline dmPolyline = (DMPolyline)inDMPolyline.clone();
		dmPolyline.setDmData(dmData);
		// The date and precision kind are read from the source, so the copy is registered with the
		// same values as the original.
		dmData.addElement(
			dmPolyline,
			inDMPolyline.getDateGet(),
			inDMPolyline.getPreciseKind0());

		if(scene != null){
			// appMediator is only used inside this branch, so callers that pass a null scene may
			// also pass a null appMediator.
			Vector3d offset = appMediator.getOffsetVector();
			dmPolyline.getSceneType();
			boolean hiddenLine = (dmPolyline.getHiddenKind() != 0);
			DMColorTable dmColorTable = dmData.getDmColorTable();
			int count = dmPolyline.getCount();

			// The proxy is built with an up shift of 0, whereas cloneArc and cloneDirection pass
			// the element's getUpShift(). The dimension argument is 3 for 3D elements and 2
			// otherwise.
			dmPolyline.setLinesProxy(
				scene.addPolyline(
					count,
					dmPolyline.getX(),
					dmPolyline.getY(),
					dmPolyline.getZ(),
					0,
					dmPolyline.getClassCode(),
					dmPolyline.is3D() ? 3 : 2,
					hiddenLine,
					dmColorTable,
					offset));

			// The scene is set only after the proxy exists, so a clone made with a null scene has
			// no proxy and no scene set.
			dmPolyline.setDmScene(scene);
		}
		if(geoStateEdit != null){
			// store the state as deleted so that undo removes the clone
			dmPolyline.setDeleted(true);
			dmPolyline.storeState(geoStateEdit.getPreState());
			dmPolyline.setDeleted(false);
		}
		return dmPolyline;
	}


	static DMPoint clonePoint(
		DMPoint  inDMPoint,
		DMData	 dmData,
		DMScene	 scene,
		GeoStateEdit geoStateEdit,
		AppMediator appMediator
		){

		DMPoint dmPoint = (DMPoint)inDMPoint.clone();
		dmPoint.setDmData(dmData);
		dmData.addElement(
			dmPoint,
			inDMPoint.getDateGet(),
			inDMPoint.getPreciseKind0()
			);

		if(scene != null){
			Vector3d offset = appMediator.getOffsetVector();
			int is3D = (dmPoint.is3D() ? 3 : 2);
			DMColorTable dmColorTable = dmData.getDmColorTable();

			// The point is drawn twice: a marker built here through addPoint, and below an
			// optional symbol built from polylines.
			dmPoint.setLinesProxy(scene.addPoint(
				dmPoint.getCoordX(),
				dmPoint.getCoordY(),
				dmPoint.getCoordZ(),
				0,
				dmPoint.getClassCode(),
				is3D,
				dmColorTable,
				offset));

			Polyline3d[] symbolPolyline3D = dmPoint.getSymbolPolyline3D();

			// A symbol proxy is created only when the point has symbol polylines; otherwise the
			// proxy is left unset.
			if(symbolPolyline3D != null){
				dmPoint.setSymbolProxy(scene.addSymbol(
					symbolPolyline3D,
					dmPoint.getClassCode(),
					is3D,
					dmColorTable));
			}
			dmPoint.setDmScene(scene);
		}
		if(geoStateEdit != null){
			// This is the same deleted-then-restored order as in clonePolyline; the flag is back
			// to false before the copy is returned.
			dmPoint.setDeleted(true);
			dmPoint.storeState(geoStateEdit.getPreState());
			dmPoint.setDeleted(false);
		}
		return dmPoint;
	}


	static DMDirection cloneDirection(
		DMDirection  inDMDirection,
		DMData	 dmData,
		DMScene	 scene,
		GeoStateEdit geoStateEdit,
		AppMediator appMediator
		){

		DMDirection dmDirection = (DMDirection)inDMDirection.clone();
		dmDirection.setDmData(dmData);
		dmData.addElement(
			dmDirection,
			inDMDirection.getDateGet(),
			inDMDirection.getPreciseKind0()
			);

		if(scene != null){
			Vector3d offset = appMediator.getOffsetVector();
			int is3D = (dmDirection.is3D() ? 3 : 2);
			DMColorTable dmColorTable = dmData.getDmColorTable();

			// A direction is drawn through addPoint like a point, but it is lifted by its own up
			// shift instead of 0.
			dmDirection.setLinesProxy(scene.addPoint(
				dmDirection.getCoordX(),
				dmDirection.getCoordY(),
				dmDirection.getCoordZ(),
				dmDirection.getUpShift(),
				dmDirection.getClassCode(),
				is3D,
				dmColorTable,
				offset));

			Polyline3d[] symbolPolyline3D
				= dmDirection.getSymbolPolylines(true);

			if(symbolPolyline3D != null){
				dmDirection.setSymbolProxy(scene.addSymbol(
					symbolPolyline3D,
					dmDirection.getClassCode(),
					is3D,
					dmColorTable));
			}
			dmDirection.setDmScene(scene);
		}
		if(geoStateEdit != null){
			dmDirection.setDeleted(true);
			dmDirection.storeState(geoStateEdit.getPreState());
			dmDirection.setDeleted(false);
		}
		return dmDirection;
	}


	static DMAnnotation cloneAnnotation(
		DMAnnotation  inDMAnnotation,
		DMData		 dmData,
		DMScene		 scene,
		GeoStateEdit geoStateEdit,
		AppMediator appMediator
		){

		DMAnnotation dmAnnotation = (DMAnnotation)inDMAnnotation.clone();
		dmAnnotation.setDmData(dmData);
		dmData.addElement(
			dmAnnotation,
			inDMAnnotation.getDateGet(),
			inDMAnnotation.getPreciseKind0()
			);

		if(scene != null){
			Vector3d offset = appMediator.getOffsetVector();
			// addAnnotation takes a list, so the single copy is wrapped in a one-element list. No
			// proxy or scene is set on the annotation here.
			ArrayList annotationList = new ArrayList(1);
			annotationList.add(dmAnnotation);
			scene.addAnnotation(
				annotationList,
				18,
				null,
				offset);
		}
		if(geoStateEdit != null){
			dmAnnotation.setDeleted(true);
			dmAnnotation.storeState(geoStateEdit.getPreState());
			dmAnnotation.setDeleted(false);
		}
		return dmAnnotation;
	}


	static DMArc cloneArc(
		DMArc		 inDMArc,
		DMData		 dmData,
		DMScene		 scene,
		GeoStateEdit geoStateEdit,
		AppMediator appMediator
		){

		DMArc dmArc = (DMArc)inDMArc.clone();
		dmArc.setDmData(dmData);
		dmData.addElement(
			dmArc,
			inDMArc.getDateGet(),
			inDMArc.getPreciseKind0()
			);

		if(scene != null){
			Vector3d offset = appMediator.getOffsetVector();
			// An arc is drawn as its approximating polyline. The count and the coordinate arrays
			// all come from that polyline, and the result goes into the arc-specific proxy setter.
			Polyline3d approxPolyline = dmArc.getApproxPolyline();
			int count = approxPolyline.size();
			double[] px = approxPolyline.getX();
			double[] py = approxPolyline.getY();
			double[] pz = approxPolyline.getZ();
			boolean hiddenLine = (dmArc.getHiddenKind() != 0);
			DMColorTable dmColorTable = dmData.getDmColorTable();

			dmArc.setLinesProxyArc(
				scene.addPolyline(
					count,
					px,
					py,
					pz,
					dmArc.getUpShift(),
					dmArc.getClassCode(),
					dmArc.is3D() ? 3 : 2,
					hiddenLine,
					dmColorTable,
					offset));

			dmArc.setDmScene(scene);
		}
		if(geoStateEdit != null){

			// Same undo pattern as the other clones: the pre-state records the copy as deleted.
			dmArc.setDeleted(true);
			dmArc.storeState(geoStateEdit.getPreState());
			dmArc.setDeleted(false);
		}
		return dmArc;
	}

}//public class DMUtilClone{
