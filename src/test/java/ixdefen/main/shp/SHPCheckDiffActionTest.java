/*
 * Writes a one-line shapefile into a target folder next to a reference folder that holds only a
 * text file. It then runs SHPCheckDiffAction.checkFolders with a dialog naming both folders. The
 * test checks that nothing is listed as changed when the reference has no data to compare with.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * シェープ 変更チェック: 参照フォルダにシェープファイルもDMファイルも無いとき。
 */
public class SHPCheckDiffActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void referenceFolderWithoutDataListsNothing() throws Exception {
		File target = folder.newFolder("target");
		File in = new File(target, "road.shp");
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYLINE_0, "road.shp", in.getPath(), new String[] {"ID"},
				new char[] {'N'}, new int[] {5}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(0.0, 0.0, 0.0);
		polyline3d.add(10.0, 0.0, 0.0);
		record.addElement(new SHPPolyline(polyline3d, false, true, record));
		data.addRecord(record);
		// The shapefile is written with the name "road", so it is the only data in the target
		// folder.
		SHPWriteUtil.writeShpFile(data, in, new SimpleReport(), "road", false);
		File refer = folder.newFolder("refer");
		// The reference folder is not empty, but its only file is a text file.
		Files.write(new File(refer, "memo.txt").toPath(), Arrays.asList("memo"));

		SHPCheckDiffAction action = new SHPCheckDiffAction("シェープ 変更チェック", ActionTestUtil.mediator());
		// checkFolders reads both folder paths and the option boxes from the dialog. Here both
		// boxes are unchecked and the open-target radio button is off.
		ActionTestUtil.set(action, "shpCheckDiffDialog", ActionTestUtil.dialog(SHPCheckDiffDialog.class,
				"jRadioButtonTargetOpen", new JRadioButton(), "jTextFieldFolderShp", new JTextField(target.getPath()),
				"jTextFieldFolderRefer", new JTextField(refer.getPath()), "jCheckBoxEdited", new JCheckBox(),
				"jCheckBoxIgnoreEdited", new JCheckBox()));
		CheckInfo checkInfo1 = new CheckInfo(10);
		// The monitor is created with a null parent and an empty title.
		ActionTestUtil.call(action, "checkFolders", checkInfo1, new CheckInfo(10), new MonitorMulti(null, ""));
		// 比べる相手が無いので、変更された図形としてリストアップしない
		assertEquals(0, checkInfo1.size());
	}
}
