/*
 * Builds two SHP polygon records, the first with two square parts and the second with one. It
 * fills the private dialog of CityGmlFromShp1Action through ActionTestUtil and calls
 * buildBuildings to add Building objects to a CityModel. It then checks that the model's envelope
 * spans all buildings. It also checks that no part of the two-part record is lost, in LOD0 roof
 * edges and in LOD1 solids.
 */
package jp.co.welratro.application.citygml;

import static org.junit.Assert.assertEquals;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.citygml4j.model.citygml.building.Building;
import org.citygml4j.model.citygml.core.CityModel;
import org.citygml4j.model.gml.geometry.complexes.CompositeSurface;
import org.citygml4j.model.gml.geometry.primitives.Solid;
import org.citygml4j.util.bbox.BoundingBoxOptions;
import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.SimpleReport;

/**
 * SHPからCityGML(Building): 複数の部分のポリゴンと、複数の建物の範囲
 */
public class CityGmlFromShp1ActionTest {

	/** 右回りの正方形を部分としてレコードに加える */
	private static void addSquare(SHPRecord record, double x0, double y0) {
		// The ring repeats its first point to close, so each square holds five vertices and four
		// edges.
		Polyline3d square = new Polyline3d(5);
		square.add(x0, y0, 0.0);
		square.add(x0, y0 + 10, 0.0);
		square.add(x0 + 10, y0 + 10, 0.0);
		square.add(x0 + 10, y0, 0.0);
		square.add(x0, y0, 0.0);
		record.addElement(new SHPPolyline(square, false, true, record));
	}

	/** 2つの部分の建物(0,0)(100,0)と、1つの部分の建物(200,200)から建物を作る */
	private static Building[] build(boolean isLod0) throws Exception {
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, "t.shp", "t.shp", new String[] {"NAME"}, new char[] {'C'},
				new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord[] records = {data.createNewRecord(), data.createNewRecord()};
		addSquare(records[0], 0, 0);
		addSquare(records[0], 100, 0);
		addSquare(records[1], 200, 200);
		// Index 8 selects "9" as the coordinate system number.
		JComboBox<String> coord = new JComboBox<String>(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9"});
		coord.setSelectedIndex(8);
		CityGmlFromShp1Action action = new CityGmlFromShp1Action(false, ActionTestUtil.mediator());
		// Only one LOD button is on, chosen by isLod0. The upper elevation comes from the fixed
		// value 10, with the field option and both lower options off.
		ActionTestUtil.set(action, "cityGmlFromShp1Dialog", ActionTestUtil.dialog(CityGmlFromShp1Dialog.class,
				"jComboBoxCoordSystemNumber", coord, "jRadioButtonLodNumber0", new JRadioButton("", isLod0),
				"jRadioButtonLodNumber1", new JRadioButton("", !isLod0),
				"jRadioButtonElevationUpperValue", new JRadioButton("", true), "jTextFieldElevationUpperValue", new JTextField("10"),
				"jRadioButtonElevationUpperField", new JRadioButton("", false),
				"jRadioButtonElevationLowerValue", new JRadioButton("", false),
				"jRadioButtonElevationLowerField", new JRadioButton("", false)));
		CityModel model = new CityModel();
		// buildBuildings returns the number of buildings it made: one per record, not one per
		// part.
		assertEquals(2, ActionTestUtil.call(action, "buildBuildings", records, model));
		// Members are read in record order: index 0 is the two-part building spanning (0,0) to
		// (110,10), and index 1 is the square at (200,200) to (210,210).
		Building[] buildings = {(Building) model.getCityObjectMember().get(0).getCityObject(),
				(Building) model.getCityObjectMember().get(1).getCityObject()};
		// モデルの範囲は全部の建物の範囲で、左下は最初の建物の左下
		assertEquals(buildings[0].calcBoundedBy(BoundingBoxOptions.defaults()).getEnvelope().getLowerCorner().toList3d(),
				model.getBoundedBy().getEnvelope().getLowerCorner().toList3d());
		// The second building lies furthest from the origin, so its upper corner must be the
		// model's upper corner.
		assertEquals(buildings[1].calcBoundedBy(BoundingBoxOptions.defaults()).getEnvelope().getUpperCorner().toList3d(),
				model.getBoundedBy().getEnvelope().getUpperCorner().toList3d());
		return buildings;
	}

	@Test
	public void everyPartIsKeptInLod0() throws Exception {
		// Both parts of the first record must appear as surfaces, one each.
		assertEquals(2, build(true)[0].getLod0RoofEdge().getMultiSurface().getSurfaceMember().size());
	}

	@Test
	public void everyPartIsKeptInLod1() throws Exception {
		// Two parts of six faces each give 12 surfaces in the exterior shell.
		Solid solid = (Solid) build(false)[0].getLod1Solid().getSolid();
		// 部分ごとに屋根1、壁4、床1
		assertEquals(12, ((CompositeSurface) solid.getExterior().getSurface()).getSurfaceMember().size());
	}
}
