/*
 * Writes two CSV points 0.2 seconds apart in latitude and runs Point2DemAction.processCsvFile
 * through reflection, with a dialog injected for the coordinate system, default attribute and
 * output folder. The test then checks which grid row and column each point lands in within the
 * written .dem file.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.tin.TriPointTile;

/**
 * DEM(.dem)ファイル作成: 30～60秒の区画の0.2秒格子の点は、それぞれ自分の格子点に入る。
 */
public class Point2DemActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pointsOfTheSecondHalfMinuteGoToTheirOwnGridPoints() throws Exception {
		// 最小の秒がちょうど30.0、緯度の30.2秒は (posB - 原点) / 0.2 が 1 より僅かに小さくなる
		File csv = new File(folder.getRoot(), "p.csv");
		// Lines end in CRLF, and the second point differs from the first only in latitude, by 0.2
		// seconds.
		Files.write(csv.toPath(), "1394530.0,354030.0,10.5\r\n1394530.0,354030.2,11.5\r\n".getBytes(StandardCharsets.US_ASCII));
		JComboBox<String> coord = new JComboBox<String>(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9"});
		// Index 8 selects the item "9".
		coord.setSelectedIndex(8);

		Point2DemAction action = new Point2DemAction(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "point2dem_Dialog", ActionTestUtil.dialog(Point2DemDialog.class,
				"jComboBoxCoordNumber", coord, "jTextFieldDefaultAttribute", new JTextField("0"),
				"jTextFieldFolderDem", new JTextField(folder.getRoot().getPath())));
		// The TriPointTile array has four elements, all null.
		ActionTestUtil.call(action, "processCsvFile", csv, new TriPointTile[4]);

		List<String> lines = Files.readAllLines(new File(folder.getRoot(), "p.dem").toPath(), StandardCharsets.US_ASCII);
		// 緯度の大きい行から書くので、最後の行が 150行1列、その前の行が 149行1列
		assertEquals("150,1,1394530.0,354030.0,10.50,0", lines.get(lines.size() - 150));
		assertEquals("149,1,1394530.0,354030.2,11.50,0", lines.get(lines.size() - 300));
	}
}
