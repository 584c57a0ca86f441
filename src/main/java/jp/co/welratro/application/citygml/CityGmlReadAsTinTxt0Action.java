/*
 * Reads the CityGML files picked in a file dialog, turns the building surfaces in each file into
 * TIN triangle points, and adds one TIN scene per file to the 3D view and the data tree.
 * processDialog must run first, because it creates the chooser and accessory panel that later
 * steps read for the selected files, coordinate system and listing options. For each file,
 * process10 streams the features and hands each Building to process11. process11 picks the
 * geometry to use and passes its rings to process12, which lists outlines in the CheckInfo and
 * adds triangles to one list per file; process20 then tiles that list and registers the scene. The
 * inherited counters consecutiveChecked and measure* are shared state that these methods update
 * along the way.
 */
package jp.co.welratro.application.citygml;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import ixdefen.file.gml.GMLFileFilter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;

import org.citygml4j.CityGMLContext;
import org.citygml4j.builder.jaxb.CityGMLBuilder;
import org.citygml4j.builder.jaxb.CityGMLBuilderException;
import org.citygml4j.model.citygml.CityGML;
import org.citygml4j.model.citygml.CityGMLClass;
import org.citygml4j.model.citygml.building.AbstractBoundarySurface;
import org.citygml4j.model.citygml.building.BoundarySurfaceProperty;
import org.citygml4j.model.citygml.building.Building;
import org.citygml4j.model.citygml.building.BuildingPart;
import org.citygml4j.model.citygml.building.BuildingPartProperty;
import org.citygml4j.model.citygml.core.AbstractCityObject;
import org.citygml4j.model.citygml.core.CityModel;
import org.citygml4j.model.citygml.core.CityObjectMember;
import org.citygml4j.model.gml.feature.BoundingShape;
import org.citygml4j.model.gml.geometry.AbstractGeometry;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurface;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurfaceProperty;
import org.citygml4j.model.gml.geometry.complexes.CompositeSurface;
import org.citygml4j.model.gml.geometry.primitives.AbstractRing;
import org.citygml4j.model.gml.geometry.primitives.AbstractRingProperty;
import org.citygml4j.model.gml.geometry.primitives.AbstractSurface;
import org.citygml4j.model.gml.geometry.primitives.DirectPosition;
import org.citygml4j.model.gml.geometry.primitives.Envelope;
import org.citygml4j.model.gml.geometry.primitives.Exterior;
import org.citygml4j.model.gml.geometry.primitives.LinearRing;
import org.citygml4j.model.gml.geometry.primitives.OrientableSurface;
import org.citygml4j.model.gml.geometry.primitives.Polygon;
import org.citygml4j.model.gml.geometry.primitives.Solid;
import org.citygml4j.model.gml.geometry.primitives.SolidProperty;
import org.citygml4j.model.gml.geometry.primitives.SurfaceProperty;
import org.citygml4j.xml.io.CityGMLInputFactory;
import org.citygml4j.xml.io.reader.CityGMLReadException;
import org.citygml4j.xml.io.reader.CityGMLReader;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * CityGML読込み
 * <p>
 * ※.gmlファイルを指定する。
 * <p>
 * ※面を読み込む。
 * <p>
 * ※TIN（三角網）を作成する。
 */
public class CityGmlReadAsTinTxt0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private final static String MENU_NAME = "開く TIN(.gml) CityGML";
	/** 座標データ種類 20=TIN */
	private final static int TIN_SOURCE_ID = 20;
	/**
	 * Created lazily on the first processDialog call and then reused, so process01 reads the
	 * selection from the most recent dialog.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Accessory panel that supplies the coordinate system and the exterior/interior listing flags;
	 * it stays null until processDialog has run, so process10 and process12 depend on that call
	 * order.
	 */
	private CityGmlReadAsTinTxt0Panel cityGmlReadAsTinTxt0Panel;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator AppMediator
	 */
	public CityGmlReadAsTinTxt0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ファイル選択ダイアログの処理
	 *
	 * @return ファイルを選択した場合 true
	 */
	@Override
	public boolean processDialog() {
		// 計測初期化
		super.measureInitialize();

		// The dialog is built only once, so its folder, filter and accessory state carry over
		// between invocations.
		if (jFileChooser == null) {
			// ファイル選択ダイアログを作成
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName);
			// カレントディレクトリの設定
			LastFolder.updateCurrentDirectory(jFileChooser, 970);

			// アクセサリパネルの設定
			cityGmlReadAsTinTxt0Panel = new CityGmlReadAsTinTxt0Panel(menuName, jFileChooser, appMediator);
			cityGmlReadAsTinTxt0Panel.initialize();
			jFileChooser.setAccessory(cityGmlReadAsTinTxt0Panel);

			// ファイルフィルターの設定
			jFileChooser.setFileFilter(new GMLFileFilter());
			// マルチセレクションイネーブルの設定
			jFileChooser.setMultiSelectionEnabled(true);
		}
		cityGmlReadAsTinTxt0Panel.updateEnabled(); // パネルの表示更新
		LandFrame landFrame = appMediator.getLandFrame();
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
			// キャンセルの場合、処理を終了する。
			return false;
		}
		File file = jFileChooser.getSelectedFile();
		// A null single selection is treated as nothing chosen, even after the user approved the
		// dialog.
		if (file == null) {
			return false;
		}
		// The panel can still reject the run after approval; in that case neither updateIni nor
		// the folder update happens.
		if (!cityGmlReadAsTinTxt0Panel.checkValid(menuName, appMediator)) {
			return false;
		}
		cityGmlReadAsTinTxt0Panel.updateIni(false, null);

		// カレントフォルダ更新
		LastFolder.setFolderName(file, 970, "gml");

		return true;
	}

	/**
	 * 処理
	 *
	 * @param arrayListPL3d_All 最初から表示されている全ての線 (CheckInfo)
	 * @param arrayListPL3d_SourceGml GML源線 (CheckInfo)
	 * @param rect3d 範囲
	 * @return 常に true
	 */
	@Override
	public boolean process00(CheckInfo arrayListPL3d_All, CheckInfo arrayListPL3d_SourceGml, Rect3d rect3d) {

		// The result of process01 is not checked; process00 reports true whether or not any file
		// produced a TIN.
		process01(arrayListPL3d_All, arrayListPL3d_SourceGml, rect3d);

		return true;
	}

	/**
	 * 処理
	 *
	 * @param arrayListPL3d_All 最初から表示されている全ての線 (CheckInfo)
	 * @param arrayListPL3d_SourceGml GML源線 (CheckInfo)
	 * @param rect3d 範囲
	 */
	public void process01(CheckInfo arrayListPL3d_All, CheckInfo arrayListPL3d_SourceGml, Rect3d rect3d) {

		// 選択ファイル取得
		File[] aFile = jFileChooser.getSelectedFiles();
		// Guards against a missing selection array; an empty array just skips the loop.
		if (aFile == null) {
			return;
		}

		// 読み込みファイルごとの繰返し
		for (int ii = 0; ii < aFile.length; ii++) {
			// 計測文字列の設定
			measureString0 = (ii + 1) + " / " + aFile.length + " リード " + aFile[ii].getName();
			// 連番
			consecutiveChecked = 0;
			// Both counters restart for every file, so the numbers that process12 assigns to
			// listed outlines start again at 1 in each file.
			consecutiveConfirm = 0;
			// TriPointのリスト
			ArrayList arrayListTriPoint = new ArrayList<TriPoint>(1000000);

			// .gml の読み込み処理
			// (主処理　GMLを読み取り、arrayListTriPointを作成する)
			process10(aFile[ii], arrayListTriPoint, arrayListPL3d_All, arrayListPL3d_SourceGml, rect3d);
			// A file with no buildings, or whose polygons all failed triangulation, adds no scene
			// at all.
			if (!arrayListTriPoint.isEmpty()) {
				// 配列にしなおす
				TriPoint[] aryTriPoint = TriPointUtil.systemArraycopy(arrayListTriPoint);
				// TIN追加処理
				// (主処理　TINtileにTriPointを登録し、TINSceneを作成する。シーントリーにTINSceneを登録する)
				process20(aFile[ii], aryTriPoint);
			}
		}
	}

	/**
	 * .gml の読み込み処理
	 *
	 * @param file ファイル
	 * @param arrayListTriPoint TriPointのリスト
	 * @param arrayListPL3d_All 最初から表示されている全ての線 (CheckInfo)
	 * @param arrayListPL3d_SourceGml GML源線 (CheckInfo)
	 * @param rect3d 範囲
	 */
	public void process10(File file, ArrayList arrayListTriPoint, CheckInfo arrayListPL3d_All, CheckInfo arrayListPL3d_SourceGml, Rect3d rect3d) {

		// 測地系を読み取る
		int iCoordSystem = cityGmlReadAsTinTxt0Panel.getCoordSystemNumber();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("[HH:mm:ss] ");

		CityGMLContext ctx = CityGMLContext.getInstance();
		CityGMLBuilder builder;
		try {
			builder = ctx.createCityGMLBuilder();
			CityGMLInputFactory in = builder.createCityGMLInputFactory();
			// Features are read one at a time in a stream, and only CITY_MODEL features are
			// handled.
			CityGMLReader reader = in.createCityGMLReader(file);

			// ビルディング数
			int iBuildingCount = 0;

			while (reader.hasNext()) {

				CityGML feature = reader.nextFeature();

				// CityGMLClassで実体クラスを判定する
				if (feature.getCityGMLClass() == CityGMLClass.CITY_MODEL) {
					CityModel model = (CityModel) feature;
					// 範囲取得
					BoundingShape boundingShape = model.getBoundedBy();
					if (boundingShape != null) {
						Envelope env = boundingShape.getEnvelope();
						if (env != null) {
							DirectPosition lowerCorner = env.getLowerCorner();
							DirectPosition upperCorner = env.getUpperCorner();
							if ((lowerCorner != null) && (upperCorner != null)) {
								// 各点の座標のリスト
								List<Double> listLowerCorner = lowerCorner.getValue();
								List<Double> listUpperCorner = upperCorner.getValue();
								// 次元数
								int iSizeDimension = listLowerCorner.size();
								Double d0 = listLowerCorner.get(0);
								Double d1 = listLowerCorner.get(1);
								Double d2 = (iSizeDimension > 2) ? listLowerCorner.get(2) : null;
								Double d3 = listUpperCorner.get(0);
								Double d4 = listUpperCorner.get(1);
								Double d5 = (iSizeDimension > 2) ? listUpperCorner.get(2) : null;
								// 範囲取得 (1番目と2番目の座標を入れ替える)
								Rect3d rect3_area_chk = new Rect3d(d1.doubleValue(), d0.doubleValue(), (d2 != null) ? d2.doubleValue() : -999.0D, d4.doubleValue(), d3.doubleValue(), (d5 != null) ? d5.doubleValue() : -999.0D);
								Chk.wrt("CityGmlReadAsTinTxt0Action::process10 rect3d = " + rect3_area_chk.toString());
								// The check uses only the X/Y extent. A false result sets the
								// coordinate system to 0, and a true result keeps the panel's
								// choice; with no envelope the panel's choice also stands.
								boolean bDLC = DecimalLatitudeAndLongitude.mayBeBl(rect3_area_chk.minX, rect3_area_chk.minY, rect3_area_chk.maxX, rect3_area_chk.maxY);

								if (bDLC == false) {
									iCoordSystem = 0; // 測地系不明
								}
							}
						}
					}

					// CityObjectMember の取得して線データを読み取る
					measureCountAll = model.getCityObjectMember().size();
					// Starts at -1 so that the first increment shows 0, which makes the progress
					// text a zero-based index.
					measureCountCurrent = -1;
					for (CityObjectMember cityObjectMember : model.getCityObjectMember()) {
						measureCountCurrent++;
						measureString1 = Fmt.insertComma(measureCountCurrent) + " / " + Fmt.insertComma(measureCountAll);
						AbstractCityObject abstractCityObject = cityObjectMember.getCityObject();
						// Only BUILDING members are converted and counted; other city objects
						// advance the progress count but are otherwise ignored.
						if (abstractCityObject.getCityGMLClass() == CityGMLClass.BUILDING) {
							Building building = (Building) abstractCityObject;
							process11(file, iCoordSystem, building, arrayListTriPoint, arrayListPL3d_All, arrayListPL3d_SourceGml);

							// ビルディング数
							iBuildingCount++;
						}
					}
				}
			}
			reader.close();

			// 読み込んだことを記録する。
			landReport.reportOpen(file, "BUILDINGの数=" + Fmt.insertComma(iBuildingCount));

		} catch (CityGMLBuilderException e) {
			e.printStackTrace();
		} catch (CityGMLReadException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 建築物1件のポリゴンからTriPointを作成する
	 */
	private void process11(File file, int iCoordSystem, Building building, ArrayList arrayListTriPoint, CheckInfo arrayListPL3d_All, CheckInfo arrayListPL3d_SourceGml) {
		// ID取得
		String strID = building.getId();

		// Set as soon as any polygon is handed to process12, even if process12 then finds no
		// exterior ring. Once set, the later fallback stages are skipped.
		boolean bSucces = false;
		List<BuildingPartProperty> listBuildingParts = building.getConsistsOfBuildingPart();
		if ((listBuildingParts != null) && (listBuildingParts.size() > 0)) {
			for (int ii = 0, iSize = listBuildingParts.size(); ii < iSize; ii++) {
				BuildingPart buildingPart = listBuildingParts.get(ii).getBuildingPart();
				List<BoundarySurfaceProperty> listBoundarySurfaceProperty = buildingPart.getBoundedBySurface();
				if (listBoundarySurfaceProperty != null) {
					for (int i2 = 0, iSize2 = listBoundarySurfaceProperty.size(); i2 < iSize2; i2++) {
						BoundarySurfaceProperty boundarySurfaceProperty = listBoundarySurfaceProperty.get(i2);
						AbstractBoundarySurface boundarySurface = boundarySurfaceProperty.getBoundarySurface();
						// This building-part path uses only LOD2 surfaces; boundary surfaces
						// without LOD2 are skipped here.
						MultiSurfaceProperty lod2MultiSurfaceProperty = boundarySurface.getLod2MultiSurface();
						if (lod2MultiSurfaceProperty == null) {
							continue;
						}
						MultiSurface multiSurface = lod2MultiSurfaceProperty.getGeometry();
						List<SurfaceProperty> listSurfaceProperty = multiSurface.getSurfaceMember();
						for (int i3 = 0, iSize3 = listSurfaceProperty.size(); i3 < iSize3; i3++) {
							SurfaceProperty sp = listSurfaceProperty.get(i3);
							AbstractSurface as = sp.getGeometry();
							// Only members that are an OrientableSurface wrapping a Polygon are
							// used here, and only their exterior ring is read; interiors are
							// passed as null.
							if (as instanceof OrientableSurface) {
								OrientableSurface os = (OrientableSurface) as;
								AbstractSurface surface = os.getBaseSurface().getGeometry();
								if (surface instanceof Polygon) {
									Polygon polygon = (Polygon) surface;
									ArrayList arrayListPolyline3d_Exterior = new ArrayList();
									AbstractRingProperty abstractRingProperty = polygon.getExterior();
									if (abstractRingProperty instanceof Exterior) {
										Exterior exterior = (Exterior) abstractRingProperty;
										AbstractRing abstractRing = exterior.getRing();
										if (abstractRing instanceof LinearRing) {
											LinearRing linearRing = (LinearRing) abstractRing;
											Polyline3d polyline3d = CityGmlReadUtil.createPolyline3d(linearRing, iCoordSystem, landReport);
											if (polyline3d != null) {
												arrayListPolyline3d_Exterior.add(polyline3d);
											}
										}
									}
									process12(file, arrayListPolyline3d_Exterior, null, arrayListTriPoint, "ConsistsOfBuildingPart", arrayListPL3d_All, arrayListPL3d_SourceGml);
									bSucces = true;
								}
							}
						}
					}
				}
			}
		}
		// Building parts take priority: when any part polygon was processed, the building's own
		// boundary surfaces and LOD0/LOD1 geometry are not read.
		if (bSucces == true) {
			return;
		}
		List<BoundarySurfaceProperty> listBoundarySurfaceProperty = building.getBoundedBySurface();
		if ((listBoundarySurfaceProperty != null) && (listBoundarySurfaceProperty.size() > 0)) {
			for (int i2 = 0, iSize2 = listBoundarySurfaceProperty.size(); i2 < iSize2; i2++) {
				Object object0 = listBoundarySurfaceProperty.get(i2);
				// An unexpected element type stops this whole building, not just this surface.
				if (!(object0 instanceof BoundarySurfaceProperty)) {
					ErrorLog.println("CityGmlReadAsTinTxt0Action::process11 not yet object0 = " + object0.toString());
					return;
				}
				BoundarySurfaceProperty boundarySurfaceProperty = (BoundarySurfaceProperty) object0;
				AbstractBoundarySurface abstractBoundarySurface = boundarySurfaceProperty.getBoundarySurface();
				// The level of detail is chosen in order LOD2, then LOD3, then LOD4; the first
				// non-null one is used.
				MultiSurfaceProperty multiSurfaceProperty = null;
				if (multiSurfaceProperty == null) {
					multiSurfaceProperty = abstractBoundarySurface.getLod2MultiSurface();
				}
				if (multiSurfaceProperty == null) {
					multiSurfaceProperty = abstractBoundarySurface.getLod3MultiSurface();
				}
				if (multiSurfaceProperty == null) {
					multiSurfaceProperty = abstractBoundarySurface.getLod4MultiSurface();
				}

				if (multiSurfaceProperty != null) {
					List<SurfaceProperty> listSurfaceProperty = multiSurfaceProperty.getGeometry().getSurfaceMember();
					for (int i3 = 0, iSize3 = listSurfaceProperty.size(); i3 < iSize3; i3++) {
						SurfaceProperty sp = listSurfaceProperty.get(i3);
						AbstractSurface as = sp.getGeometry();
						// Unlike the building-part path, only plain Polygon members are accepted
						// here, and their interior rings are read as holes.
						if (as instanceof Polygon) {
							Polygon polygon = (Polygon) as;
							ArrayList arrayListPolyline3d_Exterior = new ArrayList();
							AbstractRingProperty abstractRingProperty = polygon.getExterior();
							Chk.wrt("CityGmlReadAsTinTxt0Action::process11 abstractRingProperty = " + abstractRingProperty.toString());
							if (abstractRingProperty instanceof Exterior) {
								Exterior exterior = (Exterior) abstractRingProperty;
								AbstractRing abstractRing = exterior.getRing();
								Chk.wrt("CityGmlReadAsTinTxt0Action::process11 abstractRing1 = " + abstractRing.toString());
								if (abstractRing instanceof LinearRing) {
									LinearRing linearRing = (LinearRing) abstractRing;
									Polyline3d polyline3d = CityGmlReadUtil.createPolyline3d(linearRing, iCoordSystem, landReport);
									if (polyline3d != null) {
										arrayListPolyline3d_Exterior.add(polyline3d);
									}
								}
							}
							// Each interior ring that converts to a Polyline3d is passed to
							// process12 as a hole of this polygon.
							ArrayList arrayListPolyline3d_Interior = new ArrayList();
							List<AbstractRingProperty> listInterior = polygon.getInterior();
							if ((listInterior != null) && (listInterior.size() > 0)) {
								Chk.wrt("CityGmlReadAsTinTxt0Action::process11 interior list size = " + listInterior.size());
								for (int i = 0; i < listInterior.size(); i++) {
									AbstractRing abstractRing = listInterior.get(i).getRing();
									Chk.wrt("CityGmlReadAsTinTxt0Action::process11 interior abstractRing1 = " + abstractRing.toString());
									if (abstractRing instanceof LinearRing) {
										LinearRing linearRing = (LinearRing) abstractRing;
										Polyline3d polyline3d = CityGmlReadUtil.createPolyline3d(linearRing, iCoordSystem, landReport);
										if (polyline3d != null) {
											arrayListPolyline3d_Interior.add(polyline3d);
										}
									}
								}
							}
							process12(file, arrayListPolyline3d_Exterior, arrayListPolyline3d_Interior, arrayListTriPoint, "BoundedBySurface", arrayListPL3d_All, arrayListPL3d_SourceGml);
							bSucces = true;
						}
					}
				}
			}
		}
		// From here on, LOD0 roof edge, LOD0 footprint and LOD1 solid are not alternatives; each
		// one that is present is processed.
		if (bSucces == true) {
			return;
		}
		// The same two lists are passed to every remaining conversion and process12 call in this
		// method.
		ArrayList arrayListPolyline3d_Exterior = new ArrayList();
		ArrayList arrayListPolyline3d_Interior = new ArrayList();
		MultiSurfaceProperty multiSurfaceProperty = building.getLod0RoofEdge();
		if ((multiSurfaceProperty != null)
				&& (CityGmlReadUtil.createPolyline3dFromMultiSurfaceProperty(multiSurfaceProperty, arrayListPolyline3d_Exterior, arrayListPolyline3d_Interior, iCoordSystem, landReport) > 0)) {
			// Roof-edge rings are reversed before triangulation; footprint and solid rings are
			// passed in the order they were converted.
			Polyline3dUtil.reverse(arrayListPolyline3d_Exterior);
			Polyline3dUtil.reverse(arrayListPolyline3d_Interior);
			process12(file, arrayListPolyline3d_Exterior, arrayListPolyline3d_Interior, arrayListTriPoint, "Lod0RoofEdge", arrayListPL3d_All, arrayListPL3d_SourceGml);
		}

		multiSurfaceProperty = building.getLod0FootPrint();
		if ((multiSurfaceProperty != null)
				&& (CityGmlReadUtil.createPolyline3dFromMultiSurfaceProperty(multiSurfaceProperty, arrayListPolyline3d_Exterior, arrayListPolyline3d_Interior, iCoordSystem, landReport) > 0)) {
			process12(file, arrayListPolyline3d_Exterior, arrayListPolyline3d_Interior, arrayListTriPoint, "Lod0FootPrint", arrayListPL3d_All, arrayListPL3d_SourceGml);
		}

		SolidProperty solidProperty = building.getLod1Solid();
		if (solidProperty == null) {
			return;
		}

		AbstractGeometry abstractGeometry = solidProperty.getSolid();
		if (!(abstractGeometry instanceof Solid)) {
			return;
		}
		Solid solid = (Solid) abstractGeometry;
		AbstractSurface abstractSurface = solid.getExterior().getGeometry();
		// Only a solid whose exterior is a CompositeSurface is used; any other exterior ends the
		// method.
		if ((abstractSurface == null) || (!(abstractSurface instanceof CompositeSurface))) {
			return;
		}

		CompositeSurface compositeSurface = (CompositeSurface) abstractSurface;
		List<SurfaceProperty> listSurfaceProperty = compositeSurface.getSurfaceMember();
		for (int ii = 0, iSize = listSurfaceProperty.size(); ii < iSize; ii++) {
			Object objectSurfaceProperty = listSurfaceProperty.get(ii);
			if (!(objectSurfaceProperty instanceof SurfaceProperty)) {
				continue;
			}
			SurfaceProperty surfaceProperty = (SurfaceProperty) objectSurfaceProperty;
			// A positive count from the conversion means at least one ring was produced; faces
			// with none are skipped.
			boolean bValid = CityGmlReadUtil.createPolyline3dFromSurfaceProperty(surfaceProperty, arrayListPolyline3d_Exterior, arrayListPolyline3d_Interior, iCoordSystem, landReport) > 0;
			if (bValid == false) {
				continue;
			}
			process12(file, arrayListPolyline3d_Exterior, arrayListPolyline3d_Interior, arrayListTriPoint, "Lod1Solid", arrayListPL3d_All, arrayListPL3d_SourceGml);
		}
	}

	/**
	 * ポリゴンを1つ作成する共通処理
	 */
	private void process12(File file, ArrayList arrayListPolyline3d_Exterior, ArrayList arrayListPolyline3d_Interior, ArrayList arrayListTriPoint, String strTypeTag,
			CheckInfo arrayListPL3d_All, CheckInfo arrayListPL3d_SourceGml) {
		// 線リストがない場合
		if (arrayListPolyline3d_Exterior.isEmpty()) {
			Chk.wrt("CityGmlReadAsTinTxt0Action::process12 arrayListExterior is empty");
			return;
		}
		// 配列にしなおす
		Polyline3d[] aryExterior = Polyline3dUtil.systemArraycopy(arrayListPolyline3d_Exterior);
		Polyline3d[] aryInterior = Polyline3dUtil.systemArraycopy(arrayListPolyline3d_Interior);

		// 外周を登録したかどうかのフラグ
		boolean bPolygon = false;
		// 外周をリストアップする場合
		if ((aryExterior != null) && (cityGmlReadAsTinTxt0Panel.isListupExterior() == true)) {
			for (int ii = 0; ii < aryExterior.length; ii++) {
				// clone
				Polyline3d polyline3d_SourceGml = (Polyline3d) aryExterior[ii].clone();
				Point3d point3d_keyPoint = polyline3d_SourceGml.getFirstPoint();
				// 連番
				consecutiveChecked++;
				// checkinfo 更新
				String strInfo = file.getName() + " " + strTypeTag + " ポリゴン(外周) 頂点数=" + polyline3d_SourceGml.size();
				arrayListPL3d_All.addInfo(consecutiveChecked, strInfo, polyline3d_SourceGml, point3d_keyPoint, polyline3d_SourceGml);
				bPolygon = true;
			}
		}
		// 内周をリストアップする場合
		if ((aryInterior != null) && (cityGmlReadAsTinTxt0Panel.isListupInterior() == true)) {
			for (int ii = 0; ii < aryInterior.length; ii++) {
				// clone
				Polyline3d polyline3d_SourceGml = (Polyline3d) aryInterior[ii].clone();
				Point3d point3d_keyPoint = polyline3d_SourceGml.getFirstPoint();
				// 連番
				if (!bPolygon) {
					consecutiveChecked++;
				}
				// checkinfo 更新
				String strInfo = file.getName() + " " + strTypeTag + " ポリゴン(内周) 頂点数=" + polyline3d_SourceGml.size();
				arrayListPL3d_All.addInfo(consecutiveChecked, strInfo, polyline3d_SourceGml, point3d_keyPoint, polyline3d_SourceGml);
			}
		}

		// TIN (縦断用) 作成
		TriPoint[] aryTriPoint = TINUtil.createVerticalTriPoint(aryExterior, aryInterior);

		// TINの作成に失敗した場合
		if (aryTriPoint == null) {
			return;
		}

		// TriPointのリストに追加
		for (int ii = 0; ii < aryTriPoint.length; ii++) {
			// Triangles are appended to the per-file list; process01 triangulates nothing itself
			// and only converts this list to an array.
			arrayListTriPoint.add(aryTriPoint[ii]);
		}
	}

	/**
	 * TINSceneを追加する
	 *
	 * @param file ファイル
	 * @param aTriPoint TriPoint[]
	 */
	private void process20(File file, TriPoint[] aTriPoint) {
		// TrunkScene取得
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Without a TrunkScene the triangles of this file are dropped and nothing is registered.
		if (trunkScene == null) {
			return;
		}
		// TinTile作成
		TriPointTile tinTile = TriPointTileUtil.createTriPointTile(aTriPoint);

		// 範囲を追加する
		trunkScene.addMapRectangle((Rect3d) tinTile.getRect3d().clone(), false);
		// offset座標
		Vector3d vector3d_offset = appMediator.getOffsetVector();
		// TINScene
		TINScene tinScene = new TINScene();
		// Tile indexes 0 through 35 are each tried; null or empty lists are skipped, so a file may
		// fill only some of them.
		for (int ii = 0; ii < 36; ii++) {
			// 取得
			ArrayList arrayListTriPoint_ii = tinTile.getTriPointList(ii);
			if (arrayListTriPoint_ii == null) {
				continue;
			}
			if (arrayListTriPoint_ii.size() == 0) {
				continue;
			}
			// 追加
			tinScene.addTriPoint(arrayListTriPoint_ii, ii, 0, vector3d_offset);
		}
		// TINSceneを可視化する
		tinScene.setVisible(true);
		// ピック可能にする
		tinScene.setPickable(true);
		// BranchGroupをコンパイルする
		tinScene.getSceneGroup().compile();
		// trunkScene に追加する
		trunkScene.addTinGroup(tinScene.getSceneGroup());
		// TINScene の Z オフセットコード取得
		int iOffsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());

		// TINMediatorへ追加する
		TINMediator tinMediator = new TINMediator(tinTile, tinScene, TIN_SOURCE_ID, file.getName(), file, appMediator);
		appMediator.addTinMediator(0, tinMediator);

		// ツリーオペレーショントリーへ追加する
		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(0, tinMediator.createOperatoinTree(0, dataManager.getDefaultTreeModel(), iOffsetCode, false));
	}
}
