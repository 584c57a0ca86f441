/*
 * Three tests of what TIN creation feeds the creator. The first calls the private
 * appendBoundaryPoint with a contour that starts on the sheet edge and ends inside, and expects
 * exactly one extra point. The second repeats the action's all-3D-elements selection: count 3D
 * elements per class code, select codes with a nonzero count, and expect all five spot heights
 * sent. The third writes a small SIMA file, loads it into a SIMMediator and calls checkDataOnTin
 * for key type 47. Only the point not on the flat TIN may be listed.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dm.DMData;
import ixdefen.file.sim.SIMReadUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.main.sim.SIMMediator;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.util.SimpleReport;

/**
 * TIN作成の「地図領域の凹部に三角形を作らない」: 図郭内で終わる等高線の先にダミー点を足す。
 * 「すべての３次元要素(面線点)」: DMの分類コードごとの3次元要素の数から選んだ分類コードで、標高点も送る。
 * SIMAのキー(47)でも、TINに乗らない観測点を一覧にする。
 */
public class TINCreateActionTest {

	/**
	 * Gives each test a fresh folder for the SIM file, removed afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void contourEndingInsideTheAreaGetsAPointBeyondIt() throws Exception {
		AppMediator mediator = ActionTestUtil.mediator();
		DMData dm = new DMData(9, 2500, 0, "test", new Rect2d(0, 0, 100, 100));
		// 始点は図郭線上、終点(60,40)は図郭内
		dm.addPolyline(false, 7101, 0, 0, 0, 0, "", 3, new double[] {0, 30, 60}, new double[] {30, 35, 40},
				new double[] {10, 10, 10}, true);
		mediator.getDmMediatorList().add(new DMMediator(dm, null, new File("t.dm")));
		Rect2d area = new Rect2d(0, 0, 100, 100);
		TINCreator creator = new TINCreator(area, 10, new TINCreateInfo(1));
		// The boolean array has one slot per class code 0 to 9999, all false here.
		ActionTestUtil.call(new TINCreateAction(mediator), "appendBoundaryPoint", area, 10, new boolean[10000], creator,
				null);
		assertEquals(1, creator.getPointCount());
	}

	@Test
	public void allThreeDimensionalElementsSendTheSpotHeights() throws Exception {
		DMData dm = new DMData(9, 500, 0, "test", new Rect2d(0, 0, 400, 300));
		double[][] spots = {{50, 50, 10}, {350, 50, 11}, {350, 250, 12}, {50, 250, 13}, {200, 150, 20}};
		for (double[] p : spots) {
			dm.addPoint(7311, 0, 1, 1, "1801", p[0], p[1], p[2], true, null);
		}
		// TINCreateAction の「すべての３次元要素(面線点)」と同じく、数のある分類コードを選ぶ
		int[] classCount = new int[10000];
		dm.getClassCodeCount3D(classCount, true, false);
		boolean[] classExistDm = new boolean[10000];
		for (int ic = 0; ic < classCount.length; ic++) {
			classExistDm[ic] = classCount[ic] > 0;
		}
		TINCreator creator = new TINCreator(new Rect2d(0, 0, 400, 300), 5, new TINCreateInfo(1));
		dm.sendPointToTinCreator(classExistDm, creator);
		// All five points count: the four corners plus the centre (200, 150).
		assertEquals(5, creator.getPointCount());
	}

	@Test
	public void surveyPointOffTheTinIsListedForKeyType47() throws Exception {
		File file = folder.newFile("a.sim");
		// Plain ASCII lines: A00 first, two A01 point lines and A99 last. The trailing 10.000 and
		// 15.000 are the heights the check relies on.
		try (PrintWriter out = new PrintWriter(file, "US-ASCII")) {
			out.println("A00,");
			out.println("A01,1,P1,50.000,50.000,10.000,");
			out.println("A01,2,P2,60.000,40.000,15.000,");
			out.println("A99,");
		}
		AppMediator mediator = ActionTestUtil.mediator();
		mediator.getSimMediatorList().add(new SIMMediator(SIMReadUtil.readSimFile(file, null, new SimpleReport()), null));
		GeoToolBarView geoToolBarView = new GeoToolBarView(0, mediator);
		geoToolBarView.initialize(false, false, 0);
		mediator.setGeoToolBarView(0, geoToolBarView);
		// Registered as the check list, so the points found off the TIN land in this model.
		CoordList checked = new CoordList(mediator, 0);
		mediator.setCoordListCheck(checked);
		// 64: 3次元の点をTIN上か調べる
		ActionTestUtil.call(new TINCreateAction(47, "TIN作成", mediator), "checkDataOnTin", new TINCreateInfo(64),
				DMTinCheckActionTest.flatTin(), new boolean[10000], null);
		// 標高10の平らなTINに乗らない点2だけ
		assertEquals(1, checked.getModel().getSize());
	}
}
