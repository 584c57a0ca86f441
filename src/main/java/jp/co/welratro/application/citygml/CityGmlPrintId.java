package jp.co.welratro.application.citygml;

import java.util.UUID;

import ixdefen.util.CounterString;

/**
 * CityGMLのgml:idを間違い無いようにプリントするクラス
 */
public class CityGmlPrintId {
	
	private CounterString counterString = new CounterString();
	
	/**
	 * " gml:id="stringCommon_UUID" を作成する。UUIDは一意に指定される。これはgml:idの重複を無くすためである。
	 * <br>最初の space が必要な理由は、
	 * <br>"<bldg:Building gml:id=<gen:stringAttribute>...</gen:stringAttribute>" 
	 * <br>と文字間隔が無い場合が生じるからである。
	 * @param stringCommon 共通の文字列
	 * @return 先頭に空白を付けた、UUID付きのgml:id属性文字列
	 */
	public String createSpaceAndString(String stringCommon) {
		// createSpaceAndString("bldg") gives ` gml:id="bldg_` followed by a random UUID and a
		// closing quote, so repeated prefixes still yield distinct ids.
		String result = " " + "gml:id" + "=\"";
		result += stringCommon;
		result += "_" + UUID.randomUUID().toString();
		result += "\"";
		return result;
	}
}
