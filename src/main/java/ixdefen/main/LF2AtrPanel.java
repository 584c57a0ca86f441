/*
 * Read-only text tab showing the selected parcel's big and small area codes with names, its lot
 * number and, when it has an attribute record, land kind, area, owner, and investigation and
 * survey dates. Names stored on the parcel take priority; when they are empty, they are looked up
 * in the optional code/name table. setBigSmall re-renders the current parcel, so the table can
 * arrive before or after the selection.
 */
package ixdefen.main;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import ixdefen.file.csv.CSVBigSmall;
import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2Info;

/**
 * 筆属性タブ。選択された筆の所在・地番と属性を示す。
 */
public class LF2AtrPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JTextArea jTextArea = new JTextArea();
	private AppMediator appMediator;
	/** 大字・小字のコードと名前の表（なければ null） */
	private CSVBigSmall csvBigSmall;
	/** 表示している筆 */
	private LF2Field lf2Field;

	public LF2AtrPanel() {
		super(new BorderLayout());
		jTextArea.setEditable(false);
		add(jTextArea, BorderLayout.CENTER);
	}

	void setAppMediator(AppMediator appMediator) {
		this.appMediator = appMediator;
	}

	/**
	 * 大字・小字の名前の表を設定する
	 */
	public void setBigSmall(CSVBigSmall csvBigSmall) {
		this.csvBigSmall = csvBigSmall;
		// Redraws the parcel already shown so names that were empty can now be filled from the new
		// table; if no parcel is shown, this just clears the text.
		setSelectedField(lf2Field);
	}

	/**
	 * 筆の属性を表示する（null で消す）
	 */
	void setSelectedField(LF2Field lf2Field) {
		this.lf2Field = lf2Field;
		if (lf2Field == null) {
			jTextArea.setText("");
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("大字　").append(lf2Field.getBigCode()).append(' ')
				.append(bigName(lf2Field.getBigCode(), lf2Field.getBigName())).append('\n');
		sb.append("小字　").append(lf2Field.getSmallCode()).append(' ')
				.append(smallName(lf2Field.getBigCode(), lf2Field.getSmallCode(), lf2Field.getSmallName()))
				.append('\n');
		sb.append("地番　").append(lf2Field.getPlaceName()).append('\n');
		LF2AtrRec atrRec = lf2Field.getAtrRec();
		// Without an attribute record only the code, name and lot lines are shown.
		if (atrRec != null) {
			sb.append("地目　").append(LF2Info.getLandKindName(atrRec.getLandKind())).append('\n');
			sb.append("地積　").append(atrRec.getLandArea()).append('\n');
			sb.append("所有者　").append(atrRec.getOwnerName()).append('\n');
			sb.append("調査年月　").append(atrRec.getInvestDate()).append('\n');
			sb.append("測量年月　").append(atrRec.getSurveyDate()).append('\n');
		}
		jTextArea.setText(sb.toString());
		// Puts the caret at the start so the text is shown from its first line after replacement.
		jTextArea.setCaretPosition(0);
	}

	/**
	 * 大字名。筆に名前がなければ表から引く
	 */
	String bigName(int bigCode, String name) {
		// The parcel's own non-empty name wins. With no table, a null name becomes "" rather than
		// the text "null".
		if ((name != null && !name.isEmpty()) || csvBigSmall == null) {
			return (name == null) ? "" : name;
		}
		// Linear scan returning the first row whose big code matches. Example: code 5 with an
		// empty name returns the name on the first table row with big code 5, or "" if none
		// matches.
		for (int i = 0; i < csvBigSmall.size(); i++) {
			if (csvBigSmall.getBigCode(i) == bigCode) {
				return csvBigSmall.getBigName(i);
			}
		}
		return "";
	}

	/**
	 * 小字名。筆に名前がなければ表から引く
	 */
	String smallName(int bigCode, int smallCode, String name) {
		if ((name != null && !name.isEmpty()) || csvBigSmall == null) {
			return (name == null) ? "" : name;
		}
		for (int i = 0; i < csvBigSmall.size(); i++) {
			// The small code alone is not unique, so both codes must match the same row.
			if (csvBigSmall.getBigCode(i) == bigCode && csvBigSmall.getSmallCode(i) == smallCode) {
				return csvBigSmall.getSmallName(i);
			}
		}
		return "";
	}
}
