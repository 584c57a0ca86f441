/*
 * Splits one large elevation grid into tiles of at most 346 by 346 points and adds each tile to
 * the DM data as a G 7501 grid element inside a single new 7500 group. Tiles are cut one row of
 * tiles at a time, each tile gets the next element index starting at 1, and the group is added to
 * dmData only after every tile is built. The return value is the number of tiles.
 */
package ixdefen.file.dm;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;

public class DMGridElemUtil {
	/**
	 * 346 × 346 = 119716 points need ceil(119716 / 12) = 9977 twelve-point records, which fits the
	 * four-digit record count of a G record; 347 × 347 would need 10035.
	 */
	private static final int COUNT_346 = 346;

	//=================================================================
	//	setGridToDmData
	//	グリッドを縦横346x346以下に分割してDMデータに登録する
	//=================================================================
	public static int setGridToDmData(RectGridXY gridAllOrg, DMData dmData, CheckInfo chkInf) {
		final int nGridX = gridAllOrg.getNumberX();
		final int nGridY = gridAllOrg.getNumberY();
		final double pitchX = gridAllOrg.getPitchX();//    メートル単位
		final double pitchY = gridAllOrg.getPitchY();//    メートル単位
		final Rect2d rect = gridAllOrg.getRect2d();
		final Rect2d sheetRect = dmData.getSheetRect();
			
		// A null date makes each DMGridElem stamp the current year and month.
		final String stringYYMM = null;
		
		int digitalKind = dmData.getFirstDigitalKind();
		final DMGroup ligthGroup = new DMGroup(7500, 1, stringYYMM, digitalKind, dmData);

		//    ------------------------------------
		//    ここから
		//    ------------------------------------
		int countRecord = 0;
		int eleIndex = 1;
		for (int jj=0; jj*COUNT_346 < nGridY; jj++) {
			int startY = jj * COUNT_346;
			int lastY = startY + COUNT_346 - 1;
			// Tile ranges are inclusive and do not overlap. With 700 columns, the tiles cover
			// 0–345, 346–691 and 692–699.
			if (lastY >= nGridY) lastY = nGridY - 1;
			for (int ii=0; ii*COUNT_346 < nGridX; ii++) {
				int startX = ii * COUNT_346;
				int lastX = startX + COUNT_346 - 1;
				if (lastX >= nGridX) lastX = nGridX - 1;
				final Rect2d rect2 = new Rect2d(
									rect.minX + (double)(startX) * pitchX,
									rect.minY + (double)(startY) * pitchY,
									rect.minX + (double)(lastX) * pitchX,
									rect.minY + (double)(lastY) * pitchY );								
				
				RectGridXY gridXy = new RectGridXY(
												rect2.minX, rect2.minY,
												rect2.maxX, rect2.maxY,
												pitchX, pitchY, false);
				int newX = 0;										
				// Altitudes are copied using tile-local indices that start at 0.
				for (int xx=startX; xx<=lastX; xx++) {
					int newY = 0;										
					for (int yy=startY; yy<=lastY; yy++) {
						double el = gridAllOrg.getAltitude(xx,yy);
						gridXy.setAltitude(newX, newY, el);
						newY++;
					}
					newX++;
				}
				int coordUnit = dmData.getCoordUnit();

				final DMGridElem elem = new DMGridElem(coordUnit, sheetRect, eleIndex, gridXy, stringYYMM, dmData);
				ligthGroup.addElement(elem);
				eleIndex++;
				countRecord++;
			}
		}
		dmData.addGroup1(ligthGroup);
		Chk.wrt("DMGridElemUtil::setGridToDmData countRecord="+countRecord);
		return countRecord;
	}
	
	
}

/* [EOF] */
