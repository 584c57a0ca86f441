/*
 * Puts two TIN text files holding the same triangle into one folder, and sets all.txt as the text
 * output path, so a previous result already sits among the inputs. It then runs process02 and
 * counts the faces in the OBJ output. One face proves only a.txt was read; reading all.txt too
 * would give two.
 */
package ixdefen.main.tin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * TIN(.txt)を1ファイルに：TINのフォルダにある前回の出力(.txt)は、入力として読まない。
 */
public class TINTxtToOneFile0ActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void previousOutputInTinFolderIsNotRead() throws Exception {
		File in = tmp.newFolder("in");
		String triangle = "0.000 0.000 1.000 10.000 0.000 1.000 0.000 10.000 1.000";
		Files.write(new File(in, "a.txt").toPath(), (triangle + "\n").getBytes("UTF-8"));
		// all.txt is both a file in the input folder and the save path set below.
		Files.write(new File(in, "all.txt").toPath(), (triangle + "\n").getBytes("UTF-8"));
		File obj = new File(tmp.getRoot(), "all.obj");
		TINTxtToOneFile0Action action = new TINTxtToOneFile0Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "tinTxtToOneFile0Dialog", ActionTestUtil.dialog(TINTxtToOneFile0Dialog.class,
				"jTextFieldOpenFile", new JTextField(), "jComboBoxCoordSystemNumber", new JComboBox<String>(new String[] {"1"}),
				"jTextFieldOpenTin", new JTextField(in.getPath()), "jTextFieldSaveTinTxt", new JTextField(new File(in, "all.txt").getPath()),
				"jTextFieldSaveTinObj", new JTextField(obj.getPath())));
		ActionTestUtil.call(action, "process02", new CheckInfo(10), new CheckInfo(10), null);
		// OBJ face records start with "f ", one per triangle, so a count of 1 means the triangle
		// was taken once.
		assertEquals(1, Files.readAllLines(obj.toPath()).stream().filter(line -> line.startsWith("f ")).count());
	}
}
