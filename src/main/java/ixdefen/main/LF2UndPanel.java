/*
 * Shows the undetermined-boundary records of LF2 data in an upper list and the component parcels
 * of the selected record in a lower list. Clicking a record runs selectUnd, which rebuilds the
 * lower list and moves the reference point through the mediator. initializeUndInfo rebuilds both
 * lists while isSettingSelection hides its own selection change from the listener. Place codes
 * become names through an optional CSVBigSmall table, and setBigSmall rebuilds the lists so that
 * new names appear.
 */
package ixdefen.main;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ixdefen.file.csv.CSVBigSmall;
import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2UndRec;

import org.jogamp.vecmath.Point3d;

/**
 * 筆界未定タブ。筆界未定のレコードと、選んだレコードの構成筆を一覧にする。
 */
public class LF2UndPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JList jListUnd = new JList();
	private final JList jListAtr = new JList();
	private AppMediator appMediator;
	private LF2Data lf2Data;
	/** 大字・小字の名前の表（なければ null） */
	private CSVBigSmall csvBigSmall;
	/**
	 * Records shown in the upper list, in row order; this is never null.
	 */
	private LF2UndRec[] undRecs = new LF2UndRec[0];
	/** プログラムから選択を変えている間は選択処理をしない */
	private boolean isSettingSelection = false;

	public LF2UndPanel() {
		super(new GridLayout(2, 1));
		jListUnd.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListAtr.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListUnd.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && !isSettingSelection) {
				selectUnd(jListUnd.getSelectedIndex());
			}
		});
		JScrollPane jScrollPaneUnd = new JScrollPane(jListUnd);
		jScrollPaneUnd.setBorder(BorderFactory.createTitledBorder("筆界未定"));
		JScrollPane jScrollPaneAtr = new JScrollPane(jListAtr);
		jScrollPaneAtr.setBorder(BorderFactory.createTitledBorder("構成筆"));
		add(jScrollPaneUnd);
		add(jScrollPaneAtr);
	}

	void setAppMediator(AppMediator appMediator) {
		this.appMediator = appMediator;
	}

	/**
	 * 大字・小字の名前の表を設定し、一覧を作り直す
	 */
	public void setBigSmall(CSVBigSmall csvBigSmall) {
		this.csvBigSmall = csvBigSmall;
		initializeUndInfo();
	}

	/**
	 * 今のデータで一覧を作り直す（選択は保つ）
	 */
	void initializeUndInfo() {
		// Both row indexes are read before the rebuild, so the same rows are selected again if
		// they still exist.
		initializeUndInfo(lf2Data, jListUnd.getSelectedIndex(), jListAtr.getSelectedIndex());
	}

	/**
	 * 筆界未定のレコードを一覧にする
	 *
	 * @param lf2Data  LF2データ（null で空）
	 * @param selUnd   選択するレコード（負なら選択なし）
	 * @param selAtr   選択する構成筆（負なら選択なし）
	 */
	public void initializeUndInfo(LF2Data lf2Data, int selUnd, int selAtr) {
		this.lf2Data = lf2Data;
		LF2UndRec[] array = (lf2Data == null) ? null : lf2Data.getUndArray();
		undRecs = (array == null) ? new LF2UndRec[0] : array;
		Vector<String> items = new Vector<>(undRecs.length);
		for (int i = 0; i < undRecs.length; i++) {
			LF2UndRec undRec = undRecs[i];
			items.add("(" + (i + 1) + ") " + placeString(undRec.getBigCode(), undRec.getSmallCode(),
					undRec.getPlaceName()) + " 構成筆数=" + undRec.getAtrCount());
		}
		// The flag keeps setSelectedIndex from reaching selectUnd, so a rebuild does not move the
		// reference point. The component list is then filled explicitly with selAtr.
		isSettingSelection = true;
		try {
			jListUnd.setListData(items);
			if (0 <= selUnd && selUnd < undRecs.length) {
				jListUnd.setSelectedIndex(selUnd);
			}
		} finally {
			isSettingSelection = false;
		}
		initializeAtrInfo(selAtr);
	}

	/**
	 * 選択されているレコードの構成筆を一覧にし直す
	 */
	void initializeAtrInfo() {
		initializeAtrInfo(jListAtr.getSelectedIndex());
	}

	private void initializeAtrInfo(int selAtr) {
		Vector<String> items = new Vector<>();
		// The rows come from whichever upper row is selected now, so this must run after the upper
		// selection is set.
		int index = jListUnd.getSelectedIndex();
		if (0 <= index && index < undRecs.length) {
			LF2AtrRec[] atrRecs = undRecs[index].getAtrArray();
			int count = (atrRecs == null) ? 0 : atrRecs.length;
			for (int i = 0; i < count; i++) {
				items.add("(" + (i + 1) + ") " + placeString(atrRecs[i].getBigCode(),
						atrRecs[i].getSmallCode(), atrRecs[i].getPlaceName()));
			}
		}
		jListAtr.setListData(items);
		if (0 <= selAtr && selAtr < items.size()) {
			jListAtr.setSelectedIndex(selAtr);
		}
	}

	/**
	 * 所在（大字・小字の名前）と地番
	 */
	private String placeString(int bigCode, int smallCode, String placeName) {
		// The fallback is the raw codes; for example, big 3 and small 0 give "3-0". The first
		// table row with both codes equal replaces this with the two names joined.
		String name = bigCode + "-" + smallCode;
		if (csvBigSmall != null) {
			for (int i = 0; i < csvBigSmall.size(); i++) {
				if (csvBigSmall.getBigCode(i) == bigCode && csvBigSmall.getSmallCode(i) == smallCode) {
					name = csvBigSmall.getBigName(i) + csvBigSmall.getSmallName(i);
					break;
				}
			}
		}
		return name + " " + placeName;
	}

	private void selectUnd(int index) {
		// Passing -1 drops any component selection, since the previous record's rows no longer
		// apply.
		initializeAtrInfo(-1);
		if (index < 0 || index >= undRecs.length) {
			return;
		}
		Point3d point = undRecs[index].getReferPoint();
		if (point != null) {
			// A copy is passed, so the record's own point is not shared with the mediator.
			appMediator.updateRefCoord(new Point3d(point), 4, -1);
		}
	}
}
