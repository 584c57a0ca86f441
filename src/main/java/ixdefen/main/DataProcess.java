/*
 * Reports whether any map data is loaded by checking the six per-format mediator lists held by
 * AppMediator. It returns true as soon as one list is non-empty and stops checking the rest.
 */
package ixdefen.main;

/**
 * 読み込んだデータについての共通処理
 */
public class DataProcess {

	private DataProcess() {
	}

	/**
	 * 地図データ（DM・NIF・LF2・シェープ・DXF・JPGIS）が読み込まれているか
	 *
	 * @param appMediator 調停者
	 * @return 1つでもあれば true
	 */
	public static boolean hasMapData(AppMediator appMediator) {
		return !appMediator.getDmMediatorList().isEmpty()
				|| !appMediator.getNifMediatorList().isEmpty()
				|| !appMediator.getLf2MediatorList().isEmpty()
				|| !appMediator.getShpMediatorList().isEmpty()
				|| !appMediator.getDxfMediatorList().isEmpty()
				|| !appMediator.getJpgisMediatorList().isEmpty();
	}
}
