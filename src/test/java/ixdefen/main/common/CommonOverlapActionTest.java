/*
 * Checks the line overlap check in by-code mode. Four polylines lie on the x axis as two pairs
 * that share a class code, and in each pair the shorter line lies inside the longer one. addLine
 * stores the code in the CD_KUBUN attribute and adds the record to shape data that the mediator
 * then holds. checkOverlapShp must produce exactly one message.
 */
package ixdefen.main.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.shp.SHPMediator;
import ixdefen.util.SimpleReport;

/**
 * 線の重複チェック: コードごとでは、そのコードの線どうしの重なりを1度だけ報告する。
 */
public class CommonOverlapActionTest {

	/**
	 * Each line runs along y = 0 from x0 to x1 at z = 0. The pairs span x 0 to 10 and x 20 to 30,
	 * so lines with different codes never touch.
	 */
	private static void addLine(SHPData data, int classCode, double x0, double x1) {
		Polyline3d line = new Polyline3d(2);
		line.add(x0, 0.0, 0.0);
		line.add(x1, 0.0, 0.0);
		SHPRecord record = data.createNewRecord();
		record.setAttributeInt("CD_KUBUN", classCode);
		record.addElement(new SHPPolyline(line, false, true, record));
		data.addRecord(record);
	}

	@Test
	public void byCodeReportsEachOverlapOnce() throws Exception {
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYLINE_0, "t.shp", "t.shp", new String[] {"CD_KUBUN"},
				new char[] {'N'}, new int[] {4}, new int[] {0}, null, null, new SimpleReport());
		// 計曲線2本と道路2本が、それぞれ重なる
		addLine(data, 7101, 0.0, 10.0);
		addLine(data, 7101, 2.0, 8.0);
		addLine(data, 2101, 20.0, 30.0);
		addLine(data, 2101, 22.0, 28.0);
		AppMediator appMediator = ActionTestUtil.mediator();
		appMediator.addShpMediator(new SHPMediator(data, null, appMediator));

		CommonOverlapAction action = new CommonOverlapAction(appMediator);
		ActionTestUtil.set(action, "commonOverlapDialog", ActionTestUtil.dialog(CommonOverlapDialog.class,
				"jRadioButtonSameSegBig", new JRadioButton(), "jRadioButtonSameSegSmall", new JRadioButton(),
				"jRadioButtonSameSegCode", new JRadioButton("", true), "jCheckBoxSameSegKind", new JCheckBox(),
				"jCheckBoxSameSegHouse", new JCheckBox(), "jCheckBoxSameSeg99", new JCheckBox(),
				"jCheckBoxSameSegHidden", new JCheckBox(), "jCheckBoxSameSegOnly3D", new JCheckBox(),
				"jCheckBoxOnlyDiffElev", new JCheckBox()));
		ArrayList<Object> messages = new ArrayList<Object>();
		ActionTestUtil.call(action, "checkOverlapShp", new ArrayList<Object>(), messages, new ArrayList<Object>());

		// The list's contents form the failure text, so a failing run shows what was reported.
		assertEquals(messages.toString(), 1, messages.size());
	}
}
