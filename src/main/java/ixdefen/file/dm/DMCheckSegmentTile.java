/*
 * Builds CheckSegmentTile objects from DM data, either from the polylines whose classification
 * code is selected or from each sheet's rectangle. The class-code method walks the same data twice
 * with the same filters: the first pass sums segment counts and grows the bounding rectangle so
 * the tile can be sized, and the second adds the polylines, so the two filters must stay
 * identical.
 */
package ixdefen.file.dm;

import ixdefen.check.CheckSegmentTile;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;

public class DMCheckSegmentTile {

	/**
	 * 選択された分類コードのポリラインからセグメントタイルを作成する
	 */
	public static final CheckSegmentTile createCheckSegmentTileByClassCode(
					final DMData[] dmData, final boolean[] classCodeSelected, final boolean only3d
					) {
		// Null or empty input returns null, and so does a selection that matches no segment.
		if (dmData == null || dmData.length == 0) {
			return null;
		}
		Rect2d rect = new Rect2d();

		int segmentCount = 0;
		for (int i = 0; i < dmData.length; i++) {
			final DMPolyline[] line = dmData[i].getDmPolylineArray();
			if (line != null) {
				// The rectangle grows for every sheet that has a polyline array, even if none of
				// its lines passes the filters below.
				rect.expand(dmData[i].getSheetRect());
				for ( int j = 0; j < line.length; j++ ) {
					if (line[j].isDeleted()) {
						continue;
					}
					if (only3d && !line[j].is3D()) {
						continue;
					}
					// classCodeSelected is indexed directly by class code, so it must be long
					// enough for every code present, such as the 10000-entry table from
					// readClassCodeCsvFile.
					if (classCodeSelected[line[j].getClassCode()]) {
						segmentCount += line[j].getCount();
					}
				}
			}
		}
		if ( segmentCount == 0 ) {
			return null;
		}
		final CheckSegmentTile tile = new CheckSegmentTile(rect, segmentCount);
		for (int i = 0; i < dmData.length; i++) {
			final DMPolyline[] line = dmData[i].getDmPolylineArray();
			if (line != null) {
				for ( int j = 0; j < line.length; j++ ) {
					if (line[j].isDeleted()) {
						continue;
					}
					if (only3d && !line[j].is3D()) {
						continue;
					}
					if (classCodeSelected[line[j].getClassCode()]) {
						final Object info = line[j]; //セグメントが所属するポリラインを情報とする
						tile.addPolyline( line[j].getCount() , line[j].getX() , line[j].getY() , line[j].getZ() , info );
					}
				}
			}
		}
		return tile;
	}

	/**
	 * 図郭の矩形からセグメントタイルを作成する
	 */
	public static final CheckSegmentTile createCheckSegmentTileSheet(final DMData[] dmData) {
		// Only null is rejected here; an empty array still yields a tile with no polylines.
		if (dmData == null) {
			ErrorLog.println("DMCheckSegmentTile::createCheckSegmentTileSheet dmData is null");
			return null;
		}
		Rect2d rect = new Rect2d();
		for ( int i = 0; i < dmData.length; i++ ) {
			rect.expand( dmData[i].getSheetRect() );
		}
		// Capacity reserves four segments per sheet, one for each side of its rectangle.
		final CheckSegmentTile tile = new CheckSegmentTile(rect, dmData.length*4);
		for ( int i = 0; i < dmData.length; i++ ) {
			tile.addPolyline( dmData[i].getSheetRect().createPolyline3d(0.0) , dmData[i] );
		}
		return tile;
	}
}
