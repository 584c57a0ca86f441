/*
 * Fills a combo box with one "code : name" item for each code whose primary or secondary count is
 * positive. On later refills it tries to keep the previous choice. getSelectedCode reads the code
 * back from the leading digits of the chosen item's text.
 */
package ixdefen.swing;

import javax.swing.JComboBox;

import ixdefen.file.dm.DMInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 要素コード選択コンボボックス
 *
 */
public class ElemSelectCombo extends JComboBox {

	private boolean initDone = false;

	/**
	 * 初期化
	 */
	public void initialize(
		int [] primaryCounts,
		int [] secondaryCounts,
		boolean addSpecialCN,
		boolean detailedGAName) {
		// The previous choice is captured only on a refill, before removeAllItems clears it.
		int prevSelectIndex = -1; 
		String prevSelectCode = null;
		if(initDone) {
			prevSelectIndex = getSelectedIndex();
			prevSelectCode = DialogInit.getFistString(this, " ");
			removeAllItems();
		}
		int addCount = 0;
		int length = primaryCounts.length;
		// secondaryCounts is indexed with primaryCounts' length, so it must be at least as long.
		for(int i = 0; i < length; i++) {
			// With addSpecialCN set, code 7312 is listed even when both of its counts are zero.
			if(addSpecialCN && i == 7312) {
				addItem(i + " : " + DMInfo.getCodeName(i, false, detailedGAName));
				addCount++;
				continue;
			}
			if(primaryCounts[i] > 0 || secondaryCounts[i] > 0) {
				addItem(i + " : " + DMInfo.getCodeName(i, false, detailedGAName));
				addCount++;
			}
		}
		if(addCount > 0) {
			// If the old text cannot be matched again, the old index is used, capped at the last
			// item. For example, old index 5 with 3 items selects index 2. An old index of 0 or -1
			// selects the last item.
			if(!DialogInit.selectStringItem(this, " ", prevSelectCode)) {
				if(prevSelectIndex > 0) {
					if(prevSelectIndex < addCount) setSelectedIndex(prevSelectIndex);
					else setSelectedIndex(addCount - 1);
				}
				else setSelectedIndex(addCount - 1);
			}
		}
		initDone = true;
	}

	/**
	 * 選択された形状コードを取得
	 */
	public int getSelectedCode() {
		if(getSelectedIndex() < 0) return -1;
		String str = (String)getSelectedItem();
		int length = str.length();
		// Reads at most four leading digits, so "123 : name" gives 123.
		if(length > 0 && Character.isDigit(str.charAt(0))) {
			if(length > 1 && Character.isDigit(str.charAt(1))) { 
				if(length > 2 && Character.isDigit(str.charAt(2))) {
					if(length > 3 && Character.isDigit(str.charAt(3))) {
						return StringUtil.parseInt(str.substring(0, 4));
					}
					else return StringUtil.parseInt(str.substring(0, 3));
				}
				else return StringUtil.parseInt(str.substring(0, 2));
			}
			else return StringUtil.parseInt(str.substring(0, 1));
		}
		ErrorLog.println("ElemSelectedCode::getSelectedCode no digits");
		// Unlike the -1 returned for no selection, text without a leading digit is logged and
		// gives 0.
		return 0;
	}
}
