/*
 * Packs 4000 points into a zipped PNT file made of four 100 m x 10 m blocks and an index CSV. It
 * runs process2Main to build a LOD with 1 m grid tiles. The test then checks three things: the
 * seventh tile's folder exists, the .lod file lists the first and last tiles, and the report's
 * lowest-level point counts add up to at least 4000. A global key-type option is switched for the
 * run and restored afterwards.
 */
package ixdefen.main.lod;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jogamp.vecmath.Point3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Point3dStream;
import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * PNTファイルからLODファイル作成3: 64グリッドより広い範囲でも、すべてのタイルと点が LOD に入り、
 * 出力の lod はタイルの一覧を持つ。
 */
public class LODConvertPnt2Lod3ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void wideAreaIsConvertedWhole() throws Exception {
		// 東西 400m x 南北 10m、1m 間隔の 4000 点。グリッド 1m のタイル(64m)は東西に 7 つ
		File pnt = folder.newFile("a.pnt");
		StringBuilder csv = new StringBuilder();
		// Each block goes into the zip as PNT/t<k>.pnt, and pnt.csv is written as the last entry.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pnt))) {
			for (int k = 0; k < 4; k++) {
				Point3d[] points = new Point3d[100 * 10];
				for (int i = 0; i < 100; i++) {
					for (int j = 0; j < 10; j++) {
						// Block k holds x k*100..k*100+99 and y 0..9, with z = 10 + y, so z runs
						// 10..19.
						points[i * 10 + j] = new Point3d(k * 100 + i, j, 10 + j);
					}
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				Point3dStream.writeBinaryFile(points, new Rect2d(k * 100, 0, k * 100 + 99, 9), bytes, "t" + k, new SimpleReport());
				zip.putNextEntry(new ZipEntry("PNT/t" + k + ".pnt"));
				zip.write(bytes.toByteArray());
				// For k = 1 the row is "100,0,199,9,t1.pnt,100,0,10,199,9,19": the block's x/y
				// bounds, its file name, then those bounds again with z 10 and 19 added.
				csv.append(k * 100 + ",0," + (k * 100 + 99) + ",9,t" + k + ".pnt," + k * 100 + ",0,10," + (k * 100 + 99) + ",9,19\n");
			}
			zip.putNextEntry(new ZipEntry("PNT/pnt.csv"));
			zip.write(csv.toString().getBytes(StandardCharsets.US_ASCII));
		}
		File lod = new File(folder.getRoot(), "a.lod");

		AppMediator mediator = ActionTestUtil.mediator();
		LODConvertPnt2Lod3Action action = new LODConvertPnt2Lod3Action(mediator);
		// Only saving points is ticked; TIN, ortho image and development output are off, and an
		// empty temp folder is given for working files.
		ActionTestUtil.set(action, "lodConvertPnt2Lod3Dialog", ActionTestUtil.dialog(LODConvertPnt2Lod3Dialog.class,
				"jTextFieldOpenPnt", new JTextField(pnt.getPath()), "jTextFieldGridSize", new JTextField("1.0"),
				"jRadioButtonGridTrue", new JRadioButton("", true), "jRadioButtonGridFalse", new JRadioButton(),
				"jTextFieldOffset", new JTextField("10.0"), "jComboBoxTextureSize", new JComboBox<String>(new String[] {"256"}),
				"jCheckBoxOrthoImage", new JCheckBox(), "jRadioButtonImageJpg", new JRadioButton("", true),
				"jCheckBoxSavePoint", new JCheckBox("", true), "jCheckBoxSaveTin", new JCheckBox(),
				"jCheckBoxElevZero", new JCheckBox(), "jCheckBoxDevelop", new JCheckBox(),
				"jTextFieldSaveLod", new JTextField(lod.getPath()), "jTextFieldFolderTmp", new JTextField(folder.newFolder().getPath())));
		// The key type is a global option, so it is saved first and restored in the finally block,
		// which keeps other tests unaffected even if the conversion throws.
		int keyType = AppOpt.getOptKeyType();
		AppOpt.setOptKeyType(3);	// Point3d を元の点とするキー種別 (TIN作成)
		try {
			ActionTestUtil.call(action, "process2Main", new CheckInfo(10), new CheckInfo(10));
		} finally {
			AppOpt.setOptKeyType(keyType);
		}

		// 7 つ目のタイルも変換される
		assertTrue(new File(new File(folder.getRoot(), "a_lod"), "0000006_0000000").isDirectory());
		// 出力の lod はタイルの一覧を持つ
		String index = new String(Files.readAllBytes(lod.toPath()));
		assertTrue(index, index.contains("タイル,0000000_0000000") && index.contains("タイル,0000006_0000000"));
		// 四分木の最下層に全部の点が入る(辺の上の点は両側に入る)
		String text = mediator.getLandReport().getDocument().getText(0, mediator.getLandReport().getDocument().getLength());
		// Matches report lines for lod.pnt files one or more levels down in two-digit 0/1 folders
		// under a_lod, and takes the point count from each.
		Matcher matcher = Pattern.compile("a_lod[/\\\\](?:[01]{2}[/\\\\])+lod\\.pnt 点数=(\\d+) 最下層").matcher(text);
		int count = 0;
		while (matcher.find()) {
			count += Integer.parseInt(matcher.group(1));
		}
		// Points on a tile edge are counted on both sides, so the total may exceed 4000 but must
		// not fall below it.
		assertTrue("最下層の点数 " + count, count >= 4000);
	}
}
