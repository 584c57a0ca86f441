/*
 * Terrestrial laser scanner variant of CSV-to-TIN. It only passes its own menu name and the
 * terrestrial scanner equipment code to GC6ConvertFromCsv1Action, which does all the work.
 */
package ixdefen.main.gc6;

import ixdefen.file.gc6.GC6Define;
import ixdefen.main.AppMediator;

/**
 * CSVからTIN作成(地上レーザスキャナ)<br>
 * 地上レーザスキャナの点群(CSV)から図郭ごとにTINを作り、TIN(.txt)・KMZ・GC6に保存する。
 * 処理はモービルマッピングシステムの場合(GC6ConvertFromCsv1Action)と同じで、GC6に記録する計測機器が異なる。
 */
public class GC6ConvertFromCsv0Action extends GC6ConvertFromCsv1Action {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CSVからTIN作成(地上レーザスキャナ)";

	public GC6ConvertFromCsv0Action(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, GC6Define.MEASURING_EQUIPMENNT_TERRESTRIAL_LASER_SCANNER, enabled, appMediator);
	}
}
