/*
 * Holds one DM grid record, the G 7501 element, either read from a file or built from an elevation
 * grid. The 84-character text in elementRecord carries the grid size, cell pitch, origin, date and
 * precision codes at fixed character positions, which the getters parse back. The attached
 * RectGridXY holds the elevations themselves. getElevationForSave flattens that grid,
 * getRecordCount counts the twelve-points-per-record lines it needs, and transoformByPatchJGD_z
 * rewrites elevations in place. NIF conversion, state storing and drawing do nothing for this
 * element.
 */
package ixdefen.file.dm;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import ixdefen.file.nif.NIFData;
import ixdefen.file.par.PARFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridXY;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/* ---------------------------------------------------------------- */
/**
 *    DM「G 7501...」グリッド情報
 */
/* ---------------------------------------------------------------- */
public class DMGridElem extends DMElem {
	/**
	 * Elevation grid behind this element. It is null until the building constructor or
	 * setRectGridXy sets it, and the methods that need it log and return null, 0 or false while it
	 * is null.
	 */
	private RectGridXY rectGridXy = null;

	//=================================================================
	//	DMGridElem
	//=================================================================
	DMGridElem(String _elementRecord, int figureKind, DMData dmData) {
		// Reading path: the record text is kept as given, and the grid is attached later through
		// setRectGridXy.
		super(_elementRecord, figureKind, true, dmData);
	}

	//=================================================================
	//	DMGridElem グリッドからGレコードを作成する
	//=================================================================
	public DMGridElem(int coordUnit, Rect2d sheetRect, int elementIndex, RectGridXY _rectGridXy,
						String stringYYMM, DMData dmData) {
		// The record text is built below, so null is passed here and elementRecord is assigned at
		// the end.
		super(null, 7501, true, dmData);
		final int nGridX = _rectGridXy.getNumberX();
		final int nGridY = _rectGridXy.getNumberY();
		final double pitchX = _rectGridXy.getPitchX(); //    メートル単位
		final double pitchY = _rectGridXy.getPitchY(); //    メートル単位
		final Rect2d rect = _rectGridXy.getRect2d();
		// elementIndex is split into a four-digit element number and a repeat index. 12345 gives
		// element 2345 and recordIndex 1, written later as iteration count 2; elementIndex 1 gives
		// element 1 and count 1.
		final int elementIndex1 = elementIndex % 10000;
		final int recordIndex = elementIndex / 10000;
		// Characters 0 to 11 hold 'G ', the 7501 figure kind and six spaces; the element number
		// follows at character 12.
		StringBuffer buf = new StringBuffer("G ");
		buf.append("7501");
		for (int ii=0;ii<6;ii++) {
			buf.append(" ");
		}
		buf.append(Fmt.fmt(elementIndex1,4));

		// With the widths appended so far, the row count starts at character 18 and the column
		// count at 22, where getNumberOfLines and getNumberOfColums read them. Out-of-range counts
		// are only logged and are still written.
		buf.append(Fmt.fmt(2,2));
		
		if (nGridY <= 0 || 9999 < nGridY)
			ErrorLog.println("DMGridElem::DMGridElem numberY=" + nGridY);
		buf.append(Fmt.fmt(nGridY/*numberOfLines*/,4));
		if (nGridX <= 0 || 9999 < nGridX)
			ErrorLog.println("DMGridElem::DMGridElem numberX=" + nGridX);
		buf.append(Fmt.fmt(nGridX/*numberOfColumns*/,4));
		
		// One data record holds twelve elevations, so a 346 × 346 grid needs ceil(119716 / 12) =
		// 9977 records. The count fills characters 26 to 29.
		final int recordCount = (int)Math.ceil((double)nGridX * nGridY / 12.);//    格子記録の件数(１２格子点を１レコードに記録）
		buf.append(Fmt.fmt(recordCount,4));

		//    格子間隔を座標単位に換算する
		int sizeX,sizeY;
		// coordUnit 1 is mm, 10 is cm and 999 is m. Unknown units are logged and treated as cm.
		// The value is rounded, so a 0.1234 m pitch in mm becomes 123.
		switch (coordUnit) {
			case 1://     mm単位
				sizeX =(int)Math.round(pitchX * 1000.);
				sizeY =(int)Math.round(pitchY * 1000.);
				break;
			case 10://    cm単位
				sizeX =(int)Math.round(pitchX * 100.);
				sizeY =(int)Math.round(pitchY * 100.);
				break;
			case 999://   m単位
				sizeX =(int)Math.round(pitchX);
				sizeY =(int)Math.round(pitchY);
				break;
			default:
				ErrorLog.println("DMGridElem::DMGridElem coordUnit="+coordUnit);
				sizeX =(int)Math.round(pitchX * 100.);
				sizeY =(int)Math.round(pitchY * 100.);
		}
		if (sizeX <= 0 || 9999999 < sizeX)
			ErrorLog.println("DMGridElem::DMGridElem sizeX=" + sizeX);
		if (sizeY <= 0 || 9999999 < sizeY)
			ErrorLog.println("DMGridElem::DMGridElem sizeY=" + sizeY);
		// The Y pitch comes first, at characters 30 to 36 (read by getCellSizeLine), then the X
		// pitch at 37 to 43 (getCellSizeColumn). Out-of-range sizes are logged, not clamped.
		buf.append(Fmt.fmt(sizeY,7));
		buf.append(Fmt.fmt(sizeX,7));

		final double orgX0 = rect.minX;//    メートル単位
		final double orgY0 = rect.minY;//    メートル単位
		Chk.wrt("DMGridElem::DMGridElem orgX0 = "+orgX0);
		Chk.wrt("DMGridElem::DMGridElem orgY0 = "+orgY0);
		// The origin is written relative to the sheet's lower corner, not as absolute coordinates.
		// A grid minimum X of 1050.25 m on a sheet starting at 1000 m, in cm units, becomes
		// round(50.25 × 100) = 5025.
		final double proodOrgX = orgX0 - sheetRect.minX;//    メートル単位
		final double proodOrgY = orgY0 - sheetRect.minY;//    メートル単位
		int orgX2,orgY2;
		switch (coordUnit) {
			case 1://     mm単位
				orgX2 =(int)Math.round(proodOrgX * 1000.);
				orgY2 =(int)Math.round(proodOrgY * 1000.);
				break;
			case 10://    cm単位
				orgX2 =(int)Math.round(proodOrgX * 100.);
				orgY2 =(int)Math.round(proodOrgY * 100.);
				break;
			case 999://   m単位
				orgX2 =(int)Math.round(proodOrgX);
				orgY2 =(int)Math.round(proodOrgY);
				break;
			default:
				ErrorLog.println("DMGridElem::DMGridElem coordUnit="+coordUnit);
				orgX2 =(int)Math.round(proodOrgX * 100.);
				orgY2 =(int)Math.round(proodOrgY * 100.);
		}
		if (orgX2 < 0 || 9999999 < orgX2)
			ErrorLog.println("DMGridElem::DMGridElem orgX2=" + orgX2);
		if (orgY2 < 0 || 9999999 < orgY2)
			ErrorLog.println("DMGridElem::DMGridElem orgY2=" + orgY2);
		
		// Origin Y fills characters 44 to 50 and origin X fills 51 to 57, matching
		// getGridOriginMathY and getGridOriginMathX.
		buf.append(Fmt.fmt(orgY2,7));

		buf.append(Fmt.fmt(orgX2,7));

		// Without a four-character YYMM, the last two digits of the current year and a two-digit
		// current month are used. If the formatted month starts with a space, as for month 3, the
		// space is written as '0', giving 03.
		if (stringYYMM==null || stringYYMM.length() != 4) {
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(new Date());
			String yy = Fmt.fmt(cal.get(Calendar.YEAR), 4);
			String mm = Fmt.fmt(cal.get(Calendar.MONTH) + 1, 2);
			buf.append(yy.charAt(2));
			buf.append(yy.charAt(3));
			buf.append(mm.charAt(0)==' '?'0':mm.charAt(0));
			buf.append(mm.charAt(1));
		} else {
			buf.append(stringYYMM);
		}
	
		// Characters 62 to 71 are zero-filled. Characters 72 and 73 then get 9, the values
		// getPreciseKind0 and getPreciseKind1 read, followed by seven spaces.
		for (int ii=0;ii<4;ii++) {
			buf.append("0");
		}

		for (int ii=0;ii<4;ii++) {
			buf.append("0");
		}

		for (int ii=0;ii<2;ii++) {
			buf.append("0");
		}

		for (int ii=0;ii<2;ii++) {
			buf.append("9");
		}

		for (int ii=0;ii<7;ii++) {
			buf.append(" ");
		}

		// The three-digit count at characters 81 to 83 closes the record. A value outside 1 to 999
		// is logged and written as 0.
		int numberOfIterations = recordIndex + 1;//    999件最大
		if (numberOfIterations <= 0 || 999 < numberOfIterations) {
			ErrorLog.println("DMGridElem::DMGridElem numberOfIterations="+numberOfIterations);
			numberOfIterations = 0;
		}
		buf.append(Fmt.fmt(numberOfIterations,3));

		//    ---------------------------------
		//    変数の初期化
		//    ---------------------------------
		elementRecord = buf.toString();//    レコードの長さは84文字になる
		this.rectGridXy = _rectGridXy;
		// A record of any other length is kept but logged.
		if (elementRecord.length() != 84) 
			ErrorLog.println("DMGridElem::DMGridElem elementRecord length=" + elementRecord.length());
	}

	//=================================================================
	//	convertToNif
	//=================================================================
	@Override
	void convertToNif(NIFData nifData, Reportable reportable) {
	}
	//=================================================================
	//	storeState
	//=================================================================
	@Override
	public void storeState(Hashtable ht) {
	}
	//=================================================================
	//	getRecordCount
	//=================================================================
	@Override
	public int getRecordCount(int Y_from_, boolean usePreciseZ, boolean includeX,
								DMWriterOption dmWriterOption, boolean debugSilent) {
		// Counts one record per twelve elevations, rounded up, and at least one because the loop
		// body runs before the test, plus one for the G header record. For 25 elevations, ss goes
		// 12, 24, 36, giving 3 data records + 1 = 4. The parameters are unused, and an element
		// with no grid gives 0.
		double[] elevFor_Save = getElevationForSave();
		if (elevFor_Save==null) return 0;
		int ss = 0;
		int returnCount = 0;
		do {
			for (int ii=0;ii<12;ii++) {//    12格子点を１レコードに記録
				ss++;
			}
			returnCount++;
		} while (ss < elevFor_Save.length);
		return returnCount+1;//    Gのansatz分
	}
	//=================================================================
	//	draw2D
	//=================================================================
	@Override
	void draw2D(Rect2d transRect, boolean selected, double[][] colorBox, Graphics g) {
	}
	//=================================================================
	//	isInsideRectangle
	//=================================================================
	@Override
	boolean isInsideRectangle(double x0, double y0, double x1, double y1, boolean ignoreZ) {
		return false;
	}
	//=================================================================
	//	getElevationForSave
	//=================================================================
	double[] getElevationForSave() {
		// Flattens the grid row by row with X varying fastest. With nx = 3, the point (ix = 1, jj
		// = 2) lands at index 2 × 3 + 1 = 7.
		if (rectGridXy==null) {
			ErrorLog.println("DMGridElem::getElevationForSave rectGridXy_private is null");
			return null;
		}
		int nx = rectGridXy.getNumberX();
		int ny = rectGridXy.getNumberY();
		int count = nx * ny;
		double[] array = new double[count];
		int ii = 0;
		for (int jj=0; jj<ny; jj++) {
			for (int ix=0; ix<nx; ix++) {
				array[ii] = rectGridXy.getAltitude(ix,jj);
				ii++;
			}
		}
		return array;
	}

	//=================================================================
	//	getNumberOfLines
	//=================================================================
	int getNumberOfLines() {
		// Row count stored at characters 18 to 21 of the record.
		return StringUtil.parseInt(elementRecord.substring(18, 22));
	}

	//=================================================================
	//	getNumberOfColums
	//=================================================================
	int getNumberOfColums() {
		return StringUtil.parseInt(elementRecord.substring(22, 26));
	}
	//=================================================================
	//	getCellSizeLine
	//=================================================================
	double getCellSizeLine(double parseRate) {
		// The cell-size and origin getters multiply the raw integer by parseRate. For example,
		// 5025 with a rate of 0.01 gives 50.25.
		return StringUtil.parseInt(elementRecord.substring(30, 37))*parseRate;
	}
	//=================================================================
	//	getCellSizeColumn
	//=================================================================
	double getCellSizeColumn(double parseRate) {
		return StringUtil.parseInt(elementRecord.substring(37, 44))*parseRate;
	}
	//=================================================================
	//	getGridOriginMathY
	//=================================================================
	double getGridOriginMathY(double parseRate) {
		return StringUtil.parseInt(elementRecord.substring(44, 51))*parseRate;
	}
	//=================================================================
	//	getGridOriginMathX
	//=================================================================
	double getGridOriginMathX(double parseRate) {
		return StringUtil.parseInt(elementRecord.substring(51, 58))*parseRate;
	}

	//=================================================================
	//	setRectGridXy
	//=================================================================
	void setRectGridXy(RectGridXY _rectGridXy) {
		// Attaches the elevations for an element read from a file, replacing any grid set earlier.
		this.rectGridXy = _rectGridXy;
	}
	//=================================================================
	//	getGridPoint3d
	//=================================================================
	int getGridPoint3d(boolean usePreciseZ, ArrayList resultArray) {
		if (rectGridXy != null) {
			// Delegates to the grid, which fills resultArray and supplies the return value.
			// Without a grid, nothing is added and 0 is returned.
			return rectGridXy.getPoint3d(usePreciseZ, resultArray);
		} else {
			ErrorLog.println("DMGridElem::getGridPoint3d rectGridXy_private is null");
			return 0;
		}
	}
	//=================================================================
	//	getGridPoint3d
	//=================================================================
	int getGridPoint3d(boolean usePreciseZ, Rect2d boundRect2d, ArrayList resultArray) {
		if (rectGridXy != null) {
			// Same as the other overload, but boundRect2d is passed on to the grid.
			return rectGridXy.getPoint3d(usePreciseZ, boundRect2d, resultArray);
		} else {
			ErrorLog.println("DMGridElem::getGridPoint3d rectGridXy_private is null");
			return 0;
		}
	}
	
	//=================================================================
	//	getRect3d
	//=================================================================
	Rect3d getRect3d() {
		if (rectGridXy != null) {
			return rectGridXy.getRect3d();
		} else {
			ErrorLog.println("DMGridElem::getRect3d rectGridXy_private is null");
			return null;
		}
	}
	//=================================================================
	//	getPreciseKind0
	//=================================================================
	@Override
	public int getPreciseKind0() {
		// Character 72 holds the first precision code. A missing record, or any character other
		// than 1 to 9 (including 0 or a space), reads as 9.
		if (elementRecord==null) return 9;
		switch (elementRecord.charAt(72)) {
			case '1': return 1;
			case '2': return 2;
			case '3': return 3;
			case '4': return 4;
			case '5': return 5;
			case '6': return 6;
			case '7': return 7;
			case '8': return 8;
			case '9': return 9;
		}
		return 9;
	}

	//=================================================================
	//	getPreciseKind1
	//=================================================================
	@Override
	public int getPreciseKind1() {
		if (elementRecord==null) return 9;
		// Same rule for the second precision code at character 73.
		switch (elementRecord.charAt(73)) {
			case '1': return 1;
			case '2': return 2;
			case '3': return 3;
			case '4': return 4;
			case '5': return 5;
			case '6': return 6;
			case '7': return 7;
			case '8': return 8;
			case '9': return 9;
		}
		return 9;
	}
	
	//=================================================================
	//	setPreciseKind0
	//=================================================================
	@Override
	public void setPreciseKind0(int value) {
		if (elementRecord==null) {
			ErrorLog.println("DMGridElem::setPreciseKind0 null elementRecord");
			return;
		}
		// Only records starting with G are changed; other records are left alone with a debug
		// note. Because String is immutable, the record is copied into a buffer, one character is
		// replaced, and the whole record is reassigned.
		if (elementRecord.charAt(0) != 'G') {
			Chk.wrt("DMGridElem::setPreciseKind0 not G element");
			return;
		}
		StringBuffer buf = new StringBuffer(elementRecord);
		// Values outside 1 to 9 are logged, and the record stays unchanged.
		switch(value) {
			case 1: buf.setCharAt(72,'1');	break;
			case 2: buf.setCharAt(72,'2');	break;
			case 3: buf.setCharAt(72,'3');	break;
			case 4: buf.setCharAt(72,'4');	break;
			case 5: buf.setCharAt(72,'5');	break;
			case 6: buf.setCharAt(72,'6');	break;
			case 7: buf.setCharAt(72,'7');	break;
			case 8: buf.setCharAt(72,'8');	break;
			case 9: buf.setCharAt(72,'9');	break;
			default:
				ErrorLog.println("DMGridElem::setPreciseKind0 invalid value="+value);
				return;
		}
		elementRecord = buf.toString();
	}
	
	//=================================================================
	//	setPreciseKind1
	//=================================================================
	@Override
	public void setPreciseKind1(int value) {
		if (elementRecord==null) {
			ErrorLog.println("DMElem::setPreciseKind1 null elementRecord");
			return;
		}
		if (elementRecord.charAt(0) != 'G') {
			Chk.wrt("DMGridElem::setPreciseKind1 not E element");
			return;
		}
		StringBuffer buf = new StringBuffer(elementRecord);
		// Same mapping as setPreciseKind0, applied to character 73.
		switch(value) {
			case 1: buf.setCharAt(73,'1');	break;
			case 2: buf.setCharAt(73,'2');	break;
			case 3: buf.setCharAt(73,'3');	break;
			case 4: buf.setCharAt(73,'4');	break;
			case 5: buf.setCharAt(73,'5');	break;
			case 6: buf.setCharAt(73,'6');	break;
			case 7: buf.setCharAt(73,'7');	break;
			case 8: buf.setCharAt(73,'8');	break;
			case 9: buf.setCharAt(73,'9');	break;
			default:
				ErrorLog.println("DMGridElem::setPreciseKind1 invalid value="+value);
				return;
		}
		elementRecord = buf.toString();
	}

	//=================================================================
	//	transoformByPatchJGD_z
	//=================================================================
	public boolean transoformByPatchJGD_z(int pachKind, RectGridBL patchRect, boolean patchWater) {
		if (rectGridXy==null) {
			ErrorLog.println("DMGridElem::transoformByPatchJGD_z rectGridXy_private is null");
			return false;
		}
		// Each grid point is transformed, and its new Z is stored in the cell looked up from the
		// transformed X and Y, not from the loop position.
		Point3s[] point3s = this.rectGridXy.getPoint3s();
		// No points means there is nothing to change, which counts as success.
		if (point3s==null) return true;
		for (int ii=0; ii<point3s.length; ii++) {
			Point3d trans = PARFileUtil.transoform_z(point3s[ii].x, point3s[ii].y, point3s[ii].z,
													 pachKind, patchRect, patchWater);
			// Stops at the first point that cannot be transformed; points already processed keep
			// their new elevations.
			if (trans==null) return false;
			int indX = this.rectGridXy.getIndexX(trans.x);
			int indY = this.rectGridXy.getIndexY(trans.y);
			rectGridXy.setAltitude(indX,indY,trans.z);
		}
		Chk.wrt("DMGridElem::transoformByPatchJGD_z ok point3s.length = "+Fmt.insertComma(point3s.length));
		return true;
	}

}

/* [EOF] */
