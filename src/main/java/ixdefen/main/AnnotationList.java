/*
 * Keeps a single-selection list of located text items, each tied to the file it came from and
 * possibly to a source feature. When the user picks an item, its feature is selected through the
 * mediator's select manager, the reference point moves to the item and the 2D view is redrawn.
 * setSelectedObject changes the selection from code and raises isSettingSelection so that the
 * listener does nothing meanwhile. Items can be removed per file, and updateAnnotation copies new
 * z values from DMAnnotation sources into the stored points.
 */
package ixdefen.main;

import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import ixdefen.file.dm.DMAnnotation;

import org.jogamp.vecmath.Point3d;

/**
 * 注記・地名などの一覧（地物リストタブ）。選ぶとその地物を選択し、参照点をその位置にする。
 */
public class AnnotationList extends JList {
	private static final long serialVersionUID = 1L;

	private final AppMediator appMediator;
	private final DefaultListModel listModel = new DefaultListModel();

	/** プログラムから選択を変えている間は選択処理をしない */
	private boolean isSettingSelection = false;

	/**
	 * 一覧の1項目
	 */
	private static class Item {
		/** 位置 */
		final Point3d point;
		/** 表示する文字列 */
		final String text;
		/** 読み込んだファイル名（ファイルを閉じるときに消す単位） */
		final String fileName;
		/** 元の地物（なければ null） */
		final Object source;

		Item(Point3d point, String text, String fileName, Object source) {
			this.point = point;
			this.text = text;
			this.fileName = fileName;
			this.source = source;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * コンストラクタ
	 *
	 * @param appMediator 調停者
	 */
	public AnnotationList(AppMediator appMediator) {
		this.appMediator = appMediator;
		setModel(listModel);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addListSelectionListener(this::processSelection);
	}

	/**
	 * 項目を追加する
	 *
	 * @param point    位置
	 * @param text     表示する文字列
	 * @param fileName ファイル名（null 可）
	 * @param code     分類コード（一覧では使わない）
	 * @param source   元の地物（null 可）
	 */
	void addAnnotation(Point3d point, String text, String fileName, int code, Object source) {
		// The position is copied, so later changes to the caller's point do not move the item.
		listModel.addElement(new Item(new Point3d(point), text, fileName, source));
	}

	/**
	 * 全項目を消す
	 */
	void clear() {
		listModel.clear();
	}

	/**
	 * ファイル名が一致する項目を消す
	 *
	 * @param fileName ファイル名
	 */
	void clear(String fileName) {
		// Walks backwards so that removing an entry does not shift the indexes still to be
		// visited.
		for (int i = listModel.size() - 1; i >= 0; i--) {
			Item item = (Item) listModel.get(i);
			if (fileName != null && fileName.equals(item.fileName)) {
				listModel.remove(i);
			}
		}
	}

	/**
	 * TINに載せ直した注記の標高を一覧の位置に反映する
	 *
	 * @param annotationList 標高を変えた注記(DMAnnotation)のリスト
	 */
	void updateAnnotation(ArrayList annotationList) {
		if (annotationList == null) {
			return;
		}
		for (int i = 0; i < listModel.size(); i++) {
			Item item = (Item) listModel.get(i);
			if (item.source instanceof DMAnnotation && annotationList.contains(item.source)) {
				// Edits the stored point in place; nothing here repaints the list.
				item.point.z = ((DMAnnotation) item.source).getCoordZ();
			}
		}
	}

	/**
	 * 他で選択された地物に一覧の選択を合わせる（一覧になければ選択を外す）
	 *
	 * @param source 選択された地物
	 */
	void setSelectedObject(Object source) {
		isSettingSelection = true;
		try {
			for (int i = 0; i < listModel.size(); i++) {
				// Matches by identity, not equals; a null source always ends with the selection
				// cleared.
				if (source != null && ((Item) listModel.get(i)).source == source) {
					setSelectedIndex(i);
					ensureIndexIsVisible(i);
					return;
				}
			}
			clearSelection();
		} finally {
			isSettingSelection = false;
		}
	}

	/**
	 * 利用者が選んだ項目の地物を選択し、参照点をその位置にする
	 */
	private void processSelection(ListSelectionEvent e) {
		// Skips events while the user is still dragging the selection, and events caused by
		// setSelectedObject, which would otherwise feed back into the select manager.
		if (e.getValueIsAdjusting() || isSettingSelection) {
			return;
		}
		Item item = (Item) getSelectedValue();
		if (item == null) {
			return;
		}
		if (item.source != null) {
			appMediator.getSelectManager().setSelectedObject(item.source, new Point3d(item.point), false);
		}
		appMediator.updateRefCoord(new Point3d(item.point), 3, -1);
		appMediator.draw2D();
	}
}
