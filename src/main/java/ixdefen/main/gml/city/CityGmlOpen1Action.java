/*
 * Reads CityGML .gml files the user picks in a file chooser or drops on the window, and turns the
 * features of a fixed list of CityGML object types into JPGISData shown in the 2D and 3D views.
 * processDialog or processDialogForBatch must run first, since they lazily create the chooser and
 * its settings panel that every later step reads. process00 then runs runCheck, reportSettings,
 * processFiles, process05, process06, readFeatures and processFeature in that order. Features with
 * several surfaces or lines can be added to the CheckInfo checklist, and Z values can be replaced
 * for features whose is3d is not 1.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFileChooser;

import ixdefen.file.gml.GMLFileFilter;
import ixdefen.file.gml.city.CityGmlFeature;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.jpgis.JPGISAnnotation;
import ixdefen.file.jpgis.JPGISCodeTable;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.jpgis.JXSData;
import ixdefen.file.xml.XMLElementUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SheetUtil;
import ixdefen.util.SpacialRef;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.w3c.dom.Element;

public class CityGmlOpen1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME_0 = "開く CityGML(.gml)DM";
	public static final String MENU_NAME_1 = "開く CityGML(.gml)DM 1";
	public static final String MENU_NAME_2 = "開く CityGML(.gml)DM 2";
	public static final String MENU_NAME_3 = "開く CityGML(.gml)DM 3";
	private static final String FILE_EXTENSION_GML = "gml";

	/**
	 * Decimal places used when formatting area and length in checklist entries.
	 */
	private static final int DECIMAL_PLACE_3 = 3;
	/**
	 * Created together with cityGmlOpen1Panel in createFileChooser and null until then;
	 * processFiles reads the selected files from it.
	 */
	private JFileChooser jFileChooser;
	private CityGmlOpen1Panel cityGmlOpen1Panel;

	public CityGmlOpen1Action(String name, AppMediator appMediator) {
		super(name, appMediator);
	}

	private void processCheckLicense() {
	}

	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {

		processCheckLicense();

		createFileChooser(null);

		// Dropped files are preselected, and the dialog opens in the folder of the first one.
		if (dragAndDropInfo != null) {
			File[] selectedFile = dragAndDropInfo.getSelectedFile();
			if (selectedFile != null && selectedFile.length > 0) {
				jFileChooser.setCurrentDirectory(selectedFile[0].getParentFile());
				jFileChooser.setSelectedFiles(selectedFile);
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		int choice = jFileChooser.showOpenDialog(landFrame);

		if (choice != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		// Only the single selection is checked for null here; processFiles later reads the full
		// multi-selection from the chooser.
		File fileSave = jFileChooser.getSelectedFile();

		if (fileSave == null) {
			return false;
		}
		// ↑ファイルを開くを実行の場合のみ以下処理

		cityGmlOpen1Panel.updateIni(false, null);

		// Remembers the folder under this menu's own ID so the next dialog starts there.
		LastFolder.setFolderName(fileSave, getLastFolderID(), FILE_EXTENSION_GML);
		return true;
	}

	/**
	 * Shows no dialog; only ensures the chooser and panel exist and refreshes the panel's enabled
	 * state, so batch runs use the panel's current settings.
	 */
	public void processDialogForBatch(File currentDir, Reportable reportIF) {

		processCheckLicense();

		createFileChooser(currentDir);
		cityGmlOpen1Panel.updateEnabled();
	}

	/**
	 * Builds the chooser and panel only on the first call; currentDir only matters then, and later
	 * calls ignore it.
	 */
	private void createFileChooser(File currentDir) {
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");

			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			jFileChooser.setMultiSelectionEnabled(true);

			jFileChooser.setFileFilter(new GMLFileFilter());

			int lastFolderID = getLastFolderID();
			LastFolder.updateCurrentDirectory(jFileChooser, lastFolderID);

			String className = Util.getClassName();
			cityGmlOpen1Panel = new CityGmlOpen1Panel(menuName, className, currentDir, jFileChooser, appMediator);

			// On tablets the panel is wrapped in AccessoryPanelForTablet instead of being set
			// directly as the accessory.
			if (RunEnvironment.isTablet()) {
				AccessoryPanelForTablet accessory = new AccessoryPanelForTablet(jFileChooser, cityGmlOpen1Panel);
				jFileChooser.setAccessory(accessory);
			} else {
				jFileChooser.setAccessory(cityGmlOpen1Panel);
			}

			cityGmlOpen1Panel.initialize();
		}
	}

	/**
	 * Each of the four menu names gets its own last-folder ID, so every menu variant remembers its
	 * folder separately; an unknown name is logged and gets a shared fallback ID.
	 */
	private int getLastFolderID() {
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			return 970;

		} else if (menuName.compareTo(MENU_NAME_1) == 0) {
			return 971;

		} else if (menuName.compareTo(MENU_NAME_2) == 0) {
			return 972;

		} else if (menuName.compareTo(MENU_NAME_3) == 0) {
			return 973;

		}
		ErrorLog.println("CityGmlOpen1Action::getLastFolderID unknown");
		return 910;

	};

	/**
	 * Always returns true, even when no file was read or processing stopped on a warning.
	 */
	@Override
	public boolean process00(CheckInfo checkBldLeak, CheckInfo checkBldDupli, Rect3d sumBuildBoundBox) {

		runCheck(checkBldLeak, checkBldDupli, sumBuildBoundBox);

		return true;
	}

	private void runCheck(CheckInfo checkGroundLeak, CheckInfo checkGroundDupli, Rect3d totalBoundBox) {

		reportSettings(checkGroundLeak);

	}

	private void reportSettings(CheckInfo checkBldLeak) {
		boolean isReference = cityGmlOpen1Panel.isReferencePoint();
		landReport.report(Reportable.REPORT, "参照点を中心とする矩形 = " + isReference);

		// If the rectangle size is not positive or the point is missing, the method returns after
		// a warning and processFiles is never reached, so nothing is loaded. processFiles relies
		// on this check and does not test the point for null itself.
		if (isReference == true) {
			double rectSize = cityGmlOpen1Panel.getReferencePointSize();
			if (rectSize <= 0) {
				landReport.report(Reportable.WARNING, "ダイアログで参照点からの矩形のサイズが指定されていません");
				return;
			}
			landReport.report(Reportable.REPORT, "参照点を中心とする矩形の幅と高さ = " + rectSize);

			Point3d pnt = cityGmlOpen1Panel.getReferencePoint();
			if (pnt == null) {
				landReport.report(Reportable.WARNING, "ダイアログで参照点の座標がセットされていません");
				return;
			}
			// pnt.x,pnt.yは逆です。注意処理
			landReport.report(Reportable.REPORT, "参照点を中心とする矩形の中心 測量X = " + pnt.y);
			landReport.report(Reportable.REPORT, "参照点を中心とする矩形の中心 測量Y = " + pnt.x);
			landReport.report(Reportable.REPORT, "参照点を中心とする矩形の中心 標高Z = " + pnt.z);
		}

		// The same label is reported twice: first whether the override is on, then the Z value
		// that will replace the coordinates.
		boolean isIs3dFalse = cityGmlOpen1Panel.isIs3dNotTrue();
		landReport.report(Reportable.REPORT, "uro:is3d が 1  以外の場合の表示Z値 = " + isIs3dFalse);

		if (isIs3dFalse == true) {
			double setZ = cityGmlOpen1Panel.getIs3dFalse();
			landReport.report(Reportable.REPORT, "uro:is3d が 1  以外の場合の表示Z値 = " + setZ);
		}

		boolean isShowBox = cityGmlOpen1Panel.isShowBox();
		landReport.report(Reportable.REPORT, "データを囲む矩形を表示する = " + isShowBox);

		boolean isListupMultiPart = cityGmlOpen1Panel.isListupMultiPart();

		landReport.report(Reportable.REPORT, "ひとつの地物に複数面・線が記録されている場合、チェックリストにアップする = " + isListupMultiPart);

		boolean isListupFullCharInHankakuAnnotation = cityGmlOpen1Panel.isListupAnnotation();
		landReport.report(Reportable.REPORT,
				"注記(E7)から変換した地物について、全角の場合、「地物リスト」にリストアップする = " + isListupFullCharInHankakuAnnotation);

		processFiles(checkBldLeak);
	}

	private void processFiles(CheckInfo checkGroundLeak) {

		File[] selectedFiles = jFileChooser.getSelectedFiles();

		// The chooser allows directories, so the selection may contain them; a null result from
		// the helper ends processing without any report.
		File[] fileOpenGmls = FileFileUtil.listupFileWithExtension0(selectedFiles, FILE_EXTENSION_GML);
		if (fileOpenGmls == null) {
			return;
		}

		File[] fileOpenGmlsIntersect = fileOpenGmls;

		// 矩形と交差することによる絞り込み
		if (cityGmlOpen1Panel.isReferencePoint() == true) {
			double rectSize = cityGmlOpen1Panel.getReferencePointSize();
			Point3d pnt0 = cityGmlOpen1Panel.getReferencePoint();
			// A square of side rectSize centred on the point; for example, rectSize 1000 at x=100,
			// y=200 gives (-400, -300) to (600, 700). It uses pnt0.x and pnt0.y directly, while
			// reportSettings prints them swapped as survey X and Y.
			Rect2d rect0 = new Rect2d(pnt0.x - rectSize / 2, pnt0.y - rectSize / 2, pnt0.x + rectSize / 2,
					pnt0.y + rectSize / 2);

			ArrayList<File> arrayListFileOpenGml = new ArrayList<File>(fileOpenGmls.length);
			for (int i = 0; i < fileOpenGmls.length; i++) {
				String fileName = fileOpenGmls[i].getName();
				// The sheet range comes from the part of the name before the first underscore;
				// "abc_xyz.gml" gives "abc". An index of 0 (leading underscore) is rejected like a
				// missing one.
				int index = fileName.indexOf('_');
				if (index <= 0) {
					landReport.report(Reportable.WARNING,
							fileOpenGmls[i].getAbsolutePath() + " ファイル名から図郭の範囲で、ファイル名にアンダーバーがありません");
					continue;
				}
				fileName = fileName.substring(0, index);
				Rect2d rect1 = SheetUtil.getSheetRectMultiple(fileName);
				if (rect1 == null) {
					landReport.report(Reportable.WARNING,
							fileOpenGmls[i].getAbsolutePath() + " ファイル名から図郭の範囲が特定できません");
					continue;
				}

				boolean result = rect1.isIntersect(rect0);
				if (result == true) {
					arrayListFileOpenGml.add(fileOpenGmls[i]);
				}
			} // for
			if (arrayListFileOpenGml.isEmpty() == true) {
				landReport.report(Reportable.WARNING,
						"ダイアログで指定された矩形範囲と重なる.gmlがありません");
				return;
			}

			// Only files whose sheet rectangle intersects the square are kept; if none match,
			// loading stops after a warning.
			fileOpenGmlsIntersect = FileFileUtil.systemArraycopy(arrayListFileOpenGml);
		} // if(cityGmlOpen1Panel.isReferencePoint() == true){

		// 表示中の矩形情報の取得(保存した値は、後で使用)
		Rect3d totalBuildBoundBox = appMediator.getTotalDataBox();

		// measureCountAll, measureCountCurrent and measureString0 feed the inherited progress
		// display and are updated before each file is read.
		int nEnd = fileOpenGmlsIntersect.length;

		int countDrawing = 0;
		measureCountAll = nEnd;

		int i = 0;

		for (; i < nEnd; i++) {

			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + fileOpenGmlsIntersect.length + " " + fileOpenGmlsIntersect[i].getName();

			boolean result = process05(fileOpenGmlsIntersect[i], checkGroundLeak);
			if (result == true) {
				countDrawing++;
			}
			// Cancellation is checked after each file; returning here skips the view updates and
			// the final count report.
			if (measureCanceled == true) {
				return;
			}
			appMediator.showReportLastRow();

		}

		// Nothing was displayed before this load, so the 2D area is centred anew and the 3D
		// reference coordinate is moved to the scene centre.
		final boolean initCenter = totalBuildBoundBox == null;
		final boolean isUpdate2D = appMediator.update2DArea(initCenter);
		if (isUpdate2D == false) {
			appMediator.draw2D();
		}

		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null && initCenter == true) {
			Point3d pnt = trunkScene.getCenter();
			if (pnt != null) {
				appMediator.updateRefCoord(pnt, 0, 0);
			}
		}

		// Views 0 and 1 are checked for a 2D map panel, and the rest runs only if at least one
		// exists.
		int[] viewIDArray = new int[] { 0, 1 };
		boolean isExistMap2D = false;
		for (int ii = 0; ii < viewIDArray.length; ii++) {
			boolean is = appMediator.hasMap2DPanel(viewIDArray[ii]);
			if (is == true) {
				isExistMap2D = true;
				break;
			}
		}

		if (isExistMap2D == true) {
			JPGISData[] jpgisDataArray = appMediator.getJpgisDataArray();

			if (jpgisDataArray != null && jpgisDataArray.length > 0) {
				Rect2d sumRect2d = new Rect2d();
				// The union covers every JPGISData held by the mediator, including data loaded
				// earlier, not just the files from this run.
				for (int ii = 0; ii < jpgisDataArray.length; ii++) {
					Rect3d bbox = jpgisDataArray[ii].getBoundingBox();
					if (bbox != null) {
						sumRect2d.expand(bbox);
					}
				}
				if (sumRect2d.isValid() == true) {
					for (int ii = 0; ii < viewIDArray.length; ii++) {
						boolean is = appMediator.hasMap2DPanel(viewIDArray[ii]);
						if (is == true) {
							Point3d ref2D = appMediator.getReferencePoint(viewIDArray[ii]);
							// A view that already has a reference point keeps it; only views
							// without one are centred on the union rectangle.
							if (ref2D == null) {// 2Dの参照点を設定・中心にする
								double sumRectCenterX = (sumRect2d.minX + sumRect2d.maxX) / 2;
								double sumRectCenterY = (sumRect2d.minY + sumRect2d.maxY) / 2;
								Point3d pnt = new Point3d(sumRectCenterX, sumRectCenterY, -999d);
								appMediator.updateRefCoord(pnt, 0, viewIDArray[ii]);
							}
						}
					}
				}

				appMediator.updateDraw();// 最後にまとめて表示

				appMediator.draw2D();
			}
		}

		// The denominator is the number of .gml files before the rectangle filter; for example, 10
		// files with 3 intersecting and drawn reports 3 / 10.
		landReport.report(Reportable.REPORT, "リードし表示したファイル数 = " + Fmt.insertComma(countDrawing) + " / "
				+ Fmt.insertComma(fileOpenGmls.length));

	}// End processFiles()

	private boolean process05(File fileOpenGml, CheckInfo checkGroundLeak) {

		// A file the helper cannot turn into a CityGmlFile counts as not drawn.
		CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(fileOpenGml, 0, landReport);
		if (cityGmlFile == null) {
			return false;
		}

		boolean isReadEntity = false;
		isReadEntity = process06(fileOpenGml, cityGmlFile, checkGroundLeak);

		return isReadEntity;
	}

	private boolean process06(File fileOpenGml, CityGmlFile cityGmlFile, CheckInfo checkGroundLeak) {

		// Files whose coordinates are decimal latitude and longitude are skipped with a warning
		// and no features are read.
		final boolean isBL = cityGmlFile.isCoordBl();
		if (isBL == true) {
			landReport.report(Reportable.WARNING,
					fileOpenGml.getAbsolutePath() + " 座標は十進経緯度です");
			return false;
		}

		final int level = 4;
		String[] objectStringArray = { "Administration",
				"Annotation",
				"BreaklineRelief",
				"Bridge",
				"Building",
				"CityFurniture",
				"CityObjectGroup",
				"LandUse",
				"MassPointRelief",
				"OtherConstruction",
				"PlantCover",
				"Railway",
				"Road",
				"Track",
				"Tunnel",
				"Vegetation",
				"WaterBody",
		};

		ArrayList<Element> arrayListElement = new ArrayList<Element>();
		for (int i = 0; i < objectStringArray.length; i++) {
			// The same depth value is passed for every name, and elements are collected in array
			// order, so all Administration elements come before Annotation and so on.
			Element[] elementArray = cityGmlFile.getElementByLocalName(objectStringArray[i], level);
			if (elementArray != null) {
				for (int ii = 0; ii < elementArray.length; ii++) {
					arrayListElement.add(elementArray[ii]);
				}
			}
		}

		// A file with none of the listed object types is only logged through Chk, not reported to
		// the user.
		if (arrayListElement.isEmpty() == true) {
			Chk.wrt("CityGmlOpen1Action::process05 arrayListElement is empty for fileOpenGml = "
					+ fileOpenGml.getAbsolutePath());
			return false;
		}

		Element[] elementArray = XMLElementUtil.systemArraycopy(arrayListElement);

		boolean isReadEntity = readFeatures(fileOpenGml, cityGmlFile, elementArray, checkGroundLeak);
		return isReadEntity;
	}

	private boolean readFeatures(File fileOpenGml, CityGmlFile cityGmlFile, Element[] elementArray,
			CheckInfo checkGroundLeak) {

		// Each file gets its own JPGISData, with a fresh code table and SpacialRef and no JXS
		// schema or polygon map.
		JXSData jxsData = null;
		JPGISCodeTable jpgisCodeTable = new JPGISCodeTable();
		HashMap polygonForNgBox = null;

		SpacialRef spacialRef = new SpacialRef();

		JPGISData jpgisData = new JPGISData(fileOpenGml.getAbsolutePath(),
				fileOpenGml.getName(), jxsData, jpgisCodeTable, polygonForNgBox, spacialRef);

		boolean isRead = false;
		for (int i = 0; i < elementArray.length; i++) {
			boolean is = processFeature(fileOpenGml, cityGmlFile, elementArray[i], jpgisData, checkGroundLeak);
			if (is == true) {
				isRead = true;
			}
		}

		// Data is handed to JPGISReadAction.process5 for display only when at least one feature
		// produced geometry.
		if (isRead) {
			boolean showCDomain = true;
			boolean showBox = cityGmlOpen1Panel.isShowBox();
			JPGISReadAction.process5(jpgisData, showBox, showCDomain, appMediator);
		}

		// Only annotations with non-empty text that StringUtil.isFullString accepts are added to
		// the mediator, together with the file name and the annotation itself.
		if (cityGmlOpen1Panel.isListupAnnotation() == true) {
			JPGISAnnotation[] jpgisAnnotationArray = jpgisData.getAnnotationArray();
			if (jpgisAnnotationArray != null) {
				for (int i = 0; i < jpgisAnnotationArray.length; i++) {
					String annotationName = jpgisAnnotationArray[i].getAnnotationString();
					if (annotationName != null && annotationName.length() > 0) {
						boolean isHankakuAlphabetAnnotation = StringUtil.isFullString(annotationName);
						if (isHankakuAlphabetAnnotation == true) {// 全角の注記のみ
							Point3d pnt = jpgisAnnotationArray[i].createReferPoint();
							appMediator.addAnnotation(pnt, annotationName, fileOpenGml.getName(), 0, jpgisAnnotationArray[i]);
						}
					}
				} // for
			} // if

		}

		return isRead;
	}

	private boolean processFeature(File fileOpenGml, CityGmlFile cityGmlFile, Element element, JPGISData jpgisData,
			CheckInfo checkGroundLeak) {

		// ---FEATURE---
		String ftCode = XMLUtil.getLocalName(element);

		String name = ftCode;
		String id = element.getAttribute("gml:id");
		String srcID = element.getAttribute("uuid");
		JPGISFeature feature = new JPGISFeature(ftCode, name, id, srcID, jpgisData);
		JXSData jxsData = null;
		HashMap fixIDHashMap = null;

		feature.setJpgisAttribute0(element, jxsData, fixIDHashMap, false);
		feature.setElementInfo(element, jxsData, fixIDHashMap, null, false);

		// ---GEOM---
		CityGmlFeature cityGmlFeature = new CityGmlFeature(element);

		String[] cityGmlFilterStringArray = { "breaklines", "lod0anchorPoint", "lod0Geometry", "lod0MultiCurve",
				"lod0Network", "lod0RoofEdge", "lod1MultiSurface", "ReliefFeature", "reliefPoints",
				"ridgeOrValleyLines",
		};

		String targetChild = null;
		HashMap attributeHashMap = null;
		ArrayList internalRingArray = null;

		double z_01234z = 0d;

		boolean within10mAdjustZ = false;

		// uro:is3d が 1 以外の地物はZ値をダイアログの値に置き換える
		if (cityGmlOpen1Panel.isIs3dNotTrue() == true) {
			within10mAdjustZ = true;
			Element element00 = XMLUtil.searchFirstElementNest(element, "is3d");
			if (element00 != null) {
				String str00 = XMLUtil.getTextString(element00);
				if (str00 != null && str00.compareToIgnoreCase("1") == 0) {
					within10mAdjustZ = false;
				}
			}

			if (within10mAdjustZ == true) {
				z_01234z = cityGmlOpen1Panel.getIs3dFalse();
			}
		}

		ArrayList arrayListGeom = new ArrayList();

		// isLine starts true and becomes false as soon as any polygon outline is found, so a
		// feature with both polygons and lines yields one curve marked as not a line.
		boolean isLine = true;

		PolygonOutside[] polygonOutsideArray = cityGmlFeature.getPolygonOutside(cityGmlFilterStringArray, targetChild, false,
				0, attributeHashMap, internalRingArray);

		if (polygonOutsideArray != null) {
			for (int i = 0; i < polygonOutsideArray.length; i++) {

				// getPolyline3dAll returns all rings of each polygon, and they all join the same
				// geometry list.
				Polyline3d[] polyline3dArray = polygonOutsideArray[i].getPolyline3dAll();
				if (within10mAdjustZ == true) {
					Polyline3dUtil.setZ(polyline3dArray, z_01234z);
				}
				isLine = false;

				for (int ii = 0; ii < polyline3dArray.length; ii++) {
					arrayListGeom.add(polyline3dArray[ii]);
				}
			}
		}

		Polyline3s[] polyline3sArray = cityGmlFeature.getPolyline3s(cityGmlFilterStringArray, false, 0);
		if (polyline3sArray != null) {
			if (within10mAdjustZ == true) {
				Polyline3sUtil.setZ(polyline3sArray, z_01234z);
			}
			for (int i = 0; i < polyline3sArray.length; i++) {
				arrayListGeom.add(polyline3sArray[i]);
			}
		}

		if (arrayListGeom.isEmpty() == false) {
			// Polygon rings and lines are merged into a single JPGISCurve, so a feature never
			// receives more than one curve.
			Polyline3d[] polyline3dArray = Polyline3dUtil.systemArraycopy(arrayListGeom);
			JPGISCurve jpgisCurve = new JPGISCurve(isLine, polyline3dArray, true, false, feature);
			feature.addGeom(jpgisCurve);

			// 複数の面・線をもつ地物をチェックリストに挙げる
			if (polyline3dArray.length >= 2 && cityGmlOpen1Panel.isListupMultiPart() == true) {
				consecutiveChecked++;

				String filePlustName = fileOpenGml.getName() + " " + name;
				String filePlusId = filePlustName + " " + id;

				for (int i = 0; i < polyline3dArray.length; i++) {
					int size = polyline3dArray[i].size();
					boolean isClosed = polyline3dArray[i].isClosed();

					String str = " 頂点数 = " + size;
					if (isClosed == true) {
						// Closed parts show their 2D area in square metres and open parts their 2D
						// length in metres, both to three decimal places.
						str += " 閉じている 面積 " + Fmt.fmt(polyline3dArray[i].getArea2D(), DECIMAL_PLACE_3) + "㎡";
					} else {
						str += " 開いている 長さ " + Fmt.fmt(polyline3dArray[i].getLength2D(), DECIMAL_PLACE_3) + "m";
					}

					// The checklist receives a clone of the part plus its first point.
					Polyline3d listBoundPolyline = (Polyline3d) polyline3dArray[i].clone();
					Point3d pt = polyline3dArray[i].getFirstPoint();
					checkGroundLeak.addInfo(consecutiveChecked,
							" " + (i + 1) + " / " + polyline3dArray.length + " " + filePlusId + str, jpgisCurve, pt,
							listBoundPolyline);
				}

			}
		}

		// --------------------------------------------------
		Point3s[] pointArray = cityGmlFeature.getPoint3s(cityGmlFilterStringArray, false, 0);
		if (pointArray != null) {
			String label = null;
			// Features whose code contains "Annotation" take their first nested label. If there is
			// still no label, a label nested inside DmAnnotation is tried.
			if (ftCode.indexOf("Annotation") >= 0) {
				Element element00 = XMLUtil.searchFirstElementNest(element, "label");
				if (element00 != null) {
					label = XMLUtil.getTextString(element00);
				}
			}
			if (label == null) {
				Element element00 = XMLUtil.searchFirstElementNest(element, "DmAnnotation");
				if (element00 != null) {
					Element element01 = XMLUtil.searchFirstElementNest(element00, "label");
					if (element01 != null) {
						label = XMLUtil.getTextString(element01);
					}
				}
			}

			final String annotationId = ftCode;
			final double direction = 0d;
			final boolean isReferer = true;
			final boolean isShiftOn = false;
			// With a non-empty label, each point becomes an annotation with direction 0; otherwise
			// each becomes a plain point. In both cases the Z override applies per point.
			if (label != null && label.length() > 0) {
				for (int i = 0; i < pointArray.length; i++) {
					double thisZ = within10mAdjustZ == false ? pointArray[i].z : z_01234z;
					JPGISAnnotation jpgisAnnotation = new JPGISAnnotation(pointArray[i].x, pointArray[i].y, thisZ, direction,
							label, annotationId, null, isReferer, isShiftOn, feature);
					feature.addGeom(jpgisAnnotation);
				}
			} else {
				for (int i = 0; i < pointArray.length; i++) {
					double thisZ = within10mAdjustZ == false ? pointArray[i].z : z_01234z;
					JPGISPoint jpgisPoint = new JPGISPoint(pointArray[i].x, pointArray[i].y, thisZ, isReferer, isShiftOn, feature);
					feature.addGeom(jpgisPoint);
				}
			}
		}

		// A feature without live geometry is reported and left out of jpgisData. The returned flag
		// decides whether readFeatures displays the file.
		if (feature.hasAliveGeom() == false) {
			Chk.wrt("CityGmlOpen1Action::process07 not geometry fileOpenGml = " + fileOpenGml.getName() + " id = " + id);

			String errorMsg = " ";
			errorMsg += fileOpenGml.getAbsolutePath();
			errorMsg += " id = " + id;
			errorMsg += " 図形(幾何オブジェクト)が特定できません";
			landReport.report(Reportable.ATTENTION, errorMsg);

			return false;
		} else {

			jpgisData.addFeature(feature);
			return true;
		}
	}

}
