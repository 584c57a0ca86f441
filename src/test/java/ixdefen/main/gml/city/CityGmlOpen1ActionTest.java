/*
 * Runs processFiles with the reference-point rectangle turned on and a chosen file whose sheet
 * lies outside it, then checks that the report says no .gml overlaps. The panel and the file
 * chooser are injected by reflection in place of the dialog. The message is read from the land
 * report of the same mediator the action was built with.
 */
package ixdefen.main.gml.city;

import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.util.CheckInfo;

/**
 * 開く CityGML(.gml)DM の参照点の矩形: ファイル名の図郭(アンダーバーの前すべて)が矩形の外ならそのファイルは読まない。
 */
public class CityGmlOpen1ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileOfSheetOutsideRectangleIsNotRead() throws Exception {
		// 09LD352 は X(東) -18000〜-16000、Y(北) -40500〜-39000。その1/5000の図郭 09LD35 の中で、09LD352 の外の矩形
		File gml = folder.newFile("09LD352_bldgms_6677.gml");
		JCheckBox referencePoint = new JCheckBox();
		referencePoint.setSelected(true);
		// The centre -19000, -41000 with size 100 stays outside 09LD352 whether 100 is read as the
		// side or the half-width, yet it lies within 09LD35, so matching only the first six
		// characters would keep the file.
		CityGmlOpen1Panel panel = ActionTestUtil.dialog(CityGmlOpen1Panel.class,
				"jCheckBoxReferencePoint", referencePoint,
				"jTextFieldReferencePointSize", new JTextField("100"),
				"jTextFiledReferencePointX", new JTextField("-19000"),
				"jTextFiledReferencePointY", new JTextField("-41000"),
				"jTextFiledReferencePointZ", new JTextField("0"));
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		chooser.setSelectedFiles(new File[] {gml});

		AppMediator mediator = ActionTestUtil.mediator();
		CityGmlOpen1Action action = new CityGmlOpen1Action(CityGmlOpen1Action.MENU_NAME_1, mediator);
		ActionTestUtil.set(action, "cityGmlOpen1Panel", panel);
		ActionTestUtil.set(action, "jFileChooser", chooser);
		ActionTestUtil.call(action, "processFiles", new CheckInfo(10));

		assertTrue(mediator.getLandReport().getText().contains("ダイアログで指定された矩形範囲と重なる.gmlがありません"));
	}
}
