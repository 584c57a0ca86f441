/*
 * Collects the stations of one PRN data set. Stations are added to a list from file lines or from
 * a name and terrain polyline. processAfterRead then drops the stations without a name and builds
 * the array that getStationArray returns; until then that array is empty.
 */
package ixdefen.file.flood;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;

/**
 * PRNファイル(左岸または右岸)の測点の並び
 */
public class PRNData {

	private String name;
	private ArrayList stationList = new ArrayList(100);
	private PRNStation[] stationArray = new PRNStation[0];

	/**
	 * @param name データの名前(ファイル名や「左岸」など)
	 */
	public PRNData(String name) {
		this.name = name;
	}

	/**
	 * PRNファイルの一行から測点を追加する
	 */
	public void addStation(String line) {
		stationList.add(new PRNStation(line));
	}

	/**
	 * 測点名と地形から測点を追加する
	 */
	public void addStation(String stationName, Polyline3d polyline3d) {
		stationList.add(new PRNStation(stationName, polyline3d));
	}

	/**
	 * 読み込み後の処理。測点名の無い測点を除き、測点の配列を作る。
	 * @param sortByName 測点名の順に並べるか。false なら追加した順のまま
	 */
	public void processAfterRead(boolean sortByName) {
		ArrayList valid = new ArrayList(stationList.size());
		for (int i = 0; i < stationList.size(); i++) {
			PRNStation station = (PRNStation) stationList.get(i);
			// Nameless stations are logged with the data name and dropped, so three stations with
			// one nameless leave an array of two.
			if (station.getStationName() == null) {
				ErrorLog.println("PRNData::processAfterRead no station name in " + name);
				continue;
			}
			valid.add(station);
		}
		stationList = valid;
		stationArray = (PRNStation[]) stationList.toArray(new PRNStation[stationList.size()]);
		if (sortByName) {
			// Sorting uses PRNStation's natural ordering, and the list is rebuilt from the sorted
			// array so both keep the same order.
			Arrays.sort(stationArray);
			stationList = new ArrayList(Arrays.asList(stationArray));
		}
	}

	/**
	 * 測点の配列(processAfterRead で作ったもの)
	 */
	public PRNStation[] getStationArray() {
		return stationArray;
	}
}
