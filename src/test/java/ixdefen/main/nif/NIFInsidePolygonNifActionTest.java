/*
 * Writes a NIF file with one square on its own and two adjacent squares, each square with an
 * annotation, plus a kind CSV and an annotation CSV. It then runs the private process2 of
 * NIFInsidePolygonNifAction and reads the output NIF back. The kind CSV gives each kind a gap, an
 * output layer, a type and a join flag; the annotation CSV assigns each annotation text to a kind.
 * Two polygons are expected, with the joined one told apart by output layer 9, and each is inset
 * 0.5 m on every side.
 */
package ixdefen.main.nif;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.nif.NIFReader;
import ixdefen.file.nif.NIFWriter;
import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.BufferReport;
import ixdefen.util.CheckInfo;

/**
 * NIF2から内側ポリゴンNIF2作成: 20m四方のポリゴンは隙間1mm(縮尺500で0.5m)だけ内側の19m四方になる。
 * 結合する種別では、並んだ2つのポリゴンを結合した領域(40m×20m)の内側(39m×19m)になる。
 */
public class NIFInsidePolygonNifActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Five Z values of -999, shared by every five-point closed square.
	 */
	private static final double[] NO_Z = {-999, -999, -999, -999, -999};

	@Test
	public void polygonsAreOffsetInside() throws Exception {
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		NIFData src = new NIFData(new File(in, "a.dat").getPath(), "a.dat");
		// 結合しない種別 K1: 右回りの正方形 (0,0)-(20,20)
		src.addPolygon(5, 1, 2, 5, new double[] {0, 0, 20, 20, 0}, new double[] {0, 20, 20, 0, 0}, NO_Z, false);
		// Annotation A at (10,10) sits inside the K1 square.
		src.addAnnotation(6, 2, 3, 10, 10, "A", false, 0.0);
		// 結合する種別 K2: 左回りの正方形2つ (100,0)-(140,20)
		src.addPolygon(5, 3, 2, 5, new double[] {100, 120, 120, 100, 100}, new double[] {0, 0, 20, 20, 0}, NO_Z, false);
		src.addPolygon(5, 4, 2, 5, new double[] {120, 140, 140, 120, 120}, new double[] {0, 0, 20, 20, 0}, NO_Z, false);
		// B and C sit inside the two K2 squares, at (110,10) and (130,10).
		src.addAnnotation(6, 5, 3, 110, 10, "B", false, 0.0);
		src.addAnnotation(6, 6, 3, 130, 10, "C", false, 0.0);
		src.setSheetRect(new Rect2d(-10, -10, 150, 30));
		// At scale 500, the gap of 1 from the CSV (1 mm) becomes 0.5 m on the ground.
		src.setScale(500, 500);
		new NIFWriter().writeNifFile(src.getFullName(), src, new BufferReport(), false);
		File kind = folder.newFile("kind.csv");
		// K1: gap 1, layer 7, type 8, not joined; K2: gap 1, layer 9, type 8, join 1. Written in
		// MS932 with CRLF line ends.
		Files.write(kind.toPath(), "kind,gap,layer,type,join\r\nK1,1,7,8,\r\nK2,1,9,8,1\r\n".getBytes("MS932"));
		File annotation = folder.newFile("annotation.csv");
		// Maps annotation text to kinds: A to K1, and B and C to K2.
		Files.write(annotation.toPath(), "annotation,K1,K2\r\nA,1,\r\nB,,1\r\nC,,1\r\n".getBytes("MS932"));

		NIFInsidePolygonNifAction action = new NIFInsidePolygonNifAction(ActionTestUtil.mediator());
		// Input polygons are taken from layer 5 with line type 2 and annotations from layer 6 with
		// line type 3, the codes passed to addPolygon and addAnnotation; polygon copying is off.
		ActionTestUtil.set(action, "nifInsidePolygonNifDialog", ActionTestUtil.dialog(NIFInsidePolygonNifDialog.class,
				"jTextFieldOpenCsv1", new JTextField(kind.getPath()),
				"jTextFieldOpenCsv2", new JTextField(annotation.getPath()),
				"jTextFieldInputPolygonLayer", new JTextField("5"),
				"jTextFieldInputPolygonLinetype", new JTextField("2"),
				"jTextFieldInputAnnotationLayer", new JTextField("6"),
				"jTextFieldInputAnnotationLinetype", new JTextField("3"),
				"jTextFieldFolderSave", new JTextField(out.getPath()),
				"jCheckBoxCopyPolygon", new JCheckBox()));
		ActionTestUtil.call(action, "process2", new File[] {new File(in, "a.dat")},
				new CheckInfo(10), new CheckInfo(10), null);

		NIFData dst = new NIFReader().readNifFile(new File(out, "a.dat").getPath(), "a.dat", false, new BufferReport());
		NIFPolyline[] polylines = dst.getPolylineArray();
		// One polygon comes from K1, and one comes from K2's two squares joined together.
		assertEquals(2, polylines.length);
		for (NIFPolyline polyline : polylines) {
			Rect2d box = new Rect2d();
			box.expand(polyline.getCount(), polyline.getX(), polyline.getY());
			boolean joined = polyline.getLayerCode() == 9;
			// For K1 the inset gives 0 + 0.5 and 20 - 0.5; the joined K2 area spans 100..140,
			// giving 100.5..139.5.
			assertEquals(joined ? 100.5 : 0.5, box.minX, 1e-9);
			assertEquals(0.5, box.minY, 1e-9);
			assertEquals(joined ? 139.5 : 19.5, box.maxX, 1e-9);
			assertEquals(19.5, box.maxY, 1e-9);
		}
	}
}
