/*
 * Fills in the post-survey land area of registry text records from the area of their linked parcel
 * or strip figure, across every loaded LF2 dataset. processDialog ends early when no dataset is
 * loaded and otherwise asks for confirmation. process00 then passes each mediator's data to
 * process01, which picks the records to change, stores their prior state for undo, and logs each
 * change or missing figure. getLandKind and getLandArea are static helpers that choose the land
 * category and turn a raw area into the truncated text written to the record.
 */
package ixdefen.main;

import java.util.ArrayList;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2Info;
import ixdefen.file.lf2.LF2TxtRec;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 登記情報の地積一括設定
 * 地積(後)が未入力か0.0の国土調査登記情報に、対応する筆・長狭物図形の面積から地積を設定する。
 * 地積は、宅地・鉱泉地は1平方メートルの100分の1未満を切り捨て、
 * それ以外の地目で10平方メートルを超えるものは1平方メートル未満を切り捨てる。
 */
public class LF2BatchTxtAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "登記情報の地積一括設定";

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public LF2BatchTxtAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		// Both a null list and an empty list mean there is nothing to process, so the action ends
		// before the confirmation dialog is shown.
		if (lf2MediatorList == null || lf2MediatorList.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "地籍フォーマット2000のデータがありません");
			return false;
		}
		return appMediator.showConfirmDialog(MENU_NAME,
				"地積(後)が未入力か0.0の登記情報に、筆・長狭物図形の面積から地積を設定します\n"
				+ "宅地・鉱泉地は小数点以下2桁未満、その他の地目で10m2を超えるものは1m2未満を切り捨てます");
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		// The inherited counters act as running totals over all datasets, so they are cleared once
		// here and not once per dataset.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		for (int i = 0; i < lf2MediatorList.size(); i++) {
			LF2Data lf2Data = ((LF2Mediator) lf2MediatorList.get(i)).getLf2Data();
			process01(lf2Data, checkInfo, confirmInfo, geoStateEdit);
		}
		// consecutiveConfirm ends as the number of updated records and consecutiveChecked as the
		// number of records with no usable figure; the warning line is written only when that
		// second count is above zero.
		landReport.report(Reportable.REPORT, "地積を設定した登記情報の数 = " + consecutiveConfirm);
		if (consecutiveChecked > 0) {
			landReport.report(Reportable.WARNING, "筆・長狭物図形が見つからない登記情報の数 = " + consecutiveChecked);
		}
		return true;
	}

	private void process01(LF2Data lf2Data, CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		ArrayList txtList = lf2Data.getTxtList();
		for (int i = 0; i < txtList.size(); i++) {
			LF2TxtRec txtRec = (LF2TxtRec) txtList.get(i);
			if (txtRec.isDeleted()) {
				continue;
			}
			// A value that parses to 0.0 counts as blank and is overwritten, just like null or
			// empty text; any other number is kept.
			String landAreaPost = txtRec.getLandAreaPost();
			// 地積(後)が設定済み
			if (landAreaPost != null && landAreaPost.length() > 0 && StringUtil.parseDouble(landAreaPost) != 0.0) {
				continue;
			}
			LF2Field lf2Field = txtRec.getField();
			// A deleted figure is treated like a missing one, so its stale area is never copied.
			if (lf2Field == null || lf2Field.isDeleted()) {
				checkInfo.addInfo(++consecutiveChecked, lf2Data.getFileName() + " 地番=" + txtRec.getPlaceNameValid()
						+ " の筆・長狭物図形がありません", null, null);
				continue;
			}
			String landArea = getLandArea(lf2Field.getArea(), getLandKind(txtRec));
			// The prior state must be stored before setLandAreaPost, so that the undo edit holds
			// the old value.
			txtRec.storeState(geoStateEdit.getPreState());
			txtRec.setLandAreaPost(landArea);

			Point3d point = lf2Field.getReferPoint(true);
			// hide receives the count from before the increment, while addInfo receives the
			// incremented count, so confirm entries are numbered from 1.
			boolean isHide = AppOpt.hide(consecutiveConfirm++);
			confirmInfo.addInfo(consecutiveConfirm, lf2Data.getFileName() + " 地番=" + txtRec.getPlaceNameValid()
					+ " 地積(後)=" + landArea, isHide ? null : lf2Field, isHide ? null : point);
		}
	}

	/**
	 * 地目のコード。地目(後)があればそれ、なければ地目(前)の名称のコード
	 * @param txtRec 登記情報
	 * @return 地目のコード (不明なら-1)
	 */
	static int getLandKind(LF2TxtRec txtRec) {
		// A post-survey code of -1 means the category is unset, so the pre-survey category name is
		// looked up in its place.
		if (txtRec.getLandKindPost() != -1) {
			return txtRec.getLandKindPost();
		}
		return LF2Info.getLandKindCode(txtRec.getLandKindPre());
	}

	/**
	 * 面積から地積の文字列を求める。
	 * 宅地・鉱泉地と10m2以下は小数点以下2桁未満を切り捨て、それ以外は1m2未満を切り捨てる
	 * @param area 面積(m2)
	 * @param landKind 地目のコード
	 * @return 地積 (例 "123.45", "1234")
	 */
	static String getLandArea(double area, int landKind) {
		// 表現誤差で切り捨て過ぎないように、わずかに足す
		double value = Math.abs(area) + 1.0e-7;
		// Only categories other than house and spring land whose nudged area exceeds
		// LAND_AREA_THRESHOLD lose the whole fraction; for example, 1234.7 becomes "1234" when it
		// is above the threshold.
		if (landKind != LF2TxtRec.LAND_KIND_HOUSE && landKind != LF2TxtRec.LAND_KIND_SPRING
				&& value > LF2TxtRec.LAND_AREA_THRESHOLD) {
			return Fmt.fmt(Math.floor(value), 0);
		}
		// This truncates to two places: 123.456 gives floor(12345.6000...)/100 = 123.45, printed
		// as "123.45". The 1.0e-7 added above keeps 0.29 (0.29*100 is 28.999999999999996 in double
		// arithmetic) from dropping to 0.28. Math.abs makes a negative area give the same text as
		// its positive value.
		return Fmt.fmt(Math.floor(value * 100.0) / 100.0, 2);
	}
}
