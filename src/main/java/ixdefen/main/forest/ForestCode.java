/*
 * Loads forest-register code tables from CSV files into in-memory arrays, maps and sets, then
 * answers name-to-code, code-to-name, kana, co-owner-count and membership lookups from them. The
 * full constructor calls one private loader per non-empty file name. Each loader checks that the
 * file exists, reads it through CSVData, skips row 0 as a header, reports counts or warnings to
 * the Reportable, and returns false on a missing or unreadable file without changing state. The
 * prefecture and city loaders share one list, and its entries, in that order, form the mixed table
 * used by getCityPrefCode and getCityPrefString. Fields are written only during construction. The
 * package-private getters only read them and answer -1, 0, null, false or a default code when a
 * table is absent or has no entry, logging diagnostics through Chk.
 */
package ixdefen.main.forest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ForestCode
 * 森林簿コードクラス
 * 都道府県・市区町村、大字、地名、地目、共有者、所有者などのコードクラス
 */
public class ForestCode
{
	/**
	 * Joins 大字名 and 字名 into one hashMapSmall key, so "X" and "Y" give "X_Y"; the loader and
	 * getSmallKatakana must both use it or the keys will not match.
	 */
	private static final String SEPARATOR = "_";		//セパレータ

	/**
	 * Filled by initCodePref with all main names first and then every alias, each alias carrying
	 * its row's code. Order matters because lookups return the first name found inside the area
	 * text.
	 */
	private DataSet[]  dataSetPrefecture;				//都道府県エリアのデータセット
	/**
	 * Holds only the main city names from column 1. Aliases go into the mixed list alone, so
	 * getCityCode cannot match a city alias.
	 */
	private DataSet[]  dataSetCity;						//市区町村エリアのデータセット
	/**
	 * Built in the constructor from the shared list in this order: prefecture names, prefecture
	 * aliases, city names, city aliases. Stays null when neither file yields a row.
	 */
	private DataSet[]  dataSetMix;						//混在セット

	/**
	 * Filled only from column 2 of the city file and keyed by the boxed city code; a later row
	 * with the same code replaces the value.
	 */
	private HashMap hashMapDistrict = new HashMap();	//地区HashMap(市町名称コードをKeyとする)
	/**
	 * Both 大字 maps come from the same rows, so a name or code repeated later in the file
	 * overwrites the earlier pair in that map.
	 */
	private HashMap hashMapBigCode = new HashMap();		//大字コードHashMap(大字名称をKeyとする)
	private HashMap hashMapBigName = new HashMap();		//大字名称HashMap(大字コードをKeyとする)
	/**
	 * Keys are either the bare 字名 or 大字名 joined with SEPARATOR, depending on the header cell of
	 * the loaded file.
	 */
	private HashMap hashMapSmall = new HashMap();		//字カタカナHashMap(字名をKeyとする)
	private HashMap hashMapKanjiKana = new HashMap();	//漢字カタカナHashMap(漢字をKeyとする)
	/**
	 * One row writes the same count into both co-owner maps, under its kanji and under its kana
	 * text.
	 */
	private HashMap hashMapKanjiCos = new HashMap();	//漢字・共有者数HashMap(漢字をKeyとする)
	private HashMap hashMapKanaCos = new HashMap();		//カタカナ・共有者数HashMap(カタカナをKeyとする)
	/**
	 * Both owner maps share the same keys, and a later row with the same 所有形態名 replaces both
	 * codes.
	 */
	private HashMap hashMapOwner0 = new HashMap();		//所有形態名・所有者コードHashMap(所有形態名をKeyとする)
	private HashMap hashMapOwner1 = new HashMap();		//所有形態名・代表者コードHashMap(所有形態名をKeyとする)

	/**
	 * The three sets come from columns 0, 1 and 2 of one file and are independent, so a name may
	 * sit in more than one set.
	 */
	private HashSet hashSetA      = new HashSet();		//地目名称セットＡ
	private HashSet hashSetB      = new HashSet();		//地目名称セットＢ
	private HashSet hashSetC      = new HashSet();		//地目名称セットＣ
	/**
	 * Every non-empty cell of the nation file, flattened row by row; null when the file gave none.
	 */
	private String[] stringNation;						//国の文字列の配列

	//★★大字＋補助マンション
	private HashMap hashMapYamagataOoazaCode = new HashMap();		//(大字+補助マンション)コード(大字+補助マンションをKeyとする)

	//★★地名・コード
	private HashMap hashMapYamagataOwnerNameCodeMono = new HashMap();		//単有所有者コード(地名をKeyとする)
	/**
	 * Rows are split between this map and the Mono map by the third character from the end of the
	 * owner code. Both maps are keyed by column 11 with full-width spaces removed.
	 */
	private HashMap hashMapYamagataOwnerNameCodeComm = new HashMap();		//共有所有者コード(地名＋補助マンションをKeyとする)

	//★★地名・形態
	private HashMap hashMapYamagataOwnerKeitai = new HashMap();				//所有者形態(地名+補助マンションをKeyとする)

	//★★所有者コード・共有者数
	private HashMap hashMapYamagataOwner3To5 = new HashMap();				//所有者コード3-5項目(所有者コードをKeyとする)

	//★★所有者・称呼名
	private HashMap hashMapYamagataOwnerExistName = new HashMap();			//称呼名(所有者名+補助マンションをKeyとする)
	/**
	 * Written for every row that has an owner code and a name, even when the column 11 key is
	 * empty.
	 */
	private HashMap hashMapYamagataOwnerExistCode = new HashMap();			//所有者コード(所有者コードをKeyとする)

	//★地名情報
	private HashMap hashMapYamagataNameName1 = new HashMap();			//Map(補助マンションと関係なく共通な地名カタカナ)(1:地名カタカナ 2:補助マンションを含まない地名)
	/**
	 * The maps ending in 1 are keyed by column 9 alone and keep the first row. The maps ending in
	 * 2 use column 9 plus "/" and column 7 when column 7 is not empty.
	 */
	private HashMap hashMapYamagataNameName2 = new HashMap();			//Map(地名カタカナ+補助マンション)
	private HashMap hashMapYamagataNameComm1 = new HashMap();			//共有地か(補助マンションと関係なく共通な地名カタカナ)(1:地名カタカナ 2:補助マンションを含まない地名)
	/**
	 * Written only when a row first adds its column 9 key to hashMapYamagataNameName1 and its flag
	 * cell is exactly "1".
	 */
	private HashMap hashMapYamagataNameComm2 = new HashMap();			//共有地か(地名カタカナ+補助マンション)
	private HashMap hashMapYamagataNameCode1 = new HashMap();			//地名コード(補助マンションと関係なく共通な地名カタカナ)(1:地名カタカナ 2:補助マンションを含まない地名)
	private HashMap hashMapYamagataNameCode2 = new HashMap();			//地名コード(地名カタカナ+補助マンション)


	/**
	 * コンストラクタ(標準)
	 *
	 * @param fileNamePrefecture
	 * @param fileNameCity
	 * @param fileNameBig
	 * @param fileNameSmall
	 * @param fileNameKanjiKana
	 * @param fileNameCodeOwner
	 * @param fileNameNameKind
	 * @param fileNameNameNation
	 */
	ForestCode(String fileNamePrefecture, String fileNameCity,
			   String fileNameBig, String fileNameSmall, String fileNameKanjiKana, String fileNameCodeOwner, String fileNameNameKind,
			   String fileNameNameNation, String fileNameCodeOokaza, String fileNameYamagataOwner,
			   String fileNameYamagataName, Reportable rpt)
	{
		// Either file name opens the block, and the inner checks skip a null or empty name, so a
		// setup with only prefectures or only cities still builds dataSetMix.
		if (fileNamePrefecture != null || fileNameCity != null) {
			ArrayList arrayList = new ArrayList(10000);
			if (fileNamePrefecture != null && fileNamePrefecture.length() > 0) {
				// Must run before initCodeCity because it copies the shared list into
				// dataSetPrefecture. Run later, it would also copy the city entries.
				initCodePref(fileNamePrefecture, arrayList, rpt);
			}
			if (fileNameCity != null && fileNameCity.length() > 0) {
				initCodeCity(fileNameCity, arrayList, rpt);
			}
			// toArray yields Object[], so the elements are copied into a DataSet[];
			// System.arraycopy checks each element's type at run time.
			Object[] objects = arrayList.toArray();
			if (objects != null && objects.length > 0) {
				dataSetMix = new DataSet[objects.length];
				System.arraycopy(objects, 0, dataSetMix, 0, objects.length);
			}
		}

		// The remaining tables are independent. Each loads only when its name is non-null and
		// non-empty; a skipped table leaves its map empty, and the matching getter then logs
		// through Chk and returns its not-found value.
		if (fileNameBig != null && fileNameBig.length() > 0) {
			initCodeBig(fileNameBig, rpt);
		}

		if (fileNameSmall != null && fileNameSmall.length() > 0) {
			initSmallKatakana(fileNameSmall, rpt);
		}

		if (fileNameKanjiKana != null && fileNameKanjiKana.length() > 0) {
			initKanjiKana(fileNameKanjiKana, rpt);
		}

		if (fileNameCodeOwner != null && fileNameCodeOwner.length() > 0) {
			initCodeOwner(fileNameCodeOwner, rpt);
		}

		if (fileNameNameKind != null && fileNameNameKind.length() > 0) {
			initNameKind(fileNameNameKind, rpt);
		}

		if (fileNameNameNation != null && fileNameNameNation.length() > 0) {
			initNameNation(fileNameNameNation, rpt);
		}

		if (fileNameCodeOokaza != null && fileNameCodeOokaza.length() > 0) {
			initYamagataOoazaTable(fileNameCodeOokaza, rpt);
		}

		if (fileNameYamagataOwner != null && fileNameYamagataOwner.length() > 0) {
			initYamagataOwnerTable(fileNameYamagataOwner, rpt);
		}

		if (fileNameYamagataName != null && fileNameYamagataName.length() > 0) {
			initYamagataNameName(fileNameYamagataName, rpt);
		}
	}

	/**
	 * コンストラクタ
	 *
	 * @param fileNameNameKind
	 * @param Reportable rpt
	 */
	ForestCode(String fileNameNameKind, Reportable rpt)
	{
		// Loads only the 地目 sets, so every other table stays empty or null and its getters return
		// their not-found values. fileNameNameKind must be non-null because it goes straight to
		// new File.
		initNameKind(fileNameNameKind, rpt);
	}

	/**
	 * 都道府県エリアコードとエリア名称を読み込む
	 *
	 * @param fileName
	 * @param arrayList
	 */
	private boolean initCodePref(String fileName, ArrayList arrayList, Reportable rpt)
	{
		// Every loader starts the same way: a missing file is reported as a warning, and a failed
		// CSV read returns false with the fields untouched. The constructor does not check the
		// returned flag.
		File file = new File(fileName);
		if (!file.exists()) {
			rpt.report(Reportable.WARNING, fileName + "がありません");
			return false;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), rpt)) {
			return false;
		}

		// Aliases are held back and appended after all main names, so within this file's block
		// every main name comes before any alias.
		ArrayList arrayListChar = new ArrayList(1000);

		int numLine = 0;
		int sMax = csvData.getRowCount();
		// Row 0 is the header and is skipped. Rows with fewer than two cells, or with an empty
		// code or name, are dropped without a warning.
		for (int ii = 1; ii < sMax; ++ii) {
			int kMax = csvData.getColumnCount(ii);
			if (kMax >= 2) {
				String str1 = csvData.getString(ii, 0);	//コード
				String str2 = csvData.getString(ii, 1);	//漢字名
				if (str1 != null && str1.length() != 0 && str2 != null && str2.length() != 0) {
					if (StringUtil.isIntegerNumber(str1)) {
						int code = StringUtil.parseInt(str1);
						//名前・コード
						arrayList.add(new DataSet(str2, code));
						//別名
						for (int kk = 2; kk < kMax; ++kk) {
							String altName = csvData.getString(ii, kk);//別名
							if (altName != null && altName.length() > 0) {
								arrayListChar.add(new DataSet(altName, code));
							}
						}
						++numLine;
					} else {
						rpt.report(Reportable.WARNING, fileName + "の" + (ii + 1) + "行目１列目が数値ではありません");
					}
				}
			}
		}
		//名前・コード
		arrayList.addAll(arrayListChar);
		// The list holds only what this method added, because the constructor passes a fresh list
		// and calls this loader first. dataSetPrefecture therefore gets this file's names and
		// aliases.
		Object[] objects = arrayList.toArray();
		if (objects != null && objects.length > 0) {
			dataSetPrefecture = new DataSet[objects.length];
			System.arraycopy(objects, 0, dataSetPrefecture, 0, objects.length);
		}

		rpt.report(Reportable.REPORT, fileName + "をリードしました");
		// numLine counts accepted rows; aliases are not counted.
		rpt.report(Reportable.REPORT, " コードの数=" + numLine);
		return true;
	}

	/**
	 * 市区町村コードと市区町村範囲と市区町村名称を読み込む
	 *
	 * @param fileName
	 * @param arrayList
	 * @param rpt
	 * @return
	 */
	private boolean initCodeCity(String fileName, ArrayList arrayList, Reportable rpt)
	{
		File file = new File(fileName);
		if (!file.exists()) {
			rpt.report(Reportable.WARNING, fileName + "がありません");
			return false;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), rpt)) {
			return false;
		}

		// Main names go into both the city-only list and the shared list; aliases go only into the
		// shared list.
		ArrayList arrayListCity = new ArrayList(1000);//市区町村
		ArrayList arrayListChar = new ArrayList(1000);//別名

		int numLine = 0;
		int sMax = csvData.getRowCount();
		for (int ii = 1; ii < sMax; ++ii) {
			int kMax = csvData.getColumnCount(ii);
			if (kMax >= 2) {
				String str1 = csvData.getString(ii, 0);	//コード
				String str2 = csvData.getString(ii, 1);	//漢字名
				if (str1 != null && str1.length() != 0 && str2 != null && str2.length() != 0) {
					if (StringUtil.isIntegerNumber(str1)) {
						int code = StringUtil.parseInt(str1);
						//名前・コード(市区町村)
						arrayListCity.add(new DataSet(str2, code));
						//名前・コード
						arrayList.add(new DataSet(str2, code));
						//地区(属性3)
						if (kMax > 2) {
							String attribute3 = csvData.getString(ii, 2);//地区
							if (attribute3 != null && attribute3.length() > 0) {
								hashMapDistrict.put(new Integer(code), attribute3);
							}
						}
						//別名(属性4)
						for (int kk = 3; kk < kMax; ++kk) {
							String altName = csvData.getString(ii, kk);//別名
							if (altName != null && altName.length() > 0) {
								arrayListChar.add(new DataSet(altName, code));
							}
						}
						++numLine;
					} else {
						rpt.report(Reportable.WARNING, fileName + "の" + (ii + 1) + "行目１列目が数値ではありません");
					}
				}
			}
		}
		//名前・コード
		arrayList.addAll(arrayListChar);

		//市区町村名称・コード
		Object[] objects = arrayListCity.toArray();
		if (objects != null && objects.length > 0) {
			dataSetCity = new DataSet[objects.length];
			System.arraycopy(objects, 0, dataSetCity, 0, objects.length);
		}

		rpt.report(Reportable.REPORT, fileName + "をリードしました");
		rpt.report(Reportable.REPORT, " コードの数=" + numLine);
		return true;
	}

	/**
	 * 字コード＋大字名を読み込む
	 *
	 * @param fileName
	 * @param Reportable rpt
	 */
	private boolean initCodeBig(String fileName, Reportable rpt)
	{
		File file = new File(fileName);
		if (!file.exists()) {
			rpt.report(Reportable.WARNING, fileName + "がありません");
			return false;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), rpt)) {
			return false;
		}

		int numLine = 0;
		int sMax = csvData.getRowCount();
		for (int ii = 1; ii < sMax; ++ii) {
			int kMax = csvData.getColumnCount(ii);
			if (kMax >= 2) {
				String str1 = csvData.getString(ii, 0);//大字コード
				String str2 = csvData.getString(ii, 1);//大字名
				if (str1 != null && str1.length() > 0 && str2 != null && str2.length() > 0) {
					// A row whose code is not an integer is skipped silently, unlike in the
					// prefecture and city loaders, which warn.
					if (StringUtil.isIntegerNumber(str1)) {
						int code = StringUtil.parseInt(str1);
						Integer iCode = new Integer(code);
						hashMapBigCode.put(str2, iCode);//大字名・大字コード
						hashMapBigName.put(iCode, str2);//大字コード・大字名
						// numLine counts accepted rows, so a duplicate raises it even though the
						// map size stays the same.
						++numLine;
					}
				}
			}
		}
		rpt.report(Reportable.REPORT, fileName + "をリードしました");
		rpt.report(Reportable.REPORT, " 大字コード数=" + numLine);
		return true;
	}

	/**
	 * 字カタカナコードを読み込む
	 *
	 * @param fileName
	 * @param Reportable rpt
	 */
	private boolean initSmallKatakana(String fileName, Reportable rpt)
	{
		File file = new File(fileName);
		if (!file.exists()) {
			rpt.report(Reportable.WARNING, fileName + "がありません");
			return false;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), rpt)) {
			return false;
		}

		int numLine = 0;
		int sMax = csvData.getRowCount();
		// An empty file returns false without a report.
		if (sMax <= 0) {
			return false;
		}

		// Header cell (0,0) chooses the layout. If it contains 大字, rows are read as 大字名, 字名, 字カナ
		// and keyed with SEPARATOR; otherwise rows are 字名, 字カナ keyed by 字名 alone.
		boolean bBig = false;	//大字からマップを作成する
		String str0 = csvData.getString(0, 0);
		if (str0 != null && str0.indexOf("大字") >= 0) {
			bBig = true;
		}

		if (bBig) {
			for (int ii = 1; ii < sMax; ++ii) {
				int kMax = csvData.getColumnCount(ii);
				if (kMax >= 3) {
					String str0b = csvData.getString(ii, 0);//大字名
					String str1  = csvData.getString(ii, 1);//字名
					String str2  = csvData.getString(ii, 2);//字カナ
					if (str0b != null && str0b.length() > 0 &&
						str1 != null && str1.length() > 0 &&
						str2 != null && str2.length() > 0) {
						String addressName = str0b + SEPARATOR + str1;//大字名＋字名
						// The first value wins. A repeat with the same kana is ignored and one
						// with a different kana is only reported, so numLine counts distinct keys.
						String field2 = (String)hashMapSmall.get(addressName);
						if (field2 != null) {
							if (field2.compareTo(str2) != 0) {
								rpt.report(Reportable.WARNING, fileName + " [" + str0b + "]と[" + str1 + "]に対応して[" + field2 + "]と[" + str2 + "]が設定されています");
							}
						} else {
							hashMapSmall.put(addressName, str2);//大字名＋字名・字カナ
							++numLine;
						}
					}
				}
			}
		} else {
			for (int ii = 1; ii < sMax; ++ii) {
				int kMax = csvData.getColumnCount(ii);
				if (kMax >= 2) {
					String str1 = csvData.getString(ii, 0);//字名
					String str2 = csvData.getString(ii, 1);//字カナ
					if (str1 != null && str1.length() > 0 && str2 != null && str2.length() > 0) {
						String field2 = (String)hashMapSmall.get(str1);
						if (field2 != null) {
							if (field2.compareTo(str2) != 0) {
								rpt.report(Reportable.WARNING, fileName + " [" + str1 + "]に対応して[" + field2 + "]と[" + str2 + "]が設定されています");
							}
						} else {
							hashMapSmall.put(str1, str2);//字名・字カナ
							++numLine;
						}
					}
				}
			}
		}

		rpt.report(Reportable.REPORT, fileName + "をリードしました");
		rpt.report(Reportable.REPORT, " 字カタカナ数=" + numLine);

		return true;
	}

	/**
	 * 漢字カタカナ対応表を読み込む
	 *
	 * @param fileName
	 * @return
	 */
	private boolean initKanjiKana(String fileName, Reportable rpt)
	{
		File file = new File(fileName);
		if (!file.exists()) {
			rpt.report(Reportable.WARNING, fileName + "がありません");
			return false;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), rpt)) {
			return false;
		}

		int numLine = 0;
		int numCoOwner = 0;	//共有者数
		int sMax = csvData.getRowCount();
		for (int ii = 1; ii < sMax; ++ii) {
			int kMax = csvData.getColumnCount(ii);
			if (kMax >= 2) {
				String str1 = csvData.getString(ii, 0);	//漢字
				String str2 = csvData.getString(ii, 1);	//カタカナ
				// An empty kana still lets the row set a co-owner count, because the kana check
				// guards only the kana map.
				if (str1 != null && str1.length() != 0) {
					if (str2 != null && str2.length() > 0) {
						//漢字カタカナ
						String field1 = (String)hashMapKanjiKana.get(str1);
						// The first kana wins; a conflicting repeat is reported and dropped.
						if (field1 != null) {
							if (field1.compareTo(str2) != 0) {
								rpt.report(Reportable.WARNING, fileName + " [" + str1 + "]に対応して[" + field1 + "]と[" + str2 + "]が設定されています");
							}
						} else {
							hashMapKanjiKana.put(str1, str2);
							++numLine;
						}
					}
					// The count from column 2 is stored under the kanji and under the column 1
					// text. Unlike the kana map, a later row overwrites, and a non-integer count
					// is skipped silently.
					if (kMax >= 3) {
						String str3 = csvData.getString(ii, 2);//共有者数
						if (str3 != null && str3.length() > 0) {
							if (StringUtil.isIntegerNumber(str3)) {
								int cos = StringUtil.parseInt(str3);
								//漢字共有者
								hashMapKanjiCos.put(str1, new Integer(cos));
								//カタカナ共有者
								hashMapKanaCos.put(str2, new Integer(cos));
								++numCoOwner;
							}
						}
					}
				}
			}
		}

		rpt.report(Reportable.REPORT, fileName + "をリードしました");
		rpt.report(Reportable.REPORT, " 漢字とカタカナの組数=" + numLine);
		rpt.report(Reportable.REPORT, " 漢字と共有者数の組数=" + numCoOwner);
		return true;
	}

	/**
	 * コード所有者を読み込む
	 *
	 * @param fileName
	 * @return
	 */
	private boolean initCodeOwner(String fileName, Reportable rpt)
	{
		File file = new File(fileName);
		if (!file.exists()) {
			rpt.report(Reportable.WARNING, fileName + "がありません");
			return false;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), rpt)) {
			return false;
		}

		int numLine = 0;
		int sMax = csvData.getRowCount();
		for (int ii = 1; ii < sMax; ++ii) {
			int kMax = csvData.getColumnCount(ii);
			// All three cells must be non-empty. Codes are kept as text and not parsed.
			if (kMax >= 3) {
				String field0 = csvData.getString(ii, 0);	//所有形態名
				String field1 = csvData.getString(ii, 1);	//所有者コード
				String field2 = csvData.getString(ii, 2);	//代表者コード
				if (field0 != null && field0.length() > 0 &&
					field1 != null && field1.length() > 0 &&
					field2 != null && field2.length() > 0) {
					hashMapOwner0.put(field0, field1);
					hashMapOwner1.put(field0, field2);
					++numLine;
				}
			}
		}
		rpt.report(Reportable.REPORT, fileName + "をリードしました");
		rpt.report(Reportable.REPORT, " 所有形態コード数=" + numLine);
		return true;
	}

	/**
	 * 地目名セットを読み込む
	 *
	 * @param fileName
	 * @param rpt
	 * @return
	 */
	private boolean initNameKind(String fileName, Reportable rpt)
	{
		File file = new File(fileName);
		if (!file.exists()) {
			rpt.report(Reportable.WARNING, fileName + "がありません");
			return false;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), rpt)) {
			return false;
		}

		int numColA = 0;
		int numColB = 0;
		int numColC = 0;
		int sMax = csvData.getRowCount();
		// Each of the first three columns feeds its own set independently, so a row with only
		// column 0 still adds to set A. A count rises only when add returns true, that is, for a
		// name new to that set.
		for (int ii = 1; ii < sMax; ++ii) {
			int kMax = csvData.getColumnCount(ii);
			if (kMax > 0) {
				String str1 = csvData.getString(ii, 0);	//１列目地目名
				if (str1 != null && str1.length() > 0) {
					if (hashSetA.add(str1)) {
						++numColA;
					}
				}
			}
			if (kMax > 1) {
				String str1 = csvData.getString(ii, 1);	//２列目地目名
				if (str1 != null && str1.length() > 0) {
					if (hashSetB.add(str1)) {
						++numColB;
					}
				}
			}
			if (kMax > 2) {
				String str1 = csvData.getString(ii, 2);	//３列目地目名
				if (str1 != null && str1.length() > 0) {
					if (hashSetC.add(str1)) {
						++numColC;
					}
				}
			}
		}
		rpt.report(Reportable.REPORT, fileName + "をリードしました");
		rpt.report(Reportable.REPORT, " 地目名称グループＡの地目名称数=" + numColA);
		rpt.report(Reportable.REPORT, " 地目名称グループＢの地目名称数=" + numColB);
		rpt.report(Reportable.REPORT, " 地目名称グループＣの地目名称数=" + numColC);
		return true;
	}

	/**
	 * 国設定ファイルを読み込む
	 *
	 * @param fileName
	 * @param rpt
	 * @return
	 */
	private boolean initNameNation(String fileName, Reportable rpt)
	{
		File file = new File(fileName);
		if (!file.exists()) {
			rpt.report(Reportable.WARNING, fileName + "がありません");
			return false;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), rpt)) {
			return false;
		}

		ArrayList arrList = new ArrayList(1000);
		int sMax = csvData.getRowCount();
		// Every cell of every row after the header is taken, whatever its column, and duplicates
		// are kept.
		for (int ii = 1; ii < sMax; ++ii) {
			int kMax = csvData.getColumnCount(ii);
			for (int kk = 0; kk < kMax; ++kk) {
				String str = csvData.getString(ii, kk);
				if (str != null && str.length() > 0) {
					arrList.add(str);
				}
			}
		}

		int numNation = arrList.size();
		if (numNation > 0) {
			Object[] objects = arrList.toArray();
			stringNation = new String[numNation];
			System.arraycopy(objects, 0, stringNation, 0, numNation);
		}
		rpt.report(Reportable.REPORT, fileName + "をリードしました");
		rpt.report(Reportable.REPORT, " 国の名称の数=" + numNation);
		return true;
	}

	/**
	 * 指定したエリア名称に対応するコードを返す(都道県)
	 *
	 * @param area 都道府県名称
	 * @return 都道府県コード 対応なければ-1を返す
	*/
	int getPrefectureCode(String area, Reportable rpt)
	{
		if (dataSetPrefecture != null) {
			for (int ii = 0; ii < dataSetPrefecture.length; ++ii) {
				// Matches by containment, not equality: the first stored name found anywhere in
				// area wins. If "AB" is stored before "A", area "xAB" returns the code of "AB"; in
				// the reverse order it returns the code of "A". area must be non-null.
				if (area.indexOf(dataSetPrefecture[ii].name) >= 0) {
					return dataSetPrefecture[ii].code;
				}
			}
			// Warns through rpt only when the table exists. A missing table is logged through Chk
			// and returns -1 with no report.
			rpt.report(Reportable.WARNING, "[" + area + "]に対応する都道府県コードがありません");
			return -1;
		} else {
			Chk.wrt("ForestCode::getPrefectureCode null dataSetPrefecture");
			return -1;
		}
	}

	/**
	 * 指定したエリア名称に対応するコードを返す(市区町村)
	 *
	 * @param area 都道県市区町村名称
	 * @return コード（対応なければ-1を返す）
	*/
	int getCityCode(String area, Reportable rpt)
	{
		if (dataSetCity != null) {
			// Searches main city names only, in file order, and returns the first one contained in
			// area.
			for (int ii = 0; ii < dataSetCity.length; ++ii) {
				if (area.indexOf(dataSetCity[ii].name) >= 0) {
					return dataSetCity[ii].code;
				}
			}
			Chk.wrt("ForestCode::getCityCode not find for " + area);
			rpt.report(Reportable.WARNING, "[" + area + "]に対応する市町村コードがありません");
			return -1;
		} else {
			Chk.wrt("ForestCode::getCityCode null dataSetCity");
			return -1;
		}
	}

	/**
	 * 指定したエリア名称に対応するコードを返す(市区町村および都道府県)
	 *
	 * @param area 都道県市区町村名称
	 * @return コード（対応なければ-1を返す）
	*/
	int getCityPrefCode(String area)
	{
		if (dataSetMix != null) {
			// Prefecture names and aliases are scanned before city entries, so an area that
			// contains both a prefecture name and a city name yields the prefecture code. A miss
			// returns -1 with no report or log.
			for (int ii = 0; ii < dataSetMix.length; ++ii) {
				if (area.indexOf(dataSetMix[ii].name) >= 0) {
					return dataSetMix[ii].code;
				}
			}
		}
		return -1;
	}

	/**
	 * 市区町村・都道府県コードから名称を得る
	 *
	 * @param code 市区町村・都道府県コード
	 * @return 名称（対応なければnullを返す）
	*/
	String getCityPrefString(int code)
	{
		if (dataSetMix != null) {
			// Reverse lookup returning the first entry with this code. Within each file's block
			// that is the main name, since main names precede aliases; a code present in both
			// files returns the prefecture name.
			for (int ii = 0; ii < dataSetMix.length; ++ii) {
				if (code == dataSetMix[ii].code) {
					return dataSetMix[ii].name;
				}
			}
		}
		return null;
	}

	/**
	 * 市区町村コードから地区名称を得る
	 *
	 * @param cityCode 市区町村コード
	 * @return 地区名称
	*/
	String getCityDistinctName(int cityCode)
	{
		// Returns null when the city had no 地区 cell or the city file was not loaded.
		return (String)hashMapDistrict.get(new Integer(cityCode));
	}

	/**
	 * 大字コードを取得する
	 *
	 * @param str
	 * @param rpt
	 * @return 大字コード 対応なければ-1を返す
	 */
	int getBigCodeFromName(String str, Reportable rpt)
	{
		// Exact key match. rpt may be null, and a miss is then silent. An empty map is logged, but
		// the lookup still runs and returns -1.
		if (str != null && str.length() != 0) {
			if (hashMapBigCode.isEmpty()) {
				Chk.wrt("ForestCode::getBigCode empty hashMapBig");
			}
			Integer iCode = (Integer)hashMapBigCode.get(str);
			if (iCode != null) {
				return iCode.intValue();
			} else {
				if (rpt != null) {
					rpt.report(Reportable.WARNING, "[" + str + "]に対応する大字コードが対応表にありません");
				}
				return -1;
			}
		}
		Chk.wrt("ForestCode::getBigCode null string");
		return -1;
	}

	/**
	 * 大字コードから大字名称を取得する
	 *
	 * @param code
	 */
	String getBigNameFromCode(int code)
	{
		// Returns null both when the table is unloaded and when the code is unknown.
		if (hashMapBigName.isEmpty()) {
			Chk.wrt("ForestCode::getBigNameFromCode empty hashMapBig");
			return null;
		}
		Integer iCode = new Integer(code);
		String str = (String)hashMapBigName.get(iCode);
		if (str != null) {
			return str;
		} else {
			return null;
		}
	}

	/**
	 * 字カタカナを取得する
	 *
	 * @param str(大字名)
	 * @param str(字名)
	 * @return 字カタカナ 対応なければnullを返す
	 */
	String getSmallKatakana(String str0b, String str)
	{
		if (str != null && str.length() != 0) {
			if (hashMapSmall.isEmpty()) {
				Chk.wrt("ForestCode::getSmallKatakana empty hashMapSmall");
			}
			// With a 大字名, the joined key is tried first, so "X" and "Y" give "X_Y". If that value
			// is absent or empty, "Y" alone is looked up, which only the two-column layout stores.
			// Without a 大字名 only the bare key is tried.
			if (str0b != null && str0b.length() != 0) {
				String addressName = str0b + SEPARATOR + str;
				String field2 = (String)hashMapSmall.get(addressName);
				if (field2 != null && field2.length() > 0) {
					return field2;
				} else {
					return (String)hashMapSmall.get(str);
				}
			} else {
				return (String)hashMapSmall.get(str);
			}
		}
		Chk.wrt("ForestCode::getSmallKatakana null stringSmall");
		return null;
	}

	/**
	 * カタカナを取得する
	 *
	 * @param str(漢字)
	 * @return カタカナ 対応なければnullを返す
	 */
	String getKatakana(String str)
	{
		if (str != null && str.length() != 0) {
			if (hashMapKanjiKana.isEmpty()) {
				Chk.wrt("ForestCode::getKatakana empty hashMapKanjiKana");
			}
			return (String)hashMapKanjiKana.get(str);
		}
		Chk.wrt("ForestCode::getKatakana null string");
		return null;
	}

	/**
	 * 共有者数を取得する
	 *
	 * @param str(漢字)
	 * @return 共有者数
	 */
	int getCoOwner(String str)
	{
		if (str != null && str.length() != 0) {
			if (hashMapKanjiCos.isEmpty()) {
				Chk.wrt("ForestCode::getCoOwner empty hashMapKanjiCos");
			}
			// Returns 0 for a missing entry, an unloaded table or an empty argument, so a 0 result
			// cannot be told apart from a listed count of 0.
			Integer iCode = (Integer)hashMapKanjiCos.get(str);
			if (iCode != null) {
				return iCode.intValue();
			}
		} else {
			Chk.wrt("ForestCode::getCoOwner null string");
		}
		return 0;
	}

	/**
	 * 共有者数を取得する
	 *
	 * @param str(カタカナ)
	 * @return 共有者数
	 */
	int getCoOwnerFromKana(String str)
	{
		if (str != null && str.length() != 0) {
			if (hashMapKanaCos.isEmpty()) {
				Chk.wrt("ForestCode::getCoOwnerFromKana empty hashMapKanaCos");
			}
			// Follows the same rules as getCoOwner but is keyed by the column 1 text of the
			// kanji-kana file.
			Integer iCode = (Integer)hashMapKanaCos.get(str);
			if (iCode != null) {
				return iCode.intValue();
			}
		} else {
			Chk.wrt("ForestCode::getCoOwnerFromKana null string");
		}
		return 0;
	}

	/**
	 * 所有者コードを取得する
	 *
	 * @param str（所有形態名）
	 * @param code 対応がないときの既定値を決めるコード(39:"1" それ以外:"A")
	 * @return 所有者コード
	 */
	String getOwnerCode0(String str, int code)
	{
		if (str != null && str.length() != 0) {
			if (hashMapOwner0.isEmpty()) {
				Chk.wrt("ForestCode::getOwnerCode0 empty hashMapOwner0");
			}
			String sCode = (String)hashMapOwner0.get(str);
			if (sCode != null && sCode.length() > 0) {
				return sCode;
			} else {
				// When the map has no non-empty code, code picks the default: 39 gives "1", while
				// 43 and every other value give "A". Only the default branch logs. A null or empty
				// name returns null instead of a default.
				switch (code) {
					case 39:
						return "1";
					case 43:
						return "A";
					default:
						Chk.wrt("ForestCode::getOwnerCode0 return A");
						return "A";
				}
			}
		}
		Chk.wrt("ForestCode::getOwnerCode0 null string");
		return null;
	}

	/**
	 * 代表者コードを取得する
	 *
	 * @param str（所有形態名）
	 * @param code 対応がないときの既定値を決めるコード(39:"1" それ以外:"A")
	 * @return 代表者コード
	 */
	String getOwnerCode1(String str, int code)
	{
		if (str != null && str.length() != 0) {
			if (hashMapOwner1.isEmpty()) {
				Chk.wrt("ForestCode::getOwnerCode1 empty hashMapOwner1");
			}
			String sCode = (String)hashMapOwner1.get(str);
			if (sCode != null && sCode.length() > 0) {
				return sCode;
			} else {
				// Uses the same fallback as getOwnerCode0 but reads the 代表者 column.
				switch (code) {
					case 39:
						return "1";
					case 43:
						return "A";
					default:
						Chk.wrt("ForestCode::getOwnerCode1 return A");
						return "A";
				}
			}
		}
		Chk.wrt("ForestCode::getOwnerCode1 null string");
		return null;
	}

	/**
	 * 地目名称セットＡの地目名称の数の取得
	 *
	 * @return 地目名称セットＡの地目名称の数
	 */
	int getNameKindSizeA()
	{
		// Counts the distinct names in set A; sets B and C have no size getter.
		return hashSetA.size();
	}

	/**
	 * 地目名称セットＡの地目名称であるかどうか
	 *
	 * @return
	 */
	boolean isNameKindA(String str)
	{
		// Exact match; HashSet.contains returns false for a null argument.
		return hashSetA.contains(str);
	}

	/**
	 * 地目名称セットＢの地目名称であるかどうか
	 *
	 * @return
	 */
	boolean isNameKindB(String str)
	{
		return hashSetB.contains(str);
	}

	/**
	 * 地目名称セットＣの地目名称であるかどうか
	 *
	 * @return
	 */
	boolean isNameKindC(String str)
	{
		return hashSetC.contains(str);
	}

	/**
	 * その国であるかどうか
	 *
	 * @param str
	 * @return
	 */
	boolean isNameNation(String str)
	{
		if (str == null || str.length() == 0) {
			Chk.wrt("ForestCode::isNameNation null string");
			return false;
		}
		if (stringNation == null) {
			Chk.wrt("ForestCode::isNameNation null stringNation");
		}
		// Compares str for exact equality against each flattened cell in turn; returns false when
		// the file was not loaded.
		if (stringNation != null) {
			for (int ii = 0; ii < stringNation.length; ++ii) {
				if (str.compareTo(stringNation[ii]) == 0) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 書き出す
	 */
	void checkWrite()
	{
		// Writes a debug dump of dataSetMix in search order, one Chk line per entry.
		if (dataSetMix != null) {
			Chk.wrt("ForestCode::checkWrite dataSet.length=" + dataSetMix.length);
			for (int ii = 0; ii < dataSetMix.length; ++ii) {
				Chk.wrt("ForestCode::checkWrite ii=" + ii + " code=" + dataSetMix[ii].code + " name=" + dataSetMix[ii].name);
			}
		} else {
			Chk.wrt("ForestCode::checkWrite null dataSet");
		}
	}

	/**
	 * 山形用大字＋補助マンションコードを読み込む
	 *
	 * @param fileName
	 * @param Reportable rpt
	 */
	private boolean initYamagataOoazaTable(String fileName, Reportable rpt)
	{
		File file = new File(fileName);
		if (!file.exists()) {
			rpt.report(Reportable.WARNING, fileName + "がありません");
			return false;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), rpt)) {
			return false;
		}

		int numLine = 0;
		int sMax = csvData.getRowCount();
		for (int ii = 1; ii < sMax; ++ii) {
			int kMax = csvData.getColumnCount(ii);
			// At least seven cells are needed because the address is in column 6. Columns 0, 3 and
			// 6 must be non-empty and column 3 must be an integer; otherwise the row is skipped
			// silently.
			if (kMax > 6) {
				String field2  = csvData.getString(ii, 0);//補助マンション名(マンション識別子)
				String strCode = csvData.getString(ii, 3);//大字地区コード
				String addr    = csvData.getString(ii, 6);//大字地区(所在地)
				if (field2 != null && field2.length() > 0 &&
					strCode != null && strCode.length() > 0 &&
					addr != null && addr.length() > 0) {
					if (StringUtil.isIntegerNumber(strCode)) {
						int code = StringUtil.parseInt(strCode);
						// The key is the address, "-", then the 補助マンション name, so "X" and "M" give
						// "X-M". getYamagataOoazeCode must be passed this same joined text. A
						// repeated key keeps the last code.
						hashMapYamagataOoazaCode.put(addr + "-" + field2, new Integer(code));
						++numLine;
					}
				}
			}
		}
		rpt.report(Reportable.REPORT, fileName + "をリードしました");
		rpt.report(Reportable.REPORT, " 組数=" +numLine);
		return true;
	}

	/**
	 * 山形用大字コードを取得する
	 *
	 * @param str（大字住所+補助マンション）
	 * @return 大字地区コード
	 */
	int getYamagataOoazeCode(String str)
	{
		if (str != null && str.length() != 0) {
			if (hashMapYamagataOoazaCode.isEmpty()) {
				Chk.wrt("ForestCode::getYamagataOoazeCode empty hashMapNameCode");
			}
			// Returns -1 for an unknown key, just as for null or empty input.
			Integer code = (Integer)hashMapYamagataOoazaCode.get(str);
			if (code != null) {
				return code.intValue();
			} else {
				return -1;
			}
		}
		Chk.wrt("ForestCode::getYamagataOoazeCode null string");
		return -1;
	}

	/**
	 * 山形用所有者Mapを読み込む
	 *
	 * @param fileName
	 * @param Reportable rpt
	 */
	private boolean initYamagataOwnerTable(String fileName, Reportable rpt)
	{
		File file = new File(fileName);
		if (!file.exists()) {
			rpt.report(Reportable.WARNING, fileName + "がありません");
			return false;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), rpt)) {
			return false;
		}

		int numLine = 0;
		int sMax = csvData.getRowCount();
		for (int ii = 1; ii < sMax; ++ii) {
			int kMax = csvData.getColumnCount(ii);
			// At least twelve cells are needed because the key is in column 11. Columns 2, 4, 9
			// and 11 hold the owner code, the form, the name and the key.
			if (kMax >= 12) {
				String strReg      = csvData.getString(ii, 2);//所有者コード
				String keitai      = csvData.getString(ii, 4);//【権利者部】(主である共有者に関する事項)共有者数
				String existName   = csvData.getString(ii, 9);//【権利者部】所有者地区名カタカナ
				// Full-width spaces are stripped from the key only, so lookups must pass the key
				// in the same stripped form.
				String strRegCoRel = StringUtil.removeFullSpace(csvData.getString(ii,11));//【権利者部】共有者関係
				if (strRegCoRel != null && strRegCoRel.length() > 0) {
					if (strReg != null) {
						int len = strReg.length();
						if (len > 0) {
							//単有or共有(後ろから3文字目が'9'なら共有)
							if (len <= 3 || strReg.charAt(len - 3) != '9') {
								//単有
								hashMapYamagataOwnerNameCodeMono.put(strRegCoRel, strReg);//地名・単有所有者コード
							} else {
								//共有
								hashMapYamagataOwnerNameCodeComm.put(strRegCoRel, strReg);//地名・共有所有者コード
							}
						}
					}
					// Form and name maps keyed by column 11 keep the last row for a repeated key.
					if (keitai != null && keitai.length() > 0) {
						hashMapYamagataOwnerKeitai.put(strRegCoRel, keitai);//地名・所有者形態
					}
					if (existName != null && existName.length() > 0) {
						hashMapYamagataOwnerExistName.put(strRegCoRel, existName);//地名・所有者名
					}
				}
				// These two maps are keyed by owner code and are filled even when the column 11
				// key is empty; a repeated code keeps the last row.
				if (strReg != null && strReg.length() > 0) {
					if (existName != null && existName.length() > 0) {
						hashMapYamagataOwnerExistCode.put(strReg, existName);//所有者コード・所有者名
					}
				}
				if (strReg != null && strReg.length() > 0) {
					if (keitai != null && keitai.length() > 0) {
						hashMapYamagataOwner3To5.put(strReg, keitai);//所有者コード・所有者形態
					}
				}
				// Counts every row with enough cells, whether or not anything was stored.
				++numLine;
			}
		}
		rpt.report(Reportable.REPORT, fileName + "をリードしました");
		rpt.report(Reportable.REPORT, " 組数=" +numLine);
		return true;
	}

	/*
	 * 地名＋補助マンションから所有者コードを取得するMap(単有だけ)
	 *
	 * @param str
	 * @return 所有者コードを取得
	 */
	String getYamagataOwnerCodeMono(String str)
	{
		if (str != null && str.length() != 0) {
			if (hashMapYamagataOwnerNameCodeMono.isEmpty()) {
				Chk.wrt("ForestCode::getYamagataOwnerCodeMono empty hashMapYamagataOwnerNameCode");
			}
			// Holds only codes classed as single-owner. A key whose code was classed as common
			// returns null here and is found through getYamagataOwnerCodeComm.
			return (String)hashMapYamagataOwnerNameCodeMono.get(str);
		}
		Chk.wrt("ForestCode::getYamagataOwnerCodeMono null string");
		return null;
	}

	/*
	 * 地名＋補助マンションから共有所有者コードを取得するMap
	 *
	 * @param str共有者
	 * @return 所有者コードを取得
	 */
	String getYamagataOwnerCodeComm(String str)
	{
		if (str != null && str.length() != 0) {
			if (hashMapYamagataOwnerNameCodeComm.isEmpty()) {
				Chk.wrt("ForestCode::hashMapYamagataOwnerNameCodeComm empty hashMapYamagataOwnerNameCode");
			}
			// Returns null for a key whose code was classed as single-owner.
			return (String)hashMapYamagataOwnerNameCodeComm.get(str);
		}
		Chk.wrt("ForestCode::hashMapYamagataOwnerNameCodeComm null string");
		return null;
	}

	/**
	 * 所有者Mapから所有者形態を取得する
	 *
	 * @param str(所有者名)
	 * @return 所有者形態
	 */
	String getYamagataOwnerKeitai(String str)
	{
		if (str != null && str.length() != 0) {
			if (hashMapYamagataOwnerKeitai.isEmpty()) {
				Chk.wrt("ForestCode::getYamagataOwnerKeitai empty hashMapYamagataOwnerKeitai");
			}
			// Keyed by the column 11 text. getYamagataOwner3To5 returns the same column 4 value
			// keyed by owner code.
			return (String)hashMapYamagataOwnerKeitai.get(str);
		}
		Chk.wrt("ForestCode::getYamagataOwnerKeitai null string");
		return null;
	}

	/**
	 * 所有者Mapから所有者名を取得する
	 *
	 * @param str（所有者名+補助マンション）
	 * @return
	 */
	String getYamagataOwnerExistName(String str)
	{
		if (str != null && str.length() != 0) {
			if (hashMapYamagataOwnerExistName.isEmpty()) {
				Chk.wrt("ForestCode::getYamagataOwnerExistName empty hashMapYamagataOwnerExist");
			}
			// Keyed by column 11. getYamagataOwnerExistCode gives the same column 9 name keyed by
			// owner code.
			return (String)hashMapYamagataOwnerExistName.get(str);
		}
		Chk.wrt("ForestCode::getYamagataOwnerExistName null string");
		return null;
	}

	/**
	 * 所有者Mapから所有者名を取得する(所有者コード)
	 *
	 * @param str（所有者コード）
	 * @return
	 */
	String getYamagataOwnerExistCode(String str)
	{
		if (str != null && str.length() != 0) {
			if (hashMapYamagataOwnerExistCode.isEmpty()) {
				Chk.wrt("ForestCode::getYamagataOwnerExistCode empty hashMapYamagataOwnerExist");
			}
			return (String)hashMapYamagataOwnerExistCode.get(str);
		}
		Chk.wrt("ForestCode::getYamagataOwnerExistCode null string");
		return null;
	}

	/**
	 * 所有者Mapから所有者形態を取得する(所有者コード3-5項目)
	 *
	 * @param str(所有者コード)
	 * @return
	 */
	String getYamagataOwner3To5(String str)
	{
		if (str != null && str.length() != 0) {
			// Unlike the other owner getters, an empty map returns null at once, which is the same
			// null a lookup would give.
			if (hashMapYamagataOwner3To5.isEmpty()) {
				Chk.wrt("ForestCode::getYamagataOwner3To5 empty hashMapYamagataOwnerExist");
				return null;
			}
			return (String)hashMapYamagataOwner3To5.get(str);
		}
		Chk.wrt("ForestCode::getYamagataOwner3To5 null string");
		return null;
	}

	/**
	 * ★★★地名情報を読み込む
	 *
	 * @param fileName
	 * @param Reportable rpt
	 */
	private boolean initYamagataNameName(String fileName, Reportable rpt)
	{
		File file = new File(fileName);
		if (!file.exists()) {
			rpt.report(Reportable.WARNING, fileName + "がありません");
			return false;
		}

		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), rpt)) {
			return false;
		}

		int numLine = 0;
		int sMax = csvData.getRowCount();
		for (int ii = 1; ii < sMax; ++ii) {
			int kMax = csvData.getColumnCount(ii);
			// Thirteen or more cells are needed because column 12 is read.
			if (kMax > 12) {
				String str7    = csvData.getString(ii,  7);//補助マンション名(空白以降)
				String str9    = csvData.getString(ii,  9);//地区名コード＋地区名カナ
				String str10   = csvData.getString(ii, 10);//地区名カナ
				String str11   = csvData.getString(ii, 11);//共有地フラグ(山形用)
				String str12   = csvData.getString(ii, 12);//地区名コード(6桁)
				// Only columns 9 and 10 lose their full-width spaces. Columns 7, 11 and 12 are
				// kept as read, so the joined keys carry column 7 unchanged.
				str9  = StringUtil.removeFullSpace(str9);
				str10 = StringUtil.removeFullSpace(str10);

				if (str9 != null && str9.length() > 0 &&
					str10 != null && str10.length() > 0) {
					// The first row for each column 9 key wins silently, and numLine counts only
					// these first rows.
					if (!hashMapYamagataNameName1.containsKey(str9)) {
						hashMapYamagataNameName1.put(str9, str10);
						++numLine;
						//共有地か
						if (kMax > 11 && 
							str11 != null && str11.length() == 1 &&
							str11.charAt(0) == '1') {
							hashMapYamagataNameComm1.put(str9, str11);//地名カタカナ・共有地フラグ
						}
					}
				}

				if (str9 != null && str9.length() > 0 &&
					str12 != null && str12.length() > 0) {
					// Filled independently of column 10, so a key can have a code without a name.
					if (!hashMapYamagataNameCode1.containsKey(str9)) {
						hashMapYamagataNameCode1.put(str9, str12);//地名カタカナ・地区名コード
					}
				}

				if (str9 != null && str9.length() > 0 &&
					str10 != null && str10.length() > 0) {
					// The joined key is column 9, "/" and column 7, so "X" and "M" give "X/M", or
					// just "X" when column 7 is empty. The two-argument getters rebuild the key
					// the same way.
					String str;
					if (str7 != null && str7.length() > 0) {
						str = str9 + "/" + str7;
					} else {
						str = str9;
					}
					// A repeated joined key keeps the first row and is logged through Chk rather
					// than reported.
					if (!hashMapYamagataNameName2.containsKey(str)) {
						hashMapYamagataNameName2.put(str, str10);
					} else {
						Chk.wrt("ForestCode::initYamagataNameName same key=[" + str + "]");
					}
				}

				if (str9 != null && str9.length() > 0 &&
					str11 != null && str11.length() > 0) {
					String str;
					if (str7 != null && str7.length() > 0) {
						str = str9 + "/" + str7;
					} else {
						str = str9;
					}
					// Unlike hashMapYamagataNameComm1, any non-empty flag text is stored here.
					// isYamagataNameComm2 is therefore true for any key whose first row had a flag
					// cell, whatever its value.
					if (!hashMapYamagataNameComm2.containsKey(str)) {
						hashMapYamagataNameComm2.put(str, str11);
					} else {
						Chk.wrt("ForestCode::initYamagataNameName same key=[" + str + "] string11=[" + str11 + "]");
					}
				}

				if (str9 != null && str9.length() > 0 &&
					str12 != null && str12.length() > 0) {
					String str;
					if (str7 != null && str7.length() > 0) {
						str = str9 + "/" + str7;
					} else {
						str = str9;
					}
					if (!hashMapYamagataNameCode2.containsKey(str)) {
						hashMapYamagataNameCode2.put(str, str12);
					} else {
						Chk.wrt("ForestCode::initYamagataNameName same key=[" + str + "] string12=[" + str12 + "]");
					}
				}

			}
		}
		rpt.report(Reportable.REPORT, fileName + "をリードしました");
		rpt.report(Reportable.REPORT, " 組数=" +numLine);
		return true;
	}

	/**
	 * 地名information(共有者を含まない地名)
	 *
	 * @param str地目名称（所有者地名等）
	 * @return 共有者
	 */
	String getYamagataNameName1(String str)
	{
		if (str != null && str.length() != 0) {
			if (hashMapYamagataNameName1.isEmpty()) {
				Chk.wrt("ForestCode::getYamagataNameName1 empty hashMapYamagataNameName1");
			}
			// Exact lookup by column 9 text. Full-width spaces were removed at load time, and this
			// method does not strip them.
			return (String)hashMapYamagataNameName1.get(str);
		}
		Chk.wrt("ForestCode::getYamagataNameName1 null string");
		return null;
	}

	/**
	 * 地名information(共有者を含む地名)
	 *
	 * @param com地目名称
	 * @param comMulti複合有
	 * @return
	 */
	String getYamagataNameName2(String com, String comMulti)
	{
		if (com != null && com.length() != 0) {
			if (hashMapYamagataNameName2.isEmpty()) {
				Chk.wrt("ForestCode::getYamagataNameName2 empty hashMapYamagataNameName21");
			}
			String str;
			// Builds the key as the loader does; an empty comMulti looks up com alone. A miss is
			// logged with the key.
			if (comMulti != null && comMulti.length() > 0) {
				str = com + "/" + comMulti;
			} else {
				str = com;
			}
			String s = (String)hashMapYamagataNameName2.get(str);
			if (s == null) {
				Chk.wrt("ForestCode::getYamagataNameName2 key=[" + str + "] value=[" + s + "]");
			}
			return s;
		}
		Chk.wrt("ForestCode::getYamagataNameName2 null name");
		return null;
	}

	/**
	 * 共有地か(共有者を含まない地名)
	 *
	 * @param com共有者
	 * @return
	 */
	boolean isYamagataNameComm1(String com)
	{
		if (com != null && com.length() != 0) {
			if (hashMapYamagataNameComm1.isEmpty()) {
				Chk.wrt("ForestCode::isYamagataNameComm1 empty hashMapYamagataNameComm1");
			}
			// True only for keys stored with flag "1"; the stored value itself is not read.
			if (hashMapYamagataNameComm1.get(com) != null) {
				return true;
			} else {
				return false;
			}
		}
		Chk.wrt("ForestCode::isYamagataNameComm1 null string");
		return false;
	}

	/**
	 * 共有地か
	 *
	 * @param com共有者
	 * @param comMulti複合有
	 * @return
	 */
	boolean isYamagataNameComm2(String com, String comMulti)
	{
		if (com != null && com.length() != 0) {
			if (hashMapYamagataNameComm2.isEmpty()) {
				Chk.wrt("ForestCode::isYamagataNameComm2 empty hashMapYamagataNameComm2");
			}
			String str;
			if (comMulti != null && comMulti.length() > 0) {
				str = com + "/" + comMulti;
			} else {
				str = com;
			}
			// True whenever the joined key has any stored flag text.
			if (hashMapYamagataNameComm2.get(str) != null) {
				return true;
			} else {
				return false;
			}
		}
		Chk.wrt("ForestCode::isYamagataNameComm2 null name");
		return false;
	}

	/**
	 * 山形用地名コードを取得する
	 *
	 * @param str
	 * @return
	 */
	String getYamagataNameCode1(String str)
	{
		if (str != null && str.length() != 0) {
			if (hashMapYamagataNameCode1.isEmpty()) {
				Chk.wrt("ForestCode::getYamagataNameCode1 empty hashMapYamagataNameCode1");
			}
			// Returns column 12 of the first row with this column 9 key, as text, without parsing.
			return (String)hashMapYamagataNameCode1.get(str);
		}
		Chk.wrt("ForestCode::getYamagataNameCode1 null string");
		return null;
	}

	/**
	 * 山形用地名コードを取得する
	 *
	 * @param str
	 * @param addressMulti
	 * @return
	 */
	String getYamagataNameCode2(String str, String addressMulti)
	{
		if (str != null && str.length() != 0) {
			if (hashMapYamagataNameCode2.isEmpty()) {
				// An empty map returns null at once, before the key is built.
				Chk.wrt("ForestCode::getYamagataNameCode2 empty hashMapYamagataNameCode2");
				return null;
			}
			String key;
			if (addressMulti != null && addressMulti.length() > 0) {
				key = str + "/" + addressMulti;
			} else {
				key = str;
			}
			String s = (String)hashMapYamagataNameCode2.get(key);
			if (s == null) {
				Chk.wrt("ForestCode::getYamagataNameCode2 key=[" + key + "] value=[" + s + "]");
			}
			return s;
		}
		Chk.wrt("ForestCode::getYamagataNameCode2 null name");
		return null;
	}

	/*
	 * 名称とコードの組
	 */
	private class DataSet
	{
		/**
		 * Either a main name or an alias as read from the CSV. The lookups match it by containment
		 * in the area text, or return it by code.
		 */
		String name;
		/**
		 * Parsed from column 0 of its row, so an alias carries the same code as its main name.
		 */
		int    code;

		DataSet(String name, int code)
		{
			this.name = name;
			this.code = code;
		}
	}
}
