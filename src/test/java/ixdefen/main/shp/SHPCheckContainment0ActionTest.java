/*
 * Builds polygon layers of 10 m squares, writes them and reads them back. It then runs
 * SHPCheckContainment0Action.process10 with one layer passed both as a target and as the
 * reference. The test checks how many entries land in the CheckInfo.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 包含関係チェック: 開いているシェープファイルの同じレイヤを対象と参照の両方に選ぶ。
 */
public class SHPCheckContainment0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 左下のX座標ごとに10m四方のポリゴン(CODE=A)を並べたレイヤ */
	private SHPData squares(String name, double... x0) throws Exception {
		// Each layer is written to disk and read back through SHPReadUtil, so the action sees the
		// data as loaded from a file.
		File file = new File(folder.getRoot(), name);
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, name, file.getPath(), new String[] {"CODE"},
				new char[] {'C'}, new int[] {5}, new int[] {0}, null, null, new SimpleReport());
		for (double x : x0) {
			SHPRecord record = data.createNewRecord();
			record.setAttributeString("CODE", "A");
			Polyline3d ring = new Polyline3d(5);
			ring.add(x, 0.0, 0.0);
			ring.add(x, 10.0, 0.0);
			ring.add(x + 10.0, 10.0, 0.0);
			ring.add(x + 10.0, 0.0, 0.0);
			ring.add(x, 0.0, 0.0);
			record.addElement(new SHPPolyline(ring, false, true, record));
			data.addRecord(record);
		}
		SHPWriteUtil.writeShpFile(data, file, new SimpleReport(), null, false);
		return SHPReadUtil.readShapeFile(file, new SimpleReport(), null);
	}

	@Test
	public void layerSelectedAsTargetAndReferenceIsContained() throws Exception {
		// The m.shp square spans x 27 to 37. The l.shp squares span 0 to 10 and 20 to 30. The
		// overlap of m with l is 27 to 30, which is 3 m of 10, or 30 %.
		SHPData other = squares("m.shp", 27.0);
		SHPData layer = squares("l.shp", 0.0, 20.0);
		SHPCheckContainment0Action action = new SHPCheckContainment0Action("包含関係チェック", false, ActionTestUtil.mediator());
		// process10 reads its field names and values from the dialog. With "opened" as the
		// selected target source, both sides filter on CODE = A.
		ActionTestUtil.set(action, "shpCheckContainment0Dialog", ActionTestUtil.dialog(SHPCheckContainment0Dialog.class,
				"jRadioButtonTarOpened", new JRadioButton("", true), "jTextFieldFieldNameTar1", new JTextField("CODE"),
				"jTextFieldFieldValueTar1", new JTextField("A"), "jTextFieldAreaTar1", new JTextField("1"),
				"jTextFieldFieldNameRef1", new JTextField("CODE"), "jTextFieldFieldValueRef1", new JTextField("A")));
		CheckInfo checkInfo = new CheckInfo(10);
		// 対象 m.shp, l.shp、参照 l.shp: m.shpは3割だけ参照と重なり、l.shpは自身に含まれる
		ActionTestUtil.call(action, "process10", new SHPData[] {other, layer}, new SHPData[] {layer},
				SHPDataUtil.createRectChecker(new SHPData[] {layer}), checkInfo);
		// One entry is expected. The comment above ties it to the m.shp square, while the two
		// l.shp squares lie inside themselves.
		assertEquals(1, checkInfo.size());
	}
}
