/*
 * Converts one or more DM data sets into a single DXFData. createDxfData first merges the bounding
 * boxes of all inputs. It then runs process0 and addSheet for each input in turn: process0 turns
 * every element into a DXF entity on a layer named by getLayerName and picks a line type from the
 * DM2DXFLineTable the first time a layer is met. addSheet draws the sheet outline. When asked,
 * setHiddenToUnvisible runs last over every layer collected, and missing-symbol warnings go to the
 * Reportable per input.
 */
package ixdefen.file.dm;

import java.text.DecimalFormat;

import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class DM2DXFConvert {

	/**
	 * Layer naming schemes used by getLayerName; they decide how many code digits make up each
	 * layer name.
	 */
	public static final int LAYER_TYPE_FULL = 0;
	public static final int LAYER_TYPE_6 = 1;

	public static final int LAYER_TYPE_CODE = 2;

	public static final int LAYER_TYPE_BIG = 3;

	public static final int LAYER_TYPE_ZERO = 4;

	/**
	 * Divisors applied to the map-level symbol scale: none, 2.5 and 5.0.
	 */
	public static final int SYMBOL_SIZE_RATIO_1_PER_10 = 0;
	public static final int SYMBOL_SIZE_RATIO_1_PER_25 = 1;
	public static final int SYMBOL_SIZE_RATIO_1_PER_50 = 2;

	/**
	 * Elevation given to 2D elements when undefElevationIs0 is false, and the value the combined
	 * box's minZ is lowered to.
	 */
	private static final double UNDEF_ELEV = -999.0;

	/**
	 * Zero-padding formats for 1, 2 and 4 digits; wider values are written in full, not cut.
	 */
	private static final DecimalFormat format1 = new DecimalFormat("0");
	private static final DecimalFormat format2 = new DecimalFormat("00");
	private static final DecimalFormat format4 = new DecimalFormat("0000");

	/**
	 * Returns null after logging when dmDatas is null or empty; otherwise all inputs share one
	 * DXFData, so layers, styles and line types set by an earlier input are reused by later ones.
	 */
	public DXFData createDxfData(DMData[] dmDatas,
				     int layerType,
				     boolean makeSymbolInsert4point,
				     boolean makeSymbolInsert4direction,
				     boolean undefElevationIs0,
				     boolean[] group2codeFormatFlag,
				     String[][] symbolName,
				     int symbolSizeRatio,
				     DXFColorTable dxfColorTable,
				     DM2DXFLineTable dm2DxfLineTable,
				     boolean addDmStyle,
				     int encoding,
				     String sheetLayerName,
				     boolean setNegativeFor7th6,
				     Reportable reportable){
		if(dmDatas == null || dmDatas.length == 0){
			ErrorLog.println("DM2DXFConvert::createDxfData null dmData");
			return null;
		}

		// The merged box grows on a clone, not on the object returned by the first input's
		// getBoundingBox.
		Rect3d box = (Rect3d)dmDatas[0].getBoundingBox().clone();

		for(int i=1; i<dmDatas.length; i++){
			box.expand(dmDatas[i].getBoundingBox());
		}

		//boxのminZが-999.0より大きいとき、-999.0に置き換えます。
		if(box.minZ > UNDEF_ELEV){
			box.minZ = UNDEF_ELEV;
		}

		// Because minZ was lowered to UNDEF_ELEV, 2D elements written at that elevation stay
		// inside the extents passed here.
		DXFData dxfData = new DXFData(box, null, null);

		// With LAYER_TYPE_ZERO every element lands on layer "0", so that layer is created up front
		// with color 7.
		if(layerType == LAYER_TYPE_ZERO){
			dxfData.addLayer("0", 7, 0);
		}

		for(int i=0; i<dmDatas.length; i++){

			process0(dmDatas[i], layerType, makeSymbolInsert4point, makeSymbolInsert4direction, undefElevationIs0, group2codeFormatFlag, symbolName, symbolSizeRatio, dxfColorTable, dm2DxfLineTable, addDmStyle, encoding, dxfData, reportable);

			addSheet(dmDatas[i], dxfColorTable, sheetLayerName, dxfData);
		}

		// Runs after every input, so it sees all layers that any input created.
		if(setNegativeFor7th6)
			setHiddenToUnvisible(dxfData, reportable);

		return dxfData;
	}

	/**
	 * Emits one DXF entity per element of a single data set. The encoding argument arrives here as
	 * fontSaveType. Symbols that cannot be found are replaced by plain points or lines and counted
	 * per class code for the warnings at the end.
	 */
	private void process0(DMData dmData,
			      int layerType,
			      boolean makeSymbolInsert4point,
			      boolean makeSymbolInsert4direction,
			      boolean undefElevationIs0,
			      boolean[] group2codeFormatFlag,
			      String[][] symbolName,
			      int symbolSizeRatio,
			      DXFColorTable dxfColorTable,
			      DM2DXFLineTable dm2DxfLineTable,
			      boolean addDmStyle,
			      int fontSaveType,
			      DXFData dxfData,
			      Reportable reportable){

		// Counts are indexed directly by class code.
		int[] point_symbol_missing = new int[10000];
		int[] direction_symbol_missing = new int[10000];

		// Example: map level 500 gives 0.5, which becomes 0.2 at 1/25 and 0.1 at 1/50; an unknown
		// ratio is logged and keeps the 1/10 scale.
		double symbolScale = dmData.getMapLevel() / 1000.0;

		switch(symbolSizeRatio){
		case SYMBOL_SIZE_RATIO_1_PER_10:
			//何もしません。
			break;
		case SYMBOL_SIZE_RATIO_1_PER_25:
			symbolScale = symbolScale / 2.5;
			break;
		case SYMBOL_SIZE_RATIO_1_PER_50:
			symbolScale = symbolScale / 5.0;
			break;
		default:
			ErrorLog.println("DM2DXFConvert::process0 unknown symbolSizeRatio=" + symbolSizeRatio);
			break;
		}

		Object[] elemArray = dmData.getElementArray();
		int n = elemArray.length;
		for(int i=0; i<n; i++){
			DMElem elem = (DMElem)elemArray[i];
			String layerName = getLayerName(elem, layerType, group2codeFormatFlag);
			// The line type is set only for a layer name not yet present; searchDxfLayer then
			// supplies the layer, so later elements on the same layer keep the first element's
			// line type.
			if(dm2DxfLineTable != null && !dxfData.hasDxfLayer(layerName)){
				int classCode = elem.getClassCode();
				int figureKind = elem.getFigureKind();
				int hiddenKind = elem.getHiddenKind();
				DXFLayer dxfLayer = dxfData.searchDxfLayer(layerName, dxfColorTable);
				String dxfLineType;
				// Name length shows which codes the layer carries. A 7-character name, such as
				// full "1234051", uses figure and hidden kinds. A 6-character name ignores hidden
				// kind. Any other length looks up by class code alone.
				switch(layerName.length()){
				case 6:
					dxfLineType = dm2DxfLineTable.getDxfLineType(classCode, figureKind, 0);
					break;
				case 7:
					dxfLineType = dm2DxfLineTable.getDxfLineType(classCode, figureKind, hiddenKind);
					break;
				default:
					dxfLineType = dm2DxfLineTable.getDxfLineType(classCode, 0, 0);
					break;
				}
				if(dxfLineType != null && dxfLineType.length() > 0)
					dxfLayer.setLineKind(dxfLineType);
			}

			if(elem instanceof DMPolyline){
				DMPolyline polyline = (DMPolyline)elem;
				int count = polyline.getCount();
				double[] x = polyline.getX();
				double[] y = polyline.getY();
				double[] z = polyline.getZ();
				dxfData.addPolyline(new Polyline3d(count, x, y, z), polyline.is3D(), layerName, dxfColorTable);
			}else if(elem instanceof DMPoint){
				DMPoint p = (DMPoint)elem;
				double z = p.getCoordZ();
				// 2D points get 0.0 or UNDEF_ELEV, chosen by undefElevationIs0, instead of their
				// stored Z.
				if(!p.is3D()){
					if(undefElevationIs0)
						z = 0.0;
					else
						z = UNDEF_ELEV;
				}
				// Symbol lookup tries [classCode][figureKind], then [classCode][0]; if both fail,
				// a plain point is written and counted as missing. Color 256 is the DXF BYLAYER
				// value.
				if(makeSymbolInsert4point && symbolName != null){
					int classCode = p.getClassCode();
					int figureKind = p.getFigureKind();
					if(symbolName[classCode] != null && symbolName[classCode][figureKind] != null){
						dxfData.addInsert(symbolName[classCode][figureKind], p.getCoordX(), p.getCoordY(), z, symbolScale, 0.0, layerName, 256, dxfColorTable);
					}else if(symbolName[classCode] != null && symbolName[classCode][0] != null){
						dxfData.addInsert(symbolName[classCode][0], p.getCoordX(), p.getCoordY(), z, symbolScale, 0.0, layerName, 256, dxfColorTable);
					}else{
						dxfData.addPoint(p.getCoordX(), p.getCoordY(), z, layerName, 256, dxfColorTable);
						point_symbol_missing[classCode] ++;
						Chk.wrt("DM2DXFConvert::process0 no point symbolName for " + classCode);
					}
				}else{
					dxfData.addPoint(p.getCoordX(), p.getCoordY(), z, layerName, 256, dxfColorTable);
				}
			}else if(elem instanceof DMDirection){
				DMDirection d = (DMDirection)elem;
				double[] x = d.getDataX();
				double[] y = d.getDataY();
				double[] z = d.getDataZ();
				// A fresh array is filled so the element's own Z array is left untouched.
				if(!d.is3D()){
					z = new double[z.length];
					for(int j=0; j<z.length; j++){
						if(undefElevationIs0)
							z[j] = 0.0;
						else
							z[j] = UNDEF_ELEV;
					}
				}
				int classCode = d.getClassCode();
				int figureKind = d.getFigureKind();
				// Coordinates are taken as pairs (0,1), (2,3) and so on, and an odd trailing point
				// is ignored. Each insert sits on the first point of its pair, rotated by the
				// angle in degrees toward the second point.
				for(int j=0, k=1; k<x.length; j+=2, k+=2){
					if(makeSymbolInsert4direction && symbolName != null){
						double angle = Geom2d.getAngle(x[k]-x[j], y[k]-y[j]) * 180.0 / Math.PI;
						if(symbolName[classCode] != null && symbolName[classCode][figureKind] != null){
							dxfData.addInsert(symbolName[classCode][figureKind], x[j], y[j], z[j], symbolScale, angle, layerName, 256, dxfColorTable);
						}else if(symbolName[classCode] != null && symbolName[classCode][0] != null){
							dxfData.addInsert(symbolName[classCode][0], x[j], y[j], z[j], symbolScale, angle, layerName, 256, dxfColorTable);
						}else{
							dxfData.addLine(x[j], y[j], z[j],
									x[k], y[k], z[k],
									layerName, 256,
									dxfColorTable);
							direction_symbol_missing[classCode] ++;
							Chk.wrt("DM2DXFConvert::process0 no direction symbolName for " + classCode);
						}
					}else{
						dxfData.addLine(x[j], y[j], z[j],
								x[k], y[k], z[k],
								layerName,
								256,
								dxfColorTable);
					}
				}
			}else if(elem instanceof DMArc){
				DMArc a = (DMArc)elem;
				double z = a.getCoordZ();
				if(!a.is3D()){
					if(undefElevationIs0)
						z = 0.0;
					else
						z = UNDEF_ELEV;
				}
				// Circles and arcs share DMArc and are told apart by record type; arc angles are
				// converted from radians to degrees.
				if(elem.getRecordType() == DMElem.RECORD_TYPE_CIRCLE){
					dxfData.addCircle(a.getCoordX(), a.getCoordY(), z, a.getRadius(), layerName, 256, dxfColorTable);
				}else{
					dxfData.addArc(a.getCoordX(), a.getCoordY(), z, a.getRadius(), a.getInitAngle() * 180.0 / Math.PI, a.getTermAngle() * 180.0 / Math.PI, layerName, 256, dxfColorTable);
				}
			}else if(elem instanceof DMAnnotation){
				DMAnnotation t = (DMAnnotation)elem;
				double z = t.getCoordZ();
				if(!t.is3D()){
					if(undefElevationIs0)
						z = 0.0;
					else
						z = UNDEF_ELEV;
				}
				// Vertical text is written turned a further 90 degrees.
				double angleDegree = t.getDirectionRadian() * 180.0 / Math.PI;
				if(t.isTategaki()){
					angleDegree += 90.0;
				}
				String textStyle = null;
				// textStyle is set to the encoded name even when fontSaveType is unknown and no
				// style is added; 0 selects the bigfont.shx big font, 1 selects @extfont2.shx.
				if(addDmStyle){
					String encodedDmStyle = t.encodeDxfStyleName();
					textStyle = encodedDmStyle;
					switch(fontSaveType){
					case 0:
						dxfData.addStyle(encodedDmStyle, "txt.shx", "bigfont.shx", t.isTategaki());
						break;
					case 1:
						dxfData.addStyle(encodedDmStyle, "txt.shx", "@extfont2.shx", t.isTategaki());
						break;
					default:
						ErrorLog.println("DM2DXFConvert::process0 unknown fontSaveType = " + fontSaveType);
					}
				}
				// Width and height both come from the annotation's real height.
				double textWidth = t.getRealHeight();
				double textHeight = textWidth;
				boolean isTategaki = t.isTategaki();
				double x = t.getCoordX();
				double y = t.getCoordY();

				// The anchor moves half a text height along the rotated direction. For example,
				// angle 0 and height 2 move x by 1. For other angles it moves by (d·cos, d·sin),
				// and the 0.0 terms add nothing.
				if(isTategaki){
					/*
					 * 縦書きテキストは、横書きテキストの左端がアンカーと合うようにします。
					 * ただし、上寄せのようになります。
					 **/
					if(angleDegree == 0.0){
						x = x + textHeight / 2.0;
					}else{
						double d = textHeight / 2.0;
						double angleRadian = Math.toRadians(angleDegree);
						double cosValue = Math.cos(angleRadian);
						double sinValue = Math.sin(angleRadian);
						x = x + d * cosValue - 0.0 * cosValue;
						y = y + d * sinValue + 0.0 * cosValue;
					}
				}
				DXFText dxfText = new DXFText(t.getAnnotation(),
							      textStyle,
							      x,
							      y,
							      z,
							      textWidth,
							      textHeight,
							      angleDegree,
							      isTategaki,
							      256);
				dxfData.addText(dxfText, layerName, dxfColorTable);
			}else{
				Chk.wrt("DM2DXFConvert::process0 unknown element");
			}
		}

		// Missing-symbol counts are only gathered when symbolName is given, so there is nothing to
		// report without it, and no one to report to without a reporter.
		if(symbolName == null || reportable == null){
			return;
		}

		boolean fromExtendDm = dmData.isFromExtendDm();
		for(int i=0; i<point_symbol_missing.length; i++){
			if(point_symbol_missing[i] > 0){
				reportable.report(
					Reportable.WARNING,
					dmData.getFileName() + " 点(E5) " + i + " " + DMInfo.getCodeName(i, false, fromExtendDm) +
					"（" + point_symbol_missing[i] + "個）の地図シンボルがないのでPOINTとして出力しました");
			}
		}
		for(int i=0; i<direction_symbol_missing.length; i++){
			if(direction_symbol_missing[i] > 0){
				reportable.report(
					Reportable.WARNING,
					dmData.getFileName() + " 方向(E6) " + i + " " + DMInfo.getCodeName(i, false, fromExtendDm) +
					"（" + direction_symbol_missing[i] + "個）の地図シンボルがないのでLINEとして出力しました");
			}
		}
	}

	/**
	 * Example: class 1234, figure kind 5 and hidden kind 1 give "1234051" (full), "123405" (6),
	 * "1234" (code), "0" (zero) and "12" (big). Big gives "1234" instead when
	 * group2codeFormatFlag[12] is true.
	 */
	private String getLayerName(DMElem elem,
				    int layerType,
				    boolean[] group2codeFormatFlag){
		int classCode = elem.getClassCode();
		String ret;
		switch(layerType){
		case LAYER_TYPE_FULL:{
			int figureKind = elem.getFigureKind();
			int hiddenKind = elem.getHiddenKind();
			ret = format4.format(classCode) +
				format2.format(figureKind) +
				format1.format(hiddenKind);
			break;
		}
		case LAYER_TYPE_6:{
			int figureKind = elem.getFigureKind();
			ret = format4.format(classCode) +
				format2.format(figureKind);
			break;
		}
		case LAYER_TYPE_CODE:{
			ret = format4.format(classCode);
			break;
		}
		case LAYER_TYPE_BIG:{
			// A group outside the flag array, or a null array, falls back to the two-digit group
			// name.
			int gr = classCode / 100;
			if(group2codeFormatFlag == null ||
			   gr < 0 ||
			   gr >= group2codeFormatFlag.length ||
			   !group2codeFormatFlag[gr] ){
				ret = format2.format(gr);
			}else{
				ret = format4.format(classCode);
			}
			break;
		}
		case LAYER_TYPE_ZERO:{
			ret = "0";
			break;
		}
		// An unknown layer type is logged and treated like LAYER_TYPE_CODE.
		default:{
			ret = format4.format(classCode);
			ErrorLog.println("DM2DXFConvert::getLayerName layerType=" + layerType);
			break;
		}
		}
		return ret;
	}

	/**
	 * Falls back to color 7 when no color table is given.
	 */
	private int getColorNumber(String colorName, DXFColorTable dxfColorTable){
		if(dxfColorTable != null){
			return dxfColorTable.getColorNumber(colorName);
		}else{
			return 7;
		}
	}

	/**
	 * Does nothing without a sheet layer name. The outline is a closed 2D polyline at z 0 that
	 * runs clockwise from the lower-left corner, with its fifth vertex repeating the first.
	 */
	private void addSheet(DMData dmData,
			      DXFColorTable dxfColorTable,
			      String sheetLayerName,
			      DXFData dxfData){
		if(sheetLayerName == null || sheetLayerName.length() == 0){
			return;
		}

		//図郭用のレイヤーがまだなければ作成します。
		if(!dxfData.hasDxfLayer(sheetLayerName)){
			dxfData.searchDxfLayer(sheetLayerName, dxfColorTable);
		}

		Rect2d rect2d = dmData.getSheetRect();

		double[] x = new double[5];
		double[] y = new double[5];
		double[] z = new double[5];

		x[0] = rect2d.minX;
		y[0] = rect2d.minY;

		x[1] = rect2d.minX;
		y[1] = rect2d.maxY;

		x[2] = rect2d.maxX;
		y[2] = rect2d.maxY;

		x[3] = rect2d.maxX;
		y[3] = rect2d.minY;

		x[4] = rect2d.minX;
		y[4] = rect2d.minY;

		for(int i=0; i<z.length; i++){
			z[i] = 0.0;
		}

		dxfData.addPolyline(new Polyline3d(5, x, y, z), false, sheetLayerName, dxfColorTable);
	}

	/**
	 * 整数表現のレイヤー名で7桁以上、7桁目が1のレイヤーの色をマイナスにして
	 * 非表示で出力されるようにします。
	 **/
	private void setHiddenToUnvisible(DXFData dxfData, Reportable reportable){

		Chk.wrt("DM2DXFConvert::setHiddenToUnvisible invoked");

		DXFLayer[] aDXFLayer = dxfData.getDxfLayer();
		if(aDXFLayer == null){
			ErrorLog.println("DM2DXFConvert::setHiddenToUnvisible null dxfLayer");
			return;
		}

		for(int i=0; i<aDXFLayer.length; i++){
			String layerName = aDXFLayer[i].getLayerName();
			if(!StringUtil.isIntegerNumber(layerName)){
				Chk.wrt("DM2DXFConvert::setHiddenToUnvisible not " +
					"integer layer name [" +
					layerName + "]");
				continue;
			}
			if(layerName.length() < 7){
				continue;
			}
			// Example: "1234051" has '1' as its seventh character, so that layer's positive color
			// is negated.
			char seventhChar = layerName.charAt(6);
			if(seventhChar != '1'){
				continue;
			}
			int colorNumber = aDXFLayer[i].getColorNumber();
			// Only positive colors are negated, so a layer already negative is neither flipped
			// back nor reported again.
			if(colorNumber > 0){
				Chk.wrt("DM2DXFConvert::setHiddenToUnvisible layerName=" +
					layerName + " set nagative colorNumber=" + colorNumber);
				aDXFLayer[i].setColorNumber(-colorNumber);
				if(reportable != null){
					reportable.report(Reportable.REPORT,
							  " レイヤ「" + layerName + "」は非表示で出力");
				}
			}
		}
	}

}
