/*
 * Runs the polyline-to-strip conversion on one straight polyline, calling processPolyline by name
 * through ActionTestUtil, and writes the strip's cross sections into a temporary folder. It then
 * reads the written DXF back with DXFReader and counts its polylines, checking that the strip is
 * not cut short before the polyline's end.
 */
package ixdefen.main.dxf;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReader;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;

/**
 * DXFポリラインから帯状のポリゴン: 長さ 29.5m のポリラインをピッチ 10m で区切ると、
 * 断面は 0, 10, 20 と終点の 29.5 の4つになり、帯は終点まで届くことを確かめる。
 */
public class DXFPolylineToPolygonActionTest {

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	@Test
	public void stripReachesTheEndOfThePolyline() throws Exception {
		File dir = temporaryFolder.getRoot();
		File dxfFile = new File(dir, "a.dxf");
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(0.0, 0.0, 0.0);
		polyline3d.add(29.5, 0.0, 0.0);
		DXFPolyline dxfPolyline = new DXFData(dxfFile).addPolyline(polyline3d, "CL", 1);

		AppMediator mediator = ActionTestUtil.mediator();
		DXFPolylineToPolygonAction action = new DXFPolylineToPolygonAction(mediator);
		// landReport is set by reflection from the mediator's report before processPolyline is
		// called directly, outside the action's usual entry.
		ActionTestUtil.set(action, "landReport", mediator.getLandReport());
		ActionTestUtil.call(action, "processPolyline", dxfFile, 1, "CL", 1, dxfPolyline, 10.0, 2.0, dir,
				new CheckInfo(10));

		// The file is read back as ASCII DXF; four polylines means one per section. The last one's
		// second x of 29.5 shows the final section sits at the true end and not at the last whole
		// pitch of 20.
		DXFData sections = new DXFReader().readDxfFileAscii(new File(dir, "a_ポリライン_1.dxf").getPath(), false,
				0.0, null, new LandReport());
		DXFPolyline[] section = sections.getPolylineArray();
		assertEquals(4, section.length);
		assertEquals(29.5, section[3].getX()[1], 1.0e-6);
	}
}
