/*
 * Converts polygon records from shapefiles into CityGML Building features by extruding each
 * footprint from a bottom height to a top height, both read from attribute fields. processDialog
 * shows a cached dialog that collects the two field names and the input and output paths.
 * process00 runs the conversion through process01, which either loops over every shapefile in a
 * folder or handles a single file, and calls process02 for each file. process02 reads the records
 * and checks the fields; process03 opens a citygml4j writer; process04 builds one Building per
 * record, with roof, wall and ground surfaces typed by process05. The dialog is only created in
 * processDialog and process01 reads from it, so processDialog must run first; the inherited
 * measure fields report progress while the work runs.
 */
package jp.co.welratro.application.citygml;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.citygml4j.CityGMLContext;
import org.citygml4j.builder.jaxb.CityGMLBuilder;
import org.citygml4j.builder.jaxb.CityGMLBuilderException;
import org.citygml4j.factory.DimensionMismatchException;
import org.citygml4j.factory.GMLGeometryFactory;
import org.citygml4j.model.citygml.CityGMLClass;
import org.citygml4j.model.citygml.building.AbstractBoundarySurface;
import org.citygml4j.model.citygml.building.BoundarySurfaceProperty;
import org.citygml4j.model.citygml.building.Building;
import org.citygml4j.model.citygml.building.GroundSurface;
import org.citygml4j.model.citygml.building.RoofSurface;
import org.citygml4j.model.citygml.building.WallSurface;
import org.citygml4j.model.citygml.core.CityModel;
import org.citygml4j.model.citygml.core.CityObjectMember;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurface;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurfaceProperty;
import org.citygml4j.model.gml.geometry.complexes.CompositeSurface;
import org.citygml4j.model.gml.geometry.primitives.Interior;
import org.citygml4j.model.gml.geometry.primitives.LinearRing;
import org.citygml4j.model.gml.geometry.primitives.Polygon;
import org.citygml4j.model.gml.geometry.primitives.Solid;
import org.citygml4j.model.gml.geometry.primitives.SolidProperty;
import org.citygml4j.model.gml.geometry.primitives.SurfaceProperty;
import org.citygml4j.model.module.citygml.CityGMLVersion;
import org.citygml4j.util.bbox.BoundingBoxOptions;
import org.citygml4j.util.gmlid.DefaultGMLIdManager;
import org.citygml4j.util.gmlid.GMLIdManager;
import org.citygml4j.xml.io.CityGMLOutputFactory;
import org.citygml4j.xml.io.writer.CityGMLWriteException;
import org.citygml4j.xml.io.writer.CityGMLWriter;

public class CityGmlFromShp0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "SHPからCityGML(Building)";
	/**
	 * Created lazily on the first processDialog call and kept for the life of the action, so
	 * settings are read back from the same instance in process01.
	 */
	private CityGmlFromShp0Dialog cityGmlFromShp0Dialog = null;
	public CityGmlFromShp0Action(boolean Lisenced, AppMediator am)
	{
		super(MENU_NAME, Lisenced, am);
	}
	@Override
	public boolean processDialog()
	{
		// An unlicensed run continues only if the user accepts the confirmation; declining returns
		// false so process00 is never reached.
		if (AppOpt.isLicenseOK())hasLicense = true;
		if (!hasLicense)
		{
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します"))
			{
				return false;
			}
		}
		LandFrame lf = appMediator.getLandFrame();
		// ダイアログの生成
		if (cityGmlFromShp0Dialog == null)
		{
			// The first call builds, packs and centres the dialog on the land frame; later calls
			// only re-initialize it, so size and position from the first display are kept.
			cityGmlFromShp0Dialog = new CityGmlFromShp0Dialog(menuName, appMediator);
			cityGmlFromShp0Dialog.initialize();
			cityGmlFromShp0Dialog.pack();
			cityGmlFromShp0Dialog.setLocationToCenter(lf);
		}
		else
		{
			cityGmlFromShp0Dialog.initialize();
		}
		cityGmlFromShp0Dialog.setVisible(true);
		// False when the user closed the dialog without confirming, which cancels the action.
		if (!cityGmlFromShp0Dialog.isOK())return false;
		return true;
	}
	/**
	 * Actionのメインの入口
	 * @param selectCheckInfo		アクティブのCheckInfo
	 * @param backImageCheckInfo	背景イメージのCheckInfo
	 * @param r3					範囲
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo selectCheckInfo, CheckInfo backImageCheckInfo, Rect3d r3)
	{
		// Whatever process01 ends with, including an early stop on bad input, the action reports
		// true.
		process01(selectCheckInfo, backImageCheckInfo, r3);
		return true;
	}
	private void process01(CheckInfo selectCheckInfo, CheckInfo backImageCheckInfo, Rect3d r3)
	{
		// SHPのポリゴンを底面と上面の高さで立ち上げ、BuildingのLOD2として出力する
		String fieldNameLower = cityGmlFromShp0Dialog.getFieldNameLower();
		String fieldNameUpper = cityGmlFromShp0Dialog.getFieldNameUpper();
		// Both height field names must be non-empty before any file is opened; a missing one shows
		// a warning and ends the run.
		if (fieldNameLower == null || fieldNameLower.length() == 0)
		{
			appMediator.showWarningDialog("シェープファイルの底面フィールド名が指定されていません");
			return;
		}
		if (fieldNameUpper == null || fieldNameUpper.length() == 0)
		{
			appMediator.showWarningDialog("シェープファイルの上面フィールド名が指定されていません");
			return;
		}
		landReport.report(Reportable.REPORT, "フィールド名(底面) = " + fieldNameLower);
		landReport.report(Reportable.REPORT, "フィールド名(上面) = " + fieldNameUpper);
		// セーブフォルダかセーブファイルか
		if (!cityGmlFromShp0Dialog.isFileOrFolderFile())
		{
			// In folder mode the open path is a directory, and every shapefile that
			// SHPUtil.listupShpFiles finds in it is converted.
			String folder = cityGmlFromShp0Dialog.getOpenShp();
			if (folder == null || folder.length() == 0)return;
			File fd = new File(folder);
			if (!fd.exists())
			{
				landReport.report(Reportable.WARNING, fd.getAbsolutePath() + "がありません");
				return;
			}
			// フォルダ内のShpファイルの列挙
			File[] linee_fs = SHPUtil.listupShpFiles(fd, landReport);
			// A null list ends the run; an empty array simply makes the conversion loop run zero
			// times.
			if (linee_fs == null)
			{
				return;
			}
			// Here the save path is an output folder, which must already exist; it is not created.
			String sfolder = cityGmlFromShp0Dialog.getSaveGml();
			if (sfolder == null || sfolder.length() == 0)return;
			fd = new File(sfolder);
			if (!fd.exists())
			{
				landReport.report(Reportable.WARNING, fd.getAbsolutePath() + "がありません");
				return;
			}
			// 変換開始
			for (int i = 0; i < linee_fs.length; i++)
			{
				// Progress label such as "2 / 5 a.shp" for the second of five files.
				measureString0 = "" + (i + 1) + " / " + linee_fs.length + " " + linee_fs[i].getName();
				String fileBody = StringUtil.getBodyName(linee_fs[i].getName());
				// セーブファイルを作成
				File saveFile = new File(fd, fileBody + ".gml");
				// Each output is named after its input's body name in the save folder, e.g. a.shp
				// becomes a.gml; a failure inside process02 only skips that file and the loop
				// moves on.
				process02(linee_fs[i], fieldNameLower, fieldNameUpper, saveFile, selectCheckInfo, backImageCheckInfo, r3);
			}
			return;
		}
		else
		// ファイル
		{
			// Single-file mode reports problems through warning dialogs instead of the report log,
			// and requires an existing regular file.
			String shpFile = cityGmlFromShp0Dialog.getOpenShp();
			if (shpFile == null || shpFile.length() == 0)
			{
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}
			File fd = new File(shpFile);
			if (!fd.exists())
			{
				appMediator.showWarningDialog("ファイル[" + shpFile + "]がありません");
				return;
			}
			if (!fd.isFile())
			{
				appMediator.showWarningDialog("ファイル[" + shpFile + "]はファイルではありません");
				return;
			}
			String saveFile = cityGmlFromShp0Dialog.getSaveGml();
			if (saveFile == null || saveFile.length() == 0)return;
			// ".gml" is appended unless StringUtil.isSameExtension accepts the name as a gml file,
			// e.g. "out" becomes "out.gml".
			if (!StringUtil.isSameExtension(saveFile, "gml"))
			{
				saveFile = saveFile + ".gml";
			}
			File sfd = new File(saveFile);
			measureString0 = fd.getName();
			process02(fd, fieldNameLower, fieldNameUpper, sfd, selectCheckInfo, backImageCheckInfo, r3);
		}
	}
	/**
	 * Reads one shapefile, checks that both height fields exist and that live records are present,
	 * then hands the records to process03; each failed check logs a warning naming the file and
	 * returns.
	 */
	private void process02(File shpFile, String fieldNameLower, String fieldNameUpper, File saveFile, CheckInfo selectCheckInfo, CheckInfo backImageCheckInfo, Rect3d r3)
	{
		// SHPを読み込む
		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		if (shpData == null)return;
		if (!shpData.hasFieldName(fieldNameLower))
		{
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "　フィールド「" + fieldNameLower + "」がありません");
			return;
		}
		if (!shpData.hasFieldName(fieldNameUpper))
		{
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "　フィールド「" + fieldNameUpper + "」がありません");
			return;
		}
		// Only records returned by getRecordArrayAlive are converted.
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null)
		{
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "　レコードがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "レコード数 = " + Fmt.insertComma(shpRecords.length));
		process03(fieldNameLower, fieldNameUpper, shpRecords, saveFile);
	}
	/**
	 * Sets up the citygml4j context, builder and a UTF-8 writer on saveFile, fills a CityModel
	 * through process04 and writes it; builder or writer creation errors print a stack trace and
	 * return.
	 */
	private void process03(String fieldNameLower, String fieldNameUpper, SHPRecord[] shpRecords, File saveFile)
	{
		CityGMLContext ctx = CityGMLContext.getInstance();
		CityGMLBuilder builder;
		try
		{
			builder = ctx.createCityGMLBuilder();
		}
		catch (CityGMLBuilderException e)
		{
			e.printStackTrace();
			return;
		}
		CityGMLOutputFactory out = builder.createCityGMLOutputFactory(CityGMLVersion.DEFAULT);
		CityGMLWriter writer;
		try
		{
			writer = out.createCityGMLWriter(saveFile, "UTF-8");
		}
		catch (CityGMLWriteException e)
		{
			e.printStackTrace();
			return;
		}
		// 都市
		CityModel cityModel = new CityModel();
		// A negative count means process04 hit a geometry error, so nothing is written.
		int buildingCount = process04(fieldNameLower, fieldNameUpper, shpRecords, cityModel);
		if (buildingCount < 0)return;
		// プレフィックス
		writer.setPrefixes(CityGMLVersion.DEFAULT);
		// スキーマロケーション
		writer.setSchemaLocations(CityGMLVersion.DEFAULT);
		writer.setIndentString("  ");
		try
		{
			// A write error is printed, but close is still attempted; the save report is logged
			// only when close succeeds.
			writer.write(cityModel);
		}
		catch (CityGMLWriteException e)
		{
			e.printStackTrace();
		}
		try
		{
			writer.close();
			landReport.reportSave(saveFile, "建物の数=" + Fmt.insertComma(buildingCount));
		}
		catch (CityGMLWriteException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * レコードごとに屋根・壁・底面からなるBuildingを作成してcityModelに追加する
	 * @return 建物数。エラー時は-1を返す
	 */
	private int process04(String fieldNameLower, String fieldNameUpper, SHPRecord[] shpRecords, CityModel cityModel)
	{
		// One geometry factory and the shared UUID id manager serve all records; each polygon gets
		// a fresh UUID so that the solid can point at it with a "#id" reference.
		GMLGeometryFactory geom = new GMLGeometryFactory();
		GMLIdManager idMgr = DefaultGMLIdManager.getInstance();
		int buildingCount = 0;
		// Progress total is the record count, and the current index is zero-based.
		measureCountAll = shpRecords.length;
		for (int ri = 0; ri < shpRecords.length; ri++)
		{
			measureCountCurrent = ri;
			// Records without a live polyline or without any outer polygon are skipped and not
			// counted as buildings.
			if (shpRecords[ri].getShpPolylineAlive() == null)continue;
			PolygonOutside[] polygonOutsides = shpRecords[ri].createPolygonOutside();
			if (polygonOutsides == null)continue;
			// 面
			List<SurfaceProperty> surfaceMember = new ArrayList<SurfaceProperty>();
			// 境界面
			List<BoundarySurfaceProperty> boundedBySurface = new ArrayList<BoundarySurfaceProperty>();
			// 建物
			Building building = new Building();
			// Bottom and top heights are read once per record and apply to every outer polygon of
			// that record.
			double lowerValue = shpRecords[ri].getAttributeDouble(fieldNameLower);
			double upperValue = shpRecords[ri].getAttributeDouble(fieldNameUpper);
			try
			{
				// Every outer polygon of a multi-part record adds its own roof, walls and ground
				// to the same Building, so one record always yields at most one building.
				for (int pi = 0; pi < polygonOutsides.length; pi++)
				{
					// 屋根(上面の高さ)
					Polyline3d polyline3d = polygonOutsides[pi].createPolyline3d();
					int size = polyline3d.size();
					double[] x = polyline3d.getX();
					double[] y = polyline3d.getY();
					// Upperがz方向のLinerRingを作成
					double[] posList3 = new double[size * 3];
					// 外殻の場合
					{
						// Roof ring: each footprint vertex (x, y) lifted to z = upper; a footprint
						// of 5 points yields 15 doubles.
						int posCount = 0;
						for (int i = 0; i < size; i++)
						{
							posList3[posCount++] = x[i];
							posList3[posCount++] = y[i];
							posList3[posCount++] = upperValue;
						}
						// 屋根(polygonOutside)
						Polygon roofPolygon = geom.createLinearPolygon(posList3, 3);
						// 内殻の数
						int insideSize = polygonOutsides[pi].getInsideSize();
						// Each hole is reversed, lifted to the top height and added as an Interior
						// of the roof polygon.
						if (insideSize > 0)
						{
							for (int ii = 0; ii < insideSize; ii++)
							{
								Polyline3d inside = polygonOutsides[pi].createInsidePolyline3d(ii);
								// 内殻は向きを反転する
								inside.reverse();
								// size, x, y and posList3 are reused for the hole; the outer
								// coordinates were already consumed by roofPolygon.
								size = inside.size();
								x = inside.getX();
								y = inside.getY();
								// Upperがz方向のLinerRingを作成
								posList3 = new double[size * 3];
								int posCount2 = 0;
								for (int i2 = 0; i2 < size; i2++)
								{
									posList3[posCount2++] = x[i2];
									posList3[posCount2++] = y[i2];
									posList3[posCount2++] = upperValue;
								}
								LinearRing linearRing = new LinearRing();
								linearRing.setPosList(geom.createDirectPositionList(posList3, 3));
								roofPolygon.addInterior(new Interior(linearRing));
							}
						}
						// The polygon itself is stored inside the roof boundary surface, while
						// surfaceMember only holds a reference to its id.
						roofPolygon.setId(idMgr.generateUUID());
						surfaceMember.add(new SurfaceProperty("#" + roofPolygon.getId()));
						// 屋根(roofPolygon)
						boundedBySurface.add(process05(CityGMLClass.BUILDING_ROOF_SURFACE, roofPolygon));
					}
					// 外殻を面にする
					polyline3d = polygonOutsides[pi].createPolyline3d();
					// size, x and y are reloaded because the hole loop above overwrote them.
					size = polyline3d.size();
					x = polyline3d.getX();
					y = polyline3d.getY();
					// 壁
					for (int wi = 0, wl = size - 1; wi < wl; wi++)
					{
						// 4点(下2点、上2点)
						double[] posList3GeneratedSurface = new double[12];
						// Walls come from consecutive vertex pairs, size-1 of them; for A=(0,0),
						// B=(10,0), lower 0 and upper 8 the ring is (0,0,0), (10,0,0), (10,0,8),
						// (0,0,8).
						int posCount2 = 0;
						// 下から上に来て、また下に戻る
						posList3GeneratedSurface[posCount2++] = x[wi];
						posList3GeneratedSurface[posCount2++] = y[wi];
						posList3GeneratedSurface[posCount2++] = lowerValue;
						posList3GeneratedSurface[posCount2++] = x[wi + 1];
						posList3GeneratedSurface[posCount2++] = y[wi + 1];
						posList3GeneratedSurface[posCount2++] = lowerValue;
						posList3GeneratedSurface[posCount2++] = x[wi + 1];
						posList3GeneratedSurface[posCount2++] = y[wi + 1];
						posList3GeneratedSurface[posCount2++] = upperValue;
						posList3GeneratedSurface[posCount2++] = x[wi];
						posList3GeneratedSurface[posCount2++] = y[wi];
						posList3GeneratedSurface[posCount2++] = upperValue;
						try
						{
							Polygon wallPolygon = geom.createLinearPolygon(posList3GeneratedSurface, 3);
							wallPolygon.setId(idMgr.generateUUID());
							surfaceMember.add(new SurfaceProperty("#" + wallPolygon.getId()));
							// 壁(wallPolygon)
							boundedBySurface.add(process05(CityGMLClass.BUILDING_WALL_SURFACE, wallPolygon));
						}
						catch (DimensionMismatchException e)
						{
							// A failed wall aborts the whole file with -1; buildings already added
							// to cityModel are then not written by process03.
							e.printStackTrace();
							return -1;
						}
					}
					// 内殻を面にする
					{
						LinearRing interior = new LinearRing();
						// 内殻の数
						int insideSize = polygonOutsides[pi].getInsideSize();
						if (insideSize > 0)
						{
							for (int ii = 0; ii < insideSize; ii++)
							{
								// Hole walls use the reversed inner ring, the same direction as
								// the roof's holes, and the same lower-to-upper quad pattern as
								// the outer walls.
								Polyline3d inside = polygonOutsides[pi].createInsidePolyline3d(ii);
								// 内殻は向きを反転する
								inside.reverse();
								size = inside.size();
								x = inside.getX();
								y = inside.getY();
								// 壁
								for (int wi = 0, wl = size - 1; wi < wl; wi++)
								{
									// 4点(下2点、上2点)
									double[] posList3GeneratedSurface = new double[12];
									int posCount2 = 0;
									// 下から上に来て、また下に戻る
									posList3GeneratedSurface[posCount2++] = x[wi];
									posList3GeneratedSurface[posCount2++] = y[wi];
									posList3GeneratedSurface[posCount2++] = lowerValue;
									posList3GeneratedSurface[posCount2++] = x[wi + 1];
									posList3GeneratedSurface[posCount2++] = y[wi + 1];
									posList3GeneratedSurface[posCount2++] = lowerValue;
									posList3GeneratedSurface[posCount2++] = x[wi + 1];
									posList3GeneratedSurface[posCount2++] = y[wi + 1];
									posList3GeneratedSurface[posCount2++] = upperValue;
									posList3GeneratedSurface[posCount2++] = x[wi];
									posList3GeneratedSurface[posCount2++] = y[wi];
									posList3GeneratedSurface[posCount2++] = upperValue;
									try
									{
										Polygon wallPolygon = geom.createLinearPolygon(posList3GeneratedSurface, 3);
										wallPolygon.setId(idMgr.generateUUID());
										surfaceMember.add(new SurfaceProperty("#" + wallPolygon.getId()));
										// 壁(wallPolygon)
										boundedBySurface.add(process05(CityGMLClass.BUILDING_WALL_SURFACE, wallPolygon));
									}
									catch (DimensionMismatchException e)
									{
										e.printStackTrace();
										return -1;
									}
								}
							}
						}
					}
					// 底面(底面の高さ)
					{
						// The ground uses the reversed outer ring and, below, the holes in their
						// original direction, so both are ordered opposite to the roof.
						Polyline3d outside = polygonOutsides[pi].createPolyline3d();
						// 屋根と逆向きにする
						outside.reverse();
						size = outside.size();
						x = outside.getX();
						y = outside.getY();
						// Lowerがz方向のLinerRingを作成
						posList3 = new double[size * 3];
						int posCount2 = 0;
						for (int i = 0; i < size; i++)
						{
							posList3[posCount2++] = x[i];
							posList3[posCount2++] = y[i];
							posList3[posCount2++] = lowerValue;
						}
						// 底面(polygonOutside)
						Polygon floorPolygon = geom.createLinearPolygon(posList3, 3);
						// 内殻の数
						int insideSize = polygonOutsides[pi].getInsideSize();
						if (insideSize > 0)
						{
							for (int ii = 0; ii < insideSize; ii++)
							{
								// 元の内殻の向きと同じ
								Polyline3d inside = polygonOutsides[pi].createInsidePolyline3d(ii);
								size = inside.size();
								x = inside.getX();
								y = inside.getY();
								// Lowerがz方向のLinerRingを作成
								posList3 = new double[size * 3];
								posCount2 = 0;
								for (int i2 = 0; i2 < size; i2++)
								{
									posList3[posCount2++] = x[i2];
									posList3[posCount2++] = y[i2];
									posList3[posCount2++] = lowerValue;
								}
								LinearRing linearRing = new LinearRing();
								linearRing.setPosList(geom.createDirectPositionList(posList3, 3));
								floorPolygon.addInterior(new Interior(linearRing));
							}
						}
						// Same id and reference scheme as the roof and walls.
						floorPolygon.setId(idMgr.generateUUID());
						surfaceMember.add(new SurfaceProperty("#" + floorPolygon.getId()));
						// 底面(floorPolygon)
						boundedBySurface.add(process05(CityGMLClass.BUILDING_GROUND_SURFACE, floorPolygon));
					}
				}
			}
			catch (DimensionMismatchException e)
			{
				// Also catches errors from createLinearPolygon for the roof and ground, returning
				// -1 like the wall cases.
				e.printStackTrace();
				return -1;
			}
			// boundedBy holds the typed surfaces that embed the polygons, and the LOD2 solid's
			// exterior lists "#id" references to those same polygons.
			building.setBoundedBySurface(boundedBySurface);
			CompositeSurface compositeSurface = new CompositeSurface();
			compositeSurface.setSurfaceMember(surfaceMember);
			Solid solid = new Solid();
			solid.setExterior(new SurfaceProperty(compositeSurface));
			building.setLod2Solid(new SolidProperty(solid));
			cityModel.addCityObjectMember(new CityObjectMember(building));
			buildingCount++;
		}
		// モデルの範囲は、加えた全部の建物の範囲
		if (buildingCount > 0) {
			// The extent is computed only when at least one building was added; with zero
			// buildings the model is written without boundedBy.
			cityModel.setBoundedBy(cityModel.calcBoundedBy(BoundingBoxOptions.defaults()));
		}
		return buildingCount;
	}
	/**
	 * Maps ground, roof and wall classes to their boundary surface types and wraps the polygon as
	 * the surface's LOD2 multi-surface; any other class logs an error and returns null.
	 */
	private BoundarySurfaceProperty process05(CityGMLClass classType, Polygon polygon)
	{
		AbstractBoundarySurface bs = null;
		switch (classType)
		{
			case BUILDING_GROUND_SURFACE:
				bs = new GroundSurface();
				break;
			case BUILDING_ROOF_SURFACE:
				bs = new RoofSurface();
				break;
			case BUILDING_WALL_SURFACE:
				bs = new WallSurface();
				break;
			default:
				ErrorLog.println("CityGmlFromShp0Action::process05 unknown type");
				break;
		}
		if (bs != null)
		{
			MultiSurface multiSurface = new MultiSurface(polygon);
			bs.setLod2MultiSurface(new MultiSurfaceProperty(multiSurface));
			return new BoundarySurfaceProperty(bs);
		}
		return null;
	}
	/**
	 * Writes one fixed sample building to saveFile: a 6 by 12 ground rectangle, walls up to z=6,
	 * gable walls at y=0 and y=12 peaking at (3, y, 9), and two roof planes meeting along the
	 * ridge x=3, z=9.
	 */
	private void processTest(File saveFile)
	{
		SimpleDateFormat fmt = new SimpleDateFormat("[HH:mm:ss] ");
		CityGMLContext ctx = CityGMLContext.getInstance();
		CityGMLBuilder builder;
		try
		{
			builder = ctx.createCityGMLBuilder();
		}
		catch (CityGMLBuilderException e)
		{
			e.printStackTrace();
			return;
		}
		GMLGeometryFactory geom = new GMLGeometryFactory();
		GMLIdManager idMgr = DefaultGMLIdManager.getInstance();
		// サンプルの建物を作成する
		Building building = new Building();
		Polygon polygon = null;
		Polygon polygon2 = null;
		Polygon polygon3 = null;
		Polygon polygon4 = null;
		Polygon polygon5 = null;
		Polygon polygon6 = null;
		Polygon polygon7 = null;
		try
		{
			polygon = geom.createLinearPolygon(new double[]
			{
					0, 0, 0, 0, 12, 0, 6, 12, 0, 6, 0, 0
			}, 3);
			polygon2 = geom.createLinearPolygon(new double[]
			{
					6, 0, 0, 6, 12, 0, 6, 12, 6, 6, 0, 6
			}, 3);
			polygon3 = geom.createLinearPolygon(new double[]
			{
					0, 0, 0, 0, 0, 6, 0, 12, 6, 0, 12, 0
			}, 3);
			polygon4 = geom.createLinearPolygon(new double[]
			{
					0, 0, 0, 6, 0, 0, 6, 0, 6, 3, 0, 9, 0, 0, 6
			}, 3);
			polygon5 = geom.createLinearPolygon(new double[]
			{
					6, 12, 0, 0, 12, 0, 0, 12, 6, 3, 12, 9, 6, 12, 6
			}, 3);
			polygon6 = geom.createLinearPolygon(new double[]
			{
					6, 0, 6, 6, 12, 6, 3, 12, 9, 3, 0, 9
			}, 3);
			polygon7 = geom.createLinearPolygon(new double[]
			{
					0, 0, 6, 3, 0, 9, 3, 12, 9, 0, 12, 6
			}, 3);
		}
		catch (DimensionMismatchException e)
		{
			e.printStackTrace();
			return;
		}
		// Ids are set after all seven polygons exist, because a single exception above returns
		// before any of them is used.
		polygon.setId(idMgr.generateUUID());
		polygon2.setId(idMgr.generateUUID());
		polygon3.setId(idMgr.generateUUID());
		polygon4.setId(idMgr.generateUUID());
		polygon5.setId(idMgr.generateUUID());
		polygon6.setId(idMgr.generateUUID());
		polygon7.setId(idMgr.generateUUID());
		List<SurfaceProperty> surfaceMember = new ArrayList<SurfaceProperty>();
		surfaceMember.add(new SurfaceProperty("#" + polygon.getId()));
		surfaceMember.add(new SurfaceProperty("#" + polygon2.getId()));
		surfaceMember.add(new SurfaceProperty("#" + polygon3.getId()));
		surfaceMember.add(new SurfaceProperty("#" + polygon4.getId()));
		surfaceMember.add(new SurfaceProperty("#" + polygon5.getId()));
		surfaceMember.add(new SurfaceProperty("#" + polygon6.getId()));
		surfaceMember.add(new SurfaceProperty("#" + polygon7.getId()));
		CompositeSurface compositeSurface = new CompositeSurface();
		compositeSurface.setSurfaceMember(surfaceMember);
		Solid solid = new Solid();
		solid.setExterior(new SurfaceProperty(compositeSurface));
		building.setLod2Solid(new SolidProperty(solid));
		List<BoundarySurfaceProperty> boundedBySurface = new ArrayList<BoundarySurfaceProperty>();
		boundedBySurface.add(createBoundarySurface(CityGMLClass.BUILDING_GROUND_SURFACE, polygon));
		boundedBySurface.add(createBoundarySurface(CityGMLClass.BUILDING_WALL_SURFACE, polygon2));
		boundedBySurface.add(createBoundarySurface(CityGMLClass.BUILDING_WALL_SURFACE, polygon3));
		boundedBySurface.add(createBoundarySurface(CityGMLClass.BUILDING_WALL_SURFACE, polygon4));
		boundedBySurface.add(createBoundarySurface(CityGMLClass.BUILDING_WALL_SURFACE, polygon5));
		boundedBySurface.add(createBoundarySurface(CityGMLClass.BUILDING_ROOF_SURFACE, polygon6));
		boundedBySurface.add(createBoundarySurface(CityGMLClass.BUILDING_ROOF_SURFACE, polygon7));
		building.setBoundedBySurface(boundedBySurface);
		CityModel cityModel = new CityModel();
		// Here the model extent is taken from the single building's own bounds before it is added,
		// unlike process04, which uses the whole model's bounds.
		cityModel.setBoundedBy(building.calcBoundedBy(BoundingBoxOptions.defaults()));
		cityModel.addCityObjectMember(new CityObjectMember(building));
		CityGMLOutputFactory out = builder.createCityGMLOutputFactory(CityGMLVersion.DEFAULT);
		CityGMLWriter writer;
		try
		{
			writer = out.createCityGMLWriter(saveFile, "UTF-8");
		}
		catch (CityGMLWriteException e)
		{
			e.printStackTrace();
			return;
		}
		// 名前空間
		writer.setPrefixes(CityGMLVersion.DEFAULT);
		// スキーマロケーション
		writer.setSchemaLocations(CityGMLVersion.DEFAULT);
		writer.setIndentString("  ");
		try
		{
			writer.write(cityModel);
		}
		catch (CityGMLWriteException e)
		{
			e.printStackTrace();
		}
		try
		{
			writer.close();
		}
		catch (CityGMLWriteException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Same mapping as process05, except that an unknown class returns null without logging.
	 */
	private BoundarySurfaceProperty createBoundarySurface(CityGMLClass classType, Polygon polygon)
	{
		AbstractBoundarySurface bs = null;
		switch (classType)
		{
			case BUILDING_GROUND_SURFACE:
				bs = new GroundSurface();
				break;
			case BUILDING_ROOF_SURFACE:
				bs = new RoofSurface();
				break;
			case BUILDING_WALL_SURFACE:
				bs = new WallSurface();
				break;
			default:
				break;
		}
		if (bs != null)
		{
			MultiSurface multiSurface = new MultiSurface(polygon);
			bs.setLod2MultiSurface(new MultiSurfaceProperty(multiSurface));
			return new BoundarySurfaceProperty(bs);
		}
		return null;
	}
}
