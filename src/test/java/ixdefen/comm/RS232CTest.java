/*
 * Drives RS232C against a port that the javax.comm.COM7 system property maps to a temporary file
 * of two NMEA lines, and checks that the NMEA0183 object handed to RS232C ends up with position,
 * elevation, time, speed and heading. initialize must open the port before the status and data are
 * read. close must bring status slot 7 back from PORT_OWNED to PORT_AVAILABLE. The other two tests
 * feed NMEA0183 directly or ask for a port with no mapping.
 */
package ixdefen.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RS232C がシリアルポート（javax.comm の代替でファイルに割り当てたポート）から<BR>
 * NMEA-0183 の行を読み、NMEA0183 が解析することを確かめる。<BR>
 */
public class RS232CTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		// Clearing the mapping keeps COM7 from pointing at a deleted temporary file in tests that
		// run later.
		System.clearProperty("javax.comm.COM7");
	}

	@Test
	public void readsNmeaSentencesFromPort() throws Exception {
		File file = folder.newFile("gps.nmea");
		String lines = "$GPGGA,123519,3539.1234,N,13945.6789,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n"
			+ "$GPRMC,123520,A,3539.1234,N,13945.6789,E,10.0,90.0,230394,003.1,W*6A\r\n";
		Files.write(file.toPath(), lines.getBytes(StandardCharsets.US_ASCII));
		System.setProperty("javax.comm.COM7", file.getPath());

		NMEA0183 nmea = new NMEA0183(100, null);
		RS232C rs232c = new RS232C(nmea);
		try {
			assertEquals(RS232C.PORT_OPEND, rs232c.initialize("COM7"));
			assertTrue(rs232c.isConnected());
			int[] status = new int[10];
			assertTrue(RS232C.getPortStatus(status));
			assertEquals(RS232C.PORT_OWNED, status[7]);

			long end = System.currentTimeMillis() + 5000;
			// The port is read on another thread, so the test polls every 20 ms for up to 5 s
			// until the heading from the RMC line, the second in the file, arrives.
			while (!nmea.isValidDirection() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertTrue(nmea.isValidPosition());
			assertTrue(nmea.isValidDirection());
			// ddmm.mmmm is degrees plus minutes over 60, so 3539.1234 gives 35 + 39.1234/60.
			assertEquals(35 + 39.1234 / 60, nmea.getDegreeB(), 1e-9);
			assertEquals(139 + 45.6789 / 60, nmea.getDegreeL(), 1e-9);
			assertEquals(545.4, nmea.getElevation(), 1e-9);
			// The UTC field 123519 is expected back nine hours later, as 21:35:19.
			assertEquals("21:35:19", nmea.getStringTime());
			// 10.0 knots times 1.852 gives 18.52 km/h, and a course of 90.0 degrees gives π/2
			// radians.
			assertEquals(10.0 * 1.852, nmea.getSpeedKmh(), 1e-9);
			assertEquals(Math.PI / 2, nmea.getDirectionRadian(), 1e-12);
		} finally {
			rs232c.close();
		}
		assertFalse(rs232c.isConnected());
		int[] status = new int[10];
		RS232C.getPortStatus(status);
		assertEquals(RS232C.PORT_AVAILABLE, status[7]);
	}

	@Test
	public void rmcWithEmptyCourseGivesNoDirection() {
		NMEA0183 nmea = new NMEA0183(100, null);
		// 停止中の受信機は進行方向を空にして送る
		nmea.processString("$GPRMC,123520,A,3539.1234,N,13945.6789,E,0.0,,230394,,,A*6A");
		// An empty course field must leave the direction invalid rather than reading as 0.
		assertFalse(nmea.isValidDirection());
	}

	@Test
	public void unknownPortIsNone() {
		RS232C rs232c = new RS232C(new NMEA0183(100, null));
		// No javax.comm.COM6 property is set here, so initialize must give PORT_NONE and leave the
		// object unconnected.
		assertEquals(RS232C.PORT_NONE, rs232c.initialize("COM6"));
		assertFalse(rs232c.isConnected());
	}
}
