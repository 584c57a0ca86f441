/*
 * Lists each boundary segment of one selected parcel with its segment kind, one row per pair of
 * consecutive boundary points. The shown parcel and segment index are kept, so
 * updateSegmentKindDraw can rebuild the rows with the same selection after a kind changes and then
 * redraw through the mediator.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2PntRec;

/**
 * 線分種別タブ。選択された筆の外周の線分ごとに線分種別を示す。
 */
public class LF2SegmentKindPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JList jListSegment = new JList();
	private AppMediator appMediator;
	/** 表示している筆と選択された線分 */
	private LF2Field lf2Field;
	private int segmentIndex = -1;

	public LF2SegmentKindPanel() {
		super(new BorderLayout());
		jListSegment.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(jListSegment), BorderLayout.CENTER);
	}

	void setAppMediator(AppMediator appMediator) {
		this.appMediator = appMediator;
	}

	/**
	 * 筆の線分種別を一覧にする（null で空）
	 *
	 * @param lf2Field 筆
	 * @param index    選択された線分の番号（負なら選択なし）
	 */
	void setSelectedField(LF2Field lf2Field, int index) {
		this.lf2Field = lf2Field;
		this.segmentIndex = index;
		Vector<String> items = new Vector<>();
		if (lf2Field != null) {
			LF2PntRec[] points = lf2Field.getBoundaryPoints();
			// N points give N-1 segments; for example 5 points make rows (1) to (4). A null array
			// gives 0, and an empty one gives -1, so in both cases the loop does not run.
			int count = (points == null) ? 0 : points.length - 1;
			for (int i = 0; i < count; i++) {
				items.add("(" + (i + 1) + ") " + points[i].getPointName() + " - "
						+ points[i + 1].getPointName() + " 種別=" + lf2Field.getSegmentKind(i));
			}
		}
		jListSegment.setListData(items);
		// An index that is out of range, including -1, leaves no row selected.
		if (0 <= index && index < items.size()) {
			jListSegment.setSelectedIndex(index);
			jListSegment.ensureIndexIsVisible(index);
		}
	}

	/**
	 * 線分種別が変わったので一覧と表示を更新する
	 */
	void updateSegmentKindDraw() {
		setSelectedField(lf2Field, segmentIndex);
		appMediator.updateDraw();
		appMediator.draw2D();
	}
}
