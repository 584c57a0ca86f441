/*
 * Builds four DXF files from digital map data read from one folder: roads, administrative
 * boundaries, rivers and coastline, and public facility and place names. Features are draped onto
 * TIN triangle meshes read from `.txt` files in a second folder. `actionPerformed` checks the
 * three dialog folders, then a worker thread runs process0, process1 and process2. process2 reads
 * the map sheets once and passes each TIN file to process3, which builds a tile and calls process4
 * for every sheet. The tile's 3D polylines reach `addPolyline`, which writes them to the shared
 * `currentDxfData` under `currentLayer`; process4 must set both before each `processTo3DMulti`
 * call.
 */
package ixdefen.main.slm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.slm.SLMAdministration;
import ixdefen.file.slm.SLMCoastline;
import ixdefen.file.slm.SLMData;
import ixdefen.file.slm.SLMPlaceName;
import ixdefen.file.slm.SLMPublicFacility;
import ixdefen.file.slm.SLMRiver;
import ixdefen.file.slm.SLMRoad;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.SLMReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
*  [数値地図2500(空間データ基盤)]から図郭別DXFファイル作成
*/
public class SLM2DXFAction extends MeasurableAction implements PolylineProcessable {

	/**
	 * Used as the action label, the dialog title and the prefix of the start and end report lines.
	 */
	private static final String MENU_NAME = "数値地図2500(空間データ基盤)から図郭別DXFファイル作成";

	/**
	 * Base names of the four output files. createDxfData also compares them to decide which layers
	 * a new DXFData gets.
	 */
	private static final String FILE_NAME_ROAD = "道路";
	private static final String FILE_NAME_ADMINISTRATION = "行政界";
	private static final String FILE_NAME_RIVER = "河川・海岸線";
	private static final String FILE_NAME_NAME = "公共施設・地名";
	
	private static final String LAYER_ADMINISTRATION = "行政界";
	private static final String LAYER_PUBLIC_FACILITY = "公共施設";

	private static final String LAYER_COASTLINE = "海岸線";
	private static final String LAYER_NAME_NAMED_RIVER = "主要河川";
	private static final String LAYER_NAME_KANOUGAWA = "狩野川";

	private static final String LAYER_ROAD_NATIONAL_IN = "一般国道直轄管理区間";
	private static final String LAYER_ROAD_NATIONAL_OUT = "一般国道直轄管理区間外";
	private static final String LAYER_ROAD_TOLL_ROAD = "有料道路";
	private static final String LAYER_ROAD_IC_PA = "ＩＣとＰＡ";

	/**
	 * Text heights for name labels: facility kind 81 gets 13, every other facility and every place
	 * name gets 10.
	 */
	private static final double TEXT_HEIGHT_10 = 10;
	private static final double TEXT_HEIGHT_13 = 13;

	private AppMediator appMediator;
	/**
	 * Built on the first action and reused afterwards; `initialize` runs again on each later
	 * action so the dialog starts fresh.
	 */
	private SLM2DXFDialog slm2dxfDialog;


	/**
	 * Counts labels placed on a position already used in the same process4 call. It is reset at
	 * the start of process2 and again for each TIN file in process3, then reported at the end of
	 * process2.
	 */
	private int countDuplicate;

	/**
	 * Road names of kinds 15 and 16, and river names, that produced at least one draped polyline.
	 * process1 writes them out in sorted order through `Chk.wrt`.
	 */
	private HashSet hashSetRoad15 = new HashSet(100);
	private HashSet hashSetRoad16 = new HashSet(100);
	private HashSet hashSetRiver = new HashSet(100);

	//for PolylineProcessable
	private DXFData currentDxfData;
	/**
	 * Target file and layer for `addPolyline`. process4 sets them before each feature group is
	 * draped, and process2 clears `currentDxfData` when it finishes.
	 */
	private String currentLayer;

	/**
	*  constructor
	*/
	public SLM2DXFAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		// Called before the dialog is shown, so every run starts with fresh progress state.
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();
		if (slm2dxfDialog == null) {
			slm2dxfDialog = new SLM2DXFDialog(MENU_NAME, appMediator);
			slm2dxfDialog.initialize();
			slm2dxfDialog.pack();
			slm2dxfDialog.setLocationToCenter(landFrame);
		} else {
			slm2dxfDialog.initialize();
		}
		slm2dxfDialog.show();
		// Cancelling the dialog ends the action here, before any report panel or folder check.
		if (!slm2dxfDialog.isOK()) {return;}
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		
		String folderOpenSlm = slm2dxfDialog.getFolderOpenSlm();
		// The TIN folder and the output folder below get the same chain of checks: a non-empty
		// path, an existing file and a directory. The two input folders must also list at least
		// one entry.
		if ((folderOpenSlm == null) || (folderOpenSlm.length() == 0)) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		} 
		File folderSlm = new File(folderOpenSlm);
		if (!folderSlm.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderOpenSlm + "]がありません");
			return;
		}
		if (!folderSlm.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderOpenSlm + "]はフォルダではありません");
			return;
		}
		// `listFiles` returns null when the directory cannot be read, so null and an empty array
		// both stop the action.
		File[] files = folderSlm.listFiles();
		if ((files == null) || (files.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" + folderOpenSlm + "]にファイルがありません");
			return;
		}

		String folderOpenTin = slm2dxfDialog.getFolderOpenTin();
		if ((folderOpenTin == null) || (folderOpenTin.length() == 0)) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File folderTin = new File(folderOpenTin);
		if (!folderTin.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderOpenTin + "]がありません");
			return;
		}
		if (!folderTin.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderOpenTin + "]はフォルダではありません");
			return;
		}
		files = folderTin.listFiles();
		if ((files == null) || (files.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" + folderOpenTin + "]にファイルがありません");
			return;
		}

		String folderSaveDxf = slm2dxfDialog.getFolderSaveDxf();
		if ((folderSaveDxf == null) || (folderSaveDxf.length() == 0)) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File folderDxf = new File(folderSaveDxf);
		if (!folderDxf.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderSaveDxf + "]がありません");
			return;
		}
		if (!folderDxf.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderSaveDxf + "]はフォルダではありません");
			return;
		}
		// Returns at once, leaving the long conversion off the event thread.
		spawn();
	}

	private void spawn() {
		Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};
		// A plain thread; the progress monitor in process0 shows its progress.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	private void process0() {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor0 = landFrame.getCursor();
		// The previous cursor is saved so the finally block can restore it after every outcome,
		// including errors.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
			process1();
		} catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			landFrame.setCursor(cursor0);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			appMediator.showReportLastRow();
			// Set in every outcome, whether the run finishes, is cancelled or fails.
			measureProcessDone = true;
		}
	}

	private void process1() {
		LandReport landReport = appMediator.getLandReport();
		Performance performance = new Performance();
		// One collects checked items and the other confirm items. The checked list panel opens
		// only when the first is non-empty.
		CheckInfo checkInfo = new CheckInfo(100);
		CheckInfo confirmInfo = new CheckInfo(100);
		process2(checkInfo, confirmInfo);
		// Reached on cancel too, so the timing, the check lists and the redraw still run after a
		// cancelled conversion.
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理がキャンセルされました");
		}
		performance.report(landReport);
		appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);
		if (checkInfo.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}
		appMediator.updateDraw();
		if (!hashSetRoad15.isEmpty()) {
			Object[] objarray = hashSetRoad15.toArray();
			Arrays.sort(objarray);
			for (int ii = 0; ii < objarray.length; ii++) {
				Chk.wrt("SLM2DXFAction::process1 road 15 ii=" + ii + " " + objarray[ii]);
			}
		}
		if (!hashSetRoad16.isEmpty()) {
			Object[] objarray = hashSetRoad16.toArray();
			Arrays.sort(objarray);
			for (int ii = 0; ii < objarray.length; ii++) {
				Chk.wrt("SLM2DXFAction::process1 road 16 ii=" + ii + " " + objarray[ii]);
			}
		}
		if (!hashSetRiver.isEmpty()) {
			Object[] objarray = hashSetRiver.toArray();
			Arrays.sort(objarray);
			for (int ii = 0; ii < objarray.length; ii++) {
				Chk.wrt("SLM2DXFAction::process1 river ii=" + ii + " " + objarray[ii]);
			}
		}
	}

	
	private void process2(CheckInfo checkInfo, CheckInfo confirmInfo) {
		LandReport landReport = appMediator.getLandReport();
		// Reading the sheets comes first; if nothing was read, the method returns before any
		// output file is created.
		SLMData[] slmDataArray = readSlm25000(slm2dxfDialog.getCoordNumber());
		if (slmDataArray == null) {return;}
		if (measureCanceled) {return;}
		String folderSaveDxf = slm2dxfDialog.getFolderSaveDxf();
		File fileDxfRoad = new File(folderSaveDxf, FILE_NAME_ROAD + ".dxf");
		File fileDxfAdministration = new File(folderSaveDxf, FILE_NAME_ADMINISTRATION + ".dxf");
		File fileDxfRiver = new File(folderSaveDxf, FILE_NAME_RIVER + ".dxf");
		File fileDxfName = new File(folderSaveDxf, FILE_NAME_NAME + ".dxf");

		DXFData dxfDataRoad = createDxfData(fileDxfRoad, FILE_NAME_ROAD);
		DXFData dxfDataAdministration = createDxfData(fileDxfAdministration, FILE_NAME_ADMINISTRATION);
		DXFData dxfDataRiver = createDxfData(fileDxfRiver, FILE_NAME_RIVER);
		DXFData dxfDataName = createDxfData(fileDxfName, FILE_NAME_NAME);

		String folderOpenTin = slm2dxfDialog.getFolderOpenTin();
		File folderTin = new File(folderOpenTin);
		// Every entry in the TIN folder counts toward progress, but only `.txt` files are
		// processed. For example, with 4 entries of which 1 is not `.txt`, progress shows 4 steps
		// and 3 tiles are draped.
		File[] txtFiles = folderTin.listFiles();

		countDuplicate = 0;
		measureCountAll = txtFiles.length;
		for (int i = 0; i < txtFiles.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + "/" + txtFiles.length + " " + txtFiles[i].getName();
			if (StringUtil.isSameExtension(txtFiles[i].getName(), "txt")) {
				process3(
					slmDataArray,
					txtFiles[i],
					dxfDataRoad, 
					dxfDataAdministration,
					dxfDataRiver,
					dxfDataName,
					checkInfo,
					confirmInfo);
			}
			if (measureCanceled) {return;}
		}
		// This report uses `countDuplicate` as left by the last TIN file processed, since process3
		// resets it for each file.
		if (countDuplicate > 0) {
			landReport.report(Reportable.REPORT, fileDxfName.getAbsolutePath() +
						" 同じ座標のテキストの数=" + countDuplicate);
		}
		// Coastlines are added after all tiles, flat and undraped, so they appear even where no
		// TIN covers them.
		addCoastline(slmDataArray, dxfDataRiver);
				
		// A file is written only if its DXFData holds entities, so a category with nothing on any
		// tile leaves no file behind.
		if (dxfDataRoad.countEntity(false) > 0) {
			saveDxfFile(dxfDataRoad, fileDxfRoad.getAbsolutePath());
		}
		if (dxfDataAdministration.countEntity(false) > 0) {
			saveDxfFile(dxfDataAdministration, fileDxfAdministration.getAbsolutePath());
		}
		if (dxfDataRiver.countEntity(false) > 0) {
			saveDxfFile(dxfDataRiver, fileDxfRiver.getAbsolutePath());
		}
		if (dxfDataName.countEntity(false) > 0) {
			saveDxfFile(dxfDataName, fileDxfName.getAbsolutePath());
		}
		currentDxfData = null;
	}



	private void process3(
				SLMData[] slmDataArray,
				File file, 
				DXFData dxfDataRoad , 
				DXFData dxfDataAdministration, 
				DXFData dxfDataRiver,
				DXFData dxfDataName,
				CheckInfo checkInfo,
				CheckInfo confirmInfo) {
		LandReport landReport = appMediator.getLandReport();
		TINTxtReader tinTxtReader = new TINTxtReader();
		// A file that cannot be read is skipped, and the loop in process2 moves on to the next
		// file.
		if (!tinTxtReader.readTxtFile(
					file.getAbsolutePath(), true, landReport)) {return;}
		int processCount = tinTxtReader.getCount();
		if (processCount <= 0) {
			landReport.report(Reportable.WARNING,
						file.getAbsolutePath() + "には三角ポリゴンがありません");
			return;
		}
		TriPointTile triPointTile = tinTxtReader.createTriPointTile();
		Rect3d rect3d = new Rect3d();
		triPointTile.getRect3d(rect3d);

		if (measureCanceled) {return;}
		// Registers this action as the tile's polyline destination, so `processTo3DMulti` in
		// process4 delivers polylines to `addPolyline`. The registration is removed again once all
		// sheets are done.
		triPointTile.set3DPolylineDestination(this);
		countDuplicate = 0;
		// Every map sheet is tried against this tile. Features with no point on the tile add
		// nothing.
		for (int i = 0; i < slmDataArray.length; i++) {
			process4(
				slmDataArray[i], 
				triPointTile,
				dxfDataRoad, 
				dxfDataAdministration,
				dxfDataRiver,
				dxfDataName,
				checkInfo,
				confirmInfo);
			if (measureCanceled) {return;}
		}
		triPointTile.set3DPolylineDestination(null);
	}



	/**
	*  公共施設・地名,行政界,道路,河川にTIN上の標高を付けてDXFに追加
	*/
	private int process4(
			SLMData slmData,
			TriPointTile triPointTile,
			DXFData dxfDataRoad, 
			DXFData dxfDataAdministration,
			DXFData dxfDataRiver,
			DXFData dxfDataName,
			CheckInfo checkInfo,
			CheckInfo confirmInfo) {
		// A single point is reused for every label: x and y come from the feature, and z is filled
		// by `getElevationOnTin`. A label is added only when that call returns true.
		Point3d point3d = new Point3d();
		int processCount = 0;

		ArrayList arrayListPoint2d = new ArrayList(100);
		SLMPublicFacility[] slmPublicFacilityArray = slmData.getArrayPublicFacility();
		if (slmPublicFacilityArray != null) {
			for (int i = 0; i < slmPublicFacilityArray.length; i++) {
				point3d.x = slmPublicFacilityArray[i].getCoordX();
				point3d.y = slmPublicFacilityArray[i].getCoordY();
				if (!triPointTile.getElevationOnTin(point3d)) {continue;}
				int mkind = slmPublicFacilityArray[i].getKind();
				double textHeight;
				// Kind 81 labels are drawn larger. The layer name is the kind number as text,
				// which matches the layers "81" to "93" created in createDxfData.
				if (mkind == 81) {
					textHeight = TEXT_HEIGHT_13;
				} else {
					textHeight = TEXT_HEIGHT_10;
				}
				dxfDataName.addText(
							slmPublicFacilityArray[i].getName(),
							"STANDARD",
							point3d.x,
							point3d.y,
							point3d.z,
							textHeight,
							textHeight,
							0,
							false,
							Integer.toString(mkind),
							256);
				processCount++;
				// A linear scan over positions already labelled in this call; facilities and place
				// names share one list. The first label at a point is recorded and later ones are
				// counted. For example, three labels on one point add 2 to `countDuplicate`.
				boolean isDuplicate = false;
				for (int ii = 0, size = arrayListPoint2d.size(); ii < size; ii++) {
					Point2d point2d = (Point2d)arrayListPoint2d.get(ii);
					if (Geom2d.isSame(point3d.x, point3d.y, point2d.x, point2d.y)) {
						isDuplicate = true;
						break;
					}
				}
				if (isDuplicate) {
					countDuplicate++;
				} else {
					arrayListPoint2d.add(new Point2d(point3d.x, point3d.y));
				}
			}
		}
		SLMPlaceName[] slmPlaceNameArray = slmData.getArrayPlaceName();
		if (slmPlaceNameArray != null) {
			for (int i = 0; i < slmPlaceNameArray.length; i++) {
				point3d.x = slmPlaceNameArray[i].getCoordX();
				point3d.y = slmPlaceNameArray[i].getCoordY();
				if (!triPointTile.getElevationOnTin(point3d)) {continue;}
				int mkind = slmPlaceNameArray[i].getKind();
				dxfDataName.addText(
							slmPlaceNameArray[i].getName(),
							"STANDARD",
							point3d.x,
							point3d.y,
							point3d.z,
							TEXT_HEIGHT_10,
							TEXT_HEIGHT_10,
							0,
							false,
							Integer.toString(mkind),
							256);
				processCount++;
				boolean isDuplicate = false;
				for (int ii = 0, size = arrayListPoint2d.size(); ii < size; ii++) {
					Point2d point2d = (Point2d)arrayListPoint2d.get(ii);
					if (Geom2d.isSame(point3d.x, point3d.y, point2d.x, point2d.y)) {
						isDuplicate = true;
						break;
					}
				}
				if (isDuplicate) {
					countDuplicate++;
				} else {
					arrayListPoint2d.add(new Point2d(point3d.x, point3d.y));
				}
			}
		}
		SLMAdministration[] slmAdministrationArray = slmData.getArrayAdministration();
		if (slmAdministrationArray != null) {
			// Both shared fields must be set before `processTo3DMulti`, because the polylines it
			// produces are written through them in `addPolyline`.
			currentDxfData = dxfDataAdministration;
			currentLayer = LAYER_ADMINISTRATION;
			for (int i = 0; i < slmAdministrationArray.length; i++) {
				processCount += triPointTile.processTo3DMulti(
							slmAdministrationArray[i].size(),
							slmAdministrationArray[i].getX(),
							slmAdministrationArray[i].getY(),
							null);
			}
		}
		SLMRoad[] slmRoadArray = slmData.getArrayRoad();
		if (slmRoadArray != null) {
			currentDxfData = dxfDataRoad;
			for (int i = 0; i < slmRoadArray.length; i++) {
				int mkind = slmRoadArray[i].getKind();
				// Only road kinds 15 and 16 are draped; roads of any other kind are skipped
				// without a report.
				switch (mkind) {
				case 15:
				case 16:
					String roadName = slmRoadArray[i].getName();
					// The layer defaults to the kind's own name and is then overridden for listed
					// road names. For example, a kind 15 road named "国道1号線" goes to "一般国道直轄管理区間",
					// and "伊豆長岡ＩＣ" goes to "ＩＣとＰＡ". Two listed names keep the default layer but
					// still count as known.
					currentLayer = SLMRoad.getKindString(mkind);
					boolean knownRoadName = true;
					if (roadName != null) {
						if (roadName.compareTo("伊豆スカイライン") == 0) {
							currentLayer = LAYER_ROAD_TOLL_ROAD;
						} else if (roadName.compareTo("伊豆中央道") == 0) {
							currentLayer = LAYER_ROAD_TOLL_ROAD;
						} else if (roadName.compareTo("伊豆長岡ＩＣ") == 0) {
							currentLayer = LAYER_ROAD_IC_PA;
						} else if (roadName.compareTo("修善寺道路") == 0) {
							currentLayer = LAYER_ROAD_TOLL_ROAD;
						} else if (roadName.compareTo("修善寺ＩＣ") == 0) {
							currentLayer = LAYER_ROAD_IC_PA;
						} else if (roadName.compareTo("国道135号線") == 0) {
							currentLayer = LAYER_ROAD_NATIONAL_OUT;
						} else if (roadName.compareTo("国道136号線") == 0) {
							currentLayer = LAYER_ROAD_NATIONAL_OUT;
						} else if (roadName.compareTo("国道1号線") == 0) {
							currentLayer = LAYER_ROAD_NATIONAL_IN;
						} else if (roadName.compareTo("国道246号線") == 0) {
							currentLayer = LAYER_ROAD_NATIONAL_IN;
						} else if (roadName.compareTo("国道414号線") == 0) {
							currentLayer = LAYER_ROAD_NATIONAL_OUT;
						} else if (roadName.compareTo("大仁中央ＩＣ") == 0) {
							currentLayer = LAYER_ROAD_IC_PA;
						} else if (roadName.compareTo("大仁南ＩＣ") == 0) {
							currentLayer = LAYER_ROAD_IC_PA;
						} else if (roadName.compareTo("富士見パークウェイ") == 0) {
						} else if (roadName.compareTo("愛鷹ＰＡ") == 0) {
							currentLayer = LAYER_ROAD_IC_PA;
						} else if (roadName.compareTo("沼津ＩＣ") == 0) {
							currentLayer = LAYER_ROAD_IC_PA;
						} else if (roadName.compareTo("熊坂ＩＣ") == 0) {
							currentLayer = LAYER_ROAD_IC_PA;
						} else if (roadName.compareTo("芦の湖スカイライン") == 0) {
							currentLayer = LAYER_ROAD_TOLL_ROAD;
						} else if (roadName.compareTo("芦ノ湖スカイライン") == 0) {
							currentLayer = LAYER_ROAD_TOLL_ROAD;
						} else if (roadName.compareTo("長岡北ＩＣ") == 0) {
							currentLayer = LAYER_ROAD_IC_PA;
						} else if (roadName.compareTo("東名高速道路") == 0) {
						} else {
							knownRoadName = false;
						}
					}
					
					int polylineCount = triPointTile.processTo3DMulti(
							slmRoadArray[i].size(),
							slmRoadArray[i].getX(),
							slmRoadArray[i].getY(),
							null);
					processCount += polylineCount;
					// Names are logged and collected only for roads that produced polylines on
					// this tile; a null name never sets `knownRoadName` false and is never
					// recorded.
					if ((polylineCount > 0) && (roadName != null)) {
						if (!knownRoadName) {
							Chk.wrt("SLM2DxfAction::process4 unknown road name=[" + roadName + "]");
						}
						if (mkind == 15) {
							if (!hashSetRoad15.contains(roadName)) {
								hashSetRoad15.add(roadName);
							}
						} else {
							if (!hashSetRoad16.contains(roadName)) {
								hashSetRoad16.add(roadName);
							}
						}
					}
					break;
				}
			}
		}
		SLMRiver[] slmRiverArray = slmData.getArrayRiver();
		if (slmRiverArray != null) {
			currentDxfData = dxfDataRiver;
			for (int i = 0; i < slmRiverArray.length; i++) {
				int mkind = slmRiverArray[i].getKind();
				// Only river kinds 55 and 56 are draped. A non-empty name moves the river to the
				// main-river layer, except "狩野川", which has its own layer; an unnamed river keeps
				// its kind's layer.
				switch (mkind) {
				case 55:
				case 56:
					currentLayer = SLMRiver.getKindString(mkind);
					String riverName = slmRiverArray[i].getName();
					if ((riverName != null) && (riverName.length() > 0)) {
						currentLayer = LAYER_NAME_NAMED_RIVER;
						if (riverName.compareTo("狩野川") == 0) {
							currentLayer = LAYER_NAME_KANOUGAWA;
						}
					}
					int polylineCount = triPointTile.processTo3DMulti(
										slmRiverArray[i].size(),
										slmRiverArray[i].getX(),
										slmRiverArray[i].getY(),
										null);
					processCount += polylineCount;
					if ((polylineCount > 0) && (riverName != null) &&
									(riverName.length() > 0)) {
						if (!hashSetRiver.contains(riverName)) {
							hashSetRiver.add(riverName);
						}
					}
					break;
				}
			}
		}
		return processCount;
	}

	/**
	*  for PolylineProcessable
	*/
	public void addPolyline(Polyline3d polyline3d, Object object) {
		currentDxfData.addPolyline(polyline3d, currentLayer);
	}
	

	
	/**
	 * Reads every map sheet in the input folder as one whole area with fixed options. The read
	 * result is stored in the mediator and returned from there; a count of 0 shows a warning and
	 * returns null, which stops process2.
	 */
	private SLMData[] readSlm25000(int coordNumber) {
		measureString0 = "数値地図25000(空間データ基盤)リード";
		measureCountAll = 1;
		measureCountCurrent = 0;
		
		//数値地図フォルダ
		String folderOpenSlm = slm2dxfDialog.getFolderOpenSlm();
		File file = new File(folderOpenSlm);
		
		boolean allLand = true;//全域としてリード
		double plusCoord = 0;
		boolean useEdge = true;
		boolean plusCoordFromAllLand = false;//全域外周のみ座標をプラス
		boolean plusEdgeFromAllLand = false;
		// Option flags are combined with bitwise OR, so this value is 7 and sets the three lowest
		// bits together.
		int read25000Option = 0 | 1 | 2 | 4;
		int processCount = SLMReadAction.process2(
					file,
					read25000Option,
					coordNumber,
					useEdge,
					allLand,
					plusCoord,
					plusCoordFromAllLand,
					plusEdgeFromAllLand,
					false, //convertFromBitmap
					appMediator);
		if (processCount == 0) {
			appMediator.showWarningDialog(
						"数値地図2500(空間データ基盤)から図郭別DXFファイル作成",
						file.getAbsolutePath() + "に数値地図25000(空間データ基盤)がありません");
			return null;
		}
		return appMediator.getSlmDataArray();
	}

	/**
	 * Starts with an empty extent, which saveDxfFile recomputes. Layers are predeclared by output
	 * file: boundaries get one dashed layer, roads get the two kind layers plus six fixed ones,
	 * rivers get five, and names get one layer per label kind. An unrecognised name is logged, and
	 * the DXFData is returned without layers.
	 */
	private DXFData createDxfData(File fileDxf, String fileName) {
		Rect3d rect3d = new Rect3d();
		DXFData dxfData = new DXFData(rect3d, fileDxf.getName(), fileDxf.getAbsolutePath());
		if (fileName.compareTo(FILE_NAME_ADMINISTRATION) == 0) {
			dxfData.addLayer(LAYER_ADMINISTRATION, 8, 0).setLineKind("DIVIDE");
		} else if (fileName.compareTo(FILE_NAME_ROAD) == 0) {
			dxfData.addLayer(SLMRoad.getKindString(16), 180, 0);
			dxfData.addLayer(SLMRoad.getKindString(15), 9, 0);
			dxfData.addLayer(LAYER_ROAD_NATIONAL_IN, 1, 0);
			dxfData.addLayer(LAYER_ROAD_NATIONAL_OUT, 220, 0);
			dxfData.addLayer(LAYER_ROAD_TOLL_ROAD, 150, 0);
			dxfData.addLayer(LAYER_ROAD_IC_PA, 150, 0);
			dxfData.addLayer("主要地方道", 60, 0);
			dxfData.addLayer("一般県道", 50, 0);
		} else if (fileName.compareTo(FILE_NAME_RIVER) == 0) {
			dxfData.addLayer(LAYER_COASTLINE, 4, 0);
			dxfData.addLayer(LAYER_NAME_NAMED_RIVER, 4, 0);
			dxfData.addLayer(LAYER_NAME_KANOUGAWA, 4, 0);
			dxfData.addLayer(SLMRiver.getKindString(55), 4, 0);
			dxfData.addLayer(SLMRiver.getKindString(56), 4, 0);
		} else if (fileName.compareTo(FILE_NAME_NAME) == 0) {
			dxfData.addLayer("81", 2, 0);
			dxfData.addLayer("82", 2, 0);
			dxfData.addLayer("83", 2, 0);
			dxfData.addLayer("84", 2, 0);
			dxfData.addLayer("85", 2, 0);
			dxfData.addLayer("86", 2, 0);
			dxfData.addLayer("87", 2, 0);
			dxfData.addLayer("88", 2, 0);
			dxfData.addLayer("91", 2, 0);
			dxfData.addLayer("92", 2, 0);
			dxfData.addLayer("93", 2, 0);
		} else {
			ErrorLog.println("SLM2DXFAction::createDxfData fileName=[" + fileName + "]");
		}
		return dxfData;
	}

	private void saveDxfFile(
								DXFData dxfData,
								String fileSaveName) {
		LandReport landReport = appMediator.getLandReport();
		// The extent is recomputed before writing so it covers every added entity. Only success is
		// reported here; `writeToFile` receives the report for its own messages.
		dxfData.updateDataRect();
		if (dxfData.writeToFile(fileSaveName, null, false, landReport)) {
			landReport.report(Reportable.REPORT, fileSaveName + " 保存しました");
		}
	}

	/**
	 * Adds every coastline of every sheet to the river file at elevation 0, on the coastline
	 * layer. The coastlines are not clipped to any tile or draped.
	 */
	private void addCoastline(
								SLMData[] slmDataArray,
								DXFData dxfDataRiver
								)
	{
		for (int i = 0; i < slmDataArray.length; i++) {
			SLMCoastline[] slmCoastlineArray = slmDataArray[i].getArrayCoastline();
			if (slmCoastlineArray != null) {
				for (int ii = 0; ii < slmCoastlineArray.length; ii++) {
					int vCount = slmCoastlineArray[ii].size();
					// Each polyline gets a z array as long as its vertex count, so the x, y and z
					// arrays passed to `Polyline3d` match in length.
					double[] z = new double[vCount];
					for (int iii = 0; iii < vCount; iii++) {
						z[iii] = 0;
					}
					Polyline3d polyline3d = new Polyline3d(vCount,
							 slmCoastlineArray[ii].getX(), slmCoastlineArray[ii].getY(), z);
					dxfDataRiver.addPolyline(polyline3d, LAYER_COASTLINE);
				}
			}
		}
	}

	
}
