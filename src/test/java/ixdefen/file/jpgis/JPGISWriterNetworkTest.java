/*
 * Checks that JPGISWriterNetwork writes a GM_Point for a coordinate it has handed out an id for.
 */
package ixdefen.file.jpgis;

import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * シェープファイルからJPGIS XML変換(トポロジーなし): 地物が参照する点はGM_Pointとして書き出される。
 */
public class JPGISWriterNetworkTest {

	@Test
	public void referencedPointIsWritten() {
		JPGISWriterNetwork jpgisWriterNetwork = new JPGISWriterNetwork(null);
		// getIDPoint returns the id that features refer to this point by; writeToXml must then
		// emit a GM_Point carrying that same id.
		String idref = jpgisWriterNetwork.getIDPoint(100.0, 200.0);
		StringWriter stringWriter = new StringWriter();
		jpgisWriterNetwork.writeToXml("jps", "", new PrintWriter(stringWriter, true));

		assertTrue(stringWriter.toString().contains("GM_Point id=\"" + idref + "\""));
	}
}
