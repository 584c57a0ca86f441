/*
 * Converts SIMA common-format files to KML or KMZ, for one file or every file listed in a folder,
 * using options from a dialog that processDialog creates once and reuses. process01 resolves input
 * and output paths, and process02 reads one file, builds a document whose folder holds one
 * placemark, and saves it. Between those steps, process03 gathers the selected points, fields,
 * verticals and crosses into 2D or 3D point and polyline lists, which KMLSaveUtil adds to the
 * folder. Every helper reads its options from the dialog, so processDialog must run first.
 */
package ixdefen.main.kml;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;
import de.micromata.opengis.kml.v_2_2_0.Placemark;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.sim.SIMCross;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMFileUtil;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMReadUtil;
import ixdefen.file.sim.SIMVertical;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

public class KMLFromSim0Action extends WelraTroAction
{

	private static final long serialVersionUID = 1L;

	public final static String MENU_NAME = "SIMA共通フォーマットからKML・KMZ";

	private KMLFromSim0Dialog kmlFromSim0Dialog;

	/**
	 * コンストラクタ
	 */
	public KMLFromSim0Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, appMediator);
		// The license flag is stored after the super call rather than being passed to it.
		this.hasLicense = hasLicense;
	}

	@Override
	public boolean processDialog()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on the first call; later calls just
		// reinitialize it.
		if (this.kmlFromSim0Dialog == null) {
			this.kmlFromSim0Dialog = new KMLFromSim0Dialog(MENU_NAME, appMediator);
			this.kmlFromSim0Dialog.initialize();
			this.kmlFromSim0Dialog.pack();
			this.kmlFromSim0Dialog.setLocationToCenter(landFrame);
		} else {
			this.kmlFromSim0Dialog.initialize();
		}

		kmlFromSim0Dialog.setVisible(true);

		if (!kmlFromSim0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo ci, CheckInfo oi, Rect3d rect)
	{
		// The second CheckInfo is unused, and true is returned even when nothing was written.
		this.process01(ci, rect);
		return true;
	}

	private void process01(CheckInfo ci, Rect3d rect)
	{
		boolean isKmzOut = this.kmlFromSim0Dialog.isKmlOrKmzKmz();

		// ファイルかフォルダかどうかで換える。

		if (this.kmlFromSim0Dialog.isFileOrFolderFile() == false) {
			// フォルダモード
			String testPathFolder = this.kmlFromSim0Dialog.getOpenSim();

			// An empty folder path ends the run silently.
			if (testPathFolder == null || testPathFolder.length() == 0) {
				return; // 入力フォルダの指定なし
			}
			File inputFolder = new File(testPathFolder);
			if (inputFolder.exists() == false) {
				this.landReport.report(Reportable.WARNING, inputFolder.getAbsolutePath() + "がありません");
				return; // 入力フォルダなし
			}

			File listFiles[] = SIMFileUtil.listupSimFiles(inputFolder, this.landReport);
			if (listFiles == null) {
				return; // 指定フォルダ内にsimファイルなし
			}

			File outputFolder = null;
			testPathFolder = this.kmlFromSim0Dialog.getSaveKml();
			if (testPathFolder != null && testPathFolder.length() > 0) {
				outputFolder = new File(testPathFolder);
				if (outputFolder.exists() == false) {
					this.landReport.report(Reportable.WARNING, outputFolder.getAbsolutePath() + "がありません");
					return; // 出力フォルダなし
				}
			}

			// Progress runs over files, e.g. the third of eight files gives current index 2 and
			// the label "3 / 8 name".
			this.measureCountAll = listFiles.length;
			for (int i = 0; i < listFiles.length; i++) {

				this.measureCountCurrent = i;
				this.measureString1 = (i + 1) + " / " + listFiles.length + " " + listFiles[i].getName();

				String bodyName = StringUtil.getBodyName(listFiles[i].getName());
				File outputKmlFile;
				if (isKmzOut == true) {
					// A null outputFolder makes each output path relative to the working
					// directory.
					outputKmlFile = new File(outputFolder, bodyName + ".kmz");
				} else {
					outputKmlFile = new File(outputFolder, bodyName + ".kml");
				}
				this.process02(listFiles[i], isKmzOut, outputKmlFile, ci, rect);
			}
		} else { // ファイルモード
			String testPathFile = this.kmlFromSim0Dialog.getOpenSim(); // 入力ファイル

			if (testPathFile == null || testPathFile.length() == 0) {
				this.appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}

			File inputFile = new File(testPathFile);

			if (inputFile.exists() == false) {
				this.appMediator.showWarningDialog("ファイル[" + testPathFile + "]がありません");
				return;
			} else if (inputFile.isFile() == false) {
				this.appMediator.showWarningDialog("ファイル[" + testPathFile + "]はファイルではありません");
				return;
			}

			File outputFile = null; // 出力ファイル

			testPathFile = this.kmlFromSim0Dialog.getSaveKml();
			if (testPathFile != null && testPathFile.length() > 0) {
				// The matching extension is kept, ignoring case, and otherwise appended: "out"
				// becomes "out.kml" for KML output, and "out.kmz" becomes "out.kmz.kml".
				String ext = StringUtil.getExtension(testPathFile);
				if (isKmzOut == true) {
					if (ext == null || ext.compareToIgnoreCase("kmz") != 0) {
						testPathFile = testPathFile + ".kmz";
					}
				} else {
					if (ext == null || ext.compareToIgnoreCase("kml") != 0) {
						testPathFile = testPathFile + ".kml";
					}
				}
				outputFile = new File(testPathFile);
			}
			this.process02(inputFile, isKmzOut, outputFile, ci, rect);
		}
		return;
	}

	/**
	 * 個別の入力ファイルを処理する。
	 * @param inputFile SIMファイルを指定
	 * @param isKmzOut
	 * @param outputFile
	 * @param ci
	 * @param rect
	 */
	private void process02(File inputFile, boolean isKmzOut, File outputFile, CheckInfo ci, Rect3d rect)
	{
		SIMData simData = SIMReadUtil.readSimFile(inputFile, this.appMediator.getLandFrame(), this.landReport);
		// A null SIMData skips this file, so in folder mode the next file is processed.
		if (simData == null) {
			return;
		}

		// ＫＭＬの作成開始

		Kml mainKml = new Kml();
		Folder mainFolder = mainKml.createAndSetFolder();
		// The placemark is created before process03 runs and stays in the folder even if process03
		// adds nothing, so each saved document contains it.
		Placemark mainPlacemark = mainFolder.createAndAddPlacemark();

		this.process03(simData, mainFolder, mainPlacemark);

		// KMLまたはKMZファイルに保存。

		try {
			// Failures are printed and reported, and reportSave is not reached.
			if (isKmzOut == true) {
				mainKml.marshalAsKmz(outputFile.getAbsolutePath());
			} else {
				mainKml.marshal(outputFile);
			}
			this.landReport.reportSave(outputFile);
		} catch (Exception ex) {
			ex.printStackTrace();
			this.landReport.report(Reportable.WARNING, outputFile.getAbsolutePath() + "の保存に失敗しました: " + ex.getMessage());
		}
	}

	/**
	 * 指定のデータの点と線をフォルダに追加する
	 * @param simData
	 * @param mainFolder
	 * @param mainPlacemark 未使用
	 */
	private void process03(SIMData simData, Folder mainFolder, Placemark mainPlacemark)
	{

		// One 3D switch applies to the whole file; individual items can still fall back to 2D.
		boolean is3D = this.kmlFromSim0Dialog.isSimIs3D();
		// The 100000 values are only initial capacities, and the raw polyline lists hold whatever
		// the createPolyline methods return.
		ArrayList<Point2d> point2dList = new ArrayList<Point2d>(100000);
		ArrayList<Point3d> point3dList = new ArrayList<Point3d>(100000);
		ArrayList polyline2dList = new ArrayList(100000);
		ArrayList polyline3dList = new ArrayList(100000);

		// 点を入れる
		if (this.kmlFromSim0Dialog.isTargetPoint() == true) {
			SIMPoint simPointArray[] = simData.getSimPointArray();
			if (simPointArray != null) {
				for (int i = 0; i < simPointArray.length; i++) {
					double z = simPointArray[i].getCoordZ();
					// Points with Z at or below -999.0 go to the 2D list even in 3D mode, so one
					// file can fill both point lists.
					if (is3D == true && z > -999.0) {
						point3dList.add(new Point3d(simPointArray[i].getCoordX(), simPointArray[i].getCoordY(), simPointArray[i].getCoordZ()));
					} else {
						point2dList.add(new Point2d(simPointArray[i].getCoordX(), simPointArray[i].getCoordY()));
					}
				}
				// The count is the full array length, covering points from both lists.
				this.landReport.report(Reportable.REPORT, " 座標の数 = " + simPointArray.length);
			}
		}

		// 画地を入れる
		if (this.kmlFromSim0Dialog.isTargetField() == true) {
			SIMField simFieldArray[] = simData.getFieldArray();
			if (simFieldArray != null) {
				for (int i = 0; i < simFieldArray.length; i++) {
					// A field goes to the 3D list only when the dialog asks for 3D and the field
					// itself is 3D.
					if (is3D == true && simFieldArray[i].is3D() == true) {
						polyline3dList.add(simFieldArray[i].createPolyline3d());
					} else {
						polyline2dList.add(simFieldArray[i].createPolyline2d());
					}

				}
				this.landReport.report(Reportable.REPORT, " 画地の数 = " + simFieldArray.length);
			}
		}

		// 縦断を入れる ====================================

		if (this.kmlFromSim0Dialog.isTargetVertical() == true) {

			int verticalCount = 0;
			SIMVertical simVericalArray[] = simData.getSimVertical();
			if (simVericalArray != null) {
				for (int i = 0; i < simVericalArray.length; i++) {
					// Only verticals with world coordinates are added and counted, e.g. five
					// verticals of which three are world give a count of 3.
					if (simVericalArray[i].isCoordinateIsWorld()) {
						if (is3D == true) {
							polyline3dList.add(simVericalArray[i].createPolyline3d());
						} else {
							polyline2dList.add(simVericalArray[i].createPolyline2d());
						}
						verticalCount++;
					}
				}
				this.landReport.report(Reportable.REPORT, " 縦断の数 = " + verticalCount);
			}
		}

		// 横断を入れる ====================================

		if (this.kmlFromSim0Dialog.isTargetCross() == true) {

			SIMCross simCrossArray[] = simData.getSimCrossArray();
			if (simCrossArray != null) {
				int w = 0;
				for (int i = 0; i < simCrossArray.length; i++) {
					// Crosses follow the same world-coordinate filter and counting as verticals.
					if (simCrossArray[i].isCoordinateIsWorld()) {
						if (is3D == true) {
							polyline3dList.add(simCrossArray[i].createPolyline3d());
						} else {
							polyline2dList.add(simCrossArray[i].createPolyline2d());
						}
						w++;
					}
				}
				this.landReport.report(Reportable.REPORT, " 横断の数 = " + w);
			}
		}
		// With nothing collected no placemark is added, though process02 still saves the document.
		if (point2dList.isEmpty() == true && point3dList.isEmpty() == true && polyline2dList.isEmpty() == true && polyline3dList.isEmpty() == true) {
			return; // ポイント・ラインなし
		}

		String fileNameBody = StringUtil.getBodyName(simData.getFileName());
		// A null colour is passed on to KMLSaveUtil as it is.
		Color polylineColor = null;
		// The coordinate system number is taken from the dialog directly, with no XY or
		// latitude-longitude switch.
		int coordSystemNumberKml = this.kmlFromSim0Dialog.getCoordSystemNumber();
		KMLSaveUtil.addPlacemarkPointPolylineToFolder(fileNameBody, point2dList, point3dList, polyline2dList, polyline3dList, is3D, coordSystemNumberKml, polylineColor, mainFolder);

		return;
	}

}
