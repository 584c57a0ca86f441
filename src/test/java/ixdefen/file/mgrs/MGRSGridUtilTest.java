/*
 * Checks which letters are chosen for a 100 km MGRS square in zone 54: the column letter from an
 * easting and the row letter from a northing in band T.
 */
package ixdefen.file.mgrs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * MGRSグリッド作成の100km区画の文字: 東京付近は54SUE、北へ進んだ54T帯では行の文字が20文字(2,000km)ごとに繰り返す。
 */
public class MGRSGridUtilTest {

	@Test
	public void columnLetterOnA100kmLine() {
		// 54帯の列の文字はSTUVWXYZ。東距400,000mは4列目の始まり
		assertEquals('V', MGRSGridUtil.getGridIdEast0(54, 400000.0));
	}

	@Test
	public void rowLetterInBandT() {
		// 北距4,600,000mは2,000kmを2回除いた600,000m、偶数帯の7文字目
		assertEquals('M', MGRSGridUtil.getGridIdNorth0(54, 'T', 4600000.0));
	}
}
