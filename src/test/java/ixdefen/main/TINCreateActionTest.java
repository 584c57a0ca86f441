package ixdefen.main;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.geometry.Rect2d;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;

/**
 * TIN作成の「地図領域の凹部に三角形を作らない」: 図郭内で終わる等高線の先にダミー点を足す。
 */
public class TINCreateActionTest {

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
		ActionTestUtil.call(new TINCreateAction(mediator), "appendBoundaryPoint", area, 10, new boolean[10000], creator,
				null);
		assertEquals(1, creator.getPointCount());
	}
}
