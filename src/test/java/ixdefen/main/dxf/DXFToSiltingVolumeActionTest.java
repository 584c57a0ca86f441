/*
 * Writes a profile DXF with a plan line and a ground line, and three cross-section DXFs with a
 * trapezoid ground, a centre line, a datum line and a station text. It fills the silting-volume
 * dialog's text fields by reflection so process00 runs without a window. Then it reads the two CSV
 * outputs and compares fixed rows with hand-computed volumes.
 */
package ixdefen.main.dxf;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.util.CheckInfo;

/**
 * DXFから砂防堰堤の堆積量推定: 堆砂線 z = 3 + 0.02d、地盤線 z = 0.05d の縦断と、
 * 底幅10m・法勾配1:1の台形の横断3枚(横断0 = NO.1, 横断1 = NO.2, 横断2 = NO.3、底は縦断の地盤の高さ)から、
 * 断面別と断面間の堆砂可能量を測点の順に書くことを確かめる。
 * (レイヤ名は英字: DXFは既定の文字コードで書かれ、R12 は MS932 で読まれるため)
 * 手計算: NO.1 の帯の幅 14.8, 13.8 から 0.5*(14.8+13.8)*0.5 = 7.15、
 * NO.1-NO.2 の1段目 0.5*20*(7.15+6.55) = 137、4段目は NO.2 に帯がなく、
 * 同じ段の (20,1.9)-(40,2.3) は区間内で地盤と交わらず比 1 で 0.5*1*20*5.65 = 56.5。
 */
public class DXFToSiltingVolumeActionTest {

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	@Test
	public void writesVolumesPerSectionAndBetweenSectionsInStationOrder() throws Exception {
		File dir = temporaryFolder.getRoot();
		File oudan = temporaryFolder.newFolder("oudan");
		File judan = new File(dir, "縦断.dxf");
		DXFData dxfData = new DXFData(judan);
		// With 1000 DXF units per metre on both axes, (0,3000)-(100000,5000) is the plan line z =
		// 3 + 0.02d from d 0 to 100 m.
		dxfData.addLine(0, 3000, 0, 100000, 5000, 0, "PLAN", 1);
		// The ground line z = 0.05d runs from d -20 to 300 (-1000/1000 = 0.05 * -20), so it
		// reaches past every station.
		dxfData.addLine(-20000, -1000, 0, 300000, 15000, 0, "GROUND", 3);
		dxfData.updateDataRect();
		// The extent is refreshed after the lines are added and before the file is written.
		dxfData.writeToFile(judan.getPath(), null, false, null);
		for (int i = 0; i < 3; i++) {
			File file = new File(oudan, "横断" + i + ".dxf");
			// The section bottoms g are 1, 2 and 3 m for NO.1 to NO.3, the same as the ground line
			// at 20, 40 and 60 m, for example 0.05 * 20 = 1.
			double g = 1000 * (i + 1);
			dxfData = new DXFData(file);
			dxfData.addLine(0, 0, 0, 0, 8000, 0, "CENTER", 1);
			dxfData.addLine(-12000, 0, 0, 12000, 0, 0, "DL", 2);
			dxfData.addText("DL=0.0", "STANDARD", -12000, 100, 0, 300, 300, 0, false, "DL", 2);
			dxfData.addText("NO." + (i + 1), "STANDARD", -3000, -1000, 0, 300, 300, 0, false, "STATION", 4);
			Polyline3d ground = new Polyline3d(4);
			// The trapezoid has a 10 m bottom from -5 to 5 and 1:1 sides rising 6 m over 6 m out
			// to x = ±11.
			ground.add(-11000, g + 6000, 0);
			ground.add(-5000, g, 0);
			ground.add(5000, g, 0);
			ground.add(11000, g + 6000, 0);
			dxfData.addPolyline(ground, "GROUND", 3);
			dxfData.updateDataRect();
			dxfData.writeToFile(file.getPath(), null, false, null);
		}

		DXFToSiltingVolumeDialog dialog = ActionTestUtil.dialog(DXFToSiltingVolumeDialog.class);
		String[] nameValue = { "OpenDxfJudan", judan.getPath(), "JudanLayerNamePlan", "PLAN",
				"JudanLayerNameGround", "GROUND", "JudanPlanExpandLength", "10.0", "JudanScaleHorizontalDxf", "1000",
				"JudanScaleHorizontalMeter", "1.0", "JudanScaleVerticalDxf", "1000", "JudanScaleVerticalMeter", "1.0",
				"JudanNoZeroX", "0.0", "JudanStartX", "0.0", "JudanElevationOrg", "0.0", "JudanElevationDst", "0.0",
				"OpenDxfOudan", oudan.getPath(), "OudanFileName0", "横断", "OudanFileName1", "", "OudanCenter0", "CENTER",
				"OudanCenter1", "", "OudanDlLine", "DL", "OudanDlText", "DL", "OudanDistanceEP", "0.0",
				"OudanLayerNameGround", "GROUND", "OudanLayerNameStructure", "", "DepthPitch", "0.5",
				"SaveDxfCheck", new File(dir, "check.dxf").getPath(), "SaveCsvMisc", dir.getPath() };
		// Each name/value pair becomes a new JTextField stored in the dialog field jTextField plus
		// the name, which is where process00 reads its settings.
		for (int i = 0; i < nameValue.length; i += 2) {
			ActionTestUtil.set(dialog, "jTextField" + nameValue[i], new JTextField(nameValue[i + 1]));
		}
		AppMediator mediator = ActionTestUtil.mediator();
		DXFToSiltingVolumeAction action = new DXFToSiltingVolumeAction(mediator);
		ActionTestUtil.set(action, "landReport", mediator.getLandReport());
		ActionTestUtil.set(action, "dxfToSiltingVolumeDialog", dialog);
		// Both CSV files land in the SaveCsvMisc folder, which is the temporary root read below.
		action.process00(new CheckInfo(10), new CheckInfo(10), new Rect3d());

		List<String> between = Files.readAllLines(new File(dir, "断面間堆砂可能量.csv").toPath(), Charset.defaultCharset());
		// Rows are read by fixed index, so any change to the header lines above them moves every
		// expected row.
		assertEquals("NO.1,20.0", between.get(4));
		assertEquals("NO.2,40.0", between.get(5));
		assertEquals(",,1,7.15000,6.55000,137.000,0.00000,1.00000,NO.1,NO.2", between.get(7));
		assertEquals(",,4,5.65000,0.00000,56.500,0.00000,1.00000,NO.1,NO.2", between.get(10));
		assertEquals("NO.3,60.0", between.get(14));
		// NO.3 has no band 3, so the between-section volume is 0.5 * 20 * (5.55 + 0) = 55.5 with
		// the same ratio of 1 as band 4.
		assertEquals(",,3,5.55000,0.00000,55.500,0.00000,1.00000,NO.2,NO.3", between.get(18));
		List<String> each = Files.readAllLines(new File(dir, "断面別堆砂可能量.csv").toPath(), Charset.defaultCharset());
		assertEquals("NO.1,20.0", each.get(4));
		// 3.400 is the plan height at NO.1, 3 + 0.02 * 20. 14.800 is the band's upper width, 10 +
		// 2 * (3.4 - 1.0) with the 1:1 sides.
		assertEquals(",,1,3.400,14.800,7.15000,7.15000,0.00000,NO.1,NO.2", each.get(6));
	}
}
