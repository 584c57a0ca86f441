/*
 * Writes a NIF file with one two-point polyline on layer 5, plus a CSV of added attributes keyed
 * by layer, key and type. It then runs the private process01 of NIFToShp0Action and reads the
 * polyline shapefile back to check the added NAME field.
 */
package ixdefen.main.nif;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReader;
import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.BufferReport;

/**
 * NIF2(.dat)をシェープに変換: 追加情報の設定CSVの文字の値は、追加フィールドに文字のまま入る。
 * 行末のカンマで見出しより列の多い行があっても変換は続く。
 */
public class NIFToShp0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void csvTextIsWrittenToTheAddedField() throws Exception {
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		NIFData src = new NIFData(new File(in, "a.dat").getPath(), "a.dat");
		src.addPolyline(5, 1, 2, 2, new double[] {0, 10}, new double[] {0, 0}, new double[] {-999, -999}, false);
		src.setSheetRect(new Rect2d(-10, -10, 20, 10));
		src.setScale(500, 500);
		new NIFWriter().writeNifFile(src.getFullName(), src, new BufferReport(), false);
		File csv = folder.newFile("add.csv");
		// The data row ends with a comma, giving five fields against the header's four; layer 5,
		// key 1 and type 2 match the addPolyline call.
		Files.write(csv.toPath(), "layer,key,type,NAME\r\n5,1,2,橋梁,\r\n".getBytes("MS932"));

		NIFToShp0Action action = new NIFToShp0Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "nifToShp0Dialog", ActionTestUtil.dialog(NIFToShp0Dialog.class,
				"jTextFieldOpenNif", new JTextField(in.getPath()),
				"jTextFieldOpenCsv", new JTextField(csv.getPath()),
				"jTextFieldSaveShp0", new JTextField(out.getPath()),
				"jTextFieldPrefix", new JTextField("")));
		ActionTestUtil.call(action, "process01", (Object) null);

		// The output name is the input base name a plus _ポリライン, because the prefix is empty.
		File shp = new File(out, "a_ポリライン.shp");
		SHPData read = new SHPReader().readShpFile(shp.getAbsolutePath(), "a", null, null, new BufferReport(), false, null);
		// 'C' is the dBase character type, checked on the fourth field, index 3.
		assertEquals('C', read.getDbfData().getFieldType()[3]);
		// trim removes the padding of the fixed-width dBase field.
		assertEquals("橋梁", read.getRecordArrayAlive()[0].getAttributeString("NAME").trim());
	}
}
