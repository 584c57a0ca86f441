package ixdefen.main.forest;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;

import org.jogamp.vecmath.Point3d;

/**
 * Checks the ownership attributes of a new subcompartment. The reference value comes from the
 * cadastral owner name when an owner record is given, and from the old subcompartment otherwise.
 * In update mode, some mismatches are written back into the record and logged to confirmInfo
 * instead of checkInfo.
 */
public class ForestCheckShouhan43Action extends MeasurableAction {
	private AppMediator appMediator;
	private boolean isProcessUpdate;
	/**
	 * These counters are fields, so entry numbering continues across records and across the three
	 * checks. Check-mode entries and update-mode entries are numbered separately.
	 */
	private int consecutiveChecked = 0;
	private int consecutiveConfirm = 0;

	/**
	 * [所有形態Ａ]の属性をチェックします。
	 * @param shouhan     商班の新小班を表すSHPRecord
	 * @param newShouhan  対応する旧小班
	 * @param owner       商班の新小班の地籍に対応する地籍
	 * @param parameter   森林情報用パラメータ
	 * @param editingPoly チェック結果に添えるポリゴン
	 */
	private boolean check21ShoyukeitaiA(
		SHPRecord shouhan,
		SHPRecord newShouhan,
		SHPRecord owner,
		ForestCode parameter,
		SHPPolyline editingPoly,
		Point3d editingPoint,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit edit)
	{
		LandReport reporter = appMediator.getLandReport();
		boolean isOK = true;

		/* 新小班の〈所有形態Ａ〉を取得する。 */
		String shouhanvalue =
			shouhan.getAttributeString("所有形態Ａ");
		if (shouhanvalue == null || shouhanvalue.length() == 0) {
			// hide is decided from the count before the increment, but the entry is numbered with
			// the incremented count, so the first entry is number 1. A hidden entry carries no
			// polyline or point. An empty value is reported in both modes and is never rewritten.
			boolean hide = AppOpt.hide(consecutiveChecked++);
			checkInfo.addInfo(consecutiveChecked, "新小班の属性[所有形態Ａ]の値が空白です"+getAppendString(shouhan),
					hide?null:editingPoly,
							 hide?null:editingPoint);
			isOK = false;
		} else {
			// In update mode an out-of-range value is not reported here. It goes on to the
			// comparison below and may be overwritten there.
			if (!isShoyukeitaiA(shouhanvalue) && !isProcessUpdate) {
				/* 定義域外の値であればエラー */
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(consecutiveChecked, "新小班の属性[所有形態Ａ]の値["+shouhanvalue+"]が定義外です"+getAppendString(shouhan),
						hide?null:editingPoly,
					hide?null:editingPoint);
				isOK = false;
			} else {
				/* 地籍があれば地籍の氏名から求めた値と、無ければ旧小班の値と比較する。 */
				if (owner != null) {
					/* 地籍の氏名を取得し、 */
					String ownerameJapanese =
						owner.getAttributeString("氏名");
					// When the owner name is null or empty, nothing is compared and the method
					// returns true. It does not fall back to the old subcompartment.
					if (ownerameJapanese != null && ownerameJapanese.length() > 0) {
						/* 氏名から求めたコードと一致するかチェックする。 */
						int shouhanhenkKey = 43;
						// The code is looked up from the owner name with key 43. The other two
						// checks pass the same key.
						String shouhanvalue2 = parameter.getOwnerCode0(ownerameJapanese, shouhanhenkKey);
						if(shouhanvalue2 == null || shouhanvalue2.length() <= 0) {
							// A missing code is only sent to the report at level 4. isOK stays
							// true and no entry is added.
							reporter.report(4, "地籍の[氏名]"+ownerameJapanese+"]に対応する所有形態Ａコードがありません(レコード番号="+owner.getRecordNumber()+")");
						} else if(shouhanvalue.compareTo(shouhanvalue2) != 0) {
							/* 一致しなければ分収林の旧小班の値と比較する。 */
							SHPRecord brshouhan = null;
							/* 分収林のRecordを探索する。 */
							if(isBunsyurin(newShouhan)) {
								// The old subcompartment is used only when it is bunsyurin.
								// Otherwise the owner-derived value is treated as authoritative.
								brshouhan = newShouhan;
							}
							
							// The value differs from the owner-derived code and there is no
							// bunsyurin record to settle it. Both modes count this as a failure.
							if (brshouhan == null) {
								/* 地籍から取得した値と新小班の属性値とが不一致 */
								if (!isProcessUpdate) {
									boolean hide = AppOpt.hide(consecutiveChecked++);
									checkInfo.addInfo(
										consecutiveChecked,
										"新小班の属性[所有形態Ａ]の値["
											+ shouhanvalue
											+ "]が対応する地籍の氏名["
											+ ownerameJapanese
											+ "]から取得した["
											+ shouhanvalue2
											+ "]と一致しません"+getAppendString(shouhan),
											hide?null:editingPoly,
											hide?null:editingPoint);
								} else {
									// The state is stored into the edit's pre-state before the
									// attribute is rewritten, so the saved state holds the value
									// before the write. Swapping the two calls would save the new
									// value.
									boolean hide = AppOpt.hide(consecutiveConfirm++);
									confirmInfo.addInfo(
										consecutiveConfirm,
										"新小班の属性[所有形態Ａ]の値["
											+ shouhanvalue
											+ "]が対応する地籍の氏名["
											+ ownerameJapanese
											+ "]から取得した["
											+ shouhanvalue2
											+ "]と一致しません"+getAppendString(shouhan),
										hide?null:editingPoly,
											hide?null:editingPoint);
									/* 元の状態を保存して属性値を書き換える。 */
									shouhan.storeState(edit.getPreState());
									shouhan.setAttributeMisc("所有形態Ａ", shouhanvalue2, reporter);
								}
								isOK = false;
							} else {
								/* 分収林の旧小班の値と比較する。 */
								String bunValue = brshouhan.getAttributeString("所有形態Ａ");
								// An empty bunsyurin value falls back to the owner-derived code.
								// If the bunsyurin value is non-empty and equals the new value,
								// neither branch runs. In that case the owner mismatch is accepted
								// and isOK stays true.
								if(bunValue == null || bunValue.length()<= 0) {
									/* 対応する地籍に従う。*/
									if (isProcessUpdate) {
										boolean hide = AppOpt.hide(consecutiveConfirm++);
										confirmInfo.addInfo(
											consecutiveConfirm,
											"新小班の属性[所有形態Ａ]の値["
												+ shouhanvalue
												+ "]が対応する地籍の氏名["
												+ ownerameJapanese
												+ "]から取得した["
												+ shouhanvalue2
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
										/* 元の状態を保存して属性値を書き換える。 */
										shouhan.storeState(edit.getPreState());
										shouhan.setAttributeMisc("所有形態Ａ", shouhanvalue2, reporter);
									} else {
										boolean hide =
											AppOpt.hide(consecutiveChecked++);
										checkInfo.addInfo(
											consecutiveChecked,
											"新小班の属性[所有形態Ａ]の値["
												+ shouhanvalue
												+ "]が対応する地籍の氏名["
												+ ownerameJapanese
												+ "]から取得した["
												+ shouhanvalue2
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
											hide?null:editingPoint);
									}
									isOK = false;
								} else if(bunValue.compareTo(shouhanvalue) != 0){
									/* 分収林の値と一致しなければ不一致とする。 */
									if (isProcessUpdate) {
										boolean hide =
											AppOpt.hide(consecutiveConfirm++);
										confirmInfo.addInfo(
											consecutiveConfirm,
											"新小班の属性[所有形態Ａ]の値["
												+ shouhanvalue
												+ "]が対応する旧小班(分収林)の["
												+ bunValue
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
										/* 元の状態を保存して属性値を書き換える。 */
										shouhan.storeState(edit.getPreState());
										// Here the value is overwritten with the bunsyurin old
										// value, not with the owner-derived code.
										shouhan.setAttributeMisc("所有形態Ａ", bunValue, reporter);
									} else {
										boolean hide =
											AppOpt.hide(consecutiveChecked++);
										checkInfo.addInfo(
											consecutiveChecked,
											"新小班の属性[所有形態Ａ]の値["
												+ shouhanvalue
												+ "]が対応する旧小班(分収林)の["
												+ bunValue
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
									}
									isOK = false;
								}
							}
						}
					}
				} else if (newShouhan != null) {
					/* 地籍が無ければ旧小班の値と比較する。 */
					String oldvalue =
						newShouhan.getAttributeString("所有形態Ａ");
					// A null old value passes. An empty but non-null old value differs from the
					// non-empty new value and fails.
					if(oldvalue != null && oldvalue.compareTo(shouhanvalue) != 0) {
						boolean hide = AppOpt.hide(consecutiveChecked++);
						// This branch uses checkInfo and never rewrites the attribute, even in
						// update mode.
						checkInfo.addInfo(consecutiveChecked,
								"新小班の属性[所有形態Ａ]の値["+shouhanvalue+
								"]が対応する旧小班の["+oldvalue+"]と一致しません"+getAppendString(shouhan),
								hide?null:editingPoly, hide?null:editingPoint);
						isOK = false;
					}
				}
			}
		}
		// The result is false whenever an entry was added, in either mode. It is true when nothing
		// could be compared.
		return isOK;
	}

	/**
	 * [所有形態Ｂ]の属性をチェックします。
	 * @param shouhan     商班の新小班を表すSHPRecord
	 * @param newShouhan  対応する旧小班
	 * @param owner       商班の新小班の地籍に対応する地籍
	 * @param parameter   森林情報用パラメータ
	 * @param editingPoly チェック結果に添えるポリゴン
	 */
	private boolean check22ShoyukeitaiB(
		SHPRecord shouhan,
		SHPRecord newShouhan,
		SHPRecord owner,
		ForestCode parameter,
		SHPPolyline editingPoly,
		Point3d editingPoint,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit edit)
	{
		// Same flow as the 所有形態Ａ check, using the 所有形態Ｂ attribute and its own domain test.
		LandReport reporter = appMediator.getLandReport();
		boolean isOK = true;

		/* 新小班の〈所有形態Ｂ〉を取得する。 */
		String shouhanvalue =
			shouhan.getAttributeString("所有形態Ｂ");
		if (shouhanvalue == null || shouhanvalue.length() == 0) {
			boolean hide = AppOpt.hide(consecutiveChecked++);
			checkInfo.addInfo(consecutiveChecked, "新小班の属性[所有形態Ｂ]の値が空白です"+getAppendString(shouhan),
					hide?null:editingPoly,
					hide?null:editingPoint);
			isOK = false;
		} else {
			if (!isShoyukeitaiB(shouhanvalue) && !isProcessUpdate) {
				/* 定義域外の値であればエラー */
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[所有形態Ｂ]の値["
						+ shouhanvalue
						+ "]が定義外です"+getAppendString(shouhan),
						hide?null:editingPoly,
						hide?null:editingPoint);
				isOK = false;
			} else {
				/* 地籍があれば地籍の氏名から求めた値と、無ければ旧小班の値と比較する。 */
				if (owner != null) {
					/* 地籍の氏名を取得し、 */
					String ownerameJapanese =
						owner.getAttributeString("氏名");
					if (ownerameJapanese != null && ownerameJapanese.length() > 0) {
						/* 氏名から求めた値と一致するかチェックする。 */
						int shouhanhenkKey = 43;
						// Unlike the other two checks, the looked-up code and the owner name go
						// through ForestUtil.getOwner0. Its result, not the raw code, is what gets
						// compared and written.
						String shouhanvalue2 = ForestUtil.getOwner0(parameter.getOwnerCode0(ownerameJapanese, shouhanhenkKey),
								ownerameJapanese, reporter);
						if(shouhanvalue2 == null || shouhanvalue2.length() <= 0) {
							reporter.report(4, "地籍の[氏名]"+ownerameJapanese+"]に対応する所有形態Ｂコードがありません(レコード番号="+owner.getRecordNumber()+")");
						} else if(shouhanvalue.compareTo(shouhanvalue2) != 0) {
							/* 一致しなければ分収林の旧小班の値と比較する。 */
							SHPRecord brshouhan = null;
							/* 分収林のRecordを探索する。 */
							if(isBunsyurin(newShouhan)) {
								brshouhan = newShouhan;
							}
							
							if (brshouhan == null) {
								/* 地籍から取得した値と新小班の属性値とが不一致 */
								if (!isProcessUpdate) {
									boolean hide = AppOpt.hide(consecutiveChecked++);
									checkInfo.addInfo(
										consecutiveChecked,
										"新小班の属性[所有形態Ｂ]の値["
											+ shouhanvalue
											+ "]が対応する地籍の氏名["
											+ ownerameJapanese
											+ "]から取得した["
											+ shouhanvalue2
											+ "]と一致しません"+getAppendString(shouhan),
											hide?null:editingPoly,
											hide?null:editingPoint);
								} else {
									boolean hide = AppOpt.hide(consecutiveConfirm++);
									confirmInfo.addInfo(
										consecutiveConfirm,
										"新小班の属性[所有形態Ｂ]の値["
											+ shouhanvalue
											+ "]が対応する地籍の氏名["
											+ ownerameJapanese
											+ "]から取得した["
											+ shouhanvalue2
											+ "]と一致しません"+getAppendString(shouhan),
										hide?null:editingPoly,
										hide?null:editingPoint);
									/* 元の状態を保存して属性値を書き換える。 */
									shouhan.storeState(edit.getPreState());
									shouhan.setAttributeMisc("所有形態Ｂ", shouhanvalue2, reporter);
								}
								isOK = false;
							} else {
								/* 分収林の旧小班の値と比較する。 */
								String bunValue = brshouhan.getAttributeString("所有形態Ｂ");
								if(bunValue == null || bunValue.length()<= 0) {
									/* 対応する地籍に従う。*/
									if (isProcessUpdate) {
										boolean hide = AppOpt.hide(consecutiveConfirm++);
										confirmInfo.addInfo(
											consecutiveConfirm,
											"新小班の属性[所有形態Ｂ]の値["
												+ shouhanvalue
												+ "]が対応する地籍の氏名["
												+ ownerameJapanese
												+ "]から取得した["
												+ shouhanvalue2
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
										/* 元の状態を保存して属性値を書き換える。 */
										shouhan.storeState(edit.getPreState());
										shouhan.setAttributeMisc("所有形態Ｂ", shouhanvalue2, reporter);
									} else {
										boolean hide =
											AppOpt.hide(consecutiveChecked++);
										checkInfo.addInfo(
											consecutiveChecked,
											"新小班の属性[所有形態Ｂ]の値["
												+ shouhanvalue
												+ "]が対応する地籍の氏名["
												+ ownerameJapanese
												+ "]から取得した["
												+ shouhanvalue2
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
											hide?null:editingPoint);
									}
									isOK = false;
								} else if(bunValue.compareTo(shouhanvalue) != 0){
									/* 分収林の値と一致しなければ不一致とする。 */
									if (isProcessUpdate) {
										boolean hide =
											AppOpt.hide(consecutiveConfirm++);
										confirmInfo.addInfo(
											consecutiveConfirm,
											"新小班の属性[所有形態Ｂ]の値["
												+ shouhanvalue
												+ "]が対応する旧小班(分収林)の["
												+ bunValue
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
										/* 元の状態を保存して属性値を書き換える。 */
										shouhan.storeState(edit.getPreState());
										shouhan.setAttributeMisc("所有形態Ｂ", bunValue, reporter);
									} else {
										boolean hide =
											AppOpt.hide(consecutiveChecked++);
										checkInfo.addInfo(
											consecutiveChecked,
											"新小班の属性[所有形態Ｂ]の値["
												+ shouhanvalue
												+ "]が対応する旧小班(分収林)の["
												+ bunValue
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
									}
									isOK = false;
								}
							}
						}
					}
				} else if (newShouhan != null) {
					/* 地籍が無ければ旧小班の値と比較する。 */
					String oldvalue =
						newShouhan.getAttributeString("所有形態Ｂ");
					if(oldvalue != null && oldvalue.compareTo(shouhanvalue) != 0) {
						boolean hide = AppOpt.hide(consecutiveChecked++);
						checkInfo.addInfo(consecutiveChecked,
								"新小班の属性[所有形態Ｂ]の値["+shouhanvalue+
								"]が対応する旧小班の["+oldvalue+"]と一致しません"+getAppendString(shouhan),
								hide?null:editingPoly, hide?null:editingPoint);
						isOK = false;
					}
				}
			}
		}
		return isOK;
	}


	/**
	 * [林地所有形]の属性をチェックします。
	 * @param shouhan     商班の新小班を表すSHPRecord
	 * @param newShouhan  対応する旧小班
	 * @param owner       商班の新小班の地籍に対応する地籍
	 * @param parameter   森林情報用パラメータ
	 * @param editingPoly チェック結果に添えるポリゴン
	 */
	private boolean check24RinchiShoyukeitaiA(
		SHPRecord shouhan,
		SHPRecord newShouhan,
		SHPRecord owner,
		ForestCode parameter,
		SHPPolyline editingPoly,
		Point3d editingPoint,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit edit)
	{
		// Same flow as the 所有形態Ａ check, using the 林地所有形 attribute and its own domain test.
		LandReport reporter = appMediator.getLandReport();
		boolean isOK = true;

		/* 新小班の〈林地所有形〉を取得する。 */
		String shouhanvalue =
			shouhan.getAttributeString("林地所有形");
		if (shouhanvalue == null || shouhanvalue.length() == 0) {
			boolean hide = AppOpt.hide(consecutiveChecked++);
			checkInfo.addInfo(consecutiveChecked, "新小班の属性[林地所有形]の値が空白です"+getAppendString(shouhan),
					hide?null:editingPoly,
					hide?null:editingPoint);
			isOK = false;
		} else {
			if (!isRinchiShoyukeitaiA(shouhanvalue) && !isProcessUpdate) {
				/* 定義域外の値であればエラー */
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[林地所有形]の値["
						+ shouhanvalue
						+ "]が定義外です"+getAppendString(shouhan),
						hide?null:editingPoly,
						hide?null:editingPoint);
				isOK = false;
			} else {
				/* 地籍があれば地籍の氏名から求めた値と、無ければ旧小班の値と比較する。 */
				if (owner != null) {
					/* 地籍の氏名を取得し、 */
					String ownerameJapanese =
						owner.getAttributeString("氏名");
					if (ownerameJapanese != null && ownerameJapanese.length() > 0) {
						/* 氏名から求めたコードと一致するかチェックする。 */
						int shouhanhenkKey = 43;
						// This check uses getOwnerCode1, where the 所有形態Ａ check uses getOwnerCode0.
						String shouhanvalue2 = parameter.getOwnerCode1(ownerameJapanese, shouhanhenkKey);
						if(shouhanvalue2 == null || shouhanvalue2.length() <= 0) {
							reporter.report(4, "地籍の[氏名]"+ownerameJapanese+"]に対応する林地所有形がありません(レコード番号="+owner.getRecordNumber()+")");
						} else if(shouhanvalue.compareTo(shouhanvalue2) != 0) {
							/* 一致しなければ分収林の旧小班の値と比較する。 */
							SHPRecord brshouhan = null;
							/* 分収林のRecordを探索する。 */
							if(isBunsyurin(newShouhan)) {
								brshouhan = newShouhan;
							}
							
							if (brshouhan == null) {
								/* 地籍から取得した値と新小班の属性値とが不一致 */
								if (!isProcessUpdate) {
									boolean hide = AppOpt.hide(consecutiveChecked++);
									checkInfo.addInfo(
										consecutiveChecked,
										"新小班の属性[林地所有形]の値["
											+ shouhanvalue
											+ "]が対応する地籍の氏名["
											+ ownerameJapanese
											+ "]から取得した["
											+ shouhanvalue2
											+ "]と一致しません"+getAppendString(shouhan),
											hide?null:editingPoly,
											hide?null:editingPoint);
								} else {
									boolean hide = AppOpt.hide(consecutiveConfirm++);
									confirmInfo.addInfo(consecutiveConfirm,
										"新小班の属性[林地所有形]の値["
											+ shouhanvalue
											+ "]が対応する地籍の氏名["
											+ ownerameJapanese
											+ "]から取得した["
											+ shouhanvalue2
											+ "]と一致しません"+getAppendString(shouhan),
										hide?null:editingPoly,
											hide?null:editingPoint);
									/* 元の状態を保存して属性値を書き換える。 */
									shouhan.storeState(edit.getPreState());
									shouhan.setAttributeMisc("林地所有形", shouhanvalue2, reporter);
								}
								isOK = false;
							} else {
								/* 分収林の旧小班の値と比較する。 */
								String bunValue = brshouhan.getAttributeString("林地所有形");
								if(bunValue == null || bunValue.length()<= 0) {
									/* 対応する地籍に従う。*/
									if (isProcessUpdate) {
										boolean hide = AppOpt.hide(consecutiveConfirm++);
										confirmInfo.addInfo(
											consecutiveConfirm,
											"新小班の属性[林地所有形]の値["
												+ shouhanvalue
												+ "]が対応する地籍の氏名["
												+ ownerameJapanese
												+ "]から取得した["
												+ shouhanvalue2
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
										/* 元の状態を保存して属性値を書き換える。 */
										shouhan.storeState(edit.getPreState());
										shouhan.setAttributeMisc("林地所有形", shouhanvalue2, reporter);
									} else {
										boolean hide =
											AppOpt.hide(consecutiveChecked++);
										checkInfo.addInfo(
											consecutiveChecked,
											"新小班の属性[林地所有形]の値["
												+ shouhanvalue
												+ "]が対応する地籍の氏名["
												+ ownerameJapanese
												+ "]から取得した["
												+ shouhanvalue2
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
											hide?null:editingPoint);
									}
									isOK = false;
								} else if(bunValue.compareTo(shouhanvalue) != 0){
									/* 分収林の値と一致しなければ不一致とする。 */
									if (isProcessUpdate) {
										boolean hide =
											AppOpt.hide(consecutiveConfirm++);
										confirmInfo.addInfo(consecutiveConfirm,
											"新小班の属性[林地所有形]の値["
												+ shouhanvalue
												+ "]が対応する旧小班(分収林)の["
												+ bunValue
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
										/* 元の状態を保存して属性値を書き換える。 */
										shouhan.storeState(edit.getPreState());
										shouhan.setAttributeMisc("林地所有形", bunValue, reporter);
									} else {
										boolean hide =
											AppOpt.hide(consecutiveChecked++);
										checkInfo.addInfo(consecutiveChecked,
											"新小班の属性[林地所有形]の値["
												+ shouhanvalue
												+ "]が対応する旧小班(分収林)の["
												+ bunValue
												+ "]と一致しません"+getAppendString(shouhan),
												hide?null:editingPoly,
												hide?null:editingPoint);
									}
									isOK = false;
								}
							}
						}
					}
				} else if (newShouhan != null) {
					/* 地籍が無ければ旧小班の値と比較する。 */
					String oldvalue =
						newShouhan.getAttributeString("林地所有形");
					if(oldvalue != null && oldvalue.compareTo(shouhanvalue) != 0) {
						boolean hide = AppOpt.hide(consecutiveChecked++);
						checkInfo.addInfo(consecutiveChecked,
								"新小班の属性[林地所有形]の値["+shouhanvalue+
								"]が対応する旧小班の["+oldvalue+"]と一致しません"+getAppendString(shouhan),
								hide?null:editingPoly, hide?null:editingPoint);
						isOK = false;
					}
				}
			}
		}
		return isOK;
	}

}
