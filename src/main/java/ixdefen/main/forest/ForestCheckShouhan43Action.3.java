package ixdefen.main.forest;
import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonOutside;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/**
 * This class checks each new 小班 record field by field against the matching 旧小班 and 地籍 records. Its
 * mismatch counters accumulate across calls, and process3 never resets them.
 */
public class ForestCheckShouhan43Action extends MeasurableAction {

	private ForestCheckShouhan43Dialog forestCheckShouhan43Dialog;

	//カウンタ
	private int count01ブロック;
	private int count02計画区;
	private int count03地域;
	private int count04市町村;
	private int count05林班;
	private int count06等地;
	private int count07小班;
	private int count08枝番;
	private int count09旧市町村;
	private int count10旧林班;
	private int count11旧小班番号;
	private int count12旧枝番;
	private int count13メッシュ番;
	private int count14メッシュ_;
	private int count15大字;
	private int count16字;
	private int count17地番;
	private int count18住所;
	private int count19氏名;
	private int count20共有者数;
	private int count21所有形態Ａ;
	private int count22所有形態Ｂ;
	private int count23在村不在村;
	private int count24林地所有形;
	/**
	 * count24林地所有形 and count25林地所有形 share a name stem but count checks 24 and 25 separately.
	 */
	private int count25林地所有形;
	private int count36ポリゴン面;
	private int count混合歩合;
	/**
	 * countMisc totals mismatches from every field that has no counter of its own. These include
	 * the 第１ through 第８ groups and the layout-dependent fields.
	 */
	private int countMisc;
	/**
	 * This array holds one entry per field slot, and process3 expects index to reach exactly its
	 * length.
	 */
	private int[] countError;
	/**
	 * This is a running number across records for the early-return error entries. Its value before
	 * the increment is what AppOpt.hide receives.
	 */
	private int consecutiveChecked;

	/**
	 * 新小班レコードの各項目を旧小班・地籍のレコードと照合し、不一致の件数を数える.
	 * 外周線・内側の点・ポリゴン構造が得られない場合はエラー情報を追加して終了する.
	 */
	private void process3(
		SHPRecord resShouhanShp,
		RectChecker shpRectCheckerShouhan,
		RectChecker shpRectCheckerChiseki,
		ForestCode forestCode,
		boolean shouhanYear2013,
		CheckInfo errorTC,
		CheckInfo errorTMC,
		GeoStateEdit geoStateWK
	){

		// Failing here reports the record's first alive element and reference point, because no
		// polyline exists yet.
		SHPPolyline polyline=resShouhanShp.getOuterPolygonMax(false);
		if(polyline==null){
			// consecutiveChecked is post-incremented, so hide is asked with the previous value and
			// addInfo gets the new one. When hide returns true, the entry is still added but
			// without geometry or a point.
			boolean omit=AppOpt.hide(consecutiveChecked++);
			errorTC.addInfo(
				consecutiveChecked,
				"新小班ポリゴンの外周線が取得できません",
				omit ? null : resShouhanShp.getFirstAliveElem(),
				omit ? null : resShouhanShp.getReferPoint()
			);
			return;
		}
		// The preconditions are checked in this order because each later message attaches what an
		// earlier step produced. The inside-point failure uses the polyline, and the structure
		// failure uses the polyline and the inside point. Any failure returns before the searches
		// run or a counter changes.
		Point3d internalPoint=resShouhanShp.getInsidePoint();
		if(internalPoint==null){
			boolean omit=AppOpt.hide(consecutiveChecked++);
			errorTC.addInfo(
				consecutiveChecked,
				"新小班ポリゴンの内側の点が取得できません",
				omit ? null : polyline,
				omit ? null : polyline.getReferPoint()
			);
			return;
		}
		PolygonOutside[] polyOutside=resShouhanShp.createPolygonOutside();
		if(polyOutside==null){
			boolean omit=AppOpt.hide(consecutiveChecked++);
			errorTC.addInfo(
				consecutiveChecked,
				"新小班ポリゴンのポリゴン構造が作成できません",
				omit ? null : polyline,
				omit ? null : internalPoint
			);
			return;
		}

		// Both lookups run before any comparison. The plain value checks use only the 旧小班 record.
		// Checks 15 through 25 also use the 地籍 record and forestCode.
		SHPRecord recordKyushohan=searchRecordShouhan(resShouhanShp,polyOutside,shpRectCheckerShouhan,"旧小班",errorTC);
		SHPRecord recordChiseki=searchRecordChiseki(resShouhanShp,polyOutside,shpRectCheckerChiseki,"地籍",errorTC);

		// index is the slot number passed to checkSameValue. It must advance exactly once per slot
		// and in this order, even where a check takes no index, is skipped, or has its result
		// ignored. Otherwise every later field would be compared under the wrong slot.
		int index=0;
		if(!checkSameValue(index,"ブロック",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count01ブロック++;
		}
		index++;
		if(!checkSameValue(index,"計画区",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count02計画区++;
		}
		index++;
		if(!checkSameValue(index,"地域",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count03地域++;
		}
		index++;
		if(!checkSameValue(index,"市町村",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count04市町村++;
		}
		index++;
		// Range checks read only the new record, with bounds taken from the dialog. 林班 must lie in
		// 1 to getMaxRinpan(). index still advances so the slot numbering holds.
		if(!checkBetweenValue("林班",1,forestCheckShouhan43Dialog.getMaxRinpan(),resShouhanShp,polyline,internalPoint,errorTC)){
			count05林班++;
		}
		index++;
		if(!checkSameValue(index,"等地",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count06等地++;
		}
		index++;
		if(!checkBetweenValue("小班",1,forestCheckShouhan43Dialog.getMaxShouhan(),resShouhanShp,polyline,internalPoint,errorTC)){
			count07小班++;
		}
		index++;
		// 枝番 accepts 0 as its lower bound, unlike 林班 and 小班, which start at 1.
		if(!checkBetweenValue("枝番",0,forestCheckShouhan43Dialog.getMaxEdaban(),resShouhanShp,polyline,internalPoint,errorTC)){
			count08枝番++;
		}
		index++;
		// checkSameOld pairs each 旧 field with the field of the current name, for example 旧林班 with
		// 林班, across the new and 旧小班 records. It takes no index, yet index still advances to hold
		// the slot.
		if(!checkSameOld("旧市町村","市町村",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count09旧市町村++;
		}
		index++;
		if(!checkSameOld("旧林班","林班",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count10旧林班++;
		}
		index++;
		if(!checkSameOld("旧小班番号","小班",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count11旧小班番号++;
		}
		index++;
		if(!checkSameOld("旧枝番","枝番",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count12旧枝番++;
		}
		index++;
		if(!checkSameValue(index,"メッシュ番",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count13メッシュ番++;
		}
		index++;
		// Two names are passed for this one slot, and index moves by one only.
		if(!checkSameValue(index,"メッシュ?1",	"メッシュ?" ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			count14メッシュ_++;
		}
		index++;
		// Checks 15 through 25 also receive forestCode, errorTMC and geoStateWK. Each still uses
		// exactly one slot.
		if(!check15Oaza(resShouhanShp, recordChiseki, forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count15大字++;
		}
		index++;
		if(!check16Aza(resShouhanShp, recordChiseki, forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count16字++;
		}
		index++;
		if(!check17Chiban(resShouhanShp, recordKyushohan,recordChiseki,forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count17地番++;
		}
		index++;
		if(!check18Jusyo(resShouhanShp, recordKyushohan,recordChiseki, forestCode,polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count18住所++;
		}
		index++;
		if(!check19Simei(resShouhanShp, recordKyushohan, recordChiseki,forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count19氏名++;
		}
		index++;
		if(!check20KyoushasuA(resShouhanShp, recordKyushohan, recordChiseki, forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count20共有者数++;
		}
		// The B check has no slot of its own. It shares index and count20共有者数 with the A check, so
		// one record can add 2 to that counter.
		if(!check20KyoushasuB(resShouhanShp,polyline,internalPoint,errorTC)){
			count20共有者数++;
		}
		index++;
		if(!check21ShoyukeitaiA(resShouhanShp, recordKyushohan, recordChiseki, forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count21所有形態Ａ++;
		}
		index++;
		if(!check22ShoyukeitaiB(resShouhanShp, recordKyushohan, recordChiseki, forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count22所有形態Ｂ++;
		}
		index++;
		// This check uses only the new record and forestCode, with no old-record comparison.
		if(!check23ZaisonFuzaison(resShouhanShp, forestCode, polyline, internalPoint,errorTC)){
			count23在村不在村++;
		}
		index++;
		if(!check24RinchiShoyukeitaiA(resShouhanShp, recordKyushohan, recordChiseki, forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count24林地所有形++;
		}
		index++;
		if(!check25RinchiShoyukeitaiB(resShouhanShp, recordKyushohan, recordChiseki, forestCode, polyline, internalPoint,errorTC,errorTMC,geoStateWK)){
			count25林地所有形++;
		}
		index++;
		// From here, fields without a counter of their own add to countMisc.
		if(!checkSameValue(index,"分収林",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"普制別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"公園",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"保安林Ａ",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"保安林Ｂ",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"その他Ａ",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"その他Ｂ",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"その他Ｃ",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"伐採方法",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"地籍",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		// The polygon check reads only the new record, and its mismatches go to count36ポリゴン面
		// rather than countMisc.
		if(!check36PolygonMen(resShouhanShp, polyline, internalPoint,errorTC)){
			count36ポリゴン面++;
		}
		index++;
		if(!checkSameValue(index,"収穫表地位",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
	    //第１～第８
		index++;
		if(!checkSameValue(index,"第１樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		// This extra check on the same 混交歩 field does not advance index and feeds count混合歩合. One
		// field can therefore be counted both here and in countMisc.
		if(!checkKongouBoai("第１混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}
		index++;
		// The result of this check is not counted. index still advances, so 第１林種 and the later
		// slots do not shift.
		check40DaiichTyousaMen(resShouhanShp, recordKyushohan, recordChiseki, polyline, internalPoint, errorTC);
		index++;
		if(!checkSameValue(index,"第１林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１HA当?1",	"第１HA当?" ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第１針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}

		index++;
		if(!checkSameValue(index,"第２樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		if(!checkKongouBoai("第２混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}

		index++;
		//「第２混交歩」に値がある場合、第２～第８の調査面は照合しない
		boolean dai2hasKonkouboai=resShouhanShp.hasAttributeValue("第２混交歩");
		if(!dai2hasKonkouboai){
			if(!checkSameValue(index,"第２調査面",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
		}
		index++;
		if(!checkSameValue(index,"第２林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２HA当?1",	"第２HA当?" ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第２針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}

		index++;
		if(!checkSameValue(index,"第３樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		if(!checkKongouBoai("第３混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}

		index++;
		if(!dai2hasKonkouboai && !checkSameValue(index,"第３調査面",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３HA当?1", "第３HA当?" ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第３針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}

		index++;
		if(!checkSameValue(index,"第４樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		if(!checkKongouBoai("第４混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}
		index++;
		if(!dai2hasKonkouboai && !checkSameValue(index,"第４調査面",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４HA当?1", "第４HA当?" ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第４針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}

		index++;
		if(!checkSameValue(index,"第５樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		if(!checkKongouBoai("第５混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}
		index++;
		if(!dai2hasKonkouboai && !checkSameValue(index,"第５調査面",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５HA当?1", "第５HA当?" ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第５針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}

		index++;
		if(!checkSameValue(index,"第６樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		if(!checkKongouBoai("第６混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}
		index++;
		if(!dai2hasKonkouboai && !checkSameValue(index,"第６調査面",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６HA当?1",	"第６HA当?",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第６針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}

		index++;
		if(!checkSameValue(index,"第７樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		if(!checkKongouBoai("第７混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}
		index++;
		if(!dai2hasKonkouboai && !checkSameValue(index,"第７調査面",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７HA当?1",	"第７HA当?",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第７針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}

		index++;
		if(!checkSameValue(index,"第８樹冠疎",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８混交歩",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		if(!checkKongouBoai("第８混交歩",resShouhanShp,polyline,internalPoint,errorTC)){
			count混合歩合++;
		}
		index++;
		if(!dai2hasKonkouboai && !checkSameValue(index,"第８調査面",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８林種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８造林樹",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８林齢",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８齢級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８蓄積",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８HA当た",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８連年成",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８HA当?1",	"第８HA当?",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"第８針広別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}


		index++;
		if(!checkSameValue(index,"施業方法区",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"県設定機能",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		// From here the two layouts diverge in slot count. This branch takes three slots in 2013
		// and one in the old layout. The next two branches take the same number in both layouts.
		// Each branch advances index inside itself, so an added field must advance index there
		// too.
		if(forestCheckShouhan43Dialog.isShouhanYear2013()){
			if(!checkSameValue(index,"公益的森林",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"公益的森?1",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"公益的森?2",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}else{
			//旧仕様
			if(!checkSameValue(index,"市町村機能",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}
		if(forestCheckShouhan43Dialog.isShouhanYear2013()){
			if(!checkSameValue(index,"公益的森?3",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"森林経営計",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}else{
			//旧仕様
			if(!checkSameValue(index,"公的機能別",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"森林施業計",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}
		if(forestCheckShouhan43Dialog.isShouhanYear2013()){
			if(!checkSameValue(index,"森林施業計",			"森林施業?",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}else{
			//旧仕様
			if(!checkSameValue(index,"森林施業?1",	"森林施業?",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}
		if(!checkSameValue(index,"要間伐",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"更新困難",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"保健機能森",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"施業特定",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"複層林",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"育成天然林",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"要改良",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"施業履歴",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		// This slot exists only in the 2013 layout, so index advances only inside the branch.
		if(forestCheckShouhan43Dialog.isShouhanYear2013()){
			if(!checkSameValue(index,"施業履歴_?",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}
		if(!checkSameValue(index,"森林認証",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"林道利用大",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"林道利用広",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"林道利用普",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"林道利用?1",	"林道利用?" ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		// This slot is gated by the shouhanYear2013 parameter, not by the dialog flag that gates
		// the other layout branches. index advances whether or not the check runs, so this slot
		// exists in both layouts.
		if(shouhanYear2013 && !checkSameValue(index,"林道利用?2",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"林道からの",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"公道林道小",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"作業道小班",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"標本番号",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"都市計画",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"農振地域",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"樹根表土",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"現在地位級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"現在地利級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"現在立地級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"将来樹種",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"将来地位級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"将来地利級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"将来立地級",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"自然条件傾",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"自然条件標",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"自然条件土",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"自然条件地",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"自然条件時",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"地位評価",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"土壌分類",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"木材等生産",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;

		// Both layouts use one slot here and three in the next block, so these blocks do not
		// change the final gap in index between layouts.
		if(forestCheckShouhan43Dialog.isShouhanYear2013()){
			if(!checkSameValue(index,"水源涵養",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		} else {
			if(!checkSameValue(index,"水源かん養",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}

		if(forestCheckShouhan43Dialog.isShouhanYear2013()){
			if(!checkSameValue(index,"山地_土壌",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"快適環境形",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"保健_文化",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		} else {
			if(!checkSameValue(index,"山地災害防",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"生活環境保",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
			if(!checkSameValue(index,"保健文化",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
				countMisc++;
			}
			index++;
		}
		if(!checkSameValue(index,"高度公益松",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"五条外",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"小班基準座",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"小班基準?1",	"小班基準?"  ,resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;
		if(!checkSameValue(index,"林齢対応西",resShouhanShp,recordKyushohan,polyline,internalPoint,errorTC)){
			countMisc++;
		}
		index++;

		//照合した項目数とエラー配列の長さが一致しない場合はログに出す
		if(index!=this.countError.length){
			ErrorLog.println("ForestCheckShouan43Action::process3 indexError="+index+" countError.length="+this.countError.length);
		}
	}//process

}
