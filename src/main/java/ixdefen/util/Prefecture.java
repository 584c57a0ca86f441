/*
 * Maps Japanese prefecture codes to and from names: 1 to 47 are the prefectures, 48 is abroad and
 * 49 is unknown. getPrefecureName turns a code into its name with a switch. getPrefecureCode
 * searches an address string for a full prefecture name and then for a fixed set of city and
 * district names, returning the code of the first hit. isPrefectureCode accepts only the 47
 * domestic codes. Every member is static and no state is kept.
 */
package ixdefen.util;

/*
 * 都道府県コード
 */
public class Prefecture
{
	// 都道府県コード
	public static final int PREFECTURE_01_HOKKAIDO = 1;  // 1 北海道
	/**
	 * Only some codes have named constants, and the methods below use bare literals for the rest,
	 * so a change to a code must be made in the constant, the switch and the address checks alike.
	 */
	public static final int PREFECTURE_05_AKITA = 5;     // 5 秋田県
	public static final int PREFECTURE_06_YAMAGATA = 6;  // 6 山形県
	public static final int PREFECTURE_21_GIFU = 21;     // 21 岐阜県
	public static final int PREFECTURE_30_WAKAYAMA = 30; // 30 和歌山県
	public static final int PREFECTURE_34_HIROSHIMA = 34;// 34 広島県
	public static final int PREFECTURE_36_TOKUSHIMA = 36;// 36 徳島県
	public static final int PREFECTURE_38_EHIME = 38;    // 38 愛媛県
	public static final int PREFECTURE_39_KOUCHI = 39;   // 39 高知県
	public static final int PREFECTURE_41_SAGA = 41;     // 41 佐賀県
	public static final int PREFECTURE_42_NAGASAKI = 42; // 42 長崎県
	public static final int PREFECTURE_43_KUMAMOTO = 43; // 43 熊本県
	public static final int PREFECTURE_45_MIYAZAKI = 45; // 45 宮崎県
	public static final int PREFECTURE_46_KAGOSHIMA = 46;// 46 鹿児島県
	/**
	 * 48 and 49 have names in getPrefecureName, but getPrefecureCode never returns them and
	 * isPrefectureCode rejects them.
	 */
	public static final int PREFECTURE_48_KOKUGAI = 48;  // 48 国外
	public static final int PREFECTURE_49_FUMEI = 49;    // 49 不明
	
	/**
	 * 都道府県名を取得します。
	 * @param prefecture 都道府県コード
	 * @return 都道府県(文字列)
	 */
	public static String getPrefecureName(final int prefecture)
	{
		// Every switch branch, including default, assigns again, so this initial value is always
		// replaced.
		String prefectureName = "不明";
		// Codes outside 1 to 49 fall to default and give 不明; this includes 0, 50 and the -1 that
		// getPrefecureCode returns when nothing matches.
		switch(prefecture)
		{
			case 1:{prefectureName="北海道";break;}
			case 2:{prefectureName="青森県";break;}
			case 3:{prefectureName="岩手県";break;}
			case 4:{prefectureName="宮城県";break;}
			case 5:{prefectureName="秋田県";break;}
			case 6:{prefectureName="山形県";break;}
			case 7:{prefectureName="福島県";break;}
			case 8:{prefectureName="茨城県";break;}
			case 9:{prefectureName="栃木県";break;}
			case 10:{prefectureName="群馬県";break;}
			case 11:{prefectureName="埼玉県";break;}
			case 12:{prefectureName="千葉県";break;}
			case 13:{prefectureName="東京都";break;}
			case 14:{prefectureName="神奈川県";break;}
			case 15:{prefectureName="新潟県";break;}
			case 16:{prefectureName="富山県";break;}
			case 17:{prefectureName="石川県";break;}
			case 18:{prefectureName="福井県";break;}
			case 19:{prefectureName="山梨県";break;}
			case 20:{prefectureName="長野県";break;}
			case 21:{prefectureName="岐阜県";break;}
			case 22:{prefectureName="静岡県";break;}
			case 23:{prefectureName="愛知県";break;}
			case 24:{prefectureName="三重県";break;}
			case 25:{prefectureName="滋賀県";break;}
			case 26:{prefectureName="京都府";break;}
			case 27:{prefectureName="大阪府";break;}
			case 28:{prefectureName="兵庫県";break;}
			case 29:{prefectureName="奈良県";break;}
			case 30:{prefectureName="和歌山県";break;}
			case 31:{prefectureName="鳥取県";break;}
			case 32:{prefectureName="島根県";break;}
			case 33:{prefectureName="岡山県";break;}
			case 34:{prefectureName="広島県";break;}
			case 35:{prefectureName="山口県";break;}
			case 36:{prefectureName="徳島県";break;}
			case 37:{prefectureName="香川県";break;}
			case 38:{prefectureName="愛媛県";break;}
			case 39:{prefectureName="高知県";break;}
			case 40:{prefectureName="福岡県";break;}
			case 41:{prefectureName="佐賀県";break;}
			case 42:{prefectureName="長崎県";break;}
			case 43:{prefectureName="熊本県";break;}
			case 44:{prefectureName="大分県";break;}
			case 45:{prefectureName="宮崎県";break;}
			case 46:{prefectureName="鹿児島県";break;}
			case 47:{prefectureName="沖縄県";break;}
			case 48:{prefectureName="国外";break;}
			case 49:{prefectureName="フメイ";break;}
			default:{prefectureName="不明";break;}
		}
		return prefectureName;
	}
	
	/**
	 * 住所から都道府県コードを取得します。
	 * @param address 住所
	 * @return 都道府県コード, -1=不明
	 */
	public static int getPrefecureCode(final String address)
	{
		// Null and empty addresses give -1 without any scanning, which is the same result as an
		// address that matches nothing.
		if(address==null)return -1; // 不明
		if(address.length()==0)return -1; // 不明
		
		// Each check is a plain substring search and the first hit returns, so an address naming
		// two prefectures gets the one tested earlier: 大阪府と東京都 returns 13 because 東京都 is tested
		// before 大阪府. Full names with their suffix are matched, so 京都府 and 東京都 do not collide.
		if(address.indexOf("北海道")>=0)return PREFECTURE_01_HOKKAIDO;
		
		if(address.indexOf("青森県")>=0)return 2;
		if(address.indexOf("岩手県")>=0)return 3;
		if(address.indexOf("宮城県")>=0)return 4;
		if(address.indexOf("秋田県")>=0)return PREFECTURE_05_AKITA;
		if(address.indexOf("山形県")>=0)return PREFECTURE_06_YAMAGATA;
		if(address.indexOf("福島県")>=0)return 7;
		if(address.indexOf("茨城県")>=0)return 8;
		if(address.indexOf("栃木県")>=0)return 9;
		if(address.indexOf("群馬県")>=0)return 10;
		if(address.indexOf("埼玉県")>=0)return 11;
		if(address.indexOf("千葉県")>=0)return 12;
		if(address.indexOf("東京都")>=0)return 13;
		if(address.indexOf("神奈川県")>=0)return 14;
		if(address.indexOf("新潟県")>=0)return 15;
		if(address.indexOf("富山県")>=0)return 16;
		if(address.indexOf("石川県")>=0)return 17;
		if(address.indexOf("福井県")>=0)return 18;
		if(address.indexOf("山梨県")>=0)return 19;
		if(address.indexOf("長野県")>=0)return 20;
		if(address.indexOf("岐阜県")>=0)return PREFECTURE_21_GIFU;
		if(address.indexOf("静岡県")>=0)return 22;
		if(address.indexOf("愛知県")>=0)return 23;
		if(address.indexOf("三重県")>=0)return 24;
		if(address.indexOf("滋賀県")>=0)return 25;
		if(address.indexOf("京都府")>=0)return 26;
		if(address.indexOf("大阪府")>=0)return 27;
		if(address.indexOf("兵庫県")>=0)return 28;
		if(address.indexOf("奈良県")>=0)return 29;
		if(address.indexOf("和歌山県")>=0)return PREFECTURE_30_WAKAYAMA;
		if(address.indexOf("鳥取県")>=0)return 31;
		if(address.indexOf("島根県")>=0)return 32;
		if(address.indexOf("岡山県")>=0)return 33;
		if(address.indexOf("広島県")>=0)return PREFECTURE_34_HIROSHIMA;
		if(address.indexOf("山口県")>=0)return 35;
		if(address.indexOf("徳島県")>=0)return PREFECTURE_36_TOKUSHIMA;
		if(address.indexOf("香川県")>=0)return 37;
		if(address.indexOf("愛媛県")>=0)return PREFECTURE_38_EHIME;
		if(address.indexOf("高知県")>=0)return PREFECTURE_39_KOUCHI;
		if(address.indexOf("福岡県")>=0)return 40;
		if(address.indexOf("佐賀県")>=0)return PREFECTURE_41_SAGA;
		if(address.indexOf("長崎県")>=0)return PREFECTURE_42_NAGASAKI;
		if(address.indexOf("熊本県")>=0)return PREFECTURE_43_KUMAMOTO;
		if(address.indexOf("大分県")>=0)return 44;
		if(address.indexOf("宮崎県")>=0)return PREFECTURE_45_MIYAZAKI;
		if(address.indexOf("鹿児島県")>=0)return PREFECTURE_46_KAGOSHIMA;
		if(address.indexOf("沖縄県")>=0)return 47;
		
		// Reached only when no prefecture name appears, these city and district names cover
		// addresses that omit the prefecture; e.g. 札幌市中央区 contains no 北海道 and returns 1 here.
		if(address.indexOf("札幌市")>=0)return PREFECTURE_01_HOKKAIDO;
		
		if(address.indexOf("船橋市")>=0)return 12;
		if(address.indexOf("千葉市")>=0)return 12;
		if(address.indexOf("横浜市")>=0)return 14;
		if(address.indexOf("名古屋市")>=0)return 23;
		if(address.indexOf("京都市")>=0)return 26;
		if(address.indexOf("大阪市")>=0)return 27;
		if(address.indexOf("神戸市")>=0)return 28;
		if(address.indexOf("奈良市")>=0)return 29;
		if(address.indexOf("岡山市")>=0)return 33;
		if(address.indexOf("広島市")>=0)return PREFECTURE_34_HIROSHIMA;
		if(address.indexOf("岩国市")>=0)return 35;
		// This is a variant spelling of the city on the line above and maps to the same code, 35.
		if(address.indexOf("岩國市")>=0)return 35;
		if(address.indexOf("福岡市")>=0)return 40;
		if(address.indexOf("北九州市")>=0)return 40;
		if(address.indexOf("長崎市")>=0)return PREFECTURE_42_NAGASAKI;
		if(address.indexOf("大分市")>=0)return 44;
		if(address.indexOf("別府市")>=0)return 44;
		if(address.indexOf("宮崎市")>=0)return PREFECTURE_45_MIYAZAKI;
		if(address.indexOf("延岡市")>=0)return PREFECTURE_45_MIYAZAKI;
		if(address.indexOf("日南市")>=0)return PREFECTURE_45_MIYAZAKI;
		if(address.indexOf("都城市")>=0)return PREFECTURE_45_MIYAZAKI;
		if(address.indexOf("串間市")>=0)return PREFECTURE_45_MIYAZAKI;
		if(address.indexOf("南那珂郡")>=0)return PREFECTURE_45_MIYAZAKI;
		if(address.indexOf("宮崎郡")>=0)return PREFECTURE_45_MIYAZAKI;
		
		// A non-empty address that matched nothing is passed to Chk.wrt with its text before -1 is
		// returned.
		Chk.wrt("Pfefecture::getPrefectureCode adress=["+address+"]");
		
		return -1;
	}
	
	/**
	 * 都道府県コードか判断します。
	 * @return true=都道府県コード, false=都道府県コードではない
	 */
	public static final boolean isPrefectureCode(final int prefecture_code)
	{
		// Only 1 to 47 pass; 48, 49, 0 and -1 all return false, so a code from getPrefecureCode
		// can be checked here before it is used.
		if(prefecture_code >= 1
			&& prefecture_code <= 47)
		{
			return true;
		}else
		{
			return false;
		}
	}
}
