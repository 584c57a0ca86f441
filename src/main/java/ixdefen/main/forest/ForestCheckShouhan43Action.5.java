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

/******************************************************************************/
/**
  *   新小班
  */

public class ForestCheckShouhan43Action extends MeasurableAction
{
	/**
	 * Each counter is post-incremented: hide() gets the old value and addInfo() the new one, so
	 * the first entry gives hide(0) and number 1.
	 */
	private AppMediator appMediator;
	private ForestCheckShouhan43Dialog forestCheckShouhan43Dialog;
	private boolean isProcessUpdate;
	private int consecutiveChecked;
	private int consecutiveConfirm;

	//新小班の[住所]を地籍の住所名称から得たコードと照合する
	private boolean check18Jusyo(
		SHPRecord record,
		SHPRecord bunsyurinRecord,
		SHPRecord chisekiRecord,
		ForestCode forestCode,
		SHPPolyline polyline,
		Point3d labelPoint,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit geoStateEdit
	)
	{
		LandReport landReport = appMediator.getLandReport();
		String attributeString = record.getAttributeString("住所");
		if ( attributeString != null && attributeString.length() != 0 ){
			if ( !StringUtil.isIntegerNumber(attributeString) ){
				// The value is rejected before any comparison with the chiseki record, so a
				// non-integer is never corrected, even in update mode.
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[住所]の値[" + attributeString
					+ "]が整数ではありません" + getAppendString(record),
					hide ? null : polyline,
					hide ? null : labelPoint
				);
				return false;
			}
			if ( chisekiRecord != null ){
				String chisekiJusyo = chisekiRecord.getAttributeString("住所");
				if ( chisekiJusyo != null && chisekiJusyo.length() > 0 ){
					int cityPrefCode = forestCode.getCityPrefCode(chisekiJusyo);
					// A negative code means the chiseki address name has no code; that is only
					// reported, and the record still passes.
					if ( cityPrefCode >= 0 ){
						int value = StringUtil.parseInt(attributeString);
						if ( value == cityPrefCode ){
							return true;
						}
						//分収林で旧値と一致するなら許容
						int matched = 0;
						// A value equal to the old bunsyurin address is accepted even though it
						// differs from the chiseki code.
						if ( isBunsyurin(bunsyurinRecord) && value == bunsyurinRecord.getAttributeInt("住所") ){
							matched = 1;
						}
						if ( matched == 0 ){
							if ( isProcessUpdate ){
								boolean hide = AppOpt.hide(consecutiveConfirm++);
								confirmInfo.addInfo(
									consecutiveConfirm,
									"新小班の属性[住所]の値["
									+ attributeString
									+ "]が対応する地籍の住所名称["
									+ chisekiJusyo + "]から取得したコード["
									+ cityPrefCode + "]と一致しません"
									+ getAppendString(record),
									hide ? null : polyline,
									hide ? null : labelPoint
								);
								// The pre-state must be stored before the attribute is
								// overwritten, so the edit keeps the old value.
								record.storeState(geoStateEdit.getPreState());
								record.setAttributeInt("住所", cityPrefCode);
							}else{
								boolean hide = AppOpt.hide(consecutiveChecked++);
								checkInfo.addInfo(
									consecutiveChecked,
									"新小班の属性[住所]の値["
									+ attributeString
									+ "]が対応する地籍の住所名称["
									+ chisekiJusyo + "]から取得したコード["
									+ cityPrefCode + "]と一致しません"
									+ getAppendString(record),
									hide ? null : polyline,
									hide ? null : labelPoint
								);
							}
							return false;
						}
					}else{
						landReport.report(
							4,
							"地籍の[住所名称]" + chisekiJusyo
							+ "]に対応する住所コードがありません(レコード番号="
							+ chisekiRecord.getRecordNumber() + ")"
						);
					}
				}
			}
			// Reached with no chiseki record, an empty chiseki address, an unknown code or a
			// bunsyurin match.
			return true;
		}
		//値が空白の場合
		if ( chisekiRecord != null ){
			int corrected = 0;
			if ( isProcessUpdate ){
				String chisekiJusyo = chisekiRecord.getAttributeString("住所");
				if ( chisekiJusyo != null && chisekiJusyo.length() > 0 ){
					int cityPrefCode = forestCode.getCityPrefCode(chisekiJusyo);
					if ( cityPrefCode >= 0 ){
						boolean hide = AppOpt.hide(consecutiveConfirm++);
						confirmInfo.addInfo(
							consecutiveConfirm,
							"新小班の属性[住所]の値が空白で、対応する地籍の住所名称["
							+ chisekiJusyo + "]から取得したコード["
							+ cityPrefCode + "]と一致しません" + getAppendString(record),
							hide ? null : polyline,
							hide ? null : labelPoint
						);
						record.storeState(geoStateEdit.getPreState());
						record.setAttributeInt("住所", cityPrefCode);
						corrected = 1;
					}
				}
			}
			// Update mode writes the code only when the chiseki address yields one; otherwise
			// blank is listed as a check item.
			if ( corrected == 0 ){
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[住所]の値が空白です(地籍ポリゴンとの重なりあり)"
					+ getAppendString(record),
					hide ? null : polyline,
					hide ? null : labelPoint
				);
			}
			return false;
		}
		return true;
	}

	//新小班の[氏名]が全角カタカナで、地籍の氏名から得たカタカナと一致するか照合する
	private boolean check19Simei(
		SHPRecord record,
		SHPRecord bunsyurinRecord,
		SHPRecord chisekiRecord,
		ForestCode forestCode,
		SHPPolyline polyline,
		Point3d labelPoint,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit geoStateEdit
	)
	{
		LandReport landReport = appMediator.getLandReport();
		String attributeString = record.getAttributeString("氏名");
		if ( attributeString != null && attributeString.length() != 0 ){
			boolean result = true;
			//先頭の半角アスタリスク
			if ( attributeString.charAt(0) == '*' ){
				if ( isProcessUpdate ){
					attributeString = "＊" + attributeString.substring(1, attributeString.length());
					boolean hide = AppOpt.hide(consecutiveConfirm++);
					confirmInfo.addInfo(
						consecutiveConfirm,
						"新小班の属性[氏名]の先頭文字の半角アスタリスクを全角にしました"
						+ getAppendString(record),
						hide ? null : polyline,
						hide ? null : labelPoint
					);
					record.storeState(geoStateEdit.getPreState());
					record.setAttributeMisc("氏名", attributeString, landReport);
					result = false;
				}else{
					boolean hide = AppOpt.hide(consecutiveChecked++);
					checkInfo.addInfo(
						consecutiveChecked,
						"新小班の属性[氏名]の先頭文字が半角アスタリスクです"
						+ getAppendString(record),
						hide ? null : polyline,
						hide ? null : labelPoint
					);
				}
			}
			//先頭のアスタリスクを除いた氏名
			String name = attributeString;
			// attributeString is non-empty here, so charAt(0) is in range; only one leading
			// asterisk of either width is dropped.
			if ( name.charAt(0) == '*' || name.charAt(0) == '＊' ){
				name = name.substring(1, name.length());
			}
			if ( !StringUtil.isFullKatakana(name, true) ){
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[氏名]の値[" + attributeString
					+ "]が全角カタカナではありません"
					+ getAppendString(record),
					hide ? null : polyline,
					hide ? null : labelPoint
				);
				return false;
			}
			if ( chisekiRecord != null ){
				String chisekiSimei = chisekiRecord.getAttributeString("氏名");
				if ( chisekiSimei != null && chisekiSimei.length() > 0 ){
					String katakana = forestCode.getKatakana(chisekiSimei);
					if ( katakana != null && katakana.length() > 0 ){
						// The comparison uses the name without its asterisk, so "＊タロウ" matches the
						// katakana "タロウ".
						if ( name.compareTo(katakana) == 0 ){
							return true;
						}
						int matched = 0;
						if ( isBunsyurin(bunsyurinRecord) ){
							String bunsyurinSimei = bunsyurinRecord.getAttributeString("氏名");
							if ( bunsyurinSimei != null && bunsyurinSimei.compareTo(name) == 0 ){
								matched = 1;
							}
						}
						if ( bunsyurinRecord != null ){
							String bunsyurinSimei = bunsyurinRecord.getAttributeString("氏名");
							if ( bunsyurinSimei != null && bunsyurinSimei.compareTo(name) == 0 ){
								matched = 1;
							}
						}
						if ( matched == 0 ){
							if ( isProcessUpdate ){
								boolean hide = AppOpt.hide(consecutiveConfirm++);
								confirmInfo.addInfo(
									consecutiveConfirm,
									"新小班の属性[氏名]の値["
									+ attributeString
									+ "]が対応する地籍の氏名["
									+ chisekiSimei
									+ "]から取得した全角カタカナ["
									+ katakana + "]と一致しません"
									+ getAppendString(record),
									hide ? null : polyline,
									hide ? null : labelPoint
								);
								record.storeState(geoStateEdit.getPreState());
								record.setAttributeMisc("氏名", katakana, landReport);
							}else{
								boolean hide = AppOpt.hide(consecutiveChecked++);
								checkInfo.addInfo(
									consecutiveChecked,
									"新小班の属性[氏名]の値["
									+ attributeString
									+ "]が対応する地籍の氏名["
									+ chisekiSimei
									+ "]から取得した全角カタカナ["
									+ katakana + "]と一致しません"
									+ getAppendString(record),
									hide ? null : polyline,
									hide ? null : labelPoint
								);
							}
							return false;
						}
					}else{
						landReport.report(
							4,
							"地籍の[氏名]" + chisekiSimei
							+ "]に対応する氏名コードがありません(レコード番号="
							+ chisekiRecord.getRecordNumber() + ")"
						);
					}
				}else if ( name.compareTo("フメイ") == 0 ){
					Chk.wrt("ForestCheckShouhan43Action::check19Simei find fumei");
				}
			}
			return result;
		}
		//値が空白の場合
		if ( chisekiRecord != null ){
			String chisekiSimei = chisekiRecord.getAttributeString("氏名");
			if ( chisekiSimei != null && chisekiSimei.length() > 0 ){
				int corrected = 0;
				if ( isProcessUpdate ){
					String katakana = forestCode.getKatakana(chisekiSimei);
					if ( katakana != null && katakana.length() > 0 ){
						boolean hide = AppOpt.hide(consecutiveConfirm++);
						confirmInfo.addInfo(
							consecutiveConfirm,
							"新小班の属性[氏名]の値が空白で、対応する地籍の氏名["
							+ chisekiSimei
							+ "]から取得した全角カタカナ["
							+ katakana + "]と一致しません" + getAppendString(record),
							hide ? null : polyline,
							hide ? null : labelPoint
						);
						// The pre-state must be stored before the name is replaced by the
						// katakana.
						record.storeState(geoStateEdit.getPreState());
						record.setAttributeMisc("氏名", katakana, landReport);
						corrected = 1;
					}
				}
				if ( corrected == 0 ){
					boolean hide = AppOpt.hide(consecutiveChecked++);
					checkInfo.addInfo(
						consecutiveChecked,
						"新小班の属性[氏名]の値が空白です(地籍ポリゴンとの重なりあり)"
						+ getAppendString(record),
						hide ? null : polyline,
						hide ? null : labelPoint
					);
				}
				return false;
			}
			// A blank name passes when the overlapping chiseki record has no name.
			return true;
		}
		return true;
	}

	//新小班の[共有者数]を地籍または分収林の共有者数と照合する
	private boolean check20KyoushasuA(
		SHPRecord record,
		SHPRecord bunsyurinRecord,
		SHPRecord chisekiRecord,
		ForestCode forestCode,
		SHPPolyline polyline,
		Point3d labelPoint,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit geoStateEdit
	)
	{
		appMediator.getLandReport();
		boolean coOwnerIncrement = forestCheckShouhan43Dialog.isCoOwnerIncrement();
		//照合先の共有者数
		int expectedCount;
		if ( chisekiRecord != null && chisekiRecord.hasFieldName("共有者人数") ){
			expectedCount = chisekiRecord.getAttributeInt("共有者人数");
			// The increment applies only to a positive count: 3 becomes 4 with the option on, and
			// 0 stays 0.
			if ( expectedCount > 0 && coOwnerIncrement ){
				expectedCount++;
			}
		}else if ( chisekiRecord != null ){
			String chisekiSimei = chisekiRecord.getAttributeString("氏名");
			if ( chisekiSimei != null && chisekiSimei.length() > 0 ){
				expectedCount = forestCode.getCoOwner(chisekiSimei);
				if ( expectedCount > 0 && coOwnerIncrement ){
					expectedCount++;
				}
			}else{
				expectedCount = 0;
			}
		}else{
			// With neither a chiseki nor a bunsyurin record there is nothing to compare against,
			// so the record passes.
			if ( bunsyurinRecord == null ){
				Chk.wrt("ForestCheckShouhan43Action::check20KyoushasuA unknown");
				return true;
			}
			expectedCount = bunsyurinRecord.getAttributeInt("共有者数");
		}
		String attributeString = record.getAttributeString("共有者数");
		if ( attributeString != null && attributeString.length() != 0 ){
			if ( !StringUtil.isIntegerNumber(attributeString) ){
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[共有者数]の値[" + attributeString
					+ "]が整数ではありません" + getAppendString(record),
					hide ? null : polyline,
					hide ? null : labelPoint
				);
				return false;
			}
			int value = StringUtil.parseInt(attributeString);
			if ( value == expectedCount ){
				return true;
			}
			int matched = 0;
			// A value equal to the old bunsyurin count is accepted.
			if ( isBunsyurin(bunsyurinRecord) && value == bunsyurinRecord.getAttributeInt("共有者数") ){
				matched = 1;
			}
			if ( matched == 0 ){
				if ( isProcessUpdate ){
					boolean hide = AppOpt.hide(consecutiveConfirm++);
					confirmInfo.addInfo(
						consecutiveConfirm,
						"新小班の属性[共有者数]の値["
						+ attributeString
						+ "]が対応する地籍の共有者数["
						+ expectedCount + "]と一致しません" + getAppendString(record),
						hide ? null : polyline,
						hide ? null : labelPoint
					);
					record.storeState(geoStateEdit.getPreState());
					// A count of zero or less clears the field instead of writing 0.
					if ( expectedCount <= 0 ){
						record.setAttributeString("共有者数", null);
					}else{
						record.setAttributeInt("共有者数", expectedCount);
					}
				}else{
					boolean hide = AppOpt.hide(consecutiveChecked++);
					checkInfo.addInfo(
						consecutiveChecked,
						"新小班の属性[共有者数]の値["
						+ attributeString
						+ "]が対応する地籍の共有者数["
						+ expectedCount + "]と一致しません" + getAppendString(record),
						hide ? null : polyline,
						hide ? null : labelPoint
					);
				}
				return false;
			}
			return true;
		}
		//値が空白の場合
		if ( expectedCount > 0 ){
			int matched = 0;
			// A blank value is accepted when the bunsyurin count is 0.
			if ( isBunsyurin(bunsyurinRecord) && bunsyurinRecord.getAttributeInt("共有者数") == 0 ){
				matched = 1;
			}
			if ( matched == 0 ){
				if ( isProcessUpdate ){
					boolean hide = AppOpt.hide(consecutiveConfirm++);
					confirmInfo.addInfo(
						consecutiveConfirm,
						"新小班の属性[共有者数]の値が空白です(旧共有者数="
						+ expectedCount + ")" + getAppendString(record),
						hide ? null : polyline,
						hide ? null : labelPoint
					);
					record.storeState(geoStateEdit.getPreState());
					record.setAttributeInt("共有者数", expectedCount);
				}else{
					boolean hide = AppOpt.hide(consecutiveChecked++);
					checkInfo.addInfo(
						consecutiveChecked,
						"新小班の属性[共有者数]の値が空白です(旧共有者数="
						+ expectedCount + ")" + getAppendString(record),
						hide ? null : polyline,
						hide ? null : labelPoint
					);
				}
				return false;
			}
		}
		return true;
	}

	//新小班の[共有者数]が整数で2桁以内か検査する
	private boolean check20KyoushasuB(
		SHPRecord record,
		SHPPolyline polyline,
		Point3d labelPoint,
		CheckInfo checkInfo
	)
	{
		appMediator.getLandReport();
		String attributeString = record.getAttributeString("共有者数");
		if ( attributeString != null && attributeString.length() != 0 ){
			if ( !StringUtil.isIntegerNumber(attributeString) ){
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[共有者数]の値[" + attributeString
					+ "]が整数ではありません" + getAppendString(record),
					hide ? null : polyline,
					hide ? null : labelPoint
				);
				return false;
			}
			// Values above 99 need three digits: 100 is flagged and 99 passes.
			if ( StringUtil.parseInt(attributeString) > 99 ){
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(
					consecutiveChecked,
					"新小班の属性[共有者数]の値[" + attributeString
					+ "]が3桁以上です" + getAppendString(record),
					hide ? null : polyline,
					hide ? null : labelPoint
				);
				return false;
			}
			return true;
		}
		// A blank count passes this check; check20KyoushasuA handles blanks.
		return true;
	}
}
