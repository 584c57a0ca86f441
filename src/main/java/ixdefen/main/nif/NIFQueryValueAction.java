/*
 * Lists NIF2 features already loaded in the application that match user-chosen files, layer codes,
 * key codes, line types and feature kinds, and adds each match to a check list with a position, an
 * optional outline and an optional fill colour. processDialog offers the loaded files by name with
 * their feature counts, and processFileName fills the dialog's three attribute value lists from
 * whichever files are selected. process00 then passes every element of each chosen file through
 * the filters in process02 and records each match through process03. The consecutiveChecked
 * counter is shared by all files in one run, so matches are numbered in one sequence.
 */
package ixdefen.main.nif;

import java.awt.Color;

import ixdefen.check.TextPlacing;
import ixdefen.file.nif.NIFAnnotation;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFDataUtil;
import ixdefen.file.nif.NIFElem;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.nif.NIFSymbol;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

public class NIFQueryValueAction extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;
	
	public static final String MENU_NAME =
		"NIF2 地物リストアップ";
	
	/**
	 * Built on first use with a reference back to this action, then reused; processFileName does
	 * nothing until it exists.
	 */
	private NIFQueryValueDialog nifQueryValueDialog;
	
	public NIFQueryValueAction(AppMediator appMediator0) {
		super(MENU_NAME, appMediator0);	
	}
	
	/***************************************************************************
	NIF2 地物リストアップ
	***************************************************************************/
	public boolean processDialog() {
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();
		NIFData[] nifDataArray = appMediator.getNifDataArray();
		// Without loaded NIF data a message dialog is shown and the run stops.
		if(nifDataArray == null) {
			OkHelpDialog.showDialog(MENU_NAME,
				"NIF2(.dat)がありません",
				"NIFQueryValueDialog",
				landFrame);
			return false;
		}
		// Both arrays share indices with the loaded data array, so the selection indices the
		// dialog returns address it directly; the second adds the element count to each label,
		// e.g. "a.dat (地物数=120)".
		String[] fileName   = new String[nifDataArray.length];
		String[] fileNameAp = new String[nifDataArray.length];
		for(int ii=0; ii<nifDataArray.length; ii++) {
			fileName[ii]   = nifDataArray[ii].getFileName();
			fileNameAp[ii] = nifDataArray[ii].getFileName()
				+ " (地物数=" + nifDataArray[ii].getElementCount() + ")";
		}
		if(nifQueryValueDialog == null) {
			nifQueryValueDialog =
				new NIFQueryValueDialog(MENU_NAME, this, appMediator);
			nifQueryValueDialog.initialize(fileName, fileNameAp);
			nifQueryValueDialog.pack();
			nifQueryValueDialog.setLocationToCenter(landFrame);
		} else {
			nifQueryValueDialog.initialize(fileName, fileNameAp);
		}
		nifQueryValueDialog.setVisible(true);
		if(!nifQueryValueDialog.isOK()) return false;
		appMediator.messageToStatusbar(null);
		return true;
	}
	
	/***************************************************************************
	NIF2 地物リストアップ
	***************************************************************************/
	public boolean process00(
			CheckInfo checkInfo0, CheckInfo checkInfo1,
			GeoStateEdit geoStateEdit) {
		process01(checkInfo0, checkInfo1, geoStateEdit);
		return true;
	}
	
	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, GeoStateEdit geoStateEdit) {
		int[] indexFileName = nifQueryValueDialog.getIndexFileName();
		if(indexFileName == null) {
			Chk.wrt("NIFQueryValueAction::process2 indexFileName=" + indexFileName);
			return;
		}
		
		NIFData[] nifData0 = appMediator.getNifDataArray();						//アプリケーションからNIFデータ配列を取得
		if(nifData0 == null) {
			Chk.wrt("NIFQueryValueAction::process2 null nifData0");
			return;
		}
		
		// Keeps only the selected files, in selection order.
		NIFData[] nifData = new NIFData[indexFileName.length];
		for(int ii=0; ii<indexFileName.length; ii++) {
			nifData[ii] = nifData0[indexFileName[ii]];
		}
		
		// These indices are only logged; the filters themselves are the selected values that
		// process02 reads.
		int indexLayerCode = -1;
		if(nifQueryValueDialog.isLayerCode()) indexLayerCode = nifQueryValueDialog.getIndexAttrName(0);
		int indexKeyCode = -1;
		if(nifQueryValueDialog.isKeyCode()) indexKeyCode = nifQueryValueDialog.getIndexAttrName(1);
		int indexLineType = -1;
		if(nifQueryValueDialog.isLineType()) indexLineType = nifQueryValueDialog.getIndexAttrName(2);
		
		Chk.wrt("NIFQueryValueAction::process01 indexLayerCode=" + indexLayerCode);
		Chk.wrt("NIFQueryValueAction::process01 indexKeyCode=" + indexKeyCode);
		Chk.wrt("NIFQueryValueAction::process01 indexLineType=" + indexLineType);
		
		// Reset once per run rather than per file, so numbering continues across files.
		consecutiveChecked = 0;
		for(int ii=0; ii<nifData.length; ii++) {
			// Only the position and the file name are shown, e.g. "2 / b.dat"; measureCountAll and
			// measureCountCurrent are set per file inside process02.
			measureString0 = (ii+1) + " / " + nifData[ii].getFileName();
			process02(nifData[ii], checkInfo0);
		}
	}
	
	private void process02(NIFData nifData, CheckInfo checkInfo0) {
		Chk.wrt("NIFQueryValueAction::process02 nifData = " + nifData.getFileName());
		
		int[] selectedLayerCode = null;
		int[] selectedKeyCode   = null;
		int[] selectedLineType = null;
		
		// A filter array stays null when its attribute option is off, and a null filter does not
		// restrict the listing.
		if(nifQueryValueDialog.isLayerCode())
			selectedLayerCode = nifQueryValueDialog.getSelectedLayerCode();
		if(nifQueryValueDialog.isKeyCode())
			selectedKeyCode = nifQueryValueDialog.getSelectedKeyCode();
		if(nifQueryValueDialog.isLineType())
			selectedLineType = nifQueryValueDialog.getSelectedLineType();
		
		
		if(selectedLayerCode != null) {
			for(int ii=0; ii<selectedLayerCode.length; ii++) {
				Chk.wrt("NIFQueryValueAction::process02 selectedLayerCode ii=" + ii
						+ " layerCode=" + selectedLayerCode[ii]);
			}
		}
		if(selectedKeyCode != null) {
			for(int ii=0; ii<selectedKeyCode.length; ii++) {
				Chk.wrt("NIFQueryValueAction::process02 selectedKeyCode ii=" + ii
						+ " layerCode=" + selectedKeyCode[ii]);
			}
		}
		if(selectedLineType != null) {
			for(int ii=0; ii<selectedLineType.length; ii++) {
				Chk.wrt("NIFQueryValueAction::process02 selectedLineType ii=" + ii
						+ " layerCode=" + selectedLineType[ii]);
			}
		}
		
		NIFElem[] nifElem = nifData.getNifElem();
		// A file without elements adds nothing.
		if(nifElem == null || nifElem.length == 0) return;
		measureCountAll = nifElem.length;
		for(int ii=0; ii<nifElem.length; ii++) {
			measureCountCurrent = ii;
			
			// An element must match one value in every active filter; with layers {10, 20} and
			// line types {1}, an element on layer 20 with line type 2 is skipped.
			if(selectedLayerCode != null) {
				int layerCode = nifElem[ii].getLayerCode();
				boolean ok = false;
				for(int jj=0; jj<selectedLayerCode.length; jj++) {
					if(layerCode == selectedLayerCode[jj]) {
						ok = true;
						break;
					}
				}
				if(!ok) continue;
			}
			
			if(selectedKeyCode != null) {
				// The long key code is compared against the int selections by widening each
				// selection.
				long keyCode = nifElem[ii].getKeyCode();
				boolean ok = false;
				for(int jj=0; jj<selectedKeyCode.length; jj++) {
					if(keyCode == selectedKeyCode[jj]) {
						ok = true;
						break;
					}
				}
				if(!ok) continue;
			}
			
			if(selectedLineType != null) {
				int lineType = nifElem[ii].getLineType();
				boolean ok = false;
				for(int jj=0; jj<selectedLineType.length; jj++) {
					if(lineType == selectedLineType[jj]) {
						ok = true;
						break;
					}
				}
				if(!ok) continue;
			}
			
			// Once one enabled kind matches, the later checks are skipped; a polyline falls under
			// either the polygon or the polyline target depending on isPolygon, never both.
			boolean ok0 = false;
			
			if(!ok0 &&
					nifQueryValueDialog.isTargetPolygon() &&
					nifElem[ii] instanceof NIFPolyline &&
					((NIFPolyline)nifElem[ii]).isPolygon()) {
				ok0 = true;
			}
			if(!ok0 &&
					nifQueryValueDialog.isTargetPolyline() &&
					nifElem[ii] instanceof NIFPolyline &&
					!((NIFPolyline)nifElem[ii]).isPolygon()) {
				ok0 = true;
			}
			if(!ok0 &&
					nifQueryValueDialog.isTargetSymbol() &&
					nifElem[ii] instanceof NIFSymbol) {
				ok0 = true;
			}
			if(!ok0 &&
					nifQueryValueDialog.isTargetAnnotation() &&
					nifElem[ii] instanceof NIFAnnotation) {
				ok0 = true;
			}
			if(ok0) process03(nifData.getFileName(), nifElem[ii], checkInfo0);
		}
	}
	
	private void process03(String fileName, NIFElem nifElem,
			CheckInfo checkInfo0) {
		// Common prefix naming the file and the element's layer, key code and line type.
		String commentStart = fileName
			+ " レイヤ=" + nifElem.getLayerCode()
			+ " キーコード=" + nifElem.getKeyCode()
			+ " ラインタイプ=" + nifElem.getLineType()
			;
		// Incremented before adding, so the first match in a run gets number 1.
		consecutiveChecked++;
		if(nifElem instanceof NIFPolyline) {
			NIFPolyline nifPolyline = (NIFPolyline)nifElem;
			String comment = commentStart + " ";
			comment = comment +
				((nifPolyline.isPolygon()) ? "ポリゴン" : "ポリライン");
			Point3d pointCheck = null;
			// Polygons with the centre option get an inside point; if that yields null, and for
			// plain polylines, the first vertex is used instead.
			if(nifPolyline.isPolygon() && nifQueryValueDialog.isShowCenter()) {
				pointCheck = TextPlacing.getInsidePoint(
					nifPolyline.getCount(),
					nifPolyline.getX(),
					nifPolyline.getY(),
					nifPolyline.getZ());
			}
			if(pointCheck == null) {
				pointCheck = nifPolyline.getFirstPoint();
			}
			Polyline3d polyline3dCheck = null;
			// The outline is attached only when requested, for polygons and polylines alike.
			if(nifQueryValueDialog.isShowOutline()) {
				polyline3dCheck = nifPolyline.createPolyline3d();
			}
			Color fillColor = null;
			// Fill colour applies only to polygons; polylines always pass null.
			if(nifPolyline.isPolygon() && nifQueryValueDialog.isFillPolygon()) {
				fillColor = nifQueryValueDialog.getFillPolygonBackground();
			}
			checkInfo0.addInfo(consecutiveChecked, comment, nifPolyline,
				pointCheck, polyline3dCheck, fillColor);
		} else
		if(nifElem instanceof NIFSymbol) {
			NIFSymbol nifSymbol = (NIFSymbol)nifElem;
			String comment = commentStart;
			comment = comment + " シンボル";
			// Symbols and annotations are marked at their own coordinate and carry no outline or
			// fill.
			Point3d pointCheck = new Point3d(
				nifSymbol.getCoordX(), nifSymbol.getCoordY(), nifSymbol.getCoordZ());
			checkInfo0.addInfo(consecutiveChecked, comment, nifSymbol, pointCheck);
		} else
		if(nifElem instanceof NIFAnnotation) {
			NIFAnnotation nifAnnotation = (NIFAnnotation)nifElem;
			String comment = commentStart;
			comment = comment + " 注記 " + nifAnnotation.getAnnotation();
			Point3d pointCheck = new Point3d(
				nifAnnotation.getCoordX(), nifAnnotation.getCoordY(), nifAnnotation.getCoordZ());
			checkInfo0.addInfo(consecutiveChecked, comment, nifAnnotation, pointCheck);
		} else {
			ErrorLog.println("NIFQueryValueAciton::process03 unknown");
		}
	}
	
	/**
	 * Refills the layer code, key code and line type lists with the values found in the currently
	 * selected files, using dialog slots 0, 1 and 2, the same slots that getIndexAttrName reads; a
	 * missing or empty selection leaves the lists unchanged.
	 */
	void processFileName() {
		if(nifQueryValueDialog == null) {
			Chk.wrt("NIFQueryValueAction::processFileName null nifQueryValueDialog");
			return;
		}
		
		int[] indexFileName = nifQueryValueDialog.getIndexFileName();				//ファイル名リストの選択配列取得
		if(indexFileName == null) return;
		if(indexFileName.length == 0) return;
		
		NIFData[] nifData0 = appMediator.getNifDataArray();						//アプリケーションからNIFデータ配列を取得
		if(nifData0 == null) {
			Chk.wrt("NIFQueryValueAction::processFileName null nifDataArray");
			return;
		}
		
		NIFData[] nifData1 = new NIFData[indexFileName.length];
		for(int ii=0; ii<indexFileName.length; ii++) {
			nifData1[ii] = nifData0[indexFileName[ii]];								//属性リスト作成用NIFデータ作成
		}
		
		int[]  layerCode = NIFDataUtil.listupLayerCode(nifData1);
		long[] keyCode   = NIFDataUtil.listupKeyCode(nifData1);
		int[]  lineType   = NIFDataUtil.listupLineType(nifData1);
		// Each value list is turned into strings before it is handed to the dialog.
		String[] layerCode0 = new String[layerCode.length];
		for(int ii=0; ii<layerCode.length; ii++) {
			layerCode0[ii] = Integer.toString(layerCode[ii]);
		}
		nifQueryValueDialog.setAttrValue(0, layerCode0);
		String[] keyCode0 = new String[keyCode.length];
		for(int ii=0; ii<keyCode.length; ii++) {
			keyCode0[ii] = Long.toString(keyCode[ii]);
		}
		nifQueryValueDialog.setAttrValue(1, keyCode0);
		String[] lineType0 = new String[lineType.length];
		for(int ii=0; ii<lineType.length; ii++) {
			lineType0[ii] = Integer.toString(lineType[ii]);
		}
		nifQueryValueDialog.setAttrValue(2, lineType0);
	}
}
