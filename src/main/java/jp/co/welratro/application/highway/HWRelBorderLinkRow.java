/*
 * Immutable row of the CSV that relates a lane link (upper) to a border link (lower). Only the
 * record ID and the two link IDs are kept, each read through its own getter.
 */
package jp.co.welratro.application.highway;

/**
 * 境界線リンクとレーンリンクの関連のCSVファイルの1行
 * 列は 0:レコードID 1:上位(車線リンクID) 2:車線1 3:下位(境界線リンクID) 4:車線2 5:位置
 */
class HWRelBorderLinkRow {
	/** レコードID */
	private final int objectId;
	/** 上位のID (車線リンクID) */
	private final int upperId;
	/** 下位のID (境界線リンクID) */
	private final int lowerId;

	/**
	 * コンストラクタ (車線1、車線2、位置は関連の検査では使わない)
	 * @param objectId レコードID
	 * @param upperId 上位のID (車線リンクID)
	 * @param lane1Id 車線1 (無い場合 -1)
	 * @param lowerId 下位のID (境界線リンクID)
	 * @param lane2Id 車線2 (無い場合 -1)
	 * @param location 位置
	 */
	HWRelBorderLinkRow(int objectId, int upperId, int lane1Id, int lowerId, int lane2Id, int location) {
		// lane1Id, lane2Id and location are accepted to match the six CSV columns but are not
		// stored.
		this.objectId = objectId;
		this.upperId = upperId;
		this.lowerId = lowerId;
	}

	/**
	 * @return レコードID
	 */
	int getObjectId() {
		return objectId;
	}

	/**
	 * @return 車線リンクID
	 */
	int getLaneLinkID() {
		return upperId;
	}

	/**
	 * @return 境界線リンクID
	 */
	int getBorderLinkID() {
		return lowerId;
	}
}
