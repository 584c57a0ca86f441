package ixdefen.main.forest;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Checks the 大字, 字 and 地番 attributes of a new subcompartment record against the overlapping
 * cadastral record. Defects go to info; in update mode they go to confirm and the attribute is
 * rewritten. Each check returns false when it finds a defect, even one it has just rewritten.
 */
public class ForestCheckShouhan43Action extends MeasurableAction {
	private AppMediator appMediator;
	private boolean isProcessUpdate;
	/**
	 * Both counters are post-incremented into AppOpt.hide, and the new value numbers the entry. A
	 * counter at 0 is tested as 0 and listed as 1. When hide is true the entry gets no polyline or
	 * point.
	 */
	private int consecutiveChecked;
	private int consecutiveConfirm;

//		(1) 大字：空白で無く、整数でなければ不備とする。
private boolean check15Oaza(
		SHPRecord	newRecord,			//	新小班レコード
		SHPRecord	landRecord,			//	地籍レコード
		ForestCode	forestCode,
		SHPPolyline	locatePolyline,		//	位置表示するポリライン
		Point3d		locatePoint,		//	位置表示の座標点
		CheckInfo	info,				//	不備リスト
		CheckInfo	confirm,			//	確認リスト(更新時)
		GeoStateEdit Edit){				//	編集状態

	LandReport	report = appMediator.getLandReport();		//	報告リスト

	String	oaza	= (String )newRecord.getAttributeString("大字");		//	大字
	//		大字：空白で無く、整数でなければ不備とする。
	//		大字：空白の場合は、地籍レコードから採取可能かどうか確認する。
	if (oaza == null || oaza.length() == 0) {
	
		// Without a cadastral record an empty 大字 is not judged and passes.
		if (landRecord != null) {
			//	地籍レコードがあれば情報表示･修正の対象とする。
			boolean bUpdated = false;	//	ファイル修正した
	
			if (isProcessUpdate) {
				//	更新処理時
	
				//	地籍属性[大字名称]から大字コードを求める
				String oazaName = landRecord.getAttributeString("大字名称");
				if (oazaName != null && oazaName.length() > 0) {
	
					int iCode = forestCode.getBigCodeFromName(oazaName, null);
					// A negative code means the name has no 大字 code. The empty attribute is then
					// listed as a defect rather than filled.
					if (iCode >= 0) {
	
						//	大字コードが求まった
						boolean hide = AppOpt.hide(consecutiveConfirm++);
						confirm.addInfo(consecutiveConfirm,
							"新小班の属性[大字]の値が空白で、対応する地籍の大字名称[" + oazaName
							+ "]から取得したコード[" + iCode + "]と一致しません" + getAppendString(newRecord),
							hide ? null : locatePolyline, hide ? null : locatePoint);
			
						//	属性値を更新する
						newRecord.storeState(Edit.getPreState());
						// storeState with the edit's pre-state runs just before every attribute
						// overwrite in this class. Keep that pairing when adding rewrites.
						newRecord.setAttributeInt("大字", iCode);
						bUpdated = true;
					}
				}
			}
			// Update mode still lists the empty value in info when no replacement could be
			// derived.
			if (!bUpdated) {
				//	更新処理ではない(又は)ファイルを修正しなかった
				boolean hide = AppOpt.hide(consecutiveChecked++);
				info.addInfo(consecutiveChecked,
					"新小班の属性[大字]の値が空白です(地籍ポリゴンとの重なりあり)"+ getAppendString(newRecord),
					hide ? null : locatePolyline, hide ? null : locatePoint);
			}
			//	判定:大字に不備がある
			return false;
		} else {
			//	地籍レコードがなければ判定しない
			//	判定:大字に不備がない
			return true;
		}
	}
	// Integer form is checked here so that parseInt below can compare the value with the looked-up
	// code.
	if (!StringUtil.isIntegerNumber(oaza)) {
		boolean hide = AppOpt.hide(consecutiveChecked++);
		info.addInfo(consecutiveChecked,
			"新小班の属性[大字]の値[" + oaza + "]が整数ではありません" + getAppendString(newRecord),
			hide ? null : locatePolyline, hide ? null : locatePoint);
		//	判定:大字に不備がある
		return false;
	}
	if (landRecord != null) {
		//	地籍レコードがあれば情報表示の対象とする。
		String	oazaName = landRecord.getAttributeString("大字名称");
		if (oazaName != null && oazaName.length() > 0) {
			int iCode = forestCode.getBigCodeFromName(oazaName, null);
			// Without a code the value cannot be judged, so the failure is reported at level 4 and
			// the method returns true.
			if (iCode >= 0) {
				//	大字コードが求まった
				if (StringUtil.parseInt(oaza) == iCode) {
					//	判定:大字に不備がない
					return true;
				}
				if (isProcessUpdate) {
					boolean hide = AppOpt.hide(consecutiveConfirm++);
					confirm.addInfo(consecutiveConfirm,
						"新小班の属性[大字]の値[" + oaza + "]が対応する地籍の大字名称[" + oazaName
						 + "]から取得したコード[" + iCode + "]と一致しません" + getAppendString(newRecord),
						hide ? null : locatePolyline, hide ? null : locatePoint);
					//	属性値を更新する
					newRecord.storeState(Edit.getPreState());
					newRecord.setAttributeInt("大字", iCode);
				} else {
					//	更新処理ではない
					boolean hide = AppOpt.hide(consecutiveChecked++);
					info.addInfo(consecutiveChecked,
						"新小班の属性[大字]の値[" + oaza + "]が対応する地籍の大字名称[" + oazaName
						 + "]から取得したコード[" + iCode + "]と一致しません" + getAppendString(newRecord),
						hide ? null : locatePolyline, hide ? null : locatePoint);
				}
				//	判定:大字に不備がある
				return false;
			} else {
				//	取得失敗
				report.report(4, "地籍の[大字名称]" + oazaName + "]に対応する大字コードがありません(レコード番号="+landRecord.getRecordNumber()+")");
			}
		}
	}
	//	判定:大字に不備があるがないは未確認
	return true;
}

//		(2) 字：空白で無く、全角カタカナ（長音記号含む）以外だった場合は不備とする。
private boolean check16Aza(
		SHPRecord	newRecord,			//	新小班レコード
		SHPRecord	landRecord,			//	地籍レコード
		ForestCode	forestCode,
		SHPPolyline	locatePolyline,		//	位置表示するポリライン
		Point3d		locatePoint,		//	位置表示の座標点
		CheckInfo	info,				//	不備リスト
		CheckInfo	confirm,			//	確認リスト(更新時)
		GeoStateEdit Edit){				//	編集状態

	LandReport	report = appMediator.getLandReport();		//	報告リスト

	String	aza	= (String )newRecord.getAttributeString("字");		//	字
	//		字：空白で無く、全角カタカナでなければ不備とする。
	//		字：空白の場合は、地籍レコードから採取可能かどうか確認する。
	if (aza == null || aza.length() == 0) {
	
		if (landRecord != null) {
			//	地籍レコードがあれば情報表示･修正の対象とする。
			boolean bUpdated = false;	//	ファイル修正した
	
			if (isProcessUpdate) {
				//	更新処理時
	
				//	地籍属性[字名称]から字カタカナを求める
				String bigName = landRecord.getAttributeString("大字名称");
				String azaName = landRecord.getAttributeString("字名称");
				if (azaName != null && azaName.length() > 0) {
	
					// The lookup takes both 大字名称 and 字名称, but only 字名称 is tested for blank.
					String azaKana = forestCode.getSmallKatakana(bigName, azaName);
					if (azaKana != null && azaKana.length() > 0) {
	
						//	字カタカナが求まった
						boolean hide = AppOpt.hide(consecutiveConfirm++);
						confirm.addInfo(consecutiveConfirm,
							"新小班の属性[字]の値が空白で、対応する地籍の字名称[" + azaName
							+ "]から取得したカタカナ[" + azaKana + "]と一致しません" + getAppendString(newRecord),
							hide ? null : locatePolyline, hide ? null : locatePoint);
			
						//	属性値を更新する
						newRecord.storeState(Edit.getPreState());
			
						newRecord.setAttributeMisc("字", azaKana, report);
						bUpdated = true;
					}
				}
			}
			if (!bUpdated) {
				//	更新処理ではない(又は)ファイルを修正しなかった
				boolean hide = AppOpt.hide(consecutiveChecked++);
				info.addInfo(consecutiveChecked,
					"新小班の属性[字]の値が空白です(地籍ポリゴンとの重なりあり)"+ getAppendString(newRecord),
					hide ? null : locatePolyline, hide ? null : locatePoint);
			}
			//	判定:字に不備がある
			return false;
		} else {
			//	地籍レコードがなければ判定しない
			//	判定:字に不備がない
			return true;
		}
	}
	if (!StringUtil.isFullKatakana(aza, true)) {
		boolean hide = AppOpt.hide(consecutiveChecked++);
		info.addInfo(consecutiveChecked,
			"新小班の属性[字]の値[" + aza + "]が全角カタカナではありません" + getAppendString(newRecord),
			hide ? null : locatePolyline, hide ? null : locatePoint);
		//	判定:字に不備がある
		return false;
	}
	if (landRecord != null) {
		//	地籍レコードがあれば情報表示の対象とする。
		String	bigName = landRecord.getAttributeString("大字名称");
		String	azaName = landRecord.getAttributeString("字名称");
		if (azaName != null && azaName.length() > 0) {
	
			String azaKana = forestCode.getSmallKatakana(bigName, azaName);
			if (azaKana != null && azaKana.length() > 0) {
				//	字カタカナが求まった
				if (azaKana.compareTo(aza) == 0) {
					//	判定:字に不備がない
					return true;
				}
				if (isProcessUpdate) {
					boolean hide = AppOpt.hide(consecutiveConfirm++);
					confirm.addInfo(consecutiveConfirm,
						"新小班の属性[字]の値[" + aza + "]が対応する地籍の字名称[" + azaName
						 + "]から取得したカタカナ[" + azaKana + "]と一致しません" + getAppendString(newRecord),
						hide ? null : locatePolyline, hide ? null : locatePoint);
			
					//	属性値を更新する
					newRecord.storeState(Edit.getPreState());
			
					newRecord.setAttributeMisc("字", azaKana, report);
				} else {
					//	更新処理ではない
					boolean hide = AppOpt.hide(consecutiveChecked++);
					info.addInfo(consecutiveChecked,
						"新小班の属性[字]の値[" + aza + "]が対応する地籍の字名称[" + azaName
						 + "]から取得したカタカナ[" + azaKana + "]と一致しません" + getAppendString(newRecord),
						hide ? null : locatePolyline, hide ? null : locatePoint);
				}
				//	判定:字に不備がある
				return false;
			} else {
				//	取得失敗
				report.report(4, "地籍の[字名称]" + azaName + "]に対応するカタカナがありません(レコード番号="+landRecord.getRecordNumber()+")");
			}
		}
	}
	//	判定:字に不備があるがないは未確認
	return true;
}

//		(3) 地番：空白で無く、全角以外だった場合は不備とする。
private boolean check17Chiban(
		SHPRecord	newRecord,			//	新小班レコード
		SHPRecord	landRecord,			//	地籍レコード
		SHPRecord	landLastRecord,		//	地籍レコード（地番の比較対象）
		ForestCode	forestCode,
		SHPPolyline	locatePolyline,		//	位置表示するポリライン
		Point3d		locatePoint,		//	位置表示の座標点
		CheckInfo	info,				//	不備リスト
		CheckInfo	confirm,			//	確認リスト(更新時)
		GeoStateEdit 	Edit){			//	編集状態

	LandReport	report = appMediator.getLandReport();		//	報告リスト

	String	chiban = (String )newRecord.getAttributeString("地番");		//	地番
	//		地番：空白で無く、全角以外だった場合は不備とする。
	if (chiban != null && chiban.length() != 0) {
		boolean	bReturn = true;		//	処理戻り値

		//	地番が全角かどうかを判断する。
		if (!StringUtil.isFullString(chiban)) {	//	全角以外の文字が含まれている
			if (!isProcessUpdate) {
				boolean hide = AppOpt.hide(consecutiveChecked++);
				info.addInfo(consecutiveChecked,
					"新小班の属性[地番]の値[" + chiban + "]が全角ではありません" + getAppendString(newRecord),
					hide ? null : locatePolyline, hide ? null : locatePoint);
				//	判定:地番に不備がある
				return false;
			}
			//	更新処理の場合は属性値を全角に変換する
			boolean hide = AppOpt.hide(consecutiveConfirm++);
			confirm.addInfo(consecutiveConfirm,
				"新小班の属性[地番]の値[" + chiban + "]が全角ではありません" + getAppendString(newRecord),
				hide ? null : locatePolyline, hide ? null : locatePoint);
			//	ファイルを更新する
			newRecord.storeState(Edit.getPreState());
			newRecord.setAttributeMisc("地番", StringUtil.getFullString(chiban), report);
			//	判定:地番に不備がある
			bReturn = false;
		}
		// landLastRecord, not landRecord, is the comparison source for 地番. landRecord is consulted
		// only when the attribute is empty and landLastRecord is null.
		if (landLastRecord != null) {
			//	地籍レコードがあれば情報表示の対象とする。
			String	landChiban = landLastRecord.getAttributeString("地番");
			if (landChiban != null && landChiban.length() > 0) {
				// A match here returns true even if the value was converted to full-width above
				// and bReturn is false.
				if (isSameFullHalf(chiban, landChiban)) {
					//	判定:地番に不備がない
					return true;
				}
				if (isProcessUpdate) {
					boolean hide = AppOpt.hide(consecutiveConfirm++);
					confirm.addInfo(consecutiveConfirm,
						"新小班の属性[地番]の値[" + chiban + "]が対応する地籍の地番[" + landChiban
						 + "]と一致しません" + getAppendString(newRecord),
						hide ? null : locatePolyline, hide ? null : locatePoint);
					//	属性値を更新する
					newRecord.storeState(Edit.getPreState());
					// The cadastral value is stored in full-width form, whatever width it had.
					newRecord.setAttributeMisc("地番", StringUtil.getFullString(landChiban), report);
				} else {
					boolean hide = AppOpt.hide(consecutiveChecked++);
					info.addInfo(consecutiveChecked,
						"新小班の属性[地番]の値[" + chiban + "]が対応する地籍の地番[" + landChiban
						 + "]と一致しません" + getAppendString(newRecord),
						hide ? null : locatePolyline, hide ? null : locatePoint);
				}
				//	判定:地番に不備がある
				return false;
			}
			// A blank cadastral 地番 is only reported, and the result then rests on the full-width
			// check alone.
			report.report(4, "地籍の[地番]が空白です(レコード番号=" + landLastRecord.getRecordNumber() + ")");
		}
		//	判定:地番に不備があるがないは未確認
		return bReturn;
	}
	//		地番：空白の場合は、地籍レコードから採取可能かどうか確認する。
	if (landLastRecord != null) {
		String landChiban = landLastRecord.getAttributeString("地番");
		//	対象地籍が「筆界未定」の場合は無視する
		if (landChiban != null && landChiban.indexOf("筆界未") == 0) {
			return true;
		}
		boolean bUpdated = false;	//	ファイル修正した

		if (isProcessUpdate) {
			//	更新処理時
			boolean hide = AppOpt.hide(consecutiveConfirm++);
			confirm.addInfo(consecutiveConfirm,
				"新小班の属性[地番]の値が空白で、対応する地籍の地番[" + landChiban
				 + "]と一致しません" + getAppendString(newRecord),
				hide ? null : locatePolyline, hide ? null : locatePoint);
	
			//	属性値を更新する
			newRecord.storeState(Edit.getPreState());
	
			newRecord.setAttributeMisc("地番", StringUtil.getFullString(landChiban), report);
			bUpdated = true;
		}
		if (!bUpdated) {
			//	更新処理ではない
			boolean hide = AppOpt.hide(consecutiveChecked++);
			info.addInfo(consecutiveChecked,
				"新小班の属性[地番]の値が空白です(地籍ポリゴンとの重なりあり)"+ getAppendString(newRecord),
				hide ? null : locatePolyline, hide ? null : locatePoint);
		}
		//	判定:地番に不備がある
		return false;
	}
	// This is reached only with an empty 地番 and no landLastRecord, and both outcomes return true.
	if (landRecord != null) {
		String chiban0 = landRecord.getAttributeString("地番");
		if (chiban0 == null || chiban0.length() == 0) {
			//	判定:地番に不備がない
			return true;
		}
	}
	Chk.wrt("ForestCheckShouhan43Action::check17Chiban empty - unknown");
	//	判定:地番に不備がない
	return true;
}
}
