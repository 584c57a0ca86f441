/*
 * Provides static helpers for the forest-map workflow. Menu builders assemble Swing menus from
 * action objects, each built with the shared AppMediator, and some sections appear only when
 * OptOpt option flags allow them. Field-name helpers map a numeric code to the DBF column name to
 * read, sometimes probing the record's DBF for which variant exists, while getColumnIndex resolves
 * a name tolerantly against shortened DBF names. createRectChecker must build a spatial index from
 * a record array before getRecordContaining can query it. createShpData makes an empty editable
 * layer, and addShpData registers it once records have been added.
 */
package ixdefen.main.forest;

import java.io.File;

import javax.swing.JMenu;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPDeleteDualAction;
import ixdefen.main.common.CommonInsideAction;
import ixdefen.main.common.CommonNearAction;
import ixdefen.main.common.CommonPolygonOverlapAction;
import ixdefen.main.common.CommonShortAction;
import ixdefen.main.common.CommonUnitePolygonAction;
import ixdefen.main.shp.SHPAbsorpNeighborAction;
import ixdefen.main.shp.SHPAdjoiningAction;
import ixdefen.main.shp.SHPAlongPartAction;
import ixdefen.main.shp.SHPBillboardAction;
import ixdefen.main.shp.SHPBlankAttrAction;
import ixdefen.main.shp.SHPByteLengthCheckAction;
import ixdefen.main.shp.SHPCheckPolygonAction;
import ixdefen.main.shp.SHPDeleteAttrAction;
import ixdefen.main.shp.SHPFileBoolDivideAction;
import ixdefen.main.shp.SHPFileBoolIntersectionAction;
import ixdefen.main.shp.SHPFileBoolSubtractAction;
import ixdefen.main.shp.SHPFileDivideAction;
import ixdefen.main.shp.SHPMatchAttributeAction;
import ixdefen.main.shp.SHPNewPolygonAction;
import ixdefen.main.shp.SHPPointOutPolygonCheckAction;
import ixdefen.main.shp.SHPPointShp2PolygonShpAction;
import ixdefen.main.shp.SHPPolygonChinkAction;
import ixdefen.main.shp.SHPPolygonRotateAction;
import ixdefen.main.shp.SHPPolygonShaveAction;
import ixdefen.main.shp.SHPQualityCheckAction;
import ixdefen.main.shp.SHPQueryValueAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPRenameFieldAction;
import ixdefen.main.shp.SHPRoundRevise2Action;
import ixdefen.main.shp.SHPRoundReviseAction;
import ixdefen.main.shp.SHPSegmentOnCheckAction;
import ixdefen.main.shp.SHPTransformFileAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 林班図整備ファイル群のユーティリティ。
 */
public class ForestUtil {
	//林班地名で特殊な処理をするもの。
	private static final String NAME_SONOTA	= "その他";
	/**
	 * Paired with NAME_SONOTA: a first-column value equal to either is too vague on its own, so
	 * isCandidateRiver then checks whether the second name column starts with PRE_MIZU.
	 */
	private static final String NAME_FUMEITOU	= "不明等";
	/**
	 * Matched exactly, together with NAME_MIZO, by isCandidateRiver; either value alone marks a
	 * record as a river candidate without any second-column check.
	 */
	private static final String NAME_YOUAKUSUIRO	= "用悪水路";	//全角
	private static final String NAME_MIZO	= "みぞ";	//全角
	//
	private static final String PRE_MIZU	= "水";	//全角
	/**
	 * Prefix tested by isCandidateRoad with indexOf(...) == 0, so it must be at position zero; the
	 * same character elsewhere in the name does not count.
	 */
	private static final String PRE_MICHI	= "道";	//全角
/**
 * 林班図整備の項目を生成する。
 *
 * @type		JMenu メニューオブジェクト
 * @param		AppMediator main メインドライバ
 */
public static JMenu createMenuSyouhanzu(AppMediator main)
{
	// Items appear in the order they are added, and separators split them into groups; the
	// trailing groups appear only when the option checked further down is clear.
	JMenu menu = new JMenu("小班図");
	//
	menu.add(new SHPQualityCheckAction(1, main));
	menu.add(new ForestQualityCheckAction(main));
	menu.add(new SHPCheckPolygonAction("ポリゴンチェック",main));
	menu.add(new SHPRoundReviseAction(main));
	menu.add(new SHPPolygonShaveAction(null, main));
	menu.add(new SHPAdjoiningAction(main));
	menu.add(new SHPNewPolygonAction(main));
	menu.add(new SHPSegmentOnCheckAction(main));
	menu.add(new ForestMiyazakiIntegrateAction(main));
	menu.add(new ForestCreateRiverAction(main));	//main
	menu.add(new ForestMatchAction(main));
	//
	menu.addSeparator();
	menu.add(new SHPQueryValueAction("シェープ 地物リストアップ",main));
	menu.add(new SHPBillboardAction(false, "シェープ ラベル表示",main));
	menu.add(new ForestValidAction(main));
	menu.add(new SHPAlongPartAction(main));
	menu.add(new SHPFileDivideAction(main));
	menu.add(new ForestNumberAction(main));
	menu.add(new ForestUpdateAreaAction(main));
	menu.add(new ForestExistNotAction(main));
	//
	menu.add(new SHPDeleteAttrAction("属性削除", main));
	menu.add(new SHPBlankAttrAction(main));
	//
	menu.addSeparator();
	menu.add(new SHPRenameFieldAction(main));
	menu.add(new ForestCheckShouhan43Action(main));
	menu.add(new SHPByteLengthCheckAction(main));
	menu.add(new SHPMatchAttributeAction(main));
			//
			if (!OptOpt.hasOption(53, 16)) {
				// Reached only when option (53, 16) is clear; with it set the menu ends at
				// SHPMatchAttributeAction and none of the groups below are added.
				menu.addSeparator();
				menu.add(new SHPPolygonChinkAction(main));
				menu.add(new ForestNarrowAction(main));
				menu.add(new ForestSaveInspectionAction(main));
				menu.add(new ForestCorrespondCsvAction(main));	//TEST
				menu.add(new ForestListupDeletedAction(main));
				//
				menu.addSeparator();
				menu.add(new ForestYamagataCsvShpAction(main));
				menu.add(new ForestYamagataShpCsvAction(main));
				menu.add(new ForestYamagataPolylineAction(main));
				//
				menu.addSeparator();
				menu.add(new ForestKouchiCsvShpAction(main));
				menu.add(new ForestKouchiShpCsvAction(main));
				//
				menu.addSeparator();
				menu.add(new ForestRecoverKeycodeAction(main));
			}
			//
	return menu;
}
/**
 * 林班図整備の項目を生成する。共通
 *
 * @type		JMenu メニューオブジェクト
 * @param		AppMediator main メインドライバ
 */
public static JMenu createMenuCommon(AppMediator main)
{
	JMenu menu = new JMenu("各県共通");
	//
	if (OptOpt.hasOption(54, 8)) {
		// With option (54, 8) set, the menu holds only this single river-creation item, and the
		// full set in the else branch is skipped.
		menu.add(new ForestCreateRiverAction(main));
	}
	else {
		// Work-area creation appears only with option (54, 4); the confirm item after it is added
		// either way within this branch.
		if (OptOpt.hasOption(54, 4)) {
			menu.add(new ForestWorkAreaCreateAction(main));
		}
		menu.add(new ForestWorkAreaConfirmAction(main));
		//
		menu.addSeparator();
		menu.add(new ForestCreateGroupAction(main));	//団地番号
		menu.add(new ForestMiyazakiIntegrateAction(main));
		menu.add(new ForestAddChimokumeisyouAction(main));	//地目名称追加
		//
		menu.addSeparator();
		menu.add(new ForestMatchAction(main));
		//
		menu.addSeparator();
		menu.add(new ForestValidAction(main));
		menu.add(new ForestResetRinpanAction(main));
		menu.add(new ForestNumberAction(main));
		menu.add(new ForestUpdateAreaAction(main));
		//
		if (!OptOpt.hasOption(54, 16)) {
				//
				menu.addSeparator();
				// This group is left out when option (54, 16) is set; since the branch runs only
				// with (54, 8) clear, this is the only place where this menu can get
				// ForestCreateRiverAction in the full layout.
				menu.add(new ForestAbsorpNarrowAction(main));
				menu.add(new ForestCreateRiverAction(main));
				//
				menu.add(new ForestCorrespondCsvAction(main));	//TEST
				menu.add(new ForestNarrowAction(main));
				//
		}
	}
	//
	return menu;
}
/**
 * 林班図整備の県特有の項目を生成する。
 *
 * @type		JMenu メニューオブジェクト
 * @param		AppMediator main メインドライバ
 */
public static JMenu createMenu05Akita(AppMediator main)
{
	JMenu menu = new JMenu("秋田県");
	//
	menu.add(new ForestAkitaCsvShpAction(main));	//main
	menu.add(new ForestAkitaChimokuAction(main));
	menu.add(new ForestAkitaPreMatchAction(main));	//main
	//
	menu.addSeparator();
	menu.add(new ForestAkitaUpdateOwnerAction(main));
	menu.add(new ForestAkitaSaveCsvAction(main));
	//shp-->CSV変換
	menu.add(new ForestAkitaShpCsvAction(main));
	menu.add(new ForestAkitaSaveCorrespondAction(main));	//main
	//
	menu.addSeparator();
	menu.add(new ForestAkitaRecoverOwnerCodeAction(main));
	menu.add(new ForestAkitaRecoverAreaDiffAction(main));
	menu.add(new ForestAkitaRecoverSheetMeshAction(main));
	menu.add(new ForestAkitaRecoverOldCityAction(main));
	menu.add(new ForestAkitaRecoverColorNameAction(main));
	menu.add(new ForestAkitaRecoverCodesetAction(main));
	return menu;
}
/**
 * 林班図整備の県特有の項目を生成する。
 *
 * @type		JMenu メニューオブジェクト
 * @param		AppMediator win メインドライバ
 */
public static JMenu createMenu06Yamagata(AppMediator win)
{
	JMenu menu = new JMenu("山形県");
	//
	menu.add(new ForestYamagataCsvShpAction(win));	//main山形
	//
	menu.addSeparator();
	menu.add(new ForestYamagataCheckSegyouAction(win));
	menu.add(new ForestYamagataShpCsvAction(win));	//main山形
	menu.add(new ForestYamagataPolylineAction(win));	//山形
	menu.add(new ForestYamagataUpdateCityAction(win));	//山形
	//
	menu.addSeparator();
	menu.add(new ForestYamagataRecoverSegyou999Action(win));
	menu.add(new ForestYamagataRecoverSegyouEdaAction(win));
	//
	menu.addSeparator();
	menu.add(new ForestYamagataResetMiscAction(win));
	//
	return menu;
}
/**
 * 林班図整備の県特有の項目を生成する。
 *
 * @type		JMenu メニューオブジェクト
 * @param		AppMediator win
 */
public static JMenu createMenu36Tokushima(AppMediator win)
{
	// Returns a titled menu with no items, so callers get an empty JMenu rather than null.
	JMenu menu = new JMenu("徳島県");
	//
	return menu;
}
/**
 * 林班図整備の県特有の項目を生成する。
 *
 * @type		JMenu メニューオブジェクト
 * @param		AppMediator win
 */
public static JMenu createMenu38Ehime(AppMediator win)
{
	JMenu menu = new JMenu("愛媛県");
	menu.add(new ForestEhimeCsvShpChisekiAction(win));
	menu.add(new ForestEhimeCsvShpShouhanAction(win));
	//
	return menu;
}
/**
 * 林班図整備の県特有の項目を生成する。
 *
 * @type		JMenu メニューオブジェクト
 * @param		AppMediator win
 */
public static JMenu createMenu39Kouchi(AppMediator win)
{
	JMenu menu = new JMenu("高知県");
	menu.add(new ForestKouchiCsvShpAction(win));	//C-->S
	//
	menu.addSeparator();
	menu.add(new ForestKouchiSetKeyAction(win));
	menu.add(new ForestKouchiUpdateSegyouMiscAction(win));
	menu.add(new ForestKouchiUpdateSegyouMisc2Action(win));
	menu.add(new ForestKouchiUpdateSegyouMisc3Action(win));
	menu.add(new ForestKouchiUpdateSegyouMisc4Action(win));
	menu.add(new ForestKouchiListupDeletedAction(win));
	menu.add(new ForestKouchiSaveCorrespondAction(win));
	menu.add(new ForestKouchiShpCsvAction(win));	//S-->C
	menu.add(new ForestKouchiCreateForestAction(win));	//森林簿作成
	menu.add(new ForestKouchiUpdateCsvAreaAction(win));
		menu.add(new ForestKouchiAddZoningAction(win));	//ゾーニング追加
		//
		menu.add(new ForestKouchiCheckZoningAction(win));	//main
		menu.add(new ForestKouchiLongReserveFlagAction(win));	//長伐期設定
		//
		menu.add(new ForestKouchiUpdateZooningAction(win));
		//
		menu.add(new ForestKouchiCheckSameRinsouAction(win));	//林相一致
		//
		menu.addSeparator();
		menu.add(new ForestKouchiRecoverMajorCodeAction(win));
		menu.add(new ForestKouchiRecoverZoningAction(win));
	return menu;
}
/**
 * 林班図整備の県特有の項目を生成する。
 *
 * @type		JMenu メニューオブジェクト
 * @param		AppMediator win
 */
public static JMenu createMenu42Nagasaki(AppMediator win)
{
	JMenu menu = new JMenu("長崎県");
	menu.add(new SHPTransformFileAction(win));
	menu.add(new SHPPointShp2PolygonShpAction(win));
	menu.add(new ForestNagasakiPolygonShp2PointShpAction(win));
	return menu;
}
/**
 * 林班図整備の県特有の項目を生成する。
 *
 * @type		JMenu メニューオブジェクト
 * @param		AppMediator win
 */
public static JMenu createMenu43Kumamoto(AppMediator win)
{
	JMenu menu = new JMenu("熊本県");
	menu.add(new ForestKumamotoCsvShpChisekiAction(win));
	menu.add(new ForestQualityCheckAction(win));
	menu.add(new ForestExistNotAction(win));
	menu.add(new ForestCheckShouhan43Action(win));
			//
			if (!OptOpt.hasOption(54, 16)) {
				// Hidden by option (54, 16), the same flag that trims createMenuCommon, so one
				// setting shortens both menus.
				menu.add(new ForestSaveInspectionAction(win));
				menu.add(new ForestListupDeletedAction(win));
				//
				menu.add(new ForestKumamotoNewOldChisekiAction(win));
				//
				menu.addSeparator();
				menu.add(new ForestKumamotoRecoverRinchiAction(win));
				menu.add(new ForestKumamotoRecoverNameAddressAction(win));
				menu.add(new SHPRenameFieldAction(win));
				menu.add(new ForestRecoverKeycodeAction(win));
				//
				menu.add(new ForestKumamotoRecoverMiscAction(win));
				menu.add(new ForestKumamotoRecoverName2Action(win));
			}
			//
	return menu;
}
/**
 * 林班図整備の県特有の項目を生成する。
 *
 * @type		JMenu メニューオブジェクト
 * @param		AppMediator main
 */
public static JMenu createMenu45Miyazaki(AppMediator main)
{
		JMenu menu = new JMenu("宮崎県");
		menu.add(new ForestMiyazakiChimokuAction(main));	//地目作成
		//
		menu.add(new SHPFileBoolDivideAction(main));
		//
		menu.add(new ForestMiyazakiChisekiChibanAction(main));	//地籍地番
		//
		menu.add(new ForestMiyazakiResetShoidAction(main));	//commit
		//
		menu.add(new ForestMiyazakiResetMeganeAction(main));	//commit
		//
		menu.add(new ForestMiyazakiCsvShpShohanAction(main));	//main
		//
		menu.addSeparator();
		menu.add(new ForestMiyazakiCollectMeganeAction(main));
		menu.add(new ForestMiyazakiSetFlagsAction(main));
		menu.add(new ForestMiyazakiBoolean999Action(main));
		menu.add(new ForestMiyazakiSet900OverAction(main));
		//
		menu.add(new ForestMiyazakiBooleanMiscAction(main));
		menu.add(new ForestMiyazakiShpShpShohanAction(main));	//S-->S
		//
		menu.add(new ForestMiyazakiSetAreaRecordAction(main));	//地積レコード
		//
		menu.add(new ForestMiyazakiCopy01ToNnAction(main));
		menu.add(new ForestMiyazakiSaveCorrespondAction(main));	//main
		//
		menu.add(new ForestMiyazakiCreateMeganeAction(main));
		//
		menu.add(new ForestMiyazakiShpCsvShohanAction(main));	//main
		//
		menu.addSeparator();
				//
				menu.add(new ForestMiyazakiRecoverCoOwnerAction(main));
				menu.add(new ForestMiyazakiRecoverTableNumberAction(main));
				menu.add(new ForestMiyazakiRecoverZeroToBlankAction(main));	//ZERO-->BLANK
				menu.add(new ForestMiyazakiRecoverMeganeAction(main));
				//
		return menu;
}
/**
 * 林班図整備の項目を生成する。
 *
 * @type		JMenu メニューオブジェクト
 * @param		AppMediator main メインドライバ
 */
public static JMenu createMenuCheck(AppMediator main)
{
	JMenu menu = new JMenu("チェック");
	menu.add(new CommonNearAction(main));
	menu.add(new CommonShortAction(main));
	//
	menu.add(new SHPCheckPolygonAction("ポリゴンチェック", main));
	menu.add(new SHPPolygonRotateAction(null, main));
	//
	menu.addSeparator();
	menu.add(new CommonPolygonOverlapAction(main));
	menu.add(new CommonInsideAction(main));
	menu.add(new SHPPolygonChinkAction(main));
	menu.add(new SHPPointOutPolygonCheckAction(main));
	menu.add(new SHPSegmentOnCheckAction(main));
	//
	menu.addSeparator();
	menu.add(new SHPQualityCheckAction(1, main));
	menu.add(new SHPByteLengthCheckAction(main));
	menu.add(new SHPMatchAttributeAction(main));
	//
	return menu;
}
/**
 * 林班図整備の項目を生成する。
 *
 * @type		JMenu メニューオブジェクト
 * @param		AppMediator main メインドライバ
 */
public static JMenu createMenuBatch(AppMediator main)
{
	// Unlike the other builders, this one adds no separators and checks no options, so its
	// contents are fixed.
	JMenu menu = new JMenu("一括処理");
	menu.add(new SHPRoundReviseAction(main));
	menu.add(new SHPRoundRevise2Action(main));
	menu.add(new SHPPolygonShaveAction(null, main));
	menu.add(new SHPAdjoiningAction(main));
	menu.add(new SHPFileDivideAction(main));
	menu.add(new SHPDeleteAttrAction("属性削除", main));
	menu.add(new SHPBlankAttrAction(main));
	menu.add(new SHPDeleteDualAction(main));
	menu.add(new CommonUnitePolygonAction(main));
	menu.add(new SHPFileBoolSubtractAction(main));
	menu.add(new SHPFileBoolIntersectionAction(main));
	menu.add(new SHPAbsorpNeighborAction(main));
	return menu;
}
//
public static double calcHectare(double meter2)
{
	// Square metres to hectares: 25000 m² / 10000 gives 2.5.
	return meter2 / 10000d;
}
public static double calcAre(double meter2)
{
	// Square metres to ares: 25000 m² / 100 gives 250.
	return meter2 / 100d;
}
public static double calcAreFromHectare(double hectare)
{
	// Hectares to ares: 2.5 ha * 100 gives 250, the same as calcAre on the equivalent 25000 m².
	return hectare * 100d;
}
/**
 * 所有者Bを判定し，所有者の大コードを取得する。
 *
 * @type     String ライブラリ文字列オブジェクト
 * @param    String code Aコード(文字列)
 * @param    String owner所有者名
 * @param    Reportable reportable
 */
public static String getOwner0(final String code2, final String owner,
		Reportable reportable)
{
	String sub;
	String code;

	// A null or empty code returns "A" at once without any warning; reportable is not used on this
	// path.
	if (code2 == null || code2.length() == 0) {
		return "A";
	}
	//
	code = code2;
	// Only the first character decides the result, and matching is case-sensitive, so "K07" gives
	// "C" here while getOwner1 gives "A" for the same code; O, lowercase letters and anything else
	// unlisted fall to the default.
	switch (code.charAt(0)) {
		case 'A':
		case 'B':
		case 'C':
		case 'D':
		case 'E':
		case 'F':
		case 'G':
		case 'Q':
			sub = "A";
			break;
		case 'H':
		case 'I':
		case 'J':
			sub = "B";
			break;
		case 'K':
		case 'L':
		case 'M':
			sub = "C";
			break;
		case 'N':
			sub = "D";
			break;
		case 'P':
			sub = "E";
			break;
		default:
			// Unrecognised leading characters are reported as a warning naming the owner and code,
			// then defaulted to "A" so processing continues.
			reportable.report(Reportable.WARNING,
				"氏名[" + owner + "]のAコード[" + code + "]から森林の所有形態Bコードが判定できません");
			sub = "A";
			break;
	}
	return sub;
}
public static String getOwner1(final String code2, final String owner, Reportable reportable)
{
	String sub;
	String code;

	if (code2 == null || code2.length() == 0) {
		return "A";
	}
	//
	code = code2;
	switch (code.charAt(0)) {
		case 'A':
		case 'B':
		case 'C':
		case 'D':
		case 'E':
		case 'F':
		case 'G':
		case 'K':
			sub = "A";
			break;
		case 'H':
			sub = "B";
			break;
		case 'I':
		case 'J':
			sub = "C";
			break;
		default:
			reportable.report(Reportable.WARNING,
				"氏名[" + owner +
				"]のAコード[" + code + "]から林地の所有形態Bコードが判定できません");
			sub = "A";
			break;
	}
	return sub;
}
/**
 * フィールドの番号を返す。文字化けや、長過ぎなどに対応する。
 *
 * @type		int フィールドの番号。見つからないときは-1。
 * @param		SHPData data 調査対象
 * @param		String fieldName1 フィールド名
 * @param		Reportable reportable デバッグ表示用
 */
public static final int getColumnIndex(SHPData data, String fieldName1, Reportable reportable)
{
	int i, j;
	String fieldName;

	// Null or empty names return -1 before the DBF is read, and without any warning.
	if (fieldName1 == null || fieldName1.length() == 0) {
		return -1;
	}
	//
	String[] fieldNames = data.getDbfData().getFieldNames();
	// A DBF without field names returns -1 silently. Otherwise four passes follow in order and the
	// first hit wins, so an exact match always beats a prefix match, even one that sits earlier in
	// the array.
	if (fieldNames == null) {
		return -1;
	}
	//
	for (i=0;i<fieldNames.length;i++) {
		//名前が一致するとき
		if (fieldNames[i].compareTo(fieldName1) == 0) {
			return i;
		}
	}
	//
	//フィールド名や、属性名が長い場合でも。----名前が、より長い場合は判定しない。
	for (i=0;i<fieldNames.length;i++) {
		// Pass two handles a requested name longer than the stored one: the request must start
		// with the whole field name, e.g. field "OWNERNAM" matches request "OWNERNAME".
		fieldName = fieldNames[i];
		//対象の名前が指定した名前に含まれる。
		if (fieldName1.indexOf(fieldName) == 0) {
			return i;
		}
	}
	//
	//末尾1文字を除いた名前で判定。
	for (i=0;i<fieldNames.length;i++) {
		// Pass three drops the stored name's last character and needs more than four characters,
		// counted as chars, not bytes; e.g. field "OWNERNAMEX" gives prefix "OWNERNAME", which
		// request "OWNERNAME1" starts with, so that index is returned.
		j = fieldNames[i].length();
		//最初の、４バイト以上について判定。あるいは、それらが一致。
		if (j > 4 &&
			fieldName1.indexOf(fieldNames[i].substring(0, j - 1)) == 0) {
			return i;
		}
	}
	//
	//末尾2文字を除いた名前で判定。
	for (i=0;i<fieldNames.length;i++) {
		// Pass four drops two trailing characters under the same length guard, and it is the only
		// pass that writes a Chk.wrt line when it succeeds.
		j = fieldNames[i].length();
		//最初の、４バイト以上について判定。あるいは、それらが一致。
		if (j > 4 &&
			fieldName1.indexOf(fieldNames[i].substring(0, j - 2)) == 0) {
			//
			Chk.wrt("ForestUtil::getColumnIndex second [" + fieldNames[i] + "][" + fieldName1 + "]");
			//
			return i;
		}
	}
		//
	if (reportable != null) {
		// The warning is optional; with a null reportable, a miss is recorded only through
		// Chk.wrt.
		reportable.report(Reportable.WARNING,
			data.getFileName() + " 名称[" + fieldName1 + "]に該当するフィールド名が見つかりません");
	}
	//
	Chk.wrt("ForestUtil::getColumnIndex fail [" + fieldName1 + "]");
	return -1;
}
/**
 * 林班地名の判定。
 *
 * @type		boolean trueのとき条件に合う。
 * @param		SHPRecord record 調査対象
 * @param		int columnName1 林班地名の番号
 * @param		int columnName2 地名2の番号
 */
static boolean isCandidateRiver(SHPRecord record, final int columnName1, final int columnName2)
{
	String name;

	// A null or empty first-column value returns false before any name comparison, and columnName2
	// is read only for the two vague names.
	name = record.getAttributeString(columnName1);
	if (name == null || name.length() == 0) {
		return false;
	}
	//
	if (name.compareTo(NAME_YOUAKUSUIRO) == 0 || name.compareTo(NAME_MIZO) == 0) {
		return true;
	}
	//
	//林班地名一致では怪しいもの。地名2で判定。
	if (name.compareTo(NAME_SONOTA) == 0 || name.compareTo(NAME_FUMEITOU) == 0) {
		// The second column is checked by prefix only: a value starting with PRE_MIZU qualifies,
		// while a null value gives false.
		name = record.getAttributeString(columnName2);
		if (name != null && name.indexOf(PRE_MIZU) == 0) {
			return true;
		}
	}
	return false;
}
/**
 * 林班地名の判定。
 *
 * @type		boolean trueのとき条件に合う。
 * @param		SHPRecord record 調査対象
 * @param		int columnName1 林班地名の番号
 */
static boolean isCandidateRoad(SHPRecord record, final int columnName1)
{
	String name;

	name = record.getAttributeString(columnName1);
	// Null values are guarded here, and an empty string also gives false, because indexOf on it
	// yields -1.
	if (name != null && name.indexOf(PRE_MICHI) == 0) {
		return true;
	}
	//
	return false;
}
/**
 * 地籍のレイヤの地目フィールド名を返す。該当する県がなければnullを返す。
 *
 * @type		String フィールド名
 */
static String getFieldNameChisekiChimoku(final int city, SHPRecord record)
{
	String chimoku = null;

	// Codes not listed fall to the default, which logs the code and returns null, so callers must
	// handle null; record is consulted only in the 39 branch.
	switch (city) {
		case 5:
			chimoku = "地目名称";
			break;
		case 6:
			chimoku = "地目名称";
			break;
		case 21:
			chimoku = "地目";
			break;
		case 30:
			chimoku = "地目";
			break;
		case 34:
			chimoku = "地目名称";
			break;
		case 36:
			chimoku = "地目名称";
			break;
		case 38:
			chimoku = "地目";
			break;
		case 39:
			// Probes the record's DBF in this order and takes the first name present, falling back
			// to "CHIMOKUNAM" without checking that it exists.
			if (record.getDbfData().hasFieldName("地目名称")) {
				chimoku = "地目名称";
			}
			else if (record.getDbfData().hasFieldName("地目名")) {
				chimoku = "地目名";
			}
			else {
				chimoku = "CHIMOKUNAM";
			}
			break;
		case 42:
			chimoku = "地目名称";
			break;
		case 43:
			chimoku = "地目名称";
			break;
		case 45:
			chimoku = "地目名称";
			break;
		case 46:
			chimoku = "KF2AtrIppi";
			break;
		//
		default:
			ErrorLog.println("ForestUtil::getFieldNameChisekiChimoku prefecture=" + city);
			return null;
	}
	//
	return chimoku;
}
/**
 * 地籍のレイヤの地番フィールド名を返す。該当する県がなければnullを返す。
 *
 * @type		String フィールド名
 */
static String getFieldNameChisekiChiban(final int city, SHPRecord record)
{
	String chiban = null;

	// Unlisted codes log and return null; record is consulted only for codes 39 and 45, where the
	// DBF decides between two spellings.
	switch (city) {
		case 5:
			chiban = "地番";
			break;
		case 6:
			chiban = "地番_1";
			break;
		case 21:
			chiban = "地番";
			break;
		case 30:
			chiban = "地番";
			break;
		case 34:
			chiban = "CHIBAN";
			break;
		case 36:
			chiban = "CHIBAN";
			break;
		case 38:
			chiban = "地番";
			break;
		case 39:
			if (record.getDbfData().hasFieldName("地番")) {
				chiban = "地番";
			}
			else {
				chiban = "PLOT";
			}
			break;
		case 41:
			chiban = "CHIBAN";
			break;
		case 42:
			chiban = "CHIBAN";
			break;
		case 43:
			chiban = "地番";
			break;
		case 45:
			// Prefers "地番1" when the DBF has that field, otherwise "地番", without checking that the
			// fallback exists.
			if (record.getDbfData().hasFieldName("地番1")) {
				chiban = "地番1";
			}
			else {
				chiban = "地番";
			}
			break;
		case 46:
			chiban = "KF2AtrAddr";
			break;
		//
		default:
			ErrorLog.println("ForestUtil::getFieldNameChisekiChiban prefecture=" + city);
			return null;
	}
	//
	return chiban;
}
/**
 * 地籍のレイヤの大字名フィールド名を返す。該当する県がなければnullを返す。
 *
 * @type		String フィールド名
 */
static String getFieldNameChisekiMajorName(final int city, SHPRecord record)
{
	String name = null;

	// Only codes 5, 30 and 39 are mapped; every other code logs and returns null.
	switch (city) {
		case 5:
			name = "大字名称";
			break;
		case 30:
			name = "大字名称";
			break;
		case 39:
			if (record.getDbfData().hasFieldName("大字名")) {
				name = "大字名";
			}
			else {
				name = "MAJORNAME";
			}
			break;
		//
		default:
			ErrorLog.println("ForestUtil::getFieldNameChisekiMajorName prefecture=" + city);
			return null;
	}
	//
	return name;
}
/**
 * 地籍のレイヤの小字名フィールド名を返す。該当する県がなければnullを返す。
 *
 * @type		String フィールド名
 */
static String getFieldNameChisekiMinorName(final int city, SHPRecord record)
{
	String name = null;

	// Maps the same three codes as the major-name lookup; others log and return null.
	switch (city) {
		case 5:
			name = "小字名称";
			break;
		case 30:
			name = "小字名称";
			break;
		case 39:
			if (record.getDbfData().hasFieldName("小字名")) {
				name = "小字名";
			}
			else {
				name = "MINORNAME";
			}
			break;
		//
		default:
			ErrorLog.println("ForestUtil::getFieldNameChisekiMinorName prefecture=" + city);
			return null;
	}
	//
	return name;
}
/**
 * 地籍のレイヤの住所フィールド名を返す。該当する県がなければnullを返す。
 *
 * @type		String フィールド名
 */
static String getFieldNameChisekiAddressName(final int city, SHPRecord record)
{
	String name = null;

	// Only codes 5 and 39 are mapped, so this lookup returns null for more codes than any other
	// field-name helper here.
	switch (city) {
		case 5:
			name = "所有者住所";
			break;
		case 39:
			if (record.getDbfData().hasFieldName("住所")) {
				name = "住所";
			}
			else {
				name = "ADDRESS";
			}
			break;
		//
		default:
			ErrorLog.println("ForestUtil::getFieldNameChisekiAddressName prefecture=" + city);
			return null;
	}
	//
	return name;
}
/**
 * 地籍のレイヤの所有者名フィールド名を返す。該当する県がなければnullを返す。
 *
 * @type		String フィールド名
 */
static String getFieldNameChisekiOwnerName(final int city, SHPRecord record)
{
	String name = null;

	switch (city) {
		case 5:
			name = "所有者名";
			break;
		case 39:
			// Tries "所有者", then "Owner", then falls back to "OWNER"; the two English spellings are
			// tested as separate names.
			if (record.getDbfData().hasFieldName("所有者")) {
				name = "所有者";
			}
			else if (record.getDbfData().hasFieldName("Owner")) {
				name = "Owner";
			}
			else {
				name = "OWNER";
			}
			break;
		//
		default:
			ErrorLog.println("ForestUtil::getFieldNameChisekiOwnerName prefecture=" + city);
			return null;
	}
	//
	return name;
}
/**
 * 共有者の数を判定する。
 *
 * @type		void
 */
static void testCoOwnerNumber(SHPData map)
{
	SHPRecord rc;
	String text;
	int number;
	//
	DBFData dbf = map.getDbfData();
	// Writes diagnostics only: without the owner-name field it logs through Chk.wrt and returns,
	// and nothing goes through a Reportable.
	if (!dbf.hasFieldName("所有者名")) {
		Chk.wrt("ForestUtil::testCoOwnerNumber no field name [所有者名]");
		return;
	}
	int column = dbf.getColumnIndex("所有者名");
	//
	SHPRecord[] rcs = map.getRecordArrayAlive();
	// Only alive records are scanned, and a record is logged only when its parsed count is
	// positive.
	if (rcs == null || rcs.length == 0) {
		Chk.wrt("ForestUtil::testCoOwnerNumber no SHPRecord");
		return;
	}
	//
	for (int i=0;i<rcs.length;i++) {
		rc = rcs[i];
		text = rc.getAttributeString(column);
		//
		number = getCoOwnerNumber(text);
		if (number > 0) {
			Chk.wrt("ForestUtil::testCoOwnerNumber number=" + number + " string=[" + text + "]");
		}
	}
	//
}
/**
 * 共有者の数を判定する。
 *
 * @type		int
 */
static int getCoOwnerNumber(String text)
{
	//
	if (text == null || text.length() == 0) {
		return 0;
	}
	// Works on the converted string; the scan below starts at index 1, so a digit in the first
	// position is never read, and "5X" returns 0.
	String half = StringUtil.getHalfString(text);
	int length = half.length();
	text = "";
	char ch;
	boolean digitFlag;
	// Collects the first run of ASCII digits and stops at the first non-digit after it; e.g.
	// "X12Y3" reads '1' and '2', then 'Y' ends the run, so the result is 12 and the later 3 is
	// ignored.
	for (int i=1;i<length;i++) {
		digitFlag = false;
		ch = half.charAt(i);
		switch (ch) {
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				text = text + ch;
				digitFlag = true;
				break;
			default:
				break;
		}
		//
		//数字途中の休憩はなし。
		if (text.length() > 0 && !digitFlag) {
			break;
		}
	}
	//
	if (text.length() == 0) {
		// When no digit follows the first character, the count is 0, the same as for empty input.
		return 0;
	}
	return StringUtil.parseInt(text);
}
/**
 * レコードの矩形の検索構造を作る。
 *
 * @type		RectChecker 検索構造 (ソースはレコード)
 * @param		SHPRecord[] records レコード
 */
static RectChecker createRectChecker(SHPRecord[] records)
{
	// The first pass joins every bounding box into one extent; it has to finish first because the
	// RectChecker constructor takes that extent.
	Rect2d rect = new Rect2d();
	for (int i = 0; i < records.length; i++) {
		rect.expand(records[i].getBoundingBox());
	}
	// Capacity is set from the record count, then each record is registered with its own box as
	// the source object that getRecordContaining casts back to SHPRecord.
	RectChecker rectChecker = new RectChecker(rect, records.length, 10);
	for (int i = 0; i < records.length; i++) {
		Rect2d box = records[i].getBoundingBox();
		rectChecker.addRect(box.minX, box.minY, box.maxX, box.maxY, records[i]);
	}
	return rectChecker;
}
/**
 * 点を含むポリゴンのレコード。重なっていれば先に見つかったもの。
 *
 * @type		SHPRecord レコード。なければnull
 * @param		RectChecker rectChecker createRectChecker で作った検索構造
 * @param		Point3d point 点 (null可)
 */
static SHPRecord getRecordContaining(RectChecker rectChecker, Point3d point)
{
	// A null point returns null before the index is touched, so callers may pass a missing point
	// directly.
	if (point == null) {
		return null;
	}
	// Queries with a zero-size rectangle at the point to get candidate boxes; a null result means
	// there is no candidate.
	Rect2s[] rect2sArray = rectChecker.getRect2sByRectangle(point.x, point.y, point.x, point.y);
	if (rect2sArray == null) {
		return null;
	}
	for (int i = 0; i < rect2sArray.length; i++) {
		SHPRecord record = (SHPRecord) rect2sArray[i].getSource();
		// Candidates must pass hasAliveElem and then the isInsideAngle polygon test; the first one
		// to pass is returned, so with overlapping polygons the result depends on the order
		// RectChecker yields them.
		if (record.hasAliveElem() && record.isInsideAngle(point.x, point.y, false)) {
			return record;
		}
	}
	return null;
}
/**
 * 新しいシェープデータ(編集可、レコードなし)を作る。
 *
 * @type		SHPData シェープデータ
 * @param		int shapeType シェープの種類(3:ポリライン 5:ポリゴン)
 * @param		String fullName 保存先のフルパス
 * @param		String[] fieldNames フィールド名
 * @param		char[] fieldTypes フィールドの型
 * @param		int[] fieldLengths フィールドの長さ
 * @param		int[] decimals 小数点以下の桁数
 * @param		Reportable reportable 報告先
 */
static SHPData createShpData(int shapeType, String fullName, String[] fieldNames, char[] fieldTypes,
		int[] fieldLengths, int[] decimals, Reportable reportable)
{
	// The count comes from fieldNames alone, and the two extra int arrays passed to the
	// constructor are created zero-filled with that length.
	int count = fieldNames.length;
	// The layer name is the last path component of fullName, e.g. "/out/river.shp" gives
	// "river.shp", while the full path is passed as well.
	SHPData shpData = new SHPData(shapeType, new File(fullName).getName(), fullName, fieldNames, fieldTypes,
			fieldLengths, decimals, new int[count], new int[count], reportable);
	// Marked editable before it is returned, so callers can add records to the new, empty layer.
	shpData.setEditable();
	return shpData;
}
/**
 * 作ったシェープデータを画面に加える。レコードがなければ報告だけする。
 *
 * @type		void
 * @param		SHPData shpData 作ったシェープデータ
 * @param		String menuName メニュー名
 * @param		AppMediator appMediator メインドライバ
 */
static void addShpData(SHPData shpData, String menuName, AppMediator appMediator)
{
	LandReport landReport = appMediator.getLandReport();
	int recordSize = shpData.getRecordSize();
	// An empty layer is only reported as a warning and is never passed to process5 or shown in the
	// file table.
	if (recordSize == 0) {
		landReport.report(Reportable.WARNING, shpData.getFileName() + "のレコード数=0");
		return;
	}
	landReport.report(Reportable.REPORT, shpData.getFileName() + "のレコード数=" + recordSize);
	// The edit count is raised before process5 registers the layer, and the file table and edit
	// status are refreshed afterwards so they include it.
	shpData.incrementEditCount();
	SHPReadAction.process5(shpData, 8, shpData.getFileName(), menuName, 0f, null, true, null, null,
			appMediator, false);
	appMediator.updateShpFileTablePanel();
	appMediator.updateEditStatus();
}
}
