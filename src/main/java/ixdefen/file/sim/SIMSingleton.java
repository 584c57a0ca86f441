/*
 * Keeps one process-wide coordinate mode so loaded SIM data uses either free coordinate points or
 * vertical/cross section data, not both. setCoordMode accepts a mode only if it matches the
 * current one or no mode is set yet.
 */
package ixdefen.file.sim;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * SIMデータを制御するシングルトン
 */
public class SIMSingleton {

	/** 座標モードENUM 無し */
	static final int COORD_MODE_NONE   = 0;
	/** 座標モードENUM 任意の座標点 */
	static final int COORD_MODE_ANY    = 1;
	/** 座標モードENUM 縦断成果・横断成果データ */
	static final int COORD_MODE_ORIGIN = 2;

	/** 座標データのモード */
	private static int coordMode = COORD_MODE_NONE;

	/**
	 * SIMデータの座標データのモードをセットする。 SIMデータの座標データは、任意点オンリー、または縦横断データオンリーにする。
	 * 混在する場合はエラーにする
	 * @param newValue 変更する値(COORD_MODE_XXX)
	 * @param reportable メッセージ出力先
	 * @return セットできたか
	 */
	static final boolean setCoordMode(int newValue, Reportable reportable){
		// NONE and unknown values are rejected. ANY or ORIGIN is accepted from NONE or from the
		// same mode; otherwise a warning goes to reportable when one is given. No branch sets NONE
		// again, so the first accepted mode fixes it for later calls.
		switch(newValue){
		case COORD_MODE_NONE: {
			ErrorLog.println("SIMSingleton::setCoordMode NONE is invalid");
			return false;
		}
		case COORD_MODE_ANY: {
			switch(coordMode){
			case COORD_MODE_NONE:
			case COORD_MODE_ANY: {
				coordMode = newValue;
				return true;
			}
			default:{
				if (reportable != null) {
					reportable.report(
							Reportable.WARNING, 
							"座標点データと縦断成果・横断成果でーたの混在は未サポートです"
							);
				}
				return false;
			}
			}
		}
		case COORD_MODE_ORIGIN: {
			switch(coordMode){
			case COORD_MODE_NONE:
			case COORD_MODE_ORIGIN: {
				coordMode = newValue;
				return true;
			}
			default:{
				if (reportable != null) {
					reportable.report(
							Reportable.WARNING, 
							"縦断成果・横断成果データと座標点データの混在は未サポートです"
							);
				}
				return false;
			}
			}
		}
		default:{
			ErrorLog.println("SIMSingleton::setCoordMode value=" + newValue);
			return false;
		}
		}
	}//setCoordMode

}//SIMSingleton
