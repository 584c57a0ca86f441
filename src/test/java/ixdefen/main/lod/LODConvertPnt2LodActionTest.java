/*
 * Runs the private process02 of LODConvertPnt2LodAction on two inputs that must fail. convert
 * fills the dialog fields through ActionTestUtil and returns the land report text. One input is a
 * plain text file rather than the zip layout used by the wide-area test; the other is a zip
 * holding only a pnt.csv index with a 2000 m extent. Each test checks for its message in the
 * report and that no numbered .lod file was written beside the target.
 */
package ixdefen.main.lod;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.util.CheckInfo;

/**
 * PNTファイルからLODファイル作成: 読めない点群のファイルや、階層数の算出できない範囲は、LODを作らずに知らせる。
 */
public class LODConvertPnt2LodActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reads the whole report document, from offset 0 to its current length.
	 */
	private static String text(AppMediator mediator) throws Exception {
		return mediator.getLandReport().getDocument().getText(0, mediator.getLandReport().getDocument().getLength());
	}

	/** 点群のファイル pnt、最下層のグリッドサイズ grid で変換し、報告を返す */
	private String convert(File pnt, String grid, File lod) throws Exception {
		AppMediator mediator = ActionTestUtil.mediator();
		LODConvertPnt2LodAction action = new LODConvertPnt2LodAction(true, mediator);
		JComboBox<String> textureSize = new JComboBox<String>(new String[] {"256"});
		ActionTestUtil.set(action, "lodConvertPnt2LodDialog", ActionTestUtil.dialog(LODConvertPnt2LodDialog.class,
				"jTextFieldOpenPnt", new JTextField(pnt.getPath()), "jTextFieldGridSize", new JTextField(grid),
				"jRadioButtonGridTrue", new JRadioButton("", true), "jRadioButtonGridFalse", new JRadioButton(),
				"jTextFieldOffset", new JTextField("10.0"), "jComboBoxTextureSize", textureSize,
				"jCheckBoxOrthoImage", new JCheckBox(), "jRadioButtonImageJpg", new JRadioButton("", true),
				"jCheckBoxSavePoint", new JCheckBox("", true), "jCheckBoxSaveTin", new JCheckBox("", true),
				"jCheckBoxElevZero", new JCheckBox(), "jTextFieldSaveLod", new JTextField(lod.getPath()),
				"jTextFieldFolderTmp", new JTextField(folder.newFolder().getPath())));
		ActionTestUtil.call(action, "process02", new CheckInfo(10), new CheckInfo(10));
		return text(mediator);
	}

	@Test
	public void unreadablePointFileMakesNoLod() throws Exception {
		File pnt = folder.newFile("a.pnt");
		// The file holds the single text line "1,2,3", not a zip archive, so the point data cannot
		// be read.
		Files.write(pnt.toPath(), "1,2,3\n".getBytes(StandardCharsets.US_ASCII));
		File lod = new File(folder.getRoot(), "a.lod");

		assertTrue(convert(pnt, "1.0", lod).contains("を読み込めません"));
		// The missing a.0000.lod shows that nothing was written after the read failure.
		assertFalse(new File(folder.getRoot(), "a.0000.lod").exists());
	}

	@Test
	public void extentTooWideForTheGridStopsWithAMessage() throws Exception {
		// 2000m 四方。グリッド 1mm では 16 階層(50mm x 2^15 = 1638.4m)でも覆えない
		File pnt = folder.newFile("b.pnt");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pnt))) {
			zip.putNextEntry(new ZipEntry("PNT/pnt.csv"));
			// The index row gives a 0..2000 extent in X and Y and names b.pnt, but no such entry
			// is added; the test expects only the level-count message.
			zip.write("0,0,2000,2000,b.pnt,0,0,10,2000,2000,20\n".getBytes(StandardCharsets.US_ASCII));
			zip.closeEntry();
		}
		File lod = new File(folder.getRoot(), "b.lod");

		assertTrue(convert(pnt, "0.001", lod).contains("階層数が算出できません"));
		assertFalse(new File(folder.getRoot(), "b.0000.lod").exists());
	}
}
