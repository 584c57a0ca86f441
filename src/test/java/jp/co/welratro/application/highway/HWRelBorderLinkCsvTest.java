/*
 * Checks lookup by lane link ID in two relation CSV readers. The same text is written under both
 * A1 file names and read by HWRelBorderLinkCsv and HWRelLaneLinkCompartmentLinkCsv. Rows are then
 * fetched by the value in the second column.
 */
package jp.co.welratro.application.highway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.LandReport;

/**
 * 関連のCSV(レコードID,車線リンクID,車線1,境界線・区画線リンクID,車線2,位置)から、車線リンクIDで関連を引く規則
 * (HWCheckShpLinkRattle0Action、HWCheckShpLanePointWidth0Action)
 */
public class HWRelBorderLinkCsvTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rowsAreFoundByLaneLinkId() throws Exception {
		// Lane link 100 appears in rows 7 and 8, with 200 and 201 in the fourth column, so two
		// rows come back in file order. Link 101 gives row 9 with 202. The value 200 appears only
		// in the fourth column, so looking it up gives null.
		String text = "OBJECTID,UPPER,LANE1,LOWER,LANE2,LOCATION\n7,100,,200,,1\n8,100,3,201,4,2\n9,101,,202,,1\n";
		Files.write(new File(folder.getRoot(), "A1_rel_border_link.csv").toPath(), text.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder.getRoot(), "A1_rel_lane_link_compartment_link.csv").toPath(), text.getBytes(StandardCharsets.UTF_8));
		LandReport landReport = new LandReport();

		HWRelBorderLinkRow[] border = HWRelBorderLinkCsv.readCsvFile0(folder.getRoot(), "A1", landReport).getRowFromLaneLinkID(100);
		assertEquals(2, border.length);
		assertEquals(7, border[0].getObjectId());
		assertEquals(200, border[0].getBorderLinkID());
		assertEquals(201, border[1].getBorderLinkID());

		HWRelLaneLinkCompartmentLinkCsv compartment = HWRelLaneLinkCompartmentLinkCsv.readCsvFile0(folder.getRoot(), "A1", landReport);
		assertEquals(202, compartment.getRowFromLaneLinkID(101)[0].getCompartLinkID());
		assertNull(compartment.getRowFromLaneLinkID(200));
		// A prefix with no matching file makes readCsvFile0 return null rather than throw.
		assertNull(HWRelBorderLinkCsv.readCsvFile0(folder.getRoot(), "B2", landReport));
	}
}
