/*
 * Creates the action with a reflectively built mediator and injects a report into its inherited
 * landReport field. It then invokes the private process10 step on one DXF line of length 500. The
 * test checks that the line is stretched to 1200 m about its midpoint, with its direction and end
 * heights unchanged.
 */
package ixdefen.main.dxf;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLine;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.WelraTroAction;
import ixdefen.util.CheckInfo;

/**
 * DXFのラインを変更: 1200m に伸ばしたラインは、中心を保ち、始点と終点の向きも変わらないことを確かめる。
 */
public class DXFFromFolderToFolder04ActionTest {

	@Test
	public void stretchedLineKeepsItsDirection() throws Exception {
		Constructor<AppMediator> constructor = AppMediator.class.getDeclaredConstructor(LandFrame.class);
		constructor.setAccessible(true);
		// AppMediator's LandFrame constructor is not public, so it is called by reflection with a
		// null frame.
		DXFFromFolderToFolder04Action action = new DXFFromFolderToFolder04Action(false, constructor.newInstance((LandFrame) null));
		// landReport is declared in WelraTroAction, not in the action class, so the field is taken
		// from that class and set before process10 runs.
		Field landReport = WelraTroAction.class.getDeclaredField("landReport");
		landReport.setAccessible(true);
		landReport.set(action, new LandReport());
		DXFData dxfData = new DXFData(new File("a.dxf"));
		// The line goes from (0,0,7) to (300,400,9): length 500, midpoint (150,200), unit
		// direction (0.6,0.8).
		dxfData.addLine(0.0, 0.0, 7.0, 300.0, 400.0, 9.0, "L1", 1);
		Method process10 = DXFFromFolderToFolder04Action.class.getDeclaredMethod("process10", DXFData.class,
				CheckInfo.class, CheckInfo.class);
		process10.setAccessible(true);
		process10.invoke(action, dxfData, new CheckInfo(10), new CheckInfo(10));
		DXFLine line = dxfData.getLineArray()[0];
		// Half of 1200 is 600, so the ends move ±(360,480) from (150,200): (-210,-280) and
		// (510,680). The z values 7 and 9 are unchanged.
		assertArrayEquals(new double[] {-210.0, -280.0, 7.0, 510.0, 680.0, 9.0}, new double[] {line.getInitX(),
				line.getInitY(), line.getInitZ(), line.getTermX(), line.getTermY(), line.getTermZ()}, 1.0e-9);
	}
}
