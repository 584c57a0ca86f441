/*
 * One tab of the checklist: a title label above the scrolled CheckedList, plus a CoordList that is
 * never added to the panel. That CoordList draws the same results in 2D and 3D and answers
 * nearest-point searches. setCheckInfo keeps the stored CheckInfo, the table and the coordinate
 * list in step. The other methods filter items by OK state for drawing or printing, or pass
 * drawing calls on to the coordinate list.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.CheckInfo;
import ixdefen.util.CheckSet;

import org.jogamp.vecmath.Point3d;

/**
 * チェックリスト１タブ。チェック結果を表で示し、2D・3Dにその位置を表示する。
 * 2D・3Dの表示と最近点の検索はチェック用の座標リストに任せる。
 */
public class CheckedPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final CheckedList checkedList;
	/** 2D・3D表示用（画面には置かない） */
	private final CoordList coordList;
	/** チェックの名前 */
	private final JLabel jLabelTitle = new JLabel(" ");

	/** 表示しているチェック結果（なければ null） */
	private CheckInfo checkInfo;

	/**
	 * コンストラクタ
	 *
	 * @param checkedList チェック結果の表
	 * @param appMediator 調停者
	 */
	public CheckedPanel(CheckedList checkedList, AppMediator appMediator) {
		super(new BorderLayout());
		this.checkedList = checkedList;
		// Built with the LIST_CHECKED kind and never added to the layout. It only draws in the 2D
		// and 3D views.
		this.coordList = new CoordList(appMediator, CoordList.LIST_CHECKED);
		add(jLabelTitle, BorderLayout.NORTH);
		add(new JScrollPane(checkedList), BorderLayout.CENTER);
	}

	/**
	 * チェック結果を表示する（null で消す）
	 *
	 * @param checkInfo チェック結果
	 * @param title     チェックの名前（null 可）
	 */
	void setCheckInfo(CheckInfo checkInfo, String title) {
		this.checkInfo = checkInfo;
		// A single space is shown instead of an empty title. appendCheckList trims the label text,
		// so that space becomes an empty title again.
		jLabelTitle.setText((title == null || title.isEmpty()) ? " " : title);
		checkedList.setCheckInfo(checkInfo);
		coordList.setCheckInfo(checkInfo, null);
	}

	/**
	 * 今のチェック結果に追加して表示する
	 */
	public void appendCheckList(CheckInfo checkInfoAdd) {
		// With no results yet, the added results become the whole list and keep the current title.
		if (checkInfo == null) {
			setCheckInfo(checkInfoAdd, jLabelTitle.getText().trim());
			return;
		}
		// Merges into the existing object, then sets it again so the table and the coordinate list
		// are rebuilt from the merged result.
		checkInfo.merge(checkInfoAdd);
		setCheckInfo(checkInfo, jLabelTitle.getText().trim());
	}

	CheckInfo getCheckInfo() {
		return checkInfo;
	}

	/**
	 * @param mustOk OKの項目だけ返す
	 */
	Point3s[] getPoints(boolean mustOk) {
		// When mustOk is true, okList supplies only the OK items. Otherwise every item, OK or not,
		// is used. skipOK is false in both cases because the filtering is already done.
		return CheckedList.getPoints(false, mustOk ? okList() : checkInfo);
	}

	/**
	 * @param mustOk OKの項目だけ返す
	 */
	Polyline3d[] getPolyline3d(boolean mustOk) {
		return CheckedList.getPolyline3d(false, mustOk ? okList() : checkInfo);
	}

	private CheckInfo okList() {
		// Null when there are no results, which getPoints and getPolyline3d then turn into a null
		// result.
		return (checkInfo == null) ? null : checkInfo.getOkList();
	}

	/**
	 * 項目があるか
	 *
	 * @param includeOk OKの項目も数える
	 */
	boolean hasListItem(boolean includeOk) {
		// includeOk false means OK items are skipped, so only items still unchecked count.
		return !CheckedList.getCheckSets(!includeOk, checkInfo).isEmpty();
	}

	boolean hasOkItem() {
		return checkInfo != null && checkInfo.hasOK();
	}

	boolean hasWithoutOkItem() {
		return checkInfo != null && checkInfo.hasWithoutOk();
	}

	/**
	 * 項目を1行ずつ書き出す
	 *
	 * @param includeOk OKの項目も書き出す
	 * @return 書き出す項目があったなら true
	 */
	boolean printItemsTxt(boolean includeOk, PrintStream printStream) {
		// An empty selection becomes null here, and then nothing is written and the method returns
		// false.
		CheckSet[] sets = toArray(CheckedList.getCheckSets(!includeOk, checkInfo));
		if (sets == null) {
			return false;
		}
		CheckInfo.printItemsTxt(sets, printStream);
		return true;
	}

	/**
	 * 項目をCSVで書き出す
	 *
	 * @param includeOk          OKの項目も対象にする
	 * @param addXYZ             座標を付ける
	 * @param isSurveyInputOrder 測量座標の順
	 * @param isSpaceOrderForH   高さのないときは空欄
	 * @param omitOK             OKの項目を書き出さない
	 * @return 書き出す項目があったなら true
	 */
	boolean printItemsCsv(boolean includeOk, boolean addXYZ, boolean isSurveyInputOrder,
			boolean isSpaceOrderForH, boolean omitOK, PrintStream printStream) {
		CheckSet[] sets = toArray(CheckedList.getCheckSets(!includeOk, checkInfo));
		if (sets == null) {
			return false;
		}
		CheckInfo.printItemsCsv(sets, addXYZ, isSurveyInputOrder, isSpaceOrderForH, omitOK, printStream);
		return true;
	}

	/**
	 * Empty gives null, so the callers above can test one condition.
	 */
	private static CheckSet[] toArray(ArrayList<CheckSet> list) {
		return list.isEmpty() ? null : list.toArray(new CheckSet[0]);
	}

	Rect3d getRect3d() {
		return coordList.getRect3d();
	}

	void draw2D(double[][] matrix, Graphics2D g) {
		coordList.draw2D(matrix, g);
	}

	Point3d searchNearestPoint(double x, double y, double z, double minX, double minY,
			double minZ, double maxX, double maxY, double maxZ) {
		return coordList.searchNearestPoint(x, y, z, minX, minY, minZ, maxX, maxY, maxZ);
	}

	void setPointRadius(float pointSize) {
		coordList.setPointRadius(pointSize);
	}

	void setVisbleTinScene(boolean visible) {
		coordList.setVisbleTinScene(visible);
	}
}
